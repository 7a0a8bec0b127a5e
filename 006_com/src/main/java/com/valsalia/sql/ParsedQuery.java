package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * What the parser makes of an SQL text: its statements in order, the parse mode, and how many
 * parameter markers it holds (a new marker takes the next number).
 */
public class ParsedQuery {
	protected ObjectArrayList statements = new ObjectArrayList();
	protected int mode;
	protected int parameterCount;
}
