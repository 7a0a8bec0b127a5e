package com.valsalia.sql;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ObjectList;
import com.valsalia.msg.TransactionListener;
import com.valsalia.sql.common.BaseConnection;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The base of the connections that serve a database of files, locally or to clients of the message
 * protocol. The rows of the database's metadata come from the hooks a driver gives (each a list of
 * Object[] rows in the column order of java.sql.DatabaseMetaData); the statements a client opens
 * are numbered here so it can address them.
 */
public abstract class RemoteConnection extends BaseConnection {
    private final Object lock = new Object();
    private RemoteStatement[] statements = new RemoteStatement[4];
    private int statementCount;
    private int savepointCounter;

    protected RemoteConnection(ConnectionInfo options, Properties properties, TransactionListener notifier) {
        super(options, properties, notifier);
    }

    // ------------------------------------------------------------------ metadata hooks

    protected abstract ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types,
            String charset) throws SQLException;

    protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
            throws SQLException;

    protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, String columnPattern)
            throws SQLException;

    protected abstract ObjectList getTypeInfo() throws SQLException;

    protected abstract ObjectList getForeignKeys(String catalog, String schema, String table, boolean includeImported,
            boolean includeExported) throws SQLException;

    protected abstract ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException;

    protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException;

    protected abstract ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException;

    protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

    protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedurePattern)
            throws SQLException;

    protected abstract ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedurePattern)
            throws SQLException;

    protected abstract ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException;

    protected abstract ObjectList getAttributesOrNull(String catalog, String schemaPattern, String typeNamePattern,
            int[] types) throws SQLException;

    /** The catalogs, one row each. */
    protected abstract ObjectList getCatalogs() throws SQLException;

    /** The schemas, one row each. */
    protected abstract ObjectList getSchemas() throws SQLException;

    // ------------------------------------------------------------------ what the message protocol asks

    protected ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedurePattern,
            String columnPattern) throws SQLException {
        return getProcedureColumns(catalog, schemaPattern, procedurePattern);
    }

    /** Column privileges aren't kept by a database of files: none. */
    protected ObjectList getColumnPrivileges(String catalog, String schema, String table, String columnPattern)
            throws SQLException {
        return new ObjectList(0);
    }

    /** Table privileges aren't kept by a database of files: none. */
    protected ObjectList getTablePrivileges(String catalog, String schemaPattern, String tablePattern) throws SQLException {
        return new ObjectList(0);
    }

    /** The indexes of the table; unique restricts them to unique ones. */
    protected ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        ObjectList rows = getIndexInfo(catalog, schema, table, (String) null);
        if (unique)
            for (int i = rows.size() - 1; i >= 0; i--)
                if (Boolean.TRUE.equals(((Object[]) rows.get(i))[3]))
                    rows.remove(i);
        return rows;
    }

    protected ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return getForeignKeys(catalog, schema, table, false, true);
    }

    protected ObjectList getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return getForeignKeys(catalog, schema, table, true, false);
    }

    protected ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern, String unused)
            throws SQLException {
        return getSuperTypes(catalog, schemaPattern, typeNamePattern);
    }

    /** The attributes of user types; with no types of its own a database of files has none. */
    protected ObjectList getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributePattern, String unused1, String unused2) throws SQLException {
        ObjectList rows = getAttributesOrNull(catalog, schemaPattern, typeNamePattern, null);
        return rows == null ? new ObjectList(0) : rows;
    }

    /** Version columns are not kept by a database of files: none. */
    protected ObjectList getVersionColumns(String catalog, String schema, String table, int[] unused) throws SQLException {
        return new ObjectList(0);
    }

    public Integer getHoldabilityValue() throws SQLException {
        return Integer.valueOf(getHoldability());
    }

    public Integer getTransactionIsolationValue() throws SQLException {
        return Integer.valueOf(getTransactionIsolation());
    }

    /** Prepares a statement; arg is what the JDBC call added (generated keys or their columns). */
    public abstract java.sql.PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability,
            Object arg) throws SQLException;

    public RemoteSavepoint createSavepoint() throws SQLException {
        setSavepoint();
        synchronized (lock) {
            return new RemoteSavepoint(++savepointCounter, null);
        }
    }

    public RemoteSavepoint createSavepoint(String name) throws SQLException {
        setSavepoint(name);
        return new RemoteSavepoint(0, name);
    }

    public abstract void releaseSavepoint(String name) throws SQLException;

    public abstract void rollbackToSavepoint(String name) throws SQLException;

    // ------------------------------------------------------------------ the statements of a client

    /** Numbers a statement; the number is how a client addresses it. */
    public int addStatement(RemoteStatement statement) {
        synchronized (lock) {
            if (statementCount == statements.length) {
                RemoteStatement[] grown = new RemoteStatement[statements.length * 2];
                System.arraycopy(statements, 0, grown, 0, statementCount);
                statements = grown;
            }
            statements[statementCount] = statement;
            return ++statementCount;
        }
    }

    public RemoteStatement getStatement(int id) {
        synchronized (lock) {
            return id > 0 && id <= statementCount ? statements[id - 1] : null;
        }
    }

    public int getStatementCount() {
        synchronized (lock) {
            int n = 0;
            for (int i = 0; i < statementCount; i++)
                if (statements[i] != null)
                    n++;
            return n;
        }
    }

    public void handleVector(java.util.Vector tables) {
    }

    /** A statement of the connection for the message protocol. */
    public abstract Statement createStatement(int type, int concurrency, int holdability) throws SQLException;
}
