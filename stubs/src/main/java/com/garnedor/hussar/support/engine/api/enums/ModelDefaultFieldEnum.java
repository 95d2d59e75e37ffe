/* Stand-in for the platform's ModelDefaultFieldEnum: the default column names of model tables. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Default column names: a form table's key, a task table's key, a child's column holding its
 * master's id, and a task table's column holding the form row's id.
 */
public enum ModelDefaultFieldEnum {
    PRIMARY_KEY("id"),
    BPM_PRIMARY_KEY("task_id"),
    CHILD_FOREIGN_KEY("record_id"),
    BPM_FOREIGN_KEY("business_id");

    private final String fieldName;

    ModelDefaultFieldEnum(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
