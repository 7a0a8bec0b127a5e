/*
 * Contract for an rvalue in an expression: evaluate returns its value for a row and encoding, and
 * compare returns an int for a row.
 */
package com.valsalia.expr;

import com.valsalia.global.SqlElement;
import com.valsalia.global.SqlNode;

import java.sql.SQLException;

/**
 * Abstraction representing a usable rvalue.
 *
 */

public interface Operand extends SqlNode, SqlElement {
	//以指定字符编码取得此值
	public Object evaluate(int row, String encoding) throws SQLException;
	public int compare(int row) throws SQLException;
}
