/*
 * Acts as the Context that Buffer uses to encode and decode JSON nodes: write emits a one-byte
 * type tag followed by the node's own body, and read consumes the tag, builds an empty node of the
 * matching class and lets its readFrom fill it. An optional JsonNameTable, held by the single
 * INSTANCE, lets member names be stored as table indexes; createEntry and write turn named members
 * into JsonIndexEntry when the table knows the name. Containers decoded by read get this
 * serializer as owner, so later edits through newEntry follow the same name rules.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;

import java.sql.SQLException;

public class JsonSerializer implements Context {
    private static JsonSerializer INSTANCE = new JsonSerializer();

    private JsonSerializer() {
    }

    public static JsonSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * Shared by every caller of getInstance, so setNameTable changes how all later entries are
     * created and written.
     */
    private JsonNameTable nameTable;

    public void setNameTable(JsonNameTable nameTable) {
        this.nameTable = nameTable;
    }

    public boolean hasNameTable() {
        return nameTable != null;
    }

    /**
     * Requires a name table; unlike indexOf, there is no null check here.
     */
    public String getName(int index) {
        return nameTable.getName(index);
    }

    public int indexOf(String key) {
        if (hasNameTable()) {
            return nameTable.indexOf(key);
        }
        return -1;
    }

    public JsonPair createEntry(String key, Object value)
            throws SQLException {
        // Three outcomes: no table gives a JsonNamedEntry; a table that knows the key gives a
        // JsonIndexEntry at its index; a table that lacks the key throws SQLException 213249, so
        // once a table is set only its names can be added.
        int index = indexOf(key);
        if (index < 0) {
            if (hasNameTable()) {
                throw SqlExceptions.create(
                        "JSON doesn't accept " + key, 213249);
            }
            return new JsonNamedEntry(key, value);
        }
        return new JsonIndexEntry(this, index, value);
    }

    @Override
    public boolean write(Buffer out, Object[] parents, Object value)
            throws SQLException {
        // Non-Node values return false to signal that this context did not write them.
        if (value instanceof Node) {
            Node node = (Node) value;
            switch (node.typeCode()) {
                case 32:
                    if (hasNameTable()) {
                    }
                    break;
                // A named member whose name is in the table is rewritten as an index entry before
                // encoding; otherwise it stays named, whereas createEntry would throw.
                case 35:
                    JsonNamedEntry named = (JsonNamedEntry) node;
                    if (hasNameTable()) {
                        int index = indexOf(named.getName());
                        if (index >= 0) {
                            node = new JsonIndexEntry(
                                    this, index, named.getValue2());
                        }
                    }
                    break;
                case 36:
                    JsonIndexEntry indexed = (JsonIndexEntry) node;
                    // An index entry from another serializer holds an index into a different
                    // table, so it is rebuilt by name; createEntry may then throw if this table
                    // lacks the name.
                    if (indexed.getTable() != this) {
                        node = createEntry(indexed.getName(),
                                indexed.getValue2());
                    }
                    break;
            }
            // The tag comes from the possibly replaced node, so read builds the class that was
            // actually written.
            out.writeByte(node.typeCode());
            node.writeTo(out, this);
            return true;
        }
        return false;
    }

    @Override
    public Object read(byte[] buffer, int[] pos) throws SQLException {
        // Consumes the tag byte by advancing pos[0].
        byte tag = buffer[pos[0]++];
        Node node;
        switch (tag) {
            case 31: {
                JsonListObject list = new JsonListObject(null);
                list.owner = this;
                node = list;
                break;
            }
            case 32: {
                JsonObject obj = new JsonObject(null);
                obj.owner = this;
                node = obj;
                break;
            }
            case 33:
                node = new JsonArray((ObjectList) null);
                break;
            case 34:
                node = new JsonValue(null);
                break;
            case 35:
                node = new JsonNamedEntry(null, null);
                break;
            case 36:
                // Index -1 is a placeholder until readFrom reads the stored index.
                node = new JsonIndexEntry(this, -1, null);
                break;
            default:
                // Unknown tag: pos[0] is stepped back so the byte is left unread for whoever
                // handles Buffer.UNMATCHED.
                pos[0]--;
                return Buffer.UNMATCHED;
        }
        return node.readFrom(buffer, pos, this);
    }
}
