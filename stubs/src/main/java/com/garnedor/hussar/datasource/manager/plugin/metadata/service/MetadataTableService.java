/* Stand-in for the platform's MetadataTableService: reads and removes the table metadata. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.service;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;
import java.util.function.Function;

/**
 * Service of the table metadata.
 */
public interface MetadataTableService extends HussarService<MetadataTable> {

    /**
     * The given tables with their columns, in the order of the ids (each table once).
     *
     * @param tableIds table ids
     * @return the tables found; empty for no ids
     */
    List<TableInfoDto> getTableInfosByTableIds(List<Long> tableIds);

    /**
     * One table with its columns.
     *
     * @param tableId table id
     * @return the table, or null when there is none
     */
    TableInfoDto getTableInfoByTableId(Long tableId);

    /**
     * Removes the metadata (table and columns) of the given tables, except those that stillUsed
     * returns.
     *
     * @param tableIds  tables to remove
     * @param stillUsed gives, for the table ids, those still in use
     */
    void deleteByTableIds(List<Long> tableIds, Function<List<Long>, List<Long>> stillUsed);
}
