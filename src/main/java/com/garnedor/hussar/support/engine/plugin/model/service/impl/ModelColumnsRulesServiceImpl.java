/*
 * Stores and queries column rules that belong to a model through their relatedId. The readers
 * build lambda query wrappers and return empty results without querying when the id input is
 * empty. The writers replace a model's rules by deleting every row with its relatedId and then
 * batch inserting the new list. The single-model saveRules serialises this replace per model id
 * through the lock map.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.plugin.model.dao.ModelColumnsRulesMapper;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsRulesService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelTitleService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模型列规则 服务实现类
 *
 */
@Service
public class ModelColumnsRulesServiceImpl extends HussarServiceImpl<ModelColumnsRulesMapper, ModelColumnsRules> implements ModelColumnsRulesService {
    /**
     * Maps each model id to the single Long object used as its monitor, so two saves for the same
     * model share one lock even when they hold different boxed ids.
     */
    private ConcurrentHashMap<Long, Long> lockMap = new ConcurrentHashMap<>();
    @Autowired
    private ModelTitleService modelTitleService;
    @Autowired
    private MetadataTableService metadataTableService;


    /**
     * 根据模型列ID获取规则
     */
    @Override
    public List<ModelColumnsRules> getRulesByModelColumnIds(List<Long> modelColumnIds) {
        if (HussarUtils.isEmpty(modelColumnIds)){
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(ModelColumnsRules.class).in(ModelColumnsRules::getModelColumnId,modelColumnIds));
    }

    @Override
    public List<ModelColumnsRules> getRulesByModel(Long modelId,String ruleType) {
        if (HussarUtils.isEmpty(modelId)){
            return new ArrayList<>();
        }
        // This lookup, unlike the plain relatedId lookups, goes through getQueryWrapper, so rows
        // whose delFlag is not 0 are left out.
        return list(getQueryWrapper(ruleType).eq(ModelColumnsRules::getRelatedId, modelId));
    }

    @Override
    public List<ModelColumnsRules> getRulesByRelatedId(long relatedId) {
        return list(Wrappers.lambdaQuery(ModelColumnsRules.class).eq(ModelColumnsRules::getRelatedId, relatedId));
    }

    @Override
    public List<ModelColumnsRules> getRulesByRelatedIdList(List<Long> relatedIds) {
        if (HussarUtils.isEmpty(relatedIds)){
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(ModelColumnsRules.class).in(ModelColumnsRules::getRelatedId, relatedIds));
    }

    /**
     * 获取查询wrapper
     *
     * @param ruleType 规则类型
     * @return {@link LambdaQueryWrapper}<{@link ModelColumnsRules}>
     */
    private LambdaQueryWrapper<ModelColumnsRules> getQueryWrapper(String ruleType) {
        // The ruleType condition is added only when ruleType is not blank, so a null or blank type
        // returns rules of every type.
        return Wrappers.lambdaQuery(ModelColumnsRules.class)
                .eq(ModelColumnsRules::getDelFlag, 0)
                .eq(HussarUtils.isNotBlank(ruleType), ModelColumnsRules::getRuleType, ruleType);
    }

    @Override
    public Map<Long, List<ModelColumnsRules>> getRulesByModels(List<Long> modelIds, String ruleType) {
        if (HussarUtils.isEmpty(modelIds)) {
            return new HashMap<>();
        }
        List<ModelColumnsRules> list = list(getQueryWrapper(ruleType).in(ModelColumnsRules::getRelatedId, modelIds));
        // Models with no matching rules are absent from the map rather than mapped to an empty
        // list: ids [1, 2] with rules only for 1 give {1=[...]}.
        return list.stream().collect(Collectors.groupingBy(ModelColumnsRules::getRelatedId));
    }

    /**
     * 保存规则
     *
     * @param modelColumns 模型列
     * @param modelId      模型id
     * @param newRules     新规则
     * @param tableId      表id
     */
    @Override
    public void saveRules(List<ModelColumns> modelColumns, List<ModelColumnsRules> newRules, Long modelId, Long tableId) {
        // A missing id or an empty rule list leaves the existing rules untouched.
        if (modelId == null || tableId == null || HussarUtils.isEmpty(newRules)) {
            return;
        }
        // 谨防并发

            Long lock = lockMap.get(modelId);
            if(lock == null){
                lock = modelId;
                // putIfAbsent settles the race on a first save: if another thread stored its Long
                // first, that stored object becomes the monitor in place of this thread's own.
                Long oldLock = lockMap.putIfAbsent(modelId, lock);
                if(oldLock != null){
                    lock = oldLock;
                }
            }
            synchronized(lock){
                // Delete and insert share one synchronized block so that, in this process, two
                // saves for the same model never interleave their steps.
                removeByRelatedIds(Collections.singletonList(modelId));
                if (HussarUtils.isNotEmpty(newRules)){
                    saveBatch(newRules);
                }
            }
    }

    /**
     * 保存规则
     *
     * @param newRules 新规则
     * @param modelIds 模型ID 集合
     */
    @Override
    public void saveRules(List<ModelColumnsRules> newRules, List<Long> modelIds) {
        // Deletes the rules of every listed model first, then inserts newRules in one batch; the
        // relatedIds of the inserted rows come from newRules themselves, not from modelIds.
        if (HussarUtils.isEmpty(newRules) || HussarUtils.isEmpty(modelIds)) {
            return;
        }

        // 批量删除原有规则
        removeByRelatedIds(modelIds);

        // 批量插入新规则
        saveBatch(newRules);
    }


    /**
     * 根据关联ID批量删除规则
     *
     * @param relatedIds 关联ID列表
     */
    @Override
    public void deleteByRelatedIds(List<Long> relatedIds) {
        if (HussarUtils.isEmpty(relatedIds)) {
            return;
        }
        removeByRelatedIds(relatedIds);
    }

    /**
     * 删除关联项
     *
     * @param relatedIds 关联项IDs
     */
    private void removeByRelatedIds(List<Long> relatedIds) {
        // Callers must pass a non-empty list, and each public caller ensures this first.
        remove(Wrappers.lambdaQuery(ModelColumnsRules.class)
                .in(ModelColumnsRules::getRelatedId, relatedIds));
    }

}
