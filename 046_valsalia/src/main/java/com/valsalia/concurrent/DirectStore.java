package com.valsalia.concurrent;

/**
 * A store that reads the file's bytes straight from memory, so StoreFactory puts no buffer in
 * front of it.
 */
public interface DirectStore{
}
