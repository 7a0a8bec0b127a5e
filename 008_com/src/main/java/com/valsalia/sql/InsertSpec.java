/*
 * Compare node created with type code 14 that also carries an integer-keyed map of values.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.QualifiedName;

class InsertSpec extends CompareNode
{

	protected IntKeyHashMap values;

	protected InsertSpec(Boolean stmt, QualifiedName op, IntKeyHashMap values)
	{
		super(14, stmt, op);
		this.values = values;
	}
}
