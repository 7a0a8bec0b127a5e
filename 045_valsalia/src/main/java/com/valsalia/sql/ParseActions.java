/*
 * Semantic actions for a table-driven SQL parser. The parser engine calls dispatchAction with a
 * reduction number, the value stack and the index of its top, and gets back a ParseValue tagged
 * with a grammar symbol number that carries the node built for that rule. dispatchAction sends
 * each block of thirty numbers to one helper. Each helper reads right-hand-side values at top - k,
 * where k counts leftward from the last symbol, and builds statements, expressions, option maps or
 * lists from them. Many list and map actions append to the object already on the stack rather than
 * making a new one, so a single list grows as a left-recursive rule repeats. Shared ParserState is
 * read through parser (SQL text, context, per-statement and per-query lists, parameter lists,
 * flags), while state tracks subquery nesting, which action 386 raises before a subquery and
 * action 387 lowers after it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import java.util.Stack;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.parser.ParseValue;
import com.dorlafen.parser.Parser;
import com.valsalia.c.SqlValue;
import com.valsalia.c.SqlUtil;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.Expression;
import com.valsalia.expr.Operand;
import com.valsalia.expr.ParseNode;

import java.sql.SQLException;


/**
 * Holds the reduce actions for one parse; every helper returns a new ParseValue whose first
 * argument is the symbol number the parse table expects for the rule's left-hand side.
 */
class ParseActions {
    /**
     * Shared parser state read by most actions: the SQL text and its context, the per-statement
     * clause and item lists, the per-query column and merge lists, parameter lists, flags, the
     * current position and the SQL string used in error reports.
     */
    ParserState parser;

    /**
     * Turns any select-list value into a ColumnRef that carries the label. A ColumnRef whose
     * source is null is reused and renamed in place. A null value becomes a ColumnRef named "null"
     * with value "null" and a null value type. Anything else gets a new ColumnRef built from its
     * toString, with the original object kept as its value. For example, the Integer 5 with label
     * "n" becomes ColumnRef("5") holding 5 and named "n".
     */
    private static final ColumnRef wrapValue(Object value, String label) {
        ColumnRef ref;
        // A ColumnRef that has a source is not reused; it falls to the last branch and is wrapped
        // like any other object.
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
        // The label always replaces the name, so a reused ColumnRef loses the name it had before.
        ref.setName(label);
        return ref;
    }

    /**
     * Checks that a WHERE-style value is boolean. The value is first converted by
     * SqlUtil.requireValue, and the converted form is returned, so callers store the converted
     * object, not the raw one.
     */
    private static final Object requireBoolean(Object value, int lineNo, String expression) throws SQLException {
        Object converted = SqlUtil.requireValue(value, lineNo, expression);
        // typeOf classifies the converted value; only two type codes pass.
        int typeCode = com.valsalia.sql.common.SqlTypes.typeOf(converted);
        if (typeCode == -7 || typeCode == -80298029) {
            return converted;
        }
        // The message quotes the original value, not the converted one, so the user sees what was
        // written.
        throw com.dorlafen.global.SqlException.create("Syntax Error: Can't confirm whether " + value +
                " is a boolean expression.", 270336);
    }

    /**
     * Gives an alias to a select item. Only NamedExpression and Operand take a name; for any other
     * object the alias is dropped without an error.
     */
    private static final void applyName(Object target, String name) throws SQLException {
        if (target instanceof NamedExpression) {
            ((NamedExpression) target).setName(name);
        } else if (target instanceof Operand) {
            ((Operand) target).setName(name);
        }
    }

    /**
     * Binary operators are evaluated through SqlUtil with the parser's operator context and
     * options. Both operands are unwrapped first, so a parenthesized single value such as {x} is
     * treated as x.
     */
    private Object evaluateOperator(int operator, Object left, Object right) throws SQLException {
        return SqlUtil.evaluate(operator, unwrapSingle(left), unwrapSingle(right), parser.operatorContext(), parser.operatorOptions());
    }

    /**
     * Returns the only element of a one-element Object[] and every other value unchanged. For
     * example, {7} gives 7, while {7, 8} and an empty array stay arrays, and null stays null.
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
    public final ParseValue dispatchAction(int actionNo, Parser symbol, Stack stack, int index) throws Exception {
        // Integer division picks the helper. For example, action 47 gives 47 / 30 = 1 and goes to
        // buildAction, and action 452 gives 15 and goes to reduceTrimChar. Numbers 0 to 29 give 0
        // and take the default branch. Any number of 480 or more, or below -29, also lands in the
        // default branch, and reduceBaseActions rejects it because it only knows 0 to 29.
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
            // Block 0 and every unknown block go to reduceBaseActions, which throws for anything
            // it does not list.
            default:
                return reduceBaseActions(actionNo, symbol, stack, index);
        }
    }

    // Actions 0-29: statement lists and the statement kinds.
    private ParseValue reduceBaseActions(int action, Parser parseSymbol, Stack valueStack, int top) throws Exception {
        // Each case reads its symbols with valueStack.get(top - k), where k = 0 is the rightmost
        // symbol of the rule. Cases 6 to 29 mostly wrap an already built statement object under
        // symbol 3, so every statement kind reaches the list rules as the same symbol.
        switch (action) {
            case 0:
                {
                Object obj = null;
                // The statement list sits one below the top; the top symbol itself is not read.
                ParsedSql statements = ((ParsedSql)((ParseValue)valueStack.get(top - 1)).value);
                // finishParsing is called on the parse symbol before the finished ParsedSql is
                // handed back, so the engine is told the input is done at the start rule.
                parseSymbol.finishParsing();
                return new ParseValue(0, statements);
            }
            case 1:
                {
                Object obj = null;
                SqlStatement entry = ((SqlStatement)((ParseValue)valueStack.get(top - 0)).value);
                // The first statement starts a new ParsedSql, which takes the parser's context;
                // later statements are added by case 2.
                ParsedSql statements = new ParsedSql();
                statements.context = parser.context;
                statements.statements.add(entry);
                return new ParseValue(1, statements);
            }
            case 2:
                {
                Object obj = null;
                ParsedSql statements = ((ParsedSql)((ParseValue)valueStack.get(top - 1)).value);
                SqlStatement entry = ((SqlStatement)((ParseValue)valueStack.get(top - 0)).value);
                // The same ParsedSql object is extended and passed up again, so a script of n
                // statements builds one list of n entries.
                ParsedSql result = statements;
                result.statements.add(entry);
                return new ParseValue(1, result);
            }
            case 3:
                {
                Object obj = null;
                // The three symbols are the statement source at top-2, the statement at top-1 and
                // the name token at top, whose left and right fields give character positions in
                // the SQL text.
                Object exprNode = ((ParseValue)valueStack.get(top - 2)).value;
                SqlStatement entry = ((SqlStatement)((ParseValue)valueStack.get(top - 1)).value);
                ParseValue nameValue = (ParseValue)valueStack.get(top - 0);
                SqlStatement result = entry;
                entry.source = exprNode;
                // The name token's positions also cut out the statement text below. For example,
                // left 5 and right 20 give sqlText.substring(4, 20), left 0 and right 20 give
                // substring(0, 20), and any right of 0 or less takes the whole text with ";"
                // added.
                entry.name = (String)nameValue.value;
                // Without an end position the whole text is taken; otherwise the statement's own slice.
                if(nameValue.right <= 0L) entry.sql = (new StringBuffer()).append(parser.sqlText).append(";").toString();
                else entry.sql = parser.sqlText.substring((int)(nameValue.left <= 0L ? nameValue.left : nameValue.left - 1L), (int)nameValue.right);
                // Clauses and items are merged into the statement only when the parser holds
                // exactly statementIndex + 1 clause lists, so the list for this statement is the
                // last one. For example, statementIndex 0 and one list merges list 0; with two
                // lists nothing is merged and the fields keep what the statement already had.
                if(parser.clauseLists.size() == parser.statementIndex + 1) {
                    entry.clauses = ClauseMerger.merge((ObjectList)parser.clauseLists.get(parser.statementIndex));
                    entry.items = ListMerger.merge((ObjectList)parser.itemLists.get(parser.statementIndex));
                }
                return new ParseValue(2, result);
            }
            case 4:
                // An empty optional part gives symbol 129 with a null value; case 5 passes the
                // present value through unchanged.
                return new ParseValue(129, null);
            case 5:
                {
                Object obj = null;
                Object exprNode = ((ParseValue)valueStack.get(top - 0)).value;
                return new ParseValue(129, exprNode);
            }
            case 6:
                {
                Object obj = null;
                // Cases 6, 7, 8 and the other pass-through cases cast the top value to the
                // expected class, so a wrong object on the stack fails here with a
                // ClassCastException rather than later.
                ExpressionNode exprNode = ((ExpressionNode)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, exprNode);
            }
            case 7:
                {
                Object obj = null;
                ColumnInsertRows insertRows = ((ColumnInsertRows)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, insertRows);
            }
            case 8:
                {
                Object obj = null;
                CreateTableSql createTableSql = ((CreateTableSql)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, createTableSql);
            }
            case 9:
                {
                Object obj = null;
                // In the binary forms the Boolean is one below the top and the operand is on top.
                // The cases differ only in the statement code given to DropStatement.
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                // Each DROP form gets its own statement code; the same pattern repeats in cases
                // 17, 18, 19, 20, 22, 23, 27 and in case 40.
                DropStatement b = new DropStatement(27, boolBase, t);
                return new ParseValue(3, b);
            }
            case 10:
                {
                Object obj = null;
                UpdateSql updateColumns = ((UpdateSql)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, updateColumns);
            }
            case 11:
                {
                Object obj = null;
                ObjectListRows rows = ((ObjectListRows)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, rows);
            }
            case 12:
                {
                Object obj = null;
                CreateIndexStatement createIndex = ((CreateIndexStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, createIndex);
            }
            case 13:
                {
                Object obj = null;
                ConstraintStatement createTable = ((ConstraintStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, createTable);
            }
            case 14:
                {
                Object obj = null;
                TableDataStatement indexDef = ((TableDataStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, indexDef);
            }
            case 15:
                {
                Object obj = null;
                TypedValue typedValue = ((TypedValue)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, typedValue);
            }
            case 16:
                {
                Object obj = null;
                CreateDatabaseStatement columnDef = ((CreateDatabaseStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, columnDef);
            }
            case 17:
                {
                Object obj = null;
                // Same shape as case 9: the Boolean below the top and the operand on top, with
                // statement code 23.
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(23, boolBase, t);
                return new ParseValue(3, b);
            }
            case 18:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(20, boolBase, t);
                return new ParseValue(3, b);
            }
            case 19:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(22, boolBase, t);
                return new ParseValue(3, b);
            }
            case 20:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(18, boolBase, t);
                return new ParseValue(3, b);
            }
            case 21:
                {
                Object obj = null;
                ColumnSpec columnSpec = ((ColumnSpec)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, columnSpec);
            }
            case 22:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(21, boolBase, t);
                return new ParseValue(3, b);
            }
            case 23:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(19, boolBase, t);
                return new ParseValue(3, b);
            }
            case 24:
                {
                Object obj = null;
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                // The single-operand table commands take only the operand on top; cases 24 and 25
                // differ only in the code 16 or 17.
                TableCommand unaryNode = new TableCommand(16, t);
                return new ParseValue(3, unaryNode);
            }
            case 25:
                {
                Object obj = null;
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                TableCommand unaryNode = new TableCommand(17, t);
                return new ParseValue(3, unaryNode);
            }
            case 26:
                {
                Object obj = null;
                CreateSequenceStatement s = ((CreateSequenceStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, s);
            }
            case 27:
                {
                Object obj = null;
                Boolean boolBase = ((Boolean)((ParseValue)valueStack.get(top - 1)).value);
                Operand t = ((Operand)((ParseValue)valueStack.get(top - 0)).value);
                DropStatement b = new DropStatement(26, boolBase, t);
                return new ParseValue(3, b);
            }
            case 28:
                {
                Object obj = null;
                AlterSequenceStatement s = ((AlterSequenceStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, s);
            }
            case 29:
                {
                Object obj = null;
                TransactionStatement s = ((TransactionStatement)((ParseValue)valueStack.get(top - 0)).value);
                return new ParseValue(3, s);
            }
            default:
                // Reached for numbers outside 0 to 29, including every number dispatchAction could
                // not place in a block.
                throw new Exception("Invalid action number found in internal parse table");

        }
    }


  /**
   * The parser state to which these actions belong.
   */

  /**
   * Perform a specified parsing action.
   * @param productionNumber the production to use for the reduction.
   * @param tokenFactory not used by these actions.
   * @param attributes the stack of symbols of the production being reduced.
   * @param top the index in the <code>attributes</code> stack of the top
   *    of the stack.
   * @return the symbol produced by the reduction.
   */
  private ParseValue buildAction(int productionNumber,
                                Parser tokenFactory,
                                Stack attributes, int top)
      throws Exception {
      ParseValue retVal ;
    // Unlike most other helpers, every case here assigns retVal and breaks, and the single return
    // sits after the switch.
    switch (productionNumber) {
      case 30 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      BeginStatement cn = (BeginStatement) tokenRHS0.value;

        // Cases 30 to 39 wrap the ready statement node under symbol 3, like the pass-through cases
        // of reduceBaseActions.
        retVal = new ParseValue(3,cn);
      break;
      }
      case 31 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      EmptyStatement es = (EmptyStatement) tokenRHS0.value;

        retVal = new ParseValue(3,es);
      break;
      }
      case 32 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      TextNode fs = (TextNode) tokenRHS0.value;

        retVal = new ParseValue(3,fs);
      break;
      }
      case 33 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      String elseClause = (String) tokenRHS0.value;

        // The string on top is stored in a TextNode tagged 155; case 34 does the same with tag
        // 156, so only the tag tells the two forms apart.
        TextNode node = new TextNode(155,elseClause);
        retVal = new ParseValue(3,node);
      break;
      }
      case 34 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      String elsifClause = (String) tokenRHS0.value;

        TextNode node = new TextNode(156,elsifClause);
        retVal = new ParseValue(3,node);
      break;
      }
      case 35 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      Comment4SqlExpr cmt = (Comment4SqlExpr) tokenRHS0.value;

        retVal = new ParseValue(3,cmt);
      break;
      }
      case 36 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      ProcedureCall fc = (ProcedureCall) tokenRHS0.value;

        retVal = new ParseValue(3,fc);
      break;
      }
      case 37 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      SetStatement pln = (SetStatement) tokenRHS0.value;

        retVal = new ParseValue(3,pln);
      break;
      }
      case 38 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      SqlStatement el = (SqlStatement) tokenRHS0.value;

        retVal = new ParseValue(3,el);
      break;
      }
      case 39 : {
      ParseValue tokenRHS0;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      SubqueryNode sqn = (SubqueryNode) tokenRHS0.value;

        retVal = new ParseValue(3,sqn);
      break;
      }
      case 40 : {
      ParseValue tokenNONB_LIT3or4;
      ParseValue tokenNONB_LIT1or2;
      Boolean maybeExists;
      Operand sqn;

      tokenNONB_LIT3or4 = (ParseValue) ( attributes.get((top - 1)));
      maybeExists = (Boolean) tokenNONB_LIT3or4.value;

      tokenNONB_LIT1or2 = (ParseValue) ( attributes.get((top - 0)));
      sqn = (Operand) tokenNONB_LIT1or2.value;

       // Another DROP form, with statement code 25 and the same Boolean-then-operand layout as
       // case 9.
       DropStatement where_bin_node = new DropStatement(25,maybeExists,sqn);
      retVal = new ParseValue(3,
               where_bin_node);
      break;
      }
      case 41 : {
      ParseValue tokenNONB_LIT3or4;
      ParseValue tokenNONB_LIT2or2;
      ParseValue tokenNONB_LIT1or2;
      Boolean negated;
      Operand lhs;
      Operand rhs;

      // Get the negated bit.
      tokenNONB_LIT3or4 = (ParseValue) ( attributes.get((top - 3)));
      // The rule has four symbols; the one at top-1 sits between the two operands and is never
      // read.
      negated = (Boolean) tokenNONB_LIT3or4.value;

      // Get the LHS expr
      tokenNONB_LIT2or2 = (ParseValue) ( attributes.get((top - 2)));
      lhs = (Operand) tokenNONB_LIT2or2.value;

      // Get the RHS expr
      tokenNONB_LIT1or2 = (ParseValue) ( attributes.get((top - 0)));
      rhs = (Operand) tokenNONB_LIT1or2.value;

       // Cases 41 to 44 share this layout and differ only in the TableCommand code: 10, 9, 12 and
       // 11.
       TableCommand tern_node = new TableCommand(10,negated,lhs,rhs);
      retVal = new ParseValue(3,
               tern_node);
      break;
      }
      case 42 : {
      ParseValue tokenNONB_LIT2or1;
      ParseValue tokenNONB_LIT2or2;
      ParseValue tokenNONB_LIT1or2;
      Boolean negated;
      Operand sqn;
      Operand rhs;

      // Get the negated bit.
      tokenNONB_LIT2or1 = (ParseValue) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT2or1.value;

      // Get the LHS expr
      tokenNONB_LIT2or2 = (ParseValue) ( attributes.get((top - 2)));
      sqn = (Operand) tokenNONB_LIT2or2.value;

      // Get the RHS expr
      tokenNONB_LIT1or2 = (ParseValue) ( attributes.get((top - 0)));
      rhs = (Operand) tokenNONB_LIT1or2.value;

       TableCommand comp_node = new TableCommand(9,negated,sqn,rhs);
      retVal = new ParseValue(3,
               comp_node);
      break;
      }
      case 43 : {
      ParseValue tokenNONB_LIT3or4;
      ParseValue tokenNONB_LIT2or2;
      ParseValue tokenNONB_LIT1or2;
      Boolean negated;
      Operand lhs;
      Operand rhs;


      // Get the negated bit.
      tokenNONB_LIT3or4 = (ParseValue) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT3or4.value;

      // Get LHS
      tokenNONB_LIT2or2 = (ParseValue) ( attributes.get((top - 2)));
      lhs = (Operand) tokenNONB_LIT2or2.value;

      // Get RHS
      tokenNONB_LIT1or2 = (ParseValue) ( attributes.get((top - 0)));
      rhs = (Operand) tokenNONB_LIT1or2.value;

       TableCommand tern_node = new TableCommand(12,negated,lhs,rhs);
      retVal = new ParseValue(3,
               tern_node);
      break;
      }
      case 44 : {
      ParseValue tokenNONB_LIT2or1;
      ParseValue tokenNONB_LIT2or2;
      ParseValue tokenNONB_LIT1or2;
      Boolean negated;
      Operand lhs;
      Operand rhs;

      // Get negated
      tokenNONB_LIT2or1 = (ParseValue) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT2or1.value;

      // Get LHS
      tokenNONB_LIT2or2 = (ParseValue) ( attributes.get((top - 2)));
      lhs = (Operand) tokenNONB_LIT2or2.value;

      // Get RHS
      tokenNONB_LIT1or2 = (ParseValue) ( attributes.get((top - 0)));
      rhs = (Operand) tokenNONB_LIT1or2.value;

       TableCommand comp_node = new TableCommand(11,negated,lhs,rhs);
      retVal = new ParseValue(3,
               comp_node);
      break;
      }
      case 45 : {
      // Takes nothing from the stack and returns a new empty Comment4SqlExpr under symbol 9.
      Comment4SqlExpr ce =
              new Comment4SqlExpr();

      retVal = new ParseValue(9,
               ce);
      break;
      }
      case 46 : {
      ParseValue tokenRHS1;
      ParseValue tokenRHS3;
      Operand afs = null;
      Object elr = null;

      // The operand is one below the top and the row source is on top; the row source is kept as a
      // plain Object, so any kind of row value is accepted here.
      tokenRHS1 = (ParseValue) ( attributes.get((top - 1)));
      afs = (Operand) tokenRHS1.value;


      tokenRHS3 = (ParseValue) ( attributes.get((top - 0)));
      elr = tokenRHS3.value;

          retVal = new ParseValue(7,
                 (Object)(new ObjectListRows(afs,elr)));
      break;
      }
      case 47 : {
      ParseValue tokenRHS1;
      ParseValue tokenRHS3;
      ParseValue tokenRHS1or1;
      ObjectList rs = null;
      // The first list is at top-3 and the second at top-1; the symbols at top-2 and top-1's
      // neighbour at top carry a separator and the trailing condition, and only the condition at
      // top is read.
      tokenRHS1 = (ParseValue) ( attributes.get((top - 3)));
      rs = (ObjectList) tokenRHS1.value;

      tokenRHS3 = (ParseValue) ( attributes.get((top - 1)));
      ObjectList cn = (ObjectList) tokenRHS3.value;
      tokenRHS1or1 = (ParseValue) ( attributes.get((top - 0)));
      Object wc = tokenRHS1or1.value;

          // The condition at top may be null when it was left out; it is passed on as is.
          retVal = new ParseValue(8,
                 (new UpdateSql(rs,cn,wc)));
      break;
      }
      case 48 : {
      ParseValue tokenRHS1;
      ObjectList rs = null;
      tokenRHS1 = (ParseValue) ( attributes.get((top - 0)));
      rs = (ObjectList) tokenRHS1.value;

          // A single assignment list becomes a SetStatement under symbol 27.
          retVal = new ParseValue(27,
                 new SetStatement(rs));
      break;
      }
      case 49 : {
      ParseValue tokenRHS1;
      ParseValue tokenRHS2;
      ObjectList cn;
      ColumnRef dt;

      // Get names
      tokenRHS1 = (ParseValue) ( attributes.get((top - 1)));
      cn = (ObjectList) tokenRHS1.value;

      tokenRHS2 = (ParseValue) ( attributes.get((top - 0)));
      // The declared type arrives already built as a ColumnRef, in contrast to case 50, which
      // builds it from text.
      dt = (ColumnRef) tokenRHS2.value;

          retVal = new ParseValue(28,
                 (new DeclareStatement(cn,dt)));
      break;
      }
      case 50 : {
      ParseValue tokenRHS1;
      ParseValue tokenRHS2;
      ObjectList cn;
      String ln;

      // Get names
      tokenRHS1 = (ParseValue) ( attributes.get((top - 1)));
      cn = (ObjectList) tokenRHS1.value;

      tokenRHS2 = (ParseValue) ( attributes.get((top - 0)));
      // The string on top is given to JsonParser.parse together with a boolean taken from flag bit
      // 8 of the parser, and the parse result becomes the declared value of the DeclareStatement.
      ln = (String) tokenRHS2.value;

          // Flag 8 of the parser state is passed on as the last argument
          retVal = new ParseValue(28,
                 (new DeclareStatement(cn,JsonParser.parse(ln,false,(parser.getFlags() & 8) != 0))));
      break;
      }
      case 51 : {
      ParseValue tokenRHS0;
      Object[] asp = null;
      ObjectList retVect = null;

      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS0.value;
      // Starts a list of assignment pairs with room for 10; case 52 appends the next pairs to this
      // same list.
      retVect = new ObjectList(10);
      retVect.add(asp);
      retVal = new ParseValue(50,
               (Object)retVect);
      break;
      }
      case 52 : {
      ParseValue tokenRHS0;
      ParseValue tokenRHS2;
      Object[] asp = null;
      ObjectList csp = null;

      tokenRHS0 = (ParseValue) ( attributes.get((top - 2)));
      csp = (ObjectList) tokenRHS0.value;

      tokenRHS2 = (ParseValue) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS2.value;

      // Appends in place and returns the same list, so every pair of the clause ends up in one
      // ObjectList; the symbol at top-1 is not read.
      csp.add(asp);

      retVal = new ParseValue(50,
               csp);
      break;
      }
      case 53 : {
      ParseValue tokenRHS0;
      Object[] asp = null;
      Object[] retVect = null;
      ObjectList retVector = null;

      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS0.value;

      // Turns one {target, value} pair into {list of one target, value}. For example, {a, 5}
      // becomes {[a], 5}, so single and multi-target assignments reach case 54 in the same shape.
      retVector = new ObjectList(1);
      retVector.add(asp[0]);
      retVect = new Object[2];
      retVect[0] = retVector;
      retVect[1] = asp[1];

      retVal = new ParseValue(53,
               (Object)retVect);
      break;
      }
      case 54 : {
      ParseValue tokenRHS0;
      ParseValue tokenRHS2;
      ObjectList retVector = null;
      Object asp = null;
      Object[] retVect = null;
      // The target list is four symbols down and the value is on top; the symbols between them are
      // not read.
      tokenRHS0 = (ParseValue) ( attributes.get((top - 3)));
      retVector = (ObjectList) tokenRHS0.value;

      tokenRHS2 = (ParseValue) ( attributes.get((top - 0)));
      asp = tokenRHS2.value;

      // The pair keeps the same list object that was on the stack.
      retVect = new Object[2];
      retVect[0] = retVector;
      retVect[1] = asp;

      retVal = new ParseValue(53,
               (Object)retVect);
      break;
      }
      case 55 : {
      ParseValue tokenRHS0;
      Object nonCol = null, colV = null;
      Object[] retVect = null;

      // The target is two below the top and the assigned value is on top.
      tokenRHS0 = (ParseValue) ( attributes.get((top - 2)));
      nonCol = tokenRHS0.value;

      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      colV = tokenRHS0.value;

      // A compound target is folded into the value expression and
      // replaced by the identifier of its column.
      if (nonCol instanceof ParseNode) {
        ParseNode nc_pn = (ParseNode) nonCol;
        // Kinds 1101, 1105 and 1201 move the compound part of the target into the value; any other
        // kind leaves both the target and the value as they are.
        switch (nc_pn.kind) {
          case 1101:
            // For kind 1101 the node's args are wrapped in braces into a string, so args a,b give
            // the middle element "{a,b}", and the result is ExprNode 244 over {column, "{a,b}",
            // old value}.
            colV = new ExprNode( 244,new Object[]{ nc_pn.target,
                          new StringBuffer().append("{").append(nc_pn.args).append("}").toString(), colV });
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          case 1105:
            // Kind 1105 builds the same ExprNode 244 but passes the args unchanged.
            colV = new ExprNode( 244,new Object[]{ nc_pn.target,
                          nc_pn.args, colV });
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          case 1201:
            // Kind 1201 keeps the whole node inside ExprNode 246 together with the value.
            colV = new ExprNode( 246, new Object[]{nonCol, colV} );
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          default:
        }
      }

      // After the fold, the first slot holds the target column's Identifier (or the unchanged
      // target) and the second the value, under symbol 52.
      retVect = new Object[2];

      retVect[0] = nonCol;
      retVect[1] = colV;
      retVal = new ParseValue(52,
               (Object)retVect);
      break;
      }
      case 56 : {
      ParseValue tokenRHS0;
      Identifier nci = null;
      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      // A plain column identifier passes through as symbol 54.
      nci = (Identifier) tokenRHS0.value;

          retVal = new ParseValue(54,
                 (Object)nci);
      break;
      }
      case 57 : {
      ParseValue tokenRHS0;
      ParseValue tokenRHS2;
      Object nci = null;
      Number index = null;
      Object target;
      Object[] args;

      // The column or earlier node is at top-3 and the number at top-1; the symbols at top-2 and
      // top are not read.
      tokenRHS0 = (ParseValue) ( attributes.get((top - 3)));
      nci = tokenRHS0.value;

      tokenRHS2 = (ParseValue) ( attributes.get((top - 1)));
      index = (Number) tokenRHS2.value;

      // Append to an existing 1201 node, or start a new one on the column
      if (nci instanceof ParseNode && ((ParseNode) nci).kind == 1201) {
        ParseNode nc_pn = (ParseNode) nci;
        target = nc_pn.target;
        // The new index is passed with the node's args to PrimitiveArrays.append, and the node's
        // target column is kept.
        args = PrimitiveArrays.append((Object[]) nc_pn.args, index);
      } else {
        target = new ColumnRef((Identifier) nci);
        args = new Object[]{index};
      }

          // A new 1201 node is built each time rather than the old one being changed; for a plain
          // column the first index starts the argument array, so a[1] gives args {1}.
          ParseNode node = new ParseNode(1201, target, args);
          retVal = new ParseValue(54,
                 (Object)node);
      break;
      }
      case 58 : {
      ParseValue tokenRHS2;
      ParseValue tokenCOLUMNEXPRTAIL;
      ParseValue tokenRHS0;
      Identifier nci = null;
      String ct = null;
      // The column identifier is at top-2, the operator token at top-1 and the key text on top.
      tokenRHS0 = (ParseValue) ( attributes.get((top - 2)));
      nci = (Identifier) tokenRHS0.value;

      tokenCOLUMNEXPRTAIL = (ParseValue) ( attributes.get((top - 1)));

      tokenRHS2 = (ParseValue) ( attributes.get((top - 0)));
      ct = (String) tokenRHS2.value;

          ParseNode lhs;
          // The operator token's intValue decides the node kind: 1101 and 1105 both build a
          // ParseNode of that kind over a new ColumnRef and the key text, and any other value is
          // rejected.
          if(tokenCOLUMNEXPRTAIL.intValue != 1101){
            if(tokenCOLUMNEXPRTAIL.intValue == 1105){
               lhs = new ParseNode(tokenCOLUMNEXPRTAIL.intValue,new ColumnRef(nci),ct);
            }else{
               // Thrown for every other operator kind, so only these two forms can appear on the
               // left of an assignment.
               throw ErrorFactory.create( "Syntax Error: Only #> can be used for set value for column in SQL.", 270336);
            }
          }else{
            lhs = new ParseNode(tokenCOLUMNEXPRTAIL.intValue,new ColumnRef(nci),ct);
          }

          retVal = new ParseValue(54,
                 (Object)lhs);
      break;
      }
      case 59 : {
      ParseValue tokenRHS0;
      String asp = null;
      ObjectList retVect = null;

      tokenRHS0 = (ParseValue) ( attributes.get((top - 0)));
      asp = (String) tokenRHS0.value;
      // Starts a name list with room for 10 under symbol 51; case 60 appends later names.
      retVect = new ObjectList(10);
      retVect.add(asp);
      retVal = new ParseValue(51,
               (Object)retVect);
      break;
      }
      default:{
        throw new Exception(  "Invalid action number found in internal parse table");}
    } /* switch */
    return retVal;
  }



    // Reductions 60 to 89: query lists, set operations, inserts and sequence statements.
    private ParseValue runStatementActions(int action, Parser parsesymbol, Stack stack, int top)
            throws Exception {
        // Values are read with stack.elementAt, which gives the same entries as get on a Stack; as
        // elsewhere, top - 0 is the rightmost symbol.
        switch (action) {
            case 60: {
                Object result = null;
                ObjectList names = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                String name = (String) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectList list = names;
                // Appends in place and returns the same list; the separator at top-1 is not read.
                list.add(name);
                return new ParseValue(51, list);
            }

            case 61: {
                Object result = null;
                Object[] row = (Object[]) ((ParseValue) stack.elementAt(top - 0)).value;
                // Cases 61 and 62 build the list of rows under symbol 49 in the same
                // start-then-append way.
                ObjectList list = new ObjectList(10);
                list.add(row);
                return new ParseValue(49, list);
            }

            case 62: {
                Object result = null;
                ObjectList rows = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object[] row = (Object[]) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectList list = rows;
                list.add(row);
                return new ParseValue(49, list);
            }

            case 63: {
                Object result = null;
                ExpressionNode expressionnode = (ExpressionNode) ((ParseValue) stack.elementAt(top - 3)).value;
                ObjectList orderList = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object[] limitArgs = (Object[]) ((ParseValue) stack.elementAt(top - 1)).value;
                Boolean forUpdate = (Boolean) ((ParseValue) stack.elementAt(top - 0)).value;
                // The ORDER BY list and the limit arguments are stored on the node already built
                // for the query body, so this rule completes it rather than making a new one.
                expressionnode.orderList = orderList;
                expressionnode.limitArgs = limitArgs;
                // Any non-null Boolean marks FOR UPDATE; the value itself is not inspected.
                if (forUpdate != null) {
                    // FOR UPDATE is refused when the query has a join clause or more than one
                    // table.
                    if (expressionnode.joinClause != null || expressionnode.tables.size() > 1)
                        throw SqlException.create("Syntax Error: FOR UPDATE can only be used for one table.", 0x42000);
                    // Type 70 is set only on this path, so a query without FOR UPDATE keeps the
                    // type it had.
                    expressionnode.type = 70;
                }
                // Column references and merge items are merged only when there are exactly
                // queryLevel + 1 lists, i.e. this query's list is the last one. For example,
                // queryLevel 2 with 3 lists merges list 2; with 4 lists nothing is merged.
                if (parser.columnRefLists.size() == parser.queryLevel + 1) {
                    expressionnode.columnRefs = ColumnRef.merge(expressionnode.columnRefs,
                            (ObjectList) parser.columnRefLists.get(parser.queryLevel));
                    // Both merges combine the node's own entries with the level's list, while case
                    // 72 replaces the node's entries.
                    expressionnode.mergedItems = ListMerger.merge(
                            expressionnode.mergedItems, (ObjectList) parser.mergeLists.get(parser.queryLevel));
                }
                return new ParseValue(12, expressionnode);
            }

            case 64: {
                Object result = null;
                ExpressionNode expressionnode1 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(13, expressionnode1);
            }

            case 65: {
                Object result = null;
                ExprNode exprNode = (ExprNode) ((ParseValue) stack.elementAt(top - 0)).value;
                // A bare ExprNode is wrapped into a new ExpressionNode so both alternatives reach
                // symbol 13 as the same class.
                ExpressionNode expressionnode1 = new ExpressionNode(exprNode);
                return new ParseValue(13, expressionnode1);
            }

            case 66: {
                Object result = null;
                ExpressionNode left = (ExpressionNode) ((ParseValue) stack.elementAt(top - 2)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                // Case 66 starts a set-operation chain: a new ExprNode joins the two queries with
                // the operator token's intValue.
                ExprNode combined = new ExprNode(left, operator.intValue, right);
                return new ParseValue(14, combined);
            }

            case 67: {
                Object result = null;
                ExprNode combined = (ExprNode) ((ParseValue) stack.elementAt(top - 2)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                // Case 67 adds one more query to the existing chain in place and returns the same
                // node.
                combined.append(operator.intValue, right);
                return new ParseValue(14, combined);
            }

            case 68: {
                Object result = null;
                // The left chain is three symbols down; the symbol at top-2 is not read.
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 3)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 1);
                ExpressionNode right = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                ExprNode combined = new ExprNode(left, operator.intValue, right);
                return new ParseValue(14, combined);
            }

            case 69: {
                Object result = null;
                // The left node is at top-4, the operator at top-3 and the right node at top-1;
                // the symbols at top-2 and top are not read.
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 4)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 3);
                ExprNode right = (ExprNode) ((ParseValue) stack.elementAt(top - 1)).value;
                // The right node is added to the left chain in place, whereas cases 66, 68 and 70
                // create a new ExprNode.
                left.append(operator.intValue, right);
                return new ParseValue(14, left);
            }

            case 70: {
                Object result = null;
                // The left node is at top-5 and the right at top-1; only the operator at top-3 is
                // read between them.
                ExprNode left = (ExprNode) ((ParseValue) stack.elementAt(top - 5)).value;
                ParseValue operator = (ParseValue) stack.elementAt(top - 3);
                ExprNode right = (ExprNode) ((ParseValue) stack.elementAt(top - 1)).value;
                ExprNode combined = new ExprNode(left, operator.intValue, right);
                return new ParseValue(14, combined);
            }

            case 71: {
                Object result = null;
                ExpressionNode expressionnode2 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(11, expressionnode2);
            }

            case 72: {
                Object result = null;
                // Eight symbols are involved; the query node is at top-7 and the symbol at top-6
                // is not read.
                ExpressionNode expressionnode3 = (ExpressionNode) ((ParseValue) stack.elementAt(top - 7)).value;
                ObjectList orderList = (ObjectList) ((ParseValue) stack.elementAt(top - 5)).value;
                Object second = ((ParseValue) stack.elementAt(top - 4)).value;
                Object[] values = (Object[]) ((ParseValue) stack.elementAt(top - 3)).value;
                ObjectList list = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Boolean flag = (Boolean) ((ParseValue) stack.elementAt(top - 1)).value;
                Object last = ((ParseValue) stack.elementAt(top - 0)).value;
                // withClauses returns the node to keep, and it replaces the variable because it
                // may not be the object that was on the stack.
                expressionnode3 = expressionnode3.withClauses(orderList, second, values, list, flag, last);
                // The same last-list rule as case 63, but here the node's column references and
                // merge items are replaced by the level's lists instead of merged with them.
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
                // The keyword token at top-4 is read but not used; only the four values after it
                // go into the node.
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
                // Without a column list the column slot is null; case 75 reads the list two below
                // the top.
                ColumnInsertRows columninsertrows = new ColumnInsertRows(operand1, null, rows);
                return new ParseValue(6, columninsertrows);
            }

            case 75: {
                Object result = null;
                // The table is at top-4, the columns at top-2 and the rows on top; the symbols at
                // top-3 and top-1 are not read.
                Operand operand2 = (Operand) ((ParseValue) stack.elementAt(top - 4)).value;
                ObjectList columns = (ObjectList) ((ParseValue) stack.elementAt(top - 2)).value;
                Object rows = ((ParseValue) stack.elementAt(top - 0)).value;
                ColumnInsertRows columninsertrows = new ColumnInsertRows(operand2, columns, rows);
                return new ParseValue(6, columninsertrows);
            }

            case 76: {
                Object result = null;
                // Cases 76 to 78 let the row source be a list, a query node or a SqlValue, all
                // under symbol 41.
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
                // The option map may be null when no options were given. Key 136 is rejected here
                // with the RESTART message.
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
                // Key 134 is rejected here with the START message, so CREATE and ALTER each refuse
                // one option the other allows.
                if (hashtable1 != null && hashtable1.containsKey(134))
                    throw SqlException.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 0x42000);
                AlterSequenceStatement altersequencestatement = new AlterSequenceStatement(
                        operand, hashtable1);
                return new ParseValue(21, altersequencestatement);
            }

            case 81:
                // No options gives symbol 122 with a null map; case 82 passes the map through.
                return new ParseValue(122, null);

            case 82: {
                Object result = null;
                ObjectMap hashtable2 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                return new ParseValue(122, hashtable2);
            }

            case 83: {
                Object result = null;
                // The value on top is itself a ParseValue whose intValue is the option key and
                // whose value is the option value.
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectMap hashtable3 = new ObjectMap();
                // Starts a new option map with the first option; case 84 adds further ones to the
                // same map.
                SequenceOptions.setOption(hashtable3, option.intValue, option.value);
                return new ParseValue(123, hashtable3);
            }

            case 84: {
                Object result = null;
                // The map is one below the top and the next option on top.
                ObjectMap hashtable3 = (ObjectMap) ((ParseValue) stack.elementAt(top - 1)).value;
                ParseValue option = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                SequenceOptions.setOption(hashtable3, option.intValue,
                        option.value);
                return new ParseValue(123, hashtable3);
            }

            case 85: {
                Object result = null;
                // Cases 85 to 92 pass the option ParseValue through under symbol 121 unchanged,
                // whatever kind of option it is.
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

            default:
                // Reached only for numbers 60 to 89 that have no case here, which the switch above
                // does not leave.
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    // Reductions 90 to 119: sequence option values and cursor statements.
    private ParseValue runOptionActions(int action, Parser parsesymbol, Stack stack, int top)
            throws Exception {
        // Cases 93 to 104 fill in a sequence option: they reuse the keyword token's ParseValue and
        // replace only its value, so its intValue later serves as the option key when case 83 or
        // 84 stores it.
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
                // The keyword token sits one below the type name.
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                // parseTypeName returns an int array; element 0 and element 1 are both checked
                // below.
                int[] typeInfo = ColumnRef.parseTypeName((String) ((ParseValue) stack.elementAt(top - 0)).value);
                // The type is accepted only when element 0 is 1 and element 1 is one of four
                // codes; a null result, a different element 0 or any other code raises the error.
                if (typeInfo == null || typeInfo[0] != 1
                        || typeInfo[1] != 5 && typeInfo[1] != -6 && typeInfo[1] != 4 && typeInfo[1] != -5)
                    throw SqlException.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 0x42000);
                // The keyword token's value becomes the type code, and the token itself is the
                // option returned under symbol 113.
                parsevalue6.value = new Integer(typeInfo[1]);
                return new ParseValue(113, parsevalue6);
            }

            case 94: {
                Object result = null;
                ParseValue parsevalue6 = (ParseValue) stack.elementAt(top - 1);
                // Cases 94, 95, 96, 98, 100 and 102 store the number on top into the keyword token
                // one below it; only the returned symbol number differs.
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
                // Cases 97, 99, 101 and 103 use a single keyword with no number, so its value is
                // set to null to record the option without a value.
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
                // The keyword token is passed on as it is, with whatever value it already carries.
                return new ParseValue(120, parsevalue6);
            }

            case 105: {
                Object result = null;
                // An empty statement needs nothing from the stack.
                EmptyStatement statement = new EmptyStatement();
                return new ParseValue(24, statement);
            }

            case 106: {
                Object result = null;
                // A TextNode with tag 153 and no text; case 107 gives it the string on top.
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
                // The options map is turned into the statement's settings by OptionBuilder with
                // code 142.
                TransactionStatement startNode = new TransactionStatement(
                        OptionBuilder.build(142, hashtable5));
                return new ParseValue(22, startNode);
            }

            case 109: {
                Object result = null;
                ObjectMap hashtable4 = (ObjectMap) ((ParseValue) stack.elementAt(top - 0)).value;
                // With options, code 143 is used; case 110 passes null when none were given.
                BeginStatement cursorNode = new BeginStatement(OptionBuilder.build(143, hashtable4));
                return new ParseValue(23, cursorNode);
            }

            case 110: {
                Object result = null;
                BeginStatement cursorNode = new BeginStatement(null);
                return new ParseValue(23, cursorNode);
            }

            case 111: {
                Object result = null;
                // Starts a map of transaction options; case 112 adds to the same map, skipping the
                // separator at top-1.
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                ObjectMap hashtable6 = new ObjectMap();
                OptionBuilder.put(hashtable6, parsevalue7.intValue,
                        parsevalue7.value);
                return new ParseValue(124, hashtable6);
            }

            case 112: {
                Object result = null;
                ObjectMap hashtable6 = (ObjectMap) ((ParseValue) stack.elementAt(top - 2)).value;
                ParseValue parsevalue7 = (ParseValue) ((ParseValue) stack.elementAt(top - 0)).value;
                OptionBuilder.put(hashtable6, parsevalue7.intValue,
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
                // Cases 115 to 118 give option key 144 the values 1, 2, 4 and 8, each a different
                // power of two.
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
                // Key 151 is TRUE here and FALSE in case 120.
                ParseValue option = new ParseValue(151, Boolean.TRUE);
                return new ParseValue(127, option);
            }

            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }




    // Semantic actions for grammar productions 120-149.
    private ParseValue reduceExpression3(
            int actionID,
            Parser symbol,
            Stack valueStack,
            int topIndex
    ) throws Exception {
        ParseValue result = null;
        // Every case returns from inside the switch; only unknown numbers reach the throw after
        // it.
        switch (actionID) {
            case 120: {

                ParseValue expression = null;


                expression = new ParseValue(151, Boolean.FALSE);


                result = new ParseValue(
                        127, expression);
                return result;
            }

            case 121: {

                // The procedure name is at top-2 and the argument list at top-1; the closing
                // symbol on top is not read. The owner is null for this unqualified call.
                String name = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                ObjectList argList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                ProcedureCall fn = new ProcedureCall(null, name, argList);


                result = new ParseValue(
                        26, fn);
                return result;
            }

            case 122: {

                // The qualified form reads the owner five symbols down and passes it as the first
                // argument.
                SqlValue ownerOfFunc = (SqlValue) ((ParseValue) valueStack.get(topIndex - 5)).value;
                String name = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                ObjectList argList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                ProcedureCall fn = new ProcedureCall(ownerOfFunc, name, argList);


                result = new ParseValue(
                        26, fn);
                return result;
            }

            case 123: {

                // Cases 123 and 124 give symbol 109 a null list; case 125 takes the list from
                // top-1.
                ObjectList distinctArgs = null;


                result = new ParseValue(
                        109, distinctArgs);
                return result;
            }

            case 124: {

                ObjectList allArgs = null;


                result = new ParseValue(
                        109, allArgs);
                return result;
            }

            case 125: {

                ObjectList columnRefList = null;

                columnRefList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                result = new ParseValue(
                        109, columnRefList);
                return result;
            }

            case 126: {

                ObjectList columnRefList = null;

                SqlValue columnRef = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Cases 126 and 127 build the list of SqlValue entries under symbol 108, starting
                // a new list and then appending in place.
                columnRefList = new ObjectList(10);
                columnRefList.add(columnRef);


                result = new ParseValue(
                        108, columnRefList);
                return result;
            }

            case 127: {

                ObjectList columnRefList = null;

                columnRefList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                SqlValue columnRef = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnRefList.add(columnRef);

                result = new ParseValue(
                        108, columnRefList);
                return result;
            }

            case 128: {

                CreateTableSql create = null;

                // The table name is passed as the whole ParseValue, not its value, so
                // CreateTableSql also gets the token's positions and intValue.
                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 3);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 1)).value;
                Object columnClause = ((ParseValue) valueStack.get(topIndex - 0)).value;


                // Without a definition list both list slots are null and only the trailing clause
                // is kept.
                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        null,
                        null,
                        columnClause);


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 129: {

                CreateTableSql create = null;

                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 5);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 4)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 3)).value;
                // The two-slot array from cases 131 to 133 is at top-1: slot 0 holds columns and
                // slot 1 holds constraints.
                ObjectList[] refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 1)).value;


                // No trailing clause in this form; case 130 adds the one on top.
                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        refTables[0],
                        refTables[1],
                        null);


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 130: {

                CreateTableSql create = null;

                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 6);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 5)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 4)).value;
                ObjectList[] refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Object columnClause = ((ParseValue) valueStack.get(topIndex - 0)).value;


                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        refTables[0],
                        refTables[1],
                        columnClause
                );


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 131: {

                // Starts the two-slot definition array; slot 1 stays null until a constraint
                // arrives in case 133.
                ObjectList[] refTables = {null, null};

                Identifier type = (Identifier) ((ParseValue) valueStack.get(topIndex - 1)).value;
                ColumnRef dataType = (ColumnRef) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // the type could not be resolved
                if (dataType.getSqlType() == -80298029) {
                    String typeName = dataType.getName();
                    String msg = (ColumnRef.parseTypeName(typeName) != null)
                            ? " need more definition information" : " is incorrect";
                    throw SqlException.create(
                            "Syntax Error: type " + typeName + msg,
                            270336);
                }

                // The first column starts a list with room for 10 in slot 0.
                refTables[0] = new ObjectList(10);
                // The column name overwrites the name the ColumnRef had, which is why the type
                // name is read for the message before this.
                dataType.setName(type.getText());
                refTables[0].add(dataType);


                result = new ParseValue(
                        71,
                        refTables);
                return result;
            }

            case 132: {

                ObjectList[] refTables = null;

                // The array is three symbols down; the separator and any symbol between it and the
                // column name are not read.
                refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 3)).value;
                Identifier type = (Identifier) ((ParseValue) valueStack.get(topIndex - 1)).value;
                ColumnRef dataType = (ColumnRef) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // the type could not be resolved
                if (dataType.getSqlType() == -80298029) {
                    String typeName = dataType.getName();
                    String msg = (ColumnRef.parseTypeName(typeName) != null)
                            ? " need more definition information" : " is incorrect";
                    throw SqlException.create(
                            "Syntax Error: type " + typeName + msg,
                            270336);
                }

                // Later columns join the same slot-0 list in place.
                dataType.setName(type.getText());
                refTables[0].add(dataType);


                result = new ParseValue(
                        71,
                        refTables);
                return result;
            }

            case 133: {

                ObjectList[] fkList = null;

                fkList = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 2)).value;
                CreateStatement clause = (CreateStatement) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // The constraint list is created on first use, so a table without constraints
                // keeps a null slot 1.
                if (fkList[1] == null) fkList[1] = new ObjectList();
                fkList[1].add(clause);


                result = new ParseValue(
                        71, fkList);
                return result;
            }

            case 134: {

                ExpressionNode expression = null;

                // Cases 134 and 135 let a query node or a SqlValue stand under symbol 58.
                expression = (ExpressionNode) ((ParseValue) valueStack.get(topIndex - 0)).value;


                result = new ParseValue(
                        58, expression);
                return result;
            }

            case 135: {

                SqlValue expression = null;

                expression = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        58, expression);
                return result;
            }

            case 136: {

                // Cases 136 to 152 pass the whole token ParseValue, not its value, under symbol
                // 31, so later rules see both the token's text and its intValue; case 154 unwraps
                // it.
                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 137: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 138: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 139: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 140: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 141: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 142: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 143: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 144: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 145: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 146: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 147: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 148: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 149: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            default:
                break;
        }

        // Only numbers 120 to 149 that match no case reach this.
        throw new Exception("Invalid action number found in internal parse table");
    }

    // Semantic actions for grammar productions 150-179.
    private ParseValue reduceTerm(
            int actionID,
            Parser symbol,
            Stack valueStack,
            int topIndex
    ) throws Exception {
        ParseValue result = null;
        // Cases 153 to 179 build names, aliases, select items, TOP clauses and table references.
        switch (actionID) {
            case 150: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 151: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 152: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 153: {

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        32, title);
                return result;
            }

            case 154: {

                String title = null;

                // The top value is a symbol-31 ParseValue from cases 136 to 152, so its inner
                // value is the name text.
                title = (String) ((ParseValue) ((ParseValue) valueStack.get(topIndex - 0)).value).value;

                result = new ParseValue(
                        32, title);
                return result;
            }

            case 155: {

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        33, title);
                return result;
            }

            case 156: {

                String title = null;

                Object cr = ((ParseValue) valueStack.get(topIndex - 0)).value;
                // Only a ColumnRef is accepted here, and its identifier text becomes the name;
                // anything else is a syntax error.
                if (cr instanceof ColumnRef) {
                    ColumnRef columnRef = (ColumnRef) cr;
                    title = columnRef.getIdentifier().getText();
                } else {
                    throw SqlException.create(
                            "Syntax Error: {v 'columnName'} should be used as column name",
                            270336);
                }

                result = new ParseValue(
                        33, title);
                return result;
            }

            case 157: {

                Identifier identifier = null;

                String columnTitle = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // A plain name becomes an Identifier; case 158 sets the alias given two symbols
                // later on an existing one.
                identifier = new Identifier(columnTitle);


                result = new ParseValue(
                        34, identifier);
                return result;
            }

            case 158: {

                Identifier identifier = null;

                identifier = (Identifier) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String as = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                identifier.setAlias(as);


                result = new ParseValue(
                        34, identifier);
                return result;
            }

            case 159: {

                ObjectList columnNames = null;

                String nextColumnName = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Cases 159 and 160 collect name strings under symbol 67, starting a list and then
                // appending in place.
                columnNames = new ObjectList(10);
                columnNames.add(nextColumnName);

                result = new ParseValue(
                        67, columnNames);
                return result;
            }

            case 160: {

                ObjectList columnNames = null;

                columnNames = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String nextColumnName = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnNames.add(nextColumnName);

                result = new ParseValue(
                        67, columnNames);
                return result;
            }

            case 161: {

                // A select item without an alias passes through unchanged under symbol 59.
                Object value = ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        59, value);
                return result;
            }

            case 162: {

                ColumnRef columnRef = null;

                // The alias follows the value directly here; in case 163 a keyword sits between
                // them, so the value is at top-2.
                columnRef = wrapValue(((ParseValue) valueStack.get(topIndex - 1)).value,
                        (String) ((ParseValue) valueStack.get(topIndex - 0)).value);


                result = new ParseValue(59, columnRef);
                return result;
            }

            case 163: {

                ColumnRef columnRef = null;

                Object owner = ((ParseValue) valueStack.get(topIndex - 2)).value;
                String columnLabel = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnRef = wrapValue(owner, columnLabel);


                result = new ParseValue(59, columnRef);
                return result;
            }

            case 164: {

                String[] cols = null;

                // An empty String array stands for an empty column list; case 165 wraps the single
                // name found one below the top.
                cols = new String[0];

                result = new ParseValue(
                        59, cols);
                return result;
            }

            case 165: {

                String[] cols = null;

                String columnName = (String) ((ParseValue) valueStack.get(topIndex - 1)).value;

                cols = new String[1];
                cols[0] = columnName;

                result = new ParseValue(
                        59, cols);
                return result;
            }

            case 166: {

                Boolean direction = (Boolean) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 167: {

                // Symbol 74 carries a Boolean in cases 166 and 168 but an ObjectList here, so code
                // reading it must check the type.
                ObjectList direction = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 168: {

                // FALSE is the default when the clause is left out.
                Boolean direction = Boolean.FALSE;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 169: {

                Boolean hasDuplicated = null;


                result = new ParseValue(
                        35, hasDuplicated);
                return result;
            }

            case 170: {

                Boolean hasDuplicated = null;

                // Cases 169 and 170 encode the flag as null or TRUE, never FALSE.
                hasDuplicated = Boolean.TRUE;

                result = new ParseValue(
                        35, hasDuplicated);
                return result;
            }

            case 171: {

                Number aTop = null;


                // No TOP gives null; case 172 gives the Number and case 173 wraps it in a
                // one-element array so the percent form can be told apart.
                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 172: {

                // TOP n: number of rows
                Number aTop = null;

                aTop = (Number) ((ParseValue) valueStack.get(topIndex - 0)).value;
                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 173: {

                // TOP n PERCENT
                Object[] aTop = null;

                Number TOPnPercent = null;
                TOPnPercent = (Number) (((ParseValue) valueStack.get(topIndex - 1)).value);
                // The check uses intValue, which truncates, and the range is inclusive. For
                // example, 100 and 100.5 pass, -0.5 becomes 0 and passes, and 101 fails.
                if ((TOPnPercent.intValue() >= 0) && (TOPnPercent.intValue() <= 100)) {
                    aTop = new Object[1];
                    aTop[0] = TOPnPercent;
                } else {
                    throw SqlException.create(
                            "Syntax Error: n of 'top n percent' should between 0~100.",
                            270336);
                }

                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 174: {

                ObjectList functionArgs = null;

                // Cases 174 and 175 collect function arguments under symbol 68, starting a list
                // and then appending in place.
                functionArgs = new ObjectList(10);
                Object expression = ((ParseValue) valueStack.get(topIndex - 0)).value;
                functionArgs.add(expression);

                result = new ParseValue(
                        68, functionArgs);
                return result;
            }

            case 175: {

                ObjectList functionArgs = null;

                functionArgs = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Object expression = ((ParseValue) valueStack.get(topIndex - 0)).value;
                functionArgs.add(expression);

                result = new ParseValue(
                        68, functionArgs);
                return result;
            }

            case 176: {

                Operand relation = null;

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Cases 176 and 177 both make an Operand from a single name under symbol 61.
                relation = new Operand(title);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 177: {

                Operand relation = null;

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                relation = new Operand(title);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 178: {

                Operand relation = null;

                // The three parts are at top-4, top-2 and top; the separators between them are not
                // read.
                String outerSchema = (String) ((ParseValue) valueStack.get(topIndex - 4)).value;
                String schema = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String alias = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // "_CURRENT_" in any letter case is turned into null for the outer part; case 179
                // does the same for its first part.
                if (outerSchema.equalsIgnoreCase("_CURRENT_")) outerSchema = null;

                relation = new Operand(outerSchema, schema, alias, null);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 179: {

                Operand relation = null;

                String schema = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String tableTitle = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                if (schema.equalsIgnoreCase("_CURRENT_")) schema = null;

                relation = new Operand(null, schema, tableTitle, null);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            default:
                break;
        }

        throw new Exception("Invalid action number found in internal parse table");
    }




  // Reduce actions for productions 180-209: each builds the value of the
  // left-hand symbol from the symbols on top of the parse stack.
  private ParseValue reduceNew(int action,
                              Parser gotoTable, Stack stack,
                              int top) throws Exception {
    ParseValue result;

    // Cases 180 to 209 build select items, parameter markers, subqueries, set operations, FROM
    // lists and table options.
    switch (action) {
      case 180:
        Expression h;
        h = (Expression) ( (ParseValue) stack.elementAt(top-0)).value;
        result = new ParseValue(63, h);
        break;

      case 181:
        SqlValue marker;
        // The marker's index is the last position in the current parameter list, so the parameter
        // must already be in paramLists at paramLevel when this rule reduces. For example, a list
        // of three gives index 2, and an empty list would give -1.
        marker = new SqlValue( ( (ObjectList) parser.paramLists.get(parser.paramLevel)).size() - 1, parser.getContext());
        result = new ParseValue(63, marker);
        break;

      case 182:
        SelectQuery removed;
        removed = (SelectQuery) ( (ParseValue)
                                            stack.elementAt(top - 1)).value;
        // The query is one below the top and is marked as a subquery in place.
        removed.subquery = true;
        result = new ParseValue(63, removed);
        break;

      case 183:
        String sql;
        CreateClause c_stmt;
        ObjectList list;
        ObjectList alias;
        // The list is at top-6, the SQL string at top-3 and the alias list at top-1; the remaining
        // symbols are not read.
        list = (ObjectList) ( (ParseValue) stack.elementAt(top-6)).value;
        sql = (String) ( (ParseValue) stack.elementAt(top-3)).value;
        alias = (ObjectList) ( (ParseValue) stack.elementAt(top - 1)).value;
        // The clause also receives the parser's context and the whole SQL text.
        c_stmt = new CreateClause(sql, alias, list, parser.getContext(), parser.getSql());
        result = new ParseValue(63, c_stmt);
        break;

      case 184:
        Expression h1;
        h1 = (Expression) ( (ParseValue) stack.elementAt(top-0)).value;
        result = new ParseValue(62, h1);
        break;

      case 185:
        Expression t;
        h1 = (Expression) ( (ParseValue) stack.elementAt(top - 1)).value;
        String str = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        t = h1;
        // Cases 184 to 186 name the item with applyName: the alias follows directly in case 185
        // and after one more symbol in case 186.
        applyName(h1, str);
        result = new ParseValue(62, t);
        break;

      case 186:
        h1 = (Expression) ( (ParseValue) stack.elementAt(top - 2)).value;
        str = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        t = h1;
        applyName(h1, str);
        result = new ParseValue(62, t);
        break;

      case 187:
        // Cases 187 to 189 repeat cases 184 to 186 for symbol 64 and accept any object rather than
        // an Expression.
        result = new ParseValue(64, ( (ParseValue) stack.elementAt(top - 0)).value);
        break;

      case 188:
        Object addtionalColumn = ( (ParseValue) stack.elementAt(top - 1)).value;
        String name = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        Object column = addtionalColumn;
        applyName(addtionalColumn, name);
        result = new ParseValue(64, column);
        break;

      case 189:
        addtionalColumn = ( (ParseValue) stack.elementAt(top - 2)).value;
        name = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        column = addtionalColumn;
        applyName(addtionalColumn, name);
        result = new ParseValue(64, column);
        break;

      case 190:
        Object select;
        Object expression;
        Object operand;
        String placeHolder2;
        // The five used values are at top-11, top-8, top-6, top-3 and top; the symbols between
        // them are not read.
        select = ( (ParseValue) stack.elementAt(top - 11)).value;
        name = (String) ( (ParseValue) stack.elementAt(top - 8)).value;
        expression = ( (ParseValue) stack.elementAt(top - 6)).value;
        operand = ( (ParseValue) stack.elementAt(top - 3)).value;
        placeHolder2 = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        CompoundExpression compound = new CompoundExpression(select, name, expression, operand, placeHolder2,
                                 parser.getContext());
        result = new ParseValue(64, compound);
        break;

      case 191:
        // The same compound expression as case 190 with one symbol fewer before the end, so every
        // offset is one less.
        select = ( (ParseValue) stack.elementAt(top - 10)).value;
        name = (String) ( (ParseValue) stack.elementAt(top - 7)).value;
        expression = ( (ParseValue) stack.elementAt(top - 5)).value;
        operand = ( (ParseValue) stack.elementAt(top - 2)).value;
        placeHolder2 = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        compound = new CompoundExpression(select, name, expression, operand, placeHolder2,
                                 parser.getContext());
        result = new ParseValue(64, compound);
        break;

      case 192:
        Identifier tableName;
        Identifier columnName;
        ObjectList values;
        // The lookup reads the selected item, table name, column name, value list and placeholder
        // at top-12, top-9, top-7, top-4 and top.
        select = ( (ParseValue) stack.elementAt(top - 12)).value;
        tableName = (Identifier) ( (ParseValue) stack.elementAt(top - 9)).value;
        columnName = (Identifier) ( (ParseValue) stack.elementAt(top - 7)).value;
        values = (ObjectList) ( (ParseValue) stack.elementAt(top - 4)).value;
        placeHolder2 = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        // Case 193 builds the same lookup with every offset one less.
        TableLookupExpression jql = new TableLookupExpression(select, tableName, columnName, values, placeHolder2,
                                 parser.getContext());
        result = new ParseValue(64, jql);
        break;

      case 193:
        select = ( (ParseValue) stack.elementAt(top - 11)).value;
        tableName = (Identifier) ( (ParseValue) stack.elementAt(top - 8)).value;
        columnName = (Identifier) ( (ParseValue) stack.elementAt(top - 6)).value;
        values = (ObjectList) ( (ParseValue) stack.elementAt(top - 3)).value;
        placeHolder2 = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        jql = new TableLookupExpression(select, tableName, columnName, values, placeHolder2,
                                 parser.getContext());
        result = new ParseValue(64, jql);
        break;

      case 194:
      {
        select = ( (ParseValue) stack.elementAt(top - 3)).value;
        ParseValue symbol = (ParseValue) stack.elementAt(top - 2);
        Object from = ( (ParseValue) stack.elementAt(top - 1)).value;
        Object predicate = ( (ParseValue) stack.elementAt(top - 0)).value;
        // The middle token carries the set-operation code in intValue; the flag is set only when
        // its value is the Boolean.TRUE instance, so null or FALSE leave it off.
        removed = new SelectQuery(select, from, symbol.intValue,
                                          symbol.value == Boolean.TRUE, predicate);
        result = new ParseValue(48, removed);
      }
      break;

      case 195:
      {
        // A further set operation chains onto the previous SelectQuery, which becomes the left
        // side of a new one.
        SelectQuery previous = (SelectQuery) ( (ParseValue) stack.elementAt(top - 3)).value;
        ParseValue symbol = (ParseValue) stack.elementAt(top - 2);
        Object from = ( (ParseValue) stack.elementAt(top - 1)).value;
        Object predicate = ( (ParseValue) stack.elementAt(top - 0)).value;
        removed = new SelectQuery(previous, from, symbol.intValue,
                                          symbol.value == Boolean.TRUE, predicate);
        result = new ParseValue(48, removed);
      }
      break;

      case 196:
        // No condition gives null; case 197 checks the condition with requireBoolean and stores
        // the converted value; case 198 keeps a list found one below the top.
        result = new ParseValue(47, null);
        break;

      case 197:
        // Position and SQL text from the parser are passed so a failed check can report where it
        // happened.
        expression = requireBoolean(( (ParseValue) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseValue(47, expression);
        break;

      case 198:
        list = (ObjectList) ( (ParseValue) stack.elementAt(top - 1)).value;
        result = new ParseValue(47, list);
        break;

      case 199:
        Object field;
        // Cases 199 and 200 put a plain field or a subquery under symbol 65.
        field = ( (ParseValue) stack.elementAt(top-0)).value;
        result = new ParseValue(65, field);
        break;

      case 200:
        removed = (SelectQuery) ( (ParseValue) stack.elementAt(top - 0)).value;
        result = new ParseValue(65, removed);
        break;

      case 201:
        field = ( (ParseValue) stack.elementAt(top - 0)).value;
        // Cases 201 to 204 build two lists, under symbols 70 and 80, in the usual
        // start-then-append way.
        list = new ObjectList(10);
        list.add(field);
        result = new ParseValue(70, list);
        break;

      case 202:
        list = (ObjectList) ( (ParseValue) stack.elementAt(top - 2)).value;
        field = ( (ParseValue) stack.elementAt(top - 0)).value;
        list.add(field);
        result = new ParseValue(70, list);
        break;

      case 203:
        field = ( (ParseValue) stack.elementAt(top - 0)).value;
        list = new ObjectList(10);
        list.add(field);
        result = new ParseValue(80, list);
        break;

      case 204:
        list = (ObjectList) ( (ParseValue) stack.elementAt(top - 2)).value;
        field = ( (ParseValue) stack.elementAt(top - 0)).value;
        list.add(field);
        result = new ParseValue(80, list);
        break;

      case 205:
        expression = ( (ParseValue) stack.elementAt(top - 0)).value;
        // The value is converted by SqlUtil.requireValue before it is stored, with the parser's
        // position and SQL text for errors.
        expression = SqlUtil.requireValue(expression, parser.getPosition(), parser.getSql());
        result = new ParseValue(79, expression);
        break;

      case 206:
        TableReference table;
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 0)).value;
        result = new ParseValue(55, table);
        break;

      case 207:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 1)).value;
        // Cases 207 to 209 set one option flag each on the table found one below the top and pass
        // the same table on.
        table.setLocked(true);
        result = new ParseValue(55, table);
        break;

      case 208:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 1)).value;
        table.setExclusive(true);
        result = new ParseValue(55, table);
        break;

      case 209:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 1)).value;
        table.setNoWait(true);
        result = new ParseValue(55, table);
        break;

      default:
        throw new Exception("Invalid action number found in internal parse table");
    }
    return result;
  }

  // Reduce actions for productions 210-239.
  private ParseValue reduceCase(int action,
                                  Parser gotoTable,
                               Stack stack, int top) throws Exception {
    ParseValue result;

    // Cases 210 to 239 add table options, array dimensions and table forms, and build optional
    // clauses.
    switch (action) {
      case 210:
        TableReference table;
        Object expression;
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 2)).value;
        expression = ( (ParseValue) stack.elementAt(top - 0)).value;
        // The lock option value is stored as given, without checks.
        table.setLockOption(expression);
        result = new ParseValue(55, table);
        break;

      case 211:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 1)).value;
        // Isolation level 1 is set here and 0 in case 212.
        table.setIsolationLevel(1);
        result = new ParseValue(55, table);
        break;

      case 212:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 2)).value;
        table.setIsolationLevel(0);
        result = new ParseValue(55, table);
        break;

      case 213:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 1)).value;
        table.setSnapshot(true);
        result = new ParseValue(55, table);
        break;

      case 214:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 2)).value;
        String name = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        // The hint name on top is stored on the table two below it.
        table.setHint(name);
        result = new ParseValue(55, table);
        break;

      case 215:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 0)).value;
        result = new ParseValue(57, table);
        break;

      case 216:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 2)).value;
        // -1 is recorded as a dimension when no size is given.
        table.addDimension( -1);
        result = new ParseValue(57, table);
        break;

      case 217:
        table = (TableReference) ( (ParseValue) stack.elementAt(top - 3)).value;
        Number num = (Number) ( (ParseValue) stack.elementAt(top - 1)).value;
        // The size must be positive: 0 or -3 throw, and 2.9 is truncated to 2 and accepted.
        if (num.intValue() <= 0) {
          throw ErrorFactory.create(
            "The dimension of array can not be " + num + '.', 270336);
        }
        table.addDimension(num.intValue());
        result = new ParseValue(57, table);
        break;

      case 218:
        Identifier ax = (Identifier) ( (ParseValue)
                                                        stack.elementAt(top -
            0)).value;
        // Cases 218 to 223 pick a TableReference factory by form: plain, one index, an index
        // range, or a copy with a flag or a position.
        table = TableReference.forTable(ax);
        result = new ParseValue(56, table);
        break;

      case 219:
        ax = (Identifier) ( (ParseValue)
                                                        stack.elementAt(top -
            3)).value;
        num = (Number) ( (ParseValue) stack.elementAt(top - 1)).value;
        table = TableReference.forTableIndex(ax, num.intValue());
        result = new ParseValue(56, table);
        break;

      case 220:
        ax = (Identifier) ( (ParseValue) stack.elementAt(top - 5)).value;
        num = (Number) ( (ParseValue) stack.elementAt(top - 3)).value;
        Number num2 = (Number) ( (ParseValue) stack.elementAt(top - 1)).value;
        // The range start is at top-3 and its end at top-1.
        table = TableReference.forTableRange(ax, num.intValue(),
                    num2.intValue());
        result = new ParseValue(56, table);
        break;

      case 221:
        ax = (Identifier) ( (ParseValue) stack.elementAt(top - 3)).value;
        String which_copy = (String) ( (ParseValue) stack.elementAt(top - 1)).value;
        // The false and true passed by cases 221 and 222 are the only difference between them.
        table = TableReference.forTableCopy(ax, which_copy, false);
        result = new ParseValue(56, table);
        break;

      case 222:
        ax = (Identifier) ( (ParseValue) stack.elementAt(top - 3)).value;
        which_copy = (String) ( (ParseValue) stack.elementAt(top - 1)).value;
        table = TableReference.forTableCopy(ax, which_copy, true);
        result = new ParseValue(56, table);
        break;

      case 223:
        ax = (Identifier) ( (ParseValue)
                                                          stack.elementAt(top -
            5)).value;
        which_copy = (String) ( (ParseValue) stack.elementAt(top - 3)).value;
        num = (Number) ( (ParseValue) stack.elementAt(top - 1)).value;
        table = TableReference.forTableCopyAt(ax, which_copy,
              num.intValue());
        result = new ParseValue(56, table);
        break;

      case 224:
        // No condition gives null; case 225 checks it with requireBoolean and stores the converted
        // value.
        result = new ParseValue(42, null);
        break;

      case 225:
        expression = requireBoolean(( (ParseValue) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseValue(42, expression);
        break;

      case 226:
        result = new ParseValue(38, null);
        break;

      case 227:
        ObjectList list = (ObjectList) ( (ParseValue) stack.elementAt(top - 0)).value;
        result = new ParseValue(38, list);
        break;

      case 228:
        String str = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        // Symbol 38 may hold null, a list or a single string.
        result = new ParseValue(38, str);
        break;

      case 229:
        str = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        list = new ObjectList(10);
        // Cases 229 and 230 collect strings under symbol 39.
        list.add(str);
        result = new ParseValue(39, list);
        break;

      case 230:
        list = (ObjectList) ( (ParseValue) stack.elementAt(top - 2)).value;
        str = (String) ( (ParseValue) stack.elementAt(top - 0)).value;
        list.add(str);
        result = new ParseValue(39, list);
        break;

      case 231:
        result = new ParseValue(36, null);
        break;

      case 232:
        list = (ObjectList) ( (ParseValue) stack.elementAt(top - 0)).value;
        result = new ParseValue(36, list);
        break;

      case 233:
        result = new ParseValue(44, null);
        break;

      case 234:
        // Cases 233 to 235 give symbol 44 the three states null, TRUE and FALSE.
        Boolean b = Boolean.TRUE;
        result = new ParseValue(44, b);
        break;

      case 235:
        b = Boolean.FALSE;
        result = new ParseValue(44, b);
        break;

      case 236:
        result = new ParseValue(43, null);
        break;

      case 237:
        // Same check and conversion as case 225, under symbol 43.
        expression = requireBoolean(( (ParseValue) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseValue(43, expression);
        break;

      case 238:
        result = new ParseValue(40, null);
        break;

      case 239:
        Object predicate = ( (ParseValue) stack.elementAt(top - 5)).value;
        ParseValue symbol = (ParseValue) stack.elementAt(top - 4);
        Object committype = ( (ParseValue) stack.elementAt(top - 2)).value;
        Object seq_name = ( (ParseValue) stack.elementAt(top - 0)).value;
        // Builds a five-slot array: the first value, TRUE when the token's intValue is not 0 and
        // null otherwise, TRUE, then the values at top-2 and top. Cases 240 to 242 build the same
        // shape.
        Object[] dd = {
            predicate
            , symbol.intValue != 0 ? Boolean.TRUE : null,
            Boolean.TRUE, committype, seq_name};
        result = new ParseValue(40, dd);
        break;

      default:
        // Only numbers 210 to 239 without a case reach this.
        throw new Exception("Invalid action number found in internal parse table");
    }
    return result;
  }




    /**
     * Builds the remaining clause descriptors, list and parenthesized values, and binary
     * expressions of actions 240 to 269, each under the symbol number its rule needs.
     */
    private ParseValue buildExpressionNode(int action, Parser nonterm, Stack valueStack, int thisIdx)
            throws Exception {
        Object obj = null;
        switch (action) {
        case 240: {
            // The five-slot array matches case 239: value, distinct flag, a fixed Boolean, columns
            // and filter.
            obj = ((ParseValue) valueStack.get(thisIdx - 5)).value;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            // The token's intValue is the flag: 0 gives null in slot 1, any other value TRUE.
            boolean isDistinct = pnode.intValue == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 3)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            Object[] func = { obj, isDistinct ? Boolean.TRUE : null,
                    Boolean.FALSE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        case 241: {
            obj = null;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            boolean isDistinct = pnode.intValue == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 2)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            // Case 241 leaves slot 0 null and puts TRUE in slot 2; case 242 puts FALSE there.
            Object[] func = { null,
                    isDistinct ? Boolean.TRUE : null,
                    Boolean.TRUE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        case 242: {
            obj = null;
            ParseValue pnode = (ParseValue) valueStack.get(thisIdx - 4);
            boolean isDistinct = pnode.intValue == 0 ? false : true;
            Object columns = ((ParseValue) valueStack.get(thisIdx - 3)).value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object filter = pvalue2.value;
            Object[] func = { null,
                    isDistinct ? Boolean.TRUE : null,
                    Boolean.FALSE,
                    columns, filter };
            return new ParseValue(40, func);
        }
        case 243: {
            // Cases 243 and 244 give symbol 37 a null or a list.
            return new ParseValue(37, null);
        }
        case 244: {
            obj = null;
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            ObjectList list = (ObjectList) pvalue.value;
            return new ParseValue(37, list);
        }
        case 245: {
            return new ParseValue(45, null);
        }
        case 246: {
            obj = null;
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Number intval = (Number) pvalue.value;
            // Symbol 45 always holds a pair: {null, n} here, {n1, n2} in case 247, {null, expr} in
            // case 248 and {name, expr} in case 249.
            Object[] objs = { obj, intval };
            return new ParseValue(45, objs);
        }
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
        case 250: {
            return new ParseValue(46, null);
        }
        case 251: {
            // Cases 250 and 251 give symbol 46 null or TRUE.
            obj = Boolean.TRUE;
            return new ParseValue(46, obj);
        }
        case 252: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object obj1 = pvalue.value;
            // Cases 252 and 253 collect values under symbol 82.
            ObjectList list = new ObjectList(10);
            list.add(obj1);
            return new ParseValue(82, list);
        }
        case 253: {
            ObjectList items = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Object obj1 = ((ParseValue) valueStack.get(thisIdx - 0)).value;
            ObjectList list = items;
            list.add(obj1);
            return new ParseValue(82, list);
        }
        case 254: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue.value;
            return new ParseValue(81, obj);
        }
        case 255: {
            // Cases 255 and 256 read the value one below the top; case 256 wraps it in a
            // one-element array, which unwrapSingle later reduces to the value again.
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 1);
            obj = pvalue.value;
            return new ParseValue(81, obj);
        }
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
            // A bare column name becomes a new ColumnRef.
            ColumnRef column = new ColumnRef(columnName);
            return new ParseValue(83, column);
        }
        case 260: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 0);
            obj = pvalue1.value;
            return new ParseValue(83, obj);
        }
        case 261: {
            // A null literal gives a null value under symbol 83.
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
        // A parenthesized list of one element unwraps to that element. Longer lists become the
        // array of their elements. For example, "(a)" yields a, and "(a, b)" yields {a, b}.
        case 264: {
            ObjectList list = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            obj = list.size() == 1 ? list.get(0) : list.toArray();
            return new ParseValue(83, obj);
        }
        case 265: {
            ObjectList list = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // The list is turned into an array inside ExprNode -2 rather than unwrapped as in case
            // 264.
            ExprNode expr = new ExprNode(-2, list.toArray());
            return new ParseValue(83, expr);
        }
        case 266: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            // Cases 266 to 269 reduce binary operators 1051, 1061, 1062 and 1052 through
            // evaluateOperator with the values at top-2 and top.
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
        default:
            throw new Exception(
                    "Invalid action number found in internal parse table");
        }
    }

    /**
     * Continues the value expressions of actions 270 to 299: binary and unary operators, IN, LIKE,
     * list comparisons, chained calls and function calls, all under symbol 83 or 91.
     */
    private ParseValue buildInOrFunctionNode(int action, Parser nonterm,
            Stack valueStack, int thisIdx) throws Exception {
        Object obj = null;
        switch (action) {
        case 270: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            // Cases 270 to 272, 274, 278 and 279 each use a fixed operator code.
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
        case 273: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Object expr2 = ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // ExprNode 17 is built directly, so unlike the other binary cases its operands are not
            // unwrapped.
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
        case 275: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            // In cases 275 to 277 the operator code comes from the intValue of the middle token.
            obj = evaluateOperator(optValue.intValue, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 276: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(optValue.intValue, expr1, expr2);
            return new ParseValue(83, obj);
        }
        case 277: {
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object expr1 = pvalue1.value;
            ParseValue optValue = (ParseValue) valueStack.get(thisIdx - 1);
            ParseValue pvalue2 = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr2 = pvalue2.value;
            obj = evaluateOperator(optValue.intValue, expr1, expr2);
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
            // Unary operators go through SqlUtil.unaryOperator with codes 1041, 1026 and 1058;
            // case 282 passes the value through unchanged.
            obj = SqlUtil.unaryOperator(1041, expr);
            return new ParseValue(83, obj);
        }
        case 281: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 0);
            Object expr = pvalue.value;
            obj = SqlUtil.unaryOperator(1026, expr);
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
            obj = SqlUtil.unaryOperator(1058, expr);
            return new ParseValue(83, obj);
        }
        case 284: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            // A null flag selects 1077 and a present one 1076; the symbol on top is not read.
            int op = isNot == null ? 1077 : 1076;
            obj = SqlUtil.unaryOperator(op, expr1);
            return new ParseValue(83, obj);
        }
        case 285: {
            Object expr1 = ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            Object list = ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // The left side is unwrapped first, so "(a)" works as a, but a multi-value left side
            // such as "(a, b)" is refused.
            Object expr = unwrapSingle(expr1);
            if (expr instanceof Object[]) {
                throw SqlException.create(
                        "Syntax Error on IN expression.",
                        270336);
            }
            list = unwrapSingle(list);
            // A ListMerger on the right is given operator 1081 before the node is built.
            if (list instanceof ListMerger)
                ((ListMerger) list).op = 1081;

            ParseNode node = ParseNode.create(expr, isNot, list);
            return new ParseValue(83, node);
        }
        case 286: {
            Object result = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            Boolean isNot = (Boolean) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            // Same left-side check as case 285.
            result = unwrapSingle(result);
            if (result instanceof Object[]) {
                throw SqlException.create(
                        "Syntax Error on IN expression.",
                        270336);
            }
            boolean isNull = isNot == null ? false : true;
            obj = isNull ? Boolean.TRUE : Boolean.FALSE;
            return new ParseValue(83, obj);
        }
        case 287: {
            Object result = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ParseValue pvalue1 = (ParseValue) valueStack.get(thisIdx - 2);
            Object pattern = ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            Character escape = (Character) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // The operator token's intValue selects the kind and its value is passed as a Boolean;
            // the escape character comes from the symbol on top.
            ParseNode node = ParseNode.create(
                    pvalue1.intValue,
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
        case 289: {
            Boolean exprFlag = (Boolean) ((ParseValue) valueStack.get(thisIdx - 7))
                    .value;

            // Three values at top-5, top-3 and top-1 plus the flag at top-7, with TRUE as the last
            // argument; case 290 passes null instead.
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
            // A ListMerger passes through unchanged as symbol 83.
            ListMerger merger = (ListMerger) pvalue.value;
            return new ParseValue(83, merger);
        }
        case 292: {
            ParseValue pvalue = (ParseValue) valueStack.get(thisIdx - 1);
            Boolean allQuantifier = (Boolean) pvalue.value;
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // The merger's op is set to 1082 and it is wrapped in a ParseNode of the same code
            // together with the quantifier Boolean.
            merge.op = 1082;
            ParseNode node = new ParseNode(1082, allQuantifier, merge);
            return new ParseValue(83, node);
        }
        case 293: {
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            // Cases 293 and 294 only set op to 1083 or 1084 on the merger and return it.
            merge.op = 1083;
            return new ParseValue(83, merge);
        }
        case 294: {
            ListMerger merge = (ListMerger) ((ParseValue) valueStack.get(thisIdx - 0))
                    .value;
            merge.op = 1084;
            return new ParseValue(83, merge);
        }
        case 295: {
            // The callee is at top-3 and the argument at top-1; the symbols at top-2 and top are
            // not read.
            Object func = ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            Object arg = ((ParseValue) valueStack.get(thisIdx - 1)).value;
            Object[] argArr;
            // A chained call (op 1201) gets the new argument appended to its own
            if (func instanceof ParseNode) {
                ParseNode node = (ParseNode) func;
                if (node.kind == 1201) {
                    func = node.target;
                    argArr = PrimitiveArrays.append(
                            (Object[]) node.args,
                            arg);
                } else
                    argArr = new Object[] { arg };
            } else
                argArr = new Object[] { arg };
            // Chained calls flatten into one node. For example, f[1] gives node(1201, f, {1});
            // then [2] finds that node, takes f as target and appends 2 to its args, giving
            // node(1201, f, {1, 2}).
            ParseNode node = new ParseNode(1201, func, argArr);
            return new ParseValue(83, node);
        }
        case 296: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            // The call with no arguments takes its name from top-2.
            obj = SqlUtil.makeFunction(identifier);
            return new ParseValue(91, obj);
        }
        case 297: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 5))
                    .value;
            ObjectList arguments = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ObjectList ordering = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            String separator = (String) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            // Case 297 passes null for the distinct flag and case 298 TRUE, along with arguments,
            // ordering and separator.
            obj = SqlUtil.makeFunction(identifier, null, arguments, ordering, separator);
            return new ParseValue(91, obj);
        }
        case 298: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 6))
                    .value;
            ObjectList arguments = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            ObjectList ordering = (ObjectList) ((ParseValue) valueStack.get(thisIdx - 2))
                    .value;
            String separator = (String) ((ParseValue) valueStack.get(thisIdx - 1))
                    .value;
            obj = SqlUtil
                    .makeFunction(identifier, Boolean.TRUE, arguments, ordering, separator);
            return new ParseValue(91, obj);
        }
        case 299: {
            String identifier = (String) ((ParseValue) valueStack.get(thisIdx - 3))
                    .value;
            // The name check ignores letter case, so count(*) is accepted too.
            if (identifier.equalsIgnoreCase("COUNT")) {
                // The argument array holds one null slot for *.
                obj = SqlUtil.makeFunction(identifier, new Object[1]);
                return new ParseValue(91, obj); //COUNT ( * )
            } else {
                throw SqlException
                        .create(
                                "Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                                270336);
            }
        }
        default:
            throw new Exception("Invalid action number found in internal parse table");
        }
    }



    /**
     * Builds the semantic value for reduction actions 300 to 329. top is the stack index of the
     * rightmost symbol of the production, so elementAt(top - k) is the symbol k places to its left.
     * The first ParseValue argument is the symbol number from the parse table.
     */
    private ParseValue reduceExpression(int action, Parser parseSymbol, Stack valueStack, int top) throws Exception {
        switch (action) {
            case 300:
                // Cases 300 to 302 hand the values at fixed offsets to the ExprNode factories for
                // qualified, three-argument and two-argument functions.
                return new ParseValue(91, ExprNode.createQualifiedFunction((String) ((ParseValue) valueStack.elementAt(top - 6)).value, ((ParseValue) valueStack.elementAt(top - 4)).value, ((ParseValue) valueStack.elementAt(top - 2)).value, (String) ((ParseValue) valueStack.elementAt(top - 1)).value));
            case 301:
                return new ParseValue(91, ExprNode.createTernaryFunction((String) ((ParseValue) valueStack.elementAt(top - 7)).value, ((ParseValue) valueStack.elementAt(top - 5)).value, ((ParseValue) valueStack.elementAt(top - 3)).value, ((ParseValue) valueStack.elementAt(top - 1)).value));
            case 302:
                return new ParseValue(91, ExprNode.createBinaryFunction((String) ((ParseValue) valueStack.elementAt(top - 5)).value, ((ParseValue) valueStack.elementAt(top - 3)).value, ((ParseValue) valueStack.elementAt(top - 1)).value));
            case 303:
                // Cast without precision passes 0 and 0; case 304 passes the precision with scale
                // 0, and case 305 passes both.
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(top - 3)).value, (String) ((ParseValue) valueStack.elementAt(top - 1)).value, 0, 0));
            case 304:
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(top - 6)).value, (String) ((ParseValue) valueStack.elementAt(top - 4)).value, ((Number) ((ParseValue) valueStack.elementAt(top - 2)).value).intValue(), 0));
            case 305:
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(top - 8)).value, (String) ((ParseValue) valueStack.elementAt(top - 6)).value, ((Number) ((ParseValue) valueStack.elementAt(top - 4)).value).intValue(), ((Number) ((ParseValue) valueStack.elementAt(top - 2)).value).intValue()));
            case 306:
                // The value at top-1 is wrapped alone into ExprNode 103.
                return new ParseValue(91, new ExprNode(103, new Object[]{((ParseValue) valueStack.elementAt(top - 1)).value}));
            case 307:
                // Trim with characters from top-3 on both ends.
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(top - 1)).value, (String) ((ParseValue) valueStack.elementAt(top - 3)).value, "BOTH"));
            case 308:
                // Trim of blanks, with the side taken from top-3.
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(top - 1)).value, " ", (String) ((ParseValue) valueStack.elementAt(top - 3)).value));
            case 309:
                // Trim with characters from top-3 and the side from top-4; case 450 in
                // reduceTrimChar builds the same from other offsets.
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(top - 1)).value, (String) ((ParseValue) valueStack.elementAt(top - 3)).value, (String) ((ParseValue) valueStack.elementAt(top - 4)).value));
            case 310:
                // No separator gives null; case 311 passes the string.
                return new ParseValue(93, null);
            case 311:
                return new ParseValue(93, (String) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 312:
                // Cases 312 to 315 build two lists, under symbols 105 and 106, in the usual
                // start-then-append way.
                ObjectList objectList = new ObjectList(10);
                objectList.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(105, objectList);
            case 313:
                ObjectList objectList2 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value;
                objectList2.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(105, objectList2);
            case 314:
                ObjectList objectList3 = new ObjectList(10);
                objectList3.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(106, objectList3);
            case 315:
                ObjectList objectList4 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value;
                objectList4.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(106, objectList4);
            case 316:
                return new ParseValue(110, ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 317:
                // Cases 317 and 318 name a value through wrapValue, with the label directly after
                // it or after one more symbol.
                return new ParseValue(110, wrapValue(((ParseValue) valueStack.elementAt(top - 1)).value, (String) ((ParseValue) valueStack.elementAt(top - 0)).value));
            case 318:
                return new ParseValue(110, wrapValue(((ParseValue) valueStack.elementAt(top - 2)).value, (String) ((ParseValue) valueStack.elementAt(top - 0)).value));
            case 319:
                return new ParseValue(78, (Number) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 320:
                return new ParseValue(78, (Number) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 321:
                // Without an ESCAPE clause the escape character is a backslash.
                return new ParseValue(89, new Character('\\'));
            case 322:
                Object obj = ((ParseValue) valueStack.elementAt(top - 0)).value;
                // An escape given as anything but a Character, such as a string, is rejected.
                if (obj instanceof Character) {
                    return new ParseValue(89, (Character) obj);
                }
                throw SqlException.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            case 323:
                // The name at top-2 and the value at top-1 form a named value.
                return new ParseValue(85, ExprNode.createNamedValue((String) ((ParseValue) valueStack.elementAt(top - 2)).value, ((ParseValue) valueStack.elementAt(top - 1)).value));
            case 324:
                return new ParseValue(87, ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 325:
                return new ParseValue(87, (Expression) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 326:
                // Cases 326 and 327 call makeFunction with the name at top-3 and a single argument
                // at top-1, a string in one case and an Expression in the other.
                return new ParseValue(87, SqlUtil.makeFunction((String) ((ParseValue) valueStack.elementAt(top - 3)).value, new Object[]{(String) ((ParseValue) valueStack.elementAt(top - 1)).value}));
            case 327:
                return new ParseValue(87, SqlUtil.makeFunction((String) ((ParseValue) valueStack.elementAt(top - 3)).value, new Object[]{(Expression) ((ParseValue) valueStack.elementAt(top - 1)).value}));
            case 328:
                // The value inside the brackets at top-1 passes through.
                return new ParseValue(87, ((ParseValue) valueStack.elementAt(top - 1)).value);
            case 329:
                return new ParseValue(88, (String) ((ParseValue) valueStack.elementAt(top - 0)).value);
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    /**
     * Covers actions 330 to 359: further value rules, constraint and table-data statements, and
     * CREATE INDEX with its column lists.
     */
    private ParseValue reduceStatement(int action, Parser parseSymbol, Stack valueStack, int top) throws Exception {
        switch (action) {
            case 330:
                // Operator 1061 joins the value at top-2 with the string on top.
                return new ParseValue(88, evaluateOperator(1061, ((ParseValue) valueStack.elementAt(top - 2)).value, (String) ((ParseValue) valueStack.elementAt(top - 0)).value));
            case 331:
                // The list starts with a single null entry.
                ObjectList objectList5 = new ObjectList(10);
                objectList5.add(null);
                return new ParseValue(112, objectList5);
            case 332:
                ObjectList objectList6 = new ObjectList(10);
                objectList6.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(112, objectList6);
            case 333:
                // Two values at top-2 and top are appended at once, so the list grows by two per
                // repeat.
                ObjectList objectList7 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 4)).value;
                objectList7.add(((ParseValue) valueStack.elementAt(top - 2)).value);
                objectList7.add(((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(112, objectList7);
            case 334:
                return new ParseValue(111, (ObjectList) ((ParseValue) valueStack.elementAt(top - 1)).value);
            case 335:
                // The value at top-1 is appended to the list three below the top.
                ObjectList objectList8 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 3)).value;
                objectList8.add(((ParseValue) valueStack.elementAt(top - 1)).value);
                return new ParseValue(111, objectList8);
            case 336:
                // The constructor takes the values in a different order from the stack: Boolean at
                // top-4, operand on top, string at top-2 and list at top-3.
                return new ParseValue(16, new ConstraintStatement((Boolean) ((ParseValue) valueStack.elementAt(top - 4)).value, (Operand) ((ParseValue) valueStack.elementAt(top - 0)).value, (String) ((ParseValue) valueStack.elementAt(top - 2)).value, (ObjectList) ((ParseValue) valueStack.elementAt(top - 3)).value));
            case 337:
                return new ParseValue(95, null);
            case 338:
                return new ParseValue(95, (ObjectList) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 339:
                // Index name lists hold plain names (cases 339 and 340) or {name, length} pairs
                // (cases 341 and 342).
                ObjectList objectList9 = new ObjectList(10);
                objectList9.add((String) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(94, objectList9);
            case 340:
                ObjectList objectList10 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value;
                objectList10.add((String) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(94, objectList10);
            case 341:
                ObjectList objectList11 = new ObjectList(10);
                objectList11.add(new Object[]{(String) ((ParseValue) valueStack.elementAt(top - 3)).value, (Number) ((ParseValue) valueStack.elementAt(top - 1)).value});
                return new ParseValue(94, objectList11);
            case 342:
                ObjectList objectList12 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 5)).value;
                objectList12.add(new Object[]{(String) ((ParseValue) valueStack.elementAt(top - 3)).value, (Number) ((ParseValue) valueStack.elementAt(top - 1)).value});
                return new ParseValue(94, objectList12);
            case 343:
                // The operand is on top and the list two below it.
                return new ParseValue(17, new TableDataStatement((Operand) ((ParseValue) valueStack.elementAt(top - 0)).value, (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value));
            case 344:
                return new ParseValue(96, null);
            case 345:
                return new ParseValue(96, (ObjectList) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 346:
                return new ParseValue(60, (String) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 347:
                // A dotted name is joined into one string; for example "s", ".", "t" gives "s.t".
                return new ParseValue(60, new StringBuffer().append((String) ((ParseValue) valueStack.elementAt(top - 2)).value).append(".").append((String) ((ParseValue) valueStack.elementAt(top - 0)).value).toString());
            case 348:
                ObjectList objectList13 = new ObjectList(10);
                objectList13.add((String) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(69, objectList13);
            case 349:
                ObjectList objectList14 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value;
                objectList14.add((String) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(69, objectList14);
            case 350:
                return new ParseValue(100, null);
            case 351:
                return new ParseValue(100, (String) ((ParseValue) valueStack.elementAt(top - 0)).value);
            case 352:
                // The UNIQUE token is at top-8 and its intValue decides uniqueness at the end; the
                // symbols at top-4, top-2 and top are not read.
                ParseValue uniqueSymbol = (ParseValue) valueStack.elementAt(top - 8);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.elementAt(top - 7)).value;
                ObjectList indexNames = (ObjectList) ((ParseValue) valueStack.elementAt(top - 6)).value;
                String indexName = (String) ((ParseValue) valueStack.elementAt(top - 5)).value;
                Operand table = (Operand) ((ParseValue) valueStack.elementAt(top - 3)).value;
                ObjectList columns = (ObjectList) ((ParseValue) valueStack.elementAt(top - 1)).value;
                // Name and column counts must match, except for the one-name merge below.
                if (indexNames.size() != columns.size()) {
                    // Extra names fail with a count of names minus columns; for example, 3 names
                    // and 2 columns report 1 missing index expression.
                    if (indexNames.size() > columns.size()) {
                        throw SqlException.create(new StringBuffer().append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ").append(indexNames.size() - columns.size()).append(" index expression.").toString(), 270336);
                    }
                    if (indexNames.size() < columns.size()) {
                        boolean mismatch = true;
                        // One index name over several plain columns of the same owner becomes a single compound index column.
                        if (indexNames.size() == 1) {
                            IndexColumn mergedColumn = new IndexColumn();
                            ColumnRef[] columnRefs = new ColumnRef[columns.size()];
                            boolean[] descending = new boolean[columnRefs.length];
                            int i3 = 0;
                            while (true) {
                                if (i3 >= columnRefs.length) {
                                    break;
                                }
                                IndexColumn indexColumn = (IndexColumn) columns.get(i3);
                                // The merge stops at the first column that has a modifier or whose
                                // expression is not a ColumnRef.
                                if (indexColumn.getModifier() != null || !(indexColumn.getExpression() instanceof ColumnRef)) {
                                    break;
                                }
                                // The first column supplies the merged column's settings through
                                // copyFrom.
                                if (i3 == 0) {
                                    indexColumn = (IndexColumn) columns.get(i3);
                                    mergedColumn.copyFrom(indexColumn);
                                } else if (mergedColumn.getOwner() != indexColumn.getOwner()) {
                                    // Owners are compared by reference; a column with another
                                    // owner ends the merge.
                                    break;
                                }
                                columnRefs[i3] = (ColumnRef) indexColumn.getExpression();
                                // Only the first entry of each column's descending array is taken.
                                descending[i3] = indexColumn.descending[0];
                                i3++;
                            }
                            // The merge is kept only when every column passed; for example one
                            // name over plain columns a and b of one owner gives one IndexColumn
                            // with expression {a, b}.
                            if (i3 == columns.size()) {
                                columns.clear();
                                columns.add(mergedColumn);
                                // After the merge the list holds one column, so its size equals
                                // the single name's and the naming loop below runs once.
                                mergedColumn.setExpression(columnRefs);
                                mergedColumn.descending = descending;
                                mergedColumn.expressionText = SqlUtil.describeColumns(columnRefs);
                                mismatch = false;
                            }
                        }
                        // mismatch is still true when there is more than one name or the merge was
                        // abandoned. The reported count is the number of expressions minus the
                        // number of names.
                        if (mismatch) {
                            throw SqlException.create(new StringBuffer().append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ").append(columns.size() - indexNames.size()).append(" indexName.").toString(), 270336);
                        }
                    }
                }
                // Each index name entry is either a name or a {name, length} pair.
                for (int i4 = 0; i4 < columns.size(); i4++) {
                    // By here both lists have the same length, so index i4 is valid in both.
                    Object nameEntry = indexNames.get(i4);
                    IndexColumn indexColumn2 = (IndexColumn) columns.get(i4);
                    // A {name, length} pair sets both; a plain name sets length 0.
                    if (nameEntry instanceof Object[]) {
                        indexColumn2.setName(((Object[]) nameEntry)[0]);
                        indexColumn2.nameLength = ((Number) ((Object[]) nameEntry)[1]).intValue();
                    } else {
                        indexColumn2.setName(nameEntry);
                        indexColumn2.nameLength = 0;
                    }
                }
                // UNIQUE only when the token's intValue is 1; otherwise null is passed.
                return new ParseValue(15, new CreateIndexStatement(ifNotExists, table, indexName, uniqueSymbol.intValue == 1 ? Boolean.TRUE : null, columns));
            case 353:
                ObjectList objectList17 = new ObjectList(10);
                // Cases 353 and 354 collect index columns under symbol 97.
                objectList17.add((IndexColumn) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(97, objectList17);
            case 354:
                ObjectList objectList18 = (ObjectList) ((ParseValue) valueStack.elementAt(top - 2)).value;
                objectList18.add((IndexColumn) ((ParseValue) valueStack.elementAt(top - 0)).value);
                return new ParseValue(97, objectList18);
            case 355:
                Object obj2 = ((ParseValue) valueStack.elementAt(top - 1)).value;
                IndexColumn indexColumn3 = (IndexColumn) ((ParseValue) valueStack.elementAt(top - 0)).value;
                // The expression text is taken from toString before the expression is stored.
                indexColumn3.expressionText = obj2.toString();
                indexColumn3.setExpression(obj2);
                return new ParseValue(98, indexColumn3);
            case 356:
                Boolean bool2 = (Boolean) ((ParseValue) valueStack.elementAt(top - 3)).value;
                Boolean bool3 = (Boolean) ((ParseValue) valueStack.elementAt(top - 2)).value;
                Boolean bool4 = (Boolean) ((ParseValue) valueStack.elementAt(top - 1)).value;
                Object obj3 = ((ParseValue) valueStack.elementAt(top - 0)).value;
                IndexColumn indexColumn4 = new IndexColumn();
                // Flag 1 is always set; flags 2 and 4 follow the two optional Booleans.
                indexColumn4.addFlag(1);
                if (bool2 != null) {
                    indexColumn4.addFlag(2);
                }
                if (bool3 != null) {
                    indexColumn4.addFlag(4);
                }
                // A one-element array holding whether the direction Boolean was present.
                indexColumn4.descending = new boolean[]{bool4 != null};
                // The modifier and its text are set only when a modifier was given.
                if (obj3 != null) {
                    indexColumn4.modifierText = obj3.toString();
                    indexColumn4.setModifier(obj3);
                }
                return new ParseValue(99, indexColumn4);
            case 357:
                return new ParseValue(101, null);
            case 358:
                return new ParseValue(101, null);
            case 359:
                return new ParseValue(101, Boolean.TRUE);
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }



	/**
	 * Separate ParserState reference used only by actions 386 and 387 for subquery depth and the
	 * per-level subquery lists.
	 */
	ParserState state;

	/**
	 * Handles actions 360 to 389: optional flags, typed values, path strings, CREATE DATABASE and
	 * ALTER TABLE, subquery nesting, and key clauses.
	 */
	private ParseValue reduceGroupOne(int action,
			Parser lhs, Stack stack,
			int valptr) throws Exception {
		// Cases 360 to 365 give optional parts null or a value: TRUE for flags, the value on top
		// for case 365.
		switch (action) {
		case 360:
			return new ParseValue(102, null);
		case 361:
			return new ParseValue(102, Boolean.TRUE);
		case 362:
			return new ParseValue(103, null);
		case 363:
			return new ParseValue(103, Boolean.TRUE);
		case 364:
			return new ParseValue(104, null);
		case 365:
			return new ParseValue(104,
					((ParseValue) stack.elementAt(valptr - 0)).value);
		case 366:
			// The Boolean at top-1 and the string on top form a TypedValue.
			return new ParseValue(18,
					new TypedValue(
							(Boolean) ((ParseValue) stack.elementAt(valptr - 1)).value,
							(String) ((ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 367:
			return new ParseValue(66,
					(String) ((ParseValue) stack.elementAt(valptr - 0)).value);
		// Two parts are joined with "/" unless the first already ends with "/" or the second
		// starts with it. For example, "a" and "b" give "a/b", "a/" and "b" give "a/b", and "a/"
		// and "/b" give "a//b".
		case 368:
			return new ParseValue(
					66,
					((String) ((ParseValue) stack.elementAt(valptr - 2)).value).endsWith("/")
							|| ((String) ((ParseValue) stack.elementAt(valptr - 0)).value)
									.startsWith("/") ? (Object) ((String) ((ParseValue) stack
							.elementAt(valptr - 2)).value)
							// do not insert "/" if it already ends with "/"
							// or the next item starts with "/"
									+ ((String) ((ParseValue) stack.elementAt(valptr - 0)).value)
							: ((String) ((ParseValue) stack.elementAt(valptr - 2)).value) + "/"
									+ ((String) ((ParseValue) stack.elementAt(valptr - 0)).value)
					);
		case 369:
			// Without a trailing value the third argument is null; case 370 reads it from the top.
			return new ParseValue(19, new CreateDatabaseStatement(
					(Boolean) ((ParseValue) stack.elementAt(valptr - 1)).value,
					(Operand) ((ParseValue) stack.elementAt(valptr - 0)).value, null));
		case 370:
			return new ParseValue(19, new CreateDatabaseStatement(
					(Boolean) ((ParseValue) stack.elementAt(valptr - 2)).value,
					(Operand) ((ParseValue) stack.elementAt(valptr - 1)).value,
					(SqlValue) ((ParseValue) stack
							.elementAt(valptr - 0)).value));
		case 371:
			return new ParseValue(5, new AlterTableStatement(
					(Boolean) ((ParseValue) stack.elementAt(valptr - 2)).value,
					(Operand) ((ParseValue) stack.elementAt(valptr - 1)).value,
					(ObjectMap) ((ParseValue) stack
							.elementAt(valptr - 0)).value));
		case 372:
			// A single item is stored under key 15 as a one-element list, the same key case 380
			// gives to an item, with FALSE for the flag and the table at top-2.
			ObjectMap m11 = new ObjectMap();
			ObjectList l11 = new ObjectList(10);
			l11.add((String) ((ParseValue) stack.elementAt(valptr - 0)).value);
			m11.put(15, l11);
			return new ParseValue(5, new AlterTableStatement(
					Boolean.FALSE,
					(Operand) ((ParseValue) stack.elementAt(valptr - 2)).value,
					m11));
		case 373:
			ObjectMap map = new ObjectMap();
			ObjectList list = new ObjectList(10);
			// Each item is a ParseValue whose sym field gives the map key and whose value is added
			// to that key's list.
			ParseValue p = (ParseValue) ((ParseValue) stack
					.elementAt(valptr - 0)).value;
			list.add(p.value);
			map.put(p.sym, list);
			return new ParseValue(72, map);
		case 374:
			// Later items join the same map, which is passed on.
			map = (ObjectMap) ((ParseValue) stack.elementAt(valptr - 2)).value;
			list = (ObjectList) map
					.get(((ParseValue) ((ParseValue) stack
							.elementAt(valptr - 0)).value).sym);

			// The list for a key is made the first time that key appears; for example two items
			// tagged 99 end up in one list of two.
			if (list == null) {
				list = new ObjectList(10);
				map.put(((ParseValue) ((ParseValue) stack
						.elementAt(valptr - 0)).value).sym, list);
			}

			list
					.add(((ParseValue) ((ParseValue) stack
							.elementAt(valptr - 0)).value).value);

			return new ParseValue(
					72, map);
		// The column name is set on the ColumnRef itself. The inner ParseValue's symbol number
		// then tags which kind of item the outer value carries.
		case 375:
			((ColumnRef) ((ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setName((String) ((ParseValue) stack.elementAt(
							valptr - 1)).value);
			// Cases 375 to 377 name the column from top-1 and tag it 99 or 102.
			return new ParseValue(
					73,
					new ParseValue(99,
							((ParseValue) stack.elementAt(valptr - 0)).value));
		case 376:
			((ColumnRef) ((ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setName((String) ((ParseValue) stack.elementAt(
							valptr - 1)).value);
			return new ParseValue(
					73,
					new ParseValue(102,
							((ParseValue) stack.elementAt(valptr - 0)).value));
		case 377:
			((ColumnRef) ((ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setName((String) ((ParseValue) stack.elementAt(
							valptr - 1)).value);
			return new ParseValue(
					73,
					new ParseValue(102,
							((ParseValue) stack.elementAt(valptr - 0)).value));
		// Cases 378 to 381 tag a string with 73 or 15, a pair of strings with 100, and a key
		// clause with 164.
		case 378:
			return new ParseValue(
					73, new ParseValue(
							73, (String) ((ParseValue) stack.elementAt(valptr - 0)).value));
		case 379:
			// The pair is built from top-2 and top.
			return new ParseValue(
					73,
					new ParseValue(100,
							new String[] {
									(String) ((ParseValue) stack
											.elementAt(valptr - 2)).value,
									(String) ((ParseValue) stack.elementAt(
											valptr - 0))
											.value }));
		case 380:
			return new ParseValue(
					73,
					new ParseValue(15,
							(String) ((ParseValue) stack.elementAt(valptr - 0)).value));
		case 381:
			return new ParseValue(
					73,
					new ParseValue(
							164, (CreateStatement) ((ParseValue) stack.elementAt(valptr - 0)).value));
		case 382:
			return new ParseValue(76, null);
		case 383:
			return new ParseValue(76, Boolean.TRUE);
		case 384:
			return new ParseValue(77, null);
		case 385:
			return new ParseValue(77, Boolean.FALSE);
		case 386:
			// The start of a subquery raises the nesting depth before the subquery's own rules
			// reduce.
			ParseValue top = (ParseValue) stack.elementAt(valptr - 0);
			// enter the next subquery level
			state.subqueryDepth++;
			return new ParseValue(130, null);
		case 387:
			if (((ParseValue) stack.elementAt(valptr - 2)).value != null) {
				// the alias is ignored
				IndexSpec alias = (IndexSpec) ((ParseValue) stack.elementAt(
						valptr - 2)).value;
			}
			// The first and last tokens give the character range of the subquery in the SQL text.
			ParseValue first = (ParseValue) stack.elementAt(valptr - 3);
			ExpressionNode expr = (ExpressionNode) ((ParseValue) stack
					.elementAt(valptr - 1)).value;
			ParseValue last = (ParseValue) stack.elementAt(valptr - 0);

			// The subquery text is cut from first.left to last.right of the shared SQL text.
			expr.text = state.sqlText
					.substring((int) first.left, (int) last.right);

			// The query node is wrapped in a ColumnRef and described by an IndexSpec holding its
			// text.
			ColumnRef measured = new ColumnRef(expr);
			IndexSpec spec = new IndexSpec(expr.text);

			// data collected for the subquery level being closed
			if (state.subqueryRefs.size() > state.subqueryDepth) {
				measured.subqueryRefs = expr.subqueryRefs = ColumnRef
						.fromList((ObjectList) state.subqueryRefs.remove(state.subqueryDepth));
				spec.subquerySpecs = expr.subquerySpecs = IndexSpec
						.collect((ObjectList) state.subquerySpecs.remove(state.subqueryDepth));
			}

			// Pads both lists so the enclosing level has an entry; both are kept the same length,
			// but only subqueryRefs is checked. For example, depth 2 with one list adds one,
			// making index 1 valid after the decrement.
			while (state.subqueryRefs.size() < state.subqueryDepth) {
				state.subqueryRefs.add(new ObjectList(5));
				state.subquerySpecs.add(new ObjectList(5));
			}

			// Leaving the subquery lowers the depth, and the new entries are added at that
			// enclosing level.
			state.subqueryDepth--;
			// register with the enclosing level
			((ObjectList) state.subqueryRefs.get(state.subqueryDepth)).add(measured);
			((ObjectList) state.subquerySpecs.get(state.subqueryDepth)).add(spec);

			// The IndexSpec is returned under symbol 30.
			return new ParseValue(30, spec);
		case 388:
			// Cases 388 and 389 build a key clause, code 117, with a name from top-4 or null;
			// cases 390 and 391 do the same with code 94.
			return new ParseValue(128,
					new CreateStatement(117,
							(String) ((ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 389:
			return new ParseValue(128,
					new CreateStatement(117,
							null,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	/**
	 * Handles actions 390 to 419: key clauses, foreign keys, the INSERT forms and further value
	 * expressions.
	 */
	private ParseValue reduceGroupTwo(int action,
			Parser lhs, Stack stack,
			int valptr) throws Exception {
		switch (action) {
		case 390:
			return new ParseValue(128,
					new CreateStatement(94,
							(String) ((ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 391:
			return new ParseValue(128,
					new CreateStatement(94,
							null,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 392:
			// The clause name is at top-5; the value at top-1 becomes its source, and the string
			// at top-2 is read but not used.
			CreateStatement join = new CreateStatement(114,
					(String) ((ParseValue) stack.elementAt(valptr - 5)).value, null);
			String name = (String) ((ParseValue) stack.elementAt(valptr - 2)).value;
			join.source = ((ParseValue) stack.elementAt(valptr - 1)).value;
			return new ParseValue(128, join);
		case 393:
			CreateStatement cts = null;
			{
				// Columns at top-7, name at top-10, referenced table at top-4 and its columns at
				// top-2.
				ObjectList columns = (ObjectList) ((ParseValue) stack
						.elementAt(valptr - 7)).value;
				cts = new CreateStatement(165,
						(String) ((ParseValue) stack.elementAt(valptr - 10)).value,
						columns);
				cts.referencedTable = (String) ((ParseValue) stack.elementAt(
						valptr - 4)).value;
				cts.referencedColumns = (ObjectList) ((ParseValue) stack
						.elementAt(valptr - 2)).value;
				// The action code is the intValue of the token on top.
				cts.referenceAction = ((ParseValue) stack.elementAt(
						valptr - 0)).intValue;
			}
			return new ParseValue(128,
					cts);
		case 394:
			// The same reference without the trailing action code, so every offset is one less.
			CreateStatement cts2 = new CreateStatement(165,
					(String) ((ParseValue) stack.elementAt(valptr - 9)).value,
					(ObjectList) ((ParseValue) stack
							.elementAt(valptr - 6)).value
			);
			cts2.referencedTable = (String) ((ParseValue) stack.elementAt(
					valptr - 3)).value;
			cts2.referencedColumns = (ObjectList) ((ParseValue) stack
					.elementAt(valptr - 1)).value;
			// The column lists on both sides must be the same length; for example 2 columns
			// against 3 referenced ones throw.
			if (cts2.columns.size() != cts2.referencedColumns
					.size()) {
				throw SqlException
						.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
								270337);
			}
			return new ParseValue(128, cts2);
		case 395:
			// The INSERT of actions 74 and 75 in the other copy: the keyword before the table is
			// not read. Cases 395 and 397 pass null for the column list, and cases 396 and 398
			// supply it.
			return new ParseValue(29,
					new ColumnInsertRows(
							(Operand) ((ParseValue) stack.elementAt(valptr - 1)).value, null,
							(ExpressionNode) ((ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 396:
			// The table is at top-4, columns at top-2 and the query on top.
			return new ParseValue(29,
					new ColumnInsertRows(
							(Operand) ((ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 2)).value,
							(ExpressionNode) ((ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 397:
			return new ParseValue(29,
					new ColumnInsertRows(
							(Operand) ((ParseValue) stack.elementAt(valptr - 1)).value, null,
							(ExpressionNode) ((ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 398:
			return new ParseValue(29,
					new ColumnInsertRows(
							(Operand) ((ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((ParseValue) stack
									.elementAt(valptr - 2)).value,
							(ExpressionNode) ((ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 399:
			// Cases 399 to 419 repeat the value rules 257 to 279 under symbol 84 with the same
			// offsets and operator codes.
			return new ParseValue(
					84, (Number) ((ParseValue) stack.elementAt(valptr - 0)).value);
		case 400:
			return new ParseValue(
					84, (String) ((ParseValue) stack.elementAt(valptr - 0)).value);
		case 401:
			return new ParseValue(
					84,
					new ColumnRef((Identifier) ((ParseValue) stack.elementAt(
							valptr - 0)).value));
		case 402:
			return new ParseValue(
					84, ((ParseValue) stack.elementAt(valptr - 0)).value);
		case 403:
			return new ParseValue(84, null);
		case 404:
			return new ParseValue(
					84, ((ParseValue) stack.elementAt(valptr - 0)).value);
		// Case 404 passes the value as is, like case 402; case 405 casts it to SqlValue.
		case 405:
			return new ParseValue(
					84, (SqlValue) ((ParseValue) stack.elementAt(valptr - 0)).value);
		case 406:
			// a single element stands for itself, several become an array
			ObjectList vals = (ObjectList) ((ParseValue) stack
					.elementAt(valptr - 1)).value;
			// For example "(a)" gives a, "(a, b)" gives {a, b}, and an empty list gives an empty
			// array.
			return new ParseValue(84,
					vals.size() == 1 ? vals.get(0) : vals.toArray());

		case 407:
			// Case 407 turns the list into an array inside ExprNode -2.
			return new ParseValue(84,
					new ExprNode(-2, ((ObjectList) ((ParseValue) stack.elementAt(
							valptr - 0)).value).toArray()));

		case 408:
			// Cases 408 to 415 use fixed operator codes; cases 416 to 418 take the code from the
			// middle token's intValue.
			return new ParseValue(84, evaluateOperator(1051,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 409:
			return new ParseValue(84, evaluateOperator(1061,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 410:
			return new ParseValue(84, evaluateOperator(1062,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 411:
			return new ParseValue(84, evaluateOperator(1052,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 412:
			return new ParseValue(84, evaluateOperator(1053,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 413:
			return new ParseValue(84, evaluateOperator(1054,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 414:
			return new ParseValue(84, evaluateOperator(1055,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 415:
			return new ParseValue(84, evaluateOperator(1036,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		case 416:
			return new ParseValue(
					84,
					evaluateOperator(((ParseValue) stack.elementAt(valptr - 1)).intValue,
							((ParseValue) stack.elementAt(valptr - 2)).value,
							((ParseValue) stack.elementAt(valptr - 0)).value));

		case 417:
			return new ParseValue(
					84,
					evaluateOperator(((ParseValue) stack.elementAt(valptr - 1)).intValue,
							((ParseValue) stack.elementAt(valptr - 2)).value,
							((ParseValue) stack.elementAt(valptr - 0)).value));

		case 418:
			return new ParseValue(
					84,
					evaluateOperator(((ParseValue) stack.elementAt(valptr - 1)).intValue,
							((ParseValue) stack.elementAt(valptr - 2)).value,
							((ParseValue) stack.elementAt(valptr - 0)).value));

		case 419:
			// Operator 1042 for the last binary form here.
			return new ParseValue(84, evaluateOperator(1042,
					((ParseValue) stack.elementAt(valptr - 2)).value,
					((ParseValue) stack.elementAt(valptr - 0)).value));
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}



	// Reduce actions 420 to 449 of the internal parse table.
	private ParseValue reduceExpression2( int action , Parser spitem , Stack yystack ,
			final int yysp ) throws Exception
	{
		// Continues the value rules with actions 420 to 449 under symbols 84, 86, 90, 92 and 107;
		// every case breaks and the one return comes after the switch.
		ParseValue ret = null;
		Object oper = null;
		switch ( action )
		{
			case 420: // <expression> ::= <expression> <other_binary_operator> <expression>
				oper = evaluateOperator( 1043 ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 421: // <expression> ::= NOT <expression>
				oper = SqlUtil.unaryOperator( 1041 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 422: // <expression> ::= '+' <expression>
				oper = SqlUtil.unaryOperator( 1026 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 423:
				// The value passes through unchanged.
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				ret = new ParseValue( 84 , oper );
				break;
			case 424: // <expression> ::= '-' <expression>
				oper = SqlUtil.unaryOperator( 1058 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 425:
				// a null flag selects operator 1077, otherwise 1076
				oper = ( (Boolean) ( (ParseValue) yystack.get( yysp - 1 ) ).value ) == null ? SqlUtil
						.unaryOperator(
								1077 ,
								( (ParseValue) yystack.get( yysp - 2 ) ).value )
						: SqlUtil
								.unaryOperator(
										1076 ,
										( (ParseValue) yystack.get( yysp - 2 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 426: // <expression> ::= <expression> <in_operator> <expression>
				// Unlike case 285, a ListMerger on the right is passed without setting its op.
				Object left = ( (ParseValue) yystack
						.get( yysp - 2 ) ).value;
				Boolean notted = (Boolean) ( (ParseValue) yystack
						.get( yysp - 1 ) ).value;
				Object right = ( (ParseValue) yystack
						.get( yysp - 0 ) ).value;

				Object leftElements = unwrapSingle( left );
				if ( leftElements instanceof Object[] )
					throw SqlException
							.create(
									"Syntax Error on IN expression." , 270336 );

				// The right side is unwrapped only here in the call, after the left side passed
				// its check.
				Object node = ParseNode.create( leftElements , notted ,
						unwrapSingle( right ) );
				ret = new ParseValue( 84 , node );
				break;
			case 427:
				left = ( (ParseValue) yystack.get( yysp - 3 ) ).value;

				// The same left-side check as case 426 follows.
				notted = ( (Boolean) ( (ParseValue) yystack.get( yysp - 2 ) ).value ) == null;

				leftElements = unwrapSingle( left );
				if ( leftElements instanceof Object[] )
					throw SqlException
							.create(
									"Syntax Error on IN expression." , 270336 );

				oper = notted ? Boolean.FALSE : Boolean.TRUE;
				ret = new ParseValue( 84 , oper );
				break;
			case 428: // <expression> ::= <expression1> <like_operator>
				// <expression1> <escape_HJ>
				left = ( (ParseValue) yystack.get( yysp - 3 ) ).value;

				right = ( (ParseValue) yystack.get( yysp - 1 ) ).value;

				Character escape = (Character) ( (ParseValue) yystack
						.get( yysp - 0 ) ).value;
				Stack yys3 = yystack;
				// The operator token at top-2 gives the kind in intValue and a Boolean in value.
				ParseValue sk = (ParseValue) yys3.get( yysp - 2 );
				ParseNode xn = ParseNode.create( sk.intValue , left , right , escape ,
						(Boolean) sk.value );

				ret = new ParseValue( 84 , xn );
				break;
			case 429:
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				ret = new ParseValue( 84 , oper );
				break;
			case 430:
				// The flag at top-7 and three values at top-5, top-3 and top-1, with TRUE last;
				// case 431 passes null instead.
				notted = (Boolean) ( (ParseValue) yystack.get( yysp - 7 ) ).value;

				oper = ParseNode
						.create(
								( (ParseValue) yystack.get( yysp - 5 ) ).value ,
								notted ,
								( (ParseValue) yystack.get( yysp - 3 ) ).value ,
								( (ParseValue) yystack.get( yysp - 1 ) ).value ,
								Boolean.TRUE );
				ret = new ParseValue( 84 , oper );
				break;
			case 431:
				oper = ParseNode.create(
						( (ParseValue) yystack.get( yysp - 4 ) ).value ,
						(Boolean) ( (ParseValue) yystack
								.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value , null );
				ret = new ParseValue( 84 , oper );
				break;
			case 432: // <expression_list> ::= <expression>
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				// Starts a list of values with room for 10 under symbol 107.
				ObjectList yyo2 = new ObjectList( 10 );
				yyo2.add( oper );
				ret = new ParseValue( 107 , yyo2 );
				break;
			case 433: // <expression_list> ::= <expression_list> ','
				// <expression>
				yyo2 = (ObjectList) ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				yyo2.add( oper );
				ret = new ParseValue( 107 , yyo2 );
				break;
			case 434:
				// default escape character for LIKE
				final Character c = new Character( '\\' );
				ret = new ParseValue( 90 , c );
				break;
			case 435:
				// As in case 322, only a Character is accepted as the escape.
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				if ( oper instanceof Character )
				{
					ret = new ParseValue( 90 , (Character) oper );
				} else
					throw SqlException
							.create(
									"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause" ,
									270336 );
				break;
			case 436:
				oper = ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				// The name is at top-2 and the value at top-1.
				oper = ExprNode.createNamedValue( (String) oper ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 86 , oper );
				break;
			case 437:
				oper = ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				// Cases 437 to 446 repeat the function and cast rules of cases 296 to 305 under
				// symbol 92.
				oper = SqlUtil.makeFunction( (String) oper );
				ret = new ParseValue( 92 , oper );
				break;
			case 438:
				oper = ( (ParseValue) yystack.get( yysp - 5 ) ).value;
				oper = SqlUtil.makeFunction( (String) oper , null ,
						(ObjectList) ( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						(ObjectList) ( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 439:
				oper = SqlUtil
						.makeFunction(
								(String) ( (ParseValue) yystack.get( yysp - 6 ) ).value ,
								Boolean.TRUE ,
								(ObjectList) ( (ParseValue) yystack
										.get( yysp - 3 ) ).value ,
								(ObjectList) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ,
								(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 440: // <expression> ::= COUNT '(' '*' ')'
				String name = (String) ( (ParseValue) yystack
						.get( yysp - 3 ) ).value;
				if ( name.equalsIgnoreCase( "COUNT" ) )
				{
					// One null slot stands for *.
					oper = SqlUtil.makeFunction( name , new Object[ 1 ] );
					ret = new ParseValue( 92 , oper );
				} else
					throw SqlException
							.create(
									"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter." ,
									270336 );
				break;
			case 441:
				oper = ExprNode.createQualifiedFunction(
						(String) ( (ParseValue) yystack.get( yysp - 6 ) ).value ,
						( (ParseValue) yystack.get( yysp - 4 ) ).value ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 442:
				oper = ExprNode.createTernaryFunction(
						(String) ( (ParseValue) yystack.get( yysp - 7 ) ).value ,
						( (ParseValue) yystack.get( yysp - 5 ) ).value ,
						( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 443:
				oper = ExprNode.createBinaryFunction(
						(String) ( (ParseValue) yystack.get( yysp - 5 ) ).value ,
						( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 444:
				// Cast without precision passes 0 and 0.
				oper = ExprNode.createCast( ( (ParseValue) yystack
						.get( yysp - 3 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value , 0 , 0 );
				ret = new ParseValue( 92 , oper );
				break;
			case 445:
				oper = ExprNode
						.createCast(
								( (ParseValue) yystack.get( yysp - 6 ) ).value ,
								(String) ( (ParseValue) yystack
										.get( yysp - 4 ) ).value ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ).intValue() ,
								0 );
				ret = new ParseValue( 92 , oper );
				break;
			case 446:
				oper = ExprNode
						.createCast( ( (ParseValue) yystack.get( yysp - 8 ) ).value ,
								(String) ( (ParseValue) yystack
										.get( yysp - 6 ) ).value ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 4 ) ).value ).intValue() ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ).intValue() );
				ret = new ParseValue( 92 , oper );
				break;
			case 447: // <yfunction_list> ::= '[' <literal_string> ']'
				oper = ( (ParseValue) yystack.get( yysp - 1 ) ).value;
				ExprNode en = new ExprNode( 103 , new Object[] { oper } );
				ret = new ParseValue( 92 , en );
				break;
			case 448: // trim with the given characters from both ends
				// The characters come from top-3.
				name = (String) ( (ParseValue) yystack.get( yysp - 3 ) ).value;
				oper = ExprNode.createTrim( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , name , "BOTH" );
				ret = new ParseValue( 92 , oper );
				break;
			case 449: // trim blanks from the given side
				// The side comes from top-3 and the characters are a blank.
				name = (String) ( (ParseValue) yystack.get( yysp - 3 ) ).value;
				oper = ExprNode.createTrim( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , " " , name );
				ret = new ParseValue( 92 , oper );
				break;
		default :
			throw new Exception( "Invalid action number found in internal parse table" );
		}
		return ret;
	}

	// Reduce action 450 of the internal parse table: trim with a side and characters.
	private ParseValue reduceTrimChar( int action , Parser spitem ,
			Stack yystack , final int yysp ) throws Exception
	{
		// Only action 450 is handled here; any other number in 450 to 479 throws.
		ParseValue ret = null;
		Object oper = null;
		switch ( action )
		{
			case 450:
				String name = (String) ( (ParseValue) yystack
						.get( yysp - 4 ) ).value;
				// The side is at top-4 and the characters at top-3, the reverse of the order
				// createTrim takes them in.
				String param = (String) ( (ParseValue) yystack
						.get( yysp - 3 ) ).value;

				// The symbol at top-2 is not read.
				oper = ExprNode.createTrim( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , param , name );
				ret = new ParseValue( 92 , oper );
				break;
		default :
			throw new Exception( "Invalid action number found in internal parse table" );
		}
		return ret;
	}


}
