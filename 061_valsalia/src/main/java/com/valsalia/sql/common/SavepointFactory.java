package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * Makes the Savepoint a connection hands out (in no file), written from AbstractConnection, which
 * copies the id and name of its transaction's savepoint into it.
 */
public class SavepointFactory
{
    public static Savepoint create(final int id, final String name)
    {
        return new Savepoint() {
            public int getSavepointId()
            {
                return id;
            }

            public String getSavepointName()
            {
                return name;
            }
        };
    }
}
