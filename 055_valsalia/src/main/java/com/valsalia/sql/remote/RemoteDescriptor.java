/*
 * Holds qualified column names, a name, and a concurrency defaulting to read-only.
 */
package com.valsalia.sql.remote;

import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;

public class RemoteDescriptor {
	QualifiedName[] columns;
	String name;
	transient int resultType = ResultSet.CONCUR_READ_ONLY;
}
