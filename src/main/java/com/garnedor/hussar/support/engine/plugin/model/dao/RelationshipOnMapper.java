package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 数据建模-RelationShipOn数据库操作类 Mapper 接口
 */
@Mapper
public interface RelationshipOnMapper extends HussarMapper<RelationshipOn> {

}
