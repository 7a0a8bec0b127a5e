/*
 * Keeps a value either in memory or written to a RecordStore under a key, switching between the
 * two under the object's lock. isValid moves the value out to the store, and getValue reads it
 * back on demand. The key is reused, so a value is appended only once per key, and serialization
 * writes the loaded value itself.
 */
package com.dorlafen.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;

/**
 * Holds a value that can be released to a backing record store and reloaded on demand.
 *
 */
class LazyValue implements Indexed, Serializable {
    private static final long serialVersionUID = 1L;
    private transient RecordStore loader;
    private transient Object value;
    private transient boolean released;
    private transient long key = -1L;
    /**
     * Serialized index reported through getIndex and setIndex; every other field is transient.
     */
    private int state;
    protected LazyValue(Object value, RecordStore loader) {
        this.value = value;
        this.loader = loader;
    }
    @Override
    public int getIndex() {
        return state;
    }
    @Override
    public void setIndex(int state) {
        this.state = state;
    }
    @Override
    public boolean isValid() {
        // Returns false when already released. Otherwise it appends the value if it has no key
        // yet, drops it from memory and returns true. If the append fails, the error is printed,
        // the value stays in memory and true is still returned.
        if (!this.released) {
            synchronized (this) {
                if (!this.released) {
                    if (this.key < 0L) {
                        try {
                            this.key = loader.appendObject(this.value);
                            this.released = true;
                            this.value = null;
                        } catch (SQLException e) {
                            System.out.println(e);
                        }
                    } else {
                        this.released = true;
                        this.value = null;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    @Override
    public Object getValue() {
        Object returnValue = this.value;
        // A non-null value is returned without locking. A released value is read back from its
        // key, which is kept for the next release.
        if (returnValue == null) {
            synchronized (this) {
                returnValue = this.value;
                if (this.released) {
                    try {
                        this.value = this.loader.readObjectAtPosition(this.key);
                        returnValue = this.value;
                        this.released = false;
                    } catch (SQLException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return returnValue;
    }
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        // Loads a released value first, so the stream carries the value itself and not a key into
        // this store.
        this.getValue();
        out.defaultWriteObject();
        out.writeObject(this.value);
    }
    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A copy starts unreleased with no key, so it appends afresh when released.
        this.key = -1L;
        this.value = in.readObject();
    }
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Released values are loaded for the comparison and released again afterwards, even if the
        // comparison throws.
        if (this.released) {
            try {
                return ValueConverter.valueEquals(getValue(), object, false);
            } finally {
                isValid();
            }
        } else {
            return ValueConverter.valueEquals(this.value, object, false);
        }
    }
}
