package com.valsalia.sql;

import com.valsalia.sql.common.ObjectName;

/**
 * The statement BaseConnection runs under command type 15, handing its name and IF EXISTS to
 * packTable (missing from the first commit, written from BaseConnection and SqlParseActions,
 * which builds it from the name's text and the IF EXISTS flag).
 */
class DropSchemaCommand extends AbstractWriter {
	protected ObjectName schemaName;
	protected Boolean ifExists;

	protected DropSchemaCommand(String name, Boolean ifExists) {
		commandType = 15;
		schemaName = new ObjectName(name);
		this.ifExists = ifExists;
	}
}
