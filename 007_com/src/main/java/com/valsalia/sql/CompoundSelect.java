/*
 * Renders a chain of set-operation queries into an ExprList. The constructor stores the left-hand
 * query and the first operation, and addOperand appends further codes and operands to two parallel
 * lists of equal length. appendSql writes the parent first, then for each pair a four-element
 * marker array followed by the operand, recursing into nested CompoundSelect objects on either
 * side.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;

/**
 * 复合查询子
 */

class CompoundSelect {
    protected Object parent;
    protected IntList operations;
    protected ExprList operands;

    protected CompoundSelect(Object parent, int operation, Object operand) {
        this.parent = parent;
        this.operations = new IntList(5);
        this.operands = new ExprList(5);
        addOperand(operation, operand);
    }

    protected void addOperand(int operation, Object operand) {
        operations.add(operation);
        operands.add(operand);
    }

    /**
     * Only CompoundSelect and SelectClause objects produce output; datePattern reaches nested
     * compound selects and every marker, not SelectClause.appendSql.
     */
    protected void appendSql(ExprList sb, String datePattern) {
        if (parent instanceof CompoundSelect) { //单独一个SELECT,或者CompoundSelect
            ((CompoundSelect) parent).appendSql(sb, datePattern);
        } else if (parent instanceof SelectClause) {
            ((SelectClause) parent).appendSql(sb);
        }
        for (int i = 0; i < operations.size(); i++) {
        	String op;
            // 1013 gives INTERSECT, 1015 gives EXCEPT and any other code UNION; e.g. codes 1015
            // then 7 add markers naming EXCEPT then UNION.
            switch (operations.get(i)) {
                case 1013:
                	op = "INTERSECT";
                    break;
                case 1015:
                	op = "EXCEPT";
                	break;
                default:
                	op = "UNION";
            }
            sb.add(new Object[]{"SELECT","UNION",op,datePattern});
            Object target = operands.get(i);
            if (target instanceof CompoundSelect) { //单独一个SELECT,或者CompoundSelect
                ((CompoundSelect) target).appendSql(sb, datePattern);
            } else if (target instanceof SelectClause) {
                ((SelectClause) target).appendSql(sb);
            }
        }
    }
}
