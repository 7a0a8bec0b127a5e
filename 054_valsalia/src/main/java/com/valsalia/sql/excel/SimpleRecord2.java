/*
 * Adds nothing to RawRecord; passes type and raw data straight through.
 */
package com.valsalia.sql.excel;

class SimpleRecord2 extends RawRecord
{
	protected SimpleRecord2( int typ, com.valsalia.global.ByteArrayBuffer rawData )
	{
		super( typ, rawData );
	}
}
