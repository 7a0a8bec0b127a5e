/*
 * Expression node with type code 76 for a parameter. It keeps the owning context and the source
 * list, and stores the value as a list made by Operators.toList with argument 63.
 */
package com.valsalia.sql;

import com.valsalia.expression.Operators;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.RecordSetContext;

/**
 * Represents a parameter to SQL statement using internally
 */
class ParamBinding extends ExpressionBase
{

	protected RecordSetContext owner;
	protected ObjectList source;
	protected ObjectList converted;

	protected ParamBinding(RecordSetContext owner,ObjectList p,Object v)
	{
		type = 76;
		this.owner = owner;
		source = p;
		converted = Operators.toList(v,63);
	}

}
