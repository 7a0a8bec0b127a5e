/*
 * Holds a value that can be spilled to an ObjectFile and read back on demand. The first dispose
 * appends the value and keeps its offset in key, later disposes only drop the in-memory copy, and
 * getValue reads it back from that offset; loaded is true while the value lives only in the file.
 * Both methods use double-checked locking on the instance. Serialization writes the current value
 * inline, and reading it clears key so the copy is not tied to a stored offset.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ValueConverter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * An instance of this class represents a lazy value.
 * <br><br>
 * A lazy value is kept in memory only while it is used. When it is disposed, it is saved to an object file;
 * when it is needed again, it is loaded from the file to memory. 
 */

class LazyValue implements Releasable, Serializable {
    private static final long VERSION = 1;
    
    private transient boolean loaded;
    private transient Object value;
    private transient ObjectFile loader;
    private transient long key = -1;

	protected LazyValue(Object value, ObjectFile loader) {
		this.value = value;
		this.loader = loader;
	}

    public void dispose() {
        if (!loaded) {
            synchronized (this) {
                if (!loaded) {
                    // Once key is set, the stored copy is reused, so each value is appended only
                    // once per key.
                    if (key < 0) {
                        try {
                            key = loader.appendObject(value);
                            loaded = true;
                            value = null;
                        } catch (SQLException e) {
                            // On failure the value stays in memory and loaded stays false.
                            System.out.println(e);
                        }
                    } else {
                        loaded = true;
                        value = null;
                    }
                }
            }
        }
    }

    public Object getValue() {
        Object result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                // A null value that was never disposed is returned as null without a read; a
                // failed read leaves loaded true so a later call retries.
                if (loaded) {
                    try {
                        result = value = loader.readObjectAtOffset(key);
                        loaded = false;
                    } catch (SQLException e) {
                        System.out.println(e);
                    }
                }
            }
        }
        return result;
    }

    // ==================== SERIALIZABLE IMPLEMENTATION ====================

    private synchronized void writeValue(ObjectOutputStream out) throws IOException {
        // Reloads a disposed value first so that the stream receives the value rather than null.
        getValue();
        out.writeObject(value);
    }

    private synchronized void readValue(ObjectInputStream in) throws IOException, ClassNotFoundException {
        value = in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeValue(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        key = -1;
        readValue(in);
    }

	// ==================== OBJECT IMPLEMENTATION ====================

	public boolean equals(Object o) {
		if (this == o) return true;
        else if (loaded) {
            try {
                return ValueConverter.valuesEqual(getValue(), o, false);
            } finally {
                dispose();
            }
        } else {
            return ValueConverter.valuesEqual(value, o, false);
        }
	}

}
