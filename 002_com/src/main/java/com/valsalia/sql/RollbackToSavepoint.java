/*
 * Command that rolls back to a named savepoint: it adds a ROLLBACK SAVEPOINT row with the name and
 * SQL text, then calls the base writer.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class RollbackToSavepoint extends BaseSqlCommand {
	String savepointName;

	protected RollbackToSavepoint(String savepointName) {
		this.commandType = 183;
		this.savepointName = savepointName;
	}
	
	protected void writeSql(ObjectList linkedList) {
		linkedList.add(new Object[]{"ROLLBACK", "SAVEPOINT", savepointName, sqlText});
		super.writeSql(linkedList);
	}
}
