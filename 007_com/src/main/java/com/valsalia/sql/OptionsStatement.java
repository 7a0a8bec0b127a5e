package com.valsalia.sql;

/**
 * The command the parser builds for a transaction statement with its options, type 141, as
 * NodeWrapper is the one of type 142.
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
