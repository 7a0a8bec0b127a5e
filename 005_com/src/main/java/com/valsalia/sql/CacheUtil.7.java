package com.valsalia.sql;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.EscapeUtil;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonArray;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.TextUtil;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.FunctionCall;
import com.valsalia.value.SqlTypeConverter;

/**
 * Static utility for query execution: DDL helpers, CSV/format utilities, and scalar function implementations.
 */
public final class CacheUtil {
	/**
	 * Clones a table onto another one; refuses to clone a table onto itself.
	 */
	protected static int cloneRow(UnaryExpr udf, BaseStatement statement,
			QueryState cmdState, SqlStatement rowCount,
			StorageConfig  conn2)
			throws SQLException {

		// The two branches resolve source and destination in opposite orders, but each
		// resolveTable call follows a useSchema on the same name.
		ResourcePath d, s;
		QualifiedName destination, destinationSchema;
		if (udf instanceof SourcedRow) {
			SourcedRow sc = (SourcedRow) udf;

			destination = sc.sourceName;
			destinationSchema = sc.qualifiedSource;

			statement.connection.useSchema(destinationSchema);
			s = statement.connection.resolveTable(true, destinationSchema, false);
			if (!AbstractTable.checkCreatable(sc.kind, sc.alias != null, s,
					false))
				return 0;

			statement.connection.useSchema(destination);
			d = statement.connection.resolveTable(true, destination, false);

			if (!AbstractTable.checkFileState(sc.kind, false, d))
				return 0;
		} else {
			RecordDestination ar = (RecordDestination) udf;
			destination = ar.source;

			statement.connection.useSchema(destination);
			d = statement.connection.resolveTable(true, destination, false);
			if (!AbstractTable.checkFileState(ar.kind, ar.condition != null, d))
				return 0;

			destinationSchema = ar.destination;
			statement.connection.useSchema(destinationSchema);
			s = statement.connection.resolveTable(true, destinationSchema, false);
		}

		// When the two extensions differ, the source path takes the destination's extension as a
		// parent prefix, so the self-clone check below compares paths with the same extension.
		if (!ValueConverter.valuesEqual(s.getExtension(), d.getExtension(), true))
			s = s.withParentPrefix(d.getExtension());

		// Cloning a table onto its own path is refused with error 270336; a return of 0 above
		// means a state check declined the operation, and 1 means the rename ran.
		if (d.equals(s))
			throw SqlErrors.createSqlException(Statements.keywordFor(udf.kind)
					+ " can not clone self for " + destination,
					270336);

		statement.connection.renameTable(udf.kind, d, s);

		return 1;
	}

	/**
	 * Intersects two row sets by dispatching on both concrete cursor types. A null or empty
	 * operand yields an empty BitmapCursor without inspecting the other.
	 */
	protected static final AbstractRowCursor joinRelations(
			AbstractRowCursor c1, AbstractRowCursor c2)
			throws SQLException {

		if (c1 == null || c2 == null || c1.getRowCount() == 0
				|| c2.getRowCount() == 0)
			return new BitmapCursor(new LongList(0), false, 0);

		if (c1 instanceof BitmapCursor) {
			if (c2 instanceof BitmapCursor)
				return BitmapCursor.intersectRows(
						(BitmapCursor) c1, (BitmapCursor) c2);
			else if (c2 instanceof BitmapRowidCursor)
				return BitmapCursor.filterRows(
						(BitmapCursor) c1, (BitmapRowidCursor) c2);
			else if (c2 instanceof ScopeRowidCursor)
				return BitmapCursor.combineRows(
						(BitmapCursor) c1, (ScopeRowidCursor) c2);
		} else if (c1 instanceof ObjectList2) {
			if (c2 instanceof ObjectList2)

				return ObjectList2.merge((ObjectList2) c1, (ObjectList2) c2);
			else
				return joinRelations(new BitmapCursor((ObjectList2) c1), c2);
		} else if (c1 instanceof BitmapRowidCursor) {
			if (c2 instanceof BitmapRowidCursor)
				return BitmapRowidCursor.intersectBitmaps((BitmapRowidCursor) c1,
						(BitmapRowidCursor) c2);
			else if (c2 instanceof BitmapCursor)
				return BitmapRowidCursor.intersectWith(((BitmapRowidCursor) c1),
						((BitmapCursor) c2).rowIndex);
			else if (c2 instanceof ScopeRowidCursor)
				return BitmapRowidCursor.intersectWith(
						(BitmapRowidCursor) c1, ((ScopeRowidCursor) c2).scope);
		} else if (c1 instanceof ScopeRowidCursor) {
			if (c2 instanceof ScopeRowidCursor)
				return ScopeRowidCursor.intersectScopes(
						(ScopeRowidCursor) c1, (ScopeRowidCursor) c2);
			else if (c2 instanceof BitmapRowidCursor)
				return ScopeRowidCursor.intersectWithBitmap(
						(ScopeRowidCursor) c1, (BitmapRowidCursor) c2);
			else if (c2 instanceof BitmapCursor)
				return BitmapCursor.combineRows(
						(ScopeRowidCursor) c1, (BitmapCursor) c2);
		}

		// An ObjectList2 on the right is converted only after the left operand failed to match, so
		// each side is converted at most once.
		if (c2 instanceof ObjectList2)
			return joinRelations(c1, new BitmapCursor((ObjectList2) c2));

		// Any pairing not handled above ends here with error 139264.
		throw SqlErrors.createSqlException("Inner Error: failed to join "
				+ c1 + " and " + c2 + ".",
				139264);
	}

	/**
	 * Works like joinRelations but on named cursors; an empty operand returns an empty named
	 * BitmapResult.
	 */
	protected static final AbstractCursor joinTables(String name,
			int kind, AbstractCursor c1, AbstractCursor c2)
			throws SQLException {

		if (c1.getSize() == 0 || c2.getSize() == 0)
			return BitmapResult.empty(name);

		if (c1 instanceof BitmapResult) {
			if (c2 instanceof BitmapResult)
				return BitmapResult.intersect(
						name, (BitmapResult) c1, (BitmapResult) c2);
			else if (c2 instanceof BitmapScope)
				return BitmapResult
						.intersectWith(name, (BitmapResult) c1, (BitmapScope) c2);
			else if (c2 instanceof IntScopeRowidList)
				return BitmapResult.intersectIndexed(name,
						(BitmapResult) c1, (IntScopeRowidList) c2);
		} else if (c1 instanceof ValueColumn) {
			if (c2 instanceof ValueColumn)
				return ValueColumn.concat(name,
						(ValueColumn) c1, (ValueColumn) c2);

			// The converted BitmapResult matches the first branch on the retry, so this recursion
			// ends.
			return joinTables(name, kind, new BitmapResult((ValueColumn) c1), c2);
		} else if (c1 instanceof BitmapScope) {
			if (c2 instanceof BitmapScope)
				return BitmapScope.intersect(name, (BitmapScope) c1, (BitmapScope) c2);
			else if (c2 instanceof BitmapResult)
				return BitmapResult.intersectWith(name,
						(BitmapResult) c2, (BitmapScope) c1);
			else if (c2 instanceof IntScopeRowidList)
				return IntScopeRowidList.combineWithBitmap(name,
						(IntScopeRowidList) c2, (BitmapScope) c1);
		} else if (c1 instanceof IntScopeRowidList) {
			if (c2 instanceof IntScopeRowidList)
				return IntScopeRowidList.combine(name,
						(IntScopeRowidList) c1, (IntScopeRowidList) c2);
			else if (c2 instanceof BitmapScope)
				return IntScopeRowidList.combineWithBitmap(name,
						(IntScopeRowidList) c1, (BitmapScope) c2);
			else if (c2 instanceof BitmapResult) {
				// For kind 0 the operands are swapped, so the BitmapResult leads and the pair is
				// handled by intersectIndexed instead of intersectIndexedRev.
				if (kind == 0)
					return joinTables(name, kind, c2, c1);

				return BitmapResult.intersectIndexedRev(name,
						(IntScopeRowidList) c1, (BitmapResult) c2);
			}
		}

		if (c2 instanceof ValueColumn)
			return joinTables(name, kind, c1, new BitmapResult((ValueColumn) c2));
		else
			throw SqlErrors.createSqlException("Inner Error: failed to join "
					+ c1 + " and " + c2 + ".",
					139264);
	}

	public static StorageConfig createConnection(
			int driver, String url, Properties info)
			throws SQLException {
		// Drivers 3 and 4 are promoted to 5 and 6 when that variant accepts the URL; other driver
		// codes pass through unchanged.
		switch (driver) {
			case 3:
			case 4:
				if (JdbcDrivers.acceptsUrl(driver + 2, url))
					driver += 2;
				break;
		}

		// The caller's properties serve only as defaults, so values set on aInfo later are not
		// written into the caller's object.
		Properties aInfo = new Properties(info);
		String user = JdbcDrivers.getPropertyValue(aInfo, url);

		url = JdbcDrivers.parseUrlPath(driver, url, aInfo, user);

		return new StorageConfig(driver, user, aInfo, url);
	}

	public static Boolean checkDatabaseExists(FunctionCall call)
			throws SQLException {
		String db = (String) call.arg(0);
		JdbcConnection _conn = (JdbcConnection) call.connection();
		if (_conn == null) return null;

		QualifiedName p = new QualifiedName(db);
		try {
			if (evaluateRowCondition(p, true, _conn) > 0) {
				evaluateRowCondition(p, false, _conn);
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (SQLException e) {
			// Error code 393216 is treated as a TRUE result instead of being rethrown.
			if (e.getErrorCode() == 393216)
				return Boolean.TRUE;
			throw e;
		}
	}

	public static Object getFieldValue(FunctionCall call)
			throws SQLException {
		String aName = (String) call.arg(0);
		String fName = (String) call.arg(1);

		JdbcConnection _conn = (JdbcConnection) call.connection();
		if (_conn == null) return null;

		NamedTarget cur = _conn.openTable(69,
				new QualifiedName(aName), 6, 0, true);
		try {
			return cur.getProperty(fName);
		} finally {
			// The cursor is closed even when reading the property throws.
			closeCursor(cur, _conn.getConfig2().delayedCloseMillis);
		}
	}

	private static void initStatement(Object o,
			BaseStatement st) throws SQLException {
		CacheHolder record = new CacheHolder(st);
		// The holder starts with an empty target array before references are resolved.
		record.entries = new NamedTarget[0];
		resolveReferences(o, record);
	}

	protected static int declareVariable(LiteralValue declare,
			BaseStatement statement, int timezone, String encoding)
			throws SQLException {
		// With no DataType, the variable keeps code 1132 and takes the declared context as its
		// value.
		int sqlType = 1132;
		Object v = declare.context;

		if (declare.context instanceof DataType) {
			DataType dt = (DataType) declare.context;
			sqlType = dt.getTypeCode();

			switch (sqlType) {
				// Takes its type code and value from an existing variable; an unknown name fails
				// with 213250.
				case -80298029: { // type of another declared variable
					TypedValue value = statement.connection
							.findVariable(new CompoundName(dt.getRawTypeName()));
					if (value == null)
						throw SqlErrors.createSqlException("Can't find variable: "
								+ dt.getRawTypeName() + " in connection "
								+ statement.connection.getDisplayName(),
								213250);

					sqlType = value.getTypeCode();
					v = ValueConverter.deepCopyCopyable(
							value.getValue(timezone, encoding));
					break;
				}
				case Types.OTHER:
					throw SqlErrors
							.createSqlException("DECLARE variable don't know "
									+ "the SQL type "
									+ dt.getRawTypeName() + " of "
									+ dt.getLabel(),
									139264);
				default: {
					v = dt.getDefaultValue();
					// A type without a default leaves the variable null, except ARRAY, which is
					// passed through convertNullable.
					if (v == null) {
						switch (sqlType) {
							case 2003: /* Types.ARRAY: */
								v = ExpressionOps
										.convertNullable(dt.getTypeName(), v, true, encoding);
								break;
						}
						break;
					}

					// References inside the default value are resolved before it is converted to
					// the target SQL type.
					initStatement(v, statement);
					v = SqlTypeConverter.convert(sqlType, v, timezone, encoding);
					break;
				}
			}
		}

		// Every name in one DECLARE gets the same type and value; the return value is the number
		// of names.
		for (int i = 0; i < declare.source.size(); i++) {
			TypedValue var = new TypedValue(new CompoundName((String) declare.source
					.get(i)), sqlType, v);
			statement.connection.applyVariable(var);
		}

		return declare.source.size();
	}

	protected static int declareVariableList(AssignmentList list,
													BaseStatement statement, int timezone, String encoding)
													throws SQLException {
		// References are resolved once for the whole list before any assignment runs.
		initStatement(list.rows, statement);

		for (int i = 0; i < list.rows.size(); i++) {
			// Each row is a pair: the variable name, then its value.
			Object[] chain = (Object[]) list.rows.get(i);
			statement.connection.setVariable((CompoundName) chain[0],
					chain[1], timezone, encoding);
		}
		return list.rows.size();
	}

	public static Object fetchValue(Object expr,
											  int timezone, String encoding)
			throws SQLException {
		Object result = ExpressionOps.convertValue(expr, timezone, encoding);
		if (result == null) {

			// On a null value the cursor steps back row by row until a non-null value is found; if
			// none is found, the result stays null.
			try { // walk back over earlier rows until a value is found
				ColumnDescriptor column = (ColumnDescriptor) ((ColumnRef2) expr).getValue();
				if (column.getConnection() instanceof NamedTarget) {
					NamedTarget cursor = (NamedTarget) column.getConnection();
					Object rowState = cursor.getSnapshot();
					try {
						while (cursor.relative(-1) == true) {
							result = column.getValue(timezone, encoding);
							if (result != null) break;
						}
					} finally {
						// The saved position is restored even on error, so the caller's current
						// row does not move.
						cursor.acceptValue(rowState);
					}
				}
			} catch (ClassCastException e) { // not a column reference
			}
		}

		return result;
	}

	public static Object fetchNonEmptyValue(Object expr, int timezone,
															  String encoding) throws SQLException {
		Object result = ExpressionOps.convertValue(expr, timezone, encoding);
		if (ValueConverter.isZeroOrBlank(result, encoding)) {

			// If every earlier row is also zero or blank, the earliest row's value is returned,
			// which is still empty.
			try { // walk back over earlier rows until a non-empty value is found
				ColumnDescriptor column = (ColumnDescriptor) ((ColumnRef2) expr).getValue();
				if (column.getConnection() instanceof NamedTarget) {
					NamedTarget cursor = (NamedTarget) column.getConnection();
					Object rowState = cursor.getSnapshot();
					try {
						while (cursor.relative(-1) == true) {
							result = column.getValue(timezone, encoding);
							if (!ValueConverter.isZeroOrBlank(result, encoding))
								break;
						}
					} finally {
						cursor.acceptValue(rowState);
					}
				}
			} catch (ClassCastException e) { // not a column reference
			}
		}

		return result;
	}

	protected static int createViewFromSelect(SourcedRowCursor2 source,
			BaseStatement statement, SqlStatement rowCount,
			StorageConfig properties) throws SQLException {
		ObjectList columns = source.columns;
		StatementPlan plan = null;
		try {
			RowState record = new RowState(statement);

			QueryNode cinnamon = source.table;
			try {
				plan = plan(0, null, cinnamon, record,
						rowCount.getFetchSize(), true, properties);
			} catch (SQLException e) {
				// If planning fails the record is released here, because plan is still null and
				// the finally block would skip it.
				record.release(-1);
				throw e;
			}

			int oCount = record.values.length;
			// Without an explicit column list, the view takes the SELECT's column labels.
			if (columns == null) {
				ColumnInfo[] info = ColumnDescriptor.buildColumnArray(
						record.values, properties.encoding);

				columns = new ObjectList(info.length);
				for (int i = 0; i < info.length; i++)
					columns.add(info[i].getColumnLabel());
			} else if (oCount != columns.size()) {
				// For example, 3 SELECT columns against 5 names reports 2 missing SELECT columns;
				// the reverse case reports missing column definitions.
				if (oCount < columns.size())
					throw SqlErrors
							.createSqlException("Create VIEW Grammar Error: "
									+ "SELECT column list must correspond to column-name list, but you had missed "
									+ (columns.size() - oCount)
									+ " SELECT column.",
									135169);
				else
					throw SqlErrors
							.createSqlException("Create VIEW Grammar Error: "
									+ "SELECT column list must correspond to column-name list, but you had missed "
									+ (oCount - columns.size())
									+ " column-definition.",
									135169);
			}

			return rowCount.connection.createViewFrom(source);
		} finally {
			if (plan != null)
				plan.release(-1);
		}
	}

	/**
	 * Prepares the comment lines written at the head of a CSV file and
	 * stores their line count in nOut[0]. A numeric comment yields that many
	 * empty lines.
	 * <code>@return: NULL|String, NULL when no comment is given.</code>
	 **/
	public static final String prepareCsvComment(int[] nOut, String EOLs,
														   String comments, String encoding) throws SQLException {

		// nOut[0] is reset so a null or empty comment reports zero lines.
		nOut[0] = 0;
		String comments_s = null;
		if (comments != null) {
			comments = ValueConverter.stringFromChars(EscapeUtil
					.unescape(comments.toCharArray()));
			if (comments.length() > 0) {
				// A number from 1 to 2999 becomes that many line breaks; for example, "3" yields
				// three EOLs and nOut[0] = 3. Other numbers, or digit-led text that fails to
				// parse, are used as comment text.
				if (Character.isDigit(comments.charAt(0))) {
					try {
						int rownum = Integer.parseInt(comments);
						if (rownum > 0
								&& rownum < 3000) {
							comments_s = "";
							nOut[0] = rownum;
							for (int i = 0; i < rownum; i++) {
								comments_s += ValueConverter.asString(EOLs,
										encoding);
							}

							return comments_s;
						}
					} catch (NumberFormatException e) {
					}
				}

				comments_s = comments;
				String EOL = EOLs;
				if (PlatformInfo
						.isNewlineString(EOL)) {
					EOL = "\r";
					StringUtil.replaceAll(EOL, "\r\n", "\r");
					comments = StringUtil.replaceAll(EOL, "\n", "\r");
				}

				// Counts EOL occurrences, so a last line with no trailing EOL is not counted.
				for (int iter = 0, c; (c = comments.indexOf(EOL, iter)) >= 0; iter = c
						+ EOL.length()) {
					nOut[0]++;
				}
			}
		}

		return comments_s;
	}

	/**
	 * Export the contents of a ResultSet into a file using CSV format.<br>
	 * The {@link ResultSet} object can be of any implementation from a
	 * compliant driver.
	 * 
	 * @param results
	 *            a ResultSet with the data to be exported.
	 * @param destFile
	 *            the file where to export the ResultSet.
	 * @param formatSettings
	 *            the number and date formats used for the columns.
	 * @param config 
	 *            the connection properties.
	 * @throws SQLException
	 *             if something goes wrong.
	 */
	protected static void exportCsv(ResultSet results,
			ResourcePath destFile, FormatSettings formatSettings,
			StorageConfig  config)
			throws SQLException {
		boolean printHeader = StorageConfig.getBooleanProperty(config.properties,
				"_CSV_Header", true);

		String encoding = config.encoding;
		
		String EOL = PlatformInfo.lineSeparator();
		String eol = config.properties
				.getProperty("_CSV_EOL");
		// An empty _CSV_EOL keeps the platform line separator.
		if (eol != null) {
			if (eol.length() > 0)
				EOL = ValueConverter.asString(EscapeUtil.unescape(ValueConverter
						.toBytes(eol, encoding)), encoding);
		}

		String coms = config.properties.getProperty(
				"_CSV_Comment", null);
		int[] nOut = new int[1];
		String comments = null;
		if (coms != null) {
			coms = ValueConverter.stringFromChars(EscapeUtil
					.unescape(coms.toCharArray()));
			if (coms.length() > 0)
				comments = prepareCsvComment(nOut, EOL, coms,
						encoding);
		}

		byte[] seps = new byte[] { ',' };
		String sep = config.properties.getProperty(
				"_CSV_Separator", null);
		if (sep != null && sep.length() > 0) {
			// The separator may list alternatives joined by "__or__"; only the first one is used.
			String[] seps_s = TextUtil.split(ValueConverter.stringFromChars(EscapeUtil
					.unescape(sep.toCharArray())), "__or__");
			if (seps_s.length > 0)
				seps = ValueConverter.toBytes(seps_s[0], encoding);
		}

		Byte quota = new Byte((byte) '\"');
		String quota_s = config.properties.getProperty(
				"_CSV_Quoter", null);
		if (quota_s != null) {
			// An empty value or the text "null" disables quoting; otherwise only the first
			// character, cast to a byte, is used.
			if (quota_s.length() == 0 || quota_s.equals("null"))
				quota = null; // no quote character
			else {
				quota_s = ValueConverter.stringFromChars(EscapeUtil
						.unescape(quota_s.toCharArray()));
				quota = new Byte((byte) quota_s.charAt(0));
			}
		} else
		// no quoting by default for separators other than ',' and ';'
		if (seps.length == 1 && seps[0] != ',' && seps[0] != ';') {
			quota = null;
		}

		FileFactory.writeAll(destFile, null, 4096,
				config);
		AbstractByteStore ram = FileFactory.open(destFile,
				1,
				4096, config);

		try {
			// Earlier content is dropped so a shorter export leaves no stale tail.
			ram.truncate(0);

			writeCsvRows(results, ram, nOut[0], comments,
					printHeader, quota, seps,
					ValueConverter.toBytes(EOL, encoding), encoding,
					formatSettings, config);
		} finally {
			// The store is closed even when writing fails.
			ram.close();
			ram = null;
		}
	}

	private static void writeCsvRows(ResultSet results,
									 AbstractByteStore ram, int nComments, String comments,
									 boolean printHeader, Byte quota, byte[] seps, byte[] EOL,
									 String encoding, FormatSettings df,
									 StorageConfig  config) throws SQLException {
		// write offset
		long rram = 0;

		// Comment text is written only when it spans at least one line.
		if (nComments > 0) { // comment lines at head of file
			byte[] b = ValueConverter.toBytes(comments, encoding);
			ram.writeFully(rram, b);
			rram += b.length;
		}

		ResultSetMetaData meta = results.getMetaData();
		int n = meta.getColumnCount();
		int types[] = new int[n];
		final Object[] formats = new Object[n];

		// Number and date formats are built once per column before any row is read; columns of
		// other types keep a null entry.
		for (int col = 1; col <= n; col++) {
			types[col - 1] = meta.getColumnType(col);
			String format = null;
			switch (types[col - 1]) {

				case Types.NUMERIC:
				case Types.DECIMAL:
					format = df.decimalFormats[0];
					break;
				case Types.DATE:
					format = df.dateFormats[0];
					if (format == null) {
						// With no configured pattern, each date type falls back to ISO-style
						// patterns.
						format = "yyyy-MM-dd";
					}

					break;
				case Types.TIME:
					format = df.timeFormats[0];
					if (format == null) {
						format = "HH:mm:ss";
					}

					break;
				case Types.TIMESTAMP:
					format = df.timestampFormats[0];
					if (format == null) {
						format = "yyyy-MM-dd HH:mm:ss";
					}

					break;
				default:
					break;
			}

			switch (types[col - 1]) {

				case Types.NUMERIC:

				case Types.DECIMAL: {
					DecimalFormat nf = null;
					if (df.decimalFormatSymbols != null
							&& df.decimalFormatSymbols[0] != null) {
						// Configured symbols with no pattern give a DecimalFormat with the default
						// pattern and those symbols.
						if (format == null) {
							// use default format
							nf = new DecimalFormat();
							nf.setDecimalFormatSymbols(df.decimalFormatSymbols[0]);
						} else {
							nf = new DecimalFormat(format,
									df.decimalFormatSymbols[0]);
						}
					} else if (format != null) {
						nf = new DecimalFormat(format);
					}

					formats[col - 1] = nf;
					break;
				}

				case Types.DATE:

				case Types.TIME:

				case Types.TIMESTAMP:
					formats[col - 1] = DateUtils
							.createLocalizedFormat(format, df.locale);
					break;
				default:
					break;
			}
		} // creates per-column number and date formats

		ByteBuilder buf = new ByteBuilder(512);

		if (printHeader) {
			for (int col = 1; col <= n; col++) {
				buf
						.write(ValueConverter
								.toBytes(meta.getColumnName(col), encoding));
				// Separators go only between columns, never after the last one; header names are
				// written unquoted.
				if (seps != null && col < n) {
					buf.write(seps);
				}
			}

			buf.write(EOL);
			ram.writeBytesAt(rram, buf.toByteArray(), 0, buf.size());
			rram += buf.size();
		}

		boolean gmt = false;
		Calendar tc = config.calendar;
		ByteBuilder cus = new ByteBuilder(256);

		while (results.next()) {
			buf.reset();

			for (int col = 1; col <= n; col++) {
				Object o1 = results.getObject(col);
				// shift date values into the configured calendar
				if (o1 instanceof java.util.Date && tc != null) {
					if (o1 instanceof java.sql.Date)
						o1 = DateUtils
								.toSqlDate((java.sql.Date) o1, tc, gmt);
					else if (o1 instanceof Time)
						o1 = DateUtils.toSqlTime((Time) o1, tc, gmt);
					else
						o1 = DateUtils.toSqlTimestamp(
								(java.util.Date) o1, tc, gmt);
				}

				// A null value writes nothing, leaving an empty field between separators.
				if (o1 != null) {
					byte[] tbuf = null;
					switch (types[col - 1]) {

						case Types.BIT:

						case Types.BOOLEAN:
							// Booleans are written as a single T or F.
							tbuf = new byte[1];

							if (ValueConverter.toBoolean(o1,
									encoding)) {
								tbuf[0] = 'T';
							} else {
								tbuf[0] = 'F';
							}

							break;
						case Types.TINYINT:
						case Types.BIGINT:
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						case Types.BINARY:
						case Types.LONGVARCHAR:
						case Types.CHAR:
						case Types.INTEGER:
						case Types.SMALLINT:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
						case Types.VARCHAR:
							tbuf = ValueConverter.toBytes(o1, encoding);
							break;
						case Types.NUMERIC:

						case Types.DECIMAL: {
							DecimalFormat nf = (DecimalFormat) formats[col - 1];
							// Without a DecimalFormat, the value falls back to plain byte
							// conversion.
							if (nf == null) {
								tbuf = ValueConverter.toBytes(o1, encoding);
							} else {
								tbuf = nf.format(o1).getBytes();
							}

							break;
						}

						case Types.DATE: {
							java.sql.Date sd = ValueConverter
									.toDate(o1, encoding, formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							// A column without a prepared format falls back to a Locale.US
							// pattern.
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"yyyy-MM-dd", Locale.US);
							}
							tbuf = sdf.format(sd).getBytes();

							break;
						}

						case Types.TIME: {
							Time st = ValueConverter.toTime(o1, encoding,
									formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"HH:mm:ss", Locale.US);
							}
							tbuf = sdf.format(st).getBytes();

							break;
						}

						case Types.TIMESTAMP: {
							Timestamp st = ValueConverter.toTimestamp(
									o1, encoding, formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.US);
							}
							tbuf = sdf.format(st).getBytes();

							break;
						}

						default:
							// A ValueList is written as its JSON array text.
							if (o1 instanceof ValueList)
								o1 = new JsonArray((ValueList) o1).toString();

							if (o1 instanceof java.util.Date
									|| o1 instanceof Number
									|| o1 instanceof String
									|| o1 instanceof StringBuffer
									|| o1 instanceof Boolean
									|| o1 instanceof byte[]
									|| o1 instanceof char[]) {
								tbuf = ValueConverter.toBytes(o1, encoding);
							} else {
								// Any other object type aborts the export with error 139264.
								throw SqlErrors.createSqlException(
										meta.getColumnName(col)
												+ " has an unsupported SQL type "
												+ types[col - 1]
												+ " for OUTFILE.",
										139264);
							}

							break;
					}

					// writes quoted
					writeEnclosedField(buf, cus, quota, seps, EOL, tbuf);
				}

				if (seps != null && col < n) {
					buf.write(seps);
				}
			}

			// finish a csv-record
			buf.write(EOL);

			ram.writeBytesAt(rram, buf.toByteArray(), 0, buf.size());
			rram += buf.size();
		}

		// After the loop the cursor is past the last row; a forward-only AbstractResultSet is made
		// scroll-insensitive, so previous() can move back onto the last row.
		if (results.getType() == ResultSet.TYPE_FORWARD_ONLY
				&& results instanceof AbstractResultSet) {
			// makes a forward-only result set scrollable
			((AbstractResultSet) results)
					.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		} // change ResultSet mode

		if (results.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			results.previous();
		}
	}

}
