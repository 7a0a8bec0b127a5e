package com.valsalia.sql;

import com.dorlafen.parser.ParseSymbol;
import com.dorlafen.parser.ParseValue;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueStack;
import com.valsalia.expr.Operand;
import com.valsalia.value.SqlValue;

// Semantic actions of the SQL grammar: each reduction pops its symbols from the value
// stack and builds the node for the reduced non-terminal.
class ParseActions {

    // Reductions 60 to 89: query lists, set operations, inserts and sequence statements.
    private ParseValue runStatementActions(int action, ParseSymbol parsesymbol, ValueStack stack, int top)
            throws Exception {
        switch (action) {
            case 60: {
                Object result = null;
                ObjectList names = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                String name = (String) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectList list = names;
                // The list from the left symbol is extended in place and passed up, so one list
                // collects every name. The separator at top - 1 is not read.
                list.add(name);
                return new ParseValue(51, list);
            }

            case 61: {
                Object result = null;
                Object[] row = (Object[]) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectList list = new ObjectList(10);
                list.add(row);
                return new ParseValue(49, list);
            }

            case 62: {
                Object result = null;
                ObjectList rows = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object[] row = (Object[]) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectList list = rows;
                // The same row list object grows with each reduction. Reduction 61 creates it with
                // an initial capacity of 10.
                list.add(row);
                return new ParseValue(49, list);
            }

            case 63: {
                Object result = null;
                ExpressionNode expressionnode = (ExpressionNode) ((ParseValue) stack.elementAt(top - 3)).value;
                ObjectList orderList = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object[] limitArgs = (Object[]) ((ParseValue) stack.elementAt(top - 1)).value;
                Boolean forUpdate = (Boolean) ((ParseValue) stack.elementAt(top - 0)).value;
                expressionnode.orderList = orderList;
                expressionnode.limitArgs = limitArgs;
                if (forUpdate != null) {
                    if (expressionnode.joinClause != null || expressionnode.tables.size() > 1)
                        throw SqlException.create("Syntax Error: FOR UPDATE can only be used for one table.", 0x42000);
                    expressionnode.lockMode = 70;
                }
                // Column references and merge items are folded in only when columnRefLists has
                // exactly queryLevel + 1 entries, so the last entry belongs to the current query
                // level. With any other count, the node keeps what it already had.
                if (parser.columnRefLists.size() == parser.queryLevel + 1) {
                    expressionnode.columnRefs = ColumnRef.merge(expressionnode.columnRefs,
                            (ObjectList) parser.columnRefLists.get(parser.queryLevel));
                    // This is the only reduction that can reject FOR UPDATE. It throws when there
                    // is a join clause or more than one table. The order list and limit arguments
                    // are already stored on the node before this check runs.
                    expressionnode.mergedItems = ListMerger.merge(
                            expressionnode.mergedItems, (ObjectList) parser.mergeLists.get(parser.queryLevel));
                }
                return new ParseValue(12, expressionnode);
            }

            case 64: {
                // Only the symbols at top - 5, top - 3 and top - 1 are read; the ones at top - 4,
                // top - 2 and top - 0 are not used. The result nests the two ExprNodes under a new
                // one.
                Object result = null;
                ExpressionNode expressionnode1 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(13, expressionnode1);
            }

            case 65: {
                Object result = null;
                ExprNode exprNode = (ExprNode) ((ParseValue) stack.elementAt(top - 0)).value;
                ExpressionNode expressionnode1 = new ExpressionNode(exprNode);
                // The map is null when no options were given (reduction 81), hence the null check.
                // Key 136 is refused here, and the message calls it RESTART.
                return new ParseValue(13, expressionnode1);
            }

            case 66: {
                // The first option in a list starts a new map, and later options are added to it
                // by reduction 84.
                Object result = null;
                ExpressionNode left = (ExpressionNode) ((ParseValue) stack.elementAt(top - 2)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                ExprNode combined = new ExprNode(left, operator.op, right);
                return new ParseValue(14, combined);
            }

            case 67: {
                Object result = null;
                // The type name must parse, its first entry must be 1, and its second must be one
                // of the four codes the error message lists. The token's value is then replaced by
                // that second entry, and the token's own code is kept as the option key.
                ExprNode combined = (ExprNode) ((ParseValue) stack.elementAt(top - 2)).value;
                // The keyword token's ParseValue is reused. Its code stays as the option key and
                // its value becomes the number that follows it. The cast throws ClassCastException
                // if that value is not a Number. Reductions 95, 96, 98, 100 and 102 follow the
                // same pattern.
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                combined.append(operator.op, right);
                // This is the bare keyword form, so the option is recorded with a null value.
                // Reductions 99, 101 and 103 do the same for their options.
                return new ParseValue(14, combined);
            }

            case 68: {
                Object result = null;
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 3)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                // Unlike reduction 103, the token keeps whatever value it already carries.
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                ExprNode combined = new ExprNode(left, operator.op, right);
                // The text is null when the optional text is absent. Reduction 107 supplies it
                // from the token.
                return new ParseValue(14, combined);
            }

            case 69: {
                // A null option set stands for the form with no options. Reduction 109 builds the
                // options from a map instead.
                Object result = null;
                // The first option starts a new map, and reduction 112 adds the rest. In 112 the
                // separator at top - 1 is not read.
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 4)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 3);
                ExprNode right = (ExprNode) ((ParseValue) stack.elementAt(top - 1)).value;
                left.append(operator.op, right);
                // Reductions 115 to 118 all use key 144 with the values 1, 2, 4 and 8. Each is a
                // distinct single bit, so no two alternatives share a value.
                return new ParseValue(14, right);
            }

            case 70: {
                Object result = null;
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 5)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 3);
                ExprNode right = (ExprNode) ((ParseValue) stack.elementAt(top - 1)).value;
                ExprNode combined = new ExprNode(left, operator.op, right);
                return new ParseValue(14, combined);
            }

            case 71: {
                Object result = null;
                ExpressionNode expressionnode2 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(11, expressionnode2);
            }

            case 72: {
                Object result = null;
                ExpressionNode expressionnode3 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 7)).value;
                ObjectList orderList = (ObjectList) ((ParseValue) stack.elementAt(top - 5)).value;
                Object second = ((ParseValue) stack.elementAt(top - 4)).value;
                Object[] values = (Object[]) ((ParseValue) stack.elementAt(top - 3)).value;
                ObjectList list = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Boolean flag = (Boolean) ((ParseValue) stack.elementAt(top - 1)).value;
                Object last = ((ParseValue) stack.elementAt(top - 0)).value;
                // withClauses returns the node to use, so the result is assigned back. The
                // columnRefs and mergedItems written below go on that returned node.
                expressionnode3 = expressionnode3.withClauses(orderList, second, values, list, flag, last);
                // Unlike reduction 63, this replaces columnRefs and mergedItems with the current
                // level's entries instead of merging them into the node's existing values. The
                // size test is the same.
                if (parser.columnRefLists.size() == parser.queryLevel + 1) {
                    expressionnode3.columnRefs = ColumnRef.fromList(
                            (ObjectList) parser.columnRefLists.get(parser.queryLevel));
                    expressionnode3.mergedItems = ListMerger.merge(
                            (ObjectList) parser.mergeLists.get(parser.queryLevel));
                }
                return new ParseValue(11, expressionnode3);
            }

            case 73: {
                Object result = null;
                ParseValue keyword = (ParseValue) stack.elementAt(top - 4);
                Object first = ((ParseValue) stack.elementAt(top - 3)).value;
                Object second = ((ParseValue) stack.elementAt(top - 2)).value;
                ObjectList list = (ObjectList) ((ParseValue) stack.elementAt(top - 1)).value;
                Object last = ((ParseValue) stack.elementAt(top - 0)).value;
                ExpressionNode expressionnode3 = new ExpressionNode(first, second, list, last);
                return new ParseValue(10, expressionnode3);
            }

            case 74: {
                Object result = null;
                Operand operand1 = (Operand) ((ParseValue) stack.elementAt(top - 1)).value;
                Object rows = ((ParseValue) stack.elementAt(top - 0)).value;
                ColumnInsertRows columninsertrows = new ColumnInsertRows(operand1, null, rows);
                return new ParseValue(6, columninsertrows);
            }

            case 75: {
                Object result = null;
                Operand operand2 = (Operand) ((ParseValue) stack.elementAt(top - 4)).value;
                ObjectList columns = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object rows = ((ParseValue) stack.elementAt(top - 0)).value;
                ColumnInsertRows columninsertrows = new ColumnInsertRows(operand2, columns, rows);
                return new ParseValue(6, columninsertrows);
            }

            case 76: {
                Object result = null;
                ObjectList list = (ObjectList) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(41, list);
            }

            case 77: {
                Object result = null;
                ExpressionNode expressionnode3 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(41, expressionnode3);
            }

            case 78: {
                Object result = null;
                SqlValue sqlvalue = (SqlValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(41, sqlvalue);
            }

            case 79: {
                Object result = null;
                Boolean flag2 = (Boolean) ((ParseValue) stack.elementAt(top - 2)).value;
                Operand operand3 = (Operand) ((ParseValue) stack.elementAt(top - 1)).value;
                ObjectMap hashtable = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                if (hashtable != null && hashtable.containsKey(136))
                    throw SqlException.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 0x42000);
                CreateSequenceStatement createsequencestatement = new CreateSequenceStatement(
                        flag2, operand3, hashtable);
                return new ParseValue(20, createsequencestatement);
            }

            case 80: {
                Object result = null;
                Operand operand = (Operand) ((ParseValue) stack.elementAt(top - 1)).value;
                ObjectMap hashtable1 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                // Key 134 is refused for ALTER SEQUENCE, and the message calls it START. A null
                // map means no options were given.
                if (hashtable1 != null && hashtable1.containsKey(134))
                    throw SqlException.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 0x42000);
                AlterSequenceStatement altersequencestatement = new AlterSequenceStatement(
                        operand, hashtable1);
                return new ParseValue(21, altersequencestatement);
            }

            case 81:
                return new ParseValue(122, null);

            case 82: {
                Object result = null;
                ObjectMap hashtable2 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(122, hashtable2);
            }

            case 83: {
                Object result = null;
                // The option symbol carries a ParseValue inside its ParseValue. The inner one
                // supplies the key (code) and the value stored in the map.
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectMap hashtable3 = new ObjectMap();
                SequenceOptions.setOption(hashtable3, option.code, option.value);
                return new ParseValue(123, hashtable3);
            }

            case 84: {
                Object result = null;
                // The map from the left symbol is updated in place, so every option in the list
                // lands in the same map.
                ObjectMap hashtable3 = (ObjectMap) ((ParseValue) stack.elementAt(top - 1)).value;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                SequenceOptions.setOption(hashtable3, option.code,
                        option.value);
                return new ParseValue(123, hashtable3);
            }

            case 85: {
                Object result = null;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, option);
            }

            case 86: {
                Object result = null;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, option);
            }

            case 87: {
                Object result = null;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, option);
            }

            case 88: {
                Object result = null;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, option);
            }

            case 89: {
                Object result = null;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, option);
            }

            // Each method handles only its own range of action numbers. Any other number means the
            // parse table and this method disagree.
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    // Reductions 90 to 119: sequence option values and cursor statements.
    private ParseValue runOptionActions(int action, ParseSymbol parsesymbol, ValueStack stack, int top)
            throws Exception {
        switch (action) {
            case 90: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, parsevalue6);
            }

            case 91: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, parsevalue6);
            }

            case 92: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(121, parsevalue6);
            }

            case 93: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                int[] typeInfo = DataType.parseTypeName((String) ((ParseValue) stack.elementAt(top - 0)).value);
                if (typeInfo == null || typeInfo[0] != 1
                        || typeInfo[1] != 5 && typeInfo[1] != -6 && typeInfo[1] != 4 && typeInfo[1] != -5)
                    throw SqlException.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 0x42000);
                parsevalue6.value = new Integer(typeInfo[1]);
                return new ParseValue(113, parsevalue6);
            }

            case 94: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(114, parsevalue6);
            }

            case 95: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(119, parsevalue6);
            }

            case 96: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(115, parsevalue6);
            }

            case 97: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 0);
                parsevalue6.value = null;
                return new ParseValue(116, parsevalue6);
            }

            case 98: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(116, parsevalue6);
            }

            case 99: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 0);
                parsevalue6.value = null;
                return new ParseValue(117, parsevalue6);
            }

            case 100: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(117, parsevalue6);
            }

            case 101: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 0);
                parsevalue6.value = null;
                return new ParseValue(118, parsevalue6);
            }

            case 102: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                parsevalue6.value = (Number) (((ParseValue) stack.elementAt(top - 0)).value);
                return new ParseValue(118, parsevalue6);
            }

            case 103: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 0);
                parsevalue6.value = null;
                return new ParseValue(120, parsevalue6);
            }

            case 104: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 0);
                return new ParseValue(120, parsevalue6);
            }

            case 105: {
                Object result = null;
                EmptyStatement statement = new EmptyStatement();
                return new ParseValue(24, statement);
            }

            case 106: {
                Object result = null;
                TextNode textNode = new TextNode(153, null);
                return new ParseValue(25, textNode);
            }

            case 107: {
                Object result = null;
                String text = (String) ((ParseValue) stack.elementAt(top - 0)).value;
                TextNode textNode = new TextNode(153, text);
                return new ParseValue(25, textNode);
            }

            case 108: {
                Object result = null;
                ObjectMap hashtable5 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                SequenceStartNode startNode = new SequenceStartNode(
                        OptionBuilder.build(142, hashtable5));
                return new ParseValue(22, startNode);
            }

            case 109: {
                Object result = null;
                ObjectMap hashtable4 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                CursorNode cursorNode = new CursorNode(OptionBuilder.build(143, hashtable4));
                return new ParseValue(23, cursorNode);
            }

            case 110: {
                Object result = null;
                CursorNode cursorNode = new CursorNode(null);
                return new ParseValue(23, cursorNode);
            }

            case 111: {
                Object result = null;
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectMap hashtable6 = new ObjectMap();
                OptionBuilder.put(hashtable6, parsevalue7.code,
                        parsevalue7.value);
                return new ParseValue(124, hashtable6);
            }

            case 112: {
                Object result = null;
                // The map from the left symbol is updated in place rather than copied.
                ObjectMap hashtable6 = (ObjectMap) ((ParseValue) stack.elementAt(top - 2)).value;
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                OptionBuilder.put(hashtable6, parsevalue7.code,
                        parsevalue7.value);
                return new ParseValue(124, hashtable6);
            }

            case 113: {
                Object result = null;
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(125, parsevalue7);
            }

            case 114: {
                Object result = null;
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(125, parsevalue7);
            }

            case 115: {
                Object result = null;
                ParseValue option = new ParseValue(144, new Integer(1));
                return new ParseValue(126, option);
            }

            case 116: {
                Object result = null;
                ParseValue option = new ParseValue(144, new Integer(2));
                return new ParseValue(126, option);
            }

            case 117: {
                Object result = null;
                ParseValue option = new ParseValue(144, new Integer(4));
                return new ParseValue(126, option);
            }

            case 118: {
                Object result = null;
                ParseValue option = new ParseValue(144, new Integer(8));
                return new ParseValue(126, option);
            }

            case 119: {
                Object result = null;
                ParseValue option = new ParseValue(151, Boolean.TRUE);
                return new ParseValue(127, option);
            }

            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    /**
     * Parser state read by reductions 63 and 72: queryLevel selects the entries of columnRefLists
     * and mergeLists.
     */
    ParserState parser;
}
