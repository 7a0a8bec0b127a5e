/*
 * Turns an INI-style schema file into SQL create table text. readSections reads the file line by
 * line and collects the key=value lines under the latest [section] into one Properties object per
 * section. buildSchema then runs buildCreateTableSql on each section and joins the statements with
 * ';'. buildCreateTableSql reads the header flag and the Format delimiter and places each colN
 * definition at position N-1 after parseColumnDefinition has turned it into a declaration through
 * toSqlType. It then appends the _CSV_Separator and _CSV_Header columns. Bad values stop the build
 * with an SQLException.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ByteBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads an INI-style schema file and turns its sections into create table
 * statements.
 */

class TextSchemaReader {

	/**
	 * These strings are both the canonical keys that readSections stores and the keys later looked
	 * up with case-sensitive getProperty, so normalizePropertyName must return exactly these
	 * spellings.
	 */
	private static String colNameHeader = "ColNameHeader";
	private static String maxScanRows = "MaxScanRows";
	private static String characterSet = "CHARACTERSET";
	private static String format = "FORMAT";// fixlen,delimited
	private static String dateTimeFormat = "DateTimeFormat";
	private static String numberDigits = "NumberDigits";
	private static String currencyDigits = "CurrencyDigits";
	private static String defaultDateTimeFormat = "yyyy-MM-dd hh:mm:ss";
	/**
	 * Scale used in the "(14,scale)" declaration of currency columns when the section has no
	 * CurrencyDigits.
	 */
	private static String defaultNumberScale = "2";
	private static String defaultDecimalScale = "2";

	/**
	 * Returns the canonical spelling of a known property name, otherwise the
	 * name unchanged.
	 */
	private String normalizePropertyName(String propName) {
		// Matching ignores case, so a line such as "colnameheader=true" is stored under
		// "ColNameHeader" and isColNameHeader can still find it.
		if (propName.equalsIgnoreCase(colNameHeader)) {
			return colNameHeader;
		} else if (propName.equalsIgnoreCase(maxScanRows)) {
			return maxScanRows;
		} else if (propName.equalsIgnoreCase(characterSet)) {
			return characterSet;
		} else if (propName.equalsIgnoreCase(format))
			return format;
		else if (propName.equalsIgnoreCase(dateTimeFormat))
			return dateTimeFormat;
		else if (propName.equalsIgnoreCase(numberDigits))
			return numberDigits;
		else if (propName.equalsIgnoreCase(currencyDigits))
			return currencyDigits;
		else
			return propName;
	}

	/**
	 * Maps a schema column type to its SQL type name.
	 */
	private String toSqlType(String colstring) throws SQLException {
		// Matching ignores case, and several schema names share one SQL type: text and char give
		// CHAR, datetime and date give TIMESTAMP, memo and LongChar give LONGVARCHAR. Any other
		// name throws, which stops the whole schema build.
		if (colstring.equalsIgnoreCase("bit")) {
			return "BIT";
		} else if (colstring.equalsIgnoreCase("byte")) {
			return "TINYINT";
		} else if (colstring.equalsIgnoreCase("short")) {
			return "SMALLINT";
		} else if (colstring.equalsIgnoreCase("long")) {
			return "BIGINT";
		} else if (colstring.equalsIgnoreCase("currency")) {
			return "NUMERIC";
		} else if (colstring.equalsIgnoreCase("single")) {
			return "REAL";
		} else if (colstring.equalsIgnoreCase("double")) {
			return "DOUBLE";
		} else if (colstring.equalsIgnoreCase("datetime")) {
			return "TIMESTAMP";
		} else if (colstring.equalsIgnoreCase("text")) {
			return "CHAR";
		} else if (colstring.equalsIgnoreCase("memo")) {
			return "LONGVARCHAR";
		} else if (colstring.equalsIgnoreCase("char")) {
			return "CHAR";
		} else if (colstring.equalsIgnoreCase("varchar")) {
			return "VARCHAR";
		}

		else if (colstring.equalsIgnoreCase("real")) {
			return "REAL";
		} else if (colstring.equalsIgnoreCase("float")) {
			return "FLOAT";
		} else if (colstring.equalsIgnoreCase("integer")) {
			return "INTEGER";
		} else if (colstring.equalsIgnoreCase("date")) {
			return "TIMESTAMP";
		} else if (colstring.equalsIgnoreCase("LongChar")) {
			return "LONGVARCHAR";
		} else if (colstring.equalsIgnoreCase("LONGVARCHAR")) {
			return "LONGVARCHAR";
		} else {
			throw SQLState.SQLException("Don't know the meaning of "
					+ colstring, 40960);
		}
	}

	/**
	 * Returns the field delimiter of the Format property, or null for a
	 * missing or fixed length format.
	 */
	private String getDelimiter(String tableSection, Properties props)
			throws SQLException {
		// A missing Format is treated like FixedLength and gives null. "Delimited()" gives an
		// empty string, which buildCreateTableSql treats the same as null: no separator column is
		// added.
		String delimiter = props.getProperty(format);
		if (delimiter == null || delimiter.equalsIgnoreCase("FixedLength")) {
			delimiter = null;

		} else if (delimiter.equalsIgnoreCase("TabDelimited")) {
			delimiter = "\t";
		} else if (delimiter.equalsIgnoreCase("CSVDelimited")) {
			delimiter = ",";
		} else if (delimiter.equalsIgnoreCase("Delimited()")) {
			delimiter = "";
		} else if (delimiter.regionMatches(true, 0, "Delimited(", 0, 10)
				&& delimiter.endsWith(")")) {
			// The ten characters of "Delimited(" and the closing ")" are cut off, so
			// "Delimited(;)" leaves ";".
			String alternText = delimiter.substring(10, delimiter.length() - 1);
			// Only the first character that is not a double quote is used, so "Delimited(\"|\")"
			// gives "|" and "Delimited(;;)" gives ";". If every character inside the parentheses
			// is a quote, the loop ends and the method throws.
			for (int i = 0; i < alternText.length(); i++) {
				char c = alternText.charAt(i);
				if (c != '\"') {
					delimiter = String.valueOf(alternText.charAt(i));
					return delimiter;
				}
			}

			throw SQLState.SQLException("the Format"
					+ " property's value is invalid in " + tableSection
					+ " section ", 139299);
		} else {
			throw SQLState.SQLException("the Format"
					+ " property's value is invalid in " + tableSection
					+ " section ", 139299);
		}
		return delimiter;
	}

	
	private boolean isColNameHeader(String tableSection, Properties props)
			throws SQLException {
		// An absent property means no header. Only "true" or "false" is accepted, in any case.
		if (props.getProperty(colNameHeader) == null) {
			return false;
		}
		String value = props.getProperty(colNameHeader);
		if (value.equalsIgnoreCase("true")) {
			return true;
		} else if (value.equalsIgnoreCase("false")) {
			return false;
		} else {
			throw SQLState.SQLException("the " + colNameHeader
					+ " property's value is invalid in " + tableSection
					+ " section ", 139299);
		}
	}

	
	private int getMaxScanRows(String TableSection, Properties props)
			throws SQLException {
		// An absent value gives 0. Any text that Integer.parseInt rejects becomes an SQLException,
		// while negative numbers pass through as parsed.
		if (props.getProperty(maxScanRows) == null)
			return 0;
		String rowString = props.getProperty(maxScanRows);
		int rows = 0;
		try {
			rows = Integer.parseInt(rowString);
		} catch (Exception ex) {
			throw SQLState.SQLException("the MaxScanRows property's value is "
					+ "invalid in " + TableSection
					+ " section,it should be a integer",
					139299);

		}
		return rows;
	}

	private String getCharacterSet(String TableSection, Properties props)
			throws Exception {
		// Returns null when the property is absent, otherwise ANSI or OEM in upper case. Any other
		// value throws a plain Exception rather than an SQLException.
		if (props.getProperty(characterSet) == null)
			return null;
		String charset = props.getProperty(characterSet);
		if (!charset.equalsIgnoreCase("ANSI") && !charset.equalsIgnoreCase("OEM"))
			throw new Exception("the MaxScanRows property's value is " + "invalid in "
					+ TableSection + " section,it should be ANSI or OEM");

		return charset.toUpperCase();

	}

	
	/**
	 * Returns false for the properties that are not supported.
	 */
	private boolean isSupportedProperty(String propName) {
		// readSections calls this after normalizing the name, and a false result aborts the whole
		// read, so one listed property anywhere in the file rejects the file.
		if (propName.equalsIgnoreCase("DecimalSymbol")) {
			return false;
		} else if (propName.equalsIgnoreCase("NumberLeadingZeros")) {
			return false;
		} else if (propName.equalsIgnoreCase("NumberLeadingZeros")) {
			return false;
		} else if (propName.equalsIgnoreCase("CurrencyPosFormat")) {
			return false;
		} else if (propName.equalsIgnoreCase("CurrencyNegFormat")) {
			return false;
		} else if (propName.equalsIgnoreCase("CurrencyThousandSymbol")) {
			return false;
		} else if (propName.equalsIgnoreCase("CurrencyThousandSymbol")) {
			return false;
		} else if (propName.equalsIgnoreCase("CurrencyDecimalSymbol")) {
			return false;
		} else
			return true;
	}

	/**
	 * Reads the file line by line and returns the properties of each
	 * [section], keyed by section name.
	 */
	public Hashtable readSections(FilePath fp, String filestring)
			throws SQLException {
		// The finally block closes the storage on both the normal return and any exception thrown
		// while parsing.
		AbstractStorage scheemaStorage = StorageFactory.openStorage(fp,
				6, 4096, new DriverConfig(0, null, null, null));
		try {
			int scheemaFileOffset = 0;
			ByteBuffer schemabuf = new ByteBuffer(100);
			String schemaString;
			int scheemaLineLength;
			Hashtable sections = new Hashtable();
			int line = 0;
			String sectionName = null;
			String rawLine;
			String rawPropName;
			int colonIndex;
			Properties props = null;
			// Each positive length moves the offset past the line just read. The first result of
			// zero or less ends the loop.
			while ((scheemaLineLength = scheemaStorage.readLineInto(
					scheemaFileOffset, schemabuf)) > 0) {
				scheemaFileOffset += scheemaLineLength;
				schemaString = schemabuf.getString(filestring);
				// The buffer is reset right after decoding, so it is ready to receive the next
				// line.
				schemabuf.reset();
				if (schemaString == null)
					continue;
				if (schemaString.length() == 0)
					continue;
				rawLine = schemaString.trim();

				if (rawLine.length() == 0)
					continue;
				if (rawLine.startsWith("#") || rawLine.startsWith("!")) {
					continue;
				}
				// Hashtable.put replaces an earlier entry, so if a section name appears twice,
				// only the properties after its last header survive.
				if (rawLine.startsWith("[") && rawLine.endsWith("]")) {
					// find the section
					sectionName = rawLine.substring(1, rawLine.length() - 1);
					props = new Properties();
					sections.put(sectionName, props);
					continue;
				}
				// Key=value lines that come before the first section header are ignored.
				if (sectionName != null) {
					colonIndex = rawLine.indexOf('=');
					// The line must contain an '=' that is neither its first nor its last
					// character, so "=x" and "key=" are skipped. The key and value are split at
					// the first '=' and are not trimmed separately.
					if (colonIndex <= 0 || colonIndex >= rawLine.length() - 1)
						continue;
					rawPropName = rawLine.substring(0, colonIndex);
					rawPropName = normalizePropertyName(rawPropName);
					if (!isSupportedProperty(rawPropName)) {
						throw SQLState.SQLException(
								"The "
										+ rawPropName
										+ " in section propname["
										+ sectionName
										+ "] isn't supported by current version.",
								40960);
					}
					// Column keys are lowercased so that Col1 and COL1 both become "col1", which
					// matches the case-sensitive startsWith("col") test in buildCreateTableSql.
					if (rawPropName.toLowerCase().startsWith("col")
							&& !rawPropName.equalsIgnoreCase(colNameHeader)) {
						rawPropName = rawPropName.toLowerCase();

						props.put(rawPropName, rawLine.substring(colonIndex + 1));
					} else {
						props.put(rawPropName, rawLine.substring(colonIndex + 1));
					}

				}

			}
			return sections;
		} finally {
			scheemaStorage.close();
		}
	}

	
	public String getPropertyOrDefault(Properties props, String report_vals,
			String def) {
		String result = props.getProperty(report_vals);
		if (result == null)
			result = def;
		return result;
	}

	/**
	 * Builds the create table statements of all sections, separated by ';'.
	 */
	protected static String buildSchema(FilePath localPath, String filestring)
			throws SQLException {

		// Statements follow the Hashtable's enumeration order, which is not the order of the
		// sections in the file.
		StringBuffer buf = new StringBuffer();
		TextSchemaReader tr = new TextSchemaReader();
		Hashtable tables = tr.readSections(localPath, filestring);
		Enumeration keys = tables.keys();
		while (keys.hasMoreElements()) {
			String tableName = keys.nextElement().toString();
			Properties props = (Properties) tables.get(tableName);
			Enumeration keys_G = props.keys();
			while (keys_G.hasMoreElements()) {
				String key = keys_G.nextElement().toString();

			}
			// ';' goes only between statements, so a file with no sections yields an empty string.
			if (buf.length() > 0)
				buf.append(';');
			buf.append(tr.buildCreateTableSql(tableName, props));
		}
		return buf.toString();
	}

	/**
	 * Builds the create table statement for one section.
	 */
	public String buildCreateTableSql(String tableSectionName,
			Properties props) throws SQLException {
		boolean _CSV_Header = isColNameHeader(tableSectionName, props);
		String header = "_CSV_Header boolean default ";
		if (_CSV_Header)
			header += "true";
		else
			header += "false";

		// honor format
		String delimiter = getDelimiter(tableSectionName, props);
		StringBuffer delimterFixBuffer = new StringBuffer();
		boolean produceSeperatorFixColumn = false;
		// Both a null delimiter and an empty one leave out the separator column.
		if (delimiter != null && delimiter.length() > 0)
			produceSeperatorFixColumn = true;
		if (produceSeperatorFixColumn) {
			delimterFixBuffer.append("_CSV_Separator char(1) default '")
					.append(delimiter).append("'");
		}

		// fill columns.
		ObjectList columnOl = new ObjectList();
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			if (key.equalsIgnoreCase(colNameHeader))
				continue;
			if (!key.startsWith("col")) {
				continue;
			}
			// The text after "col" must parse as an integer: "col3" gives 3, while a non-numeric
			// suffix makes parseInt throw NumberFormatException. Zero and negative numbers are
			// rejected.
			int colNum = Integer.parseInt(key.substring(3));
			if (colNum <= 0)
				throw SQLState.SQLException("the " + key
						+ " is a valid property name ",
						139299);
			String columnDefinition = props.getProperty(key);
			// The list is padded with nulls so that set(colNum - 1) is in range whatever order the
			// keys arrive in. If col3 comes first, the list grows to three nulls and slot 2 is
			// filled.
			while (columnOl.size() < colNum) {
				columnOl.add((Object) null);
			}
			columnOl.set(colNum - 1, parseColumnDefinition(
					columnDefinition, tableSectionName, props,
					delimterFixBuffer.length() > 0));
		}
		String columnStatement = "";
		for (int i = 0; i < columnOl.size(); i++) {
			// A gap in numbering, such as col1 and col3 without col2, leaves a null slot and
			// throws here.
			if (columnOl.get(i) == null)
				throw SQLState.SQLException("Don't assign the " + (i + 1)
						+ " column at " + tableSectionName
						+ ",but assith the followed column ",
						139299);
			if (i > 0)
				columnStatement += ",";
			columnStatement += columnOl.get(i).toString();
		}
		// column separator and header column
		if (delimterFixBuffer.length() > 0 || _CSV_Header) {
			if (delimterFixBuffer.length() > 0) {
				if (columnStatement.length() > 0)
					columnStatement += ",";
				columnStatement += delimterFixBuffer;
			}
			// hader column
			if (header.length() > 0) {
				if (columnStatement.length() > 0)
					columnStatement += ",";
				columnStatement += header;
			}
		}

		return " create table  \"" + tableSectionName + "\" ("
				+ columnStatement + ")";
	}

	/**
	 * Turns a column definition ("name type [width n]") into its SQL column
	 * declaration.
	 */
	private String parseColumnDefinition(String cdl, String tableSectionName,
			Properties props, boolean isFixedLength) throws SQLException {

		// The first token is the column name and the second is the type. Character types may then
		// be followed by "width n".
		StringTokenizer st = new StringTokenizer(cdl);
		String columnName = st.nextToken();
		// column name can contain space.
		if (columnName.startsWith("\"") && !columnName.endsWith("\"")) {
			// A quoted name containing spaces is rebuilt from the original text, counting one
			// separator per token. For "\"First Name\" text width 20", stPos goes 7 then 13, so
			// the name is "\"First Name\" " including the following space.
			int index = cdl.indexOf(columnName);
			int stPos = index + columnName.length() + 1;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				stPos += s.length() + 1;
				if (s.endsWith("\""))
					break;
			}
			columnName = cdl.substring(index, stPos);

			if (!st.hasMoreTokens())
				throw SQLState.SQLException("the " + columnName + " in section "
						+ tableSectionName
						+ " should assign column type!", 139299);
		}

		String columnDataType = st.nextToken();
		String torigDataType = columnDataType;
		columnDataType = toSqlType(columnDataType);
		String declDigit = "";
		// format, precision or width by type.
		if (columnDataType.equals("TIMESTAMP")) {
			// By default this gives "('yyyy-MM-dd hh:mm:ss')".
			String dateTimeFormat_figure = "('"
					+ getPropertyOrDefault(props, dateTimeFormat,
							defaultDateTimeFormat) + "')";
			declDigit = dateTimeFormat_figure;
		} else if (torigDataType.equalsIgnoreCase("CURRENCY")) {
			String currencyDigits_figure = "(14,"
					+ getPropertyOrDefault(props, currencyDigits,
							defaultNumberScale) + ")";
			declDigit = currencyDigits_figure;
		} else if (columnDataType.equalsIgnoreCase("NUMBER")
				|| columnDataType.equalsIgnoreCase("DECIMAL")) {
			String currencyDigits_figure = "(14,"
					+ getPropertyOrDefault(props, currencyDigits,
							defaultNumberScale) + ")";
			declDigit = currencyDigits_figure;
		} else if (columnDataType.equalsIgnoreCase("CHAR")
				|| columnDataType.equalsIgnoreCase("VARCHAR")
				|| columnDataType.equalsIgnoreCase("LONGVARCHAR")
				|| columnDataType.equalsIgnoreCase("CLOB")) {
			int width = -1;
			// Only CHAR keeps its name. VARCHAR and LONGVARCHAR, which includes memo and LongChar,
			// become varchar.
			columnDataType = columnDataType.equalsIgnoreCase("CHAR") ? "char"
					: "varchar";
			// isFixedLength is true exactly when the section has a separator column. Only then may
			// a character column leave out its width.
			if (!st.hasMoreTokens() && !isFixedLength)
				throw SQLState.SQLException("the " + columnName + " at "
						+ tableSectionName + " section must assign the width value! ",
						139299);
			if (st.hasMoreTokens()) {
				if (!st.nextToken().equalsIgnoreCase("width"))
					throw SQLState.SQLException("the " + columnName
							+ " property's value in section "
							+ tableSectionName + " is  invalid !",
							139299);
				try {
					width = Integer.parseInt(st.nextToken());
				} catch (Exception e) {

					throw SQLState.SQLException("the " + columnName
							+ " in section " + tableSectionName
							+ " should assign column width!", 139299);
				}
			}
			// Without the flag, the width must be between 0 and 255. With it, a missing width or
			// one above 255 falls to the else branch. For example, "Name text width 300" becomes
			// "Name longvarchar" and "Name text width 20" becomes "Name char( 20)".
			if (width < 0 && !isFixedLength)
				throw SQLState.SQLException("the " + columnName + " in section "
						+ tableSectionName
						+ " should assign column width!", 139299);
			if (width > 255 && !isFixedLength)
				throw SQLState.SQLException("the " + columnName + " in section "
						+ tableSectionName
						+ " should assign column width lower than 256!", 139299);
			if (width >= 0 && width <= 255)
				declDigit = "( " + width + ")";
			else {
				declDigit = "";
				columnDataType = "longvarchar";
			}
		}
		return columnName + " " + columnDataType + declDigit;
	}
}
