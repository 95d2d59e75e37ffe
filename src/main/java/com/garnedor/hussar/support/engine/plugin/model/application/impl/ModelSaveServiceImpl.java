/*
 * Entry point for saving a batch of models. Each ModelInfoDto in the list is handed to the source
 * action that ModelSaveFactory returns for its source. An empty source falls back to the
 * normal/workflow action, and an unregistered non-empty source throws "未知的来源". The whole batch
 * runs inside one @DSTransactional transaction.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.impl;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.garnedor.hussar.datasource.manager.api.service.HussarDdlService;
import com.garnedor.hussar.datasource.manager.api.service.HussarMetadataService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelSaveDto;
import com.garnedor.hussar.support.engine.api.service.ModelRelateService;
import com.garnedor.hussar.support.engine.plugin.model.application.IModelSaveService;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p><b>概述:</b></p>
 * 1.模型保存流程具体实现
 */
@Service
@HussarTokenDs
public class ModelSaveServiceImpl implements IModelSaveService {
    @Autowired
    private ModelRelateService modelRelateService;
    @Autowired
    private HussarDdlService hussarDdlService;
    @Autowired
    private HussarMetadataService hussarMetadataService;

    /**
     * A failure while saving any model in the list also rolls back the models already saved
     * earlier in this call.
     */
    @DSTransactional
    public void saveModel(ModelSaveDto modelSaveDto) throws SQLException, InterruptedException {
        List<ModelInfoDto> saveModelList = modelSaveDto.getSaveModelList();
        // 保存模型数据
        saveModelFromList(saveModelList);
    }

    /**
     * 通过模型集合保存所有模型
     *
     * @param saveModelList 保存模型集合
     */
    private void saveModelFromList(List<ModelInfoDto> saveModelList) throws SQLException, InterruptedException {
        // A null or empty list saves nothing and returns without error.
        if (HussarUtils.isEmpty(saveModelList)) {
            return;
        }
        for (ModelInfoDto modelInfoDto : saveModelList) {
            // Models are saved one by one in list order, each through the bean of its registered
            // source action.
            ModelSaveFactory.getActionBySource(modelInfoDto.getSource()).saveModel(modelInfoDto);
        }
    }
}
