package com.valsalia.aggregate;

import com.valsalia.global.ComparableValue;
import com.valsalia.global.ValueSource;
import com.valsalia.sql.common.TypeUtil;

/**
 * A bare name in a column's default or computed expression (AccessTable.initColumns): the name as
 * written (getValue), and the value it stands for once one is set (a YES or NO default becomes
 * TRUE or FALSE), which it gives when evaluated. Written from AccessTable.
 */
public class NameReference implements ValueSource {
	private final ComparableValue name;
	private Object value;

	public NameReference(ComparableValue name) {
		this.name = name;
	}

	public ComparableValue getValue() {
		return name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getObject(int mode, String charset) {
		return value;
	}

	public int getSqlType() {
		return TypeUtil.getSqlType(value);
	}

	public int getValueAt(int j) {
		return getSqlType();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(name);
	}

	public Object clone() {
		NameReference copy = new NameReference(name);
		copy.value = value;
		return copy;
	}
}
