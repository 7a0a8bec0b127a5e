package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * A connection's metadata as the RMI server hands it out: the DatabaseMetaData calls, made
 * remotely; the result sets come back as RemoteResultSet.
 */
public interface RemoteDatabaseMetaData extends Remote {
    public boolean allProceduresAreCallable() throws RemoteException, SQLException;

    public boolean allTablesAreSelectable() throws RemoteException, SQLException;

    public boolean autoCommitFailureClosesAllResultSets() throws RemoteException, SQLException;

    public boolean dataDefinitionCausesTransactionCommit() throws RemoteException, SQLException;

    public boolean dataDefinitionIgnoredInTransactions() throws RemoteException, SQLException;

    public boolean deletesAreDetected(int type) throws RemoteException, SQLException;

    public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException;

    public boolean generatedKeyAlwaysReturned() throws RemoteException, SQLException;

    public RemoteResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws RemoteException, SQLException;

    public String getCatalogSeparator() throws RemoteException, SQLException;

    public String getCatalogTerm() throws RemoteException, SQLException;

    public RemoteResultSet getCatalogs() throws RemoteException, SQLException;

    public RemoteResultSet getClientInfoProperties() throws RemoteException, SQLException;

    public RemoteResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws RemoteException, SQLException;

    public int getDatabaseMajorVersion() throws RemoteException, SQLException;

    public int getDatabaseMinorVersion() throws RemoteException, SQLException;

    public String getDatabaseProductName() throws RemoteException, SQLException;

    public String getDatabaseProductVersion() throws RemoteException, SQLException;

    public int getDefaultTransactionIsolation() throws RemoteException, SQLException;

    public int getDriverMajorVersion() throws RemoteException, SQLException;

    public int getDriverMinorVersion() throws RemoteException, SQLException;

    public String getDriverName() throws RemoteException, SQLException;

    public String getDriverVersion() throws RemoteException, SQLException;

    public RemoteResultSet getExportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException;

    public String getExtraNameCharacters() throws RemoteException, SQLException;

    public RemoteResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws RemoteException, SQLException;

    public String getIdentifierQuoteString() throws RemoteException, SQLException;

    public RemoteResultSet getImportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException;

    public RemoteResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws RemoteException, SQLException;

    public int getJDBCMajorVersion() throws RemoteException, SQLException;

    public int getJDBCMinorVersion() throws RemoteException, SQLException;

    public int getMaxBinaryLiteralLength() throws RemoteException, SQLException;

    public int getMaxCatalogNameLength() throws RemoteException, SQLException;

    public int getMaxCharLiteralLength() throws RemoteException, SQLException;

    public int getMaxColumnNameLength() throws RemoteException, SQLException;

    public int getMaxColumnsInGroupBy() throws RemoteException, SQLException;

    public int getMaxColumnsInIndex() throws RemoteException, SQLException;

    public int getMaxColumnsInOrderBy() throws RemoteException, SQLException;

    public int getMaxColumnsInSelect() throws RemoteException, SQLException;

    public int getMaxColumnsInTable() throws RemoteException, SQLException;

    public int getMaxConnections() throws RemoteException, SQLException;

    public int getMaxCursorNameLength() throws RemoteException, SQLException;

    public int getMaxIndexLength() throws RemoteException, SQLException;

    public int getMaxProcedureNameLength() throws RemoteException, SQLException;

    public int getMaxRowSize() throws RemoteException, SQLException;

    public int getMaxSchemaNameLength() throws RemoteException, SQLException;

    public int getMaxStatementLength() throws RemoteException, SQLException;

    public int getMaxStatements() throws RemoteException, SQLException;

    public int getMaxTableNameLength() throws RemoteException, SQLException;

    public int getMaxTablesInSelect() throws RemoteException, SQLException;

    public int getMaxUserNameLength() throws RemoteException, SQLException;

    public String getNumericFunctions() throws RemoteException, SQLException;

    public RemoteResultSet getPrimaryKeys(String catalog, String schema, String table) throws RemoteException, SQLException;

    public RemoteResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws RemoteException, SQLException;

    public String getProcedureTerm() throws RemoteException, SQLException;

    public RemoteResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException;

    public int getResultSetHoldability() throws RemoteException, SQLException;

    public RowIdLifetime getRowIdLifetime() throws RemoteException, SQLException;

    public String getSQLKeywords() throws RemoteException, SQLException;

    public int getSQLStateType() throws RemoteException, SQLException;

    public String getSchemaTerm() throws RemoteException, SQLException;

    public RemoteResultSet getSchemas() throws RemoteException, SQLException;

    public RemoteResultSet getSchemas(String catalog, String schemaPattern) throws RemoteException, SQLException;

    public String getSearchStringEscape() throws RemoteException, SQLException;

    public String getStringFunctions() throws RemoteException, SQLException;

    public RemoteResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws RemoteException, SQLException;

    public String getSystemFunctions() throws RemoteException, SQLException;

    public RemoteResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException;

    public RemoteResultSet getTableTypes() throws RemoteException, SQLException;

    public RemoteResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws RemoteException, SQLException;

    public String getTimeDateFunctions() throws RemoteException, SQLException;

    public RemoteResultSet getTypeInfo() throws RemoteException, SQLException;

    public RemoteResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws RemoteException, SQLException;

    public String getURL() throws RemoteException, SQLException;

    public String getUserName() throws RemoteException, SQLException;

    public RemoteResultSet getVersionColumns(String catalog, String schema, String table) throws RemoteException, SQLException;

    public boolean insertsAreDetected(int type) throws RemoteException, SQLException;

    public boolean isCatalogAtStart() throws RemoteException, SQLException;

    public boolean isReadOnly() throws RemoteException, SQLException;

    public boolean locatorsUpdateCopy() throws RemoteException, SQLException;

    public boolean nullPlusNonNullIsNull() throws RemoteException, SQLException;

    public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException;

    public boolean nullsAreSortedAtStart() throws RemoteException, SQLException;

    public boolean nullsAreSortedHigh() throws RemoteException, SQLException;

    public boolean nullsAreSortedLow() throws RemoteException, SQLException;

    public boolean othersDeletesAreVisible(int type) throws RemoteException, SQLException;

    public boolean othersInsertsAreVisible(int type) throws RemoteException, SQLException;

    public boolean othersUpdatesAreVisible(int type) throws RemoteException, SQLException;

    public boolean ownDeletesAreVisible(int type) throws RemoteException, SQLException;

    public boolean ownInsertsAreVisible(int type) throws RemoteException, SQLException;

    public boolean ownUpdatesAreVisible(int type) throws RemoteException, SQLException;

    public boolean storesLowerCaseIdentifiers() throws RemoteException, SQLException;

    public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException, SQLException;

    public boolean storesMixedCaseIdentifiers() throws RemoteException, SQLException;

    public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException, SQLException;

    public boolean storesUpperCaseIdentifiers() throws RemoteException, SQLException;

    public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException, SQLException;

    public boolean supportsANSI92EntryLevelSQL() throws RemoteException, SQLException;

    public boolean supportsANSI92FullSQL() throws RemoteException, SQLException;

    public boolean supportsANSI92IntermediateSQL() throws RemoteException, SQLException;

    public boolean supportsAlterTableWithAddColumn() throws RemoteException, SQLException;

    public boolean supportsAlterTableWithDropColumn() throws RemoteException, SQLException;

    public boolean supportsBatchUpdates() throws RemoteException, SQLException;

    public boolean supportsCatalogsInDataManipulation() throws RemoteException, SQLException;

    public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException;

    public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException;

    public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException;

    public boolean supportsCatalogsInTableDefinitions() throws RemoteException, SQLException;

    public boolean supportsColumnAliasing() throws RemoteException, SQLException;

    public boolean supportsConvert() throws RemoteException, SQLException;

    public boolean supportsConvert(int fromType, int toType) throws RemoteException, SQLException;

    public boolean supportsCoreSQLGrammar() throws RemoteException, SQLException;

    public boolean supportsCorrelatedSubqueries() throws RemoteException, SQLException;

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException, SQLException;

    public boolean supportsDataManipulationTransactionsOnly() throws RemoteException, SQLException;

    public boolean supportsDifferentTableCorrelationNames() throws RemoteException, SQLException;

    public boolean supportsExpressionsInOrderBy() throws RemoteException, SQLException;

    public boolean supportsExtendedSQLGrammar() throws RemoteException, SQLException;

    public boolean supportsFullOuterJoins() throws RemoteException, SQLException;

    public boolean supportsGetGeneratedKeys() throws RemoteException, SQLException;

    public boolean supportsGroupBy() throws RemoteException, SQLException;

    public boolean supportsGroupByBeyondSelect() throws RemoteException, SQLException;

    public boolean supportsGroupByUnrelated() throws RemoteException, SQLException;

    public boolean supportsIntegrityEnhancementFacility() throws RemoteException, SQLException;

    public boolean supportsLikeEscapeClause() throws RemoteException, SQLException;

    public boolean supportsLimitedOuterJoins() throws RemoteException, SQLException;

    public boolean supportsMinimumSQLGrammar() throws RemoteException, SQLException;

    public boolean supportsMixedCaseIdentifiers() throws RemoteException, SQLException;

    public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException, SQLException;

    public boolean supportsMultipleOpenResults() throws RemoteException, SQLException;

    public boolean supportsMultipleResultSets() throws RemoteException, SQLException;

    public boolean supportsMultipleTransactions() throws RemoteException, SQLException;

    public boolean supportsNamedParameters() throws RemoteException, SQLException;

    public boolean supportsNonNullableColumns() throws RemoteException, SQLException;

    public boolean supportsOpenCursorsAcrossCommit() throws RemoteException, SQLException;

    public boolean supportsOpenCursorsAcrossRollback() throws RemoteException, SQLException;

    public boolean supportsOpenStatementsAcrossCommit() throws RemoteException, SQLException;

    public boolean supportsOpenStatementsAcrossRollback() throws RemoteException, SQLException;

    public boolean supportsOrderByUnrelated() throws RemoteException, SQLException;

    public boolean supportsOuterJoins() throws RemoteException, SQLException;

    public boolean supportsPositionedDelete() throws RemoteException, SQLException;

    public boolean supportsPositionedUpdate() throws RemoteException, SQLException;

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws RemoteException, SQLException;

    public boolean supportsResultSetHoldability(int holdability) throws RemoteException, SQLException;

    public boolean supportsResultSetType(int type) throws RemoteException, SQLException;

    public boolean supportsSavepoints() throws RemoteException, SQLException;

    public boolean supportsSchemasInDataManipulation() throws RemoteException, SQLException;

    public boolean supportsSchemasInIndexDefinitions() throws RemoteException, SQLException;

    public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException;

    public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException;

    public boolean supportsSchemasInTableDefinitions() throws RemoteException, SQLException;

    public boolean supportsSelectForUpdate() throws RemoteException, SQLException;

    public boolean supportsStatementPooling() throws RemoteException, SQLException;

    public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException, SQLException;

    public boolean supportsStoredProcedures() throws RemoteException, SQLException;

    public boolean supportsSubqueriesInComparisons() throws RemoteException, SQLException;

    public boolean supportsSubqueriesInExists() throws RemoteException, SQLException;

    public boolean supportsSubqueriesInIns() throws RemoteException, SQLException;

    public boolean supportsSubqueriesInQuantifieds() throws RemoteException, SQLException;

    public boolean supportsTableCorrelationNames() throws RemoteException, SQLException;

    public boolean supportsTransactionIsolationLevel(int level) throws RemoteException, SQLException;

    public boolean supportsTransactions() throws RemoteException, SQLException;

    public boolean supportsUnion() throws RemoteException, SQLException;

    public boolean supportsUnionAll() throws RemoteException, SQLException;

    public boolean updatesAreDetected(int type) throws RemoteException, SQLException;

    public boolean usesLocalFilePerTable() throws RemoteException, SQLException;

    public boolean usesLocalFiles() throws RemoteException, SQLException;
}
