package com.valsalia.sql.excel;

import com.valsalia.global.BinaryBuffer;

/**
 * Adds nothing to RawRecord; the type and content are passed straight through.
 */
class SimpleRecord extends RawRecord
{
	protected SimpleRecord(int type, BinaryBuffer content)
	{
		super(type, content);
	}
}
