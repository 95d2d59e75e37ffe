package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.model.SQLModel;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * <p>
 * 数据建模-SQL建模相关接口 Mapper 接口
 */
public interface SQLModelMapper extends HussarMapper<SQLModel> {

}
