package com.valsalia.concurrent;

/**
 * A monitor known by name, which writers of the same shared file synchronize on.
 */
public class NamedLock {
	public final String name;

	public NamedLock(String name) {
		this.name = name;
	}
}
