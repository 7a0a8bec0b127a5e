/*
 * Stands for a named expression whose value is bound later through setTarget. evaluate returns an
 * override value when one has been set, and otherwise it converts the target. Equality and hashing
 * compare SQL text, which is the uppercased name while no target is bound and the target's SQL
 * afterwards. Aggregate and list expressions unwrap it through getTarget when comparing.
 */
package com.valsalia.expression;

import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.common.HashUtil;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

public final class ExprWrapper implements Expression, Serializable {

    private String name = null;
    private String alias = null;
    // Value of expression
    private Object target = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExprWrapper(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        Object col = name;
        while (col instanceof ExprWrapper)
            col = ((ExprWrapper) col).name;

        // An alias equal to the name, ignoring case, is ignored and the earlier alias stays; for
        // example name price with alias PRICE changes nothing.
        if (alias != null && col != null && alias.equalsIgnoreCase(col.toString()))
            return;

        this.alias = alias;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    private boolean hasOverride;
    private Object overrideValue = null;

    /**
     * After this call, evaluate returns value, even null, instead of the target.
     */
    public void setOverride(Object value) {
        overrideValue = value;
        hasOverride = true;
    }

    public Object evaluate(int work, String encoding) throws SQLException {
        if (hasOverride)
            return overrideValue;

        return Evaluator.convertValue(target, work, encoding);
    }

    public int compare(int work) throws SQLException {
        return Evaluator.getValueSize(getTarget(), work);
    }

    public String toString() {
        // Prints a BaseRecord target, or any target when no name is set; otherwise it prints the
        // name.
        if (target instanceof BaseRecord || (name == null && target != null))
            return target.toString();
        return name;
    }

    public StringBuffer appendSql(StringBuffer buf) {
        if (target == null)
            return buf.append(name.toUpperCase());
        return Evaluator.appendValue(buf, target);
    }

    public int hashCode() {
        return appendSql(new StringBuffer()).toString().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Any Expression that renders the same SQL counts as equal, whether or not it is a
        // wrapper.
        if (obj instanceof Expression) {
            StringBuffer buf1 = appendSql(new StringBuffer());
            StringBuffer buf2 = ((Expression) obj).appendSql(new StringBuffer());
            return buf1.toString().equals(buf2.toString());
        }
        return false;
    }


    public int getSqlType() {
        if (target != null)
            return HashUtil.sqlTypeOf(target);
        else
            return -80298029;
    }

    /**
     * The override is not written, so it is lost after deserialization.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(name);
        out.writeObject(alias);
        out.writeObject(target);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        name = (String) in.readObject();
        alias = (String) in.readObject();
        target = in.readObject();
    }
}
