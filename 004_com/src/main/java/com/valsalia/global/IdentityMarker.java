package com.valsalia.global;

/**
 * Marks a column descriptor that equals only itself, never a type name.
 */
public interface IdentityMarker {
}
