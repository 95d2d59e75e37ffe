/* Stand-in for the platform's ModelTypeEnum: model types beside the node types. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Model type; SQL marks a model built from an SQL statement.
 */
public enum ModelTypeEnum {
    SQL("sql");

    private final String value;

    ModelTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
