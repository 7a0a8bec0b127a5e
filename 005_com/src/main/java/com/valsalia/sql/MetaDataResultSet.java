/*
 * Exposes JDBC database metadata as a table. createFor picks a kind from the qualified name's
 * label, and the constructor sets metadata columns for that kind. acceptMetaRow records simple
 * equality conditions as catalog, schema, table, column and type filters. openResultSet runs one
 * DatabaseMetaData query with those filters, and closeCursor releases it so a later open queries
 * again.
 */
package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.SerializableRowSet;
import com.dorlafen.sql.ColumnInfo;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ColumnRef2;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataResultSet extends AbstractCursorTable {
    private int kind;
    private JdbcConnection connection;
    private ResultSet resultSet;

    private String catalog;
    private String schema;
    private String table;
    private String[] tableType;
    private String column;
    static protected MetaDataResultSet createFor(JdbcConnection connection,
                                                 QualifiedName qn) throws SQLException {
        // Labels match ignoring case: TABLES gives 21, COLUMNS 31, SCHEMATA 1 and DATABASES 81.
        // Any other label leaves -1, and createFor returns null.
        int kind = -1;
        if ("TABLES".equalsIgnoreCase(qn.getLabel()))
            kind = 21;
        else if ("COLUMNS".equalsIgnoreCase(qn.getLabel()))
            kind = 31;
        else if ("SCHEMATA".equalsIgnoreCase(qn.getLabel()))
            kind = 1;
        else if ("DATABASES".equalsIgnoreCase(qn.getLabel())) {
            kind = 81;
        }
        return kind > 0 ?
                new MetaDataResultSet(kind, connection, qn) : null;
    }

    public MetaDataResultSet(int kind,
                             JdbcConnection connection, QualifiedName qn
                             ) throws SQLException {
        super(qn.getLabel(), connection.getStorageConfig()
              );
        this.kind = kind;


        this.connection = connection;


        this.setQualifier(qn.getUser());

        super.setColumns(ColumnInfo.forMetadata(kind, connection.getStorageConfig(),
                                                            connection.getEncoding()
                ), true,
                                                            connection.getEncoding());
    }

    protected boolean acceptMetaRow(ExprNode condition) {
        boolean result = false;
        // Only operator code 1036 is considered, and only when one side is a ColumnRef2 and the
        // other a String, in either order.
        if (condition.opCode != 1036)
            return result;
        ColumnRef2 name = null;
        String value = null;
        if (condition.left instanceof ColumnRef2 &&
            condition.right instanceof String) {
            name = (ColumnRef2) condition.left;
            value = (String) condition.right;
        } else if (condition.right instanceof ColumnRef2 &&
                   condition.left instanceof String) {
            name = (ColumnRef2) condition.right;
            value = (String) condition.left;
        }
        String name0 = null;
        // A reference bound to a ColumnInfo takes its name from that column, otherwise from its
        // own name. With no reference, name0 stays null and nothing below matches.
        if (name != null) {
            // A column the reference is bound to supplies the column name.
            if (name.getValue() instanceof ColumnInfo) {
                name0 = ( ( ColumnInfo ) name.getValue() ).
                        getString();
            } else {
                name0 = name.getName();
            }
        }

        // Names compare ignoring case, and each filter is taken once: the first accepted condition
        // sets it and returns true, and a later one for the same name returns false.
        if ("TABLE_CAT".equalsIgnoreCase(name0) ||
            "TABLE_CATALOG".equalsIgnoreCase(name0)) {
            if (catalog == null) {
                result = true;
                catalog = value;
            }
        } else if ("TABLE_SCHEM".equalsIgnoreCase(name0)) {
            if (schema == null) {
                result = true;
                schema = value;
            }
        } else if ("TABLE_NAME".equalsIgnoreCase(name0)) {
            if (table == null) {
                result = true;
                table = value;
            }
        } else if ("COLUMN_NAME".equalsIgnoreCase(name0)) {
            if (column == null) {
                result = true;
                column = value;
            }
        } else if ("TABLE_TYPE".equalsIgnoreCase(name0)) {
            if (tableType == null) {
                result = true;
                // A TABLE_TYPE filter becomes a one-element array, the form getTables takes.
                tableType = new String[] {
                            value};
            }
        }
        return result;
    }

    protected ResultSet openResultSet() throws
            SQLException {
        // The result set is built once and reused until closeCursor clears it.
        if (resultSet == null) {
            DatabaseMetaData dm =
                    connection.getMetaData();

            String transCatalog = catalog;
            String jdbcCatalog = connection.getCatalog();
            // Example: with connection catalog data/sales, a filter of sales or no filter gives
            // data/sales, and a filter of hr gives data/sales/hr. With no connection catalog the
            // filter is used as is.
            if (jdbcCatalog != null) {
                if (transCatalog == null || jdbcCatalog.toLowerCase().
                    endsWith(transCatalog.toLowerCase())) {
                    transCatalog = jdbcCatalog;
                } else {
                    transCatalog = jdbcCatalog + "/" + transCatalog;
                }
            }

            switch (kind) {
            case 1: {

                // Schemas are listed without any of the recorded filters.
                resultSet = dm.getSchemas();
                break;
            }
            case 21: {

                resultSet = dm.getTables(transCatalog,
                                         schema, table, tableType);
                break;
            }
            case 81: {
                ColumnInfo[] columns = ColumnInfo.
                        forMetadata(81,
                                                           connection.
                                                           getStorageConfig(),
                                                           connection.
                                                           getEncoding());

                // DATABASES rows come from the connection's database files for the catalog and
                // schema, wrapped in a SerializableRowSet with the metadata columns.
                ResultSet rs = new SerializableRowSet(columns, connection.getDatabaseFiles(transCatalog,
                                                           schema,connection.getEncoding()), connection.
                                              getEncoding());
                resultSet = rs;

                break;
            }
            case 31: {
                resultSet = dm.getColumns(transCatalog,
                                          schema, table, column);
            }
            }
        }
        return resultSet;
    }

    protected void closeCursor(int cursorId) throws SQLException {
        super.closeCursor(cursorId);
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ex) {
            } finally {
                resultSet = null;
            }
        }
    }

    protected int doUpdate(int requester, String table, Object[]
                                         paramValues) throws SQLException {
        // With no catalog filter and no charset in the storage configuration, updates do nothing
        // and report 0 rows.
        if (catalog == null
            && connection.getStorageConfig().
            charset == null) {
            return 0;
        }
        return super.doUpdate(requester, table, paramValues);
    }
}
