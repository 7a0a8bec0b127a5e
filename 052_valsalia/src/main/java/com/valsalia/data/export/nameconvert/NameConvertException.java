/*
 * Thrown by convert for rejected names; only package code can construct it.
 */
package com.valsalia.data.export.nameconvert;

public final class NameConvertException extends Exception {
    protected NameConvertException() {
    }

    protected NameConvertException(String msg) {
        super(msg);
    }
}
