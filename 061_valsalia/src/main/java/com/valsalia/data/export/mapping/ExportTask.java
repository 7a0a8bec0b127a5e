/*
 * Declares a runnable export task with execute, cancel, a running check, a listener setter and
 * status accessors.
 */
package com.valsalia.data.export.mapping;

import java.sql.SQLException;

public interface ExportTask extends Connector {

    SessionManager getSource();

    void execute();

    boolean isRunning();

    void setListener(LogSink listener) throws SQLException;

    ConnectionOptions getResult();

    SessionConfig getStatus();

    void cancel();

}
