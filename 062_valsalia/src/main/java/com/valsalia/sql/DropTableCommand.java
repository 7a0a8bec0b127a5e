/*
 * Command object for dropping a table: the constructor sets command type 22 and keeps the table
 * and if-exists flag, and appendTo adds the keywords, table and text before the superclass
 * entries.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * Holds parameters for a drop table command.
 *
 */
class DropTableCommand extends AbstractWriter {
protected ObjectName table;
protected Boolean ifExists;


protected DropTableCommand(ObjectName table, Boolean ifExists) {
	commandType = 22;
	this.table = table;
	this.ifExists = ifExists;
}

protected void appendTo(ObjectArrayList list) {
	list.add((Object) new Object[] {"DROP TABLE",
			"TABLE",
			table, text});
	super.appendTo(list);
}

}
