package com.valsalia.base;

/**
 * A sequence of row positions a cursor walks: its size bounds the cursor's position.
 */
public interface LobLocator {
	public int size();
}
