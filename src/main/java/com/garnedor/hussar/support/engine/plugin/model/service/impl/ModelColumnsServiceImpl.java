/*
 * Stores model columns keyed by relatedId. It offers lookup, deletion, and a replace operation
 * that deletes the old columns and inserts the new ones in one transaction.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.plugin.model.dao.ModelColumnsMapper;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 模型列实现类
 *
 */
@Service
public class ModelColumnsServiceImpl extends HussarServiceImpl<ModelColumnsMapper, ModelColumns> implements ModelColumnsService {

    /**
     * 获取模型列
     *
     * @param relatedIds 模型ID列表
     * @return 列表
     */
    @Override
    public List<ModelColumns> getModelColumns(List<Long> relatedIds) {
        if (HussarUtils.isEmpty(relatedIds)) {
            // Returns null, not an empty list, when no ids are given, so callers must check for
            // null.
            return null;
        }

        return list(Wrappers.lambdaQuery(ModelColumns.class).in(ModelColumns::getRelatedId,relatedIds));
    }

    /**
     * 删除并重新批量插入
     *
     * @param modelColumns     模型列
     * @param deleteRelatedIds 删除关联项
     * @return boolean
     */
    @Override
    @DSTransactional
    public boolean deleteThenInsertBatch(List<ModelColumns> modelColumns,List<Long> deleteRelatedIds){
        // An empty column list returns false before anything is deleted, so the existing columns
        // survive.
        if(HussarUtils.isEmpty(modelColumns)){
            return false;
        }
        if(HussarUtils.isNotEmpty(deleteRelatedIds)){
            // Under @DSTransactional the delete and the batch insert commit together, so if
            // saveBatch throws, the removal is rolled back.
            remove(Wrappers.lambdaQuery(ModelColumns.class).in(ModelColumns::getRelatedId,deleteRelatedIds));
        }
        return this.saveBatch(modelColumns);
    }

    /**
     * 根据relatedId删除关联项
     *
     * @param relatedIds 要删除relatedIds
     */
    @Override
    public void deleteByRelatedIds(List<Long> relatedIds){
        // An empty or null list deletes nothing and returns quietly.
        if(HussarUtils.isNotEmpty(relatedIds)){
            remove(Wrappers.lambdaQuery(ModelColumns.class).in(ModelColumns::getRelatedId,relatedIds));
        }
    }


}
