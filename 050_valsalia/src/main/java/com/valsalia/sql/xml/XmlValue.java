/*
 * Value source for one column of an XML result. It keeps the XmlColumn and the owning
 * XmlTableStore so display length can come from the store's widest value in that column.
 */
package com.valsalia.sql.xml;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.ResultReader;
import com.valsalia.sql.ValueSource;
import com.valsalia.sql.common.TableName;

final class XmlValue extends ValueSource {

	transient XmlColumn column;
	transient XmlTableStore owner;

	protected XmlValue(XmlTableStore owner ,ResultReader table,int row,TableName tableName,XmlColumn column,final String columnPath){
		// The column's position and its path, from resolve, become the base descriptor's index and
		// name.
		super(table,row,tableName,column.index,column.resolve(columnPath),column,columnPath);
		this.column=column;
		this.owner=owner;
	}
	private XmlValue(){
	}
	@Override
	protected Object clone(){
		// The private constructor leaves all fields empty; copyDescriptor then fills the
		// descriptor and column, and owner is copied by reference.
		XmlValue xmlValue=new XmlValue();
		xmlValue.copyDescriptor(this);
		xmlValue.owner=owner;
		return xmlValue;
	}
	@Override
	public void copyDescriptor(ColumnDescriptor colDesc){
		super.copyDescriptor(colDesc);
		// colDesc must be an XmlValue, or the cast throws ClassCastException.
		column=((XmlValue)colDesc).column;
	}
	@Override
	public int getDisplayLength(){
		// Without an owner, the base class's display length is used.
		return owner!=null?owner.getColumnMaxLength(column.index):super.getDisplayLength();
	}
}
