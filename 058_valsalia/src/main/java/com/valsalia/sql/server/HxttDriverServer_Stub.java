/*
 * Client-side proxy for RemoteDriver. Each call is sent through the inherited RemoteRef together
 * with a reflected Method and a fixed long hash that identifies that method to the RMI runtime.
 * The result comes back as Object and is cast to the declared type. The three Method objects are
 * resolved once, in the static initializer, before any instance can be used. A failure in that
 * lookup aborts class initialization, so the class cannot be used at all.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.SerializableDriverPropertyInfo;
import com.valsalia.sql.rmi.RemoteDriver;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;

public final class HxttDriverServer_Stub
  extends RemoteStub
  implements RemoteDriver, Remote {

  /**
   * Fixed serialization version, so serialized stubs stay compatible while this value is
   * unchanged.
   */
  private static final long serialVersionUID =2;

  /**
   * Filled once in the static initializer and shared by every stub instance; ref.invoke needs them
   * to name the remote method.
   */
  private static java.lang.reflect.Method acceptsURLMethod;
  private static java.lang.reflect.Method connectMethod;
  private static java.lang.reflect.Method getPropertyInfoMethod;


  /**
   * Class objects are loaded lazily by the ternaries in the static initializer and then reused for
   * the later lookups.
   */
  static Class remoteDriverClass;
  static Class stringClass;
  static Class propertiesClass;
  static {
    // Each method is resolved by name and exact parameter types. If RemoteDriver lacks a
    // signature, the NoSuchMethodException becomes a NoSuchMethodError, and initialization of this
    // class fails.
    try {
      acceptsURLMethod = (remoteDriverClass==null?remoteDriverClass=loadClass("com.valsalia.sql.rmi.RemoteDriver"):remoteDriverClass).getMethod("acceptsURL", (new Class[]{stringClass==null?stringClass=loadClass("java.lang.String"):stringClass}));
      connectMethod = (remoteDriverClass==null?remoteDriverClass=loadClass("com.valsalia.sql.rmi.RemoteDriver"):remoteDriverClass).getMethod("connect", (new Class[]{stringClass==null?stringClass=loadClass("java.lang.String"):stringClass,propertiesClass==null?propertiesClass=loadClass("java.util.Properties"):propertiesClass}));
      getPropertyInfoMethod = (remoteDriverClass==null?remoteDriverClass=loadClass("com.valsalia.sql.rmi.RemoteDriver"):remoteDriverClass).getMethod("getPropertyInfo", (new Class[]{stringClass==null?stringClass=loadClass("java.lang.String"):stringClass,propertiesClass==null?propertiesClass=loadClass("java.util.Properties"):propertiesClass}));
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError(
        "stub class initialization failed");
    }
  }

  // constructors
  public HxttDriverServer_Stub(java.rmi.server.RemoteRef ref) {
    // Stores the remote reference in the inherited ref field that every method below invokes
    // through.
    super(ref);
  }

  // methods from remote interfaces

  // implementation of acceptsURL(String)
  public boolean acceptsURL(String url)
    throws java.rmi.RemoteException, SQLException {
    try {
      // The long argument is the method hash passed to RemoteRef.invoke. It has to match what the
      // server side expects for acceptsURL(String), or the call cannot be dispatched.
      Object $result = ref.invoke(this, acceptsURLMethod, new java.lang.Object[] {url}, -7367999113689691797L);
      // The boolean travels boxed, so it is unboxed here; a null result would throw
      // NullPointerException.
      return ((Boolean)$result).booleanValue();
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    }catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so the static initializer can call
   * this inside expressions without a catch of its own.
   */
  static Class loadClass(String className){
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new java.lang.NoClassDefFoundError(
	        e.getMessage());
	    }
	}
  // implementation of connect(String, Properties)
  public RemoteConnection connect(String url, Properties info)
    throws java.rmi.RemoteException, SQLException {
    try {
      // The server returns an exported RMIConnectionServer, so the object received here is a
      // remote reference to it and not a copy.
      Object $result = ref.invoke(this, connectMethod, new java.lang.Object[] {url, info}, -3594474639333105929L);
      return ((com.valsalia.sql.rmi.RemoteConnection)$result);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    }catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }

  // implementation of getPropertyInfo(String, Properties)
  public SerializableDriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws java.rmi.RemoteException, SQLException {
    try {
      Object $result = ref.invoke(this, getPropertyInfoMethod, new java.lang.Object[] {url, info}, 1122378815599929646L);
      // The array may contain null elements, or be null itself, when the server's driver returned
      // nulls.
      return ((com.valsalia.sql.rmi.SerializableDriverPropertyInfo[])$result);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    }catch (SQLException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }
}
