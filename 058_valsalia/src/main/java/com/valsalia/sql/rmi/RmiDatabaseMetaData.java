/*
 * Adapts a remote metadata object to the java.sql.DatabaseMetaData interface on the client. Most
 * methods forward their arguments unchanged to the single remoteMetaData reference and return its
 * answer. ResultSet answers are wrapped in a new SerializableResultSet, and the connection in a
 * new ConnectionWrapper, before they are returned. A RemoteException from a forwarded call becomes
 * an SQLException with the exception's text, the SQLState string "Remote database access" and
 * vendor code 655616; the two driver-version getters instead return 0. Most members added at later
 * JDBC levels are answered here with fixed values or SQLFeatureNotSupportedException, and the
 * class keeps no state besides the remote reference, so no call order is required.
 */
package com.valsalia.sql.rmi;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>RmiDatabaseMetaData can be used by JDBC client to involve some method
 * on server-side distributed and catch some useful information about
 * the Database.
 * It is a kind of remote(RMI) database meta object, can be used as normal
 * database meta object.</p>
 */
public class RmiDatabaseMetaData implements DatabaseMetaData {

  /**
   * <p>remoteMetaData is the remote(RMI) object of database meta data.</p><br />
   */
  private RemoteDatabaseMetaData remoteMetaData = null;

  /**
   * <p>constructor</p><br />
   * @param remoteMD reference of the remote(RMI) object of database meta data<br />
   */
  RmiDatabaseMetaData(RemoteDatabaseMetaData remoteMD) {
    // The constructor is package-private, so only code in com.valsalia.sql.rmi can create this object.
    // remoteMD is not checked. If it is null, every delegating method fails with
    // NullPointerException, which is not caught because only RemoteException is handled. The field
    // is assigned only here.
    this.remoteMetaData = remoteMD;
  }

  /**
   * Template for each forwarded boolean query: a single call on remoteMetaData whose result is
   * returned unchanged. Nothing is cached, so every call goes to the remote object again, and only
   * RemoteException is translated; any other exception from the call passes through untouched.
   */
  public boolean allProceduresAreCallable() throws SQLException {
    try {
      return remoteMetaData.allProceduresAreCallable();
    }
    catch (RemoteException e) {
      // The reason text is e.toString(), the remote exception's class name followed by its
      // message. e is not attached as the cause, so the caller sees only that text. Every
      // RemoteException conversion in this class uses the same SQLState string and vendor code, so
      // callers cannot tell from them which method failed.
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Same forwarding pattern as allProceduresAreCallable; the boolean comes straight from the
   * remote side.
   */
  public boolean allTablesAreSelectable() throws SQLException {
    try {
      return remoteMetaData.allTablesAreSelectable();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The two data-definition-in-transaction answers come from separate remote calls, so a caller
   * that needs both pays two calls and the answers are not fetched together.
   */
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    try {
      return remoteMetaData.dataDefinitionCausesTransactionCommit();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    try {
      return remoteMetaData.dataDefinitionIgnoredInTransactions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The int type is forwarded without checking that it is one of the ResultSet.TYPE_* constants,
   * so an out-of-range value is left to the remote side to reject or answer.
   */
  public boolean deletesAreDetected(int type) throws SQLException {
    try {
      return remoteMetaData.deletesAreDetected(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded as is; no local default is substituted when the remote call fails, the caller gets
   * the SQLException instead.
   */
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    try {
      return remoteMetaData.doesMaxRowSizeIncludeBlobs();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * All five arguments are forwarded in their declared order; scope is an int and nullable a
   * boolean, neither checked here.
   */
  public ResultSet getBestRowIdentifier(String catalog,
                                        String schema,
                                        String table,
                                        int scope,
                                        boolean nullable) throws
      SQLException {
    try {
      // The SerializableResultSet constructor runs inside the try block, so a RemoteException it
      // throws is also turned into an SQLException. Each call builds a new wrapper, so two calls
      // return two distinct ResultSet objects.
      return new SerializableResultSet(remoteMetaData.getBestRowIdentifier(catalog,schema,table,scope,nullable));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The separator string is returned exactly as the remote side gives it, including null or an
   * empty string.
   */
  public String getCatalogSeparator() throws SQLException {
    try {
      return remoteMetaData.getCatalogSeparator();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned unchanged; callers building catalog-qualified names should pair it with
   * getCatalogSeparator and isCatalogAtStart, each a separate remote call.
   */
  public String getCatalogTerm() throws SQLException {
    try {
      return remoteMetaData.getCatalogTerm();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * No arguments; the catalog list is wrapped the same way as every other ResultSet answer in this
   * class.
   */
  public ResultSet getCatalogs() throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getCatalogs());
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * columnNamePattern is forwarded without escaping, so any wildcard characters in it reach the
   * remote side as given; use getSearchStringEscape first to match a literal underscore or percent
   * sign.
   */
  public ResultSet getColumnPrivileges(String catalog,
                                       String schema,
                                       String table,
                                       String columnNamePattern) throws
      SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getColumnPrivileges(catalog,
          schema,table,columnNamePattern));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Three arguments are patterns and one is a plain catalog name; all four are passed through in
   * the same order, and nulls are not replaced.
   */
  public ResultSet getColumns(String catalog,
                              String schemaPattern,
                              String tableNamePattern,
                              String columnNamePattern) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getColumns(catalog,
          schemaPattern,tableNamePattern,columnNamePattern));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * A new ConnectionWrapper is created on each call around whatever remoteMetaData.getConnection()
   * returns, so successive calls do not return the same Connection instance.
   */
  public Connection getConnection() throws SQLException {
    try {
      return new ConnectionWrapper(remoteMetaData.getConnection());
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Six String arguments are forwarded in order, the parent catalog, schema and table first, then
   * the foreign ones. Because all six share one type, swapping the two triples still compiles but
   * asks for the reverse key relationship.
   */
  public ResultSet getCrossReference(String parentCatalog,
                                     String parentSchema,
                                     String parentTable,
                                     String foreignCatalog, String foreignSchema,
                                     String foreignTable) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getCrossReference(parentCatalog,
          parentSchema,parentTable,foreignCatalog,foreignSchema,foreignTable));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned unchanged from the remote side; no local default if the remote answer is null.
   */
  public String getDatabaseProductName() throws SQLException {
    try {
      return remoteMetaData.getDatabaseProductName();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Paired with getDatabaseProductName; each is its own remote call.
   */
  public String getDatabaseProductVersion() throws SQLException {
    try {
      return remoteMetaData.getDatabaseProductVersion();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The int is returned as received and is not checked against the Connection.TRANSACTION_*
   * constants.
   */
  public int getDefaultTransactionIsolation() throws SQLException {
    try {
      return remoteMetaData.getDefaultTransactionIsolation();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * A caller gets 0 both when the remote call fails and when the driver really reports major
   * version 0; the RemoteException is dropped with no trace.
   */
  public int getDriverMajorVersion() {
    try {
      return remoteMetaData.getDriverMajorVersion();
    }
    catch (RemoteException e) {
      // this interface method cannot throw SQLException
      return 0;
    }
  }

  /**
   * Same rule as getDriverMajorVersion: any RemoteException yields 0 and is not logged or
   * rethrown.
   */
  public int getDriverMinorVersion() {
    try {
      return remoteMetaData.getDriverMinorVersion();
    }
    catch (RemoteException e) {
      // this interface method cannot throw SQLException
      return 0;
    }
  }

  /**
   * Unlike the two int version getters, this string getter is allowed to throw and so reports
   * failure as an SQLException.
   */
  public String getDriverName() throws SQLException {
    try {
      return remoteMetaData.getDriverName();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned unchanged; it may differ from what the two int driver-version getters report, as each
   * is a separate remote call.
   */
  public String getDriverVersion() throws SQLException {
    try {
      return remoteMetaData.getDriverVersion();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three identifying arguments are forwarded in order; the answer describes keys in other
   * tables that refer to this table, the mirror of getImportedKeys.
   */
  public ResultSet getExportedKeys(String catalog,
                                   String schema,
                                   String table) throws SQLException {
    try {
      // Wrapped in a fresh SerializableResultSet, so closing it does not touch any result from
      // another call.
      return new SerializableResultSet(remoteMetaData.getExportedKeys(catalog,
          schema,table));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned as is; a null or empty answer reaches the caller unchanged.
   */
  public String getExtraNameCharacters() throws SQLException {
    try {
      return remoteMetaData.getExtraNameCharacters();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The quote string is passed through; by JDBC convention a single space means quoting is not
   * supported, and no such translation happens here.
   */
  public String getIdentifierQuoteString() throws SQLException {
    try {
      return remoteMetaData.getIdentifierQuoteString();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Same three arguments as getExportedKeys, but the answer lists the keys this table refers to in
   * other tables.
   */
  public ResultSet getImportedKeys(String catalog,
                                   String schema,
                                   String table) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getImportedKeys(catalog,
          schema,table));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * unique and approximate are both booleans and forwarded in that order, so a swapped pair still
   * compiles but changes the query.
   */
  public ResultSet getIndexInfo(String catalog,
                                String schema,
                                String table,
                                boolean unique,
                                boolean approximate) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getIndexInfo(catalog,
          schema,table,unique,approximate));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Each max-limit getter returns the remote int unchanged; by JDBC convention 0 means no limit or
   * unknown, and this class keeps that value as 0.
   */
  public int getMaxBinaryLiteralLength() throws SQLException {
    try {
      return remoteMetaData.getMaxBinaryLiteralLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxCatalogNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxCatalogNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxCharLiteralLength() throws SQLException {
    try {
      return remoteMetaData.getMaxCharLiteralLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded; the int is not bounded or clamped here.
   */
  public int getMaxColumnNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three GROUP BY, index and ORDER BY column limits are separate remote calls with no shared
   * result.
   */
  public int getMaxColumnsInGroupBy() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnsInGroupBy();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxColumnsInIndex() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnsInIndex();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxColumnsInOrderBy() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnsInOrderBy();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged, including 0.
   */
  public int getMaxColumnsInSelect() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnsInSelect();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxColumnsInTable() throws SQLException {
    try {
      return remoteMetaData.getMaxColumnsInTable();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returns the remote side's answer, not a count of connections made through this client.
   */
  public int getMaxConnections() throws SQLException {
    try {
      return remoteMetaData.getMaxConnections();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxCursorNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxCursorNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged; the units are those of the remote answer.
   */
  public int getMaxIndexLength() throws SQLException {
    try {
      return remoteMetaData.getMaxIndexLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxProcedureNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxProcedureNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Read together with doesMaxRowSizeIncludeBlobs to know whether this limit covers BLOB columns;
   * both are remote calls.
   */
  public int getMaxRowSize() throws SQLException {
    try {
      return remoteMetaData.getMaxRowSize();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxSchemaNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxSchemaNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded; a caller checking statement length against it must call it each time or keep its
   * own copy, since this class caches nothing.
   */
  public int getMaxStatementLength() throws SQLException {
    try {
      return remoteMetaData.getMaxStatementLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returns the remote side's limit for open statements; no statement counting happens in this
   * class.
   */
  public int getMaxStatements() throws SQLException {
    try {
      return remoteMetaData.getMaxStatements();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxTableNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxTableNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged, including 0.
   */
  public int getMaxTablesInSelect() throws SQLException {
    try {
      return remoteMetaData.getMaxTablesInSelect();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public int getMaxUserNameLength() throws SQLException {
    try {
      return remoteMetaData.getMaxUserNameLength();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The function list is returned as one string and is not split or parsed here.
   */
  public String getNumericFunctions() throws SQLException {
    try {
      return remoteMetaData.getNumericFunctions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three arguments are plain names rather than patterns and are forwarded unchanged; the
   * result is wrapped in a new SerializableResultSet.
   */
  public ResultSet getPrimaryKeys(String catalog,
                                  String schema,
                                  String table) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getPrimaryKeys(catalog,
          schema,table));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Pattern arguments are forwarded without escaping; the catalog argument is passed through even
   * when null.
   */
  public ResultSet getProcedureColumns(String catalog,
                                       String schemaPattern,
                                       String procedureNamePattern,
                                       String columnNamePattern) throws
      SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getProcedureColumns(catalog,
          schemaPattern,procedureNamePattern,columnNamePattern));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public String getProcedureTerm() throws SQLException {
    try {
      return remoteMetaData.getProcedureTerm();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Same argument handling as getProcedureColumns, minus the column pattern.
   */
  public ResultSet getProcedures(String catalog,
                                 String schemaPattern,
                                 String procedureNamePattern) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getProcedures(catalog,
          schemaPattern,procedureNamePattern));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned as a single string exactly as received.
   */
  public String getSQLKeywords() throws SQLException {
    try {
      return remoteMetaData.getSQLKeywords();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned unchanged; pairs with getCatalogTerm and getProcedureTerm, each its own remote call.
   */
  public String getSchemaTerm() throws SQLException {
    try {
      return remoteMetaData.getSchemaTerm();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * This no-argument form is the only schema listing this class supports; the two-argument
   * overload below always throws.
   */
  public ResultSet getSchemas() throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getSchemas());
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * This escape string is what a caller must put before underscore or percent in names passed to
   * pattern arguments, since every pattern here is forwarded unescaped.
   */
  public String getSearchStringEscape() throws SQLException {
    try {
      return remoteMetaData.getSearchStringEscape();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The string, time-date, system and numeric function lists are four separate remote calls
   * returning raw strings.
   */
  public String getStringFunctions() throws SQLException {
    try {
      return remoteMetaData.getStringFunctions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public String getSystemFunctions() throws SQLException {
    try {
      return remoteMetaData.getSystemFunctions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Patterns forwarded unchanged; result wrapped per call.
   */
  public ResultSet getTablePrivileges(String catalog,
                                      String schemaPattern,
                                      String tableNamePattern) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getTablePrivileges(catalog,
          schemaPattern,tableNamePattern));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * No arguments; the type names it lists are what getTables accepts in its types array.
   */
  public ResultSet getTableTypes() throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getTableTypes());
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The types array reference is handed to remoteMetaData as is; this class neither copies nor
   * checks it, so a null array is forwarded as null.
   */
  public ResultSet getTables(String catalog,
                             String schemaPattern,
                             String tableNamePattern,
                             String[] types) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getTables(catalog,
          schemaPattern,tableNamePattern,types));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged like the other function-list getters.
   */
  public String getTimeDateFunctions() throws SQLException {
    try {
      return remoteMetaData.getTimeDateFunctions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * No arguments; a new SerializableResultSet wraps the remote answer on each call.
   */
  public ResultSet getTypeInfo() throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getTypeInfo());
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The int[] types array is forwarded as is, the same way getTables forwards its String[] array.
   */
  public ResultSet getUDTs(String catalog,
                           String schemaPattern,
                           String typeNamePattern,
                           int[] types) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getUDTs(catalog,
          schemaPattern,typeNamePattern,types));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The URL string is the remote side's answer and is returned unchanged.
   */
  public String getURL() throws SQLException {
    try {
      return remoteMetaData.getURL();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Returned unchanged; no local user name is substituted.
   */
  public String getUserName() throws SQLException {
    try {
      return remoteMetaData.getUserName();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Three plain names forwarded in order; the answer is wrapped per call.
   */
  public ResultSet getVersionColumns(String catalog, String schema,
                                     String table) throws SQLException {
    try {
      return new SerializableResultSet(remoteMetaData.getVersionColumns(catalog,
          schema,table));
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The type argument is forwarded unchecked, as in deletesAreDetected and updatesAreDetected.
   */
  public boolean insertsAreDetected(int type) throws SQLException {
    try {
      return remoteMetaData.insertsAreDetected(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Needed alongside getCatalogSeparator to place the catalog in a qualified name; both are remote
   * calls.
   */
  public boolean isCatalogAtStart() throws SQLException {
    try {
      return remoteMetaData.isCatalogAtStart();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged; this class performs no writes and enforces nothing based on the answer.
   */
  public boolean isReadOnly() throws SQLException {
    try {
      return remoteMetaData.isReadOnly();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded as is.
   */
  public boolean nullPlusNonNullIsNull() throws SQLException {
    try {
      return remoteMetaData.nullPlusNonNullIsNull();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The four null-ordering queries are separate remote calls, so a caller that needs all of them
   * makes four calls.
   */
  public boolean nullsAreSortedAtEnd() throws SQLException {
    try {
      return remoteMetaData.nullsAreSortedAtEnd();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean nullsAreSortedAtStart() throws SQLException {
    try {
      return remoteMetaData.nullsAreSortedAtStart();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean nullsAreSortedHigh() throws SQLException {
    try {
      return remoteMetaData.nullsAreSortedHigh();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean nullsAreSortedLow() throws SQLException {
    try {
      return remoteMetaData.nullsAreSortedLow();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The type argument is forwarded unchecked; the three others-visibility methods share this rule.
   */
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.othersDeletesAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.othersInsertsAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.othersUpdatesAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three own-visibility methods mirror the others-visibility ones above, each forwarding type
   * unchanged.
   */
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.ownDeletesAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.ownInsertsAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    try {
      return remoteMetaData.ownUpdatesAreVisible(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The six stores-case methods are separate remote calls with no shared or combined answer.
   */
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesLowerCaseIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesLowerCaseQuotedIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesMixedCaseIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesMixedCaseQuotedIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesUpperCaseIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    try {
      return remoteMetaData.storesUpperCaseQuotedIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three ANSI92 level queries are independent remote calls; no level is inferred from another
   * here.
   */
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    try {
      return remoteMetaData.supportsANSI92EntryLevelSQL();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsANSI92FullSQL() throws SQLException {
    try {
      return remoteMetaData.supportsANSI92FullSQL();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    try {
      return remoteMetaData.supportsANSI92IntermediateSQL();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged.
   */
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    try {
      return remoteMetaData.supportsAlterTableWithAddColumn();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    try {
      return remoteMetaData.supportsAlterTableWithDropColumn();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded; the answer is not used elsewhere in this class.
   */
  public boolean supportsBatchUpdates() throws SQLException {
    try {
      return remoteMetaData.supportsBatchUpdates();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The five catalog-placement queries each make their own remote call.
   */
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    try {
      return remoteMetaData.supportsCatalogsInDataManipulation();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsCatalogsInIndexDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsCatalogsInPrivilegeDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    try {
      return remoteMetaData.supportsCatalogsInProcedureCalls();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsCatalogsInTableDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsColumnAliasing() throws SQLException {
    try {
      return remoteMetaData.supportsColumnAliasing();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The no-argument form asks in general; the overload below takes a specific pair of type codes.
   */
  public boolean supportsConvert() throws SQLException {
    try {
      return remoteMetaData.supportsConvert();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * fromType and toType are both ints forwarded in that order, so swapping them compiles but asks
   * about the opposite conversion.
   */
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    try {
      return remoteMetaData.supportsConvert(fromType,toType);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three grammar-level queries are independent remote calls.
   */
  public boolean supportsCoreSQLGrammar() throws SQLException {
    try {
      return remoteMetaData.supportsCoreSQLGrammar();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException {
    try {
      return remoteMetaData.supportsCorrelatedSubqueries();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The transaction-capability queries are separate calls; this class does not derive one answer
   * from another.
   */
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws
      SQLException {
    try {
      return remoteMetaData.supportsDataDefinitionAndDataManipulationTransactions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    try {
      return remoteMetaData.supportsDataManipulationTransactionsOnly();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    try {
      return remoteMetaData.supportsDifferentTableCorrelationNames();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException {
    try {
      return remoteMetaData.supportsExpressionsInOrderBy();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged.
   */
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    try {
      return remoteMetaData.supportsExtendedSQLGrammar();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The full, limited and general outer-join queries are three independent calls.
   */
  public boolean supportsFullOuterJoins() throws SQLException {
    try {
      return remoteMetaData.supportsFullOuterJoins();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The three GROUP BY queries are separate remote calls.
   */
  public boolean supportsGroupBy() throws SQLException {
    try {
      return remoteMetaData.supportsGroupBy();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException {
    try {
      return remoteMetaData.supportsGroupByBeyondSelect();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsGroupByUnrelated() throws SQLException {
    try {
      return remoteMetaData.supportsGroupByUnrelated();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    try {
      return remoteMetaData.supportsIntegrityEnhancementFacility();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded; the escape character itself comes from getSearchStringEscape.
   */
  public boolean supportsLikeEscapeClause() throws SQLException {
    try {
      return remoteMetaData.supportsLikeEscapeClause();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsLimitedOuterJoins() throws SQLException {
    try {
      return remoteMetaData.supportsLimitedOuterJoins();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException {
    try {
      return remoteMetaData.supportsMinimumSQLGrammar();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Distinct from storesMixedCaseIdentifiers, and each is its own remote call.
   */
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    try {
      return remoteMetaData.supportsMixedCaseIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    try {
      return remoteMetaData.supportsMixedCaseQuotedIdentifiers();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged.
   */
  public boolean supportsMultipleResultSets() throws SQLException {
    try {
      return remoteMetaData.supportsMultipleResultSets();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsMultipleTransactions() throws SQLException {
    try {
      return remoteMetaData.supportsMultipleTransactions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsNonNullableColumns() throws SQLException {
    try {
      return remoteMetaData.supportsNonNullableColumns();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The four open-cursor and open-statement queries each make their own remote call.
   */
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    try {
      return remoteMetaData.supportsOpenCursorsAcrossCommit();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    try {
      return remoteMetaData.supportsOpenCursorsAcrossRollback();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    try {
      return remoteMetaData.supportsOpenStatementsAcrossCommit();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    try {
      return remoteMetaData.supportsOpenStatementsAcrossRollback();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsOrderByUnrelated() throws SQLException {
    try {
      return remoteMetaData.supportsOrderByUnrelated();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsOuterJoins() throws SQLException {
    try {
      return remoteMetaData.supportsOuterJoins();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Positioned delete and update are answered by separate calls.
   */
  public boolean supportsPositionedDelete() throws SQLException {
    try {
      return remoteMetaData.supportsPositionedDelete();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsPositionedUpdate() throws SQLException {
    try {
      return remoteMetaData.supportsPositionedUpdate();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * type and concurrency are both ints forwarded in that order; neither is checked against the
   * ResultSet constants here.
   */
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws
      SQLException {
    try {
      return remoteMetaData.supportsResultSetConcurrency(type,concurrency);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The type is forwarded without a range check.
   */
  public boolean supportsResultSetType(int type) throws SQLException {
    try {
      return remoteMetaData.supportsResultSetType(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The five schema-placement queries mirror the catalog ones, each its own remote call.
   */
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    try {
      return remoteMetaData.supportsSchemasInDataManipulation();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsSchemasInIndexDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsSchemasInPrivilegeDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    try {
      return remoteMetaData.supportsSchemasInProcedureCalls();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    try {
      return remoteMetaData.supportsSchemasInTableDefinitions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSelectForUpdate() throws SQLException {
    try {
      return remoteMetaData.supportsSelectForUpdate();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Forwarded unchanged.
   */
  public boolean supportsStoredProcedures() throws SQLException {
    try {
      return remoteMetaData.supportsStoredProcedures();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The four subquery queries are independent remote calls.
   */
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    try {
      return remoteMetaData.supportsSubqueriesInComparisons();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSubqueriesInExists() throws SQLException {
    try {
      return remoteMetaData.supportsSubqueriesInExists();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSubqueriesInIns() throws SQLException {
    try {
      return remoteMetaData.supportsSubqueriesInIns();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    try {
      return remoteMetaData.supportsSubqueriesInQuantifieds();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsTableCorrelationNames() throws SQLException {
    try {
      return remoteMetaData.supportsTableCorrelationNames();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * The level is forwarded unchecked; a value outside the Connection.TRANSACTION_* constants is
   * left to the remote side.
   */
  public boolean supportsTransactionIsolationLevel(int level) throws
      SQLException {
    try {
      return remoteMetaData.supportsTransactionIsolationLevel(level);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsTransactions() throws SQLException {
    try {
      return remoteMetaData.supportsTransactions();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Union and union-all are separate calls.
   */
  public boolean supportsUnion() throws SQLException {
    try {
      return remoteMetaData.supportsUnion();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  public boolean supportsUnionAll() throws SQLException {
    try {
      return remoteMetaData.supportsUnionAll();
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * type forwarded unchecked, as in deletesAreDetected and insertsAreDetected.
   */
  public boolean updatesAreDetected(int type) throws SQLException {
    try {
      return remoteMetaData.updatesAreDetected(type);
    }
    catch (RemoteException e) {
      throw new SQLException(e.toString(), "Remote database access", 655616);
    }
  }

  /**
   * Answered locally without a remote call, so it cannot fail; the throws clause is there only
   * because the interface declares it.
   */
  public boolean usesLocalFilePerTable() throws SQLException{
    return false;
  }

  /**
   * Also answered locally with false and no remote call.
   */
  public boolean usesLocalFiles() throws SQLException {
    return false;
  }


	// ---- JDBC 3 and 4 members; the remote metadata has none of them ----

	public boolean supportsSavepoints() throws SQLException {
		// Answered locally; savepoints are reported as unsupported without asking the remote side.
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		// Fixed local answer, no remote call.
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		// Fixed local answer; generatedKeyAlwaysReturned below is false as well.
		return false;
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// True only for CLOSE_CURSORS_AT_COMMIT. For example, ResultSet.HOLD_CURSORS_OVER_COMMIT
		// gives false, and any other int also gives false.
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		// Matches supportsResultSetHoldability, which answers true for this value alone.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * The database is the driver on the server, so it has the driver's version.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		// Because this method may throw SQLException, a RemoteException is reported here, whereas
		// getDriverMajorVersion answers 0 for the same remote failure.
		try {
			return remoteMetaData.getDriverMajorVersion();
		} catch (RemoteException e) {
			// Same conversion as the other forwarded methods.
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getDatabaseMinorVersion() throws SQLException {
		// Reads the driver minor version, like getDatabaseMajorVersion reads the driver major
		// version.
		try {
			return remoteMetaData.getDriverMinorVersion();
		} catch (RemoteException e) {
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getJDBCMajorVersion() throws SQLException {
		// A fixed local value; together with getJDBCMinorVersion this class reports JDBC level 4.2
		// without asking the remote side.
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		// Fixed local value paired with getJDBCMajorVersion.
		return 2;
	}

	public int getSQLStateType() throws SQLException {
		// Fixed local answer, not asked of the remote side.
		return DatabaseMetaData.sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
		// Reports that row ids are not supported, with no remote call.
		return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		// Fixed local answer.
		return false;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Thrown for every argument pair, including two nulls; callers must use the no-argument
		// getSchemas instead.
		throw new java.sql.SQLFeatureNotSupportedException("The remote metadata lists all schemas only");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		// SQLFeatureNotSupportedException is a subclass of SQLException, so a caller that catches
		// SQLException also catches this.
		throw new java.sql.SQLFeatureNotSupportedException("getAttributes is not supported");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		// Thrown on every call whatever the arguments, with no remote call.
		throw new java.sql.SQLFeatureNotSupportedException("getSuperTypes is not supported");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		// Thrown on every call with no remote call.
		throw new java.sql.SQLFeatureNotSupportedException("getSuperTables is not supported");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// Thrown on every call.
		throw new java.sql.SQLFeatureNotSupportedException("getClientInfoProperties is not supported");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		// Thrown on every call, so stored functions cannot be listed through this class.
		throw new java.sql.SQLFeatureNotSupportedException("getFunctions is not supported");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		// Thrown on every call, the same as getFunctions.
		throw new java.sql.SQLFeatureNotSupportedException("getFunctionColumns is not supported");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// Thrown on every call.
		throw new java.sql.SQLFeatureNotSupportedException("getPseudoColumns is not supported");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be returned. For example, unwrap(DatabaseMetaData.class)
		// returns this, while unwrap(Connection.class) reaches the throw below; a null iface
		// throws NullPointerException from the isInstance call.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// This SQLException carries only a message, with no SQLState or vendor code.
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Gives the same answer unwrap relies on, so unwrap succeeds exactly when this returns
		// true.
		return iface.isInstance(this);
	}
}
