/*
 * Reads catalogs, schemas, tables and columns through standard JDBC DatabaseMetaData. Tables load
 * for every namespace during the bulk pass, while columns load per table when getColumns first
 * asks for them.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.types.TypeRegistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetadataLoader extends AbstractContainer {
	public MetadataLoader(String name, Connection conn) {
		super(name, conn);
	}


	protected void loadTables(Namespace parent) {
		ResultSet rs = null;
		try {

			// Only the TABLE type is listed, not views; column 3 holds TABLE_NAME, which is stored
			// upper-cased.
			rs = this.metaData.getTables(parent.catalog, parent.schema,
					"%", new String[] { "TABLE" });

			while (rs.next()) {

				String tableName = rs.getString(3).toUpperCase();
				// The SchemaName is not kept here; getTables reads tables back through
				// parent.getTables().
				new SchemaName(parent, tableName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResultSet(rs);
		}
	}

	protected boolean listsTablesGlobally() {
		return true;
	}

	protected boolean listsColumnsGlobally() {
		return false;
	}

	protected void loadStructure(boolean loadTables, boolean loadCols) {

		ResultSet catalogSet = null;

		ResultSet schemaSet = null;
		try {
			catalogSet = this.metaData.getCatalogs();
			schemaSet = this.metaData.getSchemas();
			while (catalogSet.next()) {
				// Each catalog becomes a namespace with the catalog name first and no schema.
				children.add(new Namespace(catalogSet.getString(1), null, this));
			}
			while (schemaSet.next()) {
				// JDBC schema rows carry TABLE_SCHEM in column 1 and TABLE_CATALOG in column 2;
				// when only one column comes back, the catalog is left null.
				boolean hasOwner = schemaSet.getMetaData().getColumnCount() >= 2;

				if (hasOwner)
					this.children.add(new Namespace(schemaSet.getString(2),
							schemaSet.getString(1), this));
				else
					children.add(new Namespace(null, schemaSet.getString(1),
							this));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResultSet(catalogSet);
			closeResultSet(schemaSet);
		}
		// Tables load after both result sets close, for catalog and schema namespaces alike.
		if (loadTables) {
			for (int i = 0; i < this.children.size(); i++) {
				this.loadTables((Namespace) this.children.get(i));
			}
		}
	}

	protected void loadColumns(SchemaName table) {
		ResultSet colSet = null;
		try {
			TypeRegistry typeRegistry = TypeRegistry.forDatabase(this.name,
					this.metaData);
			Namespace parent = table.namespace;
			colSet = this.metaData.getColumns(parent.catalog,
					parent.schema, table.getName(), "%");
			while (colSet.next()) {

				String colName = colSet.getString(4);

				ColumnInfo column = new ColumnInfo(colName);
				column.setDataType(typeRegistry.findType(colSet
						.getString(COL_DATATYPE)));
				// getInt returns 0 for SQL NULL, so a missing size or scale becomes 0, not the
				// -10000 marker.
				column.setSize(colSet.getInt(COL_SIZE));

				column.setScale(colSet.getInt(COL_DECIMAL_DIGITS));
				// NULLABLE is 1 for columnNullable; the unknown value 2 counts as not nullable.
				column.setNullable((colSet.getInt(COL_NULLABLE) == 1));
				column.setDefaultValue(colSet.getString(COL_DEFAULT));
				column.setPosition(colSet.getInt(COL_POSITION));
				table.addColumn(column);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResultSet(colSet);
		}

	}

	private static void closeResultSet(ResultSet rs) {
		if (rs == null)
			return;
		try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These indexes follow the standard getColumns layout: TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS,
	 * NULLABLE, ORDINAL_POSITION and COLUMN_DEF.
	 */
	private final static int COL_DATATYPE = 6;

	private final static int COL_SIZE = 7;

	private static final int COL_DECIMAL_DIGITS = 9;

	private final static int COL_NULLABLE = 11;

	private static final int COL_POSITION = 17;

	private static final int COL_DEFAULT = 13;

	public Namespace createSchema(Connection conn, String name,
			String tableSpace) {

		throw new UnsupportedOperationException();
	}

}
