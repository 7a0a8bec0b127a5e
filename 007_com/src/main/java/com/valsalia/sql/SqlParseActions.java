/*
 * Runs the semantic actions of a table-driven shift/reduce SQL parser. The driver calls
 * dispatchAction with an action number and the index of the top of the value stack. It divides the
 * number by 30 to pick one helper switch, and each case reads its right-hand-side values at fixed
 * offsets below that top, builds a tree object, and returns it in a new ParseItem whose first
 * argument is the left-hand-side symbol id. Lists and option holders are created by one case and
 * extended in place by a sibling case, so a value object is shared as it moves up the stack until
 * action 0 accepts the finished ParseTree. State shared through the parser field (SQL text, a
 * nesting position and two per-level lists) is pushed by actions 394 and 395 and later attached by
 * actions 3, 65 and 74.
 */
package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueRef;

import java.sql.SQLException;
import com.dorlafen.global.ArgumentUtil;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.SqlExpr;
import com.dorlafen.global.SequenceOptions;
import com.dorlafen.global.ColumnName;
import com.dorlafen.global.ExceptionFactory;
import com.valsalia.country.ColumnRef;
import com.valsalia.sql.ColumnSpec;
import com.dorlafen.global.ArrayHelper;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Node;
import com.valsalia.country.IndexPlan;
import com.dorlafen.global.ListMap;
import com.dorlafen.global.RawValue;
import com.dorlafen.global.WrappedValue;

/**
 * Holds only the parser back-reference. Every method is either one block of reduce actions or a
 * small helper those actions call, and none keeps state of its own between calls.
 */
class SqlParseActions
{
  /**
   * Owning parser. Actions read its SQL text, mode, config, text and count, and actions 394 and
   * 395 change its position and grow its operands and operators lists, so it must be set before
   * the first action runs.
   */
  QueryParser parser;

  // Handles action numbers 0-29 (and any number outside the blocks of the other helpers).
  private ParseItem buildAction(int currentTagOrAction, ParseState parseState, ParseStack parseStack, int parseStackIndex) throws Exception
  {
    // Each case assigns result and breaks, so the single return at the end hands back whatever the
    // matching case built.
    ParseItem result = null;

    // In every case, parseStackIndex - 0 is the rightmost symbol of the production and larger
    // offsets reach further left, so each offset must match the length of the production being
    // reduced.
    switch (currentTagOrAction)
    {
    // Accept rule: the ParseTree sits one slot below the top, and the state is told to accept
    // before the tree is wrapped as symbol 0 for the driver to return.
    case 0:
      result = null;
      // The symbol at parseStackIndex - 0 is not read; only the tree just below it matters here.
      ParseTree finalParseTree = (ParseTree)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      parseState.accept();
      result = new ParseItem(0, finalParseTree);
      break;
    // First statement of a script: creates the ParseTree, copies the parser's running count into
    // it, and stores the one command.
    case 1:
      result = null;
      SqlCommand command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      finalParseTree = new ParseTree();
      // The count is copied once, when the tree is created; later statements reuse the same tree
      // and do not refresh it.
      finalParseTree.count = this.parser.count;
      finalParseTree.statement.setStatement(command);
      result = new ParseItem(1, finalParseTree);
      break;
    // Further statements reuse the tree from one slot down and call setStatement again, so one
    // ParseTree object gathers every command of the input in order.
    case 2:
      result = null;
      finalParseTree = (ParseTree)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      finalParseTree.statement.setStatement(command);
      result = new ParseItem(1, finalParseTree);
      break;
    // Finishes a command from three symbols: a leading value at -2, the command at -1, and a name
    // item whose value becomes catalogName and whose start and end positions locate its text.
    case 3:
      result = null;
      Object value = ((ParseItem)parseStack.get(parseStackIndex - 2)).value;
      command = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      ParseItem nameItem = (ParseItem)parseStack.get(parseStackIndex - 0);

      // Both fields are set on the command object itself, which is then returned as symbol 2, so
      // callers further up see the same instance.
      command.value = value;
      command.catalogName = ((String)nameItem.value);

      // Take the statement's own text from the SQL when its position is known
      if ((nameItem.end > 0L) && (nameItem.start != nameItem.end))
      {
        // The substring starts one character before start whenever start is positive. For example
        // start 5 and end 20 give sql.substring(4, 20), while start 0 and end 12 give
        // sql.substring(0, 12). The long positions are truncated to int by the casts.
        command.schemaName = this.parser.sql.substring((int)(nameItem.start > 0L ? nameItem.start - 1L : nameItem.start), (int)nameItem.end);
      }
      else {
        // Fallback when the name item has no usable span (end is 0 or less, or start equals end):
        // the whole SQL text with a semicolon appended is used.
        command.schemaName = (this.parser.sql + ";");
      }

      // The nodes are handed over only when the operands list holds exactly position + 1 levels,
      // that is, when a level exists for the current position and no deeper level is left over.
      // The operands and operators entries are read at the same index because action 395 always
      // grows the two lists together.
      if (this.parser.operands.size() == this.parser.position + 1)
      {
        ExprList tmpTokens = (ExprList)this.parser.operands.get(this.parser.position);
        // Sub-statements come from the operand level and expressions from the operator level; both
        // replace any values the command already held.
        command.subStatements = TreeNode.createArray(tmpTokens);
        tmpTokens = (ExprList)this.parser.operators.get(this.parser.position);
        command.expressions = SubqueryValue.fromList(tmpTokens);
      }

      result = new ParseItem(2, command);
      break;
    // Empty optional prefix: symbol 137 carries null, which case 3 then stores in command.value.
    case 4:
      result = new ParseItem(137, null);
      break;
    // Non-empty form of the same prefix passes the value through unchanged.
    case 5:
      result = null;
      value = ((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      result = new ParseItem(137, value);
      break;
    // Cases 6, 7, 10 and 11 share one shape: the ExprList one slot down is installed on the
    // command at the top through setOutput, and the command becomes symbol 3.
    case 6:
      result = null;
      value = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      SelectClause selectClause = (SelectClause)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      // The cast to ExprList throws ClassCastException if the value below is of another type, so
      // the table must only place a list here.
      selectClause.setOutput((ExprList)value);
      result = new ParseItem(3, selectClause);
      break;
    case 7:
      result = null;
      value = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      InsertToken tmpExpr = (InsertToken)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      tmpExpr.setOutput((ExprList)value);
      result = new ParseItem(3, tmpExpr);
      break;
    // Cases 8, 12 to 16, 21, 26, 28 and 29 only re-label an already built command as symbol 3; the
    // cast checks the expected type and nothing else changes.
    case 8:
      result = null;
      CreateTableCommand createTableCommand = (CreateTableCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      result = new ParseItem(3, createTableCommand);
      break;
    // Wraps a Boolean flag and an expression into a BooleanValue tagged 27. Cases 17 to 20, 22,
    // 23, 27 and case 40 of the next block do the same with tags 23, 20, 22, 18, 21, 19, 26 and
    // 25.
    case 9:
      result = null;
      Boolean flag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Expression expr = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      // The flag is passed as read, so a null Boolean from an empty optional symbol reaches the
      // BooleanValue as null rather than FALSE.
      BooleanValue flaggedExpr = new BooleanValue(27, flag, expr);
      result = new ParseItem(3, flaggedExpr);
      break;
    case 10:
      result = null;
      value = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      UpdateQuery updateQuery = (UpdateQuery)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      updateQuery.setOutput((ExprList)value);
      result = new ParseItem(3, updateQuery);
      break;
    case 11:
      result = null;
      value = ((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Assignment assignment = (Assignment)((ParseItem)parseStack.get(parseStackIndex - 0)).value;

      assignment.setOutput((ExprList)value);
      result = new ParseItem(3, assignment);
      break;
    case 12:
      result = null;
      IndexSpec indexSpec = (IndexSpec)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, indexSpec);
      break;
    case 13:
      result = null;
      DropIndexCommand dropIndex = (DropIndexCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, dropIndex);
      break;
    case 14:
      result = null;
      ReindexCommand reindex = (ReindexCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, reindex);
      break;
    // Case 16 is written before case 15; the order of case labels has no effect on which one
    // matches.
    case 16:
      result = null;
      BooleanStringValue booleanString = (BooleanStringValue)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, booleanString);
      break;
    case 15:
      result = null;
      TypedHolder typedHolder = (TypedHolder)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, typedHolder);
      break;
    // Same pattern as case 9 with tag 23: flag from one slot down, expression from the top.
    case 17:
      result = null;
      Boolean operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      Expression operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      BooleanValue booleanValue = new BooleanValue(23, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 18:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(20, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 19:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(22, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 20:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(18, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 21:
      result = null;
      SqlCommand functionCommand = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, functionCommand);
      break;
    case 22:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(21, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 23:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(19, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    // Cases 24 and 25 wrap the expression alone in an ObjectToken, tagged 16 and 17 respectively.
    case 24:
      result = null;
      Expression expression = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      ObjectToken objectToken = new ObjectToken(16, expression);
      result = new ParseItem(3, objectToken);
      break;
    case 25:
      result = null;
      expression = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      objectToken = new ObjectToken(17, expression);
      result = new ParseItem(3, objectToken);
      break;
    case 26:
      result = null;
      ExtendedCommand extendedCommand = (ExtendedCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, extendedCommand);
      break;
    case 27:
      result = null;
      operandFlag = (Boolean)((ParseItem)parseStack.get(parseStackIndex - 1)).value;
      operand = (Expression)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      booleanValue = new BooleanValue(26, operandFlag, operand);
      result = new ParseItem(3, booleanValue);
      break;
    case 28:
      result = null;
      DescriptorHolder descriptorHolder = (DescriptorHolder)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, descriptorHolder);
      break;
    case 29:
      result = null;
      SqlCommand expressionCommand = (SqlCommand)((ParseItem)parseStack.get(parseStackIndex - 0)).value;
      result = new ParseItem(3, expressionCommand);
      break;
    // Numbers 0 to 29 without a case, and any number that dispatchAction routes here by default,
    // end in this exception.
    default:
      throw new Exception("Invalid action number found in internal parse table");
    }

    return result;
  }

  /**
   * Runs Operators.simplify with the given mode and text, then accepts the result only when
   * TypeUtil.typeOf returns one of two listed codes; any other code throws a syntax error with
   * code 270336. Actions 202, 230 and 242 use it to check a condition as soon as it is reduced.
   */
  private static final Object checkBooleanExpr(Object expr, int i, String s) throws SQLException
  {
    Object result = Operators.simplify(expr, i, s);

    // Only the simplified result is type-checked, but the error message prints the expression as
    // it was before simplification.
    switch (TypeUtil.typeOf(result))
    {
    case -80298029:
    case -7:
      return result;
    }
    throw ExceptionFactory.create("Syntax Error: Can't confirm whether " + expr + " is a boolean expression.", 270336);
  }

  /**
   * Gives an expression a name and alias through a ValueRef. A ValueRef without an alias is reused
   * and changed in place; null becomes a ValueRef named "null" with value "null" and a null
   * override; anything else, including a ValueRef that already has an alias, is wrapped in a new
   * ValueRef named by its toString.
   */
  private static final ValueRef toNamedValue(Object expr, String alias)
  {
    ValueRef columnValue = null;
    // An already aliased ValueRef falls to the last branch, so its existing alias stays on the
    // inner object and the new alias goes on the wrapper.
    if ((expr instanceof ValueRef) && (((ValueRef)expr).getAlias() == null))
    {
      columnValue = (ValueRef)expr;
    }
    else if (expr == null) {
      columnValue = new ValueRef("null");
      columnValue.setValue("null");
      columnValue.setOverride(null);
    } else {
      columnValue = new ValueRef(expr.toString());
      columnValue.setValue(expr);
    }
    // The alias is applied on every path, including when alias itself is null.
    columnValue.setAlias(alias);
    return columnValue;
  }

  /**
   * Binary operators go through here so that a one-element array on either side is reduced to its
   * element before Operators.applyOperator sees it, together with the parser's mode and text.
   */
  private Object evalBinary(int opCode, Object op1, Object op2) throws SQLException
  {
    op1 = unwrapSingle(op1);
    op2 = unwrapSingle(op2);
    return Operators.applyOperator(opCode, op1, op2, this.parser.getMode(), this.parser.getText());
  }

  /**
   * Only two kinds of object take an alias; any other value, including null, is left unchanged
   * without an error.
   */
  private static final void setAlias(Object expr, String alias) throws SQLException
  {
    if ((expr instanceof AbstractMetadataResult))
    {
      AbstractMetadataResult resultSet = (AbstractMetadataResult)expr;
      resultSet.setAlias(alias);
    } else if ((expr instanceof Expression)) {
      Expression expr2 = (Expression)expr;
      expr2.setAlias(alias);
    }
  }

  /**
   * Flattens a single-element array: {x} becomes x, while {}, {a, b} and any non-array value come
   * back unchanged.
   */
  private static final Object unwrapSingle(Object o)
  {
    if ((o instanceof Object[]))
    {
      Object[] arr = (Object[])o;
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
    // Each helper owns one block of 30 numbers: i / 30 names the block, for example 295 / 30 = 9
    // selects reduceCommand and 47 / 30 = 1 selects buildAction2.
    ParseItem result = null;
    // Integer division truncates toward zero, so numbers 0 to 29, negative numbers down to -29,
    // and quotients above 15 (480 and up) reach the default.
    switch (i / 30)
    {
    case 1:
      result = buildAction2(i, parseState, parseStack, j);
      break;
    case 2:
      result = reduceStatementAction(i, parseState, parseStack, j);
      break;
    case 3:
      result = reduceSequenceOptionAction(i, parseState, parseStack, j);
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
      result = reduceAction(i, parseState, parseStack, j);
      break;
    case 9:
      result = reduceCommand(i, parseState, parseStack, j);
      break;
    case 10:
      result = reduceExpr(i, parseState, parseStack, j);
      break;
    case 11:
      result = reduceList(i, parseState, parseStack, j);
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
    // The default sends every unmatched block to buildAction, whose own default throws for
    // anything outside 0 to 29.
    default:
      result = buildAction(i, parseState, parseStack, j);
      break;
    }

    return result;
  }

  // ---- merged from SqlParseActions.2.java ----


     private ParseItem buildAction2(int action, ParseState as,
	      ParseStack vstack, int vsi) throws Exception {
		// Scratch variables shared by several cases; each case assigns them before reading, so
		// nothing carries over between calls.
		Object tmpo;
		Object tmps;
		SqlExpr e;
		ExprList list;
		// Block 30 to 59; every case returns directly, so there are no breaks.
		switch (action) {
		// Cases 30 to 38 re-label a built value as symbol 3; the cast on each checks the value's
		// type and throws ClassCastException on a mismatch.
		case 30:
			return new ParseItem(3, ((NodeWrapper) ((ParseItem) vstack.get(vsi - 0)).value));
		case 31:
			return new ParseItem(3, ((NullType) ((ParseItem) vstack.get(vsi - 0)).value));
		case 32:
			return new ParseItem(3, ((StringToken) ((ParseItem) vstack.get(vsi - 0)).value));
		// Cases 33 and 34 turn a plain string into a StringToken tagged 154 or 155.
		case 33:
			return new ParseItem(3, (new StringToken(
					154, ((String) ((ParseItem) vstack.get(vsi - 0)).value))));
		case 34:
			return new ParseItem(3, (new StringToken(
					155, ((String) ((ParseItem) vstack.get(vsi - 0)).value))));
		case 35:
			return new ParseItem(3, ((NullValueType) ((ParseItem) vstack.get(vsi - 0)).value));
		case 36:
			return new ParseItem(3, ((ColumnArrayHolder) ((ParseItem) vstack
					.get(vsi - 0)).value));
		case 37:
			return new ParseItem(3, ((TableRef) ((ParseItem) vstack.get(vsi - 0)).value));
		case 38:
			return new ParseItem(3, ((SqlCommand) ((ParseItem) vstack.get(vsi - 0)).value));
		// The list from one slot down is installed on the FilterNode through setOutput, the same
		// shape as cases 6, 7, 10 and 11.
		case 39:
			tmpo=((ParseItem) vstack.get(vsi - 1)).value;
			ExprList filterList = (ExprList) tmpo;
			FilterNode filterNode = (FilterNode) ((ParseItem) vstack.get(vsi - 0)).value;
			filterNode.setOutput(filterList);
				return new ParseItem(3, filterNode);
		// BooleanValue tagged 25 from a flag and an expression, as in case 9.
		case 40:
			return new ParseItem(3, new BooleanValue(25,
					((Boolean) ((ParseItem) vstack.get(vsi - 1)).value),
					((Expression) ((ParseItem) vstack.get(vsi - 0)).value)));
		// Cases 41 to 44 read a four-symbol production: flag at vsi - 3, expressions at vsi - 2
		// and vsi - 0. The symbol at vsi - 1 is not read. Cases 41 and 43 build a
		// DestinationRecord tagged 10 or 12, cases 42 and 44 a SourceRowDescriptor tagged 9 or 11.
		case 41:
			return new ParseItem(3, new DestinationRecord(10,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 42:
			return new ParseItem(3, new SourceRowDescriptor(9,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 43:
			return new ParseItem(3, new DestinationRecord(12,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		case 44:
			return new ParseItem(3, new SourceRowDescriptor(11,
					 (Boolean) ((ParseItem) vstack.get(vsi- 3)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 2)).value,
					 (Expression) ((ParseItem) vstack.get(vsi- 0)).value));
		// Empty production: a fresh NullValueType as symbol 9.
		case 45:
			return new ParseItem(9, new NullValueType());
		// Assignment from an expression and the value to its right, as symbol 7.
		case 46:
			return new ParseItem(7, new Assignment(
					((Expression) ((ParseItem) vstack.get(vsi - 1)).value),
					 ((ParseItem) vstack.get(vsi - 0)).value
					));
		// UpdateQuery from lists at vsi - 3 and vsi - 1 and the trailing value; vsi - 2 is not
		// read.
		case 47:
			return new ParseItem(8, new UpdateQuery(
					((ExprList) ((ParseItem) vstack.get(vsi - 3)).value),
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value),
					 ((ParseItem) vstack.get(vsi - 0)).value
					));
		// A table reference built from a single list.
		case 48:
			return new ParseItem(27, new TableRef(((ExprList) ((ParseItem) vstack
					.get(vsi - 0)).value)));
		// Pairs a key list with a ColumnSpec in a KeyedRowList.
		case 49:
			return new ParseItem(28, new KeyedRowList(
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value),
					((ColumnSpec) ((ParseItem) vstack.get(vsi - 0)).value)));
		// Same as 49, but the right side is a string parsed with the JSON parser. Its last
		// argument is true only when bit 8 of the parser mode is set: mode 12 gives 12 & 8 = 8, so
		// true, while mode 4 gives false.
		case 50:
			return new ParseItem(28, new KeyedRowList(
					((ExprList) ((ParseItem) vstack.get(vsi - 1)).value), com.dorlafen.json.parse.JsonParser.parse(
					((String) ((ParseItem) vstack.get(vsi - 0)).value),false,(parser.getMode() & 8) != 0)));
		// Cases 51 and 52 build a DeclareTableNode from a name at vsi - 4 or vsi - 3 and a
		// two-slot definitions array at vsi - 1, whose [0] and [1] are passed as separate
		// arguments.
		case 51:
			return new ParseItem(28, new DeclareTableNode(
					((String) ((ParseItem) vstack.get(vsi - 4)).value),
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[0],
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[1]));
		case 52:
			return new ParseItem(28, new DeclareTableNode(
					((String) ((ParseItem) vstack.get(vsi - 3)).value),
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[0],
					((ExprList[]) ((ParseItem) vstack.get(vsi - 1)).value)[1]));
		// Starts a list of Object[] entries, each added as one element, so the array itself is one
		// item of the list.
		case 53:
			tmpo = ((ParseItem) vstack.get(vsi - 0)).value;
			list = new ExprList(10);
			list.add((Object[]) tmpo);
			return new ParseItem(55, list);
		// Appends the next entry to the list two slots down in place; the separator at vsi - 1 is
		// not read.
		case 54:
			list = (ExprList) ((ParseItem) vstack.get(vsi - 2)).value;
			list.add((Object[]) ((ParseItem) vstack.get(vsi - 0)).value);
			return new ParseItem(55, list);
		// The top value is a {key, value} pair; its key is wrapped in a new one-element list,
		// giving {[key], value} as symbol 58.
		case 55:
			Object[] def = (Object[]) ((ParseItem) vstack.get(vsi - 0)).value;
			list = new ExprList(1);
			list.add(def[0]);
			return new ParseItem(58, new Object[] { list, def[1] });
		// Pair of an existing key list from vsi - 3 and the value at the top.
		case 56:
			return new ParseItem(58, new Object[] { ((ExprList) ((ParseItem) vstack
					.get(vsi - 3)).value), ((ParseItem) vstack.get(vsi - 0)).value });
		// Builds a {column, value} pair as symbol 57; the separator at vsi - 1 is not read.
		case 57:
			tmpo=((ParseItem) vstack.get(vsi - 2)).value;
			tmps=((ParseItem) vstack.get(vsi - 0)).value;
			// a column given as an expression becomes its identifier plus an invocation plan
			if(tmpo instanceof SqlExpr){
				e=(SqlExpr) tmpo;
				// Only three operator codes change the pair; any other SqlExpr is stored
				// unchanged.
				switch(e.op){
					// For 1101 the right side is wrapped in braces, so a right side printing as
					// a.b yields "{a.b}", and the value becomes IndexPlan 244 over {left, braced
					// text, value}.
					case 1101:
						tmps=new IndexPlan(244,new Object[]{e.left,
								new StringBuffer().append("{").append(e.right).append("}").toString(),
								 tmps});
						// In the three changed cases e.left must be a ValueRef, because the cast
						// here throws otherwise; its identifier replaces the expression as the
						// pair's key.
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					// Same as 1101, but the right side is passed as is instead of as braced text.
					case 1105:
						tmps=new IndexPlan(244,new Object[]{e.left,
								e.right,
								 tmps});
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					// For 1201 the whole expression, not its parts, goes into IndexPlan 246 with
					// the value.
					case 1201:
						tmps=new IndexPlan(246,new Object[]{tmpo,
								 tmps
						 });
						tmpo=((ValueRef)e.left).getIdentifier();
						break;
					default:
						break;
				}
			}
			return new ParseItem(57, new Object[]{
				tmpo,
				tmps
			});
		// Casts to the dorlafen ColumnRef type, not the country ColumnRef imported at the top of
		// the file.
		case 58:
			return new ParseItem(59, (((com.dorlafen.global.ColumnRef) ((ParseItem) vstack.get(vsi - 0)).value)));
		// Builds or extends a 1201 subscript expression from the operand at vsi - 3 and the number
		// at vsi - 1.
		case 59:
			Object tmpobjz =((ParseItem) vstack.get(vsi - 3)).value;
			Object[] mzo=null;
			Number len =((Number) ((ParseItem) vstack.get(vsi - 1)).value);
			// An operand that is already a 1201 node is extended through ArgumentUtil.expand with
			// the new number, so repeated subscripts stay in one node instead of nesting.
			if(tmpobjz instanceof SqlExpr && (((SqlExpr)tmpobjz).op==1201)) {
				e=(SqlExpr)tmpobjz;
				tmpobjz=e.left;
				mzo=ArgumentUtil.expand((Object[]) e.right,len);
			} else {
				// Otherwise the operand must be a dorlafen ColumnRef; it is wrapped in a ValueRef
				// and the argument array starts as {len}.
				tmpobjz= new ValueRef(((com.dorlafen.global.ColumnRef)tmpobjz));
				mzo=new Object[] {len};
			}
			// The result keeps symbol 59, so the left side of the next subscript reduction sees
			// this node and takes the first branch.
			return new ParseItem(59,new SqlExpr(1201,
				tmpobjz,mzo));
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}

  // ---- merged from SqlParseActions.3.java ----


	private ParseItem reduceStatementAction(int act_num, ParseState state, ParseStack stack, final int top) throws Exception
	{
		// Block 60 to 89. Each case sits in its own braces so that it can reuse local names, and
		// returns directly.
		switch (act_num)
		{

				/* column set value */
				case 60:
				{
					// Column set value: a column, an operator item whose kind is the operator
					// code, and a string value.
					com.dorlafen.global.ColumnRef column = (com.dorlafen.global.ColumnRef)((ParseItem)stack.get(top-2)).value;
					ParseItem operator = (ParseItem)stack.get(top-1);
					String    update_value = (String)((ParseItem)stack.get(top-0)).value;
					SqlExpr   ACTION_result_1;

					// Kinds 1101 and 1105 both build the same SqlExpr over a ValueRef of the
					// column and the string; any other kind is rejected with code 270336 before
					// anything is built.
					if( operator.kind == 1101 )
						ACTION_result_1 = new SqlExpr( operator.kind, new ValueRef( column ), update_value );
					else
					{
						if( operator.kind != 1105 )
							throw ExceptionFactory.create("Syntax Error: Only #> can be used for set value for column in SQL.", 270336);

						ACTION_result_1 = new SqlExpr( operator.kind, new ValueRef( column ), update_value );
					}
					return new ParseItem( 59, ACTION_result_1 );
				}

				// Cases 61 and 62 build a list of plain column-name strings as symbol 56; 62
				// appends to the list two slots down in place.
				case 61:
				{
					String    column = (String)((ParseItem)stack.get(top-0)).value;
					ExprList  ACTION_exprList_1;

					ACTION_exprList_1 = new ExprList(10);
					ACTION_exprList_1.add( column );

					return new ParseItem( 56, ACTION_exprList_1 );
				}

				case 62:
				{
					ExprList  ACTION_exprList_1 = (ExprList)((ParseItem)stack.get(top-2)).value;
					String    column = (String)((ParseItem)stack.get(top-0)).value;
					ExprList  ACTION_result_1;

					ACTION_result_1 = ACTION_exprList_1;
					ACTION_result_1.add( column );

					return new ParseItem( 56, ACTION_result_1 );
				}

				// Cases 63 and 64 build a list whose items are Object[] values, added whole, as
				// symbol 54.
				case 63:
				{
					Object[]    whereArgs;
					ExprList    whereArgsHelp;

					whereArgs = (Object[])((ParseItem)stack.get(top-0)).value;

					whereArgsHelp = new ExprList(10);
					whereArgsHelp.add( whereArgs );

					return new ParseItem( 54, whereArgsHelp );
				}

				case 64:
				{
					ExprList delete_list_result = (ExprList)((ParseItem)stack.get(top-2)).value;
					Object[] whereArgs = (Object[])((ParseItem)stack.get(top-0)).value;

					ExprList result = delete_list_result;
					result.add( whereArgs );

					return new ParseItem( 54, result );
				}

				/* select-cmd */
				case 65:
				{
					// Four symbols at top - 3 to top - 0: the clause, an options list, a parameter
					// array and an optional lock flag, stored into fields of the same SelectClause
					// that is then returned.
					SelectClause          select_list_result;
					ExprList              expr_list;
					Object[]              order_by_clause;
					Boolean               lock_update;

					select_list_result = (SelectClause)((ParseItem)stack.get(top-3)).value;
					expr_list = (ExprList)((ParseItem)stack.get(top-2)).value;
					order_by_clause = (Object[])((ParseItem)stack.get(top-1)).value;
					lock_update = (Boolean)((ParseItem)stack.get(top-0)).value;

					select_list_result.options         = expr_list;
					select_list_result.params          = order_by_clause;

					// A non-null lock flag needs no join clause and at most one table, for example
					// two tables in the list make size() 2 and raise 270336; on success the clause
					// type becomes 70.
					if(lock_update != null)
					{
						if(select_list_result.joinClause!=null || select_list_result.tables.size() > 1)
							throw ExceptionFactory.create("Syntax Error: FOR UPDATE can only be used for one table.", 270336);

						select_list_result.type = 70;
					}

					// attach the nodes collected by the parser at the current nesting level
					if(parser.operands.size() == parser.position + 1)
					{
						// appendArray and appendAll add to whatever the clause already holds,
						// unlike action 74, which replaces both fields.
						select_list_result.subStatements = TreeNode.appendArray(select_list_result.subStatements, (ExprList)parser.operands.get(parser.position));
						select_list_result.expressions= SubqueryValue.appendAll(select_list_result.expressions, (ExprList)parser.operators.get(parser.position));
					}

					return new ParseItem( 12, select_list_result );
				}

				// Passes a finished SelectClause up as symbol 13.
				case 66:
				{
					SelectClause select_list_result = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 13, select_list_result );
				}

				// Wraps a compound select in a new SelectClause so that it fits the same symbol
				// 13.
				case 67:
				{
					CompoundSelect  ACTION_union_1;
					SelectClause    ACTION_result_1;

					ACTION_union_1  = (CompoundSelect)((ParseItem)stack.get(top-0)).value;
					ACTION_result_1 = new SelectClause( ACTION_union_1 );

					return new ParseItem( 13, ACTION_result_1 );
				}

				// Starts a compound of two SelectClauses; the flag is the middle item's kind, not
				// its value, so the operator token's symbol id decides the set operation.
				case 68:
				{
					SelectClause       ACTION_union_clause_1, ACTION_union_clause_2;
					int                ACTION_union_all_flag;
					CompoundSelect     ACTION_result_1;

					ACTION_union_clause_1      = (SelectClause)((ParseItem)stack.get(top-2)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					ACTION_result_1 = new CompoundSelect( ACTION_union_clause_1, ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_result_1 );
				}

				// Extends an existing compound in place with one more operand and its flag.
				case 69:
				{
					CompoundSelect  ACTION_union_clause_1;
					SelectClause    ACTION_union_clause_2;
					int             ACTION_union_all_flag;

					ACTION_union_clause_1      = (CompoundSelect)((ParseItem)stack.get(top-2)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					ACTION_union_clause_1.addOperand( ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_union_clause_1 );
				}

				// Unlike 69, wraps the existing compound as the left operand of a new compound, so
				// grouping is kept; top - 2 is not read.
				case 70:
				{
					CompoundSelect     ACTION_union_clause_1;
					int                ACTION_union_all_flag;
					SelectClause       ACTION_union_clause_2;
					CompoundSelect     ACTION_result_1;

					ACTION_union_clause_1      = (CompoundSelect)((ParseItem)stack.get(top-3)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					ACTION_result_1 = new CompoundSelect( ACTION_union_clause_1, ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_result_1 );
				}

				// Compound, flag and compound from top - 4, top - 3 and top - 1; top - 2 and top -
				// 0 are not read, and the right compound is added to the left one in place.
				case 71:
				{
					CompoundSelect    ACTION_union_list_1, ACTION_union_list_2;
					int               ACTION_union_all_flag;

					ACTION_union_list_1        = (CompoundSelect)((ParseItem)stack.get(top-4)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-3)).kind;
					ACTION_union_list_2        = (CompoundSelect)((ParseItem)stack.get(top-1)).value;

					ACTION_union_list_1.addOperand( ACTION_union_all_flag, ACTION_union_list_2 );

					return new ParseItem( 14, ACTION_union_list_1 );
				}

				// Reads top - 5, top - 3 and top - 1 and builds a new compound with both compounds
				// as operands instead of merging them.
				case 72:
				{
					CompoundSelect     ACTION_union_list_1;
					int                ACTION_union_all_flag;
					CompoundSelect     ACTION_union_list_2;
					CompoundSelect     ACTION_result_1;

					ACTION_union_list_1        = (CompoundSelect)((ParseItem)stack.get(top-5)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-3)).kind;
					ACTION_union_list_2        = (CompoundSelect)((ParseItem)stack.get(top-1)).value;

					ACTION_result_1 = new CompoundSelect(ACTION_union_list_1, ACTION_union_all_flag, ACTION_union_list_2);

					return new ParseItem( 14, ACTION_result_1 );
				}

				// Passes a SelectClause up as symbol 11.
				case 73:
				{
					SelectClause selectClause = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 11, selectClause );
				}

				// Eight symbols: the base clause at top - 7, then six values from top - 5 to top -
				// 0 handed to bind, whose result is used from here on; top - 6 is not read.
				case 74:
				{
					SelectClause selectClause;

					selectClause = ((SelectClause)((ParseItem)stack.get(top-7)).value)
							.bind( (ExprList)((ParseItem)stack.get(top-5)).value,
							((ParseItem)stack.get(top-4)).value, (Object[])((ParseItem)stack.get(top-3)).value,
							(ExprList)((ParseItem)stack.get(top-2)).value,
							(Boolean)((ParseItem)stack.get(top-1)).value, ((ParseItem)stack.get(top-0)).value );

					// take over the nodes collected by the parser at the current nesting level
					if(parser.operands.size() == parser.position + 1)
					{
						// Here the level's nodes replace the clause's sub-statements and
						// expressions, where action 65 appends to them.
						selectClause.subStatements = TreeNode.createArray((ExprList)parser.operands.get(parser.position));
						selectClause.expressions= SubqueryValue.fromList((ExprList)parser.operators.get(parser.position));
					}

					return new ParseItem( 11, selectClause );
				}

				// A new SelectClause from four consecutive values, with the list in the third
				// place, as symbol 10.
				case 75:
				{
					Object first  = ((ParseItem)stack.get(top-3)).value;
					Object second = ((ParseItem)stack.get(top-2)).value;
					ExprList list = (ExprList)((ParseItem)stack.get(top-1)).value;
					Object last   = ((ParseItem)stack.get(top-0)).value;

					SelectClause selectClause = new SelectClause( first, second, list, last );

					return new ParseItem( 10, selectClause );
				}

				// ExpressionItem from an expression and a trailing value, with no list.
				case 76:
				{
					Expression expression = (Expression)((ParseItem)stack.get(top-1)).value;
					Object extra = ((ParseItem)stack.get(top-0)).value;

					ExpressionItem item = new ExpressionItem( expression, null, extra );

					return new ParseItem( 6, item );
				}

				// Same as 76 with a list from top - 2; top - 3 and top - 1 are not read.
				case 77:
				{
					Expression expression = (Expression)((ParseItem)stack.get(top-4)).value;
					ExprList list = (ExprList)((ParseItem)stack.get(top-2)).value;
					Object extra = ((ParseItem)stack.get(top-0)).value;

					ExpressionItem item = new ExpressionItem( expression, list, extra );

					return new ParseItem( 6, item );
				}

				// Cases 78 to 80 put a list, a SelectClause or any value under one symbol 44, so
				// its consumer receives any of these types.
				case 78:
				{
					ExprList optAsc = (ExprList)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, optAsc );
				}

				case 79:
				{
					SelectClause selectClause = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, selectClause );
				}

				case 80:
				{
					Object fieldRef = ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, fieldRef );
				}

				/* create-sequence */
				case 81:
				{
					// Three symbols: a flag, the sequence name and an optional SequenceOptions.
					Boolean          dbName;
					Expression       seqName;
					SequenceOptions  options;

					dbName  = (Boolean)((ParseItem)stack.get(top-2)).value;
					seqName = (Expression)((ParseItem)stack.get(top-1)).value;
					options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					// Option code 135 is refused in this form, and a null options object passes
					// the check.
					if( options!=null && options.hasOption( 135 ) )
						throw ExceptionFactory.create( "Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336 );

					ExtendedCommand createSeq = new ExtendedCommand( dbName, seqName, options );

					return new ParseItem( 20, createSeq );
				}

				/* alter-sequence */
				case 82:
				{
					// The alter form refuses option code 133 instead, again letting null options
					// pass.
					Expression       seqName;
					SequenceOptions  options;

					seqName = (Expression)((ParseItem)stack.get(top-1)).value;
					options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					if( options!=null && options.hasOption( 133 ) )
						throw ExceptionFactory.create( "Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336 );

					DescriptorHolder holder = new DescriptorHolder( seqName, options );

					return new ParseItem( 21, holder );
				}

				/* no sequence options */
				case 83:
					// No options: symbol 130 carries null, which is why actions 81 and 82 test for
					// null before hasOption.
					return new ParseItem( 130, null );

				// Passes accumulated options up as symbol 130.
				case 84:
				{
					SequenceOptions shared_options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 130, shared_options );
				}

				/* first sequence option */
				case 85:
				{
					// First option: the top value is itself a ParseItem whose option and value
					// fields describe one setting, stored into a fresh SequenceOptions.
					ParseItem shared_option_value;
					SequenceOptions shared_options;

					shared_option_value = (ParseItem)((ParseItem)stack.get(top-0)).value;

					shared_options = new SequenceOptions();

					Sequence.setOption( shared_options, shared_option_value.option, shared_option_value.value );

					return new ParseItem( 131, shared_options );
				}

				/* further sequence option */
				case 86:
				{
					// Next option: the same SequenceOptions from top - 1 receives the new setting
					// and is returned, so a whole option sequence fills one object; no separator
					// lies between the two symbols.
					ParseItem shared_option_value;
					SequenceOptions shared_options;

					shared_options = (SequenceOptions)((ParseItem)stack.get(top-1)).value;
					shared_option_value = (ParseItem)((ParseItem)stack.get(top-0)).value;

					Sequence.setOption( shared_options, shared_option_value.option, shared_option_value.value );

					return new ParseItem( 131, shared_options );
				}

				// Cases 87 to 94 pass the nested option item on unchanged as symbol 129.
				case 87:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 88:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 89:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				default:
					throw new Exception("Invalid action number found in internal parse table");

		}
	}

	/**
	 * Block 90 to 119, built the same way as the block before it.
	 */
	private ParseItem reduceSequenceOptionAction(int act_num, ParseState state, ParseStack stack, final int top) throws Exception
	{
		switch (act_num)
		{

				// Continuation of the option alternatives: the nested ParseItem goes to symbol 129
				// unchanged.
				case 90:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 91:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 92:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 93:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 94:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				/* sequence data type */
				case 95:
				{
					// The keyword item at top - 1 is reused as the option record, and only its
					// value is replaced.
					ParseItem type_action;
					int[] type;

					type_action = (ParseItem)stack.get(top-1);

					// lookup returns an int array or null for the type name at the top.
					type = ColumnSpec.lookup((String)((ParseItem)stack.get(top-0)).value);

					// Accepted only when lookup succeeds, slot 0 is 1, and slot 1 is one of the
					// four integer java.sql.Types constants; a null result or any other type ends
					// in the error below.
					if( type != null && type[0] == 1 && (type[1] == java.sql.Types.SMALLINT || type[1] == java.sql.Types.TINYINT || type[1] == java.sql.Types.INTEGER || type[1] == java.sql.Types.BIGINT) )
					{
						type_action.value = new Integer(type[1]);
						return new ParseItem( 121, type_action );
					}
					throw ExceptionFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
				}

				// Cases 96 to 104 reuse the keyword item at top - 1 and overwrite its value with
				// the number at the top. The item then reaches actions 85, 86, 113 and 114, which
				// read its option and value fields, so the keyword item itself becomes the option
				// record.
				case 96:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					// The cast to Number throws ClassCastException if the token's value has
					// another type.
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 122, option );
				}

				case 97:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 127, option );
				}

				case 98:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 123, option );
				}

				case 99:
				{
					ParseItem option;

					// Keyword-only form: the item's value is cleared to null, so the stored
					// setting has no number.
					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 124, option );
				}

				case 100:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 124, option );
				}

				// Same keyword-only form for symbol 125; cases 103 and 105 do it for symbols 126
				// and 128.
				case 101:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 125, option );
				}

				case 102:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 125, option );
				}

				case 103:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 126, option );
				}

				case 104:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 126, option );
				}

				case 105:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 128, option );
				}

				// Unlike 105, keeps whatever value the keyword item already had.
				case 106:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);

					return new ParseItem( 128, option );
				}

				case 107:
				{
					// Empty production: a fresh NullType as symbol 24.
					NullType nullType = new NullType();

					return new ParseItem( 24, nullType );
				}

				// StringToken tagged 152 with no text; case 109 is the same with the string at the
				// top.
				case 108:
				{
					StringToken stringToken;

					stringToken = new StringToken(152, null);

					return new ParseItem( 25, stringToken );
				}

				case 109:
				{
					StringToken stringToken;
					String text;

					text = (String)((ParseItem)stack.get(top-0)).value;

					stringToken = new StringToken(152, text);

					return new ParseItem( 25, stringToken );
				}

				// Wraps the options in a Node created with code 141 and then in an
				// OptionsStatement as symbol 22.
				case 110:
				{
					SequenceOptions options;

					options = (SequenceOptions) ((ParseItem)stack.get(top-0)).value;
					OptionsStatement statement = new OptionsStatement(Node.create(141, options));

					return new ParseItem( 22, statement );
				}

				// Same with Node code 142 inside a NodeWrapper; case 112 gives a NodeWrapper
				// around null when no options are given.
				case 111:
				{
					SequenceOptions options;

					options = (SequenceOptions) ((ParseItem)stack.get(top-0)).value;
					NodeWrapper node = new NodeWrapper(Node.create(142, options));

					return new ParseItem( 23, node );
				}

				case 112:
				{
					NodeWrapper node = new NodeWrapper(null);

					return new ParseItem( 23, node );
				}

				/* first option */
				case 113:
				{
					// First option of this list, stored through Node.setOption rather than
					// Sequence.setOption as in action 85.
					ParseItem option;
					SequenceOptions seed;

					option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					seed = new SequenceOptions();
					Node.setOption( seed, option.option, option.value );

					return new ParseItem( 132, seed );
				}

				/* further option */
				case 114:
				{
					// Further option: the list is at top - 2, with a separator at top - 1 that is
					// not read, unlike action 86 where options follow each other directly.
					ParseItem option;

					SequenceOptions seed = (SequenceOptions) ((ParseItem)stack.get(top-2)).value;
					option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					Node.setOption( seed, option.option, option.value );

					return new ParseItem( 132, seed );
				}

				// Cases 115 and 116 forward a nested option item as symbol 133.
				case 115:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 133, option );
				}

				case 116:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 133, option );
				}

				// Cases 117 to 120 build option items coded 143 with the values 1, 2, 4 and 8,
				// each a distinct single bit.
				case 117:
				{
					ParseItem opt = new ParseItem(143, new Integer(1));

					return new ParseItem( 134, opt );
				}

				case 118:
				{
					ParseItem opt = new ParseItem(143, new Integer(2));

					return new ParseItem( 134, opt );
				}

				case 119:
				{
					ParseItem opt = new ParseItem(143, new Integer(4));

					return new ParseItem( 134, opt );
				}

				default:
					throw new Exception("Invalid action number found in internal parse table");

		}
	}


  // ---- merged from SqlParseActions.4.java ----


	/**
	 * Each case reads its right-hand side back from _top, where _top - 0 is the rightmost symbol,
	 * so every offset must match the production's length. The first argument of the returned
	 * ParseItem is the left-hand side's id, so any change to the grammar table must be mirrored here.
	 */
	private ParseItem executeParseAction(int actionNumber,
			ParseState _symbol, ParseStack _stack, int _top)
			throws Exception {

		switch (actionNumber) {

		// Fourth of the coded option values, 8.
		case 120:
		{
			Object RESULT = null;
			RESULT = new ParseItem(143, new Integer(8));
			return new ParseItem(134, RESULT);
		}

		// Cases 121 and 122 make option items coded 150 holding Boolean.TRUE or Boolean.FALSE.
		case 121:
		{
			Object RESULT = null;
			RESULT = new ParseItem(150, Boolean.TRUE);
			return new ParseItem(135, RESULT);
		}

		case 122:
		{
			Object RESULT = null;
			RESULT = new ParseItem(150, Boolean.FALSE);
			return new ParseItem(135, RESULT);
		}

		// Name at _top - 2 and list at _top - 1; the holder's first argument is null here and a
		// ColumnRef in case 124.
		case 123:
		{
			Object RESULT = null;
			String t_name = (String) (_stack
					.valAt(_top - 2)).value;
			ExprList t_LIST_exprs = (ExprList) (_stack
					.valAt(_top - 1)).value;
			RESULT = new ColumnArrayHolder(null, t_name, t_LIST_exprs);
			return new ParseItem(26, RESULT);
		}

		case 124:
		{
			Object RESULT = null;
			// This ColumnRef is the country type imported at the top, not the dorlafen type named
			// in full by other actions.
			ColumnRef t_f = (ColumnRef) (_stack
					.valAt(_top - 5)).value;
			String t_name = (String) (_stack
					.valAt(_top - 2)).value;
			ExprList t_LIST_exprs = (ExprList) (_stack
					.valAt(_top - 1)).value;
			RESULT = new ColumnArrayHolder(t_f, t_name, t_LIST_exprs);
			return new ParseItem(26, RESULT);
		}

		// Cases 125 and 126 give an empty symbol 117; case 127 passes the list from _top - 1.
		case 125:
			return new ParseItem(117, null);

		case 126:
			return new ParseItem(117, null);

		case 127:
		{
			Object RESULT = null;
			ExprList t_list = (ExprList) (_stack
					.valAt(_top - 1)).value;
			RESULT = t_list;
			return new ParseItem(117, RESULT);
		}

		// Cases 128 and 129 build a list of country ColumnRef items as symbol 116, the second
		// appending in place.
		case 128:
		{
			Object RESULT = null;
			ColumnRef t_expr = (ColumnRef) (_stack
					.valAt(_top - 0)).value;
			ExprList exprs = new ExprList(10);
			exprs.add(t_expr);
			RESULT = exprs;
			return new ParseItem(116, RESULT);
		}

		case 129:
		{
			Object RESULT = null;
			ExprList t_LIST_exprs = (ExprList) (_stack
					.valAt(_top - 2)).value;
			ColumnRef t_expr = (ColumnRef) (_stack
					.valAt(_top - 0)).value;
			ExprList exprs = t_LIST_exprs;
			exprs.add(t_expr);
			RESULT = exprs;
			return new ParseItem(116, RESULT);
		}

		// Table creation without definitions: the keyword item itself, not its value, is passed,
		// and both definition slots are null.
		case 130:
		{
			Object RESULT = null;
			ParseItem t_KEYWORD_CREATE = _stack.valAt(_top - 3);
			Boolean t_flag = (Boolean) (_stack
					.valAt(_top - 2)).value;
			Expression t_table = (Expression) (_stack
					.valAt(_top - 1)).value;
			Object parameter = _stack.valAt(_top - 0).value;
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, null, null, parameter);
			// The Boolean is wrapped in a nested ParseItem rather than stored bare.
			return new ParseItem(4, RESULT);
		}

		// With definitions: the two-slot array from _top - 1 supplies columns and constraints, and
		// there is no trailing parameter.
		case 131:
		{
			Object RESULT = null;
			ParseItem t_KEYWORD_CREATE = _stack.valAt(_top - 5);
			Boolean t_flag = (Boolean) (_stack
					.valAt(_top - 4)).value;
			Expression t_table = (Expression) (_stack
					.valAt(_top - 3)).value;
			ExprList[] t_definitions = (ExprList[]) (_stack
					.valAt(_top - 1)).value;
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, t_definitions[0], t_definitions[1], null);
			return new ParseItem(4, RESULT);
		}

		// Definitions and a trailing parameter together; _top - 1 is not read.
		case 132:
		{
			Object RESULT = null;
			ParseItem t_KEYWORD_CREATE = _stack.valAt(_top - 6);
			Boolean t_flag = (Boolean) (_stack
					.valAt(_top - 5)).value;
			Expression t_table = (Expression) (_stack
					.valAt(_top - 4)).value;
			ExprList[] t_definitions = (ExprList[]) (_stack
					.valAt(_top - 2)).value;
			Object parameter = _stack.valAt(_top - 0).value;
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, t_definitions[0], t_definitions[1], parameter);
			return new ParseItem(4, RESULT);
		}

		case 133:
		{
			Object RESULT = null;
			// Only an ValueRef can supply a name, and any other value is rejected as a syntax
			// error.
			ColumnName t_name = (ColumnName) (_stack
					.valAt(_top - 1)).value;
			ColumnSpec t_add_default = (ColumnSpec) (_stack
					.valAt(_top - 0)).value;
			// the type name could not be resolved to a column type
			if (t_add_default.getTypeCode() == -80298029) throw ExceptionFactory.create
					("Syntax Error: type " + t_add_default.getTypeName() +
							(ColumnSpec.lookup(t_add_default.getTypeName()) != null ?
									" need more definition information" : " is incorrect"), 270336);
			// [0]: column definitions, [1]: constraint definitions
			ExprList[] exprs = new ExprList[] {new ExprList(10), null};
			// The column name from the ColumnName is copied onto the spec before the spec joins
			// the column slot, and the constraint slot stays null until action 135.
			t_add_default.setName(t_name.getName());
			exprs[0].add(t_add_default);
			RESULT = exprs;
			return new ParseItem(79, RESULT);
		}

		// Appends the next column to slot 0 of the same array in place; the array object created
		// by case 133 travels through the whole definition list.
		case 134:
		{
			Object RESULT = null;
			// Cases 178 and 179 build a Expression from the string in the same way.
			ExprList[] t_definitions = (ExprList[]) (_stack
					.valAt(_top - 3)).value;
			ColumnName t_name = (ColumnName) (_stack
					.valAt(_top - 1)).value;
			ColumnSpec t_add_default = (ColumnSpec) (_stack
					.valAt(_top - 0)).value;
			ExprList[] exprs = t_definitions;
			t_add_default.setName(t_name.getName());
			exprs[0].add(t_add_default);
			RESULT = exprs;
			return new ParseItem(79, RESULT);
		}

		// Adds a table constraint to slot 1, creating that list on first use. A definition list
		// with columns only leaves slot 1 null, which case 131 passes on as is.
		case 135:
		{
			Object RESULT = null;
			ExprList[] t_definitions = (ExprList[]) (_stack
					.valAt(_top - 2)).value;
			ConstraintDefinition t_constraint = (ConstraintDefinition) (_stack
					.valAt(_top - 0)).value;
			ExprList[] exprs = t_definitions;
			if (exprs[1] == null) {
				exprs[1] = new ExprList();
			}
			exprs[1].add(t_constraint);
			RESULT = exprs;
			return new ParseItem(79, RESULT);
		}

		// Cases 136 and 137 forward an item or a country ColumnRef as symbol 63.
		case 136:
		{
			Object RESULT = null;
			Object t_item = (_stack
					.valAt(_top - 0)).value;
			RESULT = t_item;
			return new ParseItem(63, RESULT);
		}

		case 137:
		{
			Object RESULT = null;
			ColumnRef t_f = (ColumnRef) (_stack
					.valAt(_top - 0)).value;
			RESULT = t_f;
			return new ParseItem(63, RESULT);
		}

		// Cases 138 to 154 store the whole ParseItem from the stack, not its value, as symbol 34,
		// so the consumer keeps both the token's kind and its value.
		case 138:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 139:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 140:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 141:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 142:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 143:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 144:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 145:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 146:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 147:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 148:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 149:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	/**
	 * Block 150 to 179, reading the stack through valAt like the block before it.
	 */
	private ParseItem executeValueParseAction(int actionNumber,
			ParseState _symbol,
			ParseStack _stack, int _top)
			throws Exception {

		switch (actionNumber) {

		// Same as 138 to 149: the ParseItem itself becomes the value of symbol 34.
		case 150:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 151:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 152:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 153:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		case 154:
		{
			Object RESULT = null;
			RESULT = _stack.valAt(_top - 0);
			return new ParseItem(34, RESULT);
		}

		// String literal taken as is into symbol 35.
		case 155:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			RESULT = t_LITERAL_STRING;
			return new ParseItem(35, RESULT);
		}

		// Here the stack value is itself a ParseItem, so its own value is the string; a
		// non-ParseItem value throws ClassCastException.
		case 156:
		{
			Object RESULT = null;
			// the value on the stack is itself a symbol holding the string
			String t_LITERAL_STRING = (String) ((ParseItem) (_stack
					.valAt(_top - 0)).value).value;
			RESULT = t_LITERAL_STRING;
			return new ParseItem(35, RESULT);
		}

		// Plain string as symbol 36.
		case 157:
		{
			Object RESULT = null;
			String t_s = (String) (_stack
					.valAt(_top - 0)).value;
			RESULT = t_s;
			return new ParseItem(36, RESULT);
		}

		// Only a ValueRef is accepted, and its name becomes the string; any other value, including
		// null, raises the 270336 syntax error.
		case 158:
		{
			Object RESULT = null;
			Object t_value = _stack.valAt(_top - 0).value;
			if (t_value instanceof ValueRef) {
				RESULT = ((ValueRef) t_value).getName();
				return new ParseItem(36, RESULT);
			}
			throw ExceptionFactory.create("Syntax Error: {v 'columnName'} should be used as column name", 270336);
		}

		// New ColumnName from a string, as symbol 37.
		case 159:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			RESULT = new ColumnName(t_LITERAL_STRING);
			return new ParseItem(37, RESULT);
		}

		// Sets an alias on the existing ColumnName in place; _top - 1 is not read.
		case 160:
		{
			Object RESULT = null;
			ColumnName t_f = (ColumnName) (_stack
					.valAt(_top - 2)).value;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			t_f.setAlias(t_LITERAL_STRING);
			RESULT = t_f;
			return new ParseItem(37, RESULT);
		}

		// Cases 161 and 162 build a list of strings as symbol 75.
		case 161:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			ExprList t_list = new ExprList(10);
			t_list.add(t_LITERAL_STRING);
			RESULT = t_list;
			return new ParseItem(75, RESULT);
		}

		case 162:
		{
			Object RESULT = null;
			ExprList t_COMMA_LITERAL_STRING = (ExprList) (_stack
					.valAt(_top - 2)).value;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			ExprList t_list = t_COMMA_LITERAL_STRING;
			t_list.add(t_LITERAL_STRING);
			RESULT = t_list;
			return new ParseItem(75, RESULT);
		}

		// Select item without alias passes through unchanged.
		case 163:
		{
			Object RESULT = null;
			Object t_value = _stack.valAt(_top - 0).value;
			RESULT = t_value;
			return new ParseItem(64, RESULT);
		}

		// Two-symbol alias form: value at _top - 1, alias at the top, joined through toNamedValue.
		case 164:
		{
			Object RESULT = null;
			RESULT = toNamedValue(_stack.valAt(_top - 1).value,
					(String) (_stack.valAt(_top - 0)).value);
			return new ParseItem(64, RESULT);
		}

		// Three-symbol alias form: the word between value and alias at _top - 1 is not read.
		case 165:
		{
			Object RESULT = null;
			RESULT = toNamedValue(_stack.valAt(_top - 2).value,
					(String) (_stack.valAt(_top - 0)).value);
			return new ParseItem(64, RESULT);
		}

		// Empty String array as symbol 64.
		case 166:
		{
			Object RESULT = null;
			RESULT = new String[0];
			return new ParseItem(64, RESULT);
		}

		// One-name array from _top - 1.
		case 167:
		{
			Object RESULT = null;
			String t_name = (String) (_stack
					.valAt(_top - 1)).value;
			RESULT = new String[] {t_name};
			return new ParseItem(64, RESULT);
		}

		// Cases 168 to 170 give symbol 82 three value types: the flag as read, an ExprList, or
		// Boolean.FALSE, so its consumer must test the type.
		case 168:
		{
			Object RESULT = null;
			Boolean t_flag = (Boolean) (_stack
					.valAt(_top - 0)).value;
			RESULT = t_flag;
			return new ParseItem(82, RESULT);
		}

		case 169:
		{
			Object RESULT = null;
			ExprList t_cm = (ExprList) (_stack
					.valAt(_top - 1)).value;
			RESULT = t_cm;
			return new ParseItem(82, RESULT);
		}

		case 170:
		{
			Object RESULT = null;
			RESULT = Boolean.FALSE;
			return new ParseItem(82, RESULT);
		}

		// Cases 171 and 172 encode an optional keyword as null or Boolean.TRUE.
		case 171:
			return new ParseItem(38, null);

		case 172:
		{
			Object RESULT = null;
			RESULT = Boolean.TRUE;
			return new ParseItem(38, RESULT);
		}

		// Cases 173 to 175 make symbol 83 null, a bare Number, or a one-element array holding the
		// Number.
		case 173:
			return new ParseItem(83, null);

		case 174:
		{
			Object RESULT = null;
			Number t_TERM_INT = (Number) (_stack
					.valAt(_top - 0)).value;
			RESULT = t_TERM_INT;
			return new ParseItem(83, RESULT);
		}

		case 175:
		{
			Object RESULT = null;
			Number t_TERM_INT = (Number) (_stack
					.valAt(_top - 1)).value;
			// The bound is tested on intValue, so 0 and 100 pass, 150 or -1 fail, and 50.5 passes
			// as 50 while the array keeps the original Number.
			if (t_TERM_INT.intValue() >= 0 && t_TERM_INT.intValue() <= 100) {
				// wrapped in an array to mark a percentage
				RESULT = new Object[] {t_TERM_INT};
				return new ParseItem(83, RESULT);
			}
			throw ExceptionFactory.create(
					"Syntax Error: n of 'top n percent' should between 0~100.",
					270336);
		}

		// Cases 176 and 177 build a list of fetch fields as symbol 76.
		case 176:
		{
			Object RESULT = null;
			Object t_fetch_field = _stack.valAt(_top - 0).value;
			ExprList t_list = new ExprList(10);
			t_list.add(t_fetch_field);
			RESULT = t_list;
			return new ParseItem(76, RESULT);
		}

		case 177:
		{
			Object RESULT = null;
			ExprList t_fetch_fields = (ExprList) (_stack
					.valAt(_top - 2)).value;
			Object t_fetch_field = _stack.valAt(_top - 0).value;
			ExprList t_list = t_fetch_fields;
			t_list.add(t_fetch_field);
			RESULT = t_list;
			return new ParseItem(76, RESULT);
		}

		// Cases 178 and 179 both wrap a string in a one-argument Expression as symbol 69.
		case 178:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			RESULT = new Expression(t_LITERAL_STRING);
			return new ParseItem(69, RESULT);
		}

		case 179:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) (_stack
					.valAt(_top - 0)).value;
			RESULT = new Expression(t_LITERAL_STRING);
			return new ParseItem(69, RESULT);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

  // ---- merged from SqlParseActions.5.java ----


/**
 * 执行的动作(一)
 * @param ruleNumber int
 * @param state ParseState
 * @param stack ParseStack
 * @param top int
 * @return ParseItem
 * @throws Exception
 */
private ParseItem reduceNew(int ruleNumber, ParseState state, ParseStack stack,
                      int top) throws Exception {
    // Block 180 to 209. Each case assigns v and returns it, and the s1 and s5 locals are not read.
    switch(ruleNumber) {

    // Three-part name from top - 4, top - 2 and top - 0 into Expression(first, second, third,
    // null). A first part equal to "_CURRENT_" in any case becomes null, so _current_.x.y yields
    // Expression(null, "x", "y", null).
    case 180:

        String s1 = null;
        String s2 = (String) ((ParseItem) stack.get(top - 4)).value;
        String s4 = (String) ((ParseItem) stack.get(top - 2)).value;
        String s3 = (String) ((ParseItem) stack.get(top - 0)).value;
        if (s2.equalsIgnoreCase("_CURRENT_")) {
        	s2 = null;
        }
        ParseItem v = new ParseItem(69, new Expression(s2, s4,
                                                  s3, null));
        return v;

    // Two-part name: the first part goes in the second argument slot, again with "_CURRENT_"
    // turned into null, and the first slot is always null.
    case 181:

        s1 = null;
        s4 = (String) ((ParseItem) stack.get(top - 2)).value;
        s3 = (String) ((ParseItem) stack.get(top - 0)).value;
        if (s4.equalsIgnoreCase("_CURRENT_")) {
        	s4 = null;
        }
        v = new ParseItem(69, new Expression(null, s4, s3,
                                           null));
        return v;

    // Passes an expression up as symbol 71.
    case 182:

        s1 = null;
        Expression expression = (Expression) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(71, expression);
        return v;

    // Calls the named function with the list from top - 1 as an array, and wraps the result in a
    // PayloadExpression.
    case 183:

        s1 = null;
        String s = (String) ((ParseItem) stack.get(top - 3)).value;
        ExprList exprList = (ExprList) ((ParseItem) stack.get(top - 1)).value;
        v = new ParseItem(71, new PayloadExpression(
                                    Operators.callFunction(s,
                exprList.toArray())));
        return v;

    // Reads nothing from the stack; it takes the last node of the current level's operand list and
    // its index. With three nodes it uses index 2, so a list must exist at parser.position and
    // hold at least one node.
    case 184:

        s1 = null;
        exprList = (ExprList) parser.operands.get(parser.position);
        int i = exprList.size() - 1;
        v = new ParseItem(71,
                          new QueryResultBase(i,
                (TreeNode) exprList.get(i), this.parser.getConfig()));

        return v;

    // Marks the JoinTable from top - 1 as owning its columns before passing it on.
    case 185:

        s1 = null;
        JoinTable joinTable = (JoinTable)((ParseItem)stack.get(top-1)).value;
        joinTable.ownsColumns = true;
        v = new ParseItem(71,
                          joinTable);
        return v;

    // Insert command from a list at top - 6, a name at top - 3 and a list at top - 1, plus the
    // parser's config and text.
    case 186:

        exprList = (ExprList) ((ParseItem) stack.get(top -
                6)).value;
        s = (String) ((ParseItem) stack.get(top - 3)).value;
        ExprList aexprlist = (ExprList) ((ParseItem) stack.get(top -
                1)).value;
        v = new ParseItem(71, new InsertCommand(s,
                                              aexprlist, exprList, this.parser.getConfig(),
                                              this.parser.getText()));

        return v;

    // Cases 187 to 189 give symbol 66 null or a string.
    case 187:
        v = new ParseItem(66, null);
        return v;

    case 188:
        String s5 = null;
        String obj = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(66, obj);
        return v;

    case 189:
        s5 = null;
        String s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(66, s7);
        return v;

    // The alias is applied only when present, and the same expression object is returned either
    // way.
    case 190:
        s5 = null;
        expression = (Expression) ((ParseItem) stack.get(top - 1)).
                value;
        String alias = (String) ((ParseItem) stack.get(top - 0)).
                value;
        Expression exprdb = expression;
        if (alias != null) {
            setAlias(expression, alias);
        }
        v = new ParseItem(70, exprdb);
        return v;

    // Starts a range pair whose two ends are both the item, so a single x gives {x, x}.
    case 191:
        s5 = null;
        Object item = ((ParseItem) stack.get(top - 0)).value;
        Object[] objs = {
                item, item};
        v = new ParseItem(67, objs);
        return v;

    // Cases 192 and 193 replace the second end of the existing pair in place; 193 skips a
    // separator at top - 1.
    case 192:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 1)).value;
        Object object = ((ParseItem) stack.get(top - 0)).value;

        Object[] objs1 = objs;
        objs1[1] = object;
        v = new ParseItem(67, objs1);
        return v;

    case 193:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 2)).value;
        object = ((ParseItem) stack.get(top - 0)).value;

        Object[] objs2 = objs;
        objs2[1] = object;
        v = new ParseItem(67, objs2);
        return v;

    // Cases 194 and 195 collect range pairs into a list as symbol 68.
    case 194:
        s5 = null;
        objs = (Object[]) ((ParseItem) stack.get(top - 0)).value;
        ExprList exprlist = new ExprList(10);
        exprlist.add(objs);
        v = new ParseItem(68, exprlist);
        return v;

    case 195:
        s5 = null;
        exprList = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        objs = (Object[]) ((ParseItem) stack.get(top - 0)).value;

        ExprList exprlist1 = exprList;
        exprlist1.add(objs);
        v = new ParseItem(68, exprlist1);
        return v;

    // Like 190, but for any value, and setAlias ignores values that cannot carry an alias.
    case 196:
        s5 = null;
        Object operand3 = ((ParseItem) stack.get(top - 1)).value;
        Object aliasValue = ((ParseItem) stack.get(top - 0)).value;
        Object result = operand3;
        if (aliasValue != null) {
            setAlias(operand3, (String) aliasValue);
        }
        v = new ParseItem(72, result);
        return v;

    // Fifteen-symbol production: values read from top - 14, -11, -9, -6, -3 and -0 go into an
    // AggregateStatement with the parser's config.
    case 197:
        s5 = null;
        object = ((ParseItem) stack.get(top - 14)).value;
        s7 = (String) ((ParseItem) stack.get(top - 11)).value;
        Object operand = ((ParseItem) stack.get(top -
                9)).value;
        com.dorlafen.global.ColumnRef columnref = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                6)).value;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                3)).value;
        alias = (String) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(72, new AggregateStatement(
                                    object, s7, operand, columnref, exprlist,
                                    alias, this.parser.getConfig()));

        return v;

    // Twelve-symbol production: values from top - 11, -8, -6, -3 and -0 go into a QueryCursor with
    // the config.
    case 198:
        s5 = null;
        object = ((ParseItem) stack.get(top - 11)).value;
        columnref = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                8)).value;
        com.dorlafen.global.ColumnRef columnref2 = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                6)).value;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                3)).value;
        alias = (String) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(72, new QueryCursor(object,
                columnref, columnref2, exprlist, alias, this.parser.getConfig()));

        return v;

    // Join of a plain operand: the middle item's typeCode gives the join type, and its value
    // selects the flag only when it is the Boolean.TRUE constant itself.
    case 199:
        s5 = null;
        operand3 = ((ParseItem) stack.get(top - 3)).value;
        ParseItem parseitem = (ParseItem) stack.get(top -
                2);
        Object object6 = ((ParseItem) stack.get(top - 1)).value;
        Object object3 = ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(53, new JoinTable(operand3,
                                          object6, parseitem.typeCode,
                                          parseitem.value == Boolean.TRUE, object3, this.parser.getConfig()));

        return v;

    // The left side is already a JoinTable, so a chain nests to the left: joining a, then b, then
    // c yields JoinTable(JoinTable(a, b), c).
    case 200:
        s5 = null;
        JoinTable operand1 = (JoinTable)((ParseItem)stack.get(top-3)).value;
        parseitem = (ParseItem) stack.get(top - 2);
        object6 = ((ParseItem) stack.get(top - 1)).value;
        object3 = ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(53, new JoinTable(operand1,
                object6, parseitem.typeCode,
                parseitem.value == Boolean.TRUE, object3, this.parser.getConfig()));

        return v;

    // Cases 201 to 203 make symbol 52 null, a condition that passed checkBooleanExpr, or a list
    // from top - 1.
    case 201:
        s5 = null;
        v = new ParseItem(52, null); // 空条件
        return v;

    case 202:
        s5 = null;
        object = ((ParseItem) stack.get(top - 0)).value;
        object = checkBooleanExpr(object, parser.getMode(), parser.getText());
        v = new ParseItem(52, object);
        return v;

    case 203:
        s5 = null;
        exprlist = (ExprList) ((ParseItem) stack.get(top - 1)).value;
        v = new ParseItem(52, exprlist);
        return v;

    // Cases 204 and 205 forward a value as symbol 73; 205's cast requires a JoinTable.
    case 204:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(73, operand3);

        return v;

    case 205:
        operand3 = (JoinTable) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(73, operand3);

        return v;

    // Cases 206 to 209 build two lists, symbols 78 and 88, the odd cases appending in place.
    case 206:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        ExprList aexprlist1 = new ExprList(10);
        aexprlist1.add(operand3);
        v = new ParseItem(78, aexprlist1);
        return v;

    case 207:
        aexprlist = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        operand3 = ((ParseItem) stack.get(top - 0)).value;

        ExprList aexprlist2 = aexprlist;
        aexprlist2.add(operand3);
        v = new ParseItem(78, aexprlist2);
        return v;

    case 208:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        aexprlist1 = new ExprList(10);
        aexprlist1.add(operand3);
        v = new ParseItem(88, aexprlist1);
        return v;

    case 209:
        aexprlist = (ExprList) ((ParseItem) stack.get(top -
                2)).value;
        operand3 = ((ParseItem) stack.get(top - 0)).value;

        aexprlist2 = aexprlist;
        aexprlist2.add(operand3);
        v = new ParseItem(88, aexprlist2);
        return v;

    default:
        throw new Exception(
                "Invalid action number found in internal parse table");
    }

}

/**
 * 执行的动作(二)
 * @param ruleNumber int
 * @param state ParseState
 * @param stack ParseStack
 * @param top int
 * @return ParseItem
 * @throws Exception
 */
private ParseItem reduceCase(int ruleNumber, ParseState state, ParseStack stack,
                      int top) throws Exception {
    // Block 210 to 239, with the same v-and-return layout as the block before it.
    switch(ruleNumber) {

    // Simplifies the value with the parser's mode and text but, unlike checkBooleanExpr, does not
    // check the result's type.
    case 210:
        String s5 = null;
        Object operand3 = ((ParseItem) stack.get(top -
                0)).value;
        operand3 = Operators.simplify(operand3, parser.getMode(), parser.getText());
        ParseItem v = new ParseItem(87, operand3);
        return v;

    // Cases 211 to 219 pass one ColumnSpec along a chain of modifiers, each setting one property
    // in place, so a later modifier of the same kind overwrites an earlier one.
    case 211:
        s5 = null;
        ColumnSpec columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(60, columnSpec);
        return v;

    case 212:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setPrimaryKey(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 213:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setUnique(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 214:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setAutoIncrement(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 215:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setDefaultValue(((ParseItem) stack.get(top -
                0)).value);
        v = new ParseItem(60, columnSpec);
        return v;

    case 216:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        // Case 216 sets nullable 1 and case 217 sets 0; whichever is reduced last wins.
        columnSpec.setNullable(1);
        v = new ParseItem(60, columnSpec);
        return v;

    case 217:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setNullable(0);
        v = new ParseItem(60, columnSpec);
        return v;

    case 218:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec.setIdentity(true);
        v = new ParseItem(60, columnSpec);
        return v;

    case 219:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        String s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        columnSpec.setRemarks(s7);
        v = new ParseItem(60, columnSpec);
        return v;

    // Cases 220 to 222 handle array dimension: none, -1 for the form without a number, or a
    // positive number.
    case 220:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(62, columnSpec);
        return v;

    case 221:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                2)).value;
        columnSpec.setArrayDimension(-1);
        v = new ParseItem(62, columnSpec);
        return v;

    case 222:
        s5 = null;
        columnSpec = (ColumnSpec) ((ParseItem) stack.get(top -
                3)).value;
        Number number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        // A dimension of 0 or less is rejected, so [0] and [-2] fail while [3] sets 3.
        if (number.intValue() <= 0) {
            throw ExceptionFactory.create(
                    "The dimension of array can not be " + (number) + ".", 270336);
        }
        columnSpec.setArrayDimension(number.intValue());
        v = new ParseItem(62, columnSpec);
        return v;

    // Cases 223 to 228 create the spec from a dorlafen ColumnRef naming the type, optionally with
    // precision, precision and scale, a literal with flag false or true, or a literal and a size.
    case 223:
        s5 = null;
        com.dorlafen.global.ColumnRef columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                0)).value;
        columnSpec = ColumnSpec.fromName(columnRef);
        v = new ParseItem(61, columnSpec);
        return v;

    case 224:
        s5 = null;
        columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withPrecision(columnRef, number.intValue());
        v = new ParseItem(61, columnSpec);
        return v;

    case 225:
        s5 = null;
        columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                5)).value;
        Number number1 = (Number) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withPrecisionScale(columnRef,
                number1.intValue(), number.intValue());
        v = new ParseItem(61, columnSpec);
        return v;

    case 226:
        s5 = null;
        columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        String s1 = (String) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withLiteral(columnRef, s1,
                false);
        v = new ParseItem(61, columnSpec);
        return v;

    case 227:
        s5 = null;
        columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                3)).value;
        s1 = (String) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withLiteral(columnRef, s1,
                true);
        v = new ParseItem(61, columnSpec);
        return v;

    case 228:
        s5 = null;
        columnRef = (com.dorlafen.global.ColumnRef) ((ParseItem) stack.get(top -
                5)).value;
        s1 = (String) ((ParseItem) stack.get(top -
                3)).value;
        number = (Number) ((ParseItem) stack.get(top -
                1)).value;
        columnSpec = ColumnSpec.withLiteralSize(columnRef,
                s1, number.intValue());

        v = new ParseItem(61, columnSpec);
        return v;

    // Cases 229 and 230 make symbol 45 null or a condition checked by checkBooleanExpr.
    case 229:
        columnRef = null;
        v = new ParseItem(45, columnRef);
        return v;

    case 230:
        operand3 = ((ParseItem) stack.get(top -
                0)).value;
        operand3 = checkBooleanExpr(operand3, parser.getMode(), parser.getText());
        v = new ParseItem(45, operand3);
        return v;

    // Cases 231 to 233 let symbol 41 hold null, a list or a string, so its consumer must test the
    // type.
    case 231:
        columnRef = null;
        v = new ParseItem(41, columnRef);
        return v;

    case 232:
        s5 = null;
        ExprList exprlist = (ExprList) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(41, exprlist);
        return v;

    case 233:
        s5 = null;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        v = new ParseItem(41, s7);
        return v;

    // Cases 234 and 235 build a list of strings as symbol 42.
    case 234:
        s5 = null;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        exprlist = new ExprList(10);
        exprlist.add(s7);
        v = new ParseItem(42, exprlist);
        return v;

    case 235:
        exprlist = (ExprList) ((ParseItem) stack.get(top - 2)).
                value;
        s7 = (String) ((ParseItem) stack.get(top - 0)).value;
        ExprList exprlist3 = exprlist;
        exprlist3.add(s7);
        v = new ParseItem(42, exprlist3);
        return v;

    // Cases 236 and 237 give symbol 39 null or a list; cases 238 and 239 give symbol 47 null or
    // TRUE, and case 240 of the next block gives FALSE.
    case 236:
        s5 = null;
        columnRef = null;
        v = new ParseItem(39, columnRef);
        return v;

    case 237:
        s5 = null;
        exprlist = (ExprList) ((ParseItem) stack.get(top -
                0)).value;
        v = new ParseItem(39, exprlist);
        return v;

    case 238:
        s5 = null;
        columnRef = null;
        v = new ParseItem(47, columnRef);
        return v;

    case 239:
        s5 = null;
        Boolean boolean1 = Boolean.TRUE;
        v = new ParseItem(47, boolean1);
        return v;

    default:
        throw new Exception(
                "Invalid action number found in internal parse table");
    }
}




  // ---- merged from SqlParseActions.6.java ----


	
	// Reduce actions 240-269 of the generated parse table.
	private ParseItem reduceAction(int actionIndex, ParseState parseState, ParseStack stack,
			int stackTop) throws Exception {
		// Block 240 to 269. parseValue is only reset to null; the results come from the ParseItems
		// each case returns.
		Object parseValue = null;
				
		switch(actionIndex) {
			// Third value of symbol 47, Boolean.FALSE, beside null and TRUE from cases 238 and
			// 239.
			case 240:
			{
				parseValue = null;
				
				Boolean bool = Boolean.FALSE;
				
				return new ParseItem(47, bool);
			}
			// Cases 241 and 242 make symbol 46 null or a condition checked by checkBooleanExpr.
			case 241:
				return new ParseItem(46, null);
			case 242:
			{
				parseValue = null;
				
				Object value = ((ParseItem)stack.get(stackTop - 0)).value;
				Object rs = checkBooleanExpr(value, parser.getMode(), parser.getText());
				
				return new ParseItem(46, rs);
			}
			// Empty symbol 43; cases 244 to 247 fill it with a five-slot array.
			case 243:
				return new ParseItem(43, null);
			// Array layout: [leading value or null, TRUE when the item's type is non-zero else
			// null, a fixed Boolean, value, value]. Case 244 takes its middle value from stackTop
			// - 2 and stores TRUE in slot 2; case 245 takes it from stackTop - 3 and stores FALSE.
			case 244:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 5)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue3 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] var_n_tag_bTag = new Object[]{objectValue, parseItem.type != 0 ?Boolean.TRUE:null, Boolean.TRUE, objectValue2, objectValue3};
				return new ParseItem(43, var_n_tag_bTag);
			}
			case 245:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 5)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 3)).value;
				Object objectValue3 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] var_n_tag_bTag = new Object[]{objectValue, parseItem.type != 0 ?Boolean.TRUE:null, Boolean.FALSE,  objectValue2, objectValue3};
				return new ParseItem(43, var_n_tag_bTag);
			}
			// Cases 246 and 247 repeat 244 and 245 with no leading value, so slot 0 is null.
			case 246:
			{
				parseValue = null;
				
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] var_n_tag_bTag = new Object[]{null, parseItem.type != 0?Boolean.TRUE:null,Boolean.TRUE,  objectValue, objectValue2};
					
				return new ParseItem(43, var_n_tag_bTag);
			}
			case 247:
			{
				parseValue = null;
				
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue = ((ParseItem)stack.get(stackTop - 3)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] var_n_tag_bTag = new Object[]{null, parseItem.type != 0?Boolean.TRUE:null,Boolean.FALSE,  objectValue, objectValue2};
					
				return new ParseItem(43, var_n_tag_bTag);
			}
			// Cases 248 and 249 give symbol 40 null or a list.
			case 248:
				return new ParseItem(40, null);
			case 249:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(40, vector);
			}
			// Symbol 49 holds a two-slot pair; case 250 is the empty form.
			case 250:
				return new ParseItem(49, null);
			// Value only in slot 1, for example v gives {null, v}.
			case 251:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] objects = new Object[]{null, objectValue};
				
				return new ParseItem(49, objects);
			}
			// Values from stackTop - 2 and the top fill both slots in order.
			case 252:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] objects = new Object[]{objectValue, objectValue2};
				
				return new ParseItem(49, objects);
			}
			case 253:
			{
				parseValue = null;
				
				Object[] selectClauseVector = (Object[])((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(49, selectClauseVector);
			}
			// Joins two pairs by copying the right pair's slot 1 into the left pair in place. For
			// example {5, null} and {null, 10} pass both tests and give {5, 10}.
			case 254:
			{
				parseValue = null;
				
				Object[] selectClauseVector = (Object[])((ParseItem)stack.get(stackTop - 1)).value;
				Object[] selectClauseVector2 = (Object[])((ParseItem)stack.get(stackTop - 0)).value;
				
				if( ( selectClauseVector[ 0 ] == null  ) && ( selectClauseVector2[ 0 ] == null ) )
            		throw ExceptionFactory.create( "Syntax Error with more than one FETCH clause.", 270336 );
				if( ( selectClauseVector[ 1 ] == null  ) && ( selectClauseVector2[ 1 ] == null ) )
            		throw ExceptionFactory.create( "Syntax Error with more than one OFFSET clause.", 270336 );
					
				selectClauseVector[ 1 ] = selectClauseVector2[ 1 ];
				return new ParseItem(49, selectClauseVector);
			}
			// Cases 255 to 257 build symbol 48 pairs: the value in slot 0, read from the top or
			// from stackTop - 1, or in slot 1.
			case 255:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] vec_limit = new Object[]{objectValue, null};
						
				return new ParseItem(48, vec_limit);
			}
			case 256:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 1)).value;
				
				Object[] vec_limit = new Object[]{objectValue, null};
				
				return new ParseItem(48, vec_limit);
			}
			case 257:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 1)).value;
				
				Object[] vec_limit = new Object[]{null, objectValue};
				
				return new ParseItem(48, vec_limit);
			}
			// Cases 258 and 259 give symbol 51 a Number or a ColumnSpec.
			case 258:
			{
				parseValue = null;
				
				Number objectValue = (Number)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(51,objectValue);
			}
			case 259:
			{
				parseValue = null;
				
				ColumnSpec objectValue = (ColumnSpec)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(51,objectValue);
			}
			// Cases 260 and 261 encode an optional keyword as null or TRUE.
			case 260:
				return new ParseItem(50, null);
			case 261:
			{
				parseValue = null;
				
				Boolean bool = Boolean.TRUE;
				
				return new ParseItem(50,bool);
			}
			// Cases 262 and 263 build a list as symbol 90, the second appending past a separator.
			case 262:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				ExprList vector = new ExprList(10);
					vector.add(objectValue);
				
				return new ParseItem(90,vector);
			}
			case 263:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
					vector.add(objectValue);
				
				ParseItem parseItem = new ParseItem(90,vector);
				return parseItem;
			}
			// Cases 264 to 266 give symbol 89 a value, a value from stackTop - 1, or a one-element
			// array; unwrapSingle turns such an array back into its element when it reaches
			// evalBinary or an IN check.
			case 264:
			{
				parseValue = null;
				
				Object vector = ((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(89,vector);
			}
			case 265:
			{
				parseValue = null;

				Object vector = ((ParseItem)stack.get(stackTop - 1)).value;
				
				ParseItem parseItem = new ParseItem(89,vector);
				return parseItem;
			}
			case 266:
			{
				parseValue = null;
				
				Object value = ((ParseItem)stack.get(stackTop - 1)).value;
				
				Object[] objects = new Object[]{value};
				
				ParseItem parseItem = new ParseItem(89,objects);
				return parseItem;
			}
			// Cases 267 to 269 give the operand symbol 91 a number, a string or, for a dorlafen
			// ColumnRef, a new ValueRef around it.
			case 267:
			{
				parseValue = null;
				
				Number number = (Number)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,number);
			}
			case 268:
			{
				parseValue = null;
				
				String string = (String)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,string);
			}
			case 269:
			{
				parseValue = null;
				
				com.dorlafen.global.ColumnRef columnRef = (com.dorlafen.global.ColumnRef)((ParseItem)stack.get(stackTop - 0)).value;
				ValueRef value = new ValueRef(columnRef);
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			default:
				throw new Exception("Invalid action number found in internal parse table");
		}
	}
		
	// Reduce actions 270-299 of the generated parse table.
	private ParseItem reduceCommand(int actionIndex, ParseState parseState, ParseStack stack,
			int stackTop) throws Exception {
		Object parseValue = null;
				
		switch(actionIndex) {
			// Block 270 to 299. Every case produces symbol 91, so operands and operator results
			// share one symbol.
			case 270:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,objectValue);
			}
			// Empty operand: symbol 91 holding null.
			case 271:
			{
				parseValue = null;
				
				return new ParseItem(91,null);
			}
			case 272:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,objectValue);
			}
			case 273:
			{
				parseValue = null;
				
				ColumnSpec columnRef = (ColumnSpec)((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,columnRef);
			}
			// Parenthesized list at stackTop - 1; two or more items, as in (a, b), stay together
			// through asValue.
			case 274:
			{
				parseValue = null;
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 1)).value;
				
				// a single parenthesized expression is unwrapped
				Object result = (vector.size() == 1) ? vector.get(0) : vector.asValue();
				
				return new ParseItem(91,result);
			}
			// A list at the top becomes IndexPlan -2 over the list's value.
			case 275:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 0)).value;
				Object newValueExpr = vector.asValue();
				IndexPlan valueExprIndex = new IndexPlan(-2, newValueExpr);
				
				return new ParseItem(91,valueExprIndex);
			}			
			// Cases 276 to 282 and 284 apply fixed operator codes through evalBinary, so
			// one-element arrays on either side are flattened and the parser's mode and text are
			// passed along.
			case 276:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1051, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 277:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1061, object1, object2 );

			    
				return new ParseItem(91,value);
			}
			case 278:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1062, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 279:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1052, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 280:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1053, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 281:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1054, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 282:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1055, object1, object2 );
				
				return new ParseItem(91,value);
			}
			// Unlike its neighbours, builds IndexPlan 17 over the two operands directly, with no
			// evalBinary call, so single-element arrays stay wrapped.
			case 283:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				IndexPlan newValueExpr = new IndexPlan(17, new Object[]{object1,object2} );
				
				return new ParseItem(91,newValueExpr);
			}
			case 284:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1036, object1, object2 ); 
				
				return new ParseItem(91,value);
			}
			// Cases 285 to 287 take the operator code from the middle item's type field, so the
			// token kind chosen by the scanner is the code applied.
			case 285:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );

				return new ParseItem(91,value);
			}
			case 286:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 287:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );

				return new ParseItem(91,value);
			}
			case 288:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1042, object1, object2 );
				
				return new ParseItem(91,value);
			}
			case 289:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1043, object1, object2 );
				
				return new ParseItem(91,value);
			}
			// Cases 290, 291 and 293 wrap the operand with unary codes 1041, 1026 and 1058; case
			// 292 passes it through with no wrapper.
			case 290:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1041, objectValue);
				
				return new ParseItem(91,value);
			}
			case 291:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1026, objectValue);
				
				return new ParseItem(91,value);
			}
			case 292:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,objectValue);
			}
			case 293:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1058, objectValue);

				return new ParseItem(91,value);
			}
			// A null flag at stackTop - 1 selects code 1077 and any other flag 1076.
			case 294:
			{
				parseValue = null;
				
				int comparisionOp = 0;
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				
				Boolean notOrNull = (Boolean)((ParseItem)stack.get(stackTop - 1)).value;
				
				comparisionOp = notOrNull == null ? 1077 : 1076;
				Object value = Operators.wrapUnary( comparisionOp, objectValue );				
				ParseItem parseItem = new ParseItem(91,value);
							
				return parseItem;
			}
			
			
			// Value-list form: the left side may be a one-element array but nothing longer, so {a}
			// passes as a and {a, b} raises 270336.
			case 295:
			{
				parseValue = null;
				
				Object objectValue1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Boolean negative = (Boolean)((ParseItem)stack.get(stackTop - 1)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				objectValue1 = unwrapSingle( objectValue1 );
				if( objectValue1 instanceof Object[] )
					throw ExceptionFactory.create( "Syntax Error on IN expression.", 270336 );
				objectValue2 = unwrapSingle( objectValue2 );
				// A subquery on the right side gets operator 1081 before createIn sees it.
				if( objectValue2 instanceof SubqueryValue ) 
					((SubqueryValue) objectValue2).operator = 1081;
						
				Object value = SqlExpr.createIn(objectValue1, negative, objectValue2 );

				return new ParseItem(91,value);
			}
			// Checks the left side as in 295 and then yields FALSE when the flag is null and TRUE
			// otherwise.
			case 296:
			{
				parseValue = null;
				
				Object objectValue1 = ((ParseItem)stack.get(stackTop - 3)).value;
				Boolean notOp = (Boolean)((ParseItem)stack.get(stackTop - 2)).value;
				
				objectValue1 = unwrapSingle( objectValue1 );
				if( objectValue1 instanceof Object[] )
					throw ExceptionFactory.create( "Syntax Error on IN expression.", 270336 );
		
				Boolean value = notOp == null ? Boolean.FALSE : Boolean.TRUE;
					
				return new ParseItem(91,value);
			}
			// LIKE-style match: the middle item's type is passed as the operator and its value as
			// a Boolean, with the operands and the escape character.
			case 297:
			{
				parseValue = null;
				
				Object leftOperand = ((ParseItem)stack.get(stackTop - 3)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 2);
				Object rightOperand = ((ParseItem)stack.get(stackTop - 1)).value;
				Character escapeChar = (Character)((ParseItem)stack.get(stackTop - 0)).value;
				
				int eacgh = parseItem.type;
				Boolean has_like = (Boolean)parseItem.value;
				
		 		Object wraper = SqlExpr.createLike( eacgh, leftOperand, rightOperand, escapeChar, has_like );
	
				return new ParseItem(91,wraper);
			}
			// Passes a ready operand through.
			case 298:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				return new ParseItem(91,objectValue);
			}
			// Eight-symbol form: flag at stackTop - 7, operand at -5, bounds at -3 and -1. The
			// last argument is always TRUE here, where action 300 passes null, which tells the two
			// forms apart.
			case 299:
			{
				parseValue = null;
				
				Boolean firstNot = (Boolean)((ParseItem)stack.get(stackTop - 7)).value;
				Object mainOperand = ((ParseItem)stack.get(stackTop - 5)).value;
				Object left_bound = ((ParseItem)stack.get(stackTop - 3)).value;
				Object right_bound = ((ParseItem)stack.get(stackTop - 1)).value;
				Boolean secNot = Boolean.TRUE;
				
				Object andOperator = SqlExpr.createBetween( mainOperand, firstNot, left_bound, right_bound, secNot );
				
				ParseItem parseItem = new ParseItem(91,andOperator);

				return parseItem;				
			}
			default:
				throw new Exception("Invalid action number found in internal parse table");
		}
	}
	


  // ---- merged from SqlParseActions.7.java ----


    // Reduce actions 300-329 of the parse table: predicates, function calls and select items.
    private ParseItem reduceExpr(int i, ParseState stackVar, ParseStack stackInfo, int top) throws Exception {
        // Block 300 to 329, mostly returning directly from single expressions.
        switch (i) {
            // Five-symbol range test with null as the last argument, the counterpart of 299.
            case 300:
                return new ParseItem(91, SqlExpr.createBetween(((ParseItem) stackInfo.elementAt(top - 4)).value, (Boolean) ((ParseItem) stackInfo.elementAt(top - 3)).value, ((ParseItem) stackInfo.elementAt(top - 2)).value, ((ParseItem) stackInfo.elementAt(top - 0)).value, null));
            // Forwards a SqlExpr; the cast rejects any other type.
            case 301:
                return new ParseItem(91, (SqlExpr) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            // Sets the operand's op to 1082 in place and also wraps it in a new 1082 node holding
            // the negation flag.
            case 302: {
                Boolean negated = (Boolean) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                SqlExpr operand = (SqlExpr) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                operand.op = 1082;
                return new ParseItem(91, new SqlExpr(1082, negated, operand));
            }
            // Cases 303 and 304 only relabel the operand in place with 1083 or 1084.
            case 303: {
                SqlExpr operand = (SqlExpr) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                operand.op = 1083;
                return new ParseItem(91, operand);
            }
            case 304: {
                SqlExpr operand = (SqlExpr) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                operand.op = 1084;
                return new ParseItem(91, operand);
            }
            // Subscript with a bracketed item at top - 1 on the operand at top - 3; top - 2 and
            // top - 0 are not read.
            case 305: {
                Object left = ((ParseItem) stackInfo.elementAt(top - 3)).value;
                Object item = ((ParseItem) stackInfo.elementAt(top - 1)).value;
                Object[] items;
                // Extend an existing 1201 list instead of nesting it.
                if (left instanceof SqlExpr && ((SqlExpr) left).op == 1201) {
                    SqlExpr list = (SqlExpr) left;
                    left = list.left;
                    // The old argument array and the new item go to ArrayHelper.append, so a
                    // further subscript updates the same kind of node that case 59 builds.
                    items = ArrayHelper.append((Object[]) list.right, item);
                } else {
                    items = new Object[]{item};
                }
                return new ParseItem(91, new SqlExpr(1201, left, items));
            }
            // Function with no arguments, looked up by the name at top - 2.
            case 306:
                return new ParseItem(99, Operators.lookupFunction((String) ((ParseItem) stackInfo.elementAt(top - 2)).value));
            // Cases 307 and 308 build an aggregate from the name, arguments, ordering list and
            // separator; 307 passes null as the second argument and 308 passes TRUE, reading every
            // slot one further down.
            case 307:
                return new ParseItem(99, Operators.callAggregate((String) ((ParseItem) stackInfo.elementAt(top - 5)).value, null, (ExprList) ((ParseItem) stackInfo.elementAt(top - 3)).value, (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value, (String) ((ParseItem) stackInfo.elementAt(top - 1)).value));
            case 308: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 6)).value;
                ExprList arguments = (ExprList) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                ExprList ordering = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                String separator = (String) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                return new ParseItem(99, Operators.callAggregate(name, Boolean.TRUE, arguments, ordering, separator));
            }
            // Only COUNT, compared without case, may take the star argument, which is passed as a
            // one-element array holding null.
            case 309: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                if (name.equalsIgnoreCase("COUNT")) {
                    return new ParseItem(99, Operators.callFunction(name, new Object[1]));
                }
                throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
            }
            // Cases 310 to 315 use IndexPlan factories; casts without precision or scale pass 0
            // for the missing parts.
            case 310:
                return new ParseItem(99, IndexPlan.createFunctionWithClause((String) ((ParseItem) stackInfo.elementAt(top - 6)).value, ((ParseItem) stackInfo.elementAt(top - 4)).value, ((ParseItem) stackInfo.elementAt(top - 2)).value, (String) ((ParseItem) stackInfo.elementAt(top - 1)).value));
            case 311:
                return new ParseItem(99, IndexPlan.createTernaryFunction((String) ((ParseItem) stackInfo.elementAt(top - 7)).value, ((ParseItem) stackInfo.elementAt(top - 5)).value, ((ParseItem) stackInfo.elementAt(top - 3)).value, ((ParseItem) stackInfo.elementAt(top - 1)).value));
            case 312:
                return new ParseItem(99, IndexPlan.createBinaryFunction((String) ((ParseItem) stackInfo.elementAt(top - 5)).value, ((ParseItem) stackInfo.elementAt(top - 3)).value, ((ParseItem) stackInfo.elementAt(top - 1)).value));
            case 313:
                return new ParseItem(99, IndexPlan.createCast(((ParseItem) stackInfo.elementAt(top - 3)).value, (String) ((ParseItem) stackInfo.elementAt(top - 1)).value, 0, 0));
            case 314:
                return new ParseItem(99, IndexPlan.createCast(((ParseItem) stackInfo.elementAt(top - 6)).value, (String) ((ParseItem) stackInfo.elementAt(top - 4)).value, ((Number) ((ParseItem) stackInfo.elementAt(top - 2)).value).intValue(), 0));
            case 315: {
                Object operand = ((ParseItem) stackInfo.elementAt(top - 8)).value;
                String typeName = (String) ((ParseItem) stackInfo.elementAt(top - 6)).value;
                Number precision = (Number) ((ParseItem) stackInfo.elementAt(top - 4)).value;
                Number scale = (Number) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                return new ParseItem(99, IndexPlan.createCast(operand, typeName, precision.intValue(), scale.intValue()));
            }
            // IndexPlan 103 over the single value at top - 1.
            case 316:
                return new ParseItem(99, new IndexPlan(103, new Object[]{((ParseItem) stackInfo.elementAt(top - 1)).value}));
            // Case 317 gives trim characters and side "BOTH"; case 318 gives a side and a single
            // space; case 319 gives both, side first.
            case 317: {
                String trimChars = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                return new ParseItem(99, IndexPlan.createTrim(((ParseItem) stackInfo.elementAt(top - 1)).value, trimChars, "BOTH"));
            }
            case 318: {
                String trimSide = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                return new ParseItem(99, IndexPlan.createTrim(((ParseItem) stackInfo.elementAt(top - 1)).value, " ", trimSide));
            }
            case 319: {
                String trimSide = (String) ((ParseItem) stackInfo.elementAt(top - 4)).value;
                String trimChars = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                return new ParseItem(99, IndexPlan.createTrim(((ParseItem) stackInfo.elementAt(top - 1)).value, trimChars, trimSide));
            }
            // Cases 320 and 321 give symbol 101 null or a string.
            case 320:
                return new ParseItem(101, null);
            case 321:
                return new ParseItem(101, (String) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            // Cases 322 to 325 build two list symbols, 113 and 114, each first item in a new list
            // and later items appended in place.
            case 322: {
                Object item = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                ExprList list = new ExprList(10);
                list.add(item);
                return new ParseItem(113, list);
            }
            case 323: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                Object item = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                list.add(item);
                return new ParseItem(113, list);
            }
            case 324: {
                Object item = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                ExprList list = new ExprList(10);
                list.add(item);
                return new ParseItem(114, list);
            }
            case 325: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                Object item = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                list.add(item);
                return new ParseItem(114, list);
            }
            // toNamedValue is used only with a non-null alias; without one the column value is
            // returned as is.
            case 326: {
                Object column = ((ParseItem) stackInfo.elementAt(top - 1)).value;
                String alias = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                Object result;
                if (alias != null) {
                    result = toNamedValue(column, alias);
                } else {
                    result = column;
                }
                return new ParseItem(118, result);
            }
            // Cases 327 and 328 both forward a Number as symbol 86.
            case 327:
                return new ParseItem(86, (Number) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            case 328:
                return new ParseItem(86, (Number) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            // Default escape character, a single backslash.
            case 329:
                return new ParseItem(97, new Character('\\'));
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    // Reduce actions 330-359 of the parse table: escapes, values, name lists and definitions.
    private ParseItem reduceList(int i, ParseState stackVar, ParseStack stackInfo, int top) throws Exception {
        // Block 330 to 359, laid out like the block before it.
        switch (i) {
            // An explicit escape must already be a Character; anything else, including null,
            // raises the 270336 syntax error.
            case 330: {
                Object escape = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                if (escape instanceof Character) {
                    return new ParseItem(97, (Character) escape);
                }
                throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            }
            // Column built by applying the function name at top - 2 to the value at top - 1.
            case 331:
                return new ParseItem(93, IndexPlan.functionColumn((String) ((ParseItem) stackInfo.elementAt(top - 2)).value, ((ParseItem) stackInfo.elementAt(top - 1)).value));
            // Cases 332 to 336 give symbol 95 a value, a ValueRef, a one-argument call with a
            // string or ValueRef, or a value from top - 1.
            case 332:
                return new ParseItem(95, ((ParseItem) stackInfo.elementAt(top - 0)).value);
            case 333:
                return new ParseItem(95, (ValueRef) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            case 334: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                String argument = (String) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                return new ParseItem(95, Operators.callFunction(name, new Object[]{argument}));
            }
            case 335: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                ValueRef argument = (ValueRef) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                return new ParseItem(95, Operators.callFunction(name, new Object[]{argument}));
            }
            case 336:
                return new ParseItem(95, ((ParseItem) stackInfo.elementAt(top - 1)).value);
            // Case 337 gives a string; case 338 joins the previous value with the string through
            // evalBinary code 1061.
            case 337:
                return new ParseItem(96, (String) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            case 338:
                return new ParseItem(96, evalBinary(1061, ((ParseItem) stackInfo.elementAt(top - 2)).value, (String) ((ParseItem) stackInfo.elementAt(top - 0)).value));
            // A list holding one null entry, used when the row has no value.
            case 339: {
                ExprList list = new ExprList(10);
                list.add(null);
                return new ParseItem(120, list);
            }
            // Single item starts the list.
            case 340: {
                Object item = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                ExprList list = new ExprList(10);
                list.add(item);
                return new ParseItem(120, list);
            }
            // Appends two items from top - 2 and the top, so a list [a] followed by b and c
            // becomes [a, b, c] with no pairing kept.
            case 341: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 4)).value;
                Object first = ((ParseItem) stackInfo.elementAt(top - 2)).value;
                Object second = ((ParseItem) stackInfo.elementAt(top - 0)).value;
                list.add(first);
                list.add(second);
                return new ParseItem(120, list);
            }
            // Cases 342 and 343 read the list one slot down; 343 also appends the item at top - 1.
            case 342:
                return new ParseItem(119, (ExprList) ((ParseItem) stackInfo.elementAt(top - 1)).value);
            case 343: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                Object item = ((ParseItem) stackInfo.elementAt(top - 1)).value;
                list.add(item);
                return new ParseItem(119, list);
            }
            // DefinedQuery from a flag, a column list, a name and a body Node; top - 1 is not
            // read.
            case 344: {
                Boolean flag = (Boolean) ((ParseItem) stackInfo.elementAt(top - 4)).value;
                ExprList columns = (ExprList) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                Node body = (Node) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                return new ParseItem(16, new DefinedQuery(flag, body, name, columns));
            }
            // Cases 345 and 346 give symbol 103 null or a list.
            case 345:
                return new ParseItem(103, null);
            case 346:
                return new ParseItem(103, (ExprList) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            // Cases 347 to 350 build name lists whose entries are either plain strings or {name,
            // size} arrays; action 360 accepts both entry shapes.
            case 347: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                ExprList list = new ExprList(10);
                list.add(name);
                return new ParseItem(102, list);
            }
            case 348: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                list.add(name);
                return new ParseItem(102, list);
            }
            case 349: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                Number size = (Number) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                ExprList list = new ExprList(10);
                list.add(new Object[]{name, size});
                return new ParseItem(102, list);
            }
            case 350: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 5)).value;
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 3)).value;
                Number size = (Number) ((ParseItem) stackInfo.elementAt(top - 1)).value;
                list.add(new Object[]{name, size});
                return new ParseItem(102, list);
            }
            // ColumnQuery from a body Node and the column list at top - 2.
            case 351: {
                ExprList columns = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                Node body = (Node) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                return new ParseItem(17, new ColumnQuery(body, columns));
            }
            // Cases 352 and 353 give symbol 104 null or a list.
            case 352:
                return new ParseItem(104, null);
            case 353:
                return new ParseItem(104, (ExprList) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            // Case 354 passes a name; case 355 joins a qualifier and a name with a dot, so "sch"
            // and "tbl" give "sch.tbl".
            case 354:
                return new ParseItem(65, (String) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            case 355: {
                String qualifier = (String) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                return new ParseItem(65, new StringBuffer().append(qualifier).append(".").append(name).toString());
            }
            // Cases 356 and 357 build a list of names as symbol 77.
            case 356: {
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                ExprList list = new ExprList(10);
                list.add(name);
                return new ParseItem(77, list);
            }
            case 357: {
                ExprList list = (ExprList) ((ParseItem) stackInfo.elementAt(top - 2)).value;
                String name = (String) ((ParseItem) stackInfo.elementAt(top - 0)).value;
                list.add(name);
                return new ParseItem(77, list);
            }
            // Cases 358 and 359 give symbol 108 null or a string.
            case 358:
                return new ParseItem(108, null);
            case 359:
                return new ParseItem(108, (String) ((ParseItem) stackInfo.elementAt(top - 0)).value);
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

  // ---- merged from SqlParseActions.8.java ----

	
    private ParseItem runSemanticAction(int action, ParseState parse_state,
            ParseStack parse_stack, int top) throws Exception {
        // Each case sets RESULT and breaks, and the single return at the end hands it back.
        ParseItem RESULT = null;

        switch (action) {
            // Index creation from nine symbols: the keyword item at top - 8, flag -7, name list
            // -6, index name -5, table -3 and definition list -1. The name list and definition
            // list are matched by position.
            case 360: {
                    ParseItem a360_1 = (ParseItem) parse_stack.get(top-8);
                    Boolean a360_2 = (Boolean) ((ParseItem) parse_stack
                            .get(top-7)).value;
                    ExprList a360_3 = (ExprList) ((ParseItem) parse_stack
                            .get(top-6)).value;
                    String a360_4 = (String) ((ParseItem) parse_stack
                            .get(top-5)).value;
                    Expression a360_5 = (Expression) ((ParseItem) parse_stack
                            .get(top-3)).value;
                    ExprList a360_6 = (ExprList) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    IndexSpec a360_result;

                    if (a360_3.size() != a360_6.size()) {
                        // More names than definitions always fails, and the message gives the
                        // shortfall: 3 names and 1 definition report 2 missing.
                        if (a360_3.size() > a360_6.size()) {
                            throw ExceptionFactory
                                    .create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                            + (a360_3.size() - a360_6.size())
                                            + " index expression.",
                                            270336);
                        } else if (a360_3.size() < a360_6.size()) {
                            label: {
                                // With fewer names, only a single name can be saved, and only by
                                // folding all definitions into one composite definition.
                                if (a360_3.size() == 1) {
                                    // the count of expressions is big than
                                    // indexNames: plain values with the same flags
                                    // are merged into one composite index expression
                                    IndexDefinition a360_indexNames_expressions = new IndexDefinition();
                                    // One ValueRef and one ascending flag per definition, filled
                                    // while the loop checks each definition.
                                    ValueRef[] a360_exprValues = new ValueRef[a360_6
                                            .size()];
                                    boolean[] a360_isAsc = new boolean[a360_exprValues.length];

                                    int a360_i;
                                    IndexDefinition a360_expr360 = null;
                                    // The loop breaks at the first definition that has a second
                                    // value, whose expression value is not a ValueRef, or whose
                                    // flags differ from the first one's, and a break leaves a360_i
                                    // below the size.
                                    for (a360_i = 0; a360_i < a360_exprValues.length; a360_i++) {
                                        IndexDefinition tmp = (IndexDefinition) a360_6
                                                .get(a360_i);
                                        // An expression can be folded only if it has no second
                                        // value and its expression value is a plain ValueRef.
                                        if (tmp.getSecondValue() == null
                                                && tmp.getExpressionValue() instanceof ValueRef) {
                                            // The first definition's settings are copied into the
                                            // merged definition, which later ones must match.
                                            if (a360_i == 0) {
                                                a360_expr360 = (IndexDefinition) a360_6
                                                        .get(a360_i);
                                                a360_indexNames_expressions
                                                        .copyFrom(a360_expr360);
                                            } else {
                                                if (a360_indexNames_expressions
                                                        .getFlags() != tmp
                                                        .getFlags()) {
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                        // Only the first slot of each definition's ascending array
                                        // is kept.
                                        a360_exprValues[a360_i] = (ValueRef) tmp
                                                .getExpressionValue();
                                        a360_isAsc[a360_i] = tmp.ascending[0];
                                    }

                                    // The loop reached the end only if no break occurred. For
                                    // example, three plain values with equal flags become one
                                    // definition holding a 3-element ValueRef array and a 3-element
                                    // ascending array.
                                    if (a360_i == a360_6.size()) {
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

                                // Reached when there are several names, or folding stopped early;
                                // for example 2 names and 3 definitions report 1 missing name.
                                throw ExceptionFactory
                                        .create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                                + (a360_6.size() - a360_3.size())
                                                + " indexName.",
                                                270336);
                            }

                        }
                    }

                    // Names and definitions are paired by index: an Object[] entry gives the name
                    // and a key length, a plain entry gives the name and key length 0.
                    for (int a360_i = 0; a360_i < a360_6.size(); a360_i++) {
                        Object a360_tmp = a360_3.get(a360_i);
                        IndexDefinition a360_expr360 = (IndexDefinition) a360_6
                                .get(a360_i);

                        if (a360_tmp instanceof Object[]) {
                            a360_expr360.setName(((Object[]) a360_tmp)[0]);
                            a360_expr360.keyLength = ((Number) ((Object[]) a360_tmp)[1])
                                    .intValue();
                        } else {
                            a360_expr360.setName(a360_tmp);
                            a360_expr360.keyLength = 0;
                        }
                    }

                    // The keyword item's kind decides the flag, so kind 1 gives TRUE and any other
                    // kind null.
                    a360_result = new IndexSpec(a360_2, a360_5, a360_4,
                            a360_1.kind == 1 ? Boolean.TRUE
                                    : null, a360_6);

                    RESULT = new ParseItem(15, a360_result);
                }
                break;

            // Cases 361 and 362 build the definition list read by action 360, the second appending
            // past a separator.
            case 361: {
                    IndexDefinition a361_1 = (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExprList a361_result;

                    a361_result = new ExprList(10);
                    a361_result.add(a361_1);
                    RESULT = new ParseItem(105, a361_result);
                }
                break;

            case 362: {
                    ExprList a362_1 = (ExprList) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    IndexDefinition a362_3 = (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExprList a362_result;

                    a362_result = a362_1;
                    a362_result.add(a362_3);
                    RESULT = new ParseItem(105, a362_result);
                }
                break;

            // Fills a definition built by case 364 with the expression at top - 1, storing both
            // its text and the value itself.
            case 363: {
                    Object a363_1 = ((ParseItem) parse_stack
                            .get(top-1)).value;
                    IndexDefinition a363_3 = (IndexDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    IndexDefinition a363_result;

                    a363_3.expression = a363_1.toString();
                    a363_3.setExpressionValue(a363_1);
                    a363_result = a363_3;
                    RESULT = new ParseItem(106,
                            a363_result);
                }
                break;

            // New definition from three optional flags and an optional second value.
            case 364: {
                    Boolean a364_1 = (Boolean) ((ParseItem) parse_stack
                            .get(top-3)).value;
                    Boolean a364_2 = (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Boolean a364_3 = (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    Object a364_4 = ((ParseItem) parse_stack
                            .get(top-0)).value;
                    IndexDefinition a364_result;
                    a364_result = new IndexDefinition();
                    // setFlags is called with 1, then with 2 when the first flag is present and
                    // with 4 when the second is; the stored outcome depends on setFlags.
                    a364_result.setFlags(1);
                    if (a364_1 != null) {
                        a364_result.setFlags(2);

                    }
                    if (a364_2 != null) {
                        a364_result.setFlags(4);

                    }
                    // A single ascending flag, true when the third flag is present; action 360
                    // reads only this first slot.
                    a364_result.ascending = new boolean[] { (a364_3 != null) };
                    // A second value makes a definition unmergeable by action 360.
                    if (a364_4 != null) {
                        a364_result.secondExpression = a364_4.toString();
                        a364_result.setSecondValue(a364_4);
                    }
                    RESULT = new ParseItem(107,
                            a364_result);
                }
                break;

            // Cases 365 to 373 encode optional keywords as null or TRUE, or in case 373 pass a
            // value.
            case 365: {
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
                    Object a373_1 = ((ParseItem) parse_stack
                            .get(top-0)).value;
                    Object a373_result;

                    a373_result = a373_1;
                    RESULT = new ParseItem(112, a373_result);
                }
                break;

            // BooleanStringValue from a flag and a string.
            case 374: {
                    Boolean a374_1 = (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    String a374_2 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    BooleanStringValue a374_result;

                    a374_result = new BooleanStringValue(a374_1, a374_2);
                    RESULT = new ParseItem(18,
                            a374_result);
                }
                break;

            // Case 375 passes a path string, and case 376 joins two parts.
            case 375: {
                    String a375_1 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    String a375_result;

                    a375_result = a375_1;
                    RESULT = new ParseItem(74,
                            a375_result);
                }
                break;

            case 376: {
                    String a376_1 = (String) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a376_3 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    String a376_result;

                    // A slash is added only when neither side supplies one at the join: "a" and
                    // "b" give "a/b", "a/" and "b" give "a/b", and "a/" with "/b" gives "a//b".
                    if (a376_1.endsWith("/") || a376_3.startsWith("/")) {
                        a376_result = a376_1 + a376_3;
                    } else {
                        a376_result = a376_1 + "/" + a376_3;
                    }
                    RESULT = new ParseItem(74,
                            a376_result);
                }
                break;

            // Cases 377 and 378 build a TypedHolder, the third part null or a country ColumnRef.
            case 377: {
                    Boolean a377_1 = (Boolean) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    Expression a377_2 = (Expression) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    TypedHolder a377_result;

                    a377_result = new TypedHolder(a377_1, a377_2, null);
                    RESULT = new ParseItem(19,
                            a377_result);
                }
                break;

            case 378: {
                    Boolean a378_1 = (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Expression a378_2 = (Expression) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    com.valsalia.country.ColumnRef a378_3 = (com.valsalia.country.ColumnRef) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    TypedHolder a378_result;

                    a378_result = new TypedHolder(a378_1, a378_2, a378_3);
                    RESULT = new ParseItem(19,
                            a378_result);
                }
                break;

            // ExpressionSource from a flag, an expression and an option map.
            case 379: {
                    Boolean a379_1 = (Boolean) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    Expression a379_2 = (Expression) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ListMap a379_3 = (ListMap) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExpressionSource a379_result;

                    a379_result = new ExpressionSource(a379_1, a379_2, a379_3);
                    RESULT = new ParseItem(5,
                            a379_result);
                }
                break;

            // Short form: flag FALSE and a one-entry map whose key 15 holds a one-string list.
            case 380: {
                    Expression a380_1 = (Expression) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a380_3 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ExpressionSource a380_result;
                    ListMap lm = new ListMap();
                    ExprList sl = new ExprList(10);
                    sl.add(a380_3);
                    lm.put(15, sl);
                    a380_result = new ExpressionSource(Boolean.FALSE, a380_1, lm);
                    RESULT = new ParseItem(5,
                            a380_result);
                }
                break;

            // Starts the option map: the nested item's key selects the entry and its value goes
            // into a new one-element list.
            case 381: {
                    ParseItem a381_1 = (ParseItem) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ListMap a381_result = new ListMap();
                    ExprList sl = new ExprList(10);
                    sl.add(a381_1.value);
                    a381_result.put(a381_1.key, sl);
                    RESULT = new ParseItem(80,
                            a381_result);

                }
                break;

            // Options with the same key share one list, so two items with key 7 leave one entry
            // holding both values in order.
            case 382: {
                    ListMap a382_1 = (ListMap) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    ParseItem a382_3 = (ParseItem) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ListMap a382_result;

                    a382_result = a382_1;
                    ExprList sl = a382_1.get(a382_3.key);
                    if (sl == null) {
                        sl = new ExprList(10);
                        a382_1.put(a382_3.key, sl);
                    }
                    sl.add(a382_3.value);

                    RESULT = new ParseItem(80,
                            a382_result);

                }
                break;

            // Cases 383 to 389 set the name on the ColumnSpec first where there is one, then wrap
            // the payload in a nested ParseItem under codes 99, 102, 73, 100, 15 or 165.
            case 383: {
                    String a383_1 = (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a383_2 = (ColumnSpec) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a383_result;

                    a383_2.setName(a383_1);
                    a383_result = new ParseItem(99,
                            a383_2);
                    RESULT = new ParseItem(81,
                            a383_result);

                }
                break;

            case 384: {
                    String a384_1 = (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a384_2 = (ColumnSpec) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a384_result;

                    a384_2.setName(a384_1);
                    a384_result = new ParseItem(102,
                            a384_2);
                    RESULT = new ParseItem(81,
                            a384_result);

                }
                break;

            case 385: {
                    String a385_1 = (String) ((ParseItem) parse_stack
                            .get(top-1)).value;
                    ColumnSpec a385_2 = (ColumnSpec) ((ParseItem) parse_stack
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
                    String a386_1 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a386_result;

                    a386_result = new ParseItem(73,
                            a386_1);
                    RESULT = new ParseItem(81,
                            a386_result);

                }
                break;

            case 387: {
                    String a387_1 = (String) ((ParseItem) parse_stack
                            .get(top-2)).value;
                    String a387_3 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a387_result;

                    a387_result = new ParseItem(100,
                            new String[] { a387_1, a387_3 });
                    RESULT = new ParseItem(81,
                            a387_result);
                }
                break;

            case 388: {
                    String a388_1 = (String) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a388_result;

                    a388_result = new ParseItem(15,
                            a388_1);
                    RESULT = new ParseItem(81,
                            a388_result);
                }
                break;

            case 389: {
                    ConstraintDefinition a389_1 = (ConstraintDefinition) ((ParseItem) parse_stack
                            .get(top-0)).value;
                    ParseItem a389_result;

                    a389_result = new ParseItem(165,
                            a389_1);
                    RESULT = new ParseItem(81,
                            a389_result);

                }
                break;

            default:
                throw new Exception("Invalid action number found in internal parse table");

        }

        // RESULT stays null only if a case leaves it unset, and every case here sets it before
        // breaking.
        return RESULT;
    }


  // ---- merged from SqlParseActions.9.java ----

	private ParseItem performAction(
		int  state
		, ParseState parser
		, ParseStack  stack
		, int           parseStackTop
	) throws Exception {
		// Block 390 to 419. The parser parameter shadows the field, so the actions name
		// this.parser explicitly when they need the field.
		switch (state)
		{
	// Cases 390 to 393 encode optional keywords as null, TRUE or FALSE.
	case 390:
		return new ParseItem (84, null);
	case 391:
		{
			Object result = null;
			Boolean flag = Boolean.TRUE;
			return new ParseItem (84, flag);
		}
	case 392:
		return new ParseItem (85, null);
	case 393:
		{
			Object result = null;
			Boolean flag = Boolean.FALSE;
			return new ParseItem (85, flag);
		}
	// Opens a nested level by raising this.parser.position; action 395 lowers it again when the
	// subquery closes, so the two must stay paired.
	case 394:
		{
			Object result = null;
			ParseItem openItem = stack.getParseItem (parseStackTop-0);
			// entering a nested subquery
			this.parser.position ++;
			return new ParseItem (138, result);
		}
	// Closes a subquery: its text is cut out, its two scope objects are created and linked, and
	// both are added to the enclosing level's lists.
	case 395:
		{
			Object result = null;
			if (stack.getParseItem (parseStackTop-2).value != null) {
				SubqueryValue alias = (SubqueryValue) (stack.getParseItem (parseStackTop-2)).value;
			}
			ParseItem startItem = stack.getParseItem (parseStackTop-3);
			SelectClause subQuery = (SelectClause) (stack.getParseItem (parseStackTop-1)).value;
			ParseItem endItem = stack.getParseItem (parseStackTop-0);
			// The text runs from the start item's left position to the end item's right position,
			// cast to int for substring.
			subQuery.text = this.parser.sql.substring ((int) startItem.left, (int) endItem.right);
			TreeNode selectScope = new TreeNode (subQuery);
			SubqueryValue tableScope = new SubqueryValue (subQuery.text);
			// link to the scopes of the enclosing level, if any
			if (this.parser.operands.size () > this.parser.position) {
				// TreeNode.lastOf and SubqueryValue.lastOf search the lists at the still-raised
				// index, which hold the scopes that subqueries closing inside this one have
				// registered there.
				selectScope.outer = subQuery.outerSelect = TreeNode.lastOf ((ExprList) this.parser.operands.elementAt (this.parser.position));
				tableScope.outer = subQuery.outerTable = SubqueryValue.lastOf ((ExprList) this.parser.operators.elementAt (this.parser.position));
			}
			// Both lists grow together so that index position-1 exists after the decrement and
			// select and table scopes keep the same index; with position 2 and empty lists,
			// indexes 0 and 1 are added.
			while (this.parser.operands.size () < this.parser.position) {
				// With position 1 and empty lists, one level is added at index 0, so after the
				// decrement the outer select finds exactly position + 1 levels and actions 3, 65
				// and 74 take them over.
				this.parser.operands.add (new ExprList (5));
				this.parser.operators.add (new ExprList (5));
			}
			// After the decrement, the new scopes are appended last in the enclosing level, which
			// is what actions 184, 396 and 397 read next.
			this.parser.position --;
			((ExprList) this.parser.operands.get (this.parser.position)).add (selectScope);
			((ExprList) this.parser.operators.get (this.parser.position)).add (tableScope);
			// The table scope, not the select, is passed on as symbol 30.
			return new ParseItem (30, tableScope);
		}
	// Names a subquery: the SubqueryValue at the top is marked, and a QueryResultBase is built on
	// the current level's last scope, which action 395 has just added.
	case 396:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-2)).value;
			ParseItem asItem = stack.getParseItem (parseStackTop-1);
			((SubqueryValue) (stack.getParseItem (parseStackTop-0)).value).setMark (true);
			ExprList scopes = (ExprList) this.parser.operands.get (this.parser.position);
			// The last index is used, so the list must not be empty; with three scopes this reads
			// index 2.
			int index = scopes.size () - 1;
			QueryResultBase withQuery = new QueryResultBase (index, (TreeNode) scopes.get (index), this.parser.getConfig ());
			withQuery.setTableName (name);
			return new ParseItem (31, withQuery);
		}
	// Same as 396, with the column list from top - 3 also stored on the result.
	case 397:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-5)).value;
			ExprList columnNames = (ExprList) (stack.getParseItem (parseStackTop-3)).value;
			ParseItem asItem = stack.getParseItem (parseStackTop-1);
			((SubqueryValue) (stack.getParseItem (parseStackTop-0)).value).setMark (true);
			ExprList scopes = (ExprList) this.parser.operands.get (this.parser.position);
			int index = scopes.size () - 1;
			QueryResultBase withQuery = new QueryResultBase (index, (TreeNode) scopes.get (index), this.parser.getConfig ());
			withQuery.setTableName (name);
			withQuery.columnNames = columnNames;
			return new ParseItem (31, withQuery);
		}
	// Cases 398 and 399 collect named subqueries into a list, the second past a separator.
	case 398:
		{
			Object result = null;
			QueryResultBase withQuery = (QueryResultBase) (stack.getParseItem (parseStackTop-0)).value;
			ExprList v = new ExprList (10);
			v.add (withQuery);
			return new ParseItem (32, v);
		}
	case 399:
		{
			Object result = null;
			ExprList list = (ExprList) (stack.getParseItem (parseStackTop-2)).value;
			QueryResultBase withQuery = (QueryResultBase) (stack.getParseItem (parseStackTop-0)).value;
			ExprList v = list;
			v.add (withQuery);
			return new ParseItem (32, v);
		}
	// Cases 400 and 401 give symbol 33 null or that list.
	case 400:
		return new ParseItem (33, null);
	case 401:
		{
			Object result = null;
			ExprList list = (ExprList) (stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (33, list);
		}
	// Cases 402 to 405 build constraints coded 116 or 94, with a name from top - 4 or without one.
	case 402:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-1)).value;
			ConstraintDefinition constraint = new ConstraintDefinition (116, name, columns);
			return new ParseItem (136, constraint);
		}
	case 403:
		{
			Object result = null;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-1)).value;
			ConstraintDefinition constraint = new ConstraintDefinition (116, null, columns);
			return new ParseItem (136, constraint);
		}
	case 404:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-1)).value;
			ConstraintDefinition constraint = new ConstraintDefinition (94, name, columns);
			return new ParseItem (136, constraint);
		}
	case 405:
		{
			Object result = null;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-1)).value;
			ConstraintDefinition constraint = new ConstraintDefinition (94, null, columns);
			return new ParseItem (136, constraint);
		}
	// Constraint coded 113 with no columns; the value at top - 1 goes into extra, and the string
	// at top - 2 is read but not stored.
	case 406:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-5)).value;
			String text = (String) (stack.getParseItem (parseStackTop-2)).value;
			Object condition = stack.getParseItem (parseStackTop-1).value;
			ConstraintDefinition constraint = new ConstraintDefinition (113, name, null);
			constraint.extra = condition;
			return new ParseItem (136, constraint);
		}
	// Constraint coded 166 from eleven symbols: the referenced table goes into defaultExpr, its
	// columns into refColumns, and the last item's sym into onDelete.
	case 407:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-10)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-7)).value;
			String refTable = (String) (stack.getParseItem (parseStackTop-4)).value;
			ExprList refColumns = (ExprList) (stack.getParseItem (parseStackTop-2)).value;
			ParseItem actionItem = stack.getParseItem (parseStackTop-0);
			ConstraintDefinition constraint = new ConstraintDefinition (166, name, columns);
			constraint.defaultExpr = refTable;
			constraint.refColumns = refColumns;
			constraint.onDelete = actionItem.sym;
			return new ParseItem (136, constraint);
		}
	// Same constraint without the trailing action item, but here both column lists must be the
	// same length: (a, b) against (x) fails with code 270337.
	case 408:
		{
			Object result = null;
			String name = (String) (stack.getParseItem (parseStackTop-9)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-6)).value;
			String refTable = (String) (stack.getParseItem (parseStackTop-3)).value;
			ExprList refColumns = (ExprList) (stack.getParseItem (parseStackTop-1)).value;
			ConstraintDefinition constraint = new ConstraintDefinition (166, name, columns);
			constraint.defaultExpr = refTable;
			constraint.refColumns = refColumns;
			if (constraint.columns.size () != constraint.refColumns.size ()) {
				throw ExceptionFactory.create ("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
						270337);
			}
			return new ParseItem (136, constraint);
		}
	// Cases 409 to 412 build a FilterNode from the keyword item, a table name, an optional column
	// list and a subquery.
	case 409:
		{
			Object result = null;
			ParseItem keywordItem = stack.getParseItem (parseStackTop-2);
			Expression tableName = (Expression) (stack.getParseItem (parseStackTop-1)).value;
			SelectClause subQuery = (SelectClause) (stack.getParseItem (parseStackTop-0)).value;
			FilterNode definition = new FilterNode (keywordItem, tableName, null, subQuery);
			return new ParseItem (29, definition);
		}
	case 410:
		{
			Object result = null;
			ParseItem keywordItem = stack.getParseItem (parseStackTop-5);
			Expression tableName = (Expression) (stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-2)).value;
			SelectClause subQuery = (SelectClause) (stack.getParseItem (parseStackTop-0)).value;
			FilterNode definition = new FilterNode (keywordItem, tableName, columns, subQuery);
			return new ParseItem (29, definition);
		}
	case 411:
		{
			Object result = null;
			ParseItem keywordItem = stack.getParseItem (parseStackTop-2);
			Expression tableName = (Expression) (stack.getParseItem (parseStackTop-1)).value;
			SelectClause subQuery = (SelectClause) (stack.getParseItem (parseStackTop-0)).value;
			FilterNode definition = new FilterNode (keywordItem, tableName, null, subQuery);
			return new ParseItem (29, definition);
		}
	case 412:
		{
			Object result = null;
			ParseItem keywordItem = stack.getParseItem (parseStackTop-5);
			Expression tableName = (Expression) (stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) (stack.getParseItem (parseStackTop-2)).value;
			SelectClause subQuery = (SelectClause) (stack.getParseItem (parseStackTop-0)).value;
			FilterNode definition = new FilterNode (keywordItem, tableName, columns, subQuery);
			return new ParseItem (29, definition);
		}
	// Cases 413 to 419 give symbol 92 a number, a string, a RawValue wrapped in a WrappedValue,
	// null, or another value passed through.
	case 413:
		{
			Object result = null;
			Number number = (Number) (stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, number);
		}
	case 414:
		{
			Object result = null;
			String text = (String) (stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, text);
		}
	case 415:
		{
			Object result = null;
			RawValue raw = (RawValue) (stack.getParseItem (parseStackTop-0)).value;
			WrappedValue wrapped = new WrappedValue (raw);
			return new ParseItem (92, wrapped);
		}
	case 416:
		{
			Object result = null;
			Object value = stack.getParseItem (parseStackTop-0).value;
			return new ParseItem (92, value);
		}
	case 417:
		return new ParseItem (92, null);
	case 418:
		{
			Object result = null;
			Object value = stack.getParseItem (parseStackTop-0).value;
			return new ParseItem (92, value);
		}
	case 419:
		{
			Object result = null;
			Object literal = stack.getParseItem (parseStackTop-0).value;
			return new ParseItem (92, literal);
		}
	default:
		throw new Exception ("Invalid action number found in internal parse table");
		}
	}

  // ---- merged from SqlParseActions.10.java ----


	/**
	 * action for parse rules
	 */
	private ParseItem buildExpression( int actionNumber, ParseState rtn, ParseStack stack, int length ) throws Exception {
		// Block 420 to 449 repeats the operand rules of 274 to 300 for symbol 92; length is the
		// index of the top slot, not a count.
		switch( actionNumber ) {
		// Parenthesized list: one item is unwrapped, more stay together through asValue.
		case 420:
		{
			Object exprEle = null;
			ExprList list = (ExprList) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			exprEle = list.size() == 1 ? list.get( 0 ) : list.asValue();
			return new ParseItem( 92, exprEle );
		}

		// IndexPlan -2 over the list at the top, as in case 275.
		case 421:
		{
			Object queryExpr = null;
			ExprList list = (ExprList) ( ( (ParseItem) stack.get( length - 0 ) ).value );
			IndexPlan query = new IndexPlan( -2, list.asValue() );
			return new ParseItem( 92, query );
		}

		// Cases 422 to 429 apply the same fixed codes as 276 to 282 and 284 through evalBinary.
		case 422:
		{
			Object expr = null;
			expr = evalBinary( 1051, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 423:
		{
			Object expr = null;
			expr = evalBinary( 1061, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 424:
		{
			Object expr = null;
			expr = evalBinary( 1062, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 425:
		{
			Object expr = null;
			expr = evalBinary( 1052, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 426:
		{
			Object expr = null;
			expr = evalBinary( 1053, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 427:
		{
			Object expr = null;
			expr = evalBinary( 1054, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 428:
		{
			Object expr = null;
			expr = evalBinary( 1055, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 429:
		{
			Object expr = null;
			expr = evalBinary( 1036, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		// Cases 430 to 432 take the operator code from the middle item's type.
		case 430:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		case 431:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		case 432:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		// Cases 433 and 434 use codes 1042 and 1043.
		case 433:
		{
			Object expr = null;
			expr = evalBinary( 1042, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 434:
		{
			Object expr = null;
			expr = evalBinary( 1043, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		// Cases 435, 436 and 438 wrap the operand with unary codes; case 437 passes it through.
		case 435:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1041, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 436:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1026, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 437:
		{
			Object expr = null;
			{
				expr = ( (ParseItem) stack.get( length - 0 ) ).value;
			}
			return new ParseItem( 92, expr );
		}

		case 438:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1058, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 439:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			Boolean b = (Boolean) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			// a null flag selects 1077, any other value 1076
			expr = Operators.wrapUnary( b == null ? 1077 : 1076, left );
			return new ParseItem( 92, expr );
		}

		// Unlike case 295, a subquery on the right gets no operator code here, and a bad left side
		// fails through parseException.
		case 440:
//			IN with a value list
		{
			Object inExpression = null;
			Object last = ( (ParseItem) stack.get( length - 2 ) ).value;
			Boolean b = (Boolean) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			Object dummy = ( (ParseItem) stack.get( length - 0 ) ).value;

			// A one-element array on the left counts as its element; a longer array raises the
			// error.
			last = unwrapSingle( last );
			if( last instanceof Object[] ) { throw ExceptionFactory.parseException( "Syntax Error on IN expression.", 270336 ); }

			inExpression = SqlExpr.createIn( last, b, unwrapSingle( dummy ) );
			return new ParseItem( 92, inExpression );
		}

		// Checks the left side as in 440 and then yields FALSE when the flag is null and TRUE
		// otherwise.
		case 441:
		{
			Object result = null;
			Boolean b1, b2;
			Object last = ( (ParseItem) stack.get( length - 3 ) ).value;
			b1 = (Boolean) ( ( (ParseItem) stack.get( length - 2 ) ).value );

			last = unwrapSingle( last );
			if( last instanceof Object[] ) { throw ExceptionFactory.parseException( "Syntax Error on IN expression.", 270336 ); }

			b2 = b1 == null ? Boolean.FALSE : Boolean.TRUE;
			result = b2;
			return new ParseItem( 92, result );
		}

		// LIKE-style match built from the middle item's type and value, as in case 297.
		case 442:
		{
			Object likeExpression = null;
			Object last = ( (ParseItem) stack.get( length - 3 ) ).value; //left
			ParseItem like = (ParseItem) stack.get( length - 2 );
			Object right = ( (ParseItem) stack.get( length - 1 ) ).value;
			Character escape = (Character) ( (ParseItem) stack.get( length - 0 ) ).value;

			likeExpression = SqlExpr.createLike( like.type, last, right, escape, (Boolean) like.value );

			return new ParseItem( 92, likeExpression );
		}

		// Passes a ready operand through.
		case 443:
		{
			Object value = ( (ParseItem) stack.get( length - 0 ) ).value;
			return new ParseItem( 92, value );
		}

		// Eight-symbol range form with TRUE as the last argument, matching case 299.
		case 444:
		{
			Object bticExpression = null;
			Boolean not = (Boolean) ( (ParseItem) stack.get( length - 7 ) ).value;
			Object target = ( (ParseItem) stack.get( length - 5 ) ).value;
			Object left = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object right = ( (ParseItem) stack.get( length - 1 ) ).value;
			bticExpression = SqlExpr.createBetween( target, not, left, right, Boolean.TRUE );

			return new ParseItem( 92, bticExpression );
		}

		// Five-symbol range form with null as the last argument, matching case 300.
		case 445:
		{
			Object bticExpression = null;
			Object target = ( (ParseItem) stack.get( length - 4 ) ).value;
			Boolean not = (Boolean) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;

			bticExpression = SqlExpr.createBetween( target, not, left, right, null );

			return new ParseItem( 92, bticExpression );
		}

		// Cases 446 and 447 build a list as symbol 115.
		case 446:
		{
			ExprList query = null;
			Object simpListItem = ( (ParseItem) stack.get( length - 0 ) ).value;
			query = new ExprList( 10 );
			query.add( simpListItem );
			return new ParseItem( 115, query );
		}

		case 447:
		{
			ExprList query = null;
			query = (ExprList) ( ( (ParseItem) stack.get( length - 2 ) ).value );
			Object simpListItem = ( (ParseItem) stack.get( length - 0 ) ).value;
			query.add( simpListItem );

			return new ParseItem( 115, query );
		}

		// Default escape is a backslash, as in case 329.
		case 448:
//			default escape character
		{
			Character o = new Character( '\\' );
			return new ParseItem( 98, o );
		}

		case 449:
//			explicit escape character
		{
			Character o = null;
			Object value = ( (ParseItem) stack.get( length - 0 ) ).value;
			// Only a Character is accepted; any other value fails through parseException rather
			// than ErrorFactory as in case 330.
			if( value instanceof Character ) {
				o = (Character) value;
			} else {
				throw ExceptionFactory.parseException(
						"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336 );
			}
			return new ParseItem( 98, o );
		}

		default:
			throw new Exception( "Invalid action number found in internal parse table" );
		}
	}

	/**
	 * action for parse rules
	 */
	private ParseItem buildFunctionCall( int actionNumber, ParseState rtn, ParseStack stack, int length ) throws Exception {
		// Block 450 to 464 repeats the function rules 306 to 319 and 331 under symbols 94 and 100.
		switch( actionNumber ) {
		// Column from a function name at length - 2 applied to the value at length - 1.
		case 450:
		{
			Object query = null;
			String basicFunc = (String) ( (ParseItem) stack.get( length - 2 ) ).value;
			Object basicQuery = ( (ParseItem) stack.get( length - 1 ) ).value;
			query = IndexPlan.functionColumn( basicFunc, basicQuery );
			return new ParseItem( 94, query );
		}

		// Function with no arguments, as in 306.
		case 451:
		{
			Object exprEle = null;
			String funname = (String) ( (ParseItem) stack.get( length - 2 ) ).value;
			exprEle = Operators.lookupFunction( funname );
			return new ParseItem( 100, exprEle );
		}

		// Cases 452 and 453 build aggregates with null or TRUE as the second argument, as in 307
		// and 308.
		case 452:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 5 ) ).value;
			ExprList optExpList = (ExprList) ( (ParseItem) stack.get( length - 3 ) ).value;
			ExprList sortSpec = (ExprList) ( (ParseItem) stack.get( length - 2 ) ).value;
			String d = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = Operators.callAggregate( s, null, optExpList, sortSpec, d );
			return new ParseItem( 100, expr );
		}

		case 453:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			ExprList expressionList = (ExprList) ( (ParseItem) stack.get( length - 3 ) ).value;
			ExprList sortList = (ExprList) ( (ParseItem) stack.get( length - 2 ) ).value;
			String d = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = Operators.callAggregate( s, Boolean.TRUE, expressionList, sortList, d );
			return new ParseItem( 100, expr );
		}

		// Only COUNT, compared without case, may take the star argument, passed as a one-element
		// array holding null.
		case 454:
//			COUNT(*)
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			if( s.equalsIgnoreCase( "COUNT" ) ) {
				expr = Operators.callFunction( s, new Object[1] );
				return new ParseItem( 100, expr );
			}
			throw ExceptionFactory.parseException(
					"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336 );
		}

		// Cases 455 to 457 use the IndexPlan factories for a function with a clause, with three
		// arguments, and with two.
		case 455:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			Object expEle1 = ( (ParseItem) stack.get( length - 4 ) ).value;
			Object expEle2 = ( (ParseItem) stack.get( length - 2 ) ).value;
			String name = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = IndexPlan.createFunctionWithClause( s, expEle1, expEle2, name );
			return new ParseItem( 100, expr );
		}

		case 456:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 7 ) ).value;
			Object expEle1 = ( (ParseItem) stack.get( length - 5 ) ).value;
			Object expEle2 = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expDe = ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = IndexPlan.createTernaryFunction( s, expEle1, expEle2, expDe );
			return new ParseItem( 100, expr );
		}

		case 457:
		{
			Object expr = null;
			String names = (String) ( (ParseItem) stack.get( length - 5 ) ).value;
			Object expEleF = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEleS = ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createBinaryFunction( names, expEleF, expEleS );
			return new ParseItem( 100, expr );
		}

		// Cases 458 to 460 build casts, passing 0 for a missing precision or scale.
		case 458:
//			conversion to a data type without precision or scale
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 3 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createCast( expEle, s, 0, 0 );
			return new ParseItem( 100, expr );
		}

		case 459:
//			conversion with precision only
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 6 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 4 ) ).value;
			Number precision = (Number) ( (ParseItem) stack.get( length - 2 ) ).value;
			expr = IndexPlan.createCast( expEle, s, precision.intValue(), 0 );
			return new ParseItem( 100, expr );
		}

		case 460:
//			conversion with precision and scale
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 8 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			Number precision = (Number) ( (ParseItem) stack.get( length - 4 ) ).value;
			Number decimal = (Number) ( (ParseItem) stack.get( length - 2 ) ).value;
			expr = IndexPlan.createCast( expEle, s, precision.intValue(), decimal.intValue() );
			return new ParseItem( 100, expr );
		}

		// IndexPlan 103 over the single value at length - 1.
		case 461:
		{
			Object exprEle = null;
			Object simpQuery = ( (ParseItem) stack.get( length - 1 ) ).value;
			IndexPlan function = new IndexPlan( 103, new Object[] { simpQuery } );
			return new ParseItem( 100, function );
		}

		// Trim characters with side "BOTH".
		case 462:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEle = ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createTrim( expEle, s, "BOTH" );
			return new ParseItem( 100, expr );
		}

		// Trim side with a single space as the characters.
		case 463:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEleT = ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createTrim( expEleT, " ", s );

			return new ParseItem( 100, expr );
		}

		// Both parts: the side comes from length - 4 and the characters from length - 3.
		case 464:
		{
			Object expr = null;
			String s1 = (String) ( (ParseItem) stack.get( length - 4 ) ).value;
			String s2 = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEle = ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createTrim( expEle, s2, s1 );
			return new ParseItem( 100, expr );
		}

		// Numbers in this block without a case end here.
		default:
			throw new Exception( "Invalid action number found in internal parse table" );
		}
	}


}
