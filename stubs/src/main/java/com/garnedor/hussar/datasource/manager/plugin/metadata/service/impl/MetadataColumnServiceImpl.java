/* Stand-in for the platform's MetadataColumnService implementation. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.MetadataColumnDto;
import com.garnedor.hussar.datasource.manager.plugin.metadata.dao.MetadataColumnMapper;
import com.garnedor.hussar.datasource.manager.plugin.metadata.dao.MetadataTableMapper;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataColumnService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the column metadata through MyBatis-Plus.
 */
@Service
public class MetadataColumnServiceImpl extends HussarServiceImpl<MetadataColumnMapper, MetadataColumn>
        implements MetadataColumnService {

    @Autowired
    private MetadataTableMapper metadataTableMapper;

    @Override
    public List<MetadataColumn> listByTableIds(List<Long> tableIds) {
        if (tableIds == null || tableIds.isEmpty()) {
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(MetadataColumn.class)
                .in(MetadataColumn::getTableId, tableIds)
                .orderByAsc(MetadataColumn::getColumnId));
    }

    @Override
    public List<MetadataColumnDto> listColumnDtoByTableId(Long tableId) {
        List<MetadataColumnDto> result = new ArrayList<>();
        if (tableId == null) {
            return result;
        }
        MetadataTable table = metadataTableMapper.selectById(tableId);
        for (MetadataColumn column : listByTableIds(Collections.singletonList(tableId))) {
            MetadataColumnDto dto = new MetadataColumnDto();
            BeanUtils.copyProperties(column, dto);
            if (table != null) {
                dto.setPollName(table.getPollName());
                dto.setTableName(table.getTableName());
            }
            result.add(dto);
        }
        return result;
    }
}
