/*
 * Holds one name string, given at construction.
 */
package com.valsalia.xml;

class NameEntry{
	protected String name;
	protected NameEntry(String name){
		this.name = name;
	}
}
