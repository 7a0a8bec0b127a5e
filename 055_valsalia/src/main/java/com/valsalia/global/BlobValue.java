package com.valsalia.global;

/**
 * A large-object value that a statement parameter can be set into.
 */
public interface BlobValue {
}
