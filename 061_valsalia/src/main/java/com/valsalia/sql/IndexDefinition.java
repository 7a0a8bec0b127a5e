/*
 * Describes one index: its type constant, name, key expression, optional filter and sort
 * expression, and key length. IndexedTable.writeIndexPage turns these fields into a header page.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;

import java.sql.SQLException;

public class IndexDefinition {
	
	public static final int TYPE_NORMAL=0;
	public static final int TYPE_UNIQUE=1;
	public static final int TYPE_PRIMARY=2;
	public static final int TYPE_FOREIGN=3;
	public static final int TYPE_EXPRESSION=4;
	public int indexType;

	
	private Object name;

	
	public String expression;

	
	public String sortExpression=null;



	public boolean flagged;
	public Object keyValue;
	public Object filter=null;
	public int keyLength;
	public String decodeName(String encoding) {
		if (name instanceof String) return (String)name;
		return StringUtil.decode((byte[])name, encoding);
	}

	/**
	 * String, byte[] and null are stored as given, and a char[] is converted first. Any other type
	 * raises an SQLException with code 139264.
	 */
	public void setName(Object name) throws SQLException {
		if (name instanceof String || name instanceof byte[] || name == null) {
			this.name = name;
		} else if (name instanceof char[]) {
			this.name = ObjectArrayUtil.fromChars((char[])name);
		} else {
			throw SQLState.SQLException(
					"Inner error: unexpected index name object type "
							+ ObjectArrayUtil.typeName(name, null),
					139264);
		}
	}

	/**
	 * keyValue and filter are not copied, so the target keeps its own.
	 */
	public void copyFrom(IndexDefinition other) {
		indexType			= other.indexType;
		name			    = other.name;
		expression     = other.expression;
		sortExpression = other.sortExpression;
		flagged        = other.flagged;
		keyLength      = other.keyLength;
	}
	
}
