/*
 * Parses text tokenized by a JsonTokenizer into values, using fixed LR tables that it hands to the
 * LRParser base through current, createActionTable and createGotoTable. Each reduction goes to a
 * ReduceActions instance, which builds the result values. Input has to be set through setInput
 * before tokens are read. The reduce actions are created in setUp, so setUp must run before
 * beforeParse or reduce, or both dereference a null field.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.StringReader;

public class ExpressionParser extends LRParser {
    protected static final short[][] ruleTable = new short[][]{{0, 2}, {2, 3}, {3, 0}, {3, 1}, {4, 1}, {4, 3}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
    protected static final short[][] actionTable2 = new short[][]{{2, 2, -1, 0}, {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 10, 10, 9, -1, -3}, {0, 4, -1, 0}, {-1, -1}, {-1, -5}, {-1, -11}, {-1, -8}, {-1, -10}, {-1, -7}, {-1, -12}, {-1, -13}, {-1, -9}, {3, 17, -1, 0}, {4, 15, -1, -4}, {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 10, 10, 9, -1, 0}, {-1, -6}, {-1, -2}};
    protected static final short[][] gotoTable2 = new short[][]{{2, 2, -1, -1}, {1, 4, 2, 10, 3, 12, 4, 13, -1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {1, 15, 2, 10, -1, -1}, {-1, -1}, {-1, -1}};
    protected ReduceActions actions;
    String input;
    JsonTokenizer lexer = new JsonTokenizer();

    @Override
    public short[][] current() {
        return ruleTable;
    }

    @Override
    public short[][] createActionTable() {
        return actionTable2;
    }

    @Override
    public short[][] createGotoTable() {
        return gotoTable2;
    }

    @Override
    protected void setUp() {
        this.actions = new ReduceActions();
    }

    @Override
    public ParseNode reduce(int reductionNumber, LRParser parser, ObjectStack symbolStack, int popTop) throws Exception {
        return this.actions.reduce(reductionNumber, parser, symbolStack, popTop);
    }

    @Override
    public int getEofSymbol() {
        return 0;
    }

    @Override
    public int getStartProduction() {
        return 0;
    }

    @Override
    public int getEofToken() {
        return 0;
    }

    @Override
    public int getStartState() {
        return 1;
    }

    @Override
    public void beforeParse() throws Exception {
        // ReduceActions calls skip on the parser it receives during a reduction, so the
        // back-reference is attached here, right before a parse.
        this.actions.parser = this;
    }

    @Override
    public ParseNode readToken() throws Exception {
        return this.lexer.nextToken();
    }

    /**
     * Keeps the raw text and gives the lexer a fresh reader, so each call restarts tokenizing from
     * the start of the new string.
     */
    public void setInput(String input) {
        this.input = input;
        this.lexer.setInput(new StringReader(this.input));
    }
}
