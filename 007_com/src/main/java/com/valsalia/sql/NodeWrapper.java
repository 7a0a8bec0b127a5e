package com.valsalia.sql;

/**
 * Wraps a Node into a SqlCommand
 */
class NodeWrapper extends SqlCommand {
	com.dorlafen.global.Node source;
	protected final Object getTarget(){
		return source;
	}
	protected NodeWrapper(com.dorlafen.global.Node source){
		// The wrapped node is returned as this command's target.
		this.type = 142;
		this.source = source;
	}
}
