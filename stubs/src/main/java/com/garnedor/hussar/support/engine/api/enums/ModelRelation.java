/* Stand-in for the platform's ModelRelation: the relation of a child model to its parent. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Relation of a child table to its parent: one to one or one to many. Stored by name.
 */
public enum ModelRelation {
    ONE_ONE("1:1"),
    ONE_N("1:n");

    private final String value;

    ModelRelation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
