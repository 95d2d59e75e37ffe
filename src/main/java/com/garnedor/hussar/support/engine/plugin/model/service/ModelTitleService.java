package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;

/**
 * 模型标题服务
 *
 */
public interface ModelTitleService {

    /**
     * 更新所有标题
     *
     * @param connName     数据源连接名
     * @param dto          要修改列
     * @param rule         规则
     * @return 更新行数
     * @throws InterruptedException 中断异常
     */
    int updateAllTitle(String connName, ModelTableMappingDTO dto , ModelColumnsRules rule) throws InterruptedException;
}
