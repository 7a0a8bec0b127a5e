package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;

import java.io.StringReader;

/**
 * The parser of a JSON array of numbers and strings (JsonParserFacade.parseArray): JsonTextParser's
 * LR parser (its tables are empty in this release) over CompactLexer's tokens, running
 * ArrayParseActions on its reductions. Written from its callers.
 */
class LalrParser extends JsonTextParser {
    protected ArrayParseActions arrayActions;
    CompactLexer arrayScanner = new CompactLexer();

    @Override
    protected void initActions() {
        arrayActions = new ArrayParseActions();
    }

    @Override
    public com.valsalia.lalr.Symbol doAction(int actionId, com.valsalia.lalr.LrParser parser, ObjectStack ts, int par)
            throws Exception {
        return arrayActions.performAction(actionId, parser, ts, par);
    }

    @Override
    public void userInit() {
        arrayActions.parser = this;
    }

    @Override
    public com.valsalia.lalr.Symbol scan() throws Exception {
        return arrayScanner.nextToken();
    }

    void setInput(String source) {
        arrayScanner.setReader(new StringReader(source));
    }
}
