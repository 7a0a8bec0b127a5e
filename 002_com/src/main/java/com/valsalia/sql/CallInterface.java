/*
 * Serves calls that arrive from a remote client as an integer call id plus an encoded request,
 * decoding the arguments from the ByteBuilder and running them on the target object. connect
 * resolves a registered remote service from the connection properties, checks that it is started
 * and that the credentials match, then opens an embedded connection. The response overloads
 * dispatch connection, statement and result-set calls by id. Results and failures are both
 * returned as the Object reply, so an error built by ErrorFactory travels back as a value instead
 * of being thrown. Scalar arguments arrive wrapped in one-element boolean[] or int[] arrays and
 * are unwrapped with [0].
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.sql.common.ResultSetInterface;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CallInterface
{
	/**
	 * Fallback for a call with no target object: it answers every call id with an error object and
	 * never reads the request.
	 */
	public static Object response(int callId, ByteBuilder request) throws SQLException
	{
		return ErrorFactory.create("Inner Error for call function " + callId, 393216);
	}

	public static Object connect(int callId, ByteBuilder request, ServiceRegistry serviceRegistry, boolean isRemoteControl) throws SQLException
	{
		// The request holds a two-element array: the URL first, then the Properties, which may be
		// null.
		Object[] argument = (Object[]) request.readValue();
		String url = (String) argument[0];
		Properties props = (Properties) argument[1];
		String subprotocol = props == null ? null : props.getProperty("hxtt.jdbc.subprotocol");
		// A null props also lands here, so props is non-null in every later step.
		if (subprotocol == null)
			return ErrorFactory.create("No suitable remote access driver for " + url, 393216);

		String serviceUrl = props.getProperty("hxtt.jdbc.url");
		// The service is first looked up by the display name stored under hxtt.jdbc.url; the
		// address lookup below is tried only when that fails and a host property was given.
		RemoteService service = serviceRegistry.getServiceByDisplayName(serviceUrl);
				if (service == null && props.getProperty("host") != null)
		{
			service = (RemoteService) serviceRegistry.findServerByAddress(url);
			if (service != null)
				try
				{
					// When the service found by address is running, its own host, port and URL
					// overwrite those in props, so the embedded connection opened at the end sees
					// the service's settings. A failure from isStarted is returned as the reply.
					if (service.isStarted())
					{
						props.put("host", service.getConfig().host);
						props.put("port", service.getConfig().port);
						props.put("hxtt.jdbc.url", service.getConfig().url);
					}
				}
				catch (SQLException error)
				{
					return error;
				}
		}
		if (service == null)
			return ErrorFactory.create("No suitable remote service for " + serviceUrl, 393216);
		// A service with a host configured must already be running; one without a host is an
		// embedded service and is reachable only when isRemoteControl is true.
		if (service.getConfig().host != null)
		{
			try
			{
				if (!service.isStarted())
					return ErrorFactory.create("Remote service for " + serviceUrl + " hasn't been started. You should click Start Server button or use Auto Run parameter.", 393216);
			}
			catch (SQLException error)
			{
				return error;
			}
		}
		else if (!isRemoteControl)
		{
			return ErrorFactory.create("Embedded service can only be visited by remote control client", 393216);
		}

		// When the service defines a user, the supplied user must match it ignoring case; if a
		// password is also defined, it must match exactly. A missing user property fails the
		// match. Either mismatch clears service, so one error covers both.
		if (service.getConfig().user != null)
		{
			if (service.getConfig().user.equalsIgnoreCase(props.getProperty("user")))
			{
				if (service.getConfig().password != null && !service.getConfig().password.equals(props.getProperty("password")))
					service = null;
			}
			else
				service = null;
			if (service == null)
				return ErrorFactory.create("Invalid user/password for " + serviceUrl, 163840);
		}
		// A lockType from the service's own properties overrides any lockType the client sent.
		if (service.getConfig().properties != null)
		{
			String lockType = service.getConfig().properties.getProperty("lockType");
			if (lockType != null)
				props.put("lockType", lockType);
		}
		// The connection is opened on the service's configured database, not on the client URL,
		// using the adjusted props.
		return HxttDriver.connectEmbedded(subprotocol, service.getConfig().database, props);
	}

	/**
	 * Dispatches a call on a connection by its id. The arguments come as one decoded value,
	 * usually an Object[] whose slots are cast to the types each method expects. An id with no
	 * case falls out of the switch to the error at the end.
	 */
	public static Object response(int callId, ByteBuilder request, RemoteConnection connection) throws SQLException
	{
		try
		{
			boolean[] boolItem = null;
			Object[] result = null;
			switch (callId)
			{
				case 0x1003: // close
					connection.close();
					return null;
				case 0x1004: // isClosed
					return connection.isClosed() ? Boolean.TRUE : Boolean.FALSE;
				case 0x10001: // getWarnings
					return connection.getWarnings();
				case 0x1002: // clearWarnings
					connection.clearWarnings();
					return null;
				case 0x2001: // createStatement
					// The three ints are passed in order as createStatement's three arguments.
					int[] integralItem = (int[]) request.readValue();
					return (connection.createStatement(integralItem[0], integralItem[1], integralItem[2]));
				case 0x2002: // prepareStatement
				{
					result = (Object[]) request.readValue();
					integralItem = (int[]) result[1];
					// The fourth argument is passed through uncast from the third slot.
					return (connection.prepareStatement((String) result[0], integralItem[0], integralItem[1], integralItem[2], result[2]));
				}
				case 0x2003: // setAutoCommit
					connection.setAutoCommit(((boolean[]) request.readValue())[0]);
					return null;
				case 0x2004: // setCatalog
					connection.setCatalog((String) request.readValue());
					return null;
				case 0x2005: // setHoldability
					connection.setHoldability(((int[]) request.readValue())[0]);
					return null;
				case 0x2006: // setReadOnly
					connection.setReadOnly(((boolean[]) request.readValue())[0]);
					return null;
				case 0x2007: // setTransactionIsolation
					connection.setTransactionIsolation(((int[]) request.readValue())[0]);
					return null;
				case 0x2008: // getHoldabilityValue
					return connection.getHoldabilityValue();
				case 0x2009: // getTransactionIsolationValue
					return connection.getTransactionIsolationValue();
				case 0x2010: // getTables
					result = (Object[]) request.readValue();
					return connection.getTables((String) result[0], (String) result[1], (String) result[2], (String[]) result[3], (String) result[4]);
				case 0x2011: // getColumns
					result = (Object[]) request.readValue();
					return connection.getColumns((String) result[0], (String) result[1], (String) result[2], (String) result[3]);
				case 0x2012: // getColumnPrivileges
					result = (Object[]) request.readValue();
					return connection.getColumnPrivileges((String) result[0], (String) result[1], (String) result[2], (String) result[3]);
				case 0x2013: // getPrimaryKeys
					result = (Object[]) request.readValue();
					return connection.getPrimaryKeys((String) result[0], (String) result[1], (String) result[2]);
				case 0x2014: // getTypeInfo
					return connection.getTypeInfo();
				case 0x2015: // getCatalogs
					return connection.getCatalogs();
				case 0x2016: // getSchemas
					return connection.getSchemas();
				case 0x2017: // getIndexInfo
					result = (Object[]) request.readValue();
					boolItem = (boolean[]) result[3];
					return connection.getIndexInfo((String) result[0], (String) result[1], (String) result[2], boolItem[0], boolItem[1]);
				case 0x2018: // getProcedures
					result = (Object[]) request.readValue();
					return connection.getProcedures((String) result[0], (String) result[1], (String) result[2]);
				case 0x2019: // getBestRowIdentifier
					result = (Object[]) request.readValue();
					return connection.getBestRowIdentifier((String) result[0], (String) result[1], (String) result[2], ((int[]) result[3])[0], ((boolean[]) result[4])[0]);
				case 0x2020: // getExportedKeys
					result = (Object[]) request.readValue();
					return connection.getExportedKeys((String) result[0], (String) result[1], (String) result[2]);
				case 0x2021: // getImportedKeys
					result = (Object[]) request.readValue();
					return connection.getImportedKeys((String) result[0], (String) result[1], (String) result[2]);
				case 0x2022: // getCrossReference
					result = (Object[]) request.readValue();
					return connection.getCrossReference((String) result[0], (String) result[1], (String) result[2], (String) result[3], (String) result[4], (String) result[5]);
				case 0x2023: // getSuperTypes
					result = (Object[]) request.readValue();
					return connection.getSuperTypes((String) result[0], (String) result[1], (String) result[2]);
				case 0x2024: // getAttributes
					result = (Object[]) request.readValue();
					return connection.getAttributes((String) result[0], (String) result[1], (String) result[2], (String) result[4], (String) result[5], (String) result[6]);
				case 0x2025: // getVersionColumns
				{
					result = (Object[]) request.readValue();
					return connection.getVersionColumns((String) result[0], (String) result[1], (String) result[2], (int[]) result[3]);
				}
				case 0x2026: // getTablePrivileges
				{
					result = (Object[]) request.readValue();
					return connection.getTablePrivileges((String) result[0], (String) result[1], (String) result[2]);
				}
				case 0x2027: // getProcedureColumns
				{
					result = (Object[]) request.readValue();
					return connection.getProcedureColumns((String) result[0], (String) result[1], (String) result[2], (String) result[3]);
				}
				case 0x2042: // rollback, whole transaction or named savepoint
				{
					result = (Object[]) request.readValue();
					// A null argument means the whole transaction is rolled back.
					if (result == null)
					{
						connection.rollback();
						return null;
					}
					else
					{
						connection.releaseSavepoint((String) result[1]);
						return null;
					}
				}

				case 0x2043: // rollbackToSavepoint
				{
					result = (Object[]) request.readValue();
					connection.rollbackToSavepoint((String) result[1]);
					return null;
				}
				case 0x2040: // createSavepoint
				{
					// The savepoint is returned as its id wrapped in an int[] plus its name, the
					// same wrapping the requests use, so the client can rebuild it.
					RemoteSavepoint point = connection.createSavepoint();
					return new Object[] { new int[] { point.getId() }, point.getName() };
				}
				case 0x2041: // createSavepoint with name
				{
					RemoteSavepoint point = connection.createSavepoint((String) request.readValue());
					return new Object[] { new int[] { point.getId() }, point.getName() };
				}
				case 0x2044: // commit
					connection.commit();
					return null;
				case 0x2045: // prepareCall
					result = (Object[]) request.readValue();
					integralItem = (int[]) result[1];
					return (connection.prepareCall((String) result[0], integralItem[0], integralItem[1], integralItem[2]));
			}
		}
		catch (NullPointerException error)
		{
			// Only NullPointerException is turned into a reply here, and any other exception
			// leaves the method. A closed connection gets its own message, which lets the client
			// tell use-after-close apart from other failures; any other NPE is wrapped with its
			// cause.
			if (connection.isClosed())
				return ErrorFactory.create("Failed to use a closed connection object " + connection, 32771);
			return ErrorFactory.create("Failed to call connection function " + callId, error, 393216);
		}
		return ErrorFactory.create("Inner Error for call connection function " + callId, 393216);
	}

	/**
	 * Dispatches a call on a statement by id, with the same argument wrapping and error replies as
	 * the connection overload.
	 */
	public static Object response(int callId, ByteBuilder request, RemoteStatement statement) throws SQLException
	{
		try
		{
			Object[] argument = null;
			int[] integralItem = null;
			switch (callId)
			{
				case 0x10001: // getWarnings
					return statement.getWarnings();
				case 0x1002: // clearWarnings
					statement.clearWarnings();
					return null;
				case 0x1003: // close
					statement.close();
					return null;
				case 0x4003: // setEscapeProcessing
					statement.setEscapeProcessing(((boolean[]) request.readValue())[0]);
					return null;
				case 0x4008: // setQueryTimeout
					statement.setQueryTimeout(((int[]) request.readValue())[0]);
					return null;
				case 0x4009: // setMaxRows
					statement.setMaxRows(((int[]) request.readValue())[0]);
					return null;
				case 0x4001: // execute
				{
					argument = (Object[]) request.readValue();
					integralItem = (int[]) argument[0];
					// The first slot is an int[] whose first element becomes the first argument,
					// followed by the SQL string and an untyped third argument.
					return statement.execute(integralItem[0], (String) argument[1], argument[2]);
				}

				case 0x3001: // getMetaData
					// This id needs a statement that is a PreparedStatement, and ids 0x4002 and
					// 0x700x need RemoteCallable and RemoteResultSetHolder. A statement of another
					// type throws ClassCastException, which the catch below does not handle.
					return ((PreparedStatement) statement).getMetaData();

				case 0x4002: // run
				{
					argument = (Object[]) request.readValue();
					integralItem = (int[]) argument[0];
					return ((RemoteCallable) statement).runWith(integralItem[0], ((Object[]) argument[1]));
				}

				case 0x7001: // getResultSet
					integralItem = (int[]) request.readValue();
					return ((RemoteResultSetHolder) statement).getResultSet(integralItem[0]);
				case 0x7002: // findColumn
					String columnName = (String) request.readValue();
					// The column position is boxed so it can be sent back as an object.
					return new Integer(((RemoteResultSetHolder) statement).findColumn(columnName));
			}
		}
		catch (NullPointerException error)
		{
			if (statement.isClosed())
				return ErrorFactory.create("Failed to use a closed statement object " + statement, 270339);
			return ErrorFactory.create("Failed to call statement function " + callId, error, 393216);
		}
		return ErrorFactory.create("Inner Error for call statement function " + callId, 393216);
	}

	/**
	 * Dispatches a call on a result set by id. Boolean answers are sent as Boolean objects, and
	 * the empty default leaves the switch, so unknown ids reach the error at the end.
	 */
	public static Object response(int callId, ByteBuilder request, ResultSetInterface resultSet) throws SQLException
	{
		try
		{
			Object[] argument = null;
			int[] integralItem = null;
			switch (callId)
			{
				case 0x10001: // getWarnings
					return resultSet.getWarnings();
				case 0x1002: // clearWarnings
					resultSet.clearWarnings();
					return null;
				case 0x1003: // close
					resultSet.close();
					return null;

				case 0x5002: // values of the current row
					// Only the current row is read; the cursor is not moved.
					return fetchRow(resultSet);
				case 0x5003: // move and fetch a block of rows
					integralItem = (int[]) request.readValue();
					// The request carries an int[] of two numbers: the cursor move and the most
					// rows to return.
					return fetchRows(resultSet, integralItem[0], integralItem[1]);
				case 0x5004: // deleteRow
					resultSet.deleteRow();
					return null;
				case 0x5005: // readRow
					argument = (Object[]) request.readValue();
					// readRow takes a boolean[] and an Object[], sent together in one two-slot
					// array.
					resultSet.readRow((boolean[]) argument[0], (Object[]) argument[1]);
					return null;
				case 0x5006: // writeRow
					resultSet.writeRow((Object[]) request.readValue());
					return null;
				case 0x5007: // rowDeleted
					return resultSet.rowDeleted() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5008: // rowInserted
					return resultSet.rowInserted() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5009: // rowUpdated
					return resultSet.rowUpdated() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5010: // absolute
					return resultSet.absolute(((int[]) request.readValue())[0]) ? Boolean.TRUE : Boolean.FALSE;
				case 0x5011: // getRow
					return new Integer(resultSet.getRow());
				case 0x5012: // beforeFirst
					resultSet.beforeFirst();
					return null;
				case 0x5013: // isLast
					return resultSet.isLast() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5014: // isFirst
					return resultSet.isFirst() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5015: // isAfterLast
					return resultSet.isAfterLast() ? Boolean.TRUE : Boolean.FALSE;
				case 0x5016: // isBeforeFirst
					return resultSet.isBeforeFirst() ? Boolean.TRUE : Boolean.FALSE;

				default:
			}
		}
		catch (NullPointerException error)
		{
			if (resultSet.isClosed())
				return ErrorFactory.create("Failed to use a closed ResultSet object " + resultSet, 147456);
			return ErrorFactory.create("Failed to call resultSet function " + callId, error, 393216);
		}
		return ErrorFactory.create("Inner Error for call resultSet function " + callId, 393216);
	}

	/**
	 * Moves the cursor by offset, then copies up to count rows of column values. The cursor is
	 * left on the last row copied, because next is called only when another row is still wanted.
	 * Example: offset 1 and count 3 on a five-row set calls next once to reach row 1, copies rows
	 * 1 to 3, and stops on row 3 without a fourth next. A count of 0 returns an empty array.
	 */
	private static Object[][] fetchRows(ResultSetInterface resultSet, int offset, int count) throws SQLException
	{
		int valueCount = resultSet.getValueCount();
		ArrayList rows = new ArrayList();
		boolean flag;
		// An offset of 1 needs just one next. Larger offsets on a scrollable set, and every
		// negative offset, move with relative.
		if (offset == 1)
		{
			flag = resultSet.next();
		}
		else if (offset > 1)
		{
			// Type 1003 is the JDBC forward-only type, which cannot move with relative, so next is
			// called offset times instead. For offset 3 the do-while calls it three times, and
			// flag keeps only the last result.
			if (resultSet.getType() == 1003)
			{
				do
				{
					flag = resultSet.next();
				}
				while (--offset > 0);
			}
			else
				flag = resultSet.relative(offset);
		}
		else if (offset == 0)
		{
			// An offset of 0 reads from the row the cursor is already on, so the caller must have
			// it positioned on a row.
			flag = true;
		}
		else
			flag = resultSet.relative(offset);
		int j = 0;
		while (flag && j < count)
		{
			Object[] row = new Object[valueCount];
			for (int i = 0; i < valueCount; i++)
				row[i] = resultSet.getObject(i + 1);
			rows.add(row);
			flag = ++j < count && resultSet.next();
		}
		// The list is copied into an exact-size array; with no rows it has length 0.
		Object[][] results = new Object[rows.size()][];
		for (int i = 0; i < results.length; i++)
			results[i] = (Object[]) rows.get(i);
		return results;
	}

	/**
	 * Reads every column of the current row into an array in column order; the cursor does not
	 * move.
	 */
	private static Object[] fetchRow(ResultSetInterface resultSet) throws SQLException
	{
		int valueCount = resultSet.getValueCount();
		Object[] values = new Object[valueCount];
		for (int i = 0; i < valueCount; i++)
			values[i] = resultSet.getObject(i + 1);
		return values;
	}
}
