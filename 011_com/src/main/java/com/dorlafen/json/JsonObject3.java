/*
 * Represents a JSON object whose entries live in an ObjectMap keyed by name; mutating methods
 * write to that map and then call invalidateCache(null). Positional operations do not fit it:
 * getAt yields UNDEFINED, addAt ignores its index, and setAt and insertAt always throw. The map
 * alone is what writeTo and readFrom pass through ObjectCodec and what writeMap and readMap send
 * through Java object streams.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.JsonConstants;
import com.dorlafen.global.Named;
import com.dorlafen.global.NodeList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.ByteReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonObject3 extends JsonObject2 implements Serializable {

    private ObjectMap map;
    private static final long STREAM_VERSION = 1L;

    public Object getValue() {
        return map;
    }

    public Object getAt(long idx) {
        return JsonConstants.UNDEFINED;
    }

    public void add(Object node) {
        // Only a node that is both Named and IndexedList is stored, under its name with its list
        // value; any other node is ignored without error or cache invalidation.
        if (node instanceof Named && node instanceof IndexedList) {
            Named key = (Named) node;
            IndexedList lst = (IndexedList) node;
            map.put(key.getName(), lst.getValue());
            this.invalidateCache(null);
        }
    }

    public void addAt(int idx, Object node) {
        // Entries are keyed, so the index is dropped and the node goes through add.
        add(node);
    }

    public Object setAt(int idx, Object node) {
        throw new IndexOutOfBoundsException("Index: " + idx + " for hashtable:(");
    }

    public void insertAt(int idx, Object node) {
        throw new IndexOutOfBoundsException("Index: " + idx + " for hashtable:(");
    }

    public int indexOf(Object node) {
        if (node instanceof Named) {
            this.invalidateCache(null);
            if (this.map.remove(((Named) node).getName()) != null) {
                return 0;
            }
        }
        return -1;
    }

    public boolean equals(Object obj) {
        // Unwrapping another JsonObject3 lets an object compare equal to a bare map with the same
        // contents, and two objects whose maps are both null are equal through the identity test.
        if (obj instanceof JsonObject3) {
            obj = ((JsonObject3) obj).map;
        }
        if (obj == this.map) {
            return true;
        }
        if (this.map != null && this.map.equals(obj)) {
            return true;
        }
        return false;
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
        invalidateCache(null);
    }

    public Object[] toArray() {
        return map.toArray();
    }

    public boolean hasKeyFlag(String name, boolean isId) {
        // With isId, a key that getRaw finds with the same flag also counts as present.
        return map.containsKey(name) || (isId && map.get(name, true) != null);
    }

    public Object getRaw(String name, boolean isid) {
        return map.get(name, isid);
    }

    public void storeValue(String name, Object value, boolean isid) throws SQLException {
        // A null owner, or one that is not restricted, skips the name check; a restricted owner
        // must list the name, otherwise the error from ErrorUtil.create is thrown before the map
        // is touched.
        if (this.getOwner() != null && this.getOwner().isRestricted()) {
            if (getOwner().indexOf(name) < 0) {
                throw ErrorUtil.create("JSONB doesn't accept " + name, 213249);
            }
        }
        this.map.put(name, value);
        invalidateCache(null);
    }

    public Object getNode(String name) {
        return map.getEntry(name);
    }

    public String encodeString(Object js) {
        return (String) map.keyOf(js);
    }

    public Object getObjectChecked(String name, boolean isid) {
        // Removes the entry and returns what remove yields; SchemaObject relies on this to clear a
        // property.
        return this.map.remove(name);
    }

    public Object clone() {
        // The map field is reassigned after super.clone so the result holds map.clone() instead of
        // this object's map reference; copy does the same with map.copy().
        JsonObject3 obj = (JsonObject3) super.clone();
        obj.map = (ObjectMap) this.map.clone();
        return obj;
    }

    public Object copy() {
        JsonObject3 obj = (JsonObject3) super.clone();
        obj.map = (ObjectMap) this.map.copy();
        return obj;
    }

    public JsonObject3() {
        // The second ObjectMap argument is the same flag the NodeList constructor passes as
        // ignoreCase.
        this(new ObjectMap(16, true));
    }

    public JsonObject3(ObjectMap map) {
        super();
        this.map = map;
    }

    public JsonObject3(NodeList lst, boolean ignoreCase) {
        // Capacity is twice the list size; each element is cast to JsonValue, so any other element
        // type throws ClassCastException, and entries are stored by name with their values.
        map = new ObjectMap(lst.size() * 2, ignoreCase);
        for (int i = 0; i < lst.size(); i++) {
            JsonValue node = (JsonValue) lst.get(i);
            map.put(node.getName(), node.getValue());
        }
    }

    // serialization support
    private void writeMap(ObjectOutputStream out) throws IOException {
        out.writeObject(this.map);
    }

    private void readMap(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        this.map = (ObjectMap) in.readObject();
    }

    public byte getType() {
        return 32;
    }

    public void writeTo(BinaryWriter w, TypeHandler encoding) throws SQLException {
        ObjectCodec.write(w, map, encoding);
    }

    public BinaryReadable readFrom(byte[] buf, ByteReader r, TypeHandler encoding) throws SQLException {
        // The decoded object must be an ObjectMap or the cast throws; returning this lets the
        // caller use the filled node directly.
        this.map = (ObjectMap) ObjectCodec.read(buf, r, encoding);
        return this;
    }
}
