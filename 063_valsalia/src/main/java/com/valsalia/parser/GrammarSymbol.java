package com.valsalia.parser;

public class GrammarSymbol {
}
