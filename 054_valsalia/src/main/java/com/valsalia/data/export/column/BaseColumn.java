/*
 * Holds one column's metadata (name, data type, nullability, precision, scale and ordinal).
 * Precision and scale are reported only when the type's precision spec supports them; otherwise
 * they fall back to NO_VALUE, which the string getters turn into an empty string. describe joins
 * the name with the type's own check of the raw precision and scale, and compare orders columns by
 * ordinal.
 */
package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.PrecisionException;

class BaseColumn extends NamedBase implements Column {
	protected boolean nullable=true;
	protected int precision=UNSET_VALUE;
	protected int scale=UNSET_VALUE;
	protected DataType type;
	protected int ordinal=-1;
	BaseColumn(String aName,DataType aType,boolean isnull,int aPrecision,int aScale,int aOrderid) {
		super(aName);
		this.type=aType;
		this.nullable=isnull;
		this.precision=aPrecision;
		this.scale=aScale;
		this.ordinal=aOrderid;
	}

	/**
	 * @return boolean
	 */
	public boolean isNullable() {
		return this.nullable;
	}

	/**
	 * 获得字段的精度，若不支持返回NO_VALUE
	 * @return int
	 */
	public int getPrecision() {
		if(this.type.getPrecisionSpec().supportsPrecision())
			return this.precision;
		return NO_VALUE;
	}
	/**
	 * 获得字段的精度字符串，若不支持返回空串
	 * @return String
	 */
	public String getPrecisionString() {
		// Because UNSET_VALUE and NO_VALUE are the same number, a precision that was never set
		// also yields "" here.
		int val=getPrecision();
		if(val==NO_VALUE){
			return "";
		}
		return String.valueOf(val);
	}
	/**
	 * 获得字段的小数位数，若不支持返回NO_VALUE
	 * @return int
	 */
	public int getScale() {
		if (this.type.getPrecisionSpec().supportsScale())
			return this.scale;
		return NO_VALUE;
	}

	/**
	 * 获得字段的小数位数字符串，若不支持返回空串
	 * @return String
	 */
	public String getScaleString() {
		int val = getScale();
		if (val == Column.NO_VALUE)
			return "";
		return String.valueOf(val);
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
	public String describe() throws PrecisionException{
		StringBuffer sb=new StringBuffer();
		sb.append(getName());
		sb.append("  ");
		// Uses the raw fields rather than getPrecision/getScale, so values the type does not
		// support still reach checkPrecision, which may throw PrecisionException.
		sb.append(type.checkPrecision(this.precision,this.scale));
		return sb.toString();
	}
	public int getOrdinal() {
		return this.ordinal;
	}

	public int compare(Object left,Object right) {
		BaseColumn leftC=(BaseColumn)left;
		BaseColumn rightC=(BaseColumn)right;
		// Sorts by descending ordinal: for ordinals 1 and 3, compare(c1, c3) is 3 - 1 = 2, so c1
		// goes after c3. Both arguments must be BaseColumn or the cast throws ClassCastException.
		return rightC.getOrdinal()-leftC.getOrdinal();
	}
}
