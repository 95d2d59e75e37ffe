/*
 * Serves as the shared base for model save actions: subclasses implement saveModel, and the
 * protected helpers here gather data from a ModelInfoDto tree and prepare metadata for DDL. The
 * tree helpers walk a root DTO and its children depth-first, each parent before its own children,
 * to collect table names or model ids into one flat list. addTableAndColumnIdToMap fills lookup
 * maps held by a caller-supplied ModelMapDto, so the caller owns that state across calls.
 * getDdlMetadataParam copies a MetadataParam and filters its columns down to those the DDL step
 * should see.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.action.operate;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.datasource.manager.api.service.HussarDdlService;
import com.garnedor.hussar.datasource.manager.api.service.HussarMetadataService;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.enums.ModelDefaultFieldEnum;
import com.garnedor.hussar.support.engine.api.service.ModelRelateService;
import com.garnedor.hussar.support.engine.plugin.model.service.SQLModelService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动作
 *
 */
@Component
public abstract class ModelOperateAction {

    /**
     * Protected and injected so that subclasses implementing saveModel can reach these services;
     * of the four, only sqlModelService is called within this class.
     */
    @Autowired
    protected ModelRelateService modelRelateService;

    @Autowired
    protected HussarDdlService hussarDdlService;

    @Autowired
    protected HussarMetadataService hussarMetadataService;

    @Autowired
    protected SQLModelService sqlModelService;

    /**
     * 保存模型
     *
     * @param modelInfoDto 模型信息Dto
     */
    public abstract void saveModel(ModelInfoDto modelInfoDto) throws SQLException,
            InterruptedException;

    /**
     * 发布SQL模型
     *
     * @param modelInfoDto 模型信息Dto
     */
    public void saveSQLModel(ModelInfoDto modelInfoDto) {
        // Publishing is delegated as is; nothing on the DTO is checked or changed here first.
        sqlModelService.publishSQLModel(modelInfoDto);
    }

    /**
     * 将表和字段id加入到map中
     *
     * @param tableInfoDto 表元数据参数
     * @param modelMapDto map
     */
    protected void addTableAndColumnIdToMap(TableInfoDto tableInfoDto, ModelMapDto modelMapDto) {
        // A missing table leaves both maps untouched instead of failing.
        if (HussarUtils.isEmpty(tableInfoDto)) {
            return;
        }
        // The table id is keyed by the table name alone.
        modelMapDto.getTableIdMap().put(tableInfoDto.getTableName(), tableInfoDto.getTableId());
        if (HussarUtils.isNotEmpty(tableInfoDto.getColumnList())) {
            for (MetadataColumn column : tableInfoDto.getColumnList()) {
                // The column key joins table name and column name with no separator, for example
                // table "order" and column "id" give "orderid", so lookups must build the key the
                // same way.
                modelMapDto.getColumnIdMap().put(tableInfoDto.getTableName() + column.getColumnName(), column.getColumnId());
            }
        }
    }

    /**
     * 将模型信息Dto中的所有表名添加到列表中
     *
     * @param modelInfoDto 模型信息Dto
     * @return 表名列表
     */
    protected List<String> getTableNamesFromDto(ModelInfoDto modelInfoDto) {
        // The root's table name comes first, even when null, followed by every descendant's in
        // depth-first order; duplicates are kept.
        List<String> tableNames = new ArrayList<>();
        tableNames.add(modelInfoDto.getTableName());
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
            addTableNameFromDto(tableNames, modelInfoDto.getChildren());
        }
        return tableNames;
    }

    /**
     * 将模型信息Dto中所有子Dto的表名添加到引用列表中、递归
     *
     * @param tableNames 引用列表
     * @param modelInfoDtoList Dto列表
     */
    protected void addTableNameFromDto(List<String> tableNames, List<ModelInfoDto> modelInfoDtoList) {
        // Each child is added before recursing into its own children, so root A with children B
        // (which has child C) and D yields A, B, C, D.
        for (ModelInfoDto modelInfoDto : modelInfoDtoList) {
            tableNames.add(modelInfoDto.getTableName());
            if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
                addTableNameFromDto(tableNames, modelInfoDto.getChildren());
            }
        }
    }

    /**
     * 将模型信息Dto的模型id及其子Dto的模型id添加到列表中
     *
     * @param modelInfoDto 模型信息Dto
     * @return 列表
     */
    protected List<String> getTfModelIdsFromDto(ModelInfoDto modelInfoDto) {
        // Same walk as getTableNamesFromDto but collecting model ids: the root's id first, then
        // each descendant's in depth-first order, with duplicates and nulls kept.
        List<String> tfModelIds = new ArrayList<>();
        tfModelIds.add(modelInfoDto.getModelId());
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
            addTfModelIdFromDto(tfModelIds, modelInfoDto.getChildren());
        }
        return tfModelIds;
    }

    /**
     * 将模型信息Dto中所有子Dto的模型id添加到引用列表中、递归
     *
     * @param tfModelIds 引用列表
     * @param modelInfoDtoList Dto列表
     */
    protected void addTfModelIdFromDto(List<String> tfModelIds, List<ModelInfoDto> modelInfoDtoList) {
        for (ModelInfoDto modelInfoDto : modelInfoDtoList) {
            tfModelIds.add(modelInfoDto.getModelId());
            if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
                addTfModelIdFromDto(tfModelIds, modelInfoDto.getChildren());
            }
        }
    }

    /**
     * 获取生成DDL的元数据参数
     *
     * @param metadataParam 元数据参数
     * @return 元数据参数
     */
    protected MetadataParam getDdlMetadataParam(MetadataParam metadataParam) {
        // Work happens on a copy made by BeanUtil.copy, and an empty copy yields null, so callers
        // must handle a null result.
        MetadataParam newParam = BeanUtil.copy(metadataParam, MetadataParam.class);
        if (HussarUtils.isEmpty(newParam)) {
            return null;
        }
        List<ColumnInfoDto> columnInfoList = newParam.getColumnInfo();
        List<ColumnInfoDto> newColumnList = new ArrayList<>();
        // A null or empty column list still produces a param, just with an empty column list.
        if (HussarUtils.isNotEmpty(columnInfoList)) {
            for (ColumnInfoDto columnInfo : columnInfoList) {
                // Columns marked for sync are kept, and a primary-purpose one among them is
                // flagged with pk "1".
                if (columnInfo.isSyncToTable()) {
                    if ("primary".equals(columnInfo.getPurpose())) {
                        columnInfo.setPk("1");
                    }
                    newColumnList.add(columnInfo);
                } else {
                    // Among unsynced columns only a primary-purpose column other than the two
                    // default primary keys is kept: it marks the param as already having a key,
                    // loses its primary role, gets pk "0" and goes through as an edit; every other
                    // unsynced column is dropped.
                    if ("primary".equals(columnInfo.getPurpose()) && !isDefaultPrimary(columnInfo.getColumnName())) {
                        newParam.setHavePk(true);
                        columnInfo.setPurpose(null);
                        columnInfo.setPrimarys("");
                        columnInfo.setOperation("edit");
                        columnInfo.setPk("0");
                        newColumnList.add(columnInfo);
                    }
                }
            }
        }
        // The returned param carries only the kept columns, in their original order.
        newParam.setColumnInfo(newColumnList);
        return newParam;
    }

    /**
     * 判断字段是否是默认主键
     *
     * @param columnName 字段名称
     * @return 是否为默认主键
     */
    private boolean isDefaultPrimary(String columnName) {
        // A null column name matches neither default name and yields false.
        if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(columnName)) {
            return true;
        }
        return ModelDefaultFieldEnum.BPM_PRIMARY_KEY.getFieldName().equals(columnName);
    }

}
