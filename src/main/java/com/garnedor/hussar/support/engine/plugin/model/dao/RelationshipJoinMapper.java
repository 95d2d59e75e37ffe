package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 数据建模-建模表关联信息表 Mapper 接口
 */
@Mapper
public interface RelationshipJoinMapper extends HussarMapper<RelationshipJoin> {
}
