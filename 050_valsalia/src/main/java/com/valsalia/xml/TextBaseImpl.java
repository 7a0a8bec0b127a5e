/*
 * A TextHolder built from a string that adds no behaviour of its own.
 */
package com.valsalia.xml;

class TextBaseImpl extends TextHolder {

    TextBaseImpl(String value) {
        super(value);
    }

}
