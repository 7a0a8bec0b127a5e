/*
 * Loads or configures a driver from a Properties set, reporting failures as SQLException.
 */
package com.valsalia.data.export.mapping2;

import java.sql.SQLException;
import java.util.Properties;

public interface DriverLoader {
   Object loadDriver(Properties properties) throws SQLException;

   void configure(Properties properties) throws SQLException;
}
