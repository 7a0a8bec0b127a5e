/*
 * Plans and runs SQL statements over row sources. FROM items are bound to slots in a name-to-slot
 * map. Expression trees are walked to bind names and record which slots each operand depends on.
 * WHERE conditions become a JoinPlan of per-level index and join condition lists, and sources may
 * be reordered by score. compileQuery builds a CompiledQuery, and openBranchCursor runs it either
 * as a nested-loop CachedRow cursor or through sorted ResultBuilder passes behind a ScrollCursor.
 * DELETE, UPDATE and INSERT are split into a prepare step (open table, compile subqueries, build
 * plan) and an execute step (open subquery results, then scan or write). The loops share a rowSets
 * matrix of candidate positions indexed by source and level.
 */
package com.valsalia.sql;

import com.valsalia.buffer.IndexMap;
import com.valsalia.binary.BinaryData;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.expr.AggregateCall;
import com.valsalia.expr.CursorState;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.OpCall;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.expr.RowUpdateSink;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.expr.UnaryPredicate;
import com.valsalia.expr.ValueBlock;
import com.valsalia.expr.ValueRef;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.DateParser;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.sql.common.TableName;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

public final class QueryPlanner {
   /**
    * Flag bit 1 as collectOperandRefs tests it: aggregates are allowed in the operand. Without it
    * any AggregateCall is rejected with error 270336. The walker tests the literal values 1, 2, 4
    * and 8 rather than these names.
    */
   private static final int SELECT_LIST = 1;
   /**
    * Flag bit 2: outside an aggregate, column Wrappers and most table-function calls are added to
    * distinctList. compileQuery later requires each of them to appear among the DISTINCT or GROUP
    * BY expressions.
    */
   private static final int RECORD_AGG_REF = 2;
   /**
    * Flag bit 4: set while walking an aggregate's own operand. A second aggregate met with this
    * bit set is a nested-aggregate error, and distinctList collection is skipped.
    */
   private static final int IN_AGG = 4;
   /**
    * Flag bit 8: an aggregate may create rowList when it is still null, as the HAVING pass does
    * with flags 11. Without it, a null rowList means the aggregate is not in the select list,
    * which is an error.
    */
   private static final int NOT_SELECT_ARRAY = 8;

   /**
    * Only static members are used, so the constructor is private.
    */
   private QueryPlanner() {
   }

   /**
    * Rejects a FROM item whose name is already in names, with error 212992. An alias is checked on
    * its own. Otherwise the bare table name is looked up first, and only when it is taken are the
    * dotted forms tried. Example: a second "t" with no catalog or schema fails at once. A second
    * "c.t" fails only if "c.t" is also registered.
    */
   private static final void checkDuplicateDeclaration(TableName t, NameIndexMap names) throws SQLException {
      if(t.getAlias() != null) {
         if(names.indexOf(t.getAlias()) >= 0) {
            throw SQLState.SQLException("Alias name " + t.getAlias() + " has been declared more than one time in a same statement.", 212992);
         }
      } else if(names.indexOf(t.getTableName()) >= 0) {
         // With neither catalog nor schema there is no dotted form to tell the two apart, so any
         // repeat of the bare name is a duplicate.
         if(t.getCatalog() == null && t.getSchema() == null) {
            throw SQLState.SQLException("Table name " + t.getTableName() + " has been declared more than one time in a same statement.", 212992);
         }

         // The dotted keys are built as catalog.table, schema.table or catalog.schema.table, the
         // same forms lookupColumnIndex builds.
         if(t.getSchema() == null) {
            if(names.indexOf(t.getCatalog() + "." + t.getTableName()) >= 0) {
               throw SQLState.SQLException("Table  " + t.getCatalog() + "." + t.getTableName() + " has been declared more than one time in a same statement.", 212992);
            }
         } else if(t.getCatalog() == null) {
            if(names.indexOf(t.getSchema() + "." + t.getTableName()) >= 0) {
               throw SQLState.SQLException("Table " + t.getSchema() + "." + t.getTableName() + " has been declared more than one time in a same statement.", 212992);
            }
         } else if(names.indexOf(t.getCatalog() + "." + t.getSchema() + "." + t.getTableName()) >= 0) {
            throw SQLState.SQLException("Table " + t.getCatalog() + "." + t.getSchema() + "." + t.getTableName() + " has been declared more than one time in a same statement.", 212992);
         }
      }

   }

   /**
    * Registers every key under which a source can be named, all mapped to index. The database name
    * is registered, and with url and/or host name it is also registered as url.db, host.db or
    * url.host.db. These mirror the catalog and schema positions of the keys lookupColumnIndex
    * builds. The user name is registered as well.
    */
   protected static void declareSourceNames(NameIndexMap names, BaseRowSet source, int index) {
      if(source.getDatabaseName() != null) {
         // Nothing is registered from the url or host name when the database name is null.
         names.put(source.getDatabaseName(), index);
         if(source.getUrl() != null || source.getHostName() != null) {
            if(source.getHostName() == null) {
               names.put(source.getUrl() + "." + source.getDatabaseName(), index);
            } else if(source.getUrl() == null) {
               names.put(source.getHostName() + "." + source.getDatabaseName(), index);
            } else {
               names.put(source.getUrl() + "." + source.getHostName() + "." + source.getDatabaseName(), index);
            }
         }
      }

      // buildJoinPlan treats getUserName as the source alias, which is why it is a separate key
      // here.
      if(source.getUserName() != null) {
         names.put(source.getUserName(), index);
      }

   }

   /**
    * Maps a column's qualifier to a source slot using the key forms registered by
    * declareSourceNames. A negative value means the qualifier is unknown. Example: schema "s", no
    * catalog, table "t" looks up "s.t".
    */
   protected static int lookupColumnIndex(NameIndexMap names, ColumnInfo column) {
      TableName t = (TableName) column.getQualifiedName();
      // An alias takes precedence over any table-name form.
      if(t.getAlias() != null) {
         return names.indexOf(t.getAlias());
      }
      if(t.getCatalog() == null && t.getSchema() == null) {
         return names.indexOf(t.getTableName());
      }
      if(t.getSchema() == null) {
         return names.indexOf(t.getCatalog() + "." + t.getTableName());
      }
      if(t.getCatalog() == null) {
         return names.indexOf(t.getSchema() + "." + t.getTableName());
      }
      return names.indexOf(t.getCatalog() + "." + t.getSchema() + "." + t.getTableName());
   }

   /**
    * Stores one FROM item in sources[index] and registers its names. ColumnStep and TableSourceRef
    * items are stored as they are. A SubqueryStep is prepared now. Any other item is a TableName
    * opened through the connection. mode, openMode and fetchSize only reach prepare and openTable.
    */
   protected static void bindSourceItem(int mode, BaseRowSet[] sources, int index, Object item, SelectContext context, int openMode, int fetchSize) throws SQLException {
      // The duplicate check runs before anything is opened, so a repeated name fails without
      // opening a table. The cast treats every FROM item kind as a TableName.
      checkDuplicateDeclaration((TableName)item, context.names);
      if(item instanceof ColumnStep) {
         sources[index] = (ColumnStep)item;
      } else if(item instanceof TableSourceRef) {
         sources[index] = (TableSourceRef)item;
      } else if(item instanceof SubqueryStep) {
         SubqueryStep subquery = (SubqueryStep)item;
         sources[index] = subquery;
         // The subquery is prepared with the outer statement and parameters before its inner names
         // are read below.
         subquery.prepare(context.statement, context.params, openMode, fetchSize);
         // Unless the subquery is materialized with a database name, each name declared inside it
         // is also mapped to this slot. A column qualified by an inner table name then resolves to
         // the derived table.
         if(!subquery.materialized || subquery.getDatabaseName() == null) {
            Object[] keys = subquery.inner.names.keys();

            for(int i = 0; i < keys.length; ++i) {
               context.names.put((String)keys[i], index);
            }
         }
      } else {
         // compileQuery passes mode 62, and openMode is 3 or 6 as it decides.
         sources[index] = context.statement.connection.openTable(mode, (TableName)item, openMode, fetchSize, true);
      }

      // Registration comes after sources[index] is filled, because the names are read from the
      // stored source.
      declareSourceNames(context.names, sources[index], index);
   }

   /**
    * Releases every non-null source with closeMode and clears its slot, so a second call skips it.
    * A null array does nothing.
    */
   protected static final void closeSourceItems(BaseRowSet[] sources, int closeMode) {
      if(sources != null) {
         for(int i = 0; i < sources.length; ++i) {
            if(sources[i] != null) {
               try {
                  // A failure to close one source is ignored so the remaining sources still get
                  // closed.
                  sources[i].closeResources(closeMode);
               } catch (SQLException e) {
               }

               sources[i] = null;
            }
         }
      }

   }

   /**
    * Binds a table-function call: it stores a source or context object in argument 1, or sets a
    * constant value. The slot the call depends on is added to refs when refs is given. Codes 66,
    * 74, 90 and 91 take argument 0 as a work area. It returns false only when quiet and the work
    * area is invalid; otherwise an invalid work area throws.
    */
   private static boolean applyFunctionOperand(IntArrayList refs, OpCall call, QueryContext context, boolean quiet) throws SQLException {
      // Starts at the marker -2147483545, which resolveSlots treats as "no source". Calls that
      // bind nothing keep it, and their operand counts as constant.
      int slot = -2147483545;
      switch(call.getFunction()) {
      case 66:
      case 74:
      case 90:
      case 91: {
         Object area = call.getArgument(0);
         // With no work-area argument, only a single-source query has an implicit slot 0.
         // Otherwise the marker stays, fails the range test and leads to the error.
         if(area == null) {
            if(context.sources.length == 1) {
               slot = 0;
            }
         } else if(area instanceof Number) {
            // Work-area numbers are 1-based: argument 2 selects slot 1.
            slot = ((Number)area).intValue() - 1;
         } else {
            // Any other argument is a source name; indexOf gives a negative value when it is
            // unknown.
            slot = context.names.indexOf(area.toString());
         }

         // A slot is usable only within 0 to sources.length - 1. Out-of-range numbers fall through
         // to the error.
         if(slot >= 0 && slot < context.sources.length) {
            BaseRowSet source = context.sources[slot];
            // For a name that lands on an unmaterialized subquery, the loop descends inner.sources
            // while each inner names map still knows the name. The call then binds to the deepest
            // matching source. A numeric work area never descends.
            if(source instanceof SubqueryStep && area != null && !(area instanceof Number)) {
               SubqueryStep subquery;
               int index;
               for(; source instanceof SubqueryStep && !((SubqueryStep)source).materialized; source = subquery.inner.sources[index]) {
                  subquery = (SubqueryStep)source;
                  index = subquery.inner.names.indexOf(area.toString());
                  if(index < 0) {
                     break;
                  }
               }
            }

            // Argument 1 now holds the resolved source for the function to read at run time.
            call.setArgument(1, source);
            // Code 91 binds its source but reports no slot, so its operand counts as constant for
            // planning.
            if(call.getFunction() == 91) {
               slot = -2147483545;
               break;
            }

            // Code 90 on a TableScanStep also sets that scan's forced option.
            if(call.getFunction() == 90 && source instanceof TableScanStep) {
               ((TableScanStep)source).getOptions().forced = true;
            }
            break;
         }

         // A quiet caller gets false and can try another context. Otherwise error 212992 is
         // raised.
         if(quiet) {
            return false;
         }

         throw SQLState.SQLException("Invalid nWorkArea or cTableAlias in " + call + ".", 212992);
      }
      case 67:
         // Codes 67 and 107 are replaced by connection-level values at compile time. This is why
         // collectOperandRefs keeps them out of distinctList.
         call.setValue(((InternalConnection)context.statement.getConnection()).getConfig().catalogName);
         break;
      case 107:
         call.setValue(((InternalConnection)context.statement.getConnection()).getCatalog());
         break;
      case 149:
      case 150:
         // Codes 149 and 150 get a SequenceFunction built from the connection, the function code
         // and argument 0.
         call.setArgument(1, new SequenceFunction((InternalConnection)context.statement.getConnection(), call.getFunction(), call.getArgument(0)));
         break;
      case 186:
         // Code 186 needs a String in argument 0 and receives the statement in argument 1.
         // tableExists reads the same two arguments.
         if(!(call.getArgument(0) instanceof String)) {
            throw SQLState.SQLException("Invalid cTableName in " + call + ".", 212992);
         }

         call.setArgument(1, context.statement);
         break;
      default:
         break;
      }

      // refs is null when called from resolveOperandNames, which only binds.
      if(refs != null) {
         addSlotIfMissing(refs, slot);
      }

      return true;
   }

   /**
    * Resolves a name string to a column. With no usable dot (none, leading or trailing), every
    * source is searched in slot order and the first match wins. With a dot, the text before the
    * last dot names a source. If that prefix is not a source name, the full name is tried on each
    * SubqueryStep. Returns null when nothing matches.
    */
   private static ColumnInfo findColumnByName(String name, QueryContext context) throws SQLException {
      int dot = name.lastIndexOf('.');
      ColumnInfo column = null;
      // Example: "x" or ".x" searches all sources. "t.x" goes to the source registered as "t".
      if(dot <= 0 || dot >= name.length() - 1) {
         for(int i = 0; i < context.sources.length; ++i) {
            column = context.sources[i].findColumn(name);
            if(column != null) {
               return column;
            }
         }

         return column;
      }

      String sourceName = name.substring(0, dot);
      int sourceIndex = context.names.indexOf(sourceName);
      if(sourceIndex >= 0) {
         BaseRowSet source = context.sources[sourceIndex];
         String columnName = name.substring(dot + 1);
         // A SubqueryStep is asked for the full dotted name, while other sources get only the
         // column part after the dot.
         if(source instanceof SubqueryStep) {
            column = source.findColumn(name);
         } else {
            column = source.findColumn(columnName);
         }
      } else {
         // Covers qualifiers such as "a.b" in "a.b.c" that are not source names but may be known
         // inside a derived table.
         for(int i = 0; i < context.sources.length; ++i) {
            if(context.sources[i] instanceof SubqueryStep) {
               column = context.sources[i].findColumn(name);
               if(column != null) {
                  return column;
               }
            }
         }
      }

      return column;
   }

   /**
    * Binds names without collecting slots, for example for INSERT values. In a QueryContext,
    * unknown qualifiers fall back to the outer query. Select-list aliases are the last resort for
    * bare names.
    */
   protected static final void resolveOperandNames(Object operand, QueryContext context) throws SQLException {
      // Uses the same dispatch as collectOperandRefs without refs, flags or aggregate bookkeeping.
      // Names are bound in place, and every failure throws.
      if(operand instanceof Expression) {
         if(operand instanceof ValueRef) {
            ((ValueRef)operand).bind(context.params);
         } else if(operand instanceof ColumnInfo) {
            ColumnInfo column = (ColumnInfo)operand;
            // A negative index means the qualifier names no source in this context.
            int sourceIndex = lookupColumnIndex(context.names, column);
            if(sourceIndex < 0) {
               if(!(context instanceof QueryContext)) {
                  throw SQLState.SQLException("Invalid cursor name: " + column.getQualifiedName() + ".", 212992);
               }

               // The column is resolved again against context.compiled, the enclosing query's
               // context, so a correlated reference binds there.
               resolveOperandNames(column, context.compiled);
            } else {
               // The looked-up column's details are copied into the operand itself (copyFrom), so
               // later evaluation needs no further lookup. A missing column raises error 213249.
               ColumnInfo found = context.sources[sourceIndex].findColumn(column.getName());
               if(found == null) {
                  throw SQLState.SQLException("Invalid column: " + column, 213249);
               }

               column.copyFrom(found);
            }
         } else if(operand instanceof Wrapper) {
            Wrapper w = (Wrapper)operand;
            Object target = w.getTarget();
            // An unbound Wrapper is looked up by name first. Only when no source has the column is
            // the select-list alias tried.
            if(target == null) {
               ColumnInfo column = findColumnByName(w.getName(), context);
               if(column == null) {
                  // The target becomes the select-list expression object itself, so the Wrapper
                  // and that column share one instance.
                  if(context instanceof SelectContext && ((SelectContext)context).aliases != null) {
                     SelectContext select = (SelectContext)context;
                     int aliasIndex = select.aliases.indexOf(w.getName());
                     if(aliasIndex >= 0) {
                        w.setTarget(select.columns[aliasIndex]);
                     }
                  }

                  if(w.getTarget() == null) {
                     throw SQLState.SQLException("Invalid column: " + w, 213249);
                  }
               } else {
                  w.setTarget(column);
               }
            } else {
               // An already bound Wrapper is walked through its target, which binds nested names.
               resolveOperandNames(target, context);
            }
         } else if(operand instanceof OpCall) {
            OpCall call = (OpCall)operand;
            // Table-function calls are bound without collecting slots, and an invalid work area
            // throws because quiet is false. Their arguments are not walked.
            if(OpCall.isTableFunction(call)) {
               applyFunctionOperand(null, call, context, false);
            } else {
               resolveOperandNames(call.getArguments(), context);
            }
         } else if(operand instanceof SqlPredicate) {
            SqlPredicate predicate = (SqlPredicate)operand;
            resolveOperandNames(predicate.left, context);
            resolveOperandNames(predicate.right, context);
         } else if(operand instanceof UnaryPredicate) {
            resolveOperandNames(((UnaryPredicate)operand).operand, context);
         } else if(operand instanceof Wrapper) {
            resolveOperandNames(((Wrapper)operand).getTarget(), context);
         } else if(operand instanceof AggregateCall) {
            // Aggregates are reported with error 270336 because this path serves statements other
            // than SELECT.
            throw SQLState.SQLException("The aggregate function " + operand + " can only be used in SELECT statement.", 270336);
         }
      } else if(operand instanceof Object[]) {
         Object[] items = (Object[])operand;

         for(int i = 0; i < items.length; ++i) {
            resolveOperandNames(items[i], context);
         }
      }

   }

   /**
    * Appends operand to distinctList unless the same instance is already there. The comparison is
    * identity, so an equal but separate object is added again. The scan runs from the end of the
    * list.
    */
   private static final void addUniqueOperand(Object operand, SelectContext context) {
      for(int i = context.distinctList.size() - 1; i >= 0; --i) {
         if(context.distinctList.get(i) == operand) {
            return;
         }
      }

      context.distinctList.add(operand);
   }

   /**
    * Redirects the first reference to from found directly under operand so it points to to, and
    * returns false when there is none. Only one level is searched, except through a
    * Wrapper.
    */
   private static final boolean replaceOperand(Object operand, AggregateCall from, AggregateCall to) {
      // Comparisons are by identity, so only the exact aggregate object found in the tree is
      // redirected.
      if(operand instanceof Expression) {
         if(operand instanceof Wrapper) {
            Wrapper w = (Wrapper)operand;
            if(w.getTarget() == from) {
               w.setTarget(to);
               return true;
            }
         } else if(operand instanceof SqlPredicate) {
            SqlPredicate predicate = (SqlPredicate)operand;
            // The left side is checked before the right, so when both hold from only the left is
            // changed.
            if(predicate.left == from) {
               predicate.left = to;
               return true;
            }

            if(predicate.right == from) {
               predicate.right = to;
               return true;
            }
         } else if(operand instanceof OpCall) {
            OpCall call = (OpCall)operand;
            Object[] arguments = call.getArguments();

            // Only the first argument that matches is replaced.
            for(int i = 0; i < arguments.length; ++i) {
               if(arguments[i] == from) {
                  call.setArgument(i, to);
                  return true;
               }
            }
         } else if(operand instanceof UnaryPredicate) {
            UnaryPredicate unary = (UnaryPredicate)operand;
            if(unary.operand == from) {
               unary.operand = to;
               return true;
            }
         } else if(operand instanceof Wrapper) {
            return replaceOperand(((Wrapper)operand).getTarget(), from, to);
         }
      } else if(operand instanceof Object[]) {
         Object[] items = (Object[])operand;

         // Arrays and lists are scanned from their last element, so the last matching entry is the
         // one replaced.
         for(int i = items.length - 1; i >= 0; --i) {
            if(items[i] == from) {
               items[i] = to;
               return true;
            }
         }
      } else if(operand instanceof ObjectArrayList) {
         ObjectArrayList list = (ObjectArrayList)operand;

         for(int i = list.size() - 1; i >= 0; --i) {
            if(list.get(i) == from) {
               list.set(i, to);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Walks an operand tree, binding names as resolveOperandNames does. It adds to refs each
    * dependency: source slots for columns, -2147483546 for parameters, -2147483543 for outer
    * references and -2147483548 for aggregates. It also registers aggregates in rowList, fills
    * distinctList under flag 2, parses date strings and detects alias cycles through chain. parent
    * is the node holding operand and is used to redirect duplicate aggregates. When quiet,
    * unresolved names return false instead of throwing; aggregate misuse always throws.
    */
   protected static final boolean collectOperandRefs(IntArrayList refs, ObjectArrayList chain, int flags, Object operand, Object parent, QueryContext context, boolean quiet) throws SQLException {
      if(operand instanceof Expression) {
         if(operand instanceof ValueRef) {
            ((ValueRef)operand).bind(context.params);
            // Binding the ValueRef here is why a parameter needs no later lookup. The marker only
            // tells callers that a parameter is involved.
            addSlotIfMissing(refs, -2147483546);
         } else if(operand instanceof ColumnInfo) {
            ColumnInfo column = (ColumnInfo)operand;
            int sourceIndex = lookupColumnIndex(context.names, column);
            if(sourceIndex < 0) {
               if(!(context instanceof QueryContext)) {
                  if(quiet) {
                     return false;
                  }

                  throw SQLState.SQLException("Invalid cursor name: " + column.getQualifiedName() + ".", 212992);
               }

               // A qualifier unknown here is treated as a reference to the outer query and is
               // recorded as -2147483543.
               sourceIndex = -2147483543;
            }

            addSlotIfMissing(refs, sourceIndex);
         } else if(operand instanceof Wrapper) {
            Wrapper w = (Wrapper)operand;
            if(w.getTarget() == null) {
               // A name found in no source falls back to select-list aliases and then to the outer
               // query.
               ColumnInfo column = findColumnByName(w.getName(), context);
               if(column == null) {
                  if(context instanceof SelectContext && ((SelectContext)context).aliases != null) {
                     SelectContext select = (SelectContext)context;
                     int aliasIndex = select.aliases.indexOf(w.getName());
                     if(aliasIndex >= 0) {
                        // chain records the select-list expressions visited through aliases on
                        // this path. created marks the call that allocated it.
                        boolean created = chain == null;
                        if(created) {
                           chain = new ObjectArrayList(5);
                        }

                        // The alias target is pushed before the scan, so an operand that reaches
                        // itself is found in the list.
                        chain.add(select.columns[aliasIndex]);

                        // an alias that leads back to itself is a circular reference
                        for(int i = 0; i < chain.size(); ++i) {
                           // Example: SELECT b AS a, a AS b with no real columns a or b. Resolving
                           // the first item pushes item 2 and then itself. The recursion into item
                           // 2 pushes item 1 again and finds item 2 at chain[0], so it reports "b
                           // and a" using the two aliases.
                           if(operand == chain.get(i)) {
                              Object first = operand;
                              int other = i > 0 ? i - 1 : i + 1;
                              if(other == chain.size()) {
                                 --other;
                              }

                              Object second = chain.get(other);
                              // When operand is its own alias target (for example x AS x with no
                              // column x), both sides are the same Wrapper. The message then pairs
                              // the expression with its alias.
                              if(first == second && first instanceof Wrapper) {
                                 second = ((Wrapper)first).getAlias();
                              } else {
                                 if(first instanceof Wrapper && ((Wrapper)first).getAlias() != null) {
                                    first = ((Wrapper)first).getAlias();
                                 }

                                 if(second instanceof Wrapper && ((Wrapper)second).getAlias() != null) {
                                    second = ((Wrapper)second).getAlias();
                                 }
                              }

                              throw SQLState.SQLException("Across reference: " + first + " and " + second, 213249);
                           }
                        }

                        // An operand with an alias joins the chain before recursing, so a later
                        // alias that points back to it is caught.
                        if(operand instanceof Wrapper && ((Wrapper)operand).getAlias() != null) {
                           chain.add(operand);
                        }

                        // The target is set before the recursion, so the Wrapper is bound even if
                        // the walk of its target later returns false.
                        w.setTarget(select.columns[aliasIndex]);
                        // The select-list expression is walked with select.columns as parent, so
                        // an aggregate inside it can be redirected in that array.
                        if(!collectOperandRefs(refs, chain, flags, select.columns[aliasIndex], select.columns, context, quiet)) {
                           return false;
                        }

                        if(created) {
                           chain = null;
                        }
                     }
                  }

                  // The name matches neither a column nor an alias here. It is resolved in the
                  // outer query with a discarded refs list.
                  if(w.getTarget() == null) {
                     if(!(context instanceof QueryContext)) {
                        if(quiet) {
                           return false;
                        }

                        throw SQLState.SQLException("Invalid column: " + w, 213249);
                     }

                     QueryContext cursor = context;
                     // Resolving against cursor.compiled binds the Wrapper to the outer query's
                     // column.
                     if(!collectOperandRefs(new IntArrayList(1), null, 0, operand, parent, cursor.compiled, quiet)) {
                        return false;
                     }

                     // Marks this subquery as correlated. openSubqueries passes the flag as
                     // deferred to openBranchCursor, and compileQuery uses it to decide
                     // rewindable.
                     cursor.compiled.cursorSlots[cursor.slotIndex].resolved = true;
                     addSlotIfMissing(refs, -2147483543);
                  }
               } else {
                  w.setTarget(column);
                  // The column came from findColumnByName, so its qualifier should map to a slot.
                  // A miss is reported as an invalid cursor name.
                  int sourceIndex = lookupColumnIndex(context.names, column);
                  if(sourceIndex < 0) {
                     if(quiet) {
                        return false;
                     }

                     throw SQLState.SQLException("Invalid cursor name: " + column.getQualifiedName() + ".", 212992);
                  }

                  addSlotIfMissing(refs, sourceIndex);
               }
            } else if(!collectOperandRefs(refs, chain, flags, w.getTarget(), w, context, quiet)) {
               return false;
            }

            // Under flag 2 but outside any aggregate, a Wrapper bound to a column is queued for
            // the DISTINCT/GROUP BY membership check in compileQuery.
            if((flags & 2) != 0 && (flags & 4) == 0 && w.getTarget() instanceof ColumnInfo) {
               addUniqueOperand(w, (SelectContext)context);
            }
         } else if(operand instanceof OpCall) {
            OpCall call = (OpCall)operand;
            if(OpCall.isTableFunction(call)) {
               if(!applyFunctionOperand(refs, call, context, quiet)) {
                  return false;
               }

               // Codes 67 and 107 were replaced by constants in applyFunctionOperand, so they are
               // not checked as bare columns.
               if((flags & 2) != 0 && (flags & 4) == 0 && call.getFunction() != 67 && call.getFunction() != 107) {
                  addUniqueOperand(call, (SelectContext)context);
               }
            } else if(!collectOperandRefs(refs, chain, flags, call.getArguments(), call, context, quiet)) {
               return false;
            }
         } else if(operand instanceof SqlPredicate) {
            SqlPredicate predicate = (SqlPredicate)operand;
            if(!collectOperandRefs(refs, chain, flags, predicate.left, predicate, context, quiet)) {
               return false;
            }

            if(!collectOperandRefs(refs, chain, flags, predicate.right, predicate, context, quiet)) {
               return false;
            }

            // Once both sides are bound, a String compared with a column of SQL type 91, 92 or 93
            // is replaced by DateParser.parse's result at compile time.
            if(predicate.left instanceof Wrapper && predicate.right instanceof String) {
               switch(((Wrapper)predicate.left).getSqlType()) {
               case 91:
               case 92:
               case 93:
                  predicate.right = DateParser.parse((String)predicate.right);
                  break;
               default:
                  break;
               }
            }
         } else if(operand instanceof UnaryPredicate) {
            UnaryPredicate unary = (UnaryPredicate)operand;
            if(!collectOperandRefs(refs, chain, flags, unary.operand, unary, context, quiet)) {
               return false;
            }
         } else if(operand instanceof Wrapper) {
            Wrapper wrapped = (Wrapper)operand;
            if(!collectOperandRefs(refs, chain, flags, wrapped.getTarget(), wrapped, context, quiet)) {
               return false;
            }
         } else if(operand instanceof AggregateCall) {
            AggregateCall aggregate = (AggregateCall)operand;
            // Aggregate rules are checked in order: SELECT only, not nested (flag 4), and only
            // where flag 1 allows. None of these honour quiet.
            if(!(context instanceof SelectContext)) {
               throw SQLState.SQLException("The aggregate function " + operand + " can only be used in SELECT statement.", 270336);
            }

            if((flags & 4) != 0) {
               throw SQLState.SQLException("The aggregate function " + aggregate + " is contained in other aggregate function.", 270336);
            }

            if((flags & 1) == 0) {
               throw SQLState.SQLException("The aggregate function " + operand + " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.", 270336);
            }

            // The operand is walked with flag 4 added, so a nested aggregate inside it is rejected
            // and its columns stay out of distinctList.
            if(!collectOperandRefs(refs, chain, flags | 4, aggregate.getOperand(), aggregate, context, quiet)) {
               return false;
            }

            // An aggregate of kind 3 also counts as an outer reference.
            if(aggregate.getKind() == 3) {
               addSlotIfMissing(refs, -2147483543);
            }

            // The aggregate marker lets resolveSlots flag the owning select column as aggregated.
            addSlotIfMissing(refs, -2147483548);
            SelectContext select = (SelectContext)context;
            if(select.rowList == null) {
               // Without flag 8, a null rowList means aggregates were not enabled by the select
               // list, so this one is rejected.
               if((flags & 8) == 0) {
                  throw SQLState.SQLException("The aggregate function " + aggregate + " should be in select-list.", 270336);
               }

               select.rowList = new ObjectArrayList();
            }

            // An aggregate that rowList.indexOf already finds is shared: the parent's reference is
            // redirected to the stored instance. It is added only when no such reference can be
            // redirected. On a second walk of the same tree the aggregate finds itself and is
            // swapped for itself, so rowList does not grow.
            int existing = select.rowList.indexOf(aggregate);
            if(existing < 0 || !replaceOperand(parent, aggregate, (AggregateCall)select.rowList.get(existing))) {
               select.rowList.add(aggregate);
            }
         } else if(operand instanceof SubQueryExpression) {
            // Only a resolved SubQueryExpression adds a dependency, the outer-reference marker.
            if(((SubQueryExpression)operand).resolved) {
               addSlotIfMissing(refs, -2147483543);
            }
         } else if(operand instanceof FunctionCall) {
            FunctionCall call = (FunctionCall)operand;
            if(!collectOperandRefs(refs, chain, flags, call.getArguments(), call, context, quiet)) {
               return false;
            }
         }
      } else if(operand instanceof Object[]) {
         // Array elements keep the caller's parent. A call's arguments therefore pass the call
         // itself, which replaceOperand can search.
         Object[] items = (Object[])operand;

         for(int i = 0; i < items.length; ++i) {
            if(!collectOperandRefs(refs, chain, flags, items[i], parent, context, quiet)) {
               return false;
            }
         }
      }

      return true;
   }

   // Returns the sorted source slots used by one operand; the negative markers stand for
   // aggregates, parameters, constants and outer cursor references.
   private static int[] resolveSlots(Object list, int index, QueryContext context, int flags) throws SQLException {
      // list is either a plain array or an ObjectArrayList, and index selects the one operand
      // examined.
      Object operand;
      if(list instanceof Object[]) {
         operand = ((Object[])list)[index];
      } else {
         operand = ((ObjectArrayList)list).get(index);
      }

      IntArrayList refs = new IntArrayList(context.sources.length);
      // Errors are not quiet here, so any unresolved name throws.
      collectOperandRefs(refs, null, flags, operand, list, context, false);
      // With aggregates allowed, the aggregate marker is removed. When the operand belongs to the
      // select list, that column is flagged aggregated and walked again with flag 2, which
      // collects the bare columns beside the aggregate.
      if((flags & 1) != 0 && refs.removeValue(-2147483548)) {
         SelectContext select = (SelectContext)context;
         if(select.columns == list) {
            select.aggregated[index] = true;
            collectOperandRefs(refs, null, flags | 2, operand, list, context, false);
         }
      }

      // The parameter marker is removed and remembered so it can be put back after the other
      // markers are settled.
      boolean hasParameter = refs.removeValue(-2147483546);
      refs.removeValue(-2147483545);
      // Marker -2147483544 is kept only when it is the sole entry.
      if(refs.size() > 1) {
         refs.removeValue(-2147483544);
      }

      // An outer reference overrides every source slot: refs shrinks to that marker, which callers
      // map to the last one or two sources.
      boolean hasCursor = refs.removeValue(-2147483543);
      if(hasCursor) {
         refs.clear();
      }

      if(hasCursor) {
         addSlotIfMissing(refs, -2147483543);
      }

      // An operand with no dependency at all becomes the constant marker.
      if(refs.size() == 0) {
         addSlotIfMissing(refs, -2147483545);
      }

      if(hasParameter) {
         addSlotIfMissing(refs, -2147483546);
      }

      // The markers sit far below zero, so after sorting the parameter marker, if present, is
      // slots[0]. Callers skip it with first = 1. Example: t.x + ? with t at slot 1 gives
      // [-2147483546, 1]; a lone literal gives [-2147483545].
      int[] slots = refs.toArray();
      ArrayUtils.sortInts(slots);
      return slots;
   }

   /**
    * Returns the single source slot that all non-negative entries share, ignoring markers. Returns
    * -1 when there is no source slot or two different ones. slots must not be empty. Example:
    * [-2147483546, 2] gives 2, [1, 1] gives 1, [1, 2] gives -1 at the second element, and
    * [-2147483545] gives -1.
    */
   public static final int pickCommonSlot(int[] slots) {
      int result = slots[0];

      for(int i = 1; i < slots.length; ++i) {
         if(result != slots[i]) {
            if(result < 0) {
               result = slots[i];
            } else if(slots[i] >= 0) {
               return -1;
            }
         }
      }

      return result < 0 ? -1 : result;
   }

   /**
    * Lists the predicates that qualify for index scoring and for staying in level-0 join lists.
    * Operators 25, 32, 27 to 30, 76 and 82 qualify. Operators 35 and 36 qualify only when the
    * right array's first element is null. Operator 33 qualifies only when its third element is
    * null and the array has 7 elements, or 5 with a non-negative fifth.
    */
   private static boolean isPushDownSafe(SqlPredicate predicate) {
      return predicate.operator == 25 || predicate.operator == 32 ||
      predicate.operator == 27 || predicate.operator == 28 ||
      predicate.operator == 29 || predicate.operator == 30 ||
      predicate.operator == 36 && ((Object[])predicate.right)[0] == null ||
      predicate.operator == 35 && ((Object[])predicate.right)[0] == null ||
      predicate.operator == 33 && ((Object[])predicate.right)[2] == null && (((Object[])predicate.right).length == 5 && ((Number)((Object[])predicate.right)[4]).intValue() >= 0 || ((Object[])predicate.right).length == 7) ||
      predicate.operator == 76 ||
      predicate.operator == 82;
   }

   /**
    * Scores each source; reorderJoinSources puts lower scores first. Each score starts at
    * 800000000 + index, so ties keep slot order. A single-source condition subtracts 50 plus an
    * index bonus, or 100 when both its sides use that source. A multi-source condition subtracts
    * 100 from each source and 500 from each indexed operand's first source. Example: an indexed
    * operator-25 filter on source 2 gives 800000002 - 50 - 10000 = 799989952, which sorts first.
    */
   private static int[] scoreJoinCandidates(int count, ObjectArrayList conditions, ObjectArrayList entries) {
      int[] scores = new int[count];

      for(int i = 0; i < count; ++i) {
         scores[i] = 800000000 + i;
      }

      // dependents[s] lists every source joined to s by some condition. It is allocated only when
      // a multi-source condition exists.
      IntArrayList[] dependents = null;

      for(int i = 0; i < entries.size(); ++i) {
         JoinEntry entry = (JoinEntry)entries.get(i);
         // Entries whose predicate failed isPushDownSafe have no operandSlots and do not affect
         // scores.
         if(entry.operandSlots != null) {
            int first = 0;
            // A leading parameter marker is skipped so first points at the lowest real slot or
            // another marker.
            if(entry.slots[0] == -2147483546) {
               first = 1;
            }

            // Constant and outer-reference conditions give no source a preference.
            if(entry.slots[first] < 0) {
               continue;
            }

            // Only one slot beyond any parameter means the condition touches a single source.
            if(first == entry.slots.length - 1) {
               // A predicate with both operands on this same source (e.g. t.a = t.b) is scored
               // -100. Other single-source conditions get -50 plus an index bonus.
               if(entry.operandSlots.length != 2 || ArrayUtils.indexOfInt(entry.operandSlots[0], entry.slots[first]) < 0 || ArrayUtils.indexOfInt(entry.operandSlots[1], entry.slots[first]) < 0) {
                  scores[entry.slots[first]] -= 50;

                  // Only the first operand with index support earns a bonus, through the break
                  // below.
                  for(int j = 0; j < entry.operandSql.length; ++j) {
                     if(entry.indexSupport[j] > 0) {
                        // The base bonus depends on the operator: 10000 for 25, 32 and
                        // non-predicate conditions, 9000 for 33, 8000 for 35 and 5000 otherwise.
                        // indexSupport levels 2 to 4 add 4000, 3000 or 2000 on top.
                        int bonus = 10000;
                        if(conditions.get(i) instanceof SqlPredicate) {
                           switch(((SqlPredicate)conditions.get(i)).operator) {
                           case 25:
                           case 32:
                              break;
                           case 33:
                              bonus = 9000;
                              break;
                           case 35:
                              bonus = 8000;
                              break;
                           default:
                              bonus = 5000;
                              break;
                           }
                        }

                        switch(entry.indexSupport[j]) {
                        case 2:
                           bonus += 4000;
                           break;
                        case 3:
                           bonus += 3000;
                           break;
                        case 4:
                           bonus += 2000;
                           break;
                        default:
                           break;
                        }

                        scores[entry.slots[first]] -= bonus;
                        break;
                     }
                  }
               } else {
                  scores[entry.slots[first]] -= 100;
               }
            } else {
               if(dependents == null) {
                  dependents = new IntArrayList[count];
               }

               for(int j = first; j < entry.slots.length; ++j) {
                  int slot = entry.slots[j];
                  scores[slot] -= 100;
                  if(dependents[slot] == null) {
                     dependents[slot] = new IntArrayList(count);
                  }

                  // Each involved source's list receives all of the condition's slots, its own
                  // included. penalizeDependentSlots skips the self entry.
                  dependents[slot].insertRange(0, entry.slots, first, entry.slots.length - first);
               }

               for(int j = 0; j < entry.indexSupport.length; ++j) {
                  if(entry.indexSupport[j] > 0) {
                     int position = 0;
                     if(entry.operandSlots[j][0] == -2147483546) {
                        position = 1;
                     }

                     // position skips a parameter marker, so the penalty lands on the lowest
                     // source the indexed operand uses.
                     scores[entry.operandSlots[j][position]] -= 500;
                  }
               }
            }
         }
      }

      // count - 1 greedy rounds, one for each position after the first.
      if(dependents != null) {
         for(int i = 0; i < count - 1; ++i) {
            penalizeDependentSlots(i, scores, dependents);
         }
      }

      return scores;
   }

   /**
    * One greedy round. Sources are visited in ascending score, and each visited one up to position
    * rank loses 1000000, keeping it ahead. The source at rank then pulls its join partners forward
    * by 100000. Example: scores 799999900, 799999901, 799999902 with a join between sources 0 and
    * 2. Round 0 lowers source 0 by 1000000 and source 2 to 799899902, so source 2 now sorts before
    * source 1.
    */
   private static final void penalizeDependentSlots(int rank, int[] scores, IntArrayList[] dependents) {
      // Groups sources by score, since IndexMap may hold several members under one key.
      IndexMap grouping = new IndexMap(scores.length);

      for(int i = 0; i < scores.length; ++i) {
         grouping.put(scores[i], i);
      }

      int[] keys = grouping.keys();
      ArrayUtils.sortInts(keys);
      int position = 0;

      for(int i = 0; i < keys.length; ++i) {
         int[] members = grouping.getAll(keys[i]);

         for(int j = 0; j < members.length; ++j) {
            scores[members[j]] -= 1000000;
            // Only the source at position rank spreads its pull, and the round ends there.
            if(position == rank) {
               IntArrayList list = dependents[members[j]];
               if(list != null) {
                  for(int k = 0; k < list.size(); ++k) {
                     if(members[j] != list.get(k)) {
                        scores[list.get(k)] -= 100000;
                     }
                  }
               }

               return;
            }

            ++position;
         }
      }

   }

   /**
    * Reorders sources of a multi-source SELECT by ascending score. newIndex[old] gives the new
    * position. When the order changes, entry slots, operand slots, the names map and the sources
    * array are all rewritten to match. Other contexts, and single-source queries, keep their
    * order.
    */
   private static void reorderJoinSources(QueryContext context, ObjectArrayList conditions, ObjectArrayList entries) {
      if(context.sources.length > 1 && context instanceof SelectContext) {
         int length = context.sources.length;
         int[] scores = scoreJoinCandidates(length, conditions, entries);
         IndexMap grouping = new IndexMap(length);

         for(int i = 0; i < length; ++i) {
            grouping.put(scores[i], i);
         }

         // Tied scores collapse into fewer keys. Iterating the distinct keys expands each tied
         // group once through getAll.
         if(grouping.size() != length) {
            scores = grouping.keys();
         }

         ArrayUtils.sortInts(scores);
         int[] newIndex = new int[length];
         boolean modified = false;
         int next = 0;

         for(int i = 0; i < scores.length; ++i) {
            int[] members = grouping.getAll(scores[i]);

            for(int j = 0; j < members.length; ++j) {
               if(members[j] != next) {
                  modified = true;
               }

               newIndex[members[j]] = next;
               ++next;
            }
         }

         SelectContext select = (SelectContext)context;
         if(modified) {
            for(int i = 0; i < entries.size(); ++i) {
               JoinEntry entry = (JoinEntry)entries.get(i);
               // Slot lists are re-sorted after remapping because callers read the lowest slot at
               // first and the highest at the end.
               IndexMap.remap(entry.slots, 0, entry.slots.length, newIndex);
               ArrayUtils.sortInts(entry.slots);
               IndexMap.remap(entry.operandSlots, newIndex);
               ArrayUtils.sortEachIntArray(entry.operandSlots);
            }

            // The names map is remapped too, so later name lookups return the new positions.
            select.names.remap(newIndex);
            BaseRowSet[] reordered = new BaseRowSet[length];

            // A temporary array is needed because the permutation cannot be applied in place
            // safely.
            for(int i = 0; i < length; ++i) {
               reordered[newIndex[i]] = select.sources[i];
            }

            for(int i = 0; i < length; ++i) {
               select.sources[i] = reordered[i];
            }
         }
      }

   }

   /**
    * Files each condition for the nested loop. Each condition gets a JoinEntry holding its sources
    * and, for push-down-safe predicates and non-predicate conditions, each operand's slots, SQL
    * and index support. Sources see all entries (addRows) before optional reordering. Each
    * condition then goes to constants, or to indexSlots[from][last] when an index applies, or else
    * to joinSlots[from][last]. last is its highest slot and from is one past its second-highest,
    * so [from][last] is the level at which that source can be narrowed.
    */
   private static void buildJoinPlan(QueryContext context, ObjectArrayList conditions, IntArrayList constants, IntArrayList[][] joinSlots, IntArrayList[][] indexSlots, boolean reorder, int options) throws SQLException {
      if(context.sources.length > 1) {
         // With several sources options becomes non-zero, and each operand and the connection
         // config are then passed to executeUpdate.
         options |= 1;
      }

      ObjectArrayList entries = new ObjectArrayList(conditions.size());

      for(int i = 0; i < conditions.size(); ++i) {
         JoinEntry entry = new JoinEntry();
         entries.add(entry);
         // Flags 0: an aggregate in WHERE throws here.
         entry.slots = resolveSlots(conditions, i, context, 0);
         int operator;
         if(conditions.get(i) instanceof SqlPredicate) {
            SqlPredicate predicate = (SqlPredicate)conditions.get(i);
            // Unsafe predicates keep their slots for filing but never get operand data, so they
            // are never indexed.
            if(!isPushDownSafe(predicate)) {
               continue;
            }

            entry.operands = new Object[]{predicate.left, predicate.right};
            operator = predicate.operator;
         } else {
            // A non-predicate condition is handled as operator 25 on its single operand. Its
            // Condition later compares the operand with Boolean.TRUE.
            entry.operands = new Object[]{conditions.get(i)};
            operator = 25;
         }

         entry.operandSlots = new int[entry.operands.length][];
         entry.operandSql = new String[entry.operands.length];
         entry.indexSupport = new int[entry.operands.length];

         for(int j = 0; j < entry.operands.length; ++j) {
            entry.operandSlots[j] = resolveSlots(entry.operands, j, context, 0);
            // Only an operand confined to one source is tested for index support on that source.
            int source = pickCommonSlot(entry.operandSlots[j]);
            // The operand's SQL text is produced with the source alias cleared and then restored,
            // so the text given to the source (executeUpdate, its index support test) carries no alias from this statement.
            if(source >= 0 && source < context.sources.length) {
               String alias = context.sources[source].getUserName();
               if(alias != null) {
                  context.sources[source].setName(null);
               }

               entry.operandSql[j] = ExpressionUtil.appendSql(new StringBuffer(), entry.operands[j]).toString();
               if(alias != null) {
                  context.sources[source].setName(alias);
               }

               // A result above 0 marks the operand as usable through that source's index, and
               // scoring weights levels 2 to 4 higher.
               entry.indexSupport[j] = context.sources[source].executeUpdate(operator, entry.operandSql[j], options != 0 ? new Object[]{entry.operands[j], context.statement.connection.getConfig()} : null);
            }
         }
      }

      int length = context.sources.length;

      for(int i = 0; i < length; ++i) {
         // addRows runs before reordering, so each source sees its original index and the original
         // slot numbers.
         context.sources[i].addRows(i, conditions, entries, options);
      }

      // Reordering comes after index support is known, because the scores rely on indexSupport.
      if(reorder) {
         reorderJoinSources(context, conditions, entries);
      }

      for(int i = 0; i < length; ++i) {
         joinSlots[i] = IntArrayList.createArray(length, entries.size());
         indexSlots[i] = IntArrayList.createArray(length, entries.size());
      }

      for(int i = 0; i < entries.size(); ++i) {
         boolean indexed = false;
         JoinEntry entry = (JoinEntry)entries.get(i);
         int first = 0;
         if(entry.slots[0] == -2147483546) {
            first = 1;
         }

         // Marker -2147483544 is placed on slot 0.
         if(entry.slots[first] == -2147483544) {
            entry.slots[first] = 0;
         } else if(entry.slots[first] == -2147483543) {
            if(length == 1) {
               entry.slots[first] = length - 1;
            } else {
               entry.slots = new int[]{length - 2, length - 1};
            }
         }

         // Conditions with no source are kept apart in constants.
         if(entry.slots[first] == -2147483545) {
            constants.add(i);
         } else {
            // Example: slots [0, 2] give from 1 and last 2, so the condition narrows source 2 once
            // source 0 is positioned. Slots [1] give [0][1], a level-0 filter on source 1.
            int last = entry.slots[entry.slots.length - 1];
            int from = 0;
            if(entry.slots.length - 1 > first) {
               from = entry.slots[entry.slots.length - 2] + 1;
            }

            if(entry.operandSlots != null) {
               // A single-operand condition uses the index when supported. It is stored as a
               // Condition that compares the operand with TRUE, carrying its SQL.
               if(entry.indexSupport.length == 1) {
                  if(entry.indexSupport[0] > 0) {
                     indexed = true;
                     if(entry.operands[0] instanceof Condition) {
                        conditions.set(i, entry.operands[0]);
                     } else {
                        conditions.set(i, new Condition(32, entry.operands[0], Boolean.TRUE, entry.operandSql[0], options));
                     }
                  }
               } else {
                  SqlPredicate predicate = (SqlPredicate)conditions.get(i);
                  // A two-sided condition uses an index only when its sides end on different
                  // sources and the indexed side ends on the last one. If that is the right side,
                  // the predicate is commuted, so the indexed operand is always the left side of
                  // the Condition.
                  if(entry.operandSlots[0][entry.operandSlots[0].length - 1] != entry.operandSlots[1][entry.operandSlots[1].length - 1]) {
                     if(entry.indexSupport[0] > 0 && entry.operandSlots[0][entry.operandSlots[0].length - 1] == last) {
                        indexed = true;
                        if(predicate instanceof Condition) {
                           conditions.set(i, predicate);
                        } else {
                           conditions.set(i, new Condition(predicate.operator, predicate.left, predicate.right, entry.operandSql[0], options));
                        }
                     } else if(entry.indexSupport[1] > 0 && entry.operandSlots[1][entry.operandSlots[1].length - 1] == last) {
                        indexed = true;
                        predicate.commute();
                        conditions.set(i, new Condition(predicate.operator, predicate.left, predicate.right, entry.operandSql[1], options));
                     }
                  }
               }
            }

            (indexed ? indexSlots : joinSlots)[from][last].add(i);
         }
      }

   }

   /**
    * Builds the JoinPlan used by every scan. A null or empty condition list leaves all condition
    * matrices empty. A single Boolean condition only decides alwaysFalse. Otherwise buildJoinPlan
    * fills the lists. Level-0 join conditions on sources after 0 that are not push-down-safe
    * predicates are then moved to that source's own level.
    */
   protected static JoinPlan buildPlanFromConditions(ObjectArrayList conditions, QueryContext context, boolean reorder, int options) throws SQLException {
      int length = context.sources.length;
      JoinPlan plan = new JoinPlan();
      // The matrices are [level][source] with length entries per row; a null cell means no
      // condition there.
      plan.joinConditions = new int[length][length][];
      plan.indexConditions = new int[length][length][];
      if(conditions != null && conditions.size() != 0) {
         // A lone TRUE filters nothing; a lone FALSE sets alwaysFalse.
         if(conditions.size() == 1 && conditions.get(0) instanceof Boolean) {
            plan.alwaysFalse = !((Boolean)conditions.get(0)).booleanValue();
         } else {
            IntArrayList constants = new IntArrayList(conditions.size());
            IntArrayList[][] joinSlots = new IntArrayList[length][];
            IntArrayList[][] indexSlots = new IntArrayList[length][];
            buildJoinPlan(context, conditions, constants, joinSlots, indexSlots, reorder, options);

            for(int i = 1; i < length; ++i) {
               if(joinSlots[0][i] != null) {
                  IntArrayList list = joinSlots[0][i];

                  for(int j = list.size() - 1; j >= 0; --j) {
                     int conditionIndex = list.get(j);
                     Object condition = conditions.get(conditionIndex);
                     // Example: a non-predicate filter on source 2 moves from [0][2] to [2][2],
                     // where it is checked when source 2 is scanned at its own level.
                     if(!(condition instanceof SqlPredicate) || !isPushDownSafe((SqlPredicate)condition)) {
                        list.removeAt(j);
                        if(joinSlots[i][i] == null) {
                           joinSlots[i][i] = new IntArrayList(5);
                        }

                        joinSlots[i][i].add(conditionIndex);
                     }
                  }
               }
            }

            // plan.conditions holds the rewritten list, including Condition objects; the matrices
            // store indexes into it.
            plan.conditions = conditions.toArray();
            if(constants.size() > 0) {
               plan.constantConditions = constants.toArray();
            }

            for(int i = 0; i < length; ++i) {
               plan.joinConditions[i] = IntArrayList.toIntArrays(joinSlots[i]);
               plan.indexConditions[i] = IntArrayList.toIntArrays(indexSlots[i]);
            }
         }
      }

      return plan;
   }

   /**
    * Prepares candidate row sets for sources order[start] onward. from is the previously ordered
    * source (-1 at the start) and to is the current one. Each remaining source fills its levels
    * from + 1 through to. Example: order [0, 1, 2] at start 1 fills level 1 of sources 1 and 2,
    * using conditions that link them to the just-positioned source 0.
    */
   private static void prepareSourceRange(BaseValue[][] rowSets, int start, JoinPlan plan, BaseRowSet[] sources, int[] order, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      int from = start <= 0 ? -1 : order[start - 1];
      int to = order[start];

      for(int i = start; i < order.length; ++i) {
         prepareSourceLevels(rowSets, order[i], plan, sources, from, to, limit, includeDeleted, knownRegionNo, line);
      }

   }

   /**
    * Fills rowSets[source] for levels from + 1 through to, one fillRowSource call per level. No
    * level is filled when to is not above from.
    */
   private static void prepareSourceLevels(BaseValue[][] rowSets, int source, JoinPlan plan, BaseRowSet[] sources, int from, int to, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      for(int level = from + 1; level <= to; ++level) {
         fillRowSource(rowSets[source], level, source, sources[source], plan, limit, includeDeleted, knownRegionNo, line);
      }

   }

   /**
    * On entering level, recomputes that level's row set for every source from level onward. If any
    * of them comes out empty, no combination can match. When the empty one is a later source, the
    * current level's set is replaced by an empty list, so its scan ends at once and the loop backs
    * up.
    */
   protected static void runNestedCursor(BaseValue[][] rowSets, int level, JoinPlan plan, BaseRowSet[] sources, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      for(int i = level; i < sources.length; ++i) {
         fillRowSource(rowSets[i], level, i, sources[i], plan, limit, includeDeleted, knownRegionNo, line);
         // A null set means the source is unrestricted, which is different from an empty one.
         if(rowSets[i][level] != null && rowSets[i][level].getLength() == 0) {
            if(i != level) {
               rowSets[level][level] = new IntListValue(new IntArrayList(0), false, 0);
            }

            return;
         }
      }

   }

   /**
    * Computes one source's candidate set at one level. It starts from the set of the previous
    * level (null means the whole source) and intersects the result of each indexed condition,
    * stopping once empty. Join conditions filed at this level are then applied by scanning
    * candidates and keeping row keys that pass plan.matches. The exception is the last source at
    * its own level, which matchesRowPosition checks per row.
    */
   private static void fillRowSource(BaseValue[] rowSets, int level, int source, BaseRowSet rowSource, JoinPlan plan, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      // limit is scaled by 10000 only below 214748, so the product stays under Integer.MAX_VALUE
      // (214747 × 10000 = 2147470000).
      if(limit < 214748) {
         limit *= 10000;
      }

      // Conditions from earlier levels still apply, so a level starts from the set just below it.
      if(level > 0) {
         rowSets[level] = rowSets[level - 1];
      } else {
         rowSets[level] = null;
      }

      int[] indexed = plan.indexConditions[level][source];
      if(indexed != null) {
         // openConditions handles several index conditions together, but only on a fresh
         // TableScanStep with no inherited set.
         if(indexed.length > 1 && rowSets[level] == null && rowSource instanceof TableScanStep) {
            rowSets[level] = ((TableScanStep)rowSource).openConditions(plan.conditions, indexed, knownRegionNo);
         } else {
            // Each index result is intersected with the running set, and the loop stops once the
            // set is empty.
            for(int i = 0; i < indexed.length && (rowSets[level] == null || rowSets[level].getLength() != 0); ++i) {
               BaseValue previous = rowSets[level];
               rowSets[level] = rowSource.createColumnSource((Condition)plan.conditions[indexed[i]], knownRegionNo);
               if(previous != null) {
                  rowSets[level] = joinRowSources(previous, rowSets[level]);
               }
            }
         }
      }

      // Join conditions at level == source on the last source are left to the per-row check in
      // matchesRowPosition.
      if(plan.joinConditions[level][source] != null && (level != source || level < plan.joinConditions.length - 1)) {
         BaseValue current = rowSets[level];
         BinaryData buffer = new BinaryData(1000);
         beginSourceScan(rowSource, current);

         // The scan reads only the current candidates and stops when the key buffer reaches limit.
         while(canAdvanceSource(rowSource, current, 1) && buffer.size() < limit) {
            if((includeDeleted || !rowSource.isDeleted()) && plan.matches(level, source, knownRegionNo, line)) {
               buffer.add(rowSource.getRowKey());
            }
         }

         // The scanned keys replace the set, and the source's row position is left wherever the
         // scan ended.
         rowSets[level] = new BinaryValue(buffer, false, 0);
      }
   }

   /**
    * Gives single-source DELETE and UPDATE their starting row set from level-0 index conditions.
    * One condition uses createColumnSource and several use openConditions. null means a full table
    * scan.
    */
   private static BaseValue openPlanCursor(TableScanStep table, JoinPlan plan, int knownRegionNo) throws SQLException {
      int[] indexed = plan.indexConditions[0][0];
      if(indexed != null) {
         if(indexed.length == 1) {
            return table.createColumnSource((Condition)plan.conditions[indexed[0]], knownRegionNo);
         }

         if(indexed.length > 1) {
            return table.openConditions(plan.conditions, indexed, knownRegionNo);
         }
      }

      return null;
   }

   /**
    * A row passes when it is not deleted (unless includeDeleted) and, only for the last source at
    * its own level, when plan.matches holds. Other pairs rely on the filtering already done in
    * fillRowSource.
    */
   private static boolean matchesRowPosition(int level, int source, BaseRowSet[] sources, JoinPlan plan, BaseValue cursor, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      return (includeDeleted || !sources[source].isDeleted()) && (level != source || source < sources.length - 1 || plan.matches(level, source, knownRegionNo, line));
   }

   /**
    * Expands star items into columns. A one-element String[] is "name.*" and adds every column of
    * that source. Any other String[] adds every column of every source in slot order. Other items
    * are kept, and their aliases are mapped to their position in the expanded list. Example: with
    * SELECT *, x AS y over two 3-column tables, y maps to index 6. context.aliases must already
    * exist.
    */
   private static Object[] expandStarColumns(ObjectArrayList items, SelectContext context) throws SQLException {
      ObjectArrayList expanded = new ObjectArrayList(items.size() * 3);

      for(int i = 0; i < items.size(); ++i) {
         Object item = items.get(i);
         if(item instanceof String[]) {
            if(((String[])item).length == 1) {
               String name = ((String[])item)[0];
               int index = context.names.indexOf(name);
               if(index < 0) {
                  // Error 212992 is raised when the qualifier names no source in context.names.
                  throw SQLState.SQLException("Can't call the table " + name + " before it is declared.", 212992);
               }

               for(int j = 0; j < context.sources[index].getTableCount(); ++j) {
                  expanded.add(context.sources[index].getTable(j));
               }
            } else {
               for(int k = 0; k < context.sources.length; ++k) {
                  for(int j = 0; j < context.sources[k].getTableCount(); ++j) {
                     expanded.add(context.sources[k].getTable(j));
                  }
               }
            }
         } else {
            if(item instanceof Wrapper) {
               Wrapper w = (Wrapper)item;
               if(w.getAlias() != null) {
                  context.aliases.put(w.getAlias(), expanded.size());
               }
            }

            expanded.add(item);
         }
      }

      return expanded.toArray();
   }

   /**
    * Returns the first of groups[0] to groups[count - 1] that contains any of slots[from] to
    * slots[to - 1], or null.
    */
   private static IntArrayList findSlotCollection(ObjectArrayList groups, int count, int[] slots, int from, int to) {
      for(int i = 0; i < count; ++i) {
         IntArrayList group = (IntArrayList)groups.get(i);

         for(int j = from; j < to; ++j) {
            if(group.contains(slots[j])) {
               return group;
            }
         }
      }

      return null;
   }

   /**
    * Gives an IntArrayList set behaviour with a linear contains check.
    */
   private static void addSlotIfMissing(IntArrayList group, int slot) {
      if(!group.contains(slot)) {
         group.add(slot);
      }

   }

   /**
    * Adds a one-slot group unless some group already holds slot. compileQuery seeds one group per
    * source this way.
    */
   private static void addSlotToCollections(ObjectArrayList groups, int slot) {
      for(int i = 0; i < groups.size(); ++i) {
         if(((IntArrayList)groups.get(i)).contains(slot)) {
            return;
         }
      }

      IntArrayList group = new IntArrayList(5);
      groups.add(group);
      group.add(slot);
   }

   /**
    * Merges slots[from..to) into the first group sharing any of them, or into a new group. Two
    * existing groups bridged by the slots are not joined here; mergeSlotSets does that. Example:
    * groups {0},{1},{2} with slots [1, 2] become {0},{1,2},{2}.
    */
   private static void addSlotsToCollection(ObjectArrayList groups, int[] slots, int from, int to) {
      IntArrayList group = findSlotCollection(groups, groups.size(), slots, from, to);
      if(group == null) {
         group = new IntArrayList(to - from + 1);
         groups.add(group);
      }

      for(int i = from; i < to; ++i) {
         if(!group.contains(slots[i])) {
            group.add(slots[i]);
         }
      }

   }

   /**
    * Folds each group, from the last one backwards, into the first earlier group it shares a slot
    * with. The surviving groups are then concatenated, each sorted. The result becomes
    * spec.sources, the nesting order of the sort passes, so linked sources stay adjacent. Example:
    * {0,2},{1},{2} loses {2} into {0,2} and yields [0, 2, 1].
    */
   private static int[] mergeSlotSets(ObjectArrayList groups) {
      for(int i = groups.size() - 1; i > 0; --i) {
         int[] slots = ((IntArrayList)groups.get(i)).toArray();
         IntArrayList group = findSlotCollection(groups, i, slots, 0, slots.length);
         if(group != null) {
            for(int j = 0; j < slots.length; ++j) {
               if(!group.contains(slots[j])) {
                  group.add(slots[j]);
               }
            }

            groups.removeAt(i);
         }
      }

      IntArrayList result = new IntArrayList(10);

      for(int i = 0; i < groups.size(); ++i) {
         IntArrayList group = (IntArrayList)groups.get(i);
         group.sort();
         result.addAll(group);
      }

      return result.toArray();
   }

   /**
    * Returns the keys (expression positions) of indexMap whose mapped slot appears in
    * selectedSlots, in the order indexMap.keys() gives.
    */
   private static int[] selectSlotsIn(IndexMap indexMap, int[] selectedSlots) {
      IntArrayList result = new IntArrayList(indexMap.size());
      int[] keys = indexMap.keys();

      for(int i = 0; i < keys.length; ++i) {
         if(ArrayUtils.containsInt(selectedSlots, indexMap.get(keys[i]))) {
            result.add(keys[i]);
         }
      }

      return result.toArray();
   }

   /**
    * Prepares the DISTINCT keys. An aggregated select column depends on all sources. Other
    * expressions get their slots from resolveSlots with the usual marker mapping. Constant
    * expressions and row-id Wrappers are dropped. Each kept expression records its last slot in
    * distinctSources and its first slot in slotMap at its kept position, and its slots join a
    * group.
    */
   private static void prepareOrderSpec(Object[] exprs, SelectContext context, OrderSpec spec, ObjectArrayList groups, IndexMap slotMap) throws SQLException {
      ObjectArrayList kept = new ObjectArrayList(exprs.length);
      IntArrayList keptSources = new IntArrayList(exprs.length);

      for(int i = 0; i < exprs.length; ++i) {
         int first = 0;
         int[] slots;
         // aggregated is indexed by the same position as exprs here.
         if(context.aggregated != null && context.aggregated[i]) {
            slots = new int[context.sources.length];

            for(int j = 0; j < slots.length; ++j) {
               slots[j] = j;
            }
         } else {
            slots = resolveSlots(exprs, i, context, 1);
            if(slots[0] == -2147483546) {
               first = 1;
            }

            // Marker -2147483544 becomes slot 0, and an outer reference becomes the last one or
            // two sources, as in buildJoinPlan.
            if(slots[first] == -2147483544) {
               slots[first] = 0;
            } else if(slots[first] == -2147483543) {
               int length = context.sources.length;
               if(length == 1) {
                  slots[first] = length - 1;
               } else {
                  slots = new int[]{length - 2, length - 1};
               }
            }

            if(slots[first] == -2147483545 || exprs[i] instanceof Wrapper && ((Wrapper)exprs[i]).getTarget() instanceof RowIdColumn) {
               continue;
            }
         }

         // Adding the slots to a group keeps the sources an expression needs adjacent in the final
         // nesting order.
         addSlotsToCollection(groups, slots, first, slots.length);
         slotMap.put(kept.size(), slots[first]);
         kept.add(exprs[i]);
         keptSources.add(slots[slots.length - 1]);
      }

      spec.distinctExprs = kept.toArray();
      spec.distinctSources = keptSources.toArray();
      // All flags start false; they are read as sort directions (81 when true, 80 otherwise).
      spec.distinctFlags = new boolean[spec.distinctExprs.length];
   }

   /**
    * Prepares the GROUP BY keys, one per expression, with the same slot mapping. A constant
    * expression is rejected with error 270337. groupFlags all start false.
    */
   private static void prepareGroupSpec(ObjectArrayList groupExprs, SelectContext context, OrderSpec spec, ObjectArrayList groups, IndexMap slotMap) throws SQLException {
      spec.groupExprs = groupExprs.toArray();
      spec.groupFlags = new boolean[spec.groupExprs.length];
      spec.groupSources = new int[spec.groupExprs.length];

      for(int i = 0; i < spec.groupExprs.length; ++i) {
         int[] slots = resolveSlots(spec.groupExprs, i, context, 0);
         int first = 0;
         if(slots[0] == -2147483546) {
            first = 1;
         }

         if(slots[first] == -2147483544) {
            slots[first] = 0;
         } else if(slots[first] == -2147483543) {
            int length = context.sources.length;
            if(length == 1) {
               slots[first] = length - 1;
            } else {
               slots = new int[]{length - 2, length - 1};
            }
         }

         spec.groupSources[i] = slots[slots.length - 1];
         if(slots[first] == -2147483545) {
            throw SQLState.SQLException("Please don't use " + spec.groupExprs[i] + ", one constant value, as Group By condition.", 270337);
         }

         addSlotsToCollection(groups, slots, first, slots.length);
         slotMap.put(i, slots[first]);
      }

   }

   /**
    * Prepares the ORDER BY keys. An Object[] item is a descending key whose expression is at index
    * 0. An Integer from 1 to the column count is replaced by that select column. Example: ORDER BY
    * 2 uses columns[1]. ORDER BY 5 with 3 columns stays an Integer, resolves as constant and is
    * rejected.
    */
   private static void buildSortSpec(ObjectArrayList orderExprs, SelectContext context, OrderSpec spec, ObjectArrayList groups, IndexMap slotMap) throws SQLException {
      spec.orderExprs = new Object[orderExprs.size()];
      spec.orderDescending = new boolean[spec.orderExprs.length];
      spec.orderSources = new int[spec.orderExprs.length];

      for(int i = 0; i < orderExprs.size(); ++i) {
         Object item = orderExprs.get(i);
         Object expr;
         boolean descending;
         if(item instanceof Object[]) {
            expr = ((Object[])item)[0];
            descending = true;
         } else {
            expr = item;
            descending = false;
         }

         if(expr instanceof Integer) {
            int position = ((Integer)expr).intValue();
            if(position >= 1 && position <= context.columns.length) {
               expr = context.columns[position - 1];
            }
         }

         spec.orderExprs[i] = expr;
         spec.orderDescending[i] = descending;
         int[] slots = resolveSlots(spec.orderExprs, i, context, 1);
         int first = 0;
         if(slots[0] == -2147483546) {
            first = 1;
         }

         if(slots[first] == -2147483544) {
            slots[first] = 0;
         } else if(slots[first] == -2147483543) {
            int length = context.sources.length;
            if(length == 1) {
               slots[first] = length - 1;
            } else {
               slots = new int[]{length - 2, length - 1};
            }
         }

         spec.orderSources[i] = slots[slots.length - 1];
         if(slots[first] == -2147483545) {
            throw SQLState.SQLException("Please don't use " + expr + ", one constant value, as Order By condition.", 270337);
         }

         addSlotsToCollection(groups, slots, first, slots.length);
         slotMap.put(i, slots[first]);
      }

   }

   /**
    * Builds the single row an aggregate query returns when no input row exists. Only flagged
    * (aggregate) positions are evaluated, and a position whose evaluation throws is not counted.
    * The row is added only when the count equals exprs.length. Example: SELECT COUNT(*) yields one
    * row; SELECT COUNT(*), name counts 1 of 2 and adds none.
    */
   private static void appendRowFilter(ObjectArrayList results, Object[] exprs, boolean[] flags, int knownRegionNo, String line) {
      Object[] row = new Object[exprs.length];
      int found = 0;

      for(int i = 0; i < exprs.length; ++i) {
         if(flags[i]) {
            try {
               row[i] = ExpressionUtil.evaluate(exprs[i], knownRegionNo, line);
               if(exprs[i] != null) {
                  ++found;
               }
            } catch (SQLException e) {
            }
         }
      }

      if(found == exprs.length) {
         results.add(row);
      }

   }

   /**
    * Rewinds a source for a new loop. Without a candidate set the source itself goes before its
    * first row. With a set, the set is rewound, and AbstractRowSet and SubqueryStep sources are
    * rewound as well.
    */
   protected static final void beginSourceScan(BaseRowSet rowSource, BaseValue cursor) throws SQLException {
      if(cursor == null) {
         rowSource.beforeFirst();
      } else {
         if(rowSource instanceof AbstractRowSet || rowSource instanceof SubqueryStep) {
            rowSource.beforeFirst();
         }

         cursor.beforeFirst();
      }

   }

   /**
    * Mirrors beginSourceScan for the end position.
    */
   protected static final void endSourceScan(BaseRowSet rowSource, BaseValue cursor) throws SQLException {
      if(cursor == null) {
         rowSource.afterLast();
      } else {
         if(rowSource instanceof AbstractRowSet || rowSource instanceof SubqueryStep) {
            rowSource.afterLast();
         }

         cursor.afterLast();
      }

   }

   /**
    * Rewinds a candidate set before iteration.
    */
   protected static final void openLatch(BaseValue cursor) throws SQLException {
      cursor.beforeFirst();
   }

   /**
    * Moves a candidate set past its end.
    */
   protected static final void closeLatch(BaseValue cursor) throws SQLException {
      cursor.afterLast();
   }

   /**
    * Advances one source. Without a set the source steps directly. With a set, the set moves by
    * step and the source is positioned at the set's current key. Returns false at the end.
    */
   protected static boolean canAdvanceSource(BaseRowSet rowSource, BaseValue cursor, int step) throws SQLException {
      if(cursor == null) {
         return rowSource.moveToPosition(step);
      }

      if(cursor.next(step)) {
         return rowSource.moveTo(cursor);
      }

      return false;
   }

   /**
    * Moves a nested-loop cursor by count matching combinations, backwards when count is negative.
    * Each full combination at the last level that passes filters counts once. An exhausted level
    * backs up to the previous one, and exhausting level 0 stops. Returns the level reached so the
    * caller can resume there. Example: count -2 uses step -1 and needs two passing rows.
    */
   protected static final int advanceCursor(int count, int level, BaseRowSet[] sources, JoinPlan plan, BaseValue[][] rowSets, Object[] filters, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      int step = 1;
      if(count < 0) {
         step = -step;
         count = -count;
      }

      while(count > 0) {
         if(canAdvanceSource(sources[level], rowSets[level][level], step)) {
            if(matchesRowPosition(level, level, sources, plan, rowSets[level][level], includeDeleted, knownRegionNo, line)) {
               if(level == sources.length - 1) {
                  if(allTrue(filters, knownRegionNo, line)) {
                     --count;
                  }
                  continue;
               }

               // Entering a deeper level recomputes its row sets for the outer positions just
               // chosen, then rewinds that source.
               ++level;
               runNestedCursor(rowSets, level, plan, sources, limit, includeDeleted, knownRegionNo, line);
               beginSourceScan(sources[level], rowSets[level][level]);
            }
            continue;
         }

         if(level == 0) {
            break;
         }

         --level;
      }

      return level;
   }

   /**
    * Direct cursors act on the level-0 row set; a ScrollCursor acts on its sorted result only when
    * that result is a ResultBuilder.
    */
   protected static final void setCursorFetchSize(CursorState cursorState, int fetchSize) throws SQLException {
      if(cursorState instanceof ScrollCursor) {
         ScrollCursor scan = (ScrollCursor)cursorState;
         if(scan.cursorState instanceof ResultBuilder) {
            scan.cursorState.setFetchSize(fetchSize);
         }
      } else {
         // A direct cursor's level-0 set of source 0 carries the fetch size.
         CachedRow direct = (CachedRow)cursorState;
         if(direct.rowCache != null && direct.rowCache[0][0] != null) {
            direct.rowCache[0][0].setFetchSize(fetchSize);
         }
      }

   }

   /**
    * Forwards write(index, buf) to the same target setCursorFetchSize uses, and does nothing when
    * there is none.
    */
   protected static final void writeCursorBytes(CursorState cursorState, int index, byte[] buf) throws SQLException {
      if(cursorState instanceof ScrollCursor) {
         ScrollCursor scan = (ScrollCursor)cursorState;
         if(scan.cursorState instanceof ResultBuilder) {
            scan.cursorState.write(index, buf);
         }
      } else {
         CachedRow direct = (CachedRow)cursorState;
         if(direct.rowCache != null && direct.rowCache[0][0] != null) {
            direct.rowCache[0][0].write(index, buf);
         }
      }

   }

   /**
    * A ScrollCursor forwards the append to its cursorState whatever its kind. A direct cursor uses
    * rowCache[0][0].
    */
   protected static final void appendCursorBytes(CursorState cursorState, byte[] data, int knownRegionNo, String line) throws SQLException {
      if(cursorState instanceof ScrollCursor) {
         ((ScrollCursor)cursorState).cursorState.append(data, knownRegionNo, line);
      } else {
         CachedRow direct = (CachedRow)cursorState;
         if(direct.rowCache != null && direct.rowCache[0][0] != null) {
            direct.rowCache[0][0].append(data);
         }
      }

   }

   /**
    * Moves result by the absolute value of count rows that pass filters, stopping early when
    * result runs out. A negative count moves backwards.
    */
   protected static final void skipRows(int count, BaseRowSet[] sources, int[] order, ResultBuilder result, Object[] filters, int knownRegionNo, String line) throws SQLException {
      int step = 1;
      if(count < 0) {
         step = -step;
         count = -count;
      }

      while(count > 0 && result.next(step)) {
         if(allTrue(filters, knownRegionNo, line)) {
            --count;
         }
      }

   }

   /**
    * For a CachedRow, multiplies each source's own-level candidate count, or its full row count
    * when it has no set. Example: 10 rows × 3 candidates = 30. Join conditions and filters are not
    * applied. A ScrollCursor returns its built result's count.
    */
   protected static final int countCursorRows(BaseRowSet[] sources, CursorState cursorState, boolean includeDeleted) throws SQLException {
      if(cursorState instanceof CachedRow) {
         int rowCount = 1;

         for(int i = 0; i < sources.length; ++i) {
            if(((CachedRow)cursorState).rowCache[i][i] == null) {
               rowCount *= sources[i].getRowCount(includeDeleted);
            } else {
               rowCount *= ((CachedRow)cursorState).rowCache[i][i].getLength();
            }
         }

         return rowCount;
      }

      return ((ScrollCursor)cursorState).cursorState.count();
   }

   /**
    * Continues the nested-loop join from cursor.position until count rows are collected or every
    * level is exhausted, and stores the depth back for the next batch. With aggregates, every row
    * is accumulated but only one output row is kept.
    */
   protected static void fetchBatch(BaseRowSet[] sources, Object[] exprs, ObjectArrayList fetchedRows, CachedRow cursor, int count, boolean includeDeleted, boolean emptyAggregateRow, int knownRegionNo, String line) throws SQLException {
      int depth = cursor.position;
      // An aggregate cursor adds only one row, so a target of at least 2 keeps the loop running
      // until every level is exhausted and every row has been accumulated.
      if(count <= 1 && cursor.cells != null) {
         count = 2;
      }

      while(fetchedRows.size() < count) {
         if(canAdvanceSource(sources[depth], cursor.rowCache[depth][depth], 1)) {
            if(matchesRowPosition(depth, depth, sources, cursor.bindings, cursor.rowCache[depth][depth], includeDeleted, knownRegionNo, line)) {
               // Aggregate cells accumulate only for full combinations at the innermost level.
               if(cursor.cells != null && depth == sources.length - 1) {
                  for(int i = 0; i < cursor.cells.length; ++i) {
                     cursor.cells[i].accumulate(knownRegionNo, line);
                  }
               }

               // keyMap[depth] lists the select columns whose last source is depth, so they are
               // evaluated once per row of that source and reused for inner rows. Aggregated
               // columns are skipped.
               if(cursor.keyMap[depth] != null) {
                  for(int i = 0; i < cursor.keyMap[depth].length; ++i) {
                     int column = cursor.keyMap[depth][i];
                     if(cursor.aggregateFlags == null || !cursor.aggregateFlags[column]) {
                        cursor.values[column] = ExpressionUtil.evaluate(exprs[column], knownRegionNo, line);
                     }
                  }
               }

               if(depth == sources.length - 1) {
                  if(cursor.cells != null) {
                     // Under aggregation the first combination's values are copied as the output
                     // row, and later combinations only accumulate.
                     if(fetchedRows.size() == 0) {
                        fetchedRows.add(ArrayUtils.copyElements(cursor.values));
                     }
                     continue;
                  }

                  if(allTrue(cursor.filters, knownRegionNo, line)) {
                     // An extra trailing slot, present for streaming queries, receives the row key
                     // and deleted flag of the innermost source.
                     if(cursor.values.length > exprs.length) {
                        cursor.values[exprs.length] = new FlaggedBytes(sources[depth].getRowKey(), sources[depth].isDeleted());
                     }

                     fetchedRows.add(ArrayUtils.copyElements(cursor.values));
                  }
                  continue;
               }

               ++depth;
               // count is passed as the limit for the deeper level's candidate scan.
               runNestedCursor(cursor.rowCache, depth, cursor.bindings, sources, count, includeDeleted, knownRegionNo, line);
               beginSourceScan(sources[depth], cursor.rowCache[depth][depth]);
            }
            continue;
         }

         if(depth == 0) {
            break;
         }

         --depth;
      }

      // After the loop, an aggregate query with no input row may get the empty-aggregate row.
      // Otherwise the kept row receives the final aggregate values, or is dropped when filters
      // fail.
      if(cursor.cells != null) {
         if(fetchedRows.size() == 0) {
            if(emptyAggregateRow) {
               appendRowFilter(fetchedRows, exprs, cursor.aggregateFlags, knownRegionNo, line);
            }
         } else {
            fetchSubqueryRows(fetchedRows, exprs, cursor, knownRegionNo, line);
         }
      }

      // The depth is stored so the next batch resumes the nested loop where this one stopped.
      cursor.position = depth;
   }

   /**
    * True when filters is null or every filter passes; it stops at the first failing one.
    */
   private static final boolean allTrue(Object[] filters, int knownRegionNo, String line) throws SQLException {
      if(filters != null) {
         for(int i = 0; i < filters.length; ++i) {
            if(!ExpressionUtil.checkCondition(filters[i], knownRegionNo, line)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Finishes the single aggregate row. Filters are checked once, after accumulation. When they
    * pass, every aggregated position of the last row is replaced by its evaluated expression;
    * otherwise that row is removed.
    */
   private static final void fetchSubqueryRows(ObjectArrayList results, Object[] exprs, CachedRow cursor, int knownRegionNo, String line) throws SQLException {
      if(allTrue(cursor.filters, knownRegionNo, line)) {
         Object[] row = (Object[])results.get(results.size() - 1);

         for(int i = 0; i < cursor.aggregateFlags.length; ++i) {
            if(cursor.aggregateFlags[i]) {
               row[i] = ExpressionUtil.evaluate(exprs[i], knownRegionNo, line);
            }
         }
      } else {
         results.removeAt(results.size() - 1);
      }

   }

   /**
    * Reads up to count rows from a sorted result. For each row, every source listed in
    * columnIndexes is repositioned to the row id stored for it, all select expressions are
    * evaluated, and rows that pass filters are copied out. When nothing is added and
    * emptyAggregateRow is true, the empty-aggregate row is offered instead.
    */
   protected static void fetchCursorBatch(BaseRowSet[] sources, Object[] exprs, ObjectArrayList results, ScrollCursor cursor, int count, boolean emptyAggregateRow, int knownRegionNo, String line) throws SQLException {
      while(results.size() < count && cursor.cursorState.next(1)) {
         // With a stream cache, the row is read into it before the sources are repositioned.
         if(cursor.streamCache != null) {
            cursor.cursorState.readRow(null, 0, knownRegionNo, line);
         }

         // getPosition(i) returns the row id stored for the i-th source of the sort layout.
         for(int i = 0; i < cursor.columnIndexes.length; ++i) {
            sources[cursor.columnIndexes[i]].setRowKey(cursor.cursorState.getPosition(i));
         }

         for(int i = 0; i < exprs.length; ++i) {
            cursor.values[i] = ExpressionUtil.evaluate(exprs[i], knownRegionNo, line);
         }

         if(allTrue(cursor.filters, knownRegionNo, line)) {
            if(cursor.values.length > exprs.length) {
               cursor.values[exprs.length] = new FlaggedBytes(sources[cursor.columnIndexes[0]].getRowKey(), sources[cursor.columnIndexes[0]].isDeleted());
            }

            results.add(ArrayUtils.copyElements(cursor.values));
         }
      }

      if(results.size() == 0 && emptyAggregateRow) {
         appendRowFilter(results, exprs, cursor.aggregateFlags, knownRegionNo, line);
      }

   }

   /**
    * Closes any previous result and builds a new one with a fresh rowSets matrix, so no stale
    * candidate sets remain.
    */
   protected static void rebuildCursorSource(ScrollCursor cursor, JoinPlan plan, BaseRowSet[] sources, OrderSpec spec, RowUpdateSink sink, int maxRows, boolean includeDeleted, OpenOptions config, int knownRegionNo, String line) throws SQLException {
      BaseValue[][] rowSets = new BaseValue[sources.length][sources.length];
      if(cursor.cursorState != null) {
         cursor.cursorState.close();
      }

      cursor.cursorState = buildCombinedSource(sources, plan, rowSets, spec, sink, maxRows, includeDeleted, config, knownRegionNo, line);
   }

   /**
    * Runs the DISTINCT pass into a ResultBuilder of kind 82. Without previous, the sources are
    * walked in spec.sources order. Each key is evaluated as soon as its source is positioned, each
    * source's row id is written at its level, and one row is added per full combination. With
    * previous (the grouped result), each stored row is replayed: source positions are restored
    * from the stored row ids and every key is re-evaluated.
    */
   private static ResultBuilder buildOrderedSource(BaseRowSet[] sources, JoinPlan plan, BaseValue[][] rowSets, OrderSpec spec, RowUpdateSink sink, ResultBuilder previous, int maxRows, boolean includeDeleted, OpenOptions config, int knownRegionNo, String line) throws SQLException {
      // lengths[i] is the row-id width of the i-th ordered source, and totalLength is their sum in
      // the row layout.
      int[] lengths = new int[spec.sources.length];
      int totalLength = 0;

      for(int i = 0; i < spec.sources.length; ++i) {
         lengths[i] = sources[spec.sources[i]].getRowIdOffset();
         totalLength += lengths[i];
      }

      RowLayout layout = new RowLayout(spec.sources, spec.distinctExprs, spec.distinctFlags, spec.distinctSources, spec.distinctKeys, totalLength, sink, knownRegionNo);
      ResultBuilder result = new ResultBuilder(82, layout.row.length, layout.keyLength, layout.valueLength, lengths, sink, config);
      // Here level indexes spec.sources, while source is the slot at that position.
      if(previous == null) {
         int level = 0;
         prepareSourceRange(rowSets, level, plan, sources, spec.sources, maxRows, includeDeleted, knownRegionNo, line);
         int source = spec.sources[level];
         beginSourceScan(sources[source], rowSets[source][source]);

         while(true) {
            if(canAdvanceSource(sources[source], rowSets[source][source], 1)) {
               if(matchesRowPosition(source, source, sources, plan, rowSets[source][source], includeDeleted, knownRegionNo, line)) {
                  // sourceSlots[level] lists the layout slots whose expression can be computed
                  // once this level's source is positioned.
                  if(layout.sourceSlots[level] != null) {
                     for(int i = 0; i < layout.sourceSlots[level].length; ++i) {
                        int slot = layout.sourceSlots[level][i];
                        int exprIndex = layout.slotExprs[slot];
                        Object value = ExpressionUtil.evaluate(layout.exprs[exprIndex], knownRegionNo, line);
                        // The value is encoded into layout.row at its slot offset, using the
                        // slot's descending flag and length.
                        ObjectUtils.assignValue(layout.offsets[slot], layout.exprTypes[exprIndex], value, layout.row, layout.descending[slot], layout.lengths[slot], line);
                     }
                  }

                  // Each source writes its row identity into the row at its level.
                  sources[source].writeRow(result, layout.row, level);
                  if(level == spec.sources.length - 1) {
                     // A full combination becomes one row, and the loop stays at the innermost
                     // level for its next row.
                     result.addRow(layout.row, knownRegionNo, line);
                     continue;
                  }

                  ++level;
                  prepareSourceRange(rowSets, level, plan, sources, spec.sources, maxRows, includeDeleted, knownRegionNo, line);
                  source = spec.sources[level];
                  beginSourceScan(sources[source], rowSets[source][source]);
               }
               continue;
            }

            if(level == 0) {
               break;
            }

            --level;
            source = spec.sources[level];
         }
      } else {
         previous.beforeFirst();

         while(previous.next(1)) {
            // Reads the stored row, starting after the key and value bytes, into layout.row.
            previous.readRow(layout.row, layout.keyLength + layout.valueLength, knownRegionNo, line);

            // Every ordered source is repositioned and rewrites its row id into the new row.
            for(int i = 0; i < spec.sources.length; ++i) {
               int source = spec.sources[i];
               sources[source].setRowKey(previous.getPosition(i));
               sources[source].writeRow(result, layout.row, i);
            }

            // All key slots are re-evaluated against the restored positions.
            for(int i = 0; i < layout.slotExprs.length; ++i) {
               int exprIndex = layout.slotExprs[i];
               Object value = ExpressionUtil.evaluate(layout.exprs[exprIndex], knownRegionNo, line);
               ObjectUtils.assignValue(layout.offsets[i], layout.exprTypes[exprIndex], value, layout.row, layout.descending[i], layout.lengths[i], line);
            }

            result.addRow(layout.row, knownRegionNo, line);
         }
      }

      result.finish(knownRegionNo, line);
      result.setMaxRows(maxRows);
      return result;
   }

   /**
    * Runs the GROUP BY pass, always reading from the sources. The ResultBuilder kind is 82 without
    * a sink and 75 with one. Candidate scans get Integer.MAX_VALUE as their limit, and with a sink
    * each full row's trailing bytes are accumulated before the row is added.
    */
   private static ResultBuilder buildSortedSource(BaseRowSet[] sources, JoinPlan plan, BaseValue[][] rowSets, OrderSpec spec, RowUpdateSink sink, int maxRows, boolean includeDeleted, OpenOptions config, int knownRegionNo, String line) throws SQLException {
      int[] lengths = new int[spec.sources.length];
      int totalLength = 0;

      for(int i = 0; i < spec.sources.length; ++i) {
         lengths[i] = sources[spec.sources[i]].getRowIdOffset();
         totalLength += lengths[i];
      }

      RowLayout layout = new RowLayout(spec.sources, spec.groupExprs, spec.groupFlags, spec.groupSources, spec.groupKeys, totalLength, sink, knownRegionNo);
      ResultBuilder result = new ResultBuilder(sink == null ? 82 : 75, layout.row.length, layout.keyLength, layout.valueLength, lengths, sink, config);
      int[] order = spec.sources;
      int level = 0;
      // The prefilter limit is Integer.MAX_VALUE here, unlike the DISTINCT and ORDER BY passes,
      // which use maxRows.
      prepareSourceRange(rowSets, level, plan, sources, order, Integer.MAX_VALUE, includeDeleted, knownRegionNo, line);
      int source = order[level];
      beginSourceScan(sources[source], rowSets[source][source]);

      while(true) {
         if(canAdvanceSource(sources[source], rowSets[source][source], 1)) {
            if(matchesRowPosition(source, source, sources, plan, rowSets[source][source], includeDeleted, knownRegionNo, line)) {
               if(layout.sourceSlots[level] != null) {
                  for(int i = 0; i < layout.sourceSlots[level].length; ++i) {
                     int slot = layout.sourceSlots[level][i];
                     int exprIndex = layout.slotExprs[slot];
                     Object value = ExpressionUtil.evaluate(layout.exprs[exprIndex], knownRegionNo, line);
                     ObjectUtils.assignValue(layout.offsets[slot], layout.exprTypes[exprIndex], value, layout.row, layout.descending[slot], layout.lengths[slot], line);
                  }
               }

               sources[source].writeRow(result, layout.row, level);
               if(level == order.length - 1) {
                  // sink.accumulate receives the row with the key and value lengths as offset.
                  if(sink != null) {
                     sink.accumulate(layout.row, layout.keyLength + layout.valueLength, knownRegionNo, line);
                  }

                  result.addRow(layout.row, knownRegionNo, line);
                  continue;
               }

               ++level;
               prepareSourceRange(rowSets, level, plan, sources, order, Integer.MAX_VALUE, includeDeleted, knownRegionNo, line);
               source = order[level];
               beginSourceScan(sources[source], rowSets[source][source]);
            }
            continue;
         }

         if(level == 0) {
            result.finish(knownRegionNo, line);
            result.setMaxRows(maxRows);
            return result;
         }

         --level;
         source = order[level];
      }
   }

   /**
    * Runs the ORDER BY pass into a ResultBuilder of kind 76, using orderDescending as slot
    * directions. It follows the same fresh-walk or replay structure as buildOrderedSource.
    */
   private static ResultBuilder buildChainedSource(BaseRowSet[] sources, JoinPlan plan, BaseValue[][] rowSets, OrderSpec spec, RowUpdateSink sink, ResultBuilder previous, int maxRows, boolean includeDeleted, OpenOptions config, int knownRegionNo, String line) throws SQLException {
      int[] lengths = new int[spec.sources.length];
      int totalLength = 0;

      for(int i = 0; i < spec.sources.length; ++i) {
         lengths[i] = sources[spec.sources[i]].getRowIdOffset();
         totalLength += lengths[i];
      }

      RowLayout layout = new RowLayout(spec.sources, spec.orderExprs, spec.orderDescending, spec.orderSources, spec.orderKeys, totalLength, sink, knownRegionNo);
      ResultBuilder result = new ResultBuilder(76, layout.row.length, layout.keyLength, layout.valueLength, lengths, sink, config);
      if(previous == null) {
         int level = 0;
         prepareSourceRange(rowSets, level, plan, sources, spec.sources, maxRows, includeDeleted, knownRegionNo, line);
         int source = spec.sources[level];
         beginSourceScan(sources[source], rowSets[source][source]);

         while(true) {
            if(canAdvanceSource(sources[source], rowSets[source][source], 1)) {
               if(matchesRowPosition(source, source, sources, plan, rowSets[source][source], includeDeleted, knownRegionNo, line)) {
                  if(layout.sourceSlots[level] != null) {
                     for(int i = 0; i < layout.sourceSlots[level].length; ++i) {
                        int slot = layout.sourceSlots[level][i];
                        int exprIndex = layout.slotExprs[slot];
                        Object value = ExpressionUtil.evaluate(layout.exprs[exprIndex], knownRegionNo, line);
                        ObjectUtils.assignValue(layout.offsets[slot], layout.exprTypes[exprIndex], value, layout.row, layout.descending[slot], layout.lengths[slot], line);
                     }
                  }

                  sources[source].writeRow(result, layout.row, level);
                  if(level == spec.sources.length - 1) {
                     result.addRow(layout.row, knownRegionNo, line);
                     continue;
                  }

                  ++level;
                  prepareSourceRange(rowSets, level, plan, sources, spec.sources, maxRows, includeDeleted, knownRegionNo, line);
                  source = spec.sources[level];
                  beginSourceScan(sources[source], rowSets[source][source]);
               }
               continue;
            }

            if(level == 0) {
               break;
            }

            --level;
            source = spec.sources[level];
         }
      } else {
         previous.beforeFirst();

         while(previous.next(1)) {
            previous.readRow(layout.row, layout.keyLength + layout.valueLength, knownRegionNo, line);

            for(int i = 0; i < spec.sources.length; ++i) {
               int source = spec.sources[i];
               sources[source].setRowKey(previous.getPosition(i));
               sources[source].writeRow(result, layout.row, i);
            }

            for(int i = 0; i < layout.slotExprs.length; ++i) {
               int exprIndex = layout.slotExprs[i];
               Object value = ExpressionUtil.evaluate(layout.exprs[exprIndex], knownRegionNo, line);
               ObjectUtils.assignValue(layout.offsets[i], layout.exprTypes[exprIndex], value, layout.row, layout.descending[i], layout.lengths[i], line);
            }

            result.addRow(layout.row, knownRegionNo, line);
         }
      }

      result.finish(knownRegionNo, line);
      result.setMaxRows(maxRows);
      return result;
   }

   // group by first, then distinct over the grouped rows, then order by
   private static ResultBuilder buildCombinedSource(BaseRowSet[] sources, JoinPlan plan, BaseValue[][] rowSets, OrderSpec spec, RowUpdateSink sink, int maxRows, boolean includeDeleted, OpenOptions config, int knownRegionNo, String line) throws SQLException {
      // The GROUP BY pass runs only when groupKeys were selected.
      ResultBuilder grouped = null;
      if(spec.groupKeys != null) {
         grouped = buildSortedSource(sources, plan, rowSets, spec, sink, maxRows, includeDeleted, config, knownRegionNo, line);
      }

      ResultBuilder distinct;
      if(spec.distinctKeys != null) {
         distinct = buildOrderedSource(sources, plan, rowSets, spec, sink, grouped, maxRows, includeDeleted, config, knownRegionNo, line);
         // The grouped result is closed once the DISTINCT pass has replayed it.
         if(grouped != null) {
            grouped.close();
         }
      } else {
         distinct = grouped;
      }

      ResultBuilder ordered;
      // When no ORDER BY keys remain, the previous stage's result, possibly null, is returned as
      // it is.
      if(spec.orderKeys != null) {
         ordered = buildChainedSource(sources, plan, rowSets, spec, sink, distinct, maxRows, includeDeleted, config, knownRegionNo, line);
         if(distinct != null) {
            distinct.close();
         }
      } else {
         ordered = distinct;
      }

      return ordered;
   }

   /**
    * Each subquery compiles against a QueryContext tied to this context and its own index, so
    * names it cannot resolve fall back to the outer query.
    */
   private static void compileSubqueries(BaseRowSet table, ClauseBase spec, QueryContext context, int fetchSize, int knownRegionNo, String line) throws SQLException {
      if(spec.subqueries != null) {
         // spec.subqueryRefs become the cursor slots, one per subquery, which openSubqueries later
         // fills with results.
         context.cursorSlots = spec.subqueryRefs;
         context.subqueries = new CompiledQuery[spec.subqueries.length];

         for(int i = 0; i < spec.subqueries.length; ++i) {
            // The fourth argument i is the slot index the inner context reports back through
            // cursorSlots[i].resolved.
            SelectContext cursor = new SelectContext(context.statement, context.params, context, i);
            context.subqueries[i] = compileQuery(2, table, spec.subqueries[i].source, cursor, context.statement.getFetchSize(), true, knownRegionNo, line);
         }
      }

   }

   /**
    * Runs each compiled subquery and stores its result, set to TYPE_SCROLL_INSENSITIVE, in the
    * matching cursor slot. A slot marked resolved is opened deferred, which leaves its sort passes
    * unbuilt and skips prepare.
    */
   private static void openSubqueries(boolean secure, QueryContext context, BaseStatement statement, int fetchSize, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      if(context.cursorSlots != null) {
         for(int i = 0; i < context.cursorSlots.length; ++i) {
            StatementResult rs = openBranchCursor(secure, context.subqueries[i], statement, statement.getFetchSize(), includeDeleted, context.cursorSlots[i].resolved, knownRegionNo, line);
            rs.setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);
            context.cursorSlots[i].setResult(rs);
         }
      }

   }

   /**
    * Compiles a set-operation tree. The top call uses the given context, and every branch gets a
    * fresh SelectContext. A QueryUnion becomes a CompiledQuery whose branches and operator codes
    * follow the tree. A leaf is compiled normally and made non-streaming. The first leaf supplies
    * the root's columns and the root's ORDER BY spec. Later leaves must match its column count and
    * each column's hashKeyOf.
    */
   private static CompiledQuery compileUnion(int mode, BaseRowSet table, Object node, ObjectArrayList orderBy, CompiledQuery root, SelectContext context, int fetchSize, int knownRegionNo, String line) throws SQLException {
      // root is null only on the top call, which keeps the caller's context for the outer
      // CompiledQuery.
      SelectContext branchContext = root == null ? context : new SelectContext(context.statement, context.params);
      CompiledQuery compiled;
      if(node instanceof QueryUnion) {
         QueryUnion union = (QueryUnion)node;
         compiled = new CompiledQuery(branchContext, new CompiledQuery[1 + union.rest.size()], union.operators.toArray());
         if(root == null) {
            root = compiled;
         }

         compiled.branches[0] = compileUnion(mode, table, union.head, orderBy, root, branchContext, fetchSize, knownRegionNo, line);

         for(int i = 0; i < union.rest.size(); ++i) {
            compiled.branches[1 + i] = compileUnion(mode, table, union.rest.get(i), orderBy, root, branchContext, fetchSize, knownRegionNo, line);
         }
      } else {
         compiled = compileQuery(mode, table, (QueryBlock)node, branchContext, fetchSize, true, knownRegionNo, line);
         // Branches are fully fetched, because openQueryCursor combines their row lists.
         compiled.streaming = false;
         SelectContext rootContext = (SelectContext)root.context;
         if(rootContext.columns == null) {
            rootContext.columns = branchContext.columns;
            if(orderBy != null) {
               ObjectArrayList groups = new ObjectArrayList(1);
               // A single group holding slot 0 stands in for the source grouping buildSortSpec
               // requires.
               addSlotToCollections(groups, 0);
               IndexMap slotMap = new IndexMap(orderBy.size());
               OrderSpec spec = new OrderSpec();
               buildSortSpec(orderBy, branchContext, spec, groups, slotMap);
               // orderKeys are positions in the first branch's select list. An ORDER BY expression
               // not found there raises error 270337.
               spec.orderKeys = new int[spec.orderExprs.length];

               for(int i = 0; i < spec.orderExprs.length; ++i) {
                  spec.orderKeys[i] = ArrayUtils.indexOfObject(branchContext.columns, spec.orderExprs[i]);
                  if(spec.orderKeys[i] < 0) {
                     throw SQLState.SQLException("unmatched order list for table union.", 270337);
                  }
               }

               root.spec = spec;
            }
         } else {
            // Each later branch must have the same column count (error 270337) and matching
            // hashKeyOf per column.
            if(rootContext.columns.length != branchContext.columns.length) {
               throw SQLState.SQLException("unmatched column list for table union.", 270337);
            }

            for(int i = 0; i < rootContext.columns.length; ++i) {
               if(ExpressionUtil.hashKeyOf(rootContext.columns[i]) != ExpressionUtil.hashKeyOf(branchContext.columns[i])) {
                  throw SQLState.SQLException("unmatched column type for table union.", 270337);
               }
            }
         }
      }

      return compiled;
   }

   /**
    * Calls addRowSourceFilter for each source that equals the INSERT target, as decided by equals.
    */
   protected static void restrictSelfInsert(JoinPlan plan, BaseRowSet[] sources, BaseRowSet table) throws SQLException {
      for(int i = 0; i < sources.length; ++i) {
         if(sources[i].equals(table)) {
            addRowSourceFilter(plan, sources, i);
         }
      }

   }

   // limits a source to the rows that exist before the statement starts
   private static void addRowSourceFilter(JoinPlan plan, BaseRowSet[] sources, int index) throws SQLException {
      // An OpCall 66 bound to the source, as applyFunctionOperand would bind it, is compared by
      // operator 28 with the source's row count including deleted rows plus 1. Example: 100 rows
      // gives the bound 101. The predicate is appended to plan.conditions and to the level-0 list
      // of that source.
      OpCall call = new OpCall(66, null);
      call.setArgument(1, sources[index]);
      plan.conditions = ArrayUtils.appendElement(plan.conditions, new SqlPredicate(28, call, ObjectUtils.toValue((long)(sources[index].getRowCount(true) + 1))));
      plan.joinConditions[0][index] = ArrayUtils.appendInt(plan.joinConditions[0][index], plan.conditions.length - 1);
   }

   /**
    * Binds each ColumnStep, including those inside derived tables (through recursion into
    * SubqueryStep.inner), to the context of outer.subqueries[step.index]. It must run after
    * compileSubqueries has filled outer.subqueries.
    */
   private static void bindCursorSources(SelectContext outer, SelectContext context, String line) {
      for(int i = 0; i < context.sources.length; ++i) {
         BaseRowSet source = context.sources[i];
         if(source instanceof ColumnStep) {
            ColumnStep step = (ColumnStep)source;
            step.bind(outer.subqueries[step.index].context, line);
         } else if(source instanceof SubqueryStep) {
            bindCursorSources(outer, ((SubqueryStep)source).inner, line);
         }
      }

   }

   /**
    * Compiles one SELECT block into a CompiledQuery. A union goes to compileUnion. HAVING
    * conditions without aggregates move to WHERE, and FROM items, subqueries and cursor sources
    * are bound. WHERE conditions are pushed into derived tables and flattenable ones inlined. The
    * select list is expanded and the join plan built with reordering. Select columns are assigned
    * to sources, and aggregates, HAVING and the DISTINCT/GROUP BY/ORDER BY spec are prepared, with
    * index shortcuts for single sources. Finally read-only, LIMIT/percent, rewindability and index
    * flags are settled.
    */
   protected static CompiledQuery compileQuery(int mode, BaseRowSet table, QueryBlock block, SelectContext context, int fetchSize, boolean readOnly, int knownRegionNo, String line) throws SQLException {
      if(block.union != null) {
         return compileUnion(mode, table, block.union, block.orderBy, null, context, fetchSize, knownRegionNo, line);
      }

      // FOR UPDATE on a read-only connection is rejected with error 270336.
      if(block.forUpdate && readOnly) {
         throw SQLState.SQLException("FOR UPDATE has been used but your connection is in readonly mode.", 270336);
      }

      // Without GROUP BY, every HAVING condition is an ordinary WHERE condition.
      if(block.having != null) {
         if(block.groupBy == null) {
            if(block.where == null) {
               block.where = block.having;
            } else {
               block.where.addAllFrom(block.having);
            }

            block.having = null;
         } else {
            if(block.where == null) {
               block.where = new ObjectArrayList(5);
            }

            // conditions without aggregates are moved from HAVING to WHERE
            for(int i = block.having.size() - 1; i >= 0; --i) {
               if(!ExpressionUtil.containsAggregate(block.having.get(i))) {
                  block.where.add(block.having.removeAt(i));
               }
            }

            if(block.having.size() == 0) {
               block.having = null;
            }
         }
      }

      // Open mode 3 is used only for a writable single-item query whose item is not already a row
      // source. Anything else gets 6, which later forces read-only with a warning.
      int openMode = !readOnly && block.from.size() <= 1 && !(block.from.get(0) instanceof BaseRowSet) ? 3 : 6;
      context.sources = new BaseRowSet[block.from.size()];

      for(int i = 0; i < context.sources.length; ++i) {
         // With sourceOrder 7, FROM items fill the slots in reverse; for example, 3 items land in
         // slots 2, 1 and 0.
         bindSourceItem(62, context.sources, context.statement.connection.sourceOrder != 7 ? i : context.sources.length - 1 - i, block.from.get(i), context, openMode, fetchSize);
      }

      // Subqueries are compiled before bindCursorSources, whose ColumnSteps read outer.subqueries.
      compileSubqueries(table, block, context, fetchSize, knownRegionNo, line);
      bindCursorSources(context, context, line);
      boolean flatten = false;

      for(int i = 0; i < context.sources.length; ++i) {
         BaseRowSet source = context.sources[i];
         if(source instanceof SubqueryStep) {
            SubqueryStep subquery = (SubqueryStep)source;
            // Each derived table binds the WHERE conditions, and block.where becomes what
            // pushConditions returns.
            subquery.bindConditions(block.where);
            block.where = subquery.pushConditions(block.where, true);
            flatten |= subquery.canFlatten();
         }
      }

      // Flattening rebuilds the names map from scratch. Ordinary sources are re-registered at
      // their new positions, and flattenInto appends a derived table's inner sources and names.
      if(flatten) {
         ObjectArrayList flattened = new ObjectArrayList(context.sources.length + 5);
         context.names.clear();
         if(block.where == null) {
            block.where = new ObjectArrayList(5);
         }

         for(int i = 0; i < context.sources.length; ++i) {
            BaseRowSet source = context.sources[i];
            if(source instanceof SubqueryStep) {
               ((SubqueryStep)source).flattenInto(flattened, context.names);
            } else {
               declareSourceNames(context.names, source, flattened.size());
               flattened.add(source);
            }
         }

         context.sources = new BaseRowSet[flattened.size()];
         flattened.loadFrom(context.sources);
         // An emptied WHERE goes back to null so the plan sees no conditions.
         if(block.where.size() == 0) {
            block.where = null;
         }
      }

      context.aliases = new NameIndexMap(block.selectList.size(), true);
      context.columns = expandStarColumns(block.selectList, context);
      // With no aliases the map is dropped, so the alias fallback in name resolution is skipped.
      if(context.aliases.size() == 0) {
         context.aliases = null;
      }

      // One flag per select column, set by resolveSlots when the column contains an aggregate.
      context.aggregated = new boolean[context.columns.length];
      // mode is passed as the options for executeUpdate and Condition, and reorder is true.
      JoinPlan plan = buildPlanFromConditions(block.where, context, true, mode);
      if(block.startWith != null) {
         IntArrayList refs = new IntArrayList(2);
         collectOperandRefs(refs, null, 0, block.startWith, null, context, false);
         // refs counts source slots and markers alike; more than one entry raises error 270337.
         if(refs.size() > 1) {
            throw SQLState.SQLException("The START WITH can not assign filter condition or join filter condition in multi table.", 270337);
         }
      }

      // table is set only for INSERT ... SELECT, to limit reads from the insert target.
      if(table != null) {
         restrictSelfInsert(plan, context.sources, table);
      }

      IntArrayList constantColumns = new IntArrayList(context.columns.length);
      IntArrayList[] sourceColumns = IntArrayList.createArray(context.sources.length, context.columns.length);

      // Each select column is filed under the last source it depends on, so fetchBatch evaluates
      // it once that source is positioned. Constant columns are evaluated once in
      // openBranchCursor.
      for(int i = 0; i < context.columns.length; ++i) {
         int[] slots = resolveSlots(context.columns, i, context, 1);
         int first = 0;
         if(slots[0] == -2147483546) {
            first = 1;
         }

         if(slots[first] == -2147483544) {
            slots[first] = 0;
         } else if(slots[first] == -2147483543) {
            int length = context.sources.length;
            if(length == 1) {
               slots[first] = length - 1;
            } else {
               slots = new int[]{length - 2, length - 1};
            }
         }

         if(slots[first] == -2147483545) {
            constantColumns.add(i);
         } else {
            sourceColumns[slots[slots.length - 1]].add(i);
         }
      }

      int[] constants;
      if(constantColumns.size() > 0) {
         constants = constantColumns.toArray();
      } else {
         constants = null;
      }

      int[][] columnsBySource = IntArrayList.toIntArrays(sourceColumns);
      // With no aggregates both the flags and rowList are dropped. Aggregates without GROUP BY
      // give a single row, so DISTINCT and ORDER BY are dropped.
      if(context.rowList.size() == 0) {
         context.aggregated = null;
         context.rowList = null;
      } else if(block.groupBy == null) {
         block.distinct = null;
         block.orderBy = null;
      }

      if(block.having != null) {
         // HAVING is resolved with flags 11 (1, 2 and 8): aggregates are allowed, bare columns are
         // recorded, and aggregates missing from the select list get rowList entries.
         context.having = block.having.toArray();

         for(int i = 0; i < context.having.length; ++i) {
            resolveSlots(context.having, i, context, 11);
         }
      }

      int limit = Integer.MAX_VALUE;
      boolean distinct = block.distinct != null;
      OrderSpec spec;
      if(!distinct && block.groupBy == null && block.orderBy == null) {
         spec = null;
      } else {
         // One group per source, then linked by multi-source WHERE conditions, so joined sources
         // stay adjacent in spec.sources.
         ObjectArrayList groups = new ObjectArrayList(context.sources.length);

         for(int i = 0; i < context.sources.length; ++i) {
            addSlotToCollections(groups, i);
         }

         if(plan.conditions != null) {
            for(int i = 0; i < plan.conditions.length; ++i) {
               int[] slots = resolveSlots(plan.conditions, i, context, 0);
               int first = 0;
               if(slots[0] == -2147483546) {
                  first = 1;
               }

               // Only conditions spanning two or more slots, parameter marker excluded, link
               // groups.
               if(first < slots.length - 1) {
                  addSlotsToCollection(groups, slots, first, slots.length);
               }
            }
         }

         spec = new OrderSpec();
         IndexMap distinctMap = null;
         if(distinct) {
            Object[] exprs;
            // An ObjectArrayList gives explicit DISTINCT expressions. Boolean.TRUE uses the select
            // columns. Any other value builds a key from all non-LOB columns of the sources the
            // select list uses.
            if(block.distinct instanceof ObjectArrayList) {
               exprs = ((ObjectArrayList)block.distinct).toArray();
            } else if(block.distinct != Boolean.TRUE) {
               ObjectArrayList expanded = new ObjectArrayList(20);
               IntArrayList usedSources = new IntArrayList(context.sources.length);

               for(int i = 0; i < context.columns.length; ++i) {
                  int[] slots = resolveSlots(context.columns, i, context, 1);
                  int first = 0;
                  if(slots[0] == -2147483546) {
                     first = 1;
                  }

                  if(slots[first] == -2147483544) {
                     slots[first] = 0;
                  } else if(slots[first] == -2147483543) {
                     int length = context.sources.length;
                     if(length == 1) {
                        slots[first] = length - 1;
                     } else {
                        slots = new int[]{length - 2, length - 1};
                     }
                  }

                  if(slots[first] == -2147483545) {
                     constantColumns.add(i);
                  } else {
                     for(int j = first; j < slots.length; ++j) {
                        if(!usedSources.contains(slots[j])) {
                           usedSources.add(slots[j]);
                        }
                     }

                     // Scanning stops once every source is known to be used.
                     if(usedSources.size() == context.sources.length) {
                        break;
                     }
                  }
               }

               for(int i = 0; i < usedSources.size(); ++i) {
                  BaseRowSet source = context.sources[usedSources.get(i)];

                  for(int j = 0; j < source.getTableCount(); ++j) {
                     ColumnInfo column = source.getTable(j);
                     if(!SqlTypes.isLob(column.getType())) {
                        Wrapper w = new Wrapper(column.getName());
                        w.setTarget(column);
                        expanded.add(w);
                     }
                  }
               }

               // Walking backwards and inserting at 0 keeps the select columns in order at the
               // front. Example: expanded [a, b, c] with columns [c, a] becomes [a, b, c] and then
               // [c, a, b].
               for(int i = context.columns.length - 1; i >= 0; --i) {
                  int at = expanded.indexOf(context.columns[i]);
                  if(at >= 0) {
                     expanded.insert(0, expanded.removeAt(at));
                  }
               }

               exprs = expanded.toArray();
            } else {
               exprs = context.columns;
            }

            distinctMap = new IndexMap(exprs.length);
            prepareOrderSpec(exprs, context, spec, groups, distinctMap);
         }

         IndexMap groupSlotMap = null;
         if(block.groupBy != null) {
            groupSlotMap = new IndexMap(block.groupBy.size());
            prepareGroupSpec(block.groupBy, context, spec, groups, groupSlotMap);
         }

         IndexMap orderSlotMap = null;
         if(block.orderBy != null) {
            orderSlotMap = new IndexMap(block.orderBy.size());
            buildSortSpec(block.orderBy, context, spec, groups, orderSlotMap);
         }

         // The merged group order is the nesting order of every sort pass.
         spec.sources = mergeSlotSets(groups);
         if(distinctMap != null) {
            // All DISTINCT expressions were constant, so at most one row can differ and limit
            // becomes 1.
            if(distinctMap.size() == 0) {
               limit = 1;
            } else {
               spec.distinctKeys = selectSlotsIn(distinctMap, spec.sources);
            }
         }

         if(groupSlotMap != null) {
            spec.groupKeys = selectSlotsIn(groupSlotMap, spec.sources);
         }

         if(orderSlotMap != null) {
            spec.orderKeys = selectSlotsIn(orderSlotMap, spec.sources);
         }
      }

      // When aggregates or DISTINCT/GROUP BY exist, each bare column collected in distinctList
      // must equal a DISTINCT or GROUP BY expression. Otherwise error 270336 is raised. Example:
      // SELECT name, COUNT(*) without GROUP BY has no spec, so index stays 0 and the query fails.
      if(context.distinctList.size() != 0 && (context.aggregated != null || spec != null && (spec.distinctExprs != null || spec.groupExprs != null))) {
         int index = 0;
         if(spec != null && (spec.distinctExprs != null || spec.groupExprs != null)) {
            for(; index < context.distinctList.size() && isOrderOrGroupColumn(context.distinctList.get(index), spec); ++index) {
            }
         }

         if(index < context.distinctList.size()) {
            throw SQLState.SQLException("The column " + context.distinctList.get(index) + " can't calculate since it's not a distinct or group by column.", 270336);
         }
      } else {
         context.distinctList = null;
      }

      if(spec != null) {
         spec.setAggregated(context.rowList != null);
         // With at most one ordered source, a lone ORDER BY expression the source supports
         // (executeUpdate 76 > 0) is served by index order. Without WHERE a one-condition plan
         // replaces the plan. With WHERE, an indexed condition with identical SQL is reused and
         // moved to the front of the level-0 list. orderExprs and orderKeys are then cleared, and
         // direction is 81 when descending and 80 otherwise.
         if(spec.sources.length <= 1) {
            if(spec.orderExprs != null && spec.orderExprs.length == 1 && spec.groupExprs == null && spec.distinctExprs == null) {
               String sql = ExpressionUtil.appendSql(new StringBuffer(), spec.orderExprs[0]).toString();
               if(context.sources[0].executeUpdate(76, sql, new Object[]{spec.orderExprs[0], context.statement.connection.getConfig()}) > 0) {
                  if(plan.conditions == null) {
                     SqlPredicate predicate = new SqlPredicate(76, spec.orderExprs[0], spec.orderDescending[0] ? Boolean.TRUE : Boolean.FALSE);
                     ObjectArrayList list = new ObjectArrayList(1);
                     list.add(predicate);
                     JoinPlan orderedPlan = buildPlanFromConditions(list, context, false, mode);
                     if(orderedPlan.indexConditions != null && orderedPlan.indexConditions[0] != null && orderedPlan.indexConditions[0][0] != null) {
                        plan = orderedPlan;
                        Condition indexPlan = (Condition)plan.conditions[0];
                        spec.orderExprs = null;
                        spec.orderKeys = null;
                        indexPlan.direction = spec.orderDescending[0] ? 81 : 80;
                        indexPlan.sortOperator = 76;
                     }
                  } else if(plan.indexConditions != null && plan.indexConditions[0] != null && plan.indexConditions[0][0] != null) {
                     for(int i = 0; i < plan.indexConditions[0][0].length; ++i) {
                        Condition indexPlan = (Condition)plan.conditions[plan.indexConditions[0][0][i]];
                        if(indexPlan.sql.equals(sql)) {
                           spec.orderExprs = null;
                           spec.orderKeys = null;
                           indexPlan.direction = spec.orderDescending[0] ? 81 : 80;
                           indexPlan.sortOperator = 76;
                           if(i != 0) {
                              int swap = plan.indexConditions[0][0][i];
                              plan.indexConditions[0][0][i] = plan.indexConditions[0][0][0];
                              plan.indexConditions[0][0][0] = swap;
                           }
                           break;
                        }
                     }
                  }
               }
            } else if(spec.distinctExprs != null && spec.distinctExprs.length == 1 && spec.groupExprs == null && spec.orderExprs == null && context.rowList == null && context.sources[0] instanceof TableScanStep) {
               String sql = ExpressionUtil.appendSql(new StringBuffer(), spec.distinctExprs[0]).toString();
               if(context.sources[0].executeUpdate(82, sql, new Object[]{spec.distinctExprs[0], context.statement.connection.getConfig()}) > 0) {
                  int operator = context.sources[0].isSupported(sql) ? 76 : 82;
                  if(plan.conditions == null) {
                     SqlPredicate predicate = new SqlPredicate(operator, spec.distinctExprs[0], spec.distinctFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                     ObjectArrayList list = new ObjectArrayList(1);
                     list.add(predicate);
                     JoinPlan distinctPlan = buildPlanFromConditions(list, context, false, mode);
                     if(distinctPlan.indexConditions != null && distinctPlan.indexConditions[0] != null && distinctPlan.indexConditions[0][0] != null) {
                        plan = distinctPlan;
                        Condition indexPlan = (Condition)plan.conditions[0];
                        spec.distinctExprs = null;
                        spec.distinctKeys = null;
                        indexPlan.direction = spec.distinctFlags[0] ? 81 : 80;
                        indexPlan.sortOperator = operator;
                     }
                  } else if(plan.indexConditions != null && plan.indexConditions[0] != null && plan.indexConditions[0][0] != null && operator == 76) {
                     for(int i = 0; i < plan.indexConditions[0][0].length; ++i) {
                        Condition indexPlan = (Condition)plan.conditions[plan.indexConditions[0][0][i]];
                        if(indexPlan.sql.equals(sql)) {
                           spec.distinctExprs = null;
                           spec.distinctKeys = null;
                           indexPlan.direction = spec.distinctFlags[0] ? 81 : 80;
                           indexPlan.sortOperator = operator;
                           if(i != 0) {
                              int swap = plan.indexConditions[0][0][i];
                              plan.indexConditions[0][0][i] = plan.indexConditions[0][0][0];
                              plan.indexConditions[0][0][0] = swap;
                           }
                           break;
                        }
                     }
                  }
               }
            }
         }

         // Nothing left to sort means spec is null, and openBranchCursor then uses the direct
         // nested-loop cursor.
         if(ExpressionUtil.isEmptyArray(spec.distinctExprs) && ExpressionUtil.isEmptyArray(spec.groupExprs) && ExpressionUtil.isEmptyArray(spec.orderExprs)) {
            spec = null;
         }
      }

      // A writable request on open mode 6, with aggregates or with GROUP BY falls back to
      // read-only with a warning (SQLState 42001).
      if(!readOnly && (openMode == 6 || context.aggregated != null || spec != null && spec.groupExprs != null)) {
         context.statement.addWarning(new SQLWarning("Failed to get one updatabale resultSet: " + context.statement.toString(), "42001", 270337));
         readOnly = true;
      }

      Object limitClause = block.limit;
      short percent = 100;
      // A numeric LIMIT lowers limit, which may already be 1. The Object[] form sets percent from
      // its first element.
      if(limitClause != null) {
         if(limitClause instanceof Number) {
            int value = ((Number)limitClause).intValue();
            if(limit > value) {
               limit = value;
            }
         } else if(limitClause instanceof Object[]) {
            percent = ((Number)((Object[])limitClause)[0]).shortValue();
         }
      }

      // Without aggregates the result is rewindable. A subquery with aggregates uses its slot's
      // resolved flag.
      boolean rewindable = false;
      if(context.aggregated == null) {
         rewindable = true;
      } else if(context instanceof QueryContext) {
         QueryContext cursor = (QueryContext)context;
         rewindable = cursor.compiled.cursorSlots[cursor.slotIndex].resolved;
      }

      // Unless indexMode is 1024, every condition named in any index list is flagged indexed.
      if(plan.indexConditions != null && context.statement.connection.getConfig().indexMode != 1024) {
         for(int i = 0; i < plan.indexConditions.length; ++i) {
            if(plan.indexConditions[i] != null) {
               for(int j = 0; j < plan.indexConditions[i].length; ++j) {
                  if(plan.indexConditions[i][j] != null) {
                     for(int k = 0; k < plan.indexConditions[i][j].length; ++k) {
                        ((Condition)plan.conditions[plan.indexConditions[i][j][k]]).indexed = true;
                     }
                  }
               }
            }
         }
      }

      return new CompiledQuery(context, plan, constants, columnsBySource, spec, readOnly, limit, percent, rewindable);
   }

   /**
    * True when column equals a DISTINCT expression or a GROUP BY expression; ORDER BY expressions
    * are not consulted.
    */
   private static final boolean isOrderOrGroupColumn(Object column, OrderSpec orderSpec) {
      if(orderSpec.distinctExprs != null) {
         for(int i = 0; i < orderSpec.distinctExprs.length; ++i) {
            if(column.equals(orderSpec.distinctExprs[i])) {
               return true;
            }
         }
      }

      if(orderSpec.groupExprs != null) {
         for(int i = 0; i < orderSpec.groupExprs.length; ++i) {
            if(column.equals(orderSpec.groupExprs[i])) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Set operations apply left to right: ranks[i - 1], the compound query's operations, combines
    * branch i into the rows accumulated so far. Each branch result is closed after merging, and the union's ORDER BY sorts the
    * combined rows.
    */
   private static StatementResult openQueryCursor(boolean secure, CompiledQuery query, BaseStatement statement, int fetchSize, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      // The first branch's result is returned, and its row list accumulates every later branch.
      StatementResult rs = openBranchCursor(secure, query.branches[0], statement, fetchSize, includeDeleted, false, knownRegionNo, line);
      ObjectArrayList rows = rs.getRows();

      for(int i = 1; i < query.branches.length; ++i) {
         StatementResult branch = openBranchCursor(secure, query.branches[i], statement, fetchSize, includeDeleted, false, knownRegionNo, line);
         ObjectArrayList branchRows = branch.getRows();
         // Operator codes 52 to 57 select the row-list operation; any other code leaves the rows
         // unchanged.
         switch(query.ranks[i - 1]) {
         case 52:
            rows.union(branchRows, line);
            break;
         case 53:
            rows.removeAllMatching(branchRows, line);
            break;
         case 54:
            rows.removeAllMatchingDistinct(branchRows, line);
            break;
         case 55:
            rows.appendAll(branchRows);
            break;
         case 56:
            rows.symmetricDifference(branchRows, line);
            break;
         case 57:
            rows.removeAllMatchingUnsorted(branchRows, line);
            break;
         default:
            break;
         }

         branch.close();
      }

      // The root's ORDER BY keys and directions are applied to the combined rows.
      if(query.spec != null) {
         rows.markMatchesInto(query.spec.orderKeys, query.spec.orderDescending, line);
      }

      return rs;
   }

   /**
    * Runs a compiled query and returns its result set. Unions go to openQueryCursor. Subqueries
    * and derived tables run first, then checkAll decides whether any row is possible. Without spec
    * a CachedRow nested-loop cursor is used; with spec a ScrollCursor over a sorted ResultBuilder,
    * or a RecordBase when deferred. Streaming results keep the cursor open for the caller.
    * Otherwise all rows are fetched now and the finally block closes the cursor.
    */
   protected static StatementResult openBranchCursor(boolean secure, CompiledQuery query, BaseStatement statement, int fetchSize, boolean includeDeleted, boolean deferred, int knownRegionNo, String line) throws SQLException {
      int maxRows = statement.getMaxRows();
      // A percent of 0 returns no rows. A statement maxRows of 0 means no limit, and a smaller
      // query limit wins. Example: maxRows 0 with LIMIT 10 gives 10.
      if(query.percent == 0) {
         maxRows = 0;
      } else if(maxRows == 0) {
         maxRows = Integer.MAX_VALUE;
      }

      if(query.limit < maxRows) {
         maxRows = query.limit;
      }

      if(query.branches != null) {
         return openQueryCursor(secure, query, statement, fetchSize, includeDeleted, knownRegionNo, line);
      }

      SelectContext context = (SelectContext)query.context;
      openSubqueries(secure, context, statement, fetchSize, includeDeleted, knownRegionNo, line);

      // Derived tables execute with the computed maxRows before the outer loop reads them.
      for(int i = 0; i < context.sources.length; ++i) {
         BaseRowSet source = context.sources[i];
         if(source instanceof SubqueryStep) {
            ((SubqueryStep)source).execute(maxRows, includeDeleted, knownRegionNo, line);
         }
      }

      CursorState cursor = null;
      boolean streaming = query.streaming;

      try {
         // checkAll decides whether any row is possible. When it is false no cursor is built, and
         // the result keeps the empty row list.
         boolean satisfiable = query.plan.checkAll(knownRegionNo, line);
         ObjectArrayList rows;
         if(satisfiable) {
            if(context.aggregated != null) {
               if(query.spec != null && !ExpressionUtil.isEmptyArray(query.spec.groupExprs)) {
                  rows = new ObjectArrayList(50);
               } else {
                  rows = new ObjectArrayList(1);
               }
            } else if(maxRows != Integer.MAX_VALUE) {
               rows = new ObjectArrayList(maxRows > 2000 ? 500 : maxRows);
            } else {
               rows = new ObjectArrayList(300);
            }
         } else if(query.aggregateOnly) {
            rows = new ObjectArrayList(1);
            streaming = false;
            maxRows = 0;
         } else {
            rows = new ObjectArrayList(10);
         }

         // Streaming non-aggregate queries get one extra slot for the row key, filled by
         // fetchBatch and fetchCursorBatch.
         Object[] values = new Object[context.columns.length + (streaming && !query.aggregateOnly ? 1 : 0)];
         // Constant columns are evaluated once and reused by every row.
         if(query.constantColumns != null) {
            for(int i = 0; i < query.constantColumns.length; ++i) {
               values[query.constantColumns[i]] = ExpressionUtil.evaluate(context.columns[query.constantColumns[i]], knownRegionNo, line);
            }
         }

         if(satisfiable) {
            if(query.spec == null) {
               CachedRow direct = new CachedRow(query, context, values, maxRows, fetchSize);
               cursor = direct;
               direct.keyMap = query.sourceColumns;
               direct.rowCache = new BaseValue[context.sources.length][context.sources.length];
            } else {
               // The ScrollCursor's sorted source is built now, or, when deferred, left to a
               // RecordBase placeholder.
               ScrollCursor scan = new ScrollCursor(query, context, values, maxRows, fetchSize, knownRegionNo);
               cursor = scan;
               if(deferred) {
                  scan.rowSource = new RecordBase(query.plan, query.spec);
               } else {
                  rebuildCursorSource(scan, query.plan, context.sources, query.spec, scan.streamCache, maxRows, includeDeleted, statement.connection.getConfig(), knownRegionNo, line);
               }
            }

            // A partial percent is stored with maxRows for the cursor to apply.
            if(query.percent < 100) {
               cursor.percent = new int[]{maxRows, query.percent};
            }
         }

         StatementResult rs = new StatementResult(statement, context.sources, context.cursorSlots, context.columns, rows, includeDeleted, query.plan.conditions != null, knownRegionNo, line);
         rs.setCursor(cursor);
         // prepare is skipped for a deferred (correlated) subquery.
         if(!deferred) {
            rs.prepare();
         }

         if(streaming) {
            if(secure) {
               rs.secure = secure;
            } else {
               // In non-secure mode, streaming detaches the sources and cursor slots from the
               // context, leaving them to the result set.
               context.sources = null;
               context.cursorSlots = null;
            }
         } else {
            if(satisfiable) {
               if(cursor instanceof CachedRow) {
                  // The empty-aggregate row is offered only when aggregates exist and no filters
                  // apply.
                  fetchBatch(context.sources, context.columns, rows, (CachedRow)cursor, cursor.maxRows, includeDeleted, cursor.aggregateFlags != null && cursor.filters == null, knownRegionNo, line);
               } else {
                  fetchCursorBatch(context.sources, context.columns, rows, (ScrollCursor)cursor, cursor.maxRows, cursor.aggregateFlags != null && cursor.filters == null, knownRegionNo, line);
               }
            }

            rs.finish();
         }

         return rs;
      } finally {
         // A streaming cursor stays open for the result set; otherwise it is closed even when
         // fetching throws.
         if(!streaming && cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Enumerates matching pairs of sources 0 and 1, with level 1 as the innermost level. For each
    * source it collects aligned row identifiers: getRowLength() values when the row id is 4 bytes
    * long, row keys otherwise. Join types 48 and 44 also emit left rows with no match, with the
    * right side cleared. Types 49 and 44 then emit right rows that appear in no pair. Output stops
    * once limit entries are collected.
    */
   protected static BaseValue[] runSourceLoops(int joinType, BaseRowSet[] sources, JoinPlan plan, int limit, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      int count = sources.length;
      BaseValue[][] rowSets = new BaseValue[count][count];
      boolean[] byNumber = new boolean[count];
      byte[][] positions = new byte[count][];
      int[] numbers = new int[count];
      IntArrayList[] numberLists = new IntArrayList[count];
      BinaryData[] buffers = new BinaryData[count];

      for(int i = 0; i < count; ++i) {
         byNumber[i] = sources[i].getRowIdLength() == 4;
         if(byNumber[i]) {
            numberLists[i] = new IntArrayList(1000);
         } else {
            buffers[i] = new BinaryData(1000);
         }
      }

      int level = 0;
      runNestedCursor(rowSets, level, plan, sources, limit, includeDeleted, knownRegionNo, line);
      beginSourceScan(sources[level], rowSets[level][level]);
      boolean keepUnmatchedLeft = joinType == 48 || joinType == 44;
      boolean addUnmatchedRight = joinType == 49 || joinType == 44;

      // The first source's list length counts the emitted tuples, since every list grows together.
      while((buffers[0] == null ? numberLists[0].size() : buffers[0].size()) < limit) {
         if(canAdvanceSource(sources[level], rowSets[level][level], 1)) {
            if(matchesRowPosition(level, level, sources, plan, rowSets[level][level], includeDeleted, knownRegionNo, line)) {
               if(byNumber[level]) {
                  numbers[level] = sources[level].getRowLength();
               } else {
                  positions[level] = sources[level].getRowKey();
               }

               if(level == 1) {
                  for(int i = 0; i < sources.length; ++i) {
                     if(byNumber[i]) {
                        numberLists[i].add(numbers[i]);
                     } else {
                        buffers[i].add(positions[i]);
                     }
                  }
                  continue;
               }

               ++level;
               // Entering the right level clears its identifier. If it is still cleared after
               // backtracking, no right row matched.
               if(byNumber[1]) {
                  numbers[1] = 0;
               } else {
                  positions[1] = null;
               }

               runNestedCursor(rowSets, level, plan, sources, limit, includeDeleted, knownRegionNo, line);
               beginSourceScan(sources[level], rowSets[level][level]);
            }
            continue;
         }

         if(level == 0) {
            break;
         }

         --level;
         // Example: a left row with no match is emitted as (its id, 0) or (its key, null).
         if(keepUnmatchedLeft && (byNumber[1] && numbers[1] == 0 || !byNumber[1] && positions[1] == null)) {
            for(int i = 0; i < sources.length; ++i) {
               if(byNumber[i]) {
                  numberLists[i].add(numbers[i]);
               } else {
                  buffers[i].add(positions[i]);
               }
            }
         }
      }

      if(addUnmatchedRight) {
         if(byNumber[0]) {
            numbers[0] = 0;
         } else {
            positions[0] = null;
         }

         // The right identifiers already paired are sorted for binary search.
         int[] sortedNumbers = null;
         Object[] sortedPositions = null;
         if(byNumber[1]) {
            sortedNumbers = numberLists[1].toArray();
            ArrayUtils.sortInts(sortedNumbers);
         } else {
            sortedPositions = buffers[1].toArray();
            ArrayUtils.sortObjects(sortedPositions, line);
         }

         // The right source is rescanned with its level-0 set and checked as (level 0, source 1),
         // so only its own filters apply.
         beginSourceScan(sources[1], rowSets[1][0]);

         while((buffers[0] == null ? numberLists[0].size() : buffers[0].size()) < limit && canAdvanceSource(sources[1], rowSets[1][0], 1)) {
            if(matchesRowPosition(0, 1, sources, plan, rowSets[1][0], includeDeleted, knownRegionNo, line) && (byNumber[1] && ArrayUtils.binarySearchInt(sortedNumbers, sources[1].getRowLength()) < 0 || !byNumber[1] && ArrayUtils.binarySearchObjects(sortedPositions, sources[1].getRowKey(), line) < 0)) {
               if(byNumber[1]) {
                  numbers[1] = sources[1].getRowLength();
               } else {
                  positions[1] = sources[1].getRowKey();
               }

               for(int i = 0; i < sources.length; ++i) {
                  if(byNumber[i]) {
                     numberLists[i].add(numbers[i]);
                  } else {
                     buffers[i].add(positions[i]);
                  }
               }
            }
         }
      }

      BaseValue[] result = new BaseValue[count];

      // The result type per source follows the same 4-byte test as the lists.
      for(int i = 0; i < count; ++i) {
         byNumber[i] = sources[i].getRowIdLength() == 4;
         if(byNumber[i]) {
            result[i] = new IntListValue(numberLists[i], false, 0);
         } else {
            result[i] = new BinaryValue(buffers[i], false, 0);
         }
      }

      return result;
   }

   /**
    * Prepares a DELETE: opens the target (mode 64, open mode 3), registers names, compiles
    * subqueries and builds the plan without reordering. deleteMode is 2 for a single WHERE whose
    * text is "true", 1 for "DELETED()" and 0 otherwise. Level-0 index conditions are flagged
    * indexed.
    */
   protected static ScrollState prepareDelete(DeleteStatement spec, QueryContext context, int fetchSize, int knownRegionNo, String line) throws SQLException {
      context.sources = new BaseRowSet[]{context.statement.connection.openTable(64, spec.table, 3, fetchSize, true)};
      declareSourceNames(context.names, context.sources[0], 0);
      compileSubqueries(null, spec, context, fetchSize, knownRegionNo, line);
      int deleteMode = 0;
      if(spec.where != null && spec.where.size() == 1) {
         String text = spec.where.get(0).toString();
         if("true".equals(text)) {
            deleteMode = 2;
         } else if("DELETED()".equals(text)) {
            deleteMode = 1;
         }
      }

      JoinPlan plan = buildPlanFromConditions(spec.where, context, false, 0);
      int[] indexed = plan.indexConditions[0][0];
      if(indexed != null) {
         for(int i = 0; i < indexed.length; ++i) {
            ((Condition)plan.conditions[indexed[i]]).indexed = true;
         }
      }

      return new ScrollState(context, plan, deleteMode);
   }

   /**
    * Runs a prepared DELETE. Subqueries are opened, then plan.checkAll gates the scan. Candidate
    * rows come from the index set or a full scan. Each row that passes matchesRowPosition and is
    * deleted by deleteRow counts once.
    */
   protected static int executeDelete(boolean secure, ScrollState delete, BaseStatement statement, int fetchSize, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      TableScanStep table = (TableScanStep)delete.context.sources[0];
      openSubqueries(secure, delete.context, statement, fetchSize, includeDeleted, knownRegionNo, line);
      int count = 0;
      if(delete.owner.checkAll(knownRegionNo, line)) {
         BaseValue cursor = openPlanCursor(table, delete.owner, knownRegionNo);
         beginSourceScan(table, cursor);

         while(canAdvanceSource(table, cursor, 1)) {
            if(matchesRowPosition(0, 0, delete.context.sources, delete.owner, cursor, includeDeleted, knownRegionNo, line) && table.deleteRow(true)) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Prepares an UPDATE. Each assignment's column is looked up. "_DeletedFlag" must be set to
    * false and turns on undelete. "_rowid_" is skipped. Any other unknown name raises error
    * 213249. Ordinal -2 stores the value as deleteFlag, null becoming FALSE. Real columns keep
    * their ordinal and value, split into constant and variable indexes. The arrays are trimmed to
    * the real columns.
    */
   protected static UpdatePlan prepareUpdate(UpdateStatement spec, QueryContext context, int fetchSize, int knownRegionNo, String line) throws SQLException {
      BaseRowSet table = context.statement.connection.openTable(63, spec.table, 3, fetchSize, true);
      context.sources = new BaseRowSet[]{table};
      declareSourceNames(context.names, table, 0);
      compileSubqueries(null, spec, context, fetchSize, knownRegionNo, line);
      JoinPlan plan = buildPlanFromConditions(spec.where, context, false, 0);
      ObjectArrayList assignments = spec.assignments;
      Object deleteFlag = null;
      int[] columns = new int[assignments.size()];
      Object[] values = new Object[columns.length];
      boolean undelete = false;
      IntArrayList constantValues = new IntArrayList(values.length);
      IntArrayList variableValues = new IntArrayList(values.length);
      int count = 0;

      for(int i = 0; i < columns.length; ++i) {
         Object[] assignment = (Object[])assignments.get(i);
         ColumnInfo column = table.findColumn((String)assignment[0]);
         if(column == null) {
            if("_DeletedFlag".equals(assignment[0])) {
               if(!(assignment[1] instanceof Boolean) || ((Boolean)assignment[1]).booleanValue()) {
                  throw SQLState.SQLException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
               }

               undelete = true;
            } else if(!"_rowid_".equals(assignment[0])) {
               throw SQLState.SQLException("Can't find column: " + assignment[0] + " in table " + table.getDatabaseName(), 213249);
            }
         } else if(column.getOrdinal() < 0) {
            // Ordinal -2 does not advance count, so values[count] is overwritten by the next real
            // assignment. Example: SET a=1, <ordinal -2>=x, b=c ends with columns for a and b, and
            // count 2.
            switch(column.getOrdinal()) {
            case -2:
               deleteFlag = assignment[1];
               if(deleteFlag == null) {
                  deleteFlag = Boolean.FALSE;
                  break;
               }

               values[count] = deleteFlag;
               resolveSlots(values, count, context, 0);
               break;
            default:
               break;
            }
         } else {
            columns[count] = column.getOrdinal();
            values[count] = assignment[1];
            int[] slots = resolveSlots(values, count, context, 0);
            int first = 0;
            if(slots[0] == -2147483546) {
               first = 1;
            }

            if(slots[first] == -2147483545) {
               constantValues.add(count);
            } else {
               variableValues.add(count);
            }

            ++count;
         }
      }

      if(count != columns.length) {
         int[] trimmed = new int[count];
         System.arraycopy(columns, 0, trimmed, 0, count);
         columns = trimmed;
         values = ArrayUtils.truncateElements(values, count);
      }

      int[] indexed = plan.indexConditions[0][0];
      if(indexed != null) {
         for(int i = 0; i < indexed.length; ++i) {
            ((Condition)plan.conditions[indexed[i]]).indexed = true;
         }
      }

      return new UpdatePlan(context, plan, deleteFlag, columns, values, constantValues.size() == 0 ? null : constantValues.toArray(), variableValues.size() == 0 ? null : variableValues.toArray(), undelete);
   }

   /**
    * Runs a prepared UPDATE. Constant values are computed once, and variable ones go to updateRow
    * with their expressions. Without an index set and without undelete, deleted rows are skipped,
    * and every row must pass plan.matches. A row counts when updateRow succeeds, or, with no
    * column assignments, when the deleteFlag action reports a change.
    */
   protected static int executeUpdate(boolean secure, UpdatePlan update, BaseStatement statement, int fetchSize, boolean includeDeleted, int knownRegionNo, String line) throws SQLException {
      TableScanStep table = (TableScanStep)update.context.sources[0];
      int count = 0;
      openSubqueries(secure, update.context, statement, fetchSize, includeDeleted, knownRegionNo, line);
      if(update.plan.checkAll(knownRegionNo, line)) {
         Object[] values = new Object[update.values.length];
         if(update.constantValues != null) {
            for(int i = 0; i < update.constantValues.length; ++i) {
               values[update.constantValues[i]] = ExpressionUtil.evaluate(update.values[update.constantValues[i]], knownRegionNo, line);
            }
         }

         BaseValue cursor = openPlanCursor(table, update.plan, knownRegionNo);
         beginSourceScan(table, cursor);

         while(canAdvanceSource(table, cursor, 1)) {
            if(cursor == null && !update.undelete && table.isDeleted() || !update.plan.matches(0, 0, knownRegionNo, line)) {
               continue;
            }

            if((update.columns.length != 0 || update.undelete) && table.updateRow(update.columns, values, update.values, update.variableValues, update.undelete, knownRegionNo)) {
               ++count;
            }

            if(update.deleteFlag != null) {
               boolean changed;
               // A true deleteFlag calls matchesKey on the row's key, otherwise equalsKey.
               if(ExpressionUtil.checkCondition(update.deleteFlag, knownRegionNo, line)) {
                  changed = table.matchesKey(statement.connection, table.getRowKey());
               } else {
                  changed = table.equalsKey(statement.connection, table.getRowKey());
               }

               if(changed && update.columns.length == 0) {
                  ++count;
               }
            }
         }
      }

      return count;
   }

   /**
    * Opens the table through getUpdatableTable and calls matchesKey (mark true) or equalsKey with
    * an empty key. Returns 1 when it reported a change and 0 otherwise. The table is closed with
    * the connection's closeMode on success and on any thrown error, which is rethrown.
    */
   protected static int executeCountRows(TableName t, boolean mark, BaseStatement statement) throws SQLException {
      TableScanStep table = statement.connection.getUpdatableTable(63, t, 3, statement.getFetchSize(), true);
      boolean changed;
      try {
         if(mark) {
            changed = table.matchesKey(statement.connection, ProtocolConstants.emptyBytes);
         } else {
            changed = table.equalsKey(statement.connection, ProtocolConstants.emptyBytes);
         }
      } catch (Throwable e) {
         table.closeResources(statement.connection.getConfig().closeMode);
         throw e;
      }

      int result = changed ? 1 : 0;
      table.closeResources(statement.connection.getConfig().closeMode);
      return result;
   }

   /**
    * Prepares an INSERT. The target opens with fetch size 1, and the column list defaults to every
    * column's ordinal. VALUES rows are resolved and evaluated now. A SELECT is compiled with the
    * target as table, so it cannot read newly inserted rows. Otherwise a parameter expected to
    * hold a ResultSet is bound. The column and value counts must match.
    */
   protected static CachedRows prepareInsert(boolean secure, InsertStatement spec, QueryContext context, int fetchSize, int knownRegionNo, String line) throws SQLException {
      BaseRowSet table = context.statement.connection.openTable(61, spec.table, 3, 1, true);
      context.sources = new BaseRowSet[]{table};
      declareSourceNames(context.names, table, 0);
      compileSubqueries(null, spec, context, fetchSize, knownRegionNo, line);
      ObjectArrayList columnList = spec.columns;
      int[] columns;
      if(columnList == null) {
         columns = new int[table.getTableCount()];

         for(int i = 0; i < columns.length; ++i) {
            columns[i] = table.getTable(i).getOrdinal();
         }
      } else {
         columns = new int[columnList.size()];

         for(int i = 0; i < columns.length; ++i) {
            try {
               // findColumn returning null makes getOrdinal throw, which is turned into "Can't
               // find column".
               columns[i] = table.findColumn((String)columnList.get(i)).getOrdinal();
               // A negative ordinal removes both the column and the value at the same position,
               // and i is decremented so the shifted entry is checked next.
               if(columns[i] < 0 && spec.values instanceof ObjectArrayList) {
                  ObjectArrayList valueList = (ObjectArrayList)spec.values;
                  if(valueList.size() > i) {
                     valueList.removeAt(i);
                     columns = ArrayUtils.removeInt(columns, i);
                     --i;
                  }
               }
            } catch (NullPointerException e) {
               throw SQLState.SQLException("Can't find column: " + columnList.get(i) + " in table " + table.getDatabaseName(), 213249);
            }
         }
      }

      Object[][] rows = null;
      Object[][] evaluated = null;
      CompiledQuery query = null;
      ValueRef source = null;
      int length;
      if(spec.values instanceof ObjectArrayList) {
         ObjectArrayList valueList = (ObjectArrayList)spec.values;
         // A single column with several plain values becomes one row per value; for example,
         // INSERT (a) VALUES 1, 2, 3 gives three rows.
         if(columns.length == 1 && valueList.size() > 1 && !(valueList.get(0) instanceof Object[])) {
            ObjectArrayList wrapped = new ObjectArrayList(valueList.size());

            for(int i = 0; i < valueList.size(); ++i) {
               wrapped.add(new Object[]{valueList.get(i)});
            }

            valueList = wrapped;
         }

         if(valueList.size() > 0 && valueList.get(0) instanceof Object[]) {
            length = ((Object[])valueList.get(0)).length;
            if(length == columns.length) {
               rows = new Object[valueList.size()][];

               for(int i = 0; i < valueList.size(); ++i) {
                  if(!(valueList.get(i) instanceof Object[])) {
                     throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
                  }

                  Object[] row = (Object[])valueList.get(i);
                  // A row of different length stops the copy and leaves length at that row's size,
                  // so the count check below fails.
                  if(row.length != length) {
                     length = row.length;
                     break;
                  }

                  rows[i] = row;
               }
            }
         } else {
            length = valueList.size();
            if(length == columns.length) {
               rows = new Object[1][length];
               valueList.loadFrom(rows[0]);
            }
         }

         if(length == columns.length) {
            evaluated = new Object[rows.length][length];

            for(int i = 0; i < rows.length; ++i) {
               for(int j = 0; j < length; ++j) {
                  // Values are bound and evaluated at prepare time, so executeInsert only writes.
                  resolveOperandNames(rows[i][j], context);
                  evaluated[i][j] = ExpressionUtil.evaluate(rows[i][j], knownRegionNo, line);
               }
            }
         }
      } else if(spec.values instanceof QueryBlock) {
         SelectContext select = new SelectContext(context.statement, context.params);
         query = compileQuery(0, table, (QueryBlock)spec.values, select, fetchSize, true, knownRegionNo, line);
         length = select.columns.length;
      } else {
         source = (ValueRef)spec.values;
         source.bind(context.params);
         length = columns.length;
      }

      if(columns.length != length) {
         if(columns.length > length) {
            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - length) + " insert-value.", 135169);
         }

         throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (length - columns.length) + " column-identifier.", 135169);
      }

      return new CachedRows(context, columns, rows, evaluated, query, source);
   }

   /**
    * Runs a prepared INSERT by one of three paths: prepared rows, a compiled SELECT (pageCache) or
    * a parameter ResultSet (codec). nullFlags is used here as the target column ordinals. Returns
    * the number of rows written.
    */
   protected static int executeInsert(boolean secure, CachedRows insert, BaseStatement statement, int fetchSize, boolean includeDeleted, int knownRegionNo, String line, Object[] generatedKeys) throws SQLException {
      BaseRowSet table = insert.context.sources[0];
      openSubqueries(secure, insert.context, statement, fetchSize, includeDeleted, knownRegionNo, line);
      if(insert.rows != null) {
         if(generatedKeys != null) {
            int[] keyColumns = null;
            // The key request is normalized in place. TRUE becomes an empty list, names become
            // ordinals, and 1-based positions map through nullFlags, with an out-of-range position
            // raising error 217346.
            if(generatedKeys[0] == Boolean.TRUE) {
               keyColumns = ProtocolConstants.emptyInts;
            } else if(generatedKeys[0] instanceof String[]) {
               String[] names = (String[])generatedKeys[0];
               keyColumns = new int[names.length];

               for(int i = 0; i < keyColumns.length; ++i) {
                  keyColumns[i] = table.findColumn(names[i]).getOrdinal();
               }
            } else if(generatedKeys[0] instanceof int[]) {
               int[] indexes = (int[])generatedKeys[0];
               keyColumns = new int[indexes.length];

               for(int i = 0; i < keyColumns.length; ++i) {
                  if(indexes[i] < 1 || indexes[i] > insert.nullFlags.length) {
                     throw SQLState.SQLException("Invalid column index: " + indexes[i], 217346);
                  }

                  keyColumns[i] = insert.nullFlags[indexes[i] - 1];
               }
            }

            generatedKeys[0] = keyColumns;
         }

         int i = 0;
         // Only the last row is built with generatedKeys. Example: 3 rows builds two with null and
         // one with keys, returning 3.
         if(insert.rowKeys.length > 1) {
            for(; i < insert.rowKeys.length - 1; ++i) {
               table.buildRow(insert.nullFlags, insert.rowKeys[i], null);
            }
         }

         table.buildRow(insert.nullFlags, insert.rowKeys[i], generatedKeys);
         return i + 1;
      }

      if(insert.pageCache != null) {
         StatementResult rs = null;
         try {
            // The SELECT result is always closed, and a close failure is ignored.
            rs = openBranchCursor(secure, insert.pageCache, statement, fetchSize, includeDeleted, false, knownRegionNo, line);
            return table.fillFromResultSet(insert.nullFlags, rs);
         } finally {
            if(rs != null) {
               try {
                  rs.close();
               } catch (SQLException e) {
               }
            }
         }
      }

      Object value = insert.codec.getValue(knownRegionNo, line);
      if(value instanceof ResultSet) {
         ResultSet set = (ResultSet)value;
         int columnCount = set.getMetaData().getColumnCount();
         // The ResultSet's column count must equal the target column count (error 135169).
         if(insert.nullFlags.length != columnCount) {
            if(insert.nullFlags.length > columnCount) {
               throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (insert.nullFlags.length - columnCount) + " insert-value.", 135169);
            }

            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columnCount - insert.nullFlags.length) + " column-identifier.", 135169);
         }

         if(set instanceof StatementResult) {
            ((StatementResult)set).setTarget(table);
         }

         // A scrollable set is rewound so every row is copied.
         if(set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            set.beforeFirst();
         }

         return table.fillFromResultSet(insert.nullFlags, set);
      }

      throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
   }

   /**
    * Runs CREATE TABLE with an optional source of rows; a non-null flag means IF NOT EXISTS. A
    * SELECT source is compiled, and its context is released on failure. A parameter source must
    * yield a ResultSet. Without an explicit column list, columns come from the select list or the
    * metadata. Counts must match. After createTable, a source's rows are copied positionally into
    * the new table.
    */
   protected static int executeCreateTableAs(BaseStatement statement, ValueBlock params, RowSpec spec, int knownRegionNo, String line) throws SQLException {
      boolean ifNotExists = spec.flag != null;
      TableName t = (TableName)spec.table;
      ObjectArrayList columns = spec.keys;
      CompiledQuery query = null;
      ResultSet set = null;
      int inserted;
      try {
         if(spec.extra != null) {
            int length;
            if(spec.extra instanceof QueryBlock) {
               SelectContext select = new SelectContext(statement, params);
               QueryBlock block = (QueryBlock)spec.extra;
               try {
                  query = compileQuery(0, null, block, select, statement.getFetchSize(), true, knownRegionNo, line);
               } catch (SQLException e) {
                  select.release(-1);
                  throw e;
               }

               length = select.columns.length;
               if(columns == null) {
                  ColumnInfo[] infos = ColumnInfo.fromObjects(select.columns, line);
                  columns = new ObjectArrayList(infos.length);

                  for(int i = 0; i < infos.length; ++i) {
                     columns.add(new ColumnDesc(infos[i]));
                  }
               }
            } else {
               ValueRef source = (ValueRef)spec.extra;
               source.bind(params);
               Object value = source.getValue(knownRegionNo, line);
               if(!(value instanceof ResultSet)) {
                  throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
               }

               set = (ResultSet)value;
               ResultSetMetaData metaData = set.getMetaData();
               length = metaData.getColumnCount();
               if(columns == null) {
                  ColumnInfo[] infos = ColumnInfo.fromMetaData(t, metaData, line);
                  columns = new ObjectArrayList(infos.length);
                  boolean noSecurity = false;
                  if(statement.getConnection() instanceof InternalConnection && ((InternalConnection)statement.getConnection()).getConfig().protocol == 10) {
                     noSecurity = true;
                     if(set.getStatement() != null && set.getStatement().getConnection() instanceof InternalConnection) {
                        OpenOptions config = ((InternalConnection)set.getStatement().getConnection()).getConfig();
                        if(config.protocol == 10 || config.protocol == 0 && SQLState.getDriverOffsset(config.properties.getProperty("hxtt.jdbc.subprotocol")) == 1) {
                           noSecurity = false;
                        }
                     }
                  }

                  for(int i = 0; i < infos.length; ++i) {
                     ColumnDesc columnDesc = new ColumnDesc(infos[i]);
                     columnDesc.noSecurity = noSecurity;
                     columns.add(columnDesc);
                  }
               }
            }

            if(length != columns.size()) {
               if(length < columns.size()) {
                  throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columns.size() - length) + " SELECT column.", 135169);
               }

               throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (length - columns.size()) + " column-definition.", 135169);
            }
         } else if(statement.getConnection() instanceof InternalConnection && ((InternalConnection)statement.getConnection()).getConfig().protocol == 10) {
            for(int i = 0; i < columns.size(); ++i) {
               ((ColumnDesc)columns.get(i)).noSecurity = true;
            }
         }

         InternalConnection connection = (InternalConnection)statement.getConnection();
         int created = connection.createTable(ifNotExists, t, columns, ColumnDesc.buildDefinitions(columns, spec.extraKeys));
         // With no source, createTable's result is returned directly.
         if(spec.extra == null) {
            return created;
         }

         BaseRowSet target = null;
         try {
            target = connection.openTable(61, t, 3, 1, true);
            if(query != null) {
               set = openBranchCursor(false, query, statement, statement.getFetchSize(), connection.getConfig().includeDeleted, false, knownRegionNo, line);
            } else if(set instanceof StatementResult) {
               ((StatementResult)set).setTarget(target);
            }

            int[] indexes = new int[target.getTableCount()];

            for(int i = 0; i < indexes.length; ++i) {
               indexes[i] = i;
            }

            // Columns are copied by position 0 to n-1, after rewinding a scrollable set.
            if(set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
               set.beforeFirst();
            }

            inserted = target.fillFromResultSet(indexes, set);
         } finally {
            // The target is closed quietly, and a set the method opened itself is closed as well.
            if(target != null) {
               try {
                  target.closeResources(-1);
               } catch (SQLException e) {
               }
            }

            if(query != null && set != null) {
               try {
                  set.close();
               } catch (SQLException e) {
               }
            }
         }
      } finally {
         // The compiled query is released on every path, including a failed create.
         if(query != null) {
            query.release(-1);
         }
      }

      return inserted;
   }

   /**
    * Intersects two position sets; if either is null or empty the result is an empty IntListValue.
    * A BinaryValue paired with another kind is converted to an IntListValue and the join is
    * retried. Any other pairing raises an inner error.
    */
   protected static final BaseValue joinRowSources(BaseValue left, BaseValue right) throws SQLException {
      if(left != null && right != null && left.getLength() != 0 && right.getLength() != 0) {
         // Each mixed pair calls the same helper with operands in the order it expects, so the
         // pairing is symmetric.
         if(left instanceof ValueBuffer) {
            if(right instanceof ValueBuffer) {
               return ValueBuffer.merge((ValueBuffer)left, (ValueBuffer)right);
            }

            if(right instanceof IntListValue) {
               return IntListValue.intersect((IntListValue)right, (ValueBuffer)left);
            }

            if(right instanceof BitmapValue) {
               return ValueBuffer.mergeWith((ValueBuffer)left, (BitmapValue)right);
            }
         }

         if(left instanceof IntListValue) {
            if(right instanceof IntListValue) {
               return IntListValue.intersect((IntListValue)left, (IntListValue)right);
            }

            if(right instanceof ValueBuffer) {
               return IntListValue.intersect((IntListValue)left, (ValueBuffer)right);
            }

            if(right instanceof BitmapValue) {
               return IntListValue.intersect((IntListValue)left, (BitmapValue)right);
            }
         }

         if(left instanceof BitmapValue) {
            if(right instanceof BitmapValue) {
               return BitmapValue.intersect((BitmapValue)left, (BitmapValue)right);
            }

            if(right instanceof ValueBuffer) {
               return ValueBuffer.mergeWith((ValueBuffer)right, (BitmapValue)left);
            }

            if(right instanceof IntListValue) {
               return IntListValue.intersect((BitmapValue)left, (IntListValue)right);
            }
         }

         // A BinaryValue is converted to an IntListValue only when its partner is of another kind.
         if(left instanceof BinaryValue) {
            if(right instanceof BinaryValue) {
               return BinaryValue.intersect((BinaryValue)left, (BinaryValue)right);
            }

            return joinRowSources(new IntListValue((BinaryValue)left), right);
         }

         if(right instanceof BinaryValue) {
            return joinRowSources(left, new IntListValue((BinaryValue)right));
         }

         throw SQLState.SQLException("Inner Error: failed to join " + left + " and " + right + ".", 139264);
      }

      return new IntListValue(new IntArrayList(0), false, 0);
   }

   /**
    * A ConcatExpression paired with another kind is wrapped in an EmptyRowSet and the join is retried.
    * With joinMode 0, a RowSetFactory/EmptyRowSet pair is swapped so the EmptyRowSet comes first.
    */
   protected static final ColumnCursor joinTableSources(String line, int joinMode, ColumnCursor record1, ColumnCursor record2) throws SQLException {
      // An empty side gives an empty EmptyRowSet.
      if(record1.getRowCount() != 0 && record2.getRowCount() != 0) {
         if(record1 instanceof BitmapCursor) {
            if(record2 instanceof BitmapCursor) {
               return BitmapCursor.concatBitmaps(line, (BitmapCursor)record1, (BitmapCursor)record2);
            }

            // A bitmap paired with an EmptyRowSet or RowSetFactory is combined with that record's
            // source.
            if(record2 instanceof EmptyRowSet) {
               return BitmapCursor.combineBitmap(line, (BitmapCursor)record1, ((EmptyRowSet)record2).source);
            }

            if(record2 instanceof RowSetFactory) {
               return BitmapCursor.combineBitmap(line, (BitmapCursor)record1, ((RowSetFactory)record2).source);
            }
         }

         if(record1 instanceof EmptyRowSet) {
            if(record2 instanceof EmptyRowSet) {
               return EmptyRowSet.join(line, (EmptyRowSet)record1, (EmptyRowSet)record2);
            }

            if(record2 instanceof BitmapCursor) {
               return EmptyRowSet.join(line, (EmptyRowSet)record1, (BitmapCursor)record2);
            }

            if(record2 instanceof RowSetFactory) {
               return EmptyRowSet.join(line, (EmptyRowSet)record1, (RowSetFactory)record2);
            }
         }

         if(record1 instanceof RowSetFactory) {
            if(record2 instanceof RowSetFactory) {
               return RowSetFactory.join(line, (RowSetFactory)record1, (RowSetFactory)record2);
            }

            if(record2 instanceof BitmapCursor) {
               return RowSetFactory.join(line, (RowSetFactory)record1, (BitmapCursor)record2);
            }

            if(record2 instanceof EmptyRowSet) {
               // With joinMode 0 the operands are swapped, so EmptyRowSet.join receives them in
               // its EmptyRowSet-first order.
               if(joinMode == 0) {
                  return joinTableSources(line, joinMode, record2, record1);
               }

               return EmptyRowSet.join(line, (RowSetFactory)record1, (EmptyRowSet)record2);
            }
         }

         if(record1 instanceof ConcatExpression) {
            if(record2 instanceof ConcatExpression) {
               return ConcatExpression.join(line, (ConcatExpression)record1, (ConcatExpression)record2);
            }

            return joinTableSources(line, joinMode, new EmptyRowSet((ConcatExpression)record1), record2);
         }

         if(record2 instanceof ConcatExpression) {
            return joinTableSources(line, joinMode, record1, new EmptyRowSet((ConcatExpression)record2));
         }

         throw SQLState.SQLException("Inner Error: failed to join " + record1 + " and " + record2 + ".", 139264);
      }

      return EmptyRowSet.create(line);
   }

   /**
    * Protocols 3 and 4 move up by 2 when the driver accepts the raised protocol for the URL. The
    * caller's Properties serve only as defaults of a new object, so values set during setup do not
    * change it.
    */
   public static OpenOptions openConnection(int protocol, String url, Properties info) throws SQLException {
      switch(protocol) {
      case 3:
      case 4:
         if(HxttDriver.acceptsProtocol(protocol + 2, url)) {
            protocol += 2;
         }
         break;
      default:
         break;
      }

      Properties prop = new Properties(info);
      String correctUrl = HxttDriver.resolveUrl(prop, url);
      String driverURL = HxttDriver.buildConnectString(protocol, url, prop, correctUrl);
      return new OpenOptions(protocol, correctUrl, prop, driverURL);
   }

   /**
    * Reads the table name from argument 0 and the statement from argument 1, returning null
    * without a statement. When the marking call reports a change, the unmarking call follows and
    * FALSE is returned; otherwise TRUE. An SQLException with code 393216 also yields TRUE.
    */
   public static Boolean tableExists(OpCall call) throws SQLException {
      String tableName = (String)call.getArgument(0);
      BaseStatement statement = (BaseStatement)call.getArgument(1);
      if(statement == null) {
         return null;
      }

      TableName t = new TableName(tableName);

      try {
         if(executeCountRows(t, true, statement) > 0) {
            executeCountRows(t, false, statement);
            return Boolean.FALSE;
         }

         return Boolean.TRUE;
      } catch (SQLException e) {
         if(e.getErrorCode() == 393216) {
            return Boolean.TRUE;
         }

         throw e;
      }
   }
}
