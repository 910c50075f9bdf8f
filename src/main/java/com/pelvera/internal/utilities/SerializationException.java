/*
 * A checked exception that only wraps another throwable as its cause.
 */
package com.pelvera.internal.utilities;

public class SerializationException extends Exception {
    public SerializationException(Throwable cause) {
        super(cause);
    }
}
