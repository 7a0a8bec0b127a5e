/*
 * Presents a remote metadata object to client code as a standard JDBC DatabaseMetaData. Most
 * methods pass their arguments unchanged to the stored remote object and return its answer. When
 * that call throws RemoteException, its text is rethrown as a SQLException built by
 * SQLState.SQLException, with the same fixed code at every such site. Catalog queries that produce
 * tables of rows wrap the remote result in a new RemoteResultSet, so callers get a JDBC ResultSet.
 * A few answers are fixed locally without contacting the remote side, getConnection returns the
 * proxy given at construction, and the JDBC 4 additions either return constants or throw
 * SQLFeatureNotSupportedException. The fields are only assigned in the constructor, so the order
 * in which methods are called does not matter.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Client-side metadata that forwards each call to the remote metadata object
 * and turns remote failures into SQL exceptions.
 */
public class RemoteDatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Proxy handed back by getConnection. No other method here consults it, so metadata calls
	 * never pass through it.
	 */
	private RemoteConnectionProxy	connection		= null;

	/**
	 * Target of every forwarded call. If it is null, each forwarding method throws
	 * NullPointerException, which is not a RemoteException and so is not converted to
	 * SQLException.
	 */
	private RemoteDatabaseMetaData2	remote			= null;

	/**
	 * Package-private, so only code in this package can build one. Both references are stored as
	 * given, with no null checks, and this class does not reassign them afterwards.
	 */
	RemoteDatabaseMetaData(final RemoteConnectionProxy connection, final RemoteDatabaseMetaData2 remote)
	{
		this.connection = connection;
		this.remote = remote;
	}

	/**
	 * Most methods below follow this forwarding pattern: call the same-named method on the remote
	 * object with the caller's arguments and return its answer. The result therefore describes the
	 * remote side's database, not anything held on the client.
	 */
	@Override
	public boolean allProceduresAreCallable() throws SQLException
	{
		try
		{
			return remote.allProceduresAreCallable();
		} catch (final RemoteException e)
		{
			// Only the RemoteException's toString() text is passed on, so the caller sees the
			// remote failure's class name and message inside an ordinary SQLException. Exceptions
			// of other types, such as runtime exceptions, are not caught here and reach the caller
			// unchanged.
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException
	{
		try
		{
			return remote.allTablesAreSelectable();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The URL is returned exactly as the remote side gives it, null included, with no check or
	 * rewriting on the client.
	 */
	@Override
	public String getURL() throws SQLException
	{
		try
		{
			return remote.getURL();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The user name is the one the remote object reports. The connection proxy held here is not
	 * asked.
	 */
	@Override
	public String getUserName() throws SQLException
	{
		try
		{
			return remote.getUserName();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Answered by the remote side for its own database. This class keeps no read-only flag that
	 * could override the reply.
	 */
	@Override
	public boolean isReadOnly() throws SQLException
	{
		try
		{
			return remote.isReadOnly();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Each of the four null-ordering queries makes its own remote call. Asking all four costs four
	 * round trips, because this object caches no answer.
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedHigh();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedLow();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedAtStart();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		try
		{
			return remote.nullsAreSortedAtEnd();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Product name and version come from the remote object, which lets a client learn which
	 * database sits behind the remote connection.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException
	{
		try
		{
			return remote.getDatabaseProductName();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseProductVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The driver name and version strings are the remote side's. When the remote call fails they
	 * raise SQLException, unlike the integer driver versions that follow.
	 */
	@Override
	public String getDriverName() throws SQLException
	{
		try
		{
			return remote.getDriverName();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getDriverVersion() throws SQLException
	{
		try
		{
			return remote.getDriverVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * DatabaseMetaData declares this method without SQLException, so a failed remote call cannot
	 * be reported as one and yields 0 instead. A caller cannot tell a real major version of 0 from
	 * a failure: an unreachable server also gives 0.
	 */
	@Override
	public int getDriverMajorVersion()
	{
		try
		{
			return remote.getDriverMajorVersion();
		} catch (final RemoteException e)
		{
			// The exception is swallowed entirely; nothing is logged or rethrown.
			return 0;
		}
	}

	/**
	 * Uses the same fallback as the major version: any RemoteException becomes 0.
	 */
	@Override
	public int getDriverMinorVersion()
	{
		try
		{
			return remote.getDriverMinorVersion();
		} catch (final RemoteException e)
		{
			return 0;
		}
	}

	/**
	 * Fixed answer computed locally. No remote call is made, so this never fails, even when the
	 * remote side is unreachable.
	 */
	@Override
	public boolean usesLocalFiles() throws SQLException
	{
		return false;
	}

	/**
	 * Also fixed to false locally, matching usesLocalFiles. Making either of them forward would
	 * add a remote call and a possible SQLException.
	 */
	@Override
	public boolean usesLocalFilePerTable() throws SQLException
	{
		return false;
	}

	/**
	 * The eight identifier-case queries forward unchanged. Callers that normalise names before
	 * calling getTables or getColumns must rely on these remote answers, because nothing on the
	 * client adjusts names.
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.supportsMixedCaseIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesUpperCaseIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesLowerCaseIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesMixedCaseIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.supportsMixedCaseQuotedIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesUpperCaseQuotedIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesLowerCaseQuotedIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return remote.storesMixedCaseQuotedIdentifiers();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Returned exactly as the remote side reports it. Nothing here substitutes a default or trims
	 * the value.
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException
	{
		try
		{
			return remote.getIdentifierQuoteString();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Keyword and function lists come back as single strings, passed through without parsing or
	 * splitting on the client.
	 */
	@Override
	public String getSQLKeywords() throws SQLException
	{
		try
		{
			return remote.getSQLKeywords();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getNumericFunctions() throws SQLException
	{
		try
		{
			return remote.getNumericFunctions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getStringFunctions() throws SQLException
	{
		try
		{
			return remote.getStringFunctions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getSystemFunctions() throws SQLException
	{
		try
		{
			return remote.getSystemFunctions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getTimeDateFunctions() throws SQLException
	{
		try
		{
			return remote.getTimeDateFunctions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * This is the remote database's escape string. Callers building LIKE-style patterns for
	 * getTables and similar methods should use this value, because those patterns reach the remote
	 * side unchanged.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException
	{
		try
		{
			return remote.getSearchStringEscape();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getExtraNameCharacters() throws SQLException
	{
		try
		{
			return remote.getExtraNameCharacters();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		try
		{
			return remote.supportsAlterTableWithAddColumn();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		try
		{
			return remote.supportsAlterTableWithDropColumn();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException
	{
		try
		{
			return remote.supportsColumnAliasing();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		try
		{
			return remote.nullPlusNonNullIsNull();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsConvert() throws SQLException
	{
		try
		{
			return remote.supportsConvert();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Both type codes go across in the order given, fromType first. They are not validated here,
	 * so the remote side decides what to do with an unknown code.
	 */
	@Override
	public boolean supportsConvert(final int fromType, final int toType) throws SQLException
	{
		try
		{
			return remote.supportsConvert(fromType, toType);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException
	{
		try
		{
			return remote.supportsTableCorrelationNames();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		try
		{
			return remote.supportsDifferentTableCorrelationNames();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		try
		{
			return remote.supportsExpressionsInOrderBy();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException
	{
		try
		{
			return remote.supportsOrderByUnrelated();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsGroupBy() throws SQLException
	{
		try
		{
			return remote.supportsGroupBy();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException
	{
		try
		{
			return remote.supportsGroupByUnrelated();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		try
		{
			return remote.supportsGroupByBeyondSelect();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException
	{
		try
		{
			return remote.supportsLikeEscapeClause();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException
	{
		try
		{
			return remote.supportsMultipleResultSets();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException
	{
		try
		{
			return remote.supportsMultipleTransactions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException
	{
		try
		{
			return remote.supportsNonNullableColumns();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsMinimumSQLGrammar();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsCoreSQLGrammar();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		try
		{
			return remote.supportsExtendedSQLGrammar();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92EntryLevelSQL();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92IntermediateSQL();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException
	{
		try
		{
			return remote.supportsANSI92FullSQL();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		try
		{
			return remote.supportsIntegrityEnhancementFacility();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The three outer-join queries are independent remote calls. The client does not derive one
	 * answer from another, for example supportsLimitedOuterJoins from supportsFullOuterJoins.
	 */
	@Override
	public boolean supportsOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsOuterJoins();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsFullOuterJoins();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		try
		{
			return remote.supportsLimitedOuterJoins();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Vendor terms are forwarded as strings; an empty or null term comes back unchanged.
	 */
	@Override
	public String getSchemaTerm() throws SQLException
	{
		try
		{
			return remote.getSchemaTerm();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getProcedureTerm() throws SQLException
	{
		try
		{
			return remote.getProcedureTerm();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getCatalogTerm() throws SQLException
	{
		try
		{
			return remote.getCatalogTerm();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Pairs with getCatalogSeparator. Each is asked of the remote side separately, so a caller
	 * composing qualified names makes two remote calls.
	 */
	@Override
	public boolean isCatalogAtStart() throws SQLException
	{
		try
		{
			return remote.isCatalogAtStart();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public String getCatalogSeparator() throws SQLException
	{
		try
		{
			return remote.getCatalogSeparator();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInDataManipulation();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInProcedureCalls();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInTableDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInIndexDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsSchemasInPrivilegeDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInDataManipulation();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInProcedureCalls();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInTableDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInIndexDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return remote.supportsCatalogsInPrivilegeDefinitions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException
	{
		try
		{
			return remote.supportsPositionedDelete();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException
	{
		try
		{
			return remote.supportsPositionedUpdate();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException
	{
		try
		{
			return remote.supportsSelectForUpdate();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException
	{
		try
		{
			return remote.supportsStoredProcedures();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInComparisons();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInExists();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInIns();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		try
		{
			return remote.supportsSubqueriesInQuantifieds();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		try
		{
			return remote.supportsCorrelatedSubqueries();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsUnion() throws SQLException
	{
		try
		{
			return remote.supportsUnion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsUnionAll() throws SQLException
	{
		try
		{
			return remote.supportsUnionAll();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Whether cursors and statements survive commit and rollback is a property of the remote
	 * database's transactions, and it is fetched in four separate calls.
	 */
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		try
		{
			return remote.supportsOpenCursorsAcrossCommit();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		try
		{
			return remote.supportsOpenCursorsAcrossRollback();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		try
		{
			return remote.supportsOpenStatementsAcrossCommit();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		try
		{
			return remote.supportsOpenStatementsAcrossRollback();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The getMax limits are forwarded untouched, including any 0 the remote side returns. This
	 * class applies and enforces no client-side limit.
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		try
		{
			return remote.getMaxBinaryLiteralLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException
	{
		try
		{
			return remote.getMaxCharLiteralLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxColumnNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInGroupBy();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInIndex();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInOrderBy();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInSelect();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException
	{
		try
		{
			return remote.getMaxColumnsInTable();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Reports the remote database's connection limit. Nothing here counts connections made through
	 * the proxy.
	 */
	@Override
	public int getMaxConnections() throws SQLException
	{
		try
		{
			return remote.getMaxConnections();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxCursorNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxIndexLength() throws SQLException
	{
		try
		{
			return remote.getMaxIndexLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxSchemaNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxProcedureNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxCatalogNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxRowSize() throws SQLException
	{
		try
		{
			return remote.getMaxRowSize();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * This answer qualifies getMaxRowSize but is fetched in its own remote call, so the two
	 * answers are obtained independently.
	 */
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		try
		{
			return remote.doesMaxRowSizeIncludeBlobs();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxStatementLength() throws SQLException
	{
		try
		{
			return remote.getMaxStatementLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxStatements() throws SQLException
	{
		try
		{
			return remote.getMaxStatements();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxTableNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxTableNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException
	{
		try
		{
			return remote.getMaxTablesInSelect();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getMaxUserNameLength() throws SQLException
	{
		try
		{
			return remote.getMaxUserNameLength();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The isolation code is the remote database's default, returned as a plain int with no mapping
	 * on the client.
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException
	{
		try
		{
			return remote.getDefaultTransactionIsolation();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsTransactions() throws SQLException
	{
		try
		{
			return remote.supportsTransactions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The level is sent unchecked. The remote side answers for an out-of-range level, and only a
	 * RemoteException turns into a SQLException here.
	 */
	@Override
	public boolean supportsTransactionIsolationLevel(final int level) throws SQLException
	{
		try
		{
			return remote.supportsTransactionIsolationLevel(level);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		try
		{
			return remote.supportsDataDefinitionAndDataManipulationTransactions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		try
		{
			return remote.supportsDataManipulationTransactionsOnly();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The four transaction-behaviour queries describe the remote database. This class holds no
	 * transaction state of its own that could change the answers.
	 */
	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		try
		{
			return remote.dataDefinitionCausesTransactionCommit();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		try
		{
			return remote.dataDefinitionIgnoredInTransactions();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Catalog queries take a different shape: the remote call returns a remote result object, and
	 * a new RemoteResultSet is built around it on every call. Two calls therefore give two
	 * independent client result sets.
	 */
	@Override
	public ResultSet getProcedures(final String catalog, final String schemaPattern, final String procedureNamePattern) throws SQLException
	{
		try
		{
			// The wrapper is built only after the remote call returns. If the remote call throws,
			// no RemoteResultSet is created.
			return new RemoteResultSet(remote.getProcedures(catalog, schemaPattern, procedureNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getProcedureColumns(final String catalog, final String schemaPattern, final String procedureNamePattern, final String columnNamePattern)
			throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The types filter array is handed over as given, null included. Any narrowing by table type
	 * happens on the remote side.
	 */
	@Override
	public ResultSet getTables(final String catalog, final String schemaPattern, final String tableNamePattern, final String[] types) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTables(catalog, schemaPattern, tableNamePattern, types));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getSchemas() throws SQLException
	{
		try
		{
			// The no-argument form forwards. The JDBC 4 form with a catalog and a pattern, further
			// down, does not.
			return new RemoteResultSet(remote.getSchemas());
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getCatalogs() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getCatalogs());
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getTableTypes() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTableTypes());
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getColumns(final String catalog, final String schemaPattern, final String tableNamePattern, final String columnNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getColumnPrivileges(final String catalog, final String schema, final String table, final String columnNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getColumnPrivileges(catalog, schema, table, columnNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getTablePrivileges(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * scope and nullable travel unchanged; the client does not check scope against the
	 * DatabaseMetaData constants.
	 */
	@Override
	public ResultSet getBestRowIdentifier(final String catalog, final String schema, final String table, final int scope, final boolean nullable) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getBestRowIdentifier(catalog, schema, table, scope, nullable));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getVersionColumns(final String catalog, final String schema, final String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getVersionColumns(catalog, schema, table));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getPrimaryKeys(final String catalog, final String schema, final String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getPrimaryKeys(catalog, schema, table));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getImportedKeys(final String catalog, final String schema, final String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getImportedKeys(catalog, schema, table));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getExportedKeys(final String catalog, final String schema, final String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getExportedKeys(catalog, schema, table));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The six arguments are passed in parent-then-foreign order, exactly as the caller gives them.
	 * All six are Strings, so reordering them in the forwarding call would still compile yet query
	 * the reverse relationship.
	 */
	@Override
	public ResultSet getCrossReference(final String parentCatalog, final String parentSchema, final String parentTable, final String foreignCatalog,
			final String foreignSchema, final String foreignTable) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
		} catch (final RemoteException e)
		{
			// A RemoteException during the cross-reference lookup becomes the same SQLException as
			// everywhere else, and no partial result is returned.
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getTypeInfo());
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * unique and approximate are both booleans, so their order must match the remote method's
	 * parameters; if it did not, the two filters would swap without any compile error.
	 */
	@Override
	public ResultSet getIndexInfo(final String catalog, final String schema, final String table, final boolean unique, final boolean approximate) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getIndexInfo(catalog, schema, table, unique, approximate));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The int[] of type codes is forwarded as given, null included, with no client-side checks.
	 */
	@Override
	public ResultSet getUDTs(final String catalog, final String schemaPattern, final String typeNamePattern, final int[] types) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getUDTs(catalog, schemaPattern, typeNamePattern, types));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * The visibility and detection queries take a result-set type code and forward it unchanged.
	 * Each answer concerns the remote database's result sets.
	 */
	@Override
	public boolean deletesAreDetected(final int type) throws SQLException
	{
		try
		{
			return remote.deletesAreDetected(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean insertsAreDetected(final int type) throws SQLException
	{
		try
		{
			return remote.insertsAreDetected(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean othersDeletesAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.othersDeletesAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean othersInsertsAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.othersInsertsAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean othersUpdatesAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.othersUpdatesAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean ownDeletesAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.ownDeletesAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean ownInsertsAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.ownInsertsAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean ownUpdatesAreVisible(final int type) throws SQLException
	{
		try
		{
			return remote.ownUpdatesAreVisible(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException
	{
		try
		{
			return remote.supportsBatchUpdates();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * type and concurrency are both ints and are forwarded in that order, so swapping them would
	 * still compile.
	 */
	@Override
	public boolean supportsResultSetConcurrency(final int type, final int concurrency) throws SQLException
	{
		try
		{
			return remote.supportsResultSetConcurrency(type, concurrency);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsResultSetType(final int type) throws SQLException
	{
		try
		{
			return remote.supportsResultSetType(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean updatesAreDetected(final int type) throws SQLException
	{
		try
		{
			return remote.updatesAreDetected(type);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Purely local: returns the proxy stored at construction without contacting the remote side.
	 * It therefore never throws, and it returns null if the object was built with a null proxy.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	/**
	 * Savepoint, named-parameter, multiple-result and generated-key support are all forwarded
	 * answers. This class adds no client-side capability check on top of them.
	 */
	@Override
	public boolean supportsSavepoints() throws SQLException
	{
		try
		{
			return remote.supportsSavepoints();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException
	{
		try
		{
			return remote.supportsNamedParameters();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException
	{
		try
		{
			return remote.supportsMultipleOpenResults();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		try
		{
			return remote.supportsGetGeneratedKeys();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Type-hierarchy and attribute queries return RemoteResultSet wrappers, like the other catalog
	 * queries.
	 */
	@Override
	public ResultSet getSuperTypes(final String catalog, final String schemaPattern, final String typeNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getSuperTypes(catalog, schemaPattern, typeNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getSuperTables(final String catalog, final String schema, final String table) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getSuperTables(catalog, schema, table));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public ResultSet getAttributes(final String catalog, final String schemaPattern, final String typeNamePattern, final String attributeNamePattern) throws SQLException
	{
		try
		{
			return new RemoteResultSet(remote.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean supportsResultSetHoldability(final int holdability) throws SQLException
	{
		try
		{
			return remote.supportsResultSetHoldability(holdability);
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Returns the remote side's default holdability code unchanged.
	 */
	@Override
	public int getResultSetHoldability() throws SQLException
	{
		try
		{
			return remote.getResultSetHoldability();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Unlike the driver versions, the database and JDBC version numbers throw SQLException when
	 * the remote call fails, because these interface methods declare it.
	 */
	@Override
	public int getDatabaseMajorVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseMajorVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException
	{
		try
		{
			return remote.getDatabaseMinorVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException
	{
		try
		{
			return remote.getJDBCMajorVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException
	{
		try
		{
			return remote.getJDBCMinorVersion();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * This is the remote database's SQLSTATE convention code. SQLExceptions created in this class
	 * use the fixed code passed to SQLState.SQLException, whatever this method returns.
	 */
	@Override
	public int getSQLStateType() throws SQLException
	{
		try
		{
			return remote.getSQLStateType();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException
	{
		try
		{
			return remote.locatorsUpdateCopy();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	/**
	 * Last of the forwarding methods; the JDBC 4 methods that follow do not consult the remote
	 * object.
	 */
	@Override
	public boolean supportsStatementPooling() throws SQLException
	{
		try
		{
			return remote.supportsStatementPooling();
		} catch (final RemoteException e)
		{
			throw SQLState.SQLException(e.toString(), 655616);
		}
	}

	// ------------------------------ JDBC 4 ------------------------------

	public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
		// Fixed locally to ROWID_UNSUPPORTED; the remote object is not asked.
		return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Throws SQLFeatureNotSupportedException, a SQLException subclass, instead of going
		// through SQLState, so callers can catch it specifically. The no-argument getSchemas above
		// still works.
		throw new java.sql.SQLFeatureNotSupportedException("getSchemas with a pattern is not supported by the remote connection");
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		// Answered false locally without a remote call, like autoCommitFailureClosesAllResultSets
		// just below.
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// The client-info, function, function-column and pseudo-column queries all throw
		// SQLFeatureNotSupportedException with a message naming the method, before any remote call
		// is attempted.
		throw new java.sql.SQLFeatureNotSupportedException("getClientInfoProperties is not supported by the remote connection");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getFunctions is not supported by the remote connection");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getFunctionColumns is not supported by the remote connection");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getPseudoColumns is not supported by the remote connection");
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		// Another local false; it stays false whatever the remote side does with generated keys.
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to types this object itself implements. For example,
		// unwrap(DatabaseMetaData.class) returns this, while unwrap(String.class) throws. The
		// remote object is never returned.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// Uses the same SQLState helper and code as the remote failures, so this refusal cannot be
		// told apart from a remote error by the code alone, only by its message.
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Mirrors unwrap: returns true exactly when unwrap would return rather than throw. A null
		// iface throws NullPointerException both here and in unwrap.
		return iface.isInstance(this);
	}
}
