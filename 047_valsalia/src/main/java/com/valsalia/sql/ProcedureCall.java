package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The statement a callable statement runs a stored procedure's body through (CallableStatementImpl
 * keeps one for each procedure call of its SQL): the body prepared on the same connection, its
 * cursor scrollable and updatable and closed at commit. Written from CallableStatementImpl.
 */
class ProcedureCall {
	final CallableStatementImpl statement;

	ProcedureCall(AbstractConnection connection, CallableStatementImpl owner, String body) throws SQLException {
		this.statement = (CallableStatementImpl) connection.prepareCall(body, ResultSet.TYPE_SCROLL_INSENSITIVE,
			ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}
}
