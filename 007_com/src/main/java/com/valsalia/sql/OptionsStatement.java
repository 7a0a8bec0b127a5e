package com.valsalia.sql;

/**
 * The command the parser builds for BEGIN with its options (type 141, as BaseConnection runs it),
 * as NodeWrapper is the one for SET TRANSACTION (type 142).
 */
class OptionsStatement extends SqlCommand {
	com.dorlafen.global.Node source;
	protected final Object getTarget(){
		return source;
	}
	protected OptionsStatement(com.dorlafen.global.Node source){
		this.type = 141;
		this.source = source;
	}
}
