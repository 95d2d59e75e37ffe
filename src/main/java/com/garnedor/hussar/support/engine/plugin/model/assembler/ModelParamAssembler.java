/*
 * Converts a tree of ModelInfoDto models into two flat lists: MetadataParam entries describing
 * each model's table, columns and indexes, and ModelPublishDTO entries describing each model's
 * relation columns, rules, parent path and join condition. Every method shares one ModelMapDto,
 * which caches generated ids and also collects model and field lookups, join pairs and
 * title-update flags. Table ids are cached by table name, column ids by table name plus field
 * name, and relation ids by model id, so each key gets one id however many builders ask for it.
 * addOnsFromDto only reads column ids that getColumnId has already cached, and getRelationshipOn
 * only reads the join map that addOnsFromDto fills. So joins come out non-empty only when metadata
 * is built first, then addOnsFromDto runs, then getModelPublishDtosFromDtos.
 */
package com.garnedor.hussar.support.engine.plugin.model.assembler;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.IndexInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.collection.Pair;
import com.garnedor.hussar.support.engine.api.dto.JoinInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldRulesDto;
import com.garnedor.hussar.support.engine.api.dto.ModelIndexDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.ModelDefaultFieldEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelOperationTypeEnum;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
import com.garnedor.hussar.support.engine.core.enums.PurposeEnum;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;

import java.util.ArrayList;
import java.util.List;

public class ModelParamAssembler {
    /**
     * Purpose value compared against each field's purpose; a match sets the primary-key flags in
     * the column builders.
     */
    public static final String PRIMARY = "primary";
    /**
     * Separator between ids in a parent path, e.g. "0" and related id 101 give "0,101".
     */
    public static final String SPLIT_STR = ",";
    /**
     * 任务表
     */
    public static final String PROCESS_TASK_INFO = "process_task_info_";
    /**
     * Compared, like PROCESS_TASK_INFO, against the lowercased model name in addOnsFromDto; a
     * match on either prefix lets the BPM foreign key field drive the children's joins.
     */
    public static final String TASK = "task_";

    /**
     * 根节点父级ID
     */
    public static final String ROOT_PARENT_ID = "0";


    /**
     * 标题
     */
    public static final String RULE_TYPE_TITLE = "3";
    /**
     * Rules of this type get an empty column alias in getColumnRulesFromFieldDto, while title
     * rules can instead flag the model in updateTitleMap.
     */
    public static final String RULE_TYPE_SUMMARY = "4";

    /**
     * Starts an empty list and fills it depth first, parent before children; because ids stay
     * cached in modelMapDto, building the same model twice with one ModelMapDto yields the same
     * ids.
     */
    public static List<MetadataParam> getMetadataParamsFromDto(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        List<MetadataParam> paramList = new ArrayList<>();
        addMetadataParamFromDto(paramList, modelInfoDto, modelMapDto);
        return paramList;
    }

    /**
     * Appends one MetadataParam per non-deleted model in pre-order; since the delete check returns
     * before the recursion, the children of a deleted model are never visited, even live ones.
     */
    public static void addMetadataParamFromDto(List<MetadataParam> paramList, ModelInfoDto modelInfoDto,
                                               ModelMapDto modelMapDto) {
        //模型已经删除，不传递给元数据
        if (ModelOperationTypeEnum.isDelete(modelInfoDto.getOperationType())) {
            return;
        }
        //记录模型信息
        modelMapDto.getModelInfoDtoMap().put(modelInfoDto.getModelId(), modelInfoDto);
        MetadataParam param = new MetadataParam();
        param.setTfModelId(modelInfoDto.getModelId());
        //表信息
        param.setTableInfo(getTableInfoFromDto(modelInfoDto, modelMapDto));
        //列信息
        param.setColumnInfo(getColumnInfosFromDto(modelInfoDto.getFieldList(), modelMapDto
                , modelInfoDto.getTableName()));
        //索引信息
        param.setIndexInfo(getIndexInfoFromDto(modelInfoDto.getIndexList()));
        // Live indexes go to indexInfo above and indexes marked deleted go to deleteIdxs, so each
        // index lands in exactly one of the two lists.
        param.setDeleteIdxs(getDelIndexInfoFromDto(modelInfoDto.getIndexList()));
        paramList.add(param);

        // Recursion runs after the parent param is appended, which keeps every parent ahead of its
        // children in the list.
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
            for (ModelInfoDto child : modelInfoDto.getChildren()) {
                addMetadataParamFromDto(paramList, child, modelMapDto);
            }
        }
    }

    /**
     * 获取表信息
     *
     * @param modelInfoDto 模型信息
     * @param modelMapDto  模型信息存储的类
     * @return 元数据表信息实体类
     */
    public static TableInfoDto getTableInfoFromDto(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        TableInfoDto tableInfoDto = new TableInfoDto();
        // The id is looked up by table name, so two models with the same table name get the same
        // tableId.
        tableInfoDto.setTableId(getTableId(modelInfoDto, modelMapDto));
        // This column list keeps deleted fields too, and its getColumnId calls cache their ids;
        // getColumnInfosFromDto then reuses the same ids for the live fields.
        tableInfoDto.setColumnList(getMetadataColumnsFromDto(modelInfoDto.getFieldList()
                , modelMapDto, modelInfoDto.getTableName()));
        tableInfoDto.setDatasourceId(modelInfoDto.getDatasourceId());
        tableInfoDto.setPollName(modelInfoDto.getPollName());
        // The model name becomes the table alias and the model description the table description.
        tableInfoDto.setTableAlias(modelInfoDto.getModelName());
        tableInfoDto.setTableDec(modelInfoDto.getModelDec());
        tableInfoDto.setTableName(modelInfoDto.getTableName());
        return tableInfoDto;
    }

    /**
     * 获取列信息
     *
     * @param fieldDtoList 模型字段信息
     * @param modelMapDto  模型信息存储的类
     * @return 元数据列信息实体类
     */
    public static List<ColumnInfoDto> getColumnInfosFromDto(List<ModelFieldDto> fieldDtoList
            , ModelMapDto modelMapDto, String tableName) {
        List<ColumnInfoDto> columnInfoDtoList = new ArrayList<>();
        // Deleted fields produce no ColumnInfoDto, but every field, deleted or not, is still
        // recorded in modelFieldDtoMap.
        for (ModelFieldDto modelFieldDto : fieldDtoList) {
            if (!ModelOperationTypeEnum.isDelete(modelFieldDto.getOperationType())) {
                ColumnInfoDto columnInfoDto = getColumnInfoFromDto(modelFieldDto, modelMapDto, tableName);
                columnInfoDtoList.add(columnInfoDto);
            }
            // The key is the table name followed directly by the field name, the same shape
            // getColumnId uses, e.g. table "order" and field "id" give "orderid".
            modelMapDto.getModelFieldDtoMap().put(tableName + modelFieldDto.getFieldName(), modelFieldDto);
        }
        return columnInfoDtoList;
    }

    /**
     * Mirror of getColumnInfosFromDto that keeps only deleted fields; it records nothing in
     * modelFieldDtoMap, though getColumnId may still cache a new id.
     */
    public static List<ColumnInfoDto> getDelColumnInfosFromDto(List<ModelFieldDto> fieldDtoList
            , ModelMapDto modelMapDto, String tableName) {
        List<ColumnInfoDto> columnInfoDtoList = new ArrayList<>();
        for (ModelFieldDto modelFieldDto : fieldDtoList) {
            if (ModelOperationTypeEnum.isDelete(modelFieldDto.getOperationType())) {
                ColumnInfoDto columnInfoDto = getColumnInfoFromDto(modelFieldDto, modelMapDto, tableName);
                columnInfoDtoList.add(columnInfoDto);
            }
        }
        return columnInfoDtoList;
    }

    /**
     * Copies the field's attributes one to one into a ColumnInfoDto; the id comes from the shared
     * cache, so one table and field map to one column id within a ModelMapDto.
     */
    public static ColumnInfoDto getColumnInfoFromDto(ModelFieldDto modelFieldDto,
                                                     ModelMapDto modelMapDto, String tableName) {

        ColumnInfoDto columnInfoDto = new ColumnInfoDto();
        columnInfoDto.setColumnId(getColumnId(modelFieldDto, modelMapDto, tableName));
        columnInfoDto.setColumnAlias(getColumnAlias(modelFieldDto));
        columnInfoDto.setColumnName(modelFieldDto.getFieldName());
        columnInfoDto.setColumnComment(modelFieldDto.getFieldComment());
        columnInfoDto.setDataIsEmpty(modelFieldDto.getDataIsEmpty());
        columnInfoDto.setDataLength(modelFieldDto.getDataLength());
        columnInfoDto.setDataType(modelFieldDto.getDataType());
        columnInfoDto.setDefaultValue(modelFieldDto.getDefaultValue());
        columnInfoDto.setJavaType(modelFieldDto.getJavaType());
        columnInfoDto.setJdbcType(modelFieldDto.getJdbcType());
        columnInfoDto.setNeedChangeIsRequired(modelFieldDto.isNeedChangeIsRequired());
        // The field's operation type value is mapped to its operation through
        // ModelOperationTypeEnum.
        columnInfoDto.setOperation(ModelOperationTypeEnum.getOperationByValue(modelFieldDto.getOperationType()));
        columnInfoDto.setSyncToTable(modelFieldDto.isSyncToTable());
        columnInfoDto.setPurpose(modelFieldDto.getPurpose());
        // A primary-purpose field gets both pk and primarys set to "1"; any other field gets pk
        // "0" and leaves primarys unset.
        if (PRIMARY.equals(modelFieldDto.getPurpose())) {
            columnInfoDto.setPk("1");
            columnInfoDto.setPrimarys("1");
        } else {
            columnInfoDto.setPk("0");
        }
        columnInfoDto.setRequired(modelFieldDto.getRequired());
        return columnInfoDto;
    }

    /**
     * Builds the table's column list without filtering deleted fields and without pk or change
     * flags; of the primary-key flags, only primarys is set, and only for primary-purpose fields.
     */
    public static List<MetadataColumn> getMetadataColumnsFromDto(List<ModelFieldDto> fieldDtoList,
                                                                 ModelMapDto modelMapDto, String tableName) {
        List<MetadataColumn> metadataColumnList = new ArrayList<>();
        for (ModelFieldDto modelFieldDto : fieldDtoList) {
            MetadataColumn metadataColumn = new MetadataColumn();
            // Called for every field, so deleted fields also receive a cached column id here.
            metadataColumn.setColumnId(getColumnId(modelFieldDto, modelMapDto, tableName));
            metadataColumn.setColumnAlias(getColumnAlias(modelFieldDto));
            metadataColumn.setColumnName(modelFieldDto.getFieldName());
            metadataColumn.setColumnComment(modelFieldDto.getFieldComment());
            metadataColumn.setDataIsEmpty(modelFieldDto.getDataIsEmpty());
            metadataColumn.setDataLength(modelFieldDto.getDataLength());
            metadataColumn.setDataType(modelFieldDto.getDataType());
            metadataColumn.setDefaultValue(modelFieldDto.getDefaultValue());
            metadataColumn.setJavaType(modelFieldDto.getJavaType());
            metadataColumn.setJdbcType(modelFieldDto.getJdbcType());
            metadataColumn.setPurpose(modelFieldDto.getPurpose());
            if (PRIMARY.equals(modelFieldDto.getPurpose())) {
                metadataColumn.setPrimarys("1");
            }
            metadataColumnList.add(metadataColumn);
        }
        return metadataColumnList;
    }

    /**
     * 获取关联模型列表条目
     *
     * @param fieldDtoList 模型字段信息
     * @param tfModelId    模型id
     * @param modelMapDto  模型信息存储的类
     * @return 关联模型列信息
     */
    public static List<ModelColumns> getModelColumnsFromDto(List<ModelFieldDto> fieldDtoList, String tfModelId
            , ModelMapDto modelMapDto, String tableName) {
        List<ModelColumns> modelColumnsList = new ArrayList<>();
        for (ModelFieldDto modelFieldDto : fieldDtoList) {
            // Deleted fields are left out of the relation columns.
            if (ModelOperationTypeEnum.isDelete(modelFieldDto.getOperationType())) {
                continue;
            }
            ModelColumns modelColumns = new ModelColumns();
            modelColumns.setColumnAlias(getColumnAlias(modelFieldDto));
            modelColumns.setColumnName(modelFieldDto.getFieldName());
            // The model-side column id is the field name itself, while columnId holds the shared
            // generated id.
            modelColumns.setTfmodelColumnId(modelFieldDto.getFieldName());
            modelColumns.setColumnId(getColumnId(modelFieldDto, modelMapDto, tableName));
            modelColumns.setTfmodelId(tfModelId);
            modelColumnsList.add(modelColumns);
        }
        return modelColumnsList;
    }

    /**
     * 获取索引信息
     *
     * @param modelIndexDtoList 模型索引信息
     * @return 元数据索引信息实体类
     */
    public static List<IndexInfoDto> getIndexInfoFromDto(List<ModelIndexDto> modelIndexDtoList) {
        List<IndexInfoDto> indexInfoDtoList = new ArrayList<>();
        // An empty input returns an empty list rather than nothing, so the param always receives a
        // list.
        if (HussarUtils.isEmpty(modelIndexDtoList)) {
            return indexInfoDtoList;
        }
        for (ModelIndexDto modelIndexDto : modelIndexDtoList) {
            if (!ModelOperationTypeEnum.isDelete(modelIndexDto.getOperationType())) {
                IndexInfoDto indexInfoDto = getIndexInfoFromDto(modelIndexDto);
                indexInfoDtoList.add(indexInfoDto);
            }
        }
        return indexInfoDtoList;
    }

    /**
     * Same walk as getIndexInfoFromDto but keeps only indexes marked deleted, which become the
     * param's delete list.
     */
    public static List<IndexInfoDto> getDelIndexInfoFromDto(List<ModelIndexDto> modelIndexDtoList) {

        List<IndexInfoDto> indexInfoDtoList = new ArrayList<>();
        if (HussarUtils.isEmpty(modelIndexDtoList)) {
            return indexInfoDtoList;
        }
        for (ModelIndexDto modelIndexDto : modelIndexDtoList) {
            if (ModelOperationTypeEnum.isDelete(modelIndexDto.getOperationType())) {
                IndexInfoDto indexInfoDto = getIndexInfoFromDto(modelIndexDto);
                indexInfoDtoList.add(indexInfoDto);
            }
        }
        return indexInfoDtoList;
    }

    /**
     * The model's indexField value is passed through unchanged as the index columns.
     */
    public static IndexInfoDto getIndexInfoFromDto(ModelIndexDto modelIndexDto) {

        IndexInfoDto indexInfoDto = new IndexInfoDto();
        indexInfoDto.setIndexName(modelIndexDto.getIndexName());
        indexInfoDto.setIndexColumns(modelIndexDto.getIndexField());
        indexInfoDto.setIndexComment(modelIndexDto.getIndexComment());
        indexInfoDto.setIndexType(modelIndexDto.getIndexType());
        indexInfoDto.setUnique(modelIndexDto.isUnique());
        return indexInfoDto;
    }

    /**
     * 获取模型发布参数
     *
     * @param saveModelList 模型保存参数信息
     * @param modelMapDto   模型信息存储的类
     * @return 模型发布参数
     */
    public static List<ModelPublishDTO> getModelPublishDtosFromDtos(List<ModelInfoDto> saveModelList,
                                                                    ModelMapDto modelMapDto) {
        List<ModelPublishDTO> publishDTOList = new ArrayList<>();
        // Top-level models start from ROOT_PARENT_ID, so their parentPath is "0".
        addModelsToPublishDto(publishDTOList, saveModelList, ROOT_PARENT_ID, modelMapDto);
        return publishDTOList;
    }

    /**
     * Walks the list depth first and appends one ModelPublishDTO per non-deleted model, parent
     * before its children; a deleted model is skipped together with its whole subtree.
     */
    public static void addModelsToPublishDto(List<ModelPublishDTO> publishDTOList, List<ModelInfoDto> saveModelList
            , String parentId, ModelMapDto modelMapDto) {
        for (ModelInfoDto modelInfoDto : saveModelList) {
            //模型已经删除，不传递关联模型参数
            if (ModelOperationTypeEnum.isDelete(modelInfoDto.getOperationType())) {
                continue;
            }
            //关联模型参数
            ModelPublishDTO publishDTO = new ModelPublishDTO();
            //关联列参数
            publishDTO.setModelColumns(getModelColumnsFromDto(modelInfoDto.getFieldList()
                    , modelInfoDto.getModelId(), modelMapDto, modelInfoDto.getTableName()));
            publishDTO.setParamName(modelInfoDto.getModelName());
            publishDTO.setParentPath(parentId);
            // The related id is cached by model id, and the same value becomes the last segment of
            // the children's parentPath below.
            publishDTO.setRelatedId(getRelatedId(modelInfoDto.getModelId(), modelMapDto));
            publishDTO.setTableId(getTableId(modelInfoDto, modelMapDto));
            publishDTO.setTfmodelId(modelInfoDto.getModelId());
            publishDTO.setTfmodelName(modelInfoDto.getModelName());
            publishDTO.setType(modelInfoDto.getType());
            // The join condition is read from onsMap; if no pair was stored for this model
            // beforehand, ons is an empty list.
            publishDTO.setOns(getRelationshipOn(modelInfoDto, modelMapDto));
            // Rules are gathered from every field, including ones marked deleted, and may set this
            // model's flag in updateTitleMap.
            publishDTO.setModelColumnsRules(getColumnRulesFromFieldDto(modelInfoDto.getFieldList()
                    , modelInfoDto.getModelId(), modelMapDto));
            publishDTO.setRelation(modelInfoDto.getRelation());
            publishDTOList.add(publishDTO);

            //递归添加子模型
            if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
                // For example, a root with related id 101 gives its children parentPath "0,101",
                // and a child with related id 205 gives the grandchildren "0,101,205".
                addModelsToPublishDto(publishDTOList, modelInfoDto.getChildren()
                        //子模型父级ID，当前父级ID和relatedId组成（逗号分隔）
                        , parentId + SPLIT_STR + publishDTO.getRelatedId(), modelMapDto);
            }
        }

    }

    /**
     * Flattens the rules of all fields into one list with one ModelColumnsRules per rule, keeping
     * content and type; fields without rules add nothing.
     */
    public static List<ModelColumnsRules> getColumnRulesFromFieldDto(List<ModelFieldDto> modelFieldDtoList
            , String tfModelId, ModelMapDto modelMapDto) {


        List<ModelColumnsRules> modelColumnsRulesList = new ArrayList<>();
        for (ModelFieldDto modelFieldDto : modelFieldDtoList) {
            List<ModelFieldRulesDto> modelFieldRulesDtoList = modelFieldDto.getFieldRules();
            if (HussarUtils.isNotEmpty(modelFieldRulesDtoList)) {
                for (ModelFieldRulesDto modelFieldRulesDto : modelFieldRulesDtoList) {
                    ModelColumnsRules modelColumnsRule = new ModelColumnsRules();
                    // Summary rules are not tied to one column, so their alias is the empty string
                    // instead of the field's alias (its name when the alias is empty).
                    if (RULE_TYPE_SUMMARY.equals(modelFieldRulesDto.getRuleType())) {
                        modelColumnsRule.setColumnAlias("");
                    } else {
                        modelColumnsRule.setColumnAlias(getColumnAlias(modelFieldDto));
                    }
                    modelColumnsRule.setRuleContent(modelFieldRulesDto.getRuleContent());
                    modelColumnsRule.setRuleType(modelFieldRulesDto.getRuleType());
                    modelColumnsRulesList.add(modelColumnsRule);
                    // A title rule whose operation type is anything but NONE_OPERATE flags the
                    // model for a title update; this method only sets the flag to true and never
                    // clears it.
                    if (RULE_TYPE_TITLE.equals(modelFieldRulesDto.getRuleType())
                            && !ModelOperationTypeEnum.NONE_OPERATE.getValue().equals(modelFieldRulesDto.getOperationType())) {
                        modelMapDto.getUpdateTitleMap().put(tfModelId, true);
                    }
                }
            }
        }
        return modelColumnsRulesList;
    }

    /**
     * The field's alias, or its name when the alias is empty.
     */
    private static String getColumnAlias(ModelFieldDto modelFieldDto) {
        return HussarUtils.isNotEmpty(modelFieldDto.getFieldAlias())
                ? modelFieldDto.getFieldAlias() : modelFieldDto.getFieldName();
    }

    /**
     * Lazily assigns one id per table name: the first call for a name stores a new id from
     * EngineUtil.getId(), and later calls with the same ModelMapDto return that stored id.
     */
    public static Long getTableId(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        Long tableId = modelMapDto.getTableIdMap().get(modelInfoDto.getTableName());
        if (HussarUtils.isEmpty(tableId)) {
            //默认获取tableIdMap里的值是null
            //这里不用else是因为生成id后会给tableIdMap赋值tableId
            tableId = EngineUtil.getId();
            modelMapDto.getTableIdMap().put(modelInfoDto.getTableName(), tableId);
        }
        return tableId;
    }

    /**
     * Same lazy cache keyed by table name plus field name with no separator; the first lookup of
     * "order" and "id" stores a new id under "orderid", and later lookups return it.
     */
    public static Long getColumnId(ModelFieldDto modelFieldDto, ModelMapDto modelMapDto, String tableName) {
        String key = tableName + modelFieldDto.getFieldName();
        Long columnId = modelMapDto.getColumnIdMap().get(key);
        if (HussarUtils.isEmpty(columnId)) {
            columnId = EngineUtil.getId();
            modelMapDto.getColumnIdMap().put(key, columnId);
        }
        return columnId;
    }

    /**
     * Same lazy cache keyed by model id; the id names the model's relation entry and forms one
     * segment of its descendants' parentPath.
     */
    public static Long getRelatedId(String tfModelId, ModelMapDto modelMapDto) {
        Long relatedId = modelMapDto.getModelRelationIdMap().get(tfModelId);
        if (HussarUtils.isEmpty(relatedId)) {
            relatedId = EngineUtil.getId();
            modelMapDto.getModelRelationIdMap().put(tfModelId, relatedId);
        }
        return relatedId;
    }

    /**
     * 根据主键或流程外键为子模型添加关联条件
     *
     * @param modelInfoDto 模型信息
     * @param modelMapDto  模型信息存储的类
     */
    public static void addOnsFromDto(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        //没有子模型，不用添加On
        List<ModelInfoDto> children = modelInfoDto.getChildren();
        // Joins are stored under the children's model ids, so a model with no children has nothing
        // to add.
        if (HussarUtils.isEmpty(children)) {
            return;
        }
        List<ModelFieldDto> fieldDtoList = modelInfoDto.getFieldList();
        Long fieldId;
        // Scans the root's fields in list order and stops at the first field that is either the
        // primary key or, for a model whose name starts with a task prefix, the BPM foreign key;
        // the loop breaks even when that field has no cached id, and then no joins are added.
        for (ModelFieldDto fieldDto : fieldDtoList) {
            //任务表作为主模型时，以其流程外键与子模型主键关联
            if (ModelDefaultFieldEnum.BPM_FOREIGN_KEY.getFieldName().equals(fieldDto.getFieldName())
                    && (modelInfoDto.getModelName().toLowerCase().startsWith(PROCESS_TASK_INFO)
                    || modelInfoDto.getModelName().toLowerCase().startsWith(TASK))) {
                // Each child then joins from this foreign key id to its own primary key id, passed
                // in as businessId.
                fieldId = modelMapDto.getColumnIdMap().get(modelInfoDto.getTableName() + fieldDto.getFieldName());
                if (HussarUtils.isNotEmpty(fieldId)) {
                    for (ModelInfoDto child : children) {
                        addOnsFromDto(child, modelMapDto, fieldId, null);
                    }
                }
                break;
            }
            if (ModelDefaultFieldEnum.PRIMARY_KEY.getFieldName().equals(fieldDto.getFieldName())) {
                // Each child then joins from this primary key id to its own foreign key id, passed
                // in as recordId.
                fieldId = modelMapDto.getColumnIdMap().get(modelInfoDto.getTableName() + fieldDto.getFieldName());
                if (HussarUtils.isNotEmpty(fieldId)) {
                    for (ModelInfoDto child : children) {
                        addOnsFromDto(child, modelMapDto, null, fieldId);
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores, for the child and recursively for each descendant, the pair of column ids named by
     * its JoinInfoDto, looked up with the same table-plus-column key getColumnId uses; the pair is
     * stored without checking that either id was found.
     */
    private static void addOnsBySQLModel(ModelInfoDto child, ModelMapDto modelMapDto) {
        JoinInfoDto joinInfo = child.getJoinInfo();
        Long leftColumnId = modelMapDto.getColumnIdMap().get(joinInfo.getLeftTableName() + joinInfo.getLeftColumnName());
        Long rightColumnId = modelMapDto.getColumnIdMap().get(joinInfo.getRightTableName() + joinInfo.getRightColumnName());
        modelMapDto.getOnsMap().put(child.getModelId(), Pair.of(leftColumnId, rightColumnId));
        if (HussarUtils.isNotEmpty(child.getChildren())) {
            for (ModelInfoDto childChild : child.getChildren()) {
                addOnsBySQLModel(childChild, modelMapDto);
            }
        }
    }

    /**
     * 1.获取到主表的id和业务外键的id,放到Map
     * 2.获取到主表子子表的id和子表的id,递归调用
     *
     * @param modelInfoDto 模型信息
     * @param modelMapDto  模型信息存储的类
     * @param businessId   外键id
     * @param recordId     主键id
     */
    public static void addOnsFromDto(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto, Long businessId, Long recordId) {
        // A deleted model gets no join, and its subtree is not visited.
        if (ModelOperationTypeEnum.isDelete(modelInfoDto.getOperationType())) {
            return;
        }
        //不论是什么关联方式都有主键 ModelInfoDto没有pk字段那就直接查模型字段中键type值为primary的
        ModelFieldDto keyField = modelInfoDto.getFieldByPurpose(PurposeEnum.PRIMARY);
        // Id of this model's primary key, used as the right side of a business-key join and as the
        // recordId handed to this model's children.
        Long fieldId = modelMapDto.getColumnIdMap().get(modelInfoDto.getTableName() + keyField.getFieldName());
        // Business-key case, e.g. a parent BPM foreign key id of 7 and this primary key id of 30
        // store (7, 30) under this model's id.
        if (HussarUtils.isNotEmpty(businessId)) {
            modelMapDto.getOnsMap().put(modelInfoDto.getModelId(), Pair.of(businessId, fieldId));
        } else { //文档/表关联,找到外键ID
            ModelFieldDto foreignField = modelInfoDto.getFieldByPurpose(PurposeEnum.FOREIGN);
            Long foreignFieldId = modelMapDto.getColumnIdMap().get(modelInfoDto.getTableName() + foreignField.getFieldName());
            // Record case, e.g. a parent primary key id of 11 and this foreign key id of 22 store
            // (11, 22); if either id is missing, no join is stored but the children are still
            // processed.
            if (HussarUtils.isNotEmpty(foreignFieldId) && HussarUtils.isNotEmpty(recordId)) {
                modelMapDto.getOnsMap().put(modelInfoDto.getModelId(), Pair.of(recordId, foreignFieldId));
            }
        }
        List<ModelInfoDto> children = modelInfoDto.getChildren();
        // Descendants always use the record case with this model's primary key, so only the direct
        // children of a task root use a business-key join; without a cached primary key id the
        // recursion stops here.
        if (HussarUtils.isNotEmpty(fieldId) && HussarUtils.isNotEmpty(children)) {
            for (ModelInfoDto child : children) {
                addOnsFromDto(child, modelMapDto, null, fieldId);
            }
        }
    }

    /**
     * 关联关系
     *
     * @param modelInfoDto 模型信息
     * @param modelMapDto  模型信息存储的类
     * @return 关联关系信息
     */
    public static List<RelationshipOn> getRelationshipOn(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        List<RelationshipOn> relationshipOnList = new ArrayList<>();
        // The pair's first id becomes the left column and its second the right, so (11, 22) gives
        // the single condition 11 EQ 22; with no stored pair the list stays empty.
        Pair<Long, Long> pair = modelMapDto.getOnsMap().get(modelInfoDto.getModelId());
        if (HussarUtils.isNotEmpty(pair)) {
            RelationshipOn relationshipOn = new RelationshipOn();
            relationshipOn.setLeftColumnId(pair.getKey());
            relationshipOn.setOperatorType(OperatorType.EQ);
            relationshipOn.setRightColumnId(pair.getValue());
            relationshipOnList.add(relationshipOn);
        }
        return relationshipOnList;
    }

    /**
     * Every method and constant here is static, so an instance holds no state; the shared state
     * lives in the ModelMapDto passed to each method.
     */
    public ModelParamAssembler() {
    }
}
