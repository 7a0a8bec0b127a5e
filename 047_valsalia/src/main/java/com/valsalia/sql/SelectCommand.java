package com.valsalia.sql;

/**
 * A bound SELECT (command type 63) as AbstractConnection runs and caps it: its select list
 * (projection.expressions), ORDER BY, offset, the parts of a UNION with the union type before each
 * later part, the file of a SELECT INTO OUTFILE, and the source its result's metadata names.
 * Written from AbstractConnection and PreparedStatementImpl.
 */
class SelectCommand extends BoundStatement {
	static final class Projection {
		Object[] expressions;
	}

	final Projection projection = new Projection();
	Object orderBy;
	int offset;
	SelectCommand[] unionParts;
	int[] unionTypes;
	String outFile;
	Object source;
}
