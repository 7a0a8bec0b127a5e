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

    /** The options of an engine connection: its database directory, charset and locking. */
    public com.valsalia.concurrent.OpenOptions getOptions() {
        return (com.valsalia.concurrent.OpenOptions) info;
    }

    /** The calendar the connection's dates and times are read with, from its options. */
    public java.util.Calendar getCalendar() {
        return getOptions().calendar;
    }

    /** Fails once the connection is closed, as its statements test before they run. */
    public void checkOpen() throws SQLException {
        if (isClosed())
            throw com.valsalia.collect.ErrorFactory.create("This connection is already closed.", 270339);
    }

    /** The charset of the files (charSet), or null for the platform's. */
    public String getCharset() {
        return getOptions().charset;
    }

    /**
     * The lock type the connection's tables are opened with and lock their records by (the text
     * tables' FixedWidthTextTable.lockStart): 4096, or 8192 for a lockType of MultiJVM, as release 007's text
     * connection reads the lockType setting.
     */
    public int getOpenMode() {
        String lockType = com.valsalia.collect.ConnectionInfo.getStringProperty(properties, "lockType", null);
        return lockType != null && lockType.equalsIgnoreCase("MultiJVM") ? 8192 : 4096;
    }

    /** Whether the connection was opened read-only (readOnly=true). */
    public boolean isReadOnlyOpened() {
        return com.valsalia.collect.ConnectionInfo.getBooleanProperty(properties, "readOnly", false);
    }

    public int getMajorVersion() {
        return HxttDriver.MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return HxttDriver.MINOR_VERSION;
    }

    private java.sql.SQLWarning warnings;

    /** Chains a warning the engine raised while working for this connection. */
    public synchronized void addWarning(java.sql.SQLWarning warning) {
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
    }

    public synchronized java.sql.SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public synchronized void clearWarnings() throws SQLException {
        warnings = null;
    }

    private FormatSettings formatSettings;

    /** The number and date formats values are read and written with, from the properties. */
    public synchronized FormatSettings getAccessGuard() {
        if (formatSettings == null) {
            formatSettings = new FormatSettings();
            formatSettings.loadFrom(properties);
        }
        return formatSettings;
    }

    /** A name as the files hold it: the quotes around a quoted name dropped; null stays null. */
    protected String normalizeName(String name) {
        if (name != null && name.length() > 1 && (name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"'
                || name.charAt(0) == '`' && name.charAt(name.length() - 1) == '`'
                || name.charAt(0) == '[' && name.charAt(name.length() - 1) == ']'))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /** A SQL LIKE match ignoring case: % any run, _ one character; a null pattern matches all. */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null)
            return true;
        if (name == null)
            return false;
        return likeAt(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean likeAt(String name, int n, String pattern, int p) {
        for (; p < pattern.length(); p++, n++) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int k = n; k <= name.length(); k++)
                    if (likeAt(name, k, pattern, p + 1))
                        return true;
                return false;
            }
            if (n >= name.length() || c != '_' && c != name.charAt(n))
                return false;
        }
        return n == name.length();
    }

    /** The names in a directory, or null when it isn't one. */
    protected static String[] listFiles(com.valsalia.concurrent.FileNode directory) throws SQLException {
        return directory.isDirectory() ? directory.list() : null;
    }

    /** The names of a directory's subdirectories, or null when it isn't one. */
    protected static String[] listSubdirectories(com.valsalia.concurrent.FileNode directory) throws SQLException {
        String[] names = listFiles(directory);
        if (names == null)
            return null;
        ObjectList found = new ObjectList(names.length);
        for (String name : names)
            if (directory.getChild(name, null).isDirectory())
                found.add(name);
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * The directory of a catalog and schema: the database directory, or the catalog named under
     * it, then the schema's subdirectory (nested schemas joined by '/').
     */
    public com.valsalia.concurrent.FileNode getDirectory(String catalog, String schema) throws SQLException {
        com.valsalia.concurrent.FileNode directory = getOptions().host;
        if (catalog != null && catalog.length() > 0)
            directory = directory.getChild(catalog, null);
        if (schema != null && schema.length() > 0)
            directory = directory.getChild(schema, null);
        return directory;
    }

    /**
     * The file of a table or sequence named by ref: under dir, the catalog's and schema's
     * subdirectories, then the name with the extension (FileNode.getChild keeps an extension the
     * name already carries). Tables (isTable) and sequences resolve alike.
     */
    public static com.valsalia.concurrent.FileNode resolveFile(RemoteConnection conn, com.valsalia.concurrent.FileNode dir,
            com.valsalia.sql.common.ColumnDef ref, String extension, boolean isTable) throws SQLException {
        if (ref.getCatalogName() != null && ref.getCatalogName().length() > 0)
            dir = dir.getChild(ref.getCatalogName(), null);
        if (ref.getQualifier() != null && ref.getQualifier().length() > 0)
            dir = dir.getChild(ref.getQualifier(), null);
        return dir.getChild(ref.getName(), extension);
    }

    // ------------------------------------------------------------------ metadata hooks

    protected abstract ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types,
            String charset) throws SQLException;

    protected abstract ObjectList getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
            throws SQLException;

    /** The column privileges of the table's columns (rows of layout 32). */
    protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, String columnPattern)
            throws SQLException;

    protected abstract ObjectList getTypeInfo() throws SQLException;

    /** The index rows of the table, in getIndexInfo's thirteen columns and order. */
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

    /** The user-defined types of the given kinds (getUDTs' rows), or null. */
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

    protected ObjectList getColumnPrivileges(String catalog, String schema, String table, String columnPattern)
            throws SQLException {
        return getIndexInfo(catalog, schema, table, columnPattern);
    }

    /** Table privileges aren't kept by a database of files: none. */
    protected ObjectList getTablePrivileges(String catalog, String schemaPattern, String tablePattern) throws SQLException {
        return new ObjectList(0);
    }

    /** The indexes of the table; unique restricts them to unique ones. */
    protected ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        ObjectList rows = getForeignKeys(catalog, schema, table, unique, approximate);
        if (unique)
            for (int i = rows.size() - 1; i >= 0; i--)
                if (Boolean.TRUE.equals(((Object[]) rows.get(i))[3]))
                    rows.remove(i);
        return rows;
    }

    /** The keys of other tables that refer to the table: the cross reference with the table as parent. */
    protected ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return getCrossReference(catalog, schema, table, null, null, null);
    }

    /** The keys of the table that refer to others: the cross reference with the table as foreign one. */
    protected ObjectList getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return getCrossReference(null, null, null, catalog, schema, table);
    }

    protected ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern, String unused)
            throws SQLException {
        return getSuperTypes(catalog, schemaPattern, typeNamePattern);
    }

    /** The attributes of user types; with no types of its own a database of files has none. */
    protected ObjectList getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributePattern, String unused1, String unused2) throws SQLException {
        return new ObjectList(0);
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

    // ------------------------------------------------------------------ java.sql.Connection

    /**
     * The owner of the record locks the connection's result sets take: its transaction session
     * while a transaction holds them until commit, else null.
     */
    public Object lockOwner;
    private String catalog;
    private int holdability = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private java.util.Map<String, Class<?>> typeMap = new java.util.HashMap<String, Class<?>>();

    public Statement createStatement() throws SQLException {
        return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        return createStatement(type, concurrency, getHoldability());
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        return prepareStatement(sql, type, concurrency, getHoldability());
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        return prepareStatement(sql, type, concurrency, holdability, null);
    }

    /** Generated keys are asked for with Boolean.TRUE, as the socket client sends them. */
    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
                getHoldability(), autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
                getHoldability(), columnIndexes);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
                getHoldability(), columnNames);
    }

    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
        return prepareCall(sql, type, concurrency, getHoldability());
    }

    /** The SQL is run as given. */
    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return sql;
    }

    /** The catalog is a subdirectory of the database directory; null is the directory itself. */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return catalog;
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    // ------------------------------------------------------------------ what a statement runs

    /**
     * The parsed form of an SQL text (StatementImpl, ParameterizedStatement): its commands (the
     * parser's CacheSlot) and their plans, as a statement runs them; with escape processing the
     * text's backslash escapes are decoded first (ByteCodec.unescape), as release 010's connection
     * decodes them. A text is parsed anew each time: the connection keeps no parsed statements. In
     * this release the grammar's tables are empty, so parsing stops at LrParser.parseInput
     * ("Can't parse ...").
     */
    public ParsedStatement getCachedResult(String sql, boolean escapeProcessing) throws SQLException {
        checkOpen();
        if (escapeProcessing && sql.indexOf('\\') >= 0)
            sql = new String(com.valsalia.collect.ByteCodec.unescape(sql.toCharArray()));
        return new ParsedStatement(this, parseSql(sql), sql);
    }

    /** The parsed commands of an SQL text (getCachedResult, InformationParserResultSet). */
    protected CacheSlot parseSql(String sql) throws SQLException {
        SelectExpressionParser parser = new SelectExpressionParser(getOptions());
        parser.setSql(sql);
        try {
            return (CacheSlot) parser.parseInput().value;
        } catch (SQLException e) {
            SQLException se = com.valsalia.collect.ErrorFactory.create("Can't parse " + sql, 0x42000);
            se.setNextException(e);
            throw se;
        } catch (Exception e) {
            throw com.valsalia.collect.ErrorFactory.create("Can't parse " + sql + e.getMessage(), 0x42000);
        }
    }

    /**
     * A statement is done with a parsed text (StatementImpl): as none is kept, its plans are closed
     * after the connection's delay (delayedCloseMillis), as executeBatch closes its own.
     */
    public void releaseCachedResult(ParsedStatement state, boolean poolable) {
        state.close(getOptions().delayedCloseMillis);
    }

    /**
     * Runs the one command of a parsed text (StatementImpl, CallableStatementImpl), as release 010's
     * connection runs a command through its plan: with a range of parameter rows (results[0],
     * {first, last}, ParameterizedStatement's batch) once per row, the rows' counts put in
     * results[1]; else once, over the statement's current parameter row. A query gives its result
     * set, an INSERT, UPDATE or DELETE the number of rows it changed.
     */
    public Object executeStatement(StatementImpl statement, int type, ParsedStatement state, Object[] results,
            Object extraParam) throws SQLException {
        checkOpen();
        if (results != null && results[0] instanceof int[]) {
            int[] range = (int[]) results[0];
            int[] counts = new int[range[1] - range[0] + 1];
            for (int row = range[0]; row <= range[1]; row++) {
                state.batch.count = row;
                Object count = executeCommand(statement, state, 0);
                counts[row - range[0]] = count instanceof Number ? ((Number) count).intValue() : 0;
            }
            results[1] = counts;
            return Integer.valueOf(counts.length == 0 ? 0 : counts[counts.length - 1]);
        }
        return executeCommand(statement, state, 0);
    }

    /** Runs each command of a parsed text in turn (StatementImpl), adding what each gives to out. */
    public void executeStatements(ObjectList out, StatementImpl statement, int type, ParsedStatement state,
            Object[] results, Object extraParam) throws SQLException {
        checkOpen();
        for (int i = 0; i < state.nodes.length; i++)
            out.add(executeCommand(statement, state, i));
    }

    /**
     * Runs command index of a parsed text through its plan (ParsedStatement.getCursor), its
     * parameters bound to the current parameter row: a query (SELECT, FOR UPDATE, a subquery
     * command) opens its result set (IndexMaintainer.openQuery), an INSERT, UPDATE or DELETE changes
     * its table's rows, and a table command (CREATE, ALTER and DROP TABLE, CREATE and DROP INDEX,
     * REINDEX, PACK TABLE, PACK DATABASE table by table) goes to the connection's table work (the
     * text connection's createTable, executeInsert, deleteTable, rebuildIndexes, updateRows,
     * reindexFile and refreshTable, which nothing called), a sequence command (CREATE, ALTER and
     * DROP SEQUENCE) to SequenceSupport; SET and START TRANSACTION, COMMIT, ROLLBACK (TO
     * SAVEPOINT) and RELEASE SAVEPOINT go to the connection's transaction; the other commands are
     * not run by this build's connection.
     */
    private Object executeCommand(StatementImpl statement, ParsedStatement state, int index) throws SQLException {
        PlanBase plan = state.getCursor(index, statement);
        if (state.batch != null && state.batch.valueRows != null)
            IndexMaintainer.bindParameters(plan, state.batch.valueRows[state.batch.count]);
        com.valsalia.concurrent.OperationState task = new com.valsalia.concurrent.OperationState(state.getSql());
        try {
            switch (state.nodes[index].commandType) {
            case 12:
            case 74:
            case 75:
                // a prepared statement's plan is run again (batching): its tables stay with it
                return IndexMaintainer.openQuery(state.batching, plan, task, statement, statement.getMaxRows(),
                        statement.getFetchSize(), state.nodes[index].commandType == 75, false, getOptions());
            case 73:
                return Integer.valueOf(IndexMaintainer.insertRows((CallNode) plan, task, statement, getOptions()));
            case 76:
                return Integer.valueOf(IndexMaintainer.updateRows((ArrayNode) plan, task, statement, getOptions()));
            case 77:
                return Integer.valueOf(IndexMaintainer.deleteRows((WrapperNode) plan, task, statement, getOptions()));
            case 79: {
                CreateTableCommand create = (CreateTableCommand) state.nodes[index];
                return Integer.valueOf(createTable(Boolean.TRUE.equals(create.ifNotExists), create.tableName, create.columns,
                        ConstraintDef.splitConstraints(create.columns, create.constraints)));
            }
            case 78: {
                DropTableCommand drop = (DropTableCommand) state.nodes[index];
                return Integer.valueOf(deleteTable(Boolean.TRUE.equals(drop.ifExists), drop.tableName));
            }
            case 3: {
                CreateIndexStatement create = (CreateIndexStatement) state.nodes[index];
                return Integer.valueOf(rebuildIndexes(false, create.table, create.indexFile, Boolean.TRUE.equals(create.unique),
                        create.indexColumns));
            }
            case 4: {
                DropIndexStatement drop = (DropIndexStatement) state.nodes[index];
                return Integer.valueOf(updateRows(Boolean.TRUE.equals(drop.unique), drop.indexFile, drop.indexFileName,
                        drop.indexDesc));
            }
            case 10: {
                CreateSequenceStatement create = (CreateSequenceStatement) state.nodes[index];
                return Integer.valueOf(SequenceSupport.createSequence(this, Boolean.TRUE.equals(create.ifExists),
                        create.sequenceName, create.sequenceOptions));
            }
            case 11: {
                DropSequenceStatement drop = (DropSequenceStatement) state.nodes[index];
                return Integer.valueOf(SequenceSupport.dropSequence(this, Boolean.TRUE.equals(drop.ifExists), drop.sequenceName));
            }
            case 9: {
                AlterSequence alter = (AlterSequence) state.nodes[index];
                return Integer.valueOf(SequenceSupport.alterSequence(this, alter.table, alter.context));
            }
            case 121: {
                AlterTableWriter alter = (AlterTableWriter) state.nodes[index];
                return Integer.valueOf(executeInsert(alter.table, alter.context));
            }
            case 147: {
                ReindexCommand reindex = (ReindexCommand) state.nodes[index];
                return Integer.valueOf(reindexFile(reindex.table, reindex.indexFiles));
            }
            case 81: {
                PackTableCommand pack = (PackTableCommand) state.nodes[index];
                return Integer.valueOf(refreshTable(Boolean.TRUE.equals(pack.flag), pack.tableName));
            }
            case 7: {
                // PACK DATABASE: each table of the database packed as PACK TABLE packs it (the
                // connection's folder, or the catalog named); a table gone meanwhile is no error
                String database = ((PackDatabaseStatement) state.nodes[index]).databaseName;
                java.util.List<String> names = new java.util.ArrayList<>();
                java.sql.ResultSet tables = getMetaData().getTables(database, null, "%", null);
                try {
                    while (tables.next())
                        names.add(tables.getString("TABLE_NAME"));
                } finally {
                    tables.close();
                }
                int packed = 0;
                for (String name : names)
                    packed += refreshTable(true, new com.valsalia.sql.common.ColumnDef(database, null, name, null));
                return Integer.valueOf(packed);
            }
            case 172:
            case 173: {
                // SET TRANSACTION sets the isolation level and access mode given; START
                // TRANSACTION also ends auto-commit, so the statements that follow are one
                // transaction until COMMIT or ROLLBACK
                TransactionOptions options = state.nodes[index] instanceof GrantCommand
                        ? ((GrantCommand) state.nodes[index]).options : ((RevokeCommand) state.nodes[index]).options;
                if (state.nodes[index].commandType == 173)
                    setAutoCommit(false);
                if (options != null && options.isolationLevel != -80298029)
                    setTransactionIsolation(options.isolationLevel);
                if (options != null && options.accessMode != null)
                    setReadOnly(options.accessMode.booleanValue());
                return Integer.valueOf(0);
            }
            case 182:
                commit();
                return Integer.valueOf(0);
            case 183: {
                // ROLLBACK without TO SAVEPOINT (no name) undoes the whole transaction
                String savepoint = ((RollbackToSavepoint) state.nodes[index]).savepointName;
                if (savepoint == null)
                    rollback();
                else
                    rollbackToSavepoint(savepoint);
                return Integer.valueOf(0);
            }
            case 185:
                releaseSavepoint(((SavepointStatement) state.nodes[index]).savepointName);
                return Integer.valueOf(0);
            default:
                throw com.valsalia.collect.ErrorFactory.create("The command " + state.getNameAt(index)
                        + " is not run by this build's connection.", 393216);
            }
        } finally {
            task.close();
        }
    }

    // ------------------------------------------------------------------ what a table command does (the text connection's)

    /** CREATE TABLE: the table's file defined with its columns, then the index its keys give; ifNotExists as given. */
    protected abstract int createTable(boolean ifNotExists, com.valsalia.sql.common.ColumnDef table, ObjectList columns,
            ObjectList[] constraints) throws SQLException;

    /** DROP TABLE: the table's files deleted; a missing one is no error with ifExists. */
    protected abstract int deleteTable(boolean ifExists, com.valsalia.sql.common.ColumnDef table) throws SQLException;

    /** CREATE INDEX: an index of the table's columns in the index file named (or one named after them). */
    protected abstract int rebuildIndexes(boolean ifNotExists, com.valsalia.sql.common.ColumnDef table, String indexFile,
            boolean unique, IndexColumn[] columns) throws SQLException;

    /** DROP INDEX: the indexes named dropped from the table's index file. */
    protected abstract int updateRows(boolean ifExists, com.valsalia.sql.common.ColumnDef table, String indexFile,
            ObjectList indexes) throws SQLException;

    /** ALTER TABLE: the table's file changed as the command's changes (by their kinds) say. */
    protected abstract int executeInsert(com.valsalia.sql.common.ColumnDef table, com.valsalia.collect.IntObjectMap changes)
            throws SQLException;

    /** REINDEX: the table's index files built again. */
    protected abstract int reindexFile(com.valsalia.sql.common.ColumnDef table, ObjectList indexFiles) throws SQLException;

    /** PACK TABLE: the table's deleted rows dropped from its file; a missing one is no error with ifExists. */
    protected abstract int refreshTable(boolean ifExists, com.valsalia.sql.common.ColumnDef table) throws SQLException;

    /** A closed statement leaves the connection (StatementImpl.close); the connection keeps no list of them. */
    public void unregisterStatement(StatementImpl statement) {
    }

    /**
     * The stored procedure a call names (CallableStatementImpl), as release 006's connection finds
     * one among its catalog's; the text driver's catalogs keep none (getProcedures is empty), so a
     * call of one fails as a call of one that doesn't exist does there.
     */
    protected ColumnMetaInfo findProcedure(String catalog, String schema, String name) throws SQLException {
        throw com.valsalia.collect.ErrorFactory.create("Stored procedure " + name + " doesn't exist.", 212992);
    }

    /** The tables, columns, keys and types of the database, and what the engine supports. */
    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ConnectionMetaData(this);
    }

    /** The database's version, as its metadata reports it. */
    protected abstract String getVersionString();

    /** Opens a table of the database for a statement's command (IndexMaintainer.openSource). */
    protected abstract SqlStatement openDataTable(int command, com.valsalia.sql.common.ColumnDef table, int mode,
            int openFlags, boolean option) throws SQLException;

    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
        checkOpen();
        return typeMap;
    }

    public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        this.typeMap = map;
    }
}
