package com.dorlafen.global;

/** A marker the named XML values carry. */
public interface Named {
}
