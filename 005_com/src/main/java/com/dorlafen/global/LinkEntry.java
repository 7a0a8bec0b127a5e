/*
 * Key and value pair with before, after and parent links and a linked flag. Equality compares only
 * the key and the value, through ValueConverter.valuesEqual with its third argument false, and the
 * hash code combines the same two fields.
 */
package com.dorlafen.global;

class LinkEntry
{
    Object key;
    Object value;
    LinkEntry before = null;
    LinkEntry after = null;
    LinkEntry parent;
    boolean linked = true;

    LinkEntry(Object key, Object value, LinkEntry parent)
    {
        this.key = key;
        this.value = value;
        this.parent = parent;
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public Object setValue(Object value)
    {
        Object oldValue = this.value;
        this.value = value;
        return oldValue;
    }

    public boolean equals(Object o)
    {
        if ( !(o instanceof LinkEntry) )
        {
            return false;
        }

        LinkEntry another = (LinkEntry)o;
        // The links, the parent and the linked flag play no part, so two entries in different
        // chains can be equal.
        return valuesEqual( key, another.getKey() )
            && valuesEqual( value, another.getValue() );
    }

    static final boolean valuesEqual(Object o1, Object o2)
    {
        return ValueConverter.valuesEqual( o1, o2, false );
    }

    public int hashCode()
    {
        // A null key or value contributes 0, so an entry whose key and value are both null hashes
        // to 0.
        return ( key == null ? 0 : key.hashCode() ) ^ ( value == null ? 0 : value.hashCode() );
    }

    public String toString()
    {
        return key + "=" + value;
    }
}
