/*
 * Declares the abstract saveModel step for model source actions and holds the injected relation
 * and metadata services that implementing subclasses share; it has no logic of its own.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.action.source;

import com.garnedor.hussar.datasource.manager.api.service.HussarMetadataService;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.service.ModelRelateService;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动作
 *
 */
@Component
public abstract class ModelSourceAction {

    /**
     * Protected so implementing subclasses can call it directly.
     */
    @Autowired
    protected ModelRelateService modelRelateService;

    @Autowired
    protected HussarMetadataService hussarMetadataService;

    /**
     * 保存模型
     *
     * @param modelInfoDto 模型信息Dto
     */
    public abstract void saveModel(ModelInfoDto modelInfoDto) throws SQLException, InterruptedException;

}
