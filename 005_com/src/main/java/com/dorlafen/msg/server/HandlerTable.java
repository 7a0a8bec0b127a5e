/*
 * JSON array of ServiceConfig entries backed by an ObjectList, with every accessor synchronized on
 * the table. An entry is added only when it is absent. Subclasses hear of the change through
 * onChanged only when addHandler is called with replace set.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonArray;
import com.dorlafen.msg.ServiceConfig;

import java.sql.SQLException;

public abstract class HandlerTable extends JsonArray implements ServerRegistry {
	protected abstract void onChanged(); 

	public HandlerTable() {
		super(new ObjectList());
	}

    public synchronized Object[] getHandlers(){
    	return ((ValueList)getValue2()).toArray();
    }
    public synchronized ServiceConfig getHandlerAt(int n){
    	return (ServiceConfig)getElement(n);
    }
    public synchronized ServiceConfig getHandlerOrdered(int n){
    	// Removes the entry at n and returns it, shrinking the table by one.
    	return (ServiceConfig)this.removeAt(n);
    }
    public synchronized void addHandler(ServiceConfig obj, boolean replace) throws SQLException{
    	((ObjectList)getValue2()).addIfAbsent(obj, null);
        if (replace){
        	onChanged();
        }
    }
    public synchronized ServiceConfig getHandlerByName(String pe){
        ServiceConfig onu = null;
        int idx = indexOf(pe);
        // A negative index from indexOf means no match, so the method returns null.
        if (idx >= 0){
            onu = (ServiceConfig)getElement(idx);
        }
        return onu;
    }		
}
