/*
 * Names a column through a ColumnRef and carries an optional alias, a bound value and a separate
 * override. resolve returns the override when one is set and otherwise resolves the bound value.
 * appendTo, equals and hashCode use the bound value's text or, without one, the identifier's.
 * Custom serialization writes only identifier, alias and value.
 */
package com.valsalia.country;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.sql.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ValueRef implements Expression, Serializable {
    private ColumnRef identifier = null;
    private String alias = null;
    private Object value = null;
    /**
     * Kept apart from overrideValue so null can be a real override: resolve returns overrideValue
     * whenever this is set, even if it is null.
     */
    private boolean overridden;
    private Object overrideValue = null;

    public ColumnRef getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(ColumnRef ref) {
        this.identifier = ref;
    }

    public ValueRef(String str) {
        this.identifier = new ColumnRef(str);
    }

    public ValueRef(ColumnRef ref) {
        this.identifier = ref;
    }

    public String getName() {
        return this.identifier.getName();
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String str) {
        // Null clears the alias; a name that identifier.matches(str, true) accepts is ignored,
        // leaving any earlier alias in place.
        if (str == null || !this.identifier.matches(str, true)) {
            this.alias = str;
        }
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object obj) {
        this.value = obj;
    }

    public boolean isUnset() {
        return this.value == null && !this.overridden;
    }

    public void clearOverride() {
        this.overridden = false;
        this.overrideValue = null;
    }

    public void setOverride(Object obj) {
        this.overrideValue = obj;
        this.overridden = true;
    }

    public Object resolve(int i, String str) throws SQLException {
        if (this.overridden) {
            return this.overrideValue;
        }
        return Operators.resolve(this.value, i, str);
    }

    public int encodedLength(int maxLength, int overhead, String charset) throws SQLException {
        // Uses the bound value even when an override is set.
        return Operators.valueLength(getValue(), maxLength, overhead, charset);
    }

    public Object clone() {
        // The copy gets a new ColumnRef built from this one, the alias and a cloned value; the
        // override is not carried over.
        ValueRef valueRef = new ValueRef(new ColumnRef(this.identifier));
        valueRef.alias = this.alias;
        valueRef.value = ValueUtil.cloneValue(this.value);
        return valueRef;
    }

    public String toString() {
        // The identifier's text wins whenever it is non-null; the value's text is used only when
        // the identifier is null and a value is bound.
        return (this.identifier != null || this.value == null) ? this.identifier.toString() : this.value.toString();
    }

    @Override // Expression
    public StringBuffer appendTo(StringBuffer stringBuffer) {
        return this.value == null ? Operators.appendValue(stringBuffer, this.identifier) : Operators.appendValue(stringBuffer, this.value);
    }

    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Any Expression with the same appendTo text is equal, so two refs bound to values that render
     * alike match whatever their names; hashCode uses the same text.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Expression) {
            return appendTo(new StringBuffer()).toString().equals(((Expression) obj).appendTo(new StringBuffer()).toString());
        }
        return false;
    }

    public int typeHash() {
        // Without a bound value it returns the same constant that CompositeValue and ScalarValue
        // typeHash compare normalizeType against.
        if (this.value != null) {
            return TypeUtil.typeOf(this.value);
        }
        return -80298029;
    }

    /**
     * overridden and overrideValue are not written, so a deserialized ref has no override;
     * readObject reads the three objects back in this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.identifier);
        out.writeObject(this.alias);
        out.writeObject(this.value);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.identifier = (ColumnRef) in.readObject();
        this.alias = (String) in.readObject();
        this.value = in.readObject();
    }
}
