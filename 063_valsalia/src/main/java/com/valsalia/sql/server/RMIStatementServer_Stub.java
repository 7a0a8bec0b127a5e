/*
 * Forwards every call on a remote SQL statement from the client to a server object through the
 * RemoteRef that RemoteStub holds, then hands back the server's result or exception. The static
 * initializer runs first and resolves one reflective Method per interface method into the static
 * fields. Each stub method then passes its Method, its arguments boxed into an Object array (null
 * when there are none) and a fixed long hash to ref.invoke. The Object that comes back is cast or
 * unboxed to the declared return type. Declared and unchecked exceptions pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Instances have no state of their own beyond the protected ref field inherited from RemoteStub,
 * which every method below uses. Implementing RemoteStatement lets callers hold this proxy
 * wherever a RemoteStatement is expected.
 */
public final class RMIStatementServer_Stub
    extends RemoteStub
    implements RemoteStatement, Remote
{
    /**
     * RemoteStub makes the stub Serializable, so every JVM that deserializes one must see this
     * same value; changing it makes copies serialized under the old value fail to load.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * These Method fields are set once by the static initializer and shared by all instances. The
     * numeric suffix only keeps entries and overloads apart; it is not passed to the server,
     * because ref.invoke identifies the method by the long hash instead.
     */
    private static Method $method_addBatch_0;
    private static Method $method_cancel_1;
    private static Method $method_clearBatch_2;
    private static Method $method_clearWarnings_3;
    private static Method $method_close_4;
    /**
     * The four execute overloads differ only in their second parameter: none, int, int[] and
     * String[]. The four executeUpdate fields below follow the same order.
     */
    private static Method $method_execute_5;
    private static Method $method_execute_6;
    private static Method $method_execute_7;
    private static Method $method_execute_8;
    private static Method $method_executeBatch_9;
    private static Method $method_executeQuery_10;
    private static Method $method_executeUpdate_11;
    private static Method $method_executeUpdate_12;
    private static Method $method_executeUpdate_13;
    private static Method $method_executeUpdate_14;
    private static Method $method_getFetchDirection_15;
    private static Method $method_getFetchSize_16;
    private static Method $method_getGeneratedKeys_17;
    private static Method $method_getMaxFieldSize_18;
    private static Method $method_getMaxRows_19;
    /**
     * There are two getMoreResults entries, the no-argument form and the one taking an int.
     */
    private static Method $method_getMoreResults_20;
    private static Method $method_getMoreResults_21;
    private static Method $method_getQueryTimeout_22;
    private static Method $method_getResultSet_23;
    private static Method $method_getResultSetConcurrency_24;
    private static Method $method_getResultSetHoldability_25;
    private static Method $method_getResultSetType_26;
    private static Method $method_getUpdateCount_27;
    private static Method $method_getWarnings_28;
    private static Method $method_setCursorName_29;
    private static Method $method_setEscapeProcessing_30;
    private static Method $method_setFetchDirection_31;
    private static Method $method_setFetchSize_32;
    private static Method $method_setMaxFieldSize_33;
    private static Method $method_setMaxRows_34;
    private static Method $method_setQueryTimeout_35;
        /**
         * These are lazy caches for the Class objects used as parameter types. Each one is filled
         * the first time a ?: expression in the static initializer finds it null, and later
         * lookups reuse it.
         */
        static Class remoteStatementClass;
        static  Class strClass;
        static  Class intArrayClass;
        static  Class strArrayClass;
    
    //
    // Static Initalizer
    //
    static {
        // A missing method aborts class loading here. NoSuchMethodException becomes
        // NoSuchMethodError, and because that is an Error the JVM rethrows it as is from the
        // initializer, which leaves the class unusable in this JVM.
        try {
            // This statement must stay first. It is the only one that null-checks and loads
            // remoteStatementClass (and it fills strClass too), while every following statement
            // calls remoteStatementClass.getMethod directly and would throw NullPointerException
            // if this one moved.
            RMIStatementServer_Stub.$method_addBatch_0             = (remoteStatementClass==null?(remoteStatementClass=classForName("com.valsalia.sql.remote.RemoteStatement")):remoteStatementClass).getMethod("addBatch",  strClass==null?(strClass=classForName("java.lang.String")):strClass );
            // getMethod with no parameter types matches only a zero-argument method, so if cancel
            // or the other no-argument methods below gain parameters in RemoteStatement, these
            // lookups must list them.
            RMIStatementServer_Stub.$method_cancel_1               = remoteStatementClass.getMethod("cancel");
            RMIStatementServer_Stub.$method_clearBatch_2           = remoteStatementClass.getMethod("clearBatch");
            RMIStatementServer_Stub.$method_clearWarnings_3        = remoteStatementClass.getMethod("clearWarnings");
            RMIStatementServer_Stub.$method_close_4                = remoteStatementClass.getMethod("close");
            RMIStatementServer_Stub.$method_execute_5              = remoteStatementClass.getMethod("execute",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass });
            RMIStatementServer_Stub.$method_execute_6              = remoteStatementClass.getMethod("execute",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass, int.class});
            // "[I" is the JVM binary name of int[], so this finds execute(String,int[]) rather
            // than the execute(String,int) resolved just above.
            RMIStatementServer_Stub.$method_execute_7              = remoteStatementClass.getMethod("execute",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass, intArrayClass==null?(intArrayClass=classForName("[I")):intArrayClass });
            // "[Ljava.lang.String;" is the binary name of String[], which selects the column-name
            // overload.
            RMIStatementServer_Stub.$method_execute_8              = remoteStatementClass.getMethod("execute",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass, strArrayClass==null?(strArrayClass=classForName("[Ljava.lang.String;")):strArrayClass });
            RMIStatementServer_Stub.$method_executeBatch_9         = remoteStatementClass.getMethod("executeBatch");
            RMIStatementServer_Stub.$method_executeQuery_10        = remoteStatementClass.getMethod("executeQuery",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass });
            RMIStatementServer_Stub.$method_executeUpdate_11       = remoteStatementClass.getMethod("executeUpdate",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass });
            RMIStatementServer_Stub.$method_executeUpdate_12       = remoteStatementClass.getMethod("executeUpdate",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass , int.class});
            RMIStatementServer_Stub.$method_executeUpdate_13       = remoteStatementClass.getMethod("executeUpdate",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass , intArrayClass==null?(intArrayClass=classForName("[I")):intArrayClass });
            RMIStatementServer_Stub.$method_executeUpdate_14       = remoteStatementClass.getMethod("executeUpdate",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass , strArrayClass==null?(strArrayClass=classForName("[Ljava.lang.String;")):strArrayClass });
            RMIStatementServer_Stub.$method_getFetchDirection_15    = remoteStatementClass.getMethod("getFetchDirection");
            RMIStatementServer_Stub.$method_getFetchSize_16        = remoteStatementClass.getMethod("getFetchSize");
            RMIStatementServer_Stub.$method_getGeneratedKeys_17     = remoteStatementClass.getMethod("getGeneratedKeys");
            RMIStatementServer_Stub.$method_getMaxFieldSize_18     = remoteStatementClass.getMethod("getMaxFieldSize");
            RMIStatementServer_Stub.$method_getMaxRows_19          = remoteStatementClass.getMethod("getMaxRows");
            RMIStatementServer_Stub.$method_getMoreResults_20      = remoteStatementClass.getMethod("getMoreResults");
            // The int.class argument picks the one-parameter getMoreResults; the no-argument
            // lookup just above resolves the other overload.
            RMIStatementServer_Stub.$method_getMoreResults_21      = remoteStatementClass.getMethod("getMoreResults",new Class[] {int.class});
            RMIStatementServer_Stub.$method_getQueryTimeout_22     = remoteStatementClass.getMethod("getQueryTimeout");
            RMIStatementServer_Stub.$method_getResultSet_23        = remoteStatementClass.getMethod("getResultSet");
            RMIStatementServer_Stub.$method_getResultSetConcurrency_24 = remoteStatementClass.getMethod("getResultSetConcurrency");
            RMIStatementServer_Stub.$method_getResultSetHoldability_25 = remoteStatementClass.getMethod("getResultSetHoldability");
            RMIStatementServer_Stub.$method_getResultSetType_26    = remoteStatementClass.getMethod("getResultSetType");
            RMIStatementServer_Stub.$method_getUpdateCount_27      = remoteStatementClass.getMethod("getUpdateCount");
            RMIStatementServer_Stub.$method_getWarnings_28         = remoteStatementClass.getMethod("getWarnings");
            RMIStatementServer_Stub.$method_setCursorName_29       = remoteStatementClass.getMethod("setCursorName",new Class[] {strClass==null?(strClass=classForName("java.lang.String")):strClass });
            // getMethod matches primitive parameters only by their primitive Class, so
            // boolean.class is required here; Boolean.class would fail the lookup and abort
            // initialization.
            RMIStatementServer_Stub.$method_setEscapeProcessing_30 = remoteStatementClass.getMethod("setEscapeProcessing",new Class[] {boolean.class});
            RMIStatementServer_Stub.$method_setFetchDirection_31   = remoteStatementClass.getMethod("setFetchDirection",new Class[] {int.class});
            RMIStatementServer_Stub.$method_setFetchSize_32        = remoteStatementClass.getMethod("setFetchSize",new Class[] {int.class});
            RMIStatementServer_Stub.$method_setMaxFieldSize_33     = remoteStatementClass.getMethod("setMaxFieldSize",new Class[] {int.class});
            RMIStatementServer_Stub.$method_setMaxRows_34          = remoteStatementClass.getMethod("setMaxRows",new Class[] {int.class});
            RMIStatementServer_Stub.$method_setQueryTimeout_35     = remoteStatementClass.getMethod("setQueryTimeout",new Class[] {int.class});

        } catch (NoSuchMethodException e) {
            // The error carries only this fixed message, so the method that was not found is not
            // named in it.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    //
    // Constructor
    //
    public RMIStatementServer_Stub(RemoteRef ref) {
        // RemoteStub keeps this ref in its protected field ref. Every remote call below goes
        // through it, so a stub built with a ref to another remote object sends all its calls
        // there.
        super(ref);
    }
    
    //
    // Remote stub methods
    //
    
    public void addBatch(String aSQL)
        throws RemoteException, SQLException
    {
        try {
            // The arguments travel in an Object array in declared order. The long is the method
            // hash that RemoteRef.invoke takes to identify the remote method, and it must stay
            // paired with the Method beside it.
            ref.invoke(this, $method_addBatch_0, new Object[] {aSQL}, 7619638431406324265L);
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
    
    public void cancel()
        throws RemoteException, SQLException
    {
        try {
            // A null argument array stands for an empty argument list, and every no-argument
            // method in this class passes it.
            ref.invoke(this, $method_cancel_1, null,-5791435866744698102L);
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

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, which lets
     * it sit inside the initializer's ?: expressions, where no checked exception may be thrown.
     * Only the message is kept, not the cause. Class.forName resolves the name through the loader
     * of this class.
     */
    static Class classForName(String name){
    	try{
    		return Class.forName(name);
    	}catch(ClassNotFoundException cnfe){
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }
    
    public void clearBatch()
        throws RemoteException, SQLException
    {
        try {
            // As in every void method here, the Object that invoke returns is ignored.
            ref.invoke(this, $method_clearBatch_2, null,7498885413679809968L);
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
    
    public void clearWarnings()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_clearWarnings_3, null,2259553930934852316L);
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
            // The stub has no local resources to release, so close only forwards the call. Calling
            // it again sends another request to the server rather than being short-circuited here.
            ref.invoke(this, $method_close_4, null,-4742752445160157748L);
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
    
    public boolean execute(String aSQL)
        throws RemoteException, SQLException
    {
        try {
            // Primitive results come back boxed, and this method's result is a Boolean.
            Object $result = ref.invoke(this, $method_execute_5, new Object[] {aSQL},5532388664782861499L);
            // If the server sent back some other type, this cast would throw ClassCastException,
            // which the RuntimeException clause passes on unchanged.
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public boolean execute(String aSQL,int aAutoGeneratedKey)
        throws RemoteException, SQLException
    {
        try {
            // The int is boxed into an Integer because the argument array holds only objects.
            Object $result = ref.invoke(this, $method_execute_6, new Object[] {aSQL, new Integer(aAutoGeneratedKey)},6107407633881359335L);
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public boolean execute(String aSQL,int[] aColumnIndexes)
        throws RemoteException, SQLException
    {
        try {
            // The array goes into the argument list as the reference itself, and a null array goes
            // in as null.
            Object $result = ref.invoke(this, $method_execute_7, new Object[] {aSQL, aColumnIndexes},-3698447907173699391L);
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public boolean execute(String aSQL,String[] aColumnNames)
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_execute_8, new Object[] {aSQL, aColumnNames},-3670532465419115051L);
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public int[] executeBatch()
        throws RemoteException, SQLException
    {
        try {
            // executeBatch reaches the server with a null argument list, because the batch was
            // built by earlier addBatch calls on the same remote statement.
            Object $result = ref.invoke(this, $method_executeBatch_9, null,-9084742821887616118L);
            // An array result needs only a cast, no unboxing, and a null result stays null.
            return (int[]) $result;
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
    
    public RemoteResultSet executeQuery(String aSQL)
        throws RemoteException, SQLException
    {
        try {
            // The query text is the only argument, and the server's answer is the result set
            // handle.
            Object $result = ref.invoke(this, $method_executeQuery_10, new Object[] {aSQL},1871836932745852252L);
            // The cast succeeds for any returned object that implements RemoteResultSet, and a
            // null result passes through unchanged.
            return (RemoteResultSet) $result;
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
    
    public int executeUpdate(String aSQL)
        throws RemoteException, SQLException
    {
        try {
            // This is the single-String executeUpdate, distinct from the three overloads that
            // follow.
            Object $result = ref.invoke(this, $method_executeUpdate_11, new Object[] {aSQL},803751811537573849L);
            // The Integer is unboxed here; for example, an Integer 3 from the server becomes the
            // int 3. A null result would throw NullPointerException at this line.
            return ((java.lang.Integer) $result).intValue();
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
    
    public int executeUpdate(String aSQL,int aAutoGeneratedKey)
        throws RemoteException, SQLException
    {
        try {
            // The int flag is boxed just as in the matching execute overload, and this call is
            // keyed to $method_executeUpdate_12.
            Object $result = ref.invoke(this, $method_executeUpdate_12, new Object[] {aSQL, new Integer(aAutoGeneratedKey)},4123457203285882024L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int executeUpdate(String aSQL,int[] aColumnIndexes)
        throws RemoteException, SQLException
    {
        try {
            // The int[] of column indexes is passed as the reference itself, as in the execute
            // overload that takes one.
            Object $result = ref.invoke(this, $method_executeUpdate_13, new Object[] {aSQL, aColumnIndexes},2176847357686501261L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int executeUpdate(String aSQL,String[] aColumnNames)
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_executeUpdate_14, new Object[] {aSQL, aColumnNames},9028987872242585038L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getFetchDirection()
        throws RemoteException, SQLException
    {
        try {
            // Each getter sends no arguments and unboxes the Integer it gets back. getFetchSize,
            // getMaxFieldSize, getMaxRows, getQueryTimeout and the result-set getters below work
            // the same way.
            Object $result = ref.invoke(this, $method_getFetchDirection_15, null,-3078175118119056800L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getFetchSize()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getFetchSize_16, null,-5194896717524842417L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public RemoteResultSet getGeneratedKeys()
        throws RemoteException, SQLException
    {
        try {
            // Like executeQuery, this returns the handle unchanged after a cast, and this call is
            // keyed to $method_getGeneratedKeys_17.
            Object $result = ref.invoke(this, $method_getGeneratedKeys_17, null,-7073960192107694509L);
            return (RemoteResultSet) $result;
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
    
    public int getMaxFieldSize()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getMaxFieldSize_18, null,-2168767763294312415L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getMaxRows()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getMaxRows_19, null,5635466899228813792L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public boolean getMoreResults()
        throws RemoteException, SQLException
    {
        try {
            // The no-argument getMoreResults is matched by its own Method and hash, separate from
            // the int overload below.
            Object $result = ref.invoke(this, $method_getMoreResults_20, null,1134324667818227001L);
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public boolean getMoreResults(int aCurrent)
        throws RemoteException, SQLException
    {
        try {
            // aCurrent is boxed into an Integer before sending, and the Boolean result is unboxed
            // on return.
            Object $result = ref.invoke(this, $method_getMoreResults_21, new Object[] {new Integer(aCurrent)},3717799946780810989L);
            return ((java.lang.Boolean) $result).booleanValue();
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
    
    public int getQueryTimeout()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getQueryTimeout_22, null,-5292570273248889913L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public RemoteResultSet getResultSet()
        throws RemoteException, SQLException
    {
        try {
            // A null from the server passes through the cast, so callers must handle a null result
            // set themselves.
            Object $result = ref.invoke(this, $method_getResultSet_23, null,854849156399826447L);
            return (RemoteResultSet) $result;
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
    
    public int getResultSetConcurrency()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getResultSetConcurrency_24, null,-4049153649832076392L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getResultSetHoldability()
        throws RemoteException, SQLException
    {
        try {
            Object $result = ref.invoke(this, $method_getResultSetHoldability_25, null,-2626371424048287049L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getResultSetType()
        throws RemoteException, SQLException
    {
        try {
            // getResultSetType uses the same Integer unboxing path as the other int getters.
            Object $result = ref.invoke(this, $method_getResultSetType_26, null,-6921553211959228000L);
            return ((java.lang.Integer) $result).intValue();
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
    
    public int getUpdateCount()
        throws RemoteException, SQLException
    {
        try {
            // getUpdateCount, like every int getter here, forwards the server's number without
            // checking or range-limiting it in this stub.
            Object $result = ref.invoke(this, $method_getUpdateCount_27, null,-3543275723129294490L);
            return ((java.lang.Integer) $result).intValue();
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
            // Warnings come back as a return value, not as a thrown exception, so the SQLException
            // clause does not handle them.
            Object $result = ref.invoke(this, $method_getWarnings_28, null,-5833290953717806512L);
            // SQLWarning is a concrete class, so the cast needs the server to return that class or
            // a subclass; null passes through.
            return (SQLWarning) $result;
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
    
    public void setCursorName(String aName)
        throws RemoteException, SQLException
    {
        try {
            // The cursor name goes through as a single String argument, and null is sent as null.
            ref.invoke(this, $method_setCursorName_29, new Object[] {aName},83962109329458467L);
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
    
    public void setEscapeProcessing(boolean aEnable)
        throws RemoteException, SQLException
    {
        try {
            // The flag is boxed into a Boolean, the same way the int setters below box their
            // values into an Integer.
            ref.invoke(this, $method_setEscapeProcessing_30, new Object[] {new Boolean(aEnable)},6726159292182129509L);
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
    
    public void setFetchDirection(int aDirection)
        throws RemoteException, SQLException
    {
        try {
            // The direction value is sent as is, with no range check in this stub; any check
            // happens in the server's setFetchDirection.
            ref.invoke(this, $method_setFetchDirection_31, new Object[] {new Integer(aDirection)},-6479048970646691135L);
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
    
    public void setFetchSize(int aSize)
        throws RemoteException, SQLException
    {
        try {
            // The fetch size is boxed and forwarded unchecked, and it pairs with the getFetchSize
            // call above.
            ref.invoke(this, $method_setFetchSize_32, new Object[] {new Integer(aSize)},-5456843570850740908L);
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
    
    public void setMaxFieldSize(int aMax)
        throws RemoteException, SQLException
    {
        try {
            // The maximum field size is forwarded as an Integer, and a zero or negative value
            // reaches the server unchanged.
            ref.invoke(this, $method_setMaxFieldSize_33, new Object[] {new Integer(aMax)},-3270821403985956312L);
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
    
    public void setMaxRows(int aMax)
        throws RemoteException, SQLException
    {
        try {
            // setMaxRows also forwards its value without a local check, pairing with getMaxRows.
            ref.invoke(this, $method_setMaxRows_34, new Object[] {new Integer(aMax)},-6133013557093563493L);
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
    
    public void setQueryTimeout(int aSeconds)
        throws RemoteException, SQLException
    {
        try {
            // The seconds value is boxed and sent, and this call is keyed to
            // $method_setQueryTimeout_35, the last entry filled by the static initializer.
            ref.invoke(this, $method_setQueryTimeout_35, new Object[] {new Integer(aSeconds)},-6751336869551275110L);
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
