package com.valsalia.sql.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.NamedItem;

/**
 * keeps a synchronized list of named entries.
 */
public abstract
class AbstractRegistry
implements ServerIndex
{
    /**
     * Every access is synchronized on this registry instance.
     */
    private ObjectArrayList entries = new ObjectArrayList();
    /**
     * gets number of entries.
     */
    public synchronized int size(){
        return entries.size();
    }
    /**
     * get the list of all entries.
     */
    public synchronized Object[] toArray(){
        return entries.toArray();
    }
    /**
     * get the entry at specified index.
     */
    public synchronized NamedItem getByIndex(int index){
        return (NamedItem)entries.get(index);
    }
    /**
     * remove the entry pointed by index.
     */
    public synchronized NamedItem remove(int index){
        return (NamedItem)entries.removeAt(index);
    }
    /**
     * add an entry to this registry.
     * @param notReplace not used here.
     */
    protected synchronized void add( NamedItem pool, boolean notReplace){
        // Duplicate names are not checked, so an existing entry is never replaced.
        entries.add( pool );
    }
    /**
     * finds the entry with the given name. If none is found, then null is returned.
     */
    public synchronized NamedItem findByName(String name ){
        // Passes the name string itself to indexOf. A match therefore depends on how entries
        // compare to a String.
        int i = entries.indexOf(name);
        NamedItem si = null;
        if(i>=0)
            si = (NamedItem)entries.get(i);
        return si;
    }
}
