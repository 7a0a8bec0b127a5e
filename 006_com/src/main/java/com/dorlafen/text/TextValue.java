package com.dorlafen.text;

/**
 * A value that stands for text: it is written as its toString(), as DataPage.writeValue turns it
 * into a String before converting it to a column's type.
 */
public interface TextValue {
}
