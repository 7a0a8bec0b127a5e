/*
 * Client-side proxy that forwards calls on the remote prepared-statement and statement interfaces
 * across Java RMI. When the class loads, its static block looks up one reflective Method per
 * remote operation on the interface that declares it, caching the interface and parameter classes
 * in static fields along the way. Each instance wraps the RemoteRef passed to its constructor.
 * Every method packs its arguments into an Object array, boxing primitives, and hands that array,
 * its cached Method and a fixed long to RemoteRef.invoke, then casts or unboxes the reply. Remote,
 * SQL and runtime exceptions pass through unchanged; any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLWarning;

/**
 * Extending RemoteStub supplies the inherited ref field that every method below calls through.
 * Implementing both remote interfaces lets callers that hold either type use one instance. The
 * class has no instance state of its own beyond that reference.
 */
public final class RMIPreparedStatementServer_Stub extends RemoteStub implements RemotePreparedStatement, RemoteStatement, Remote {
    /**
     * Fixes the serialized-form version of this class. The stub is Serializable through
     * RemoteObject, so the copies of the class on the sending and receiving JVMs must carry the
     * same value, or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * There is one Method per remote operation, each assigned once by the static block and never
     * changed afterwards. The numeric suffix only keeps overloads apart, such as the two addBatch
     * forms. Each method below passes its own field to ref.invoke, so pairing a call with the
     * wrong field would request a different operation on the server.
     */
    private static java.lang.reflect.Method $method_addBatch_0;
    private static java.lang.reflect.Method $method_addBatch_1;
    private static java.lang.reflect.Method $method_cancel_2;
    private static java.lang.reflect.Method $method_clearBatch_3;
    private static java.lang.reflect.Method $method_clearParameters_4;
    private static java.lang.reflect.Method $method_clearWarnings_5;
    private static java.lang.reflect.Method $method_close_6;
    /**
     * These are five execute overloads. The four that take SQL text are looked up on
     * RemoteStatement. The last one takes the three parameter arrays and is looked up on
     * RemotePreparedStatement.
     */
    private static java.lang.reflect.Method $method_execute_7;
    private static java.lang.reflect.Method $method_execute_8;
    private static java.lang.reflect.Method $method_execute_9;
    private static java.lang.reflect.Method $method_execute_10;
    private static java.lang.reflect.Method $method_execute_11;
    private static java.lang.reflect.Method $method_executeBatch_12;
    private static java.lang.reflect.Method $method_executeQuery_13;
    private static java.lang.reflect.Method $method_executeQuery_14;
    /**
     * The executeUpdate overloads split the same way as execute: four SQL-text forms from
     * RemoteStatement and one parameter-array form from RemotePreparedStatement.
     */
    private static java.lang.reflect.Method $method_executeUpdate_15;
    private static java.lang.reflect.Method $method_executeUpdate_16;
    private static java.lang.reflect.Method $method_executeUpdate_17;
    private static java.lang.reflect.Method $method_executeUpdate_18;
    private static java.lang.reflect.Method $method_executeUpdate_19;
    private static java.lang.reflect.Method $method_getFetchDirection_20;
    private static java.lang.reflect.Method $method_getFetchSize_21;
    private static java.lang.reflect.Method $method_getGeneratedKeys_22;
    private static java.lang.reflect.Method $method_getMaxFieldSize_23;
    private static java.lang.reflect.Method $method_getMaxRows_24;
    private static java.lang.reflect.Method $method_getMetaData_25;
    private static java.lang.reflect.Method $method_getMoreResults_26;
    private static java.lang.reflect.Method $method_getMoreResults_27;
    private static java.lang.reflect.Method $method_getParameterMetaData_28;
    private static java.lang.reflect.Method $method_getQueryTimeout_29;
    private static java.lang.reflect.Method $method_getResultSet_30;
    private static java.lang.reflect.Method $method_getResultSetConcurrency_31;
    private static java.lang.reflect.Method $method_getResultSetHoldability_32;
    private static java.lang.reflect.Method $method_getResultSetType_33;
    private static java.lang.reflect.Method $method_getUpdateCount_34;
    private static java.lang.reflect.Method $method_getWarnings_35;
    private static java.lang.reflect.Method $method_setCursorName_36;
    private static java.lang.reflect.Method $method_setEscapeProcessing_37;
    private static java.lang.reflect.Method $method_setFetchDirection_38;
    private static java.lang.reflect.Method $method_setFetchSize_39;
    private static java.lang.reflect.Method $method_setMaxFieldSize_40;
    private static java.lang.reflect.Method $method_setMaxRows_41;
    private static java.lang.reflect.Method $method_setParameters_42;
    private static java.lang.reflect.Method $method_setQueryTimeout_43;

    /**
     * These Class objects are cached lazily inside the static block. Each starts as null, is
     * loaded through loadClass the first time a lookup needs it, and is reused by every later
     * lookup. As a result, each name goes through Class.forName at most once.
     */
    static Class classRemotePreparedStatement;
    static Class classRemoteStatement;
    static Class classString;
    /**
     * The array classes for int[], String[], byte[] and Object[] let getMethod tell apart
     * overloads that share a name and a first parameter. For example, they separate
     * execute(String, int[]) from execute(String, String[]).
     */
    static Class arrayInt;
    static Class arrayString;
    static Class arrayByte;
    static Class arrayObject;

    //class load
    static {
        // Each getMethod call searches the given interface for a public method with exactly the
        // listed parameter types, in that order. The first miss throws NoSuchMethodException and
        // skips all remaining assignments.
        try {
            // The no-argument addBatch is looked up on RemotePreparedStatement. The String form
            // below is looked up on RemoteStatement. Each Method therefore comes from the
            // interface this stub uses for that call.
            $method_addBatch_0 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("addBatch", new Class[]{});
            // The ternary loads String the first time a lookup needs it. Every later String
            // parameter in this block reuses the cached class.
            $method_addBatch_1 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("addBatch",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String"))});
            $method_cancel_2 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("cancel", new Class[]{});
            $method_clearBatch_3 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("clearBatch", new Class[]{});
            // clearParameters is resolved on RemotePreparedStatement, the same interface used for
            // the other parameter-related operations below.
            $method_clearParameters_4 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("clearParameters", new Class[]{});
            $method_clearWarnings_5 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("clearWarnings", new Class[]{});
            $method_close_6 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("close", new Class[]{});
            $method_execute_7 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String"))});
            // Primitive parameter types come straight from int.class. Only reference and array
            // types go through loadClass.
            $method_execute_8 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[]{
                    classString != null ? classString : (classString = loadClass("java.lang.String")), int.class});
            // "[I" is the JVM binary name of int[]. Class.forName accepts array names in this
            // form, which is how the array parameter types are obtained.
            $method_execute_9 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String")),
                            arrayInt != null ? arrayInt : (arrayInt = loadClass("[I"))});
            // "[Ljava.lang.String;" names String[]. This is what separates this overload from the
            // int[] one just above.
            $method_execute_10 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String")),
                            arrayString != null ? arrayString
                                    : (arrayString = loadClass("[Ljava.lang.String;"))});
            // The prepared forms of execute, executeQuery, executeUpdate and setParameters all
            // take byte[], byte[], Object[] in that order. The byte[] class appears twice because
            // both leading parameters have that type; the second check finds it already cached.
            $method_execute_11 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("execute",
                    new Class[]{arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayObject != null ? arrayObject
                                    : (arrayObject = loadClass("[Ljava.lang.Object;"))});
            $method_executeBatch_12 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("executeBatch", new Class[]{});
            $method_executeQuery_13 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeQuery",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String"))});
            // This is the prepared form of executeQuery, matched on the same three array types as
            // the prepared execute above.
            $method_executeQuery_14 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeQuery",
                    new Class[]{arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayObject != null ? arrayObject
                                    : (arrayObject = loadClass("[Ljava.lang.Object;"))});
            $method_executeUpdate_15 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String"))});
            $method_executeUpdate_16 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String")), int.class});
            $method_executeUpdate_17 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String")),
                            arrayInt != null ? arrayInt : (arrayInt = loadClass("[I"))});
            $method_executeUpdate_18 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String")),
                            arrayString != null ? arrayString
                                    : (arrayString = loadClass("[Ljava.lang.String;"))});
            // This is the prepared form of executeUpdate, again matched on byte[], byte[],
            // Object[].
            $method_executeUpdate_19 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeUpdate",
                    new Class[]{arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayObject != null ? arrayObject
                                    : (arrayObject = loadClass("[Ljava.lang.Object;"))});
            $method_getFetchDirection_20 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("getFetchDirection", new Class[]{});
            $method_getFetchSize_21 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchSize",
                    new Class[]{});
            $method_getGeneratedKeys_22 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("getGeneratedKeys", new Class[]{});
            $method_getMaxFieldSize_23 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxFieldSize",
                    new Class[]{});
            $method_getMaxRows_24 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxRows",
                    new Class[]{});
            $method_getMetaData_25 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getMetaData",
                    new Class[]{});
            $method_getMoreResults_26 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("getMoreResults", new Class[]{});
            // getMoreResults has a no-argument form and an int form. The single int.class entry
            // selects the second overload.
            $method_getMoreResults_27 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement")))
                    .getMethod("getMoreResults", new Class[]{int.class});
            $method_getParameterMetaData_28 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod(
                    "getParameterMetaData", new Class[]{});
            $method_getQueryTimeout_29 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getQueryTimeout",
                    new Class[]{});
            $method_getResultSet_30 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSet",
                    new Class[]{});
            $method_getResultSetConcurrency_31 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod(
                    "getResultSetConcurrency", new Class[]{});
            $method_getResultSetHoldability_32 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod(
                    "getResultSetHoldability", new Class[]{});
            $method_getResultSetType_33 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetType",
                    new Class[]{});
            $method_getUpdateCount_34 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getUpdateCount",
                    new Class[]{});
            $method_getWarnings_35 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getWarnings",
                    new Class[]{});
            $method_setCursorName_36 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setCursorName",
                    new Class[]{
                            classString != null ? classString
                                    : (classString = loadClass("java.lang.String"))});
            // boolean.class matches the primitive boolean parameter. The call later boxes its
            // argument as a Boolean to fit the Object array.
            $method_setEscapeProcessing_37 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setEscapeProcessing",
                    new Class[]{boolean.class});
            $method_setFetchDirection_38 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchDirection",
                    new Class[]{int.class});
            $method_setFetchSize_39 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchSize",
                    new Class[]{int.class});
            $method_setMaxFieldSize_40 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxFieldSize",
                    new Class[]{int.class});
            $method_setMaxRows_41 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxRows",
                    new Class[]{int.class});
            // setParameters shares the three-array signature with the prepared execute methods. It
            // is resolved on RemotePreparedStatement.
            $method_setParameters_42 = (classRemotePreparedStatement != null ? classRemotePreparedStatement
                    : (classRemotePreparedStatement = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("setParameters",
                    new Class[]{arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayByte != null ? arrayByte : (arrayByte = loadClass("[B")),
                            arrayObject != null ? arrayObject
                                    : (arrayObject = loadClass("[Ljava.lang.Object;"))});
            $method_setQueryTimeout_43 = (classRemoteStatement != null ? classRemoteStatement
                    : (classRemoteStatement = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setQueryTimeout",
                    new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            // If the interfaces no longer declare a method with one of these signatures, this
            // Error propagates out of the static initializer and class initialization fails. Later
            // uses of the class then raise NoClassDefFoundError instead of running with null
            // Method fields. A missing class from loadClass also escapes, because only
            // NoSuchMethodException is caught here.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * constructor
     */
    public RMIPreparedStatementServer_Stub(RemoteRef ref) {
        // RemoteStub keeps this reference as the ref field. Every call on this instance is sent
        // through it to the remote object it designates. A null reference would make every call
        // fail with NullPointerException.
        super(ref);
    }

    /**
     * @throws RemoteException
     */
    public void addBatch() throws RemoteException, java.sql.SQLException {
        try {
            // A null argument array stands for a call with no parameters. The long after the
            // Method is the method hash that RemoteRef.invoke uses to identify the operation. It
            // must agree with the hash the server side computes for the same signature, or the
            // call is not matched.
            ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
        } catch (RuntimeException e) {
            // Catch order matters. RuntimeException, RemoteException and SQLException are rethrown
            // as they are before the last clause catches Exception. Putting the Exception clause
            // first would not compile.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is itself a RemoteException. A checked exception the signature
            // does not declare therefore reaches the caller as a remote failure, with the original
            // exception kept as its cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @throws RemoteException
     */
    public void addBatch(String sql) throws RemoteException, java.sql.SQLException {
        try {
            // The SQL text is the only element of the argument array. A String is serializable, so
            // it is sent by value to the server.
            ref.invoke(this, $method_addBatch_1, new java.lang.Object[]{sql}, 7619638431406324265L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @throws RemoteException
     */
    public void cancel() throws RemoteException, java.sql.SQLException {
        try {
            // RemoteRef.invoke blocks until the reply or a failure comes back. cancel therefore
            // returns only after the server has answered this request.
            ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the Class object associated with the class or interface with
     * the given string name.
     * @param className
     * @return
     */
    static Class loadClass(String className) {
        // Only the static block uses this helper. Turning ClassNotFoundException into
        // NoClassDefFoundError means the ternary expressions in that block need no
        // checked-exception handling of their own.
        try {
            // With one argument, Class.forName resolves the name through the class loader that
            // defined this class, and initializes the class if needed.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message of the original exception is carried over; the exception itself is
            // not attached as a cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * @throws RemoteException
     */
    public void clearBatch() throws RemoteException, java.sql.SQLException {
        try {
            // Nothing is sent but the operation and its hash. The reply is discarded because
            // clearBatch returns nothing.
            ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @throws RemoteException
     */
    public void clearParameters() throws RemoteException, java.sql.SQLException {
        try {
            // This uses the Method looked up on RemotePreparedStatement. As with the other void
            // calls, whatever invoke returns is ignored.
            ref.invoke(this, $method_clearParameters_4, null, -263608659435997163L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @throws RemoteException
     */
    public void clearWarnings() throws RemoteException, java.sql.SQLException {
        try {
            // Same shape as clearBatch: null argument array, reply discarded, and the same
            // four-way exception handling.
            ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @throws RemoteException
     */
    public void close() throws RemoteException, java.sql.SQLException {
        try {
            // Closing only sends the request. This stub keeps its ref, so a later call still goes
            // to the same remote object, and how that call turns out is up to the server.
            ref.invoke(this, $method_close_6, null, -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @return <code>true</code> if the first result is a <code>ResultSet</code>
     * object; <code>false</code> if the first result is an update
     * count or there is no result
     * @throws RemoteException
     */
    public boolean execute(String sql) throws RemoteException, java.sql.SQLException {
        // A reply that is not a Boolean raises ClassCastException. That is a runtime exception, so
        // the first catch rethrows it unwrapped. A null reply would fail with NullPointerException
        // at booleanValue.
        try {
            // Results of primitive type come back boxed, and the Boolean cast plus booleanValue
            // unwrap them.
            return ((java.lang.Boolean) ref.invoke(this, $method_execute_7,
                    new java.lang.Object[]{sql}, 5532388664782861499L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param autoGeneratedKeys
     * @return boolean
     * @throws RemoteException
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws RemoteException, java.sql.SQLException {
        try {
            return ((java.lang.Boolean) ref.invoke(this, $method_execute_8,
                    new java.lang.Object[]{sql, new Integer(autoGeneratedKeys)}, 6107407633881359335L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param columnIndexes
     * @return boolean
     * @throws RemoteException
     */
    public boolean execute(String sql, int[] columnIndexes) throws RemoteException, java.sql.SQLException {
        try {
            // The int[] travels as a single element, not spread out. For example, columns {1, 3}
            // go as one int[] of length 2 in slot 1, after the SQL text in slot 0.
            return ((java.lang.Boolean) ref.invoke(this, $method_execute_9, new java.lang.Object[]{sql, columnIndexes},
                    -3698447907173699391L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param columnNames
     * @return boolean
     * @throws RemoteException
     */
    public boolean execute(String sql, String[] columnNames) throws RemoteException, java.sql.SQLException {
        try {
            // The column names likewise travel as one String[] in slot 1. The Method chosen, with
            // its String[] parameter, is what tells this apart from the int[] overload.
            return ((java.lang.Boolean) ref.invoke(this, $method_execute_10, new java.lang.Object[]{sql, columnNames},
                    -3670532465419115051L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param parameterTypes
     * @param parameterFlags
     * @param parameterValues
     * @return boolean
     * @throws RemoteException
     */
    public boolean execute(byte[] parameterTypes, byte[] parameterFlags, Object[] parameterValues) throws RemoteException, java.sql.SQLException {
        try {
            // The three arrays are sent in the declared order, matching the byte[], byte[],
            // Object[] lookup. Every element of parameterValues must be serializable. If one is
            // not, marshalling fails inside invoke and the caller gets a RemoteException.
            return ((java.lang.Boolean) ref.invoke(this, $method_execute_11, new java.lang.Object[]{parameterTypes, parameterFlags, parameterValues},
                    -7554835199114664415L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int[]
     * @throws RemoteException
     */
    public int[] executeBatch() throws RemoteException, java.sql.SQLException {
        try {
            // The reply is cast straight to int[]. No unboxing step is needed, because an array of
            // primitives is already an object.
            return (int[]) ref.invoke(this, $method_executeBatch_12, null, -9084742821887616118L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @return RemoteResultSet
     * @throws RemoteException
     */
    public RemoteResultSet executeQuery(String sql) throws RemoteException, java.sql.SQLException {
        try {
            // The reply is cast to RemoteResultSet. A null reply passes the cast and is returned
            // to the caller as null.
            return (RemoteResultSet) ref.invoke(this, $method_executeQuery_13, new java.lang.Object[]{sql},
                    1871836932745852252L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param parameterTypes
     * @param parameterFlags
     * @param parameterValues
     * @return RemoteResultSet
     * @throws RemoteException
     */
    public RemoteResultSet executeQuery(byte[] parameterTypes, byte[] parameterFlags, Object[] parameterValues) throws RemoteException,
            java.sql.SQLException {
        try {
            // This is the prepared counterpart of executeQuery(String). It sends the same three
            // arrays as setParameters and casts the reply the same way.
            return (RemoteResultSet) ref.invoke(this, $method_executeQuery_14,
                    new java.lang.Object[]{parameterTypes, parameterFlags, parameterValues}, -5062949168885882368L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @return int
     * @throws RemoteException
     */
    public int executeUpdate(String sql) throws RemoteException, java.sql.SQLException {
        try {
            // The update count arrives boxed as an Integer. intValue unwraps it, and a reply of
            // any other type raises ClassCastException, which is rethrown unwrapped.
            return ((java.lang.Integer) ref.invoke(this, $method_executeUpdate_15, new java.lang.Object[]{sql},
                    803751811537573849L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param autoGeneratedKeys
     * @return int
     * @throws RemoteException
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws RemoteException, java.sql.SQLException {
        try {
            // Boxing works as in execute(String, int): the int flag becomes an Integer in slot 1
            // and is unwrapped again on the server.
            return ((java.lang.Integer) ref.invoke(this, $method_executeUpdate_16,
                    new java.lang.Object[]{sql, new Integer(autoGeneratedKeys)}, 4123457203285882024L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param columnIndexes
     * @return int
     * @throws RemoteException
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws RemoteException, java.sql.SQLException {
        try {
            // Same argument layout as execute(String, int[]), but the reply is unboxed from
            // Integer instead of Boolean.
            return ((java.lang.Integer) ref.invoke(this, $method_executeUpdate_17, new java.lang.Object[]{sql, columnIndexes},
                    2176847357686501261L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param sql
     * @param columnNames
     * @return int
     * @throws RemoteException
     */
    public int executeUpdate(String sql, String[] columnNames) throws RemoteException, java.sql.SQLException {
        try {
            // Same argument layout as execute(String, String[]); the reply is unboxed as an
            // Integer.
            return ((java.lang.Integer) ref.invoke(this, $method_executeUpdate_18, new java.lang.Object[]{sql, columnNames},
                    9028987872242585038L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param parameterTypes
     * @param parameterFlags
     * @param parameterValues
     * @return int
     * @throws RemoteException
     */
    public int executeUpdate(byte[] parameterTypes, byte[] parameterFlags, Object[] parameterValues) throws RemoteException, java.sql.SQLException {
        try {
            // This is the prepared counterpart of executeUpdate(String). Its three arrays match
            // the lookup in the static block, and the Integer reply is unboxed.
            return ((java.lang.Integer) ref.invoke(this, $method_executeUpdate_19,
                    new java.lang.Object[]{parameterTypes, parameterFlags, parameterValues}, 518004327477746568L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return <code>ResultSet.FETCH_FORWARD ResultSet.FETCH_REVERSE</code> or
     * <code>ResultSet.FETCH_UNKNOWN</code>
     * @throws RemoteException
     */
    public int getFetchDirection() throws RemoteException, java.sql.SQLException {
        try {
            // No arguments are needed, so null is passed. The direction value the server returns
            // is unboxed from Integer unchanged.
            return ((java.lang.Integer) ref.invoke(this, $method_getFetchDirection_20, null,
                    -3078175118119056800L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return the number of result rows for ResultSet objects generated by this
     * <code>Statement</code> object
     * @throws RemoteException
     */
    public int getFetchSize() throws RemoteException, java.sql.SQLException {
        try {
            // The fetch size is only read remotely; this stub keeps no local copy, so every call
            // costs a round trip.
            return ((java.lang.Integer) ref.invoke(this, $method_getFetchSize_21, null, -5194896717524842417L))
                    .intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return RemoteResultSet
     * @throws RemoteException
     */
    public RemoteResultSet getGeneratedKeys() throws RemoteException, java.sql.SQLException {
        try {
            // The generated-keys result is cast to RemoteResultSet exactly like the query results
            // above.
            return (RemoteResultSet) ref.invoke(this, $method_getGeneratedKeys_22, null, -7073960192107694509L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getMaxFieldSize() throws RemoteException, java.sql.SQLException {
        try {
            // Each getter re-reads the value from the server on every call, since nothing is
            // cached in the stub.
            return ((java.lang.Integer) ref.invoke(this, $method_getMaxFieldSize_23, null, -2168767763294312415L))
                    .intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getMaxRows() throws RemoteException, java.sql.SQLException {
        try {
            // The maximum row limit comes back boxed as an Integer and is unwrapped here.
            return ((java.lang.Integer) ref.invoke(this, $method_getMaxRows_24, null, 5635466899228813792L))
                    .intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return RemoteResultSetMetaData
     * @throws RemoteException
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, java.sql.SQLException {
        try {
            // The reply is cast to the remote metadata interface. This getter uses the Method
            // looked up on RemotePreparedStatement.
            return (RemoteResultSetMetaData) ref.invoke(this, $method_getMetaData_25, null, 7874591084950949044L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return boolean
     * @throws RemoteException
     */
    public boolean getMoreResults() throws RemoteException, java.sql.SQLException {
        try {
            // Whether another result is available comes back as a Boolean, unwrapped the same way
            // as in the execute methods.
            return ((java.lang.Boolean) ref.invoke(this, $method_getMoreResults_26, null,
                    1134324667818227001L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param current
     * @return boolean
     * @throws RemoteException
     */
    public boolean getMoreResults(int current) throws RemoteException, java.sql.SQLException {
        try {
            // The current-result flag is boxed into an Integer, so the call matches the int
            // overload selected in the static block.
            return ((java.lang.Boolean) ref.invoke(this, $method_getMoreResults_27,
                    new java.lang.Object[]{new Integer(current)}, 3717799946780810989L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return ParameterMetaData
     * @throws RemoteException
     */
    public java.sql.ParameterMetaData getParameterMetaData() throws RemoteException, java.sql.SQLException {
        try {
            // Unlike getMetaData, the reply here is cast to the JDBC ParameterMetaData type itself
            // rather than to a remote interface.
            return (java.sql.ParameterMetaData) ref.invoke(this, $method_getParameterMetaData_28, null, -3593422990218002854L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getQueryTimeout() throws RemoteException, java.sql.SQLException {
        try {
            // The timeout value is unboxed from Integer. Like every getter here, it reflects only
            // what the server reports.
            return ((java.lang.Integer) ref.invoke(this, $method_getQueryTimeout_29, null, -5292570273248889913L))
                    .intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return RemoteResultSet
     * @throws RemoteException
     */
    public RemoteResultSet getResultSet() throws RemoteException, java.sql.SQLException {
        try {
            // The current result is cast to RemoteResultSet. A null reply passes the cast and is
            // returned as null.
            return (RemoteResultSet) ref.invoke(this, $method_getResultSet_30, null, 854849156399826447L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getResultSetConcurrency() throws RemoteException, java.sql.SQLException {
        try {
            // The concurrency mode arrives as an Integer and is returned as the server reports it.
            return ((java.lang.Integer) ref
                    .invoke(this, $method_getResultSetConcurrency_31, null, -4049153649832076392L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getResultSetHoldability() throws RemoteException, java.sql.SQLException {
        try {
            // The holdability value is unwrapped from the Integer reply without further checks.
            return ((java.lang.Integer) ref.invoke(this, $method_getResultSetHoldability_32, null,
                    -2626371424048287049L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getResultSetType() throws RemoteException, java.sql.SQLException {
        try {
            // The result-set type is unwrapped from the Integer reply without further checks.
            return ((java.lang.Integer) ref.invoke(this, $method_getResultSetType_33, null,
                    -6921553211959228000L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return int
     * @throws RemoteException
     */
    public int getUpdateCount() throws RemoteException, java.sql.SQLException {
        try {
            // The update count is unboxed; a null reply would fail with NullPointerException at
            // intValue.
            return ((java.lang.Integer) ref.invoke(this, $method_getUpdateCount_34, null, -3543275723129294490L))
                    .intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @return SQLWarning
     * @throws RemoteException
     */
    public java.sql.SQLWarning getWarnings() throws RemoteException, java.sql.SQLException {
        try {
            // The cast uses the imported SQLWarning, which is the same class as the declared
            // java.sql.SQLWarning return type. A null reply is returned as null.
            return (SQLWarning) ref.invoke(this, $method_getWarnings_35, null, -5833290953717806512L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param name
     * @throws RemoteException
     */
    public void setCursorName(String name) throws RemoteException, java.sql.SQLException {
        try {
            // The cursor name is sent as the only argument. The void reply is discarded.
            ref.invoke(this, $method_setCursorName_36, new java.lang.Object[]{name}, 83962109329458467L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param enable
     * @throws RemoteException
     */
    public void setEscapeProcessing(boolean enable) throws RemoteException, java.sql.SQLException {
        try {
            // The boolean flag is boxed as a Boolean so it can sit in the Object array. It matches
            // the boolean.class parameter in the lookup.
            ref.invoke(this, $method_setEscapeProcessing_37, new java.lang.Object[]{new Boolean(enable)}, 6726159292182129509L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param direction
     * @throws RemoteException
     */
    public void setFetchDirection(int direction) throws RemoteException, java.sql.SQLException {
        try {
            // The direction is boxed into an Integer. Whether the value is acceptable is decided
            // on the server, since this stub does no checks.
            ref.invoke(this, $method_setFetchDirection_38, new java.lang.Object[]{new Integer(direction)}, -6479048970646691135L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param rows
     * @throws RemoteException
     */
    public void setFetchSize(int rows) throws RemoteException, java.sql.SQLException {
        try {
            // The row count is boxed and forwarded unchanged. A negative or zero value reaches the
            // server as it is.
            ref.invoke(this, $method_setFetchSize_39, new java.lang.Object[]{new Integer(rows)}, -5456843570850740908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param max
     * @throws RemoteException
     */
    public void setMaxFieldSize(int max) throws RemoteException, java.sql.SQLException {
        try {
            // The limit is forwarded as an Integer. Like the other setters, this stub applies no
            // range check.
            ref.invoke(this, $method_setMaxFieldSize_40, new java.lang.Object[]{new Integer(max)},
                    -3270821403985956312L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param max
     * @throws RemoteException
     */
    public void setMaxRows(int max) throws RemoteException, java.sql.SQLException {
        try {
            // The row limit is boxed and sent; the void reply is ignored.
            ref.invoke(this, $method_setMaxRows_41, new java.lang.Object[]{new Integer(max)}, -6133013557093563493L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param parameterTypes
     * @param parameterFlags
     * @param parameterValues
     * @throws RemoteException
     */
    public void setParameters(byte[] parameterTypes, byte[] parameterFlags, Object[] parameterValues) throws RemoteException, java.sql.SQLException {
        try {
            // The three arrays travel in the same order and types as in the prepared execute
            // calls. Values that cannot be serialized fail inside invoke as a RemoteException.
            ref.invoke(this, $method_setParameters_42, new java.lang.Object[]{parameterTypes, parameterFlags, parameterValues}, 5234691058683998549L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @param seconds
     * @throws RemoteException
     */
    public void setQueryTimeout(int seconds) throws RemoteException, java.sql.SQLException {
        try {
            // The timeout in seconds is boxed and sent. Any SQLException the server raises reaches
            // the caller unchanged through the catch below.
            ref.invoke(this, $method_setQueryTimeout_43, new java.lang.Object[]{new Integer(seconds)}, -6751336869551275110L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            // As in every method here, only checked exceptions outside the declared ones end up
            // wrapped in UnexpectedException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
