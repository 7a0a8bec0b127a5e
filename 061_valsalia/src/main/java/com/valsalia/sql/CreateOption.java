package com.valsalia.sql;

class CreateOption extends StatementBase {
	protected String name;
	protected Boolean value;
	
	/**
	 * Statement type 2, holding one named option and its Boolean setting.
	 */
	protected CreateOption(String name, Boolean value) {
		statementType = 2;
		this.name = name;
		this.value = value;
	}
}
