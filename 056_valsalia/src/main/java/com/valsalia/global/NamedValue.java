package com.valsalia.global;

/**
 * A value under a name, such as a member of a JSON object; copied alone or with its value.
 */
public interface NamedValue extends Cloneable {

    String getName();

    Object getValue();

    Object clone();

    Object deepCopy();
}
