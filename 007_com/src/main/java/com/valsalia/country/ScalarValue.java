/*
 * Applies a one-operand operator, chosen by typeCode, to a single value as an expression node.
 * resolve evaluates the value through Operators and passes the result to wrapUnary. format places
 * the operator's name before or after the operand's text depending on the code, and typeHash falls
 * back to the operand's own type. equals strips ValueRef wrappers before comparing code and value.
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

public class ScalarValue implements Expression, ValueInfo, Serializable {
    /**
     * Matches the constant that typeHash checks normalizeType's result against.
     */
    public int typeCode = -80298029;
    public Object value = null;

    public ScalarValue(int i, Object obj) {
        this.typeCode = i;
        this.value = obj;
    }

    public Object clone() {
        return new ScalarValue(this.typeCode, ValueUtil.cloneValue(this.value));
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        while (obj instanceof ValueRef) {
            obj = ((ValueRef) obj).getValue();
        }
        return (obj instanceof ScalarValue) && this.typeCode == ((ScalarValue) obj).typeCode && ValueUtil.valuesEqual(this.value, ((ScalarValue) obj).value, false);
    }

    public final Object resolve(int i, String str) throws SQLException {
        return Operators.wrapUnary(this.typeCode, Operators.resolve(this.value, i, str));
    }

    public int encodedLength(int flags, int length, String charset) throws SQLException {
        // flags is unused; the length comes from Operators.byteLength given typeHash and the
        // value.
        return Operators.byteLength(typeHash(), this.value, length, charset);
    }

    public String toString() {
        return format(new StringBuffer(), false).toString();
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes the qualified text from appendTo, not the toString form.
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override // Expression
    public StringBuffer appendTo(StringBuffer stringBuffer) {
        return format(stringBuffer, true);
    }

    private StringBuffer format(StringBuffer buffer, boolean qualify) {
        String name = Sentinels.operatorName(this.typeCode);
        int prec = Operators.precedence(this.typeCode);
        switch (this.typeCode) {
            // Codes 1026, 1057 and 1058 put the name directly before the operand with no space.
            case 1026:
            case 1057:
            case 1058:
                buffer.append(name);
                return SqlExpr.appendChild(buffer, prec, this.value, qualify);
            // Codes 1076 and 1077 are postfix, and a space goes before the name only when it
            // starts with a letter. Operand a with name X gives "a X", and with name ! gives "a!".
            case 1076:
            case 1077:
                SqlExpr.appendChild(buffer, prec, this.value, qualify);
                if (Character.isLetter(name.charAt(0))) {
                    buffer.append(' ');
                }
                return buffer.append(name);
            // Every other code writes the name, one space, then the operand.
            default:
                buffer.append(name);
                buffer.append(' ');
                return SqlExpr.appendChild(buffer, prec, this.value, qualify);
        }
    }

    public int getSize() {
        return Operators.precedence(this.typeCode);
    }

    public boolean isValid() {
        return Operators.containsPlaceholder(this.value);
    }

    public final int typeHash() {
        int type = Operators.normalizeType(this.typeCode);
        // When normalizeType yields the sentinel, the type comes from the operand value.
        if (type == -80298029) {
            type = TypeUtil.typeOf(this.value);
        }
        return type;
    }

    // Not a serialization hook: default serialization does not call this name.
    private void writeFields(ObjectOutputStream out) throws IOException {
        // Order: code, then value; readFields reads them back in the same order.
        out.writeInt(this.typeCode);
        out.writeObject(this.value);
    }

    // Not a serialization hook: default serialization does not call this name.
    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.typeCode = in.readInt();
        this.value = in.readObject();
    }
}
