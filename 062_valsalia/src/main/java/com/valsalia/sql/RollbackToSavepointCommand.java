/*
 * Rollback-to-savepoint command: the constructor sets command type 145 and keeps the savepoint
 * name, which appendTo adds with the keywords and text before the superclass entries.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * Holds parameters for a rollback to savepoint command.
 *
 */
class RollbackToSavepointCommand extends AbstractWriter {
String savepointName;


protected RollbackToSavepointCommand(String savepointName) {
	commandType = 145;
	this.savepointName = savepointName;
}

protected void appendTo(ObjectArrayList list) {
	list.add((Object) new Object[] {"ROLLBACK", 
			"SAVEPOINT", 
			savepointName, text});
	super.appendTo(list);
}

}
