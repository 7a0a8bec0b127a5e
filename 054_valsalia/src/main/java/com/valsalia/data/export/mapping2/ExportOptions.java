/*
 * Settings and state of one export: source and target metadata and names, view or table mode, two
 * option flags, and methods that connect each side from connection info, a URL and properties.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.config.connection.ConnectionInfo;
import com.valsalia.data.export.meta.MetadataSource;
import java.sql.SQLException;
import java.util.Properties;

public interface ExportOptions {
   void reset();

   void setOptions(boolean first, boolean second);

   MetadataSource getSourceDb();

   String getSourceName();

   MetadataSource getTargetDb();

   String getTargetName();

   boolean isView();

   boolean isTable();

   void connectSource(ConnectionInfo info, String url, Properties properties) throws SQLException;

   void connectTarget(ConnectionInfo info, String url, Properties properties) throws SQLException;
}
