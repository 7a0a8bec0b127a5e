/*
 * Turns every call on this result-set proxy into one remote invocation on a server-side object and
 * returns that server's reply to the caller. The class holds no per-instance data beyond the
 * RemoteRef handed to the constructor, which RemoteStub keeps in the inherited ref field. All
 * other state is static: Method objects and Class caches are filled once while the class
 * initializes, and only read afterwards. Each public method builds an argument array, boxing
 * primitives, and calls ref.invoke with its Method and a fixed long. It then casts or unboxes the
 * reply and keeps the shared rules for which exceptions are thrown. The static initializer must
 * complete before any method can run, so a bad method name or missing type stops the whole class
 * from loading instead of failing one call later.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Blob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Client-side proxy for the remote interface RemoteResultSet2. Each public method packs its arguments into an
 * Object array, sends them through the inherited RemoteRef, and casts the reply back to the
 * declared type. Every method keeps the same exception contract. Runtime exceptions and the
 * declared checked exceptions pass through untouched, and any other checked exception is wrapped
 * in UnexpectedException so the throws clauses stay true.
 */
public final class RMIResultSetServer_Stub extends RemoteStub implements com.valsalia.sql.remote.RemoteResultSet2, Remote {
    /**
     * The stub is itself Serializable through RemoteStub, and it is written out whenever it is
     * passed or returned across RMI. A receiver whose copy of this class declares a different
     * serialVersionUID rejects the stream with InvalidClassException, so both ends must carry the
     * same value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One Method per remote operation, resolved once in the static initializer and only read
     * afterwards. RemoteRef.invoke receives the Method itself, so each field must point at the
     * matching overload of RemoteResultSet2, not just any method with the same name.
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
    /**
     * Holds the two-int getBigDecimal overload, while getBigDecimalMethod holds the one-int
     * overload. The two share a name and differ only in the parameter list given to getMethod, so
     * each public getBigDecimal must pass its own field or the call is marshalled with the wrong
     * argument count.
     */
    private static Method getBigDecimalScaleMethod;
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
    /**
     * Holds the getDate(int, Calendar) overload. getDateMethod holds the single-int form, and the
     * public getDate overloads each pick one of these two by argument count.
     */
    private static Method getDateCalendarMethod;
    private static Method getDoubleMethod;
    private static Method getFetchDirectionMethod;
    private static Method getFetchSizeMethod;
    private static Method getFloatMethod;
    private static Method getIntMethod;
    private static Method getLongMethod;
    private static Method getMetaDataMethod;
    private static Method getObjectMethod;
    /**
     * Holds getObject(int, Map), one of three getObject overloads resolved here. The three are
     * told apart only by parameter lists: (int), (int, Map) and (Object, int).
     */
    private static Method getObjectMapMethod;
    /**
     * Holds the getObject overload whose parameters are an Object followed by an int, the reverse
     * of the order in getObjectMapMethod. The public method that uses it must build its argument
     * array in that same Object-then-int order.
     */
    private static Method getObjectKeyMethod;
    private static Method getRefMethod;
    private static Method getRowMethod;
    private static Method getRowsMethod;
    private static Method getShortMethod;
    private static Method getStringMethod;
    private static Method getTimeMethod;
    private static Method getTimeCalendarMethod;
    private static Method getTimestampMethod;
    private static Method getTimestampCalendarMethod;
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
    /**
     * Resolved with an ObjectInputStream parameter and used only by the public readObject at the
     * end of the class, which sends the call to the server like any other operation.
     */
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
    /**
     * Holds the three-parameter updateObject (int, Object, int), while updateObjectMethod holds
     * the two-parameter form. The two are distinguished only by the trailing int in the lookup.
     */
    private static Method updateObjectScaleMethod;
    private static Method updateRefMethod;
    private static Method updateRowMethod;
    private static Method updateShortMethod;
    private static Method updateStringMethod;
    private static Method updateTimeMethod;
    private static Method updateTimestampMethod;
    private static Method wasNullMethod;
    /**
     * Resolved with an ObjectOutputStream parameter and used only by the public writeObject. Its
     * lookup is the last one in the static initializer.
     */
    private static Method writeObjectMethod;
    /**
     * Lazily filled Class caches used by the initializer's ternaries. They start null because they
     * have no initializer, and each is loaded at most once through loadClass.
     * remoteResultSet2Class ends up holding RemoteResultSet2.
     */
    static Class remoteResultSet2Class;
    /**
     * Loaded by the findColumn lookup and reused by the updateString lookup.
     */
    static Class stringClass;
    /**
     * First loaded by the getDate(int, Calendar) lookup and then reused for the getTime and
     * getTimestamp Calendar overloads.
     */
    static Class calendarClass;
    static Class mapClass;
    /**
     * First loaded by the getObject(Object, int) lookup and then reused by both updateObject
     * lookups.
     */
    static Class objectClass;
    static Class objectInputStreamClass;
    static Class arrayClass;
    /**
     * Holds byte[], loaded from the name "[B". Class.forName accepts that array descriptor form.
     * The first byte-array lookup, updateAsciiStream, fills it, and updateBinaryStream and
     * updateBytes reuse it.
     */
    static Class byteArrayClass;
    static Class bigDecimalClass;
    static Class blobClass;
    /**
     * Holds char[], loaded from the descriptor "[C". It is needed only by the
     * updateCharacterStream lookup.
     */
    static Class charArrayClass;
    static Class clobClass;
    static Class dateClass;
    static Class refClass;
    static Class timeClass;
    static Class timestampClass;
    static Class objectOutputStreamClass;

    static {
        // init the stub
        try {
            // This pattern repeats below: use the cached Class if it is set, otherwise load it by
            // name and store it. The name string must stay the binary name of RemoteResultSet2. If it is moved or
            // renamed, loadClass throws NoClassDefFoundError and this class fails to initialize.
            // getMethod matches the exact parameter list, so Integer.TYPE here means the primitive
            // int, not Integer.
            absoluteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("absolute",
                            new Class[] { Integer.TYPE });
            // From here on remoteResultSet2Class is already set by the absolute lookup, so each
            // ternary takes its first branch and no further loading of the interface happens. An
            // empty Class array selects the no-argument overload.
            afterLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("afterLast",
                            new Class[] {});
            beforeFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("beforeFirst",
                            new Class[] {});
            cancelRowUpdatesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("cancelRowUpdates",
                            new Class[] {});
            clearWarningsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("clearWarnings",
                            new Class[] {});
            // close() takes no parameters, so a close overload with arguments on RemoteResultSet2
            // would not match this lookup.
            closeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("close", new Class[] {});
            deleteRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("deleteRow",
                            new Class[] {});
            // First use of stringClass. findColumn is resolved by its String parameter, so a
            // column label rather than a column index is what this operation sends.
            findColumnMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("findColumn",
                            new Class[] { stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String")) });
            // first takes no arguments. Cursor moves with a numeric target are absolute and
            // relative, which both take an int.
            firstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("first", new Class[] {});
            getArrayMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getArray",
                            new Class[] { Integer.TYPE });
            getAsciiStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getAsciiStream",
                            new Class[] { Integer.TYPE });
            getBigDecimalMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBigDecimal",
                            new Class[] { Integer.TYPE });
            // Same name as the lookup above but with two Integer.TYPE entries, so getMethod
            // returns the (int, int) overload. Dropping the second entry would silently give this
            // field the same Method as getBigDecimalMethod.
            getBigDecimalScaleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBigDecimal",
                            new Class[] { Integer.TYPE, Integer.TYPE });
            getBinaryStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBinaryStream",
                            new Class[] { Integer.TYPE });
            getBlobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBlob",
                            new Class[] { Integer.TYPE });
            getBooleanMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBoolean",
                            new Class[] { Integer.TYPE });
            getByteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getByte",
                            new Class[] { Integer.TYPE });
            // getBytes is resolved by the column index alone, like the stream getters. Their
            // return types are read from the Method by the public methods below, not given here.
            getBytesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getBytes",
                            new Class[] { Integer.TYPE });
            getCharacterStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCharacterStream",
                            new Class[] { Integer.TYPE });
            getClobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getClob",
                            new Class[] { Integer.TYPE });
            getConcurrencyMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getConcurrency",
                            new Class[] {});
            getCurrentRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCurrentRow",
                            new Class[] {});
            getCursorNameMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getCursorName",
                            new Class[] {});
            getDateMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getDate",
                            new Class[] { Integer.TYPE });
            // calendarClass is still null at this point, so this lookup loads java.util.Calendar
            // and stores it for the later getTime and getTimestamp Calendar overloads.
            getDateCalendarMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getDate", new Class[] { Integer.TYPE, calendarClass != null ? calendarClass
                            : (calendarClass = loadClass("java.util.Calendar")) });
            getDoubleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getDouble",
                            new Class[] { Integer.TYPE });
            getFetchDirectionMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFetchDirection",
                            new Class[] {});
            getFetchSizeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFetchSize",
                            new Class[] {});
            getFloatMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getFloat",
                            new Class[] { Integer.TYPE });
            getIntMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getInt",
                            new Class[] { Integer.TYPE });
            getLongMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getLong",
                            new Class[] { Integer.TYPE });
            getMetaDataMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getMetaData",
                            new Class[] {});
            // Plain getObject(int). The next two lookups add a Map after the int, or put an Object
            // before it, giving three separate Method objects for one name.
            getObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getObject",
                            new Class[] { Integer.TYPE });
            // mapClass is used by this lookup only, so it is loaded here on first and only use.
            // The raw Map type matches any parameter declared as Map regardless of generics, since
            // getMethod compares erased types.
            getObjectMapMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getObject", new Class[] { Integer.TYPE,
                            mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")) });
            // The Object parameter comes first and the int second here. getMethod matches by
            // position, so the reversed order is what separates this overload from getObject(int,
            // Map).
            getObjectKeyMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getObject", new Class[] { objectClass != null ? objectClass
                            : (objectClass = loadClass("java.lang.Object")), Integer.TYPE });
            getRefMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRef",
                            new Class[] { Integer.TYPE });
            getRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRow",
                            new Class[] {});
            // getRows takes two ints. Both positions use Integer.TYPE, so an overload taking
            // Integer objects would not match.
            getRowsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getRows",
                            new Class[] { Integer.TYPE, Integer.TYPE });
            getShortMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getShort",
                            new Class[] { Integer.TYPE });
            getStringMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getString",
                            new Class[] { Integer.TYPE });
            getTimeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getTime",
                            new Class[] { Integer.TYPE });
            // calendarClass was filled by the getDate Calendar lookup, so this ternary reuses the
            // cached Class.
            getTimeCalendarMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTime", new Class[] { Integer.TYPE, calendarClass != null ? calendarClass
                            : (calendarClass = loadClass("java.util.Calendar")) });
            getTimestampMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTimestamp", new Class[] { Integer.TYPE });
            // Third and last use of calendarClass, again taken from the cache.
            getTimestampCalendarMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTimestamp", new Class[] { Integer.TYPE, calendarClass != null ? calendarClass
                            : (calendarClass = loadClass("java.util.Calendar")) });
            getTypeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getType",
                            new Class[] {});
            getURLMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getURL",
                            new Class[] { Integer.TYPE });
            getWarningsMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("getWarnings",
                            new Class[] {});
            insertRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("insertRow",
                            new Class[] {});
            isAfterLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isAfterLast",
                            new Class[] {});
            isBeforeFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isBeforeFirst",
                            new Class[] {});
            isFirstMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isFirst",
                            new Class[] {});
            isLastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("isLast",
                            new Class[] {});
            lastMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("last", new Class[] {});
            moveToCurrentRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("moveToCurrentRow",
                            new Class[] {});
            moveToInsertRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("moveToInsertRow",
                            new Class[] {});
            nextMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("next", new Class[] {});
            previousMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("previous",
                            new Class[] {});
            // readObject and writeObject here are ordinary public methods of RemoteResultSet2, resolved by name
            // and parameter type. Serialization does not call them as hooks, because those hooks
            // must be private methods of the serialized class.
            readObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("readObject", new Class[] { objectInputStreamClass != null ? objectInputStreamClass
                            : (objectInputStreamClass = loadClass("java.io.ObjectInputStream")) });
            refreshRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("refreshRow",
                            new Class[] {});
            // relative is resolved with a single primitive int, the same shape as absolute above.
            relativeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("relative",
                            new Class[] { Integer.TYPE });
            rowDeletedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowDeleted",
                            new Class[] {});
            rowInsertedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowInserted",
                            new Class[] {});
            rowUpdatedMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("rowUpdated",
                            new Class[] {});
            setFetchDirectionMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("setFetchDirection",
                            new Class[] { Integer.TYPE });
            // setFetchSize and setFetchDirection both take one int. They are kept apart by name
            // only, so each field is bound by its getMethod string.
            setFetchSizeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("setFetchSize",
                            new Class[] { Integer.TYPE });
            // arrayClass is java.sql.Array, the JDBC interface, not java.lang.reflect.Array. The
            // updateArray parameter must be declared with that exact type for this lookup to
            // match.
            updateArrayMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateArray",
                            new Class[] { Integer.TYPE, arrayClass != null ? arrayClass
                                    : (arrayClass = loadClass("java.sql.Array")) });
            // First use of byteArrayClass. updateAsciiStream is resolved with a byte[] value
            // rather than an InputStream, so the ASCII content travels as one array.
            updateAsciiStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateAsciiStream",
                            new Class[] { Integer.TYPE,
                                    byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")) });
            updateBigDecimalMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBigDecimal",
                            new Class[] { Integer.TYPE, bigDecimalClass != null ? bigDecimalClass
                                    : (bigDecimalClass = loadClass("java.math.BigDecimal")) });
            // byteArrayClass is already cached from the updateAsciiStream lookup, so "[B" is not
            // loaded again.
            updateBinaryStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBinaryStream",
                            new Class[] { Integer.TYPE,
                                    byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")) });
            updateBlobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBlob",
                            new Class[] { Integer.TYPE, blobClass != null ? blobClass
                                    : (blobClass = loadClass("java.sql.Blob")) });
            // Boolean.TYPE is the primitive boolean. A parameter declared as java.lang.Boolean
            // would not match and would raise NoSuchMethodException.
            updateBooleanMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBoolean",
                            new Class[] { Integer.TYPE, Boolean.TYPE });
            // Byte.TYPE selects a primitive byte second parameter. The public updateByte still
            // boxes the value into a Byte, because invoke takes Object[].
            updateByteMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateByte",
                            new Class[] { Integer.TYPE, Byte.TYPE });
            updateBytesMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateBytes",
                            new Class[] { Integer.TYPE,
                                    byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")) });
            // charArrayClass is loaded here from "[C"; updateCharacterStream is resolved with a
            // char[] value instead of a Reader.
            updateCharacterStreamMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateCharacterStream", new Class[] { Integer.TYPE,
                            charArrayClass != null ? charArrayClass : (charArrayClass = loadClass("[C")) });
            updateClobMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateClob",
                            new Class[] { Integer.TYPE, clobClass != null ? clobClass
                                    : (clobClass = loadClass("java.sql.Clob")) });
            // dateClass is java.sql.Date, matching the java.sql.Date import used by the public
            // updateDate, not java.util.Date.
            updateDateMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateDate",
                            new Class[] { Integer.TYPE, dateClass != null ? dateClass
                                    : (dateClass = loadClass("java.sql.Date")) });
            updateDoubleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateDouble",
                            new Class[] { Integer.TYPE, Double.TYPE });
            updateFloatMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateFloat",
                            new Class[] { Integer.TYPE, Float.TYPE });
            updateIntMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateInt",
                            new Class[] { Integer.TYPE, Integer.TYPE });
            // Long.TYPE selects the primitive long second parameter.
            updateLongMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateLong",
                            new Class[] { Integer.TYPE, Long.TYPE });
            updateNullMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateNull",
                            new Class[] { Integer.TYPE });
            // objectClass is cached from the getObject(Object, int) lookup, so this only reads it.
            updateObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateObject",
                            new Class[] { Integer.TYPE, objectClass != null ? objectClass
                                    : (objectClass = loadClass("java.lang.Object")) });
            // Three entries, int then Object then int, select the updateObject overload with a
            // trailing scale or length value; the two-entry lookup above gives the other overload.
            updateObjectScaleMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateObject",
                            new Class[] { Integer.TYPE, objectClass != null ? objectClass
                                    : (objectClass = loadClass("java.lang.Object")), Integer.TYPE });
            updateRefMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateRef",
                            new Class[] { Integer.TYPE, refClass != null ? refClass
                                    : (refClass = loadClass("java.sql.Ref")) });
            updateRowMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateRow",
                            new Class[] {});
            updateShortMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateShort",
                            new Class[] { Integer.TYPE, Short.TYPE });
            // Second use of stringClass, which was cached by the findColumn lookup.
            updateStringMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateString",
                            new Class[] { Integer.TYPE, stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String")) });
            updateTimeMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("updateTime",
                            new Class[] { Integer.TYPE, timeClass != null ? timeClass
                                    : (timeClass = loadClass("java.sql.Time")) });
            updateTimestampMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateTimestamp", new Class[] { Integer.TYPE, timestampClass != null ? timestampClass
                            : (timestampClass = loadClass("java.sql.Timestamp")) });
            wasNullMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2"))).getMethod("wasNull",
                            new Class[] {});
            // Last lookup. If any earlier getMethod throws, the fields after it stay null, but the
            // class then never finishes initializing, so no method can ever read those nulls.
            writeObjectMethod = (remoteResultSet2Class != null ? remoteResultSet2Class
                    : (remoteResultSet2Class = loadClass("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("writeObject", new Class[] { objectOutputStreamClass != null ? objectOutputStreamClass
                            : (objectOutputStreamClass = loadClass("java.io.ObjectOutputStream")) });

        } catch (java.lang.NoSuchMethodException e) {
            // getMethod fails only when RemoteResultSet2 has no public method with exactly the listed name and
            // parameter types. An Error thrown from a static initializer leaves the class
            // unusable. The first use sees this NoSuchMethodError, and every later use of the
            // class gets NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public RMIResultSetServer_Stub(RemoteRef ref) {
        // RemoteStub keeps ref in the protected field that every method below calls invoke on. No
        // null check is made here, so a null ref shows up only as a NullPointerException at the
        // first remote call, passed through each method's RuntimeException branch.
        super(ref);
    }

    /**
     * Sends the row number boxed in an Integer, because invoke takes an Object array. For example,
     * absolute(3) sends {Integer 3} with absoluteMethod and unboxes the Boolean reply. No range
     * check is done here; zero and negative values are sent unchanged.
     */
    public boolean absolute(int row) throws RemoteException, SQLException {
        try {
            // The last argument is the method hash that RemoteRef.invoke takes to represent the
            // operation. It belongs to this one signature and must not be copied to another
            // method.
            Object result = ref.invoke(this, absoluteMethod, new Object[] { new Integer(row) }, -3173858350881720178L);
            // A null reply makes booleanValue throw NullPointerException, and a reply of another
            // type throws ClassCastException. Both are runtime exceptions and leave through the
            // first catch unwrapped.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            // RuntimeException is caught before Exception, so unchecked failures, including those
            // from the cast above, keep their own type instead of becoming UnexpectedException.
            throw e;
        } catch (RemoteException e) {
            // Transport and marshalling failures raised by invoke are RemoteExceptions and reach
            // the caller as they are, as the throws clause allows.
            throw e;
        } catch (java.sql.SQLException e) {
            // An SQLException thrown by the server method is returned across the wire and rethrown
            // by invoke, so the caller sees the server's SQLException directly.
            throw e;
        } catch (Exception e) {
            // UnexpectedException is a subclass of RemoteException, so wrapping keeps the throws
            // clause true. This branch catches only checked exceptions other than RemoteException
            // and SQLException, because invoke is declared to throw Exception.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments are sent, so the parameter array is null, and the reply is not read. Success
     * means only that invoke returned without an exception.
     */
    public void afterLast() throws RemoteException, SQLException {
        try {
            ref.invoke(this, afterLastMethod, null, 4183173046537121416L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as afterLast: a no-argument call whose only outcome visible to the caller is
     * whether it throws.
     */
    public void beforeFirst() throws RemoteException, SQLException {
        try {
            ref.invoke(this, beforeFirstMethod, null, -4266907194736672007L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Another void, no-argument operation. Whatever the server does with pending row changes
     * happens there; the stub keeps no row state of its own to reset.
     */
    public void cancelRowUpdates() throws RemoteException, SQLException {
        try {
            ref.invoke(this, cancelRowUpdatesMethod, null, 8410572689345169480L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The initializer's ternaries are expressions and cannot hold their own try blocks. This
     * helper turns the checked ClassNotFoundException into NoClassDefFoundError so each lookup can
     * call it inline. In this class it is called only from the static initializer.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            // Class.forName(String) resolves through the loader that defined this class. RemoteResultSet2 and
            // every listed parameter type must therefore be visible to that loader.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException, normally the missing class name, is
            // carried over; the original exception is not attached as the cause.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Void with no arguments. Warnings are read through getWarnings, which is a separate round
     * trip.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            ref.invoke(this, clearWarningsMethod, null, 2259553930934852316L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends close as an ordinary remote call. It closes nothing on the client side: this stub and
     * its ref stay usable objects, and what later calls return depends on the server.
     */
    public void close() throws RemoteException, SQLException {
        try {
            ref.invoke(this, closeMethod, null, -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments. The stub does not track the cursor, so the row this affects is whatever
     * the server-side object currently points at.
     */
    public void deleteRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, deleteRowMethod, null, -80350771818453604L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The label is sent as is, and a null label is sent as null without a local check. The reply
     * must be an Integer; it is unboxed to the int column number.
     */
    public int findColumn(java.lang.String columnLabel) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, findColumnMethod, new Object[] { columnLabel }, 2401467750446542928L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's Boolean unboxed. A null reply would fail in booleanValue, as described
     * for absolute.
     */
    public boolean first() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, firstMethod, null, -3163577183480313198L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casting null to java.sql.Array is legal, so a null reply comes back as null here. This
     * differs from the primitive getters, where a null reply throws.
     */
    public java.sql.Array getArray(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getArrayMethod, new Object[] { new Integer(columnIndex) }, -7792963042823488397L);
            return ((java.sql.Array) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is a byte array, so the whole column value arrives in one reply and is held in
     * memory, rather than being read as a stream over several calls.
     */
    public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getAsciiStreamMethod, new Object[] { new Integer(columnIndex) },
                    5745746936950447648L);
            return ((byte[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Single-int overload using getBigDecimalMethod. A null reply is returned as null, because
     * this getter returns an object rather than a primitive.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBigDecimalMethod, new Object[] { new Integer(columnIndex) },
                    -5154625133273116701L);
            return ((java.math.BigDecimal) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Uses getBigDecimalScaleMethod, whose Method has two int parameters, so both values are boxed
     * in order. For example, getBigDecimal(2, 4) sends {Integer 2, Integer 4}.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBigDecimalScaleMethod, new Object[] { new Integer(columnIndex), new Integer(scale) },
                    -5626884581796122666L);
            return ((java.math.BigDecimal) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like getAsciiStream, the binary content comes back as one byte array in a single reply.
     */
    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBinaryStreamMethod, new Object[] { new Integer(columnIndex) },
                    8666373731518124512L);
            return ((byte[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns whatever object the reply deserializes into, cast to java.sql.Blob. A reply that
     * does not implement Blob throws ClassCastException here on the client.
     */
    public java.sql.Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBlobMethod, new Object[] { new Integer(columnIndex) }, 5574161282095129302L);
            return ((java.sql.Blob) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply must be a Boolean object. Its value is unboxed, so a null reply throws
     * NullPointerException rather than returning false.
     */
    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBooleanMethod, new Object[] { new Integer(columnIndex) }, -4412255921050944242L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The cast requires a Byte. A reply boxed as any other number type throws ClassCastException,
     * even when its value would fit in a byte.
     */
    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getByteMethod, new Object[] { new Integer(columnIndex) }, -1772303693069577240L);
            return ((Byte) result).byteValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply to byte[]; null passes through as null.
     */
    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getBytesMethod, new Object[] { new Integer(columnIndex) }, 8960337841029353676L);
            return ((byte[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Character content comes back as a char array holding the whole value at once, mirroring
     * updateCharacterStream below.
     */
    public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getCharacterStreamMethod, new Object[] { new Integer(columnIndex) },
                    -4294426777689117515L);
            return ((char[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as getBlob: the reply is cast to java.sql.Clob, and null is returned unchanged.
     */
    public java.sql.Clob getClob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getClobMethod, new Object[] { new Integer(columnIndex) }, 754673962981092252L);
            return ((java.sql.Clob) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments. The Integer reply is unboxed, so a null reply would throw
     * NullPointerException.
     */
    public int getConcurrency() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getConcurrencyMethod, null, 1282812432049197299L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fetches the reply as an Object array in one invocation. Its length and element types are
     * whatever the server sends, and this stub does not check them.
     */
    public Object[] getCurrentRow() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getCurrentRowMethod, null, -2337497139966595624L);
            return ((Object[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the String reply, or null if the server replies null.
     */
    public java.lang.String getCursorName() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getCursorNameMethod, null, 195548195863659069L);
            return ((java.lang.String) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Single-int overload using getDateMethod. The reply is cast to java.sql.Date, the imported
     * Date type.
     */
    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getDateMethod, new Object[] { new Integer(columnIndex) }, 1190259894752840637L);
            return ((java.sql.Date) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Calendar is serialized along with the column index, so the server works on its own copy.
     * Any change it makes to that copy does not reach the caller's Calendar object.
     */
    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getDateCalendarMethod, new Object[] { new Integer(columnIndex), cal },
                    3667682814855678794L);
            return ((java.sql.Date) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A Double reply is required. A Float or other Number reply would throw ClassCastException
     * instead of being widened.
     */
    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getDoubleMethod, new Object[] { new Integer(columnIndex) }, 1654380363545533473L);
            return ((Double) result).doubleValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments. The unboxed int is the server's value, passed through without interpretation.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getFetchDirectionMethod, null, -3078175118119056800L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Read-only counterpart of setFetchSize. Nothing is cached locally, so each call makes a fresh
     * round trip.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getFetchSizeMethod, null, -5194896717524842417L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply must be a Float object for the cast to succeed.
     */
    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getFloatMethod, new Object[] { new Integer(columnIndex) }, -8219364703771114119L);
            return ((Float) result).floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The column index and the reply are both Integers on the wire: the index boxed on the way
     * out, the result unboxed on the way back.
     */
    public int getInt(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getIntMethod, new Object[] { new Integer(columnIndex) }, 5407447468572015483L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is still boxed as an Integer, while the reply must be a Long object.
     */
    public long getLong(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getLongMethod, new Object[] { new Integer(columnIndex) }, -1629083319047967793L);
            return ((Long) result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply to RemoteResultSetMetaData; null is returned as is.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getMetaDataMethod, null, 4851149075635929936L);
            return ((RemoteResultSetMetaData) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The only getter that returns invoke's result without a cast, so any reply type, including
     * null, goes straight to the caller.
     */
    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        try {
            return ref.invoke(this, getObjectMethod, new Object[] { new Integer(columnIndex) }, -3758744563710569865L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The map is sent by value with the call, so its keys and values must be serializable.
     * Otherwise marshalling fails with a RemoteException before the server runs anything.
     */
    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getObjectMapMethod, new Object[] { new Integer(columnIndex), map },
                    7327199046149765838L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The array is built as {key, Integer i}, matching the Object-then-int order of
     * getObjectKeyMethod. Swapping the two entries would not match the Method's parameter types
     * and the call would fail to marshal. key must be serializable.
     */
    public Object getObject(java.lang.Object key, int i) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getObjectKeyMethod, new java.lang.Object[] { key, new Integer(i) },
                    7304833730008552667L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the reply cast to java.sql.Ref; a null reply comes back as null.
     */
    public java.sql.Ref getRef(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getRefMethod, new Object[] { new Integer(columnIndex) }, 9110741791615466032L);
            return ((java.sql.Ref) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments. The int is the server's current row number, unboxed from the Integer reply.
     */
    public int getRow() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getRowMethod, null, 4602555250045239662L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed in order, for example getRows(1, 50) sends {Integer 1, Integer 50}. The
     * reply must be a two-dimensional Object array: a plain Object[] reply would throw
     * ClassCastException.
     */
    public Object[][] getRows(int i, int j) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getRowsMethod, new Object[] { new Integer(i), new Integer(j) },
                    -1891187830321298324L);
            return ((Object[][]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Requires a Short reply. The index is boxed as an Integer, like every other column index in
     * this class.
     */
    public short getShort(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getShortMethod, new Object[] { new Integer(columnIndex) }, -1863147783098317618L);
            return ((Short) result).shortValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the String reply; null is passed through unchanged.
     */
    public java.lang.String getString(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getStringMethod, new Object[] { new Integer(columnIndex) }, -4434556081578011009L);
            return ((java.lang.String) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Time, fully qualified here because it is not imported.
     */
    public java.sql.Time getTime(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getTimeMethod, new Object[] { new Integer(columnIndex) }, 528775739811492159L);
            return ((java.sql.Time) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends {Integer columnIndex, cal}. The server gets a serialized copy of cal, so changes it
     * makes to it are not seen by the caller.
     */
    public java.sql.Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getTimeCalendarMethod, new Object[] { new Integer(columnIndex), cal },
                    -1212845872071587933L);
            return ((java.sql.Time) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Single-int overload using getTimestampMethod; the reply is cast to the imported
     * java.sql.Timestamp.
     */
    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getTimestampMethod, new Object[] { new Integer(columnIndex) }, 430588490300014049L);
            return ((java.sql.Timestamp) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Calendar overload using getTimestampCalendarMethod. The argument order, index then Calendar,
     * follows the Method's parameter list.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getTimestampCalendarMethod, new Object[] { new Integer(columnIndex), cal },
                    4663340503151994137L);
            return ((java.sql.Timestamp) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments; the Integer reply is unboxed to int.
     */
    public int getType() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getTypeMethod, null, -7030183335631564859L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * java.net.URL is serializable, so it can come back by value. The reply is only cast, with no
     * check of its contents.
     */
    public java.net.URL getURL(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getURLMethod, new Object[] { new Integer(columnIndex) }, 6835407063706474871L);
            return ((java.net.URL) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * SQLWarning extends SQLException, but here it comes back as a return value, so it goes
     * through the cast and not the SQLException catch. Only a warning thrown by the server would
     * reach that catch.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, getWarningsMethod, null, -5833290953717806512L);
            return ((java.sql.SQLWarning) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments, sent as one invocation.
     */
    public void insertRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, insertRowMethod, null, 7277829335834061581L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Each cursor-position query is its own round trip; nothing about the cursor is cached in this
     * stub.
     */
    public boolean isAfterLast() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, isAfterLastMethod, null, 1910746783046267210L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the unboxed Boolean reply, with the same null and type rules as the other boolean
     * getters.
     */
    public boolean isBeforeFirst() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, isBeforeFirstMethod, null, 1855551878793974194L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern: no arguments, and a Boolean reply unboxed to boolean.
     */
    public boolean isFirst() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, isFirstMethod, null, -5802713194924985536L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments; returns the server's Boolean unboxed.
     */
    public boolean isLast() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, isLastMethod, null, 1123237944383748132L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Moves the server-side cursor and returns its Boolean result unboxed.
     */
    public boolean last() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, lastMethod, null, 8083948465346624980L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments. Insert-row positioning is held entirely on the server.
     */
    public void moveToCurrentRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, moveToCurrentRowMethod, null, -7418848945341088176L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments. It pairs with insertRow, which is also a separate invocation.
     */
    public void moveToInsertRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, moveToInsertRowMethod, null, -7402346655027176978L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Every call is a full remote round trip, so reading N rows with next costs at least N
     * invocations plus one per column getter.
     */
    public boolean next() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, nextMethod, null, -2079643590015066652L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The mirror of next, with the same null and type rules for its Boolean reply.
     */
    public boolean previous() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, previousMethod, null, -3964337990428253818L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * RemoteException is declared but has no branch of its own: it extends IOException, so the
     * IOException catch rethrows it. An SQLException from the server is not declared here and
     * would be wrapped in UnexpectedException.
     */
    public void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException, RemoteException {
        try {
            ref.invoke(this, readObjectMethod, new java.lang.Object[] { o }, 1074013269982917753L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.io.IOException e) {
            throw e;
        } catch (java.lang.ClassNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments. Nothing is refreshed locally, since the stub holds no row data.
     */
    public void refreshRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, refreshRowMethod, null, 647574118127219891L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The offset is boxed unchanged, so negative values move backwards on the server. For example,
     * relative(-2) sends {Integer -2}.
     */
    public boolean relative(int rows) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, relativeMethod, new Object[] { new Integer(rows) }, 1670792183463910613L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's Boolean unboxed; no arguments are sent.
     */
    public boolean rowDeleted() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, rowDeletedMethod, null, -1746184075272037172L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as rowDeleted, with no arguments and an unboxed Boolean reply.
     */
    public boolean rowInserted() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, rowInsertedMethod, null, -1090541170265943590L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern again. The three row-state queries are separate invocations and give no
     * combined snapshot.
     */
    public boolean rowUpdated() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, rowUpdatedMethod, null, 5899031969563389207L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int is boxed and sent without checking, so any value allowed or rejected is decided on
     * the server, and a rejection comes back as SQLException.
     */
    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setFetchDirectionMethod, new Object[] { new Integer(direction) }, -6479048970646691135L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes rows and sends it. getFetchSize reads the value back with another remote call rather
     * than from a local copy.
     */
    public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setFetchSizeMethod, new Object[] { new Integer(rows) }, -5456843570850740908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is sent as a serialized value, so it must be serializable or marshalling fails with a
     * RemoteException.
     */
    public void updateArray(int columnIndex, java.sql.Array x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateArrayMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -4759144013855864222L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The whole byte array is serialized into the request, so its full content is in memory on
     * both sides. Changes the caller makes to the array after the call returns do not affect what
     * was sent.
     */
    public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateAsciiStreamMethod, new java.lang.Object[] { new Integer(columnIndex), x },
                    2819013992572128565L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A null x is sent as null; the column index is boxed first, matching the (int, BigDecimal)
     * lookup.
     */
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateBigDecimalMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -2915180558037962469L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same transfer as updateAsciiStream: the complete byte array goes in one request.
     */
    public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateBinaryStreamMethod, new java.lang.Object[] { new Integer(columnIndex), x },
                    -312567386060462651L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is serialized into the request. A Blob implementation that is not serializable makes the
     * call fail with a RemoteException before it reaches the server.
     */
    public void updateBlob(int columnIndex, Blob x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateBlobMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -2197363032727580334L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes x with new Boolean because the argument array holds objects. The Method's primitive
     * boolean parameter tells the receiving side which overload it is.
     */
    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateBooleanMethod, new java.lang.Object[] { new Integer(columnIndex), new Boolean(x) },
                    -1491066047025541766L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is boxed into a Byte to match the Byte.TYPE entry in the lookup, for example updateByte(1,
     * (byte) 5) sends {Integer 1, Byte 5}.
     */
    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateByteMethod, new java.lang.Object[] { new Integer(columnIndex), new Byte(x) },
                    4147376950009482580L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The array is serialized as it is; a null x is sent as null.
     */
    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateBytesMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -8397651358835382912L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The full char array is sent in one request, the counterpart of getCharacterStream returning
     * a char array.
     */
    public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateCharacterStreamMethod, new java.lang.Object[] { new Integer(columnIndex), x },
                    3974707021968841746L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same by-value transfer as updateBlob; x must be serializable to be marshalled.
     */
    public void updateClob(int columnIndex, java.sql.Clob x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateClobMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -7712515038816226942L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends {Integer columnIndex, x} with x as a java.sql.Date; a null x is sent as null.
     */
    public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateDateMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -8292527189695781074L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is boxed into a Double so it fits the Object array.
     */
    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateDoubleMethod, new java.lang.Object[] { new Integer(columnIndex), new Double(x) },
                    -1963605231349038814L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxed into a Float, matching the Float.TYPE entry in updateFloatMethod.
     */
    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateFloatMethod, new java.lang.Object[] { new Integer(columnIndex), new Float(x) },
                    -7550440998708871073L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both values are boxed as Integer objects, for example updateInt(2, 7) sends {Integer 2,
     * Integer 7}. Their order in the array is what separates index from value.
     */
    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateIntMethod, new java.lang.Object[] { new Integer(columnIndex), new Integer(x) },
                    -3809636327789335804L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is boxed as an Integer and the value as a Long, in the order of the (int, long)
     * lookup.
     */
    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateLongMethod, new java.lang.Object[] { new Integer(columnIndex), new Long(x) },
                    6470513814544006661L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Only the column index is sent; the single-int Method tells the server which operation to
     * run.
     */
    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateNullMethod, new java.lang.Object[] { new Integer(columnIndex) }, -9211537477457621716L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Two-argument form using updateObjectMethod. x must be serializable or marshalling fails
     * before the call reaches the server.
     */
    public void updateObject(int columnIndex, java.lang.Object x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateObjectMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -1972106263910670237L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Builds the three-entry array {Integer columnIndex, x, Integer scaleOrLength} in the int,
     * Object, int order of updateObjectScaleMethod.
     */
    public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateObjectScaleMethod, new java.lang.Object[] { new Integer(columnIndex), x, new Integer(scaleOrLength) },
                    4366511312942393259L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is sent by value as a java.sql.Ref. A null x is sent as null.
     */
    public void updateRef(int columnIndex, java.sql.Ref x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateRefMethod, new java.lang.Object[] { new Integer(columnIndex), x }, 1192477882253224105L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void, no arguments. Any column updates sent earlier are held by the server, not by this
     * stub.
     */
    public void updateRow() throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateRowMethod, null, -6789840052454440176L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * x is boxed into a Short to fit the Object array, matching the Short.TYPE lookup.
     */
    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateShortMethod, new java.lang.Object[] { new Integer(columnIndex), new Short(x) },
                    2823046894223059130L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A null x is sent unchanged, with no local check.
     */
    public void updateString(int columnIndex, java.lang.String x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateStringMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -209160092314606407L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the index and x, typed as java.sql.Time to match the timeClass lookup.
     */
    public void updateTime(int columnIndex, java.sql.Time x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateTimeMethod, new java.lang.Object[] { new Integer(columnIndex), x }, -7444505484088266897L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the index and a java.sql.Timestamp value. It is the last of the update operations, all
     * of which send the column index first.
     */
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, updateTimestampMethod, new java.lang.Object[] { new Integer(columnIndex), x },
                    6321025984981636624L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A separate invocation from the getter it follows. The stub keeps no record of earlier
     * replies, so the answer comes entirely from the server-side object at the time of this call.
     */
    public boolean wasNull() throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, wasNullMethod, null, -7446505872734854689L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Only RuntimeException and IOException pass through. RemoteException is covered by the
     * IOException branch, and every other checked exception, including SQLException, is wrapped in
     * UnexpectedException.
     */
    public void writeObject(ObjectOutputStream o) throws IOException, RemoteException {
        try {
            ref.invoke(this, writeObjectMethod, new java.lang.Object[] { o }, 3270796263359941166L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.io.IOException e) {
            // Like readObject, this branch passes both ordinary IOExceptions and RemoteExceptions
            // back to the caller.
            throw e;
        } catch (Exception e) {
            // Without a ClassNotFoundException branch, such an exception from invoke ends up here
            // and is wrapped, unlike in readObject.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
