package com.valsalia.data.export.meta;

import com.valsalia.data.export.dialect2.Dialect;
import com.valsalia.data.export.mapping3.TypeProvider;
import com.valsalia.data.export.util.Preconditions;

import java.sql.Connection;

/**
 * A factory for creating Metadata objects.
 */
public class MetadataFactory {

	private MetadataFactory() {
	}

	/**
	 * Create metadata source.
	 * @param connection
	 *            the connection
	 * @param dialect
	 *            the dialect
	 * @param typeRegistry
	 *            the type registry
	 * @param dynamicGet
	 *            the dynamic get
	 * @param commaJoin
	 *            the comma join
	 * @return the metadata source
	 */
	public static MetadataSource create(Connection connection, Dialect dialect,
			TypeProvider typeRegistry, boolean dynamicGet, boolean commaJoin) {
		// Types load before any dialect check, so they are also loaded when null is returned.
		typeRegistry.loadTypes(connection);
		MssqlMetadata impl = null;
		// Excel uses case-insensitive table names. With dynamicGet set, every dialect yields null.
		if (dialect == Dialect.EXCEL) {
			if (dynamicGet)
				return null;

			return new CaseInsensitiveMetadata(connection, typeRegistry);
		}

		if (dynamicGet)
			return null;
		// Only SYBASE uses the sys* catalog queries; commaJoin picks comma joins over left joins.
		if (dialect == Dialect.SYBASE)
			impl = new MssqlMetadata(connection, typeRegistry, commaJoin);

		if (impl == null) {
			// Any other dialect fails the argument check here.
			Preconditions.checkArgument(false, "Unsupport database ");
		}

		return impl;
	}
}
