/*
 * Declares the remote form of database metadata queries. Capability flags, limits, names and terms
 * come back as plain values, while catalog, table, column, key, procedure and privilege listings
 * come back as RemoteResultSet and the owning connection as RemoteConnection. Because the
 * interface extends java.rmi.Remote, each method is one remote invocation whose arguments and
 * non-remote results travel as serialized copies, and every method must declare RemoteException.
 * Every method except the two driver-version getters may also raise SQLException from the database
 * side.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Interface members are implicitly abstract in Java, so the explicit modifiers change nothing. An
 * implementation has to be exported through RMI before a client can call it through a stub.
 */
public abstract interface RemoteDatabaseMetaData
  extends Remote
{
  /**
   * Flags like this take no arguments, so each is one round trip returning one boolean. A client
   * checking many capabilities pays one round trip per flag, since nothing here caches answers.
   */
  public abstract boolean allProceduresAreCallable()
    throws RemoteException, SQLException;
  
  public abstract boolean allTablesAreSelectable()
    throws RemoteException, SQLException;
  
  /**
   * scope and nullable travel as primitive values. The listing comes back as this package's
   * RemoteResultSet, not as a java.sql.ResultSet, so a client works with the remote interface.
   */
  public abstract RemoteResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
    throws RemoteException, SQLException;
  
  public abstract boolean dataDefinitionCausesTransactionCommit()
    throws RemoteException, SQLException;
  
  public abstract boolean dataDefinitionIgnoredInTransactions()
    throws RemoteException, SQLException;
  
  /**
   * type is a plain int code that the interface cannot validate, so an unsupported code can be
   * rejected only by the implementation. The same holds for insertsAreDetected, updatesAreDetected
   * and the six visibility methods taking type.
   */
  public abstract boolean deletesAreDetected(int type)
    throws RemoteException, SQLException;
  
  /**
   * Each String argument, including a null one, is serialized separately, and its meaning is
   * decided by the implementation.
   */
  public abstract RemoteResultSet getPrimaryKeys(String catalog, String schema, String table)
    throws RemoteException, SQLException;
  
  public abstract boolean doesMaxRowSizeIncludeBlobs()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getCatalogs()
    throws RemoteException, SQLException;
  
  /**
   * The separator and term getters return Strings computed on the server side, and each call
   * fetches a fresh copy.
   */
  public abstract String getCatalogSeparator()
    throws RemoteException, SQLException;
  
  public abstract String getCatalogTerm()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
    throws RemoteException, SQLException;
  
  /**
   * The owning connection comes back as RemoteConnection, so code can move from metadata back to
   * its connection while staying within the remote interfaces.
   */
  public abstract RemoteConnection getConnection()
    throws RemoteException, SQLException;
  
  /**
   * Six separate String arguments cross the wire in this order; they are neither grouped nor
   * checked on the client.
   */
  public abstract RemoteResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
    throws RemoteException, SQLException;
  
  /**
   * Product name and version describe the database the implementation talks to, not anything on
   * the client.
   */
  public abstract String getDatabaseProductName()
    throws RemoteException, SQLException;
  
  public abstract String getDatabaseProductVersion()
    throws RemoteException, SQLException;
  
  public abstract int getDefaultTransactionIsolation()
    throws RemoteException, SQLException;
  
  /**
   * Only RemoteException is declared, so an implementation cannot throw a checked SQLException
   * here, and callers need catch only the transport failure. getDriverMinorVersion follows the
   * same rule.
   */
  public abstract int getDriverMajorVersion()
    throws RemoteException;
  
  public abstract int getDriverMinorVersion()
    throws RemoteException;
  
  public abstract String getDriverName()
    throws RemoteException, SQLException;
  
  public abstract String getDriverVersion()
    throws RemoteException, SQLException;
  
  /**
   * Exported and imported key listings take the same three arguments, and both return
   * RemoteResultSet.
   */
  public abstract RemoteResultSet getExportedKeys(String catalog, String schema, String table)
    throws RemoteException, SQLException;
  
  public abstract String getExtraNameCharacters()
    throws RemoteException, SQLException;
  
  public abstract String getIdentifierQuoteString()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getImportedKeys(String catalog, String schema, String table)
    throws RemoteException, SQLException;
  
  /**
   * The two booleans are serialized as primitives and read only by the implementation.
   */
  public abstract RemoteResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
    throws RemoteException, SQLException;
  
  /**
   * The limit getters from here through getMaxUserNameLength return int. The interface fixes only
   * that type, so any special meaning of zero comes from the implementation.
   */
  public abstract int getMaxBinaryLiteralLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxCatalogNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxCharLiteralLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnsInGroupBy()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnsInIndex()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnsInOrderBy()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnsInSelect()
    throws RemoteException, SQLException;
  
  public abstract int getMaxColumnsInTable()
    throws RemoteException, SQLException;
  
  public abstract int getMaxConnections()
    throws RemoteException, SQLException;
  
  public abstract int getMaxCursorNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxIndexLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxSchemaNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxProcedureNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxRowSize()
    throws RemoteException, SQLException;
  
  public abstract int getMaxStatementLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxStatements()
    throws RemoteException, SQLException;
  
  public abstract int getMaxTableNameLength()
    throws RemoteException, SQLException;
  
  public abstract int getMaxTablesInSelect()
    throws RemoteException, SQLException;
  
  public abstract int getMaxUserNameLength()
    throws RemoteException, SQLException;
  
  /**
   * Function lists arrive as one String rather than a collection, so any splitting into names is
   * left to the caller.
   */
  public abstract String getNumericFunctions()
    throws RemoteException, SQLException;
  
  /**
   * The procedure listings use pattern-named arguments like getColumns, and each call builds its
   * result on the remote side.
   */
  public abstract RemoteResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
    throws RemoteException, SQLException;
  
  public abstract String getProcedureTerm()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
    throws RemoteException, SQLException;
  
  public abstract String getSchemaTerm()
    throws RemoteException, SQLException;
  
  public abstract String getSearchStringEscape()
    throws RemoteException, SQLException;
  
  public abstract String getSQLKeywords()
    throws RemoteException, SQLException;
  
  public abstract String getStringFunctions()
    throws RemoteException, SQLException;
  
  /**
   * Even no-argument listings such as this one return a RemoteResultSet rather than an array of
   * values.
   */
  public abstract RemoteResultSet getTableTypes()
    throws RemoteException, SQLException;
  
  /**
   * The parameter name is odd as it stands, but callers are unaffected because Java matches
   * arguments by position and type.
   */
  public abstract RemoteResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNameaPattern)
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getVersionColumns(String catalog, String schema, String table)
    throws RemoteException, SQLException;
  
  public abstract String getSystemFunctions()
    throws RemoteException, SQLException;
  
  public abstract String getTimeDateFunctions()
    throws RemoteException, SQLException;
  
  /**
   * Four Strings go over the wire, and any pattern matching on them happens in the implementation.
   */
  public abstract RemoteResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getSchemas()
    throws RemoteException, SQLException;
  
  /**
   * types is an array, so the server receives a serialized copy. A null array stays null, which
   * lets the implementation tell it apart from an empty one.
   */
  public abstract RemoteResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getTypeInfo()
    throws RemoteException, SQLException;
  
  /**
   * Unlike getTables, the type filter here is an int array; it is copied to the server in the same
   * way.
   */
  public abstract RemoteResultSet getUDTs(String catalog, String schemaPattern, String tableNamePattern, int[] types)
    throws RemoteException, SQLException;
  
  /**
   * The user name and URL are the implementation's own view, computed where it runs, so they can
   * differ from anything the client used to connect.
   */
  public abstract String getUserName()
    throws RemoteException, SQLException;
  
  public abstract String getURL()
    throws RemoteException, SQLException;
  
  public abstract boolean insertsAreDetected(int type)
    throws RemoteException, SQLException;
  
  /**
   * isCatalogAtStart returns a boolean, which pairs with the separator String from
   * getCatalogSeparator.
   */
  public abstract boolean isCatalogAtStart()
    throws RemoteException, SQLException;
  
  public abstract boolean isReadOnly()
    throws RemoteException, SQLException;
  
  public abstract boolean nullPlusNonNullIsNull()
    throws RemoteException, SQLException;
  
  /**
   * The four null-ordering flags are separate calls, so a client reads each one with its own round
   * trip.
   */
  public abstract boolean nullsAreSortedAtEnd()
    throws RemoteException, SQLException;
  
  public abstract boolean nullsAreSortedAtStart()
    throws RemoteException, SQLException;
  
  public abstract boolean nullsAreSortedHigh()
    throws RemoteException, SQLException;
  
  public abstract boolean nullsAreSortedLow()
    throws RemoteException, SQLException;
  
  /**
   * The six visibility methods each take a type code and answer for that one code per call.
   */
  public abstract boolean othersDeletesAreVisible(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean othersInsertsAreVisible(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean othersUpdatesAreVisible(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean ownDeletesAreVisible(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean ownInsertsAreVisible(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean ownUpdatesAreVisible(int type)
    throws RemoteException, SQLException;
  
  /**
   * The six identifier-case flags also cost one remote call each.
   */
  public abstract boolean storesLowerCaseIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean storesLowerCaseQuotedIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean storesMixedCaseIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean storesMixedCaseQuotedIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean storesUpperCaseIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean storesUpperCaseQuotedIdentifiers()
    throws RemoteException, SQLException;
  
  /**
   * The three ANSI92 level flags are independent calls, and the interface does not relate them.
   */
  public abstract boolean supportsANSI92EntryLevelSQL()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsANSI92FullSQL()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsANSI92IntermediateSQL()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsAlterTableWithAddColumn()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsAlterTableWithDropColumn()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsBatchUpdates()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCatalogsInDataManipulation()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCatalogsInIndexDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCatalogsInPrivilegeDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCatalogsInProcedureCalls()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCatalogsInTableDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsColumnAliasing()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsConvert()
    throws RemoteException, SQLException;
  
  /**
   * This overload of supportsConvert takes a pair of type codes. RMI identifies remote methods by
   * full signature, so both overloads can coexist on one remote interface.
   */
  public abstract boolean supportsConvert(int fromType, int toType)
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCoreSQLGrammar()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsCorrelatedSubqueries()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsDataDefinitionAndDataManipulationTransactions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsDataManipulationTransactionsOnly()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsDifferentTableCorrelationNames()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsExpressionsInOrderBy()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsExtendedSQLGrammar()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsFullOuterJoins()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsGroupBy()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsGroupByBeyondSelect()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsGroupByUnrelated()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsIntegrityEnhancementFacility()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsLikeEscapeClause()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsLimitedOuterJoins()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsMinimumSQLGrammar()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsMixedCaseIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsMixedCaseQuotedIdentifiers()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsMultipleResultSets()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsMultipleTransactions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsNonNullableColumns()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOpenCursorsAcrossCommit()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOpenCursorsAcrossRollback()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOpenStatementsAcrossCommit()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOpenStatementsAcrossRollback()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOrderByUnrelated()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsOuterJoins()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsPositionedDelete()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsPositionedUpdate()
    throws RemoteException, SQLException;
  
  /**
   * Both codes are plain ints checked only by the implementation; each combination costs its own
   * call.
   */
  public abstract boolean supportsResultSetConcurrency(int type, int concurrency)
    throws RemoteException, SQLException;
  
  /**
   * The single type code follows the same rule as the two-code form above.
   */
  public abstract boolean supportsResultSetType(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSchemasInDataManipulation()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSchemasInIndexDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSchemasInPrivilegeDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSchemasInProcedureCalls()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSchemasInTableDefinitions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSelectForUpdate()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsStoredProcedures()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSubqueriesInComparisons()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSubqueriesInExists()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSubqueriesInIns()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsSubqueriesInQuantifieds()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsTableCorrelationNames()
    throws RemoteException, SQLException;
  
  /**
   * level is an int code that the interface does not validate.
   */
  public abstract boolean supportsTransactionIsolationLevel(int level)
    throws RemoteException, SQLException;
  
  public abstract boolean supportsTransactions()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsUnion()
    throws RemoteException, SQLException;
  
  public abstract boolean supportsUnionAll()
    throws RemoteException, SQLException;
  
  public abstract boolean updatesAreDetected(int type)
    throws RemoteException, SQLException;
  
  public abstract boolean usesLocalFilePerTable()
    throws RemoteException, SQLException;
  
  /**
   * Like every member here, the answer is computed where the implementation runs, not on the
   * client.
   */
  public abstract boolean usesLocalFiles()
    throws RemoteException, SQLException;
}
