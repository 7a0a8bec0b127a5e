/*
 * Client-side JDBC driver for URLs beginning with jdbc:hxtt:rmi:. It finds a RemoteDriver in an
 * RMI registry and returns that driver's connections wrapped in ConnectionWrapper. getRMIDriver
 * does the shared work of checking the URL, reading host and port from the properties and looking
 * up the registry entry, and both connect and getPropertyInfo call it. connect returns null when
 * the URL or properties do not lead to a remote driver, and turns transport failures into
 * SQLException with vendor code 32768.
 */
package com.valsalia.sql.rmi;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.SQLState;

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
	static
	{
		// Runs once when the class is loaded and registers it by name with HxttDriver.
		HxttDriver.registerDriverClass("com.valsalia.sql.rmi.RemoteAccessDriver");
	}

	public RemoteAccessDriver() throws SQLException
	{
	}

	public boolean acceptsURL(String Url) throws SQLException
	{
		// The prefix test ignores case, so JDBC:HXTT:RMI:... is accepted too; a null URL throws
		// NullPointerException.
		return Url.toLowerCase().startsWith("jdbc:hxtt:rmi:");
	}


	public Connection connect(String Url, Properties info) throws SQLException
	{
		RemoteDriver tempDriver = getRMIDriver(Url,info);
		// Returning null instead of throwing follows the JDBC rule for URLs a driver does not
		// handle; here it also covers null properties and a missing host name.
		if (tempDriver == null)
		{
			return null;
		}
		try
		{
			// The caller's URL, not the one parsed in getRMIDriver, is cut at
			// SQLState.REMOTE_ACCESS_URL_Offset, and the remainder is what the server receives.
			Url = Url.substring(SQLState.REMOTE_ACCESS_URL_Offset);
			RemoteConnection con = tempDriver.connect(Url,info);
			return new ConnectionWrapper(con);
		}
		catch (RemoteException e)
		{
			throw new SQLException("Failed to connect to remote database: " + e.toString(), "Connection exception", 32768);
		}

	}

	public DriverPropertyInfo[] getPropertyInfo(String Url, Properties Info) throws SQLException
	{
		if (Info == null)
		{
			Info = new Properties();
		}
		Vector vec = new Vector(10);
		DriverPropertyInfo prop = null;
		final String[] boolChoices = new String[]
		{
		null, "true", "false"
		};

		// User
		if ((Info.getProperty("user") == null) && (Info.getProperty("remoteuser") == null))
		{
			// Offered only when neither user nor remoteuser is already set; the same pattern
			// applies to the password, host and port entries below.
			prop = new DriverPropertyInfo("remoteuser", null);
			prop.description = "the name of remote user";
			prop.choices = new String[]
			{
			null, "admin", "sa", "manager", "guest", "user"
			};
			vec.addElement(prop);
		}

		// Password
		if ((Info.getProperty("password") == null) && (Info.getProperty("remotepassword") == null))
		{
			prop = new DriverPropertyInfo("remotepassword", null);
			prop.description = "the password of remote user";
			vec.addElement(prop);
		}

		// hostname
		if (Info.getProperty("hxtt.rmi.hostname") == null)
		{
			prop = new DriverPropertyInfo("hxtt.rmi.hostname", null);
			prop.description = "the name of remote host";
			prop.choices = new String[]
			{
			"localhost", "127.0.0.1", "www.remotehost.example"
			};
			vec.addElement(prop);
		}
		// port
		if (Info.getProperty("hxtt.rmi.hostport") == null)
		{
			prop = new DriverPropertyInfo("hxtt.rmi.hostport", null);
			prop.description = "the  listening port of remote host";
			prop.choices = new String[]
			{
			"4160", "2129", "8029"
			};
			vec.addElement(prop);
		}

		SerializableDriverPropertyInfo[] tempDriverPropertyInfo = null;
		try
		{
			RemoteDriver tempDriver = getRMIDriver(Url, Info);
			if(null!=tempDriver)
				tempDriverPropertyInfo = tempDriver.getPropertyInfo(Url ,Info);
		}
		catch (Exception e)
		{
			// the remote properties are optional; only the local ones are returned
		}
		// Example: with user and hxtt.rmi.hostname set, vec holds remotepassword and
		// hxtt.rmi.hostport, so size starts at 2. If the server returns 3 entries, size becomes 5
		// and slots 2 to 4 receive them in order.
		int size = vec.size();
		if (null != tempDriverPropertyInfo)
		{
			size += tempDriverPropertyInfo.length;
		}

		// Intialize array and transfer from collection
		DriverPropertyInfo[] info = new DriverPropertyInfo[size];
		vec.copyInto(info);

		for (int i = vec.size(); i < size; i++)
		{
			info[i] = tempDriverPropertyInfo[i - vec.size()];
		}
		return info;
	}


	/**
	 * Looks up the remote driver in the RMI registry given by the
	 * hxtt.rmi.hostname and hxtt.rmi.hostport properties.
	 */
	public RemoteDriver getRMIDriver(String Url, Properties info) throws SQLException
	{
		if (!acceptsURL(Url))
		{
			return null;
		}

		if (info == null)
		{
			return null;
		}

		// The parsed URL is only tested for null; the lookup itself uses hxtt.rmi.hostname and
		// hxtt.rmi.hostport from info, which parseURL also receives.
		Url = HxttDriver.parseURL(Url,info);
		String hostname = info.getProperty("hxtt.rmi.hostname");
		if (Url == null || hostname == null)
		{
			return null;
		}
		// A missing or non-numeric hxtt.rmi.hostport is reported as SQLException.
		int hostPort;
		try
		{
			// parseInt(null) also throws NumberFormatException, which is how a missing port
			// reaches the catch.
			hostPort = Integer.parseInt(info.getProperty("hxtt.rmi.hostport"));
		}
		catch (NumberFormatException e)
		{
			throw new SQLException("Invalid hxtt.rmi.hostport: " + e.toString(), "Connection exception", 32768);
		}

		try
		{
			// getRegistry only builds a stub, and the network is first used by lookup, so an
			// unreachable host shows up as a RemoteException from the next line.
			Registry registry = LocateRegistry.getRegistry(hostname, hostPort);
			// The name must match the one the server bound; otherwise NotBoundException is raised.
			return (RemoteDriver)registry.lookup("HxttDriverServer20");
		}
		catch (RemoteException e)
		{
			throw new SQLException("Failed to connect to remote database: " + e.toString(), "Connection exception", 32768);
		}
		catch (NotBoundException e)
		{
			throw new SQLException("Failed to connect to remote database: " + e.toString(), "Connection exception", 32768);
		}
	}
}
