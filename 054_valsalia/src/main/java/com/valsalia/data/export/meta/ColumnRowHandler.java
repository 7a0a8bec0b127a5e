/*
 * Turns the rows of a catalog query into cached schemas, tables and columns on a
 * SchemaCachingMetadata, one row per handleRow call. The handler remembers the last owner and
 * table it saw and builds a new schema or table only when those values change, so rows must arrive
 * grouped by owner and then by table, or the same table would be registered again. Columns 1 to 9
 * are read by position and object_type by name.
 */
package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.column.TableFactory;
import com.valsalia.data.export.database.dialect2.RowHandler;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.ResultSet;
import java.sql.SQLException;

class ColumnRowHandler extends RowHandler {

	private String catalogName = null;
	private String lastOwner = null;
	private String lastTable = null;
	private QualifiedName currentSchema = null;
	private Table currentTable = null;
	private SchemaCachingMetadata owner;
	private TypeProvider typeRegistry;
	private int rowCount = 0;

	ColumnRowHandler(String catalog, SchemaCachingMetadata s, TypeProvider typeReg) {
		catalogName = catalog;
		owner = s;
		typeRegistry = typeReg;
	}

	public void handleRow(ResultSet rs) throws SQLException {

		String owner = rs.getString(1);
		String table = rs.getString(2);
		String type = rs.getString("object_type");
		boolean ownerChanged = false;
		// The first row always differs from the initial null lastOwner, so it always creates the
		// first schema.
		if (!owner.equals(lastOwner)) {
			currentSchema = TableFactory.createSchema(catalogName, owner);
			this.owner.addSchema(currentSchema);
			lastOwner = owner;
			ownerChanged = true;
		}

		// A row with a null table name still registers its owner as a schema above, but adds no
		// table or column.
		if (table == null)
			return;

		String columnName = rs.getString(3);
		if (columnName == null)
			return;
		// A new owner forces a new table even when the table name is the same as in the previous
		// schema.
		if (ownerChanged || !table.equals(lastTable)) {
			currentTable = TableFactory.createTable(currentSchema, table, type.equals("TABLE"));
			this.owner.addTable(currentTable);
			lastTable = table;
		}

		String tp = rs.getString(4);
		DataType type1 = typeRegistry.getType(tp);
		// Type names the registry does not know fall back to its varchar type.
		if (type1 == null)
			type1 = typeRegistry.getType("varchar");

		int p0 = rs.getInt(5);
		int p1 = rs.getInt(6);
		int p2 = rs.getInt(7);
		// A precision of 0 is replaced by the length; for example, length 30 and precision 0 give
		// a column size of 30.
		if (p1 == 0)
			p1 = p0;

		String nullable = rs.getString(8);
		Column column = TableFactory.createColumn(columnName, type1, "Y".equals(nullable), p1, p2,
				rs.getInt(9));
		this.owner.addColumn(currentTable, column);

	}

}
