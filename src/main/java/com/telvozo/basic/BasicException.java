/*
 * Checked exception that wraps a failure with a message and its cause.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException() {
        super();
    }

    public BasicException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
