/*
 * Wraps a value with an optional alias, a source it reads from, and a constant override that takes
 * precedence over that source. getValue returns the override when one is set and otherwise fetches
 * through the source with ValueUtils.fetchValue; getType follows the same order. Equality and
 * hashing both go through toHashString, and serialization writes only the value, alias and null
 * flag.
 */
package com.valsalia.expression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public final class CellValue implements DataValue, java.io.Serializable {
    private boolean nullFlag = false;
    private Object value = null;
    private String alias = null;
    private Object source = null;
    private Object override = null;

    public CellValue(Object intValue) {
        super();
        value = intValue;
    }

    public Object clone() {
        // The value is deep-copied through ValueUtils.deepCopy, but source and override are shared
        // with the original cell.
        CellValue result = new CellValue(ValueUtils.deepCopy(value));
        result.alias = alias;
        result.source = source;
        result.override = override;
        result.nullFlag = nullFlag;
        return result;
    }

    public boolean equals(Object other) {
        if (other instanceof DataValue) {
            // Any DataValue with the same hash string counts as equal, not only another CellValue.
            // hashCode hashes the same string, so the two stay consistent.
            return this.toHashString().equals(((DataValue)other).toHashString());
        } else {
            return false;
        }
    }

    public int estimateStringLength(int fieldLength) throws SQLException {
        // Measures the source, not the wrapped value.
        return ValueUtils.estimateLength(getSource(), fieldLength);
    }

    public String getAlias() {
        return alias;
    }

    public String getValueString() {
        return value.toString();
    }

    public Object getSource() {
        return source;
    }

    public int getType() {
        // The source's type comes first, then the override's, and -1 when neither is set.
        return source != null ? ValueUtils.sqlTypeOf(source) :
                (override != null ? ValueUtils.sqlTypeOf(override) : -1);
    }

    public Object getValue(int i, String n) throws SQLException {
        if (override != null) {
            return override;
        }
        return ValueUtils.fetchValue(source, i, n);
    }

    public int hashCode() {
        return toHashString().hashCode();
    }

    public boolean isNull() {
        return nullFlag;
    }

    /**
     * Whether the cell holds a fixed value of its own instead of reading its source.
     */
    public boolean isConstant() {
        return override != null;
    }

    public boolean isIntegerValue() {
        return (value instanceof Integer);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readCell(in);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeCell(out);
    }

    private void readCell(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields are read in the order writeCell writes them. Source and override are not in the
        // stream, so they are null after deserialization.
        value = in.readObject();
        alias = (String)in.readObject();
        nullFlag = in.readBoolean();
    }

    public void setAlias(String a) {
        alias = a;
    }

    public void setValue(String v) {
        value = v;
    }

    public void setSource(Object s) {
        source = s;
    }

    public void setOverride(Object o) {
        // Passing null marks the cell null and clears the override, so isConstant becomes false
        // and getValue falls back to the source.
        nullFlag = o == null;
        override = o;
    }

    public String toHashString() {
        // An Integer value hashes as ? plus the number, so 3 gives ?3. Otherwise the source is
        // used, unwrapped one level if it is itself a CellValue. With no source, the alias (or the
        // value text when there is no alias) is upper-cased, so alias total gives TOTAL.
        if (value instanceof Integer) {
            return new StringBuffer("?").append(value).toString();
        } else {
            Object e = getSource();
            if (e instanceof CellValue) {
                e = ((CellValue)e).getSource();
            }
            return e == null ? (alias == null ? value.toString() : alias).toUpperCase() :
                    ValueUtils.hashString(e);
        }
    }

    public String toString() {
        if (value instanceof Integer) {
            // For an Integer value the text shows the override, else the source, else ?. Other
            // values show the alias if set, else the value.
            return (override != null) ? override.toString() : (source != null) ? source.toString() : "?";
        } else {
            return alias == null ? value.toString() : alias;
        }
    }

    private void writeCell(ObjectOutputStream out) throws IOException {
        out.writeObject(value);
        out.writeObject(alias);
        out.writeBoolean(nullFlag);
    }
}
