/*
 * Declares the operations a statement object offers over Java RMI: stepping through rows and
 * results, reading column values, binding parameter values, transaction and batch control, and
 * state flags. Because the interface extends java.rmi.Remote, each method declares
 * RemoteException. Each argument and result that is not itself a remote object is serialized, so
 * both sides work on copies. An SQLException thrown on the server is serialized back and rethrown
 * to the caller.
 */
package com.valsalia.sql.remote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * 底层网络接口类
 */
public interface RemoteStatementHandle extends Remote {

	/**
	 * Rows come back by value: later changes on the server do not reach an array already returned,
	 * and each element must be serializable for the reply to be sent.
	 */
	public abstract Object[] fetchRow() throws RemoteException, RemoteException, SQLException;

	/**
	 * The same by-value rule holds for each cell of the returned two-dimensional array.
	 */
	public abstract Object[][] fetchRows(int fetchSize, int eof) throws RemoteException,
			RemoteException, SQLException;

	/**
	 * obj is serialized for the call, so the server receives a copy.
	 */
	public abstract Object callFunction(Object obj, int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract boolean advanceResult() throws RemoteException, RemoteException, SQLException;

	public abstract void closeResources() throws RemoteException, RemoteException, SQLException;

	public abstract boolean hasNextResult() throws RemoteException,
			RemoteException, SQLException;

	public abstract String getColumnName(int i) throws RemoteException, RemoteException, SQLException;

	
	public abstract boolean isNullColumn(int index) throws RemoteException,
			RemoteException, SQLException;

	/**
	 * Primitive results cannot carry SQL null, so callers of these getters need a separate call to
	 * learn that a column was null.
	 */
	public abstract byte getByteAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract short getShortAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract int getIntAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract long getLongAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract float getFloatAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract double getDoubleAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract byte[] getBytesAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract BigDecimal getBigDecimalAt(int index)
			throws RemoteException, SQLException;
	
	/**
	 * Here the scale comes from the caller; getBigDecimalAt takes none.
	 */
	public abstract BigDecimal getBigDecimalScaled(int index, int scale)
	throws RemoteException, SQLException ;

	public abstract Date getDateAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract Time getTimeAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract Timestamp getTimestampAt(int index)
			throws RemoteException, RemoteException, SQLException;

	public abstract byte[] getStreamBytes(int index) throws RemoteException,
			RemoteException, SQLException;
	
	public abstract byte[] getRawBytes(int index)
	throws RemoteException, RemoteException, SQLException;
	
	public abstract SQLWarning getWarnings() throws RemoteException,
			RemoteException, SQLException;

	public abstract void clearWarnings() throws RemoteException,
			RemoteException, SQLException;

	public abstract String getCursorName() throws RemoteException,
			RemoteException, SQLException;

	/**
	 * The metadata object is either serialized or, if it implements Remote itself, returned as a
	 * stub.
	 */
	public abstract RemoteResultSetMetaData getResultMetaData()
			throws RemoteException, RemoteException, SQLException;

	public abstract Object getObjectAt(int index) throws RemoteException,
			RemoteException, SQLException;

	public abstract int findColumnIndex(String name) throws RemoteException,
			RemoteException, SQLException;
	
	public abstract char[] getCharsAt(int index) throws RemoteException,
			RemoteException, SQLException;
	
	/**
	 * Array, Blob, Clob, Ref and URL results cross by value unless the implementing class is a
	 * remote object. URL is serializable, while for the JDBC interfaces it depends on the class
	 * the server returns.
	 */
	public abstract Array getArrayAt(int index) throws RemoteException,
			SQLException;

	public abstract Blob getBlobAt(int index) throws RemoteException,
			SQLException;

	public abstract Clob getClobAt(int index) throws RemoteException,
			SQLException;

	public abstract Ref getRefAt(int index) throws RemoteException,
			SQLException;
	
	public abstract URL getURLAt(int index) throws RemoteException,
	SQLException;

	/**
	 * The type map is serialized, so the server works on a copy and its Class values must load on
	 * the server side.
	 */
	public abstract Object getObjectMapped(int index, Map map)
			throws RemoteException, SQLException;

	/**
	 * The Calendar arrives as a copy; changes made to it on the server are not seen by the caller.
	 */
	public abstract Date getDateWithCalendar(int index, Calendar cal)
			throws RemoteException, SQLException;

	public abstract void executeUpdateBatch() throws RemoteException,
			SQLException;

	public abstract void commitWork() throws RemoteException, SQLException;

	public abstract void rollbackWork() throws RemoteException, SQLException;

	public abstract void resetState() throws RemoteException, SQLException;

	public abstract void flushBuffer() throws RemoteException, SQLException;

	public abstract void closeStream() throws RemoteException, SQLException;

	public abstract void cancelExecution() throws RemoteException,
			SQLException;

	public abstract void setObjectScaled(int index, Object value, int scale)
			throws RemoteException, SQLException;

	public abstract void setObjectValue(int index, Object value)
			throws RemoteException, SQLException;

	/**
	 * Array arguments are copied by serialization, so the caller may reuse or change its array as
	 * soon as the call returns.
	 */
	public abstract void setCharArray(int index, char[] arr)
			throws RemoteException, SQLException;

	public abstract void setRawBytes(int index, byte[] arr)
			throws RemoteException, SQLException;

	public abstract void setBytesValue(int index, byte[] arr)
			throws RemoteException, SQLException;

	public abstract void setTimestampValue(int index, Timestamp val)
			throws RemoteException, SQLException;

	public abstract void setTimeValue(int index, Time val)
			throws RemoteException, SQLException;

	public abstract void setDateValue(int index, Date val)
			throws RemoteException, SQLException;

	public abstract void setStringValue(int index, String val)
			throws RemoteException, SQLException;

	public abstract void setBigDecimalValue(int index, BigDecimal val)
			throws RemoteException, SQLException;

	/**
	 * Primitive setters send the value itself; no null can be passed through them.
	 */
	public abstract void setDoubleValue(int index, double value)
			throws RemoteException, SQLException;

	public abstract void setFloatValue(int index, float value)
			throws RemoteException, SQLException;

	public abstract void setLongValue(int index, long value)
			throws RemoteException, SQLException;

	public abstract void setIntValue(int index, int value)
			throws RemoteException, SQLException;

	public abstract void setShortValue(int index, short value)
			throws RemoteException, SQLException;

	public abstract void setByteValue(int index, byte value)
			throws RemoteException, SQLException;

	public abstract void setBytesCopy(int index, byte[] arr)
			throws RemoteException, SQLException;

	public abstract void setBooleanValue(int index, boolean value)
			throws RemoteException, SQLException;

	public abstract void newRow(int kind) throws RemoteException, SQLException;

	public abstract boolean isActive() throws RemoteException, SQLException;

	public abstract boolean isClosedFlag() throws RemoteException,
			SQLException;

	public abstract boolean isReady() throws RemoteException, SQLException;

	public abstract int getUpdateCount() throws RemoteException, SQLException;

	public abstract int getRowCount() throws RemoteException, SQLException;

	public abstract int getParameterCount() throws RemoteException,
			SQLException;

	public abstract void setFetchSize(int size) throws RemoteException,
			SQLException;

	public abstract int getFetchSize() throws RemoteException, SQLException;

	public abstract void setMaxRows(int size) throws RemoteException,
			SQLException;

	public abstract boolean hasWarnings() throws RemoteException, SQLException;

	public abstract boolean isColumnNull(int index) throws RemoteException,
			SQLException;

	public abstract boolean isEnabled(int index) throws RemoteException,
			SQLException;

	public abstract int getColumnCount() throws RemoteException, SQLException;

	public abstract boolean isScrollable() throws RemoteException, SQLException;

	public abstract boolean isUpdatable() throws RemoteException, SQLException;

	public abstract void beginBatch() throws RemoteException, SQLException;

	public abstract void flush() throws RemoteException, SQLException;

	public abstract boolean isEof() throws RemoteException, SQLException;

	public abstract boolean isFirst() throws RemoteException, SQLException;

	public abstract boolean isLast() throws RemoteException, SQLException;

	public abstract boolean isBeforeFirst() throws RemoteException,
			SQLException;

	/**
	 * These two declare IOException, and for reading ClassNotFoundException, instead of
	 * SQLException, so callers handle stream and class-loading errors rather than SQL ones.
	 */
	public abstract void readExternalState(ObjectInputStream in)
			throws RemoteException, IOException, ClassNotFoundException;

	public abstract void writeExternalState(ObjectOutputStream out)
			throws RemoteException, IOException;

	
	/**
	 * The JDBC object passed is marshalled, so its class must be serializable or remote for the
	 * call to go through.
	 */
	public abstract void setRefValue(int parameterIndex, Ref x)
	throws RemoteException , SQLException ;

	public abstract void setBlobValue(int parameterIndex, Blob x)
	throws RemoteException , SQLException ;

	public abstract void setClobValue(int parameterIndex, Clob x)
	throws RemoteException , SQLException ;

	public abstract void setArrayValue(int parameterIndex, java.sql.Array x)
	throws RemoteException , SQLException ;

}
