/*
 * Binds a column record of an XML table to its ColumnValue and to a TypeMapper that turns the
 * column's radix into a JDBC type. clone goes through the private no-argument constructor and
 * copyFrom, so the copy shares both references. tableName and owner are transient and come back
 * null after deserialization, and getJdbcType then falls back to the inherited type.
 */
package com.valsalia.sql.xml;

import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.Database;
import com.valsalia.sql.IndexedRecord;
import com.valsalia.sql.common.ColumnMeta;

class XmlCursor extends IndexedRecord
{
	protected XmlCursor(TypeMapper tm,Database db
					  ,int c,ColumnMeta owner
					  ,ColumnValue csfl,String tableColumnName)
	{
		super(db,c,owner,csfl.radix
			, csfl.columnName,csfl,tableColumnName);
		this.tableName = csfl;
		this.owner = tm;
	}
	
	private XmlCursor(){}
	protected Object clone() 
	{
		XmlCursor ret = new XmlCursor();
		ret.copyFrom(this);
		return ret;
	}
	
	transient ColumnValue tableName;
	transient TypeMapper owner;
	/**
	 * t must be an XmlCursor; owner is copied, so a clone reports the same mapped JDBC type.
	 */
	public void copyFrom(com.valsalia.sql.BaseRecord t) 
	{
		super.copyFrom(t);
		// Throws ClassCastException when t is not an XmlCursor.
		tableName = ((XmlCursor)t).tableName;
		owner = ((XmlCursor)t).owner;
	}
	
	public int getJdbcType() 
	{ 
		if(owner !=null)
			return owner.mapType(tableName.radix);			
		return super.getJdbcType();
	}
}
