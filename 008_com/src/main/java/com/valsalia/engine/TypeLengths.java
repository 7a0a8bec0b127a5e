package com.valsalia.engine;

import java.sql.SQLException;

import com.valsalia.expression.ExpressionUtil;

/**
 * How many bytes a value of a type takes in a row, and which types are kept out of the row.
 */
public final class TypeLengths {

	private TypeLengths() {
	}

	/** Whether values of the type are large objects kept out of the row (LOBs, long text and binary, objects). */
	public static boolean isOutOfRow(int type) {
		switch (type) {
		case -4:
		case -1:
		case 1113:
		case 1114:
		case 2000:
		case 2004:
		case 2005:
		case 2009:
			return true;
		default:
			return false;
		}
	}

	/** The type's fixed width, else the value's own length. */
	public static int getLength(int type, Object value, int mode, String encoding) throws SQLException {
		int width = ExpressionUtil.cachedResult(type);
		return width > 0 ? width : ExpressionUtil.query(value, type, mode, encoding);
	}
}
