/*
 * Expression carrying a column reference, a kind code and a fixed value. evaluate ignores its
 * arguments and returns the stored value. toString, appendTo, hashCode and equals all work from
 * the source reference, so refs with different values but the same rendered source compare equal
 * and hash alike. clone copies the value through ValueUtil.copyValue but shares the ColumnRef.
 * writeState and readState handle source, kind and value in that one order.
 */
package com.valsalia.sql;

import com.valsalia.country.Expression;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ValueUtil;
import com.valsalia.country.Operators;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * 序列化引用类
 */
public final class SerialRef implements Expression, Serializable {

    private ColumnRef    source = null;
    private Object        value  = null;
    private int            kind;
    public ColumnRef getSource () {
        return source;
    }
    /**
     * @param source ColumnRef
     */
    public void setSource (ColumnRef source) {
        this.source = source;
    }

    public SerialRef (ColumnRef source, int kind, Object value) {
        this.source = source;
        this.kind = kind;
        setValue (value);
    }

    public void setValue (Object value) {
        this.value = value;
    }

    public Object evaluate(int i , String m) throws SQLException {
        return value;
    }

    public int resolveIndex(int mi, int mf, String sql) throws SQLException {
        // A non-negative fixed length for mi wins; only a negative one falls back to measuring the
        // stored value.
        int llen = Operators.fixedLength (mi);
        if (llen < 0) {
            llen = Operators.valueLength (value, mi, mf, sql);
        }
        return llen;
    }

    public Object clone () {
        return new SerialRef (source, kind, ValueUtil.copyValue(value));
    }

    public String toString () {
        return source.toString ();
    }

    public StringBuffer appendTo (StringBuffer buf) {
        return Operators.appendValue (buf, source);
    }

    public int hashCode () {
        // Hashes the same rendered text that equals compares, so equal refs get equal hashes.
        return appendTo (new StringBuffer ()).toString ().hashCode ();
    }

    public boolean equals (Object obj) {
        if (this == obj) return true;
        // Any Expression, not only a SerialRef, counts as equal when its appendTo text matches.
        if (obj instanceof Expression) {
            return appendTo (new StringBuffer ()).toString ().equals (
                    ( (Expression) obj).appendTo (
                            new StringBuffer ()).toString ());
        }
        return false;
    }

    public int getKind () {
        return kind;
    }

    private void writeState (ObjectOutputStream oos) throws IOException {
        oos.writeObject (source);
        oos.writeInt (kind);
        oos.writeObject (value);
    }

    /**
     * Must read in the order writeState wrote, or fields get mixed up.
     */
    private void readState (ObjectInputStream ois) throws IOException, ClassNotFoundException {
        source = (ColumnRef) ois.readObject ();
        kind = ois.readInt ();
        value = ois.readObject ();
    }
}
