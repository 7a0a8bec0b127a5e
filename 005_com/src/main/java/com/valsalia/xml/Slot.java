/*
 * Stores a depth, a key, a value and an owning ValueList, each set from the constructor arguments.
 */
package com.valsalia.xml;

import com.dorlafen.global.ValueList;
public class Slot
{
	protected  int depth;

	protected  Object key;

	protected  Object value;

	 private ValueList owner = null;

	public  Slot(int depth, Object key, Object value,
			ValueList owner){
		this.depth = depth;
		this.key = key;
		this.value = value;
		this.owner = owner;
	}
}
