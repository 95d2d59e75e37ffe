/* Stand-in for the platform's ModelFieldDto: a field of a model in a save request. */
package com.garnedor.hussar.support.engine.api.dto;

import java.util.List;

/**
 * A model field: its column definition, purpose ("primary", "foreign", "formId"), operation,
 * whether it is synced to the physical table, and its rules.
 */
public class ModelFieldDto {

    private String fieldName;

    private String fieldAlias;

    private String fieldComment;

    private String dataType;

    private String dataLength;

    private String dataIsEmpty;

    private String defaultValue;

    private String javaType;

    private String jdbcType;

    private String purpose;

    private String required;

    private String operationType;

    private boolean needChangeIsRequired;

    private boolean syncToTable;

    private List<ModelFieldRulesDto> fieldRules;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldComment() {
        return fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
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

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public boolean isNeedChangeIsRequired() {
        return needChangeIsRequired;
    }

    public void setNeedChangeIsRequired(boolean needChangeIsRequired) {
        this.needChangeIsRequired = needChangeIsRequired;
    }

    public boolean isSyncToTable() {
        return syncToTable;
    }

    public void setSyncToTable(boolean syncToTable) {
        this.syncToTable = syncToTable;
    }

    public List<ModelFieldRulesDto> getFieldRules() {
        return fieldRules;
    }

    public void setFieldRules(List<ModelFieldRulesDto> fieldRules) {
        this.fieldRules = fieldRules;
    }
}
