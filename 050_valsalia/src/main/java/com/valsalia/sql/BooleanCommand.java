/*
 * Command of type 79 that stores a table name and a Boolean flag as given.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

class BooleanCommand extends Command {
	protected TableName sqlValue;
	protected Boolean flag;
	protected BooleanCommand(TableName sqlValue,Boolean flag){
		this.type=79;
		this.sqlValue=sqlValue;
		this.flag=flag;
	}
}
