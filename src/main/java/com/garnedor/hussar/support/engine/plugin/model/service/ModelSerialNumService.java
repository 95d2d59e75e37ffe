package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;

import java.util.List;
import java.util.Map;

/**
 * 模型序列号服务
 *
 */
public interface ModelSerialNumService {

    /**
     * 批量修改序列号
     *
     * @param connName     数据源连接名
     * @param dtos         要修改列
     * @param rule         规则
     * @return 修改行数
     */
    int batchUpdateSerialNum(String connName, List<ModelColumnDto> dtos , ModelColumnsRules rule);

    /**
     * 获取序列号
     *
     * @param data  数据
     * @param rule  规则
     * @return 序列号
     */
    String getSerialNum(Map<String, Object> data, ModelColumnsRules rule);
}
