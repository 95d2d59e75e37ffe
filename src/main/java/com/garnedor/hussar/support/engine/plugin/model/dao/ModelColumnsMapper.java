package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * <p>
 * 数据建模-建模表字段信息 Mapper 接口
 */
public interface ModelColumnsMapper extends HussarMapper<ModelColumns>{

}
