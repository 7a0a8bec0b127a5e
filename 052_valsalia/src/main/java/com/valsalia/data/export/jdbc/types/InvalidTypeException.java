/*
 * An unchecked exception carrying a validation message. Its constructor is package-private, so
 * only this package creates it.
 */
package com.valsalia.data.export.jdbc.types;

public final class InvalidTypeException extends UnsupportedOperationException {
    InvalidTypeException(String msg) {
        super(msg);
    }
}
