/*
 * Holds a parsed UPDATE. The constructor requires the first table-clause element to be a
 * QualifiedName and keeps that clause as the buffer, the SET clauses, and the condition flattened
 * by ExpressionOps. collectRows adds one UPDATE COLUMN entry, with the alias, for every target
 * column of every SET clause.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.valsalia.value.ExpressionOps;

class UpdateStatement extends BufferedBase
{
    protected ObjectList setClauses, condition;

    protected UpdateStatement(ObjectList tableClause, ObjectList setClause,
	    Object condition) throws SQLException {
	// Any other first element raises a syntax error with code 270336.
	if (tableClause.get3(0) instanceof QualifiedName) {
	    commandType = 71;
	    buffer = tableClause;
	    setClauses = setClause;
	    this.condition = ExpressionOps.flattenOperands(condition,
		    1042);
	} else {
	    throw SqlErrors.createSqlException(
		    "Syntax Error: Only a updateable table name can be used as first table in Update SQL.",
		    270336);
	}
    }

    protected void collectRows(ObjectList statement) {
	super.collectRows(statement);
	for (int x = 0; x < setClauses.length(); x++) {
	    // Each SET clause is an Object[] whose first element lists its target columns.
	    ObjectList clause = (ObjectList) ((Object[]) setClauses.get3(x))[0];
	    for (int i = 0; i < clause.length(); i++) {
		statement.add(new Object[] { "UPDATE", "COLUMN",
			clause.get3(i), alias });
	    }
	}
    }
}
