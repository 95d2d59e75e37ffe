/* Stand-in for the platform's NodeBusinessMapper: the mapper of business nodes. */
package com.garnedor.hussar.support.engine.api.dao;

import com.garnedor.hussar.support.engine.api.model.NodeBusiness;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * Mapper of the engine_node_business table.
 */
public interface NodeBusinessMapper extends HussarMapper<NodeBusiness> {
}
