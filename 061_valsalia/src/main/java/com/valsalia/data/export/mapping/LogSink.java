package com.valsalia.data.export.mapping;

/**
 * Where an export writes its progress.
 */
public interface LogSink {

    void write(String message);
}
