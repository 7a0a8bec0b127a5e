/*
 * Acts as a client-side proxy: each call on the remote statement interface becomes a
 * RemoteRef.invoke on the reference given to the constructor. A static block runs when the class
 * is initialized. It resolves every interface method by reflection into a static Method field,
 * loading the interface, String, int[] and String[] classes once through a cached lookup helper.
 * Each public method boxes any primitive arguments into an Object array, sends them with its
 * matching Method and a fixed hash, then casts or unboxes the reply. Runtime, remote and SQL
 * exceptions pass through unchanged, and any other checked exception is wrapped in an
 * UnexpectedException.
 */
package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

/**
 * RMI client stub for the remote statement interface {@code com.valsalia.sql.remote.RemoteStatement}.
 */
public final class RMIStatementServer_Stub
        extends RemoteStub
        implements com.valsalia.sql.remote.RemoteStatement, java.rmi.Remote {
  /**
   * Stubs travel between JVMs as serialized objects through RemoteStub, so this fixed value keeps
   * the stream class identity the same on both ends. If one side changes it, deserializing the
   * other side's stubs fails with InvalidClassException.
   */
  private static final long serialVersionUID = 2;

  /**
   * Reflective handles for the interface methods, filled once by the static block and handed to
   * RemoteRef.invoke so the reference knows which operation is being called. They are static
   * because every stub instance shares the same interface.
   */
  private static java.lang.reflect.Method addBatchMethod;
  private static java.lang.reflect.Method cancelMethod;
  private static java.lang.reflect.Method clearBatchMethod;
  private static java.lang.reflect.Method clearWarningsMethod;
  private static java.lang.reflect.Method closeMethod;
  /**
   * The execute overloads share a name, so each gets its own field resolved by exact parameter
   * types: String alone here, then String with int, with int[] and with String[] in the next three
   * fields.
   */
  private static java.lang.reflect.Method executeSqlMethod;
  private static java.lang.reflect.Method executeSqlAutoKeysMethod;
  private static java.lang.reflect.Method executeSqlColumnIndexesMethod;
  private static java.lang.reflect.Method executeSqlColumnNamesMethod;
  private static java.lang.reflect.Method executeBatchMethod;
  private static java.lang.reflect.Method executeQueryMethod;
  private static java.lang.reflect.Method executeUpdateSqlMethod;
  private static java.lang.reflect.Method executeUpdateSqlAutoKeysMethod;
  private static java.lang.reflect.Method executeUpdateSqlColumnIndexesMethod;
  private static java.lang.reflect.Method executeUpdateSqlColumnNamesMethod;
  private static java.lang.reflect.Method getFetchDirectionMethod;
  private static java.lang.reflect.Method getFetchSizeMethod;
  private static java.lang.reflect.Method getGeneratedKeysMethod;
  private static java.lang.reflect.Method getMaxFieldSizeMethod;
  private static java.lang.reflect.Method getMaxRowsMethod;
  private static java.lang.reflect.Method getMoreResultsMethod;
  /**
   * Resolved against getMoreResults(int), kept apart from the no-argument overload in the field
   * above.
   */
  private static java.lang.reflect.Method getMoreResultsCurrentMethod;
  private static java.lang.reflect.Method getQueryTimeoutMethod;
  private static java.lang.reflect.Method getResultSetMethod;
  private static java.lang.reflect.Method getResultSetConcurrencyMethod;
  private static java.lang.reflect.Method getResultSetHoldabilityMethod;
  private static java.lang.reflect.Method getResultSetTypeMethod;
  private static java.lang.reflect.Method getUpdateCountMethod;
  private static java.lang.reflect.Method getWarningsMethod;
  private static java.lang.reflect.Method setCursorNameMethod;
  private static java.lang.reflect.Method setEscapeProcessingMethod;
  private static java.lang.reflect.Method setFetchDirectionMethod;
  private static java.lang.reflect.Method setFetchSizeMethod;
  private static java.lang.reflect.Method setMaxFieldSizeMethod;
  private static java.lang.reflect.Method setMaxRowsMethod;
  private static java.lang.reflect.Method setQueryTimeoutMethod;

  /**
   * Cached Class objects used only while building the Method fields. Each is null until the first
   * expression that needs it loads it through classForName, and every later expression reuses the
   * same object.
   */
  static java.lang.Class remoteStatementClass;
  static java.lang.Class stringClass;
  static java.lang.Class intArrayClass;
  static java.lang.Class stringArrayClass;

  static {
    // Runs once during class initialization, before any stub method can be called, so the methods
    // never see a null Method field unless initialization failed.
    try {
      // The conditional checks the cached Class first. On this first line remoteStatementClass and
      // stringClass are still null, so both are loaded and stored. Every later line takes the
      // cached branch instead of calling classForName again.
      addBatchMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("addBatch", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
      // Methods without parameters are looked up with an empty Class array, which matches only the
      // no-argument overload.
      cancelMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("cancel", new java.lang.Class[]{});
      clearBatchMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearBatch", new java.lang.Class[]{});
      clearWarningsMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearWarnings", new java.lang.Class[]{});
      closeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("close", new java.lang.Class[]{});
      executeSqlMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
      // Integer.TYPE is the primitive int class, so this finds execute(String, int). Passing
      // Integer.class instead would look for a boxed parameter and throw NoSuchMethodException.
      executeSqlAutoKeysMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), java.lang.Integer.TYPE});
      // "[I" is the JVM binary name for int[], which Class.forName accepts directly. The resulting
      // class is cached in intArrayClass and reused for the matching executeUpdate lookup below.
      executeSqlColumnIndexesMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I")))});
      // "[Ljava.lang.String;" is the binary name of String[]. The leading bracket, the L and the
      // trailing semicolon are all part of the name, and dropping any of them makes classForName
      // fail.
      executeSqlColumnNamesMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")))});
      executeBatchMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeBatch", new java.lang.Class[]{});
      executeQueryMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeQuery", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
      executeUpdateSqlMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
      executeUpdateSqlAutoKeysMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), java.lang.Integer.TYPE});
      executeUpdateSqlColumnIndexesMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I")))});
      executeUpdateSqlColumnNamesMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")))});
      getFetchDirectionMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchDirection", new java.lang.Class[]{});
      getFetchSizeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchSize", new java.lang.Class[]{});
      getGeneratedKeysMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getGeneratedKeys", new java.lang.Class[]{});
      getMaxFieldSizeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxFieldSize", new java.lang.Class[]{});
      getMaxRowsMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxRows", new java.lang.Class[]{});
      getMoreResultsMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new java.lang.Class[]{});
      getMoreResultsCurrentMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new java.lang.Class[]{java.lang.Integer.TYPE});
      getQueryTimeoutMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getQueryTimeout", new java.lang.Class[]{});
      getResultSetMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSet", new java.lang.Class[]{});
      getResultSetConcurrencyMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetConcurrency", new java.lang.Class[]{});
      getResultSetHoldabilityMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetHoldability", new java.lang.Class[]{});
      getResultSetTypeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetType", new java.lang.Class[]{});
      getUpdateCountMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getUpdateCount", new java.lang.Class[]{});
      getWarningsMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getWarnings", new java.lang.Class[]{});
      setCursorNameMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setCursorName", new java.lang.Class[]{(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
      // Boolean.TYPE selects setEscapeProcessing(boolean). The int setters that follow use
      // Integer.TYPE in the same way for their primitive parameter.
      setEscapeProcessingMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setEscapeProcessing", new java.lang.Class[]{java.lang.Boolean.TYPE});
      setFetchDirectionMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchDirection", new java.lang.Class[]{java.lang.Integer.TYPE});
      setFetchSizeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchSize", new java.lang.Class[]{java.lang.Integer.TYPE});
      setMaxFieldSizeMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxFieldSize", new java.lang.Class[]{java.lang.Integer.TYPE});
      setMaxRowsMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxRows", new java.lang.Class[]{java.lang.Integer.TYPE});
      setQueryTimeoutMethod = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setQueryTimeout", new java.lang.Class[]{java.lang.Integer.TYPE});
    } catch (NoSuchMethodException e) {
      // A method missing from the interface, or present with different parameter types, ends up
      // here. NoSuchMethodError is an Error, so it leaves the static initializer as it is and the
      // class is marked as failed. Later attempts to use the class then get NoClassDefFoundError.
      // The NoSuchMethodException is not attached as the cause.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * Every method dispatches through the RemoteRef passed here, which RemoteStub keeps in its
   * protected ref field. The stub holds no other per-instance state.
   */
  public RMIStatementServer_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Sends the SQL text as the only argument. The reply value from invoke is ignored, so the method
   * reports outcomes only through exceptions.
   */
  public void addBatch(String sql) throws RemoteException, SQLException {
    try {
      // The long literal is the operation hash that RemoteRef.invoke takes alongside the Method.
      // The remote side uses it to pick the method, so it has to stay in step with the
      // addBatch(String) signature; every method below pairs its own Method field with its own
      // hash.
      this.ref.invoke(this, addBatchMethod, new java.lang.Object[]{sql}, 7619638431406324265L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Passes null rather than an empty array as the argument list for this no-argument call. Every
   * parameterless method in the class follows the same convention.
   */
  public void cancel() throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, cancelMethod, null, -5791435866744698102L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Loads a class by name through the defining loader of this class. ClassNotFoundException
   * becomes NoClassDefFoundError carrying only the message, so the static block needs no catch for
   * it and a missing class fails class initialization as an Error.
   */
  static java.lang.Class classForName(String className) {
    try {
      return java.lang.Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * No-argument call with no result. It returns only after invoke has completed the remote call,
   * or exits with one of the exceptions sorted by the catch clauses.
   */
  public void clearBatch() throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, clearBatchMethod, null, 7498885413679809968L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Blocks until the remote call returns. The stub keeps no local copy of warnings, so there is
   * nothing on this side to clear.
   */
  public void clearWarnings() throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, clearWarningsMethod, null, 2259553930934852316L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Only forwards the call. The stub keeps no open or closed flag of its own, so later calls on
   * this stub are still sent, and any rejection of them has to come from the remote side.
   */
  public void close() throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, closeMethod, null, -4742752445160157748L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The reply is cast to Boolean and unboxed. A null reply throws NullPointerException and a reply
   * of another type throws ClassCastException, and both leave through the RuntimeException clause.
   */
  public boolean execute(String sql) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeSqlMethod, new java.lang.Object[]{sql}, 5532388664782861499L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The int flag is boxed into an Integer because invoke takes an Object array. For example, a
   * flag of 2 is sent as the pair {sql, Integer 2}, matching the String and primitive int
   * parameter types of executeSqlAutoKeysMethod.
   */
  public boolean execute(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeSqlAutoKeysMethod, new java.lang.Object[]{sql, new java.lang.Integer(autoGeneratedKeys)}, 6107407633881359335L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The int array goes into the argument array as one element, not spread out. The Object array
   * therefore has exactly two entries, matching the two parameter types of
   * executeSqlColumnIndexesMethod.
   */
  public boolean execute(String sql, int[] columnIndexes) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeSqlColumnIndexesMethod, new java.lang.Object[]{sql, columnIndexes}, -3698447907173699391L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same shape as the index overload but with a String[]. The Method field fixes which overload is
   * called, not the runtime type of columnNames, so a null array still targets execute(String,
   * String[]).
   */
  public boolean execute(String sql, String[] columnNames) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeSqlColumnNamesMethod, new java.lang.Object[]{sql, columnNames}, -3670532465419115051L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The reply is cast straight to int[] with no unboxing. Unlike the methods returning primitives,
   * a null reply is handed back as null instead of failing.
   */
  public int[] executeBatch() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeBatchMethod, null, -9084742821887616118L);
      return ((int[]) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns the reply cast to RemoteResultSet2. A null reply is returned as null, and a reply of
   * another type fails with ClassCastException.
   */
  public com.valsalia.sql.remote.RemoteResultSet2 executeQuery(String sql) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeQueryMethod, new java.lang.Object[]{sql}, 8469171493510005979L);
      return ((com.valsalia.sql.remote.RemoteResultSet2) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Unboxes the Integer reply: a reply of Integer 3 returns 3, while a null reply throws
   * NullPointerException from intValue.
   */
  public int executeUpdate(String sql) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeUpdateSqlMethod, new java.lang.Object[]{sql}, 803751811537573849L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Mirrors execute(String, int) but resolves the executeUpdate overload and unboxes an Integer
   * instead of a Boolean.
   */
  public int executeUpdate(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeUpdateSqlAutoKeysMethod, new java.lang.Object[]{sql, new java.lang.Integer(autoGeneratedKeys)}, 4123457203285882024L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * columnIndexes travels as a single argument. For example, executeUpdate(sql, new int[]{1, 2})
   * builds the argument array {sql, int[]{1, 2}}, two elements matching the Method's two
   * parameters.
   */
  public int executeUpdate(String sql, int[] columnIndexes) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeUpdateSqlColumnIndexesMethod, new java.lang.Object[]{sql, columnIndexes}, 2176847357686501261L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Like the index variant but with column names. Pairing this call with the index variant's
   * Method field would send a String[] to a method expecting int[].
   */
  public int executeUpdate(String sql, String[] columnNames) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, executeUpdateSqlColumnNamesMethod, new java.lang.Object[]{sql, columnNames}, 9028987872242585038L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Each getter asks the remote side on every call and caches nothing in the stub. Two calls can
   * therefore return different values if the remote state changes in between.
   */
  public int getFetchDirection() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getFetchDirectionMethod, null, -3078175118119056800L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Unboxes the Integer reply. As with every primitive getter here, a null reply throws
   * NullPointerException rather than returning zero.
   */
  public int getFetchSize() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getFetchSizeMethod, null, -5194896717524842417L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Object-typed result returned after a cast, so a null reply reaches the caller unchanged.
   */
  public com.valsalia.sql.remote.RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getGeneratedKeysMethod, null, -1076802240554696813L);
      return ((com.valsalia.sql.remote.RemoteResultSet2) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply.
   */
  public int getMaxFieldSize() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getMaxFieldSizeMethod, null, -2168767763294312415L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply, with the same null and type rules as
   * the other int getters.
   */
  public int getMaxRows() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getMaxRowsMethod, null, 5635466899228813792L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Uses getMoreResultsMethod, the no-argument overload, with a null argument list and its own
   * hash.
   */
  public boolean getMoreResults() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getMoreResultsMethod, null, 1134324667818227001L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * current is boxed and sent as the single argument. The two getMoreResults overloads differ only
   * in Method field and hash, so pairing this call with getMoreResultsMethod would mismatch the
   * one-element argument array.
   */
  public boolean getMoreResults(int current) throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getMoreResultsCurrentMethod, new java.lang.Object[]{new java.lang.Integer(current)}, 3717799946780810989L);
      return ((java.lang.Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Unboxes the Integer reply. No local state is read or kept.
   */
  public int getQueryTimeout() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getQueryTimeoutMethod, null, -5292570273248889913L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns the reply cast to RemoteResultSet2. null passes through, so callers must check it
   * themselves.
   */
  public com.valsalia.sql.remote.RemoteResultSet2 getResultSet() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getResultSetMethod, null, 2370709522628863648L);
      return ((com.valsalia.sql.remote.RemoteResultSet2) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply.
   */
  public int getResultSetConcurrency() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getResultSetConcurrencyMethod, null, -4049153649832076392L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply.
   */
  public int getResultSetHoldability() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getResultSetHoldabilityMethod, null, -2626371424048287049L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply.
   */
  public int getResultSetType() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getResultSetTypeMethod, null, -6921553211959228000L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Forwards with no arguments and unboxes the Integer reply. A null reply throws
   * NullPointerException from intValue.
   */
  public int getUpdateCount() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getUpdateCountMethod, null, -3543275723129294490L);
      return ((java.lang.Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The reply is cast to SQLWarning, so a null reply is returned as null and any other type fails
   * with ClassCastException.
   */
  public java.sql.SQLWarning getWarnings() throws RemoteException, SQLException {
    try {
      java.lang.Object $result = this.ref.invoke(this, getWarningsMethod, null, -5833290953717806512L);
      return ((java.sql.SQLWarning) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The name is placed in the argument array as given, null included. There is no local validation
   * before the call is sent.
   */
  public void setCursorName(String name) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setCursorNameMethod, new java.lang.Object[]{name}, 83962109329458467L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The boolean is boxed into a Boolean. For example, false is sent as Boolean false and matched
   * to the primitive boolean parameter of setEscapeProcessingMethod.
   */
  public void setEscapeProcessing(boolean enable) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setEscapeProcessingMethod, new java.lang.Object[]{new java.lang.Boolean(enable)}, 6726159292182129509L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The direction is boxed and sent as given. There is no local check that it is one of the values
   * the remote side accepts.
   */
  public void setFetchDirection(int direction) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setFetchDirectionMethod, new java.lang.Object[]{new java.lang.Integer(direction)}, -6479048970646691135L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The row count is boxed and sent as given. Zero and negative values reach the remote side
   * unchanged.
   */
  public void setFetchSize(int rows) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setFetchSizeMethod, new java.lang.Object[]{new java.lang.Integer(rows)}, -5456843570850740908L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boxes the limit and forwards it. The stub does not remember the value, so a later
   * getMaxFieldSize asks the remote side again.
   */
  public void setMaxFieldSize(int max) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setMaxFieldSizeMethod, new java.lang.Object[]{new java.lang.Integer(max)}, -3270821403985956312L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boxes the limit and forwards it without a range check.
   */
  public void setMaxRows(int max) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setMaxRowsMethod, new java.lang.Object[]{new java.lang.Integer(max)}, -6133013557093563493L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * For example, setQueryTimeout(30) sends the array {Integer 30}. No range check is made locally,
   * so negative values reach the remote side unchanged.
   */
  public void setQueryTimeout(int seconds) throws RemoteException, SQLException {
    try {
      this.ref.invoke(this, setQueryTimeoutMethod, new java.lang.Object[]{new java.lang.Integer(seconds)}, -6751336869551275110L);
      return;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
