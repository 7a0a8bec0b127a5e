package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaDataStub;
import com.valsalia.sql.remote.RemoteResultSet2;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

/**
 * Serves a connection's database metadata to RMI clients.
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaDataStub {
    private final java.sql.DatabaseMetaData metaData;

    public RMIDatabaseMetaDataServer(java.sql.DatabaseMetaData metaData) throws RemoteException {
        this.metaData = metaData;
    }

    public boolean allProceduresAreCallable() throws RemoteException, SQLException {
        return metaData.allProceduresAreCallable();
    }

    public boolean allTablesAreSelectable() throws RemoteException, SQLException {
        return metaData.allTablesAreSelectable();
    }

    public String getURL() throws RemoteException, SQLException {
        return metaData.getURL();
    }

    public String getUserName() throws RemoteException, SQLException {
        return metaData.getUserName();
    }

    public boolean isReadOnly() throws RemoteException, SQLException {
        return metaData.isReadOnly();
    }

    public boolean nullsAreSortedHigh() throws RemoteException, SQLException {
        return metaData.nullsAreSortedHigh();
    }

    public boolean nullsAreSortedLow() throws RemoteException, SQLException {
        return metaData.nullsAreSortedLow();
    }

    public boolean nullsAreSortedAtStart() throws RemoteException, SQLException {
        return metaData.nullsAreSortedAtStart();
    }

    public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException {
        return metaData.nullsAreSortedAtEnd();
    }

    public String getDatabaseProductName() throws RemoteException, SQLException {
        return metaData.getDatabaseProductName();
    }

    public String getDatabaseProductVersion() throws RemoteException, SQLException {
        return metaData.getDatabaseProductVersion();
    }

    public String getDriverName() throws RemoteException, SQLException {
        return metaData.getDriverName();
    }

    public String getDriverVersion() throws RemoteException, SQLException {
        return metaData.getDriverVersion();
    }

    public int getDriverMajorVersion() throws RemoteException, SQLException {
        return metaData.getDriverMajorVersion();
    }

    public int getDriverMinorVersion() throws RemoteException, SQLException {
        return metaData.getDriverMinorVersion();
    }

    public boolean usesLocalFiles() throws RemoteException, SQLException {
        return metaData.usesLocalFiles();
    }

    public boolean usesLocalFilePerTable() throws RemoteException, SQLException {
        return metaData.usesLocalFilePerTable();
    }

    public boolean supportsMixedCaseIdentifiers() throws RemoteException, SQLException {
        return metaData.supportsMixedCaseIdentifiers();
    }

    public boolean storesUpperCaseIdentifiers() throws RemoteException, SQLException {
        return metaData.storesUpperCaseIdentifiers();
    }

    public boolean storesLowerCaseIdentifiers() throws RemoteException, SQLException {
        return metaData.storesLowerCaseIdentifiers();
    }

    public boolean storesMixedCaseIdentifiers() throws RemoteException, SQLException {
        return metaData.storesMixedCaseIdentifiers();
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return metaData.supportsMixedCaseQuotedIdentifiers();
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return metaData.storesUpperCaseQuotedIdentifiers();
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return metaData.storesLowerCaseQuotedIdentifiers();
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
        return metaData.storesMixedCaseQuotedIdentifiers();
    }

    public String getIdentifierQuoteString() throws RemoteException, SQLException {
        return metaData.getIdentifierQuoteString();
    }

    public String getSQLKeywords() throws RemoteException, SQLException {
        return metaData.getSQLKeywords();
    }

    public String getNumericFunctions() throws RemoteException, SQLException {
        return metaData.getNumericFunctions();
    }

    public String getStringFunctions() throws RemoteException, SQLException {
        return metaData.getStringFunctions();
    }

    public String getSystemFunctions() throws RemoteException, SQLException {
        return metaData.getSystemFunctions();
    }

    public String getTimeDateFunctions() throws RemoteException, SQLException {
        return metaData.getTimeDateFunctions();
    }

    public String getSearchStringEscape() throws RemoteException, SQLException {
        return metaData.getSearchStringEscape();
    }

    public String getExtraNameCharacters() throws RemoteException, SQLException {
        return metaData.getExtraNameCharacters();
    }

    public boolean supportsAlterTableWithAddColumn() throws RemoteException, SQLException {
        return metaData.supportsAlterTableWithAddColumn();
    }

    public boolean supportsAlterTableWithDropColumn() throws RemoteException, SQLException {
        return metaData.supportsAlterTableWithDropColumn();
    }

    public boolean supportsColumnAliasing() throws RemoteException, SQLException {
        return metaData.supportsColumnAliasing();
    }

    public boolean nullPlusNonNullIsNull() throws RemoteException, SQLException {
        return metaData.nullPlusNonNullIsNull();
    }

    public boolean supportsConvert() throws RemoteException, SQLException {
        return metaData.supportsConvert();
    }

    public boolean supportsConvert(int a0, int a1) throws RemoteException, SQLException {
        return metaData.supportsConvert(a0, a1);
    }

    public boolean supportsTableCorrelationNames() throws RemoteException, SQLException {
        return metaData.supportsTableCorrelationNames();
    }

    public boolean supportsDifferentTableCorrelationNames() throws RemoteException, SQLException {
        return metaData.supportsDifferentTableCorrelationNames();
    }

    public boolean supportsExpressionsInOrderBy() throws RemoteException, SQLException {
        return metaData.supportsExpressionsInOrderBy();
    }

    public boolean supportsOrderByUnrelated() throws RemoteException, SQLException {
        return metaData.supportsOrderByUnrelated();
    }

    public boolean supportsGroupBy() throws RemoteException, SQLException {
        return metaData.supportsGroupBy();
    }

    public boolean supportsGroupByUnrelated() throws RemoteException, SQLException {
        return metaData.supportsGroupByUnrelated();
    }

    public boolean supportsGroupByBeyondSelect() throws RemoteException, SQLException {
        return metaData.supportsGroupByBeyondSelect();
    }

    public boolean supportsLikeEscapeClause() throws RemoteException, SQLException {
        return metaData.supportsLikeEscapeClause();
    }

    public boolean supportsMultipleResultSets() throws RemoteException, SQLException {
        return metaData.supportsMultipleResultSets();
    }

    public boolean supportsMultipleTransactions() throws RemoteException, SQLException {
        return metaData.supportsMultipleTransactions();
    }

    public boolean supportsNonNullableColumns() throws RemoteException, SQLException {
        return metaData.supportsNonNullableColumns();
    }

    public boolean supportsMinimumSQLGrammar() throws RemoteException, SQLException {
        return metaData.supportsMinimumSQLGrammar();
    }

    public boolean supportsCoreSQLGrammar() throws RemoteException, SQLException {
        return metaData.supportsCoreSQLGrammar();
    }

    public boolean supportsExtendedSQLGrammar() throws RemoteException, SQLException {
        return metaData.supportsExtendedSQLGrammar();
    }

    public boolean supportsANSI92EntryLevelSQL() throws RemoteException, SQLException {
        return metaData.supportsANSI92EntryLevelSQL();
    }

    public boolean supportsANSI92IntermediateSQL() throws RemoteException, SQLException {
        return metaData.supportsANSI92IntermediateSQL();
    }

    public boolean supportsANSI92FullSQL() throws RemoteException, SQLException {
        return metaData.supportsANSI92FullSQL();
    }

    public boolean supportsIntegrityEnhancementFacility() throws RemoteException, SQLException {
        return metaData.supportsIntegrityEnhancementFacility();
    }

    public boolean supportsOuterJoins() throws RemoteException, SQLException {
        return metaData.supportsOuterJoins();
    }

    public boolean supportsFullOuterJoins() throws RemoteException, SQLException {
        return metaData.supportsFullOuterJoins();
    }

    public boolean supportsLimitedOuterJoins() throws RemoteException, SQLException {
        return metaData.supportsLimitedOuterJoins();
    }

    public String getSchemaTerm() throws RemoteException, SQLException {
        return metaData.getSchemaTerm();
    }

    public String getProcedureTerm() throws RemoteException, SQLException {
        return metaData.getProcedureTerm();
    }

    public String getCatalogTerm() throws RemoteException, SQLException {
        return metaData.getCatalogTerm();
    }

    public boolean isCatalogAtStart() throws RemoteException, SQLException {
        return metaData.isCatalogAtStart();
    }

    public String getCatalogSeparator() throws RemoteException, SQLException {
        return metaData.getCatalogSeparator();
    }

    public boolean supportsSchemasInDataManipulation() throws RemoteException, SQLException {
        return metaData.supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException {
        return metaData.supportsSchemasInProcedureCalls();
    }

    public boolean supportsSchemasInTableDefinitions() throws RemoteException, SQLException {
        return metaData.supportsSchemasInTableDefinitions();
    }

    public boolean supportsSchemasInIndexDefinitions() throws RemoteException, SQLException {
        return metaData.supportsSchemasInIndexDefinitions();
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException {
        return metaData.supportsSchemasInPrivilegeDefinitions();
    }

    public boolean supportsCatalogsInDataManipulation() throws RemoteException, SQLException {
        return metaData.supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException {
        return metaData.supportsCatalogsInProcedureCalls();
    }

    public boolean supportsCatalogsInTableDefinitions() throws RemoteException, SQLException {
        return metaData.supportsCatalogsInTableDefinitions();
    }

    public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException {
        return metaData.supportsCatalogsInIndexDefinitions();
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException {
        return metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    public boolean supportsPositionedDelete() throws RemoteException, SQLException {
        return metaData.supportsPositionedDelete();
    }

    public boolean supportsPositionedUpdate() throws RemoteException, SQLException {
        return metaData.supportsPositionedUpdate();
    }

    public boolean supportsSelectForUpdate() throws RemoteException, SQLException {
        return metaData.supportsSelectForUpdate();
    }

    public boolean supportsStoredProcedures() throws RemoteException, SQLException {
        return metaData.supportsStoredProcedures();
    }

    public boolean supportsSubqueriesInComparisons() throws RemoteException, SQLException {
        return metaData.supportsSubqueriesInComparisons();
    }

    public boolean supportsSubqueriesInExists() throws RemoteException, SQLException {
        return metaData.supportsSubqueriesInExists();
    }

    public boolean supportsSubqueriesInIns() throws RemoteException, SQLException {
        return metaData.supportsSubqueriesInIns();
    }

    public boolean supportsSubqueriesInQuantifieds() throws RemoteException, SQLException {
        return metaData.supportsSubqueriesInQuantifieds();
    }

    public boolean supportsCorrelatedSubqueries() throws RemoteException, SQLException {
        return metaData.supportsCorrelatedSubqueries();
    }

    public boolean supportsUnion() throws RemoteException, SQLException {
        return metaData.supportsUnion();
    }

    public boolean supportsUnionAll() throws RemoteException, SQLException {
        return metaData.supportsUnionAll();
    }

    public boolean supportsOpenCursorsAcrossCommit() throws RemoteException, SQLException {
        return metaData.supportsOpenCursorsAcrossCommit();
    }

    public boolean supportsOpenCursorsAcrossRollback() throws RemoteException, SQLException {
        return metaData.supportsOpenCursorsAcrossRollback();
    }

    public boolean supportsOpenStatementsAcrossCommit() throws RemoteException, SQLException {
        return metaData.supportsOpenStatementsAcrossCommit();
    }

    public boolean supportsOpenStatementsAcrossRollback() throws RemoteException, SQLException {
        return metaData.supportsOpenStatementsAcrossRollback();
    }

    public int getMaxBinaryLiteralLength() throws RemoteException, SQLException {
        return metaData.getMaxBinaryLiteralLength();
    }

    public int getMaxCharLiteralLength() throws RemoteException, SQLException {
        return metaData.getMaxCharLiteralLength();
    }

    public int getMaxColumnNameLength() throws RemoteException, SQLException {
        return metaData.getMaxColumnNameLength();
    }

    public int getMaxColumnsInGroupBy() throws RemoteException, SQLException {
        return metaData.getMaxColumnsInGroupBy();
    }

    public int getMaxColumnsInIndex() throws RemoteException, SQLException {
        return metaData.getMaxColumnsInIndex();
    }

    public int getMaxColumnsInOrderBy() throws RemoteException, SQLException {
        return metaData.getMaxColumnsInOrderBy();
    }

    public int getMaxColumnsInSelect() throws RemoteException, SQLException {
        return metaData.getMaxColumnsInSelect();
    }

    public int getMaxColumnsInTable() throws RemoteException, SQLException {
        return metaData.getMaxColumnsInTable();
    }

    public int getMaxConnections() throws RemoteException, SQLException {
        return metaData.getMaxConnections();
    }

    public int getMaxCursorNameLength() throws RemoteException, SQLException {
        return metaData.getMaxCursorNameLength();
    }

    public int getMaxIndexLength() throws RemoteException, SQLException {
        return metaData.getMaxIndexLength();
    }

    public int getMaxSchemaNameLength() throws RemoteException, SQLException {
        return metaData.getMaxSchemaNameLength();
    }

    public int getMaxProcedureNameLength() throws RemoteException, SQLException {
        return metaData.getMaxProcedureNameLength();
    }

    public int getMaxCatalogNameLength() throws RemoteException, SQLException {
        return metaData.getMaxCatalogNameLength();
    }

    public int getMaxRowSize() throws RemoteException, SQLException {
        return metaData.getMaxRowSize();
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException {
        return metaData.doesMaxRowSizeIncludeBlobs();
    }

    public int getMaxStatementLength() throws RemoteException, SQLException {
        return metaData.getMaxStatementLength();
    }

    public int getMaxStatements() throws RemoteException, SQLException {
        return metaData.getMaxStatements();
    }

    public int getMaxTableNameLength() throws RemoteException, SQLException {
        return metaData.getMaxTableNameLength();
    }

    public int getMaxTablesInSelect() throws RemoteException, SQLException {
        return metaData.getMaxTablesInSelect();
    }

    public int getMaxUserNameLength() throws RemoteException, SQLException {
        return metaData.getMaxUserNameLength();
    }

    public int getDefaultTransactionIsolation() throws RemoteException, SQLException {
        return metaData.getDefaultTransactionIsolation();
    }

    public boolean supportsTransactions() throws RemoteException, SQLException {
        return metaData.supportsTransactions();
    }

    public boolean supportsTransactionIsolationLevel(int a0) throws RemoteException, SQLException {
        return metaData.supportsTransactionIsolationLevel(a0);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException, SQLException {
        return metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    public boolean supportsDataManipulationTransactionsOnly() throws RemoteException, SQLException {
        return metaData.supportsDataManipulationTransactionsOnly();
    }

    public boolean dataDefinitionCausesTransactionCommit() throws RemoteException, SQLException {
        return metaData.dataDefinitionCausesTransactionCommit();
    }

    public boolean dataDefinitionIgnoredInTransactions() throws RemoteException, SQLException {
        return metaData.dataDefinitionIgnoredInTransactions();
    }

    public RemoteResultSet2 getProcedures(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getProcedures(a0, a1, a2));
    }

    public RemoteResultSet2 getProcedureColumns(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getProcedureColumns(a0, a1, a2, a3));
    }

    public RemoteResultSet2 getTables(String a0, String a1, String a2, String[] a3) throws RemoteException, SQLException {
        return serve(metaData.getTables(a0, a1, a2, a3));
    }

    public RemoteResultSet2 getSchemas() throws RemoteException, SQLException {
        return serve(metaData.getSchemas());
    }

    public RemoteResultSet2 getCatalogs() throws RemoteException, SQLException {
        return serve(metaData.getCatalogs());
    }

    public RemoteResultSet2 getTableTypes() throws RemoteException, SQLException {
        return serve(metaData.getTableTypes());
    }

    public RemoteResultSet2 getColumns(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getColumns(a0, a1, a2, a3));
    }

    public RemoteResultSet2 getColumnPrivileges(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getColumnPrivileges(a0, a1, a2, a3));
    }

    public RemoteResultSet2 getTablePrivileges(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getTablePrivileges(a0, a1, a2));
    }

    public RemoteResultSet2 getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws RemoteException, SQLException {
        return serve(metaData.getBestRowIdentifier(a0, a1, a2, a3, a4));
    }

    public RemoteResultSet2 getVersionColumns(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getVersionColumns(a0, a1, a2));
    }

    public RemoteResultSet2 getPrimaryKeys(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getPrimaryKeys(a0, a1, a2));
    }

    public RemoteResultSet2 getImportedKeys(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getImportedKeys(a0, a1, a2));
    }

    public RemoteResultSet2 getExportedKeys(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getExportedKeys(a0, a1, a2));
    }

    public RemoteResultSet2 getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws RemoteException, SQLException {
        return serve(metaData.getCrossReference(a0, a1, a2, a3, a4, a5));
    }

    public RemoteResultSet2 getTypeInfo() throws RemoteException, SQLException {
        return serve(metaData.getTypeInfo());
    }

    public RemoteResultSet2 getIndexInfo(String a0, String a1, String a2, boolean a3, boolean a4) throws RemoteException, SQLException {
        return serve(metaData.getIndexInfo(a0, a1, a2, a3, a4));
    }

    public boolean supportsResultSetType(int a0) throws RemoteException, SQLException {
        return metaData.supportsResultSetType(a0);
    }

    public boolean supportsResultSetConcurrency(int a0, int a1) throws RemoteException, SQLException {
        return metaData.supportsResultSetConcurrency(a0, a1);
    }

    public boolean ownUpdatesAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.ownUpdatesAreVisible(a0);
    }

    public boolean ownDeletesAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.ownDeletesAreVisible(a0);
    }

    public boolean ownInsertsAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.ownInsertsAreVisible(a0);
    }

    public boolean othersUpdatesAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.othersUpdatesAreVisible(a0);
    }

    public boolean othersDeletesAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.othersDeletesAreVisible(a0);
    }

    public boolean othersInsertsAreVisible(int a0) throws RemoteException, SQLException {
        return metaData.othersInsertsAreVisible(a0);
    }

    public boolean updatesAreDetected(int a0) throws RemoteException, SQLException {
        return metaData.updatesAreDetected(a0);
    }

    public boolean deletesAreDetected(int a0) throws RemoteException, SQLException {
        return metaData.deletesAreDetected(a0);
    }

    public boolean insertsAreDetected(int a0) throws RemoteException, SQLException {
        return metaData.insertsAreDetected(a0);
    }

    public boolean supportsBatchUpdates() throws RemoteException, SQLException {
        return metaData.supportsBatchUpdates();
    }

    public RemoteResultSet2 getUDTs(String a0, String a1, String a2, int[] a3) throws RemoteException, SQLException {
        return serve(metaData.getUDTs(a0, a1, a2, a3));
    }

    public boolean supportsSavepoints() throws RemoteException, SQLException {
        return metaData.supportsSavepoints();
    }

    public boolean supportsNamedParameters() throws RemoteException, SQLException {
        return metaData.supportsNamedParameters();
    }

    public boolean supportsMultipleOpenResults() throws RemoteException, SQLException {
        return metaData.supportsMultipleOpenResults();
    }

    public boolean supportsGetGeneratedKeys() throws RemoteException, SQLException {
        return metaData.supportsGetGeneratedKeys();
    }

    public RemoteResultSet2 getSuperTypes(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getSuperTypes(a0, a1, a2));
    }

    public RemoteResultSet2 getSuperTables(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getSuperTables(a0, a1, a2));
    }

    public RemoteResultSet2 getAttributes(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getAttributes(a0, a1, a2, a3));
    }

    public boolean supportsResultSetHoldability(int a0) throws RemoteException, SQLException {
        return metaData.supportsResultSetHoldability(a0);
    }

    public int getResultSetHoldability() throws RemoteException, SQLException {
        return metaData.getResultSetHoldability();
    }

    public int getDatabaseMajorVersion() throws RemoteException, SQLException {
        return metaData.getDatabaseMajorVersion();
    }

    public int getDatabaseMinorVersion() throws RemoteException, SQLException {
        return metaData.getDatabaseMinorVersion();
    }

    public int getJDBCMajorVersion() throws RemoteException, SQLException {
        return metaData.getJDBCMajorVersion();
    }

    public int getJDBCMinorVersion() throws RemoteException, SQLException {
        return metaData.getJDBCMinorVersion();
    }

    public int getSQLStateType() throws RemoteException, SQLException {
        return metaData.getSQLStateType();
    }

    public boolean locatorsUpdateCopy() throws RemoteException, SQLException {
        return metaData.locatorsUpdateCopy();
    }

    public boolean supportsStatementPooling() throws RemoteException, SQLException {
        return metaData.supportsStatementPooling();
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws RemoteException, SQLException {
        return metaData.getRowIdLifetime();
    }

    public RemoteResultSet2 getSchemas(String a0, String a1) throws RemoteException, SQLException {
        return serve(metaData.getSchemas(a0, a1));
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException, SQLException {
        return metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    public boolean autoCommitFailureClosesAllResultSets() throws RemoteException, SQLException {
        return metaData.autoCommitFailureClosesAllResultSets();
    }

    public RemoteResultSet2 getClientInfoProperties() throws RemoteException, SQLException {
        return serve(metaData.getClientInfoProperties());
    }

    public RemoteResultSet2 getFunctions(String a0, String a1, String a2) throws RemoteException, SQLException {
        return serve(metaData.getFunctions(a0, a1, a2));
    }

    public RemoteResultSet2 getFunctionColumns(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getFunctionColumns(a0, a1, a2, a3));
    }

    public RemoteResultSet2 getPseudoColumns(String a0, String a1, String a2, String a3) throws RemoteException, SQLException {
        return serve(metaData.getPseudoColumns(a0, a1, a2, a3));
    }

    public boolean generatedKeyAlwaysReturned() throws RemoteException, SQLException {
        return metaData.generatedKeyAlwaysReturned();
    }

    private static RemoteResultSet2 serve(java.sql.ResultSet rs) throws RemoteException, SQLException {
        return rs == null ? null : new RMIResultSetServer(rs);
    }
}
