/*
 * Command of type 71 that stores a table name, a value list and one extra value, each as given.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

class ObjectCommand extends Command {

	protected TableName sqlValue;
	protected ObjectList valueList;
	protected Object value;
	
	protected ObjectCommand(TableName sqlValue,ObjectList valueList,Object value){
		this.type=71;
		this.sqlValue=sqlValue;
		this.valueList=valueList;
		this.value=value;
	}
}
