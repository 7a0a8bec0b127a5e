/*
 * Command of type 142 that stores a table name and a list of values, each as given.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

class ValueCommand extends Command {

	protected TableName sqlValue;
	protected ObjectList valueList;
	
	protected ValueCommand(TableName sqlValue,ObjectList valueList){
		this.type=142;
		this.sqlValue=sqlValue;
		this.valueList=valueList;
	}
}
