package com.ellerel.util;

public class NumberUtils {
    private NumberUtils(){}
    
    /** Casts value to Integer; for other types parses its string form, falling back to defaultValue when it is not a number.*/
    public static Integer toInteger(Object value, Integer defaultValue) {

        Integer ret = defaultValue;

        // A null value casts without error, so null is returned, not defaultValue.
        try {
            ret = (Integer) value;

        } catch (ClassCastException e) {
            // A decimal string such as "2.7" is parsed, then truncated to 2 by intValue.
            if (org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
                ret = org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).intValue();
            }
        }

        return ret;
    }
    
    /** Casts value to Long; for other types parses its string form, falling back to defaultValue when it is not a number.*/
    public static Long toLong(Object value, Long defaultValue) {

        Long ret = defaultValue;

        try {
            ret = (Long) value;
        } catch (ClassCastException e) {
            // A decimal string such as "2.7" becomes 2 through longValue.
            if (org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
                ret = org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).longValue();
            }
        }

        return ret;
    }
    
    /** Casts value to Double; for other types parses its string form, falling back to defaultValue when it is not a number.*/
    public static Double toDouble(Object value, Double defaultValue) {

        Double ret = defaultValue;

        // A null value here also returns null, not defaultValue.
        try {
            ret = (Double) value;
        } catch (ClassCastException e) {
            if (org.apache.commons.lang3.math.NumberUtils.isCreatable(value.toString())) {
                try {
                    ret = Double.valueOf(value.toString());
                } catch (NumberFormatException nfe) {
                    // Hexadecimal or type-suffixed forms that isCreatable accepts.
                    ret = org.apache.commons.lang3.math.NumberUtils.createNumber(value.toString()).doubleValue();
                }
            }
        }

        return ret;
    }
}
