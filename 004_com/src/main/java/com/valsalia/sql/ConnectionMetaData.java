package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.msg.Request;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * What a file driver's connection reports of itself and its database: its tables (the table
 * files of a folder or container; sub-folders and containers are catalogs), their columns (read
 * from each file's own field descriptors) and indexes, and the types and SQL it takes.
 */
public class ConnectionMetaData implements DatabaseMetaData {
    private final BaseConnection connection;

    public ConnectionMetaData(BaseConnection connection) {
        this.connection = connection;
    }

    /** A column of a metadata result, named by its label. */
    private static final class Column extends ColumnInfo {
        private final String name;

        Column(String name, int type) {
            this.name = name;
            setType(type);
        }

        @Override
        public String getTypeName() {
            return name;
        }
    }

    private static ResultSet result(String names, ObjectList rows) {
        String[] labels = names.split(",");
        ColumnInfo[] columns = new ColumnInfo[labels.length];
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            int type = Types.VARCHAR;
            if (label.endsWith(":i")) {
                type = Types.INTEGER;
                label = label.substring(0, label.length() - 2);
            } else if (label.endsWith(":s")) {
                type = Types.SMALLINT;
                label = label.substring(0, label.length() - 2);
            } else if (label.endsWith(":b")) {
                type = Types.BOOLEAN;
                label = label.substring(0, label.length() - 2);
            }
            columns[i] = new Column(label, type);
        }
        return new ArrayResultSet(columns, rows, null);
    }

    /** Whether name matches an SQL LIKE pattern ('%' any run, '_' one character), ignoring case; null matches all. */
    static boolean matches(String pattern, String name) {
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
    }

    /** The database a catalog names: a folder or container under the connection's database, or that database. */
    private VirtualFile database(String catalog) throws SQLException {
        VirtualFile source = connection.getContext().source;
        String name = catalog != null ? catalog : connection.getCatalog();
        if (name == null || name.length() == 0 || !source.isFolder()) {
            return source;
        }
        VirtualFile folder = source.child(name);
        if (folder.exists()) {
            return folder;
        }
        String[] containers = connection.getDatabaseExtensions();
        for (int i = 0; i < containers.length; i++) {
            VirtualFile container = source.child(name + '.' + containers[i]);
            if (container.isFile()) {
                return container;
            }
        }
        throw ExceptionFactory.create("Catalog " + name + " doesn't exist.", 212992);
    }

    /** The names of the tables of a catalog that match the pattern. */
    private String[] tables(String catalog, String tableNamePattern) throws SQLException {
        String[] names = connection.listTables(database(catalog));
        ObjectList matching = new ObjectList();
        for (int i = 0; names != null && i < names.length; i++) {
            if (matches(tableNamePattern, names[i])) {
                matching.add(names[i]);
            }
        }
        String[] result = new String[matching.size()];
        matching.copyInto(result);
        return result;
    }

    private AbstractTable open(String catalog, String table, boolean withIndexes) throws SQLException {
        Request request = new Request(catalog != null ? catalog : connection.getCatalog(), table);
        return connection.openCursor(connection, connection.findTable(request), request, 6, 0, withIndexes);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        ObjectList rows = new ObjectList();
        boolean tables = types == null;
        for (int i = 0; types != null && i < types.length; i++) {
            tables |= "TABLE".equalsIgnoreCase(types[i]);
        }
        if (tables) {
            String[] names = tables(catalog, tableNamePattern);
            for (int i = 0; i < names.length; i++) {
                rows.add(new Object[] {catalog, null, names[i], "TABLE", null, null, null, null, null, null});
            }
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
                + "SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        ObjectList rows = new ObjectList();
        String[] names = tables(catalog, tableNamePattern);
        for (int t = 0; t < names.length; t++) {
            AbstractTable table = open(catalog, names[t], false);
            try {
                for (int i = 0; i < table.getColumnCount(); i++) {
                    ColumnMeta column = table.getColumn(i);
                    if (!matches(columnNamePattern, column.getTypeName())) {
                        continue;
                    }
                    int nullable = column.getNullable();
                    boolean numeric = column.getType() == Types.NUMERIC || column.getType() == Types.DECIMAL;
                    rows.add(new Object[] {catalog, null, names[t], column.getTypeName(), Integer.valueOf(column.getType()),
                        column.getSqlTypeName(), Integer.valueOf(column.getColumnSize()), null,
                        numeric || column.getScale() > 0 ? Integer.valueOf(Math.max(column.getScale(), 0)) : null,
                        Integer.valueOf(10), Integer.valueOf(nullable), null, column.getDefaultValue(), null, null,
                        Integer.valueOf(column.getLength()), Integer.valueOf(i + 1),
                        nullable == columnNullable ? "YES" : nullable == columnNoNulls ? "NO" : "", null, null, null, null,
                        column.isAutoIncrement() ? "YES" : "NO", "NO"});
                }
            } finally {
                table.close(-1);
            }
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,"
                + "DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,"
                + "CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
                + "SOURCE_DATA_TYPE:s,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
    }

    /** The index rows of one table, as its cursor reports them, with the table named in them. */
    private ObjectList indexRows(String catalog, String table, int filter, boolean unique) throws SQLException {
        AbstractTable cursor = open(catalog, table, true);
        try {
            ObjectList rows = cursor.getIndexInfo(filter, unique);
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = (Object[]) rows.get(i);
                row[0] = catalog;
                row[2] = table;
            }
            return rows;
        } finally {
            cursor.close(-1);
        }
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        ObjectList rows = indexRows(catalog, table, 4, false);
        for (int i = 0; i < rows.size(); i++) {
            ((Object[]) rows.get(i))[4] = Short.valueOf((short) 1);
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:s,PK_NAME", rows);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:b,INDEX_QUALIFIER,INDEX_NAME,TYPE:s,ORDINAL_POSITION:s,"
                + "COLUMN_NAME,ASC_OR_DESC,CARDINALITY:i,PAGES:i,FILTER_CONDITION", indexRows(catalog, table, 3, unique));
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        ObjectList rows = new ObjectList();
        VirtualFile source = connection.getContext().source;
        if (source.isFolder()) {
            VirtualFile[] files = source.list();
            String[] containers = connection.getDatabaseExtensions();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFolder()) {
                    rows.add(new Object[] {files[i].getName()});
                    continue;
                }
                for (int j = 0; j < containers.length; j++) {
                    if (containers[j].equalsIgnoreCase(files[i].getExtension())) {
                        rows.add(new Object[] {files[i].getBaseName()});
                    }
                }
            }
        }
        return result("TABLE_CAT", rows);
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        return result("TABLE_SCHEM,TABLE_CATALOG", new ObjectList());
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return getSchemas();
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        ObjectList rows = new ObjectList();
        rows.add(new Object[] {"TABLE"});
        return result("TABLE_TYPE", rows);
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return result("TYPE_NAME,DATA_TYPE:s,PRECISION:i,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:s,"
                + "CASE_SENSITIVE:b,SEARCHABLE:s,UNSIGNED_ATTRIBUTE:b,FIXED_PREC_SCALE:b,AUTO_INCREMENT:b,LOCAL_TYPE_NAME,"
                + "MINIMUM_SCALE:s,MAXIMUM_SCALE:s,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,NUM_PREC_RADIX:i",
                connection.getTypeInfo());
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,R4,R5,R6,REMARKS,PROCEDURE_TYPE:s,SPECIFIC_NAME",
                new ObjectList());
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:s,DATA_TYPE:i,TYPE_NAME,"
                + "PRECISION:i,LENGTH:i,SCALE:s,RADIX:s,NULLABLE:s,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,"
                + "CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME", new ObjectList());
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE",
                new ObjectList());
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", new ObjectList());
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        return result("SCOPE:s,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:s,"
                + "PSEUDO_COLUMN:s", new ObjectList());
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return result("SCOPE:s,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:s,"
                + "PSEUDO_COLUMN:s", new ObjectList());
    }

    private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
            + "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:s,UPDATE_RULE:s,DELETE_RULE:s,FK_NAME,PK_NAME,DEFERRABILITY:s";

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEY_COLUMNS, new ObjectList());
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return result(KEY_COLUMNS, new ObjectList());
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return result(KEY_COLUMNS, new ObjectList());
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return result("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE:i,REMARKS,BASE_TYPE:s", new ObjectList());
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return result("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME", new ObjectList());
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", new ObjectList());
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return result("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE:i,ATTR_TYPE_NAME,ATTR_SIZE:i,DECIMAL_DIGITS:i,"
                + "NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,ATTR_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,"
                + "ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:s",
                new ObjectList());
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return result("NAME,MAX_LEN:i,DEFAULT_VALUE,DESCRIPTION", new ObjectList());
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return result("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:s,SPECIFIC_NAME", new ObjectList());
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        return result("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE:s,DATA_TYPE:i,TYPE_NAME,"
                + "PRECISION:i,LENGTH:i,SCALE:s,RADIX:s,NULLABLE:s,REMARKS,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,"
                + "IS_NULLABLE,SPECIFIC_NAME", new ObjectList());
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,COLUMN_SIZE:i,DECIMAL_DIGITS:i,"
                + "NUM_PREC_RADIX:i,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH:i,IS_NULLABLE", new ObjectList());
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionFactory.create("Not a wrapper for " + iface.getName(), 0x22023);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return true;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isInstance(this);
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return concurrency == ResultSet.CONCUR_READ_ONLY && supportsResultSetType(type);
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return true;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return true;
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return connection.getMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return connection.getMinorVersion();
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public int getDriverMajorVersion() {
        return connection.getMajorVersion();
    }

    @Override
    public int getDriverMinorVersion() {
        return connection.getMinorVersion();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 254;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return 10;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 255;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 240;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 65500;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return "DBF";
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return connection.getVersionString();
    }

    @Override
    public String getDriverName() throws SQLException {
        return "DBF JDBC Driver";
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return connection.getMajorVersion() + "." + connection.getMinorVersion();
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return "";
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getURL() throws SQLException {
        return HxttDriver.URL_PREFIX + connection.getContext().source;
    }

    @Override
    public String getUserName() throws SQLException {
        return connection.properties.getProperty("user");
    }
}
