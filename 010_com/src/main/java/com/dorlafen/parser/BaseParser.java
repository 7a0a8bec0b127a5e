package com.dorlafen.parser;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;

/**
 * An LR parser whose tables are the keyword, function and operator tables of a grammar: the
 * production, action and reduce tables of LrParser under the names a scanner's grammar gives
 * them.
 */
public abstract class BaseParser extends LrParser {
    protected BaseParser() {
    }

    public abstract short[][] getKeywordTable();

    public abstract short[][] getFunctionTable();

    public abstract short[][] getOperatorTable();

    public abstract ParseSymbol performAction(int action, BaseParser parser, ObjectStack stack, int top) throws Exception;

    public abstract int startState();

    public abstract int startProduction();

    public abstract int endOfInputSymbol();

    public abstract int errorSymbol();

    public abstract ParseSymbol nextToken() throws Exception;

    @Override
    public final short[][] getProductionTable() {
        return getKeywordTable();
    }

    @Override
    public final short[][] getActionTable() {
        return getFunctionTable();
    }

    @Override
    public final short[][] getReduceTable() {
        return getOperatorTable();
    }

    @Override
    public final ParseSymbol doAction(int action, LrParser parser, ObjectStack stack, int top) throws Exception {
        return performAction(action, (BaseParser) parser, stack, top);
    }

    @Override
    public final int getStartState() {
        return startState();
    }

    @Override
    public final int getStartProduction() {
        return startProduction();
    }

    @Override
    public final int getEofSymbol() {
        return endOfInputSymbol();
    }

    @Override
    public final int getErrorSymbol() {
        return errorSymbol();
    }

    @Override
    public final ParseSymbol scan() throws Exception {
        return nextToken();
    }

    /** Parses the input and returns the start symbol. */
    public ParseSymbol parse() throws Exception {
        return runParser();
    }
}
