/*
 * Declares an integer position that can be read and set.
 */
package com.dorlafen.json;

public interface Cursor {
	public int getPosition();

	public void setPosition(int position);

}
