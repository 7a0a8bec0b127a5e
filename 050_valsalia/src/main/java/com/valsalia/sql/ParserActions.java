/*
 * Supplies the semantic actions for a table-driven LR parser of SQL. Each call to reduce receives
 * a rule number and the parser's symbol stack, reads the right-hand-side values at fixed offsets
 * below the stack top, and returns a new Symbol that carries the built value under the left-hand
 * nonterminal id. Values grow bottom-up: tokens become names, names become expressions and
 * clauses, and clauses become Command objects collected into one ParsedSql. Subquery actions share
 * bookkeeping through parserState: each nesting level has one list on pendingStack and one on
 * resultStack, selected by rowIndex as it rises and falls, and statement-level actions later
 * detach the outermost lists into the finished command. Rules that need a semantic check throw
 * SQLException with a syntax-error message, and the private helpers wrap aliased values, check
 * conditions, apply aliases and fold binary operators.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateFunction;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ParameterExpression;
import com.valsalia.expr.Operand;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.LRParser;
import com.valsalia.parser.Symbol;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * Keeps no fields besides parserState, so every piece of bookkeeping that must survive from one
 * reduction to the next, such as subquery nesting, lives in that shared object. reduce is the only
 * entry point that is not private, and the helpers serve it alone.
 */
class ParserActions {
   /**
    * Parser state shared with the driver. Actions read sql, columnCount, source, getCode and
    * getText from it. Cases 3, 43, 52, 172, 393 and 394 read or change rowIndex, pendingStack and
    * resultStack, so this must be assigned before the first reduce call that reaches any of them.
    */
   SelectParser parserState;

   /**
    * Attaches a label to a value and returns the wrapper that carries it. A wrapper whose raw
    * value is still null is reused and relabelled. Any other value, including null itself, gets a
    * fresh wrapper whose raw value holds the original object.
    */
   private static final ValueWrapper wrapValue(Object value, String name) {
      ValueWrapper vw;
      // Reuse keeps the caller's own ValueWrapper object, so the label set below is visible
      // through every other reference to that same wrapper.
      if (value instanceof ValueWrapper && ((ValueWrapper)value).getRaw() == null) {
         vw = (ValueWrapper)value;
      } else if (value == null) {
         // A null value still gets a wrapper: both the display text and the raw value are the
         // four-character string "null", and the parent is cleared.
         vw = new ValueWrapper("null");
         vw.setRaw("null");
         vw.setParent(null);
      } else {
         // Any other value, including a ValueWrapper whose raw value is already set, is shown
         // through its toString and kept whole as the raw value.
         vw = new ValueWrapper(value.toString());
         vw.setRaw(value);
      }

      // The label is applied in all three branches. Cases 153 and 154 take it from the name symbol
      // at the stack top.
      vw.setLabel(name);
      return vw;
   }

   /**
    * Simplifies a condition, passing the parser's code and text along for error context, then asks
    * TypeUtil for the simplified result's type code. Cases 188, 219 and 228 use this, so every
    * condition they store is the simplified form, not the raw expression from the stack.
    */
   private static final Object checkBooleanExpr(Object expr, int code, String text) throws SQLException {
      Object simplified = ExpressionUtil.simplifyExpression(expr, code, text);
      int sqlType = TypeUtil.typeCode(simplified);
      // Only the type codes -7 and -80298029 pass. Any other code raises a syntax error with code
      // 270336, and the message names the expression as it was before simplification.
      if (sqlType != -7 && sqlType != -80298029) {
         throw SQLState.SQLException("Syntax Error: Can't confirm whether " + expr + " is a boolean expression.", 270336);
      }
      // Callers keep this simplified object, so any later reader of the condition sees the folded
      // form.
      return simplified;
   }

   /**
    * Sets an alias on the two source kinds that accept one, ByteSource and TableName. Any other
    * object is left untouched and no error is raised, so callers can pass any source here.
    */
   private static final void applyAlias(Object obj, String value) throws SQLException {
      if (obj instanceof ByteSource) {
         ((ByteSource)obj).setAlias(value);
      } else if (obj instanceof TableName) {
         ((TableName)obj).setAlias(value);
      }

   }

   /**
    * Folds a binary operator through ExpressionUtil.binaryOp after stripping one-element array
    * wrappers from both sides, and passes the parser's code and text for error messages. The
    * operator code comes either from a fixed constant in the calling case or from the id of an
    * operator token.
    */
   private Object evaluateOperator(int cmd, Object a, Object b) throws SQLException {
      return ExpressionUtil.binaryOp(cmd, unwrapSingle(a), unwrapSingle(b), this.parserState.getCode(), this.parserState.getText());
   }

   /**
    * Unwraps a parenthesised single value: an Object[] of exactly one element yields that element,
    * so new Object[]{x} becomes x. Anything that is not an array comes back unchanged.
    */
   private static final Object unwrapSingle(Object expr) {
      if (expr instanceof Object[]) {
         Object[] arr = (Object[])expr;
         // Arrays of length zero, or of two and more, stay arrays: {1, 2} is returned as is. This
         // is what lets the IN rules detect a row value on the left-hand side.
         if (arr.length == 1) {
            expr = arr[0];
         }
      }

      return expr;
   }

   /**
    * Runs the semantic action for rule number action when the LR parser reduces. The rightmost
    * right-hand symbol sits at _xsp and the symbol k places left of it sits at _xsp - k. Each case
    * casts those symbols' values, builds the left-hand value and returns a new Symbol whose id is
    * the left-hand nonterminal. Lists and option maps are often mutated in place and passed on, so
    * the same object travels upward through several reductions. An unknown action number throws.
    */
   public final Symbol reduce(int action, LRParser p, ObjectStack _xstack, int _xsp) throws Exception {
      Object result;
      Symbol symbol;
      // Each case reads only the offsets its rule needs. Symbols at offsets a case does not read
      // add nothing to its result, and a cast fails with ClassCastException if a value has a
      // different type than the case expects.
      switch (action) {
         // Accept rule. The complete ParsedSql is read from one below the top symbol, p.stop() is
         // called on the parser, and the returned symbol with id 0 carries the whole statement
         // list.
         case 0: {
            result = null;
            ParsedSql parsed = (ParsedSql)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            p.stop();
            return new Symbol(0, parsed);
         }
         // Starts the statement list with the first command. The column count is copied from
         // parserState at this moment only; case 2 appends later commands to the same ParsedSql
         // without copying it again.
         case 1: {
            result = null;
            Command command = (Command)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ParsedSql parsed = new ParsedSql();
            parsed.columnCount = this.parserState.columnCount;
            parsed.commands.add(command);
            return new Symbol(1, parsed);
         }
         // Appends the next command to the ParsedSql built by case 1 and returns that same
         // instance, so a script of three statements ends with one ParsedSql holding three
         // commands in source order.
         case 2: {
            result = null;
            ParsedSql parsed = (ParsedSql)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Command command = (Command)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ParsedSql pr = parsed;
            pr.commands.add(command);
            return new Symbol(1, pr);
         }
         // Finishes one command. The symbol at the top supplies the command's name, and that
         // symbol's left and right positions select the command's source text.
         case 3: {
            result = null;
            Command command = (Command)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Symbol nameEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            Command cd = command;
            command.name = (String)nameEntry.value;
            // When right is zero or less, the whole SQL string plus a semicolon is used. Otherwise
            // the text is the substring from left up to but not including right: left 0 and right
            // 8 on "SELECT 1 FROM t" give "SELECT 1".
            if (nameEntry.right <= 0) {
               command.text = this.parserState.sql + ";";
            } else {
               command.text = this.parserState.sql.substring(nameEntry.left, nameEntry.right);
            }

            // The subquery lists for the current level are detached only when the stacks hold
            // exactly rowIndex + 1 levels, which happens once case 394 has registered at least one
            // subquery at this level. With no subquery the stacks are shorter and parts and
            // bindings stay unset. For example, with rowIndex 0 and one closed subquery, both
            // stacks have size 1 and index 0 is taken. Removing the lists keeps them from being
            // attached to the next command as well.
            if (this.parserState.pendingStack.size() == this.parserState.rowIndex + 1) {
               // pendingStack and resultStack are always added to and removed from at the same
               // index, so their levels stay aligned.
               command.parts = SourceList.fromList((ObjectList)this.parserState.pendingStack.remove(this.parserState.rowIndex));
               command.bindings = SubqueryResult.fromBuffer((ObjectList)this.parserState.resultStack.remove(this.parserState.rowIndex));
            }

            return new Symbol(2, cd);
         }
         // Cases 4 through 35 each cast the single right-hand value to one command type and rewrap
         // it unchanged under id 3. A cast to the wrong type throws ClassCastException, so each
         // type here has to match what its producing rule returns.
         case 4: {
            result = null;
            ExtraParams value = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 5: {
            result = null;
            ObjectCommand value = (ObjectCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 6: {
            result = null;
            CreateTableCommand value = (CreateTableCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 7: {
            result = null;
            DropTableCommand value = (DropTableCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 8: {
            result = null;
            UpdateCommand value = (UpdateCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 9: {
            result = null;
            SqlHolder value = (SqlHolder)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 10: {
            result = null;
            CreateIndex value = (CreateIndex)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 11: {
            result = null;
            DropIndexCommand value = (DropIndexCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 12: {
            result = null;
            ValueCommand value = (ValueCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 13: {
            result = null;
            CreateCatalogCommand value = (CreateCatalogCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 14: {
            result = null;
            CreateDatabaseCommand value = (CreateDatabaseCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 15: {
            result = null;
            LiteralExpr value = (LiteralExpr)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 16: {
            result = null;
            RequestBase value = (RequestBase)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 17: {
            result = null;
            DropCatalogCommand value = (DropCatalogCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 18: {
            result = null;
            BooleanCommand value = (BooleanCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 19: {
            result = null;
            TableCommand value = (TableCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 20: {
            result = null;
            OperandExpr value = (OperandExpr)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 21: {
            result = null;
            CreateUserCommand value = (CreateUserCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 22: {
            result = null;
            FlagState value = (FlagState)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 23: {
            result = null;
            SourceBinding value = (SourceBinding)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 24: {
            result = null;
            ResultHandle value = (ResultHandle)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 25: {
            result = null;
            ExpressionNode value = (ExpressionNode)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 26: {
            result = null;
            SqlFlagHolder value = (SqlFlagHolder)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 27: {
            result = null;
            StateMessage value = (StateMessage)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 28: {
            result = null;
            SqlText value = (SqlText)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 29: {
            result = null;
            SqlName value = (SqlName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 30: {
            result = null;
            ColumnDefault value = (ColumnDefault)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 31: {
            result = null;
            ExprArgs value = (ExprArgs)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 32: {
            result = null;
            RowListNode value = (RowListNode)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 33: {
            result = null;
            PreparedState value = (PreparedState)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 34: {
            result = null;
            ParameterState value = (ParameterState)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         case 35: {
            result = null;
            DropViewCommand value = (DropViewCommand)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(3, value);
         }
         // Unlike cases 4 to 35, this rule reads no stack value and builds a fresh ColumnDefault.
         case 36: {
            result = null;
            ColumnDefault value = new ColumnDefault();
            return new Symbol(14, value);
         }
         // Pairs a table name with whatever value follows it. The value's type is not checked
         // here, so SqlHolder receives it as a plain Object.
         case 37: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            SqlHolder holder = new SqlHolder(table, value);
            return new Symbol(12, holder);
         }
         // Builds an UpdateCommand from the table three below the top, the assignment list one
         // below and the value at the top; the symbol two below is not read.
         case 38: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            UpdateCommand statement = new UpdateCommand(table, list, value);
            return new Symbol(13, statement);
         }
         // Wraps the list at the stack top in a RowListNode.
         case 39: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            RowListNode row = new RowListNode(list);
            return new Symbol(36, row);
         }
         // Builds a PreparedState from a list, a ColumnInfo and an optional one-element array.
         // Element 0 of the array is passed on, and a null array passes null; the wrapping lets an
         // explicit null element differ from an absent array, the same convention cases 365 and
         // 366 use.
         case 40: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object[] wrapped = (Object[])((Symbol)_xstack.elementAt(_xsp - 0)).value;
            PreparedState ps = new PreparedState(list, info, wrapped == null ? null : wrapped[0]);
            return new Symbol(37, ps);
         }
         // Starts a list of assignment pairs, each stored as a two-element array {fieldName,
         // value}. The symbol between name and value is not read.
         case 41: {
            result = null;
            String fieldName = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList uses = new ObjectList(10);
            uses.add((Object)new Object[]{fieldName, value});
            return new Symbol(58, uses);
         }
         // Appends another {fieldName, value} pair to the existing list and returns that same
         // list, so one list object collects every assignment in source order.
         case 42: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            String fieldName = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList uses = list;
            uses.add((Object)new Object[]{fieldName, value});
            return new Symbol(58, uses);
         }
         // Completes a query with its trailing ordering list and an optional FOR UPDATE marker.
         // The ordering list is stored in extraOutput before the marker is checked.
         case 43: {
            result = null;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ObjectList orderby = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Boolean forUpdate = (Boolean)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            query.extraOutput = orderby;
            // FOR UPDATE needs a query with no owner and at most one entry in arguments; anything
            // else is rejected before the type is changed. When the marker is absent, the query's
            // type is left as it was.
            if (forUpdate != null) {
               if (query.owner != null || query.arguments.size() > 1) {
                  throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
               }

               query.type = 73;
            }

            // appendList keeps any parts and bindings already on the query, such as those attached
            // by case 52, and adds the current level's lists to them.
            if (this.parserState.pendingStack.size() == this.parserState.rowIndex + 1) {
               query.parts = SourceList.appendList(query.parts, (ObjectList)this.parserState.pendingStack.remove(this.parserState.rowIndex));
               query.bindings = SubqueryResult.appendBuffer(query.bindings, (ObjectList)this.parserState.resultStack.remove(this.parserState.rowIndex));
            }

            return new Symbol(17, query);
         }
         // Passes a finished query through unchanged as id 18.
         case 44: {
            result = null;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(18, query);
         }
         // Lifts a LockEntry into a query by building an ExtraParams around it, so a plain query
         // and a combined one share id 18.
         case 45: {
            result = null;
            LockEntry lockEntry = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ExtraParams query = new ExtraParams(lockEntry);
            return new Symbol(18, query);
         }
         // Combines two queries with the token between them. op.id, the token's symbol id, is
         // stored as the combining operator.
         case 46: {
            result = null;
            ExtraParams left = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 1);
            ExtraParams right = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            LockEntry first = new LockEntry(left, op.id, right);
            return new Symbol(19, first);
         }
         // Adds one more operand to an existing LockEntry in place, with op.id as its operator, so
         // repeated reductions of this rule extend one entry instead of nesting new ones.
         case 47: {
            result = null;
            LockEntry lockEntry = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 1);
            ExtraParams right = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            lockEntry.addRow(op.id, right);
            return new Symbol(19, lockEntry);
         }
         // Wraps an existing LockEntry as the left side of a new one, with the operator read one
         // below the top and the right query at the top, so the earlier entry becomes a nested
         // operand.
         case 48: {
            result = null;
            LockEntry lockEntry = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 1);
            ExtraParams right = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            LockEntry first = new LockEntry(lockEntry, op.id, right);
            return new Symbol(19, first);
         }
         // Appends a whole LockEntry, read one below the top, as a single operand of the entry
         // four below, using the operator three below.
         case 49: {
            result = null;
            LockEntry lockEntry = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 3);
            LockEntry inner = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            lockEntry.addRow(op.id, inner);
            return new Symbol(19, lockEntry);
         }
         // Nests both LockEntries: the one five below becomes the left operand and the one one
         // below becomes the right, combined with the operator three below.
         case 50: {
            result = null;
            LockEntry lockEntry = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 3);
            LockEntry inner = (LockEntry)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            LockEntry combined = new LockEntry(lockEntry, op.id, inner);
            return new Symbol(19, combined);
         }
         // Passes a query through as id 16.
         case 51: {
            result = null;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(16, query);
         }
         // Fills the query seven below the top through bindArgs, using the values at offsets 5
         // through 0 in order; the symbol at offset 6 is not read. Whatever bindArgs returns is
         // the object used from here on.
         case 52: {
            result = null;
            ExtraParams query = ((ExtraParams)((Symbol)_xstack.elementAt(_xsp - 7)).value).bindArgs((ObjectList)((Symbol)_xstack.elementAt(_xsp - 5)).value, ((Symbol)_xstack.elementAt(_xsp - 4)).value, (Object[])((Symbol)_xstack.elementAt(_xsp - 3)).value, (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value, (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            // Unlike case 43, fromList here replaces parts and bindings outright with the current
            // level's lists.
            if (this.parserState.pendingStack.size() == this.parserState.rowIndex + 1) {
               query.parts = SourceList.fromList((ObjectList)this.parserState.pendingStack.remove(this.parserState.rowIndex));
               query.bindings = SubqueryResult.fromBuffer((ObjectList)this.parserState.resultStack.remove(this.parserState.rowIndex));
            }

            return new Symbol(16, query);
         }
         // Creates a query from four stack values in order: two leading values, then two lists.
         case 53: {
            result = null;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Object second = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ObjectList to = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ObjectList from = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ExtraParams query = new ExtraParams(first, second, to, from);
            return new Symbol(15, query);
         }
         // Builds an ObjectCommand with a null parameter list. Case 55 is the same except that it
         // reads a list two below the top, with the table four below.
         case 54: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object where = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectCommand command = new ObjectCommand(table, null, where);
            return new Symbol(11, command);
         }
         case 55: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList params = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object where = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectCommand command = new ObjectCommand(table, params, where);
            return new Symbol(11, command);
         }
         // Cases 56 to 58 all return id 51 but carry different types, an ObjectList, an
         // ExtraParams or a ParameterExpression, so any consumer must test the value's class.
         case 56: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(51, list);
         }
         case 57: {
            result = null;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(51, query);
         }
         case 58: {
            result = null;
            ParameterExpression literal = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(51, literal);
         }
         // Builds a FlagState from an optional Boolean marker and a table. The marker is passed on
         // exactly as it is, null included.
         case 59: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            FlagState state = new FlagState(table, flag);
            return new Symbol(27, state);
         }
         // Builds a CreateUserCommand from the marker, table and option map, after checking the
         // map.
         case 60: {
            result = null;
            Boolean temporary = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            IntHashMap newOptions = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            // A map holding key 159 is refused with the RESTART message. A null map, from the
            // empty form in case 62, skips the check.
            if (newOptions != null && newOptions.containsKey(159)) {
               throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
            }

            CreateUserCommand seq = new CreateUserCommand(table, temporary, newOptions);
            return new Symbol(26, seq);
         }
         // Builds a SourceBinding from a table and an optional option map.
         case 61: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            IntHashMap opt = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            // Here key 157 is the one refused, with the START message. The two rules each forbid a
            // different key.
            if (opt != null && opt.containsKey(157)) {
               throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
            }

            SourceBinding alt = new SourceBinding(table, opt);
            return new Symbol(28, alt);
         }
         // Cases 62 and 63 make the option map optional. The empty form yields null, so later code
         // must accept a null map, as the checks in cases 60 and 61 do.
         case 62:
            return new Symbol(125, null);
         case 63: {
            result = null;
            IntHashMap opt = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(125, opt);
         }
         // Starts an option map from one record. Each record is a Symbol whose id is the option
         // key and whose value is the setting, and SequenceSpec.setOption stores it.
         case 64: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            IntHashMap doc = new IntHashMap();
            SequenceSpec.setOption(doc, optRec.id, optRec.value);
            return new Symbol(126, doc);
         }
         // Adds a further record to the same map and returns it. What happens when a key repeats
         // is decided by SequenceSpec.setOption.
         case 65: {
            result = null;
            IntHashMap doc = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            SequenceSpec.setOption(doc, optRec.id, optRec.value);
            return new Symbol(126, doc);
         }
         // Cases 66 to 73 pass an inner option record up unchanged as id 124, so the key that case
         // 64 or 65 stores is that inner symbol's own id, not 124.
         case 66: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 67: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 68: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 69: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 70: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 71: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 72: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         case 73: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(124, optRec);
         }
         // Accepts a type token only when its id is 5, -6, 4 or -5; any other type raises the
         // syntax error that lists the allowed types. The token symbol itself, not its value,
         // becomes the result, so its id travels on.
         case 74: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            if (typeEntry.id != 5 && typeEntry.id != -6 && typeEntry.id != 4 && typeEntry.id != -5) {
               throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
            }

            return new Symbol(116, typeEntry);
         }
         // Turns the keyword symbol one below the top into an option record. Its id stays as the
         // key and its value is overwritten with the number at the top; the token symbol is
         // changed in place and then wrapped as id 117.
         case 75: {
            result = null;
            Symbol start = (Symbol)_xstack.elementAt(_xsp - 1);
            // The cast to Number fails with ClassCastException if the top value is not numeric,
            // and a null value stays null.
            start.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(117, start);
         }
         // Same reshaping as case 75, wrapped as id 122.
         case 76: {
            result = null;
            Symbol increment = (Symbol)_xstack.elementAt(_xsp - 1);
            increment.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(122, increment);
         }
         // Same reshaping again, wrapped as id 118.
         case 77: {
            result = null;
            Symbol restart = (Symbol)_xstack.elementAt(_xsp - 1);
            restart.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(118, restart);
         }
         // The one-symbol form clears the keyword's value to null, so its record carries the key
         // with no number.
         case 78: {
            result = null;
            Symbol minValue = (Symbol)_xstack.elementAt(_xsp - 0);
            minValue.value = null;
            return new Symbol(119, minValue);
         }
         // The two-symbol form stores the number, as in case 75.
         case 79: {
            result = null;
            Symbol minValue = (Symbol)_xstack.elementAt(_xsp - 1);
            minValue.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(119, minValue);
         }
         // Cases 80 and 81 do the same for id 120: a null value for the lone keyword, the number
         // otherwise.
         case 80: {
            result = null;
            Symbol maxValue = (Symbol)_xstack.elementAt(_xsp - 0);
            maxValue.value = null;
            return new Symbol(120, maxValue);
         }
         case 81: {
            result = null;
            Symbol maxValue = (Symbol)_xstack.elementAt(_xsp - 1);
            maxValue.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(120, maxValue);
         }
         // Cases 82 and 83 repeat the pattern for id 121.
         case 82: {
            result = null;
            Symbol cycle = (Symbol)_xstack.elementAt(_xsp - 0);
            cycle.value = null;
            return new Symbol(121, cycle);
         }
         case 83: {
            result = null;
            Symbol cycle = (Symbol)_xstack.elementAt(_xsp - 1);
            cycle.value = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(121, cycle);
         }
         // Case 84 clears the value. Case 85 keeps the token exactly as it is, with whatever value
         // it already had.
         case 84: {
            result = null;
            Symbol cache = (Symbol)_xstack.elementAt(_xsp - 0);
            cache.value = null;
            return new Symbol(123, cache);
         }
         case 85: {
            result = null;
            Symbol cache = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(123, cache);
         }
         // Builds an SqlFlagHolder; the rule needs no stack values.
         case 86: {
            result = null;
            SqlFlagHolder s = new SqlFlagHolder();
            return new Symbol(31, s);
         }
         // Wraps the message string at the top in a StateMessage.
         case 87: {
            result = null;
            String errMsg = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            StateMessage st = new StateMessage(errMsg);
            return new Symbol(32, st);
         }
         // Cases 88 and 89 make a string optional: null when absent, the string otherwise.
         case 88:
            return new Symbol(131, null);
         case 89: {
            result = null;
            String text = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(131, text);
         }
         // Wraps the state string at the top in SqlText.
         case 90: {
            result = null;
            String state = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            SqlText sq = new SqlText(state);
            return new Symbol(33, sq);
         }
         // Wraps the name string at the top in SqlName.
         case 91: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            SqlName sq = new SqlName(name);
            return new Symbol(34, sq);
         }
         // Converts a transaction option map into a TransactionSpec and hands it to a
         // ResultHandle. Case 93 feeds the same conversion to an ExpressionNode.
         case 92: {
            result = null;
            IntHashMap doc = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ResultHandle handle = new ResultHandle(TransactionSpec.fromOptions(doc));
            return new Symbol(29, handle);
         }
         case 93: {
            result = null;
            IntHashMap doc = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ExpressionNode node = new ExpressionNode(TransactionSpec.fromOptions(doc));
            return new Symbol(30, node);
         }
         // The option-free form passes null, so ExpressionNode receives a null spec here.
         case 94: {
            result = null;
            ExpressionNode node = new ExpressionNode(null);
            return new Symbol(30, node);
         }
         // Starts a transaction option map from one record. Case 96 adds later records, reading
         // the map two below the top and skipping the symbol in between.
         case 95: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            IntHashMap doc = new IntHashMap();
            TransactionSpec.setOption(doc, optRec.id, optRec.value);
            return new Symbol(127, doc);
         }
         case 96: {
            result = null;
            IntHashMap doc = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TransactionSpec.setOption(doc, optRec.id, optRec.value);
            return new Symbol(127, doc);
         }
         // Cases 97 and 98 forward option records unchanged.
         case 97: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(128, optRec);
         }
         case 98: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(128, optRec);
         }
         // Cases 99 to 102 create option records with key 167 and the values 1, 2, 4 and 8, one
         // distinct power of two per rule.
         case 99: {
            result = null;
            Symbol s2 = new Symbol(167, new Integer(1));
            return new Symbol(129, s2);
         }
         case 100: {
            result = null;
            Symbol s2 = new Symbol(167, new Integer(2));
            return new Symbol(129, s2);
         }
         case 101: {
            result = null;
            Symbol s2 = new Symbol(167, new Integer(4));
            return new Symbol(129, s2);
         }
         case 102: {
            result = null;
            Symbol s2 = new Symbol(167, new Integer(8));
            return new Symbol(129, s2);
         }
         // Cases 103 and 104 create records with key 176 that hold TRUE or FALSE.
         case 103: {
            result = null;
            Symbol booleanValue = new Symbol(176, Boolean.TRUE);
            return new Symbol(130, booleanValue);
         }
         case 104: {
            result = null;
            Symbol booleanValue = new Symbol(176, Boolean.FALSE);
            return new Symbol(130, booleanValue);
         }
         // Builds ExprArgs with no leading parameter, a name and a value list. Case 106 supplies
         // the parameter from five below the top.
         case 105: {
            result = null;
            String nameStr = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ObjectList values = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ExprArgs va = new ExprArgs(null, nameStr, values);
            return new Symbol(35, va);
         }
         case 106: {
            result = null;
            ParameterExpression text = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            String schemaStr = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ObjectList values = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ExprArgs va = new ExprArgs(text, schemaStr, values);
            return new Symbol(35, va);
         }
         // Cases 107 to 109 yield null for two empty forms; otherwise they yield the list one
         // below the top.
         case 107:
            return new Symbol(113, null);
         case 108:
            return new Symbol(113, null);
         case 109: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(113, list);
         }
         // Starts a parameter list with one element. Case 111 appends to the same list, skipping
         // the symbol between.
         case 110: {
            result = null;
            ParameterExpression arg = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList args = new ObjectList(10);
            args.add(arg);
            return new Symbol(112, args);
         }
         case 111: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ParameterExpression arg = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList args = list;
            args.add(arg);
            return new Symbol(112, args);
         }
         // Builds a DropTableCommand from the table and its optional Boolean marker, which is
         // passed on as it is.
         case 112: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            DropTableCommand spec = new DropTableCommand(table, flag);
            return new Symbol(5, spec);
         }
         // Builds a CreateTableCommand with no definition lists; only the trailing value is set.
         case 113: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object where = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            CreateTableCommand spec = new CreateTableCommand(table, flag, null, null, where);
            return new Symbol(4, spec);
         }
         // Builds a CreateTableCommand from the two-slot definition array: slot 0 holds ColumnInfo
         // entries and slot 1 holds constraints, or null when none were given. No trailing value
         // is set.
         case 114: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList[] definitions = (ObjectList[])((Symbol)_xstack.elementAt(_xsp - 1)).value;
            CreateTableCommand spec = new CreateTableCommand(table, flag, definitions[0], definitions[1], null);
            return new Symbol(4, spec);
         }
         // Same as case 114 plus the trailing value at the top; the offsets shift by one to make
         // room for it.
         case 115: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList[] definitions = (ObjectList[])((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object where = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            CreateTableCommand spec = new CreateTableCommand(table, flag, definitions[0], definitions[1], where);
            return new Symbol(4, spec);
         }
         // The definitions start as a two-slot array. Slot 0 is created here for column entries,
         // and slot 1 stays null until a constraint arrives.
         case 116: {
            result = null;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList[] definitions = new ObjectList[]{new ObjectList(10), null};
            definitions[0].add(info);
            return new Symbol(73, definitions);
         }
         // Adds a column entry to slot 0 of the shared array and returns the same array.
         case 117: {
            result = null;
            ObjectList[] list = (ObjectList[])((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList[] definitions = list;
            definitions[0].add(info);
            return new Symbol(73, definitions);
         }
         // Adds a constraint, creating slot 1 on first use. For columns a and b followed by one
         // constraint, cases 116, 117 and 118 leave two entries in slot 0 and one in slot 1.
         case 118: {
            result = null;
            ObjectList[] list = (ObjectList[])((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Constraint constraint = (Constraint)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList[] definitions = list;
            // Creating the list lazily keeps slot 1 null for tables without constraints, and cases
            // 114 and 115 pass that null on.
            if (definitions[1] == null) {
               definitions[1] = new ObjectList();
            }

            definitions[1].add(constraint);
            return new Symbol(73, definitions);
         }
         // Cases 119 and 120 both yield id 61, with either an ExtraParams or a ParameterExpression
         // value.
         case 119: {
            result = null;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(61, query);
         }
         case 120: {
            result = null;
            ParameterExpression literal = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(61, literal);
         }
         // Cases 121 to 143 pass the whole keyword token symbol as the value, not its value field,
         // so consumers can read the token's id.
         case 121: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 122: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 123: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 124: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 125: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 126: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 127: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 128: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 129: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 130: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 131: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 132: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 133: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 134: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 135: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 136: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 137: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 138: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 139: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 140: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 141: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 142: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         case 143: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(41, keyword);
         }
         // A plain identifier string becomes id 42.
         case 144: {
            result = null;
            String nameStr = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(42, nameStr);
         }
         case 145: {
            result = null;
            // Here the name sits one level deeper, as the value of a Symbol that is itself the
            // symbol's value. Cases 296, 297, 449 and 450 read their names the same way.
            String nameStr = (String)((Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value).value;
            return new Symbol(42, nameStr);
         }
         // Cases 146 and 147 both give id 44 a String name.
         case 146: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(44, name);
         }
         // Only a ValueWrapper can supply the name. Any other expression raises the syntax error
         // quoted below.
         case 147: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (expr instanceof ValueWrapper) {
               String name = ((ValueWrapper)expr).getName();
               return new Symbol(44, name);
            }

            throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
         }
         // Cases 148 and 149 give id 45. The two-part form joins its parts with a dot, so "cat"
         // and "s" give "cat.s".
         case 148: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(45, name);
         }
         case 149: {
            result = null;
            String catalogName = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String schemaName = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            String nameStr = catalogName + "." + schemaName;
            return new Symbol(45, nameStr);
         }
         // Cases 150 and 151 collect names into one list; the second form appends in place.
         case 150: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList names = new ObjectList(10);
            names.add((Object)name);
            return new Symbol(69, names);
         }
         case 151: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList names = list;
            names.add((Object)name);
            return new Symbol(69, names);
         }
         // Cases 152 to 156 give id 62 four kinds of value: a raw expression, a labelled
         // ValueWrapper, an empty String array or a one-element String array.
         case 152: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(62, expr);
         }
         // The labelled form, with the label directly after the expression.
         case 153: {
            result = null;
            ValueWrapper wrapped = wrapValue(((Symbol)_xstack.elementAt(_xsp - 1)).value, (String)((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(62, wrapped);
         }
         // The same labelling with one symbol between the expression and the label.
         case 154: {
            result = null;
            ValueWrapper wrapped = wrapValue(((Symbol)_xstack.elementAt(_xsp - 2)).value, (String)((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(62, wrapped);
         }
         // An empty String[] is a value distinct both from null and from the one-name array of
         // case 156.
         case 155: {
            result = null;
            String[] names = new String[0];
            return new Symbol(62, names);
         }
         // The name is read two below the top; the two symbols above it are not part of the
         // result.
         case 156: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String[] names = new String[]{name};
            return new Symbol(62, names);
         }
         // Cases 157 to 159 give id 76 either the Boolean at the top, the list one below, or
         // FALSE.
         case 157: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(76, flag);
         }
         case 158: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(76, list);
         }
         case 159: {
            result = null;
            Boolean ret = Boolean.FALSE;
            return new Symbol(76, ret);
         }
         // Cases 160 and 161 yield null when absent and TRUE when present. No rule here produces
         // FALSE for id 46.
         case 160:
            return new Symbol(46, null);
         case 161: {
            result = null;
            Boolean ret = Boolean.TRUE;
            return new Symbol(46, ret);
         }
         // Cases 162 to 164 give id 77 null for no limit, a bare Number for a count, or a
         // one-element array for a percentage, so consumers tell the two kinds apart by the
         // wrapper.
         case 162:
            return new Symbol(77, null);
         case 163: {
            result = null;
            Number top = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(77, top);
         }
         // The number is read one below the top.
         case 164: {
            result = null;
            Number percent = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            // The range check uses intValue, which truncates a Double, so 100.5 is checked as 100
            // and passes while 101 fails. The wrapped array still holds the original Number.
            if (percent.intValue() >= 0 && percent.intValue() <= 100) {
               Object[] wrapped = new Object[]{percent};
               return new Symbol(77, wrapped);
            }

            throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
         }
         // Cases 165 and 166 build list id 70 in place.
         case 165: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(value);
            return new Symbol(70, list);
         }
         case 166: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(value);
            return new Symbol(70, list);
         }
         // Cases 167 and 168 build a TableName from a single name.
         case 167: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName table = new TableName(name);
            return new Symbol(64, table);
         }
         case 168: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName table = new TableName(name);
            return new Symbol(64, table);
         }
         // Three-part name: catalog four below the top, schema two below and table at the top. The
         // fourth TableName argument is null.
         case 169: {
            result = null;
            String catalog = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            String schema = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String tableName = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName table = new TableName(catalog, schema, tableName, null);
            return new Symbol(64, table);
         }
         // Two-part name with a null catalog.
         case 170: {
            result = null;
            String schema = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String tableName = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName table = new TableName(null, schema, tableName, null);
            return new Symbol(64, table);
         }
         // Cases 171 to 174 give id 66 four kinds of source.
         case 171: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(66, table);
         }
         // Refers to a subquery by position. The index is the last slot of the current level's
         // pending list, which is where case 394 appends the SourceList of the subquery it closes;
         // with two subqueries registered at this level, the index is 1.
         case 172: {
            result = null;
            // The current level's list must already exist. Case 394 pads the stacks to guarantee
            // this once a subquery has closed at this level.
            ColumnCursor cursor = new ColumnCursor(((ObjectList)this.parserState.pendingStack.get(this.parserState.rowIndex)).size() - 1, this.parserState.source);
            return new Symbol(66, cursor);
         }
         // Marks the join read one below the top as lateral, changing that object in place.
         case 173: {
            result = null;
            JoinCursor join = (JoinCursor)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            join.lateral = true;
            return new Symbol(66, join);
         }
         // Builds a ValuesResultSet from the row list six below the top, the alias three below and
         // the column list one below, together with the parser's source and text.
         case 174: {
            result = null;
            ObjectList rows = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ValuesResultSet values = new ValuesResultSet(alias, columns, rows, this.parserState.source, this.parserState.getText());
            return new Symbol(66, values);
         }
         // Cases 175 to 177 give id 65 a TableName, aliased in two of them. applyAlias changes the
         // TableName itself, so the same object is returned.
         case 175: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(65, table);
         }
         case 176: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName tn = table;
            applyAlias(table, alias);
            return new Symbol(65, tn);
         }
         // Same as case 176, with one symbol between the table and the alias.
         case 177: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableName tn = table;
            applyAlias(table, alias);
            return new Symbol(65, tn);
         }
         // Cases 178 to 180 do the same for any source. Sources that are neither ByteSource nor
         // TableName pass through applyAlias without an alias.
         case 178: {
            result = null;
            Object source = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(67, source);
         }
         case 179: {
            result = null;
            Object source = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object aliased = source;
            applyAlias(source, alias);
            return new Symbol(67, aliased);
         }
         case 180: {
            result = null;
            Object source = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object aliased = source;
            applyAlias(source, alias);
            return new Symbol(67, aliased);
         }
         // Builds a TableSpec from the values at offsets 11, 8, 6, 3 and 0. Case 182 reads the
         // same items with one symbol fewer between the third value and the alias.
         case 181: {
            result = null;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 11)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 8)).value;
            Object second = ((Symbol)_xstack.elementAt(_xsp - 6)).value;
            Object third = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableSpec spec = new TableSpec(first, name, second, third, alias, this.parserState.source);
            return new Symbol(67, spec);
         }
         case 182: {
            result = null;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 10)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            Object second = ((Symbol)_xstack.elementAt(_xsp - 5)).value;
            Object third = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableSpec spec = new TableSpec(first, name, second, third, alias, this.parserState.source);
            return new Symbol(67, spec);
         }
         // Builds a ViewSpec from offsets 12, 9, 7, 4 and 0. Case 184 differs by one symbol
         // between the list and the alias, as cases 181 and 182 do.
         case 183: {
            result = null;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 12)).value;
            String catalog = (String)((Symbol)_xstack.elementAt(_xsp - 9)).value;
            String schema = (String)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ViewSpec spec = new ViewSpec(first, catalog, schema, list, alias, this.parserState.source);
            return new Symbol(67, spec);
         }
         case 184: {
            result = null;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 11)).value;
            String catalog = (String)((Symbol)_xstack.elementAt(_xsp - 8)).value;
            String schema = (String)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            String alias = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ViewSpec spec = new ViewSpec(first, catalog, schema, list, alias, this.parserState.source);
            return new Symbol(67, spec);
         }
         // Joins two sources. The join token's id selects the join kind, and a non-null token
         // value sets JoinCursor's fourth argument.
         case 185: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Symbol joinInfo = (Symbol)_xstack.elementAt(_xsp - 2);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object condition = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            JoinCursor join = new JoinCursor(left, right, joinInfo.id, joinInfo.value != null, condition);
            return new Symbol(57, join);
         }
         // The left side is already a JoinCursor, so chained joins nest to the left: a j b j c
         // becomes Join(Join(a, b), c).
         case 186: {
            result = null;
            JoinCursor left = (JoinCursor)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Symbol joinInfo = (Symbol)_xstack.elementAt(_xsp - 2);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object condition = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            JoinCursor join = new JoinCursor(left, right, joinInfo.id, joinInfo.value != null, condition);
            return new Symbol(57, join);
         }
         // Cases 187 to 189 give id 56 null for no condition, a checked boolean condition, or the
         // list read one below the top.
         case 187:
            return new Symbol(56, null);
         case 188: {
            result = null;
            // A condition whose type code fails checkBooleanExpr is refused here with code 270336.
            Object condition = checkBooleanExpr(((Symbol)_xstack.elementAt(_xsp - 0)).value, this.parserState.getCode(), this.parserState.getText());
            return new Symbol(56, condition);
         }
         case 189: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(56, list);
         }
         // Cases 190 and 191 give id 68 either a plain source or a JoinCursor.
         case 190: {
            result = null;
            Object source = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(68, source);
         }
         case 191: {
            result = null;
            JoinCursor join = (JoinCursor)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(68, join);
         }
         // Cases 192 to 195 build two separate list kinds, ids 72 and 82, with the same
         // start-then-append pattern.
         case 192: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(expr);
            return new Symbol(72, list);
         }
         case 193: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(expr);
            return new Symbol(72, list);
         }
         case 194: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(expr);
            return new Symbol(82, list);
         }
         case 195: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(expr);
            return new Symbol(82, list);
         }
         // Simplifies the expression before it is stored. Unlike checkBooleanExpr, this rule does
         // not check its type.
         case 196: {
            result = null;
            Object expr = ExpressionUtil.simplifyExpression(((Symbol)_xstack.elementAt(_xsp - 0)).value, this.parserState.getCode(), this.parserState.getText());
            return new Symbol(81, expr);
         }
         // Applies the column modifiers to the ColumnInfo built for the type, reading eight
         // symbols from offset 7 down to 0. Each modifier is null when absent; only nullable
         // carries a meaningful Boolean, and the others count as set whenever they are non-null.
         case 197: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            Boolean nullable = (Boolean)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            Boolean primaryKey = (Boolean)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Object[] def = (Object[])((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean unique = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean autoInc = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String comm = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            info.setName(name);
            // Nullable maps TRUE to 1 and FALSE to 0. When it is absent, setNullable is not called
            // and ColumnInfo keeps whatever it already holds.
            if (nullable != null) {
               info.setNullable(nullable.booleanValue() ? 1 : 0);
            }

            if (primaryKey != null) {
               info.setPrimaryKey(true);
            }

            // def follows the one-element array convention, so an explicit null default still
            // calls setDefaultValue(null), while an absent default skips the call.
            if (def != null) {
               info.setDefaultValue(def[0]);
            }

            if (unique != null) {
               info.setUnique(true);
            }

            if (autoInc != null) {
               info.setAutoIncrement(true);
            }

            if (comm != null) {
               info.setComment(comm);
            }

            return new Symbol(59, info);
         }
         // Cases 198 to 204 build a ColumnInfo from the type token's id. The sized forms take a
         // width from the number one below the top.
         case 198: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(typeEntry.id, 0, 0, null);
            return new Symbol(60, info);
         }
         case 199: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 3);
            Number charWidth = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(typeEntry.id, charWidth.intValue(), 0, null);
            return new Symbol(60, info);
         }
         case 200: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(typeEntry.id, 0, 0, null);
            return new Symbol(60, info);
         }
         case 201: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 3);
            Number charWidth = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(typeEntry.id, charWidth.intValue(), 0, null);
            return new Symbol(60, info);
         }
         case 202: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(typeEntry.id, 0, 0, null);
            return new Symbol(60, info);
         }
         case 203: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 3);
            Number charWidth = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(typeEntry.id, charWidth.intValue(), 0, null);
            return new Symbol(60, info);
         }
         // Precision sits three below the top and scale one below; 10 and 2 give a ColumnInfo with
         // width 10 and scale 2.
         case 204: {
            result = null;
            Symbol typeEntry = (Symbol)_xstack.elementAt(_xsp - 5);
            Number precision = (Number)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Number scale = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(typeEntry.id, precision.intValue(), scale.intValue(), null);
            return new Symbol(60, info);
         }
         // Cases 205 to 209 ignore the token id and use fixed type codes, taking the width in the
         // sized forms from the number one below the top.
         case 205: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(4, 0, 0, null);
            return new Symbol(60, info);
         }
         case 206: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(1115, 0, 0, null);
            return new Symbol(60, info);
         }
         case 207: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            Number charWidth = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(1, charWidth.intValue(), 0, null);
            return new Symbol(60, info);
         }
         case 208: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(1115, 0, 0, null);
            return new Symbol(60, info);
         }
         case 209: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            Number charWidth = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(1, charWidth.intValue(), 0, null);
            return new Symbol(60, info);
         }
         // Cases 210 and 211 keep an arbitrary type name with code 1111, plus a width in the sized
         // form.
         case 210: {
            result = null;
            String typeName = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(1111, 0, 0, typeName);
            return new Symbol(60, info);
         }
         case 211: {
            result = null;
            String typeName = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Number width = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(1111, width.intValue(), 0, typeName);
            return new Symbol(60, info);
         }
         // Cases 212 to 217 use codes 91, 92 and 93, each with an optional format string stored as
         // the ColumnInfo's last argument.
         case 212: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(91, 0, 0, null);
            return new Symbol(60, info);
         }
         case 213: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            String format = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(91, 0, 0, format);
            return new Symbol(60, info);
         }
         case 214: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(92, 0, 0, null);
            return new Symbol(60, info);
         }
         case 215: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            String format = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(92, 0, 0, format);
            return new Symbol(60, info);
         }
         case 216: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ColumnInfo info = new ColumnInfo(93, 0, 0, null);
            return new Symbol(60, info);
         }
         case 217: {
            result = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            String format = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ColumnInfo info = new ColumnInfo(93, 0, 0, format);
            return new Symbol(60, info);
         }
         // Cases 218 and 219 form an optional condition: null, or the result of checkBooleanExpr.
         case 218:
            return new Symbol(52, null);
         case 219: {
            result = null;
            Object condition = checkBooleanExpr(((Symbol)_xstack.elementAt(_xsp - 0)).value, this.parserState.getCode(), this.parserState.getText());
            return new Symbol(52, condition);
         }
         // Cases 220 to 223 are optional lists that yield null when absent.
         case 220:
            return new Symbol(49, null);
         case 221: {
            result = null;
            ObjectList orderby = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(49, orderby);
         }
         case 222:
            return new Symbol(47, null);
         case 223: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(47, list);
         }
         // Cases 224 to 226 give id 54 three states: null, TRUE and FALSE.
         case 224:
            return new Symbol(54, null);
         case 225: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(54, flag);
         }
         case 226: {
            result = null;
            Boolean flag = Boolean.FALSE;
            return new Symbol(54, flag);
         }
         // Cases 227 and 228 repeat the optional checked condition for id 53.
         case 227:
            return new Symbol(53, null);
         case 228: {
            result = null;
            Object condition = checkBooleanExpr(((Symbol)_xstack.elementAt(_xsp - 0)).value, this.parserState.getCode(), this.parserState.getText());
            return new Symbol(53, condition);
         }
         // Case 229 yields null for id 50. Cases 230 to 233 build five-slot arrays instead.
         case 229:
            return new Symbol(50, null);
         // The slots hold the left value, then TRUE or null according to whether the join token's
         // id is non-zero, a layout flag, the right value and the last value. This case stores
         // TRUE in slot 2 and reads the right value two below the top.
         case 230: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 5)).value;
            Symbol join = (Symbol)_xstack.elementAt(_xsp - 4);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object on = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object[] meta = new Object[]{left, join.id != 0 ? Boolean.TRUE : null, Boolean.TRUE, right, on};
            return new Symbol(50, meta);
         }
         // Slot 2 is FALSE here, and the right value is read three below the top.
         case 231: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 5)).value;
            Symbol join = (Symbol)_xstack.elementAt(_xsp - 4);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Object on = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object[] meta = new Object[]{left, join.id != 0 ? Boolean.TRUE : null, Boolean.FALSE, right, on};
            return new Symbol(50, meta);
         }
         // Cases 232 and 233 leave slot 0 null and otherwise match cases 230 and 231.
         case 232: {
            result = null;
            Symbol join = (Symbol)_xstack.elementAt(_xsp - 4);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object on = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object[] meta = new Object[]{null, join.id != 0 ? Boolean.TRUE : null, Boolean.TRUE, right, on};
            return new Symbol(50, meta);
         }
         case 233: {
            result = null;
            Symbol join = (Symbol)_xstack.elementAt(_xsp - 4);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Object on = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object[] meta = new Object[]{null, join.id != 0 ? Boolean.TRUE : null, Boolean.FALSE, right, on};
            return new Symbol(50, meta);
         }
         // Cases 234 to 237 are an optional list for id 48 and an optional TRUE flag for id 55.
         case 234:
            return new Symbol(48, null);
         case 235: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(48, list);
         }
         case 236:
            return new Symbol(55, null);
         case 237: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(55, flag);
         }
         // Cases 238 and 239 build list id 84 in place.
         case 238: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(value);
            return new Symbol(84, list);
         }
         case 239: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(value);
            return new Symbol(84, list);
         }
         // Cases 240 to 242 give id 83 the top value, the value one below, or that value wrapped
         // in a one-element array.
         case 240: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(83, value);
         }
         case 241: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(83, value);
         }
         // unwrapSingle removes this wrapper again in evaluateOperator and in the IN rules.
         case 242: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object[] wrapped = new Object[]{value};
            return new Symbol(83, wrapped);
         }
         // Cases 243 to 253 pass the operator token symbol itself, so cases 271, 272, 425 and 426
         // can use its id as the operator code.
         case 243: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 244: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 245: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 246: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 247: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 248: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 249: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 250: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 251: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 252: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         case 253: {
            result = null;
            Symbol op = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(43, op);
         }
         // Cases 254 to 260 give id 85 a primary value: a number, a string, a name in a
         // ValueWrapper, a forwarded value, null or a parameter.
         case 254: {
            result = null;
            Number number = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, number);
         }
         case 255: {
            result = null;
            String text = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, text);
         }
         // A bare name becomes a ValueWrapper built from the name alone, which keeps it apart from
         // the plain string literal of case 255.
         case 256: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ValueWrapper vw = new ValueWrapper(name);
            return new Symbol(85, vw);
         }
         case 257: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, value);
         }
         // Case 258 yields a null value for id 85.
         case 258:
            return new Symbol(85, null);
         case 259: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, value);
         }
         case 260: {
            result = null;
            ParameterExpression literal = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, literal);
         }
         // A parenthesised list collapses to its single element or becomes an array: (5) gives 5,
         // and (5, 6) gives {5, 6}.
         case 261: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = list.size() == 1 ? list.get(0) : list.toArray();
            return new Symbol(85, value);
         }
         // The list at the top becomes an Operand with code -2 that holds the list's elements as
         // an array.
         case 262: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Operand operand = new Operand(-2, list.toArray());
            return new Symbol(85, operand);
         }
         // Cases 263 to 270 fold the fixed operator codes 20, 24, 25, 21, 18, 22, 23 and 35 over
         // the value two below the top and the value at the top.
         case 263: {
            result = null;
            Object value = this.evaluateOperator(20, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 264: {
            result = null;
            Object value = this.evaluateOperator(24, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 265: {
            result = null;
            Object value = this.evaluateOperator(25, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 266: {
            result = null;
            Object value = this.evaluateOperator(21, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 267: {
            result = null;
            Object value = this.evaluateOperator(18, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 268: {
            result = null;
            Object value = this.evaluateOperator(22, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 269: {
            result = null;
            Object value = this.evaluateOperator(23, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 270: {
            result = null;
            Object value = this.evaluateOperator(35, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         // Cases 271 and 272 take the operator code from the id of the token between the operands.
         case 271: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol operator = (Symbol)_xstack.elementAt(_xsp - 1);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object value = this.evaluateOperator(operator.id, left, right);
            return new Symbol(85, value);
         }
         case 272: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol operator = (Symbol)_xstack.elementAt(_xsp - 1);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object value = this.evaluateOperator(operator.id, left, right);
            return new Symbol(85, value);
         }
         // Cases 273 and 274 use the codes 61 and 62.
         case 273: {
            result = null;
            Object value = this.evaluateOperator(61, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 274: {
            result = null;
            Object value = this.evaluateOperator(62, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         // Cases 275, 276 and 278 apply the unary codes 63, 70 and 27; case 277 passes its value
         // through unchanged.
         case 275: {
            result = null;
            Object value = ExpressionUtil.unaryOp(63, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 276: {
            result = null;
            Object value = ExpressionUtil.unaryOp(70, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         case 277: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, value);
         }
         case 278: {
            result = null;
            Object value = ExpressionUtil.unaryOp(27, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(85, value);
         }
         // Null test: a null marker one below the top selects code 149, and any present marker
         // selects 150.
         case 279: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ExpressionUtil.unaryOp((Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value == null ? 149 : 150, operand);
            return new Symbol(85, value);
         }
         // IN over a list. The left side is unwrapped first and must then be a single value.
         case 280: {
            result = null;
            Object leftOperand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object list = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object left = unwrapSingle(leftOperand);
            // A left side that is still an array after unwrapping, such as (a, b) on the left of
            // IN, is refused.
            if (left instanceof Object[]) {
               throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
            }

            // The right side is unwrapped as well, so a one-item list reaches newIn as that item.
            Expression in = Expression.newIn(left, not, unwrapSingle(list));
            return new Symbol(85, in);
         }
         // This form folds straight to a constant from the NOT marker alone: FALSE without it,
         // TRUE with it. The two symbols above the marker are not read.
         case 281: {
            result = null;
            Object leftOperand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            // The left side is still checked for being an array before the constant is returned.
            if (unwrapSingle(leftOperand) instanceof Object[]) {
               throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
            }

            Boolean value = not == null ? Boolean.FALSE : Boolean.TRUE;
            return new Symbol(85, value);
         }
         // LIKE with the default escape character, a backslash.
         case 282: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Expression like = Expression.newLike(operand, ((Symbol)_xstack.elementAt(_xsp - 0)).value, new Character('\\'), not);
            return new Symbol(85, like);
         }
         // LIKE with an explicit escape, which must be a Character. Any other value, such as a
         // String, fails the instanceof check and raises the error below.
         case 283: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object pattern = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object escape = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (escape instanceof Character) {
               Expression like = Expression.newLike(operand, pattern, (Character)escape, not);
               return new Symbol(85, like);
            }

            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);
         }
         // Cases 284 and 285 mirror cases 282 and 283 for ILIKE, through newIlike.
         case 284: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Expression iLike = Expression.newIlike(operand, ((Symbol)_xstack.elementAt(_xsp - 0)).value, new Character('\\'), not);
            return new Symbol(85, iLike);
         }
         case 285: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object pattern = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object escape = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (escape instanceof Character) {
               Expression iLike = Expression.newIlike(operand, pattern, (Character)escape, not);
               return new Symbol(85, iLike);
            }

            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);
         }
         // Passes an expression through as id 85.
         case 286: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, expr);
         }
         // BETWEEN with the NOT marker seven below the top and operands at offsets 5, 3 and 1,
         // passing TRUE as the last argument. Case 288 reads its operand at 4, its marker at 3 and
         // its bounds at 2 and 0, and passes null.
         case 287: {
            result = null;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            Object value = Expression.newBetween(((Symbol)_xstack.elementAt(_xsp - 5)).value, not, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value, Boolean.TRUE);
            return new Symbol(85, value);
         }
         case 288: {
            result = null;
            Object value = Expression.newBetween(((Symbol)_xstack.elementAt(_xsp - 4)).value, (Boolean)((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value, null);
            return new Symbol(85, value);
         }
         // Case 289 passes a subquery result through.
         case 289: {
            result = null;
            SubqueryResult subquery = (SubqueryResult)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(85, subquery);
         }
         // Wraps a subquery in an Expression with code 41 and the NOT marker.
         case 290: {
            result = null;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            SubqueryResult subquery = (SubqueryResult)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Expression exists = new Expression(41, not, subquery);
            return new Symbol(85, exists);
         }
         // Cases 291 and 292 tag the subquery object in place with operator 135 or 136 and return
         // that same object.
         case 291: {
            result = null;
            SubqueryResult subquery = (SubqueryResult)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            subquery.operator = 135;
            return new Symbol(85, subquery);
         }
         case 292: {
            result = null;
            SubqueryResult subquery = (SubqueryResult)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            subquery.operator = 136;
            return new Symbol(85, subquery);
         }
         // Case 293 builds a call with no arguments from the name two below the top.
         case 293: {
            result = null;
            Object function = ExpressionUtil.createFunction((String)((Symbol)_xstack.elementAt(_xsp - 2)).value);
            return new Symbol(91, function);
         }
         // Converts the argument list to an array for createFunctionCall.
         case 294: {
            result = null;
            Object function = ExpressionUtil.createFunctionCall((String)((Symbol)_xstack.elementAt(_xsp - 3)).value, ((ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value).toArray());
            return new Symbol(91, function);
         }
         // A star argument is accepted only for COUNT, compared case-insensitively. The call
         // receives a single null argument, new Object[1].
         case 295: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            if (name.equalsIgnoreCase("COUNT")) {
               Object function = ExpressionUtil.createFunctionCall(name, new Object[1]);
               return new Symbol(91, function);
            }

            throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
         }
         // Cases 296 and 297 read the function name from a Symbol nested as the value, the same
         // way case 145 does.
         case 296: {
            result = null;
            Object function = ExpressionUtil.createFunction((String)((Symbol)((Symbol)_xstack.elementAt(_xsp - 2)).value).value);
            return new Symbol(91, function);
         }
         case 297: {
            result = null;
            Symbol nameEntry = (Symbol)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList args = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object function = ExpressionUtil.createFunctionCall((String)nameEntry.value, args.toArray());
            return new Symbol(91, function);
         }
         // Operand.createWithName takes a name six below the top, values four and two below, and a
         // string one below.
         case 298: {
            result = null;
            Operand operand = Operand.createWithName((String)((Symbol)_xstack.elementAt(_xsp - 6)).value, ((Symbol)_xstack.elementAt(_xsp - 4)).value, ((Symbol)_xstack.elementAt(_xsp - 2)).value, (String)((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(91, operand);
         }
         // Operand.createWithExtra takes a name seven below the top and values five, three and one
         // below.
         case 299: {
            result = null;
            Operand operand = Operand.createWithExtra((String)((Symbol)_xstack.elementAt(_xsp - 7)).value, ((Symbol)_xstack.elementAt(_xsp - 5)).value, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(91, operand);
         }
         // Operand.create takes a name five below the top and values three and one below.
         case 300: {
            result = null;
            Operand operand = Operand.create((String)((Symbol)_xstack.elementAt(_xsp - 5)).value, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(91, operand);
         }
         // Cases 301 to 303 cast a value to a named type with zero, one or two size numbers; a
         // size that is not given is passed as 0.
         case 301: {
            result = null;
            Operand operand = Operand.cast(((Symbol)_xstack.elementAt(_xsp - 3)).value, (String)((Symbol)_xstack.elementAt(_xsp - 1)).value, 0, 0);
            return new Symbol(91, operand);
         }
         case 302: {
            result = null;
            Operand operand = Operand.cast(((Symbol)_xstack.elementAt(_xsp - 6)).value, (String)((Symbol)_xstack.elementAt(_xsp - 4)).value, ((Number)((Symbol)_xstack.elementAt(_xsp - 2)).value).intValue(), 0);
            return new Symbol(91, operand);
         }
         case 303: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 8)).value;
            String typeName = (String)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            Number precision = (Number)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Number scale = (Number)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Operand operand = Operand.cast(expr, typeName, precision.intValue(), scale.intValue());
            return new Symbol(91, operand);
         }
         // Cases 304 to 307 trim a value. The characters default to a single space and the mode
         // defaults to BOTH, so case 305 trims the given characters with mode BOTH.
         case 304: {
            result = null;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, " ", "BOTH");
            return new Symbol(91, operand);
         }
         case 305: {
            result = null;
            String chars = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, chars, "BOTH");
            return new Symbol(91, operand);
         }
         case 306: {
            result = null;
            String mode = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, " ", mode);
            return new Symbol(91, operand);
         }
         case 307: {
            result = null;
            String mode = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            String chars = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, chars, mode);
            return new Symbol(91, operand);
         }
         // GROUP_CONCAT. The DISTINCT marker becomes a boolean, and the values, optional ordering
         // and separator are packed into one argument, {{values[], order[] or null, separator}}.
         case 308: {
            result = null;
            Boolean distinct = (Boolean)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList values = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList order = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String separator = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            AggregateFunction aggregate = AggregateFunction.create("GROUP_CONCAT", distinct != null, new Object[]{new Object[]{values.toArray(), order == null ? null : order.toArray(), separator}});
            return new Symbol(91, aggregate);
         }
         // Any other aggregate with a single argument. The boolean passed to create is true only
         // for COUNT, SUM and AVG in any letter case, and a null result from create raises the
         // DISTINCT error.
         case 309: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Object arg = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            AggregateFunction aggregate = AggregateFunction.create(name, name.equalsIgnoreCase("COUNT") || name.equalsIgnoreCase("SUM") || name.equalsIgnoreCase("AVG"), new Object[]{arg});
            if (aggregate == null) {
               throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
            }

            return new Symbol(91, aggregate);
         }
         // Cases 310 and 311 form an optional separator. The word before it must read SEPARATOR in
         // any letter case; any other word raises an error.
         case 310:
            return new Symbol(93, null);
         case 311: {
            result = null;
            String keyword = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String separator = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (keyword.equalsIgnoreCase("SEPARATOR")) {
               return new Symbol(93, separator);
            }

            throw SQLState.SQLException("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336);
         }
         // Cases 312 and 313 build list id 110 in place.
         case 312: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(value);
            return new Symbol(110, list);
         }
         case 313: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(value);
            return new Symbol(110, list);
         }
         // Cases 314 and 315 forward a Number.
         case 314: {
            result = null;
            Number number = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(80, number);
         }
         case 315: {
            result = null;
            Number number = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(80, number);
         }
         // Builds a prefixed operand from the string two below the top and the value one below.
         case 316: {
            result = null;
            Object value = Operand.createPrefixed((String)((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(87, value);
         }
         // Cases 317 to 321 give id 89 a value, a parameter, a one-argument call, or the value one
         // below the top.
         case 317: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(89, value);
         }
         case 318: {
            result = null;
            ParameterExpression literal = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(89, literal);
         }
         // A one-argument call whose argument is a plain string; case 320 passes a parameter
         // instead.
         case 319: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            String arg = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = ExpressionUtil.createFunctionCall(name, new Object[]{arg});
            return new Symbol(89, value);
         }
         case 320: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ParameterExpression arg = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = ExpressionUtil.createFunctionCall(name, new Object[]{arg});
            return new Symbol(89, value);
         }
         case 321: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(89, value);
         }
         // Case 322 yields a name. Case 323 folds operator 24 over the value two below and the
         // name string at the top.
         case 322: {
            result = null;
            String nameStr = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(90, nameStr);
         }
         case 323: {
            result = null;
            Object value = this.evaluateOperator(24, ((Symbol)_xstack.elementAt(_xsp - 2)).value, (String)((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(90, value);
         }
         // Cases 324 to 326 build list id 115. It starts with one element, a null from case 324 or
         // a value from case 325, and case 326 adds two items at a time, so the list always has an
         // odd size: 1, 3, 5 and so on.
         case 324: {
            result = null;
            ObjectList list = new ObjectList(10);
            list.add((Object)null);
            return new Symbol(115, list);
         }
         case 325: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(value);
            return new Symbol(115, list);
         }
         case 326: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Object first = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object second = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(first);
            list.add(second);
            return new Symbol(115, list);
         }
         // Case 327 forwards the list one below the top. Case 328 appends the value one below the
         // top to the list three below.
         case 327: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            return new Symbol(114, list);
         }
         case 328: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ObjectList list = previous;
            list.add(value);
            return new Symbol(114, list);
         }
         // Builds a DropIndexCommand from the Boolean marker four below the top, a list three
         // below, a name two below and the table at the top.
         case 329: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            DropIndexCommand spec = new DropIndexCommand(table, name, list, flag);
            return new Symbol(21, spec);
         }
         // Cases 330 and 331 form an optional list that is null when absent.
         case 330:
            return new Symbol(95, null);
         case 331: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(95, list);
         }
         // Cases 332 to 335 collect index name entries. Each entry is either a plain String or a
         // two-element array {name, length}, and case 347 tells them apart with instanceof.
         case 332: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add((Object)name);
            return new Symbol(94, list);
         }
         case 333: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add((Object)name);
            return new Symbol(94, list);
         }
         case 334: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Number length = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ObjectList list = new ObjectList(10);
            list.add((Object)new Object[]{name, length});
            return new Symbol(94, list);
         }
         case 335: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Number length = (Number)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ObjectList list = previous;
            list.add((Object)new Object[]{name, length});
            return new Symbol(94, list);
         }
         // Builds a ValueCommand from the list two below the top and the table at the top.
         case 336: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ValueCommand command = new ValueCommand(table, list);
            return new Symbol(22, command);
         }
         // Cases 337 and 338 form an optional list.
         case 337:
            return new Symbol(96, null);
         case 338: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(96, list);
         }
         // Cases 339 and 340 yield a name, or a qualifier and a name joined with a dot.
         case 339: {
            result = null;
            String nameStr = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(63, nameStr);
         }
         case 340: {
            result = null;
            String qualifier = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            String nameStr = qualifier + "." + name;
            return new Symbol(63, nameStr);
         }
         // Cases 341 and 342 collect names into one list.
         case 341: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList names = new ObjectList(10);
            names.add((Object)name);
            return new Symbol(71, names);
         }
         case 342: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList names = previous;
            names.add((Object)name);
            return new Symbol(71, names);
         }
         // Cases 343 to 346 form an optional string and an optional TRUE flag.
         case 343:
            return new Symbol(101, null);
         case 344: {
            result = null;
            String charset = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(101, charset);
         }
         case 345:
            return new Symbol(98, null);
         case 346: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(98, flag);
         }
         // Builds a CreateIndex after matching index names to index entries one to one. A single
         // name over several plain columns is merged into one entry when possible.
         case 347: {
            result = null;
            Object target = ((Symbol)_xstack.elementAt(_xsp - 9)).value;
            Boolean unique = (Boolean)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            ObjectList indexNames = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            String label = (String)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList infos = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            // Equal sizes skip straight to the naming loop below.
            if (indexNames.size() != infos.size()) {
               // More names than entries: the message counts the missing entries, so 3 names and 1
               // entry report 2.
               if (indexNames.size() > infos.size()) {
                  throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (indexNames.size() - infos.size()) + " index expression.", 270336);
               }

               // Fewer names than entries: only the single-name merge below can resolve this;
               // otherwise the error counts the missing names.
               if (indexNames.size() < infos.size()) {
                  int unmerged = 1;
                  // A single index name over several plain columns becomes one multi-column index
                  if (indexNames.size() == 1) {
                     TempIndexInfo merged = new TempIndexInfo();
                     ValueWrapper[] columns = new ValueWrapper[infos.size()];
                     boolean[] flags = new boolean[columns.length];
                     int i = 0;
                     Object unused = null;

                     // Walks the entries while each one has no value yet, holds a ValueWrapper
                     // expression and shares the first entry's kind. The first mismatch breaks out
                     // and leaves i below the count.
                     for(; i < columns.length; ++i) {
                        TempIndexInfo info = (TempIndexInfo)infos.get(i);
                        if (info.value != null || !(info.expression instanceof ValueWrapper)) {
                           break;
                        }

                        // The first entry seeds merged through copyFrom, so its kind becomes the
                        // one every later entry must match.
                        if (i == 0) {
                           info = (TempIndexInfo)infos.get(i);
                           merged.copyFrom(info);
                        } else if (merged.kind != info.kind) {
                           break;
                        }

                        columns[i] = (ValueWrapper)info.expression;
                        // Each column keeps its own descending flag, taken from slot 0 of its
                        // entry's one-element flag array.
                        flags[i] = info.flags[0];
                     }

                     // Only a full pass merges. For entries a and b of the same kind under one
                     // name, the list is replaced by one entry with expression {a, b}, flags {fa,
                     // fb} and a name built from the columns' display string.
                     if (i == infos.size()) {
                        // Clearing and refilling infos in place brings its size to 1, so it
                        // matches the single name in the loop below.
                        infos.clear();
                        infos.add(merged);
                        merged.expression = columns;
                        merged.flags = flags;
                        merged.name = ExpressionUtil.toDisplayString(columns);
                        unmerged = 0;
                     }
                  }

                  // unmerged stays 1 when there was more than one name or when the walk stopped
                  // early, and the message reports the difference in sizes.
                  if (unmerged != 0) {
                     throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (infos.size() - indexNames.size()) + " indexName.", 270336);
                  }
               }
            }

            // From here both lists have equal size, so index i of indexNames names entry i.
            TempIndexInfo[] infoArray = new TempIndexInfo[infos.size()];
            infos.copyInto(infoArray);

            for(int i = 0; i < infoArray.length; ++i) {
               Object indexName = indexNames.get(i);
               // A {name, length} entry sets the value from element 0 and the order from element
               // 1's intValue; a plain name gets order 0.
               if (indexName instanceof Object[]) {
                  infoArray[i].setValue(((Object[])indexName)[0]);
                  infoArray[i].order = ((Number)((Object[])indexName)[1]).intValue();
               } else {
                  infoArray[i].setValue(indexName);
                  infoArray[i].order = 0;
               }
            }

            // The unique marker and the target value are passed through unchanged.
            CreateIndex index = new CreateIndex(table, label, unique, target, infoArray);
            return new Symbol(20, index);
         }
         // Cases 348 and 349 build the index entry list in place.
         case 348: {
            result = null;
            TempIndexInfo info = (TempIndexInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList infos = new ObjectList(10);
            infos.add(info);
            return new Symbol(97, infos);
         }
         case 349: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            TempIndexInfo info = (TempIndexInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList infos = previous;
            infos.add(info);
            return new Symbol(97, infos);
         }
         // Fills in the index entry at the top with the expression one below it: the expression
         // itself and, as the name, its toString.
         case 350: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TempIndexInfo info = (TempIndexInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            info.name = expr.toString();
            info.expression = expr;
            return new Symbol(99, info);
         }
         // Builds an index entry with a kind and one descending flag.
         case 351: {
            result = null;
            Boolean primary = (Boolean)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean unique = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean descending = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TempIndexInfo info = new TempIndexInfo();
            // Kind starts at 1, becomes 2 with the primary marker and 3 with the unique marker.
            // Unique is tested last, so both markers together give 3.
            info.kind = 1;
            if (primary != null) {
               info.kind = 2;
            }

            if (unique != null) {
               info.kind = 3;
            }

            // flags holds exactly one element here; only the merge in case 347 builds longer
            // arrays.
            info.flags = new boolean[]{descending != null};
            // A null expression leaves name and value unset. Case 347 only merges entries whose
            // value is still null.
            if (expr != null) {
               info.name = expr.toString();
               info.value = expr;
            }

            return new Symbol(100, info);
         }
         // Cases 352 to 360 are optional markers: null when absent, TRUE when present.
         case 352:
            return new Symbol(102, null);
         case 353:
            return new Symbol(102, null);
         case 354: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(102, flag);
         }
         case 355:
            return new Symbol(103, null);
         case 356: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(103, flag);
         }
         case 357:
            return new Symbol(104, null);
         case 358: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(104, flag);
         }
         case 359:
            return new Symbol(105, null);
         case 360: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(105, flag);
         }
         // Cases 361 to 364 are optional values: null when absent, otherwise the string or value
         // at the top.
         case 361:
            return new Symbol(106, null);
         case 362: {
            result = null;
            String comm = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(106, comm);
         }
         case 363:
            return new Symbol(107, null);
         case 364: {
            result = null;
            Object def = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(107, def);
         }
         // Cases 365 and 366 wrap a present value in a one-element array, so an explicit null,
         // {null}, differs from an absent value, null.
         case 365:
            return new Symbol(109, null);
         case 366: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object[] def = new Object[]{value};
            return new Symbol(109, def);
         }
         // Cases 367 to 369 give three nullability states: null when absent, TRUE or FALSE.
         case 367:
            return new Symbol(108, null);
         case 368: {
            result = null;
            Boolean nullable = Boolean.TRUE;
            return new Symbol(108, nullable);
         }
         case 369: {
            result = null;
            Boolean nullable = Boolean.FALSE;
            return new Symbol(108, nullable);
         }
         // Builds a CreateCatalogCommand from the marker and the name.
         case 370: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            CreateCatalogCommand spec = new CreateCatalogCommand(name, flag);
            return new Symbol(23, spec);
         }
         // Cases 371 and 372 build a CreateDatabaseCommand; only case 372 passes a parameter.
         case 371: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            CreateDatabaseCommand spec = new CreateDatabaseCommand(name, flag, null);
            return new Symbol(24, spec);
         }
         case 372: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ParameterExpression params = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            CreateDatabaseCommand spec = new CreateDatabaseCommand(name, flag, params);
            return new Symbol(24, spec);
         }
         // Cases 373 to 377 each wrap a name or a table, together with a Boolean marker where
         // there is one, in a single command object.
         case 373: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            LiteralExpr literalExpr = new LiteralExpr(name, flag);
            return new Symbol(25, literalExpr);
         }
         case 374: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            DropCatalogCommand spec = new DropCatalogCommand(table, flag);
            return new Symbol(7, spec);
         }
         case 375: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            BooleanCommand command = new BooleanCommand(table, flag);
            return new Symbol(8, command);
         }
         case 376: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            TableCommand spec = new TableCommand(table);
            return new Symbol(9, spec);
         }
         case 377: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            OperandExpr expr = new OperandExpr(table);
            return new Symbol(10, expr);
         }
         // Builds a RequestBase from a table and an option map.
         case 378: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            IntHashMap opts = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            RequestBase request = new RequestBase(table, opts);
            return new Symbol(6, request);
         }
         // Builds the same kind of request with a one-entry map whose key 81 holds a one-name
         // list, the same shape case 380 gives a record with key 81, such as the one from case
         // 387.
         case 379: {
            result = null;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            IntHashMap opts = new IntHashMap();
            ObjectList list = new ObjectList(10);
            list.add((Object)name);
            opts.put(81, list);
            RequestBase request = new RequestBase(table, opts);
            return new Symbol(6, request);
         }
         // Starts an option map from one record. Each key maps to a list of values, so repeated
         // keys keep every value.
         case 380: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            IntHashMap opts = new IntHashMap();
            ObjectList list = new ObjectList(10);
            list.add(optRec.value);
            opts.put(optRec.id, list);
            return new Symbol(74, opts);
         }
         // Adds a record to the list under its key, creating the list on first use; two records
         // with key 81 leave a list holding both names.
         case 381: {
            result = null;
            IntHashMap previous = (IntHashMap)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            IntHashMap opts = previous;
            ObjectList list = (ObjectList)previous.get(optRec.id);
            if (list == null) {
               list = new ObjectList(10);
               previous.put(optRec.id, list);
            }

            list.add(optRec.value);
            return new Symbol(74, opts);
         }
         // Cases 382 to 388 wrap their values in option records with the fixed keys 118, 122, 122,
         // 76, 120, 81 and 192.
         case 382: {
            result = null;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(118, info);
            return new Symbol(75, optRec);
         }
         case 383: {
            result = null;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(122, info);
            return new Symbol(75, optRec);
         }
         case 384: {
            result = null;
            ColumnInfo info = (ColumnInfo)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(122, info);
            return new Symbol(75, optRec);
         }
         case 385: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(76, name);
            return new Symbol(75, optRec);
         }
         // The two names are kept as a String[] of {old, new}.
         case 386: {
            result = null;
            String oldName = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String newName = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(120, new String[]{oldName, newName});
            return new Symbol(75, optRec);
         }
         case 387: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(81, name);
            return new Symbol(75, optRec);
         }
         case 388: {
            result = null;
            Constraint constraint = (Constraint)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Symbol optRec = new Symbol(192, constraint);
            return new Symbol(75, optRec);
         }
         // Cases 389 to 392 are optional flags, TRUE or FALSE when present.
         case 389:
            return new Symbol(78, null);
         case 390: {
            result = null;
            Boolean flag = Boolean.TRUE;
            return new Symbol(78, flag);
         }
         case 391:
            return new Symbol(79, null);
         case 392: {
            result = null;
            Boolean flag = Boolean.FALSE;
            return new Symbol(79, flag);
         }
         // Entering a subquery: rowIndex moves one level deeper, so subqueries nested inside this
         // one register at the new level.
         case 393: {
            Object nothing = null;
            symbol = (Symbol)_xstack.elementAt(_xsp - 0);
            ++this.parserState.rowIndex;
            return new Symbol(134, nothing);
         }
         // Leaving a subquery. The inner level's lists, if any, become the subquery's parts and
         // bindings, and then the subquery registers itself at the enclosing level.
         case 394: {
            result = null;
            if (((Symbol)_xstack.elementAt(_xsp - 2)).value != null) {
               SubqueryResult quantifier = (SubqueryResult)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            }

            symbol = (Symbol)_xstack.elementAt(_xsp - 3);
            ExtraParams spec = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            // sources and bindings are the entries appended to the enclosing level; bindings is
            // also the value returned, as id 40.
            SourceList sources = new SourceList(spec);
            SubqueryResult bindings = new SubqueryResult();
            // An inner list exists only when a nested subquery closed at this level. With rowIndex
            // 1 after an inner case 394 left both stacks at size 2, index 1 is removed here.
            if (this.parserState.pendingStack.size() > this.parserState.rowIndex) {
               sources.children = spec.parts = SourceList.fromList((ObjectList)this.parserState.pendingStack.remove(this.parserState.rowIndex));
               bindings.children = spec.bindings = SubqueryResult.fromBuffer((ObjectList)this.parserState.resultStack.remove(this.parserState.rowIndex));
            }

            // Pads both stacks so the enclosing level exists. At the top level rowIndex is 1 here
            // and the stacks may be empty, so one empty list is added to each and index 0 can be
            // used below.
            while(this.parserState.pendingStack.size() < this.parserState.rowIndex) {
               this.parserState.pendingStack.add((Object)new ObjectList(5));
               this.parserState.resultStack.add((Object)new ObjectList(5));
            }

            // Back at the enclosing level, its lists collect this subquery after any sibling
            // registered earlier, and case 172 refers to it by that position.
            --this.parserState.rowIndex;
            ((ObjectList)this.parserState.pendingStack.get(this.parserState.rowIndex)).add(sources);
            ((ObjectList)this.parserState.resultStack.get(this.parserState.rowIndex)).add(bindings);
            return new Symbol(40, bindings);
         }
         // Cases 395 to 397 build column-list constraints: type 137 with or without a name, and
         // type 112.
         case 395: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Constraint constraint = new Constraint(137, name, columns);
            return new Symbol(132, constraint);
         }
         case 396: {
            result = null;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Constraint constraint = new Constraint(137, null, columns);
            return new Symbol(132, constraint);
         }
         case 397: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Constraint constraint = new Constraint(112, name, columns);
            return new Symbol(132, constraint);
         }
         // Type 134 keeps the expression one below the top in extra and has no column list; the
         // name is five below the top.
         case 398: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 5)).value;
            String otherName = (String)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Constraint constraint = new Constraint(134, name, null);
            constraint.extra = expr;
            return new Symbol(132, constraint);
         }
         // Type 193 with the local columns, the referenced table name in alias, the referenced
         // columns in options and sqlType set from the id of the token at the top.
         case 399: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 10)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            String refTable = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList refColumns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol ruleEntry = (Symbol)_xstack.elementAt(_xsp - 0);
            Constraint constraint = new Constraint(193, name, columns);
            constraint.alias = refTable;
            constraint.options = refColumns;
            constraint.sqlType = ruleEntry.id;
            return new Symbol(132, constraint);
         }
         // Same as case 399 without the trailing token. The local and referenced column lists must
         // have equal sizes, so (a, b) against (x) fails with code 270337.
         case 400: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 9)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            String refTable = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList refColumns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Constraint constraint = new Constraint(193, name, columns);
            constraint.alias = refTable;
            constraint.options = refColumns;
            if (constraint.columns.size() != constraint.options.size()) {
               throw SQLState.SQLException("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list", 270337);
            }

            return new Symbol(132, constraint);
         }
         // Builds a DropViewCommand from the marker and the table.
         case 401: {
            result = null;
            Boolean flag = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            DropViewCommand drop = new DropViewCommand(table, flag);
            return new Symbol(39, drop);
         }
         // Builds a ParameterState from an option record nested as a value, a table and a query;
         // case 403 also passes a column list.
         case 402: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ParameterState state = new ParameterState(optRec, table, null, query);
            return new Symbol(38, state);
         }
         case 403: {
            result = null;
            Symbol optRec = (Symbol)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            TableName table = (TableName)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList columns = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            ExtraParams query = (ExtraParams)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ParameterState state = new ParameterState(optRec, table, columns, query);
            return new Symbol(38, state);
         }
         // Cases 404 and 405 forward a token symbol as a record.
         case 404: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(133, keyword);
         }
         case 405: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 0);
            return new Symbol(133, keyword);
         }
         // Cases 406 and 407 reuse the token one below the top but overwrite its id with 1, so
         // both produce a record with the same key.
         case 406: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 1);
            Symbol vc = keyword;
            keyword.id = 1;
            return new Symbol(133, vc);
         }
         case 407: {
            result = null;
            Symbol keyword = (Symbol)_xstack.elementAt(_xsp - 1);
            Symbol vc = keyword;
            keyword.id = 1;
            return new Symbol(133, vc);
         }
         // Cases 408 to 442 repeat cases 254 to 288 one for one but return id 86, so each change
         // to one of those expression rules has a twin here to keep in step.
         case 408: {
            result = null;
            Number number = (Number)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, number);
         }
         case 409: {
            result = null;
            String text = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, text);
         }
         case 410: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ValueWrapper vw = new ValueWrapper(name);
            return new Symbol(86, vw);
         }
         case 411: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, value);
         }
         case 412:
            return new Symbol(86, null);
         case 413: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, value);
         }
         case 414: {
            result = null;
            ParameterExpression literal = (ParameterExpression)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, literal);
         }
         // As in case 261: (5) gives 5, and (5, 6) gives {5, 6}.
         case 415: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object value = list.size() == 1 ? list.get(0) : list.toArray();
            return new Symbol(86, value);
         }
         case 416: {
            result = null;
            ObjectList list = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Operand operand = new Operand(-2, list.toArray());
            return new Symbol(86, operand);
         }
         // Fixed operator codes, as in cases 263 to 270.
         case 417: {
            result = null;
            Object value = this.evaluateOperator(20, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 418: {
            result = null;
            Object value = this.evaluateOperator(24, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 419: {
            result = null;
            Object value = this.evaluateOperator(25, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 420: {
            result = null;
            Object value = this.evaluateOperator(21, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 421: {
            result = null;
            Object value = this.evaluateOperator(18, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 422: {
            result = null;
            Object value = this.evaluateOperator(22, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 423: {
            result = null;
            Object value = this.evaluateOperator(23, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 424: {
            result = null;
            Object value = this.evaluateOperator(35, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         // The operator code comes from the token, as in cases 271 and 272.
         case 425: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol operator = (Symbol)_xstack.elementAt(_xsp - 1);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object value = this.evaluateOperator(operator.id, left, right);
            return new Symbol(86, value);
         }
         case 426: {
            result = null;
            Object left = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Symbol operator = (Symbol)_xstack.elementAt(_xsp - 1);
            Object right = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object value = this.evaluateOperator(operator.id, left, right);
            return new Symbol(86, value);
         }
         case 427: {
            result = null;
            Object value = this.evaluateOperator(61, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 428: {
            result = null;
            Object value = this.evaluateOperator(62, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 429: {
            result = null;
            Object value = ExpressionUtil.unaryOp(63, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 430: {
            result = null;
            Object value = ExpressionUtil.unaryOp(70, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         case 431: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, value);
         }
         case 432: {
            result = null;
            Object value = ExpressionUtil.unaryOp(27, ((Symbol)_xstack.elementAt(_xsp - 0)).value);
            return new Symbol(86, value);
         }
         // Null test as in case 279: code 149 without the marker, 150 with it.
         case 433: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ExpressionUtil.unaryOp((Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value == null ? 149 : 150, operand);
            return new Symbol(86, value);
         }
         // IN with the same single-value checks as case 280.
         case 434: {
            result = null;
            Object leftOperand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object list = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            Object left = unwrapSingle(leftOperand);
            if (left instanceof Object[]) {
               throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
            }

            Expression in = Expression.newIn(left, not, unwrapSingle(list));
            return new Symbol(86, in);
         }
         // Folds to FALSE or TRUE from the NOT marker alone, as case 281 does.
         case 435: {
            result = null;
            Object leftOperand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            if (unwrapSingle(leftOperand) instanceof Object[]) {
               throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
            }

            Boolean value = not == null ? Boolean.FALSE : Boolean.TRUE;
            return new Symbol(86, value);
         }
         // LIKE with a backslash escape or an explicit Character escape, as in cases 282 and 283.
         case 436: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Expression like = Expression.newLike(operand, ((Symbol)_xstack.elementAt(_xsp - 0)).value, new Character('\\'), not);
            return new Symbol(86, like);
         }
         case 437: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object pattern = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object escape = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (escape instanceof Character) {
               Expression like = Expression.newLike(operand, pattern, (Character)escape, not);
               return new Symbol(86, like);
            }

            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);
         }
         // The ILIKE forms, as in cases 284 and 285.
         case 438: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Expression iLike = Expression.newIlike(operand, ((Symbol)_xstack.elementAt(_xsp - 0)).value, new Character('\\'), not);
            return new Symbol(86, iLike);
         }
         case 439: {
            result = null;
            Object operand = ((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object pattern = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object escape = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            if (escape instanceof Character) {
               Expression iLike = Expression.newIlike(operand, pattern, (Character)escape, not);
               return new Symbol(86, iLike);
            }

            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);
         }
         case 440: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            return new Symbol(86, expr);
         }
         // BETWEEN forms matching cases 287 and 288.
         case 441: {
            result = null;
            Boolean not = (Boolean)((Symbol)_xstack.elementAt(_xsp - 7)).value;
            Object value = Expression.newBetween(((Symbol)_xstack.elementAt(_xsp - 5)).value, not, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value, Boolean.TRUE);
            return new Symbol(86, value);
         }
         case 442: {
            result = null;
            Object value = Expression.newBetween(((Symbol)_xstack.elementAt(_xsp - 4)).value, (Boolean)((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 0)).value, null);
            return new Symbol(86, value);
         }
         // Cases 443 and 444 build list id 111 in place.
         case 443: {
            result = null;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = new ObjectList(10);
            list.add(value);
            return new Symbol(111, list);
         }
         case 444: {
            result = null;
            ObjectList previous = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Object value = ((Symbol)_xstack.elementAt(_xsp - 0)).value;
            ObjectList list = previous;
            list.add(value);
            return new Symbol(111, list);
         }
         // Prefixed operand as in case 316, returned as id 88.
         case 445: {
            result = null;
            Object value = Operand.createPrefixed((String)((Symbol)_xstack.elementAt(_xsp - 2)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(88, value);
         }
         // Cases 446 to 462 repeat cases 293 to 309 for id 92, including the COUNT(*) and DISTINCT
         // checks.
         case 446: {
            result = null;
            Object function = ExpressionUtil.createFunction((String)((Symbol)_xstack.elementAt(_xsp - 2)).value);
            return new Symbol(92, function);
         }
         case 447: {
            result = null;
            Object function = ExpressionUtil.createFunctionCall((String)((Symbol)_xstack.elementAt(_xsp - 3)).value, ((ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value).toArray());
            return new Symbol(92, function);
         }
         // COUNT(*) check as in case 295.
         case 448: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            if (name.equalsIgnoreCase("COUNT")) {
               Object function = ExpressionUtil.createFunctionCall(name, new Object[1]);
               return new Symbol(92, function);
            }

            throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
         }
         case 449: {
            result = null;
            Object function = ExpressionUtil.createFunction((String)((Symbol)((Symbol)_xstack.elementAt(_xsp - 2)).value).value);
            return new Symbol(92, function);
         }
         case 450: {
            result = null;
            Symbol nameEntry = (Symbol)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList args = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            Object function = ExpressionUtil.createFunctionCall((String)nameEntry.value, args.toArray());
            return new Symbol(92, function);
         }
         case 451: {
            result = null;
            Operand operand = Operand.createWithName((String)((Symbol)_xstack.elementAt(_xsp - 6)).value, ((Symbol)_xstack.elementAt(_xsp - 4)).value, ((Symbol)_xstack.elementAt(_xsp - 2)).value, (String)((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(92, operand);
         }
         case 452: {
            result = null;
            Operand operand = Operand.createWithExtra((String)((Symbol)_xstack.elementAt(_xsp - 7)).value, ((Symbol)_xstack.elementAt(_xsp - 5)).value, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(92, operand);
         }
         case 453: {
            result = null;
            Operand operand = Operand.create((String)((Symbol)_xstack.elementAt(_xsp - 5)).value, ((Symbol)_xstack.elementAt(_xsp - 3)).value, ((Symbol)_xstack.elementAt(_xsp - 1)).value);
            return new Symbol(92, operand);
         }
         case 454: {
            result = null;
            Operand operand = Operand.cast(((Symbol)_xstack.elementAt(_xsp - 3)).value, (String)((Symbol)_xstack.elementAt(_xsp - 1)).value, 0, 0);
            return new Symbol(92, operand);
         }
         case 455: {
            result = null;
            Operand operand = Operand.cast(((Symbol)_xstack.elementAt(_xsp - 6)).value, (String)((Symbol)_xstack.elementAt(_xsp - 4)).value, ((Number)((Symbol)_xstack.elementAt(_xsp - 2)).value).intValue(), 0);
            return new Symbol(92, operand);
         }
         case 456: {
            result = null;
            Object expr = ((Symbol)_xstack.elementAt(_xsp - 8)).value;
            String typeName = (String)((Symbol)_xstack.elementAt(_xsp - 6)).value;
            Number precision = (Number)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Number scale = (Number)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            Operand operand = Operand.cast(expr, typeName, precision.intValue(), scale.intValue());
            return new Symbol(92, operand);
         }
         case 457: {
            result = null;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, " ", "BOTH");
            return new Symbol(92, operand);
         }
         case 458: {
            result = null;
            String chars = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, chars, "BOTH");
            return new Symbol(92, operand);
         }
         case 459: {
            result = null;
            String mode = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, " ", mode);
            return new Symbol(92, operand);
         }
         case 460: {
            result = null;
            String mode = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            String chars = (String)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            Operand operand = Operand.trim(((Symbol)_xstack.elementAt(_xsp - 1)).value, chars, mode);
            return new Symbol(92, operand);
         }
         // GROUP_CONCAT packing as in case 308.
         case 461: {
            result = null;
            Boolean distinct = (Boolean)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            ObjectList values = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 3)).value;
            ObjectList order = (ObjectList)((Symbol)_xstack.elementAt(_xsp - 2)).value;
            String separator = (String)((Symbol)_xstack.elementAt(_xsp - 1)).value;
            AggregateFunction aggregate = AggregateFunction.create("GROUP_CONCAT", distinct != null, new Object[]{new Object[]{values.toArray(), order == null ? null : order.toArray(), separator}});
            return new Symbol(92, aggregate);
         }
         // The COUNT, SUM and AVG flag and the null check, as in case 309.
         case 462: {
            result = null;
            String name = (String)((Symbol)_xstack.elementAt(_xsp - 4)).value;
            Object arg = ((Symbol)_xstack.elementAt(_xsp - 1)).value;
            AggregateFunction aggregate = AggregateFunction.create(name, name.equalsIgnoreCase("COUNT") || name.equalsIgnoreCase("SUM") || name.equalsIgnoreCase("AVG"), new Object[]{arg});
            if (aggregate == null) {
               throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
            }

            return new Symbol(92, aggregate);
         }
         // Reached for any action number outside 0 to 462. It throws a plain Exception, not an
         // SQLException.
         default:
            throw new Exception("Invalid action number found in internal parse table");
      }
   }
}
