package com.valsalia.data.export.driver.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The driver configs known by name.
 */
public class DriverRegistry {
   private final List configs = new ArrayList();

   void add(DriverConfig config) {
      this.configs.add(config);
   }

   /**
    * The config of that name, or null.
    */
   public DriverConfig findConfig(String name) {
      for (Iterator it = this.configs.iterator(); it.hasNext(); ) {
         DriverConfig config = (DriverConfig)it.next();
         if (config.getName().equals(name)) {
            return config;
         }
      }
      return null;
   }
}
