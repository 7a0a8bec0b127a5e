package com.valsalia.sql;

/**
 * A savepoint of a transaction (in no file), written from AbstractConnection, which copies its id
 * and name into the Savepoint it hands out and takes that back by name, and ConnectionHandle,
 * which keeps it with the number of changes pending when it was set. An unnamed savepoint goes by
 * its id.
 */
public class SavepointHandle
{
    private final int id;
    private final String name;
    final int mark;

    SavepointHandle(int id, String name, int mark)
    {
        this.id = id;
        this.name = name;
        this.mark = mark;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name != null ? name : Integer.toString(id);
    }
}
