/* Stand-in for the platform's ModelOperationTypeEnum: the change made to a model, field, index or rule. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Operation carried by a model, field, index or rule of a save request.
 */
public enum ModelOperationTypeEnum {
    ADD("add"),
    EDIT("edit"),
    DELETE("delete"),
    NONE_OPERATE("none");

    private final String value;

    ModelOperationTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when the value is the delete operation.
     */
    public static boolean isDelete(String value) {
        return DELETE.value.equals(value);
    }

    /**
     * The column operation the DDL side reads: "add", "edit" or "delete". An untouched field
     * ("none") exists already, so it gives "edit"; a missing or unknown value gives "add".
     */
    public static String getOperationByValue(String value) {
        if (EDIT.value.equals(value) || NONE_OPERATE.value.equals(value)) {
            return EDIT.value;
        }
        if (DELETE.value.equals(value)) {
            return DELETE.value;
        }
        return ADD.value;
    }
}
