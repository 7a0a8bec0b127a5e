package com.valsalia.data.export;

/**
 * Receives the export's log lines as they are written.
 */
public interface ExportLogger
{
	public void log(String log);
}
