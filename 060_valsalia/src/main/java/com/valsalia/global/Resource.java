package com.valsalia.global;

/**
 * Something a statement holds open and must close.
 */
public interface Resource {
}
