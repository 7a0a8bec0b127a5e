package com.dorlafen.msg.server;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.JsonArray;
import com.dorlafen.msg.ServerConfig;

import java.sql.SQLException;

public abstract class AbstractHandlerTable
    extends JsonArray implements HandlerTable{
    /**
     * Called only from addHandler when notify is true.
     */
    protected abstract void onHandlersChanged();

    public AbstractHandlerTable(){
        super(new ObjectArrayList());
    }

    /**
     * Returns a copy for iterating outside the lock.
     */
    public synchronized Object[] snapshotHandlers(){
        return ((AbstractObjectList)getFirst()).toArray();
    }

    @Override
    public synchronized ServerConfig getHandlerAt(int idx){
        return (ServerConfig)getValue(idx);
    }

    /**
     * Removes the entry at idx and returns it.
     */
    public synchronized ServerConfig getHandler(int idx){
        return (ServerConfig)removeAt(idx);
    }

    public synchronized void addHandler(ServerConfig servlet, boolean notify) throws SQLException {
        ((ObjectArrayList)getFirst()).addIfAbsent(servlet, null);
        if(notify){
            onHandlersChanged();
        }
    }

    @Override
    public synchronized ServerConfig findHandler(String configName){
        int n = findIndex(configName);
        ServerConfig servlet = null;
        if(n>=0){
            servlet = (ServerConfig)getValue(n);
        }
        return servlet;
    }
}
