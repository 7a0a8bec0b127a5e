/*
 * Keeps an ordered array of NameEntry objects with two lookups over it: lookupTable maps each name
 * to its array position and index is a NameIndexer built from the same entries. Each change must
 * keep the three in step. addEntry appends and updates both lookups incrementally, replaceEntries
 * swaps names in place and rebuilds index once at the end, and removeEntries compacts the array,
 * renumbering every position. The ignoreCase flag given at construction is passed to both lookups
 * and to prefix matching.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public class NameTable
{

    public String name;
    public NameEntry entries[];
    public com.valsalia.collect.ColumnIndex lookupTable;
    protected NameIndexer index;
    public boolean ignoreCase;

    protected NameTable(String tablename, com.valsalia.collect.ObjectList list, boolean ignoreCase)
    {
        name = tablename;
        // The entries are copied out of the list, so later changes to the list do not reach this
        // table.
        entries = new NameEntry[list.getCount()];
        list.copyInto(entries);
        lookupTable = new com.valsalia.collect.ColumnIndex(32, ignoreCase);
        for(int i = 0; i < entries.length; i++)
            lookupTable.put(entries[i].getName(), i);

        index = NameIndexer.build(entries, ignoreCase);
        this.ignoreCase = ignoreCase;
    }

    // Falls back to the attribute form "@name"; Integer.MIN_VALUE when not found
    public int findIndex(String nodeName)
    {
        int index = lookupTable.get(nodeName);
        if(index >= 0)
            return index;
        if(nodeName.length() > 0 && nodeName.charAt(0) != '@')
        {
            int attrindex = lookupTable.get((new StringBuffer()).append("@").append(nodeName).toString());
            if(attrindex >= 0)
                return attrindex;
        }
        // The not-found result is a value no array index can take, so callers can tell it from a
        // real position.
        return 0x80000000;
    }

    private static boolean isPrefixMatch(NameEntry src, NameEntry dest, boolean ignoreCase)
    {
        // An entry always matches itself; otherwise src must be no deeper than dest and dest's
        // name must begin with src's name, compared in lower case when ignoreCase is set.
        if(src == dest)
            return true;
        if(src.depth() > dest.depth())
            return false;
        if(ignoreCase)
            return dest.getName().toLowerCase().startsWith(src.getName().toLowerCase());
        else
            return dest.getName().startsWith(src.getName());
    }

    public NameEntry addEntry(String name)
        throws SQLException
    {
        int oldcount = entries.length;
        NameEntry entry = new NameEntry(name);
        // The new entry takes position oldcount, the old length, which is the index passed to both
        // lookups.
        entries = (NameEntry[])com.valsalia.collect.ArrayOps.append(entries, entry);
        lookupTable.put(entry.getName(), oldcount);
        NameIndexer.insert(index, entry, oldcount, 0, ignoreCase);
        return entry;
    }

    public void replaceEntries(int locations[], String strings[])
        throws SQLException
    {
        // Positions are kept: only the entry at each location changes, and locations and strings
        // are read in parallel.
        for(int i = 0; i < locations.length; i++)
        {
            int location = locations[i];
            NameEntry old = entries[location];
            lookupTable.remove(old.getName());
            NameEntry ne = new NameEntry(strings[i]);
            entries[location] = ne;
            lookupTable.put(ne.getName(), location);
        }

        // Rebuilt once after all replacements rather than per entry.
        index = NameIndexer.build(entries, ignoreCase);
    }

    // Also drops every entry that lies under a removed entry
    public void removeEntries(boolean removes[])
    {
        com.valsalia.collect.ObjectList newList = new com.valsalia.collect.ObjectList();
        // The name map is rebuilt from scratch because positions shift as entries are dropped.
        lookupTable.clear();
        for(int i = 0; i < entries.length; i++)
        {
            boolean remove = removes[i];
            if(!remove)
            {
                for(int j = 0; j < removes.length && !remove; j++)
                    if(removes[j])
                        remove = isPrefixMatch(entries[j], entries[i], ignoreCase);

                if(!remove)
                {
                    newList.add(entries[i]);
                    lookupTable.put(entries[i].getName(), newList.getCount() - 1);
                }
            }
        }

        entries = new NameEntry[newList.getCount()];
        newList.copyInto(entries);
        index = NameIndexer.build(entries, ignoreCase);
    }
}
