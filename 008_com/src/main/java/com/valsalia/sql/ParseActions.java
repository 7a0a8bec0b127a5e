package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.dorlafen.sql.SqlTypes;
import com.valsalia.sql.Evaluator;
import com.valsalia.expression.ValueColumn;

class ParseActions {
    SelectParser parseContext;

    private static final ValueColumn wrapNamed(Object value, String name) {
        ValueColumn column;
        // An unaliased ValueColumn is reused and gets the alias set on it directly. One that
        // already carries an alias is kept as the source of a new column, so its own alias is not
        // overwritten.
        if (value instanceof ValueColumn && ((ValueColumn) value).getAlias() == null) {
            column = (ValueColumn) value;
        } else {
            // A null value becomes a column named "null" whose source is the string "null" and
            // whose value is null.
            if (value == null) {
                column = new ValueColumn("null");
                column.setSource("null");
                column.setValue(null);
            } else {
                column = new ValueColumn(value.toString());
                column.setSource(value);
            }
        }

        column.setAlias(name);
        return column;
    }

    private static final Object checkBoolean(Object operand, int op, String sql) throws SQLException {
        Object result = Evaluator.resolve(operand, op, sql);

        // The result's SQL type must be one of the two boolean-like types.
        int type = SqlTypes.getSqlType(result);
        // Any other type is a syntax error with code 270336. The message shows the operand, not
        // the resolved result.
        if (type != -7 && type != -80298029) {
            throw SqlErrors.newError("Syntax Error: Can't confirm whether " + operand
                    + " is a boolean expression.", 270336);
        }

        return result;
    }

    private static final void setAlias(Object obj, String alias) throws SQLException {
        // A table takes the alias as its name, and an expression takes it as its alias. Any other
        // object is left untouched without error.
        if (obj instanceof BaseTable) {
            BaseTable table = (BaseTable) obj;
            table.setName(alias);

        } else if (obj instanceof Expression) {
            Expression column = (Expression) obj;
            column.setAlias(alias);
        }
    }

    private Object evalBinary(int operatorCode, Object rawLeft, Object rawRight)
            throws SQLException {
        // One-element arrays on either side are reduced to their element before combining. The
        // parse context supplies the default mode and name.
        final Object left = ParseActions.unwrapSingle(rawLeft);
        final Object right = ParseActions.unwrapSingle(rawRight);
        return Evaluator.combine(operatorCode, left, right,
                parseContext.getDefaultMode(), parseContext.getDefaultName());
    }

    // A one-element array stands for its only element.
    private static final Object unwrapSingle(Object operand) {
        // Arrays of any other length, including empty ones, and non-array values are returned
        // unchanged.
        if (operand instanceof Object[]) {
            final Object[] arr = (Object[]) operand;
            if (arr.length == 1) {
                operand = arr[0];
            }
        }
        return operand;
    }

    // Routes a parser action to the method that holds its block of thirty actions.
    public final ParseNode dispatch(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception {
        // Each block holds thirty consecutive indices; for example 95 / 30 = 3 selects 90 to 119.
        // Indices 0 to 29 give 0. Indices from 480 up, and all negative ones, also fall to the
        // default branch, where they reach the thrown error.
        switch (actionIndex / 30) {
            case 1:
                return reduceActions30To59(actionIndex, parser, valueStack, top);
            case 2:
                return reduceActions60To89(actionIndex, parser, valueStack, top);
            case 3:
                return reduceActions90To119(actionIndex, parser, valueStack, top);
            case 4:
                return reduceActions120To149(actionIndex, parser, valueStack, top);
            case 5:
                return reduceActions150To179(actionIndex, parser, valueStack, top);
            case 6:
                return reduceActions180To209(actionIndex, parser, valueStack, top);
            case 7:
                return reduceActions210To239(actionIndex, parser, valueStack, top);
            case 8:
                return reduceActions240To269(actionIndex, parser, valueStack, top);
            case 9:
                return reduceActions270To299(actionIndex, parser, valueStack, top);
            case 10:
                return reduceActions300To329(actionIndex, parser, valueStack, top);
            case 11:
                return reduceActions330To359(actionIndex, parser, valueStack, top);
            case 12:
                return reduceActions360To389(actionIndex, parser, valueStack, top);
            case 13:
                return reduceActions390To419(actionIndex, parser, valueStack, top);
            case 14:
                return reduceActions420To449(actionIndex, parser, valueStack, top);
            case 15:
                return reduceActions450To479(actionIndex, parser, valueStack, top);
            default:
                return reduceActions0To29(actionIndex, parser, valueStack, top);
        }
    }

    // Actions 0 to 29; any other index ends in the error below.
    private ParseNode reduceActions0To29(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception {
        Object object = null;
        switch (actionIndex) {
            case 0: {
                // top is the index of the rightmost symbol of the rule, and top - 1 is the one
                // before it. This rule returns the statement list as symbol 0.
                ParseTree list = (ParseTree) ((ParseNode) valueStack.get(top - 1)).value;
                parser.skip();
                return new ParseNode(0, list);
            }

            case 1: {
                BaseBuffer2 statement = (BaseBuffer2) ((ParseNode) valueStack.get(top - 0)).value;
                ParseTree list = new ParseTree();
                // A new list takes the context's current nodeCount as its id.
                list.id = parseContext.nodeCount;

                list.nodes.append(statement);
                return new ParseNode(1, list);
            }

            case 2: {
                ParseTree list = (ParseTree) ((ParseNode) valueStack.get(top - 1)).value;
                BaseBuffer2 statement = (BaseBuffer2) ((ParseNode) valueStack.get(top - 0)).value;
                // The existing list is appended to in place and returned; no copy is made.
                ParseTree list2 = list;
                list2.nodes.append(statement);
                return new ParseNode(1, list2);
            }

            case 3: {
                // The rule has three symbols: the name at top - 2, the statement at top - 1 and
                // the suffix at top. The statement object itself is filled in and returned as
                // symbol 2.
                Object statementNodeName = ((ParseNode) valueStack.get(top - 2)).value;
                BaseBuffer2 statement = (BaseBuffer2) ((ParseNode) valueStack.get(top - 1)).value;
                ParseNode statementSuffixNode = (ParseNode) valueStack.get(top - 0);

                BaseBuffer2 statementNode = statement;
                statementNode.name = statementNodeName;
                statementNode.typeName = (String) statementSuffixNode.value;

                // Extract the SQL source covered by the suffix node, if its positions are known.
                if (statementSuffixNode.end > 0 && statementSuffixNode.start != statementSuffixNode.end) {
                    // A positive start index is moved back by one.
                    long srcStart = statementSuffixNode.start > 0
                            ? statementSuffixNode.start - 1
                            : statementSuffixNode.start;
                    // For start 5 and end 12 the text is sql.substring(4, 12). A start of 0 is
                    // used unchanged, giving sql.substring(0, 12).
                    statementNode.sourceText = parseContext.sql
                            .substring((int) srcStart, (int) statementSuffixNode.end);
                } else {
                    // No positions; fall back to the whole SQL with a trailing semicolon.
                    statementNode.sourceText = parseContext.sql + ";";
                }
                // Children and expression are taken only when the entry at currentState is the
                // last one on tokenStack. Otherwise both fields are left as they were. Both
                // removals use the same index, so tokenStack and valueStack shrink together and
                // stay aligned.
                if (parseContext.tokenStack.size() == parseContext.currentState + 1) {
                    statementNode.children = TreeNode.readChildren((ObjectArrayList) parseContext.tokenStack
                            .removeAndGet(parseContext.currentState));
                    statementNode.expression = ExprNode.fromList((ObjectArrayList) parseContext.valueStack
                            .removeAndGet(parseContext.currentState));
                }

                return new ParseNode(2, statementNode);
            }

            // Symbol 135 is null for the empty rule and otherwise carries its single child's
            // value.
            case 4:
                return new ParseNode(135,
                        null);
            case 5: {
                Object expr = ((ParseNode) valueStack.get(top - 0))

                        .value;
                return new ParseNode(135, expr);
            }

            case 6: {
                ObjectArrayList undoNodes = (ObjectArrayList) ((ParseNode) valueStack.get(top - 1))
                        .value;
                SelectQuery optionNode = (SelectQuery) ((ParseNode) valueStack.get(top - 0)).value;
                // The undo list one below the top is added to the option node, and that same node
                // is returned as symbol 3. Cases 7, 10 and 11 follow the same pattern.
                optionNode.add(undoNodes);
                return new ParseNode(3, optionNode);
            }

            case 7: {
                ObjectArrayList undoNodes = (ObjectArrayList) ((ParseNode) valueStack.get(top - 1)).value;
                ColumnInsertNode optionNode = (ColumnInsertNode) ((ParseNode) valueStack.get(top - 0)).value;
                optionNode.add(undoNodes);
                return new ParseNode(3, optionNode);
            }

            case 8: {
                CreateTableCommand optionNode = (CreateTableCommand) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3, optionNode);
            }

            case 9: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression charSet = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(27, ignoreCase, charSet);
                return new ParseNode(3, optionNode);
            }

            case 10: {
                ObjectArrayList undoNodes = (ObjectArrayList) ((ParseNode) valueStack.get(top - 1)).value;
                UpdateCommand optionNode = (UpdateCommand) ((ParseNode) valueStack.get(top - 0)).value;
                optionNode.add(undoNodes);
                return new ParseNode(3, optionNode);
            }

            case 11: {
                ObjectArrayList undoNodes = (ObjectArrayList) ((ParseNode) valueStack.get(top - 1)).value;
                ValueNode optionNode = (ValueNode) ((ParseNode) valueStack.get(top - 0)).value;
                optionNode.add(undoNodes);
                return new ParseNode(3, optionNode);
            }

            case 12: {
                CreateIndex optionNode = (CreateIndex) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3, optionNode);
            }

            case 13: {
                DropIndexDdl optionNode = (DropIndexDdl) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3, optionNode);
            }

            case 14: {
                OrderedExprNode optionNode = (OrderedExprNode) ((ParseNode) valueStack.get(top - 0))
                        .value;
                return new ParseNode(3,
                        optionNode);
            }

            case 15: {
                TypedName optionNode = (TypedName) ((ParseNode) valueStack.get(top - 0))
                        .value;
                return new ParseNode(3,
                        optionNode);
            }

            case 16: {
                Selection optionNode = (Selection) ((ParseNode) valueStack.get(top - 0))
                        .value;
                return new ParseNode(3,
                        optionNode);
            }

            // Cases 9, 17 to 20, 22, 23 and 27 share one shape and differ only in the kind code
            // given to CompareNode. The Boolean flag sits one below the expression.
            case 17: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(23, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 18: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(20, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 19: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(22, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 20: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(18, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 21: {
                InsertSpec optionNode = (InsertSpec) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3,
                        optionNode);
            }

            case 22: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(21, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 23: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(19, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 24: {
                Expression table = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                // Cases 24 and 25 differ only in the kind code, 16 here and 17 for the column
                // expression.
                AbstractNode optionNode = new AbstractNode(16, table);
                return new ParseNode(3,
                        optionNode);
            }

            case 25: {
                Expression column = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                AbstractNode optionNode = new AbstractNode(17, column);
                return new ParseNode(3,
                        optionNode);
            }

            case 26: {
                ColumnSpec2 columnSpec2 = (ColumnSpec2) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3,
                        columnSpec2);
            }

            case 27: {
                Boolean ignoreCase = (Boolean) ((ParseNode) valueStack.get(top - 1)).value;
                Expression type = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
                CompareNode optionNode = new CompareNode(26, ignoreCase, type);
                return new ParseNode(3,
                        optionNode);
            }

            case 28: {
                AlterSequence optionNode = (AlterSequence) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3,
                        optionNode);
            }

            case 29: {
                ValueExpression valueExp = (ValueExpression) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3, valueExp);
            }

            // Reached for any index outside 0 to 29, including indices that dispatch routes here
            // because they fall outside every block.
            default: {
                throw new Exception("Invalid action number found in internal parse table");
            }
        }
    }
}
