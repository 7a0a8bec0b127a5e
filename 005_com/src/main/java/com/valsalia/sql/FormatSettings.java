/*
 * Holds the locale and the lists of alternative date, time, timestamp and decimal patterns, set
 * directly or read from connection properties by loadProperties. Each property may carry several
 * patterns split on SEPARATOR. The date, time and timestamp getters each build their
 * SimpleDateFormat array once, one formatter per pattern in the same order, and then keep
 * returning it. Decimal symbols are kept one slot per decimal pattern and are created only when a
 * separator property is given.
 */
package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public class FormatSettings
{
    /**
     * Locale used for formatting; null means the default locale.
     */
    public Locale locale = null;

    /**
     * Default single pattern; loadProperties may replace it with several alternatives, which are
     * tried in array order.
     */
    public String[] dateFormats = new String[] {"yyyy-MM-dd"};

    public String[] timeFormats = new String[] {"HH:mm:ss"};

    public String[] timestampFormats = new String[] {"yyyy-MM-dd HH:mm:ss"};

    /**
     * Built lazily by the getters and never rebuilt while set, so changing the pattern arrays or
     * the locale after the first getter call has no effect on the formatters returned. Being
     * transient, they are rebuilt after deserialization.
     */
    private transient SimpleDateFormat[] dateFormatCache;
    private transient SimpleDateFormat[] timeFormatCache;
    private transient SimpleDateFormat[] timestampFormatCache;

    /**
     * Decimal format patterns. Defaults to a single null entry.
     */
    public String[] decimalFormats = new String[] {null};

    /**
     * DecimalFormatSymbols, one slot per decimal format.
     * Defaults to null.
     */
    public DecimalFormatSymbols[] decimalFormatSymbols  = null;

    /**
     * Separates alternative patterns within one property value.
     */
    public final static String SEPARATOR = "__or__";

    /**
     * Returns the dateFormatCache.
     * @return SimpleDateFormat[]
     */
    public SimpleDateFormat[] getDateFormatters()
    {
        // Example: with dateFormats {"yyyy-MM-dd", "dd.MM.yyyy"} the first call builds two
        // formatters at indexes 0 and 1, and later calls return that same array.
        if (dateFormatCache == null) {
            dateFormatCache = new SimpleDateFormat[dateFormats.length];
            for (int i = 0; i < dateFormats.length; i++)
                dateFormatCache[i] = com.dorlafen.global.DateUtils.createLocalizedFormat(dateFormats[i], locale);
        }
        return dateFormatCache;
    }

    /**
     * Returns the timeFormatCache.
     * @return SimpleDateFormat[]
     */
    public SimpleDateFormat[] getTimeFormatters()
    {
        if (timeFormatCache == null) {
            timeFormatCache = new SimpleDateFormat[timeFormats.length];
            for (int i = 0; i < timeFormats.length; i++)
                timeFormatCache[i] = com.dorlafen.global.DateUtils.createLocalizedFormat(timeFormats[i], locale);
        }
        return timeFormatCache;
    }

    /**
     * Returns the timestampFormatCache.
     * @return SimpleDateFormat[]
     */
    public SimpleDateFormat[] getTimestampFormatters()
    {
        if (timestampFormatCache == null) {
            timestampFormatCache = new SimpleDateFormat[timestampFormats.length];
            for (int i = 0; i < timestampFormats.length; i++)
                timestampFormatCache[i] = com.dorlafen.global.DateUtils.createLocalizedFormat(timestampFormats[i], locale);
        }
        return timestampFormatCache;
    }

    public FormatSettings()
    {
    }

    /**
     * Copies references only: the pattern and symbol arrays are shared with the source, so
     * changing an element in one object shows in the other. The formatter caches are not copied,
     * so each object builds its own on first use.
     */
    public FormatSettings(FormatSettings to)
    {
        locale = to.locale;
        dateFormats = to.dateFormats;
        timeFormats = to.timeFormats;
        timestampFormats = to.timestampFormats;
        decimalFormats = to.decimalFormats;
        decimalFormatSymbols = to.decimalFormatSymbols;
    }

    /**
     * Reads the format settings from the given properties.
     *
     *@param prop  the connection properties
     */
    public void loadProperties(Properties prop)
    {
        String s;
        s = prop.getProperty("locale");
        // A value of length 0 or 1 is ignored and the current locale is kept; the same length > 1
        // test guards the date, time and timestamp patterns.
        if (s != null && s.length() > 1)
            locale = com.dorlafen.global.ValueConverter.toLocale(s);

        s = prop.getProperty("dateFormat");
        // Example: "yyyy-MM-dd__or__dd/MM/yyyy" gives two date patterns.
        if (s != null && s.length() > 1) {
            String[] ss = com.valsalia.paradox.TextUtil.split(s, SEPARATOR);
            if (ss.length > 0) {
                this.dateFormats = ss;
                // If the split yields an empty first piece, the whole array is replaced by the
                // default, which drops any later alternatives. The time and timestamp branches
                // below replace only element 0, so "__or__HH:mm" would give {"HH:mm:ss", "HH:mm"}.
                if (this.dateFormats[0].length() == 0)
                    this.dateFormats = new String[] {"yyyy-MM-dd"};
            }
        }

        s = prop.getProperty("timeFormat");
        if (s != null && s.length() > 1) {
            String[] ss = com.valsalia.paradox.TextUtil.split(s, SEPARATOR);
            if (ss.length > 0) {
                this.timeFormats = ss;
                if (this.timeFormats[0].length() == 0)
                    this.timeFormats[0] = "HH:mm:ss";
            }
        }

        s = prop.getProperty("timestampFormat");
        if (s != null && s.length() > 1) {
            String[] ss = com.valsalia.paradox.TextUtil.split(s, SEPARATOR);
            if (ss.length > 0) {
                this.timestampFormats = ss;
                if (this.timestampFormats[0].length() == 0)
                    this.timestampFormats[0] = "yyyy-MM-dd HH:mm:ss";
            }
        }

        s = prop.getProperty("decimalFormat");
        // Unlike the other patterns, a one-character decimal pattern is accepted, since only an
        // empty value is skipped.
        if (s != null && s.length() > 0) {
            String[] ss = com.valsalia.paradox.TextUtil.split(s, SEPARATOR);
            if (ss.length > 0) {
                this.decimalFormats = ss;
            }
        }


        // Sized from decimalFormats only when no symbols array exists yet, so an array set before
        // this call keeps its own length even if the number of decimal patterns changed.
        if (decimalFormatSymbols == null)
            decimalFormatSymbols = new DecimalFormatSymbols[decimalFormats.length];

        s = prop.getProperty("decimalSeparator");
        // Only a value of exactly one character is used. Every slot gets the same decimal
        // separator, and a missing slot is first created from the locale, or the default locale
        // when locale is null.
        if (s != null && s.length() == 1) {
            for (int i = 0; i < decimalFormatSymbols.length; i++) {
                if (decimalFormatSymbols[i] == null) {
                    if (locale == null)
                        decimalFormatSymbols[i] = new DecimalFormatSymbols();
                    else
                        decimalFormatSymbols[i] = new DecimalFormatSymbols(locale);
                }
                decimalFormatSymbols[i].setDecimalSeparator(s.charAt(0));
            }
        }


        s = prop.getProperty("groupingSeparator");
        // Slots are created the same way as for the decimal separator, so a slot made there is
        // reused here and ends up with both separators set.
        if (s != null && s.length() == 1) {
            for (int i = 0; i < decimalFormats.length; i++) {

            }
            for (int i = 0; i < decimalFormatSymbols.length; i++) {
                if (decimalFormatSymbols[i] == null) {
                    if (locale == null)
                        decimalFormatSymbols[i] = new DecimalFormatSymbols();
                    else
                        decimalFormatSymbols[i] = new DecimalFormatSymbols(locale);
                }
                decimalFormatSymbols[i].setGroupingSeparator(s.charAt(0));
            }
        }

    }

}
