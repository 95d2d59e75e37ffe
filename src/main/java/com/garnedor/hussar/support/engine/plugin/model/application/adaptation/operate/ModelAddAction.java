/*
 * Saves a newly added model. It loads table metadata already stored for the model's ids, assembles
 * metadata params and join conditions into a shared ModelMapDto, runs physical DDL per table as
 * the sync flags require, and then writes table metadata and finally the model relationships.
 * ModelMapDto carries state between the ModelParamAssembler calls and the loop, so the existing
 * table and column ids are registered in it before getMetadataParamsFromDto runs. The constructor
 * registers this action in ModelSaveFactory under the ADD operation type, and @Lazy(false) makes
 * that happen when Spring starts.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.operate;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.enums.ModelOperationTypeEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.action.operate.ModelOperateAction;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;

import java.sql.SQLException;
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
public class ModelAddAction extends ModelOperateAction {

    public ModelAddAction() { ModelSaveFactory.addOperateAction(ModelOperationTypeEnum.ADD.getValue(), this); }

    /**
     * 保存模型
     *
     * @param modelInfoDto 模型信息
     * @throws SQLException sql异常
     */
    @Override
    @DSTransactional
    public void saveModel(ModelInfoDto modelInfoDto) throws SQLException {
        ModelMapDto modelMapDto = new ModelMapDto();
        // Existing tables are found through the model relation service by tfModelId. Their table
        // and column ids go into modelMapDto, and the by-name map keeps the first table when two
        // share a name.
        List<TableInfoDto> tableInfoDtoList = modelRelateService
                .getTableInfosByTfModelIds(getTfModelIdsFromDto(modelInfoDto));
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
            // A param whose model id has no entry in the model info map is skipped entirely: it
            // gets no DDL, no index update and no metadata write.
            ModelInfoDto currentModelInfoDto = modelMapDto.getModelInfoDtoMap().get(param.getTfModelId());
            if (HussarUtils.isEmpty(currentModelInfoDto)) {
                continue;
            }
            // 模型需要物理同步时直接建表
            if (currentModelInfoDto.isSyncToTable()) {
                MetadataParam ddlParam = getDdlMetadataParam(param);
                hussarDdlService.createTable(ddlParam);
            } else if (currentModelInfoDto.getFieldList().stream().anyMatch(ModelFieldDto::isSyncToTable)) {
                // 部分字段需要物理同步时编辑表
                MetadataParam ddlParam = getDdlMetadataParam(param);
                // Old columns are the ones the DDL param marks as "edit". When there are none, as
                // for a table that does not exist yet, the fields not synced to the table stand in
                // for the table's current columns.
                List<ColumnInfoDto> oldColumnInfo = ddlParam.getColumnInfo()
                        .stream().filter(c -> c.getOperation().equals("edit")).collect(Collectors.toList());
                List<ColumnInfoDto> noSyncColumnInfo = param.getColumnInfo()
                        .stream().filter(c -> !c.isSyncToTable()).collect(Collectors.toList());
                // 新增情况，不查已存在表的字段信息，直接根据不需要同步的字段来处理
                if (HussarUtils.isEmpty(oldColumnInfo)) {
                    oldColumnInfo = noSyncColumnInfo;
                }
                hussarDdlService.editTable(ddlParam, oldColumnInfo, ddlParam.getTableInfo().getTableName());
            }
            // 更新索引信息
            hussarDdlService.updateIndex(param);
            // 插入表信息和表字段信息
            if (HussarUtils.isNotEmpty(tableInfoDto)) {
                hussarMetadataService.updateTableInfo(param);
            } else {
                hussarMetadataService.insertTableInfo(param);
            }
        }
        // Relationships are built from the original model and the filled map, and they are saved
        // only when at least one was produced.
        List<ModelPublishDTO> publishDTOList = ModelParamAssembler
                .getModelPublishDtosFromDtos(Collections.singletonList(modelInfoDto), modelMapDto);
        if (HussarUtils.isNotEmpty(publishDTOList)) {
            modelRelateService.save(publishDTOList);
        }
    }
}
