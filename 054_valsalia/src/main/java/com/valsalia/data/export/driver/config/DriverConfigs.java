package com.valsalia.data.export.driver.config;

/**
 * The JDBC drivers the export can open its databases with.
 */
public final class DriverConfigs {
   private DriverConfigs() {
   }

   /**
    * The first of the given driver class names that this machine can load; else the first name, or
    * null when none is given.
    */
   public static Comparable chooseDefault(String[] driverClassNames) {
      for (int i = 0; i < driverClassNames.length; ++i) {
         try {
            Class.forName(driverClassNames[i]);
            return driverClassNames[i];
         } catch (ClassNotFoundException | LinkageError e) {
         }
      }

      return driverClassNames.length == 0 ? null : driverClassNames[0];
   }
}
