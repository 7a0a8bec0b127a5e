package com.valsalia.sql;

import com.dorlafen.global.BaseList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.syntax.SyntaxNode;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.AggregateFunction;
import com.valsalia.data.ColumnRef;
import com.valsalia.data.Context;
import com.valsalia.data.DbValue;
import com.valsalia.data.GroupExpression;
import com.valsalia.data.NestedExpression;
import com.valsalia.data.RowSource;
import com.valsalia.data.UnaryExpression;
import com.valsalia.parser.ConnectionProperties;
import java.sql.SQLException;

public final class ColumnKeys {
  private static final int MODE_PRIMARY = 1;

  private static final int MODE_SECONDARY = 2;

  private static final int PART_1 = 1;

  private static final int PART_SHARED = 2;

  private static final int PART_MULTI = 4;

  private static final int PART_SPLIT = 8;

  private static final int PART_BLOCK = 16;

  private static final int PART_EXTENDED = 32;

  private ColumnKeys() {
  }

  /**
   * Rejects a FROM item whose alias or table name is already registered in h, checking only the
   * most qualified key it has. An unqualified table name fails as soon as the bare name exists; a
   * qualified one fails only when the same qualified key exists, so a.t and b.t may both appear. A
   * negative result from h.get means the key is absent.
   */
  private static final void checkDuplicateName(ConnectionProperties prop, final ObjectIntHashtable h) throws SQLException {
    if (prop.getAliasName() != null) {
      if (h.get(prop.getAliasName()) >= 0)
        throw ErrorFactory.create("Alias name " + prop.getAliasName() + " has been declared more than one time in a same statement.", 212992);
    } else {
      if (h.get(prop.getTableName()) >= 0) {
        if (prop.getCatalogName() == null && prop.getSchemaName() == null)
          throw ErrorFactory.create("Table name " + prop.getTableName() + " has been declared more than one time in a same statement.", 212992);
        if (prop.getSchemaName() == null) {
          if (h.get(prop.getCatalogName() + "." + prop.getTableName()) >= 0)
            throw ErrorFactory.create("Table  " + prop.getCatalogName() + "." + prop.getTableName() + " has been declared more than one time in a same statement.", 212992);

        } else {
          if (prop.getCatalogName() == null) {
            if (h.get(prop.getSchemaName() + "." + prop.getTableName()) >= 0)
              throw ErrorFactory.create("Table " + prop.getSchemaName() + "." + prop.getTableName() + " has been declared more than one time in a same statement.", 212992);

          } else {
            if (h.get(prop.getCatalogName() + "." + prop.getSchemaName() + "." + prop.getTableName()) >= 0)
              throw ErrorFactory.create("Table " + prop.getCatalogName() + "." + prop.getSchemaName() + "." + prop.getTableName() + " has been declared more than one time in a same statement.", 212992);
          }
        }
      }
    }
  }

  /**
 * put table to table cache
 */
  protected static void registerTableRef(final ObjectIntHashtable cache, final Expression expr, final int index) {
    // An alias hides the table name. Only the alias is registered, so a lookup by bare table name
    // does not find an aliased item.
    if (expr.getAliasName() != null) {
      cache.put(expr.getAliasName(), index);
    } else {
      if (expr.getTableName() != null) {
        // putIfAbsent keeps the first index for a bare name. Two qualified tables sharing a name
        // resolve the bare name to the earlier one, and only the qualified keys below tell them
        // apart.
        cache.putIfAbsent(expr.getTableName(), index);
        if ((expr.getCatalogName() != null) || (expr.getSchemaName() != null)) {
          if (expr.getSchemaName() == null)
            cache.put(expr.getCatalogName() + "." + expr.getTableName(), index);
          else if (expr.getCatalogName() == null)
            cache.put(expr.getSchemaName() + "." + expr.getTableName(), index);
          else
            cache.put(expr.getCatalogName() + "." + expr.getSchemaName() + "." + expr.getTableName(), index);
        }
      }
    }
  }

  /**
   * Builds the same key shapes that registerTableRef stores: the alias, or the table name joined
   * with catalog and schema by dots. Returns a negative value when nothing matches.
   */
  private static int findTableIndex(final ResourceHolder session, final Operator col) {
    int idx;
    if (col.getQualifierAlias() != null)
      idx = session.cache.get(col.getQualifierAlias());
    else if (col.getQualifierCatalog() == null && col.getQualifierSchema() == null)
      idx = session.cache.get(col.getQualifierTable());
    else if (col.getQualifierSchema() == null)
      idx = session.cache.get(col.getQualifierCatalog() + "." + col.getQualifierTable());
    else if (col.getQualifierCatalog() == null)
      idx = session.cache.get(col.getQualifierSchema() + "." + col.getQualifierTable());
    else
      idx = session.cache.get(col.getQualifierCatalog() + "." + col.getQualifierSchema() + "." + col.getQualifierTable());
    // The qualifier may be known only inside a subquery in FROM. This returns the FROM index of
    // the first ConstantExpr whose own cache, searched recursively through nested subqueries,
    // knows it.
    if (idx < 0) {
      //select t.c from(select c from t) t
      for (int i = 0; i < session.columnDefs.length; i++) {
        if (session.columnDefs[i] instanceof ConstantExpr) {
          final ConstantExpr ce = (ConstantExpr) session.columnDefs[i];
          if (findTableIndex(ce.subquery, col) >= 0)
            return i;
        }
      }
    }
    return idx;
  }

  protected static final void bindFromItem(final int isDouble, final Expression[] tables, final int index,
			final Object item, final ResourceHolder session,
			final int predictedFetchSize_UNUSED_YET,
			final int concurrency_UNUSED_YET,
			final ConnectionConfig connection) throws SQLException {
    // Checked before this item's names are registered, so the item cannot collide with itself.
    checkDuplicateName((ConnectionProperties) item, session.cache);
    if (item instanceof AliasColumn) {
      tables[index] = (AliasColumn) item;
    } else if (item instanceof PreparedTable) {
      tables[index] = (PreparedTable) item;
    } else if (item instanceof ConstantExpr) {
      final ConstantExpr sub = (ConstantExpr) item;
      tables[index] = sub;
      sub.open(session, predictedFetchSize_UNUSED_YET, concurrency_UNUSED_YET, connection);
      // A mergeable subquery stays mergeable only if at least one of its own table keys is already
      // registered in this statement; otherwise mergeable is cleared here.
      if (sub.mergeable) {
        boolean ok = true;
        final Object[] os = sub.subquery.cache.keys();
        for (int i = 0; i < os.length; i++) {
          if (session.cache.get(os[i]) >= 0) {
            ok = false;
            break;
          }
        }
        if (ok)
          sub.mergeable = false;
      }

      // Names from a subquery that is not merged, or that has no table name, are exported into the
      // outer cache under this FROM index, so an outer qualifier such as t.c can reach it.
      // putIfAbsent keeps any earlier outer binding of the same name.
      if (!sub.mergeable || sub.getTableName() == null) {
        final Object[] os = sub.subquery.cache.keys();
        for (int i = 0; i < os.length; i++)
          session.cache.putIfAbsent(os[i], index);
      }
    } else if (item instanceof CachedTable) {
      tables[index] = (CachedTable)item;
    } else if (item instanceof ValuesTable) {
      tables[index] = (ValuesTable)item;
    } else {
    	final ConnectionProperties prop = (ConnectionProperties)item;
      try {
        tables[index] = session.handle.connection.openTable(isDouble, prop, predictedFetchSize_UNUSED_YET, concurrency_UNUSED_YET, true);
      } catch (SQLException e) {
        // Only error code 212992 is retried as a view. Any other error, a null view definition, or
        // a failure while building the view rethrows the original openTable error, so the caller
        // sees that message.
        if (e.getErrorCode() != 212992)
          throw e;
        try {
          final String s = session.handle.connection.getViewSql((ConnectionProperties) item);
          if (s == null)
            throw e;
          tables[index] = ViewTable.create(session.handle.connection, prop, s);
        } catch (Exception e2) {
          throw e;
        }
      }
    }
    // Runs after tables[index] is set, because the keys are read from the stored expression.
    registerTableRef(session.cache, tables[index], index);
  }

  /**
   * Closes every entry, ignoring SQLException, and nulls each slot. A null array does nothing.
   */
  protected static final void closeAll(final Expression[] target, final int afterSomeColumnAdded) {
    if (target != null) {
      for (int i = 0; i < target.length; i++) {
        closeQuietly(target[i], afterSomeColumnAdded);
        target[i] = null;
      }
    }
  }

  public static final void closeQuietly(final Expression target, final int startColumnNo) {
    if (target != null) {
      try {
        target.close(startColumnNo);
      } catch (final SQLException ignored) {
      }
    }
  }

  /**
   * Binds a special function to a runtime object. For ids 66, 74, 90 and 91 the argument selects a
   * FROM item. With no argument, an item is chosen only when exactly one exists. A Number is
   * 1-based, so 2 selects index 1. Anything else is looked up by alias or name. Returns false only
   * when the item is missing and nullIfNotExists is set; otherwise a missing item throws.
   */
  private static boolean processSpecialFunction(final IntList cols, final Context fe, final ResourceHolder session, final boolean nullIfNotExists) throws SQLException {
    // -2147483545 means that no table index is marked
    int index = -2147483545;
    switch (fe.getFunctionId()) {
      case 66:
      case 74:
      case 90:
      case 91:
      {
        Object arg = null;
        if (fe.getArguments() != null) arg = fe.getArgument(0);
        if (arg == null) {
          if (session.columnDefs.length == 1) index = 0;
        } else if (arg instanceof Number) {
          index = ((Number) arg).intValue() - 1;
        } else {
          index = session.cache.get(arg);
        }
        if ((index < 0) || (index >= session.columnDefs.length)) {
          if (nullIfNotExists) return false;
          throw ErrorFactory.create("Invalid nWorkArea or cTableAlias in " + fe + ".", 212992);
        }
        Expression expr = session.columnDefs[index];
        // A name that lands on a non-merged subquery is followed down into that subquery's FROM
        // item of the same name. This repeats until a table or a mergeable subquery is reached.
        if (expr instanceof ConstantExpr && arg != null && !(arg instanceof Number)) {
          while (expr instanceof ConstantExpr && !((ConstantExpr) expr).mergeable) {
            final ConstantExpr e = (ConstantExpr) expr;
            final ObjectIntHashtable si = e.subquery.cache;
            final int i = si.get(arg);
            expr = e.subquery.columnDefs[i];
          }
        }
        fe.setBinding(expr);
        // Id 91 binds the item but leaves the index at the unmarked value.
        if (fe.getFunctionId() == 91) {
          index = -2147483545;
          break;
        }
        if (fe.getFunctionId() == 90 && expr instanceof BaseResultSet) {
          ((BaseResultSet)expr).getOptimizer().useIndex=true;
        }
      }
      break;

      case 67:
        fe.setLiteral(session.handle.dbInfo.name);
        break;
      case 107:
        fe.setLiteral(session.handle.connection.getCatalog());
        break;
      case 149:
        fe.setBinding(new SequenceFunction(session.handle.connection, fe.getFunctionId(), fe.getArgument(0)));
        break;
      case 150:
        try {
          fe.setBinding(new SequenceFunction(session.handle.connection, fe.getFunctionId(), fe.getArgument(0)));
        } catch (final SQLException e) {
          // If creating the sequence function fails, a call with two string arguments falls back
          // to binding the connection. Any other argument count rethrows the original error.
          if (fe.getArguments().length != 2) {
            throw e;
          }
          if (!(fe.getArgument(0) instanceof String)) {
            throw ErrorFactory.create("Invalid cTableName in " + fe + ".", 212992);
          }
          if (!(fe.getArgument(1) instanceof String)) {
            throw ErrorFactory.create("Invalid cColumnName in " + fe + ".", 212992);
          }
          fe.setBinding(session.handle.connection);
        }
        break;
      case 238:
        fe.setBinding(session.handle.connection.getFunctionContext());
        break;
      case 186:
        if (!(fe.getArgument(0) instanceof String)) {
          throw ErrorFactory.create("Invalid cTableName in " + fe + ".", 212992);
        }
        fe.setBinding(session.handle.connection);
        break;
      default:
        break;
    }
    if (cols != null)
      markIndex(cols, index);
    return true;
  }

  /**
   * Binds the column references of or3, and of or4 when given, against a table or a statement's
   * session, prefixing any error with the index name idx. Returns the OR of the PART_ flags found.
   * The callback receives each Column bound. When a special function was seen, it is also called
   * once with a null column, unless or was a statement.
   */
  public static int analyzeIndexExpr(final Evaluator eval, Object or, final String idx, Callback cb, final Object or2, final Object or3, final Object or4) throws SQLException {
    final boolean isStmt = or instanceof AbstractStatement;
    if (isStmt)
      or = ((AbstractStatement) or).getSession();
    final String f = ((or instanceof Expression)) ? ((Expression) or).getTableName() : ((AbstractTable) or).getName();
    final ConnectionProperties prop = new ConnectionProperties(f);
    final ObjectArrayList found = cb == null ? null : new ObjectArrayList();
    int flags;
    try {
      flags = collectReferences(found, or3, or, eval, prop);
    } catch (final SQLException e) {
      throw ErrorFactory.create("Index " + idx + " should have an invalid index expression " + or3 + " : " + e.getMessage(), e.getErrorCode());
    }
    if (or4 != null) {
      try {
        flags |= collectReferences(found, or4, or, eval, prop);
      } catch (final SQLException e) {
        throw ErrorFactory.create("Index " + idx + " should have an invalid index expression " + or3 + " for " + or4 + " : " + e.getMessage(), e.getErrorCode());
      }
    }
    if (cb != null) {
      for (int i = 0; i < found.size(); i++) {
        final Object op = found.get(i);
        if (op instanceof Column)
          cb.notifyColumn(or, (Column) op, or2);
      }
    }
    if (((flags & PART_1) != 0) && (!isStmt) && (cb != null))
      cb.notifyColumn(or, null, or2);
    return flags;
  }

  /**
   * Recursively binds every DbValue leaf to a column taken from newDep, unwrapping proxies first.
   * A leaf that cannot be bound throws 213249. The result has PART_SHARED set when any bound
   * column is computed and PART_1 when a special function occurs. Array elements have their flags
   * OR'd together.
   */
  public static int collectReferences(final ObjectArrayList out, Object fx, final Object newDep, final Evaluator eval, final ConnectionProperties prop) throws SQLException {
    int flags = 0;
    if (fx instanceof SyntaxNode) {
      while (fx instanceof Proxy)
        fx = ((Proxy) fx).getTarget();
      if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        SyntaxNode col = null;
        if (newDep instanceof FunctionExpression)
          col = ((FunctionExpression) newDep).findColumn(cr.getKey());
        else if (newDep instanceof AbstractTable) {
          final AbstractTable t = (AbstractTable) newDep;
          Column d = null;
          if (cr.getBinding() instanceof ObjectColumn) {
            d = ((Column) cr.getBinding()).getSourceColumn();
          } else {
            KeyWrapper key2 = null;
            if (cr.getBinding() instanceof Operator) {
              key2 = new KeyWrapper(((Operator) cr.getBinding()).getNameKey());
            } else {
              key2 = cr.getKey();
            }
            d = t.getColumn(key2);
            // When the full key fails and its first part equals the table name, ignoring case, the
            // qualifier is stripped and the lookup retried, so t.c on table T becomes c. The
            // DbValue's source is rewritten to the stripped key.
            if (d == null) {
              if (key2.size() > 1) {
                if (t.getName().equalsIgnoreCase(key2.getString(0))) {
                  cr.setSource(key2.withoutFirst());
                  d = t.getColumn(cr.getKey());
                }
              }
            }
          }
          if (d != null) col = t.createColumnReference(eval, prop, t.indexOf(d), d, t.options);
        } else if (newDep instanceof Resolver)
          col = ((Resolver) newDep).resolve(cr.getKey());
        if (col == null)
          throw ErrorFactory.create("failed to find " + cr.getKey() + " !", 213249);
        cr.setBinding(col);
        if ((col instanceof Column) && (((Column) col).isComputed())) {
          flags |= PART_SHARED;
        }
        if (out != null) out.add(col);
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        if (Context.isSpecial(fe)) {
          switch (fe.getFunctionId()) {
            case 66:
            case 74:
              fe.setBinding(eval);
              break;
          }
          flags |= PART_1;
        } else {
          try {
            flags |= collectReferences(out, fe.getArguments(), newDep, eval, prop);
          } catch (final SQLException e) {
            // For ids 222 and 224 a failed argument lookup is tolerated; 222 is then replaced by
            // the literal "U".
            if ((fe.getFunctionId() == 222) || (fe.getFunctionId() == 224)) {
              if (fe.getFunctionId() == 222) {
                fe.setLiteral("U");
              }
            } else
              throw e;
          }
        }
      } else if (fx instanceof AggregateFunction) {
        flags = collectReferences(out, ((AggregateFunction) fx).getOperand(), newDep, eval, prop);
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        flags = collectReferences(out, e2.left, newDep, eval, prop)
            | collectReferences(out, e2.right, newDep, eval, prop);

      } else if (fx instanceof UnaryExpression) {
        final UnaryExpression ee = (UnaryExpression) fx;
        flags = collectReferences(out, ee.operand, newDep, eval, prop);

      } else if (fx instanceof NestedExpression) {
        final NestedExpression e2 = (NestedExpression) fx;
        flags = collectReferences(out, e2.content, newDep, eval, prop);
      } else if (fx instanceof GroupExpression) {
        final GroupExpression e2 = (GroupExpression) fx;
        flags = collectReferences(out, e2.getContent(), newDep, eval, prop);
      }
    } else if (fx instanceof Object[]) {
      final Object[] root = (Object[]) fx;
      for (int i = 0; i < root.length; i++)
        flags |= collectReferences(out, root[i], newDep, eval, prop);
    }
    return flags;
  }

  /**
   * Resets the display string of each ObjectColumn binding so it matches its source column as
   * rendered with the new table name or alias.
   */
  public static boolean matchColumnName(Object fx, final String newTableNameOrAlias) throws SQLException {
    boolean bf = false;
    if (fx instanceof SyntaxNode) {
      while (fx instanceof Proxy)
        fx = ((Proxy) fx).getTarget();
      if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        final Object col = cr.getBinding();
        if (col instanceof ObjectColumn) {
          final ObjectColumn oc = (ObjectColumn) col;
          final Column d = oc.getSourceColumn();
          if (!oc.getStringValueWith(newTableNameOrAlias).equalsIgnoreCase(d.getStringValueWith(newTableNameOrAlias))) {
            oc.setStringValue(d.getStringValueWith(newTableNameOrAlias));
          }
        }
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        if (!Context.isSpecial(fe))
          bf |= matchColumnName(fe.getArguments(), newTableNameOrAlias);
      } else if (fx instanceof AggregateFunction) {
        bf = matchColumnName(((AggregateFunction) fx).getOperand(), newTableNameOrAlias);
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        bf = matchColumnName(e2.left, newTableNameOrAlias)
            | matchColumnName(e2.right, newTableNameOrAlias);

      } else if (fx instanceof UnaryExpression) {
        final UnaryExpression ee = (UnaryExpression) fx;
        bf = matchColumnName(ee.operand, newTableNameOrAlias);

      } else if (fx instanceof NestedExpression) {
        final NestedExpression e2 = (NestedExpression) fx;
        bf = matchColumnName(e2.content, newTableNameOrAlias);
      } else if (fx instanceof GroupExpression) {
        final GroupExpression e2 = (GroupExpression) fx;
        bf = matchColumnName(e2.getContent(), newTableNameOrAlias);
      }
    } else if (fx instanceof Object[]) {
      final Object[] root = (Object[]) fx;
      for (int i = 0; i < root.length; i++)
        bf |= matchColumnName(root[i], newTableNameOrAlias);
    }

    return bf;
  }

  /**
   * For a multi-part key, the first part is looked up as a FROM alias or name. A subquery receives
   * the full key; other items receive the key without its qualifier. If that fails, or the key has
   * one part, every FROM item is tried with the full key and the first match wins, so an ambiguous
   * bare name binds to the earliest item.
   */
  protected static Operator findColumnRef(final KeyWrapper key, final ResourceHolder sm) throws SQLException {
    Operator col = null;
    if (key.size() > 1) {
      final int index = sm.cache.get(key.get(0));
      if (index >= 0) {
        final Expression expr = sm.columnDefs[index];
        if (expr instanceof ConstantExpr)
          col = expr.findColumn(key);
        else
          col = expr.findColumn(key.withoutFirst());
      }
    }
    if (col == null) {
      for (int i = 0; i < sm.columnDefs.length; i++) {
        col = sm.columnDefs[i].findColumn(key);
        if ((col != null))
          return col;
      }
    }
    return col;
  }


  private static boolean hasSelectBody(final ResourceHolder session) {
    return session instanceof IndexedTable2 || (session instanceof SelectQuery && ((SelectQuery) session).handle2 != null);
  }

  /**
   * Valid only when hasSelectBody returned true.
   */
  private static IndexedTable2 getSelectBody(final ResourceHolder session) {
    return (session instanceof IndexedTable2) ? (IndexedTable2) session : ((SelectQuery) session).handle2;
  }

  /**
   * A DbValue without a binding is tried in order as a connection variable, a FROM column, a cell
   * of the SelectQuery's table, and finally a new handle variable. If it is still unresolved, it
   * throws 213249. Aggregates are rejected with 270336.
   */
  private static final void resolveReferences(Object fx, final ResourceHolder sm) throws SQLException {
    if (fx instanceof SyntaxNode) {
      if (fx instanceof ColumnRef) {
        final ColumnRef r = (ColumnRef) fx;
        r.bind(sm.handle.variableValues);
      } else if (fx instanceof Operator) {
        final Operator col = (Operator) fx;
        final int index = findTableIndex(sm, col);
        if (index < 0) {
          if (!hasSelectBody(sm))
            throw ErrorFactory.create("Invalid cursor name: " + col.getCursorName() + ".", 212992);
          else {
            // An unknown qualifier is retried against the source of the select body.
            resolveReferences(col, getSelectBody(sm).source);
          }
        } else {
          final Operator x = sm.columnDefs[index].resolveColumn(col.getNameKey());
          if (x == null)
            throw ErrorFactory.create("Invalid column: " + col + "", 213249);
          col.bindColumn((Column) x);
        }
      } else if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        final Object col = cr.getBinding();
        if (col == null) {
          // A connection variable takes precedence over a column with the same name.
          final Object col2 = sm.handle.connection.getVariable(cr.getKey());
          if (col2 != null) {
            cr.setBinding(col2);
            return;
          }
          final Operator col3 = findColumnRef(cr.getKey(), sm);
          if (col3 == null) {
            if (sm instanceof SelectQuery && ((SelectQuery) sm).table != null) {
              final SelectQuery s2 = (SelectQuery) sm;
              final int index = s2.table.get(cr.getKey());
              if (index >= 0) {
                cr.setBinding(s2.cells[index]);
              }
            }
            // still unbound: treat it as a variable of the handle
            if (cr.getResolved() == null && sm.handle.variables != null) {
              final ColumnRef array = sm.handle.createVariable(cr.getKey());
              cr.setBinding(array);
              resolveReferences(array, sm);
            }
            if (cr.isUnresolved())
              throw ErrorFactory.create("Invalid column or variable: " + cr + "", 213249);
          } else {
            cr.setBinding(col3);
          }
        } else {
          resolveReferences(col, sm);
        }
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        if (Context.isSpecial(fe)) {
          processSpecialFunction(null, fe, sm, false);
        } else {
          resolveReferences(fe.getArguments(), sm);
        }
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        resolveReferences(e2.left, sm);
        resolveReferences(e2.right, sm);

      } else if (fx instanceof UnaryExpression) {
        final UnaryExpression ee = (UnaryExpression) fx;
        resolveReferences(ee.operand, sm);

      } else if (fx instanceof NestedExpression) {
        final NestedExpression e2 = (NestedExpression) fx;
        resolveReferences(e2.content, sm);
      } else if (fx instanceof AggregateFunction) {
        throw ErrorFactory.create("The aggregate function " + fx + " can only be used in SELECT statement.", 270336);
      }
    } else if (fx instanceof Object[]) {
      final Object[] root = (Object[]) fx;
      for (int i = 0; i < root.length; i++)
        resolveReferences(root[i], sm);
    } else if (fx instanceof BaseList) {
      final BaseList list = (BaseList) fx;
      for (int i = 0; i < list.size(); i++)
        resolveReferences(list.get(i), sm);
    }
  }

  /**
   * Compares by identity, not equals, so equal but distinct objects are both kept.
   */
  private static final void addUniqueObject(final Object objectTobeInsert, final SelectQuery sq) {
    //Don't kick off existing same object
    for (int i = sq.values.size() - 1; i >= 0; i--) {
      if (sq.values.get(i) == objectTobeInsert)
        return;
    }
    sq.values.add(objectTobeInsert);
  }
}
