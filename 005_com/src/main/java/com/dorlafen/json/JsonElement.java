package com.dorlafen.json;

/**
 * Marks a node of a parsed document that JSON functions may take as a value, as XmlElement does.
 * No member of it is called.
 */
public interface JsonElement {
}
