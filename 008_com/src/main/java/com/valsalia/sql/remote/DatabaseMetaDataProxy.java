package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Client-side DatabaseMetaData that forwards each call over RMI to an RmiDatabaseMetaData; result sets
 * come back as CachedResultSet.
 */
public class DatabaseMetaDataProxy implements java.sql.DatabaseMetaData {
    private final RemoteConnection connection;
    private final RmiDatabaseMetaData remote;

    public DatabaseMetaDataProxy(RemoteConnection connection, RmiDatabaseMetaData remote) {
        this.connection = connection;
        this.remote = remote;
    }

    @Override
    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface != null && iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Unable to unwrap to " + iface, 217353);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        try {
            return remote.allProceduresAreCallable();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        try {
            return remote.allTablesAreSelectable();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            return remote.autoCommitFailureClosesAllResultSets();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            return remote.dataDefinitionCausesTransactionCommit();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            return remote.dataDefinitionIgnoredInTransactions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        try {
            return remote.deletesAreDetected(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            return remote.doesMaxRowSizeIncludeBlobs();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            return remote.generatedKeyAlwaysReturned();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        try {
            return new CachedResultSet(remote.getBestRowIdentifier(catalog, schema, table, scope, nullable));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        try {
            return remote.getCatalogSeparator();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        try {
            return remote.getCatalogTerm();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getCatalogs() throws SQLException {
        try {
            return new CachedResultSet(remote.getCatalogs());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        try {
            return new CachedResultSet(remote.getClientInfoProperties());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getColumnPrivileges(catalog, schema, table, columnNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        try {
            return new CachedResultSet(remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        try {
            return remote.getDatabaseMajorVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        try {
            return remote.getDatabaseMinorVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        try {
            return remote.getDatabaseProductName();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        try {
            return remote.getDatabaseProductVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            return remote.getDefaultTransactionIsolation();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /** The version of the driver on this side, RemoteDriver. */
    @Override
    public int getDriverMajorVersion() {
        return new RemoteDriver().getMajorVersion();
    }

    /** The version of the driver on this side, RemoteDriver. */
    @Override
    public int getDriverMinorVersion() {
        return new RemoteDriver().getMinorVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        try {
            return remote.getDriverName();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getDriverVersion() throws SQLException {
        try {
            return remote.getDriverVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return new CachedResultSet(remote.getExportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        try {
            return remote.getExtraNameCharacters();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getFunctions(catalog, schemaPattern, functionNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        try {
            return remote.getIdentifierQuoteString();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return new CachedResultSet(remote.getImportedKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        try {
            return new CachedResultSet(remote.getIndexInfo(catalog, schema, table, unique, approximate));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        try {
            return remote.getJDBCMajorVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            return remote.getJDBCMinorVersion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            return remote.getMaxBinaryLiteralLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        try {
            return remote.getMaxCatalogNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        try {
            return remote.getMaxCharLiteralLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        try {
            return remote.getMaxColumnNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            return remote.getMaxColumnsInGroupBy();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        try {
            return remote.getMaxColumnsInIndex();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            return remote.getMaxColumnsInOrderBy();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        try {
            return remote.getMaxColumnsInSelect();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        try {
            return remote.getMaxColumnsInTable();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxConnections() throws SQLException {
        try {
            return remote.getMaxConnections();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        try {
            return remote.getMaxCursorNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        try {
            return remote.getMaxIndexLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        try {
            return remote.getMaxProcedureNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        try {
            return remote.getMaxRowSize();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        try {
            return remote.getMaxSchemaNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        try {
            return remote.getMaxStatementLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxStatements() throws SQLException {
        try {
            return remote.getMaxStatements();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        try {
            return remote.getMaxTableNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        try {
            return remote.getMaxTablesInSelect();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        try {
            return remote.getMaxUserNameLength();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        try {
            return remote.getNumericFunctions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return new CachedResultSet(remote.getPrimaryKeys(catalog, schema, table));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        try {
            return remote.getProcedureTerm();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getProcedures(catalog, schemaPattern, procedureNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            return remote.getResultSetHoldability();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            return remote.getRowIdLifetime();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        try {
            return remote.getSQLKeywords();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getSQLStateType() throws SQLException {
        try {
            return remote.getSQLStateType();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        try {
            return remote.getSchemaTerm();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getSchemas() throws SQLException {
        try {
            return new CachedResultSet(remote.getSchemas());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getSchemas(catalog, schemaPattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        try {
            return remote.getSearchStringEscape();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getStringFunctions() throws SQLException {
        try {
            return remote.getStringFunctions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getSuperTables(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getSuperTypes(catalog, schemaPattern, typeNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        try {
            return remote.getSystemFunctions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return new CachedResultSet(remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getTableTypes() throws SQLException {
        try {
            return new CachedResultSet(remote.getTableTypes());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        try {
            return new CachedResultSet(remote.getTables(catalog, schemaPattern, tableNamePattern, types));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        try {
            return remote.getTimeDateFunctions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getTypeInfo() throws SQLException {
        try {
            return new CachedResultSet(remote.getTypeInfo());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        try {
            return new CachedResultSet(remote.getUDTs(catalog, schemaPattern, typeNamePattern, types));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getURL() throws SQLException {
        try {
            return remote.getURL();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getUserName() throws SQLException {
        try {
            return remote.getUserName();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try {
            return new CachedResultSet(remote.getVersionColumns(catalog, schema, table));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        try {
            return remote.insertsAreDetected(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        try {
            return remote.isCatalogAtStart();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return remote.isReadOnly();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            return remote.locatorsUpdateCopy();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            return remote.nullPlusNonNullIsNull();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            return remote.nullsAreSortedAtEnd();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            return remote.nullsAreSortedAtStart();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            return remote.nullsAreSortedHigh();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        try {
            return remote.nullsAreSortedLow();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try {
            return remote.othersDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try {
            return remote.othersInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try {
            return remote.othersUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try {
            return remote.ownDeletesAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try {
            return remote.ownInsertsAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try {
            return remote.ownUpdatesAreVisible(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            return remote.storesLowerCaseIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesLowerCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            return remote.storesMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            return remote.storesUpperCaseIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.storesUpperCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            return remote.supportsANSI92EntryLevelSQL();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            return remote.supportsANSI92FullSQL();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            return remote.supportsANSI92IntermediateSQL();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            return remote.supportsAlterTableWithAddColumn();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            return remote.supportsAlterTableWithDropColumn();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        try {
            return remote.supportsBatchUpdates();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            return remote.supportsCatalogsInDataManipulation();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInIndexDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            return remote.supportsCatalogsInProcedureCalls();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            return remote.supportsCatalogsInTableDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        try {
            return remote.supportsColumnAliasing();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        try {
            return remote.supportsConvert();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try {
            return remote.supportsConvert(fromType, toType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            return remote.supportsCoreSQLGrammar();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            return remote.supportsCorrelatedSubqueries();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            return remote.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            return remote.supportsDataManipulationTransactionsOnly();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            return remote.supportsDifferentTableCorrelationNames();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            return remote.supportsExpressionsInOrderBy();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            return remote.supportsExtendedSQLGrammar();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            return remote.supportsFullOuterJoins();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            return remote.supportsGetGeneratedKeys();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        try {
            return remote.supportsGroupBy();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            return remote.supportsGroupByBeyondSelect();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            return remote.supportsGroupByUnrelated();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            return remote.supportsIntegrityEnhancementFacility();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            return remote.supportsLikeEscapeClause();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            return remote.supportsLimitedOuterJoins();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            return remote.supportsMinimumSQLGrammar();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            return remote.supportsMixedCaseIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return remote.supportsMixedCaseQuotedIdentifiers();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            return remote.supportsMultipleOpenResults();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            return remote.supportsMultipleResultSets();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            return remote.supportsMultipleTransactions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        try {
            return remote.supportsNamedParameters();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            return remote.supportsNonNullableColumns();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            return remote.supportsOpenCursorsAcrossCommit();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            return remote.supportsOpenCursorsAcrossRollback();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            return remote.supportsOpenStatementsAcrossCommit();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            return remote.supportsOpenStatementsAcrossRollback();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            return remote.supportsOrderByUnrelated();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        try {
            return remote.supportsOuterJoins();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        try {
            return remote.supportsPositionedDelete();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            return remote.supportsPositionedUpdate();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try {
            return remote.supportsResultSetConcurrency(type, concurrency);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try {
            return remote.supportsResultSetHoldability(holdability);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        try {
            return remote.supportsResultSetType(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        try {
            return remote.supportsSavepoints();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            return remote.supportsSchemasInDataManipulation();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInIndexDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInPrivilegeDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            return remote.supportsSchemasInProcedureCalls();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            return remote.supportsSchemasInTableDefinitions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            return remote.supportsSelectForUpdate();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        try {
            return remote.supportsStatementPooling();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            return remote.supportsStoredFunctionsUsingCallSyntax();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        try {
            return remote.supportsStoredProcedures();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            return remote.supportsSubqueriesInComparisons();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            return remote.supportsSubqueriesInExists();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            return remote.supportsSubqueriesInIns();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            return remote.supportsSubqueriesInQuantifieds();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            return remote.supportsTableCorrelationNames();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try {
            return remote.supportsTransactionIsolationLevel(level);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        try {
            return remote.supportsTransactions();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        try {
            return remote.supportsUnion();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        try {
            return remote.supportsUnionAll();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        try {
            return remote.updatesAreDetected(type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            return remote.usesLocalFilePerTable();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        try {
            return remote.usesLocalFiles();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }
}
