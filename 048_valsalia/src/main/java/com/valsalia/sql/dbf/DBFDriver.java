/*
 * JDBC driver for the plain DBF URL prefix that opens no files itself. connect parses the URL into
 * properties and then calls DriverManager again with a rewritten URL. That URL targets the
 * direct-access driver, or the RMI driver when a host is given. Each target driver class is loaded
 * at most once, under the class lock, before the rewritten URL is handed to DriverManager.
 * getPropertyInfo and the shared buildPropertyInfo describe the connection properties that both
 * this driver and DirectAccessDriver expose.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;
import com.valsalia.util.ArrayObjectList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DBFDriver extends HxttDriver {
	protected static final String subprotocol="DBF";
	/**
	 * Set once the matching driver class load has been attempted; read and written only under the
	 * DBFDriver class lock.
	 */
	private static boolean directLoaded=false;
	private static boolean remoteLoaded=false;
	static {
		// Registers this driver by name as soon as the class is loaded.
		register("com.valsalia.sql.dbf.DBFDriver");
	}	
	public DBFDriver() throws SQLException {
	}
	/**
	 * Closes every open table through DbfTableFile, then asks the JVM to run pending finalization
	 * and a garbage collection.
	 */
	public static final void releaseAll() {
		DbfTableFile.closeAllTables();
		System.runFinalization();
		System.gc();
	}	
	
	/**
	 * Loads the direct-access driver class before the first direct connection so its static block
	 * runs. The connection is then requested through DriverManager with the file path appended to
	 * the direct-access prefix.
	 */
	private static Connection connectDirect(String url,String filePath,Properties info) throws SQLException {
		synchronized (DBFDriver.class) {
			if (!directLoaded) { 
				directLoaded=true;
				try {
					Class.forName("com.valsalia.sql.dbf.DirectAccessDriver");
				} catch (ClassNotFoundException e) {
					throw SQLState.SQLException(e.getMessage(),32768);
				}
			}
		}		
		// prepareProperties receives the URL returned by parseUrl, while the connection is opened
		// with the rewritten prefix and path.
		prepareProperties(info,url);
		return DriverManager.getConnection("jdbc:hxtt:dbf:/"+filePath,info);
	}
	/**
	 * Works like connectDirect, but loads the RMI driver and nests the direct-access DBF URL
	 * inside the remote prefix.
	 */
	private static Connection connectRemote(String url,String filePath,Properties info) throws SQLException {
		synchronized (DBFDriver.class) {
			if (!remoteLoaded) { 
				remoteLoaded=true;
				try {
					Class.forName("com.valsalia.sql.rmi.RemoteAccessDriver");
				} catch (ClassNotFoundException e) {
					throw SQLState.SQLException(e.getMessage(),32768);
				}
			}
		}		
		prepareProperties(info,url);
		return DriverManager.getConnection("jdbc:hxtt:rmi:jdbc:dbf:/"+filePath,info);
	}

	protected String urlPrefix() {
		return "jdbc:dbf:";
	}
	protected static final String description="DBF of HXTT -- A Type 4 JDBC 3.0 driver for Xbase";

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties suppliedProperties) throws SQLException {
// Wrapping the caller's properties as defaults means values parsed from the URL are stored in this
// new object, and the caller's object is left unchanged.
Properties info=new Properties(suppliedProperties);	
	if(acceptsURL(url)){
        // A URL with nothing after the prefix is rejected.
        if (SQLState.DBF_URL_Offset==url.length())
			throw SQLState.SQLException("Invalid DBF URL: "+url,32768);
// Only accepted URLs are parsed. For any other URL the list is built from the supplied properties
// alone.
parsePath(url,url.substring(SQLState.DBF_URL_Offset),info);
}
		return buildPropertyInfo(info);
	}
	/**
	 * Builds one entry per supported property, each holding its current value from info and, where
	 * given, the offered choices. A null choice stands for leaving the property unset.
	 */
	protected static  DriverPropertyInfo[] buildPropertyInfo(Properties info) throws SQLException {
		ArrayObjectList v=new ArrayObjectList(16);
		// Shared by every yes/no property: unset, true or false.
		String booleanChoices[]={null,"true","false"};

		DriverPropertyInfo pinfo=new DriverPropertyInfo("host",info.getProperty("host"));
		pinfo.description="Database Server.";
		pinfo.choices=new String[]{null,"localhost"};
		v.add(pinfo);

		pinfo=new DriverPropertyInfo("port",info.getProperty("port"));
		pinfo.description="Database Server's listening port.";
		pinfo.choices=new String[]{null,"3099"};
		v.add(pinfo);	
		
		pinfo=new DriverPropertyInfo("serverType",info.getProperty("serverType"));
		pinfo.description="The type of DBFServer on the remote host.";
		pinfo.choices=new String[]{null,"RMIServer", "FileProxy"};
		v.add(pinfo);		
		
		pinfo=new DriverPropertyInfo("user",info.getProperty("user"));
		pinfo.description="User name.";
		pinfo.choices=new String[]{null,"admin", "sa", "manager", "guest", "user"};
		v.add(pinfo);
		
		pinfo=new DriverPropertyInfo("password",info.getProperty("password"));
		pinfo.description="Password";
		v.add(pinfo);
		
		pinfo=new DriverPropertyInfo("charSet",info.getProperty("charSet"));
		pinfo.description="To specify a Character Encoding Scheme other than the client default";
		// The character-set choices are the list shared through the base driver.
		pinfo.choices=charSetChoices;
		v.add(pinfo);

		pinfo=new DriverPropertyInfo("lockType",info.getProperty("lockType"));
		pinfo.description="To specify a compatible lock for other applications of Clipper,Dbase,Foxpro and VFP. You can use DBASEIII, CLIPPER, FOXBASE, FOXPRO and VFP. Default:null";
		pinfo.choices=new String[]{null,"VFP","CLIPPER","DBASEIII","FOXBASE","FOXPRO"};
		v.add(pinfo);		
	
		pinfo=new DriverPropertyInfo("lockTimeout",info.getProperty("lockTimeout"));
		pinfo.description="To specify DBF driver's timeout to wait until other processes or Xbase applications released record lock or table lock. 0 means a default value, and <0 means no wait. Default:1000";
		pinfo.choices=new String[]{null,"0","5000","2500","1000","750","500","250","100","50","10","5","1"};
		v.add(pinfo);	
		
		pinfo=new DriverPropertyInfo("DeletesAreVisible",info.getProperty("DeletesAreVisible"));
		pinfo.description="Indicates whether DBF's resultSet includes deleted records. Default:false";
		pinfo.choices=booleanChoices;
		v.add(pinfo);			
		
		pinfo=new DriverPropertyInfo("DefaultExtension",info.getProperty("DefaultExtension"));
		pinfo.description="Indicates whether DBF driver uses another default extension to replace '.DBF'. Default:DBF";
		pinfo.choices=new String[]{"DBF",null};
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("DefaultCDXExtension",info.getProperty("DefaultCDXExtension"));
		pinfo.description="Indicates whether DBF driver uses another default CDX extension to replace '.CDX'. Default:CDX";
		pinfo.choices=new String[]{"CDX",null};
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("DefaultMDXExtension",info.getProperty("DefaultMDXExtension"));
		pinfo.description="Indicates whether DBF driver uses another default MDX extension to replace '.MDX'. Default:MDX";
		pinfo.choices=new String[]{"MDX",null};
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("DefaultNTXExtension",info.getProperty("DefaultNTXExtension"));
		pinfo.description="Indicates whether DBF driver uses another default NTX extension to replace '.MDX'. Default:MDX";
		pinfo.choices=new String[]{"NTX",null};
		v.add(pinfo);			
		
		
		
		pinfo=new DriverPropertyInfo("DefaultNDXExtension",info.getProperty("DefaultNDXExtension"));
		pinfo.description="Indicates whether DBF driver uses another default NDX extension to replace '.MDX'. Default:MDX";
		pinfo.choices=new String[]{"NDX",null};
		v.add(pinfo);			
		
		

		pinfo=new DriverPropertyInfo("DefaultIDXExtension",info.getProperty("DefaultIDXExtension"));
		pinfo.description="Indicates whether DBF driver uses another default IDX extension to replace '.MDX'. Default:MDX";
		pinfo.choices=new String[]{"IDX",null};
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("OtherExtensions",info.getProperty("OtherExtensions"));
		pinfo.description="Indicates whether DBF driver supports other extensions except for '.DBF'. Default:false";
		pinfo.choices=booleanChoices;
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("Version Number",info.getProperty("Version Number"));
		pinfo.description="Version Number";
		pinfo.choices=new String[]{
			      null,"30", "02", "03", "83", "04", "05","F5", "8B", "8E", "7B",
		};
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("BLOCKSIZE",info.getProperty("BLOCKSIZE"));
		pinfo.description="BLOCKSIZE";
		// Index 0 stays null for unset; indexes 1..255 hold their own number as text, so
		// blockSizes[64] is "64".
		String blockSizes[]=new String[256];
		for(int i=1;i<blockSizes.length;i++) {
			blockSizes[i]=i+"";
		}
		pinfo.choices=blockSizes;
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("loadIndices",info.getProperty("loadIndices"));
		pinfo.description="Indicates whether load automatically and update index files. Default:true";
		pinfo.choices=booleanChoices;
		v.add(pinfo);			
		
		
		pinfo=new DriverPropertyInfo("COMPACTEDINDEX",info.getProperty("COMPACTEDINDEX"));
		pinfo.description="Indicates whether the default index file is compacted or not.";
		pinfo.choices=booleanChoices;
		v.add(pinfo);			
		
		

		// Copies the entries into an array sized to the number added, keeping the order they were
		// added in.
		DriverPropertyInfo propertyInfos[]=new DriverPropertyInfo[v.size()];
		v.toArray(propertyInfos);
		return propertyInfos;
	}	
	protected static String getVersion(){
		return "Version 1.2 For Evaluation Purpose";
	}	

	/**
	 * Returns null for URLs this driver does not accept, as JDBC requires, so DriverManager can
	 * try other drivers.
	 */
	public Connection connect(String url, Properties suppliedProperties) throws SQLException{
Properties info=new Properties(suppliedProperties);
// parseUrl reads options out of url into info and returns the URL used afterwards in error
// messages and when connecting.
String url2=parseUrl(url,info);
if(!acceptsURL(url))
return null;

		if (SQLState.DBF_URL_Offset==url.length())
			throw SQLState.SQLException("Invalid DBF URL: "+url2,32768);
		
        // The file path comes from the part of the original URL after the DBF prefix.
        String filePath=parsePath(url2,url.substring(SQLState.DBF_URL_Offset),info);
		String serverType=info.getProperty("serverType");
	
		// Remote access is chosen only when a host is set, serverType is absent or RMIServer, and
		// the remote marker is not already present. The marker is set first so the properties
		// passed on carry it. Any other case, such as serverType FileProxy or no host, goes to
		// direct access.
		if (info.getProperty("hxtt.jdbc.remote")==null && info.getProperty("host")!=null && (serverType==null || serverType.equals("RMIServer"))) {
			info.setProperty("hxtt.jdbc.remote","true");
			return connectRemote(url2,filePath,info);
		} else
		    return connectDirect(url2,filePath,info);	
	}

}
