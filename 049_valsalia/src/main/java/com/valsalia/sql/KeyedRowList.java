/*
 * Keeps paired positions and values for one owner; addEntry appends to both lists, keeping entry i
 * of each together, and the constructor records the first pair.
 */
package com.valsalia.sql;

class KeyedRowList
{
    protected Object owner;
    protected com.valsalia.global.BatchResult positions;
    protected com.valsalia.global.ObjectList values;
    protected KeyedRowList(Object owner, int position, Object pk)
    {
        this.owner = owner;
        positions = new com.valsalia.global.BatchResult(5);
        values = new com.valsalia.global.ObjectList(5);
        addEntry(position, pk);
    }
    protected void addEntry(int position, Object pk)
    {
        positions.add(position);
        values.add(pk);
    }

}
