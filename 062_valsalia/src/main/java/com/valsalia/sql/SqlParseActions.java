/*
 * Turns each reduction of a table-driven SQL parser into a semantic value. reduce reads right-hand
 * values from parseStack at offset minus k, where offset is the rightmost symbol, builds or
 * mutates a node, and returns it in a ParseEntry tagged with the nonterminal code. Lists are
 * created by one action and appended to by its left-recursive partner. Sub-query scopes live in
 * the shared state: action 383 raises scopeIndex, action 384 files the finished sub-query in the
 * enclosing scope, and actions 3, 54 and 63 drain the current scope into their statement. Operator
 * actions fold operands through Converter, and WHERE-like clauses pass checkBooleanExpr.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.expression.FunctionExpr;
import com.valsalia.expression.Parameter;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.SqlFunction;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.json.parse.JsonParser;
import com.valsalia.parser.ParseEntry;
import com.valsalia.parser.ParserBase;
import com.valsalia.sql.common.ObjectName;
import com.valsalia.sql.common.ValueConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Reduce actions of the SQL grammar: each action number builds the semantic
 * value of the reduced production from the values on the parse stack.
 */
class SqlParseActions {
  /**
   * The parser whose SQL text, tokenizer, error settings and scope lists the actions read and
   * change. Nothing here assigns it, so it has to be set before reduce runs any action that
   * touches it, such as 1, 3 or 383.
   */
  SqlSelectParser state;

  // ========================== Helper Methods ==========================

  /**
   * Converts an expression and checks that its type is boolean, as required
   * for WHERE, HAVING and similar clauses.
   *
   * @param expr  The parsed expression node.
   * @param flags Parser flags.
   * @param sql   The SQL label passed to the converter.
   * @return The converted expression.
   * @throws SQLException if the result type is not a boolean.
   */
  private static final Object checkBooleanExpr(Object expr, int flags, String sql) throws SQLException {
    // Conversion comes first, so the type test sees the converted node rather than the raw parse
    // value, and any SQLException from Converter.convert leaves before the check.
    Object x = Converter.convert(expr, flags, sql);
    int tc = ValueConverter.getSqlType(x);
    // -80298029 is the driver's own boolean type code
    if (tc != Types.BIT && tc != -80298029) {
      // The message concatenates the unconverted expr, so it shows the node as the parser built
      // it, not the converted form that is returned on success.
      throw ErrorFactory.create("Syntax Error: Can't confirm whether " + expr + " is a boolean expression.", 0x42000);
    }
    return x;
  }

  /**
   * Assigns an alias to a row source or a table name.
   */
  private static final void applyAlias(Object tbl, String alias) throws SQLException {
    // A value of neither type passes through without change or error; this includes null, since
    // instanceof is false for null. The callers in actions 179 to 183 return the same object they
    // passed in, now possibly renamed.
    if (tbl instanceof AbstractRowSet2) {
      ((AbstractRowSet2) tbl).setName(alias);
    } else if (tbl instanceof ObjectName) {
      ((ObjectName) tbl).setAlias(alias);
    }
  }

  /**
   * Both operands go through unwrapSingle first, so a one-element Object[], such as the one action
   * 249 builds, is treated as its lone element. The parser's current error code and message are
   * forwarded on every call.
   */
  private Object evalBinary(int op, Object a, Object b) throws SQLException {
    return Converter.evaluate(op, unwrapSingle(a), unwrapSingle(b), state.getErrorCode(), state.getErrorMessage());
  }

  /**
   * Only an Object[] of length exactly one is opened: {5} becomes 5, while {}, {5, 6} and any
   * non-array value, null included, come back unchanged.
   */
  private static final Object unwrapSingle(Object val) {
    return (val instanceof Object[] && ((Object[]) val).length == 1) ? ((Object[]) val)[0] : val;
  }

  /**
   * Wraps a value into a {@link ColumnReference} node carrying the given label.
   */
  private static final ColumnReference toLiteral(Object val, String label) {
    ColumnReference lit;
    // A ColumnReference without an alias is reused and relabelled in place. An aliased one is not reused,
    // so its alias is not lost, and it is wrapped like any other value.
    if (val instanceof ColumnReference && ((ColumnReference) val).getAlias() == null) {
      lit = (ColumnReference) val;
    } else if (val == null) {
      // null becomes a ColumnReference with text and original "null" and no display value.
      lit = new ColumnReference("null");
      lit.setOriginal("null");
      lit.setDisplay(null);
    } else {
      // Any other value is stored twice: its toString text names the node, and setOriginal keeps
      // the object itself.
      lit = new ColumnReference(val.toString());
      lit.setOriginal(val);
    }
    // This runs on all three branches. For a reused node it writes the label into the caller's own
    // object rather than into a copy.
    lit.setAlias(label);
    return lit;
  }

  // ========================== Main Reduction Dispatcher ==========================

  public final ParseEntry reduce(int actno, ParserBase p, ObjectStack parseStack, int offset) throws Exception {
    // The action number selects one grammar production. Each case reads only the symbols whose
    // values it uses. Some cases read the ParseEntry itself instead of its value, to get its code,
    // key, start or end. The first argument of each returned ParseEntry is the nonterminal code,
    // and the second is the built value, which is null in the forms that stand for an omitted
    // optional part.
    switch (actno) {
      case 0:
      {
        // The value sits one below the top, so the last symbol of this production contributes
        // nothing. p.accept() is called before the final entry is built, which marks the parse as
        // accepted.
        ParseResult v = (ParseResult) ((ParseEntry) parseStack.get(offset - 1)).value;
        p.accept();
        return new ParseEntry(0, v);
      }

      case 1:
      {
        AbstractWriter v = (AbstractWriter) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A first statement opens a new ParseResult. Its type is the tokenizer mode at the moment
        // of this reduction, and later statements added by action 2 do not change it.
        ParseResult tmp = new ParseResult();
        tmp.type = state.tokenizer.mode;
        tmp.statements.add(v);
        return new ParseEntry(1, tmp);
      }

      case 2:
      {
        ParseResult v = (ParseResult) ((ParseEntry) parseStack.get(offset - 1)).value;
        AbstractWriter w = (AbstractWriter) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Later statements are appended to the same ParseResult in source order.
        v.statements.add(w);
        return new ParseEntry(1, v);
      }

      case 3:
      {
        AbstractWriter w = (AbstractWriter) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The alias symbol is read as a whole entry because its start and end positions are needed
        // to cut the statement text out of state.sql.
        ParseEntry tok = (ParseEntry) (parseStack.get(offset - 0));
        String alias = (String) (tok.value);
        w.alias = alias;
        // An end of zero or less means the token carries no position, so the whole SQL with a
        // trailing semicolon becomes the text.
        if (tok.end <= 0) {
          w.text = state.sql + ";";
        } else {
          // Otherwise the slice begins one character before the token start when start is
          // positive. For start 10 and end 25 the text is state.sql.substring(9, 25); for start 0
          // it is substring(0, 25).
          w.text = state.sql.substring(tok.start > 0 ? (tok.start - 1) : tok.start, tok.end);
        }

        ObjectArrayList alli = state.aliases;
        int curScope = state.scopeIndex;
        ObjectArrayList alist;
        // The scope is drained only when the list at scopeIndex is the last one, that is, when
        // scopes has exactly scopeIndex + 1 entries. Its node list and the alias list at the same
        // index are both removed, which keeps scopes and aliases the same length. Otherwise nodes
        // and subqueries are left as they were.
        if (state.scopes.size() == curScope + 1) {
          alist = (ObjectArrayList) state.scopes.removeAt(curScope);
          w.nodes = TreeNode.createArray(alist);
          // Sub-queries come from the alias list at the same index, so nodes and subqueries
          // describe the same scope.
          w.subqueries = ExprNode.fromList((ObjectArrayList) alli.removeAt(curScope));
        }

        return new ParseEntry(2, w);
      }

      case 4:
      {
        // Actions 4 to 37 each lift one finished statement to code 3 unchanged. The cast names the
        // class that production is expected to yield, so a value of another class fails here with
        // ClassCastException.
        SelectBuilder value = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 5:
      {
        InsertCommand value = (InsertCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 6:
      {
        CreateTableDescriptor value = (CreateTableDescriptor) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 7:
      {
        DropTableCommand value = (DropTableCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 8: {
        TableUpdateWriter value = (TableUpdateWriter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 9:
      {
        DeleteCommand value = (DeleteCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 10:
      {
        CreateIndexStatement value = (CreateIndexStatement) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 11:
      {
        DropIndexCommand value = (DropIndexCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 12:
      {
        DescribeCommand value = (DescribeCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 13:
      {
        CreateSchemaCommand value = (CreateSchemaCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 14:
      {
        CreateDatabaseCommand value = (CreateDatabaseCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 15:
      {
        DropSchemaCommand value = (DropSchemaCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 16:
      {
        TruncateDatabase value = (TruncateDatabase) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 17:
      {
        PackDatabaseCommand value = (PackDatabaseCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 18: {
        AddConstraintCommand value = (AddConstraintCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 19: {
        VacuumCommand value = (VacuumCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 20: {
        TruncateTableCommand value = (TruncateTableCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 21: {
        LockTableCommand value = (LockTableCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 22: {
        UnlockTableStatement value = (UnlockTableStatement) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 23: {
        DropSequenceStatement value = (DropSequenceStatement) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 24: {
        DropSequenceCommand value = (DropSequenceCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 25: {
        AlterSequenceCommand value = (AlterSequenceCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 26: {
        SetTransactionCommand value = (SetTransactionCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 27: {
        SetAutoCommitCommand value = (SetAutoCommitCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 28: {
        CommitCommand value = (CommitCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 29: {
        RollbackToSavepointCommand value = (RollbackToSavepointCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 30: {
        SavepointCommand value = (SavepointCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 31: {
        NamedSavepointCommand value = (NamedSavepointCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 32: {
        CommentMetadataRows value = (CommentMetadataRows) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 33: {
        GrantPrivilegeCommand value = (GrantPrivilegeCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 34: {
        ShowCommand value = (ShowCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 35: {
        // This production accepts any AbstractWriter, not one particular statement class.
        AbstractWriter value = (AbstractWriter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }

      case 36: {
        CreateTableAsCommand value = (CreateTableAsCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 37:
      {
        DropViewCommand value = (DropViewCommand) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(3, value);
      }
      case 38:
      {
        // The value is built without reading the stack, so every reduction yields a new, empty
        // CommentMetadataRows.
        CommentMetadataRows value = new CommentMetadataRows();
        return new ParseEntry(14, value);
      }
      case 39: {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object privArray = ((ParseEntry) parseStack.get(offset - 0)).value;
        // The second argument is passed uncast, so whatever the last symbol carried, null
        // included, reaches DeleteCommand as it is.
        DeleteCommand tmp = new DeleteCommand(name, privArray);
        return new ParseEntry(12, tmp);
      }
      case 40: {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Only the symbols three, one and zero below the top carry values used here. The name, the
        // column list and the value come from separate right-hand parts.
        TableUpdateWriter tmp = new TableUpdateWriter(name, columns, value);
        return new ParseEntry(13, tmp);
      }
      case 41:
      {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        ShowCommand tmp = new ShowCommand(columns);
        return new ParseEntry(38, tmp);
      }
      case 42:
      {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType options = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        DeclareVariableCommand tmp = new DeclareVariableCommand(columns, options);
        return new ParseEntry(39, tmp);
      }
      case 43:
      {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        String json = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The JSON text is parsed now, during the reduction, so malformed JSON fails the whole
        // statement at parse time. The third argument is true only when the bit of value 8 is set
        // in state.getErrorCode(): a code of 12 gives true and a code of 4 gives false.
        DeclareVariableCommand tmp = new DeclareVariableCommand(columns,
            JsonParser.parseValue(json, false, (state.getErrorCode() & 8) != 0));
        return new ParseEntry(39, tmp);
      }
      case 44: {
        Object[] item = (Object[]) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 44 and 45 follow the pattern used by every list in this switch. The first item
        // starts a new list with capacity 10, and each later reduction appends to that same list
        // object, skipping the separator one below the top.
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(item);
        return new ParseEntry(62, tmp);
      }

      case 45: {
        // The list is read two below the top, because the symbol at offset - 1 is the separator.
        // Items stay in source order because the left part is always reduced first.
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object[] item = (Object[]) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(item);
        return new ParseEntry(62, tmp);
      }

      case 46: {
        Object key = ((ParseEntry) parseStack.get(offset - 2)).value;
        Object val = ((ParseEntry) parseStack.get(offset - 0)).value;
        // A key built by action 49 as an indexed reference, opcode 1201, is split. The value is
        // wrapped together with the whole FunctionExpr into SqlFunction 246, and the key shrinks
        // to the name of the target's path. The wrap must happen before key is reassigned;
        // otherwise the SqlFunction would receive the bare name instead of the indexed form.
        if (key instanceof FunctionExpr && ((FunctionExpr) (key)).opcode == 1201)
        {
          FunctionExpr f = (FunctionExpr) (key);
          val = new SqlFunction(246, new Object[]{key, val});
          // The cast holds for FunctionExpr values from action 49, whose target is always a
          // ColumnReference, either created in its else branch or carried over from an earlier
          // 1201 node.
          key = ((ColumnReference) f.target).getPath().getName();
        }
        // A key list holding one name, with capacity 1. The result pair is {keys, val}, the same
        // shape that action 47 builds from an existing key list.
        ObjectArrayList keys = new ObjectArrayList(1);
        keys.add(key);
        Object[] tmp = new Object[]{keys, val};
        return new ParseEntry(64, tmp);
      }

      case 47: {
        // The existing key list three below the top is reused, not copied. The two symbols between
        // it and the value are not read.
        ObjectArrayList keys = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        Object val = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object[] tmp = new Object[]{keys, val};
        return new ParseEntry(64, tmp);
      }
      case 48:
      {
        String value = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(65, value);
      }
      case 49: {
        // Subscripts are flattened into one node. For name[1][2], the first reduction yields
        // FunctionExpr(1201, ColumnReference(name), {1}). The second reduction sees that node,
        // keeps its target and appends 2, which gives {1, 2} rather than a node nested inside
        // another.
        Object object = ((ParseEntry) parseStack.get(offset - 3)).value;
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object target;
        Object[] params;
        if (object instanceof FunctionExpr && ((FunctionExpr) object).opcode == 1201) {
          FunctionExpr f = (FunctionExpr) object;
          target = f.target;
          params = (Object[]) f.args;
          params = ArrayUtil.append(params, n);
        }
        else {
          // Without an earlier subscript, the object has to be a String, which becomes the
          // ColumnReference target.
          target = new ColumnReference((String) object);
          params = new Object[]{n};
        }
        FunctionExpr tmp = new FunctionExpr(1201, target, params);
        return new ParseEntry(65, tmp);
      }
      case 50:
      {
        String value = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(value);
        return new ParseEntry(63, tmp);
      }
      case 51:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String value = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(value);
        return new ParseEntry(63, tmp);
      }
      case 52: {
        DottedName u = (DottedName) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object w = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        // Each assignment is stored as a two-element array {DottedName, value}. Action 53 appends
        // further pairs, skipping the two symbols between the list and the name.
        tmp.add(new Object[]{u, w});
        return new ParseEntry(61, tmp);
      }
      case 53: {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 4)).value;
        DottedName u = (DottedName) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object w = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(new Object[]{u, w});
        return new ParseEntry(61, tmp);
      }
      case 54:
      {
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object[] negs = (Object[]) ((ParseEntry) parseStack.get(offset - 1)).value;
        Boolean forUpdate = (Boolean) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The ORDER values and sort keys are written straight into the SelectBuilder from below,
        // so this action mutates and returns that same object.
        select.orderValues = columns;
        select.sortKeys = negs;
        // FOR UPDATE is allowed only when options is null and selectList has at most one entry;
        // then commandType becomes 63. Any other combination throws, and a null forUpdate skips
        // the check entirely.
        if (forUpdate != null) {
          if (select.options == null && select.selectList.size() <= 1) select.commandType = 63;
          else throw ErrorFactory.create("Syntax Error: FOR UPDATE can only be used for one table.", 0x42000);
        }
        ObjectArrayList alli = state.aliases;
        int curScope = state.scopeIndex;
        ObjectArrayList alist;
        // The drain condition is the same as in action 3, but appendArray and extendWith add the
        // scope's nodes and sub-queries to those the builder may already hold, instead of
        // replacing them as action 63 does.
        if (state.scopes.size() == curScope + 1) {
          alist = (ObjectArrayList) state.scopes.removeAt(curScope);
          select.nodes = TreeNode.appendArray(select.nodes, alist);
          select.subqueries = ExprNode.extendWith(select.subqueries, (ObjectArrayList) alli.removeAt(curScope));
        }
        return new ParseEntry(17, select);
      }

      case 55:
      {
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(18, select);
      }
      case 56:
      {
        QueryClause j = (QueryClause) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A lone join clause is wrapped in a new SelectBuilder, so that it carries the same
        // nonterminal code, 18, as the plain select of action 55.
        SelectBuilder select = new SelectBuilder(j);
        return new ParseEntry(18, select);
      }
      case 57:
      {
        SelectBuilder lStat = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 1));
        SelectBuilder rStat = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The join kind is the middle entry's code, not its value, which is why the entry itself
        // is read.
        QueryClause joinClause = new QueryClause(lStat, flags.code, rStat);
        return new ParseEntry(19, joinClause);
      }

      case 58:
      {
        QueryClause lStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 1));
        SelectBuilder rStat = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Here the left clause already exists, so the right select is added to it and the same
        // QueryClause is returned. No new clause is created.
        lStat.addJoin(flags.code, rStat);
        return new ParseEntry(19, lStat);
      }
      case 59:
      {
        // The left clause sits three below the top, and one symbol between it and the join entry
        // is not read. A new QueryClause wraps the old one instead of extending it.
        QueryClause lStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 3)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 1));
        SelectBuilder rStat = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        QueryClause joinClause = new QueryClause(lStat, flags.code, rStat);
        return new ParseEntry(19, joinClause);
      }
      case 60:
      {
        QueryClause lStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 4)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 3));
        QueryClause rStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The right side is a whole QueryClause read one below the top. It is added to the left
        // clause as a nested join rather than being flattened into it.
        lStat.addNestedJoin(flags.code, rStat);
        return new ParseEntry(19, lStat);
      }
      case 61:
      {
        QueryClause lStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 5)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 3));
        QueryClause rStat = (QueryClause) ((ParseEntry) parseStack.get(offset - 1)).value;
        // Unlike action 60, this form builds a fresh QueryClause with both clauses as operands.
        QueryClause joinClause = new QueryClause(lStat, flags.code, rStat);
        return new ParseEntry(19, joinClause);
      }
      case 62:
      {
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(16, select);
      }
      case 63:
      {
        // setup receives the six values from offset - 5 down to offset - 0, and offset - 6 is not
        // read. The builder itself comes from offset - 7.
        SelectBuilder select = ((SelectBuilder) ((ParseEntry) parseStack.get(offset - 7)).value).setup(
            (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 5)).value,
            ((ParseEntry) parseStack.get(offset - 4)).value,
            (Object[]) ((ParseEntry) parseStack.get(offset - 3)).value,
            (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value,
            (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);

        ObjectArrayList alli = state.aliases;
        int curScope = state.scopeIndex;
        ObjectArrayList alist;
        // After setup, the current scope, when it is the last one, replaces nodes and subqueries
        // outright through createArray and fromList, where action 54 appends instead.
        if (state.scopes.size() == curScope + 1) {
          alist = (ObjectArrayList) state.scopes.removeAt(curScope);
          select.nodes = TreeNode.createArray(alist);
          select.subqueries = ExprNode.fromList((ObjectArrayList) alli.removeAt(curScope));
        }

        return new ParseEntry(16, select);
      }

      case 64:
      {
        ParseEntry select = (ParseEntry) (parseStack.get(offset - 4));
        Object function = ((ParseEntry) parseStack.get(offset - 3)).value;
        Object columns = ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectArrayList from = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object where = ((ParseEntry) parseStack.get(offset - 0)).value;
        // A bare query block: the function, the select list, the FROM list and the WHERE value go
        // to the constructor as read. Each may be null when its optional part produced null.
        SelectBuilder tmp = new SelectBuilder(function, columns, from, where);
        return new ParseEntry(15, tmp);
      }

      case 65:
      {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object tree = ((ParseEntry) parseStack.get(offset - 0)).value;
        // No column list is present, so null is passed; action 66 supplies one, read two below the
        // top.
        InsertCommand tmp = new InsertCommand(name, null, tree);
        return new ParseEntry(11, tmp);
      }
      case 66: {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object tree = ((ParseEntry) parseStack.get(offset - 0)).value;
        InsertCommand tmp = new InsertCommand(name, columns, tree);
        return new ParseEntry(11, tmp);
      }
      case 67: {
        // Actions 67 to 69 let the insert source be a row list, a SelectBuilder or a Parameter,
        // all under the same code 53. This is why InsertCommand receives an untyped Object.
        ObjectArrayList rows = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(53, rows);
      }
      case 68:
      {
        SelectBuilder selectBuilder = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(53, selectBuilder);
      }
      case 69: {
        Parameter identifier = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(53, identifier);
      }

      case 70:
      {
        Boolean ifExists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        DropSequenceCommand tmp = new DropSequenceCommand(name, ifExists);
        return new ParseEntry(29, tmp);
      }

      case 71:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectName seqName = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        HashTable options = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        // An options table holding key 128 is rejected, and the message names RESTART. A null
        // table, which action 73 returns when no options are given, passes.
        if (options != null && options.containsKey(128)) {
          throw ErrorFactory.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 0x42000);
        }
        DropSequenceStatement tmp = new DropSequenceStatement(seqName, exists, options);
        return new ParseEntry(28, tmp);
      }
      case 72:
      {
        ObjectName seqName = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        HashTable options = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The opposite rule applies here: key 126, which the message names START, may not appear.
        if (options != null && options.containsKey(126)) {
          throw ErrorFactory.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 0x42000);
        }
        AlterSequenceCommand tmp = new AlterSequenceCommand(seqName, options);
        return new ParseEntry(30, tmp);
      }
      case 73: {
        // No options gives a null table, not an empty one. Actions 71 and 72 test for null before
        // calling containsKey.
        return new ParseEntry(132, null);
      }
      case 74: {
        HashTable value = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(132, value);
      }
      case 75: {
        ParseEntry token = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Each option arrives as an entry whose key selects the option and whose value is its
        // argument. Actions 75 and 76 share one table and pass both parts to
        // SequenceOptions.setOption.
        HashTable options = new HashTable();
        SequenceOptions.setOption(options, token.key, token.value);
        return new ParseEntry(133, options);
      }

      case 76: {
        HashTable options = (HashTable) ((ParseEntry) parseStack.get(offset - 1)).value;
        ParseEntry token = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        SequenceOptions.setOption(options, token.key, token.value);
        return new ParseEntry(133, options);
      }
      case 77:
      {
        // Actions 77 to 84 hand one option entry up unchanged, so its key and value reach action
        // 75 or 76 as the option action built them.
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }
      case 78:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }
      case 79:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }
      case 80:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }

      case 81:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }

      case 82:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }

      case 83:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }

      case 84:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(131, value);
      }

      case 85:
      {
        // The entry one below the top is the keyword itself. It is read whole so that it can be
        // returned carrying a new value.
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        int[] t = DataType.getTypeCode((String) ((ParseEntry) parseStack.get(offset - 0)).value);
        // getTypeCode may return null for an unknown name. Only entries with t[0] equal to 1
        // and a JDBC SMALLINT, TINYINT, INTEGER or BIGINT code in t[1] are accepted. Anything else
        // is an error.
        if( t != null && t[0] == 1 && (
           t[1] == Types.SMALLINT ||
           t[1] == Types.TINYINT ||
           t[1] == Types.INTEGER ||
           t[1] == Types.BIGINT)
          ) {
          // The keyword entry is reused. Its value is replaced by the boxed JDBC code from t[1]
          // while its key stays, so a later setOption call sees that key paired with, for example,
          // Types.BIGINT.
          entry.value = new Integer(t[1]);
          return new ParseEntry(123, entry);
        }
        else throw ErrorFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 0x42000);
      }

      case 86:
      {
        // Actions 86 to 96 likewise reuse the keyword entry. They overwrite its value with the
        // number that follows it, or with null in the forms that have no number.
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(124, entry);
      }

      case 87:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(129, entry);
      }

      case 88:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(125, entry);
      }
      case 89: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        entry.value = null;
        return new ParseEntry(126, entry);
      }
      case 90:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(126, entry);
      }

      case 91:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        entry.value = null;
        return new ParseEntry(127, entry);
      }

      case 92:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(127, entry);
      }

      case 93:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        entry.value = null;
        return new ParseEntry(128, entry);
      }

      case 94:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 1));
        entry.value = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(128, entry);
      }

      case 95:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        entry.value = null;
        return new ParseEntry(130, entry);
      }

      case 96:
      {
        // Unlike actions 89, 91, 93 and 95, this form leaves the entry's value as it arrived.
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(130, entry);
      }
      case 97: {
        CommitCommand tmp = new CommitCommand();
        return new ParseEntry(33, tmp);
      }
      case 98: {
        // null stands for a rollback without a savepoint name; action 99 passes the name instead.
        RollbackToSavepointCommand tmp = new RollbackToSavepointCommand(null);
        return new ParseEntry(34, tmp);
      }
      case 99: {
        String savepoint = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        RollbackToSavepointCommand tmp = new RollbackToSavepointCommand(savepoint);
        return new ParseEntry(34, tmp);
      }
      case 100: {
        String savepoint = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        SavepointCommand tmp = new SavepointCommand(savepoint);
        return new ParseEntry(35, tmp);
      }
      case 101: {
        String savepoint = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        NamedSavepointCommand tmp = new NamedSavepointCommand(savepoint);
        return new ParseEntry(36, tmp);
      }

      case 102: {
        /* set transaction */
        HashTable value = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The option table is wrapped with code 134 here and with 135 in action 103. Action 104
        // passes null when there is no table.
        SetTransactionCommand tmp = new SetTransactionCommand(TxOptions.wrap(134, value));
        return new ParseEntry(31, tmp);
      }
      case 103: {
        /* start transaction */
        HashTable value = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        SetAutoCommitCommand tmp = new SetAutoCommitCommand(TxOptions.wrap(135, value));
        return new ParseEntry(32, tmp);
      }
      case 104: {
        /* start transaction */
        SetAutoCommitCommand tmp = new SetAutoCommitCommand(null);
        return new ParseEntry(32, tmp);
      }
      case 105: {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Transaction options collect like sequence options. Action 105 starts a table, action 106
        // adds to it past a separator, and TxOptions.addOption decides how each key and value are
        // stored.
        HashTable table = new HashTable();
        TxOptions.addOption(table, value.key, value.value);
        return new ParseEntry(134, table);
      }
      case 106:
      {
        HashTable table = (HashTable) ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        TxOptions.addOption(table, value.key, value.value);
        return new ParseEntry(134, table);
      }
      case 107: {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(135, value);
      }
      case 108:
      {
        ParseEntry value = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(135, value);
      }
      case 109: {
        // Actions 109 to 112 each yield an inner entry built with 136 and a distinct power of two:
        // 1, 2, 4 or 8.
        ParseEntry entry = new ParseEntry(136, new Integer(1));
        return new ParseEntry(136, entry);
      }
      case 110: {
        ParseEntry entry = new ParseEntry(136, new Integer(2));
        return new ParseEntry(136, entry);
      }
      case 111: {
        ParseEntry entry = new ParseEntry(136, new Integer(4));
        return new ParseEntry(136, entry);
      }
      case 112: {
        ParseEntry entry = new ParseEntry(136, new Integer(8));
        return new ParseEntry(136, entry);
      }

      case 113: {
        // Actions 113 and 114 build an inner entry with 143 and either Boolean.TRUE or
        // Boolean.FALSE, wrapped in an outer entry of code 137.
        ParseEntry entry = new ParseEntry(143, Boolean.TRUE);
        return new ParseEntry(137, entry);
      }
      case 114: {
        ParseEntry entry = new ParseEntry(143, Boolean.FALSE);
        return new ParseEntry(137, entry);
      }

      case 115:
      {
        String action = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectArrayList to = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        // Without an object, null is passed; action 116 reads a Parameter five below the top
        // instead.
        GrantPrivilegeCommand tmp = new GrantPrivilegeCommand(null, action, to);
        return new ParseEntry(37, tmp);
      }

      case 116:
      {
        Parameter object = (Parameter) ((ParseEntry) parseStack.get(offset - 5)).value;
        String action = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectArrayList to = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        GrantPrivilegeCommand tmp = new GrantPrivilegeCommand(object, action, to);
        return new ParseEntry(37, tmp);
      }

      case 117:
      {
        // Actions 117 and 118 both give null, so later code cannot tell these two forms apart.
        // Action 119 gives the list found one below the top.
        return new ParseEntry(119, null);
      }

      case 118:
      {
        return new ParseEntry(119, null);
      }
      case 119:
      {
        ObjectArrayList value = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        return new ParseEntry(119, value);
      }
      case 120: {
        Parameter v = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(v);
        return new ParseEntry(118, tmp);
      }
      case 121: {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Parameter v = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(v);
        return new ParseEntry(118, tmp);
      }
      case 122: {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        DropTableCommand tmp = new DropTableCommand(name, exists);
        return new ParseEntry(5, tmp);
      }
      case 123:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 3));
        Boolean ifNotExists = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object col = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Without a column block, the two list slots are null and the last symbol's value goes in
        // the sixth slot instead. Actions 124 and 125 fill the lists.
        CreateTableDescriptor tmp = new CreateTableDescriptor(type, tblName, ifNotExists, null, null, col);
        return new ParseEntry(4, tmp);
      }
      case 124:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 5));
        Boolean ifNotExists = (Boolean) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 3)).value;
        // Slot 0 of this two-element array holds the column DataTypes and slot 1 holds the table
        // constraints; slot 1 stays null when no constraint was declared.
        ObjectArrayList[] tmp = (ObjectArrayList[]) ((ParseEntry) parseStack.get(offset - 1)).value;
        CreateTableDescriptor tmp2 = new CreateTableDescriptor(type, tblName, ifNotExists, tmp[0], tmp[1], null);
        return new ParseEntry(4, tmp2);
      }

      case 125:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 6));
        Boolean ifNotExists = (Boolean) ((ParseEntry) parseStack.get(offset - 5)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList[] tmp = (ObjectArrayList[]) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object part = ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateTableDescriptor tmp2 = new CreateTableDescriptor(type, tblName, ifNotExists, tmp[0], tmp[1], part);
        return new ParseEntry(4, tmp2);
      }
      case 126:
      {
        DottedName colName = (DottedName) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The first column starts the array, with a new DataType list in slot 0 and null in slot
        // 1. Action 128 creates the constraint list only when the first constraint arrives.
        ObjectArrayList[] tmp = new ObjectArrayList[]{new ObjectArrayList(10), null};
        // The column name is stored in the DataType itself, so each entry in slot 0 carries its
        // own name.
        dt.setDescription(colName);
        tmp[0].add(dt);
        return new ParseEntry(81, tmp);
      }
      case 127:
      {
        ObjectArrayList[] tmp = (ObjectArrayList[]) ((ParseEntry) parseStack.get(offset - 3)).value;
        DottedName colName = (DottedName) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        dt.setDescription(colName);
        tmp[0].add(dt);
        return new ParseEntry(81, tmp);
      }
      case 128:
      {
        ObjectArrayList[] tmp = (ObjectArrayList[]) ((ParseEntry) parseStack.get(offset - 2)).value;
        TableConstraint con = (TableConstraint) ((ParseEntry) parseStack.get(offset - 0)).value;
        if (tmp[1] == null) tmp[1] = new ObjectArrayList();
        tmp[1].add(con);
        return new ParseEntry(81, tmp);
      }
      case 129: {
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(69, select);
      }
      case 130: {
        Parameter identifier = ((Parameter) ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(69, identifier);
      }
      case 131: {
        // Actions 131 to 146 lift the whole token entry, not its value, so later actions can still
        // read its code, key and positions.
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 132: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 133: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }

      case 134: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }

      case 135: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 136: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 137:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 138:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 139:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 140:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }

      case 141:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 142: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 143: {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 144:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }

      case 145:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }

      case 146:
      {
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 0));
        return new ParseEntry(43, entry);
      }
      case 147: {
        String collation = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(44, collation);
      }
      case 148: {
        // Here the collation is held one level deeper, as the value of the entry that is itself
        // the symbol's value.
        String collation = (String) (((ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value).value);
        return new ParseEntry(44, collation);
      }
      case 149: {
        String engine = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(45, engine);
      }
      case 150: {
        Object engine = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Only a ColumnReference is accepted here. Its path name, rather than the ColumnReference itself, becomes
        // the value.
        if (engine instanceof ColumnReference)
          engine = ((ColumnReference) engine).getPath().getName();
        else throw ErrorFactory.create("Syntax Error: {v 'columnName'} should be used as column name", 0x42000);
        return new ParseEntry(45, engine);
      }
      case 151:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A dotted name starts with one part. Action 152 adds each further part to the same
        // DottedName, so a.b.c arrives as one object with three parts.
        DottedName tmp = new DottedName(name);
        return new ParseEntry(46, tmp);
      }
      case 152:
      {
        DottedName tmp = (DottedName) ((ParseEntry) parseStack.get(offset - 2)).value;
        String value = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.addPart(value);
        return new ParseEntry(46, tmp);
      }

      case 153:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(name);
        return new ParseEntry(77, tmp);
      }

      case 154:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String value = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(value);
        return new ParseEntry(77, tmp);
      }

      case 155:
      {
        Object name = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(70, name);
      }

      case 156: {
        Object tbl = ((ParseEntry) parseStack.get(offset - 1)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The alias is attached as the label of a ColumnReference built from the table value. See
        // toLiteral for when a new ColumnReference is created.
        ColumnReference tmp = toLiteral(tbl, alias);
        return new ParseEntry(70, tmp);
      }
      case 157: {
        Object tbl = ((ParseEntry) parseStack.get(offset - 2)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // This is the same as action 156, with one symbol between the value and the alias.
        ColumnReference tmp = toLiteral(tbl, alias);
        return new ParseEntry(70, tmp);
      }

      case 158:
      {
        // This form yields an empty String array rather than null; action 159 yields a one-element
        // array for a single name.
        String[] columnNames = new String[0];
        return new ParseEntry(70, columnNames);
      }

      case 159:
      {
        String columnName = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        String[] column = {columnName};
        return new ParseEntry(70, column);
      }

      case 160:
      {
        Boolean direction = (Boolean) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(84, direction);
      }

      case 161:
      {
        ObjectArrayList direction = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        return new ParseEntry(84, direction);
      }

      case 162:
      {
        // This form yields Boolean.FALSE without reading the stack, whereas actions 160 and 161
        // pass a value through.
        Boolean direction = Boolean.FALSE;
        return new ParseEntry(84, direction);
      }

      case 163:
      {
        return new ParseEntry(47, null);
      }

      case 164:
      {
        Boolean direction = Boolean.TRUE;
        return new ParseEntry(47, direction);
      }

      case 165:
      {
        return new ParseEntry(85, null);
      }

      case 166:
      {
        // Actions 165 to 167 encode TOP in three ways: null for none, a Number for a row count,
        // and a one-element Object[] holding the number for a percentage. The array shape alone
        // marks the percent form.
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(85, n);
      }

      case 167:
      {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The test uses intValue, so fractions are truncated first: 100.5 becomes 100 and passes,
        // and -0.5 becomes 0 and passes, while 101 or -1 throws.
        if (n.intValue() >= 0 && n.intValue() <= 100) {
          return new ParseEntry(85, new Object[]{n});
        }
        throw ErrorFactory.create("Syntax Error: n of 'top n percent' should between 0~100.", 0x42000);
      }

      case 168:
      {
        Object obj = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(obj);
        return new ParseEntry(78, tmp);
      }

      case 169:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object obj = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(obj);
        return new ParseEntry(78, tmp);
      }

      case 170:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Both single-name forms, actions 170 and 171, build an ObjectName from the name alone.
        ObjectName curObj = new ObjectName(name);
        return new ParseEntry(72, curObj);
      }

      case 171: {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectName curObj = new ObjectName(name);
        return new ParseEntry(72, curObj);
      }
      case 172:
      {
        String catalog = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        String schema = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The catalog word _CURRENT_, in any letter case, becomes null, which leaves the catalog
        // unspecified in the ObjectName.
        if (catalog.equalsIgnoreCase("_CURRENT_")) catalog = null;
        ObjectName curObj = new ObjectName(catalog, schema, name, null);
        return new ParseEntry(72, curObj);
      }

      case 173: {
        String schema = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The same rule applies to the schema in the two-part form, and the catalog is always null
        // here.
        if (schema.equalsIgnoreCase("_CURRENT_")) schema = null;
        ObjectName curObj = new ObjectName(null, schema, name, null);
        return new ParseEntry(72, curObj);
      }
      case 174:
      {
        // An ObjectName from action 174, a TableReference from 175, a FunctionCall from 176 and a
        // ValuesStatement from 177 all share code 74, so the action that consumes code 74 receives
        // one of several classes.
        ObjectName curObj = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(74, curObj);
      }

      case 175: {
        // The reference is the position of the last node in the current scope list, and only
        // action 384 adds to these lists in this switch. With three nodes in that list the index
        // is 2; with none it is -1. The list at scopeIndex must already exist, or getElement
        // fails.
        TableReference ref = new TableReference((((ObjectArrayList) state.scopes.getElement(state.scopeIndex))).size() - 1,
                                    state.getErrorInfo()
                                    );
        return new ParseEntry(74, ref);
      }

      case 176: {
        FunctionCall fc = (FunctionCall) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The existing FunctionCall is marked distinct in place and passed up, without a copy.
        fc.distinct = true;
        return new ParseEntry(74, fc);
      }
      case 177:
      {
        ObjectArrayList nameValuePairs = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 6)).value;
        String rowName = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The name-value pairs come from six below the top, apart from the row name and columns.
        // The parser's error info and message are passed to the constructor as well.
        ValuesStatement tmp = new ValuesStatement(rowName, columns, nameValuePairs,
            state.getErrorInfo(), state.getErrorMessage());

        return new ParseEntry(74, tmp);
      }
      case 178: {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(73, name);
      }

      case 179:
      {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // applyAlias changes the ObjectName in place, and the same object is passed up with its
        // alias set.
        applyAlias(name, alias);
        return new ParseEntry(73, name);
      }

      case 180:
      {
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 2)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        applyAlias(name, alias);
        return new ParseEntry(73, name);
      }

      case 181:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(75, result);
      }

      case 182:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 1)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Here the source may be any value. applyAlias renames an AbstractRowSet2, aliases an
        // ObjectName and leaves anything else unchanged.
        applyAlias(result, alias);
        return new ParseEntry(75, result);
      }

      case 183: {
        Object result = ((ParseEntry) parseStack.get(offset - 2)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        applyAlias(result, alias);
        return new ParseEntry(75, result);
      }

      case 184:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 11)).value;
        String fName = (String) ((ParseEntry) parseStack.get(offset - 8)).value;
        Object fInValues = ((ParseEntry) parseStack.get(offset - 6)).value;
        Object values = ((ParseEntry) parseStack.get(offset - 3)).value;
        String vName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 184 and 185 differ only by one symbol between the source and the field name, so
        // every offset shifts by one. Both build the same PivotStatement.
        PivotStatement pivot = new PivotStatement(result, fName, fInValues, values, vName, state.getErrorInfo());
        return new ParseEntry(75, pivot);
      }

      case 185:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 10)).value;
        String fName = (String) ((ParseEntry) parseStack.get(offset - 7)).value;
        Object fInValues = ((ParseEntry) parseStack.get(offset - 5)).value;
        Object values = ((ParseEntry) parseStack.get(offset - 2)).value;
        String vName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        PivotStatement pivot = new PivotStatement(result, fName, fInValues, values, vName, state.getErrorInfo());
        return new ParseEntry(75, pivot);
      }
      case 186:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 12)).value;
        DottedName fName = (DottedName) ((ParseEntry) parseStack.get(offset - 9)).value;
        DottedName vName = (DottedName) ((ParseEntry) parseStack.get(offset - 7)).value;
        ObjectArrayList limits = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 4)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 186 and 187 likewise differ by one symbol. The field and value names arrive as
        // DottedName objects and the limits as a list.
        SequenceResultSet seq = new SequenceResultSet(result, fName, vName, limits, alias,
            state.getErrorInfo());
        return new ParseEntry(75, seq);
      }

      case 187:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 11)).value;
        DottedName fName = (DottedName) ((ParseEntry) parseStack.get(offset - 8)).value;
        DottedName vName = (DottedName) ((ParseEntry) parseStack.get(offset - 6)).value;
        ObjectArrayList limits = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        String alias = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        SequenceResultSet seq = new SequenceResultSet(result, fName, vName, limits, alias,
            state.getErrorInfo());
        return new ParseEntry(75, seq);
      }

      case 188:
      {
        Object result = ((ParseEntry) parseStack.get(offset - 3)).value;
        ParseEntry distinct = (ParseEntry) (parseStack.get(offset - 2));
        Object result2 = ((ParseEntry) parseStack.get(offset - 1)).value;
        Object filter = ((ParseEntry) parseStack.get(offset - 0)).value;
        // The modifier entry supplies two things: its code as the kind, and a flag that is true
        // only when its value is the Boolean.TRUE constant itself. A value of null or FALSE yields
        // false.
        FunctionCall fc = new FunctionCall(result, result2, distinct.code, distinct.value == Boolean.TRUE, filter);
        return new ParseEntry(60, fc);
      }

      case 189:
      {
        // This is the same as action 188, except that the first value must already be a
        // FunctionCall.
        FunctionCall result = (FunctionCall) ((ParseEntry) parseStack.get(offset - 3)).value;
        ParseEntry distinct = (ParseEntry) (parseStack.get(offset - 2));
        Object result2 = ((ParseEntry) parseStack.get(offset - 1)).value;
        Object filter = ((ParseEntry) parseStack.get(offset - 0)).value;
        FunctionCall fc = new FunctionCall(result, result2, distinct.code, distinct.value == Boolean.TRUE, filter);
        return new ParseEntry(60, fc);
      }

      case 190:
      {
        return new ParseEntry(59, null);
      }

      case 191:
      {
        Object exp = ((ParseEntry) parseStack.get(offset - 0)).value;
        // A filter expression has to be boolean. checkBooleanExpr converts it and throws
        // otherwise, so a non-boolean filter stops the parse here.
        Object tc = checkBooleanExpr(exp, state.getErrorCode(), state.getErrorMessage());
        return new ParseEntry(59, tc);
      }

      case 192:
      {
        ObjectArrayList l = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        return new ParseEntry(59, l);
      }

      case 193:
      {
        Object partition_by_clause = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(76, partition_by_clause);
      }

      case 194:
      {
        FunctionCall partition_by_clause = (FunctionCall) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(76, partition_by_clause);
      }

      case 195:
      {
        Object group_by_item = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(group_by_item);
        return new ParseEntry(80, tmp);
      }

      case 196:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object group_by_item = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(group_by_item);
        return new ParseEntry(80, tmp);
      }
      case 197:
      {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(value);
        return new ParseEntry(90, tmp);
      }

      case 198:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(value);
        return new ParseEntry(90, tmp);
      }

      case 199:
      {
        Object v = ((ParseEntry) parseStack.get(offset - 0)).value;
        // The value is converted as soon as it is reduced, with the parser's current error code
        // and message, and the converted form is what is passed up.
        v = Converter.convert(v, state.getErrorCode(), state.getErrorMessage());
        return new ParseEntry(89, v);
      }
      case 200: {
        // Actions 200 to 207 each apply one column modifier to the DataType from below and return
        // that same object. Modifiers therefore accumulate in source order, and a later one
        // overwrites an earlier setting of the same property.
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(66, dt);
      }
      case 201: {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 1)).value;
        // columnNoNulls is 0 in java.sql.ResultSetMetaData, the same value that action 205 writes
        // as a literal. Action 204 writes 1, which is columnNullable.
        dt.setNullable(java.sql.ResultSetMetaData.columnNoNulls);
        return new ParseEntry(66, dt);
      }
      case 202:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 1)).value;
        dt.setSigned(true);
        return new ParseEntry(66, dt);
      }

      case 203:
      {
        // The option value two below the top is stored with setValue, and its type is not checked
        // here.
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object opt = ((ParseEntry) parseStack.get(offset - 0)).value;
        dt.setValue(opt);
        return new ParseEntry(66, dt);
      }

      case 204:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 1)).value;
        dt.setNullable(1);
        return new ParseEntry(66, dt);
      }

      case 205:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 2)).value;
        dt.setNullable(0);
        return new ParseEntry(66, dt);
      }

      case 206: {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 1)).value;
        dt.setReadOnly(true);
        return new ParseEntry(66, dt);
      }

      case 207:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 2)).value;
        // The comment text on top is stored on the DataType; the symbol between it and the
        // DataType is not read.
        String comment = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        dt.setComment(comment);
        return new ParseEntry(66, dt);
      }
      case 208:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(68, dt);
      }

      case 209:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 2)).value;
        // A dimension with no size is recorded as -1.
        dt.addDimension(-1);
        return new ParseEntry(68, dt);
      }

      case 210:
      {
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 3)).value;
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The check runs on intValue, so 0.5 truncates to 0 and is rejected, while 2.7 becomes 2
        // and is accepted.
        if (n.intValue() <= 0)
          throw ErrorFactory.create("The dimension of array can not be " + n + ".", 0x42000);
        dt.addDimension(n.intValue());
        return new ParseEntry(68, dt);
      }

      case 211:
      {
        // Actions 211 to 216 choose a DataType.create overload by the values the production
        // carries: none, a size, a size and a scale, a string with a false or true flag, or a
        // string and a number.
        DataType dt = DataType.create((DottedName) ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(67, dt);
      }

      case 212:
      {
        DataType dt = DataType.create((DottedName) ((ParseEntry) parseStack.get(offset - 3)).value,
                                              ((Number) ((ParseEntry) parseStack.get(offset - 1)).value).intValue());
        return new ParseEntry(67, dt);
      }
      case 213: {
        DottedName result = (DottedName) ((ParseEntry) parseStack.get(offset - 5)).value;
        Number size = (Number) ((ParseEntry) parseStack.get(offset - 3)).value;
        Number scale = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        // Size and scale are narrowed with intValue before the call, so 10.9 becomes 10.
        DataType dt = DataType.create(result, size.intValue(), scale.intValue());
        return new ParseEntry(67, dt);
      }
      case 214: {
        DataType dt = DataType.create( (DottedName) ((ParseEntry) parseStack.get(offset - 3)).value,
            (String) ((ParseEntry) parseStack.get(offset - 1)).value, false);

        return new ParseEntry(67, dt);
      }
      case 215:
      {
        DataType dt = DataType.create( (DottedName) ((ParseEntry) parseStack.get(offset - 3)).value,
            (String) ((ParseEntry) parseStack.get(offset - 1)).value, true);

        return new ParseEntry(67, dt);
      }
      case 216:
      {
        DataType dt = DataType.create((DottedName) ((ParseEntry) parseStack.get(offset - 5)).value,
            (String) ((ParseEntry) parseStack.get(offset - 3)).value,
            ((Number) ((ParseEntry) parseStack.get(offset - 1)).value).intValue());
        return new ParseEntry(67, dt);
      }

      case 217:
      {
        return new ParseEntry(54, null);
      }

      case 218:
      {
        Object exp = ((ParseEntry) parseStack.get(offset - 0)).value;
        // WHERE-style conditions, here and in action 230, are converted and type-checked, so a
        // non-boolean condition fails with the checkBooleanExpr error.
        exp = checkBooleanExpr(exp, state.getErrorCode(), state.getErrorMessage());
        return new ParseEntry(54, exp);
      }

      case 219:
      {
        return new ParseEntry(50, null);
      }

      case 220:
      {
        // The grouping can be a list of items or a single string, both under code 50, and action
        // 219 gives null.
        ObjectArrayList list = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(50, list);
      }

      case 221:
      {
        String cols = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(50, cols);
      }

      case 222:
      {
        String itemOfGroup = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(itemOfGroup);
        return new ParseEntry(51, tmp);
      }

      case 223:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String itemOfGroup = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(itemOfGroup);
        return new ParseEntry(51, tmp);
      }

      case 224:
      {
        return new ParseEntry(48, null);
      }

      case 225:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(48, tmp);
      }

      case 226:
      {
        return new ParseEntry(56, null);
      }

      case 227:
      {
        // Distinct is three-valued: null from action 226, TRUE from action 227 and FALSE from
        // action 228.
        Boolean distinctValue = Boolean.TRUE;
        return new ParseEntry(56, distinctValue);
      }
      case 228:
      {
        Boolean distinctValue = Boolean.FALSE;
        return new ParseEntry(56, distinctValue);
      }
      case 229:
      {
        return new ParseEntry(55, null);
      }

      case 230:
      {
        Object exp = ((ParseEntry) parseStack.get(offset - 0)).value;
        exp = checkBooleanExpr(exp, state.getErrorCode(), state.getErrorMessage());
        return new ParseEntry(55, exp);
      }
      case 231:
      {
        return new ParseEntry(52, null);
      }

      case 232:
      {
        Object sortKey = ((ParseEntry) parseStack.get(offset - 5)).value;
        ParseEntry desc = (ParseEntry) (parseStack.get(offset - 4));
        Boolean o1 = Boolean.TRUE;
        Object o2 = ((ParseEntry) parseStack.get(offset - 2)).value;
        Object o3 = ((ParseEntry) parseStack.get(offset - 0)).value;

        // Each sort specification is a five-element array. It holds the key; a descending flag,
        // TRUE when the desc entry's code is nonzero and null when it is 0; a fixed flag, TRUE in
        // actions 232 and 234 and FALSE in 233 and 235; and two further values.
        Object[] negs = new Object[]{
            sortKey,
            desc.code == 0 ? null : Boolean.TRUE,
            o1,
            o2,
            o3,
        };
        return new ParseEntry(52, negs);
      }

      case 233:
      {
        Object sortKey = ((ParseEntry) parseStack.get(offset - 5)).value;
        ParseEntry desc = (ParseEntry) (parseStack.get(offset - 4));
        Boolean o1 = Boolean.FALSE;
        // The FALSE form reads o2 three below the top instead of two, while o3 is on top in both
        // forms.
        Object o2 = ((ParseEntry) parseStack.get(offset - 3)).value;
        Object o3 = ((ParseEntry) parseStack.get(offset - 0)).value;

        Object[] negs = new Object[]{
            sortKey,
            desc.code == 0 ? null : Boolean.TRUE,
            o1,
            o2,
            o3,
        };
        return new ParseEntry(52, negs);
      }

      case 234:
      {
        // Actions 234 and 235 build the same array with a null key.
        ParseEntry desc = (ParseEntry) (parseStack.get(offset - 4));
        Boolean o1 = Boolean.TRUE;
        Object o2 = ((ParseEntry) parseStack.get(offset - 2)).value;
        Object o3 = ((ParseEntry) parseStack.get(offset - 0)).value;

        Object[] negs = new Object[]{
            null,
            desc.code == 0 ? null : Boolean.TRUE,
            o1,
            o2,
            o3,
        };
        return new ParseEntry(52, negs);
      }

      case 235:
      {
        ParseEntry desc = (ParseEntry) (parseStack.get(offset - 4));
        Boolean o1 = Boolean.FALSE;
        Object o2 = ((ParseEntry) parseStack.get(offset - 3)).value;
        Object o3 = ((ParseEntry) parseStack.get(offset - 0)).value;

        Object[] negs = new Object[]{
            null,
            desc.code == 0 ? null : Boolean.TRUE,
            o1,
            o2,
            o3,
        };
        return new ParseEntry(52, negs);
      }

      case 236:
      {
        return new ParseEntry(49, null);
      }

      case 237:
      {
        ObjectArrayList colName = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(49, colName);
      }

      case 238:
      {
        return new ParseEntry(57, null);
      }

      case 239: {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Limits are {first, second} pairs. One number gives {null, n}, and two give {n1, n2} in
        // source order. Actions 241 and 242 do the same with Parameter values.
        Object[] tmp = new Object[]{null, n};
        return new ParseEntry(57, tmp);
      }

      case 240: {
        Number n1 = (Number) ((ParseEntry) parseStack.get(offset - 2)).value;
        Number n2 = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        Object[] tmp = new Object[]{n1, n2};
        return new ParseEntry(57, tmp);
      }

      case 241: {
        Parameter id_ = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        Object[] tmp = new Object[]{null, id_};
        return new ParseEntry(57, tmp);
      }

      case 242: {
        Parameter id1 = (Parameter) ((ParseEntry) parseStack.get(offset - 2)).value;
        Parameter id2 = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        Object[] tmp = new Object[]{id1, id2};
        return new ParseEntry(57, tmp);
      }

      case 243: {
        return new ParseEntry(58, null);
      }

      case 244: {
        // This flag is null when action 243 applies and TRUE here; it is never FALSE.
        Boolean flag = Boolean.TRUE;
        return new ParseEntry(58, flag);
      }

      case 245:
      {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(value);
        return new ParseEntry(92, tmp);
      }

      case 246:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(value);
        return new ParseEntry(92, tmp);
      }

      case 247:
      {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(91, value);
      }

      case 248:
      {
        // The value one below the top passes through unchanged, so the surrounding symbols leave
        // no node of their own.
        Object value = ((ParseEntry) parseStack.get(offset - 1)).value;
        return new ParseEntry(91, value);
      }

      case 249:
      {
        Object value = ((ParseEntry) parseStack.get(offset - 1)).value;
        // Wrapping the value in a one-element array sets it apart from the bare form of action
        // 248. unwrapSingle in evalBinary and in the IN actions opens it again, so as an operand
        // it acts as the value itself.
        Object[] tmp = new Object[]{value};
        return new ParseEntry(91, tmp);
      }

      case 250:
      {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, n);
      }

      case 251: {
        String s = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, s);
      }

      case 252: {
        DottedName id = (DottedName) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A dotted identifier is turned into a ColumnReference built from the whole DottedName.
        ColumnReference literal = new ColumnReference(id);
        return new ParseEntry(93, literal);
      }

      case 253:
      {
        Object val = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, val);
      }
      case 254: {
        return new ParseEntry(93, null);
      }

      case 255: {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, value);
      }

      case 256:
      {
        Parameter id_ = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, id_);
      }
      case 257: {
        ObjectArrayList params = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        // A one-element list yields the element itself; otherwise the whole list becomes an
        // Object[], so [a, b] gives {a, b}. An empty list also becomes an array, of length zero.
        Object result = params.size() == 1 ? params.getElement(0) : params.toArray();
        return new ParseEntry(93, result);
      }

      case 258: {
        ObjectArrayList params = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The list is turned into the argument array of SqlFunction -2.
        SqlFunction fn = new SqlFunction(-2, params.toArray());
        return new ParseEntry(93, fn);
      }
      case 259:
      {
        // Actions 259 to 266 fold a binary operator with a fixed opcode through evalBinary, and
        // Converter.evaluate decides what comes back for the given operands.
        Object exp = evalBinary(1051, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }
      case 260: {
        Object exp = evalBinary(1061, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 261: {
        Object exp = evalBinary(1062, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 262: {
        Object exp = evalBinary(1052, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 263:
      {
        Object exp = evalBinary(1053, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 264:
      {
        Object exp = evalBinary(1054, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 265:
      {
        Object exp = evalBinary(1055, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 266: {
        Object exp = evalBinary(1036, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 267:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 267 to 269 take the opcode from the operator entry's code rather than fixing it,
        // so one production covers several operators.
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(93, exp);
      }

      case 268:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(93, exp);
      }

      case 269:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(93, exp);
      }

      case 270: {
        Object exp = evalBinary(1042, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 271: {
        Object exp = evalBinary(1043, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 272: {
        // Actions 272, 273 and 275 apply a fixed unary opcode through Converter.unary, and action
        // 274 passes the operand unchanged.
        Object exp = Converter.unary(1041, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, exp);
      }

      case 273:
      {
        Object op = Converter.unary(1026, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, op);
      }

      case 274:
      {
        Object op = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, op);
      }

      case 275:
      {
        Object op = Converter.unary(1058, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(93, op);
      }

      case 276:
      {
        Object obj = ((ParseEntry) parseStack.get(offset - 2)).value;
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        // A null flag selects opcode 1077, and any non-null Boolean, TRUE or FALSE, selects 1076.
        Object op = Converter.unary((not == null ? 1077 : 1076), obj);
        return new ParseEntry(93, op);
      }

      case 277:
      {
        Object expr = ((ParseEntry) parseStack.get(offset - 2)).value;
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;

        // The left side is unwrapped, and any array left over, such as one with two or more
        // elements, is rejected. A one-element array {a} is accepted as a.
        expr = unwrapSingle(expr);
        if(expr instanceof Object[]) throw ErrorFactory.create("Syntax Error on IN expression.", 0x42000);
        value = unwrapSingle(value);
        // A sub-query node is switched to opcode 1081 in place before it becomes the IN list. The
        // same ExprNode was also added to the enclosing alias list by action 384, so that entry
        // changes with it.
        if( value instanceof ExprNode) ((ExprNode)value).opcode = 1081;

        FunctionExpr fn = FunctionExpr.ofIn(expr, not, value);

        return new ParseEntry(93, fn);
      }

      case 278: {
        Object expr = ((ParseEntry) parseStack.get(offset - 3)).value;
        Boolean select = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        expr = unwrapSingle(expr);
        if(expr instanceof Object[]) throw ErrorFactory.create("Syntax Error on IN expression.", 0x42000);
        Object fn = select== null ? Boolean.FALSE: Boolean.TRUE;
        return new ParseEntry(93, fn);
      }

      case 279: {
        Object expr = ((ParseEntry) parseStack.get(offset - 3)).value;
        ParseEntry access = (ParseEntry) (parseStack.get(offset - 2));
        Object select = ((ParseEntry) parseStack.get(offset - 1)).value;
        Character esc = (Character) ((ParseEntry) parseStack.get(offset - 0)).value;

        // The operator entry supplies both its code and its value to FunctionExpr.ofLike, and the
        // value must be a Boolean or null for the cast to succeed.
        FunctionExpr fn = FunctionExpr.ofLike( access.code, expr, select, esc,
          (Boolean) access.value);
        return new ParseEntry(93, fn);
      }

      case 280: {
        Object op = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, op);
      }

      case 281:
      {
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 7)).value;
        // Actions 281 and 282 read different layouts. Action 281 takes the flag seven below the
        // top and passes Boolean.TRUE last, while action 282 takes all four values from the top
        // five positions and passes null last.
        Object fn = FunctionExpr.ofBetween(
            ((ParseEntry) parseStack.get(offset - 5)).value,
            not, ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value, Boolean.TRUE);
        return new ParseEntry(93, fn);
      }

      case 282: {
        Object fn = FunctionExpr.ofBetween(
            ((ParseEntry) parseStack.get(offset - 4)).value,
            (Boolean) ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value, null);
        return new ParseEntry(93, fn);
      }

      case 283: {
        // The sub-query node passes through unchanged, keeping whatever opcode it has.
        ExprNode op = (ExprNode) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(93, op);
      }

      case 284:
      {
        Boolean access = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ExprNode op = (ExprNode) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The sub-query's opcode is set to 1082 in place, and the node is then wrapped in a
        // FunctionExpr with the same opcode and the Boolean from below.
        op.opcode = 1082;
        FunctionExpr fn = new FunctionExpr(1082, access, op);
        return new ParseEntry(93, fn);
      }
      case 285: {
        ExprNode op = (ExprNode) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 285 and 286 only retag the sub-query node, with 1083 or 1084, and pass the same
        // object up.
        op.opcode = 1083;
        return new ParseEntry(93, op);
      }
      case 286: {
        ExprNode op = (ExprNode) ((ParseEntry) parseStack.get(offset - 0)).value;
        op.opcode = 1084;
        return new ParseEntry(93, op);
      }
      case 287:
      {
        Object object = ((ParseEntry) parseStack.get(offset - 3)).value;
        Object n = ((ParseEntry) parseStack.get(offset - 1)).value;
        FunctionExpr tmp;
        Object[] params;
        // This is the same flattening as action 49, except that a non-1201 object becomes the
        // target directly instead of being wrapped in a ColumnReference.
        if( object instanceof FunctionExpr && ((FunctionExpr)object).opcode == 1201) {
          FunctionExpr f = (FunctionExpr)object;
          object = f.target;
          params = (Object[]) f.args;
          params = ArrayUtil.append(params, n);
        }
        else {
          params = new Object[]{n};
        }
        // The result goes up under code 93, the code shared by the other operand forms from action
        // 250 onward.
        tmp = new FunctionExpr(1201, object, params);
        return new ParseEntry(93, tmp);
      }
      case 288:
      {
        String val = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        // The name two below the top is resolved by Converter.resolveName, and any exception it
        // throws leaves reduce.
        Object exp = Converter.resolveName(val);
        return new ParseEntry(101, exp);
      }

      case 289: {
        String function = (String) ((ParseEntry) parseStack.get(offset - 5)).value;
        ObjectArrayList distinct = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList values = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String orderBy = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        // Both forms go through invokeWithOptions with five arguments. Action 289 passes null
        // second, followed by a distinct list, the values and an ordering string. Action 290
        // passes Boolean.TRUE, followed by the values, an ordering list and a separator.
        Object exp = Converter.invokeWithOptions(function, null, distinct, values, orderBy);
        return new ParseEntry(101, exp);
      }

      case 290: {
        String function = (String) ((ParseEntry) parseStack.get(offset - 6)).value;
        ObjectArrayList values = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList orderBy = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String separator = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object exp = Converter.invokeWithOptions(function, Boolean.TRUE, values, orderBy, separator);
        return new ParseEntry(101, exp);
      }

      case 291:
      {
        String function = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        // The star form is accepted only for COUNT, in any letter case. The call receives an
        // argument array of length one whose only element is null.
        if (!function.equalsIgnoreCase("COUNT"))
          throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 0x42000);
        Object obj = Converter.invoke(function, new Object[1]);
        return new ParseEntry(101, obj);
      }

      case 292:
      {
        // Actions 292 to 301 build SqlFunction nodes. The cast variants differ only in their two
        // trailing integers: 0, 0 when no number is given, and the size followed by 0 when there
        // is one number.
        SqlFunction fn = SqlFunction.createWithKeyword( (String) ((ParseEntry) parseStack.get(offset - 6)).value,
          ((ParseEntry) parseStack.get(offset - 4)).value,
          ((ParseEntry) parseStack.get(offset - 2)).value,
          (String) ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(101, fn);
      }

      case 293: {
        SqlFunction fn = SqlFunction.createTernary(
            (String) ((ParseEntry) parseStack.get(offset - 7)).value,
            ((ParseEntry) parseStack.get(offset - 5)).value,
            ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(101, fn);
      }

      case 294: {
        SqlFunction fn = SqlFunction.createBinary(
            (String) ((ParseEntry) parseStack.get(offset - 5)).value,
            ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(101, fn);
      }

      case 295: {
        SqlFunction fn = SqlFunction.createCast( ((ParseEntry) parseStack.get(offset - 3)).value,
          (String) ((ParseEntry) parseStack.get(offset - 1)).value, 0, 0);
        return new ParseEntry(101, fn);
      }

      case 296:
      {
        // The single size is narrowed by intValue, and the fourth argument is fixed at 0.
        SqlFunction fn = SqlFunction.createCast(
            ((ParseEntry) parseStack.get(offset - 6)).value,
            (String) ((ParseEntry) parseStack.get(offset - 4)).value,
            ((Number) ((ParseEntry) parseStack.get(offset - 2)).value).intValue(),
              0);
        return new ParseEntry(101, fn);
      }

      case 297: {
        Object expr = ((ParseEntry) parseStack.get(offset - 8)).value;
        String type = (String) ((ParseEntry) parseStack.get(offset - 6)).value;
        Number start = (Number) ((ParseEntry) parseStack.get(offset - 4)).value;
        Number len = (Number) ((ParseEntry) parseStack.get(offset - 2)).value;
        // Both numbers are narrowed with intValue, so a fraction such as 3.9 becomes 3.
        SqlFunction fn = SqlFunction.createCast(expr, type, start.intValue(), len.intValue());
        return new ParseEntry(101, fn);
      }

      case 298: {
        Object object = ((ParseEntry) parseStack.get(offset - 1)).value;
        // SqlFunction 103 takes the single value read one below the top as its only argument.
        SqlFunction fn = new SqlFunction(103, new Object[]{object});
        return new ParseEntry(101, fn);
      }

      case 299:
      {
        String s = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        // The three trim forms pass the operand first, then the character string, then the mode.
        // Action 299 fixes the mode to BOTH, action 300 fixes the characters to one space, and
        // action 301 takes the mode from four below the top and the characters from three below.
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, s, "BOTH");
        return new ParseEntry(101, fn);
      }

      case 300:
      {
        String s = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, " ", s);
        return new ParseEntry(101, fn);
      }

      case 301:
      {
        String s1 = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        String s2 = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, s2, s1);
        return new ParseEntry(101, fn);
      }

      case 302:
      {
        return new ParseEntry(103, null);
      }

      case 303:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(103, name);
      }
      case 304:
      {
        Object where = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(where);
        return new ParseEntry(115, tmp);
      }
      case 305:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object where = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(where);

        return new ParseEntry(115, tmp);
      }

      case 306: {
        Object column = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(column);
        return new ParseEntry(116, tmp);
      }

      case 307:
      {
        ObjectArrayList list = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object object = ((ParseEntry) parseStack.get(offset - 0)).value;
        list.add(object);

        return new ParseEntry(116, list);
      }

      case 308:
      {
        Object column = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(120, column);
      }

      case 309:
      {
        Object column = ((ParseEntry) parseStack.get(offset - 1)).value;
        String label = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // withAlias returns the labelled value, and that result, not the original column, is
        // passed up. Actions 309 and 310 differ only by one symbol between the column and the
        // label.
        column = SqlFunction.withAlias(column, label);
        return new ParseEntry(120, column);
      }

      case 310: {
        Object column = ((ParseEntry) parseStack.get(offset - 2)).value;
        String label = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        column = SqlFunction.withAlias(column, label);
        return new ParseEntry(120, column);
      }

      case 311:
      {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(88, n);
      }

      case 312:
      {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(88, n);
      }
      case 313:
      {
        // Without an explicit escape, the escape character defaults to a backslash.
        Character escape_character = new Character('\\');
        return new ParseEntry(99, escape_character);
      }

      case 314: {
        Object escape_character = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Only a Character value is accepted; a string or a number here throws the escape syntax
        // error.
        if (escape_character instanceof Character)
        {
          Character character = (Character) escape_character;
          return new ParseEntry(99, character);
        }
        throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 0x42000);
      }

      case 315: {
        String pattern = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object esc = ((ParseEntry) parseStack.get(offset - 1)).value;
        // The pattern two below the top and the escape one below go to SqlFunction.ofPattern, and
        // the top symbol is not read.
        Object exp = SqlFunction.ofPattern(pattern, esc);
        return new ParseEntry(95, exp);
      }

      case 316:
      {
        Object column = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(97, column);
      }

      case 317:
      {
        Parameter column = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(97, column);
      }

      case 318:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        String prec = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The argument array holds a String in action 318 and a Parameter in action 319.
        // Converter.invoke receives the function name read three below the top.
        Object obj = Converter.invoke(name, new Object[]{ prec });
        return new ParseEntry(97, obj);
      }

      case 319:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        Parameter id = (Parameter) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object obj = Converter.invoke(name, new Object[]{id} );
        return new ParseEntry(97, obj);
      }
      case 320:
      {
        Object where = ((ParseEntry) parseStack.get(offset - 1)).value;
        return new ParseEntry(97, where);
      }
      case 321: {
        String u = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(98, u);
      }
      case 322:
      {
        // Opcode 1061, also used by action 260, is applied through evalBinary to the value two
        // below the top and the string on top, so both sides go through unwrapSingle.
        Object u = evalBinary(1061, ((ParseEntry) parseStack.get(offset - 2)).value,
            (String) ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(98, u);
      }

      case 323:
      {
        ObjectArrayList tmp = new ObjectArrayList(10);
        // This list starts with a single null element, so its size is 1, not 0.
        tmp.add(null);
        return new ParseEntry(122, tmp);
      }
      case 324:
      {
        Object object = ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(object);
        return new ParseEntry(122, tmp);
      }
      case 325:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 4)).value;
        Object object = ((ParseEntry) parseStack.get(offset - 2)).value;
        Object object2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Two values are appended per reduction, the one two below the top and the one on top, so
        // after its first element the list grows in pairs.
        tmp.add(object);
        tmp.add(object2);

        return new ParseEntry(122, tmp);
      }
      case 326:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        // The list one below the top passes up unchanged. Action 327 appends the value one below
        // the top to the list three below.
        return new ParseEntry(121, tmp);
      }
      case 327:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        Object object = ((ParseEntry) parseStack.get(offset - 1)).value;
        tmp.add(object);

        return new ParseEntry(121, tmp);
      }
      case 328:
      {
        Boolean unique = (Boolean) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList indices = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        String value = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The table name comes from the top and the index name from two below; unique and the
        // index list come from further down.
        DropIndexCommand tmp = new DropIndexCommand(tblName, value, indices, unique);
        return new ParseEntry(21, tmp);
      }
      case 329:
      {
        return new ParseEntry(105, null);
      }

      case 330: {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(105, columns);
      }
      case 331:
      {
        String column = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(column);
        return new ParseEntry(104, tmp);
      }
      case 332:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String column = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(column);
        return new ParseEntry(104, tmp);
      }
      case 333:
      {
        String column = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectArrayList tmp = new ObjectArrayList(10);
        // An index entry with a number is stored as {column, n}, while plain entries from actions
        // 331 and 332 are bare strings. Action 344 reads the same two shapes and tells them apart
        // with instanceof Object[].
        tmp.add(new Object[]{column, n});
        return new ParseEntry(104, tmp);
      }
      case 334: {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 5)).value;
        String column = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 1)).value;
        tmp.add(new Object[]{column, n});
        return new ParseEntry(104, tmp);
      }

      case 335: {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        DescribeCommand tmp = new DescribeCommand(tblName, columns);
        return new ParseEntry(22, tmp);
      }
      case 336: {
        return new ParseEntry(106, null);
      }

      case 337:
      {
        ObjectArrayList pkColumns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(106, pkColumns);
      }
      case 338: {
        String constraintName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(71, constraintName);
      }

      case 339: {
        String schemaName = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        String constraintName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A qualified name is joined with a dot, so schema s and name c give the single string
        // s.c.
        constraintName = schemaName + "." + constraintName;
        return new ParseEntry(71, constraintName);
      }
      case 340:
      {
        String constraintName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(constraintName);
        return new ParseEntry(79, list);
      }

      case 341:
      {
        ObjectArrayList list = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String constraintName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        list.add(constraintName);
        return new ParseEntry(79, list);
      }

      case 342:
      {
        return new ParseEntry(110, null);
      }

      case 343: {
        String param = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(110, param);
      }
      case 344:
      {
        // The leading entry is read whole, and only its code is used, in the final constructor
        // call.
        ParseEntry entry = (ParseEntry) (parseStack.get(offset - 8));
        Boolean unique = (Boolean) ((ParseEntry) parseStack.get(offset - 7)).value;
        ObjectArrayList names = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 6)).value;
        String param = (String) ((ParseEntry) parseStack.get(offset - 5)).value;
        ObjectName tblName = (ObjectName) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;

        // Names and index columns must pair up one to one. More names than columns always fails,
        // and the message counts the surplus: three names and two columns report 1 missing index
        // expression. Fewer names also fail unless the single-name fold below applies.
        if (names.size() != columns.size()) {
          if (names.size() > columns.size())
            throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (names.size() - columns.size()) + " index expression.", 0x42000);
          else if (names.size() < columns.size()) {
            boolean have = true;

            // a single index name over several plain columns becomes one compound index column
            if( names.size() == 1){
              // The fold happens only if every column is a plain ColumnReference expression without its
              // own literal name, and all columns share the first column's indexFlags. The first
              // column seeds the compound column. Any column that breaks a rule stops the loop
              // early, so j never reaches the size and the error below fires.
              IndexColumn ic = new IndexColumn();
              ColumnReference[] list = new ColumnReference[columns.size()];
              boolean[] desc = new boolean[list.length];
              int j = 0;
              for (; j < list.length; j++) {
                IndexColumn colN = (IndexColumn) columns.getElement(j);
                if(colN.literal != null || !(colN.expr instanceof ColumnReference))
                  break;
                if(j == 0) {
                  colN = (IndexColumn) columns.getElement(j);
                  ic.add(colN);
                } else if(ic.indexFlags != colN.indexFlags)
                  break;
                list[j] = (ColumnReference) colN.expr;
                desc[j] = colN.descending[0];
              }
              // After a complete pass, the column list is replaced by the single compound column.
              // Its expr becomes the ColumnReference array and its descending flags come per column. For
              // example, columns a, b DESC, c become one column with expr {a, b, c} and descending
              // {false, true, false}.
              if(j == columns.size()){
                // The list is cleared and refilled in place, so the columns object taken from the
                // stack now holds only the compound column.
                columns.clear();
                columns.add(ic);
                ic.expr =list;
                ic.descending = desc;
                // The label is derived from the whole ColumnReference array by Converter.labelOf.
                ic.setLabel(Converter.labelOf(list));
                have = false;
              }
            }

            if(have) throw ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (columns.size() - names.size()) + " indexName.", 0x42000);
          }
        }
        // From here on, names and columns have the same size, either as written or after the fold
        // left one name and one compound column.
        IndexColumn[] cols = new IndexColumn[columns.size()];
        columns.copyInto(cols);
        for (int i = 0; i < cols.length; i++) {
          Object expr = names.getElement(i);
          // An entry from action 333 or 334 is {name, n}: the name becomes the column value and n
          // its order, truncated by intValue. A plain name gets order 0.
          if (expr instanceof Object[]) {
            Object[] obj = (Object[]) (expr);
            cols[i].setValue(obj[0]);
            cols[i].order = ((Number)obj[1]).intValue();
          }
          else {
            cols[i].setValue(expr);
            cols[i].order = 0;
          }
        }
        // The leading entry's code decides the fourth argument: code 1 gives Boolean.TRUE, and any
        // other code gives null.
        CreateIndexStatement tmp = new CreateIndexStatement(tblName, param, unique, entry.code == 1? Boolean.TRUE: null, cols);
        return new ParseEntry(20, tmp);
      }
      case 345:
      {
        IndexColumn column = (IndexColumn) ((ParseEntry) parseStack.get(offset - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(column);
        return new ParseEntry(107, list);
      }
      case 346:
      {
        ObjectArrayList list = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        IndexColumn column = (IndexColumn) ((ParseEntry) parseStack.get(offset - 0)).value;
        list.add(column);
        return new ParseEntry(107, list);
      }
      case 347:
      {
        Object expr = ((ParseEntry) parseStack.get(offset - 1)).value;
        IndexColumn index = (IndexColumn) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The label is the expression's toString and is set before the expression itself is
        // stored, so a null expression fails here with NullPointerException.
        index.setLabel(expr.toString());
        index.expr = expr;
        return new ParseEntry(108, index);
      }
      case 348:
      {
        Boolean total = (Boolean) ((ParseEntry) parseStack.get(offset - 3)).value;
        Boolean unique = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        Boolean heap = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object name = ((ParseEntry) parseStack.get(offset - 0)).value;
        IndexColumn index = new IndexColumn();
        // The flags are set in order, so the last option present wins. total gives 2 and unique
        // gives 4, and both together give 4 because unique is checked last; with neither, the
        // value stays 1.
        index.indexFlags = 1;
        if(total != null) index.indexFlags = 2;
        if(unique != null) index.indexFlags = 4;
        // This is a single descending flag, true when the third option is present. The compound
        // fold in action 344 copies it per column.
        index.descending = new boolean[]{heap!= null};
        // A name fills both name and literal. A non-null literal is what makes action 344 refuse
        // the compound fold.
        if( name!= null) {
          index.name = name.toString();
          index.literal = name;
        }

        return new ParseEntry(109, index);
      }
      case 349:
      {
        // Actions 349 to 357 give null for an absent option and Boolean.TRUE or the argument for a
        // present one. Actions 349 and 350 are two separate forms that both give null.
        return new ParseEntry(111, null);
      }
      case 350:
      {
        return new ParseEntry(111, null);
      }
      case 351:
      {
        return new ParseEntry(111, Boolean.TRUE);
      }
      case 352:
      {
        return new ParseEntry(112, null);
      }
      case 353:
      {
        return new ParseEntry(112, Boolean.TRUE);
      }
      case 354:
      {
        return new ParseEntry(113, null);
      }
      case 355:
      {
        return new ParseEntry(113, Boolean.TRUE);
      }

      case 356:
      {
        return new ParseEntry(114, null);
      }
      case 357:
      {
        Object arg = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(114, arg);
      }
      case 358:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        String schema = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateSchemaCommand tmp = new CreateSchemaCommand(schema, exists);
        return new ParseEntry(23, tmp);
      }
      case 359: {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        String schemaName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Without an option, null is passed; action 360 passes the Parameter that follows the
        // name.
        CreateDatabaseCommand tmp = new CreateDatabaseCommand(schemaName, exists, null);
        return new ParseEntry(24, tmp);
      }

      case 360:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        String schemaName = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        Parameter option = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateDatabaseCommand tmp = new CreateDatabaseCommand(schemaName, exists, option);

        return new ParseEntry(24, tmp);
      }

      case 361:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        String schemaName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        DropSchemaCommand tmp = new DropSchemaCommand(schemaName, exists);
        return new ParseEntry(25, tmp);
      }
      case 362:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        String schemaname = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        TruncateDatabase tmp = new TruncateDatabase(schemaname, exists);
        return new ParseEntry(26, tmp);
      }

      case 363: {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        String schemaName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        PackDatabaseCommand tmp = new PackDatabaseCommand(schemaName, exists);
        return new ParseEntry(27, tmp);
      }

      case 364: {
        Boolean temp = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        VacuumCommand tmp = new VacuumCommand(name, temp);
        return new ParseEntry(7, tmp);
      }

      case 365: {
        Boolean flag = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        TruncateTableCommand tmp = new TruncateTableCommand(name, flag);
        return new ParseEntry(8, tmp);
      }
      case 366: {
        ObjectName tbl = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        LockTableCommand tmp = new LockTableCommand(tbl);
        return new ParseEntry(9, tmp);
      }
      case 367: {
        ObjectName tbl = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        UnlockTableStatement tmp = new UnlockTableStatement(tbl);
        return new ParseEntry(10, tmp);
      }
      case 368:
      {
        ObjectName constraintName = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        HashTable object = (HashTable) ((ParseEntry) parseStack.get(offset - 0)).value;
        AddConstraintCommand tmp = new AddConstraintCommand(constraintName, object);
        return new ParseEntry(6, tmp);
      }
      case 369:
      {
        ObjectName constraintName = (ObjectName) ((ParseEntry) parseStack.get(offset - 2)).value;
        String object = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // A single name is filed under key 11 in a one-element list, the same table shape that
        // actions 370 and 371 build.
        HashTable table = new HashTable();
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(object);
        table.put(11, list);
        AddConstraintCommand tmp = new AddConstraintCommand(constraintName, table);
        return new ParseEntry(6, tmp);
      }
      case 370:
      {
        ParseEntry desc = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        HashTable column = new HashTable();
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(desc.value);
        // Each entry's value goes into a list under its key, so repeated keys collect: two entries
        // with key K give K mapped to [v1, v2] in source order.
        column.put(desc.key, list);
        return new ParseEntry(82, column);
      }

      case 371:
      {
        HashTable column = (HashTable) ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry desc = (ParseEntry) ((ParseEntry) parseStack.get(offset - 0)).value;
        // An existing list for the key is reused, and only a new key gets a fresh list of capacity
        // 10.
        ObjectArrayList list = (ObjectArrayList) (column.get(desc.key));
        if (list == null) {
          list = new ObjectArrayList(10);
          column.put(desc.key, list);
        }
        list.add(desc.value);
        return new ParseEntry(82, column);
      }

      case 372:
      {
        String alterName = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        // The name one below the top is written into the DataType, as action 126 does for new
        // columns.
        dt.setDescription(alterName);
        // Actions 372 to 378 wrap each alteration in an inner entry whose first argument tags its
        // kind: 91, 94, 66, 92, 11 or 156. Actions 373 and 374 build identical entries.
        ParseEntry entry = new ParseEntry(91, dt);
        return new ParseEntry(83, entry);
      }
      case 373:
      {
        String alterName = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        dt.setDescription(alterName);
        ParseEntry entry = new ParseEntry(94, dt);
        return new ParseEntry(83, entry);
      }

      case 374:
      {
        String alterName = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        DataType dt = (DataType) ((ParseEntry) parseStack.get(offset - 0)).value;
        dt.setDescription(alterName);
        ParseEntry entry = new ParseEntry(94, dt);
        return new ParseEntry(83, entry);
      }

      case 375:
      {
        String columnName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ParseEntry entry = new ParseEntry(66, columnName);
        return new ParseEntry(83, entry);
      }
      case 376: {
        String alterName = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        String columnName = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Both names are kept in a two-element array, with the name from two below the top first
        // and the name on top second.
        ParseEntry entry = new ParseEntry(92, new String[]{alterName, columnName});
        return new ParseEntry(83, entry);
      }

      case 377: {
        String name = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        ParseEntry entry = new ParseEntry(11, name);
        return new ParseEntry(83, entry);
      }
      case 378: {
        TableConstraint cons = (TableConstraint) ((ParseEntry) parseStack.get(offset - 0)).value;
        ParseEntry entry = new ParseEntry(156, cons);
        return new ParseEntry(83, entry);
      }

      case 379: {
        // Actions 379 to 382 are optional flags: 379 and 381 give null, 380 gives TRUE and 382
        // gives FALSE.
        return new ParseEntry(86, null);
      }
      case 380:
      {
        Boolean escape = Boolean.TRUE;
        return new ParseEntry(86, escape);
      }
      case 381:
      {
        return new ParseEntry(87, null);
      }
      case 382:
      {
        Boolean escape = Boolean.FALSE;
        return new ParseEntry(87, escape);
      }

      case 383:
      {
        // enter a nested sub-query scope
        Object entry = null;
        ParseEntry e = (ParseEntry) (parseStack.get(offset - 0));
        // Entering a sub-query only raises scopeIndex, and no list is created here. Lists for
        // deeper levels are created only by the padding loop in action 384.
        state.scopeIndex++;
        return new ParseEntry(139, entry);
      }

      case 384:
      {
        // leave the sub-query scope and register the sub-query in the enclosing one
        if (((ParseEntry) parseStack.get(offset - 2)).value != null) {
          ExprNode pnode = (ExprNode) ((ParseEntry) parseStack.get(offset - 2)).value;
        }
        ParseEntry startEntry = (ParseEntry) (parseStack.get(offset - 3));
        // The select is one below the top, and the entries three below and on top mark the
        // sub-query's extent. The text runs from startEntry.start to endEntry.end, so start 20 and
        // end 45 give state.sql.substring(20, 45).
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 1)).value;
        ParseEntry endEntry = (ParseEntry) (parseStack.get(offset - 0));
        select.text = state.sql.substring(startEntry.start, endEntry.end);
        // The select is recorded twice: as a TreeNode for the enclosing scope's node list, and as
        // an ExprNode carrying its text for the alias list.
        TreeNode node = new TreeNode(select);
        ExprNode expr = new ExprNode(select.text);

        // The test is size greater than scopeIndex, looser than the equality in actions 3, 54 and
        // 63. The list at the sub-query's own index is drained whenever it exists, and its nodes
        // become both the TreeNode's children and the select's nodes.
        if (state.scopes.size() > state.scopeIndex) {
          node.children = select.nodes = TreeNode.createArray((ObjectArrayList) state.scopes.removeAt(state.scopeIndex));
          expr.subqueries = select.subqueries = ExprNode.fromList((ObjectArrayList) state.aliases.removeAt(state.scopeIndex));
        }

        // Padding ensures that both scopes and aliases have at least scopeIndex lists. For
        // example, with scopeIndex 1 and no lists yet, nothing is drained, one list is added to
        // each, the index drops to 0, and the node goes into the new list at 0.
        while (state.scopes.size() < state.scopeIndex) {
          state.scopes.add(new ObjectArrayList(5));
          state.aliases.add(new ObjectArrayList(5));
        }

        // This must follow the padding. Decrementing first would make the loop pad one level too
        // few, and getElement would then fail for the enclosing scope.
        state.scopeIndex--;
        ((ObjectArrayList) state.scopes.getElement(state.scopeIndex)).add(node);
        ((ObjectArrayList) state.aliases.getElement(state.scopeIndex)).add(expr);

        // The ExprNode is both returned and held in the enclosing alias list, so later changes to
        // it, such as the opcodes set in actions 277 and 284 to 286, show in both places.
        return new ParseEntry(42, expr);
      }

      case 385:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        // Constraint kinds are chosen by fixed codes: 109 in actions 385 and 386, 87 in 387 and
        // 388, 106 in 389, and 157 in 390 and 391. The unnamed forms pass null for the name.
        TableConstraint tmp = new TableConstraint(109, name, columns);
        return new ParseEntry(138, tmp);
      }
      case 386:
      {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        TableConstraint tmp = new TableConstraint(109, null, columns);
        return new ParseEntry(138, tmp);
      }
      case 387:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        TableConstraint tmp = new TableConstraint(87, name, columns);
        return new ParseEntry(138, tmp);
      }
      case 388:
      {
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        TableConstraint tmp = new TableConstraint(87, null, columns);
        return new ParseEntry(138, tmp);
      }
      case 389:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 5)).value;
        String text = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object condition = ((ParseEntry) parseStack.get(offset - 1)).value;
        TableConstraint tmp = new TableConstraint(106, name, null);
        // The condition goes into extra, and the column list is null for this kind.
        tmp.extra = condition;
        return new ParseEntry(138, tmp);
      }
      case 390:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 10)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 7)).value;
        String refTable = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList refColumns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry flags = (ParseEntry) (parseStack.get(offset - 0));
        TableConstraint tmp = new TableConstraint(157, name, columns);
        // The referenced table name is stored in indexColumns and its columns in referenceColumns,
        // while flags come from the code of the entry on top.
        tmp.indexColumns = refTable;
        tmp.referenceColumns = refColumns;
        tmp.flags = flags.code;
        return new ParseEntry(138, tmp);
      }
      case 391:
      {
        String name = (String) ((ParseEntry) parseStack.get(offset - 9)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 6)).value;
        String refTable = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList refColumns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        TableConstraint tmp = new TableConstraint(157, name, columns);
        tmp.indexColumns = refTable;
        tmp.referenceColumns = refColumns;
        // The two column lists must have the same length. For example, two local columns against
        // one referenced column throws, with code 0x42001 rather than 0x42000.
        if (tmp.columns.size() != tmp.referenceColumns.size()) {
          throw ErrorFactory.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list", 0x42001);
        }
        return new ParseEntry(138, tmp);
      }
      case 392:
      {
        Boolean exists = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 0)).value;
        DropViewCommand tmp = new DropViewCommand(name, exists);
        return new ParseEntry(41, tmp);
      }
      case 393:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 2));
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 393 to 396 differ only in whether a column list is present; without one, null is
        // passed.
        CreateTableAsCommand tmp = new CreateTableAsCommand(type, name, null, select);
        return new ParseEntry(40, tmp);
      }
      case 394:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 5));
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateTableAsCommand tmp = new CreateTableAsCommand(type, name, columns, select);
        return new ParseEntry(40, tmp);
      }
      case 395:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 2));
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 1)).value;
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateTableAsCommand tmp = new CreateTableAsCommand(type, name, null, select);
        return new ParseEntry(40, tmp);
      }
      case 396:
      {
        ParseEntry type = (ParseEntry) (parseStack.get(offset - 5));
        ObjectName name = (ObjectName) ((ParseEntry) parseStack.get(offset - 4)).value;
        ObjectArrayList columns = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        SelectBuilder select = (SelectBuilder) ((ParseEntry) parseStack.get(offset - 0)).value;
        CreateTableAsCommand tmp = new CreateTableAsCommand(type, name, columns, select);
        return new ParseEntry(40, tmp);
      }
      case 397:
      {
        Number n = (Number) ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 397 to 429 repeat actions 250 to 282 case for case under code 94 instead of 93,
        // with the same values and operator opcodes.
        return new ParseEntry(94, n);
      }
      case 398: {
        String s = (String) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, s);
      }
      case 399: {
        DottedName id = (DottedName) ((ParseEntry) parseStack.get(offset - 0)).value;
        ColumnReference literal = new ColumnReference(id);
        return new ParseEntry(94, literal);
      }
      case 400:
      {
        Object val = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, val);
      }
      case 401: {
        return new ParseEntry(94, null);
      }
      case 402: {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, value);
      }
      case 403:
      {
        Parameter id_ = (Parameter) ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, id_);
      }
      case 404: {
        ObjectArrayList params = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object result = params.size() == 1 ? params.getElement(0) : params.toArray();
        return new ParseEntry(94, result);
      }
      case 405: {
        ObjectArrayList params = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 0)).value;
        SqlFunction fn = new SqlFunction(-2, params.toArray());
        return new ParseEntry(94, fn);
      }
      case 406:
      {
        Object exp = evalBinary(1051, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 407: {
        Object exp = evalBinary(1061, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 408: {
        Object exp = evalBinary(1062, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 409: {
        Object exp = evalBinary(1052, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 410:
      {
        Object exp = evalBinary(1053, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 411:
      {
        Object exp = evalBinary(1054, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 412:
      {
        Object exp = evalBinary(1055, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 413: {
        Object exp = evalBinary(1036, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 414:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(94, exp);
      }
      case 415:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(94, exp);
      }
      case 416:
      {
        Object o1 = ((ParseEntry) parseStack.get(offset - 2)).value;
        ParseEntry opt = (ParseEntry) (parseStack.get(offset - 1));
        Object o2 = ((ParseEntry) parseStack.get(offset - 0)).value;
        Object exp = evalBinary(opt.code, o1, o2);
        return new ParseEntry(94, exp);
      }
      case 417: {
        Object exp = evalBinary(1042, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 418: {
        Object exp = evalBinary(1043, ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 419: {
        Object exp = Converter.unary(1041, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, exp);
      }
      case 420:
      {
        Object op = Converter.unary(1026, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, op);
      }
      case 421:
      {
        Object op = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, op);
      }
      case 422:
      {
        Object op = Converter.unary(1058, ((ParseEntry) parseStack.get(offset - 0)).value);
        return new ParseEntry(94, op);
      }
      case 423:
      {
        Object obj = ((ParseEntry) parseStack.get(offset - 2)).value;
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object op = Converter.unary((not == null ? 1077 : 1076), obj);
        return new ParseEntry(94, op);
      }
      case 424:
      {
        Object expr = ((ParseEntry) parseStack.get(offset - 2)).value;
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;

        expr = unwrapSingle(expr);
        if(expr instanceof Object[]) throw ErrorFactory.create("Syntax Error on IN expression.", 0x42000);

        // Unlike action 277, the unwrapped right side is passed as it is, and no ExprNode opcode
        // is changed.
        FunctionExpr fn = FunctionExpr.ofIn(expr, not, unwrapSingle(value));

        return new ParseEntry(94, fn);
      }
      case 425: {
        Object expr = ((ParseEntry) parseStack.get(offset - 3)).value;
        Boolean select = (Boolean) ((ParseEntry) parseStack.get(offset - 2)).value;
        expr = unwrapSingle(expr);
        if(expr instanceof Object[]) throw ErrorFactory.create("Syntax Error on IN expression.", 0x42000);
        Object fn = select== null ? Boolean.FALSE: Boolean.TRUE;
        return new ParseEntry(94, fn);
      }
      case 426: {
        Object expr = ((ParseEntry) parseStack.get(offset - 3)).value;
        ParseEntry access = (ParseEntry) (parseStack.get(offset - 2));
        Object select = ((ParseEntry) parseStack.get(offset - 1)).value;
        Character esc = (Character) ((ParseEntry) parseStack.get(offset - 0)).value;

        FunctionExpr fn = FunctionExpr.ofLike( access.code, expr, select, esc,
          (Boolean) access.value);
        return new ParseEntry(94, fn);
      }
      case 427: {
        Object op = ((ParseEntry) parseStack.get(offset - 0)).value;
        return new ParseEntry(94, op);
      }
      case 428:
      {
        Boolean not = (Boolean) ((ParseEntry) parseStack.get(offset - 7)).value;
        Object fn = FunctionExpr.ofBetween(
            ((ParseEntry) parseStack.get(offset - 5)).value,
            not, ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value, Boolean.TRUE);
        return new ParseEntry(94, fn);
      }
      case 429: {
        Object fn = FunctionExpr.ofBetween(
            ((ParseEntry) parseStack.get(offset - 4)).value,
            (Boolean) ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 2)).value,
            ((ParseEntry) parseStack.get(offset - 0)).value, null);
        return new ParseEntry(94, fn);
      }
      case 430:
      {
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        // Actions 430 and 431 build a list under code 117 in the usual way.
        ObjectArrayList tmp = new ObjectArrayList(10);
        tmp.add(value);
        return new ParseEntry(117, tmp);
      }
      case 431:
      {
        ObjectArrayList tmp = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object value = ((ParseEntry) parseStack.get(offset - 0)).value;
        tmp.add(value);
        return new ParseEntry(117, tmp);
      }
      case 432:
      {
        // Actions 432 to 434 repeat actions 313 to 315 under codes 100 and 96.
        Character escape_character = new Character('\\');
        return new ParseEntry(100, escape_character);
      }
      case 433: {
        Object escape_character = ((ParseEntry) parseStack.get(offset - 0)).value;
        if (escape_character instanceof Character)
        {
          Character character = (Character) escape_character;
          return new ParseEntry(100, character);
        }
        throw ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 0x42000);
      }
      case 434: {
        String pattern = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        Object esc = ((ParseEntry) parseStack.get(offset - 1)).value;
        Object exp = SqlFunction.ofPattern(pattern, esc);
        return new ParseEntry(96, exp);
      }
      case 435:
      {
        String val = (String) ((ParseEntry) parseStack.get(offset - 2)).value;
        // Actions 435 to 448 repeat actions 288 to 301 under code 102 instead of 101, with the
        // same argument layouts and checks.
        Object exp = Converter.resolveName(val);
        return new ParseEntry(102, exp);
      }
      case 436: {
        String function = (String) ((ParseEntry) parseStack.get(offset - 5)).value;
        ObjectArrayList distinct = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList values = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String orderBy = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object exp = Converter.invokeWithOptions(function, null, distinct, values, orderBy);
        return new ParseEntry(102, exp);
      }
      case 437: {
        String function = (String) ((ParseEntry) parseStack.get(offset - 6)).value;
        ObjectArrayList values = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 3)).value;
        ObjectArrayList orderBy = (ObjectArrayList) ((ParseEntry) parseStack.get(offset - 2)).value;
        String separator = (String) ((ParseEntry) parseStack.get(offset - 1)).value;
        Object exp = Converter.invokeWithOptions(function, Boolean.TRUE, values, orderBy, separator);
        return new ParseEntry(102, exp);
      }
      case 438:
      {
        String function = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        if (!function.equalsIgnoreCase("COUNT"))
          throw ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 0x42000);
        Object obj = Converter.invoke(function, new Object[1]);
        return new ParseEntry(102, obj);
      }
      case 439:
      {
        SqlFunction fn = SqlFunction.createWithKeyword( (String) ((ParseEntry) parseStack.get(offset - 6)).value,
          ((ParseEntry) parseStack.get(offset - 4)).value,
          ((ParseEntry) parseStack.get(offset - 2)).value,
          (String) ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(102, fn);
      }
      case 440: {
        SqlFunction fn = SqlFunction.createTernary(
            (String) ((ParseEntry) parseStack.get(offset - 7)).value,
            ((ParseEntry) parseStack.get(offset - 5)).value,
            ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(102, fn);
      }
      case 441: {
        SqlFunction fn = SqlFunction.createBinary(
            (String) ((ParseEntry) parseStack.get(offset - 5)).value,
            ((ParseEntry) parseStack.get(offset - 3)).value,
            ((ParseEntry) parseStack.get(offset - 1)).value);
        return new ParseEntry(102, fn);
      }
      case 442: {
        SqlFunction fn = SqlFunction.createCast( ((ParseEntry) parseStack.get(offset - 3)).value,
          (String) ((ParseEntry) parseStack.get(offset - 1)).value, 0, 0);
        return new ParseEntry(102, fn);
      }
      case 443:
      {
        SqlFunction fn = SqlFunction.createCast(
            ((ParseEntry) parseStack.get(offset - 6)).value,
            (String) ((ParseEntry) parseStack.get(offset - 4)).value,
            ((Number) ((ParseEntry) parseStack.get(offset - 2)).value).intValue(),
              0);
        return new ParseEntry(102, fn);
      }
      case 444: {
        Object expr = ((ParseEntry) parseStack.get(offset - 8)).value;
        String type = (String) ((ParseEntry) parseStack.get(offset - 6)).value;
        Number start = (Number) ((ParseEntry) parseStack.get(offset - 4)).value;
        Number len = (Number) ((ParseEntry) parseStack.get(offset - 2)).value;
        SqlFunction fn = SqlFunction.createCast(expr, type, start.intValue(), len.intValue());
        return new ParseEntry(102, fn);
      }
      case 445: {
        Object object = ((ParseEntry) parseStack.get(offset - 1)).value;
        SqlFunction fn = new SqlFunction(103, new Object[]{object});
        return new ParseEntry(102, fn);
      }
      case 446:
      {
        String s = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, s, "BOTH");
        return new ParseEntry(102, fn);
      }
      case 447:
      {
        String s = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, " ", s);
        return new ParseEntry(102, fn);
      }
      case 448:
      {
        String s1 = (String) ((ParseEntry) parseStack.get(offset - 4)).value;
        String s2 = (String) ((ParseEntry) parseStack.get(offset - 3)).value;
        SqlFunction fn = SqlFunction.createTrim( ((ParseEntry) parseStack.get(offset - 1)).value, s2, s1);
        return new ParseEntry(102, fn);
      }
      default:
        // Any number without a case, that is, one outside 0 to 448, ends the parse with a plain
        // Exception rather than an SQLException.
        throw new Exception("Invalid action number found in internal parse table");
    }
  }
}
