/*
 * Holds the default of a COBOL item as a figurative kind, a literal and an ALL flag.
 * resolveDefault turns it into the value that fills a column of the item's length.
 * appendFigurative writes it back as COBOL text. Each kind is a single bit, but both switches
 * match kinds by equality, so a combined value falls to the default branch.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TextBuffer;

import java.sql.SQLException;

/**
Class used for storing default values
*/
class DefaultValue
{ 
	
	/**
	 * Only the three-argument constructor sets this; when true, appendFigurative starts the text
	 * with "all ".
	 */
	boolean all;
	int figurativeKind;
	Object value;
	
	DefaultValue(int nFigurativeKind,Object val)
	{
		figurativeKind=nFigurativeKind;
		value=val;
	}
	
	DefaultValue(boolean bAll,int nFigurativeKind,Object val)
	{
		all=bAll;
		figurativeKind=nFigurativeKind;
		value=val;
	}
	
	/**
	 * @return the default value of a column.
	 */
	protected static Object resolveDefault(DefaultValue def,CobolItem column)throws SQLException
	{
		switch(def.figurativeKind)
		{
		case DefaultValue.REPEATED_VALUE:
		{
			// Only a Number or String literal can be repeated; any other type raises an
			// SQLException.
			if(!(def.value instanceof Number)&&!(def.value instanceof String))
				throw ErrorFactory.create(column.toLiteral()+" has an unsupported default value. Please email support@vendor.example .",40960);
			TextBuffer sb=new TextBuffer();
			String strValue=def.value.toString();
			// repeat the literal until it fills the column
			while(strValue.length()>0&&sb.length()<column.getLength())
			{
				// Whole copies are appended until the next one would reach the column length,
				// which is then cut to fit. Example: "AB" in a 5-long column gives AB, AB, then A,
				// so "ABABA". An empty literal gives an empty string.
				int remaining=column.getLength()-sb.length();
				if(remaining<=strValue.length())
				{
					sb.append(strValue.substring(0,remaining));
					break;
				}
				sb.append(strValue);
			}
			return sb.toString();
		}
		case DefaultValue.HEXVALUE:
		{
			String strValue=(String)def.value;
			// Pairs of digits are decoded from the end backwards, so the length must be even. Each
			// pair gives one char, with the left digit as the high four bits. Example: "1F2A"
			// gives 0x2A at index 1, then 0x1F at index 0.
			if(strValue.length()%2!=0)throw ErrorFactory.create(strValue+" has an odd length",139264);
			char[] values=new char[strValue.length()/2];
			int k=strValue.length()-1;
			int m=values.length-1;
			while(k>=0)
			{
				values[m--]=(char)(Character.digit(strValue.charAt(k),16)|Character.digit(strValue.charAt(k-1),16)<<4);
				k-=2;
			}
			return values;
		}
		// Both kinds return the stored literal unchanged, so a Z_HEXVALUE keeps its hex digits as
		// written.
		case DefaultValue.VALUE:
		case DefaultValue.Z_HEXVALUE:
			return def.value;
		case DefaultValue.ZERO:
		case DefaultValue.ZEROS:
			
			// For the usage codes listed, ZERO fills the column with NUL chars; any other usage
			// gets '0' characters, e.g. "0000" for a 4-long item.
			switch(column.usage)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 9:
				case 10:
				case 17:
				case 21:
				{
					TextBuffer sb=new TextBuffer();
					sb.appendRepeated((char)0,column.getLength());
					return sb.toString();
				}
				default:
				{
					TextBuffer sb=new TextBuffer();
					sb.appendRepeated('0',column.getLength());
					return sb.toString();
				}				
			}
		case DefaultValue.SPACE:
		case DefaultValue.SPACES:
		{
			TextBuffer sb=new TextBuffer();
			sb.appendRepeated(' ',column.getLength());
			return sb.toString();
		}
		
		case DefaultValue.LOW_VALUE:
		case DefaultValue.LOW_VALUES:
		{
			TextBuffer sb=new TextBuffer();
			sb.appendRepeated((char)0,column.getLength());
			return sb.toString();
		}

		case DefaultValue.HIGH_VALUE:
		case DefaultValue.HIGH_VALUES:
		{
			// Each character of the column is (char)255.
			TextBuffer sb=new TextBuffer();
			sb.appendRepeated((char)255,column.getLength());
			return sb.toString();
		}

		case DefaultValue.QUOTE:
		case DefaultValue.QUOTES:
		{
			TextBuffer sb=new TextBuffer();
			sb.appendRepeated('"',column.getLength());
			return sb.toString();
		}
		
		// Both NULL kinds resolve to Java null instead of a filled string.
		case DefaultValue.NULL:
		case DefaultValue.NULLS:
			return null;
		default:
			// REPEATED_VALUE and every unmatched kind end up here, where a Number or String
			// literal passes through and any other type is refused.
			if(!(def.value instanceof Number)&&!(def.value instanceof String))
				throw ErrorFactory.create(column.toLiteral()+" has an unsupported default value. Please email support@vendor.example .",40960);
			return def.value;
		}		
	}
	/**
	 * Appends the COBOL text of this value.
	 */
	protected void appendFigurative(TextBuffer sb,int gn)throws SQLException
	{
		if(all)
			sb.append("all ");
	
		switch(figurativeKind)
		{
		case DefaultValue.VALUE:
			// A literal that contains a double quote is wrapped in single quotes instead, e.g. say
			// "hi" becomes 'say "hi"'. The literal itself is written as stored.
			if(value.toString().indexOf('"')<0)
			{
				sb.append('"');
				sb.append(value.toString());
				sb.append('"');
			}
			else
			{
				sb.append('\'');
				sb.append(value.toString());
				sb.append('\'');				
			}
			break;
		// HEXVALUE and Z_HEXVALUE print the same X"..." form from the stored text. REPEATED_VALUE
		// and any unmatched kind append nothing beyond the optional "all ".
		case DefaultValue.HEXVALUE:
			sb.append('X');
			sb.append('"');
			sb.append(value.toString());
			sb.append('"');	
			break;
		case DefaultValue.Z_HEXVALUE:
			sb.append('X');
			sb.append('"');
			sb.append(value.toString());
			sb.append('"');	
			break;
		case DefaultValue.ZERO:
			sb.append("zero");
			break;
		case DefaultValue.ZEROS:
			sb.append("zeros");
			break;
		case DefaultValue.SPACE:
			sb.append("space");
			break;
		case DefaultValue.SPACES:
			sb.append("spaces");
			break;
		case DefaultValue.HIGH_VALUE:
			sb.append("high-value");
			break;
		case DefaultValue.HIGH_VALUES:
			sb.append("high-values");
			break;

		case DefaultValue.LOW_VALUE:
			sb.append("low-value");
			break;
		case DefaultValue.LOW_VALUES:
			sb.append("low-values");
			break;
			
		case DefaultValue.QUOTE:
			sb.append("quote");
			break;
		case DefaultValue.QUOTES:
			sb.append("quotes");
			break;
		case DefaultValue.NULL:
			sb.append("null");
			break;
		case DefaultValue.NULLS:
			sb.append("nulls");
			break;
		}
	}
	
	/* `````````````````````` Figurative values````````````````````````````` */
	
	/**
	 * a literal repeated to fill the item
	 */
	protected final static int REPEATED_VALUE=0x01;
	/**
	 * a quoted alphanumeric literal
	 */
	protected final static int VALUE=0x02;
	/**
	 * X"..." literal, decoded to characters
	 */
	protected final static int HEXVALUE=0x04;
	/**
	 * X"..." literal, kept as written
	 */
	protected final static int Z_HEXVALUE=0x08;
	
	/**
	 * ZERO
	 */
	protected final static int ZERO=0x10;
	/**
	 * ZEROS
	 */
	protected final static int ZEROS=0x20;
	/**
	 * SPACE
	 */
	protected final static int SPACE=0x40;
	/**
	 * SPACES
	 */
	protected final static int SPACES=0x80;
	protected final static int HIGH_VALUE=0x100;
	protected final static int HIGH_VALUES=0x200;
	protected final static int LOW_VALUE=0x400;
	protected final static int LOW_VALUES=0x800;
	protected final static int QUOTE=0x1000;
	protected final static int QUOTES=0x2000;
	protected final static int NULL=0x4000;
	protected final static int NULLS=0x8000;
}
