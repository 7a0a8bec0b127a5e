package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.common.TableName;

/**
 * Where a table file is opened: the session, the file's name, the name the statement gave, the
 * open type and the connection's settings.
 */
public class FileSheet extends Sheet {
	protected final TableName tableName;
	protected final int type;
	protected final ConnectionInfo info;

	public FileSheet(Session session, String fileName, TableName tableName, int type, ConnectionInfo info) {
		super(session, fileName);
		this.tableName = tableName;
		this.type = type;
		this.info = info;
	}

	public int getType() {
		return type;
	}
}
