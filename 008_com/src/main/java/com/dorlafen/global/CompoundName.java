/*
 * Represents a name made of an ordered list of components, such as a dotted path, and renders it
 * as text joined by a settable separator. Components are stored as raw objects. The joined text
 * and each of its prefixes are built lazily by buildCache and kept until add, insertComponent or
 * remove clears the cache. toString, hashCode and appendTo all go through joinAll, while equals
 * and accepts either compare component by component or compare the joined text against a String.
 * Subclasses can change each component's text through toStringOf and add a trailing part through
 * appendExtra.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class CompoundName implements StringAppender, Serializable, ValueFilter {
    private static final long SERIAL_VERSION = 2L;
    public static final char DEFAULT_SEPARATOR = '.';
    public static final char ALT_SEPARATOR = '/';
    private char separator;
    /**
     * Raw component values in order. A null component renders as an empty part between separators.
     */
    private ObjectArrayList components;
    /**
     * Entry i holds components 0..i joined. The entry at index size() holds the full name plus any
     * appendExtra output. The field is volatile so that the double-checked build in buildCache
     * publishes a finished list.
     */
    private transient volatile ObjectArrayList joinedCache;
    /**
     * Per-component strings from toStringOf, rebuilt together with joinedCache.
     */
    private transient ObjectArrayList componentCache;


    public void setSeparator(char value) {
        this.separator = value;
    }

    public char getSeparator() {
        return separator;
    }

    public void insertComponent(int index, Object value) {
        components.insert(index, value);
        this.joinedCache = null;
    }

    /**
     * Starts with a single component and the default '.' separator.
     */
    public CompoundName(Object name) {
        this.separator = '.';
        this.joinedCache = null;
        this.componentCache = null;

        this.components = new ObjectArrayList(2);
        components.append(name);
    }

    /**
     * Builds from a clone of the other name's component list and keeps its separator. The caches
     * start empty and are rebuilt on demand.
     */
    public CompoundName(CompoundName other) {
        this((ObjectArrayList)other.components.clone(), other.separator);
    }

    /**
     * Uses the given list itself as storage, not a copy.
     */
    public CompoundName(ObjectArrayList components, char separator) {
        this.separator = '.';
        this.joinedCache = null;
        this.componentCache = null;
        this.components = components;
        this.separator = separator;
    }

    /**
     * String components come back as they are. Other values are rendered with String.valueOf and
     * lose one leading separator when it is not doubled: with '.', ".x" gives "x", while "..x" and
     * "." stay unchanged.
     */
    public String getUnescapedComponent(int index) {
        Object value = getRawComponent(index);
        if ((value instanceof String)) {
            return (String)value;
        }
        String srcStr = String.valueOf(value);
        if ((srcStr.length() > 1) && (srcStr.charAt(0) == this.separator) && (srcStr.charAt(1) != this.separator)) {
            return srcStr.substring(1);
        }
        return srcStr;
    }

    public void add(Object rawValue) {
        components.append(rawValue);
        this.joinedCache = null;
    }

    public void remove(int index) {
        components.removeAt(index);
        this.joinedCache = null;
    }

    public int size() {
        return components.size();
    }

    /**
     * Used by getSuffix and replaceAll to start from an empty list; the separator stays '.'.
     */
    private CompoundName(ObjectArrayList components) {
        this.separator = '.';
        this.joinedCache = null;
        this.componentCache = null;

        this.components = components;
    }

    /**
     * Returns null when there is one component or none. Otherwise it returns a new name built from
     * a slice of the components starting at index 1, with the '.' separator.
     */
    public CompoundName getSuffix() {
        CompoundName suffix = null;
        if (components.size() > 1) {
            suffix = new CompoundName(new ObjectArrayList());
            suffix.components.addSlice(components, 1, components.size() - 1);
        }
        return suffix;
    }


    /**
     * Each string component is passed through ValueConverter with the two arguments, and the
     * results form a new name with the '.' separator.
     */
    public CompoundName replaceAll(String from, String to) throws SQLException {
        CompoundName result = new CompoundName(new ObjectArrayList());

        for (int i = 0; i < components.size(); i++) {
            result.components.append(ValueConverter.toStringValue(ValueConverter.toBytes(getStringComponent(i), from), to));
        }
        return result;
    }

    public Object getRawComponent(int index) {
        return components.get(index);
    }

    protected void appendExtra(StringBuffer buffer) {
    }

    /**
     * Double-checked build: the unlocked null test skips locking once the cache is built, and the
     * second test inside the lock stops two threads from both rebuilding it. For components a,
     * null, c it yields the prefixes "a", "a." and "a..c", and a final entry of "a..c" plus
     * whatever appendExtra adds.
     */
    private final void buildCache() {
        if (joinedCache == null) {
            synchronized(this) {
                if (joinedCache == null) {
                    ObjectArrayList newComponents = new ObjectArrayList(size());
                    ObjectArrayList newJoined = new ObjectArrayList(size() + 1);
                    StringBuffer buffer = new StringBuffer();

                    for (int i = 0; i < size(); i++) {
                        if (i > 0) {
                            buffer.append(this.separator);
                        }
                        String comp = toStringComponent(i);
                        newComponents.append(comp);

                        if (comp != null) {
                            buffer.append(comp);
                        }
                        newJoined.append(buffer.toString());
                    }

                    appendExtra(buffer);
                    newJoined.append(buffer.toString());
                    // componentCache is assigned before the volatile joinedCache, so a reader that
                    // sees joinedCache as non-null also sees the finished component list.
                    componentCache = newComponents;
                    joinedCache = newJoined;
                }

            }

        }
    }

    /**
     * Reads the last entry, index size(): the full name with any appendExtra suffix. For an empty
     * name this is only the appendExtra output.
     */
    public String joinAll() {
        buildCache();
        return (String)joinedCache.get(size());
    }

    /**
     * Index 0 gives the first component alone, and size()-1 gives the joined name without the
     * appendExtra part.
     */
    public String getPrefix(int index) {
        buildCache();
        return (String)joinedCache.get(index);
    }

    public String getStringComponent(int index) {
        return String.valueOf(getRawComponent(index));
    }

    public final String toStringComponent(int index) {
        return toStringOf(components.get(index));
    }

    protected String toStringOf(Object raw) {
        return raw == null ? null : raw.toString();
    }

    public String toString() {
        return joinAll();
    }

    public int hashCode() {
        return joinAll().hashCode();
    }


    /**
     * Appends the joined name in lower case, so names that differ only in case append the same
     * text.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
        return buffer.append(joinAll().toLowerCase());
    }

    /**
     * The separator is not compared between two CompoundNames. With ignoreCase, components are
     * cast to String and compared case-insensitively, so every component on both sides must be a
     * String or null, otherwise a ClassCastException is thrown; without ignoreCase they are
     * compared with equals. A String argument is matched against the full joined text, including
     * any appendExtra output, so "a.b" matches the components a, b with the '.' separator.
     */
    public boolean accepts(Object value, boolean ignoreCase) {
        if (this == value) {
            return true;
        }
        if (ignoreCase) {
            if ((value instanceof CompoundName)) {
                CompoundName cn = (CompoundName)value;
                if (components.size() == cn.components.size()) {
                    for (int i = 0; i < components.size(); i++) {
                        String part = (String)components.get(i), otherPart = (String)cn.components.get(i);
                        if (part == null ? otherPart != null : !part.equalsIgnoreCase(otherPart)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
            if ((value instanceof String)) {
                return joinAll().equalsIgnoreCase((String)value);
            }
            return false;
        }

        if ((value instanceof CompoundName)) {
            CompoundName cn = (CompoundName)value;
            if (components.size() == cn.components.size()) {
                for (int i = 0; i < components.size(); i++) {
                    if (components.get(i) == null ? cn.components.get(i) != null : !components.get(i).equals(cn.components.get(i))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        }
        if ((value instanceof String)) {
            return joinAll().equals((String)value);
        }
        return false;
    }

    public boolean equals(Object value) {
        return accepts(value, false);
    }

    private void writeComponents(ObjectOutputStream out) throws IOException {
        out.writeObject(components);
    }

    private void readComponents(ObjectInputStream in) throws IOException, ClassNotFoundException {
        components = ((ObjectArrayList)in.readObject());
    }
}
