/*
 * RawRecord subclass that adds nothing, passing type and content straight through.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class SimpleRecord extends RawRecord
{
	protected SimpleRecord(int type, ByteArrayBuffer content)
	{
		super(type, content);
	}
}
