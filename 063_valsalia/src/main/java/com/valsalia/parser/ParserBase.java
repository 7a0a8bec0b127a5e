package com.valsalia.parser;

public class ParserBase {
}
