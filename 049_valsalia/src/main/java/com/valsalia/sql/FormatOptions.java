/*
 * Holds the locale and the date, time, timestamp and decimal patterns used to format values, with
 * defaults set where the fields are declared. The copy constructor makes the copy share the same
 * DecimalFormatSymbols object as its source. loadProperties then overrides fields from JDBC
 * properties, replacing whatever the default or the copy gave.
 */
package com.valsalia.sql;

public class FormatOptions {
	public java.util.Locale locale=null;
	public String dateFormat="yyyy-MM-dd";
	public String timeFormat="HH:mm:ss";
	public String timestampFormat="yyyy-MM-dd HH:mm:ss";

	public String decimalFormat=null;
	public java.text.DecimalFormatSymbols decimalSymbols=null;

	public FormatOptions(){		
	}

	public FormatOptions(FormatOptions source){
		locale=source.locale;
		dateFormat=source.dateFormat;
		timeFormat=source.timeFormat;
		timestampFormat=source.timestampFormat;
		decimalFormat=source.decimalFormat;
		decimalSymbols=source.decimalSymbols;
	}
	
  ///< read jdbc properties
	public void loadProperties(java.util.Properties filter)
	{
		String szUnknown;
		szUnknown = filter.getProperty("locale");
		// For the locale and the three date and time patterns, missing values and one-character
		// values are ignored. decimalFormat accepts any non-empty value.
		if(szUnknown!=null && szUnknown.length()>1) locale = com.valsalia.global.ValueConverter.toLocale(szUnknown);

		szUnknown = filter.getProperty("dateFormat");
		if(szUnknown!=null && szUnknown.length()>1) dateFormat = szUnknown;

		szUnknown = filter.getProperty("timeFormat");
		if(szUnknown!=null && szUnknown.length()>1) timeFormat = szUnknown;

		szUnknown = filter.getProperty("timestampFormat");
		if(szUnknown!=null && szUnknown.length()>1) timestampFormat = szUnknown;

		szUnknown = filter.getProperty("decimalFormat");
		if(szUnknown!=null && szUnknown.length()>0) decimalFormat = szUnknown;

		szUnknown = filter.getProperty("decimalSeparator");
		// Each separator must be exactly one character. The locale is read earlier, so symbols
		// created here follow it. If decimalSymbols already exists, for example from the copy
		// constructor, it is changed in place, and the source object sees the same change.
		if(szUnknown!=null && szUnknown.length()==1){
			if(decimalSymbols==null) decimalSymbols=(locale==null)?new java.text.DecimalFormatSymbols():new java.text.DecimalFormatSymbols(locale);
			decimalSymbols.setDecimalSeparator(szUnknown.charAt(0));
		}

		szUnknown = filter.getProperty("groupingSeparator");
		if(szUnknown!=null && szUnknown.length()==1){
			if(decimalSymbols==null) decimalSymbols=(locale==null)?new java.text.DecimalFormatSymbols():new java.text.DecimalFormatSymbols(locale);
			decimalSymbols.setGroupingSeparator(szUnknown.charAt(0));
		}

	}//loadProperties
};
