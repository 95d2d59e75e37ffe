/* Stand-in for the platform's MetadataColumnService: reads the column metadata. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.service;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.model.MetadataColumnDto;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * Service of the column metadata.
 */
public interface MetadataColumnService extends HussarService<MetadataColumn> {

    /**
     * The columns of the given tables, by column id.
     *
     * @param tableIds table ids
     * @return their columns; empty for no ids
     */
    List<MetadataColumn> listByTableIds(List<Long> tableIds);

    /**
     * The columns of one table, each with the table's pollName and tableName.
     *
     * @param tableId table id
     * @return its columns, by column id
     */
    List<MetadataColumnDto> listColumnDtoByTableId(Long tableId);
}
