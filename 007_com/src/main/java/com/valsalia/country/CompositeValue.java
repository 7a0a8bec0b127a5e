/*
 * Applies one operator, chosen by typeCode, across an ordered list of operands as a single
 * expression node. resolve and typeHash fold the operands and their types left to right through
 * Operators. formatTo joins the operands' text with the operator's name. equals strips ValueRef
 * wrappers before comparing code and operands, and writeFields and readFields share one field
 * layout.
 */
package com.valsalia.country;

import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.Sentinels;
import com.dorlafen.sql.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class CompositeValue implements Expression, ValueInfo, Serializable {
    /**
     * Matches the constant that typeHash checks normalizeType's result against.
     */
    public int typeCode = -80298029;
    /**
     * resolve, formatTo and typeHash read values[0] without a length check, so the array needs at
     * least one element; with exactly one, no operator is applied or printed.
     */
    public Object[] values = null;

    public CompositeValue(int i, Object[] objArr) {
        this.typeCode = i;
        this.values = objArr;
    }

    public Object clone() {
        return new CompositeValue(this.typeCode, ValueUtil.cloneValue(this.values));
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Any chain of ValueRef wrappers is stripped first, so a ValueRef whose value is an equal
        // CompositeValue compares equal here.
        while (obj instanceof ValueRef) {
            obj = ((ValueRef) obj).getValue();
        }
        return (obj instanceof CompositeValue) && this.typeCode == ((CompositeValue) obj).typeCode && ValueUtil.valuesEqual(this.values, ((CompositeValue) obj).values, false);
    }

    public final Object resolve(int i, String str) throws SQLException {
        // Left fold: operands a, b, c give applyOperator(code, applyOperator(code, a, b), c), and
        // each operand is first resolved with the same i and str.
        Object resolve = Operators.resolve(this.values[0], i, str);
        for (int i2 = 1; i2 < this.values.length; i2++) {
            resolve = Operators.applyOperator(this.typeCode, resolve, Operators.resolve(this.values[i2], i, str), i, str);
        }
        return resolve;
    }

    public int encodedLength(int flags, int overhead, String charset) throws SQLException {
        // flags is unused; the length depends on the folded typeHash and all operands.
        return Operators.totalLength(typeHash(), this.values, overhead, charset, this);
    }

    public String toString() {
        return formatTo(new StringBuffer(), false).toString();
    }

    @Override // java.lang.Object
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override // Expression
    public StringBuffer appendTo(StringBuffer stringBuffer) {
        return formatTo(stringBuffer, true);
    }

    /**
     * Codes 1042 and 1043 put a space on each side of the name, so operands a, b render as "a NAME
     * b"; other codes give "aNAMEb".
     */
    private StringBuffer formatTo(StringBuffer buffer, boolean qualify) {
        String name = Sentinels.operatorName(this.typeCode);
        int prec = Operators.precedence(this.typeCode);
        SqlExpr.appendChild(buffer, prec, this.values[0], qualify);
        for (int i = 1; i < this.values.length; i++) {
            switch (this.typeCode) {
                case 1042:
                case 1043:
                    buffer.append(' ');
                    break;
            }
            buffer.append(name);
            switch (this.typeCode) {
                case 1042:
                case 1043:
                    buffer.append(' ');
                    break;
            }
            SqlExpr.appendChild(buffer, prec, this.values[i], qualify);
        }
        return buffer;
    }

    public int getSize() {
        return Operators.precedence(this.typeCode);
    }

    public boolean isValid() {
        // Returns true at the first operand that Operators.containsPlaceholder accepts; an empty
        // array gives false.
        for (int i = 0; i < this.values.length; i++) {
            if (Operators.containsPlaceholder(this.values[i])) {
                return true;
            }
        }
        return false;
    }

    public final int typeHash() {
        int type = Operators.normalizeType(this.typeCode);
        // For three operands the fallback is resultType(code, resultType(code, t0, t1), t2).
        if (type == -80298029) {
            type = TypeUtil.typeOf(this.values[0]);
            for (int i = 1; i < this.values.length; i++) {
                type = Operators.resultType(this.typeCode, type, TypeUtil.typeOf(this.values[i]));
            }
        }
        return type;
    }

    // Not a serialization hook: default serialization does not call this name.
    private void writeFields(ObjectOutputStream out) throws IOException {
        // Order: code, operand count, operands; readFields reads them back in the same order.
        out.writeInt(this.typeCode);
        out.writeInt(this.values.length);
        for (int i = 0; i < this.values.length; i++) {
            out.writeObject(this.values[i]);
        }
    }

    // Not a serialization hook: default serialization does not call this name.
    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.typeCode = in.readInt();
        this.values = new Object[in.readInt()];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = in.readObject();
        }
    }
}
