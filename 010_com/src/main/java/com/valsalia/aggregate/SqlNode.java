/*
 * Represents a unary SQL operation as an integer opcode plus one operand, which may itself be an
 * expression. Evaluation evaluates the operand for the row and applies the opcode through
 * Operators. The result type comes from Operators.resultType or, when that returns the sentinel
 * -80298029, from the operand's own value type. Rendering puts the keyword before or after the
 * operand depending on the opcode, and hashing and equality use the opcode and operand, with
 * NamedValue wrappers unwrapped.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.SQLID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class SqlNode implements Expression, TypedNode, Serializable {

    /**
     * Same sentinel value that getSqlType tests for; the constructor always replaces it.
     */
    public int opcode = -80298029;
    public Object operand = null;

    protected SqlNode(int opcode, Object operand) {
        this.opcode = opcode;
        this.operand = operand;
    }

    @Override
    public Object clone() {
        // The clone gets the same opcode and the operand as returned by ObjectUtil.copy.
        return new SqlNode(opcode, ObjectUtil.copy(operand));
    }

    @Override
    public boolean equals(Object other) {
        while (other instanceof NamedValue) {
            other = ((NamedValue)other).getValue();
        }

        // Opcodes must match before operands are compared, so nodes that differ only in operator
        // are never equal.
        if (!(other instanceof SqlNode) || (this.opcode != ((SqlNode)other).opcode)) {
            return false;
        }
        SqlNode otherNode=(SqlNode)other;
        return ObjectUtil.valuesEqual(this.operand,otherNode.operand,false);
    }

    @Override
    public final Object evaluate(int rowID, String timeZone) throws SQLException {
        return Operators.apply(opcode,
                               Operators.evaluate(operand, rowID, timeZone));
    }

    @Override
    public int evaluateCode(int rowID) throws SQLException {
        // Size estimate is delegated to Operators using the node's result type, its operand and
        // the row.
        return Operators.estimateSize(getSqlType(), operand, rowID);
    }

    @Override
    public String toString() {
        // toString renders the operand unquoted, while hashCode goes through the quoted appendTo
        // form.
        return appendSql(new StringBuffer(),false).toString();
    }

    @Override
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override
    public StringBuffer appendTo(StringBuffer b) {
        return appendSql(b,true);
    }

    private StringBuffer appendSql(StringBuffer b,boolean quote) {

        String name = SQLID.getKeyword(this.opcode);
        int subop = Operators.operandType(this.opcode);

        // Three opcodes print the keyword directly against the operand with no space, two are
        // postfix, and all others print the keyword, a space, then the operand.
        switch (this.opcode) {

            case 1026 :
            case 1057 :
            case 1058 :
                b.append(name);
                return ColumnSet.appendOperand(b,subop, this.operand,quote);

            // postfix operators
            case 1076 :
            case 1077 :
                ColumnSet.appendOperand(b,subop, this.operand,quote);

                // A postfix keyword that begins with a letter is separated from the operand by a
                // space, while a symbolic keyword is attached directly.
                if (Character.isLetter(name.charAt(0))) {
                    b.append(' ');
                }

                return b.append(name);

            default :
                b.append(name);
                b.append(' ');
                return ColumnSet.appendOperand(b,subop, this.operand,quote);
        }
    }

    @Override
    public int getTypeCode() {
        // Returns the operand type associated with the opcode, not the result type reported by
        // getSqlType.
        return Operators.operandType(this.opcode);
    }

    @Override
    public boolean isNullLiteral() {
        return Operators.isNull(this.operand);
    }

    @Override
    public final int getSqlType() {
        int sqlType = Operators.resultType(this.opcode);

        // without a fixed result type the operand decides
        if (sqlType == -80298029) {
            sqlType = com.valsalia.sql.common.ValueConverter.getTypeCode(this.operand);
        }

        return sqlType;
    }

    /**
     * opcode is written before operand, and readState must read them back in that same order.
     */
    private void writeState(ObjectOutputStream out) throws IOException {
        out.writeInt(opcode);
        out.writeObject(operand);
    }

    private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        opcode = in.readInt();
        operand = in.readObject();
    }
}
