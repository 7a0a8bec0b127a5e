/*
 * Base of the JSON nodes: memoizes the rendered text of a node, keeps optional extras, and bases
 * equality on each subclass's matches. toString renders through the subclass's appendJson only
 * while the cache is null, so any mutation must call invalidateCache(null) or later toString calls
 * return stale text.
 */
package com.dorlafen.json;

import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.Extensible;
import com.dorlafen.global.JsonEntity;
import com.dorlafen.global.JsonWriter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.TypedValue;

import java.sql.SQLException;

/**
 * JSON节点基类
 * @see JsonValue
 */
public abstract class JsonNode implements BinaryReadable, Extensible, TypedValue, JsonEntity {

    /**
     * Filled lazily by toString; invalidateCache can also preset it to any string.
     */
    private transient String cachedString;
    private transient Object extras;
    public int size() {
        return JsonQuery.size(getValue());
    }

    @Override
    public Object clone() {
        JsonNode rs = null;
        try {
            rs = (JsonNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rs;
    }

    public void invalidateCache(String value) {
        this.cachedString = value;
    }

    /**
     * If appendJson throws SQLException, the message is written into the buffer through
     * JsonWriter.writeNode instead, so toString never throws it and caches that text.
     */
    public String toString() {
        if (cachedString == null) {
            CharArrayBuffer bb = new CharArrayBuffer();
            if(extras != null) {
                
            }
            try {
                appendJson(null, bb, null);
            } catch (SQLException e) {
                JsonWriter.writeNode(getType(),bb, e.getMessage());
            }
            this.cachedString = bb.toString();
        }
        return cachedString;
    }

    public Object getExtras() {
        return extras;
    }

    /**
     * The first value is stored directly; each later one wraps the previous holder in a two-slot
     * array, so adding a, b, c leaves {{a, b}, c}.
     */
    public void addExtra(ObjectArrayList err) {
        if (extras == null) this.extras = err;
        else this.extras = new Object[]{this.extras, err};
    }

    /**
     * Always case-sensitive, since ignoreCase is passed as false.
     */
    public boolean equals(Object obj) {
        return matches(obj, false);
    }

    public int hashCode() {
        // Equality's rules sit in matches, so every node shares one hash.
        return 0;
    }

}
