/* Stand-in for the platform's IndexInfoDto: an index of a table. */
package com.garnedor.hussar.datasource.manager.api.model;

/**
 * An index to create or drop; indexColumns holds the column names, comma-separated.
 */
public class IndexInfoDto {

    private String indexName;

    private String indexColumns;

    private String indexComment;

    private String indexType;

    private boolean unique;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexColumns() {
        return indexColumns;
    }

    public void setIndexColumns(String indexColumns) {
        this.indexColumns = indexColumns;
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
}
