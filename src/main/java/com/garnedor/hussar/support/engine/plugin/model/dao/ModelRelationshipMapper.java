package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * 数据建模-建模表数据关系 Mapper 接口
 *
 */
public interface ModelRelationshipMapper extends HussarMapper<ModelRelationship> {

}
