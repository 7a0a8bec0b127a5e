package com.valsalia.storage;

/**
 * The state of one statement's execution; the classes that make it are in no file of this part.
 */
public interface ExecContext {
}
