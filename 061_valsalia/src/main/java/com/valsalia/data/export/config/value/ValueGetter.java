package com.valsalia.data.export.config.value;

/**
 * Names the connection properties a kind of database takes, for the connection panel's table.
 */
public interface ValueGetter {

    String getValueName(Object context);

    String[] getValues(Object context);
}
