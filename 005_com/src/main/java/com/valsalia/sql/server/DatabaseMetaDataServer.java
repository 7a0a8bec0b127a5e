package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DatabaseMetaData;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;

/**
 * Server object of a ClientDatabaseMetaData.
 */
public class DatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData {
    protected final DatabaseMetaData target;

    protected DatabaseMetaDataServer(DatabaseMetaData target) throws RemoteException {
        this.target = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static DatabaseMetaDataServer wrap(DatabaseMetaData target) throws RemoteException {
        return target == null ? null : new DatabaseMetaDataServer(target);
    }

    public boolean allProceduresAreCallable() throws RemoteException, SQLException {
        return target.allProceduresAreCallable();
    }

    public boolean allTablesAreSelectable() throws RemoteException, SQLException {
        return target.allTablesAreSelectable();
    }

    public boolean autoCommitFailureClosesAllResultSets() throws RemoteException, SQLException {
        return target.autoCommitFailureClosesAllResultSets();
    }

    public boolean dataDefinitionCausesTransactionCommit() throws RemoteException, SQLException {
        return target.dataDefinitionCausesTransactionCommit();
    }

    public boolean dataDefinitionIgnoredInTransactions() throws RemoteException, SQLException {
        return target.dataDefinitionIgnoredInTransactions();
    }

    public boolean deletesAreDetected(int type) throws RemoteException, SQLException {
        return target.deletesAreDetected(type);
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException {
        return target.doesMaxRowSizeIncludeBlobs();
    }

    public boolean generatedKeyAlwaysReturned() throws RemoteException, SQLException {
        return target.generatedKeyAlwaysReturned();
    }

    public RemoteResultSetStub getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
    }

    public RemoteResultSetStub getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getBestRowIdentifier(catalog, schema, table, scope, nullable));
    }

    public String getCatalogSeparator() throws RemoteException, SQLException {
        return target.getCatalogSeparator();
    }

    public String getCatalogTerm() throws RemoteException, SQLException {
        return target.getCatalogTerm();
    }

    public RemoteResultSetStub getCatalogs() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getCatalogs());
    }

    public RemoteResultSetStub getClientInfoProperties() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getClientInfoProperties());
    }

    public RemoteResultSetStub getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getColumnPrivileges(catalog, schema, table, columnNamePattern));
    }

    public RemoteResultSetStub getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public RemoteResultSetStub getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    public int getDatabaseMajorVersion() throws RemoteException, SQLException {
        return target.getDatabaseMajorVersion();
    }

    public int getDatabaseMinorVersion() throws RemoteException, SQLException {
        return target.getDatabaseMinorVersion();
    }

    public String getDatabaseProductName() throws RemoteException, SQLException {
        return target.getDatabaseProductName();
    }

    public String getDatabaseProductVersion() throws RemoteException, SQLException {
        return target.getDatabaseProductVersion();
    }

    public int getDefaultTransactionIsolation() throws RemoteException, SQLException {
        return target.getDefaultTransactionIsolation();
    }

    public int getDriverMajorVersion() throws RemoteException {
        return target.getDriverMajorVersion();
    }

    public int getDriverMinorVersion() throws RemoteException {
        return target.getDriverMinorVersion();
    }

    public String getDriverName() throws RemoteException, SQLException {
        return target.getDriverName();
    }

    public String getDriverVersion() throws RemoteException, SQLException {
        return target.getDriverVersion();
    }

    public RemoteResultSetStub getExportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getExportedKeys(catalog, schema, table));
    }

    public String getExtraNameCharacters() throws RemoteException, SQLException {
        return target.getExtraNameCharacters();
    }

    public RemoteResultSetStub getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
    }

    public RemoteResultSetStub getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getFunctions(catalog, schemaPattern, functionNamePattern));
    }

    public String getIdentifierQuoteString() throws RemoteException, SQLException {
        return target.getIdentifierQuoteString();
    }

    public RemoteResultSetStub getImportedKeys(String catalog, String schema, String table) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getImportedKeys(catalog, schema, table));
    }

    public RemoteResultSetStub getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    public int getJDBCMajorVersion() throws RemoteException, SQLException {
        return target.getJDBCMajorVersion();
    }

    public int getJDBCMinorVersion() throws RemoteException, SQLException {
        return target.getJDBCMinorVersion();
    }

    public int getMaxBinaryLiteralLength() throws RemoteException, SQLException {
        return target.getMaxBinaryLiteralLength();
    }

    public int getMaxCatalogNameLength() throws RemoteException, SQLException {
        return target.getMaxCatalogNameLength();
    }

    public int getMaxCharLiteralLength() throws RemoteException, SQLException {
        return target.getMaxCharLiteralLength();
    }

    public int getMaxColumnNameLength() throws RemoteException, SQLException {
        return target.getMaxColumnNameLength();
    }

    public int getMaxColumnsInGroupBy() throws RemoteException, SQLException {
        return target.getMaxColumnsInGroupBy();
    }

    public int getMaxColumnsInIndex() throws RemoteException, SQLException {
        return target.getMaxColumnsInIndex();
    }

    public int getMaxColumnsInOrderBy() throws RemoteException, SQLException {
        return target.getMaxColumnsInOrderBy();
    }

    public int getMaxColumnsInSelect() throws RemoteException, SQLException {
        return target.getMaxColumnsInSelect();
    }

    public int getMaxColumnsInTable() throws RemoteException, SQLException {
        return target.getMaxColumnsInTable();
    }

    public int getMaxConnections() throws RemoteException, SQLException {
        return target.getMaxConnections();
    }

    public int getMaxCursorNameLength() throws RemoteException, SQLException {
        return target.getMaxCursorNameLength();
    }

    public int getMaxIndexLength() throws RemoteException, SQLException {
        return target.getMaxIndexLength();
    }

    public int getMaxProcedureNameLength() throws RemoteException, SQLException {
        return target.getMaxProcedureNameLength();
    }

    public int getMaxRowSize() throws RemoteException, SQLException {
        return target.getMaxRowSize();
    }

    public int getMaxSchemaNameLength() throws RemoteException, SQLException {
        return target.getMaxSchemaNameLength();
    }

    public int getMaxStatementLength() throws RemoteException, SQLException {
        return target.getMaxStatementLength();
    }

    public int getMaxStatements() throws RemoteException, SQLException {
        return target.getMaxStatements();
    }

    public int getMaxTableNameLength() throws RemoteException, SQLException {
        return target.getMaxTableNameLength();
    }

    public int getMaxTablesInSelect() throws RemoteException, SQLException {
        return target.getMaxTablesInSelect();
    }

    public int getMaxUserNameLength() throws RemoteException, SQLException {
        return target.getMaxUserNameLength();
    }

    public String getNumericFunctions() throws RemoteException, SQLException {
        return target.getNumericFunctions();
    }

    public RemoteResultSetStub getPrimaryKeys(String catalog, String schema, String table) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getPrimaryKeys(catalog, schema, table));
    }

    public RemoteResultSetStub getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    public String getProcedureTerm() throws RemoteException, SQLException {
        return target.getProcedureTerm();
    }

    public RemoteResultSetStub getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    public RemoteResultSetStub getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public int getResultSetHoldability() throws RemoteException, SQLException {
        return target.getResultSetHoldability();
    }

    public RowIdLifetime getRowIdLifetime() throws RemoteException, SQLException {
        return target.getRowIdLifetime();
    }

    public String getSQLKeywords() throws RemoteException, SQLException {
        return target.getSQLKeywords();
    }

    public int getSQLStateType() throws RemoteException, SQLException {
        return target.getSQLStateType();
    }

    public String getSchemaTerm() throws RemoteException, SQLException {
        return target.getSchemaTerm();
    }

    public RemoteResultSetStub getSchemas() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSchemas());
    }

    public RemoteResultSetStub getSchemas(String catalog, String schemaPattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSchemas(catalog, schemaPattern));
    }

    public String getSearchStringEscape() throws RemoteException, SQLException {
        return target.getSearchStringEscape();
    }

    public String getStringFunctions() throws RemoteException, SQLException {
        return target.getStringFunctions();
    }

    public RemoteResultSetStub getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    public RemoteResultSetStub getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSuperTypes(catalog, schemaPattern, typeNamePattern));
    }

    public String getSystemFunctions() throws RemoteException, SQLException {
        return target.getSystemFunctions();
    }

    public RemoteResultSetStub getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
    }

    public RemoteResultSetStub getTableTypes() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTableTypes());
    }

    public RemoteResultSetStub getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTables(catalog, schemaPattern, tableNamePattern, types));
    }

    public String getTimeDateFunctions() throws RemoteException, SQLException {
        return target.getTimeDateFunctions();
    }

    public RemoteResultSetStub getTypeInfo() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTypeInfo());
    }

    public RemoteResultSetStub getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getUDTs(catalog, schemaPattern, typeNamePattern, types));
    }

    public String getURL() throws RemoteException, SQLException {
        return target.getURL();
    }

    public String getUserName() throws RemoteException, SQLException {
        return target.getUserName();
    }

    public RemoteResultSetStub getVersionColumns(String catalog, String schema, String table) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getVersionColumns(catalog, schema, table));
    }

    public boolean insertsAreDetected(int type) throws RemoteException, SQLException {
        return target.insertsAreDetected(type);
    }

    public boolean isCatalogAtStart() throws RemoteException, SQLException {
        return target.isCatalogAtStart();
    }

    public boolean isReadOnly() throws RemoteException, SQLException {
        return target.isReadOnly();
    }

    public boolean locatorsUpdateCopy() throws RemoteException, SQLException {
        return target.locatorsUpdateCopy();
    }

    public boolean nullPlusNonNullIsNull() throws RemoteException, SQLException {
        return target.nullPlusNonNullIsNull();
    }

    public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException {
        return target.nullsAreSortedAtEnd();
    }

    public boolean nullsAreSortedAtStart() throws RemoteException, SQLException {
        return target.nullsAreSortedAtStart();
    }

    public boolean nullsAreSortedHigh() throws RemoteException, SQLException {
        return target.nullsAreSortedHigh();
    }

    public boolean nullsAreSortedLow() throws RemoteException, SQLException {
        return target.nullsAreSortedLow();
    }

    public boolean othersDeletesAreVisible(int type) throws RemoteException, SQLException {
        return target.othersDeletesAreVisible(type);
    }

    public boolean othersInsertsAreVisible(int type) throws RemoteException, SQLException {
        return target.othersInsertsAreVisible(type);
    }

    public boolean othersUpdatesAreVisible(int type) throws RemoteException, SQLException {
        return target.othersUpdatesAreVisible(type);
    }

    public boolean ownDeletesAreVisible(int type) throws RemoteException, SQLException {
        return target.ownDeletesAreVisible(type);
    }

    public boolean ownInsertsAreVisible(int type) throws RemoteException, SQLException {
        return target.ownInsertsAreVisible(type);
    }

    public boolean ownUpdatesAreVisible(int type) throws RemoteException, SQLException {
        return target.ownUpdatesAreVisible(type);
    }

    public boolean storesLowerCaseIdentifiers() throws RemoteException, SQLException {
        return target.storesLowerCaseIdentifiers();
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return target.storesLowerCaseQuotedIdentifiers();
    }

    public boolean storesMixedCaseIdentifiers() throws RemoteException, SQLException {
        return target.storesMixedCaseIdentifiers();
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return target.storesMixedCaseQuotedIdentifiers();
    }

    public boolean storesUpperCaseIdentifiers() throws RemoteException, SQLException {
        return target.storesUpperCaseIdentifiers();
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return target.storesUpperCaseQuotedIdentifiers();
    }

    public boolean supportsANSI92EntryLevelSQL() throws RemoteException, SQLException {
        return target.supportsANSI92EntryLevelSQL();
    }

    public boolean supportsANSI92FullSQL() throws RemoteException, SQLException {
        return target.supportsANSI92FullSQL();
    }

    public boolean supportsANSI92IntermediateSQL() throws RemoteException, SQLException {
        return target.supportsANSI92IntermediateSQL();
    }

    public boolean supportsAlterTableWithAddColumn() throws RemoteException, SQLException {
        return target.supportsAlterTableWithAddColumn();
    }

    public boolean supportsAlterTableWithDropColumn() throws RemoteException, SQLException {
        return target.supportsAlterTableWithDropColumn();
    }

    public boolean supportsBatchUpdates() throws RemoteException, SQLException {
        return target.supportsBatchUpdates();
    }

    public boolean supportsCatalogsInDataManipulation() throws RemoteException, SQLException {
        return target.supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException {
        return target.supportsCatalogsInIndexDefinitions();
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException {
        return target.supportsCatalogsInPrivilegeDefinitions();
    }

    public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException {
        return target.supportsCatalogsInProcedureCalls();
    }

    public boolean supportsCatalogsInTableDefinitions() throws RemoteException, SQLException {
        return target.supportsCatalogsInTableDefinitions();
    }

    public boolean supportsColumnAliasing() throws RemoteException, SQLException {
        return target.supportsColumnAliasing();
    }

    public boolean supportsConvert() throws RemoteException, SQLException {
        return target.supportsConvert();
    }

    public boolean supportsConvert(int fromType, int toType) throws RemoteException, SQLException {
        return target.supportsConvert(fromType, toType);
    }

    public boolean supportsCoreSQLGrammar() throws RemoteException, SQLException {
        return target.supportsCoreSQLGrammar();
    }

    public boolean supportsCorrelatedSubqueries() throws RemoteException, SQLException {
        return target.supportsCorrelatedSubqueries();
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException, SQLException {
        return target.supportsDataDefinitionAndDataManipulationTransactions();
    }

    public boolean supportsDataManipulationTransactionsOnly() throws RemoteException, SQLException {
        return target.supportsDataManipulationTransactionsOnly();
    }

    public boolean supportsDifferentTableCorrelationNames() throws RemoteException, SQLException {
        return target.supportsDifferentTableCorrelationNames();
    }

    public boolean supportsExpressionsInOrderBy() throws RemoteException, SQLException {
        return target.supportsExpressionsInOrderBy();
    }

    public boolean supportsExtendedSQLGrammar() throws RemoteException, SQLException {
        return target.supportsExtendedSQLGrammar();
    }

    public boolean supportsFullOuterJoins() throws RemoteException, SQLException {
        return target.supportsFullOuterJoins();
    }

    public boolean supportsGetGeneratedKeys() throws RemoteException, SQLException {
        return target.supportsGetGeneratedKeys();
    }

    public boolean supportsGroupBy() throws RemoteException, SQLException {
        return target.supportsGroupBy();
    }

    public boolean supportsGroupByBeyondSelect() throws RemoteException, SQLException {
        return target.supportsGroupByBeyondSelect();
    }

    public boolean supportsGroupByUnrelated() throws RemoteException, SQLException {
        return target.supportsGroupByUnrelated();
    }

    public boolean supportsIntegrityEnhancementFacility() throws RemoteException, SQLException {
        return target.supportsIntegrityEnhancementFacility();
    }

    public boolean supportsLikeEscapeClause() throws RemoteException, SQLException {
        return target.supportsLikeEscapeClause();
    }

    public boolean supportsLimitedOuterJoins() throws RemoteException, SQLException {
        return target.supportsLimitedOuterJoins();
    }

    public boolean supportsMinimumSQLGrammar() throws RemoteException, SQLException {
        return target.supportsMinimumSQLGrammar();
    }

    public boolean supportsMixedCaseIdentifiers() throws RemoteException, SQLException {
        return target.supportsMixedCaseIdentifiers();
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return target.supportsMixedCaseQuotedIdentifiers();
    }

    public boolean supportsMultipleOpenResults() throws RemoteException, SQLException {
        return target.supportsMultipleOpenResults();
    }

    public boolean supportsMultipleResultSets() throws RemoteException, SQLException {
        return target.supportsMultipleResultSets();
    }

    public boolean supportsMultipleTransactions() throws RemoteException, SQLException {
        return target.supportsMultipleTransactions();
    }

    public boolean supportsNamedParameters() throws RemoteException, SQLException {
        return target.supportsNamedParameters();
    }

    public boolean supportsNonNullableColumns() throws RemoteException, SQLException {
        return target.supportsNonNullableColumns();
    }

    public boolean supportsOpenCursorsAcrossCommit() throws RemoteException, SQLException {
        return target.supportsOpenCursorsAcrossCommit();
    }

    public boolean supportsOpenCursorsAcrossRollback() throws RemoteException, SQLException {
        return target.supportsOpenCursorsAcrossRollback();
    }

    public boolean supportsOpenStatementsAcrossCommit() throws RemoteException, SQLException {
        return target.supportsOpenStatementsAcrossCommit();
    }

    public boolean supportsOpenStatementsAcrossRollback() throws RemoteException, SQLException {
        return target.supportsOpenStatementsAcrossRollback();
    }

    public boolean supportsOrderByUnrelated() throws RemoteException, SQLException {
        return target.supportsOrderByUnrelated();
    }

    public boolean supportsOuterJoins() throws RemoteException, SQLException {
        return target.supportsOuterJoins();
    }

    public boolean supportsPositionedDelete() throws RemoteException, SQLException {
        return target.supportsPositionedDelete();
    }

    public boolean supportsPositionedUpdate() throws RemoteException, SQLException {
        return target.supportsPositionedUpdate();
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws RemoteException, SQLException {
        return target.supportsResultSetConcurrency(type, concurrency);
    }

    public boolean supportsResultSetHoldability(int holdability) throws RemoteException, SQLException {
        return target.supportsResultSetHoldability(holdability);
    }

    public boolean supportsResultSetType(int type) throws RemoteException, SQLException {
        return target.supportsResultSetType(type);
    }

    public boolean supportsSavepoints() throws RemoteException, SQLException {
        return target.supportsSavepoints();
    }

    public boolean supportsSchemasInDataManipulation() throws RemoteException, SQLException {
        return target.supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInIndexDefinitions() throws RemoteException, SQLException {
        return target.supportsSchemasInIndexDefinitions();
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException {
        return target.supportsSchemasInPrivilegeDefinitions();
    }

    public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException {
        return target.supportsSchemasInProcedureCalls();
    }

    public boolean supportsSchemasInTableDefinitions() throws RemoteException, SQLException {
        return target.supportsSchemasInTableDefinitions();
    }

    public boolean supportsSelectForUpdate() throws RemoteException, SQLException {
        return target.supportsSelectForUpdate();
    }

    public boolean supportsStatementPooling() throws RemoteException, SQLException {
        return target.supportsStatementPooling();
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException, SQLException {
        return target.supportsStoredFunctionsUsingCallSyntax();
    }

    public boolean supportsStoredProcedures() throws RemoteException, SQLException {
        return target.supportsStoredProcedures();
    }

    public boolean supportsSubqueriesInComparisons() throws RemoteException, SQLException {
        return target.supportsSubqueriesInComparisons();
    }

    public boolean supportsSubqueriesInExists() throws RemoteException, SQLException {
        return target.supportsSubqueriesInExists();
    }

    public boolean supportsSubqueriesInIns() throws RemoteException, SQLException {
        return target.supportsSubqueriesInIns();
    }

    public boolean supportsSubqueriesInQuantifieds() throws RemoteException, SQLException {
        return target.supportsSubqueriesInQuantifieds();
    }

    public boolean supportsTableCorrelationNames() throws RemoteException, SQLException {
        return target.supportsTableCorrelationNames();
    }

    public boolean supportsTransactionIsolationLevel(int level) throws RemoteException, SQLException {
        return target.supportsTransactionIsolationLevel(level);
    }

    public boolean supportsTransactions() throws RemoteException, SQLException {
        return target.supportsTransactions();
    }

    public boolean supportsUnion() throws RemoteException, SQLException {
        return target.supportsUnion();
    }

    public boolean supportsUnionAll() throws RemoteException, SQLException {
        return target.supportsUnionAll();
    }

    public boolean updatesAreDetected(int type) throws RemoteException, SQLException {
        return target.updatesAreDetected(type);
    }
}
