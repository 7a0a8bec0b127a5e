/*
 * Holder pairing a Relationship with an item list; both fields are public and start null.
 */
package com.valsalia.xml;

public class Binding
{
	public Relationship relation = null;
    public com.dorlafen.global.ObjectList items = null;
}
