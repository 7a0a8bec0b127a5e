package com.dorlafen.json;

/**
 * A member of a JSON object: its name and its value.
 */
public interface XPathWildcard {
    String getKey();

    Object getValue();
}
