/*
 * Exception for errors in the mapping between models and tables. Its static throwBy guard throws
 * only when the condition is true, so a caller can check and throw in one line.
 */
package com.garnedor.hussar.support.engine.plugin.model.exception;

import com.garnedor.hussar.support.exception.HussarException;

/**
 * 模型与表映射关系异常
 *
 */
public class ModelTableMappingException extends HussarException {

    public ModelTableMappingException(String message) {
        super(message);
    }

    /**
     * 条件成立时抛出映射异常
     *
     * @param condition 条件
     * @param message   异常信息
     */
    public static void throwBy(boolean condition, String message) {
        if (condition) {
            throw new ModelTableMappingException(message);
        }
    }
}
