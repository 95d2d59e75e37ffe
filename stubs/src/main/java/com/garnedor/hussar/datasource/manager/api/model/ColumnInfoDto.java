/* Stand-in for the platform's ColumnInfoDto: a column as the metadata and DDL services take it. */
package com.garnedor.hussar.datasource.manager.api.model;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;

/**
 * A column to store or build: the properties of MetadataColumn, plus pk ("1" for a primary key
 * column), required, operation ("add", "edit" or "delete"), syncToTable and needChangeIsRequired.
 */
public class ColumnInfoDto extends MetadataColumn {

    private String pk;

    private String required;

    private String operation;

    private boolean syncToTable;

    private boolean needChangeIsRequired;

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
