package com.valsalia.lalr;

/**
 * A grammar symbol on the LR parser's stack (LrParser): its symbol number, the value a token or a
 * reduction gives it, and the parser state it was pushed in. Written from the JSON parsers' actions
 * (ParseActions, ArrayParseActions), which read the values below the top and make one per reduction.
 */
public class Symbol {
	public int sym;
	public Object value;
	public int state;

	public Symbol(int sym, Object value) {
		this.sym = sym;
		this.value = value;
	}
}
