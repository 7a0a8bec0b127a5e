/*
 * Stores a name for subclasses; toString delegates to their getName implementation.
 */
package com.valsalia.data.export.meta;

abstract class AbstractNamed implements Named
{
    protected String name;

    protected AbstractNamed(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return this.getName();
    }
}
