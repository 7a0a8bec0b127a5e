/*
 * Supplies an LR parser for JSON text. It gives the base parser its tables and its start and
 * special symbol ids, reads tokens from a JsonLexer, and forwards each reduction to ParseActions.
 * setInput must run before each parse, because it points the lexer at the new text and sets the
 * modes the actions read.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;

import java.io.StringReader;

public class JsonTextParser extends com.valsalia.lalr.LrParser {
    protected final static short[][] productionTab = {};
    protected final static short[][] actionTab = {};
    protected final static short[][] reduceTab = {};

    protected ParseActions actions;
    String source;
    JsonLexer scanner = new JsonLexer();
    // objects are built as CustomJsonObject when set
    boolean customMode;
    // passed on to each CustomJsonObject
    boolean customFlag;

    @Override
    public short[][] productionTable() {
        return productionTab;
    }

    @Override
    public short[][] actionTable() {
        return actionTab;
    }

    @Override
    public short[][] reduceTable() {
        return reduceTab;
    }

    /**
     * Creates the action object; userInit below then links it back to this parser.
     */
    @Override
    protected void initActions() {
        actions = new ParseActions();
    }

    @Override
    public com.valsalia.lalr.Symbol doAction(
            int actionId,
            com.valsalia.lalr.LrParser lALRParser,
            ObjectStack ts,
            int par)
            throws Exception {
        return actions.performAction(actionId, lALRParser, ts, par);
    }

    @Override
    public int startState() {
        return 0;
    }

    @Override
    public int startProduction() {
        return 0;
    }

    @Override
    public int eofSymbol() {
        return 0;
    }

    @Override
    public int errorSymbol() {
        return 1;
    }

    @Override
    public void userInit() throws Exception {
        // Gives the actions access to customMode and customFlag, which the object reduction reads.
        actions.parser = this;
    }

    @Override
    public com.valsalia.lalr.Symbol scan() throws Exception {
        return scanner.nextToken();
    }

    /**
     * Protected, so only this package and subclasses can create instances.
     */
    protected JsonTextParser() {
    }

    public void setInput(String source, boolean customMode, boolean customFlag) {
        this.source = source;
        this.customMode = customMode;
        this.customFlag = customFlag;
        // Replaces the lexer's reader, which lets one pooled parser handle a new string on each
        // call.
        scanner.setReader(new StringReader(source));
    }

}
