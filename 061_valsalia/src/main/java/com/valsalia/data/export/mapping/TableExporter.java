/*
 * Copies rows from a source connection into a target connection, one table mapping at a time,
 * under row and table count limits. exportAll opens one statement on each connection and walks the
 * mapping list. For each mapping, exportTable creates the target table through runDdl when needed,
 * reads the source rows, and learns the target columns from an empty query. It then builds one
 * parameterised insert, and bindRow fills and runs it once per row. Large values may go to files
 * under the directory named by the session instead of into the insert. The shared statements exist
 * only while exportAll runs.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.dbtype.DbMappingRegistry;
import com.valsalia.data.export.io.stream.StreamUtil;
import com.valsalia.data.export.loader.ErrorFormatter;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model.JdbcUtil;
import com.valsalia.data.export.model.QuoteStyle;
import com.valsalia.data.export.resultset.ResultSetSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

class TableExporter {

	private QuoteStyle targetMode;

	
	/**
	 * Taken from the session mapping's group in the constructor and used as the lookup key into
	 * keyStrings and keyHashes at the limit checks.
	 */
	private DbMappingRegistry licenseKey = null;

	/**
	 * An absent or non-matching entry for licenseKey makes the table-limit and row-limit checks
	 * throw.
	 */
	HashMap keyStrings = new HashMap();

	HashMap keyHashes = new HashMap();
	
	/**
	 * Target-side statement opened by exportAll and shared by runDdl and the column probe in
	 * exportTable. It is null outside exportAll.
	 */
	private Statement readStatement = null;

	/**
	 * Source-side statement opened by exportAll that runs each mapping's select SQL.
	 */
	private Statement queryStatement = null;
	

	/**
	 * Creates the target table at most once per qualified name, and only when the mapping's column
	 * state is not active. The name is recorded in completedNames only when executeUpdate returns
	 * a count of zero or more, so later mappings with the same target skip the DDL. If
	 * executeUpdate throws, nothing is logged and the exception reaches exportTable.
	 */
	private void runDdl(LogSink log, Statement s, TableMapping tt)
			throws SQLException {
		String qualifiedTargetTable= tt.getQualifiedTargetName();
		if (completedNames.indexOf(qualifiedTargetTable) < 0
				&& !tt.getColumnState().isActive()) {
			String ddl = tt.getCreateTableSql();
			int i = s.executeUpdate(ddl);
			if (i >= 0) {
				completedNames.add(qualifiedTargetTable);
			}
			log.write("      " + ddl + "\n");
		}
	}

	

	

	private void initialize() {

	}

	

	/**
	 * Exports one mapping and requires exportAll to have opened readStatement and queryStatement.
	 * Row failures are collected, while limit failures and setup failures propagate at once after
	 * the finally cleanup.
	 */
	private void exportTable(LogSink log, TableMapping dt)
			throws SQLException {
		ResultSet sourceRes = null;
		ResultSet targetRes = null;
		PreparedStatement ps = null;
		SQLException firstException = null;
		try {
			final QualifiedName targetSchema = dt.getTargetSchema();
			String currentCatalog = targetSchema.hasCatalog() ? targetSchema
					.getCatalog() : null;
			// A target catalog, when present, is selected on the connection before the DDL and the
			// insert run against it.
			if (currentCatalog != null) {
				targetConnection.setCatalog(currentCatalog);
			}
			final QualifiedName selectSchema = dt.getSourceSchema();
			final Table selectTable = dt.getSourceTable();
			if (selectSchema != null) {
				currentCatalog = selectSchema.hasCatalog() ? selectSchema
						.getCatalog() : null;
				if (currentCatalog != null) {
					sourceConnection.setCatalog(currentCatalog);
				}
			}
			int totalRows = 0;
			final String tableName = dt.toString();
			log.write("Prepare to export :" + tableName + "\n");

			runDdl(log, readStatement, dt);
			// A ResultSetSource table supplies its own open result set. Any other table is read by
			// running the mapping's select SQL on the source statement.
			if (selectTable instanceof ResultSetSource) {
				sourceRes = ((ResultSetSource) selectTable).getResultSet();
			} else {
				final String selectSQL = dt.getSelectSql();
				sourceRes = queryStatement.executeQuery(selectSQL);
			}
			String prefix = dt.getSelectAllSql();
			String targetTable = dt.getQualifiedTargetName();
			ResultSetMetaData sourceMetaData = sourceRes.getMetaData();
			// The condition matches no rows, so this query only yields the target table's column
			// metadata.
			String sql = prefix + " where 1=0";
			targetRes = readStatement.executeQuery(sql);
			ResultSetMetaData dtrsmd = targetRes.getMetaData();
			String insColumn = " insert into " + targetTable + "  (";
			String insQuestionmark = "";
			int targetColumnCount = dtrsmd.getColumnCount();
			int sourceColumnCount = sourceMetaData.getColumnCount();
			// Columns are matched by position, up to the smaller count. Example: 5 source and 3
			// target columns copy only source columns 1 to 3 into target columns 1 to 3.
			if (targetColumnCount < sourceColumnCount) {
				sourceColumnCount = targetColumnCount;
			}
			for (int columnInd = 1; columnInd <= sourceColumnCount; columnInd++) {
				if (targetColumnCount >= columnInd) {
					// Target column names are double-quoted exactly as the target metadata reports
					// them.
					insColumn = insColumn + "\"" + dtrsmd.getColumnName(columnInd)
							+ "\",";
					insQuestionmark += "?,";
				}
			}
			// This is empty only when the target reports no columns. In that case the table is
			// logged as complete with 0 records and nothing is inserted.
			if (insQuestionmark.length() == 0) {
				log.write(targetTable
						+ "  cannot insert any record,maybe its all fields are auto increment type\n");
				log.write("Exported  " + tableName + " complete,total "
						+ totalRows + " records\n");
				log.write("---------------------------------\n");
				return;
			}
			// Drops the trailing commas. For target columns A and B this gives: insert into T
			// ("A","B") values (?,?).
			insColumn = insColumn.substring(0, insColumn.length() - 1);
			sql = insColumn + ") values (" + insQuestionmark.substring(0,
					insQuestionmark.length() - 1) + ")";
			ps = targetConnection.prepareStatement(sql);
			int exportableRows = 0;
			while (sourceRes.next()) {
				// exportableRows counts every row read, failed or not. Row 1001 throws, and that
				// exception bypasses the per-row catch. At row 100 (maxRecords / 10), the
				// keyHashes entry must exist and equal licenseKey.hashCode(), and the keyStrings
				// entry must equal licenseKey.toString().
				if ((++exportableRows) > maxRecords) {
					throw new SQLException(
							"Evalution cannot export exceed "
									+ (maxRecords)
									+ " records, please order the commercial version");
				} else {
					// registration check once a tenth of the evaluation limit is reached
					if (exportableRows == (maxRecords / 10)) {
						if (keyHashes.get(licenseKey) == null) {
							throw new SQLException(
									"Evalution cannot export exceed "
											+ (exportableRows)
											+ " records, please order the commercial version");
						} else {
							try {
								if (((Integer) keyHashes.get(licenseKey))
										.intValue() != licenseKey.hashCode())
									throw new SQLException(
											"Evalution cannot export exceed "
													+ (exportableRows)
													+ " records, please order the commercial version");
								if (!((String) keyStrings.get(licenseKey))
										.equals(licenseKey.toString()))
									throw new SQLException(
											"Evalution cannot export exceed "
													+ (exportableRows)
													+ " records, please order the commercial version");
							} catch (Exception e) {
								throw new SQLException(
										"Evalution cannot export exceed "
												+ (exportableRows)
												+ " records, please order the commercial version");
							}
						}

					}
				}
				// A failing row is logged and only the first exception is kept. If
				// session.isVisiable() is false, copying stops here; otherwise it goes on with the
				// next row. The kept exception is rethrown after cleanup.
				try {
					bindRow(targetTable, exportableRows, ps,
							sourceColumnCount, sourceRes, dtrsmd, log);
					totalRows++;
				} catch (SQLException ex) {
					if (firstException == null) {
						firstException = ex;
					}
					log.write("        " + ex.getClass().getName()
							+ ex.getMessage());
					log.write(ErrorFormatter.format(ex));
					if (!session.isVisiable()) {
						break;
					}
					continue;
				}
				// Progress is logged after every 1000 successful rows. A failed row skips this
				// step through continue.
				if (totalRows % 1000 == 0) {
					log.write("        exported  " + totalRows
							+ "  records\n");
				}
			}
			// When the count is an exact multiple of 1000, including 0, no summary line is
			// written. For 2000 rows, the last progress line stands in for the summary.
			if (totalRows % 1000 != 0) {
				log.write("Exported  " + tableName + " complete,total "
						+ totalRows + " records\n");
			}
			log.write("---------------------------------\n");
		} finally {
			// The closes run on every exit, including the limit exception and the early return for
			// tables with no columns.
			JdbcUtil.close(sourceRes);
			JdbcUtil.close(targetRes);
			JdbcUtil.close(ps);
			targetRes = sourceRes = null;
			ps = null;
		}
		if (firstException != null) {
			throw firstException;
		}
	}
	public void exportAll(LogSink log)
			throws SQLException {
		try {
			// With auto-commit on, each inserted row commits on its own. A later failure does not
			// undo earlier rows.
			targetConnection.setAutoCommit(true);
			readStatement = targetConnection.createStatement();
			queryStatement = sourceConnection.createStatement();
			Iterator e = null;
			int exportedTables=0;
			for (e = tables.iterator(); e.hasNext();) {
				// exportedTables counts tables already started. Tables 1 to 10 run freely. Before
				// table 11 the count is 10, which triggers the check that the keyStrings entry
				// equals licenseKey.hashCode() / 17. If the check passes, table 11 runs and table
				// 12 throws.
				if ((exportedTables) > maxTables) {
					throw new SQLException(
							"Evalution cannot export exceed 10 tables, please order the commercial version");
				} else {
					if (exportedTables == maxTables) {
						if (keyStrings.get(licenseKey) == null) {
							throw new SQLException(
									"Evalution cannot export exceed "
											+ (exportedTables)
											+ " records, please order the commercial version");
						} else {
							try {
								if (((Integer) keyStrings.get(licenseKey))
										.intValue() != licenseKey.hashCode() / 17)
									throw new SQLException(
											"Evalution cannot export exceed "
													+ (exportedTables)
													+ " records, please order the commercial version");
							} catch (Exception ee) {
								throw new SQLException(
										"Evalution cannot export exceed "
												+ (exportedTables)
												+ " records, please order the commercial version");
							}
						}

					}
				}
				try {
					exportedTables++;
					// Every element of tables must be a DefaultTableMapping. Any other type raises
					// ClassCastException, which this catch does not handle.
					exportTable(log, (DefaultTableMapping) e
							.next());
				} catch (SQLException ex) {
					log.write("        " + ex.getClass().getName()
							+ ex.getMessage());
					log.write(ErrorFormatter.format(ex));
					// A failed table is logged. When session.isEnabled() is true, the loop moves
					// on to the next table; otherwise the error propagates after the statements
					// are closed.
					if (!session.isEnabled()) {
						throw ex;
					}
				}
			}

		} finally {
			JdbcUtil.close(queryStatement);
			queryStatement = null;
			JdbcUtil.close(readStatement);
			readStatement = null;
		}
	}

	/**
	 * Binds the current source row by position and executes the insert once. The type used for
	 * each choice comes from dtrsmd, which holds the target's metadata. Branches that leave done
	 * false have only converted obj, and setObject binds the converted value.
	 */
	private void bindRow(String tableName, int i, PreparedStatement ps,
			int targetColumnCount, ResultSet sourceRes,
			ResultSetMetaData dtrsmd, LogSink log) throws SQLException {
		int columnCount = targetColumnCount;
		int skipped = 0;
		for (int columnInd = 1; columnInd <= columnCount; columnInd++) {

			int srcColumnType = dtrsmd.getColumnType(columnInd);
			String srcColumnTypeName = dtrsmd.getColumnTypeName(columnInd);
			int columnInd1 = columnInd - skipped;
			Object obj = sourceRes.getObject(columnInd);
			String objClassName = null;
			if (obj != null) {
				objClassName = obj.getClass().getName();
			}
			boolean done = false;
			if (obj == null) {
				// A null value is bound as SQL NULL with the target column's type code.
				ps.setNull(columnInd1, srcColumnType);
				done = true;
			} else if (obj instanceof Number) {
				ps.setObject(columnInd1, obj);
				done = true;
			} else if (obj instanceof String) {
				// A string goes to a LONGVARCHAR column as a character stream and to a
				// LONGVARBINARY column as bytes in the platform charset. Other columns get
				// setString.
				if (isClobType(srcColumnType, srcColumnTypeName)) {
					setStringAsCharacterStream(ps, columnInd1, (String) obj);
					done = true;
				} else if (isBlobType(srcColumnType, srcColumnTypeName)) {
					setStringAsBinaryStream(ps, columnInd1, (String) obj);
					done = true;
				} else {
					ps.setString(columnInd1, (String) obj);
					done = true;
				}
				
			} else if (obj instanceof byte[]) {
				if (isClobType(srcColumnType, srcColumnTypeName)) {
					setBytesAsCharacterStream(ps, columnInd1, (byte[]) obj);
					done = true;
				} else if (isBlobType(srcColumnType, srcColumnTypeName)) {
					setBytesAsBinaryStream(ps, columnInd1, (byte[]) obj);
					done = true;
				} else {
					ps.setBytes(columnInd1, (byte[]) obj);
					done = true;
				}
				
			} else if (objClassName.equals("oracle.sql.TIMESTAMP")
					|| objClassName.equals("oracle.sql.TIMESTAMPTZ")) {
				obj = sourceRes.getTimestamp(columnInd);
			} else if (objClassName.equals("oracle.sql.TIMESTAMPLTZ")) {
				obj = sourceRes.getTimestamp(columnInd, sessionCalendar);
			} else if (objClassName.equals("oracle.sql.INTERVALDS")) {
				obj = sourceRes.getString(columnInd);
			} else if (objClassName.equals("oracle.sql.INTERVALYM")) {
				obj = sourceRes.getString(columnInd);
			} else if (objClassName.equals("oracle.sql.ROWID")) {
				obj = sourceRes.getString(columnInd);
			} else if (objClassName.equals("oracle.sql.ROWID")) {
				obj = sourceRes.getString(columnInd);
			} else if (objClassName.equals("oracle.sql.BFILE")) {
				// exportStream returns false when it wrote the value to a file, and then the
				// column is inserted as NULL.
				if (!exportStream(ps, columnInd1, obj, i, tableName,
						log)) {
					ps.setNull(columnInd1, srcColumnType);
				}
				done = true;
			} else if (objClassName.equals("com.ibm.db2.jcc.c.fc")) {
				// The column is read as text and passed to exportClob. It is bound as NULL when
				// exportClob wrote it to a file.
				String clobText = sourceRes.getString(columnInd);
				if (!exportClob(ps, columnInd1, clobText, i, tableName,
						sourceRes.getMetaData().getColumnName(columnInd), log)) {
					ps.setNull(columnInd1, srcColumnType);
				}
				done = true;
			}

			if (!done) {
				ps.setObject(columnInd1, obj);
			}
		}
		ps.execute();
	}

	/**
	 * When session.getName() is set, the text goes to the file "<name2>/<row>@<table>_<column>"
	 * and false is returned; row 7 of T, column C gives "dir/7@T_C". Otherwise the text is bound
	 * as a string and true is returned.
	 */
	private boolean exportClob(PreparedStatement ps, int columnInd1,
			Object obj, int i, String tableName, String columnname, LogSink log)
			throws SQLException {
		
		try {
			String obj2 = (String) obj;
			if (this.session.getName() != null) {

				String fileName = session.getName() + File.separator + i + "@"
						+ tableName + "_" + columnname;

				// FileOutputStream creates or truncates the file. PrintWriter encodes the text
				// with the platform default charset, and an IOException becomes an SQLException
				// carrying its toString text.
				FileOutputStream out = new FileOutputStream(fileName);

				PrintWriter w = new PrintWriter(out);

				w.write(obj2);

				w.close();

				log.write("The " + i + " record @ " + tableName + "."
						+ columnname + " exported to file:" + fileName);
				return false;
			} else {
				ps.setString(columnInd1, obj2);
				return true;
			}
			
		} catch (IOException e) {
			throw new SQLException(e+"");
		} 
	}

	/**
	 * Drives the value's isOpen, open, getBinaryStream, length, getName and close methods by
	 * reflection, so no driver class is needed at compile time. In file mode the stream is copied
	 * and closed, the value is closed, and false is returned. Otherwise the open stream is bound
	 * with the reported length and true is returned, and ps.execute reads the stream later.
	 */
	private boolean exportStream(PreparedStatement ps, int columnInd1,
			Object obj, int i, String tableName, LogSink log)
			throws SQLException {
		try {
			Object oracleStream = obj;

			Class clazz = obj.getClass();

			Method m = clazz.getMethod("isOpen", null);

			m.invoke(oracleStream);
			boolean isOpen = ((Boolean) m.invoke(oracleStream)).booleanValue();
			if (!isOpen) {
				m = clazz.getMethod("open", null);
				m.invoke(oracleStream, null);
			}

			m = clazz.getMethod("getBinaryStream", null);
			InputStream strm = (InputStream) m.invoke(oracleStream, null);
			int capacity = 0;
			m = clazz.getMethod("length", null);
			Number n = (Number) m.invoke(oracleStream, null);
			capacity = n.intValue();
			// When length reports 0, the size is found by reading the whole stream. A fresh stream
			// is then fetched, because the counted one has been consumed.
			if (capacity == 0) {

				capacity = StreamUtil.countBytes(strm);
				strm.mark(0);
				try {
					strm.reset();
				} catch (IOException e) {

					e.printStackTrace();
				}
				strm.close();
				strm = (InputStream) clazz.getMethod("getBinaryStream", null).invoke(oracleStream, null);
			}
			if (this.session.getName() != null) {

				m = clazz.getMethod("getName", null);

				String fileName = session.getName() + File.separator + i + "@"
						+ tableName + "_" + m.invoke(oracleStream, null);

				FileOutputStream out = new FileOutputStream(fileName);

				try {
					StreamUtil.copy(strm, out);
				} finally {
					out.close();
					strm.close();
				}

				m = clazz.getMethod("close", null);

				m.invoke(oracleStream, null);
				log.write("The " + i + " record @ " + tableName
						+ " exported to file:" + fileName);
				return false;
			} else {
				ps.setBinaryStream(columnInd1, strm, capacity);
				return true;
			}

		} catch (SQLException e) {
			// SQL errors pass through unchanged. Reflection and I/O errors become an SQLException
			// with the original toString as message.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e+"");
		} 
	}

	private void setBytesAsCharacterStream(PreparedStatement ps, int columnInd1, byte[] realValue) throws SQLException {
		// Bytes are decoded with the platform default charset, and the declared length is the
		// character count.
		String text = new String(realValue);
		ps.setCharacterStream(columnInd1, new StringReader(text), text.length());
	}

	private void setBytesAsBinaryStream(PreparedStatement ps, int columnInd1, byte[] realValue) throws SQLException {
		ps.setBinaryStream(columnInd1, new ByteArrayInputStream(realValue), realValue.length);
	}

	private void setStringAsCharacterStream(PreparedStatement ps, int columnInd1, String realValue) throws SQLException {
		ps.setCharacterStream(columnInd1, new StringReader(realValue), realValue.length());
	}

	private void setStringAsBinaryStream(PreparedStatement ps, int columnInd1, String realValue) throws SQLException {
		// getBytes uses the platform default charset. The declared length is the byte count, which
		// exceeds the character count for multi-byte characters.
		byte[] bytes = realValue.getBytes();
		ps.setBinaryStream(columnInd1, new ByteArrayInputStream(bytes), bytes.length);
	}

	/**
	 * True only for LONGVARCHAR, unless isTrialExpired returns true. The type name is not
	 * consulted.
	 */
	private boolean isClobType(int srcColumnType, String srcColumnTypeName) {
		if (isTrialExpired()) {
			return false;
		}
		if (srcColumnType == Types.LONGVARCHAR) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only for LONGVARBINARY, unless isTrialExpired returns true. The type name is not
	 * consulted.
	 */
	private boolean isBlobType(int srcColumnType, String srcColumnTypeName) {
		if (isTrialExpired()) {
			return false;
		}
		if (srcColumnType == Types.LONGVARBINARY) {
			return true;
		} else {
			return false;
		}
	}

	private static int maxTables = 10;

	/**
	 * Caps rows read per table at 1000. The registration check falls at row 100.
	 */
	private static final int maxRecords = 1000;

	private Calendar sessionCalendar = null;

	/**
	 * The two kinds must be set before loadSessionTimeZone, which reads them. sessionCalendar is
	 * defaulted first so that the method's fallback and its no-query case both leave a usable
	 * calendar.
	 */
	public TableExporter(ExportSession exporter) {
		session = exporter.getStatus();
		tables = exporter.getSource().findLinks(null,null);
		sourceConnection = exporter.getConnection();
		targetConnection = exporter.getMetaConnection();
		targetMode = session.getMapping().getTargetType()
				.getKind();
		sourceMode = session.getMapping().getSourceType()
				.getKind();
		sessionCalendar = defaultCalendar;
		loadSessionTimeZone();
		initialize();
		licenseKey = session.getMapping().getGroup();
	}

	
	/**
	 * Asks the source for its session time zone when the source kind is ORACLE, otherwise the
	 * target when its kind is ORACLE, and skips the query in all other cases. Any failure, such as
	 * a failed query or an empty result, keeps the default calendar.
	 */
	private void loadSessionTimeZone() {
		Statement s = null;
		ResultSet r = null;
		try {
			if (sourceMode == QuoteStyle.ORACLE) {
				s = sourceConnection.createStatement();
			} else if (targetMode == QuoteStyle.ORACLE) {
				s = targetConnection.createStatement();
			}
			if (s != null) {
				String zone = null;
				r = s
						.executeQuery("select sessiontimezone from dual");
				if (r.next()) {
					zone = r.getString(1);
				}
				TimeZone time = TimeZone.getTimeZone(zone);
				sessionCalendar = Calendar.getInstance(time);
			}
		} catch (Exception e) {
			sessionCalendar = defaultCalendar;
		} finally {
			JdbcUtil.close(r, true);
		}
	}

	

	

	

	

	private Connection sourceConnection = null;
	private Connection targetConnection = null;
	private QuoteStyle sourceMode;
	private List pendingTables = new ArrayList();
	private List tables;
	/**
	 * Qualified target names this exporter has already created through runDdl.
	 */
	private List completedNames = new ArrayList();
	private int nextIndex = 1;
	/**
	 * Supplies the mapping, the continue-after-row-error flag (isVisiable), the
	 * continue-after-table-error flag (isEnabled) and, through getName, the directory for file
	 * exports.
	 */
	private SessionConfig session = null;

	
	/**
	 * One static calendar shared by all instances, in the JVM default time zone as of class load.
	 */
	private static Calendar defaultCalendar = Calendar.getInstance();

	/**
	 * Returns false here, so isClobType and isBlobType decide by column type alone.
	 */
	private boolean isTrialExpired() {
		return false;
	}
}
