package com.valsalia.sql.remote;

import com.valsalia.sql.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a RemoteConnection2 (missing from the first commit, written from
 * RemoteConnection2.getMetaData; RemoteDatabaseMetaData is the RMI interface's name): the
 * listings the server's connection builds, which RemoteConnection2 fetches, under the JDBC column
 * names JdbcDatabaseMetaData gives them; database is the one the server opened for it. Each listing goes through the RemoteConnection2 call whose
 * code the server answers with the connection's listing of that shape.
 */
public class RemoteConnectionMetaData extends JdbcDatabaseMetaData {
    private final RemoteConnection2 connection;

    public RemoteConnectionMetaData(RemoteConnection2 connection, String database) {
        super(null, null);
        this.connection = connection;
    }

    protected void checkOpen() throws SQLException {
        connection.ensureOpen();
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        return result(TABLES, "VVVVVVVVVV", connection.getTablesByTypes(catalog, schemaPattern, tableNamePattern, types));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return result(COLUMNS, "VVVVIVIIIIIVVIIIIV",
                connection.getColumnsByName(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return result(PRIVILEGES, "VVVVVVVV", connection.getIndexInfo(catalog, schema, table, columnNamePattern));
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return result(PRIMARY_KEYS, "VVVVSV", connection.getPrimaryKeys(catalog, schema, table));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        return result(INDEXES, "VVVBVVSSVVIIV", connection.getBestRowIdentifier(catalog, schema, table, unique, approximate));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        return result(BEST_ROW, "SVIVIIIS", connection.getIndexes(catalog, schema, table, scope, nullable));
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return result(BEST_ROW, "SVIVIIIS", connection.getVersionColumns(catalog, schema, table));
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return result(KEYS, "VVVVVVVVSSSVVS", connection.getForeignKeys(parentCatalog, parentSchema, parentTable,
                foreignCatalog, foreignSchema, foreignTable));
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, "VV", connection.getSchemas(catalog, schemaPattern));
    }

    public ResultSet getCatalogs() throws SQLException {
        return result(new String[] { "TABLE_CAT" }, "V", connection.getCatalogs());
    }

    public ResultSet getTableTypes() throws SQLException {
        return result(new String[] { "TABLE_TYPE" }, "V", connection.getExportedKeys());
    }

    public ResultSet getTypeInfo() throws SQLException {
        return result(TYPE_INFO, "VIIVVVSBSBBBVSSIII", connection.getTypeInfo());
    }

    /** The two three-name listings left, by declaration order, a guess (the server answers neither code yet). */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        return result(PROCEDURES, "VVVIIIVS", connection.getProcedureColumns(catalog, schemaPattern, procedureNamePattern));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM",
                "SUPERTYPE_NAME" }, "VVVVVV", connection.getColumnPrivileges(catalog, schemaPattern, typeNamePattern));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        return result(PROCEDURE_COLUMNS, "VVVVSIVIIISSV",
                connection.getSuperTypes(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        return result(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS",
                "BASE_TYPE" }, "VVVVIVS", connection.getUdtsByTypes(catalog, schemaPattern, typeNamePattern, types));
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" }, "VVVV",
                connection.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public String getURL() throws SQLException {
        return connection.getConnectionInfo().url;
    }

    public String getUserName() throws SQLException {
        return connection.getConnectionInfo().properties == null ? null : connection.getConnectionInfo().properties.getProperty("user");
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        return connection.getServerInfo();
    }

    public String getDatabaseProductVersion() throws SQLException {
        return connection.getServerVersion();
    }

    public String getDriverName() throws SQLException {
        return "HXTT Remote JDBC package";
    }

    public String getDriverVersion() throws SQLException {
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return getDriverMajorVersion();
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return getDriverMinorVersion();
    }

    public int getResultSetHoldability() throws SQLException {
        return connection.getHoldability();
    }
}
