package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.Relationship;
import com.garnedor.hussar.support.engine.api.model.RelationshipDto;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 数据建模-数据引擎表关联模型 Mapper 接口
 */
@Mapper
public interface RelationshipMapper extends HussarMapper<Relationship> {

    /**
     * 根据id获取模型数据
     * @param id
     * @return
     */
    RelationshipDto getRelationshipById(Long id);

    /**
     * 根据名称获取模型数据
     * @param relName
     * @return
     */
    RelationshipDto getRelationshipByName(String relName);
}
