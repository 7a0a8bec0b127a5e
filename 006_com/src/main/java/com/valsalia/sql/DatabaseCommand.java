package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.Parameter;

/**
 * CREATE DATABASE [IF NOT EXISTS] name, its content optionally read from a parameter's stream;
 * opCode 8.
 */
class DatabaseCommand extends BaseDdl {
	protected Boolean ifNotExists;
	protected String databaseName;
	protected Parameter dataSource;

	protected DatabaseCommand(Boolean ifNotExists, String databaseName, Parameter dataSource) {
		type = 8;
		this.ifNotExists = ifNotExists;
		this.databaseName = databaseName;
		this.dataSource = dataSource;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "CREATE DATABASE", "DATABASE", databaseName, name });
		super.writeTo(list);
	}
}
