/*
 * Passes its message straight to the TextHolder constructor.
 */
package com.valsalia.xml;

class UnsupportedException extends TextHolder {
    UnsupportedException(String message) {
        super(message);
    }
}
