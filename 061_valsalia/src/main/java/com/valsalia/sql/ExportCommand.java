package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * Statement 188 (in no file), written from ParserActions, which makes it from a list of values,
 * and the connection, which sets variables from it.
 */
class ExportCommand extends BaseIndex {
	ObjectArrayList data;

	protected ExportCommand(ObjectArrayList data) {
		type = 188;
		this.data = data;
	}
}
