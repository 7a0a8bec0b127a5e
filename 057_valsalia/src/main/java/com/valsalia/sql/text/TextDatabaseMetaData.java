package com.valsalia.sql.text;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.regex.Pattern;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

/**
 * The metadata of a text connection: the folder is the one catalog, each table file a table, and
 * the first line of a file names its columns. Every value of a text file is text, so every column
 * is a VARCHAR as wide as its longest value. The connection runs no SQL, so the answers about SQL
 * features say no.
 */
public class TextDatabaseMetaData implements DatabaseMetaData
{
	private final TextConnection connection;

	TextDatabaseMetaData(TextConnection connection)
	{
		this.connection = connection;
	}

	private static ColumnInfo[] columns(String[] names, int[] types)
	{
		ColumnInfo[] columns = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++)
		{
			columns[i] = new ColumnInfo(names[i], types[i], types[i] == Types.VARCHAR ? "VARCHAR" : types[i] == Types.SMALLINT ? "SMALLINT"
					: types[i] == Types.BOOLEAN ? "BOOLEAN" : "INTEGER");
		}
		return columns;
	}

	private static ResultSet result(ColumnInfo[] columns, ObjectList rows)
	{
		return new MemoryResultSet(columns, rows, 0, null);
	}

	private static ResultSet emptyResult()
	{
		return result(new ColumnInfo[0], new ObjectList());
	}

	/** Whether a name matches a metadata pattern: % any text, _ one character, \\ escapes. */
	static boolean matches(String pattern, String name)
	{
		if (pattern == null)
		{
			return true;
		}
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length())
			{
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			}
			else if (c == '%')
			{
				regex.append(".*");
			}
			else if (c == '_')
			{
				regex.append('.');
			}
			else
			{
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}

	private boolean isCatalog(String catalog) throws SQLException
	{
		return catalog == null || catalog.length() == 0 || catalog.equalsIgnoreCase(connection.getCatalog());
	}

	private static final String[] TABLE_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
			"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		int[] columnTypes = new int[TABLE_COLUMNS.length];
		java.util.Arrays.fill(columnTypes, Types.VARCHAR);
		ObjectList rows = new ObjectList();
		boolean tables = types == null;
		for (int i = 0; types != null && i < types.length; i++)
		{
			tables |= "TABLE".equalsIgnoreCase(types[i]);
		}
		if (tables && isCatalog(catalog) && (schemaPattern == null || schemaPattern.length() == 0 || schemaPattern.equals("%")))
		{
			File[] files = connection.tableFiles();
			for (int i = 0; i < files.length; i++)
			{
				String name = TextConnection.tableName(files[i]);
				if (matches(tableNamePattern, name))
				{
					rows.add(new Object[] {connection.getCatalog(), null, name, "TABLE", null, null, null, null, null, null});
				}
			}
		}
		return result(columns(TABLE_COLUMNS, columnTypes), rows);
	}

	private static final String[] COLUMN_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
			"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE",
			"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
			"SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};

	private static final int[] COLUMN_TYPES = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR,
			Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
			Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT,
			Types.VARCHAR, Types.VARCHAR};

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		ObjectList rows = new ObjectList();
		File[] files = connection.tableFiles();
		for (int f = 0; f < files.length; f++)
		{
			String table = TextConnection.tableName(files[f]);
			if (!matches(tableNamePattern, table) || !isCatalog(catalog) || !(schemaPattern == null || schemaPattern.length() == 0 || schemaPattern.equals("%")))
			{
				continue;
			}
			List lines = connection.readLines(files[f]);
			if (lines.isEmpty())
			{
				continue;
			}
			String[] names = (String[]) lines.get(0);
			for (int c = 0; c < names.length; c++)
			{
				if (!matches(columnNamePattern, names[c]))
				{
					continue;
				}
				int size = 1;
				for (int r = 1; r < lines.size(); r++)
				{
					String[] values = (String[]) lines.get(r);
					if (c < values.length)
					{
						size = Math.max(size, values[c].length());
					}
				}
				Integer width = new Integer(size);
				rows.add(new Object[] {connection.getCatalog(), null, table, names[c], new Integer(Types.VARCHAR), "VARCHAR", width, null, null,
						null, new Integer(columnNullable), null, null, null, null, width, new Integer(c + 1), "YES", null, null, null, null, "NO",
						"NO"});
			}
		}
		return result(columns(COLUMN_COLUMNS, COLUMN_TYPES), rows);
	}

	public ResultSet getCatalogs() throws SQLException
	{
		ObjectList rows = new ObjectList();
		rows.add(new Object[] {connection.getCatalog()});
		return result(columns(new String[] {"TABLE_CAT"}, new int[] {Types.VARCHAR}), rows);
	}

	public ResultSet getSchemas() throws SQLException
	{
		return getSchemas(null, null);
	}

	/** Text files are grouped by folder only, so there is no schema. */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		return result(columns(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, new int[] {Types.VARCHAR, Types.VARCHAR}), new ObjectList());
	}

	public ResultSet getTableTypes() throws SQLException
	{
		ObjectList rows = new ObjectList();
		rows.add(new Object[] {"TABLE"});
		return result(columns(new String[] {"TABLE_TYPE"}, new int[] {Types.VARCHAR}), rows);
	}

	/** The one type of a text file's values. */
	public ResultSet getTypeInfo() throws SQLException
	{
		String[] names = {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE",
				"CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE",
				"MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX"};
		int[] types = {Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT,
				Types.BOOLEAN, Types.SMALLINT, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,
				Types.INTEGER, Types.INTEGER, Types.INTEGER};
		ObjectList rows = new ObjectList();
		rows.add(new Object[] {"VARCHAR", new Integer(Types.VARCHAR), new Integer(Integer.MAX_VALUE), "'", "'", "length",
				new Integer(typeNullable), Boolean.TRUE, new Integer(typeSearchable), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "VARCHAR",
				new Integer(0), new Integer(0), null, null, null});
		return result(columns(names, types), rows);
	}

	public String getURL() throws SQLException
	{
		return connection.getURL();
	}

	public String getUserName() throws SQLException
	{
		return connection.getProperty("user", "");
	}

	public boolean isReadOnly() throws SQLException
	{
		return connection.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException
	{
		return "TEXT";
	}

	public String getDatabaseProductVersion() throws SQLException
	{
		return "3.0";
	}

	public String getDriverName() throws SQLException
	{
		return TextDriver.class.getName();
	}

	public String getDriverVersion() throws SQLException
	{
		return TextDriver.getVersion();
	}

	public int getDriverMajorVersion()
	{
		return 3;
	}

	public int getDriverMinorVersion()
	{
		return 0;
	}

	public int getDatabaseMajorVersion() throws SQLException
	{
		return 3;
	}

	public int getDatabaseMinorVersion() throws SQLException
	{
		return 0;
	}

	public int getJDBCMajorVersion() throws SQLException
	{
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException
	{
		return 0;
	}

	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	public boolean allTablesAreSelectable() throws SQLException
	{
		return true;
	}

	public boolean usesLocalFiles() throws SQLException
	{
		return true;
	}

	public boolean usesLocalFilePerTable() throws SQLException
	{
		return true;
	}

	public String getCatalogSeparator() throws SQLException
	{
		return ".";
	}

	public String getCatalogTerm() throws SQLException
	{
		return "folder";
	}

	public boolean isCatalogAtStart() throws SQLException
	{
		return true;
	}

	public String getIdentifierQuoteString() throws SQLException
	{
		return "\"";
	}

	public String getSearchStringEscape() throws SQLException
	{
		return "\\";
	}

	public int getResultSetHoldability() throws SQLException
	{
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public boolean supportsResultSetType(int type) throws SQLException
	{
		return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public int getSQLStateType() throws SQLException
	{
		return sqlStateSQL;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedHigh() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public String getSQLKeywords() throws SQLException
	{
		return "";
	}

	public String getNumericFunctions() throws SQLException
	{
		return "";
	}

	public String getStringFunctions() throws SQLException
	{
		return "";
	}

	public String getSystemFunctions() throws SQLException
	{
		return "";
	}

	public String getTimeDateFunctions() throws SQLException
	{
		return "";
	}

	public String getExtraNameCharacters() throws SQLException
	{
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException
	{
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		return false;
	}

	public boolean supportsConvert() throws SQLException
	{
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException
	{
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException
	{
		return false;
	}

	public boolean supportsGroupBy() throws SQLException
	{
		return false;
	}

	public boolean supportsGroupByUnrelated() throws SQLException
	{
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException
	{
		return false;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException
	{
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException
	{
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		return false;
	}

	public String getSchemaTerm() throws SQLException
	{
		return "";
	}

	public String getProcedureTerm() throws SQLException
	{
		return "";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException
	{
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException
	{
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException
	{
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException
	{
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException
	{
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException
	{
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		return false;
	}

	public boolean supportsUnion() throws SQLException
	{
		return false;
	}

	public boolean supportsUnionAll() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		return false;
	}

	public int getMaxBinaryLiteralLength() throws SQLException
	{
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException
	{
		return 0;
	}

	public int getMaxConnections() throws SQLException
	{
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxIndexLength() throws SQLException
	{
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxRowSize() throws SQLException
	{
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		return false;
	}

	public int getMaxStatementLength() throws SQLException
	{
		return 0;
	}

	public int getMaxStatements() throws SQLException
	{
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException
	{
		return 0;
	}

	public int getDefaultTransactionIsolation() throws SQLException
	{
		return 0;
	}

	public boolean supportsTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		return false;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		return false;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		return emptyResult();
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		return false;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException
	{
		return false;
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
		return emptyResult();
	}

	public boolean supportsSavepoints() throws SQLException
	{
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException
	{
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		return false;
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		return false;
	}

	public boolean locatorsUpdateCopy() throws SQLException
	{
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException
	{
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		return emptyResult();
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		return false;
	}
}
