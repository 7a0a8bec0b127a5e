/*
 * Holds a cursor's connection, read-only flag and payload together with one or two row lists, with
 * type set to 73.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

class CursorHolder extends BaseIndex {
	protected ConnectionInfo connection;
	protected Boolean readOnly;
	protected ObjectArrayList primaryList;
	protected ObjectArrayList secondaryList;
	protected Object payload;

	protected CursorHolder(ConnectionInfo connInfo
			,Boolean readOnly,Object rowsOrInfo,Object temporaryHandle)
	{
		super();
		type = 73;
		connection = connInfo;
		this.readOnly = readOnly;
		payload = temporaryHandle;
		// rowsOrInfo is either one list, or an array holding the primary list and then the
		// secondary list; any other value leaves both lists null.
		if(rowsOrInfo instanceof ObjectArrayList)
			primaryList = (ObjectArrayList)rowsOrInfo;
		else
			if(rowsOrInfo instanceof Object[]){
				Object[] os = (Object[])rowsOrInfo;
				primaryList = (ObjectArrayList)os[0];
				secondaryList = (ObjectArrayList)os[1];
			}
	}

}
