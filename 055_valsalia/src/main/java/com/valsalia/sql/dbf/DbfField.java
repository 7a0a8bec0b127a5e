/*
 * Holds one column descriptor on top of ColumnBase: raw name bytes, position, length and offset
 * values, a type byte and several flags. getTypeName returns nameBytes decoded by StringCodec with
 * a null argument.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.StringCodec;
import com.valsalia.sql.common.ColumnBase;

class DbfField extends ColumnBase{
	byte[] nameBytes = null, rawBytes = null;
	int position, length, offset;
	byte fieldType;
	boolean nullableFlag; 
	int reserved;
   	short flags;
   	boolean indexed, primaryKey, hidden;
   	
   	public String getTypeName(){
   		return this.resolveTypeName((String)null);
   	}
   	public String resolveTypeName(String xbase)
   	{
   		return StringCodec.decode(this.nameBytes,xbase);
   	}
	protected DbfField(int offset, int length){
		this.offset = offset;
		this.length = length;
	}
	protected DbfField(DbfField h1){
		this.copyFrom(h1);
	}
	
	/**
	 * The byte arrays are shared by reference, not duplicated. Position, length and offset are not
	 * assigned here.
	 */
	public void copyFrom(DbfField h1){
		super.copyFrom(h1);
		this.nameBytes = h1.nameBytes;
		this.rawBytes = h1.rawBytes;
		this.fieldType = h1.fieldType;
		this.nullableFlag = h1.nullableFlag;
		this.reserved = h1.reserved;
        this.flags = h1.flags;
        this.indexed = h1.indexed;
        this.primaryKey = h1.primaryKey;
        this.hidden = h1.hidden;
	}
}
