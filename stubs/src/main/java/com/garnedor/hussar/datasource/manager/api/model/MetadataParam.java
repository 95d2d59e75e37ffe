/* Stand-in for the platform's MetadataParam: what the metadata and DDL services take for one table. */
package com.garnedor.hussar.datasource.manager.api.model;

import java.util.List;

/**
 * One table of a model: the table, its columns, the indexes to create (indexInfo) and to drop
 * (deleteIdxs), and whether the table already has its own primary key (havePk).
 */
public class MetadataParam {

    private String tfModelId;

    private TableInfoDto tableInfo;

    private List<ColumnInfoDto> columnInfo;

    private List<IndexInfoDto> indexInfo;

    private List<IndexInfoDto> deleteIdxs;

    private boolean havePk;

    public String getTfModelId() {
        return tfModelId;
    }

    public void setTfModelId(String tfModelId) {
        this.tfModelId = tfModelId;
    }

    public TableInfoDto getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(TableInfoDto tableInfo) {
        this.tableInfo = tableInfo;
    }

    public List<ColumnInfoDto> getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(List<ColumnInfoDto> columnInfo) {
        this.columnInfo = columnInfo;
    }

    public List<IndexInfoDto> getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(List<IndexInfoDto> indexInfo) {
        this.indexInfo = indexInfo;
    }

    public List<IndexInfoDto> getDeleteIdxs() {
        return deleteIdxs;
    }

    public void setDeleteIdxs(List<IndexInfoDto> deleteIdxs) {
        this.deleteIdxs = deleteIdxs;
    }

    public boolean isHavePk() {
        return havePk;
    }

    public void setHavePk(boolean havePk) {
        this.havePk = havePk;
    }
}
