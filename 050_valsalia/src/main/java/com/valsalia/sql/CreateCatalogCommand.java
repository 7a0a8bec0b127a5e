package com.valsalia.sql;

/** CREATE CATALOG [IF NOT EXISTS] name, as ParserActions builds it and DatabaseConnection runs it (type 2). */
class CreateCatalogCommand extends Command {
	protected String name;
	/** Non-null when IF NOT EXISTS was given. */
	protected Boolean ifNotExists;

	protected CreateCatalogCommand(String name, Boolean ifNotExists) {
		type = 2;
		this.name = name;
		this.ifNotExists = ifNotExists;
	}
}
