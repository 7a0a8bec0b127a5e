package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemoteResultSet;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote wrapper around the DatabaseMetaData of one connection.
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData
{
	private DatabaseMetaData metaData;

	public RMIDatabaseMetaDataServer(DatabaseMetaData metaData) throws RemoteException
	{
		this.metaData = metaData;
	}

	public boolean allProceduresAreCallable() throws RemoteException, SQLException
	{
		return metaData.allProceduresAreCallable();
	}

	public boolean allTablesAreSelectable() throws RemoteException, SQLException
	{
		return metaData.allTablesAreSelectable();
	}

	public String getURL() throws RemoteException, SQLException
	{
		return metaData.getURL();
	}

	public String getUserName() throws RemoteException, SQLException
	{
		return metaData.getUserName();
	}

	public boolean isReadOnly() throws RemoteException, SQLException
	{
		return metaData.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws RemoteException, SQLException
	{
		return metaData.nullsAreSortedHigh();
	}

	public boolean nullsAreSortedLow() throws RemoteException, SQLException
	{
		return metaData.nullsAreSortedLow();
	}

	public boolean nullsAreSortedAtStart() throws RemoteException, SQLException
	{
		return metaData.nullsAreSortedAtStart();
	}

	public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException
	{
		return metaData.nullsAreSortedAtEnd();
	}

	public String getDatabaseProductName() throws RemoteException, SQLException
	{
		return metaData.getDatabaseProductName();
	}

	public String getDatabaseProductVersion() throws RemoteException, SQLException
	{
		return metaData.getDatabaseProductVersion();
	}

	public String getDriverName() throws RemoteException, SQLException
	{
		return metaData.getDriverName();
	}

	public String getDriverVersion() throws RemoteException, SQLException
	{
		return metaData.getDriverVersion();
	}

	public int getDriverMajorVersion() throws RemoteException, SQLException
	{
		return metaData.getDriverMajorVersion();
	}

	public int getDriverMinorVersion() throws RemoteException, SQLException
	{
		return metaData.getDriverMinorVersion();
	}

	public boolean usesLocalFiles() throws RemoteException, SQLException
	{
		return metaData.usesLocalFiles();
	}

	public boolean usesLocalFilePerTable() throws RemoteException, SQLException
	{
		return metaData.usesLocalFilePerTable();
	}

	public boolean supportsMixedCaseIdentifiers() throws RemoteException, SQLException
	{
		return metaData.supportsMixedCaseIdentifiers();
	}

	public boolean storesUpperCaseIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesUpperCaseIdentifiers();
	}

	public boolean storesLowerCaseIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesLowerCaseIdentifiers();
	}

	public boolean storesMixedCaseIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesMixedCaseIdentifiers();
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException, SQLException
	{
		return metaData.supportsMixedCaseQuotedIdentifiers();
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesUpperCaseQuotedIdentifiers();
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesLowerCaseQuotedIdentifiers();
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException, SQLException
	{
		return metaData.storesMixedCaseQuotedIdentifiers();
	}

	public String getIdentifierQuoteString() throws RemoteException, SQLException
	{
		return metaData.getIdentifierQuoteString();
	}

	public String getSQLKeywords() throws RemoteException, SQLException
	{
		return metaData.getSQLKeywords();
	}

	public String getNumericFunctions() throws RemoteException, SQLException
	{
		return metaData.getNumericFunctions();
	}

	public String getStringFunctions() throws RemoteException, SQLException
	{
		return metaData.getStringFunctions();
	}

	public String getSystemFunctions() throws RemoteException, SQLException
	{
		return metaData.getSystemFunctions();
	}

	public String getTimeDateFunctions() throws RemoteException, SQLException
	{
		return metaData.getTimeDateFunctions();
	}

	public String getSearchStringEscape() throws RemoteException, SQLException
	{
		return metaData.getSearchStringEscape();
	}

	public String getExtraNameCharacters() throws RemoteException, SQLException
	{
		return metaData.getExtraNameCharacters();
	}

	public boolean supportsAlterTableWithAddColumn() throws RemoteException, SQLException
	{
		return metaData.supportsAlterTableWithAddColumn();
	}

	public boolean supportsAlterTableWithDropColumn() throws RemoteException, SQLException
	{
		return metaData.supportsAlterTableWithDropColumn();
	}

	public boolean supportsColumnAliasing() throws RemoteException, SQLException
	{
		return metaData.supportsColumnAliasing();
	}

	public boolean nullPlusNonNullIsNull() throws RemoteException, SQLException
	{
		return metaData.nullPlusNonNullIsNull();
	}

	public boolean supportsConvert() throws RemoteException, SQLException
	{
		return metaData.supportsConvert();
	}

	public boolean supportsConvert(int fromType, int toType) throws RemoteException, SQLException
	{
		return metaData.supportsConvert(fromType, toType);
	}

	public boolean supportsTableCorrelationNames() throws RemoteException, SQLException
	{
		return metaData.supportsTableCorrelationNames();
	}

	public boolean supportsDifferentTableCorrelationNames() throws RemoteException, SQLException
	{
		return metaData.supportsDifferentTableCorrelationNames();
	}

	public boolean supportsExpressionsInOrderBy() throws RemoteException, SQLException
	{
		return metaData.supportsExpressionsInOrderBy();
	}

	public boolean supportsOrderByUnrelated() throws RemoteException, SQLException
	{
		return metaData.supportsOrderByUnrelated();
	}

	public boolean supportsGroupBy() throws RemoteException, SQLException
	{
		return metaData.supportsGroupBy();
	}

	public boolean supportsGroupByUnrelated() throws RemoteException, SQLException
	{
		return metaData.supportsGroupByUnrelated();
	}

	public boolean supportsGroupByBeyondSelect() throws RemoteException, SQLException
	{
		return metaData.supportsGroupByBeyondSelect();
	}

	public boolean supportsLikeEscapeClause() throws RemoteException, SQLException
	{
		return metaData.supportsLikeEscapeClause();
	}

	public boolean supportsMultipleResultSets() throws RemoteException, SQLException
	{
		return metaData.supportsMultipleResultSets();
	}

	public boolean supportsMultipleTransactions() throws RemoteException, SQLException
	{
		return metaData.supportsMultipleTransactions();
	}

	public boolean supportsNonNullableColumns() throws RemoteException, SQLException
	{
		return metaData.supportsNonNullableColumns();
	}

	public boolean supportsMinimumSQLGrammar() throws RemoteException, SQLException
	{
		return metaData.supportsMinimumSQLGrammar();
	}

	public boolean supportsCoreSQLGrammar() throws RemoteException, SQLException
	{
		return metaData.supportsCoreSQLGrammar();
	}

	public boolean supportsExtendedSQLGrammar() throws RemoteException, SQLException
	{
		return metaData.supportsExtendedSQLGrammar();
	}

	public boolean supportsANSI92EntryLevelSQL() throws RemoteException, SQLException
	{
		return metaData.supportsANSI92EntryLevelSQL();
	}

	public boolean supportsANSI92IntermediateSQL() throws RemoteException, SQLException
	{
		return metaData.supportsANSI92IntermediateSQL();
	}

	public boolean supportsANSI92FullSQL() throws RemoteException, SQLException
	{
		return metaData.supportsANSI92FullSQL();
	}

	public boolean supportsIntegrityEnhancementFacility() throws RemoteException, SQLException
	{
		return metaData.supportsIntegrityEnhancementFacility();
	}

	public boolean supportsOuterJoins() throws RemoteException, SQLException
	{
		return metaData.supportsOuterJoins();
	}

	public boolean supportsFullOuterJoins() throws RemoteException, SQLException
	{
		return metaData.supportsFullOuterJoins();
	}

	public boolean supportsLimitedOuterJoins() throws RemoteException, SQLException
	{
		return metaData.supportsLimitedOuterJoins();
	}

	public String getSchemaTerm() throws RemoteException, SQLException
	{
		return metaData.getSchemaTerm();
	}

	public String getProcedureTerm() throws RemoteException, SQLException
	{
		return metaData.getProcedureTerm();
	}

	public String getCatalogTerm() throws RemoteException, SQLException
	{
		return metaData.getCatalogTerm();
	}

	public boolean isCatalogAtStart() throws RemoteException, SQLException
	{
		return metaData.isCatalogAtStart();
	}

	public String getCatalogSeparator() throws RemoteException, SQLException
	{
		return metaData.getCatalogSeparator();
	}

	public boolean supportsSchemasInDataManipulation() throws RemoteException, SQLException
	{
		return metaData.supportsSchemasInDataManipulation();
	}

	public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException
	{
		return metaData.supportsSchemasInProcedureCalls();
	}

	public boolean supportsSchemasInTableDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsSchemasInTableDefinitions();
	}

	public boolean supportsSchemasInIndexDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsSchemasInIndexDefinitions();
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsSchemasInPrivilegeDefinitions();
	}

	public boolean supportsCatalogsInDataManipulation() throws RemoteException, SQLException
	{
		return metaData.supportsCatalogsInDataManipulation();
	}

	public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException
	{
		return metaData.supportsCatalogsInProcedureCalls();
	}

	public boolean supportsCatalogsInTableDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsCatalogsInTableDefinitions();
	}

	public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsCatalogsInIndexDefinitions();
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException
	{
		return metaData.supportsCatalogsInPrivilegeDefinitions();
	}

	public boolean supportsPositionedDelete() throws RemoteException, SQLException
	{
		return metaData.supportsPositionedDelete();
	}

	public boolean supportsPositionedUpdate() throws RemoteException, SQLException
	{
		return metaData.supportsPositionedUpdate();
	}

	public boolean supportsSelectForUpdate() throws RemoteException, SQLException
	{
		return metaData.supportsSelectForUpdate();
	}

	public boolean supportsStoredProcedures() throws RemoteException, SQLException
	{
		return metaData.supportsStoredProcedures();
	}

	public boolean supportsSubqueriesInComparisons() throws RemoteException, SQLException
	{
		return metaData.supportsSubqueriesInComparisons();
	}

	public boolean supportsSubqueriesInExists() throws RemoteException, SQLException
	{
		return metaData.supportsSubqueriesInExists();
	}

	public boolean supportsSubqueriesInIns() throws RemoteException, SQLException
	{
		return metaData.supportsSubqueriesInIns();
	}

	public boolean supportsSubqueriesInQuantifieds() throws RemoteException, SQLException
	{
		return metaData.supportsSubqueriesInQuantifieds();
	}

	public boolean supportsCorrelatedSubqueries() throws RemoteException, SQLException
	{
		return metaData.supportsCorrelatedSubqueries();
	}

	public boolean supportsUnion() throws RemoteException, SQLException
	{
		return metaData.supportsUnion();
	}

	public boolean supportsUnionAll() throws RemoteException, SQLException
	{
		return metaData.supportsUnionAll();
	}

	public boolean supportsOpenCursorsAcrossCommit() throws RemoteException, SQLException
	{
		return metaData.supportsOpenCursorsAcrossCommit();
	}

	public boolean supportsOpenCursorsAcrossRollback() throws RemoteException, SQLException
	{
		return metaData.supportsOpenCursorsAcrossRollback();
	}

	public boolean supportsOpenStatementsAcrossCommit() throws RemoteException, SQLException
	{
		return metaData.supportsOpenStatementsAcrossCommit();
	}

	public boolean supportsOpenStatementsAcrossRollback() throws RemoteException, SQLException
	{
		return metaData.supportsOpenStatementsAcrossRollback();
	}

	public int getMaxBinaryLiteralLength() throws RemoteException, SQLException
	{
		return metaData.getMaxBinaryLiteralLength();
	}

	public int getMaxCharLiteralLength() throws RemoteException, SQLException
	{
		return metaData.getMaxCharLiteralLength();
	}

	public int getMaxColumnNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnNameLength();
	}

	public int getMaxColumnsInGroupBy() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnsInGroupBy();
	}

	public int getMaxColumnsInIndex() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnsInIndex();
	}

	public int getMaxColumnsInOrderBy() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnsInOrderBy();
	}

	public int getMaxColumnsInSelect() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnsInSelect();
	}

	public int getMaxColumnsInTable() throws RemoteException, SQLException
	{
		return metaData.getMaxColumnsInTable();
	}

	public int getMaxConnections() throws RemoteException, SQLException
	{
		return metaData.getMaxConnections();
	}

	public int getMaxCursorNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxCursorNameLength();
	}

	public int getMaxIndexLength() throws RemoteException, SQLException
	{
		return metaData.getMaxIndexLength();
	}

	public int getMaxSchemaNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxSchemaNameLength();
	}

	public int getMaxProcedureNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxProcedureNameLength();
	}

	public int getMaxCatalogNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxCatalogNameLength();
	}

	public int getMaxRowSize() throws RemoteException, SQLException
	{
		return metaData.getMaxRowSize();
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException
	{
		return metaData.doesMaxRowSizeIncludeBlobs();
	}

	public int getMaxStatementLength() throws RemoteException, SQLException
	{
		return metaData.getMaxStatementLength();
	}

	public int getMaxStatements() throws RemoteException, SQLException
	{
		return metaData.getMaxStatements();
	}

	public int getMaxTableNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxTableNameLength();
	}

	public int getMaxTablesInSelect() throws RemoteException, SQLException
	{
		return metaData.getMaxTablesInSelect();
	}

	public int getMaxUserNameLength() throws RemoteException, SQLException
	{
		return metaData.getMaxUserNameLength();
	}

	public int getDefaultTransactionIsolation() throws RemoteException, SQLException
	{
		return metaData.getDefaultTransactionIsolation();
	}

	public boolean supportsTransactions() throws RemoteException, SQLException
	{
		return metaData.supportsTransactions();
	}

	public boolean supportsTransactionIsolationLevel(int level) throws RemoteException, SQLException
	{
		return metaData.supportsTransactionIsolationLevel(level);
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException, SQLException
	{
		return metaData.supportsDataDefinitionAndDataManipulationTransactions();
	}

	public boolean supportsDataManipulationTransactionsOnly() throws RemoteException, SQLException
	{
		return metaData.supportsDataManipulationTransactionsOnly();
	}

	public boolean dataDefinitionCausesTransactionCommit() throws RemoteException, SQLException
	{
		return metaData.dataDefinitionCausesTransactionCommit();
	}

	public boolean dataDefinitionIgnoredInTransactions() throws RemoteException, SQLException
	{
		return metaData.dataDefinitionIgnoredInTransactions();
	}

	public RemoteResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getTables(catalog, schemaPattern, tableNamePattern, types);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getSchemas() throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getSchemas();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getCatalogs() throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getCatalogs();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getTableTypes() throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getTableTypes();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getVersionColumns(String catalog, String schema, String table) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getVersionColumns(catalog, schema, table);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getPrimaryKeys(String catalog, String schema, String table) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getPrimaryKeys(catalog, schema, table);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getImportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getImportedKeys(catalog, schema, table);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getExportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getExportedKeys(catalog, schema, table);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getTypeInfo() throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getTypeInfo();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getIndexInfo(catalog, schema, table, unique, approximate);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public boolean supportsResultSetType(int type) throws RemoteException, SQLException
	{
		return metaData.supportsResultSetType(type);
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws RemoteException, SQLException
	{
		return metaData.supportsResultSetConcurrency(type, concurrency);
	}

	public boolean ownUpdatesAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.ownUpdatesAreVisible(type);
	}

	public boolean ownDeletesAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.ownDeletesAreVisible(type);
	}

	public boolean ownInsertsAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.ownInsertsAreVisible(type);
	}

	public boolean othersUpdatesAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.othersUpdatesAreVisible(type);
	}

	public boolean othersDeletesAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.othersDeletesAreVisible(type);
	}

	public boolean othersInsertsAreVisible(int type) throws RemoteException, SQLException
	{
		return metaData.othersInsertsAreVisible(type);
	}

	public boolean updatesAreDetected(int type) throws RemoteException, SQLException
	{
		return metaData.updatesAreDetected(type);
	}

	public boolean deletesAreDetected(int type) throws RemoteException, SQLException
	{
		return metaData.deletesAreDetected(type);
	}

	public boolean insertsAreDetected(int type) throws RemoteException, SQLException
	{
		return metaData.insertsAreDetected(type);
	}

	public boolean supportsBatchUpdates() throws RemoteException, SQLException
	{
		return metaData.supportsBatchUpdates();
	}

	public RemoteResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public boolean supportsSavepoints() throws RemoteException, SQLException
	{
		return metaData.supportsSavepoints();
	}

	public boolean supportsNamedParameters() throws RemoteException, SQLException
	{
		return metaData.supportsNamedParameters();
	}

	public boolean supportsMultipleOpenResults() throws RemoteException, SQLException
	{
		return metaData.supportsMultipleOpenResults();
	}

	public boolean supportsGetGeneratedKeys() throws RemoteException, SQLException
	{
		return metaData.supportsGetGeneratedKeys();
	}

	public RemoteResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getSuperTables(catalog, schemaPattern, tableNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public boolean supportsResultSetHoldability(int holdability) throws RemoteException, SQLException
	{
		return metaData.supportsResultSetHoldability(holdability);
	}

	public int getResultSetHoldability() throws RemoteException, SQLException
	{
		return metaData.getResultSetHoldability();
	}

	public int getDatabaseMajorVersion() throws RemoteException, SQLException
	{
		return metaData.getDatabaseMajorVersion();
	}

	public int getDatabaseMinorVersion() throws RemoteException, SQLException
	{
		return metaData.getDatabaseMinorVersion();
	}

	public int getJDBCMajorVersion() throws RemoteException, SQLException
	{
		return metaData.getJDBCMajorVersion();
	}

	public int getJDBCMinorVersion() throws RemoteException, SQLException
	{
		return metaData.getJDBCMinorVersion();
	}

	public int getSQLStateType() throws RemoteException, SQLException
	{
		return metaData.getSQLStateType();
	}

	public boolean locatorsUpdateCopy() throws RemoteException, SQLException
	{
		return metaData.locatorsUpdateCopy();
	}

	public boolean supportsStatementPooling() throws RemoteException, SQLException
	{
		return metaData.supportsStatementPooling();
	}

	public RemoteResultSet getSchemas(String catalog, String schemaPattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getSchemas(catalog, schemaPattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException, SQLException
	{
		return metaData.supportsStoredFunctionsUsingCallSyntax();
	}

	public boolean autoCommitFailureClosesAllResultSets() throws RemoteException, SQLException
	{
		return metaData.autoCommitFailureClosesAllResultSets();
	}

	public RemoteResultSet getClientInfoProperties() throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getClientInfoProperties();
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getFunctions(catalog, schemaPattern, functionNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public RemoteResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException
	{
		ResultSet rs = metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		return rs == null ? null : new RMIResultSetServer(rs);
	}

	public boolean generatedKeyAlwaysReturned() throws RemoteException, SQLException
	{
		return metaData.generatedKeyAlwaysReturned();
	}
}
