package com.valsalia.msg.channel;

import com.valsalia.msg.ServerInfo;

import java.util.HashMap;

/**
 * What the admin side remembers: the server selected last, and named snapshots of a state, which
 * can be stored under another name and restored.
 */
public class ConditionInfo implements ServiceConfigHandler {
    private ServerInfo selected;
    private Object current;
    private final HashMap<String, Object> states = new HashMap<>();

    public void select(ServerInfo server) {
        this.selected = server;
    }

    public ServerInfo getSelected() {
        return selected;
    }

    public synchronized Object findState(String name) {
        return states.get(name);
    }

    public synchronized void storeState(Object state, String name) {
        states.put(name, state);
    }

    public synchronized void restoreState(Object state) {
        current = state;
    }

    public Object getCurrentState() {
        return current;
    }

    /** A removed server is no longer the selected one. */
    public void onServiceEvent(int eventKind, ServerInfo service) {
        if (eventKind == 2 && service == selected)
            selected = null;
    }

    public synchronized void dispose() {
        states.clear();
        selected = null;
        current = null;
    }
}
