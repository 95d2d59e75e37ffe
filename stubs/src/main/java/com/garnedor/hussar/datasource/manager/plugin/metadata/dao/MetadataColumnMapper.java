/* Stand-in for the platform's MetadataColumnMapper: the mapper of the column metadata. */
package com.garnedor.hussar.datasource.manager.plugin.metadata.dao;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * Mapper of metadata_column.
 */
public interface MetadataColumnMapper extends HussarMapper<MetadataColumn> {
}
