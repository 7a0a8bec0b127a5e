package com.valsalia.sql;

import com.dorlafen.global.LiteralData;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expr.ConstantExpression;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionFactory;
import com.valsalia.expr.FunctionExpression;
import com.valsalia.expr.PredicateExpression;

/**
 * Each case reads the right-hand-side values of one grammar rule at fixed offsets below top, where
 * top - 0 is the last symbol, and returns a ParseNode whose type is the rule's left-hand symbol
 * number. These offsets depend on the rule lengths in the parse table, so the two must change
 * together.
 */
class NodeFactory {

    /**
     * This must be set before case 242 runs, which dereferences it to get the default mode and
     * name.
     */
    SelectParser selectParser;

    // Reduce actions 240 to 269 of the generated parse table.
    private ParseNode runActionsFrom240(int reduceActionId, LRParser parser,
                           ObjectStack stack, int top)
            throws Exception {
        // Ids outside 240 to 269 reach the default branch and fail the whole parse.
        switch (reduceActionId) {

        case 240:
        {

            // This empty form yields FALSE, while 255 yields null and 256 yields TRUE, so
            // consumers must tell null apart from FALSE.
            Boolean result = Boolean.FALSE;
            return new ParseNode(47, result);
            }
        case 241:
        {

            return new ParseNode(46, null);
        }
        case 242:
        {

            Object resultObj = checkBoolean(((ParseNode) stack.get(top - 0)).
                               value, selectParser.getDefaultMode(),
                    selectParser.getDefaultName());
            return new ParseNode(46, resultObj);
        }
        case 243:
        {

            return new ParseNode(43, null);
            }
        case 244:
        {

            Object first = ((ParseNode) stack.get(top - 5)).value;
            ParseNode typeNode = ((ParseNode) stack.get(top - 4));
            Object second = ((ParseNode) stack.get(top - 2)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            // Slot layout is [first, TRUE when the token's type is nonzero else null, TRUE,
            // second, third]. Slot 2 is TRUE here and FALSE in 245, so consumers can tell the two
            // rule shapes apart. In 245 the second value sits one symbol further left, at top - 3.
            Object thisVariable = new Object[] {
                                  first, (typeNode.type != 0) ? Boolean.TRUE : null, Boolean.TRUE,
                                  second, third};
            return new ParseNode(43, thisVariable);
        }
        case 245:
        {


            Object first = ((ParseNode) stack.get(top - 5)).value;
            ParseNode typeNode = ((ParseNode) stack.get(top - 4));
            Object second = ((ParseNode) stack.get(top - 3)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  first, (typeNode.type != 0) ? Boolean.TRUE : null, Boolean.FALSE,
                                  second, third};
            return new ParseNode(43, thisVariable);
        }
        case 246:
        {

            ParseNode typeNode = ((ParseNode) stack.get(top - 4));

            Object second = ((ParseNode) stack.get(top - 2)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            // This keeps the same five-slot layout as 244 with the first slot null, so consumers
            // can index every variant the same way.
            Object thisVariable = new Object[] {
                                  null, (typeNode.type != 0) ? Boolean.TRUE :
                                  null, Boolean.TRUE, second, third};
            return new ParseNode(43, thisVariable);
        }
        case 247:
        {

            ParseNode typeNode = ((ParseNode) stack.get(top - 4));

            Object second = ((ParseNode) stack.get(top - 3)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  null, (typeNode.type != 0) ? Boolean.TRUE :
                                  null, Boolean.FALSE, second, third};
            return new ParseNode(43, thisVariable);
        }
        case 248:
        {

            return new ParseNode(40, null);
            }
        case 249:
        {


            ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.get(
                    top - 0)).value;

            return new ParseNode(40, list);
            }
        case 250:
        {

            return new ParseNode(48, null);
            }
        case 251:
        {


            // The one-number form leaves the first slot null. The two-number form in 252 fills
            // both slots, with the left number at top - 2.
            Number data1D = (Number) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            null, data1D};
            return new ParseNode(48, item);
            }
        case 252:
        {


            Number ret = (Number) ((ParseNode) stack.get(top - 2)).value;
            Number data1D = (Number) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            ret, data1D};
            return new ParseNode(48, item);
            }
        case 253:
        {

            // This is the same pair shape as 251 and 252 but holds Expressions. Consumers cannot
            // tell the pair type from its layout alone.
            Expression data1D = (Expression) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            null, data1D};
            return new ParseNode(48, item);
            }
        case 254:
        {


            Expression ret = (Expression) ((ParseNode) stack.get(top - 2)).value;
            Expression data1D = (Expression) ((ParseNode) stack.get(top - 0)).value;

            Object[] item = new Object[] {
                            ret, data1D};
            return new ParseNode(48, item);
            }
        case 255:
        {

            return new ParseNode(49, null);
            }
        case 256:
        {

            Boolean result = Boolean.TRUE;
            return new ParseNode(49, result);
            }
        case 257:
        {

            Object element = ( (ParseNode) (stack.get(top - 0))).value;
            ObjectArrayList list = new ObjectArrayList(10);
            list.append(element);
            return new ParseNode(88, list);
            }
        case 258:
        {

            // If the value at top - 2 is not an ObjectArrayList, this cast throws
            // ClassCastException.
            ObjectArrayList list = (ObjectArrayList) ( (ParseNode) (stack.get(top - 2))).value;
            Object element = ( (ParseNode) (stack.get(top - 0))).value;
            list.append(element);
            return new ParseNode(88, list);
        }
        case 259:
        {


            Object result = ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(87, result);
            }
        case 260:
        {


            // Only the inner symbol at top - 1 is kept. The symbol at top is dropped.
            Object attribute = ( (ParseNode) (stack.get(top - 1))).value;

            return new ParseNode(87, attribute);
            }
        case 261:
        {
            Object inner = ( (ParseNode) (stack.get(top - 1))).value;

            // The one-element array keeps this form distinct from 260, which passes the inner
            // value through bare. Later checks for Object[] rely on that difference.
            Object[] wrapped = new Object [] {inner};
            return new ParseNode(87, wrapped);
            }
        case 262:
        {

            Number result = (Number) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 263:
        {

            String result = (String) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 264:
        {

            LiteralData literal = (LiteralData)
                                  ( (ParseNode) (stack.get(top - 0))).value;

            // A bare literal is wrapped so the value on this symbol is an expression, not raw
            // LiteralData.
            ConstantExpression constant = new ConstantExpression(literal);
            return new ParseNode(89, constant);
            }
        case 265:
        {

            Object result = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, result);
            }
        case 266:
        {

            return new ParseNode(89, null);
            }
        case 267:
        {

            Object result = ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 268:
        {


            Expression attribute = (Expression) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, attribute);
            }
        case 269:
        {

            // The list from the left symbol is appended to in place, so one list object grows
            // across the whole left-recursive chain and keeps source order.
            ObjectArrayList list
                                  = (ObjectArrayList) ( (ParseNode) (stack.
                    get(top - 1))).value;

            // a single element stands for itself, several become an array
            Object o = (list.size() == 1) ? list.get(0) : list.toArray();

            return new ParseNode(89, o);
        }
        default:
            // This throws a plain Exception, not an SqlErrors one, because it signals a table and
            // dispatcher mismatch, not bad SQL.
            throw new Exception("Invalid action number found in " +
                                "internal parse table");
        }
    }

    // Reduce actions 270 to 299 of the generated parse table.
    private ParseNode runActionsFrom270(int reduceActionId, LRParser parser,
                           ObjectStack stack, int top)
            throws Exception {
        switch (reduceActionId) {

        case 270:
        {


            ObjectArrayList params = (ObjectArrayList) ( (ParseNode) (stack.get(
                    top - 0))).value;
            // The argument list is copied out to an array at reduce time, so later appends to
            // params do not affect the function.
            FunctionExpression function = new FunctionExpression(-2, params.toArray());
            return new ParseNode(89, function);
            }
        case 271:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            // Cases 271 to 284 differ only in the operator code handed to evalBinary. Operands are
            // at top - 2 and top, and the symbol between them is not read.
            Object result = evalBinary(1051, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 272:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1061, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 273:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1062, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 274:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1052, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 275:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1053, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 276:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1054, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 277:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1055, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 278:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;

            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;

            // This operator builds a FunctionExpression directly instead of going through
            // evalBinary.
            FunctionExpression func = new FunctionExpression(17, new Object[] {lValue, rValue});

            return new ParseNode(89, func);
            }
        case 279:
        {
            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(1036, lValue, rValue);

            return new ParseNode(89, result);
            }
        case 280:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            // In 280 to 282 the operator code comes from the middle token's type, so one rule
            // covers several operators.
            Object result = evalBinary(filter.type, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 281:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(filter.type, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 282:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(filter.type, lValue, rValue);
            return new ParseNode(89, result);

            }
        case 283:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(1042, lValue, rValue);
            return new ParseNode(89, result);

            }
        case 284:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                    value;

            Object result = evalBinary(1043, lValue, rValue);


            return new ParseNode(89, result);
            }
        case 285:
        {

            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1041, arg);
            return new ParseNode(89, result);
            }
        case 286:
        {

            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1026, arg);
            return new ParseNode(89, result);
            }
        case 287:
        {

            Object u = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, u);
            }
        case 288:
        {
            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1058, arg);
            return new ParseNode(89, result);
            }
        case 289:
        {

            Object u = ( (ParseNode) (stack.get(top - 2))).value;
            Object result = ExpressionFactory.createUnary(
                    (Boolean) ( (ParseNode) (stack.get(top - 1))).value == null ? 1077 : 1076,
                    u);
            return new ParseNode(89, result);
            }
        case 290:
        {

            Object u = ( (ParseNode) (stack.get(top - 2))).value;
            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 1))).
                        value;
            Object v = ( (ParseNode) (stack.get(top - 0))).value;
            // The left operand must not be an array after unwrapSingle, so a multi-value left side
            // is rejected. This check runs before the right side is examined, so no subquery is
            // tagged when it throws.
            Object data1 = unwrapSingle(u);
            if (data1 instanceof Object[]) {
                throw SqlErrors.createException("Syntax Error on IN expression.",
                                                  270336);
            }
            Object data2 = unwrapSingle(v);
            // The subquery object itself is tagged with 1081 before createIn receives it.
            if (data2 instanceof SubQuery) {
                ((SubQuery) data2).linkType = 1081;

            }

            PredicateExpression result = PredicateExpression.
                                                 createIn(data1, s, data2);

            return new ParseNode(89, result);
            }
        case 291:
        {

            Object u = ( (ParseNode) (stack.get(top - 3))).value;
            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 2))).
                        value;

            // This applies the same left-side array check as 290. The result is then a plain
            // Boolean and no predicate is built: FALSE when s is null, TRUE otherwise.
            if (unwrapSingle(u) instanceof Object[]) {
                throw SqlErrors.createException("Syntax Error on IN expression.",
                                                  270336);
            }

            Boolean result
                                   = (s == null) ? Boolean.FALSE : Boolean.TRUE;

            return new ParseNode(89, result);
            }
        case 292:
        {

            Object u = ( (ParseNode) (stack.get(top - 3))).value;
            ParseNode operatorNode = ( (ParseNode) (stack.get(top - 2)));
            Object pattern = ( (ParseNode) (stack.get(top - 1))).value;
            Character escape = (Character) ( (ParseNode) (stack.get(top - 0))).value;
            // The operator token supplies both the match kind, through its type, and a Boolean
            // flag, through its value. The escape is read from the symbol at top.
            PredicateExpression result = PredicateExpression.createMatch(operatorNode.type, u,
                    pattern, escape, (Boolean) operatorNode.value);

            return new ParseNode(89, result);
            }
        case 293:
        {
            Object u = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, u);
            }
        case 294:
        {
            // Operands sit at every other offset: top - 7, -5, -3 and -1. The value at top is not
            // read. The trailing TRUE is what separates this form from 295, which passes null.
            Boolean v1 = (Boolean) ( (ParseNode) (stack.get(top - 7))).value;
            Object result = PredicateExpression.createBetween(
                    ( (ParseNode) (stack.get(top - 5))).value, v1,
                    ( (ParseNode) (stack.get(top - 3))).value,
                    ( (ParseNode) (stack.get(top - 1))).value, Boolean.TRUE);

            return new ParseNode(89, result);
            }
        case 295:
        {

            Object u = ( (ParseNode) (stack.get(top - 4))).value;
            Boolean v1 = (Boolean) ( (ParseNode) (stack.get(top - 3))).
                         value;
            Object w = ( (ParseNode) (stack.get(top - 2))).value;

            Object z = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = PredicateExpression.createBetween(u, v1, w, z, null);

            return new ParseNode(89, result);
            }
        case 296:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, arg);
            }
        case 297:
        {

            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 1))).
                        value;

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            // The subquery carries 1082 and is also wrapped in a predicate with the same code.
            // Cases 298 and 299 only tag the subquery and return it unwrapped.
            arg.linkType = 1082;

            PredicateExpression result = new PredicateExpression(1082, s, arg);

            return new ParseNode(89, result);
            }
        case 298:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            arg.linkType = 1083;

            return new ParseNode(89, arg);
            }
        case 299:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            arg.linkType = 1084;

            return new ParseNode(89, arg);
            }
        default:
            throw new Exception("Invalid action number found in " +
                                "internal parse table");
        }
    }

}
