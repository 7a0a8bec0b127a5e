/*
 * Defines an export run that is started, executed with a logger (which may throw SQLException) and
 * finished, and that exposes its target, status and result.
 */
package com.valsalia.data.export.exporter;

import java.sql.SQLException;

public interface ExportSession extends ConnectionFactory
{

    public abstract void execute( ExportLogger msg ) throws SQLException;

    public abstract ExportTarget getTarget( );

    public abstract ExportSettings2 getStatus( );

    public abstract TableLister getResult( );

    public abstract boolean isReady( );

    public abstract void start( );

    public abstract void finish( );

}
