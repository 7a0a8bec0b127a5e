package com.dorlafen.parser;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntStack;
import com.dorlafen.global.ParseContext;

/**
 * A table-driven parser: its tables, states and reduction step come from the grammar subclass.
 * The rule table gives each rule's symbol and length; the action table gives, for a state, pairs
 * of a symbol and its action (above 0 a shift to state action - 1, below 0 a reduction by rule
 * -action - 1, 0 an error) closed by a pair whose symbol is -1; the goto table gives, for a state,
 * pairs of a rule's symbol and the state it leads to.
 */
public abstract class BaseParser {
	public abstract short[][] getForTable();

	public abstract short[][] getIntTable();

	public abstract short[][] getStartTable();

	protected abstract void initParser();

	public abstract ParseNode parseStep(int state, BaseParser owner, ParseContext context, int action) throws Exception;

	public abstract int getStartState();

	public abstract int getEndState();

	public abstract int getErrorState();

	public abstract int getAcceptState();

	public abstract void bindParser() throws Exception;

	public abstract ParseNode nextToken() throws Exception;

	private boolean finished;

	/** Ends the parse: the reduction that accepts the input calls it. */
	public void finish() {
		finished = true;
	}

	/**
	 * Parses what nextToken gives by the tables and returns the symbol of the rule that accepted
	 * the input.
	 */
	public ParseNode parse() throws Exception {
		short[][] rules = getForTable();
		initParser();
		bindParser();
		finished = false;
		ParseContext symbols = new ParseContext();
		IntStack states = new IntStack();
		symbols.push(new ParseNode(0, null));
		states.push(getStartState());
		ParseNode token = nextToken();
		ParseNode result = null;
		while (!finished) {
			int action = find(getIntTable(), states.peek(), token.kind, 0);
			if (action > 0) {
				symbols.push(token);
				states.push(action - 1);
				token = nextToken();
			} else if (action < 0) {
				int rule = -action - 1;
				result = parseStep(rule, this, symbols, symbols.count - 1);
				symbols.pop(rules[rule][1]);
				for (int n = rules[rule][1]; n > 0; n--)
					states.pop();
				symbols.push(result);
				states.push(find(getStartTable(), states.peek(), rules[rule][0], -1));
			} else {
				throw ErrorFactory.create("Syntax error at " + token.start, 270336);
			}
		}
		return result;
	}

	/** What follows key, or the -1 that closes the pairs, in the state's row; missing without one. */
	private static int find(short[][] table, int state, int key, int missing) {
		short[] row = state >= 0 && state < table.length ? table[state] : new short[0];
		for (int i = 0; i + 1 < row.length; i += 2) {
			if (row[i] == key || row[i] == -1)
				return row[i + 1];
		}
		return missing;
	}
}
