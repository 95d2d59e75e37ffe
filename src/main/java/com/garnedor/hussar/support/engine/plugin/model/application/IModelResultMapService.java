/*
 * Declares the two result-map operations a model plugin runs when a model-table mapping is created
 * or removed.
 */
package com.garnedor.hussar.support.engine.plugin.model.application;

import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;

/**
 * 描述 实现插件创建和删除的resultmap操作
 *
 */
public interface IModelResultMapService {
    void createResultMap(ModelTableMappingDTO modelTableMappingDTO);
    void cleanResultMap(ModelTableMappingDTO modelTableMappingDTO);
}
