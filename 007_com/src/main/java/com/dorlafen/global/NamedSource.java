package com.dorlafen.global;

/** A sequence of XML data with a name: a node wraps it as its content under that name. */
public interface NamedSource extends ItemSequence {
    String getName();
}
