/*
 * Same column model as BaseColumn but built on NamedItem: the constructor stores every field as
 * given, getPrecision and getScale consult the type's TypeValidator and return NO_VALUE when it
 * does not support the value, and the string forms map NO_VALUE to "". describe and compare follow
 * the same rules as in BaseColumn.
 */
package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.PrecisionException;
import com.valsalia.data.export.mapping3.TypeValidator;

class DefaultColumn extends NamedItem implements Column{
	protected boolean nullable=true;
	protected int precision=UNSET_VALUE;
	protected int scale=UNSET_VALUE;
	protected DataType type;
	protected int ordinal=-1;
	DefaultColumn(String aName,DataType aType,boolean isnull,int aPrecision,int aScale,int aOrderid) {
		super(aName);
		this.type=aType;
		this.nullable=isnull;
		this.precision=aPrecision;
		this.scale=aScale;
		this.ordinal=aOrderid;
	}

	public int compare(Object left, Object right) {
		DefaultColumn leftC=(DefaultColumn)left;
		DefaultColumn rightC=(DefaultColumn)right;
		// Descending by ordinal: ordinals 2 and 5 give 5 - 2 = 3, which places the ordinal-2
		// column after the ordinal-5 one. Arguments that are not DefaultColumn fail the cast.
		return rightC.getOrdinal()-leftC.getOrdinal();
	}
	public int getOrdinal() {
		return this.ordinal;
	}

	/**
	 * 获得字段类型
	 * @return DataType
	 */
	public DataType getType(){
		return this.type;
	}

	/**
	 * 获得字段名称
	 * @return String
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * 获得字段的精度，若不支持返回NO_VALUE
	 * @return int
	 */
	public int getPrecision() {
		TypeValidator tv=type.getPrecisionSpec();
		if(tv.supportsPrecision())
			return this.precision;
		return NO_VALUE;
	}
	public String getPrecisionString() {
		int val=getPrecision();
		if(val==NO_VALUE){
			return "";
		}
		return String.valueOf(val);
	}
	public String describe() throws PrecisionException{
		StringBuffer sb=new StringBuffer();
		sb.append(getName());
		sb.append("  ");
		// Passes the stored precision and scale even when the type does not support them, and any
		// PrecisionException from checkPrecision propagates to the caller.
		sb.append(type.checkPrecision(this.precision,this.scale));
		return sb.toString();
	}

	/**
	 * 获得字段的小数位数，若不支持返回NO_VALUE
	 * @return int
	 */
	public int getScale(){
		TypeValidator tv=type.getPrecisionSpec();
		if(tv.supportsScale())
			return this.scale;
		return NO_VALUE;
	}

	/**
	 * 获得字段的小数位数字符串，若不支持返回空串
	 * @return String
	 */
	public String getScaleString(){
		int val=getScale();
		// Also matches an unset scale, since UNSET_VALUE equals NO_VALUE.
		if(val==NO_VALUE)
			return "";
		return String.valueOf(val);
	}
	/**
	 * @return boolean
	 */
	public boolean isNullable() {
		return this.nullable;
	}

}
