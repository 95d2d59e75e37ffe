/* Stand-in for the platform's MetadataTableMapper: the mapper of the table metadata. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.dao;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * Mapper of metadata_table.
 */
public interface MetadataTableMapper extends HussarMapper<MetadataTable> {
}
