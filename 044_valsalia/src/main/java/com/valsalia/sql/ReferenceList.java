package com.valsalia.sql;

import com.valsalia.sql.common.SessionBase;

/**
 * 事务链：更新记录时同步链上其它记录的列号
 */
public class ReferenceList extends TransactionManager {

	public ReferenceList(SessionBase connection) {
		super(connection);
	}

	/** 将指定的记录行更新 ，同时更新在事务链上的记录 */
	public void updateRef(int newValue, CursorRow rf) {
		// rf keeps its record lock until the transaction ends.
		addPrepared(rf);
		// 把更新后的值修改
		((RecordStore) rf.cursor).replaceRecord(newValue, rf);

		// 同步事务链
		for (int i = 0; i < actions.elements(); i++) {
			CursorRow row = (CursorRow) actions.getRaw(i);
			// Rows on the same cursor still pointing at newValue take rf's columnIndex, keeping
			// the chain in step.
			if (row.columnIndex == newValue && row.cursor == rf.cursor)
				row.columnIndex = rf.columnIndex;
		}
	}

}
