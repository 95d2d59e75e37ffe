/*
 * Saves edits to an existing model. Stored metadata is loaded by table name and registered in a
 * shared ModelMapDto, and then metadata params and ons are assembled. Each table then takes one of
 * three paths: a table added in this edit, a table with stored metadata, or a table without stored
 * metadata. Every path runs DDL first, then strips non-default primary marks from non-synced
 * columns, then inserts or updates metadata and refreshes indexes. After the loop, stored
 * relationship ids are put into the map, and the relationships are rebuilt and saved before the
 * title columns of flagged models are updated.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.operate;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.enums.ModelDefaultFieldEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelOperationTypeEnum;
import com.garnedor.hussar.support.engine.api.model.ModelRelationshipDto;
import com.garnedor.hussar.support.engine.plugin.model.application.action.operate.ModelOperateAction;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class ModelEditAction extends ModelOperateAction {

    public ModelEditAction() { ModelSaveFactory.addOperateAction(ModelOperationTypeEnum.EDIT.getValue(), this); }

    /**
     * 保存模型
     *
     * @param modelInfoDto 模型信息
     * @throws SQLException sql异常
     */
    @Override
    @DSTransactional
    public void saveModel(ModelInfoDto modelInfoDto) throws SQLException, InterruptedException {
        ModelMapDto modelMapDto = new ModelMapDto();
        // Unlike the add action, existing tables are looked up by table name through the metadata
        // service.
        List<TableInfoDto> tableInfoDtoList = hussarMetadataService.getTableInfosByNames(getTableNamesFromDto(modelInfoDto));
        Map<String, TableInfoDto> tableInfoDtoMap = new HashMap<>();
        if (HussarUtils.isNotEmpty(tableInfoDtoList)) {
            tableInfoDtoList.forEach(t -> addTableAndColumnIdToMap(t, modelMapDto));
            tableInfoDtoMap = tableInfoDtoList
                    .stream().collect(Collectors.toMap(MetadataTable::getTableName, Function.identity(), (t1, t2) -> t1));
        }
        List<MetadataParam> paramList = ModelParamAssembler.getMetadataParamsFromDto(modelInfoDto, modelMapDto);
        ModelParamAssembler.addOnsFromDto(modelInfoDto, modelMapDto);
        for (MetadataParam param : paramList) {
            TableInfoDto tableInfoDto = tableInfoDtoMap.get(param.getTableInfo().getTableName());
            ModelInfoDto currentModelInfoDto = modelMapDto.getModelInfoDtoMap().get(param.getTfModelId());
            if (HussarUtils.isEmpty(currentModelInfoDto)) {
                continue;
            }
            // 先进行物理同步，然后判断是更新还是新增
            if (ModelOperationTypeEnum.ADD.getValue().equals(currentModelInfoDto.getOperationType())) {
                if (currentModelInfoDto.isSyncToTable()) {
                    MetadataParam ddlParam = getDdlMetadataParam(param);
                    hussarDdlService.createTable(ddlParam);
                }
                // In every path cancelPurpose runs after the DDL call, so the DDL param is built
                // while the non-default primary marks are still present.
                cancelPurpose(param);
                hussarMetadataService.insertTableInfo(param);
            } else if (HussarUtils.isNotEmpty(tableInfoDto)) {
                if (currentModelInfoDto.isSyncToTable()){
                    MetadataParam ddlParam = getDdlMetadataParam(param);
                    // The base for the table edit is the stored metadata columns, converted so
                    // that stored primary columns carry pk "1".
                    hussarDdlService.editTable(ddlParam, getColumnInfoDtoFromMetadata(tableInfoDto.getColumnList()), tableInfoDto.getTableName());
                }
                // 清除非默认主键字段的主键标识后更新表信息
                cancelPurpose(param);
                hussarMetadataService.updateTableInfo(param);
            } else {
                // A table that has no stored metadata and is not new in this edit treats the
                // model's non-synced columns as its current columns, and its metadata is then
                // inserted.
                if (currentModelInfoDto.isSyncToTable()){
                    MetadataParam ddlParam = getDdlMetadataParam(param);
                    hussarDdlService.editTable(ddlParam, getOldColumnInfoDtoFromParamColumns(param.getColumnInfo()), param.getTableInfo().getTableName());
                }
                cancelPurpose(param);
                hussarMetadataService.insertTableInfo(param);
            }
            // 更新索引信息
            hussarDdlService.updateIndex(param);
        }
        // 对于关联关系，存以及存在的无需update
        setRelateIdsToDto(paramList, modelMapDto);
        List<ModelPublishDTO> publishDTOList = ModelParamAssembler
                .getModelPublishDtosFromDtos(Collections.singletonList(modelInfoDto), modelMapDto);
        if (HussarUtils.isNotEmpty(publishDTOList)) {
            modelRelateService.save(publishDTOList);
            // 更新双方titleColumn字段，顶栏title字段的获取
            for (ModelPublishDTO publishDTO : publishDTOList) {
                // Title columns are updated only for publish DTOs whose model id is flagged true
                // in updateTitleMap; a missing or false flag skips the update.
                Boolean titleFlag = modelMapDto.getUpdateTitleMap().get(publishDTO.getTfmodelId());
                if (HussarUtils.isNotEmpty(titleFlag) && titleFlag) {
                    modelRelateService.batchUpdateTitle(publishDTO.getTfmodelId());
                }
            }
        }
    }

    /**
     * 获取元数据实体字段
     *
     * @param metadataColumnList 数据库字段
     * @return 更新数据库所需参数
     */
    private List<ColumnInfoDto> getColumnInfoDtoFromMetadata(List<MetadataColumn> metadataColumnList) {
        // Copies each stored column into a ColumnInfoDto, dropping copies that come back empty. It
        // sets pk to "1" where purpose is "primary", so the old column list passed to editTable
        // carries the primary key marker.
        List<ColumnInfoDto> columnInfoDtoList = new ArrayList<>();
        ColumnInfoDto columnInfoDto;
        for (MetadataColumn metadataColumn : metadataColumnList) {
            columnInfoDto = BeanUtil.copy(metadataColumn, ColumnInfoDto.class);
            if (HussarUtils.isNotEmpty(columnInfoDto)) {
                if ("primary".equals(columnInfoDto.getPurpose())) {
                    columnInfoDto.setPk("1");
                }
                columnInfoDtoList.add(columnInfoDto);
            }
        }
        return columnInfoDtoList;
    }

    /**
     * 获取原始表字段信息
     *
     * @param columnInfoList 字段信息
     * @return list
     */
    private List<ColumnInfoDto> getOldColumnInfoDtoFromParamColumns(List<ColumnInfoDto> columnInfoList) {
        // Treats every column not synced to the table as already existing, and returns an empty
        // list for empty or null input. The entries returned are the param's own column objects,
        // so setting pk here also changes them inside the param.
        List<ColumnInfoDto> existColumnList = new ArrayList<>();
        if (HussarUtils.isEmpty(columnInfoList)) {
            return existColumnList;
        }
        for (ColumnInfoDto columnInfo : columnInfoList) {
            if (!columnInfo.isSyncToTable()) {
                if ("primary".equals(columnInfo.getPurpose())) {
                    columnInfo.setPk("1");
                }
                existColumnList.add(columnInfo);
            }
        }
        return existColumnList;
    }

    /**
     * 去掉不需要物理同步字段上的非默认主键标识
     *
     * @param param 表信息
     */
    private void cancelPurpose(MetadataParam param) {
        // Example: a non-synced column with purpose "primary" that is neither the default primary
        // key nor the BPM primary key loses its purpose and gets an empty primarys. Synced columns
        // and the two default keys keep their marks.
        if (HussarUtils.isEmpty(param.getColumnInfo())) {
            return;
        }
        for (ColumnInfoDto columnInfo : param.getColumnInfo()) {
            // 字段不需要同步物理结构且标记为主键，却不是默认主键字段时，去除主键信息
            if (!columnInfo.isSyncToTable() && "primary".equals(columnInfo.getPurpose())) {
                if (!isDefaultPrimary(columnInfo.getColumnName())) {
                    columnInfo.setPurpose(null);
                    columnInfo.setPrimarys("");
                }
            }
        }
    }

    /**
     * 判断是否为默认主键字段
     *
     * @param columnName 字段名
     * @return true / false
     */
    private boolean isDefaultPrimary(String columnName) {
        // True only for the default primary key and BPM primary key field names; a null name gives
        // false.
        if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(columnName)) {
            return true;
        }
        return ModelDefaultFieldEnum.BPM_PRIMARY_KEY.getFieldName().equals(columnName);
    }

    /**
     * 设置节点关联关系
     *
     * @param paramList           参数列表
     * @param modelMapDto         modelMapDto
     */
    private void setRelateIdsToDto(List<MetadataParam> paramList, ModelMapDto modelMapDto) {
        // Maps each param's tfModelId to the relatedId of its stored relationship in modelMapDto.
        // When one model has several relationships, the last one returned wins, and models without
        // a stored relationship get no entry.
        if (HussarUtils.isEmpty(paramList)) {
            return;
        }
        // 获取所有关联关系
        List<String> tfModelIds = paramList.stream().map(MetadataParam::getTfModelId).collect(Collectors.toList());
        List<ModelRelationshipDto> relationshipDtoList = modelRelateService.getModelsByTfModelIds(tfModelIds);
        relationshipDtoList.forEach(r -> modelMapDto.getModelRelationIdMap().put(r.getTfmodelId(), r.getRelatedId()));
    }
}
