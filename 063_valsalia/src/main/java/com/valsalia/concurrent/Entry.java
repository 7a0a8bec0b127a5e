package com.valsalia.concurrent;

/**
 * Base of the entries a LinkQueue chains.
 */
abstract class Entry {
}
