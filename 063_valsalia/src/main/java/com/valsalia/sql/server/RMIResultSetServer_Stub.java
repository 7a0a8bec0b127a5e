/*
 * Forwards every RemoteResultSet call over Java RMI through the RemoteRef handed to the
 * constructor. Each method packs its arguments into an Object array, boxing primitives, and passes
 * it to ref.invoke together with a Method that was resolved in advance and a fixed long hash. Each
 * method then casts or unboxes the Object that comes back to its declared return type. The JVM
 * runs the static initializer before any instance can exist, so every Method field is filled
 * before the first call, and a missing interface method stops the class from loading at all.
 * Exceptions are sorted the same way in every method: unchecked and declared ones pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteResultSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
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
 * Implements the interface only by delegation, and no instance field is declared here. Each public
 * method is therefore one separate ref.invoke with its own Method field and hash. Being final, the
 * class cannot be subclassed to intercept or change any forwarded call.
 */
public final class RMIResultSetServer_Stub extends RemoteStub implements RemoteResultSet, Remote {

	/**
	 * Hands the remote reference to RemoteStub, which stores it in the inherited protected field
	 * ref. Every forwarding method below reads that field as its only channel to the remote
	 * object. The constructor does no other work.
	 */
	public RMIResultSetServer_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * RemoteStub is Serializable, so instances of this stub can be serialized. Declaring the UID
	 * explicitly keeps already-serialized stubs readable after a recompile that leaves the fields
	 * alone; changing the number breaks that compatibility.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * Each Method field is written exactly once by the static initializer and only read afterward.
	 * Each holds the interface's reflective Method for the call of the same name, and the stub
	 * passes it to ref.invoke together with the arguments. Reassigning one of them would send the
	 * wrong Method for every later call of that name.
	 */
	private static Method methodAbsolute;

	private static Method methodAfterLast;

	private static Method methodBeforeFirst;

	private static Method methodCancelRowUpdates;

	private static Method methodClearWarnings;

	private static Method methodClose;

	private static Method methodDeleteRow;

	private static Method methodFindColumn;

	private static Method methodFirst;

	private static Method methodGetArray;

	private static Method methodGetAsciiStream;

	/**
	 * This field resolves the one-argument getBigDecimal(int) overload. The next field resolves
	 * the two-argument overload, and each forwarding method must pass the field whose parameter
	 * count matches its argument array.
	 */
	private static Method methodGetBigDecimal;

	/**
	 * Looked up with (int, int), so it names getBigDecimal with a scale. Swapping it with the
	 * plain getBigDecimal field would pair a two-element argument array with a one-parameter
	 * Method.
	 */
	private static Method methodGetBigDecimalWithScale;

	private static Method methodGetBinaryStream;

	private static Method methodGetBlob;

	private static Method methodGetBoolean;

	private static Method methodGetByte;

	private static Method methodGetBytes;

	private static Method methodGetCharacterStream;

	private static Method methodGetClob;

	private static Method methodGetConcurrency;

	private static Method methodGetCurrentRow;

	private static Method methodGetCursorName;

	private static Method methodGetDate;

	/**
	 * Resolved with parameter types (int, Calendar), which distinguishes it from the getDate(int)
	 * overload held in the field above.
	 */
	private static Method methodGetDateWithCalendar;

	private static Method methodGetDouble;

	private static Method methodGetFetchDirection;

	private static Method methodGetFetchSize;

	private static Method methodGetFloat;

	private static Method methodGetInt;

	private static Method methodGetLong;

	private static Method methodGetMetaData;

	private static Method methodGetObject;

	/**
	 * Resolved with (int, Map). It is one of three getObject overloads, each kept in its own field
	 * so that the arguments and the Method always agree.
	 */
	private static Method methodGetObjectWithMap;

	/**
	 * Resolved with (Object, int), with the parameters in the opposite order to the index-first
	 * overloads. The argument array built in the matching method follows the same row-then-column
	 * order.
	 */
	private static Method methodGetObjectFromObject;

	private static Method methodGetRef;

	private static Method methodGetRow;

	private static Method methodGetRows;

	private static Method methodGetShort;

	private static Method methodGetString;

	private static Method methodGetTime;

	private static Method methodGetTimestamp;

	private static Method methodGetType;

	private static Method methodGetURL;

	private static Method methodGetWarnings;

	private static Method methodInsertRow;

	private static Method methodIsAfterLast;

	private static Method methodIsBeforeFirst;

	private static Method methodIsFirst;

	private static Method methodIsLast;

	private static Method methodLast;

	private static Method methodMoveToCurrentRow;

	private static Method methodMoveToInsertRow;

	private static Method methodNext;

	private static Method methodPrevious;

	/**
	 * Resolved with an ObjectInputStream parameter. It is used only by readObject, whose exception
	 * handling differs from the SQL-style methods.
	 */
	private static Method methodReadObject;

	private static Method methodRefreshRow;

	private static Method methodRelative;

	private static Method methodRowDeleted;

	private static Method methodRowInserted;

	private static Method methodRowUpdated;

	private static Method methodSetFetchDirection;

	private static Method methodSetFetchSize;

	private static Method methodUpdateArray;

	private static Method methodUpdateAsciiStream;

	private static Method methodUpdateBigDecimal;

	private static Method methodUpdateBinaryStream;

	private static Method methodUpdateBlob;

	private static Method methodUpdateBoolean;

	private static Method methodUpdateByte;

	private static Method methodUpdateBytes;

	private static Method methodUpdateCharacterStream;

	private static Method methodUpdateClob;

	private static Method methodUpdateDate;

	private static Method methodUpdateDouble;

	private static Method methodUpdateFloat;

	private static Method methodUpdateInt;

	private static Method methodUpdateLong;

	private static Method methodUpdateNull;

	private static Method methodUpdateObject;

	/**
	 * Resolved with (int, Object, int). It is the scaled variant of updateObject, and its argument
	 * array carries three elements.
	 */
	private static Method methodUpdateObjectWithScale;

	private static Method methodUpdateRef;

	private static Method methodUpdateRow;

	private static Method methodUpdateShort;

	private static Method methodUpdateString;

	private static Method methodUpdateTime;

	private static Method methodUpdateTimestamp;

	private static Method methodWasNull;

	/**
	 * Resolved with an ObjectOutputStream parameter. It is used only by writeObject, which
	 * declares IOException instead of SQLException.
	 */
	private static Method methodWriteObject;

	/**
	 * This and the following Class fields serve only as a lazy cache inside the static
	 * initializer. Each one starts null, is filled by class$ the first time a lookup needs that
	 * type, and is reused by every later lookup. This first field holds the Class looked up by the
	 * name com.valsalia.sql.remote.RemoteResultSet.
	 */
	static Class class$com$hxtt$sql$remote$q;

	static Class class$java$lang$String;

	static Class class$java$util$Calendar;

	static Class class$java$util$Map;

	static Class class$java$lang$Object;

	static Class class$java$io$ObjectInputStream;

	static Class class$java$sql$Array;

	/**
	 * Holds the Class for byte[], loaded through its binary name "[B". Three lookups share it:
	 * updateAsciiStream, updateBinaryStream and updateBytes.
	 */
	static Class array$B;

	static Class class$java$math$BigDecimal;

	static Class class$java$sql$Blob;

	/**
	 * Holds the Class for char[], loaded through its binary name "[C". Only the
	 * updateCharacterStream lookup uses it.
	 */
	static Class array$C;

	static Class class$java$sql$Clob;

	static Class class$java$sql$Date;

	static Class class$java$sql$Ref;

	static Class class$java$sql$Time;

	static Class class$java$sql$Timestamp;

	static Class class$java$io$ObjectOutputStream;

	/**
	 * Boxes row into the argument array, so absolute(5) sends {Integer 5}, and unboxes the Boolean
	 * that comes back. The cast needs a non-null Boolean. A null reply would surface as a
	 * NullPointerException, which the first catch clause rethrows unchanged.
	 */
	public boolean absolute(int row) throws RemoteException, SQLException {
		try {
			// RemoteRef.invoke is declared to throw Exception. That is why every method here ends
			// its catch chain with a general Exception clause.
			Object result = this.ref.invoke(this, methodAbsolute, new Object[] { new Integer(row) }, -3173858350881720178L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes no arguments, so null is passed as the parameter array instead of an empty one. The
	 * Object that invoke returns is discarded because the method is void.
	 */
	public void afterLast() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodAfterLast, null, 4183173046537121416L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same shape as afterLast. Only the Method field and the hash tell the two calls apart, so
	 * mixing up either one sends a different remote call.
	 */
	public void beforeFirst() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodBeforeFirst, null, -4266907194736672007L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments. Only success or an exception comes back from the remote side.
	 */
	public void cancelRowUpdates() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodCancelRowUpdates, null, 8410572689345169480L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwarded with a null argument array. Nothing is cached locally, so the next getWarnings
	 * call always asks the remote side again.
	 */
	public void clearWarnings() throws RemoteException, RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodClearWarnings, null, 2259553930934852316L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The stub itself holds nothing to release. The call is forwarded like any other, and a
	 * failure propagates through the usual catch chain instead of being swallowed.
	 */
	public void close() throws RemoteException, RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodClose, null, -4742752445160157748L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments. Any SQLException raised remotely reaches the caller
	 * unwrapped.
	 */
	public void deleteRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodDeleteRow, null, -80350771818453604L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The label needs no boxing and becomes the single array element as it is. A null label is
	 * sent as a null element. The reply must be an Integer, which is unboxed to the column number.
	 */
	public int findColumn(String columnLabel) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodFindColumn, new Object[] { columnLabel }, 2401467750446542928L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. The boolean result comes back boxed and is unboxed here.
	 */
	public boolean first() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodFirst, null, -3163577183480313198L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The column index is boxed into an Integer. The reply is cast to java.sql.Array; a null reply
	 * passes the cast and is returned as null.
	 */
	public Array getArray(int columnIndex) throws RemoteException, SQLException {
		try {
			// A single-element argument array, so getArray(2) sends {Integer 2}. Its shape must
			// match the one int parameter that methodGetArray was resolved with.
			Object result = this.ref.invoke(this, methodGetArray, new Object[] { new Integer(columnIndex) }, -7792963042823488397L);

			return (Array) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unlike a stream-returning getter, this returns the whole column value as one byte array. The
	 * full content therefore crosses the connection in this single call.
	 */
	public byte[] getAsciiStream(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetAsciiStream, new Object[] { new Integer(columnIndex) }, 5745746936950447648L);

			return (byte[]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Uses methodGetBigDecimal, the one-argument overload. A null reply is returned as null.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBigDecimal, new Object[] { new Integer(columnIndex) }, -5154625133273116701L);

			return (BigDecimal) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends both ints boxed in parameter order, so getBigDecimal(3, 2) sends {Integer 3, Integer
	 * 2}. It is paired with methodGetBigDecimalWithScale so the two-element array meets a
	 * two-parameter Method.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBigDecimalWithScale, new Object[] { new Integer(columnIndex), new Integer(scale) }, -5626884581796122666L);

			return (BigDecimal) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the column content as a complete byte array rather than as a stream. Large values
	 * are therefore transferred whole in one invoke.
	 */
	public byte[] getBinaryStream(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBinaryStream, new Object[] { new Integer(columnIndex) }, 8666373731518124512L);

			return (byte[]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to java.sql.Blob. Whether the Blob is a copy or a remote handle depends on
	 * what the remote side returns.
	 */
	public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBlob, new Object[] { new Integer(columnIndex) }, 5574161282095129302L);

			return (Blob) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes a Boolean reply. Any other wrapper type coming back would fail the cast with
	 * ClassCastException.
	 */
	public boolean getBoolean(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBoolean, new Object[] { new Integer(columnIndex) }, -4412255921050944242L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Expects exactly a Byte wrapper. A reply boxed as Integer, for example, would throw
	 * ClassCastException, even though the value might fit in a byte.
	 */
	public byte getByte(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetByte, new Object[] { new Integer(columnIndex) }, -1772303693069577240L);

			return ((Byte) result).byteValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the reply cast to byte[]. A null reply is returned as null without any copying.
	 */
	public byte[] getBytes(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetBytes, new Object[] { new Integer(columnIndex) }, 8960337841029353676L);

			return (byte[]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the column content as a whole char array rather than as a reader.
	 */
	public char[] getCharacterStream(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetCharacterStream, new Object[] { new Integer(columnIndex) }, -4294426777689117515L);

			return (char[]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to java.sql.Clob. A null reply is returned as null.
	 */
	public Clob getClob(int columnIndex) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetClob, new Object[] { new Integer(columnIndex) }, 754673962981092252L);

			return (Clob) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. The Integer reply is unboxed, and nothing is cached, so each call asks the
	 * remote side.
	 */
	public int getConcurrency() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetConcurrency, null, 1282812432049197299L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the reply cast to Object[], one element per value as the remote side built it. This
	 * stub does not check the array's length.
	 */
	public Object[] getCurrentRow() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetCurrentRow, null, -2337497139966595624L);

			return (Object[]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. The String reply is returned as it is, null included.
	 */
	public String getCursorName() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetCursorName, null, 195548195863659069L);

			return (String) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Uses the one-argument getDate Method. The reply is cast to java.sql.Date.
	 */
	public Date getDate(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetDate, new Object[] { new Integer(columnIndex) }, 1190259894752840637L);

			return (Date) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The Calendar goes into the argument array as an ordinary object. RMI marshals it by value,
	 * so changes the remote side makes to its copy do not reach the caller's instance.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetDateWithCalendar, new Object[] { new Integer(columnIndex), cal }, 3667682814855678794L);

			return (Date) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Expects a Double wrapper and unboxes it. A Float reply would not be widened but would fail
	 * the cast.
	 */
	public double getDouble(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetDouble, new Object[] { new Integer(columnIndex) }, 1654380363545533473L);

			return ((Double) result).doubleValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with no arguments and unboxes the Integer reply.
	 */
	public int getFetchDirection() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetFetchDirection, null, -3078175118119056800L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. Nothing is remembered from setFetchSize, so the value always comes from the
	 * remote side.
	 */
	public int getFetchSize() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetFetchSize, null, -5194896717524842417L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Expects exactly a Float wrapper. Unboxing gives the primitive value.
	 */
	public float getFloat(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetFloat, new Object[] { new Integer(columnIndex) }, -8219364703771114119L);

			return ((Float) result).floatValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The column index goes out boxed, and the Integer reply is unboxed. getInt(1) sends {Integer
	 * 1} and returns the unboxed int.
	 */
	public int getInt(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetInt, new Object[] { new Integer(columnIndex) }, 5407447468572015483L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Expects a Long wrapper. An Integer reply would fail the cast rather than widen.
	 */
	public long getLong(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetLong, new Object[] { new Integer(columnIndex) }, -1629083319047967793L);

			return ((Long) result).longValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. The reply is cast to RemoteResultSetMetaData, whatever concrete object the
	 * remote side returned.
	 */
	public RemoteResultSetMetaData getMetaData() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetMetaData, null, 7874591084950949044L);

			return (RemoteResultSetMetaData) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is returned without a cast, so its runtime type is whatever came back over the
	 * connection, null included.
	 */
	public Object getObject(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetObject, new Object[] { new Integer(columnIndex) }, -3758744563710569865L);

			return result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The type map travels as an argument and is marshalled by value. A map holding entries that
	 * cannot be serialized makes the call fail during marshalling with a RemoteException.
	 */
	public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetObjectWithMap, new Object[] { new Integer(columnIndex), map }, 7327199046149765838L);

			return result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The row comes first and the column second, matching the (Object, int) signature of
	 * methodGetObjectFromObject. getObject(r, 3) therefore sends {r, Integer 3}.
	 */
	public Object getObject(Object row, int column) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetObjectFromObject, new Object[] { row, new Integer(column) }, 7304833730008552667L);

			return result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to java.sql.Ref. A null reply is returned as null.
	 */
	public Ref getRef(int columnIndex) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetRef, new Object[] { new Integer(columnIndex) }, 9110741791615466032L);

			return (Ref) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with no arguments and unboxes the Integer reply.
	 */
	public int getRow() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetRow, null, 4602555250045239662L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Fetches a block of rows in one invoke, unlike the per-column getters. getRows(10, 20) sends
	 * {Integer 10, Integer 20} and casts the reply to Object[][]. Neither bound is checked here.
	 */
	public Object[][] getRows(int offset, int rows) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetRows, new Object[] { new Integer(offset), new Integer(rows) }, -1891187830321298324L);

			return (Object[][]) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Expects a Short wrapper. Any other numeric wrapper fails the cast.
	 */
	public short getShort(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetShort, new Object[] { new Integer(columnIndex) }, -1863147783098317618L);

			return ((Short) result).shortValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The String reply is returned unchanged, and a null reply comes back as null.
	 */
	public String getString(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetString, new Object[] { new Integer(columnIndex) }, -4434556081578011009L);

			return (String) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to java.sql.Time.
	 */
	public Time getTime(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetTime, new Object[] { new Integer(columnIndex) }, 528775739811492159L);

			return (Time) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Casts the reply to java.sql.Timestamp. A null reply is returned as null.
	 */
	public Timestamp getTimestamp(int columnIndex) throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetTimestamp, new Object[] { new Integer(columnIndex) }, 430588490300014049L);

			return (Timestamp) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments. The Integer reply is unboxed.
	 */
	public int getType() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetType, null, -7030183335631564859L);

			return ((Integer) result).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The column index is boxed, and the reply is cast to java.net.URL.
	 */
	public URL getURL(int columnIndex) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetURL, new Object[] { new Integer(columnIndex) }, 6835407063706474871L);

			return (URL) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is cast to SQLWarning. A null reply is returned as null.
	 */
	public SQLWarning getWarnings() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodGetWarnings, null, -5833290953717806512L);

			return (SQLWarning) result;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments. Failures surface through the shared catch chain.
	 */
	public void insertRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodInsertRow, null, 7277829335834061581L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the Boolean reply to a boolean.
	 */
	public boolean isAfterLast() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodIsAfterLast, null, 1910746783046267210L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with a null argument array and unboxes the Boolean reply.
	 */
	public boolean isBeforeFirst() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodIsBeforeFirst, null, 1855551878793974194L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A separate invoke that shares no cached position with next or previous.
	 */
	public boolean isFirst() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodIsFirst, null, -5802713194924985536L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the Boolean reply. A null reply would throw NullPointerException.
	 */
	public boolean isLast() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodIsLast, null, 1123237944383748132L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with no arguments and returns the unboxed Boolean.
	 */
	public boolean last() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodLast, null, 8083948465346624980L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments.
	 */
	public void moveToCurrentRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodMoveToCurrentRow, null, -7418848945341088176L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments. It is forwarded like every other mutator.
	 */
	public void moveToInsertRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodMoveToInsertRow, null, -7402346655027176978L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Each call is one invoke, and so is each getter. Reading 3 columns from each of 100 rows
	 * calls next 101 times, the last returning false, and the getters 300 times, for 401 invokes
	 * in total. getRows fetches a block of rows in a single invoke.
	 */
	public boolean next() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodNext, null, -2079643590015066652L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with no arguments and unboxes the Boolean reply.
	 */
	public boolean previous() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodPrevious, null, -3964337990428253818L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The stream object itself is placed in the argument array. The throws clause names
	 * IOException and ClassNotFoundException instead of SQLException, so the catch chain differs
	 * from the other methods.
	 */
	public void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException, RemoteException {
		try {
			this.ref.invoke(this, methodReadObject, new Object[] { stream }, 1074013269982917753L);
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments.
	 */
	public void refreshRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodRefreshRow, null, 647574118127219891L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The signed offset is boxed as it is, so relative(-2) sends {Integer -2}. No range check
	 * happens locally.
	 */
	public boolean relative(int rows) throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodRelative, new Object[] { new Integer(rows) }, 1670792183463910613L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the Boolean reply. Nothing about row state is tracked on this side.
	 */
	public boolean rowDeleted() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodRowDeleted, null, -1746184075272037172L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Forwards with no arguments and unboxes the Boolean reply.
	 */
	public boolean rowInserted() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodRowInserted, null, -1090541170265943590L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unboxes the Boolean reply.
	 */
	public boolean rowUpdated() throws RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodRowUpdated, null, 5899031969563389207L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The direction is boxed and sent without any local validation. The remote side decides which
	 * values it accepts.
	 */
	public void setFetchDirection(int direction) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodSetFetchDirection, new Object[] { new Integer(direction) }, -6479048970646691135L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The row count is boxed and sent as it is. Zero or negative values reach the remote side
	 * unchecked.
	 */
	public void setFetchSize(int rows) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodSetFetchSize, new Object[] { new Integer(rows) }, -5456843570850740908L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}, with x marshalled as an argument.
	 */
	public void updateArray(int columnIndex, Array x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateArray, new Object[] { new Integer(columnIndex), x }, -4759144013855864222L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes the whole value as a byte array rather than a stream. The array is marshalled with the
	 * call, so later changes to the caller's array do not reach the remote side.
	 */
	public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateAsciiStream, new Object[] { new Integer(columnIndex), x }, 2819013992572128565L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}. A null x is sent as a null element.
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateBigDecimal, new Object[] { new Integer(columnIndex), x }, -2915180558037962469L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes a complete byte array. The index-then-value order matches the (int, byte[]) lookup.
	 */
	public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateBinaryStream, new Object[] { new Integer(columnIndex), x }, -312567386060462651L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the column index boxed and the Blob as the second element.
	 */
	public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateBlob, new Object[] { new Integer(columnIndex), x }, -2197363032727580334L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The primitive is boxed with new Boolean, so updateBoolean(2, true) sends {Integer 2, Boolean
	 * true}.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateBoolean, new Object[] { new Integer(columnIndex), new Boolean(x) }, -1491066047025541766L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the value as a Byte, to match the primitive byte parameter it was resolved with.
	 */
	public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateByte, new Object[] { new Integer(columnIndex), new Byte(x) }, 4147376950009482580L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}. The array is marshalled by value.
	 */
	public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateBytes, new Object[] { new Integer(columnIndex), x }, -8397651358835382912L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes the value as a whole char array. It pairs with the char[] Class that the initializer
	 * cached in array$C.
	 */
	public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateCharacterStream, new Object[] { new Integer(columnIndex), x }, 3974707021968841746L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the Clob as the second element of the argument array.
	 */
	public void updateClob(int columnIndex, Clob x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateClob, new Object[] { new Integer(columnIndex), x }, -7712515038816226942L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}, with x a java.sql.Date.
	 */
	public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateDate, new Object[] { new Integer(columnIndex), x }, -8292527189695781074L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the value as a Double, matching the primitive double parameter.
	 */
	public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateDouble, new Object[] { new Integer(columnIndex), new Double(x) }, -1963605231349038814L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the value as a Float.
	 */
	public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateFloat, new Object[] { new Integer(columnIndex), new Float(x) }, -7550440998708871073L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Both ints are boxed separately in index-then-value order, so updateInt(2, 7) sends {Integer
	 * 2, Integer 7}. Swapping them would still match the (int, int) Method but would write 2 into
	 * column 7.
	 */
	public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateInt, new Object[] { new Integer(columnIndex), new Integer(x) }, -3809636327789335804L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the value as a Long. The column index is still boxed as an Integer.
	 */
	public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateLong, new Object[] { new Integer(columnIndex), new Long(x) }, 6470513814544006661L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends only the boxed column index, with no value element.
	 */
	public void updateNull(int columnIndex) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateNull, new Object[] { new Integer(columnIndex) }, -9211537477457621716L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The object goes unboxed as the second element. A null x is sent as null.
	 */
	public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateObject, new Object[] { new Integer(columnIndex), x }, -1972106263910670237L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends three elements in parameter order, so updateObject(4, x, 2) sends {Integer 4, x,
	 * Integer 2}. It uses the (int, Object, int) Method, not the two-argument one.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateObjectWithScale, new Object[] { new Integer(columnIndex), x, new Integer(scale) }, 4366511312942393259L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}, with x a java.sql.Ref.
	 */
	public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateRef, new Object[] { new Integer(columnIndex), x }, 1192477882253224105L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void call with no arguments. It pushes the pending row changes that the remote side holds.
	 */
	public void updateRow() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateRow, null, -6789840052454440176L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boxes the value as a Short, matching the primitive short parameter.
	 */
	public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateShort, new Object[] { new Integer(columnIndex), new Short(x) }, 2823046894223059130L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the String as it is. A null value travels as a null element.
	 */
	public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateString, new Object[] { new Integer(columnIndex), x }, -209160092314606407L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}, with x a java.sql.Time.
	 */
	public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateTime, new Object[] { new Integer(columnIndex), x }, -7444505484088266897L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends {Integer columnIndex, x}, with x a java.sql.Timestamp.
	 */
	public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, methodUpdateTimestamp, new Object[] { new Integer(columnIndex), x }, 6321025984981636624L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A separate invoke from the getter before it, so a read followed by a null check costs two
	 * calls. No value from the last read is kept on this side.
	 */
	public boolean wasNull() throws RemoteException, RemoteException, SQLException {
		try {
			Object result = this.ref.invoke(this, methodWasNull, null, -7446505872734854689L);

			return ((Boolean) result).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The stream object is passed as the argument. Only IOException is declared, so SQLException
	 * or any other checked exception ends up wrapped.
	 */
	public void writeObject(ObjectOutputStream stream) throws IOException, RemoteException {
		try {
			this.ref.invoke(this, methodWriteObject, new Object[] { stream }, 3270796263359941166L);
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Loads a class by name with Class.forName. The checked ClassNotFoundException is turned into
	 * a NoClassDefFoundError carrying only its message, so the lookups in the static block need no
	 * extra catch. An error from here also aborts class initialization.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Resolves the remote interface methods once; the stub invokes them through the remote reference.
	static {
		try {
			// Each lookup goes through the cached interface Class. The first statement loads it by
			// name through class$ and stores it, and every later statement reuses it. Integer.TYPE
			// stands for the primitive int, so it matches int parameters and not Integer ones.
			methodAbsolute = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("absolute", new Class[] { Integer.TYPE });

			// An empty Class array selects the no-argument method. These lookups pair with the
			// forwarding methods that pass null parameters.
			methodAfterLast = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("afterLast", new Class[0]);

			methodBeforeFirst = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("beforeFirst", new Class[0]);

			methodCancelRowUpdates = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("cancelRowUpdates", new Class[0]);

			methodClearWarnings = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("clearWarnings", new Class[0]);

			methodClose = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("close", new Class[0]);

			methodDeleteRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("deleteRow", new Class[0]);

			// The String Class is cached on first use here and reused later by the updateString
			// lookup.
			methodFindColumn = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("findColumn", new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });

			methodFirst = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("first", new Class[0]);

			methodGetArray = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getArray", new Class[] { Integer.TYPE });

			methodGetAsciiStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getAsciiStream", new Class[] { Integer.TYPE });

			methodGetBigDecimal = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE });

			// Listing int twice selects the two-argument getBigDecimal overload. The one-argument
			// lookup above returns a different Method.
			methodGetBigDecimalWithScale = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE, Integer.TYPE });

			methodGetBinaryStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBinaryStream", new Class[] { Integer.TYPE });

			methodGetBlob = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBlob", new Class[] { Integer.TYPE });

			methodGetBoolean = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBoolean", new Class[] { Integer.TYPE });

			methodGetByte = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getByte", new Class[] { Integer.TYPE });

			methodGetBytes = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getBytes", new Class[] { Integer.TYPE });

			methodGetCharacterStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getCharacterStream", new Class[] { Integer.TYPE });

			methodGetClob = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getClob", new Class[] { Integer.TYPE });

			methodGetConcurrency = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getConcurrency", new Class[0]);

			methodGetCurrentRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getCurrentRow", new Class[0]);

			methodGetCursorName = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getCursorName", new Class[0]);

			methodGetDate = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getDate", new Class[] { Integer.TYPE });

			// Including the Calendar type is what separates this getDate overload from the
			// one-argument lookup just above.
			methodGetDateWithCalendar = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getDate", new Class[] { Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = class$("java.util.Calendar")) });

			methodGetDouble = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getDouble", new Class[] { Integer.TYPE });

			methodGetFetchDirection = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getFetchDirection", new Class[0]);

			methodGetFetchSize = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getFetchSize", new Class[0]);

			methodGetFloat = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getFloat", new Class[] { Integer.TYPE });

			methodGetInt = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getInt", new Class[] { Integer.TYPE });

			methodGetLong = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getLong", new Class[] { Integer.TYPE });

			methodGetMetaData = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getMetaData", new Class[0]);

			methodGetObject = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getObject", new Class[] { Integer.TYPE });

			// Including Map in the parameter types selects the type-map overload of getObject.
			methodGetObjectWithMap = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getObject", new Class[] { Integer.TYPE, class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map")) });

			// Object comes first and int second here. The stub's argument array for this call uses
			// the same order.
			methodGetObjectFromObject = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getObject", new Class[] { class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), Integer.TYPE });

			methodGetRef = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getRef", new Class[] { Integer.TYPE });

			methodGetRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getRow", new Class[0]);

			methodGetRows = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getRows", new Class[] { Integer.TYPE, Integer.TYPE });

			methodGetShort = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getShort", new Class[] { Integer.TYPE });

			methodGetString = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getString", new Class[] { Integer.TYPE });

			methodGetTime = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getTime", new Class[] { Integer.TYPE });

			methodGetTimestamp = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getTimestamp", new Class[] { Integer.TYPE });

			methodGetType = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getType", new Class[0]);

			methodGetURL = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getURL", new Class[] { Integer.TYPE });

			methodGetWarnings = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("getWarnings", new Class[0]);

			methodInsertRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("insertRow", new Class[0]);

			methodIsAfterLast = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("isAfterLast", new Class[0]);

			methodIsBeforeFirst = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("isBeforeFirst", new Class[0]);

			methodIsFirst = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("isFirst", new Class[0]);

			methodIsLast = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("isLast", new Class[0]);

			methodLast = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("last", new Class[0]);

			methodMoveToCurrentRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("moveToCurrentRow", new Class[0]);

			methodMoveToInsertRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("moveToInsertRow", new Class[0]);

			methodNext = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("next", new Class[0]);

			methodPrevious = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("previous", new Class[0]);

			// The ObjectInputStream Class is loaded by name, cached, and used for this one lookup.
			methodReadObject = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("readObject", new Class[] { class$java$io$ObjectInputStream != null ? class$java$io$ObjectInputStream : (class$java$io$ObjectInputStream = class$("java.io.ObjectInputStream")) });

			methodRefreshRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("refreshRow", new Class[0]);

			methodRelative = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("relative", new Class[] { Integer.TYPE });

			methodRowDeleted = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("rowDeleted", new Class[0]);

			methodRowInserted = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("rowInserted", new Class[0]);

			methodRowUpdated = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("rowUpdated", new Class[0]);

			methodSetFetchDirection = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE });

			methodSetFetchSize = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("setFetchSize", new Class[] { Integer.TYPE });

			methodUpdateArray = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateArray", new Class[] { Integer.TYPE, class$java$sql$Array != null ? class$java$sql$Array : (class$java$sql$Array = class$("java.sql.Array")) });

			// "[B" is the binary name of byte[], and Class.forName accepts it. The result is
			// cached for the two later byte-array lookups.
			methodUpdateAsciiStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateAsciiStream", new Class[] { Integer.TYPE, array$B != null ? array$B : (array$B = class$("[B")) });

			methodUpdateBigDecimal = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateBigDecimal", new Class[] { Integer.TYPE, class$java$math$BigDecimal != null ? class$java$math$BigDecimal : (class$java$math$BigDecimal = class$("java.math.BigDecimal")) });

			methodUpdateBinaryStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateBinaryStream", new Class[] { Integer.TYPE, array$B != null ? array$B : (array$B = class$("[B")) });

			methodUpdateBlob = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateBlob", new Class[] { Integer.TYPE, class$java$sql$Blob != null ? class$java$sql$Blob : (class$java$sql$Blob = class$("java.sql.Blob")) });

			// Boolean.TYPE is the primitive boolean Class, matching the primitive parameter that
			// the forwarding method boxes.
			methodUpdateBoolean = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateBoolean", new Class[] { Integer.TYPE, Boolean.TYPE });

			methodUpdateByte = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateByte", new Class[] { Integer.TYPE, Byte.TYPE });

			methodUpdateBytes = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateBytes", new Class[] { Integer.TYPE, array$B != null ? array$B : (array$B = class$("[B")) });

			// "[C" is the binary name of char[]. This is the only lookup that needs it.
			methodUpdateCharacterStream = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateCharacterStream", new Class[] { Integer.TYPE, array$C != null ? array$C : (array$C = class$("[C")) });

			methodUpdateClob = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateClob", new Class[] { Integer.TYPE, class$java$sql$Clob != null ? class$java$sql$Clob : (class$java$sql$Clob = class$("java.sql.Clob")) });

			methodUpdateDate = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateDate", new Class[] { Integer.TYPE, class$java$sql$Date != null ? class$java$sql$Date : (class$java$sql$Date = class$("java.sql.Date")) });

			methodUpdateDouble = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateDouble", new Class[] { Integer.TYPE, Double.TYPE });

			methodUpdateFloat = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateFloat", new Class[] { Integer.TYPE, Float.TYPE });

			methodUpdateInt = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateInt", new Class[] { Integer.TYPE, Integer.TYPE });

			methodUpdateLong = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateLong", new Class[] { Integer.TYPE, Long.TYPE });

			methodUpdateNull = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateNull", new Class[] { Integer.TYPE });

			methodUpdateObject = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateObject", new Class[] { Integer.TYPE, class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")) });

			// The three parameter types must appear in the order int, Object, int to select the
			// scaled updateObject overload.
			methodUpdateObjectWithScale = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateObject", new Class[] { Integer.TYPE, class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), Integer.TYPE });

			methodUpdateRef = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateRef", new Class[] { Integer.TYPE, class$java$sql$Ref != null ? class$java$sql$Ref : (class$java$sql$Ref = class$("java.sql.Ref")) });

			methodUpdateRow = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateRow", new Class[0]);

			methodUpdateShort = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateShort", new Class[] { Integer.TYPE, Short.TYPE });

			methodUpdateString = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateString", new Class[] { Integer.TYPE, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });

			methodUpdateTime = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateTime", new Class[] { Integer.TYPE, class$java$sql$Time != null ? class$java$sql$Time : (class$java$sql$Time = class$("java.sql.Time")) });

			methodUpdateTimestamp = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("updateTimestamp", new Class[] { Integer.TYPE, class$java$sql$Timestamp != null ? class$java$sql$Timestamp : (class$java$sql$Timestamp = class$("java.sql.Timestamp")) });

			methodWasNull = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("wasNull", new Class[0]);

			// The last lookup. If every getMethod call succeeds, all the Method fields are set and
			// the catch clause is never reached.
			methodWriteObject = (class$com$hxtt$sql$remote$q != null ? class$com$hxtt$sql$remote$q : (class$com$hxtt$sql$remote$q = class$("com.valsalia.sql.remote.RemoteResultSet"))).getMethod("writeObject", new Class[] { class$java$io$ObjectOutputStream != null ? class$java$io$ObjectOutputStream : (class$java$io$ObjectOutputStream = class$("java.io.ObjectOutputStream")) });

		} catch (NoSuchMethodException e) {
			// getMethod throws NoSuchMethodException when the interface lacks any of the names or
			// signatures above. Turning that into an Error makes class initialization fail as a
			// whole. Later attempts to use the class then throw NoClassDefFoundError, so no stub
			// with unset Method fields can exist.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
