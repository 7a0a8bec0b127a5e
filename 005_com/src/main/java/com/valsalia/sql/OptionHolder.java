/*
 * A command of type 141 that carries a TransactionOptions and exposes it as its target.
 */
package com.valsalia.sql;

class OptionHolder extends SqlCommand{
	TransactionOptions options;
	protected final Object getTarget(){
		return options;
	}
	protected OptionHolder(TransactionOptions options) {
		super.commandType =141;
		this.options = options;
	}
}
