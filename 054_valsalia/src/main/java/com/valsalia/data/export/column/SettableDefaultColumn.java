/*
 * Mutable DefaultColumn whose setters first check a precision/scale pair through a TypeValidator.
 * A non-null message becomes an IllegalArgumentException and nothing is changed.
 */
package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.TypeValidator;

class SettableDefaultColumn extends DefaultColumn implements DbTable {
	SettableDefaultColumn(String aName,DataType aType,boolean isnull,int aPrecision,int aScale,int aOrderid) {
		super(aName,aType,isnull,aPrecision,aScale,aOrderid);
	}

	/**
	 * 设置字段类型
	 * @param aType DataType
	 */
	public void changeType(DataType aType) throws IllegalArgumentException {
		TypeValidator tv = aType.getPrecisionSpec();
		// Checks the column's existing precision and scale against the new type, so a type whose
		// rules they break is refused.
		String errorMessage = tv.checkPrecisionScale(this.precision, this.scale);
		if (errorMessage != null) {
			throw new IllegalArgumentException(errorMessage);
		}
		this.type = aType;
	}

	/**
	 * Use this instead of changeType followed by changePrecisionScale when the old pair would fail
	 * the new type. The new pair is validated against the new type, and all three fields are set
	 * together.
	 */
	public void setTypeWithPrecision(DataType type, int precision, int scale) throws IllegalArgumentException {
		TypeValidator tv = type.getPrecisionSpec();
		String msg = tv.checkPrecisionScale(precision, scale);
		if (msg != null) {
			throw new IllegalArgumentException(msg);
		}
		this.type = type;
		this.precision = precision;
		this.scale = scale;
	}

	public void setNullable(boolean nullable) throws IllegalArgumentException {
		// nullable = true is refused unless the type reports isFixed(), while setting false always
		// succeeds.
		if (this.type.isFixed() == false &&
			nullable == true) {
			throw new IllegalArgumentException(
				"Data Type isn't allowed null, but set null");
		}
		this.nullable = nullable;
	}

	public void changePrecisionScale(int aPrecision, int aScale) throws
		IllegalArgumentException {
		// Validated against the column's current type, not a pending one.
		TypeValidator tv = this.type.getPrecisionSpec();
		String errorMessage = tv.checkPrecisionScale(aPrecision, aScale);
		if (errorMessage == null) {
			this.precision = aPrecision;
			this.scale = aScale;
		}
		else {
			throw new IllegalArgumentException(errorMessage);
		}
	}
}
