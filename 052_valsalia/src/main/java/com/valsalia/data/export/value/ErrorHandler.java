package com.valsalia.data.export.value;

/**
 * Handles an exception raised for an owner object and returns a boolean.
 */
public interface ErrorHandler
{
    boolean handle(Object owner,Exception ex);
}
