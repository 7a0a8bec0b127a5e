package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.parse.ParseDriver;
import com.dorlafen.parse.ParseSymbol;
import com.valsalia.expr.Expression;
import com.valsalia.util.SqlUtil;

/**
 * Holds the reduce actions of the SQL grammar. Each action reads its right-hand symbols from the
 * parse stack and wraps the built value in a ParseSymbol whose first argument is the left-hand
 * symbol number.
 */
class ParseActions {
  /**
   * Several actions read the context, parameter lists, position and SQL text from this state, so
   * it has to be assigned before any reduction runs.
   */
  ParserState parser;

  // Reduce actions for productions 180-209: each builds the value of the
  // left-hand symbol from the symbols on top of the parse stack.
  private ParseSymbol reduceNew(int action,
                              ParseDriver gotoTable, ObjectStack stack,
                              int top) throws Exception {
    // Here top indexes the last right-hand symbol, and top - k is the symbol k places before it.
    // Symbols skipped by the offsets are read by no action.
    ParseSymbol result;

    switch (action) {
      case 180:
        Expression h;
        h = (Expression) ( (ParseSymbol) stack.elementAt(top-0)).value;
        result = new ParseSymbol(63, h);
        break;

      case 181:
        ParamMarker marker;
        // The marker takes the index of the last entry in the parameter list at the current
        // nesting level. For example, a list holding 3 entries gives index 2.
        marker = new ParamMarker( ( (ObjectList) parser.paramLists.get(parser.paramLevel)).size() - 1, parser.getContext());
        result = new ParseSymbol(63, marker);
        break;

      case 182:
        SelectQuery removed;
        // The query sits one below top, so one symbol follows it in this production. The same
        // SelectQuery object is flagged and passed on.
        removed = (SelectQuery) ( (ParseSymbol)
                                            stack.elementAt(top - 1)).value;
        removed.subquery = true;
        result = new ParseSymbol(63, removed);
        break;

      case 183:
        String sql;
        CreateClause c_stmt;
        ObjectList list;
        ObjectList alias;
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top-6)).value;
        sql = (String) ( (ParseSymbol) stack.elementAt(top-3)).value;
        alias = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        c_stmt = new CreateClause(sql, alias, list, parser.getContext(), parser.getSql());
        result = new ParseSymbol(63, c_stmt);
        break;

      case 184:
        Expression h1;
        h1 = (Expression) ( (ParseSymbol) stack.elementAt(top-0)).value;
        result = new ParseSymbol(62, h1);
        break;

      case 185:
        Expression t;
        h1 = (Expression) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        String str = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        t = h1;
        // The name is applied to the expression object itself, and that same object becomes the
        // result.
        applyName(h1, str);
        result = new ParseSymbol(62, t);
        break;

      case 186:
        // Unlike the case above, one symbol lies between the expression and the name and is not
        // read.
        h1 = (Expression) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        str = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        t = h1;
        applyName(h1, str);
        result = new ParseSymbol(62, t);
        break;

      case 187:
        result = new ParseSymbol(64, ( (ParseSymbol) stack.elementAt(top - 0)).value);
        break;

      case 188:
        Object addtionalColumn = ( (ParseSymbol) stack.elementAt(top - 1)).value;
        String name = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        Object column = addtionalColumn;
        applyName(addtionalColumn, name);
        result = new ParseSymbol(64, column);
        break;

      case 189:
        // Same as the case above, but with one unread symbol between the column and the name.
        addtionalColumn = ( (ParseSymbol) stack.elementAt(top - 2)).value;
        name = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        column = addtionalColumn;
        applyName(addtionalColumn, name);
        result = new ParseSymbol(64, column);
        break;

      case 190:
        Object select;
        Object expression;
        Object operand;
        String placeHolder2;
        select = ( (ParseSymbol) stack.elementAt(top - 11)).value;
        name = (String) ( (ParseSymbol) stack.elementAt(top - 8)).value;
        expression = ( (ParseSymbol) stack.elementAt(top - 6)).value;
        operand = ( (ParseSymbol) stack.elementAt(top - 3)).value;
        placeHolder2 = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        CompoundExpression compound = new CompoundExpression(select, name, expression, operand, placeHolder2,
                                 parser.getContext());
        result = new ParseSymbol(64, compound);
        break;

      case 191:
        // This is the same as the case above with one symbol fewer between the operand and the
        // trailing string. The other offsets are therefore shifted down by one.
        select = ( (ParseSymbol) stack.elementAt(top - 10)).value;
        name = (String) ( (ParseSymbol) stack.elementAt(top - 7)).value;
        expression = ( (ParseSymbol) stack.elementAt(top - 5)).value;
        operand = ( (ParseSymbol) stack.elementAt(top - 2)).value;
        placeHolder2 = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        compound = new CompoundExpression(select, name, expression, operand, placeHolder2,
                                 parser.getContext());
        result = new ParseSymbol(64, compound);
        break;

      case 192:
        QualifiedName tableName;
        QualifiedName columnName;
        ObjectList values;
        select = ( (ParseSymbol) stack.elementAt(top - 12)).value;
        tableName = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 9)).value;
        columnName = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 7)).value;
        values = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 4)).value;
        placeHolder2 = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        TableLookupExpression jql = new TableLookupExpression(select, tableName, columnName, values, placeHolder2,
                                 parser.getContext());
        result = new ParseSymbol(64, jql);
        break;

      case 193:
        // This is the same as the case above with one symbol fewer before the trailing string.
        select = ( (ParseSymbol) stack.elementAt(top - 11)).value;
        tableName = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 8)).value;
        columnName = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 6)).value;
        values = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        placeHolder2 = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        jql = new TableLookupExpression(select, tableName, columnName, values, placeHolder2,
                                 parser.getContext());
        result = new ParseSymbol(64, jql);
        break;

      case 194:
      {
        select = ( (ParseSymbol) stack.elementAt(top - 3)).value;
        ParseSymbol symbol = (ParseSymbol) stack.elementAt(top - 2);
        Object from = ( (ParseSymbol) stack.elementAt(top - 1)).value;
        Object predicate = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        // Only the shared Boolean.TRUE instance counts as true here. Null and Boolean.FALSE both
        // pass false.
        removed = new SelectQuery(select, from, symbol.kind,
                                          symbol.value == Boolean.TRUE, predicate);
        result = new ParseSymbol(48, removed);
      }
      break;

      case 195:
      {
        // This production chains onto an already built SelectQuery instead of a select list.
        SelectQuery previous = (SelectQuery) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        ParseSymbol symbol = (ParseSymbol) stack.elementAt(top - 2);
        Object from = ( (ParseSymbol) stack.elementAt(top - 1)).value;
        Object predicate = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        removed = new SelectQuery(previous, from, symbol.kind,
                                          symbol.value == Boolean.TRUE, predicate);
        result = new ParseSymbol(48, removed);
      }
      break;

      case 196:
        // Empty production; null stands for "absent", so consumers of symbol 47 must accept null.
        result = new ParseSymbol(47, null);
        break;

      case 197:
        // Non-boolean expressions are rejected here, while the position and SQL text are at hand
        // for the error.
        expression = requireBoolean(( (ParseSymbol) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseSymbol(47, expression);
        break;

      case 198:
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        result = new ParseSymbol(47, list);
        break;

      case 199:
        Object field;
        field = ( (ParseSymbol) stack.elementAt(top-0)).value;
        result = new ParseSymbol(65, field);
        break;

      case 200:
        removed = (SelectQuery) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(65, removed);
        break;

      case 201:
        field = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        // This starts a left-recursive list. Later reductions append to this same ObjectList in
        // place instead of copying it.
        list = new ObjectList(10);
        list.add(field);
        result = new ParseSymbol(70, list);
        break;

      case 202:
        // The separator at top - 1 is not read; the field is appended to the list built so far.
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        field = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        list.add(field);
        result = new ParseSymbol(70, list);
        break;

      case 203:
        field = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        list = new ObjectList(10);
        list.add(field);
        result = new ParseSymbol(80, list);
        break;

      case 204:
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        field = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        list.add(field);
        result = new ParseSymbol(80, list);
        break;

      case 205:
        expression = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        // The expression is replaced by whatever requireValue returns, so the result may differ
        // from the stack value.
        expression = SqlUtil.requireValue(expression, parser.getPosition(), parser.getSql());
        result = new ParseSymbol(79, expression);
        break;

      case 206:
        TableReference table;
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(55, table);
        break;

      case 207:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // The modifier sets a flag on the same TableReference, and it is passed on unchanged
        // otherwise. The trailing keyword symbol is not read.
        table.setLocked(true);
        result = new ParseSymbol(55, table);
        break;

      case 208:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        table.setExclusive(true);
        result = new ParseSymbol(55, table);
        break;

      case 209:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        table.setNoWait(true);
        result = new ParseSymbol(55, table);
        break;

      default:
        // Reached for any action number outside 180-209, which this method does not handle.
        throw new Exception("Invalid action number found in internal parse table");
    }
    return result;
  }

  // Reduce actions for productions 210-239.
  private ParseSymbol reduceCase(int action,
                                  ParseDriver gotoTable,
                               ObjectStack stack, int top) throws Exception {
    ParseSymbol result;

    switch (action) {
      case 210:
        TableReference table;
        Object expression;
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        expression = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        // The lock option is stored as parsed, with no type check here.
        table.setLockOption(expression);
        result = new ParseSymbol(55, table);
        break;

      case 211:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        table.setIsolationLevel(1);
        result = new ParseSymbol(55, table);
        break;

      case 212:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        table.setIsolationLevel(0);
        result = new ParseSymbol(55, table);
        break;

      case 213:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        table.setSnapshot(true);
        result = new ParseSymbol(55, table);
        break;

      case 214:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        String name = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        table.setHint(name);
        result = new ParseSymbol(55, table);
        break;

      case 215:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(57, table);
        break;

      case 216:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        // -1 marks a dimension given without a size. It cannot collide with a sized dimension,
        // because the case below rejects values of 0 or less.
        table.addDimension( -1);
        result = new ParseSymbol(57, table);
        break;

      case 217:
        table = (TableReference) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        Number num = (Number) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // Zero and negative sizes fail with error code 270336. intValue truncates, so 2.5 becomes
        // 2, and a long of 2^31 wraps negative and is rejected.
        if (num.intValue() <= 0) {
          throw ErrorFactory.create(
            "The dimension of array can not be " + num + '.', 270336);
        }
        table.addDimension(num.intValue());
        result = new ParseSymbol(57, table);
        break;

      case 218:
        QualifiedName ax = (QualifiedName) ( (ParseSymbol)
                                                        stack.elementAt(top -
            0)).value;
        table = TableReference.forTable(ax);
        result = new ParseSymbol(56, table);
        break;

      case 219:
        ax = (QualifiedName) ( (ParseSymbol)
                                                        stack.elementAt(top -
            3)).value;
        num = (Number) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // No range check is made on the index here; intValue truncates any fraction.
        table = TableReference.forTableIndex(ax, num.intValue());
        result = new ParseSymbol(56, table);
        break;

      case 220:
        ax = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 5)).value;
        num = (Number) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        Number num2 = (Number) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // Both bounds are truncated by intValue, and their order is not checked here.
        table = TableReference.forTableRange(ax, num.intValue(),
                    num2.intValue());
        result = new ParseSymbol(56, table);
        break;

      case 221:
        ax = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        String which_copy = (String) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // This differs from the next case only in the boolean passed to forTableCopy.
        table = TableReference.forTableCopy(ax, which_copy, false);
        result = new ParseSymbol(56, table);
        break;

      case 222:
        ax = (QualifiedName) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        which_copy = (String) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        table = TableReference.forTableCopy(ax, which_copy, true);
        result = new ParseSymbol(56, table);
        break;

      case 223:
        ax = (QualifiedName) ( (ParseSymbol)
                                                          stack.elementAt(top -
            5)).value;
        which_copy = (String) ( (ParseSymbol) stack.elementAt(top - 3)).value;
        num = (Number) ( (ParseSymbol) stack.elementAt(top - 1)).value;
        // The copy position is truncated by intValue with no range check here.
        table = TableReference.forTableCopyAt(ax, which_copy,
              num.intValue());
        result = new ParseSymbol(56, table);
        break;

      case 224:
        result = new ParseSymbol(42, null);
        break;

      case 225:
        expression = requireBoolean(( (ParseSymbol) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseSymbol(42, expression);
        break;

      case 226:
        result = new ParseSymbol(38, null);
        break;

      case 227:
        ObjectList list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(38, list);
        break;

      case 228:
        String str = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(38, str);
        break;

      case 229:
        str = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        list = new ObjectList(10);
        list.add(str);
        result = new ParseSymbol(39, list);
        break;

      case 230:
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 2)).value;
        str = (String) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        list.add(str);
        result = new ParseSymbol(39, list);
        break;

      case 231:
        result = new ParseSymbol(36, null);
        break;

      case 232:
        list = (ObjectList) ( (ParseSymbol) stack.elementAt(top - 0)).value;
        result = new ParseSymbol(36, list);
        break;

      case 233:
        result = new ParseSymbol(44, null);
        break;

      case 234:
        Boolean b = Boolean.TRUE;
        // Null, TRUE and FALSE are three distinct outcomes for symbol 44, so consumers must not
        // treat null as FALSE.
        result = new ParseSymbol(44, b);
        break;

      case 235:
        b = Boolean.FALSE;
        result = new ParseSymbol(44, b);
        break;

      case 236:
        result = new ParseSymbol(43, null);
        break;

      case 237:
        expression = requireBoolean(( (ParseSymbol) stack.elementAt(top - 0)).value, parser.getPosition(), parser.getSql());
        result = new ParseSymbol(43, expression);
        break;

      case 238:
        result = new ParseSymbol(40, null);
        break;

      case 239:
        Object predicate = ( (ParseSymbol) stack.elementAt(top - 5)).value;
        ParseSymbol symbol = (ParseSymbol) stack.elementAt(top - 4);
        Object committype = ( (ParseSymbol) stack.elementAt(top - 2)).value;
        Object seq_name = ( (ParseSymbol) stack.elementAt(top - 0)).value;
        Object[] dd = {
            predicate
            , symbol.kind != 0 ? Boolean.TRUE : null,
            Boolean.TRUE, committype, seq_name};
        result = new ParseSymbol(40, dd);
        break;

      default:
        // Reached for any action number outside 210-239.
        throw new Exception("Invalid action number found in internal parse table");
    }
    return result;
  }

}
