package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.column.TableFactory;
import com.valsalia.data.export.dialect2.JdbcUtils;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads schemas, tables and columns through the driver's DatabaseMetaData, and matches table
 * names exactly. A database without schemas has one, named by its catalog.
 */
class CaseSensitiveMetadata extends SchemaCachingMetadata {

	/** Set when the schemas came from the catalog, so metadata calls pass no schema pattern. */
	private boolean catalogOnly;

	CaseSensitiveMetadata(Connection con, TypeProvider typeReg) {
		super(con, typeReg);
	}

	protected boolean namesMatch(String name1, String name2) {
		return name1.equals(name2);
	}

	private String schemaPattern(QualifiedName schema) {
		return catalogOnly ? null : schema.getTableName();
	}

	protected void loadFromCatalogs() throws SQLException {
		ResultSet rs = connection.getMetaData().getSchemas();
		try {
			while (rs.next()) {
				addSchema(TableFactory.createSchema(null, rs.getString("TABLE_SCHEM")));
			}
		} finally {
			JdbcUtils.close(rs, false);
		}
		if (schemas.isEmpty()) {
			catalogOnly = true;
			String catalog = connection.getCatalog();
			addSchema(TableFactory.createSchema(null, catalog == null ? "" : catalog));
		}
	}

	protected void loadTables(QualifiedName owner) throws SQLException {
		ResultSet rs = connection.getMetaData().getTables(null, schemaPattern(owner), "%", null);
		try {
			while (rs.next()) {
				String type = rs.getString("TABLE_TYPE");
				addTable(TableFactory.createTable(owner, rs.getString("TABLE_NAME"), !"VIEW".equals(type)));
			}
		} finally {
			JdbcUtils.close(rs, false);
		}
	}

	protected void loadColumns(Table source, TypeProvider typeReg) throws SQLException {
		ResultSet rs = connection.getMetaData().getColumns(null, schemaPattern(source.getOwner()), source.getName(), "%");
		try {
			while (rs.next()) {
				DataType type = typeReg.getType(rs.getString("TYPE_NAME"));
				// Unknown type names fall back to varchar, as the other metadata readers do.
				if (type == null)
					type = typeReg.getType("varchar");
				boolean nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
				addColumn(source, TableFactory.createColumn(rs.getString("COLUMN_NAME"), type, nullable,
						rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("ORDINAL_POSITION")));
			}
		} finally {
			JdbcUtils.close(rs, false);
		}
	}
}
