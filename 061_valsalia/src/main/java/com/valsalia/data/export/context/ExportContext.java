/*
 * Holds a type registry, a metadata reader and a connection for one export, plus a flag set by the
 * constructor saying whether the context owns that connection. Both getters fail through
 * Preconditions.checkArgument until the connection is non-null.
 */
package com.valsalia.data.export.context;

import com.valsalia.data.export.metadata.MetaReader;
import com.valsalia.data.export.model2.TypeRegistry;
import com.valsalia.data.export.util.Preconditions;

import java.sql.Connection;

public class ExportContext {

	private TypeRegistry schema;
	private MetaReader database;
	private Connection connection;
	private boolean ownsConnection = true;

	public ExportContext(boolean ownsConnection) {
		this.ownsConnection = ownsConnection;
	}

	public TypeRegistry getSchema() {
		Preconditions.checkArgument(connection != null,
				"You should initiate the connection");
		return schema;
	}

	public MetaReader getDatabase() {
		Preconditions.checkArgument(connection != null,
				"You should initiate the connection");
		return database;
	}

}
