/*
 * Client-side RMI proxy for the RemoteResultSet interface. Each cursor move, column read, row
 * update and warning call becomes a single RemoteRef.invoke round trip: the call carries a
 * reflected Method handle, the arguments boxed into an Object array and a fixed long method hash,
 * and the reply is cast or unboxed to the declared return type. The static initializer must
 * complete before any call can run, because it fills the Method fields that every call passes; a
 * missing class or method there aborts class loading with an Error. Every call shares one
 * exception policy: runtime, remote and SQL exceptions pass through unchanged, while any other
 * checked exception is wrapped in UnexpectedException. The stub keeps no cursor or row state of
 * its own, so call order such as next before getInt only matters on the remote side.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSetMetaData;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.sql.rmi.RemoteResultSet;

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
 * Extends RemoteStub, so the inherited ref field (a RemoteRef supplied at construction) performs
 * all transport. Implementing RemoteResultSet lets callers use this object wherever that interface
 * is expected, without knowing that calls cross the network.
 */
public final class RMIResultSetServer_Stub extends RemoteStub
    implements RemoteResultSet, Remote
{
    /**
     * Stubs are serialized when handed to clients. Both ends must therefore load a class with this
     * same value, or deserializing the stub fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One reflected handle per remote operation, assigned once in the static initializer and only
     * read afterwards. Each call passes its handle to RemoteRef.invoke together with the matching
     * hash. Overloads that share a name get separate fields, such as methodGetDate and
     * methodGetDateWithCalendar, because getMethod picks them by parameter list.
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
    private static Method methodGetBigDecimal;
    private static Method methodGetBinaryStream;
    private static Method methodGetBlob;
    private static Method methodGetBoolean;
    private static Method methodGetByte;
    private static Method methodGetBytes;
    private static Method methodGetCharacterStream;
    private static Method methodGetClob;
    private static Method methodGetConcurrency;
    private static Method methodGetCursorName;
    private static Method methodGetDate;
    /**
     * Separate from methodGetDate because getMethod resolved it with an extra Calendar parameter.
     * Swapping the two fields would send the wrong Method, with a hash that no longer matches it.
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
     * Holds the getObject overload that takes a Map; the one-argument getObject is held in
     * methodGetObject.
     */
    private static Method methodGetObjectWithMap;
    private static Method methodGetRef;
    private static Method methodGetRow;
    private static Method methodGetShort;
    private static Method methodGetStatement;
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
    private static Method methodUpdateFloat;
    private static Method methodUpdateInt;
    private static Method methodUpdateLong;
    private static Method methodUpdateNull;
    private static Method methodUpdateObject;
    /**
     * Holds the three-parameter updateObject overload, whose trailing int is the scale;
     * methodUpdateObject holds the two-parameter form.
     */
    private static Method methodUpdateObjectWithScale;
    private static Method methodUpdateRef;
    private static Method methodUpdateRow;
    private static Method methodUpdateShort;
    private static Method methodUpdateString;
    private static Method methodUpdateTime;
    private static Method methodUpdateTimestamp;
    private static Method methodWasNull;
    private static Method methodWriteObject;
    /**
     * Class cache used only by the static initializer. It is null until the first lookup fills it,
     * and every later getMethod call in that block reuses it instead of loading the class again.
     */
    static Class remoteResultSetClass;
    /**
     * Shared by the findColumn and updateString lookups; whichever runs first loads
     * java.lang.String, and the second finds the field already set.
     */
    static Class stringClass;
    static Class calendarClass;
    static Class mapClass;
    static Class objectInputStreamClass;
    static Class arrayClass;
    /**
     * Filled with the byte[] class and reused by the updateAsciiStream, updateBinaryStream and
     * updateBytes lookups, all of which take a byte array as their second parameter.
     */
    static Class byteArrayClass;
    static Class bigDecimalClass;
    static Class blobClass;
    /**
     * Filled with the char[] class for the updateCharacterStream lookup.
     */
    static Class charArrayClass;
    static Class clobClass;
    static Class dateClass;
    /**
     * Shared by both updateObject lookups, so java.lang.Object is resolved only once.
     */
    static Class objectClass;
    static Class refClass;
    static Class timeClass;
    static Class timestampClass;
    static Class objectOutputStreamClass;

    /**
     * Built with a RemoteRef that already points at one remote result set. The constructor only
     * stores the reference; it makes no call until a method is invoked.
     */
    public RMIResultSetServer_Stub(RemoteRef ref)
    {
      super(ref);
    }

    /**
     * The row number is boxed as an Integer because invoke takes an Object array. The remote
     * boolean comes back as a Boolean and is unboxed here. For example, absolute(5) sends {Integer
     * 5}, and a Boolean.TRUE reply returns true.
     */
    public boolean absolute(int row) throws RemoteException, SQLException {
      // The long constant is the method hash that RemoteRef.invoke sends with the call. It must
      // stay paired with methodAbsolute, because the receiving side picks the method by this hash.
      try { Object result = this.ref.invoke(this, methodAbsolute, new Object[] { new Integer(row) }, -3173858350881720178L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        // RuntimeException is caught first so that unchecked failures, such as a
        // ClassCastException on the reply, pass out unchanged instead of reaching the final
        // Exception catch and being wrapped.
        throw e; } catch (RemoteException e)
      {
        // RemoteException covers transport and marshalling failures. It is declared, so it is
        // rethrown as it is.
        throw e; } catch (SQLException e)
      {
        // A SQLException raised by the remote result set reaches the caller unchanged, because
        // this method declares it.
        throw e; } catch (Exception e) {
        // RemoteRef.invoke is declared to throw Exception, so any checked exception this method
        // does not declare is wrapped here. UnexpectedException is itself a RemoteException, which
        // keeps the throws clause satisfied.
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * A null argument array marks a no-argument call. The method returns void, so the reply value
     * is ignored and only an exception changes the outcome.
     */
    public void afterLast() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodAfterLast, null, 4183173046537121416L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * Sends only the method handle and hash. The cursor it moves lives on the remote result set;
     * this stub holds no position to reset.
     */
    public void beforeFirst() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodBeforeFirst, null, -4266907194736672007L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * Carries no arguments and discards the reply, so pending row changes are dropped, if at all,
     * only on the remote object.
     */
    public void cancelRowUpdates() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodCancelRowUpdates, null, 8410572689345169480L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * Called only from the static initializer. It turns the checked ClassNotFoundException into
     * NoClassDefFoundError, an Error, so the initializer needs no catch for it. An Error thrown
     * there fails class initialization, and any later use of the stub class then raises
     * NoClassDefFoundError.
     */
    static Class lookupClass(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage()); } }

    /**
     * Same shape as the other void calls. The warning chain it clears exists only remotely, and a
     * later getWarnings call fetches it again over the wire.
     */
    public void clearWarnings()
      throws RemoteException, RemoteException, SQLException
    {
      try {
        this.ref.invoke(this, methodClearWarnings, null, 2259553930934852316L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e)
      {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * Only sends the close request. The stub keeps no closed flag, so any call made after close
     * still goes out over RMI, and the remote side decides how to answer it.
     */
    public void close()
      throws RemoteException, RemoteException, SQLException
    {
      try {
        this.ref.invoke(this, methodClose, null, -4742752445160157748L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e)
      {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * The reply is ignored. Which row is removed depends solely on the remote cursor position set
     * by earlier calls such as absolute or next.
     */
    public void deleteRow() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodDeleteRow, null, -80350771818453604L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * The column name is sent unchanged as the single argument. The index comes back as an Integer
     * and is unboxed; for example, a reply of Integer 3 makes this return 3.
     */
    public int findColumn(String columnName) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodFindColumn, new Object[] { columnName }, 2401467750446542928L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Returns the remote Boolean unboxed. A false reply means the cursor could not be placed on a
     * first row, for example when the result set has no rows.
     */
    public boolean first() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodFirst, null, -3163577183480313198L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The reply is cast to java.sql.Array without further checks, and a null reply stays null
     * because casting null never fails. Whatever object arrives must have been marshalled by RMI,
     * so it is either serializable or a remote reference.
     */
    public Array getArray(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetArray, new Object[] { new Integer(columnIndex) }, -7792963042823488397L); return ((Array)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The column comes back as a whole byte array rather than an InputStream, so the entire value
     * is serialized into a single reply. Large columns therefore cost memory on both ends at once.
     */
    public byte[] getAsciiStream(int columnIndex)
      throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetAsciiStream, new Object[] { new Integer(columnIndex) }, 5745746936950447648L); return ((byte[])result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Casts the reply to BigDecimal. A SQL NULL that the remote side returns as null passes
     * through as null.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetBigDecimal, new Object[] { new Integer(columnIndex) }, -5154625133273116701L); return ((BigDecimal)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Works like getAsciiStream: the full binary content arrives in one byte array reply, with no
     * streaming.
     */
    public byte[] getBinaryStream(int columnIndex)
      throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetBinaryStream, new Object[] { new Integer(columnIndex) }, 8666373731518124512L); return ((byte[])result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The Blob the caller receives is whatever the server marshalled. Its behaviour after the call
     * depends on that object's own class, not on this stub.
     */
    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetBlob, new Object[] { new Integer(columnIndex) }, 5574161282095129302L); return ((Blob)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The reply must be a non-null Boolean. Unboxing a null reply would throw
     * NullPointerException, which leaves through the RuntimeException catch unchanged.
     */
    public boolean getBoolean(int columnIndex)
      throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetBoolean, new Object[] { new Integer(columnIndex) }, -4412255921050944242L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The reply is cast to Byte specifically. A reply of any other wrapper type, for example
     * Integer, throws ClassCastException and is rethrown unchanged.
     */
    public byte getByte(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetByte, new Object[] { new Integer(columnIndex) }, -1772303693069577240L); return ((Byte)result).byteValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The byte array is returned as received. The caller owns this deserialized copy, and changing
     * it does not touch the remote row.
     */
    public byte[] getBytes(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetBytes, new Object[] { new Integer(columnIndex) }, 8960337841029353676L); return ((byte[])result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The character data arrives as one char array rather than a Reader, so the whole column value
     * crosses the network in a single reply.
     */
    public char[] getCharacterStream(int columnIndex)
      throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetCharacterStream, new Object[] { new Integer(columnIndex) }, -4294426777689117515L); return ((char[])result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Casts the reply to Clob, and null passes through unchanged.
     */
    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetClob, new Object[] { new Integer(columnIndex) }, 754673962981092252L); return ((Clob)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The remote int arrives boxed as an Integer and is unboxed here; the stub applies no
     * interpretation to the value.
     */
    public int getConcurrency() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetConcurrency, null, 1282812432049197299L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Returns the reply cast to String, null included. This is a no-argument call, so the argument
     * array is null.
     */
    public String getCursorName()
      throws RemoteException, RemoteException, SQLException
    {
      try {
        Object result = this.ref.invoke(this, methodGetCursorName, null, 195548195863659069L); return ((String)result); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * The single-argument overload, sent with methodGetDate and its own hash. The Calendar
     * overload below uses a different handle and hash, so the two never reach the same remote
     * method.
     */
    public Date getDate(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetDate, new Object[] { new Integer(columnIndex) }, 1190259894752840637L); return ((Date)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The Calendar travels as the second argument and is serialized, so the remote side works on
     * its own copy. Any changes made to it there do not reach the caller's Calendar.
     */
    public Date getDate(int columnIndex, Calendar calendar) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetDateWithCalendar, new Object[] { new Integer(columnIndex), calendar }, 3667682814855678794L); return ((Date)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes a Double reply; any other wrapper type in the reply fails with ClassCastException.
     */
    public double getDouble(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetDouble, new Object[] { new Integer(columnIndex) }, 1654380363545533473L); return ((Double)result).doubleValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The direction code is returned exactly as the remote result set reports it, after unboxing
     * from Integer.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetFetchDirection, null, -3078175118119056800L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote fetch size. Because every getter here is a separate round trip anyway,
     * this value does not batch calls made through this stub.
     */
    public int getFetchSize() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetFetchSize, null, -5194896717524842417L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes a Float reply, so the remote value must be a Float, not a Double.
     */
    public float getFloat(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetFloat, new Object[] { new Integer(columnIndex) }, -8219364703771114119L); return ((Float)result).floatValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * For example, getInt(2) sends {Integer 2}; a reply of Integer 42 is unboxed and 42 is
     * returned.
     */
    public int getInt(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetInt, new Object[] { new Integer(columnIndex) }, 5407447468572015483L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The column index is boxed as an Integer because the parameter is an int, while the reply is
     * unboxed from a Long because the return type is long.
     */
    public long getLong(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetLong, new Object[] { new Integer(columnIndex) }, -1629083319047967793L); return ((Long)result).longValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The reply is cast to RemoteResultSetMetaData, the remote interface type, so metadata calls
     * made on the result may cost further round trips of their own.
     */
    public RemoteResultSetMetaData getMetaData()
      throws RemoteException, RemoteException, SQLException
    {
      try {
        Object result = this.ref.invoke(this, methodGetMetaData, null, 3585619626107918396L); return ((RemoteResultSetMetaData)result); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * Returns the reply without a cast, so any object the server marshals, including null, reaches
     * the caller as it is.
     */
    public Object getObject(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetObject, new Object[] { new Integer(columnIndex) }, -3758744563710569865L); return result;
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The type map is serialized with the call, so every key and value in it must be serializable.
     * If marshalling fails, a RemoteException is thrown before the remote method runs.
     */
    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetObjectWithMap, new Object[] { new Integer(columnIndex), map }, 7327199046149765838L); return result;
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Casts the reply to java.sql.Ref; null passes through.
     */
    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetRef, new Object[] { new Integer(columnIndex) }, 9110741791615466032L); return ((Ref)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote row number from an Integer.
     */
    public int getRow() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetRow, null, 4602555250045239662L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes a Short reply; a reply of another numeric wrapper type fails the cast.
     */
    public short getShort(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetShort, new Object[] { new Integer(columnIndex) }, -1863147783098317618L); return ((Short)result).shortValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The statement comes back as RemoteStatement, a remote interface, not as a
     * java.sql.Statement.
     */
    public RemoteStatement getStatement() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetStatement, null, 8154323952163914518L); return ((RemoteStatement)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Returns the reply cast to String. A SQL NULL that the server sends as null stays null here.
     */
    public String getString(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetString, new Object[] { new Integer(columnIndex) }, -4434556081578011009L); return ((String)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Casts the reply to java.sql.Time; null passes through.
     */
    public Time getTime(int columnIndex) throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetTime, new Object[] { new Integer(columnIndex) }, 528775739811492159L); return ((Time)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Casts the reply to java.sql.Timestamp; null passes through.
     */
    public Timestamp getTimestamp(int columnIndex)
      throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetTimestamp, new Object[] { new Integer(columnIndex) }, 430588490300014049L); return ((Timestamp)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the result set type code as the remote side reports it.
     */
    public int getType() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetType, null, -7030183335631564859L); return ((Integer)result).intValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The URL is serialized in the reply, so the caller receives its own copy.
     */
    public URL getURL(int columnIndex) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodGetURL, new Object[] { new Integer(columnIndex) }, 6835407063706474871L); return ((URL)result);
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The warning chain is serialized as one reply. Later warnings added remotely do not appear in
     * it until getWarnings is called again.
     */
    public SQLWarning getWarnings()
      throws RemoteException, RemoteException, SQLException
    {
      try {
        Object result = this.ref.invoke(this, methodGetWarnings, null, -5833290953717806512L); return ((SQLWarning)result); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * No arguments are sent. The values to insert must already have been sent by update calls made
     * after moveToInsertRow, since the stub collects nothing locally.
     */
    public void insertRow() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodInsertRow, null, 7277829335834061581L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * This and the next three position checks each cost a full round trip and return the remote
     * Boolean unboxed.
     */
    public boolean isAfterLast() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodIsAfterLast, null, 1910746783046267210L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote answer. A NullPointerException from a null reply would surface unchanged
     * as a RuntimeException.
     */
    public boolean isBeforeFirst() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodIsBeforeFirst, null, 1855551878793974194L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote answer about whether the cursor is on the first row.
     */
    public boolean isFirst() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodIsFirst, null, -5802713194924985536L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote answer about whether the cursor is on the last row.
     */
    public boolean isLast() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodIsLast, null, 1123237944383748132L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote result. A false reply means no last row could be reached, for example
     * because the result set is empty.
     */
    public boolean last() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodLast, null, 8083948465346624980L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Returns nothing. Leaving the insert row happens only on the remote object, whose position
     * state this stub does not mirror.
     */
    public void moveToCurrentRow() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodMoveToCurrentRow, null, -7418848945341088176L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * Must come before the update calls and insertRow that build the new row, because the remote
     * cursor position decides where those updates apply.
     */
    public void moveToInsertRow() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodMoveToInsertRow, null, -7402346655027176978L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * Each next is a separate round trip. Reading 100 rows of 3 columns takes 101 next calls (the
     * last one returns false) plus 300 getter calls, 401 invocations in total.
     */
    public boolean next() throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodNext, null, -2079643590015066652L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote Boolean; false means the cursor moved before the first row.
     */
    public boolean previous() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodPrevious, null, -3964337990428253818L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The stream object itself is sent as the argument. The catch chain differs from the others:
     * RemoteException extends IOException, so the IOException catch rethrows it too, and with no
     * SQLException branch, a SQLException would be wrapped in UnexpectedException.
     */
    public void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException, RemoteException
    {
      try {
        this.ref.invoke(this, methodReadObject, new Object[] { stream }, 1074013269982917753L);
      } catch (RuntimeException e) {
        throw e; } catch (IOException e)
      {
        throw e; } catch (ClassNotFoundException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * Sends no arguments and discards the reply; the remote object refreshes the row at its
     * current position.
     */
    public void refreshRow() throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodRefreshRow, null, 647574118127219891L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * The row offset can be negative. For example, relative(-2) sends {Integer -2}, and the reply
     * says whether the cursor landed on a row.
     */
    public boolean relative(int rows) throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodRelative, new Object[] { new Integer(rows) }, 1670792183463910613L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Unboxes the remote flag for the current row; it reflects the remote cursor at the moment the
     * call arrives.
     */
    public boolean rowDeleted() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodRowDeleted, null, -1746184075272037172L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Same pattern as rowDeleted: one round trip, with the Boolean reply unboxed.
     */
    public boolean rowInserted() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodRowInserted, null, -1090541170265943590L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Same pattern as rowDeleted: one round trip, with the Boolean reply unboxed.
     */
    public boolean rowUpdated() throws RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodRowUpdated, null, 5899031969563389207L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The direction code is boxed and sent unchecked, so the remote result set alone validates it
     * and may answer with SQLException.
     */
    public void setFetchDirection(int direction) throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodSetFetchDirection, new Object[] { new Integer(direction) }, -6479048970646691135L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * The row count is boxed and sent unchecked; a negative value is judged only by the remote
     * side.
     */
    public void setFetchSize(int rows) throws RemoteException, SQLException {
      try { this.ref.invoke(this, methodSetFetchSize, new Object[] { new Integer(rows) }, -5456843570850740908L); } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }  } 
    /**
     * The update methods send a two-element array, column index then value, and expect no reply
     * value. An exception is their only form of failure.
     */
    public void updateArray(int columnIndex, Array value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateArray, new Object[] { new Integer(columnIndex), value }, -4759144013855864222L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The whole ASCII content is sent as one byte array in the request, with no separate length
     * argument. The remote side sees the array's full length.
     */
    public void updateAsciiStream(int columnIndex, byte[] value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateAsciiStream, new Object[] { new Integer(columnIndex), value }, 2819013992572128565L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The BigDecimal, possibly null, is serialized as the second argument.
     */
    public void updateBigDecimal(int columnIndex, BigDecimal value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateBigDecimal, new Object[] { new Integer(columnIndex), value }, -2915180558037962469L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Like updateAsciiStream, the binary content is passed as a complete byte array and serialized
     * in one request.
     */
    public void updateBinaryStream(int columnIndex, byte[] value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateBinaryStream, new Object[] { new Integer(columnIndex), value }, -312567386060462651L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The Blob must be marshallable by RMI to be sent, and the remote side receives a copy or a
     * remote reference, never the caller's local object.
     */
    public void updateBlob(int columnIndex, Blob value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateBlob, new Object[] { new Integer(columnIndex), value }, -2197363032727580334L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The primitive is boxed as a Boolean because the argument array holds only objects; the
     * remote side unboxes it again for the boolean parameter.
     */
    public void updateBoolean(int columnIndex, boolean value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateBoolean, new Object[] { new Integer(columnIndex), new Boolean(value) }, -1491066047025541766L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The byte is boxed as a Byte, not widened to an Integer, so it matches the byte parameter on
     * the remote method.
     */
    public void updateByte(int columnIndex, byte value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateByte, new Object[] { new Integer(columnIndex), new Byte(value) }, 4147376950009482580L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The array is serialized into the request, so changing the caller's array after the call
     * returns does not affect the remote row.
     */
    public void updateBytes(int columnIndex, byte[] value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateBytes, new Object[] { new Integer(columnIndex), value }, -8397651358835382912L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The whole char array is serialized in the request; no Reader or length argument is involved.
     */
    public void updateCharacterStream(int columnIndex, char[] value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateCharacterStream, new Object[] { new Integer(columnIndex), value }, 3974707021968841746L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Sends the Clob as the second argument; it must survive RMI marshalling.
     */
    public void updateClob(int columnIndex, Clob value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateClob, new Object[] { new Integer(columnIndex), value }, -7712515038816226942L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The java.sql.Date is serialized, so the remote side gets its own copy of the value.
     */
    public void updateDate(int columnIndex, Date value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateDate, new Object[] { new Integer(columnIndex), value }, -8292527189695781074L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Boxed as a Float, so the value keeps float precision and is not widened to a Double.
     */
    public void updateFloat(int columnIndex, float value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateFloat, new Object[] { new Integer(columnIndex), new Float(value) }, -7550440998708871073L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * For example, updateInt(2, 42) sends {Integer 2, Integer 42}; both ints are boxed the same
     * way.
     */
    public void updateInt(int columnIndex, int value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateInt, new Object[] { new Integer(columnIndex), new Integer(value) }, -3809636327789335804L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The index is boxed as an Integer and the value as a Long, so each keeps its declared
     * primitive width.
     */
    public void updateLong(int columnIndex, long value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateLong, new Object[] { new Integer(columnIndex), new Long(value) }, 6470513814544006661L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Only the column index is sent; the argument array has one element, and the remote side
     * supplies the null.
     */
    public void updateNull(int columnIndex) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateNull, new Object[] { new Integer(columnIndex) }, -9211537477457621716L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The value is sent as given. Any non-serializable, non-remote object fails marshalling with a
     * RemoteException before the remote method runs.
     */
    public void updateObject(int columnIndex, Object value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateObject, new Object[] { new Integer(columnIndex), value }, -1972106263910670237L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Three-element array: column index, value, then scale boxed as an Integer. This order has to
     * match the parameter order resolved for methodUpdateObjectWithScale.
     */
    public void updateObject(int columnIndex, Object value, int scale) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateObjectWithScale, new Object[] { new Integer(columnIndex), value, new Integer(scale) }, 4366511312942393259L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Sends the Ref as the second argument, serialized like any other value.
     */
    public void updateRef(int columnIndex, Ref value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateRef, new Object[] { new Integer(columnIndex), value }, 1192477882253224105L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Sends no arguments. The column changes from earlier update calls exist only on the remote
     * side, so this call must follow them while the remote cursor is still on that row.
     */
    public void updateRow() throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateRow, null, -6789840052454440176L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The short is boxed as a Short to match the remote short parameter.
     */
    public void updateShort(int columnIndex, short value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateShort, new Object[] { new Integer(columnIndex), new Short(value) }, 2823046894223059130L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The string, possibly null, travels as the second argument unchanged.
     */
    public void updateString(int columnIndex, String value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateString, new Object[] { new Integer(columnIndex), value }, -209160092314606407L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * The Time value is serialized as the second argument.
     */
    public void updateTime(int columnIndex, Time value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateTime, new Object[] { new Integer(columnIndex), value }, -7444505484088266897L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The Timestamp value is serialized as the second argument.
     */
    public void updateTimestamp(int columnIndex, Timestamp value) throws RemoteException, SQLException {
      try {
        this.ref.invoke(this, methodUpdateTimestamp, new Object[] { new Integer(columnIndex), value }, 6321025984981636624L);
      } catch (RuntimeException e) {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * Refers to the last column read on the remote result set. It must come right after the getter
     * whose value it qualifies, with no other getter on this result set in between.
     */
    public boolean wasNull() throws RemoteException, RemoteException, SQLException {
      try { Object result = this.ref.invoke(this, methodWasNull, null, -7446505872734854689L); return ((Boolean)result).booleanValue();
      } catch (RuntimeException e)
      {
        throw e; } catch (RemoteException e)
      {
        throw e; } catch (SQLException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e); } }

    /**
     * The stream is sent as the argument. Only IOException, which includes RemoteException, passes
     * through unchanged; any other checked exception is wrapped in UnexpectedException.
     */
    public void writeObject(ObjectOutputStream stream)
      throws IOException, RemoteException
    {
      try {
        this.ref.invoke(this, methodWriteObject, new Object[] { stream }, 3270796263359941166L);
      } catch (RuntimeException e) {
        throw e; } catch (IOException e)
      {
        throw e; } catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
      }
    }

    /**
     * Runs once at class load, before any stub can be used, and fills every Method field. If it
     * fails, the class never initializes and no method here can run.
     */
    static
    {
      try
      {
        // Integer.TYPE stands for the primitive int. Integer.class would not match an int
        // parameter and getMethod would throw. Once remoteResultSetClass is set, the following
        // lines reuse it, so the class named "com.valsalia.sql.rmi.RemoteResultSet" is loaded by name only here.
        methodAbsolute = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("absolute", new Class[] { Integer.TYPE });
        // An empty Class array selects the no-argument method. getMethod matches the parameter
        // list exactly, so an overload with arguments would not be chosen.
        methodAfterLast = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("afterLast", new Class[0]);
        methodBeforeFirst = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("beforeFirst", new Class[0]);
        methodCancelRowUpdates = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("cancelRowUpdates", new Class[0]);
        methodClearWarnings = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("clearWarnings", new Class[0]);
        methodClose = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("close", new Class[0]);
        methodDeleteRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("deleteRow", new Class[0]);
        // First use of stringClass. It loads java.lang.String by name and stores it for the
        // updateString lookup further down.
        methodFindColumn = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("findColumn", new Class[] { stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")) });
        methodFirst = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("first", new Class[0]);
        methodGetArray = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getArray", new Class[] { Integer.TYPE });
        methodGetAsciiStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getAsciiStream", new Class[] { Integer.TYPE });
        methodGetBigDecimal = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE });
        methodGetBinaryStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBinaryStream", new Class[] { Integer.TYPE });
        methodGetBlob = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBlob", new Class[] { Integer.TYPE });
        methodGetBoolean = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBoolean", new Class[] { Integer.TYPE });
        methodGetByte = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getByte", new Class[] { Integer.TYPE });
        methodGetBytes = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBytes", new Class[] { Integer.TYPE });
        methodGetCharacterStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getCharacterStream", new Class[] { Integer.TYPE });
        methodGetClob = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getClob", new Class[] { Integer.TYPE });
        methodGetConcurrency = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getConcurrency", new Class[0]);
        methodGetCursorName = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getCursorName", new Class[0]);
        methodGetDate = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDate", new Class[] { Integer.TYPE });
        // The Calendar parameter type selects the two-argument getDate, keeping it apart from
        // methodGetDate, which was resolved with the int alone.
        methodGetDateWithCalendar = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDate", new Class[] { Integer.TYPE, calendarClass != null ? calendarClass : (calendarClass = lookupClass("java.util.Calendar")) });
        methodGetDouble = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDouble", new Class[] { Integer.TYPE });
        methodGetFetchDirection = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFetchDirection", new Class[0]);
        methodGetFetchSize = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFetchSize", new Class[0]);
        methodGetFloat = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFloat", new Class[] { Integer.TYPE });
        methodGetInt = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getInt", new Class[] { Integer.TYPE });
        methodGetLong = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getLong", new Class[] { Integer.TYPE });
        methodGetMetaData = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getMetaData", new Class[0]);
        methodGetObject = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getObject", new Class[] { Integer.TYPE });
        // Resolves the getObject overload that takes a java.util.Map. The plain getObject at the
        // line above was resolved with only the int.
        methodGetObjectWithMap = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getObject", new Class[] { Integer.TYPE, mapClass != null ? mapClass : (mapClass = lookupClass("java.util.Map")) });
        methodGetRef = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getRef", new Class[] { Integer.TYPE });
        methodGetRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getRow", new Class[0]);
        methodGetShort = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getShort", new Class[] { Integer.TYPE });
        methodGetStatement = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getStatement", new Class[0]);
        methodGetString = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getString", new Class[] { Integer.TYPE });
        methodGetTime = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getTime", new Class[] { Integer.TYPE });
        methodGetTimestamp = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getTimestamp", new Class[] { Integer.TYPE });
        methodGetType = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getType", new Class[0]);
        methodGetURL = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getURL", new Class[] { Integer.TYPE });
        methodGetWarnings = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getWarnings", new Class[0]);
        methodInsertRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("insertRow", new Class[0]);
        methodIsAfterLast = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isAfterLast", new Class[0]);
        methodIsBeforeFirst = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isBeforeFirst", new Class[0]);
        methodIsFirst = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isFirst", new Class[0]);
        methodIsLast = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isLast", new Class[0]);
        methodLast = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("last", new Class[0]);
        methodMoveToCurrentRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("moveToCurrentRow", new Class[0]);
        methodMoveToInsertRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("moveToInsertRow", new Class[0]);
        methodNext = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("next", new Class[0]);
        methodPrevious = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("previous", new Class[0]);
        // getMethod only finds public methods, including those inherited from superinterfaces.
        // RemoteResultSet therefore has to expose readObject taking an ObjectInputStream, or this
        // throws NoSuchMethodException and class loading fails.
        methodReadObject = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("readObject", new Class[] { objectInputStreamClass != null ? objectInputStreamClass : (objectInputStreamClass = lookupClass("java.io.ObjectInputStream")) });
        methodRefreshRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("refreshRow", new Class[0]);
        methodRelative = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("relative", new Class[] { Integer.TYPE });
        methodRowDeleted = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowDeleted", new Class[0]);
        methodRowInserted = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowInserted", new Class[0]);
        methodRowUpdated = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowUpdated", new Class[0]);
        methodSetFetchDirection = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE });
        methodSetFetchSize = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("setFetchSize", new Class[] { Integer.TYPE });
        methodUpdateArray = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateArray", new Class[] { Integer.TYPE, arrayClass != null ? arrayClass : (arrayClass = lookupClass("java.sql.Array")) });
        // "[B" is the JVM binary name for the byte[] class, which Class.forName accepts. The class
        // loaded here is reused at the updateBinaryStream and updateBytes lookups.
        methodUpdateAsciiStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateAsciiStream", new Class[] { Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B")) });
        methodUpdateBigDecimal = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBigDecimal", new Class[] { Integer.TYPE, bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = lookupClass("java.math.BigDecimal")) });
        methodUpdateBinaryStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBinaryStream", new Class[] { Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B")) });
        methodUpdateBlob = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBlob", new Class[] { Integer.TYPE, blobClass != null ? blobClass : (blobClass = lookupClass("java.sql.Blob")) });
        // Boolean.TYPE is the primitive boolean class, matching the boolean parameter;
        // Boolean.class would not match it.
        methodUpdateBoolean = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBoolean", new Class[] { Integer.TYPE, Boolean.TYPE });
        methodUpdateByte = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateByte", new Class[] { Integer.TYPE, Byte.TYPE });
        methodUpdateBytes = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBytes", new Class[] { Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B")) });
        // "[C" is the JVM binary name for char[], needed because updateCharacterStream takes a
        // char array.
        methodUpdateCharacterStream = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateCharacterStream", new Class[] { Integer.TYPE, charArrayClass != null ? charArrayClass : (charArrayClass = lookupClass("[C")) });
        methodUpdateClob = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateClob", new Class[] { Integer.TYPE, clobClass != null ? clobClass : (clobClass = lookupClass("java.sql.Clob")) });
        methodUpdateDate = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateDate", new Class[] { Integer.TYPE, dateClass != null ? dateClass : (dateClass = lookupClass("java.sql.Date")) });
        methodUpdateFloat = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateFloat", new Class[] { Integer.TYPE, Float.TYPE });
        // Both parameters are primitive ints, so both entries use Integer.TYPE.
        methodUpdateInt = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateInt", new Class[] { Integer.TYPE, Integer.TYPE });
        methodUpdateLong = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateLong", new Class[] { Integer.TYPE, Long.TYPE });
        methodUpdateNull = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateNull", new Class[] { Integer.TYPE });
        methodUpdateObject = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateObject", new Class[] { Integer.TYPE, objectClass != null ? objectClass : (objectClass = lookupClass("java.lang.Object")) });
        // Shares objectClass with the line above. The trailing Integer.TYPE is what selects the
        // scale overload.
        methodUpdateObjectWithScale = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateObject", new Class[] { Integer.TYPE, objectClass != null ? objectClass : (objectClass = lookupClass("java.lang.Object")), Integer.TYPE });
        methodUpdateRef = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateRef", new Class[] { Integer.TYPE, refClass != null ? refClass : (refClass = lookupClass("java.sql.Ref")) });
        methodUpdateRow = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateRow", new Class[0]);
        methodUpdateShort = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateShort", new Class[] { Integer.TYPE, Short.TYPE });
        methodUpdateString = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateString", new Class[] { Integer.TYPE, stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")) });
        methodUpdateTime = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateTime", new Class[] { Integer.TYPE, timeClass != null ? timeClass : (timeClass = lookupClass("java.sql.Time")) });
        methodUpdateTimestamp = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateTimestamp", new Class[] { Integer.TYPE, timestampClass != null ? timestampClass : (timestampClass = lookupClass("java.sql.Timestamp")) });
        methodWasNull = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("wasNull", new Class[0]);
        // Last lookup; it needs ObjectOutputStream, loaded here for the first and only time.
        methodWriteObject = (remoteResultSetClass != null ? remoteResultSetClass : (remoteResultSetClass = lookupClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("writeObject", new Class[] { objectOutputStreamClass != null ? objectOutputStreamClass : (objectOutputStreamClass = lookupClass("java.io.ObjectOutputStream")) });
      } catch (NoSuchMethodException e) {
        // Converts the checked NoSuchMethodException into an Error so the static block can throw
        // it. The class then fails to initialize, and no stub instance can be created.
        throw new NoSuchMethodError("stub class initialization failed");
      }
    }
}
