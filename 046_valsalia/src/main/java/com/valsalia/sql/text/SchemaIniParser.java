/*
 * Turns a schema file of bracketed sections and key=value lines into SQL create-table text, one
 * statement per section. readSections builds a table of section name to Properties,
 * buildCreateTable reads the header, format and colN entries of one section, and columnDefinition
 * with toSqlType turns each colN value into a column clause. generateSchema ties these together
 * and joins the statements with semicolons. The class has no instance fields, so every call works
 * only on its own locals.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.global.SQLState;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/*package*/
class SchemaIniParser {

	private static String COL_NAME_HEADER_KEY = "ColNameHeader";

	private static String MAX_SCAN_ROWS_KEY = "MaxScanRows";

	private static String CHARSET_KEY = "CHARACTERSET";

	private static String FORMAT_KEY = "FORMAT";

	private static String DATE_TIME_FORMAT_KEY = "DateTimeFormat";

	private static String NUMBER_DIGITS_KEY = "NumberDigits";

	private static String CURRENCY_DIGITS_KEY = "CurrencyDigits";

	private static String DEFAULT_DIGITS = "2";

	private static String DEFAULT_SCALE = "2";

	/**
	 * Matching ignores case, so colnameheader becomes ColNameHeader and later getProperty calls
	 * with the constants find it; unmatched keys come back unchanged.
	 */
	private String canonicalKey(String key) {
		if (key.equalsIgnoreCase(COL_NAME_HEADER_KEY)) {
			return COL_NAME_HEADER_KEY;
		} else if (key.equalsIgnoreCase(MAX_SCAN_ROWS_KEY)) {
			return MAX_SCAN_ROWS_KEY;
		} else if (key.equalsIgnoreCase(CHARSET_KEY)) {
			return CHARSET_KEY;
		} else if (key.equalsIgnoreCase(FORMAT_KEY)) {
			return FORMAT_KEY;
		} else if (key.equalsIgnoreCase(DATE_TIME_FORMAT_KEY)) {
			return DATE_TIME_FORMAT_KEY;
		} else if (key.equalsIgnoreCase(NUMBER_DIGITS_KEY)) {
			return NUMBER_DIGITS_KEY;
		} else if (key.equalsIgnoreCase(CURRENCY_DIGITS_KEY)) {
			return CURRENCY_DIGITS_KEY;
		} else {
			return key;
		}
	}

	/**
	 * Accepts both type words such as Memo or Currency and SQL names such as Integer, ignoring
	 * case; for example Memo maps to LONGVARCHAR and Currency to NUMERIC, and any other word
	 * throws.
	 */
	private String toSqlType(String jetType) throws SQLException {
		if (jetType.equalsIgnoreCase("bit")) {
			return "BIT";
		} else if (jetType.equalsIgnoreCase("byte")) {
			return "INTEGER";
		} else if (jetType.equalsIgnoreCase("short")) {
			return "INTEGER";
		} else if (jetType.equalsIgnoreCase("long")) {
			return "BIGINT";
		} else if (jetType.equalsIgnoreCase("currency")) {
			return "NUMERIC";
		} else if (jetType.equalsIgnoreCase("single")) {
			return "REAL";
		} else if (jetType.equalsIgnoreCase("double")) {
			return "DOUBLE";
		} else if (jetType.equalsIgnoreCase("datetime")) {
			return "TIMESTAMP";
		} else if (jetType.equalsIgnoreCase("text")) {
			return "CHAR";
		} else if (jetType.equalsIgnoreCase("memo")) {
			return "LONGVARCHAR";
		} else if (jetType.equalsIgnoreCase("char")) {
			return "CHAR";
		} else if (jetType.equalsIgnoreCase("varchar")) {
			return "VARCHAR";
		}// Sql type
		else if (jetType.equalsIgnoreCase("real")) {
			return "REAL";
		} else if (jetType.equalsIgnoreCase("float")) {
			return "DOUBLE";
		} else if (jetType.equalsIgnoreCase("integer")) {
			return "INTEGER";
		} else if (jetType.equalsIgnoreCase("date")) {
			return "DATE";
		} else if (jetType.equalsIgnoreCase("LongChar")) {
			return "LONGVARCHAR";
		} else if (jetType.equalsIgnoreCase("LONGVARCHAR")) {
			return "LONGVARCHAR";
		} else {

			throw SQLState.SQLException(
					new StringBuffer().append("Don't know the meaning of ")
							.append(jetType).toString(),
					40960);
		}
	}

	/**
	 * Null means a fixed-length layout, either because Format is absent or because it is
	 * FixedLength.
	 */
	private String readDelimiter(String section, Properties props)
			throws SQLException {
		// Format
		String fmtValue = props.getProperty(FORMAT_KEY);
		if (fmtValue == null || fmtValue.equalsIgnoreCase("FixedLength")) {
			return null;
		}
		if (fmtValue.equalsIgnoreCase("TabDelimited")) {
			return "\t";
		} else if (fmtValue.equalsIgnoreCase("CSVDelimited")) {
			return ",";
		} else if (fmtValue.equalsIgnoreCase("Delimited()")) {
			// An empty delimiter, which buildCreateTable treats the same as no delimiter.
			return "";
		} else if (fmtValue.length() >= 10
				&& fmtValue.substring(0, 10).equalsIgnoreCase("Delimited(")
				&& fmtValue.endsWith(")")) {
			// Delimited(";") leaves the inner text ";" and returns ; as the first character that
			// is not a double quote; an inner text of only quotes falls out of the loop and
			// throws, and the length test above keeps substring(0, 10) in range.
			int end = fmtValue.length() - 1;
			String tmp = fmtValue.substring(10, end);
			for (int i = 0; i < tmp.length(); i++) {
				if (tmp.charAt(i) != '\"') {
					return String.valueOf(tmp.charAt(i));
				}
			}
		}
		// Reached for any unrecognised Format value, including Delimited( without a closing
		// parenthesis.
		throw SQLState.SQLException(
				new StringBuffer()
						.append("the Format property's value is invalid in ")
						.append(section).append(" section ").toString(),
				139299);
	}

	/**
	 * A missing key means no header; only true or false, in any case, is accepted.
	 */
	private boolean readColNameHeader(String section, Properties props)
			throws SQLException {
		if (props.getProperty(COL_NAME_HEADER_KEY) == null) {
			return false;
		}
		String value = props.getProperty(COL_NAME_HEADER_KEY);

		if (value.equalsIgnoreCase("true")) {
			return true;
		} else if (value.equalsIgnoreCase("false")) {
			return false;
		}
		{
			throw SQLState.SQLException(
					new StringBuffer()
							.append(
									"the ColNameHeader property's value is invalid in ")
							.append(section).append(" section ").toString(),
					139299);
		}
	}

	/**
	 * An absent key gives 0, and a value that Integer.parseInt rejects, such as 10.5, throws.
	 */
	private int readMaxScanRows(String section, Properties props)
			throws SQLException {
		if (props.getProperty(MAX_SCAN_ROWS_KEY) == null) {
			return 0;
		}
		String value = props.getProperty(MAX_SCAN_ROWS_KEY);
		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
			throw SQLState.SQLException(
					new StringBuffer()
							.append(
									"the MaxScanRows property's value is invalid in ")
							.append(section).append(
									" section,it should be a integer")
							.toString(), 139299);
		}
	}

	/**
	 * Only ANSI or OEM are accepted and come back upper-cased; unlike the other readers this
	 * throws a plain Exception.
	 */
	private String readCharset(String section, Properties props)
			throws Exception {
		if (props.getProperty(CHARSET_KEY) == null) {
			return null;
		}
		String value = props.getProperty(CHARSET_KEY);
		if (value.equalsIgnoreCase("ANSI") || value.equalsIgnoreCase("OEM")) {
			return value.toUpperCase();
		} else
		{
			throw new Exception(
					new StringBuffer()
							.append(
									"the MaxScanRows property's value is invalid in ")
							.append(section).append(
									" section,it should be ANSI or OEM")
							.toString());
		}
	}

	/**
	 * Returns false for the listed number and currency formatting keys, which makes readSections
	 * reject them; every other key counts as accepted.
	 */
	private boolean isKnownProperty(String key) {
		if (key.equalsIgnoreCase("DecimalSymbol")) {
			return false;
		} else if (key.equalsIgnoreCase("NumberLeadingZeros")) {
			return false;
		} else if (key.equalsIgnoreCase("NumberLeadingZeros")) {
			return false;
		} else if (key.equalsIgnoreCase("CurrencyPosFormat")) {
			return false;
		} else if (key.equalsIgnoreCase("CurrencyNegFormat")) {
			return false;
		} else if (key.equalsIgnoreCase("CurrencyThousandSymbol")) {
			return false;
		} else if (key.equalsIgnoreCase("CurrencyThousandSymbol")) {
			return false;
		} else if (key.equalsIgnoreCase("CurrencyDecimalSymbol")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns section name mapped to that section's Properties, decoding each line with the given
	 * charset.
	 */
	public Hashtable readSections(FileNode source, String charset)
			throws SQLException {

		AccessBase stream = StoreFactory.open(source, 6,
				4096, new OpenContext(0, null, null, null));
		try {
			int offset = 0;
			LineBuffer line = new LineBuffer(100);
			Hashtable sections = new Hashtable();
			Properties curProps = null;
			String curProName = null;
			int read;
			// Reads at a running byte offset advanced by each line's length, stopping when
			// readLine returns zero or less.
			while ((read = stream.readLine(offset, line)) > 0) {
				offset += read;
				String ls = line.decode(charset);
				line.clear();
				if (ls == null || ls.length() == 0) {
					continue;
				}
				ls = ls.trim();
				// Trimming comes first, so indented comment lines starting with # or ! are skipped
				// as well as blank ones.
				if (ls.length() == 0 || ls.startsWith("#") || ls.startsWith("!")) {
					continue;
				}

				if (ls.startsWith("[") && ls.endsWith("]")) {
					// A repeated section name replaces the earlier section's Properties in the
					// table.
					curProName = ls.substring(1, ls.length() - 1);
					curProps = new Properties();
					sections.put(curProName, curProps);
					continue;
				}

				// Entries before the first section header are dropped.
				if (curProName != null) {
					int index = ls.indexOf('=');
					// The = must be neither first nor last, so lines with an empty key or value
					// are dropped; key and value are not trimmed, so in Col1 = x the key keeps a
					// trailing space and the value a leading one.
					if (index > 0 && index < ls.length() - 1) {
						String key = canonicalKey(ls.substring(0, index));
						if (!isKnownProperty(key)) {
							throw SQLState.SQLException(
									new StringBuffer().append("The ").append(
											key).append(
											" in section propname[").append(
											curProName).append(
											"] isn't supported by current version.")
											.toString(),
									40960);
						}
						// Column keys such as Col1 are stored lower-cased as col1, which
						// buildCreateTable depends on when it tests startsWith("col");
						// ColNameHeader keeps its canonical spelling.
						if ((key.toLowerCase()).startsWith("col")) {
							if (!key.equalsIgnoreCase(COL_NAME_HEADER_KEY)) {
								curProps.put(key.toLowerCase(), ls.substring(
										index + 1));
								continue;
							}
						}

						curProps.put(key, ls.substring(index + 1));
					}
				}
			}
			return sections;
		} finally {
			stream.release();
		}
	}

	public String getPropertyOrDefault(Properties props, String name,
			String defaultValue) {
		String value = props.getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Sections are visited in Hashtable key order, not file order; when fileSource is false a
	 * section is used only if a file of that name resolves under file.
	 */
	protected static String generateSchema(FileNode source,
			FileNode file, boolean fileSource, String charset) throws SQLException {
		StringBuffer sb = new StringBuffer();
		SchemaIniParser paser = new SchemaIniParser();
		Hashtable sections = paser.readSections(source, charset);

		Enumeration e2 = sections.keys();
		while (e2.hasMoreElements()) {
			String key = e2.nextElement().toString();
			Properties props = (Properties) sections.get(key);
			Enumeration e3 = props.keys();
			while (e3.hasMoreElements()) {
				e3.nextElement().toString();
			}
			if (!fileSource && !file.resolve(key).exists()) {
				continue;
			} else {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(paser.buildCreateTable(key, props));
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the columns from colN entries in index order, then appends the separator option
	 * column and, when ColNameHeader is true, the header option column. For example col1=Name Text
	 * Width 20 with CSVDelimited and ColNameHeader=True gives create table "t" (Name char(
	 * 20),_CSV_Separator char(1) default ',',_CSV_Header boolean default true).
	 */
	public String buildCreateTable(String tableName, Properties props)
			throws SQLException {
		String secondPart = "";
		boolean hasHead = readColNameHeader(tableName, props);
		if (hasHead) {
			secondPart = new StringBuffer()
					.append(CsvContext.CSV_HEADER_PROP).append(" boolean default ")
					.append(hasHead ? "true" : "false").toString();
		}

		String thirdPart = "";
		String delimiter = readDelimiter(tableName, props);
		// Either branch leaves thirdPart non-empty; columnDefinition ignores width errors only when
		// a delimiter was given.
		if (delimiter != null && delimiter.length() > 0) {
			thirdPart = new StringBuffer()
					.append(CsvContext.CSV_SEPARATOR_PROP)
					.append(" char(1) default '").append(delimiter).append('\'')
					.toString();
		} else {
			thirdPart = CsvContext.CSV_SEPARATOR_PROP
					+ " char(1) default null";
		}

		ObjectList colNames = new ObjectList();

		Enumeration pschema = props.keys();
		while (pschema.hasMoreElements()) {
			String key = pschema.nextElement().toString();
			// Skips every key except colN entries; readSections lower-cased those keys, so the
			// lowercase test matches them.
			if (key.equalsIgnoreCase(COL_NAME_HEADER_KEY)
					|| !key.startsWith("col")) {
				continue;
			}
			// A suffix that is not a whole number, such as col1a, makes parseInt throw
			// NumberFormatException rather than an SQLException; zero or negative indexes are
			// rejected below.
			int fieldIndex = Integer.parseInt(key.substring(3));
			if (fieldIndex <= 0) {
				throw SQLState.SQLException(
						new StringBuffer().append("the ").append(key).append(
								" is a valid property name ").toString(),
						139299);
			}

			String columnDefinition = props.getProperty(key);
			// Pads with nulls up to the index so col3 can arrive before col1; with col3 alone the
			// list becomes [null, null, def] and the null check below throws for column 1.
			while (colNames.size() < fieldIndex) {
				colNames.add(null);
			}
			// A non-empty delimiter relaxes the width rules in columnDefinition.
			colNames.set(fieldIndex - 1, columnDefinition(columnDefinition,
					tableName, props, delimiter != null && delimiter.length() > 0));
		}

		String firstPart = "";
		// Any gap in the numbering, such as col1 and col3 without col2, fails here.
		for (int i = 0; i < colNames.size(); i++) {
			if (colNames.get(i) == null) {
				throw SQLState
						.SQLException(
								new StringBuffer()
										.append(
												"Don't assign the ")
										.append(i + 1)
										.append(" column at ")
										.append(tableName)
										.append(
												",but assith the followed column ")
										.toString(),
								139299);
			}
			if (i > 0) {
				firstPart = new StringBuffer().append(firstPart).append(',')
						.toString();
			}
			firstPart = new StringBuffer().append(firstPart).append(
					colNames.get(i).toString()).toString();
		}

		if (thirdPart.length() > 0) {
			if (firstPart.length() > 0) {
				firstPart = new StringBuffer().append(firstPart).append(",")
						.toString();
			}
			firstPart = new StringBuffer().append(firstPart).append(thirdPart)
					.toString();
		}
		if (secondPart.length() > 0) {
			if (firstPart.length() > 0) {
				firstPart = new StringBuffer().append(firstPart).append(",")
						.toString();
			}
			firstPart = new StringBuffer().append(firstPart)
					.append(secondPart).toString();
		}
		// The table name goes inside double quotes exactly as the section name was written.
		return new StringBuffer().append(" create table  \"").append(tableName)
				.append("\" (").append(firstPart).append(")").toString();
	}

	/**
	 * Parses a colN value of the form name type [extra], where name may be a double-quoted run of
	 * words; separatorIgnored is true for delimited sections and lets text columns omit or exceed
	 * the width.
	 */
	private String columnDefinition(String def, String tableName,
			Properties props, boolean separatorIgnored) throws SQLException {
		StringTokenizer t = new StringTokenizer(def);
		String cname = t.nextToken();
		// A name token that opens a quote but does not close it is extended with following tokens
		// up to the one ending in a quote.
		if (cname.startsWith("\"") && !cname.endsWith("\"")) {
			int length = cname.length();
			// The end arithmetic assumes single spaces between tokens. For example, "\"First
			// Name\" Text": end = 0+6, then +5+1 = 12, so cname is def.substring(0, 12).
			int start = def.indexOf(cname);
			int end = start + length;
			while (t.hasMoreTokens()) {
				String tmp = t.nextToken();
				end += tmp.length() + 1;
				if (tmp.endsWith("\"")) {
					break;
				}
			}
			cname = def.substring(start, end);
			// Throws when the quoted name uses up every token, leaving no type.
			if (!t.hasMoreTokens()) {
				throw SQLState.SQLException(
						new StringBuffer().append("the ").append(cname).append(
								" in section ").append(tableName).append(
								" should assign column type!").toString(),
						139299);
			}
		}

		// For an unquoted name with nothing after it, StringTokenizer.nextToken throws
		// NoSuchElementException.
		String type = t.nextToken();
		String dataType = toSqlType(type);
		String typeDesc = "";
		// A DATE may carry one more token, wrapped as a quoted argument, so Date yyyy-MM-dd gives
		// DATE('yyyy-MM-dd').
		if (dataType.equals("DATE")) {
			if (t.hasMoreTokens()) {
				typeDesc = new StringBuffer().append("('").append(t.nextToken())
						.append("')").toString();
			}
		} else if (type.equalsIgnoreCase("CURRENCY")) {

			// Precision is fixed at 14 and scale is the section's CurrencyDigits value or 2, so
			// Currency with CurrencyDigits=4 gives NUMERIC(14,4).
			typeDesc = new StringBuffer().append("(14,").append(
					getPropertyOrDefault(props, CURRENCY_DIGITS_KEY,
							DEFAULT_DIGITS)).append(")").toString();
		} else if (dataType.equalsIgnoreCase("NUMERIC")
				|| dataType.equalsIgnoreCase("DECIMAL")) {
			typeDesc = new StringBuffer().append("(14,").append(
					getPropertyOrDefault(props, CURRENCY_DIGITS_KEY,
							DEFAULT_DIGITS)).append(")").toString();
		} else if (dataType.equalsIgnoreCase("CHAR")
				|| dataType.equalsIgnoreCase("VARCHAR")
				|| dataType.equalsIgnoreCase("LONGVARCHAR")
				|| dataType.equalsIgnoreCase("CLOB")) {
			int colWidth = -1;
			// CHAR keeps its name while VARCHAR and LONGVARCHAR both become varchar, to be sized
			// below.
			dataType = dataType.equalsIgnoreCase("CHAR") ? "char" : "varchar";
			// In a fixed-length section a text column must state Width n.
			if (!t.hasMoreTokens() && !separatorIgnored) {

				throw SQLState.SQLException(
						new StringBuffer().append("the ").append(cname).append(
								" at ").append(tableName).append(
								" section must assign the width value! ")
								.toString(),
						139299);
			}
			if (t.hasMoreTokens()) {
				String tmp = t.nextToken();
				// The token after the type must be the word Width, in any case, followed by an
				// integer.
				if (!tmp.equalsIgnoreCase("width")) {

					throw SQLState.SQLException(
							new StringBuffer().append("the ").append(cname)
									.append(" property's value in section ")
									.append(tableName).append(" is  invalid !")
									.toString(),
							139299);
				}
				try {
					colWidth = Integer.parseInt(t.nextToken());
				} catch (Exception ex) {

					throw SQLState.SQLException(
							new StringBuffer().append("the ").append(cname)
									.append(" in section ").append(tableName)
									.append(" should assign column width!")
									.toString(),
							139299);
				}
			}
			// Reached with a negative width, such as Width -5, in a fixed-length section.
			if (colWidth < 0 && !separatorIgnored) {

				throw SQLState.SQLException(
						new StringBuffer().append("the ").append(cname).append(
								" in section ").append(tableName).append(
								" should assign column width!").toString(),
						139299);
			}
			if (colWidth > 255 && !separatorIgnored) {

				throw SQLState
						.SQLException(
								new StringBuffer()
										.append("the ")
										.append(cname)
										.append(" in section ")
										.append(tableName)
										.append(
												" should assign column width lower than 256!")
										.toString(),
								139299);
			}
			// Only in a delimited section can the width be missing or above 255, and then the
			// column becomes longvarchar with no size, so Notes Memo gives Notes longvarchar; a
			// width of 0 to 255 gives, for example, char( 20).
			if (colWidth < 0 || colWidth > 255) {
				typeDesc = "";
				dataType = "longvarchar";
			} else {
				typeDesc = new StringBuffer().append("( ").append(colWidth)
						.append(")").toString();
			}
		}

		// Other types such as INTEGER get no size suffix, and any further tokens are ignored.
		return new StringBuffer().append(cname).append(" ").append(dataType)
				.append(typeDesc).toString();
	}

}
