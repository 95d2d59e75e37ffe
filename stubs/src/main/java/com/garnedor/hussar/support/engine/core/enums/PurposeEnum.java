/* Stand-in for the platform's PurposeEnum: the purpose of a column. */
package com.garnedor.hussar.support.engine.core.enums;

/**
 * Purpose of a column: primary key, foreign key to the parent, or the form id column.
 */
public enum PurposeEnum {
    PRIMARY("primary"),
    FOREIGN("foreign"),
    FORM_ID("formId");

    private final String value;

    PurposeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
