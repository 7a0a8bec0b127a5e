package com.valsalia.sql;

import com.valsalia.expression.ValueConverter;
import com.valsalia.global.TypedValue;
import com.valsalia.sql.common.RecordSetContext;

/**
 * Represents a parameter to SQL statement using internally
 */
class ParamBinding extends ExpressionBase
{

	protected RecordSetContext owner;
	protected TypedValue source;
	protected TypedValue converted;

	protected ParamBinding(RecordSetContext owner,TypedValue p,Object v)
	{
		type = 76;
		this.owner = owner;
		source = p;
		// It is computed once here from v with code 63, and nothing in this class recomputes it.
		converted = ValueConverter.toValue(v,63);
	}

}
