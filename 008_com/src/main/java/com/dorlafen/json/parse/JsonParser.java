/*
 * Configures the generic LRParser for JSON by returning its static tables, its start and end
 * numbers, and its sources of tokens and reductions. Tokens come from a LexerAdapter that setInput
 * resets over a StringReader. Each reduction is passed to the ArrayActions builder that setUp
 * creates, and beforeParse links that builder back to this parser. setUp must therefore have run
 * before beforeParse or reduce, since both dereference builder.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.io.StringReader;

public class JsonParser extends LRParser {
    @Override
    public short[][] current() {
        return emptyTableA;
    }

    @Override
    public short[][] createActionTable() {
        return emptyTableB;
    }

    @Override
    public short[][] createGotoTable() {
        return parseTable;
    }

    @Override
    protected void setUp() {
        builder = new ArrayActions();
    }

    @Override
    public ParseNode reduce(int reductionNumber, LRParser parser, ObjectStack values, int stopSymbol) throws Exception {
        // The builder receives the value stack and stop symbol unchanged, and its ParseNode
        // becomes the reduction result.
        return builder.executeAction(reductionNumber, parser, values, stopSymbol);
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
        builder.parser = this;
    }

    @Override
    public ParseNode readToken() throws Exception {
        return lexer.nextToken();
    }

    String input;
    LexerAdapter lexer = new LexerAdapter();

    protected static final short[][] emptyTableA = {
    };

    protected static final short[][] emptyTableB = {
    };

    protected static final short[][] parseTable = {
        { (short) 1, (short) 2, (short) -(1), (short) -(1)},
            { (short) 2, (short) 6, (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
            { (short) -(1), (short) -(1)},
    };

    protected JsonParser() {
    }

    protected ArrayActions builder;

    public void setInput(String input) {
        this.input = input;
        // The lexer is reset for each new input, so one parser can be reused over several strings.
        lexer.reset(new StringReader(this.input));
    }
}
