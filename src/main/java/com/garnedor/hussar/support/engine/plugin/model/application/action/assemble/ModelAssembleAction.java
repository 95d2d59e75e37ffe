/*
 * Copies existing model-table relationships into new publish DTOs, giving every table, column and
 * relationship a fresh id from EngineUtil.getId() and recording old-to-new ids in the shared
 * ModelMapDto. getMetadataParamsFromTableInfos must run before assembleModelPublishDtos, because
 * it fills the tableInfoDtoMap and metadataTableIdMap that the assembly reads. Tables come from
 * getTableInfoDtoFromRelations, and rules from getColumnRulesFromRelations. Subclasses decide
 * which relationships are used, how params are tied to their model and how DTOs are linked to each
 * other. assembleModelPublishDtos first builds every DTO, then calls addRelationshipOn, then
 * rewrites parent paths through the related-id map filled in its loop.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.action.assemble;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsRulesService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 构造发布时需要的各种属性
 *
 */
@Component
public abstract class ModelAssembleAction {
    /**
     * 模型关系数据获取
     */
    @Autowired
    protected ModelRelationshipService modelRelationshipService;

    /**
     * 获取所有表数据
     */
    @Autowired
    protected MetadataTableService metadataTableService;

    /**
     * 获取所有模型规则数据
     */
    @Autowired
    protected ModelColumnsRulesService modelColumnsRulesService;
    /**
     * 根据Dto获取模型与表的关系
     * @param modelInfoDto 发布dto
     * @return 模型与表的关系
     */
    public abstract List<ModelRelationship> getModelRelationshipsFromDto(ModelInfoDto modelInfoDto);

    /**
     * 组装模型发布DTO
     * @param relationshipList 模型与表的关系
     * @param modelMapDto 保存id替换等需要的各种数据
     * @return 模型dto
     */
    public List<ModelPublishDTO> assembleModelPublishDtos(List<ModelRelationship> relationshipList, ModelMapDto modelMapDto) {
        // Each relationship yields exactly one DTO, even when its table is absent from
        // tableInfoDtoMap.
        List<ModelPublishDTO> publishDTOList = new ArrayList<>();
        for (ModelRelationship relationship : relationshipList) {
            ModelPublishDTO publishDTO = new ModelPublishDTO();
            // Keyed by the old table id; null when the table was not loaded, so the DTO gets an
            // empty column list.
            TableInfoDto tableInfoDto = modelMapDto.getTableInfoDtoMap().get(relationship.getTableId());
            publishDTO.setModelColumns(getModelColumnsFromDto(tableInfoDto, relationship.getTfmodelId(), modelMapDto, relationship.getTfmodelName()));
            publishDTO.setParamName(relationship.getParamName());
            publishDTO.setParentPath(relationship.getParentPath());
            publishDTO.setRelatedId(EngineUtil.getId());
            modelMapDto.getRelatedIdMap().put(relationship.getRelatedId(), publishDTO.getRelatedId());
            // New table id recorded by getMetadataParamFromOldData, or null if this table was not
            // copied.
            publishDTO.setTableId(modelMapDto.getMetadataTableIdMap().get(relationship.getTableId()));
            // The table is looked up by its original id, but its fields now hold the new ids set
            // in getMetadataParamFromOldData. A table the metadata no longer has leaves no
            // tfmodelId, and the save refuses the copy.
            publishDTO.setTfmodelId(tableInfoDto == null ? null : modelMapDto.getTableNameModelIdMap().get(tableInfoDto.getTableName()));
            publishDTO.setTfmodelName(relationship.getTfmodelName());
            publishDTO.setType(relationship.getType());
            // Rules are found by the relationship's old tfmodelId and copied without their ids.
            publishDTO.setModelColumnsRules(getColumnRulesFromOldData(modelMapDto.getColumnRuleListMap().get(relationship.getTfmodelId())));
            publishDTO.setRelation(relationship.getRelation());
            publishDTOList.add(publishDTO);
        }
        // Runs only after the loop, so relatedIdMap holds every new id before any parent path is
        // rewritten.
        addRelationshipOn(publishDTOList);
        updateParentPathFromDto(publishDTOList, modelMapDto);
        return publishDTOList;
    }

    /**
     * 添加模型间的关联关系
     * @param publishDTOList 模型dto
     */
    public abstract void addRelationshipOn(List<ModelPublishDTO> publishDTOList);

    /**
     * 批量添加所属模型id（发布或重发布）
     * @param paramList 元数据参数
     * @param modelInfoDto 原始发布数据
     * @param modelMapDto 各种映射关系
     */
    public abstract void addTfModelIdToParam(List<MetadataParam> paramList, ModelInfoDto modelInfoDto, ModelMapDto modelMapDto);

    /**
     * 更新所有节点的父节点id
     */
    public void updateParentPathFromDto(List<ModelPublishDTO> publishDTOList, ModelMapDto modelMapDto) {
        // A null or empty list leaves nothing to rewrite.
        if (HussarUtils.isEmpty(publishDTOList)) {
            return;
        }
        for (ModelPublishDTO publishDTO : publishDTOList) {
            String parentPath = publishDTO.getParentPath();
            // A path equal to the root marker has no parent ids to map.
            if (ModelParamAssembler.ROOT_PARENT_ID.equals(parentPath)) {
                continue;
            }
            // Each segment must parse as a long, or Long.valueOf throws; e.g. "11,12" with
            // relatedIdMap {12→90} becomes "11,90".
            String[] paths = parentPath.split(",");
            List<String> pathList = new ArrayList<>();
            for (String relatedId : paths) {
                Long newRelatedId = modelMapDto.getRelatedIdMap().get(Long.valueOf(relatedId));
                // Ids with no new mapping are kept unchanged.
                if (HussarUtils.isEmpty(newRelatedId)) {
                    pathList.add(relatedId);
                } else {
                    pathList.add(String.valueOf(newRelatedId));
                }
            }
            publishDTO.setParentPath(CollectionUtil.join(pathList, ","));
        }
    }

    /**
     * 获取传入ModelRelationship所使用的表
     * @param relationshipList
     * @return
     */
    public List<TableInfoDto> getTableInfoDtoFromRelations(List<ModelRelationship> relationshipList) {
        // An empty input skips the metadata query entirely.
        if (HussarUtils.isEmpty(relationshipList)) {
            return new ArrayList<>();
        }
        // Loads every referenced table in one batch by table id.
        return metadataTableService.getTableInfosByTableIds(relationshipList.stream().map(ModelRelationship::getTableId).collect(Collectors.toList()));
    }

    /**
     * 从传入的ModelRelationship中获取所属的规则
     * @param relationshipList
     * @return
     */
    public List<ModelColumnsRules> getColumnRulesFromRelations(List<ModelRelationship> relationshipList) {
        if (HussarUtils.isEmpty(relationshipList)) {
            return new ArrayList<>();
        }
        // One IN query fetches the rules of all given relationships by related id.
        List<Long> relateIds = relationshipList.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        return modelColumnsRulesService.list(new LambdaQueryWrapper<ModelColumnsRules>().in(ModelColumnsRules::getRelatedId, relateIds));
    }

    /**
     * 从已有的模型字段中获取新的原定的字段
     * @param tableInfoDto 表信息
     * @param modelMapDto 原有的模型信息
     * @return 新的发布时所放的字段信息
     */
    public MetadataParam getMetadataParamFromOldData(TableInfoDto tableInfoDto, ModelMapDto modelMapDto) {
        // The table object passed in is changed in place, so callers holding it see the new ids.
        MetadataParam param = new MetadataParam();
        Long tableId = EngineUtil.getId();
        modelMapDto.getMetadataTableIdMap().put(tableInfoDto.getTableId(), tableId);
        tableInfoDto.setTableId(tableId);
        // Lets later steps find the new table id by table name.
        modelMapDto.getTableIdMap().put(tableInfoDto.getTableName(), tableInfoDto.getTableId());
        // Each column gets a new id; the key is table name and column name joined with no
        // separator, e.g. "orders" and "id" give "ordersid".
        tableInfoDto.getColumnList().forEach(c -> {
            Long columnId = EngineUtil.getId();
            c.setColumnId(columnId);
            modelMapDto.getColumnIdMap().put(tableInfoDto.getTableName() + c.getColumnName(), c.getColumnId());
        });
        param.setTableInfo(tableInfoDto);
        // Built after the ids are replaced, so the column infos carry the new ids.
        param.setColumnInfo(getColumnInfosFromOldData(tableInfoDto.getColumnList()));
        return param;
    }

    /**
     * 根据表结构获取表字段
     * @param columnList 从元数据表获取的字段
     * @return 新的表字段
     */
    public List<ColumnInfoDto> getColumnInfosFromOldData(List<MetadataColumn> columnList) {
        List<ColumnInfoDto> columnInfoDtoList = new ArrayList<>();
        for (MetadataColumn metadataColumn : columnList) {
            ColumnInfoDto columnInfoDto = getColumnInfoFromOldData(metadataColumn);
            columnInfoDtoList.add(columnInfoDto);
        }
        return columnInfoDtoList;
    }

    /**
     * 根据元数据表字段获取ColumnInfoDto
     * @param metadataColumn 元数据表字段
     * @return ColumnInfoDto
     */
    public ColumnInfoDto getColumnInfoFromOldData(MetadataColumn metadataColumn) {
        // Copies the column's type and size fields; required is always "0" and
        // needChangeIsRequired always false.
        ColumnInfoDto columnInfoDto = new ColumnInfoDto();
        columnInfoDto.setColumnId(metadataColumn.getColumnId());
        columnInfoDto.setColumnAlias(metadataColumn.getColumnAlias());
        columnInfoDto.setColumnName(metadataColumn.getColumnName());
        columnInfoDto.setDataIsEmpty(metadataColumn.getDataIsEmpty());
        columnInfoDto.setDataLength(metadataColumn.getDataLength());
        columnInfoDto.setDataType(metadataColumn.getDataType());
        columnInfoDto.setJavaType(metadataColumn.getJavaType());
        columnInfoDto.setJdbcType(metadataColumn.getJdbcType());
        columnInfoDto.setNeedChangeIsRequired(false);
        columnInfoDto.setPurpose(metadataColumn.getPurpose());
        // Only the purpose "primary" marks a key; any other purpose, including null, gives "0",
        // and the literal-first equals avoids a null pointer.
        if ("primary".equals(metadataColumn.getPurpose())) {
            columnInfoDto.setPk("1");
            columnInfoDto.setPrimarys("1");
        } else{
            columnInfoDto.setPk("0");
            columnInfoDto.setPrimarys("0");
        }
        columnInfoDto.setRequired("0");
        return columnInfoDto;
    }

    /**
     * 根据模型与表的关系获取父id
     * @param relationship 关系类
     * @return 父id
     */
    public List<Long> getParentIdsFromParentPath(ModelRelationship relationship) {
        // parentPath must be non-null; e.g. "5,7" gives [5, 7], and a path such as "," splits to
        // an empty array.
        String[] parentIdStrList = relationship.getParentPath().split(",");
        if (HussarUtils.isEmpty(parentIdStrList)) {
            return new ArrayList<>();
        }
        List<Long> parentIds = new ArrayList<>();
        for (String idStr : parentIdStrList) {
            // Root-marker segments are skipped, so only real parent ids are parsed.
            if (!ModelParamAssembler.ROOT_PARENT_ID.equals(idStr)) {
                parentIds.add(Long.valueOf(idStr));
            }
        }
        return parentIds;
    }

    /**
     * 从元数据表结构中获取对应的表结构
     * @param tableInfoDtoList 元数据表结构
     * @param modelInfoDto 模型v数据结构
     * @param modelMapDto 保存了相关映射关系
     * @return 表
     */
    public List<MetadataParam> getMetadataParamsFromTableInfos(List<TableInfoDto> tableInfoDtoList, ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        // An empty list returns before addTfModelIdToParam is called.
        if (HussarUtils.isEmpty(tableInfoDtoList)) {
            return new ArrayList<>();
        }
        List<MetadataParam> paramList = new ArrayList<>();
        // Each table is stored under its old id before getMetadataParamFromOldData rewrites that
        // id, so assembly can look it up by the relationship's table id.
        tableInfoDtoList.forEach(t -> {
            // 将原有的tableinfo按id放进Dto
            modelMapDto.getTableInfoDtoMap().put(t.getTableId(), t);
            // 建表需要的信息
            paramList.add(getMetadataParamFromOldData(t, modelMapDto));
        });
        // 将这些数据与模型建立关系
        addTfModelIdToParam(paramList, modelInfoDto, modelMapDto);
        // Returned only after the subclass has tied each param to its model.
        return paramList;
    }

    /**
     * 从表结构中获取模型需要的字段结构
     * @param tableInfoDto 表信息
     * @param tfModelId 模型在表中的字段
     * @return 模型字段结构
     */
    public List<ModelColumns> getModelColumnsFromDto(TableInfoDto tableInfoDto, String tfModelId, ModelMapDto modelMapDto, String tableName) {
        // Returns an empty list when the table is null or has no columns.
        List<ModelColumns> modelColumnsList = new ArrayList<>();
        if (HussarUtils.isEmpty(tableInfoDto) || HussarUtils.isEmpty(tableInfoDto.getColumnList())) {
            return modelColumnsList;
        }
        for (MetadataColumn metadataColumn : tableInfoDto.getColumnList()) {
            ModelColumns modelColumns = new ModelColumns();
            modelColumns.setColumnAlias(metadataColumn.getColumnAlias());
            modelColumns.setColumnName(metadataColumn.getColumnName());
            // The model column id is the column name, while columnId is the column's current id,
            // which is the new one after copying.
            modelColumns.setTfmodelColumnId(metadataColumn.getColumnName());
            // TODO 这边字段相同了？
            modelColumns.setColumnId(metadataColumn.getColumnId());
            modelColumns.setTfmodelId(tfModelId);
            modelColumnsList.add(modelColumns);
        }
        return modelColumnsList;
    }

    /**
     * 获取规则信息
     * @param oldRuleList
     * @return
     */
    public List<ModelColumnsRules> getColumnRulesFromOldData(List<ModelColumnsRules> oldRuleList) {
        // Copies only alias, content and type into new rule objects; a null or empty input returns
        // an empty list.
        List<ModelColumnsRules> modelColumnsRulesList = new ArrayList<>();
        if (HussarUtils.isEmpty(oldRuleList)) {
            return modelColumnsRulesList;
        }
        for (ModelColumnsRules columnsRule : oldRuleList) {
            ModelColumnsRules modelColumnsRule = new ModelColumnsRules();
            modelColumnsRule.setColumnAlias(columnsRule.getColumnAlias());
            modelColumnsRule.setRuleContent(columnsRule.getRuleContent());
            modelColumnsRule.setRuleType(columnsRule.getRuleType());
            modelColumnsRulesList.add(modelColumnsRule);
        }
        return modelColumnsRulesList;
    }
}
