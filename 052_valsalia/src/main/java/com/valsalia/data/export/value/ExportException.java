package com.valsalia.data.export.value;

/**
 * Checked exception that carries only a message, passed to Exception.
 */
public class ExportException extends Exception
{
    public ExportException(String cause) {
        super(cause);
    }
}
