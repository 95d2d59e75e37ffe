/*
 * Handles the single-table model layout and registers with ModelSaveFactory under the SINGLE node
 * type when the bean is created. It loads only the model's own relationship, adds no join
 * conditions since addRelationshipOn is empty, and gives every metadata param the model's own id
 * and, when present, its description.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.assemble;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.core.enums.NodeTypeEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.action.assemble.ModelAssembleAction;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 模型装配动作
 *
 */
@Component
@Lazy(false)
public class ModelSingleAssembleAction extends ModelAssembleAction {

    public ModelSingleAssembleAction() {
        ModelSaveFactory.addAssembleAction(NodeTypeEnum.SINGLE.getValue(), this);
    }

    /**
     * 根据Dto获取模型的所有关联关系
     *
     * @param modelInfoDto Dto
     * @return 所有关联关系
     */
    @Override
    public List<ModelRelationship> getModelRelationshipsFromDto(ModelInfoDto modelInfoDto) {
        ModelRelationship relationship = modelRelationshipService.getOne(new LambdaQueryWrapper<ModelRelationship>()
                .eq(ModelRelationship::getTfmodelId, modelInfoDto.getSourceModelId()));
        // No match gives an empty mutable list rather than null; otherwise the one match comes
        // back in an immutable single-element list, so callers must not add to the result.
        if (HussarUtils.isEmpty(relationship)) {
            return new ArrayList<>();
        }
        // 获取所有关联关系
        return Collections.singletonList(relationship);
    }

    /**
     * 给Dto添加关联关系
     *
     * @param publishDTOList Dto
     */
    @Override
    public void addRelationshipOn(List<ModelPublishDTO> publishDTOList) {}

    @Override
    public void addTfModelIdToParam(List<MetadataParam> paramList, ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        // Every param gets the model's id, a name-to-id map entry and, when set, the model's
        // description as its table comment.
        for (MetadataParam param : paramList) {
            param.setTfModelId(modelInfoDto.getModelId());
            modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
            // 设置表备注
            if (HussarUtils.isNotEmpty(modelInfoDto.getModelDec())) {
                param.getTableInfo().setTableDec(modelInfoDto.getModelDec());
            }
        }
    }

}
