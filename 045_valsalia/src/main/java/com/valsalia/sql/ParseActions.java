package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueStack;
import com.dorlafen.parser.ParseSymbol;
import com.dorlafen.parser.ParseValue;
import com.valsalia.core.ColumnRef;
import com.valsalia.core.SqlUtil;
import com.valsalia.expr.Operand;

import java.sql.SQLException;

class ParseActions {
    ParserState parser;

    /**
     * A ColumnRef with no source is reused as it is, and the label then overwrites its name in
     * place, so the caller's object changes. Null becomes a ref whose value is the text "null"
     * with no value type. Anything else is wrapped with its toString() as the ref's text.
     */
    private static final ColumnRef wrapValue(Object value, String label) {
        ColumnRef ref;
        if (value instanceof ColumnRef && ((ColumnRef) value).getSource() == null) {
            ref = (ColumnRef) value;
        } else if (value == null) {
            ref = new ColumnRef("null");
            ref.setValue("null");
            ref.setValueType(null);
        } else {
            ref = new ColumnRef(value.toString());
            ref.setValue(value);
        }
        ref.setName(label);
        return ref;
    }

    /**
     * Only the two type codes checked below pass. Any other converted type throws with code
     * 270336, and the message shows the value as given, not as converted.
     */
    private static final Object requireBoolean(Object value, int lineNo, String expression) throws SQLException {
        Object converted = SqlUtil.convert(value, lineNo, expression);
        int typeCode = com.valsalia.sql.common.SqlTypes.typeOf(converted);
        if (typeCode == -7 || typeCode == -80298029) {
            return converted;
        }
        throw com.dorlafen.global.SqlException.create("Syntax Error: Can't confirm whether " + value +
                " is a boolean expression.", 270336);
    }

    /**
     * Targets of any other type are ignored without an error.
     */
    private static final void applyName(Object target, String name) throws SQLException {
        if (target instanceof NamedExpression) {
            ((NamedExpression) target).setName(name);
        } else if (target instanceof Operand) {
            ((Operand) target).setName(name);
        }
    }

    /**
     * Single-element arrays on either side are reduced to their element before evaluation. Other
     * arrays go through unchanged.
     */
    private Object evaluateOperator(int operator, Object left, Object right) throws SQLException {
        return SqlUtil.evaluate(operator, unwrapSingle(left), unwrapSingle(right), parser.operatorContext(), parser.operatorOptions());
    }

    /**
     * An empty array, or one with two or more elements, is returned as it is.
     */
    private static final Object unwrapSingle(Object value) {
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array.length == 1) {
                return array[0];
            }
        }
        return value;
    }

    // Each helper handles one block of 30 action numbers.
    public final ParseValue dispatchAction(int actionNo, ParseSymbol symbol, ValueStack stack, int index) throws Exception {
        // Integer division picks the block of 30: action 95 gives 95 / 30 = 3 and goes to
        // runOptionActions. Quotient 0, any negative action and anything from 480 up fall to
        // reduceBaseActions, which accepts only 0-29 and throws for the rest.
        switch (actionNo / 30) {
            case 1:
                return buildAction(actionNo, symbol, stack, index);
            case 2:
                return runStatementActions(actionNo, symbol, stack, index);
            case 3:
                return runOptionActions(actionNo, symbol, stack, index);
            case 4:
                return reduceExpression3(actionNo, symbol, stack, index);
            case 5:
                return reduceTerm(actionNo, symbol, stack, index);
            case 6:
                return reduceNew(actionNo, symbol, stack, index);
            case 7:
                return reduceCase(actionNo, symbol, stack, index);
            case 8:
                return buildExpressionNode(actionNo, symbol, stack, index);
            case 9:
                return buildInOrFunctionNode(actionNo, symbol, stack, index);
            case 10:
                return reduceExpression(actionNo, symbol, stack, index);
            case 11:
                return reduceStatement(actionNo, symbol, stack, index);
            case 12:
                return reduceGroupOne(actionNo, symbol, stack, index);
            case 13:
                return reduceGroupTwo(actionNo, symbol, stack, index);
            case 14:
                return reduceExpression2(actionNo, symbol, stack, index);
            case 15:
                return reduceTrimChar(actionNo, symbol, stack, index);
            default:
                return reduceBaseActions(actionNo, symbol, stack, index);
        }
    }

    // Actions 0-29: statement lists and the statement kinds.
    private ParseValue reduceBaseActions(int i, ParseSymbol parseSymbol, ValueStack valueStack, int i2) throws Exception {
        switch (i) {
            case 0:
                {
                Object obj = null;
                // The statement list sits one slot below the top of the stack. After
                // finishParsing() it becomes the value of symbol 0.
                StatementList statements = ((StatementList)((ParseValue)valueStack.get(i2 - 1)).value);
                parseSymbol.finishParsing();
                return new ParseValue(0, statements);
            }
            case 1:
                {
                Object obj = null;
                ExprListNode entry = ((ExprListNode)((ParseValue)valueStack.get(i2 - 0)).value);
                StatementList statements = new StatementList();
                // The new list is bound to the parser's current context. Later entries are
                // appended to this same list.
                statements.context = parser.context;
                statements.entries.add(entry);
                return new ParseValue(1, statements);
            }
            case 2:
                {
                Object obj = null;
                StatementList statements = ((StatementList)((ParseValue)valueStack.get(i2 - 1)).value);
                ExprListNode entry = ((ExprListNode)((ParseValue)valueStack.get(i2 - 0)).value);
                // This appends in place and returns the same list object, so every reduction
                // shares a single StatementList.
                StatementList result = statements;
                result.entries.add(entry);
                return new ParseValue(1, result);
            }
            case 3:
                {
                Object obj = null;
                // The rule has three parts: the node is two below the top, the entry is one below,
                // and the name value is on top.
                Object exprNode = ((ParseValue)valueStack.get(i2 - 2)).value;
                ExprListNode entry = ((ExprListNode)((ParseValue)valueStack.get(i2 - 1)).value);
                ParseValue nameValue = (ParseValue)valueStack.get(i2 - 0);
                ExprListNode result = entry;
                // This fills in the entry taken from the stack rather than a copy.
                entry.source = exprNode;
                // The name value's positions also bound the statement text below. A positive left
                // is moved back by one, so left 5 and right 12 give substring(4, 12).
                entry.name = (String)nameValue.value;
                // Without an end position the whole text is taken; otherwise the statement's own slice.
                if(nameValue.right <= 0L) entry.sql = (new StringBuffer()).append(parser.sqlText).append(";").toString();
                else entry.sql = parser.sqlText.substring((int)(nameValue.left <= 0L ? nameValue.left : nameValue.left - 1L), (int)nameValue.right);
                // Clauses and items are merged only when there is exactly one clause list per
                // statement so far, with this statement's list being the last. Otherwise both
                // fields stay unset.
                if(parser.clauseLists.size() == parser.statementIndex + 1) {
                    entry.clauses = ClauseMerger.merge((ObjectList)parser.clauseLists.get(parser.statementIndex));
                    entry.items = ListMerger.merge((ObjectList)parser.itemLists.get(parser.statementIndex));
                }
                return new ParseValue(2, result);
            }
            case 4:
                // Symbol 129 is optional. It carries null when empty and the node when present.
                return new ParseValue(129, null);
            case 5:
                {
                Object obj = null;
                Object exprNode = ((ParseValue)valueStack.get(i2 - 0)).value;
                return new ParseValue(129, exprNode);
            }
            case 6:
                {
                Object obj = null;
                // Cases 6-29 all reduce to symbol 3. Most pass the node through unchanged.
                ExpressionNode exprNode = ((ExpressionNode)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, exprNode);
            }
            case 7:
                {
                Object obj = null;
                ColumnInsertRows insertRows = ((ColumnInsertRows)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, insertRows);
            }
            case 8:
                {
                Object obj = null;
                CreateTableSql createTableSql = ((CreateTableSql)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, createTableSql);
            }
            case 9:
                {
                Object obj = null;
                // In the binary forms the Boolean is one below the top and the operand is on top.
                // The cases differ only in the operator code given to BinaryNode.
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(27, boolBase, t);
                return new ParseValue(3, b);
            }
            case 10:
                {
                Object obj = null;
                UpdateSql updateColumns = ((UpdateSql)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, updateColumns);
            }
            case 11:
                {
                Object obj = null;
                ObjectListRows rows = ((ObjectListRows)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, rows);
            }
            case 12:
                {
                Object obj = null;
                CreateIndexStatement createIndex = ((CreateIndexStatement)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, createIndex);
            }
            case 13:
                {
                Object obj = null;
                CreateTableStatement createTable = ((CreateTableStatement)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, createTable);
            }
            case 14:
                {
                Object obj = null;
                IndexDefinition indexDef = ((IndexDefinition)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, indexDef);
            }
            case 15:
                {
                Object obj = null;
                TypedValue typedValue = ((TypedValue)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, typedValue);
            }
            case 16:
                {
                Object obj = null;
                ColumnDef columnDef = ((ColumnDef)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, columnDef);
            }
            case 17:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(23, boolBase, t);
                return new ParseValue(3, b);
            }
            case 18:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(20, boolBase, t);
                return new ParseValue(3, b);
            }
            case 19:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(22, boolBase, t);
                return new ParseValue(3, b);
            }
            case 20:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(18, boolBase, t);
                return new ParseValue(3, b);
            }
            case 21:
                {
                Object obj = null;
                ColumnSpec columnSpec = ((ColumnSpec)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, columnSpec);
            }
            case 22:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(21, boolBase, t);
                return new ParseValue(3, b);
            }
            case 23:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(19, boolBase, t);
                return new ParseValue(3, b);
            }
            case 24:
                {
                Object obj = null;
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                // The unary forms take only the operand on top of the stack. They differ only in
                // the operator code.
                UnaryNode unaryNode = new UnaryNode(16, t);
                return new ParseValue(3, unaryNode);
            }
            case 25:
                {
                Object obj = null;
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                UnaryNode unaryNode = new UnaryNode(17, t);
                return new ParseValue(3, unaryNode);
            }
            case 26:
                {
                Object obj = null;
                CreateSequenceStatement s = ((CreateSequenceStatement)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, s);
            }
            case 27:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(i2 - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(i2 - 0)).value);
                BinaryNode b = new BinaryNode(26, boolBase, t);
                return new ParseValue(3, b);
            }
            case 28:
                {
                Object obj = null;
                AlterSequenceStatement s = ((AlterSequenceStatement)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, s);
            }
            case 29:
                {
                Object obj = null;
                SequenceStartNode s = ((SequenceStartNode)((ParseValue)valueStack.get(i2 - 0)).value);
                return new ParseValue(3, s);
            }
            default:
                // Reached for any action outside 0-29 that dispatchAction sends here, including
                // negative numbers and numbers of 480 and up.
                throw new Exception("Invalid action number found in internal parse table");

        }
    }
}
