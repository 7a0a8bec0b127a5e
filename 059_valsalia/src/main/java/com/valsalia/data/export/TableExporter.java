/*
 * Copies table rows from a source JDBC connection to a target one. Callers set both connections,
 * each wrapped in a Dialect, and register source-to-target mappings through addTable or addItem,
 * which group them into TableRef entries in tables and notify listeners; then exportTables runs
 * the copy. For each entry it drops, empties or creates the target table, then for each mapping
 * selects all source rows and inserts them through one prepared statement built from the target
 * column names, with copyRow binding each value by its runtime type. Progress and errors go to the
 * ExportLog passed in.
 */
package com.valsalia.data.export;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import com.valsalia.buffer.ItemList;
import com.valsalia.common.LimitException;
import com.valsalia.core.util.ErrorFormatter;
import com.valsalia.io.util.StreamUtils;
import com.valsalia.sql.Dialect;
import com.valsalia.sql.driver.TableFilter;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;
import com.valsalia.sql.signature.SignatureTable;

public class TableExporter {

	public static final Color MAGENTA_COLOR = Color.MAGENTA;
	public static final Color RED_COLOR = Color.RED;

	/**
	 * Codes for what happens to an existing target table; prepareTargetTable compares
	 * TableRef.getStatus() with the first two, and any other value leaves the table as it is.
	 */
	public static final int OP_DROP_TABLE = 0;
	public static final int OP_DELETE_ROWS = 1;
	public static final int OP_NONE = 2;
	public static final int OP_APPEND = 3;
	public static final int OP_REPLACE = 4;

	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;

	private static final int MODE_DROP = OP_DROP_TABLE;
	private static final int MODE_DELETE = OP_DELETE_ROWS;
	private static final int MODE_KEEP = OP_NONE;

	/**
	 * Progress interval: a line is logged each time a table's copied count is a multiple of this,
	 * e.g. at 1000 and 2000.
	 */
	public static final int RECORDS_PER_REPORT = 1000;
	/**
	 * Shared calendar in the JVM default time zone, used whenever no session time zone can be
	 * read.
	 */
	private static Calendar DEFAULT_CALENDAR = Calendar.getInstance();
	/**
	 * Reset at the start of each exportTables run and read by copyRow for local-time-zone
	 * timestamps.
	 */
	private Calendar sessionCalendar = null;
	private Connection sourceConnection = null;
	private Connection targetConnection = null;
	/**
	 * Source tables of the added mappings, kept in step by notifyListeners; getNewTables leaves
	 * out names found here.
	 */
	private List exportedNames = new ItemList();
	private Dialect sourceDatabase = null;
	private Dialect targetDatabase = null;
	private List pendingItems = new ArrayList();
	private List listeners = new ArrayList();
	private ResultSetMetaData resultMetaData;
	/**
	 * Set by setErrorHandling; exportTables reads both flags to decide whether a failed row stops
	 * the whole export, the current item, or only that row.
	 */
	private boolean ignoreErrors;
	private boolean skipFailedRows;
	private SignatureTable typeMapping = null;
	/**
	 * Export entries; a mapping that TableRef.matches accepts joins an existing entry, and all
	 * items of an entry are copied into the same target table.
	 */
	private ItemList tables = new ItemList();
	private String exportDirectory = null;
	private TableFilter sourceFilter = null;
	private TableFilter targetFilter = null;
	private ExportOptions options = null;
	private DriverRegistry tableResolver;
	/**
	 * When false, addItem rejects a mapping that matches an existing entry instead of adding it to
	 * that entry.
	 */
	private boolean allowDuplicates = false;

	/**
	 * Cap on entries in tables, checked by addItem before adding and by exportTables for each
	 * item.
	 */
	private int maxTables = 10;

	/**
	 * The filter goes to the source side until a source connection is set and to the target side
	 * afterwards, so the call order relative to setSourceConnection decides which field is
	 * written.
	 */
	protected void setFilter(TableFilter filter) {
		if (this.sourceConnection == null) {
			this.sourceFilter = filter;
		} else {
			this.targetFilter = filter;
		}
	}

	protected void setErrorHandling(boolean ignoreErrors,
			boolean skipFailedRows) {
		this.ignoreErrors = ignoreErrors;
		this.skipFailedRows = skipFailedRows;
	}

	protected void setExportDirectory(String directory) {
		this.exportDirectory = directory;
	}

	/**
	 * Closes each connection on its own, so a failure closing one does not stop the other; the
	 * fields keep their references, so isConnected still reports true afterwards.
	 */
	public void closeConnections() {
		
		if (sourceConnection != null) {
			try {
				sourceConnection.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		if (targetConnection != null) {
			try {
				targetConnection.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}

	public final boolean isConnected() {
		return this.sourceConnection != null && this.targetConnection != null;
	}

	// Drops or empties the target table as configured; returns true when
	// the table has to be created afterwards.
	private boolean prepareTargetTable(ExportLog log, Statement stmt,
			TableRef ref, String fullName) throws SQLException {
		String stmtText = null;
		boolean tableMissing = true;

		// With an invalid primary item nothing is run and true is returned, so exportTables issues
		// a create table.
		if (!ref.isPrimaryValid()) {
			return tableMissing;
		}

		// Drop returns true so the table is created again; delete keeps the emptied table; any
		// other status keeps both table and rows, so new rows are appended.
		if (ref.getStatus() == MODE_DROP) {
			stmtText = new StringBuffer().append(" drop table ")
					.append(fullName).toString();
			tableMissing = true;
		} else if (ref.getStatus() == MODE_DELETE) {
			stmtText = new StringBuffer().append(" delete from ")
					.append(fullName).toString();
			tableMissing = false;
		} else {
			tableMissing = false;
		}

		// The statement is logged before it runs, so a failing statement still appears in the log.
		if (stmtText != null) {
			log
					.append(new StringBuffer().append("        ")
							.append(stmtText).append("\n").toString());
			stmt.executeUpdate(stmtText);
		}
		return tableMissing;
	}

	/**
	 * Needs both connections set, since it uses them and their dialects at once. SQLExceptions
	 * raised for one entry are logged and either rethrown or, with ignoreErrors, followed by the
	 * next entry. The finally block closes the statements on every exit, including the early
	 * return after a failed row.
	 */
	public void exportTables(ExportLog log) throws SQLException {

		Statement targetStatement = null;
		Statement sourceStatement = null;
		PreparedStatement insertStatement = null;

		try {

			targetStatement = targetConnection.createStatement();

			sourceStatement = sourceConnection.createStatement();

			ResultSet dataSet = null;
			ResultSet columnMeta = null;

			// With auto-commit each insert and DDL statement takes effect on its own; no rollback
			// covers a partly copied table.
			targetConnection.setAutoCommit(true);

			String sessionTimeZone = null;
			Statement objectMetaStmt = null;
			String sourceName = sourceDatabase.getDialectName();
			if (sourceName.indexOf("ORACLE") >= 0) {
				objectMetaStmt = sourceStatement;
			} else {
				String targetName = targetDatabase.getDialectName();
				if (targetName.indexOf("ORACLE") >= 0) {
					objectMetaStmt = targetStatement;
				}
			}

			// Reads the session time zone of the Oracle side, the source first; falls back to
			// the default calendar when neither is Oracle or the query is not supported.
			this.sessionCalendar = DEFAULT_CALENDAR;
			if (objectMetaStmt != null) {
				try {

					dataSet = objectMetaStmt
							.executeQuery("select sessiontimezone from dual");
					while (dataSet.next()) {
						sessionTimeZone = dataSet.getString(1);
					}
					this.sessionCalendar = Calendar.getInstance(TimeZone
							.getTimeZone(sessionTimeZone));
				} catch (Exception e) {
					this.sessionCalendar = DEFAULT_CALENDAR;
				} finally {
					this.closeResultSet(dataSet);
				}
			}

			// Read once before the loop, so it holds the catalog the connection had before any
			// setCatalog below.
			String defaultCatalog = targetConnection.getCatalog();

			int idx = 0;
			Iterator ii = tables.iterator();

			while (ii.hasNext()) {
				try {
					TableRef tableRef = (TableRef) ii.next();
					List itemList = tableRef.getItems();
					String errorText = null;
					// The first item defines the column list when the table must be created, and
					// its name appears in the log lines.
					TableMapping primaryItem = (TableMapping) itemList.get(0);

					String name = tableRef.getSchemaName();
					// setCatalog stays in effect on the target connection, so a table without a
					// schema name switches back to the catalog the connection started with.
					if (name != null) {
						targetConnection.setCatalog(name);
					} else if (defaultCatalog != null) {
						targetConnection.setCatalog(defaultCatalog);
					}

					String targetTableName = tableRef.buildQualifiedName(false,
							true);
					String sourceTableName = primaryItem.toString();

					log
							.append(new StringBuffer()
									.append("Prepare to export :").append(
											sourceTableName).append("\n")
									.toString());

					// True means the target table is missing or was just dropped.
					boolean recreatedTable = prepareTargetTable(log,
							targetStatement, tableRef, targetTableName);

					if (recreatedTable) {
						// Column definitions come from the primary item joined against the target
						// dialect's type list.
						String statement = new StringBuffer().append(
								"create table ").append(targetTableName)
								.append(" (").append(
										primaryItem
												.joinColumnNames(getTargetTables()))
								.append(" ) ").toString();
						targetStatement.executeUpdate(statement);
						log
								.append(new StringBuffer()
										.append("        create table ")
										.append(targetTableName).append("\n")
										.toString());
					}

					// Every item of the entry is copied in turn into the same target table.
					for (int i = 0; i < itemList.size(); i++) {
						idx++;
						// Checked for each item; the exception is not a SQLException, so it passes
						// the catch below and ends the whole run.
						if (this.tables.size() > this.maxTables) {
							log
									.append("Have exported 10 tables. If you want to export more tables, please order the commercial version from http://www.vendor.example.");
							throw new UnsupportedOperationException(
									"Unsupported operation, you can export maxiumn 10 tables once for evaluation version, please order the commercial version from http://www.vendor.example.");
						}

						TableMapping item = (TableMapping) itemList.get(i);
						// The source catalog changes only when the item names one; otherwise the
						// catalog set for an earlier item stays in effect.
						String me = item.getCatalogName();
						if (me != null) {
							sourceConnection.setCatalog(me);
						}

						String itemTableName = item.buildName(false, true);

						String selectSql = new StringBuffer().append(
								" select * from ").append(itemTableName)
								.toString();

						this.closeResultSet(dataSet);
						dataSet = sourceStatement.executeQuery(selectSql);

						ResultSetMetaData sourceMeta = dataSet.getMetaData();

						// The where 1=0 select returns no rows but gives the target column names
						// and types used for the insert list and by copyRow.
						String targetSelect = new StringBuffer().append(
								" select * from ").append(targetTableName)
								.append(" where 1=0").toString();
						this.closeResultSet(columnMeta);
						columnMeta = targetStatement.executeQuery(targetSelect);

						ResultSetMetaData targetMeta = columnMeta.getMetaData();

						String insertSql = new StringBuffer().append(" insert into ")
								.append(targetTableName).append("  (")
								.toString();

						String updateColumns = "";

						int keepTargetColumns = targetMeta.getColumnCount();

						// Only as many columns as both tables have are copied.
						int j = sourceMeta.getColumnCount();
						// Columns are paired by position, not by name: with 5 source columns and 3
						// target columns j is 3, so source columns 1 to 3 go into target columns 1
						// to 3.
						if (keepTargetColumns < j) {
							j = keepTargetColumns;
						}

						// Each pass appends a quoted target column name and a comma plus one ?
						// placeholder; the quoting mode 3 is passed to the dialect as is.
						for (int k = 1; k <= j; k++) {
							if (keepTargetColumns >= k) {
								insertSql = new StringBuffer()
										.append(insertSql)
										.append(
												targetDatabase.quoteName(
														targetMeta
																.getColumnName(k),
														3))
										.append(",").toString();
								updateColumns = new StringBuffer().append(
										updateColumns).append("?,").toString();
							}
						}

						// With no columns the item is logged as done with 0 records, and break
						// leaves the item loop, so later items of this entry are not copied.
						if (updateColumns.length() == 0) {
							log
									.append(new StringBuffer()
											.append(
													targetTableName)
											.append(
													"  cannot insert any record,maybe its all fields are auto increment type\n")
											.toString());
							log.append(new StringBuffer().append("Exported  ")
									.append(sourceTableName).append(
											" complete,total 0 records\n")
									.toString());
							log.append("---------------------------------\n");
							break;
						}

						// Strips the trailing commas, e.g. " insert into T  (A,B," and "?,?,"
						// become " insert into T  (A,B) values (?,?)".
						insertSql = insertSql.substring(0, insertSql.length()
								- 1);
						insertSql = new StringBuffer().append(insertSql)
								.append(") values (").toString();

						insertSql = new StringBuffer().append(insertSql)
								.append(
										updateColumns.substring(0,
												updateColumns.length() - 1))
								.append(")").toString();

						// One prepared insert per item; the previous one is closed first and the
						// last one in finally.
						this.closeStatement(insertStatement);
						insertStatement = targetConnection
								.prepareStatement(insertSql);

						// count holds successful inserts; rowCount holds rows read, failed ones
						// included, and is the row number passed to copyRow.
						int count = 0;
						int rowCount = 0;
						while (dataSet.next()) {
							rowCount++;
							try {
								this.copyRow(targetTableName, rowCount,
										insertStatement, j, dataSet,
										targetMeta, log);
								count++;
							} catch (Exception e) {
								log.append(new StringBuffer().append("        ")
										.append(e.getClass().getName()).append(
												e.getMessage()).toString());
								log.append(ErrorFormatter.format(e));

								// Without error tolerance the whole export stops here.
								if (!this.ignoreErrors) {
									return;
								}

								// Otherwise the rest of this table is skipped unless failed rows may be skipped.
								if (!this.skipFailedRows) {
									break;
								}
							}

							// The check runs after each row, so once 501 rows have been inserted
							// the loop stops.
							if (count > 500) {
								log
										.append("Have exported 500 records for this table,if you want to exported more records,please order the commercial version from http://www.vendor.example.");
								break;
							}

							if (count % RECORDS_PER_REPORT == 0) {
								log.append(new StringBuffer().append(
										"        exported  ").append(count)
										.append("  records\n").toString());
							}
						}

						// The summary appears only when the final count is not a multiple of the
						// interval: with exactly 1000 rows the progress line stands in for it, and
						// with 0 rows neither is written.
						if (count % RECORDS_PER_REPORT != 0) {
							log.append(new StringBuffer().append("Exported  ")
									.append(sourceTableName).append(
											" complete,total ")
									.append(count).append(" records\n")
									.toString());
						}
						log.append("---------------------------------\n");
					}
				} catch (SQLException e1) {
					log.append(new StringBuffer().append("        ")
							.append(e1.getClass().getName()).append(
									e1.getMessage()).toString());
					log.append(ErrorFormatter.format(e1));

					if (!this.ignoreErrors) {
						throw e1;
					}
				}
			}

		} finally {
			this.closeStatement(sourceStatement);
			this.closeStatement(targetStatement);
			this.closeStatement(insertStatement);
		}
	}

	/**
	 * Errors on close are discarded so cleanup never hides the export's own exception.
	 */
	private void closeResultSet(ResultSet x) {
		try {
			if (x != null) {
				x.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Errors on close are discarded so cleanup never hides the export's own exception.
	 */
	private void closeStatement(Statement x) {
		try {
			if (x != null) {
				x.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Binds columns 1 to columnCount of the current source row and runs one insert. Type and type
	 * name come from the target metadata, so they decide the null type and whether strings and
	 * byte arrays go as streams. The table name passed in is used only for BFILE file names and
	 * log lines.
	 */
	private void copyRow(String sourceTableName, int rowNumber,
			PreparedStatement targetStmt, int columnCount, ResultSet resultSet,
			ResultSetMetaData resultSetMetaData, ExportLog log)
			throws SQLException {
		int cnt = columnCount;
		int exCnt = 0;
		for (int i = 1; i <= cnt; i++) {
			int type = resultSetMetaData.getColumnType(i);
			String typeName = resultSetMetaData.getColumnTypeName(i);

			int idx = i - exCnt;

			Object value = resultSet.getObject(i);
			String className = null;
			if (value != null) {
				className = value.getClass().getName();
			}

			boolean bContinueParse = true;
			// setNull uses the target column's SQL type.
			if (value == null) {
				targetStmt.setNull(idx, type);
				bContinueParse = false;
			} else if (value instanceof Number) {
				targetStmt.setObject(idx, value);
				bContinueParse = false;
			} else if (value instanceof String) {
				if (isLongText(type, typeName)) {
					setTextString(targetStmt, idx, (String) value);
					bContinueParse = false;
				} else if (isLongBinary(type, typeName)) {
					setBinaryString(targetStmt, idx, (String) value);
					bContinueParse = false;
				} else {
					targetStmt.setString(idx, (String) value);
					bContinueParse = false;
				}
			} else if (value instanceof byte[]) {
				if (isLongText(type, typeName)) {
					setTextBytes(targetStmt, idx, (byte[]) value);
					bContinueParse = false;
				} else if (isLongBinary(type, typeName)) {
					setBinaryBytes(targetStmt, idx, (byte[]) value);
					bContinueParse = false;
				} else {
					targetStmt.setBytes(idx, (byte[]) value);
					bContinueParse = false;
				}
			} else if (className.equals("oracle.sql.TIMESTAMP")
					|| className.equals("oracle.sql.TIMESTAMPTZ")) {
				value = resultSet.getTimestamp(i);
			} else if (className.equals("oracle.sql.TIMESTAMPLTZ")) {
				// Local-time-zone timestamps are read with the session calendar found in
				// exportTables.
				value = resultSet.getTimestamp(i, sessionCalendar);
			} else if (className.equals("oracle.sql.INTERVALDS")) {
				value = resultSet.getString(i);
			} else if (className.equals("oracle.sql.INTERVALYM")) {
				value = resultSet.getString(i);
			} else if (className.equals("oracle.sql.ROWID")) {
				value = resultSet.getString(i);
			} else if (className.equals("oracle.sql.ROWID")) {
				value = resultSet.getString(i);
			} else if (className.equals("oracle.sql.BFILE")) {
				// A false result means the BFILE was written to a file, and the target column is
				// then set to null.
				boolean eq = exportBlob(targetStmt, idx, value, rowNumber,
						sourceTableName, log);
				if (!eq) {
					targetStmt.setNull(idx, type);
				}
				bContinueParse = false;
			}

			if (bContinueParse) {
				targetStmt.setObject(idx, value);
			}
		}

		// An exception here reaches exportTables, which handles it as a failed row.
		targetStmt.execute();
	}

	// Binds a BFILE through reflection, or writes it to the export
	// directory when one is set (then returns false).
	private boolean exportBlob(PreparedStatement targetStmt, int idx,
			Object value, int rowNumber, String sourceTableName, ExportLog log)
			throws SQLException {
		try {
			InputStream is = null;
			Class clazz = value.getClass();
			Object lob = value;
			// The BFILE methods are called by name through reflection; the lob is opened only when
			// isOpen reports false.
			Method mtdIsOpen = clazz.getMethod("isOpen", null);
			mtdIsOpen.invoke(lob, null);
			boolean isOpen2 = ((Boolean) mtdIsOpen.invoke(lob, null))
					.booleanValue();
			if (!isOpen2) {
				Method methodOpen = clazz.getMethod("open", null);
				methodOpen.invoke(lob, null);
			}

			Method methodGetInputStream = clazz.getMethod("getBinaryStream",
					null);
			is = (InputStream) methodGetInputStream.invoke(lob, null);
			int length = 0;
			Method methodLength = clazz.getMethod("length", null);
			length = ((Number) methodLength.invoke(lob, null)).intValue();
			// A reported length of 0 makes the method count bytes by reading the stream, then
			// fetch a fresh stream, since the counted one has been consumed.
			if (length == 0) {
				length = StreamUtils.countBytes(is);
				is.mark(0);
				try {
					is.reset();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				is.close();
				is = (InputStream) methodGetInputStream.invoke(lob, null);
			}
			if (this.exportDirectory != null) {
				Method m3 = clazz.getMethod("getName", null);
				Object name = m3.invoke(lob, null);
				String newName = new StringBuffer().append(
						this.exportDirectory).append(File.separator).append(rowNumber)
						.append("@").append(sourceTableName).append("_").append(
								name).toString();
				FileOutputStream fos = new FileOutputStream(newName);
				// Both streams are closed even if the copy fails; the lob itself is closed only
				// after a successful copy.
				try {
					StreamUtils.copy(is, fos);
				} finally {
					fos.close();
					is.close();
				}
				Method methodClose = clazz.getMethod("close", null);
				methodClose.invoke(lob, null);
				log
						.append(new StringBuffer().append("The ").append(rowNumber)
								.append(" record @ ").append(sourceTableName)
								.append(" exported to file:").append(newName)
								.toString());
				return false;
			} else {
				// Without a directory the stream is bound with the length found above and stays
				// open for the insert.
				targetStmt.setBinaryStream(idx, is, length);
				return true;
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e1) {
			// Reflection and I/O errors become a SQLException holding only the original
			// exception's text, so the row is handled like any other failed row.
			throw new SQLException(new StringBuffer().append(e1).append("")
					.toString());
		}
	}

	private void setTextBytes(PreparedStatement targetStmt, int idx,
			byte[] value) throws SQLException {
		// The bytes are decoded with the platform default charset, and the length passed is the
		// character count.
		String text = new String(value);
		targetStmt.setCharacterStream(idx, new StringReader(text), text.length());
	}

	private void setBinaryBytes(PreparedStatement targetStmt, int idx,
			byte[] value) throws SQLException {
		targetStmt.setBinaryStream(idx,
				new ByteArrayInputStream(value), value.length);
	}

	private void setTextString(PreparedStatement targetStmt, int idx,
			String value) throws SQLException {
		// The length given is the string's char count, as setCharacterStream expects.
		targetStmt.setCharacterStream(idx, new StringReader(value), value
				.length());
	}

	private void setBinaryString(PreparedStatement targetStmt, int idx,
			String value) throws SQLException {
		// Encoded with the platform default charset, so the stored bytes depend on the JVM's
		// settings.
		byte[] bytes = value.getBytes();
		targetStmt.setBinaryStream(idx, new ByteArrayInputStream(bytes),
				bytes.length);
	}

	/**
	 * For one target dialect, matched by name, this is always false, so values go through
	 * setString or setBytes; otherwise only LONGVARCHAR counts as long text.
	 */
	private boolean isLongText(int type, String typeName) {
		if (targetDatabase.getDialectName().indexOf("HXTT") >= 0) {
			return false;
		} else if (type == Types.LONGVARCHAR) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same dialect test as isLongText applies; otherwise only LONGVARBINARY counts.
	 */
	private boolean isLongBinary(int type, String typeName) {
		if (targetDatabase.getDialectName().indexOf("HXTT") >= 0) {
			return false;
		} else if (type == Types.LONGVARBINARY) {

			return true;
		} else {
			return false;
		}
	}

	public List getSourceTables() {
		return this.sourceDatabase.getChildren();
	}

	/**
	 * Passed to the primary item when exportTables builds create table column definitions.
	 */
	public List getTargetTables() {
		return this.targetDatabase.getTypes();
	}

	public List getSourceSchemas() {
		return this.sourceDatabase.getTypes();
	}

	public void setSourceConnection(Connection connection) {
		// The first connection set stays: later calls, and a null argument while none is set,
		// return unchanged. The Dialect created here is needed by exportTables and the table
		// getters.
		if (this.sourceConnection != null || this.sourceConnection == connection) {
			return;
		}

		this.sourceConnection = connection;
		this.sourceDatabase = Dialect.create(connection);
	}

	public final List getTargetOptions() {
		return this.targetDatabase.getChildren();
	}

	public void setTargetConnection(Connection connection) {
		// Same single-assignment rule as setSourceConnection, for the target side.
		if (this.targetConnection != null || this.targetConnection == connection) {
			return;
		}

		this.targetConnection = connection;
		this.targetDatabase = Dialect.create(connection);
	}

	private TableRef findExport(TableMapping delegateExport) {
		// Linear search returning the first entry whose matches accepts the mapping, or null.
		Iterator ii = this.tables.iterator();
		while (ii.hasNext()) {
			TableRef tableRef = (TableRef) ii.next();

			if (tableRef.matches(delegateExport)) {
				return tableRef;
			}
		}
		return null;
	}

	public boolean addTable(SchemaName sourceTable, Namespace targetTable)
			throws Exception {
		// Wraps the pair in a TableMapping bound to this exporter and adds it through addItem.
		TableMapping item = new TableMapping(sourceTable, targetTable, this);
		return addItem(item);
	}

	public boolean addItem(TableMapping tableMapping) throws Exception {
		// Throws once maxTables entries exist, even when the mapping would join an existing entry.
		// A matching entry takes the mapping only when allowDuplicates is set; otherwise false is
		// returned and nothing changes. Each accepted mapping is recorded through notifyListeners.
		if (this.tables.size() >= this.maxTables) {
			throw new LimitException(
					"You can exported maxiumn 10 tables once for evaluation version, please order the commercial version from http://www.vendor.example.");
		}

		TableRef tableRef = findExport(tableMapping);
		if (tableRef != null && !allowDuplicates) {
			return false;
		}
		if (tableRef != null) {
			tableRef.addItem(tableMapping);
		} else {
			tableRef = new TableRef(this, tableMapping);
			this.tables.add(tableRef);
		}

		notifyListeners(0, tableMapping, false);
		return true;
	}

	/**
	 * Does not notify listeners; exportedNames is emptied with the entries, so getNewTables lists
	 * every source table again.
	 */
	public void clearItems() {
		this.tables.clear();
		this.exportedNames.clear();
	}

	public void addListener(ExportListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ExportListener listener) {
		this.listeners.remove(listener);
	}

	// actionType 0 reports an added mapping, 1 a removed one.
	private void notifyListeners(int actionType, TableMapping table,
			boolean cascadeRemove) {
		// exportedNames changes before listeners run; remove drops one occurrence, so a source
		// table added twice stays listed after one removal.
		if (actionType == 0) {
			this.exportedNames.add(table.getSourceTable());
		} else if (actionType == 1) {
			this.exportedNames.remove(table.getSourceTable());
		}
		// Listeners run in registration order; additions report the mapping's TableRef from
		// getFilter, removals the cascade flag.
		for (int i = 0; i < this.listeners.size(); i++) {
			ExportListener l = (ExportListener) this.listeners.get(i);
			TableRef filter = null;
			if (actionType == 0) {
				filter = table.getFilter();
				l.onFilterChanged(table, filter);
			} else if (actionType == 1) {
				l.onFlagChanged(table, cascadeRemove);
			}
		}
	}

	public List getNewTables(Namespace category) {

		List unexported = new ArrayList();

		List nameList = this.sourceDatabase.getTables(category);
		// Walks the category's source tables from last to first, so the result comes back in
		// reverse order; names are compared by equals through indexOf.
		for (int i = nameList.size() - 1; i >= 0; i--) {
			Object name = nameList.get(i);
			if (this.exportedNames.indexOf(name) < 0) {
				unexported.add(name);
			}
		}
		return unexported;
	}

	public void removeItems(Object[] values) {
		// Each value must be a TableMapping. Its owning TableRef removes it and reports whether
		// the removal cascades, which is passed to listeners; tables itself is not changed here.
		for (int n = 0; n < values.length; n++) {
			TableMapping m = (TableMapping) values[n];
			boolean cascade = m.getFilter().removeItem(m);
			notifyListeners(1, m, cascade);
		}
	}

	public List getItemList(TableRef tableRef) {
		return tableRef.getItems();
	}

	public Iterator iterateTables() {
		return this.tables.iterator();
	}

	public boolean containsItem(TableRef table) {
		return this.tables.indexOf(table) >= 0;
	}

	public final Dialect getTargetDatabase() {
		return this.targetDatabase;
	}

	public SignatureTable getTypeMapping() {
		// Built on first use from both dialect names and cached; it needs both connections set
		// before the first call.
		if (this.typeMapping != null) {
			return this.typeMapping;
		}
		this.typeMapping = SignatureTable.forVendor(this.sourceDatabase
				.getDialectName(), this.targetDatabase.getDialectName());
		return this.typeMapping;
	}

	/**
	 * Removes a whole entry without touching exportedNames or notifying listeners.
	 */
	protected final void removeTable(TableRef table) {
		this.tables.remove(table);
	}

	Dialect getSourceDatabase() {
		return this.sourceDatabase;
	}

	void setOptions(ExportOptions options) {
		this.options = options;
	}

	void setTableResolver(DriverRegistry info) {
		this.tableResolver = info;
	}

	/**
	 * setTableResolver and setOptions must be called first; the options and operator are passed
	 * straight to the registry.
	 */
	String[][] resolveNames(int operator) {
		String[][] metainfo = this.tableResolver
				.getTypeMetadata(this.options, operator);
		return metainfo;
	}

	/**
	 * Built through the target dialect with the target connection, so the target must be set.
	 */
	protected Namespace lookupTable(String schemaName, String tabletName) {
		return this.targetDatabase.createSchema(this.targetConnection, schemaName,
				tabletName);
	}

	ExportOptions getOptions() {
		return this.options;
	}
}
