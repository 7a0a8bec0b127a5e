/*
 * Sheet record that adds a flag byte and a count, both written before the data that SheetRecord
 * itself writes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class FlaggedCountRecord extends SheetRecord
{
  byte flagByte;
  int count;

  protected FlaggedCountRecord(byte flagValue, int limit, int id, int order, int prev, int next, int ixfe)
  {
    super(id, order, prev, next, ixfe);
    flagByte = flagValue;
    count = limit;
  }

  protected void writeData(ByteArrayBuffer ao, BiffWorkbook ac)
  {
	ao.writeByte(flagByte);
	ao.writeShort(count);
	// The superclass data comes last, so readers meet the flag and count first.
	super.writeData(ao, ac);
  }
}
