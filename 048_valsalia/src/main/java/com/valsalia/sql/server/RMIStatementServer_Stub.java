/*
 * Forwards each RemoteStatement call to a server-side object through the RemoteRef that a java.rmi
 * stub holds, so the local object keeps no statement state of its own. The static initializer
 * resolves one reflective Method per interface method before any instance can be built. Every
 * remote method hands invoke that Method, its arguments boxed into an Object array and a fixed
 * long, then casts or unboxes the reply. All of them share one exception filter, so apart from
 * errors a caller sees only runtime exceptions, RemoteException or SQLException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Extends RemoteStub, whose constructor keeps the RemoteRef in the inherited protected field ref
 * that every method here dereferences. It implements RemoteStatement so an instance can be used
 * wherever that interface is expected. Being final, no subclass can alter which Method and long
 * each call sends.
 */
public final class RMIStatementServer_Stub extends RemoteStub implements RemoteStatement, Remote {
    /**
     * RemoteStub is Serializable through RemoteObject, so instances can be written into object
     * streams. A reader holding this class with a different serialVersionUID rejects the stream
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * These Method handles are resolved once in the static initializer and shared by all
     * instances. Each must name a method of the class loaded as "com.valsalia.sql.rmi.RemoteStatement" with exactly
     * the parameter types given there. The four execute and four executeUpdate overloads are told
     * apart only by those parameter arrays.
     */
    private static Method addBatchMethod;
    private static Method cancelMethod;
    private static Method clearBatchMethod;
    private static Method clearWarningsMethod;
    private static Method closeMethod;
    private static Method executeSqlMethod;
    private static Method executeSqlFlagMethod;
    private static Method executeSqlIndexesMethod;
    private static Method executeSqlNamesMethod;
    private static Method executeBatchMethod;
    private static Method executeQueryMethod;
    private static Method executeUpdateSqlMethod;
    private static Method executeUpdateSqlFlagMethod;
    private static Method executeUpdateSqlIndexesMethod;
    private static Method executeUpdateSqlNamesMethod;
    private static Method getConnectionMethod;
    private static Method getFetchDirectionMethod;
    private static Method getFetchSizeMethod;
    private static Method getGeneratedKeysMethod;
    private static Method getMaxFieldSizeMethod;
    private static Method getMaxRowsMethod;
    private static Method getMoreResultsMethod;
    private static Method getMoreResultsCurrentMethod;
    private static Method getQueryTimeoutMethod;
    private static Method getResultSetMethod;
    private static Method getResultSetConcurrencyMethod;
    private static Method getResultSetHoldabilityMethod;
    private static Method getResultSetTypeMethod;
    private static Method getUpdateCountMethod;
    private static Method getWarningsMethod;
    private static Method setCursorNameMethod;
    private static Method setEscapeProcessingMethod;
    private static Method setFetchDirectionMethod;
    private static Method setFetchSizeMethod;
    private static Method setMaxFieldSizeMethod;
    private static Method setMaxRowsMethod;
    private static Method setQueryTimeoutMethod;
    /**
     * Cached Class objects that are filled in lazily inside the static initializer. Each lookup
     * first tests the field, loads the class only while it is still null, and stores the result,
     * so every later lookup reuses the same Class. They are package-private and not final, and the
     * initializer is the only code shown that assigns them.
     */
    static Class remoteStatementClass;
    static Class stringClass;
    /**
     * Holds int[], loaded below from its JVM binary name "[I", which Class.forName accepts for
     * array types; stringArrayClass likewise holds String[] loaded from "[Ljava.lang.String;".
     */
    static Class intArrayClass;
    static Class stringArrayClass;

    // Resolves the remote interface methods that are invoked through the RMI reference.
    static {
        // The lookups run in the order written. If one getMethod fails, the remaining Method
        // fields are never assigned and class initialization ends at that point.
        try {
         // On this first lookup remoteStatementClass and stringClass are still null, so both are
         // loaded and cached here. getMethod finds only public methods whose parameter types match
         // exactly, so this array must equal addBatch's declared parameter list, a single String.
         RMIStatementServer_Stub.addBatchMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("addBatch", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String"))});
         // new Class[0] asks for the overload with no parameters. A null array would be treated
         // the same way by getMethod.
         RMIStatementServer_Stub.cancelMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("cancel", new Class[0]);
         RMIStatementServer_Stub.clearBatchMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearBatch", new Class[0]);
         RMIStatementServer_Stub.clearWarningsMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearWarnings", new Class[0]);
         RMIStatementServer_Stub.closeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("close", new Class[0]);
         // This lookup and the next three all request "execute". Only the parameter arrays
         // (String), (String, int), (String, int[]) and (String, String[]) decide which overload
         // each field ends up holding.
         RMIStatementServer_Stub.executeSqlMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String"))});
         // Integer.TYPE is the Class for primitive int, not java.lang.Integer. Passing
         // Integer.class would ask for a different signature and throw NoSuchMethodException
         // unless the interface also declared one taking Integer.
         RMIStatementServer_Stub.executeSqlFlagMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), Integer.TYPE});
         // Resolves the int[] array class through loadClass on first use and caches it for the
         // matching executeUpdate lookup further down.
         RMIStatementServer_Stub.executeSqlIndexesMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), RMIStatementServer_Stub.intArrayClass != null ? RMIStatementServer_Stub.intArrayClass : (RMIStatementServer_Stub.intArrayClass = RMIStatementServer_Stub.loadClass("[I"))});
         RMIStatementServer_Stub.executeSqlNamesMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), RMIStatementServer_Stub.stringArrayClass != null ? RMIStatementServer_Stub.stringArrayClass : (RMIStatementServer_Stub.stringArrayClass = RMIStatementServer_Stub.loadClass("[Ljava.lang.String;"))});
         RMIStatementServer_Stub.executeBatchMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeBatch", new Class[0]);
         // executeQuery has a single overload taking a String, so a one-element parameter array is
         // enough to identify it.
         RMIStatementServer_Stub.executeQueryMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeQuery", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String"))});
         // This and the next three lookups mirror the four execute overloads for "executeUpdate",
         // with the same parameter arrays in the same order.
         RMIStatementServer_Stub.executeUpdateSqlMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String"))});
         RMIStatementServer_Stub.executeUpdateSqlFlagMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), Integer.TYPE});
         RMIStatementServer_Stub.executeUpdateSqlIndexesMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), RMIStatementServer_Stub.intArrayClass != null ? RMIStatementServer_Stub.intArrayClass : (RMIStatementServer_Stub.intArrayClass = RMIStatementServer_Stub.loadClass("[I"))});
         RMIStatementServer_Stub.executeUpdateSqlNamesMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String")), RMIStatementServer_Stub.stringArrayClass != null ? RMIStatementServer_Stub.stringArrayClass : (RMIStatementServer_Stub.stringArrayClass = RMIStatementServer_Stub.loadClass("[Ljava.lang.String;"))});
         RMIStatementServer_Stub.getConnectionMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getConnection", new Class[0]);
         RMIStatementServer_Stub.getFetchDirectionMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchDirection", new Class[0]);
         RMIStatementServer_Stub.getFetchSizeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchSize", new Class[0]);
         RMIStatementServer_Stub.getGeneratedKeysMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[0]);
         RMIStatementServer_Stub.getMaxFieldSizeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[0]);
         RMIStatementServer_Stub.getMaxRowsMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxRows", new Class[0]);
         // Two getMoreResults overloads exist: this one takes no parameters, and the following
         // lookup selects the one taking a primitive int.
         RMIStatementServer_Stub.getMoreResultsMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[0]);
         RMIStatementServer_Stub.getMoreResultsCurrentMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[]{Integer.TYPE});
         RMIStatementServer_Stub.getQueryTimeoutMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getQueryTimeout", new Class[0]);
         RMIStatementServer_Stub.getResultSetMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSet", new Class[0]);
         RMIStatementServer_Stub.getResultSetConcurrencyMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[0]);
         RMIStatementServer_Stub.getResultSetHoldabilityMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[0]);
         RMIStatementServer_Stub.getResultSetTypeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetType", new Class[0]);
         RMIStatementServer_Stub.getUpdateCountMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getUpdateCount", new Class[0]);
         RMIStatementServer_Stub.getWarningsMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getWarnings", new Class[0]);
         RMIStatementServer_Stub.setCursorNameMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setCursorName", new Class[]{RMIStatementServer_Stub.stringClass != null ? RMIStatementServer_Stub.stringClass : (RMIStatementServer_Stub.stringClass = RMIStatementServer_Stub.loadClass("java.lang.String"))});
         // Boolean.TYPE is the primitive boolean class, so this lookup matches
         // setEscapeProcessing(boolean) and not a method taking Boolean.
         RMIStatementServer_Stub.setEscapeProcessingMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[]{Boolean.TYPE});
         RMIStatementServer_Stub.setFetchDirectionMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchDirection", new Class[]{Integer.TYPE});
         RMIStatementServer_Stub.setFetchSizeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchSize", new Class[]{Integer.TYPE});
         RMIStatementServer_Stub.setMaxFieldSizeMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[]{Integer.TYPE});
         RMIStatementServer_Stub.setMaxRowsMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxRows", new Class[]{Integer.TYPE});
         // This is the last of the lookups. Once it succeeds, every Method field used by the
         // remote methods below is non-null.
         RMIStatementServer_Stub.setQueryTimeoutMethod = (RMIStatementServer_Stub.remoteStatementClass != null ? RMIStatementServer_Stub.remoteStatementClass : (RMIStatementServer_Stub.remoteStatementClass = RMIStatementServer_Stub.loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setQueryTimeout", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so Java rethrows it from the static initializer
            // unwrapped instead of in ExceptionInInitializerError. The class is then left
            // unusable, and later attempts to use it fail with NoClassDefFoundError. A
            // NoClassDefFoundError from loadClass is not caught here and leaves the initializer
            // the same way.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef passed here is the only link to the server object and is reached through the
     * inherited field ref. Nothing else is stored, so two stubs built on the same ref behave
     * identically.
     */
    public RMIStatementServer_Stub(final RemoteRef ref) {
        super(ref);
    }

    /**
     * sql travels as the only element of the argument array, and this void call discards invoke's
     * result. RuntimeException is caught first so unchecked exceptions are not wrapped by the
     * final branch. RemoteException and SQLException are rethrown unchanged. Any other checked
     * exception from invoke, which declares Exception, is wrapped.
     */
    public void addBatch(final String sql) throws RemoteException, SQLException {
        try {
            // The long literal fills RemoteRef.invoke's method-hash parameter and must stay paired
            // with addBatchMethod. Each remote method below passes its own constant alongside its
            // own Method.
            this.ref.invoke(this, RMIStatementServer_Stub.addBatchMethod, new Object[]{sql}, 7619638431406324265L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            // UnexpectedException is a subclass of RemoteException, so the wrapped failure still
            // matches the declared throws clause and keeps the original exception as its cause.
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * A method without parameters passes null in place of an argument array; every no-argument
     * method below does the same.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.cancelMethod, null, -5791435866744698102L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError with the same message,
     * because the static initializer catches only NoSuchMethodException. Class.forName(String)
     * uses the defining loader of this class, so the RemoteStatement interface must be visible to
     * that loader.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * No arguments and no result, so only the call itself and the shared exception filter remain.
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.clearBatchMethod, null, 7498885413679809968L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Any failure on the remote side reaches the caller through the same four catch branches as
     * every other method.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.clearWarningsMethod, null, 2259553930934852316L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The stub keeps no closed flag. After this returns, further calls are still sent through ref,
     * and the server side alone determines how they behave.
     */
    public void close() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.closeMethod, null, -4742752445160157748L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The reply is cast to Boolean and unboxed, so a reply of Boolean.TRUE returns true. A null
     * reply makes booleanValue throw NullPointerException, and a non-Boolean reply causes a
     * ClassCastException. Both are thrown inside the try and leave unchanged through the
     * RuntimeException branch.
     */
    public boolean execute(final String sql) throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.executeSqlMethod, new Object[]{sql}, 5532388664782861499L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * autokeys is boxed into an Integer so it fits the Object array. For example, sql with 1
     * travels as {sql, Integer 1}, and the paired Method, declared with int, tells the receiver to
     * treat it as a primitive.
     */
    public boolean execute(final String sql, final int autokeys) throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.executeSqlFlagMethod, new Object[]{sql, new Integer(autokeys)}, 6107407633881359335L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * columnIndexes travels as one element, not spread into the array. {1, 3} gives a two-element
     * argument array {sql, int[]{1, 3}}, and a null array travels as a null element.
     */
    public boolean execute(final String sql, final int[] columnIndexes) throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.executeSqlIndexesMethod, new Object[]{sql, columnIndexes}, -3698447907173699391L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Same shape as the int[] overload, with columnNames as the second element. The Method
     * resolved with the String[] class keeps the two overloads apart.
     */
    public boolean execute(final String sql, final String[] columnNames) throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.executeSqlNamesMethod, new Object[]{sql, columnNames}, -3670532465419115051L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The reply is cast directly to int[], so a null reply comes back as null instead of throwing,
     * unlike the methods that unbox a primitive. An array such as {1, 0, 2} is returned as it
     * arrives.
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            return (int[]) this.ref.invoke(this, RMIStatementServer_Stub.executeBatchMethod, null, -9084742821887616118L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The reply must implement RemoteResultSet or the cast fails. When the server returns an
     * exported remote object, RMI delivers a stub for it, so later calls on the result set also go
     * across the connection.
     */
    public RemoteResultSet executeQuery(final String sql) throws RemoteException, SQLException {
        try {
            return (RemoteResultSet) this.ref.invoke(this, RMIStatementServer_Stub.executeQueryMethod, new Object[]{sql}, 5818576943676558048L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The reply is cast to Integer and unboxed: a reply of Integer 3 returns 3. A null reply
     * throws NullPointerException through the RuntimeException branch.
     */
    public int executeUpdate(final String sql) throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.executeUpdateSqlMethod, new Object[]{sql}, 803751811537573849L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Sends {sql, Integer autokeys}; for example, flag 2 travels as Integer 2. The Integer reply
     * is unboxed into the returned count.
     */
    public int executeUpdate(final String sql, final int autokeys) throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.executeUpdateSqlFlagMethod, new Object[]{sql, new Integer(autokeys)}, 4123457203285882024L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The index array is passed as a single element beside sql, and the count reply is unboxed
     * exactly as for the other overloads.
     */
    public int executeUpdate(final String sql, final int[] columnIndexes) throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.executeUpdateSqlIndexesMethod, new Object[]{sql, columnIndexes}, 2176847357686501261L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Resolved against the String[] parameter list, so this overload and the int[] one reach
     * different server methods even though both send two arguments.
     */
    public int executeUpdate(final String sql, final String[] columnNames) throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.executeUpdateSqlNamesMethod, new Object[]{sql, columnNames}, 9028987872242585038L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * A null reply passes through the reference cast unchanged. Any non-null reply must implement
     * RemoteConnection.
     */
    public RemoteConnection getConnection() throws RemoteException, SQLException {
        try {
            return (RemoteConnection) this.ref.invoke(this, RMIStatementServer_Stub.getConnectionMethod, null, 2740252120041270324L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Returns whatever int the server reports, unboxed from the Integer reply, and no range check
     * is made here.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getFetchDirectionMethod, null, -3078175118119056800L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * A reply of Integer 50 returns 50. The value is not cached, so each call asks the server
     * again.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getFetchSizeMethod, null, -5194896717524842417L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Same pattern as executeQuery: the reply is cast to RemoteResultSet, and a null reply is
     * returned as null.
     */
    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        try {
            return (RemoteResultSet) this.ref.invoke(this, RMIStatementServer_Stub.getGeneratedKeysMethod, null, 5031105648854502300L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Unboxes the server's Integer reply. A missing reply surfaces as NullPointerException through
     * the RuntimeException branch.
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getMaxFieldSizeMethod, null, -2168767763294312415L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Each call is a full round trip, even though the value usually changes only through
     * setMaxRows.
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getMaxRowsMethod, null, 5635466899228813792L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Resolved with an empty parameter list, so it reaches the no-argument overload. The Boolean
     * reply is unboxed.
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.getMoreResultsMethod, null, 1134324667818227001L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * current is boxed into a one-element array {Integer current} and sent with the Method
     * resolved from Integer.TYPE, which keeps it apart from the no-argument overload.
     */
    public boolean getMoreResults(final int current) throws RemoteException, SQLException {
        try {
            return ((Boolean) this.ref.invoke(this, RMIStatementServer_Stub.getMoreResultsCurrentMethod, new Object[]{new Integer(current)}, 3717799946780810989L)).booleanValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Unboxes the Integer reply: a server value of 30 returns 30.
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getQueryTimeoutMethod, null, -5292570273248889913L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * A null reply survives the cast and is returned as null. Only a non-null object of another
     * type makes the cast fail.
     */
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        try {
            return (RemoteResultSet) this.ref.invoke(this, RMIStatementServer_Stub.getResultSetMethod, null, 3327553810953102251L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * An int getter like the others. Its Method and long are the only things that set it apart
     * from them.
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getResultSetConcurrencyMethod, null, -4049153649832076392L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Unboxes the Integer reply and gives back the server's value unchanged.
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getResultSetHoldabilityMethod, null, -2626371424048287049L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Follows the same round trip and unboxing as the other int getters.
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getResultSetTypeMethod, null, -6921553211959228000L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * The value is passed through as sent, so a reply of Integer -1 returns -1 with no
     * interpretation here.
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            return ((Integer) this.ref.invoke(this, RMIStatementServer_Stub.getUpdateCountMethod, null, -3543275723129294490L)).intValue();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * SQLWarning extends SQLException, but here it arrives as a return value, so it goes through
     * the cast and not through the SQLException catch branch.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            return (SQLWarning) this.ref.invoke(this, RMIStatementServer_Stub.getWarningsMethod, null, -5833290953717806512L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * name is sent as the single array element. A null name travels as a null element and is not
     * rejected on the client side.
     */
    public void setCursorName(final String name) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setCursorNameMethod, new Object[]{name}, 83962109329458467L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * enable is boxed into a Boolean to fit the Object array. The Method resolved from
     * Boolean.TYPE tells the receiver the parameter is a primitive boolean.
     */
    public void setEscapeProcessing(final boolean enable) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setEscapeProcessingMethod, new Object[]{new Boolean(enable)}, 6726159292182129509L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * direction is boxed into Integer and sent without any check of its value.
     */
    public void setFetchDirection(final int direction) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setFetchDirectionMethod, new Object[]{new Integer(direction)}, -6479048970646691135L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * rows is boxed; for example, 100 becomes the single element Integer 100. Any limit on the
     * value is left to the server.
     */
    public void setFetchSize(final int rows) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setFetchSizeMethod, new Object[]{new Integer(rows)}, -5456843570850740908L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * max is boxed and forwarded. The reply is ignored because the method is void.
     */
    public void setMaxFieldSize(final int max) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setMaxFieldSizeMethod, new Object[]{new Integer(max)}, -3270821403985956312L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * Boxes max into a one-element Object array and forwards it through setMaxRowsMethod with its
     * own hash.
     */
    public void setMaxRows(final int max) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setMaxRowsMethod, new Object[]{new Integer(max)}, -6133013557093563493L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }

    /**
     * seconds is boxed into Integer, so setQueryTimeout(30) sends {Integer 30}. Failures leave
     * through the same exception filter as every method above.
     */
    public void setQueryTimeout(final int seconds) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, RMIStatementServer_Stub.setQueryTimeoutMethod, new Object[]{new Integer(seconds)}, -6751336869551275110L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (SQLException ex3) {
            throw ex3;
        } catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
}
