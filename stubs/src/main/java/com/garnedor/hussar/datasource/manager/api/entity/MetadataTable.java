/* Stand-in for the platform's MetadataTable: one row of the table metadata. */
package com.garnedor.hussar.datasource.manager.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * Metadata of a physical table (table metadata_table).
 */
@TableName("metadata_table")
public class MetadataTable {

    @TableId(value = "table_id", type = IdType.ASSIGN_ID)
    private Long tableId;

    private String tableName;

    private String tableAlias;

    private String tableDec;

    private String datasourceId;

    private String pollName;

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

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getTableDec() {
        return tableDec;
    }

    public void setTableDec(String tableDec) {
        this.tableDec = tableDec;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }
}
