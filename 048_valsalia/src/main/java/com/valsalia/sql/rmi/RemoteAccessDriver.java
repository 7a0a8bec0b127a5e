/*
 * Opens JDBC connections to a database reached over Java RMI. The driver finds a remote driver
 * object in an RMI registry, using the host and port from the connection properties, and wraps the
 * remote connection it returns in a local ClientConnection. Both connect and getPropertyInfo go
 * through getRMIDriver, so the same URL, host and database-type checks decide whether any remote
 * call is made. Registry and binding failures reach the caller as SQLException carrying the text
 * of the RMI exception.
 */
package com.valsalia.sql.rmi;

import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RemoteAccessDriver extends HxttDriver 
{

    /**
     * Runs once when the class is loaded and passes this class's fully qualified name to the
     * inherited register method.
     */
    static 
    {
        register("com.valsalia.sql.rmi.RemoteAccessDriver");
    }

    /**
     * Fixed URL prefix this subclass supplies to the base driver for the URLs it handles.
     */
    protected String urlPrefix()
    {
        return "jdbc:hxtt:rmi:";
    }

    public RemoteAccessDriver() throws SQLException
    { }

    public Connection connect(String url, Properties properties)
            throws SQLException
    {
        // A null driver means the URL or properties did not qualify. Returning null then follows
        // the java.sql.Driver rule that a driver declines URLs it does not handle, so
        // DriverManager can try other drivers.
        RemoteDriver rmiDriver = getRMIDriver(url, properties);
        if(rmiDriver == null)
            return null;
        try
        {
            // Drops the first SQLState.REMOTE_ACCESS_URL_Offset characters of the URL and sends
            // only the rest, with the same properties, to the server.
            String remoteUrl = url.substring(SQLState.REMOTE_ACCESS_URL_Offset);
            RemoteConnection rmiConn = rmiDriver.connect(remoteUrl, properties);
            return new ClientConnection(rmiConn);
        }
        catch(RemoteException rme)
        {
            // Only transport failures are converted here; the connection itself is built on the
            // server.
            throw SQLState.SQLException("Failed to connect to remote database: " + rme.toString(), 32768);
        }
    }

    /**
     * Returns null when the URL is not accepted, properties is null, no database type is found or
     * no host property is set; only a failed registry call or lookup throws.
     */
    public RemoteDriver getRMIDriver(String url, Properties properties) throws SQLException
    {
        if(acceptsURL(url) && properties != null)
        {
            String dbtype = getDatabaseType(url, properties);
            String host = properties.getProperty("host");
            if(dbtype != null && host != null)
            {
                String rportString = properties.getProperty("port");
                // The port defaults to 3099 when absent, so host "db" with no port looks in the
                // registry at db:3099. A non-numeric value makes Integer.parseInt throw
                // NumberFormatException, which is not turned into SQLException.
                int rport = rportString != null ? Integer.parseInt(rportString) : 3099;
                try
                {
                    // getRegistry only builds a local stub, so an unreachable host first shows up
                    // in lookup as a RemoteException.
                    Registry registry = LocateRegistry.getRegistry(host, rport);
                    return (RemoteDriver)registry.lookup("HxttDriverServer30");
                }
                catch(RemoteException rme)
                {
                    throw SQLState.SQLException("Failed to connect to remote database: " + rme.toString(), 32768);
                }
                catch(NotBoundException nbe)
                {
                    throw SQLState.SQLException("Failed to connect to remote database: " + nbe.toString(), 32768);
                }
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Lists the connection properties the caller has not yet supplied, then appends whatever the
     * remote driver reports for the same URL and properties.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException
    {
        // A null argument is replaced by an empty set. This makes every local entry appear, and
        // getRMIDriver then returns null for lack of a host.
        if(properties == null)
            properties = new Properties();
        Vector driverPropertyInfoVector = new Vector(10);
        String choice[] = {
            null, "true", "false"
        };
        PropertyInfo remotePropertyInfoArray[] = null;
        // Either user or remoteuser counts as supplying the user name, so the entry is left out
        // when either one is set; the password check below works the same way.
        if(properties.getProperty("user") == null && properties.getProperty("remoteuser") == null)
        {
            DriverPropertyInfo remoteUser = new DriverPropertyInfo("remoteuser", null);
            remoteUser.description = "the name of remote user";
            remoteUser.choices = (new String[] {
                null, "admin", "sa", "manager", "guest", "user"
            });
            driverPropertyInfoVector.addElement(remoteUser);
        }
        if(properties.getProperty("password") == null && properties.getProperty("remotepassword") == null)
        {
            DriverPropertyInfo remotePassword = new DriverPropertyInfo("remotepassword", null);
            remotePassword.description = "the password of remote user";
            driverPropertyInfoVector.addElement(remotePassword);
        }
        if(properties.getProperty("host") == null)
        {
            DriverPropertyInfo remoteHost = new DriverPropertyInfo("host", null);
            remoteHost.description = "the name of remote host";
            remoteHost.choices = (new String[] {
                "localhost", "127.0.0.1", "www.vendor.example", "www.vendor-mirror.example"
            });
            driverPropertyInfoVector.addElement(remoteHost);
        }
        if(properties.getProperty("port") == null)
        {
            DriverPropertyInfo remoteHost = new DriverPropertyInfo("port", null);
            remoteHost.description = "the  listening port of remote host";
            remoteHost.choices = (new String[] {
                "4160", "2129", "8029"
            });
            driverPropertyInfoVector.addElement(remoteHost);
        }
        // Any failure, including a registry or lookup error, is swallowed, so the result then
        // holds only the local entries.
        try
        {
            RemoteDriver rmiDriver = getRMIDriver(url, properties);
            if(rmiDriver != null)
                remotePropertyInfoArray = rmiDriver.getPropertyInfo(url, properties);
        }
        catch(Exception ex) { }
        // local entries first, then those reported by the remote server
        int count = driverPropertyInfoVector.size();
        if(remotePropertyInfoArray != null)
            count += remotePropertyInfoArray.length;
        // For example, with host given but no user, password or port, there are 3 local entries.
        // If the server reports 5, count is 8 and indices 3 to 7 take remote entries 0 to 4.
        DriverPropertyInfo driverPropertyInfoArray[] = new DriverPropertyInfo[count];
        driverPropertyInfoVector.copyInto(driverPropertyInfoArray);
        for(int i = driverPropertyInfoVector.size(); i < count; i++)
            driverPropertyInfoArray[i] = remotePropertyInfoArray[i - driverPropertyInfoVector.size()];

        return driverPropertyInfoArray;
    }

}
