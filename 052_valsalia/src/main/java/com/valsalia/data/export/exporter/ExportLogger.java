/*
 * Declares a single sink that receives each progress or error text line.
 */
package com.valsalia.data.export.exporter;

public interface ExportLogger {
    public void log(String line);
}
