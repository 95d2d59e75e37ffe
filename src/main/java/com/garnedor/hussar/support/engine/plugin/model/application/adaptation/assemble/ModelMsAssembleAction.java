/*
 * Handles the master-with-children model layout during assembly. It registers itself with
 * ModelSaveFactory under the MASTER node type, then supplies three steps: loading the model's
 * relationship and every relationship below it, joining each child table's foreign-key column to
 * the master's primary-key column, and giving each table's metadata a model id. A table counts as
 * a child when one of its columns is the CHILD_FOREIGN_KEY default field and as the master
 * otherwise; addRelationshipOn and addTfModelIdToParam both apply this same test.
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
public class ModelMsAssembleAction extends ModelAssembleAction {

    public ModelMsAssembleAction() {
        ModelSaveFactory.addAssembleAction(NodeTypeEnum.MASTER.getValue(), this);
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
        // Finds the relationship whose tfmodel id equals the DTO's source model id.
        ModelRelationship relationship = modelRelationshipService.getOne(new LambdaQueryWrapper<ModelRelationship>()
                .eq(ModelRelationship::getTfmodelId, modelInfoDto.getSourceModelId()));
        relationshipList.add(relationship);
        // The lookup result was already added, but a missing relationship returns a fresh empty
        // list, so a null entry never reaches the caller.
        if (HussarUtils.isEmpty(relationship)) {
            return new ArrayList<>();
        }
        // 获取所有的子集关系
        relationshipList.addAll(modelRelationshipService.list(new LambdaQueryWrapper<ModelRelationship>()
                .like(ModelRelationship::getParentPath, relationship.getRelatedId())));
        // The list holds the root relationship first, then every relationship whose parentPath
        // contains the root's related id through a LIKE match, so descendants at any depth are
        // included.
        return relationshipList;
    }

    /**
     * 给Dto添加关联关系
     *
     * @param publishDTOList Dto
     */
    @Override
    public void addRelationshipOn(List<ModelPublishDTO> publishDTOList) {
        // The first pass finds the master table's PRIMARY_KEY column id; the second points each
        // child's CHILD_FOREIGN_KEY column at it.
        Long recordId = null;
        for (ModelPublishDTO publishDTO : publishDTOList) {
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            boolean isMaster = true;
            Long currentRecordId = null;
            for (ModelColumns column : columnList) {
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    isMaster = false;
                    break;
                } else if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(column.getColumnName())) {
                    currentRecordId = column.getColumnId();
                }
            }
            // Only the first master DTO is used; if it has no PRIMARY_KEY column, recordId stays
            // null and nothing is linked.
            if (isMaster) {
                recordId = currentRecordId;
                break;
            }
        }

        if (recordId == null) {
            return;
        }

        // Each child DTO's join conditions are replaced by one equality with the master key on the
        // left, for example master key column 10 and child foreign-key column 21 give [10 EQ 21];
        // the master DTO is left unchanged.
        for (ModelPublishDTO publishDTO : publishDTOList) {
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            for (ModelColumns column : columnList) {
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    RelationshipOn relationshipOn = new RelationshipOn();
                    relationshipOn.setLeftColumnId(recordId);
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
        for (MetadataParam param : paramList) {
            List<ColumnInfoDto> columnList = param.getColumnInfo();
            boolean isMaster = true;  // 表明该元数据是否为主集模型的元数据
            for (ColumnInfoDto column : columnList) {
                // 依次判断每条字段信息，如果是关联外键则表明这是子集模型的元数据
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    isMaster = false;
                    break;
                }
            }
            // 如果确定这是主集模型的元数据
            if (isMaster) {
                // Every param judged master gets this same id, so several master tables would
                // share it.
                param.setTfModelId(tfModelId);
                // Maps the table name to the model id it was just given, so callers can find a
                // table's model by name.
                modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                // 设置表备注
                if (HussarUtils.isNotEmpty(modelInfoDto.getModelDec())) {
                    param.getTableInfo().setTableDec(modelInfoDto.getModelDec());
                }
            } else {
                // 确定子集模型元数据的模型id
                param.setTfModelId(param.getTableInfo().getTableName().toLowerCase() + tfModelId);
                // The child id just set is its lowercased table name followed directly by the
                // master's id, for example table ORDER_ITEM under model m1 becomes order_itemm1.
                modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
            }
        }
    }

}
