package com.valsalia.sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table of the INFORMATION_SCHEMA schema (BaseConnection.openTable): TABLES, COLUMNS and
 * SCHEMATA list what the connection's DatabaseMetaData lists through getTables, getColumns and
 * getSchemas, with the same columns. A join planner hands it its "column = 'text'" conditions on
 * TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME and TABLE_TYPE (absorbsCondition), which it
 * passes on to the listing as its arguments.
 */
class InformationSchema extends ResultSetDataSet {
    private final int kind;
    private final BaseConnection connection;
    private ResultSet resultSet;
    private String catalog;
    private String schema;
    private String table;
    private String column;
    private String[] tableType;

    /** The table name names, or null when the schema has no such table. */
    static InformationSchema open(BaseConnection connection, com.dorlafen.global.Expression name) throws SQLException {
        String label = name.getTableName();
        int kind = "TABLES".equalsIgnoreCase(label) ? 21 : "COLUMNS".equalsIgnoreCase(label) ? 31
                : "SCHEMATA".equalsIgnoreCase(label) ? 1 : -1;
        return kind > 0 ? new InformationSchema(kind, connection, label) : null;
    }

    private InformationSchema(int kind, BaseConnection connection, String label) throws SQLException {
        super(label, connection.getOptions());
        this.kind = kind;
        this.connection = connection;
        // The columns are the listing's own, read from an unfiltered listing.
        ResultSet rs = list(connection.getMetaData(), null);
        try {
            super.setColumns(ResultValue.buildColumns(null, rs.getMetaData(), connection.getOptions().encoding), false,
                    connection.getOptions().encoding);
        } finally {
            rs.close();
        }
    }

    private ResultSet list(DatabaseMetaData dm, String catalog) throws SQLException {
        switch (kind) {
        case 1:
            return dm.getSchemas();
        case 21:
            return dm.getTables(catalog, schema, table, tableType);
        default:
            return dm.getColumns(catalog, schema, table, column);
        }
    }

    /**
     * Takes a condition "column = 'text'" (either side first) on a column the listing filters
     * by, the first one for each column; false for any other condition, which stays the query's.
     */
    protected boolean absorbsCondition(com.valsalia.country.SqlExpr condition) {
        if (condition.op != 1036 || kind == 1) {
            return false;
        }
        com.valsalia.country.ValueRef ref = null;
        String value = null;
        if (condition.left instanceof com.valsalia.country.ValueRef && condition.right instanceof String) {
            ref = (com.valsalia.country.ValueRef) condition.left;
            value = (String) condition.right;
        } else if (condition.right instanceof com.valsalia.country.ValueRef && condition.left instanceof String) {
            ref = (com.valsalia.country.ValueRef) condition.right;
            value = (String) condition.left;
        }
        if (ref == null) {
            return false;
        }
        String name = ref.getValue() instanceof ResultValue ? ((ResultValue) ref.getValue()).getColumnName() : ref.getName();
        if (("TABLE_CAT".equalsIgnoreCase(name) || "TABLE_CATALOG".equalsIgnoreCase(name)) && catalog == null) {
            catalog = value;
        } else if ("TABLE_SCHEM".equalsIgnoreCase(name) && schema == null) {
            schema = value;
        } else if ("TABLE_NAME".equalsIgnoreCase(name) && table == null) {
            table = value;
        } else if ("COLUMN_NAME".equalsIgnoreCase(name) && column == null) {
            column = value;
        } else if ("TABLE_TYPE".equalsIgnoreCase(name) && tableType == null) {
            tableType = new String[] {value};
        } else {
            return false;
        }
        return true;
    }

    /**
     * The listing, made once. The connection's catalog is used alone when there is no catalog
     * condition or it ends with the condition's; otherwise the two are joined: "db" and "sub"
     * give "db/sub".
     */
    protected ResultSet getResultSet() throws SQLException {
        if (resultSet == null) {
            String transCatalog = catalog;
            String jdbcCatalog = connection.getCatalog();
            if (jdbcCatalog != null) {
                transCatalog = transCatalog == null || jdbcCatalog.toLowerCase().endsWith(transCatalog.toLowerCase())
                        ? jdbcCatalog : jdbcCatalog + "/" + transCatalog;
            }
            resultSet = list(connection.getMetaData(), transCatalog);
        }
        return resultSet;
    }

    protected void closeWithState(int sessionState) throws SQLException {
        super.closeWithState(sessionState);
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ignored) {
            } finally {
                resultSet = null;
            }
        }
    }
}
