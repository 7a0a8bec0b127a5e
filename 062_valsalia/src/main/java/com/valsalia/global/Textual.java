package com.valsalia.global;

/**
 * A thing that has a text form, as a name or source written in SQL.
 */
public interface Textual {
    String asText();
}
