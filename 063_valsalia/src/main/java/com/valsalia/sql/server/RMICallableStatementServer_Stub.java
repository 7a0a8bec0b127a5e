/*
 * Client-side RMI proxy for a remote statement object. Each forwarding method sends its call
 * through the inherited RemoteRef. It passes a cached reflective Method, a fixed long hash, and
 * either null or an Object array of the arguments, with primitives boxed. It then casts or unboxes
 * whatever comes back. The Method fields are static state shared by all instances. The static
 * initializer fills them once, with help from the class$ helper and the lazily filled Class cache
 * fields at the end, so class initialization must succeed before any stub can exist. Every
 * forwarding method filters exceptions the same way: runtime, remote and SQL exceptions pass
 * through, and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;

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
import java.util.Map;

/**
 * Final, and implements all three remote statement interfaces, so one stub type serves plain,
 * prepared and callable statement calls alike. The only per-instance state is the ref field
 * inherited from RemoteObject through RemoteStub, and every forwarding method below goes through
 * it.
 */
public final class RMICallableStatementServer_Stub
extends RemoteStub
implements RemoteCallableStatement, RemotePreparedStatement, RemoteStatement, Remote
{
	/**
	 * RemoteStub is Serializable, so stub instances can be written and read by Java serialization;
	 * this value fixes the stream identity, and changing it makes stubs serialized under the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
    /**
     * One reflective Method per forwarded operation, named by operation and a running suffix. Each
     * starts null and is assigned by the static initializer. No instance can exist before that
     * initializer completes, so the forwarding methods never pass a null Method to ref.invoke. The
     * fields are shared by every stub instance and never reassigned afterwards.
     */
    private static Method $method_addBatch_0 = null;
    private static Method $method_addBatch_1 = null;
    private static Method $method_cancel_2 = null;
    private static Method $method_clearBatch_3 = null;
    private static Method $method_clearParameters_4 = null;
    private static Method $method_clearWarnings_5 = null;
    private static Method $method_close_6 = null;
    /**
     * The String-based execute overloads at suffixes 7 to 10 are resolved against RemoteStatement,
     * while suffix 11, taking two byte arrays and an Object array, is resolved against
     * RemotePreparedStatement; keep each field paired with the interface used in the static
     * initializer.
     */
    private static Method $method_execute_7 = null;
    private static Method $method_execute_8 = null;
    private static Method $method_execute_9 = null;
    private static Method $method_execute_10 = null;
    private static Method $method_execute_11 = null;
    private static Method $method_executeBatch_12 = null;
    /**
     * Suffix 13 takes SQL text and is looked up on RemoteStatement, suffix 14 takes the three
     * parallel arrays and is looked up on RemotePreparedStatement; both forwarders cast their
     * reply to RemoteResultSet.
     */
    private static Method $method_executeQuery_13 = null;
    private static Method $method_executeQuery_14 = null;
    private static Method $method_executeUpdate_15 = null;
    private static Method $method_executeUpdate_16 = null;
    private static Method $method_executeUpdate_17 = null;
    private static Method $method_executeUpdate_18 = null;
    private static Method $method_executeUpdate_19 = null;
    /**
     * From here most getters are resolved against RemoteCallableStatement and take an int
     * parameter index. The statement-level getters, such as the fetch, limit and result-set ones,
     * come from RemoteStatement instead.
     */
    private static Method $method_findParameter_20 = null;
    private static Method $method_getArray_21 = null;
    private static Method $method_getBigDecimal_22 = null;
    private static Method $method_getBigDecimal_23 = null;
    private static Method $method_getBlob_24 = null;
    private static Method $method_getBoolean_25 = null;
    private static Method $method_getByte_26 = null;
    private static Method $method_getBytes_27 = null;
    private static Method $method_getClob_28 = null;
    private static Method $method_getDate_29 = null;
    private static Method $method_getDate_30 = null;
    private static Method $method_getDouble_31 = null;
    private static Method $method_getFetchDirection_32 = null;
    private static Method $method_getFetchSize_33 = null;
    private static Method $method_getFloat_34 = null;
    private static Method $method_getGeneratedKeys_35 = null;
    private static Method $method_getInt_36 = null;
    private static Method $method_getLong_37 = null;
    private static Method $method_getMaxFieldSize_38 = null;
    private static Method $method_getMaxRows_39 = null;
    private static Method $method_getMetaData_40 = null;
    private static Method $method_getMoreResults_41 = null;
    private static Method $method_getMoreResults_42 = null;
    private static Method $method_getObject_43 = null;
    private static Method $method_getObject_44 = null;
    private static Method $method_getParameterMetaData_45 = null;
    private static Method $method_getQueryTimeout_46 = null;
    private static Method $method_getRef_47 = null;
    private static Method $method_getResultSet_48 = null;
    private static Method $method_getResultSetConcurrency_49 = null;
    private static Method $method_getResultSetHoldability_50 = null;
    private static Method $method_getResultSetType_51 = null;
    private static Method $method_getShort_52 = null;
    private static Method $method_getString_53 = null;
    private static Method $method_getTime_54 = null;
    private static Method $method_getTime_55 = null;
    private static Method $method_getTimestamp_56 = null;
    private static Method $method_getTimestamp_57 = null;
    private static Method $method_getURL_58 = null;
    private static Method $method_getUpdateCount_59 = null;
    private static Method $method_getWarnings_60 = null;
    /**
     * Three registerOutParameter overloads told apart by their third parameter: none at 61, an int
     * scale at 62, a String type name at 63.
     */
    private static Method $method_registerOutParameter_61 = null;
    private static Method $method_registerOutParameter_62 = null;
    private static Method $method_registerOutParameter_63 = null;
    private static Method $method_setCursorName_64 = null;
    private static Method $method_setEscapeProcessing_65 = null;
    private static Method $method_setFetchDirection_66 = null;
    private static Method $method_setFetchSize_67 = null;
    private static Method $method_setMaxFieldSize_68 = null;
    private static Method $method_setMaxRows_69 = null;
    /**
     * setParameters shares the byte[], byte[], Object[] parameter shape with execute_11,
     * executeQuery_14 and executeUpdate_19, and like them is looked up on RemotePreparedStatement.
     */
    private static Method $method_setParameters_70 = null;
    private static Method $method_setQueryTimeout_71 = null;
    private static Method $method_wasNull_72 = null;

    /**
     * Hands the reference to RemoteStub, which stores it in the inherited ref field used by every
     * forwarding method. With a null reference the first call would throw NullPointerException
     * from ref.invoke, and the RuntimeException clause would pass it on unchanged.
     */
    public RMICallableStatementServer_Stub(RemoteRef remoteRef)
    {
        super(remoteRef);
    }

    /**
     * The no-argument addBatch forwards with null in place of an argument array. Its Method comes
     * from RemotePreparedStatement, while addBatch(String) below comes from RemoteStatement. The
     * two overloads therefore travel under different Method objects and different hashes even
     * though they share a name.
     */
    public void addBatch()
    throws RemoteException, SQLException
    {
        try
        {
            // ref.invoke is declared to throw Exception, which is why the catch chain must end in
            // a general Exception clause. The long constant is the hash RemoteRef.invoke takes to
            // represent the method. It belongs to this exact Method and signature, so it must stay
            // paired with the Method field passed beside it.
            ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
        }
        catch(RuntimeException e)
        {
            // RuntimeException is caught first so unchecked failures leave unchanged. Without this
            // clause they would fall into the final Exception clause and be wrapped in
            // UnexpectedException. In the value-returning methods this clause also carries the
            // NullPointerException or ClassCastException that a bad reply causes during unboxing.
            throw e;
        }
        catch(RemoteException e)
        {
            // RemoteException is rethrown as is, so transport and marshalling failures keep their
            // concrete subtype; it must come before the general Exception clause or that clause
            // would swallow it.
            throw e;
        }
        catch(SQLException e)
        {
            // SQLException is part of the declared throws clause, so it is rethrown unchanged and
            // the caller can still read its SQL state, vendor error code and chained exceptions.
            throw e;
        }
        catch(Exception e)
        {
            // Any remaining checked exception cannot pass the declared throws clause, so it is
            // wrapped with the original kept as the cause. UnexpectedException extends
            // RemoteException, so callers only ever see declared types. Errors are not Exceptions
            // and pass through without reaching any clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The single SQL string becomes the only element of the argument array. Nothing here checks
     * it, so a null sql is sent as a null element and any rejection comes from the remote side.
     */
    public void addBatch(String sql)
    throws RemoteException, SQLException
    {
        try
        {
            // Resolved against RemoteStatement with a String parameter type, so the array must
            // hold exactly one element in that position to match the Method's signature.
            ref.invoke(this, $method_addBatch_1, (new Object[] {
                sql
            }), 7619638431406324265L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments, so null is passed for the argument array. The reply is ignored because the
     * method is void, but any exception from the remote side still travels back through the same
     * catch chain.
     */
    public void cancel()
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by binary name for the static initializer, turning ClassNotFoundException into
     * NoClassDefFoundError so the static block needs no checked-exception handling of its own.
     * Only the message is carried over. Example: class$("[I") returns the class object for int[],
     * and class$("[Ljava.lang.Object;") the one for Object[].
     */
    static Class class$(String name)
    {
        try
        {
            // Class.forName with one argument uses the loader that defined this stub and
            // initializes the named class. The remote interfaces must therefore be visible to that
            // loader, or the static initializer fails.
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Forwarded without arguments through the RemoteStatement method; like the other void
     * operations it returns nothing, and only exceptions travel back to the caller.
     */
    public void clearBatch()
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Looked up on RemotePreparedStatement rather than RemoteStatement, so clearing parameters is
     * only reachable through the prepared-statement side of the remote object.
     */
    public void clearParameters()
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_clearParameters_4, null, -263608659435997163L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwarded with a null argument array. Pairs with getWarnings further down: each is a
     * separate round trip through the same reference.
     */
    public void clearWarnings()
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards close with no arguments. This stub keeps no local state to release, so after the
     * call returns the stub object itself still holds its reference unchanged.
     */
    public void close()
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_close_6, null, -4742752445160157748L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The remote boolean comes back as a Boolean object and is unboxed. A Boolean.TRUE reply
     * yields true. A null reply makes booleanValue throw NullPointerException, which leaves
     * through the RuntimeException clause.
     */
    public boolean execute(String sql)
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_execute_7, (new Object[] {
                sql
            }), 5532388664782861499L);
            // The cast sits inside the try, so a reply of the wrong type raises ClassCastException
            // that is passed on unchanged rather than wrapped.
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_execute_8, (new Object[] {
                sql, new Integer(autoGeneratedKeys)
            }), 6107407633881359335L);
            // The reply is unboxed exactly like the one-argument execute; only the Method, the
            // argument array and the hash differ between the overloads.
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int array goes in as one element, not spread out, so the argument array has length two
     * whatever the array holds. The Method was resolved with the int[] class loaded as "[I".
     */
    public boolean execute(String sql, int columnIndexes[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_execute_9, (new Object[] {
                sql, columnIndexes
            }), -3698447907173699391L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as the int[] overload, but the second element is a String array. It matches the
     * "[Ljava.lang.String;" class used during lookup, so the two overloads stay distinct.
     */
    public boolean execute(String sql, String columnNames[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_execute_10, (new Object[] {
                sql, columnNames
            }), -3670532465419115051L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The three parallel arrays travel as three separate elements. Nothing on this side checks
     * that their lengths match or that entries line up, so any such rule is enforced only where
     * the call is received. The Method comes from RemotePreparedStatement.
     */
    public boolean execute(byte types[], byte states[], Object values[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_execute_11, (new Object[] {
                types, states, values
            }), -7554835199114664415L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to int[] and returned as received. A null reply passes the cast and
     * reaches the caller as null, since a reference cast does not reject null.
     */
    public int[] executeBatch()
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_executeBatch_12, null, -9084742821887616118L);
            return (int[])result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /*
     * rmi ref invoke方法 四个参数 分别是
     * 1.stub
     * 2.反射方法
     * 3.本地参数
     * 4.方法唯一标示
     */
    public RemoteResultSet executeQuery(String sql)
    throws RemoteException, SQLException
    {  
        // The reply is cast to RemoteResultSet, so whatever comes back only has to implement that
        // interface. A null reply passes the cast and is returned as null.
        try
        {
            Object $result = ref.invoke(this, $method_executeQuery_13, (new Object[] {
                sql
            }), 1871836932745852252L);
            return (RemoteResultSet)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes the same three arrays as execute and setParameters and returns a RemoteResultSet. A
     * caller can obtain a result set in one round trip instead of calling setParameters and then
     * executeQuery separately.
     */
    public RemoteResultSet executeQuery(byte types[], byte states[], Object values[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeQuery_14, (new Object[] {
                types, states, values
            }), -5062949168885882368L);
            return (RemoteResultSet)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The update count comes back as an Integer and is unboxed. A reply of another numeric wrapper
     * such as Long is not converted; it raises ClassCastException.
     */
    public int executeUpdate(String sql)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeUpdate_15, (new Object[] {
                sql
            }), 803751811537573849L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeUpdate_16, (new Object[] {
                sql, new Integer(autoGeneratedKeys)
            }), 4123457203285882024L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Column indexes travel as a single int[] element. Any null in the argument array reaches the
     * remote side unchanged, because nothing here inspects the array.
     */
    public int executeUpdate(String sql, int columnIndexes[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeUpdate_17, (new Object[] {
                sql, columnIndexes
            }), 2176847357686501261L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Column names travel as a single String[] element; result handling matches the other
     * executeUpdate overloads, unboxing an Integer reply.
     */
    public int executeUpdate(String sql, String columnNames[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeUpdate_18, (new Object[] {
                sql, columnNames
            }), 9028987872242585038L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The parallel-array form looked up on RemotePreparedStatement. The update count is unboxed
     * from the Integer reply, so a null reply ends in NullPointerException from intValue.
     */
    public int executeUpdate(byte types[], byte states[], Object values[])
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_executeUpdate_19, (new Object[] {
                types, states, values
            }), 518004327477746568L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The name is sent as the only argument and the Integer reply is unboxed to an int. What the
     * number means is decided entirely on the remote side.
     */
    public int findParameter(String parameterName)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_findParameter_20, (new Object[] {
                parameterName
            }), 5663969283117331602L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is boxed into an Integer, for example 3 becomes {Integer 3}. The reply is cast to
     * java.sql.Array. RMI can only return objects that are Serializable or Remote, so the server
     * must supply one of those for the reply to arrive.
     */
    public Array getArray(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_getArray_21, (new Object[] {
                new Integer(parameterIndex)
            }), -7792963042823488397L);
            return (Array)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The one-index overload; the reply is cast to BigDecimal and may be null, since no unboxing
     * takes place for object return types.
     */
    public BigDecimal getBigDecimal(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getBigDecimal_22, (new Object[] {
                new Integer(parameterIndex)
            }), -5154625133273116701L);
            return (BigDecimal)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed in order, index then scale, so (2, 4) travels as {Integer 2, Integer 4}.
     * That order matches the int, int signature resolved in the static initializer.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getBigDecimal_23, (new Object[] {
                new Integer(parameterIndex), new Integer(scale)
            }), -5626884581796122666L);
            return (BigDecimal)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.sql.Blob. Like the other object-returning getters, a null reply is
     * handed to the caller as null.
     */
    public Blob getBlob(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_getBlob_24, (new Object[] {
                new Integer(parameterIndex)
            }), 5574161282095129302L);
            return (Blob)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Boolean reply is unboxed. A null reply makes booleanValue throw NullPointerException, so
     * a remote null cannot quietly become false here.
     */
    public boolean getBoolean(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getBoolean_25, (new Object[] {
                new Integer(parameterIndex)
            }), -4412255921050944242L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The cast requires a Byte object exactly. An Integer reply of the same value would raise
     * ClassCastException rather than being narrowed.
     */
    public byte getByte(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getByte_26, (new Object[] {
                new Integer(parameterIndex)
            }), -1772303693069577240L);
            return ((Byte)$result).byteValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the byte array received from the reply. A null reply passes the cast and comes back
     * to the caller as null.
     */
    public byte[] getBytes(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getBytes_27, (new Object[] {
                new Integer(parameterIndex)
            }), 8960337841029353676L);
            return (byte[])$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is boxed and the reply cast to java.sql.Clob; no conversion from String or other
     * character types happens on this side.
     */
    public Clob getClob(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getClob_28, (new Object[] {
                new Integer(parameterIndex)
            }), 754673962981092252L);
            return (Clob)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The one-argument overload. The reply is cast to java.sql.Date and passed on unchanged, null
     * included.
     */
    public Date getDate(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getDate_29, (new Object[] {
                new Integer(parameterIndex)
            }), 1190259894752840637L);
            return (Date)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Calendar is an ordinary Serializable argument, so RMI sends a copy. Changes made to it
     * on the remote side are not seen in the caller's Calendar object.
     */
    public Date getDate(int parameterIndex, Calendar calendar)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getDate_30, (new Object[] {
                new Integer(parameterIndex), calendar
            }), 3667682814855678794L);
            return (Date)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unboxes a Double reply. A Float reply would not widen and raises ClassCastException instead.
     */
    public double getDouble(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getDouble_31, (new Object[] {
                new Integer(parameterIndex)
            }), 1654380363545533473L);
            return ((Double)$result).doubleValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Statement-level getter with no arguments; the Integer reply is unboxed and returned as the
     * fetch direction.
     */
    public int getFetchDirection()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getFetchDirection_32, null, -3078175118119056800L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like getFetchDirection, this passes null for the arguments and unboxes an Integer reply.
     */
    public int getFetchSize()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getFetchSize_33, null, -5194896717524842417L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The cast demands a Float object. A Double reply is not narrowed and raises
     * ClassCastException through the RuntimeException clause.
     */
    public float getFloat(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getFloat_34, (new Object[] {
                new Integer(parameterIndex)
            }), -8219364703771114119L);
            return ((Float)$result).floatValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Resolved against RemoteStatement. The RemoteResultSet reply is returned as is, including
     * null when the remote side produced no result set object.
     */
    public RemoteResultSet getGeneratedKeys()
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_getGeneratedKeys_35, null, -7073960192107694509L);
            return (RemoteResultSet)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is boxed and the Integer reply unboxed, so index 1 travels as {Integer 1} and a
     * reply of Integer 42 returns 42.
     */
    public int getInt(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getInt_36, (new Object[] {
                new Integer(parameterIndex)
            }), 5407447468572015483L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unboxes a Long reply. An Integer reply would not widen, even though an int fits in a long;
     * it raises ClassCastException.
     */
    public long getLong(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getLong_37, (new Object[] {
                new Integer(parameterIndex)
            }), -1629083319047967793L);
            return ((Long)$result).longValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments. The Integer reply is unboxed, so a null reply surfaces as NullPointerException
     * rather than a default of zero.
     */
    public int getMaxFieldSize()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getMaxFieldSize_38, null, -2168767763294312415L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Mirrors getMaxFieldSize: null arguments, Integer reply unboxed to the current row limit
     * reported by the remote side.
     */
    public int getMaxRows()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getMaxRows_39, null, 5635466899228813792L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Looked up on RemotePreparedStatement, not RemoteStatement, and cast to
     * RemoteResultSetMetaData rather than the java.sql type.
     */
    public RemoteResultSetMetaData getMetaData()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getMetaData_40, null, 7874591084950949044L);
            return (RemoteResultSetMetaData)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The no-argument overload; the Boolean reply is unboxed, so a null reply throws
     * NullPointerException.
     */
    public boolean getMoreResults()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getMoreResults_41, null, 1134324667818227001L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int argument is boxed, so current of 2 travels as {Integer 2}. The overload is selected
     * by the Integer.TYPE parameter used in the lookup.
     */
    public boolean getMoreResults(int current)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getMoreResults_42, (new Object[] {
                new Integer(current)
            }), 3717799946780810989L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is returned without any cast, so any object type, including null, reaches the
     * caller unchanged.
     */
    public Object getObject(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getObject_43, (new Object[] {
                new Integer(parameterIndex)
            }), -3758744563710569865L);
            return $result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Map is an ordinary argument and is sent by value, like the Calendar getters. The Method
     * was resolved with the Map interface class, so any Map implementation is accepted locally.
     */
    public Object getObject(int parameterIndex, Map map)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getObject_44, (new Object[] {
                new Integer(parameterIndex), map
            }), 7327199046149765838L);
            return $result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Looked up on RemotePreparedStatement. The reply is cast to java.sql.ParameterMetaData, so
     * the returned object must implement that interface on this side.
     */
    public ParameterMetaData getParameterMetaData()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getParameterMetaData_45, null, -3593422990218002854L);
            return (ParameterMetaData)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the unboxed Integer reply; no range check is made here, so whatever value the remote
     * side reports is passed on.
     */
    public int getQueryTimeout()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getQueryTimeout_46, null, -5292570273248889913L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The index is boxed and the reply cast to java.sql.Ref; null replies pass through as null.
     */
    public Ref getRef(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getRef_47, (new Object[] {
                new Integer(parameterIndex)
            }), 9110741791615466032L);
            return (Ref)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the current result set as a RemoteResultSet. A null reply, which the cast lets
     * through, comes back as null.
     */
    public RemoteResultSet getResultSet()
    throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_getResultSet_48, null, 854849156399826447L);
            return (RemoteResultSet)result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument getter; the Integer reply is unboxed with no interpretation of its value on this
     * side.
     */
    public int getResultSetConcurrency()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getResultSetConcurrency_49, null, -4049153649832076392L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as getResultSetConcurrency, with its own Method and hash; the two must not be
     * swapped or the wrong remote method would be described.
     */
    public int getResultSetHoldability()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getResultSetHoldability_50, null, -2626371424048287049L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Completes the three result-set property getters; each makes its own round trip, so reading
     * all three takes three calls.
     */
    public int getResultSetType()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getResultSetType_51, null, -6921553211959228000L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Requires a Short reply exactly. An Integer holding a small value still raises
     * ClassCastException, because a cast does not narrow.
     */
    public short getShort(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getShort_52, (new Object[] {
                new Integer(parameterIndex)
            }), -1863147783098317618L);
            return ((Short)$result).shortValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Cast to String; a null reply is returned as null without error, unlike the primitive
     * getters.
     */
    public String getString(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getString_53, (new Object[] {
                new Integer(parameterIndex)
            }), -4434556081578011009L);
            return (String)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The one-index overload; the reply is cast to java.sql.Time and passed on unchanged.
     */
    public Time getTime(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getTime_54, (new Object[] {
                new Integer(parameterIndex)
            }), 528775739811492159L);
            return (Time)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * As with getDate, the Calendar travels as a copy. The argument array is {Integer index,
     * calendar}, matching the int, Calendar lookup.
     */
    public Time getTime(int parameterIndex, Calendar calendar)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getTime_55, (new Object[] {
                new Integer(parameterIndex), calendar
            }), -1212845872071587933L);
            return (Time)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Cast to java.sql.Timestamp; a null reply passes through as null.
     */
    public Timestamp getTimestamp(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getTimestamp_56, (new Object[] {
                new Integer(parameterIndex)
            }), 430588490300014049L);
            return (Timestamp)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Calendar form of getTimestamp. The argument order is index then calendar, and a null
     * calendar is sent as a null element without any check here.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getTimestamp_57, (new Object[] {
                new Integer(parameterIndex), calendar
            }), 4663340503151994137L);
            return (Timestamp)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to java.net.URL, which is Serializable, so it can come back by value.
     */
    public URL getURL(int parameterIndex)
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getURL_58, (new Object[] {
                new Integer(parameterIndex)
            }), 6835407063706474871L);
            return (URL)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Statement-level getter; the Integer reply is unboxed and returned as it came.
     */
    public int getUpdateCount()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getUpdateCount_59, null, -3543275723129294490L);
            return ((Integer)$result).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to SQLWarning. SQLWarning extends SQLException, so it arrives as an
     * ordinary return value, not a thrown exception, and a null reply means none was returned.
     */
    public SQLWarning getWarnings()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getWarnings_60, null, -5833290953717806512L);
            return (SQLWarning)$result;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both ints are boxed in order. registerOutParameter(1, x) travels as {Integer 1, Integer x},
     * where x is the int passed by the caller. Nothing is returned.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_registerOutParameter_61, (new Object[] {
                new Integer(parameterIndex), new Integer(sqlType)
            }), 2111261760301515371L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Three ints are boxed in order: index, sqlType, scale. The Method was resolved with three
     * Integer.TYPE entries, and the array matches that count.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_registerOutParameter_62, (new Object[] {
                new Integer(parameterIndex), new Integer(sqlType), new Integer(scale)
            }), 1499045283736576572L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The third element is the type name String rather than an int, which is what separates this
     * overload from the scale form in the lookup.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_registerOutParameter_63, (new Object[] {
                new Integer(parameterIndex), new Integer(sqlType), typeName
            }), -1572450688956410223L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The name is sent as the only argument; nothing here validates it, and a null name is
     * forwarded as a null element.
     */
    public void setCursorName(String name)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setCursorName_64, (new Object[] {
                name
            }), 83962109329458467L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The flag is boxed with new Boolean, and its value is all that is sent. The Method's
     * Boolean.TYPE parameter selects the primitive boolean overload.
     */
    public void setEscapeProcessing(boolean enable)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setEscapeProcessing_65, (new Object[] {
                new Boolean(enable)
            }), 6726159292182129509L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The direction is boxed and sent. No range check happens here; any rejection arrives as an
     * SQLException from the remote side.
     */
    public void setFetchDirection(int direction)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setFetchDirection_66, (new Object[] {
                new Integer(direction)
            }), -6479048970646691135L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The row count is boxed as an Integer; values such as 0 or negatives are forwarded unchanged
     * for the remote side to judge.
     */
    public void setFetchSize(int rows)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setFetchSize_67, (new Object[] {
                new Integer(rows)
            }), -5456843570850740908L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes the limit and forwards it; like the other setters it returns nothing and reports
     * problems only through exceptions.
     */
    public void setMaxFieldSize(int max)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setMaxFieldSize_68, (new Object[] {
                new Integer(max)
            }), -3270821403985956312L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as setMaxFieldSize, with its own Method and hash; only those two values tell the
     * remote side which limit to change.
     */
    public void setMaxRows(int max)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setMaxRows_69, (new Object[] {
                new Integer(max)
            }), -6133013557093563493L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the three parallel arrays as three elements. Because this is separate from execute,
     * the parameters reach the remote object before, and independently of, any later execute call.
     */
    public void setParameters(byte types[], byte states[], Object values[])
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setParameters_70, (new Object[] {
                types, states, values
            }), 5234691058683998549L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The seconds value is boxed and forwarded without a check, so 0 or a negative number reaches
     * the remote side as given.
     */
    public void setQueryTimeout(int seconds)
    throws RemoteException, SQLException
    {
        try
        {
            ref.invoke(this, $method_setQueryTimeout_71, (new Object[] {
                new Integer(seconds)
            }), -6751336869551275110L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A separate round trip, so the answer reflects the remote object's state when this call
     * arrives, not at the moment of the previous getter call. The Boolean reply is unboxed.
     */
    public boolean wasNull()
    throws RemoteException, SQLException
    {
        try
        {
            Object $result = ref.invoke(this, $method_wasNull_72, null, -7446505872734854689L);
            return ((Boolean)$result).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(SQLException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Lazily filled Class caches used by the static initializer. Each use checks the field for
     * null and otherwise loads the class through class$ and stores it. class$ returns a class or
     * throws, so each field is loaded at most once.
     */
    static Class class$java$lang$String;
    /**
     * Assigned the RemotePreparedStatement interface class in the static initializer; used for
     * every Method resolved against that interface.
     */
    static Class class$com$hxtt$sql$remote$m;
    /**
     * Holds the RemoteStatement interface class, the one most lookups in the static initializer
     * resolve against.
     */
    static Class class$com$hxtt$sql$remote$d;
    /**
     * Holds the int[] class loaded by the binary name "[I"; used for the column-index parameters.
     */
    static Class class$I;
    /**
     * Holds the String[] class loaded as "[Ljava.lang.String;", for the column-name parameters.
     */
    static Class class$Ljava$lang$String;
    /**
     * Holds the byte[] class loaded as "[B"; each parallel-array signature uses it twice, once per
     * byte array.
     */
    static Class class$B;
    /**
     * Holds the Object[] class for the values parameter of the parallel-array signatures.
     */
    static Class class$Ljava$lang$Object;
    /**
     * Holds the RemoteCallableStatement interface class, used for the indexed getters,
     * findParameter, registerOutParameter and wasNull.
     */
    static Class class$com$hxtt$sql$remote$i;
    /**
     * Holds the Calendar class for the getDate, getTime and getTimestamp overloads that take one.
     */
    static Class class$java$util$Calendar;
    /**
     * Holds the Map class for the getObject overload that takes a type map.
     */
    static Class class$java$util$Map;

    /**
     * Runs once, during class initialization and before any constructor. It fills every Method
     * field by looking up the method on the interface that declares it, giving parameter types as
     * Class objects. Primitive parameters use TYPE constants such as Integer.TYPE, and array
     * parameters use classes loaded by binary name.
     */
    static 
    {
        try
        {
            // An empty Class array selects the no-argument addBatch. It is looked up on
            // RemotePreparedStatement, unlike the String overload on the next line.
            $method_addBatch_0 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("addBatch", new Class[0]);
            // The String class is loaded at most once through its cache field, then reused by
            // every later lookup that needs it.
            $method_addBatch_1 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("addBatch", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_cancel_2 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("cancel", new Class[0]);
            $method_clearBatch_3 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearBatch", new Class[0]);
            $method_clearParameters_4 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("clearParameters", new Class[0]);
            $method_clearWarnings_5 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearWarnings", new Class[0]);
            $method_close_6 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("close", new Class[0]);
            // Each lookup picks an overload purely by its parameter type list, so one execute name
            // yields several distinct Method objects.
            $method_execute_7 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            // Integer.TYPE selects the primitive int overload. Using Integer.class here would find
            // no such method and end in the NoSuchMethodError at the bottom.
            $method_execute_8 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE
            });
            $method_execute_9 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$I != null ? class$I : (class$I = class$("[I"))
            });
            $method_execute_10 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$Ljava$lang$String != null ? class$Ljava$lang$String : (class$Ljava$lang$String = class$("[Ljava.lang.String;"))
            });
            // The byte[] class appears twice, once per byte array parameter. The second
            // conditional finds the cache already filled and does not call class$ again.
            $method_execute_11 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("execute", new Class[] {
                class$B != null ? class$B : (class$B = class$("[B")), class$B != null ? class$B : (class$B = class$("[B")), class$Ljava$lang$Object != null ? class$Ljava$lang$Object : (class$Ljava$lang$Object = class$("[Ljava.lang.Object;"))
            });
            $method_executeBatch_12 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeBatch", new Class[0]);
            $method_executeQuery_13 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeQuery", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_executeQuery_14 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeQuery", new Class[] {
                class$B != null ? class$B : (class$B = class$("[B")), class$B != null ? class$B : (class$B = class$("[B")), class$Ljava$lang$Object != null ? class$Ljava$lang$Object : (class$Ljava$lang$Object = class$("[Ljava.lang.Object;"))
            });
            $method_executeUpdate_15 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_executeUpdate_16 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE
            });
            $method_executeUpdate_17 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$I != null ? class$I : (class$I = class$("[I"))
            });
            $method_executeUpdate_18 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$Ljava$lang$String != null ? class$Ljava$lang$String : (class$Ljava$lang$String = class$("[Ljava.lang.String;"))
            });
            $method_executeUpdate_19 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[] {
                class$B != null ? class$B : (class$B = class$("[B")), class$B != null ? class$B : (class$B = class$("[B")), class$Ljava$lang$Object != null ? class$Ljava$lang$Object : (class$Ljava$lang$Object = class$("[Ljava.lang.Object;"))
            });
            // The first lookup against RemoteCallableStatement; its cache field is filled here and
            // reused by the callable-statement lookups that follow.
            $method_findParameter_20 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("findParameter", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_getArray_21 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getArray", new Class[] {
                Integer.TYPE
            });
            $method_getBigDecimal_22 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] {
                Integer.TYPE
            });
            // Two Integer.TYPE entries select the index-and-scale overload, distinct from the
            // one-int lookup just above.
            $method_getBigDecimal_23 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] {
                Integer.TYPE, Integer.TYPE
            });
            $method_getBlob_24 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBlob", new Class[] {
                Integer.TYPE
            });
            $method_getBoolean_25 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBoolean", new Class[] {
                Integer.TYPE
            });
            $method_getByte_26 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getByte", new Class[] {
                Integer.TYPE
            });
            $method_getBytes_27 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBytes", new Class[] {
                Integer.TYPE
            });
            $method_getClob_28 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getClob", new Class[] {
                Integer.TYPE
            });
            $method_getDate_29 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDate", new Class[] {
                Integer.TYPE
            });
            // The Calendar class is cached on first use here and reused for the time and timestamp
            // overloads further down.
            $method_getDate_30 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDate", new Class[] {
                Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = class$("java.util.Calendar"))
            });
            $method_getDouble_31 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDouble", new Class[] {
                Integer.TYPE
            });
            $method_getFetchDirection_32 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchDirection", new Class[0]);
            $method_getFetchSize_33 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchSize", new Class[0]);
            $method_getFloat_34 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getFloat", new Class[] {
                Integer.TYPE
            });
            $method_getGeneratedKeys_35 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[0]);
            $method_getInt_36 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getInt", new Class[] {
                Integer.TYPE
            });
            $method_getLong_37 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getLong", new Class[] {
                Integer.TYPE
            });
            $method_getMaxFieldSize_38 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[0]);
            $method_getMaxRows_39 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxRows", new Class[0]);
            // getMetaData is looked up on RemotePreparedStatement, consistent with the forwarding
            // method casting its reply to RemoteResultSetMetaData.
            $method_getMetaData_40 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getMetaData", new Class[0]);
            $method_getMoreResults_41 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[0]);
            $method_getMoreResults_42 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[] {
                Integer.TYPE
            });
            $method_getObject_43 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getObject", new Class[] {
                Integer.TYPE
            });
            // The Map class is loaded only here, since this is the one signature that needs it.
            $method_getObject_44 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getObject", new Class[] {
                Integer.TYPE, class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))
            });
            $method_getParameterMetaData_45 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getParameterMetaData", new Class[0]);
            $method_getQueryTimeout_46 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getQueryTimeout", new Class[0]);
            $method_getRef_47 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getRef", new Class[] {
                Integer.TYPE
            });
            $method_getResultSet_48 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSet", new Class[0]);
            $method_getResultSetConcurrency_49 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[0]);
            $method_getResultSetHoldability_50 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[0]);
            $method_getResultSetType_51 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetType", new Class[0]);
            $method_getShort_52 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getShort", new Class[] {
                Integer.TYPE
            });
            $method_getString_53 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getString", new Class[] {
                Integer.TYPE
            });
            $method_getTime_54 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTime", new Class[] {
                Integer.TYPE
            });
            $method_getTime_55 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTime", new Class[] {
                Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = class$("java.util.Calendar"))
            });
            $method_getTimestamp_56 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] {
                Integer.TYPE
            });
            $method_getTimestamp_57 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] {
                Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = class$("java.util.Calendar"))
            });
            $method_getURL_58 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getURL", new Class[] {
                Integer.TYPE
            });
            $method_getUpdateCount_59 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getUpdateCount", new Class[0]);
            $method_getWarnings_60 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getWarnings", new Class[0]);
            $method_registerOutParameter_61 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] {
                Integer.TYPE, Integer.TYPE
            });
            // Three Integer.TYPE entries match the index, sqlType and scale overload.
            $method_registerOutParameter_62 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] {
                Integer.TYPE, Integer.TYPE, Integer.TYPE
            });
            // A String third parameter selects the type-name overload of registerOutParameter.
            $method_registerOutParameter_63 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] {
                Integer.TYPE, Integer.TYPE, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            $method_setCursorName_64 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setCursorName", new Class[] {
                class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))
            });
            // Boolean.TYPE matches the primitive boolean parameter of setEscapeProcessing.
            $method_setEscapeProcessing_65 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] {
                Boolean.TYPE
            });
            $method_setFetchDirection_66 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchDirection", new Class[] {
                Integer.TYPE
            });
            $method_setFetchSize_67 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchSize", new Class[] {
                Integer.TYPE
            });
            $method_setMaxFieldSize_68 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] {
                Integer.TYPE
            });
            $method_setMaxRows_69 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxRows", new Class[] {
                Integer.TYPE
            });
            // setParameters uses the same three-array type list as execute_11, looked up on
            // RemotePreparedStatement.
            $method_setParameters_70 = (class$com$hxtt$sql$remote$m != null ? class$com$hxtt$sql$remote$m : (class$com$hxtt$sql$remote$m = class$("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("setParameters", new Class[] {
                class$B != null ? class$B : (class$B = class$("[B")), class$B != null ? class$B : (class$B = class$("[B")), class$Ljava$lang$Object != null ? class$Ljava$lang$Object : (class$Ljava$lang$Object = class$("[Ljava.lang.Object;"))
            });
            $method_setQueryTimeout_71 = (class$com$hxtt$sql$remote$d != null ? class$com$hxtt$sql$remote$d : (class$com$hxtt$sql$remote$d = class$("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] {
                Integer.TYPE
            });
            // wasNull is the last field filled. It takes no parameters and is looked up on
            // RemoteCallableStatement.
            $method_wasNull_72 = (class$com$hxtt$sql$remote$i != null ? class$com$hxtt$sql$remote$i : (class$com$hxtt$sql$remote$i = class$("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("wasNull", new Class[0]);
        }
        catch(NoSuchMethodException e)
        {
            // Any missing method becomes NoSuchMethodError. Being an Error, it leaves the
            // initializer unwrapped, the class cannot be used, and later uses raise
            // NoClassDefFoundError. The message does not say which lookup failed, and class$
            // failures leave the block the same way as NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
