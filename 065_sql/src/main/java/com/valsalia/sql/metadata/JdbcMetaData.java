/*
 * Reads metadata through the standard JDBC DatabaseMetaData calls. It reports schemas but no
 * column metadata, so construction lists catalogs and schemas and then queries the tables of each
 * entry, while the columns of a table are read only when getColumns finds none cached. Driver
 * failures are printed and swallowed, leaving whatever had been read so far.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.types.TypeRegistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcMetaData extends AbstractMetaData {
    public JdbcMetaData(String dbName, Connection conn) {
        super(dbName, conn);
    }

    protected void loadTablesInSchema(SchemaInfo schemaInfo) {
        try {
            // The '%' pattern matches every table name; a null catalog or schema name on the entry
            // leaves that criterion out of the search, as JDBC defines for getTables.
            ResultSet tableSet = metaData.getTables(schemaInfo.catalog, schemaInfo.schemaName,
                    "%", new String[] {"TABLE"});
            while (tableSet.next()) {
                // Column 3 is TABLE_NAME. Names are used as the driver returns them.
                String tableName = tableSet.getString(3);
                TableInfo tableInfo = new TableInfo(schemaInfo, tableName);
            }
            tableSet.close();
        } catch (SQLException ne) {
            ne.printStackTrace();
        }
    }

    protected boolean hasSchemas() {
        return true;
    }

    protected boolean hasColumnMetadata() {
        return false;
    }

    protected void loadSchemas(boolean flag, boolean flag1) {
        ResultSet catalogSet = null;
        try {
            catalogSet = metaData.getCatalogs();
            ResultSet schemaSet = metaData.getSchemas();
            // Catalogs are added first, each as an entry with a null schema name. Schemas are
            // added after them; a schema of a listed catalog takes the place of that catalog's
            // entry, so no table is listed twice.
            while (catalogSet.next())
                tables.add(new SchemaInfo(catalogSet.getString(1), null, this));
            boolean hasCatalog;
            while (schemaSet.next()) {
                // Checked per row: with two or more columns, column 1 is the schema name and
                // column 2 its catalog; with one column only the schema name is set.
                hasCatalog = schemaSet.getMetaData().getColumnCount() >= 2;
                if (hasCatalog) {
                    String catalog = schemaSet.getString(2);
                    // The loop walks backwards so that removing an entry does not shift the
                    // entries still to be checked.
                    for (int index = tables.size() - 1; index >= 0; --index) {
                        SchemaInfo entry = (SchemaInfo) tables.get(index);
                        // Only catalog-only entries of the same catalog are removed; a null
                        // catalog from the driver removes nothing.
                        if (entry.schemaName == null && catalog != null && catalog.equals(entry.catalog))
                            tables.remove(index);
                    }
                    tables.add(new SchemaInfo(catalog, schemaSet.getString(1), this));
                } else
                    tables.add(new SchemaInfo(null, schemaSet.getString(1), this));
            }
            catalogSet.close();
            schemaSet.close();
        } catch (SQLException ne) {
            ne.printStackTrace();
        }
        // reload passes true here for this class, so the table list of each entry is fetched once
        // all entries are in place.
        if (flag)
            for (int index = 0; index < tables.size(); ++index)
                loadTablesInSchema((SchemaInfo) tables.get(index));
    }

    protected void loadColumnsInTable(TableInfo tableInfo) {
        try {
            TypeRegistry registry = TypeRegistry.forProduct(dbName, metaData);
            SchemaInfo schema = tableInfo.schema;
            ResultSet colSet = metaData.getColumns(schema.catalog, schema.schemaName,
                                                   tableInfo.getName(), "%");
            while (colSet.next()) {
                // Column indexes follow DatabaseMetaData.getColumns: 4 is COLUMN_NAME, 6
                // TYPE_NAME, 7 COLUMN_SIZE, 9 DECIMAL_DIGITS, 11 NULLABLE, 13 COLUMN_DEF and 17
                // ORDINAL_POSITION.
                String columnName = colSet.getString(4);
                ColumnInfo columnInfo = new ColumnInfo(columnName);
                String typeName = colSet.getString(6);
                columnInfo.setType(registry.getType(typeName));
                columnInfo.setSize(colSet.getInt(7));
                // getInt returns 0 for a null DECIMAL_DIGITS, so a column without a scale gets 0.
                columnInfo.setScale(colSet.getInt(9));
                // Only columnNullable (1) counts; columnNoNulls (0) and columnNullableUnknown (2)
                // both become not nullable.
                columnInfo.setNullable(colSet.getInt(11) == 1);
                columnInfo.setDefaultValue(colSet.getString(13));
                columnInfo.setPosition(colSet.getInt(17));
                tableInfo.addColumn(columnInfo);
            }
            colSet.close();
        } catch (SQLException ne) {
            ne.printStackTrace();
        }
    }


    public SchemaInfo createSchema(Connection conn,
                                   String userName,
                                   String tableSpace) {
        throw new UnsupportedOperationException();
    }

}
