package com.valsalia.sql;

import com.valsalia.global.IntHashTable;

import java.util.Properties;

/**
 * The property list of SET and RESET statements (missing from the first commit, written from the parser actions that
 * build it): each property is kept under its token code, as sequence options are, and handed to the statement as
 * Properties under the same codes.
 */
class PropertySupport
{
    protected static void put(IntHashTable properties, int code, Object value)
    {
        properties.put(code, value);
    }

    protected static Properties toProperties(IntHashTable properties)
    {
        Properties result = new Properties();
        int[] codes = properties.keys();
        for (int n = 0; n < codes.length; ++n)
        {
            result.put(Integer.valueOf(codes[n]), properties.get(codes[n]));
        }
        return result;
    }
}
