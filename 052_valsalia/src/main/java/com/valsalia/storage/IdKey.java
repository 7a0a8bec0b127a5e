/*
 * Hash entry keyed by a long id with attached bytes. Equality ignores data and also matches any
 * Number with the same long value, so IdKey 5 equals Long 5.
 */
package com.valsalia.storage;

import com.valsalia.global.HashEntry;

class IdKey extends HashEntry
{
    long id;

    byte[] data;

    protected IdKey (long id, byte[] data)
    {
        this.id = id;

        this.data = data;
    }

    public boolean equals (Object object2)
    {
        if (object2 instanceof IdKey)
        {
            return this.id == ( (IdKey) object2).id;
        }
        if (object2 instanceof Number)
        {
            return this.id == ( (Number) object2).longValue ();
        }

        return false;
    }

    public int hashCode ()
    {
        // Keeps the low 32 bits, so ids 5 and 4294967301 share a hash.
        return (int) id;
    }
}
