/*
 * Turns each LR reduction of the SQL grammar into a value. reduce reads the symbols of the reduced
 * rule from the parser stack at offsets below stackTop, builds a command, clause, expression or
 * list from their values, and returns it in a new ParseNode tagged with a number that later
 * reductions read back. Static helpers wrap select items, check that a condition is boolean,
 * attach aliases and unwrap one-element arrays before ValueUtil folds operators. Shared state
 * lives in the context QueryParser: rowIndex counts subquery nesting, and bufferA and bufferB hold
 * per-level lists of registered subqueries that select, statement and subquery rules later detach,
 * so the rules that open and close a subquery must run in matched pairs.
 */
package com.valsalia.sql;

import com.valsalia.parser.ParseNode;
import com.valsalia.parser.LrParser;
import com.valsalia.expression.ColumnRef;
import com.valsalia.expression.Parameter;
import com.valsalia.expression.ValueUtil;
import com.valsalia.global.IntMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
  * Dispatches grammar-rule reduce actions to the appropriate SQL node factories.
  *
  * <p>Each numbered case corresponds to a grammar rule and constructs the
  * appropriate SQL node (e.g., SELECT, INSERT, WHERE expression) from
  * semantic-action results.
  */
class SqlParseActions {

    /**
     * Parser state that every reduction shares. url is handed to expression folding and checks,
     * fieldCount is copied into each new StatementList, and rowIndex with bufferA and bufferB
     * track subqueries per nesting level. It must be assigned before reduce is first called, since
     * the rules that read it dereference it without a null check.
     */
    QueryParser context;


    /**
     * Turns a select-list value into a ColumnRef that carries the given alias. A ColumnRef with no
     * alias yet is reused, so the alias lands on that same object. A ColumnRef that already has an
     * alias, like any other value, is wrapped in a new ColumnRef built from its toString text, and
     * the inner object keeps its first alias. For example, a literal 5 with alias n yields a new
     * ColumnRef built from "5", with expression 5 and alias n.
     */
    private static final ColumnRef wrapValue(Object value, String alias) {
        ColumnRef column;
        // The instanceof test is false for null, so a null value always reaches the second branch.
        if (value instanceof ColumnRef && ((ColumnRef) value).getAlias() == null) {
            column = (ColumnRef) value;
        } else if (value == null) {
            // Null becomes a ColumnRef built from the text "null", with that same text as its
            // expression and with its data type cleared.
            column = new ColumnRef("null");
            column.setExpression("null");
            column.setDataType(null);
        } else {
            column = new ColumnRef(value.toString());
            column.setExpression(value);
        }
        // The alias is set in all three branches; a null alias leaves the result unaliased.
        column.setAlias(alias);
        return column;
    }


    /**
     * Resolves the expression against context.url and returns the resolved form only when TypeUtil
     * reports one of the two type codes tested below. Any other code raises a syntax-error
     * SQLException with code 270336, and that error names the original, unresolved expression. The
     * condition rules 181, 214 and 223 call this, so a non-boolean condition fails during parsing
     * and never reaches execution.
     */
    private static final Object checkBooleanExpr(Object expr, String url) throws SQLException {
        Object resolved = ValueUtil.resolve(expr, url);
        int type = TypeUtil.getSqlType(resolved);
        if (type == -7 || type == -80298029)
            return resolved;
        throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append("Syntax Error: Can't confirm whether ").append(expr)
                .append(" is a boolean expression.").toString(), 270336);
    }



    /**
     * Sets the alias on the two kinds of value that can hold one, AliasedItem implementations and
     * TableName. A value of any other type keeps no alias, raises no error, and the caller still
     * returns it.
     */
    private static final void applyAlias(Object column1, String alias) throws SQLException {
        if (column1 instanceof AliasedItem)
            ((AliasedItem) column1).setAlias(alias);
        else if (column1 instanceof TableName)
            ((TableName) column1).setAlias(alias);
    }


    /**
     * Folds a binary operator through ValueUtil.binary after unwrapping a one-element array on
     * either side. A wrapper such as the one case 234 builds is therefore replaced by its element,
     * while a wider array passes through unchanged. The fixed 0 and context.url are passed along
     * for ValueUtil to interpret.
     */
    private Object evalBinary(int op, Object a, Object b) throws SQLException {
        return ValueUtil.binary(op, unwrapSingle(a), unwrapSingle(b), 0, context.url);
    }


    /**
     * Returns the only element of a length-1 Object[]. Any other value, including null, an empty
     * array or a longer array, comes back unchanged. For example, Object[]{x} gives x, while
     * Object[]{x, y} stays an array.
     */
    private static final Object unwrapSingle(Object value) {
        if (value instanceof Object[]) {
            Object[] a = (Object[]) value;
            if (a.length == 1) {
                value = a[0];
            }
        }
        return value;
    }

	/**
	 * Runs the semantic action of one grammar rule. The rule's symbols are read with
	 * stack.elementAt(stackTop - k): k = 0 is the last symbol, and larger k move leftwards. A rule
	 * B , C therefore reads C at 0 and B at 2 and skips the comma at 1. Each case returns a new
	 * ParseNode holding its number and the built value. Some cases instead mutate an object that
	 * came from an earlier reduction and return that same object.
	 */
	public final ParseNode reduce(int ruleNumber, LrParser lr, com.valsalia.global.ObjectStack stack, int stackTop) throws SQLException {
        Object r = null;
        ParseNode left;

        switch (ruleNumber) {
          // Top-level rule. The finished StatementList sits one slot below stackTop, and lr.stop()
          // is invoked before the result is returned. This is the only case that calls into lr.
          case 0: {
            left = (ParseNode) stack.elementAt(stackTop - 1);
            StatementList l1 = (StatementList) left.value;
            lr.stop();
            return new ParseNode(0, l1);
          }
          // Starts the statement list with its first statement. fieldCount is copied from whatever
          // context.fieldCount holds when this first statement is reduced, and statements added
          // later by case 2 do not refresh it.
          case 1: {
            left = (ParseNode) stack.elementAt(stackTop - 0);
            ListBase list1 = (ListBase) left.value;
            StatementList list2 = new StatementList();
            list2.fieldCount = context.fieldCount;
            list2.statements.add(list1);
            return new ParseNode(1, list2);
          }
          // Appends one more statement to the existing list and returns that same list object, so
          // statements stay in source order.
          case 2: {
            ParseNode left1;
            left = (ParseNode) stack.elementAt(stackTop - 1);
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            StatementList list = (StatementList) left.value;
            ListBase column = (ListBase) left1.value;
            list.statements.add(column);
            return new ParseNode(1, list);
          }
          // Gives a statement its alias and the subqueries registered while it was parsed.
          case 3: {
            ParseNode left1;
            left = (ParseNode) stack.elementAt(stackTop - 1);
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ListBase list = (ListBase) left.value;
            String alias = (String) left1.value;
            // Null and one-character aliases are stored as the empty string: "ab" is kept, but "a"
            // becomes "".
            list.alias =  (alias!=null&&alias.length()>1) ? alias : "";
            // When bufferA holds exactly rowIndex + 1 lists, the last list belongs to the current
            // nesting level. Removing it here hands those subqueries to this statement and stops
            // any later statement from taking them. bufferB is removed at the same index, which
            // relies on case 376 keeping both buffers the same length.
            if( context.bufferA.size() == context.rowIndex+1){
                list.subqueries = Subquery.toArray((com.valsalia.global.ObjectList) context.bufferA.remove(context.rowIndex));
                list.subqueryExpressions = SubqueryExpression.toArray((com.valsalia.global.ObjectList) context.bufferB.remove(context.rowIndex));
            }
            return new ParseNode(2, list);
          }
          // Cases 4 to 32 each pass one command through unchanged under number 3, so the
          // statement-list rules accept any command kind. Each cast pins the class that
          // alternative must deliver, and a mismatch throws ClassCastException.
          case 4: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand selectCommand = (SelectCommand) left1.value;
            return new ParseNode(3, selectCommand);
          }
          case 5: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            UpdateCommand columnInfo = (UpdateCommand) left1.value;
            return new ParseNode(3, columnInfo);
          }
          case 6: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            InsertCommand insertCommand = (InsertCommand) left1.value;
            return new ParseNode(3, insertCommand);
          }
          case 7: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            DropTableCommand updateCommand = (DropTableCommand) left1.value;
            return new ParseNode(3, updateCommand);
          }
          case 8: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            InsertSelectCommand n = (InsertSelectCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 9: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            DeleteCommand n = (DeleteCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 10: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CreateIndexCommand createTableCommand = (CreateIndexCommand) left1.value;
            return new ParseNode(3, createTableCommand);
          }
          case 11: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ColumnListCommand n = (ColumnListCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 12: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            TableColumnsCommand n = (TableColumnsCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 13: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CreateDatabaseCommand n = (CreateDatabaseCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 14: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            DropDatabaseCommand n = (DropDatabaseCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 15: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            AlterTableCommand n = (AlterTableCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 16: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            PackTableCommand n = (PackTableCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 17: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ZapTableCommand n = (ZapTableCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 18: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ReindexTableCommand n = (ReindexTableCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 19: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CloseTableCommand n = (CloseTableCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 20: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CreateSequenceCommand n = (CreateSequenceCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 21: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            DropSequenceCommand n = (DropSequenceCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 22: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            AlterSequenceCommand n = (AlterSequenceCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 23: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SetTransactionCommand n = (SetTransactionCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 24: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            StartTransactionCommand n = (StartTransactionCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 25: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            RollbackCommand n = (RollbackCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 26: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            RollbackToSavepointCommand n = (RollbackToSavepointCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 27: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SavepointCommand n = (SavepointCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 28: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ReleaseSavepointCommand n = (ReleaseSavepointCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 29: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CommitCommand n = (CommitCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 30: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            CallCommand n = (CallCommand) left1.value;
            return new ParseNode(3, n);
          }
          case 31: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            // TypedRecordList is accepted at statement level next to the command classes and
            // travels the same way.
            TypedRecordList n = (TypedRecordList) left1.value;
            return new ParseNode(3, n);
          }
          case 32: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            MigrateFieldCommand n = (MigrateFieldCommand) left1.value;
            return new ParseNode(3, n);
          }

          // A commit has no operands, so a fresh CommitCommand is built without reading the stack.
          case 33: {
            CommitCommand commitTransaction = new CommitCommand();
            return new ParseNode(14, commitTransaction);
          }

          // Reads the table one slot below the top and the condition on top. The condition is
          // passed as found, including null.
          case 34: {
            ParseNode left1,right1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            TableName table = (TableName) left1.value;
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object cond = right1.value;
            DeleteCommand d = new DeleteCommand(table, cond);
            return new ParseNode(12, d);
          }

          // Reads the table at -3, the field list at -1 and the last value at 0; the symbol at -2
          // carries nothing used here. The last value is untyped in Java, so whichever kind
          // arrives reaches InsertSelectCommand unchanged.
          case 35: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 3);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            TableName table = (TableName) left1.value;
            com.valsalia.global.ObjectList fieldNames = (com.valsalia.global.ObjectList) left2.value;
            Object where = left3.value;
            InsertSelectCommand insertFromSelectCommand = new InsertSelectCommand(table, fieldNames, where);
            return new ParseNode(13, insertFromSelectCommand);
          }

          // The value list itself is handed to TypedRecordList, not a copy made here.
          case 36: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList set = (com.valsalia.global.ObjectList) left1.value;
            TypedRecordList insertValuesCommand = new TypedRecordList(set);
            return new ParseNode(35, insertValuesCommand);
          }

          // The field list is at -2, the type at -1 and an optional value array on top.
          case 37: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList fieldNames = (com.valsalia.global.ObjectList) left1.value;
            ColumnInfo columnInfo = (ColumnInfo) left2.value;
            Object[] set = (Object[]) left3.value;

            // The last symbol is either null or an array whose first element is the value. Taking
            // set[0] unwraps it, so a present value that is itself null stays distinct from an
            // absent one, which gives null through the test.
            MigrateFieldCommand migrateFieldCommand = new MigrateFieldCommand(fieldNames, columnInfo, set == null ? null : set[0]);

            return new ParseNode(36, migrateFieldCommand);
          }

          // Starts a name/value list. Each entry is a two-element Object[]{name, value}, read at
          // -2 and 0, so the separator between them is skipped.
          case 38: {
            ParseNode left1, right1;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            String _name = (String) left1.value;
            Object val = right1.value;
            com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
            list.add((Object) new Object[]{_name, val});
            return new ParseNode(55, list);
          }

          // Adds a further pair to the list read at -4; the symbols at -3 and -1 are separators.
          // The same list object is returned, so pairs keep their source order.
          case 39: {
            ParseNode list, left2, right1;
            list = (ParseNode) stack.elementAt(stackTop - 4);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList list2 = (com.valsalia.global.ObjectList) list.value;
            String _name = (String) left2.value;
            Object val = right1.value;
            list2.add((Object) new Object[]{_name, val});
            return new ParseNode(55, list2);
          }

          // Completes a select with its ordering list at -1 and its update flag on top. The slot
          // at -2 holds the select.
          case 40: {
            ParseNode selectCmd, whereAndGroup;
            selectCmd = (ParseNode) stack.elementAt(stackTop - 2);
            whereAndGroup = (ParseNode) stack.elementAt(stackTop - 1);
            SelectCommand cmd = (SelectCommand) selectCmd.value;
            com.valsalia.global.ObjectList orderBy = (com.valsalia.global.ObjectList) whereAndGroup.value;
            Boolean forUpdate = (Boolean) ((ParseNode) stack.elementAt(stackTop - 0)).value;

            cmd.orderBy = orderBy;

            // A null flag leaves cmd.forUpdate unchanged. A non-null flag is stored, and TRUE is
            // refused with code 270336 when the select has a join list or more than one table; for
            // example, a select over tables a and b with the flag set fails here.
            if(forUpdate!=null){
            	cmd.forUpdate = forUpdate;
            	if(cmd.forUpdate){
            		if(cmd.joinList!=null || cmd.tables.size()>1)
            			throw com.valsalia.global.SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
            	}
            }

            // Takes subqueries registered at the current level after case 49 already ran for this
            // select. They are appended to the arrays the select already holds rather than
            // replacing them, so nothing attached earlier is lost.
            if( context.bufferA.size() == context.rowIndex+1){
                cmd.subqueries = Subquery.append(cmd.subqueries, (com.valsalia.global.ObjectList) context.bufferA.remove(context.rowIndex));
                cmd.subqueryExpressions = SubqueryExpression.append(cmd.subqueryExpressions, (com.valsalia.global.ObjectList) context.bufferB.remove(context.rowIndex));
            }

            return new ParseNode(17, cmd);
          }

          // Passes a finished select through under number 18.
          case 41: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand fullSelectCmd = (SelectCommand) left1.value;
            return new ParseNode(18, fullSelectCmd);
          }

          // A set query is wrapped in a SelectCommand, so every alternative under number 18
          // delivers a SelectCommand.
          case 42: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SetQuery selectCmd = (SetQuery) left1.value;
            SelectCommand fullSelectCommand = new SelectCommand(selectCmd);
            return new ParseNode(18, fullSelectCommand);
          }

          // The operator symbol between the two selects adds only its typeCode, which becomes the
          // set-operation code; for A op B, op's typeCode goes to SetQuery.
          case 43: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand s1 = (SelectCommand) left1.value;
            int setopcode = left2.typeCode;
            SelectCommand s2 = (SelectCommand) left3.value;
            SetQuery s = new SetQuery(s1,setopcode,s2);
            return new ParseNode(19, s);
          }

          // Extends an existing SetQuery with one more operator and select. s1 itself is returned
          // after addEntry, so a chain A op B op C stays one SetQuery object.
          case 44: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            SetQuery s1 = (SetQuery) left1.value;
            int setopcode = left2.typeCode;
            SelectCommand s2 = (SelectCommand) left3.value;
            s1.addEntry(setopcode,s2);
            return new ParseNode(19, s1);
          }

          // Builds a new SetQuery whose left operand is the previous SetQuery, read at -3, with
          // the operator at -1 and the select on top. The slot at -2 carries no value used here.
          case 45: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 3);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            SetQuery s1 = (SetQuery) left1.value;
            int setopcode = left2.typeCode;
            SelectCommand s2 = (SelectCommand) left3.value;
            SetQuery s = new SetQuery(s1,setopcode,s2);
            return new ParseNode(19, s);
          }

          // Adds a whole SetQuery, read at -1, as the right operand of the existing SetQuery at
          // -4, with the operator at -3. The slots at -2 and 0 are not read.
          case 46: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 4);
            left2 = (ParseNode) stack.elementAt(stackTop - 3);
            left3 = (ParseNode) stack.elementAt(stackTop - 1);
            SetQuery s1 = (SetQuery) left1.value;
            int setopcode = left2.typeCode;
            SetQuery s2 = (SetQuery) left3.value;
            s1.addEntry(setopcode,s2);
            return new ParseNode(19, s1);
          }

          // Combines two SetQuery values into a new one: the operands are at -5 and -1, the
          // operator is at -3, and the other slots are not read.
          case 47: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 5);
            left2 = (ParseNode) stack.elementAt(stackTop - 3);
            left3 = (ParseNode) stack.elementAt(stackTop - 1);
            SetQuery s1 = (SetQuery) left1.value;
            int setopcode = left2.typeCode;
            SetQuery s2 = (SetQuery) left3.value;
            SetQuery s = new SetQuery(s1,setopcode,s2);
            return new ParseNode(19, s);
          }

          // Passes a select through under number 16, the same number case 49 returns.
          case 48: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand subQueryCommand = (SelectCommand) left1.value;
            return new ParseNode(16, subQueryCommand);
          }

          // Fills in the clauses of a select head: the head is at -7, five clause values sit at -5
          // to -1, and the last symbol is at 0. The slot at -6 is skipped, and all of these go to
          // setClauses in stack order.
          case 49: {
            ParseNode left1, left2, left3, left4, left5, left6, left7;
            left1 = (ParseNode) stack.elementAt(stackTop - 7);
            left2 = (ParseNode) stack.elementAt(stackTop - 5);
            left3 = (ParseNode) stack.elementAt(stackTop - 4);
            left4 = (ParseNode) stack.elementAt(stackTop - 3);
            left5 = (ParseNode) stack.elementAt(stackTop - 2);
            left6 = (ParseNode) stack.elementAt(stackTop - 1);
            left7 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand s1 = (SelectCommand) left1.value;
            com.valsalia.global.ObjectList s2 = (com.valsalia.global.ObjectList) left2.value;
            Object r2 = left3.value;
            Object[] c = (Object[]) left4.value;
            com.valsalia.global.ObjectList s3 = (com.valsalia.global.ObjectList) left5.value;
            Boolean forOrderBy = (Boolean) left6.value;

            s1.setClauses(s2,r2,c,s3,forOrderBy,left7.value);
            // Only the list for the current nesting level is taken, and only when bufferA holds
            // exactly rowIndex + 1 lists; otherwise the select keeps whatever arrays it had.
            // Unlike case 40, these arrays replace any existing ones instead of being appended.
            if( context.bufferA.size() == context.rowIndex+1){
               s1.subqueries = Subquery.toArray((com.valsalia.global.ObjectList) context.bufferA.remove(context.rowIndex));
               s1.subqueryExpressions = SubqueryExpression.toArray((com.valsalia.global.ObjectList) context.bufferB.remove(context.rowIndex));
            }

            return new ParseNode(16, s1);
          }

          // Builds the select head from four consecutive symbols. distinctOption and topOption are
          // passed untyped, so a Boolean, a list, a Number or a one-element array reaches
          // SelectCommand unchanged.
          case 50: {
            ParseNode left1, left2, left3, left4;
            left1 = (ParseNode) stack.elementAt(stackTop - 3);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            left3 = (ParseNode) stack.elementAt(stackTop - 1);
            left4 = (ParseNode) stack.elementAt(stackTop - 0);
            Object distinctOption = left1.value;
            Object topOption = left2.value;
            com.valsalia.global.ObjectList selectItems = (com.valsalia.global.ObjectList) left3.value;
            com.valsalia.global.ObjectList tables = (com.valsalia.global.ObjectList) left4.value;
            SelectCommand s = new SelectCommand(distinctOption, topOption, selectItems, tables);
            return new ParseNode(15, s);
          }

          // An UpdateCommand with null expressions; the table is at -1 and the last value at 0.
          case 51: {
            ParseNode left1,right1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            TableName tableName = (TableName) left1.value;
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object value = right1.value;
            UpdateCommand deleteCommand = new UpdateCommand(tableName, null,value);
            return new ParseNode(11, deleteCommand);
          }

          // The table is at -4, the assignment list at -2 and the last value on top; the symbols
          // at -3 and -1 carry no value here.
          case 52: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 4);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            TableName tableName = (TableName) left1.value;
            com.valsalia.global.ObjectList expressions = (com.valsalia.global.ObjectList) left2.value;
            Object exp = left3.value;
            UpdateCommand s = new UpdateCommand(tableName, expressions, exp);
            return new ParseNode(11, s);
          }

          // Cases 53 to 55 are three alternatives under number 48, a field list, a select or a
          // parameter, each passed unchanged.
          case 53: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList fieldNames = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(48,fieldNames);
          }

          case 54: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            SelectCommand fullSelectCmd = (SelectCommand) left1.value;
            return new ParseNode(48, fullSelectCmd);
          }

          case 55: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Parameter parameter = (Parameter) left1.value;
            return new ParseNode(48, parameter);
          }

          // The flag at -1 and the table at 0 go to DropSequenceCommand; the flag may be null and
          // is passed as it is.
          case 56: {
            ParseNode left1, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean notTerm = (Boolean) left1.value;
            TableName advCond = (TableName) left3.value;
            DropSequenceCommand s = new DropSequenceCommand(advCond,notTerm);
            return new ParseNode(26, s);
          }

          case 57: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            left3 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean notTerm = (Boolean) left1.value;
            TableName physCond = (TableName) left2.value;
            IntMap physProps = (IntMap) left3.value;
            // Options arrive as an IntMap keyed by option number. A map that holds key 159 is
            // refused with the RESTART message, while a null map means no options and is accepted.
            if (physProps != null &&  physProps.containsKey(159))
            	throw com.valsalia.global.SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
            CreateSequenceCommand s = new CreateSequenceCommand(physCond,notTerm,physProps);
            return new ParseNode(25, s);
          }

          case 58: {
            ParseNode left1, left2;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            left2 = (ParseNode) stack.elementAt(stackTop - 0);
            TableName physCond = (TableName) left1.value;
            IntMap physProps = (IntMap) left2.value;
            // Mirrors case 57: key 157 is refused with the START message, and a null map is
            // accepted.
            if (physProps != null &&  physProps.containsKey(157))
            	throw com.valsalia.global.SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
            AlterSequenceCommand s = new AlterSequenceCommand(physCond,physProps);
            return new ParseNode(27, s);
          }

          // Optional option list: null when it is absent here, while case 60 forwards an IntMap.
          case 59: {
            return new ParseNode(116, null);
          }
          case 60: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            IntMap map = (IntMap)  left1.value ;
            return new ParseNode(116, map);
          }

          // Each option node carries its key in optionId and its value in value.
          // SequenceOptions.setOption stores the pair into a fresh map, and case 62 adds later
          // options to that same map.
          case 61: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode ii = (ParseNode) left1.value ;
            IntMap options = new IntMap();
            SequenceOptions.setOption(options, ii.optionId, ii.value);
            return new ParseNode(117, options);
          }

          // How a repeated optionId is handled is left to SequenceOptions.setOption; this case
          // only passes the existing map.
          case 62: {
            ParseNode left1,left2;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            left2 = (ParseNode) stack.elementAt(stackTop - 0);
            IntMap map = (IntMap)  left1.value ;
            ParseNode ii = (ParseNode) left2.value ;
            SequenceOptions.setOption(map, ii.optionId, ii.value);
            return new ParseNode(117, map);
          }

          // Cases 63 to 70 forward the option node held in the symbol's value rather than the
          // symbol itself, so the list rules can read optionId and value from it directly.
          case 63: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 64: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 65: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 66: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 67: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 68: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 69: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          case 70: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(115, option);
          }
          // Only the four integer java.sql.Types codes pass. The whole data-type node is returned
          // so that its typeCode stays readable; for example, a node whose typeCode is
          // Types.VARCHAR raises the error with code 270336.
          case 71: {
            ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 0);
            switch(dataType.typeCode){
            	case Types.SMALLINT:
            	case Types.TINYINT:
            	case Types.INTEGER:
            	case Types.BIGINT:
            		break;
            	default:
            		throw com.valsalia.global.SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
            }
            return new ParseNode(107, dataType);
          }

          // Numeric option: the keyword node at -1 is reused, its value is replaced by the Number
          // on top, and it becomes the option node. A non-Number value fails the cast with
          // ClassCastException.
          case 72: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(108, left1);
          }

          // Same pattern as case 72, returned under number 113; case 74 does the same under 109.
          case 73: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(113, left1);
          }

          case 74: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(109, left1);
          }

          // Keyword-only form: the node's value is cleared to null, so the option is recorded
          // under number 110 without a number, while case 76 gives the same number with one.
          case 75: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = null;
            return new ParseNode(110, left1);
          }

          case 76: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(110, left1);
          }

          // Keyword-only form under 111: the value is cleared so that case 78 alone supplies a
          // Number for this number.
          case 77: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = null;
            return new ParseNode(111, left1);
          }

          case 78: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(111, left1);
          }

          // Keyword-only form under 112, paired with case 80, which carries a Number.
          case 79: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = null;
            return new ParseNode(112, left1);
          }

          case 80: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = (Number)left2.value ;
            return new ParseNode(112, left1);
          }

          // Keyword-only form under 114 that clears the node's value.
          case 81: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            left1.value = null;
            return new ParseNode(114, left1);
          }

          // Passes the keyword node unchanged under 114, keeping whatever value it already holds,
          // unlike case 81, which clears it.
          case 82: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            return new ParseNode(114, left1);
          }

          // A RollbackCommand with no operands.
          case 83: {
            RollbackCommand  rollbackOptions = new RollbackCommand();
            return new ParseNode(30, rollbackOptions);
          }

          // The savepoint name on top goes to RollbackToSavepointCommand.
          case 84: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String savePoint = (String) left1.value;
            RollbackToSavepointCommand s = new RollbackToSavepointCommand(savePoint);
            return new ParseNode(31, s);
          }

          // Optional name: null in case 85 and the name string in case 86.
          case 85: {
            return new ParseNode(122, null);
          }

          case 86: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String untilPoint = (String) left1.value;
            return new ParseNode(122, untilPoint);
          }

          // The single name on top becomes the savepoint.
          case 87: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String constraintName = (String) left1.value;
            SavepointCommand s = new SavepointCommand(constraintName);
            return new ParseNode(32, s);
          }

          // The name on top is the savepoint to release.
          case 88: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String savePoint = (String) left1.value;
            ReleaseSavepointCommand s = new ReleaseSavepointCommand(savePoint);
            return new ParseNode(33, s);
          }

          // TransactionOptions.build turns the collected IntMap into the options object. Case 90
          // does the same for StartTransactionCommand, and case 91 passes null when no options are
          // given.
          case 89: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            IntMap options = (IntMap) left1.value;
            SetTransactionCommand create_table_command = new SetTransactionCommand(TransactionOptions.build(options) );
            return new ParseNode(28, create_table_command);
          }

          case 90: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            IntMap options = (IntMap) left1.value;
            StartTransactionCommand cmd = new StartTransactionCommand(TransactionOptions.build(options));
            return new ParseNode(29, cmd);
          }

          case 91: {
            StartTransactionCommand cmd = new StartTransactionCommand(null);
            return new ParseNode(29, cmd);
          }

          // Takes the option node from inside the symbol's value and stores it under its optionId
          // in a fresh map.
          case 92: {
            ParseNode ii = (ParseNode) ((ParseNode) stack.elementAt(stackTop - 0)).value ;
            IntMap map = new IntMap();
            TransactionOptions.setOption(map, ii.optionId, ii.value);
            return new ParseNode(118, map);
          }

          // Adds another option to the existing map read at -2; the symbol at -1 is a separator.
          case 93: {
            ParseNode left1, right1;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            IntMap map = (IntMap) left1.value ;
            ParseNode ii = (ParseNode) right1.value ;
            TransactionOptions.setOption(map, ii.optionId, ii.value);
            return new ParseNode(118, map);
          }

          // Cases 94 and 95 forward the inner option node held in the symbol's value.
          case 94: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(119, option);
          }

          case 95: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ParseNode option = (ParseNode) left1.value;
            return new ParseNode(119, option);
          }

          // Cases 96 to 99 each build an inner option node numbered 166 whose value is 1, 2, 4 or
          // 8. The inner node is wrapped in an outer node numbered 120 and is reached through its
          // value, the way cases 92 and 93 read their symbols.
          case 96: {
            ParseNode left1;
            left1 = new ParseNode(166, new Integer(1));
            return new ParseNode(120, left1);
          }

          case 97: {
            ParseNode left1;
            left1 = new ParseNode(166, new Integer(2));
            return new ParseNode(120, left1);
          }
          case 98: {
            ParseNode left1;
            left1 = new ParseNode(166, new Integer(4));
            return new ParseNode(120, left1);
          }

          case 99: {
            ParseNode left1;
            left1 = new ParseNode(166, new Integer(8));
            return new ParseNode(120, left1);
          }

          // Boolean option under inner number 175: TRUE here and FALSE in case 101.
          case 100: {
            ParseNode left1;
            left1 = new ParseNode(175, Boolean.TRUE);
            return new ParseNode(121, left1);
          }

          case 101: {
            ParseNode left1;
            left1 = new ParseNode(175, Boolean.FALSE);
            return new ParseNode(121, left1);
          }

          // Call without a return parameter: the name is at -2 and the argument list at -1, while
          // the last symbol carries nothing used here.
          case 102: {
            ParseNode left1, left2;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            String indexName = (String) left1.value;
            com.valsalia.global.ObjectList expressions = (com.valsalia.global.ObjectList)left2.value;
            CallCommand createIndexCmd = new CallCommand( null, indexName, expressions );
            return new ParseNode(34, createIndexCmd);
          }

          // Call whose result goes to the Parameter read at -5; the name is at -2, the argument
          // list at -1, and the other slots are skipped.
          case 103: {
            ParseNode left1, left2, left3;
            left1 = (ParseNode) stack.elementAt(stackTop - 5);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            left3 = (ParseNode) stack.elementAt(stackTop - 1);
            Parameter returnParameter = (Parameter) left1.value;
            String indexName = (String) left2.value;
            com.valsalia.global.ObjectList expressions = (com.valsalia.global.ObjectList) left3.value;
            CallCommand createIndexCmd = new CallCommand(returnParameter, indexName, expressions);
            return new ParseNode(34, createIndexCmd);
          }

          // Cases 104 and 105 give null for a missing or empty argument list; only case 106
          // carries a list, read at -1.
          case 104: {
            return new ParseNode(104, null);
          }

          case 105: {
            return new ParseNode(104, null);
          }
          case 106: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            com.valsalia.global.ObjectList expressions = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(104, expressions);
          }

          // Argument lists here hold only Parameter objects, and any other value fails the cast.
          case 107: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Parameter e = (Parameter) left1.value;
            com.valsalia.global.ObjectList a = new com.valsalia.global.ObjectList(10);
            a.add( e );
            return new ParseNode(103, a);
          }

          case 108: {
            ParseNode left1,left2;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList a = (com.valsalia.global.ObjectList) left1.value;
            Parameter e = (Parameter) left2.value;
            a.add(e);
            return new ParseNode(103, a);
          }

          // The flag at -1 may be null and is passed to DropTableCommand unchanged.
          case 109: {
            ParseNode left1, right1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            right1 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean isUnique = (Boolean) left1.value;
            TableName tableName = (TableName) right1.value;
            DropTableCommand p = new DropTableCommand(tableName, isUnique);
            return new ParseNode(5, p);
          }

          // Three insert forms share InsertCommand. Case 110 puts the last value in the fourth
          // slot with a null third, case 111 puts it in the third with a null fourth, and case 112
          // fills both slots.
          case 110: {
            ParseNode left1, left2, right2;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            right2 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean forUpdate = (Boolean) left1.value;
            TableName tableName = (TableName) left2.value;
            Object forSubCommand = right2.value;
            InsertCommand insertCommand = new InsertCommand(tableName,forUpdate,null, forSubCommand);
            return new ParseNode(4, insertCommand);
          }
          case 111: {
            ParseNode left1, left2, right2;
            left1 = (ParseNode) stack.elementAt(stackTop - 2);
            left2 = (ParseNode) stack.elementAt(stackTop - 1);
            right2 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean forUpdate = (Boolean) left1.value;
            TableName tableName = (TableName) left2.value;
            Object forSubCommand = right2.value;
            InsertCommand insertCommand = new InsertCommand(tableName,forUpdate,forSubCommand,null);
            return new ParseNode(4, insertCommand);
          }
          case 112: {
            ParseNode left1, left2, left3, left4;
            left1 = (ParseNode) stack.elementAt(stackTop - 3);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            left3 = (ParseNode) stack.elementAt(stackTop - 1);
            left4 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean forUpdate = (Boolean) left1.value;
            TableName tableName = (TableName) left2.value;
            Object forInsertCommand = left3.value;
            Object forSubCommand = left4.value;
            InsertCommand insertCommand = new InsertCommand(tableName, forUpdate, forInsertCommand, forSubCommand);
            return new ParseNode(4, insertCommand);
          }
          // The list is read one slot below the top.
          case 113: {
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(70, list);
          }

          // Pairs two lists, read at -6 and -2, in a two-element array instead of an ObjectList,
          // so a consumer can tell this form from case 113 by its type.
          case 114: {
            ParseNode left1,left2;
            left1 = (ParseNode) stack.elementAt(stackTop - 6);
            left2 = (ParseNode) stack.elementAt(stackTop - 2);
            Object[] ooo3 = new Object[]{(com.valsalia.global.ObjectList) left1.value, (com.valsalia.global.ObjectList) left2.value };
            return new ParseNode(70, ooo3);
          }
          // Cases 115 and 116 pass a select or a parameter through under number 58.
          case 115: {
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              SelectCommand s = (SelectCommand) left1.value;
              return new ParseNode(58, s);
            }
          case 116: {
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Parameter value = (Parameter) left1.value;
              return new ParseNode(58, value);
            }
          // Cases 117 to 139 wrap the matched symbol node itself, not its value, under number 38.
          // A consumer therefore unwraps two levels to reach the text, as case 141 does, and can
          // still read the inner node's typeCode.
          case 117: {
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 118:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 119:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 120:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 121:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 122:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 123:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 124:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 125:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 126:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 127:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 128:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 129:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 130:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 131:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 132:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 133:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 134:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 135:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 136:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 137:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 138:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          case 139:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(38,left1);
            }
          // The identifier string passes through under 39.
          case 140:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String dbId = (String) left1.value;
              return new ParseNode(39,dbId);
            }
          // Two-level unwrap: the symbol's value is a ParseNode whose own value is the name
          // string, the shape that cases 117 to 139 produce.
          case 141:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              left1 = (ParseNode) left1.value;
              String dbId = (String) left1.value;
              return new ParseNode(39,dbId);
            }
          case 142:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String tableId = (String) left1.value;
              return new ParseNode(41,tableId);
            }
          // Accepts a column given as an expression only when it is a ColumnRef and takes its
          // name. Any other value, a literal for instance, raises code 270336.
          case 143:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object col = left1.value;
              if(col instanceof ColumnRef){
                  String tableId = ((ColumnRef)col).getName();
                  return new ParseNode(41,tableId);
              }else
                  throw com.valsalia.global.SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
            }
          case 144:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String tableId = (String) left1.value;
              return new ParseNode(42,tableId);
            }
          // Joins the identifiers at -2 and 0 with a dot, so "a" and "b" give "a.b".
          case 145:{
              ParseNode left1,right1;
              left1 = (ParseNode) stack.elementAt(stackTop - 2);
              right1 = (ParseNode) stack.elementAt(stackTop - 0);
              String table1 = (String) left1.value;
              String table2 = (String) right1.value;

              String result = new StringBuffer().append(table1).append(".").append(table2).toString();

              return new ParseNode(42,result);
            }
          // Starts a list of name strings; case 147 appends to it, skipping the separator at -1.
          case 146:{
              ParseNode left1;
              left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String tableId = (String) left1.value;
              com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
              list.add((Object) tableId);
              return new ParseNode(65,list);
            }
          case 147:{
              ParseNode left1,right1;
              left1 = (ParseNode) stack.elementAt(stackTop - 2);
              right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
              String tableId = (String) right1.value;
              list.add((Object) tableId);
              return new ParseNode(65,list);
            }
          // A select item without an alias passes through unwrapped.
          case 148: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object selectItem = left1.value;
              return new ParseNode(59, selectItem);
          }

          // Alias written directly after the value. wrapValue reuses an unaliased ColumnRef, or
          // otherwise wraps the value in a new one.
          case 149: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object bv3 = left1.value;
            String alias = (String) right1.value;
            ColumnRef value = wrapValue(bv3, alias);
            return new ParseNode(59, value);
          }

          // Same as case 149 with a keyword between the value and the alias, so the value sits at
          // -2.
          case 150: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object bv2 = left1.value;
            String alias_c = (String) right1.value;
            ColumnRef value_c = wrapValue(bv2, alias_c);
            return new ParseNode(59, value_c);
          }

          // A zero-length String[] marks the unqualified form, and case 152 gives a one-element
          // String[] holding the qualifier, so consumers tell them apart by length.
          case 151: {
            String[] value_null = new String[0];
            return new ParseNode(59, value_null);
          }
          // The qualifier is read at -2; the two symbols after it carry nothing used here.
          case 152: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            String num2 = (String) left1.value;
            String[] value_tabAll = new String[1];
            value_tabAll[0] = num2;
            return new ParseNode(59, value_tabAll);
          }

          // Distinct option: case 153 forwards a Boolean, case 154 a list read at -1, and case 155
          // supplies FALSE rather than null when nothing was written.
          case 153:{
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Boolean distinct = (Boolean) left1.value;
            return new ParseNode(73, distinct);
          }

          case 154:{
            ParseNode left1;
            left1 = (ParseNode) stack.elementAt(stackTop - 1);
            com.valsalia.global.ObjectList distinctOn = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(73, distinctOn);
          }

          case 155:{
            Object value = Boolean.FALSE;
            return new ParseNode(73, value);
          }

          // Cases 156 and 157 give null or TRUE under number 43.
          case 156:
            return new ParseNode(43, null);
          case 157:{
                Object value = Boolean.TRUE;
              	return new ParseNode(43, value);
              }
          // No top count gives null. Case 159 yields a bare Number and case 160 a one-element
          // array, so the two forms differ by type.
          case 158:
              return new ParseNode(74, null);

          case 159: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Number top = (Number) left1.value;
              return new ParseNode(74, top);
          }

          case 160:{
                ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
                Number num3 = (Number)left3.value ;

                // The bounds are tested on intValue, so fractions are truncated first: 50.9 passes
                // as 50, 100 passes, and 101 and -1 are refused. The original Number, not the
                // truncated int, is stored.
                if(num3.intValue()>=0&&num3.intValue()<=100){
                    Object [] values = new Object[1];
                    values[0] = num3;
                    return new ParseNode(74, values);
                }else
                	throw com.valsalia.global.SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);

              }
          // Starts a select-item list; case 162 appends the item at 0, skipping the separator at
          // -1.
          case 161: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object selectItem = left1.value;
              com.valsalia.global.ObjectList hv = new com.valsalia.global.ObjectList(10);
              hv.add(selectItem);
              return new ParseNode(66, hv);
          }

          case 162: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList hv_ = (com.valsalia.global.ObjectList) left1.value;
              Object selectItem = right1.value;
              hv_.add(selectItem);
              return new ParseNode(66, hv_);
          }

          // Cases 163 and 164 build a TableName from a single name string.
          case 163:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String column = (String) left1.value;
              TableName result = new TableName(column);
              return new ParseNode(61, result);
          }
          case 164:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String column = (String) left1.value;
            TableName result = new TableName( column );
            return new ParseNode(61, result);
          }

          // Three dotted parts, read at -4, -2 and 0, fill the first three TableName slots, and
          // the fourth slot is null.
          case 165:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 4);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            String dbName = (String) left1.value;
            String tableName = (String) left2.value;
            String columnName = (String) right1.value;
            TableName result = new TableName(dbName, tableName, columnName, null);
            return new ParseNode(61, result);

          }
          // Two parts: the first slot is null, and the parts read at -2 and 0 fill the second and
          // third.
          case 166:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
              String tableName = (String) left1.value;
              String columnName = (String) left2.value;
              TableName result = new TableName(null, tableName, columnName, null);
              return new ParseNode(61, result);

            }
          // Passes a TableName through under number 62.
          case 167: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              TableName tableFactor = (TableName) left1.value;
              return new ParseNode(62, tableFactor);
          }

          // Refers to the subquery registered last at the current level. Its index is that level's
          // list size minus one, so a list already holding two subqueries yields index 1. A list
          // must exist at context.rowIndex, as case 376 leaves one after it registers a subquery.
          case 168:{
               int rowIndex = ((com.valsalia.global.ObjectList)context.bufferA.get(context.rowIndex)).size()-1;
               ValuesReference values = new ValuesReference(rowIndex);
               return new ParseNode(62, values);

            }

          // The joined table is read at -1.
          case 169:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              JoinedTable values = (JoinedTable) left1.value;
              return new ParseNode(62, values);
            }


          // Reads the name list at -6, the join-type text at -3 and the condition list at -1, and
          // passes context.url on to DerivedTable.
          case 170:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 6);
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 1);

            com.valsalia.global.ObjectList tableNames = (com.valsalia.global.ObjectList) left1.value;
            String jointype = (String) left2.value;
            com.valsalia.global.ObjectList conditions = (com.valsalia.global.ObjectList) right1.value;

            DerivedTable result = new DerivedTable(jointype, conditions, tableNames, context.url);
            return new ParseNode(62, result);
          }

          // A table reference without an alias passes through.
          case 171:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1 = left1.value ;
              return new ParseNode(63, column1);
          }


          // Alias directly after the table reference; applyAlias ignores values that cannot hold
          // an alias.
          case 172:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1 = left1.value;
              String alias = (String) right1.value;
              applyAlias(column1, alias);
              return new ParseNode(63, column1);
          }

          // Same as case 172 with a keyword between the reference and the alias, so the reference
          // is at -2.
          case 173:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1 = left1.value;
              String alias = (String) right1.value;
              applyAlias(column1, alias);
              return new ParseNode(63, column1);
          }

          // Reads six operands spread over a long rule: the value at -15, the target type at -12,
          // the function name at -10, the table name at -7, the field list at -4 and the alias at
          // 0. The slots in between carry no value used here.
          case 174:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 15);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 12);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 10);
              ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 7);
              ParseNode left5 = (ParseNode) stack.elementAt(stackTop - 4);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value = left1.value;
              String targetType = (String) left2.value;
              String funcName = (String) left3.value;
              String tableName = (String) left4.value;
              com.valsalia.global.ObjectList fieldName = (com.valsalia.global.ObjectList) left5.value;
              String alias = (String) right1.value;

              TransformTable t = new TransformTable(value, targetType, funcName, tableName, fieldName, alias);
              return new ParseNode(63, t);
          }

          // Same as case 174 with every operand one slot closer to the top.
          case 175:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 14);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 11);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 9);
              ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 6);
              ParseNode left5 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value = left1.value;
              String targetType = (String) left2.value;
              String funcName = (String) left3.value;
              String tableName = (String) left4.value;
              com.valsalia.global.ObjectList fieldName = (com.valsalia.global.ObjectList) left5.value;
              String alias = (String) right1.value;

              TransformTable t = new TransformTable(value, targetType, funcName, tableName,fieldName, alias);
              return new ParseNode(63, t);
          }

          // Crosstab form: the value at -12, the function name at -9, the table name at -7, the
          // field list at -4 and the alias on top.
          case 176:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 12);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 9);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 7);
              ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 4);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value = left1.value;
              String funcName = (String) left2.value;
              String tableName = (String) left3.value;
              com.valsalia.global.ObjectList fieldName = (com.valsalia.global.ObjectList) left4.value;
              String alias = (String) right1.value;

              CrosstabTable t = new CrosstabTable(value, funcName, tableName, fieldName, alias);
              return new ParseNode(63, t);
          }

          // Same as case 176 with every operand one slot closer to the top.
          case 177:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 11);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 8);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 6);
              ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value = left1.value;
              String funcName = (String) left2.value;
              String tableName = (String) left3.value;
              com.valsalia.global.ObjectList fieldName = (com.valsalia.global.ObjectList) left4.value;
              String alias = (String) right1.value;

              CrosstabTable t = new CrosstabTable(value, funcName, tableName, fieldName, alias);
              return new ParseNode(63, t);
          }

          // Builds a join from the left operand at -3, the join node at -2, the right operand at
          // -1 and the alias on top. The join node supplies its typeCode as the join kind and, as
          // a boolean, whether its value is non-null.
          case 178:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object test = left1.value;
              Object value = left3.value;
              Object alias = right1.value;
              JoinedTable conditionList = new JoinedTable(test, value, left2.typeCode, left2.value != null, alias);
              return new ParseNode(54, conditionList);
          }


          // Chains further joins by using the previous JoinedTable as the left operand; three
          // tables yield a join whose left side is the join of the first two.
          case 179:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);

              JoinedTable left0 = (JoinedTable) left1.value;
              Object test = left3.value;
              Object alias = right1.value;
              JoinedTable conditionList = new JoinedTable(left0, test, left2.typeCode, left2.value != null, alias);
              return new ParseNode(54, conditionList);
          }


          // Join condition: null when absent, a checked boolean expression in case 181, or a list
          // read at -1 in case 182 that is passed without that check.
          case 180:
              return new ParseNode(53, null);

          case 181: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column = checkBooleanExpr(left1.value, context.url);
              return new ParseNode(53, column);
          }

          case 182:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              com.valsalia.global.ObjectList booleans = (com.valsalia.global.ObjectList) left1.value;
              return new ParseNode(53, booleans);
          }
          // Cases 183 and 184 pass a table reference or a join through under number 64.
          case 183:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object tableName = left1.value;
            return new ParseNode(64, tableName);
          }

          case 184:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              JoinedTable conditionList = (JoinedTable) left1.value;
              return new ParseNode(64, conditionList);
         }

          // Starts a table list; case 186 appends the next table, skipping the separator at -1.
          case 185:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object table = left1.value;
            com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
            list.add(table);
            return new ParseNode(68, list);
          }
          case 186:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
            Object table = right1.value;
            list.add(table);
            return new ParseNode(68, list);
          }

          // Starts a list under 79; case 188 appends to it in source order.
          case 187:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object column1 = left1.value;
            com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
            list.add(column1);
            return new ParseNode(79, list);
          }

          case 188:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
            Object column1 = right1.value;
            list.add(column1);
            return new ParseNode(79, list);
          }


          // Resolves the expression against context.url at parse time, so later rules receive the
          // resolved form.
          case 189:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1 = ValueUtil.resolve(left1.value, context.url);
              return new ParseNode(78,column1);
          }

          // Starts a list of column definitions; case 191 appends the next one after the
          // separator.
          case 190:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              ColumnInfo column1_1 = (ColumnInfo) left1.value;
              com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
              list.add(column1_1);
              return new ParseNode(69,list);
          }
          case 191:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
              ColumnInfo column1_1 = (ColumnInfo) right1.value;
              list.add(column1_1);
              return new ParseNode(69,list);
          }

          // Column definition: the name is at -6, the type at -5, then four flags and a default on
          // the following slots.
          case 192:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 6);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 5);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 4);
              ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left5 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode left6 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              String columnName = (String) left1.value;
              ColumnInfo columnInfo = (ColumnInfo) left2.value;

              Boolean PRIMARY_KEY,UNIQUE,NOT_NULL,_AUTOINC;
              PRIMARY_KEY = (Boolean)left3.value;
              UNIQUE = (Boolean)left4.value;

              Object[] defaultValue = (Object[])left5.value;
              NOT_NULL = (Boolean)left6.value;
              _AUTOINC = (Boolean)right1.value;

              // The ColumnInfo was created by one of cases 193 to 212 without a name, and the name
              // is set here.
              columnInfo.setName(columnName);
              // Only the primary-key flag's value matters: TRUE sets 1, FALSE sets 0, and null
              // leaves the ColumnInfo default. For UNIQUE, NOT_NULL and _AUTOINC, any non-null
              // value sets the flag to true.
              if(PRIMARY_KEY!=null) columnInfo.setPrimaryKey(PRIMARY_KEY.booleanValue()?1:0);
              if(UNIQUE!=null) columnInfo.setUnique(true);
              // The default arrives wrapped in an array, so a default whose value is null still
              // arrives as a non-null array and is applied as null, while a missing default leaves
              // the column untouched.
              if(defaultValue!=null) columnInfo.setDefaultValue(defaultValue[0]);
              if(NOT_NULL!=null) columnInfo.setNotNull(true);
              if(_AUTOINC!=null) columnInfo.setAutoIncrement(true);

              return new ParseNode(56,columnInfo);
          }

          // Type without a size: the type node's typeCode goes into ColumnInfo with zero length
          // and zero decimals. Cases 195 and 197 do the same.
          case 193:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  0,0 ,null);
              return new ParseNode(57,f);
          }
          // Type with a length: the type node is at -3 and the Number at -1. intValue narrows it,
          // so 10.5 gives 10.
          case 194:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  len.intValue() ,0 ,null);
              return new ParseNode(57,f);
          }

          case 195:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 196:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  len.intValue() ,0 ,null);
              return new ParseNode(57,f);
          }
          case 197: {
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 198:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  len.intValue() ,0 ,null);
              return new ParseNode(57,f);
          }

          // Type with length and decimals: the type is at -5, the length at -3 and the decimals at
          // -1, so (10,2) gives length 10 and decimals 2.
          case 199:{
              ParseNode dataType = (ParseNode) stack.elementAt(stackTop - 5);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;
              Number decimals = (Number) left3.value;

              ColumnInfo f = new ColumnInfo( dataType.typeCode,  len.intValue() ,decimals.intValue() ,null);
              return new ParseNode(57,f);
          }

          // The java.sql.Types code is fixed to INTEGER here rather than taken from the keyword
          // node.
          case 200:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( Types.INTEGER,  0,0 ,null);
              return new ParseNode(57,f);
          }
          // Fixed type code 1115 with no length; case 203 builds the same.
          case 201:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( 1115,  0,0 ,null);
              return new ParseNode(57,f);
          }
          // Fixed CHAR type whose length comes from the Number at -1; case 204 builds the same.
          case 202:{
              left = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( Types.CHAR,  len.intValue() ,0 ,null);
              return new ParseNode(57,f);
          }

          case 203:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( 1115,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 204:{
              left = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              Number len = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( Types.CHAR,  len.intValue() ,0 ,null);
              return new ParseNode(57,f);
          }

          // Types.OTHER with the string at -1 passed as the last ColumnInfo argument and no
          // length.
          case 205:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              String col_default = (String)left1.value;
              ColumnInfo f = new ColumnInfo( Types.OTHER,  0,0 ,col_default);
              return new ParseNode(57,f);
          }

          // Types.OTHER with the string at -3 as the last argument and the length taken from the
          // Number at -1.
          case 206:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              String col_default = (String) left1.value;
              Number length = (Number) left2.value;

              ColumnInfo f = new ColumnInfo( Types.OTHER,  length.intValue() ,0 ,col_default);
              return new ParseNode(57,f);
          }

          // Date, time and timestamp types: the bare forms pass null as the last argument, and
          // cases 208, 210 and 212 pass the string read at -1.
          case 207:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( Types.DATE,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 208:{
              left = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              String col_default = (String)left2.value;
              ColumnInfo f = new ColumnInfo( Types.DATE,  0,0 ,col_default);
              return new ParseNode(57,f);
          }

          case 209:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( Types.TIME,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 210:{
              left = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              String col_default = (String)left2.value;
              ColumnInfo f = new ColumnInfo( Types.TIME,  0,0 ,col_default);
              return new ParseNode(57,f);
          }

          case 211:{
              left = (ParseNode) stack.elementAt(stackTop - 0);

              ColumnInfo f = new ColumnInfo( Types.TIMESTAMP,  0,0 ,null);
              return new ParseNode(57,f);
          }

          case 212:{
              left = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              String col_default = (String)left2.value;
              ColumnInfo f = new ColumnInfo( Types.TIMESTAMP,  0,0 ,col_default);
              return new ParseNode(57,f);
          }


          // Optional condition under number 49: null when absent, otherwise checked by
          // checkBooleanExpr, so a non-boolean expression fails here.
          case 213:
              return new ParseNode(49, null);
          case 214: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1 = checkBooleanExpr(left1.value, context.url);
              return new ParseNode(49, column1);
          }

          // Optional list under 46: null when absent, otherwise the list on top.
          case 215:
              return new ParseNode(46, null);
          case 216: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list_b = (com.valsalia.global.ObjectList) left1.value;
              return new ParseNode(46, list_b);
          }

          // Optional list under 44: null when absent, otherwise the list on top.
          case 217:
              return new ParseNode(44, null);
          case 218: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list_d = (com.valsalia.global.ObjectList) left1.value;
              return new ParseNode(44, list_d);
          }

          // Three-state flag: null when absent, TRUE in case 220 and FALSE in case 221.
          case 219:
              return new ParseNode(51, null);
          case 220:
              return new ParseNode(51, Boolean.TRUE);
          case 221:
              return new ParseNode(51, Boolean.FALSE);

          // Optional condition under 50, checked the same way as case 214 when present.
          case 222:
              return new ParseNode(50, null);
          case 223: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value = checkBooleanExpr(left1.value, context.url);
              return new ParseNode(50, value);
          }

          // The absent form is null, not an array of nulls. Case 225 pairs the values read at -3
          // and 0 as Object[]{first, second}.
          case 224:
              return new ParseNode(47, null);
          case 225: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object where = left1.value;
              Object groupBy = right1.value;
              Object[] whereAndGroup = new Object[] { where, groupBy };
              return new ParseNode(47, whereAndGroup);
          }

          // Optional list under 45: null when absent, otherwise the list on top.
          case 226:
              return new ParseNode(45, null);
          case 227: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList orderBy = (com.valsalia.global.ObjectList) left1.value;
              return new ParseNode(45, orderBy);
          }

          // Optional flag: null when absent, TRUE when present.
          case 228:
            return new ParseNode(52, null);
          case 229:
            return new ParseNode(52, Boolean.TRUE);

          // Starts a value list; case 231 appends the next value after the separator.
          case 230: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value_1 = left1.value;
              com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(10);
              list.add(value_1);
              return new ParseNode(81, list);
          }
          case 231: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list = (com.valsalia.global.ObjectList) left1.value;
              Object value_1 = right1.value;
              list.add(value_1);
              return new ParseNode(81, list);
          }
          // Three forms of one item: taken as is, read at -1 with its neighbours dropped, or read
          // at -1 and wrapped in a one-element array. unwrapSingle removes that wrapper before
          // operators and IN.
          case 232: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object column1_11 = left1.value;
              return new ParseNode(80, column1_11);
          }

          case 233: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              Object column1 = left1.value;
              return new ParseNode(80, column1);
          }

          case 234: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              Object column1 = left1.value;
              return new ParseNode(80, new Object[]{ column1 });
          }

          // Cases 235 to 245 wrap the symbol node itself under number 40, so whoever consumes it
          // can still read its typeCode.
          case 235: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 236: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 237: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 238: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 239: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 240: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 241: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 242: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 243: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 244: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          case 245: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              return new ParseNode(40, left1);
          }

          // Cases 246 to 255 turn a primary value into an expression under number 82; here a
          // Number passes through.
          case 246: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Number value_7 = (Number) left1.value ;
            return new ParseNode(82, value_7);
          }

          case 247: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            String value_7 = (String) left1.value ;
            return new ParseNode(82, value_7);
          }

          // An identifier becomes a ColumnRef built from its text.
          case 248: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            ColumnRef value_7 = new ColumnRef(((String)left1.value));
            return new ParseNode(82, value_7);
          }

          case 249: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object value_7 = left1.value ;
            return new ParseNode(82, value_7);
          }

          // A null literal is carried as a null value.
          case 250:
              return new ParseNode(82, null);

          case 251: {
                ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
                Object value_id = left1.value;
                return new ParseNode(82, value_id);
          }

          case 252: {
               ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
               Parameter value_id = (Parameter) left1.value ;
               return new ParseNode(82, value_id);
          }

          // A list read at -1 collapses to its element when it holds a single item, so (x) is x,
          // while (x, y) becomes Object[]{x, y}.
          case 253: {
                   ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
                   com.valsalia.global.ObjectList list_8 = (com.valsalia.global.ObjectList) left1.value;
                   Object at = list_8.size()  == 1 ? list_8.get(0) : list_8.toArray();
                   return new ParseNode(82, at);
          }

          case 254: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              SubqueryExpression value_7 = (SubqueryExpression) left1.value ;
              return new ParseNode(82, value_7);
          }

          // The list becomes the arguments of a FunctionExpression built with code -1.
          case 255: {
                ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
                com.valsalia.global.ObjectList list_8 = (com.valsalia.global.ObjectList) left1.value;
                com.valsalia.expression.FunctionExpression value_7 = new com.valsalia.expression.FunctionExpression(-1,list_8.toArray());
                return new ParseNode(82, value_7);
          }

          // Cases 256 to 263 fold binary operators with the fixed codes 17, 21, 22, 18, 15, 19, 20
          // and 25. The operands are at -2 and 0, with the operator token between them.
          case 256: {
              Object value_7 = evalBinary(17,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 257: {
              Object value_7 = evalBinary(21,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 258: {
              Object value_7 = evalBinary(22,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 259: {
              Object value_7 = evalBinary(18,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 260: {
              Object value_7 = evalBinary(15,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 261: {
              Object value_7 = evalBinary(19,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 262: {
              Object value_7 = evalBinary(20,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          case 263: {
              Object value_7 = evalBinary(25,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_7);
          }

          // Here, and in case 265, the operator code is the typeCode of the middle node, so one
          // rule serves every operator token that can appear there.
          case 264: {
              Object value_a = evalBinary(((ParseNode) stack.elementAt(stackTop - 1)).typeCode,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_a);
          }

          case 265: {
              Object value_a = evalBinary(((ParseNode) stack.elementAt(stackTop - 1)).typeCode,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_a);
          }

          // Fixed operator codes 58 here and 59 in case 267, with the operands at -2 and 0.
          case 266: {
              Object value_a = evalBinary(58,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_a);
          }

          case 267: {
              Object value_a = evalBinary(59,((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value);
              return new ParseNode(82, value_a);
          }

          // Unary operation 60 on the operand on top; cases 269 and 271 use 67 and 24 the same
          // way.
          case 268: {
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;
              value_a = ValueUtil.unary( 60,value_a,context.url);
              return new ParseNode(82, value_a);
          }

          case 269: {
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;
              value_a = ValueUtil.unary( 67,value_a,context.url);
              return new ParseNode(82, value_a);
          }

          // The operand passes through unchanged.
          case 270:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value_a = left1.value;
              return new ParseNode(82, value_a);
            }
          case 271:{
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;
              value_a = ValueUtil.unary( 24,value_a,context.url);
              return new ParseNode(82, value_a);
            }

          // The middle symbol only selects the operator: a null value gives 149 and any non-null
          // Boolean gives 150, so the same operand yields two different unary operations.
          case 272:{
                Object value_7 = ((ParseNode) stack.elementAt(stackTop - 2)).value;
                int op = (Boolean) ((ParseNode) stack.elementAt(stackTop - 1)).value == null ? 149 : 150;
                Object value_a = ValueUtil.unary(op,value_7,context.url);
                return new ParseNode(82, value_a);
            }


          // IN test.
          case 273:{
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 2)).value;
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 1)).value;
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;

              // The left operand must be a single value after unwrapping; a row such as
              // Object[]{a, b} raises the IN syntax error.
              Object test = unwrapSingle(value_7);
              if(test instanceof Object[]) throw com.valsalia.global.SQLState.SQLException("Syntax Error on IN expression.", 270336);
              // The right side is unwrapped too, so a one-element list arrives as its element and
              // a longer list as the array.
              com.valsalia.expression.Comparison com = com.valsalia.expression.Comparison.in(test,not_clause,unwrapSingle(value_a));
              return new ParseNode(82, com);

          }

          // After the same single-value check as case 273, the result is only a Boolean: FALSE
          // when the flag at -2 is null and TRUE otherwise.
          case 274:{
                Object value_7 = ((ParseNode) stack.elementAt(stackTop - 3)).value;
                Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 2)).value;

                if(unwrapSingle(value_7) instanceof Object[]) throw com.valsalia.global.SQLState.SQLException("Syntax Error on IN expression.", 270336);
                Boolean value_a = not_clause == null ? Boolean.FALSE: Boolean.TRUE;
                return new ParseNode(82, value_a);

          }

          // Comparison built with code 38, the Boolean quantifier at -1 and the subquery
          // expression on top.
          case 275:{
              Boolean quantifier= (Boolean) ((ParseNode) stack.elementAt(stackTop - 1)).value;
              SubqueryExpression a = (SubqueryExpression) ((ParseNode) stack.elementAt(stackTop - 0)).value;
              com.valsalia.expression.Comparison column1 = new com.valsalia.expression.Comparison(38,quantifier,a);
              return new ParseNode(82, column1);

          }

          // Sets operator 135 on an existing SubqueryExpression (case 277 uses 136) and returns
          // the same object. If it is the instance case 376 registered in bufferB, the buffered
          // entry carries the operator too.
          case 276:{
              SubqueryExpression a = (SubqueryExpression) ((ParseNode) stack.elementAt(stackTop - 0)).value;
              a.operator = 135;
              return new ParseNode(82, a);

          }

          case 277:{
              SubqueryExpression a = (SubqueryExpression) ((ParseNode) stack.elementAt(stackTop - 0)).value;
              a.operator = 136;
              return new ParseNode(82, a);

          }

          // Without an ESCAPE part, the backslash is passed as the escape character.
          case 278:{// LIKE
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 2)).value;
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 1)).value;
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;

              com.valsalia.expression.Comparison column1 = com.valsalia.expression.Comparison.like(value_7,value_a,new Character('\\'),not_clause);
              return new ParseNode(82, column1);

          }

          // The pattern is at -1 and the escape value on top.
          case 279:{// LIKE ... ESCAPE
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 3)).value;
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 2)).value;
              Object value_f = ((ParseNode) stack.elementAt(stackTop - 1)).value;
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;

              // The escape value must already be a Character; any other type raises code 270336.
              if(value_a instanceof Character){
                  com.valsalia.expression.Comparison column1 = com.valsalia.expression.Comparison.like(value_7, value_f, (Character)value_a, not_clause );
                  return new ParseNode(82, column1);
              }else throw com.valsalia.global.SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);

          }

          // Case-insensitive form of case 278 through Comparison.ilike, with the same backslash
          // default.
          case 280:{// ILIKE
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 2)).value;
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 1)).value;
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;

              com.valsalia.expression.Comparison column1 = com.valsalia.expression.Comparison.ilike(value_7,value_a, new Character('\\'), not_clause);
              return new ParseNode(82, column1);

          }
          // Case-insensitive form of case 279, with the same Character requirement on the escape
          // value.
          case 281:{// ILIKE ... ESCAPE
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 3)).value;
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 2)).value;
              Object value_3 = ((ParseNode) stack.elementAt(stackTop - 1)).value;
              Object value_a = ((ParseNode) stack.elementAt(stackTop - 0)).value;

              if(value_a instanceof Character){
                  com.valsalia.expression.Comparison column1 = com.valsalia.expression.Comparison.ilike(value_7, value_3, (Character)value_a, not_clause );
                  return new ParseNode(82, column1);
              }else throw com.valsalia.global.SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);

          }

          // The expression on top passes through unchanged.
          case 282:{
              Object value_7 = ((ParseNode) stack.elementAt(stackTop - 0)).value;
              return new ParseNode(82, value_7);

          }

          // Range test with the flag at -7 and operands at -5, -3 and -1. Boolean.TRUE as the last
          // argument separates this form from case 284, which passes null.
          case 283:{
              Boolean not_clause = (Boolean) ((ParseNode) stack.elementAt(stackTop - 7)).value;
              Object column7 = com.valsalia.expression.Comparison.range(((ParseNode) stack.elementAt(stackTop - 5)).value,not_clause,((ParseNode) stack.elementAt(stackTop - 3)).value,((ParseNode) stack.elementAt(stackTop - 1)).value,Boolean.TRUE);
              return new ParseNode(82, column7);

          }

          // Operands at -4, -2 and 0 with the flag at -3.
          case 284:{
              Object column7 = com.valsalia.expression.Comparison.range(((ParseNode) stack.elementAt(stackTop - 4)).value, (Boolean) ((ParseNode) stack.elementAt(stackTop - 3)).value, ((ParseNode) stack.elementAt(stackTop - 2)).value,((ParseNode) stack.elementAt(stackTop - 0)).value,null);
              return new ParseNode(82, column7);

          }

          // No-argument function: the name is at -2, and the symbols after it carry nothing used
          // here.
          case 285:{
              Object column7 = ValueUtil.noArgFunction((String)(((ParseNode) stack.elementAt(stackTop - 2)).value));
              return new ParseNode(85, column7);

          }

          // The name is at -3 and the argument list at -1; the list is converted to an array for
          // ValueUtil.function.
          case 286:{
              Object column7 = ValueUtil.function((String)(((ParseNode) stack.elementAt(stackTop - 3)).value), ((com.valsalia.global.ObjectList)(((ParseNode) stack.elementAt(stackTop - 1)).value)).toArray());
              return new ParseNode(85, column7);

          }

          // Only COUNT, compared ignoring case, accepts * as an argument. The call gets one null
          // argument, so count(*) becomes function "count" with new Object[1], and any other name
          // raises code 270336.
          case 287:{// COUNT ( * )
              String functionName2 = (String) ((ParseNode) stack.elementAt(stackTop - 3)).value;
              if(functionName2.equalsIgnoreCase("COUNT")){
                  Object column7 = ValueUtil.function( functionName2, new Object[1] );
                  return new ParseNode(85, column7);
              }else
                  throw com.valsalia.global.SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);

          }

          // The name is nested: the symbol's value is a ParseNode holding the name string, as in
          // case 141.
          case 288:{
              Object value_7 = ((ParseNode)((ParseNode) stack.elementAt(stackTop - 2)).value).value;
              Object column7 = ValueUtil.noArgFunction((String)value_7 );
              return new ParseNode(85, column7);

          }

          // Same nested name as case 288, here with an argument list read at -1.
          case 289:{
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode functionNode = (ParseNode) left2.value;
              com.valsalia.global.ObjectList args = (com.valsalia.global.ObjectList) left3.value;

              Object column7 = ValueUtil.function( (String) functionNode.value, args.toArray() );

              return new ParseNode(85, column7);

          }
          // Passes four operands, read at -6, -4, -2 and -1, to FunctionExpression.cast.
          case 290:{
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.cast((String)((ParseNode) stack.elementAt(stackTop - 6)).value, ((ParseNode) stack.elementAt(stackTop - 4)).value, ((ParseNode) stack.elementAt(stackTop - 2)).value, (String)((ParseNode) stack.elementAt(stackTop - 1)).value);
              return new ParseNode(85, column7);

          }

          // Passes the operands at -7, -5, -3 and -1 to timestampFunction.
          case 291:{
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.timestampFunction((String)((ParseNode) stack.elementAt(stackTop - 7)).value, ((ParseNode) stack.elementAt(stackTop - 5)).value, ((ParseNode) stack.elementAt(stackTop - 3)).value, ((ParseNode) stack.elementAt(stackTop - 1)).value);
              return new ParseNode(85, column7);

          }

          // Passes the operands at -5, -3 and -1 to extract.
          case 292:{
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.extract((String)((ParseNode) stack.elementAt(stackTop - 5)).value, ((ParseNode) stack.elementAt(stackTop - 3)).value, ((ParseNode) stack.elementAt(stackTop - 1)).value );
              return new ParseNode(85, column7);

          }

          // Passes the operand at -3 and the string at -1 to position.
          case 293:{
               com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.position(((ParseNode) stack.elementAt(stackTop - 3)).value, (String)((ParseNode) stack.elementAt(stackTop - 1)).value);
               return new ParseNode(85, column7);

          }

          // Trim with defaults: a single space as the second argument and "BOTH" as the third.
          case 294:{
               com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.trim(((ParseNode) stack.elementAt(stackTop - 1)).value, " ", "BOTH");
               return new ParseNode(85, column7);

          }
          // The string at -3 replaces the space, and the third argument stays "BOTH".
          case 295:{
              String lOrT = (String)((ParseNode) stack.elementAt(stackTop - 3)).value;
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.trim(((ParseNode) stack.elementAt(stackTop - 1)).value, lOrT, "BOTH");
              return new ParseNode(85, column7);

         }

          // The string at -3 becomes the third argument, and the second stays a space.
          case 296:{
              String lOrT = (String)((ParseNode) stack.elementAt(stackTop - 3)).value;
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.trim(((ParseNode) stack.elementAt(stackTop - 1)).value, " ", lOrT);
              return new ParseNode(85, column7);

          }
          // The second trim argument comes from -3 and the third from -4, the same positions cases
          // 295 and 296 use for each.
          case 297:{
              String val = (String) ((ParseNode) stack.elementAt(stackTop - 4)).value;
              String lOrT = (String)((ParseNode) stack.elementAt(stackTop - 3)).value;
              com.valsalia.expression.FunctionExpression column7 = com.valsalia.expression.FunctionExpression.trim(((ParseNode) stack.elementAt(stackTop - 1)).value,lOrT, val );
              return new ParseNode(85, column7);

              }

          // Packs the two lists and the separator into Object[]{first array, second array or null,
          // separator} and passes it as the single argument. DISTINCT is on when the symbol at -4
          // is non-null.
          case 298:{// GROUP_CONCAT
              Boolean distinct = (Boolean) ((ParseNode) stack.elementAt(stackTop - 4)).value;
              com.valsalia.global.ObjectList fieldName1 = (com.valsalia.global.ObjectList) ((ParseNode) stack.elementAt(stackTop - 3)).value;
              com.valsalia.global.ObjectList fieldName2 = (com.valsalia.global.ObjectList) ((ParseNode) stack.elementAt(stackTop - 2)).value;
              String separator = (String) ((ParseNode) stack.elementAt(stackTop - 1)).value;

              Object value_7 = new Object[]{fieldName1.toArray(),fieldName2 == null ? null : fieldName2.toArray(),separator};
              com.valsalia.expression.Aggregate column7 = com.valsalia.expression.Aggregate.create("GROUP_CONCAT", distinct != null, new Object[]{value_7} );
              return new ParseNode(85, column7);

          }
          // The name is at -4 and the argument at -1. The second argument to Aggregate.create is
          // true only for COUNT, SUM and AVG, compared ignoring case. A null result means the name
          // is not an aggregate and raises the DISTINCT error.
          case 299:{
              String functionName = (String) ((ParseNode) stack.elementAt(stackTop - 4)).value;
              Object argument = ((ParseNode) stack.elementAt(stackTop - 1)).value;
              boolean args1 = functionName.equalsIgnoreCase("COUNT") || functionName.equalsIgnoreCase("SUM")||functionName.equalsIgnoreCase("AVG");
              com.valsalia.expression.Aggregate column7 = com.valsalia.expression.Aggregate.create( functionName, args1, new Object[]{ argument } );
              if(column7==null)
                  throw com.valsalia.global.SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
              else
                  return new ParseNode(85, column7);

          }

          // No separator clause gives null.
          case 300:
              return new ParseNode(86, null);

          case 301:{
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              String separator1 = (String) left2.value;
              String separator2 = (String) right1.value;
              // The word at -1 must read SEPARATOR, ignoring case, and the string after it becomes
              // the separator; any other word raises code 270336.
              if(separator1.equalsIgnoreCase("SEPARATOR"))
                  return new ParseNode(86, separator2);
              else
                  throw com.valsalia.global.SQLState.SQLException("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336);
          }

          // Starts a list under 102; case 303 appends the next item after the separator.
          case 302: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Object order_by = left1.value;
            com.valsalia.global.ObjectList list__7 = new com.valsalia.global.ObjectList(10);
            list__7.add(order_by);
            return new ParseNode(102, list__7);
          }
          case 303: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left1.value;
            Object order_by = right1.value;
            list__7.add(order_by);
            return new ParseNode(102, list__7);
          }

          // Cases 304 and 305 pass a column index Number through under number 77.
          case 304:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Number colIndex = (Number) left1.value;
            return new ParseNode(77, colIndex);
          }

          case 305:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Number colIndex = (Number) left1.value;
            return new ParseNode(77, colIndex);
          }


          // The type text at -2 and the value at -1 go to FunctionExpression.literal.
          case 306:{
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
            Object value_7 = com.valsalia.expression.FunctionExpression.literal( (String)left2.value, left3.value );
            return new ParseNode(83, value_7);

          }


          // Cases 307 and 308 pass a name string or a parameter through under number 84.
          case 307:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String functionName = (String)left1.value;

              return new ParseNode(84, functionName);

          }

          case 308:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            Parameter value_7 = (Parameter) left1.value;
            return new ParseNode(84, value_7);

          }
          // One-argument function call, with the name at -3 and the string argument at -1.
          case 309:{
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              String functionName = (String)left2.value;
              String arg = (String) left3.value;

              Object value_7 = ValueUtil.function( functionName, new Object[]{ arg } );
              return new ParseNode(84, value_7);
          }
          // Same as case 309 with a Parameter as the argument.
          case 310:{
            ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
            ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
            String functionName = (String)left2.value;
            Parameter arg = (Parameter) left3.value;

            Object value_7 = ValueUtil.function( functionName, new Object[]{ arg } );
            return new ParseNode(84, value_7);

          }
          // Starts a list whose first two slots are reserved as null and whose later slots hold
          // pairs, here the values read at -2 and 0. For two pairs the layout is [null, null, a1,
          // b1, a2, b2].
          case 311:{
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);

              com.valsalia.global.ObjectList list__7 = new com.valsalia.global.ObjectList(10);
              list__7.add((Object) null);
              list__7.add((Object) null);
              list__7.add(left2.value );
              list__7.add(right1.value);

              return new ParseNode(106, list__7);
          }
          // Appends one more pair, read at -2 and 0, to the list at -4.
          case 312:{
              ParseNode left2 = (ParseNode)stack.elementAt(stackTop - 4);
              ParseNode left3 = (ParseNode)stack.elementAt(stackTop - 2);
              ParseNode left4 = (ParseNode)stack.elementAt(stackTop - 0);

              com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left2.value;
              list__7.add( left3.value );
              list__7.add( left4.value);

              return new ParseNode(106, list__7);
          }

          // The list is passed on with both reserved slots still null.
          case 313:{
             ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
             com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left1.value;

             return new ParseNode(105, list__7);

          }
          // Cases 314 to 316 overwrite slot 1 from the value at -1, slot 0 from the value before
          // the list, or both, leaving the pairs untouched.
          case 314:{
             ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
             ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
             com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left1.value;

             list__7.set( 1, left2.value);

             return new ParseNode(105, list__7);

          }

          case 315:{
             ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
             ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);

             com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left2.value;
             list__7.set( 0, left1.value);

             return new ParseNode(105, list__7);

          }

          case 316:{
             ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 4);
             ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
             ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);

             com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList) left2.value;
             list__7.set( 0, left1.value);
             list__7.set( 1, left3.value);

             return new ParseNode(105, list__7);

       }

          // Arguments are read right to left from the stack: the table at 0, the name at -2, the
          // list at -3 and the flag at -4.
          case 317:{
             ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 4);
             ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
             ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 2);
             ParseNode left4 = (ParseNode) stack.elementAt(stackTop - 0);

             ColumnListCommand join = new ColumnListCommand((TableName)left4.value,(String)left3.value,(com.valsalia.global.ObjectList)left2.value,(Boolean)left1.value );
             return new ParseNode(21, join);

            }
          // Optional list under 88: null when absent, otherwise the list on top.
          case 318:{
            return new ParseNode(88, null);
          }

          case 319:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList groupBy = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(88, groupBy);
            }

          // Group entries are either a name string or a two-element Object[]{table, columnIndex};
          // cases 320 to 323 mix both forms in one list in source order.
          case 320:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String column__ = (String) left1.value;
              com.valsalia.global.ObjectList group = new com.valsalia.global.ObjectList(10);
              group.add( (Object) column__ );
              return new ParseNode(87,group);

              }

          case 321:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList groupNode = (com.valsalia.global.ObjectList) left1.value;
              String column__ = (String) right1.value;
              groupNode.add( (Object) column__ );
              return new ParseNode(87,groupNode);
              }
          case 322:{
                  ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
                  ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 1);
                  String table = (String) left1.value;
                  Number columnIndex = (Number) left2.value;
                  com.valsalia.global.ObjectList groupNode = new com.valsalia.global.ObjectList(10);
                  Object[] values = new Object[]{table,columnIndex};
                  groupNode.add( (Object) values );

                  return new ParseNode(87,groupNode);
              }
          case 323:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 5);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);

              com.valsalia.global.ObjectList groupNode = (com.valsalia.global.ObjectList) left1.value;
              String table = (String) left2.value;
              Number columnIndex = (Number) left3.value;
              Object[] values =  new Object[]{table,columnIndex};
              groupNode.add( (Object) values );

              return new ParseNode(87,groupNode);
           }

          // The list at -2 and the table on top go to TableColumnsCommand.
          case 324:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList groupNode = (com.valsalia.global.ObjectList) left1.value;
              TableName _having = (TableName) right1.value;
              TableColumnsCommand item = new TableColumnsCommand(_having, groupNode);
              return new ParseNode(22, item);

            }
          // Optional list under 89: null when absent, otherwise the list on top.
          case 325:{
            return new ParseNode(89, null);
            }
          case 326:{
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
            com.valsalia.global.ObjectList orderByNode = (com.valsalia.global.ObjectList) left1.value;
            return new ParseNode(89, orderByNode);
            }

          // A single name passes through, while case 328 joins two names with a dot, so "t" and
          // "c" give "t.c".
          case 327:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String column = (String) left1.value;
              return new ParseNode(60,column);

          }
          case 328:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              String column1 = (String) left1.value + "." + (String) right1.value ;
              return new ParseNode(60,column1);

          }

          // Starts a list of name strings under 67; case 330 appends the next one after the
          // separator.
          case 329:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String table__ = (String) left1.value;
              com.valsalia.global.ObjectList list__7 = new com.valsalia.global.ObjectList(10);
              list__7.add( (Object) table__ );
              return new ParseNode(67, list__7);
          }

          case 330:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList groupNode__ = (com.valsalia.global.ObjectList) left1.value;
              String table__ = (String) right1.value;
              groupNode__.add( (Object) table__ );
              return new ParseNode( 67,groupNode__);

          }
          // Optional name under 94: null when absent, otherwise the string on top.
          case 331:
              return new ParseNode(94, null);
          case 332:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String table__ = (String) left1.value;
              return new ParseNode(94, table__);
          }

          // Optional flag under 91: null when absent, TRUE when present.
          case 333:
              return new ParseNode(91, null);
          case 334: {
              return new ParseNode(91, Boolean.TRUE);
          }


          // Builds an index definition from the operands at -9, -7, -6, -5, -3 and -1; the
          // remaining slots carry no value used here.
          case 335:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 9);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 7);
              ParseNode left3_= (ParseNode)stack.elementAt(stackTop - 6);
              ParseNode left4_ = (ParseNode)stack.elementAt(stackTop - 5);
              ParseNode left5_ = (ParseNode)stack.elementAt(stackTop - 3);
              ParseNode left6_ = (ParseNode) stack.elementAt(stackTop - 1);


              Object newIndexName = left1.value;
              Boolean bUnique = (Boolean)left2.value;
              com.valsalia.global.ObjectList originIndexName = (com.valsalia.global.ObjectList)left3_.value;
              String tableName = (String)left4_.value;
              TableName tableNameParser = (TableName)left5_.value;
              com.valsalia.global.ObjectList originIndexExp = (com.valsalia.global.ObjectList)left6_.value ;

              // The name list and the expression list must have the same length. The error reports
              // which side is short and by how much, so three names against two expressions report
              // 1 missed index expression, with code 139264.
              if(originIndexName.size()!=originIndexExp.size()){
                   if( originIndexName.size() > originIndexExp.size() ){
                        int lack = originIndexName.size()-originIndexExp.size();
                        throw com.valsalia.global.SQLState.SQLException("Create Index Grammar Error: "+
                                "indexName list must correspond to index expression list, " +
                                "but you had missed "+ lack +" index expression.", 139264 );

                   }else if ( originIndexName.size() < originIndexExp.size() ){
                       int lack = originIndexExp.size()-originIndexName.size();
                       throw com.valsalia.global.SQLState.SQLException("Create Index Grammar Error: "+
                               "indexName list must correspond to index expression list, " +
                               "but you had missed "+ lack +" indexName.", 139264 );
                   }

               }

              // The IndexItem objects come from the expression list, and each one is updated in
              // place with the name at the same position.
              IndexItem[] definedIndexName = new IndexItem[originIndexExp.size()];
              originIndexExp.copyInto(definedIndexName);

              Object[] ooo1;
              Object element;
              for(int i=0;i<definedIndexName.length;i++){

                  element = originIndexName.get(i);
                  // A name given with a length arrives as Object[]{name, Number}, and the Number
                  // is narrowed with intValue. A plain name sets length 0.
                  if( element instanceof Object[] ){
                    ooo1 = (Object[])element;
                    definedIndexName[i].setName(ooo1[0] );
                    definedIndexName[i].nameLength = ((Number)ooo1[1]).intValue();

                  }else{
                    definedIndexName[i].setName( element );
                    definedIndexName[i].nameLength = 0;
                  }
              }

            CreateIndexCommand s = new CreateIndexCommand( tableNameParser, tableName, bUnique, newIndexName,  definedIndexName );
            return new ParseNode(20, s);

          }

          // Starts a list of IndexItem objects; case 337 appends the next one after the separator.
          case 336:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              IndexItem indexName = (IndexItem) left1.value;
              com.valsalia.global.ObjectList list__7 = new com.valsalia.global.ObjectList(10);
              list__7.add(indexName);
              return new ParseNode(90, list__7);
          }

          case 337: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              com.valsalia.global.ObjectList list__7 = (com.valsalia.global.ObjectList)left1.value;
              IndexItem indexName = (IndexItem)right1.value;
              list__7.add(indexName);
              return new ParseNode(90, list__7);
          }

          // Stores the expression and its toString text on the IndexItem read on top, mutating it
          // in place.
          case 338:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value_7 = left1.value;
              IndexItem indexName = (IndexItem)right1.value;

              indexName.expressionText  = value_7.toString();
              indexName.expression  = value_7;
              return new ParseNode(92, indexName);
          }

          case 339:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 3);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode left3 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);

              Boolean lengthExp = (Boolean) left1.value;
              Boolean bDESC = (Boolean) left2.value;
              Boolean bBinary = (Boolean) left3.value;
              Object value_7 = right1.value;

              IndexItem indexName = new IndexItem();

              // kind starts at 1, becomes 2 when the first flag is present and 3 when the second
              // one is. The later test wins, so with both flags present kind is 3.
              indexName.kind = 1;
              if( lengthExp!=null )
              indexName.kind = 2;

              if( bDESC!=null )
              indexName.kind = 3;
              // Only presence counts: any non-null flag at -1 sets binary.
              indexName.binary = bBinary!=null;

              // The filter text and expression are set only for a non-null value; otherwise the
              // IndexItem keeps its defaults.
              if( value_7 != null ){
                  indexName.filterText = value_7.toString();
                  indexName.filter = value_7;
              }

              return  new ParseNode(93, indexName);
          }


          // Cases 340 and 341 both yield null; only case 342 yields TRUE.
          case 340:
              return new ParseNode(95, null);


          case 341:
              return new ParseNode(95, null);


          case 342:
              return new ParseNode(95, Boolean.TRUE);

          // Optional flags: cases 343, 345 and 347 give null, and cases 344, 346 and 348 give
          // TRUE.
          case 343:
              return new ParseNode(96, null);


          case 344:
              return new ParseNode(96, Boolean.TRUE);


          case 345:
              return new ParseNode(97, null);

          case 346:
              return new ParseNode(97, Boolean.TRUE);


          case 347:
              return new ParseNode(98, null);
          case 348:
              return new ParseNode(98, Boolean.TRUE);

          // Optional value under 99: null when absent, otherwise the value on top.
          case 349:
              return new ParseNode(99, null);

          case 350: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value_7 = left1.value;
              return new ParseNode(99, value_7);
          }

          // An absent default gives null. A present default is wrapped in a one-element array, so
          // a null value stays distinct from absence, which is the shape case 192 reads through
          // element 0.
          case 351:
              return new ParseNode(101, null);


          case 352: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              Object value_7 = left1.value;

              Object[] number = new Object[]{value_7};
              return new ParseNode(101, number);
          }


          // Three-state flag: null when absent, TRUE in case 354 and FALSE in case 355.
          case 353:
              return new ParseNode(100, null);

          case 354:
              return new ParseNode(100, Boolean.TRUE);

          case 355:
              return new ParseNode(100, Boolean.FALSE);


          // The flag at -1, which may be null, and the name on top go to CreateDatabaseCommand.
          case 356:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode left2 = (ParseNode) stack.elementAt(stackTop - 0);
              Boolean isDescending = (Boolean)left1.value;
              String column1 = (String)left2.value;
              CreateDatabaseCommand s = new CreateDatabaseCommand(column1,isDescending);
              return new ParseNode(23, s);

          }

          // The flag at -1 and the name on top go to DropDatabaseCommand.
          case 357:{
              Boolean maxlen = (Boolean)((ParseNode) stack.elementAt(stackTop - 1)).value;
              String column1 = (String)((ParseNode) stack.elementAt(stackTop - 0)).value;
              DropDatabaseCommand dropCommand = new DropDatabaseCommand(column1,maxlen);
              return new ParseNode(24, dropCommand);

          }

          // The flag at -1 and the table on top go to PackTableCommand; case 359 builds
          // ZapTableCommand the same way.
          case 358: {
              ParseNode left1 = (ParseNode)stack.elementAt(stackTop - 1);
              ParseNode left2 = (ParseNode)stack.elementAt(stackTop - 0);
              Boolean value_7 = (Boolean) left1.value;
              TableName table_ = (TableName)left2.value;

              PackTableCommand atdvItem = new PackTableCommand(table_,value_7);

              return new ParseNode(7, atdvItem);
          }


          case 359: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              Boolean value_7 = (Boolean) left1.value ;
              TableName table_ = (TableName) right1.value;
              ZapTableCommand deleteTable = new ZapTableCommand(table_,value_7);

              return new ParseNode(8, deleteTable);
          }


          // A single table on top; case 361 does the same for CloseTableCommand.
          case 360: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              TableName table_ = (TableName) left1.value;
              ReindexTableCommand o = new ReindexTableCommand(table_);

              return new ParseNode(9, o);
          }


          case 361: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              TableName table_ = (TableName) left1.value ;
              CloseTableCommand b = new CloseTableCommand(table_);

              return new ParseNode(10, b);
          }

          // The table at -1 and the option map on top go to AlterTableCommand.
          case 362: {
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              TableName table_ = (TableName) left1.value;
              IntMap alterTableOptions = (IntMap) right1.value;
              AlterTableCommand alterTableCommand = new AlterTableCommand(table_,alterTableOptions);

              return new ParseNode(6, alterTableCommand);
          }

          // A rename is stored like any other alter option: key 77 maps to a list holding the new
          // name, the shape cases 364 and 365 build for options read from the stack.
          case 363: {
            ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
            ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
            TableName table_ = (TableName) left1.value;
            String value_7 = (String) right1.value;
            IntMap __renameTable = new IntMap();
            com.valsalia.global.ObjectList newTablenames = new com.valsalia.global.ObjectList(10);
            newTablenames.add( (Object) value_7 );
            __renameTable.put( 77, newTablenames );

            AlterTableCommand alterTableCommand = new AlterTableCommand(table_, __renameTable);
            return new ParseNode(6, alterTableCommand);
          }

          // Each option node holds its key in optionId. Its value goes into a new list under that
          // key so that repeated options can be gathered later.
          case 364:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              ParseNode temp = (ParseNode)left1.value ;
              IntMap alterTableOptions = new IntMap();
              com.valsalia.global.ObjectList newTablenames = new com.valsalia.global.ObjectList(10);
              newTablenames.add( temp.value );
              alterTableOptions.put( temp.optionId, newTablenames );

              return new ParseNode(71, alterTableOptions);
          }
          // Options with the same key gather in one list in source order, and the list is created
          // on the key's first occurrence; two options with one key give a two-element list.
          case 365:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              IntMap alterTableOptions = (IntMap) left1.value ;
              ParseNode temp = (ParseNode)right1.value ;

              com.valsalia.global.ObjectList newTablenames = (com.valsalia.global.ObjectList)alterTableOptions.get( temp.optionId );
              if(newTablenames==null){
                newTablenames = new com.valsalia.global.ObjectList(10);
                alterTableOptions.put( temp.optionId, newTablenames );
              }
              newTablenames.add( temp.value );
              return new ParseNode(71, alterTableOptions);
          }

          // Cases 366 to 370 wrap each alter option in an inner node numbered 116, 120, 73, 118 or
          // 77 that carries its value, and return it under number 72.
          case 366:{
               ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
               ColumnInfo snb = (ColumnInfo) left1.value;

               ParseNode temp = new ParseNode(116, snb);
               return new ParseNode(72, temp);
          }

          case 367:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              ColumnInfo sn = (ColumnInfo) left1.value;

              ParseNode temp = new ParseNode(120, sn);
              return new ParseNode(72, temp);
          }

          case 368:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String charset = (String) left1.value;
              ParseNode temp = new ParseNode(73, charset);

              return new ParseNode(72, temp);

          }

          // Two strings read at -2 and 0 are carried together as a String[] of length two.
          case 369:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 2);
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 0);
              String collate = (String) left1.value;
              String collate_cs = (String) right1.value;
              ParseNode temp = new ParseNode(118, new String[]{collate,collate_cs} );

              return new ParseNode(72, temp);

          }

          case 370:{
              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 0);
              String localName = (String) left1.value;
              ParseNode temp = new ParseNode(77, localName);
              return new ParseNode(72, temp);
          }

          // Optional flags: case 371 gives null and case 372 TRUE; case 373 gives null and case
          // 374 FALSE.
          case 371:
              return new ParseNode(75, null);

          case 372:{
              return new ParseNode(75, Boolean.TRUE);

          }

          case 373:
              return new ParseNode(76, null);

          case 374:{
              return new ParseNode(76, Boolean.FALSE);
          }

          // Balanced by case 376. Between the two, statement and select rules compare bufferA
          // against the raised rowIndex, so they detach only the inner level's list.
          case 375:{// enter one more subquery nesting level
              ParseNode popup;
              popup = null;
              left = (ParseNode) stack.elementAt(stackTop - 0);
              context.rowIndex++;
              return new ParseNode(123, popup);
          }

          case 376:{// leave a subquery nesting level and register the subquery
              ParseNode right1 = (ParseNode) stack.elementAt(stackTop - 2);
              if(right1.value!=null){
                 SubqueryExpression or = (SubqueryExpression) right1.value;
              }
              left = (ParseNode) stack.elementAt(stackTop - 3);

              ParseNode left1 = (ParseNode) stack.elementAt(stackTop - 1);

              // The inner select is read at -1 and gets its own Subquery and a new
              // SubqueryExpression.
              SelectCommand selectCommand = (SelectCommand) left1.value;
              Subquery s = new Subquery(selectCommand);
              SubqueryExpression or = new SubqueryExpression();

              // If a list for the inner level still exists, the inner select has not taken its
              // nested subqueries yet. They are moved onto both the select and the new pair, and
              // removed from the buffers.
              if( context.bufferA.size() > context.rowIndex){
                  s.subqueries = selectCommand.subqueries =  Subquery.toArray((com.valsalia.global.ObjectList) context.bufferA.remove(context.rowIndex));
                  or.subqueryExpressions = selectCommand.subqueryExpressions = SubqueryExpression.toArray((com.valsalia.global.ObjectList) context.bufferB.remove(context.rowIndex));

              }

              // Pads both buffers with empty lists until each holds at least rowIndex lists, so
              // the outer level's list exists after the decrement. Trace from rowIndex 0 with
              // empty buffers: case 375 raises it to 1; here size 0 is not above 1, the loop adds
              // one list to each buffer, rowIndex drops to 0, and the subquery goes into
              // bufferA[0]. The enclosing statement detaches that list once bufferA.size() equals
              // rowIndex + 1.
              while( context.bufferA.size() < context.rowIndex){
                  context.bufferA.add( (Object) new com.valsalia.global.ObjectList(5) );
                  context.bufferB.add( (Object) new com.valsalia.global.ObjectList(5) );
              }
              // The pair is added at the same outer index of both buffers, keeping each Subquery
              // at the same position as its SubqueryExpression.
              context.rowIndex+=-1;
              ((com.valsalia.global.ObjectList)context.bufferA.get(context.rowIndex)).add(s);
              ((com.valsalia.global.ObjectList)context.bufferB.get(context.rowIndex)).add(or);

              // The returned SubqueryExpression is the object just added to bufferB, so later
              // changes to it, such as those in cases 276 and 277, show in the buffer.
              return new ParseNode(37, or);

          }
          // Any rule number without a case here ends the parse with an SQLException.
          default:
            throw new SQLException("Invalid action number found in internal parse table");
        }
    }

}
