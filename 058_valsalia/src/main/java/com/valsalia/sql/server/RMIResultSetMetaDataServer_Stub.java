/*
 * Client-side proxy for RemoteResultSetMetaData. Each interface method boxes its column index,
 * forwards the call through the RemoteRef given at construction, and casts the reply back to the
 * declared return type. The Method objects that identify each call are looked up once in the
 * static initializer from the remote interface class. Every method relies on those fields being
 * set, and class initialization finishes before any instance can be built. All methods share one
 * exception pattern: unchecked exceptions, RemoteException and SQLException escape unchanged,
 * while any other checked exception from the reference is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

/**
 * Implements the remote interface so callers can use it in place of the server object; it keeps no
 * state beyond the reference inherited from RemoteStub, so each call is one round trip through
 * that reference.
 */
public final class RMIResultSetMetaDataServer_Stub extends RemoteStub implements RemoteResultSetMetaData, Remote {
   /**
    * RemoteStub is Serializable and this stub travels to clients in serialized form, so this value
    * must match on the sending and receiving side or deserialization fails.
    */
   private static final long serialVersionUID = 2L;
   /**
    * This field and the twenty below it are written only by the static initializer and are null
    * until it completes; each is passed to RemoteRef.invoke to name the operation being called.
    */
   private static Method getCatalogNameMethod;
   private static Method getColumnClassNameMethod;
   private static Method getColumnCountMethod;
   private static Method getColumnDisplaySizeMethod;
   private static Method getColumnLabelMethod;
   private static Method getColumnNameMethod;
   private static Method getColumnTypeMethod;
   private static Method getColumnTypeNameMethod;
   private static Method getPrecisionMethod;
   private static Method getScaleMethod;
   private static Method getSchemaNameMethod;
   private static Method getTableNameMethod;
   private static Method isAutoIncrementMethod;
   private static Method isCaseSensitiveMethod;
   private static Method isCurrencyMethod;
   private static Method isDefinitelyWritableMethod;
   private static Method isNullableMethod;
   private static Method isReadOnlyMethod;
   private static Method isSearchableMethod;
   private static Method isSignedMethod;
   private static Method isWritableMethod;
   /**
    * Cached interface class, null until the first lookup in the static initializer; each later
    * lookup reuses it instead of loading the class again.
    */
   static Class remoteInterface;

   /**
    * Every method calls invoke on this reference, so the stub is only as usable as the reference
    * it is built with.
    */
   public RMIResultSetMetaDataServer_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Converts the checked ClassNotFoundException into an Error because the static initializer that
    * calls this cannot throw checked exceptions.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Only the message is kept; the original exception is not attached as the cause of the
         // new error.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Template for the methods that take a column: box the index, invoke with its Method and hash,
    * then cast the Object reply to the declared type.
    */
   public String getCatalogName(int column) throws RemoteException, SQLException {
      try {
         // The int is boxed because invoke takes an Object array; the long is the method hash
         // parameter of RemoteRef.invoke and must stay paired with this Method.
         Object result = this.ref.invoke(this, getCatalogNameMethod, new Object[]{new Integer(column)}, -7421621388660141531L);
         return (String)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (SQLException e) {
         // SQLException is declared by the interface, so a database error raised on the server
         // reaches the caller as the same type.
         throw e;
      } catch (Exception e) {
         // RemoteRef.invoke is declared to throw Exception, so this catch is required; any checked
         // type the interface does not declare is wrapped rather than leaked.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same pattern as getCatalogName; the String cast passes a null reply through as null.
    */
   public String getColumnClassName(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnClassNameMethod, new Object[]{new Integer(column)}, -1424684790716576187L);
         return (String)result;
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
    * The only method with no column argument.
    */
   public int getColumnCount() throws RemoteException, SQLException {
      try {
         // A null array is passed because the remote method takes no parameters.
         Object result = this.ref.invoke(this, getColumnCountMethod, (Object[])null, -6370006966638310904L);
         // Unboxing to int throws NullPointerException if the reply is null, and the cast fails
         // with ClassCastException if it is not an Integer; both are rethrown unchanged by the
         // first catch.
         return (Integer)result;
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
    * Integer reply unboxed to int, so a null reply fails here with NullPointerException.
    */
   public int getColumnDisplaySize(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnDisplaySizeMethod, new Object[]{new Integer(column)}, -2666968656851100813L);
         return (Integer)result;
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
    * String result; a null reply from the server is returned as null without error.
    */
   public String getColumnLabel(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnLabelMethod, new Object[]{new Integer(column)}, -2438285296752678072L);
         return (String)result;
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
    * The index is sent exactly as given; no range check is done locally, so an invalid column is
    * reported by whatever the server throws.
    */
   public String getColumnName(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnNameMethod, new Object[]{new Integer(column)}, 4167619653326031468L);
         return (String)result;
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
    * The int reply is returned as is; this stub does no mapping of the value.
    */
   public int getColumnType(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnTypeMethod, new Object[]{new Integer(column)}, 5838639830452900407L);
         return (Integer)result;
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
    * Same String-returning pattern as getColumnLabel, with its own Method and hash.
    */
   public String getColumnTypeName(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getColumnTypeNameMethod, new Object[]{new Integer(column)}, -5460183809293280128L);
         return (String)result;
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
    * The reply is unboxed from Integer exactly like getColumnDisplaySize.
    */
   public int getPrecision(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getPrecisionMethod, new Object[]{new Integer(column)}, -7297718811589347947L);
         return (Integer)result;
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
    * The reply is unboxed from Integer exactly like getPrecision.
    */
   public int getScale(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getScaleMethod, new Object[]{new Integer(column)}, 8017239832357598987L);
         return (Integer)result;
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
    * String reply; null passes through unchanged.
    */
   public String getSchemaName(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getSchemaNameMethod, new Object[]{new Integer(column)}, 7821628873409838572L);
         return (String)result;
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
    * String reply; the column index is forwarded unchecked, as in getColumnName.
    */
   public String getTableName(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, getTableNameMethod, new Object[]{new Integer(column)}, 4628811625365918511L);
         return (String)result;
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
    * First of the boolean methods: the reply is cast to Boolean and unboxed, so a null reply
    * throws NullPointerException.
    */
   public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isAutoIncrementMethod, new Object[]{new Integer(column)}, 1081405253328219113L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isCaseSensitiveMethod, new Object[]{new Integer(column)}, -546434424282221519L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isCurrency(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isCurrencyMethod, new Object[]{new Integer(column)}, 7750780638462084448L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isDefinitelyWritableMethod, new Object[]{new Integer(column)}, 6729685288018200870L);
         return (Boolean)result;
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
    * Unlike the other is-methods this returns int, so the reply is cast to Integer rather than
    * Boolean; a Boolean reply would raise ClassCastException.
    */
   public int isNullable(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isNullableMethod, new Object[]{new Integer(column)}, 5192651206542672468L);
         return (Integer)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isReadOnly(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isReadOnlyMethod, new Object[]{new Integer(column)}, -4832089581142313453L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isSearchable(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isSearchableMethod, new Object[]{new Integer(column)}, 8143088631341987395L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isSigned(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isSignedMethod, new Object[]{new Integer(column)}, -5453777391334275801L);
         return (Boolean)result;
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
    * Same Boolean unboxing as isAutoIncrement.
    */
   public boolean isWritable(int column) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, isWritableMethod, new Object[]{new Integer(column)}, -3215626546319791821L);
         return (Boolean)result;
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

   // Resolves the remote interface's methods once for RMI invocation.
   static {
      // Runs once at class initialization, before any constructor, so every Method field is set
      // before any instance method can run.
      try {
         // The first lookup loads the interface class and caches it in remoteInterface; the
         // ternary on each later line then reuses the cached class.
         getCatalogNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getCatalogName", Integer.TYPE);
         getColumnClassNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnClassName", Integer.TYPE);
         // Looked up with no parameter types, to match the no-argument getColumnCount; every other
         // lookup names a single int parameter.
         getColumnCountMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnCount");
         getColumnDisplaySizeMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnDisplaySize", Integer.TYPE);
         getColumnLabelMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnLabel", Integer.TYPE);
         getColumnNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnName", Integer.TYPE);
         getColumnTypeMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnType", Integer.TYPE);
         getColumnTypeNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getColumnTypeName", Integer.TYPE);
         getPrecisionMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getPrecision", Integer.TYPE);
         getScaleMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getScale", Integer.TYPE);
         getSchemaNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getSchemaName", Integer.TYPE);
         getTableNameMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("getTableName", Integer.TYPE);
         isAutoIncrementMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isAutoIncrement", Integer.TYPE);
         isCaseSensitiveMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isCaseSensitive", Integer.TYPE);
         isCurrencyMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isCurrency", Integer.TYPE);
         isDefinitelyWritableMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isDefinitelyWritable", Integer.TYPE);
         // Resolves isNullable by name and its int parameter only; getMethod does not check the
         // return type.
         isNullableMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isNullable", Integer.TYPE);
         isReadOnlyMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isReadOnly", Integer.TYPE);
         isSearchableMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isSearchable", Integer.TYPE);
         isSignedMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isSigned", Integer.TYPE);
         isWritableMethod = (remoteInterface != null ? remoteInterface : (remoteInterface = classForName("com.valsalia.sql.rmi.RemoteResultSetMetaData"))).getMethod("isWritable", Integer.TYPE);
      } catch (NoSuchMethodException e) {
         // As an Error it leaves the initializer unwrapped, the class is marked failed, and later
         // attempts to use it throw NoClassDefFoundError.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
