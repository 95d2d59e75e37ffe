package com.garnedor.hussar.support.engine.plugin.model.application;

import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.service.ModelRelateService;

import java.util.List;

/**
 * <p>
 * 模型插件表关联关系表 服务类
 * </p>
 */
public interface IEnginePluginModelApp extends ModelRelateService {
    /**
     * 获取模型与表的映射(来自元数据插件)
     * @param id
     * @return
     */
    ModelTableMappingDTO getModelTableMapping(Long id);

    /**
     * 获取模型与表的映射(来自元数据插件)
     * @return
     */
    List<ModelTableMappingDTO> getModelTableMapping();
}
