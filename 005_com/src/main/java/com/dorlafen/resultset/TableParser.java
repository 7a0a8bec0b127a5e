/*
 * Supplies an LRParser with its fixed grammar tables, the reduction actions of ActionExecutor and
 * tokens from a JsonScanner, so a string given to setInput can be parsed into ParseNode values.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.StringReader;

public class TableParser extends LRParser
{
    /**
     * One row per action number, pairing the symbol produced with how many stack symbols the rule
     * consumes; row 5, {4,3}, matches case 5 of ActionExecutor, which reads top - 2 and top.
     */
    protected static final short[][] ruleTable2 = {
        {0,2}, {2,3}, {3,0}, {3,1}, {4,1}, {4,3}, {1,1}, {1,1},
        {1,1}, {1,1}, {1,1}, {1,1}, {1,1}
    };
    /**
     * The action and goto tables hold one row per parser state, 17 each.
     */
    protected static final short[][] actionTable2 = {
        {2, 2, -1, 0}, {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 
        10, 10, 9, -1, -3}, {0, 4, -1, 0}, {-1, -1}, {-1, 
        -5}, {-1, -11}, {-1, -8}, {-1, -10}, {-1, -7}, {-1, 
        -12}, {-1, -13}, {-1, -9}, {3, 17, -1, 0}, {4, 15, 
        -1, -4}, {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 10, 
        10, 9, -1, 0}, {-1, -6}, {-1, -2}
    };
    protected static final short[][] gotoTable2 = {
        {2, 2, -1, -1}, {1, 4, 2, 10, 3, 12, 4, 13, -1, -1}, 
        {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, 
        -1}, {-1, -1}, {-1, -1}, 
        {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {1, 15, 2, 
        10, -1, -1}, {-1, -1}, {-1, -1}
    };
    protected ActionExecutor executor;
	String input;
	JsonScanner lexer = new JsonScanner();

	public short[][] loadRuleTable()
	{
		return ruleTable2;
	}

	public short[][] loadActionTable()
	{
		return actionTable2;
	}

	public short[][] loadGotoTable()
	{
		return gotoTable2;
	}

	protected void initialize()
	{
		this.executor = new ActionExecutor();
	}

	public ParseNode reduce(int actionId, LRParser _parser, ObjectStack stack, int top) throws Exception
	{
		return this.executor.execute(actionId, _parser, stack, top);
	}

	public int startState()
	{
		return 0;
	}

	public int acceptRule()
	{
		return 0;
	}

	public int eofSymbol()
	{
		return 0;
	}

	public int startSymbol()
	{
		return 1;
	}

	/**
	 * Links the executor back to this parser, which relies on initialize having created the
	 * executor first.
	 */
	public void onStart() throws Exception
	{
		this.executor.parser = this;
	}

	public ParseNode nextToken() throws Exception
	{
		return lexer.nextToken();
	}

	/**
	 * Must be called before parsing, since nextToken reads only from the reader created here.
	 */
	public void setInput(String sql)
	{
		this.input = sql;
		lexer.setInput(new StringReader(this.input));
	}
}
