/*
 * Abstract base for the JSON value types; it keeps a rendered-text cache and an attachment slot
 * shared by every subclass. toString renders once through the subclass's invoke into a CharBuilder
 * and reuses the result until a changing method calls setCachedText(null). Equality uses the
 * subclass's matches with case ignored.
 */
package com.dorlafen.json;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CompositeSource;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.ValueHolder2;
import com.dorlafen.global.ValueProvider;
import com.dorlafen.global.ValueWriter;

import java.sql.SQLException;

public abstract class JsonValue implements SqlRecordSource, ValueProvider, CompositeSource, ValueHolder2 {
    /**
     * Transient, so after Java deserialization it is null and the first toString renders again.
     */
    private transient String cachedText;
    private transient Object attachment;

    public int size() {
        return JsonHelper.size(getValue2());
    }

    public int length() {
        return size();
    }

    public Object clone() {
        JsonValue newone = null;
        try {
            // Shallow copy that shares cachedText and attachment with the source; subclasses
            // replace their body after calling this. If clone throws CloneNotSupportedException,
            // the stack trace is printed and null is returned.
            newone = (JsonValue) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newone;
    }

    public void setCachedText(String cachedText) {
        this.cachedText = cachedText;
    }

    public String toString() {
        if (cachedText == null) {
            CharBuilder cb = new CharBuilder();
            if (attachment != null) {
            }
            try {
                invoke(null, cb, null);
            } catch (SQLException ex) {
                // A rendering failure is written into the text through writeByCode with the
                // exception message, and that text is cached like a normal rendering.
                ValueWriter.writeByCode(get2(), cb, ex.getMessage());
            }
            cachedText = cb.toString();
        }
        return cachedText;
    }

    public Object getValue() {
        return attachment;
    }

    public void addAttachment(ObjectList state) {
        // The first state is stored as is. A later one wraps the current attachment and the new
        // state in a two-element array, so repeated calls nest: a, b, c give [[a, b], c].
        if (attachment == null) {
            attachment = state;
        } else {
            attachment = new Object[]{attachment, state};
        }
    }

    public boolean equals(Object other) {
        return matches(other, false);
    }

    public int hashCode() {
        // equals ignores case and its rules sit in matches, so every value shares one hash.
        return 0;
    }

}
