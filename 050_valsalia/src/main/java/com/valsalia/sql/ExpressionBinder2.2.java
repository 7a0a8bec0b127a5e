package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.CastExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionNode;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.Operand;
import com.valsalia.expr.UnaryExpr;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IntList;
import com.valsalia.global.IntValues;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtils;
import java.sql.SQLException;

// 绑定表达式中的操作数，解析列、游标、变量和聚集函数，并收集其依赖的槽位。
public final class ExpressionBinder2
{
   private static final int FLAG_BIT_4 = 4;
   private static final int FLAG_BIT_8 = 8;

   //绑定表达式中的列、游标、变量和聚集函数，并把其依赖的槽位登记到slots中。
   protected static final boolean resolveExpression(final IntList slots, ResultQueue params, final int flags,
                                                    final Object node, final Object parent, final CursorStateBase state, final boolean quiet)
           throws SQLException
   {
      int cursorSlot;
      if (node instanceof ExpressionNode)
      {
         if (node instanceof ColumnRef)
         {
            ((ColumnRef) node).bind(state.request.source);
            addIfMissing(slots, -2147483546);
         }
         else if (node instanceof ColumnDescriptor)
         {
            final ColumnDescriptor desc = (ColumnDescriptor) node;
            cursorSlot = indexOfCursorSource(state, desc);

            if (cursorSlot < 0) // 未找到该游标
            {
               if (hasCursorSource(state))
               {
                  cursorSlot = -2147483543;
               }
               else
               {
                  if (quiet)
                  {
                     return false;
                  }
                  throw SQLState.SQLException("Invalid cursor name: " + desc.getName() + ".", 212992);
               }
            }
            addIfMissing(slots, cursorSlot);
         }
         else if (node instanceof ValueWrapper)
         {
            final ValueWrapper var = (ValueWrapper) node;

            // Order for an unbound name: connection named values, then cursors, then a row-cache
            // column of the result set, then an outer cursor source, then the name "level", and
            // last a column of the default table. The first match wins, so a named value hides a
            // column of the same name.
            if (var.getBound() == null) // 尚未绑定。
            {
               final NamedValue varValue = state.request.connection.namedValues.find(var.getName());

               if (varValue != null)
               {
                  var.bind(varValue);
                  // Returns before any slot is added and before the bit-2 recording below, so a
                  // named value adds no dependency.
                  return true;
               }

               final ColumnDescriptor sc = findCursor(var.getName(), state);

               if (sc != null)
               {
                  var.bind(sc);
                  cursorSlot = indexOfCursorSource(state, sc);

                  if (cursorSlot < 0) // 未找到该游标
                  {
                     if (quiet)
                     {
                        return false;
                     }
                     throw SQLState.SQLException("Invalid cursor name: " + sc.getName() + ".", 212992);
                  }
                  addIfMissing(slots, cursorSlot);
               }
               else // 不是游标。
               {
                  if (state instanceof BaseCursorState && ((BaseCursorState) state).resultSet != null)
                  {
                     final BaseCursorState baseState = (BaseCursorState) state;
                     final int columnNumber = baseState.resultSet.indexOfName(var.getName());

                     if (columnNumber >= 0) {
                        // params is the chain of row-cache entries being followed through aliases.
                        // It is created only at the outermost level and dropped once that level is
                        // done.
                        final boolean needDealloc = params == null;
                        if (needDealloc)
                        {
                           params = new ObjectList(5);
                        }
                        params.add(baseState.rowCache[columnNumber]);
                        // 检查循环引用。
                        for (int i = 0; i < params.size(); ++ i)
                        {
                           Object obj = params.get(i);
                           if (node == obj)
                           {
                              Object prev = node;
                              // The neighbour is the previous entry, or the next one at index 0.
                              // With a one-entry chain the index falls back to 0, so prev equals
                              // next and the wrapper's target is reported.
                              int nextIndex = i > 0 ? i - 1 : i + 1;
                              if (nextIndex == params.size())
                              {
                                 nextIndex--;
                              }
                              Object next = params.get(nextIndex);
                              if (prev == next && prev instanceof ValueWrapper)
                              {
                                 next = ((ValueWrapper) prev).getTarget();
                              }
                              else
                              {
                                 if (prev instanceof ValueWrapper && ((ValueWrapper) prev).getTarget() != null)
                                 {
                                    prev = ((ValueWrapper) prev).getTarget();
                                 }
                                 if (next instanceof ValueWrapper && ((ValueWrapper) next).getTarget() != null)
                                 {
                                    next = ((ValueWrapper) next).getTarget();
                                 }
                              }
                              throw SQLState.SQLException("Across reference: " + prev + " and " + next, 213249);
                           }
                        }
                        if (node instanceof ValueWrapper && ((ValueWrapper) node).getTarget() != null)
                        {
                           params.add(node);
                        }
                        var.bind(baseState.rowCache[columnNumber]);
                        if (!resolveExpression(slots, params, flags, baseState.rowCache[columnNumber], baseState.rowCache, state, quiet))
                        {
                           return false;
                        }
                        if (needDealloc)
                        {
                           params = null;
                        }
                     }
                  }
                  if (var.getBound() == null)
                  {
                     if (hasCursorSource(state))
                     {
                        final CursorContext context = getCursorSource(state);

                        // Resolved against the outer cursor's state with a throwaway slot list and
                        // no flags, so the outer slots are not merged. Here the expression depends
                        // only on -2147483543, and the outer cursor is marked streaming.
                        if (!resolveExpression(new IntList(1), null, 0, node, parent, context.context, quiet))
                        {
                           return false;
                        }

                        context.context.cursors[context.maxRows].streaming = true;

                        addIfMissing(slots, -2147483543);
                     }
                     else if ("level".equalsIgnoreCase(var.getName()) && state instanceof BaseCursorState
                             && ((BaseCursorState) state).levelHolder != null)
                     {
                        // Created once per holder with the value 1 and shared by every later
                        // reference.
                        if (((BaseCursorState) state).levelHolder.levelValue == null)
                        {
                           ((BaseCursorState) state).levelHolder.levelValue = new ValueWrapper("level");
                           ((BaseCursorState) state).levelHolder.levelValue.setValue(IntValues.of(1));
                        }
                        var.bind(((BaseCursorState) state).levelHolder.levelValue);
                     }
                     else
                     {
                        if (quiet)
                        {
                           return false;
                        }

                        // 尚无绑定。
                        if (var.getTarget() != null || state.request.defaultTable == null)
                        {
                           if (var.getName().indexOf('(') > 0)
                           {
                              throw SQLState.SQLException("HXTT driver doesn't support function " + var.getName() + " now.", 213251);
                           }
                           throw SQLState.SQLException("Invalid column or variable: " + var, 213249);
                        }
                        final ColumnRef c = state.request.lookupColumn(var.getName());

                        var.bind(c);

                        resolveExpression(slots, params, flags, c, var, state, quiet);
                     }
                  }
               }
            }
            else
            {
               if (!resolveExpression(slots, params, flags, var.getBound(), var, state, quiet))
               {
                  return false;
               }
            }
            // The cast assumes state is a BaseCursorState whenever bit 2 is set.
            if ((flags & 2) != 0 && (flags & FLAG_BIT_4) == 0)
            {
               if (var.getBound() instanceof ColumnDescriptor)
               {
                  // 记录引用的游标
                  addUniqueObject(var, (BaseCursorState) state);
               }
            }
         }
         else if (node instanceof Operand)
         {
            final Operand operand = (Operand) node;

            if (Operand.isSimpleOperand(operand))
            {
               if (!resolveSpecialFunction(slots, operand, state, quiet))
               {
                  return false;
               }
               if ((flags & 2) != 0 && (flags & FLAG_BIT_4) == 0)
               {
                  // Operands of kind 67 and 107 are never recorded.
                  if (operand.getKind() != 67 && operand.getKind() != 107)
                  {
                     // 记录引用的操作数
                     addUniqueOperand(operand, (BaseCursorState) state);
                  }
               }
            }
            else
            {
               if (!resolveExpression(slots, params, flags, operand.getValue(), operand, state, quiet))
               {
                  return false;
               }
            }
         }
         else if (node instanceof Expression)
         {
            final Expression expr = (Expression) node;

            if (!resolveExpression(slots, params, flags, expr.left, expr, state, quiet))
            {
               return false;
            }

            if (!resolveExpression(slots, params, flags, expr.right, expr, state, quiet))
            {
               return false;
            }

            // Runs after both sides are bound, so the left type reflects the binding. An empty
            // string is left as is.
            if (expr.left instanceof ValueWrapper && expr.right instanceof String)
            {
               // 按左侧值的类型转换右侧的字符串。
               if (((String) expr.right).length() > 0)
               {
                  switch (((ValueWrapper) expr.left).getType())
                  {
                     case 91:
                     case 92:
                     case 93:
                        expr.right = StringUtils.convertText((String) expr.right);
                  }
               }
            }
         }
         else if (node instanceof UnaryExpr)
         {
            final UnaryExpr expr = (UnaryExpr) node;

            if (!resolveExpression(slots, params, flags, expr.operand, expr, state, quiet))
            {
               return false;
            }
         }
         else if (node instanceof CastExpr)
         {
            final CastExpr expr = (CastExpr) node;

            if (!resolveExpression(slots, params, flags, expr.value, expr, state, quiet))
            {
               return false;
            }
         }
         else if (node instanceof AggregateExpr)
         {
            final AggregateExpr expr = (AggregateExpr) node;

            if (!(state instanceof BaseCursorState))
            {
               throw SQLState.SQLException("The aggregate function " + node + " can only be used in SELECT statement.", 270336);
            }
            // Checks run in this order: statement kind, then nesting, then placement. So an
            // aggregate inside another is reported as nested even where aggregates are allowed.
            if ((flags & FLAG_BIT_4) != 0) // 嵌套的聚集函数
            {
               throw SQLState.SQLException("The aggregate function " + expr + " is contained in other aggregate function.", 270336);
            }
            if ((flags & 1) == 0) // 当前位置不允许使用聚集函数。
            {
               throw SQLState.SQLException("The aggregate function " + node + " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.", 270336);
            }
            // Bit 4 makes any aggregate inside the argument fail the check above.
            if (!resolveExpression(slots, params, flags | FLAG_BIT_4, expr.getArgument(), expr, state, quiet))
            {
               return false;
            }

            if (expr.getFunctionType() == 3)
            {
               addIfMissing(slots, -2147483543);
            }

            addIfMissing(slots, -2147483548);

            // 登记此聚集函数。
            final BaseCursorState baseState = (BaseCursorState) state;

            if (baseState.pendingRows == null)
            {
               baseState.pendingRows = new ObjectList();
            }

            // Each aggregate is kept once per state. If an equal one is already pending and
            // replaceAggregate succeeds, the parent keeps using the earlier instance; otherwise
            // this one is added.
            final int pos = baseState.pendingRows.indexOf(expr);

            if (pos >= 0 && replaceAggregate(parent, expr, (AggregateExpr) baseState.pendingRows.get(pos)))
            {
            }
            else
            {
               baseState.pendingRows.add(expr);
            }
         }
         else if (node instanceof SubqueryResult)
         {
            final SubqueryResult result = (SubqueryResult) node;

            if (result.streaming)
            {
               addIfMissing(slots, -2147483543);
            }
         }
         else if (node instanceof FunctionCall)
         {
            final FunctionCall call = (FunctionCall) node;

            if (!resolveExpression(slots, params, flags, call.getOperand(), call, state, quiet))
            {
               return false;
            }
         }
      }
      else if (node instanceof Object[])
      {
         final Object[] array = (Object[]) node;

         // Elements keep the array's own parent, so any replacement targets the enclosing node.
         for (int i = 0; i < array.length; i++)
         {
            if (!resolveExpression(slots, params, flags, array[i], parent, state, quiet))
            {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Binds entry number of a row array or ObjectList and returns its sorted slots. If bit 1 is set
    * and an aggregate is found in a row-cache entry, that entry is marked loaded and bound again
    * with bit 2 to record its references.
    */
   private static int[] collectDependentSlots(final Object rulesOrRow, final int number,
                                              final CursorStateBase state, int order) throws SQLException
   {
      final Object exp;

      if (rulesOrRow instanceof Object[])
      {
         exp = ((Object[]) rulesOrRow)[number];
      }
      else
      {
         exp = ((ObjectList) rulesOrRow).get(number);
      }

      final IntList list = new IntList(state.fields.length);

      resolveExpression(list, null, order, exp, rulesOrRow, state, false);

      if ((order & 1) != 0 && list.contains(-2147483548))
      {
         final BaseCursorState baseState = (BaseCursorState) state;

         if (baseState.rowCache == rulesOrRow)
         {
            baseState.rowLoaded[number] = true;

            resolveExpression(list, null, order | 2, exp, rulesOrRow, state, false);
         }
      }
      return collectResultSlots(list);
   }

   //整理槽位列表，返回排好序的槽位数组。
   public final static int[] collectResultSlots(final IntList list)
   {
      final boolean needRow = list.contains(-2147483546);

      list.contains(-2147483545);
      if (list.size() > 1) {
         list.contains(-2147483544);
      }
      boolean needCursor = list.contains(-2147483543);
      if (needCursor)
      {
         list.trim();
      }

      if (needCursor)
      {
         addIfMissing(list, -2147483543);
      }
      // An expression with no dependencies gets -2147483545, so the result is never empty.
      if (list.size() == 0)
      {
         addIfMissing(list, -2147483545);
      }
      if (needRow)
      {
         addIfMissing(list, -2147483546);
      }

      final int[] array = list.toArray();

      // Ascending order puts the negative marker slots before any column slot.
      BinarySearch.sort(array);

      return array;
   }

   /**
    * 若数组中所有非负值都相同，则返回该值，否则返回-1。
    */
   public final static int commonSlot(final int[] array)
   {
      int slot = array[0];

      for (int i = 1; i < array.length; i++)
      {
         if (slot != array[i])
         {
            if (slot < 0)
            {
               slot = array[i];
            }
            else if (array[i] >= 0)
            {
               return -1;
            }
         }
      }
      return slot < 0 ? -1 : slot;
   }

   /**
    * The operators listed first give true regardless of state. For 39 and 38 this needs the first
    * element of right to be null. For 36, right must be an array of length 5 or 7 with a Number at
    * index 4 when the length is 5. Operators 96 and 93 are the only others that can give true; 96
    * never can when the rules kind is 8, and with kind 2, 93 also needs the rules to be allowed.
    */
   private static boolean isEvaluableNode(final Expression expr, final CursorStateBase state) throws SQLException
   {
      if (expr.operator == 35 || expr.operator == 28
         || expr.operator == 30 || expr.operator == 31
         || expr.operator == 32 || expr.operator == 33
         || (expr.operator == 39 && ((Object[]) expr.right)[0] == null)
         || (expr.operator == 38 && ((Object[]) expr.right)[0] == null)
         || (expr.operator == 36 && ((Object[]) expr.right)[2] == null
            && ((((Object[]) expr.right).length == 5 && ((Number) ((Object[]) expr.right)[4]).intValue() >= 0)
               || ((Object[]) expr.right).length == 7)))
      {
         return true;
      }
      if (expr.operator == 96 && state.request.rules.kind == 8)
      {
         return false;
      }
      // 事务隔离级别为 NONE(0) 或 READ_UNCOMMITTED(1) 时才可能返回true。
      if ((expr.operator != 96 && expr.operator != 93)
         || (state.request.connection.getTransactionIsolation() != 0
            && state.request.connection.getTransactionIsolation() != 1)
         || (expr.operator != 96 && !state.request.rules.allowed && state.request.rules.kind == 2))
      {
         return false;
      }
      return true;
   }
}
