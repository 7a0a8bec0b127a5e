package com.valsalia.lalr;

import com.valsalia.global.ObjectStack;

/**
 * The table-driven LR parser the JSON parsers (JsonTextParser, LalrParser) extend: they give its
 * tables, start state, scanner and actions; parse() shifts the scanned symbols and reduces by the
 * productions, running the action of each reduction on the stack, until an action calls
 * doneParsing. Written from them.
 * <p>
 * Tables: actionTable()[state] holds pairs (terminal, action), a terminal of -1 giving the default;
 * an action n &gt; 0 shifts into state n - 1, n &lt; 0 reduces by production -n - 1, 0 is an
 * error. reduceTable()[state] holds pairs (nonterminal, n), going to state n - 1, -1 the default.
 * productionTable()[production] is (its nonterminal, the length of its right side).
 */
public abstract class LrParser {
	private boolean done;

	public abstract short[][] productionTable();

	public abstract short[][] actionTable();

	public abstract short[][] reduceTable();

	protected abstract void initActions() throws Exception;

	public abstract Symbol doAction(int actionId, LrParser parser, ObjectStack stack, int top) throws Exception;

	public abstract int startState();

	public abstract int startProduction();

	public abstract int eofSymbol();

	public abstract int errorSymbol();

	public void userInit() throws Exception {
	}

	public abstract Symbol scan() throws Exception;

	/** Ends the parse; the accepting action calls it. */
	public void doneParsing() {
		done = true;
	}

	public Symbol parse() throws Exception {
		initActions();
		userInit();
		done = false;
		ObjectStack stack = new ObjectStack();
		Symbol start = new Symbol(0, null);
		start.state = startState();
		stack.push(start);
		Symbol lookahead = scan();
		while (true) {
			int action = lookup(actionTable(), ((Symbol) stack.peek()).state, lookahead.sym);
			if (action > 0) {
				lookahead.state = action - 1;
				stack.push(lookahead);
				lookahead = scan();
			} else if (action < 0) {
				int production = -action - 1;
				Symbol result = doAction(production, this, stack, stack.size() - 1);
				if (done)
					return result;
				short[] rule = productionTable()[production];
				for (int i = 0; i < rule[1]; i++)
					stack.pop();
				result.state = lookup(reduceTable(), ((Symbol) stack.peek()).state, rule[0]) - 1;
				stack.push(result);
			} else {
				throw new Exception("Syntax error at symbol " + lookahead.sym
						+ (lookahead.value != null ? " (" + lookahead.value + ")" : ""));
			}
		}
	}

	private static int lookup(short[][] table, int state, int symbol) {
		if (state < 0 || state >= table.length)
			return 0;
		short[] row = table[state];
		for (int i = 0; i + 1 < row.length; i += 2) {
			if (row[i] == symbol || row[i] == -1)
				return row[i + 1];
		}
		return 0;
	}
}
