/*
 * LR parser for JSON that supplies its parse tables to LRParser, takes tokens from a TokenSource
 * and hands each reduction to an ArrayParseActions instance. initialize must create that instance
 * before onStart or reduce run, since both dereference it. setInput must be called before tokens
 * are requested.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.StringReader;

public class JsonParserBase extends LRParser {

	protected static final short[][] ruleTable3=new short[][] {};
	
	protected static final short[][] actionTable3=new short[][] {};

	protected static final short[][] gotoTable3=new short[][] {
		new short[]{1,2,-1,-1},
		new short[]{2,6,-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
		new short[]{-1,-1},
	};
	
	protected ArrayParseActions parser;
	
	public short[][] loadRuleTable() {
		return ruleTable3;
	}

	public short[][] loadActionTable() {
		return actionTable3;
	}

	public short[][] loadGotoTable() {
		return gotoTable3;
	}
	
	protected void initialize() {
		parser=new ArrayParseActions();
	}

	public ParseNode reduce(int ruleId, LRParser parser, ObjectStack nodeStack,
			int matchedPos) throws Exception {
		// Delegates with the same arguments, so the ArrayParseActions instance builds the node for
		// each rule.
		return this.parser.reduce(ruleId, parser, nodeStack, matchedPos);
	}


	public int startState() {
		return 0;
	}
	
	public int acceptRule() {
		return 0;
	}

	public int eofSymbol() {
		return 0;
	}

	public int startSymbol() {
		return 1;
	}

	String source;
	
	public void onStart() throws Exception {
		// Links the actions back to this parser so they can reach it during reductions.
		parser.parser=this;
	}

	public void setInput(String source) {
		this.source=source;
		// The whole source string is kept and fed to the token source through a StringReader.
		tokenSource.setInput(new StringReader(this.source));
	}
	
	TokenSource tokenSource=new TokenSource();
	
	public ParseNode nextToken() throws Exception {
		return tokenSource.nextToken();
	}
	
	protected JsonParserBase() {
		
	}
}
