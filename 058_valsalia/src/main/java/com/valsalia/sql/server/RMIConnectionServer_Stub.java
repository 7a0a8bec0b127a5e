/*
 * Forwards each call on the RemoteConnection interface over Java RMI. Each public method puts its
 * arguments into an Object array and passes that array to the inherited RemoteRef's invoke,
 * together with a cached reflective Method and a long constant. It then casts or unboxes the reply
 * to the declared return type. The Method objects are looked up once in the static initializer,
 * which resolves the interface, String and Map classes through classForName and keeps them in
 * static fields. Every method follows one exception rule: RuntimeException, RemoteException and
 * SQLException pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteCallableStatement;
import com.valsalia.sql.rmi.RemoteDatabaseMetaData;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.sql.rmi.RemoteConnection;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;

/**
 * An instance holds no state of its own beyond the RemoteRef stored by RemoteStub. All cached
 * Method and Class objects are static, so every stub in the JVM reads the same ones once class
 * initialization has finished.
 */
public final class RMIConnectionServer_Stub extends RemoteStub implements RemoteConnection, Remote {
    
    /**
     * RemoteStub makes the stub Serializable, so the stub object itself can be sent between JVMs.
     * Deserialization compares this value with the receiving class's own value and rejects the
     * stream with InvalidClassException when they differ.
     */
    private static final long serialVersionUID = 2;
    /**
     * There is one Method per forwarded interface method, 24 in all. Each is set only by the
     * static initializer and read only as the second argument to ref.invoke. The numeric suffix
     * numbers the fields in order and tells overloads apart: createStatement_3 is the no-argument
     * form and createStatement_4 the (int, int) form, and prepareCall_14/15 and
     * prepareStatement_16/17 are split the same way.
     */
    private static Method $method_clearWarnings_0;
    private static Method $method_close_1;
    private static Method $method_commit_2;
    private static Method $method_createStatement_3;
    private static Method $method_createStatement_4;
    private static Method $method_getAutoCommit_5;
    private static Method $method_getCatalog_6;
    private static Method $method_getMetaData_7;
    private static Method $method_getTransactionIsolation_8;
    private static Method $method_getTypeMap_9;
    private static Method $method_getWarnings_10;
    private static Method $method_isClosed_11;
    private static Method $method_isReadOnly_12;
    private static Method $method_nativeSQL_13;
    private static Method $method_prepareCall_14;
    private static Method $method_prepareCall_15;
    private static Method $method_prepareStatement_16;
    private static Method $method_prepareStatement_17;
    private static Method $method_rollback_18;
    private static Method $method_setAutoCommit_19;
    private static Method $method_setCatalog_20;
    private static Method $method_setReadOnly_21;
    private static Method $method_setTransactionIsolation_22;
    private static Method $method_setTypeMap_23;
    // Class references resolved lazily by name on first use
    static java.lang.Class connectionClass;
    /**
     * This is the parameter type for every lookup that takes a String: nativeSQL, both prepareCall
     * forms, both prepareStatement forms and setCatalog. The nativeSQL lookup is the first to find
     * it null and fill it, and the later lookups reuse it.
     */
    static java.lang.Class stringClass;
    /**
     * Only the setTypeMap lookup fills this field, since it is the single lookup with a Map
     * parameter.
     */
    static java.lang.Class mapClass;

    /**
     * Resolves each Method once, when the class is loaded, so calls do no reflective lookup. If a
     * name or parameter list here no longer matches a public method of com.valsalia.sql.rmi.i,
     * getMethod fails and class initialization fails with NoSuchMethodError. After that, no method
     * of this stub is usable.
     */
    static
    {
        // Only NoSuchMethodException is handled here. A missing class has already surfaced as the
        // NoClassDefFoundError thrown by classForName, and that Error leaves the block unchanged.
        try
        {
            // The conditional expression resolves the interface on first use. At this point
            // connectionClass is still null, so classForName loads the class and the assignment
            // stores it, and each later lookup takes the stored Class. An empty Class array
            // selects the no-argument overload.
            $method_clearWarnings_0 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("clearWarnings",
                                                                                     new java.lang.Class[] {});
            $method_close_1 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("close",
                                                                                 new java.lang.Class[] {});
            $method_commit_2 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("commit",
                                                                                 new java.lang.Class[] {});
            $method_createStatement_3 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("createStatement",
                                                                                                 new java.lang.Class[] {});
            // getMethod matches parameter types exactly, so the primitive int.class is required
            // here. Integer.class would find no method and would make initialization fail. This
            // Method differs from the one above only by its (int, int) parameter list.
            $method_createStatement_4 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("createStatement",
                                                                                                 new java.lang.Class[] { int.class,
                                                                                                                         int.class });
            $method_getAutoCommit_5 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getAutoCommit",
                                                                                    new java.lang.Class[] {});
            $method_getCatalog_6 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getCatalog",
                                                                                 new java.lang.Class[] {});
            $method_getMetaData_7 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getMetaData",
                                                                                     new java.lang.Class[] {});
            $method_getTransactionIsolation_8 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getTransactionIsolation",
                                                                                            new java.lang.Class[] {});
            $method_getTypeMap_9 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getTypeMap",
                                                                                  new java.lang.Class[] {});
            $method_getWarnings_10 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getWarnings",
                                                                                     new java.lang.Class[] {});
            $method_isClosed_11 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("isClosed",
                                                                                 new java.lang.Class[] {});
            $method_isReadOnly_12 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("isReadOnly",
                                                                                   new java.lang.Class[] {});
            // This is the first lookup with a String parameter, so it is the one that loads
            // java.lang.String into stringClass.
            $method_nativeSQL_13 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("nativeSQL",
                                                                                new java.lang.Class[] { stringClass != null
                                                                                                        ? stringClass
                                                                                                        : (stringClass = classForName("java.lang.String")) });
            $method_prepareCall_14 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareCall",
                                                                                    new java.lang.Class[] { stringClass != null
                                                                                                            ? stringClass
                                                                                                            : (stringClass = classForName("java.lang.String")) });
            // The parameter order String, int, int must match the interface's declaration, so that
            // getMethod finds the three-argument overload rather than the one-argument one.
            $method_prepareCall_15 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareCall",
                                                                                    new java.lang.Class[] { stringClass != null
                                                                                                            ? stringClass
                                                                                                            : (stringClass = classForName("java.lang.String")),
                                                                                                            int.class,
                                                                                                            int.class });
            $method_prepareStatement_16 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement",
                                                                                        new java.lang.Class[] { stringClass != null
                                                                                                                ? stringClass
                                                                                                                : (stringClass = classForName("java.lang.String")) });
            // This has the same shape as the prepareCall pair: the three-argument prepareStatement
            // overload, looked up with (String, int, int).
            $method_prepareStatement_17 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement",
                                                                                        new java.lang.Class[] { stringClass != null
                                                                                                                ? stringClass
                                                                                                                : (stringClass = classForName("java.lang.String")),
                                                                                                                int.class,
                                                                                                                int.class });
            $method_rollback_18 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("rollback",
                                                                                 new java.lang.Class[] {});
            // boolean.class is used rather than Boolean.class, for the same exact-match reason as
            // the int parameters.
            $method_setAutoCommit_19 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setAutoCommit",
                                                                                    new java.lang.Class[] { boolean.class });
            $method_setCatalog_20 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setCatalog",
                                                                                    new java.lang.Class[] { stringClass != null
                                                                                                            ? stringClass
                                                                                                            : (stringClass = classForName("java.lang.String")) });
            $method_setReadOnly_21 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setReadOnly",
                                                                                   new java.lang.Class[] { boolean.class });
            $method_setTransactionIsolation_22 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setTransactionIsolation",
                                                                                            new java.lang.Class[] { int.class });
            // This is the last lookup. It fills mapClass, which no other lookup uses.
            $method_setTypeMap_23 =
                (connectionClass != null
                 ? connectionClass
                 : (connectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setTypeMap",
                                                                                 new java.lang.Class[] { mapClass != null
                                                                                                         ? mapClass
                                                                                                         : (mapClass = classForName("java.util.Map")) });
        }
        catch (NoSuchMethodException e)
        {
            // NoSuchMethodError is an Error, so the JVM throws it from class initialization as it
            // is, without wrapping it in ExceptionInInitializerError. Later attempts to use the
            // class then fail with NoClassDefFoundError. The caught exception is not attached, so
            // the error does not show which method was not found.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * RemoteStub keeps the RemoteRef, and every method reads it through the inherited field ref.
     * This constructor does nothing else, and it can only run once the static Method lookups have
     * succeeded.
     */
    public RMIConnectionServer_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the field-assigning expressions of the static block, which may not
     * throw checked exceptions. Only the message is carried over; the original exception is not
     * chained as the cause. Class.forName here uses the class loader of this class.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * All void methods share this pattern. A method with no arguments passes null instead of an
     * empty array, and the value returned by invoke is discarded.
     */
    public void clearWarnings()
    throws RemoteException, SQLException {
        
        try
        {
            // The fourth argument is RemoteRef.invoke's method-hash parameter. Each forwarding
            // method passes its own constant next to its own Method field.
            ref.invoke(this, $method_clearWarnings_0, null, 2259553930934852316L);
        }
        catch (RuntimeException e)
        {
            // The catch order matters. RuntimeException, RemoteException and SQLException must be
            // caught before Exception, or the last clause would wrap them in UnexpectedException.
            // As a result, callers see them exactly as invoke threw them.
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // This branch is reached only for a checked exception that is neither RemoteException
            // nor SQLException, since invoke is declared to throw Exception. UnexpectedException
            // is itself a RemoteException, so callers still receive one of the declared types.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void close()
    throws RemoteException, SQLException {
        
        try
        {
            // close is forwarded like any other call. The stub keeps no closed flag, so calls made
            // after close still go to the remote side.
            ref.invoke(this, $method_close_1, null, -4742752445160157748L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void commit()
    throws RemoteException, SQLException {
        
        try
        {
            // commit takes no arguments. The stub does not check getAutoCommit before sending it.
            ref.invoke(this, $method_commit_2, null, 8461082169793485964L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemoteStatement createStatement()
    throws RemoteException, SQLException {
        
        try
        {
            // The reply is cast to RemoteStatement. A reply of another type raises
            // ClassCastException inside the try, and the RuntimeException branch rethrows it
            // unchanged.
            return (RemoteStatement) ref.invoke(this, $method_createStatement_3, null, -4099480531599696534L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency)
    throws RemoteException, SQLException {
        
        try
        {
            // invoke takes an Object array, so both ints are boxed into Integer objects, in the
            // same order as the int.class entries of the Method's parameter list. For example,
            // createStatement(1, 2) sends {Integer 1, Integer 2}.
            return (RemoteStatement) ref.invoke(this, $method_createStatement_4, new java.lang.Object[] { new Integer(resultSetType),
                                                                                                          new Integer(resultSetConcurrency) },
                                                -7452654405396557105L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public boolean getAutoCommit()
    throws RemoteException, SQLException {
        
        try
        {
            // The reply arrives as a Boolean object and is unboxed. A null reply would make
            // booleanValue throw NullPointerException, which the RuntimeException branch rethrows.
            return ((Boolean) ref.invoke(this, $method_getAutoCommit_5, null, 2349124859947975107L)).booleanValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String getCatalog()
    throws RemoteException, SQLException {
        
        try
        {
            // A null reply passes the cast and is returned as null.
            return (String) ref.invoke(this, $method_getCatalog_6, null, 5919203010799976762L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemoteDatabaseMetaData getMetaData()
    throws RemoteException, SQLException {
        
        try
        {
            // The reply is cast to the remote metadata interface, not to
            // java.sql.DatabaseMetaData.
            return (RemoteDatabaseMetaData) ref.invoke(this, $method_getMetaData_7, null, -2958344674942192233L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public int getTransactionIsolation()
    throws RemoteException, SQLException {
        
        try
        {
            // The reply is unboxed from Integer in the same way getAutoCommit unboxes its Boolean,
            // and the int is returned as the remote side sent it.
            return ((Integer) ref.invoke(this, $method_getTransactionIsolation_8, null, 7314626621003548119L)).intValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public java.util.Map getTypeMap()
    throws RemoteException, SQLException {
        
        try
        {
            // The Map is raw, so no key or value types are checked here. The cast only checks that
            // the reply is a Map or null.
            return (java.util.Map) ref.invoke(this, $method_getTypeMap_9, null, 8253671837004124106L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public SQLWarning getWarnings()
    throws RemoteException, SQLException {
        
        try
        {
            // A warning chain comes back as a returned SQLWarning value rather than a thrown one,
            // so it never goes through the SQLException catch branch.
            return (SQLWarning) ref.invoke(this, $method_getWarnings_10, null, -5833290953717806512L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public boolean isClosed()
    throws RemoteException, SQLException {
        
        try
        {
            // Each call asks the remote side again. The stub caches nothing, so two calls may
            // return different values.
            return ((Boolean) ref.invoke(this, $method_isClosed_11, null, -5246290278107809943L)).booleanValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public boolean isReadOnly()
    throws RemoteException, SQLException {
        
        try
        {
            // The reply is unboxed like isClosed, with the same NullPointerException path if the
            // reply is null.
            return ((Boolean) ref.invoke(this, $method_isReadOnly_12, null, 5137299548233823251L)).booleanValue();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String nativeSQL(String sql)
    throws RemoteException, SQLException {
        
        try
        {
            // This is a single-argument call: the SQL text is the only element of the argument
            // array and is passed unchanged.
            return (String) ref.invoke(this, $method_nativeSQL_13, new java.lang.Object[] { sql }, -6824163713979106576L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemoteCallableStatement prepareCall(String sql)
    throws RemoteException, SQLException {
        
        try
        {
            // This uses the same one-element argument array as nativeSQL, and the reply is cast to
            // the remote callable statement interface.
            return (RemoteCallableStatement) ref.invoke(this, $method_prepareCall_14, new java.lang.Object[] { sql },
                                                        -6763494180924581433L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws RemoteException, SQLException {
        
        try
        {
            // The array has three elements, in the order of the Method's (String, int, int)
            // parameters. Only the two ints need boxing, since the String is already an object.
            return (RemoteCallableStatement) ref.invoke(this, $method_prepareCall_15, new java.lang.Object[] { sql,
                                                                                                               new Integer(resultSetType),
                                                                                                               new Integer(resultSetConcurrency) },
                                                        7748396532392518787L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemotePreparedStatement prepareStatement(String sql)
    throws RemoteException, SQLException {
        
        try
        {
            // The overload is chosen by the Method field, not by the number of arguments, so this
            // one-argument form must pass prepareStatement_16.
            return (RemotePreparedStatement) ref.invoke(this, $method_prepareStatement_16, new java.lang.Object[] { sql },
                                                        -7775526725818275262L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    throws RemoteException, SQLException {
        
        try
        {
            // This mirrors the three-argument prepareCall, with its own Method field and constant.
            return (RemotePreparedStatement) ref.invoke(this, $method_prepareStatement_17, new java.lang.Object[] { sql,
                                                                                                                    new Integer(resultSetType),
                                                                                                                    new Integer(resultSetConcurrency) },
                                                        7104197186115003499L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void rollback()
    throws RemoteException, SQLException {
        
        try
        {
            // Like commit, rollback takes no arguments and sends no state from the stub.
            ref.invoke(this, $method_rollback_18, null, -2202008398766919932L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setAutoCommit(boolean autoCommit)
    throws RemoteException, SQLException {
        
        try
        {
            // The boolean is boxed into a Boolean to fit the Object array. The call returns
            // nothing, so a rejected value shows up only as one of the exceptions below or through
            // a later getAutoCommit.
            ref.invoke(this, $method_setAutoCommit_19, new java.lang.Object[] { new Boolean(autoCommit) }, 7468429141193947426L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setCatalog(String catalog)
    throws RemoteException, SQLException {
        
        try
        {
            // The catalog name is sent as given, without any check in the stub.
            ref.invoke(this, $method_setCatalog_20, new java.lang.Object[] { catalog }, 7454138400341496189L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setReadOnly(boolean readOnly)
    throws RemoteException, SQLException {
        
        try
        {
            // The flag is boxed into a Boolean, the same way as in setAutoCommit.
            ref.invoke(this, $method_setReadOnly_21, new java.lang.Object[] { new Boolean(readOnly) }, -1100007575909331365L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setTransactionIsolation(int level)
    throws RemoteException, SQLException {
        
        try
        {
            // The level is boxed into an Integer and sent without any range check here. A rejected
            // level shows up only as one of the exceptions handled below.
            ref.invoke(this, $method_setTransactionIsolation_22, new java.lang.Object[] { new Integer(level) },
                       2075777822015477372L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setTypeMap(java.util.Map map)
    throws RemoteException, SQLException {
        
        try
        {
            // The map is sent as a call argument. RMI marshals non-remote arguments by
            // serialization, so a map holding non-serializable entries fails during marshalling
            // with a RemoteException instead of reaching the remote side.
            ref.invoke(this, $method_setTypeMap_23, new java.lang.Object[] { map }, 4242770119935652580L);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
