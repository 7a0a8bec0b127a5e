/*
 * Holds the identification section of a COBOL file description: version, select and table names,
 * file organization, record sizes, key count and number and alphabet settings. readAttributes
 * fills these from XML attributes and applies defaults where an attribute is absent or the version
 * is 0. readIdentification parses the header from its text form instead, starting at a byte offset
 * in a page cache, and fills only the version, names, organization, record sizes and key count.
 */
package com.valsalia.sql.cobol;

import com.valsalia.text.StringUtil;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ValueUtil;
import com.valsalia.xml.AttributeList;
import com.valsalia.xml.parse.AttributeReader;

import java.sql.SQLException;

/**
 * Identification section
 */
class IdentificationSection
{ 
	
	/**
	 * Defaults to 6.
	 */
	int version;
	String selectName;
	String tableName;
	String organization;
	
	int maxRecordSize;
	int minRecordSize;
	int keyCount;
	
	/**
	 * Defaults to 0.
	 */
	int signCompatibility;
	/**
	 * Defaults to 18.
	 */
	int maxNumericDigits;
	/**
	 * Defaults to "."
	 */
	String periodCharacter;
	/**
	 * Defaults to ","
	 */
	String commaCharacter;
	/**
	 * Defaults to ASCII
	 */
	String alphabet;
	
	protected void readAttributes(AttributeList attList)
	{
		version=AttributeReader.getNumber(attList,"xfd:version");
		if(version==0)
			version=6;// default version.
		
		selectName=AttributeReader.getString(attList,"xfd:select-name");
		
		tableName=AttributeReader.getString(attList,"xfd:table-name");
		
		organization=AttributeReader.getString(attList,"xfd:file-organization");
		
		maxRecordSize=AttributeReader.getInt(attList,"xfd:maximum-record-size");
		
		minRecordSize=AttributeReader.getInt(attList,"xfd:minimum-record-size");
		
		keyCount=AttributeReader.getInt(attList,"xfd:number-of-keys");		
		
		// These fields take the stated defaults when the attribute is missing; the fields above
		// get whatever the reader returns.
		signCompatibility=AttributeReader.getIntOrDefault(attList,"xfd:sign-compatibility",0);
		
		maxNumericDigits=AttributeReader.getIntOrDefault(attList,"xfd:maximum-numeric-digits",18);
		
		periodCharacter=AttributeReader.getStringOrDefault(attList,"xfd:period-character",".");
		
		commaCharacter=AttributeReader.getStringOrDefault(attList,"xfd:comma-character",",");
		alphabet=AttributeReader.getStringOrDefault(attList,"xfd:alphabet","ASCII");
	}
	
	
	
	/**
	 * 
	 * @param offset Start position of the section.
	 * @return the number of bytes read, or 0 if there is no identification section.
	 * @throws SQLException
	 */
	protected int readIdentification(PageCache pool,int offset,ByteWriter writer,byte[] temp,String strTempTimeZoneUS) throws SQLException	
	{
		writer.reset();

		// transferCount adds up the bytes of every line read. It gives both the next read position
		// after offset and the method's result.
		int transferCount=pool.readLine(offset,writer,temp);

		String strIdLine=writer.decode(strTempTimeZoneUS);
		// A null first line, or one not starting with "XFD,", means there is no section: 0 is
		// returned and no field is changed.
		if(strIdLine==null||!strIdLine.startsWith("XFD,"))
			return 0;
		
		String[] chops=StringUtil.split(strIdLine,',');
		// The line must hold XFD, version, select name and table name, with an optional
		// organization as a fifth field. Example: "XFD,6,CUST,CUSTOMER,INDEXED" gives version 6
		// and organization INDEXED.
		if(!(chops.length==5||(chops.length==4)))
			throw ErrorFactory.create("Unknown line in Identification Section: " + strIdLine,786689);
		
		version=ValueUtil.parseInt(chops[1],strTempTimeZoneUS);
		selectName=chops[2];
		tableName=chops[3];
		if(chops.length==5)
		organization=chops[4];
		
		// next line that is not a comment
		do
		{
			// The writer is reset before each line, so it holds only the current line. Lines that
			// start with '#' are skipped; an empty line ends the loop and is then parsed as the
			// size line.
			writer.reset();
			transferCount+=pool.readLine(offset+transferCount,writer,temp);
			strIdLine=writer.decode(strTempTimeZoneUS);
		}
		while(strIdLine.length()>0&&strIdLine.charAt(0)=='#');
		
		chops=StringUtil.split(strIdLine,',');
		// The size line holds, in order, the maximum record size, the minimum record size and the
		// key count, e.g. "120,80,2". Any other field count is an error.
		if(chops.length!=3)
			throw ErrorFactory.create("Unknown line in Identification Section: "+ strIdLine,786689);

		
		maxRecordSize=ValueUtil.parseInt(chops[0],strTempTimeZoneUS);
		minRecordSize=ValueUtil.parseInt(chops[1],strTempTimeZoneUS);
		keyCount=ValueUtil.parseInt(chops[2],strTempTimeZoneUS);
		return transferCount;
	}
}
