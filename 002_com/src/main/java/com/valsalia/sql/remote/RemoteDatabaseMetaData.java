/*
 * Adapts a remote metadata stub to the JDBC DatabaseMetaData interface, so client code can query a
 * database's capabilities and catalogue through ordinary JDBC calls. Each call flows straight
 * through: the arguments go to the stub unchanged, and its answer is returned as is, or wrapped in
 * a new CachingRemoteResultSet for catalogue queries. A RemoteException is replaced by the
 * exception ErrorFactory.create builds from it and one fixed code. The object holds only the two
 * references set at construction and caches nothing, so methods can be called in any order and
 * each forwarding call reaches the stub again.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Client-side DatabaseMetaData for a remote connection. Almost every method forwards to a
 * RemoteDatabaseMetaDataStub over RMI and reports a RemoteException as an SQLException. The
 * exceptions are getConnection, the driver version getters that swallow failures, and the methods
 * answered with local constants.
 */
public class RemoteDatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Used only by getConnection. Being private and assigned only in the constructor, it refers to
	 * the same object for this instance's whole life.
	 */
	private RemoteConnection connection = null;
	/**
	 * Target of every forwarding method. It is assigned once, so all calls go to the same stub. If
	 * that stub stops answering, every forwarding method fails with the translated exception,
	 * except the two driver version getters, which fall back to 0.
	 */
	private RemoteDatabaseMetaDataStub remoteMetaData = null;
	/**
	 * Package-private, so only classes in com.valsalia.sql.remote can create instances. Neither
	 * argument is checked. A null remoteMetaData surfaces as a NullPointerException on the first
	 * forwarded call, not here. A null connection is simply handed back by getConnection.
	 */
	RemoteDatabaseMetaData(final RemoteConnection connection, final RemoteDatabaseMetaDataStub remoteMetaData)
	{
		// Stored without a copy or a check. The caller keeps ownership, and this exact instance is
		// what getConnection later returns.
		this.connection = connection;
		// Nothing is fetched from the stub here, so construction cannot fail on connectivity. A
		// broken stub shows up only on the first forwarded call.
		this.remoteMetaData = remoteMetaData;
	}
	/**
	 * Template for the forwarding methods below. Call the stub with the same arguments and return
	 * its value unchanged. On RemoteException, throw what ErrorFactory.create builds from that
	 * cause and the code 655616, the same code in every method. Only RemoteException is caught, so
	 * any other exception from the stub passes through untouched.
	 */
	public boolean allProceduresAreCallable() throws SQLException{try{return remoteMetaData.allProceduresAreCallable();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean allTablesAreSelectable() throws SQLException{try{return remoteMetaData.allTablesAreSelectable();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The string comes from the stub verbatim. A null answer reaches the caller as null, not as an
	 * empty string.
	 */
	public String getURL() throws SQLException{try{return remoteMetaData.getURL();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getUserName() throws SQLException{try{return remoteMetaData.getUserName();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Nothing is remembered between calls, so each call asks the stub afresh. Two calls can return
	 * different answers if the stub's answer changes in between.
	 */
	public boolean isReadOnly() throws SQLException{try{return remoteMetaData.isReadOnly();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Learning the null ordering takes up to four separate stub calls, one for each of these
	 * methods. Nothing here batches them or derives one answer from another.
	 */
	public boolean nullsAreSortedHigh() throws SQLException{try{return remoteMetaData.nullsAreSortedHigh();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean nullsAreSortedLow() throws SQLException{try{return remoteMetaData.nullsAreSortedLow();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean nullsAreSortedAtStart() throws SQLException{try{return remoteMetaData.nullsAreSortedAtStart();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean nullsAreSortedAtEnd() throws SQLException{try{return remoteMetaData.nullsAreSortedAtEnd();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The product name and version are whatever the stub reports. This class adds nothing of its
	 * own to either string.
	 */
	public String getDatabaseProductName() throws SQLException{try{return remoteMetaData.getDatabaseProductName();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getDatabaseProductVersion() throws SQLException{try{return remoteMetaData.getDatabaseProductVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getDriverName() throws SQLException{try{return remoteMetaData.getDriverName();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Unlike the two int getters below, this String getter declares SQLException, so a failure
	 * reaches the caller instead of being replaced by a default.
	 */
	public String getDriverVersion() throws SQLException{try{return remoteMetaData.getDriverVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * DatabaseMetaData declares getDriverMajorVersion without a throws clause, so no checked
	 * SQLException may leave this method. A RemoteException is therefore swallowed and 0 returned.
	 * A caller cannot tell a failed call from a driver whose major version really is 0.
	 */
	public int getDriverMajorVersion(){try{return remoteMetaData.getDriverMajorVersion();}catch(final RemoteException e){}return 0;}
	/**
	 * Same fallback as the major version. For example, if the major call succeeds with 4 and this
	 * call hits a RemoteException, the caller assembles version 4.0, with no sign that the minor
	 * part failed.
	 */
	public int getDriverMinorVersion(){try{return remoteMetaData.getDriverMinorVersion();}catch(final RemoteException e){}return 0;}
	/**
	 * Answered locally with no stub call. It never throws, and its answer stays the same whatever
	 * the stub would report.
	 */
	public boolean usesLocalFiles() throws SQLException{	return false;}
	public boolean usesLocalFilePerTable() throws SQLException{return false;}
	/**
	 * Each of the eight identifier-case queries that follow is its own stub call. A caller
	 * deciding how to fold identifier case may issue all eight.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException{try{return remoteMetaData.supportsMixedCaseIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesUpperCaseIdentifiers() throws SQLException{try{return remoteMetaData.storesUpperCaseIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesLowerCaseIdentifiers() throws SQLException{try{return remoteMetaData.storesLowerCaseIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesMixedCaseIdentifiers() throws SQLException{try{return remoteMetaData.storesMixedCaseIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException{try{return remoteMetaData.supportsMixedCaseQuotedIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException{try{return remoteMetaData.storesUpperCaseQuotedIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException{try{return remoteMetaData.storesLowerCaseQuotedIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException{try{return remoteMetaData.storesMixedCaseQuotedIdentifiers();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Forwarded rather than assumed, so the quote string matches what the stub reports. Callers
	 * paste it verbatim into the SQL they build.
	 */
	public String getIdentifierQuoteString() throws SQLException{try{return remoteMetaData.getIdentifierQuoteString();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getSQLKeywords() throws SQLException{try{return remoteMetaData.getSQLKeywords();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getNumericFunctions() throws SQLException{try{return remoteMetaData.getNumericFunctions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getStringFunctions() throws SQLException{try{return remoteMetaData.getStringFunctions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getSystemFunctions() throws SQLException{try{return remoteMetaData.getSystemFunctions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getTimeDateFunctions() throws SQLException{try{return remoteMetaData.getTimeDateFunctions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The escape string applies to the pattern arguments of the ResultSet methods below. Those
	 * arguments go to the same stub, so the escape and the pattern matching are answered by one
	 * source.
	 */
	public String getSearchStringEscape() throws SQLException{try{return remoteMetaData.getSearchStringEscape();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getExtraNameCharacters() throws SQLException{try{return remoteMetaData.getExtraNameCharacters();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsAlterTableWithAddColumn() throws SQLException{try{return remoteMetaData.supportsAlterTableWithAddColumn();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsAlterTableWithDropColumn() throws SQLException{try{return remoteMetaData.supportsAlterTableWithDropColumn();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsColumnAliasing() throws SQLException{try{return remoteMetaData.supportsColumnAliasing();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean nullPlusNonNullIsNull() throws SQLException{try{return remoteMetaData.nullPlusNonNullIsNull();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsConvert() throws SQLException{try{return remoteMetaData.supportsConvert();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Both ints are java.sql.Types codes passed through without a range check. An unknown code is
	 * left entirely to the stub to judge.
	 */
	public boolean supportsConvert(final int fromType, final int toType) throws SQLException{try{return remoteMetaData.supportsConvert(fromType, toType);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsTableCorrelationNames() throws SQLException{try{return remoteMetaData.supportsTableCorrelationNames();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsDifferentTableCorrelationNames() throws SQLException{try{return remoteMetaData.supportsDifferentTableCorrelationNames();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsExpressionsInOrderBy() throws SQLException{try{return remoteMetaData.supportsExpressionsInOrderBy();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsOrderByUnrelated() throws SQLException{try{return remoteMetaData.supportsOrderByUnrelated();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The three GROUP BY queries are independent stub calls. No consistency between their answers
	 * is enforced on this side.
	 */
	public boolean supportsGroupBy() throws SQLException{try{return remoteMetaData.supportsGroupBy();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsGroupByUnrelated() throws SQLException{try{return remoteMetaData.supportsGroupByUnrelated();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsGroupByBeyondSelect() throws SQLException{try{return remoteMetaData.supportsGroupByBeyondSelect();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsLikeEscapeClause() throws SQLException{try{return remoteMetaData.supportsLikeEscapeClause();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsMultipleResultSets() throws SQLException{try{return remoteMetaData.supportsMultipleResultSets();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsMultipleTransactions() throws SQLException{try{return remoteMetaData.supportsMultipleTransactions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsNonNullableColumns() throws SQLException{try{return remoteMetaData.supportsNonNullableColumns();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The SQL grammar levels and the ANSI92 levels that follow are each asked separately. This
	 * class does not infer, say, minimum grammar support from core grammar support.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException{try{return remoteMetaData.supportsMinimumSQLGrammar();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCoreSQLGrammar() throws SQLException{try{return remoteMetaData.supportsCoreSQLGrammar();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsExtendedSQLGrammar() throws SQLException{try{return remoteMetaData.supportsExtendedSQLGrammar();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsANSI92EntryLevelSQL() throws SQLException{try{return remoteMetaData.supportsANSI92EntryLevelSQL();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsANSI92IntermediateSQL() throws SQLException{try{return remoteMetaData.supportsANSI92IntermediateSQL();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsANSI92FullSQL() throws SQLException{try{return remoteMetaData.supportsANSI92FullSQL();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsIntegrityEnhancementFacility() throws SQLException{try{return remoteMetaData.supportsIntegrityEnhancementFacility();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsOuterJoins() throws SQLException{try{return remoteMetaData.supportsOuterJoins();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsFullOuterJoins() throws SQLException{try{return remoteMetaData.supportsFullOuterJoins();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsLimitedOuterJoins() throws SQLException{try{return remoteMetaData.supportsLimitedOuterJoins();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Schema, procedure and catalog terms come back as the stub's strings. A null or empty answer
	 * is not replaced.
	 */
	public String getSchemaTerm() throws SQLException{try{return remoteMetaData.getSchemaTerm();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getProcedureTerm() throws SQLException{try{return remoteMetaData.getProcedureTerm();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getCatalogTerm() throws SQLException{try{return remoteMetaData.getCatalogTerm();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * isCatalogAtStart and getCatalogSeparator together tell a caller where and with what text to
	 * join a catalog name onto a table name. Each is a separate stub call.
	 */
	public boolean isCatalogAtStart() throws SQLException{try{return remoteMetaData.isCatalogAtStart();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public String getCatalogSeparator() throws SQLException{try{return remoteMetaData.getCatalogSeparator();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Schema and catalog usage flags, one stub call each, with no local defaults behind them.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException{try{return remoteMetaData.supportsSchemasInDataManipulation();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSchemasInProcedureCalls() throws SQLException{try{return remoteMetaData.supportsSchemasInProcedureCalls();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSchemasInTableDefinitions() throws SQLException{try{return remoteMetaData.supportsSchemasInTableDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSchemasInIndexDefinitions() throws SQLException{try{return remoteMetaData.supportsSchemasInIndexDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException{try{return remoteMetaData.supportsSchemasInPrivilegeDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCatalogsInDataManipulation() throws SQLException{try{return remoteMetaData.supportsCatalogsInDataManipulation();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCatalogsInProcedureCalls() throws SQLException{try{return remoteMetaData.supportsCatalogsInProcedureCalls();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCatalogsInTableDefinitions() throws SQLException{try{return remoteMetaData.supportsCatalogsInTableDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException{try{return remoteMetaData.supportsCatalogsInIndexDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException{try{return remoteMetaData.supportsCatalogsInPrivilegeDefinitions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Positioned delete and update support is reported by the stub alone. This class never checks
	 * statements against these answers.
	 */
	public boolean supportsPositionedDelete() throws SQLException{try{return remoteMetaData.supportsPositionedDelete();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsPositionedUpdate() throws SQLException{try{return remoteMetaData.supportsPositionedUpdate();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSelectForUpdate() throws SQLException{try{return remoteMetaData.supportsSelectForUpdate();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsStoredProcedures() throws SQLException{try{return remoteMetaData.supportsStoredProcedures();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSubqueriesInComparisons() throws SQLException{try{return remoteMetaData.supportsSubqueriesInComparisons();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSubqueriesInExists() throws SQLException{try{return remoteMetaData.supportsSubqueriesInExists();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSubqueriesInIns() throws SQLException{try{return remoteMetaData.supportsSubqueriesInIns();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsSubqueriesInQuantifieds() throws SQLException{try{return remoteMetaData.supportsSubqueriesInQuantifieds();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsCorrelatedSubqueries() throws SQLException{try{return remoteMetaData.supportsCorrelatedSubqueries();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsUnion() throws SQLException{try{return remoteMetaData.supportsUnion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsUnionAll() throws SQLException{try{return remoteMetaData.supportsUnionAll();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The four open-across-commit and open-across-rollback answers are forwarded unchanged.
	 * Nothing here acts on them, such as closing cursors on commit.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException{try{return remoteMetaData.supportsOpenCursorsAcrossCommit();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException{try{return remoteMetaData.supportsOpenCursorsAcrossRollback();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException{try{return remoteMetaData.supportsOpenStatementsAcrossCommit();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException{try{return remoteMetaData.supportsOpenStatementsAcrossRollback();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Per JDBC, a limit of 0 means no limit or unknown. The value is passed through untouched, so
	 * a 0 here must not be read as a limit of zero.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException{try{return remoteMetaData.getMaxBinaryLiteralLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxCharLiteralLength() throws SQLException{try{return remoteMetaData.getMaxCharLiteralLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnNameLength() throws SQLException{try{return remoteMetaData.getMaxColumnNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnsInGroupBy() throws SQLException{try{return remoteMetaData.getMaxColumnsInGroupBy();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnsInIndex() throws SQLException{try{return remoteMetaData.getMaxColumnsInIndex();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnsInOrderBy() throws SQLException{try{return remoteMetaData.getMaxColumnsInOrderBy();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnsInSelect() throws SQLException{try{return remoteMetaData.getMaxColumnsInSelect();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxColumnsInTable() throws SQLException{try{return remoteMetaData.getMaxColumnsInTable();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The connection limit is the stub's figure. No local limit is applied or counted by this
	 * class.
	 */
	public int getMaxConnections() throws SQLException{try{return remoteMetaData.getMaxConnections();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxCursorNameLength() throws SQLException{try{return remoteMetaData.getMaxCursorNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxIndexLength() throws SQLException{try{return remoteMetaData.getMaxIndexLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxSchemaNameLength() throws SQLException{try{return remoteMetaData.getMaxSchemaNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxProcedureNameLength() throws SQLException{try{return remoteMetaData.getMaxProcedureNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxCatalogNameLength() throws SQLException{try{return remoteMetaData.getMaxCatalogNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxRowSize() throws SQLException{try{return remoteMetaData.getMaxRowSize();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Tells whether getMaxRowSize above includes long binary and character columns. Both come from
	 * the stub, so read them together.
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException{try{return remoteMetaData.doesMaxRowSizeIncludeBlobs();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxStatementLength() throws SQLException{try{return remoteMetaData.getMaxStatementLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxStatements() throws SQLException{try{return remoteMetaData.getMaxStatements();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxTableNameLength() throws SQLException{try{return remoteMetaData.getMaxTableNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxTablesInSelect() throws SQLException{try{return remoteMetaData.getMaxTablesInSelect();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getMaxUserNameLength() throws SQLException{try{return remoteMetaData.getMaxUserNameLength();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Returns the stub's Connection TRANSACTION_ constant unchanged. No mapping to other isolation
	 * codes happens here.
	 */
	public int getDefaultTransactionIsolation() throws SQLException{try{return remoteMetaData.getDefaultTransactionIsolation();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsTransactions() throws SQLException{try{return remoteMetaData.supportsTransactions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The level goes to the stub as given. An out-of-range int is not rejected here but left to
	 * the stub.
	 */
	public boolean supportsTransactionIsolationLevel(final int level) throws SQLException{try{return remoteMetaData.supportsTransactionIsolationLevel(level);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException{try{return remoteMetaData.supportsDataDefinitionAndDataManipulationTransactions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException{try{return remoteMetaData.supportsDataManipulationTransactionsOnly();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * These two answers describe what data definition does inside a transaction. This class itself
	 * never starts or ends transactions.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException{try{return remoteMetaData.dataDefinitionCausesTransactionCommit();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException{try{return remoteMetaData.dataDefinitionIgnoredInTransactions();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Pattern for the catalogue queries. The stub call and the new CachingRemoteResultSet sit
	 * inside the same try, so a RemoteException from the stub is translated like any other. Every
	 * call builds a new wrapper, and null or empty arguments go through unchanged; per JDBC, a
	 * null catalog means "do not narrow by catalog".
	 */
	public ResultSet getProcedures(final String catalog, final String schemaPattern, final String procedureNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getProcedureColumns(final String catalog, final String schemaPattern, final String procedureNamePattern, final String columnNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The types array is neither copied nor checked. Per JDBC, null means every table type, and
	 * that choice is left to the stub.
	 */
	public ResultSet getTables(final String catalog, final String schemaPattern, final String tableNamePattern, final String types[]) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getTables(catalog, schemaPattern, tableNamePattern, types));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * This no-argument overload forwards to the stub like the other catalogue queries.
	 */
	public ResultSet getSchemas() throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getSchemas());}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getCatalogs() throws SQLException{	try{return new CachingRemoteResultSet(remoteMetaData.getCatalogs());}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}	}
	public ResultSet getTableTypes() throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getTableTypes());}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getColumns(final String catalog, final String schemaPattern, final String tableNamePattern, final String columnNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getColumnPrivileges(final String catalog, final String schema, final String table, final String columnNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getTablePrivileges(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * scope and nullable pass through unchanged. Whether scope is a valid bestRow constant is
	 * decided by the stub.
	 */
	public ResultSet getBestRowIdentifier(final String catalog, final String schema, final String table, final int scope, final boolean nullable) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getVersionColumns(final String catalog, final String schema, final String table) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getVersionColumns(catalog, schema, table));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getPrimaryKeys(final String catalog, final String schema, final String table) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getPrimaryKeys(catalog, schema, table));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getImportedKeys(final String catalog, final String schema, final String table) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getImportedKeys(catalog, schema, table));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getExportedKeys(final String catalog, final String schema, final String table) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getExportedKeys(catalog, schema, table));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The six names go to the stub in the same order as received. Swapping the parent and foreign
	 * arguments at a call site swaps their roles in the answer.
	 */
	public ResultSet getCrossReference(final String parentCatalog, final String parentSchema, final String parentTable, final String foreignCatalog, final String foreignSchema, final String foreignTable) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getTypeInfo() throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getTypeInfo());}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Per JDBC, unique limits the rows to unique indexes, and approximate allows estimated
	 * statistics. Both flags are forwarded without change.
	 */
	public ResultSet getIndexInfo(final String catalog, final String schema, final String table, final boolean unique, final boolean approximate) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getIndexInfo(catalog, schema, table, unique, approximate));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The int array carries Types codes for user-defined types. As with getTables, per JDBC a null
	 * array means all types, and the array is not checked here.
	 */
	public ResultSet getUDTs(final String catalog, final String schemaPattern, final String typeNamePattern, final int types[]) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Each of these detection and visibility queries takes a ResultSet type constant and forwards
	 * it unvalidated. A caller wanting full visibility for one type makes several stub calls.
	 */
	public boolean deletesAreDetected(final int type) throws SQLException{try{return remoteMetaData.deletesAreDetected(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean insertsAreDetected(final int type) throws SQLException{try{return remoteMetaData.insertsAreDetected(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean othersDeletesAreVisible(final int type) throws SQLException{try{return remoteMetaData.othersDeletesAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean othersInsertsAreVisible(final int type) throws SQLException{try{return remoteMetaData.othersInsertsAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean othersUpdatesAreVisible(final int type) throws SQLException{try{return remoteMetaData.othersUpdatesAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean ownDeletesAreVisible(final int type) throws SQLException{try{return remoteMetaData.ownDeletesAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean ownInsertsAreVisible(final int type) throws SQLException{try{return remoteMetaData.ownInsertsAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean ownUpdatesAreVisible(final int type) throws SQLException{try{return remoteMetaData.ownUpdatesAreVisible(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsBatchUpdates() throws SQLException{try{return remoteMetaData.supportsBatchUpdates();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The type and concurrency ints are forwarded as a pair. No combination is checked here.
	 */
	public boolean supportsResultSetConcurrency(final int type, final int concurrency) throws SQLException{try{return remoteMetaData.supportsResultSetConcurrency(type, concurrency);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsResultSetType(final int type) throws SQLException{try{return remoteMetaData.supportsResultSetType(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean updatesAreDetected(final int type) throws SQLException{try{return remoteMetaData.updatesAreDetected(type);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Makes no stub call, so it succeeds even when every forwarding method is failing.
	 */
	public Connection getConnection() throws SQLException{return connection;}
	public boolean supportsSavepoints() throws SQLException{try{return remoteMetaData.supportsSavepoints();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsNamedParameters() throws SQLException{try{return remoteMetaData.supportsNamedParameters();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsMultipleOpenResults() throws SQLException{try{return remoteMetaData.supportsMultipleOpenResults();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsGetGeneratedKeys() throws SQLException{try{return remoteMetaData.supportsGetGeneratedKeys();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * The super-type, super-table and attribute queries follow the same wrapping as the other
	 * catalogue queries.
	 */
	public ResultSet getSuperTypes(final String catalog, final String schemaPattern, final String typeNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getSuperTables(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public ResultSet getAttributes(final String catalog, final String schemaPattern, final String typeNamePattern, final String attributeNamePattern) throws SQLException{try{return new CachingRemoteResultSet(remoteMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsResultSetHoldability(final int holdability) throws SQLException{try{return remoteMetaData.supportsResultSetHoldability(holdability);}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Returns the stub's ResultSet holdability constant. Nothing in this class applies it to the
	 * result sets it wraps.
	 */
	public int getResultSetHoldability() throws SQLException{try{return remoteMetaData.getResultSetHoldability();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getDatabaseMajorVersion() throws SQLException{try{return remoteMetaData.getDatabaseMajorVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getDatabaseMinorVersion() throws SQLException{try{return remoteMetaData.getDatabaseMinorVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Unlike getDriverMajorVersion, the database and JDBC version getters declare SQLException. A
	 * failed stub call is reported instead of being mapped to 0.
	 */
	public int getJDBCMajorVersion() throws SQLException{try{return remoteMetaData.getJDBCMajorVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public int getJDBCMinorVersion() throws SQLException{try{return remoteMetaData.getJDBCMinorVersion();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	/**
	 * Returns the stub's SQLSTATE convention constant unchanged.
	 */
	public int getSQLStateType() throws SQLException{try{return remoteMetaData.getSQLStateType();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean locatorsUpdateCopy() throws SQLException{try{return remoteMetaData.locatorsUpdateCopy();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public boolean supportsStatementPooling() throws SQLException{try{return remoteMetaData.supportsStatementPooling();}catch(final RemoteException e){throw ErrorFactory.create(e, 655616);}}
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return null;
	}
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return null;
	}
	/**
	 * Like usesLocalFiles, this constant answer makes no stub call. It cannot throw and does not
	 * vary with what the stub would report.
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}
	public ResultSet getClientInfoProperties() throws SQLException {
		return null;
	}
	public ResultSet getFunctions(String catalog, String schemaPattern,
			String functionNamePattern) throws SQLException {
		return null;
	}
	public ResultSet getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern)
			throws SQLException {
		return null;
	}
	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return null;
	}
	/**
	 * Also answered locally with false, without a stub call.
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
