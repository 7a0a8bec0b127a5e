package com.valsalia.sql;

import com.valsalia.expression.Parameter;
import com.valsalia.global.ObjectArrayList;

/**
 * A GRANT statement (missing from the first commit, written from SqlParseActions, which builds it
 * from the object granted on, or null, the privilege and the grantees).
 */
class GrantPrivilegeCommand extends AbstractWriter {
	protected Parameter object;
	protected String action;
	protected ObjectArrayList to;

	protected GrantPrivilegeCommand(Parameter object, String action, ObjectArrayList to) {
		this.object = object;
		this.action = action;
		this.to = to;
	}
}
