package com.valsalia.parser.token;

import com.valsalia.collect.ObjectList;
import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;
import com.valsalia.xml.XmlException;

/**
 * The path parser's reduce actions. Stand-in: the path grammar and its actions are not in this
 * build (its tables are empty), so a reduce refuses.
 */
class ParserActions {
    Parser parser;

    Holder doAction(int action, LrParser parser, ObjectList stack, int top) throws XmlException {
        throw new XmlException(2, "", "The path grammar is not in this build (action " + action + ").");
    }
}
