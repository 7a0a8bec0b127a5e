package com.valsalia.sql;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The common functions of all embedde databases.
 *
 */
public abstract class HxttConnection implements java.sql.Connection {

    private String url = null;

    private String user = null;

    private String password = null;

    /**
     * Governs the block size handed to the SQL executor; see executeStatements.
     */
    protected int fetchBlockSize = 1000;

    private Properties properties = null;

    /** Auto commit flag. */
    private boolean autoCommit = true;

    /** Closed flag. */
    private boolean closed = false;

    /** ReadOnly flag. */
    private boolean readOnly = false;

    /** Catalog. */
    private String catalog = null;

    /** Transaction format. */
    private int isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;

    /** Type map. */
    private Map typeMap = null;
    /** The file. */
    private File file = null;

    private String charSet = null;

    /** Whether result sets include deleted records; set from the DeletesAreVisible property. */
    private boolean deletesAreVisible = false;

    /**
     * Forwarded to selects, inserts and value result sets; set only through setBatchMode.
     */
    private transient boolean batchMode = false;

    /**
     * Passed as the version to every executor call and value conversion in this class.
     */
    private static final int DEFAULT_VERSION = 601;
    
    /**
     * Holds the statements created by this connection. Closed ones are dropped whenever a new
     * statement is created, and close() closes and removes the rest.
     */
    private ObjectList statements = ObjectList.createList(10);

    /**
     * Removes statements that are already closed from the list.
     */
    private void pruneClosedStatements() throws SQLException {
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; i--) {
                if (((Statement) statements.get(i)).isClosed()) {
                    statements.removeAt(i);
                }
            }
        }
    }

    /**
     * <CODE>HxttConnection</CODE> Constructor.
     * 
     * @param url Full URL address.
     * @param dbPath Database path.
     * @param prop Connection properties.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public HxttConnection(String url, String dbPath, Properties prop) throws SQLException {

        this.url = url;

        // Without properties, user, password, charSet and properties all stay null.
        if (prop != null) {
            this.user = prop.getProperty("user");
            this.password = prop.getProperty("password");
            this.charSet = prop.getProperty("charSet");
            // The literal text "null" in the charSet property is treated as no charset.
            if ("null".equals(charSet)) {
                charSet = null;
            }
            this.properties = prop;
        }
    }
    
    /**
     * Throws when the connection is closed. Only getMetaData calls this; the statement factories
     * and prepareCall repeat the same state and code inline.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("Failed to access a closed connection.",
                    "Connection has been closed",
                    32773);
        }
    }

    /**
     * Clear warnings.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void clearWarnings() throws SQLException {
    }

    /**
     * Close this connection.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void close() throws SQLException {

        // Closing twice is a no-op. closed is set only after every statement has closed. If one
        // stmt.close throws, the connection stays open and the statements not yet visited stay
        // listed, so a later close tries again.
        if (!closed) {
            synchronized (statements) {
	            // Walks backwards so that removeAt(i) never shifts an entry that has not been
	            // visited yet. Statements are closed newest first.
	            for (int i = statements.size() - 1; i >= 0; i--) {
	                Statement stmt = (Statement) statements.get(i);
	                stmt.close();
	                statements.removeAt(i);
	            }
            }
            closed = true;
        }
    }

    /**
     * Commit this connection.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void commit() throws SQLException {

    }

    protected abstract int createIndex(Table table,
            String indexName, boolean indexAsc, HeaderInfo[] columnInfo)
            throws SQLException;

    /**
     * Opens the table named by the entry under key 102 and builds a table file from the entries
     * under 402 and 403. The presence of 404 alone decides isPrimary. Unlike dropIndex and
     * reindexFile, an SQLException here propagates unwrapped.
     */
    protected int runIndexOperation(IntObjectMap ino) throws SQLException {
        Table table = null;
        try {
	        table = getTable(toTableMetaData((String[]) ino.lookup(102)), 3, 0, true, false);
	        int ret = createIndex(
	                table, (String) ino.lookup(402),
	                ino.lookup(404) != null,
	                (HeaderInfo[]) ino.lookup(403));
	
	        return ret;
        } finally {
        	// table is null only when getTable threw, so there is nothing to release. Otherwise
        	// deleteRecord(0) runs whether the operation succeeded or failed.
        	if(table != null) {
            	table.deleteRecord(0);
            	table = null;
        	}
        }
    }

    protected abstract int createSchema(String logicalName) throws SQLException;

    /**
     * Create a statement.
     * 
     * @return Return the <CODE>Statement</CODE> instance.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public Statement createStatement() throws SQLException {
        // Defaults are forward-only, read-only and CLOSE_CURSORS_AT_COMMIT.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Create a statement.
     * 
     * @param resultSetType Result set type.
     * @param resultSetConcurrency Result set concurrency.
     * @return Return the <CODE>Statement</CODE> instance.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Create a Statement object that produces ResultSet instances that have the given type, concurrency
     * and holdability.
     * @param resultSetType - Scrollability type of the produced ResultSet
     * @param resultSetConcurrency - Updability concurrency of the produced ResultSet
     * @param resultSetHoldability - Holdability of the produced ResultSet
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
             throws SQLException {
        // A closed connection refuses new statements before any statement object is built.
        if (isClosed()) {
            throw new SQLException("The connection is closed",
                    "Connection has been closed",
                    32773);
        }
        HxttStatement statement = new HxttStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        // Every statement is registered so that close() on this connection can close it.
        pruneClosedStatements();
        statements.append(statement);

        return statement;
    }


    /**
     * Batchly adds records
     * 
     * @param file the table to operate on
     * @param datas the records to add
     */
    protected abstract int createTable(TableMetaData tmd, ObjectList columnInfo) throws SQLException;

    protected boolean isBatchMode() {
		return batchMode;
	}

	protected abstract int updateIndex(Table table, String lname, ObjectList list) throws SQLException;

    /**
     * Any SQLException is rethrown as a new one whose message starts "Failed to drop index file
     * for". The caught exception is chained, so callers can still reach it through
     * getNextException.
     */
    protected int dropIndex(IntObjectMap ino) throws SQLException {
        Table table = null;
        try {
	        table = getTable(toTableMetaData((String[]) ino.lookup(102)), 3, 0, true, false);
	        int ret = updateIndex(
	                table, (String) ino.lookup(402),
	                (ObjectList) ino.lookup(401));
	
	        return ret;
        } catch (SQLException ex) {
            SQLException wrapped = new SQLException("Failed to drop index file for " + ex.getMessage(), "System errors",
                    393216);
            wrapped.setNextException(ex);
            throw wrapped;
        } finally {
        	if(table != null) {
            	table.deleteRecord(0);
            	table = null;
        	}
        }
    }

    protected abstract int dropTable(TableMetaData tmd) throws SQLException;

    /**
     * Runs every parsed statement of info in order and returns one result per statement at the
     * same index. A select or a plain value gives a ResultSet, and the other statement types give
     * an Integer. Returns null when nothing was parsed. executeType 1 accepts only statement type
     * 1, executeType 3 rejects type 1, and any other value accepts both.
     */
    protected Object[] executeStatements(StatementInfo info, int executeType, HxttStatement stmt) throws SQLException {
        try {
	        Object[] parameters = null;
	        int blockSize = 0;
	        // Prepared statements pass their bound parameters and the full fetchBlockSize. Plain
	        // statements pass no parameters and a smaller block size, which is 0 when
	        // fetchBlockSize is 200 or less.
	        if (stmt instanceof HxttPreparedStatement) {
	            parameters = ((HxttPreparedStatement) stmt).getParameters();
	            blockSize = fetchBlockSize;
	        } else if (fetchBlockSize > 200) {
	            // Block sizes by range: 6000 gives 1000, 3000 gives 600 (3000 / 5), the default
	            // 1000 gives 100, and 150 gives 0.
	            if (fetchBlockSize > 5000)
	                blockSize = 1000;
	            else if (fetchBlockSize > 1000)
	                blockSize = fetchBlockSize / 5;
	            else if (fetchBlockSize > 200)
	                blockSize = 100;
	        }
	
	        int len = info.parsedStatement.size();
	        // An empty parse returns null rather than an empty array. The statement classes test
	        // for null before indexing the result, so keep this.
	        if (len == 0) {
	            return null;
	        }
	
	        Object results[] = new Object[len];
	        for (int i = 0; i < results.length; i++) {
	            IntObjectMap ino;
	            try {
	                ino = (IntObjectMap) info.parsedStatement.get(i);
	            } catch (ClassCastException e) {
	                // a plain value instead of a parsed statement: wrap it in a one-row result set
	                ObjectList data = ObjectList.createList(1);
	                // Any entry that is not an IntObjectMap lands here. Its value is converted
	                // with the fixed version and the connection charset.
	                Object o[] = {ValueOperations.getValueAt(info.parsedStatement.get(i), DEFAULT_VERSION, charSet)};
	                data.append(o);
	
	                // The single column is labelled with this statement's SQL text minus its first
	                // character. Its type and length are derived from the converted value.
	                ColumnMetaData columns[] = {new ColumnMetaData(null,
	                        0,
	                        info.getSqlForIndex(i).substring(1),
	                        ValueOperations.typeOf(o[0]),
	                        true,
	                        false,
	                        ValueOperations.estimateLength(o[0], DEFAULT_VERSION),
	                        0,
	                        charSet)};
	
	                results[i] = new HxttResultSet(columns, data, batchMode, DEFAULT_VERSION, charSet);
	                continue;
	            }
	
	            // The read-only check runs before the executeType check. In read-only mode, a
	            // non-select statement therefore fails with the read-only message under any
	            // execute method. A missing type entry fails on unboxing and is reported through
	            // the generic catch below.
	            Integer statementType = (Integer) ino.lookup(101);
	            if (stmt.connection.isReadOnly()
	                    && statementType.intValue() != 1) {
	                throw new SQLException(
	                        "Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
	                        "Invalid cursor state",
	                        147456);
	            }
	            // There is no default case, so execute types other than 1 and 3 skip both checks.
	            switch (executeType) {
	                case 1: // executeQuery
	                    if (statementType.intValue() != 1) {
	                        throw new SQLException(
	                                "Error: Please use executeUpdate, not executeQuery",
	                                "Invalid SQL statement name",
	                                155648);
	                    }
	                    break;
	                case 3: // executeUpdate
	                    if (statementType.intValue() == 1) {
	                        throw new SQLException(
	                                "Error: Please use executeQuery, not executeUpdate",
	                                "Invalid SQL statement name",
	                                155648);
	                    }
	                    break;
	            }
	
	            // A statement type outside 1 to 11 leaves its slot in results null.
	            switch (statementType.intValue()) {
	                case 1:
	                    results[i] = HxttSQL.executeSelect(null, null, ino, stmt, parameters,
	                            stmt.getFetchSize(), batchMode, blockSize, DEFAULT_VERSION, charSet);
	                    break;
	                case 2:
	                    results[i] = new Integer(HxttSQL.executeInsert(ino, stmt, parameters, stmt.getFetchSize(),
	                            batchMode, blockSize, DEFAULT_VERSION, charSet));
	                    break;
	                case 3:
	                    results[i] = new Integer(HxttSQL.executeUpdate(ino, stmt, parameters, stmt.getFetchSize(),
	                            blockSize, DEFAULT_VERSION, charSet));
	                    break;
	                case 4:
	                    results[i] = new Integer(HxttSQL.deleteRows(ino, stmt, parameters, stmt.getFetchSize(), blockSize, DEFAULT_VERSION, charSet));
	                    break;
	                case 5:
	                    results[i] = new Integer(createTable(toTableMetaData((String[]) ino.lookup(102)),
	                            (ObjectList) ino.lookup(107)));
	                    break;
	                case 6:
	                    results[i] = new Integer(dropTable(toTableMetaData((String[]) ino.lookup(102))));
	                    break;
	                case 7:
	                    results[i] = new Integer(runIndexOperation(ino));
	                    break;
	                case 8:
	                    results[i] = new Integer(dropIndex(ino));
	                    break;
	                case 9:
	                    results[i] = new Integer(reindexFile(ino));
	                    break;
	                case 10:
	                    results[i] = new Integer(createSchema((String) ino.lookup(451)));
	                    break;
	                case 11:
	                    results[i] = new Integer(HxttSQL.locateRecord(ino, stmt, stmt.getFetchSize()));
	                    break;
	            }
	
	        }
	        return results;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new SQLException(ex.toString(), "System errors", 393216);
        }
    }

    /**
     * The parsed form is released in finally, whether execution returns, throws or returns null.
     */
    protected Object[] executeSql(String sql, int executeType, HxttStatement stmt) throws SQLException {
        StatementInfo info = new StatementInfo(sql, charSet);
        try {
            return executeStatements(info, executeType, stmt);
        } finally {
            info.releaseParsed();
        }
    }

    /**
     * Finalization method.
     * 
     */
    public void finalize() {

        // Errors from close are ignored during finalization.
        try {
            close();
        } catch (SQLException ex) {
        }
    }

    /**
     * Get auto commit value.
     * 
     * @return Return if auto commit.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    protected abstract ObjectList getBestRowIdentifier(String catalog, String schema,
            String table, int scope, boolean nullable) throws SQLException;

    /**
     * Get catalog.
     * 
     * @return Return the catalog.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public String getCatalog() throws SQLException {
        return catalog;
    }

    protected abstract ObjectList getSchemas() throws SQLException;

    protected String getCharSet() {
        return charSet;
    }

    protected abstract ObjectList getTableColumns(String catalog,
            String schema, String table, String columnNamePattern)
            throws SQLException;

    protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

    protected abstract ObjectList getCrossReference(String parentCatalog,
            String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException;

    /**
     * Get driver major version.
     * 
     * @return Return the driver major version.
     */
    protected int getMajorVersion() {

        return 6;
    }

    /**
     * Get driver minor version.
     * 
     * @return Return the driver minor version.
     */
    protected int getMinorVersion() {

        return 6;
    }

    /**
     * Get patch version.
     * 
     * @return Return the driver patch version.
     */
    protected int getPatchVersion() {
        return 6;
    }

    /**
     * Get build version.
     * 
     * @return Return the driver build version.
     */
    protected int getBuildVersion() {
        return 6;
    }

    protected abstract String getProductName();

    protected abstract String getProductVersion();

    protected abstract ObjectList getImportedKeys(String catalog,
            String schema, String table)
            throws SQLException;

    protected abstract ObjectList getVersionColumns(String catalog,
            String schema, String table)
            throws SQLException;

    protected abstract ObjectList getIndexInfo(String catalog,
            String schema, String table, boolean unique,
            boolean approximate) throws SQLException;

    /**
     * Get meta data.
     * 
     * @return Return the <CODE>HxttDatabaseMetaData</CODE> instance.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new HxttDatabaseMetaData(this, charSet);
    }

    protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException;

    protected Properties getProperties() {
        return this.properties;
    }

    protected abstract ObjectList getTypeInfo() throws SQLException;

    protected StatementInfo createStatementInfo(String sql) throws SQLException {
        return new StatementInfo(sql, charSet);
    }

    protected abstract Table getTable(TableMetaData tmd,
            int shareMode, int maxFetchRows, boolean scrollable, boolean updatable)
            throws SQLException;

    /**
     * Expects at least four names and reads them positionally. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    protected TableMetaData toTableMetaData(String[] names) throws SQLException {
        return new TableMetaData(names[0], names[1], names[2], names[3]);
    }

    protected abstract ObjectList getPrimaryKeys(String catalog,
            String schema, String table)
            throws SQLException;

    protected abstract ObjectList getCatalogs() throws SQLException;

    /**
     * Extend method dmd. The parameters are used in order to describe the tables.
     * @param catalog - catalog name
     * @param schemaPattern - The parameter that must match the schema of the according table. "" means ALL.
     * @param tableNamePattern - Table name pattern
     * @param types - Tables that can be accessed or created by this <CODE>Connection</CODE> object (array)
     * @param charSet - the connection's character set
     * @return - DBF rsultSet
     * @throws SQLException
     */
    protected abstract ObjectList getTables(String catalog, String schemaPattern,
            String tableNamePattern, String[] types, String charSet) throws SQLException;

    /**
     * Get transaction format.
     * 
     * @return Return the transaction format.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public int getTransactionIsolation() throws SQLException {
        return isolationLevel;
    }

    protected abstract ObjectList getTableTypes() throws SQLException;

    /**
     * Get type map.
     * 
     * @return Return the type map.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public Map getTypeMap() throws SQLException {

        // Never returns null. A missing map, including one cleared through setTypeMap(null), is
        // replaced by a new empty HashMap.
        if (typeMap == null) {
            typeMap = new HashMap(0);
        }

        return typeMap;
    }

    protected abstract ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException;

    protected String getUrl() {

        return url;
    }

    protected File getFile() {
        return file;
    }

    protected String getUser() {
        return user;
    }

    protected abstract ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException;

    /**
     * Get warning.
     * 
     * @return Return the first warning.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public SQLWarning getWarnings() throws SQLException {
        // Always null; clearWarnings likewise does nothing.
        return null;
    }

    /**
     * Returns true if this Connection is closed; false if it is still open.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Return if read only.
     * 
     * @return Return if this is read only.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    /**
     * Convert sql to native sql.<br>
     * Now, it doesn't be supported.
     * 
     * @param sql Original sql.
     * @return Return native sql.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public String nativeSQL(String sql) throws SQLException {

        return sql;
    }

    /**
     * Prepare a call.<br>
     * Now, it doesn't be supported.
     * 
     * @param sql Sql.
     * @exception SQLException Always thrown, since calls are not supported.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        if (isClosed()) {
            throw new SQLException("The connection is closed",
                    "Connection has been closed",
                    32773);
        }
        // The closed check comes first, so a closed connection reports the closed error rather
        // than the unsupported one. Otherwise this always throws.
        throw new SQLException("Connection.prepareCall isn't supported now",
                "Data exception",
                139264);
    }

    /**
     * Prepare call.<br>
     * Now, it doesn't be supported.
     * 
     * @param sql Sql.
     * @param resultSetType Result set type.
     * @param resultSetConcurrency Result set concurrency.
     * @exception SQLException Always thrown, since calls are not supported.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        if (isClosed()) {
            throw new SQLException("The connection is closed",
                    "Connection has been closed",
                    32773);
        }
        throw new SQLException("Connection.prepareCall isn't supported now",
                "Data exception",
                139264);
    }

    /**
     * Prepare a statement.
     * 
     * @param sql Sql.
     * @return Return the <CODE>PreparedStatement</CODE> instance.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Prepare statement.
     * 
     * @param sql Sql.
     * @param resultSetType Result set type.
     * @param resultSetConcurrency Result set concurrency.
     * @return Return the <CODE>PreparedStatement</CODE> instance.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Create a PreparedStatement object that will generate ResultSet objects with the given type,
     * concurrency and holdability.
     * 
     * @param sql
     *            create a PreparedStatement object for sending parameterized SQL statements to the
     *            database
     * @param resultSetType -
     *            the Result Set type is an object that contains a table of data representing a database
     *            result set
     * @param resultSetConcurrency -
     *            the Result Set concurrency of the produced ResultSet
     * @param resultSetHoldability -
     *            the Result Set holdability of the produced ResultSet
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        if (isClosed()) {
            throw new SQLException("The connection is closed",
                    "Connection has been closed",
                    32773);
        }
        HxttPreparedStatement statement =
                new HxttPreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        pruneClosedStatements();
        statements.append(statement);

        return statement;
    }

    protected abstract int insertRows(Table t, ObjectList rows, int affectedRowIndex) throws SQLException;

    /**
     * Opens the table the same way as dropIndex and passes the list under key 405 with mode 3.
     * Failures are wrapped and chained in the same manner.
     */
    protected int reindexFile(IntObjectMap ino) throws SQLException {
        Table table = null;
        try {
            table = getTable(toTableMetaData((String[]) ino.lookup(102)), 3, 0, true, false);
            int ret = insertRows(
                    table, (ObjectList) ino.lookup(405),
                    3);

            return ret;
        } catch (SQLException ex) {
            SQLException wrapped = new SQLException("Failed to reindex file for " + ex.getMessage(), "System errors",
                    393216);
            wrapped.setNextException(ex);
            throw wrapped;
        } finally {
        	if(table != null) {
            	table.deleteRecord(0);
            	table = null;
        	}
        }
    }

    /**
     * Roll back this connection.<br>
     * Now, it doesn't be supported.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void rollback() throws SQLException {
    }

    /**
     * Set auto commit.<br>
     * Now, it doesn't be supported.
     * 
     * @param autoCommit Auto commit.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The flag is only stored. commit and rollback do nothing.
        this.autoCommit = autoCommit;
    }

    /**
     * Set catalog.<br>
     * Now, it doesn't be supported.
     * 
     * @param catalog Catalog.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setCatalog(String catalog) throws SQLException {
        this.catalog = catalog;
    }

    protected void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    protected boolean getDeletesAreVisible() {
        return deletesAreVisible;
    }

    protected void setDeletesAreVisible(boolean deletesAreVisible) {
        this.deletesAreVisible = deletesAreVisible;
    }

    protected void setBatchMode(boolean flag) {
        this.batchMode = flag;
    }

    /**
     * Set readonly.
     * 
     * @param readOnly Read only.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {

        // executeStatements reads this flag to reject every statement that is not a select.
        this.readOnly = readOnly;
    }

    /**
     * Set transaction format.<br>
     * Now, it doesn't be supported.
     * 
     * @param isolationLevel Transaction format.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTransactionIsolation(int isolationLevel) throws SQLException {
        this.isolationLevel = isolationLevel;
    }

    /**
     * Set type map.<br>
     * Now, it doesn't be supported.
     * 
     * @param map Type map.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTypeMap(Map map) throws SQLException {
        typeMap = map;
    }

    protected void setFile(File file) {
        this.file = file;
    }

    // ---- JDBC 3 and 4 members, answered with what the connection holds ----

    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    private Properties clientInfo = new Properties();

    private int networkTimeout = 0;

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("Invalid timeout: " + timeout, "Invalid parameter value", 139299);
        }
        return !closed;
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    /**
     * Tables are named with their schema (sub directory), so there is no current schema.
     */
    public String getSchema() throws SQLException {
        return null;
    }

    public void setSchema(String schema) throws SQLException {
    }

    /**
     * No keys are generated, so the requests for them are ignored.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public int getHoldability() throws SQLException {
        return holdability;
    }

    public void setHoldability(int holdability) throws SQLException {
        this.holdability = holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("Savepoints are not supported");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob is not supported");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob is not supported");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob is not supported");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML is not supported");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf is not supported");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct is not supported");
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo = new Properties();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
