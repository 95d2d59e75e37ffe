/*
 * Declares persistence operations for model relationship records on the shared HussarService base.
 * They read a model's structure without design attributes, resolve relationships by one or many
 * tfId values, and save models in bulk from publish DTOs. They also list root nodes, count
 * references to a table relation, narrow table ids to those that exist, and read or update
 * ModelInfo entries for a model.
 */
package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelInfo;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelStructure;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * 模型关系 服务类
 *
 */
public interface ModelRelationshipService extends HussarService<ModelRelationship> {

    /**
     * 获取模型中间关系,不含设计属性
     *
     * @param modelId 模型id
     * @return 模型关系
     */
    ModelStructure getModelStructure(long modelId);

    /**
     * 根据tfId 获取 模型对象
     */
    ModelRelationship getModelRelationship(String tfId);

    /**
     * 批量获取模型对象
     */
    List<ModelRelationship> getModelRelationships(List<String> tfIds);

    /**
     * 批量保存模型信息
     */
    List<ModelRelationship> batchSaveModels(List<ModelPublishDTO> models);

    /**
     * 获取所有根模型
     */
    List<ModelRelationship> getAllRootNodes();

    /**
     * 获取引用数
     */
    Integer getRefCountsByTableRelation(TableRelation tableRelation);

    /**
     * 获取所有存在的表ID
     *
     * @param tableIds 表ID
     * @return {@link List}<{@link Long}>
     */
    List<Long> getExistTableIds(List<Long> tableIds);

    Long getModelId(String tfId);

    List<ModelRelationship> deleteRelations(String tfId);

    List<ModelRelationship> getModelsByTfmodelId(String tfmodelId);

    /**
     * Reads ModelInfo entries by a Long model id; updateModelInfos takes a list of the same type
     * back.
     */
    List<ModelInfo> getModelInfos(Long modelId);

    void updateModelInfos(List<ModelInfo> updateRelationShips);
}
