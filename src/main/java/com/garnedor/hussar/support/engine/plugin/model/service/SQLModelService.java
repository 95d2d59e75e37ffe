/*
 * Declares SQLModel storage on the HussarService base, plus publishing a model from a ModelInfoDto
 * and fetching one by its tfModelId string.
 */
package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.model.SQLModel;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * SQL模型 服务类
 *
 */
public interface SQLModelService extends HussarService<SQLModel> {

    void publishSQLModel(ModelInfoDto data);

    SQLModel getModelByTfId(String tfModelId);
}
