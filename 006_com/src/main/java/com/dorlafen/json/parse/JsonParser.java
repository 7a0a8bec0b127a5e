/*
 * Connects parse tables and a JsonLexer to the BaseParser driver. The driver takes tokens through
 * nextToken and hands each parse step to JsonParserActions. initParser creates that actions
 * object, and bindParser then gives it a back-reference. setInput must run before the first
 * nextToken because it gives the lexer its reader.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ParseContext;
import com.dorlafen.parser.BaseParser;
import com.dorlafen.parser.ParseNode;

import java.io.StringReader;

public class JsonParser extends BaseParser {

	protected final static short[][] forTable = {};

	protected final static short[][] intTable = {};

	protected final static short[][] startTable = {
			{ 1, 2, -1, -1 },
			{ 2, 6, -1, -1 }, 
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 },
			{ -1, -1 } };

	@Override
	public short[][] getForTable() {
		return forTable;
	}

	@Override
	public short[][] getIntTable() {
		return intTable;
	}

	@Override
	public short[][] getStartTable() {
		return startTable;
	}

	protected JsonParserActions parserImpl;

	protected JsonParser() {
	}

	@Override
	protected void initParser() {
		parserImpl = new JsonParserActions();
	}

	@Override
	public ParseNode parseStep(int state, BaseParser owner, ParseContext context, int action)
			throws Exception {
		// parserImpl is set only in initParser, so this fails if that has not run.
		return parserImpl.execute(state, owner, context, action);
	}

	@Override
	public int getStartState() {
		return 0;
	}

	@Override
	public int getEndState() {
		return 0;
	}

	@Override
	public int getErrorState() {
		return 0;
	}

	/**
	 * State 1 accepts, while 0 serves as start, end and error state.
	 */
	@Override
	public int getAcceptState() {
		return 1;
	}

	@Override
	public void bindParser() throws Exception {
		parserImpl.parser = this;
	}

	JsonLexer lexer = new JsonLexer();
	
	String input;

	@Override
	public ParseNode nextToken() throws Exception {
		// Lexical failures reach the driver as SQLException.
		return lexer.nextTokenChecked();
	}
	
	public void setInput(String input) {
		this.input = input;
		
		lexer.reset(new StringReader(this.input));
	}
}
