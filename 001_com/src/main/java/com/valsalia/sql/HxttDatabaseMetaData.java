package com.valsalia.sql;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.FunctionCall;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * What a connection tells about its database. Locally the tables, columns, privileges, catalogs
 * and schemas (both subdirectories) and table types come from the connection, and the answers
 * below describe what this driver does; a remote connection's answers come from the server.
 */
public class HxttDatabaseMetaData implements DatabaseMetaData {
  private HxttConnection connection;
  private DatabaseMetaData remote;

  public HxttDatabaseMetaData(HxttConnection connection) {
    this.connection = connection;
  }

  public HxttDatabaseMetaData(DatabaseMetaData remote) {
    this.remote = remote;
  }

  /**
   * A result set of rows (Object[] each) under the comma-separated column names.
   */
  private ResultSet rows(ArrayList rows, String columns) throws SQLException {
    return new HxttResultSet(null, null, columns.split(","), rows, 601, connection.getCharSet());
  }

  /**
   * The rows whose first value matches the LIKE pattern, compared in upper case; all of them for
   * a null pattern.
   */
  private ArrayList matching(ArrayList rows, String pattern) throws SQLException {
    if (pattern == null)
      return rows;
    CellValue value = new CellValue(null);
    FunctionCall like = FunctionCall.createLike(value, pattern.toUpperCase(), new Character('\\'), null);
    ArrayList result = new ArrayList(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      value.setOverride(String.valueOf(((Object[]) rows.get(i))[0]).toUpperCase());
      if (((Boolean) like.getValue(601, connection.getCharSet())).booleanValue())
        result.add(rows.get(i));
    }
    return result;
  }

  public boolean isWrapperFor(Class iface) throws SQLException {
    return iface.isInstance(this);
  }

  public Object unwrap(Class iface) throws SQLException {
    if (iface.isInstance(this))
      return this;
    throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
  }

  public boolean allProceduresAreCallable() throws SQLException {
    if (remote != null)
      return remote.allProceduresAreCallable();
    return true;
  }

  public boolean allTablesAreSelectable() throws SQLException {
    if (remote != null)
      return remote.allTablesAreSelectable();
    return true;
  }

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    if (remote != null)
      return remote.autoCommitFailureClosesAllResultSets();
    return false;
  }

  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    if (remote != null)
      return remote.dataDefinitionCausesTransactionCommit();
    return false;
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    if (remote != null)
      return remote.dataDefinitionIgnoredInTransactions();
    return false;
  }

  public boolean deletesAreDetected(int type) throws SQLException {
    if (remote != null)
      return remote.deletesAreDetected(type);
    return false;
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    if (remote != null)
      return remote.doesMaxRowSizeIncludeBlobs();
    return false;
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException {
    if (remote != null)
      return remote.generatedKeyAlwaysReturned();
    return false;
  }

  public boolean insertsAreDetected(int type) throws SQLException {
    if (remote != null)
      return remote.insertsAreDetected(type);
    return false;
  }

  public boolean isCatalogAtStart() throws SQLException {
    if (remote != null)
      return remote.isCatalogAtStart();
    return true;
  }

  public boolean isReadOnly() throws SQLException {
    if (remote != null)
      return remote.isReadOnly();
    return connection.isReadOnly();
  }

  public boolean locatorsUpdateCopy() throws SQLException {
    if (remote != null)
      return remote.locatorsUpdateCopy();
    return false;
  }

  public boolean nullPlusNonNullIsNull() throws SQLException {
    if (remote != null)
      return remote.nullPlusNonNullIsNull();
    return true;
  }

  public boolean nullsAreSortedAtEnd() throws SQLException {
    if (remote != null)
      return remote.nullsAreSortedAtEnd();
    return false;
  }

  public boolean nullsAreSortedAtStart() throws SQLException {
    if (remote != null)
      return remote.nullsAreSortedAtStart();
    return false;
  }

  public boolean nullsAreSortedHigh() throws SQLException {
    if (remote != null)
      return remote.nullsAreSortedHigh();
    return false;
  }

  public boolean nullsAreSortedLow() throws SQLException {
    if (remote != null)
      return remote.nullsAreSortedLow();
    return true;
  }

  public boolean othersDeletesAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.othersDeletesAreVisible(type);
    return false;
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.othersInsertsAreVisible(type);
    return false;
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.othersUpdatesAreVisible(type);
    return false;
  }

  public boolean ownDeletesAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.ownDeletesAreVisible(type);
    return true;
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.ownInsertsAreVisible(type);
    return true;
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    if (remote != null)
      return remote.ownUpdatesAreVisible(type);
    return true;
  }

  public boolean storesLowerCaseIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesLowerCaseIdentifiers();
    return false;
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesLowerCaseQuotedIdentifiers();
    return false;
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesMixedCaseIdentifiers();
    return false;
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesMixedCaseQuotedIdentifiers();
    return false;
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesUpperCaseIdentifiers();
    return true;
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    if (remote != null)
      return remote.storesUpperCaseQuotedIdentifiers();
    return false;
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    if (remote != null)
      return remote.supportsANSI92EntryLevelSQL();
    return false;
  }

  public boolean supportsANSI92FullSQL() throws SQLException {
    if (remote != null)
      return remote.supportsANSI92FullSQL();
    return false;
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    if (remote != null)
      return remote.supportsANSI92IntermediateSQL();
    return false;
  }

  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    if (remote != null)
      return remote.supportsAlterTableWithAddColumn();
    return false;
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    if (remote != null)
      return remote.supportsAlterTableWithDropColumn();
    return false;
  }

  public boolean supportsBatchUpdates() throws SQLException {
    if (remote != null)
      return remote.supportsBatchUpdates();
    return true;
  }

  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    if (remote != null)
      return remote.supportsCatalogsInDataManipulation();
    return true;
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsCatalogsInIndexDefinitions();
    return false;
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsCatalogsInPrivilegeDefinitions();
    return false;
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    if (remote != null)
      return remote.supportsCatalogsInProcedureCalls();
    return false;
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsCatalogsInTableDefinitions();
    return false;
  }

  public boolean supportsColumnAliasing() throws SQLException {
    if (remote != null)
      return remote.supportsColumnAliasing();
    return true;
  }

  public boolean supportsConvert() throws SQLException {
    if (remote != null)
      return remote.supportsConvert();
    return false;
  }

  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    if (remote != null)
      return remote.supportsConvert(fromType, toType);
    return false;
  }

  public boolean supportsCoreSQLGrammar() throws SQLException {
    if (remote != null)
      return remote.supportsCoreSQLGrammar();
    return false;
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException {
    if (remote != null)
      return remote.supportsCorrelatedSubqueries();
    return false;
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    if (remote != null)
      return remote.supportsDataDefinitionAndDataManipulationTransactions();
    return false;
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    if (remote != null)
      return remote.supportsDataManipulationTransactionsOnly();
    return false;
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    if (remote != null)
      return remote.supportsDifferentTableCorrelationNames();
    return true;
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException {
    if (remote != null)
      return remote.supportsExpressionsInOrderBy();
    return true;
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException {
    if (remote != null)
      return remote.supportsExtendedSQLGrammar();
    return false;
  }

  public boolean supportsFullOuterJoins() throws SQLException {
    if (remote != null)
      return remote.supportsFullOuterJoins();
    return false;
  }

  public boolean supportsGetGeneratedKeys() throws SQLException {
    if (remote != null)
      return remote.supportsGetGeneratedKeys();
    return false;
  }

  public boolean supportsGroupBy() throws SQLException {
    if (remote != null)
      return remote.supportsGroupBy();
    return true;
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException {
    if (remote != null)
      return remote.supportsGroupByBeyondSelect();
    return true;
  }

  public boolean supportsGroupByUnrelated() throws SQLException {
    if (remote != null)
      return remote.supportsGroupByUnrelated();
    return true;
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    if (remote != null)
      return remote.supportsIntegrityEnhancementFacility();
    return false;
  }

  public boolean supportsLikeEscapeClause() throws SQLException {
    if (remote != null)
      return remote.supportsLikeEscapeClause();
    return true;
  }

  public boolean supportsLimitedOuterJoins() throws SQLException {
    if (remote != null)
      return remote.supportsLimitedOuterJoins();
    return false;
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException {
    if (remote != null)
      return remote.supportsMinimumSQLGrammar();
    return true;
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    if (remote != null)
      return remote.supportsMixedCaseIdentifiers();
    return false;
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    if (remote != null)
      return remote.supportsMixedCaseQuotedIdentifiers();
    return false;
  }

  public boolean supportsMultipleOpenResults() throws SQLException {
    if (remote != null)
      return remote.supportsMultipleOpenResults();
    return false;
  }

  public boolean supportsMultipleResultSets() throws SQLException {
    if (remote != null)
      return remote.supportsMultipleResultSets();
    return true;
  }

  public boolean supportsMultipleTransactions() throws SQLException {
    if (remote != null)
      return remote.supportsMultipleTransactions();
    return false;
  }

  public boolean supportsNamedParameters() throws SQLException {
    if (remote != null)
      return remote.supportsNamedParameters();
    return false;
  }

  public boolean supportsNonNullableColumns() throws SQLException {
    if (remote != null)
      return remote.supportsNonNullableColumns();
    return true;
  }

  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    if (remote != null)
      return remote.supportsOpenCursorsAcrossCommit();
    return true;
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    if (remote != null)
      return remote.supportsOpenCursorsAcrossRollback();
    return true;
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    if (remote != null)
      return remote.supportsOpenStatementsAcrossCommit();
    return true;
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    if (remote != null)
      return remote.supportsOpenStatementsAcrossRollback();
    return true;
  }

  public boolean supportsOrderByUnrelated() throws SQLException {
    if (remote != null)
      return remote.supportsOrderByUnrelated();
    return true;
  }

  public boolean supportsOuterJoins() throws SQLException {
    if (remote != null)
      return remote.supportsOuterJoins();
    return false;
  }

  public boolean supportsPositionedDelete() throws SQLException {
    if (remote != null)
      return remote.supportsPositionedDelete();
    return false;
  }

  public boolean supportsPositionedUpdate() throws SQLException {
    if (remote != null)
      return remote.supportsPositionedUpdate();
    return false;
  }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    if (remote != null)
      return remote.supportsResultSetConcurrency(type, concurrency);
    return type != ResultSet.TYPE_SCROLL_SENSITIVE;
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    if (remote != null)
      return remote.supportsResultSetHoldability(holdability);
    return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  public boolean supportsResultSetType(int type) throws SQLException {
    if (remote != null)
      return remote.supportsResultSetType(type);
    return type != ResultSet.TYPE_SCROLL_SENSITIVE;
  }

  public boolean supportsSavepoints() throws SQLException {
    if (remote != null)
      return remote.supportsSavepoints();
    return false;
  }

  public boolean supportsSchemasInDataManipulation() throws SQLException {
    if (remote != null)
      return remote.supportsSchemasInDataManipulation();
    return true;
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsSchemasInIndexDefinitions();
    return false;
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsSchemasInPrivilegeDefinitions();
    return false;
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    if (remote != null)
      return remote.supportsSchemasInProcedureCalls();
    return false;
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    if (remote != null)
      return remote.supportsSchemasInTableDefinitions();
    return false;
  }

  public boolean supportsSelectForUpdate() throws SQLException {
    if (remote != null)
      return remote.supportsSelectForUpdate();
    return false;
  }

  public boolean supportsStatementPooling() throws SQLException {
    if (remote != null)
      return remote.supportsStatementPooling();
    return false;
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    if (remote != null)
      return remote.supportsStoredFunctionsUsingCallSyntax();
    return false;
  }

  public boolean supportsStoredProcedures() throws SQLException {
    if (remote != null)
      return remote.supportsStoredProcedures();
    return false;
  }

  public boolean supportsSubqueriesInComparisons() throws SQLException {
    if (remote != null)
      return remote.supportsSubqueriesInComparisons();
    return false;
  }

  public boolean supportsSubqueriesInExists() throws SQLException {
    if (remote != null)
      return remote.supportsSubqueriesInExists();
    return false;
  }

  public boolean supportsSubqueriesInIns() throws SQLException {
    if (remote != null)
      return remote.supportsSubqueriesInIns();
    return false;
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    if (remote != null)
      return remote.supportsSubqueriesInQuantifieds();
    return false;
  }

  public boolean supportsTableCorrelationNames() throws SQLException {
    if (remote != null)
      return remote.supportsTableCorrelationNames();
    return true;
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    if (remote != null)
      return remote.supportsTransactionIsolationLevel(level);
    return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED;
  }

  public boolean supportsTransactions() throws SQLException {
    if (remote != null)
      return remote.supportsTransactions();
    return false;
  }

  public boolean supportsUnion() throws SQLException {
    if (remote != null)
      return remote.supportsUnion();
    return false;
  }

  public boolean supportsUnionAll() throws SQLException {
    if (remote != null)
      return remote.supportsUnionAll();
    return false;
  }

  public boolean updatesAreDetected(int type) throws SQLException {
    if (remote != null)
      return remote.updatesAreDetected(type);
    return false;
  }

  public boolean usesLocalFilePerTable() throws SQLException {
    if (remote != null)
      return remote.usesLocalFilePerTable();
    return true;
  }

  public boolean usesLocalFiles() throws SQLException {
    if (remote != null)
      return remote.usesLocalFiles();
    return true;
  }

  public int getDatabaseMajorVersion() throws SQLException {
    if (remote != null)
      return remote.getDatabaseMajorVersion();
    return connection.getMajorVersion();
  }

  public int getDatabaseMinorVersion() throws SQLException {
    if (remote != null)
      return remote.getDatabaseMinorVersion();
    return connection.getMinorVersion();
  }

  public int getDefaultTransactionIsolation() throws SQLException {
    if (remote != null)
      return remote.getDefaultTransactionIsolation();
    return Connection.TRANSACTION_READ_UNCOMMITTED;
  }

  public int getDriverMajorVersion() {
    if (remote != null)
      return remote.getDriverMajorVersion();
    return connection.getMajorVersion();
  }

  public int getDriverMinorVersion() {
    if (remote != null)
      return remote.getDriverMinorVersion();
    return connection.getMinorVersion();
  }

  public int getJDBCMajorVersion() throws SQLException {
    if (remote != null)
      return remote.getJDBCMajorVersion();
    return 4;
  }

  public int getJDBCMinorVersion() throws SQLException {
    if (remote != null)
      return remote.getJDBCMinorVersion();
    return 3;
  }

  public int getMaxBinaryLiteralLength() throws SQLException {
    if (remote != null)
      return remote.getMaxBinaryLiteralLength();
    return 0;
  }

  public int getMaxCatalogNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxCatalogNameLength();
    return 0;
  }

  public int getMaxCharLiteralLength() throws SQLException {
    if (remote != null)
      return remote.getMaxCharLiteralLength();
    return 0;
  }

  public int getMaxColumnNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnNameLength();
    return 11;
  }

  public int getMaxColumnsInGroupBy() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnsInGroupBy();
    return 0;
  }

  public int getMaxColumnsInIndex() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnsInIndex();
    return 0;
  }

  public int getMaxColumnsInOrderBy() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnsInOrderBy();
    return 0;
  }

  public int getMaxColumnsInSelect() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnsInSelect();
    return 0;
  }

  public int getMaxColumnsInTable() throws SQLException {
    if (remote != null)
      return remote.getMaxColumnsInTable();
    return 0;
  }

  public int getMaxConnections() throws SQLException {
    if (remote != null)
      return remote.getMaxConnections();
    return 0;
  }

  public int getMaxCursorNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxCursorNameLength();
    return 0;
  }

  public int getMaxIndexLength() throws SQLException {
    if (remote != null)
      return remote.getMaxIndexLength();
    return 100;
  }

  public int getMaxProcedureNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxProcedureNameLength();
    return 0;
  }

  public int getMaxRowSize() throws SQLException {
    if (remote != null)
      return remote.getMaxRowSize();
    return 65535;
  }

  public int getMaxSchemaNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxSchemaNameLength();
    return 0;
  }

  public int getMaxStatementLength() throws SQLException {
    if (remote != null)
      return remote.getMaxStatementLength();
    return 0;
  }

  public int getMaxStatements() throws SQLException {
    if (remote != null)
      return remote.getMaxStatements();
    return 0;
  }

  public int getMaxTableNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxTableNameLength();
    return 0;
  }

  public int getMaxTablesInSelect() throws SQLException {
    if (remote != null)
      return remote.getMaxTablesInSelect();
    return 0;
  }

  public int getMaxUserNameLength() throws SQLException {
    if (remote != null)
      return remote.getMaxUserNameLength();
    return 0;
  }

  public int getResultSetHoldability() throws SQLException {
    if (remote != null)
      return remote.getResultSetHoldability();
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  public int getSQLStateType() throws SQLException {
    if (remote != null)
      return remote.getSQLStateType();
    return sqlStateSQL;
  }

  public String getCatalogSeparator() throws SQLException {
    if (remote != null)
      return remote.getCatalogSeparator();
    return ".";
  }

  public String getCatalogTerm() throws SQLException {
    if (remote != null)
      return remote.getCatalogTerm();
    return "directory";
  }

  public String getDatabaseProductName() throws SQLException {
    if (remote != null)
      return remote.getDatabaseProductName();
    return connection.getDriverName();
  }

  public String getDatabaseProductVersion() throws SQLException {
    if (remote != null)
      return remote.getDatabaseProductVersion();
    return connection.getVersionString();
  }

  public String getDriverName() throws SQLException {
    if (remote != null)
      return remote.getDriverName();
    return connection.getDriverName();
  }

  public String getDriverVersion() throws SQLException {
    if (remote != null)
      return remote.getDriverVersion();
    return connection.getVersionString();
  }

  public String getExtraNameCharacters() throws SQLException {
    if (remote != null)
      return remote.getExtraNameCharacters();
    return "";
  }

  public String getIdentifierQuoteString() throws SQLException {
    if (remote != null)
      return remote.getIdentifierQuoteString();
    return " ";
  }

  public String getNumericFunctions() throws SQLException {
    if (remote != null)
      return remote.getNumericFunctions();
    return "";
  }

  public String getProcedureTerm() throws SQLException {
    if (remote != null)
      return remote.getProcedureTerm();
    return "procedure";
  }

  public String getSQLKeywords() throws SQLException {
    if (remote != null)
      return remote.getSQLKeywords();
    return "";
  }

  public String getSchemaTerm() throws SQLException {
    if (remote != null)
      return remote.getSchemaTerm();
    return "directory";
  }

  public String getSearchStringEscape() throws SQLException {
    if (remote != null)
      return remote.getSearchStringEscape();
    return "\\";
  }

  public String getStringFunctions() throws SQLException {
    if (remote != null)
      return remote.getStringFunctions();
    return "INSERT";
  }

  public String getSystemFunctions() throws SQLException {
    if (remote != null)
      return remote.getSystemFunctions();
    return "DELETED,RECNO";
  }

  public String getTimeDateFunctions() throws SQLException {
    if (remote != null)
      return remote.getTimeDateFunctions();
    return "";
  }

  public String getURL() throws SQLException {
    if (remote != null)
      return remote.getURL();
    return connection.getUrl();
  }

  public String getUserName() throws SQLException {
    if (remote != null)
      return remote.getUserName();
    return connection.getUser();
  }

  public Connection getConnection() throws SQLException {
    if (remote != null)
      return remote.getConnection();
    return connection;
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    if (remote != null)
      return remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
    return rows(new ArrayList(0), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE");
  }

  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    if (remote != null)
      return remote.getBestRowIdentifier(catalog, schema, table, scope, nullable);
    return rows(new ArrayList(0), "SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN");
  }

  public ResultSet getCatalogs() throws SQLException {
    if (remote != null)
      return remote.getCatalogs();
    return rows(connection.getCatalogs(), "TABLE_CAT");
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    if (remote != null)
      return remote.getClientInfoProperties();
    return rows(new ArrayList(0), "NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION");
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    if (remote != null)
      return remote.getColumnPrivileges(catalog, schema, table, columnNamePattern);
    return rows(connection.getColumnPrivileges(catalog, schema, table, columnNamePattern), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    if (remote != null)
      return remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    return rows(connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE");
  }

  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    if (remote != null)
      return remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    return rows(new ArrayList(0), "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY");
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    if (remote != null)
      return remote.getExportedKeys(catalog, schema, table);
    return rows(new ArrayList(0), "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY");
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    if (remote != null)
      return remote.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
    return rows(new ArrayList(0), "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME");
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    if (remote != null)
      return remote.getFunctions(catalog, schemaPattern, functionNamePattern);
    return rows(new ArrayList(0), "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME");
  }

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    if (remote != null)
      return remote.getImportedKeys(catalog, schema, table);
    return rows(new ArrayList(0), "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY");
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    if (remote != null)
      return remote.getIndexInfo(catalog, schema, table, unique, approximate);
    return rows(connection.getIndexInfo(catalog, schema, table, unique, approximate), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE,ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION");
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    if (remote != null)
      return remote.getPrimaryKeys(catalog, schema, table);
    return rows(new ArrayList(0), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME");
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    if (remote != null)
      return remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    return rows(new ArrayList(0), "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME");
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    if (remote != null)
      return remote.getProcedures(catalog, schemaPattern, procedureNamePattern);
    return rows(new ArrayList(0), "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE,SPECIFIC_NAME");
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    if (remote != null)
      return remote.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    return rows(new ArrayList(0), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,IS_NULLABLE");
  }

  public ResultSet getSchemas() throws SQLException {
    if (remote != null)
      return remote.getSchemas();
    return rows(connection.getTableTypes(), "TABLE_SCHEM");
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    if (remote != null)
      return remote.getSchemas(catalog, schemaPattern);
    return rows(matching(connection.getTableTypes(), schemaPattern), "TABLE_SCHEM");
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    if (remote != null)
      return remote.getSuperTables(catalog, schemaPattern, tableNamePattern);
    return rows(new ArrayList(0), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    if (remote != null)
      return remote.getSuperTypes(catalog, schemaPattern, typeNamePattern);
    return rows(new ArrayList(0), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    if (remote != null)
      return remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
    return rows(new ArrayList(0), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
  }

  public ResultSet getTableTypes() throws SQLException {
    if (remote != null)
      return remote.getTableTypes();
    return rows(connection.getTypeInfo(), "TABLE_TYPE");
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    if (remote != null)
      return remote.getTables(catalog, schemaPattern, tableNamePattern, types);
    return rows(connection.getTables(catalog, schemaPattern, tableNamePattern, types, connection.getCharSet()), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS");
  }

  public ResultSet getTypeInfo() throws SQLException {
    if (remote != null)
      return remote.getTypeInfo();
    return rows(new ArrayList(0), "TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,SQL_DATETIME_SUB,NUM_PREC_RADIX");
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    if (remote != null)
      return remote.getUDTs(catalog, schemaPattern, typeNamePattern, types);
    return rows(new ArrayList(0), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE");
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    if (remote != null)
      return remote.getVersionColumns(catalog, schema, table);
    return rows(new ArrayList(0), "SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN");
  }

  public RowIdLifetime getRowIdLifetime() throws SQLException {
    if (remote != null)
      return remote.getRowIdLifetime();
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }
}
