/*
 * Represents a chain of set operations as operator codes with matching operands, appended in order
 * after a parent, and flattens it into a list of row entries. appendSql writes the parent's output
 * first, then for each pair a marker array naming the operator followed by that operand's own
 * output.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;

class SetOperation {
    protected Object parent;

    protected IntList operators;

    protected ObjectList operands;

    protected SetOperation(final Object parent, final int operation, final Object operand) {
        this.parent = parent;
        this.operators = new IntList(5);
        this.operands = new ObjectList(5);
        addOperand(operation, operand);
    }

    protected void addOperand(int operation, Object operand) {
        this.operators.add(operation);
        this.operands.add(operand);
    }

    protected void appendSql(final ObjectList str, final String tableName) {
        if (this.parent instanceof SetOperation) ((SetOperation) this.parent).appendSql(str, tableName);
        else if (this.parent instanceof QueryNode) ((QueryNode) this.parent).collectRows(str);
        for (int i = 0; i < operators.getSize(); i++) {
            String operation;
            // 1013 maps to INTERSECT, 1015 to EXCEPT and any other code to UNION.
            switch (this.operators.get(i)) {
            case 1013:
                operation = "INTERSECT";
                break;
            case 1015:
                operation = "EXCEPT";
                break;
            default:
                operation = "UNION";
            }
            str.add(new Object[] {"SELECT", "UNION", operation, tableName});
            final Object op = this.operands.get(i);
            // Nested set operations recurse, and an operand that is neither a SetOperation nor a
            // QueryNode adds nothing beyond its marker.
            if (op instanceof SetOperation) ((SetOperation) op).appendSql(str, tableName);
            else if (op instanceof QueryNode) ((QueryNode) op).collectRows(str);
        }
    }
}
