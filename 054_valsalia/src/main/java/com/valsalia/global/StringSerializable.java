package com.valsalia.global;

/** A value that writes itself into serialized text. */
public interface StringSerializable {

    /** Appends this value's text to text and returns text. */
    StringBuffer serialize(StringBuffer text);
}
