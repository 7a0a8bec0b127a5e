package com.valsalia.sql;

import com.dorlafen.global.ArrayHelper;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SymbolStack;
import com.dorlafen.parser.Parser;
import com.dorlafen.parser.Symbol;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.Operation;
import com.valsalia.country.Operators;
import com.valsalia.expression.Reference;

class SqlParseActions {

    // Reduce actions 300-329 of the parse table: predicates, function calls and select items.
    private Symbol reduceExpr(int i, Parser stackVar, SymbolStack stackInfo, int top) throws Exception {
        // Each case reads the right-hand side of its production from the symbol stack: top - 0 is
        // the last symbol and top - n is n symbols earlier. Changing a production's length shifts
        // every offset in its case.
        switch (i) {
            case 300:
                return new Symbol(91, Operation.createBetween(((Symbol) stackInfo.elementAt(top - 4)).value, (Boolean) ((Symbol) stackInfo.elementAt(top - 3)).value, ((Symbol) stackInfo.elementAt(top - 2)).value, ((Symbol) stackInfo.elementAt(top - 0)).value, null));
            case 301:
                return new Symbol(91, (Expr) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 302: {
                Boolean negated = (Boolean) ((Symbol) stackInfo.elementAt(top - 1)).value;
                Expr operand = (Expr) ((Symbol) stackInfo.elementAt(top - 0)).value;
                operand.operator = 1082;
                return new Symbol(91, new Operation(1082, negated, operand));
            }
            case 303: {
                Expr operand = (Expr) ((Symbol) stackInfo.elementAt(top - 0)).value;
                operand.operator = 1083;
                return new Symbol(91, operand);
            }
            case 304: {
                Expr operand = (Expr) ((Symbol) stackInfo.elementAt(top - 0)).value;
                operand.operator = 1084;
                return new Symbol(91, operand);
            }
            case 305: {
                Object left = ((Symbol) stackInfo.elementAt(top - 3)).value;
                Object item = ((Symbol) stackInfo.elementAt(top - 1)).value;
                Object[] items;
                // Extend an existing 1201 list instead of nesting it.
                if (left instanceof Operation && ((Operation) left).type == 1201) {
                    Operation list = (Operation) left;
                    left = list.left;
                    items = ArrayHelper.append((Object[]) list.right, item);
                } else {
                    items = new Object[]{item};
                }
                return new Symbol(91, new Operation(1201, left, items));
            }
            case 306:
                return new Symbol(99, Operators.lookupFunction((String) ((Symbol) stackInfo.elementAt(top - 2)).value));
            case 307:
                return new Symbol(99, Operators.callAggregate((String) ((Symbol) stackInfo.elementAt(top - 5)).value, null, (ObjectList) ((Symbol) stackInfo.elementAt(top - 3)).value, (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value, (String) ((Symbol) stackInfo.elementAt(top - 1)).value));
            case 308: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 6)).value;
                ObjectList arguments = (ObjectList) ((Symbol) stackInfo.elementAt(top - 3)).value;
                ObjectList ordering = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                String separator = (String) ((Symbol) stackInfo.elementAt(top - 1)).value;
                // This is the same call as in 307 except that the second argument is Boolean.TRUE
                // instead of null. Its production has one more symbol, so every offset is one
                // further from top.
                return new Symbol(99, Operators.callAggregate(name, Boolean.TRUE, arguments, ordering, separator));
            }
            case 309: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                // The name check ignores case, so count(*) and COUNT(*) are both accepted. The
                // single null argument is what the call receives in place of *.
                if (name.equalsIgnoreCase("COUNT")) {
                    return new Symbol(99, Operators.callFunction(name, new Object[1]));
                }
                // Any other name followed by * is rejected here, during reduction, instead of
                // being built into a call.
                throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
            }
            case 310:
                return new Symbol(99, FunctionCall.createBinaryWithOption((String) ((Symbol) stackInfo.elementAt(top - 6)).value, ((Symbol) stackInfo.elementAt(top - 4)).value, ((Symbol) stackInfo.elementAt(top - 2)).value, (String) ((Symbol) stackInfo.elementAt(top - 1)).value));
            case 311:
                return new Symbol(99, FunctionCall.createTernary((String) ((Symbol) stackInfo.elementAt(top - 7)).value, ((Symbol) stackInfo.elementAt(top - 5)).value, ((Symbol) stackInfo.elementAt(top - 3)).value, ((Symbol) stackInfo.elementAt(top - 1)).value));
            case 312:
                return new Symbol(99, FunctionCall.createBinary((String) ((Symbol) stackInfo.elementAt(top - 5)).value, ((Symbol) stackInfo.elementAt(top - 3)).value, ((Symbol) stackInfo.elementAt(top - 1)).value));
            case 313:
                // When no precision or scale is written, both are passed as 0.
                return new Symbol(99, FunctionCall.createCast(((Symbol) stackInfo.elementAt(top - 3)).value, (String) ((Symbol) stackInfo.elementAt(top - 1)).value, 0, 0));
            case 314:
                return new Symbol(99, FunctionCall.createCast(((Symbol) stackInfo.elementAt(top - 6)).value, (String) ((Symbol) stackInfo.elementAt(top - 4)).value, ((Number) ((Symbol) stackInfo.elementAt(top - 2)).value).intValue(), 0));
            case 315: {
                Object operand = ((Symbol) stackInfo.elementAt(top - 8)).value;
                String typeName = (String) ((Symbol) stackInfo.elementAt(top - 6)).value;
                Number precision = (Number) ((Symbol) stackInfo.elementAt(top - 4)).value;
                Number scale = (Number) ((Symbol) stackInfo.elementAt(top - 2)).value;
                // Precision and scale are cut to int with intValue, so a fractional literal is
                // truncated.
                return new Symbol(99, FunctionCall.createCast(operand, typeName, precision.intValue(), scale.intValue()));
            }
            case 316:
                return new Symbol(99, new FunctionCall(103, new Object[]{((Symbol) stackInfo.elementAt(top - 1)).value}));
            case 317: {
                String trimChars = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                // When no side is given, BOTH is used.
                return new Symbol(99, FunctionCall.createTrim(((Symbol) stackInfo.elementAt(top - 1)).value, trimChars, "BOTH"));
            }
            case 318: {
                String trimSide = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                // When no trim characters are given, a single space is used.
                return new Symbol(99, FunctionCall.createTrim(((Symbol) stackInfo.elementAt(top - 1)).value, " ", trimSide));
            }
            case 319: {
                String trimSide = (String) ((Symbol) stackInfo.elementAt(top - 4)).value;
                String trimChars = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                return new Symbol(99, FunctionCall.createTrim(((Symbol) stackInfo.elementAt(top - 1)).value, trimChars, trimSide));
            }
            case 320:
                // An optional part that is absent is represented by null. Cases 345, 352 and 358
                // follow the same rule.
                return new Symbol(101, null);
            case 321:
                return new Symbol(101, (String) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 322: {
                Object item = ((Symbol) stackInfo.elementAt(top - 0)).value;
                // The first item starts a new list, and 323 appends to that same object. The list
                // is mutated across reductions rather than copied, and 10 is only its starting
                // capacity.
                ObjectList list = new ObjectList(10);
                list.add(item);
                return new Symbol(113, list);
            }
            case 323: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                Object item = ((Symbol) stackInfo.elementAt(top - 0)).value;
                list.add(item);
                return new Symbol(113, list);
            }
            case 324: {
                Object item = ((Symbol) stackInfo.elementAt(top - 0)).value;
                ObjectList list = new ObjectList(10);
                list.add(item);
                return new Symbol(114, list);
            }
            case 325: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                Object item = ((Symbol) stackInfo.elementAt(top - 0)).value;
                list.add(item);
                return new Symbol(114, list);
            }
            case 326: {
                Object column = ((Symbol) stackInfo.elementAt(top - 1)).value;
                String alias = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                Object result;
                // Without an alias the column is returned unwrapped, so no alias node is created.
                if (alias != null) {
                    result = FunctionCall.withAlias(column, alias);
                } else {
                    result = column;
                }
                return new Symbol(118, result);
            }
            case 327:
                return new Symbol(86, (Number) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 328:
                return new Symbol(86, (Number) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 329:
                // When no escape clause is present, the default escape character is a backslash.
                return new Symbol(97, new Character('\\'));
            default:
                // Reaching this point means the parse table holds an action number outside
                // 300-329.
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    // Reduce actions 330-359 of the parse table: escapes, values, name lists and definitions.
    private Symbol reduceList(int i, Parser stackVar, SymbolStack stackInfo, int top) throws Exception {
        switch (i) {
            case 330: {
                Object escape = ((Symbol) stackInfo.elementAt(top - 0)).value;
                // Only a Character is accepted as the escape. Any other value raises the syntax
                // error instead of being converted.
                if (escape instanceof Character) {
                    return new Symbol(97, (Character) escape);
                }
                throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            }
            case 331:
                return new Symbol(93, FunctionCall.createFunction((String) ((Symbol) stackInfo.elementAt(top - 2)).value, ((Symbol) stackInfo.elementAt(top - 1)).value));
            case 332:
                return new Symbol(95, ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 333:
                return new Symbol(95, (Reference) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 334: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                String argument = (String) ((Symbol) stackInfo.elementAt(top - 1)).value;
                return new Symbol(95, Operators.callFunction(name, new Object[]{argument}));
            }
            case 335: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                Reference argument = (Reference) ((Symbol) stackInfo.elementAt(top - 1)).value;
                return new Symbol(95, Operators.callFunction(name, new Object[]{argument}));
            }
            case 336:
                return new Symbol(95, ((Symbol) stackInfo.elementAt(top - 1)).value);
            case 337:
                return new Symbol(96, (String) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 338:
                return new Symbol(96, evalBinary(1061, ((Symbol) stackInfo.elementAt(top - 2)).value, (String) ((Symbol) stackInfo.elementAt(top - 0)).value));
            case 339: {
                ObjectList list = new ObjectList(10);
                // This list starts with a single null entry instead of being empty.
                list.add(null);
                return new Symbol(120, list);
            }
            case 340: {
                Object item = ((Symbol) stackInfo.elementAt(top - 0)).value;
                ObjectList list = new ObjectList(10);
                list.add(item);
                return new Symbol(120, list);
            }
            case 341: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 4)).value;
                Object first = ((Symbol) stackInfo.elementAt(top - 2)).value;
                Object second = ((Symbol) stackInfo.elementAt(top - 0)).value;
                // Each step appends two entries, so items added here come in pairs after the first
                // entry.
                list.add(first);
                list.add(second);
                return new Symbol(120, list);
            }
            case 342:
                return new Symbol(119, (ObjectList) ((Symbol) stackInfo.elementAt(top - 1)).value);
            case 343: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 3)).value;
                Object item = ((Symbol) stackInfo.elementAt(top - 1)).value;
                list.add(item);
                return new Symbol(119, list);
            }
            case 344: {
                Boolean flag = (Boolean) ((Symbol) stackInfo.elementAt(top - 4)).value;
                ObjectList columns = (ObjectList) ((Symbol) stackInfo.elementAt(top - 3)).value;
                String name = (String) ((Symbol) stackInfo.elementAt(top - 2)).value;
                Node body = (Node) ((Symbol) stackInfo.elementAt(top - 0)).value;
                return new Symbol(16, new DefinedQuery(flag, body, name, columns));
            }
            case 345:
                return new Symbol(103, null);
            case 346:
                return new Symbol(103, (ObjectList) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 347: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                ObjectList list = new ObjectList(10);
                list.add(name);
                return new Symbol(102, list);
            }
            case 348: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                list.add(name);
                return new Symbol(102, list);
            }
            case 349: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                Number size = (Number) ((Symbol) stackInfo.elementAt(top - 1)).value;
                ObjectList list = new ObjectList(10);
                // Sized entries are stored as Object[]{name, size} pairs, while 347 and 348 store
                // plain Strings. A list of kind 102 can therefore mix both forms, and its readers
                // must handle both.
                list.add(new Object[]{name, size});
                return new Symbol(102, list);
            }
            case 350: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 5)).value;
                String name = (String) ((Symbol) stackInfo.elementAt(top - 3)).value;
                Number size = (Number) ((Symbol) stackInfo.elementAt(top - 1)).value;
                list.add(new Object[]{name, size});
                return new Symbol(102, list);
            }
            case 351: {
                ObjectList columns = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                Node body = (Node) ((Symbol) stackInfo.elementAt(top - 0)).value;
                return new Symbol(17, new ColumnQuery(body, columns));
            }
            case 352:
                return new Symbol(104, null);
            case 353:
                return new Symbol(104, (ObjectList) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 354:
                return new Symbol(65, (String) ((Symbol) stackInfo.elementAt(top - 0)).value);
            case 355: {
                String qualifier = (String) ((Symbol) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                // The qualifier and name are joined with a dot, so "a" and "b" become "a.b".
                return new Symbol(65, new StringBuffer().append(qualifier).append(".").append(name).toString());
            }
            case 356: {
                String name = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                ObjectList list = new ObjectList(10);
                list.add(name);
                return new Symbol(77, list);
            }
            case 357: {
                ObjectList list = (ObjectList) ((Symbol) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((Symbol) stackInfo.elementAt(top - 0)).value;
                list.add(name);
                return new Symbol(77, list);
            }
            case 358:
                return new Symbol(108, null);
            case 359:
                return new Symbol(108, (String) ((Symbol) stackInfo.elementAt(top - 0)).value);
            default:
                // Reaching this point means the parse table holds an action number outside
                // 330-359.
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
