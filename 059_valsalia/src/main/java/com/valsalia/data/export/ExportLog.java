package com.valsalia.data.export;

/**
 * Receives the messages of an export as it runs.
 */
public interface ExportLog {

    void append(String message);
}
