package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A table a query's columns come from (AliasedColumn's base, the table that gives the column) that
 * lists its own tables in a statement's description (SelectNode.emitTableRef): it adds rows of the
 * form {prefix, "TABLE", name, ref, alias} for statement. Written from those callers.
 */
interface TableSource {
	void emitTables(ObjectArrayList out, SqlCommand statement, String prefix, String ref);
}
