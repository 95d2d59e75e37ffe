/* Stand-in for the platform's JoinTypeEnum: the SQL join keyword of a join. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Join type of a table join; {@code value} is the SQL keyword. Stored by name.
 */
public enum JoinTypeEnum {
    LEFT_JOIN("LEFT JOIN");

    public final String value;

    JoinTypeEnum(String value) {
        this.value = value;
    }
}
