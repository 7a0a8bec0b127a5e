/*
 * Client-side proxy for a remote database connection: each RemoteConnection call is forwarded
 * through the inherited RemoteRef to a server object, and the result comes back as the declared
 * type. A static initializer looks up one reflected Method per interface method, by name and exact
 * parameter types, before any instance exists, and every forwarding method then passes its
 * matching Method, its boxed arguments and a fixed long constant to ref.invoke. Every method
 * shares one exception policy: unchecked exceptions and the declared RemoteException and
 * SQLException pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException. Instances hold no state beyond the reference given to the constructor.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteCallableParameters;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.sql.rmi.RemoteDatabaseMetaData2;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;

// Client-side RMI stub that forwards connection calls to the remote server object.

public final class RMIConnectionServer_Stub
    extends RemoteStub
    implements RemoteConnection, Remote
{
    /**
     * Fixed so that a serialized stub can still be read after the class is rebuilt; RemoteStub
     * instances are serializable, so this value applies whenever the stub itself is marshalled.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each of these fields holds the reflected RemoteConnection method that one forwarding method
     * passes to ref.invoke; all are set once in the static initializer and never reassigned. The
     * numeric suffix only separates overloads, e.g. createStatement_3, _4 and _5 take zero, two
     * and three int parameters.
     */
    private static Method $method_clearWarnings_0;
    private static Method $method_close_1;
    private static Method $method_commit_2;
    private static Method $method_createStatement_3;
    private static Method $method_createStatement_4;
    private static Method $method_createStatement_5;
    private static Method $method_getAutoCommit_6;
    private static Method $method_getCatalog_7;
    private static Method $method_getHoldability_8;
    private static Method $method_getMetaData_9;
    private static Method $method_getTransactionIsolation_10;
    private static Method $method_getTypeMap_11;
    private static Method $method_getWarnings_12;
    private static Method $method_isClosed_13;
    private static Method $method_isReadOnly_14;
    private static Method $method_nativeSQL_15;
    private static Method $method_prepareCall_16;
    private static Method $method_prepareCall_17;
    private static Method $method_prepareCall_18;
    private static Method $method_prepareStatement_19;
    private static Method $method_prepareStatement_20;
    private static Method $method_prepareStatement_21;
    private static Method $method_prepareStatement_22;
    private static Method $method_prepareStatement_23;
    private static Method $method_prepareStatement_24;
    private static Method $method_releaseSavepoint_25;
    private static Method $method_rollback_26;
    private static Method $method_rollback_27;
    private static Method $method_setAutoCommit_28;
    private static Method $method_setCatalog_29;
    private static Method $method_setHoldability_30;
    private static Method $method_setReadOnly_31;
    private static Method $method_setSavepoint_32;
    private static Method $method_setSavepoint_33;
    private static Method $method_setTransactionIsolation_34;
    private static Method $method_setTypeMap_35;
    
    /**
     * Cached Class objects, null until the static initializer first needs each one; after the
     * first lookup every later expression reuses the cached value instead of calling classForName
     * again.
     */
    static Class remoteConnectionClass;
    static Class stringClass;
    static Class intArrayClass;
    static Class stringArrayClass;
    static Class savepointClass;
    static Class mapClass;
    
    static {
	// Each lookup uses the exact parameter types of the interface method, so a type changed in
	// RemoteConnection but not here makes getMethod fail during class initialization rather than
	// at call time.
	try {
	    // The conditional resolves remoteConnectionClass on its first use and reuses it
	    // afterwards; the same pattern below fills stringClass, intArrayClass, stringArrayClass,
	    // savepointClass and mapClass when their first overload is looked up.
	    $method_clearWarnings_0 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("clearWarnings", new Class[] {});
	    $method_close_1 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("close", new Class[] {});
	    $method_commit_2 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("commit", new Class[] {});
	    $method_createStatement_3 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("createStatement", new Class[] {});
	    // Primitive parameters use int.class directly; getMethod would not match a method declared
	    // with int if Integer.class were given.
	    $method_createStatement_4 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("createStatement", new Class[] {int.class, int.class});
	    $method_createStatement_5 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("createStatement", new Class[] {int.class, int.class, int.class});
	    $method_getAutoCommit_6 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getAutoCommit", new Class[] {});
	    $method_getCatalog_7 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getCatalog", new Class[] {});
	    $method_getHoldability_8 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getHoldability", new Class[] {});
	    $method_getMetaData_9 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getMetaData", new Class[] {});
	    $method_getTransactionIsolation_10 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getTransactionIsolation", new Class[] {});
	    $method_getTypeMap_11 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getTypeMap", new Class[] {});
	    $method_getWarnings_12 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("getWarnings", new Class[] {});
	    $method_isClosed_13 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("isClosed", new Class[] {});
	    $method_isReadOnly_14 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("isReadOnly", new Class[] {});
	    // First point where stringClass is needed, so this line resolves java.lang.String and
	    // caches it for every String-taking lookup below.
	    $method_nativeSQL_15 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("nativeSQL", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String"))});
	    $method_prepareCall_16 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareCall", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String"))});
	    // getMethod matches on the full parameter list, so the one-, three- and four-parameter
	    // prepareCall overloads each get their own Method object.
	    $method_prepareCall_17 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareCall", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), int.class, int.class});
	    $method_prepareCall_18 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareCall", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), int.class, int.class, int.class});
	    $method_prepareStatement_19 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String"))});
	    $method_prepareStatement_20 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), int.class});
	    $method_prepareStatement_21 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), int.class, int.class});
	    $method_prepareStatement_22 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), int.class, int.class, int.class});
	    // "[I" is the JVM binary name of int[]; Class.forName accepts array names in this form and
	    // returns the array class, which is needed to tell this overload apart from the (String,
	    // String[]) one.
	    $method_prepareStatement_23 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), intArrayClass != null? intArrayClass:(intArrayClass = classForName("[I"))});
	    // "[Ljava.lang.String;" is the binary name of String[], resolved and cached in
	    // stringArrayClass.
	    $method_prepareStatement_24 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("prepareStatement", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String")), stringArrayClass != null? stringArrayClass:(stringArrayClass = classForName("[Ljava.lang.String;"))});
	    // savepointClass is first resolved here and reused by rollback(Savepoint) below.
	    $method_releaseSavepoint_25 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("releaseSavepoint", new Class[] {savepointClass != null? savepointClass:(savepointClass = classForName("java.sql.Savepoint"))});
	    $method_rollback_26 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("rollback", new Class[] {});
	    $method_rollback_27 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("rollback", new Class[] {savepointClass != null? savepointClass:(savepointClass = classForName("java.sql.Savepoint"))});
	    $method_setAutoCommit_28 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setAutoCommit", new Class[] {boolean.class});
	    $method_setCatalog_29 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setCatalog", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String"))});
	    $method_setHoldability_30 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setHoldability", new Class[] {int.class});
	    $method_setReadOnly_31 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setReadOnly", new Class[] {boolean.class});
	    $method_setSavepoint_32 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setSavepoint", new Class[] {});
	    $method_setSavepoint_33 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setSavepoint", new Class[] {stringClass != null? stringClass:(stringClass = classForName("java.lang.String"))});
	    $method_setTransactionIsolation_34 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setTransactionIsolation", new Class[] {int.class});
	    // The raw Map type is used because generic type arguments are erased and getMethod matches
	    // only on the erased parameter class.
	    $method_setTypeMap_35 = (remoteConnectionClass != null? remoteConnectionClass:(remoteConnectionClass = classForName("com.valsalia.sql.rmi.RemoteConnection"))).getMethod("setTypeMap", new Class[] {mapClass != null? mapClass:(mapClass = classForName("java.util.Map"))});
	} catch (NoSuchMethodException e) {
	    // A static initializer cannot throw a checked exception, so a missing method becomes a
	    // NoSuchMethodError; class initialization then fails and the stub class cannot be used at
	    // all, rather than failing on one call later.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    /**
     * The RemoteRef is kept by the superclass in the inherited ref field, and every forwarding
     * method below sends its call through that one reference.
     */
    public RMIConnectionServer_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Called only from the static initializer; a ClassNotFoundException is turned into
     * NoClassDefFoundError, keeping the original message, because the initializer can only let
     * unchecked throwables escape.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * Pattern shared by the void methods with no parameters: a null argument array is passed and
     * the returned value is ignored.
     */
    public void clearWarnings()
	throws RemoteException, SQLException
    {
	// The catch order is required: RuntimeException and the two declared checked types must come
	// before the final Exception clause, or they would be wrapped instead of rethrown as they are.
	try {
	    ref.invoke(this, $method_clearWarnings_0, null, 2259553930934852316L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void close()
	throws RemoteException, SQLException
    {
	try {
	    // Same forwarding pattern as clearWarnings; this stub keeps no local closed flag, so
	    // whether later calls fail is decided by the remote side.
	    ref.invoke(this, $method_close_1, null, -4742752445160157748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void commit()
	throws RemoteException, SQLException
    {
	try {
	    ref.invoke(this, $method_commit_2, null, 8461082169793485964L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteStatement createStatement()
	throws RemoteException, SQLException
    {
	try {
	    // invoke returns Object; the cast turns it into the declared return type, and a value of
	    // the wrong type would raise ClassCastException, which the first catch rethrows as is.
	    Object $result = ref.invoke(this, $method_createStatement_3, null, -4099480531599696534L);
	    return ((RemoteStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteStatement createStatement(int resultSetType,
					   int resultSetConcurrency)
	throws RemoteException, SQLException
    {
	try {
	    // invoke takes an Object array, so int arguments are boxed into Integer in declared
	    // parameter order, e.g. createStatement(a, b) sends {Integer(a), Integer(b)} with the
	    // two-int Method.
	    Object $result = ref.invoke(this, $method_createStatement_4, new Object[] {new Integer(resultSetType), new Integer(resultSetConcurrency)}, -7452654405396557105L);
	    return ((RemoteStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteStatement createStatement(int resultSetType,
					   int resultSetConcurrency,
					   int resultSetHoldability)
	throws RemoteException, SQLException
    {
	try {
	    // Three boxed ints in the order type, concurrency, holdability, matching the three-int
	    // Method resolved for this overload.
	    Object $result = ref.invoke(this, $method_createStatement_5, new Object[] {new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, 7232511801037085261L);
	    return ((RemoteStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean getAutoCommit()
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_getAutoCommit_6, null, 2349124859947975107L);
	    // The result must be a Boolean for the cast; a null result would make booleanValue throw
	    // NullPointerException, which leaves through the RuntimeException clause.
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String getCatalog()
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_getCatalog_7, null, 5919203010799976762L);
	    // Casting null to String yields null, so a null catalog from the server is returned as
	    // null.
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public int getHoldability()
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_getHoldability_8, null, -1712507797786325877L);
	    // Unboxed from Integer; as with the boolean getters, a null result would surface as
	    // NullPointerException.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteDatabaseMetaData2 getMetaData()
	throws RemoteException, SQLException
    {
	try {
	    // The result is cast to RemoteDatabaseMetaData2, so the server side has to return an
	    // object of that interface type or the cast fails.
	    Object $result = ref.invoke(this, $method_getMetaData_9, null, 3055880659544552911L);
	    return ((RemoteDatabaseMetaData2) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public int getTransactionIsolation()
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_getTransactionIsolation_10, null, 7314626621003548119L);
	    // Isolation level comes back as a boxed Integer and is unboxed here without any range
	    // check.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Map getTypeMap()
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_getTypeMap_11, null, 8253671837004124106L);
	    // Raw Map result; no key or value types are checked on the client side.
	    return ((Map) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public SQLWarning getWarnings()
	throws RemoteException, SQLException
    {
	try {
	    // SQLWarning is a subclass of SQLException, but here it is a returned value, not a thrown
	    // one, so it never reaches the SQLException catch clause.
	    Object $result = ref.invoke(this, $method_getWarnings_12, null, -5833290953717806512L);
	    return ((SQLWarning) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean isClosed()
	throws RemoteException, SQLException
    {
	try {
	    // Asks the remote side on each call; nothing is cached locally, so every isClosed costs a
	    // round trip.
	    Object $result = ref.invoke(this, $method_isClosed_13, null, -5246290278107809943L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean isReadOnly()
	throws RemoteException, SQLException
    {
	try {
	    // Unboxed from Boolean in the same way as getAutoCommit.
	    Object $result = ref.invoke(this, $method_isReadOnly_14, null, 5137299548233823251L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String nativeSQL(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // The SQL string is sent as the single element of the argument array; a null sql is sent
	    // as a null element, and any check on it happens remotely.
	    Object $result = ref.invoke(this, $method_nativeSQL_15, new Object[] {sql}, -6824163713979106576L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteCallableParameters prepareCall(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // Returns a RemoteCallableParameters rather than a statement type; the cast depends on the
	    // server returning that interface.
	    Object $result = ref.invoke(this, $method_prepareCall_16, new Object[] {sql}, 808089080580648521L);
	    return ((RemoteCallableParameters) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteCallableParameters prepareCall(String sql,
						int resultSetType,
						int resultSetConcurrency)
	throws RemoteException, SQLException
    {
	try {
	    // Argument order is sql, then the two boxed ints, matching the (String, int, int) Method.
	    Object $result = ref.invoke(this, $method_prepareCall_17, new Object[] {sql, new Integer(resultSetType), new Integer(resultSetConcurrency)}, -1956699734904315206L);
	    return ((RemoteCallableParameters) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemoteCallableParameters prepareCall(String sql,
						int resultSetType,
						int resultSetConcurrency,
						int resultSetHoldability)
	throws RemoteException, SQLException
    {
	try {
	    // Four arguments: sql followed by three boxed ints, matching the four-parameter Method;
	    // passing the Method for another overload would send the call to a different remote
	    // method.
	    Object $result = ref.invoke(this, $method_prepareCall_18, new Object[] {sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, -2291781979074237747L);
	    return ((RemoteCallableParameters) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // Single-argument overload; the Method object, not the argument count alone, selects which
	    // remote overload runs.
	    Object $result = ref.invoke(this, $method_prepareStatement_19, new Object[] {sql}, -7775526725818275262L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql,
						    int autoGeneratedKeys)
	throws RemoteException, SQLException
    {
	try {
	    // This overload and the (String, int[]) and (String, String[]) overloads all take two
	    // arguments, so only the Method object passed with each call tells them apart.
	    Object $result = ref.invoke(this, $method_prepareStatement_20, new Object[] {sql, new Integer(autoGeneratedKeys)}, -1425201822759799159L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql,
						    int resultSetType,
						    int resultSetConcurrency)
	throws RemoteException, SQLException
    {
	try {
	    // (String, int, int) overload; the two ints are boxed separately in declared order.
	    Object $result = ref.invoke(this, $method_prepareStatement_21, new Object[] {sql, new Integer(resultSetType), new Integer(resultSetConcurrency)}, 7104197186115003499L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql,
						    int resultSetType,
						    int resultSetConcurrency,
						    int resultSetHoldability)
	throws RemoteException, SQLException
    {
	try {
	    // Four-argument form: sql plus boxed type, concurrency and holdability, in that order.
	    Object $result = ref.invoke(this, $method_prepareStatement_22, new Object[] {sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, 1524002509515563L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql,
						    int[] columnIndexes)
	throws RemoteException, SQLException
    {
	try {
	    // The int[] is passed as one element of the argument array, not spread into separate
	    // arguments; RMI marshals the array as a whole.
	    Object $result = ref.invoke(this, $method_prepareStatement_23, new Object[] {sql, columnIndexes}, -7544607411923274407L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public RemotePreparedStatement prepareStatement(String sql,
						    String[] columnNames)
	throws RemoteException, SQLException
    {
	try {
	    // Same as the int[] overload, but the String[] of column names is sent as a single array
	    // element.
	    Object $result = ref.invoke(this, $method_prepareStatement_24, new Object[] {sql, columnNames}, -8901927032038573274L);
	    return ((RemotePreparedStatement) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void releaseSavepoint(Savepoint savepoint)
	throws RemoteException, SQLException
    {
	try {
	    // The Savepoint is marshalled by RMI as an argument, so it has to be serializable or a
	    // remote object, or the call fails with a marshalling exception from the RemoteException
	    // family.
	    ref.invoke(this, $method_releaseSavepoint_25, new Object[] {savepoint}, -4328378744383552139L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void rollback()
	throws RemoteException, SQLException
    {
	try {
	    // The no-argument rollback uses the Method with no parameters and a null argument array,
	    // as opposed to rollback(Savepoint) below.
	    ref.invoke(this, $method_rollback_26, null, -2202008398766919932L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void rollback(Savepoint savepoint)
	throws RemoteException, SQLException
    {
	try {
	    // The Savepoint passed here would normally be one returned by setSavepoint on this
	    // connection; the stub forwards whatever object it is given.
	    ref.invoke(this, $method_rollback_27, new Object[] {savepoint}, -1345747289992819262L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setAutoCommit(boolean autoCommit)
	throws RemoteException, SQLException
    {
	try {
	    // The boolean is boxed into a Boolean because invoke accepts only objects.
	    ref.invoke(this, $method_setAutoCommit_28, new Object[] {new Boolean(autoCommit)}, 7468429141193947426L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setCatalog(String catalog)
	throws RemoteException, SQLException
    {
	try {
	    // The catalog name is forwarded as is; a null catalog is sent as a null argument.
	    ref.invoke(this, $method_setCatalog_29, new Object[] {catalog}, 7454138400341496189L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setHoldability(int holdability)
	throws RemoteException, SQLException
    {
	try {
	    // The holdability int is boxed and sent without any range check; invalid values are left
	    // to the remote side.
	    ref.invoke(this, $method_setHoldability_30, new Object[] {new Integer(holdability)}, 2018939247276257701L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setReadOnly(boolean readOnly)
	throws RemoteException, SQLException
    {
	try {
	    // Boxed the same way as setAutoCommit; read-only mode is changed only on the remote side.
	    ref.invoke(this, $method_setReadOnly_31, new Object[] {new Boolean(readOnly)}, -1100007575909331365L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Savepoint setSavepoint()
	throws RemoteException, SQLException
    {
	try {
	    // Returns the Savepoint created remotely; that value is what a caller would later pass to
	    // rollback(Savepoint) or releaseSavepoint.
	    Object $result = ref.invoke(this, $method_setSavepoint_32, null, 5484536948155101283L);
	    return ((Savepoint) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Savepoint setSavepoint(String name)
	throws RemoteException, SQLException
    {
	try {
	    // Named variant: the name travels as the only argument, and the Savepoint comes back by
	    // the same cast as the unnamed form.
	    Object $result = ref.invoke(this, $method_setSavepoint_33, new Object[] {name}, -6638184808852481188L);
	    return ((Savepoint) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setTransactionIsolation(int level)
	throws RemoteException, SQLException
    {
	try {
	    // The level is boxed into an Integer and forwarded; no check is made here against the
	    // allowed isolation constants.
	    ref.invoke(this, $method_setTransactionIsolation_34, new Object[] {new Integer(level)}, 2075777822015477372L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setTypeMap(Map map)
	throws RemoteException, SQLException
    {
	try {
	    // The whole map is marshalled as one argument, so its keys and values have to be
	    // transmittable by RMI for the call to succeed.
	    ref.invoke(this, $method_setTypeMap_35, new Object[] {map}, 4242770119935652580L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
