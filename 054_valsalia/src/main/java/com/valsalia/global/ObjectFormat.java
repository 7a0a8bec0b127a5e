package com.valsalia.global;

/** Values as an error message names them, and characters as a String. */
public final class ObjectFormat {

    private ObjectFormat() {
    }

    /** The value and its class, as "value (java.lang.Integer)"; "null" for null. */
    public static String describe(Object value, String charset) {
        if (value == null) {
            return "null";
        }
        String text = value instanceof byte[] ? CharsetCodec.decode((byte[]) value, charset) : String.valueOf(value);
        return text + " (" + value.getClass().getName() + ")";
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }
}
