/*
 * Client-side proxy for the remote driver. Each call packs its arguments into an Object array and
 * passes it to the RemoteRef held by RemoteStub, which sends the call to the server object and
 * returns the unmarshalled result. The static block resolves both Method objects once, when the
 * class loads, and the class fields cache the loaded Class objects. Runtime, remote and SQL
 * exceptions reach the caller unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteConnection;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;

/**
 * RMI client stub for HxttDriverServer
 */

public final class HxttDriverServer_Stub
        extends RemoteStub
        implements com.valsalia.sql.remote.b, Remote
{
        /**
         * Each of these cached Class objects is loaded on first need inside the static
         * initializer, so the second lookup in the same block reuses it instead of loading it
         * again.
         */
        static Class remoteDriverClass;
        static Class stringClass;
        static Class propertiesClass;
        static private Method acceptsUrlMethod;
        static private Method connectMethod;
        /**
         * If a lookup fails, NoSuchMethodError is thrown, the class fails to initialize, and the
         * stub cannot be used at all.
         */
        static
        {
                try
                {
                        acceptsUrlMethod = (remoteDriverClass != null ? remoteDriverClass : (remoteDriverClass = loadClass("com.valsalia.sql.remote.b"))).getMethod(new String("acceptsURL"), new Class[]
                                                {
                                                (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
                        connectMethod = (remoteDriverClass != null ? remoteDriverClass : (remoteDriverClass = loadClass("com.valsalia.sql.remote.b"))).getMethod(new String("connect"), new Class[]
                                                {
                                                (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                                                (propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))
                                });
                }
                catch (NoSuchMethodException e)
                {
                        throw new NoSuchMethodError("stub class initialization failed");
                }
        }
        public HxttDriverServer_Stub(RemoteRef ref)
        {
                // This RemoteRef carries every invoke call made by the methods below.
                super(ref);
        }

        public boolean acceptsURL(String $param_String_1)throws
                RemoteException,
                SQLException
        {
                try
                {
                        // The long constant is the method hash argument of RemoteRef.invoke for
                        // acceptsUrlMethod; it is not interchangeable with the constant used in
                        // connect.
                        Object result = ref.invoke(this, acceptsUrlMethod, new Object[]
                                                   {$param_String_1}, -7367999113689691797L);
                        // The remote side returns a primitive boolean, which arrives boxed as a
                        // Boolean; the cast and booleanValue unbox it.
                        return ((Boolean) result).booleanValue();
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
                        // Only checked exceptions other than RemoteException and SQLException get
                        // here, because the earlier catch clauses take those first; wrapping them
                        // keeps the declared throws list intact.
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        static Class loadClass(java.lang.String $param_String_1)
        {
                try
                {
                        return Class.forName($param_String_1);
                }
                catch (ClassNotFoundException e)
                {
                        // Turns a missing class into an Error, so the static initializer can use
                        // this method without handling a checked exception.
                        throw new NoClassDefFoundError(e.getMessage());
                }
        }

        public RemoteConnection connect(String $param_String_1, Properties
                                        $param_Properties_2)throws
                RemoteException,
                SQLException
        {
                try
                {
                        Object result = ref.invoke(this, connectMethod, new Object[]
                                                   {$param_String_1, $param_Properties_2}, -3387963116212751421L); // the RMI hash of connect(String, Properties) returning RemoteConnection
                        // The result is a stub for the RMIConnectionServer exported on the server,
                        // so later calls on it are remote calls too.
                        return (RemoteConnection) result;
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

        /**
         * Fixed version for serialized stub instances; both ends must agree on it for a stub to
         * deserialize.
         */
        private static final long serialVersionUID = 2;
}
