package com.valsalia.global;

/**
 * Base of the entries a HashCache holds; subclasses define equals and hashCode by their key.
 */
public abstract class HashEntry {
    protected HashEntry() {
    }
}
