/*
 * Acts as the client-side RMI stub for RemoteDriverService. Calls to acceptsURL and connect go
 * through the RemoteRef given at construction, which sends the Method, its arguments and a
 * per-method hash to the server. The static initializer resolves both Method objects once, when
 * the class loads, and caches the Class objects it needs in static fields.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteConnection2;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;

public final class HxttDriverServer_Stub extends RemoteStub implements com.valsalia.sql.remote.RemoteDriverService, Remote
{
    private static final long serialVersionUID = 2;
    private static Method $method_acceptsURL_0;
    private static Method $method_connect_1;

    static Class remoteDriverServiceClass, stringClass, propertiesClass;

    static 
    {
        try
        {
            // Each Class reference is loaded on first need and reused afterwards, which is why
            // String and the interface are loaded only once across both lookups.
            $method_acceptsURL_0 = (remoteDriverServiceClass != null ? remoteDriverServiceClass : (remoteDriverServiceClass = classForName("com.valsalia.sql.remote.RemoteDriverService"))).getMethod("acceptsURL", new Class[] {
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
            });
            $method_connect_1 = (remoteDriverServiceClass != null ? remoteDriverServiceClass : (remoteDriverServiceClass = classForName("com.valsalia.sql.remote.RemoteDriverService"))).getMethod("connect", new Class[] {
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), propertiesClass != null ? propertiesClass : (propertiesClass = classForName("java.util.Properties"))
            });
        }
        catch(NoSuchMethodException e)
        {
            // A missing method makes class initialization fail with an Error, so the stub class
            // becomes unusable instead of failing on its first call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public HxttDriverServer_Stub(RemoteRef ref)
    {
        super(ref);
    }

    public boolean acceptsURL(String url)throws RemoteException, SQLException
    {
        try
        {
            // The long identifies this method to the RMI runtime; it must match the hash the
            // server side computes for the same signature, or the server cannot dispatch the call.
            Object result = ref.invoke(this, $method_acceptsURL_0, new Object[] {
                url
            }, -7367999113689691797L);
            // The server's boolean arrives boxed as a Boolean and is unboxed here.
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
            // RuntimeException, RemoteException and SQLException pass through unchanged. Any other
            // checked exception is not declared by the method, so it is wrapped in
            // UnexpectedException, which is itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
  
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns a missing class into NoClassDefFoundError, an Error, which the static
            // initializer's catch of NoSuchMethodException does not intercept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public RemoteConnection2 connect(String url, Properties properties)throws RemoteException, SQLException
    {
        try
        {
            Object result = ref.invoke(this, $method_connect_1, new Object[] {
                url, properties
            }, 2621402902390150348L);
            // A result of any other type would raise ClassCastException, which the
            // RuntimeException branch rethrows.
            return (RemoteConnection2)result;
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
}
