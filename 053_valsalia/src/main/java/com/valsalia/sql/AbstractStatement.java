package com.valsalia.sql;

/**
 * Base of the statements the parser reduces: the type code (a SymbolID number), the name the
 * statement is labelled with, and its SQL text.
 */
abstract class AbstractStatement {
	int type;
	String name;
	String sqlText;
}
