package com.valsalia.sql;

/**
 * DECLARE as the parser reduces it: the names, their type and initial value (null when none).
 */
class DeclareStatement extends AbstractStatement {
	com.valsalia.global.ObjectList names;
	ColumnDefinition definition;
	Object value;

	DeclareStatement(com.valsalia.global.ObjectList names, ColumnDefinition definition, Object value) {
		type = SymbolID.DECLARE;
		this.names = names;
		this.definition = definition;
		this.value = value;
	}
}
