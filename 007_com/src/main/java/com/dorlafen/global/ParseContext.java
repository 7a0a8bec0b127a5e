package com.dorlafen.global;

/** The state a parser keeps across one parse: the names it met. */
public class ParseContext {
    public final ObjectMap names = new ObjectMap();
}
