package com.valsalia.concurrent;

/**
 * Base of the entries a LinkQueue chains (missing from the first commit). ChainedEntry adds the
 * link; no caller uses a member of the base itself.
 */
abstract class Entry {
}
