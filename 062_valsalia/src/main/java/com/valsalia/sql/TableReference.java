package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.common.ObjectName;

/**
 * A sub-query in a FROM, referred to by its place (nodeIndex) among the tree nodes of the
 * statement it stands in, as SqlParseActions makes it and SelectBuilder lists it; its name is
 * the alias it is given, none if it has none.
 */
class TableReference extends ObjectName {
	protected final int nodeIndex;
	protected final ConnectionInfo info;

	protected TableReference(int nodeIndex, ConnectionInfo info) {
		this.nodeIndex = nodeIndex;
		this.info = info;
	}
}
