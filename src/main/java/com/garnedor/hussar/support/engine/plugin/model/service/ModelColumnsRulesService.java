package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;
import java.util.Map;

/**
 * 模型列规则 服务类
 *
 */
public interface ModelColumnsRulesService extends HussarService<ModelColumnsRules> {

    /**
     * 根据模型列ID获取规则
     */
    List<ModelColumnsRules> getRulesByModelColumnIds(List<Long> modelColumnIds);

    /**
     * 根据模型ID获取规则
     */
    List<ModelColumnsRules> getRulesByModel(Long modelId, String ruleType);


    /**
     * 根据模型ID获取规则
     */
    List<ModelColumnsRules> getRulesByRelatedId(long relatedId);

    /**
     * 根据多个关联ID获取规则
     */
    List<ModelColumnsRules> getRulesByRelatedIdList(List<Long> relatedIds);

    /**
     * 获取模型id: 规则列表
     */
    Map<Long, List<ModelColumnsRules>> getRulesByModels(List<Long> modelIds, String ruleType);

    /**
     * 保存模型列规则和模型ID
     */
    void saveRules(List<ModelColumns> modelColumns, List<ModelColumnsRules> newRules, Long modelId, Long tableId);

    /**
     *保存模型列规则和模型AD,发布使用
     */
    void saveRules(List<ModelColumnsRules> newRules, List<Long> modelIds);

    /**
     * 根据关联ID删除规则
     */
    void deleteByRelatedIds(List<Long> relatedIds);
}
