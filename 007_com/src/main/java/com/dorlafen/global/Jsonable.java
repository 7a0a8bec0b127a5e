package com.dorlafen.global;

/** A value with a JSON form. */
public interface Jsonable {
    String toJson();
}
