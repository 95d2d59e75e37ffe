/* Stand-in for the platform's ModelInfoDto: a model in a save request. */
package com.garnedor.hussar.support.engine.api.dto;

import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.core.enums.PurposeEnum;

import java.util.List;

/**
 * A model to save: its table, type, source, operation, fields, indexes, child models and, for an
 * SQL model's child, its join to the parent.
 */
public class ModelInfoDto {

    private String modelId;

    private String modelName;

    private String modelDec;

    private String tableName;

    private String type;

    private String source;

    private String sourceModelId;

    private String operationType;

    private boolean syncToTable;

    private ModelRelation relation;

    private String pollName;

    private String datasourceId;

    private String customSql;

    private List<ModelFieldDto> fieldList;

    private List<ModelIndexDto> indexList;

    private List<ModelInfoDto> children;

    private JoinInfoDto joinInfo;

    /**
     * The first field with the given purpose, or null when there is none.
     */
    public ModelFieldDto getFieldByPurpose(PurposeEnum purpose) {
        if (fieldList == null || purpose == null) {
            return null;
        }
        for (ModelFieldDto field : fieldList) {
            if (purpose.getValue().equals(field.getPurpose())) {
                return field;
            }
        }
        return null;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelDec() {
        return modelDec;
    }

    public void setModelDec(String modelDec) {
        this.modelDec = modelDec;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceModelId() {
        return sourceModelId;
    }

    public void setSourceModelId(String sourceModelId) {
        this.sourceModelId = sourceModelId;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public boolean isSyncToTable() {
        return syncToTable;
    }

    public void setSyncToTable(boolean syncToTable) {
        this.syncToTable = syncToTable;
    }

    public ModelRelation getRelation() {
        return relation;
    }

    public void setRelation(ModelRelation relation) {
        this.relation = relation;
    }

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getCustomSql() {
        return customSql;
    }

    public void setCustomSql(String customSql) {
        this.customSql = customSql;
    }

    public List<ModelFieldDto> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<ModelFieldDto> fieldList) {
        this.fieldList = fieldList;
    }

    public List<ModelIndexDto> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<ModelIndexDto> indexList) {
        this.indexList = indexList;
    }

    public List<ModelInfoDto> getChildren() {
        return children;
    }

    public void setChildren(List<ModelInfoDto> children) {
        this.children = children;
    }

    public JoinInfoDto getJoinInfo() {
        return joinInfo;
    }

    public void setJoinInfo(JoinInfoDto joinInfo) {
        this.joinInfo = joinInfo;
    }
}
