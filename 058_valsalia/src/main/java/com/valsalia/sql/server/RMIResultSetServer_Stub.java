/*
 * Client-side RMI proxy that forwards each RemoteResultSet call to a remote object through the
 * RemoteRef given to the constructor. Each method makes one ref.invoke call with the matching
 * reflected Method, its arguments boxed into an Object array (or null when there are none), and a
 * fixed long hash. A static initializer resolves all those Method handles once, through lazily
 * filled Class caches and loadClass, before any stub can be built. Replies come back as Object and
 * are cast, or cast and unboxed, to the declared return type. The stub itself keeps no cursor, row
 * or warning state, so a sequence such as next() then getInt(1) takes its meaning from the remote
 * object, one blocking round trip per call.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.io.IOException;
import java.math.BigDecimal;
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


public final class RMIResultSetServer_Stub
        extends RemoteStub
        implements RemoteResultSet, java.rmi.Remote {
    /**
     * Fixed serialization version of the stub. A serialized stub can be read back only by a build
     * of this class that carries the same value, so changing it breaks exchange with peers that
     * still hold the old class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Reflected handles for the remote interface's methods, one per stub method. The static
     * initializer fills each of them once, and they are only read after that. The trailing number
     * is what separates overloads: getDate_21 is the (int) form and getDate_22 the (int, Calendar)
     * form, and the same goes for getObject_30/31 and updateObject_71/72.
     */
    private static java.lang.reflect.Method $method_absolute_0;

    private static java.lang.reflect.Method $method_afterLast_1;

    private static java.lang.reflect.Method $method_beforeFirst_2;

    private static java.lang.reflect.Method $method_cancelRowUpdates_3;

    private static java.lang.reflect.Method $method_clearWarnings_4;

    private static java.lang.reflect.Method $method_close_5;

    private static java.lang.reflect.Method $method_deleteRow_6;

    private static java.lang.reflect.Method $method_findColumn_7;

    private static java.lang.reflect.Method $method_first_8;

    private static java.lang.reflect.Method $method_getArray_9;

    private static java.lang.reflect.Method $method_getAsciiStream_10;

    private static java.lang.reflect.Method $method_getBigDecimal_11;

    private static java.lang.reflect.Method $method_getBinaryStream_12;

    private static java.lang.reflect.Method $method_getBlob_13;

    private static java.lang.reflect.Method $method_getBoolean_14;

    private static java.lang.reflect.Method $method_getByte_15;

    private static java.lang.reflect.Method $method_getBytes_16;

    private static java.lang.reflect.Method $method_getCharacterStream_17;

    private static java.lang.reflect.Method $method_getClob_18;

    private static java.lang.reflect.Method $method_getConcurrency_19;

    private static java.lang.reflect.Method $method_getCursorName_20;

    private static java.lang.reflect.Method $method_getDate_21;

    /**
     * Resolved with (int, Calendar) parameters, so this is the handle getDate(int, Calendar)
     * passes to ref.invoke, not the one-argument variant above it.
     */
    private static java.lang.reflect.Method $method_getDate_22;

    private static java.lang.reflect.Method $method_getDouble_23;

    private static java.lang.reflect.Method $method_getFetchDirection_24;

    private static java.lang.reflect.Method $method_getFetchSize_25;

    private static java.lang.reflect.Method $method_getFloat_26;

    private static java.lang.reflect.Method $method_getInt_27;

    private static java.lang.reflect.Method $method_getLong_28;

    private static java.lang.reflect.Method $method_getMetaData_29;

    private static java.lang.reflect.Method $method_getObject_30;

    /**
     * Handle for the (int, Map) overload of getObject; the one-argument form uses the field just
     * above.
     */
    private static java.lang.reflect.Method $method_getObject_31;

    private static java.lang.reflect.Method $method_getRef_32;

    private static java.lang.reflect.Method $method_getRow_33;

    private static java.lang.reflect.Method $method_getShort_34;

    private static java.lang.reflect.Method $method_getStatement_35;

    private static java.lang.reflect.Method $method_getString_36;

    private static java.lang.reflect.Method $method_getTime_37;

    private static java.lang.reflect.Method $method_getTimestamp_38;

    private static java.lang.reflect.Method $method_getType_39;

    private static java.lang.reflect.Method $method_getWarnings_40;

    private static java.lang.reflect.Method $method_insertRow_41;

    private static java.lang.reflect.Method $method_isAfterLast_42;

    private static java.lang.reflect.Method $method_isBeforeFirst_43;

    private static java.lang.reflect.Method $method_isFirst_44;

    private static java.lang.reflect.Method $method_isLast_45;

    private static java.lang.reflect.Method $method_last_46;

    private static java.lang.reflect.Method $method_moveToCurrentRow_47;

    private static java.lang.reflect.Method $method_moveToInsertRow_48;

    private static java.lang.reflect.Method $method_next_49;

    private static java.lang.reflect.Method $method_previous_50;

    private static java.lang.reflect.Method $method_readObject_51;

    private static java.lang.reflect.Method $method_refreshRow_52;

    private static java.lang.reflect.Method $method_relative_53;

    private static java.lang.reflect.Method $method_rowDeleted_54;

    private static java.lang.reflect.Method $method_rowInserted_55;

    private static java.lang.reflect.Method $method_rowUpdated_56;

    private static java.lang.reflect.Method $method_setFetchDirection_57;

    private static java.lang.reflect.Method $method_setFetchSize_58;

    private static java.lang.reflect.Method $method_updateAsciiStream_59;

    private static java.lang.reflect.Method $method_updateBigDecimal_60;

    private static java.lang.reflect.Method $method_updateBinaryStream_61;

    private static java.lang.reflect.Method $method_updateBoolean_62;

    private static java.lang.reflect.Method $method_updateByte_63;

    private static java.lang.reflect.Method $method_updateBytes_64;

    private static java.lang.reflect.Method $method_updateCharacterStream_65;

    private static java.lang.reflect.Method $method_updateDate_66;

    private static java.lang.reflect.Method $method_updateFloat_67;

    private static java.lang.reflect.Method $method_updateInt_68;

    private static java.lang.reflect.Method $method_updateLong_69;

    private static java.lang.reflect.Method $method_updateNull_70;

    private static java.lang.reflect.Method $method_updateObject_71;

    /**
     * Handle for the three-parameter updateObject (int, Object, int); the two-parameter form uses
     * the field just above.
     */
    private static java.lang.reflect.Method $method_updateObject_72;

    private static java.lang.reflect.Method $method_updateRow_73;

    private static java.lang.reflect.Method $method_updateShort_74;

    private static java.lang.reflect.Method $method_updateString_75;

    private static java.lang.reflect.Method $method_updateTime_76;

    private static java.lang.reflect.Method $method_updateTimestamp_77;

    private static java.lang.reflect.Method $method_wasNull_78;

    private static java.lang.reflect.Method $method_writeObject_79;

    // Class fields
    static Class class$com$hxtt$sql$rmi$RemoteResultSet;
    /**
     * Lazily filled Class caches for the static initializer. Each use reads the field and calls
     * loadClass only while it is still null. For example, String is loaded during the findColumn
     * lookup and reused by the updateString lookup without a second load.
     */
    static Class class$java$lang$String;
    static Class class$java$util$Calendar;
    static Class class$java$util$Map;
    static Class class$java$io$ObjectInputStream;
    /**
     * Holds byte[].class. loadClass("[B") works because Class.forName accepts the JVM binary name
     * of an array type. The updateAsciiStream, updateBinaryStream and updateBytes lookups use it
     * as their second parameter type.
     */
    static Class class$B;
    static Class class$java$math$BigDecimal;
    /**
     * Holds char[].class, loaded from the array binary name "[C". Only the updateCharacterStream
     * lookup needs it.
     */
    static Class class$C;
    static Class class$java$sql$Date;
    /**
     * Object.class, shared by both updateObject lookups; the three-parameter lookup reuses what
     * the two-parameter one has just cached.
     */
    static Class class$java$lang$Object;
    static Class class$java$sql$Time;
    static Class class$java$sql$Timestamp;
    static Class class$java$io$ObjectOutputStream;

    // Resolves every remote interface method once, for use with ref.invoke
    static {
        // Runs once, when the class initializes, before any stub can be constructed, so the stub
        // methods read their Method fields without null checks. A loadClass failure throws
        // NoClassDefFoundError, which the NoSuchMethodException catch below does not intercept, so
        // it leaves this block as is.
        try {
            // Despite its name, this cache holds the class loaded from "com.valsalia.sql.rmi.RemoteResultSet". Each
            // getMethod call below must name a public method of that class (declared or inherited)
            // with exactly these parameter types, in this order. Otherwise NoSuchMethodException
            // ends initialization in the catch below.
            $method_absolute_0 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("absolute", new java.lang.Class[]{Integer.TYPE});
            // A zero-length Class array makes getMethod match only the overload that takes no
            // parameters.
            $method_afterLast_1 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("afterLast", new java.lang.Class[0]);
            $method_beforeFirst_2 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("beforeFirst", new java.lang.Class[0]);
            $method_cancelRowUpdates_3 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("cancelRowUpdates", new java.lang.Class[0]);
            $method_clearWarnings_4 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("clearWarnings", new java.lang.Class[0]);
            $method_close_5 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("close", new java.lang.Class[0]);
            $method_deleteRow_6 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("deleteRow", new java.lang.Class[0]);
            // First use of the String cache: loadClass runs here, and the later updateString
            // lookup reuses the stored Class.
            $method_findColumn_7 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("findColumn", new java.lang.Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_first_8 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("first", new java.lang.Class[0]);
            // Integer.TYPE is int.class, so this matches getArray(int) and not an overload taking
            // an Integer object.
            $method_getArray_9 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getArray", new java.lang.Class[]{Integer.TYPE});
            $method_getAsciiStream_10 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getAsciiStream", new java.lang.Class[]{Integer.TYPE});
            $method_getBigDecimal_11 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBigDecimal", new java.lang.Class[]{Integer.TYPE});
            $method_getBinaryStream_12 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBinaryStream", new java.lang.Class[]{Integer.TYPE});
            $method_getBlob_13 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBlob", new java.lang.Class[]{Integer.TYPE});
            $method_getBoolean_14 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBoolean", new java.lang.Class[]{Integer.TYPE});
            $method_getByte_15 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getByte", new java.lang.Class[]{Integer.TYPE});
            $method_getBytes_16 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getBytes", new java.lang.Class[]{Integer.TYPE});
            $method_getCharacterStream_17 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getCharacterStream", new java.lang.Class[]{Integer.TYPE});
            $method_getClob_18 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getClob", new java.lang.Class[]{Integer.TYPE});
            $method_getConcurrency_19 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getConcurrency", new java.lang.Class[0]);
            $method_getCursorName_20 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getCursorName", new java.lang.Class[0]);
            $method_getDate_21 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDate", new java.lang.Class[]{Integer.TYPE});
            // The Calendar class is cached on this line. The order (int, Calendar) must match the
            // interface declaration exactly, or getMethod finds nothing and initialization fails.
            $method_getDate_22 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDate", new java.lang.Class[]{Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = loadClass("java.util.Calendar"))});
            $method_getDouble_23 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getDouble", new java.lang.Class[]{Integer.TYPE});
            $method_getFetchDirection_24 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFetchDirection", new java.lang.Class[0]);
            $method_getFetchSize_25 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFetchSize", new java.lang.Class[0]);
            $method_getFloat_26 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getFloat", new java.lang.Class[]{Integer.TYPE});
            $method_getInt_27 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getInt", new java.lang.Class[]{Integer.TYPE});
            $method_getLong_28 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getLong", new java.lang.Class[]{Integer.TYPE});
            $method_getMetaData_29 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getMetaData", new java.lang.Class[0]);
            $method_getObject_30 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getObject", new java.lang.Class[]{Integer.TYPE});
            // The lookup uses the raw java.util.Map type, so the interface method must declare
            // exactly Map as its second parameter; a subtype there would not match.
            $method_getObject_31 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getObject", new java.lang.Class[]{Integer.TYPE, class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = loadClass("java.util.Map"))});
            $method_getRef_32 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getRef", new java.lang.Class[]{Integer.TYPE});
            $method_getRow_33 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getRow", new java.lang.Class[0]);
            $method_getShort_34 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getShort", new java.lang.Class[]{Integer.TYPE});
            $method_getStatement_35 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getStatement", new java.lang.Class[0]);
            $method_getString_36 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getString", new java.lang.Class[]{Integer.TYPE});
            $method_getTime_37 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getTime", new java.lang.Class[]{Integer.TYPE});
            $method_getTimestamp_38 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getTimestamp", new java.lang.Class[]{Integer.TYPE});
            $method_getType_39 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getType", new java.lang.Class[0]);
            $method_getWarnings_40 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("getWarnings", new java.lang.Class[0]);
            $method_insertRow_41 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("insertRow", new java.lang.Class[0]);
            $method_isAfterLast_42 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isAfterLast", new java.lang.Class[0]);
            $method_isBeforeFirst_43 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isBeforeFirst", new java.lang.Class[0]);
            $method_isFirst_44 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isFirst", new java.lang.Class[0]);
            $method_isLast_45 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("isLast", new java.lang.Class[0]);
            $method_last_46 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("last", new java.lang.Class[0]);
            $method_moveToCurrentRow_47 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("moveToCurrentRow", new java.lang.Class[0]);
            $method_moveToInsertRow_48 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("moveToInsertRow", new java.lang.Class[0]);
            $method_next_49 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("next", new java.lang.Class[0]);
            $method_previous_50 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("previous", new java.lang.Class[0]);
            // The parameter type is java.io.ObjectInputStream, cached here for its only use; the
            // matching stub method forwards the stream like any other argument.
            $method_readObject_51 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("readObject", new java.lang.Class[]{class$java$io$ObjectInputStream != null ? class$java$io$ObjectInputStream : (class$java$io$ObjectInputStream = loadClass("java.io.ObjectInputStream"))});
            $method_refreshRow_52 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("refreshRow", new java.lang.Class[0]);
            $method_relative_53 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("relative", new java.lang.Class[]{Integer.TYPE});
            $method_rowDeleted_54 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowDeleted", new java.lang.Class[0]);
            $method_rowInserted_55 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowInserted", new java.lang.Class[0]);
            $method_rowUpdated_56 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("rowUpdated", new java.lang.Class[0]);
            $method_setFetchDirection_57 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("setFetchDirection", new java.lang.Class[]{Integer.TYPE});
            $method_setFetchSize_58 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("setFetchSize", new java.lang.Class[]{Integer.TYPE});
            // byte[] parameter taken from the "[B" cache. The first of the three byte-array
            // lookups to reach this expression loads it, and the others reuse it.
            $method_updateAsciiStream_59 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateAsciiStream", new java.lang.Class[]{Integer.TYPE, class$B != null ? class$B : (class$B = loadClass("[B"))});
            $method_updateBigDecimal_60 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBigDecimal", new java.lang.Class[]{Integer.TYPE, class$java$math$BigDecimal != null ? class$java$math$BigDecimal : (class$java$math$BigDecimal = loadClass("java.math.BigDecimal"))});
            $method_updateBinaryStream_61 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBinaryStream", new java.lang.Class[]{Integer.TYPE, class$B != null ? class$B : (class$B = loadClass("[B"))});
            $method_updateBoolean_62 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBoolean", new java.lang.Class[]{Integer.TYPE, Boolean.TYPE});
            $method_updateByte_63 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateByte", new java.lang.Class[]{Integer.TYPE, Byte.TYPE});
            $method_updateBytes_64 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateBytes", new java.lang.Class[]{Integer.TYPE, class$B != null ? class$B : (class$B = loadClass("[B"))});
            // char[] parameter resolved through the "[C" cache; no other lookup shares it.
            $method_updateCharacterStream_65 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateCharacterStream", new java.lang.Class[]{Integer.TYPE, class$C != null ? class$C : (class$C = loadClass("[C"))});
            $method_updateDate_66 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateDate", new java.lang.Class[]{Integer.TYPE, class$java$sql$Date != null ? class$java$sql$Date : (class$java$sql$Date = loadClass("java.sql.Date"))});
            $method_updateFloat_67 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateFloat", new java.lang.Class[]{Integer.TYPE, Float.TYPE});
            $method_updateInt_68 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateInt", new java.lang.Class[]{Integer.TYPE, Integer.TYPE});
            $method_updateLong_69 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateLong", new java.lang.Class[]{Integer.TYPE, Long.TYPE});
            $method_updateNull_70 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateNull", new java.lang.Class[]{Integer.TYPE});
            $method_updateObject_71 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateObject", new java.lang.Class[]{Integer.TYPE, class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = loadClass("java.lang.Object"))});
            // The parameter order (int, Object, int) must agree with the argument array that
            // updateObject(int, Object, int) builds, because ref.invoke receives the values in
            // that order.
            $method_updateObject_72 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateObject", new java.lang.Class[]{Integer.TYPE, class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = loadClass("java.lang.Object")), Integer.TYPE});
            $method_updateRow_73 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateRow", new java.lang.Class[0]);
            $method_updateShort_74 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateShort", new java.lang.Class[]{Integer.TYPE, Short.TYPE});
            $method_updateString_75 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateString", new java.lang.Class[]{Integer.TYPE, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))});
            $method_updateTime_76 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateTime", new java.lang.Class[]{Integer.TYPE, class$java$sql$Time != null ? class$java$sql$Time : (class$java$sql$Time = loadClass("java.sql.Time"))});
            $method_updateTimestamp_77 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("updateTimestamp", new java.lang.Class[]{Integer.TYPE, class$java$sql$Timestamp != null ? class$java$sql$Timestamp : (class$java$sql$Timestamp = loadClass("java.sql.Timestamp"))});
            $method_wasNull_78 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("wasNull", new java.lang.Class[0]);
            // Last lookup. Once it returns, all eighty Method fields declared above have been set.
            $method_writeObject_79 = (class$com$hxtt$sql$rmi$RemoteResultSet != null ? class$com$hxtt$sql$rmi$RemoteResultSet : (class$com$hxtt$sql$rmi$RemoteResultSet = loadClass("com.valsalia.sql.rmi.RemoteResultSet"))).getMethod("writeObject", new java.lang.Class[]{class$java$io$ObjectOutputStream != null ? class$java$io$ObjectOutputStream : (class$java$io$ObjectOutputStream = loadClass("java.io.ObjectOutputStream"))});
        } catch (java.lang.NoSuchMethodException ex) {
            // A static initializer cannot throw the checked NoSuchMethodException, so it becomes
            // an Error. The class then fails to initialize, and later attempts to use it get
            // NoClassDefFoundError instead of a usable stub.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Wraps a live remote reference. Through RemoteStub the reference lands in the inherited
     * protected ref field that every method below sends through.
     */
    public RMIResultSetServer_Stub(RemoteRef ref) {
        // Nothing here checks for null. A stub built with a null ref would throw
        // NullPointerException on its first call, and that exception would leave through the
        // RuntimeException catch unchanged.
        super(ref);
    }

    /**
     * Sends row as a one-element argument array and unboxes the Boolean reply. For example,
     * absolute(5) sends {Integer(5)}, and a Boolean.TRUE reply yields true. A null reply throws
     * NullPointerException at booleanValue, and a non-Boolean reply throws ClassCastException;
     * both are RuntimeExceptions and leave through the first catch.
     */
    public boolean absolute(int row)
            throws RemoteException,
                   SQLException {
        try {
            // ref.invoke marshals the arguments, blocks until the reply arrives and returns it as
            // Object. The long constant is passed as the method hash alongside the Method handle.
            return ((Boolean) ref.invoke(this, $method_absolute_0, new Object[] {
                                         new Integer(row)},
                                         -3173858350881720178L)).booleanValue();
        } catch (java.lang.RuntimeException ex) {
            // Catch order matters. RuntimeException comes first, so unchecked failures, including
            // cast and unboxing errors on the reply, are rethrown as they are instead of being
            // wrapped by the last catch.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Transport and remote failures already match the declared RemoteException and are
            // rethrown untouched.
            throw ex;
        } catch (java.sql.SQLException ex) {
            // A SQLException thrown by the remote implementation arrives here as itself, so
            // callers can tell database errors apart from transport errors.
            throw ex;
        } catch (java.lang.Exception ex) {
            // ref.invoke is declared to throw Exception. Any other checked exception is therefore
            // wrapped in UnexpectedException, a RemoteException subclass, so the method still
            // throws only what it declares.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void call with no arguments: null stands for the empty parameter list and the reply is
     * discarded, so only an exception signals failure.
     */
    public void afterLast()
            throws RemoteException,
                   SQLException {
        try {
            // Same invoke shape as every no-argument method: the handle, a null array and this
            // method's own hash.
            ref.invoke(this, $method_afterLast_1, null, 4183173046537121416L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same no-argument void form as afterLast, with its own handle and hash. Returning normally is
     * the only success signal.
     */
    public void beforeFirst()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_beforeFirst_2, null, -4266907194736672007L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards with no arguments. Any pending-update state lives on the remote object, since this
     * stub stores nothing between calls.
     */
    public void cancelRowUpdates()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_cancelRowUpdates_3, null, 8410572689345169480L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Used only by the static initializer's caches. It loads a class by name through
     * Class.forName, which resolves it with the loader that defined this stub class.
     */
    static java.lang.Class loadClass(java.lang.String name) {
        try {
            // Accepts array binary names as well as ordinary class names, which is how the "[B"
            // and "[C" caches get filled.
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException ex) {
            // A static initializer cannot propagate the checked ClassNotFoundException, so it is
            // turned into NoClassDefFoundError, keeping the original message text.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Void forward with no arguments. Nothing is cleared locally because nothing is kept here:
     * every getWarnings call asks the remote object again.
     */
    public void clearWarnings()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_clearWarnings_4, null, 2259553930934852316L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards close with no arguments. The stub object stays usable afterwards, and the outcome
     * of later calls depends entirely on the remote side; failures come back through the same
     * catches as any other call.
     */
    public void close()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_close_5, null, -4742752445160157748L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward whose reply is ignored. Its effect can only be observed through later calls
     * such as rowDeleted, each a separate round trip.
     */
    public void deleteRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_deleteRow_6, null, -80350771818453604L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the column name unchanged as the only argument and unboxes the Integer reply: a reply
     * of Integer(3) returns 3. A null name goes into the array as null, and what that means is
     * decided remotely.
     */
    public int findColumn(java.lang.String columnName)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            // The cast sits outside the invoke call, so a reply of the wrong type fails here, on
            // the client, as ClassCastException.
            return ((Integer) ref.invoke(this, $method_findColumn_7, new Object[] {
                                         columnName}, 2401467750446542928L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the Boolean reply of a no-argument call. As in absolute, a null or non-Boolean reply
     * surfaces as NullPointerException or ClassCastException.
     */
    public boolean first()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_first_8, null, -3163577183480313198L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes columnIndex into an Integer and casts the reply to java.sql.Array. Unlike the
     * primitive getters, a null reply comes back as null, because casting null cannot fail.
     */
    public Array getArray(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            return (Array) ref.invoke(this, $method_getArray_9, new Object[] {
                                      new Integer(columnIndex)},
                                      -7792963042823488397L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the column content as one byte array from a single round trip rather than as a
     * stream. A null reply passes through as null, and any reply that is not byte[] fails the
     * cast.
     */
    public byte[] getAsciiStream(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (byte[]) ref.invoke(this, $method_getAsciiStream_10, new Object[] {
                                       new Integer(columnIndex)},
                                       5745746936950447648L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to BigDecimal. For example, getBigDecimal(2) sends {Integer(2)} and returns
     * the BigDecimal that came back, or null if the reply was null.
     */
    public BigDecimal getBigDecimal(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            return (BigDecimal) ref.invoke(this, $method_getBigDecimal_11, new Object[] {
                                           new Integer(columnIndex)},
                                           -5154625133273116701L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as getAsciiStream: the reply is cast to byte[], so the whole column value arrives
     * in one call instead of being read piece by piece.
     */
    public byte[] getBinaryStream(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (byte[]) ref.invoke(this, $method_getBinaryStream_12, new Object[] {
                                       new Integer(columnIndex)},
                                       8666373731518124512L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to Blob. Any other type causes ClassCastException, which the
     * RuntimeException catch rethrows unchanged; null is returned as null.
     */
    public Blob getBlob(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            return (Blob) ref.invoke(this, $method_getBlob_13, new Object[] {
                                     new Integer(columnIndex)},
                                     5574161282095129302L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Boolean reply. A primitive cannot hold null, so a null reply throws
     * NullPointerException; wasNull is the separate call available for asking about SQL NULL
     * afterwards.
     */
    public boolean getBoolean(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_getBoolean_14, new Object[] {
                                         new Integer(columnIndex)},
                                         -4412255921050944242L)).booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The reply must be a Byte. A Short or Integer reply is not converted but fails the cast with
     * ClassCastException. For example, a Byte(-1) reply returns -1.
     */
    public byte getByte(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Byte) ref.invoke(this, $method_getByte_15, new Object[] {
                                      new Integer(columnIndex)},
                                      -1772303693069577240L)).byteValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to byte[] for the column sent as {Integer(columnIndex)}. A null reply is
     * returned as null, and any other reply type fails the cast.
     */
    public byte[] getBytes(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (byte[]) ref.invoke(this, $method_getBytes_16, new Object[] {
                                       new Integer(columnIndex)},
                                       8960337841029353676L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the whole value as a char array from one call rather than as a Reader. The cast
     * fails with ClassCastException if the reply is anything but char[].
     */
    public char[] getCharacterStream(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (char[]) ref.invoke(this, $method_getCharacterStream_17, new Object[] {
                                       new Integer(columnIndex)},
                                       -4294426777689117515L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to Clob. A null reply passes through, and a reply of another type fails the
     * cast on the client.
     */
    public Clob getClob(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            return (Clob) ref.invoke(this, $method_getClob_18, new Object[] {
                                     new Integer(columnIndex)},
                                     754673962981092252L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument call whose Integer reply is unboxed. The int is whatever code the remote side
     * returned; this stub does not check it against any set of values.
     */
    public int getConcurrency()
            throws RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getConcurrency_19, null, 1282812432049197299L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the no-argument reply to String and returns null unchanged.
     */
    public String getCursorName()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (String) ref.invoke(this, $method_getCursorName_20, null, 195548195863659069L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * One-argument form using $method_getDate_21. The reply is cast to the imported java.sql.Date,
     * so a java.util.Date that is not a java.sql.Date fails the cast.
     */
    public Date getDate(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (Date) ref.invoke(this, $method_getDate_21, new Object[] {
                                     new Integer(columnIndex)},
                                     1190259894752840637L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), calendar} in that order, matching the (int, Calendar) lookup. A
     * null calendar is sent as null, and the reply is cast as in the one-argument form.
     */
    public Date getDate(int columnIndex, Calendar calendar)
            throws RemoteException,
                   SQLException {
        try {
            return (Date) ref.invoke(this, $method_getDate_22, new Object[] {
                                     new Integer(columnIndex), calendar},
                                     3667682814855678794L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Double reply: Double(2.5) returns 2.5. A Float reply is not widened but fails the
     * cast with ClassCastException.
     */
    public double getDouble(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Double) ref.invoke(this, $method_getDouble_23, new Object[] {
                                        new Integer(columnIndex)},
                                        1654380363545533473L)).doubleValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Integer reply unboxed. There is no local copy of the value, so each call reads what the
     * remote object reports at that moment, including right after setFetchDirection.
     */
    public int getFetchDirection()
            throws RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getFetchDirection_24, null, -3078175118119056800L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Integer reply unboxed. For example, after setFetchSize(100) this makes a fresh round trip
     * and returns whatever the remote side now reports, which this stub does not compare with 100.
     */
    public int getFetchSize()
            throws RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getFetchSize_25, null, -5194896717524842417L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Float reply. A Double reply would not be narrowed but fails the cast.
     */
    public float getFloat(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Float) ref.invoke(this, $method_getFloat_26, new Object[] {
                                       new Integer(columnIndex)},
                                       -8219364703771114119L)).floatValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * getInt(1) sends {Integer(1)}, and a reply of Integer(42) returns 42. A Long reply fails with
     * ClassCastException rather than being narrowed to int.
     */
    public int getInt(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getInt_27, new Object[] {
                                         new Integer(columnIndex)},
                                         5407447468572015483L)).intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Long reply. An Integer reply is not widened and fails the cast.
     */
    public long getLong(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Long) ref.invoke(this, $method_getLong_28, new Object[] {
                                      new Integer(columnIndex)},
                                      -1629083319047967793L)).longValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the no-argument reply to RemoteResultSetMetaData, the remote interface type rather
     * than java.sql.ResultSetMetaData. Any other reply type fails the cast.
     */
    public RemoteResultSetMetaData getMetaData()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (RemoteResultSetMetaData) ref.invoke(this, $method_getMetaData_29, null, 3585619626107918396L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the reply with no cast, so the caller receives whatever type was sent back,
     * including null, and no ClassCastException can arise in this method.
     */
    public Object getObject(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ref.invoke(this, $method_getObject_30, new Object[] {
                              new Integer(columnIndex)},
                              -3758744563710569865L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), map}, matching the (int, Map) lookup, and returns the reply
     * uncast, as in the one-argument form.
     */
    public Object getObject(int columnIndex, java.util.Map map)
            throws RemoteException,
                   SQLException {
        try {
            return ref.invoke(this, $method_getObject_31, new Object[] {
                              new Integer(columnIndex), map},
                              7327199046149765838L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The cast targets java.sql.Ref. The ref on which invoke is called is the inherited RemoteRef
     * field and has nothing to do with this return type.
     */
    public Ref getRef(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            return (Ref) ref.invoke(this, $method_getRef_32, new Object[] {
                                    new Integer(columnIndex)},
                                    9110741791615466032L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument call whose Integer reply is unboxed; a reply of Integer(0) returns 0.
     */
    public int getRow()
            throws RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getRow_33, null, 4602555250045239662L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Short reply: Short(7) returns 7. An Integer reply fails the cast instead of being
     * narrowed.
     */
    public short getShort(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Short) ref.invoke(this, $method_getShort_34, new Object[] {
                                       new Integer(columnIndex)},
                                       -1863147783098317618L)).shortValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts to RemoteStatement, the remote interface type, not java.sql.Statement. Callers
     * expecting the JDBC type must go through that interface.
     */
    public RemoteStatement getStatement()
            throws RemoteException,
                   SQLException {
        try {
            return (RemoteStatement) ref.invoke(this, $method_getStatement_35, null, 8154323952163914518L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * getString(2) sends {Integer(2)}, and the reply is cast to String. A null reply is returned
     * as null.
     */
    public String getString(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (String) ref.invoke(this, $method_getString_36, new Object[] {
                                       new Integer(columnIndex)},
                                       -4434556081578011009L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.sql.Time. Unlike getDate, there is no Calendar overload here.
     */
    public Time getTime(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (Time) ref.invoke(this, $method_getTime_37, new Object[] {
                                     new Integer(columnIndex)},
                                     528775739811492159L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.sql.Timestamp. Only the column-index form exists, with no Calendar
     * variant.
     */
    public Timestamp getTimestamp(int columnIndex)
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (Timestamp) ref.invoke(this, $method_getTimestamp_38, new Object[] {
                                          new Integer(columnIndex)},
                                          430588490300014049L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument call; the Integer reply is unboxed and returned without any check of its value.
     */
    public int getType()
            throws RemoteException,
                   SQLException {
        try {
            return ((Integer) ref.invoke(this, $method_getType_39, null, -7030183335631564859L)).
                    intValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to SQLWarning. It arrives as a return value, not as a thrown exception, so
     * it does not pass through the catch blocks; null passes through.
     */
    public SQLWarning getWarnings()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return (SQLWarning) ref.invoke(this, $method_getWarnings_40, null, -5833290953717806512L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward with no arguments. Any column values set beforehand were sent by earlier update
     * calls, each in its own round trip.
     */
    public void insertRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_insertRow_41, null, 7277829335834061581L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boolean reply unboxed. Each position query is a separate network round trip with no local
     * caching.
     */
    public boolean isAfterLast()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_isAfterLast_42, null, 1910746783046267210L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same unboxing pattern as isAfterLast. A null reply would throw NullPointerException, which
     * is rethrown as is.
     */
    public boolean isBeforeFirst()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_isBeforeFirst_43, null, 1855551878793974194L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument query whose Boolean reply is unboxed, with the usual NullPointerException or
     * ClassCastException on a null or mistyped reply.
     */
    public boolean isFirst()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_isFirst_44, null, -5802713194924985536L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same as isFirst, but with its own Method handle and hash.
     */
    public boolean isLast()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_isLast_45, null, 1123237944383748132L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unlike afterLast, which returns nothing, this returns the unboxed Boolean reply of the
     * remote call.
     */
    public boolean last()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_last_46, null, 8083948465346624980L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward with no arguments; the reply is ignored.
     */
    public void moveToCurrentRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_moveToCurrentRow_47, null, -7418848945341088176L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward with no arguments. Because invoke blocks until the reply arrives, calls made
     * from one thread, such as this followed by updates and insertRow, reach the remote object in
     * program order; calls from several threads sharing one stub are not ordered by it.
     */
    public void moveToInsertRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_moveToInsertRow_48, null, -7402346655027176978L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the Boolean reply. A while (next()) loop costs one round trip per row plus one per
     * getter call inside it.
     */
    public boolean next()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_next_49, null, -2079643590015066652L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as next, with its own handle and hash.
     */
    public boolean previous()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_previous_50, null, -3964337990428253818L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards the given ObjectInputStream as the only argument. Its declared exceptions differ
     * from the other methods: IOException and ClassNotFoundException, with no SQLException.
     */
    public void readObject(java.io.ObjectInputStream in)
            throws IOException,
                   ClassNotFoundException,
                   RemoteException {
        try {
            // The stream object itself is the argument, so invoke has to marshal it like any other
            // value.
            ref.invoke(this, $method_readObject_51, new Object[] {
                       in}, 1074013269982917753L);
        } catch (java.lang.RuntimeException ex) {
            // Unchecked exceptions pass through first, as in the other methods.
            throw ex;
        } catch (java.io.IOException ex) {
            // Also catches RemoteException, since RemoteException extends IOException.
            throw ex;
        } catch (java.lang.ClassNotFoundException ex) {
            // Rethrown as declared.
            throw ex;
        } catch (java.lang.Exception ex) {
            // Any other checked exception, including a SQLException, ends up wrapped in
            // UnexpectedException because this method does not declare SQLException.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward with no arguments; the reply is discarded.
     */
    public void refreshRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_refreshRow_52, null, 647574118127219891L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * relative(-2) sends {Integer(-2)}; negative values are passed on unchanged. The Boolean reply
     * is unboxed.
     */
    public boolean relative(int rows)
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_relative_53, new Object[] {
                                         new Integer(rows)},
                                         1670792183463910613L)).booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument query whose Boolean reply is unboxed; each call is its own round trip.
     */
    public boolean rowDeleted()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_rowDeleted_54, null, -1746184075272037172L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same pattern as rowDeleted, with its own handle and hash.
     */
    public boolean rowInserted()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_rowInserted_55, null, -1090541170265943590L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same pattern as rowDeleted and rowInserted; a null reply throws NullPointerException at
     * unboxing.
     */
    public boolean rowUpdated()
            throws RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_rowUpdated_56, null, 5899031969563389207L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes direction into an Integer and sends it unchecked. Any validation of the value happens
     * remotely and would come back as SQLException.
     */
    public void setFetchDirection(int direction)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_setFetchDirection_57, new Object[] {
                       new Integer(direction)}, -6479048970646691135L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * setFetchSize(100) sends {Integer(100)} and discards the reply; the value is not stored
     * locally.
     */
    public void setFetchSize(int rows)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_setFetchSize_58, new Object[] {
                       new Integer(rows)}, -5456843570850740908L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Takes the whole content as a byte[] rather than a stream plus a length and sends
     * {Integer(columnIndex), bytes}. A null array is sent as null.
     */
    public void updateAsciiStream(int columnIndex, byte[] bytes)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateAsciiStream_59, new Object[] {
                       new Integer(columnIndex), bytes},
                       2819013992572128565L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), value}, with the BigDecimal passed as is and null allowed.
     */
    public void updateBigDecimal(int columnIndex,
                                 BigDecimal value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateBigDecimal_60, new Object[] {
                       new Integer(columnIndex), value},
                       -2915180558037962469L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as updateAsciiStream: the full content goes across as a single byte array
     * argument.
     */
    public void updateBinaryStream(int columnIndex, byte[] bytes)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateBinaryStream_61, new Object[] {
                       new Integer(columnIndex), bytes},
                       -312567386060462651L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The primitive is boxed into a Boolean because the argument array holds objects.
     * updateBoolean(1, true) sends {Integer(1), Boolean(true)}.
     */
    public void updateBoolean(int columnIndex, boolean value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateBoolean_62, new Object[] {
                       new Integer(columnIndex), new Boolean(value)},
                       -1491066047025541766L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * updateByte(3, (byte) -1) sends {Integer(3), Byte(-1)}. The wrapper type matches the
     * Byte.TYPE used in the lookup.
     */
    public void updateByte(int columnIndex, byte value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateByte_63, new Object[] {
                       new Integer(columnIndex), new Byte(value)},
                       4147376950009482580L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), bytes}; the array goes as a single argument, and null is
     * allowed.
     */
    public void updateBytes(int columnIndex, byte[] bytes)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateBytes_64, new Object[] {
                       new Integer(columnIndex), bytes},
                       -8397651358835382912L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The content travels as a char[] argument rather than a Reader, in one call.
     */
    public void updateCharacterStream(int columnIndex, char[] chars)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateCharacterStream_65, new Object[] {
                       new Integer(columnIndex), chars},
                       3974707021968841746L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends a java.sql.Date value alongside the boxed column index; null is allowed.
     */
    public void updateDate(int columnIndex, Date value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateDate_66, new Object[] {
                       new Integer(columnIndex), value},
                       -8292527189695781074L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * updateFloat(2, 1.5f) sends {Integer(2), Float(1.5)}.
     */
    public void updateFloat(int columnIndex, float value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateFloat_67, new Object[] {
                       new Integer(columnIndex), new Float(value)},
                       -7550440998708871073L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Both arguments are boxed Integers, column first and value second: updateInt(2, 10) sends
     * {Integer(2), Integer(10)}.
     */
    public void updateInt(int columnIndex, int value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateInt_68, new Object[] {
                       new Integer(columnIndex), new Integer(value)},
                       -3809636327789335804L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The value is boxed into a Long: updateLong(4, 9L) sends {Integer(4), Long(9)}.
     */
    public void updateLong(int columnIndex, long value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateLong_69, new Object[] {
                       new Integer(columnIndex), new Long(value)},
                       6470513814544006661L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Only the column index is sent, as {Integer(columnIndex)}.
     */
    public void updateNull(int columnIndex)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateNull_70, new Object[] {
                       new Integer(columnIndex)}, -9211537477457621716L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), value} with the value unconverted, so its runtime type is
     * whatever the caller passed, including null.
     */
    public void updateObject(int columnIndex, Object value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateObject_71, new Object[] {
                       new Integer(columnIndex), value},
                       -1972106263910670237L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Builds a three-element array in parameter order: updateObject(1, v, 2) sends {Integer(1), v,
     * Integer(2)}, matching the (int, Object, int) lookup.
     */
    public void updateObject(int columnIndex,
                             Object value,
                             int scale)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateObject_72, new Object[] {
                       new Integer(columnIndex), value,
                       new Integer(scale)}, 4366511312942393259L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Void forward with no arguments. The values it applies were sent earlier by separate update
     * calls.
     */
    public void updateRow()
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateRow_73, null, -6789840052454440176L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The short is boxed into a Short: updateShort(5, (short) 7) sends {Integer(5), Short(7)}.
     */
    public void updateShort(int columnIndex, short value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateShort_74, new Object[] {
                       new Integer(columnIndex), new Short(value)},
                       2823046894223059130L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends {Integer(columnIndex), value} with the String unchanged; null is allowed.
     */
    public void updateString(int columnIndex, String value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateString_75, new Object[] {
                       new Integer(columnIndex), value},
                       -209160092314606407L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the java.sql.Time value with the boxed index; null is allowed.
     */
    public void updateTime(int columnIndex, Time value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateTime_76, new Object[] {
                       new Integer(columnIndex), value},
                       -7444505484088266897L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the java.sql.Timestamp value with the boxed index; null is allowed.
     */
    public void updateTimestamp(int columnIndex, Timestamp value)
            throws RemoteException,
                   SQLException {
        try {
            ref.invoke(this, $method_updateTimestamp_77, new Object[] {
                       new Integer(columnIndex), value},
                       6321025984981636624L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the Boolean reply of a separate round trip made after a getter. If several threads
     * share this stub, another thread's getter can reach the remote object between the two calls.
     */
    public boolean wasNull()
            throws RemoteException,
                   RemoteException,
                   SQLException {
        try {
            return ((Boolean) ref.invoke(this, $method_wasNull_78, null, -7446505872734854689L)).
                    booleanValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards the given ObjectOutputStream as the only argument. It declares only IOException
     * besides RemoteException, and there is no SQLException catch.
     */
    public void writeObject(java.io.ObjectOutputStream out)
            throws IOException,
                   RemoteException {
        try {
            // The stream is sent as the single argument, with this method's own handle and hash.
            ref.invoke(this, $method_writeObject_79, new Object[] {
                       out}, 3270796263359941166L);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.io.IOException ex) {
            // Catches RemoteException as well, because it is an IOException subclass.
            throw ex;
        } catch (java.lang.Exception ex) {
            // Every other checked exception, SQLException included, is wrapped in
            // UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

}
