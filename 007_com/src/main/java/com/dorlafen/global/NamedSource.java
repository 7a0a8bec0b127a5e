package com.dorlafen.global;

/** A source of XML data with a name. */
public interface NamedSource {
    String getName();
}
