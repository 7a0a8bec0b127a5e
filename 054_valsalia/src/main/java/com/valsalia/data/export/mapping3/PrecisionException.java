package com.valsalia.data.export.mapping3;

/**
 * Thrown when a precision or scale is outside what a data type allows, or a precision bound
 * is asked of a type that has none.
 */
public class PrecisionException extends RuntimeException {

    public PrecisionException(String message) {
        super(message);
    }
}
