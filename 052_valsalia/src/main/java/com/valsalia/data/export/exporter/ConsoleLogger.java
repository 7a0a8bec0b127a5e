package com.valsalia.data.export.exporter;

/**
 * Writes export messages to standard output
 * 
 */
public final class ConsoleLogger implements ExportLogger
{
    public void log( String msg )
    {
        System.out.println( msg );
        // Flushes each message so it appears at once.
        System.out.flush( );
    }
}
