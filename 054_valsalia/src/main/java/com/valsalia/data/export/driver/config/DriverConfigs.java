package com.valsalia.data.export.driver.config;

import com.valsalia.data.export.dialect2.Dialect;

/**
 * The JDBC drivers the export can open its databases with.
 */
public final class DriverConfigs {
   private static final DriverRegistry registry = new DriverRegistry();

   private DriverConfigs() {
   }

   public static DriverRegistry getRegistry() {
      return registry;
   }

   /**
    * A config for those driver classes, kept in the registry under its name.
    */
   public static DriverConfig create(Dialect kind, String[] driverClassNames) {
      DriverConfig config = registry.findConfig(driverClassNames[0]);
      if (config == null) {
         config = new DriverConfig(kind, driverClassNames);
         registry.add(config);
      }
      return config;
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
