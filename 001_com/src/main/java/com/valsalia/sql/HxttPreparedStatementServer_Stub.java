/*
 * Builds the client side of a remote statement object. Each statement or prepared-statement call
 * made on this stub becomes a RemoteRef.invoke on the reference passed to the constructor, so the
 * work runs on the remote object that reference points at. A static initializer runs once when the
 * class loads and resolves a reflective Method for every overload the stub supports, caching along
 * the way the Class objects those lookups need. After that, a call only hands over a ready Method,
 * its arguments packed as Object[] with primitives boxed, and a fixed long that identifies the
 * operation. Results come back as Object and are cast or unboxed to the declared type, and every
 * method passes runtime, RemoteException and SQLException failures through unchanged while
 * wrapping any other checked exception in java.rmi.UnexpectedException.
 */
package com.valsalia.sql;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * 客户端stub类，通过RemoteRef将每个调用转发到远程服务器对象。
 */
public final class HxttPreparedStatementServer_Stub extends RemoteStub implements HxttPreparedStatementInterface,
		HxttStatementInterface, Remote {

	/**
	 * Stubs are serializable through RemoteStub, so this value is part of matching the class
	 * between the JVM that writes a stub and the one that reads it; changing it on one side breaks
	 * reading stubs written with the other value.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * Each Method field below is filled once by the static initializer and then passed to
	 * ref.invoke by its matching public method. Names with an extra word (String, Calendar,
	 * TypeName, Type, Scale) hold other overloads of the same interface method, so every overload
	 * keeps its own lookup and its own operation hash.
	 */
	private static java.lang.reflect.Method addBatchMethod;

	/**
	 * Looked up on HxttStatementInterface with a single String parameter, while addBatchMethod is
	 * the no-argument form looked up on HxttPreparedStatementInterface; mixing them up would send
	 * the wrong signature.
	 */
	private static java.lang.reflect.Method addBatchStringMethod;

	private static java.lang.reflect.Method cancelMethod;

	private static java.lang.reflect.Method clearBatchMethod;

	private static java.lang.reflect.Method clearParametersMethod;

	private static java.lang.reflect.Method clearWarningsMethod;

	private static java.lang.reflect.Method closeMethod;

	/**
	 * The no-argument execute is taken from HxttPreparedStatementInterface, while
	 * executeStringMethod is the String overload from HxttStatementInterface.
	 */
	private static java.lang.reflect.Method executeMethod;

	private static java.lang.reflect.Method executeStringMethod;

	private static java.lang.reflect.Method executeBatchMethod;

	/**
	 * Paired with executeQueryStringMethod below; the two public executeQuery methods differ in
	 * declared return type as well as in parameters.
	 */
	private static java.lang.reflect.Method executeQueryMethod;

	private static java.lang.reflect.Method executeQueryStringMethod;

	/**
	 * The no-argument update form comes from the prepared-statement interface, and the String form
	 * below comes from the plain statement interface.
	 */
	private static java.lang.reflect.Method executeUpdateMethod;

	private static java.lang.reflect.Method executeUpdateStringMethod;

	private static java.lang.reflect.Method getConnectionMethod;

	private static java.lang.reflect.Method getFetchDirectionMethod;

	private static java.lang.reflect.Method getFetchSizeMethod;

	private static java.lang.reflect.Method getMaxFieldSizeMethod;

	private static java.lang.reflect.Method getMaxRowsMethod;

	private static java.lang.reflect.Method getMetaDataMethod;

	private static java.lang.reflect.Method getMoreResultsMethod;

	private static java.lang.reflect.Method getQueryTimeoutMethod;

	private static java.lang.reflect.Method getResultSetMethod;

	private static java.lang.reflect.Method getResultSetConcurrencyMethod;

	private static java.lang.reflect.Method getResultSetTypeMethod;

	private static java.lang.reflect.Method getUpdateCountMethod;

	private static java.lang.reflect.Method getWarningsMethod;

	private static java.lang.reflect.Method setArrayMethod;

	private static java.lang.reflect.Method setAsciiStreamMethod;

	private static java.lang.reflect.Method setBigDecimalMethod;

	private static java.lang.reflect.Method setBinaryStreamMethod;

	private static java.lang.reflect.Method setBlobMethod;

	private static java.lang.reflect.Method setBooleanMethod;

	private static java.lang.reflect.Method setByteMethod;

	private static java.lang.reflect.Method setBytesMethod;

	private static java.lang.reflect.Method setCharacterStreamMethod;

	private static java.lang.reflect.Method setClobMethod;

	private static java.lang.reflect.Method setCursorNameMethod;

	private static java.lang.reflect.Method setDateMethod;

	/**
	 * The three-parameter setDate overload (index, Date, Calendar), kept apart from setDateMethod
	 * so each overload is invoked with its own Method and hash.
	 */
	private static java.lang.reflect.Method setDateCalendarMethod;

	private static java.lang.reflect.Method setDoubleMethod;

	private static java.lang.reflect.Method setEscapeProcessingMethod;

	private static java.lang.reflect.Method setFetchDirectionMethod;

	private static java.lang.reflect.Method setFetchSizeMethod;

	private static java.lang.reflect.Method setFloatMethod;

	private static java.lang.reflect.Method setIntMethod;

	private static java.lang.reflect.Method setLongMethod;

	private static java.lang.reflect.Method setMaxFieldSizeMethod;

	private static java.lang.reflect.Method setMaxRowsMethod;

	private static java.lang.reflect.Method setNullMethod;

	/**
	 * The three-parameter setNull overload, whose last parameter is a String; setNullMethod above
	 * is the two-int form.
	 */
	private static java.lang.reflect.Method setNullTypeNameMethod;

	/**
	 * setObject has three overloads here: this two-parameter one, setObjectTypeMethod with one
	 * extra int, and setObjectScaleMethod with two extra ints.
	 */
	private static java.lang.reflect.Method setObjectMethod;

	private static java.lang.reflect.Method setObjectTypeMethod;

	private static java.lang.reflect.Method setObjectScaleMethod;

	private static java.lang.reflect.Method setQueryTimeoutMethod;

	private static java.lang.reflect.Method setRefMethod;

	private static java.lang.reflect.Method setShortMethod;

	private static java.lang.reflect.Method setStringMethod;

	private static java.lang.reflect.Method setTimeMethod;

	private static java.lang.reflect.Method setTimeCalendarMethod;

	private static java.lang.reflect.Method setTimestampMethod;

	private static java.lang.reflect.Method setTimestampCalendarMethod;

	/**
	 * These Class fields cache the receivers and parameter types used in the lookups. Each starts
	 * null and is filled by class$ the first time an expression needs it; after that, the
	 * ternaries in the static block reuse the stored value instead of calling Class.forName again.
	 */
	static java.lang.Class class$com$hxtt$sql$HxttPreparedStatementInterface;

	/**
	 * Receiver for lookups of plain statement methods such as cancel, setCursorName and the String
	 * overloads of execute, executeQuery and executeUpdate.
	 */
	static java.lang.Class class$com$hxtt$sql$HxttStatementInterface;

	/**
	 * Shared by every lookup that takes a String: addBatch, execute, executeQuery, executeUpdate,
	 * setCursorName, setNull with a type name, and setString.
	 */
	static java.lang.Class class$java$lang$String;

	static java.lang.Class class$java$sql$Array;

	/**
	 * Holds the class named "[B", the JVM name for byte[], shared by the setAsciiStream,
	 * setBinaryStream and setBytes lookups.
	 */
	static java.lang.Class class$byteArray;

	static java.lang.Class class$java$math$BigDecimal;

	static java.lang.Class class$java$sql$Blob;

	/**
	 * Holds the class named "[C", the JVM name for char[], used only by the setCharacterStream
	 * lookup.
	 */
	static java.lang.Class class$charArray;

	static java.lang.Class class$java$sql$Clob;

	static java.lang.Class class$java$sql$Date;

	/**
	 * Shared by the three Calendar overloads: setDate, setTime and setTimestamp.
	 */
	static java.lang.Class class$java$util$Calendar;

	/**
	 * Shared by all three setObject lookups.
	 */
	static java.lang.Class class$java$lang$Object;

	static java.lang.Class class$java$sql$Ref;

	static java.lang.Class class$java$sql$Time;

	static java.lang.Class class$java$sql$Timestamp;

	static {
		// All lookups sit in one try block, so the first signature the interfaces do not declare
		// stops the whole initializer and no later field is assigned.
		try {
			// Trace of the caching pattern: on this first lookup
			// class$com$hxtt$sql$HxttPreparedStatementInterface is still null, so the right branch
			// loads the interface through class$, stores it, and the assignment's value becomes
			// the receiver of getMethod. The next lookup on that interface finds the field set and
			// takes the left branch. An empty Class array selects the no-argument overload.
			addBatchMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("addBatch", new java.lang.Class[] {});
			// String as the only parameter type selects the addBatch(String) overload. getMethod
			// matches parameter types exactly, so any other type list here would raise
			// NoSuchMethodException.
			addBatchStringMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("addBatch",
							new java.lang.Class[] { class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			// cancel takes no arguments and is resolved on the plain statement interface, as are
			// clearBatch, clearWarnings and close below.
			cancelMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("cancel", new java.lang.Class[] {});
			clearBatchMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("clearBatch", new java.lang.Class[] {});
			// clearParameters is resolved on the prepared-statement interface, because it belongs
			// to the parameter-binding side.
			clearParametersMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("clearParameters", new java.lang.Class[] {});
			clearWarningsMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("clearWarnings", new java.lang.Class[] {});
			closeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("close", new java.lang.Class[] {});
			executeMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("execute", new java.lang.Class[] {});
			executeStringMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("execute",
							new java.lang.Class[] { class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			executeBatchMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("executeBatch", new java.lang.Class[] {});
			executeQueryMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("executeQuery", new java.lang.Class[] {});
			executeQueryStringMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("executeQuery",
							new java.lang.Class[] { class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			executeUpdateMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("executeUpdate", new java.lang.Class[] {});
			executeUpdateStringMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("executeUpdate",
							new java.lang.Class[] { class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			getConnectionMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getConnection", new java.lang.Class[] {});
			getFetchDirectionMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getFetchDirection", new java.lang.Class[] {});
			getFetchSizeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getFetchSize", new java.lang.Class[] {});
			getMaxFieldSizeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getMaxFieldSize", new java.lang.Class[] {});
			getMaxRowsMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getMaxRows", new java.lang.Class[] {});
			getMetaDataMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("getMetaData", new java.lang.Class[] {});
			getMoreResultsMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getMoreResults", new java.lang.Class[] {});
			getQueryTimeoutMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getQueryTimeout", new java.lang.Class[] {});
			getResultSetMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getResultSet", new java.lang.Class[] {});
			getResultSetConcurrencyMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getResultSetConcurrency", new java.lang.Class[] {});
			getResultSetTypeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getResultSetType", new java.lang.Class[] {});
			getUpdateCountMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getUpdateCount", new java.lang.Class[] {});
			getWarningsMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("getWarnings", new java.lang.Class[] {});
			// Primitive parameters are described by wrapper TYPE constants; Integer.TYPE is
			// int.class, and using Integer.class here would ask for a different signature and fail
			// the lookup.
			setArrayMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setArray", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$sql$Array != null ? class$java$sql$Array
									: (class$java$sql$Array = class$("java.sql.Array")) });
			// setAsciiStream is looked up with a byte array and an int length rather than a stream
			// type, so the stub sends array contents; the three-entry type list must match the
			// interface declaration in order.
			setAsciiStreamMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setAsciiStream",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$byteArray != null ? class$byteArray
											: (class$byteArray = class$("[B")),
									java.lang.Integer.TYPE });
			setBigDecimalMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setBigDecimal", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$math$BigDecimal != null ? class$java$math$BigDecimal
									: (class$java$math$BigDecimal = class$("java.math.BigDecimal")) });
			setBinaryStreamMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setBinaryStream",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$byteArray != null ? class$byteArray
											: (class$byteArray = class$("[B")),
									java.lang.Integer.TYPE });
			setBlobMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setBlob", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$sql$Blob != null ? class$java$sql$Blob : (class$java$sql$Blob = class$("java.sql.Blob")) });
			// Boolean.TYPE stands for the primitive boolean, matching setBoolean(int, boolean);
			// the public method later boxes the value to fit the Object[] argument array.
			setBooleanMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setBoolean", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Boolean.TYPE });
			setByteMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setByte", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Byte.TYPE });
			setBytesMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setBytes", new java.lang.Class[] { java.lang.Integer.TYPE,
							class$byteArray != null ? class$byteArray : (class$byteArray = class$("[B")) });
			setCharacterStreamMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setCharacterStream",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$charArray != null ? class$charArray
											: (class$charArray = class$("[C")),
									java.lang.Integer.TYPE });
			setClobMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setClob", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$sql$Clob != null ? class$java$sql$Clob : (class$java$sql$Clob = class$("java.sql.Clob")) });
			setCursorNameMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setCursorName",
							new java.lang.Class[] { class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			setDateMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setDate", new java.lang.Class[] { java.lang.Integer.TYPE,
							class$java$sql$Date != null ? class$java$sql$Date : (class$java$sql$Date = class$("java.sql.Date")) });
			// The Calendar form of setDate takes three parameters, and their order in this array
			// must match the declaration.
			setDateCalendarMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setDate",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$java$sql$Date != null ? class$java$sql$Date
											: (class$java$sql$Date = class$("java.sql.Date")),
									class$java$util$Calendar != null ? class$java$util$Calendar
											: (class$java$util$Calendar = class$("java.util.Calendar")) });
			setDoubleMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setDouble", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Double.TYPE });
			// setEscapeProcessing has one primitive boolean parameter and no index, unlike the
			// parameter setters of the prepared interface.
			setEscapeProcessingMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setEscapeProcessing", new java.lang.Class[] { java.lang.Boolean.TYPE });
			setFetchDirectionMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setFetchDirection", new java.lang.Class[] { java.lang.Integer.TYPE });
			setFetchSizeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setFetchSize", new java.lang.Class[] { java.lang.Integer.TYPE });
			setFloatMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setFloat", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Float.TYPE });
			setIntMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setInt", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Integer.TYPE });
			setLongMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setLong", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Long.TYPE });
			setMaxFieldSizeMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setMaxFieldSize", new java.lang.Class[] { java.lang.Integer.TYPE });
			setMaxRowsMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setMaxRows", new java.lang.Class[] { java.lang.Integer.TYPE });
			setNullMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setNull", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Integer.TYPE });
			// Three parameter types (int, int, String) select the typed setNull overload instead
			// of the two-int one resolved just above.
			setNullTypeNameMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setNull", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							java.lang.Integer.TYPE,
							class$java$lang$String != null ? class$java$lang$String
									: (class$java$lang$String = class$("java.lang.String")) });
			setObjectMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setObject",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$java$lang$Object != null ? class$java$lang$Object
											: (class$java$lang$Object = class$("java.lang.Object")) });
			setObjectTypeMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setObject", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")),
							java.lang.Integer.TYPE });
			// Four entries, int, Object, int and int, select the scale overload; dropping the last
			// Integer.TYPE would resolve the three-parameter setObject instead.
			setObjectScaleMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setObject",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$java$lang$Object != null ? class$java$lang$Object
											: (class$java$lang$Object = class$("java.lang.Object")),
									java.lang.Integer.TYPE, java.lang.Integer.TYPE });
			setQueryTimeoutMethod = (class$com$hxtt$sql$HxttStatementInterface != null ? class$com$hxtt$sql$HxttStatementInterface
					: (class$com$hxtt$sql$HxttStatementInterface = class$("com.valsalia.sql.HxttStatementInterface")))
					.getMethod("setQueryTimeout", new java.lang.Class[] { java.lang.Integer.TYPE });
			setRefMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setRef", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$sql$Ref != null ? class$java$sql$Ref : (class$java$sql$Ref = class$("java.sql.Ref")) });
			setShortMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setShort", new java.lang.Class[] { java.lang.Integer.TYPE, java.lang.Short.TYPE });
			setStringMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setString",
							new java.lang.Class[] { java.lang.Integer.TYPE,
									class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
			setTimeMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setTime", new java.lang.Class[] { java.lang.Integer.TYPE,
							class$java$sql$Time != null ? class$java$sql$Time : (class$java$sql$Time = class$("java.sql.Time")) });
			setTimeCalendarMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setTime",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$java$sql$Time != null ? class$java$sql$Time
											: (class$java$sql$Time = class$("java.sql.Time")),
									class$java$util$Calendar != null ? class$java$util$Calendar
											: (class$java$util$Calendar = class$("java.util.Calendar")) });
			setTimestampMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod("setTimestamp", new java.lang.Class[] {
							java.lang.Integer.TYPE,
							class$java$sql$Timestamp != null ? class$java$sql$Timestamp : (class$java$sql$Timestamp = class$("java.sql.Timestamp")) });
			setTimestampCalendarMethod = (class$com$hxtt$sql$HxttPreparedStatementInterface != null ? class$com$hxtt$sql$HxttPreparedStatementInterface
					: (class$com$hxtt$sql$HxttPreparedStatementInterface = class$("com.valsalia.sql.HxttPreparedStatementInterface")))
					.getMethod(
							"setTimestamp",
							new java.lang.Class[] {
									java.lang.Integer.TYPE,
									class$java$sql$Timestamp != null ? class$java$sql$Timestamp
											: (class$java$sql$Timestamp = class$("java.sql.Timestamp")),
									class$java$util$Calendar != null ? class$java$util$Calendar
											: (class$java$util$Calendar = class$("java.util.Calendar")) });
		} catch (NoSuchMethodException e) {
			// NoSuchMethodError is itself an Error, so class initialization rethrows it unwrapped.
			// The class is then marked unusable, and later attempts to use the stub fail with
			// NoClassDefFoundError.
			throw new NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	// 构造器
	public HxttPreparedStatementServer_Stub(RemoteRef ref) {
		// RemoteStub stores the reference in the protected field ref inherited from RemoteObject;
		// every method here calls invoke on it, so a stub built with a null reference fails with
		// NullPointerException on its first call.
		super(ref);
	}

	// 方法
	public void addBatch() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			// A null argument array is how a no-argument remote call is passed. The long is the
			// hash RemoteRef.invoke takes to identify the method in the call, so it must stay
			// paired with the Method beside it.
			ref.invoke(this, addBatchMethod, null, 2935608626219641755L);
		} catch (java.lang.RuntimeException e) {
			// RuntimeException is caught ahead of the final Exception clause only so it escapes
			// unwrapped; without this clause it would fall into the generic handler and become an
			// UnexpectedException.
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// Only checked exceptions the method does not declare reach this clause.
			// UnexpectedException extends RemoteException, so callers still get the declared
			// remote failure kind, with the original exception kept as its cause.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The SQL text travels as the single element of the argument array; a null sql is passed along
	 * as a null element, and this stub does not check it.
	 */
	public void addBatch(java.lang.String sql) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			// The hash here differs from the one in the no-argument addBatch, so the two overloads
			// reach distinct operations even though they share a name.
			ref.invoke(this, addBatchStringMethod, new java.lang.Object[] { sql }, 7619638431406324265L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The cancel request goes through the same blocking invoke as every other call, so it returns
	 * only once ref.invoke returns and does not interrupt a call already waiting on another thread
	 * of this stub.
	 */
	public void cancel() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, cancelMethod, null, -5791435866744698102L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Loads a class by name and turns the checked ClassNotFoundException into
	 * NoClassDefFoundError, keeping only its message, so the helper can sit inside
	 * field-initializing expressions. The static block catches only NoSuchMethodException, so a
	 * missing class surfaces as this Error instead.
	 */
	static java.lang.Class class$(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Forwards clearBatch with no arguments; it returns nothing, so the result of invoke is
	 * ignored.
	 */
	public void clearBatch() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, clearBatchMethod, null, 7498885413679809968L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on the prepared-statement interface through clearParametersMethod; the call carries
	 * no arguments, so any parameter values being cleared are the ones the remote object holds.
	 */
	public void clearParameters() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, clearParametersMethod, null, -263608659435997163L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Like the other void calls, this ignores invoke's return value, and only exceptions carry
	 * information back.
	 */
	public void clearWarnings() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, clearWarningsMethod, null, 2259553930934852316L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards close through the remote reference; the stub itself keeps no closed flag, so later
	 * calls on it are still sent and their outcome depends on the remote side.
	 */
	public void close() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, closeMethod, null, -4742752445160157748L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The remote result arrives as Object and is expected to be a Boolean. If the reply has
	 * another type, the cast throws ClassCastException, which the RuntimeException clause passes
	 * through unchanged.
	 */
	public boolean execute() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			Object result = ref.invoke(this, executeMethod, null, 3463223940847454971L);
			return ((java.lang.Boolean) result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same unboxing as execute(), but with the SQL text sent as the only argument and a separate
	 * Method and hash.
	 */
	public boolean execute(java.lang.String sql) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, executeStringMethod, new java.lang.Object[] { sql }, 5532388664782861499L);
			return ((java.lang.Boolean) result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is cast straight to int[] with no copy or length check; a null reply casts to null
	 * and is returned as is.
	 */
	public int[] executeBatch() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, executeBatchMethod, null, -9084742821887616118L);
			return ((int[]) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Declared to return java.sql.ResultSet, while executeQuery(String) returns
	 * HxttResultSetInterface; each casts the same kind of Object reply to its own declared type.
	 */
	public java.sql.ResultSet executeQuery() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			Object result = ref.invoke(this, executeQueryMethod, null, -5218025330725648437L);
			return ((java.sql.ResultSet) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply must be an HxttResultSetInterface, for example a remote stub or a serialized
	 * object implementing it; anything else fails the cast with ClassCastException.
	 */
	public HxttResultSetInterface executeQuery(java.lang.String sql) throws java.sql.SQLException,
			java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, executeQueryStringMethod, new java.lang.Object[] { sql }, -8237195756004572867L);
			return ((HxttResultSetInterface) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The update count comes back boxed as an Integer and is unboxed with intValue; a null reply
	 * would throw NullPointerException here, and that passes through as a runtime exception.
	 */
	public int executeUpdate() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			Object result = ref.invoke(this, executeUpdateMethod, null, -5391660131987615760L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the SQL text and unboxes the Integer reply, exactly as executeUpdate() does for the
	 * prepared form.
	 */
	public int executeUpdate(java.lang.String sql) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, executeUpdateStringMethod, new java.lang.Object[] { sql }, 803751811537573849L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Whatever object the remote side returns is cast to java.sql.Connection; the stub adds no
	 * wrapping, so behavior of the returned connection depends on how it was marshalled.
	 */
	public java.sql.Connection getConnection() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getConnectionMethod, null, 5732348520211444323L);
			return ((java.sql.Connection) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Each getter from here down to getUpdateCount follows one shape: invoke with no arguments,
	 * then cast the reply to Integer and unbox it.
	 */
	public int getFetchDirection() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getFetchDirectionMethod, null, -3078175118119056800L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The fetch size is read remotely on each call, with no local cache, so a value set through
	 * setFetchSize is visible here only as the remote side reports it.
	 */
	public int getFetchSize() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getFetchSizeMethod, null, -5194896717524842417L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Reads the remote value; this method, like the other getters, adds no local range checks.
	 */
	public int getMaxFieldSize() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getMaxFieldSizeMethod, null, -2168767763294312415L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same Integer unboxing pattern as the other int getters, with its own Method and hash.
	 */
	public int getMaxRows() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getMaxRowsMethod, null, 5635466899228813792L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolved on the prepared-statement interface; the reply is cast to
	 * java.sql.ResultSetMetaData and may be null when the remote side returns null.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			Object result = ref.invoke(this, getMetaDataMethod, null, 3718243570277686024L);
			return ((java.sql.ResultSetMetaData) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The Boolean reply is unboxed; as with execute, a reply of another type throws
	 * ClassCastException and passes through unchanged.
	 */
	public boolean getMoreResults() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getMoreResultsMethod, null, 1134324667818227001L);
			return ((java.lang.Boolean) result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The timeout value is whatever the remote object reports, unboxed from Integer.
	 */
	public int getQueryTimeout() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getQueryTimeoutMethod, null, -5292570273248889913L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Like executeQuery(String), this returns the reply cast to HxttResultSetInterface instead of
	 * java.sql.ResultSet.
	 */
	public HxttResultSetInterface getResultSet() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getResultSetMethod, null, 395381337845178795L);
			return ((HxttResultSetInterface) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the remote Integer reply to the int return type.
	 */
	public int getResultSetConcurrency() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getResultSetConcurrencyMethod, null, -4049153649832076392L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the remote Integer reply in the same way.
	 */
	public int getResultSetType() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getResultSetTypeMethod, null, -6921553211959228000L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The count is read remotely each time; two calls may return different values if the remote
	 * state changes between them.
	 */
	public int getUpdateCount() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getUpdateCountMethod, null, -3543275723129294490L);
			return ((java.lang.Integer) result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is cast to SQLWarning; a null reply passes through the cast and is returned as
	 * null.
	 */
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			Object result = ref.invoke(this, getWarningsMethod, null, -5833290953717806512L);
			return ((java.sql.SQLWarning) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The int index is boxed into an Integer because invoke takes Object[]; the Array is placed in
	 * the array unchanged, so how it crosses the wire depends on RMI marshalling of that object.
	 */
	public void setArray(int parameterIndex, java.sql.Array x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setArrayMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x },
					-2042776626379691127L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The byte array and its length are sent together as given; this stub does not check that
	 * length matches the array size.
	 */
	public void setAsciiStream(int parameterIndex, byte[] x, int length) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setAsciiStreamMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x,
					new java.lang.Integer(length) }, -4906861015302062036L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The index is boxed and the BigDecimal is passed as its own array element; a null value is
	 * sent as a null element.
	 */
	public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setBigDecimalMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x },
					-2846217185094030403L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same packing as setAsciiStream: index and length boxed as Integer, bytes passed as the array
	 * itself, under a different Method and hash.
	 */
	public void setBinaryStream(int parameterIndex, byte[] x, int length) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setBinaryStreamMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x,
					new java.lang.Integer(length) }, 1962696619295250397L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the index and passes the Blob as the second array element, matching the (int, Blob)
	 * lookup order.
	 */
	public void setBlob(int parameterIndex, java.sql.Blob x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setBlobMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, -5824188079335701345L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The primitive boolean is boxed with new Boolean so it fits the Object[] argument array,
	 * whose order mirrors the (int, boolean) signature.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setBooleanMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Boolean(x) }, 5440659775362843923L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The byte value is boxed as a Byte; keeping Byte rather than Integer matters because the
	 * Method was resolved with Byte.TYPE as its second parameter.
	 */
	public void setByte(int parameterIndex, byte x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setByteMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), new java.lang.Byte(x) },
					7902529955179421745L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unlike setBinaryStream, no length travels with the array, and the array is the whole value.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setBytesMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x },
					-2701269109390828654L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The char array and its length are sent as given, with the index and length boxed as Integer.
	 */
	public void setCharacterStream(int parameterIndex, char[] x, int length) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setCharacterStreamMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x,
					new java.lang.Integer(length) }, 6090483137021695745L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the index and passes the Clob as the second element.
	 */
	public void setClob(int parameterIndex, java.sql.Clob x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setClobMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, 2555432409882068199L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * setCursorName has no index; the name is the only argument.
	 */
	public void setCursorName(java.lang.String name) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setCursorNameMethod, new java.lang.Object[] { name }, 83962109329458467L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The two-argument setDate uses setDateMethod; the Calendar overload below uses a separate
	 * Method and hash.
	 */
	public void setDate(int parameterIndex, java.sql.Date x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setDateMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, 5616452370774689450L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends three arguments, index, Date and Calendar, in that order, because invoke matches them
	 * to the parameter list resolved for setDateCalendarMethod.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setDateCalendarMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x, cal },
					416598721101576129L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the double as a Double to match the Double.TYPE parameter resolved in the static
	 * block.
	 */
	public void setDouble(int parameterIndex, double x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setDoubleMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Double(x) }, 848306165035893574L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The flag is boxed as a Boolean and sent as the only argument.
	 */
	public void setEscapeProcessing(boolean enable) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setEscapeProcessingMethod, new java.lang.Object[] { new java.lang.Boolean(enable) }, 6726159292182129509L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The direction is boxed and sent as is, and any check of allowed values is left to the remote
	 * side.
	 */
	public void setFetchDirection(int direction) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setFetchDirectionMethod, new java.lang.Object[] { new java.lang.Integer(direction) }, -6479048970646691135L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The row count is boxed and sent as is; negative or zero values are not filtered here.
	 */
	public void setFetchSize(int rows) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setFetchSizeMethod, new java.lang.Object[] { new java.lang.Integer(rows) }, -5456843570850740908L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the float as a Float, matching the Float.TYPE parameter in the lookup.
	 */
	public void setFloat(int parameterIndex, float x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setFloatMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Float(x) }, 8936522409159656758L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Both ints are boxed, first the index and then the value, in the same order as the (int, int)
	 * lookup.
	 */
	public void setInt(int parameterIndex, int x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setIntMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Integer(x) }, -8613430194833757816L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the long as a Long while the index stays an Integer, matching (int, long).
	 */
	public void setLong(int parameterIndex, long x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setLongMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), new java.lang.Long(x) },
					-476347454338133775L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The limit is boxed and sent alone, and the stub adds no validation.
	 */
	public void setMaxFieldSize(int max) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setMaxFieldSizeMethod, new java.lang.Object[] { new java.lang.Integer(max) }, -3270821403985956312L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same single-Integer packing as setMaxFieldSize, with its own Method and hash.
	 */
	public void setMaxRows(int max) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setMaxRowsMethod, new java.lang.Object[] { new java.lang.Integer(max) }, -6133013557093563493L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The SQL type code is boxed as an Integer next to the index and sent unchanged.
	 */
	public void setNull(int parameterIndex, int sqlType) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setNullMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Integer(sqlType) }, 2847204193854846365L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Adds the type name as a third element; a null typeName is sent as a null element.
	 */
	public void setNull(int parameterIndex, int sqlType, java.lang.String typeName) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setNullTypeNameMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), new java.lang.Integer(sqlType),
					typeName }, -2167346635854138859L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The value is passed as Object with no conversion, so its runtime type decides how RMI
	 * marshals it.
	 */
	public void setObject(int parameterIndex, java.lang.Object x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setObjectMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, 6120519977431246094L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends index, value and target type code in that order, with the two ints boxed.
	 */
	public void setObject(int parameterIndex, java.lang.Object x, int targetSqlType) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setObjectTypeMethod,
					new java.lang.Object[] { new java.lang.Integer(parameterIndex), x, new java.lang.Integer(targetSqlType) },
					-6206265085672273754L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Four arguments, index, value, target type and scale, with all three ints boxed, matching the
	 * four-entry type list of setObjectScaleMethod.
	 */
	public void setObject(int parameterIndex, java.lang.Object x, int targetSqlType, int scale) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setObjectScaleMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x,
					new java.lang.Integer(targetSqlType), new java.lang.Integer(scale) }, 7719569643235183545L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The timeout in seconds is boxed and sent as the only argument.
	 */
	public void setQueryTimeout(int seconds) throws java.sql.SQLException, java.rmi.RemoteException {
		try {
			ref.invoke(this, setQueryTimeoutMethod, new java.lang.Object[] { new java.lang.Integer(seconds) }, -6751336869551275110L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the index and passes the Ref as the second array element.
	 */
	public void setRef(int parameterIndex, java.sql.Ref x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setRefMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, -6644030061306933234L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the short as a Short to match Short.TYPE; an Integer here would not match the resolved
	 * signature.
	 */
	public void setShort(int parameterIndex, short x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setShortMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex),
					new java.lang.Short(x) }, 816494959323015564L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The index is boxed and the String is sent as given; a null string is sent as a null element.
	 */
	public void setString(int parameterIndex, java.lang.String x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setStringMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x },
					-1169317951674270423L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Uses setTimeMethod, the two-argument form; the Calendar form below has its own Method and
	 * hash.
	 */
	public void setTime(int parameterIndex, java.sql.Time x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setTimeMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x }, -8173800765763783185L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends index, Time and Calendar in that order for the Calendar overload.
	 */
	public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws java.rmi.RemoteException,
			java.sql.SQLException {
		try {
			ref.invoke(this, setTimeCalendarMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x, cal },
					-2888143160072823813L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the index and passes the Timestamp unchanged under setTimestampMethod.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setTimestampMethod, new java.lang.Object[] { new java.lang.Integer(parameterIndex), x },
					-5202673311455095631L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The Calendar overload of setTimestamp sends three arguments in declaration order, with the
	 * same exception handling as every other method of the stub.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal)
			throws java.rmi.RemoteException, java.sql.SQLException {
		try {
			ref.invoke(this, setTimestampCalendarMethod,
					new java.lang.Object[] { new java.lang.Integer(parameterIndex), x, cal }, 2826297524077819833L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

}
