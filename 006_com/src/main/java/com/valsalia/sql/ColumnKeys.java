/*
 * Static helpers that plan and run SQL statements over table cursors. A statement's FROM items are
 * bound into ResourceHolder.columnDefs and its name cache (bindFromItem, registerTableRef).
 * References in expression trees are resolved against them, and each condition is classified by
 * the tables it touches (resolveSlot, collectResult, reduceStatus) before createPlan files it into
 * primary (ColumnCondition cursor) or secondary (row check) caches. buildSelectPlan ties this into
 * a PlanExecutor, and executeSelect and the DML helpers walk the tables depth-first through
 * evaluateAll, checkRow and isSelfJoinable. columnDefs and cache must always change together, as
 * reorderJoins and collectColumns do.
 */
package com.valsalia.sql;

import com.dorlafen.base.SizedType;
import com.dorlafen.convert.TypeConverter;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DateFormats;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.syntax.SyntaxNode;
import com.valsalia.b.BucketSort;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ScheduledTask;
import com.valsalia.concurrent.SpillList;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.collection.IntVector;
import com.valsalia.base.LobLocator;
import com.valsalia.cursor.ReferenceTracker;
import com.valsalia.cursor.TableLink;
import com.valsalia.data.Aggregate;
import com.valsalia.data.Alias;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.Context;
import com.valsalia.data.DbValue;
import com.valsalia.data.GroupExpression;
import com.valsalia.data.Indirection;
import com.valsalia.data.NestedExpression;
import com.valsalia.data.Parameter;
import com.valsalia.data.RowBatch;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.data.UnaryExpression;
import com.valsalia.data.Wrapper;
import com.valsalia.global.ConnectionUrls;
import com.valsalia.global.Protocols;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
public final class ColumnKeys {
  private static final int MODE_PRIMARY = 1;

  private static final int MODE_SECONDARY = 2;

  /**
   * Flag bit returned by collectReferences when the expression contains a special Context function
   * (Context.isSpecial). analyzeIndexExpr then also notifies its callback once with a null column,
   * unless it was handed a statement.
   */
  private static final int PART_1 = 1;

  /**
   * Flag bit returned by collectReferences when a resolved column reports isDeferred. runQuery
   * tests this same value (2) on analyzeIndexExpr's result to take such an index descriptor out of
   * its list.
   */
  private static final int PART_SHARED = 2;

  private static final int PART_MULTI = 4;

  private static final int PART_SPLIT = 8;

  private static final int PART_BLOCK = 16;

  private static final int PART_EXTENDED = 32;

  private ColumnKeys() {
  }

  /**
   * Throws 212992 when the FROM item in prop reuses a name already in h, the name-to-index cache
   * built by registerTableRef. An alias is checked on its own. A table is only a duplicate if its
   * bare name is taken and it is either unqualified or its qualified key is taken as well.
   * Example: after catalog a, table t is registered, h holds t and a.t; a later catalog b, table t
   * finds t but not b.t, so it passes.
   */
  private static final void checkDuplicateName(ConnectionProperties prop, final ObjectIntHashtable h) throws SQLException {
    if (prop.getAliasName() != null) {
      if (h.get(prop.getAliasName()) >= 0)
        throw ErrorFactory.create("Alias name " + prop.getAliasName() + " has been declared more than one time in a same statement.", 212992);
    } else {
      // The bare name is tested first because registerTableRef always stores it (first item wins)
      // next to the qualified key, so a miss here means no earlier item used this table name at
      // all.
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
  protected static void registerTableRef(final ObjectIntHashtable cache, final AbstractExpression expr, final int index) {
    // An alias, when present, is the only key stored and it replaces any earlier entry. Otherwise
    // the bare table name is stored with putIfAbsent, so the first FROM item keeps it, and the
    // qualified key (catalog.table, schema.table or catalog.schema.table) is stored with put.
    // findTableIndex and checkDuplicateName build their keys in these same shapes.
    if (expr.getAliasName() != null) {
      cache.put(expr.getAliasName(), index);
    } else {
      if (expr.getTableName() != null) {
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

  private static int findTableIndex(final ResourceHolder session, final ColumnFactory col) {
    int idx;
    // The key is built in the same shapes registerTableRef stores: alias alone, bare table,
    // catalog.table, schema.table or catalog.schema.table. A miss gives a negative index.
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
    // the first JoinTable whose own cache, searched recursively through nested subqueries,
    // knows it.
    if (idx < 0) {
      //select t.c from(select c from t) t
      for (int i = 0; i < session.columnDefs.length; i++) {
        if (session.columnDefs[i] instanceof JoinTable) {
          final JoinTable ce = (JoinTable) session.columnDefs[i];
          if (findTableIndex(ce.tableSet, col) >= 0)
            return i;
        }
      }
    }
    // The index is negative when neither this cache nor any nested subquery knows the qualifier;
    // callers then try an enclosing select or throw.
    return idx;
  }

  protected static final void bindFromItem(final int isDouble, final AbstractExpression[] tables, final int index,
			final Object item, final ResourceHolder session,
			final int predictedFetchSize_UNUSED_YET,
			final int concurrency_UNUSED_YET,
			final ConnectionConfig connection) throws SQLException {
    // The duplicate check runs before this item is registered at the end, so the item is compared
    // only with earlier FROM items of the same statement.
    checkDuplicateName((ConnectionProperties) item, session.cache);
    // ColumnPosition, ColumnQuery, SequenceQuery and PseudoColumnQuery items are stored as they
    // are; only JoinTable items are opened in this branch, and any other item is opened as a table
    // through the connection.
    if (item instanceof ColumnPosition) {
      tables[index] = (ColumnPosition) item;
    } else if (item instanceof ColumnQuery) {
      tables[index] = (ColumnQuery) item;
    } else if (item instanceof JoinTable) {
      final JoinTable sub = (JoinTable) item;
      tables[index] = sub;
      // The subquery is opened with this session before its names are inspected, so
      // sub.tableSet.cache is filled by the time the loops below read it.
      sub.open(session, predictedFetchSize_UNUSED_YET, concurrency_UNUSED_YET, connection);
      // A correlated subquery whose FROM names all miss the outer cache is demoted to
      // non-correlated. Example: an outer FROM t and a subquery over u share no name, so
      // correlated becomes false and the subquery's names are exported below.
      if (sub.correlated) {
        boolean ok = true;
        final Object[] os = sub.tableSet.cache.keys();
        for (int i = 0; i < os.length; i++) {
          if (session.cache.get(os[i]) >= 0) {
            ok = false;
            break;
          }
        }
        if (ok)
          sub.correlated = false;
      }

      // The subquery's inner names are exported to the outer cache, all pointing at this FROM
      // index, unless it stays correlated and has a table name of its own. putIfAbsent keeps names
      // already claimed by earlier items.
      if (!sub.correlated || sub.getTableName() == null) {
        final Object[] os = sub.tableSet.cache.keys();
        for (int i = 0; i < os.length; i++)
          session.cache.putIfAbsent(os[i], index);
      }
    } else if (item instanceof SequenceQuery) {
      tables[index] = (SequenceQuery)item;
    } else if (item instanceof PseudoColumnQuery) {
      tables[index] = (PseudoColumnQuery)item;
    } else {
    	final ConnectionProperties prop = (ConnectionProperties)item;
      try {
        // isDouble is the statement type and is passed to openTable unchanged, together with the
        // fetch-size and concurrency hints.
        tables[index] = session.handle.connection.openTable(isDouble, prop, predictedFetchSize_UNUSED_YET, concurrency_UNUSED_YET, true);
      } catch (SQLException e) {
        // Only error 212992 leads to the view fallback; any other failure of openTable propagates
        // at once.
        if (e.getErrorCode() != 212992)
          throw e;
        try {
          // A view definition is looked up under the same properties. A null definition, or any
          // exception while building the ViewTable, rethrows the original openTable error e rather
          // than the later one.
          final String s = session.handle.connection.getViewDefinition((ConnectionProperties) item);
          if (s == null)
            throw e;
          tables[index] = ViewTable.create(session.handle.connection, prop, s);
        } catch (Exception e2) {
          throw e;
        }
      }
    }
    // Registered after the slot is filled, so the cache entry points at tables[index] whatever
    // kind of item it holds, using that item's alias or names.
    registerTableRef(session.cache, tables[index], index);
  }

  protected static final void closeAll(final AbstractExpression[] target, final int afterSomeColumnAdded) {
    // A null array is ignored. Each slot is closed quietly and then cleared, so a second closeAll
    // over the same array finds only nulls.
    if (target != null) {
      for (int i = 0; i < target.length; i++) {
        closeQuietly(target[i], afterSomeColumnAdded);
        target[i] = null;
      }
    }
  }

  public static final void closeQuietly(final AbstractExpression target, final int startColumnNo) {
    if (target != null) {
      try {
        // An SQLException from closeCursor is swallowed so that closing one cursor never stops the
        // caller from closing the rest; other exception types still propagate.
        target.closeCursor(startColumnNo);
      } catch (final SQLException ignored) {
      }
    }
  }

  private static boolean processSpecialFunction(final IntList cols, final Context fe, final ResourceHolder session, final boolean nullIfNotExists) throws SQLException {
    // -2147483545 means that no table index is marked
    int index = -2147483545;
    // Only the function ids listed below are handled; any other id sets no binding and leaves
    // index at its marker value.
    switch (fe.getFunctionId()) {
      case 66:
      case 74:
      case 90:
      case 91:
      {
        // Ids 66, 74, 90 and 91 bind to one FROM item picked by their first argument: none means
        // the only item (allowed only when there is exactly one), a Number is a 1-based work-area
        // number, and anything else is looked up as a name in the cache. Example: argument 2 gives
        // index 1.
        Object arg = null;
        if (fe.getArguments() != null) arg = fe.getArgument(0);
        if (arg == null) {
          if (session.columnDefs.length == 1) index = 0;
        } else if (arg instanceof Number) {
          index = ((Number) arg).intValue() - 1;
        } else {
          index = session.cache.get(arg);
        }
        // A negative index also covers a name missing from the cache. With nullIfNotExists the
        // caller gets false instead of error 212992 and nothing is bound.
        if ((index < 0) || (index >= session.columnDefs.length)) {
          if (nullIfNotExists) return false;
          throw ErrorFactory.create("Invalid nWorkArea or cTableAlias in " + fe + ".", 212992);
        }
        AbstractExpression expr = session.columnDefs[index];
        // A name that lands on a non-merged subquery is followed down into that subquery's FROM
        // item of the same name. This repeats until a table, a mergeable subquery or an unknown
        // name is reached.
        if (expr instanceof JoinTable && arg != null && !(arg instanceof Number)) {
          // The walk stops at a correlated subquery, whose tableSet was not merged into the outer
          // scope, and at a name the inner cache does not know; expr is then the deepest item
          // reached.
          while (expr instanceof JoinTable && !((JoinTable) expr).correlated) {
            final JoinTable e = (JoinTable) expr;
            final ObjectIntHashtable si = e.tableSet.cache;
            final int i = si.get(arg);
            if (i < 0)
              break;
            expr = e.tableSet.columnDefs[i];
          }
        }
        fe.setBinding(expr);
        // Id 91 binds the FROM item but resets index to the marker, so no table index is added to
        // cols for it.
        if (fe.getFunctionId() == 91) {
          index = -2147483545;
          break;
        }
        // For id 90 on a BaseResultSet the item's grid is flagged dirty as part of binding.
        if (fe.getFunctionId() == 90 && expr instanceof BaseResultSet) {
          ((BaseResultSet)expr).getGrid().dirty=true;
        }
      }
      break;

      case 67:
        // Ids 67 and 107 become literals at plan time: the connection's character set and its
        // current catalog.
        fe.setLiteral(session.handle.config.charSet);
        break;
      case 107:
        fe.setLiteral(session.handle.connection.getCatalog());
        break;
      case 149:
        fe.setBinding(new SequenceFunction(session.handle.connection, fe.getFunctionId(), fe.getArgument(0)));
        break;
      case 150:
        // Id 150 first tries a SequenceFunction like id 149. If that fails and there are exactly
        // two arguments, both must be Strings, and the function binds the connection instead; any
        // other argument count rethrows the original error.
        try {
          fe.setBinding(new SequenceFunction(session.handle.connection, fe.getFunctionId(), fe.getArgument(0)));
        } catch (final SQLException e) {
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
        // Id 238 binds the catalog value itself, whereas id 107 stores it as a literal.
        fe.setBinding(session.handle.connection.getCatalog());
        break;
      case 186:
        // Id 186 requires a String first argument and binds the connection.
        if (!(fe.getArgument(0) instanceof String)) {
          throw ErrorFactory.create("Invalid cTableName in " + fe + ".", 212992);
        }
        fe.setBinding(session.handle.connection);
        break;
      default:
        break;
    }
    // cols is null when called from resolveReferences, which needs no table marks. For ids that
    // bind no table the marker -2147483545 (STATUS_RENAME) is marked, which collectResult removes
    // and only restores when nothing else is marked.
    if (cols != null)
      markIndex(cols, index);
    // true means the function was bound or needed no table; false only comes from the
    // nullIfNotExists path above.
    return true;
  }

  public static int analyzeIndexExpr(final ResultReader eval, Object or, final String idx, Callback cb, final Object or2, final Object or3, final Object or4) throws SQLException {
    // A statement is replaced by its session, and isStmt later suppresses the PART_1 callback for
    // statements.
    final boolean isStmt = or instanceof AbstractStatement;
    if (isStmt)
      or = ((AbstractStatement) or).getSession();
    // The table name comes from an AbstractExpression's table name or from an AbstractTable's
    // name; after the statement unwrap, or must be one of these two kinds.
    final String f = ((or instanceof AbstractExpression)) ? ((AbstractExpression) or).getTableName() : ((AbstractTable) or).getName();
    final ConnectionProperties prop = new ConnectionProperties(f);
    // Resolved nodes are only collected when there is a callback to receive them.
    final ObjectArrayList found = cb == null ? null : new ObjectArrayList();
    int flags;
    try {
      // or3 is the main index expression and or4 an optional second one, and their flags are ORed.
      // A failure is rethrown with the index name and expression in the message but with the
      // original error code.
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
      // Each collected Column is reported with or2 as extra data; other resolved node kinds are
      // skipped.
      for (int i = 0; i < found.size(); i++) {
        final Object op = found.get(i);
        if (op instanceof Column)
          cb.notifyColumn(or, (Column) op, or2);
      }
    }
    // Only for a table (not a statement) whose expression contains a special function is the
    // callback notified once more, with a null column.
    if (((flags & PART_1) != 0) && (!isStmt) && (cb != null))
      cb.notifyColumn(or, null, or2);
    return flags;
  }

  public static int collectReferences(final ObjectArrayList out, Object fx, final Object newDep, final ResultReader eval, final ConnectionProperties prop) throws SQLException {
    int flags = 0;
    // RowData chains are unwrapped first, then DbValue nodes are resolved and composite nodes
    // searched recursively. The returned flags are the OR of the PART_1 and PART_SHARED bits from
    // every node reached.
    if (fx instanceof SyntaxNode) {
      while (fx instanceof RowData)
        fx = ((RowData) fx).getSource();
      if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        SyntaxNode col = null;
        // How a column is found depends on newDep: a FunctionExpression or Resolver searches by
        // the source key, and an AbstractTable resolves the column and opens a cursor column for
        // it.
        if (newDep instanceof FunctionExpression)
          col = ((FunctionExpression) newDep).findColumn(cr.getSource());
        else if (newDep instanceof AbstractTable) {
          final AbstractTable t = (AbstractTable) newDep;
          Column d = null;
          // An ObjectColumn already knows its owner column, so no lookup by name is needed.
          if (cr.getValue() instanceof ObjectColumn) {
            d = ((ObjectColumn) cr.getValue()).getOwner();
          } else {
            KeyWrapper key2 = null;
            if (cr.getValue() instanceof ColumnFactory) {
              key2 = new KeyWrapper(((ColumnFactory) cr.getValue()).getNameKey());
            } else {
              key2 = cr.getSource();
            }
            d = t.findColumn(key2);
            if (d == null) {
              // A qualified name whose first component equals the table's name (ignoring case) is
              // retried without it, and the DbValue keeps the shortened source. Example: t.price
              // against table T becomes price.
              if (key2.getComponentCount() > 1) {
                if (t.getName().equalsIgnoreCase(key2.getComponentString(0))) {
                  cr.setSource(key2.tail());
                  d = t.findColumn(cr.getSource());
                }
              }
            }
          }
          // The table opens a cursor column for d at its position, under prop and the table's own
          // name; eval is passed along as the evaluator.
          if (d != null) col = t.openCursor(eval, prop, t.indexOfColumn(d), d, t.getTableName());
        } else if (newDep instanceof Resolver)
          col = ((Resolver) newDep).resolve(cr.getSource());
        // Any reference still unresolved fails with 213249, naming its source key.
        if (col == null)
          throw ErrorFactory.create("failed to find " + cr.getSource() + " !", 213249);
        // The resolved node is stored in the DbValue so later evaluation reads it directly.
        cr.setValue(col);
        if ((col instanceof Column) && (((Column) col).isDeferred())) {
          flags |= PART_SHARED;
        }
        if (out != null) out.add(col);
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        // Special functions are not searched inside; ids 66 and 74 are bound to eval, and every
        // special function sets PART_1.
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
            // A failure inside ids 222 or 224 is tolerated: 222 becomes the literal U and 224
            // stays as it is. Any other id rethrows.
            flags |= collectReferences(out, fe.getArguments(), newDep, eval, prop);
          } catch (final SQLException e) {
            if ((fe.getFunctionId() == 222) || (fe.getFunctionId() == 224)) {
              if (fe.getFunctionId() == 222) {
                fe.setLiteral("U");
              }
            } else
              throw e;
          }
        }
      } else if (fx instanceof Aggregate) {
        // The remaining node kinds assign rather than OR, which gives the same result here because
        // flags is still 0 in this branch.
        flags = collectReferences(out, ((Aggregate) fx).getArgument(), newDep, eval, prop);
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        flags = collectReferences(out, e2.column, newDep, eval, prop)
            | collectReferences(out, e2.operand, newDep, eval, prop);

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

  public static boolean matchColumnName(Object fx, final String newTableNameOrAlias) throws SQLException {
    boolean bf = false;
    // Walks the same node kinds as collectReferences and re-targets ObjectColumn references to
    // newTableNameOrAlias; the boolean result is the OR of the recursive results.
    if (fx instanceof SyntaxNode) {
      while (fx instanceof RowData)
        fx = ((RowData) fx).getSource();
      if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        final Object col = cr.getValue();
        if (col instanceof ObjectColumn) {
          final ObjectColumn oc = (ObjectColumn) col;
          final Column d = oc.getOwner();
          // The ObjectColumn's text is replaced by its owner's text for the new name only when the
          // two differ, compared ignoring case.
          if (!oc.getStringValueWith(newTableNameOrAlias).equalsIgnoreCase(d.getStringValueWith(newTableNameOrAlias))) {
            oc.setValue(d.getStringValueWith(newTableNameOrAlias));
          }
        }
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        // Special functions are not entered, matching collectReferences.
        if (!Context.isSpecial(fe))
          bf |= matchColumnName(fe.getArguments(), newTableNameOrAlias);
      } else if (fx instanceof Aggregate) {
        bf = matchColumnName(((Aggregate) fx).getArgument(), newTableNameOrAlias);
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        bf = matchColumnName(e2.column, newTableNameOrAlias)
            | matchColumnName(e2.operand, newTableNameOrAlias);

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

  protected static ColumnFactory findColumnRef(final KeyWrapper key, final ResourceHolder sm) throws SQLException {
    ColumnFactory col = null;
    // For a qualified key the first component is looked up in the cache. A JoinTable receives the
    // whole key so it can match its own inner qualifiers, while any other item receives the key
    // without its qualifier. Example: t.c with t at index 1 asks columnDefs[1] for c.
    if (key.getComponentCount() > 1) {
      final int index = sm.cache.get(key.getComponent(0));
      if (index >= 0) {
        final AbstractExpression expr = sm.columnDefs[index];
        if (expr instanceof JoinTable)
          col = expr.findColumn(key);
        else
          col = expr.findColumn(key.tail());
      }
    }
    // If the qualified lookup fails, or the key has one component, every FROM item is asked with
    // the full key and the first hit in columnDefs order wins; null means no item knows it.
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
    // A statement has an enclosing select when it is an IndexedQueryState or a QueryState with
    // handle2 set; unresolved names are then looked up in that select's source.
    return session instanceof IndexedQueryState || (session instanceof QueryState && ((QueryState) session).handle2 != null);
  }

  private static IndexedQueryState getSelectBody(final ResourceHolder session) {
    // Callers test hasSelectBody first; for any other holder the cast would fail.
    return (session instanceof IndexedQueryState) ? (IndexedQueryState) session : ((QueryState) session).handle2;
  }

  /**
   * A DbValue without a binding is tried in order as a connection variable, a FROM column, a cell
   * of the QueryState's table, and finally a named parameter of the statement. If it is still
   * unresolved, it throws 213249. Aggregates are rejected with 270336.
   */
  private static final void resolveReferences(Object fx, final ResourceHolder sm) throws SQLException {
    if (fx instanceof SyntaxNode) {
      // A Parameter is attached to the statement's parameter buffer.
      if (fx instanceof Parameter) {
        final Parameter r = (Parameter) fx;
        r.bind(sm.handle.buffer);
      } else if (fx instanceof ColumnFactory) {
        final ColumnFactory col = (ColumnFactory) fx;
        // An unknown qualifier is resolved in the enclosing select's source when there is one, and
        // otherwise fails with 212992.
        final int index = findTableIndex(sm, col);
        if (index < 0) {
          if (!hasSelectBody(sm))
            throw ErrorFactory.create("Invalid cursor name: " + col.getCursorName() + ".", 212992);
          else {
            resolveReferences(col, getSelectBody(sm).source);
          }
        } else {
          // The column is searched by its name key in the item the qualifier named, and the
          // ColumnFactory is bound to the found Column; a miss fails with 213249.
          final ColumnFactory x = sm.columnDefs[index].findColumn(col.getNameKey());
          if (x == null)
            throw ErrorFactory.create("Invalid column: " + col + "", 213249);
          col.bindColumn((Column) x);
        }
      } else if (fx instanceof DbValue) {
        final DbValue cr = (DbValue) fx;
        final Object col = cr.getValue();
        // Only an unbound DbValue is resolved here; a bound one has its value walked instead.
        if (col == null) {
          final Object col2 = sm.handle.connection.findVariable(cr.getSource());
          if (col2 != null) {
            cr.setValue(col2);
            return;
          }
          final ColumnFactory col3 = findColumnRef(cr.getSource(), sm);
          if (col3 == null) {
            // Select-list labels are held in QueryState.table, which maps a label to its position
            // in cells.
            if (sm instanceof QueryState && ((QueryState) sm).table != null) {
              final QueryState s2 = (QueryState) sm;
              final int index = s2.table.get(cr.getSource());
              if (index >= 0) {
                cr.setValue(s2.cells[index]);
              }
            }
            // still unbound: a named parameter of the statement, where it has parameter values
            if (cr.getValue() == null && sm.handle.buffer != null) {
              // The parameter found or created under this name is stored in the DbValue and then
              // bound to the buffer by the recursive call.
              final Parameter array = sm.handle.findOrCreateParam(cr.getSource());
              cr.setValue(array);
              resolveReferences(array, sm);
            }
            // A value still missing after all four tries, including when no parameter buffer
            // exists, fails with 213249.
            if (cr.isNull())
              throw ErrorFactory.create("Invalid column or variable: " + cr + "", 213249);
          } else {
            cr.setValue(col3);
          }
        } else {
          resolveReferences(col, sm);
        }
      } else if (fx instanceof Context) {
        final Context fe = (Context) fx;
        if (Context.isSpecial(fe)) {
          // Special functions are bound with nullIfNotExists false, so an invalid work area throws
          // here.
          processSpecialFunction(null, fe, sm, false);
        } else {
          resolveReferences(fe.getArguments(), sm);
        }
      } else if (fx instanceof RowSource) {
        final RowSource e2 = (RowSource) fx;
        resolveReferences(e2.column, sm);
        resolveReferences(e2.operand, sm);

      } else if (fx instanceof UnaryExpression) {
        final UnaryExpression ee = (UnaryExpression) fx;
        resolveReferences(ee.operand, sm);

      } else if (fx instanceof NestedExpression) {
        final NestedExpression e2 = (NestedExpression) fx;
        resolveReferences(e2.content, sm);
      } else if (fx instanceof Aggregate) {
        // resolveReferences serves INSERT values, variable arguments and buildSelectPlan's range
        // values, where an aggregate always fails with 270336.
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

  private static final void addUniqueObject(final Object objectTobeInsert, final QueryState sq) {
    //Don't kick off existing same object
    for (int i = sq.values.size() - 1; i >= 0; i--) {
      if (sq.values.get(i) == objectTobeInsert)
        return;
    }
    sq.values.add(objectTobeInsert);
  }

  // ---- formerly ColumnKeys.2.java ----
	private static final int FLAG_SINGLE = 1;

	/**
	 * FLAG_SINGLE (1) allows aggregates at this position; FLAG_AGG (2) asks resolveOperand to
	 * collect plain column references into QueryState.values. Callers combine them, for example
	 * flags 17 (FLAG_SINGLE and FLAG_WRITE) for select items and 11 for orderBy terms.
	 */
	private static final int FLAG_AGG = 2;

	/**
	 * Set inside an aggregate's argument; a further aggregate there fails and no column references
	 * are collected.
	 */
	private static final int FLAG_NESTED = 4;

	/**
	 * Lets registerEntry create and register a new shared RowData on the table's grid when no
	 * equal one exists.
	 */
	private static final int FLAG_WRITE = 0x10;

	/**
	 * Skips registerEntry altogether; registerEntry sets it for its own lookup so it cannot
	 * recurse, and buildOperand uses flags 32 for the same reason.
	 */
	private static final int FLAG_DERIVED = 0x20;

	/**
	 * Status markers are negative, so after the sort in collectResult they come before every table
	 * index, ordered AGGREGATED -2147483548, PARAMETER -2147483546, RENAME -2147483545, CONSTANT
	 * -2147483544, NULLABLE -2147483543, VOID -2147483542, PLACEHOLDER -2147483541. Code further
	 * down compares with these literal values. This one is marked when an aggregate is met.
	 */
	private static final int STATUS_AGGREGATED = 0x80000000 | 0x64;

	/**
	 * Marked for a bound Parameter. collectResult keeps it in front of all other entries.
	 */
	private static final int STATUS_PARAMETER = 0x80000000 | 0x66;

	/**
	 * collectResult adds it when no other mark remains, so it stands for an expression that
	 * depends on no table.
	 */
	private static final int STATUS_RENAME = 0x80000000 | 0x67;

	/**
	 * Marked for a constant Context; collectResult drops it when anything else is marked.
	 * buildAssignments and the collect helpers map it to table 0.
	 */
	private static final int STATUS_CONSTANT = 0x80000000 | 0x68;

	/**
	 * Marked for outer references, kind-3 aggregates and flagged sub-selects. collectResult keeps
	 * only this mark when present, and callers map it to the last one or two tables.
	 */
	private static final int STATUS_NULLABLE = 0x80000000 | 0x69;

	/**
	 * Returned only by reduceStatus, when more than one table remains.
	 */
	private static final int STATUS_VOID = 0x80000000 | 0x6a;

	/**
	 * Returned only by reduceStatus, for a parameter together with exactly one table.
	 */
	private static final int STATUS_PLACEHOLDER = 0x80000000 | 0x6b;

	// Replaces the reference to oldRow held by rowHandle with newRow.
	private static final boolean replaceReference(Object rowHandle, Object oldRow,
			SyntaxNode newRow) {
		// Only the first matching slot is replaced, and true is returned. For arrays and lists the
		// search runs from the end. Every comparison is by identity, so an equal but distinct node
		// is not replaced.
		if (rowHandle instanceof SyntaxNode) {
			// RowData chains are followed down to their source before matching.
			while (rowHandle instanceof RowData) {
				rowHandle = ((RowData) rowHandle).getSource();
			}
			if (rowHandle instanceof DbValue) {
				DbValue cv = (DbValue) rowHandle;
				if (cv.getValue() == oldRow) {
					cv.setValue(newRow);
					return true;
				}
			} else if (rowHandle instanceof RowSource) {
				RowSource mo = (RowSource) rowHandle;
				if (mo.column == oldRow) {
					mo.column = newRow;
					return true;
				} else if (mo.operand == oldRow) {
					mo.operand = newRow;
					return true;
				}
			} else if (rowHandle instanceof Context) {
				Context co = (Context) rowHandle;
				Object[] os = co.getArguments();
				for (int i = 0; i < os.length; i++) {
					if (os[i] == oldRow) {
						co.setOperand(i, newRow);
						return true;
					}
				}
			} else if (rowHandle instanceof Alias) {
				Alias al = (Alias) rowHandle;
				if (al.ref == oldRow) {
					al.ref = newRow;
					return true;
				}
			} else if (rowHandle instanceof Wrapper) {
				// A Wrapper delegates to its inner node and returns whatever that replacement
				// reports.
				return replaceReference(((Wrapper) rowHandle).inner, oldRow,
						newRow);
			}
		} else if (rowHandle instanceof Object[]) {
			Object[] row = (Object[]) rowHandle;
			for (int i = row.length - 1; i >= 0; i--) {
				if (row[i] == oldRow) {
					row[i] = newRow;
					return true;
				}
			}
		} else if (rowHandle instanceof BaseList) {
			BaseList lw = (BaseList) rowHandle;
			for (int i = lw.size() - 1; i >= 0; i--) {
				if (lw.get(i) == oldRow) {
					lw.set(i, newRow);
					return true;
				}
			}
		}
		return false;
	}

	private static final void registerEntry(int flags, Object key,
			Object rowHandle, ResourceHolder state) throws SQLException {
		// Makes equal non-constant Context expressions over one table share a single RowData
		// stored in that table's grid listeners. Nothing happens when FLAG_DERIVED is set.
		if ((flags & ColumnKeys.FLAG_DERIVED) == 0) {
			RowData existing = null;
			// The lookup adds FLAG_DERIVED and drops FLAG_WRITE, so resolving key cannot re-enter
			// registerEntry or create listeners.
			int lookupFlags = flags | ColumnKeys.FLAG_DERIVED;
			if ((lookupFlags & ColumnKeys.FLAG_WRITE) != 0) {
				lookupFlags -= ColumnKeys.FLAG_WRITE;
			}
			// reduceStatus gives a table index only when key depends on exactly one table; any
			// marker is negative and skips the rest. Example: a function of columns from tables 1
			// and 2 reduces to VOID.
			int slot = reduceStatus(resolveSlot(new Object[] { key }, 0, state,
					lookupFlags));
			if (slot >= 0 && state.columnDefs[slot] instanceof BaseResultSet) {
				AbstractGrid grid = ((BaseResultSet) state.columnDefs[slot]).getGrid();
				if (grid.listeners != null) {
					for (int i = 0; i < grid.listeners.length; i++) {
						// The listener search uses equals, so a structurally equal expression
						// built for another condition is found.
						if (key.equals(grid.listeners[i])) {
							existing = grid.listeners[i];
							break;
						}
					}
				}
				// Nothing happens when rowHandle already is the shared listener.
				if (existing != rowHandle) {
					// Without FLAG_WRITE a missing listener is not created, and key stays in
					// place.
					if (existing == null
							&& (flags & ColumnKeys.FLAG_WRITE) != 0) {
						existing = new RowData(key, grid);
						if (grid.listeners == null) {
							grid.listeners = new RowData[] { existing };
						} else {
							grid.listeners = ByteArrayUtil
									.append(grid.listeners, existing);
						}
					}
					if (existing != null) {
						// rowHandle is the node or array holding key; its reference is swapped for
						// the shared RowData.
						ColumnKeys.replaceReference(rowHandle, key, existing);
					}
				}
			}
		}
	}

	protected static final boolean resolveOperand(IntList labels, BaseList seen,
			int flags, Object key, Object rowHandle, ResourceHolder state,
			boolean holderHole, int depth) throws SQLException {
		// Resolves names in one expression tree and marks into labels every table index and status
		// marker it depends on. seen is the chain of select-list aliases being followed, rowHandle
		// the node holding key, holderHole turns some failures into false instead of an error, and
		// depth counts recursion. false means resolution was abandoned and every caller up the
		// chain returns false too.
		if (key instanceof SyntaxNode) {
			// A ? placeholder needs a parameter buffer; without one the statement cannot run
			// directly and fails with 213250.
			if (key instanceof Parameter) {
				if (state.handle.buffer == null) {
					throw ErrorFactory
							.create("A sql with ? can not run directly.",
									213250);
				}
				((Parameter) key).bind(state.handle.buffer);
				ColumnKeys.markIndex(labels, ColumnKeys.STATUS_PARAMETER);
			} else if (key instanceof ColumnFactory) {
				ColumnFactory operator = (ColumnFactory) key;
				int slot = findTableIndex(state, operator);
				// An unknown qualifier is an outer reference when there is an enclosing select; it
				// is marked NULLABLE rather than bound here.
				if (slot < 0) {
					if (!ColumnKeys.hasSelectBody(state)) {
						if (holderHole) {
							return false;
						}
						throw ErrorFactory.create("Invalid cursor name: "
								+ operator.getName() + ".", 212992);
					}
					slot = ColumnKeys.STATUS_NULLABLE;
				}
				ColumnKeys.markIndex(labels, slot);
			} else if (key instanceof DbValue) {
				DbValue cv = (DbValue) key;
				// An unbound DbValue tries, in order: a connection variable, a FROM column, a
				// select-list label, an enclosing select, the level pseudo column, and finally a
				// named parameter.
				if (cv.isNull()) {
					Object variable = state.handle.connection
							.findVariable(cv.getSource());
					// A variable returns at once with no mark, so the expression counts as
					// independent of every table, and it is not collected by the FLAG_AGG step
					// below.
					if (variable != null) {
						cv.setValue(variable);
						return true;
					}
					ColumnFactory target = findColumnRef(cv.getSource(), state);
					if (target == null) {
						if (state instanceof QueryState
								&& ((QueryState) state).table != null) {
							QueryState qo = (QueryState) state;
							// A label found in the select list makes this DbValue point at that
							// select item, whose own dependencies are then resolved as part of
							// this expression.
							int column = qo.table.get(cv.getSource());
							if (column >= 0) {
								// results collects the alias chain being followed; a new list is
								// started at the top of the chain.
								BaseList results = seen == null ? new ObjectArrayList(5)
										: seen;
								results.add(qo.cells[column]);
								// A column alias must not refer back to an expression already on the chain.
								for (int i = 0; i < results.size(); i++) {
									Object obj = results.get(i);
									// An entry is a loop when it is key itself, a DbValue bound to
									// key, or a DbValue bound to an Alias of key. Any DbValue
									// entry also counts once depth passes 65, which bounds long
									// alias chains.
									if (key != obj
											&& (!(obj instanceof DbValue) || key != ((DbValue) obj)
													.getValue())
											&& (!(obj instanceof DbValue)
													|| !(((DbValue) obj)
															.getValue() instanceof Alias) || key != ((Alias) ((DbValue) obj)
													.getValue()).ref)
											&& (!(obj instanceof DbValue) || depth <= 65)) {
										continue;
									}
									// The error names key and a neighbouring chain entry (the
									// previous one, or the next when i is 0, clamped to the list),
									// preferring labels where they exist. Example: with one entry,
									// other starts at 1 and is clamped back to 0, so both sides
									// are the same DbValue and its label is shown.
									Object left = key;
									int other = i > 0 ? i - 1 : i + 1;
									if (other == results.size()) {
										other--;
									}
									Object right = results.get(other);
									if (left == right && left instanceof DbValue) {
										right = ((DbValue) left).getLabel();
									} else {
										if (left instanceof DbValue
												&& ((DbValue) left).getLabel() != null) {
											left = ((DbValue) left).getLabel();
										}
										if (right instanceof DbValue
												&& ((DbValue) right).getLabel() != null) {
											right = ((DbValue) right).getLabel();
										}
									}
									throw ErrorFactory.create(
											"Across reference: " + left
													+ " and " + right,
											213249);
								}
								// Labelled DbValues join the chain so a later alias referring back
								// to them is detected.
								if (key instanceof DbValue
										&& ((DbValue) key).getLabel() != null) {
									results.add(key);
								}
								cv.setValue(qo.cells[column]);
								// The select item is resolved with the select list as rowHandle,
								// so any shared replacement lands inside cells.
								if (!resolveOperand(labels, results, flags,
										qo.cells[column], qo.cells, state,
										holderHole, depth + 1)) {
									return false;
								}
							}
						}
						if (cv.isNull()) {
							// A name still unresolved is looked up in the enclosing select, with a
							// fresh list so the outer tables are not marked here. That child node
							// is flagged and this expression marked NULLABLE.
							if (ColumnKeys.hasSelectBody(state)) {
								IndexedQueryState sel = ColumnKeys
										.getSelectBody(state);
								if (!resolveOperand(new IntList(1), null, 0,
										key, rowHandle, sel.source,
										holderHole, depth + 1)) {
									return false;
								}
								sel.source.children[sel.index].flagged = true;
								ColumnKeys.markIndex(labels,
										ColumnKeys.STATUS_NULLABLE);
							} else if (cv.getSource().equalsIgnoreCase2("level")
									&& state instanceof QueryState
									&& ((QueryState) state).resultHandle != null) {
								if (((QueryState) state).resultHandle.levelRef == null) {
									((QueryState) state).resultHandle.levelRef = new DbValue(
											"level");
									((QueryState) state).resultHandle.levelRef
											.setFixedValue(Equality.toInteger(1));
								}
								if (((QueryState) state).resultHandle.levelRef != cv) {
									cv.setValue(((QueryState) state).resultHandle.levelRef);
								}
							} else {
								if (holderHole) {
									return false;
								} else if (cv.getLabel() == null
										&& state.handle.buffer != null) {
									Parameter pr = state.handle
											.findOrCreateParam(cv.getSource());
									cv.setValue(pr);
									resolveOperand(labels, seen, flags,
											pr, cv, state, holderHole, depth + 1);
								} else {
									// A ( after the first character marks the name as a function
									// call, which fails with 213251 instead of 213249.
									if (cv.getSource().asString().indexOf('(') > 0) {
										throw ErrorFactory
												.create("Invalid function or variable:"
														+ cv.getSource() + ".",
														213251);
									} else {
										throw ErrorFactory.create(
												"Invalid column or variable: "
														+ cv,
												213249);
									}
								}
							}
						}
					} else {
						// A FROM column binds directly, and its qualifier must map to a table
						// index; an unknown one fails with 212992 unless holderHole is set.
						cv.setValue(target);
						int slot = findTableIndex(state, target);
						if (slot < 0) {
							if (holderHole) {
								return false;
							}
							throw ErrorFactory.create("Invalid cursor name: "
									+ target.getName() + ".",
									212992);
						}
						ColumnKeys.markIndex(labels, slot);
					}
				} else {
					// A bound DbValue is walked through its value, with this DbValue as rowHandle.
					if (!resolveOperand(labels, seen, flags,
							cv.getValue(), cv, state, holderHole, depth + 1)) {
						return false;
					}
				}
				// Only outside aggregates and only during the FLAG_AGG pass, bound column
				// references are collected for the GROUP BY check in buildSelectPlan.
				if ((flags & ColumnKeys.FLAG_AGG) != 0
						&& (flags & ColumnKeys.FLAG_NESTED) == 0
						&& cv.getValue() instanceof ColumnFactory) {
					addUniqueObject(cv, (QueryState) state);
				}
			} else if (key instanceof RowData) {
				RowData ro = (RowData) key;
				if (!resolveOperand(labels, seen, flags, ro.getSource(),
						ro, state, holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Context) {
				Context co = (Context) key;
				if (Context.isSpecial(co)) {
					// holderHole is passed as nullIfNotExists, so an invalid work area returns
					// false instead of throwing while holderHole is set.
					if (!processSpecialFunction(labels, co, state, holderHole)) {
						return false;
					}
					// Table-bound special functions are collected in aggregated items like column
					// references; ids 67 and 107 are literals and are skipped.
					if ((flags & ColumnKeys.FLAG_AGG) != 0
							&& (flags & ColumnKeys.FLAG_NESTED) == 0
							&& co.getFunctionId() != 67 && co.getFunctionId() != 107) {
						addUniqueObject(co, (QueryState) state);
					}
				} else {
					switch (co.getFunctionId()) {
					case 95:
					case 97:
						// Opcodes 95 and 97 get the connection only when they have operands.
						if (co.getArguments() == null) {
							break;
						}
						// falls through when operands are present
					case 78:
					case 132:
					case 134:
						// These ids, and 95 or 97 with operands, receive the connection as their
						// binding before their arguments are resolved.
						co.setBinding(state.handle.connection);
						break;
					default:
						break;
					}
					if (!resolveOperand(labels, seen, flags, co
							.getArguments(), co, state, holderHole, depth + 1)) {
						return false;
					}
					// A Context that Context.isConstant accepts is marked CONSTANT; others may be
					// shared with equal expressions through registerEntry.
					if (Context.isConstant(co)) {
						ColumnKeys.markIndex(labels,
								ColumnKeys.STATUS_CONSTANT);
					} else {
						registerEntry(flags, co, rowHandle, state);
					}
				}
			} else if (key instanceof RowSource) {
				RowSource mo = (RowSource) key;
				if (!resolveOperand(labels, seen, flags, mo.column, mo,
						state, holderHole, depth + 1)) {
					return false;
				}
				if (!resolveOperand(labels, seen, flags, mo.operand, mo,
						state, holderHole, depth + 1)) {
					return false;
				}
				// When a plain (non-RowData) column of type DATE, TIME or TIMESTAMP is compared
				// with a non-empty string literal, the string is converted to a Timestamp once
				// here instead of on every row.
				if (mo.column instanceof DbValue
						&& !(mo.column instanceof RowData)
						&& mo.operand instanceof String
						&& ((String) mo.operand).length() > 0) {
					switch (((DbValue) mo.column).getTypeCode()) {
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						mo.operand = Equality.toTimestamp(mo.operand, null, null);
						break;
					default:
						break;
					}
				}
			} else if (key instanceof Alias) {
				Alias al = (Alias) key;
				if (!resolveOperand(labels, seen, flags, al.ref, al, state,
						holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Wrapper) {
				Wrapper wp = (Wrapper) key;
				if (!resolveOperand(labels, seen, flags, wp.inner, wp,
						state, holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Aggregate) {
				Aggregate ag = (Aggregate) key;
				// Aggregates are allowed only in a QueryState, only where FLAG_SINGLE is set, and
				// never inside another aggregate; each case has its own 270336 message.
				if (state instanceof QueryState) {
					if ((flags & ColumnKeys.FLAG_NESTED) != 0) {
						throw ErrorFactory.create("The aggregate function " + ag
								+ " is contained in other aggregate function.",
								270336);
					} else if ((flags & ColumnKeys.FLAG_SINGLE) != 0) {
						if (!resolveOperand(labels, seen, flags
								| ColumnKeys.FLAG_NESTED, ag.getArgument(),
								ag, state, holderHole, depth + 1)) {
							return false;
						}
						// Kind 3 aggregates also mark NULLABLE, so collectResult keeps only that
						// mark for the item.
						if (ag.getKind() == 3) {
							ColumnKeys.markIndex(labels,
									ColumnKeys.STATUS_NULLABLE);
						}
						ColumnKeys.markIndex(labels,
								ColumnKeys.STATUS_AGGREGATED);
						QueryState qo = (QueryState) state;
						if (qo.cursor == null) {
							qo.cursor = new ObjectArrayList();
						}
						// Reuse an equal aggregate already collected for this query.
						int index = qo.cursor.indexOf(ag);
						// An equal aggregate is reused only when its reference can be swapped into
						// rowHandle; otherwise this aggregate is added to QueryState.cursor as a
						// new one.
						if (index < 0
								|| !ColumnKeys.replaceReference(rowHandle, ag,
										(Aggregate) qo.cursor.get(index))) {
							qo.cursor.add(ag);
						}
					} else {
						throw ErrorFactory.create("The aggregate function "
								+ key + " can only be used "
								+ "in select-list, HAVING clause, "
								+ "and ORDER BY clause of SELECT " + "statement.", 270336);
					}
				} else {
					throw ErrorFactory
							.create("The aggregate function " + key
									+ " can only be used in SELECT statement.",
									270336);
				}
			} else if (key instanceof SqlNodeInfo) {
				SqlNodeInfo fn = (SqlNodeInfo) key;
				// A flagged sub-select node marks NULLABLE; unflagged ones add no mark.
				if (fn.flagged) {
					ColumnKeys.markIndex(labels, ColumnKeys.STATUS_NULLABLE);
				}
			} else if (key instanceof Indirection) {
				Indirection refItem = (Indirection) key;
				if (!resolveOperand(labels, seen, flags, refItem
						.getTarget(), refItem, state, holderHole, depth + 1)) {
					return false;
				}
			}
		} else if (key instanceof Object[]) {
			Object[] row = (Object[]) key;
			for (int i = 0; i < row.length; i++) {
				// Array elements are resolved with the enclosing rowHandle, not the array itself.
				if (!resolveOperand(labels, seen, flags, row[i],
						rowHandle, state, holderHole, depth + 1)) {
					return false;
				}
			}
		}
		return true;
	}

	private static int[] resolveSlot(Object row, int slot, ResourceHolder state,
			int flags) throws SQLException {
		Object rowHandle = null;
		// row is the list holding the expression (an Object[] or ObjectArrayList) and slot its
		// position; the list is passed as rowHandle, so replacements land in that slot.
		if (row instanceof Object[]) {
			rowHandle = ((Object[]) row)[slot];
		} else {
			rowHandle = ((ObjectArrayList) row).get(slot);
		}
		// Initial capacity of one entry per FROM item; markers may add a few more.
		IntList holder = new IntList(state.columnDefs.length);
		// holderHole is false, so unresolvable names always throw here.
		resolveOperand(holder, null, flags, rowHandle, row, state, false, 0);
		// With FLAG_SINGLE, an aggregated item of the select list itself (qo.cells) is noted in
		// nullMask and walked a second time with FLAG_AGG, which collects its plain column
		// references into QueryState.values. AGGREGATED is removed from the result in this branch.
		if ((flags & ColumnKeys.FLAG_SINGLE) != 0
				&& holder.remove(ColumnKeys.STATUS_AGGREGATED)) {
			QueryState qo = (QueryState) state;
			if (qo.cells == row) {
				qo.nullMask[slot] = true;
				resolveOperand(holder, null, flags | ColumnKeys.FLAG_AGG,
						rowHandle, row, state, false, 0);
			}
		}
		return collectResult(holder);
	}

	public static final int[] collectResult(IntList cx) {
		// Markers are normalised in a fixed order. Example: {2, PARAMETER, CONSTANT} loses
		// PARAMETER, then CONSTANT because two entries remain, giving {2}; PARAMETER is put back
		// and the sort yields [-2147483546, 2].
		boolean executable = cx.remove(ColumnKeys.STATUS_PARAMETER);
		cx.remove(ColumnKeys.STATUS_RENAME);
		if (cx.size() > 1) {
			cx.remove(ColumnKeys.STATUS_CONSTANT);
		}
		// NULLABLE overrides every table index: the list is cleared and only that mark, plus
		// PARAMETER when present, survives.
		boolean aggregated = cx.remove(ColumnKeys.STATUS_NULLABLE);
		if (aggregated) {
			cx.clear();
		}
		if (aggregated) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_NULLABLE);
		}
		// An empty list means the expression depends on nothing, so RENAME is marked and the
		// result is never empty. Example: a lone ? gives [PARAMETER, RENAME].
		if (cx.size() == 0) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_RENAME);
		}
		if (executable) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_PARAMETER);
		}
		int[] r = cx.toArray();
		// Sorting puts the negative markers first, so index 0, or 1 after a leading PARAMETER,
		// holds the lowest entry and the last element the highest table index.
		java.util.Arrays.sort(r);
		return r;
	}

	public static final int reduceStatus(int[] status) {
		// Collapses a sorted array from collectResult into one value: a table index when exactly
		// one table remains and there is no parameter, otherwise a marker. Examples: [2] gives 2,
		// [1, 3] gives VOID, [PARAMETER, 1] gives PLACEHOLDER, [PARAMETER] gives RENAME and
		// [PARAMETER, CONSTANT] gives CONSTANT.
		int i = 0;
		boolean parm = false;
		// The status array must not be empty, which collectResult guarantees.
		if (status[i] == ColumnKeys.STATUS_PARAMETER) {
			parm = true;
			if (++i >= status.length) {
				return ColumnKeys.STATUS_RENAME;
			}
		}
		if (status[i] == ColumnKeys.STATUS_CONSTANT) {
			if (++i >= status.length) {
				return ColumnKeys.STATUS_CONSTANT;
			}
		} else if (status[i] == ColumnKeys.STATUS_NULLABLE) {
			return ColumnKeys.STATUS_NULLABLE;
		}
		if (status[i] == ColumnKeys.STATUS_RENAME) {
			return ColumnKeys.STATUS_RENAME;
		}
		if (status.length - 1 > i) {
			return ColumnKeys.STATUS_VOID;
		} else if (parm) {
			return ColumnKeys.STATUS_PLACEHOLDER;
		} else {
			return status[i];
		}
	}

	private static boolean isExecutable(RowSource rs, ResourceHolder state)
			throws SQLException {
		// Decides from the operator code, and for some codes the operand shape or connection
		// settings, whether buildOperand builds names and flags for a comparison. Opcodes 1036,
		// 1037 and 1031 to 1034 always qualify; 1082 needs an array column; 1078 and 1081 need a
		// null first operand element; 1071 needs a null third element and either a five-element
		// operand whose fifth is non-negative or a seven-element one whose sixth is a Parameter.
		if ((rs.operator == 1036)
				|| (rs.operator == 1082 && rs.column instanceof Object[])
				|| (rs.operator == 1037)
				|| (rs.operator == 1031)
				|| (rs.operator == 1032)
				|| (rs.operator == 1033)
				|| (rs.operator == 1034)
				|| (rs.operator == 1078
						&& ((Object[]) rs.operand)[0] == null)
				|| (rs.operator == 1081
						&& ((Object[]) rs.operand)[0] == null)
				|| (rs.operator == 1071
						&& ((Object[]) rs.operand)[2] == null
						&& ((((Object[]) rs.operand).length == 5 && ((Number) ((Object[]) rs.operand)[4])
								.intValue() >= 0) || (((Object[]) rs.operand).length == 7 && ((Object[]) rs.operand)[5] instanceof Parameter)))) {
			return true;
		} else if (rs.operator == 1093 && state.handle.config.dialect == 8) {
			return false;
		} else if ((rs.operator == 1093 || rs.operator == 1091)
				&& (state.handle.connection.getTransactionIsolation() == Connection.TRANSACTION_NONE
						|| state.handle.connection.getTransactionIsolation() == Connection.TRANSACTION_READ_UNCOMMITTED
						|| state.handle.connection.getAutoCommit())
				&& (rs.operator == 1093 || state.handle.connection.isReadOnly() || state.handle.config.dialect != 2)) {
			return true;
		} else {
			return false;
		}
	}


  // ---- formerly ColumnKeys.3.java ----
	 private static final int BLOCK_SIZE=4;
	 private static final int GROUP_SIZE=8;
	 /**
	  * The NODE_FLAG bits are read from Tuple.flags, the values matchIndex reports; scoreNode
	  * turns them into score changes.
	  */
	 private static final int NODE_FLAG_FILT=2;
	 private static final int NODE_FLAG_ORD=4;
	 private static final int NODE_FLAG_LINK=8;
	 private static final int NODE_FLAG_BLOCK=128;

	// Scores the column definitions of a select from its conditions and reorders them by score.
	private static void reorderJoins(
	        ResourceHolder statement, ObjectArrayList expressions, ObjectArrayList tuples, int mode) throws SQLException {
	        // With fewer than two columns there is nothing to reorder. A statement that is not a
	        // QueryState is left untouched.
	        if (statement.columnDefs.length <= 1 || !(statement instanceof QueryState)) {
	            return;
	        }
	        // Lower scores sort first. Each column starts at 600000000 plus 200 per position, so
	        // with no other change the original order is kept. Example: columns 0, 1 and 2 start
	        // at 600000000, 600000200 and 600000400; if column 2 is a JoinTable it drops to
	        // 599920400 and moves to the front.
	        AbstractExpression[] columns = statement.columnDefs;
	        int count = columns.length;
	        int[] scores = new int[count];
	        for (int i = 0; i < count; i++) {
	            scores[i] = 600000000 + i * 200;
	            // A subquery (JoinTable) takes 80000 off.
	            if (columns[i] instanceof JoinTable) {
	                scores[i] -= 80000;
	            } else if (columns[i] instanceof ColumnPosition) {
	                ColumnPosition columnRef = (ColumnPosition) columns[i];
	                // A source whose rows are not open yet takes 200000000 off here. scoreNode adds
	                // 200000000 back at most once per column, tracked through seen[].
	                if (columnRef.source.result == null) {
	                    scores[i] -= 200000000;
	                }
	                if (((PlanExecutor) columnRef.source.resultSet).connectBy != null) {
	                    // Together these take 300 off a source whose plan sorts or groups.
	                    scores[i] -= 200;
	                    scores[i] -= 100;
	                }
	            } else if (columns[i] instanceof BaseResultSet) {
	                continue;
	            }
	        }
	        // multiColumn becomes 1 once any condition spans two or more tables, which enables the
	        // related lists used by penalizeGroups.
	        int multiColumn = 0;
	        ObjectHashtable groupsByName = null;
	        for (int i = 0; i < tuples.size(); i++) {
	            Tuple pop = (Tuple) tuples.get(i);
	            if (pop.refs == null) {
	                continue;
	            }
	            int start = 0;
	            // A leading -2147483546 (STATUS_PARAMETER) is skipped when reading the table ids.
	            if (pop.ids[start] == -2147483546) {
	                start = 1;
	            }
	            // Tuples whose first entry is a marker, or that touch a single table, are not join
	            // conditions and are skipped in this pass.
	            if (pop.ids[start] < 0 || start == pop.ids.length - 1) {
	                continue;
	            }
	            multiColumn = 1;
	            // Only a tuple with exactly two ids, two values and one ref per side can join a
	            // group. Its expression must also be a RowSource with typeCode 1036 that is not a
	            // ColumnCondition whose right side is a sub-select.
	            if (pop.ids.length - start != 2 || pop.values.length != 2 || pop.refs[0].length != 1 || pop.refs[1].length != 1) {
	                continue;
	            }
	            if (!(expressions.get(i) instanceof RowSource)||
	            ((RowSource) expressions.get(i)).operator!=1036) {
	                continue;
	            }
	            if ((expressions.get(i) instanceof ColumnCondition) && ((ColumnCondition) expressions.get(i)).operand instanceof SqlNodeInfo) {
	                continue;
	            }
	            // groupsByName maps the SQL text of each compared side to an IntList of condition
	            // positions. Conditions sharing a side text end up in one list, so a = b and b = c
	            // form one group.
	            if (groupsByName == null) {
	                groupsByName = new ObjectHashtable(10, true);
	            }
	            IntList first = (IntList) groupsByName.get(pop.names[0]);
	            IntList second = (IntList) groupsByName.get(pop.names[1]);
	            IntList group;
	            // Three cases: neither side known starts a new group under both names; only the
	            // first side known adds the second name to its group; otherwise the second side's
	            // group takes the first name, and a different first group is merged into it with
	            // every name pointing at the first redirected.
	            if (first == second) {
	                group = first;
	                if (first == null) {
	                    group = new IntList();
	                    groupsByName.put(pop.names[0], group);
	                    groupsByName.put(pop.names[1], group);
	                }
	            } else if (second == null) {
	                group = first;
	                groupsByName.put(pop.names[1], group);
	            } else {
	                group = second;
	                groupsByName.put(pop.names[0], group);
	                if (first != null) {
	                    group.addAll(first);
	                    Object[] pushd = groupsByName.keys();
	                    for (int k = 0; k < pushd.length; k++) {
	                        if (groupsByName.get(pushd[k]) == first) {
	                            groupsByName.put(pushd[k], group);
	                        }
	                    }
	                }
	            }
	            group.add(i);
	        }
	        // Second pass: a single-table equality whose other side holds no table (exactly one of
	        // the two refs is a table index) supplies a value for its column's group, which is
	        // then copied through the group's equalities. Example: with a = 5 and a = b, the
	        // condition a = b becomes 5 = b and b is linked, so b = c becomes 5 = c.
	        if (groupsByName != null) {
	            for (int i = 0; i < tuples.size(); i++) {
	                Tuple pop = (Tuple) tuples.get(i);
	                if (pop.refs == null) {
	                    continue;
	                }
	                int start = 0;
	                if (pop.ids[start] == -2147483546) {
	                    start = 1;
	                }
	                if (pop.ids[start] < 0 || start != pop.ids.length - 1) {
	                    continue;
	                }
	                if (pop.values.length != 2 || pop.refs[0].length != 1 || pop.refs[1].length != 1) {
	                    continue;
	                }
	                // Continues unless exactly one side references a table.
	                if ((pop.refs[0][0] < 0 || pop.refs[1][0] >= 0) && (pop.refs[0][0] >= 0 || pop.refs[1][0] < 0)) {
	                    continue;
	                }
	                if (!(expressions.get(i) instanceof RowSource) ||
	                ((RowSource) expressions.get(i)).operator!=1036
	                ) {
	                    continue;
	                }
	                if ((expressions.get(i) instanceof ColumnCondition)
	                        && (((ColumnCondition) expressions.get(i)).operand instanceof SqlNodeInfo)) {
	                    continue;
	                }
	                Object pickSQL = null;
	                ObjectHashtable linked = new ObjectHashtable(10, true);
	                Object obj = null;
	                IntList group = null;
	                // The side naming a table is looked up; removing its group from the map keeps
	                // it from being processed twice.
	                if (pop.refs[0][0] >= 0) {
	                    group = (IntList) groupsByName.remove(pop.names[0]);
	                    if (group != null) {
	                        RowSource source = (RowSource) expressions.get(i);
	                        obj = source.operand;
	                        linked.put(pop.names[0], source);
	                    }
	                } else {
	                    group = (IntList) groupsByName.remove(pop.names[1]);
	                    if (group != null) {
	                        RowSource source = (RowSource) expressions.get(i);
	                        obj = source.column;
	                        linked.put(pop.names[1], source);
	                    }
	                }
	                if (group != null) {
	                    for (int j = 0; j < group.size(); j++) {
	                        int index = group.get(j);
	                        RowSource source = (RowSource) expressions.get(index);
	                        Tuple tuple = (Tuple) tuples.get(index);
	                        // A member is rewritten when either of its sides is already linked,
	                        // and its other side then becomes linked too. Members touching nothing
	                        // linked yet wait for a later restart.
	                        if (linked.get(tuple.names[0]) != null) {
	                            linked.put(tuple.names[1], source);
	                            source.column = obj;
	                        } else {
	                            if (linked.get(tuple.names[1]) == null) {
	                                continue;
	                            }
	                            linked.put(tuple.names[0], source);
	                            source.operand = obj;
	                        }
	                        // The rewritten condition gets a fresh Tuple resolved with flags 32,
	                        // and the member leaves the group; j is reset to -1 so the scan
	                        // restarts with the newly linked name.
	                        tuples.set(index, buildOperand(statement, expressions.get(index),
	                               resolveSlot(expressions, index, statement, 32), mode));
	                        group.removeAt(j);
	                        j = -1;
	                    }
	                    // Once a group is empty, every name still pointing at it is removed, so it
	                    // is not scored below.
	                    if (group.size() == 0) {
	                        Object[] pushd = groupsByName.keys();
	                        for (int k = 0; k < pushd.length; k++) {
	                            if (groupsByName.get(pushd[k]) == group) {
	                                groupsByName.remove(pushd[k]);
	                            }
	                        }
	                    }
	                }
	            }
	        }

	        // seen records columns that already had 200000000 added by scoreNode.
	        boolean[] seen = new boolean[count];
	        IntList grouped = multiColumn != 0 ? new IntList() : null;
	        IntList[] related = multiColumn != 0 ? new IntList[count] : null;

	        ObjectArrayList groups = groupsByName == null ? null : new ObjectArrayList();
	        IntList[] foo = null;
	        // Remaining groups are listed once each; foo[i] collects the table indexes the group's
	        // conditions touch, and each such table's related list gets the whole set.
	        if (groupsByName != null) {
	            if (groupsByName.size() > 0) {
	                Object[] uniqDataSources = groupsByName.keys();
	                for (int i = 0; i < uniqDataSources.length; i++) {
	                    IntList foo1 = (IntList) groupsByName.get(uniqDataSources[i]);
	                    if (groups.indexOf(foo1) < 0) {
	                        groups.add(foo1);
	                    }
	                }
	            }
	            foo = new IntList[groups.size()];
	            for (int i = 0; i < foo.length; i++) {
	                foo[i] = new IntList();
	                IntList foo1 = (IntList) groups.get(i);
	                boolean[] visited = new boolean[count];
	                for (int j = 0; j < foo1.size(); j++) {
	                    int index = foo1.get(j);
	                    // Group members are scored with a visited array, so each table loses the
	                    // 50 point change at most once per group.
	                    scoreNode(scores, seen, visited, related, expressions, tuples, index);
	                    grouped.add(index);
	                    Tuple pop = (Tuple) tuples.get(index);
	                    for (int k = 0; k < pop.ids.length; k++) {
	                        if (pop.ids[k] >= 0 && foo[i].indexOf(pop.ids[k]) < 0) {
	                            foo[i].add(pop.ids[k]);
	                        }
	                    }
	                }
	                for (int j = 0; j < foo[i].size(); j++) {
	                    int index = foo[i].get(j);
	                    if (related[index] == null) {
	                        related[index] = new IntList();
	                    }
	                    related[index].addAll(foo[i]);
	                }
	            }
	        }
	        // Conditions outside any group are scored one by one.
	        for (int i = 0; i < tuples.size(); i++) {
	            if (grouped != null && grouped.indexOf(i) >= 0) {
	                continue;
	            }
	            scoreNode(scores, seen, null, related, expressions, tuples, i);
	        }
	        if (related != null) {
	            // penalizeGroups runs once per rank from 0 to count - 2, each time on the scores
	            // as the previous call left them.
	            for (int i = 0; i < count - 1; i++) {
	                penalizeGroups(i, scores, related);
	            }
	        }
	        // BucketSort groups positions by score. When scores repeat it holds fewer keys than
	        // count, and the distinct keys replace scores so each bucket is visited once.
	        BucketSort buckets = new BucketSort(count);
	        for (int i = 0; i < count; i++) {
	            buckets.add(scores[i], i);
	        }
	        if (buckets.size() != count) {
	            scores = buckets.sortedArray();
	        }
	        java.util.Arrays.sort(scores);
	        // newOrder maps an old position to its new one, read in ascending score. Example:
	        // scores 600000000, 600000200 and 599920400 give newOrder[2] = 0, newOrder[0] = 1 and
	        // newOrder[1] = 2.
	        int[] newOrder = new int[count];
	        boolean reordered = false;
	        int nativehandle = 0;
	        for (int i = 0; i < scores.length; i++) {
	            IntList bucket = buckets.bucket(scores[i]);
	            for (int j = 0; j < bucket.size(); j++) {
	                if (bucket.get(j) != nativehandle) {
	                    reordered = true;
	                }
	                newOrder[bucket.get(j)] = nativehandle;
	                nativehandle++;
	            }
	        }
	        QueryState LOSS=(QueryState) statement;
	        if (reordered) {
	            // For each group, the table that now comes first supplies one side expression,
	            // main. Members touching that table are removed and their tables dropped from
	            // foo[i]; each other member with one side still in foo[i] has that side set to
	            // main and is rebuilt.
	            if (groupsByName != null) {
	                for (int i = 0; i < foo.length; i++) {
	                    int lowest=-1;
	                    for (int j = 0; j < foo[i].size(); j++) {
	                        int index = foo[i].get(j);
	                        if (lowest < 0 || newOrder[lowest] > newOrder[index]) {
	                            lowest = index;
	                        }
	                    }
	                    IntList members = (IntList) groups.get(i);
	                    Object main = null;
	                    for (int j = 0; j < members.size(); j++) {
	                        int index = members.get(j);
	                        Tuple pop = (Tuple) tuples.get(index);
	                        if (ByteArrayUtil.indexOf(pop.ids, lowest) > 0) {
	                            RowSource source = (RowSource) expressions.get(index);
	                            if (pop.refs[0][0] == lowest) {
	                                main = source.column;
	                            } else {
	                                main = source.operand;
	                            }
	                            for (int k = 0; k < pop.ids.length; k++) {
	                                if (pop.ids[k] < 0) {
	                                    continue;
	                                }
	                                foo[i].remove(pop.ids[k]);
	                            }
	                            members.removeAt(j);
	                            j--;
	                        }
	                    }
	                    if (main == null) {
	                        continue;
	                    }
	                    for (int j = 0; j < members.size(); j++) {
	                        int index = members.get(j);
	                        Tuple pop = (Tuple) tuples.get(index);
	                        RowSource source = (RowSource) expressions.get(index);
	                        if (foo[i].contains(pop.refs[0][0]) && foo[i].contains(pop.refs[1][0])) {
	                            continue;
	                        }
	                        if (foo[i].contains(pop.refs[1][0])) {
	                            source.column = main;
	                            foo[i].remove(pop.refs[1][0]);
	                        } else {
	                            source.operand = main;
	                            foo[i].remove(pop.refs[0][0]);
	                        }
	                        tuples.set(index, buildOperand(statement, expressions.get(index),
	                               resolveSlot(expressions, index, statement, 32), mode));
	                        members.removeAt(j);
	                        j = -1;
	                    }
	                }
	            }

	            // Every Tuple's table ids and per-side refs are remapped through newOrder and
	            // re-sorted, the cache values are remapped, and columnDefs is permuted in place,
	            // so all three agree afterwards.
	            for (int i = 0; i < tuples.size(); i++) {
	                Tuple pop = (Tuple) tuples.get(i);
	                ByteArrayUtil.remapArray(pop.ids, newOrder);
	                ByteArrayUtil.sort(pop.ids);
	                ByteArrayUtil.remapNested(pop.refs, newOrder);
	                ByteArrayUtil.sortRows(pop.refs);
	            }

	            LOSS.cache.remapValues(newOrder);

	            AbstractExpression[] reorderedColumns = new AbstractExpression[count];
	            for (int i = 0; i < count; i++) {
	                reorderedColumns[newOrder[i]] = LOSS.columnDefs[i];
	            }
	            for (int i = 0; i < count; i++) {
	                LOSS.columnDefs[i] = reorderedColumns[i];
	            }
	        }
	    }

	    private static void scoreNode(
	            int[] scores, boolean[] seen, boolean[] visited, IntList[] related,
	            ObjectArrayList expressions, ObjectArrayList tuples, int i) {
	        // Tuples without refs are not usable comparisons and add nothing.
	        Tuple pop = (Tuple) tuples.get(i);
	        if (pop.refs == null) {
	            return;
	        }
	        int start = 0;
	        if (pop.ids[start] == -2147483546) {
	            start = 1;
	        }
	        if (pop.ids[start] < 0) {
	            return;
	        }
	        // A single-table condition: if both sides reference the same table it only takes 100
	        // off; otherwise it takes 200 off, and the first usable flag (positive and without
	        // NODE_FLAG_BLOCK) adds a penalty.
	        if (start == pop.ids.length - 1) {
	            int column = pop.ids[start];
	            if (pop.refs.length == 2 && ByteArrayUtil.indexOf(pop.refs[0], column) >= 0
	                    && ByteArrayUtil.indexOf(pop.refs[1], column) >= 0) {
	                scores[column] -= 100;
	                return;
	            }
	            scores[column] -= 200;

	            // Only the first usable flag counts.
	            for (int k = 0; k < pop.names.length; k++) {
	                if (pop.flags[k] <= 0 || (pop.flags[k] & NODE_FLAG_BLOCK) != 0) {
	                    continue;
	                }
	                // The penalty is 10000 for opcodes 1036 and 1037 or a non-RowSource, 9000 for
	                // 1071, 8000 for 1081 and 5000 for others, plus 3000 for NODE_FLAG_ORD, else
	                // 4000 for NODE_FLAG_FILT, else 100 for NODE_FLAG_LINK. Example: 1071 with
	                // FILT takes 13000 off.
	                int penalty = 10000;
	                if (expressions.get(i) instanceof RowSource) {
	                    switch (((RowSource) expressions.get(i)).operator) {
	                        case 1036:
	                        case 1037:
	                            break;
	                        case 1071:
	                            penalty = 9000;
	                            break;
	                        case 1081:
	                            penalty = 8000;
	                            break;
	                        default:
	                            penalty = 5000;
	                    }
	                }
	                if ((pop.flags[k] & NODE_FLAG_ORD) != 0) {
	                    penalty += 3000;
	                } else if ((pop.flags[k] & NODE_FLAG_FILT) != 0) {
	                    penalty += 4000;
	                } else if ((pop.flags[k] & NODE_FLAG_LINK) != 0) {
	                    penalty += 100;
	                }
	                scores[column] -= penalty;
	                // A column's first usable flag also adds 200000000, at most once per column
	                // across all conditions.
	                if (!seen[column]) {
	                    scores[column] += 200000000;
	                    seen[column] = true;
	                }
	                return;
	            }
	        } else {
	            // A multi-table condition scored without visited records its tables in each one's
	            // related list.
	            for (int k = start; k < pop.ids.length; k++) {
	                int column = pop.ids[k];
	                if (visited != null) {
	                    continue;
	                }
	                if (related[column] == null) {
	                    related[column] = new IntList();
	                }
	                related[column].addRange(0, pop.ids, start, pop.ids.length - start);
	            }
	            // Each side with a usable flag takes 50 off its own table (once per group when
	            // visited is given) and adds 200000000 once per column.
	            for (int k = 0; k < pop.flags.length; k++) {
	                int offset = 0;
	                // A leading PARAMETER marker in the side's refs is skipped to reach its table
	                // index.
	                if (pop.refs[k][offset] == -2147483546) {
	                    offset = 1;
	                }
	                if (pop.flags[k] <= 0 || (pop.flags[k] & NODE_FLAG_BLOCK) != 0) {
	                    continue;
	                }
	                int column = pop.refs[k][offset];
	                if (visited == null || !visited[column]) {
	                    scores[column] -= 50;
	                    if (visited != null) {
	                        visited[column] = true;
	                    }
	                }
	                if (!seen[column]) {
	                    scores[column] += 200000000;
	                    seen[column] = true;
	                }
	            }
	        }
	    }

	    private static final void penalizeGroups(int rank, int[] scores, IntList[] related) {
	        // Re-sorts the current scores, then takes 300 off every column in the first rank + 1
	        // positions; the column at position rank also takes 30 off each table in its related
	        // list other than itself. Example: with rank 1, the two lowest-scoring columns lose
	        // 300 and the second one's related tables lose 30.
	        BucketSort buckets = new BucketSort(scores.length);
	        for (int i = 0; i < scores.length; i++) {
	            buckets.add(scores[i], i);
	        }
	        int[] sorted = buckets.sortedArray();
	        java.util.Arrays.sort(sorted);
	        int foo = 0;
	        for (int i = 0; i < sorted.length; i++) {
	            IntList bucket = buckets.bucket(sorted[i]);
	            for (int j = 0; j < bucket.size(); j++) {
	                scores[bucket.get(j)] -= 300;
	                if (foo == rank) {
	                    IntList members = related[bucket.get(j)];
	                    if (members != null) {
	                        for (int k = 0; k < members.size(); k++) {
	                            if (bucket.get(j) == members.get(k)) {
	                                continue;
	                            }
	                            scores[members.get(k)] -= 30;
	                        }
	                    }
	                    return;
	                }
	                foo++;
	            }
	        }
	    }

	    protected static String toSqlText(AbstractExpression expression, Object value) throws SQLException {
	        // The source's alias is cleared while the value is rendered. The finally block restores
	        // it even when appendValue throws. When there is no alias, the expression is not
	        // touched.
	        String cachedText = expression.getAliasName();
	        if (cachedText != null) {
	            expression.setAlias(null);
	        }
	        try {
	            StringBuffer text = RowUtil.append(new StringBuffer(), value);
	            return text.toString();
	        } finally {
	            if (cachedText != null) {
	                expression.setAlias(cachedText);
	            }
	        }
	    }

	    private static Tuple buildOperand(ResourceHolder statement, Object candidate, int[] ids,
	            int mode) throws SQLException {
	        // Builds the Tuple describing one condition: ids are its table dependencies, values
	        // the compared sides, refs each side's dependencies, names each side's SQL text and
	        // flags what matchIndex reports for it.
	        Tuple tuple = new Tuple();
	        tuple.ids = ids;
	        int offset = 0;
	        Object value=candidate;
	        int typeCode;
	        if (value instanceof RowData) {
	            value = ((RowData)value).getSource();
	        }
	        if (value instanceof RowSource) {
	            RowSource source = (RowSource) value;
	            // A comparison isExecutable rejects keeps only its ids; refs stays null, so
	            // scoring skips it and buildAssignments files it as a plain row check.
	            if (!isExecutable(source, statement)) {
	                return tuple;
	            }
	            Object left = source.column;
	            if (left instanceof RowData) {
	                left = ((RowData)left).getSource();
	            }
	            Object right = source.operand;
	            if (right instanceof RowData) {
	                right = ((RowData)right).getSource();
	            }
	            tuple.values = new Object[] { left, right };
	            typeCode = source.operator;
	            // offset is 1 when the condition's ids start with the PARAMETER marker; it feeds
	            // the argument choice for matchIndex below.
	            offset = tuple.ids[0] == -2147483546 ? 1 : 0;
	        } else {
	            tuple.values = new Object[] { value};
	            // A bare expression is treated as a single value under opcode 1036.
	            typeCode = 1036;
	        }

	        tuple.refs = new int[tuple.values.length][];
	        tuple.names = new String[tuple.values.length];
	        tuple.flags = new int[tuple.values.length];

	        for (int i = 0; i < tuple.values.length; i++) {
	            // Flags 32 resolve each side without registering shared RowData listeners.
	            tuple.refs[i] = resolveSlot(tuple.values, i, statement, 32);
	        }

	        // When both sides end at the same highest table, names and flags are left empty (all
	        // flags 0). Example: t.a = t.b gives refs [1] and [1].
	        if (tuple.refs.length == 2
	                && tuple.refs[0][tuple.refs[0].length - 1] == tuple.refs[1][tuple.refs[1].length - 1]) {
	            return tuple;
	        }

	        for (int i = 0; i < tuple.values.length; i++) {
	            int column = reduceStatus(tuple.refs[i]);
	            // Only a side that reduces to one real table index gets a name and flags; markers
	            // and multi-table sides keep 0.
	            if (column < 0 || column >= statement.columnDefs.length) {
	                continue;
	            }
	            ConnectionConfig config = statement.handle.config;
	            // With config flag bit 8 and a connectionId other than 10, a DbValue side of
	            // typeCode 12 (Types.VARCHAR, the scale the DATE checks in resolveOperand use)
	            // gets no name or flags.
	            if ((config.flags & 8) != 0 && config.connectionId != 10) {
	                if (tuple.values[i] instanceof DbValue && ((DbValue) tuple.values[i]).getTypeCode() == 12) {
	                    continue;
	                }
	            }

	            tuple.names[i] = toSqlText(statement.columnDefs[column], tuple.values[i]);
	            // matchIndex receives null only when mode is 0, offset is 0, the timeout is at
	            // most 60000, and the column is not a ColumnRef.
	            tuple.flags[i] = statement.columnDefs[column].matchIndex(typeCode, tuple.names[i],
	                   (mode == 0 && offset == 0
	                            && config.lockTimeout <= 60000
	                            && !(statement.columnDefs[column] instanceof ColumnPosition))
	                            ? null
	                            : new Object[] { tuple.values[i], config });
	        }
	        return tuple;
	    }


  // ---- formerly ColumnKeys.4.java ----

  private static boolean buildAssignments(ResourceHolder stmt,
                                          ObjectArrayList join,
                                          IntList remaining,
                                          ReferenceTracker refs,
                                          IntList[][] all,
                                          IntList[][] some,
                                          boolean reorder,
                                          int scopeFlags) throws SQLException {
    // With more than one column definition, bit 1 is set in the flags passed to every helper and
    // ColumnCondition below.
    if (stmt.columnDefs.length > 1) {
      scopeFlags |= 1;
    }
    // Each condition gets its Tuple, resolved with flags 16 (FLAG_WRITE) so equal table
    // expressions may be shared through registerEntry.
    ObjectArrayList given = new ObjectArrayList(join.size());
    for (int a = 0; a < join.size(); ++a) {
      given.add(buildOperand(stmt,join.get(a), resolveSlot(join, a, stmt, 16),
                              scopeFlags));
    }
    int len = stmt.columnDefs.length;
    for (int a = 0; a < len; ++a) {
      // Each FROM item receives its position and the condition and tuple lists through
      // collectBindings.
      stmt.columnDefs[a].collectBindings(a, join, given, scopeFlags,
                                         stmt.handle.config.deferred, reorder);
    }
    // Reordering can permute columnDefs and rewrite tuples, so all and some are only sized
    // afterwards.
    if (reorder) {
      reorderJoins(stmt, join, given, scopeFlags);
    }
    for (int a = 0; a < len; ++a) {
      // all[row] and some[row] are arrays of len IntLists holding condition positions, indexed by
      // the highest table.
      all[a] = IntList.arrayOf(len, given.size());
      some[a] = IntList.arrayOf(len, given.size());
    }
    boolean unrelate = false;
    for (int e = 0; e < given.size(); ++e) {
      boolean flag1 = false;
      Tuple tp = (Tuple) given.get(e);
      // b skips a leading PARAMETER marker; any such condition sets unrelate, which createPlan
      // stores as ParamBinding.inited.
      int b = tp.ids[0] == -2147483546 ? 1 : 0;
      if (b != 0) { unrelate = true; }
      // CONSTANT is evaluated at table 0; NULLABLE at the last table, or spanning the last two
      // when there are several. Example: with 3 tables NULLABLE becomes ids [1, 2].
      if (tp.ids[b] == -2147483544) {
        tp.ids[b] = 0;
      }
      else if (tp.ids[b] == -2147483543) {
        if (len == 1) {
          tp.ids[b] = len - 1;
        }
        else {
          tp.ids = new int[] { len - 2, len - 1};
        }
      }
      // A condition with no table (RENAME) is kept in remaining and evaluated apart from any
      // table.
      if (tp.ids[b] == -2147483545) {
        remaining.add(e);
        continue;
      }
      // idx is the highest table of the condition and row one past the next highest, or 0 for a
      // single table. Example: ids [0, 2] give idx 2 and row 1, so the condition is filed at
      // all[1][2] or some[1][2].
      int idx = tp.ids[tp.ids.length - 1];
      int row = 0;
      if (tp.ids.length - 1 > b) {
        row = tp.ids[tp.ids.length - 2] + 1;
      }
      else if (stmt.columnDefs[idx] instanceof InformationSchemaTable && tp.refs != null &&
               tp.values.length == 2
               && tp.refs[0][tp.refs[0].length - 1] != tp.refs[1][tp.refs[1].length - 1]) {
        // An InformationSchemaTable that accepts a two-sided single-table comparison takes it
        // over, and the condition is filed nowhere.
        if (((InformationSchemaTable) stmt.columnDefs[idx]).accepts( (RowSource) join.get(e))) {
          continue;
        }
      }
      // Entries flagged here go to some, which becomes primaryCache, and are replaced in join by a
      // ColumnCondition. All other entries go to all, which becomes secondaryCache.
      if (tp.refs != null) {
        if (tp.flags.length == 1) {
          // A side is usable when its flag is positive without bit 0x80 (NODE_FLAG_BLOCK), or has
          // bit 0x80 and either idx is above 0 or an enclosing select exists.
          if (tp.flags[0] > 0 && (tp.flags[0] & 0x80) == 0 ||
              (tp.flags[0] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt))) {
            flag1 = true;
            if (tp.values[0] instanceof ColumnCondition) {
              join.set(e, tp.values[0]);
            }
            else {
              // A single value is wrapped as a ColumnCondition comparing it under opcode 1036 with
              // Boolean.TRUE.
              join.set(e, new ColumnCondition(0, 1036, tp.values[0],
                                        Boolean.TRUE, tp.names[0], scopeFlags));
            }
          }
        }
        else {
          RowSource cmp = (RowSource) join.get(e);
          // Only a comparison whose sides end at different tables can go to some, and the side
          // ending at idx must be usable.
          if (tp.refs[0][tp.refs[0].length - 1] != tp.refs[1][tp.refs[1].length - 1]) {
            if ( (tp.flags[0] > 0 && (tp.flags[0] & 0x80) == 0 ||
                  (tp.flags[0] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt)))
                &&
                tp.refs[0][tp.refs[0].length - 1] == idx) {
              flag1 = true;
              if (cmp instanceof ColumnCondition) {
                join.set(e, cmp);
              }
              else {
                Object ov1 = cmp.column;
                if (ov1 instanceof RowData) {
                  ov1 = ( (RowData) ov1).getSource();
                }
                Object ov2 = cmp.operand;
                if (ov2 instanceof RowData) {
                  ov2 = ( (RowData) ov2).getSource();
                }
                join.set(e, new ColumnCondition(0, cmp.operator, ov1, ov2, tp.names[0],
                                          scopeFlags));
              }
            }
            else if ( (tp.flags[1] > 0 && (tp.flags[1] & 0x80) == 0 ||
                  (tp.flags[1] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt)))
                &&
                tp.refs[1][tp.refs[1].length - 1] == idx) {
              flag1 = true;
              // When only the right side is on idx, the operands are swapped so the
              // ColumnCondition has the idx side first, and the right side's name is used.
              cmp.swapOperands();
              Object ov1 = cmp.column;
              if (ov1 instanceof RowData) {
                ov1 = ( (RowData) ov1).getSource();
              }
              Object ov2 = cmp.operand;
              if (ov2 instanceof RowData) {
                ov2 = ( (RowData) ov2).getSource();
              }
              join.set(e, new ColumnCondition(0, cmp.operator, ov1, ov2, tp.names[1],
                                        scopeFlags));
            }
            else {
              // A condition starting with PARAMETER whose left side ends at idx, with row equal to
              // idx, is recorded in refs instead of being filed.
              if (unrelate && idx == row &&
                  tp.refs[0][tp.refs[0].length - 1] == idx &&
                  tp.refs[0][0] == -2147483546) {
                refs.mark(idx, e);
                continue;
              }
            }
          }
        }
      }
      (flag1 ? some : all) [row][idx].add(e);
    }
    // The result tells createPlan whether any condition depended on a parameter.
    return unrelate;
  }

  protected static ParamBinding createPlan(ObjectArrayList join,
                                           ResourceHolder stmt, boolean reorder,
                                           int scopeFlags) throws SQLException {
    int len = stmt.columnDefs.length;
    ParamBinding param = new ParamBinding();
    param.secondaryCache = new int[len][len][];
    param.primaryCache = new int[len][len][];
    // With no conditions every cache cell stays null, so nothing is filtered.
    if (join == null || join.size() == 0) {
      return param;
    }
    // A single Boolean condition fixes the outcome: bound becomes its negation and no caches are
    // filled.
    if (join.size() == 1 && join.get(0) instanceof Boolean) {
      param.bound = ! (Boolean) join.get(0);
      return param;
    }
    IntList ds = new IntList(join.size());
    // ds collects conditions with no table, and refs the parameter conditions buildAssignments set
    // aside.
    ReferenceTracker refs = new ReferenceTracker(len);
    IntList[][] all = new IntList[len][];
    IntList[][] some = new IntList[len][];
    param.inited = ColumnKeys.buildAssignments(stmt, join, ds, refs, all, some,
                                                reorder, scopeFlags);
    // Single-table conditions on tables after the first sit in all[0][a]. Those that are not
    // executable comparisons move to all[a][a], which is evaluated when table a's own level is
    // reached rather than at level 0.
    for (int a = 1; a < len; ++a) {
      if (all[0][a] == null) {
        continue;
      }
      IntList sec2 = all[0][a];
      for (int b = sec2.size() - 1; b >= 0; --b) {
        int operation = sec2.get(b);
        Object join1 = join.get(operation);
        boolean join2 = join1 instanceof RowSource &&
            isExecutable( (RowSource) join1, stmt);
        if (!join2) {
          sec2.removeAt(b);
          if (all[a][a] == null) {
            all[a][a] = new IntList(5);
          }
          all[a][a].add(operation);
        }
      }
    }
    // params holds join after ColumnCondition replacement, and every cache index points into it.
    param.params = join.toArray();
    if (ds.size() > 0) {
      param.paramIndexes = ds.toArray();
    }
    for (int a = 0; a < len; ++a) {
      // Each level's IntLists are flattened into int arrays of positions in params.
      param.secondaryCache[a] = IntList.flatten(all[a]);
      param.primaryCache[a] = IntList.flatten(some[a]);
    }
    if (refs.count() > 0) {
      param.refs = refs.toArray();
    }
    return param;
  }

  private static void evaluateSpan(SequenceCursor[][] cur, int r, ParamBinding param,
                                   AbstractExpression[] sources,
                                   ScheduledTask procs,
                                   int[] cols, int mode,
                                   ConnectionConfig config) throws SQLException {
    // Walks the tables in the order cols from position r. l is the table before position r (or -1)
    // and k the table at r; for every table from r on, its cells for levels l + 1 to k are
    // evaluated. The walk stops at the first table whose cell cur[j][k] is empty, and if that
    // table is not k itself, k's own cursor is set empty so that level yields no rows.
    int l = r <= 0 ? -1 : cols[r - 1];
    int k = cols[r];
    for (int i = r; i < cols.length; ++i) {
      int j = cols[i];
      ColumnKeys.evaluateRange(cur, j, param, sources, procs, l, k, mode, config);
      if (cur[j][k] == null || cur[j][k].getCount() != 0) {
        continue;
      }
      if (j != k) {
        cur[k][k] = new BitSetIndex(new IntList(0), false, 0);
      }
      break;
    }
  }

  private static void evaluateRange(SequenceCursor[][] cur, int r, ParamBinding param,
                                    AbstractExpression[] sources,
                                    ScheduledTask procs,
                                    int l, int u, int mode,
                                    ConnectionConfig config) throws SQLException {
    // Evaluates table r's cursors for levels l + 1 to u, calling procs.next() after each as one
    // step of the running statement.
    for (int i = l + 1; i <= u; ++i) {
      ColumnKeys.evaluateCell(cur[r], i, r, sources[r], param, mode, config);
      procs.next();
    }
  }

  protected static void evaluateAll(SequenceCursor[][] cur, int r, ParamBinding param,
                                 AbstractExpression[] sources,
                                 ScheduledTask procs, int type, int mode,
                                 ConnectionConfig config) throws SQLException {
    // Evaluates level r for every table from r on. An empty cell ends the loop for type 1003
    // (ResultSet.TYPE_FORWARD_ONLY) and 1001; with 1003 it also empties table r's own cursor when
    // the empty table is a later one, so the walk at level r produces nothing.
    for (int i = r; i < sources.length; ++i) {
      ColumnKeys.evaluateCell(cur[i], r, i, sources[i], param, mode, config);
      procs.next();
      if (cur[i][r] == null || cur[i][r].getCount() != 0) {
        continue;
      }
      if (i != r && type == 1003) {
        cur[r][r] = new BitSetIndex(new IntList(0), false, 0);
      }
      if (type == 1003 ||
          type == 1001) {
        break;
      }
    }
  }

  private static void evaluateCell(SequenceCursor[] cursors, int index, int offset,
                                   AbstractExpression cursor,
                                   ParamBinding param,
                                   int maxCtr,
                                   ConnectionConfig config) throws SQLException {
    // small limits are scaled up while staying below Integer.MAX_VALUE
    if (maxCtr < 214748) {
      // Example: 500 becomes 5000000; 214747 times 10000 is still below Integer.MAX_VALUE.
      maxCtr *= 10000;
    }
    // A level starts from the previous level's cursor for the same table, so conditions accumulate
    // across levels; level 0 starts with null, meaning every row.
    if (index > 0) {
      cursors[index] = cursors[index - 1];
    }
    else {
      cursors[index] = null;
    }
    // primaryCache[index][offset] lists the ColumnConditions that can open a cursor on this table
    // at this level.
    int[] indexes = param.primaryCache[index][offset];
    if (indexes != null) {
      // Several conditions with no inherited cursor let a BaseResultSet build one combined cursor;
      // otherwise each condition's cursor is intersected in through joinCursors, stopping once the
      // result is empty.
      if (indexes.length > 1 && cursors[index] == null &&
          cursor instanceof BaseResultSet) {
        cursors[index] = ( (BaseResultSet) cursor).createCursor(param.params, indexes, config.flags);
      }
      else {
        for (int h = 0; h < indexes.length &&
                    (cursors[index] == null || cursors[index].getCount() != 0); ++h) {
          SequenceCursor vstk2 = cursors[index];
          cursors[index] = cursor.openCursor( (ColumnCondition) param.params[indexes[h]], config.flags);
          if (vstk2 != null) {
            cursors[index] = ColumnKeys.joinCursors(vstk2, cursors[index]);
          }
        }
      }
    }
    // With no secondary conditions there is nothing more to filter. The diagonal cell of the last
    // table is also skipped here, because isSelfJoinable checks it row by row.
    if (param.secondaryCache[index][offset] == null ||
        index == offset && index >= param.secondaryCache.length - 1) {
      return;
    }
    SequenceCursor idx2 = cursors[index];
    if (cursor.getWidth() == 4) {
      cursors[index] = new BitSetIndex(new IntList(1000), false, 0);
    }
    else {
      cursors[index] = new BinaryColumn(new IntVector(1000), false, 0);
    }
    // The table is positioned before the rows of idx2, or before its first row when idx2 is null,
    // and each passing row's id is copied with readFrom.
    ColumnKeys.bindCursor(cursor, idx2);
    // This keeps only rows of the earlier cursor that pass the secondary check, capped at maxCtr
    // rows. The new cursor is a BitSetIndex when the row ids are 4-byte row numbers and a
    // BinaryColumn otherwise.
    while (ColumnKeys.checkRow(cursor, idx2, 1) && cursors[index].getCount() < maxCtr) {
      if ( (config.lazy || !cursor.hasMore()) &&
          param.checkRow(index, offset, config.flags, config.charSet)) {
        cursors[index].readFrom(cursor);
      }
    }
  }

  private static LobLocator findSingleResult(BaseResultSet cursor, ParamBinding param,
                                             int offset) throws SQLException {
    // Picks the cursor for a single-table scan from the conditions filed for table 0 at level 0:
    // one ColumnCondition alone, several combined, or null to scan every row.
    int[] indexes = param.primaryCache[0][0];
    if (indexes != null) {
      if (indexes.length == 1) {
        return cursor.createCursor((ColumnCondition) param.params[indexes[0]], offset);
      }
      else if (indexes.length > 1) {
        return cursor.createCursor(param.params, indexes, offset);
      }
    }
    return null;
  }

  private static boolean isJoinable(int l, int r, AbstractExpression[] cursors,
                                    ParamBinding param, LobLocator locator,
                                    boolean prepared,
                                    ConnectionConfig config) throws SQLException {
    // A row of table r is accepted at level l when prepared is set or hasMore() is false, and,
    // only on the last table's own level, when the secondary conditions in param pass.
    return (prepared || !cursors[r].hasMore()) &&
        (l != r || r < cursors.length - 1 ||
         param.checkRow(l, r, config.flags, config.charSet));
  }

  private static boolean isSelfJoinable(int i, AbstractExpression[] cursors, ParamBinding param,
                                        LobLocator locator,
                                        boolean prepared,
                                        ConnectionConfig config) throws SQLException {
    // Same rule on the diagonal: table i's own secondary conditions are checked here only for the
    // last table, because evaluateCell already folded them into the cursors of earlier tables.
    return (prepared || !cursors[i].hasMore()) &&
        (i < cursors.length - 1 || param.checkRow(i, i, config.flags, config.charSet));
  }

  private static Object[] expandColumns(BaseList columns,
                                        QueryState stmt) throws SQLException {
    // Expands the select list into cells. A one-element String[] stands for name.*, a longer one
    // for every column of every FROM item; other items are kept as they are.
    ObjectArrayList list = new ObjectArrayList(columns.size() * 3);
    for (int i = 0; i < columns.size(); ++i) {
      Object column = columns.get(i);
      if (column instanceof String[]) {
        if ( ( (String[]) column).length == 1) {
          String name = ( (String[]) column)[0];
          int index = stmt.cache.get(name);
          // The name must already be in the cache, otherwise 212992.
          if (index < 0) {
            throw ErrorFactory.create("Can't call the table " + name +
                                      " before it is declared.",
                                      212992);
          }
          AbstractExpression expression = stmt.columnDefs[index];
          // From a non-correlated subquery only columns whose table or alias equals the name are
          // taken; from any other item every column is taken, in its own order.
          if (expression instanceof JoinTable && ! ( (JoinTable) expression).correlated) {
            for (int a = 0; a < expression.getColumnCount(); ++a) {
              ColumnFactory col = expression.columnAt(a);
              if (name.equalsIgnoreCase(col.getTable()) ||
                  name.equalsIgnoreCase(col.getAlias())) {
                list.add(col);
              }
            }
          }
          else {
            for (int a = 0; a < expression.getColumnCount(); ++a) {
              list.add(expression.columnAt(a));
            }
          }
        }
        else {
          for (int i1 = 0; i1 < stmt.columnDefs.length; ++i1) {
            for (int i2 = 0; i2 < stmt.columnDefs[i1].getColumnCount(); ++i2) {
              list.add(stmt.columnDefs[i1].columnAt(i2));
            }
          }
        }
      }
      else {
        if (column instanceof DbValue) {
          DbValue val = (DbValue) column;
          // A labelled item is registered in stmt.table under the loop index i, which
          // resolveOperand later uses to find select-list aliases.
          if (val.getLabel() != null) {
            stmt.table.put(val.getLabel(), i);
          }
        }
        list.add(column);
      }
    }
    return list.toArray();
  }

  private static IntList findMatchingSet(BaseList all, int size, int[] keys, int l,
                                         int u) {
    // Returns the first of the first size sets that holds any of keys[l..u), or null.
    for (int a = 0; a < size; ++a) {
      IntList existing = (IntList) all.get(a);
      for (int b = l; b < u; ++b) {
        if (existing.contains(keys[b])) {
          return existing;
        }
      }
    }
    return null;
  }

  private static void markIndex(IntList list, int index) {
    // Adds index once; a later add of the same value is ignored.
    if (!list.contains(index)) {
      list.add(index);
    }
  }

  private static void addToAnySet(BaseList all, int index) {
    // Starts a one-element set for index unless some set already holds it.
    for (int a = 0; a < all.size(); ++a) {
      IntList existing = (IntList) all.get(a);
      if (existing.contains(index)) {
        return;
      }
    }
    IntList list = new IntList(5);
    all.add(list);
    list.add(index);
  }

  private static void addIndexes(BaseList all, int[] keys, int b, int len) {
    // Puts keys[b..len) into the first set sharing any of them, or into a new set, so tables used
    // together end up in one set. Sets linked only through a later call are merged by mergeSets.
    IntList set = null;
    if ( (set = ColumnKeys.findMatchingSet(all, all.size(), keys, b, len)) == null) {
      set = new IntList(len - b + 1);
      all.add(set);
    }
    for (int i = b; i < len; ++i) {
      if (!set.contains(keys[i])) {
        set.add(keys[i]);
      }
    }
  }

  private static int[] mergeSets(BaseList all) {
    // Merges sets from the last one down into the first earlier set that overlaps, then sorts each
    // set and concatenates them. Example: {0, 2}, {1}, {2} becomes {0, 2}, {1} and the result [0,
    // 2, 1], so tables joined by conditions are adjacent.
    for (int a = all.size() - 1; a > 0; --a) {
      int[] second = ( (IntList) all.get(a)).toArray();
      IntList main = null;
      if ( (main = ColumnKeys.findMatchingSet(all, a, second, 0, second.length)) == null) {
        continue;
      }
      for (int b = 0; b < second.length; ++b) {
        if (!main.contains(second[b])) {
          main.add(second[b]);
        }
      }
      all.removeAt(a);
    }
    IntList union = new IntList();
    for (int a = 0; a < all.size(); ++a) {
      IntList set = (IntList) all.get(a);
      set.sort();
      union.addAll(set);
    }
    return union.toArray();
  }

  private static int[] filterIndexes(IntIntMap c, int[] indexes) {
    // Returns, in the map's key order, the positions whose mapped table is in indexes.
    IntList result = new IntList(c.size());
    int[] all = c.keys();
    for (int i = 0; i < all.length; ++i) {
      if (ByteArrayUtil.contains(indexes, c.get(all[i]))) {
        result.add(all[i]);
      }
    }
    return result.toArray();
  }

  private static void collectSelectItems(Object[] direct, QueryState stmt,
                                         GroupSpec spec, BaseList all,
                                         IntIntMap positionMap) throws SQLException {
    // Collects the items that define row keys: their expressions, the last table each depends on,
    // and in positionMap the first table by position. Each item's tables are also merged into all.
    ObjectArrayList myIndexes = new ObjectArrayList(direct.length);
    IntList keys = new IntList(direct.length);
    for (int i = 0; i < direct.length; ++i) {
      int b = 0;
      int[] indexes = null;
      // An aggregated select item depends on every table.
      if ( (direct == stmt.cells) && stmt.nullMask != null &&
          stmt.nullMask[i]) {
        indexes = new int[stmt.columnDefs.length];
        for (int h = 0; h < indexes.length; ++h) {
          indexes[h] = h;
        }
      }
      else {
        // Flags 1 (FLAG_SINGLE) allow aggregates; markers are mapped to tables as in
        // buildAssignments.
        indexes = resolveSlot(direct, i, stmt, 1);
        if (indexes[0] == -2147483546) {
          b = 1;
        }
        if (indexes[b] == -2147483544) {
          indexes[b] = 0;
        }
        else if (indexes[b] == -2147483543) {
          int lens = stmt.columnDefs.length;
          if (lens == 1) {
            indexes[b] = lens - 1;
          }
          else {
            indexes = new int[] {lens - 2, lens - 1};
          }
        }
        // Items with no table and items bound to a RowIdColumn are left out of the keys and
        // positionMap.
        if (indexes[b] == -2147483545 ||
            (direct[i] instanceof DbValue &&
             ( (DbValue) direct[i]).getValue() instanceof RowIdColumn)) {
          continue;
        }
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(myIndexes.size(), indexes[b]);
      myIndexes.add(direct[i]);
      keys.add(indexes[indexes.length - 1]);
    }
    spec.selectExprs = myIndexes.toArray();
    spec.selectIndexes = keys.toArray();
    spec.selectFlags = new boolean[spec.selectExprs.length];
  }

  private static void collectGroupBy(ObjectArrayList list, QueryState stmt,
                                     GroupSpec spec, BaseList all,
                                     IntIntMap positionMap) throws SQLException {
    // GROUP BY items are resolved without FLAG_SINGLE, so an aggregate here throws, and an item
    // with no table fails with 270337. groupSlots takes each item's last table.
    spec.groupExprs = list.toArray();
    spec.groupFlags = new boolean[spec.groupExprs.length];
    spec.groupSlots = new int[spec.groupExprs.length];
    for (int i = 0; i < spec.groupExprs.length; ++i) {
      int b = 0;
      int[] indexes = ColumnKeys.resolveSlot(spec.groupExprs, i, stmt, 0);
      if (indexes[0] == -2147483546) {
        b = 1;
      }
      if (indexes[b] == -2147483544) {
        indexes[b] = 0;
      }
      else if (indexes[b] == -2147483543) {
        int lens = stmt.columnDefs.length;
        if (lens == 1) {
          indexes[b] = lens - 1;
        }
        else {
          indexes = new int[] {lens - 2, lens - 1};
        }
      }
      spec.groupSlots[i] = indexes[indexes.length - 1];
      if (indexes[b] == -2147483545) {
        throw ErrorFactory.create("Please don't use " + spec.groupExprs[i] +
                                  ", one constant value, as Group By condition.",
                                  270337);
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(i, indexes[b]);

    }
  }

  private static void collectOrderBy(BaseList list, QueryState stmt,
                                     GroupSpec spec, BaseList all,
                                     IntIntMap positionMap) throws SQLException {
    spec.orderExprs = new Object[list.size()];
    spec.orderFlags = new boolean[spec.orderExprs.length];
    spec.orderIndexes = new int[spec.orderExprs.length];
    for (int i = 0; i < list.size(); ++i) {
      Object cursor = list.get(i);
      boolean wrapped = false;
      // An Object[] wrapper is recorded through orderFlags and carries the expression in element
      // 0.
      if (cursor instanceof Object[]) {
        wrapped = true;
        cursor = ( (Object[]) cursor)[0];
      }
      // An Integer k from 1 to cells.length refers to the k-th select item. Example: 2 means
      // cells[1]. Any other number stays an Integer, which depends on no table and so fails below
      // with 270337.
      if (cursor instanceof Integer) {
        int k = ( (Integer) cursor).intValue();
        if (k < 1 || k > stmt.cells.length) {
          ;
        }
        // never throws exception.
        else {
          cursor = stmt.cells[k - 1];
        }
      }
      spec.orderExprs[i] = cursor;
      spec.orderFlags[i] = wrapped;
      int b = 0;
      int[] indexes = ColumnKeys.resolveSlot(spec.orderExprs, i, stmt, 1);
      if (indexes[0] == -2147483546) {
        b = 1;
      }
      if (indexes[b] == -2147483544) {
        indexes[b] = 0;
      }
      else if (indexes[b] == -2147483543) {
        int lens = stmt.columnDefs.length;
        if (lens == 1) {
          indexes[b] = lens - 1;
        }
        else {
          indexes = new int[] {lens - 2, lens - 1};
        }
      }
      spec.orderIndexes[i] = indexes[indexes.length - 1];
      if (indexes[b] == -2147483545) {
        throw ErrorFactory.create("Please don't use " + cursor +
                                  ", one constant value, as Order By condition.",
                                  270337);
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(i, indexes[b]);
    }
  }

  private static void fillConstants(BaseList all, Object[] constants,
                                    boolean[] flags, int oj,
                                    String pre) {
    // Builds one row from the flagged constants and adds it to all only when every position is
    // flagged, non-null and converts without error. Example: three constants flagged true, true
    // and false never add a row.
    Object[] arr = new Object[constants.length];
    int count = 0;
    for (int i = 0; i < constants.length; ++i) {
      if (!flags[i]) {
        continue;
      }
      try {
        arr[i] = RowUtil.convert(constants[i], oj, pre);
        if (constants[i] != null) {
          ++count;
        }
      }
      catch (SQLException se) {
        continue;
      }
    }
    if (count == constants.length) {
      all.add(arr);
    }
  }

  protected static final void bindCursor(AbstractExpression cursor, LobLocator link) throws SQLException {
    if (link == null) {
      cursor.moveBeforeFirst();
    }
    else {
      // With a link, the cursor itself is bound only when it is a ViewTable or JoinTable, and
      // the link is always bound. unbindCursor must mirror this.
      if (cursor instanceof ViewTable || cursor instanceof JoinTable) {
        cursor.moveBeforeFirst();
      }
      link.reset();
    }
  }

  protected static final void unbindCursor(AbstractExpression cursor, LobLocator link) throws SQLException {
    if (link == null) {
      cursor.moveAfterLast();
    }
    else {
      if (cursor instanceof ViewTable || cursor instanceof JoinTable) {
        cursor.moveAfterLast();
      }
      link.moveToEnd();
    }
  }

  protected static final void bindTable(TableLink table) throws SQLException {
    table.bind();
  }

  protected static final void unbindTable(TableLink table) throws SQLException {
    table.unbind();
  }

  protected static boolean checkRow(AbstractExpression cursor, LobLocator locator, int mode) throws SQLException {
    // mode is the step: 1 moves forward, -1 back. With a locator the locator moves and the table
    // seeks to its position; false means no further row.
    if (locator == null) {
      return cursor.moveRelative(mode);
    }
    return locator.move(mode) && cursor.seek(locator);
  }

  /** Puts a table after its last row for a backward walk by checkRow: its locator where it has one. */
  protected static void releaseTable(AbstractExpression cursor, LobLocator locator) throws SQLException {
    if (locator == null) {
      cursor.moveAfterLast();
    } else {
      locator.moveToEnd();
    }
  }

  /** Puts a table back before its first row for a walk by checkRow: its locator where it has one. */
  protected static void initTable(AbstractExpression cursor, LobLocator locator) throws SQLException {
    if (locator == null) {
      cursor.moveBeforeFirst();
    } else {
      locator.reset();
    }
  }

  // ---- formerly ColumnKeys.5.java ----

  private static final int CONST_TWO = 2;
  private static final int CONST_SIXTEEN = 16;

  //moves over amount matching rows of the joined tables, backward when amount is negative
  protected static final void runLevelLoop(final int amount, final AbstractExpression[] tables, final Object[] fields, final ScheduledTask statement, final ConnectByNode node, final int monitors, final ConnectionConfig config) throws SQLException
  {
    // node.depth holds the level reached by the previous call, so the loop resumes there and saves
    // its level at the end.
    int cur=node.depth;
    boolean forward=true;
    int num=amount;
    int i=num;
    if(num<0)
    {
      forward=false;
      num=-num;
      i=num;
    }
    while(i > 0) {
      // Depth-first walk: a row found at the current level either completes a joined row at the
      // last table or descends a level; an exhausted level climbs back, and running out at level 0
      // ends the skip.
      if(checkRow(tables[cur],node.cursors[cur][cur],forward?1:-1))
      {
        // config.keepRows is passed as prepared, so rows are accepted whatever hasMore() reports
        // when it is set.
        if(!isSelfJoinable(cur,tables,node.binding,node.cursors[cur][cur],config.keepRows,config)) {
          //try next row
          statement.next();
          continue;
        }
        
    
        // node.order lists the select positions that become computable at this level; they are
        // converted into node.params, except positions flagged in nullFlags.
        if(node.order[cur]!=null)
        {
        
          int j[]=node.order[cur];
          for(int n=0;n<j.length;n++)
          {
            int fieldIdx=j[n];
            if(node.nullFlags!=null&&node.nullFlags[fieldIdx]) {
              continue;//do not need re-evaluate this expression
            }
          
            node.params[fieldIdx] = RowUtil.convert(fields[fieldIdx],config.flags,config.charSet);
            
          }
        }
    
        if(cur==tables.length-1)
        {
          // Only joined rows that pass node.extra count toward amount.
          if(matchesAllConditions(node.extra,config)) {
            i--;
          }
          
        }
    
        else {
          //loop into its child tables
          cur++;
          // The next level's cursors are evaluated, and its table is placed before its first row
          // when moving forward or after its last when moving back.
          evaluateAll(node.cursors,cur,node.binding,tables,statement,1003,monitors,config);
          //init the current table
          if(forward)
          {
            initTable(tables[cur],node.cursors[cur][cur]);
          }
          else
          {
            releaseTable(tables[cur],node.cursors[cur][cur]);
          }
        }
      } else if(cur==0) {
        break;
      } else {
        cur--;
      }
      statement.next();
    }
    node.depth=cur;
  }




  protected static final void setNodeSize(AbstractRowCache row,int size)throws SQLException
  {
    // Applies the size to the ResultCursor's ByteWriter when it has one, or to the ConnectByNode's
    // level-0 cursor of table 0 when that exists.
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;
      if(rc.cursorState instanceof ByteWriter)
      {
        ByteWriter writer=rc.cursorState;
        writer.setSpan(size);
      }

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.cursors!=null&&node.cursors[0][0]!=null) {
        node.cursors[0][0].setNull(size);
      }
    }
  }


  protected static final void setNodeBytes(AbstractRowCache row,int span,byte[] bytes)throws SQLException
  {
    // Same dispatch as setNodeSize, for setBytes.
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;
      if(rc.cursorState instanceof ByteWriter)
      {
        ByteWriter writer=rc.cursorState;
        writer.setBytes(span,bytes);
      }

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.cursors!=null&&node.cursors[0][0]!=null) {
        node.cursors[0][0].setBytes(span,bytes);
      }
    }
  }


  protected static final void appendNodeBytes(AbstractRowCache row,byte[] bytes,int extraLen)throws SQLException
  {
    // Same dispatch again; the ResultCursor path appends to cursorState directly.
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;

      rc.cursorState.appendBytes(bytes,extraLen);

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.cursors!=null&&node.cursors[0][0]!=null) {
        node.cursors[0][0].append(bytes);
      }
    }
  }


  protected static final void skipRows(final int amount,final AbstractExpression[] tables,final int[] indexes,final ByteWriter statement,final Object[] fields,final ConnectionConfig config) throws SQLException
  {
    // Moves the writer by the absolute amount of rows that pass fields, forward for a positive
    // amount and back for a negative one, stopping early when the writer runs out.
    boolean forward=true;
    int num=amount;
    int i=num;
    if(num<0)
    {
      forward=false;
      num=-num;
      i=num;
    }
    while(i > 0&&statement.move(forward?1:-1)) {
      if(matchesAllConditions(fields,config)) {
        i--;
      }
    }
  }

  protected static final int computeRowCount(final boolean estimateRowCount,final AbstractExpression[] tables,final Object[] fields,final ScheduledTask statement,final AbstractRowCache row,final ConnectionConfig config) throws SQLException
  {
    // For a ConnectByNode: 1 when statements exist; a counted value when estimateRowCount is set
    // and either nullFlags exist or keepRows is off; otherwise the product of per-table counts. A
    // ResultCursor reports its writer's count.
    if(row instanceof ConnectByNode)
    {
      int result;
      ConnectByNode n=(ConnectByNode)row;
      if(n.statements!=null) {
        result=1;
      } else if(estimateRowCount&&(n.nullFlags!=null||!config.keepRows)) {
        // With no tables the count is 1 or the length of the longest array among the converted
        // select values. Example: values [a, b, c] and x give 3.
        if(tables.length==0) {
          result=1;
          int idx=0;
          int[] iarr=n.order[idx];
          if(iarr!=null) {
            for(int i=0,imax=iarr.length;i<imax;i++) {
              int fieldIdx=iarr[i];
              if(n.nullFlags==null||!n.nullFlags[fieldIdx]) {
                n.params[fieldIdx] = RowUtil.convert(fields[fieldIdx],config.flags,config.charSet);
                if(n.params[fieldIdx] instanceof Object[]&&result<((Object[])n.params[fieldIdx]).length) {
                  result=((Object[])n.params[fieldIdx]).length;
                }
              }
            }
          }
        } else {
          // With tables, joined rows are counted by walking, up to row.kind rows; every table is
          // then put back before its first row.
          int idx=0;
          int count=0;
          int pt=row.kind;
          while(count<pt)
          {
            if(checkRow(tables[idx],n.cursors[idx][idx],1))
            {
              if(!isSelfJoinable(idx,tables,n.binding,n.cursors[idx][idx],config.keepRows,config)) {
                //try next row
                statement.next();
                continue;
              }
              if(idx==tables.length-1)
              {

                count++;
              }

              else {
                //loop into its child tables
                idx++;

                evaluateAll(n.cursors,idx,n.binding,tables,statement,1003,pt,config);

                //init the current table
                initTable(tables[idx],n.cursors[idx][idx]);

              }
            } else if(idx==0) {
              break;
            } else {
              idx--;
            }
            statement.next();
          }
          for(int i=0;i<tables.length;i++) {
            initTable(tables[i],n.cursors[i][i]);
          }
          result=count;
        }
      }
      else {
        
        result = 1;
        for(int i=0,len=tables.length;i<len;i++)
        {
          // Only table 0 uses its evaluated cursor's count; the other tables report countRows.
          if(i<=0&&n.cursors[i][i]!=null)
          {
            result*=n.cursors[i][i].getCount();
          } else {
            result*=tables[i].countRows(estimateRowCount);
            
          }
        }
        
      }
      //an overflowed product is turned into a large positive count
      if(result<0) {
        // Example: a product that overflowed to 0x80000001 becomes 0x10000001, which is 268435457.
        result=result&0x7fffffff|0x10000000;
      }
      return result;
    }

    return ((ResultCursor)row).cursorState.getCount();
  }







  protected static void collectRows(final AbstractExpression[]  tables,final Object[] fields,final BaseList  list,final ScheduledTask statement,final ConnectByNode  node,final int monitors,boolean forward,final ConnectionConfig config) throws SQLException
  {
    int idx=node.depth;

    // count is the number of rows to gather; with statements at least 2 are asked.
    int count=monitors;
    if(count<=1&&node.statements!=null) {
      count=2;
    }

    if(tables.length!=0) {

      while((list.size()<count))
      {
        if(checkRow(tables[idx],node.cursors[idx][idx],1))
        {
          if(!isSelfJoinable(idx,tables,node.binding,node.cursors[idx][idx],config.keepRows,config)) {
            //try next row
            statement.next();
            continue;
          }
     
           
          if(node.order[idx]!=null)
          {
           
            int j[]=node.order[idx];
            for(int n=0;n<j.length;n++)
            {
              final int fieldIdx=j[n];
              if(node.nullFlags!=null&&node.nullFlags[fieldIdx]) {
                continue;//do not need re-evaluate this expression
              }
              
              node.params[fieldIdx] = RowUtil.convert(fields[fieldIdx],config.flags,config.charSet);
              
               
            }
          }
     
          // At the last table a row is produced: with statements, they run for every row but only
          // the first row's values are kept; otherwise the row is kept when node.extra passes,
          // with a RowIdentifier appended when params has a slot beyond the fields.
          if(idx==tables.length-1)
          {
            if(node.statements!=null) {
              for(int i=0;i<node.statements.length;i++) {
                node.statements[i].run(config.flags,config.charSet);
              }
              if(list.size()==0) {
                // Rows are copied because node.params is reused for the next row.
                list.add(ByteArrayUtil.copy(node.params));
              }

            } else {
              if(matchesAllConditions(node.extra,config))
              {
                if(node.params.length>fields.length) {
                  node.params[fields.length]=new RowIdentifier(tables[idx].getBytes(),tables[idx].hasMore());
                }
                list.add(ByteArrayUtil.copy(node.params));
              }
            }
     
          } else {
            //loop into its child tables
            idx++;

            evaluateAll(node.cursors,idx,node.binding,tables,statement,1003,count,config);
            //init the current table
            initTable(tables[idx],node.cursors[idx][idx]);

          }
        } else if(idx==0) {
          break;
        } else {
          idx--;
        }
        statement.next();
      }

      // For statements with nullFlags, an empty result going forward gets one row of constants,
      // and a non-empty one has its last row refreshed or dropped by emitNewValues.
      if(node.statements!=null&&node.nullFlags!=null) {
        if(list.size()==0) {
          if(forward)
          {
            fillConstants(list,fields,node.nullFlags,config.flags,config.charSet);
          }
        } else {
          emitNewValues(list,fields,node,config);
        }
      }
      node.depth=idx;
      return;
    }

    //no tables: a single row, array values may expand it into several rows
    int maxLength = 0;
    // maxLength becomes the length of the longest array among the converted values.
    if(node.order[idx]!=null) {
      for(int i=0;i<node.order[idx].length;i++) {
        final int fieldIdx=node.order[idx][i];
        if(node.nullFlags==null||!node.nullFlags[fieldIdx]) {
          node.params[fieldIdx] = RowUtil.convert(fields[fieldIdx],config.flags,config.charSet);
          if(node.params[fieldIdx] instanceof Object[]&&maxLength<((Object[])node.params[fieldIdx]).length) {
            maxLength=((Object[])node.params[fieldIdx]).length;
          }
        }
      }
    }

    if(node.statements!=null) {
      for(int i=0;i<node.statements.length;i++) {
        node.statements[i].run(config.flags,config.charSet);
      }
      if(list.size()==0) {
        list.add(ByteArrayUtil.copy(node.params));
      }
    } else if(matchesAllConditions(node.extra,config)) {
      if(node.params.length>fields.length) {
        node.params[fields.length]=new RowIdentifier(tables[idx].getBytes(),tables[idx].hasMore());
      }
      list.add(ByteArrayUtil.copy(node.params));
    }

    if(node.statements!=null&&node.nullFlags!=null) {
      if(list.size()==0) {
        if(forward)
        {
          fillConstants(list,fields,node.nullFlags,config.flags,config.charSet);
        }
      } else {
        emitNewValues(list,fields,node,config);
      }
      // In this path the statements are closed once the single row is done.
      for(int i=0;i<node.statements.length;i++) {
        node.statements[i].close();
      }
    }

    if(maxLength>0&&list.size()>0) {
      //replace the last row with one copy per array element
      Object[] oarr=(Object[])list.removeAt(list.size()-1);
      // Example: a row whose array positions hold [a, b, c] and [x] becomes three rows: (a, x),
      // (b, null) and (c, null). Non-array positions are copied into each.
      for(int i=0;i<maxLength;i++) {
        final Object[] nvalues=ByteArrayUtil.copy(oarr);
        for(int j=0;j<node.order[idx].length;j++) {
          int nIdx=node.order[idx][j];
          if(oarr[nIdx] instanceof Object[]&&
                (node.nullFlags==null||!node.nullFlags[nIdx])) {
            Object[] ojarr=(Object[])oarr[nIdx];
            if(ojarr.length>i) {
              nvalues[nIdx]=ojarr[i];
            } else {
              nvalues[nIdx]=null;
            }
          }
        }
        list.add(nvalues);
      }
    }

  }




  //collects the child rows of param for CONNECT BY, recursing level by level
  private static void connectByRecurse(RecurseSpec spec,ObjectHashtable visited,
                                       int level,Object param,
                                       AbstractExpression expr,Object[] outputs,BaseList output,
                                       ScheduledTask cursor,int maxRows,ConnectionConfig config) throws SQLException
  {
    // The shared level DbValue is set to this call's level before rows are read and reset after
    // each recursive call returns.
    if(spec.levelRef!=null) {
      spec.levelRef.setFixedValue(Equality.toInteger(level));
    }

    // row is one slot wider than outputs; the last slot holds the RowIdentifier of the matched
    // row.
    Object[] row=new Object[outputs.length+1];

    if(spec.condition==null) {

      //scan the whole table for rows whose start expression equals param
      expr.moveBeforeFirst();
      // Without an index condition the whole table is scanned for rows whose recurse expression
      // equals param under opcode 1036; output stops growing at maxRows.
      while(output.size()<maxRows&&expr.moveRelative(1)) {
        if((config.keepRows||!expr.hasMore())&&RowUtil.compare(
                        1036,
                        RowUtil.convert(spec.recurse,config.flags,config.charSet),param,config.flags,config.charSet)
                ==Boolean.TRUE) {
          for(int i=0;i<outputs.length;i++) {
            row[i]=RowUtil.convert(outputs[i],config.flags,config.charSet);
          }
    
          final byte[] bbk=expr.getBytes();
          // visited holds the row bytes of every row already output in this walk; meeting one
          // again fails with 5174 unless noCycle, in which case the row is skipped.
          if(visited.containsKey(bbk)) {
            //loop detected!
            if(!spec.noCycle) {
              throw ErrorFactory.create("CONNECT BY loop in user data",
                                        5174);
            }
          } else {
            row[outputs.length]=new RowIdentifier(bbk,expr.hasMore());


            output.add(row);
            
            // A fresh array is used after each add, because the added one now belongs to output.
            row = new Object[outputs.length+1];
            visited.addKey(bbk);
            // The row position is saved before recursing, because the recursive scan moves the
            // same table; the initial expression evaluated on the current row is the parent value
            // for the next level.
            byte[] saveRow=expr.getBytes();
            connectByRecurse(spec,visited,level+1,RowUtil.convert(spec.initial,config.flags,config.charSet),expr,outputs,output,cursor,maxRows,config);//recurse
            //restore the position of the scan
            expr.moveToRowBytes(saveRow);
            
            if(spec.levelRef!=null) {
              spec.levelRef.setFixedValue(Equality.toInteger(level));
            }
          }
        }
        cursor.next();
      }
    } else {
      // With an index condition, its operand is set to param and a cursor opened from it; after
      // each recursive call expr.seek(locat) repositions the table from this call's locator.
      spec.condition.operand = param;
      LobLocator locat=expr.openCursor(spec.condition,config.flags);
      initTable(expr,locat);
      while(output.size()<maxRows&&locat.move(1)&&expr.seek(locat)) {
        if(config.keepRows||!expr.hasMore()) {
          for(int i=0;i<outputs.length;i++) {
            row[i]=RowUtil.convert(outputs[i],config.flags,config.charSet);
          }

          final byte[] bbk=expr.getBytes();

          if(visited.containsKey(bbk)) {
            //loop detected!
            if(!spec.noCycle) {
              throw ErrorFactory.create("CONNECT BY loop in user data",
                                        5174);
            }
          } else {
            row[outputs.length]=new RowIdentifier(bbk,expr.hasMore());
            output.add(row);
            row=new Object[outputs.length+1];
            visited.addKey(bbk);
            connectByRecurse(spec,visited,level+1,RowUtil.convert(spec.initial,config.flags,config.charSet),expr,outputs,output,cursor,maxRows,config);//recurse
            if(spec.levelRef!=null) {
              spec.levelRef.setFixedValue(Equality.toInteger(level));
            }
          }
        }
        cursor.next();
      }
    }
  }




  private final static boolean matchesAllConditions(final Object[] fields,final ConnectionConfig config) throws SQLException
  {
    // null fields means no extra conditions, so every row matches.
    if(fields!=null)
    {
      for(int idx=0;idx<fields.length;idx++)
      {
        final Object condition = fields[idx];

        if(!RowUtil.matches(condition,config.flags,config.charSet)) //not true
        {
          return false;
        }
      }
    }
    return true;
  }


  private static final void emitNewValues(BaseList list,Object[] fields,ConnectByNode node,ConnectionConfig config) throws SQLException
  {
    // When node.extra passes, the positions flagged in nullFlags on the last row are refreshed
    // with newly converted values; otherwise that row is removed.
    if(matchesAllConditions(node.extra,config))
    {
      //refresh the constant columns of the last row
      Object[] oarr=(Object[])list.get(list.size()-1);
      for(int i=0;i<node.nullFlags.length;i++) {
        if(node.nullFlags[i]) {
          oarr[i]=RowUtil.convert(fields[i],config.flags,config.charSet);
        }
      }

    } else {
      //the last row does not match, so remove it
      list.removeAt(list.size()-1);
    }

  }



  protected static void collectPlainRows(AbstractExpression[] tables,final Object[] fields,final BaseList output,final ScheduledTask cursor,final ResultCursor resultCursor,final int monitors,boolean estimateRowCount,final ConnectionConfig config) throws SQLException
  {
    // Reads up to monitors rows from the ResultCursor's writer. Each stored row holds one row id
    // per participating table, which repositions those tables so fields can be evaluated.
    while((output.size()<monitors)&&resultCursor.cursorState.move(1)) {

      if(resultCursor.rowCursor!=null) {
        if(resultCursor.hasMetadata) {
          resultCursor.cursorState.fetchRow(null,0,config.flags);
        } else {
          resultCursor.cursorState.fetchRow(null,0,config.flags);
        }

      }
      for(int i=0;i<resultCursor.indexes.length;i++) {
        tables[resultCursor.indexes[i]].moveToRowBytes(resultCursor.cursorState.getValue(i));
      }
      for(int i=0;i<fields.length;i++) {
        resultCursor.params[i]=RowUtil.convert(fields[i],config.flags,config.charSet);
      }


      if(matchesAllConditions(resultCursor.extra,config))
      {


        if(resultCursor.params.length>fields.length) {//for ROWID
 
          resultCursor.params[fields.length]=new RowIdentifier(tables[resultCursor.indexes[0]].getBytes(),tables[resultCursor.indexes[0]].hasMore());
        }

        // With a rowCursor but no metadata, the row found while output holds exactly one row is
        // inserted in front of it instead of appended.
        if(resultCursor.rowCursor!=null&&!resultCursor.hasMetadata&&output.size()==1) {
          output.insertAt(0,ByteArrayUtil.copy(resultCursor.params));

        } else {
          // nullIndicator yields a bit status; each bitMasks entry is {column, bit}, and the
          // column is cleared when its bit is set. Example: status 5 with entries {2, 1}, {4, 2}
          // and {7, 4} clears columns 2 and 7.
          if(resultCursor.rowCursor!=null&&resultCursor.rowCursor.nullIndicator!=null) {
            int newStatus=0;
            Object ob=resultCursor.rowCursor.nullIndicator.evaluate(config.flags,config.charSet);
            if(ob instanceof Number) {
              newStatus=((Number)ob).intValue();
            }
            //clear the columns whose flag bit is set
            if(newStatus!=0) {
              int[][] links=resultCursor.rowCursor.bitMasks;
              for(int i=0;i<links.length;i++) {
                if((newStatus&links[i][1])!=0) {
                  resultCursor.params[links[i][0]]=null;
                }
              }
            }
          }
          output.add(ByteArrayUtil.copy(resultCursor.params));
        }

      }
      cursor.next();
    }
    // An empty result with estimateRowCount and nullFlags still gets one row of constants when
    // they all convert.
    if(output.size()==0&&estimateRowCount&&resultCursor.nullFlags!=null)
    {
      fillConstants(output,fields,resultCursor.nullFlags,config.flags,config.charSet);
    }

  }





  protected static void rebuildCursor(ResultCursor rc,ParamBinding binding,AbstractExpression[] tables,GroupSpec spec,RowBatch cols,ScheduledTask statement,int monitors,ConnectionConfig config) throws SQLException
  {
     // A fresh level-by-table cursor matrix is used each time, and the previous writer is closed
     // before being replaced.
     final SequenceCursor[][] tableStatus = new SequenceCursor[tables.length][tables.length];

    if(rc.cursorState!=null) {
      rc.cursorState.close();
    }

    rc.cursorState=buildSource(tables,binding,tableStatus,spec,cols,statement,monitors,config);

  }




  private static ByteWriter buildResultCursor(AbstractExpression[] tables,ParamBinding binding,SequenceCursor[][] tableStatus,GroupSpec spec,RowBatch cols,ByteWriter writer,ScheduledTask statement,int monitors,ConnectionConfig config) throws SQLException
  {
    // Every table in spec.indexes contributes its row-id width to the row; baseSize is their sum.
    final int[] lens=new int[spec.indexes.length];
    int baseSize=0;
    for(int i=0;i<spec.indexes.length;i++) {
      lens[i]=tables[spec.indexes[i]].getWidth();
      baseSize+=lens[i];
    }

    final PlanArgs plan=new PlanArgs(spec.indexes,spec.selectIndexes,spec.selectExprs,
                                    spec.selectFlags,spec.resultSpec,baseSize,cols
                                     ,null,false,config.flags);
    final ByteWriter row= new ByteWriter(
        1091,plan.row.length,plan.fixedLength,plan.flags,plan.scales,plan.sizes,plan.varLength,lens,cols,statement,
        config,config.charSet!=null?config.charSet:"ISO8859_1");

    // Without an input writer the joined tables are walked depth first in spec.indexes order; each
    // level first writes computed select values, then its table's row id, and a row is emitted at
    // the last level.
    if(writer==null) {
       //walk the joined tables depth first
       int j=0;
       evaluateSpan(tableStatus,j,binding,tables,statement,spec.indexes,monitors,config);
       //init the current table
       int idx=spec.indexes[j];
       initTable(tables[idx], tableStatus[idx][idx]);
       while(true)
       {
         if(checkRow(tables[idx],tableStatus[idx][idx],1))
         {
           if(!isSelfJoinable(idx,tables,binding,tableStatus[idx][idx],config.keepRows,config)) {
             //try next row
             continue;
           }
           // plan.groups[j] lists the select positions computable at level j.
           if(plan.groups[j]!=null) {
             for(int i=0;i<plan.groups[j].length;i++) {
               final int fieldIdx=plan.groups[j][i];
               final int colIdx=plan.groupIndexes[fieldIdx];
               final Object value = RowUtil.convert(plan.typeCodes[colIdx],config.flags,config.charSet);
               row.addColumn(plan.flags[fieldIdx],plan.offsets[fieldIdx],plan.valueIndexes[colIdx],value,plan.row,plan.scales[fieldIdx],plan.sizes[fieldIdx],(byte)0);
             }
           }

           tables[idx].writeTo(row,plan.row,j);

           if(j==spec.indexes.length-1)
           {
             // cols, when given, decodes its extra values into the row before it is emitted.
             if(cols!=null)
             {
               cols.decodeInto(plan.row,plan.fixedLength+plan.varLength,config);
             }

             row.emit(plan.row,config.flags);

           } else {
             //loop into its child tables
             j++;
             evaluateSpan(tableStatus,j,binding,tables,statement,spec.indexes,monitors,config);
             //init the current table
             idx=spec.indexes[j];
             initTable(tables[idx],tableStatus[idx][idx]);
           }
         } else if(j==0) {
           break;
         } else {
           j--;
           idx=spec.indexes[j];

         }
       }
    } else {
       //rebuild from the rows of the existing writer
       writer.reset();
       // Each stored row repositions every table by its row id and rewrites it before the select
       // values are recomputed.
       while(writer.move(1)) {

            writer.fetchRow(plan.row,plan.fixedLength+plan.varLength,config.flags);
            for(int j=0;j<spec.indexes.length;j++) {
              final int tableIdx=spec.indexes[j];
              tables[tableIdx].moveToRowBytes(writer.getValue(j));
              tables[tableIdx].writeTo(row,plan.row,j);
            }

            for(int n=0;n<plan.groupIndexes.length;n++) {
              final int idx = plan.groupIndexes[n];
              final Object value =RowUtil.convert(plan.typeCodes[idx],config.flags,config.charSet);
              row.addColumn(plan.flags[n],plan.offsets[n],plan.valueIndexes[idx],value,plan.row,plan.scales[n],plan.sizes[n],(byte)0);
            }

            if(cols!=null)
                     {
                          cols.decodeInto(plan.row,plan.fixedLength+plan.varLength,config);
                     }

            row.emit(plan.row,config.flags);

       }

    }
    // finish completes the writer and setLimit caps it at monitors rows.
    row.finish(config.flags);
    row.setLimit(monitors);
    return row;
  }


  // ---- formerly ColumnKeys.6.java ----
    private static final int FLAG_GROUPED = 16;

    private static com.valsalia.data.ByteWriter buildRowSource(AbstractExpression[] exprs, ParamBinding params, SequenceCursor[][] cursors,
                                                            GroupSpec groups, com.valsalia.data.RowBatch source, com.valsalia.concurrent.ScheduledTask cursor,
                                                            int dataType, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        // Builds the GROUP BY stage: a writer of type 1091, or 1092 when a RowBatch source is
        // given, whose rows hold the group values and row ids. The tables are walked with no row
        // cap.
        int[] keyIndex = groups.indexes;
        int[] sizeArray = new int[keyIndex.length];
        int totalBytes = 0;
        for (int i = 0; i < keyIndex.length; i++) {
            int colWidth = exprs[keyIndex[i]].getWidth();
            sizeArray[i] = colWidth;
            totalBytes += colWidth;
        }
        PlanArgs row_args = new PlanArgs(keyIndex, groups.groupSlots, groups.groupExprs, groups.groupFlags, groups.keyGroups, totalBytes, source, groups.rollup, groups.orderIndexes == null, config.flags);
        com.valsalia.data.ByteWriter context = new com.valsalia.data.ByteWriter(null == source ? 1091 : 1092, row_args.row.length, row_args.fixedLength, row_args.flags, row_args.scales, row_args.sizes, row_args.varLength, sizeArray, source, cursor, config, (null != config.charSet) ? config.charSet : "ISO8859_1");
        int pos = 0;
        evaluateSpan(cursors, pos, params, exprs, cursor, keyIndex, Integer.MAX_VALUE, config);
        int fieldID = keyIndex[pos];
        initTable(exprs[fieldID], cursors[fieldID][fieldID]);
        // walk the tables depth-first, writing a row once the last table is reached
        for (;;) {
            if (checkRow(exprs[fieldID], cursors[fieldID][fieldID], 1)) {
                if (isSelfJoinable(fieldID, exprs, params, cursors[fieldID][fieldID], config.keepRows, config)) {
                    if (null != row_args.groups[pos]) {
                        for (int i = 0; i < row_args.groups[pos].length; i++) {
                            int index = row_args.groups[pos][i];
                            int keyID = row_args.groupIndexes[index];
                            Object key = com.valsalia.data.RowUtil.convert(row_args.typeCodes[keyID], config.flags, config.charSet);
                            context.addColumn(row_args.flags[index], row_args.offsets[index], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[index], row_args.sizes[index], (byte) 0);
                        }
                    }
                    exprs[fieldID].writeTo(context, row_args.row, pos);
                    if (pos == keyIndex.length - 1) {
                        // source decodes its extra values into the row only at the last level.
                        if (source != null) {
                            int dataSize = row_args.fixedLength + row_args.varLength;
                            source.decodeInto(row_args.row, dataSize, config);
                        }
                        context.emit(row_args.row, config.flags);
                    } else {
                        ++pos;
                        evaluateSpan(cursors, pos, params, exprs, cursor, keyIndex, Integer.MAX_VALUE, config);
                        fieldID = keyIndex[pos];
                        initTable(exprs[fieldID], cursors[fieldID][fieldID]);
                    }
                }
                continue;
            }
            if (pos == 0) {
                break;
            }
            // Each return to an outer level is one more step of the run, which stops it if it was
            // cancelled. Exhausting depth 0 ends the walk without a step.
            --pos;
            fieldID = keyIndex[pos];
            cursor.next();
        }
        context.finish(config.flags);
        context.setLimit(dataType);
        // The rollup setting and whether an ORDER BY stage is absent are passed to the writer
        // together with the row layout.
        context.bindConditions(groups.rollup, groups.orderIndexes == null, row_args.row, config.flags);
        return context;
    }

    private static com.valsalia.data.ByteWriter buildJoinedRowSource(AbstractExpression[] exprs, ParamBinding params, SequenceCursor[][] cursors, GroupSpec groups, com.valsalia.data.RowBatch source, com.valsalia.data.ByteWriter generated, com.valsalia.concurrent.ScheduledTask cursor, int dataType, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        // Builds the ordering stage, writer type 1093, keyed by the ORDER BY expressions. It
        // either walks the tables or replays the rows of the stage before it.
        int totalBytes = 0;
        int[] keyIndex = groups.indexes;
        int[] orderIndexes = groups.orderIndexes;
        int[] orderOffsets = groups.orderMap;
        int[] sizeArray = new int[keyIndex.length];
        for (int i = 0; i < keyIndex.length; i++) {
            int colWidth = exprs[keyIndex[i]].getWidth();
            sizeArray[i] = colWidth;
            totalBytes += colWidth;
        }
        PlanArgs row_args = new PlanArgs(keyIndex, orderIndexes, groups.orderExprs, groups.orderFlags, orderOffsets, totalBytes, source, null, false, config.flags);
        com.valsalia.data.ByteWriter context = new com.valsalia.data.ByteWriter(1093, row_args.row.length, row_args.fixedLength, row_args.flags, row_args.scales, row_args.sizes, row_args.varLength, sizeArray, source, cursor, config, (null != config.charSet) ? config.charSet : "ISO8859_1");
        if (null == generated) {
            int i = 0;
            evaluateSpan(cursors, i, params, exprs, cursor, groups.indexes, dataType, config);
            int fieldID = keyIndex[i];
            initTable(exprs[fieldID], cursors[fieldID][fieldID]);
            for (;;) {
                if (checkRow(exprs[fieldID], cursors[fieldID][fieldID], 1)) {
                    if (isSelfJoinable(fieldID, exprs, params, cursors[fieldID][fieldID], config.keepRows, config)) {
                        if (null != row_args.groups[i]) {
                            for (int j = 0; j < row_args.groups[i].length; j++) {
                                int index = row_args.groups[i][j];
                                int keyID = row_args.groupIndexes[index];
                                Object key = com.valsalia.data.RowUtil.convert(row_args.typeCodes[keyID], config.flags, config.charSet);
                                context.addColumn(row_args.flags[index], row_args.offsets[index], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[index], row_args.sizes[index], (byte) 0);
                            }
                        }
                        exprs[fieldID].writeTo(context, row_args.row, i);
                        if (i == keyIndex.length - 1) {
                            context.emit(row_args.row, config.flags);
                        } else {
                            ++i;
                            evaluateSpan(cursors, i, params, exprs, cursor, keyIndex, dataType, config);
                            fieldID = keyIndex[i];
                            initTable(exprs[fieldID], cursors[fieldID][fieldID]);
                        }
                    }
                    continue;
                }
                if (i == 0) {
                    break;
                }
                --i;
                fieldID = keyIndex[i];
                cursor.next();
            }
        } else {
            // replay the rows of the previous stage instead of scanning the tables again
            generated.reset();
            while (generated.move(1)) {
                generated.fetchRow(row_args.row, row_args.fixedLength + row_args.varLength, config.flags);
                // Replay repositions each table by the stored row id and rewrites it, then
                // recomputes all order values.
                for (int i = 0; i < keyIndex.length; i++) {
                    int keyID = keyIndex[i];
                    exprs[keyID].moveToRowBytes(generated.getValue(i));
                    exprs[keyID].writeTo(context, row_args.row, i);
                }
                for (int i = 0; i < row_args.groupIndexes.length; i++) {
                    int keyID = row_args.groupIndexes[i];
                    Object key = com.valsalia.data.RowUtil.convert(row_args.typeCodes[keyID], config.flags, config.charSet);
                    context.addColumn(row_args.flags[i], row_args.offsets[i], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[i], row_args.sizes[i], (byte) 0);
                }
                context.emit(row_args.row, config.flags);
            }
        }
        context.finish(config.flags);
        context.setLimit(dataType);
        return context;
    }

    private static com.valsalia.data.ByteWriter buildSource(AbstractExpression[] exprs, ParamBinding params, SequenceCursor[][] cursors, GroupSpec spec, com.valsalia.data.RowBatch source, com.valsalia.concurrent.ScheduledTask cursor, int streaming, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        // Chains up to three stages: group (keyGroups), select (resultSpec) and order (orderMap).
        // Each stage reads the previous one's rows, and the previous writer is closed once the
        // next exists. The RowBatch reaches the group stage only when there is no select stage.
        com.valsalia.data.ByteWriter groupCursor = null;
        if (null != spec.keyGroups) {
            groupCursor = buildRowSource(exprs, params, cursors, spec, (null == spec.resultSpec) ? source : null, cursor, streaming, config);
        }

        com.valsalia.data.ByteWriter orderCursor1 = groupCursor;
        if (null != spec.resultSpec) {
            orderCursor1 = buildResultCursor(exprs, params, cursors, spec, source, groupCursor, cursor, streaming, config);
            if (null != groupCursor) {
                groupCursor.close();
            }
        }
        com.valsalia.data.ByteWriter orderCursor2 = null;
        if (null != spec.orderMap) {
            orderCursor2 = buildJoinedRowSource(exprs, params, cursors, spec, source, orderCursor1, cursor, streaming, config);
            if (null != orderCursor1) {
                orderCursor1.close();
            }
        }
        return (null == orderCursor2) ? orderCursor1 : orderCursor2;
    }

    private static void resolveColumns(com.valsalia.sql.ParamEncoder sq, com.valsalia.sql.BaseDdl parent, com.valsalia.sql.ResourceHolder col, int flag, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        // Plans every sub-select listed in parent.tree whose node has no plan yet; children
        // defaults to parent.nodeInfo.
        if (null != parent.tree) {
            if (null == col.children) {
                col.children = parent.nodeInfo;
            }
            for (int i = 0; i < parent.tree.length; ++i) {
                if (null == col.children[i].resultSet) {
                    // Each sub-select gets an IndexedQueryState pointing back at this holder and
                    // position, which hasSelectBody uses for outer references.
                    IndexedQueryState derived = new IndexedQueryState(col, i);
                    SelectBuilder union = parent.tree[i].handler;
                    switch (col.children[i].tag) {
                    // Moves the outer select's conditions into the single derived query. This
                    // needs one part, one AbstractRowSet column def, no union options, no
                    // labelled DbValue column and only comparisons the checks below accept.
                    case -80298029:
                        if (!(parent instanceof SelectBuilder) || 1 != parent.tree.length || 1 != col.columnDefs.length || !(col.columnDefs[i] instanceof AbstractRowSet) || null != union.options) {
                            break;
                        }
                        boolean isValid = true;
                        SelectBuilder parentSelect = (SelectBuilder) parent;
                        if (null != parentSelect.conditions) {
                            int j;
                            for (j = 0; j < parentSelect.columns.size(); ++j) {
                                Object obj = parentSelect.columns.get(j);
                                if (obj instanceof com.valsalia.data.DbValue && null != ((com.valsalia.data.DbValue) obj).getLabel()) {
                                    isValid = false;
                                    break;
                                }
                            }
                            if (!isValid) {
                                break;
                            }
                            if (null != parentSelect.conditions) {
                                for (j = 0; j < parentSelect.conditions.size() && isValid; ++j) {
                                    Object obj = parentSelect.conditions.get(j);
                                    if (obj instanceof com.valsalia.data.RowSource) {
                                        com.valsalia.data.RowSource pfm = (com.valsalia.data.RowSource) obj;
                                        // A comparison passes only when its left side is a plain
                                        // column (a DbValue, not a RowData proxy) and its
                                        // right side fails isConstantValue, or when its right side
                                        // is a plain column and its left side passes
                                        // isConstantValue. Otherwise push-down is abandoned for
                                        // the whole select.
                                        if ((!(pfm.column instanceof com.valsalia.data.DbValue) || pfm.column instanceof com.valsalia.sql.RowData || com.valsalia.data.RowUtil.isConstantValue(pfm.operand)) && (!(pfm.operand instanceof com.valsalia.data.DbValue) || pfm.operand instanceof com.valsalia.sql.RowData || !com.valsalia.data.RowUtil.isConstantValue(pfm.column))) {
                                            isValid = false;
                                        }
                                    } else if ((!(obj instanceof com.valsalia.data.DbValue) || obj instanceof com.valsalia.sql.RowData) && obj instanceof com.dorlafen.syntax.SyntaxNode) {
                                        isValid = false;
                                    }
                                }
                                if (isValid) {
                                    for (j = 0; j < parentSelect.conditions.size() && isValid; ++j) {
                                        Object obj = parentSelect.conditions.get(j);
                                        com.valsalia.data.DbValue validObj = null;
                                        if (obj instanceof com.valsalia.data.RowSource) {
                                            com.valsalia.data.RowSource pfm = (com.valsalia.data.RowSource) obj;
                                            if (pfm.column instanceof com.valsalia.data.DbValue && !(pfm.column instanceof com.valsalia.sql.RowData)) {
                                                validObj = (com.valsalia.data.DbValue) pfm.column;
                                            } else if (pfm.operand instanceof com.valsalia.data.DbValue && !(pfm.operand instanceof com.valsalia.sql.RowData)) {
                                                validObj = (com.valsalia.data.DbValue) pfm.operand;
                                            }
                                        } else if ((obj instanceof com.valsalia.data.DbValue) && !(obj instanceof com.valsalia.sql.RowData)) {
                                            validObj = (com.valsalia.data.DbValue) obj;
                                        }
                                        if (null != validObj) {
                                            com.dorlafen.global.KeyWrapper key = validObj.getSource();
                                            // strip a leading qualifier that names this table
                                            if (2 == key.getComponentCount() && key.getComponentString(0).equalsIgnoreCase(col.columnDefs[i].getName())) {
                                                key.removeComponent(0);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!isValid) {
                                break;
                            }
                            // Without GROUP BY columns in the sub-select, the outer conditions are
                            // added to its conditions; otherwise they are appended to its orderBy
                            // list, which buildSelectPlan splits by whether a term is empty. The
                            // outer select keeps no conditions either way.
                            if (null == union.groupColumns) {
                                if (null == union.conditions) {
                                    union.conditions = new com.dorlafen.global.ObjectArrayList();
                                }
                                union.conditions.addAll(parentSelect.conditions);
                                parentSelect.conditions = null;
                                break;
                            }
                            if (null == union.orderBy) {
                                union.orderBy = new com.dorlafen.global.ObjectArrayList();
                            }
                            union.orderBy.addAll(parentSelect.conditions);
                            parentSelect.conditions = null;
                            break;
                        }
                        break;
                    case 1082:
                        // Tag 1082 sets the sub-select's rightOperand to an empty value.
                        union.rightOperand = com.dorlafen.global.Defaults.EMPTY_VALUE;
                        break;
                    default:
                        break;
                    }
                    // Each sub-select is planned with index 2 and Distinct true, and the plan is
                    // stored on its node.
                    col.children[i].resultSet = buildSelectPlan(2, sq, union, derived, flag, true, config);
                }
            }
        }
    }

    private static void applyToColumns(boolean direct, com.valsalia.sql.ResourceHolder col, com.valsalia.concurrent.ScheduledTask column, com.valsalia.sql.JdbcStatement stmt, int index, int flags, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        // Passes the run settings to every child sub-select node.
        if (null != col.children) {
            for (int i = 0; i < col.children.length; ++i) {
                col.children[i].apply(direct, column, stmt, index, flags, config);
            }
        }
    }

    private static final boolean isSupportedTypeCode(int type) {
        // Set operators 1011, 1013 and 1015 sort the spill list themselves, so the next such
        // operator may skip sorting; executeSetQuery tests the previous operator with this.
        return 1011 == type || 1013 == type || 1015 == type;
    }

    private static com.valsalia.sql.PlanExecutor buildTableUnion(int alwaysTry, com.valsalia.sql.ParamEncoder cf, Object source, com.dorlafen.global.ObjectArrayList tables, com.valsalia.sql.PlanExecutor orderByHandle, com.valsalia.sql.QueryState orderBy, int columnDef, com.valsalia.concurrent.ConnectionConfig desc) throws SQLException {
        // Builds a PlanExecutor tree for a compound select. The first call (orderByHandle null)
        // uses state directly and becomes the root; nested calls each get a QueryState copy.
        QueryState ddl;
        if (null == orderByHandle) {
            ddl = orderBy;
        } else {
            ddl = new QueryState(orderBy);
            if (orderBy instanceof IndexedQueryState) {
                ddl.parentQuery = (IndexedQueryState) orderBy;
            }
        }
        PlanExecutor handle = null;
        if (source instanceof com.valsalia.sql.CompoundSelect) {
            com.valsalia.sql.CompoundSelect union = (com.valsalia.sql.CompoundSelect) source;
            handle = new PlanExecutor(ddl, new PlanExecutor[1 + union.queries.size()], union.operationCodes.toArray());
            if (null == orderByHandle) {
                orderByHandle = handle;
            }
            // The first query is built from union.parent and the rest from union.queries, in that
            // order, matching the operator list.
            handle.queries[0] = buildTableUnion(alwaysTry, cf, union.parent, tables, orderByHandle, ddl, columnDef, desc);
            for (int i = 0; i < union.queries.size(); ++i) {
                handle.queries[1 + i] = buildTableUnion(alwaysTry, cf, union.queries.get(i), tables, orderByHandle, ddl, columnDef, desc);
            }
        } else {
            handle = buildSelectPlan(alwaysTry, cf, (SelectBuilder) source, ddl, columnDef, true, desc);
            // The first leaf fixes the root's cells; every later leaf must have the same number of
            // columns and the same SQL type in each, else 270337.
            QueryState origin = orderByHandle.root;
            if (null == origin.cells) {
                origin.cells = ddl.cells;
                // tables here is the ORDER BY list. Its items must each be one of the root cells;
                // orderMap records their positions, and the resulting GroupSpec becomes the root's
                // connectBy.
                if (null != tables) {
                    com.dorlafen.global.ObjectArrayList orderByList = new com.dorlafen.global.ObjectArrayList(1);
                    addToAnySet(orderByList, 0);
                    IntIntMap filter = new IntIntMap(tables.size());
                    GroupSpec rowSpec = new GroupSpec();
                    collectOrderBy(tables, ddl, rowSpec, orderByList, filter);
                    rowSpec.orderMap = new int[rowSpec.orderIndexes.length];
                    for (int i = 0; i < rowSpec.orderIndexes.length; ++i) {
                        rowSpec.orderMap[i] = com.dorlafen.global.ByteArrayUtil.indexOfElement(ddl.cells, rowSpec.orderExprs[i]);
                        if (rowSpec.orderMap[i] < 0) {
                            throw com.dorlafen.global.ErrorFactory.create("unmatched order list for table union.", 270337);
                        }
                    }
                    orderByHandle.connectBy = rowSpec;
                }
            } else {
                if (origin.cells.length != ddl.cells.length) {
                    throw com.dorlafen.global.ErrorFactory.create("unmatched column list for table union.", 270337);
                }
                for (int i = 0; i < origin.cells.length; ++i) {
                    if (com.valsalia.sql.common.LobConverter.getSqlType(origin.cells[i]) != com.valsalia.sql.common.LobConverter.getSqlType(ddl.cells[i])) {
                        throw com.dorlafen.global.ErrorFactory.create("unmatched column type for table union.", 270337);
                    }
                }
            }
        }
        return handle;
    }

    protected static void markIfReferenced(boolean[] found, com.valsalia.sql.ParamBinding binding, com.valsalia.sql.AbstractExpression[] exprs, com.valsalia.sql.ParamEncoder column) throws SQLException {
        // With found null, a row-count condition is added for every FROM item equal to column.
        // With found, only the first match is reported through found[0].
        for (int i = 0; i < exprs.length; ++i) {
            if (exprs[i].equals(column)) {
                if (null == found) {
                    addColumnRef(binding, exprs, i);
                } else {
                    found[0] = true;
                    break;
                }
            }
        }
    }

    private static void addColumnRef(com.valsalia.sql.ParamBinding binding, com.valsalia.sql.AbstractExpression[] exprs, int column) throws SQLException {
        // The literal is the table's estimated row count.
        addConstantColumn(binding, exprs, column, exprs[column].countRows(true));
    }

    protected static void addConstantColumn(com.valsalia.sql.ParamBinding binding, com.valsalia.sql.AbstractExpression[] exprs, int column, long literal) throws SQLException {
        // Builds Context 66 with the table as argument and appends RowSource 1032 comparing it
        // with 1 + literal, filed as a secondary condition for that table at level 0. Example:
        // with 10 rows the comparison is with 11.
        com.valsalia.data.Context root = new com.valsalia.data.Context(66, null);
        root.add(exprs[column]);
        binding.params = com.dorlafen.global.ByteArrayUtil.append(binding.params, new com.valsalia.data.RowSource(1032, root,
                                                                          com.dorlafen.global.Equality.toLong(1L + literal)));
        binding.secondaryCache[0][column] = com.dorlafen.global.ByteArrayUtil.appendInt(binding.secondaryCache[0][column],
                                                                            binding.params.length - 1);
    }

    /**
     * A ColumnRef is attached to the plan already resolved for its tableIndex, so resultSet must
     * be set for that child first. JoinTable entries recurse into their own table set.
     */
    private static void bindColumns(com.valsalia.sql.ResourceHolder col2, com.valsalia.sql.ResourceHolder col, int flag, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        for (int i = 0; i < col.columnDefs.length; ++i) {
            com.valsalia.sql.AbstractExpression defn = col.columnDefs[i];
            if (defn instanceof ColumnPosition) {
                ColumnPosition fx = (ColumnPosition) defn;
                fx.attach((IndexedQueryState) col2.children[fx.tableIndex].resultSet.state, config.charSet);
            } else if (defn instanceof com.valsalia.sql.JoinTable) {
                bindColumns(col2, ((JoinTable) defn).tableSet, flag, config);
            } else if (defn instanceof com.valsalia.sql.SequenceQuery) {
                ((SequenceQuery) defn).bind(col2, col, flag, config);
            } else if (defn instanceof com.valsalia.sql.PseudoColumnQuery) {
                ((PseudoColumnQuery) defn).executeAndPrepare(col2, col, flag, config);
            }
        }
    }

    /**
     * Flattens JoinTable entries into one column list and rebuilds the cache from scratch. It
     * returns true if any entry asked for caching.
     */
    protected static final boolean collectColumns(com.valsalia.sql.ResourceHolder tors, com.valsalia.sql.JoinTable constantExpr, com.dorlafen.global.ObjectArrayList orderBy) throws SQLException {

        boolean needCache = false;
        com.dorlafen.global.ObjectArrayList columnDefs = new com.dorlafen.global.ObjectArrayList(tors.columnDefs.length + 5);
        tors.cache.clear();
        for (int i = 0; i < tors.columnDefs.length; i++) {
            AbstractExpression ce = tors.columnDefs[i];
            if (ce instanceof JoinTable) {
                // A JoinTable adds its items and cache entries through finishJoin, which also
                // reports whether caching is needed.
                needCache |= ((JoinTable) ce).finishJoin(columnDefs, tors.cache, constantExpr, orderBy);
            } else {
                registerTableRef(tors.cache, ce, columnDefs.size());
                columnDefs.add(ce);
            }
        }
        // The array is replaced only when its size changed.
        if (columnDefs.size() != tors.columnDefs.length) {
            tors.columnDefs = new AbstractExpression[columnDefs.size()];
            columnDefs.toArray(tors.columnDefs);
        }
        return needCache;
    }


  // ---- formerly ColumnKeys.7.java ----
    private static final int OPTION_FIRST = 1;
    private static final int OPTION_SECOND = 2;

	protected static PlanExecutor buildSelectPlan(int index,
			ParamEncoder parent,
			SelectBuilder builder, QueryState state,
			int Level, boolean Distinct,
			final com.valsalia.concurrent.ConnectionConfig config)
		throws SQLException
	{
		// A compound select is planned by buildTableUnion, with groupBy as its ORDER BY list.
		if (builder.options != null) {
			return buildTableUnion(index, parent, builder.options, builder.groupBy,
					null, state, Level, config);
		}

		// Type 66 never keeps Distinct; the type is also passed to PlanExecutor.
		if (builder.type == 66 && Distinct) {
			Distinct = false;
		}

		// cols is 6 for Distinct, no FROM, several FROM items or a non-table first item, else 3;
		// it is passed as the fetch-size hint to bindFromItem and forces Distinct further down.
		int cols = Distinct ||
					builder.tables == null ||
					builder.tables.size() > 1 ||
					builder.tables.get(0) instanceof AbstractExpression ?
					6 : 3;

		// FROM items are bound only once per state. Under dialect 7 they fill columnDefs from the
		// end. Example: with 3 items, item 0 goes to slot 2.
		if (state.columnDefs == null) {
			state.columnDefs = new AbstractExpression[builder.tables == null ? 0 : builder.tables.size()];
			for (int I = 0; I < state.columnDefs.length; I++) {
				bindFromItem(builder.type, state.columnDefs,
					state.handle.config.dialect != 7 ? I : state.columnDefs.length - 1 - I,
					builder.tables.get(I),
					state, cols, Level, config);
			}
		}

		// Sub-selects are planned before bindColumns, which reads their plans.
		resolveColumns(parent, builder, state, Level, config);
		bindColumns(state, state, Level, config);
		int joinCount = 0;
        for (int I = 0; I < state.columnDefs.length; I++) {
			AbstractExpression expr = state.columnDefs[I];
			// Each JoinTable contributes its join conditions to the conditions, and the FROM items
			// are then flattened by collectColumns.
			if (expr instanceof JoinTable) {
				JoinTable join = (JoinTable) expr;
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
				}
                join.resolveJoin(builder.conditions);
                joinCount = 1;
			}
		}
        if (joinCount != 0) {
            collectColumns(state, null, builder.conditions);
            if (builder.conditions.size() == 0) {
                builder.conditions = null;
            }
		}

		// state.table receives select-list labels during expandColumns and is dropped when none
		// are found.
		state.table = new com.dorlafen.global.ObjectIntHashtable(builder.columns.size(), true);
		state.cells = expandColumns(builder.columns, state);
		if (state.table.size() == 0) {
			state.table = null;
		}
		state.nullMask = new boolean[state.cells.length];
		Variable cacheVars[] = null;
		// orderColumns here lists INTO variables; their count must equal the select items, and
		// each must exist on the connection (213250).
		if (builder.orderColumns != null) {
			if (builder.orderColumns.size() != state.cells.length) {
				if (builder.orderColumns.size() > state.cells.length) {
					throw com.dorlafen.global.ErrorFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed " +
						(builder.orderColumns.size() - state.cells.length) + " insert-value.", 135169);
				} else {
					throw com.dorlafen.global.ErrorFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed " +
						(state.cells.length - builder.orderColumns.size()) + " column-identifier.", 135169);
				}
			}
			cacheVars = new Variable[builder.orderColumns.size()];
			for (int I = 0; I < cacheVars.length; I++) {
				cacheVars[I] = state.handle.connection.findVariable(new com.dorlafen.global.KeyWrapper((String) builder.orderColumns.get(I)));
				if (cacheVars[I] == null) {
                    throw com.dorlafen.global.ErrorFactory.create("Can't find variable: " + builder.orderColumns.get(I) +
						" in connection " + state.handle.connection.getId(), 213250);
				}
			}
		}

		RecurseSpec hLink = null;
		// limitArgs carries the hierarchical settings: element 0 joins the conditions, 1 is
		// noCycle, and 2 chooses which of 3 and 4 is the initial and which the recurse expression.
		// Only one FROM item is allowed, and elements 3 and 4 must each resolve to a single entry.
		if (builder.limitArgs != null) {
			if (state.columnDefs.length > 1) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not assign filter condition or join filter condition in multi table.", 270337);
			} else if (resolveSlot(builder.limitArgs, 3, state, 32).length > 1 ||
				resolveSlot(builder.limitArgs, 4, state, 32).length > 1) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not assign filter condition or join filter condition in multi table.", 270337);
			}
            if (builder.limitArgs[0] != null) {
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
				}
                builder.conditions.add(builder.limitArgs[0]);
			}
			hLink = new RecurseSpec(); // hierarchical-linked
			hLink.noCycle = builder.limitArgs[1] == Boolean.TRUE;
			if (builder.limitArgs[2] == Boolean.TRUE) {
				hLink.initial = builder.limitArgs[3];
                hLink.recurse = builder.limitArgs[4];
			} else if (builder.limitArgs[2] == Boolean.FALSE) {
				hLink.initial = builder.limitArgs[4];
                hLink.recurse = builder.limitArgs[3];
			} else {
				hLink = null;
			}
			String columnName = toSqlText(state.columnDefs[0], hLink.recurse);
			// When the single table reports a nonzero matchIndex for opcode 1082 on the recurse
			// text, recursion uses a ColumnCondition instead of a full scan.
			if (state.columnDefs[0].matchIndex(1082, columnName,
				new Object[] {hLink.recurse, config}) != 0) {
                hLink.condition = new ColumnCondition(0, 1036, hLink.recurse, null, columnName, 1);
			}
			state.resultHandle = hLink;
		}

		// Without GROUP BY columns, all orderBy terms join the conditions and orderBy becomes
		// null. With them, terms holding no aggregate move to the conditions, walked backwards so
		// a removal shifts none not yet visited. orderBy is kept only while it still has entries.
		if (builder.orderBy != null) {
			// Each orderBy term is resolved with flags 11, which include FLAG_SINGLE and FLAG_AGG,
			// so aggregates are allowed and their column references collected.
			for (int I = 0; I < builder.orderBy.size(); I++) {
				resolveSlot(builder.orderBy, I, state, 11);
			}

			if (builder.groupColumns == null) {
                if (builder.conditions == null) {
                    builder.conditions = builder.orderBy;
				} else {
                    builder.conditions.addAll(builder.orderBy);
				}
				builder.orderBy = null;
			} else {
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
                }
				for (int I = builder.orderBy.size() - 1; I >= 0; I--) {
                    if (!com.valsalia.data.RowUtil.isEmptyValue(builder.orderBy.get(I))) {
                        builder.conditions.add(builder.orderBy.removeAt(I));
					}
				}
				if (builder.orderBy.size() == 0) {
					builder.orderBy = null;
				}
			}
			if (builder.orderBy != null) {
				state.rowCache = builder.orderBy.toArray();
			}
		}

		// The conditions are planned with reordering, which may permute state.columnDefs.
		ParamBinding opt = createPlan(builder.conditions, state, true, index);

		boolean cacheable = false;
		// A parent that is a CursorBase only learns whether it is one of the FROM items, which
		// makes the plan cacheable; any other parent gets row-count conditions added for matching
		// items.
		if (parent != null) {
			boolean ends[] = null;
			if (parent instanceof CursorBase) {
				ends = new boolean[1];
			}
			markIfReferenced(ends, opt, state.columnDefs, parent);
			if (ends != null) {
				cacheable = ends[0];
			}
		}

		com.dorlafen.global.IntList nullIndexes = new com.dorlafen.global.IntList(state.cells.length);
		com.dorlafen.global.IntList[] shiftList = com.dorlafen.global.IntList.arrayOf(
			state.columnDefs.length == 0 ? 1 : state.columnDefs.length, state.cells.length);
		for (int I = 0; I < state.cells.length; I++) {
			// Select items are classified with flags 17 (FLAG_SINGLE and FLAG_WRITE). Items with
			// no table, only an aggregate, or with no FROM at all go to nullIndexes and are read
			// once; the rest are listed under the last table they need, giving shiftIdx.
			int[] tmp = resolveSlot(state.cells, I, state, 17);
			int lastIdx = 0;
			if (tmp[0] == -2147483546) {
				lastIdx = 1;
			}
			if (tmp[lastIdx] == -2147483544) {
				tmp[lastIdx] = 0;
			} else if (tmp[lastIdx] == -2147483543) {
				int width = state.columnDefs.length;
				switch (width) {
					case 0:
						tmp[lastIdx] = 0;
						break;
					case 1:
						tmp[lastIdx] = width - 1;
						break;
					default:
						tmp = new int[] {
							width - 2,
							width - 1
						};
						break;
				}
			}
			if (tmp[lastIdx] == -2147483545 ||
				tmp[lastIdx] == -2147483548 && tmp.length == 1 ||
				state.columnDefs.length == 0 && tmp[lastIdx] < 0) {

            	nullIndexes.add(I);
			} else {
            	shiftList[tmp[tmp.length - 1]].add(I);
			}
		}
		int[] readOrder = null;
		if (nullIndexes.size() > 0) {
			readOrder = nullIndexes.toArray();
		}
		int[][] shiftIdx = com.dorlafen.global.IntList.flatten(shiftList);
		// state.cursor holds aggregates; without any, nullMask is dropped. Aggregates cannot be
		// combined with hierarchical settings, and without GROUP BY columns the ORDER BY list is
		// dropped.
		if (state.cursor == null) {
			state.nullMask = null;
		} else {
			if (state.resultHandle != null) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not allow aggregate functions.", 270337);
			}
			if (builder.groupColumns == null) {
				builder.groupBy = null;
			}
		}
		int offset = 0, limit = Integer.MAX_VALUE;

		GroupSpec sorter;
        // hints requests row keys: an explicit list, Boolean.TRUE for the select items, or any
        // other value for keys built from the tables' columns.
        boolean hasCalculation = builder.hints != null;
        if (!hasCalculation &&
			builder.groupColumns == null &&
			builder.groupBy == null) {
			sorter = null;
		} else {
            // Every FROM item starts in its own set, and each multi-table condition merges the
            // sets it touches.
            com.dorlafen.global.ObjectArrayList sets = new com.dorlafen.global.ObjectArrayList(state.columnDefs.length);
			for (int I = 0; I < state.columnDefs.length; I++) {
				addToAnySet(sets, I);
			}
			if (opt.params != null) {
				for (int I = 0; I < opt.params.length; I++) {
					int[] tmp = resolveSlot(opt.params, I, state, 32);
					int lastIdx = 0;
					if (tmp[0] == -2147483546) {
						lastIdx = 1;
					}
					if (lastIdx < tmp.length - 1) {
						addIndexes(sets, tmp, lastIdx, tmp.length);
					}
				}
			}
			sorter = new GroupSpec();
			IntIntMap sort1 = null;
			if (hasCalculation) {
				Object[] keys = null;
				if (builder.hints instanceof com.dorlafen.global.ObjectArrayList) {
					keys = ((com.dorlafen.global.ObjectArrayList) builder.hints).toArray();
				} else if (builder.hints != Boolean.TRUE) {
					// Keys are built from the FROM items the select items use: each item's non-LOB
					// columns, cut down to the first primary key or unique column when there is
					// one. Select items found among them are moved to the front.
					com.dorlafen.global.ObjectArrayList distinctColumns = new com.dorlafen.global.ObjectArrayList(20);
                    com.dorlafen.global.IntList usedIdx = new com.dorlafen.global.IntList(state.columnDefs.length);
                    for (int I = 0; I < state.cells.length; I++) {
						int[] tmp = resolveSlot(state.cells, I, state, 33);
						int lastIdx = 0;
						if (tmp[0] == -2147483548) {
							lastIdx = 1;
						}
						if (tmp[0] == -2147483546) {
							lastIdx = 1;
						}
						if (tmp[lastIdx] == -2147483544) {
							tmp[lastIdx] = 0;
						} else if (tmp[lastIdx] == -2147483543) {
							int width = state.columnDefs.length;
							if (width == 1) {
								tmp[lastIdx] = width - 1;
							} else {
								tmp = new int[] {width - 2, width - 1};
							}
						}
						if (tmp[lastIdx] == -2147483545) {
                    		nullIndexes.add(I);
						} else {
							for (int J = lastIdx; J < tmp.length; J++) {
								if (!usedIdx.contains(tmp[J])) {
                        			usedIdx.add(tmp[J]);
								}
							}
                			// The scan stops once every FROM item is used.
                			if (usedIdx.size() == state.columnDefs.length) {
								break;
							}
						}
					}
					for (int I = 0; I < usedIdx.size(); I++) {
						AbstractExpression expr = state.columnDefs[usedIdx.get(I)];
                        int columnBase = distinctColumns.size();
    					for (int J = 0; J < expr.getColumnCount(); J++) {
    						ColumnFactory sel = expr.columnAt(J);
    						if (!sel.isLob()) {
                                com.valsalia.data.DbValue ref = new com.valsalia.data.DbValue(sel.getNameKey());
    							ref.setValue(sel);
                                distinctColumns.add(ref);
                                // On a primary key or unique column, the columns added before it
                                // for this item are removed, leaving it as the item's only key.
                                if (sel.isPrimaryKey() || sel.isUnique()) {
                                    if (distinctColumns.size() - 1 > columnBase) {
                                        distinctColumns.removeRange(columnBase, distinctColumns.size() - 1);
                                    }
                                    break;
                                }
    						}
    					}
    				}
					// Walking select items from the end and inserting each at 0 leaves them in
					// select order at the front.
					for (int I = state.cells.length - 1; I >= 0; I--) {
                        int tmp = distinctColumns.indexOf(state.cells[I]);
    					if (tmp >= 0) {
							distinctColumns.insertAt(0, distinctColumns.removeAt(tmp));
						}
					}
                    keys = distinctColumns.toArray();
				} else {
                    com.dorlafen.global.ObjectArrayList distinctColumns = new com.dorlafen.global.ObjectArrayList(20);
					for (int I = 0; I < state.cells.length; I++) {
						if (state.nullMask == null || !state.nullMask[I]) {
                            if (distinctColumns.indexOf(state.cells[I]) < 0) {
                                distinctColumns.add(state.cells[I]);
                            }
						}
					}
    				if (distinctColumns.size() > 0) {
						keys = distinctColumns.toArray();
					}
				}
				if (keys != null) {
					sort1 = new IntIntMap(keys.length);
					collectSelectItems(keys, state, sorter, sets, sort1);
				}
			}
			IntIntMap sort2 = null;
			if (builder.groupColumns != null) {
				sort2 = new IntIntMap(builder.groupColumns.size());
				collectGroupBy(builder.groupColumns, state, sorter, sets, sort2);
			}
			IntIntMap sort3 = null;
			if (builder.groupBy != null) {
				sort3 = new IntIntMap(builder.groupBy.size());
				collectOrderBy((com.dorlafen.global.BaseList) builder.groupBy, state, sorter,
					(com.dorlafen.global.BaseList) sets, sort3);
			}
			// mergeSets gives the table order for the sort stages, with connected tables adjacent.
			sorter.indexes = mergeSets(sets);
			if (sort1 != null) {
				// Row keys with no usable items limit the result to one row.
				if (sort1.size() == 0) {
					limit = 1;
				} else {
					sorter.resultSpec = filterIndexes(sort1, sorter.indexes);
				}
			}
			if (sort2 != null) {
				sorter.keyGroups = filterIndexes(sort2, sorter.indexes);
			}
			if (sort3 != null) {
				sorter.orderMap = filterIndexes(sort3, sorter.indexes);
			}
		}
		// values holds column references used outside aggregates in aggregated items; each must
		// equal a key or GROUP BY item, else 270336.
		if (state.values.size() == 0 ||
			state.nullMask == null && (sorter == null ||
				sorter.selectExprs == null && sorter.groupExprs == null)) {
			state.values = null;
		} else {
			int I = 0;
			if (sorter != null && (sorter.selectExprs != null || sorter.groupExprs != null)) {
				for (I = 0; I < state.values.size(); I++) {
					if (!containsGroupKey(state.values.get(I), sorter)) {
						break;
					}
				}
			}
			if (I < state.values.size()) {
				throw com.dorlafen.global.ErrorFactory.create("The column " + state.values.get(I) + " can't calculate since it's not a distinct or group by column.",
					270336);
			}
		}

		if (sorter != null) {
			// Rollup settings apply only to an aggregated query with GROUP BY keys, and then at
			// most 30 GROUP BY items are allowed (40960).
			if (builder.ascending != null && state.nullMask != null && sorter.keyGroups != null) {
				sorter.rollup = builder.ascending;
				if (sorter.rollup != null && sorter.groupExprs.length > 30) {
					throw com.dorlafen.global.ErrorFactory.create("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
				}
			}
			sorter.prepare();
			// With one table and a lone ORDER BY item, the table's matchIndex for opcode 1093 is
			// asked; when positive, ordering is done by a ColumnCondition and the order stage
			// dropped. defaultWidth is 81 or 80 from the item's flag, and prefixChar is set to the
			// opcode.
			if (sorter.indexes.length <= 1) {
				if (sorter.orderExprs != null && sorter.orderExprs.length == 1 &&
					sorter.groupExprs == null && sorter.selectExprs == null) {
					String columnName = toSqlText(state.columnDefs[0], sorter.orderExprs[0]);
					if (state.columnDefs[0].matchIndex(1093, columnName,
						new Object[] {sorter.orderExprs[0], state.handle.config}) > 0) {
						ParamBinding fb;
						if (opt.params == null) {
							com.valsalia.data.RowSource help1 = new com.valsalia.data.RowSource(1093, sorter.orderExprs[0],
								sorter.orderFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ObjectArrayList tmp = new com.dorlafen.global.ObjectArrayList(1);
                            tmp.add(help1);
							fb = createPlan(tmp, state, false, index);
							if (fb.primaryCache == null || fb.primaryCache[0] == null) {
								fb = null;
							}
							if (fb != null && fb.primaryCache[0][0] != null) {
								opt = fb;
								ColumnCondition discardd = (ColumnCondition) opt.params[0];
								sorter.orderExprs = null;
								sorter.orderMap = null;
								discardd.defaultWidth = sorter.orderFlags[0] ? 81 : 80;
								discardd.prefixChar = 1093;
							}
						} else if (opt.primaryCache != null && opt.primaryCache[0] != null && opt.primaryCache[0][0] != null) {
							// With existing primary conditions, exactly one whose column name
							// matches is reused and moved to the front; two matches leave
							// everything unchanged.
							int idx = -1;
							for (int J = 0; J < opt.primaryCache[0][0].length; J++) {
								if (((ColumnCondition) opt.params[opt.primaryCache[0][0][J]]).columnName.equals(columnName)) {
									if (idx >= 0) {
										idx = -1;
										break;
									}
									idx = J;
								}
							}
							if (idx >= 0) {
								sorter.orderExprs = null;
								sorter.orderMap = null;
								ColumnCondition discardd = (ColumnCondition) opt.params[opt.primaryCache[0][0][idx]];
								discardd.defaultWidth = sorter.orderFlags[0] ? 81 : 80;
								discardd.prefixChar = 1093;
								if (idx != 0) {
									int tmp = opt.primaryCache[0][0][idx];
									opt.primaryCache[0][0][idx] = opt.primaryCache[0][0][0];
									opt.primaryCache[0][0][0] = tmp;
								}
							}
						}
					}
				} else if (sorter.selectExprs != null && sorter.selectExprs.length == 1 &&
					sorter.groupExprs == null && sorter.orderExprs == null && state.cursor == null &&
					state.columnDefs[0] instanceof CursorResultSet) {
					com.valsalia.data.RowSource help1;
					ParamBinding fb;
					String columnName = toSqlText(state.columnDefs[0], sorter.selectExprs[0]);
					Object[] parameters = new Object[] {sorter.selectExprs[0], state.handle.config};
					if (state.columnDefs[0].matchIndex(1091, columnName,
						parameters) > 0) {
						int tmp = KeyDescriptor.typeCodeOf(state.columnDefs[0].matchIndex(1091, columnName, parameters));
						if (opt.params == null) {
							help1 = new com.valsalia.data.RowSource(tmp, sorter.selectExprs[0],
								sorter.selectFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ObjectArrayList tmp1 = new com.dorlafen.global.ObjectArrayList(1);
                            tmp1.add(help1);
							fb = createPlan(tmp1, state, false, index);
							if (fb.primaryCache == null || fb.primaryCache[0] == null) {
								fb = null;
							}
							if (fb != null && fb.primaryCache[0][0] != null) {
								opt = fb;
								ColumnCondition discardd = (ColumnCondition) opt.params[0];
								sorter.selectExprs = null;
								sorter.resultSpec = null;
								discardd.defaultWidth = sorter.selectFlags[0] ? 81 : 80;
								discardd.prefixChar = tmp;
							}
                        } else if (opt.primaryCache != null && opt.primaryCache[0] != null && opt.primaryCache[0][0] != null &&
							tmp == 1093) {
							int idx = -1;
							for (int J = 0; J < opt.primaryCache[0][0].length; J++) {
								if (((ColumnCondition) opt.params[opt.primaryCache[0][0][J]]).columnName.equals(columnName)) {
									if (idx >= 0) {
										idx = -1;
										break;
									}
									idx = J;
								}
							}
							if (idx >= 0) {
								sorter.selectExprs = null;
								sorter.resultSpec = null;
								ColumnCondition discardd = (ColumnCondition) opt.params[opt.primaryCache[0][0][idx]];
								discardd.defaultWidth = sorter.selectFlags[0] ? 81 : 80;
								discardd.prefixChar = tmp;
								if (idx != 0) {
									int swap = opt.primaryCache[0][0][idx];
									opt.primaryCache[0][0][idx] = opt.primaryCache[0][0][0];
									opt.primaryCache[0][0][0] = swap;
								}
							}
						}
					}
				}
			}
			// A GroupSpec left with no select, group or order items is dropped.
			if (com.valsalia.data.RowUtil.isEmpty(sorter.selectExprs) && com.valsalia.data.RowUtil.isEmpty(sorter.groupExprs) &&
				com.valsalia.data.RowUtil.isEmpty(sorter.orderExprs)) {
				sorter = null;
			}
		}

		// Distinct ends up true when cols is 6, the query aggregates, or it has GROUP BY items.
		if (!Distinct && (cols == 6 || state.nullMask != null || sorter != null && sorter.groupExprs != null)) {
			Distinct = true;
		}
		short fetchMode = 100;
		// rightOperand as a Number lowers limit; as an array its first element sets fetchMode.
		if (builder.rightOperand != null) {
			if (builder.rightOperand instanceof Number) {
				int rowCount = ((Number) builder.rightOperand).intValue();
				if (limit > rowCount) {
					limit = rowCount;
				}
			} else if (builder.rightOperand instanceof Object[]) {
				fetchMode = ((Number) ((Object[]) builder.rightOperand)[0]).shortValue();
			}
		}
		Object[] range = null;
		// Numeric range values set offset and limit now; non-numeric ones stay in range and are
		// resolved for evaluation at run time. Example: range [5, 10] gives offset 5, limit 10 and
		// range null.
		if (builder.limitArgs != null) {
			range =
				new Object[] {
					builder.limitArgs[0], builder.limitArgs[1]};
			if (range[0] instanceof Number) {
				if (offset < ((Number) range[0]).intValue()) {
					offset = ((Number) range[0]).intValue();
				}
				range[0] = null;
			}
			if (range[1] instanceof Number) {
				if (limit > ((Number) range[1]).intValue()) {
					limit = ((Number) range[1]).intValue();
				}
				range[1] = null;
			}
			if (range[0] == null && range[1] == null) {
				range = null;
			} else {
				resolveReferences((Object) range, (ResourceHolder) state);
			}
		}

		boolean lazyFetch = false;
		// lazyFetch follows the enclosing select's node without FROM items or when aggregating
		// inside one, is true for a plain query, and stays off for INTO variables (where limit is
		// capped at 2, enough to see a second row) and for cacheable plans.
		if (state.columnDefs.length == 0) {
			if (hasSelectBody(state)) {
				IndexedQueryState body = getSelectBody(state);
				lazyFetch = body.source.children[body.index].lazyFetch;
			}
		} else if (cacheVars != null) {
			if (limit > 2) {
				limit = 2;
			}
		} else if (state.nullMask == null) {
			lazyFetch = true;
		} else if (hasSelectBody(state)) {
			IndexedQueryState body = getSelectBody(state);
			lazyFetch = body.source.children[body.index].lazyFetch;
		}

		if (cacheable) {
			lazyFetch = false;
		}

		// Unless config.flags is exactly 4096, every primary ColumnCondition is marked resolved.
		if (opt.primaryCache != null && state.handle.config.flags != 4096) {
			for (int I = 0; I < opt.primaryCache.length; I++) {
				if (opt.primaryCache[I] != null) {
					for (int J = 0; J < opt.primaryCache[I].length; J++) {
						if (opt.primaryCache[I][J] != null) {
							for (int K = 0; K < opt.primaryCache[I][J].length; K++) {
                                ((ColumnCondition) opt.params[opt.primaryCache[I][J][K]]).resolved = true;
							}
						}
					}
				}
			}
		}
		PlanExecutor result =
			new PlanExecutor(
				state,
				cacheVars,
				builder.outFile,
				opt,
				hLink,
				readOrder,
				shiftIdx,
				sorter,
				Distinct,
				builder.type == 66,
				offset,
				limit,
				range,
				fetchMode,
				lazyFetch);
		// A lone aggregate of kind 3 with no argument as the only select item, with no diagonal
		// secondary conditions and no primary diagonal conditions on tables after the first, lets
		// the plan run as singleRow.
		if (state.nullMask != null && state.nullMask.length == 1 &&
			(sorter == null || sorter.selectExprs == null && sorter.groupExprs == null)) {
            Aggregate tmp = (Aggregate) state.cursor.get(0);
			boolean okay = tmp.getKind() == 3 &&
				tmp.getArgument() == null && (tmp == state.cells[0] ||
				state.cells[0] instanceof com.valsalia.data.DbValue && tmp == ((com.valsalia.data.DbValue) state.cells[0]).getValue());
			if (okay) {
				for (int I = 0; I < state.columnDefs.length; I++) {
					for (int J = 0; J < state.columnDefs.length; J++) {
						if (opt.secondaryCache[I][I] != null) {
							okay = false;
							break;
						}
					}
				}
			}
			if (okay) {
				for (int I = 1; I < state.columnDefs.length; I++) {
					for (int J = 0; J < state.columnDefs.length; J++) {
						if (opt.primaryCache[I][I] != null) {
							okay = false;
							break;
						}
					}
				}
				result.singleRow = okay;
			}
		}
		return result;
	}

	private static final boolean containsGroupKey(Object o, GroupSpec sorter)
	{
		// Compared with equals against the select keys and then the GROUP BY items.
		if (sorter.selectExprs != null) {
			for (int I = 0; I < sorter.selectExprs.length; I++) {
				if (o.equals(sorter.selectExprs[I])) {
					return true;
				}
			}
		}
		if (sorter.groupExprs != null) {
			for (int I = 0; I < sorter.groupExprs.length; I++) {
				if (o.equals(sorter.groupExprs[I])) {
					return true;
				}
			}
		}
		return false;
	}

  // ---- formerly ColumnKeys.8.java ----

    private static com.valsalia.sql.common.BaseResultSet executeSetQuery(boolean forward, PlanExecutor plan, ScheduledTask cursor, JdbcStatement statement, int maxRow, int fetchSize, boolean executedQuery, ConnectionConfig source) throws SQLException
    {
        // The first query runs first. Without an ORDER BY spec and with only operator 1012, the
        // results are chained in a CombinedResultSet and nothing is buffered.
        com.valsalia.sql.common.BaseResultSet result = executeSelect(forward, plan.queries[0], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
        if(plan.connectBy == null)
        {
            int i = 0;
            for(; i < plan.operators.length && plan.operators[i] == 1012; i++);
            if(i == plan.operators.length) // every operator is 1012: the results are simply chained
            {
                for(i = 1; i < plan.queries.length; i++)
                {
                    com.valsalia.sql.common.BaseResultSet result1 = executeSelect(forward, plan.queries[i], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
                    result = new CombinedResultSet(result, result1);
                }
                return result;
            }
        }
        // Otherwise every row goes into a SpillList and each further query's result is merged by
        // its operator. Sorting is asked for the first operator and after any operator that
        // isSupportedTypeCode rejects.
        SpillList list = createResultBuffer(result, source);
        for(int i = 1; i < plan.queries.length; i++)
        {
            com.valsalia.sql.common.BaseResultSet rs1 = executeSelect(forward, plan.queries[i], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
            switch(plan.operators[i - 1])
            {
                case 1011:
                    insertMissing(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charSet);
                    break;
                case 1012:
                    fillResultBuffer(list, rs1);
                    break;
                case 1013:
                    retainMatching(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charSet);
                    break;
                case 1014:
                    retainAllMatching(list, rs1, cursor, source.charSet);
                    break;
                case 1015:
                    removeMatching(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charSet);
                    break;
                case 1016:
                    removeAllMatching(list, rs1, cursor, source.charSet);
                    break;
                default:
                    break;
            }
            rs1.close();
        }
        if(plan.connectBy != null)
        {
            // The ORDER BY spec sorts the merged list before it is wrapped in a CachedResultSet
            // with the first result's columns, statement and warnings.
            ByteArrayUtil.sort(list, 0, list.size(), plan.connectBy.orderMap, plan.connectBy.orderFlags, source.charSet);
            cursor.checkCancel();
        }
        com.valsalia.sql.common.Column[] columns = result.getColumns();
        com.valsalia.sql.common.CachedResultSet result0 = new com.valsalia.sql.common.CachedResultSet(columns, list, source.charSet);
        result0.setStatement(result.getStatement());
        if(result.getWarnings() != null)
        {
            result0.addWarning(result.getWarnings());
        }
        result.close();
        return result0;
    }

    private static SpillList createResultBuffer(com.valsalia.sql.common.BaseResultSet result, ConnectionConfig source) throws SQLException
    {
        SpillList list = new SpillList(null, source, null);
        fillResultBuffer(list, result);
        return list;
    }

    private static void fillResultBuffer(SpillList list, com.valsalia.sql.common.BaseResultSet result) throws SQLException
    {
        // Each current row is copied before it is stored.
        while(result.next())
        {
            list.add(ByteArrayUtil.copy(result.getCurrentRow()));
        }
    }

    protected static com.valsalia.sql.common.BaseResultSet executeSelect(boolean forward, PlanExecutor plan, ScheduledTask list1, JdbcStatement statement, int fetchSize, int scrollResultSet, boolean pooledResource, boolean pooledCache, ConnectionConfig source) throws SQLException
    {
        // rowLimit starts as the row cap, or 0 with pooledResource.
        int rowLimit = pooledResource ? 0 : fetchSize;
        if(pooledResource)
        {
            rowLimit = 0;
        }
        // When offset or limit is 0, both are reset and rowLimit becomes 0; otherwise an unset
        // rowLimit means no cap.
        if(plan.offset == 0 || plan.limit == 0)
        {
            plan.offset = 0;
            plan.limit = 0;
            rowLimit = 0;
        }
        else if(rowLimit == 0)
        {
            rowLimit = Integer.MAX_VALUE;
        }
        int forCacheMod = plan.rowLimit;
        int manipulationCount = plan.limit;
        // Range values computed at run time can only raise the start (plan.rowLimit) or lower the
        // row count (plan.limit).
        if(plan.bounds != null)
        {
            if(plan.bounds[0] != null)
            {
                Object o = TypeConverter.convert(4, plan.bounds[0], source.flags, source.charSet);
                if(o instanceof Number)
                {
                    int i = ((Number)o).intValue();
                    if(i > forCacheMod)
                    {
                        forCacheMod = i;
                    }
                }
            }
            if(plan.bounds[1] != null)
            {
                Object o = TypeConverter.convert(4, plan.bounds[1], source.flags, source.charSet);
                if(o instanceof Number)
                {
                    int i = ((Number)o).intValue();
                    if(i < manipulationCount)
                    {
                        manipulationCount = i;
                    }
                }
            }
        }
        // A smaller row count caps rowLimit, except when the plan has a sort spec in connectBy.
        if(manipulationCount < rowLimit && plan.connectBy == null)
        {
            rowLimit = manipulationCount;
        }
        if(plan.queries != null) // combined queries
        {
            return executeSetQuery(forward, plan, list1, statement, fetchSize, scrollResultSet, pooledResource, source);
        }
        QueryState query = plan.root;

        applyToColumns(forward, query, list1, statement, fetchSize, scrollResultSet, source);
        // Without FROM items a single row of evaluated select items is returned; aggregates are
        // finished first, a lone column whose label is its name is relabelled Expression, and INTO
        // variables receive the values.
        if(query.columnDefs.length == 0 && !pooledCache)
        { // no tables: a single row of evaluated expressions
            com.valsalia.sql.common.Column[] columns = ColumnFactory.createColumns(query.cells, source.charSet);
            if(columns.length == 1 && columns[0].getLabel() == columns[0].getName())
            {
                columns[0].setLabel("Expression");
            }
            if(query.nullMask != null)
            {
                for(int i = 0; i < query.cursor.size(); i++)
                {
                    ((Aggregate)query.cursor.get(i)).finish(source.flags, source.charSet);
                }
            }
            Object[] objects = new Object[columns.length];
            for(int i = 0; i < columns.length; i++)
            {
                objects[i] = RowUtil.convert(query.cells[i], source.flags, source.charSet);
            }
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(objects);
            com.valsalia.sql.common.CachedResultSet result = new com.valsalia.sql.common.CachedResultSet(columns, rows, source.charSet);
            result.setStatement(statement);
            if(plan.intoVars != null)
            {
                for(int i = 0; i < objects.length; i++)
                {
                    plan.intoVars[i].setValue(TypeConverter.convert(plan.intoVars[i].getTypeCode(), objects[i], source.flags, source.charSet));
                }
            }
            return result;
        }

        for(int i = 0; i < query.columnDefs.length; i++) // join
        {
            AbstractExpression t = query.columnDefs[i];
            // Subqueries are prepared with rowLimit only when the plan has no conditions.
            if(t instanceof JoinTable)
            {
                ((JoinTable)t).prepareCursors(plan.paramBinding.params == null ? rowLimit : Integer.MAX_VALUE, list1, source);
            }
        } // join

        AbstractRowCache list2 = null;
        boolean paging = plan.cacheable;
        try
        {
            // resolve reports false when the conditions cannot be resolved for this run; a
            // singleRow plan then still returns its one aggregate row with no cap, and other plans
            // get a small empty list.
            boolean validatedFilters = plan.paramBinding.resolve(plan.root, source);
            ObjectArrayList list3;
            if(validatedFilters)
            {
                if(query.nullMask != null)
                {
                    if(plan.connectBy != null && !RowUtil.isConstant(plan.connectBy.selectExprs))
                    {
                        list3 = new ObjectArrayList(50); // can be more than 1-row
                    }
                    else
                    {
                        list3 = new ObjectArrayList(1);
                    }
                }
                else if(rowLimit != Integer.MAX_VALUE)
                {
                    list3 = new ObjectArrayList(rowLimit > 2000 ? 500 : rowLimit);
                }
                else
                {
                    list3 = new ObjectArrayList(300);
                }
            }
            else if(plan.singleRow)
            {
                list3 = new ObjectArrayList(1);
                paging = false;
                rowLimit = 0;
            }
            else
            {
                list3 = new ObjectArrayList(10);
            }
            // An extra slot holds each row's position when paging outside singleRow or for
            // hierarchical output.
            Object[] objects = new Object[query.cells.length
                    + ((paging && !plan.singleRow || plan.nested != null) ? 1 /* resultRow */ : 0)];

            if(plan.intoIndexes != null)
            {
                for(int i = 0; i < plan.intoIndexes.length; i++)
                {
                    objects[plan.intoIndexes[i]] = RowUtil.convert(query.cells[plan.intoIndexes[i]], source.flags, source.charSet);
                }
            }

            if(validatedFilters) // scroll cursor
            {
                int maxRows1 = scrollResultSet;
                if(plan.nested != null)
                {
                    maxRows1 = rowLimit;
                }
                if(query.columnDefs.length == 0)
                {
                    maxRows1 = Integer.MAX_VALUE;
                }
                // Without a sort spec a ConnectByNode walks the tables row by row; with one a
                // ResultCursor reads from the built writer, whose building is deferred under
                // pooledCache.
                if(plan.connectBy == null)
                {
                    ConnectByNode result1 = new ConnectByNode(plan, query, objects, rowLimit, maxRows1);
                    list2 = result1;
                    result1.order = plan.order;
                    result1.cursors = new SequenceCursor[query.columnDefs.length][query.columnDefs.length];
                }
                else
                {
                    ResultCursor result2 = new ResultCursor(plan, query, objects, rowLimit, maxRows1, source.flags);
                    list2 = result2;
                    if(pooledCache)
                    {
                        result2.sourceRef = new KeyValuePair(plan.paramBinding, plan.connectBy);
                    }
                    else
                    {
                        rebuildCursor(result2, plan.paramBinding, query.columnDefs, plan.connectBy, result2.rowCursor, list1, rowLimit, source);
                    }
                }
                // start rows are skipped and at most end rows read, so capacity is cut to end.
                list2.start = forCacheMod;
                list2.end = manipulationCount;
                list2.offset = plan.offset;
                if(list2.capacity > list2.end)
                {
                    list2.capacity = list2.end;
                }
            } // scroll cursor

            ConfigurableSource result = new ConfigurableSource(list1, statement, query.columnDefs, query.children, query.cells, list3, plan.mode, source);
            result.setCursor(list2, plan.nested == null);
            if(!pooledCache)
            {
                result.prepare();
            }

            if(!paging || plan.nested != null)
            {
                if(validatedFilters)
                {
                    if(list2 instanceof ConnectByNode)
                    {
                        ConnectByNode c = (ConnectByNode)list2;
                        // A flattened count multiplies each level's row count, stopping at the
                        // last table or once the product is 0, and returns it as one row.
                        if(plan.flatten && (source.strict || plan.root.handle.config.dialect != 2))
                        {
                            int n = 1, i = 0;
                            while(n > 0)
                            {
                                if(c.cursors[i][i] == null)
                                {
                                    n *= query.columnDefs[i].countRows(true);
                                }
                                else
                                {
                                    n *= c.cursors[i][i].getCount();
                                }
                                if(i == query.columnDefs.length - 1)
                                {
                                    break;
                                }
                                evaluateAll(c.cursors, ++i, c.binding, query.columnDefs, list1, 1003, rowLimit, source);
                            }
                            list3.add(new Object[]{new Integer(n)});
                        }
                        else
                        {
                            // start rows are skipped before collecting, unless hierarchical output
                            // trims them afterwards.
                            if(list2.start != 0 && plan.nested == null)
                            {
                                runLevelLoop(list2.start, query.columnDefs, query.cells, list1, c, list2.capacity, source);
                            }
                            collectRows(query.columnDefs, query.cells, list3, list1, c, list2.capacity, list2.nullFlags != null && list2.extra == null, source);
                        }
                    }
                    else
                    {
                        ResultCursor result3 = (ResultCursor)list2;
                        if(list2.start != 0 && plan.nested == null)
                        {
                            skipRows(list2.start, query.columnDefs, result3.indexes, result3.cursorState, list2.extra, source);
                        }
                        collectPlainRows(query.columnDefs, query.cells, list3, list1, result3, list2.capacity, list2.nullFlags != null && list2.extra == null, source);
                    }
                }
                if(plan.nested != null)
                {
                    // The collected rows are moved out and list3 is rebuilt. A row is kept only if
                    // the first expression can seek to its row pointer, and it is followed at once
                    // by the rows that connectByRecurse adds for it.
                    ObjectArrayList list6 = new ObjectArrayList();
                    list6.addAll(list3);
                    list3.clear();
                    AbstractExpression t = query.columnDefs[0];
                    for(int i = 0; i < list6.size(); i++)
                    {
                        Object[] row = (Object[])list6.get(i);
                        // Each kept row starts a fresh visited set at level 2, so a cycle check
                        // covers one root's subtree.
                        if(t.moveToRowBytes(((RowIdentifier)row[query.cells.length]).rowId))
                        {
                            list3.add(row);
                            ObjectHashtable map = new ObjectHashtable();
                            connectByRecurse(plan.nested, map, 2, RowUtil.convert(plan.nested.initial, source.flags, source.charSet), t, query.cells, list3, list1, rowLimit, source);
                        }
                    }
                    if(list2.start > 0) // trim leading rows
                    {
                        list3.removeRange(0, Math.min(list2.start, list3.size()));
                    }
                    if(list2.end < list3.size()) // trim trailing rows
                    {
                        list3.removeRange(list2.end, list3.size());
                    }
                }
                if(plan.intoVars != null)
                { // INTO variables accept a single row only
                    if(list3.size() == 1)
                    {
                        for(int i = 0; i < objects.length; i++)
                        {
                            plan.intoVars[i].setValue(TypeConverter.convert(plan.intoVars[i].getTypeCode(), objects[i], source.flags, source.charSet));
                        }
                    }
                    else if(list3.size() > 1)
                    {
                        throw ErrorFactory.create("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }

            if(paging)
            {
                // When paging without forward mode, the tables and sub-selects are dropped and cannot
                // be used again on this query.
                if(forward)
                {
                    result.forward = forward;
                }
                else // release the tables and sub-selects
                {
                    query.columnDefs = null;
                    query.children = null;
                }
            }
            else
            {
                result.detach();
            }

            result.ready();
            return result;
        }
        finally
        {
            // Without paging, the row source is released once the result is built; with paging the
            // result keeps it.
            if(!paging && list2 != null)
            {
                list2.release();
            }
        }
    }

    protected static SequenceCursor[] solveSearch(int type, AbstractExpression[] children, ParamBinding pb, ScheduledTask list1, int maxRows, ConnectionConfig source) throws SQLException
    {
        // Collects, for each child table, the row ids of joined rows that pass the plan, up to
        // maxRows rows. Types 1001 and 1004 also record rows when a level is exhausted and its
        // tracker is ready; 1002 and 1004 add a second pass over table 1 against level 0.
        int len = children.length;
        SequenceCursor[][] result1 = new SequenceCursor[len][len];
        ExecutableCommand[] list2 = new ExecutableCommand[len];
        CommandVisitor[] sorter = new CommandVisitor[len];
        for(int i = 0; i < len; i++)
        {
            // Children whose row ids are 4-byte row numbers collect into an IntList-backed index,
            // and all others into an IntVector-backed column of their row ids' bytes.
            if(children[i].getWidth() == 4)
            {
                list2[i] = new BitSetIndex(new IntList(200), false, 0);
                sorter[i] = new RowCountTracker();
            }
            else
            {
                list2[i] = new BinaryColumn(new IntVector(200), false, 0);
                sorter[i] = new BinaryVisitor();
            }
        }
        int docid = 0;
        evaluateAll(result1, docid, pb, children, list1, type, maxRows, source);
        initTable(children[docid], result1[docid][docid]);
        boolean pre = type == 1001 || type == 1004;
        boolean post = type == 1002 || type == 1004;
        while(list2[0].getCount() < maxRows)
        { // collect row indexes
            if(checkRow(children[docid], result1[docid][docid], 1))
            {
                if(isSelfJoinable(docid, children, pb, result1[docid][docid], source.strict, source))
                {
                    sorter[docid].execute(children[docid]);
                    if(docid == children.length - 1)
                    {
                        for(int i = 0; i < children.length; i++)
                        {
                            list2[i].process(sorter[i]);
                        }
                    }
                    else
                    {
                        ++docid;
                        sorter[docid].reset();
                        evaluateAll(result1, docid, pb, children, list1, type, maxRows, source);
                        initTable(children[docid], result1[docid][docid]);
                    }
                }
            }
            else
            {
                if(docid == 0)
                {
                    break;
                }
                if(pre)
                {
                    if(docid > 0)
                    {
                        if(sorter[docid].isReady())
                        {
                            for(int i = 0; i < children.length; i++)
                            {
                                list2[i].process(sorter[i]);
                            }
                        }
                    }
                }
                --docid;
            }
            list1.checkCancel();
        } // while collect row indexes

        if(post)
        {
            sorter[0].reset();
            Object var = list2[1].getValue();
            initTable(children[1], result1[1][0]);
            while(list2[0].getCount() < maxRows && checkRow(children[1], result1[1][0], 1))
            {
                if(isJoinable(0, 1, children, pb, result1[1][0], source.strict, source))
                {
                    // A row of table 1 is added only when apply returns a negative value for the
                    // ids already collected.
                    if(list2[1].apply(var, children[1]) < 0)
                    {
                        sorter[1].execute(children[1]);
                        for(int i = 0; i < children.length; i++)
                        {
                            list2[i].process(sorter[i]);
                        }
                    }
                }
                list1.checkCancel();
            }
        }

        return list2;
    }

    protected static DataStoreRow prepareQuery(DeleteStatement node, ResourceHolder context, int dbms, ConnectionConfig source) throws SQLException
    {
        // A DELETE works on one updatable table at position 0, with conditions from keyValues
        // planned without reordering.
        context.columnDefs = new ParamEncoder[]{context.handle.connection.getUpdatableTable(node.type, node.table, 3, dbms, true)};
        registerTableRef(context.cache, context.columnDefs[0], 0);

        resolveColumns(null, node, context, dbms, source);

        ParamBinding pb = createPlan(node.keyValues, context, false, 0);
        // Conditions usable at table 0 level 0 are marked resolved.
        int[] result = pb.primaryCache[0][0];
        if(result != null)
        {
            for(int i = 0; i < result.length; i++)
            {
                ((ColumnCondition)pb.params[result[i]]).resolved = true;
            }
        }
        return new DataStoreRow(context, pb);
    }

    protected static int executeUpdateCount(boolean forward, DataStoreRow query, ScheduledTask list1, JdbcStatement statement, ConnectionConfig source) throws SQLException
    {
        BaseResultSet source0 = (BaseResultSet)((ResourceHolder) query.state).columnDefs[0];
        applyToColumns(forward, ((ResourceHolder) query.state), list1, statement, statement.getMaxRows(), statement.getFetchSize(), source);
        int updateCount = 0;
        // No row is visited when resolving the plan reports false, so the count stays 0.
        if(query.cursor.resolve(((ResourceHolder) query.state), source))
        {
            LobLocator list2 = findSingleResult(source0, query.cursor, source.flags);
            initTable(source0, list2);
            while(checkRow(source0, list2, 1))
            {
                // Only rows that match and that seekCurrent deletes are counted.
                if(isSelfJoinable(0, ((ResourceHolder) query.state).columnDefs, query.cursor, list2, false, source) && source0.seekCurrent(true))
                {
                    ++updateCount;
                }
                list1.checkCancel();
            }
        }
        return updateCount;
    }

    protected static ResultSetState prepareBatchUpdate(UpdateStatement query, ResourceHolder context, int dbms, ConnectionConfig source) throws SQLException
    {
        // The first table is the updatable target; the other FROM items are bound after it, and
        // under dialect 7 from the end. Example: with 3 items, item 1 goes to slot 2.
        ParamEncoder result = context.handle.connection.getUpdatableTable(query.type, (ConnectionProperties)query.tables.get(0), 3, dbms, true);
        context.columnDefs = new AbstractExpression[query.tables.size()];
        context.columnDefs[0] = result;
        registerTableRef(context.cache, result, 0);
        for(int i = 1; i < context.columnDefs.length; i++) // bind the joined tables
        {
            bindFromItem(query.type, context.columnDefs, context.handle.config.dialect != 7 ? i : context.columnDefs.length - i, query.tables.get(i), context, 6, dbms, source);
        }
        BaseResultSet source0 = null;
        // Only a result set whose table holds its index map is passed on, and only then is the
        // binding attached.
        if(result instanceof BaseResultSet && ((BaseResultSet)result).isUpdatable())
        {
            source0 = (BaseResultSet)result;
        }
        resolveColumns(source0, query, context, dbms, source);

        bindColumns(context, context, dbms, source);

        boolean hasJoin = false;
        for(int i = 0; i < context.columnDefs.length; i++)
        {
            AbstractExpression t = context.columnDefs[i];
            if(t instanceof JoinTable)
            {
                JoinTable n = (JoinTable)t;
                if(query.tableRef == null)
                {
                    query.tableRef = new ObjectArrayList(5);
                }
                n.resolveJoin(query.tableRef);
                hasJoin = true;
            }
        }
        if(hasJoin)
        {
            collectColumns(context, null, query.tableRef);
            if(query.tableRef.size() == 0)
            {
                query.tableRef = null;
            }
        }

        // A row-count condition is added for an updatable target.
        ParamBinding pb = createPlan(query.tableRef, context, false, 0);
        if(source0 != null)
        {
            addColumnRef(pb, context.columnDefs, 0);
        }

        ObjectArrayList mm = query.values;
        Object flag2 = null;
        boolean primaryVisitor = false;
        ObjectArrayList list2 = new ObjectArrayList(mm.size());
        ObjectArrayList list3 = new ObjectArrayList(mm.size());
        IntList list4 = new IntList(mm.size());
        IntList list5 = new IntList(mm.size());
        boolean isGrouped = false;
        // Each SET entry is a column list and a value. Unknown names are allowed only alone:
        // _DeletedFlag with false, or _rowid_; pseudo column -16777218 keeps its value as flag2.
        // Read-only columns and columns of other tables fail with 139264.
        for(int i = 0; i < mm.size(); i++)
        {
            Object[] pair = (Object[])mm.get(i);
            ObjectArrayList list7 = (ObjectArrayList)pair[0];
            Object v = pair[1];
            ObjectArrayList list6 = new ObjectArrayList(list7.size());
            for(int j = 0; j < list7.size(); j++)
            {
                KeyWrapper field0 = (KeyWrapper)list7.get(j);
                ColumnFactory cc = findColumnRef(field0, context);
                if(cc == null)
                {
                    if(list7.size() > 1)
                    {
                        throw ErrorFactory.create(field0 + " can not be used in update batch column list", 139264);
                    }
                    if(field0.equals("_DeletedFlag"))
                    {
                        if(!(v instanceof Boolean) || (Boolean)v)
                        {
                            throw ErrorFactory.create("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
                        }
                        primaryVisitor = true;
                    }
                    else if(!field0.equals("_rowid_"))
                    {
                        throw ErrorFactory.create("Can't find column: " + field0 + " in table " + result.getTableName(), 213249);
                    }
                }
                else
                {
                    if(cc.getSource() != result)
                    {
                        throw ErrorFactory.create(field0 + " doesn't belong to " + result, 139264);
                    }
                    else if(cc.getIndex() < 0) // pseudo column
                    {
                        if(list7.size() > 1)
                        {
                            throw ErrorFactory.create(field0 + " can not be used in update batch column list", 139264);
                        }
                        switch(cc.getIndex())
                        {
                            case -16777218:
                                flag2 = v;
                                if(flag2 == null)
                                {
                                    flag2 = Boolean.FALSE;
                                    break;
                                }
                                resolveSlot(new Object[]{flag2}, 0, context, 32);
                                break;
                            default:
                                break;
                        }
                    }
                    else if(cc.isReadOnly())
                    {
                        throw ErrorFactory.create(field0 + " is readonly, and can not be used in update batch column list", 139264);
                    }
                    else
                    {
                        list6.add(cc);
                    }
                }
            }
            if(list6.size() > 0)
            {
                // A column list matched by an array of the same size is split into one assignment
                // per column.
                if(list6.size() > 1 && v instanceof Object[]
                        && ((Object[])v).length == list6.size())
                { // (a,b,c)=(1,2,3)
                    Object[] vv = (Object[])v;
                    for(int j = 0; j < list6.size(); j++)
                    {
                        list2.add(new ColumnFactory[]{(ColumnFactory)list6.get(j)});
                        list3.add(vv[j]);
                        int[] result2 = resolveSlot(vv, j, context, 32);
                        int dateFormat = 0;
                        if(result2[0] == -2147483546)
                        {
                            dateFormat = 1;
                        }
                        // list4 collects positions of values that depend on no table, list5 the
                        // rest.
                        if(result2[dateFormat] == -2147483545)
                        {
                            list4.add(list3.size() - 1);
                        }
                        else
                        {
                            list5.add(list3.size() - 1);
                        }
                    }
                }
                else
                {
                    isGrouped |= list6.size() > 1;
                    ColumnFactory[] v1 = new ColumnFactory[list6.size()];
                    list6.copyInto(v1);
                    list2.add(v1);
                    list3.add(v);
                    int[] result2 = resolveSlot(list3, list3.size() - 1, context, 32);
                    int dateFormat = 0;
                    if(result2[0] == -2147483546)
                    {
                        dateFormat = 1;
                    }
                    if(result2[dateFormat] == -2147483545)
                    {
                        list4.add(list3.size() - 1);
                    }
                    else
                    {
                        list5.add(list3.size() - 1);
                    }
                }
            }
        }

        Object[] v2;
        // If any entry is grouped, v2 holds ColumnFactory[] arrays. Otherwise it holds single
        // ColumnFactory values, or ColumnFactory.EMPTY when there are none.
        if(isGrouped)
        {
            v2 = list2.toArray();
        }
        else
        {
            if(list2.size() == 0)
            {
                v2 = ColumnFactory.EMPTY;
            }
            else
            {
                ColumnFactory[] v1 = new ColumnFactory[list2.size()];
                for(int i = 0; i < list2.size(); i++)
                {
                    v1[i] = ((ColumnFactory[])list2.get(i))[0];
                }
                v2 = v1;
            }
        }
        Object[] v3 = list3.toArray();

        // Primary conditions for the target are marked resolved.
        int[] index = pb.primaryCache[0][0];
        if(index != null)
        {
            for(int i = 0; i < index.length; i++)
            {
                ((ColumnCondition)pb.params[index[i]]).resolved = true;
            }
        }
        return new ResultSetState(context, pb, flag2, v2, v3, list4.size() == 0 ? null : list4.toArray(), list5.size() == 0 ? null : list5.toArray(), primaryVisitor);
    }

  // ---- formerly ColumnKeys.9.java ----

	private static final int NODE_FLAG_INT24 = 1 << 2;
	private static final int NODE_FLAG_INT = 1 << 3;
	private static final int NODE_FLAG_LONG = 1 << 5;

	protected static int runSelectRows(boolean isCancelable, ResultSetState resultContext, ScheduledTask rowCursor,
			JdbcStatement statement, ConnectionConfig cfg) throws SQLException {
		// Walks the joined tables and counts target rows: a row matchRecord accepts counts and the
		// walk continues at table 0; when lastKey is set, lockRegion or tryLock may count it
		// instead.
		ResourceHolder qr = (ResourceHolder) resultContext.state;
		AbstractExpression[] columnDefs = qr.columnDefs;
		BaseResultSet baseCol = (BaseResultSet) columnDefs[0];
		int rc = 0;
		int maxRows = statement.getMaxRows();
		applyToColumns(isCancelable, qr, rowCursor, statement, statement.getMaxRows(), statement.getFetchSize(), cfg);
		// Subqueries after the target are prepared, capped at maxRows only when there are no
		// conditions.
		for (int i = 1; i < columnDefs.length; i++) {
			AbstractExpression column = columnDefs[i];
			if (column instanceof JoinTable) {
				((JoinTable) column).prepareCursors(
						resultContext.columnInfo.params == null ? maxRows : Integer.MAX_VALUE, rowCursor, cfg);
			}
		}

		if (resultContext.columnInfo.resolve(qr, cfg)) {

			Object[] fixedCols = new Object[resultContext.valueRow.length];
			// Values that depend on no table are converted once before the walk.
			if (resultContext.rowIndexes != null) {
				for (int i = 0; i < resultContext.rowIndexes.length; i++) {
					fixedCols[resultContext.rowIndexes[i]] = RowUtil.convert(
							resultContext.valueRow[resultContext.rowIndexes[i]], cfg.flags, cfg.charSet);
				}
			}
			SequenceCursor[][] tmpCursors = new SequenceCursor[columnDefs.length][columnDefs.length];
			int tableIndex = 0;
			evaluateAll(tmpCursors, tableIndex, resultContext.columnInfo, columnDefs, rowCursor,
					ResultSet.TYPE_FORWARD_ONLY, maxRows, cfg);

			initTable(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex]);

			// Depth-first walk over the joined tables; a match on the last table handles the current row.
			for (;;) {
				if (checkRow(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex], 1)) {
					// Rows are accepted regardless of hasMore() when forceAll is set, or for the
					// target table when the context is ready.
					if (isSelfJoinable(tableIndex, columnDefs, resultContext.columnInfo,
							tmpCursors[tableIndex][tableIndex], cfg.forceAll || tableIndex == 0 && resultContext.ready,
							cfg)) {
						if ((tableIndex == columnDefs.length - 1)) {

							if ((resultContext.lastValue != Column.EMPTY || resultContext.ready)
									&& baseCol.matchRecord(resultContext.lastValue, fixedCols,
											resultContext.valueRow, resultContext.rowOffsets, resultContext.ready)) {
								rc++;
								tableIndex = 0;
							}
							if (resultContext.lastKey != null) {
								// lastKey chooses the test: when it is true the row's lock
								// (lockRegion) is needed, otherwise tryLock is enough. A hit here is counted
								// only when lastValue is EMPTY, so it is not counted twice with
								// the branch above.
								boolean foundRow = RowUtil.matches(resultContext.lastKey, cfg.flags, cfg.charSet)
										? (baseCol.lockRegion(statement.connection.sessionState,
												baseCol.getBytes()) != null)
										: baseCol.tryLock(statement.connection.sessionState,
												baseCol.getBytes());
								if (foundRow && resultContext.lastValue == Column.EMPTY) {
									rc++;
								}
							}
						} else {
							tableIndex++;
							evaluateAll(tmpCursors, tableIndex, resultContext.columnInfo, columnDefs, rowCursor,
									ResultSet.TYPE_FORWARD_ONLY, maxRows, cfg);
							initTable(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex]);
						}
					}
				} else {
					if (tableIndex == 0) {
						return rc;
					} else {
						tableIndex--;
					}
				}
				rowCursor.next();
			}
		}

		return rc;
	}

	protected static int evaluateWhere(ConnectionProperties props, boolean substitute, AbstractConnection con)
			throws SQLException {

		// Opens the table and takes its header key: lockRegion when substitute, tryLock otherwise.
		// The table is closed on every path, and 1 means the lock was obtained.
		BaseResultSet driver = con.getUpdatableTable(67, props, 3, 0, true);
		boolean success;
		try {
			success = substitute ? (driver.lockRegion(con.sessionState, DefaultKeyHolder.HEADER_KEY) != null)
					: driver.tryLock(con.sessionState, DefaultKeyHolder.HEADER_KEY);
		} catch (Throwable e) {
			closeQuietly(driver, con.getConfig().lockTimeout);
			throw e;
		}
		int rc = success ? 1 : 0;
		closeQuietly(driver, con.getConfig().lockTimeout);
		return rc;
	}

	/**
	 * Builds the row set for an INSERT. Values may come from a literal list, a sub-select plan or
	 * a Parameter, and their count must equal the target column count.
	 */
	protected static RowSetData prepareInsert(boolean isCancelable, InsertStatement statement, ResourceHolder qr,
			int limit, ConnectionConfig cfg) throws SQLException {
		ParamEncoder driver = qr.handle.connection.getUpdatableTable(statement.type, statement.table, 3, 1, true);
		qr.columnDefs = new ParamEncoder[] { driver };
		registerTableRef(qr.cache, driver, 0);
		resolveColumns(null, statement, qr, limit, cfg);
		Column[] columns;
		BaseList columnIds = statement.columns;
		// Without a column list every table column is a target, in table order.
		if (columnIds == null) {
			columns = new Column[driver.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = driver.columnAt(i);
			}
		} else {
			columns = new Column[columnIds.size()];
			int hiddenCount = 0;
			for (int i = 0; i < columns.length; i++) {
				try {
					columns[i] = driver.findColumn(new KeyWrapper((String) columnIds.get(i)));
					// A lookup that leaves null makes getIdentity throw NullPointerException,
					// reported as 213249.
					if (columns[i].getIdentity() <= -16777217) {
						hiddenCount++;
					}
				} catch (NullPointerException e) {
					throw ErrorFactory
							.create("Can't find column: " + columnIds.get(i) + " in table " + driver.getTableName(),
									213249);
				}
			}

			// Columns with an identity at or below -16777217 are dropped together with their values.
			if (hiddenCount > 0) {

				for (int i = 0; i < columns.length; i++) {
					if (columns[i].getIdentity() <= -16777217 && statement.source instanceof ObjectArrayList) {
						ObjectArrayList sourceList = (ObjectArrayList) statement.source;
						if (sourceList.size() > 0
								&& sourceList.get(0) instanceof Object[]
								&& ((Object[]) sourceList.get(0)).length == columns.length) {
							// When the first row's width equals the column count, every row loses
							// its value at position i. Otherwise the list is treated as flat values
							// and loses entry i, if it exists.
							for (int r = 0; r < sourceList.size(); r++) {
								if (sourceList.get(r) instanceof Object[] && ((Object[]) sourceList.get(r)).length > i) {
									sourceList.set(r, ByteArrayUtil.removeAt((Object[]) sourceList.get(r), i));
								}
							}
						} else {
							if (sourceList.size() > i) {
								sourceList.removeAt(i);
							}

						}

						columns = ByteArrayUtil.removeAt(columns, i);

						// The loop steps back after a removal so the shifted next column is
						// checked, and stops once all hidden columns are gone.
						if (--hiddenCount > 0) {
							i--;
							continue;
						} else {
							break;
						}
					}
				}
			}

		}
		Object[][] rows = null;
		PlanExecutor cursor = null;
		Parameter source = null;
		int valueCount;
		if (statement.source instanceof ObjectArrayList) {
			ObjectArrayList paramValues = (ObjectArrayList) statement.source;
			// A flat list of several values for one column is read as one row per value. Example:
			// [1, 2, 3] becomes rows [1], [2] and [3].
			if (columns.length == 1
					&& paramValues.size() > 1
					&& !(paramValues.get(0) instanceof Object[])) {
				ObjectArrayList ve0 = new ObjectArrayList(paramValues.size());
				for (int i = 0; i < paramValues.size(); i++) {
					ve0.add(new Object[] { paramValues.get(i) });
				}

				paramValues = ve0;
			}
			// Rows must all have the first row's width; a different width stops filling and is
			// reported by the count check below.
			if (paramValues.size() > 0 && paramValues.get(0) instanceof Object[]) {
				valueCount = ((Object[]) paramValues.get(0)).length;
				if (valueCount == columns.length) {
					rows = new Object[paramValues.size()][];
					int index = 0;

					while (index < paramValues.size()) {
						if (!(paramValues.get(index) instanceof Object[])) {
							throw ErrorFactory.create(
									new StringBuffer()
											.append("Insert Grammar Error: column-identifier list must correspond "
													+ "to insert-value list, but you had missed ")
											.append(1 - columns.length).append(" column-identifier.").toString(),
									135169);
						}
						Object[] values = (Object[]) paramValues.get(index);
						if (values.length != valueCount) {
							valueCount = values.length;
							break;
						}
						rows[index] = values;
						index++;
					}
				}
			} else {
				valueCount = paramValues.size();
				if (valueCount == columns.length) {
					rows = new Object[1][valueCount];
					paramValues.copyInto(rows[0]);
				}
			}

			// Values are resolved only when the counts match.
			if (valueCount == columns.length) {
				for (int ii = 0; ii < rows.length; ii++) {
					for (int j = 0; j < valueCount; j++) {
						resolveReferences(rows[ii][j], qr);
					}
				}
			}
		} else {
			// A sub-select is planned against its own QueryState with the target table as parent;
			// a Parameter source is bound and counted as one value per column.
			if (statement.source instanceof SelectBuilder) {
				QueryState qc = new QueryState(qr);
				cursor = buildSelectPlan(0, driver, (SelectBuilder) statement.source, qc, limit, true, cfg);
				valueCount = qc.cells.length;
			} else {
				source = (Parameter) statement.source;
				source.bind(qr.handle.buffer);
				valueCount = columns.length;
			}
		}
		if (columns.length != valueCount) {
			if (columns.length > valueCount) {
				throw ErrorFactory.create(
						new StringBuffer()
								.append("Insert Grammar Error: column-identifier list must correspond to "
										+ "insert-value list, but you had missed ")
								.append(columns.length - valueCount).append(" insert-value.").toString(),
						135169);
			}

			throw ErrorFactory.create(
					new StringBuffer()
							.append("Insert Grammar Error: column-identifier list must correspond to "
									+ "insert-value list, but you had missed ")
							.append(valueCount - columns.length).append(" column-identifier.").toString(),
					135169);
		}

		return new RowSetData(qr, columns, rows, cursor, source);
	}

	private static void bindResultSet(ResultSet set, ParamEncoder source) throws SQLException {
		if (set instanceof ConfigurableSource) {
			((ConfigurableSource) set).bindColumns(source);
		} else if (set instanceof CombinedResultSet) {
			CombinedResultSet uset = (CombinedResultSet) set;
			bindResultSet(uset.first, source);
			bindResultSet(uset.second, source);
		}
	}

	protected static int insertFromSource(boolean isCancelable, RowSetData rowset, ScheduledTask rowCursor,
			JdbcStatement statement, ColumnFilter filter, ConnectionConfig cfg) throws SQLException {
		ParamEncoder driver = (ParamEncoder) ((ResourceHolder) rowset.state).columnDefs[0];
		applyToColumns(isCancelable, ((ResourceHolder) rowset.state), rowCursor, statement, statement.getMaxRows(),
				statement.getFetchSize(), cfg);
		if (rowset.rows != null) {
			// A set filter is turned into target columns: Boolean.TRUE means none, String[] names
			// columns, and int[] gives 1-based positions checked against the column count
			// (217346).
			if ((ColumnFilter.isSet(filter))) {
				Column[] columns = null;
				if (filter.spec == Boolean.TRUE) {
					columns = Column.EMPTY;
				} else {
					if (filter.spec instanceof String[]) {
						String[] names = (String[]) filter.spec;
						columns = new Column[names.length];
						for (int i = 0; i < columns.length; i++) {
							columns[i] = driver.findColumn(new KeyWrapper(names[i]));
						}
					} else {
						if (filter.spec instanceof int[]) {
							int[] indexes = (int[]) filter.spec;
							columns = new Column[indexes.length];
							for (int i = 0; i < columns.length; i++) {
								if (indexes[i] < 1 || indexes[i] > rowset.columns.length) {
									throw ErrorFactory.create(
											"Invalid column index: " + indexes[i], 217346);
								}
								columns[i] = rowset.columns[indexes[i] - 1];
							}
						}
					}
				}
				filter.spec = columns;
			}
			// All rows but the last are stored with a null filter; only the last passes filter.
			// The number of rows is returned.
			int i = 0;
			Object[] vals = new Object[rowset.rows[i].length];
			if (rowset.rows.length > 1) {
				for (; i < rowset.rows.length - 1; i++) {
					RowUtil.fillValues(rowset.rows[i], vals, cfg.flags, cfg.charSet);
					driver.prepareKey(rowset.columns, vals, null);
				}
			}
			RowUtil.fillValues(rowset.rows[i], vals, cfg.flags, cfg.charSet);
			driver.prepareKey(rowset.columns, vals, filter);
			return i + 1;
		} else {
			// A sub-select source is run and its rows inserted through probeRow; the result set is
			// closed even when inserting fails.
			if (rowset.index != null) {
				com.valsalia.sql.common.BaseResultSet rows = null;
				try {
					rows = executeSelect(isCancelable, rowset.index, rowCursor, statement, statement.getMaxRows(),
							statement.getFetchSize(), false, false, cfg);
					return driver.probeRow(rowset.columns, rows);
				} finally {
					if (rows != null) {
						try {
							rows.close();
						} catch (SQLException ignored) {
						}
						rows = null;
					}
				}
			} else {
				// Otherwise the bound parameter must hold a ResultSet of matching width, which is
				// rewound unless forward-only.
				Object o = rowset.storage.readValue(cfg.flags, cfg.charSet);
				if (o instanceof ResultSet) {
					ResultSet set = (ResultSet) o;
					int nc = set.getMetaData().getColumnCount();
					if (rowset.columns.length != nc) {
						if (rowset.columns.length > nc) {
							throw ErrorFactory.create(
									new StringBuffer()
											.append("Insert Grammar Error: column-identifier list must correspond to "
													+ "insert-value list, but you had missed ")
											.append(rowset.columns.length - nc).append(" insert-value.").toString(),
									135169);

						}

						throw ErrorFactory.create(
								new StringBuffer()
										.append("Insert Grammar Error: column-identifier list must correspond to "
												+ "insert-value list, but you had missed ")
										.append(nc - rowset.columns.length).append(" column-identifier.").toString(),
								135169);

					}
					bindResultSet(set, driver);
					if (set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
						set.beforeFirst();
					}
					return driver.probeRow(rowset.columns, set);
				}

				throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);

			}
		}
	}

	protected static int insertBatch(RowSetData rowSetData, StatementBase sourceHolder, ColumnFilter idxRef, int rows,
			Object[] vals, int[] fillsIdxs, int[] fillsSrcIdxs, ConnectionConfig cfg) throws SQLException {

		ParamEncoder driver = (ParamEncoder) ((ResourceHolder) rowSetData.state).columnDefs[0];
		int i = 0;
		try {
			Column[] columns = rowSetData.columns;
			// Rows come from the statement's parameter buffer from buffer.rowIndex on. When the
			// fill positions map column j to source j in full, each buffered row is used as it is;
			// otherwise values are copied into vals first.
			if (fillsIdxs != null) {

				com.valsalia.data.ParameterBuffer buffer = sourceHolder.buffer;
				boolean same = columns.length == fillsIdxs.length;
				if (same) {
					for (int j = 0; j < fillsSrcIdxs.length; j++) {
						if (j != fillsSrcIdxs[j]) {
							same = false;
							break;
						}
					}
				}
				if (same) {
					while (i < rows) {
						driver.prepareKey(columns, buffer.valueRows[buffer.rowIndex], null);
						buffer.rowIndex++;
						i++;
					}
				} else {
					while (i < rows) {
						for (int j = 0; j < fillsIdxs.length; j++) {
							vals[fillsIdxs[j]] = buffer.valueRows[buffer.rowIndex][fillsSrcIdxs[j]];
						}
						driver.prepareKey(columns, vals, null);
						buffer.rowIndex++;
						i++;
					}
				}
			} else {
				while (i < rows) {
					driver.prepareKey(columns, vals, null);
					i++;
				}
			}
		} finally {
			// Whatever the outcome, idxRef.indexes ends with one entry of 1 per row processed.
			idxRef.indexes = new int[i];
			for (int j = 0; j < idxRef.indexes.length; j++) {
				idxRef.indexes[j] = 1;
			}
		}
		return i;
	}

	protected static int createAsSelect(CreateTableDdl statement, StatementBase sourceHolder, ScheduledTask rowCursor,
			JdbcStatement statement2, ConnectionConfig cfg) throws SQLException {

		boolean temp = statement.temporary;
		ConnectionProperties props = statement.table;
		ObjectArrayList columnDefs = statement.columns;
		PlanExecutor plan = null;
		ResultSet rows = null;
		int inserted;
		try {
			// The source is planned first so its column count can be checked, and column
			// definitions are derived from it when none are given.
			if (statement.creator != null) {
				int valueCount;
				if (statement.creator instanceof SelectBuilder) {
					QueryState ve = new QueryState(sourceHolder);
					SelectBuilder sourceSelect = (SelectBuilder) statement.creator;
					try {
						plan = buildSelectPlan(0, null, sourceSelect, ve, statement2.getFetchSize(), true, cfg);
					} catch (SQLException e) {
						ve.release(-1);
						throw e;
					}
					valueCount = ve.cells.length;
					if (columnDefs == null) {
						com.valsalia.sql.common.Column[] columns = ColumnFactory.createColumns(ve.cells, cfg.charSet);
						columnDefs = new ObjectArrayList(columns.length);
						for (int i = 0; i < columns.length; i++) {
							columnDefs.add(SqlType.adaptFrom(columns[i]));
						}

					}
				} else {
					Parameter vs = (Parameter) statement.creator;
					vs.bind(sourceHolder.buffer);
					Object o = vs.readValue(cfg.flags, cfg.charSet);
					if (!(o instanceof ResultSet)) {
						if (o instanceof InputStream) {
							return statement2.connection.createSchemaFile(temp, props, (InputStream) o);
						}

						throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
					}
					rows = (ResultSet) o;
					ResultSetMetaData meta = rows.getMetaData();
					valueCount = meta.getColumnCount();
					if (columnDefs == null) {
						com.valsalia.sql.common.Column[] columns = ColumnFactory.fromMetaData(props, meta, cfg.charSet);
						columnDefs = new ObjectArrayList(columns.length);
						boolean replaceCharToVarchar = false;
						if (rows instanceof com.valsalia.sql.common.BaseResultSet
								&& ((com.valsalia.sql.common.BaseResultSet) rows).getStatement() instanceof JdbcStatement) {
							ConnectionConfig config = ((JdbcStatement) ((com.valsalia.sql.common.BaseResultSet) rows).getStatement()).connection
									.getConfig();
							// For a result set from a connection with connectionId 6, or
							// connectionId 0 whose subprotocol maps to 5, LONGVARCHAR columns with
							// a length from 1 to 127 become VARCHAR and VARCHAR columns with no
							// length or over 255 become LONGVARCHAR.
							if (config.connectionId == 6
									|| config.connectionId == 0
											&& Protocols.subprotocolOf(
													config.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
								replaceCharToVarchar = true;
							}
						}
						for (int i = 0; i < columns.length; i++) {
							SqlType type = SqlType.adaptFrom(columns[i]);
							if (replaceCharToVarchar) {
								if (type.getType() == Types.LONGVARCHAR) {
									int g = type.getPrecision();
									if (g <= 0 && columns[i] instanceof SizedType) {
										try {
											g = ((SizedType) columns[i]).lengthHint(96);
										} catch (SQLException ignored) {
										}
									}
									if (g > 0 && g < 128) {
										type.setType(Types.VARCHAR);
									}
								} else if (type.getType() == Types.VARCHAR && (type.getPrecision() <= 0
										|| type.getPrecision() > 255)) {
									type.setType(Types.LONGVARCHAR);
								}
							}
							columnDefs.add(type);
						}

					}
				}
				if (valueCount != columnDefs.size()) {
					if (valueCount < columnDefs.size()) {
						throw ErrorFactory.create("Create Grammar Error: SELECT column list must correspond to "
								+ "column-definition list, but you had missed "
								+ (columnDefs.size() - valueCount) + " SELECT column.", 135169);
					}

					throw ErrorFactory.create("Create Grammar Error: SELECT column list must correspond to "
							+ "column-definition list, but you had missed "
							+ (valueCount - columnDefs.size()) + " column-definition.", 135169);
				}
			}
			// The table is created first; without a source the create result is returned at once.
			int created = statement2.connection.defineTable(temp, props, columnDefs,
					TableConstraint.buildConstraints(columnDefs, statement.indexes));
			if (statement.creator == null) {
				return created;
			}

			ParamEncoder driver = null;
			try {
				// Rows are then inserted into the new table by matching column names; the table is
				// closed, and a planned result set closed, in any case.
				driver = statement2.connection.getUpdatableTable(64, props, 3, 1, true);
				if (plan != null) {
					rows = executeSelect(false, plan, rowCursor, statement2, statement2.getMaxRows(),
							statement2.getFetchSize(), false, false, cfg);
				}
				bindResultSet(rows, driver);
				Column[] columns;
				int i;
				if (columnDefs != null) {
					columns = new Column[columnDefs.size()];
					for (i = 0; i < columnDefs.size(); i++) {
						Object def = columnDefs.get(i);
						String name;
						if (def instanceof SqlType) {
							name = ((SqlType) def).getName();
						} else {
							name = ((Column) def).getStringValue();
						}
						if ((columns[i] = driver.findColumn(new KeyWrapper(name))) == null) {
							throw ErrorFactory.create("Invalid column: " + name, 213249);
						}

					}
				} else {
					ResultSetMetaData meta = rows.getMetaData();
					columns = new Column[meta.getColumnCount()];
					for (i = 0; i < columns.length; i++) {
						if ((columns[i] = driver.findColumn(new KeyWrapper(meta.getColumnLabel(i + 1)))) == null) {
							throw ErrorFactory.create("Invalid column: " + meta.getColumnLabel(i + 1), 213249);
						}
					}

				}
				if (rows.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					rows.beforeFirst();
				}
				inserted = driver.probeRow(columns, rows);

			} finally {
				closeQuietly(driver, -1);
				if (plan != null && rows != null) {
					try {
						rows.close();
					} catch (SQLException ignored) {
					}
				}

			}
		} finally {
			// The plan is released on every path once it exists.
			if (plan != null) {
				plan.release(-1);
			}
		}
		return inserted;

	}

	protected static final SequenceCursor joinCursors(SequenceCursor c0, SequenceCursor c1) throws SQLException {

		// An empty or null operand gives an empty BitSetIndex. Otherwise the pair is combined by
		// type, turning a BinaryColumn into a BitSetIndex when there is no direct rule; a pair
		// with no rule fails with 139264.
		if (c0 == null || c1 == null || c0.getCount() == 0 || c1.getCount() == 0) {
			return new BitSetIndex(new IntList(0), false, 0);
		}

		if (c0 instanceof BitSetIndex) {
			if (c1 instanceof BitSetIndex) {
				return BitSetIndex.intersect((BitSetIndex) c0, (BitSetIndex) c1);
			}
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return BitSetIndex.intersect((BitSetIndex) c0, (com.valsalia.sql.RowCursor) c1);
			}
			if (c1 instanceof BinaryValue) {
				return BitSetIndex.combine((BitSetIndex) c0, (BinaryValue) c1);
			}
		} else if (c0 instanceof BinaryColumn) {
			if (c1 instanceof BinaryColumn) {
				return BinaryColumn.merge((BinaryColumn) c0, (BinaryColumn) c1);
			}

			return joinCursors(new BitSetIndex((BinaryColumn) c0), c1);
		} else if (c0 instanceof com.valsalia.sql.RowCursor) {
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return com.valsalia.sql.RowCursor.intersect((com.valsalia.sql.RowCursor) c0, (com.valsalia.sql.RowCursor) c1);
			}
			if (c1 instanceof BitSetIndex) {
				return com.valsalia.sql.RowCursor.intersectWith((com.valsalia.sql.RowCursor) c0, ((BitSetIndex) c1).bitset);
			}
			if (c1 instanceof BinaryValue) {
				return com.valsalia.sql.RowCursor.intersectWith((com.valsalia.sql.RowCursor) c0, ((BinaryValue) c1).buffer);
			}
		} else if (c0 instanceof BinaryValue) {
			if (c1 instanceof BinaryValue) {
				return BinaryValue.concatValues((BinaryValue) c0, (BinaryValue) c1);
			}
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return BinaryValue.concatWithRef((BinaryValue) c0, (com.valsalia.sql.RowCursor) c1);
			}

			if (c1 instanceof BitSetIndex) {
				return BitSetIndex.combine((BinaryValue) c0, (BitSetIndex) c1);
			}

		}

		if (c1 instanceof BinaryColumn) {
			return joinCursors(c0, new BitSetIndex((BinaryColumn) c1));
		}

		throw ErrorFactory.create("Inner Error: failed to join " + c0 + " and " + c1 + ".", 139264);

	}


  // ---- formerly ColumnKeys.10.java ----

    protected static final RowIterator join(String name, int i, RowIterator left, RowIterator right) throws SQLException
    {
        // Same scheme for RowIterator results under name: an empty side gives ResultRows.empty, a
        // LazyDataColumn is wrapped in ResultRows, and RowidRangeResult with ResultRows at i 0
        // swaps the operands.
        if(left.getLength() == 0 || right.getLength() == 0)
            return ResultRows.empty(name);
        if(left instanceof ResultRows)
        {
            if(right instanceof ResultRows)
                return ResultRows.merge(name, (ResultRows)left, (ResultRows)right);
            if(right instanceof BitmapScanner)
                return ResultRows.merge(name, (ResultRows)left, (BitmapScanner)right);
            if(right instanceof RowidRangeResult)
                return ResultRows.merge(name, (ResultRows)left, (RowidRangeResult)right);
        } else
        if(left instanceof LazyDataColumn)
        {
            if(right instanceof LazyDataColumn)
                return LazyDataColumn.merge(name, (LazyDataColumn)left, (LazyDataColumn)right);
            else
                return join(name, i, new ResultRows((LazyDataColumn)left), right);
        } else
        if(left instanceof BitmapScanner)
        {
            if(right instanceof BitmapScanner)
                return BitmapScanner.merge(name, (BitmapScanner)left, (BitmapScanner)right);
            if(right instanceof ResultRows)
                return ResultRows.merge(name, (ResultRows)right, (BitmapScanner)left);
            if(right instanceof RowidRangeResult)
                return RowidRangeResult.filterBy(name, (RowidRangeResult)right, (BitmapScanner)left);
        } else
        if(left instanceof RowidRangeResult)
        {
            if(right instanceof RowidRangeResult)
                return RowidRangeResult.intersect(name, (RowidRangeResult)left, (RowidRangeResult)right);
            if(right instanceof BitmapScanner)
                return RowidRangeResult.filterBy(name, (RowidRangeResult)left, (BitmapScanner)right);
            if(right instanceof ResultRows)
                if(i == 0)
                    return join(name, i, right, left);
                else
                    return ResultRows.merge(name, (RowidRangeResult)left, (ResultRows)right);
        }
        if(right instanceof LazyDataColumn)
            return join(name, i, left, new ResultRows((LazyDataColumn)right));
        else
            throw ErrorFactory.create((new StringBuffer()).append("Inner Error: failed to join ").append(left).append(" and ").append(right).append(".").toString(), 139264);
    }

    public static ConnectionConfig createConfig(int dbType, String url, Properties properties)
        throws SQLException
    {
        // types 3 and 4 move to their +2 variant when the url accepts it
        switch(dbType)
        {
        // dbType 3 or 4 moves to 5 or 6 when the URL is accepted for that type.
        case 3:
        case 4:
            if(ConnectionUrls.accepts(dbType + 2, url))
                dbType += 2;
            break;
        }
        // settings takes properties as defaults, so values set on it later leave the caller's
        // object unchanged.
        Properties settings = new Properties(properties);
        String path = ConnectionUrls.resolvePath(settings, url);
        String identifier = ConnectionUrls.resolveName(dbType, url, settings, path);
        return new ConnectionConfig(dbType, path, settings, identifier);
    }

    public static Boolean isFileLocked(Context context)
        throws SQLException
    {
        String tableName = (String)context.getArgument(0);
        com.valsalia.sql.AbstractConnection connection = (com.valsalia.sql.AbstractConnection)context.getConnection();
        if(connection == null)
            return null;
        ConnectionProperties table = new ConnectionProperties(tableName);
        try
        {
            // The answer is FALSE when lockRegion on the header key succeeds, after a second call
            // with substitute false; TRUE when it fails or error 393216 is raised.
            if(evaluateWhere(table, true, connection) > 0)
            {
                evaluateWhere(table, false, connection);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        catch(SQLException e)
        {
            if(e.getErrorCode() == 393216)
                return Boolean.TRUE;
            throw e;
        }
    }

    public static Object selectValue(Context context)
        throws SQLException
    {
        String tableName = (String)context.getArgument(0);
        String name = (String)context.getArgument(1);
        com.valsalia.sql.AbstractConnection connection = (com.valsalia.sql.AbstractConnection)context.getConnection();
        if(connection == null)
            return null;
        ConnectionProperties table = new ConnectionProperties(tableName);
        // The value is read from a freshly opened table, which is closed quietly afterwards.
        AbstractExpression expression = connection.openTable(65, table, 6, 0, true);
        try
        {
            return expression.lookupValue(name);
        }
        finally
        {
            closeQuietly(expression, connection.getConfig().lockTimeout);
        }
    }

    private static void prepareArgs(Object args, StatementBase statementBase) throws SQLException
    {
        // An empty FROM list lets resolveReferences bind variables and parameters; any other name
        // fails.
        ResourceHolder holder = new ResourceHolder(statementBase);
        holder.columnDefs = new AbstractExpression[0];
        resolveReferences(args, holder);
    }

    protected static int declareVariables(VariableDeclaration declaration, StatementBase statementBase, int flags, String charset)
        throws SQLException
    {
        int typeCode = 0;
        Object value = null;
        if(declaration.initValue instanceof SqlType)
        {
            SqlType sqlType = (SqlType)declaration.initValue;
            typeCode = sqlType.getType();
            // Type -80298029 copies the type and a clone of the value of the named existing
            // variable; 1111 (Types.OTHER) fails; other types take the declared default converted
            // to the type, or a value from RowUtil.createArray for 2003 (Types.ARRAY).
            switch(typeCode)
            {
            case -80298029: 
                Variable variable = statementBase.connection.findVariable(new KeyWrapper(sqlType.getTypeSpec()));
                if(variable == null)
                    throw ErrorFactory.create((new StringBuffer()).append("Can't find variable: ").append(sqlType.getTypeSpec()).append(" in connection ").append(statementBase.connection.getId()).toString(), 213250);
                typeCode = variable.getTypeCode();
                value = variable.getValue(flags, charset);
                value = Equality.cloneValue(value);
                break;

            default:
                value = sqlType.getDefaultValue();
                if(value == null)
                {
                    switch(typeCode)
                    {
                    case 2003:
                        value = RowUtil.createArray(sqlType.getTypeSpec(), value, true, charset);
                        break;
                    }
                } else
                {
                    prepareArgs(value, statementBase);
                    value = TypeConverter.convert(typeCode, value, flags, charset);
                }
                break;

            case 1111:
                throw ErrorFactory.create((new StringBuffer()).append("DECLARE variable don't know the SQL type ").append(sqlType.getTypeSpec()).append(" of ").append(sqlType.getTypeName()).toString(), 139264);
            }
        } else
        {
            // Without an SqlType the initial value is used as it is, under type 1132.
            typeCode = 1132;
            value = declaration.initValue;
        }
        // Each name gets its own Variable sharing the same value object, handed to
        // connection.dropVariable; the count of names is returned.
        for(int k = 0; k < declaration.variables.size(); k++)
        {
            Variable variable1 = new Variable(new KeyWrapper((String)declaration.variables.get(k)), typeCode, value);
            statementBase.connection.dropVariable(variable1);
        }

        return declaration.variables.size();
    }

    protected static int setVariables(SetVariableRequest request, StatementBase statementBase, int flags, String charset)
        throws SQLException
    {
        // Pairs of name and value are resolved first, so values may reference variables and
        // parameters.
        prepareArgs(request.variables, statementBase);
        for(int j = 0; j < request.variables.size(); j++)
        {
            Object pair[] = (Object[])request.variables.get(j);
            statementBase.connection.setVariableValue(new KeyWrapper((String)pair[0]), pair[1], flags, charset);
        }

        return request.variables.size();
    }

    public static Object fetchValue(Object value, int flags, String charset)
        throws SQLException
    {
        // When the value converts to null and is a DbValue bound to a column, earlier rows are
        // read backwards until a non-null value appears; the table is moved back to the saved row
        // in all cases. Any other value kind returns the null.
        Object result = RowUtil.convert(value, flags, charset);
        if(result != null)
            return result;
        try
        {
            ColumnFactory column = (ColumnFactory)((DbValue)value).getValue();
            if(column.getSource() instanceof AbstractExpression)
            {
                AbstractExpression expression = (AbstractExpression)column.getSource();
                byte savedRow[] = expression.getBytes();
                try
                {
                    do
                    {
                        if(!expression.moveRelative(-1))
                            break;
                        result = column.readValue(flags, charset);
                        if(result != null)
                            return result;
                    } while(true);
                }
                finally
                {
                    expression.moveToRowBytes(savedRow);
                }
            }
        }
        catch(ClassCastException classcastexception) { }
        return result;
    }

    public static Object fetchNonEmpty(Object value, int flags, String charset)
        throws SQLException
    {
        // Same as fetchValue, with Equality.isEmpty instead of a null check.
        Object result = RowUtil.convert(value, flags, charset);
        if(!Equality.isEmpty(result, charset))
            return result;
        try
        {
            ColumnFactory column = (ColumnFactory)((DbValue)value).getValue();
            if(column.getSource() instanceof AbstractExpression)
            {
                AbstractExpression expression = (AbstractExpression)column.getSource();
                byte savedRow[] = expression.getBytes();
                try
                {
                    do
                    {
                        if(!expression.moveRelative(-1))
                            break;
                        result = column.readValue(flags, charset);
                        if(!Equality.isEmpty(result, charset))
                            return result;
                    } while(true);
                }
                finally
                {
                    expression.moveToRowBytes(savedRow);
                }
            }
        }
        catch(ClassCastException classcastexception) { }
        return result;
    }

    protected static int createView(CreateViewCommand command, StatementBase statementBase, JdbcStatement jdbcStatement, ConnectionConfig config)
        throws SQLException
    {
        com.dorlafen.global.ObjectArrayList columnNames = command.sqlBuffer;
        Object plan = null;
        com.valsalia.sql.common.Column columns[] = null;
        try
        {
            Object obj1 = null;
            int columnCount = 0;
            QueryState queryState = new QueryState(statementBase);
            SelectBuilder select = command.viewOptions;
            try
            {
                // The SELECT is planned only to learn its column count and types. If planning
                // fails, the query context is released here, because plan is still null and the
                // finally block won't release anything.
                plan = buildSelectPlan(0, null, select, queryState, jdbcStatement.getFetchSize(), true, config);
            }
            catch(SQLException sqlexception)
            {
                queryState.release(-1);
                throw sqlexception;
            }
            columnCount = queryState.cells.length;
            // Without a column-name list the column types are derived; with one, its size must
            // equal the SELECT's column count (135169).
            if(columnNames == null)
            {
                columns = ColumnFactory.createColumns(queryState.cells, config.charSet);
                ObjectArrayList typeNames = new ObjectArrayList(columns.length);
                for(int i1 = 0; i1 < columns.length; i1++)
                    typeNames.add(columns[i1].getTypeName());

            } else
            if(columnCount != columnNames.size())
                if(columnCount < columnNames.size())
                    throw ErrorFactory.create((new StringBuffer()).append("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed ").append(columnNames.size() - columnCount).append(" SELECT column.").toString(), 135169);
                else
                    throw ErrorFactory.create((new StringBuffer()).append("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed ").append(columnCount - columnNames.size()).append(" column-definition.").toString(), 135169);
            return jdbcStatement.connection.createView(command);
        }
        finally
        {
            if(plan != null)
                ((PlanExecutor) (plan)).release(-1);
        }
    }

    public static final String expandSeparators(int lineCount[], String eol, String text, String encoding)
        throws SQLException
    {
        // lineCount[0] returns the number of line breaks in the result. It is 0 when text is null or
        // decodes to empty, and null is returned then.
        lineCount[0] = 0;
        // Example: eol CRLF and text a, CRLF, b, LF, c normalises to a, CR, b, CR, c, so
        // lineCount[0] is 2; the returned text keeps its original breaks.
        String result = null;
        if(text != null)
        {
            String decoded = Equality.decode(ByteUtils.encode(text.toCharArray()));
            if(decoded.length() > 0)
            {
                if(Character.isDigit(decoded.charAt(0)))
                    try
                    {
                        int i = Integer.parseInt(decoded);
                        // A number from 1 to 2999 means that many copies of the converted line
                        // separator. For example, "3" gives three copies and lineCount[0] = 3. Any other
                        // number, or text that isn't a number, is used as literal text.
                        if(i > 0 && i < 3000)
                        {
                            lineCount[0] = i;
                            String copies = "";
                            for(int j = 0; j < i; j++)
                                copies = (new StringBuffer()).append(copies).append(Equality.toStringValue(eol, encoding)).toString();

                            return copies;
                        }
                    }
                    catch(NumberFormatException numberformatexception) { }
                result = decoded;
                String separator = eol;
                if(separator.indexOf('\n') >= 0 || separator.indexOf('\r') >= 0)
                {
                    separator = "\r";
                    decoded = decoded.replace("\r\n", "\r");
                    decoded = decoded.replace("\n", "\r");
                }
                int k;
                for(int l = 0; (k = decoded.indexOf(separator, l)) >= 0; l = k + separator.length())
                    lineCount[0]++;

            }
        }
        return result;
    }

    protected static void exportCsv(ResultSet rs, DatabaseFile file, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        // Options come from connection properties: _CSV_Header (default true), _CSV_EOL,
        // _CSV_Comment, _CSV_Separator and _CSV_Quoter, each decoded before use.
        boolean hasHeader = ConnectionConfig.getBooleanProperty(config.properties, "_CSV_Header", true);
        String encoding = config.charSet;
        String eol = System.lineSeparator();
        String endOption = config.properties.getProperty("_CSV_EOL");
        if(endOption != null && endOption.length() > 0)
            eol = Equality.toStringValue(Equality.decode(Equality.toBytes(endOption, encoding)), encoding);
        String comment = config.properties.getProperty("_CSV_Comment");
        String commentPrefix = null;
        int commentLines[] = new int[1];
        if(comment != null)
        {
            String str1 = Equality.decode(ByteUtils.encode(comment.toCharArray()));
            if(str1.length() > 0)
                commentPrefix = expandSeparators(commentLines, eol, str1, encoding);
        }

        byte colSepBytes[] = {
            ','          };
        String fieldSep = config.properties.getProperty("_CSV_Separator");
        if(fieldSep != null && fieldSep.length() > 0)
            colSepBytes = Equality.toBytes(Equality.decode(ByteUtils.encode(fieldSep.toCharArray())), encoding);
        // The quote defaults to byte 34. An empty _CSV_Quoter or the text null turns quoting off,
        // and without that option a single-byte separator other than comma or semicolon also turns
        // it off.
        Byte less = new Byte((byte)34);
        String underline = config.properties.getProperty("_CSV_Quoter");
        if(underline != null)
        {
            if(underline.length() > 0 && !underline.equals("null"))
            {
                String strings = Equality.decode(ByteUtils.encode(underline.toCharArray()));
                less = new Byte((byte)strings.charAt(0));
            } else
            {
                less = null;
            }
        } else
        if(colSepBytes.length == 1 && colSepBytes[0] != ',' && colSepBytes[0] != ';')
            less = null;

        // The file is created and truncated, so an export replaces earlier content.
        StoreFactory.createFile(file, null, 4096, config);
        AbstractStore store = StoreFactory.openStore(file, 1, 4096, config);
        try
        {
            store.truncateAt(0L);
            writeCsvRows(rs, store, commentLines[0], commentPrefix, hasHeader, less, colSepBytes, Equality.toBytes(eol, encoding), encoding, format, config);
        }
        finally
        {
            store.close();
            Object obj = null;
        }
    }

    private static void writeCsvRows(ResultSet rs, AbstractStore store, int commentLines, String commentPrefix, boolean writeHeader, Byte quote, byte[] colSep, byte lineSep[], String encoding, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        long offset = 0L;
        byte commentBytes[];
        // A positive commentLines means the comment prefix is written at the start of the file.
        if(commentLines > 0)
        {
            commentBytes = Equality.toBytes(commentPrefix, encoding);
            store.writeAt(0L, commentBytes);
            offset += commentBytes.length;
        }
        ResultSetMetaData meta = rs.getMetaData();
        int ncol = meta.getColumnCount();
        int types[] = new int[ncol];
        Object formats[] = new Object[ncol];
        // Per column a formatter is prepared: DecimalFormat for types 2 and 3 (NUMERIC and
        // DECIMAL) from the pattern and symbols, and date formats for 91, 92 and 93 (DATE, TIME
        // and TIMESTAMP) with defaults yyyy-MM-dd, HH:mm:ss and yyyy-MM-dd HH:mm:ss.
        for(int iCol = 1; iCol <= ncol; iCol++)
        {
            types[iCol - 1] = meta.getColumnType(iCol);
            String dateFmt = null;

            switch(types[iCol - 1])
            {
            case 2:
            case 3:
                dateFmt = format.decimalFormat;
                if(dateFmt == null && format.decimalSymbols == null);
                
                break;

            case 91:
                dateFmt = format.dateFormat;
                if(dateFmt == null)
                    dateFmt = "yyyy-MM-dd";
                break;

            case 92:
                dateFmt = format.timeFormat;
                if(dateFmt == null)
                    dateFmt = "HH:mm:ss";
                break;

            case 93:
                dateFmt = format.timestampFormat;
                if(dateFmt == null)
                    dateFmt = "yyyy-MM-dd HH:mm:ss";
                break;
            }
            
            switch(types[iCol - 1])
            {
            case 2:
            case 3:
              java.text.DecimalFormat number = null;
                if(format.decimalSymbols == null)
                {
                    if(dateFmt != null)
                        number = new java.text.DecimalFormat(dateFmt);
                } else
                if(dateFmt == null)
                {
                    number = new java.text.DecimalFormat();
                    number.setDecimalFormatSymbols(format.decimalSymbols);
                } else
                {
                    number = new java.text.DecimalFormat(dateFmt, format.decimalSymbols);
                }
                formats[iCol - 1] = number;
                break;

            case 91:
            case 92:
            case 93:
                formats[iCol - 1] = DateFormats.newFormat(dateFmt, format.locale);
                break;
            }
        }
        ByteBuffer ba = new ByteBuffer(512);
        if(writeHeader)
        {
            for(int iCol = 1; iCol <= ncol; iCol++)
            {
                byte colBytes[] = Equality.toBytes(meta.getColumnName(iCol), encoding);
                ba.write(colBytes);
                if(colSep != null && iCol < ncol)
                    ba.write(colSep);
            }

            ba.write(lineSep);
            store.writeBytesAt(offset, ba.getBuffer(), 0, ba.size());
            offset += ba.size();
        }
        boolean embedDoubleQuote = false;
        Calendar cal = config.calendar;
        ByteBuffer buffer = new ByteBuffer(256);
        do
        {
            if(!rs.next())
                break;
            ba.clear();
            for(int col = 1; col <= ncol; col++)
            {
                Object invalidObj = rs.getObject(col);
                // With a connection calendar, dates and times are converted through it before
                // formatting.
                if((invalidObj instanceof java.util.Date) && cal != null)
                    if(invalidObj instanceof java.sql.Date)
                        invalidObj = com.dorlafen.global.DateUtil.convertDate((java.sql.Date)invalidObj, cal, embedDoubleQuote);
                    else
                    if(invalidObj instanceof Time)
                        invalidObj = com.dorlafen.global.DateUtil.convertTime((Time)invalidObj, cal, embedDoubleQuote);
                    else
                        invalidObj = com.dorlafen.global.DateUtil.convertDateTime((java.util.Date)invalidObj, cal, embedDoubleQuote);
                if(invalidObj != null)
                {
                    byte fieldBytes[] = null;
                    switch(types[col - 1])
                    {
                    case -7: 
                    case 16:
                        fieldBytes = new byte[1];
                        if(Equality.toBoolean(invalidObj, encoding))
                            fieldBytes[0] = 84;
                        else
                            fieldBytes[0] = 70;
                        break;

                    case -6: 
                    case -5: 
                    case -4: 
                    case -3: 
                    case -2: 
                    case -1: 
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 12:
                        fieldBytes = Equality.toBytes(invalidObj, encoding);
                        break;

                    case 2:
                    case 3:
                        java.text.DecimalFormat number = (java.text.DecimalFormat)formats[col - 1];
                        if(number == null)
                            fieldBytes = Equality.toBytes(invalidObj, encoding);
                        else
                            fieldBytes = number.format(invalidObj).getBytes();
                        break;

                    case 91:
                        java.sql.Date dateObj = Equality.toDate(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat dateFmt = (SimpleDateFormat)formats[col - 1];
                        if(dateFmt == null)
                            dateFmt = DateFormats.newFormat("yyyy-MM-dd", Locale.US);
                        fieldBytes = dateFmt.format(dateObj).getBytes();
                        break;

                    case 92:
                        Time timeObj = Equality.toTime(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat timeFmt = (SimpleDateFormat)formats[col - 1];
                        if(timeFmt == null)
                            timeFmt = DateFormats.newFormat("HH:mm:ss", Locale.US);
                        fieldBytes = timeFmt.format(timeObj).getBytes();
                        break;

                    case 93:
                        Timestamp tsObj = Equality.toTimestamp(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat tsFmt = (SimpleDateFormat)formats[col - 1];
                        if(tsFmt == null)
                            tsFmt = DateFormats.newFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        fieldBytes = tsFmt.format(tsObj).getBytes();
                        break;

                    default:
                        throw ErrorFactory.create((new StringBuffer()).append(meta.getColumnName(col)).append(" has an unsupported SQL type").append(types[col - 1]).append(" for OUTFILE.").toString(), 139264);
                    }
                    writeQuotedField(ba, buffer, quote, colSep, lineSep, fieldBytes);
                }
                if(colSep != null && col < ncol)
                    ba.write(colSep);
            }

            ba.write(lineSep);
            store.writeBytesAt(offset, ba.getBuffer(), 0, ba.size());
            offset += ba.size();
        } while(true);
        if(rs.getType() == 1003 && (rs instanceof com.valsalia.sql.common.BaseResultSet))
            ((com.valsalia.sql.common.BaseResultSet)rs).setResultSetType(1004);
        if(rs.getType() != 1003)
            rs.previous();
    }

    private static void writeQuotedField(ByteBuffer ba, ByteBuffer tmpBuffer, Byte quote, byte colSep[], byte lineSep[], byte fieldBytes[])
        throws SQLException
    {
        boolean needsQuote = false;
        tmpBuffer.clear();
        for(int j = 0; j < fieldBytes.length; j++)
        {
            byte b = fieldBytes[j];
            if(quote != null && b == quote.byteValue())
            {
                tmpBuffer.writeByte(b);
                needsQuote = true;
            } else
            if(colSep != null && (containsByte(lineSep, b) || matchesAt(colSep, fieldBytes, j, fieldBytes.length - j)))
                needsQuote = true;
            tmpBuffer.writeByte(b);
        }

        if(needsQuote)
            if(quote == null)
                throw ErrorFactory.create("Hasn't defined quote character, but has a value need to be quoted", 139264);
            else
                ba.writeByte(quote.byteValue());
        ba.write(tmpBuffer.getBuffer(), 0, tmpBuffer.size());
        if(needsQuote)
            ba.writeByte(quote.byteValue());
    }

    private static boolean containsByte(byte separator[], byte value)
    {
        switch(separator.length)
        {
        case 1:
            return value == separator[0];

        case 2:
            return value == separator[0] || value == separator[1];
        }
        for(int i = 0; i < separator.length; i++)
            if(value == separator[i])
                return true;

        return false;
    }

    private static boolean matchesAt(byte separator[], byte fieldBytes[], int i, int j)
    {
        switch(separator.length)
        {
        case 1:
            return fieldBytes[i] == separator[0];
        }
        if(j >= separator.length)
        {
            for(int k = 0; k < separator.length; k++)
                if(fieldBytes[i + k] != separator[k])
                    return false;

            return true;
        }
        return false;
    }

    protected static void exportXml(ResultSet rs, DatabaseFile file, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        String encoding = config.charSet;
        if(encoding == null)
            encoding = "UTF-8";

        StoreFactory.createFile(file, null, 4096, config);
        AbstractStore store = StoreFactory.openStore(file, 1, 4096, config);
        try
        {
            store.truncateAt(0L);
            TextBuffer xml = new TextBuffer();
            xml.append("<?xml");
            xml.append(" version=\"1.0\"");
            if(encoding != null)
            {
                xml.append(" encoding=\"");
                xml.append(encoding);
                xml.append("\"");
            }
            xml.append("?>");
            flushBuffer(store, xml, encoding);
            // The file name, passed through toXmlName, is passed on to the row writer.
            String xmlName = toXmlName(file.getName());
            writeXml(xmlName, rs, store, xml, encoding, format, config);
        }
        finally
        {
            store.close();
            Object obj = null;
        }
    }

    private static final void flushBuffer(AbstractStore store, TextBuffer sb, String encoding)
        throws SQLException
    {
        if(sb.length() > 0)
        {
            byte bytes[] = sb.toBytes(encoding);
            store.write(bytes, 0, bytes.length);
            sb.reset();
        }
    }

  // ---- formerly ColumnKeys.11.java ----
  private static final int FLAG_ALL_MISSING = 4;

  // Appends the text with XML entities escaped; returns false on a control character XML cannot hold.
  private static boolean appendEscaped(TextBuffer buffer, String text) {
    int length = text.length();
    for (int i = 0; i < length; i++) {
      char ch = text.charAt(i);
      switch (ch) {
        default:
          if (ch < ' ') {
            return false;
          }
        case '\t':
        case '\n':
        case '\r':
          buffer.append(ch);
          break;
        case '"':
          buffer.append("&quot;");
          break;
        case '&':
          buffer.append("&amp;");
          break;
        case '\'':
          buffer.append("&apos;");
          break;
        case '<':
          buffer.append("&lt;");
          break;
        case '>':
          buffer.append("&gt;");
          break;
      }
    }
    return true;
  }

  // Turns a column name into a usable XML element name.
  private static String toXmlName(String name) {
    return name.replace(" ", "_").replace("&", "_").replace("\"", "_").replace("'", "_");
  }

  // Writes the rows of the result set as XML elements under the given root element.
  private static void writeXml(String rootName, ResultSet set, AbstractStore out, TextBuffer buffer, String encoding,
      FormatSettings options, ConnectionConfig config) throws SQLException {
    ResultSetMetaData metaData = set.getMetaData();
    int columnCount = metaData.getColumnCount();
    String[] columnNames = new String[columnCount];
    int[] columnTypes = new int[columnCount];
    Object[] formats = new Object[columnCount];
    buffer.append('<');
    buffer.append(rootName);
    for (int i = 1; i <= columnCount; i++) {
      columnNames[i - 1] = toXmlName(metaData.getColumnName(i));
      buffer.append(' ');
      buffer.append(columnNames[i - 1]);
      buffer.append('=');
      int columnType = metaData.getColumnType(i);
      columnTypes[i - 1] = columnType;
      buffer.append('"');
      buffer.append(new StringBuffer().append(columnType).append(",").toString());
      buffer.append(new StringBuffer().append(metaData.getColumnDisplaySize(i)).append(",").toString());
      buffer.append(new StringBuffer().append(metaData.getScale(i)).append("").toString());
      buffer.append('"');
      String pattern = null;
      switch (columnType) {
        case 2:
        case 3:
          pattern = options.decimalFormat;
          if (pattern == null && options.decimalSymbols == null) {}
          break;
        case 91:
          pattern = options.dateFormat;
          if (pattern == null) {
            pattern = "yyyy-MM-dd";
          }
          break;
        case 92:
          pattern = options.timeFormat;
          if (pattern == null) {
            pattern = "HH:mm:ss";
          }
          break;
        case 93:
          pattern = options.timestampFormat;
          if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss";
          }
          break;
        default:
          break;
      }
      switch (columnType) {
        case 2:
        case 3:
          {
            DecimalFormat format = null;
            if (options.decimalSymbols == null) {
              if (pattern != null) {
                format = new DecimalFormat(pattern);
              }
            } else if (pattern == null) {
              format = new DecimalFormat();
              format.setDecimalFormatSymbols(options.decimalSymbols);
            } else {
              format = new DecimalFormat(pattern, options.decimalSymbols);
            }
            formats[i - 1] = format;
            break;
          }
        case 91:
        case 92:
        case 93:
          formats[i - 1] = DateFormats.newFormat(pattern, options.locale);
          break;
        default:
          break;
      }
    }
    buffer.append('>');
    boolean reverse = false;
    Calendar calendar = config.calendar;
    while (set.next()) {
      buffer.append("<row>");
      for (int i = 1; i <= columnCount; i++) {
        Object object = set.getObject(i);
        if (object instanceof Date && calendar != null) {
          if (object instanceof java.sql.Date) {
            object = DateUtil.convertDate((java.sql.Date) object, calendar, reverse);
          } else if (object instanceof Time) {
            object = DateUtil.convertTime((Time) object, calendar, reverse);
          } else {
            object = DateUtil.convertDateTime((Date) object, calendar, reverse);
          }
        }
        buffer.append("<");
        buffer.append(columnNames[i - 1]);
        if (object != null) {
          switch (columnTypes[i - 1]) {
            case -7:
            case 16:
              object = Equality.toBoolean(object, encoding);
              break;
            case -6:
            case -5:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              break;
            case -4:
            case -3:
            case -2:
            case 2000:
            case 2004:
              object = Equality.toBytes(object, encoding);
              break;
            case -1:
            case 1:
            case 12:
            case 2005:
              object = Equality.toStringValue(object, encoding);
              break;
            case 2:
            case 3:
              {
                DecimalFormat format = (DecimalFormat) formats[i - 1];
                if (format != null) {
                  object = format.format(object);
                }
                break;
              }
            case 91:
              {
                java.sql.Date date = Equality.toDate(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  format = DateFormats.newFormat("yyyy-MM-dd", Locale.US);
                }
                object = format.format(date);
                break;
              }
            case 92:
              {
                Time time = Equality.toTime(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  format = DateFormats.newFormat("HH:mm:ss", Locale.US);
                }
                object = format.format(time);
                break;
              }
            case 93:
              {
                Timestamp timestamp = Equality.toTimestamp(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  format = DateFormats.newFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
                object = format.format(timestamp);
                break;
              }
            default:
              throw ErrorFactory.create(new StringBuffer().append(metaData.getColumnName(i))
                  .append(" has an unsupported SQL type ").append(columnTypes[i - 1]).append(" for OUTFILE.")
                  .toString(), 139264);
          }
        }
        if (object == null) {
          buffer.append("/>");
        } else {
          buffer.append(">");
          if (object instanceof String) {
            int mark = buffer.length();
            if (!appendEscaped(buffer, (String) object)) {
              // Text with control characters is written again as base64 inside CDATA.
              buffer.setLength(mark);
              buffer.append("<![CDATA[");
              buffer.append("base64s");
              buffer.append(java.util.Base64.getEncoder().encodeToString(((String) object).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
              buffer.append("]]>");
            }
          } else if (object instanceof Number) {
            buffer.append(((Number) object).toString());
          } else if (object instanceof Boolean) {
            buffer.append(((Boolean) object).toString());
          } else if (object instanceof byte[]) {
            buffer.append("<![CDATA[");
            buffer.append("base64b");
            buffer.append(java.util.Base64.getEncoder().encodeToString((byte[]) object));
            buffer.append("]]>");
          }
          buffer.append("</");
          buffer.append(columnNames[i - 1]);
          buffer.append('>');
        }
      }
      buffer.append("</row>");
      flushBuffer(out, buffer, encoding);
    }
    buffer.append("</");
    buffer.append(rootName);
    buffer.append('>');
    flushBuffer(out, buffer, encoding);
    if (set.getType() == 1003 && set instanceof com.valsalia.sql.common.BaseResultSet) {
      ((com.valsalia.sql.common.BaseResultSet) set).setResultSetType(1004);
    }
    if (set.getType() != 1003) {
      set.previous();
    }
  }

  // Inserts every row of the source that is not yet in the sorted list.
  private static void insertMissing(boolean needSort, SpillList list, com.valsalia.sql.common.BaseResultSet source, ScheduledTask cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    while (source.next()) {
      int index = ByteArrayUtil.binarySearch(list, 0, list.size(), source.getCurrentRow(), collation);
      if (index < 0) {
        list.insert(-1 - index, ByteArrayUtil.copy(source.getCurrentRow()));
      }
      cursor.next();
    }
  }

  // Keeps only the distinct rows of the list that also appear in the source.
  private static void retainMatching(boolean needSort, SpillList list, com.valsalia.sql.common.BaseResultSet source, ScheduledTask cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    int size = list.size();
    IntIntMap found = new IntIntMap(16);
    while (source.next()) {
      int index = ByteArrayUtil.binarySearch(list, 0, size, source.getCurrentRow(), collation);
      if (index >= 0 && found.get(index) < 0) {
        found.put(index, index);
        list.add(list.get(index));
      }
      cursor.next();
    }
    list.removeRange(0, size);
  }

  // Keeps the rows of the list that also appear in the source, duplicates included.
  private static void retainAllMatching(SpillList list, com.valsalia.sql.common.BaseResultSet source, ScheduledTask cursor, String collation)
      throws SQLException {
    list.sort(null, collation);
    int size = list.size();
    IntIntMap found = new IntIntMap(16);
    while (source.next()) {
      int index = ByteArrayUtil.binarySearch(list, 0, size, source.getCurrentRow(), collation);
      if (index >= 0) {
        if (found.get(index) < 0) {
          found.put(index, index);
          Object[] row = (Object[]) list.get(index);
          list.add(ByteArrayUtil.copy(row));
          for (int i = index - 1; i >= 0 && ByteArrayUtil.compareRows((Object) row, list.get(i), collation) == 0; i--) {
            list.add(ByteArrayUtil.copy(row));
          }
          for (int i = index + 1; i < size && ByteArrayUtil.compareRows((Object) row, list.get(i), collation) == 0; i++) {
            list.add(ByteArrayUtil.copy(row));
          }
        }
        list.add(ByteArrayUtil.copy(source.getCurrentRow()));
      }
      cursor.next();
    }
    list.removeRange(0, size);
  }

  // Removes one row of the list for each matching source row.
  private static void removeMatching(boolean needSort, SpillList list, com.valsalia.sql.common.BaseResultSet source, ScheduledTask cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    while (source.next()) {
      int index = ByteArrayUtil.binarySearch(list, 0, list.size(), source.getCurrentRow(), collation);
      if (index >= 0) {
        list.remove(index);
      }
      cursor.next();
    }
  }

  // Removes all rows of the list equal to any source row.
  private static void removeAllMatching(SpillList list, com.valsalia.sql.common.BaseResultSet source, ScheduledTask cursor, String collation)
      throws SQLException {
    list.sort(null, collation);
    while (source.next()) {
      int index = ByteArrayUtil.binarySearch(list, 0, list.size(), source.getCurrentRow(), collation);
      if (index >= 0) {
        int from;
        for (from = index; from > 0 && ByteArrayUtil.compareRows((Object) source.getCurrentRow(), list.get(from - 1), collation) == 0; from--) {}
        int to;
        for (to = index + 1; to < list.size() && ByteArrayUtil.compareRows((Object) source.getCurrentRow(), list.get(to), collation) == 0; to++) {}
        list.removeRange(from, to);
      }
      cursor.next();
    }
  }

  protected static int runQuery(CreateIndexSql createSql, StatementBase stmt, ScheduledTask targetCursor,
      JdbcStatement pushCursor, ConnectionConfig config) throws SQLException {
    boolean isUnique = createSql.unique != null;
    ConnectionProperties table = createSql.table;
    String indexName = createSql.indexFile;
    boolean hasCondition = createSql.condition != null;
    ObjectArrayList indexes = createSql.indexes;
    BaseResultSet resultSet = null;
    int resultSetType = 3;
    boolean isBatch = false;
    switch (config.mode) {
      case 10:
        isBatch = true;
        break;
      default:
        break;
    }

    try {
      resultSet = stmt.connection.getUpdatableTable(5, table, resultSetType, 0, false);

      ObjectArrayList unmatchedByPrimary = null;

      for (int i = 0; i < indexes.size(); i++) {
        KeyDescriptor target = (KeyDescriptor) indexes.get(i);
        if (target.length == 0) {
          if (!isBatch) {
            target.buildParts();
          }

          if ((analyzeIndexExpr(null, resultSet.statement, indexName, null, null, target.partsBlock, target.extra) & 2) != 0) {
            // Work on a copy so the statement's own index list stays untouched.
            if (unmatchedByPrimary == null) {
              indexes = (ObjectArrayList) indexes.clone();
              unmatchedByPrimary = new ObjectArrayList();
            }
            unmatchedByPrimary.add(indexes.removeAt(i));
            i--;
          }
        }
      }

      return 0;

    } finally {
      closeQuietly(resultSet, -1);
    }

  }

}
