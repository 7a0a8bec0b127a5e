/*
 * Holds an arbitrary payload behind a handle whose subclasses report a position and a length and
 * release their resource in close. closeHandle and closeHandles call close on one handle or on
 * each handle of an array, skipping nulls.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public abstract class CloseableHandle {
    public Object getPayload() {
        return payload;
    }

    private Object payload;

    protected CloseableHandle(Object Payload) {
        this.payload = Payload;
    }

    public abstract long getPosition();

    public abstract long getLength();


    protected abstract void close() throws SQLException;

    public static final void closeHandle(CloseableHandle handle) throws SQLException {
        if (handle != null)
            handle.close();
    }

    public static final void closeHandles(CloseableHandle[] parameters) throws SQLException {
        if (parameters != null)
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                    parameters[i].close();
                    // Nulling each slot after it is closed stops a repeated call from closing it
                    // twice.
                    parameters[i] = null;
                }
            }
    }
}
