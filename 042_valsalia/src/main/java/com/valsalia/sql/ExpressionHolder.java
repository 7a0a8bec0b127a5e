/*
 * Expression node with type code 120 that keeps its owning record-set context and an IntHashtable
 * source, both stored as given.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.sql.common.RecordSetContext;

class ExpressionHolder extends ExpressionBase
{

	protected RecordSetContext
	owner;
	protected IntHashtable source;       
	protected ExpressionHolder(RecordSetContext owner,IntHashtable source)
	{
		type = 120;
		this.owner = owner;
		this.source = source;     
	}

}
