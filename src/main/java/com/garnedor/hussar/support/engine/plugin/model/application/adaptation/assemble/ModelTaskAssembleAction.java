/*
 * Handles the single-flow model layout and registers with ModelSaveFactory under the SINGLEFLOW
 * node type. It loads the model's relationship together with its ancestors, joins the
 * BPM_FOREIGN_KEY column to each table's PRIMARY_KEY column, and assigns model ids. Which of those
 * two default fields a table's columns reach first decides whether it gets a prefixed child id or
 * the model's own id.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.assemble;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.ModelDefaultFieldEnum;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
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
public class ModelTaskAssembleAction extends ModelAssembleAction {

    public ModelTaskAssembleAction() {
        ModelSaveFactory.addAssembleAction(NodeTypeEnum.SINGLEFLOW.getValue(), this);
    }

    /**
     * 根据Dto获取模型的所有关联关系
     *
     * @param modelInfoDto Dto
     * @return 所有关联关系
     */
    @Override
    public List<ModelRelationship> getModelRelationshipsFromDto(ModelInfoDto modelInfoDto) {
        List<ModelRelationship> relationshipList = new ArrayList<>();
        ModelRelationship relationship = modelRelationshipService.getOne(new LambdaQueryWrapper<ModelRelationship>()
                .eq(ModelRelationship::getTfmodelId, modelInfoDto.getSourceModelId()));
        relationshipList.add(relationship);
        // A missing relationship returns a fresh empty list, so the null already added never
        // reaches the caller.
        if (HussarUtils.isEmpty(relationship)) {
            return new ArrayList<>();
        }
        // 获取所有的父级关系
        List<Long> parentIds = super.getParentIdsFromParentPath(relationship);
        // Ancestors are fetched by related id from the ids the base class derives from the
        // parentPath; with none the query is skipped, leaving only the model's own relationship.
        if (HussarUtils.isNotEmpty(parentIds)) {
            relationshipList.addAll(modelRelationshipService.list(new LambdaQueryWrapper<ModelRelationship>()
                    .in(ModelRelationship::getRelatedId, parentIds)));
        }
        return relationshipList;
    }

    /**
     * 给Dto添加关联关系
     *
     * @param publishDTOList Dto
     */
    @Override
    public void addRelationshipOn(List<ModelPublishDTO> publishDTOList) {
        // The first pass keeps scanning after a match because the break only leaves the column
        // loop, so the BPM_FOREIGN_KEY column of the last DTO that has one wins.
        Long businessId = null;
        // 首先获取BPM_FOREIGN_KEY字段id
        for (ModelPublishDTO publishDTO : publishDTOList) {
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            for (ModelColumns column : columnList) {
                if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    businessId = column.getColumnId();
                    break;
                }
            }
        }

        // Without such a column no DTO is linked.
        if (businessId == null) {
            return;
        }

        // 关联后续的PRIMARY_KEY字段id
        for (ModelPublishDTO publishDTO : publishDTOList) {
            // Every DTO with a PRIMARY_KEY column, including one that also holds BPM_FOREIGN_KEY,
            // has its join conditions replaced by one equality, for example foreign-key column 7
            // and key column 3 give [7 EQ 3].
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            for (ModelColumns column : columnList) {
                if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(column.getColumnName())) {
                    RelationshipOn relationshipOn = new RelationshipOn();
                    relationshipOn.setLeftColumnId(businessId);
                    relationshipOn.setOperatorType(OperatorType.EQ);
                    relationshipOn.setRightColumnId(column.getColumnId());
                    publishDTO.setOns(Collections.singletonList(relationshipOn));
                    break;
                }
            }
        }
    }

    @Override
    public void addTfModelIdToParam(List<MetadataParam> paramList, ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        // 主模型的模型id
        String tfModelId = modelInfoDto.getModelId();
        // Column order decides: whichever of BPM_FOREIGN_KEY and PRIMARY_KEY a param's columns
        // reach first sets its model id, and a param with neither gets no id and no map entry.
        for (MetadataParam param : paramList) {
            List<ColumnInfoDto> columnList = param.getColumnInfo();
            for (ColumnInfoDto column : columnList) {
                // 依次判断字段是否为BPM_FOREIGN_KEY字段，如果是则确定是子集模型元数据
                if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    // The child id is the fixed prefix joined to the model id, for example model
                    // m1 gives process_task_info_m1.
                    param.setTfModelId("process_task_info_" + tfModelId);
                    modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                    break;
                } else if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(column.getColumnName())){
                    // 这个不是子集模型，设置模型id为主模型id，并且将模型备注设置为表备注
                    param.setTfModelId(tfModelId);
                    // Only this branch copies the model description onto the table comment.
                    modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                    if (HussarUtils.isNotEmpty(modelInfoDto.getModelDec())) {
                        param.getTableInfo().setTableDec(modelInfoDto.getModelDec());
                    }
                    break;
                }
            }
        }
    }

}
