/*
 * Holds the semantic actions of a table-driven LR parser for SQL. When the parser reduces by a
 * production, it calls dispatch with the action index, and dispatch picks a block by dividing the
 * index by 30. Each block reads the right-hand-side values from the symbol stack at fixed offsets
 * below top, where top - 0 is the last symbol of the production. It builds a statement,
 * expression, list or option object from them and returns it in a ParseNode tagged with the
 * left-hand symbol number. Subclasses implement the abstract blocks and supply parseContext, which
 * gives the SQL text, the token and value stacks and the default mode and name used when operators
 * are combined.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.sql.Evaluator;
import com.valsalia.expression.ValueColumn;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.QualifiedName;
import com.valsalia.expr.BuiltinFunction;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.ValueExpr;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expr.Expressions;
import com.valsalia.expression.Condition;
import com.valsalia.expression.ExpressionFactory;
import com.valsalia.expression.SqlFunction;

/**
 * Blocks for actions 0-59, 300-359 and 420-479 are written here, and a subclass supplies the other
 * ten. parseContext must be set before dispatch runs any action that reads it (cases 1, 3 and 50,
 * and every evalBinary call), or those actions throw NullPointerException.
 */
abstract class ParseActions {
    /**
     * Shared parser state read during reductions: nodeCount for new statement lists, sql and the
     * token/value stacks with currentState for statement source capture, and
     * getDefaultMode/getDefaultName for operator evaluation and subquery parsing.
     */
    SelectParser parseContext;

    /**
     * Gives a value an alias as a ValueColumn. An unaliased ValueColumn is reused and changed in
     * place; any other value, including a ValueColumn that already has an alias, is wrapped in a
     * new column. For example, wrapNamed(42, "n") builds ValueColumn("42") with source 42 and
     * alias "n". Passing an aliased column x wraps it, so its source is x and its old alias is
     * kept inside.
     */
    protected static final ValueColumn wrapNamed(Object value, String name) {
        ValueColumn column;
        if (value instanceof ValueColumn && ((ValueColumn) value).getAlias() == null) {
            column = (ValueColumn) value;
        } else {
            // A null value gets the text "null" and the string "null" as its source, with an
            // explicit null value, so the alias can still be attached.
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

    /**
     * Resolves operand through Evaluator.resolve with the operator code and SQL text, then accepts
     * the result only if SqlTypeUtil reports one of the two allowed type codes. The result, not
     * the operand, is returned, so callers get the resolved form.
     */
    protected static final Object checkBoolean(Object operand, int op, String sql) throws SQLException {
        Object result = Evaluator.resolve(operand, op, sql);

        // The result's SQL type must be one of the two boolean-like types.
        int type = SqlTypeUtil.getSqlType(result);
        if (type != -7 && type != -80298029) {
            // The message names the original operand, not the resolved result. The error code
            // 270336 is the same one used by every syntax error in these actions.
            throw SqlErrors.create("Syntax Error: Can't confirm whether " + operand
                    + " is a boolean expression.", 270336);
        }

        return result;
    }

    /**
     * A BaseTable receives the alias as its name through setName, so the table's name is replaced
     * rather than given a separate alias. An Expression gets setAlias. Any other object, and null,
     * is ignored without error.
     */
    protected static final void setAlias(Object obj, String alias) throws SQLException {
        if (obj instanceof BaseTable) {
            BaseTable table = (BaseTable) obj;
            table.setName(alias);

        } else if (obj instanceof Expression) {
            Expression column = (Expression) obj;
            column.setAlias(alias);
        }
    }

    /**
     * Helper for binary operators used by cases 333 and 420-429. Both operands first lose a
     * one-element array wrapper, so a parenthesised single value combines like the bare value.
     * Arrays of other lengths reach Evaluator.combine unchanged. The parser's default mode and
     * name go with every call.
     */
    protected Object evalBinary(int operatorCode, Object rawLeft, Object rawRight)
            throws SQLException {
        final Object left = ParseActions.unwrapSingle(rawLeft);
        final Object right = ParseActions.unwrapSingle(rawRight);
        return Evaluator.combine(operatorCode, left, right,
                parseContext.getDefaultMode(), parseContext.getDefaultName());
    }

    // A one-element array stands for its only element.
    protected static final Object unwrapSingle(Object operand) {
        // Only one level is removed: [[x]] becomes [x]. Empty arrays, arrays of two or more and
        // non-array values, null included, come back as they were.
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
        // Integer division maps each index to its block: 45/30 = 1 goes to 30-59, 449/30 = 14 goes
        // to 420-449, and 450/30 = 15 goes to 450-479. Indexes 0-29, negative ones and any of 480
        // or more fall to the default block, which throws for everything outside 0-29.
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
            // The start production: the accumulated statement list sits one below the top, and the
            // last symbol's value is not used. parser.skip() is called before the list is returned
            // under symbol 0.
            case 0: {
                ParseTree list = (ParseTree) ((ParseNode) valueStack.get(top - 1)).value;
                parser.skip();
                return new ParseNode(0, list);
            }

            case 1: {
                TypedNode statement = (TypedNode) ((ParseNode) valueStack.get(top - 0)).value;
                // The first statement opens a new ParseTree whose id is parseContext.nodeCount at
                // the moment of this reduction, so a later change to nodeCount does not reach this
                // tree.
                ParseTree list = new ParseTree();
                list.id = parseContext.nodeCount;

                list.nodes.append(statement);
                return new ParseNode(1, list);
            }

            case 2: {
                // Later statements are appended to the same ParseTree object, so every reference
                // taken in case 1 sees the growing list.
                ParseTree list = (ParseTree) ((ParseNode) valueStack.get(top - 1)).value;
                TypedNode statement = (TypedNode) ((ParseNode) valueStack.get(top - 0)).value;
                ParseTree list2 = list;
                list2.nodes.append(statement);
                return new ParseNode(1, list2);
            }

            case 3: {
                // The statement's name comes from the symbol two below the top, and its type name
                // is the String value of the suffix node. The suffix node is kept whole because
                // its left/right positions are needed below.
                Object statementNodeName = ((ParseNode) valueStack.get(top - 2)).value;
                TypedNode statement = (TypedNode) ((ParseNode) valueStack.get(top - 1)).value;
                ParseNode statementSuffixNode = (ParseNode) valueStack.get(top - 0);

                TypedNode statementNode = statement;
                statementNode.name = statementNodeName;
                statementNode.typeName = (String) statementSuffixNode.value;

                // Extract the SQL source covered by the suffix node, if its positions are known.
                if (statementSuffixNode.right > 0 && statementSuffixNode.left != statementSuffixNode.right) {
                    // A positive start index is moved back by one.
                    long srcStart = statementSuffixNode.left > 0
                            ? statementSuffixNode.left - 1
                            : statementSuffixNode.left;
                    statementNode.sourceText = parseContext.sql
                            .substring((int) srcStart, (int) statementSuffixNode.right);
                } else {
                    // No positions; fall back to the whole SQL with a trailing semicolon.
                    statementNode.sourceText = parseContext.sql + ";";
                }
                // Children and expression are attached only when the token stack's last entry sits
                // at index currentState. The matching entries are then removed from both the token
                // stack and the value stack, so the value stack is expected to hold an entry at
                // that same index. In any other state both fields stay unset.
                if (parseContext.tokenStack.size() == parseContext.currentState + 1) {
                    statementNode.children = TreeNode.readChildren((ObjectArrayList) parseContext.tokenStack
                            .removeAndGet(parseContext.currentState));
                    statementNode.expression = ExprNode.fromList((ObjectArrayList) parseContext.valueStack
                            .removeAndGet(parseContext.currentState));
                }

                return new ParseNode(2, statementNode);
            }

            case 4:
                // Empty alternative of optional symbol 135: yields null, which case 5 replaces
                // with the parsed value when present.
                return new ParseNode(135,
                        null);
            case 5: {
                Object expr = ((ParseNode) valueStack.get(top - 0))

                        .value;
                return new ParseNode(135, expr);
            }

            case 6: {
                // The list one below the top is attached to the statement node through add, and
                // the same node is passed up as symbol 3. Cases 7, 10 and 11 repeat this for other
                // statement classes.
                ObjectArrayList undoNodes = (ObjectArrayList) ((ParseNode) valueStack.get(top - 1))
                        .value;
                SelectQuery optionNode = (SelectQuery) ((ParseNode) valueStack.get(top - 0)).value;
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
                // Statement alternative passed through as symbol 3 with only a cast. A value of
                // any other class raises ClassCastException. Cases 12-16, 21, 26, 28 and 29 work
                // the same way.
                CreateTableCommand optionNode = (CreateTableCommand) ((ParseNode) valueStack.get(top - 0)).value;
                return new ParseNode(3, optionNode);
            }

            case 9: {
                // Cases 9, 17-20, 22, 23 and 27 share this shape: a Boolean from one below the top
                // and an Expression from the top build a CompareNode. Only the first constructor
                // argument differs (27, 23, 20, 22, 18, 21, 19, 26), so each code must stay paired
                // with its production.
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
                // Cases 24 and 25 wrap a single expression in an AbstractNode with codes 16 and
                // 17, and carry no Boolean flag.
                Expression table = (Expression) ((ParseNode) valueStack.get(top - 0)).value;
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
                SequenceDef columnSpec2 = (SequenceDef) ((ParseNode) valueStack.get(top - 0)).value;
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

            default: {
                throw new Exception("Invalid action number found in internal parse table");
            }
        }
    }



	// Semantic actions of the grammar productions 30 to 59.
	private ParseNode reduceActions30To59(int k, LRParser parse_stack,
			ObjectStack symbol_stack, int RHS_size) throws Exception {
		switch (k) {

		case 30:
		{
			Object RESULT = null;
			// Cases 30-32 and 35-38 are single-symbol pass-throughs into symbol 3, guarded only by
			// their casts.
			final DkExpression x = (DkExpression) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 31:
		{
			Object RESULT = null;
			final NullType x = (NullType) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3,
					x);
			return (ParseNode) RESULT;
		}
		case 32:
		{
			Object RESULT = null;
			final NamedItem x = (NamedItem) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3,
					x);
			return (ParseNode) RESULT;
		}
		case 33:
		{
			Object RESULT = null;
			final String x = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			NamedItem ni;
			// The identifier string becomes a NamedItem with code 154. Case 34 builds the same
			// shape with 155, so the code alone tells the two productions apart downstream.
			ni = new NamedItem(
					154, x);
			// A dotted or indexed target is reduced to its plain column name, and the selector
			// moves into the value as a function call. Only signals 1101, 1105 and 1201 are
			// rewritten; any other target passes through unchanged. node.left must be a
			// ColumnReference, or the cast throws ClassCastException.
			RESULT = new ParseNode(3,
					ni);
			return (ParseNode) RESULT;
		}
		case 34:
		{
			Object RESULT = null;
			final String x = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			NamedItem ni = new NamedItem(155, x);
			RESULT = new ParseNode(3,
					ni);
			return (ParseNode) RESULT;
		}
		case 35:
		{
			Object RESULT = null;
			final NullDefaultValue x = (NullDefaultValue) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 36:
		{
			Object RESULT = null;
			final ArrayPart x = (ArrayPart) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 37:
		{
			Object RESULT = null;
			final UnaryNode x = (UnaryNode) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 38:
		{
			Object RESULT = null;
			final TypedNode x = (TypedNode) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 39:
		{
			Object RESULT = null;
			// The list one below the top is stored into the index-scan unit with setList before
			// the unit is passed up, so the unit object is changed in place.
			final ObjectArrayList ob = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final IndexScanBase unit = (IndexScanBase) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			unit.setList(ob);
			RESULT = new ParseNode(3,
					unit);
			return (ParseNode) RESULT;
		}
		case 40:
		{
			Object RESULT = null;
			final Boolean typeSign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// A Boolean flag and a single qualified name build a CompareNode with code 25, the one
			// CompareNode in this block.
			CompareNode ret = new CompareNode(25, typeSign,
					source);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 41:
		{
			Object RESULT = null;
			// Cases 41-44 read a Boolean at top - 3 and two qualified names at top - 2 and top -
			// 0. Each passes the top - 2 name before the top - 0 name, whatever the local variable
			// is called. Only the class (DestinationDeclaration or SourceColumnInfo) and the code
			// (10, 9, 12, 11) vary.
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			DestinationDeclaration ret = new DestinationDeclaration(10, sign,
					destination, source);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 42:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			SourceColumnInfo ret = new SourceColumnInfo(9, sign, source,
					destination);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 43:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			DestinationDeclaration ret = new DestinationDeclaration(12, sign, source,
					destination);
			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 44:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			SourceColumnInfo ret = new SourceColumnInfo(11,
					sign, source, destination);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 45:
		{
			Object RESULT = null;

			// Empty production: a fresh NullDefaultValue is made on every reduction, so no
			// instance is shared between statements.
			NullDefaultValue ret = new NullDefaultValue();

			RESULT = new ParseNode(9, ret);
			return (ParseNode) RESULT;
		}
		case 46:
		{
			Object RESULT = null;
			final QualifiedName left = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final Object right = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			// A qualified name and an arbitrary right-hand value become a ValueNode under symbol
			// 7. The right side is not cast, so any value class is accepted.
			ValueNode retobj = new ValueNode(left, right);
			RESULT = new ParseNode(7, retobj);
			return (ParseNode) RESULT;
		}
		case 47:
		{
			Object RESULT = null;
			// The three values sit at top - 3, top - 1 and top - 0. The symbol at top - 2 is not
			// read. All three go into InsertNode in stack order.
			final ObjectArrayList beforeValues = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final Object allvalues = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			InsertNode irb = new InsertNode(beforeValues, keys, allvalues);
			RESULT = new ParseNode(8, irb);
			return (ParseNode) RESULT;
		}
		case 48:
		{
			Object RESULT = null;
			final ObjectArrayList values = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// The value list is wrapped in a UnaryNode under symbol 27, which case 37 later passes
			// up as symbol 3.
			UnaryNode ui = new UnaryNode(values);
			RESULT = new ParseNode(27,
					ui);
			return (ParseNode) RESULT;
		}
		case 49:
		{
			Object RESULT = null;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final SqlType values = (SqlType) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// Keys plus an SqlType value build a KeyedRowList under symbol 28. Case 50 builds the
			// same class from a subquery string.
			KeyedRowList irb = new KeyedRowList(keys, values);
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 50:
		{
			Object RESULT = null;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final String sub = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// The subquery text is parsed right away during the reduction, so its syntax errors
			// surface here. The last flag tests bit value 8 of the default mode: mode 12 gives 12
			// & 8 = 8, so true, while mode 4 gives 0, so false.
			KeyedRowList irb = new KeyedRowList(keys, com.dorlafen.json.parse.SubqueryParser.parse(
					sub, false, (parseContext
							.getDefaultMode() & 8) != 0));
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 51:
		{
			Object RESULT = null;
			final String objType = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 4))).value;
			// The value at top - 1 must be an array of at least two lists, because elements 0 and
			// 1 are read. Case 52 is the same production with one symbol fewer before the list, so
			// the type name sits at top - 3 instead of top - 4.
			final ObjectArrayList[] lists = (ObjectArrayList[]) (ObjectArrayList[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			DeclareColumnsNode irb = new DeclareColumnsNode(objType, lists[0],
					lists[1]);

			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 52:
		{
			Object RESULT = null;
			final String objType = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final ObjectArrayList[] lists = (ObjectArrayList[]) (ObjectArrayList[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			DeclareColumnsNode irb = new DeclareColumnsNode(objType, lists[0],
					lists[1]);
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 53:
		{
			Object RESULT = null;
			final Object[] items = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// A new list of initial capacity 10 is started with the first item array. Case 54
			// appends later arrays to that same list object, two positions down, and passes it up
			// again as symbol 53.
			ObjectArrayList conds = new ObjectArrayList(10);
			conds.append(items);
			RESULT = new ParseNode(53, conds);
			return (ParseNode) RESULT;
		}
		case 54:
		{
			Object RESULT = null;
			final ObjectArrayList currentValues = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final Object[] values = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			currentValues.append(values);

			RESULT = new ParseNode(53, currentValues);
			return (ParseNode) RESULT;
		}
		case 55:
		{
			Object RESULT = null;
			final Object[] pair = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// A single name/value pair becomes {list of one name, value}, giving the same {names,
			// value} shape that case 56 builds from an existing name list at top - 3.
			ObjectArrayList names = new ObjectArrayList(1);
			names.append(pair[0]);
			Object[] namesAndValue = { names, pair[1] };
			RESULT = new ParseNode(56, namesAndValue);
			return (ParseNode) RESULT;
		}
		case 56:
		{
			Object RESULT = null;
			final ObjectArrayList names = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final Object value = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			Object[] namesAndValue = { names, value };
			RESULT = new ParseNode(56, namesAndValue);
			return (ParseNode) RESULT;
		}
		case 57:
		{
			Object RESULT = null;
			final Object column = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final Object value = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// The target column and value start as parsed and are replaced only for the three
			// operator signals below. Example for 1101 with right = "x": the value becomes
			// FunctionExpression(244, left, "{x}", value). For 1105 the right operand is passed
			// without braces. For 1201 function 246 receives the whole original column expression.
			Object targetColumn = column;

			Object targetValue = value;

			if (targetColumn instanceof com.valsalia.expression.OperatorExpression) {
				final com.valsalia.expression.OperatorExpression node = (com.valsalia.expression.OperatorExpression) targetColumn;

				switch (node.signal) {
				case 1101:
					targetValue = new com.valsalia.expression.FunctionExpression(
							244,
							new Object[] {
									node.left,
									new StringBuffer("{")
											.append(node.right)
											.append("}").toString(),
									value });
					targetColumn = ((com.valsalia.expression.ColumnReference) node.left).getName();
					break;
				case 1105:
					targetValue = new com.valsalia.expression.FunctionExpression(
							244,
							new Object[] { node.left, node.right,
									value });
					targetColumn = ((com.valsalia.expression.ColumnReference) node.left).getName();
					break;
				case 1201:
					targetValue = new com.valsalia.expression.FunctionExpression(
							246,
							new Object[] { column, value });
					targetColumn = ((com.valsalia.expression.ColumnReference) node.left).getName();
					break;
				default:
					break;
				}
			}
			// The pair {target column, value} is passed up as symbol 55. A signal other than the
			// three above leaves the operator expression itself as the target.
			Object[] subSubConds = { targetColumn, targetValue };

			RESULT = new ParseNode(
					55,
					subSubConds);
			return (ParseNode) RESULT;
		}
		case 58:
		{
			Object RESULT = null;
			final CompoundName plain = (CompoundName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(57, plain);
			return (ParseNode) RESULT;
		}
		case 59:
		{
			Object RESULT = null;
			final Object column = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final Number value = (Number) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			Object[] nv;
			Object targetName;

			// Successive subscripts are flattened rather than nested. For c[1][2], the first
			// reduction builds 1201(c, [1]). The second finds signal 1201, keeps c and appends 2,
			// giving 1201(c, [1, 2]).
			if (column instanceof com.valsalia.expression.OperatorExpression
					&& ((com.valsalia.expression.OperatorExpression) column).signal == 1201) {
				final com.valsalia.expression.OperatorExpression unit = (com.valsalia.expression.OperatorExpression) column;
				targetName = unit.left;
				nv = ArrayUtil.appendElement((Object[]) unit.right, value);
			} else {
				// For a first subscript the column must be a CompoundName, which is wrapped in a
				// ColumnReference. Any other value class throws ClassCastException here.
				targetName = new com.valsalia.expression.ColumnReference((CompoundName) column);
				nv = new Object[] { value };
			}

			Object ret = new com.valsalia.expression.OperatorExpression(1201,
					targetName, nv);
			RESULT = new ParseNode(57, ret);
			return (ParseNode) RESULT;
		}
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}


    /**
     * reduce
     * 
     * @param i production number to reduce by
     * @param par the parser
     * @param lRStack stack of the symbols in the current production
     * @param MIMA index of the top of the stack
     * @return the symbol representing current production
     * @throws Exception if the production number is not a known action
     */
    private ParseNode reduceActions300To329(
        int i,
        LRParser par,
        ObjectStack lRStack,
        int MIMA)
        throws Exception
    {
        
        ParseNode rval;
        {
            switch(i)
            {
                case 300 :
                {
                    Object xx = null;
                    
                    // The operand is at top - 3 and the subscript value at top - 1. Example: a[1]
                    // yields ExprNode(1201, a, [1]), and a[1][2] then yields ExprNode(1201, a, [1,
                    // 2]) instead of a node inside a node.
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 3)).value;
                    Object rvalue = ((ParseNode)lRStack.get(MIMA - 1)).value;
                    Object[] prms;
                    // extend an existing 1201 node instead of nesting a new one
                    if ((lvalue instanceof ExprNode) && ((ExprNode)lvalue).opCode == (1201))
                    {
                        ExprNode v = (ExprNode)lvalue;
                        lvalue = v.operand;
                        prms = (Object[])ArrayUtil.appendElement((Object[])v.params, rvalue);
                    }
                    else
                        prms = new Object[] {rvalue};
                    ExprNode v = new ExprNode(1201,lvalue,prms);
                    // create the nonterminal pointer - N89
                    rval = new ParseNode(89,v);
                    return rval;
                }
                
                case 301 :
                {
                    Object xx = null;
                    
                    // Function called with only a name, taken from top - 2. It builds a
                    // FunctionCall from that name alone and returns it as symbol 97.
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 302 :
                {
                    Object xx = null;
                    
                    // Aggregate form: the name is at top - 5, the parameter list at top - 3, a
                    // second list at top - 2 and a trailing string at top - 1, with null passed
                    // for the distinct flag. Case 303 is the same production with one more symbol
                    // before the parameters, so the name moves to top - 6 and the flag becomes
                    // Boolean.TRUE.
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            null
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 303 :
                {
                    Object xx = null;
                    
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            Boolean.TRUE
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 304 :
                {
                    Object xx = null;
                    
                    String X =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // only COUNT accepts * as its argument
                    Object p300;
                    // The name match ignores case, so "count" and "Count" also pass. The argument
                    // array holds one null slot rather than being empty. Any other name raises
                    // SQLException code 270336.
                    if (X.equalsIgnoreCase("COUNT"))
                        p300 = FunctionCall.create(X, new Object[1]);
                    else
                        throw SqlErrors.create
                            (
                                "Syntax Error: COUNT(*) is only the aggregate"
                                + " function which could use * as parameter."
                                , 270336
                            );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 305 :
                {
                    Object xx = null;
                    
                    // Cases 305-307 pass the function name and two or three following values
                    // straight to BuiltinFunction.create. Only 305 casts its last value to String,
                    // while 306 passes its fourth value uncast.
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 4))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 306 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 7))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 307 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 308 :
                {
                    Object xx = null;
                    
                    // Cases 308-310 use the four-argument create(value, string, int, int). Numbers
                    // missing from the SQL default to 0, so 308 passes (0, 0), 309 passes (n, 0)
                    // and 310 passes both parsed numbers. Each number is narrowed with intValue,
                    // so a Long beyond the int range wraps.
                    Object p316 = BuiltinFunction.create
                        (
                            (Object)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            , 0, 0
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 309 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (Object)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                            ,
                            ((Number)((ParseNode)lRStack.get(MIMA - 2))
                                .value).intValue()
                            , 0
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 310 :
                {
                    Object xx = null;
                    
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 8))
                                .value;
                    
                    String str =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                        );
                    Number i1 =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                        );
                    Number i2 =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object p316 = BuiltinFunction.create
                        (
                            lvalue, str, i1.intValue(), i2.intValue()
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 311 :
                {
                    Object xx = null;
                    
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 1))
                                .value;
                    
                    // The operand at top - 1 becomes a BuiltinFunction with code 103 and a
                    // one-element argument array. Case 456 builds the same shape with SqlFunction.
                    Object p316 =
                        new BuiltinFunction(103, new Object[] {lvalue}
                    );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 312 :
                {
                    Object xx = null;
                    
                    String for_ =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // Cases 312-314 all call trim(value, characters, mode). Case 312 passes the
                    // parsed string as the characters with mode "BOTH". Case 313 passes a single
                    // space as the characters with the parsed mode. Case 314 passes the mode from
                    // top - 4 and the characters from top - 3.
                    Object p316 = BuiltinFunction.trim
                        (((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            for_
                            ,
                            "BOTH"
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 313 :
                {
                    Object xx = null;
                    
                    String from =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    Object p316 = BuiltinFunction.trim
                        (((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            " "
                            ,
                            from
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 314 :
                {
                    Object xx = null;
                    
                    String from =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                        );
                    String charStr =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    Object p316 = BuiltinFunction.trim
                        (
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            charStr
                            ,
                            from
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 315 :
                {
                    // create the terminal pointer
                    rval = new ParseNode(99,null);
                    return rval;
                }
                
                case 316 :
                {
                    Object xx = null;
                    
                    String val =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the terminal pointer - V99
                    rval = new ParseNode(99,val);
                    return rval;
                }
                
                case 317 :
                {
                    Object xx = null;
                    
                    Object e66 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    // Cases 317-320 build two separate comma lists, symbols 111 and 112. The first
                    // item starts a list of capacity 10, and each later item is appended to the
                    // list two positions down, which is returned as the same object.
                    ObjectArrayList ol = new ObjectArrayList(10);
                    ol.append(e66);
                    // create the nonterminal pointer - O111
                    rval = new ParseNode(111,ol);
                    return rval;
                }
                
                case 318 :
                {
                    Object xx = null;
                    
                    ObjectArrayList o110 =
                        (
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object e66 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    ObjectArrayList ol = o110;
                    ol.append(e66);
                    // create the nonterminal pointer - O111
                    rval = new ParseNode(111,ol);
                    return rval;
                }
                
                case 319 :
                {
                    Object xx = null;
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    ObjectArrayList ol = new ObjectArrayList(10);
                    ol.append(e65);
                    // create the nonterminal pointer - O112
                    rval = new ParseNode(112,ol);
                    return rval;
                }
                
                case 320 :
                {
                    Object xx = null;
                    
                    ObjectArrayList o111 =
                        (
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    ObjectArrayList ol = o111;
                    ol.append(e65);
                    // create the nonterminal pointer - O112
                    rval = new ParseNode(112,ol);
                    return rval;
                }
                
                case 321 :
                {
                    Object xx = null;
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 1))
                                .value;
                    String N81 =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // The value is wrapped by BuiltinFunction.qualify only when the optional
                    // string after it is present. A null string passes the value through
                    // unchanged.
                    Object inp =
                          N81 != null
                        ? (Object)BuiltinFunction.qualify(e65, N81)
                        : e65;
                    // create the nonterminal pointer - N116
                    rval = new ParseNode(116,inp);
                    return rval;
                }
                
                case 322 :
                {
                    Object xx = null;
                    
                    Number num =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E84
                    rval = new ParseNode(84,num);
                    return rval;
                }
                
                case 323 :
                {
                    Object xx = null;
                    
                    Number num =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E84
                    rval = new ParseNode(84,num);
                    return rval;
                }
                
                case 324 :
                {
                    Object xx = null;
                    
                    // default escape character
                    Character esc = new Character('\\');
                    
                    // create the nonterminal pointer - G95
                    rval = new ParseNode(95,esc);
                    return rval;
                }
                
                case 325 :
                {
                    Object xx = null;
                    
                    Object esc =
                    ((ParseNode)lRStack.get(MIMA - 0)).value;
                    
                    // A string or any other non-Character escape value is rejected, so an escape
                    // clause must produce exactly one character. Without the clause, case 324
                    // supplies a backslash.
                    if(  (! (esc instanceof Character))  )
                        throw SqlErrors.create
                            (
                             "Syntax Error: {escape 'escape-character'}"
                             + " should be used in SQL LIKE/ILIKE clause"
                             , 270336
                            );
                    
                    // create the nonterminal pointer - G95
                    rval = new ParseNode(95,(Character)esc);
                    return rval;
                }
                
                case 326 :
                {
                    Object xx = null;
                    
                    // The operator string at top - 2 and the operand at top - 1 go to
                    // BuiltinFunction.unary, and the result becomes symbol 91.
                    Object E65 = BuiltinFunction.unary
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - E91
                    rval = new ParseNode(91,E65);
                    return rval;
                }
                
                case 327 :
                {
                    Object xx = null;
                    
                    Object e68 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,e68);
                    return rval;
                }
                
                case 328 :
                {
                    Object xx = null;
                    
                    ValueExpr eiz =
                        (
                            (ValueExpr)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,eiz);
                    return rval;
                }
                
                case 329 :
                {
                    Object xx = null;
                    
                    String string =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    String value =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    
                    // A name and one string argument make a single-argument FunctionCall under
                    // symbol 93. Cases 327 and 328 pass other alternatives of the same symbol
                    // through.
                    Object e68 = FunctionCall.create
                        (string, new Object[] {value}
                    );
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,e68);
                    return rval;
                }
                
                
                default :
                    throw new Exception
                        ("Invalid action number found in internal parse table")
                    ;
                    
            }
        }
    }


  // Reduce actions for grammar rules 330 to 359: function calls, name lists,
  // index definitions and the statements built from them.
  private ParseNode reduceActions330To359(int actionNumber, LRParser parser, ObjectStack stack, int top)
    throws Exception
  {
    switch (actionNumber)
    {
    case 330:
      {
        Object result = null;
        String functionName = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Expression argument = (Expression) ((ParseNode) stack.elementAt(top - 1)).value;
        // A name and one Expression argument make a one-argument function. Case 331 instead passes
        // the value inside the parentheses, at top - 1, through unchanged.
        Object function = Expressions.createFunction(functionName, new Object[] { argument });
        return new ParseNode(93, function);
      }
    case 331:
      {
        Object result = null;
        Object inner = ((ParseNode) stack.elementAt(top - 1)).value;
        return new ParseNode(93, inner);
      }
    case 332:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(94, name);
      }
    case 333:
      {
        Object result = null;
        // Joins the value built so far with the next name through evalBinary code 1061. For a.b.c,
        // a.b is combined first and its result then combined with c, so the chain nests from the
        // left.
        Object combined = evalBinary(1061, ((ParseNode) stack.elementAt(top - 2)).value,
            (String) ((ParseNode) stack.elementAt(top - 0)).value);
        return new ParseNode(94, combined);
      }
    case 334:
      {
        Object result = null;
        // The list holds a single null entry, size 1, not an empty list. Consumers therefore see
        // one element for this alternative.
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(null);
        return new ParseNode(118, list);
      }
    case 335:
      {
        Object result = null;
        Object item = ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(item);
        return new ParseNode(118, list);
      }
    case 336:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 4)).value;
        Object first = ((ParseNode) stack.elementAt(top - 2)).value;
        Object second = ((ParseNode) stack.elementAt(top - 0)).value;
        // Two values, at top - 2 and top - 0, are appended per reduction, so this list grows in
        // pairs on the same object.
        ObjectArrayList list = previous;
        list.append(first);
        list.append(second);
        return new ParseNode(118, list);
      }
    case 337:
      {
        Object result = null;
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 1)).value;
        return new ParseNode(117, list);
      }
    case 338:
      {
        Object result = null;
        // The list at top - 3 gets the item at top - 1 appended and is passed up again as symbol
        // 117. Case 337 starts from a list at top - 1.
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 3)).value;
        Object item = ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = previous;
        list.append(item);
        return new ParseNode(117, list);
      }
    case 339:
      {
        Object result = null;
        Boolean option = (Boolean) ((ParseNode) stack.elementAt(top - 4)).value;
        ObjectArrayList items = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 3)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 2)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 0)).value;
        // The constructor takes the table name (top - 0) before the name (top - 2) and the item
        // list (top - 3), which is not stack order.
        CreateStatement statement = new CreateStatement(option, tableName, name, items);
        return new ParseNode(16, statement);
      }
    case 340:
      return new ParseNode(101, null);
    case 341:
      {
        Object result = null;
        // Optional list: case 340 yields null when absent, so consumers must handle null as well
        // as a list.
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(101, list);
      }
    case 342:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        // Names lists may mix plain Strings (cases 342, 343) and {name, length} arrays (cases 344,
        // 345). Case 355 checks each entry for Object[] to tell them apart.
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(name);
        return new ParseNode(100, list);
      }
    case 343:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.append(name);
        return new ParseNode(100, list);
      }
    case 344:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Number length = (Number) ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(new Object[] { name, length });
        return new ParseNode(100, list);
      }
    case 345:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 5)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Number length = (Number) ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = previous;
        list.append(new Object[] { name, length });
        return new ParseNode(100, list);
      }
    case 346:
      {
        Object result = null;
        ObjectArrayList names = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 0)).value;
        // The name list at top - 2 and the table name at top - 0 build a DropStatement under
        // symbol 17. Cases 347 and 348 give an optional list that is null when absent.
        DropStatement statement = new DropStatement(tableName, names);
        return new ParseNode(17, statement);
      }
    case 347:
      return new ParseNode(102, null);
    case 348:
      {
        Object result = null;
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(102, list);
      }
    case 349:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(63, name);
      }
    case 350:
      {
        Object result = null;
        String qualifier = (String) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        // Example: qualifier "s" and name "t" give "s.t". Only one dot level is handled per
        // reduction.
        String fullName = qualifier + "." + name;
        return new ParseNode(63, fullName);
      }
    case 351:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        // Cases 351 and 352 build a list of name strings under symbol 75, starting at capacity 10
        // and appending to the same object. Cases 353 and 354 give an optional name that is null
        // when absent.
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(name);
        return new ParseNode(75, list);
      }
    case 352:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.append(name);
        return new ParseNode(75, list);
      }
    case 353:
      return new ParseNode(106, null);
    case 354:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(106, name);
      }
    case 355:
      {
        Object result = null;
        // The unique marker is kept as a whole ParseNode because its intValue, not its value,
        // decides uniqueness below. intValue 1 means TRUE and anything else means null.
        ParseNode uniqueNode = (ParseNode) stack.elementAt(top - 8);
        Boolean option = (Boolean) ((ParseNode) stack.elementAt(top - 7)).value;
        ObjectArrayList indexNames = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 6)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 5)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 3)).value;
        ObjectArrayList indexKeys = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 1)).value;
        if (indexNames.size() != indexKeys.size()) {
          if (indexNames.size() > indexKeys.size()) {
            // Example: three names and two key expressions throw "missed 1 index expression". No
            // merging is tried in this direction.
            throw SqlErrors.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                + (indexNames.size() - indexKeys.size()) + " index expression.", 270336);
          }
          if (indexNames.size() < indexKeys.size()) {
            int mismatch = 1;
            // A single index name over several plain columns becomes one compound key.
            if (indexNames.size() == 1) {
              // Merging needs every key to have no extra value (no filter), to hold a plain
              // ColumnReference and to carry the same flags as the first key. The first key's
              // settings are copied into the new one. Example: one name with keys (a, b DESC)
              // becomes one key over [a, b] with descending [false, true].
              ColumnDef compoundKey = new ColumnDef();
              ColumnReference[] columns = new ColumnReference[indexKeys.size()];
              boolean[] descending = new boolean[columns.length];
              int index = 0;
              Object unusedEntry = null;
              for (; index < columns.length; index++) {
                ColumnDef key = (ColumnDef) indexKeys.get3(index);
                if (key.getExtraValue() != null || !(key.getValue() instanceof ColumnReference)) {
                  break;
                }
                if (index == 0) {
                  key = (ColumnDef) indexKeys.get3(index);
                  compoundKey.copyFrom(key);
                } else if (compoundKey.getFlags() != key.getFlags()) {
                  break;
                }
                columns[index] = (ColumnReference) key.getValue();
                // Reads only element 0 of each key's descending array, which case 359 always fills
                // with one element.
                descending[index] = key.descending[0];
              }
              // The merge applies only when the loop finished without a break. The key list is
              // then replaced by the single compound key, so its size matches the single name and
              // the loop below pairs them.
              if (index == indexKeys.size()) {
                indexKeys.clear();
                indexKeys.append(compoundKey);
                compoundKey.setValue(columns);
                compoundKey.descending = descending;
                compoundKey.expression = Expressions.joinNames(columns);
                mismatch = 0;
              }
            }
            // Example: two names and four keys, or one name over a filtered key, throw "missed 2
            // indexName" or the matching count, since no merge took place.
            if (mismatch != 0) {
              throw SqlErrors.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                  + (indexKeys.size() - indexNames.size()) + " indexName.", 270336);
            }
          }
        }
        // Pairs name i with key i. An Object[] name entry supplies both the name and a length
        // narrowed with intValue, while a plain name sets length 0.
        for (int i = 0; i < indexKeys.size(); i++) {
          Object indexName = indexNames.get3(i);
          ColumnDef key = (ColumnDef) indexKeys.get3(i);
          if (indexName instanceof Object[]) {
            key.setIndexName(((Object[]) (Object[]) indexName)[0]);
            key.length = ((Number) ((Object[]) (Object[]) indexName)[1]).intValue();
          } else {
            key.setIndexName(indexName);
            key.length = 0;
          }
        }
        CreateIndexStatement statement = new CreateIndexStatement(option, tableName, name, uniqueNode.intValue == 1 ? Boolean.TRUE : null, indexKeys);
        return new ParseNode(15, statement);
      }
    case 356:
      {
        Object result = null;
        // Cases 356 and 357 collect index keys into a list under symbol 103 that grows on the same
        // object.
        ColumnDef key = (ColumnDef) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.append(key);
        return new ParseNode(103, list);
      }
    case 357:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        ColumnDef key = (ColumnDef) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.append(key);
        return new ParseNode(103, list);
      }
    case 358:
      {
        Object result = null;
        // The expression precedes its options on the stack, and both its text (through toString)
        // and the object itself are stored on the key from case 359.
        Object expression = ((ParseNode) stack.elementAt(top - 1)).value;
        ColumnDef key = (ColumnDef) ((ParseNode) stack.elementAt(top - 0)).value;
        key.expression = expression.toString();
        key.setValue(expression);
        return new ParseNode(104, key);
      }
    case 359:
      {
        Object result = null;
        Boolean firstOption = (Boolean) ((ParseNode) stack.elementAt(top - 3)).value;
        Boolean secondOption = (Boolean) ((ParseNode) stack.elementAt(top - 2)).value;
        Boolean descendingOption = (Boolean) ((ParseNode) stack.elementAt(top - 1)).value;
        Object filter = ((ParseNode) stack.elementAt(top - 0)).value;
        ColumnDef key = new ColumnDef();
        // Flag 1 is always set. 2 and 4 are added when the first or second option is present.
        // Example: both present give 1 | 2 | 4 = 7. Case 355 merges keys only when these flags are
        // equal.
        key.setFlags(key.getFlags() | 1);
        if (firstOption != null) {
          key.setFlags(key.getFlags() | 2);
        }
        if (secondOption != null) {
          key.setFlags(key.getFlags() | 4);
        }
        // Descending is true whenever the option is non-null, so even Boolean.FALSE counts as
        // descending.
        key.descending = new boolean[] { descendingOption != null };
        if (filter != null) {
          // A filter sets both checkExpression text and the extra value. A non-null extra value
          // stops case 355 from merging this key into a compound key.
          key.checkExpression = filter.toString();
          key.setExtraValue(filter);
        }
        return new ParseNode(105, key);
      }
    default:
      throw new Exception("Invalid action number found in internal parse table");
    }
  }


    // Reduce actions 420-449: operators, conditions, expression lists,
    // escape characters and function calls.
    private ParseNode reduceActions420To449(int action, LRParser parser, ObjectStack stack, int top)
      throws Exception {

      switch (action) {

      case 420:
      {
        Object unused = null;
        Object $$;


                // Cases 420-424, 428 and 429 combine the operands at top - 2 and top - 0 through
                // evalBinary with a fixed code, so both sides lose one-element array wrappers
                // first.
                $$ = evalBinary(1052,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 421:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1053,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 422:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1054,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 423:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1055,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 424:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1036,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 425:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                // Cases 425-427 take the operator code from the middle symbol's intValue rather
                // than a constant, so one production covers a family of operators.
                oper = ((ParseNode) stack.get(top - 1)).intValue;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 426:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                oper = ((ParseNode) stack.get(top - 1)).intValue;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 427:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                oper = ((ParseNode) stack.get(top - 1)).intValue;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 428:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1042,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 429:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1043,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 430:
      {
        Object unused = null;
        Object $$;


                // Cases 430, 431 and 433 build unary expressions with fixed codes through
                // ExpressionFactory.unary. Cases 432 and 438 pass their single value through
                // unchanged.
                $$ = ExpressionFactory.unary(1041, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 431:
      {
        Object unused = null;
        Object $$;


                $$ = ExpressionFactory.unary(1026, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 432:
      {
        Object unused = null;
        Object $$;


                $$ = ((ParseNode) stack.get(top - 0)).value;
            
                return new ParseNode(90, $$);
      }


      case 433:
      {
        Object unused = null;
        Object $$;


                $$ = ExpressionFactory.unary(1058, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 434:
      {
        Object unused = null;
        Object $$;
        Object e = ((ParseNode) stack.get(top - 2)).value;
        // A null Boolean in the middle symbol selects code 1077, and any non-null value, FALSE
        // included, selects 1076.
        boolean i = (Boolean) ((ParseNode) stack.get(top - 1)).value == null;
                $$ = ExpressionFactory.unary(i? 1077: 1076, e);
            
                return new ParseNode(90, $$);
      }


      case 435:
      {
        Object unused = null;
        Object $$;
        Object e; Boolean not; Object list;

                e = ((ParseNode) stack.get(top - 2)).value;
                not = (Boolean) ((ParseNode) stack.get(top - 1)).value;
                list = ((ParseNode) stack.get(top - 0)).value;
                // The left side is unwrapped first, so (a) IN (...) acts as a IN (...). Example:
                // (a, b) IN (...) stays a two-element array and throws. The list is also unwrapped
                // before Condition.create.
                e = unwrapSingle(e);
            
                if (e instanceof Object[])
                    throw SqlErrors.create("Syntax Error on IN expression.", 270336);
                
                $$ = Condition.create(e, not, unwrapSingle(list));
            
                return new ParseNode(90, $$);
      }


      case 436:
      {
        Object unused = null;
        Object $$;
        Boolean not;

                Object e = ((ParseNode) stack.get(top - 3)).value;
                not = (Boolean) ((ParseNode) stack.get(top - 2)).value;
                // Only checks that the operand is not a multi-value array. The result is a Boolean
                // constant, FALSE when the not-flag is null and TRUE otherwise, and no condition
                // object is built.
                if (unwrapSingle(e) instanceof Object[])
                    throw SqlErrors.create("Syntax Error on IN expression.", 270336);
            
                $$ = not == null ? Boolean.FALSE : Boolean.TRUE;
            
                return new ParseNode(90, $$);
      }


      case 437:
      {
        Object unused = null;
        Object $$;
        Object e = ((ParseNode) stack.get(top - 3)).value;
        ParseNode likeop = (ParseNode) stack.get(top - 2);
        Object pattern = ((ParseNode) stack.get(top - 1)).value;
        Character escape = (Character) ((ParseNode) stack.get(top - 0)).value;

                // The operator symbol carries two things: its intValue is the LIKE-style operator
                // code and its value is a Boolean passed as the last argument. The escape comes
                // from case 443 or 444.
                $$ = Condition.create(likeop.intValue, e,
                        pattern,
                        escape,
                        (Boolean)likeop.value
                );
            
                return new ParseNode(90, $$);
      }


      case 438:
      {
        Object unused = null;
        Object $$;


                $$ = ((ParseNode) stack.get(top - 0)).value;
            
                return new ParseNode(90, $$);
      }


      case 439:
      {
        Object unused = null;
        Object $$;
        Boolean not = (Boolean) ((ParseNode) stack.get(top - 7)).value;

                // The not-flag sits at top - 7 and the three operands at top - 5, top - 3 and top
                // - 1, passed with Boolean.TRUE. Case 440 passes null in the same last position.
                $$ = Condition.create(((ParseNode) stack.get(top - 5)).value, not, ((ParseNode) stack.get(top - 3)).value, ((ParseNode) stack.get(top - 1)).value, Boolean.TRUE);
            
                return new ParseNode(90, $$);
      }


      case 440:
      {
        Object unused = null;
        Object likeop;
        Object $$;

                // The operator value at top - 4 is passed first, with its Boolean flag at top - 3
                // and operands at top - 2 and top - 0.
                likeop = ((ParseNode) stack.get(top - 4)).value;
                $$ = Condition.create(likeop, (Boolean) ((ParseNode) stack.get(top - 3)).value,
                                 ((ParseNode) stack.get(top - 2)).value,
                                 ((ParseNode) stack.get(top - 0)).value, null);
            
                return new ParseNode(90, $$);
      }


      case 441:
      {
        Object unused = null;
        Object $$;
        ObjectArrayList list;
        Object e = ((ParseNode) stack.get(top - 0)).value;

                // Cases 441 and 442 build the expression list under symbol 113. The first element
                // starts a list of capacity 10, and later ones are appended to the same object.
                list = new ObjectArrayList(10);
                list.append(e);
                $$ = list;
                
                return new ParseNode(113, $$);
            
      }


      case 442:
      {
        Object unused = null;
        Object $$;
        ObjectArrayList list;

                list = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                list.append(((ParseNode) stack.get(top - 0)).value);
                $$ = list;

                return new ParseNode(113, $$);
            
      }


      case 443:
      {
        Object unused = null;
        Object $$;


                // Cases 443 and 444 repeat the escape handling of cases 324 and 325 for symbol 96:
                // a backslash by default, and any non-Character value throws.
                $$ = new Character('\\');
                
                return new ParseNode(96, $$);
            
      }


      case 444:
      {
        Object unused = null;
        Object $$;
        Object o = ((ParseNode) stack.get(top - 0)).value;

                if (o instanceof Character) {
                    $$ = (Character)o;
                }
                else
                    throw SqlErrors.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            
                return new ParseNode(96, $$);
            
      }


      case 445:
      {
        Object unused = null;
        Object $$;


                // The name at top - 2 and one argument at top - 1 go to SqlFunction.scalar, and
                // the result becomes symbol 96's sibling symbol 92.
                $$ = SqlFunction.scalar((String)((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 1)).value);
            
                return new ParseNode(92, $$);
      }


      case 446:
      {
        Object unused = null;
        Object $$;
        String s;
                s = (String)((ParseNode) stack.get(top - 2)).value;
                $$ = ExpressionFactory.call(s);
            
                return new ParseNode(98, $$);
      }


      case 447:
      {
        Object unused = null;
        Object $$;
                // Cases 447 and 448 differ only in the distinct flag, null or TRUE, and in the
                // name sitting one position deeper (top - 6) in the DISTINCT form. The lists and
                // trailing string keep the same offsets.
                String afilter = (String)((ParseNode) stack.get(top - 5)).value;
                Boolean  distinct = null;
                ObjectArrayList prms = (ObjectArrayList)((ParseNode) stack.get(top - 3)).value;
                ObjectArrayList group = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                String strOP  = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = ExpressionFactory.call(afilter, distinct, prms, group, strOP);
            
                return new ParseNode(98, $$);
      }


      case 448:
      {
        Object unused = null;
        Object $$;
                String afilter = (String)((ParseNode) stack.get(top - 6)).value;
                Boolean  distinct = Boolean.TRUE;
                ObjectArrayList prms = (ObjectArrayList)((ParseNode) stack.get(top - 3)).value;
                ObjectArrayList group = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                String strOP  = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = ExpressionFactory.call(afilter, distinct, prms, group, strOP);
            
                return new ParseNode(98, $$);
      }


      case 449:
      {
        Object unused = null;
        Object $$;
                String afilter = (String)((ParseNode) stack.get(top - 3)).value;
                // The same COUNT(*) rule as case 304, for symbol 98: the name is matched ignoring
                // case and one null argument slot is passed.
                if (afilter.equalsIgnoreCase("COUNT"))  
                    $$ = ExpressionFactory.call(afilter, new Object[1]);   // [0] = null
                else
                    throw SqlErrors.create("Syntax Error: COUNT(*) is only the aggregate function "
                                           + "which could use * as parameter.", 270336);
                
                
            
                return new ParseNode(98, $$);
      }


      }
      // Reached for any index in 420-449 without a returning case, and for any other index passed
      // to this block.
      throw new Exception("Invalid action number found in internal parse table");
    }


    // Reduce actions 450-459: function nodes such as timestamp and trim calls.
    private ParseNode reduceActions450To479(int action, LRParser parser, ObjectStack stack, int top)
      throws Exception {

      switch (action) {

      case 450:
      {
        Object unused = null;
        Object $$;
                String afilter;
                Object value;
                Object strOP;
                String tostr;

                // Cases 450-452 pass the name and following values to SqlFunction.create. Case 450
                // has three values, the last cast to String. Case 451 has three uncast values and
                // case 452 two.
                afilter = (String)((ParseNode) stack.get(top - 6)).value;
                strOP = ((ParseNode) stack.get(top - 4)).value;
                value = ((ParseNode) stack.get(top - 2)).value;
                tostr = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, strOP, value, tostr);
            
                return new ParseNode(98, $$);
      }


      case 451:
      {
        Object unused = null;
        Object $$;
                String afilter;
                Object value1;
                Object strOP;
                Object value2;

                afilter = (String)((ParseNode) stack.get(top - 7)).value;
                strOP = ((ParseNode) stack.get(top - 5)).value;
                value1 = ((ParseNode) stack.get(top - 3)).value;
                value2 = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, strOP, value1, value2);
            
                return new ParseNode(98, $$);
      }


      case 452:
      {
        Object unused = null;
        Object $$;
                String afilter = (String)((ParseNode) stack.get(top - 5)).value;
                Object value1 = ((ParseNode) stack.get(top - 3)).value;
                Object value2 = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, value1, value2);
            
                return new ParseNode(98, $$);
      }


      case 453:
      {
        Object unused = null;
        Object $$;
                String strOP;
                Object afilter;
                // Cases 453-455 match cases 308-310: numbers missing from the SQL default to 0,
                // and parsed ones are narrowed with intValue.
                afilter = ((ParseNode) stack.get(top - 3)).value;
                strOP = (String)((ParseNode) stack.get(top - 1)).value;
                int daoshu = 0;
                int icurr = 0;
                $$ = SqlFunction.create(afilter, strOP, daoshu, icurr);
            
                return new ParseNode(98, $$);
      }


      case 454:
      {
        Object unused = null;
        Object $$;
                String strOP;
                int daoshu;
                Object afilter;

                afilter = ((ParseNode) stack.get(top - 6)).value;
                strOP = (String)((ParseNode) stack.get(top - 4)).value;
                daoshu = ((Number)((ParseNode) stack.get(top - 2)).value).intValue();
                $$ = SqlFunction.create(afilter, strOP, daoshu, 0);
            
                return new ParseNode(98, $$);
      }


      case 455:
      {
        Object unused = null;
        Object $$;
                String strOP;
                Object afilter;
                int daoshu_1;
                int daoshu_2;

                afilter = ((ParseNode) stack.get(top - 8)).value;
                strOP = (String)((ParseNode) stack.get(top - 6)).value;
                daoshu_1 = ((Number)((ParseNode) stack.get(top - 4)).value).intValue();
                daoshu_2 = ((Number)((ParseNode) stack.get(top - 2)).value).intValue();
                $$ = SqlFunction.create(afilter, strOP, daoshu_1, daoshu_2);
            
                return new ParseNode(98, $$);
      }


      case 456:
      {
        Object unused = null;
        Object $$;
                Object afilter = ((ParseNode) stack.get(top - 1)).value;
                // One operand becomes an SqlFunction with code 103, matching the BuiltinFunction
                // form of case 311.
                $$ = new SqlFunction(103, new Object[]{afilter});
            
                return new ParseNode(98, $$);
      }


      case 457:
      {
        Object unused = null;
        Object $$;
        Object obj;
                String myTrim = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                // Cases 457-459 call trim(value, characters, mode) with the same argument choices
                // as cases 312-314: parsed characters with "BOTH", a space with a parsed mode, or
                // both parsed.
                $$ = SqlFunction.trim(obj, myTrim, "BOTH");
                
            
                return new ParseNode(98, $$);
      }


      case 458:
      {
        Object unused = null;
        Object $$;
        Object obj;

                String myTrim = " ";
                String tp = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.trim(obj, myTrim, tp);
                
            
                return new ParseNode(98, $$);
      }


      case 459:
      {
        Object unused = null;
        Object $$;
        Object obj;

                String tp = (String)((ParseNode) stack.get(top - 4)).value;
                String trim = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.trim(obj, trim, tp);
                
            
                return new ParseNode(98, $$);
      }


      }
      // Only 450-459 have cases, so indexes 460-479 routed here by dispatch end in this exception.
      throw new Exception("Invalid action number found in internal parse table");
    }

    // Actions 60 to 299 and 360 to 419 are built by NodeFactory.
    protected abstract ParseNode reduceActions60To89(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    /**
     * Each abstract block receives the raw action index, not an offset within its range, and
     * should throw for indexes it does not handle, as the blocks written here do.
     */
    protected abstract ParseNode reduceActions90To119(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions120To149(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions150To179(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions180To209(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions210To239(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions240To269(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions270To299(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions360To389(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
    protected abstract ParseNode reduceActions390To419(int actionIndex, LRParser parser, ObjectStack valueStack, int top) throws Exception;
}
