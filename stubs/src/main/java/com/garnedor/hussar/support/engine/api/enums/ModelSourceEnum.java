/* Stand-in for the platform's ModelSourceEnum: where a saved model comes from. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Source of a saved model: an ordinary (or flow) model, or a copy of a shared one.
 */
public enum ModelSourceEnum {
    NORMAL_OR_BPM("normal"),
    SHARED("shared");

    private final String value;

    ModelSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
