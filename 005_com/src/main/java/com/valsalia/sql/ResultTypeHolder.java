/*
 * Command with type code 151 and no target.
 */
package com.valsalia.sql;

class ResultTypeHolder extends SqlCommand {

	protected ResultTypeHolder() {
		super.commandType = 151;
	}

	@Override
	protected Object getTarget() {
		return null;
	}

}
