package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ListMap;
import com.dorlafen.global.ParseStack;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.valsalia.country.ColumnRef;
import com.valsalia.country.Operators;
import com.valsalia.country.Value;

/**
 * Semantic actions run when the parser reduces a production. Each case reads its right-hand
 * symbols from parse_stack at offsets below top, where top-0 is the rightmost one, and wraps its
 * result in a ParseItem tagged with the left-hand symbol number.
 */
class SqlParseActions {
	
    /**
     * Every case assigns RESULT and the default throws, so this never returns null. A returned
     * ParseItem may still carry a null value.
     */
    private ParseItem runSemanticAction(int action, ParseState parse_state,
            ParseStack parse_stack, int top) throws Exception {
        ParseItem RESULT = null;

        switch (action) {
            case 360: {
                    // The offsets skip top-4, top-2 and top-0 because only the symbols whose
                    // values are needed are read.
                    ParseItem a360_1 = (ParseItem) parse_stack.get(top-8);
                    Boolean a360_2 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-7)).value;
                    ExprList a360_3 = (ExprList) (ExprList) ((ParseItem) parse_stack
                            .get(top-6)).value;
                    String a360_4 = (String) (String) ((ParseItem) parse_stack
                            .get(top-5)).value;
                    Expression a360_5 = (Expression) (Expression) ((ParseItem) parse_stack
                            .get(top-3)).value;
                    ExprList a360_6 = (ExprList) (ExprList) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    IndexSpec a360_result;

                    // Names and expressions must pair one to one. With three names and one
                    // expression, this reports that 2 index expressions are missing.
                    if (a360_3.size() != a360_6.size()) {
                        if (a360_3.size() > a360_6.size()) {
                            throw ExceptionFactory
                                    .create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                            + (a360_3.size() - a360_6.size())
                                            + " index expression.",
                                            270336);
                        } else if (a360_3.size() < a360_6.size()) {
                            label: {
                                // A single name may cover several expressions, but only when they
                                // fold into one composite index. Any other surplus of expressions
                                // falls through to the missing-indexName error.
                                if (a360_3.size() == 1) {
                                    // the count of expressions is big than
                                    // indexNames: plain values with the same flags
                                    // are merged into one composite index expression
                                    IndexDefinition a360_indexNames_expressions = new IndexDefinition();
                                    Value[] a360_exprValues = new Value[a360_6
                                            .size()];
                                    boolean[] a360_isAsc = new boolean[a360_exprValues.length];

                                    int a360_i;
                                    IndexDefinition a360_expr360 = null;
                                    for (a360_i = 0; a360_i < a360_exprValues.length; a360_i++) {
                                        IndexDefinition tmp = (IndexDefinition) a360_6
                                                .get(a360_i);
                                        // An expression can be folded only if it has no second
                                        // value and its expression value is a plain Value.
                                        if (tmp.getSecondValue() == null
                                                && tmp.getExpressionValue() instanceof Value) {
                                            if (a360_i == 0) {
                                                a360_expr360 = (IndexDefinition) a360_6
                                                        .get(a360_i);
                                                // The first definition is copied to carry over its
                                                // flags and other settings. The array-valued fields
                                                // are overwritten after the loop.
                                                a360_indexNames_expressions
                                                        .copyFrom(a360_expr360);
                                            } else {
                                                // Every later expression must have the same flags as
                                                // the first. A mismatch stops the loop early, which
                                                // leads to the error below.
                                                if (a360_indexNames_expressions
                                                        .getFlags() != tmp
                                                        .getFlags()) {
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                        a360_exprValues[a360_i] = (Value) tmp
                                                .getExpressionValue();
                                        // Each single definition holds a one-element ascending
                                        // array (built in case 364), so index 0 is its whole
                                        // direction.
                                        a360_isAsc[a360_i] = tmp.ascending[0];
                                    }

                                    // The loop reached the end only if no break occurred. For
                                    // example, three plain values with equal flags become one
                                    // definition holding a 3-element Value array and a 3-element
                                    // ascending array.
                                    if (a360_i == a360_6.size()) {
                                        // The list is changed in place, so the ExprList on the
                                        // stack and the one passed to IndexSpec now hold just the
                                        // merged definition.
                                        a360_6.clear();
                                        a360_6.add(a360_indexNames_expressions);
                                        a360_indexNames_expressions
                                                .setExpressionValue(a360_exprValues);
                                        a360_indexNames_expressions.ascending = a360_isAsc;
                                        a360_indexNames_expressions.expression = Operators
                                                .toSqlString(a360_exprValues);
                                        break label;
                                    }
                                }

                                throw ExceptionFactory
                                        .create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                                + (a360_6.size() - a360_3.size())
                                                + " indexName.",
                                                270336);
                            }

                        }
                    }

                    // At this point both lists have the same length, so each position pairs a name
                    // with a definition.
                    for (int a360_i = 0; a360_i < a360_6.size(); a360_i++) {
                        Object a360_tmp = a360_3.get(a360_i);
                        IndexDefinition a360_expr360 = (IndexDefinition) a360_6
                                .get(a360_i);

                        // A name entry is either an Object[] of {name, Number count} or a bare
                        // name. A bare name gets a columnCount of 0.
                        if (a360_tmp instanceof Object[]) {
                            a360_expr360.setName(((Object[]) a360_tmp)[0]);
                            a360_expr360.columnCount = ((Number) ((Object[]) a360_tmp)[1])
                                    .intValue();
                        } else {
                            a360_expr360.setName(a360_tmp);
                            a360_expr360.columnCount = 0;
                        }
                    }

                    // The fifth argument is TRUE only when the first symbol's kind is 1, and null
                    // otherwise. It is never FALSE.
                    a360_result = new IndexSpec(a360_2, a360_5, a360_4,
                            a360_1.kind == 1 ? Boolean.TRUE
                                    : null, a360_6);

                    RESULT = new ParseItem(15, a360_result);
                }
                break;

            case 361: {
                    IndexDefinition a361_1 = (IndexDefinition) (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExprList a361_result;

                    // This starts the list with its first definition. Case 362 then appends the
                    // rest.
                    a361_result = new ExprList(10);
                    a361_result.add(a361_1);
                    RESULT = new ParseItem(105, a361_result);
                }
                break;

            case 362: {
                    ExprList a362_1 = (ExprList) (ExprList) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    IndexDefinition a362_3 = (IndexDefinition) (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExprList a362_result;

                    // The left list is extended in place rather than copied, so definitions stay
                    // in source order.
                    a362_result = a362_1;
                    a362_result.add(a362_3);
                    RESULT = new ParseItem(105, a362_result);
                }
                break;

            case 363: {
                    Object a363_1 = (Object) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    IndexDefinition a363_3 = (IndexDefinition) (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    IndexDefinition a363_result;

                    // The expression text comes from toString of the parsed value, while the value
                    // object itself is kept as well.
                    a363_3.expression = a363_1.toString();
                    a363_3.setExpressionValue(a363_1);
                    a363_result = a363_3;
                    RESULT = new ParseItem(106,
                            a363_result);
                }
                break;

            case 364: {
                    Boolean a364_1 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-3)).value;
                    Boolean a364_2 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Boolean a364_3 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    Object a364_4 = (Object) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    IndexDefinition a364_result;
                    a364_result = new IndexDefinition();
                    // The base flag is 1. Values 2 and 4 are applied only when their optional
                    // symbols were present.
                    a364_result.setFlags(1);
                    if (a364_1 != null) {
                        a364_result.setFlags(2);

                    }
                    if (a364_2 != null) {
                        a364_result.setFlags(4);

                    }
                    // The direction is ascending only when the third optional symbol is present.
                    // An absent symbol gives descending.
                    a364_result.ascending = new boolean[] { (a364_3 != null) };
                    // The second expression is set only when present, so a definition without one
                    // keeps a null second value. Case 360 relies on that null to decide whether it
                    // can fold.
                    if (a364_4 != null) {
                        a364_result.secondExpression = a364_4.toString();
                        a364_result.setSecondValue(a364_4);
                    }
                    RESULT = new ParseItem(107,
                            a364_result);
                }
                break;

            case 365: {
                    // Optional symbols yield a null value when absent and TRUE when present, so
                    // later code tests them with != null.
                    RESULT = new ParseItem(109, null);
                }
                break;

            case 366: {
                    RESULT = new ParseItem(109, null);
                }
                break;

            case 367: {
                    Boolean a367_result;

                    a367_result = Boolean.TRUE;
                    RESULT = new ParseItem(109,
                            a367_result);
                }
                break;

            case 368: {
                    RESULT = new ParseItem(110, null);
                }
                break;

            case 369: {
                    Boolean a369_result;

                    a369_result = Boolean.TRUE;
                    RESULT = new ParseItem(110, a369_result);
                }
                break;

            case 370: {
                    RESULT = new ParseItem(111, null);
                }
                break;

            case 371: {
                    Boolean a371_result;

                    a371_result = Boolean.TRUE;
                    RESULT = new ParseItem(111, a371_result);
                }
                break;

            case 372: {
                    RESULT = new ParseItem(112, null);
                }
                break;

            case 373: {
                    Object a373_1 = (Object) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    Object a373_result;

                    a373_result = a373_1;
                    RESULT = new ParseItem(112, a373_result);
                }
                break;

            case 374: {
                    Boolean a374_1 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    String a374_2 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    BooleanStringValue a374_result;

                    a374_result = new BooleanStringValue(a374_1, a374_2);
                    RESULT = new ParseItem(18,
                            a374_result);
                }
                break;

            case 375: {
                    String a375_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    String a375_result;

                    a375_result = a375_1;
                    RESULT = new ParseItem(74,
                            a375_result);
                }
                break;

            case 376: {
                    String a376_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a376_3 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    String a376_result;

                    // This joins two path parts with exactly one added separator. "a" and "b" give
                    // "a/b", and "a/" and "b" give "a/b".
                    if (a376_1.endsWith("/") || a376_3.startsWith("/")) {
                        a376_result = a376_1 + a376_3;
                    } else {
                        a376_result = a376_1 + "/" + a376_3;
                    }
                    RESULT = new ParseItem(74,
                            a376_result);
                }
                break;

            case 377: {
                    Boolean a377_1 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    Expression a377_2 = (Expression) (Expression) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    TypedHolder a377_result;

                    // No third part was given, so the holder gets null in that slot.
                    a377_result = new TypedHolder(a377_1, a377_2, null);
                    RESULT = new ParseItem(19,
                            a377_result);
                }
                break;

            case 378: {
                    Boolean a378_1 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Expression a378_2 = (Expression) (Expression) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnRef a378_3 = (ColumnRef) (ColumnRef) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    TypedHolder a378_result;

                    a378_result = new TypedHolder(a378_1, a378_2, a378_3);
                    RESULT = new ParseItem(19,
                            a378_result);
                }
                break;

            case 379: {
                    Boolean a379_1 = (Boolean) (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Expression a379_2 = (Expression) (Expression) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ListMap a379_3 = (ListMap) (ListMap) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExpressionSource a379_result;

                    a379_result = new ExpressionSource(a379_1, a379_2, a379_3);
                    RESULT = new ParseItem(5,
                            a379_result);
                }
                break;

            case 380: {
                    Expression a380_1 = (Expression) (Expression) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a380_3 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExpressionSource a380_result;
                    // A single string is wrapped in a ListMap keyed 15 with a one-element list.
                    // This gives ExpressionSource the same shape that the option lists of cases
                    // 381 and 382 produce.
                    ListMap lm = new ListMap();
                    ExprList sl = new ExprList(10);
                    sl.add(a380_3);
                    lm.put(15, sl);
                    a380_result = new ExpressionSource(Boolean.FALSE, a380_1, lm);
                    RESULT = new ParseItem(5,
                            a380_result);
                }
                break;

            case 381: {
                    ParseItem a381_1 = (ParseItem) (ParseItem) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    // Each option arrives as a ParseItem whose key selects the list it belongs to.
                    // The first option starts a fresh map.
                    ListMap a381_result = new ListMap();
                    ExprList sl = new ExprList(10);
                    sl.add(a381_1.value);
                    a381_result.put(a381_1.key, sl);
                    RESULT = new ParseItem(80,
                            a381_result);

                }
                break;

            case 382: {
                    ListMap a382_1 = (ListMap) (ListMap) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    ParseItem a382_3 = (ParseItem) (ParseItem) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ListMap a382_result;

                    a382_result = a382_1;
                    // Options with the same key build up in one list in input order. A key seen
                    // for the first time gets a new list, so repeated options are kept rather than
                    // replaced.
                    ExprList sl = (ExprList) a382_1.get(a382_3.key);
                    if (sl == null) {
                        sl = new ExprList(10);
                        a382_1.put(a382_3.key, sl);
                    }
                    sl.add(a382_3.value);

                    RESULT = new ParseItem(80,
                            a382_result);

                }
                break;

            case 383: {
                    String a383_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a383_2 = (ColumnSpec) (ColumnSpec) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a383_result;

                    // The name is stored on the ColumnSpec itself before it is wrapped, so
                    // consumers read it from the spec.
                    a383_2.setName(a383_1);
                    a383_result = new ParseItem(99,
                            a383_2);
                    RESULT = new ParseItem(81,
                            a383_result);

                }
                break;

            case 384: {
                    String a384_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a384_2 = (ColumnSpec) (ColumnSpec) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a384_result;

                    // This shares key 102 with case 385, so case 382 groups both forms into the
                    // same list.
                    a384_2.setName(a384_1);
                    a384_result = new ParseItem(102,
                            a384_2);
                    RESULT = new ParseItem(81,
                            a384_result);

                }
                break;

            case 385: {
                    String a385_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a385_2 = (ColumnSpec) (ColumnSpec) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a385_result;

                    a385_2.setName(a385_1);
                    a385_result = new ParseItem(102,
                            a385_2);
                    RESULT = new ParseItem(81,
                            a385_result);

                }
                break;

            case 386: {
                    String a386_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a386_result;

                    a386_result = new ParseItem(73,
                            a386_1);
                    RESULT = new ParseItem(81,
                            a386_result);

                }
                break;

            case 387: {
                    String a387_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a387_3 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a387_result;

                    // The two strings are kept as an ordered pair, with the first part at index 0.
                    a387_result = new ParseItem(100,
                            new String[] { a387_1, a387_3 });
                    RESULT = new ParseItem(81,
                            a387_result);
                }
                break;

            case 388: {
                    String a388_1 = (String) (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a388_result;

                    a388_result = new ParseItem(15,
                            a388_1);
                    RESULT = new ParseItem(81,
                            a388_result);
                }
                break;

            case 389: {
                    IndexDefinition2 a389_1 = (IndexDefinition2) (IndexDefinition2) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a389_result;

                    a389_result = new ParseItem(165,
                            a389_1);
                    RESULT = new ParseItem(81,
                            a389_result);

                }
                break;

            default:
                // The action numbers must match the parse table. A number not handled here means
                // the table and this switch are out of step.
                throw new Exception("Invalid action number found in internal parse table");

        }

        return RESULT;
    }

}
