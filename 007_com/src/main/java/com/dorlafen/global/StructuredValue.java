package com.dorlafen.global;

/** A value with inner structure (a JSON object or array). */
public interface StructuredValue {
}
