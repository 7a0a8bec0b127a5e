/*
 * Holds a Boolean option value under type code 23 together with its statement info.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;

class BooleanOption extends ObjectBase {
	protected Boolean value8;

	protected BooleanOption(Boolean value, StatementInfo op) {
		super(23, op);
		value8 = value;
	}
}
