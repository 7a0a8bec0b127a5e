/*
 * Holds a query filter's conditions and decides, before rows are read, whether it can ever match.
 * values holds the condition objects, and the int arrays index into values. bindColumns first
 * evaluates the conditions listed in positions. Then, for each keyPairs entry, it hands a
 * condition to a cursor and files its index in mapping or in backupMapping depending on the
 * cursor's result. matches later evaluates one backupMapping entry.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;

class ColumnFilter {
	protected boolean disabled = false, valid;
	protected Object[] values = null;
	protected int[] positions = null;
	protected int[][][] mapping = null, backupMapping = null;
	protected int[][] keyPairs = null;
	protected int[][][] savedMapping;
	protected RowData[][] entries;

	
	/**
	 * Binds all columns
	 * @return false if disabled or at least one condition is never true
	 */
	boolean bindColumns(QueryState state, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
		if (disabled)
			return false;
		if (!matchAll(values, positions, options.mode, options.encoding))
			return false;
		if (keyPairs != null) {
			// The first call snapshots both slot-0 maps; later calls restore them. Without this,
			// the appends below would pile up across repeated binds instead of starting from the
			// same state.
			if (this.savedMapping == null) {
				this.savedMapping = new int[][][] { com.dorlafen.global.ArgumentUtil.copy(this.mapping[0]), com.dorlafen.global.ArgumentUtil.copy(this.backupMapping[0]) };
			} else {
				this.mapping[0] = com.dorlafen.global.ArgumentUtil.copy(this.savedMapping[0]);
				this.backupMapping[0] = com.dorlafen.global.ArgumentUtil.copy(this.savedMapping[1]);
			}
			for (int i = 0; i < keyPairs.length; i++) {
				int cursorIdx=keyPairs[i][0];			
				AbstractMetadataResult multiCursor = state.cursors[cursorIdx];
				int smallIdx=keyPairs[i][1];
				SqlExpr expr = (SqlExpr) values[smallIdx];
				String colName = AbstractTable.formatExpression(multiCursor, expr.left);
				int flags=multiCursor.doUpdate(expr.op,colName,new Object[]{expr.left,options});
				
				int[][][] storeMap;
				// A zero or negative result, or bit 128 set, files the index in backupMapping,
				// where matches evaluates it later. Any other result files it in mapping and
				// replaces the value with an expression built by the cursor.
				if (flags<=0||(flags & 128)!=0){
					storeMap = backupMapping;
				}else{
					storeMap = this.mapping;
					values[smallIdx] = CursorUtil.createExpression(multiCursor,expr.op, expr.left, expr.right, colName,  Operators.toSqlString(expr.left),0);
				}
				
				storeMap[0][cursorIdx] = com.dorlafen.global.ArgumentUtil.append(storeMap[0][cursorIdx], smallIdx);
			}
		}
		return true;
	}
	
	
	protected boolean matches(int index3, int index1, int mode, String encoding)throws SQLException {
		return matchAll(this.values, this.backupMapping[index3][index1], mode, encoding);
	}
	
	/**
	 * Stops at the first false condition; a null index array means no conditions and yields true.
	 */
	private final static boolean matchAll(Object[] values, int[] smallIndexes, int mode,String encoding)throws SQLException {
		if (smallIndexes != null) {
			for (int i = 0; i < smallIndexes.length; i++) {
				if (!Operators.asBoolean(values[smallIndexes[i]], mode, encoding))
					return false;
			}
		}
		return true;
	}
}
