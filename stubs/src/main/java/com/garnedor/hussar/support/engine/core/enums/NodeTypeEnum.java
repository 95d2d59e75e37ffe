/* Stand-in for the platform's NodeTypeEnum: the node (model) types. */
package com.garnedor.hussar.support.engine.core.enums;

import com.garnedor.hussar.support.engine.api.enums.ModelTypeEnum;

/**
 * Model node types: single table, master/child, single flow (task table over the form's table)
 * and master/child flow.
 */
public enum NodeTypeEnum {
    SINGLE("single"),
    MASTER("ms"),
    SINGLEFLOW("singleflow"),
    MSFLOW("msflow");

    private final String value;

    NodeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * True for the types whose models span several tables (master/child, single flow, master/child
     * flow) and for SQL models; false for single, null and anything else.
     */
    public static boolean isMs(String type) {
        return MASTER.value.equals(type) || SINGLEFLOW.value.equals(type) || MSFLOW.value.equals(type)
                || ModelTypeEnum.SQL.getValue().equals(type);
    }
}
