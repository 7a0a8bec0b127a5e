package com.dorlafen.value;

/**
 * A value that carries its SQL type itself, rather than having it inferred from its Java class.
 */
public interface TypedValue {
    int getType();
}
