/** Stand-in for the platform's EngineUtil: id generation. */
package com.garnedor.hussar.support.engine.core.util;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

/**
 * Engine helpers.
 */
public final class EngineUtil {

    private EngineUtil() {
    }

    /**
     * A new unique id from MyBatis-Plus's id worker.
     */
    public static Long getId() {
        return IdWorker.getId();
    }
}
