/*
 * Holds a value together with a numeric type code and acts as an operand. Evaluation converts the
 * value for a row and database, then wraps it again with the same type. Rendering puts the type
 * name before or after the formatted value, depending on the type code. Equality compares type
 * codes and values after removing any Wrapper layers.
 */
package com.valsalia.expr;

import com.valsalia.global.ValueUtils;
import com.valsalia.sql.common.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 *	表示带类型信息的值
 */
public class TypedValue
			implements Operand, Measurable, Serializable {
	//去掉final 是在反序列化时设置
	public int type = -80298029;
	//原始值
	public Object value = null;

	protected TypedValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public boolean equals(Object x) {
		// Wrappers may nest, so every layer is removed before the type check.
		while (x instanceof Wrapper) {
			x = ((Wrapper) x).getValue();
		}
		if (x instanceof TypedValue) {
			if (this.type != ((TypedValue) x).type) {
				return false;
			}
			TypedValue t = (TypedValue) x;
			return ValueUtils.isEqual(this.value,t.value);
		}
		return false;
	}

	public final Object evaluate(int row, String database)
	throws SQLException {

		return ParamUtil.wrap(type, ParamUtil.convert(value, row, database));
	}
	public int compare(int row) throws SQLException {
		return ParamUtil.compareTyped(length(), value, row);
	}
	public String toString() {
		return appendValue(new StringBuffer(), false).toString();
	}
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}
	public StringBuffer appendTo(StringBuffer buffer) {
		return appendValue(buffer, true);
	}
	/**
	 * Type codes 24, 25 and 68 print the name directly before the value, and 150 and 151 print the
	 * value and then the name. All other codes put a space between name and value. appendTo allows
	 * quotes and toString does not.
	 */
	private StringBuffer appendValue(
			StringBuffer buffer, boolean allowQuotesToBeAdded) {
		String typeName = ParamUtil.typeName(type);
		int size = ParamUtil.byteSize(type);

		switch (type) {
		case 24 :
		case 25 :
		case 68 :
			buffer.append(typeName);
			return ValueFormatter.appendFormatted(buffer, size, value, allowQuotesToBeAdded);
		case 150 :
		case 151 :
			ValueFormatter.appendFormatted(buffer, size, value, allowQuotesToBeAdded);
			return buffer.append(typeName);
		default :
			buffer.append(typeName);
			buffer.append(' ');
			return ValueFormatter.appendFormatted(buffer, size, value, allowQuotesToBeAdded);
		}
	}
	public int getByteSize() {
		return ParamUtil.byteSize(type);
	}
	public boolean isNull() {
		return ParamUtil.isNullValue(value);
	}
	public final int length() {
		int n = ParamUtil.fixedLength(type);
		// When fixedLength returns -80298029, the length is measured from the value itself
		// instead.
		return (n == -80298029) ? TypeUtil.lengthOf(value) : n;
	}
	
	private void writeFields(ObjectOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeObject(value);
	}
	
	private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		in.readInt();//跳过占位值
		value = in.readObject();
	}
}
