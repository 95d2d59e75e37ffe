/** Stand-in for the platform's HussarException: the base runtime exception. */
package com.garnedor.hussar.support.exception;

/**
 * Runtime exception raised by platform and plug-in code.
 */
public class HussarException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HussarException(String message) {
        super(message);
    }

    public HussarException(Throwable cause) {
        super(cause);
    }

    /**
     * Throws a HussarException with the message when the condition holds.
     */
    public static void throwBy(boolean condition, String message) {
        if (condition) {
            throw new HussarException(message);
        }
    }
}
