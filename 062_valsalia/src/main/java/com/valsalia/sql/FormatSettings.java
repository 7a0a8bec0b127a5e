/*
 * Holds the locale and the date, time, timestamp and decimal patterns used to format values, with
 * defaults set on each field. A copy constructor duplicates a settings object, and applyProperties
 * overlays values read from a Properties source, creating decimal symbols on demand when a
 * separator is given.
 */
package com.valsalia.sql;

import com.valsalia.global.KeyEquality;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

public class FormatSettings {

	  public Locale locale = null;
	    public String dateFormat = "yyyy-MM-dd";
	    public String timeFormat = "HH:mm:ss";
	    public String timestampFormat = "yyyy-MM-dd HH:mm:ss";
	    public String decimalFormat = null;
	    public DecimalFormatSymbols decimalSymbols = null;

	    public FormatSettings(){};
	    public FormatSettings(FormatSettings source){
	        this.locale=source.locale;
	        this.dateFormat=source.dateFormat;
	        this.timeFormat=source.timeFormat;
	        this.timestampFormat=source.timestampFormat;
	        this.decimalFormat=source.decimalFormat;
	        // When set, the same DecimalFormatSymbols instance is shared, so a later separator
	        // change through applyProperties on either object is seen by both.
	        this.decimalSymbols=source.decimalSymbols;
	    }

	    // =========== Configuration handling =========

	    /**
	     * Applies the given properties. Missing or too short values leave the current setting unchanged.
	     * @param properties Properties
	     */
	    public void applyProperties(Properties properties) {
	        String value1 = properties.getProperty("locale");
	        // Values of one character are ignored here and for the three date and time patterns
	        // below; decimalFormat needs only one character.
	        if (null != value1 && value1.length() > 1) {
	            this.locale = KeyEquality.parseLocale(value1);
	        }

	        String value = properties.getProperty("dateFormat");
	        if (null != value && value.length() > 1) {
	            this.dateFormat = value;
	        }

	        value = properties.getProperty("timeFormat");
	        if (null != value && value.length() > 1) {
	            this.timeFormat = value;
	        }

	        value = properties.getProperty("timestampFormat");
	        if (null != value && value.length() > 1) {
	            this.timestampFormat = value;
	        }

	        value = properties.getProperty("decimalFormat");
	        if (null != value && value.length() > 0) {
	            this.decimalFormat = value;
	        }

	        value = properties.getProperty("decimalSeparator");
	        // Only a single-character value is accepted; longer or empty values leave the
	        // separator unchanged.
	        if (null != value && value.length() == 1) {
	            if (null == this.decimalSymbols) {
	                // Symbols are built from the locale only if it is set by now, so a locale from
	                // the same properties is used because it is applied first.
	                if (null == this.locale) {
	                    this.decimalSymbols = new DecimalFormatSymbols();

	                } else {
	                    this.decimalSymbols = new DecimalFormatSymbols(this.
	                            locale);
	                }
	            }
	            this.decimalSymbols.setDecimalSeparator(value.charAt(0));
	        }

	        value = properties.getProperty("groupingSeparator");
	        if (null != value && value.length() == 1) {
	            if (null == this.decimalSymbols) {
	                if (null == this.locale) {
	                    this.decimalSymbols = new DecimalFormatSymbols();

	                } else {
	                    this.decimalSymbols = new DecimalFormatSymbols(this.
	                            locale);
	                }
	            }
	            this.decimalSymbols.setGroupingSeparator(value.charAt(0));
	        }
	    }
}
