/*
 * Builds and maintains temporary indexes, held either in memory or in a sorted file, over a table,
 * a query or an open result set. The static ensureIndex and createIndexes decide which columns or
 * function expressions get an index. They attach one loader to the source, on its handler or
 * dataSource field, and register each index both in the loader's handlers list and in a
 * name-to-position map on the source. loadIndex scans the source row by row and gets each key
 * through readValue, which positions the shared strategy cursor on the row and evaluates that
 * index's key expression. Once start has activated the loader, updateAll, insertAll and
 * applyChangeTo keep every registered index in step with row changes, until closeHandlers or
 * prepare deactivates it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.Predicate;
import com.valsalia.global.IntCallback;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 临时索引加载器
 */
public class IndexLoader extends RowIndex
{
   //表,查询或打开的结果集来源
   private static final int KIND_TABLE = 0;
   private static final int KIND_QUERY = 1;
   private static final int KIND_CURSOR = 2;
   private static final int KIND_STATEMENT = 3;
   /**
    * Set once in the constructor; readValue and loadIndex switch on it, and both switches act only
    * for KIND_TABLE and KIND_STATEMENT.
    */
   private int kind;
   /**
    * The original source object; loadIndex casts it back to its concrete type according to kind.
    */
   private Object source;

   /**
    * 临时索引依赖于打开的表,查询和结果集来获取需要索引的数据
    */
   protected Database strategy = null;

   /**
    * 存放临时索引缓存的列表
    */
   protected ObjectList handlers = new ObjectList();

   /**
    * 是否激活缓存
    */
   protected boolean active = false;

   /**
    * The type tests run in order and the first match wins. Any source that matches none of the
    * first three is cast to AbstractQuery, which throws ClassCastException for other types. Only
    * ensureIndex and createIndexes call this constructor.
    */
   private IndexLoader(Object source)
   {
	   this.source = source;
	   if (source instanceof AbstractTable)
	   {
		   this.kind = KIND_TABLE;
		   this.strategy = new TableCursor((AbstractTable) source);
	   } else if (source instanceof TableBase)
	   {
		   this.kind = KIND_QUERY;
		   this.strategy = new RecordHandle((TableBase) source);
	   } else if (source instanceof AbstractTable4)
	   {
		   this.kind = KIND_CURSOR;
		   this.strategy = new RowCursor3((AbstractTable4) source);
	   } else
	   {
		   this.kind = KIND_STATEMENT;
		   this.strategy = new RowCursor2((AbstractQuery) source);
	   }
   }

   /**
    * 关闭所有临时索引并释放引用
    */
   public synchronized void prepare()
   {
	   // The null check makes a second call do nothing. Because closeHandlers clears active, the
	   // update methods stop at their active test afterwards and never reach the nulled list.
	   if (handlers != null)
	   {
		   closeHandlers();
		   handlers = null;
		   rowsByIndex = null;
	   }
   }

   /**
    * 关闭所有索引缓存
    */
   public synchronized void closeHandlers()
   {
	   // Each handler is reset, but the list itself is not emptied, so the same indexes stay
	   // registered if start activates the loader again.
	   for (int i = 0; i < handlers.size(); i++)
	   {
		   ((AbstractCommand) handlers.get(i)).reset();
	   }
	   active = false;
   }

   /**
    * 将指定行的数据写入所有的索引
    *
    * @param row
    *            数据所在的行号
    * @param value
    *            数据的值
    * @param length
    *            数据的值的长度
    * @param catalog
    *            错误catalog
    */
   public synchronized void updateAll(int row, Object value, int length, String catalog) throws SQLException
   {
	   // Writes are skipped until start has set active, and skipped again after closeHandlers
	   // clears it.
	   if (active)
	   {
		   for (int k = 0; k < handlers.size(); k++)
		   {
			   AbstractCommand handler = (AbstractCommand) handlers.get(k);
			   // Each handler has its own key expression, so readValue positions the cursor and
			   // evaluates a key once per handler for the same row.
			   handler.writeValue(readValue(handler, row, value, length, catalog), row, catalog);
		   }
	   }
   }

   /**
    * 从所有的索引中移除指定行的数据
    *
    * @param row
    *            数据所在的行号
    * @param value
    *            数据的值
    * @param length
    *            数据的值的长度
    * @param catalog
    *            错误catalog
    */
   public synchronized void insertAll(int row, Object value, int length, String catalog) throws SQLException
   {
	   if (active)
	   {
		   for (int k = 0; k < handlers.size(); k++)
		   {
			   AbstractCommand handler = (AbstractCommand) handlers.get(k);
			   // writeRaw is the same call that applyChangeTo makes for the old key, while
			   // updateAll's writeValue is the one applyChangeTo makes for the new key.
			   handler.writeRaw(readValue(handler, row, value, length, catalog), row, catalog);
		   }
	   }
   }

   /**
    * 从两个数据中读取key后,更新所有的索引
    *
    * @param row
    *            新的数据所在的行号
    * @param oldValue
    *            旧的数据
    * @param oldLength
    *            旧的数据的长度
    * @param newValue
    *            新的数据
    * @param newLength
    *            新的数据的长度
    * @param catalog
    *            错误catalog
    */
   public void applyChange(int row, Object oldValue, int oldLength,
		   Object newValue, int newLength, String catalog) throws SQLException
   {
	   // This method takes no lock itself; locking happens in applyChangeTo, which also applies
	   // the active check.
	   applyChangeTo(handlers, row, oldValue, oldLength, newValue, newLength,
			   catalog);
   }

   /**
    * 从两个数据中读取key后,移除旧的数据并写入新的数据
    *
    * @param dest
    *            需要更新的索引列表
    * @param row
    *            新的数据所在的行号
    * @param oldValue
    *            旧的数据
    * @param oldLength
    *            旧的数据的长度
    * @param newValue
    *            新的数据
    * @param newLength
    *            新的数据的长度
    * @param catalog
    *            错误catalog
    */
   public synchronized void applyChangeTo(ObjectList dest, int row, Object oldValue,
		   int oldLength, Object newValue, int newLength, String catalog) throws SQLException
   {
	   if (active)
	   {
		   for (int k = 0; k < dest.size(); k++)
		   {
			   // Both keys are derived under the same row number, so a row whose key changes keeps
			   // its row number in every index.
			   AbstractCommand handler = (AbstractCommand) dest.get(k);

			   // 移除旧的
			   handler.writeRaw(readValue(handler, row, oldValue, oldLength, catalog), row, catalog);

			   // 重新定位到新的
			   handler.writeValue(readValue(handler, row, newValue, newLength, catalog), row, catalog);
		   }
	   }
   }

   /**
    * 初始化并运行一个临时索引
    *
    * @param handler
    *            需要运行的索引
    * @param range
    *            需要的表的行索引
    * @param predicate
    *            需要执行过滤的快速查询条件
    * @param args
    *            绑定的参数
    * @param options
    *            相关的执行参数
    * @param catalog
    *            错误catalog
    * @param checkSize
    *            是否在写入时传入总行数
    */
   public synchronized void start(AbstractCommand handler, IntCallback range,
		   Predicate predicate, Object[] args, FileOptions options, String catalog, boolean checkSize)
		   throws SQLException
   {
	   // If execute throws, active keeps its earlier value and bindParams is never reached; active
	   // is set before the parameters are bound.
	   handler.execute(this, options, catalog, checkSize);
	   active = true;

	   handler.bindParams(range, predicate, args);
   }

   /**
    * The lock on strategy keeps setRow and the key evaluation together, because one cursor is
    * shared by every handler of this loader. For tables the buffer must be a byte[] read with the
    * given length. For statements it must be an Object[] of column values, and length is ignored.
    * Other kinds position nothing, and the key is evaluated against whatever the strategy
    * currently reads.
    */
   private Object readValue(AbstractCommand handler, int row, Object buffer, int length, String catalog) throws SQLException
   {
	   Object value = null;
	   synchronized (strategy)
	   {
		   switch (kind)
		   {
			  case KIND_TABLE:
				 ((TableCursor) strategy).setRow(row, (byte[]) buffer, length);
				 break;
			  case KIND_STATEMENT:
				 ((RowCursor2) strategy).setRow(row, (Object[]) buffer);
				 break;
		   }
		   value = Evaluator.convertValue(handler.buildKey(), 0, catalog);
	   }
	   return value;
   }

   /**
    * 读取数据源中的所有数据建立索引
    *
    * @param handler
    *            需要计算的索引
    * @param args
    *            需要执行的参数
    * @param catalog
    *            错误catalog
    */
   protected void loadIndex(AbstractCommand handler, FileOptions args,
		   String catalog, boolean checkSize) throws SQLException
   {
	   // checkSize stays true only when the handler is an IndexedRowSet whose key reports size 1
	   // from getValueSize; only then does putValues receive the current row count.
	   if (checkSize)
	   {
		   checkSize = handler instanceof IndexedRowSet
				   && Evaluator.getValueSize(
						   handler.buildKey(), 1) == 1;
	   }
	   switch (kind)
	   {
		  case KIND_TABLE:
			  {
				 AbstractTable handle = (AbstractTable) source;
				 // Each scanRecords call fills cursor.data with a single record, which readValue
				 // then decodes through the TableCursor strategy.
				 CountedFetchBlock cursor = new CountedFetchBlock(1,
						 handle.getRecordCount(), handle.getRecordSize());
				 int rows = handle.readRecords(true, args.timeout);
				 if (handler instanceof IndexedRowSet)
				 {
					 IndexedRowSet rowSet = (IndexedRowSet) handler;
					 for (int row = 1; row <= rows; row++)
					 {
						 // On the last known row the record count is read again, so rows that
						 // arrived meanwhile extend the scan. For example, with rows at 100,
						 // reaching row 100 and re-reading 120 lets the loop run on to 120.
						 if (row + 1 > rows)
						 {
							 rows = handle.readRecords(true, args.timeout);
						 }
						 int rowSize = handle.scanRecords(
								 null, row, 1, cursor, 0);
						 // Records that read no row are skipped and get no index entry.
						 if (rowSize > 0)
						 {
							 Object value = readValue(
									 handler, row, cursor.data,
									 0, catalog);
							 if (checkSize)
							 {
								 rowSet.putValues(
										 value, row,
										 catalog, rows);
							 } else
							 {
								 handler.writeValue(value,
										 row, catalog);
							 }
						 }
					 }
				 } else
				 {
					 // For a TempIndex, each record is the encoded key followed by a 4-byte row
					 // number. The records are sorted by SortedFileBuilder and then dumped into
					 // the index tree. For example, keyLength 8 gives 12-byte records.
					 TempIndex tempIndex = (TempIndex) handler;
					 IndexFile indexFile = tempIndex.table;

					 int[] mapping = ProtocolConstants.EMPTY_INTS;

					 int record_len = indexFile.keyLength + 4;
					 byte[] inbuf = new byte[record_len];
					 com.valsalia.expression.SortedFileBuilder fileBuilder = new com.valsalia.expression.SortedFileBuilder(
							 (indexFile.indexType == 1 ?
									 84
									 :
									 92),
							 record_len, indexFile.keyLength, 4, mapping,
							 null,
							 args);

					 try
					 {
					 // 逐行写入排序缓冲
					 for (int row = 1; row <= rows; row++)
					 {
						 if (row + 1 > rows)
						 {
							 rows = handle.readRecords(true, args.timeout);
						 }
						 int rowSize = handle.scanRecords(
								 null, row, 1, cursor, 0);
						 if (rowSize > 0)
						 {
							 Object value = readValue(
									 handler, row, cursor.data,
									 0, catalog);
							 byte[] bufKey = indexFile.encodeValue(value, catalog);
							 // The row number is written directly after the encoded key, at offset
							 // bufKey.length. inbuf is reused for every row.
							 System.arraycopy(bufKey, 0, inbuf, 0, bufKey.length);
							 CharUtil.writeInt(row, inbuf,
									 bufKey.length, 4);
							 fileBuilder.write(inbuf,
									 1, catalog);
						 }
					 }
					 // finish must come before getCount. With a count of 0 the index file is left
					 // as it was: no clearCache, dumpAll or configure.
					 fileBuilder.finish(1, catalog);

					 // 有数据时载入索引文件
					 if (fileBuilder.getCount() > 0)
					 {
						 indexFile.clearCache();
						 indexFile.getTree().dumpAll(
								 fileBuilder);
						 tempIndex.configure(catalog);
					 }
					 } finally
					 {
					 // Closing in finally releases the builder even when a write, finish or
					 // dumpAll throws.
					 fileBuilder.close();
					 }
				 }
			  }
			  break;
		  case KIND_STATEMENT:
			  {
				 AbstractQuery handle = (AbstractQuery) source;
				 BaseRecord[] columns;
				 // Column metadata is fetched once. The values array is reused for every row and
				 // handed to RowCursor2 by readValue.
				 Object[] values = new Object[(columns = new BaseRecord[handle
						 .getColumnCount()]).length];
				 for (int k = 0; k < columns.length; k++)
				 {
					 columns[k] = handle.getColumnInfo(k);
				 }
				 BaseRecord anchor = null;
				 // When the key is a plain wrapper around a BaseRecord column, that column is read
				 // directly and readValue is skipped. Otherwise every column is read into values
				 // and the key expression is evaluated on them.
				 if (handler.buildKey() instanceof ExprWrapper
						 && ((ExprWrapper) handler.buildKey())
						 .getTarget() instanceof BaseRecord)
				 {
					 anchor = (BaseRecord) ((ExprWrapper) handler.buildKey())
							 .getTarget();
				 }
				 int rows = handle.fetch(true);
				 // The cursor is rewound before the scan. If moveRelative returns false, the loop ends
				 // early when fewer rows exist than were counted.
				 handle.moveBeforeFirst();
				 if (handler instanceof IndexedRowSet)
				 {
					 IndexedRowSet rowSet = (IndexedRowSet) handler;
					 for (int row = 1; row <= rows; row++)
					 {
						 // The row count is refreshed on the last known row, as in the table path.
						 if (row + 1 > rows)
						 {
							 rows = handle.fetch(true);
						 }
						 if (!handle.moveRelative(1))
						 {
							 break;
						 }
						 Object value = null;
						 if (anchor == null)
						 {
							 for (int k = 0; k < values.length; k++)
							 {
								 values[k] = handle.getValue(
										 columns[k], 0,
										 catalog);
							 }
							 value = readValue(handler,
									 row, values, 0, catalog);
						 } else
						 {
							 value = handle.getValue(anchor, 0,
									 catalog);
						 }
						 if (checkSize)
						 {
							 rowSet.putValues(value, row,
									 catalog, rows);
						 } else
						 {
							 handler.writeValue(value, row,
									 catalog);
						 }
					 }
				 } else
				 {
					 // Unlike the table path there is no per-row size check here: every row that
					 // moveRelative reaches gets a record.
					 TempIndex tempIndex = (TempIndex) handler;
					 IndexFile indexFile = tempIndex.table;

					 int[] mapping = ProtocolConstants.EMPTY_INTS;

					 int record_len = indexFile.keyLength + 4;
					 byte[] inbuf = new byte[record_len];
					 com.valsalia.expression.SortedFileBuilder fileBuilder = new com.valsalia.expression.SortedFileBuilder(
							 (indexFile.indexType == 1 ?
									 84
									 :
									 92),
							 record_len, indexFile.keyLength, 4, mapping,
							 null,
							 args);

					 try
					 {
					 // 逐行写入排序缓冲
					 for (int row = 1; row <= rows; row++)
					 {
						 if (row + 1 > rows)
						 {
							 rows = handle.fetch(true);
						 }
						 if (!handle.moveRelative(1))
						 {
							 break;
						 }
						 Object value = null;
						 if (anchor == null)
						 {
							 for (int k = 0; k < values.length; k++)
							 {
								 values[k] = handle.getValue(
										 columns[k], 0,
										 catalog);
							 }
							 value = readValue(handler,
									 row, values, 0, catalog);
						 } else
						 {
							 value = handle.getValue(anchor, 0,
									 catalog);
						 }
						 byte[] bufKey = indexFile.encodeValue(value, catalog);
						 System.arraycopy(bufKey, 0, inbuf, 0, bufKey.length);
						 CharUtil.writeInt(row, inbuf,
								 bufKey.length, 4);
						 fileBuilder.write(inbuf,
								 1, catalog);
					 }
					 fileBuilder.finish(1, catalog);

					 // 有数据时载入索引文件
					 if (fileBuilder.getCount() > 0)
					 {
						 indexFile.clearCache();
						 indexFile.getTree().dumpAll(
								 fileBuilder);
						 tempIndex.configure(catalog);
					 }
					 } finally
					 {
					 fileBuilder.close();
					 }
				 }
			  }
			  break;
	   }
   }

   /**
    * 计算数据建索引时需要的长度
    *
    * @param buffer
    * @return 数据类型对应的长度,为0时由实际的数据决定
    */
   private final static int keyLengthOf(Object buffer) throws SQLException
   {
	   // For example, an INTEGER value gives 4. A VARCHAR value gives 0 from keyLength, so its
	   // size is measured from the actual value with getValueSize.
	   int keyLen = keyLength(HashUtil.sqlTypeOf(buffer));
	   if (keyLen == 0)
	   {
		   keyLen = Evaluator.getValueSize(buffer, 1);
	   }
	   return keyLen;
   }

   /**
    * Returns the fixed key width for a JDBC type: 1 for BIT, 4 for the small integer types, 8 for
    * BIGINT and for the numeric, floating and date/time types, and 0 for binary and character
    * types. A type not listed, such as Types.CLOB, throws.
    */
   private final static int keyLength(int type) throws SQLException
   {
	   switch (type)
	   {
		  case Types.BIT:
			  return 1;
		  case Types.TINYINT:
		  case Types.INTEGER:
		  case Types.SMALLINT:
			  return 4;
		  case Types.BIGINT:
		  case 1112:
			  return 8;
		  case Types.LONGVARBINARY:
		  case Types.VARBINARY:
		  case Types.BINARY:
		  case Types.LONGVARCHAR:
		  case Types.CHAR:
		  case Types.VARCHAR:
			  return 0;
		  case Types.NUMERIC:
		  case Types.DECIMAL:
		  case Types.FLOAT:
		  case Types.REAL:
		  case Types.DOUBLE:
		  case Types.DATE:
		  case Types.TIME:
		  case Types.TIMESTAMP:
			  return 8;
		  default:
			  throw SQLState.SQLException(
					  "Failed to get key length for data type: " + type + ".",
					  139264);
	   }
   }

   /**
    * 检查表达式是否可以使用临时索引,需要时创建索引
    *
    * @param handle
    *            表或查询
    * @param catalog
    * @param args
    *            表达式和执行参数
    */
   protected static void ensureIndex(Object handle, String catalog, Object[] args)
		   throws SQLException
   {
	   // args[0] holds the expression and args[1] the FileOptions. An expression that is neither a
	   // wrapped IndexedRecord nor a FunctionCall leaves the handle unchanged.
	   Object expression = args[0];
	   FileOptions options = (FileOptions) args[1];

	   if (expression instanceof ExprWrapper
			   && ((ExprWrapper) expression).getTarget() instanceof IndexedRecord)
	   {
		   IndexedRecord column = (IndexedRecord) ((ExprWrapper) expression)
				   .getTarget();
		   // 检查是否需要创建表达式索引
		   boolean need = false;
		   // The listed types qualify when their declared length is below 64. LONGVARCHAR
		   // qualifies only with a length from 5 to 31, and every other type gets no index.
		   switch (column.getSqlType())
		   {
			  case Types.BIT:
			  case Types.TINYINT:
			  case Types.BIGINT:
			  case Types.VARBINARY:
			  case Types.BINARY:
			  case Types.CHAR:
			  case Types.NUMERIC:
			  case Types.DECIMAL:
			  case Types.INTEGER:
			  case Types.SMALLINT:
			  case Types.FLOAT:
			  case Types.REAL:
			  case Types.DOUBLE:
			  case Types.VARCHAR:
			  case Types.BOOLEAN:
			  case Types.DATE:
			  case Types.TIME:
			  case Types.TIMESTAMP:
			  case 1112:
			  case 1116:
				  if (column.getLength() < 64)
				  {
					  need = true;
				  }
				  break;
			  case Types.LONGVARCHAR:
				  if ((column.getLength() > 4)
						  && (column.getLength() < 32))
				  {
					  need = true;
				  }
				  break;
		   }

		   if (need)
		   {
			   // Locking the handle makes creating the loader and registering under catalog happen
			   // at most once, even with concurrent callers.
			   synchronized (handle)
			   {
				   if (handle instanceof AbstractQuery)
				   {
					   if (((AbstractQuery) handle).handler == null)
					   {
						   ((AbstractQuery) handle).handler = new IndexLoader(
								   handle);
					   }
				   } else
				   {
					   if (((AbstractTable2) handle).dataSource == null)
					   {
						   ((AbstractTable2) handle).dataSource = new IndexLoader(
								   handle);
					   }
				   }
				   // 用catalog作为名称缓存表达式索引
				   if ((handle instanceof AbstractQuery ?
						   ((AbstractQuery) handle).nameIndex
						   :
						   ((AbstractTable2) handle).scratch).get(catalog) < 0)
				   {
					   String key = column.getName();

					   String tableName;
					   // AbstractTable3 sources take the table name from options; all other
					   // sources use the table's own tableName field.
					   if (handle instanceof AbstractTable3)
					   {
						   tableName = options.tableName;
					   } else
					   {
						   tableName = ((AbstractTable2) handle).tableName;
					   }

					   Object expr = new ExprWrapper(key);
					   AbstractCommand handler;
					   int rows;
					   if (handle instanceof AbstractTable3)
					   {
						   rows = ((AbstractTable3) handle).fetch(true);
					   } else
					   {
						   rows = ((AbstractTable2) handle).readRecords(
								   true, options.timeout);
					   }
					   // Estimated bytes decide where the index lives. For example, 10,000 rows ×
					   // 32 = 320,000, which is over 262,144, so a file-backed TempIndex is used;
					   // 4,000 × 32 = 128,000 stays in an in-memory IndexedRowSet.
					   if ((rows * column.getLength()) > 256 * 1024)
					   {
						   handler = new TempIndex(key, expr,
								   keyLengthOf(expression), options,
								   tableName);
					   } else
					   {
						   handler = new IndexedRowSet(expr);
					   }

					   // The position array is rebuilt instead of modified. The old entries are
					   // copied, catalog is mapped to the next free position, and the new handler
					   // is appended there. For example, with 2 existing converters, catalog maps
					   // to 2 and the new array has 3 entries.
					   ObjectList tmp = new ObjectList(5);
					   if (handle instanceof AbstractQuery)
					   {
						   // A bind failure propagates from this path, unlike the FunctionCall
						   // path. The loader created earlier stays attached to the handle.
						   StatementSupport.bindExpression(
								   ((AbstractQuery) handle).handler.strategy, handle,
								   "temporary index",
								   ((AbstractQuery) handle).handler,
								   handler, handler.buildKey(), null);

						   //加入索引
						   ((AbstractQuery) handle).handler.handlers.add(handler);

						   // 记录索引位置并追加到索引数组
						   if (((AbstractQuery) handle).converters != null)
						   {
							   tmp.addAll(((AbstractQuery) handle).converters,
									   0);
						   }
						   ((AbstractQuery) handle).nameIndex.put(
								   catalog, tmp.size());
						   tmp.add(handler);
						   ((AbstractQuery) handle).converters = tmp.toArray();
					   } else
					   {
						   StatementSupport.bindExpression(
								   ((AbstractTable2) handle).dataSource.strategy,
								   handle, "temporary index",
								   ((AbstractTable2) handle).dataSource,
								   handler, handler.buildKey(), null);

						   //加入索引
						   ((AbstractTable2) handle).dataSource.handlers.add(handler);

						   // 记录索引位置并追加到索引数组
						   if (((AbstractTable2) handle).rowBuffer != null)
						   {
							   tmp.addAll(((AbstractTable2) handle).rowBuffer,
									   0);
						   }
						   ((AbstractTable2) handle).scratch.put(catalog, tmp.size());
						   tmp.add(handler);
						   ((AbstractTable2) handle).rowBuffer = tmp.toArray();
					   }
				   }
			   }
		   }
	   } else if (expression instanceof FunctionCall)
	   {
		   FunctionCall func = (FunctionCall) expression;
		   int kind;
		   try
		   {
			   // The per-row key size decides eligibility. A size over 0x80, or a failure to
			   // compute it, means no index and no loader is created.
			   kind = func.getValueLength(1);
			   if (kind > 0x80)
			   {
				   return;
			   }
		   } catch (SQLException ex)
		   {
			   return;
		   }
		   synchronized (handle)
		   {
			   if (handle instanceof AbstractQuery)
			   {
				   if (((AbstractQuery) handle).handler == null)
				   {
					   ((AbstractQuery) handle).handler = new IndexLoader(
							   handle);
				   }
			   } else
			   {
				   if (((AbstractTable2) handle).dataSource == null)
				   {
					   ((AbstractTable2) handle).dataSource = new IndexLoader(
							   handle);
				   }
			   }
			   // 用catalog作为名称缓存表达式索引
			   if ((handle instanceof AbstractQuery ?
					   ((AbstractQuery) handle).nameIndex
					   :
					   ((AbstractTable2) handle).scratch).get(catalog) < 0)
			   {
				   String key = func.toString();

				   String tableName;
				   if (handle instanceof AbstractTable3)
				   {
					   tableName = options.tableName;
				   } else
				   {
					   tableName = ((AbstractTable2) handle).tableName;
				   }

				   // The key text from func.toString() is parsed again against the table name, so
				   // the index evaluates its own parsed expression.
				   Object expr = SqlParser.parseSelectExpression(
						   1, key,
						   options.cacheMode, tableName);
				   //仅仅用于索引的内存利用计算
				   int rows;
				   if (handle instanceof AbstractTable3)
				   {
					   rows = ((AbstractTable3) handle).fetch(true);
				   } else
				   {
					   rows = ((AbstractTable2) handle).readRecords(
							   true, options.timeout);
				   }
				   AbstractCommand handler;
				   // For example, kind 64 with 10,000 rows gives 640,000 ≥ 524,288, so a TempIndex
				   // is used. kind 0x80 with 5,000 rows also passes the product test, but it has
				   // fewer than 16,384 rows, so it gets an IndexedRowSet.
				   if ((rows * kind) >= 512 * 1024
						   && (kind != 0x80 || (rows >= 16 * 1024)))
				   {
					   handler = new TempIndex(key, expr,
							   keyLengthOf(expression), options,
							   tableName);
				   } else
				   {
					   handler = new IndexedRowSet(
							   expr);
				   }

				   //检查表达式是否非法
				   try
				   {
					   if (handle instanceof AbstractQuery)
					   {
						   StatementSupport.bindExpression(
								   ((AbstractQuery) handle).handler.strategy, handle,
								   "temporary index",
								   ((AbstractQuery) handle).handler,
								   handler, handler.buildKey(), null);
					   } else
					   {
						   StatementSupport.bindExpression(
								   ((AbstractTable2) handle).dataSource.strategy,
								   handle, "temporary index",
								   ((AbstractTable2) handle).dataSource,
								   handler, handler.buildKey(), null);
					   }
				   } catch (SQLException ex)
				   {
					   // On a bind failure the handler is reset and nothing is recorded under
					   // catalog, so a later call with the same catalog tries again. The loader
					   // created earlier remains attached.
					   handler.reset();
					   return;
				   }

				   ObjectList tmp = new ObjectList(5);
				   if (handle instanceof AbstractQuery)
				   {
					   //加入索引
					   ((AbstractQuery) handle).handler.handlers.add(handler);

					   // 记录索引位置并追加到索引数组
					   if (((AbstractQuery) handle).converters != null)
					   {
						   tmp.addAll(((AbstractQuery) handle).converters,
								   0);
					   }
					   ((AbstractQuery) handle).nameIndex.put(
							   catalog, tmp.size());
					   tmp.add(handler);
					   ((AbstractQuery) handle).converters = tmp.toArray();
				   } else
				   {
					   //加入索引
					   ((AbstractTable2) handle).dataSource.handlers.add(handler);

					   // 记录索引位置并追加到索引数组
					   if (((AbstractTable2) handle).rowBuffer != null)
					   {
						   tmp.addAll(((AbstractTable2) handle).rowBuffer,
								   0);
					   }
					   ((AbstractTable2) handle).scratch.put(catalog, tmp.size());
					   tmp.add(handler);
					   ((AbstractTable2) handle).rowBuffer = tmp.toArray();
				   }

			   }
		   }
	   }
   }

   /**
    * 自动搜索并生成表达式索引
    *
    * @param handle
    *            表或查询
    * @param cacheList
    *            搜索结果缓存列表
    */
   protected static void createIndexes(Object handle, ObjectList cacheList,
		   FileOptions options) throws SQLException
   {
	   // The candidate loop runs over indexes 0 to ks-1, bounded by getColumnCount for
	   // AbstractTable3 and by getRecordCount for every other source.
	   int ks = handle instanceof AbstractTable3 ? ((AbstractTable3) handle)
			   .getColumnCount() : ((AbstractTable2) handle).getRecordCount();

	   com.valsalia.collection.IntArrayTable kIndex = new com.valsalia.collection.IntArrayTable(ks);
	   for (int i = 0; i < ks; i++)
	   {
		   BaseValue col = handle instanceof AbstractTable3 ?
				   ((AbstractTable3) handle)
				   .getColumnInfo(i)
				   :
				   ((AbstractTable2) handle)
				   .findColumn(i);
		   // 检查是否需要创建表达式索引
		   boolean need = false;
		   switch (col.getSqlType())
		   {
			  case Types.BIT:
			  case Types.TINYINT:
			  case Types.BIGINT:
			  case Types.VARBINARY:
			  case Types.BINARY:
			  case Types.CHAR:
			  case Types.NUMERIC:
			  case Types.DECIMAL:
			  case Types.INTEGER:
			  case Types.SMALLINT:
			  case Types.FLOAT:
			  case Types.REAL:
			  case Types.DOUBLE:
			  case Types.VARCHAR:
			  case Types.BOOLEAN:
			  case Types.DATE:
			  case Types.TIME:
			  case Types.TIMESTAMP:
			  case 1112:
			  case 1116:
				  if (col.getLength() < 64)
				  {
					  need = true;
				  }
				  break;
			  case Types.LONGVARCHAR:
				  if ((col.getLength() > 4)
						  && (col.getLength() < 32))
				  {
					  need = true;
				  }
				  break;
		   }
		   // Each eligible column is stored as {declared length, column index}, using the same
		   // type and length rules as ensureIndex.
		   if (need)
		   {
			   // 单列的每行数据长度
			   kIndex.add(new int[]
					   {
						   col.getLength(), i
					   });
		   }
	   }
	   // 找到可以构造索引的列时
	   if (kIndex.size() > 0)
	   {
		   // Candidates are ordered on length first and column index second, so the memory budget
		   // is spent in that order.
		   kIndex.sort(new int[]
				   {
					   0, 1
				   }, new boolean[]
				   {
					   false, false
				   });

		   int sum = 0,//当前分配的内存
				   max = options.maxCacheSize;//在当前索引缓存允许范围内
		   //获取表或查询的数据总量
		   int rows = handle instanceof AbstractTable3 ?
				   ((AbstractTable3) handle)
				   .fetch(false)
				   :
				   ((AbstractTable2) handle)
				   .readRecords(false, options.timeout);
		   // Estimated rows: 0 becomes 100,000, and fewer than 100,000 is doubled, so 30,000
		   // becomes 60,000. A count of 100,000 or more is kept as it is.
		   if (rows == 0)
		   {
			   rows = 100000;
		   } else if (rows < 100000)
		   {
			   rows <<= 1; // 乘以2
		   }

		   // 创建索引加载器
		   if (handle instanceof AbstractQuery)
		   {
			   ((AbstractQuery) handle).handler = new IndexLoader(
					   handle);
		   } else
		   {
			   ((AbstractTable2) handle).dataSource = new IndexLoader(
					   handle);
		   }

		   // A fresh loader has just replaced any loader already on the handle, unlike
		   // ensureIndex, which reuses an existing one.
		   for (int j = 0; j < kIndex.size(); j++)
		   {
			   int[] numbers = kIndex.get(j);

			   //根据是查询还是表和列索引号构造名称
			   String name;
			   if (handle instanceof AbstractTable3)
			   {
				   name = ((AbstractTable3) handle).getTable()
						   .toUpperCase();
			   } else
			   {
				   name = ((AbstractTable2) handle).getTableName()
						   .toUpperCase();
			   }
			   // The name is the upper-cased table name, a dot, and the char whose code equals the
			   // column index. Column 65 of table t gives "T.A".
			   name = new StringBuffer().append(name).append(".").append(
					   (char) numbers[1]).toString();
			   // 已存在,不再创建
			   if ((handle instanceof AbstractQuery ?
					   ((AbstractQuery) handle).nameIndex
					   :
					   ((AbstractTable2) handle).scratch).
					   get(name) >= 0)
			   {
				   continue;
			   }

			   // 计算索引所需内存
			   int memUsage = numbers[0] * rows;
               // A negative product means the int multiplication overflowed; 64 × 40,000,000 wraps
               // below zero, for example, and the scan stops.
               if (memUsage < 0)
               {
            	   break;
               }
			   sum += memUsage;
			   // The first candidate that pushes the running total past maxCacheSize ends the
			   // scan, and no later candidate is considered.
			   if (sum > max)
			   {
				   break;
			   } else
			   {
				   //创建表达式索引
				   Object expr;
				   // AbstractTable3 sources index the column info object itself; other sources
				   // index a wrapper built from the column label.
				   if (handle instanceof AbstractTable3)
				   {
					   expr = ((AbstractTable3) handle).getColumnInfo(
							   numbers[1]);
				   } else
				   {
					   expr = new ExprWrapper(
							   ((AbstractTable2) handle).findColumn(numbers[1]).getLabel());
				   }
				   // This method only ever creates in-memory IndexedRowSet handlers, never
				   // TempIndex.
				   AbstractCommand handler = new IndexedRowSet(expr);
				   if (handle instanceof AbstractQuery)
				   {
					   StatementSupport.bindExpression(
							   ((AbstractQuery) handle).handler.strategy, handle,
							   "temporary index",
							   ((AbstractQuery) handle).handler,
							   handler, handler.buildKey(), null);

					   //加入索引
					   ((AbstractQuery) handle).handler.handlers.add(handler);

					   // 记录索引位置
					   ((AbstractQuery) handle).nameIndex.put(
							   name, cacheList.size());
				   } else
				   {
					   StatementSupport.bindExpression(
							   ((AbstractTable2) handle).dataSource.strategy,
							   handle, "temporary index",
							   ((AbstractTable2) handle).dataSource,
							   handler, handler.buildKey(), null);

					   //加入索引
					   ((AbstractTable2) handle).dataSource.handlers.add(handler);

					   // 记录索引位置
					   ((AbstractTable2) handle).scratch.put(name, cacheList.size());
				   }
				   // The name was mapped to cacheList.size() taken before this add, which is the
				   // handler's index in cacheList.
				   cacheList.add(handler);
			   }
		   }
		   // 如果没有底层索引生成,释放引用
		   if (handle instanceof AbstractQuery)
		   {
			   // If every candidate was skipped, or the budget ran out on the first one, the empty
			   // loader is removed by setting the reference to null.
			   if (((AbstractQuery) handle).handler.handlers.size() == 0)
			   {
				   ((AbstractQuery) handle).handler = null;
			   }
		   } else
		   {
			   if (((AbstractTable2) handle).dataSource.handlers.size() == 0)
			   {
				   ((AbstractTable2) handle).dataSource = null;
			   }
		   }
	   }
   }
}
