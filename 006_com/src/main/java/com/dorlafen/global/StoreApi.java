package com.dorlafen.global;

/**
 * A store of bytes read and written at positions.
 */
public interface StoreApi {
}
