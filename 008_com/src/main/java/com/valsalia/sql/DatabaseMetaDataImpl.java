/*
 * Answers JDBC DatabaseMetaData queries for one connection. Capability flags and size limits come
 * either from fixed constants or from switches on the connection's dbType and version index.
 * Catalog queries fetch row lists from the connection and wrap them in a CachedResultSet, whose
 * column layout is either built inline or taken from ResultColumn.createMetaColumns. The
 * connection and a database name are fixed at construction, and dbName is passed into every
 * ResultColumn and CachedResultSet created here. Five queries drop the schema argument when it is
 * the same non-null object as the catalog before they delegate to the connection.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.BaseDatabaseMetaData;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.DriverRegistry;
import com.dorlafen.sql.ResultColumn;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Concrete metadata object for this package's BaseConnection. The base class reaches the
 * connection through getBaseConnection, while the overrides below supply driver-specific answers.
 */
public class DatabaseMetaDataImpl
  extends BaseDatabaseMetaData
{
  /**
   * Every delegating method reads this connection. It is also returned by getConnection, so this
   * package's BaseConnection is both a java.sql.Connection and a subtype of the base package's
   * BaseConnection.
   */
  private BaseConnection connection;
  /**
   * Passed unchanged as the last argument to each ResultColumn and CachedResultSet, so every
   * result set built here carries the same database name.
   */
  private String dbName;
  /**
   * Holds 1 and sqlStateSQL99 holds 2, which match the DatabaseMetaData constants of the same
   * names. getSQLStateType reports this field.
   */
  int sqlStateXOpen;
  int sqlStateSQL99;
  
  /**
   * Hands the connection to the base class under its base-package type. This works only because
   * the local BaseConnection extends that type.
   */
  @Override
  protected com.dorlafen.sql.BaseConnection getBaseConnection()
  {
    return this.connection;
  }
  
  /**
   * Package-private, so only code in this package creates instances. The fields are first set to
   * their defaults and then overwritten with the arguments, leaving the SQLSTATE codes at 1 and 2.
   */
  DatabaseMetaDataImpl(BaseConnection connection, String dbName)
  {
    this.connection = null;
    this.dbName = null;
    this.sqlStateXOpen = 1;
    this.sqlStateSQL99 = 2;
    this.connection = connection;
    this.dbName = dbName;
  }
  
  @Override
  public boolean allTablesAreSelectable()
    throws SQLException
  {
    return true;
  }
  
  /**
   * Reports the connection's current read-only state on each call rather than a value cached at
   * construction.
   */
  @Override
  public boolean isReadOnly()
    throws SQLException
  {
    return this.connection.isReadOnly();
  }
  
  /**
   * Builds the name from a fixed prefix plus column 0 of the DriverRegistry.typeTable row chosen
   * by the connection's version index. An index outside the table's rows raises
   * ArrayIndexOutOfBoundsException.
   */
  @Override
  public String getDatabaseProductName()
    throws SQLException
  {
    return "HXTT " + DriverRegistry.typeTable[this.connection.getVersionIndex()][0];
  }
  
  /**
   * Appends a space and the connection's product string to getDatabaseProductName().
   * getDriverVersion returns that same product string, so this value always ends with the driver
   * version text.
   */
  @Override
  public String getDatabaseProductVersion()
    throws SQLException
  {
    return getDatabaseProductName() + " " + this.connection.getProductName();
  }
  
  /**
   * Returns the connection's driver version string as the driver name.
   */
  @Override
  public String getDriverName()
    throws SQLException
  {
    return this.connection.getDriverVersionString();
  }
  
  @Override
  public String getDriverVersion()
    throws SQLException
  {
    return this.connection.getProductName();
  }
  
  /**
   * Takes the major version from the connection's getMaxPrecision and the minor version from
   * getMaxScale. Unlike the other methods here, these two declare no checked exception.
   */
  @Override
  public int getDriverMajorVersion()
  {
    return this.connection.getMaxPrecision();
  }
  
  @Override
  public int getDriverMinorVersion()
  {
    return this.connection.getMaxScale();
  }
  
  /**
   * The pairs usesLocalFiles/usesLocalFilePerTable and
   * storesUpperCaseIdentifiers/storesMixedCaseIdentifiers each test version index 9 with opposite
   * results. For any index exactly one method of each pair is true: index 9 gives true for the
   * first of each pair and false for the second, and every other index gives the reverse.
   */
  @Override
  public boolean usesLocalFiles()
    throws SQLException
  {
    return this.connection.getVersionIndex() == 9;
  }
  
  @Override
  public boolean usesLocalFilePerTable()
    throws SQLException
  {
    return this.connection.getVersionIndex() != 9;
  }
  
  @Override
  public boolean storesUpperCaseIdentifiers()
    throws SQLException
  {
    return this.connection.getVersionIndex() == 9;
  }
  
  @Override
  public boolean storesMixedCaseIdentifiers()
    throws SQLException
  {
    return this.connection.getVersionIndex() != 9;
  }
  
  @Override
  public Connection getConnection()
    throws SQLException
  {
    return this.connection;
  }
  
  /**
   * Under the JDBC contract a limit of 0 means no limit or unknown. Only dbType 10, with a limit
   * of 64, dbType 2 with 11, and dbType 8 with 25 report a real limit. Every other listed code,
   * and any code not listed, falls through to 0.
   */
  @Override
  public int getMaxColumnNameLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 64;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 11;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 25;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * dbType 10 allows 10 columns per index and dbType 8 allows 16. All other codes report 0,
   * meaning no stated limit.
   */
  @Override
  public int getMaxColumnsInIndex()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 10;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 16;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * Uses grouped case labels instead of listing each code. dbTypes 8, 10 and 2 share 255 columns,
   * dbType 12 reports 256, and any other code returns 0.
   */
  @Override
  public int getMaxColumnsInTable()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 8: 
    case 10: 
    case 2: 
      return 255;
    case 12: 
      return 256;
    }
    return 0;
  }
  
  /**
   * Only dbType 10 reports a limit, of 64 characters. The remaining cases all return the same 0 as
   * the default.
   */
  @Override
  public int getMaxCursorNameLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 64;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 0;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * dbType 2 is the only code with a limit, of 100. Labels 10 and 11 have no body, so they fall
   * out of the switch to the shared return of 0.
   */
  @Override
  public int getMaxIndexLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 100;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 0;
    case 9: 
      return 0;
    case 10: 
    case 11: 
    }
    return 0;
  }
  
  /**
   * As with cursor names, only dbType 10 reports a limit of 64. Every other code yields 0.
   */
  @Override
  public int getMaxProcedureNameLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 64;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 0;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * Three codes report a row size limit: dbType 2 gives 8192, dbType 10 gives 4000 and dbType 8
   * gives 32750. All others give 0.
   */
  @Override
  public int getMaxRowSize()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 8192;
    case 3: 
      return 0;
    case 10: 
      return 4000;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 32750;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * Only dbType 10 caps statement length, at 65536. Any other value of dbType yields 0, meaning no
   * stated limit.
   */
  @Override
  public int getMaxStatementLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 65536;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 0;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * dbType 10 allows 64 characters and dbType 8 allows 79. Other codes report 0.
   */
  @Override
  public int getMaxTableNameLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 64;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 79;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * Only dbType 10 reports a user name limit, of 20.
   */
  @Override
  public int getMaxUserNameLength()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 10: 
      return 20;
    case 12: 
      return 0;
    case 13: 
      return 0;
    case 1: 
      return 0;
    case 2: 
      return 0;
    case 3: 
      return 0;
    case 4: 
      return 0;
    case 5: 
      return 0;
    case 6: 
      return 0;
    case 7: 
      return 0;
    case 8: 
      return 0;
    case 9: 
      return 0;
    case 11: 
      return 0;
    }
    return 0;
  }
  
  /**
   * 0 is Connection.TRANSACTION_NONE, so callers are told that no isolation level is the default.
   */
  @Override
  public int getDefaultTransactionIsolation()
    throws SQLException
  {
    return 0;
  }
  
  /**
   * Reports that DDL inside a transaction commits it, and dataDefinitionIgnoredInTransactions
   * below reports that such DDL is not ignored.
   */
  @Override
  public boolean dataDefinitionCausesTransactionCommit()
    throws SQLException
  {
    return true;
  }
  
  @Override
  public boolean dataDefinitionIgnoredInTransactions()
    throws SQLException
  {
    return false;
  }
  
  /**
   * Builds the eight standard procedure columns inline and fills them with the connection's rows.
   * The rows must match this order and count.
   */
  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "NUM_INPUT_PARAMS", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 4, "NUM_OUTPUT_PARAMS", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 5, "NUM_RESULT_SETS", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 6, "REMARKS", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 7, "PROCEDURE_TYPE", 5, 0, 6, 0, 0, this.dbName) };
    // The check uses reference equality, so the schema pattern is dropped only when the caller
    // passes the very same non-null String object for both arguments. Two distinct but equal
    // strings are both passed on, and when both are null nothing changes.
    if (catalog == schemaPattern) {
      if (catalog != null) {
        schemaPattern = null;
      }
    }
    return new CachedResultSet(columns, this.connection.getProcedures(catalog, schemaPattern, procedureNamePattern), this.dbName);
  }
  
  /**
   * No catalog/schema collapsing happens here. All four arguments go straight to the connection,
   * and its rows fill a thirteen-column inline layout.
   */
  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "COLUMN_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 5, "DATA_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 6, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 7, "PRECISION", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 8, "LENGTH", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 9, "SCALE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 10, "RADIX", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 11, "NULLABLE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 12, "REMARKS", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern), this.dbName);
  }
  
  /**
   * The column layout comes from createMetaColumns with selector 21 and the connection properties,
   * so it is not built inline. The types filter array is passed through as given, including null.
   */
  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
    throws SQLException
  {
    ResultColumn[] columns = ResultColumn.createMetaColumns(21, this.connection.getConnectionProperties(), this.dbName);
    if (catalog == schemaPattern) {
      if (catalog != null) {
        schemaPattern = null;
      }
    }
    return new CachedResultSet(columns, this.connection.getTables(catalog, schemaPattern, tableNamePattern, types), this.dbName);
  }
  
  /**
   * Equivalent to getSchemas(null, null) further down. Both use createMetaColumns selector 1 and
   * ask the connection for schemas with no filter.
   */
  @Override
  public ResultSet getSchemas()
    throws SQLException
  {
    return new CachedResultSet(ResultColumn.createMetaColumns(1, this.connection.getConnectionProperties(), this.dbName), this.connection.getSchemas(null, null), this.dbName);
  }
  
  /**
   * The result has a single nullable column, TABLE_CAT, filled from the connection's catalog list.
   */
  @Override
  public ResultSet getCatalogs()
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getCatalogs(), this.dbName);
  }
  
  /**
   * The result has one TABLE_TYPE column, filled from the connection's table types.
   */
  @Override
  public ResultSet getTableTypes()
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_TYPE", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getTableTypes(), this.dbName);
  }
  
  /**
   * The schema is collapsed before the connection is queried, so rows are fetched with the
   * adjusted pattern. The layout from createMetaColumns selector 31 is built after the rows.
   */
  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
    throws SQLException
  {
    if (catalog == schemaPattern) {
      if (catalog != null) {
        schemaPattern = null;
      }
    }
    ObjectArrayList rows = this.connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    return new CachedResultSet(ResultColumn.createMetaColumns(31, this.connection.getConnectionProperties(), this.dbName), rows, this.dbName);
  }
  
  /**
   * Unlike getColumns, the schema argument is never collapsed here. The layout comes from
   * createMetaColumns selector 32.
   */
  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
    throws SQLException
  {
    return new CachedResultSet(ResultColumn.createMetaColumns(32, this.connection.getConnectionProperties(), this.dbName), this.connection.getColumnPrivileges(catalog, schema, table, columnNamePattern), this.dbName);
  }
  
  /**
   * Arguments are forwarded without the catalog/schema check, and the layout comes from
   * createMetaColumns selector 22.
   */
  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
    throws SQLException
  {
    return new CachedResultSet(ResultColumn.createMetaColumns(22, this.connection.getConnectionProperties(), this.dbName), this.connection.getTablePrivileges(catalog, schemaPattern, tableNamePattern), this.dbName);
  }
  
  /**
   * Forwards scope and nullable to the connection unchanged. The layout comes from
   * createMetaColumns selector 41.
   */
  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
    throws SQLException
  {
    return new CachedResultSet(ResultColumn.createMetaColumns(41, this.connection.getConnectionProperties(), this.dbName), this.connection.getBestRowIdentifier(catalog, schema, table, scope, nullable), this.dbName);
  }
  
  /**
   * Builds the eight-column version-column layout inline, and the connection supplies the rows for
   * the named table.
   */
  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "SCOPE", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getVersionColumns(catalog, schema, table), this.dbName);
  }
  
  /**
   * Applies the same identity-based schema drop as getProcedures before fetching the key rows, and
   * returns them under a six-column inline layout.
   */
  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "KEY_SEQ", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 5, "PK_NAME", 12, 1, 128, 0, 0, this.dbName) };
    if (catalog == schema) {
      if (catalog != null) {
        schema = null;
      }
    }
    ObjectArrayList rows = this.connection.getPrimaryKeys(catalog, schema, table);
    return new CachedResultSet(columns, rows, this.dbName);
  }
  
  /**
   * Collapses the schema like getPrimaryKeys, then labels the rows with the shared fourteen-column
   * key layout from importedKeyColumns.
   */
  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table)
    throws SQLException
  {
    if (catalog == schema) {
      if (catalog != null) {
        schema = null;
      }
    }
    ObjectArrayList rows = this.connection.getImportedKeys(catalog, schema, table);
    return new CachedResultSet(importedKeyColumns(this.dbName), rows, this.dbName);
  }
  
  /**
   * Static builder shared by imported keys, exported keys and cross references, so all three
   * return the same fourteen columns in the same order. A fresh array is built on each call.
   */
  private static ResultColumn[] importedKeyColumns(String dbName)
    throws SQLException
  {
    return new ResultColumn[] { new ResultColumn(null, 0, "PKTABLE_CAT", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 1, "PKTABLE_SCHEM", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 2, "PKTABLE_NAME", 12, 0, 128, 0, 0, dbName), new ResultColumn(null, 3, "PKCOLUMN_NAME", 12, 0, 128, 0, 0, dbName), new ResultColumn(null, 4, "FKTABLE_CAT", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 5, "FKTABLE_SCHEM", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 6, "FKTABLE_NAME", 12, 0, 128, 0, 0, dbName), new ResultColumn(null, 7, "FKCOLUMN_NAME", 12, 0, 128, 0, 0, dbName), new ResultColumn(null, 8, "KEY_SEQ", 5, 0, 6, 0, 0, dbName), new ResultColumn(null, 9, "UPDATE_RULE", 5, 0, 6, 0, 0, dbName), new ResultColumn(null, 10, "DELETE_RULE", 5, 0, 6, 0, 0, dbName), new ResultColumn(null, 11, "FK_NAME", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 12, "PK_NAME", 12, 1, 128, 0, 0, dbName), new ResultColumn(null, 13, "DEFERRABILITY", 5, 0, 6, 0, 0, dbName) };
  }
  
  /**
   * Reuses the imported-key layout for the exported rows and forwards the arguments without the
   * catalog/schema collapse that getImportedKeys applies.
   */
  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table)
    throws SQLException
  {
    ObjectArrayList rows = this.connection.getExportedKeys(catalog, schema, table);
    return new CachedResultSet(importedKeyColumns(this.dbName), rows, this.dbName);
  }
  
  /**
   * Passes all six parent and foreign identifiers to the connection unchanged, and labels the
   * result with the shared key layout.
   */
  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
    throws SQLException
  {
    ObjectArrayList rows = this.connection.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    return new CachedResultSet(importedKeyColumns(this.dbName), rows, this.dbName);
  }
  
  /**
   * Builds the eighteen-column type-info layout inline. The connection's type rows must supply the
   * values in this order.
   */
  @Override
  public ResultSet getTypeInfo()
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "DATA_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 2, "PRECISION", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "LITERAL_PREFIX", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "LITERAL_SUFFIX", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 5, "CREATE_PARAMS", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 6, "NULLABLE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 7, "CASE_SENSITIVE", -7, 0, 1, 0, 0, this.dbName), new ResultColumn(null, 8, "SEARCHABLE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 9, "UNSIGNED_ATTRIBUTE", -7, 1, 1, 0, 0, this.dbName), new ResultColumn(null, 10, "FIXED_PREC_SCALE", -7, 0, 1, 0, 0, this.dbName), new ResultColumn(null, 11, "AUTO_INCREMENT", -7, 1, 1, 0, 0, this.dbName), new ResultColumn(null, 12, "LOCAL_TYPE_NAME", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 13, "MINIMUM_SCALE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 14, "MAXIMUM_SCALE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 15, "SQL_DATA_TYPE", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 16, "SQL_DATETIME_SUB", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 17, "NUM_PREC_RADIX", 4, 1, 11, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getTypeInfo(), this.dbName);
  }
  
  /**
   * The unique and approximate flags are passed to the connection, which does any filtering. Only
   * the thirteen-column layout is built here.
   */
  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "NON_UNIQUE", -7, 0, 1, 0, 0, this.dbName), new ResultColumn(null, 4, "INDEX_QUALIFIER", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 5, "INDEX_NAME", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 6, "TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 7, "ORDINAL_POSITION", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 8, "COLUMN_NAME", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 9, "ASC_OR_DESC", 12, 1, 1, 0, 0, this.dbName), new ResultColumn(null, 10, "CARDINALITY", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 11, "PAGES", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 12, "FILTER_CONDITION", 12, 1, 128, 0, 0, this.dbName) };
    ObjectArrayList rows = this.connection.getIndexInfo(catalog, schema, table, unique, approximate);
    return new CachedResultSet(columns, rows, this.dbName);
  }
  
  /**
   * Forwards the types filter array to the connection unchanged, and wraps the result in a
   * seven-column layout.
   */
  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "CLASS_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "DATA_TYPE", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 5, "REMARKS", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 6, "BASE_TYPE", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getUDTs(catalog, schemaPattern, typeNamePattern, types), this.dbName);
  }
  
  /**
   * The next five methods return constants and ignore any argument. Updates are reported as not
   * detected for every result set type, while savepoints, named parameters, multiple open results
   * and generated keys are all reported as supported.
   */
  @Override
  public boolean updatesAreDetected(int type)
    throws SQLException
  {
    return false;
  }
  
  @Override
  public boolean supportsSavepoints()
    throws SQLException
  {
    return true;
  }
  
  @Override
  public boolean supportsNamedParameters()
    throws SQLException
  {
    return true;
  }
  
  @Override
  public boolean supportsMultipleOpenResults()
    throws SQLException
  {
    return true;
  }
  
  @Override
  public boolean supportsGetGeneratedKeys()
    throws SQLException
  {
    return true;
  }
  
  /**
   * Never calls the connection. The arguments are ignored and the result is an empty list shaped
   * by the six supertype columns, so callers can still read the column metadata.
   */
  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "SUPERTYPE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "SUPERTYPE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 5, "SUPERTYPE_NAME", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, new ObjectArrayList(0), this.dbName);
  }
  
  /**
   * Like getSuperTypes, returns zero rows under a four-column layout whatever the arguments are.
   */
  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "SUPERTABLE_NAME", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, new ObjectArrayList(0), this.dbName);
  }
  
  /**
   * Always returns an empty result with the 21 standard attribute columns, without consulting the
   * connection.
   */
  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "ATTR_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "DATA_TYPE", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 5, "ATTR_TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 6, "ATTR_SIZE", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 7, "DECIMAL_DIGITS", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 8, "NUM_PREC_RADIX", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 9, "NULLABLE", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 10, "REMARKS", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 11, "ATTR_DEF", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 12, "SQL_DATA_TYPE", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 13, "SQL_DATETIME_SUB", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 14, "CHAR_OCTET_LENGTH", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 15, "ORDINAL_POSITION", 4, 0, 1, 0, 0, this.dbName), new ResultColumn(null, 16, "IS_NULLABLE", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 17, "SCOPE_CATALOG", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 18, "SCOPE_SCHEMA", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 19, "SCOPE_TABLE", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 20, "SOURCE_DATA_TYPE", 5, 1, 6, 0, 0, this.dbName) };
    return new CachedResultSet(columns, new ObjectArrayList(0), this.dbName);
  }
  
  /**
   * The values follow the ResultSet holdability constants: 1 is HOLD_CURSORS_OVER_COMMIT and 2 is
   * CLOSE_CURSORS_AT_COMMIT. Both are accepted, and any other value returns false.
   */
  @Override
  public boolean supportsResultSetHoldability(int holdability)
    throws SQLException
  {
    switch (holdability)
    {
    case 1: 
    case 2: 
      return true;
    }
    return false;
  }
  
  /**
   * Returns 2, CLOSE_CURSORS_AT_COMMIT, which is one of the two values
   * supportsResultSetHoldability accepts.
   */
  @Override
  public int getResultSetHoldability()
    throws SQLException
  {
    return 2;
  }
  
  /**
   * Takes the database major version from the connection's getMinPrecision and the minor version
   * from getMinScale.
   */
  @Override
  public int getDatabaseMajorVersion()
    throws SQLException
  {
    return this.connection.getMinPrecision();
  }
  
  @Override
  public int getDatabaseMinorVersion()
    throws SQLException
  {
    return this.connection.getMinScale();
  }
  
  /**
   * Together with getJDBCMinorVersion, this reports JDBC version 4.1.
   */
  @Override
  public int getJDBCMajorVersion()
    throws SQLException
  {
    return 4;
  }
  
  @Override
  public int getJDBCMinorVersion()
    throws SQLException
  {
    return 1;
  }
  
  /**
   * Returns the field rather than a literal, so a change to sqlStateXOpen from within the package
   * changes the reported SQLSTATE convention.
   */
  @Override
  public int getSQLStateType()
    throws SQLException
  {
    return this.sqlStateXOpen;
  }
  
  @Override
  public boolean locatorsUpdateCopy()
    throws SQLException
  {
    return false;
  }
  
  @Override
  public boolean supportsStatementPooling()
    throws SQLException
  {
    return true;
  }
  
  /**
   * Class.cast returns this object when iface is a supertype of this class. Otherwise the
   * ClassCastException is turned into an error built by SqlErrors.create, carrying iface's text
   * and the code 217353. The raw Class parameter means the result must be cast by the caller.
   */
  @Override
  public Object unwrap(Class iface)
    throws SQLException
  {
    try
    {
      return iface.cast(this);
    }
    catch (ClassCastException e)
    {
      throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
    }
  }
  
  /**
   * Returns false for a null iface instead of throwing, and otherwise answers true exactly when
   * unwrap would succeed.
   */
  @Override
  public boolean isWrapperFor(Class iface)
    throws SQLException
  {
    return (iface != null) && (iface.isInstance(this));
  }
  
  /**
   * Reports that RowId values are not supported.
   */
  @Override
  public RowIdLifetime getRowIdLifetime()
    throws SQLException
  {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }
  
  /**
   * Forwards both arguments to the connection without the identity check. When both are null it
   * behaves the same as getSchemas().
   */
  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern)
    throws SQLException
  {
    return new CachedResultSet(ResultColumn.createMetaColumns(1, this.connection.getConnectionProperties(), this.dbName), this.connection.getSchemas(catalog, schemaPattern), this.dbName);
  }
  
  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax()
    throws SQLException
  {
    return false;
  }
  
  @Override
  public boolean autoCommitFailureClosesAllResultSets()
    throws SQLException
  {
    return false;
  }
  
  /**
   * Always returns zero rows under the four client-info columns, because no client info properties
   * are exposed.
   */
  @Override
  public ResultSet getClientInfoProperties()
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "NAME", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "MAX_LEN", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 2, "DEFAULT_VALUE", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "DESCRIPTION", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, new ObjectArrayList(0), this.dbName);
  }
  
  /**
   * The connection supplies the function rows, and this layout only names the six result columns.
   */
  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "FUNCTION_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "FUNCTION_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "FUNCTION_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "REMARKS", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "FUNCTION_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "SPECIFIC_NAME", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getFunctions(catalog, schemaPattern, functionNamePattern), this.dbName);
  }
  
  /**
   * The seventeen-column layout is built inline and the connection supplies the matching rows for
   * the given patterns.
   */
  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "FUNCTION_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "FUNCTION_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "FUNCTION_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "COLUMN_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "DATA_TYPE", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "PRECISION", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "LENGTH", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "SCALE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "RADIX", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "NULLABLE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 3, "REMARKS", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "CHAR_OCTET_LENGTH", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "ORDINAL_POSITION", 4, 0, 11, 0, 0, this.dbName), new ResultColumn(null, 3, "IS_NULLABLE", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "SPECIFIC_NAME", 12, 0, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern), this.dbName);
  }
  
  /**
   * Builds the twelve pseudo-column columns inline and forwards all four patterns to the
   * connection.
   */
  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
    throws SQLException
  {
    ResultColumn[] columns = { new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.dbName), new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.dbName), new ResultColumn(null, 4, "DATA_TYPE", 5, 0, 6, 0, 0, this.dbName), new ResultColumn(null, 5, "COLUMN_SIZE", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 6, "DECIMAL_DIGITS", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 7, "NUM_PREC_RADIX", 5, 1, 6, 0, 0, this.dbName), new ResultColumn(null, 8, "COLUMN_USAGE", 12, 1, 254, 0, 0, this.dbName), new ResultColumn(null, 9, "REMARKS", 12, 1, 254, 0, 0, this.dbName), new ResultColumn(null, 10, "CHAR_OCTET_LENGTH", 4, 1, 11, 0, 0, this.dbName), new ResultColumn(null, 11, "IS_NULLABLE", 12, 1, 128, 0, 0, this.dbName) };
    return new CachedResultSet(columns, this.connection.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern), this.dbName);
  }
  
  @Override
  public boolean generatedKeyAlwaysReturned()
    throws SQLException
  {
    return false;
  }
  
  /**
   * Returns a long limit in the same per-dbType style as the int limits above. dbType 12 gives
   * 32768 and dbType 2 gives 65536, and other unlisted or zero-valued codes report 0.
   */
  @Override
  public long getMaxLogicalLobSize()
    throws SQLException
  {
    switch (this.connection.getConnectionProperties().dbType)
    {
    case 12: 
      return 32768L;
    case 13: 
      return 0L;
    case 1: 
      return 0L;
    case 2: 
      return 65536L;
    case 3: 
      return 0L;
    case 4: 
      return 0L;
    case 5: 
      return 0L;
    case 6: 
      return 0L;
    case 7: 
      return 0L;
    case 8: 
      // 268435456 is 2^28, so dbType 8 allows a LOB of 256 MiB.
      return 268435456L;
    case 9: 
      return 0L;
    case 10: 
      // 1073741824 is 2^30, so dbType 10 allows a LOB of 1 GiB.
      return 1073741824L;
    case 11: 
      return 0L;
    }
    return 0L;
  }
  
  /**
   * REF CURSOR results are reported as unsupported, like generatedKeyAlwaysReturned above.
   */
  @Override
  public boolean supportsRefCursors()
    throws SQLException
  {
    return false;
  }
}
