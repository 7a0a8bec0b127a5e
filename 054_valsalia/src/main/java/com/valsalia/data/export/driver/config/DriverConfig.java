package com.valsalia.data.export.driver.config;

import com.valsalia.data.export.config.connection.ConnectionInfo;
import com.valsalia.data.export.dialect2.Dialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database kind and the JDBC driver classes that can open it; named after its first class.
 */
public class DriverConfig implements ConnectionInfo, Comparable {
   private final Dialect kind;
   private final String[] driverClassNames;

   DriverConfig(Dialect kind, String[] driverClassNames) {
      this.kind = kind;
      this.driverClassNames = driverClassNames;
   }

   public Dialect getKind() {
      return this.kind;
   }

   public String getName() {
      return this.driverClassNames[0];
   }

   /**
    * Loads the driver classes this machine has, so that they register, then opens the URL.
    */
   public Connection connect(String url, Properties properties) throws SQLException {
      for (int i = 0; i < this.driverClassNames.length; ++i) {
         try {
            Class.forName(this.driverClassNames[i]);
         } catch (ClassNotFoundException e) {
         }
      }
      return DriverManager.getConnection(url, properties);
   }

   public int compareTo(Object o) {
      return this.getName().compareTo(((DriverConfig)o).getName());
   }

   public String toString() {
      return this.getName();
   }
}
