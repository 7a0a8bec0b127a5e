package com.valsalia.global;

/**
 * An object that names its own cache key.
 */
public interface KeyedObject {

    StringBuffer appendKey(StringBuffer sb);
}
