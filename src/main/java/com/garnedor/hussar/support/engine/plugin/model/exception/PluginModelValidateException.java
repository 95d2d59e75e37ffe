/*
 * Exception for invalid model publish parameters. Its static throwBy guard throws only when the
 * given condition is true, so a check and its throw fit on one line.
 */
package com.garnedor.hussar.support.engine.plugin.model.exception;

import com.garnedor.hussar.support.exception.HussarException;

/**
 * 模型发布参数校验异常
 *
 */
public class PluginModelValidateException extends HussarException {

    public PluginModelValidateException(String message) {
        super(message);
    }

    /**
     * 条件成立时抛出校验异常
     *
     * @param condition 条件
     * @param message   异常信息
     */
    public static void throwBy(boolean condition, String message) {
        if (condition) {
            throw new PluginModelValidateException(message);
        }
    }
}
