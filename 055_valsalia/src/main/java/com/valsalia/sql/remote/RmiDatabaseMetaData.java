package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import com.valsalia.global.SQLState;

/**
 * Database metadata of an RMI connection, one remote call a method.
 */
public class RmiDatabaseMetaData implements java.sql.DatabaseMetaData {
    private final java.sql.Connection connection;
    private final RemoteDatabaseMetaDataStub remote;

    public RmiDatabaseMetaData(java.sql.Connection connection, RemoteDatabaseMetaDataStub remote) {
        this.connection = connection;
        this.remote = remote;
    }

    public boolean allProceduresAreCallable() throws SQLException {
        try {
            return remote.allProceduresAreCallable();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean allTablesAreSelectable() throws SQLException {
        try {
            return remote.allTablesAreSelectable();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getURL() throws SQLException {
        try {
            return remote.getURL();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getUserName() throws SQLException {
        try {
            return remote.getUserName();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return remote.isReadOnly();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            return remote.nullsAreSortedHigh();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean nullsAreSortedLow() throws SQLException {
        try {
            return remote.nullsAreSortedLow();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            return remote.nullsAreSortedAtStart();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            return remote.nullsAreSortedAtEnd();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getDatabaseProductName() throws SQLException {
        try {
            return remote.getDatabaseProductName();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getDatabaseProductVersion() throws SQLException {
        try {
            return remote.getDatabaseProductVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getDriverName() throws SQLException {
        try {
            return remote.getDriverName();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getDriverVersion() throws SQLException {
        try {
            return remote.getDriverVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getDriverMajorVersion() {
        try {
            return remote.getDriverMajorVersion();
        } catch (RemoteException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getDriverMinorVersion() {
        try {
            return remote.getDriverMinorVersion();
        } catch (RemoteException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean usesLocalFiles() throws SQLException {
        try {
            return remote.usesLocalFiles();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            return remote.usesLocalFilePerTable();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            return remote.supportsMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            return remote.storesUpperCaseIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            return remote.storesLowerCaseIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            return remote.storesMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.supportsMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesUpperCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesLowerCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getIdentifierQuoteString() throws SQLException {
        try {
            return remote.getIdentifierQuoteString();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSQLKeywords() throws SQLException {
        try {
            return remote.getSQLKeywords();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getNumericFunctions() throws SQLException {
        try {
            return remote.getNumericFunctions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getStringFunctions() throws SQLException {
        try {
            return remote.getStringFunctions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSystemFunctions() throws SQLException {
        try {
            return remote.getSystemFunctions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getTimeDateFunctions() throws SQLException {
        try {
            return remote.getTimeDateFunctions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSearchStringEscape() throws SQLException {
        try {
            return remote.getSearchStringEscape();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getExtraNameCharacters() throws SQLException {
        try {
            return remote.getExtraNameCharacters();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            return remote.supportsAlterTableWithAddColumn();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            return remote.supportsAlterTableWithDropColumn();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsColumnAliasing() throws SQLException {
        try {
            return remote.supportsColumnAliasing();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            return remote.nullPlusNonNullIsNull();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsConvert() throws SQLException {
        try {
            return remote.supportsConvert();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try {
            return remote.supportsConvert(fromType, toType);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            return remote.supportsTableCorrelationNames();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            return remote.supportsDifferentTableCorrelationNames();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            return remote.supportsExpressionsInOrderBy();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            return remote.supportsOrderByUnrelated();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsGroupBy() throws SQLException {
        try {
            return remote.supportsGroupBy();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            return remote.supportsGroupByUnrelated();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            return remote.supportsGroupByBeyondSelect();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            return remote.supportsLikeEscapeClause();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            return remote.supportsMultipleResultSets();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            return remote.supportsMultipleTransactions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            return remote.supportsNonNullableColumns();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            return remote.supportsMinimumSQLGrammar();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            return remote.supportsCoreSQLGrammar();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            return remote.supportsExtendedSQLGrammar();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            return remote.supportsANSI92EntryLevelSQL();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            return remote.supportsANSI92IntermediateSQL();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            return remote.supportsANSI92FullSQL();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            return remote.supportsIntegrityEnhancementFacility();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOuterJoins() throws SQLException {
        try {
            return remote.supportsOuterJoins();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            return remote.supportsFullOuterJoins();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            return remote.supportsLimitedOuterJoins();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSchemaTerm() throws SQLException {
        try {
            return remote.getSchemaTerm();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getProcedureTerm() throws SQLException {
        try {
            return remote.getProcedureTerm();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getCatalogTerm() throws SQLException {
        try {
            return remote.getCatalogTerm();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCatalogAtStart() throws SQLException {
        try {
            return remote.isCatalogAtStart();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getCatalogSeparator() throws SQLException {
        try {
            return remote.getCatalogSeparator();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            return remote.supportsSchemasInDataManipulation();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            return remote.supportsSchemasInProcedureCalls();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInTableDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInIndexDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            return remote.supportsCatalogsInDataManipulation();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            return remote.supportsCatalogsInProcedureCalls();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInTableDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInIndexDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsPositionedDelete() throws SQLException {
        try {
            return remote.supportsPositionedDelete();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            return remote.supportsPositionedUpdate();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            return remote.supportsSelectForUpdate();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsStoredProcedures() throws SQLException {
        try {
            return remote.supportsStoredProcedures();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            return remote.supportsSubqueriesInComparisons();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            return remote.supportsSubqueriesInExists();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            return remote.supportsSubqueriesInIns();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            return remote.supportsSubqueriesInQuantifieds();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            return remote.supportsCorrelatedSubqueries();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsUnion() throws SQLException {
        try {
            return remote.supportsUnion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsUnionAll() throws SQLException {
        try {
            return remote.supportsUnionAll();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            return remote.supportsOpenCursorsAcrossCommit();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            return remote.supportsOpenCursorsAcrossRollback();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            return remote.supportsOpenStatementsAcrossCommit();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            return remote.supportsOpenStatementsAcrossRollback();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            return remote.getMaxBinaryLiteralLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxCharLiteralLength() throws SQLException {
        try {
            return remote.getMaxCharLiteralLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnNameLength() throws SQLException {
        try {
            return remote.getMaxColumnNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            return remote.getMaxColumnsInGroupBy();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnsInIndex() throws SQLException {
        try {
            return remote.getMaxColumnsInIndex();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            return remote.getMaxColumnsInOrderBy();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnsInSelect() throws SQLException {
        try {
            return remote.getMaxColumnsInSelect();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxColumnsInTable() throws SQLException {
        try {
            return remote.getMaxColumnsInTable();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxConnections() throws SQLException {
        try {
            return remote.getMaxConnections();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxCursorNameLength() throws SQLException {
        try {
            return remote.getMaxCursorNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxIndexLength() throws SQLException {
        try {
            return remote.getMaxIndexLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxSchemaNameLength() throws SQLException {
        try {
            return remote.getMaxSchemaNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxProcedureNameLength() throws SQLException {
        try {
            return remote.getMaxProcedureNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxCatalogNameLength() throws SQLException {
        try {
            return remote.getMaxCatalogNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxRowSize() throws SQLException {
        try {
            return remote.getMaxRowSize();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            return remote.doesMaxRowSizeIncludeBlobs();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxStatementLength() throws SQLException {
        try {
            return remote.getMaxStatementLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxStatements() throws SQLException {
        try {
            return remote.getMaxStatements();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxTableNameLength() throws SQLException {
        try {
            return remote.getMaxTableNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxTablesInSelect() throws SQLException {
        try {
            return remote.getMaxTablesInSelect();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxUserNameLength() throws SQLException {
        try {
            return remote.getMaxUserNameLength();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            return remote.getDefaultTransactionIsolation();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsTransactions() throws SQLException {
        try {
            return remote.supportsTransactions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try {
            return remote.supportsTransactionIsolationLevel(level);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            return remote.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            return remote.supportsDataManipulationTransactionsOnly();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            return remote.dataDefinitionCausesTransactionCommit();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            return remote.dataDefinitionIgnoredInTransactions();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try {
            return cache(remote.getProcedures(catalog, schemaPattern, procedureNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        try {
            return cache(remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        try {
            return cache(remote.getTables(catalog, schemaPattern, tableNamePattern, types));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getSchemas() throws SQLException {
        try {
            return cache(remote.getSchemas());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getCatalogs() throws SQLException {
        try {
            return cache(remote.getCatalogs());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getTableTypes() throws SQLException {
        try {
            return cache(remote.getTableTypes());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return cache(remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        try {
            return cache(remote.getColumnPrivileges(catalog, schema, table, columnNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return cache(remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        try {
            return cache(remote.getBestRowIdentifier(catalog, schema, table, scope, nullable));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try {
            return cache(remote.getVersionColumns(catalog, schema, table));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return cache(remote.getPrimaryKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return cache(remote.getImportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return cache(remote.getExportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        try {
            return cache(remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getTypeInfo() throws SQLException {
        try {
            return cache(remote.getTypeInfo());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        try {
            return cache(remote.getIndexInfo(catalog, schema, table, unique, approximate));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        try {
            return remote.supportsResultSetType(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try {
            return remote.supportsResultSetConcurrency(type, concurrency);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try {
            return remote.ownUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try {
            return remote.ownDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try {
            return remote.ownInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try {
            return remote.othersUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try {
            return remote.othersDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try {
            return remote.othersInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        try {
            return remote.updatesAreDetected(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        try {
            return remote.deletesAreDetected(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        try {
            return remote.insertsAreDetected(type);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsBatchUpdates() throws SQLException {
        try {
            return remote.supportsBatchUpdates();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        try {
            return cache(remote.getUDTs(catalog, schemaPattern, typeNamePattern, types));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean supportsSavepoints() throws SQLException {
        try {
            return remote.supportsSavepoints();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsNamedParameters() throws SQLException {
        try {
            return remote.supportsNamedParameters();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            return remote.supportsMultipleOpenResults();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            return remote.supportsGetGeneratedKeys();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        try {
            return cache(remote.getSuperTypes(catalog, schemaPattern, typeNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return cache(remote.getSuperTables(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        try {
            return cache(remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try {
            return remote.supportsResultSetHoldability(holdability);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return remote.getResultSetHoldability();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getDatabaseMajorVersion() throws SQLException {
        try {
            return remote.getDatabaseMajorVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getDatabaseMinorVersion() throws SQLException {
        try {
            return remote.getDatabaseMinorVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getJDBCMajorVersion() throws SQLException {
        try {
            return remote.getJDBCMajorVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getJDBCMinorVersion() throws SQLException {
        try {
            return remote.getJDBCMinorVersion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getSQLStateType() throws SQLException {
        try {
            return remote.getSQLStateType();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            return remote.locatorsUpdateCopy();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsStatementPooling() throws SQLException {
        try {
            return remote.supportsStatementPooling();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            return remote.getRowIdLifetime();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try {
            return cache(remote.getSchemas(catalog, schemaPattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            return remote.supportsStoredFunctionsUsingCallSyntax();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            return remote.autoCommitFailureClosesAllResultSets();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        try {
            return cache(remote.getClientInfoProperties());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try {
            return cache(remote.getFunctions(catalog, schemaPattern, functionNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        try {
            return cache(remote.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return cache(remote.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            return remote.generatedKeyAlwaysReturned();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    private static java.sql.ResultSet cache(RemoteResultSet2 rs) throws SQLException {
        return rs == null ? null : new CachingResultSet(rs);
    }
}
