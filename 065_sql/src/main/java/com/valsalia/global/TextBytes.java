package com.valsalia.global;

/**
 * Column labels, as a database container gives the long names of a table's fields.
 */
public final class TextBytes {
    private TextBytes() {
    }

    /**
     * The label text, without trailing blanks.
     */
    public static String label(byte[] bytes, String encoding) {
        String text = TextCodec.decode(bytes, encoding);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ')
            end--;
        return text.substring(0, end);
    }
}
