package com.valsalia.concurrent;

/** The cache of the tables of an open database (AccessTableHandle.getPool); no member is called. */
public class CacheManager {
}
