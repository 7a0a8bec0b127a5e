/*
 * Creates a catalog with CREATE CATALOG and adds it to the children as a Namespace; loading comes
 * from MetadataLoader.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.util.SqlExecutor;

import java.sql.Connection;
import java.sql.SQLException;

public class CatalogContainer extends MetadataLoader {

	public CatalogContainer(String name, Connection conn) {
		super(name, conn);
	}

	public Namespace createSchema(Connection conn, String name,
			String tableSpace) {

		int r = SqlExecutor.executeUpdate(conn, "CREATE CATALOG "
				+ quoteIdentifier(name));
		// A negative update result returns null and leaves the children unchanged.
		if (r >= 0) {
			Namespace n = new Namespace(name, null, this);
			this.getChildren().add(n);
			return n;
		}
		return null;
	}

	private String quoteIdentifier(String identifier) {
		String quote = "\"";
		String folded = identifier;
		// Without metadata, the name keeps its case and is wrapped in a double quote; a blank
		// quote string from the driver also falls back to the double quote.
		if (this.metaData != null) {
			try {
				String q = this.metaData.getIdentifierQuoteString();
				if (q != null && q.trim().length() > 0)
					quote = q.trim();
				if (this.metaData.storesUpperCaseIdentifiers())
					folded = identifier.toUpperCase();
				else if (this.metaData.storesLowerCaseIdentifiers())
					folded = identifier.toLowerCase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Embedded quote characters are doubled, so a"b becomes "A""B" under upper-case storage.
		return quote + folded.replace(quote, quote + quote) + quote;
	}

}
