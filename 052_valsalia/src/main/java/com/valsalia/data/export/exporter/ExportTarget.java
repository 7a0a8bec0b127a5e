/*
 * Declares how the two ends of an export are bound and released: each side is opened from a
 * driver, a connection string and properties, and can then be asked for its name and metadata
 * dialect. Connection checks and a close that can release either side or both complete the
 * contract.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.driver.JdbcDriver;
import com.valsalia.data.export.metadata.Metadata;
import java.sql.SQLException;
import java.util.Properties;

public interface ExportTarget {
    void setSource(final JdbcDriver driver, final String connection, final Properties properties) throws SQLException;
    void setTarget(final JdbcDriver driver, final String connection, final Properties properties) throws SQLException;
    String getSourceName();
    Metadata getSourceDialect();
    String getTargetName();
    Metadata getTargetDialect();

    boolean hasSourceConnection();
    boolean hasTargetConnection();
    void close();
    void closeConnections(final boolean source, final boolean target);
}
