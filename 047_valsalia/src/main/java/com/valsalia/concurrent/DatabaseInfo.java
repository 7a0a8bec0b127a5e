package com.valsalia.concurrent;

/**
 * Settings that a shared resource is initialized with (AbstractInitializer): how many msecs a
 * caller waits for another thread's initialization. Written from that caller.
 */
public class DatabaseInfo {
	public int timeout;
}
