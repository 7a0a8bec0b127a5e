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

    public boolean deletesAreDetected(int index) throws RemoteException, SQLException {
        return target.deletesAreDetected(index);
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException {
        return target.doesMaxRowSizeIncludeBlobs();
    }

    public boolean generatedKeyAlwaysReturned() throws RemoteException, SQLException {
        return target.generatedKeyAlwaysReturned();
    }

    public RemoteResultSetStub getAttributes(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getAttributes(name1, name2, name3, name4));
    }

    public RemoteResultSetStub getBestRowIdentifier(String name1, String name2, String name3, int index, boolean value) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getBestRowIdentifier(name1, name2, name3, index, value));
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

    public RemoteResultSetStub getColumnPrivileges(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getColumnPrivileges(name1, name2, name3, name4));
    }

    public RemoteResultSetStub getColumns(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getColumns(name1, name2, name3, name4));
    }

    public RemoteResultSetStub getCrossReference(String name1, String name2, String name3, String name4, String name5, String name6) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getCrossReference(name1, name2, name3, name4, name5, name6));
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

    public RemoteResultSetStub getExportedKeys(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getExportedKeys(name1, name2, name3));
    }

    public String getExtraNameCharacters() throws RemoteException, SQLException {
        return target.getExtraNameCharacters();
    }

    public RemoteResultSetStub getFunctionColumns(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getFunctionColumns(name1, name2, name3, name4));
    }

    public RemoteResultSetStub getFunctions(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getFunctions(name1, name2, name3));
    }

    public String getIdentifierQuoteString() throws RemoteException, SQLException {
        return target.getIdentifierQuoteString();
    }

    public RemoteResultSetStub getImportedKeys(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getImportedKeys(name1, name2, name3));
    }

    public RemoteResultSetStub getIndexInfo(String name1, String name2, String name3, boolean value1, boolean value2) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getIndexInfo(name1, name2, name3, value1, value2));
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

    public RemoteResultSetStub getPrimaryKeys(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getPrimaryKeys(name1, name2, name3));
    }

    public RemoteResultSetStub getProcedureColumns(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getProcedureColumns(name1, name2, name3, name4));
    }

    public String getProcedureTerm() throws RemoteException, SQLException {
        return target.getProcedureTerm();
    }

    public RemoteResultSetStub getProcedures(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getProcedures(name1, name2, name3));
    }

    public RemoteResultSetStub getPseudoColumns(String name1, String name2, String name3, String name4) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getPseudoColumns(name1, name2, name3, name4));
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

    public RemoteResultSetStub getSchemas(String name1, String name2) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSchemas(name1, name2));
    }

    public String getSearchStringEscape() throws RemoteException, SQLException {
        return target.getSearchStringEscape();
    }

    public String getStringFunctions() throws RemoteException, SQLException {
        return target.getStringFunctions();
    }

    public RemoteResultSetStub getSuperTables(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSuperTables(name1, name2, name3));
    }

    public RemoteResultSetStub getSuperTypes(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getSuperTypes(name1, name2, name3));
    }

    public String getSystemFunctions() throws RemoteException, SQLException {
        return target.getSystemFunctions();
    }

    public RemoteResultSetStub getTablePrivileges(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTablePrivileges(name1, name2, name3));
    }

    public RemoteResultSetStub getTableTypes() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTableTypes());
    }

    public RemoteResultSetStub getTables(String name1, String name2, String name3, String[] strings) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTables(name1, name2, name3, strings));
    }

    public String getTimeDateFunctions() throws RemoteException, SQLException {
        return target.getTimeDateFunctions();
    }

    public RemoteResultSetStub getTypeInfo() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getTypeInfo());
    }

    public RemoteResultSetStub getUDTs(String name1, String name2, String name3, int[] ints) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getUDTs(name1, name2, name3, ints));
    }

    public String getURL() throws RemoteException, SQLException {
        return target.getURL();
    }

    public String getUserName() throws RemoteException, SQLException {
        return target.getUserName();
    }

    public RemoteResultSetStub getVersionColumns(String name1, String name2, String name3) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getVersionColumns(name1, name2, name3));
    }

    public boolean insertsAreDetected(int index) throws RemoteException, SQLException {
        return target.insertsAreDetected(index);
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

    public boolean othersDeletesAreVisible(int index) throws RemoteException, SQLException {
        return target.othersDeletesAreVisible(index);
    }

    public boolean othersInsertsAreVisible(int index) throws RemoteException, SQLException {
        return target.othersInsertsAreVisible(index);
    }

    public boolean othersUpdatesAreVisible(int index) throws RemoteException, SQLException {
        return target.othersUpdatesAreVisible(index);
    }

    public boolean ownDeletesAreVisible(int index) throws RemoteException, SQLException {
        return target.ownDeletesAreVisible(index);
    }

    public boolean ownInsertsAreVisible(int index) throws RemoteException, SQLException {
        return target.ownInsertsAreVisible(index);
    }

    public boolean ownUpdatesAreVisible(int index) throws RemoteException, SQLException {
        return target.ownUpdatesAreVisible(index);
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

    public boolean supportsConvert(int index1, int index2) throws RemoteException, SQLException {
        return target.supportsConvert(index1, index2);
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

    public boolean supportsResultSetConcurrency(int index1, int index2) throws RemoteException, SQLException {
        return target.supportsResultSetConcurrency(index1, index2);
    }

    public boolean supportsResultSetHoldability(int index) throws RemoteException, SQLException {
        return target.supportsResultSetHoldability(index);
    }

    public boolean supportsResultSetType(int index) throws RemoteException, SQLException {
        return target.supportsResultSetType(index);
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

    public boolean supportsTransactionIsolationLevel(int index) throws RemoteException, SQLException {
        return target.supportsTransactionIsolationLevel(index);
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

    public boolean updatesAreDetected(int index) throws RemoteException, SQLException {
        return target.updatesAreDetected(index);
    }
}
