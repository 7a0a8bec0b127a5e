package com.dorlafen.json.parse;

import com.dorlafen.json.JsonArray;
import com.dorlafen.parsing.ParseSymbol;

import java.io.StringReader;

/**
 * Parses a JSON array into an Object[] of its items.
 */
class ArrayParser extends GrammarParser {
    void setInput(String json) {
        parse(new StringReader(json), false, false);
    }

    @Override
    public ParseSymbol runParser() throws Exception {
        ParseSymbol result = super.runParser();
        if (!(result.value instanceof JsonArray)) {
            throw new Exception("Not a JSON array: " + result.value);
        }
        JsonArray array = (JsonArray) result.value;
        result.value = array.getItems().toArray();
        return result;
    }
}
