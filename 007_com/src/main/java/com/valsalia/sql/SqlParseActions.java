package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.sql.TypeCodes;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueRef;

import java.sql.SQLException;

class SqlParseActions
{
  SqlParser parser;

  // Handles action numbers 0-29 (and any number outside the blocks of the other helpers).
  private ParseItem buildAction(int currentTagOrAction, ParseState parseState, ParseStack parseStack, int parseStackIndex) throws Exception
  {
    ParseItem localParseItem = null;

    switch (currentTagOrAction)
    {
    case 0:
      localParseItem = null;
      // Offset 0 from parseStackIndex is the rightmost symbol of the rule and offset 1 the one
      // before it. Here the finished tree sits one below the top.
      ParseTree finalParseTree = (ParseTree)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      // Accepting ends the parse. This is the only action that does so.
      parseState.accept();
      localParseItem = new ParseItem(0, finalParseTree);
      break;
    case 1:
      localParseItem = null;
      SqlCommand command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      // The first statement starts a new tree and copies the parser's count. Later statements are
      // added to that same tree by the next case.
      finalParseTree = new ParseTree();
      finalParseTree.count = this.parser.count;
      finalParseTree.statement.setStatement(command);
      localParseItem = new ParseItem(1, finalParseTree);
      break;
    case 2:
      localParseItem = null;
      finalParseTree = (ParseTree)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      finalParseTree.statement.setStatement(command);
      localParseItem = new ParseItem(1, finalParseTree);
      break;
    case 3:
      localParseItem = null;
      Object localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 2)).value;
      command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      ParseItem localParseItem2 = (ParseItem)parseStack.get(parseStackIndex - 0);

      command.value = localObject2;
      command.catalogName = ((String)localParseItem2.value);

      // Take the statement's own text from the SQL when its position is known
      if ((localParseItem2.end > 0L) && (localParseItem2.start != localParseItem2.end))
      {
        // A known start is moved back one character before cutting, e.g. start 5 and end 12 give
        // substring(4, 12). A start of 0 is used as is.
        command.schemaName = this.parser.sql.substring((int)(localParseItem2.start > 0L ? localParseItem2.start - 1L : localParseItem2.start), (int)localParseItem2.end);
      }
      else {
        // Without usable positions, the whole SQL text plus a trailing ";" stands in as the
        // statement text.
        command.schemaName = (this.parser.sql + ";");
      }

      // Sub-statements and expressions are attached only when position is the last index of
      // operands. Operators is read at the same index, so both lists must be filled in step.
      if (this.parser.operands.size() == this.parser.position + 1)
      {
        ExprList tmpTokens = (ExprList)this.parser.operands.get(this.parser.position);
        command.subStatements = TreeNode.createArray(tmpTokens);
        tmpTokens = (ExprList)this.parser.operators.get(this.parser.position);
        command.expressions = SubqueryValue.fromList(tmpTokens);
      }

      localParseItem = new ParseItem(2, command);
      break;
    case 4:
      // An empty optional part still yields symbol 137, with a null value, so later rules need not
      // tell "absent" apart from "present".
      localParseItem = new ParseItem(137, null);
      break;
    case 5:
      localParseItem = null;
      localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      localParseItem = new ParseItem(137, localObject2);
      break;
    case 6:
      localParseItem = null;
      localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      SelectClause selectClause = (SelectClause)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      // The list one below the top is handed to the clause as its output. All wrappers in the
      // following cases are reduced to symbol 3.
      selectClause.setOutput((ExprList)localObject2);
      localParseItem = new ParseItem(3, selectClause);
      break;
    case 7:
      localParseItem = null;
      localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      InsertCommand tmpExpr = (InsertCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      tmpExpr.setOutput((ExprList)localObject2);
      localParseItem = new ParseItem(3, tmpExpr);
      break;
    case 8:
      localParseItem = null;
      CreateTableCommand createTableCommand = (CreateTableCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      localParseItem = new ParseItem(3, createTableCommand);
      break;
    case 9:
      localParseItem = null;
      Boolean flag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Expression expr = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      // The flag and operand are kept together. The number passed first is the only thing that
      // tells these BooleanValue cases apart.
      BooleanValue localExpression2 = new BooleanValue(27, flag, expr);
      localParseItem = new ParseItem(3, localExpression2);
      break;
    case 10:
      localParseItem = null;
      localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      UpdateQuery localExpressionToken = (UpdateQuery)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      localExpressionToken.setOutput((ExprList)localObject2);
      localParseItem = new ParseItem(3, localExpressionToken);
      break;
    case 11:
      localParseItem = null;
      localObject2 = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Assignment localAssignment = (Assignment)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      localAssignment.setOutput((ExprList)localObject2);
      localParseItem = new ParseItem(3, localAssignment);
      break;
    case 12:
      localParseItem = null;
      IndexSpec localIndexSpec = (IndexSpec)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localIndexSpec);
      break;
    case 13:
      localParseItem = null;
      DropIndexCommand localColumnValue = (DropIndexCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localColumnValue);
      break;
    case 14:
      localParseItem = null;
      ReindexCommand localReindexCommand = (ReindexCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localReindexCommand);
      break;
    case 16:
      localParseItem = null;
      BooleanStringValue localBooleanStringValue = (BooleanStringValue)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localBooleanStringValue);
      break;
    case 15:
      localParseItem = null;
      TypedHolder localTypedHolder = (TypedHolder)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localTypedHolder);
      break;
    case 17:
      localParseItem = null;
      Boolean localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Expression localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      BooleanValue localBooleanValue = new BooleanValue(23, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 18:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(20, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 19:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(22, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 20:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(18, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 21:
      localParseItem = null;
      FunctionValue localFunctionValue1 = (FunctionValue)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localFunctionValue1);
      break;
    case 22:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(21, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 23:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(19, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 24:
      localParseItem = null;
      Expression localExpression1 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      ObjectToken localObjectToken1 = new ObjectToken(16, localExpression1);
      localParseItem = new ParseItem(3, localObjectToken1);
      break;
    case 25:
      localParseItem = null;
      localExpression1 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localObjectToken1 = new ObjectToken(17, localExpression1);
      localParseItem = new ParseItem(3, localObjectToken1);
      break;
    case 26:
      localParseItem = null;
      ExtendedCommand localExtendedCommand = (ExtendedCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localExtendedCommand);
      break;
    case 27:
      localParseItem = null;
      localBoolean1 = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      localExpression3 = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localBooleanValue = new BooleanValue(26, localBoolean1, localExpression3);
      localParseItem = new ParseItem(3, localBooleanValue);
      break;
    case 28:
      localParseItem = null;
      DescriptorHolder localDescriptorHolder = (DescriptorHolder)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localDescriptorHolder);
      break;
    case 29:
      localParseItem = null;
      ExpressionHolder localExpressionHolder = (ExpressionHolder)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      localParseItem = new ParseItem(3, localExpressionHolder);
      break;
    default:
      throw new Exception("Invalid action number found in internal parse table");
    }

    return localParseItem;
  }

  private static final Object checkBooleanExpr(Object expr, int i, String s) throws SQLException
  {
    // The simplified result is what gets checked and returned, not the expression as written.
    Object result = Operators.simplify(expr, i, s);

    switch (TypeCodes.typeCodeOf(result))
    {
    // Only these two type codes count as boolean. Anything else, including a result whose type
    // cannot be found, is rejected.
    case -80298029:
    case -7:
      return result;
    }
    // The message quotes the original expression, not the simplified one.
    throw ExceptionFactory.create("Syntax Error: Can't confirm whether " + expr + " is a boolean expression.", 270336);
  }

  private static final ValueRef toNamedValue(Object expr, String alias)
  {
    ValueRef columnValue = null;
    // An unaliased ValueRef is reused and given the alias directly. One that already has an alias
    // gets wrapped in a new ValueRef instead, so its own alias is left unchanged.
    if ((expr instanceof ValueRef) && (((ValueRef)expr).getAlias() == null))
    {
      columnValue = (ValueRef)expr;
    }
    else if (expr == null) {
      // A null expression becomes a ValueRef named and valued "null", with its override cleared.
      columnValue = new ValueRef("null");
      columnValue.setValue("null");
      columnValue.setOverride(null);
    } else {
      columnValue = new ValueRef(expr.toString());
      columnValue.setValue(expr);
    }
    columnValue.setAlias(alias);
    return columnValue;
  }

  private Object evalBinary(int opCode, Object op1, Object op2) throws SQLException
  {
    // One-element arrays are treated as their single element before the operator is applied, e.g.
    // [5] compared with 5 acts like 5 with 5.
    op1 = unwrapSingle(op1);
    op2 = unwrapSingle(op2);
    return Operators.applyOperator(opCode, op1, op2, this.parser.getMode(), this.parser.getText());
  }

  private static final void setAlias(Object expr, String alias) throws SQLException
  {
    // Values that are neither of these types are silently left without an alias.
    if ((expr instanceof AbstractMetadataResult))
    {
      AbstractMetadataResult localResultSet = (AbstractMetadataResult)expr;
      localResultSet.setAlias(alias);
    } else if ((expr instanceof Expression)) {
      Expression expr2 = (Expression)expr;
      expr2.setAlias(alias);
    }
  }

  private static final Object unwrapSingle(Object o)
  {
    if ((o instanceof Object[]))
    {
      Object[] arr = (Object[])o;
      // Only exactly one element is unwrapped, and only one level deep. Empty arrays and longer
      // arrays come back unchanged.
      if (arr.length == 1) {
        o = arr[0];
      }
    }

    return o;
  }

  // Each helper handles one block of 30 action numbers.
  public final ParseItem dispatchAction(int i, ParseState parseState, ParseStack parseStack, int j)
    throws Exception
  {
    ParseItem result = null;
    // Each helper covers a block of 30 action numbers: 47 / 30 = 1 goes to buildAction2, 475 / 30
    // = 15 goes to buildFunctionCall. Block 0 and any quotient outside 1-15 (e.g. 480 or above)
    // fall to buildAction. Integer division rounds toward zero, so -5 also lands there and hits
    // its "Invalid action" exception.
    switch (i / 30)
    {
    case 1:
      result = buildAction2(i, parseState, parseStack, j);
      break;
    case 2:
      result = reduceAction(i, parseState, parseStack, j);
      break;
    case 3:
      result = reduceActionExtended(i, parseState, parseStack, j);
      break;
    case 4:
      result = executeParseAction(i, parseState, parseStack, j);
      break;
    case 5:
      result = executeValueParseAction(i, parseState, parseStack, j);
      break;
    case 6:
      result = reduceNew(i, parseState, parseStack, j);
      break;
    case 7:
      result = reduceCase(i, parseState, parseStack, j);
      break;
    case 8:
      result = buildTarget(i, parseState, parseStack, j);
      break;
    case 9:
      result = reduceCommand(i, parseState, parseStack, j);
      break;
    case 10:
      result = reduceExpr(i, parseState, parseStack, j);
      break;
    case 11:
      result = reduceClause(i, parseState, parseStack, j);
      break;
    case 12:
      result = runSemanticAction(i, parseState, parseStack, j);
      break;
    case 13:
      result = performAction(i, parseState, parseStack, j);
      break;
    case 14:
      result = buildExpression(i, parseState, parseStack, j);
      break;
    case 15:
      result = buildFunctionCall(i, parseState, parseStack, j);
      break;
    default:
      result = buildAction(i, parseState, parseStack, j);
      break;
    }

    return result;
  }
}
