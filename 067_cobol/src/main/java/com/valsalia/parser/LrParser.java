package com.valsalia.parser;

import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * An LR parser driven by a grammar's production, action and reduce tables. An action row is a
 * list of (symbol, action) pairs ending with a -1 default: action k > 0 shifts and enters state
 * k - 1, k < 0 reduces by production -k - 1, 0 is a syntax error. A production row is (left side
 * symbol, length of the right side); a reduce row lists (symbol, state) pairs the same way.
 */
public abstract class LrParser {
	private final ObjectStack stack = new ObjectStack();
	private boolean done;

	protected LrParser() {
	}

	public abstract short[][] productionTable();

	public abstract short[][] actionTable();

	public abstract short[][] reduceTable();

	protected abstract void initActions();

	public abstract ParseSymbol doAction(int action, LrParser parser, ObjectStack stack, int top) throws SQLException;

	public abstract int startState();

	public abstract int startProduction();

	public abstract int eofSymbol();

	public abstract int errorSymbol();

	public abstract ParseSymbol scan() throws SQLException;

	/** Called by the accepting action. */
	public void doneParsing() {
		done = true;
	}

	private static short lookup(short[] row, int symbol) {
		for (int i = 0; i + 1 < row.length; i += 2)
			if (row[i] == symbol || row[i] == -1)
				return row[i + 1];
		return 0;
	}

	public ParseSymbol parse() throws SQLException {
		short[][] productions = productionTable();
		short[][] actions = actionTable();
		short[][] reduces = reduceTable();
		initActions();
		stack.clear();
		done = false;
		ParseSymbol start = new ParseSymbol(0, null);
		start.parseState = startState();
		stack.push(start);
		ParseSymbol lhs = null;
		ParseSymbol token = scan();
		while (!done) {
			int state = ((ParseSymbol) stack.peek()).parseState;
			int act = state < actions.length ? lookup(actions[state], token.sym) : 0;
			if (act > 0) {
				token.parseState = act - 1;
				stack.push(token);
				token = scan();
			} else if (act < 0) {
				int production = -act - 1;
				lhs = doAction(production, this, stack, stack.size() - 1);
				for (int n = productions[production][1]; n > 0; n--)
					stack.pop();
				if (done)
					break;
				int from = ((ParseSymbol) stack.peek()).parseState;
				lhs.parseState = lookup(reduces[from], productions[production][0]);
				stack.push(lhs);
			} else {
				throw SQLState.SQLException("Syntax error at symbol " + token.sym + " (" + token.value + ")", 270337);
			}
		}
		return lhs;
	}
}
