package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.TableName;

/**
 * CREATE SEQUENCE name options, as ParserActions builds it and DatabaseConnection hands it to
 * UserCommands.createUser (type 8).
 */
class CreateUserCommand extends Command {
	protected TableName user;
	/** The parser's flag before the name; non-null when given. */
	protected Boolean ifNotExists;
	protected IntHashMap password;

	protected CreateUserCommand(TableName user, Boolean ifNotExists, IntHashMap password) {
		type = 8;
		this.user = user;
		this.ifNotExists = ifNotExists;
		this.password = password;
	}
}
