package com.valsalia.sql;

import com.valsalia.expr.ParameterExpression;

/**
 * CREATE DATABASE [IF NOT EXISTS] name [source], as ParserActions builds it and DatabaseConnection
 * runs it (type 5): the source, a parameter, gives the stream the database is made from.
 */
class CreateDatabaseCommand extends Command {
	protected String name;
	/** Non-null when IF NOT EXISTS was given. */
	protected Boolean ifNotExists;
	/** Null for an empty database. */
	protected ParameterExpression source;

	protected CreateDatabaseCommand(String name, Boolean ifNotExists, ParameterExpression source) {
		type = 5;
		this.name = name;
		this.ifNotExists = ifNotExists;
		this.source = source;
	}
}
