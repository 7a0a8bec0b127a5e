package com.dorlafen.json.parse;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ParseContext;
import com.dorlafen.parser.BaseParser;
import com.dorlafen.parser.ParseNode;

/**
 * The JSON grammar's reduction actions. The grammar tables of this release are empty, so no
 * action is ever reached with a rule to reduce.
 */
class JsonParserActions {
	JsonParser parser;

	ParseNode execute(int state, BaseParser owner, ParseContext context, int action) throws Exception {
		throw ErrorFactory.create("Can't parse JSON: the JSON grammar tables of this release are empty", 270336);
	}
}
