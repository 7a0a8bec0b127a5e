package com.dorlafen.global;

/**
 * The database a spilling list works for; the list hands it on to its loader.
 */
public interface Database {
}
