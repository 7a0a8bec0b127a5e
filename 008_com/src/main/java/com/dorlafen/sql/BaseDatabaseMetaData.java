package com.dorlafen.sql;

import com.dorlafen.msg.ConnectionInfo;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a driver's connection: what the database says of its SQL, limits and
 * behaviour is what the connection's describeDatabase answers for each method; the URL is the one
 * the connection was opened with. A subclass adds the result sets of the database's objects.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
    protected abstract BaseConnection getBaseConnection();

    private Object describe(String method, int... arguments) throws SQLException {
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            values[i] = Integer.valueOf(arguments[i]);
        }
        return getBaseConnection().describeDatabase(method, values);
    }

    private boolean bool(String method, int... arguments) throws SQLException {
        return ((Boolean) describe(method, arguments)).booleanValue();
    }

    private int integer(String method, int... arguments) throws SQLException {
        return ((Number) describe(method, arguments)).intValue();
    }

    private String text(String method) throws SQLException {
        return (String) describe(method);
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return text("getCatalogSeparator");
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return text("getCatalogTerm");
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return text("getExtraNameCharacters");
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return text("getIdentifierQuoteString");
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return text("getNumericFunctions");
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return text("getProcedureTerm");
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return text("getSQLKeywords");
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return text("getSchemaTerm");
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return text("getSearchStringEscape");
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return text("getStringFunctions");
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return text("getSystemFunctions");
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return text("getTimeDateFunctions");
    }

    @Override
    public String getURL() throws SQLException {
        return ((ConnectionInfo) getBaseConnection().getConfig()).url;
    }

    @Override
    public String getUserName() throws SQLException {
        return text("getUserName");
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return bool("allProceduresAreCallable");
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return bool("allTablesAreSelectable");
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return bool("deletesAreDetected", type);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return bool("doesMaxRowSizeIncludeBlobs");
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return bool("insertsAreDetected", type);
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return bool("isCatalogAtStart");
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return bool("nullPlusNonNullIsNull");
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return bool("nullsAreSortedAtEnd");
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return bool("nullsAreSortedAtStart");
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return bool("nullsAreSortedHigh");
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return bool("nullsAreSortedLow");
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return bool("othersDeletesAreVisible", type);
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return bool("othersInsertsAreVisible", type);
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return bool("othersUpdatesAreVisible", type);
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return bool("ownDeletesAreVisible", type);
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return bool("ownInsertsAreVisible", type);
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return bool("ownUpdatesAreVisible", type);
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return bool("storesLowerCaseIdentifiers");
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return bool("storesLowerCaseQuotedIdentifiers");
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return bool("storesMixedCaseIdentifiers");
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return bool("storesMixedCaseQuotedIdentifiers");
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return bool("storesUpperCaseIdentifiers");
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return bool("storesUpperCaseQuotedIdentifiers");
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return bool("supportsANSI92EntryLevelSQL");
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return bool("supportsANSI92FullSQL");
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return bool("supportsANSI92IntermediateSQL");
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return bool("supportsAlterTableWithAddColumn");
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return bool("supportsAlterTableWithDropColumn");
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return bool("supportsBatchUpdates");
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return bool("supportsCatalogsInDataManipulation");
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return bool("supportsCatalogsInIndexDefinitions");
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return bool("supportsCatalogsInPrivilegeDefinitions");
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return bool("supportsCatalogsInProcedureCalls");
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return bool("supportsCatalogsInTableDefinitions");
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return bool("supportsColumnAliasing");
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return bool("supportsConvert");
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return bool("supportsConvert", fromType, toType);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return bool("supportsCoreSQLGrammar");
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return bool("supportsCorrelatedSubqueries");
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return bool("supportsDataDefinitionAndDataManipulationTransactions");
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return bool("supportsDataManipulationTransactionsOnly");
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return bool("supportsDifferentTableCorrelationNames");
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return bool("supportsExpressionsInOrderBy");
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return bool("supportsExtendedSQLGrammar");
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return bool("supportsFullOuterJoins");
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return bool("supportsGroupByBeyondSelect");
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return bool("supportsGroupByUnrelated");
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return bool("supportsGroupBy");
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return bool("supportsIntegrityEnhancementFacility");
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return bool("supportsLikeEscapeClause");
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return bool("supportsLimitedOuterJoins");
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return bool("supportsMinimumSQLGrammar");
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return bool("supportsMixedCaseIdentifiers");
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return bool("supportsMixedCaseQuotedIdentifiers");
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return bool("supportsMultipleResultSets");
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return bool("supportsMultipleTransactions");
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return bool("supportsNonNullableColumns");
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return bool("supportsOpenCursorsAcrossCommit");
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return bool("supportsOpenCursorsAcrossRollback");
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return bool("supportsOpenStatementsAcrossCommit");
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return bool("supportsOpenStatementsAcrossRollback");
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return bool("supportsOrderByUnrelated");
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return bool("supportsOuterJoins");
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return bool("supportsPositionedDelete");
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return bool("supportsPositionedUpdate");
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return bool("supportsResultSetConcurrency", type, concurrency);
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        return bool("supportsResultSetType", type);
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return bool("supportsSchemasInDataManipulation");
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return bool("supportsSchemasInIndexDefinitions");
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return bool("supportsSchemasInPrivilegeDefinitions");
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return bool("supportsSchemasInProcedureCalls");
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return bool("supportsSchemasInTableDefinitions");
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return bool("supportsSelectForUpdate");
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return bool("supportsStoredProcedures");
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return bool("supportsSubqueriesInComparisons");
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return bool("supportsSubqueriesInExists");
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return bool("supportsSubqueriesInIns");
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return bool("supportsSubqueriesInQuantifieds");
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return bool("supportsTableCorrelationNames");
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return bool("supportsTransactionIsolationLevel", level);
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return bool("supportsTransactions");
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return bool("supportsUnionAll");
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return bool("supportsUnion");
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return integer("getMaxBinaryLiteralLength");
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return integer("getMaxCatalogNameLength");
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return integer("getMaxCharLiteralLength");
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return integer("getMaxColumnNameLength");
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return integer("getMaxColumnsInGroupBy");
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return integer("getMaxColumnsInIndex");
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return integer("getMaxColumnsInOrderBy");
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return integer("getMaxColumnsInSelect");
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return integer("getMaxColumnsInTable");
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return integer("getMaxConnections");
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return integer("getMaxCursorNameLength");
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return integer("getMaxIndexLength");
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return integer("getMaxProcedureNameLength");
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return integer("getMaxRowSize");
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return integer("getMaxSchemaNameLength");
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return integer("getMaxStatementLength");
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return integer("getMaxStatements");
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return integer("getMaxTableNameLength");
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return integer("getMaxTablesInSelect");
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return integer("getMaxUserNameLength");
    }
}
