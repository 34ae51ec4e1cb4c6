/*
 * Exception type extending ValidationException; its three constructors pass a message, a cause, or
 * both straight to the superclass.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;

public class UnsupportedScaleException extends ValidationException {
    public UnsupportedScaleException(String message) {
        super(message);
    }

    public UnsupportedScaleException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedScaleException(Throwable cause) {
        super(cause);
    }
}
