/*
 * Static factory for export jobs backed by ExportConfigLoader.
 */
package com.valsalia.data.export.mapping2;

import java.sql.SQLException;
import java.util.Properties;

public class ExportFactory {
   private ExportFactory() {
   }

   public static ExportJob create(Properties config) throws UnsupportedOperationException, IllegalArgumentException, SQLException {
      ExportConfigLoader logic;
      // Built with false, then loaded from the given properties, with the result cast to
      // ExportJob.
      return (ExportJob)(logic = new ExportConfigLoader(false)).loadDriver(config);
   }

   public static ExportJob create(boolean udt) {
      return new ExportConfigLoader(udt);
   }
}
