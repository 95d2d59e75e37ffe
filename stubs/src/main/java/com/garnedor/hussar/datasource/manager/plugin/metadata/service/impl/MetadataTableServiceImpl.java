/* Stand-in for the platform's MetadataTableService implementation. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.datasource.manager.plugin.metadata.dao.MetadataTableMapper;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataColumnService;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and removes the table metadata through MyBatis-Plus.
 */
@Service
public class MetadataTableServiceImpl extends HussarServiceImpl<MetadataTableMapper, MetadataTable>
        implements MetadataTableService {

    @Autowired
    private MetadataColumnService metadataColumnService;

    @Override
    public List<TableInfoDto> getTableInfosByTableIds(List<Long> tableIds) {
        List<TableInfoDto> result = new ArrayList<>();
        if (tableIds == null || tableIds.isEmpty()) {
            return result;
        }
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(tableIds));
        ids.remove(null);
        if (ids.isEmpty()) {
            return result;
        }
        Map<Long, MetadataTable> tables = listByIds(ids).stream()
                .collect(Collectors.toMap(MetadataTable::getTableId, t -> t));
        Map<Long, List<MetadataColumn>> columns = metadataColumnService.listByTableIds(ids).stream()
                .collect(Collectors.groupingBy(MetadataColumn::getTableId));
        for (Long id : ids) {
            MetadataTable table = tables.get(id);
            if (table != null) {
                TableInfoDto dto = new TableInfoDto();
                BeanUtils.copyProperties(table, dto);
                dto.setColumnList(new ArrayList<>(columns.getOrDefault(id, Collections.emptyList())));
                result.add(dto);
            }
        }
        return result;
    }

    @Override
    public TableInfoDto getTableInfoByTableId(Long tableId) {
        List<TableInfoDto> tables = getTableInfosByTableIds(Collections.singletonList(tableId));
        return tables.isEmpty() ? null : tables.get(0);
    }

    @Override
    public void deleteByTableIds(List<Long> tableIds, Function<List<Long>, List<Long>> stillUsed) {
        if (tableIds == null || tableIds.isEmpty()) {
            return;
        }
        List<Long> used = stillUsed == null ? null : stillUsed.apply(tableIds);
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(tableIds));
        ids.remove(null);
        if (used != null) {
            ids.removeAll(used);
        }
        if (ids.isEmpty()) {
            return;
        }
        metadataColumnService.remove(Wrappers.lambdaQuery(MetadataColumn.class).in(MetadataColumn::getTableId, ids));
        removeByIds(ids);
    }
}
