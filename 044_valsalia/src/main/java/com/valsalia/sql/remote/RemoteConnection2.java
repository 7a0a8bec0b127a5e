/*
 * Implements a JDBC Connection that caches its settings locally and forwards changes, warnings,
 * savepoints and metadata queries to a RemoteCommands channel. Each setter returns early when the
 * value is unchanged and otherwise updates the cached field and then calls the channel, while the
 * getters answer from the cache without a remote call. Statements created here are held as weak
 * references in a list guarded by its own monitor, so commit and close can visit only those still
 * reachable. Closing marks the connection closed first, closes the tracked statements, releases
 * the channel and then notifies the parent through doTransaction. The constructor copies user,
 * password, charset, temp directory, lock timeout, server type and crypt settings from the
 * properties into the shared ConnectionConfig.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.BytesDecoder;
import com.valsalia.global.DataBlock;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConfiguredDriver;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.global.ConnectionConfig;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class RemoteConnection2 extends ConfiguredDriver implements Connection {
    protected RemoteCommands channel;
    /**
     * Derived from the lock timeout as lock timeout plus 200; it keeps its default of 1000 only
     * until setLockTimeout runs, which the constructor does whenever properties are supplied.
     */
    protected int timeout2 = 1000;

    protected ConnectionConfig getConfig() {
        return id;
    }

    public String getSourceText() {
        // Callers always get a String back, the empty string when no source text is set.
        return url == null ? "" : url;
    }

    public void collectTransactions(Vector v) {

    }

    private String url;

    /**
     * Keeps the two timeouts in step: t = 30000 stores 30000 in the config and 30200 here.
     */
    private void setLockTimeout(int t) {

        id.lockTimeout = t;
        timeout2 = t + 200;
    }

    /**
     * A missing key gives defVal, while the literal "null" or an empty value gives null even when
     * defVal is set; "" with defVal "x" returns null.
     */
    protected static final String getStringProperty(Properties properties,
        String k, String defVal) {
        String v = properties.getProperty(k);
        if (null == v)
            v = defVal;
        else if ("null".equals(v) || v.length() == 0)
            v = null;
        return v;
    }

    /**
     * A missing key gives defVal; any present value counts as true only if it equals "true"
     * ignoring case, so "TRUE" is true and "yes" or "1" is false.
     */
    protected static final boolean getBooleanProperty(Properties properties,
        String k, boolean defVal) {
        String v = properties.getProperty(k);
        if (null == v)
            return defVal;
        return (null != v && v.equalsIgnoreCase("true"));
    }

    public RemoteConnection2(
        RemoteCommands channel,
        ConnectionConfig id,
        Properties prop, TransactionCallback parent) throws SQLException {
        // The superclass gets id, prop and parent before anything else, and with null properties
        // none of the config fields below are touched.
        super(id, prop, parent);
        this.channel = channel;

        if (prop != null) {
            // User, password and charset default to null, and an empty or "null" setting also
            // clears them to null.
            id.user = getStringProperty(prop, "user", null);
            id.password = getStringProperty(prop, "password", null);
            id.charSet = getStringProperty(prop, "charSet", null);
            // Unlike the fields above, the temp directory is taken raw, so an empty string stays
            // empty rather than becoming null.
            id.tmpDir = prop.getProperty("tmpdir");

            String tmp = prop.getProperty("lockTimeout");
            int timeout = 0;
            // A non-numeric lockTimeout throws NumberFormatException out of the constructor rather
            // than an SQLException.
            if (null != tmp)
                timeout = Integer.parseInt(tmp);
            // When getPort is positive the timeout is raised to at least 30000: "5000" becomes
            // 30000 and timeout2 30200, while with no port a missing setting stays 0 and timeout2
            // becomes 200.
            if (getPort() > 0 && timeout < 30000)
                timeout = 30000;
            setLockTimeout(timeout);
            id.serverType = SQLState.getServerType(prop.getProperty("serverType"));

            if (id.serverType == 5 &&
                prop.getProperty("host") != null) {
                tmp = prop.getProperty("port");
                int msRMIPort = (tmp == null) ? 1099 : Integer.parseInt(tmp);
            }

            int cryptType = SQLState.getCryptMethod( getStringProperty(
                prop, "cryptType", null));
            // Crypt settings are recorded only when a method is named and a non-empty key is
            // given; otherwise id.cryptInfo keeps whatever it already held.
            if (cryptType != 0) {
                tmp = prop.getProperty("cryptKey");
                if (null != tmp && tmp.length() > 0) {
                    DataBlock cryptInfo = new DataBlock();
                    // The DataBlock fields are reused here: length holds the crypt method code,
                    // data the key bytes decoded as ISO8859_1, and dirty the storeCryptKey flag,
                    // which defaults to false.
                    cryptInfo.length = cryptType;
                    cryptInfo.data = BytesDecoder.getBytes(tmp, "ISO8859_1");
                    cryptInfo.dirty = getBooleanProperty(prop, "storeCryptKey", false);
                    id.cryptInfo = cryptInfo;
                }
            }
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY,
                           java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency,
                           java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        // The open check runs first, so a closed connection reports that it is closed instead of
        // the unsupported-call error; every prepareCall overload ends here and throws.
        checkOpen();

        String err = "Connection.prepareCall isn't supported now";
        throw SQLState.SQLException(err, 40960);
    }

    public String nativeSQL(String sql) throws SQLException {
        // do nothing
        return sql;
    }

    private boolean autoCommit = true;

    public void setAutoCommit(boolean newAutoCommit) throws SQLException {
        // The equality test comes before checkOpen, so repeating the current value on a closed
        // connection returns quietly.
        if (autoCommit == newAutoCommit)
            return;

        checkOpen();
        // The local flag changes before the remote call, so if the channel throws, getAutoCommit
        // already reports the new value.
        autoCommit = newAutoCommit;
        channel.setRemoteAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    public void commit() throws SQLException {
        SQLException exceptions = null;

        // The whole pass runs under the statements lock so no statement is registered or removed
        // while the list is walked newest first.
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; --i) {
                // Cleared weak references are skipped but left in the list here; only close and
                // unregisterStatement remove entries.
                Statement m = (Statement) ((WeakReference)statements.getRaw(i)).get();
                if (null == m)
                    continue;
                try {
                    ( (RemoteStatement2)m).onBatchStart();
                }
                catch (SQLException ex) {
                    // Each new failure is chained in front of the previous ones, so the thrown
                    // exception belongs to the oldest failing statement and getNextException leads
                    // to newer ones.
                    ex.setNextException(exceptions);
                    exceptions = ex;
                }
            }

            // Warnings are cleared even when some statements failed, and only then is the chained
            // exception thrown.
            clearWarnings();
            if (null != exceptions)
                throw exceptions;
        }
    }

    public void rollback() throws SQLException {
        //rollback isn't supported
    }

    private boolean closed = false;

    public void close() throws SQLException {
        if (!closed) {
            // The flag is set before any work so that a nested call from isClosed, finalize or a
            // statement sees the connection as closed and returns at once.
            closed = true;

            SQLException exceptions = null;
            synchronized (statements) {
                for (int i = statements.size() - 1; i >= 0; --i) {
                    Statement m = (Statement) ((WeakReference)statements.getRaw(i)).get();
                    // Each entry is removed before its statement is closed, and cleared references
                    // are dropped as well, so the list ends empty.
                    statements.remove(i);

                    if (null == m)
                        continue;
                    try {
                        m.close();
                    }
                    catch (SQLException ex) {
                        ex.setNextException(exceptions);
                        exceptions = ex;
                    }
                }
            }

            // The channel is released and the parent told to drop this connection even when
            // statement closes failed; their chained exception is thrown only afterwards.
            channel.release();

            if (null != parent) //notify parent to remove me
                doTransaction(201, this);
            if (null != exceptions)
                throw exceptions;
        }
    }

    protected void finalize() {
        try {
            // Any SQLException from close is discarded because nothing can receive it during
            // finalization.
            close();
        }
        catch (SQLException ex) {
            ;
        }

        // Dropping these references after close lets the metadata, statement list and channel be
        // collected with no further calls through them.
        metaData = null;
        statements = null;
        channel = null;

    }

    public boolean isClosed() throws SQLException {
        // Once the local flag is set no remote query is made; until then each call asks the
        // server.
        if (!closed) {
            // If the server reports the connection closed, close() runs once, which closes the
            // statements, releases the local channel and notifies the parent.
            if (channel.isRemoteClosed())
                close();
        }
        return closed;
    }

    /**
     * Checks only the local flag; a connection the server has closed still passes until isClosed
     * or close has run.
     */
    protected void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("This connection is already closed.",
                                        32771);
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        // Created once on first use with the charset from the config and cached in a transient
        // field, so every later call returns the same instance.
        if (null == metaData)
            metaData = new RemoteDatabaseMetaData(this, this.id.charSet);
        return metaData;
    }

    private transient DatabaseMetaData metaData = null;

    private boolean readOnly = false;

    public void setReadOnly(boolean readOnly) throws SQLException {
        // There is no open check here, so changing the value on a closed connection still calls
        // the channel.
        if (this.readOnly == readOnly)
            return;

        this.readOnly = readOnly;
        channel.setRemoteReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    private String catalog = null;

    public void setCatalog(String catalog) throws SQLException {
        // This compares references, so an equal but distinct String still triggers a remote call,
        // while null to null returns early.
        if (this.catalog == catalog)
            return;

        checkOpen();
        this.catalog = catalog;
        channel.setRemoteCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return this.catalog;
    }

    /**
     * Starts at READ_UNCOMMITTED locally, and getTransactionIsolation reports that value until a
     * different level has been set.
     */
    private int isolation = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;

    public void setTransactionIsolation(int level) throws SQLException {
        if (this.isolation == level)
            return;

        isolation = level;
        channel.setRemoteIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return isolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        // Every call goes to the channel, so warnings are never cached here and a remote failure
        // surfaces as an SQLException.
        return channel.fetchWarnings();
    }

    public void clearWarnings() throws SQLException {
        channel.clearRemoteWarnings();
    }

    public Statement createStatement() throws SQLException {
        return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                               java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultType,
                                     int resultConcurrency) throws SQLException {
        return createStatement(resultType, resultConcurrency,
                               java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultType,
                                     int resultConcurrency,
                                     int resultHoldability) throws SQLException {
        checkOpen();
        // The open check comes first so no remote statement is created for a closed connection;
        // the new statement is then registered weakly so commit and close can reach it while the
        // caller keeps it.
        Statement result = channel.createRemoteStatement(this, resultType,
            resultConcurrency, resultHoldability);
        registerStatement(result);
        return result;
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws
        SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.PreparedStatement prepareStatement(String sql,
        int resultType, int resultConcurrency) throws SQLException {
        return prepareStatement(sql, resultType, resultConcurrency,
                                java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public java.sql.PreparedStatement prepareStatement(String sql,
        int resultType, int resultConcurrency,
        int resultHoldability) throws SQLException {
        checkOpen();

        // Only checkOpen runs before the remote prepare; the returned object is registered the
        // same way as plain statements.
        java.sql.PreparedStatement result = channel.prepareRemoteStatement(this, sql,
            resultType, resultConcurrency, resultHoldability);
        registerStatement(result);

        return result;
    }

    private java.util.Map typeMap = null;

    public java.util.Map getTypeMap() throws SQLException {
        // A null map, whether initial or set by setTypeMap, is replaced by a new empty HashMap on
        // the next read.
        if (null == typeMap)
            typeMap = new java.util.HashMap(0);
        return typeMap;
    }

    public void setTypeMap(java.util.Map map) throws SQLException {
        typeMap = map;
    }

    protected String getCharSet() {
        return id.charSet;
    }

    /**
     * Entries are WeakReference objects, so a statement the caller drops can vanish from view
     * while its entry stays until removed.
     */
    private ObjectList statements = new ObjectList(10);

    private void registerStatement(Statement m) {
        WeakReference w = new WeakReference(m);
        synchronized (statements) {
            statements.add(w);
        }
    }

    /**
     * Removes only the newest entry whose referent is m, compared by identity; cleared entries and
     * a statement that is not listed leave the list unchanged.
     */
    protected synchronized void unregisterStatement(Statement m) {
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; --i) {
                if (((WeakReference)statements.getRaw(i)).get() == m) {
                    statements.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * This default is not used by the short createStatement and prepareStatement overloads, which
     * always pass CLOSE_CURSORS_AT_COMMIT.
     */
    private int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;

    public void setHoldability(int holdability) throws SQLException {
        // Values are validated before the equality check, so an invalid value throws code 139299
        // even if nothing would change.
        if ( (holdability != java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT) &&
            (holdability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
            throw SQLState.SQLException(
                "Connection.setHoldability(int holdability)" +
                " only accept ResultSet.HOLD_CURSORS_OVER_COMMIT" +
                ", or ResultSet.CLOSE_CURSORS_AT_COMMIT",
                139299);
        }

        if (this.holdability == holdability)
            return;

        this.holdability = holdability;
        channel.setRemoteHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return this.holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        Object[] result = channel.setRemoteSavepoint();
        // The reply is read as {int[]{id}, name}; a reply of {new int[]{3}, null} yields a
        // savepoint with id 3 and no name.
        return com.valsalia.sql.common.
            ProtocolUtil.createSavepoint( ( (int[]) result[0])[0],
                                         (String) result[1]);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        Object[] result = channel.setRemoteNamedSavepoint(name);
        return com.valsalia.sql.common.
            ProtocolUtil.createSavepoint( ( (int[]) result[0])[0],
                                         (String) result[1]);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // A null savepoint throws code 139299 before any remote call; otherwise its id and name
        // are both forwarded.
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        channel.rollbackRemoteSavepoint(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        channel.releaseRemoteSavepoint(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public PreparedStatement prepareStatement(String sql,
                                              int autoGeneratedKeys
                                              ) throws SQLException {
        // The statement gets the default type and concurrency, and the cast requires it to be a
        // RemoteStatement2 before the generated-keys mode can be set.
        PreparedStatement s = prepareStatement(sql);
        ((RemoteStatement2)s).setGeneratedKeysMode(autoGeneratedKeys);
        return s;
    }

    public PreparedStatement prepareStatement(String sql,
                                              int[] columnIndexes
                                              ) throws SQLException {
        // The column indexes are not forwarded; the call maps to the RETURN_GENERATED_KEYS mode
        // only.
        return prepareStatement(sql,
                                Statement.RETURN_GENERATED_KEYS);
    }

    public PreparedStatement prepareStatement(String sql,
                                              String[] columnNames
                                              ) throws SQLException {
         // The column names are not forwarded either; this behaves like the RETURN_GENERATED_KEYS
         // overload.
         return prepareStatement(sql,
                                 Statement.RETURN_GENERATED_KEYS);
     }

    protected String getProductName() {
        // An SQLException from the channel is replaced by a fixed name, so metadata callers always
        // get a string; other exception types still propagate.
        try {
            return channel.getRemoteProductName();
        }
        catch (SQLException ex) {
            return "Example Remote JDBC package";
        }
    }

    protected String getDriverName() {
        // Driver name and product name come from the same remote call and share the same fallback.
        try {
            return channel.getRemoteProductName();
        }
        catch (SQLException ex) {
            return "Example Remote JDBC package";
        }
    }

    protected ObjectList getTablesMetaData(String catalog,
                                           String schemaPattern,
                                           String tableNamePattern,
                                           String[] types,
                                           String desc) throws SQLException {
        // This and the metadata methods below pass their arguments straight to the matching
        // channel call with no caching or checks.
        return channel.getRemoteTablesMetaData(catalog, schemaPattern,
                                               tableNamePattern, types, desc);
    }

    protected ObjectList getColumnsMetaData(String catalog,
                                            String schemaPattern,
                                            String tableNamePattern,
                                            String columnNamePattern) throws
        SQLException {
        return channel.getRemoteColumnsMetaData(catalog, schemaPattern,
                                                tableNamePattern,
                                                columnNamePattern);
    }

    protected ObjectList getPrimaryKeysMetaData(String catalog, String schema,
                                                String table,
                                                String desc) throws
        SQLException {
        return channel.getRemotePrimaryKeysMetaData(catalog, schema, table,
                                                    desc);
    }

    protected ObjectList getTypeInfoMetaData() throws SQLException {
        return channel.getRemoteTypeInfoMetaData();
    }

    protected ObjectList getCatalogsMetaData() throws SQLException {
        return channel.getRemoteCatalogsMetaData();
    }

    protected ObjectList getSchemasMetaData() throws SQLException {
        return channel.getRemoteSchemasMetaData();
    }

    protected ObjectList getTableTypesMetaData() throws SQLException {
        return channel.getRemoteTableTypesMetaData();
    }

    protected ObjectList getIndexInfoMetaData(String catalog, String schema,
                                              String table, boolean unique,
                                              boolean approximate) throws
        SQLException {
        return channel.getRemoteIndexInfoMetaData(catalog, schema, table, unique,
                                                  approximate);
    }

    protected ObjectList getProcedureColumnsMetaData(String catalog,
        String schemaPattern, String procedureNamePattern) throws SQLException {
        return channel.getRemoteProcedureColumnsMetaData(catalog, schemaPattern,
            procedureNamePattern);
    }

    protected ObjectList getBestRowIdentifierMetaData(String catalog,
        String schemaPattern, String table, int scope,
        boolean nullable) throws SQLException {
        return channel.getRemoteBestRowIdentifierMetaData(catalog, schemaPattern,
            table, scope, nullable);
    }

    protected ObjectList getProceduresMetaData(String catalog,
        String schemaPattern, String procedureNamePattern) throws SQLException {
        return channel.getRemoteProceduresMetaData(catalog, schemaPattern,
            procedureNamePattern);
    }

    protected ObjectList getExportedKeysMetaData(String catalog,
        String schemaPattern, String procedureNamePattern) throws SQLException {
        return channel.getRemoteExportedKeysMetaData(catalog, schemaPattern,
            procedureNamePattern);
    }

    protected ObjectList getImportedKeysMetaData(String catalog,
        String schemaPattern, String procedureNamePattern) throws SQLException {
        return channel.getRemoteImportedKeysMetaData(catalog, schemaPattern,
            procedureNamePattern);
    }

    protected ObjectList getUDTsMetaData(String catalog,
        String schemaPattern, String procedureNamePattern) throws SQLException {
        return channel.getRemoteUDTsMetaData(catalog, schemaPattern,
            procedureNamePattern);
    }

    protected ObjectList getCrossReferenceMetaData(String parentCatalog,
        String parentSchema, String parentTable, String foreignCatalog,
        String foreignSchema, String foreignTable) throws
        SQLException {
        return channel.getRemoteCrossReferenceMetaData(parentCatalog,
            parentSchema, parentTable, foreignCatalog, foreignSchema,
            foreignTable);
    }

    protected ObjectList getAttributesMetaData(String catalog,
        String schemaPattern, String procedureNamePattern,
        int[] attributeNamePattern) throws SQLException {
        return channel.getRemoteAttributesMetaData(catalog, schemaPattern,
            procedureNamePattern, attributeNamePattern);
    }

}
