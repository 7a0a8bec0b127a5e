/*
 * Stores and returns a parser value, selected by a main-context flag.
 */
package com.valsalia.xml;

public interface ValueHolder {
	public void setValue(boolean mainContext, com.dorlafen.parser.LRParser value);
	
	public com.dorlafen.parser.LRParser getValue(boolean mainContext);

}
