/** Stand-in for the platform's EngineResult: the element type of the engine's result pages. */
package com.garnedor.hussar.support.engine.core.model;

/**
 * Element type named by paged engine queries.
 */
public class EngineResult {
}
