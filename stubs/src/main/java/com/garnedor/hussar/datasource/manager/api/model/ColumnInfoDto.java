/* Stand-in for the platform's ColumnInfoDto: a column as the metadata and DDL services take it. */
package com.garnedor.hussar.datasource.manager.api.model;

/**
 * A column to store or build: the properties of MetadataColumn (same names and types, so beans
 * copy between them), plus pk ("1" for a primary key column), required, operation ("add",
 * "edit" or "delete"), syncToTable and needChangeIsRequired.
 */
public class ColumnInfoDto {

    private Long columnId;

    private Long tableId;

    private String tableName;

    private String columnName;

    private String columnAlias;

    private String columnComment;

    private String dataType;

    private String dataLength;

    private String dataIsEmpty;

    private String defaultValue;

    private String javaType;

    private String jdbcType;

    private String purpose;

    private String primarys;

    private String pk;

    private String required;

    private String operation;

    private boolean syncToTable;

    private boolean needChangeIsRequired;

    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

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

    public String getColumnComment() {
        return columnComment;
    }

    public void setColumnComment(String columnComment) {
        this.columnComment = columnComment;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataLength() {
        return dataLength;
    }

    public void setDataLength(String dataLength) {
        this.dataLength = dataLength;
    }

    public String getDataIsEmpty() {
        return dataIsEmpty;
    }

    public void setDataIsEmpty(String dataIsEmpty) {
        this.dataIsEmpty = dataIsEmpty;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public String getJdbcType() {
        return jdbcType;
    }

    public void setJdbcType(String jdbcType) {
        this.jdbcType = jdbcType;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getPrimarys() {
        return primarys;
    }

    public void setPrimarys(String primarys) {
        this.primarys = primarys;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isSyncToTable() {
        return syncToTable;
    }

    public void setSyncToTable(boolean syncToTable) {
        this.syncToTable = syncToTable;
    }

    public boolean isNeedChangeIsRequired() {
        return needChangeIsRequired;
    }

    public void setNeedChangeIsRequired(boolean needChangeIsRequired) {
        this.needChangeIsRequired = needChangeIsRequired;
    }
}
