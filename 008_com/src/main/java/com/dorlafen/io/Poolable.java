/*
 * Declares three operations: linking to another Poolable, setting an int priority and returning
 * content.
 */
package com.dorlafen.io;

public abstract interface Poolable
{
	public abstract void link(Poolable other);

	public abstract void setPriority(int priority);

	public abstract Object getContent();
}
