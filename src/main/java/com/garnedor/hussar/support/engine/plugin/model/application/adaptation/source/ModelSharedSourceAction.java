/*
 * Saves a shared-source model. The assemble action for the model's type turns it into
 * relationships, table infos, metadata parameters, column rules and publish DTOs, and this class
 * then stores the metadata and the relationship records. ModelMapDto is state filled along the
 * way: getMetadataParamsFromTableInfos receives it, addInfoToMap adds column rules grouped by
 * model id, and assembleModelPublishDtos reads it. These steps must therefore keep their order.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.source;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.ModelSourceEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.action.assemble.ModelAssembleAction;
import com.garnedor.hussar.support.engine.plugin.model.application.action.source.ModelSourceAction;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p><b>概述:</b></p>
 * 共享源模型的保存动作，该模型不会创建表
 */
@Component
@Lazy(false)
public class ModelSharedSourceAction extends ModelSourceAction {

    public ModelSharedSourceAction() {
        ModelSaveFactory.addSourceAction(ModelSourceEnum.SHARED.getValue(), this);
    }


    /**
     * 保存模型
     * @param modelInfoDto 模型信息
     */
    @DSTransactional
    @Override
    public void saveModel(ModelInfoDto modelInfoDto) {
        ModelMapDto modelMapDto = new ModelMapDto();
        ModelAssembleAction action = ModelSaveFactory.getActionByType(modelInfoDto.getType());
        List<ModelRelationship> relationshipList = action.getModelRelationshipsFromDto(modelInfoDto);
        List<TableInfoDto> tableInfoDtoList = action.getTableInfoDtoFromRelations(relationshipList);
        List<MetadataParam> paramList = action.getMetadataParamsFromTableInfos(tableInfoDtoList,
                modelInfoDto, modelMapDto);
        List<ModelColumnsRules> columnsRulesList = action.getColumnRulesFromRelations(relationshipList);
        addInfoToMap(columnsRulesList, modelMapDto);
        List<ModelPublishDTO> modelPublishDTOList = action.assembleModelPublishDtos(relationshipList,
                modelMapDto);
        // The metadata inserts and the relationship save run in one @DSTransactional transaction,
        // so an exception from the save also rolls back the inserts made here.
        for (MetadataParam param : paramList) {
            hussarMetadataService.insertTableInfo(param);
        }
        modelRelateService.save(modelPublishDTOList);
    }

    /**
     * Groups rules in modelMapDto's column-rule map by tfmodelId, appending to any list already
     * stored; rules with ids A, A, B give A → [r1, r2] and B → [r3]. The map returned by
     * getColumnRuleListMap must not be null.
     */
    private void addInfoToMap(List<ModelColumnsRules> columnsRulesList, ModelMapDto modelMapDto) {
        for (ModelColumnsRules columnsRule : columnsRulesList) {
            List<ModelColumnsRules> list = modelMapDto.getColumnRuleListMap()
                    .get(columnsRule.getTfmodelId());
            // An absent or empty entry is replaced by a new list. The put at the end stores that
            // list, or puts an existing list back unchanged.
            if (HussarUtils.isEmpty(list)) {
                list = new ArrayList<>();
            }
            list.add(columnsRule);
            modelMapDto.getColumnRuleListMap().put(columnsRule.getTfmodelId(), list);
        }
    }
}
