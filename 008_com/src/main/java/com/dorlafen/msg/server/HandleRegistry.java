/*
 * Keeps a table of per-service entries keyed by service URL and routes message events to them. The
 * constructor seeds the table from the owner's current handlers, and service events of type 1 and
 * 2 add and dispose entries while running. Message events look up the entry for the message job's
 * URL and pass it the string the owner's service factory returns for that event. Subclasses decide
 * what an entry is through createEntry, bindEntry and disposeEntry.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ServerConfig;
import com.dorlafen.msg.ServiceTask;

import java.sql.SQLException;

public abstract class HandleRegistry implements MessageListener, ServiceListener {
    /**
     * Maps a service URL to the entry created for it; 111 is only the initial capacity handed to
     * the map.
     */
    private ObjectHashMap handles = new ObjectHashMap(111);
    private ServiceManager owner;

    protected Object lookup(String url) {
        return this.handles.lookup(url);
    }

    /**
     * With a null owner the table starts empty; with createEntries false each URL is stored
     * through putSelf instead of a created entry.
     */
    protected HandleRegistry(ServiceManager owner, boolean createEntries) {
        this.owner = owner;
        if (owner != null) {
            Object[] services = owner.snapshotHandlers();

            for(int index = 0; index < services.length; ++index) {
                this.registerHandle((ServiceTask)services[index], createEntries);
            }

        }
    }

    @Override
    public void handleEvent(int type, Message message) throws SQLException {
        // A NullPointerException anywhere in this block, such as a message without a job or a null
        // owner, makes the event be ignored with nothing bound.
        try {
            String url = message.getJob().getUrl();
            Object entry = this.handles.lookup(url);
            if (entry != null) {
                this.bindEntry(entry, this.owner.getServiceFactory().handleEvent(type, message));
            }
        } catch (NullPointerException e) {
        }

    }

    private void registerHandle(ServerConfig config, boolean createEntry) {
        // Only configs with logging enabled get a slot; an exception while creating the entry is
        // printed and leaves the URL unregistered.
        if (config != null && config.isLogMessage()) {
            try {
                if (createEntry) {
                    Object entry = this.createEntry(config);
                    // createEntry may return null to decline a service, and then nothing is
                    // stored.
                    if (entry != null) {
                        this.handles.put(config.getUrl(), entry);
                    }
                } else {
                    this.handles.putSelf(config.getUrl());
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }

    }

    @Override
    public void handleEvent(int type, ServerConfig config) {
        if (type == 1) {
            this.registerHandle(config, true);
        } else if (type == 2) {
            Object entry = this.lookup(config.getUrl());
            if (entry != null) {
                try {
                    this.disposeEntry(entry);
                } catch (SQLException e) {
                    System.err.println(e);
                }
            }

            // The URL is removed even when disposal threw, so a failed dispose does not leave the
            // entry in the table.
            this.handles.remove(config.getUrl());
        }

    }

    public void releaseAll() {
        // Entries are disposed but stay in the table; a failure on one is printed and the rest are
        // still disposed.
        Object[] entries = this.handles.values();

        for(int index = 0; index < entries.length; ++index) {
            if (entries[index] != null) {
                try {
                    this.disposeEntry(entries[index]);
                } catch (SQLException e) {
                    System.err.println(e);
                }
            }
        }

    }

    protected abstract Object createEntry(ServerConfig config) throws SQLException;

    protected abstract void bindEntry(Object entry, String value) throws SQLException;

    protected abstract void disposeEntry(Object entry) throws SQLException;
}
