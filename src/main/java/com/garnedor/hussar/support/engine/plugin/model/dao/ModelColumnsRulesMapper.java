package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * <p>
 * 数据建模-建模表字段规则 Mapper 接口
 */
public interface ModelColumnsRulesMapper extends HussarMapper<ModelColumnsRules> {

}
