/*
 * Formats dates through two shared formatters, splits a string on one character while dropping
 * empty pieces, and compares strings with optional case folding.
 */
package com.dorlafen.global;

import java.util.Date;

public class DateUtil {
    public static final DateFormatter DATETIME_FORMAT = new DateFormatter("yyyy-MM-dd HH:mm:ss");
    public static final DateFormatter DATE_FORMAT = new DateFormatter("yyyy-MM-dd");
    public static String formatDateTime(Date date) {
        return DATETIME_FORMAT.format(date);
    }
    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }
    
    /**
     * Returns an empty list for null input; for "a,,b," with ',' pieces are found at 0..1 and
     * 3..4, the empty run at 2 is skipped because end equals splitPoint, and the tail after the
     * last comma is skipped because splitPoint reaches the length, giving [a, b].
     */
    public static ObjectArrayList splitToList(String s , char ch) {
    	ObjectArrayList list = new ObjectArrayList(10);
    	if(s!=null) {
    		for (int splitPoint=0,end ;true; splitPoint = end+1 ) {
    			end = s.indexOf(ch, splitPoint);
    			// A separator right at splitPoint yields an empty piece, which is dropped here.
    			if(end > splitPoint) {
    				list.append(s.substring(splitPoint, end));
    			}else if( end < 0 && splitPoint<s.length() ) {
    				list.append(s.substring(splitPoint));
    			}
    			if(end<0) {
    				break;
    			}
    		}
    	}
    	
    	return list;
    }

    public static String[] split(String s , char ch) {
    	ObjectArrayList list = splitToList( s, ch);
    	String[] array = new String[list.size()];
    	list.fillArray(array);
    	return array;
    }

	/**
	 * When a is null the result is true only if b is also null.
	 */
	public static boolean equalsMaybeIgnoreCase(String a, String b,
			boolean ignorecase) {
        if (ignorecase)  {
            if (a != null)
                return a.equalsIgnoreCase(b);
            else
                return a == b;
        }
        else {
            if (a != null)
                return a.equals(b);
            else
                return a == b;
        }
    }
}
