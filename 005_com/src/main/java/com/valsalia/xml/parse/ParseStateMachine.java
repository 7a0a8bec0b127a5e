package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.parser.ParseNode;

import java.sql.SQLException;

/**
 * Stand-in for the XML lexer, which is not in this part (the XML parse tables are empty strings in
 * the first commit as well). It opens the source it is given and hands the parser a single
 * end-of-input token, so XML parsing stops at the parser.
 */
class ParseStateMachine {
  private final XmlResultParser parser;
  SourceResolver parseContext;
  private CharStream input;

  ParseStateMachine(XmlResultParser parser) {
    this.parser = parser;
  }

  void setSource(SourceResolver source) throws SQLException {
    parseContext = source;
    source.openWith(true, parser.connection);
    input = source.getResult();
  }

  void setCharStream(CharStream stream) {
    parseContext = null;
    input = stream;
  }

  /** External entities (the DTD) are not read by this stand-in. */
  void addEntry(int kind, String name, String publicId, String systemId, boolean parameter) {
  }

  /** Attribute-value normalisation: each white-space character becomes a space. */
  String normalize(String value) {
    return value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
  }

  ParseNode nextToken() throws SQLException {
    return new ParseNode(0);
  }
}
