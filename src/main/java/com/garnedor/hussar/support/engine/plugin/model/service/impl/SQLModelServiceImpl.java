/*
 * Publishes an SQL model in one of two ways. If custom SQL is given, it is checked to be a SELECT,
 * wrapped in an outer query and stored. Otherwise the model tree is flattened and its aliases
 * validated, and table and column ids are resolved from metadata into a shared ModelMapDto. Old
 * relationship rows are then deleted, the tree is saved through the generic model logic, and a
 * dialect-specific statement is built from the same ModelMapDto. The order matters: getAllModel
 * fills the join info that buildModelMapDto reads, and saveSQLModel reads the map after the
 * assembler and save have used it.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.plugin.ddl.util.EngineDdlSqlUtil;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataColumnService;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.collection.Pair;
import com.garnedor.hussar.support.datasource.support.service.DynamicDatasourceService;
import com.garnedor.hussar.support.engine.api.dto.JoinInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.model.SQLModel;
import com.garnedor.hussar.support.engine.api.service.ModelRelateService;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.dao.SQLModelMapper;
import com.garnedor.hussar.support.engine.plugin.model.dto.SQLModelExtendInfo;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipJoinService;
import com.garnedor.hussar.support.engine.plugin.model.service.SQLModelService;
import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.builder.BasicSQLBuilder;
import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.factory.SQLModelFactory;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * sql表 服务实现类
 * </p>
 */
@Service
public class SQLModelServiceImpl extends HussarServiceImpl<SQLModelMapper, SQLModel> implements SQLModelService {


    private static final Logger log = LoggerFactory.getLogger(SQLModelServiceImpl.class);

    /**
     * The current datasource's db type picks which BasicSQLBuilder dialect builds the statement in
     * saveSQLModel.
     */
    @Autowired
    private DynamicDatasourceService datasourceService;

    @Autowired
    private ModelRelationshipService modelRelationshipService;

    @Autowired
    private ModelColumnsService modelColumnsService;

    @Autowired
    private MetadataTableService metadataTableService;

    @Autowired
    private MetadataColumnService metadataColumnService;

    /**
     * Used only by deleteOldModel to drop join rows for the relationship ids being removed.
     */
    @Autowired
    private RelationshipJoinService relationshipJoinService;

    @Autowired
    private ModelRelateService modelRelateService;

    /**
     * Any non-empty custom SQL takes precedence, so the model tree, alias check and
     * old-relationship cleanup are all skipped for that request.
     */
    @Override
    public void publishSQLModel(ModelInfoDto modelInfoDto) {
        if (HussarUtils.isNotEmpty(modelInfoDto.getCustomSql())) {
            saveSQL(modelInfoDto);
            return;
        }
        ModelMapDto modelMapDto = new ModelMapDto();
        List<ModelInfoDto> allModelInfo = new ArrayList<>();
        // This must run before buildModelMapDto, because it writes the left and right table names
        // that buildModelMapDto uses to add join columns.
        getAllModel(modelInfoDto, allModelInfo);
        // 校验别名不可重复
        validateFieldAlias(allModelInfo);
        // 构建表、字段id
        buildModelMapDto(allModelInfo, modelMapDto);
        // 删除
        deleteOldModel(modelInfoDto);

        // 复用普通模型构建逻辑
        List<ModelPublishDTO> publishDTOList = ModelParamAssembler.getModelPublishDtosFromDtos(Collections.singletonList(modelInfoDto), modelMapDto);
        // saveSQLModel runs last and takes the root model's stored model id from
        // modelMapDto.getModelRelationIdMap().
        modelRelateService.save(publishDTOList);
        // 构建sql模型
        saveSQLModel(modelInfoDto, modelMapDto);
    }

    /**
     * Flattens the tree depth-first in pre-order: each model comes before its children, and each
     * child comes before its own descendants. For example, root A with children B (which has child
     * C) and D gives [A, B, C, D]. Every child must carry join info or an exception is thrown. Its
     * left side is always overwritten with the parent's model id and table, and its right side
     * with the child's own.
     */
    private void getAllModel(ModelInfoDto modelInfoDto, List<ModelInfoDto> allModelInfo) {
        allModelInfo.add(modelInfoDto);
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())) {
            for (ModelInfoDto child : modelInfoDto.getChildren()) {
                JoinInfoDto joinInfo = child.getJoinInfo();
                HussarException.throwBy(joinInfo == null, "子表中关联信息不可为空");
                joinInfo.setLeftTfModelId(modelInfoDto.getModelId());
                joinInfo.setLeftTableName(modelInfoDto.getTableName());
                joinInfo.setRightTfModelId(child.getModelId());
                joinInfo.setRightTableName(child.getTableName());
                getAllModel(child, allModelInfo);
            }
        }
    }

    /**
     * Aliases are compared across all models, not per table. An alias seen a second time goes into
     * the repeat set, and all duplicates are reported together as JSON in one exception.
     */
    private void validateFieldAlias(List<ModelInfoDto> allModelInfo) {
        Set<String> fieldAliasSet = new HashSet<>();
        HashSet<String> repeatColumnNames = new HashSet<>();
        for (ModelInfoDto modelInfoDto : allModelInfo) {
            if (HussarUtils.isNotEmpty(modelInfoDto.getFieldList())) {
                for (ModelFieldDto field : modelInfoDto.getFieldList()) {
                    if (fieldAliasSet.contains(field.getFieldAlias())) {
                        repeatColumnNames.add(field.getFieldAlias());
                    }
                    fieldAliasSet.add(field.getFieldAlias());
                }
            }
        }
        HussarException.throwBy(!repeatColumnNames.isEmpty(), "字段别名不可重复：" + JSON.toJSONString(repeatColumnNames));
    }

    /**
     * Collects the column names each table needs, from field names plus join columns. It then
     * resolves them against metadata and fills tableIdMap, columnIdMap, onsMap and tableAliasMap
     * of modelMapDto.
     */
    private void buildModelMapDto(List<ModelInfoDto> allModelInfo, ModelMapDto modelMapDto) {
        // 获取所有表、字段数据
        Map<String, Set<String>> allColumns = new HashMap<>();
        for (ModelInfoDto modelInfoDto : allModelInfo) {
            // 字段
            List<String> fieldColumn = modelInfoDto.getFieldList().stream().map(ModelFieldDto::getFieldName).collect(Collectors.toList());
            // Several models may use the same table, so their columns are merged into one set per
            // table name.
            if (!allColumns.containsKey(modelInfoDto.getTableName())) {
                allColumns.put(modelInfoDto.getTableName(), new HashSet<>());
            }
            allColumns.get(modelInfoDto.getTableName()).addAll(fieldColumn);
            JoinInfoDto joinInfo = modelInfoDto.getJoinInfo();
            // 关联字段
            if (HussarUtils.isNotEmpty(joinInfo)) {
                // The left table is the parent, which comes earlier in pre-order, so its set
                // already exists. The right table is this model's own table, added just above.
                allColumns.get(joinInfo.getLeftTableName()).add(joinInfo.getLeftColumnName());
                allColumns.get(joinInfo.getRightTableName()).add(joinInfo.getRightColumnName());
            }
        }
        // 查询所有表
        List<Long> allTableIds = metadataTableService.list(Wrappers.lambdaQuery(MetadataTable.class)
                .in(MetadataTable::getTableName, allColumns.keySet())).stream().map(MetadataTable::getTableId).collect(Collectors.toList());
        // This fails only when none of the table names exists. A single missing table is caught
        // per name further down.
        HussarException.throwBy(HussarUtils.isEmpty(allTableIds), "构造SQL模型指定的表不存在");
        // 查询元数据中对应字段
        List<MetadataColumn> metadataColumnList = metadataColumnService.list(Wrappers.lambdaQuery(MetadataColumn.class)
                .in(MetadataColumn::getTableId, allTableIds));
        // Groups metadata by table name, then by table id, then maps column name to column id,
        // because one table name can belong to several table ids. Collectors.toMap throws if one
        // table id lists a column name twice.
        Map<String, Map<Long, Map<String, Long>>> map = metadataColumnList.stream().collect(Collectors.groupingBy(MetadataColumn::getTableName,
                Collectors.groupingBy(MetadataColumn::getTableId, Collectors.toMap(MetadataColumn::getColumnName, MetadataColumn::getColumnId))));
        for (String tableName : allColumns.keySet()) {
            HussarException.throwBy(!map.containsKey(tableName), String.format("元数据中不存在 %s 表", tableName));
            Map<Long, Map<String, Long>> tableId2Column = map.get(tableName);
            boolean flag = false;
            HashSet<String> allNoExistColumn = new HashSet<>();
            // Each table id whose columns cover every needed name is accepted. If several match,
            // later ones overwrite the earlier entries in tableIdMap and columnIdMap, in map
            // iteration order. A table id that does not match is only logged.
            for (Long tableId : tableId2Column.keySet()) {
                Map<String, Long> columnName2Id = tableId2Column.get(tableId);
                if (columnName2Id.keySet().containsAll(allColumns.get(tableName))) {
                    flag = true;
                    modelMapDto.getTableIdMap().put(tableName, tableId);
                    for (String columnName : allColumns.get(tableName)) {
                        // The key is the table name and column name joined with no separator, e.g.
                        // "order" + "id" gives "orderid". The join lookups below build their keys
                        // the same way.
                        modelMapDto.getColumnIdMap().put(tableName + columnName, columnName2Id.get(columnName));
                    }
                } else {
                    HashSet<String> noExistColumn = new HashSet<>(allColumns.get(tableName));
                    noExistColumn.removeAll(columnName2Id.keySet());
                    allNoExistColumn.addAll(noExistColumn);
                    log.warn("[{}]表元数据metadata_table id {} 不存在 {} 列", tableName, tableId, JSON.toJSONString(noExistColumn));
                }
            }
            // The exception is raised only when no table id of this name had all the columns. It
            // lists the union of names missing across every candidate.
            if (!flag) {
                throw new HussarException(String.format("元数据中 %s 表不存在 %s 列", tableName, JSON.toJSONString(allNoExistColumn)));
            }
        }
        for (ModelInfoDto modelInfoDto : allModelInfo) {
            JoinInfoDto joinInfo = modelInfoDto.getJoinInfo();
            if (HussarUtils.isNotEmpty(joinInfo)) {
                Long leftColumnId = modelMapDto.getColumnIdMap().get(joinInfo.getLeftTableName() + joinInfo.getLeftColumnName());
                Long rightColumnId = modelMapDto.getColumnIdMap().get(joinInfo.getRightTableName() + joinInfo.getRightColumnName());
                // Keyed by the child model id, the pair holds the parent-side column id first and
                // the child-side column id second, as the join condition.
                modelMapDto.getOnsMap().put(modelInfoDto.getModelId(), Pair.of(leftColumnId, rightColumnId));
            }
        }
        // Aliases are the root table name plus a 1-based counter in pre-order. For root table
        // "orders" with three models this gives orders_o1, orders_o2 and orders_o3, so a table
        // used twice still gets distinct aliases.
        String masterTableName = allModelInfo.get(0).getTableName();
        int count = 0;
        for (ModelInfoDto modelInfoDto : allModelInfo) {
            count++;
            modelMapDto.getTableAliasMap().put(modelInfoDto.getModelId(), masterTableName + "_o" + count);
        }
    }

    /**
     * Finds the relationship row of the root model. Without one there is nothing stored yet and
     * nothing to delete. Otherwise every relationship whose parentPath contains the root's related
     * id, by substring LIKE, is collected together with the root itself. Their relationship,
     * column and join rows are then deleted.
     */
    private void deleteOldModel(ModelInfoDto modelInfoDto) {
        ModelRelationship parent = modelRelationshipService.getOne(Wrappers.lambdaQuery(ModelRelationship.class)
                .eq(ModelRelationship::getTfmodelId, modelInfoDto.getModelId()));
        if (HussarUtils.isEmpty(parent)) {
            return;
        }
        List<Long> relationIds = modelRelationshipService.list(Wrappers.lambdaQuery(ModelRelationship.class)
                .like(ModelRelationship::getParentPath, parent.getRelatedId()))
                .stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        relationIds.add(parent.getRelatedId());
        modelRelationshipService.remove(Wrappers.lambdaQuery(ModelRelationship.class).in(ModelRelationship::getRelatedId, relationIds));
        modelColumnsService.remove(Wrappers.lambdaQuery(ModelColumns.class).in(ModelColumns::getRelatedId, relationIds));
        relationshipJoinService.deleteByRelatedIds(relationIds);
    }

    /**
     * The statement is built by the builder for the current datasource's db type. The existing row
     * for this tfModelId is reused if found, or a new one is created. Its modelId comes from the
     * relation map, and its extend info holds only the table aliases. saveOrUpdate inserts or
     * updates the row.
     */
    private void saveSQLModel(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto) {
        BasicSQLBuilder sqlBuilder = SQLModelFactory.getSQLBuilder(getDbTypeName());
        String sqlStatement = sqlBuilder.buildSQLModelStatement(modelInfoDto, modelMapDto);
        SQLModel sqlModel = this.getOne(Wrappers.lambdaQuery(SQLModel.class).eq(SQLModel::getTfModelId, modelInfoDto.getModelId()));
        if (sqlModel == null) {
            sqlModel = new SQLModel();
            sqlModel.setTfModelId(modelInfoDto.getModelId());
        }
        sqlModel.setModelId(modelMapDto.getModelRelationIdMap().get(modelInfoDto.getModelId()));
        sqlModel.setSQLStatement(sqlStatement);

        SQLModelExtendInfo sqlModelExtendInfo = new SQLModelExtendInfo();
        sqlModelExtendInfo.setTableAliasMap(modelMapDto.getTableAliasMap());
        sqlModel.setJsonParam(JSON.toJSONString(sqlModelExtendInfo));
        this.saveOrUpdate(sqlModel);
    }

    private void saveSQL(ModelInfoDto modelInfoDto) {
        SQLModel sqlModel = this.getOne(Wrappers.lambdaQuery(SQLModel.class).eq(SQLModel::getTfModelId, modelInfoDto.getModelId()));
        if (sqlModel == null) {
            sqlModel = new SQLModel();
            sqlModel.setTfModelId(modelInfoDto.getModelId());
        }
        // 校验SQL正确性
        String textSql = EngineDdlSqlUtil.getDynamicSqlSource(modelInfoDto.getCustomSql(), new HashMap<>(), "param").getSql();
        checkSql(textSql);
        String customSql = modelInfoDto.getCustomSql().trim();
        // One trailing semicolon is stripped after trimming so the query can sit inside a
        // subquery. For example, "select a from b;" becomes "SELECT * FROM (select a from b) t".
        if (customSql.endsWith(";")) {
            customSql = customSql.substring(0, customSql.length() - 1);
        }
        String sqlStatement = String.format("SELECT * FROM (%s) t", customSql);
        sqlModel.setSQLStatement(sqlStatement);

        SQLModelExtendInfo sqlModelExtendInfo = new SQLModelExtendInfo();
        // Unlike saveSQLModel, the extend info here holds the pool name and the caller's field
        // list instead of table aliases.
        sqlModelExtendInfo.setPollName(modelInfoDto.getPollName());
        sqlModelExtendInfo.setFieldList(modelInfoDto.getFieldList());
        sqlModel.setJsonParam(JSON.toJSONString(sqlModelExtendInfo));
        this.saveOrUpdate(sqlModel);
    }

    private String getDbTypeName() {
        return datasourceService.getCurrentDatasource().getDbType().getDb();
    }

    @Override
    public SQLModel getModelByTfId(String tfModelId) {
        return getOne(Wrappers.lambdaQuery(SQLModel.class).eq(SQLModel::getTfModelId, tfModelId));
    }

    /**
     * Every token matched by the generic token parser is replaced with "?" before parsing, so
     * JSqlParser sees plain placeholders. Only a parsed Select returns normally. A parse error is
     * wrapped in HussarException, and any other statement type, such as an UPDATE, falls through
     * to the final throw.
     */
    private void checkSql(String textSql) {
        try {
            Statement statement = CCJSqlParserUtil.parse(EngineDdlSqlUtil.getGenericTokenParser(content -> "?").parse(textSql));
            if (statement instanceof Select) {
                return;
            }
        } catch (JSQLParserException e) {
            throw new HussarException(e);
        }
        throw new HussarException("SQL异常或非查询SQL！");
    }
}
