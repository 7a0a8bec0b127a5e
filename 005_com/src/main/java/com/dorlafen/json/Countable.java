package com.dorlafen.json;

/**
 * Something that maintains a count
 */
public interface Countable
{
    /**
     * @return The count
     */
    public int count();

    /**
     * Counterpart of count(); sets the value it reports.
     */
    public void setCount(int count);

}
