/*
 * Adds setters to BaseColumn that validate before writing. Each one checks a precision/scale pair
 * through a type's TypeValidator, and on a non-null message it throws IllegalArgumentException
 * with that message and leaves the column unchanged.
 */
package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;

class MutableColumn extends BaseColumn  implements DbTable{
		MutableColumn(String aName,DataType aType,boolean isnull,int aPrecision,int aScale,int aOrder) {
			super(aName,aType,isnull,aPrecision,aScale,aOrder);
		}

		/**
		 * 设置字段类型
		 * @param aType DataType
		 */
	public void setType(DataType aType)throws IllegalArgumentException {
		// The current precision and scale must already be valid for the new type before the switch
		// is made.
		String errorMessage=aType.getPrecisionSpec().checkPrecisionScale(this.precision,this.scale);
		if(errorMessage!=null){
			throw new IllegalArgumentException(errorMessage);
		}
		this.type=aType;
	}
	public void setNullable(boolean nullable)throws IllegalArgumentException{
		// Rejects nullable = true unless the current type reports isFixed(), while false is always
		// accepted.
		if (this.type.isFixed() == false &&
			nullable == true) {
			throw new IllegalArgumentException(
				"Data Type isn't allowed null, but set null");
		}
		this.nullable = nullable;
	}
	public void setPrecisionScale(int aPrecision, int aScale)throws  IllegalArgumentException {
			String errorMessage = this.type.getPrecisionSpec().checkPrecisionScale(aPrecision,aScale);
			if(errorMessage == null){
				this.precision=aPrecision;
				this.scale=aScale;
			}else{
				throw new IllegalArgumentException(errorMessage);
			}
	}

	/**
	 * Validates the new pair against the new type and then writes all three fields together. A
	 * type change that needs a different precision therefore never passes through an intermediate
	 * state that setType or setPrecisionScale would reject.
	 */
	public void setTypeWithPrecision(DataType type, int precision, int scale) throws IllegalArgumentException {
		String msg = type.getPrecisionSpec().checkPrecisionScale(precision, scale);
		if (msg == null) {
			this.type = type;
			this.precision = precision;
			this.scale = scale;
		} else {
			throw new IllegalArgumentException(msg);
		}
	}

}
