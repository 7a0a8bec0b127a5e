/*
 * Provides JDBC DatabaseMetaData on the client side by forwarding nearly every question to a
 * RemoteDatabaseMetaData object kept in the field remote. Each call makes one remote call and
 * caches nothing. Plain values come back unchanged; tabular answers are wrapped in a new
 * RemoteResultSet before being returned. A RemoteException is passed with the code 655616 to
 * SqlErrors.createSqlExceptionFromCause, and the result is thrown; other exceptions pass through
 * untouched. A few answers are produced locally: the two local-file questions, getConnection and
 * the wrapper checks, while the driver version pair returns 0 on a RemoteException instead of
 * throwing.
 */
package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.RowIdLifetime;
import com.dorlafen.global.SqlErrors;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Only the package-private constructor creates instances, and no method reassigns the two
 * references afterwards, so every method talks to the same remote object for the whole life of the
 * instance. No method stores an answer, so two calls in a row can give different results if the
 * remote side changes between them.
 */
public class ClientDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Read only by getConnection, which hands it back as is; if the constructor was given null,
	 * getConnection returns null.
	 */
	private RemoteConnection connection = null;
	/**
	 * Target of every forwarded call. The null initializer is overwritten by the constructor, so
	 * it only remains null when the constructor is passed null.
	 */
	private RemoteDatabaseMetaData remote = null;

	/**
	 * Package-private, so only classes in com.valsalia.sql.remote can create one. Neither argument is
	 * checked. A null dmd makes the first forwarded call fail with a NullPointerException rather
	 * than an SQL error, because only RemoteException is caught.
	 */
	ClientDatabaseMetaData(RemoteConnection rc, RemoteDatabaseMetaData dmd)
	{
		this.connection = rc;
		this.remote = dmd;
	}



	/**
	 * Pattern shared by the forwarding methods below: call the method of the same name on remote,
	 * return its answer, and on RemoteException throw what SqlErrors.createSqlExceptionFromCause
	 * builds from it with 655616. Every method passes the same 655616, so what differs from one
	 * failure to the next is the RemoteException handed to the helper, not the code.
	 */
	public boolean allProceduresAreCallable() throws SQLException
	{
		try
		{
			return remote.allProceduresAreCallable();
		}
		catch (java.rmi.RemoteException re)
		{
			// The helper's result is thrown here. The throw also tells the compiler that the catch
			// block cannot complete normally, which a method with a return value needs.
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * The answer is whatever the remote object reports; no check of table rights is made on the
	 * client.
	 */
	public boolean allTablesAreSelectable() throws SQLException
	{
		try
		{
			return remote.allTablesAreSelectable();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
		}

	/**
	 * Passed through unchanged, so a null from the remote object reaches the caller as null.
	 */
	public String getURL() throws SQLException
	{
		try
		{
			return remote.getURL();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * Reports the user name known on the remote side; this class keeps no credentials of its own.
	 */
	public String getUserName() throws SQLException
	{
		try
		{
			return remote.getUserName();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * Asked again on every call, so a change in read-only state on the remote side shows up on the
	 * next call.
	 */
	public boolean isReadOnly() throws SQLException
	{
		try
		{
			return remote.isReadOnly();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * First of four questions about where NULL values sort. Each is answered separately by the
	 * remote object, and nothing here checks that the four answers agree with each other.
	 */
	public boolean nullsAreSortedHigh() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedHigh();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	public boolean nullsAreSortedLow() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedLow();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	public boolean nullsAreSortedAtStart() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedAtStart();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedAtEnd();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * Product name and version describe the database behind the remote object, not anything on the
	 * client.
	 */
	public String getDatabaseProductName() throws SQLException
	{
		try
		{
			return remote.getDatabaseProductName();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	public String getDatabaseProductVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseProductVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * Driver name and version strings also come from the remote side, so they describe the driver
	 * used there rather than this class.
	 */
	public String getDriverName() throws SQLException
	{
		try
		{
			return remote.getDriverName();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	public String getDriverVersion() throws SQLException
	{
		try
		{
			return remote.getDriverVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);		}
	}

	/**
	 * DatabaseMetaData declares this method without SQLException, so a RemoteException cannot be
	 * rethrown as one. For example, with the remote side unreachable a caller gets major version 0
	 * and no exception.
	 */
	public int getDriverMajorVersion()
	{
		try
		{
			return remote.getDriverMajorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			// Zero is the value used when the call fails; an exception of any other type still
			// propagates.
			return 0;
		}
	}

	/**
	 * Same fallback as getDriverMajorVersion: a failed remote call yields 0 instead of an
	 * exception.
	 */
	public int getDriverMinorVersion()
	{
		try
		{
			return remote.getDriverMinorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			return 0;
		}
	}

	/**
	 * Answered locally with false and never sent to the remote object, so it works even while the
	 * remote side is unreachable; the declared SQLException is never thrown.
	 */
	public boolean usesLocalFiles() throws SQLException
	{
		return false;

	}

	/**
	 * Also fixed at false with no remote call, matching usesLocalFiles.
	 */
	public boolean usesLocalFilePerTable() throws SQLException
	{
		return false;

	}

	/**
	 * Start of the identifier-case questions. Each of these, and the quoted forms below, is a
	 * separate remote call whose answer is returned unchanged.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.supportsMixedCaseIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesUpperCaseIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesLowerCaseIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesMixedCaseIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Quoted-identifier forms of the four questions above, forwarded in the same way and with the
	 * same error handling.
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.supportsMixedCaseQuotedIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesUpperCaseQuotedIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesLowerCaseQuotedIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesMixedCaseQuotedIdentifiers();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Returned exactly as the remote side gives it; callers building SQL text should use this
	 * string rather than assume a quote character.
	 */
	public String getIdentifierQuoteString() throws SQLException
	{
		try
		{
			return remote.getIdentifierQuoteString();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * This keyword list and the function lists below are returned as single strings in whatever
	 * format the remote side uses; nothing here splits, trims or merges them.
	 */
	public String getSQLKeywords() throws SQLException
	{
		try
		{
			return remote.getSQLKeywords();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getNumericFunctions() throws SQLException
	{
		try
		{
			return remote.getNumericFunctions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getStringFunctions() throws SQLException
	{
		try
		{
			return remote.getStringFunctions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getSystemFunctions() throws SQLException
	{
		try
		{
			return remote.getSystemFunctions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getTimeDateFunctions() throws SQLException
	{
		try
		{
			return remote.getTimeDateFunctions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Escape string for the name patterns taken by the ResultSet methods below, as reported
	 * remotely. Callers need it when a pattern must match a literal underscore or percent sign.
	 */
	public String getSearchStringEscape() throws SQLException
	{
		try
		{
			return remote.getSearchStringEscape();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getExtraNameCharacters() throws SQLException
	{
		try
		{
			return remote.getExtraNameCharacters();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * ALTER TABLE and column-aliasing capabilities are forwarded one question per call.
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		try
		{
			return remote.supportsAlterTableWithAddColumn();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		try
		{
			return remote.supportsAlterTableWithDropColumn();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsColumnAliasing() throws SQLException
	{
		try
		{
			return remote.supportsColumnAliasing();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		try
		{
			return remote.nullPlusNonNullIsNull();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The no-argument form asks about CONVERT in general; the overload below asks about one pair
	 * of types.
	 */
	public boolean supportsConvert() throws SQLException
	{
		try
		{
			return remote.supportsConvert();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Both ints are passed on unchecked as java.sql.Types codes, so an unknown code is left for
	 * the remote side to answer or reject. For example, supportsConvert(Types.INTEGER,
	 * Types.VARCHAR) sends 4 and 12.
	 */
	public boolean supportsConvert(int fr, int to) throws SQLException
	{
		try
		{
			return remote.supportsConvert(fr, to);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The two correlation-name questions are independent remote calls; this class does not infer
	 * one answer from the other.
	 */
	public boolean supportsTableCorrelationNames() throws SQLException
	{
		try
		{
			return remote.supportsTableCorrelationNames();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		try
		{
			return remote.supportsDifferentTableCorrelationNames();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * ORDER BY capabilities, each forwarded as a separate question.
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		try
		{
			return remote.supportsExpressionsInOrderBy();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsOrderByUnrelated() throws SQLException
	{
		try
		{
			return remote.supportsOrderByUnrelated();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * GROUP BY capabilities. Each of the three is its own remote round trip, so a caller that
	 * checks all three makes three calls.
	 */
	public boolean supportsGroupBy() throws SQLException
	{
		try
		{
			return remote.supportsGroupBy();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsGroupByUnrelated() throws SQLException
	{
		try
		{
			return remote.supportsGroupByUnrelated();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		try
		{
			return remote.supportsGroupByBeyondSelect();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * LIKE escape support is reported remotely, just like the search-string escape above.
	 */
	public boolean supportsLikeEscapeClause() throws SQLException
	{
		try
		{
			return remote.supportsLikeEscapeClause();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The multiple-result-set and multiple-transaction flags describe the database behind the
	 * remote object.
	 */
	public boolean supportsMultipleResultSets() throws SQLException
	{
		try
		{
			return remote.supportsMultipleResultSets();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsMultipleTransactions() throws SQLException
	{
		try
		{
			return remote.supportsMultipleTransactions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsNonNullableColumns() throws SQLException
	{
		try
		{
			return remote.supportsNonNullableColumns();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Grammar levels and ANSI92 levels are separate flags from the remote side. Nothing here
	 * derives one from another; for example, core grammar is not reported just because extended
	 * grammar is true.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsMinimumSQLGrammar();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsCoreSQLGrammar();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsExtendedSQLGrammar();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92EntryLevelSQL();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92IntermediateSQL();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsANSI92FullSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92FullSQL();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		try
		{
			return remote.supportsIntegrityEnhancementFacility();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The three outer-join flags are fetched one by one and not checked against each other.
	 */
	public boolean supportsOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsOuterJoins();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsFullOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsFullOuterJoins();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsLimitedOuterJoins();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The three term strings are wording chosen by the remote side, returned unchanged and
	 * possibly null.
	 */
	public String getSchemaTerm() throws SQLException
	{
		try
		{
			return remote.getSchemaTerm();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getProcedureTerm() throws SQLException
	{
		try
		{
			return remote.getProcedureTerm();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getCatalogTerm() throws SQLException
	{
		try
		{
			return remote.getCatalogTerm();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Catalog position and separator together describe how qualified names are built on the remote
	 * side. Each is one call.
	 */
	public boolean isCatalogAtStart() throws SQLException
	{
		try
		{
			return remote.isCatalogAtStart();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public String getCatalogSeparator() throws SQLException
	{
		try
		{
			return remote.getCatalogSeparator();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Schema-use questions for each statement kind; the catalog questions further down follow the
	 * same shape.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInDataManipulation();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInProcedureCalls();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInTableDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInIndexDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInPrivilegeDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Catalog-use questions, forwarded one per call like the schema questions above.
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInDataManipulation();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInProcedureCalls();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInTableDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInIndexDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInPrivilegeDefinitions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Positioned DELETE and UPDATE support are separate remote answers.
	 */
	public boolean supportsPositionedDelete() throws SQLException
	{
		try
		{
			return remote.supportsPositionedDelete();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsPositionedUpdate() throws SQLException
	{
		try
		{
			return remote.supportsPositionedUpdate();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSelectForUpdate() throws SQLException
	{
		try
		{
			return remote.supportsSelectForUpdate();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsStoredProcedures() throws SQLException
	{
		try
		{
			return remote.supportsStoredProcedures();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Subquery capabilities, one remote call per context.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInComparisons();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSubqueriesInExists() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInExists();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSubqueriesInIns() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInIns();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInQuantifieds();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		try
		{
			return remote.supportsCorrelatedSubqueries();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * UNION and UNION ALL are asked separately, so a caller should not infer one from the other.
	 */
	public boolean supportsUnion() throws SQLException
	{
		try
		{
			return remote.supportsUnion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsUnionAll() throws SQLException
	{
		try
		{
			return remote.supportsUnionAll();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Cursor and statement survival across commit and rollback are four distinct remote questions.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		try
		{
			return remote.supportsOpenCursorsAcrossCommit();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		try
		{
			return remote.supportsOpenCursorsAcrossRollback();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		try
		{
			return remote.supportsOpenStatementsAcrossCommit();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		try
		{
			return remote.supportsOpenStatementsAcrossRollback();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Each getMax method returns the remote int as is; in JDBC, 0 means no limit or unknown.
	 * Unlike getDriverMajorVersion, a failure here throws rather than returning 0, so a 0 from
	 * these methods always came from the remote side.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		try
		{
			return remote.getMaxBinaryLiteralLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxCharLiteralLength() throws SQLException
	{
		try
		{
			return remote.getMaxCharLiteralLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxColumnNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnsInGroupBy() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInGroupBy();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnsInIndex() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInIndex();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnsInOrderBy() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInOrderBy();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnsInSelect() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInSelect();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxColumnsInTable() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInTable();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The connection limit of the database behind the remote object, not a count kept by this
	 * client.
	 */
	public int getMaxConnections() throws SQLException
	{
		try
		{
			return remote.getMaxConnections();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxCursorNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxCursorNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxIndexLength() throws SQLException
	{
		try
		{
			return remote.getMaxIndexLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxSchemaNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxSchemaNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxProcedureNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxProcedureNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxCatalogNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxCatalogNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Read getMaxRowSize together with doesMaxRowSizeIncludeBlobs below; the two are fetched by
	 * separate calls.
	 */
	public int getMaxRowSize() throws SQLException
	{
		try
		{
			return remote.getMaxRowSize();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		try
		{
			return remote.doesMaxRowSizeIncludeBlobs();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxStatementLength() throws SQLException
	{
		try
		{
			return remote.getMaxStatementLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxStatements() throws SQLException
	{
		try
		{
			return remote.getMaxStatements();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxTableNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxTableNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxTablesInSelect() throws SQLException
	{
		try
		{
			return remote.getMaxTablesInSelect();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getMaxUserNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxUserNameLength();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Returns one of the Connection.TRANSACTION_ constants as reported remotely. It is the
	 * database default, not the current level of any open connection.
	 */
	public int getDefaultTransactionIsolation() throws SQLException
	{
		try
		{
			return remote.getDefaultTransactionIsolation();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsTransactions() throws SQLException
	{
		try
		{
			return remote.supportsTransactions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The level is passed unchecked; for example, Connection.TRANSACTION_SERIALIZABLE goes out as
	 * 8.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		try
		{
			return remote.supportsTransactionIsolationLevel(level);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The four DDL-in-transaction questions come straight from the remote side, and nothing here
	 * checks that they are consistent.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		try
		{
			return remote.supportsDataDefinitionAndDataManipulationTransactions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		try
		{
			return remote.supportsDataManipulationTransactionsOnly();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		try
		{
			return remote.dataDefinitionCausesTransactionCommit();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		try
		{
			return remote.dataDefinitionIgnoredInTransactions();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * First of the methods that return tables of rows. The remote answer goes into a new
	 * RemoteResultSet, which is what the caller receives, so each call yields a separate wrapper
	 * object. If the remote call fails, no wrapper is created.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getProcedures(catalog, schemaPattern, procedureNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * All four name and pattern arguments are forwarded unchanged, nulls included; what a null
	 * means is decided remotely.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The types array is forwarded exactly as given; null and an empty array are neither replaced
	 * nor checked here.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTables(catalog, schemaPattern, tableNamePattern, types));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The no-argument form maps to its own remote method, separate from the two-argument
	 * getSchemas further down.
	 */
	public ResultSet getSchemas() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getSchemas());
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Catalog and table-type lists come back wrapped like every other tabular answer.
	 */
	public ResultSet getCatalogs() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getCatalogs());
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public ResultSet getTableTypes() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTableTypes());
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The patterns are JDBC LIKE-style patterns, passed on as is; escaping special characters is
	 * up to the caller.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Schema and table are sent as given, just like the column pattern.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getColumnPrivileges(catalog, schema, table, columnNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Same three-argument shape as getProcedures, forwarded unchanged.
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The scope int and nullable flag are forwarded unchecked, so an out-of-range scope is left to
	 * the remote side.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getBestRowIdentifier(catalog, schema, table, scope, nullable));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Version columns and primary keys take exact catalog, schema and table values, forwarded as
	 * given.
	 */
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getVersionColumns(catalog, schema, table));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getPrimaryKeys(catalog, schema, table));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Imported and exported keys ask about the same foreign keys from either end; each goes to its
	 * own remote method.
	 */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getImportedKeys(catalog, schema, table));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getExportedKeys(catalog, schema, table));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Argument order matters: the parent table comes first and the foreign table second. Swapping
	 * the two groups asks about the reverse relationship.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema,
			String foreignTable) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Type information has no arguments and is wrapped like the other tabular answers.
	 */
	public ResultSet getTypeInfo() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTypeInfo());
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Both flags go through unchanged; approximate allows the remote side to report estimated
	 * statistics.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getIndexInfo(catalog, schema, table, unique, approximate));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The int array of java.sql.Types codes is forwarded as given, null included.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getUDTs(catalog, schemaPattern, typeNamePattern, types));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * This and the visibility questions below each take a ResultSet type constant such as
	 * ResultSet.TYPE_SCROLL_INSENSITIVE, forwarded unchecked.
	 */
	public boolean deletesAreDetected(int type) throws SQLException
	{
		try
		{
			return remote.deletesAreDetected(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean insertsAreDetected(int type) throws SQLException
	{
		try
		{
			return remote.insertsAreDetected(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.othersDeletesAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.othersInsertsAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.othersUpdatesAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.ownDeletesAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.ownInsertsAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		try
		{
			return remote.ownUpdatesAreVisible(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Batch-update support is reported by the remote side, with no local shortcut.
	 */
	public boolean supportsBatchUpdates() throws SQLException
	{
		try
		{
			return remote.supportsBatchUpdates();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Type and concurrency are sent together in one call, e.g. ResultSet.TYPE_FORWARD_ONLY with
	 * ResultSet.CONCUR_READ_ONLY.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		try
		{
			return remote.supportsResultSetConcurrency(type, concurrency);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsResultSetType(int type) throws SQLException
	{
		try
		{
			return remote.supportsResultSetType(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean updatesAreDetected(int type) throws SQLException
	{
		try
		{
			return remote.updatesAreDetected(type);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Answered without a remote call, so it works even when the remote side is unreachable; it
	 * returns the same reference every time.
	 */
	public Connection getConnection() throws SQLException
	{
		return this.connection;
	}

	/**
	 * Savepoint, named-parameter, multiple-open-result and generated-key support are each one
	 * remote question.
	 */
	public boolean supportsSavepoints() throws SQLException
	{
		try
		{
			return remote.supportsSavepoints();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsNamedParameters() throws SQLException
	{
		try
		{
			return remote.supportsNamedParameters();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsMultipleOpenResults() throws SQLException
	{
		try
		{
			return remote.supportsMultipleOpenResults();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		try
		{
			return remote.supportsGetGeneratedKeys();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Type and table hierarchies, plus attributes, come back wrapped in a new RemoteResultSet like
	 * the other tabular answers.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getSuperTypes(catalog, schemaPattern, typeNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getSuperTables(catalog, schemaPattern, tableNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The holdability int, such as ResultSet.HOLD_CURSORS_OVER_COMMIT, is forwarded unchecked.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		try
		{
			return remote.supportsResultSetHoldability(holdability);
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The default holdability as reported remotely; it is not tied to any particular result set on
	 * the client.
	 */
	public int getResultSetHoldability() throws SQLException
	{
		try
		{
			return remote.getResultSetHoldability();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Unlike the driver version pair, these methods declare SQLException, so a failure is thrown
	 * rather than turned into 0.
	 */
	public int getDatabaseMajorVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseMajorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getDatabaseMinorVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseMinorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * The JDBC version reported is the one on the remote side, not the version this class
	 * implements.
	 */
	public int getJDBCMajorVersion() throws SQLException
	{
		try
		{
			return remote.getJDBCMajorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public int getJDBCMinorVersion() throws SQLException
	{
		try
		{
			return remote.getJDBCMinorVersion();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Returns the remote value unchanged, normally DatabaseMetaData.sqlStateXOpen or sqlStateSQL.
	 */
	public int getSQLStateType() throws SQLException
	{
		try
		{
			return remote.getSQLStateType();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	/**
	 * Locator-copy and statement-pooling flags describe the remote database.
	 */
	public boolean locatorsUpdateCopy() throws SQLException
	{
		try
		{
			return remote.locatorsUpdateCopy();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}

	public boolean supportsStatementPooling() throws SQLException
	{
		try
		{
			return remote.supportsStatementPooling();
		}
		catch (java.rmi.RemoteException re)
		{
			throw SqlErrors.createSqlExceptionFromCause(re, 655616);
		}
	}


  // ---- JDBC 4 members ----

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    // Same forwarding as above, written with the imported RemoteException name, which is the same
    // java.rmi class the earlier catch clauses spell out in full.
    try {
      return remote.autoCommitFailureClosesAllResultSets();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * Whether generated keys are always returned is decided remotely, with no local fallback.
   */
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    try {
      return remote.generatedKeyAlwaysReturned();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * The client-info property list is wrapped like the other tabular answers.
   */
  public ResultSet getClientInfoProperties() throws SQLException {
    try {
      return new RemoteResultSet(remote.getClientInfoProperties());
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * Function columns and functions mirror the procedure methods above, with arguments forwarded
   * unchanged.
   */
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    try {
      return new RemoteResultSet(remote.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    try {
      return new RemoteResultSet(remote.getFunctions(catalog, schemaPattern, functionNamePattern));
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * The pseudo-column patterns are passed through as given.
   */
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    try {
      return new RemoteResultSet(remote.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * The RowIdLifetime enum value from the remote side is returned directly, not wrapped, since it
   * is a single value rather than rows.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    try {
      return remote.getRowIdLifetime();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * Two-argument overload with its own remote method; a null catalog or pattern is passed through
   * for the remote side to interpret.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    try {
      return new RemoteResultSet(remote.getSchemas(catalog, schemaPattern));
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * Checks only this object and never consults the remote one:
   * isWrapperFor(DatabaseMetaData.class) is true, while a type this class does not implement gives
   * false. A null type causes a NullPointerException from isInstance.
   */
  public boolean isWrapperFor(Class<?> type) throws SQLException {
    return type.isInstance(this);
  }

  /**
   * Call-syntax support for stored functions is forwarded like the other JDBC 4 flags.
   */
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    try {
      return remote.supportsStoredFunctionsUsingCallSyntax();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  /**
   * Succeeds exactly when isWrapperFor would return true, and returns this object cast to the
   * type. For example, unwrap(DatabaseMetaData.class) returns this, while unwrap(String.class)
   * throws an SQLException with the message Not a wrapper for java.lang.String.
   */
  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }

}
