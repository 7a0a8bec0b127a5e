/*
 * Reads an INI-style schema file into one Properties object per table section, then turns each
 * section into a CREATE TABLE statement. readIni scans the file line by line, starts a new
 * Properties at each [section], and stores Key=Value lines with known key names normalised.
 * buildSchemaString calls buildCreateTable for every section and joins the statements with
 * semicolons. buildCreateTable puts the colN entries in position order through columnDefinition
 * and toSqlType, then appends hidden separator and header columns.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

class SchemaIni{

	/**
	 * Returns the constant's spelling for any key that matches one of the seven known names
	 * ignoring case, so "colnameheader" becomes "ColNameHeader"; this matters because later
	 * Properties lookups are case-sensitive. Any other key is returned unchanged.
	 */
	private String  canonicalKey(String key){
		if(key.equalsIgnoreCase(colNameHeaderKey))
			return colNameHeaderKey;
		if(key.equalsIgnoreCase(maxScanRowsKey))
			return maxScanRowsKey;
		if(key.equalsIgnoreCase(charsetKey))
			return charsetKey;
		if(key.equalsIgnoreCase(formatKey))
			return formatKey;
		if(key.equalsIgnoreCase(dateTimeFormatKey))
			return dateTimeFormatKey;
		if(key.equalsIgnoreCase(numberDigitsKey))
			return numberDigitsKey;
		if(key.equalsIgnoreCase(currencyDigitsKey))
			return currencyDigitsKey;

		return key;
	}
	 private static String colNameHeaderKey="ColNameHeader";
	 private static String maxScanRowsKey="MaxScanRows";
	 private static String charsetKey	="CHARACTERSET";
	 private static String formatKey		="FORMAT";
	 private static String dateTimeFormatKey	="DateTimeFormat";
	 private static String numberDigitsKey	="NumberDigits";
	 private static String currencyDigitsKey	="CurrencyDigits";

	/**
	 * columnDefinition falls back to these when a section has no DateTimeFormat or CurrencyDigits
	 * entry.
	 */
	private static String defaultDateTimePattern ="yyyy-MM-dd hh:mm:ss";
	private static String defaultDigits ="2";
	private static String defaultScale ="2";

	/**
	 * Matches the type word ignoring case, and several words share a result: text and char give
	 * CHAR, single and float give FLOAT, date and datetime give TIMESTAMP, memo, LongChar and
	 * LONGVARCHAR give LONGVARCHAR. Any other word throws.
	 */
	private String toSqlType(String s)throws SQLException{
		if(s.equalsIgnoreCase("bit"))
			return "BIT" ;
		if(s.equalsIgnoreCase("byte"))
			return "TINYINT" ;
		if(s.equalsIgnoreCase("short"))
			return "SMALLINT";
		if(s.equalsIgnoreCase("long"))
			return "BIGINT";
		if(s.equalsIgnoreCase("currency"))
			return "NUMERIC";
		if(s.equalsIgnoreCase("single"))
			return "FLOAT";
		if(s.equalsIgnoreCase("double"))
			return "DOUBLE";
		if(s.equalsIgnoreCase("datetime"))
			return "TIMESTAMP";
		if(s.equalsIgnoreCase("text"))
			return "CHAR";
		if(s.equalsIgnoreCase("memo"))
			return "LONGVARCHAR";
		if(s.equalsIgnoreCase("char"))
			return "CHAR";
		if(s.equalsIgnoreCase("varchar"))
			return "VARCHAR";
		if(s.equalsIgnoreCase("float"))
			return "FLOAT";
		if(s.equalsIgnoreCase("integer"))
			return "INTEGER";
		if(s.equalsIgnoreCase("date"))
			return "TIMESTAMP";
		if(s.equalsIgnoreCase("LongChar"))
			return "LONGVARCHAR";
		if(s.equalsIgnoreCase("LONGVARCHAR"))
			return "LONGVARCHAR";
		throw SQLState.SQLException(
			"Don't know the meaning of "+s,40960);
	}

	/**
	 * An absent Format or FixedLength returns null, so no separator column is made; "Delimited()"
	 * returns an empty string, which buildCreateTable also treats as no separator. For
	 * Delimited(";") the inner text is ";" with its quotes, the loop skips the quote characters
	 * and returns ";". Delimited("") holds only quotes, so the loop finds nothing and the call
	 * falls through to the exception.
	 */
	private String getDelimiter(String tableName, Properties pro)throws SQLException {
		String formatPropName		=null;
		formatPropName = pro.getProperty(formatKey);

		if(formatPropName==null||
			formatPropName.equalsIgnoreCase("FixedLength"))
			return null;
		if(formatPropName.equalsIgnoreCase("TabDelimited"))
			return "\t";
		if(formatPropName.equalsIgnoreCase("CSVDelimited"))
			return ",";
		if(formatPropName.equalsIgnoreCase("Delimited()"))
			return "";
		// The ignoreCase argument makes the ten-character prefix "Delimited(" match in any case.
		if(formatPropName.regionMatches(true,0,"Delimited(",0,10) &&
			formatPropName.endsWith(")")){
				String delimitValue		=null;
				delimitValue = formatPropName.substring(10, formatPropName.length()-1);
				for (int i=0; i<delimitValue.length(); i++) {
					if (delimitValue.charAt(i) != '"') {
						return String.valueOf(delimitValue.charAt(i));
					}
				}
		}
		throw SQLState.SQLException(
			"the Format property's value is invalid in "+
			tableName+" section ",139299  );

	}
	/**
	 * A missing entry means no header; only true or false, in any case, are accepted, and anything
	 * else throws.
	 */
	private boolean hasColNameHeader(String tableName, Properties pro)throws SQLException {
		if(pro.getProperty(colNameHeaderKey)==null)
			return false;
		String headerpropname = pro.getProperty(colNameHeaderKey);
		if(headerpropname.equalsIgnoreCase("true"))
			return true;
		else if(headerpropname.equalsIgnoreCase("false"))
			return false;
		throw SQLState.SQLException(
			"the ColNameHeader property's value is invalid in "+
			tableName+" section ",139299);
	}
	/**
	 * A missing entry gives 0; any text that Integer.parseInt rejects, including one with
	 * surrounding spaces, throws.
	 */
	private int getMaxScanRows(String tableName,Properties pro)throws SQLException {
		if(pro.getProperty(maxScanRowsKey)==null)
			return 0;
		String header = pro.getProperty(maxScanRowsKey);
		try {
			return Integer.parseInt(header);
		} catch (Exception ex) {
			throw SQLState.SQLException(
				"the MaxScanRows property's value is invalid in "+
				tableName+" section,it should be a integer",139299);
		}
	}
	/**
	 * Returns null when absent, or ANSI or OEM upper-cased whatever case was written; other values
	 * raise a plain Exception, not an SQLException.
	 */
	private String getCharset(String tableName,Properties pro)throws Exception {
			if(pro.getProperty(charsetKey)==null)
				return null;
			String charset=pro.getProperty(charsetKey);
			if(charset.equalsIgnoreCase("ANSI")||charset.equalsIgnoreCase("OEM"))
				return charset.toUpperCase();
			throw new Exception(
				"the MaxScanRows property's value is invalid in "+
				tableName+" section,it should be ANSI or OEM");
	}

	/**
	 * Names in this list, matched ignoring case, return false, and readIni then rejects the whole
	 * file; every other name passes.
	 */
	private boolean isKnownProperty(String propName){
		if(propName.equalsIgnoreCase("DecimalSymbol"))
			return false;
		if(propName.equalsIgnoreCase("NumberLeadingZeros"))
			return false;
		if(propName.equalsIgnoreCase("NumberLeadingZeros"))
			return false;
		if(propName.equalsIgnoreCase("CurrencyPosFormat"))
			return false;
		if(propName.equalsIgnoreCase("CurrencyNegFormat"))
			return false;
		if(propName.equalsIgnoreCase("CurrencyThousandSymbol"))
			return false;
		if(propName.equalsIgnoreCase("CurrencyThousandSymbol"))
			return false;
		if(propName.equalsIgnoreCase("CurrencyDecimalSymbol"))
			return false;
		return true;
	}

	public Hashtable readIni(AbstractFile schemaIniFile,String encoding)
			throws SQLException{

		// The stream is closed in the finally block below, whether reading succeeds or throws.
		LargeObjectAccess ais =
			FileAccessFactory.open(schemaIniFile,6,6,new OpenOptions(0, null, null, null));
		try{
			int offset = 0;
			ByteArrayBuilder sb = new ByteArrayBuilder(100);
			Hashtable tablesProperties = new Hashtable();
			int n;
			String currentTbl=null;
			Properties p = null;
			int line=0;
			while ((n = ais.copyLines(offset, sb))>0 ) {
				// Adding the count returned by copyLines makes the next call resume after the line
				// just copied; a result of zero or less ends the loop.
				offset += n;
				String str = sb.decode(encoding);
				// Without the reset the next line would be appended to this one.
				sb.reset();
				if (str == null || str.length()==0)
					continue;
				str = str.trim();
				// After trimming, lines that begin with # or ! are treated as comments.
				if(str.length()==0 || str.startsWith("#") || str.startsWith("!"))
					continue;
				// A repeated section name puts a fresh Properties under the same key, so entries
				// from the earlier section of that name are lost.
				if(str.startsWith("[") && str.endsWith("]")){
					currentTbl = str.substring(1,str.length()-1);
					p 	= new Properties();
					tablesProperties.put(currentTbl,p);
					continue;
				}
				// Key=Value lines that come before the first section are dropped.
				if(currentTbl!=null){
					//Key=Value
					int  equalSign = str.indexOf('=');
					// This needs a non-empty key and a non-empty value, so "=x" and "Col1=" are
					// skipped. Spaces around the '=' stay in the name and the value.
					if(equalSign>0 && equalSign <(str.length()-1)){
						String propName = str.substring(0,equalSign);
						String propValue = str.substring(equalSign+1);
						propName = canonicalKey(propName);
						if(!isKnownProperty(propName))
							throw SQLState.SQLException(
								"the "+propName+" in section propname["+currentTbl+
								"] isn't supported by current version,please send email to support@vendor.example for help ",
								40960);
						// Lower-casing "Col1" or "COL1" to "col1" lets buildCreateTable's
						// case-sensitive startsWith("col") find the entry; ColNameHeader keeps its
						// canonical spelling.
						if(propName.toLowerCase().startsWith("col") &&   !propName.equalsIgnoreCase(colNameHeaderKey)
							)
							propName=propName.toLowerCase();
						p.put(propName ,propValue);
					}
				}
			}
			return tablesProperties;
		}finally{
			ais.close();
		}
	}

	public String getProperty (Properties pro,String propName, String defaultValue){
		String s = pro.getProperty(propName);
		if(s== null)
			s = defaultValue;
		return s;
	}


	/**
	 * Tables follow Hashtable enumeration order, not file order. No sections give an empty string;
	 * otherwise the leading ";" is removed.
	 */
	protected static String  buildSchemaString(AbstractFile schemaFile, String encoding)throws SQLException {
		String schema ="";
		SchemaIni schemaIni = new SchemaIni();
		Hashtable tabsProp =schemaIni.readIni(schemaFile, encoding);
		for(Enumeration keys = tabsProp.keys(); keys.hasMoreElements(); ){
			String tabName = keys.nextElement().toString();
			Properties p =  (Properties)tabsProp.get(tabName);
			for(Enumeration pkeys = p.keys(); pkeys.hasMoreElements();){
				pkeys.nextElement().toString();
			}

			schema += ";"+ schemaIni.buildCreateTable(tabName,p);
		}
		return schema.length()>0 ? schema.substring(1) : schema;
	}

	/**
	 * Example: with ColNameHeader=true, Format=CSVDelimited, col1=id integer and col2=name char
	 * width 20, section t gives ` create table  "t" (id INTEGER,name char( 20),_CSV_Separator
	 * char(1) default ',',_CSV_Header boolean default true)`.
	 */
	public String buildCreateTable(String tableName,Properties pro) throws SQLException{
		boolean hasHeader= hasColNameHeader(tableName, pro);
		String colsdef=TableDescriptor.CSV_HEADER_KEY+" boolean default "+((hasHeader )?"true":"false");
		String separatorDef="";
		String separator = getDelimiter(tableName, pro);
		if(separator != null && separator.length()>0 )
			separatorDef=TableDescriptor.CSV_SEPARATOR_KEY+" char(1) default '"+(separator )+"'";


		ObjectArrayList cols =new ObjectArrayList();
		for(Enumeration keys = pro.keys(); keys.hasMoreElements();){
			String fieldName= keys.nextElement().toString();
			if(fieldName.equalsIgnoreCase(colNameHeaderKey) || !fieldName.startsWith("col"))
				continue;
			// The digits after "col" give the 1-based position; text such as "colx" makes parseInt
			// throw NumberFormatException rather than SQLException.
			int index = Integer.parseInt(fieldName.substring(3));
			if(index <= 0)
				throw SQLState.SQLException("the "+fieldName+
				" is a valid property name ",139299);
			String colDef = pro.getProperty(fieldName);
			// Padding with nulls lets entries arrive in any order. A slot still null afterwards is
			// a gap, which the loop below rejects. "col1" and "col01" land in the same slot, and
			// the one enumerated later wins.
			while (cols.size() <index)
				cols.add((Object) null);
			cols.set(index-1,columnDefinition(colDef,tableName, pro,separatorDef.length()>0));
		}
		String selectFields="";
		for(int i=0;i<cols.size();i++){
			if(cols.get(i)==null)
				throw SQLState.SQLException(
					"Don't assign the "+(i+1)+" column at "+tableName+
					",but assith the followed column ",139299) ;
			if(i>0)
				selectFields+=",";
			selectFields+=cols.get(i).toString();
		}
		// colsdef is never empty, so whenever this block runs the header column is appended, with
		// default false when only a separator caused it.
		if( separatorDef.length()>0||// add the separator field
			hasHeader// add the column header field
			){
				if( separatorDef.length()>0){
					if(selectFields.length()>0)
						selectFields+=",";
					selectFields+=separatorDef;
				}
				if( colsdef.length()>0){
					if(selectFields.length()>0)
						selectFields+=",";
					selectFields+=colsdef;
				}
			}

		return " create table  \""+tableName+
			"\" ("+selectFields+")";
	}
	/**
	 * The definition is split on whitespace into name, type, and optional "width N"; fewer than
	 * two tokens makes StringTokenizer throw NoSuchElementException. ignoreError is true for
	 * delimited tables, which relaxes the width checks.
	 */
	private String columnDefinition(String colDef, String tableName,
		Properties pro,boolean ignoreError)
		throws SQLException {
		//colDef 			==			col1 text
		StringTokenizer t = new StringTokenizer(colDef);
		String name = t.nextToken();
		String rawType = t.nextToken();
		int    width=-1;
		String type = toSqlType(rawType);
		String typeParams="";
		if(type.equals("TIMESTAMP") ){
			typeParams ="('"+getProperty(pro,dateTimeFormatKey,defaultDateTimePattern)+"')";
		}else if(rawType.equalsIgnoreCase("CURRENCY") )
			typeParams ="(14,"+getProperty(pro,currencyDigitsKey,defaultDigits)+")";
		else if(type.equalsIgnoreCase("NUMBER") ||
			type.equalsIgnoreCase("DECIMAL")){
			typeParams ="(14,"+getProperty(pro,currencyDigitsKey,defaultDigits)+")";
		}else if( type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("VARCHAR")||
				  type.equalsIgnoreCase("LONGVARCHAR") || type.equalsIgnoreCase("CLOB")){
			// VARCHAR and LONGVARCHAR both become varchar here, before the width is checked.
			type=(type.equalsIgnoreCase("CHAR"))?"char":"varchar";
			if(!t.hasMoreTokens() && !ignoreError )
				throw SQLState.SQLException("the "+ name+ " at "+tableName+" section must assign the width value! ",139299);
			if(t.hasMoreTokens()){
				if(!t.nextToken().equalsIgnoreCase("width")){
					throw SQLState.SQLException("the "+
					name+ " property's value in section "+tableName+" is  invalid !",139299);
				}
				try{
					width =Integer.parseInt(t.nextToken());
				}catch(Exception e){
					throw SQLState.SQLException("the "+ name+ " in section "+tableName +" should assign column width!",139299);
				}
			}
			if(width < 0 && (!ignoreError))
				throw SQLState.SQLException("the "+ name+ " in section "+tableName +" should assign column width!",139299);
			if(width > 255 && (!ignoreError))
				throw SQLState.SQLException("the "+ name+ " in section "+tableName +" should assign column width lower than 256!",139299);
			// With a delimiter, a missing width (left at -1) or a width of 300 becomes longvarchar
			// with no parameters; a width of 20 gives "( 20)".
			if(width >= 0 && width<=255)
				typeParams ="( "+width+")";
			else{
				typeParams="";
				type="longvarchar";
			}
		}
		colDef =name+" "+type+typeParams;
		return colDef;
	}
}
