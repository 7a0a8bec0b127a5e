/*
 * Carries a name, a type code and a value as a table source whose identity for hashing and
 * equality is its name alone.
 */
package com.valsalia.sql;

import com.dorlafen.resultset.TableSource;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ValueConverter;
import com.valsalia.value.ExpressionOps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class TypedValue implements TableSource, Serializable {
    private CompoundName metaData = null;

    private Object value = null;
    private int type;

    public CompoundName getMetaData() {
        return metaData;
    }

    public void setMetaData(CompoundName metaData) {
        this.metaData = metaData;
    }

    public TypedValue(final CompoundName metaData, final int type, final Object val) {
        this.metaData = metaData;
        this.type = type;
        this.setValue(val);
    }

    public void setValue(Object val) {
        this.value = val;
    }

    /**
     * Returns the stored value whatever avail and property are.
     */
    public Object getValue(final int avail, final String property) throws SQLException {
        return this.value;
    }

    /**
     * 优先使用类型的固定长度, 没有时按值计算.
     */
    public int resolve(final int avail, final int offset) throws SQLException {
        // A negative fixed length means the type has none, so the length is computed from the
        // current value.
        int list_len = ExpressionOps.fixedLength(avail);
        if (list_len < 0) list_len = ExpressionOps.valueLength(this.value, avail, offset);
        return list_len;
    }

    public Object clone() {
        // The value is deep copied, but the name object is shared with the clone.
        return new TypedValue(metaData, type, ValueConverter.deepCopy(this.value));
    }

    public String toString() {
        return metaData.toString();
    }

    public StringBuffer appendTo(StringBuffer buf) {
        return ExpressionOps.appendValue(buf, metaData);
    }

    /**
     * Hashing and equality use only the text appendTo gives for the name, so any TableSource with
     * the same text is equal whatever its type or value.
     */
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj instanceof TableSource) return appendTo(new StringBuffer()).toString().equals(((TableSource) obj).appendTo(new StringBuffer()).toString());
        return false;
    }

    public int count() {
        return this.type;
    }

    /**
     * Writes name, type and value in the order readFields reads them back; the two must change
     * together.
     */
    private void writeFields(ObjectOutputStream objectoutputstream) throws IOException {
        objectoutputstream.writeObject(metaData);
        objectoutputstream.writeInt(type);
        objectoutputstream.writeObject(value);
    }

    private void readFields(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException {
        metaData = (CompoundName) objectinputstream.readObject();
        type = objectinputstream.readInt();
        value = objectinputstream.readObject();
    }
}
