/*
 * Serializes query results for output files and merges rows from a result set into row lists.
 * writeEnclosedField copies one delimited-text field into an output builder, doubling quote bytes
 * and enclosing the value in quotes when it holds a quote, delimiter or terminator.
 * writeXmlDocument empties and reopens a destination store, writes an XML declaration, then passes
 * control to writeResultSet. writeResultSet emits one root element whose attributes describe the
 * columns and one row element per row, flushing the shared CharBuilder to the store after each
 * row. The append and select methods walk a result set and use binary searches on a SwapList,
 * ordered by an order string, to insert, copy or remove matching rows, calling checkState once per
 * incoming row.
 */
package com.valsalia.sql;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class OutfileWriter
{
	/**
	 * Bit tested in the flags returned by resolveIndexExpr inside exportOutfile.
	 */
	private static final int FLAG_NEW = 2;
	private static final int BATCH_FLAG = 16;

	/**
	 * The escaped value is built in the scratch buffer buf, which is cleared on entry, because an
	 * opening quote can only be written once the whole value has been scanned. The delimiter and
	 * terminator scan runs only when terminators is non-null. Example with quote '"' and delimiter
	 * ',': the bytes a,"b go out as "a,""b".
	 */
	static void writeEnclosedField(com.dorlafen.global.ByteBuilder out, com.dorlafen.global.ByteBuilder buf, Byte quote, byte[] terminators, byte[] delimiters, byte data[]) throws SQLException
	{
		boolean needsQuote = false;

		buf.clear();
		for (int j = 0; j < data.length; ++j)
		{
			byte b = data[j];
			if (quote != null && b == quote.byteValue())
			{
				buf.writeRawByte(b); // duplicate the quote char
				needsQuote = true;
			}
			else
			{
				// a value containing a delimiter or a terminator must be enclosed by the quote char
				if (terminators != null)
				{
					// The remaining length is passed so that a multi-byte terminator is never read
					// past the end; for example, a two-byte terminator checked at the last byte
					// gets maxLen 1 and does not match.
					if (containsByte(delimiters, b) || matchesAt(terminators, data, j, data.length - j))
					{
						needsQuote = true;
					}
				}
			}

			buf.writeRawByte(b);
		}

		if (needsQuote)
		{
			// Without a quote byte the value cannot be enclosed, so the call fails with code
			// 0x22000 and writes nothing to out.
			if (quote == null)
			{
				throw com.dorlafen.global.SqlErrors.createSqlException("Hasn't defined quote character, but has a value need to be quoted", 0x22000);
			}

			out.writeRawByte(quote.byteValue());
		}
		// Copies the escaped bytes, buf.size() of them, from the array that buf.ensureCapacity(0)
		// returns.
		out.write(buf.ensureCapacity(0), 0, buf.size());
		if (needsQuote)
		{
			out.writeRawByte(quote.byteValue());
		}
	}

	/**
	 * Lengths 1 and 2 are unrolled; an empty array reaches the loop and returns false.
	 */
	private static boolean containsByte(byte array[], byte b)
	{
		switch (array.length)
		{
		case 1:
			return b == array[0];
		case 2:
			return b == array[0] || b == array[1];
		default:
			for (int i = 0; i < array.length; ++i)
			{
				if (b == array[i])
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A one-byte pattern skips the maxLen check, which holds because the caller passes an offset
	 * inside the data. Longer patterns match only when at least array1.length bytes remain and
	 * every byte is equal.
	 */
	private static boolean matchesAt(byte array1[], byte array2[], int off, int maxLen)
	{
		switch (array1.length)
		{
		case 1:
			return array2[off] == array1[0];
		default:
			if (maxLen >= array1.length)
			{
				for (int i = 0; i < array1.length; ++i)
				{
					if (array2[off + i] != array1[i])
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * The destination is first written empty, then opened and truncated to zero, so no bytes of an
	 * earlier file remain. The charset defaults to UTF-8; it names the declared encoding and also
	 * encodes every flushed chunk. The root element is named after the destination's parent path,
	 * passed through toXmlName. The store is closed in finally even when writing throws.
	 */
	protected static void writeXmlDocument(ResultSet rs, com.valsalia.concurrent.ResourcePath destFile, FormatSettings fx, com.valsalia.concurrent.StorageConfig config) throws SQLException
	{
		String encoding = config.charset;
		if (encoding == null)
		{
			encoding = "UTF-8"; // default to UTF-8
		}

		com.valsalia.concurrent.FileFactory.writeAll(destFile, null, 4096, config); // first clear the dest

		com.valsalia.concurrent.AbstractByteStore out = com.valsalia.concurrent.FileFactory.open(destFile, 1, 4096, config);
		try
		{
			out.truncate(0L); // reset the datafile to 0L size.
			com.dorlafen.global.CharBuilder buf = new com.dorlafen.global.CharBuilder();

			// Generate the xml declaration.
			{
				buf.appendString("<?xml");
				buf.appendString(" version=\"1.0\"");
				if (encoding != null)
				{
					buf.appendString(" encoding=\"");
					buf.appendString(encoding);
					buf.appendString("\"");
				}
				buf.appendString("?>");
			}
			// The declaration is written to the store before any row is read.
			flushBuffer(out, buf, encoding);

			// Generate the root node
			writeResultSet(toXmlName(destFile.getParentPath()), rs, out, buf, encoding, fx, config);

		}
		finally
		{
			out.close();
			out = null;
		}
	}

	/**
	 * Encodes the buffered characters with the given charset, writes them, then clears the buffer
	 * for the next chunk. An empty buffer is skipped, so no zero-length write is made.
	 */
	private final static void flushBuffer(com.valsalia.concurrent.AbstractByteStore out, com.dorlafen.global.CharBuilder buf, String encoding) throws SQLException
	{
		// flush current buffer to file
		if (buf.length() > 0)
		{
			byte[] bytes = buf.toBytes(encoding);
			out.writeBytes(bytes, 0, bytes.length);
			buf.clear();
		}
	}

	/**
	 * Replaces the five XML special characters with entities and keeps CR, LF and tab. It returns
	 * false at the first other character below 0x20 and leaves partial output in buf, so the
	 * caller must roll buf back. Example: "a<b" becomes "a&lt;b".
	 */
	private static boolean writeEscapedText(com.dorlafen.global.CharBuilder buf, String chars)
	{
		int len = chars.length();
		for (int i = 0; i < len; ++i)
		{
			char ch = chars.charAt(i);
			switch (ch)
			{
			case '<':
				buf.appendString("&lt;");
				break;
			case '>':
				buf.appendString("&gt;");
				break;
			case '"':
				buf.appendString("&quot;");
				break;
			case '\'':
				buf.appendString("&apos;");
				break;
			case '&':
				buf.appendString("&amp;");
				break;
			case '\r':
			case '\n':
			case '\t':
				buf.appendChar(ch);
				break;
			default:
				if (ch < 0x20)
				{
					return false; // invalid char
				}
				buf.appendChar(ch);
			}
		}
		return true;
	}

	/**
	 * Only spaces, ampersands and both quote characters become underscores; every other character
	 * passes through. Example: "order date" becomes "order_date".
	 */
	private static String toXmlName(String name)
	{
		name = com.dorlafen.global.StringUtil.replace(name, " ", "_");
		name = com.dorlafen.global.StringUtil.replace(name, "&", "_");
		name = com.dorlafen.global.StringUtil.replace(name, "\"", "_");
		name = com.dorlafen.global.StringUtil.replace(name, "'", "_");
		return name;
	}

	// Generate xml code for resultSet
	private static void writeResultSet(String xmlName, ResultSet rs, com.valsalia.concurrent.AbstractByteStore out, com.dorlafen.global.CharBuilder buf, String encoding, FormatSettings fx, com.valsalia.concurrent.StorageConfig config)
			throws SQLException
	{
		ResultSetMetaData meta = rs.getMetaData();
		int columnCount = meta.getColumnCount();

		// These arrays are indexed from 0 and JDBC columns from 1, hence i - 1 throughout.
		String[] colNames = new String[columnCount];
		int[] colTypes = new int[columnCount];
		Object[] colFormats = new Object[columnCount]; // DecimalFormat or SimpleDateFormat

		buf.appendChar('<');
		buf.appendString(xmlName);

		for (int i = 1; i <= columnCount; ++i)
		{
			colNames[i - 1] = toXmlName(meta.getColumnName(i));
			buf.appendChar(' ');
			buf.appendString(colNames[i - 1]);
			buf.appendChar('=');

			int colType = meta.getColumnType(i);
			colTypes[i - 1] = colType;

			// The attribute value is type,display size,scale; for example, a VARCHAR column (type
			// 12) with display size 10 and scale 0 gives "12,10,0".
			buf.appendChar('\"');
			buf.appendString(colType + ",");
			buf.appendString(meta.getColumnDisplaySize(i) + ",");
			buf.appendString(meta.getScale(i) + "");
			buf.appendChar('\"');

			String sqlPattern = null;
			// Only the first entry of each FormatSettings array is used. Date, time and timestamp
			// patterns fall back to fixed defaults, but the decimal pattern may stay null.
			switch (colType)
			{
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				sqlPattern = fx.decimalFormats[0];
				break;
			//
			case java.sql.Types.DATE:
				sqlPattern = fx.dateFormats[0];
				if (sqlPattern == null)
				{
					sqlPattern = "yyyy-MM-dd";
				}
				break;
			case java.sql.Types.TIME:
				sqlPattern = fx.timeFormats[0];
				if (sqlPattern == null)
				{
					sqlPattern = "HH:mm:ss";
				}
				break;
			case java.sql.Types.TIMESTAMP:
				sqlPattern = fx.timestampFormats[0];
				if (sqlPattern == null)
				{
					sqlPattern = "yyyy-MM-dd HH:mm:ss";
				}
				break;
			}

			// Format for number and date values.
			switch (colType)
			{
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				DecimalFormat decimalFormat = null;
				// When there are neither symbols nor a pattern, no DecimalFormat is built and
				// values of that column keep the object getObject returned.
				if (fx.decimalFormatSymbols == null || fx.decimalFormatSymbols[0] == null)
				{
					if (sqlPattern != null)
					{
						decimalFormat = new java.text.DecimalFormat(sqlPattern);
					}
				}
				else
				{
					if (sqlPattern == null)
					{
						decimalFormat = new java.text.DecimalFormat();
						decimalFormat.setDecimalFormatSymbols(fx.decimalFormatSymbols[0]);
					}
					else
					{
						decimalFormat = new java.text.DecimalFormat(sqlPattern, fx.decimalFormatSymbols[0]);
					}
				}
				colFormats[i - 1] = decimalFormat;
				break;
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				colFormats[i - 1] = com.dorlafen.global.DateUtils.createLocalizedFormat(sqlPattern, fx.locale);
				break;

			}
		}

		// Closes the root start tag; each result row becomes a child row element.
		buf.appendChar('>');
		boolean addTimeZone = false;
		// When the config carries a calendar, date and time values are converted through DateUtils
		// before formatting, with addTimeZone false.
		Calendar calendar = config.timeZone;
		while (rs.next())
		{
			buf.appendString("<row>");
			for (int i = 1; i <= columnCount; ++i)
			{
				Object val = rs.getObject(i);
				if (val instanceof Date && calendar != null)
				{
					if (val instanceof java.sql.Date)
					{
						val = com.dorlafen.global.DateUtils.toSqlDate((java.sql.Date) val, calendar, addTimeZone);
					}
					else if (val instanceof Time)
					{
						val = com.dorlafen.global.DateUtils.toSqlTime((Time) val, calendar, addTimeZone);
					}
					else
					{
						val = com.dorlafen.global.DateUtils.toSqlTimestamp((Date) val, calendar, addTimeZone);
					}
				}
				buf.appendString("<");
				buf.appendString(colNames[i - 1]);
				// The value is converted by the declared column type, not by its Java class.
				if (val != null)
				{
					switch (colTypes[i - 1])
					{
					case java.sql.Types.BIT:
					case java.sql.Types.BOOLEAN:
						val = com.dorlafen.global.ValueConverter.toBooleanObject(val, encoding);
						break;
					case java.sql.Types.TINYINT:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.INTEGER:
					case java.sql.Types.BIGINT:
					case java.sql.Types.FLOAT:
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
						break;
					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					case java.sql.Types.CLOB:
					case java.sql.Types.LONGVARCHAR:
						val = com.dorlafen.global.ValueConverter.toString2(val, encoding);
						break;
					case java.sql.Types.BINARY:
					case java.sql.Types.BLOB:
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.VARBINARY:
					case java.sql.Types.JAVA_OBJECT:
						val = com.dorlafen.global.ValueConverter.toBytes(val, encoding);
						break;
					case java.sql.Types.NUMERIC:
					case java.sql.Types.DECIMAL:
						DecimalFormat format = (DecimalFormat) colFormats[i - 1];
						if (format != null)
						{
							val = format.format(val);
						}
						break;
					case java.sql.Types.DATE:
					{
						java.sql.Date date = com.dorlafen.global.ValueConverter.toDate(val, encoding, colFormats[i - 1]);
						SimpleDateFormat fmt = (SimpleDateFormat) colFormats[i - 1];
						// Falls back to a US-locale default pattern when no format was stored for
						// the column.
						if (fmt == null)
						{
							fmt = com.dorlafen.global.DateUtils.createLocalizedFormat("yyyy-MM-dd", Locale.US);
						}
						val = fmt.format(date);
					}
						break;
					case java.sql.Types.TIME:
					{
						Time time = com.dorlafen.global.ValueConverter.toTime(val, encoding, colFormats[i - 1]);
						SimpleDateFormat fmt = (SimpleDateFormat) colFormats[i - 1];
						if (fmt == null)
						{
							fmt = com.dorlafen.global.DateUtils.createLocalizedFormat("HH:mm:ss", Locale.US);
						}
						val = fmt.format(time);
					}
						break;
					case java.sql.Types.TIMESTAMP:
					{
						Timestamp ts = com.dorlafen.global.ValueConverter.toTimestamp(val, encoding, colFormats[i - 1]);
						SimpleDateFormat fmt = (SimpleDateFormat) colFormats[i - 1];
						if (fmt == null)
						{
							fmt = com.dorlafen.global.DateUtils.createLocalizedFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						}
						val = fmt.format(ts);
					}
						break;
					default:
						// Any type not listed, for example ARRAY, aborts the whole export with
						// code 0x22000 and names the column.
						throw com.dorlafen.global.SqlErrors.createSqlException(meta.getColumnName(i) + " has an unsupported SQL type " + colTypes[i - 1] + " for OUTFILE.", 0x22000);
					}
				}
				// A null value becomes a self-closing element such as <name/>, while an empty
				// string gives <name></name>, so the two stay distinct.
				if (val == null)
				{
					buf.appendString("/>");
				}
				else
				{
					buf.appendString(">");
					if (val instanceof String)
					{
						// The length is saved so that output from a failed escape can be cut off
						// again.
						int length = buf.length();
						if (!writeEscapedText(buf, (String) val))
						{
							// invalid chars in XML, write the value base64-encoded in a CDATA block.
							buf.setLength(length);
							// The prefix base64s marks string content encoded as UTF-8 whatever
							// the file charset; base64b below marks raw binary content.
							buf.appendString("<![CDATA["); // cdata

							buf.appendString("base64s");
							com.dorlafen.codec.Base64.encodeTo(buf, com.dorlafen.global.StringUtil.getBytes((String) val, "UTF-8"));

							buf.appendString("]]>");
						}
					}
					else if (val instanceof Number)
					{
						buf.appendString(val.toString());
					}
					else if (val instanceof Boolean)
					{
						buf.appendString(val.toString());
					}
					else if (val instanceof byte[])
					{
						buf.appendString("<![CDATA["); // cdata

						buf.appendString("base64b");
						com.dorlafen.codec.Base64.encodeTo(buf, (byte[]) val);

						buf.appendString("]]>");
					}
					buf.appendString("</");
					buf.appendString(colNames[i - 1]);
					buf.appendChar('>');
				}
			}

			buf.appendString("</row>");
			// Flushing after each row keeps at most one row of characters in the buffer.
			flushBuffer(out, buf, encoding);
		}

		buf.appendString("</");
		buf.appendString(xmlName);
		buf.appendChar('>');
		flushBuffer(out, buf, encoding);

		// previous() cannot be used on a forward-only cursor. An AbstractResultSet is relabelled
		// scroll-insensitive first; other forward-only result sets skip the step.
		if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY)
		{
			if (rs instanceof com.dorlafen.sql.AbstractResultSet)
			{
				((com.dorlafen.sql.AbstractResultSet) rs).setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
			}
		}

		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
		{
			rs.previous(); // move the cursor back onto the last row
		}
	}

	/**
	 * The list must already be ordered by nullsOrder for the binary search; duplicates are removed
	 * first when sorted is true. Each incoming row that is not found is inserted as a copy at the
	 * insertion point -1 - i. Example: list [1,3] and incoming 2 give a search result of -2, so 2
	 * is inserted at 1, giving [1,2,3]. An incoming 3 is found and skipped.
	 */
	static void appendRows(boolean sorted, com.valsalia.concurrent.SwapList list, com.dorlafen.sql.AbstractResultSet logs, com.valsalia.concurrent.QueryState querySetting, String nullsOrder) throws SQLException
	{
		if (sorted)
		{
			list.removeDuplicates(querySetting, nullsOrder);
		}
		while (logs.next())
		{
			int i = com.dorlafen.global.ArrayUtil.binarySearch(list, 0, list.size(), logs.getRows(), nullsOrder);
			if (i < 0)
			{
				list.add(-1 - i, com.dorlafen.global.ArrayUtil.copyOf(logs.getRows()));
			}
			querySetting.checkState();
		}
	}

	/**
	 * Only the original head [0, end) is searched, so rows appended to the tail never match. Each
	 * matched head index is copied to the tail once, tracked in s, and the head is dropped at the
	 * end. Example: head [1,2,3] with incoming 3,1,3 leaves [3,1].
	 */
	static void appendDistinctRows(boolean sorted, com.valsalia.concurrent.SwapList rows, com.dorlafen.sql.AbstractResultSet logs, com.valsalia.concurrent.QueryState querySetting, String orders) throws SQLException
	{
		if (sorted)
		{
			rows.removeDuplicates(querySetting, orders);
		}

		int end = rows.size(); // row head
		com.dorlafen.global.IntIntHashMap s = new com.dorlafen.global.IntIntHashMap(16); // map from row index to row index
		while (logs.next())
		{
			int sd = com.dorlafen.global.ArrayUtil.binarySearch(rows, 0, end, logs.getRows(), orders);
			// A negative result from s is taken to mean this head index has not been copied yet.
			if (sd >= 0 && s.get(sd) < 0)
			{

				// Insert distinct row to tail
				s.put(sd, sd);
				rows.add(rows.get3(sd));
			}
			querySetting.checkState();
		}

		// remove row head
		rows.removeRange(0, end);
	}

	/**
	 * Sorts the rows first. The first time an incoming row hits a head index, one copy of that
	 * head row is appended per equal adjacent head row, counting itself, and the incoming row is
	 * appended after it. Incoming rows with no match are dropped, and the head is removed at the
	 * end. Example: head [1,2,2] and incoming 2 give tail [2,2,2] whichever of the two indexes the
	 * search returns.
	 */
	static void appendGroupedRows(com.valsalia.concurrent.SwapList rows, com.dorlafen.sql.AbstractResultSet logs, com.valsalia.concurrent.QueryState querySetting, String orders) throws SQLException
	{
		com.dorlafen.global.ArrayUtil.sort(rows, 0, rows.size(), orders);

		int end = rows.size(); // row head
		com.dorlafen.global.IntIntHashMap s = new com.dorlafen.global.IntIntHashMap(16); // map from row index to row index

		while (logs.next())
		{
			int sd = com.dorlafen.global.ArrayUtil.binarySearch(rows, 0, end, logs.getRows(), orders);
			if (sd >= 0)
			{

				// Copy the matched group to tail once
				if (!(s.get(sd) >= 0))
				{
					s.put(sd, sd);

					Object[] gp = (Object[]) rows.get3(sd);

					// copy once for each previous row with the same value
					int j = sd - 1;
					rows.add(com.dorlafen.global.ArrayUtil.copyOf(gp));
					while (j >= 0 && com.dorlafen.global.ArrayUtil.compareValues(gp, rows.get3(j), orders) == 0)
					{
						rows.add(com.dorlafen.global.ArrayUtil.copyOf(gp));
						--j;
					}

					// copy once for each next row with the same value
					j = sd + 1;
					while (j < end && com.dorlafen.global.ArrayUtil.compareValues(gp, rows.get3(j), orders) == 0)
					{
						rows.add(com.dorlafen.global.ArrayUtil.copyOf(gp));
						++j;
					}
				}

				// Add another row to group
				rows.add(com.dorlafen.global.ArrayUtil.copyOf(logs.getRows()));
			}
			querySetting.checkState();
		}

		// remove row head
		rows.removeRange(0, end);
	}

	/**
	 * Deletes the one row found for each incoming row. Example: [1,2,3] with incoming 2 becomes
	 * [1,3]. Equal rows left in the list when sorted is false are removed one per incoming match.
	 */
	static void appendMarkedRows(boolean sorted, com.valsalia.concurrent.SwapList rows, com.dorlafen.sql.AbstractResultSet logs, com.valsalia.concurrent.QueryState querySetting, String nullsOrder) throws SQLException
	{
		if (sorted)
		{
			rows.removeDuplicates(querySetting, nullsOrder);
		}
		while (logs.next())
		{
			int i = com.dorlafen.global.ArrayUtil.binarySearch(rows, 0, rows.size(), logs.getRows(), nullsOrder);
			if (i >= 0)
			{
				rows.removeIndex(i);
			}
			querySetting.checkState();
		}
	}

	/**
	 * Sorts the rows, then removes the whole run equal to each incoming row. Example: [1,2,2,3]
	 * with incoming 2 becomes [1,3]. The run is widened from the search hit in both directions
	 * because the search may land anywhere inside it.
	 */
	static void selectNeighbours(com.valsalia.concurrent.SwapList rows, com.dorlafen.sql.AbstractResultSet logs, com.valsalia.concurrent.QueryState querySetting, String orders) throws SQLException
	{
		com.dorlafen.global.ArrayUtil.sort(rows, 0, rows.size(), orders);
		while (logs.next())
		{
			int sd = com.dorlafen.global.ArrayUtil.binarySearch(rows, 0, rows.size(), logs.getRows(), orders);
			if (sd >= 0)
			{
				int ed = sd + 1;
				// find the range of rows with the same value
				while (sd > 0 && com.dorlafen.global.ArrayUtil.compareValues(logs.getRows(), rows.get3(sd - 1), orders) == 0)
				{
					--sd;
				}
				while (ed < rows.size() && com.dorlafen.global.ArrayUtil.compareValues(logs.getRows(), rows.get3(ed), orders) == 0)
				{
					++ed;
				}

				// remove the matching rows
				rows.removeRange(sd, ed);
			}
			querySetting.checkState();
		}
	}

	/**
	 * Opens the definition's table as an updatable query result and resolves index expressions for
	 * columns whose position is 0, then returns 0. The query result is closed quietly in finally,
	 * so it is released even when resolution throws.
	 */
	protected static int exportOutfile(IndexDefinition definition, BaseStatement statement, com.valsalia.concurrent.QueryState querySetting, SqlStatement sqlStatement, com.valsalia.concurrent.StorageConfig config) throws SQLException
	{
		boolean rebuild = definition.flag != null;
		com.dorlafen.global.QualifiedName table = definition.node;
		String filterConditions = definition.indexFile;
		boolean spread = definition.indexKey != null;
		com.dorlafen.global.ObjectList columns = definition.indexes;

		AbstractQueryResult queryResult = null;

		{
			boolean ignoreHidden = false;
			int opt = 3;

			boolean writeLastRows = false;
			// Kind 10 sets writeLastRows, which skips resolveError for position-zero columns
			// before their expressions are resolved.
			switch (config.kind)
			{
			case 10:
				writeLastRows = true;
				break;
			}

			try
			{
				queryResult = statement.connection.getUpdatableTable(5, table, opt, 0, ignoreHidden);
				com.dorlafen.global.ObjectList removingColumns = null; // columns taken out of the list
				for (int i = 0; i < columns.size(); ++i)
				{
					ColumnInfo column = (ColumnInfo) columns.get(i);
					if (column.position == 0)
					{
						if (!writeLastRows)
						{
							column.resolveError();
						}
						// The result is a bit set; only the FLAG_NEW bit is examined here.
						int flags = CacheUtil.resolveIndexExpr(null, queryResult.dataSource, filterConditions, null, null, column.getData(), column.getMeta(), config);
						if ((flags & FLAG_NEW) != 0)
						{
							if (removingColumns == null)
							{
								columns = (com.dorlafen.global.ObjectList) columns.clone(); // copy on write
								removingColumns = new com.dorlafen.global.ObjectList();
							}
							removingColumns.add(columns.get3(i));
							i--;
						}
					}
				}

				return 0;
			}
			finally
			{
				CacheUtil.closeQuietly(queryResult, -1); // close the query result
			}
		}
	}

}
