package com.valsalia.sql.text;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The ODBC text schema file (schema.ini) of a text database, as the sibling release 013_com's
 * TextSchemaBuilder reads it, under this release's names.
 * Turns the sections of a schema.ini-style specification into CREATE TABLE statements, one per
 * section. Hidden columns in each statement carry the separator, header and padding settings.
 */
class SchemaFileParser
{
	private static final String COL_NAME_HEADER = "ColNameHeader";
	private static final String MAX_SCAN_ROWS = "MaxScanRows";
	private static final String CHARACTER_SET = "CHARACTERSET";
	private static final String FORMAT = "FORMAT";
	private static final String DATE_TIME_FORMAT = "DateTimeFormat";
	private static final String NUMBER_DIGITS = "NumberDigits";
	private static final String CURRENCY_DIGITS = "CurrencyDigits";
    private final static String DEFAULT_DIGITS = "2";
	/**
	 * Maps a key to the canonical spelling of a known property, so later lookups can use
	 * exact-case keys. Unknown names are returned unchanged, keeping their original case.
	 */
	private static String toInternalPropName(String propName)
	{
		if (propName.equalsIgnoreCase(COL_NAME_HEADER))
			return COL_NAME_HEADER;
		if (propName.equalsIgnoreCase(MAX_SCAN_ROWS))
			return MAX_SCAN_ROWS;
		if (propName.equalsIgnoreCase(CHARACTER_SET))
			return CHARACTER_SET;
		if (propName.equalsIgnoreCase(FORMAT))
			return FORMAT;
		if (propName.equalsIgnoreCase(DATE_TIME_FORMAT))
			return DATE_TIME_FORMAT;
		if (propName.equalsIgnoreCase(NUMBER_DIGITS))
			return NUMBER_DIGITS;
		if (propName.equalsIgnoreCase(CURRENCY_DIGITS))
			return CURRENCY_DIGITS;
		return propName;
	}
	/**
	 * Maps a schema type name, in any case, to an SQL type name; any other name raises an error.
	 * When a width is required (no separator character), all numeric types become NUMERIC so they
	 * can carry that width.
	 */
	private static String toSqlType(String typeName, boolean needColumnWidth) throws SQLException
	{
		if (needColumnWidth && (typeName.equalsIgnoreCase("short") ||
            typeName.equalsIgnoreCase("integer") ||
            typeName.equalsIgnoreCase("long") ||
            typeName.equalsIgnoreCase("single") ||
            typeName.equalsIgnoreCase("double") ||
            typeName.equalsIgnoreCase("real") ||
            typeName.equalsIgnoreCase("float")))
			return "NUMERIC";
        if (typeName.equalsIgnoreCase("bit"))
            return "BIT";
        if (typeName.equalsIgnoreCase("byte"))
			return "INTEGER";
		if (typeName.equalsIgnoreCase("short"))
			return "INTEGER";
		if (typeName.equalsIgnoreCase("long"))
			return "BIGINT";
		if (typeName.equalsIgnoreCase("currency"))
			return "NUMERIC";
		if (typeName.equalsIgnoreCase("single"))
			return "REAL";
		if (typeName.equalsIgnoreCase("double"))
			return "DOUBLE";
		if (typeName.equalsIgnoreCase("datetime"))
			return "TIMESTAMP";
		if (typeName.equalsIgnoreCase("text"))
			return "CHAR";
		if (typeName.equalsIgnoreCase("memo"))
			return "LONGVARCHAR";
		if (typeName.equalsIgnoreCase("char"))
			return "CHAR";
		if (typeName.equalsIgnoreCase("varchar"))
			return "VARCHAR";
		if (typeName.equalsIgnoreCase("real"))
			return "REAL";
		if (typeName.equalsIgnoreCase("float"))
			return "DOUBLE";
		if (typeName.equalsIgnoreCase("integer"))
			return "INTEGER";
		if (typeName.equalsIgnoreCase("date"))
			return "DATE";
		if (typeName.equalsIgnoreCase("LongChar"))
			return "LONGVARCHAR";
		if (typeName.equalsIgnoreCase("LONGVARCHAR"))
			return "LONGVARCHAR";
		throw ErrorFactory.create("Don't know the meaning of " + typeName, 40960);
	}
	/**
	 * Returns the field separator for a section. Null means fixed length (or no separator in
	 * options), an empty string means "Delimited()" with no delimiter character, and otherwise the
	 * result is a single character. Without a FORMAT key the separator comes from options.
	 */
	private static String getDelimiter(String sectionName, Properties sectionProperties, CursorOptions options, String encoding) throws SQLException
	{
		String str = sectionProperties.getProperty(FORMAT);
		if (str == null)
		{
			if ((options == null) || (options.separator == null))
				return null;
			return options.separator;
		}
		if (str.equalsIgnoreCase("FixedLength"))
			return null;
		if (str.equalsIgnoreCase("TabDelimited"))
			return "\t";
		if (str.equalsIgnoreCase("CSVDelimited"))
			return ",";
		if (str.equalsIgnoreCase("Delimited()"))
			return "";
		// For "Delimited(...)", the first character inside the parentheses that is not a double
		// quote becomes the separator, e.g. Delimited(";") gives ";". If every character is a
		// quote, this falls through to the error.
		if (str.length() >= 10 && (str.substring(0, 10).equalsIgnoreCase("Delimited(")) && str.endsWith(")"))
		{
			String delimiters = str.substring(10, str.length() - 1);
			for (int i = 0; i < delimiters.length(); i++)
			{
				if (delimiters.charAt(i) != '"')
					return String.valueOf(delimiters.charAt(i));
            }
		}
		throw ErrorFactory.create("the Format property's value is invalid in " + sectionName + " section ",139299);
	}
	/**
	 * An explicit ColNameHeader in the section overrides options, and only "true" or "false" in
	 * any case is accepted. If both are absent there is no header.
	 */
	private static boolean getColNameHeader(String sectionName, Properties sectionProperties, CursorOptions options) throws SQLException
	{
		if (sectionProperties.getProperty(COL_NAME_HEADER) == null)
		{
			if (options != null)
				return options.header;
			return false;
		}
        String str = sectionProperties.getProperty(COL_NAME_HEADER);
		if (str.equalsIgnoreCase("true"))
			return true;
		if (str.equalsIgnoreCase("false"))
			return false;
		throw ErrorFactory.create("the " + COL_NAME_HEADER + " property's value is invalid in " + sectionName + " section ", 139299);
    }
	/**
	 * A missing key yields 0.
	 */
	private static int getMaxScanRows(String sectionName, Properties sectionProperties) throws SQLException
	{
		if (sectionProperties.getProperty(MAX_SCAN_ROWS) == null) return 0;
        String str = sectionProperties.getProperty(MAX_SCAN_ROWS);
		int i = 0;
		try
		{
			i = Integer.parseInt(str);
		}
		catch (Exception e)
		{
			throw ErrorFactory.create("the " + MAX_SCAN_ROWS + " property's value is invalid in " + sectionName + " section,it should be a integer",139299);
		}
		return i;
	}
	/**
	 * Returns "ANSI" or "OEM" in upper case, or null when the key is absent.
	 */
	private static String getCharacterSet(String sectionName, Properties sectionProperties) throws Exception
	{
		if (sectionProperties.getProperty(CHARACTER_SET) == null) return null;
        String str = sectionProperties.getProperty(CHARACTER_SET);
		if ((!str.equalsIgnoreCase("ANSI")) && (!str.equalsIgnoreCase("OEM")))
			throw new Exception("the " + MAX_SCAN_ROWS + " property's value is invalid in " +
                    sectionName + " section,it should be ANSI or OEM");
		return str.toUpperCase();
	}
	/**
	 * Names listed here are rejected while sections are read; every other name is accepted.
	 */
	private static boolean isSupportedProperty(String propName)
	{
		if (propName.equalsIgnoreCase("DecimalSymbol"))
			return false;
		if (propName.equalsIgnoreCase("NumberLeadingZeros"))
			return false;
		if (propName.equalsIgnoreCase("NumberLeadingZeros"))
			return false;
		if (propName.equalsIgnoreCase("CurrencyPosFormat"))
			return false;
		if (propName.equalsIgnoreCase("CurrencyNegFormat"))
			return false;
		if (propName.equalsIgnoreCase("CurrencyThousandSymbol"))
			return false;
		if (propName.equalsIgnoreCase("CurrencyThousandSymbol"))
			return false;
		if (propName.equalsIgnoreCase("CurrencyDecimalSymbol"))
			return false;
		return true;
    }
    /**
     * Parses the specification into a table keyed by section name (the text between the brackets),
     * each entry holding that section's key/value pairs. Lines before the first section, blank
     * lines, and lines starting with # or ! are skipped.
     */
    public static Hashtable readSections(VfsEntry schemaFile, CursorOptions options, String encoding) throws SQLException
    {
        // 读取 schema.ini 文件
        PositionedStorage reader = StorageFactory.openWithDefaultBuffer(schemaFile,
                6,
                4096,
                new StorageConfig(0, null, null, null));
		try
		{
            // 逐行获取 schema.ini 的字符串
            int offset = 0;
            SerialBuffer lineBuffer = new SerialBuffer(100);
			byte[] bytes = new byte[512];
			Hashtable sections = new Hashtable();
			String sectionName = null;
			Properties sectionProperties = null;
			int bytesRead = 0;
            String str;
            // Each read returns the number of bytes consumed for one line, and the offset advances
            // by it. The loop ends when a read returns 0 or less.
            while ((bytesRead = reader.readLine(offset, lineBuffer, bytes)) > 0)
			{
                offset += bytesRead;
                str = lineBuffer.decodeString(encoding);
                // The same buffer receives every line, so it must be cleared after decoding or the
                // next line would be appended to this one.
                lineBuffer.reset();
                if ((str == null) || (str.length() == 0))
					continue;
                str = str.trim();
                if ((str.length() == 0) || str.startsWith("#") || str.startsWith("!"))
					continue;
				// section声明以【】包围 begin---------------------------------------------------------
                if (str.startsWith("["))
				{
					if (str.endsWith("]"))
					{
                        sectionName = str.substring(1, str.length() - 1);
                        sectionProperties = new Properties();
                        // A repeated section name replaces the earlier section's properties.
                        sections.put(sectionName, sectionProperties);
                        continue;
                    }
                }
                // section声明以【】包围 end---------------------------------------------------------

                if (sectionName == null) continue;
				// schema.ini文件配置key = value begin----------------------------------------------
                int i2 = str.indexOf('=');
                // A line needs a non-empty key and a non-empty value; "=x" and "key=" are ignored.
                // The key is not trimmed.
                if ((i2 <= 0) || (i2 >= str.length() - 1)) continue;
                String propName = toInternalPropName(str.substring(0, i2));
                if (!isSupportedProperty(propName))
                    throw ErrorFactory.create("The " + propName + " in section propname["
                            + sectionName + "] isn't supported by current version.",40960);
                // Column keys (Col1, COL2, ...) are stored in lower case so buildCreateTable can
                // find them with startsWith("col"). ColNameHeader keeps its canonical key.
                if (propName.toLowerCase().startsWith("col") && (!propName.equalsIgnoreCase(COL_NAME_HEADER)))
                    sectionProperties.put(propName.toLowerCase(), str.substring(i2 + 1));
                else
                    sectionProperties.put(propName, str.substring(i2 + 1));
            }
            // read all lines 得到每个section对应的Properties------------------------------------
            return sections;
		}
		finally { reader.close(); }
    }

    /**
     * Returns d when k is absent.
     */
    public static String getPropertyOrDefault(Properties p, String k, String d) {
        String v = p.getProperty(k);
        if (v==null) return d;
        else return v;
    }

    /**
     * Builds one CREATE TABLE per section, joined by ';'. includeDisabledSections bypasses the
     * enabled check. Statements follow Hashtable order, not file order.
     */
    static String generateSql(VfsEntry specification, VfsEntry section, boolean includeDisabledSections, CursorOptions options, String encoding) throws SQLException
	{
        StringBuffer buffer = new StringBuffer();
        Hashtable sections = readSections(specification, options, encoding);
        for (Enumeration keys = sections.keys(); keys
                .hasMoreElements();)
		{
            String sectionName = keys.nextElement().toString();
            Properties sectionPropDictionary = (Properties) sections
                    .get(sectionName);
            // The ';' is appended only when this section contributes a statement.
            if (includeDisabledSections
                    || section.childNamed(sectionName).exists())
            {
                if (buffer.length()>0)
                    buffer.append(';');
                String createTable = buildCreateTable(sectionName,
                        sectionPropDictionary, options, encoding);
                buffer.append(createTable);
            }
        }
        return buffer.toString();
    }

	/**
	 * Builds the DDL for one section from its colN keys, then appends hidden columns. These are a
	 * one-char _StuffedColumn between data columns for "Delimited()", a two-char _StuffedColumn
	 * for the line end when there is no separator character, _CSV_Header when a header is used,
	 * and always _CSV_Separator last.
	 */
	private static String buildCreateTable(String sectionName, Properties schemaProperties, CursorOptions options, String encoding) throws SQLException
    {
        String columnHeaderPart = "";
        boolean useColumnHeader = getColNameHeader(sectionName,
                schemaProperties, options);
        if (useColumnHeader)
		{
            // useColumnHeader is always true inside this branch, so the default written is always
            // true.
            columnHeaderPart = "_CSV_Header boolean default "
                    + (useColumnHeader ? "true" : "false");
        }

        String separatorValue = getDelimiter(sectionName, schemaProperties,
                options, encoding);
        if ((separatorValue != null) && (separatorValue.length() > 0))
        {
            // Single quotes are doubled because the separator is embedded in a quoted SQL literal:
            // ' becomes ''.
            separatorValue = separatorValue.replace("\'", "\'\'");
        }

        ObjectArrayList ColumnList = new ObjectArrayList();
        String propName;
        for (Enumeration keys = schemaProperties.keys(); keys
                .hasMoreElements();)
        {
            propName = keys.nextElement().toString();
            if ((propName.equalsIgnoreCase(COL_NAME_HEADER))
                    || (!propName.startsWith("col")))
                continue;
            // "col3" gives column 3, counted from 1. A non-numeric suffix such as "colx" makes
            // parseInt throw.
            int columnNumber = Integer.parseInt(propName.substring(3));
            if (columnNumber <= 0)
            {
                throw ErrorFactory.create("the " + propName
                        + " is a valid property name ",139299);
            }
            String s = schemaProperties.getProperty(propName);
            // Pads the list with nulls so colN can be placed at index N-1 whatever order the keys
            // arrive in.
            while (ColumnList.size() < columnNumber)
                ColumnList.add(null);
            // A width is demanded only when there is no separator character, i.e. fixed length or
            // "Delimited()".
            ColumnList
                    .set(
                            columnNumber - 1,
                            buildColumnDefinition(
                                    s,
                                    sectionName,
                                    schemaProperties,
                                    (separatorValue == null)
                                            || (separatorValue.length() == 0)));
        }
        String columnsDDL = "";
        for (int i = 0; i < ColumnList.size(); i++)
        {
            // Numbering must have no gaps; col1 and col3 without col2 is an error.
            if (ColumnList.getElement(i) == null)
            {
                throw ErrorFactory.create("Don't assign the " + (i + 1)
                        + " column at " + sectionName
                        + ",but assith the followed column ",139299);
            }
            if (i > 0)
            {
                // With "Delimited()", a one-char filler column sits between each pair of data
                // columns.
                if ((separatorValue != null) && (separatorValue.length() == 0))
                {
                    columnsDDL += ", _StuffedColumn char(1) default ' '";
                }
                columnsDDL += ",";
            }
            columnsDDL += ColumnList.getElement(i).toString();
        }
        if ((separatorValue == null) || (separatorValue.length() == 0))
        {
            if (columnsDDL.length() > 0)
                columnsDDL += ",";
            // A two-character filler column stands for the line end, defaulting to CR LF.
            columnsDDL += " _StuffedColumn char(2) default '\\r\\n'";
        }
        if (columnHeaderPart.length() > 0)
        {
            if (columnsDDL.length() > 0)
                columnsDDL += ",";
            columnsDDL += columnHeaderPart;
        }
        if (columnsDDL.length() > 0)
            columnsDDL += ",";
        String tableDDL;
        if (separatorValue == null)
            tableDDL = columnsDDL + "_CSV_Separator char(1) default null";
        else
            tableDDL = columnsDDL + "_CSV_Separator char(1) default '"
                    + separatorValue + "'";
        // Example for a comma-separated section with a header and "Col1=name Char Width 10":
        // create table  "a.csv" (name char(10),_CSV_Header boolean default true,_CSV_Separator
        // char(1) default ',').
        String tableSQL = " create table  \"" + sectionName + "\" (" + tableDDL
                + ")";
        return tableSQL;
    }

    /**
     * Parses one column value of the form "name type [Width n] [format]" into "name
     * sqltype(spec)". A name starting with a double quote may contain spaces; tokens are joined up
     * to the one that ends with a quote.
     */
    private static String buildColumnDefinition(String columnDefinition, String sectionName, Properties schemaProperties, boolean needColumnWidth) throws SQLException {
        int rawWidth = -1;
        String columnName, columnType, internalType, lengthSpec = "";
        StringTokenizer tokenScanner = new StringTokenizer(columnDefinition);
        columnName = tokenScanner.nextToken();
        if ((columnName.startsWith("\"")) && (!columnName.endsWith("\"")))
        {
            int offSetBegin = columnDefinition.indexOf(columnName);
            // The offsets count one extra character after each token, assuming single spaces
            // between the parts of the name.
            int offSetEnd = offSetBegin + columnName.length() + 1;
            while (tokenScanner.hasMoreTokens())
            {
                String namePart = tokenScanner.nextToken();
                offSetEnd += namePart.length() + 1;
                if (namePart.endsWith("\""))
                    break;
            }
            columnName = columnDefinition.substring(offSetBegin, offSetEnd);
            // A quoted name must be followed by a type.
            if (!tokenScanner.hasMoreTokens())
            {
                throw ErrorFactory.create("the " + columnName
                        + " in section " + sectionName + " should assign column type!", 139299);
            }
        }
        columnType = tokenScanner.nextToken();
        internalType = toSqlType(columnType, needColumnWidth);
        // Numeric types with no separator character need "Width n". SHORT and LONG get scale 0,
        // e.g. "Long Width 8" becomes NUMERIC(8,0) and "Double Width 10" becomes NUMERIC(10). A
        // width of 0 leaves the type without a precision.
        if ((needColumnWidth) && (internalType.equalsIgnoreCase("NUMERIC")))
        {
            rawWidth = -1;
            if (tokenScanner.hasMoreTokens())
            {
                String widthKeyword = tokenScanner.nextToken();
                if (!widthKeyword.equalsIgnoreCase("width"))
                {
                    throw ErrorFactory.create("the " + columnName
                            + " property's value in section " + sectionName+ " is  invalid !", 139299);
                }
                try
                {
                    rawWidth = Integer.parseInt(tokenScanner.nextToken());
                }
                catch (Exception e)
                {
                    throw ErrorFactory.create("the " + columnName
                            + " in section " + sectionName+ " should assign column width!", 139299);
                }
            }
            if ((rawWidth < 0) && (needColumnWidth))
            {
                throw ErrorFactory.create("the " + columnName + " in section "+ sectionName + " should assign column width!", 139299);
            }
            if ((rawWidth > 0) && (needColumnWidth))
            {
                lengthSpec = "(" + rawWidth;
                if ((columnType.equalsIgnoreCase("SHORT"))
                        || (columnType.equalsIgnoreCase("LONG")))
                    lengthSpec = lengthSpec + ",0";
                lengthSpec = lengthSpec + ")";
            }
        }
        else if ((internalType.equals("DATE"))
                || (internalType.equals("TIMESTAMP")))
        {
            // For date/time columns, "Width n fmt" requires the format to be exactly n characters.
            // Otherwise the rest of the line is taken as the format, e.g. "Date yyyy-MM-dd"
            // becomes DATE('yyyy-MM-dd').
            if (tokenScanner.hasMoreTokens())
            {
                String formatToken = tokenScanner.nextToken();
                if (formatToken.equalsIgnoreCase("width"))
                {
                    try
                    {
                        rawWidth = Integer.parseInt(tokenScanner.nextToken());
                    }
                    catch (Exception e)
                    {
                        throw ErrorFactory.create("the " + columnName
                                + " in section " + sectionName
                                + " should assign column width!", 139299);
                    }
                    if (tokenScanner.hasMoreTokens())
                    {
                        // nextToken("\r") switches the delimiter to CR and returns the rest of the
                        // line; substring(1) drops the leading space. For "Date Width 10
                        // yyyy-MM-dd" the format is "yyyy-MM-dd", 10 characters, so it matches.
                        String format = tokenScanner.nextToken("\r").substring(1);
                        if (rawWidth != format.length())
                        {
                            throw ErrorFactory.create("the " + columnName
                                    + " in section " + sectionName
                                    + " has a wrong column width!", 139299);
                        }
                        lengthSpec = "('" + format + "')";
                    }
                }
                else if (tokenScanner.hasMoreTokens())
                {
                    // The first format token is rejoined with the remainder, which keeps its
                    // leading space, so "Date dd MMM yyyy" becomes DATE('dd MMM yyyy').
                    lengthSpec = "('" + formatToken + tokenScanner.nextToken("\r")
                            + "')";
                }
                else
                {
                    lengthSpec = "('" + formatToken + "')";
                }
            }
        }
        else if (columnType.equalsIgnoreCase("CURRENCY"))
        {
            // Currency uses precision 14 with CurrencyDigits decimals, defaulting to 2, giving
            // (14,2).
            lengthSpec = "(14," + getPropertyOrDefault(schemaProperties, "CurrencyDigits", DEFAULT_DIGITS) + ")";
        }
        else if ((internalType.equalsIgnoreCase("NUMERIC")) ||
                (internalType.equalsIgnoreCase("DECIMAL")))
        {
            // The same (14, digits) spec applies to other NUMERIC types when no width is required.
            lengthSpec = "(14," + getPropertyOrDefault(schemaProperties, "CurrencyDigits", DEFAULT_DIGITS) + ")";
        }// (14,2)
        else if ((internalType.equalsIgnoreCase("CHAR"))
                || (internalType.equalsIgnoreCase("VARCHAR"))
                || (internalType.equalsIgnoreCase("LONGVARCHAR"))
                || (internalType.equalsIgnoreCase("CLOB")))// sql type
        {
            // CHAR stays char; VARCHAR and LONGVARCHAR become varchar here and may turn into
            // longvarchar below.
            internalType = internalType.equalsIgnoreCase("CHAR") ? "char": "varchar";
            if ((!tokenScanner.hasMoreTokens()) && (needColumnWidth))
            {
                throw ErrorFactory.create("the " + columnName + " at "+ sectionName +" section must assign the width value! ", 139299);
            }
            if (tokenScanner.hasMoreTokens())
            {
                String widthKeyword = tokenScanner.nextToken();
                if (widthKeyword.equalsIgnoreCase("width"))
                {
                    try
                    {
                        rawWidth = Integer.parseInt(tokenScanner.nextToken());
                    }
                    catch (Exception e)
                    {
                        throw ErrorFactory.create("the " + columnName+ " in section " + sectionName+ " should assign column width!", 139299);
                    }
                }
                else
                {
                    throw ErrorFactory.create("the " + columnName+ " property's value in section " + sectionName+ " is  invalid !", 139299);
                }
            }
            if ((rawWidth < 0) && (needColumnWidth))
            {
                throw ErrorFactory.create("the " + columnName+ " in section " + sectionName + " should assign column width!", 139299);
            }
            // When a width is required, widths above 255 are allowed only for LongChar and Memo.
            if ((rawWidth > 255) && (needColumnWidth)
                    && (!columnType.equalsIgnoreCase("LongChar"))
                    && (!columnType.equalsIgnoreCase("Memo")))
            {
                throw ErrorFactory.create("the " + columnName+ " in section " + sectionName + " should assign " +
                        "column width lower than 256!", 139299);
            }
            // A missing width, or a width above 255 when no width is required, makes the column an
            // unbounded longvarchar. For example, "Text Width 300" with a separator gives
            // longvarchar, while "LongChar Width 1000" without one gives varchar(1000).
            if ((rawWidth < 0) || ((rawWidth > 255) && (!needColumnWidth)))
            {
                lengthSpec = "";
                internalType = "longvarchar";
            }
            else
            {
                lengthSpec = "(" + rawWidth + ")";
            }
        }
        String result = columnName + " " + internalType + lengthSpec;
        return result;
	}
}
