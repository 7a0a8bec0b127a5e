/*
 * A Command with type code 182 naming the table it acts on.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

class TableCommand extends Command {
	
	protected TableName source;
	
	protected TableCommand(TableName source) {
		super();
		type = 182;
		this.source = source;
	}

}
