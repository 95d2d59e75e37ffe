/*
 * Assembles model relationship data for MSFLOW nodes, where one model spans a flow task table, a
 * master table and slave tables. The role of each table is decided by which default marker column
 * it carries: the child foreign key marks a slave, the BPM foreign key marks the task table, and a
 * table with neither is the master. getModelRelationshipsFromDto loads the source model's
 * relationship row together with related rows found through its parent path. addRelationshipOn
 * joins the tables through conditions built from column ids. addTfModelIdToParam derives a model
 * id for each table by its role and records it in the ModelMapDto table-name map.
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

@Component
@Lazy(false)
public class ModelTaskMsAssembleAction extends ModelAssembleAction {

    /**
     * Private role codes that are compared only in the switch of addTfModelIdToParam; their values
     * are never passed outside this class.
     */
    private static final String TABLE_TYPE_TASK = "0";

    private static final String TABLE_TYPE_MASTER = "1";

    private static final String TABLE_TYPE_SLAVE = "2";

    public ModelTaskMsAssembleAction() { ModelSaveFactory.addAssembleAction(NodeTypeEnum.MSFLOW.getValue(), this); }

    /**
     * 根据ModelDto获取关联的模型关系
     *
     * @param modelInfoDto modelInfoDto
     */
    @Override
    public List<ModelRelationship> getModelRelationshipsFromDto(ModelInfoDto modelInfoDto) {
        List<ModelRelationship> relationshipList = new ArrayList<>();
        // The source model's own relationship is looked up by tfmodelId; when none exists, an
        // empty list is returned rather than the list that holds the null entry.
        ModelRelationship relationship = modelRelationshipService
                .getOne(new LambdaQueryWrapper<ModelRelationship>()
                        .eq(ModelRelationship::getTfmodelId, modelInfoDto.getSourceModelId()));
        relationshipList.add(relationship);
        if (HussarUtils.isEmpty(relationship)) {
            return new ArrayList<>();
        }
        // Ancestor ids come from the parent path. The second query adds rows whose relatedId is
        // one of those ancestors, or whose parentPath contains this relationship's relatedId as a
        // LIKE substring. If there are no ancestors, only the source relationship is returned.
        List<Long> parentIds = super.getParentIdsFromParentPath(relationship);
        if (HussarUtils.isNotEmpty(parentIds)) {
            relationshipList.addAll(modelRelationshipService.list(new LambdaQueryWrapper<ModelRelationship>()
                    .in(ModelRelationship::getRelatedId, parentIds)
                    .or()
                    .like(ModelRelationship::getParentPath, relationship.getRelatedId())));
        }
        return relationshipList;
    }

    /**
     * 拼装模型关联关系on
     *
     * @param publishDTOList 关系列表
     */
    @Override
    public void addRelationshipOn(List<ModelPublishDTO> publishDTOList) {
        // The method works in two passes: the first finds the column ids needed for the joins, and
        // the second writes them as ons. businessId ends as the BPM foreign key column of the last
        // task table seen, and recordId as the primary key column of the last master table seen,
        // so with several of either the later list entry wins.
        Long businessId = null;
        Long recordId = null;
        // 流程任务表，需要关联流程实例表的id
        for (ModelPublishDTO publishDTO : publishDTOList) {
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            boolean isMaster = true;
            boolean isTask = false;
            Long currentRecordId = null;
            // Column order matters here: the scan stops at the first child foreign key or BPM
            // foreign key, so a primary key listed after either of them is never taken as
            // currentRecordId.
            for (ModelColumns column : columnList) {
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    isMaster = false;
                    break;
                }
                if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(column.getColumnName())) {
                    currentRecordId = column.getColumnId();
                    continue;
                }
                if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    isTask = true;
                    businessId = column.getColumnId();
                    break;
                }
            }
            // Only a master table contributes its primary key. For example, columns [primary key,
            // name] make a master, while [primary key, BPM foreign key] make the task table, whose
            // primary key is ignored.
            if (isMaster && !isTask) {
                recordId = currentRecordId;
            }
        }
        for (ModelPublishDTO publishDTO : publishDTOList) {
            List<ModelColumns> columnList = publishDTO.getModelColumns();
            boolean isMaster = true;
            boolean isTask = false;
            for (ModelColumns column : columnList) {
                // Each slave table gets a single on of the form master primary key = its child
                // foreign key column. If no master was found, recordId stays null and slave tables
                // get no on.
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName()) && recordId != null) {
                    isMaster = false;
                    RelationshipOn relationshipOn = new RelationshipOn();
                    relationshipOn.setLeftColumnId(recordId);
                    relationshipOn.setOperatorType(OperatorType.EQ);
                    relationshipOn.setRightColumnId(column.getColumnId());
                    publishDTO.setOns(Collections.singletonList(relationshipOn));
                    break;
                }
                if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    isTask = true;
                }
            }
            // The master table gets a single on that joins the task table's BPM foreign key column
            // to the master primary key; the task table itself gets no on. setOns replaces any
            // earlier ons with this one-element list.
            if (isMaster && !isTask && businessId != null) {
                RelationshipOn relationshipOn = new RelationshipOn();
                relationshipOn.setLeftColumnId(businessId);
                relationshipOn.setOperatorType(OperatorType.EQ);
                relationshipOn.setRightColumnId(recordId);
                publishDTO.setOns(Collections.singletonList(relationshipOn));
            }
        }
    }

    /**
     * 按表类型（任务表、主表、子表）为表元数据设置模型标识
     *
     * @param paramList           表元数据信息
     * @param modelInfoDto         模型信息
     * @param modelMapDto 所有对应的模型关系
     */
    @Override
    public void addTfModelIdToParam(List<MetadataParam> paramList, ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        // Model ids by role, for model id M and table T_ORDER: the task table gets
        // "process_task_info_M", the master gets M, and a slave gets "t_order" followed by M, that
        // is, the lower-cased table name followed by M.
        String tfModelId = modelInfoDto.getModelId();
        for (MetadataParam param : paramList) {
            List<ColumnInfoDto> columnList = param.getColumnInfo();
            String tableType = TABLE_TYPE_MASTER;
            // As in addRelationshipOn, the first marker column found decides the role, so a table
            // that carries both keys is classed by whichever key comes first.
            for (ColumnInfoDto column : columnList) {
                if (ModelDefaultFieldEnum.CHILD_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    tableType = TABLE_TYPE_SLAVE;
                    break;
                }
                if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(column.getColumnName())) {
                    tableType = TABLE_TYPE_TASK;
                    break;
                }
            }
            switch (tableType) {
                case TABLE_TYPE_TASK :
                    param.setTfModelId("process_task_info_" + tfModelId);
                    // Each role branch registers the table name against its new model id in
                    // modelMapDto; a repeated table name overwrites the earlier entry.
                    modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                    break;
                case TABLE_TYPE_MASTER :
                    param.setTfModelId(tfModelId);
                    modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                    // Only the master table takes the model's description, and only when one is
                    // given; otherwise its current table description is kept.
                    if (HussarUtils.isNotEmpty(modelInfoDto.getModelDec())) {
                        param.getTableInfo().setTableDec(modelInfoDto.getModelDec());
                    }
                    break;
                case TABLE_TYPE_SLAVE :
                    param.setTfModelId(param.getTableInfo().getTableName().toLowerCase() + tfModelId);
                    modelMapDto.getTableNameModelIdMap().put(param.getTableInfo().getTableName(), param.getTfModelId());
                    break;
                default:
                    break;
            }
        }
    }
}
