/*
 * Presents a standard JDBC DatabaseMetaData object on the client while the answers come from a
 * remote object reached through Java RMI. Almost every method forwards its call and arguments
 * unchanged to the single stored remote reference and returns the result. Calls that yield result
 * sets or a connection wrap the returned remote handle in a client-side ResultSet or Connection
 * class. A RemoteException from the remote side is turned into the exception built by
 * SQLState.SQLException with the code 655616, so callers only ever see SQL errors. A few methods
 * answer locally without any remote call, either with a fixed value or by throwing
 * SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.rmi;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Callers hold this as a plain java.sql.DatabaseMetaData, so every interface method must exist
 * here even when the remote side has no matching call; those methods are the local ones near the
 * end.
 */
public class RemoteDatabaseMetaData implements DatabaseMetaData {
	
	/**
	 * The only state of the object: the remote endpoint every delegating method calls. It is set
	 * once in the constructor and never reassigned, so all calls on one instance go to the same
	 * remote object.
	 */
	private RemoteDatabaseMetaData2 remote = null;

	/**
	 * Package-private, so only classes in com.valsalia.sql.rmi can build one. The argument is not
	 * checked for null; with null, each delegating method throws NullPointerException, which
	 * passes straight out because only RemoteException is caught.
	 */
	RemoteDatabaseMetaData(RemoteDatabaseMetaData2 remote) {
		this.remote = remote;
	}

	/**
	 * Shows the pattern the remote methods share: make one remote call, return its value as is,
	 * and map a RemoteException to an SQL error. Nothing is cached, so every call, even for a
	 * value that cannot change, is a new round trip.
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		try { 
			return remote.allProceduresAreCallable();
		} catch (RemoteException e) { 
			// Only the text of e.toString() reaches SQLState, so the class name and message
			// survive but the RemoteException object and its stack trace are not attached. For
			// example, new RemoteException("timeout") gives the text "java.rmi.RemoteException:
			// timeout" with code 655616.
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Same delegation as allProceduresAreCallable: the boolean comes from the remote side, and a
	 * transport failure becomes an SQL error instead of a false answer.
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		try {
			return remote.allTablesAreSelectable();
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The URL string is whatever the remote side reports. It is not built from client settings
	 * here, so it can differ from the address the client used to reach the RMI server.
	 */
	public String getURL() throws SQLException {
		try {
			return remote.getURL();
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Also taken from the remote side, so the user name is the one known to the remote database
	 * session, not a value stored on this client.
	 */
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

	/**
	 * The four null-sorting queries are separate remote calls. Combining them, for example
	 * checking high and at-start together, costs one round trip each, and any one of them can fail
	 * on its own.
	 */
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

	/**
	 * The product name and version strings describe the database behind the remote side, not this
	 * RMI layer.
	 */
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

	/**
	 * The driver name and version also come from the remote side, so they describe the server-side
	 * driver and not the client classes in this package.
	 */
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

	/**
	 * The only method that hides a remote failure: with no throws clause allowed by the interface,
	 * a RemoteException yields 0. A caller therefore gets 0 both when the remote side reports 0
	 * and when the call fails, and cannot tell the two apart.
	 */
	public int getDriverMajorVersion() {
		try {
			return remote.getDriverMajorVersion();
		} catch (RemoteException e) {
			return 0;
		}
	}

	/**
	 * Same rule as getDriverMajorVersion: a failed remote call returns 0 instead of throwing.
	 */
	public int getDriverMinorVersion() {
		try {
			return remote.getDriverMinorVersion();
		} catch (RemoteException e) {
			return 0;
		}
	}

	/**
	 * Answered locally with a fixed false; the remote side is never asked, so this never fails
	 * even when the remote link is down.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	/**
	 * Also a local constant false with no remote call, like usesLocalFiles.
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	/**
	 * The identifier-case queries that follow, unquoted and quoted, are each forwarded on their
	 * own; the client does not check that their answers agree with each other.
	 */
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

	/**
	 * The quote string is returned unchanged, so a caller building SQL text should use exactly
	 * this value, which may be a single space if the remote side reports that.
	 */
	public String getIdentifierQuoteString() throws SQLException {
		try {
			return remote.getIdentifierQuoteString();
		} catch (RemoteException e) {
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The keyword and function lists are returned as the remote side sends them, normally
	 * comma-separated, and are not split or checked here.
	 */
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

	/**
	 * The escape string is needed to match a literal underscore or percent sign in the pattern
	 * arguments of the result-set methods further down.
	 */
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

	/**
	 * Overload of supportsConvert: both type codes go to the remote side unchanged, so they are
	 * interpreted there and not checked against java.sql.Types here.
	 */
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

	/**
	 * The grammar-level and ANSI-level queries are answered one at a time by the remote side; no
	 * level is inferred from another on the client.
	 */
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

	/**
	 * The size and count limits that follow are passed through as ints unchanged; under the JDBC
	 * convention 0 means no limit or unknown, and nothing here turns 0 into another value.
	 */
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

	/**
	 * The connection limit reported is the remote database's, not a limit on how many RMI clients
	 * this layer accepts.
	 */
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

	/**
	 * The returned int is the remote side's level code, passed back without mapping; the values
	 * follow the Connection.TRANSACTION_* constants only if the remote side uses them.
	 */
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

	/**
	 * The level argument is forwarded as is, so an unknown code gets whatever answer the remote
	 * side gives instead of a local error.
	 */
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

	/**
	 * The result-set methods all follow this shape: the remote call returns a remote handle and a
	 * new RmiResultSetClient is built around it for each call, so two calls never share a client
	 * object.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		try {
			// The null and pattern arguments are sent unchanged, so a null catalog or schema keeps
			// its JDBC meaning of not narrowing the search on the remote side.
			return new RmiResultSetClient(remote.getProcedures(catalog, schemaPattern, procedureNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The types array is passed by reference to the remote call; a null array asks for all table
	 * types, and any filtering happens on the remote side.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getTables(catalog, schemaPattern, tableNamePattern, types));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The no-argument getSchemas is forwarded; the two-argument overload further down is not, and
	 * throws instead.
	 */
	public ResultSet getSchemas() throws SQLException {
		try {
			return new RmiResultSetClient(remote.getSchemas());
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getCatalogs() throws SQLException {
		try {
			return new RmiResultSetClient(remote.getCatalogs());
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getTableTypes() throws SQLException {
		try {
			return new RmiResultSetClient(remote.getTableTypes());
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getColumnPrivileges(catalog, schema, table, columnNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Scope and nullable are passed unchanged, so the scope codes must match what the remote side
	 * understands, normally the DatabaseMetaData.bestRow* constants.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getBestRowIdentifier(catalog, schema, table, scope, nullable));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getVersionColumns(catalog, schema, table));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getPrimaryKeys(catalog, schema, table));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getImportedKeys(catalog, schema, table));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getExportedKeys(catalog, schema, table));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The six names keep their order: the parent (primary-key) table first, then the foreign-key
	 * table. Swapping the two groups would ask about the opposite relation.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		try {
			return new RmiResultSetClient(remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getTypeInfo() throws SQLException {
		try {
			return new RmiResultSetClient(remote.getTypeInfo());
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The unique and approximate flags go to the remote side unchanged; with unique false the
	 * remote side is asked for all indexes, not only unique ones.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getIndexInfo(catalog, schema, table, unique, approximate));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The int[] of type codes is forwarded as is, and a null array asks the remote side for all
	 * user-defined types.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getUDTs(catalog, schemaPattern, typeNamePattern, types));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The visibility and detection methods each take a result-set type code and pass it unchanged,
	 * so each answer is for that one type only.
	 */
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

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		try {
			return remote.othersUpdatesAreVisible(type);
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

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		try {
			return remote.ownUpdatesAreVisible(type);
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

	/**
	 * Both the type and concurrency codes are forwarded; the answer holds only for that pair, so
	 * callers needing several combinations make one remote call per pair.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		try {
			return remote.supportsResultSetConcurrency(type, concurrency);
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

	public boolean updatesAreDetected(int type) throws SQLException {
		try {
			return remote.updatesAreDetected(type);
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * A new ClientConnection is built around the remote connection handle on every call, so
	 * repeated calls return distinct client objects even if the remote handle is the same.
	 */
	public Connection getConnection() throws SQLException {
		try {
			return new ClientConnection(remote.getConnection());
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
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

	/**
	 * The type-hierarchy methods follow the same wrapping as the other result-set methods: one
	 * RmiResultSetClient per call around the remote result.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getSuperTypes(catalog, schemaPattern, typeNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getSuperTables(catalog, schemaPattern, tableNamePattern));
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		try {
			return new RmiResultSetClient(remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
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

	/**
	 * The holdability code is returned unchanged from the remote side, matching
	 * ResultSet.HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT only if the remote side uses
	 * those values.
	 */
	public int getResultSetHoldability() throws SQLException {
		try {
			return remote.getResultSetHoldability();
		} catch (RemoteException e) { 
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Unlike the driver version methods, the database and JDBC version methods declare
	 * SQLException, so a remote failure here is thrown and not hidden as 0.
	 */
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

	/**
	 * The SQLSTATE type code comes from the remote database and describes its error codes, not the
	 * fixed code 655616 this class uses for transport failures.
	 */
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

    /**
     * This and the following methods answer locally and never contact the remote side: a constant
     * false here.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
        return false;
    }

    /**
     * Reports that ROWID values are unsupported, a fixed answer that does not depend on the remote
     * database.
     */
    public java.sql.RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }

    /**
     * Unlike the no-argument getSchemas, this overload is not forwarded and always throws
     * SQLFeatureNotSupportedException, so callers passing a catalog or schema pattern get an error
     * instead of a result.
     */
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSchemas");
    }

    /**
     * Constant false with no remote call, so callers must not rely on generated keys always being
     * returned.
     */
    public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
        return false;
    }

    /**
     * Constant false, answered locally like the other methods in this group.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
        return false;
    }

    /**
     * No result set is ever returned; the call always throws SQLFeatureNotSupportedException,
     * whose message is just the method name.
     */
    public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getClientInfoProperties");
    }

    /**
     * Function lookups are not forwarded; both getFunctions and getFunctionColumns always throw
     * SQLFeatureNotSupportedException.
     */
    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFunctions");
    }

    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFunctionColumns");
    }

    /**
     * Always throws SQLFeatureNotSupportedException, so pseudo-column metadata is never available
     * through this class.
     */
    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getPseudoColumns");
    }

    /**
     * Unwraps only to types this object itself implements; the remote reference is never handed
     * out. For example, unwrap(DatabaseMetaData.class) returns this, while
     * unwrap(Connection.class) fails. A null iface throws NullPointerException.
     */
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        // The message names the requested interface, for example "Not a wrapper for
        // java.sql.Connection".
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }

    /**
     * Uses the same isInstance test as unwrap, so isWrapperFor returns true exactly when unwrap
     * would succeed for the same class.
     */
    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this);
    }
}
