/*
 * Tests chosen values with ParamUtil.test for a statement type and name. check reads the positions
 * listed in indexes, while checkAt reads the position list that cellMap holds for a record and
 * outer file.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;

import java.sql.SQLException;

class ConstraintChecker {
	protected boolean disabled = false;
	protected Object []values = null;
	protected int []indexes = null;
	protected int [][][]mapping = null;
	protected int [][][]cellMap = null;
	
	boolean check(int type, String name) throws SQLException {
		// A disabled checker reports false rather than skipping the test.
		return disabled ? false : checkAll(values, indexes, type, name);
	}
	
	protected boolean checkAt(int record, int outerFile, int type, String name) throws SQLException {
		return checkAll(values, cellMap[record][outerFile], type, name);
	}
	
	private final static boolean checkAll(Object []value, int []index, int type, String name) 
		throws SQLException {
		// A null index list passes; the first failing value stops the loop with false.
		if (index == null) return true;
		for (int i = 0; i < index.length; i++) {
			if (!ParamUtil.test(value[index[i]], type, name)) {
				return false;
			}
		}
		
		return true;
	}
}
