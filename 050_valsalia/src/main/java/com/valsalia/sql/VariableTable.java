package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A connection's variables (DECLARE): ExpressionBinder2 adds them, finds one by name, case
 * aside, to bind a name or to set its value, and finds the INTO targets of a SELECT.
 */
class VariableTable {
	private final ObjectList variables = new ObjectList(5);

	protected synchronized void add(NamedValue variable) {
		NamedValue old = find(variable.getName());
		if (old != null)
			variables.remove(variables.indexOf(old));
		variables.add(variable);
	}

	/** The variable of that name, case aside; null for none. */
	protected synchronized NamedValue find(String name) {
		for (int i = 0; i < variables.size(); i++)
			if (((NamedValue) variables.get(i)).getName().equalsIgnoreCase(name))
				return (NamedValue) variables.get(i);
		return null;
	}
}
