/*
 * Forwards statement, prepared-statement and callable-parameter calls to a remote object over Java
 * RMI, acting as the client-side proxy for RemoteCallableParameters. Each interface method packs
 * its arguments into an Object array, boxing primitives on the way. It passes that array, a cached
 * reflection Method and a fixed long method hash to RemoteRef.invoke, then casts or unboxes what
 * comes back. The static initializer has to finish before any call can be made, because it
 * resolves every Method object and fills the shared Class caches through loadClass. Apart from
 * those static caches and the inherited ref field set by the constructor, instances hold no state,
 * so any pairing of calls, such as a getter followed by wasNull, depends wholly on the remote
 * object. Every method sorts failures the same way: runtime, remote and SQL exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteCallableParameters;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;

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
import java.util.Map;

/**
 * Extending RemoteStub gives the class the protected ref field that every method calls invoke on,
 * together with RemoteObject's serializability and its reference-based equality. Being final and
 * implementing Remote, an instance is what callers of RemoteCallableParameters actually hold on
 * the client side. Adding a method here requires a matching Method field, a lookup in the static
 * block and the hash the receiving side expects for that signature.
 */
public final class RMICallableStatementServer_Stub
        extends RemoteStub
        implements RemoteCallableParameters, Remote {
    /**
     * RemoteStub is Serializable, so this stub is itself serialized whenever it is passed or
     * returned through RMI. The sending and receiving JVMs must therefore agree on this value, or
     * deserializing the stub fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Together with the fields below, this forms 102 reflection handles with suffixes 0 through
     * 101, each filled exactly once by the static block and passed to RemoteRef.invoke by the
     * matching public method. The numeric suffix only tells apart overloads that share a name.
     * Pairing a method with the wrong handle would make the remote side run a different operation
     * than the one called.
     */
    private static java.lang.reflect.Method methodAddBatch0;
    private static java.lang.reflect.Method methodAddBatch1;
    private static java.lang.reflect.Method methodCancel2;
    private static java.lang.reflect.Method methodClearBatch3;
    private static java.lang.reflect.Method methodClearParameters4;
    private static java.lang.reflect.Method methodClearWarnings5;
    private static java.lang.reflect.Method methodClose6;
    /**
     * The five execute handles, suffixes 7 through 11, cover the no-argument form, the String
     * form, and the String form paired with an int, an int array or a String array. Each is
     * resolved by its exact parameter list, so reordering them in the static block would not
     * change which Method each field holds.
     */
    private static java.lang.reflect.Method methodExecute7;
    private static java.lang.reflect.Method methodExecute8;
    private static java.lang.reflect.Method methodExecute9;
    private static java.lang.reflect.Method methodExecute10;
    private static java.lang.reflect.Method methodExecute11;
    private static java.lang.reflect.Method methodExecuteBatch12;
    private static java.lang.reflect.Method methodExecuteQuery13;
    private static java.lang.reflect.Method methodExecuteQuery14;
    private static java.lang.reflect.Method methodExecuteUpdate15;
    private static java.lang.reflect.Method methodExecuteUpdate16;
    private static java.lang.reflect.Method methodExecuteUpdate17;
    private static java.lang.reflect.Method methodExecuteUpdate18;
    private static java.lang.reflect.Method methodExecuteUpdate19;
    private static java.lang.reflect.Method methodFindParameter20;
    private static java.lang.reflect.Method methodGetArray21;
    private static java.lang.reflect.Method methodGetBigDecimal22;
    private static java.lang.reflect.Method methodGetBigDecimal23;
    private static java.lang.reflect.Method methodGetBlob24;
    private static java.lang.reflect.Method methodGetBoolean25;
    private static java.lang.reflect.Method methodGetByte26;
    private static java.lang.reflect.Method methodGetBytes27;
    private static java.lang.reflect.Method methodGetClob28;
    private static java.lang.reflect.Method methodGetConnection29;
    private static java.lang.reflect.Method methodGetDate30;
    private static java.lang.reflect.Method methodGetDate31;
    private static java.lang.reflect.Method methodGetDouble32;
    private static java.lang.reflect.Method methodGetFetchDirection33;
    private static java.lang.reflect.Method methodGetFetchSize34;
    private static java.lang.reflect.Method methodGetFloat35;
    private static java.lang.reflect.Method methodGetGeneratedKeys36;
    private static java.lang.reflect.Method methodGetInt37;
    private static java.lang.reflect.Method methodGetLong38;
    private static java.lang.reflect.Method methodGetMaxFieldSize39;
    private static java.lang.reflect.Method methodGetMaxRows40;
    private static java.lang.reflect.Method methodGetMetaData41;
    private static java.lang.reflect.Method methodGetMoreResults42;
    private static java.lang.reflect.Method methodGetMoreResults43;
    private static java.lang.reflect.Method methodGetObject44;
    private static java.lang.reflect.Method methodGetObject45;
    private static java.lang.reflect.Method methodGetParameterMetaData46;
    private static java.lang.reflect.Method methodGetQueryTimeout47;
    private static java.lang.reflect.Method methodGetRef48;
    private static java.lang.reflect.Method methodGetResultSet49;
    private static java.lang.reflect.Method methodGetResultSetConcurrency50;
    private static java.lang.reflect.Method methodGetResultSetHoldability51;
    private static java.lang.reflect.Method methodGetResultSetType52;
    private static java.lang.reflect.Method methodGetShort53;
    private static java.lang.reflect.Method methodGetString54;
    private static java.lang.reflect.Method methodGetTime55;
    private static java.lang.reflect.Method methodGetTime56;
    private static java.lang.reflect.Method methodGetTimestamp57;
    private static java.lang.reflect.Method methodGetTimestamp58;
    private static java.lang.reflect.Method methodGetURL59;
    private static java.lang.reflect.Method methodGetUpdateCount60;
    private static java.lang.reflect.Method methodGetWarnings61;
    /**
     * The three registerOutParameter overloads differ only in their third parameter: none, an int
     * scale, or a String type name. The methods that use them therefore send two or three boxed
     * arguments.
     */
    private static java.lang.reflect.Method methodRegisterOutParameter62;
    private static java.lang.reflect.Method methodRegisterOutParameter63;
    private static java.lang.reflect.Method methodRegisterOutParameter64;
    private static java.lang.reflect.Method methodSetArray65;
    private static java.lang.reflect.Method methodSetAsciiStream66;
    private static java.lang.reflect.Method methodSetBigDecimal67;
    private static java.lang.reflect.Method methodSetBinaryStream68;
    private static java.lang.reflect.Method methodSetBlob69;
    private static java.lang.reflect.Method methodSetBoolean70;
    private static java.lang.reflect.Method methodSetByte71;
    private static java.lang.reflect.Method methodSetBytes72;
    private static java.lang.reflect.Method methodSetCharacterStream73;
    private static java.lang.reflect.Method methodSetClob74;
    private static java.lang.reflect.Method methodSetCursorName75;
    private static java.lang.reflect.Method methodSetDate76;
    private static java.lang.reflect.Method methodSetDate77;
    private static java.lang.reflect.Method methodSetDouble78;
    private static java.lang.reflect.Method methodSetEscapeProcessing79;
    private static java.lang.reflect.Method methodSetFetchDirection80;
    private static java.lang.reflect.Method methodSetFetchSize81;
    private static java.lang.reflect.Method methodSetFloat82;
    private static java.lang.reflect.Method methodSetInt83;
    private static java.lang.reflect.Method methodSetLong84;
    private static java.lang.reflect.Method methodSetMaxFieldSize85;
    private static java.lang.reflect.Method methodSetMaxRows86;
    private static java.lang.reflect.Method methodSetNull87;
    private static java.lang.reflect.Method methodSetNull88;
    private static java.lang.reflect.Method methodSetObject89;
    private static java.lang.reflect.Method methodSetObject90;
    private static java.lang.reflect.Method methodSetObject91;
    private static java.lang.reflect.Method methodSetQueryTimeout92;
    private static java.lang.reflect.Method methodSetRef93;
    private static java.lang.reflect.Method methodSetShort94;
    private static java.lang.reflect.Method methodSetString95;
    private static java.lang.reflect.Method methodSetTime96;
    private static java.lang.reflect.Method methodSetTime97;
    private static java.lang.reflect.Method methodSetTimestamp98;
    private static java.lang.reflect.Method methodSetTimestamp99;
    private static java.lang.reflect.Method methodSetURL100;
    private static java.lang.reflect.Method methodWasNull101;
    /**
     * Class objects cached by the static block so each name is loaded only once. The field names
     * describe a role, but each value is whatever loadClass returns for the string beside it.
     * RemoteStatementClass holds com.valsalia.sql.rmi.RemoteStatement, RemotePreparedStatementClass holds l, and
     * RemoteCallableParametersClass holds i. The fields are non-final because the null test in the
     * static block is what fills them.
     */
    static Class RemotePreparedStatementClass;
    static Class RemoteStatementClass;
    /**
     * Shared by every lookup whose signature includes a String. The ternary in the static block
     * loads the class the first time it is needed (at addBatch(String)), and later lookups reuse
     * the cached object instead of calling loadClass again.
     */
    static Class StringClass;
    /**
     * Filled with Class.forName("[I"), the JVM binary name of int[]. getMethod needs this exact
     * array class to match the execute and executeUpdate overloads that take column indexes.
     */
    static Class intArrayClass;
    /**
     * Filled from "[Ljava.lang.String;", the binary name of String[], which is the form
     * Class.forName requires for object arrays. It is used by the overloads that take column
     * names.
     */
    static Class stringArrayClass;
    static Class RemoteCallableParametersClass;
    static Class calendarClass;
    static Class mapClass;
    static Class sqlArrayClass;
    /**
     * Holds the byte[] class loaded from "[B". It is shared by setAsciiStream, setBinaryStream and
     * setBytes, so those stream setters transmit a byte array rather than an InputStream.
     */
    static Class byteArrayClass;
    static Class bigDecimalClass;
    static Class blobClass;
    /**
     * Holds char[] loaded from "[C". It is used only for the setCharacterStream lookup, whose
     * remote signature takes a char array and a length.
     */
    static Class charArrayClass;
    static Class clobClass;
    static Class sqlDateClass;
    static Class objectClass;
    static Class refClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    static Class urlClass;
    /**
     * Runs once, when the class is first initialized, and resolves every Method handle before any
     * stub method can execute. Each lookup follows the same pattern: it reuses a cached Class if
     * the field is already set, and otherwise loads the class and stores it, all inside a single
     * expression. A lookup that fails aborts class initialization, after which every attempt to
     * use the class fails with NoClassDefFoundError.
     */
    static
    {
        // Only NoSuchMethodException is caught here. A class that cannot be found surfaces instead
        // as the NoClassDefFoundError thrown by loadClass, which is an Error and passes straight
        // out of this block.
        try
        {
            // On this first lookup RemotePreparedStatementClass is still null, so the ternary
            // calls loadClass, assigns the result and immediately calls getMethod on it. An empty
            // Class array selects the no-argument addBatch, which keeps it apart from the String
            // overload resolved on the next statement.
            methodAddBatch0 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("addBatch", new Class[0]);
            // This is the first use of both RemoteStatementClass and StringClass, so both are
            // loaded and cached here. Every later lookup on either class takes the non-null branch
            // of its ternary and skips loadClass.
            methodAddBatch1 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("addBatch", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            // RemoteStatementClass was cached by the previous lookup, so only getMethod runs here.
            // A Class array of length zero means the method must take no parameters.
            methodCancel2 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("cancel", new Class[0]);
            methodClearBatch3 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearBatch", new Class[0]);
            methodClearParameters4 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("clearParameters", new Class[0]);
            methodClearWarnings5 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearWarnings", new Class[0]);
            methodClose6 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("close", new Class[0]);
            methodExecute7 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("execute", new Class[0]);
            methodExecute8 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            // Integer.TYPE is the Class for primitive int. getMethod matches parameter types
            // exactly, so passing Integer.class here would find no method and end in
            // NoSuchMethodError.
            methodExecute9 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),Integer.TYPE});
            // The parameter array mixes a cached class (StringClass) with one loaded on first use
            // (intArrayClass). Java evaluates array initializer elements left to right, so String
            // is resolved before int[].
            methodExecute10 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),intArrayClass != null ? intArrayClass
                   : (intArrayClass = loadClass("[I"))});
            // Resolves execute(String, String[]). The string array class is loaded here and reused
            // by the executeUpdate overload further down.
            methodExecute11 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),stringArrayClass != null ? stringArrayClass
                   : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
            methodExecuteBatch12 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeBatch", new Class[0]);
            methodExecuteQuery13 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeQuery", new Class[0]);
            methodExecuteQuery14 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeQuery", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            methodExecuteUpdate15 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[0]);
            methodExecuteUpdate16 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            methodExecuteUpdate17 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),Integer.TYPE});
            methodExecuteUpdate18 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),intArrayClass != null ? intArrayClass
                   : (intArrayClass = loadClass("[I"))});
            methodExecuteUpdate19 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String")),stringArrayClass != null ? stringArrayClass
                   : (stringArrayClass = loadClass("[Ljava.lang.String;"))});
            // This is the first lookup on RemoteCallableParametersClass, which loads the class and
            // caches it for every parameter getter that follows. findParameter takes one String
            // and is later invoked with the parameter name as its only argument.
            methodFindParameter20 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("findParameter", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            // Each single-index getter is resolved with one Integer.TYPE entry. At call time the
            // index is boxed into an Integer, which RMI marshals as the primitive int this
            // signature declares.
            methodGetArray21 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getArray", new Class[] {Integer.TYPE});
            methodGetBigDecimal22 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getBigDecimal", new Class[] {Integer.TYPE});
            // The two getBigDecimal handles differ only in the second Integer.TYPE entry, so
            // getMethod picks the index-and-scale overload here and the index-only overload on the
            // previous statement.
            methodGetBigDecimal23 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getBigDecimal", new Class[] {Integer.TYPE,Integer.TYPE});
            methodGetBlob24 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getBlob", new Class[] {Integer.TYPE});
            methodGetBoolean25 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getBoolean", new Class[] {Integer.TYPE});
            methodGetByte26 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getByte", new Class[] {Integer.TYPE});
            methodGetBytes27 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getBytes", new Class[] {Integer.TYPE});
            methodGetClob28 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getClob", new Class[] {Integer.TYPE});
            methodGetConnection29 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getConnection", new Class[0]);
            methodGetDate30 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getDate", new Class[] {Integer.TYPE});
            // This is the first use of calendarClass. The Calendar-taking overloads of getDate,
            // getTime, getTimestamp, setDate, setTime and setTimestamp all reuse the same cached
            // class.
            methodGetDate31 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getDate", new Class[] {Integer.TYPE,calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodGetDouble32 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getDouble", new Class[] {Integer.TYPE});
            methodGetFetchDirection33 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchDirection", new Class[0]);
            methodGetFetchSize34 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchSize", new Class[0]);
            methodGetFloat35 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getFloat", new Class[] {Integer.TYPE});
            methodGetGeneratedKeys36 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[0]);
            methodGetInt37 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getInt", new Class[] {Integer.TYPE});
            methodGetLong38 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getLong", new Class[] {Integer.TYPE});
            methodGetMaxFieldSize39 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[0]);
            methodGetMaxRows40 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxRows", new Class[0]);
            methodGetMetaData41 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("getMetaData", new Class[0]);
            methodGetMoreResults42 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[0]);
            methodGetMoreResults43 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[] {Integer.TYPE});
            methodGetObject44 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getObject", new Class[] {Integer.TYPE});
            // The raw java.util.Map class is loaded by name. getMethod ignores generic type
            // arguments, so this matches the remote getObject(int, Map) whatever element types the
            // interface declares.
            methodGetObject45 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getObject", new Class[] {Integer.TYPE,mapClass != null ? mapClass
                   : (mapClass = loadClass("java.util.Map"))});
            methodGetParameterMetaData46 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("getParameterMetaData", new Class[0]);
            methodGetQueryTimeout47 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getQueryTimeout", new Class[0]);
            methodGetRef48 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getRef", new Class[] {Integer.TYPE});
            methodGetResultSet49 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSet", new Class[0]);
            methodGetResultSetConcurrency50 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[0]);
            methodGetResultSetHoldability51 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[0]);
            methodGetResultSetType52 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetType", new Class[0]);
            methodGetShort53 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getShort", new Class[] {Integer.TYPE});
            methodGetString54 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getString", new Class[] {Integer.TYPE});
            methodGetTime55 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getTime", new Class[] {Integer.TYPE});
            methodGetTime56 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getTime", new Class[] {Integer.TYPE,calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodGetTimestamp57 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getTimestamp", new Class[] {Integer.TYPE});
            methodGetTimestamp58 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getTimestamp", new Class[] {Integer.TYPE,calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodGetURL59 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("getURL", new Class[] {Integer.TYPE});
            methodGetUpdateCount60 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getUpdateCount", new Class[0]);
            methodGetWarnings61 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getWarnings", new Class[0]);
            // registerOutParameter with two ints, parameter index and SQL type. Its siblings on
            // the next two statements add a scale or a type name.
            methodRegisterOutParameter62 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("registerOutParameter", new Class[] {Integer.TYPE,Integer.TYPE});
            methodRegisterOutParameter63 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("registerOutParameter", new Class[] {Integer.TYPE,
                                                                                                                                     Integer.TYPE,Integer.TYPE});
            // The third parameter class is StringClass, already cached by earlier lookups, so the
            // ternary takes its first branch and loadClass is not called again.
            methodRegisterOutParameter64 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("registerOutParameter", new Class[] {Integer.TYPE,Integer.TYPE,
                                                                                                                                    StringClass != null ? StringClass
                   :
                    (StringClass = loadClass("java.lang.String"))});
            // Setter lookups go back to RemotePreparedStatementClass, which is cached since the
            // very first statement. sqlArrayClass refers to java.sql.Array, not a Java array type.
            methodSetArray65 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setArray", new Class[] {Integer.TYPE,sqlArrayClass != null ? sqlArrayClass
                   : (sqlArrayClass = loadClass("java.sql.Array"))});
            // The stream setters are resolved with a byte[] body and an int length, so the remote
            // signature carries the data inline as an array instead of a stream object.
            methodSetAsciiStream66 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setAsciiStream", new Class[] {Integer.TYPE,
                                                                                                                           byteArrayClass != null ? byteArrayClass
                   : (byteArrayClass = loadClass("[B")),Integer.TYPE});
            methodSetBigDecimal67 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBigDecimal", new Class[] {Integer.TYPE,bigDecimalClass != null ? bigDecimalClass
                   : (bigDecimalClass = loadClass("java.math.BigDecimal"))});
            methodSetBinaryStream68 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBinaryStream", new Class[] {Integer.TYPE,
                                                                                                                              byteArrayClass != null ? byteArrayClass
                   : (byteArrayClass = loadClass("[B")),Integer.TYPE});
            methodSetBlob69 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBlob", new Class[] {Integer.TYPE,blobClass != null ? blobClass
                   : (blobClass = loadClass("java.sql.Blob"))});
            // Boolean.TYPE matches the primitive boolean parameter. The call site boxes the value
            // with new Boolean, and RMI unwraps it to fit this primitive slot.
            methodSetBoolean70 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBoolean", new Class[] {Integer.TYPE,Boolean.TYPE});
            methodSetByte71 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setByte", new Class[] {Integer.TYPE,Byte.TYPE});
            methodSetBytes72 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBytes", new Class[] {Integer.TYPE,byteArrayClass != null ? byteArrayClass
                   : (byteArrayClass = loadClass("[B"))});
            // char[] is loaded here from its binary name "[C", the only place that class is
            // needed.
            methodSetCharacterStream73 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setCharacterStream", new Class[] {Integer.TYPE,
                                                                                                                                   charArrayClass != null ? charArrayClass
                   : (charArrayClass = loadClass("[C")),Integer.TYPE});
            methodSetClob74 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setClob", new Class[] {Integer.TYPE,clobClass != null ? clobClass
                   : (clobClass = loadClass("java.sql.Clob"))});
            methodSetCursorName75 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setCursorName", new Class[] {StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            methodSetDate76 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] {Integer.TYPE,sqlDateClass != null ? sqlDateClass
                   : (sqlDateClass = loadClass("java.sql.Date"))});
            methodSetDate77 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] {Integer.TYPE,sqlDateClass != null ? sqlDateClass
                   : (sqlDateClass = loadClass("java.sql.Date")),calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodSetDouble78 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDouble", new Class[] {Integer.TYPE,Double.TYPE});
            methodSetEscapeProcessing79 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] {Boolean.TYPE});
            methodSetFetchDirection80 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchDirection", new Class[] {Integer.TYPE});
            methodSetFetchSize81 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchSize", new Class[] {Integer.TYPE});
            methodSetFloat82 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setFloat", new Class[] {Integer.TYPE,Float.TYPE});
            methodSetInt83 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setInt", new Class[] {Integer.TYPE,Integer.TYPE});
            methodSetLong84 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setLong", new Class[] {Integer.TYPE,Long.TYPE});
            methodSetMaxFieldSize85 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] {Integer.TYPE});
            methodSetMaxRows86 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxRows", new Class[] {Integer.TYPE});
            // The two setNull overloads are told apart by the trailing String type name present in
            // the second one.
            methodSetNull87 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] {Integer.TYPE,Integer.TYPE});
            methodSetNull88 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] {Integer.TYPE,Integer.TYPE,
                                                                                                                          StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            // Object.class is the parameter type, so this handle accepts any argument at the Java
            // level. Whether a given value can actually be sent is decided later, when RMI
            // marshals it.
            methodSetObject89 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] {Integer.TYPE,objectClass != null ? objectClass
                   : (objectClass = loadClass("java.lang.Object"))});
            methodSetObject90 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] {Integer.TYPE,objectClass != null ? objectClass
                   : (objectClass = loadClass("java.lang.Object")),Integer.TYPE});
            methodSetObject91 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] {Integer.TYPE,objectClass != null ? objectClass
                   : (objectClass = loadClass("java.lang.Object")),Integer.TYPE,Integer.TYPE});
            methodSetQueryTimeout92 = (RemoteStatementClass != null ? RemoteStatementClass
                   : (RemoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] {Integer.TYPE});
            methodSetRef93 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setRef", new Class[] {Integer.TYPE,refClass != null ? refClass
                   : (refClass = loadClass("java.sql.Ref"))});
            methodSetShort94 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setShort", new Class[] {Integer.TYPE,Short.TYPE});
            methodSetString95 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setString", new Class[] {Integer.TYPE,
                                                                                                                           StringClass != null ? StringClass
                   : (StringClass = loadClass("java.lang.String"))});
            methodSetTime96 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] {Integer.TYPE,sqlTimeClass != null ? sqlTimeClass
                   : (sqlTimeClass = loadClass("java.sql.Time"))});
            methodSetTime97 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] {Integer.TYPE,sqlTimeClass != null ? sqlTimeClass
                   : (sqlTimeClass = loadClass("java.sql.Time")),calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodSetTimestamp98 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] {Integer.TYPE,sqlTimestampClass != null ? sqlTimestampClass
                   : (sqlTimestampClass = loadClass("java.sql.Timestamp"))});
            methodSetTimestamp99 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] {Integer.TYPE,sqlTimestampClass != null ? sqlTimestampClass
                   : (sqlTimestampClass = loadClass("java.sql.Timestamp")),calendarClass != null ? calendarClass
                   : (calendarClass = loadClass("java.util.Calendar"))});
            methodSetURL100 = (RemotePreparedStatementClass != null ? RemotePreparedStatementClass
                   : (RemotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setURL", new Class[] {Integer.TYPE,urlClass != null ? urlClass
                   : (urlClass = loadClass("java.net.URL"))});
            // The final lookup. If it succeeds, every handle field is non-null before any instance
            // method can run, because class initialization completes before the constructor is
            // reachable.
            methodWasNull101 = (RemoteCallableParametersClass != null ? RemoteCallableParametersClass
                   : (RemoteCallableParametersClass = loadClass("com.valsalia.sql.rmi.RemoteCallableParameters"))).getMethod("wasNull", new Class[0]);
        }
        catch (NoSuchMethodException ex)
        {
            // Turns the checked NoSuchMethodException into an Error so it can leave a static
            // initializer. That makes class initialization fail with ExceptionInInitializerError,
            // and the class cannot be used in that JVM after that.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef passed here is stored by RemoteStub in the inherited ref field. Every method
     * below calls invoke on that field, so a stub built with a null ref would throw
     * NullPointerException on its first call.
     */
    public RMICallableStatementServer_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Invokes the no-argument addBatch remotely and returns nothing. This method sets the pattern
     * the others repeat: a single invoke, then catch clauses that rethrow the three declared kinds
     * unchanged and wrap anything else.
     */
    public void addBatch()
            throws RemoteException, SQLException
    {
        try
        {
            // A null argument array stands for a call with no arguments. The long constant is the
            // method hash given to RemoteRef.invoke, and it must equal the value the receiving
            // side associates with this signature, otherwise the call is rejected.
            this.ref.invoke(this, methodAddBatch0, null, 2935608626219641755L);
            return;
        }
        catch (RuntimeException ex)
        {
            // RuntimeException is caught first so that unchecked failures, including a
            // ClassCastException from a result cast in other methods, reach the caller unwrapped.
            // Without this clause the final catch of Exception would turn them into
            // UnexpectedException.
            throw ex;
        }
        catch (RemoteException ex)
        {
            // RemoteException is rethrown as is, so network, marshalling and unmarshalling
            // failures keep their original subclass, for example ConnectException or
            // MarshalException.
            throw ex;
        }
        catch (SQLException ex)
        {
            // A SQLException thrown by the remote implementation is deserialized and rethrown
            // here, so callers can handle database errors the same way as with a local statement.
            throw ex;
        }
        catch (Exception ex)
        {
            // Any checked exception that is neither RemoteException nor SQLException cannot be
            // rethrown under this method's throws clause. It is wrapped, and the original remains
            // available as the cause. Errors are not caught and propagate directly.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL text as the sole element of a one-slot argument array. A null sql is
     * marshalled as null, and whether that is accepted is up to the remote side.
     */
    public void addBatch(String sql)
            throws RemoteException, SQLException
    {
        try
        {
            // The String is serialized into the request, so the remote side works on its own copy,
            // and changes made there are never visible in the caller's variable.
            this.ref.invoke(this, methodAddBatch1, new Object[] {sql}, 7619638431406324265L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Asks the remote statement to cancel. Because the RMI call blocks until the remote method
     * returns, the call only takes effect promptly if the remote side can run it alongside the
     * operation being cancelled.
     */
    public void cancel()
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodCancel2, null, -5791435866744698102L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }

    }

    /**
     * Wraps Class.forName so the single-expression lookups in the static block can load classes
     * without a checked exception. A missing class becomes NoClassDefFoundError, which aborts
     * class initialization, carrying the original exception's message. Class.forName(String) uses
     * the loader that defined this stub class.
     */
    static Class loadClass(String className)
    {
        try
        {
            // Loads and initializes the named class. The name must be a binary name, for example
            // "[I" for int[] or "java.lang.String", as the calls in the static block use.
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Clears the remote batch with no arguments. Nothing is kept on the client, so a batch built
     * through addBatch lives only on the remote object.
     */
    public void clearBatch()
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodClearBatch3, null, 7498885413679809968L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resets parameter values held on the remote side. Setters invoked earlier on this stub never
     * stored anything locally, so there is no client-side state to clear.
     */
    public void clearParameters()
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodClearParameters4, null, -263608659435997163L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Clears remote warnings. A later getWarnings call fetches whatever the remote object holds at
     * that time, so clearing here affects that next call.
     */
    public void clearWarnings()
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodClearWarnings5, null, 2259553930934852316L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Closes the remote statement. The stub and its ref stay usable as Java objects, so any later
     * call still goes over the wire, and the remote object decides how to respond.
     */
    public void close()
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodClose6, null, -4742752445160157748L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The remote result arrives as a Boolean and is unboxed. If the remote side returned null, the
     * call to booleanValue would throw NullPointerException, which the first catch clause passes
     * through unchanged.
     */
    public boolean execute()
            throws RemoteException, SQLException
    {
        try
        {
            // The cast is checked at run time. A result of any other type throws
            // ClassCastException, which is rethrown as a RuntimeException rather than wrapped.
            return ((Boolean) this.ref.invoke(this, methodExecute7, null, 3463223940847454971L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL string and returns the remote boolean. The value is unboxed exactly as in the
     * no-argument execute above.
     */
    public boolean execute(String sql)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodExecute8, new Object[] {sql}, 5532388664782861499L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int is boxed with new Integer before it goes into the Object array, because
     * RemoteRef.invoke accepts only objects. For example, execute("x", 1) sends {"x", Integer 1}.
     */
    public boolean execute(String sql, int autoGeneratedKeys)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodExecute9, new Object[] {sql,new Integer(autoGeneratedKeys)}, 6107407633881359335L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int array is passed as one element of the argument array and serialized whole. A null
     * columnIndexes is sent as null, not as an empty array.
     */
    public boolean execute(String sql, int[] columnIndexes)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodExecute10, new Object[] {sql,columnIndexes}, -3698447907173699391L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Column names travel as a serialized String array. The result comes back and is unboxed as in
     * the other execute overloads.
     */
    public boolean execute(String sql, String[] columnNames)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodExecute11, new Object[] {sql,columnNames}, -3670532465419115051L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The remote int[] comes back as a deserialized copy and is cast directly. A null result is
     * returned as null, since no unboxing takes place.
     */
    public int[] executeBatch()
            throws RemoteException, SQLException
    {
        try
        {
            // A cast to an array type needs no unboxing. If the remote side returns an Integer[]
            // instead, the cast throws ClassCastException.
            return (int[]) this.ref.invoke(this, methodExecuteBatch12, null, -9084742821887616118L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns whatever object the remote side sends back as a RemoteResultSet. The cast only
     * succeeds if the deserialized result implements that interface, for example a stub for a
     * remote result set.
     */
    public RemoteResultSet executeQuery()
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteResultSet) this.ref.invoke(this, methodExecuteQuery13, null, 8451020523179502138L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL text and casts the reply to RemoteResultSet. A null reply is allowed and
     * returned as null.
     */
    public RemoteResultSet executeQuery(String sql)
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteResultSet) this.ref.invoke(this, methodExecuteQuery14, new Object[] {sql}, 5818576943676558048L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The update count is returned as an Integer and unboxed with intValue. For example, a remote
     * result of Integer 3 becomes 3 here.
     */
    public int executeUpdate()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodExecuteUpdate15, null, -5391660131987615760L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL string as the only argument and unboxes the Integer reply.
     */
    public int executeUpdate(String sql)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodExecuteUpdate16, new Object[] {sql}, 803751811537573849L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodExecuteUpdate17, new Object[] {sql,new Integer(autoGeneratedKeys)}, 4123457203285882024L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same call shape as execute(String, int[]), but it goes through the executeUpdate handle and
     * hash and unboxes an Integer instead of a Boolean.
     */
    public int executeUpdate(String sql, int[] columnIndexes)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodExecuteUpdate18, new Object[] {sql,columnIndexes}, 2176847357686501261L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The column-name array is sent as a serialized copy, and the remote Integer reply is unboxed.
     */
    public int executeUpdate(String sql, String[] columnNames)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodExecuteUpdate19, new Object[] {sql,columnNames}, 9028987872242585038L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resolves a parameter name to whatever int the remote side computes. The stub only transmits
     * the name and unboxes the answer, so the result can be fed into the index-based getters and
     * setters below.
     */
    public int findParameter(String parameterName)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodFindParameter20, new Object[] {parameterName}, 5663969283117331602L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches the value of a callable parameter as java.sql.Array. The reply must be serializable
     * or remote to arrive at all, and it is then cast to Array.
     */
    public Array getArray(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            // The index is boxed as an Integer. Nothing on the client checks its range, so an
            // index of 0 or below still goes over the wire and any rejection comes back as a
            // SQLException or a runtime exception.
            return (Array) this.ref.invoke(this, methodGetArray21, new Object[] {new Integer(parameterIndex)}, -7792963042823488397L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the remote BigDecimal as a deserialized copy. A null parameter value arrives as null
     * and is returned as null, since a cast of null succeeds.
     */
    public BigDecimal getBigDecimal(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (BigDecimal) this.ref.invoke(this, methodGetBigDecimal22, new Object[] {new Integer(parameterIndex)}, -5154625133273116701L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends both the index and the scale as boxed ints. The scale is only passed along; this stub
     * applies no rounding itself.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws RemoteException, SQLException
    {
        try
        {
            return (BigDecimal) this.ref.invoke(this, methodGetBigDecimal23, new Object[] {new Integer(parameterIndex),new Integer(scale)}, -5626884581796122666L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.sql.Blob. The Blob object the caller gets is whatever the remote
     * side serialized, which may be a copy or a remote reference.
     */
    public Blob getBlob(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Blob) this.ref.invoke(this, methodGetBlob24, new Object[] {new Integer(parameterIndex)}, 5574161282095129302L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * A null reply makes booleanValue throw NullPointerException, so the remote side has to return
     * a Boolean even for an SQL NULL parameter. Use wasNull afterwards to tell the two apart.
     */
    public boolean getBoolean(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodGetBoolean25, new Object[] {new Integer(parameterIndex)}, -4412255921050944242L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Byte reply. The reply must be exactly a Byte, because a remote Integer fails the
     * cast even if its value fits in a byte.
     */
    public byte getByte(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            // The primitive is rebuilt from the wrapper with byteValue, which performs no
            // conversion, since the cast has already fixed the wrapper type.
            return ((Byte) this.ref.invoke(this, methodGetByte26, new Object[] {new Integer(parameterIndex)}, -1772303693069577240L)).byteValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The byte array comes back as a deserialized copy, so changing it does not affect the
     * parameter held remotely.
     */
    public byte[] getBytes(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (byte[]) this.ref.invoke(this, methodGetBytes27, new Object[] {new Integer(parameterIndex)}, 8960337841029353676L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.sql.Clob. As with getBlob, the reply must survive serialization to
     * reach the caller.
     */
    public Clob getClob(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Clob) this.ref.invoke(this, methodGetClob28, new Object[] {new Integer(parameterIndex)}, 754673962981092252L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the remote connection reference. The cast to RemoteConnection requires the
     * deserialized object to implement it, as a stub would.
     */
    public RemoteConnection getConnection()
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteConnection) this.ref.invoke(this, methodGetConnection29, null, 2740252120041270324L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches a java.sql.Date parameter. The value is deserialized on the client, so it describes
     * the same instant the remote Date held.
     */
    public Date getDate(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Date) this.ref.invoke(this, methodGetDate30, new Object[] {new Integer(parameterIndex)}, 1190259894752840637L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Calendar is serialized and sent to the remote side. Any time-zone adjustment happens
     * there, and the Calendar the caller passed in is never changed by this call.
     */
    public Date getDate(int parameterIndex, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            return (Date) this.ref.invoke(this, methodGetDate31, new Object[] {new Integer(parameterIndex),cal}, 3667682814855678794L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Double reply. A null reply throws NullPointerException, and a Float reply throws
     * ClassCastException, both passed through as runtime exceptions.
     */
    public double getDouble(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Double) this.ref.invoke(this, methodGetDouble32, new Object[] {new Integer(parameterIndex)}, 1654380363545533473L)).doubleValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads the remote fetch direction as a boxed Integer and unboxes it. No value is cached
     * locally, so each call makes a round trip.
     */
    public int getFetchDirection()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetFetchDirection33, null, -3078175118119056800L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the remote fetch size. Like every getter here it makes a new remote call each time,
     * so reading it in a loop costs a round trip per read.
     */
    public int getFetchSize()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetFetchSize34, null, -5194896717524842417L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Float reply with floatValue, and requires that exact wrapper type.
     */
    public float getFloat(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Float) this.ref.invoke(this, methodGetFloat35, new Object[] {new Integer(parameterIndex)}, -8219364703771114119L)).floatValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the remote reply to RemoteResultSet. What the keys contain depends on an earlier
     * execute call made through this same remote object.
     */
    public RemoteResultSet getGeneratedKeys()
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteResultSet) this.ref.invoke(this, methodGetGeneratedKeys36, null, 5031105648854502300L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes an Integer parameter value. For example, a remote Integer 42 returns 42, while a
     * null reply throws NullPointerException.
     */
    public int getInt(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetInt37, new Object[] {new Integer(parameterIndex)}, 5407447468572015483L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Long. The reply must be a Long wrapper, because an Integer reply fails the cast
     * even when its value fits in a long.
     */
    public long getLong(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Long) this.ref.invoke(this, methodGetLong38, new Object[] {new Integer(parameterIndex)}, -1629083319047967793L)).longValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches the remote maximum field size as an int.
     */
    public int getMaxFieldSize()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetMaxFieldSize39, null, -2168767763294312415L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches the remote row limit as an int.
     */
    public int getMaxRows()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetMaxRows40, null, 5635466899228813792L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns result-set metadata for the remote prepared statement, cast to
     * RemoteResultSetMetaData.
     */
    public RemoteResultSetMetaData getMetaData()
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteResultSetMetaData) this.ref.invoke(this, methodGetMetaData41, null, 3585619626107918396L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the remote Boolean. Each call moves the remote statement forward, so calling it
     * twice skips a result.
     */
    public boolean getMoreResults()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodGetMoreResults42, null, 1134324667818227001L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the current argument and unboxes the Boolean reply. How the int is interpreted is
     * entirely up to the remote side.
     */
    public boolean getMoreResults(int current)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Boolean) this.ref.invoke(this, methodGetMoreResults43, new Object[] {new Integer(current)}, 3717799946780810989L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the remote result without any cast, so any serializable or remote type passes
     * straight through. This is the only getter here that cannot throw ClassCastException.
     */
    public Object getObject(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return this.ref.invoke(this, methodGetObject44, new Object[] {new Integer(parameterIndex)}, -3758744563710569865L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The map is serialized with its contents and sent to the remote side, so every key and value
     * must be serializable for marshalling to succeed. A failure there surfaces as a
     * RemoteException.
     */
    public Object getObject(int parameterIndex, Map map)
            throws RemoteException, SQLException
    {
        try
        {
            return this.ref.invoke(this, methodGetObject45, new Object[] {new Integer(parameterIndex),map}, 7327199046149765838L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.sql.ParameterMetaData, so the object sent back has to be
     * serializable or remote.
     */
    public ParameterMetaData getParameterMetaData()
            throws RemoteException, SQLException
    {
        try
        {
            return (ParameterMetaData) this.ref.invoke(this, methodGetParameterMetaData46, null, -3593422990218002854L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads the remote query timeout as a boxed Integer.
     */
    public int getQueryTimeout()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetQueryTimeout47, null, -5292570273248889913L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the remote reply to java.sql.Ref.
     */
    public Ref getRef(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Ref) this.ref.invoke(this, methodGetRef48, new Object[] {new Integer(parameterIndex)}, 9110741791615466032L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the current remote result set, or null when the remote side has none, since a null
     * reply passes the cast.
     */
    public RemoteResultSet getResultSet()
            throws RemoteException, SQLException
    {
        try
        {
            return (RemoteResultSet) this.ref.invoke(this, methodGetResultSet49, null, 3327553810953102251L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads remote result-set concurrency as an int.
     */
    public int getResultSetConcurrency()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetResultSetConcurrency50, null, -4049153649832076392L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads remote result-set holdability as an int.
     */
    public int getResultSetHoldability()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetResultSetHoldability51, null, -2626371424048287049L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reads the remote result-set type as an int. This is the last of the int-valued statement
     * getters, all of which follow the same unboxing path.
     */
    public int getResultSetType()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetResultSetType52, null, -6921553211959228000L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes a Short reply. It needs that exact wrapper type, just as getByte needs Byte.
     */
    public short getShort(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return ((Short) this.ref.invoke(this, methodGetShort53, new Object[] {new Integer(parameterIndex)}, -1863147783098317618L)).shortValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the String parameter value, or null when the remote side sends null. No unboxing is
     * involved, so null is not an error here.
     */
    public String getString(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (String) this.ref.invoke(this, methodGetString54, new Object[] {new Integer(parameterIndex)}, -4434556081578011009L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches a java.sql.Time parameter value, cast directly from the reply.
     */
    public Time getTime(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Time) this.ref.invoke(this, methodGetTime55, new Object[] {new Integer(parameterIndex)}, 528775739811492159L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the index together with the serialized Calendar, and casts the reply to Time.
     */
    public Time getTime(int parameterIndex, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            return (Time) this.ref.invoke(this, methodGetTime56, new Object[] {new Integer(parameterIndex),cal}, -1212845872071587933L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Fetches a java.sql.Timestamp. The value keeps its nanosecond field across serialization.
     */
    public Timestamp getTimestamp(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (Timestamp) this.ref.invoke(this, methodGetTimestamp57, new Object[] {new Integer(parameterIndex)}, 430588490300014049L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the index and the Calendar and casts the reply to Timestamp. The Calendar is only
     * passed along; the client applies no zone logic.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            return (Timestamp) this.ref.invoke(this, methodGetTimestamp58, new Object[] {new Integer(parameterIndex),cal}, 4663340503151994137L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Casts the reply to java.net.URL, which is serializable, so the URL object is rebuilt on the
     * client.
     */
    public URL getURL(int parameterIndex)
            throws RemoteException, SQLException
    {
        try
        {
            return (URL) this.ref.invoke(this, methodGetURL59, new Object[] {new Integer(parameterIndex)}, 6835407063706474871L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the remote update count. It follows the same Integer path as the other int getters.
     */
    public int getUpdateCount()
            throws RemoteException, SQLException
    {
        try
        {
            return ((Integer) this.ref.invoke(this, methodGetUpdateCount60, null, -3543275723129294490L)).intValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the remote warning chain as a deserialized SQLWarning. Linked warnings arrive as
     * well because they are serialized with it.
     */
    public SQLWarning getWarnings()
            throws RemoteException, SQLException
    {
        try
        {
            return (SQLWarning) this.ref.invoke(this, methodGetWarnings61, null, -5833290953717806512L);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Registers an out parameter remotely with two boxed ints. Any later getter for that index
     * reads remote state, so the registration has to reach the remote object before the execute
     * call that fills it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodRegisterOutParameter62, new Object[] {new Integer(parameterIndex),new Integer(sqlType)}, 2111261760301515371L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Adds a boxed scale as the third argument. The three values arrive in the order index, type,
     * scale.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodRegisterOutParameter63, new Object[] {new Integer(parameterIndex),new Integer(sqlType),new Integer(scale)}, 1499045283736576572L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the type name as a String after the two boxed ints. A null typeName is passed through
     * as null.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodRegisterOutParameter64, new Object[] {new Integer(parameterIndex),new Integer(sqlType),typeName}, -1572450688956410223L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the java.sql.Array argument into the request. An implementation that is neither
     * serializable nor remote fails during marshalling with a RemoteException, before the remote
     * method is even called.
     */
    public void setArray(int parameterIndex, Array x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetArray65, new Object[] {new Integer(parameterIndex),x}, -2042776626379691127L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the whole byte array plus a separate length. The stub does not trim the array to
     * length, so for example a 10-byte array with length 4 still transmits all 10 bytes.
     */
    public void setAsciiStream(int parameterIndex, byte[] x, int length)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetAsciiStream66, new Object[] {new Integer(parameterIndex),x,new Integer(length)}, -4906861015302062036L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the BigDecimal value, unscaled value and scale, for the remote setter. A null x
     * is sent as null.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetBigDecimal67, new Object[] {new Integer(parameterIndex),x}, -2846217185094030403L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as setAsciiStream: the full array travels, and length goes as a separate boxed
     * int that only the remote side interprets.
     */
    public void setBinaryStream(int parameterIndex, byte[] x, int length)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetBinaryStream68, new Object[] {new Integer(parameterIndex),x,new Integer(length)}, 1962696619295250397L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Blob argument must be serializable or remote to be marshalled. Otherwise the call fails
     * as a RemoteException before anything reaches the remote setter.
     */
    public void setBlob(int parameterIndex, Blob x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetBlob69, new Object[] {new Integer(parameterIndex),x}, -5824188079335701345L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the primitive with new Boolean, because the argument array holds only objects. RMI
     * writes it out as a primitive boolean to match the remote signature.
     */
    public void setBoolean(int parameterIndex, boolean x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetBoolean70, new Object[] {new Integer(parameterIndex),new Boolean(x)}, 5440659775362843923L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the byte with new Byte. The matching handle was resolved with Byte.TYPE, so the remote
     * side receives a primitive byte.
     */
    public void setByte(int parameterIndex, byte x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetByte71, new Object[] {new Integer(parameterIndex),new Byte(x)}, 7902529955179421745L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the byte array as a serialized copy, so later changes to the caller's array do not
     * reach the remote parameter.
     */
    public void setBytes(int parameterIndex, byte[] x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetBytes72, new Object[] {new Integer(parameterIndex),x}, -2701269109390828654L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the full char array and a separate length, so the remote side gets the characters
     * inline rather than a Reader.
     */
    public void setCharacterStream(int parameterIndex, char[] x, int length)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetCharacterStream73, new Object[] {new Integer(parameterIndex),x,new Integer(length)}, 6090483137021695745L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Clob has to be serializable or remote to be sent. A marshalling failure is a
     * RemoteException and is rethrown unchanged.
     */
    public void setClob(int parameterIndex, Clob x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetClob74, new Object[] {new Integer(parameterIndex),x}, 2555432409882068199L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the cursor name as the only argument.
     */
    public void setCursorName(String name)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetCursorName75, new Object[] {name}, 83962109329458467L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the java.sql.Date into the request as the second argument.
     */
    public void setDate(int parameterIndex, Date x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetDate76, new Object[] {new Integer(parameterIndex),x}, 5616452370774689450L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the Date and the Calendar as serialized copies. The remote side applies the calendar,
     * and the caller's Calendar object is left unchanged.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetDate77, new Object[] {new Integer(parameterIndex),x,cal}, 416598721101576129L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the double with new Double. The remote signature declares a primitive double, and RMI
     * converts the wrapper back to it.
     */
    public void setDouble(int parameterIndex, double x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetDouble78, new Object[] {new Integer(parameterIndex),new Double(x)}, 848306165035893574L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends a single boxed boolean. The setting lives only on the remote statement.
     */
    public void setEscapeProcessing(boolean enable)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetEscapeProcessing79, new Object[] {new Boolean(enable)}, 6726159292182129509L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the direction as an Integer. No validation happens on the client, so an unsupported
     * value is left to the remote side to reject.
     */
    public void setFetchDirection(int direction)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetFetchDirection80, new Object[] {new Integer(direction)}, -6479048970646691135L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the fetch size. A negative value is sent as is, and any error comes back from the
     * remote call.
     */
    public void setFetchSize(int rows)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetFetchSize81, new Object[] {new Integer(rows)}, -5456843570850740908L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the float with new Float to match the primitive float parameter in the remote
     * signature.
     */
    public void setFloat(int parameterIndex, float x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetFloat82, new Object[] {new Integer(parameterIndex),new Float(x)}, 8936522409159656758L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Both the index and the value are boxed as Integers. For example, setInt(2, 7) sends {Integer
     * 2, Integer 7}.
     */
    public void setInt(int parameterIndex, int x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetInt83, new Object[] {new Integer(parameterIndex),new Integer(x)}, -8613430194833757816L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the long with new Long next to the Integer index. The remote signature declares int
     * and long, in that order.
     */
    public void setLong(int parameterIndex, long x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetLong84, new Object[] {new Integer(parameterIndex),new Long(x)}, -476347454338133775L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the limit as a boxed Integer.
     */
    public void setMaxFieldSize(int max)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetMaxFieldSize85, new Object[] {new Integer(max)}, -3270821403985956312L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the row limit as a boxed Integer.
     */
    public void setMaxRows(int max)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetMaxRows86, new Object[] {new Integer(max)}, -6133013557093563493L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the index and the SQL type code as two boxed ints and leaves it to the remote side to
     * record the null.
     */
    public void setNull(int parameterIndex, int sqlType)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetNull87, new Object[] {new Integer(parameterIndex),new Integer(sqlType)}, 2847204193854846365L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Adds the type name as a third, String argument. Passing null for it is allowed at this
     * level.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetNull88, new Object[] {new Integer(parameterIndex),new Integer(sqlType),typeName}, -2167346635854138859L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends x as it is. Object-typed arguments must still be serializable or remote, so for
     * example a plain Thread fails to marshal and the call ends in a RemoteException.
     */
    public void setObject(int parameterIndex, Object x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetObject89, new Object[] {new Integer(parameterIndex),x}, 6120519977431246094L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Adds the target SQL type as a boxed int. The conversion of x happens on the remote side, not
     * here.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetObject90, new Object[] {new Integer(parameterIndex),x,new Integer(targetSqlType)}, -6206265085672273754L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends four arguments: the index, x, the target type and the scale, the last two boxed as
     * Integers.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetObject91, new Object[] {new Integer(parameterIndex),x,new Integer(targetSqlType),new Integer(scale)},
                            7719569643235183545L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the timeout as a boxed Integer. The client enforces no timeout of its own, so a
     * blocked remote call keeps waiting regardless of this value.
     */
    public void setQueryTimeout(int seconds)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetQueryTimeout92, new Object[] {new Integer(seconds)}, -6751336869551275110L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Ref argument has to be serializable or remote to marshal, just as for the other java.sql
     * object setters.
     */
    public void setRef(int parameterIndex, Ref x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetRef93, new Object[] {new Integer(parameterIndex),x}, -6644030061306933234L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the short with new Short to match the primitive short in the remote signature.
     */
    public void setShort(int parameterIndex, short x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetShort94, new Object[] {new Integer(parameterIndex),new Short(x)}, 816494959323015564L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the index and the String. A null x is passed along as null.
     */
    public void setString(int parameterIndex, String x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetString95, new Object[] {new Integer(parameterIndex),x}, -1169317951674270423L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the Time value as the second argument.
     */
    public void setTime(int parameterIndex, Time x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetTime96, new Object[] {new Integer(parameterIndex),x}, -8173800765763783185L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the Time and the Calendar. Both are serialized, so the caller's objects are unaffected
     * by anything the remote side does.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetTime97, new Object[] {new Integer(parameterIndex),x,cal}, -2888143160072823813L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the Timestamp, including its nanoseconds, as the second argument.
     */
    public void setTimestamp(int parameterIndex, Timestamp x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetTimestamp98, new Object[] {new Integer(parameterIndex),x}, -5202673311455095631L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the Timestamp and the Calendar, serialized in argument order.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetTimestamp99, new Object[] {new Integer(parameterIndex),x,cal}, 2826297524077819833L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Serializes the URL and sends it as the second argument.
     */
    public void setURL(int parameterIndex, URL x)
            throws RemoteException, SQLException
    {
        try
        {
            this.ref.invoke(this, methodSetURL100, new Object[] {new Integer(parameterIndex),x}, -909821538205093934L);
            return;
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Reports on the most recent getter call made against the remote object. The stub itself
     * remembers nothing, so any other remote call on the same object in between can change the
     * answer.
     */
    public boolean wasNull()
            throws RemoteException, SQLException
    {
        try
        {
            // A null reply throws NullPointerException in booleanValue. That exception passes
            // through the RuntimeException clause unwrapped.
            return ((Boolean) this.ref.invoke(this, methodWasNull101, null, -7446505872734854689L)).booleanValue();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

}
