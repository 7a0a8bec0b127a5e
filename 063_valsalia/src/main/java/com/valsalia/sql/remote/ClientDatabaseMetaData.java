package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * A connection's metadata on the RMI client: each call is answered by the server's metadata; its
 * result sets are read through ClientResultSet.
 */
public class ClientDatabaseMetaData implements DatabaseMetaData {
    private final ClientConnection connection;
    private final RemoteDatabaseMetaData metaData;

    ClientDatabaseMetaData(ClientConnection connection, RemoteDatabaseMetaData metaData) {
        this.connection = connection;
        this.metaData = metaData;
    }

    private static ResultSet wrap(RemoteResultSet rs) {
        return rs == null ? null : new ClientResultSet(null, rs);
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public boolean allProceduresAreCallable() throws SQLException {
        try {
            return metaData.allProceduresAreCallable();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean allTablesAreSelectable() throws SQLException {
        try {
            return metaData.allTablesAreSelectable();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            return metaData.autoCommitFailureClosesAllResultSets();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            return metaData.dataDefinitionCausesTransactionCommit();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            return metaData.dataDefinitionIgnoredInTransactions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        try {
            return metaData.deletesAreDetected(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            return metaData.doesMaxRowSizeIncludeBlobs();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            return metaData.generatedKeyAlwaysReturned();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        try {
            return wrap(metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        try {
            return wrap(metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getCatalogSeparator() throws SQLException {
        try {
            return metaData.getCatalogSeparator();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getCatalogTerm() throws SQLException {
        try {
            return metaData.getCatalogTerm();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getCatalogs() throws SQLException {
        try {
            return wrap(metaData.getCatalogs());
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        try {
            return wrap(metaData.getClientInfoProperties());
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        try {
            return wrap(metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrap(metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        try {
            return wrap(metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getDatabaseMajorVersion() throws SQLException {
        try {
            return metaData.getDatabaseMajorVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getDatabaseMinorVersion() throws SQLException {
        try {
            return metaData.getDatabaseMinorVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getDatabaseProductName() throws SQLException {
        try {
            return metaData.getDatabaseProductName();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getDatabaseProductVersion() throws SQLException {
        try {
            return metaData.getDatabaseProductVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            return metaData.getDefaultTransactionIsolation();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    /** The driver is this client's RemoteDriver. */
    public int getDriverMajorVersion() {
        return new RemoteDriver().getMajorVersion();
    }

    /** The driver is this client's RemoteDriver. */
    public int getDriverMinorVersion() {
        return new RemoteDriver().getMinorVersion();
    }

    public String getDriverName() throws SQLException {
        try {
            return metaData.getDriverName();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getDriverVersion() throws SQLException {
        try {
            return metaData.getDriverVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrap(metaData.getExportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getExtraNameCharacters() throws SQLException {
        try {
            return metaData.getExtraNameCharacters();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrap(metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try {
            return wrap(metaData.getFunctions(catalog, schemaPattern, functionNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getIdentifierQuoteString() throws SQLException {
        try {
            return metaData.getIdentifierQuoteString();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrap(metaData.getImportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        try {
            return wrap(metaData.getIndexInfo(catalog, schema, table, unique, approximate));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getJDBCMajorVersion() throws SQLException {
        try {
            return metaData.getJDBCMajorVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getJDBCMinorVersion() throws SQLException {
        try {
            return metaData.getJDBCMinorVersion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            return metaData.getMaxBinaryLiteralLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxCatalogNameLength() throws SQLException {
        try {
            return metaData.getMaxCatalogNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxCharLiteralLength() throws SQLException {
        try {
            return metaData.getMaxCharLiteralLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnNameLength() throws SQLException {
        try {
            return metaData.getMaxColumnNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            return metaData.getMaxColumnsInGroupBy();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnsInIndex() throws SQLException {
        try {
            return metaData.getMaxColumnsInIndex();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            return metaData.getMaxColumnsInOrderBy();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnsInSelect() throws SQLException {
        try {
            return metaData.getMaxColumnsInSelect();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxColumnsInTable() throws SQLException {
        try {
            return metaData.getMaxColumnsInTable();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxConnections() throws SQLException {
        try {
            return metaData.getMaxConnections();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxCursorNameLength() throws SQLException {
        try {
            return metaData.getMaxCursorNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxIndexLength() throws SQLException {
        try {
            return metaData.getMaxIndexLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxProcedureNameLength() throws SQLException {
        try {
            return metaData.getMaxProcedureNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxRowSize() throws SQLException {
        try {
            return metaData.getMaxRowSize();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxSchemaNameLength() throws SQLException {
        try {
            return metaData.getMaxSchemaNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxStatementLength() throws SQLException {
        try {
            return metaData.getMaxStatementLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxStatements() throws SQLException {
        try {
            return metaData.getMaxStatements();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxTableNameLength() throws SQLException {
        try {
            return metaData.getMaxTableNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxTablesInSelect() throws SQLException {
        try {
            return metaData.getMaxTablesInSelect();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getMaxUserNameLength() throws SQLException {
        try {
            return metaData.getMaxUserNameLength();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getNumericFunctions() throws SQLException {
        try {
            return metaData.getNumericFunctions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrap(metaData.getPrimaryKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrap(metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getProcedureTerm() throws SQLException {
        try {
            return metaData.getProcedureTerm();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try {
            return wrap(metaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrap(metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return metaData.getResultSetHoldability();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            return metaData.getRowIdLifetime();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSQLKeywords() throws SQLException {
        try {
            return metaData.getSQLKeywords();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getSQLStateType() throws SQLException {
        try {
            return metaData.getSQLStateType();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSchemaTerm() throws SQLException {
        try {
            return metaData.getSchemaTerm();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getSchemas() throws SQLException {
        try {
            return wrap(metaData.getSchemas());
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try {
            return wrap(metaData.getSchemas(catalog, schemaPattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSearchStringEscape() throws SQLException {
        try {
            return metaData.getSearchStringEscape();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getStringFunctions() throws SQLException {
        try {
            return metaData.getStringFunctions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return wrap(metaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        try {
            return wrap(metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSystemFunctions() throws SQLException {
        try {
            return metaData.getSystemFunctions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return wrap(metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getTableTypes() throws SQLException {
        try {
            return wrap(metaData.getTableTypes());
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        try {
            return wrap(metaData.getTables(catalog, schemaPattern, tableNamePattern, types));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getTimeDateFunctions() throws SQLException {
        try {
            return metaData.getTimeDateFunctions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getTypeInfo() throws SQLException {
        try {
            return wrap(metaData.getTypeInfo());
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        try {
            return wrap(metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getURL() throws SQLException {
        try {
            return metaData.getURL();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getUserName() throws SQLException {
        try {
            return metaData.getUserName();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try {
            return wrap(metaData.getVersionColumns(catalog, schema, table));
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        try {
            return metaData.insertsAreDetected(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isCatalogAtStart() throws SQLException {
        try {
            return metaData.isCatalogAtStart();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return metaData.isReadOnly();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            return metaData.locatorsUpdateCopy();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            return metaData.nullPlusNonNullIsNull();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            return metaData.nullsAreSortedAtEnd();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            return metaData.nullsAreSortedAtStart();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            return metaData.nullsAreSortedHigh();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean nullsAreSortedLow() throws SQLException {
        try {
            return metaData.nullsAreSortedLow();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try {
            return metaData.othersDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try {
            return metaData.othersInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try {
            return metaData.othersUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try {
            return metaData.ownDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try {
            return metaData.ownInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try {
            return metaData.ownUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesLowerCaseIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesLowerCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesUpperCaseIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesUpperCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            return metaData.supportsANSI92EntryLevelSQL();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            return metaData.supportsANSI92FullSQL();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            return metaData.supportsANSI92IntermediateSQL();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            return metaData.supportsAlterTableWithAddColumn();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            return metaData.supportsAlterTableWithDropColumn();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsBatchUpdates() throws SQLException {
        try {
            return metaData.supportsBatchUpdates();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            return metaData.supportsCatalogsInDataManipulation();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInIndexDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            return metaData.supportsCatalogsInProcedureCalls();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInTableDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsColumnAliasing() throws SQLException {
        try {
            return metaData.supportsColumnAliasing();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsConvert() throws SQLException {
        try {
            return metaData.supportsConvert();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try {
            return metaData.supportsConvert(fromType, toType);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            return metaData.supportsCoreSQLGrammar();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            return metaData.supportsCorrelatedSubqueries();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            return metaData.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            return metaData.supportsDataManipulationTransactionsOnly();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            return metaData.supportsDifferentTableCorrelationNames();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            return metaData.supportsExpressionsInOrderBy();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            return metaData.supportsExtendedSQLGrammar();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            return metaData.supportsFullOuterJoins();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            return metaData.supportsGetGeneratedKeys();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsGroupBy() throws SQLException {
        try {
            return metaData.supportsGroupBy();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            return metaData.supportsGroupByBeyondSelect();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            return metaData.supportsGroupByUnrelated();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            return metaData.supportsIntegrityEnhancementFacility();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            return metaData.supportsLikeEscapeClause();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            return metaData.supportsLimitedOuterJoins();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            return metaData.supportsMinimumSQLGrammar();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            return metaData.supportsMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.supportsMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            return metaData.supportsMultipleOpenResults();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            return metaData.supportsMultipleResultSets();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            return metaData.supportsMultipleTransactions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsNamedParameters() throws SQLException {
        try {
            return metaData.supportsNamedParameters();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            return metaData.supportsNonNullableColumns();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            return metaData.supportsOpenCursorsAcrossCommit();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            return metaData.supportsOpenCursorsAcrossRollback();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            return metaData.supportsOpenStatementsAcrossCommit();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            return metaData.supportsOpenStatementsAcrossRollback();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            return metaData.supportsOrderByUnrelated();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsOuterJoins() throws SQLException {
        try {
            return metaData.supportsOuterJoins();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsPositionedDelete() throws SQLException {
        try {
            return metaData.supportsPositionedDelete();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            return metaData.supportsPositionedUpdate();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try {
            return metaData.supportsResultSetConcurrency(type, concurrency);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try {
            return metaData.supportsResultSetHoldability(holdability);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        try {
            return metaData.supportsResultSetType(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSavepoints() throws SQLException {
        try {
            return metaData.supportsSavepoints();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            return metaData.supportsSchemasInDataManipulation();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInIndexDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            return metaData.supportsSchemasInProcedureCalls();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInTableDefinitions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            return metaData.supportsSelectForUpdate();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsStatementPooling() throws SQLException {
        try {
            return metaData.supportsStatementPooling();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            return metaData.supportsStoredFunctionsUsingCallSyntax();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsStoredProcedures() throws SQLException {
        try {
            return metaData.supportsStoredProcedures();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            return metaData.supportsSubqueriesInComparisons();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            return metaData.supportsSubqueriesInExists();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            return metaData.supportsSubqueriesInIns();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            return metaData.supportsSubqueriesInQuantifieds();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            return metaData.supportsTableCorrelationNames();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try {
            return metaData.supportsTransactionIsolationLevel(level);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsTransactions() throws SQLException {
        try {
            return metaData.supportsTransactions();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsUnion() throws SQLException {
        try {
            return metaData.supportsUnion();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean supportsUnionAll() throws SQLException {
        try {
            return metaData.supportsUnionAll();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        try {
            return metaData.updatesAreDetected(type);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            return metaData.usesLocalFilePerTable();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean usesLocalFiles() throws SQLException {
        try {
            return metaData.usesLocalFiles();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }
}
