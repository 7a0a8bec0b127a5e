package com.valsalia.data.export.mapping2;

import java.sql.SQLException;

/**
 * This represent the job for export, include src:reader and op:writer
 */
public interface ExportJob extends DriverLoader {

    /**
     * The reader is the source side of the job and the writer is the target side.
     */
    public ExportOptions getReader();

    public ExportTarget getWriter();

    public void start();

    public void stop();

    /**
     * Attaches a listener to this job.
     *
     * @param listener the handle for exception and other message
     * @throws SQLException
     */
    public void attachListener(ExportListener listener) throws SQLException;

    /**
     * Tests whether the Job is running.
     *
     * @return whether the Job is running
     */
    public boolean isRunning();

    /**
     * Returns the task registry for this export.
     *
     * @return the mapping
     */
    public TaskRegistry getMapping();

}
