package com.valsalia.sql.access;

/**
 * The parts of a stored delete query while its SQL is rebuilt from MSysQueries.
 */
class DeleteQuery {
	String definition;
	String tableName;
	String whereClause;
	String sql;
}
