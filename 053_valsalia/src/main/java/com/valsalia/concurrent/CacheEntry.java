package com.valsalia.concurrent;

/**
 * An entry of a cache, the base that BufferNode chains; no file reads a member of it.
 */
class CacheEntry {
}
