package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.valsalia.e.ParameterState;

/**
 * A statement's SQL as the connection parsed it, kept for the next statement of the same text: the
 * sets of parameter values it runs with (one for a single run, one per run of a batch) and the lock
 * timeout it runs under.
 */
public class CachedQuery {

	/** The SQL text it was parsed from. */
	final String sql;

	/** The parameter sets, one per run. */
	Object[] parameters = new Object[1];

	private int timeout;

	/** The number of its parameters. */
	static final class ParamSpec {
		int count;
	}

	ParamSpec paramSpec = new ParamSpec();

	/** What is known of its result (slot 0) and of each parameter (slots 1 to count). */
	ParameterMeta[] paramMetas = new ParameterMeta[1];

	/** The parameter rows its prepared statements bind; null until the first of them. */
	ParameterState paramState;

	/** Whether the parameter rows were made for the statement that holds it now. */
	boolean newlyCreated;

	/** The parts of its SQL: the procedure calls among them are ArrayParts. */
	Object[] sqlParts = new Object[0];

	/** Its parameters by name, for a call that names them. */
	ObjectHashMap parameterMap;

	/** The statement prepared for each procedure call of its SQL. */
	ObjectHashMap procedureHolders;

	/** The values of a call's parameters, in and out, by row. */
	ParameterTable paramTable = new ParameterTable();

	CachedQuery(String sql) {
		this.sql = sql;
	}

	/**
	 * What is known of the slot (0 the result, else the parameter of that number); a named
	 * parameter of a call is entered in parameterMap under its name.
	 */
	ParameterMeta getParameterMeta(int index, PreparedStatementImpl statement) {
		ParameterMeta meta = paramMetas[index];
		if (meta != null && meta.name != null && parameterMap != null)
			parameterMap.put(meta.name, Integer.valueOf(index));
		return meta;
	}

	/** The number of the parameter of that name. */
	int lookupParameter(String name) throws SQLException {
		Object index = parameterMap == null ? null : parameterMap.lookup(name);
		if (index == null)
			throw SqlErrors.create("Invalid parameter name: " + name + ".", 139299);
		return ((Integer) index).intValue();
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
