package com.dorlafen.global;

/** A marker the XML and result classes carry. */
public interface Nameable {
}
