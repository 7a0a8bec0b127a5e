package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueStack;
import com.dorlafen.parser.ParseSymbol;
import com.dorlafen.parser.ParseValue;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.ParseNode;
import com.valsalia.expr.SqlUtil;
import com.valsalia.expr.SqlValue;

/**
 * Reduce actions of the SQL grammar: each case builds the value of one
 * production from the symbols on the parser's value stack.
 */
class ParseActions {

    /**
     * Handles reduce actions 240 to 269 and nothing else; other numbers fall to the default and
     * throw. Operands are read at thisIdx minus an offset, where offset 0 is the last symbol of
     * the production.
     */
    private ParseValue avg(int action, ParseSymbol nonterm, ValueStack valueStack, int thisIdx)
            throws Exception {
        Object obj = null;
        switch (action) {
        // Builds the five-slot array tagged 40: {leading value, distinct flag, FALSE, columns,
        // filter}. The distinct flag is TRUE or null, never FALSE, so consumers test it against
        // null.
        case 240: {
            obj = ((ParseValue) valueStack.get(thisIdx - 5)).value;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            // Any non-zero kind on the optional symbol counts as present.
            boolean isDistinct = pnode.kind == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 3)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            Object[] func = { obj, isDistinct ? Boolean.TRUE : null,
                    Boolean.FALSE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        // Same five-slot layout as 240, but the first slot is null and the third is TRUE. Here the
        // columns sit one position closer to the end (offset 2, not 3).
        case 241: {
            obj = null;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            boolean isDistinct = pnode.kind == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 2)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            Object[] func = { null,
                    isDistinct ? Boolean.TRUE : null,
                    Boolean.TRUE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        // Like 240 without the leading value. The first slot is null and the third is FALSE.
        case 242: {
            obj = null;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            boolean isDistinct = pnode.kind == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 3)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            Object[] func = { null,
                    isDistinct ? Boolean.TRUE : null,
                    Boolean.FALSE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        // Empty alternative: the value tagged 37 is null rather than an empty list.
        case 243: {
            return new ParseValue(37, null);
        }
        case 244: {
            obj = null;
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            ObjectList localList = (ObjectList) pvalue.value;
            return new ParseValue(37, localList);
        }
        // Absent clause yields null. Present forms below always yield a two-slot array, with null
        // in the first slot when it is omitted.
        case 245: {
            return new ParseValue(45, null);
        }
        case 246: {
            obj = null;
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Number intval = (Number) pvalue.value;
            Object[] objs = { obj, intval };
            return new ParseValue(45, objs);
        }
        // Both numbers are kept in order, e.g. "5 , 10" gives {5, 10}.
        case 247: {
            Number intval = (Number) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Number intval2 = (Number) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            Object[] objs = { intval, intval2 };
            return new ParseValue(45, objs);
        }
        case 248: {
            obj = null;
            SqlValue expr = (SqlValue) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            Object[] objs = { obj, expr };
            return new ParseValue(45, objs);
        }
        case 249: {
            SqlValue name = (SqlValue) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            SqlValue expr = (SqlValue) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            Object[] objs = { name, expr };
            return new ParseValue(45, objs);
        }
        // Absent flag is null and present is TRUE (251). Callers must test against null, not
        // FALSE.
        case 250: {
            return new ParseValue(46, null);
        }
        case 251: {
            obj = Boolean.TRUE;
            return new ParseValue(46, obj);
        }
        // Starts a left-recursive list with one element.
        case 252: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object obj1 = pvalue.value;
            ObjectList localList = new ObjectList(10);
            localList.add(obj1);
            return new ParseValue(82, localList);
        }
        // Appends to the list built by the earlier reduction and returns that same object. The
        // left-hand list is extended, not replaced.
        case 253: {
            ObjectList localList1 = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Object obj1 = ((ParseValue) valueStack.get(thisIdx - 0)).value;
            ObjectList localList = localList1;
            localList.add(obj1);
            return new ParseValue(82, localList);
        }
        case 254: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue.value;
            return new ParseValue(81, obj);
        }
        case 255: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 1);
            obj = pvalue.value;
            return new ParseValue(81, obj);
        }
        // Wraps the inner value in a one-element array, unlike 255, which passes it through bare.
        case 256: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 1);
            Object obj1 = pvalue.value;
            obj = new Object[] { obj1 };
            return new ParseValue(81, obj);
        }
        case 257: {
            Number intval = (Number) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            return new ParseValue(83, intval);
        }
        case 258: {
            String token = (String) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            return new ParseValue(83, token);
        }
        case 259: {
            Identifier columnName = (Identifier) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            ColumnRef column = new ColumnRef(columnName);
            // A bare identifier in expression position becomes a column reference.
            return new ParseValue(83, column);
        }
        case 260: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue1.value;
            return new ParseValue(83, obj);
        }
        // This alternative contributes a null expression value.
        case 261: {
            return new ParseValue(83, null);
        }
        case 262: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue.value;
            return new ParseValue(83, obj);
        }
        case 263: {
            SqlValue expr = (SqlValue) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            return new ParseValue(83, expr);
        }
        // A parenthesized list of one element unwraps to that element. Longer lists become
        // list.toValue(). For example, "(a)" yields a, and "(a, b)" yields the list's value.
        case 264: {
            ObjectList list = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            obj = list.size() == 1 ? list.get(0) : list.toValue();
            return new ParseValue(83, obj);
        }
        case 265: {
            ObjectList list = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // An unparenthesized list is always wrapped in an ExprNode of kind -2, even with a
            // single element.
            ExprNode expr = new ExprNode(-2, list.toValue());
            return new ParseValue(83, expr);
        }
        case 266: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1051, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 267: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1061, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 268: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1062, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 269: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1052, expr1, expr2);
            return new ParseValue(83, obj);
        }
        // Reached only if the parse table yields a number outside 240 to 269.
        default:
            throw new Exception(
                    "Invalid action number found in internal parse table");
        }
    }

    /**
     * Handles reduce actions 270 to 299, with the same stack addressing as the method above.
     */
    private ParseValue abs(int action, ParseSymbol nonterm,
            ValueStack valueStack, int thisIdx) throws Exception {
        Object obj = null;
        switch (action) {
        case 270: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1053, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 271: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1054, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 272: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1055, expr1, expr2);
            return new ParseValue(83, obj);
        }
        // Builds an ExprNode of kind 17 directly instead of going through evaluateOperator.
        case 273: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Object expr2 = ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            ExprNode expr = new ExprNode(17, new Object[] { expr1, expr2 });
            return new ParseValue(83, expr);
        }
        case 274: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1036, expr1, expr2);
            return new ParseValue(83, obj);
        }
        // The operator code comes from the kind of the middle symbol, so one action serves a whole
        // family of binary operators.
        case 275: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(optValue.kind, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 276: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            // A null NOT marker selects 1077 and any value selects 1076.
            Object expr1 = pvalue1.value;
            // The left operand of IN must reduce to a single value. A row (Object[]) left after
            // unwrapSingle is rejected with error 270336.
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(optValue.kind, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 277: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(optValue.kind, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 278: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1042, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 279: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(1043, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 280: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr = pvalue.value;
            obj = SqlUtil.unaryOp(1041, expr);
            return new ParseValue(83, obj);
        }
        case 281: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr = pvalue.value;
            obj = SqlUtil.unaryOp(1026, expr);
            return new ParseValue(83, obj);
        }
        case 282: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue.value;
            return new ParseValue(83, obj);
        }
        case 283: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr = pvalue.value;
            obj = SqlUtil.unaryOp(1058, expr);
            return new ParseValue(83, obj);
        }
        case 284: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            int op = isNot == null ? 1077 : 1076;
            obj = SqlUtil.unaryOp(op, expr1);
            return new ParseValue(83, obj);
        }
        case 285: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            Object list = ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            Object expr = unwrapSingle(expr1);
            if (expr instanceof Object[]) {
                throw SqlException.create(
                        "Syntax Error on IN expression.",
                        270336);
            }
            list = unwrapSingle(list);
            // The merger's op must be set to 1081 before the node is created, because the same
            // merger object is embedded in it.
            if (list instanceof ListMerger)
                ((ListMerger) list).op = 1081;

            ParseNode node = ParseNode.create(expr, isNot, list);
            return new ParseValue(83, node);
        }
        // Repeats the IN check that the left operand is not a row.
        case 286: {
            Object result = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            result = unwrapSingle(result);
            if (result instanceof Object[]) {
                throw SqlException.create(
                        "Syntax Error on IN expression.",
                        270336);
            }
            // The result depends only on whether the NOT marker is present.
            boolean isNull = isNot == null ? false : true;
            obj = isNull ? Boolean.TRUE : Boolean.FALSE;
            return new ParseValue(83, obj);
        }
        // The middle symbol supplies both the operation (its kind) and a Boolean flag (its value).
        // The escape character may be null when no escape clause is given.
        case 287: {
            Object result = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object pattern = ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            Character escape = (Character) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            ParseNode node = ParseNode.create(
                    pvalue1.kind,
                    result,
                    pattern,
                    escape,
                    (Boolean) pvalue1.value);
            return new ParseValue(83, node);
        }
        case 288: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue.value;
            return new ParseValue(83, obj);
        }
        // Operands sit at every other position (offsets 7, 5, 3, 1). This form passes TRUE as the
        // last argument, whereas 290 passes null.
        case 289: {
            Boolean exprFlag = (Boolean) ((ParseValue) valueStack.get(thisIdx - 7))
                    .value;

            Object node = ParseNode.create(
                    ((ParseValue) valueStack.get(thisIdx - 5)).value,
                    exprFlag,
                    ((ParseValue) valueStack.get(thisIdx - 3)).value,
                    ((ParseValue) valueStack.get(thisIdx - 1)).value,
                    Boolean.TRUE);
            return new ParseValue(83, node);
        }
        case 290: {
            Object node = ParseNode.create(
                    ((ParseValue) valueStack.get(thisIdx - 4)).value,
                    (Boolean) ((ParseValue) valueStack.get(thisIdx - 3))
                            .value,
                    ((ParseValue) valueStack.get(thisIdx - 2)).value,
                    ((ParseValue) valueStack.get(thisIdx - 0)).value,
                    null);
            return new ParseValue(83, node);
        }
        case 291: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            ListMerger localListStuff = (ListMerger) pvalue.value;
            return new ParseValue(83, localListStuff);
        }
        // The op is stamped on the merger and on the wrapping node alike, so both carry 1082.
        case 292: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 1);
            Boolean allQuantifier = (Boolean) pvalue.value;
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            merge.op = 1082;
            ParseNode node = new ParseNode(1082, allQuantifier, merge);
            return new ParseValue(83, node);
        }
        // The op is set on the shared merger, which is then returned as-is without a wrapping
        // node.
        case 293: {
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            merge.op = 1083;
            return new ParseValue(83, merge);
        }
        case 294: {
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            merge.op = 1084;
            return new ParseValue(83, merge);
        }
        // For example, f(a)(b) reduces first to a 1201 node with args {a}, then to one node on f
        // with args {a, b} instead of a nested call. The cast needs the existing node's args to be
        // an Object[].
        case 295: {
            Object func = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            Object arg = ((ParseValue) valueStack.get(thisIdx - 1)).value;
            Object[] argArr;
            // A chained call (op 1201) gets the new argument appended to its own
            if (func instanceof ParseNode) {
                ParseNode node = (ParseNode) func;
                if (node.op == 1201) {
                    func = node.operand;
                    argArr = PrimitiveArrays.append(
                            (Object[]) node.args,
                            arg);
                } else
                    argArr = new Object[] { arg };
            } else
                argArr = new Object[] { arg };
            ParseNode node = new ParseNode(1201, func, argArr);
            return new ParseValue(83, node);
        }
        // The identifier sits two symbols before the end, so this form carries no argument list.
        case 296: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            obj = SqlUtil.function(identifier);
            return new ParseValue(91, obj);
        }
        case 297: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 5))
                    .value;
            ObjectList localList1 = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ObjectList localList2 = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            String xx = (String) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            obj = SqlUtil.function(identifier, null, localList1, localList2, xx);
            return new ParseValue(91, obj);
        }
        // The identifier sits one position further back than in 297. TRUE is passed where 297
        // passes null, and the lists and trailing string are read at the same offsets.
        case 298: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 6))
                    .value;
            ObjectList localList1 = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ObjectList localList2 = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            String xx = (String) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            obj = SqlUtil
                    .function(identifier, Boolean.TRUE, localList1, localList2, xx);
            return new ParseValue(91, obj);
        }
        // Only COUNT may take *, matched case-insensitively. The star becomes a one-element array
        // holding null. Any other name fails with error 270336.
        case 299: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            if (identifier.equalsIgnoreCase("COUNT")) {
                obj = SqlUtil.function(identifier, new Object[1]);
                return new ParseValue(91, obj); //COUNT ( * )
            } else {
                throw SqlException
                        .create(
                                "Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                                270336);
            }
        }
        // Reached only if the parse table yields a number outside 270 to 299.
        default:
            throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
