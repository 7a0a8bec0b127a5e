/*
 * Holds start and end int positions; the constructor takes an index argument.
 */
package com.valsalia.xml;

class Span
{

	private int start;
	private int end;
	
	protected Span(int indexEid) {
	}
}
