package com.valsalia.expr;

import com.valsalia.sql.ColumnInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A <code>ColumnRef</code> contains the name and alias of a column,
 * and the <code>source</code>
 * that the column came from. The <code>source</code> specifies the object
 * that the <code>ColumnRef</code> extracts
 * information from. The <code>source</code> can be a <code>Column</code> object,
 * which is in a <code>Table</code>, or
 * even be an expression, which is made up of a number of <code>ColumnRef</code> objects.
 */
public final class ColumnRef
        implements Expression, Accumulator, Serializable {
    private String name = null;
    private String alias = null;
    /**
     * The <code>source</code> specifies the correspondent
     * object that the <code>ColumnRef</code>
     * extracts information from. The <code>source</code>
     * can be a <code>Column</code> object or
     * even be an expression, which is made up of a number
     * of <code>ColumnRef</code> objects.
     */
    private Object source = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 用列名初构构建一个新 ColumnRef 对象。
     */
    public ColumnRef(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * An alias equal to the name, ignoring case, is not stored. A null alias clears it.
     */
    public void setAlias(String s) {
        Object name = this.name;
        while (name instanceof ColumnRef)
            name = ((ColumnRef) name).name;
        if (s == null || !s.equalsIgnoreCase(name.toString())) {
            alias = s;
        }
    }

    public Object getSource() {
        return source;
    }

    /**
     * Set the corresponding <code>Column</code> or expression
     * that represents the value of the <code>ColumnRef</code>,
     * which is said to be the source of the <code>ColumnRef</code>,
     * while <code>Column</code> info in the <code>ColumnRef</code> is
     * said to be the target of this <code>source</code>.
     * The source of a <code>ColumnRef</code> can also be a <code>Aggregate</code>,
     * indicating that the column belongs to a grouped result.
     */
    public void setSource(Object source) {
        this.source = source;
    }

/****************************** Evaluating Logic **********************************/

    private boolean hasOverride;
    private Object overrideValue = null;

    /**
     * Only the override is cleared. name, alias and source are kept.
     */
    public void reset() {
        hasOverride = false;
        overrideValue = null;
    }

    public void setOverride(Object value) {
        overrideValue = value;
        hasOverride = true;
    }

    /**
     * Without an override, the source is evaluated for each call. The source may be a column, an
     * expression or an Aggregate.
     */
    public Object evaluate(int row, String enc) throws SQLException {
        if (hasOverride)
            return overrideValue;
        // Evaluate values of operands through here.
        return ExprUtil.evaluateValue(source, row, enc);
    }

    public int getByteSize(int enc)
            throws SQLException {
        return ExprUtil.sizeOfValue(source, enc);
    }

    public String toString() {
        Object name = this.name;
        // The source is shown when it is a column or when there is no name.
        if (source instanceof ColumnInfo || (name == null && source != null)) {
            return source.toString();
        }
        return (String) name;
    }

    /**
     * Without a source the name is upper-cased, so "abc" and "ABC" have the same full name. equals
     * and hashCode both rely on this.
     */
    public String getKeyName() {
        if (source == null) {
            return name.toUpperCase();
        } else {
            return ExprUtil.toSqlString(source);
        }
    }

    public int hashCode() {
        return getKeyName().hashCode();
    }

    /**
     * Any Expression with the same full name is equal, including one that is not a ColumnRef.
     */
    public boolean equals(Object object) {
        if (object instanceof Expression)
            return getKeyName().equals(((Expression) object).getKeyName());
        return false;
    }

    /**
     * Type of the source, or an undefined marker when there is no source.
     */
    public int size() {
        if (source != null)
            return ExprUtil.typeOf(source);
        // This is the same undefined marker that OperatorExpr uses for op.
        return -19720829;
    }

/****************************** Object Streaming **********************************/

    /**
     * Streams the name, alias and source of this <code>ColumnRef</code>.
     */
    private void writeObject(ObjectOutputStream oo)
            throws IOException {
        // readObject reads these three in this order and casts name and alias to String.
        oo.writeObject(name);
        oo.writeObject(alias);
        oo.writeObject(source);
    }

    private void readObject(ObjectInputStream oi)
            throws IOException, ClassNotFoundException {
        name = (String) oi.readObject();
        alias = (String) oi.readObject();
        source = oi.readObject();
    }
}
