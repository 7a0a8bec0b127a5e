package com.dorlafen.global;

/**
 * What a parse step works on besides its state: the values the parser holds for the rule being
 * reduced.
 */
public class ParseContext {
	public Object[] values;
	public int count;
}
