package com.dorlafen.sql;

/**
 * Implementations supply a name and a label, and support release().
 */
public interface TextHolder
{
    String getName();

    String getLabel();

    void release();

}
