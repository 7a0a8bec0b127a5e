package com.valsalia.sql;

/**
 * SET of options as the parser reduces it: {name, value} pairs.
 */
class SetStatement extends AbstractStatement {
	com.valsalia.global.ObjectList options;

	SetStatement(com.valsalia.global.ObjectList options) {
		type = SymbolID.SET;
		this.options = options;
	}
}
