/* Stand-in for the platform's ModelIndexDto: an index of a model's table in a save request. */
package com.garnedor.hussar.support.engine.api.dto;

/**
 * An index of a model's table: name, indexed columns, comment, type, uniqueness and operation.
 */
public class ModelIndexDto {

    private String indexName;

    private String indexField;

    private String indexComment;

    private String indexType;

    private boolean unique;

    private String operationType;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexField() {
        return indexField;
    }

    public void setIndexField(String indexField) {
        this.indexField = indexField;
    }

    public String getIndexComment() {
        return indexComment;
    }

    public void setIndexComment(String indexComment) {
        this.indexComment = indexComment;
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
