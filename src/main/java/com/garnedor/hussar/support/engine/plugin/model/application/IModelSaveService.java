package com.garnedor.hussar.support.engine.plugin.model.application;

import com.garnedor.hussar.support.engine.api.service.ModelSaveService;

/**
 * 模型插件 模型保存相关业务层
 *
 */
public interface IModelSaveService extends ModelSaveService {

}
