package com.valsalia.sql.remote;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.DatabaseMetaDataImpl;

import java.sql.SQLException;

/**
 * The DatabaseMetaData of a remote connection: each catalog query sends the server the request
 * whose code the server answers with the rows of that query. The connection's forwarding methods
 * carry names of their own; what counts is the request code each one sends, named beside it.
 */
public class RemoteDatabaseMetaData extends DatabaseMetaDataImpl {
    private final RemoteConnection2 connection;

    public RemoteDatabaseMetaData(RemoteConnection2 connection, String charSet) {
        super(connection, connection.getConfig(), charSet);
        this.connection = connection;
    }

    protected ObjectList tableRows(String catalog, String schema, String table, String[] types)
            throws SQLException {
        return connection.getTablesMetaData(catalog, schema, table, types, null); // 8208
    }

    protected ObjectList columnRows(String catalog, String schema, String table, String column)
            throws SQLException {
        return connection.getColumnsMetaData(catalog, schema, table, column); // 8209
    }

    protected ObjectList columnPrivilegeRows(String catalog, String schema, String table, String column)
            throws SQLException {
        return connection.getPrimaryKeysMetaData(catalog, schema, table, column); // 8210
    }

    protected ObjectList catalogRows() throws SQLException {
        return connection.getTypeInfoMetaData(); // 8211
    }

    protected ObjectList schemaRows() throws SQLException {
        return connection.getCatalogsMetaData(); // 8212
    }

    protected ObjectList tableTypeRows() throws SQLException {
        return connection.getSchemasMetaData(); // 8213
    }

    protected ObjectList typeInfoRows() throws SQLException {
        return connection.getTableTypesMetaData(); // 8214
    }

    protected ObjectList indexInfoRows(String catalog, String schema, String table, boolean unique,
            boolean approximate) throws SQLException {
        return connection.getIndexInfoMetaData(catalog, schema, table, unique, approximate); // 8215
    }

    protected ObjectList tablePrivilegeRows(String catalog, String schema, String table) throws SQLException {
        return connection.getProcedureColumnsMetaData(catalog, schema, table); // 8216
    }

    protected ObjectList bestRowIdentifierRows(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException {
        return connection.getBestRowIdentifierMetaData(catalog, schema, table, scope, nullable); // 8217
    }

    protected ObjectList versionColumnRows(String catalog, String schema, String table) throws SQLException {
        return connection.getProceduresMetaData(catalog, schema, table); // 8224
    }

    protected ObjectList primaryKeyRows(String catalog, String schema, String table) throws SQLException {
        return connection.getExportedKeysMetaData(catalog, schema, table); // 8225
    }

    protected ObjectList importedKeyRows(String catalog, String schema, String table) throws SQLException {
        return connection.getImportedKeysMetaData(catalog, schema, table); // 8226
    }

    protected ObjectList exportedKeyRows(String catalog, String schema, String table) throws SQLException {
        return connection.getUDTsMetaData(catalog, schema, table); // 8227
    }

    protected ObjectList crossReferenceRows(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return connection.getCrossReferenceMetaData(parentCatalog, parentSchema, parentTable, foreignCatalog,
                foreignSchema, foreignTable); // 8228
    }

    protected ObjectList udtRows(String catalog, String schema, String typeName, int[] types) throws SQLException {
        return connection.getAttributesMetaData(catalog, schema, typeName, types); // 8229
    }

    protected String productName() throws SQLException {
        return connection.getProductName(); // 8201
    }

    protected String productVersion() throws SQLException {
        return connection.channel.getRemoteCatalog(); // 8200
    }
}
