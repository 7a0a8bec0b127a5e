package com.valsalia.xml;

/**
 * Renders the implementing object as a string, given a delay flag.
 */
public interface Formattable {
	
	public String format(boolean delay) ;

}
