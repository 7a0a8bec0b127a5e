package com.valsalia.data.export.meta;

import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Abstract base class for implementations of {@link MetadataSource}.
 */
abstract class BaseMetadata implements MetadataSource {

	protected Connection connection = null;
	protected DatabaseMetaData metaData = null;
	TypeProvider typeRegistry = null;

	/**
	 * Instantiates a new Base metadata.
	 * @param con
	 *            the con
	 * @param reg
	 *            the reg
	 */
	BaseMetadata(Connection con, TypeProvider reg) {
		connection = con;
		typeRegistry = reg;
	}

	/**
	 * Ensure meta data.
	 */
	protected void ensureMetaData() {
		// Throws UnsupportedOperationException on a closed connection before metadata is fetched.
		checkConnection();
		if (metaData == null) {
			try {
				metaData = connection.getMetaData();

			} catch (SQLException e) {
				// A failing getMetaData only prints the trace and leaves metaData null, so the
				// next call tries again.
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Check connection.
	 */
	protected void checkConnection() {
		try {
			if (connection.isClosed()) {
				throw new UnsupportedOperationException("Connection have closed");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Failing to check the connection is reported the same way as a closed connection.
			throw new UnsupportedOperationException("Connection have closed");
		}
	}
}
