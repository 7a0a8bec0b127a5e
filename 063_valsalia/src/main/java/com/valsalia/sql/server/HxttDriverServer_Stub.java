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
            $method_acceptsURL_0 = (remoteDriverServiceClass != null ? remoteDriverServiceClass : (remoteDriverServiceClass = classForName("com.valsalia.sql.remote.RemoteDriverService"))).getMethod("acceptsURL", new Class[] {
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
            });
            $method_connect_1 = (remoteDriverServiceClass != null ? remoteDriverServiceClass : (remoteDriverServiceClass = classForName("com.valsalia.sql.remote.RemoteDriverService"))).getMethod("connect", new Class[] {
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), propertiesClass != null ? propertiesClass : (propertiesClass = classForName("java.util.Properties"))
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public HxttDriverServer_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    public boolean acceptsURL(String s)throws RemoteException, SQLException
    {
        try
        {
            Object obj = ref.invoke(this, $method_acceptsURL_0, new Object[] {
                s
            }, -7367999113689691797L);
            return ((Boolean)obj).booleanValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(SQLException sqlexception)
        {
            throw sqlexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
  
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public RemoteConnection2 connect(String s, Properties properties)throws RemoteException, SQLException
    {
        try
        {
            Object obj = ref.invoke(this, $method_connect_1, new Object[] {
                s, properties
            }, 2621402902390150348L);
            return (RemoteConnection2)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(SQLException sqlexception)
        {
            throw sqlexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
}
