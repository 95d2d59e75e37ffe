/** Stand-in for the platform's EngineResultEntity: one result row, column alias to value. */
package com.garnedor.hussar.support.engine.core.model;

import java.util.HashMap;

/**
 * A result row that MyBatis fills, keyed by column alias.
 */
public class EngineResultEntity extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
