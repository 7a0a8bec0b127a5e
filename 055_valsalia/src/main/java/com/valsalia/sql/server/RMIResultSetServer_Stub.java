/*
 * Forwards every call made on the RemoteResultSet2 interface to a remote result-set object through
 * Java RMI, so a client can move a cursor, read columns and update rows on an object that lives in
 * another JVM. Each public method packs its arguments into an Object array, boxing primitives, and
 * hands them to the inherited RemoteRef together with a Method object and a fixed long hash for
 * that exact signature. It then casts or unboxes whatever comes back. Exceptions are sorted by
 * catch clauses: unchecked ones and the declared checked ones are rethrown unchanged, and any
 * other checked exception is wrapped in UnexpectedException. The Method and Class fields are
 * static, set once while the class initializes and only read afterwards, so class initialization
 * must succeed before any call can work. The only per-instance state is the reference passed to
 * the constructor.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteMetaData;
import com.valsalia.sql.remote.RemoteResultSet2;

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

public final class RMIResultSetServer_Stub extends RemoteStub implements RemoteResultSet2, Remote
{
    /**
     * Instances of this class can themselves be serialized, for example when a stub is passed or
     * returned in another remote call. This number must match on both sides or deserializing the
     * stub fails with an InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    /**
     * One Method per remote operation, all resolved in the static initializer below. Each call
     * site passes its own field plus the hash that belongs to that signature, so pairing a field
     * with the wrong hash sends the wrong operation to the server. Overloads such as
     * getBigDecimal, getDate, getObject and updateObject get separate fields because each
     * parameter list is a separate remote method.
     */
    private static Method absoluteMethod;
    private static Method afterLastMethod;
    private static Method beforeFirstMethod;
    private static Method cancelRowUpdatesMethod;
    private static Method clearWarningsMethod;
    private static Method closeMethod;
    private static Method deleteRowMethod;
    private static Method findColumnMethod;
    private static Method firstMethod;
    private static Method getArrayMethod;
    private static Method getAsciiStreamMethod;
    private static Method getBigDecimalMethod;
    private static Method getBigDecimalWithScaleMethod;
    private static Method getBinaryStreamMethod;
    private static Method getBlobMethod;
    private static Method getBooleanMethod;
    private static Method getByteMethod;
    private static Method getBytesMethod;
    private static Method getCharacterStreamMethod;
    private static Method getClobMethod;
    private static Method getConcurrencyMethod;
    private static Method getCurrentRowMethod;
    private static Method getCursorNameMethod;
    private static Method getDateMethod;
    private static Method getDateCalendarMethod;
    private static Method getDoubleMethod;
    private static Method getFetchDirectionMethod;
    private static Method getFetchSizeMethod;
    private static Method getFloatMethod;
    private static Method getIntMethod;
    private static Method getLongMethod;
    private static Method getMetaDataMethod;
    private static Method getObjectMethod;
    private static Method getObjectMapMethod;
    private static Method getObjectWithTypeMethod;
    private static Method getRefMethod;
    private static Method getRowMethod;
    private static Method getRowsMethod;
    private static Method getShortMethod;
    private static Method getStringMethod;
    private static Method getTimeMethod;
    private static Method getTimestampMethod;
    private static Method getTypeMethod;
    private static Method getURLMethod;
    private static Method getWarningsMethod;
    private static Method insertRowMethod;
    private static Method isAfterLastMethod;
    private static Method isBeforeFirstMethod;
    private static Method isFirstMethod;
    private static Method isLastMethod;
    private static Method lastMethod;
    private static Method moveToCurrentRowMethod;
    private static Method moveToInsertRowMethod;
    private static Method nextMethod;
    private static Method previousMethod;
    private static Method readObjectMethod;
    private static Method refreshRowMethod;
    private static Method relativeMethod;
    private static Method rowDeletedMethod;
    private static Method rowInsertedMethod;
    private static Method rowUpdatedMethod;
    private static Method setFetchDirectionMethod;
    private static Method setFetchSizeMethod;
    private static Method updateArrayMethod;
    private static Method updateAsciiStreamMethod;
    private static Method updateBigDecimalMethod;
    private static Method updateBinaryStreamMethod;
    private static Method updateBlobMethod;
    private static Method updateBooleanMethod;
    private static Method updateByteMethod;
    private static Method updateBytesMethod;
    private static Method updateCharacterStreamMethod;
    private static Method updateClobMethod;
    private static Method updateDateMethod;
    private static Method updateDoubleMethod;
    private static Method updateFloatMethod;
    private static Method updateIntMethod;
    private static Method updateLongMethod;
    private static Method updateNullMethod;
    private static Method updateObjectMethod;
    private static Method updateObjectWithScaleMethod;
    private static Method updateRefMethod;
    private static Method updateRowMethod;
    private static Method updateShortMethod;
    private static Method updateStringMethod;
    private static Method updateTimeMethod;
    private static Method updateTimestampMethod;
    private static Method wasNullMethod;
    private static Method writeObjectMethod;

    /**
     * The RMI runtime supplies the reference that addresses the exported server object. The
     * superclass stores it in the protected field ref, which every method below calls through.
     */
    public RMIResultSetServer_Stub(RemoteRef remoteref) {
        super(remoteref);
    }

    /**
     * These Class objects are filled in lazily by the ternaries in the static initializer. Each is
     * looked up by name at most once and then reused, which is why the same name can appear on
     * many lookup lines without repeated Class.forName calls. They stay null until the initializer
     * reaches the first expression that needs them.
     */
    static Class remoteResultSet2Class;
    static Class stringClass;
    static Class calendarClass;
    static Class mapClass;
    static Class objectClass;
    static Class objectInputStreamClass;
    static Class sqlArrayClass;
    static Class byteArrayClass;
    static Class bigDecimalClass;
    static Class sqlBlobClass;
    static Class charArrayClass;
    static Class sqlClobClass;
    static Class sqlDateClass;
    static Class sqlRefClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    static Class objectOutputStreamClass;

	// stub class initialization
	static {
		// Every remote method is resolved once, here, when the class initializes. Each name and
		// parameter array must match a method declared on RemoteResultSet2 exactly, because getMethod does no
		// widening or boxing: int.class and Integer are different lookups. Adding, removing or
		// changing a method on RemoteResultSet2 means changing its lookup here, the matching Method field, and
		// the hash passed at its call site.
		try {
			// The ternary returns the cached Class when it is already set, and otherwise loads it
			// through classForName and stores it in the same expression. After this first line,
			// remoteResultSet2Class is non-null and every later line reuses it.
			absoluteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("absolute", new Class[] { int.class });
			afterLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("afterLast", new Class[0]);
			beforeFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("beforeFirst", new Class[0]);
			cancelRowUpdatesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("cancelRowUpdates", new Class[0]);
			clearWarningsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("clearWarnings", new Class[0]);
			closeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("close", new Class[0]);
			deleteRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("deleteRow", new Class[0]);
			// findColumn is the only remote method here that takes a String alone. Its lookup is
			// the first point where stringClass gets cached, and updateString reuses that cached
			// value later.
			findColumnMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("findColumn", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) });
			firstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("first", new Class[0]);
			getArrayMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getArray", new Class[] { int.class });
			getAsciiStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getAsciiStream", new Class[] { int.class });
			getBigDecimalMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBigDecimal", new Class[] { int.class });
			// This is the two-int overload of getBigDecimal, kept apart from the one-int lookup
			// above. Swapping the two fields would send one-argument calls to the two-argument
			// method on the server.
			getBigDecimalWithScaleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBigDecimal", new Class[] { int.class, int.class });
			getBinaryStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBinaryStream", new Class[] { int.class });
			getBlobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBlob", new Class[] { int.class });
			getBooleanMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBoolean", new Class[] { int.class });
			getByteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getByte", new Class[] { int.class });
			getBytesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBytes", new Class[] { int.class });
			getCharacterStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCharacterStream", new Class[] { int.class });
			getClobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getClob", new Class[] { int.class });
			getConcurrencyMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getConcurrency", new Class[0]);
			getCurrentRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCurrentRow", new Class[0]);
			getCursorNameMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCursorName", new Class[0]);
			getDateMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getDate", new Class[] { int.class });
			// getDate has two remote forms. This one adds a Calendar as the second parameter, so a
			// Calendar argument supplied by the caller crosses the wire with the call.
			getDateCalendarMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getDate", new Class[] { int.class, calendarClass != null ? calendarClass : (calendarClass = classForName("java.util.Calendar")) });
			getDoubleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getDouble", new Class[] { int.class });
			getFetchDirectionMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFetchDirection", new Class[0]);
			getFetchSizeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFetchSize", new Class[0]);
			getFloatMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFloat", new Class[] { int.class });
			getIntMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getInt", new Class[] { int.class });
			getLongMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getLong", new Class[] { int.class });
			getMetaDataMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getMetaData", new Class[0]);
			getObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getObject", new Class[] { int.class });
			getObjectMapMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getObject", new Class[] { int.class, mapClass != null ? mapClass : (mapClass = classForName("java.util.Map")) });
			// Unlike every other getter, this getObject overload takes the Object first and the
			// int second. Its parameter array must keep that order, or getMethod throws
			// NoSuchMethodException.
			getObjectWithTypeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getObject", new Class[] { objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")), int.class });
			getRefMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRef", new Class[] { int.class });
			getRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRow", new Class[0]);
			// getRows is looked up with two ints. Its result is a whole block of values rather
			// than a single column value.
			getRowsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRows", new Class[] { int.class, int.class });
			getShortMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getShort", new Class[] { int.class });
			getStringMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getString", new Class[] { int.class });
			getTimeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getTime", new Class[] { int.class });
			getTimestampMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getTimestamp", new Class[] { int.class });
			getTypeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getType", new Class[0]);
			getURLMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getURL", new Class[] { int.class });
			getWarningsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getWarnings", new Class[0]);
			insertRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("insertRow", new Class[0]);
			isAfterLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isAfterLast", new Class[0]);
			isBeforeFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isBeforeFirst", new Class[0]);
			isFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isFirst", new Class[0]);
			isLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isLast", new Class[0]);
			lastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("last", new Class[0]);
			moveToCurrentRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("moveToCurrentRow", new Class[0]);
			moveToInsertRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("moveToInsertRow", new Class[0]);
			nextMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("next", new Class[0]);
			previousMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("previous", new Class[0]);
			// readObject and writeObject are looked up as ordinary remote methods of the
			// interface. Their stream parameters are resolved by class name like the other
			// reference types.
			readObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("readObject", new Class[] { objectInputStreamClass != null ? objectInputStreamClass : (objectInputStreamClass = classForName("java.io.ObjectInputStream")) });
			refreshRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("refreshRow", new Class[0]);
			relativeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("relative", new Class[] { int.class });
			rowDeletedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowDeleted", new Class[0]);
			rowInsertedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowInserted", new Class[0]);
			rowUpdatedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowUpdated", new Class[0]);
			setFetchDirectionMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("setFetchDirection", new Class[] { int.class });
			setFetchSizeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("setFetchSize", new Class[] { int.class });
			updateArrayMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateArray", new Class[] { int.class, sqlArrayClass != null ? sqlArrayClass : (sqlArrayClass = classForName("java.sql.Array")) });
			// Class.forName with the JVM array name loads the byte[] class. It is cached in
			// byteArrayClass and reused for updateBinaryStream and updateBytes, so all three
			// lookups share one Class object.
			updateAsciiStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateAsciiStream", new Class[] { int.class, byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) });
			updateBigDecimalMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBigDecimal", new Class[] { int.class, bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")) });
			updateBinaryStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBinaryStream", new Class[] { int.class, byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) });
			updateBlobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBlob", new Class[] { int.class, sqlBlobClass != null ? sqlBlobClass : (sqlBlobClass = classForName("java.sql.Blob")) });
			updateBooleanMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBoolean", new Class[] { int.class, boolean.class });
			updateByteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateByte", new Class[] { int.class, byte.class });
			updateBytesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBytes", new Class[] { int.class, byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")) });
			// The char[] class is loaded the same way through its JVM array name. Only
			// updateCharacterStream uses it.
			updateCharacterStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateCharacterStream", new Class[] { int.class, charArrayClass != null ? charArrayClass : (charArrayClass = classForName("[C")) });
			updateClobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateClob", new Class[] { int.class, sqlClobClass != null ? sqlClobClass : (sqlClobClass = classForName("java.sql.Clob")) });
			updateDateMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateDate", new Class[] { int.class, sqlDateClass != null ? sqlDateClass : (sqlDateClass = classForName("java.sql.Date")) });
			updateDoubleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateDouble", new Class[] { int.class, double.class });
			updateFloatMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateFloat", new Class[] { int.class, float.class });
			updateIntMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateInt", new Class[] { int.class, int.class });
			updateLongMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateLong", new Class[] { int.class, long.class });
			updateNullMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateNull", new Class[] { int.class });
			updateObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateObject", new Class[] { int.class, objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")) });
			// This overload of updateObject adds an int after the Object. It needs its own field
			// because a lookup with only (int, Object) would resolve to the shorter method.
			updateObjectWithScaleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateObject", new Class[] { int.class, objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")), int.class });
			updateRefMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateRef", new Class[] { int.class, sqlRefClass != null ? sqlRefClass : (sqlRefClass = classForName("java.sql.Ref")) });
			updateRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateRow", new Class[0]);
			updateShortMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateShort", new Class[] { int.class, short.class });
			updateStringMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateString", new Class[] { int.class, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) });
			updateTimeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateTime", new Class[] { int.class, sqlTimeClass != null ? sqlTimeClass : (sqlTimeClass = classForName("java.sql.Time")) });
			updateTimestampMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateTimestamp", new Class[] { int.class, sqlTimestampClass != null ? sqlTimestampClass : (sqlTimestampClass = classForName("java.sql.Timestamp")) });
			wasNullMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("wasNull", new Class[0]);
			writeObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class : (remoteResultSet2Class = classForName("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("writeObject", new Class[] { objectOutputStreamClass != null ? objectOutputStreamClass : (objectOutputStreamClass = classForName("java.io.ObjectOutputStream")) });
		} catch (NoSuchMethodException nosuchmethodexception) {
			// NoSuchMethodError is an Error, so class initialization rethrows it as is rather than
			// wrapping it in ExceptionInInitializerError. The class is then unusable, and any
			// later attempt to use it in the same class loader fails with NoClassDefFoundError.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

    /**
     * Asks the server to move the cursor to the given row and returns its Boolean reply as a
     * boolean. Trace: absolute(3) sends the array {Integer 3} with absoluteMethod and its hash; if
     * the server replies Boolean.TRUE, the method returns true. Any SQLException the server raises
     * reaches the caller unchanged.
     */
    public boolean absolute(int i)
        throws RemoteException, SQLException
    {
        try {
            // The server picks the method to run by this long, so it must be the hash of the same
            // absolute(int) signature that absoluteMethod names. Changing the interface signature
            // without changing this number breaks dispatch for this call.
            Object obj = ref.invoke(this, absoluteMethod, new Object[] {
                new Integer(i)
            }, -3173858350881720178L);
            // The cast expects a Boolean. A null reply makes booleanValue throw
            // NullPointerException, and a reply of another type throws ClassCastException; both
            // are unchecked and leave through the RuntimeException clause.
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            // RuntimeException is caught first so unchecked failures, including those from the
            // cast and unboxing above, pass through without being wrapped by the final
            // catch(Exception).
            throw e;
        }
        catch(RemoteException e) {
            // RemoteException is declared by the method, so it is rethrown as is. It has to come
            // before catch(Exception), because Java rejects a catch clause for a subtype placed
            // after its supertype.
            throw e;
        }
        catch(SQLException e) {
            // A SQLException thrown by the server-side method arrives from invoke as itself and is
            // handed straight to the caller, just like a local JDBC error.
            throw e;
        }
        catch(Exception e) {
            // RemoteRef.invoke declares throws Exception, so any checked exception not listed
            // above lands here. Wrapping it in UnexpectedException, which is itself a
            // RemoteException, keeps the method within its declared throws clause while keeping
            // the original as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes no arguments, so null is passed instead of a parameter array, and since the method is
     * void the value returned by invoke is ignored. The same pattern holds for every no-argument
     * void method below.
     */
    public void afterLast()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, afterLastMethod, null, 4183173046537121416L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Has the same shape as afterLast, differing only in the Method field and the hash. Those two
     * values are the only things that tell the server which cursor move to perform.
     */
    public void beforeFirst()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, beforeFirstMethod, null, -4266907194736672007L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a no-argument void request. If the server rejects it for the current row state, the
     * rejection comes back here as a SQLException.
     */
    public void cancelRowUpdates()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, cancelRowUpdatesMethod, null, 8410572689345169480L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that class lookups can
     * sit inside the initializer's field expressions without their own try blocks. The message is
     * carried over, but the original exception is not attached as a cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public void clearWarnings()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            // The stub keeps no warnings of its own; clearing happens only on the server side, in
            // one round trip.
            ref.invoke(this, clearWarningsMethod, null, 2259553930934852316L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }



    /**
     * Closing is forwarded like any other call. The stub still holds its reference afterwards, so
     * later calls are still sent, and what they do depends entirely on the server object.
     */
    public void close()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            ref.invoke(this, closeMethod, null, -4742752445160157748L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void deleteRow()
        throws RemoteException, SQLException
    {
        try {
            // Deletes through the server's cursor. The stub does not track which row is current,
            // so the row affected is whatever the server's cursor position is when the request
            // arrives.
            ref.invoke(this, deleteRowMethod, null, -80350771818453604L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The column name is passed as is in a one-element array, and a null name is sent as null. The
     * Integer reply is unboxed. Trace: findColumn("ID") with a server reply of Integer 1 returns
     * 1, which can then be passed to the int-indexed getters below.
     */
    public int findColumn(String s)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, findColumnMethod, new Object[] {
                s
            }, 2401467750446542928L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Has the same Boolean reply handling as absolute, but with no arguments, so the parameter
     * array is null.
     */
    public boolean first()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, firstMethod, null, -3163577183480313198L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Array. Reference casts accept null, so a null reply is
     * returned as null, unlike the primitive getters where a null reply fails during unboxing.
     */
    public Array getArray(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getArrayMethod, new Object[] {
                new Integer(i)
            }, -7792963042823488397L);
            return((Array) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The column content comes back as one byte array in a single reply rather than as an
     * InputStream. The whole value is held in client memory once the call returns.
     */
    public byte[] getAsciiStream(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getAsciiStreamMethod, new Object[] {
                new Integer(i)
            }, 5745746936950447648L);
            return((byte[]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The column index is boxed into an Integer for the call. The BigDecimal that comes back is a
     * deserialized object local to this JVM.
     */
    public BigDecimal getBigDecimal(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBigDecimalMethod, new Object[] {
                new Integer(i)
            }, -5154625133273116701L);
            return((BigDecimal) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends both ints, column index first and second int after it, in that order. The separate
     * Method field and hash make the server run the two-parameter overload rather than
     * getBigDecimal(int).
     */
    public BigDecimal getBigDecimal(int i, int j)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBigDecimalWithScaleMethod, new Object[] {
                new Integer(i), new Integer(j)
            }, -5626884581796122666L);
            return((BigDecimal) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Like getAsciiStream, the data arrives in full as a byte array in one reply. The only
     * difference is the Method field and the hash, which select the binary variant on the server.
     */
    public byte[] getBinaryStream(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBinaryStreamMethod, new Object[] {
                new Integer(i)
            }, 8666373731518124512L);
            return((byte[]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Blob, and a null reply is returned as null.
     */
    public Blob getBlob(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBlobMethod, new Object[] {
                new Integer(i)
            }, 5574161282095129302L);
            return((Blob) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The Boolean reply is unboxed to a boolean. If the server returns null, the call fails with
     * NullPointerException rather than returning false, so callers cannot use this to test for SQL
     * NULL; wasNull serves that purpose.
     */
    public boolean getBoolean(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBooleanMethod, new Object[] {
                new Integer(i)
            }, -4412255921050944242L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The cast needs the reply to be exactly a Byte; no numeric conversion happens on the client.
     * For example, an Integer 7 in the reply raises ClassCastException even though 7 fits in a
     * byte.
     */
    public byte getByte(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getByteMethod, new Object[] {
                new Integer(i)
            }, -1772303693069577240L);
            return((Byte) obj).byteValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The byte array returned is the deserialized reply itself, so the caller can change it freely
     * without affecting the server.
     */
    public byte[] getBytes(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getBytesMethod, new Object[] {
                new Integer(i)
            }, 8960337841029353676L);
            return((byte[]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns character data as a char array in one reply, which parallels the byte arrays of
     * getAsciiStream and getBinaryStream.
     */
    public char[] getCharacterStream(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getCharacterStreamMethod, new Object[] {
                new Integer(i)
            }, -4294426777689117515L);
            return((char[]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Clob, and a null reply is returned as null.
     */
    public Clob getClob(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getClobMethod, new Object[] {
                new Integer(i)
            }, 754673962981092252L);
            return((Clob) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments are sent. The Integer reply is unboxed, and a null reply fails with
     * NullPointerException.
     */
    public int getConcurrency()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getConcurrencyMethod, null, 1282812432049197299L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns the server's values for the current row as one Object array in a single round trip,
     * instead of one getter call per column. The element order is whatever the server builds.
     */
    public Object[] getCurrentRow()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getCurrentRowMethod, null, -2337497139966595624L);
            return((Object[]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns the server's cursor name as a String, passing null through unchanged.
     */
    public String getCursorName()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getCursorNameMethod, null, 195548195863659069L);
            return((String) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }



    /**
     * A one-argument getDate; the server applies no Calendar chosen by the caller.
     */
    public Date getDate(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getDateMethod, new Object[] {
                new Integer(i)
            }, 1190259894752840637L);
            return((Date) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Calendar is serialized with the call, so the server works on its own copy. Any change
     * the server makes to that Calendar is not seen by the caller's object.
     */
    public Date getDate(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getDateCalendarMethod, new Object[] {
                new Integer(i), calendar
            }, 3667682814855678794L);
            return((Date) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }



    /**
     * The Double reply is unboxed. A reply of a different boxed type, such as Float, throws
     * ClassCastException instead of being widened.
     */
    public double getDouble(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getDoubleMethod, new Object[] {
                new Integer(i)
            }, 1654380363545533473L);
            return((Double) obj).doubleValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }




    public int getFetchDirection()
        throws RemoteException, SQLException
    {
        try {
            // No-argument Integer query, handled the same way as getConcurrency: the reply must be
            // a non-null Integer.
            Object obj = ref.invoke(this, getFetchDirectionMethod, null, -3078175118119056800L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Reads the fetch size the server currently holds. A value set through setFetchSize is visible
     * here only after the server has stored it.
     */
    public int getFetchSize()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getFetchSizeMethod, null, -5194896717524842417L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The reply must be a Float; a Double reply is not narrowed and throws ClassCastException.
     */
    public float getFloat(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getFloatMethod, new Object[] {
                new Integer(i)
            }, -8219364703771114119L);
            return((Float) obj).floatValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The column index and the result are both ints, boxed on the way out and unboxed on the way
     * back.
     */
    public int getInt(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getIntMethod, new Object[] {
                new Integer(i)
            }, 5407447468572015483L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply must be a Long. An Integer reply throws ClassCastException even though the value
     * would fit.
     */
    public long getLong(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getLongMethod, new Object[] {
                new Integer(i)
            }, -1629083319047967793L);
            return((Long) obj).longValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The reply is cast to RemoteMetaData, the interface the server-side method declares, and a
     * null reply is returned as null.
     */
    public RemoteMetaData getMetaData()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getMetaDataMethod, null, 7874591084950949044L);
            return((RemoteMetaData) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The result of invoke is returned without any cast, so a reply of any type, null included,
     * reaches the caller as is.
     */
    public Object getObject(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            return(ref.invoke(this, getObjectMethod, new Object[] {
                new Integer(i)
            }, -3758744563710569865L));
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Map is sent as an argument, so the server uses a deserialized copy of it. Its index is
     * boxed and placed first in the array, matching the (int, Map) lookup.
     */
    public Object getObject(int i, Map map)
        throws RemoteException, SQLException
    {
        try {
            return(ref.invoke(this, getObjectMapMethod, new Object[] {
                new Integer(i), map
            }, 7327199046149765838L));
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The argument array puts the Object first and the boxed int second, mirroring this overload's
     * reversed parameter order. The reply is returned uncast.
     */
    public Object getObject(Object obj, int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            return(ref.invoke(this, getObjectWithTypeMethod, new Object[] {
                obj, new Integer(i)
            }, 7304833730008552667L));
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Ref, and a null reply is returned as null.
     */
    public Ref getRef(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getRefMethod, new Object[] {
                new Integer(i)
            }, 9110741791615466032L);
            return((Ref) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns the server's current row number; the stub keeps no position of its own to compare it
     * with.
     */
    public int getRow()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getRowMethod, null, 4602555250045239662L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed and sent in the order given. The reply is expected to be a
     * two-dimensional array, so a block of values arrives in one round trip; a null reply is
     * returned as null.
     */
    public Object[][] getRows(int i, int j)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getRowsMethod, new Object[] {
                new Integer(i), new Integer(j)
            }, -1891187830321298324L);
            return((Object[][]) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The reply must be a Short; there is no conversion from other numeric types on the client.
     */
    public short getShort(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getShortMethod, new Object[] {
                new Integer(i)
            }, -1863147783098317618L);
            return((Short) obj).shortValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns the String reply as is, so a null from the server becomes a null result.
     */
    public String getString(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getStringMethod, new Object[] {
                new Integer(i)
            }, -4434556081578011009L);
            return((String) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The reply is cast to java.sql.Time, and a null reply is returned as null.
     */
    public Time getTime(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getTimeMethod, new Object[] {
                new Integer(i)
            }, 528775739811492159L);
            return((Time) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * The reply is cast to java.sql.Timestamp; the cast does not check the range of the value.
     */
    public Timestamp getTimestamp(int i)
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getTimestampMethod, new Object[] {
                new Integer(i)
            }, 430588490300014049L);
            return((Timestamp) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's result-set type as an unboxed Integer reply.
     */
    public int getType()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getTypeMethod, null, -7030183335631564859L);
            return((Integer) obj).intValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.net.URL, and a null reply is returned as null.
     */
    public URL getURL(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getURLMethod, new Object[] {
                new Integer(i)
            }, 6835407063706474871L);
            return((URL) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The returned SQLWarning is a deserialized copy. Any chain of warnings in it is whatever the
     * server serialized.
     */
    public SQLWarning getWarnings()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, getWarningsMethod, null, -5833290953717806512L);
            return((SQLWarning) obj);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void insertRow()
        throws RemoteException, SQLException
    {
        try {
            // Inserts on the server side. The values written with the update methods before this
            // call are held on the server, not in this stub, so they must all have reached the
            // server first.
            ref.invoke(this, insertRowMethod, null, 7277829335834061581L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Has the same Boolean handling as the other cursor queries; only the Method field and the
     * hash differ.
     */
    public boolean isAfterLast()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, isAfterLastMethod, null, 1910746783046267210L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the server whether its cursor is before the first row. The answer reflects the server
     * state when the request is handled.
     */
    public boolean isBeforeFirst()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, isBeforeFirstMethod, null, 1855551878793974194L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends no arguments and unboxes a Boolean reply.
     */
    public boolean isFirst()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, isFirstMethod, null, -5802713194924985536L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends no arguments; its hash differs from that of last, which moves the cursor rather than
     * querying it.
     */
    public boolean isLast()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, isLastMethod, null, 1123237944383748132L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Moves the server cursor to the last row and returns the server's Boolean result.
     */
    public boolean last()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, lastMethod, null, 8083948465346624980L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a no-argument void request. Any rejection by the server comes back as a SQLException.
     */
    public void moveToCurrentRow()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, moveToCurrentRowMethod, null, -7418848945341088176L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Switches the server cursor to its insert row. The update calls that follow and the insertRow
     * call act on the server state this sets up.
     */
    public void moveToInsertRow()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, moveToInsertRowMethod, null, -7402346655027176978L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Each call is a separate network round trip. A loop of next followed by one getter per column
     * therefore costs one round trip per value, while getCurrentRow and getRows can fetch values
     * in fewer calls.
     */
    public boolean next()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, nextMethod, null, -2079643590015066652L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Has the same handling as next, with its own Method field and hash.
     */
    public boolean previous()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, previousMethod, null, -3964337990428253818L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }



    /**
     * Forwards the stream object as the single argument of a remote readObject call. Its throws
     * clause differs from the other methods, so its catch list differs too.
     */
    public void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException, RemoteException
    {
        try {
            ref.invoke(this, readObjectMethod, new Object[] {
                objectinputstream
            }, 1074013269982917753L);
        }
        catch(RuntimeException e) {
            // Unchecked exceptions pass through unchanged, as in the other methods.
            throw e;
        }
        catch(IOException e) {
            // RemoteException is a subclass of IOException, so this clause also passes remote
            // failures through unwrapped. There is no separate RemoteException clause.
            throw e;
        }
        catch(ClassNotFoundException e) {
            // ClassNotFoundException is declared here, so unlike in the other methods it is
            // rethrown rather than wrapped.
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the server to reload its current row. Any values the client fetched earlier are copies
     * and do not change.
     */
    public void refreshRow()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, refreshRowMethod, null, 647574118127219891L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int is sent unchanged and may be negative or zero. For example, relative(-2) sends
     * {Integer -2}, and the server decides how far back the cursor goes and what boolean to reply.
     */
    public boolean relative(int i)
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, relativeMethod, new Object[] {
                new Integer(i)
            }, 1670792183463910613L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's Boolean answer for the current row; a null reply fails during unboxing.
     */
    public boolean rowDeleted()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, rowDeletedMethod, null, -1746184075272037172L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Has the same Boolean reply handling as rowDeleted, with its own hash.
     */
    public boolean rowInserted()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, rowInsertedMethod, null, -1090541170265943590L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the server whether the current row has been updated. The reply must be a non-null
     * Boolean.
     */
    public boolean rowUpdated()
        throws RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, rowUpdatedMethod, null, 5899031969563389207L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The direction int is passed as is; any check of its value happens on the server, and a
     * rejection returns as a SQLException.
     */
    public void setFetchDirection(int i)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, setFetchDirectionMethod, new Object[] {
                new Integer(i)
            }, -6479048970646691135L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes the size and sends it, ignoring the result of invoke. The new value affects only the
     * server's result set.
     */
    public void setFetchSize(int i)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, setFetchSizeMethod, new Object[] {
                new Integer(i)
            }, -5456843570850740908L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Array argument is serialized with the call, so the server receives a copy, not the
     * caller's object.
     */
    public void updateArray(int i, Array array)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateArrayMethod, new Object[] {
                new Integer(i), array
            }, -4759144013855864222L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The whole byte array is sent in one call, and no separate length argument exists, so the
     * server sees the array's own length. A null array is sent as null.
     */
    public void updateAsciiStream(int i, byte[] bytes)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateAsciiStreamMethod, new Object[] {
                new Integer(i), bytes
            }, 2819013992572128565L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The BigDecimal travels as a serialized value next to the boxed column index.
     */
    public void updateBigDecimal(int i, BigDecimal bigdecimal)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateBigDecimalMethod, new Object[] {
                new Integer(i), bigdecimal
            }, -2915180558037962469L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like updateAsciiStream, the content travels as one byte array; the hash selects the binary
     * variant on the server.
     */
    public void updateBinaryStream(int i, byte[] bytes)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateBinaryStreamMethod, new Object[] {
                new Integer(i), bytes
            }, -312567386060462651L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Blob argument is serialized with the call and sent after the boxed column index.
     */
    public void updateBlob(int i, Blob blob)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateBlobMethod, new Object[] {
                new Integer(i), blob
            }, -2197363032727580334L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The boolean is boxed in a new Boolean so it can sit in the Object array. The server unboxes
     * it against the boolean parameter of updateBooleanMethod.
     */
    public void updateBoolean(int i, boolean flag)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateBooleanMethod, new Object[] {
                new Integer(i), new Boolean(flag)
            }, -1491066047025541766L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The byte is boxed as a Byte, not widened to an Integer. That keeps it matching the byte
     * parameter in the signature the hash stands for.
     */
    public void updateByte(int i, byte byte0)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateByteMethod, new Object[] {
                new Integer(i), new Byte(byte0)
            }, 4147376950009482580L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the array in full as the second argument, next to the boxed column index.
     */
    public void updateBytes(int i, byte[] bytes)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateBytesMethod, new Object[] {
                new Integer(i), bytes
            }, -8397651358835382912L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The character content is sent as a char array in one call, with no separate length.
     */
    public void updateCharacterStream(int i, char[] chars)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateCharacterStreamMethod, new Object[] {
                new Integer(i), chars
            }, 3974707021968841746L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Clob argument is serialized with the call, so the server works on its own copy.
     */
    public void updateClob(int i, Clob clob)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateClobMethod, new Object[] {
                new Integer(i), clob
            }, -7712515038816226942L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the java.sql.Date after the boxed column index; a null date is sent as null.
     */
    public void updateDate(int i, Date date)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateDateMethod, new Object[] {
                new Integer(i), date
            }, -8292527189695781074L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The double is boxed as a Double so the server can unbox it against the double parameter.
     */
    public void updateDouble(int i, double d)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateDoubleMethod, new Object[] {
                new Integer(i), new Double(d)
            }, -1963605231349038814L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The float is boxed as a Float, keeping its own type rather than being widened to Double.
     */
    public void updateFloat(int i, float f)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateFloatMethod, new Object[] {
                new Integer(i), new Float(f)
            }, -7550440998708871073L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed. The column index comes first and the new value second, matching the
     * (int, int) lookup.
     */
    public void updateInt(int i, int j)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateIntMethod, new Object[] {
                new Integer(i), new Integer(j)
            }, -3809636327789335804L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The long value is boxed as a Long, next to the boxed column index.
     */
    public void updateLong(int i, long l)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateLongMethod, new Object[] {
                new Integer(i), new Long(l)
            }, 6470513814544006661L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateNull(int i)
        throws RemoteException, SQLException
    {
        try {
            // Only the column index is sent; the server sets that column to SQL NULL.
            ref.invoke(this, updateNullMethod, new Object[] {
                new Integer(i)
            }, -9211537477457621716L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Object is sent as is. It reaches the server by serialization or as a remote reference,
     * according to RMI's usual rules for arguments.
     */
    public void updateObject(int i, Object obj)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateObjectMethod, new Object[] {
                new Integer(i), obj
            }, -1972106263910670237L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Three arguments are sent, with the Object between the two boxed ints. The separate Method
     * field and hash select the three-parameter overload on the server.
     */
    public void updateObject(int i, Object obj, int j)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, updateObjectWithScaleMethod, new Object[] {
                new Integer(i), obj, new Integer(j)
            }, 4366511312942393259L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The parameter named ref hides the inherited field of the same name inside this method.
     */
    public void updateRef(int i, Ref ref)
        throws RemoteException, SQLException
    {
        try {
            // this.ref is needed here: a plain ref would mean the java.sql.Ref parameter, which
            // has no invoke method. The parameter itself goes into the argument array as the value
            // to store.
            this.ref.invoke(this, updateRefMethod, new Object[] {
                new Integer(i), ref
            }, 1192477882253224105L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateRow()
        throws RemoteException, SQLException
    {
        try {
            // Sends the server's pending row changes in one no-argument call. All update calls for
            // the row must have completed before it.
            ref.invoke(this, updateRowMethod, null, -6789840052454440176L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateShort(int i, short word0)
        throws RemoteException, SQLException
    {
        try {
            // The short is boxed as a Short to match the short parameter of the remote signature.
            ref.invoke(this, updateShortMethod, new Object[] {
                new Integer(i), new Short(word0)
            }, 2823046894223059130L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateString(int i, String s)
        throws RemoteException, SQLException
    {
        try {
            // The String is sent as is after the boxed index; a null String is sent as null.
            ref.invoke(this, updateStringMethod, new Object[] {
                new Integer(i), s
            }, -209160092314606407L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateTime(int i, Time time)
        throws RemoteException, SQLException
    {
        try {
            // Sends the java.sql.Time value after the boxed column index.
            ref.invoke(this, updateTimeMethod, new Object[] {
                new Integer(i), time
            }, -7444505484088266897L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void updateTimestamp(int i, Timestamp timestamp)
        throws RemoteException, SQLException
    {
        try {
            // The Timestamp is serialized with the call; the server receives its own copy.
            ref.invoke(this, updateTimestampMethod, new Object[] {
                new Integer(i), timestamp
            }, 6321025984981636624L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The answer comes from the server's state, not from anything this stub remembers. It must be
     * requested right after the getter it refers to, because any getter call in between changes
     * what the server reports.
     */
    public boolean wasNull()
        throws RemoteException, RemoteException, SQLException
    {
        try {
            Object obj = ref.invoke(this, wasNullMethod, null, -7446505872734854689L);
            return((Boolean) obj).booleanValue();
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Forwards the stream as the only argument. Only IOException is declared, so
     * ClassNotFoundException and other checked exceptions fall through to UnexpectedException.
     */
    public void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException, RemoteException
    {
        try {
            ref.invoke(this, writeObjectMethod, new Object[] {
                objectoutputstream
            }, 3270796263359941166L);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(IOException e) {
            // This clause covers RemoteException as well, since it is a subclass of IOException.
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
