package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * @desc 模型列 Service
 *
 */
public interface ModelColumnsService extends HussarService<ModelColumns> {
    /**
     * 根据模型ID获取列
     *
     * @param relatedIds 模型ID列表
     * @return 列表集合
     */
    List<ModelColumns> getModelColumns(List<Long> relatedIds);

    /**
     * 删除并重新批量插入
     *
     * @param modelColumns     模型列
     * @param deleteRelatedIds 删除关联项
     * @return boolean
     */
    boolean deleteThenInsertBatch(List<ModelColumns> modelColumns, List<Long> deleteRelatedIds);

    /**
     * 根据relatedId删除关联项
     *
     * @param deleteRelatedIds 删除关联项
     */
    void deleteByRelatedIds(List<Long> deleteRelatedIds);

}
