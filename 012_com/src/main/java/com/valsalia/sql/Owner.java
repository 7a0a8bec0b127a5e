package com.valsalia.sql;

/**
 * What a cache entry belongs to; the classes that make it are in no file of this part.
 */
interface Owner {
}
