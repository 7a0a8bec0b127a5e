/*
 * Forwards every call on a remote prepared statement over Java RMI: the class implements
 * RemotePreparedStatement, and each interface method sends its arguments through the RemoteRef
 * held by the RemoteStub superclass to the matching object on the server. A static initializer
 * resolves one reflective Method per remote operation, loading the needed Class objects once and
 * caching them in static fields. After that, each call only packs its arguments into an Object
 * array, hands that array, the Method and a hash to ref.invoke, and casts or unboxes the reply.
 * Runtime, remote and SQL exceptions reach the caller unchanged, and any other checked exception
 * is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;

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
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Declared final, so the forwarding below cannot be overridden. The only per-instance state is the
 * ref inherited from RemoteStub; everything else is static and shared by all instances.
 */
public final class RMIPreparedStatementServer_Stub extends RemoteStub implements RemotePreparedStatement, Remote {
    /**
     * A fixed serial version lets a serialized stub be read back after this class is recompiled.
     * RemoteStub serializes its ref, and a reader whose class has a different value rejects the
     * stream with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Reflective handle for the no-argument addBatch, looked up once in the static initializer.
     * The numeric suffix is only its position in that lookup order, and each of these fields is
     * read by exactly one forwarding method below.
     */
    private static Method $method_addBatch_0;

    /**
     * Handle for addBatch(String). It is resolved on RemoteStatement, while the no-argument form
     * above is resolved on RemotePreparedStatement, so the two overloads come from different
     * interfaces.
     */
    private static Method $method_addBatch_1;

    private static Method $method_cancel_2;

    private static Method $method_clearBatch_3;

    private static Method $method_clearParameters_4;

    private static Method $method_clearWarnings_5;

    private static Method $method_close_6;

    /**
     * Five execute overloads follow. The no-argument one is resolved on RemotePreparedStatement;
     * the four taking SQL text are resolved on RemoteStatement.
     */
    private static Method $method_execute_7;

    private static Method $method_execute_8;

    private static Method $method_execute_9;

    private static Method $method_execute_10;

    private static Method $method_execute_11;

    /**
     * Resolved on RemoteStatement; its forwarding method casts the reply to int[].
     */
    private static Method $method_executeBatch_12;

    /**
     * The no-argument executeQuery belongs to RemotePreparedStatement, and the form taking SQL
     * text that follows belongs to RemoteStatement.
     */
    private static Method $method_executeQuery_13;

    private static Method $method_executeQuery_14;

    /**
     * Five executeUpdate handles, split between the two interfaces the same way as execute.
     */
    private static Method $method_executeUpdate_15;

    private static Method $method_executeUpdate_16;

    private static Method $method_executeUpdate_17;

    private static Method $method_executeUpdate_18;

    private static Method $method_executeUpdate_19;

    /**
     * Handle whose forwarding method returns the server's connection cast to RemoteConnection.
     */
    private static Method $method_getConnection_20;

    private static Method $method_getFetchDirection_21;

    private static Method $method_getFetchSize_22;

    private static Method $method_getGeneratedKeys_23;

    private static Method $method_getMaxFieldSize_24;

    private static Method $method_getMaxRows_25;

    /**
     * getMetaData is resolved on RemotePreparedStatement, not RemoteStatement.
     */
    private static Method $method_getMetaData_26;

    /**
     * Two getMoreResults handles: without arguments, and with one int.
     */
    private static Method $method_getMoreResults_27;

    private static Method $method_getMoreResults_28;

    /**
     * The only lookup whose return type is a java.sql interface, ParameterMetaData, rather than
     * one of the Remote types or a primitive.
     */
    private static Method $method_getParameterMetaData_29;

    private static Method $method_getQueryTimeout_30;

    private static Method $method_getResultSet_31;

    private static Method $method_getResultSetConcurrency_32;

    private static Method $method_getResultSetHoldability_33;

    private static Method $method_getResultSetType_34;

    private static Method $method_getUpdateCount_35;

    private static Method $method_getWarnings_36;

    /**
     * The setters from here on are in alphabetical order. Those taking a parameter index are
     * resolved on RemotePreparedStatement. The statement-wide ones mixed in (cursor name, escape
     * processing, fetch direction and size, max field size, max rows, query timeout) are resolved
     * on RemoteStatement.
     */
    private static Method $method_setArray_37;

    /**
     * The signature takes a byte array plus a length, not an InputStream, so the whole content is
     * serialized into the call.
     */
    private static Method $method_setAsciiStream_38;

    private static Method $method_setBigDecimal_39;

    private static Method $method_setBinaryStream_40;

    private static Method $method_setBlob_41;

    private static Method $method_setBoolean_42;

    private static Method $method_setByte_43;

    private static Method $method_setBytes_44;

    /**
     * Likewise takes a char array plus a length instead of a Reader.
     */
    private static Method $method_setCharacterStream_45;

    private static Method $method_setClob_46;

    private static Method $method_setCursorName_47;

    /**
     * Two setDate handles, without and with a Calendar. setTime and setTimestamp below are paired
     * the same way.
     */
    private static Method $method_setDate_48;

    private static Method $method_setDate_49;

    private static Method $method_setDouble_50;

    private static Method $method_setEscapeProcessing_51;

    private static Method $method_setFetchDirection_52;

    private static Method $method_setFetchSize_53;

    private static Method $method_setFloat_54;

    private static Method $method_setInt_55;

    private static Method $method_setLong_56;

    private static Method $method_setMaxFieldSize_57;

    private static Method $method_setMaxRows_58;

    /**
     * setNull with a SQL type code; the next handle is the form that adds a type name.
     */
    private static Method $method_setNull_59;

    private static Method $method_setNull_60;

    /**
     * Three setObject handles: value only, value with a target SQL type, and value with target
     * type and scale.
     */
    private static Method $method_setObject_61;

    private static Method $method_setObject_62;

    private static Method $method_setObject_63;

    private static Method $method_setQueryTimeout_64;

    private static Method $method_setRef_65;

    private static Method $method_setShort_66;

    private static Method $method_setString_67;

    private static Method $method_setTime_68;

    private static Method $method_setTime_69;

    private static Method $method_setTimestamp_70;

    private static Method $method_setTimestamp_71;

    /**
     * Last handle. There are 73 Method fields in all, numbered 0 to 72, and the static initializer
     * fills every one of them or fails.
     */
    private static Method $method_setURL_72;

    // Lazily loaded classes used to resolve the remote methods
    static Class $class$com$hxtt$sql$rmi$l;

    /**
     * Caches the Class loaded from the name RemoteStatement. The ternaries in the static
     * initializer fill it on first use and reuse it for every method resolved on that interface.
     */
    static Class $class$com$hxtt$sql$rmi$m;

    /**
     * Class of String, used for SQL text, cursor names, setString and the type-name parameter of
     * setNull.
     */
    static Class $class$java$lang$String;

    /**
     * Holds the class loaded from "[I", the JVM name for int[], which is the column-index
     * parameter of execute and executeUpdate.
     */
    static Class $class$$I;

    /**
     * Holds the class loaded from "[Ljava.lang.String;", that is String[], which the column-name
     * overloads use.
     */
    static Class $class$$Ljava$lang$String;

    /**
     * Holds java.sql.Array, needed only by setArray.
     */
    static Class $class$java$sql$Array;

    /**
     * "[B" names byte[], shared by setAsciiStream, setBinaryStream and setBytes.
     */
    static Class $class$$B;

    /**
     * BigDecimal class, needed only by setBigDecimal.
     */
    static Class $class$java$math$BigDecimal;

    static Class $class$java$sql$Blob;

    /**
     * "[C" names char[], needed only by setCharacterStream.
     */
    static Class $class$$C;

    static Class $class$java$sql$Clob;

    static Class $class$java$sql$Date;

    /**
     * Calendar class, shared by the calendar overloads of setDate, setTime and setTimestamp.
     */
    static Class $class$java$util$Calendar;

    /**
     * Object class, shared by the three setObject overloads.
     */
    static Class $class$java$lang$Object;

    static Class $class$java$sql$Ref;

    static Class $class$java$sql$Time;

    static Class $class$java$sql$Timestamp;

    /**
     * URL class for setURL. Like every cache field here, it stays null until the initializer first
     * needs it.
     */
    static Class $class$java$net$URL;

    static {
        // All lookups run once, when the class is initialized, so no call pays for reflection. If
        // any single lookup throws, the whole initialization is aborted.
        try {
            // Each ternary loads the interface class only while its cache field is still null,
            // then stores it. So this first line loads RemotePreparedStatement and later lines
            // reuse it. The empty Class array selects the overload without parameters.
            $method_addBatch_0 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("addBatch", new Class[0]);
            // First use of the RemoteStatement and String caches: addBatch is looked up on
            // RemoteStatement with a single String parameter.
            $method_addBatch_1 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("addBatch", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            $method_cancel_2 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("cancel", new Class[0]);
            $method_clearBatch_3 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearBatch", new Class[0]);
            $method_clearParameters_4 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("clearParameters", new Class[0]);
            $method_clearWarnings_5 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearWarnings", new Class[0]);
            $method_close_6 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("close", new Class[0]);
            $method_execute_7 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("execute", new Class[0]);
            $method_execute_8 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            // Primitive parameters are matched with Integer.TYPE, the Class object for int.
            // Integer.class would not match the interface's int parameter, and getMethod would
            // throw.
            $method_execute_9 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), Integer.TYPE });
            // Class.forName accepts the descriptor form "[I" for arrays and returns int[].class. A
            // name such as "int[]" would not be found.
            $method_execute_10 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), (($class$$I != null) ? $class$$I : ($class$$I = $class$("[I"))) });
            // An array of objects is named with its element class in descriptor form,
            // "[Ljava.lang.String;". Here String[] becomes the second parameter type of this
            // execute overload.
            $method_execute_11 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), (($class$$Ljava$lang$String != null) ? $class$$Ljava$lang$String : ($class$$Ljava$lang$String = $class$("[Ljava.lang.String;"))) });
            $method_executeBatch_12 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeBatch", new Class[0]);
            $method_executeQuery_13 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeQuery", new Class[0]);
            $method_executeQuery_14 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeQuery", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            $method_executeUpdate_15 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[0]);
            $method_executeUpdate_16 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            $method_executeUpdate_17 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), Integer.TYPE });
            $method_executeUpdate_18 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), (($class$$I != null) ? $class$$I : ($class$$I = $class$("[I"))) });
            $method_executeUpdate_19 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))), (($class$$Ljava$lang$String != null) ? $class$$Ljava$lang$String : ($class$$Ljava$lang$String = $class$("[Ljava.lang.String;"))) });
            $method_getConnection_20 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getConnection", new Class[0]);
            $method_getFetchDirection_21 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchDirection", new Class[0]);
            $method_getFetchSize_22 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchSize", new Class[0]);
            $method_getGeneratedKeys_23 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[0]);
            $method_getMaxFieldSize_24 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[0]);
            $method_getMaxRows_25 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxRows", new Class[0]);
            $method_getMetaData_26 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("getMetaData", new Class[0]);
            $method_getMoreResults_27 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[0]);
            // getMoreResults is resolved a second time, here with an int parameter. The two
            // handles stay distinct, and each forwarding method pairs its own handle with its own
            // hash.
            $method_getMoreResults_28 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[] { Integer.TYPE });
            $method_getParameterMetaData_29 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("getParameterMetaData", new Class[0]);
            $method_getQueryTimeout_30 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getQueryTimeout", new Class[0]);
            $method_getResultSet_31 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSet", new Class[0]);
            $method_getResultSetConcurrency_32 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[0]);
            $method_getResultSetHoldability_33 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[0]);
            $method_getResultSetType_34 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetType", new Class[0]);
            $method_getUpdateCount_35 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getUpdateCount", new Class[0]);
            $method_getWarnings_36 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getWarnings", new Class[0]);
            $method_setArray_37 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setArray", new Class[] { Integer.TYPE, (($class$java$sql$Array != null) ? $class$java$sql$Array : ($class$java$sql$Array = $class$("java.sql.Array"))) });
            // setAsciiStream is resolved with (int, byte[], int). No stream-typed overload is
            // looked up, so a caller holding a stream must first read it into an array.
            $method_setAsciiStream_38 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setAsciiStream", new Class[] { Integer.TYPE, (($class$$B != null) ? $class$$B : ($class$$B = $class$("[B"))), Integer.TYPE });
            // Same cached-or-load ternary, wrapped onto a second line; BigDecimal is loaded here
            // on first use.
            $method_setBigDecimal_39 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBigDecimal", new Class[] { Integer.TYPE, (($class$java$math$BigDecimal != null) ? $class$java$math$BigDecimal
                    : ($class$java$math$BigDecimal = $class$("java.math.BigDecimal"))) });
            $method_setBinaryStream_40 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBinaryStream", new Class[] { Integer.TYPE, (($class$$B != null) ? $class$$B : ($class$$B = $class$("[B"))), Integer.TYPE });
            $method_setBlob_41 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBlob", new Class[] { Integer.TYPE, (($class$java$sql$Blob != null) ? $class$java$sql$Blob : ($class$java$sql$Blob = $class$("java.sql.Blob"))) });
            $method_setBoolean_42 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBoolean", new Class[] { Integer.TYPE, Boolean.TYPE });
            $method_setByte_43 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setByte", new Class[] { Integer.TYPE, Byte.TYPE });
            $method_setBytes_44 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBytes", new Class[] { Integer.TYPE, (($class$$B != null) ? $class$$B : ($class$$B = $class$("[B"))) });
            // setCharacterStream is resolved with (int, char[], int), the character counterpart of
            // the byte-array setters above.
            $method_setCharacterStream_45 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setCharacterStream", new Class[] { Integer.TYPE, (($class$$C != null) ? $class$$C : ($class$$C = $class$("[C"))), Integer.TYPE });
            $method_setClob_46 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setClob", new Class[] { Integer.TYPE, (($class$java$sql$Clob != null) ? $class$java$sql$Clob : ($class$java$sql$Clob = $class$("java.sql.Clob"))) });
            // setCursorName is resolved on RemoteStatement, although it sits among the
            // prepared-statement setters.
            $method_setCursorName_47 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setCursorName", new Class[] { (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            $method_setDate_48 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] { Integer.TYPE, (($class$java$sql$Date != null) ? $class$java$sql$Date : ($class$java$sql$Date = $class$("java.sql.Date"))) });
            $method_setDate_49 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] { Integer.TYPE, (($class$java$sql$Date != null) ? $class$java$sql$Date : ($class$java$sql$Date = $class$("java.sql.Date"))), (($class$java$util$Calendar != null) ? $class$java$util$Calendar : ($class$java$util$Calendar = $class$("java.util.Calendar"))) });
            $method_setDouble_50 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDouble", new Class[] { Integer.TYPE, Double.TYPE });
            $method_setEscapeProcessing_51 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] { Boolean.TYPE });
            $method_setFetchDirection_52 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE });
            $method_setFetchSize_53 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchSize", new Class[] { Integer.TYPE });
            $method_setFloat_54 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setFloat", new Class[] { Integer.TYPE, Float.TYPE });
            $method_setInt_55 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setInt", new Class[] { Integer.TYPE, Integer.TYPE });
            $method_setLong_56 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setLong", new Class[] { Integer.TYPE, Long.TYPE });
            $method_setMaxFieldSize_57 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] { Integer.TYPE });
            $method_setMaxRows_58 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxRows", new Class[] { Integer.TYPE });
            // setNull with (int, int). The next line resolves the three-parameter form whose last
            // parameter is the type name String.
            $method_setNull_59 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] { Integer.TYPE, Integer.TYPE });
            $method_setNull_60 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] { Integer.TYPE, Integer.TYPE, (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            // The three setObject lookups differ only in their trailing int parameters: none, a
            // target SQL type, then target type and scale.
            $method_setObject_61 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, (($class$java$lang$Object != null) ? $class$java$lang$Object
                    : ($class$java$lang$Object = $class$("java.lang.Object"))) });
            $method_setObject_62 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, (($class$java$lang$Object != null) ? $class$java$lang$Object
                    : ($class$java$lang$Object = $class$("java.lang.Object"))), Integer.TYPE });
            $method_setObject_63 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, (($class$java$lang$Object != null) ? $class$java$lang$Object
                    : ($class$java$lang$Object = $class$("java.lang.Object"))), Integer.TYPE, Integer.TYPE });
            $method_setQueryTimeout_64 = (($class$com$hxtt$sql$rmi$m != null) ? $class$com$hxtt$sql$rmi$m : ($class$com$hxtt$sql$rmi$m = $class$("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] { Integer.TYPE });
            $method_setRef_65 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setRef", new Class[] { Integer.TYPE, (($class$java$sql$Ref != null) ? $class$java$sql$Ref : ($class$java$sql$Ref = $class$("java.sql.Ref"))) });
            $method_setShort_66 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setShort", new Class[] { Integer.TYPE, Short.TYPE });
            $method_setString_67 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setString", new Class[] { Integer.TYPE, (($class$java$lang$String != null) ? $class$java$lang$String : ($class$java$lang$String = $class$("java.lang.String"))) });
            $method_setTime_68 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] { Integer.TYPE, (($class$java$sql$Time != null) ? $class$java$sql$Time : ($class$java$sql$Time = $class$("java.sql.Time"))) });
            $method_setTime_69 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] { Integer.TYPE, (($class$java$sql$Time != null) ? $class$java$sql$Time : ($class$java$sql$Time = $class$("java.sql.Time"))), (($class$java$util$Calendar != null) ? $class$java$util$Calendar : ($class$java$util$Calendar = $class$("java.util.Calendar"))) });
            $method_setTimestamp_70 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] { Integer.TYPE, (($class$java$sql$Timestamp != null) ? $class$java$sql$Timestamp : ($class$java$sql$Timestamp = $class$("java.sql.Timestamp"))) });
            $method_setTimestamp_71 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] { Integer.TYPE, (($class$java$sql$Timestamp != null) ? $class$java$sql$Timestamp : ($class$java$sql$Timestamp = $class$("java.sql.Timestamp"))), (($class$java$util$Calendar != null) ? $class$java$util$Calendar : ($class$java$util$Calendar = $class$("java.util.Calendar"))) });
            // Last lookup. If control passes this line, every Method field is non-null.
            $method_setURL_72 = (($class$com$hxtt$sql$rmi$l != null) ? $class$com$hxtt$sql$rmi$l : ($class$com$hxtt$sql$rmi$l = $class$("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setURL", new Class[] { Integer.TYPE, (($class$java$net$URL != null) ? $class$java$net$URL : ($class$java$net$URL = $class$("java.net.URL"))) });
        } catch (NoSuchMethodException e) {
            // NoSuchMethodException is checked and cannot leave a static initializer, so it
            // becomes NoSuchMethodError, which fails class initialization. Later uses of the class
            // then get NoClassDefFoundError. A signature change in either remote interface
            // therefore shows up the first time the stub class is touched.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Takes the RemoteRef that identifies the server object; every forwarding method below sends
     * its call through it.
     */
    public RMIPreparedStatementServer_Stub(RemoteRef ref) {
        // RemoteStub stores the ref in the protected ref field. A null ref is not rejected here;
        // the first forwarded call would throw NullPointerException instead.
        super(ref);
    }

    /**
     * Sends the no-argument addBatch to the server object without any values. Each setter below
     * has already sent its value in its own call, and ref.invoke blocks until the reply, so on one
     * thread those values arrive before this call.
     */
    public void addBatch() throws RemoteException, SQLException {
        try {
            // No arguments, so a null array is passed. The last argument is the hash
            // RemoteRef.invoke sends to represent the method, and it must belong to the same
            // method as $method_addBatch_0 beside it.
            ref.invoke(this, $method_addBatch_0, (Object[]) null, 2935608626219641755L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL text as the only element of the argument array. A null sql is sent as null,
     * and the stub does not check it.
     */
    public void addBatch(String sql) throws RemoteException, SQLException {
        try {
            // Uses its own hash, distinct from that of the no-argument addBatch, together with the
            // RemoteStatement handle.
            ref.invoke(this, $method_addBatch_1, new Object[] { sql }, 7619638431406324265L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards cancel with no arguments. Like every method here, the calling thread waits in
     * ref.invoke until the server replies.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_cancel_2, (Object[]) null, 	-5791435866744698102L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    // Loads a class by name for the cached class fields above.
    static Class $class$(String className) {
        // Class.forName with only a name uses the defining loader of this class, so the remote
        // interfaces and JDK types must be visible to that loader.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException _ex) {
            // ClassNotFoundException is checked, so it is rethrown as NoClassDefFoundError with
            // the same message; in the static initializer this also aborts class initialization.
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }

    /**
     * Void call: ref.invoke returns a reply value that is ignored here, as in every void method
     * below.
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearBatch_3, (Object[]) null, 7498885413679809968L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Parameter values set by earlier setter calls are held only by the server object, so clearing
     * them takes this round trip.
     */
    public void clearParameters() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearParameters_4, (Object[]) null, -263608659435997163L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards clearWarnings; it acts on the same server-side statement that getWarnings reads.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearWarnings_5, (Object[]) null, 2259553930934852316L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * close is forwarded like any other call. The stub itself stays usable as a Java object
     * afterwards, and any later call still goes through ref.
     */
    public void close() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_close_6, (Object[]) null, -4742752445160157748L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Runs with whatever parameter values the earlier setter calls left on the server; the answer
     * comes back boxed.
     */
    public boolean execute() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_execute_7, (Object[]) null, 3463223940847454971L);
            // RMI returns primitive results wrapped, so the Boolean is unboxed here. A reply of
            // another type raises ClassCastException, which the RuntimeException clause passes on.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * One-element argument array holding the SQL text; the String is serialized into the request.
     */
    public boolean execute(String sql) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_execute_8, new Object[] { sql }, 5532388664782861499L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int flag is boxed with new Integer so it fits into the Object array; RMI marshals it
     * against the int parameter recorded in $method_execute_9.
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        try {
            // Example: execute("INSERT ...", 1) sends the array {sql, Integer 1} together with the
            // hash for this overload.
            Object $result = ref.invoke(this, $method_execute_9, new Object[] { sql, new Integer(autoGeneratedKeys) }, 6107407633881359335L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int array goes into the argument array as is and is serialized with the request; a null
     * array is sent as null.
     */
    public boolean execute(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_execute_10, new Object[] { sql, columnIndexes }, -3698447907173699391L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Column names travel as a String array, in the same way as the index array in the overload
     * above.
     */
    public boolean execute(String sql, String[] columnNames) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_execute_11, new Object[] { sql, columnNames }, -3670532465419115051L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No arguments; the whole queued batch is run by the server object.
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeBatch_12, (Object[]) null, -9084742821887616118L);
            // The deserialized int array is handed back as is, one element per entry the server
            // reports. A null reply is returned as null.
            return ((int[]) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The result is cast to RemoteResultSet; that cast is the only client-side work besides the
     * call.
     */
    public RemoteResultSet executeQuery() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeQuery_13, (Object[]) null, 8451020523179502138L);
            // A reply that is not a RemoteResultSet fails this cast with ClassCastException, which
            // passes through unwrapped.
            return ((RemoteResultSet) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * SQL text goes as the single argument, and the reply is cast to RemoteResultSet as in the
     * no-argument form.
     */
    public RemoteResultSet executeQuery(String sql) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeQuery_14, new Object[] { sql }, 5818576943676558048L);
            return ((RemoteResultSet) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The update count comes back as an Integer and is unboxed. A null reply would throw
     * NullPointerException, which the RuntimeException clause rethrows.
     */
    public int executeUpdate() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_15, (Object[]) null, -5391660131987615760L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Runs the given SQL text through RemoteStatement's executeUpdate; the reply is unboxed to the
     * count.
     */
    public int executeUpdate(String sql) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_16, new Object[] { sql }, 803751811537573849L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_17, new Object[] { sql, new Integer(autoGeneratedKeys) }, 4123457203285882024L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Column indexes are sent as an int array; the count is unboxed from the reply.
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_18, new Object[] { sql, columnIndexes }, 2176847357686501261L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Column names are sent as a String array; this is otherwise the same as the index form above.
     */
    public int executeUpdate(String sql, String[] columnNames) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_19, new Object[] { sql, columnNames }, 9028987872242585038L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the connection reported by the server for this statement, cast to RemoteConnection.
     */
    public RemoteConnection getConnection() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getConnection_20, (Object[]) null, 2740252120041270324L);
            return ((RemoteConnection) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The fetch direction is read from the server on every call; nothing is cached on the stub, so
     * setFetchDirection followed by this call costs two round trips.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getFetchDirection_21, (Object[]) null, -3078175118119056800L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads the fetch size from the server and unboxes it.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getFetchSize_22, (Object[]) null, -5194896717524842417L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads keys from the server after an execute or executeUpdate call made with a key request;
     * the reply is cast to RemoteResultSet.
     */
    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getGeneratedKeys_23, (Object[]) null, 5031105648854502300L);
            return ((RemoteResultSet) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Counterpart of setMaxFieldSize below; the value is read from the server each time.
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getMaxFieldSize_24, (Object[]) null, -2168767763294312415L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Counterpart of setMaxRows below; it returns the server's current value, unboxed.
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getMaxRows_25, (Object[]) null, 5635466899228813792L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resolved on RemotePreparedStatement; the reply is cast to RemoteResultSetMetaData.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getMetaData_26, (Object[]) null, 3585619626107918396L);
            return ((RemoteResultSetMetaData) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No-argument form; the reply is unboxed from Boolean.
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getMoreResults_27, (Object[]) null, 1134324667818227001L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The current flag is boxed as an Integer before sending. Example: getMoreResults(1) sends
     * {Integer 1}.
     */
    public boolean getMoreResults(int current) throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getMoreResults_28, new Object[] { new Integer(current) }, 3717799946780810989L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unlike the other object results, the reply is cast to java.sql.ParameterMetaData. Whatever
     * the server returns must therefore implement that interface and be something RMI can send.
     */
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getParameterMetaData_29, (Object[]) null, -3593422990218002854L);
            return ((ParameterMetaData) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads the query timeout in seconds from the server, matching what setQueryTimeout sends.
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getQueryTimeout_30, (Object[]) null, -5292570273248889913L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the current result as a RemoteResultSet; a null reply is returned as null.
     */
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getResultSet_31, (Object[]) null, 3327553810953102251L);
            return ((RemoteResultSet) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the concurrency code, unboxed from the reply.
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getResultSetConcurrency_32, (Object[]) null, -4049153649832076392L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the holdability code, unboxed in the same way.
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getResultSetHoldability_33, (Object[]) null, -2626371424048287049L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the result-set type code, unboxed in the same way.
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getResultSetType_34, (Object[]) null, -6921553211959228000L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the update count, unboxed from an Integer reply.
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getUpdateCount_35, (Object[]) null, -3543275723129294490L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * SQLWarning is an exception class, but here it is a return value rather than a thrown one, so
     * it travels in the normal reply. A null reply returns null.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            Object $result = ref.invoke(this, $method_getWarnings_36, (Object[]) null, 	-5833290953717806512L);
            return ((SQLWarning) $result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The index is boxed and the Array value is sent as given. It must be serializable or remote;
     * otherwise marshalling fails with a RemoteException.
     */
    public void setArray(int parameterIndex, Array x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setArray_37, new Object[] { new Integer(parameterIndex), x }, 	-2042776626379691127L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the byte array with an explicit length. The stub passes length unchanged, whatever
     * x.length is.
     */
    public void setAsciiStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setAsciiStream_38, new Object[] { new Integer(parameterIndex), x, new Integer(length) }, -4906861015302062036L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The BigDecimal is serialized into the request together with the boxed index.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setBigDecimal_39, new Object[] { new Integer(parameterIndex), x }, -2846217185094030403L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as setAsciiStream: index, byte array and length, boxed into a three-element
     * array.
     */
    public void setBinaryStream(int parameterIndex, byte[] x, int length) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setBinaryStream_40, new Object[] { new Integer(parameterIndex), x, new Integer(length) }, 1962696619295250397L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Blob is sent as given, so it must be serializable or remote for marshalling to succeed.
     */
    public void setBlob(int parameterIndex, Blob x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setBlob_41, new Object[] { new Integer(parameterIndex), x }, -5824188079335701345L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The boolean is boxed with new Boolean so it fits into the argument array.
     */
    public void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setBoolean_42, new Object[] { new Integer(parameterIndex), new Boolean(x) }, 5440659775362843923L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The byte value is boxed with new Byte.
     */
    public void setByte(int parameterIndex, byte x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setByte_43, new Object[] { new Integer(parameterIndex), new Byte(x) }, 7902529955179421745L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The whole byte array goes into the request; a null array is sent as null.
     */
    public void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setBytes_44, new Object[] { new Integer(parameterIndex), x }, -2701269109390828654L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Characters are sent as a char array with a length, not as a Reader.
     */
    public void setCharacterStream(int parameterIndex, char[] x, int length) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setCharacterStream_45, new Object[] { new Integer(parameterIndex), x, new Integer(length) }, 6090483137021695745L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * As with setBlob, the Clob must be serializable or remote.
     */
    public void setClob(int parameterIndex, Clob x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setClob_46, new Object[] { new Integer(parameterIndex), x }, 2555432409882068199L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resolved on RemoteStatement and sends only the name, with no parameter index.
     */
    public void setCursorName(String name) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setCursorName_47, new Object[] { name }, 83962109329458467L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Date is serialized into the request next to the boxed index.
     */
    public void setDate(int parameterIndex, Date x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setDate_48, new Object[] { new Integer(parameterIndex), x }, 5616452370774689450L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Calendar is serialized too, so the server works on its own copy and does not change the
     * caller's object.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setDate_49, new Object[] { new Integer(parameterIndex), x, cal }, 416598721101576129L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The double value is boxed with new Double.
     */
    public void setDouble(int parameterIndex, double x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setDouble_50, new Object[] { new Integer(parameterIndex), new Double(x) }, 848306165035893574L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Statement-wide flag with no parameter index; the boolean is boxed before sending.
     */
    public void setEscapeProcessing(boolean enable) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setEscapeProcessing_51, new Object[] { new Boolean(enable) }, 	6726159292182129509L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the direction code boxed as an Integer; getFetchDirection reads it back from the
     * server.
     */
    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setFetchDirection_52, new Object[] { new Integer(direction) }, -6479048970646691135L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the row count boxed as an Integer.
     */
    public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setFetchSize_53, new Object[] { new Integer(rows) }, -5456843570850740908L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The float value is boxed with new Float.
     */
    public void setFloat(int parameterIndex, float x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setFloat_54, new Object[] { new Integer(parameterIndex), new Float(x) }, 8936522409159656758L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Example: setInt(2, 7) sends the array {Integer 2, Integer 7} together with the setInt hash.
     */
    public void setInt(int parameterIndex, int x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setInt_55, new Object[] { new Integer(parameterIndex), new Integer(x) }, -8613430194833757816L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The long value is boxed with new Long, while the index stays an Integer.
     */
    public void setLong(int parameterIndex, long x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setLong_56, new Object[] { new Integer(parameterIndex), new Long(x) }, 	-476347454338133775L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Statement-wide limit sent as a single boxed Integer.
     */
    public void setMaxFieldSize(int max) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setMaxFieldSize_57, new Object[] { new Integer(max) }, -3270821403985956312L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Row limit sent as a single boxed Integer.
     */
    public void setMaxRows(int max) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setMaxRows_58, new Object[] { new Integer(max) }, -6133013557093563493L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Both the index and the SQL type code are boxed as Integers.
     */
    public void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setNull_59, new Object[] { new Integer(parameterIndex), new Integer(sqlType) }, 2847204193854846365L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Adds the type name String as a third argument; a null name is sent as null.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setNull_60, new Object[] { new Integer(parameterIndex), new Integer(sqlType), typeName }, -2167346635854138859L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * x is sent as is, so it must be serializable or remote; a value that is neither fails
     * marshalling with a RemoteException.
     */
    public void setObject(int parameterIndex, Object x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setObject_61, new Object[] { new Integer(parameterIndex), x }, 6120519977431246094L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The target SQL type is boxed as the third argument.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setObject_62, new Object[] { new Integer(parameterIndex), x, new Integer(targetSqlType) }, -6206265085672273754L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Example: setObject(1, v, Types.DECIMAL, 2) sends {Integer 1, v, Integer of the DECIMAL code,
     * Integer 2}.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setObject_63, new Object[] { new Integer(parameterIndex), x, new Integer(targetSqlType), new Integer(scale) }, 7719569643235183545L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The timeout in seconds is sent as a single boxed Integer.
     */
    public void setQueryTimeout(int seconds) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setQueryTimeout_64, new Object[] { new Integer(seconds) }, -6751336869551275110L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Ref value is sent as given and must be serializable or remote.
     */
    public void setRef(int parameterIndex, Ref x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setRef_65, new Object[] { new Integer(parameterIndex), x }, -6644030061306933234L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The short value is boxed with new Short.
     */
    public void setShort(int parameterIndex, short x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setShort_66, new Object[] { new Integer(parameterIndex), new Short(x) }, 816494959323015564L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The String is serialized with the boxed index; a null value is sent as null.
     */
    public void setString(int parameterIndex, String x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setString_67, new Object[] { new Integer(parameterIndex), x }, -1169317951674270423L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Time value travels in the request next to the boxed index.
     */
    public void setTime(int parameterIndex, Time x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setTime_68, new Object[] { new Integer(parameterIndex), x }, -8173800765763783185L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Calendar overload; the Calendar is serialized along with the Time.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setTime_69, new Object[] { new Integer(parameterIndex), x, cal }, -2888143160072823813L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Timestamp is serialized into the request next to the boxed index.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setTimestamp_70, new Object[] { new Integer(parameterIndex), x }, -5202673311455095631L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Calendar overload of setTimestamp, sent as a three-element array.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setTimestamp_71, new Object[] { new Integer(parameterIndex), x, cal }, 2826297524077819833L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The URL is serializable, so it is sent by value with the boxed index; this is the last of
     * the forwarding methods.
     */
    public void setURL(int parameterIndex, URL x) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setURL_72, new Object[] { new Integer(parameterIndex), x }, -909821538205093934L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
}
