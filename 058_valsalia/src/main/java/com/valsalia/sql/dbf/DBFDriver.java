/*
 * JDBC entry point for URLs that begin with jdbc:dbf:, matched regardless of case. connect splits
 * the rest of the URL into either a local database path or a host, port and path for remote
 * access. It then loads the matching backend driver class the first time it is needed, stores the
 * original URL in the connection properties and hands a rewritten URL to DriverManager.
 * buildPropertyInfo lists the supported connection properties the caller has not set yet, and
 * releaseAll closes every shared table.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.SQLState;
import com.valsalia.util.ObjectList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

public class DBFDriver extends HxttDriver {
   protected static final String SUB_PROTOCOL = "DBF";
   private static boolean directLoaded;
   private static boolean rmiLoaded;
   protected static final String DESCRIPTION = "DBF of ExampleSoft -- A Type 4 JDBC 2.0 driver for Xbase";

   public DBFDriver() throws SQLException {
   }

   /**
    * Builds a connection-exception SQLException whose message lists the three accepted URL forms.
    */
   private SQLException invalidUrlException(String message) {
      return new SQLException((new StringBuffer(String.valueOf(message))).append("\r\n You can use jdbc:dbf:[//]/[DatabasePath] for Direct Access.").append("\r\n You can use jdbc:dbf://hostname:port/[DatabasePath] for Access by DBF Server.").append("\r\n You can use jdbc:dbf://url for Access A net URL.").toString(), "Connection exception", 32768);
   }

   public boolean acceptsURL(String url) throws SQLException {
      return url.toLowerCase().startsWith("jdbc:dbf:");
   }

   /**
    * Returns null for URLs this driver does not accept, as DriverManager expects when it tries
    * each registered driver. After the offset, ///path or /path gives a local path, with a lone
    * slash meaning the current directory "."; //name without a colon becomes the local path /name;
    * //host:port/path selects remote access. A leading colon, a slash before the colon or no slash
    * at all, or a port that does not parse to a positive number is rejected.
    */
   public Connection connect(String url, Properties info) throws SQLException {
      if (info == null) {
         info = new Properties();
      }

      // The cleaned URL is used only in error messages and as the URL stored for the new
      // connection.
      String cleanUrl = HxttDriver.parseURL(url, info);
      if (!this.acceptsURL(url)) {
         return null;
      } else if (SQLState.DBF_URL_Offset == url.length()) {
         throw this.invalidUrlException((new StringBuffer("Invalid DBF URL: ")).append(cleanUrl).toString());
      } else {
         url = url.substring(SQLState.DBF_URL_Offset);
         if (url.length() > 2 && url.startsWith("//")) {
            url = url.substring(2);
            if (url.charAt(0) == '/') {
               return connectDirect(cleanUrl, url.length() == 1 ? "." : url.substring(1), info);
            } else {
               int colon = url.indexOf(58);
               if (colon == -1) {
                  return connectDirect(cleanUrl, (new StringBuffer("/")).append(url).toString(), info);
               } else if (colon == 0) {
                  throw this.invalidUrlException((new StringBuffer("Invalid DBF URL: ")).append(cleanUrl).toString());
               } else {
                  int slash = url.indexOf(47);
                  if (slash < colon) {
                     throw this.invalidUrlException((new StringBuffer("Invalid DBF URL: ")).append(cleanUrl).toString());
                  } else {
                     if (colon >= 3 && colon <= 14 && colon < url.length() - 3 && url.charAt(colon + 1) == '/' && url.charAt(colon + 2) == '/') {
                        url.substring(0, colon).toLowerCase();
                     }

                     // For example, the remainder //srv:3099/sales gives host srv, port 3099 and
                     // path sales; with nothing after the slash the path is ".".
                     String host = url.substring(0, colon);
                     int port = -1;

                     try {
                        // A non-numeric port leaves -1, which the check below reports together
                        // with the port text.
                        port = Integer.parseInt(url.substring(colon + 1, slash));
                     } catch (NumberFormatException e) {
                     }

                     if (port <= 0) {
                        throw this.invalidUrlException((new StringBuffer("Invalid port number: ")).append(url.substring(colon + 1, slash)).toString());
                     } else {
                        url = url.length() <= slash + 1 ? "." : url.substring(slash + 1);
                        // Host and port reach the remote backend as connection properties rather
                        // than in the URL.
                        info.setProperty("hxtt.rmi.hostname", host);
                        info.setProperty("hxtt.rmi.hostport", String.valueOf(port));
                        return connectRmi(cleanUrl, url, info);
                     }
                  }
               }
            }
         } else if (url.charAt(0) == '/') {
            return connectDirect(cleanUrl, url.length() == 1 ? "." : url.substring(1), info);
         } else {
            throw this.invalidUrlException((new StringBuffer("Invalid Database URL: ")).append(cleanUrl).toString());
         }
      }
   }

   /**
    * Returns one entry per known property missing from properties. A null or empty set therefore
    * lists all ten, and a caller that has set every one gets an empty array.
    */
   protected static final DriverPropertyInfo[] buildPropertyInfo(Properties properties) {
      if (properties == null) {
         properties = new Properties();
      }

      ObjectList infoList = ObjectList.createList(10);
      String[] booleanChoices = new String[]{null, "true", "false"};
      DriverPropertyInfo info;
      if (properties.getProperty("user") == null) {
         info = new DriverPropertyInfo("user", null);
         info.description = "User name.";
         info.choices = new String[]{null, "admin", "sa", "manager", "guest", "user"};
         infoList.append(info);
      }

      if (properties.getProperty("password") == null) {
         info = new DriverPropertyInfo("password", null);
         info.description = "Password";
         infoList.append(info);
      }

      if (properties.getProperty("charSet") == null) {
         info = new DriverPropertyInfo("charSet", null);
         info.description = "To specify a Character Encoding Scheme other than the client default";
         info.choices = HxttDriver.charSetChoices;
         infoList.append(info);
      }

      if (properties.getProperty("lockType") == null) {
         info = new DriverPropertyInfo("lockType", null);
         info.description = "To specify a compatible lock for other applications of Clipper,Dbase,Foxpro and VFP. You can use DBASEIII, CLIPPER, FOXBASE, FOXPRO and VFP. Default:null";
         info.choices = new String[]{null, "VFP", "CLIPPER", "DBASEIII", "FOXBASE", "FOXPRO"};
         infoList.append(info);
      }

      if (properties.getProperty("lockTimeout") == null) {
         info = new DriverPropertyInfo("lockTimeout", null);
         info.description = "To specify DBF driver's timeout to wait until other processes or Xbase applications released record lock or table lock. 0 means a default value, and <0 means no wait. Default:1000";
         info.choices = new String[]{null, "0", "5000", "2500", "1000", "750", "500", "250", "100", "50", "10", "5", "1"};
         infoList.append(info);
      }

      if (properties.getProperty("DeletesAreVisible") == null) {
         info = new DriverPropertyInfo("DeletesAreVisible", null);
         info.description = "Indicates whether DBF's resultSet includes deleted records. Default:false";
         info.choices = booleanChoices;
         infoList.append(info);
      }

      if (properties.getProperty("OtherExtensions") == null) {
         info = new DriverPropertyInfo("OtherExtensions", null);
         info.description = "Indicates whether DBF driver supports other extensions except for '.DBF'. Default:false";
         info.choices = booleanChoices;
         infoList.append(info);
      }

      if (properties.getProperty("Version Number") == null) {
         info = new DriverPropertyInfo("Version Number", "0x30");
         info.description = "Version Number";
         info.choices = new String[]{null, "0x30", "0x02", "0x03", "0x83", "0x04", "0x05", "0xF5", "0x8B", "0x8E", "0x7B"};
         infoList.append(info);
      }

      if (properties.getProperty("BLOCKSIZE") == null) {
         info = new DriverPropertyInfo("BLOCKSIZE", "64");
         info.description = "BLOCKSIZE";
         // Offers the choices "1" to "255"; index 0 stays null.
         String[] blockSizes = new String[256];

         for(int i = 1; i < blockSizes.length; ++i) {
            blockSizes[i] = String.valueOf(i);
         }

         info.choices = blockSizes;
         infoList.append(info);
      }

      if (properties.getProperty("COMPACTEDINDEX") == null) {
         info = new DriverPropertyInfo("COMPACTEDINDEX", null);
         info.description = "Indicates whether the default index file is compacted or not.";
         info.choices = booleanChoices;
         infoList.append(info);
      }

      DriverPropertyInfo[] infos = new DriverPropertyInfo[infoList.size()];
      infoList.copyTo(infos);
      return infos;
   }

   /**
    * Loads the backend class on the first call under the class lock. The flag is set before the
    * load, so a failed load throws only on that first call and later calls go straight to
    * DriverManager. The original URL is then stored in the properties, and the path is appended to
    * an internal prefix.
    */
   private static Connection connectDirect(String url, String path, Properties properties) throws SQLException {
      synchronized (DBFDriver.class) {
         if (!directLoaded) {
            directLoaded = true;

            try {
               Class.forName("com.valsalia.sql.dbf.DirectAccessDriver");
            } catch (ClassNotFoundException e) {
               throw new SQLException(e.getMessage(), "Connection exception", 32768);
            }
         }
      }

      HxttDriver.storeUrl(properties, url);
      return DriverManager.getConnection((new StringBuffer("jdbc:hxtt:dbf:/")).append(path).toString(), properties);
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
      return buildPropertyInfo(info);
   }

   /**
    * Follows the same pattern as connectDirect for the remote backend class; the new URL nests a
    * jdbc:dbf: form inside its prefix.
    */
   private static Connection connectRmi(String url, String path, Properties properties) throws SQLException {
      synchronized (DBFDriver.class) {
         if (!rmiLoaded) {
            rmiLoaded = true;

            try {
               Class.forName("com.valsalia.sql.rmi.RemoteAccessDriver");
            } catch (ClassNotFoundException e) {
               throw new SQLException(e.getMessage(), "Connection exception", 32768);
            }
         }
      }

      HxttDriver.storeUrl(properties, url);
      return DriverManager.getConnection((new StringBuffer("jdbc:hxtt:rmi:jdbc:dbf:/")).append(path).toString(), properties);
   }

   protected static String getVersion() {
      return "Beta 6.6";
   }

   /**
    * Closes all shared tables, then asks the JVM to run pending finalizers and a garbage
    * collection.
    */
   public static final void releaseAll() {
      DBFShareTable.closeAllTables();
      System.runFinalization();
      System.gc();
   }

   static {
      // Registers this class with the parent driver's registry when the class is loaded.
      HxttDriver.registerDriverClass("com.valsalia.sql.dbf.DBFDriver");
      directLoaded = false;
      rmiLoaded = false;
   }
}
