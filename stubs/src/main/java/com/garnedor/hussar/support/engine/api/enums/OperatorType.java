/* Stand-in for the platform's OperatorType: the operator of a join condition. */
package com.garnedor.hussar.support.engine.api.enums;

/**
 * Operator comparing the left and right column of a join condition. Stored by name.
 */
public enum OperatorType {
    EQ
}
