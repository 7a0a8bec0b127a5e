package com.valsalia.data.export.value;

/**
 * A labelled value source; getValue may throw any exception.
 */
public interface ResultSource
{
    String getLabel();
    
    Object getValue() throws Exception;
}
