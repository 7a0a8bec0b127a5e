package com.valsalia.parser;

/**
 * The base of a table-driven parser that builds a tree as it reduces, such as the XML builder
 * ArrayNodeList: the LR engine of LrParser, whose reduce actions the subclass makes once in
 * createScanner, and whose state it sets up in init before each parse.
 */
public abstract class ParseBase extends LrParser {
    protected ParseBase() {
        createScanner();
    }

    protected abstract void createScanner();

    public abstract void init() throws Exception;

    public void reset() throws Exception {
        init();
    }

    /** Parses the whole input and gives the symbol of the start production. */
    protected Holder parseBody() throws Exception {
        return parseInput();
    }
}
