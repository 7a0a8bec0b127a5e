/*
 * Presents a remote prepared statement to client code as a local object. Each public method packs
 * its arguments into an Object array, hands them to the RemoteRef given at construction together
 * with a cached reflective Method and a fixed long hash, and casts the returned Object back to the
 * declared type. The static initializer fills the 44 Method fields that the call methods read, so
 * it must finish before any call; if a lookup fails, the class cannot initialize. Every call
 * method shares one exception policy: runtime, remote and SQL failures pass through unchanged, and
 * any other checked failure is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Client-side proxy for a remote prepared statement. Every method forwards its call through the
 * inherited RemoteRef, and no statement state is kept on this side. It answers to both RemotePreparedStatement and RemoteStatement, so
 * one instance covers both remote interfaces.
 */
final public class RMIPreparedStatementServer_Stub extends RemoteStub implements com.valsalia.sql.remote.RemotePreparedStatement, Remote {

    /**
     * RemoteStub is serializable, so this value fixes the version of the stub's serialized form. A
     * JVM holding this class with a different value would reject a received stub with
     * InvalidClassException.
     */
    private final static long serialVersionUID = 2;

    /**
     * One reflective handle per remote operation, 44 in all. They are numbered 0 to 43 in
     * alphabetical order of method name, with overloads numbered one after another. Each is null
     * until the static initializer assigns it, and each call method passes its own handle to
     * RemoteRef.invoke to say which operation and signature it means.
     */
    private static Method $method_addBatch_0;

    private static Method $method_addBatch_1;

    private static Method $method_cancel_2;

    private static Method $method_clearBatch_3;

    private static Method $method_clearParameters_4;

    private static Method $method_clearWarnings_5;

    private static Method $method_close_6;

    /**
     * Slots 7 to 11 hold the five execute overloads in this order: String; String with int; String
     * with int[]; String with String[]; and the two-byte-array-plus-Object-array form. The call
     * methods below use them in the same order.
     */
    private static Method $method_execute_7;

    private static Method $method_execute_8;

    private static Method $method_execute_9;

    private static Method $method_execute_10;

    private static Method $method_execute_11;

    private static Method $method_executeBatch_12;

    /**
     * Slot 13 is executeQuery(String) and slot 14 is the three-array executeQuery, mirroring the
     * split between the String and array forms of execute.
     */
    private static Method $method_executeQuery_13;

    private static Method $method_executeQuery_14;

    /**
     * Slots 15 to 19 repeat the execute pattern for executeUpdate: four String-based forms, then
     * the three-array form.
     */
    private static Method $method_executeUpdate_15;

    private static Method $method_executeUpdate_16;

    private static Method $method_executeUpdate_17;

    private static Method $method_executeUpdate_18;

    private static Method $method_executeUpdate_19;

    private static Method $method_getFetchDirection_20;

    private static Method $method_getFetchSize_21;

    private static Method $method_getGeneratedKeys_22;

    private static Method $method_getMaxFieldSize_23;

    private static Method $method_getMaxRows_24;

    private static Method $method_getMetaData_25;

    /**
     * Slot 26 is getMoreResults with no argument and slot 27 is the overload taking a primitive
     * int.
     */
    private static Method $method_getMoreResults_26;

    private static Method $method_getMoreResults_27;

    private static Method $method_getParameterMetaData_28;

    private static Method $method_getQueryTimeout_29;

    private static Method $method_getResultSet_30;

    private static Method $method_getResultSetConcurrency_31;

    private static Method $method_getResultSetHoldability_32;

    private static Method $method_getResultSetType_33;

    private static Method $method_getUpdateCount_34;

    private static Method $method_getWarnings_35;

    private static Method $method_setCursorName_36;

    private static Method $method_setEscapeProcessing_37;

    private static Method $method_setFetchDirection_38;

    private static Method $method_setFetchSize_39;

    private static Method $method_setMaxFieldSize_40;

    private static Method $method_setMaxRows_41;

    /**
     * setParameters has the same byte[], byte[], Object[] shape as execute_11, executeQuery_14 and
     * executeUpdate_19.
     */
    private static Method $method_setParameters_42;

    private static Method $method_setQueryTimeout_43;

    /**
     * Holds the Class of RemotePreparedStatement, loaded on first use by a conditional expression
     * in the static initializer. The same expression appears in several lookups in the source and
     * may assign it, so the field cannot be final.
     */
    static Class $Class_com_valsalia_sql_remote_k;

    /**
     * Holds the Class of RemoteStatement and is filled the same way. Most lookups go through it:
     * 36 of the 44 handles, against 8 resolved on RemotePreparedStatement.
     */
    static Class $Class_com_valsalia_sql_remote_c;

    /**
     * Class of String, used as a parameter type in the addBatch, execute, executeQuery,
     * executeUpdate and setCursorName lookups.
     */
    static Class $Class_java_lang_String;

    /**
     * Class of int[], loaded by its JVM binary name "[I" and used for the execute and
     * executeUpdate overloads that take column indexes.
     */
    static Class $Class_array_int;

    /**
     * Class of String[], loaded by its binary name "[Ljava.lang.String;". It serves the execute
     * and executeUpdate overloads that take column names.
     */
    static Class $Class_array_String;

    /**
     * Class of byte[], loaded by the name "[B". The same field supplies both of the first two
     * parameter types in every three-array lookup.
     */
    static Class $Class_array_byte;

    /**
     * Class of Object[], used only as the third parameter type of the four three-array operations:
     * execute, executeQuery, executeUpdate and setParameters.
     */
    static Class $Class_array_Object;

    static {
        // Every lookup runs once, while the class initializes. Each call method can therefore read
        // its handle without checking for null.
        try {
            // The conditional loads the Class once, stores it, and reuses the stored value in
            // every later lookup. Methods are looked up on RemotePreparedStatement or on RemoteStatement, never on this class.
            $method_addBatch_0 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("addBatch", new Class[] {});
            // Overloads may sit on different interfaces. The no-argument addBatch is declared on
            // RemotePreparedStatement, while this String overload is declared on RemoteStatement.
            $method_addBatch_1 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("addBatch", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String });
            // Zero-argument lookups pass an empty Class array. getMethod then matches only the
            // public method with that name and no parameters, ignoring any overloads.
            $method_cancel_2 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("cancel", new Class[] {});
            $method_clearBatch_3 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("clearBatch", new Class[] {});
            // clearParameters is resolved on RemotePreparedStatement, like getMetaData and
            // getParameterMetaData. The handle records that interface as its declaring type.
            $method_clearParameters_4 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("clearParameters", new Class[] {});
            $method_clearWarnings_5 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("clearWarnings", new Class[] {});
            $method_close_6 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("close", new Class[] {});
            $method_execute_7 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("execute", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String });
            // Integer.TYPE is the Class of primitive int, so this matches execute(String, int).
            // Passing Integer.class instead would find no method, and getMethod would throw
            // NoSuchMethodException.
            $method_execute_8 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("execute", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, Integer.TYPE });
            // The first lookup that needs int[] loads and caches it here; executeUpdate_17 reuses
            // the cached Class.
            $method_execute_9 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("execute", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, $Class_array_int == null ? $Class_array_int = $load("[I") : $Class_array_int });
            $method_execute_10 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("execute", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, $Class_array_String == null ? $Class_array_String = $load("[Ljava.lang.String;") : $Class_array_String });
            // The three-array forms of execute, executeQuery, executeUpdate and setParameters all
            // come from RemotePreparedStatement. The String-based forms come from RemoteStatement.
            $method_execute_11 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("execute", new Class[] { $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_Object == null ? $Class_array_Object = $load("[Ljava.lang.Object;") : $Class_array_Object });
            $method_executeBatch_12 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeBatch", new Class[] {});
            $method_executeQuery_13 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeQuery", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String });
            // Both byte[] positions read the same cached field. The first position loads and
            // stores it if needed, so the second already sees it set.
            $method_executeQuery_14 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("executeQuery", new Class[] { $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_Object == null ? $Class_array_Object = $load("[Ljava.lang.Object;") : $Class_array_Object });
            $method_executeUpdate_15 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeUpdate", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String });
            $method_executeUpdate_16 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeUpdate", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, Integer.TYPE });
            $method_executeUpdate_17 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeUpdate", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, $Class_array_int == null ? $Class_array_int = $load("[I") : $Class_array_int });
            $method_executeUpdate_18 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("executeUpdate", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String, $Class_array_String == null ? $Class_array_String = $load("[Ljava.lang.String;") : $Class_array_String });
            $method_executeUpdate_19 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("executeUpdate", new Class[] { $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_Object == null ? $Class_array_Object = $load("[Ljava.lang.Object;") : $Class_array_Object });
            $method_getFetchDirection_20 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getFetchDirection", new Class[] {});
            $method_getFetchSize_21 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getFetchSize", new Class[] {});
            $method_getGeneratedKeys_22 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getGeneratedKeys", new Class[] {});
            $method_getMaxFieldSize_23 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getMaxFieldSize", new Class[] {});
            $method_getMaxRows_24 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getMaxRows", new Class[] {});
            $method_getMetaData_25 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("getMetaData", new Class[] {});
            $method_getMoreResults_26 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getMoreResults", new Class[] {});
            // This overload differs from slot 26 only by the primitive int parameter, so the two
            // handles name distinct remote operations.
            $method_getMoreResults_27 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getMoreResults", new Class[] { Integer.TYPE });
            $method_getParameterMetaData_28 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("getParameterMetaData", new Class[] {});
            $method_getQueryTimeout_29 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getQueryTimeout", new Class[] {});
            $method_getResultSet_30 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getResultSet", new Class[] {});
            $method_getResultSetConcurrency_31 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getResultSetConcurrency", new Class[] {});
            $method_getResultSetHoldability_32 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getResultSetHoldability", new Class[] {});
            $method_getResultSetType_33 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getResultSetType", new Class[] {});
            $method_getUpdateCount_34 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getUpdateCount", new Class[] {});
            $method_getWarnings_35 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("getWarnings", new Class[] {});
            $method_setCursorName_36 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setCursorName", new Class[] { $Class_java_lang_String == null ? $Class_java_lang_String = $load("java.lang.String") : $Class_java_lang_String });
            // Boolean.TYPE stands for primitive boolean, matching setEscapeProcessing(boolean)
            // rather than an overload taking a Boolean object.
            $method_setEscapeProcessing_37 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setEscapeProcessing", new Class[] { Boolean.TYPE });
            $method_setFetchDirection_38 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setFetchDirection", new Class[] { Integer.TYPE });
            $method_setFetchSize_39 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setFetchSize", new Class[] { Integer.TYPE });
            $method_setMaxFieldSize_40 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setMaxFieldSize", new Class[] { Integer.TYPE });
            $method_setMaxRows_41 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setMaxRows", new Class[] { Integer.TYPE });
            // setParameters takes the same three-array shape as the parameterised execute forms.
            // Keeping the types identical here and in the interface is what lets getMethod find
            // it.
            $method_setParameters_42 = ($Class_com_valsalia_sql_remote_k == null ? $Class_com_valsalia_sql_remote_k = $load("com.valsalia.sql.remote.RemotePreparedStatement") : $Class_com_valsalia_sql_remote_k).getMethod("setParameters", new Class[] { $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_byte == null ? $Class_array_byte = $load("[B") : $Class_array_byte, $Class_array_Object == null ? $Class_array_Object = $load("[Ljava.lang.Object;") : $Class_array_Object });
            // This is the last lookup. Once it returns, all 44 handles are set and the try block
            // completes normally.
            $method_setQueryTimeout_43 = ($Class_com_valsalia_sql_remote_c == null ? $Class_com_valsalia_sql_remote_c = $load("com.valsalia.sql.remote.RemoteStatement") : $Class_com_valsalia_sql_remote_c).getMethod("setQueryTimeout", new Class[] { Integer.TYPE });
        } catch (NoSuchMethodException ex) {
            // A lookup whose name or parameter types no longer match the interface ends here.
            // NoSuchMethodError is an Error, so it leaves the initializer unwrapped, the class
            // stays uninitialized, and later attempts to use it fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Takes the reference that will carry every call. The inherited ref field that each call
     * method reads is the one passed here, and nothing in this class replaces it later.
     */
    public RMIPreparedStatementServer_Stub(RemoteRef ref) {
        // RemoteStub's constructor stores the reference. No other per-instance state exists, so
        // two stubs built from the same reference behave identically.
        super(ref);
    }

    /**
     * Forwards the no-argument addBatch. null in place of an argument array stands for an empty
     * argument list, and whatever invoke returns is discarded because the method is void.
     */
    public void addBatch() throws RemoteException, SQLException {
        try {
            // The long argument is the method hash that RemoteRef.invoke sends to name the
            // operation. It belongs to this exact name and signature, so it must change together
            // with $method_addBatch_0 if the signature ever changes.
            this.ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
        } catch (RuntimeException ex) {
            // Unchecked failures from invoke are rethrown as they are. This clause must stay
            // before the catch of Exception, or those failures would be wrapped as undeclared
            // checked exceptions.
            throw ex;
        } catch (RemoteException ex) {
            // RemoteException covers communication and marshalling failures of the call. The
            // method declares it, so it reaches the caller unchanged.
            throw ex;
        } catch (SQLException ex) {
            // An SQLException that the remote method throws comes back out of invoke and reaches
            // the caller as itself, because the signature declares it.
            throw ex;
        } catch (Exception ex) {
            // invoke is declared to throw Exception, so this clause catches any remaining checked
            // type that the signature cannot declare. It wraps the exception with the original
            // kept as its cause.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards the String overload of addBatch. The string is the only element of a one-item
     * array, so a null string is still sent as one null argument rather than as no arguments.
     */
    public void addBatch(String $param_String_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_addBatch_1, new Object[] { $param_String_1 }, 7619638431406324265L);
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
     * Forwards cancel with no arguments. It returns only after invoke has returned or thrown, so
     * the caller learns of a failure through the usual exceptions.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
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
     * Loads a class by binary name with Class.forName, which also initializes it. The static
     * initializer calls it for every Class it needs.
     */
    static Class $load(String $className) {
        try {
            return Class.forName($className);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes NoClassDefFoundError carrying the original message. Being an
            // Error, it is not caught by the initializer's NoSuchMethodException clause and also
            // aborts class initialization.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Forwards clearBatch. Nothing is kept on this side, so any batch contents exist only on the
     * server.
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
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
     * Forwards clearParameters, resolved on RemotePreparedStatement. Parameters sent earlier
     * through setParameters or the three-array calls are held only on the server.
     */
    public void clearParameters() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_clearParameters_4, null, -263608659435997163L);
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
     * Forwards clearWarnings. A later getWarnings call makes its own round trip, so it reflects
     * the server's state after this call.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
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
     * Forwards close. Nothing on this side records that the statement was closed, so later calls
     * through this stub still go to the server, which decides how to answer them.
     */
    public void close() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_close_6, null, -4742752445160157748L);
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
     * The server's boolean comes back boxed and is unboxed by the cast and booleanValue. If the
     * reply were null or not a Boolean, the NullPointerException or ClassCastException is a
     * RuntimeException and leaves through the first catch unchanged.
     */
    public boolean execute(String $param_String_1) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_execute_7, new Object[] { $param_String_1 }, 5532388664782861499L);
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
     * The int is boxed into an Integer because the argument array holds only Objects. The Method
     * handle still describes the parameter as primitive int; for example, execute(sql, 1) sends
     * {sql, Integer 1}.
     */
    public boolean execute(String $param_String_1, int $param_int_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_execute_8, new Object[] { $param_String_1, new Integer($param_int_2) }, 6107407633881359335L);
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
     * The int array travels as a single element rather than being spread out. execute(sql, new
     * int[]{1, 2}) builds a two-element argument array whose second item is the whole int[].
     */
    public boolean execute(String $param_String_1, int[] $param_arrayOf_int_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_execute_9, new Object[] { $param_String_1, $param_arrayOf_int_2 }, -3698447907173699391L);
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
     * Same shape as the int[] overload, with a String[] as the second element. A null array is
     * sent as a null second element, and the reply is unboxed as for the other execute forms.
     */
    public boolean execute(String $param_String_1, String[] $param_arrayOf_String_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_execute_10, new Object[] { $param_String_1, $param_arrayOf_String_2 }, -3670532465419115051L);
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
     * Both byte arrays and the Object array are passed through as they are. What they encode is
     * decided by the receiving implementation of RemotePreparedStatement.
     */
    public boolean execute(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, Object[] $param_arrayOf_Object_3) throws RemoteException, SQLException {
        try {
            // The arrays keep the positions they arrived in. That order must match the byte[],
            // byte[], Object[] parameter types recorded in $method_execute_11.
            Object $result = this.ref.invoke(this, $method_execute_11, new Object[] { $param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_arrayOf_Object_3 }, -7554835199114664415L);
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
     * The reply is cast to int[] and returned as is, with no checks beyond the cast. Casting null
     * does not throw, so a null reply becomes a null return.
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeBatch_12, null, -9084742821887616118L);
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
     * The reply is cast to RemoteResultSet2 and handed back. If the server returns null, the
     * caller receives null, since a cast of null succeeds.
     */
    public RemoteResultSet2 executeQuery(String $param_String_1) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeQuery_13, new Object[] { $param_String_1 }, 8469171493510005979L);
            return ((RemoteResultSet2) $result);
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
     * Parameterised form of executeQuery with the three-array argument shape of setParameters. Its
     * result handling matches the String form above.
     */
    public RemoteResultSet2 executeQuery(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, Object[] $param_arrayOf_Object_3) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeQuery_14, new Object[] { $param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_arrayOf_Object_3 }, 5525590159288681362L);
            return ((RemoteResultSet2) $result);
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
     * The update count arrives as an Integer and is unboxed. A reply of Integer 3 returns 3, while
     * a null reply makes intValue throw NullPointerException, which passes through as a
     * RuntimeException.
     */
    public int executeUpdate(String $param_String_1) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeUpdate_15, new Object[] { $param_String_1 }, 803751811537573849L);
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
     * The int is boxed into the argument array as for execute(String, int). This overload differs
     * from that one only by its handle, its hash and the unboxed Integer result.
     */
    public int executeUpdate(String $param_String_1, int $param_int_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeUpdate_16, new Object[] { $param_String_1, new Integer($param_int_2) }, 4123457203285882024L);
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
     * Sends the SQL and the int[] as two elements and unboxes the Integer reply the same way as
     * the other executeUpdate forms.
     */
    public int executeUpdate(String $param_String_1, int[] $param_arrayOf_int_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeUpdate_17, new Object[] { $param_String_1, $param_arrayOf_int_2 }, 2176847357686501261L);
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
     * The String[] goes as one argument element, and the count comes back as an unboxed Integer.
     */
    public int executeUpdate(String $param_String_1, String[] $param_arrayOf_String_2) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeUpdate_18, new Object[] { $param_String_1, $param_arrayOf_String_2 }, 9028987872242585038L);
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
     * Array-based executeUpdate: the three arrays are passed in order and the reply is unboxed to
     * int. The arrays' contents are not examined on this side.
     */
    public int executeUpdate(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, Object[] $param_arrayOf_Object_3) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_executeUpdate_19, new Object[] { $param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_arrayOf_Object_3 }, 518004327477746568L);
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
     * Each getter is a separate round trip, and nothing is cached here. Two calls in a row can
     * return different values if the server's state changed between them.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getFetchDirection_20, null, -3078175118119056800L);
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
     * Reads back the value last accepted by the server. A setFetchSize call through this stub
     * changes nothing locally, so this getter is where the effect becomes visible.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getFetchSize_21, null, -5194896717524842417L);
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
     * Returns the reply cast to RemoteResultSet2, like executeQuery and getResultSet. A null reply
     * is returned as null.
     */
    public RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getGeneratedKeys_22, null, -1076802240554696813L);
            return ((RemoteResultSet2) $result);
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
     * The limit comes back as an Integer and is unboxed. A null reply would throw
     * NullPointerException through the first catch.
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getMaxFieldSize_23, null, -2168767763294312415L);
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
     * Same round trip and unboxing as getMaxFieldSize, using its own handle and hash.
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getMaxRows_24, null, 5635466899228813792L);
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
     * Result metadata comes from RemotePreparedStatement, while getResultSet and getGeneratedKeys come from RemoteStatement.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            // The reply is cast to RemoteResultSetMetaData. A reply of any other type raises
            // ClassCastException, which the first catch rethrows unchanged.
            Object $result = this.ref.invoke(this, $method_getMetaData_25, null, 4851149075635929936L);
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
     * Unboxes the Boolean reply. Whether the current result moved on is known only to the server;
     * this side keeps no result state.
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getMoreResults_26, null, 1134324667818227001L);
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
     * The int argument is boxed before sending. The reply is unboxed like the no-argument form,
     * but it goes through the slot 27 handle and its own hash.
     */
    public boolean getMoreResults(int $param_int_1) throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getMoreResults_27, new Object[] { new Integer($param_int_1) }, 3717799946780810989L);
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
     * The cast is to the java.sql interface rather than a remote type, so the reply object itself
     * must implement ParameterMetaData, or a ClassCastException passes through.
     */
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getParameterMetaData_28, null, -3593422990218002854L);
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
     * The timeout value set through setQueryTimeout is read back from the server and unboxed.
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getQueryTimeout_29, null, -5292570273248889913L);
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
     * Returns the reply cast to RemoteResultSet2. A null reply stays null, so callers must check
     * it rather than rely on an exception.
     */
    public RemoteResultSet2 getResultSet() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getResultSet_30, null, 2370709522628863648L);
            return ((RemoteResultSet2) $result);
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
     * Integer reply unboxed to int. This stub performs no range check on the value.
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getResultSetConcurrency_31, null, -4049153649832076392L);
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
     * Same pattern as getResultSetConcurrency, with its own handle and hash.
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getResultSetHoldability_32, null, -2626371424048287049L);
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
     * Same pattern again. A reply that is not an Integer fails at the cast with
     * ClassCastException.
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getResultSetType_33, null, -6921553211959228000L);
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
     * The count is unboxed from the Integer reply exactly as the server sent it.
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getUpdateCount_34, null, -3543275723129294490L);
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
     * Here the SQLWarning is a return value, not a thrown exception. It goes through the cast like
     * any result, not through the SQLException catch, and a null reply returns null.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            Object $result = this.ref.invoke(this, $method_getWarnings_35, null, -5833290953717806512L);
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
     * The cursor name travels as the single argument. A null name is sent as a null element, and
     * any SQLException the server raises comes back through the second-to-last rethrow.
     */
    public void setCursorName(String $param_String_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setCursorName_36, new Object[] { $param_String_1 }, 83962109329458467L);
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
     * new Boolean boxes the flag so it fits the Object array. The handle was looked up with
     * Boolean.TYPE, so it names the primitive-boolean method.
     */
    public void setEscapeProcessing(boolean $param_boolean_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setEscapeProcessing_37, new Object[] { new Boolean($param_boolean_1) }, 6726159292182129509L);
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
     * The direction is boxed into an Integer and sent without any check here. A value the server
     * rejects comes back as SQLException.
     */
    public void setFetchDirection(int $param_int_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setFetchDirection_38, new Object[] { new Integer($param_int_1) }, -6479048970646691135L);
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
     * Boxes the size and forwards it. The value takes effect only on the server and is visible
     * again only through getFetchSize.
     */
    public void setFetchSize(int $param_int_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setFetchSize_39, new Object[] { new Integer($param_int_1) }, -5456843570850740908L);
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
     * Boxes the limit and forwards it. Validating it is left entirely to the server.
     */
    public void setMaxFieldSize(int $param_int_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setMaxFieldSize_40, new Object[] { new Integer($param_int_1) }, -3270821403985956312L);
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
     * Same as setMaxFieldSize, using the setMaxRows handle and its own hash.
     */
    public void setMaxRows(int $param_int_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setMaxRows_41, new Object[] { new Integer($param_int_1) }, -6133013557093563493L);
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
     * Sends the two byte arrays and the Object array in order as a void call. The three-array
     * execute forms take the same shape, and this stub does not combine them; each call carries
     * its own arrays.
     */
    public void setParameters(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, Object[] $param_arrayOf_Object_3) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setParameters_42, new Object[] { $param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_arrayOf_Object_3 }, 5234691058683998549L);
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
     * Boxes the timeout and forwards it. Like every setter here, it returns only after the server
     * replies and keeps no local copy.
     */
    public void setQueryTimeout(int $param_int_1) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setQueryTimeout_43, new Object[] { new Integer($param_int_1) }, -6751336869551275110L);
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
