package com.valsalia.global;

/**
 * An object that gives the key it is kept under (in no file; written from StorageCache).
 */
public interface KeyedObject {

    StringBuffer appendKey(StringBuffer buffer);
}
