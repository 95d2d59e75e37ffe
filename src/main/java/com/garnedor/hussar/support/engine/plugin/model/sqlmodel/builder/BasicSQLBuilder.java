/*
 * Builds one SELECT statement from a tree of model descriptions. addColumns walks the tree depth
 * first, collecting each node's fields as output columns and each node's join info.
 * buildSQLModelStatement then writes the column list, the root table as a subquery in FROM, and
 * one joined subquery for each collected join. Table aliases come from the mapping object's alias
 * map, keyed by model id. Identifier quoting follows the database type of the current datasource,
 * which is read through the injected datasource service, so that service must be injected before
 * any statement is built.
 */
package com.garnedor.hussar.support.engine.plugin.model.sqlmodel.builder;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.support.service.DynamicDatasourceService;
import com.garnedor.hussar.support.engine.api.dto.JoinInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.plugin.model.constant.SQLModelConstant;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BasicSQLBuilder {
    /**
     * Only getDbType reads this field, and it is called once for every column and every join.
     */
    @Autowired
    private DynamicDatasourceService datasourceService;

    /**
     * 描述：建立SQL模型查询语句
     *
     * @param modelInfoDto 模型结果对象
     * @param modelMapDto 模型转换结果对象
     * @return 执行语句
     */
    public String buildSQLModelStatement(ModelInfoDto modelInfoDto, ModelMapDto modelMapDto){
        // addColumns fills both lists in place in depth-first order: a node's fields, then its
        // join, then each child in turn.
        List<SQLModelColumnDto> allColumns = new ArrayList<>();
        List<JoinInfoDto> allJoinInfo = new ArrayList<>();
        addColumns(modelInfoDto, allColumns, allJoinInfo);
        // The root model's table becomes the FROM source; each join's left side is its parent.
        Map<String, String> tfModelId2TableAlias = modelMapDto.getTableAliasMap();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT \n");
        // count marks the last column, which gets a plain newline instead of a comma. With three
        // columns, commas follow only the first two.
        int count = 0;
        for (SQLModelColumnDto sqlModelColumnDto : allColumns){
            count ++;
            // The alias is looked up by the column's owning model id. An id missing from the map
            // gives null, which String.format writes as "null".
            String tableAlias = tfModelId2TableAlias.get(sqlModelColumnDto.getTfModelId());
            // On MySQL the column name is wrapped in backticks, and other databases get the bare
            // name. The alias is double-quoted in both cases. For example, alias t1, column name
            // and alias userName give t1.`name` "userName".
            if (this.getDbType() == DbType.MYSQL) {
                stringBuilder.append(String.format("%s.`%s` \"%s\"", tableAlias, sqlModelColumnDto.getColumnName(), sqlModelColumnDto.getColumnAlias()));
            } else {
                stringBuilder.append(String.format("%s.%s \"%s\"", tableAlias, sqlModelColumnDto.getColumnName(), sqlModelColumnDto.getColumnAlias()));
            }
            if (count < allColumns.size()) {
                stringBuilder.append(",\n");
            } else {
                stringBuilder.append("\n");
            }
        }
        stringBuilder.append("FROM \n");
        // The root model id picks both the subquery's placeholder and its alias.
        stringBuilder.append(String.format("(%s) %s\n",
                getSubQuerySQL(modelInfoDto.getTableName(), modelInfoDto.getModelId()),
                tfModelId2TableAlias.get(modelInfoDto.getModelId())));
        // Every join is appended, each right table joining onto its parent's alias.
        for (JoinInfoDto joinInfoDto: allJoinInfo){
            // The join type's value is written verbatim in front of the subquery, so it must hold
            // the full join keyword text.
            String joinTypeValue = joinInfoDto.getJoinType().value;
            String rightTableName = joinInfoDto.getRightTableName();
            String leftTfModelId = joinInfoDto.getLeftTfModelId();
            String leftTableAlias = tfModelId2TableAlias.get(leftTfModelId);
            String rightTfModelId = joinInfoDto.getRightTfModelId();
            String rightTableAlias = tfModelId2TableAlias.get(rightTfModelId);
            String leftColumnName = joinInfoDto.getLeftColumnName();
            String rightColumnName = joinInfoDto.getRightColumnName();
            if (this.getDbType() == DbType.MYSQL) {
                // The right table becomes a subquery under its own alias, and its column is
                // matched to the left alias's column, quoted the same way as in the select list.
                stringBuilder.append(String.format("%s (%s) %s ON %s.`%s` = %s.`%s`\n",
                        joinTypeValue, getSubQuerySQL(rightTableName, rightTfModelId), rightTableAlias,
                        leftTableAlias, leftColumnName, rightTableAlias, rightColumnName));
            } else {
                stringBuilder.append(String.format("%s (%s) %s ON %s.%s = %s.%s\n",
                        joinTypeValue, getSubQuerySQL(rightTableName, rightTfModelId), rightTableAlias,
                        leftTableAlias, leftColumnName, rightTableAlias, rightColumnName));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Recurses with no depth limit and adds a node's join only when it is non-empty, so a node
     * without join info adds columns but no join clause.
     */
    private void addColumns(ModelInfoDto modelInfoDto, List<SQLModelColumnDto> columnList, List<JoinInfoDto> allJoinInfo){
        // 添加字段
        List<ModelFieldDto> fieldList = modelInfoDto.getFieldList();
        // fieldList is iterated directly, so it must not be null. An empty list adds no columns.
        for (ModelFieldDto field : fieldList) {
            SQLModelColumnDto sqlModelColumnDto = new SQLModelColumnDto();
            sqlModelColumnDto.setColumnName(field.getFieldName());
            sqlModelColumnDto.setColumnAlias(field.getFieldAlias());
            // Each column is tagged with its owning model id so that buildSQLModelStatement can
            // resolve its table alias.
            sqlModelColumnDto.setTfModelId(modelInfoDto.getModelId());
            columnList.add(sqlModelColumnDto);
        }
        // 添加关联
        if (HussarUtils.isNotEmpty(modelInfoDto.getJoinInfo())){
            allJoinInfo.add(modelInfoDto.getJoinInfo());
        }
        // 遍历并添加子模型
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren())){
            for (ModelInfoDto child : modelInfoDto.getChildren()){
                addColumns(child, columnList, allJoinInfo);
            }
        }
    }
    /**
     * 描述：获取子查询语句
     * @param tableName     表名
     * @param tfModelId     天斧模型id
     * @return 子查询语句
     */
    private String getSubQuerySQL(String tableName, String tfModelId) {
        // The ${...} placeholder is named by the data-access prefix plus the model id and stays
        // unresolved in the returned SQL. Table t_user with id m1 gives SELECT * FROM t_user
        // ${prefix + m1}.
        return String.format("SELECT * FROM %s ${%s}", tableName, SQLModelConstant.DATA_ACCESS_SQL_PREFIX + tfModelId);
    }

    /**
     * 描述：获取数据库类型
     *
     * @return 当前数据源的数据库类型
     */
    private DbType getDbType() {
        // The type is read on every call, so it reflects the datasource that is current at build
        // time, not at construction.
        return datasourceService.getCurrentDatasource().getDbType();
    }

    /**
     * 描述：执行SQL模型语句对应的字段类
     */
    public static class SQLModelColumnDto {
        /**
         * 列名
         */
        @ApiModelProperty("列名")
        private String columnName;
        /**
         * 列别名
         */
        @ApiModelProperty("列别名")
        private String columnAlias;
        /**
         * 天斧模型id
         */
        @ApiModelProperty("天斧模型id")
        private String tfModelId;

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnAlias() {
            return columnAlias;
        }

        public void setColumnAlias(String columnAlias) {
            this.columnAlias = columnAlias;
        }

        public String getTfModelId() {
            return tfModelId;
        }

        public void setTfModelId(String tfModelId) {
            this.tfModelId = tfModelId;
        }
    }
}
