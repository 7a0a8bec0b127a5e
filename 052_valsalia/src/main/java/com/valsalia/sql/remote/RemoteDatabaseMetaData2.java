/*
 * Declares, as an RMI remote interface, the database metadata queries that a server exposes to
 * clients, using the names of java.sql.DatabaseMetaData. Every method declares RemoteException, so
 * each call is a network round trip that can fail in transport as well as with SQLException.
 * Capabilities and limits come back directly as booleans, ints or Strings, while queries that JDBC
 * answers with a ResultSet return a RemoteStatementHandle instead. Several names are declared
 * twice with different parameter lists; RMI tells such overloads apart by their parameter types,
 * so an implementation must supply each form.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Extending Remote is what lets RMI export an implementation and give clients a stub for these
 * methods.
 */
public interface RemoteDatabaseMetaData2 extends Remote {

	/**
	 * In java.sql.DatabaseMetaData this asks whether the current user may call every procedure
	 * that getProcedures returns; most of the members that follow are boolean queries of the same
	 * shape.
	 */
	public boolean allProceduresAreCallable() throws RemoteException,
			SQLException;

	public boolean allTablesAreSelectable() throws RemoteException,
			SQLException;

	/**
	 * Returns a String, so the server sends the value itself rather than a remote reference.
	 */
	public String getURL() throws RemoteException, SQLException;

	public String getUserName() throws RemoteException, SQLException;

	/**
	 * The four nulls-sorted flags are separate remote calls, so a client that checks all of them
	 * makes four round trips.
	 */
	public boolean nullsAreSortedHigh() throws RemoteException, SQLException;

	public boolean nullsAreSortedLow() throws RemoteException, SQLException;

	public boolean nullsAreSortedAtStart() throws RemoteException,
			SQLException;

	public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException;

	public boolean usesLocalFiles() throws RemoteException, SQLException;

	public String getDatabaseProductName() throws RemoteException,
			SQLException;

	public String getDatabaseProductVersion() throws RemoteException,
			SQLException;

	public String getDriverName() throws RemoteException, SQLException;

	public String getDriverVersion() throws RemoteException,
			SQLException;

	/**
	 * Unlike its neighbours, this declares only RemoteException, matching
	 * java.sql.DatabaseMetaData, where the driver version getters throw no SQLException, so
	 * callers need catch only the transport failure.
	 */
	public int getDriverMajorVersion() throws RemoteException;

	public int getDriverMinorVersion() throws RemoteException;

	public boolean usesLocalFilePerTable() throws RemoteException,
			SQLException;

	public boolean supportsMixedCaseIdentifiers() throws RemoteException,
			SQLException;

	public boolean storesUpperCaseIdentifiers() throws RemoteException,
			SQLException;

	public boolean storesLowerCaseIdentifiers() throws RemoteException,
			SQLException;

	public boolean storesMixedCaseIdentifiers() throws RemoteException,
			SQLException;

	public boolean supportsMixedCaseQuotedIdentifiers()
			throws RemoteException, SQLException;

	public boolean storesUpperCaseQuotedIdentifiers()
			throws RemoteException, SQLException;

	public boolean storesLowerCaseQuotedIdentifiers()
			throws RemoteException, SQLException;

	public boolean storesMixedCaseQuotedIdentifiers()
			throws RemoteException, SQLException;

	public boolean supportsAlterTableWithAddColumn() throws RemoteException,
			SQLException;

	/**
	 * In JDBC this is the string that escapes the wildcard characters underscore and percent
	 * inside the pattern arguments of the handle-returning queries below.
	 */
	public String getSearchStringEscape() throws RemoteException,
			SQLException;

	public String getExtraNameCharacters() throws RemoteException,
			SQLException;

	public String getIdentifierQuoteString() throws RemoteException,
			SQLException;

	/**
	 * In JDBC this is a comma-separated list of the database's extra keywords, and the four
	 * function lists that follow are comma-separated in the same way.
	 */
	public String getSQLKeywords() throws RemoteException, SQLException;

	public String getNumericFunctions() throws RemoteException,
			SQLException;

	public String getStringFunctions() throws RemoteException,
			SQLException;

	public String getSystemFunctions() throws RemoteException,
			SQLException;

	public String getTimeDateFunctions() throws RemoteException,
			SQLException;

	public boolean supportsAlterTableWithDropColumn()
			throws RemoteException, SQLException;

	public boolean supportsColumnAliasing() throws RemoteException,
			SQLException;

	public boolean nullPlusNonNullIsNull() throws RemoteException,
			SQLException;

	public boolean supportsTableCorrelationNames() throws RemoteException,
			SQLException;

	public boolean supportsDifferentTableCorrelationNames()
			throws RemoteException, SQLException;

	/**
	 * Both arguments are ResultSet constants, for example TYPE_FORWARD_ONLY with CONCUR_READ_ONLY,
	 * so each pairing of type and concurrency needs its own remote call.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency)
			throws RemoteException, SQLException;

	public boolean supportsExpressionsInOrderBy() throws RemoteException,
			SQLException;

	public boolean supportsOrderByUnrelated() throws RemoteException,
			SQLException;

	public boolean supportsGroupBy() throws RemoteException, SQLException;

	public boolean supportsGroupByUnrelated() throws RemoteException,
			SQLException;

	public boolean supportsGroupByBeyondSelect() throws RemoteException,
			SQLException;

	public boolean supportsLikeEscapeClause() throws RemoteException,
			SQLException;

	public boolean supportsMultipleResultSets() throws RemoteException,
			SQLException;

	public boolean supportsMultipleTransactions() throws RemoteException,
			SQLException;

	public boolean supportsNonNullableColumns() throws RemoteException,
			SQLException;

	public boolean supportsMinimumSQLGrammar() throws RemoteException,
			SQLException;

	public boolean supportsCoreSQLGrammar() throws RemoteException,
			SQLException;

	public boolean supportsExtendedSQLGrammar() throws RemoteException,
			SQLException;

	public boolean supportsANSI92EntryLevelSQL() throws RemoteException,
			SQLException;

	public boolean supportsANSI92IntermediateSQL() throws RemoteException,
			SQLException;

	public boolean supportsANSI92FullSQL() throws RemoteException,
			SQLException;

	public boolean supportsIntegrityEnhancementFacility()
			throws RemoteException, SQLException;

	public boolean supportsOuterJoins() throws RemoteException,
			SQLException;

	public boolean supportsFullOuterJoins() throws RemoteException,
			SQLException;

	public boolean supportsLimitedOuterJoins() throws RemoteException,
			SQLException;

	/**
	 * In JDBC, true means a catalog name leads a fully qualified table name, and
	 * getCatalogSeparator further down gives the text placed between them.
	 */
	public boolean isCatalogAtStart() throws RemoteException, SQLException;

	public boolean supportsSchemasInDataManipulation()
			throws RemoteException, SQLException;

	public String getSchemaTerm() throws RemoteException, SQLException;

	public String getProcedureTerm() throws RemoteException,
			SQLException;

	public String getCatalogTerm() throws RemoteException, SQLException;

	public boolean supportsCatalogsInDataManipulation()
			throws RemoteException, SQLException;

	/**
	 * In JDBC this is the text placed between a catalog name and a table name, such as a period.
	 */
	public String getCatalogSeparator() throws RemoteException,
			SQLException;

	public boolean supportsPositionedDelete() throws RemoteException,
			SQLException;

	public boolean supportsPositionedUpdate() throws RemoteException,
			SQLException;

	public boolean supportsSelectForUpdate() throws RemoteException,
			SQLException;

	public boolean supportsStoredProcedures() throws RemoteException,
			SQLException;

	public boolean supportsSubqueriesInComparisons()
			throws RemoteException, SQLException;

	public boolean supportsSubqueriesInExists() throws RemoteException,
			SQLException;

	public boolean supportsSubqueriesInIns() throws RemoteException,
			SQLException;

	public boolean supportsSubqueriesInQuantifieds()
			throws RemoteException, SQLException;

	public boolean supportsCorrelatedSubqueries() throws RemoteException,
			SQLException;

	public boolean supportsUnion() throws RemoteException, SQLException;

	public boolean supportsUnionAll() throws RemoteException, SQLException;

	public boolean supportsOpenCursorsAcrossCommit()
			throws RemoteException, SQLException;

	public boolean supportsOpenCursorsAcrossRollback()
			throws RemoteException, SQLException;

	public boolean supportsOpenStatementsAcrossCommit()
			throws RemoteException, SQLException;

	public boolean supportsOpenStatementsAcrossRollback()
			throws RemoteException, SQLException;

	public boolean supportsNamedParameters() throws RemoteException,
			SQLException;

	public boolean supportsMultipleOpenResults() throws RemoteException,
			SQLException;

	public boolean supportsGetGeneratedKeys() throws RemoteException,
			SQLException;

	public boolean supportsBatchUpdates() throws RemoteException,
			SQLException;

	public boolean supportsStatementPooling() throws RemoteException,
			SQLException;

	public boolean supportsTransactions() throws RemoteException,
			SQLException;

	/**
	 * This no-argument form stands beside the overload further down that takes an isolation level,
	 * and the two are distinct RMI methods.
	 */
	public boolean supportsTransactionIsolationLevel()
			throws RemoteException, SQLException;

	public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws RemoteException, SQLException;

	public boolean supportsDataManipulationTransactionsOnly()
			throws RemoteException, SQLException;

	public boolean dataDefinitionCausesTransactionCommit()
			throws RemoteException, SQLException;

	/**
	 * The getMax group mirrors JDBC, where a result of zero means there is no limit or the limit
	 * is not known, so 0 from getMaxColumnsInSelect does not mean that no columns may be selected.
	 */
	public int getMaxBinaryLiteralLength() throws RemoteException,
			SQLException;

	public int getMaxCharLiteralLength() throws RemoteException,
			SQLException;

	public int getMaxColumnNameLength() throws RemoteException,
			SQLException;

	public int getMaxColumnsInGroupBy() throws RemoteException,
			SQLException;

	public int getMaxColumnsInIndex() throws RemoteException, SQLException;

	public int getMaxColumnsInOrderBy() throws RemoteException,
			SQLException;

	public int getMaxColumnsInSelect() throws RemoteException,
			SQLException;

	public int getMaxColumnsInTable() throws RemoteException, SQLException;

	public int getMaxConnections() throws RemoteException, SQLException;

	public int getMaxCursorNameLength() throws RemoteException,
			SQLException;

	public int getMaxIndexLength() throws RemoteException, SQLException;

	public int getMaxSchemaNameLength() throws RemoteException,
			SQLException;

	public int getMaxProcedureNameLength() throws RemoteException,
			SQLException;

	public int getMaxCatalogNameLength() throws RemoteException,
			SQLException;

	public int getMaxRowSize() throws RemoteException, SQLException;

	/**
	 * Qualifies getMaxRowSize just above: in JDBC it tells whether LONGVARCHAR and LONGVARBINARY
	 * columns count toward that limit.
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException,
			SQLException;

	public int getMaxStatementLength() throws RemoteException,
			SQLException;

	public int getMaxStatements() throws RemoteException, SQLException;

	public int getMaxTableNameLength() throws RemoteException,
			SQLException;

	public int getMaxTablesInSelect() throws RemoteException,
			SQLException;

	public int getMaxUserNameLength() throws RemoteException,
			SQLException;

	/**
	 * In JDBC the result is one of the Connection.TRANSACTION_ constants, such as
	 * TRANSACTION_READ_COMMITTED.
	 */
	public int getDefaultTransactionIsolation() throws RemoteException,
			SQLException;

	public boolean dataDefinitionIgnoredInTransactions()
			throws RemoteException, SQLException;

	public boolean supportsResultSetType(int type) throws RemoteException,
			SQLException;

	public boolean locatorsUpdateCopy() throws RemoteException,
			SQLException;

	public boolean storesLocalFiles() throws RemoteException, SQLException;

	public boolean supportsCatalogsInTableDefinitions()
			throws RemoteException, SQLException;

	public boolean supportsSchemasInTableDefinitions()
			throws RemoteException, SQLException;

	/**
	 * Result-producing queries return a RemoteStatementHandle rather than a ResultSet; this
	 * three-string form of getTables has no table-type filter, while the overload taking a String
	 * array does.
	 */
	public RemoteStatementHandle getTables(String catalog,
			String schemaPattern, String tableNamePattern)
			throws RemoteException, SQLException;

	/**
	 * As in JDBC, the pattern arguments use SQL LIKE wildcards, and a null catalog or schema
	 * pattern means that criterion is not used to narrow the search.
	 */
	public RemoteStatementHandle getColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws RemoteException,
			SQLException;

	/**
	 * This form takes a table-type array, while the getTablePrivileges overload further down does
	 * not; RMI treats them as separate methods.
	 */
	public RemoteStatementHandle getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern, String types[])
			throws RemoteException, SQLException;

	public RemoteStatementHandle getTableTypes() throws RemoteException,
			SQLException;

	public RemoteStatementHandle getTypeInfo() throws RemoteException,
			SQLException;

	public RemoteStatementHandle getCatalogs() throws RemoteException,
			SQLException;

	public RemoteStatementHandle getColumnPrivileges(String catalog,
			String schema, String table, String columnNamePattern)
			throws RemoteException, SQLException;

	public RemoteStatementHandle getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws RemoteException,
			SQLException;

	public RemoteStatementHandle getSuperTypes(String catalog,
			String schemaPattern, String typeNamePattern)
			throws RemoteException, SQLException;

	/**
	 * Scope is one of the JDBC bestRow constants, such as bestRowSession, and nullable asks
	 * whether columns that may be null are included.
	 */
	public RemoteStatementHandle getBestRowIdentifier(String catalog,
			String schema, String table, int scope, boolean nullable)
			throws RemoteException, SQLException;

	public RemoteStatementHandle getPrimaryKeys(String catalog,
			String schema, String table) throws RemoteException,
			SQLException;

	public RemoteStatementHandle getExportedKeys(String catalog,
			String schema, String table) throws RemoteException,
			SQLException;

	/**
	 * The parent arguments name the table that holds the primary or unique key, and the foreign
	 * arguments name the table that refers to it, six strings in all.
	 */
	public RemoteStatementHandle getCrossReference(String parentCatalog,
			String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema,
			String foreignTable) throws RemoteException, SQLException;

	/**
	 * In JDBC, unique limits the result to unique indexes, and approximate lets the server return
	 * cached or estimated statistics.
	 */
	public RemoteStatementHandle getIndexInfo(String catalog, String schema,
			String table, boolean unique, boolean approximate)
			throws RemoteException, SQLException;

	public RemoteStatementHandle getSchemas() throws RemoteException,
			SQLException;

	public RemoteStatementHandle getVersionColumns(String catalog,
			String schema, String table) throws RemoteException,
			SQLException;

	public RemoteStatementHandle getImportedKeys(String catalog,
			String schema, String table) throws RemoteException,
			SQLException;

	public boolean supportsSchemasInIndexDefinitions()
			throws RemoteException, SQLException;

	/**
	 * Takes a Connection.TRANSACTION_ level, unlike the no-argument form above.
	 */
	public boolean supportsTransactionIsolationLevel(int level)
			throws RemoteException, SQLException;

	/**
	 * Both arguments are java.sql.Types codes, for example Types.INTEGER to Types.VARCHAR, while
	 * the no-argument supportsConvert further down asks the general question.
	 */
	public boolean supportsConvert(int fromType, int toType)
			throws RemoteException, SQLException;

	/**
	 * Holdability here is ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT.
	 */
	public boolean supportsResultSetHoldability(int holdability)
			throws RemoteException, SQLException;

	/**
	 * This form takes an int, while a no-argument form of the same name is declared below, and the
	 * two are separate remote methods.
	 */
	public boolean supportsSchemasInProcedureCalls(int procedureCalls)
			throws RemoteException, SQLException;

	public boolean supportsCatalogsInProcedureCalls(int procedureCalls)
			throws RemoteException, SQLException;

	public boolean supportsResultSetTypeForwardOnly(int type)
			throws RemoteException, SQLException;

	public boolean supportsAlterTableForType(int type)
			throws RemoteException, SQLException;

	public boolean supportsBatchUpdatesForType(int type)
			throws RemoteException, SQLException;

	public boolean supportsCorrelatedSubqueriesForType(int type)
			throws RemoteException, SQLException;

	public boolean supportsNamedParametersForType(int type)
			throws RemoteException, SQLException;

	public boolean supportsStatementPoolingForType(int type)
			throws RemoteException, SQLException;

	/**
	 * The types array holds java.sql.Types codes such as STRUCT or DISTINCT; in JDBC a null array
	 * means all user-defined types.
	 */
	public RemoteStatementHandle getUDTs(String catalog,
			String schemaPattern, String typeNamePattern, int types[])
			throws RemoteException, SQLException;

	public boolean generatedKeysAlwaysReturned() throws RemoteException,
			SQLException;

	/**
	 * These three no-argument visibility checks are paired with forms near the end of the
	 * interface that take a result set type.
	 */
	public boolean ownUpdatesAreVisible() throws RemoteException,
			SQLException;

	public boolean ownDeletesAreVisible() throws RemoteException,
			SQLException;

	public boolean ownInsertsAreVisible() throws RemoteException,
			SQLException;

	public RemoteStatementHandle getAttributes(String catalog,
			String schemaPattern, String typeNamePattern)
			throws RemoteException, SQLException;

	public RemoteStatementHandle getFunctions(String catalog,
			String schemaPattern, String functionNamePattern)
			throws RemoteException, SQLException;

	public RemoteStatementHandle getFunctionColumns(String catalog,
			String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws RemoteException,
			SQLException;

	/**
	 * The type argument is a ResultSet type constant such as TYPE_SCROLL_SENSITIVE.
	 */
	public boolean othersUpdatesAreVisible(int type)
			throws RemoteException, SQLException;

	/**
	 * Declared here as int, so any maximum the server reports must fit in 32 bits.
	 */
	public int getMaxLogicalLobSize() throws RemoteException,
			SQLException;

	/**
	 * Distinct from getResultSetHoldability further down, and each is its own remote call.
	 */
	public int getResultSetHoldabilityDefault() throws RemoteException,
			SQLException;

	/**
	 * In JDBC the answer is sqlStateXOpen or sqlStateSQL, telling which convention the values of
	 * SQLException.getSQLState follow.
	 */
	public int getSQLStateType() throws RemoteException, SQLException;

	public int getJDBCMajorVersion() throws RemoteException, SQLException;

	public int getJDBCMinorVersion() throws RemoteException, SQLException;

	public int getMaxRowSizeBytes() throws RemoteException, SQLException;

	/**
	 * In JDBC, true means a failure while auto-commit is on closes every open ResultSet, even
	 * holdable ones.
	 */
	public boolean autoCommitFailureClosesAllResultSets()
			throws RemoteException, SQLException;

	public boolean insertsAreDetected() throws RemoteException, SQLException;


	// The members RemoteDatabaseMetaData calls in the form it calls them.

	public boolean isReadOnly() throws RemoteException, SQLException;

	/**
	 * A no-argument supportsConvert, separate from the two-type form above.
	 */
	public boolean supportsConvert() throws RemoteException, SQLException;

	public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException;

	public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException;

	public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException;

	public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException;

	public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException;

	/**
	 * As with the other pattern queries, the result is a RemoteStatementHandle, and a null catalog
	 * or schema pattern leaves that filter out.
	 */
	public RemoteStatementHandle getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws RemoteException, SQLException;

	/**
	 * The four-argument getTables adds a table-type filter, such as an array holding TABLE and
	 * VIEW; in JDBC a null array returns all types.
	 */
	public RemoteStatementHandle getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws RemoteException, SQLException;

	public RemoteStatementHandle getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException;

	/**
	 * The per-type detection and visibility checks take a ResultSet type constant and can give
	 * different answers for forward-only and scrollable result sets.
	 */
	public boolean deletesAreDetected(int type) throws RemoteException, SQLException;

	public boolean insertsAreDetected(int type) throws RemoteException, SQLException;

	public boolean othersDeletesAreVisible(int type) throws RemoteException, SQLException;

	public boolean othersInsertsAreVisible(int type) throws RemoteException, SQLException;

	public boolean ownDeletesAreVisible(int type) throws RemoteException, SQLException;

	public boolean ownInsertsAreVisible(int type) throws RemoteException, SQLException;

	public boolean ownUpdatesAreVisible(int type) throws RemoteException, SQLException;

	public boolean updatesAreDetected(int type) throws RemoteException, SQLException;

	public boolean supportsSavepoints() throws RemoteException, SQLException;

	public RemoteStatementHandle getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException;

	/**
	 * The four-argument getAttributes adds an attribute name pattern to the three-argument form
	 * above.
	 */
	public RemoteStatementHandle getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws RemoteException, SQLException;

	public int getResultSetHoldability() throws RemoteException, SQLException;

	/**
	 * Major and minor versions are separate calls, so a client building a version such as 12.4
	 * needs both round trips.
	 */
	public int getDatabaseMajorVersion() throws RemoteException, SQLException;

	public int getDatabaseMinorVersion() throws RemoteException, SQLException;
}
