package com.valsalia.sql.common;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * {@code java.sql.Timestamp} whose text form is {@code yyyy-MM-dd HH:mm:ss},
 * or only {@code HH:mm:ss} for values on 1899-12-30.
 */
public class TimeValue extends Timestamp {
    private static final long serialVersionUID = 1L;

    private static SoftReference formatCache = null;

    public TimeValue(long milliseconds) {
        super(milliseconds);
    }

    public String toString() {
        return formatTime(0);
    }

    /**
     * @param dms
     *            not used
     */
    public String formatTime(int dms) {
        super.getTime();

        String time;
        synchronized (TimeValue.class) {
            DateFormat f = null;

            if (formatCache != null) {
                f = (DateFormat) formatCache.get();
            }

            if (f == null) {
                f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatCache = new SoftReference(f);
            }

            time = f.format(this);
        }
        // values on 1899-12-30 are shown as HH:mm:ss only
        if (time.startsWith("1899-12-30 ")) {
            return time.substring(11);
        }

        return time;
    }
}
