/*
 * Runs a table-driven parse: the static rule, action and goto tables are exposed through
 * overridable getters, each numbered action is forwarded to a ParseHandler, and symbols come from
 * a Tokenizer reading the string given to setInput. handler stays null until createHandler runs,
 * so createHandler must precede attach and parseAction, and setInput must give the lexer a reader
 * before createResult asks it for a symbol.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.Token;
import com.dorlafen.parser.Parser;
import com.dorlafen.parser.Symbol;

import java.io.StringReader;

public class JsonParser extends Parser {

	protected static final short[][] ruleTable = {
		{0, 2},
		{1, 3},
		{2, 1},
		{2, 1},
		{2, 3},
		{2, 3},
	};

	protected static final short[][] actionTable = {
		{2, 2, -1, 0},
		{5, 6, 6, 5, -1, 0},
		{0, 4, -1, 0},
		{-1, -1},
		{-1, -4},
		{-1, -3},
		{3, 9, 4, 8, -1, 0},
		{5, 11, 6, 10, -1, 0},
		{-1, -2},
		{-1, -6},
		{-1, -5},
	};

	protected static final short[][] gotoTable = {
		{1, 2, -1, -1},
		{2, 6, -1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
		{-1, -1},
	};

	// Overridable
	public short[][] getRuleTable() {
		return ruleTable;
	}

	// Overridable
	public short[][] getActionTable() {
		return actionTable;
	}

	// Overridable
	public short[][] getGotoTable() {
		return gotoTable;
	}

	protected ParseHandler handler;

	protected JsonParser() {		
	}
	
	protected void createHandler() { // Overridable
		handler = new ParseHandler();
	}

	public Symbol parseAction(int aNumber, Parser parser, Token token, int prodLen)
			throws Exception {
		return handler.performAction(aNumber, parser, token, prodLen);
	}

	public int getStartState() {
		return 0;
	}

	public int getEndState() {
		return 0;
	}

	public int getErrorState() {
		return 0;
	}

	public int getAcceptState() {
		return 1;
	}	

	public void attach() throws Exception {
		// Gives the handler a back-reference to this parser so its actions can reach it.
		handler.parser = this;
	}

	public Symbol createResult() throws Exception {
	  return lexer.nextSymbol();
    }	
    
	String source;
	Tokenizer lexer = new Tokenizer();
	public void setInput(String source) {
		this.source = source;
		lexer.setReader(new StringReader(this.source));
	}

}
