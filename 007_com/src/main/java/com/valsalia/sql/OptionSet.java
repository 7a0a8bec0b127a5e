/*
 * Maps option names to integer option ids through a NameIndex and reads the stored name back for
 * an id. applyProperty lets a Properties entry add another name for an option, copying the set
 * first when it must not change a shared one.
 */
package com.valsalia.sql;

import com.dorlafen.global.NameIndex;

import java.util.Properties;

public class OptionSet
{

    //~ Instance/static variables .............................................................................

    NameIndex   table = new NameIndex(10, true);

    //~ Methods ...............................................................................................

    public String getValue(int option)
    {
        return (String) table.getName(option);
    }

    public int indexOf(String name)
    {
        return table.getId(name);
    }

    public OptionSet(OptionSet other)
    {
        this.table = (NameIndex) other.table.clone();
    }

    /**
     * Pairs names[i] with options[i], so options must be at least as long as names.
     */
    public OptionSet(String names[], int options[])
    {
        int i;

        for (i = 0; i < names.length; i++)
        {
            table.put(names[i], options[i]);
        }
    }

    /**
     * Works copy-on-write: if this is the same object as before, it is cloned first so before
     * stays unchanged. When calls are chained with the same before, only the first real change
     * clones, and later calls change that clone in place. A value that matches the current name,
     * ignoring case, changes nothing.
     */
    public OptionSet applyProperty(Properties props, String name, int option, OptionSet before)
    {
        OptionSet result = this;
        String    v = props.getProperty(name);

        if (v != null && !v.equalsIgnoreCase((String) table.getName(option)))
        {
            if (result == before)
            {
                result = new OptionSet(result);
            }

            result.table.put(v, option);
        }

        return result;
    }
}
