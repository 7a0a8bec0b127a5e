package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * DECLARE of session variables, which BaseConnection runs under command type 154: the variables'
 * names and either their type (a DataType) or their initial value (a JSON value).
 */
class DeclareVariableCommand extends AbstractWriter {
	protected ObjectArrayList names;
	protected Object definition;

	protected DeclareVariableCommand(ObjectArrayList names, Object definition) {
		commandType = 154;
		this.names = names;
		this.definition = definition;
	}
}
