package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.valsalia.country.Operators;

/**
 * This class holds reduce actions for the SQL grammar. Each case takes the right-hand-side values
 * at fixed offsets below top and returns a ParseItem tagged with the code of the symbol it reduces
 * to.
 */
class SqlParseActions {

/**
 * 执行的动作(一)
 * @param ruleNumber int
 * @param state ParseState
 * @param stack ParseStack
 * @param top int
 * @return ParseItem
 * @throws Exception
 */
private ParseItem reduceNew(int ruleNumber, ParseState state, ParseStack stack,
                      int top) throws Exception {
    // This method only handles rules 180 to 209. Any other number ends in the default branch.
    switch(ruleNumber) {

    case 180:

        String s1 = null;
        String s2 = (String) ((ParseItem) stack.get(top - 4)).value;
        String s4 = (String) ((ParseItem) stack.get(top - 2)).value;
        String s3 = (String) ((ParseItem) stack.get(top - 0)).value;
        // The qualifier "_CURRENT_" is matched ignoring case and becomes null, so Expression gets
        // no qualifier for it. Any other text, including an empty string, is passed on as it is.
        if (s2.equalsIgnoreCase("_CURRENT_")) {
        	s2 = null;
        }
        // The argument order differs from the stack: the value at top-2 is passed second and the
        // one at top-0 third.
        ParseItem v = new ParseItem(69, new Expression(s2, s4,
                                                  s3, null));
        return v;

    case 181:

        s1 = null;
        s4 = (String) ((ParseItem) stack.get(top - 2)).value;
        s3 = (String) ((ParseItem) stack.get(top - 0)).value;
        if (s4.equalsIgnoreCase("_CURRENT_")) {
        	s4 = null;
        }
        v = new ParseItem(69, new Expression(null, s4, s3,
                                           null));
        return v;

    case 182:

        s1 = null;
        Expression expression = (Expression) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(71, expression);
        return v;

    case 183:

        s1 = null;
        String s = (String) ((ParseItem) stack.get(top - 3)).value;
        ExprList exprList = (ExprList) ((ParseItem) stack.get(top - 1)).value;
        // The function runs now, while the rule is reduced, and only its result is stored in the
        // holder.
        v = new ParseItem(71, new ValueHolder3(
                                    Operators.callFunction(s,
                exprList.toArray())));
        return v;

    case 184:

        s1 = null;
        // This rule reads parser.operands at parser.position, not the parse stack. The list must
        // hold at least one entry, because i is the index of its last one (size 3 gives i = 2),
        // and that index is also passed to QueryResultBase.
        exprList = (ExprList) parser.operands.get(parser.position);
        int i = exprList.size() - 1;
        v = new ParseItem(71,
                          new QueryResultBase(i,
                (TreeNode) exprList.get(i), this.parser.getConfig()));

        return v;

    case 185:

        s1 = null;
        JoinTable joinTable = (JoinTable)((ParseItem)stack.get(top-1)).value;
        // This sets the flag on the JoinTable object taken from the stack, not on a copy.
        joinTable.ownsColumns = true;
        v = new ParseItem(71,
                          joinTable);
        return v;

    case 186:

        exprList = (ExprList) ((ParseItem) stack.get(top -
                6)).value;
        s = (String) ((ParseItem) stack.get(top - 3)).value;
        ExprList aexprlist = (ExprList) ((ParseItem) stack.get(top -
                1)).value;
        // The order differs from the stack: the name (top-3) comes first, then the list at top-1,
        // and the list at top-6 comes third.
        v = new ParseItem(71, new InsertCommand(s,
                                              aexprlist, exprList, this.parser.getConfig(),
                                              this.parser.getText()));

        return v;

    case 187:
        v = new ParseItem(66, null);
        return v;

    case 188:
        String s5 = null;
        String obj = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(66, obj);
        return v;

    case 189:
        s5 = null;
        String s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(66, s7);
        return v;

    case 190:
        s5 = null;
        expression = (Expression) ((ParseItem) stack.get(top - 1)).
                value;
        String alias = (String) ((ParseItem) stack.get(top - 0)).
                value;
        Expression exprdb = (Expression) expression;
        // The alias is set only when one was given. The same expression object is returned either
        // way.
        if (alias != null) {
            setAlias(expression, alias);
        }
        v = new ParseItem(70, exprdb);
        return v;

    case 191:
        s5 = null;
        Object item = ((ParseItem) stack.get(top - 0)).value;
        // A single item starts a pair whose two slots both hold it, so the later rules only ever
        // replace slot 1.
        Object[] objs = {
                item, item};
        v = new ParseItem(67, objs);
        return v;

    case 192:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 1)).value;
        Object object = ((ParseItem) stack.get(top - 0)).value;

        Object[] objs1 = objs;
        // The pair array from the stack is changed in place. Slot 0 keeps the first item and slot
        // 1 gets the latest, so a run a, b, c ends as {a, c}.
        objs1[1] = object;
        v = new ParseItem(67, objs1);
        return v;

    case 193:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 2)).value;
        object = ((ParseItem) stack.get(top - 0)).value;

        Object[] objs2 = objs;
        objs2[1] = object;
        v = new ParseItem(67, objs2);
        return v;

    case 194:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 0)).value;
        ExprList exprlist = new ExprList(10);
        exprlist.add(objs);
        v = new ParseItem(68, exprlist);
        return v;

    case 195:
        s5 = null;
        exprList = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        objs = (Object[]) ((ParseItem) stack.get(top - 0)).value;

        ExprList exprlist1 = exprList;
        // The pair is appended to the same list object, which is then returned.
        exprlist1.add(objs);
        v = new ParseItem(68, exprlist1);
        return v;

    case 196:
        s5 = null;
        Object operand3 = ((ParseItem) stack.get(top - 1)).value;
        Object aliasValue = ((ParseItem) stack.get(top - 0)).value;
        Object result = operand3;
        // The alias is set only when non-null, and the operand object itself is returned.
        if (aliasValue != null) {
            setAlias(operand3, (String) aliasValue);
        }
        v = new ParseItem(72, result);
        return v;

    case 197:
        s5 = null;
        // Symbols at stack offsets that are not read here carry no value into the result.
        object = ((ParseItem) stack.get(top - 14)).value;
        // Same as rule 192, but the pair sits at top-2 because one more symbol lies between it and
        // the new item.
        s7 = (String) ((ParseItem) stack.get(top - 11)).value;
        Object operand = ((ParseItem) stack.get(top -
                9)).value;
        ColumnRef columnref = (ColumnRef) ((ParseItem) stack.get(top -
                6)).value;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                3)).value;
        // The left side is a JoinTable already built, so each further join wraps the previous
        // result and the chain nests to the left.
        alias = (String) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(72, new AggregateStatement(
                                    object, s7, operand, columnref, exprlist,
                                    alias, this.parser.getConfig()));

        return v;

    case 198:
        s5 = null;
        object = ((ParseItem) stack.get(top - 11)).value;
        columnref = (ColumnRef) ((ParseItem) stack.get(top -
                8)).value;
        ColumnRef columnref2 = (ColumnRef) ((ParseItem) stack.get(top -
                6)).value;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                3)).value;
        alias = (String) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(72, new QueryCursor(object,
                columnref, columnref2, exprlist, alias, this.parser.getConfig()));

        return v;

    case 199:
        s5 = null;
        operand3 = ((ParseItem) stack.get(top - 3)).value;
        ParseItem parseitem = (ParseItem) stack.get(top -
                2);
        // A null value stands for the empty form of this symbol.
        Object object6 = ((ParseItem) stack.get(top - 1)).value;
        Object object3 = ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(53, new JoinTable(operand3,
                                          object6, parseitem.typeCode,
                                          parseitem.value == Boolean.TRUE, object3, this.parser.getConfig()));

        return v;

    case 200:
        s5 = null;
        JoinTable operand1 = (JoinTable)((ParseItem)stack.get(top-3)).value;
        parseitem = (ParseItem) stack.get(top - 2);
        object6 = ((ParseItem) stack.get(top - 1)).value;
        object3 = ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(53, new JoinTable(operand1,
                object6, parseitem.typeCode,
                parseitem.value == Boolean.TRUE, object3, this.parser.getConfig()));

        return v;

    case 201:
        s5 = null;
        v = new ParseItem(52, null); // 空条件
        return v;

    case 202:
        s5 = null;
        object = ((ParseItem) stack.get(top - 0)).value;
        // The condition goes through checkBooleanExpr before it is stored, so every non-empty
        // condition of this kind is checked against the parser mode and text.
        object = checkBooleanExpr(object, parser.getMode(), parser.getText());
        v = new ParseItem(52, object);
        return v;

    case 203:
        s5 = null;
        exprlist = (ExprList) ((ParseItem) stack.get(top - 1)).value;
        v = new ParseItem(52, exprlist);
        return v;

    case 204:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(73, operand3);

        return v;

    case 205:
        // The cast throws ClassCastException unless this symbol is a JoinTable.
        operand3 = (JoinTable) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(73, operand3);

        return v;

    case 206:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        ExprList aexprlist1 = new ExprList(10);
        aexprlist1.add(operand3);
        v = new ParseItem(78, aexprlist1);
        return v;

    case 207:
        aexprlist = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        operand3 = ((ParseItem) stack.get(top - 0)).value;

        ExprList aexprlist2 = aexprlist;
        // The list from the stack is extended in place and returned, so items keep their source
        // order.
        aexprlist2.add(operand3);
        v = new ParseItem(78, aexprlist2);
        return v;

    case 208:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        aexprlist1 = new ExprList(10);
        aexprlist1.add(operand3);
        v = new ParseItem(88, aexprlist1);
        return v;

    case 209:
        aexprlist = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        operand3 = ((ParseItem) stack.get(top - 0)).value;

        aexprlist2 = aexprlist;
        aexprlist2.add(operand3);
        v = new ParseItem(88, aexprlist2);
        return v;

    default:
        // This branch is reached only when the parse table and these cases disagree.
        throw new Exception(
                "Invalid action number found in internal parse table");
    }

}

/**
 * 执行的动作(二)
 * @param ruleNumber int
 * @param state ParseState
 * @param stack ParseStack
 * @param top int
 * @return ParseItem
 * @throws Exception
 */
private ParseItem reduceCase(int ruleNumber, ParseState state, ParseStack stack,
                      int top) throws Exception {
    // This method only handles rules 210 to 239.
    switch(ruleNumber) {

    case 210:
        String s5 = null;
        Object operand3 = ((ParseItem) stack.get(top -
                0)).value;
        // The operand is simplified with the parser mode and text before it is handed up.
        operand3 = Operators.simplify(operand3, parser.getMode(), parser.getText());
        ParseItem v = new ParseItem(87, operand3);
        return v;

    case 211:
        s5 = null;
        ColumnSpec columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(60, columnSpec);
        return v;

    case 212:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setPrimaryKey(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 213:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setUnique(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 214:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setAutoIncrement(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 215:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setDefaultValue(((ParseItem) stack.get(top -
                0)).value);
        v = new ParseItem(60, columnSpec);
        return v;

    case 216:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        // Rules 216 and 217 store 1 and 0. Rule 217 has one more symbol after the spec, so the
        // spec is read from top-2.
        columnSpec.setNullable(1);
        v = new ParseItem(60, columnSpec);
        return v;

    case 217:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setNullable(0);
        v = new ParseItem(60, columnSpec);
        return v;

    case 218:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setIdentity(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 219:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        String s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        columnSpec.setComment(s7);
        v = new ParseItem(60, columnSpec);
        return v;

    case 220:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(62, columnSpec);
        return v;

    case 221:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setArrayDimension(-1);
        v = new ParseItem(62, columnSpec);
        return v;

    case 222:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                3)).value;
        Number number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        // A zero or negative array size fails with code 270336 before the spec is touched. The
        // check uses intValue(), so a fraction is truncated first.
        if (number.intValue() <= 0) {
            throw ExceptionFactory.create(
                    "The dimension of array can not be " + (number) + ".", 270336);
        }
        columnSpec.setArrayDimension(number.intValue());
        v = new ParseItem(62, columnSpec);
        return v;

    case 223:
        s5 = null;
        ColumnRef columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                0)).value;
        columnSpec = ColumnSpec.fromName(columnRef);
        v = new ParseItem(61, columnSpec);
        return v;

    case 224:
        s5 = null;
        columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withPrecision(columnRef, number.intValue());
        v = new ParseItem(61, columnSpec);
        return v;

    case 225:
        s5 = null;
        columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                5)).value;
        Number number1 = (Number) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withPrecisionScale(columnRef,
                number1.intValue(), number.intValue());
        v = new ParseItem(61, columnSpec);
        return v;

    case 226:
        s5 = null;
        columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        String s1 = (String) ((ParseItem) stack.get(top -
                1)).value;
        // Rules 226 and 227 match the same positions and differ only in the boolean passed here.
        columnSpec = ColumnSpec.withLiteral(columnRef, s1,
                false);
        v = new ParseItem(61, columnSpec);
        return v;

    case 227:
        s5 = null;
        columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        s1 = (String) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withLiteral(columnRef, s1,
                true);
        v = new ParseItem(61, columnSpec);
        return v;

    case 228:
        s5 = null;
        columnRef = (ColumnRef) ((ParseItem) stack.get(top -
                5)).value;
        s1 = (String) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withLiteralSize(columnRef,
                s1, number.intValue());

        v = new ParseItem(61, columnSpec);
        return v;

    case 229:
        columnRef = null;
        v = new ParseItem(45, columnRef);
        return v;

    case 230:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        // The operand goes through checkBooleanExpr before it is stored, in the same way as rule
        // 202.
        operand3 = checkBooleanExpr(operand3, parser.getMode(), parser.getText());
        v = new ParseItem(45, operand3);
        return v;

    case 231:
        columnRef = null;
        v = new ParseItem(41, columnRef);
        return v;

    case 232:
        s5 = null;
        ExprList exprlist = (ExprList) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(41, exprlist);
        return v;

    case 233:
        s5 = null;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(41, s7);
        return v;

    case 234:
        s5 = null;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        exprlist = new ExprList(10);
        exprlist.add(s7);
        v = new ParseItem(42, exprlist);
        return v;

    case 235:
        exprlist = (ExprList) ((ParseItem) stack.get(top - 2)).
                value;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        ExprList exprlist3 = exprlist;
        exprlist3.add(s7);
        v = new ParseItem(42, exprlist3);
        return v;

    case 236:
        s5 = null;
        columnRef = null;
        v = new ParseItem(39, columnRef);
        return v;

    case 237:
        s5 = null;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(39, exprlist);
        return v;

    case 238:
        s5 = null;
        columnRef = null;
        v = new ParseItem(47, columnRef);
        return v;

    case 239:
        s5 = null;
        Boolean boolean1 = Boolean.TRUE;
        v = new ParseItem(47, boolean1);
        return v;

    default:
        throw new Exception(
                "Invalid action number found in internal parse table");
    }
}


/******************************************************************************************
 * field start                                                                            *
 *****************************************************************************************/
QueryParser parser;

}
