/*
 * Holds a table's descriptive strings, several lists describing its columns, indexes and links, a
 * buffer for SQL text and an attribute bit set; findColumn searches names in columnNames, then in
 * indexes.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

/**
 * Table definition in an Access database.
 */
class TableDef {
    String name;
    ObjectList columns = new ObjectList();

    StringBuffer sqlBuffer = new StringBuffer(250);
    String owner;
    ObjectList indexes = new ObjectList();

    ObjectList columnNames = new ObjectList();
    ObjectList relations = new ObjectList();
    ObjectList keys = new ObjectList();

    String comment;
    ObjectList properties = new ObjectList();

    String type;
    ObjectList filters = new ObjectList();
    
    String alias;
    String path;
    String source;


    @Override
    public String toString() {
        // A null name is replaced for good by Object's class@hash text.
        if(name==null)name= super.toString();
        return name;
    }

    boolean isHidden() {
        return (attributes & 8) != 0;
    }

    boolean isReadOnly() {
        // Either bit 0x2 or bit 0x4 makes the table read-only; attributes 4 gives true, 8 gives
        // false.
        return (attributes & 0x6) != 0;
    }
    int attributes;

    /**
     * Looks up a name among the column names, then among the indexes.
     * @param name String
     * @return int position, or -1 if not found
     */
    protected int findColumn(String name)
    {
        // Matching is case-insensitive and stops at the first hit; a hit in indexes returns its
        // position in that list, not in columnNames.
        int h = -1;
        for ( int i = 0; i < columnNames.size(); i++)
        {
            // Elements are cast to String, so both lists must hold Strings; a null name throws
            // NullPointerException once either list is nonempty, while two empty lists give -1.
            if (name.equalsIgnoreCase( (String) columnNames.get(i)))
            {
                h = i;
                break;
            }
        }
        if (h == -1)
        {
            for ( int i = 0; i < indexes.size(); i++)
            {
                if (name.equalsIgnoreCase( (String) indexes.get(i)))
                {
                    h = i;
                    break;
                }
            }
        }
        return h;
    }

}
