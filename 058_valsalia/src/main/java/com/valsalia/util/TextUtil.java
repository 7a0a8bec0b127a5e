/*
 * Static helpers for text held as char arrays, Strings and byte arrays: pattern search and
 * replacement, trimming, padding, reversing, LIKE-style wildcard matching, fixed-width number
 * formatting and zlib compression. Conversions between strings and bytes go through encodeString
 * and decodeString, which use the JVM charset when one exists. For the names Cp895 and Cp620 they
 * otherwise fall back to lookup tables filled by the static initializer blocks. The trimming
 * decoders cut 0x20 bytes from the range before passing it to decodeString. replaceAll is built on
 * indexOfChars and copyArrayWithLength, and parseShortMatrix turns a string into bytes, inflates
 * them and parses the result. The only shared state is the four tables, assigned once during class
 * initialization and only read afterwards.
 */
package com.valsalia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Final class whose fields and methods are all static, so it is never instantiated for state; the
 * four static blocks below run in text order during class initialization, so every table is filled
 * before any method can read it.
 */
public final class TextUtil {

    // Fallback tables used when the JVM has no Cp895 charset.
    private static final char[] cp895DecodeTable;
    /**
     * Has 383 entries, indexed directly by a char value from 0 to 382; encodeCp895 leaves any char
     * of 383 or above unchanged, because the lookup throws and the exception is swallowed.
     */
    private static final char[] cp895EncodeTable;

    /**
     * Maps each char of source through a parallel pair of arrays: a char found at position idx of
     * from becomes to[idx], or is dropped if to is shorter than idx + 1, and a char not in from is
     * copied unchanged. Example: source "abc", from "ab", to "X" gives "Xc", because 'a' maps to
     * 'X', 'b' has no partner and is removed, and 'c' is not in from.
     */
    public final static String translate(char[] source, char[] from, char[] to) {
        // The result can never be longer than source, since each input char yields at most one
        // output char.
        CharBuilder buf = new CharBuilder(source.length);
        for (int i = 0; i < source.length; i++) {
            int idx = 0;
            // Linear scan of from, so if a char appears twice in from only its first position
            // counts.
            while (idx < from.length) {
                if (source[i] == from[idx]) {
                    // A from entry with no partner in to deletes the char instead of replacing it.
                    if (idx < to.length) {
                        buf.appendChar(to[idx]);
                    }
                    break;
                }
                idx++;
            }
            // idx only reaches from.length when the scan ran off the end without a break, which
            // means the char was not found.
            if (idx == from.length) {
                buf.appendChar(source[i]);
            }
        }
        return buf.toString();

    }

    /**
     * Strips trailing spaces from "a" and appends "b"; returns "b" if "a" is all spaces.
     */
    public final static byte[] concatTrimmed(byte[] a, byte[] b) {
        // Walks back from the last byte; afterwards i is the index of the last non-space byte of
        // a, or -1 when a is empty or all 0x20.
        int i = a.length - 1;
        while (i >= 0 && a[i] == 0x20) {
            i--;
        }
        // In this case b itself is returned, not a fresh array, so callers that change the result
        // also change b.
        if (i == -1) {
            return b;
        }
        // Example: a = "ab  " and b = "cd" gives i = 1, a result of length 1 + 1 + 2 = 4, filled
        // as "ab" followed by "cd"; leading spaces of a are kept.
        byte[] c = new byte[i + 1 + b.length];
        for (int j = 0; j < i + 1; j++) {
            c[j] = a[j];
        }
        for (int j = 0, k = i + 1; j < b.length; j++, k++) {
            c[k] = b[j];
        }
        return c;
    }

    /**
     * Returns a copy of the input.
     */
    public final static char[] copyArray(char[] c) {
        return copyPrefix(c, c.length, c.length);
    }

    /**
     * Returns a new array of the given length holding the first chars of the input.
     */
    public final static char[] copyArrayWithLength(char[] c, int length) {
        // The new array has exactly length chars; length must not exceed c.length, or
        // System.arraycopy in copyPrefix throws IndexOutOfBoundsException.
        return copyPrefix(c, length, length);
    }

    private final static char[] copyPrefix(char[] c, int realLength, int targetLength) {
        char[] result = new char[targetLength];
        System.arraycopy(c, 0, result, 0, realLength);
        return result;
    }

    /**
     * Turns s into bytes; a null encoding uses the platform default charset, a charset the JVM
     * knows is used directly, and an unknown name is handled by the catch block.
     */
    public final static byte[] encodeString(String s, String encoding) {
        try {
            return encoding == null ? s.getBytes() : s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // Only reached when getBytes(encoding) threw, which the null branch cannot do, so
            // encoding is non-null here; the names are compared exactly, with case.
            if (encoding.equals("Cp895")) {
                return encodeCp895(s);
            } else if (encoding.equals("Cp620")) {
                return encodeCp620(s);
            } else {
                // Any other unknown name quietly falls back to the platform default charset
                // instead of failing.
                return s.getBytes();
            }
        }
    }

    /**
     * Copies the chars of s between from and to into a new array, starting at
     * index extra of that array.
     */
    public final static char[] stringToChars(String s, int from, int to, int extra) {
        char[] c = new char[to - from + extra];
        s.getChars(from, to, c, extra);
        return c;
    }

    /**
     * Fallback encoder: each char is replaced by the char its value indexes in cp895EncodeTable,
     * then the whole string is turned into bytes.
     */
    private final static byte[] encodeCp895(String s) {
        if (s == null) {
            return null;
        }
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            try {
                // The char value itself is the index; a value of 383 or more throws
                // IndexOutOfBoundsException, which is caught so that the char passes through
                // unchanged.
                c[i] = cp895EncodeTable[c[i]];
            } catch (IndexOutOfBoundsException e) {
            }
        }
        // The mapped chars are turned into bytes with the platform default charset, so the exact
        // bytes produced depend on that charset.
        return new String(c).getBytes();
    }

    /**
     * Fallback decoder: each byte in b from offset for length bytes becomes the char at that
     * unsigned index of cp895DecodeTable; offset + length must not exceed b.length.
     */
    private final static String decodeCp895(byte[] b, int offset, int length) {
        if (b == null) {
            return null;
        }
        char[] c = new char[length];
        int i = 0;
        int j = offset;
        while (i < length) {
            // Java bytes are signed, so adding 256 to negative values gives the unsigned index 0
            // to 255; for example byte -1 reads entry 255 and byte -128 reads entry 128.
            c[i] = cp895DecodeTable[b[j] < 0 ? b[j] + 256 : b[j]];
            i++;
            j++;
        }
        return new String(c);
    }

    // Fallback tables used when the JVM has no Cp620 charset.
    private static final char[] cp620DecodeTable;
    private static final char[] cp620EncodeTable;

    /**
     * Same scheme as encodeCp895, but this table has only 256 entries, so every char of 256 or
     * above is left unchanged.
     */
    private final static byte[] encodeCp620(String s) {
        if (s == null) {
            return null;
        }
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            try {
                // A char of 256 or more throws IndexOutOfBoundsException, which is swallowed,
                // leaving c[i] as it was.
                c[i] = cp620EncodeTable[c[i]];
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return new String(c).getBytes();
    }

    /**
     * Same scheme as decodeCp895, using cp620DecodeTable; offset + length must lie within b.
     */
    private final static String decodeCp620(byte[] b, int offset, int length) {
        if (b == null) {
            return null;
        }
        char[] c = new char[length];
        int i = 0;
        int j = offset;
        while (i < length) {
            // The signed byte becomes an unsigned index in 0 to 255, so every byte value has an
            // entry.
            c[i] = cp620DecodeTable[b[j] < 0 ? b[j] + 256 : b[j]];
            i++;
            j++;
        }
        return new String(c);
    }

    /**
     * Decodes the whole array; see decodeString for how a null or unknown encoding is handled.
     */
    public final static String decodeBytes(byte[] b, String encoding) {
        return decodeString(b, 0, b.length, encoding);
    }

    /**
     * ISO8859_1 turns each char from 0 to 255 into exactly one byte of the same value, so a string
     * holding the compressed bytes as chars gives back those bytes unchanged before
     * readShortMatrix inflates and parses them.
     */
    public final static short[][] parseShortMatrix(String encodedString) {
        return readShortMatrix(encodeString(encodedString, "ISO8859_1"));
    }

    /**
     * The input is zlib-compressed; after inflating, the layout is a row count, then for each row
     * its length followed by that many values, every number being 2 bytes read with
     * ByteUtils.readShort. Example: two rows, the first holding 1 and 2 and the second empty, take
     * 2 + 2 + 4 + 2 = 10 inflated bytes.
     */
    public final static short[][] readShortMatrix(byte[] data) {
        data = inflate(data);
        short[][] result = null;
        int pos = 0;
        // pos advances by exactly 2 after every read, so the layout has no padding or separators.
        int dim = ByteUtils.readShort(data, pos, 2);
        pos += 2;
        result = new short[dim][];
        for (int i = 0; i < result.length; i++) {
            // dim is reused to hold the length of the current row; a row length of 0 gives an
            // empty inner array.
            dim = ByteUtils.readShort(data, pos, 2);
            pos += 2;
            result[i] = new short[dim];
            for (int j = 0; j < result[i].length; j++) {
                short e = ByteUtils.readShort(data, pos, 2);
                pos += 2;
                result[i][j] = e;
            }
        }
        return result;
    }

    /**
     * Decompresses a zlib stream into a new byte array; truncated or corrupt input does not throw
     * here but returns whatever was inflated before the problem.
     */
    public final static byte[] inflate(byte[] data) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        // The output buffer starts at the compressed size and grows as needed, since inflated data
        // is usually larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        // Runs until the end of the zlib stream is reached, or until a stream that ends early
        // (such as empty data) has used up its input; both sides use the default zlib wrapper. A
        // DataFormatException ends the loop and keeps what was inflated so far.
        while (!decompresser.finished()) {
            try {
                int count = decompresser.inflate(buf);
                // A zero count with needsInput means all input was consumed without reaching the
                // end of the stream; without this break the loop would never end on truncated or
                // empty input.
                if (count == 0 && decompresser.needsInput()) {
                    break;
                }
                bos.write(buf, 0, count);
            } catch (DataFormatException e) {
                break;
            }
        }
        // Releases the Inflater's native memory; the object must not be used after this call.
        decompresser.end();
        try {
            // Closing a ByteArrayOutputStream has no effect and its contents remain readable
            // afterwards.
            bos.close();
        } catch (IOException e) {
        } // never happens
        return bos.toByteArray();
    }

    /**
     * Compresses the whole array at the highest level with a fresh 1024-byte scratch buffer;
     * inflate reverses it.
     */
    public final static byte[] deflate(byte[] data) {
        return deflateWithBuffer(data, 0, data.length, new byte[1024]);
    }

    /**
     * Compresses len bytes of data starting at off; buf is only scratch space whose contents are
     * overwritten, and it must have a nonzero length, or deflate returns 0 on every pass and the
     * loop never finishes.
     */
    public final static byte[] deflateWithBuffer(byte[] data, int off, int len, byte[] buf) {
        Deflater compresser = new Deflater();
        compresser.setLevel(Deflater.BEST_COMPRESSION);
        compresser.setInput(data, off, len);
        // finish() must come before the loop: it tells the Deflater that no more input follows, so
        // deflate drains everything and finished() eventually turns true.
        compresser.finish();
        // Sized to the input length as a starting guess; the stream grows if the compressed output
        // is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
        while (!compresser.finished()) {
            int count = compresser.deflate(buf);
            bos.write(buf, 0, count);
        }
        // Frees native compressor memory; the output already copied into bos is unaffected.
        compresser.end();
        try {
            bos.close();
        } catch (IOException e) {
        } // never happens
        return bos.toByteArray();
    }

    /**
     * Returns the first index at or after startPos where what occurs as a contiguous run in where,
     * or -1. Example: where "abcabd", what "abd", startPos 0: the match at 0 fails on 'c' against
     * 'd', scanning resumes at 1, and 3 is returned.
     */
    public final static int indexOfChars(char[] where, char[] what, int startPos) {
        if (startPos >= where.length) {
            // A start at or past the end never matches, except for the single case of an empty
            // where, an empty what and startPos 0, which returns 0; an empty what at startPos
            // equal to a nonzero length still gives -1.
            if (where.length == 0 && startPos == 0 && what.length == 0) {
                return 0;
            }
            return -1;
        }
        // A negative start is treated as 0, so callers may pass any int.
        if (startPos < 0) {
            startPos = 0;
        }
        // An empty pattern matches right at the (possibly clamped) start position.
        if (what.length == 0) {
            return startPos;
        }
        int i = startPos;
        // endLimit is the last index where a match of what could still fit; when what is longer
        // than where it is negative, so the first check returns -1.
        int endLimit = where.length - what.length;
        searchLoop:
        while (true) {
            // Fast skip to the next position whose char equals the first char of what.
            while (i <= endLimit && where[i] != what[0]) {
                i++;
            }
            if (i > endLimit) {
                return -1;
            }
            // j walks where from i + 1 and k walks what from 1 in step, so
            // where[i..i+what.length-1] is compared against all of what.
            for (int j = i + 1, end = j + what.length - 1, k = 1; j < end; j++, k++) {
                if (where[j] != what[k]) {
                    // On a mismatch the search restarts one past the current candidate, so the
                    // worst case costs about where.length times what.length comparisons.
                    i++;
                    continue searchLoop;
                }
            }
            return i;
        }
    }

    /**
     * Builds a new String from the head of chunk before offset, then newChunk, then the part of
     * chunk after offset + length; offset + length must not exceed chunk.length. Example: chunk
     * "hello", offset 1, length 3 and newChunk "EY" are meant to give "hEYo".
     */
    public final static String replaceRange(char chunk[], int offset, int length, char[] newChunk) {
        // Capacity is an upper bound, since the replaced length chars are removed.
        CharBuilder cb = new CharBuilder(chunk.length + newChunk.length);
        cb.appendCharRange(chunk, 0, offset);
        cb.appendCharArray(newChunk);
        // The last argument is the size of the tail: with chunk.length 5, offset 1 and length 3 it
        // is 5 - 3 - 1 = 1, and copying starts at index 4.
        cb.appendCharRange(chunk, offset + length, chunk.length - length - offset);
        return cb.toString();
    }

    /**
     * Returns the first len chars of q, clamped to the array: len 10 on a 3-char array gives all 3
     * chars, and len -2 gives "".
     */
    public final static String prefixString(char q[], int len) {
        if (len > q.length) {
            len = q.length;
        } else if (len < 0) {
            len = 0;
        }
        return new String(q, 0, len);
    }

    /**
     * Case-sensitive LIKE-style match of the whole searchString: '%' matches any run of chars,
     * including none, '_' matches exactly one char, and every other char matches only itself.
     * Example: "abc" against "a%c": 'a' matches, and then the '%' tries the suffixes "bc" (fails)
     * and "c" (matches) against "c".
     */
    public static boolean matchWildcard(String searchString, String wildcardString) {
        for (int i = 0; i < wildcardString.length(); i++) {
            char wc = wildcardString.charAt(i);
            // At the first '%' the rest of the pattern is matched recursively against every suffix
            // of searchString, so several '%' signs cause nested trials.
            if (wc == '%') {
                final String wildcardSubstring = wildcardString.substring(i + 1);
                // The suffixes start at i because every pattern char before i matched exactly one
                // search char, so both strings are aligned at i.
                int index = i;
                // The bound is <= rather than <, so the empty suffix is also tried, letting a
                // trailing '%' match nothing.
                while (index <= searchString.length()) {
                    if (matchWildcard(searchString.substring(index), wildcardSubstring)) {
                        return true;
                    }
                    index++;
                }
                // No suffix matched the remainder of the pattern, so the pattern cannot match
                // whatever '%' absorbs.
                return false;
            } else if (i >= searchString.length()) {
                return false;
            } else if (wc == '_' || wc == searchString.charAt(i)) {
                continue;
            } else {
                return false;
            }
        }
        // Reached only when the pattern has no '%'; every char matched one-to-one, and equal
        // lengths make sure no unmatched search chars remain.
        return searchString.length() == wildcardString.length();
    }

    /**
     * Returns a new array with the chars of q in reverse order; with endWithSpace set, trailing
     * spaces stay at the end and only the part before them is reversed. Example: "ab  " with
     * endWithSpace gives "ba  ", and without it gives "  ba".
     */
    public final static char[] reverse(char[] q, boolean endWithSpace) {
        char[] newQ = new char[q.length];
        int start = 0;
        if (endWithSpace) {
            int i = q.length - 1;
            // Finds the last non-space char; i is -1 when q is empty or all spaces.
            while (i >= 0 && q[i] == 0x20) {
                i--;
            }
            for (int j = i + 1; j < q.length; j++) {
                // Trailing spaces are copied in place at the end of the result.
                newQ[j] = 0x20;
            }
            // start is the last index of the part to reverse; -1 skips the reverse loop, so an
            // all-space input comes back as all spaces.
            start = i;
        } else {
            start = q.length - 1;
        }
        for (int i = 0; i <= start; i++) {
            // Mirrors positions 0 to start: char i lands at start - i.
            newQ[start - i] = q[i];
        }
        return newQ;
    }

    /**
     * Returns q repeated count times as a new array; for an empty q or a count of 1 or less q
     * itself is returned, not a copy, so a count of 0 does not give an empty array.
     */
    public final static char[] repeat(char q[], int count) {
        if (q.length == 0 || count <= 1) {
            return q;
        }
        // The result size is q.length times count; example "ab" with count 3 gives 6 chars,
        // "ababab".
        final char[] u = new char[q.length * count];
        int i = 0;
        int destPos = 0;
        while (i < count) {
            System.arraycopy(q, 0, u, destPos, q.length);
            i++;
            destPos += q.length;
        }
        return u;
    }

    /**
     * Replaces every non-overlapping occurrence of search, scanning from the left; a null
     * replacement deletes the matches. Example: data "aXbXc", search "X", replacement "YY" finds
     * positions 1 and 3 and gives "aYYbYYc".
     */
    public static final char[] replaceAll(char[] data, char[] search, char[] replacement) {
        int startPos = 0;
        // Every match moves startPos forward by at least 1, so there can be at most data.length
        // matches and this array cannot overflow.
        int[] positions = new int[data.length];
        int searchCount = 0;
        for (int i = 0; i < data.length; i++) {
            // The counter i only caps the number of iterations; the actual position comes from
            // indexOfChars.
            int position = indexOfChars(data, search, startPos);
            if (position < 0) {
                break;
            }
            positions[searchCount++] = position;
            // Skipping the whole match keeps matches from overlapping, and an empty search
            // advances by 1 so the loop still progresses. Example: data "ab", empty search and
            // replacement "X" record positions 0 and 1 and give "XaXb".
            startPos = position + (search.length == 0 ? 1 : search.length);
            // A start past the end can never match, so the search stops here.
            if (startPos > data.length) {
                break;
            }
        }
        // With nothing found the input array itself is returned, not a copy.
        if (searchCount == 0) {
            return data;
        }
        // Each match changes the length by the replacement length minus the search length; for
        // "aXbXc" with "YY" that is 5 + (2 - 1) * 2 = 7.
        int newSize = data.length + ((replacement == null ? 0 : replacement.length) - search.length) * searchCount;
        char[] newBuffer = new char[newSize];
        int cpos = 0;
        int newDataPos = 0;
        for (int i = 0; i < searchCount; i++) {
            // Copies the unmatched chars between the end of the previous match and this one; an
            // empty gap is skipped.
            if (cpos != positions[i]) {
                System.arraycopy(data, cpos, newBuffer, newDataPos, positions[i] - cpos);
                newDataPos += positions[i] - cpos;
            }
            // cpos moves past the matched chars, so they are never copied to the output.
            cpos = positions[i] + search.length;
            if (replacement != null && replacement.length > 0) {
                System.arraycopy(replacement, 0, newBuffer, newDataPos, replacement.length);
                newDataPos += replacement.length;
            }
        }
        // Copies whatever follows the last match.
        if (cpos < data.length) {
            System.arraycopy(data, cpos, newBuffer, newDataPos, data.length - cpos);
            newDataPos += data.length - cpos;
        }
        // Produces a fresh array holding exactly the newDataPos chars that were written.
        return copyArrayWithLength(newBuffer, newDataPos);
    }

    /**
     * Returns the last len chars of q, clamped: q "abcde" with len 2 gives position 3 and "de",
     * len 9 gives the whole array, and a negative len gives "".
     */
    public final static String suffixString(char q[], int len) {
        int qLength = 0;
        int position = 0;
        position = q.length - len;
        qLength = len;
        // Clamp the requested suffix to the array bounds
        if (position > q.length) {
            // A negative len puts position past the end, so nothing is taken.
            position = 0;
            qLength = 0;
        } else if (position < 0) {
            // A len longer than the array makes position negative, so the whole array is taken.
            position = 0;
            qLength = q.length;
        }
        return new String(q, position, qLength);
    }

    /**
     * Decodes length bytes of data from offset after dropping trailing 0x20 bytes; leading spaces
     * are kept.
     */
    public final static String decodeTrimmedRight(byte[] data, int offset, int length, String encoding) {
        int i = length - 1;
        while (i >= 0 && data[offset + i] == 0x20) {
            i--;
        }
        // Converts the last kept index into a count; for example "ab  " gives i = 1 after the scan
        // and a count of 2.
        i++;
        if (i == 0) {
            // An empty or all-space range returns "" without calling the decoder.
            return "";
        }
        return decodeString(data, offset, i, encoding);
    }

    /**
     * Whole-array form of decodeTrimmedRight: only trailing spaces are removed.
     */
    public final static String decodeTrimmed(byte[] data, String encoding) {
        return decodeTrimmedRight(data, 0, data.length, encoding);
    }

    /**
     * Formats number right-aligned into exactly width chars with afterPoint decimals, padding with
     * leading spaces and trailing zeros. Example: 12.5 with width 8 and afterPoint 2 gives "
     * 12.50". Extra decimals are cut, not rounded: 1.234 with width 5 and afterPoint 1 gives "
     * 1.2". If the integer part does not fit, the whole field is '*'.
     */
    public final static String formatFixedWidth(Number number, int width, int afterPoint) {
        // The digits come from toString, so any sign, or anything else it prints before the point,
        // is counted as part of the integer part.
        final String x = number.toString();
        final int i = x.indexOf('.');
        int beforePoint = 0;
        int realAfterPoint = 0;
        if (i < 0) {
            beforePoint = x.length();
            realAfterPoint = 0;
        } else {
            // beforePoint counts the chars before the '.', and realAfterPoint counts those after
            // it.
            beforePoint = i;
            realAfterPoint = x.length() - i - 1;
        }
        // The leading pad is the width left after the integer part, the requested decimals and the
        // point if any; for "12.5" with width 8 and afterPoint 2 this is 8 - 2 - 2 - 1 = 3.
        final int beforeSpaces = width - afterPoint - beforePoint - (afterPoint > 0 ? 1 : 0);
        // How many zeros must be appended to reach afterPoint decimals; it is negative when
        // toString gives more decimals, and the zero loop then adds none.
        final int afterZeros = afterPoint - realAfterPoint;
        // The buffer is exactly width bytes, so any write past it throws and is caught below,
        // which cuts the output at width.
        final byte[] u = new byte[width];
        int j = 0;
        int k = 0;
        // An integer part too wide for the field fills every position with '*' rather than
        // printing wrong digits.
        if (beforeSpaces < 0) {
            for (k = 0; k < width; k++) {
                u[k] = (byte) '*';
            }
        } else {
            // Writes that run past the width end the formatting early
            try {
                k = 0;
                while (k < beforeSpaces) {
                    u[j++] = (byte) ' ';
                    k++;
                }
                k = 0;
                while (k < beforePoint) {
                    u[j++] = (byte) x.charAt(k++);
                }
                // The point is always written; when afterPoint is 0 it lands just past the width,
                // so the write throws and the output is the padded integer alone, for example "
                // 42" for 42 with width 4.
                u[j++] = (byte) '.';
                // k moves past the '.' in x so that the next loop copies only the decimal digits;
                // with no '.', k is already past the end and the loop copies nothing.
                k++;
                while (k < x.length()) {
                    u[j++] = (byte) x.charAt(k++);
                }
                k = 0;
                while (k < afterZeros) {
                    u[j++] = (byte) '0';
                    k++;
                }
            } catch (Exception e) {
            }
        }
        // The bytes are decoded with the platform default charset; all of them are ASCII digits,
        // spaces, '.', '*' or chars taken from toString.
        return new String(u);
    }

    /**
     * Decodes length bytes of data from offset with 0x20 bytes removed from both ends. Example: "
     * ab " gives p = 2, newLength 3, and then 2 bytes, "ab", are decoded.
     */
    public final static String decodeTrimmedRange(byte[] data, int offset, int length, String encoding) {
        int p = 0;
        // The empty loop body is deliberate: p ends as the number of leading spaces, capped at
        // length.
        for (p = 0; p < length && data[p + offset] == 0x20; p++) {
        }
        int newLength = length - p;
        // An empty or all-space range returns "" and skips the trailing scan.
        if (newLength == 0) {
            return "";
        }
        int offset2 = offset + p;
        int i = newLength - 1;
        while (i >= 0 && data[offset2 + i] == 0x20) {
            i--;
        }
        i++;
        // At least one non-space byte exists here, so i is at least 1.
        return decodeString(data, offset2, i, encoding);
    }

    /**
     * Decodes length bytes from offset; a null encoding uses the platform default charset, a known
     * charset is used directly, Cp895 and Cp620 fall back to the tables, and any other unknown
     * name falls back to the default charset.
     */
    public final static String decodeString(byte[] bytes, int offset, int length, String encoding) {
        try {
            return encoding == null ? new String(bytes, offset, length) : new String(bytes, offset, length, encoding);
        } catch (UnsupportedEncodingException e) {
            // encoding is non-null here, because the null branch cannot throw
            // UnsupportedEncodingException; the names are compared exactly, with case.
            if (encoding.equals("Cp895")) {
                return decodeCp895(bytes, offset, length);
            } else if (encoding.equals("Cp620")) {
                return decodeCp620(bytes, offset, length);
            } else {
                return new String(bytes, offset, length);
            }
        }
    }

    static {
        cp895DecodeTable = new char[256];
        cp895DecodeTable[1] = 0x0001;
        cp895DecodeTable[2] = 0x0002;
        cp895DecodeTable[3] = 0x0003;
        cp895DecodeTable[4] = 0x0004;
        cp895DecodeTable[5] = 0x0005;
        cp895DecodeTable[6] = 0x0006;
        cp895DecodeTable[7] = 0x0007;
        cp895DecodeTable[8] = 0x0008;
        cp895DecodeTable[9] = 0x0009;
        cp895DecodeTable[10] = 0x000a;
        cp895DecodeTable[11] = 0x000b;
        cp895DecodeTable[12] = 0x000c;
        cp895DecodeTable[13] = 0x000d;
        cp895DecodeTable[14] = 0x000e;
        cp895DecodeTable[15] = 0x000f;
        cp895DecodeTable[16] = 0x0010;
        cp895DecodeTable[17] = 0x0011;
        cp895DecodeTable[18] = 0x0012;
        cp895DecodeTable[19] = 0x0013;
        cp895DecodeTable[20] = 0x0014;
        cp895DecodeTable[21] = 0x0015;
        cp895DecodeTable[22] = 0x0016;
        cp895DecodeTable[23] = 0x0017;
        cp895DecodeTable[24] = 0x0018;
        cp895DecodeTable[25] = 0x0019;
        cp895DecodeTable[26] = 0x001a;
        cp895DecodeTable[27] = 0x001b;
        cp895DecodeTable[28] = 0x001c;
        cp895DecodeTable[29] = 0x001d;
        cp895DecodeTable[30] = 0x001e;
        cp895DecodeTable[31] = 0x001f;
        cp895DecodeTable[32] = 0x0020;
        cp895DecodeTable[33] = 0x0021;
        cp895DecodeTable[34] = 0x0022;
        cp895DecodeTable[35] = 0x0023;
        cp895DecodeTable[36] = 0x0024;
        cp895DecodeTable[37] = 0x0025;
        cp895DecodeTable[38] = 0x0026;
        cp895DecodeTable[39] = 0x0027;
        cp895DecodeTable[40] = 0x0028;
        cp895DecodeTable[41] = 0x0029;
        cp895DecodeTable[42] = 0x002a;
        cp895DecodeTable[43] = 0x002b;
        cp895DecodeTable[44] = 0x002c;
        cp895DecodeTable[45] = 0x002d;
        cp895DecodeTable[46] = 0x002e;
        cp895DecodeTable[47] = 0x002f;
        cp895DecodeTable[48] = 0x0030;
        cp895DecodeTable[49] = 0x0031;
        cp895DecodeTable[50] = 0x0032;
        cp895DecodeTable[51] = 0x0033;
        cp895DecodeTable[52] = 0x0034;
        cp895DecodeTable[53] = 0x0035;
        cp895DecodeTable[54] = 0x0036;
        cp895DecodeTable[55] = 0x0037;
        cp895DecodeTable[56] = 0x0038;
        cp895DecodeTable[57] = 0x0039;
        cp895DecodeTable[58] = 0x003a;
        cp895DecodeTable[59] = 0x003b;
        cp895DecodeTable[60] = 0x003c;
        cp895DecodeTable[61] = 0x003d;
        cp895DecodeTable[62] = 0x003e;
        cp895DecodeTable[63] = 0x003f;
        cp895DecodeTable[64] = 0x0040;
        cp895DecodeTable[65] = 0x0041;
        cp895DecodeTable[66] = 0x0042;
        cp895DecodeTable[67] = 0x0043;
        cp895DecodeTable[68] = 0x0044;
        cp895DecodeTable[69] = 0x0045;
        cp895DecodeTable[70] = 0x0046;
        cp895DecodeTable[71] = 0x0047;
        cp895DecodeTable[72] = 0x0048;
        cp895DecodeTable[73] = 0x0049;
        cp895DecodeTable[74] = 0x004a;
        cp895DecodeTable[75] = 0x004b;
        cp895DecodeTable[76] = 0x004c;
        cp895DecodeTable[77] = 0x004d;
        cp895DecodeTable[78] = 0x004e;
        cp895DecodeTable[79] = 0x004f;
        cp895DecodeTable[80] = 0x0050;
        cp895DecodeTable[81] = 0x0051;
        cp895DecodeTable[82] = 0x0052;
        cp895DecodeTable[83] = 0x0053;
        cp895DecodeTable[84] = 0x0054;
        cp895DecodeTable[85] = 0x0055;
        cp895DecodeTable[86] = 0x0056;
        cp895DecodeTable[87] = 0x0057;
        cp895DecodeTable[88] = 0x0058;
        cp895DecodeTable[89] = 0x0059;
        cp895DecodeTable[90] = 0x005a;
        cp895DecodeTable[91] = 0x005b;
        cp895DecodeTable[92] = 0x005c;
        cp895DecodeTable[93] = 0x005d;
        cp895DecodeTable[94] = 0x005e;
        cp895DecodeTable[95] = 0x005f;
        cp895DecodeTable[96] = 0x0060;
        cp895DecodeTable[97] = 0x0061;
        cp895DecodeTable[98] = 0x0062;
        cp895DecodeTable[99] = 0x0063;
        cp895DecodeTable[100] = 0x0064;
        cp895DecodeTable[101] = 0x0065;
        cp895DecodeTable[102] = 0x0066;
        cp895DecodeTable[103] = 0x0067;
        cp895DecodeTable[104] = 0x0068;
        cp895DecodeTable[105] = 0x0069;
        cp895DecodeTable[106] = 0x006a;
        cp895DecodeTable[107] = 0x006b;
        cp895DecodeTable[108] = 0x006c;
        cp895DecodeTable[109] = 0x006d;
        cp895DecodeTable[110] = 0x006e;
        cp895DecodeTable[111] = 0x006f;
        cp895DecodeTable[112] = 0x0070;
        cp895DecodeTable[113] = 0x0071;
        cp895DecodeTable[114] = 0x0072;
        cp895DecodeTable[115] = 0x0073;
        cp895DecodeTable[116] = 0x0074;
        cp895DecodeTable[117] = 0x0075;
        cp895DecodeTable[118] = 0x0076;
        cp895DecodeTable[119] = 0x0077;
        cp895DecodeTable[120] = 0x0078;
        cp895DecodeTable[121] = 0x0079;
        cp895DecodeTable[122] = 0x007a;
        cp895DecodeTable[123] = 0x007b;
        cp895DecodeTable[124] = 0x007c;
        cp895DecodeTable[125] = 0x007d;
        cp895DecodeTable[126] = 0x007e;
        cp895DecodeTable[127] = 0x007f;
        // From index 128 on the values differ from the indices, and some values occur at more than
        // one index (0x00bb at 174 and 187, for example), so two different bytes can decode to the
        // same char.
        cp895DecodeTable[128] = 0x010c;
        cp895DecodeTable[129] = 0x00fc;
        cp895DecodeTable[130] = 0x00e9;
        cp895DecodeTable[131] = 0x010f;
        cp895DecodeTable[132] = 0x00e4;
        cp895DecodeTable[133] = 0x010e;
        cp895DecodeTable[134] = 0x0164;
        cp895DecodeTable[135] = 0x010d;
        cp895DecodeTable[136] = 0x011b;
        cp895DecodeTable[137] = 0x011a;
        cp895DecodeTable[138] = 0x0139;
        cp895DecodeTable[139] = 0x00cd;
        cp895DecodeTable[140] = 0x013e;
        cp895DecodeTable[141] = 0x013a;
        cp895DecodeTable[142] = 0x00c4;
        cp895DecodeTable[143] = 0x00c1;
        cp895DecodeTable[144] = 0x00c9;
        cp895DecodeTable[145] = 0x017e;
        cp895DecodeTable[146] = 0x017d;
        cp895DecodeTable[147] = 0x00f4;
        cp895DecodeTable[148] = 0x00f6;
        cp895DecodeTable[149] = 0x00d3;
        cp895DecodeTable[150] = 0x016f;
        cp895DecodeTable[151] = 0x00da;
        cp895DecodeTable[152] = 0x00fd;
        cp895DecodeTable[153] = 0x00d6;
        cp895DecodeTable[154] = 0x00dc;
        cp895DecodeTable[155] = 0x0160;
        cp895DecodeTable[156] = 0x013d;
        cp895DecodeTable[157] = 0x00dd;
        cp895DecodeTable[158] = 0x0158;
        cp895DecodeTable[159] = 0x0165;
        cp895DecodeTable[160] = 0x00e1;
        cp895DecodeTable[161] = 0x00ed;
        cp895DecodeTable[162] = 0x00f3;
        cp895DecodeTable[163] = 0x00fa;
        cp895DecodeTable[164] = 0x0148;
        cp895DecodeTable[165] = 0x0147;
        cp895DecodeTable[166] = 0x016e;
        cp895DecodeTable[167] = 0x00d4;
        cp895DecodeTable[168] = 0x0161;
        cp895DecodeTable[169] = 0x0159;
        cp895DecodeTable[170] = 0x0155;
        cp895DecodeTable[171] = 0x0154;
        cp895DecodeTable[172] = 0x00bd;
        cp895DecodeTable[173] = 0x00a7;
        cp895DecodeTable[174] = 0x00bb;
        cp895DecodeTable[175] = 0x00ab;
        cp895DecodeTable[176] = 0x00b0;
        cp895DecodeTable[177] = 0x00b1;
        cp895DecodeTable[178] = 0x00b2;
        cp895DecodeTable[179] = 0x00b3;
        cp895DecodeTable[180] = 0x00b4;
        cp895DecodeTable[181] = 0x00b5;
        cp895DecodeTable[182] = 0x00b6;
        cp895DecodeTable[183] = 0x00b7;
        cp895DecodeTable[184] = 0x00b8;
        cp895DecodeTable[185] = 0x00b9;
        cp895DecodeTable[186] = 0x00ba;
        cp895DecodeTable[187] = 0x00bb;
        cp895DecodeTable[188] = 0x00bc;
        cp895DecodeTable[189] = 0x00bd;
        cp895DecodeTable[190] = 0x00be;
        cp895DecodeTable[191] = 0x00bf;
        cp895DecodeTable[192] = 0x00c0;
        cp895DecodeTable[193] = 0x00c1;
        cp895DecodeTable[194] = 0x00c2;
        cp895DecodeTable[195] = 0x00c3;
        cp895DecodeTable[196] = 0x00c4;
        cp895DecodeTable[197] = 0x00c5;
        cp895DecodeTable[198] = 0x00c6;
        cp895DecodeTable[199] = 0x00c7;
        cp895DecodeTable[200] = 0x00c8;
        cp895DecodeTable[201] = 0x00c9;
        cp895DecodeTable[202] = 0x00ca;
        cp895DecodeTable[203] = 0x00cb;
        cp895DecodeTable[204] = 0x00cc;
        cp895DecodeTable[205] = 0x00cd;
        cp895DecodeTable[206] = 0x00ce;
        cp895DecodeTable[207] = 0x00cf;
        cp895DecodeTable[208] = 0x00d0;
        cp895DecodeTable[209] = 0x00d1;
        cp895DecodeTable[210] = 0x00d2;
        cp895DecodeTable[211] = 0x00d3;
        cp895DecodeTable[212] = 0x00d4;
        cp895DecodeTable[213] = 0x00d5;
        cp895DecodeTable[214] = 0x00d6;
        cp895DecodeTable[215] = 0x00d7;
        cp895DecodeTable[216] = 0x00d8;
        cp895DecodeTable[217] = 0x00d9;
        cp895DecodeTable[218] = 0x00da;
        cp895DecodeTable[219] = 0x00db;
        cp895DecodeTable[220] = 0x00dc;
        cp895DecodeTable[221] = 0x00dd;
        cp895DecodeTable[222] = 0x00de;
        cp895DecodeTable[223] = 0x00df;
        cp895DecodeTable[224] = 0x00e0;
        cp895DecodeTable[225] = 0x00df;
        cp895DecodeTable[226] = 0x00e2;
        cp895DecodeTable[227] = 0x00e3;
        cp895DecodeTable[228] = 0x00e4;
        cp895DecodeTable[229] = 0x00e5;
        cp895DecodeTable[230] = 0x00b5;
        cp895DecodeTable[231] = 0x00e7;
        cp895DecodeTable[232] = 0x00e8;
        cp895DecodeTable[233] = 0x00e9;
        cp895DecodeTable[234] = 0x00ea;
        cp895DecodeTable[235] = 0x00eb;
        cp895DecodeTable[236] = 0x00ec;
        cp895DecodeTable[237] = 0x00ed;
        cp895DecodeTable[238] = 0x00ee;
        cp895DecodeTable[239] = 0x00ef;
        cp895DecodeTable[240] = 0x00f0;
        cp895DecodeTable[241] = 0x00b1;
        cp895DecodeTable[242] = 0x00f2;
        cp895DecodeTable[243] = 0x00f3;
        cp895DecodeTable[244] = 0x00f4;
        cp895DecodeTable[245] = 0x00f5;
        cp895DecodeTable[246] = 0x00f7;
        cp895DecodeTable[247] = 0x00f7;
        cp895DecodeTable[248] = 0x00b0;
        cp895DecodeTable[249] = 0x00f9;
        cp895DecodeTable[250] = 0x00b7;
        cp895DecodeTable[251] = 0x00fb;
        cp895DecodeTable[252] = 0x00fc;
        cp895DecodeTable[253] = 0x00b2;
        cp895DecodeTable[254] = 0x00fe;
        cp895DecodeTable[255] = 0x00ff;
    }

    static {
        cp895EncodeTable = new char[256 + 127];
        cp895EncodeTable[1] = 0x0001;
        cp895EncodeTable[2] = 0x0002;
        cp895EncodeTable[3] = 0x0003;
        cp895EncodeTable[4] = 0x0004;
        cp895EncodeTable[5] = 0x0005;
        cp895EncodeTable[6] = 0x0006;
        cp895EncodeTable[7] = 0x0007;
        cp895EncodeTable[8] = 0x0008;
        cp895EncodeTable[9] = 0x0009;
        cp895EncodeTable[10] = 0x000a;
        cp895EncodeTable[11] = 0x000b;
        cp895EncodeTable[12] = 0x000c;
        cp895EncodeTable[13] = 0x000d;
        cp895EncodeTable[14] = 0x000e;
        cp895EncodeTable[15] = 0x000f;
        cp895EncodeTable[16] = 0x0010;
        cp895EncodeTable[17] = 0x0011;
        cp895EncodeTable[18] = 0x0012;
        cp895EncodeTable[19] = 0x0013;
        cp895EncodeTable[20] = 0x0014;
        cp895EncodeTable[21] = 0x0015;
        cp895EncodeTable[22] = 0x0016;
        cp895EncodeTable[23] = 0x0017;
        cp895EncodeTable[24] = 0x0018;
        cp895EncodeTable[25] = 0x0019;
        cp895EncodeTable[26] = 0x001a;
        cp895EncodeTable[27] = 0x001b;
        cp895EncodeTable[28] = 0x001c;
        cp895EncodeTable[29] = 0x001d;
        cp895EncodeTable[30] = 0x001e;
        cp895EncodeTable[31] = 0x001f;
        cp895EncodeTable[32] = 0x0020;
        cp895EncodeTable[33] = 0x0021;
        cp895EncodeTable[34] = 0x0022;
        cp895EncodeTable[35] = 0x0023;
        cp895EncodeTable[36] = 0x0024;
        cp895EncodeTable[37] = 0x0025;
        cp895EncodeTable[38] = 0x0026;
        cp895EncodeTable[39] = 0x0027;
        cp895EncodeTable[40] = 0x0028;
        cp895EncodeTable[41] = 0x0029;
        cp895EncodeTable[42] = 0x002a;
        cp895EncodeTable[43] = 0x002b;
        cp895EncodeTable[44] = 0x002c;
        cp895EncodeTable[45] = 0x002d;
        cp895EncodeTable[46] = 0x002e;
        cp895EncodeTable[47] = 0x002f;
        cp895EncodeTable[48] = 0x0030;
        cp895EncodeTable[49] = 0x0031;
        cp895EncodeTable[50] = 0x0032;
        cp895EncodeTable[51] = 0x0033;
        cp895EncodeTable[52] = 0x0034;
        cp895EncodeTable[53] = 0x0035;
        cp895EncodeTable[54] = 0x0036;
        cp895EncodeTable[55] = 0x0037;
        cp895EncodeTable[56] = 0x0038;
        cp895EncodeTable[57] = 0x0039;
        cp895EncodeTable[58] = 0x003a;
        cp895EncodeTable[59] = 0x003b;
        cp895EncodeTable[60] = 0x003c;
        cp895EncodeTable[61] = 0x003d;
        cp895EncodeTable[62] = 0x003e;
        cp895EncodeTable[63] = 0x003f;
        cp895EncodeTable[64] = 0x0040;
        cp895EncodeTable[65] = 0x0041;
        cp895EncodeTable[66] = 0x0042;
        cp895EncodeTable[67] = 0x0043;
        cp895EncodeTable[68] = 0x0044;
        cp895EncodeTable[69] = 0x0045;
        cp895EncodeTable[70] = 0x0046;
        cp895EncodeTable[71] = 0x0047;
        cp895EncodeTable[72] = 0x0048;
        cp895EncodeTable[73] = 0x0049;
        cp895EncodeTable[74] = 0x004a;
        cp895EncodeTable[75] = 0x004b;
        cp895EncodeTable[76] = 0x004c;
        cp895EncodeTable[77] = 0x004d;
        cp895EncodeTable[78] = 0x004e;
        cp895EncodeTable[79] = 0x004f;
        cp895EncodeTable[80] = 0x0050;
        cp895EncodeTable[81] = 0x0051;
        cp895EncodeTable[82] = 0x0052;
        cp895EncodeTable[83] = 0x0053;
        cp895EncodeTable[84] = 0x0054;
        cp895EncodeTable[85] = 0x0055;
        cp895EncodeTable[86] = 0x0056;
        cp895EncodeTable[87] = 0x0057;
        cp895EncodeTable[88] = 0x0058;
        cp895EncodeTable[89] = 0x0059;
        cp895EncodeTable[90] = 0x005a;
        cp895EncodeTable[91] = 0x005b;
        cp895EncodeTable[92] = 0x005c;
        cp895EncodeTable[93] = 0x005d;
        cp895EncodeTable[94] = 0x005e;
        cp895EncodeTable[95] = 0x005f;
        cp895EncodeTable[96] = 0x0060;
        cp895EncodeTable[97] = 0x0061;
        cp895EncodeTable[98] = 0x0062;
        cp895EncodeTable[99] = 0x0063;
        cp895EncodeTable[100] = 0x0064;
        cp895EncodeTable[101] = 0x0065;
        cp895EncodeTable[102] = 0x0066;
        cp895EncodeTable[103] = 0x0067;
        cp895EncodeTable[104] = 0x0068;
        cp895EncodeTable[105] = 0x0069;
        cp895EncodeTable[106] = 0x006a;
        cp895EncodeTable[107] = 0x006b;
        cp895EncodeTable[108] = 0x006c;
        cp895EncodeTable[109] = 0x006d;
        cp895EncodeTable[110] = 0x006e;
        cp895EncodeTable[111] = 0x006f;
        cp895EncodeTable[112] = 0x0070;
        cp895EncodeTable[113] = 0x0071;
        cp895EncodeTable[114] = 0x0072;
        cp895EncodeTable[115] = 0x0073;
        cp895EncodeTable[116] = 0x0074;
        cp895EncodeTable[117] = 0x0075;
        cp895EncodeTable[118] = 0x0076;
        cp895EncodeTable[119] = 0x0077;
        cp895EncodeTable[120] = 0x0078;
        cp895EncodeTable[121] = 0x0079;
        cp895EncodeTable[122] = 0x007a;
        cp895EncodeTable[123] = 0x007b;
        cp895EncodeTable[124] = 0x007c;
        cp895EncodeTable[125] = 0x007d;
        cp895EncodeTable[126] = 0x007e;
        cp895EncodeTable[127] = 0x007f;
        // This block sets the entries for chars 128 to 255, written as 128 plus an offset.
        cp895EncodeTable[128 + 0] = 0x0080;
        cp895EncodeTable[128 + 1] = 0x0081;
        cp895EncodeTable[128 + 2] = 0x0082;
        cp895EncodeTable[128 + 3] = 0x0083;
        cp895EncodeTable[128 + 4] = 0x0084;
        cp895EncodeTable[128 + 5] = 0x0085;
        cp895EncodeTable[128 + 6] = 0x0086;
        cp895EncodeTable[128 + 7] = 0x0087;
        cp895EncodeTable[128 + 8] = 0x0088;
        cp895EncodeTable[128 + 9] = 0x0089;
        cp895EncodeTable[128 + 10] = 0x008a;
        cp895EncodeTable[128 + 11] = 0x008b;
        cp895EncodeTable[128 + 12] = 0x008c;
        cp895EncodeTable[128 + 13] = 0x008d;
        cp895EncodeTable[128 + 14] = 0x008e;
        cp895EncodeTable[128 + 15] = 0x008f;
        cp895EncodeTable[128 + 16] = 0x0090;
        cp895EncodeTable[128 + 17] = 0x0091;
        cp895EncodeTable[128 + 18] = 0x0092;
        cp895EncodeTable[128 + 19] = 0x0093;
        cp895EncodeTable[128 + 20] = 0x0094;
        cp895EncodeTable[128 + 21] = 0x0095;
        cp895EncodeTable[128 + 22] = 0x0096;
        cp895EncodeTable[128 + 23] = 0x0097;
        cp895EncodeTable[128 + 24] = 0x0098;
        cp895EncodeTable[128 + 25] = 0x0099;
        cp895EncodeTable[128 + 26] = 0x009a;
        cp895EncodeTable[128 + 27] = 0x009b;
        cp895EncodeTable[128 + 28] = 0x009c;
        cp895EncodeTable[128 + 29] = 0x009d;
        cp895EncodeTable[128 + 30] = 0x009e;
        cp895EncodeTable[128 + 31] = 0x009f;
        cp895EncodeTable[128 + 32] = 0x00a0;
        cp895EncodeTable[128 + 33] = 0x00a1;
        cp895EncodeTable[128 + 34] = 0x00a2;
        cp895EncodeTable[128 + 35] = 0x00a3;
        cp895EncodeTable[128 + 36] = 0x00A4;
        cp895EncodeTable[128 + 37] = 0x00A5;
        cp895EncodeTable[128 + 38] = 0x00A6;
        cp895EncodeTable[128 + 39] = 0x00AD;
        cp895EncodeTable[128 + 40] = 0x00A8;
        cp895EncodeTable[128 + 41] = 0x00A9;
        cp895EncodeTable[128 + 42] = 0x00AA;
        cp895EncodeTable[128 + 43] = 0x00AF;
        cp895EncodeTable[128 + 44] = 0x00AC;
        cp895EncodeTable[128 + 45] = 0x00AD;
        cp895EncodeTable[128 + 46] = 0x00AE;
        cp895EncodeTable[128 + 47] = 0x00AF;
        cp895EncodeTable[128 + 48] = 0x00f8;
        cp895EncodeTable[128 + 49] = 0x00f1;
        cp895EncodeTable[128 + 50] = 0x00fd;
        cp895EncodeTable[128 + 51] = 0x00b3;
        cp895EncodeTable[128 + 52] = 0x00b4;
        cp895EncodeTable[128 + 53] = 0x00e6;
        cp895EncodeTable[128 + 54] = 0x00b6;
        cp895EncodeTable[128 + 55] = 0x00fa;
        cp895EncodeTable[128 + 56] = 0x00b8;
        cp895EncodeTable[128 + 57] = 0x00b9;
        cp895EncodeTable[128 + 58] = 0x00ba;
        cp895EncodeTable[128 + 59] = 0x00bb;
        cp895EncodeTable[128 + 60] = 0x00bc;
        cp895EncodeTable[128 + 61] = 0x00bd;
        cp895EncodeTable[128 + 62] = 0x00be;
        cp895EncodeTable[128 + 63] = 0x00bf;
        cp895EncodeTable[128 + 64] = 0x00c0;
        cp895EncodeTable[128 + 65] = 0x00c1;
        cp895EncodeTable[128 + 66] = 0x00c2;
        cp895EncodeTable[128 + 67] = 0x00C3;
        cp895EncodeTable[128 + 68] = 0x00C4;
        cp895EncodeTable[128 + 69] = 0x00c5;
        cp895EncodeTable[128 + 70] = 0x00C6;
        cp895EncodeTable[128 + 71] = 0x00c7;
        cp895EncodeTable[128 + 72] = 0x00c8;
        cp895EncodeTable[128 + 73] = 0x00C9;
        cp895EncodeTable[128 + 74] = 0x00ca;
        cp895EncodeTable[128 + 75] = 0x00CB;
        cp895EncodeTable[128 + 76] = 0x00cc;
        cp895EncodeTable[128 + 77] = 0x00CD;
        cp895EncodeTable[128 + 78] = 0x00ce;
        cp895EncodeTable[128 + 79] = 0x00CF;
        cp895EncodeTable[128 + 80] = 0x00D0;
        cp895EncodeTable[128 + 81] = 0x00D1;
        cp895EncodeTable[128 + 82] = 0x00D2;
        cp895EncodeTable[128 + 83] = 0x00d3;
        cp895EncodeTable[128 + 84] = 0x00D4;
        cp895EncodeTable[128 + 85] = 0x00D5;
        cp895EncodeTable[128 + 86] = 0x00D6;
        cp895EncodeTable[128 + 87] = 0x00D7;
        cp895EncodeTable[128 + 88] = 0x00D8;
        cp895EncodeTable[128 + 89] = 0x00D9;
        cp895EncodeTable[128 + 90] = 0x00da;
        cp895EncodeTable[128 + 91] = 0x00DB;
        cp895EncodeTable[128 + 92] = 0x00DC;
        cp895EncodeTable[128 + 93] = 0x00DD;
        cp895EncodeTable[128 + 94] = 0x00de;
        cp895EncodeTable[128 + 95] = 0x00e1;
        cp895EncodeTable[128 + 96] = 0x00e0;
        cp895EncodeTable[128 + 97] = 0x00A0;
        cp895EncodeTable[128 + 98] = 0x00e2;
        cp895EncodeTable[128 + 99] = 0x00e3;
        cp895EncodeTable[128 + 100] = 0x00e4;
        cp895EncodeTable[128 + 101] = 0x00e5;
        cp895EncodeTable[128 + 102] = 0x00e6;
        cp895EncodeTable[128 + 103] = 0x00e7;
        cp895EncodeTable[128 + 104] = 0x00e8;
        cp895EncodeTable[128 + 105] = 0x00e9;
        cp895EncodeTable[128 + 106] = 0x00ea;
        cp895EncodeTable[128 + 107] = 0x00eb;
        cp895EncodeTable[128 + 108] = 0x00ec;
        cp895EncodeTable[128 + 109] = 0x00ed;
        cp895EncodeTable[128 + 110] = 0x00ee;
        cp895EncodeTable[128 + 111] = 0x00ef;
        cp895EncodeTable[128 + 112] = 0x00f0;
        cp895EncodeTable[128 + 113] = 0x00f1;
        cp895EncodeTable[128 + 114] = 0x00f2;
        cp895EncodeTable[128 + 115] = 0x00f3;
        cp895EncodeTable[128 + 116] = 0x00f4;
        cp895EncodeTable[128 + 117] = 0x00f5;
        cp895EncodeTable[128 + 118] = 0x0094;
        cp895EncodeTable[128 + 119] = 0x00f7;
        cp895EncodeTable[128 + 120] = 0x00f8;
        cp895EncodeTable[128 + 121] = 0x00f9;
        cp895EncodeTable[128 + 122] = 0x00A3;
        cp895EncodeTable[128 + 123] = 0x00fb;
        cp895EncodeTable[128 + 124] = 0x00fc;
        cp895EncodeTable[128 + 125] = 0x0098;
        cp895EncodeTable[128 + 126] = 0x00fe;
        cp895EncodeTable[128 + 127] = 0x00ff;
        // This block sets the entries for chars 256 to 382, the highest index the 383-entry table
        // holds.
        cp895EncodeTable[256 + 0] = 0x0100;
        cp895EncodeTable[256 + 1] = 0x0101;
        cp895EncodeTable[256 + 2] = 0x0102;
        cp895EncodeTable[256 + 3] = 0x0103;
        cp895EncodeTable[256 + 4] = 0x0104;
        cp895EncodeTable[256 + 5] = 0x0105;
        cp895EncodeTable[256 + 6] = 0x0106;
        cp895EncodeTable[256 + 7] = 0x0107;
        cp895EncodeTable[256 + 8] = 0x0108;
        cp895EncodeTable[256 + 9] = 0x0109;
        cp895EncodeTable[256 + 10] = 0x010a;
        cp895EncodeTable[256 + 11] = 0x010b;
        cp895EncodeTable[256 + 12] = 0x0080;
        cp895EncodeTable[256 + 13] = 0x0087;
        cp895EncodeTable[256 + 14] = 0x0085;
        cp895EncodeTable[256 + 15] = 0x0083;
        cp895EncodeTable[256 + 16] = 0x0110;
        cp895EncodeTable[256 + 17] = 0x0111;
        cp895EncodeTable[256 + 18] = 0x0112;
        cp895EncodeTable[256 + 19] = 0x0113;
        cp895EncodeTable[256 + 20] = 0x0114;
        cp895EncodeTable[256 + 21] = 0x0115;
        cp895EncodeTable[256 + 22] = 0x0116;
        cp895EncodeTable[256 + 23] = 0x0117;
        cp895EncodeTable[256 + 24] = 0x0118;
        cp895EncodeTable[256 + 25] = 0x0119;
        cp895EncodeTable[256 + 26] = 0x0089;
        cp895EncodeTable[256 + 27] = 0x0088;
        cp895EncodeTable[256 + 28] = 0x011c;
        cp895EncodeTable[256 + 29] = 0x011d;
        cp895EncodeTable[256 + 30] = 0x011e;
        cp895EncodeTable[256 + 31] = 0x011f;
        cp895EncodeTable[256 + 32] = 0x0120;
        cp895EncodeTable[256 + 33] = 0x0121;
        cp895EncodeTable[256 + 34] = 0x0122;
        cp895EncodeTable[256 + 35] = 0x0123;
        cp895EncodeTable[256 + 36] = 0x0124;
        cp895EncodeTable[256 + 37] = 0x0125;
        cp895EncodeTable[256 + 38] = 0x0126;
        cp895EncodeTable[256 + 39] = 0x0127;
        cp895EncodeTable[256 + 40] = 0x0128;
        cp895EncodeTable[256 + 41] = 0x0129;
        cp895EncodeTable[256 + 42] = 0x012a;
        cp895EncodeTable[256 + 43] = 0x012b;
        cp895EncodeTable[256 + 44] = 0x012c;
        cp895EncodeTable[256 + 45] = 0x012d;
        cp895EncodeTable[256 + 46] = 0x012e;
        cp895EncodeTable[256 + 47] = 0x012f;
        cp895EncodeTable[256 + 48] = 0x0130;
        cp895EncodeTable[256 + 49] = 0x0131;
        cp895EncodeTable[256 + 50] = 0x0132;
        cp895EncodeTable[256 + 51] = 0x0133;
        cp895EncodeTable[256 + 52] = 0x0134;
        cp895EncodeTable[256 + 53] = 0x0135;
        cp895EncodeTable[256 + 54] = 0x0136;
        cp895EncodeTable[256 + 55] = 0x0137;
        cp895EncodeTable[256 + 56] = 0x0138;
        cp895EncodeTable[256 + 57] = 0x008a;
        cp895EncodeTable[256 + 58] = 0x008d;
        cp895EncodeTable[256 + 59] = 0x013b;
        cp895EncodeTable[256 + 60] = 0x013c;
        cp895EncodeTable[256 + 61] = 0x009c;
        cp895EncodeTable[256 + 62] = 0x008c;
        cp895EncodeTable[256 + 63] = 0x013f;
        cp895EncodeTable[256 + 64] = 0x0140;
        cp895EncodeTable[256 + 65] = 0x0141;
        cp895EncodeTable[256 + 66] = 0x0142;
        cp895EncodeTable[256 + 67] = 0x0143;
        cp895EncodeTable[256 + 68] = 0x0144;
        cp895EncodeTable[256 + 69] = 0x0145;
        cp895EncodeTable[256 + 70] = 0x0146;
        cp895EncodeTable[256 + 71] = 0x00a5;
        cp895EncodeTable[256 + 72] = 0x00a4;
        cp895EncodeTable[256 + 73] = 0x0149;
        cp895EncodeTable[256 + 74] = 0x014a;
        cp895EncodeTable[256 + 75] = 0x014b;
        cp895EncodeTable[256 + 76] = 0x014c;
        cp895EncodeTable[256 + 77] = 0x014d;
        cp895EncodeTable[256 + 78] = 0x014e;
        cp895EncodeTable[256 + 79] = 0x014f;
        cp895EncodeTable[256 + 80] = 0x0150;
        cp895EncodeTable[256 + 81] = 0x0151;
        cp895EncodeTable[256 + 82] = 0x0152;
        cp895EncodeTable[256 + 83] = 0x0153;
        cp895EncodeTable[256 + 84] = 0x00ab;
        cp895EncodeTable[256 + 85] = 0x00aa;
        cp895EncodeTable[256 + 86] = 0x0156;
        cp895EncodeTable[256 + 87] = 0x0157;
        cp895EncodeTable[256 + 88] = 0x009e;
        cp895EncodeTable[256 + 89] = 0x00a9;
        cp895EncodeTable[256 + 90] = 0x015a;
        cp895EncodeTable[256 + 91] = 0x015b;
        cp895EncodeTable[256 + 92] = 0x015c;
        cp895EncodeTable[256 + 93] = 0x015d;
        cp895EncodeTable[256 + 94] = 0x015e;
        cp895EncodeTable[256 + 95] = 0x015f;
        cp895EncodeTable[256 + 96] = 0x009b;
        cp895EncodeTable[256 + 97] = 0x00a8;
        cp895EncodeTable[256 + 98] = 0x0162;
        cp895EncodeTable[256 + 99] = 0x0163;
        cp895EncodeTable[256 + 100] = 0x0086;
        cp895EncodeTable[256 + 101] = 0x009f;
        cp895EncodeTable[256 + 102] = 0x0166;
        cp895EncodeTable[256 + 103] = 0x0167;
        cp895EncodeTable[256 + 104] = 0x0168;
        cp895EncodeTable[256 + 105] = 0x0169;
        cp895EncodeTable[256 + 106] = 0x016a;
        cp895EncodeTable[256 + 107] = 0x016b;
        cp895EncodeTable[256 + 108] = 0x016c;
        cp895EncodeTable[256 + 109] = 0x016d;
        cp895EncodeTable[256 + 110] = 0x00a6;
        cp895EncodeTable[256 + 111] = 0x0096;
        cp895EncodeTable[256 + 112] = 0x0170;
        cp895EncodeTable[256 + 113] = 0x0171;
        cp895EncodeTable[256 + 114] = 0x0172;
        cp895EncodeTable[256 + 115] = 0x0173;
        cp895EncodeTable[256 + 116] = 0x0174;
        cp895EncodeTable[256 + 117] = 0x0175;
        cp895EncodeTable[256 + 118] = 0x0176;
        cp895EncodeTable[256 + 119] = 0x0177;
        cp895EncodeTable[256 + 120] = 0x0178;
        cp895EncodeTable[256 + 121] = 0x0179;
        cp895EncodeTable[256 + 122] = 0x017a;
        cp895EncodeTable[256 + 123] = 0x017b;
        cp895EncodeTable[256 + 124] = 0x017c;
        cp895EncodeTable[256 + 125] = 0x0092;
        cp895EncodeTable[256 + 126] = 0x0091;
    }

    static {
        cp620DecodeTable = new char[256];
        cp620DecodeTable[1] = 0x0001;
        cp620DecodeTable[2] = 0x0002;
        cp620DecodeTable[3] = 0x0003;
        cp620DecodeTable[4] = 0x0004;
        cp620DecodeTable[5] = 0x0005;
        cp620DecodeTable[6] = 0x0006;
        cp620DecodeTable[7] = 0x0007;
        cp620DecodeTable[8] = 0x0008;
        cp620DecodeTable[9] = 0x0009;
        cp620DecodeTable[10] = 0x000a;
        cp620DecodeTable[11] = 0x000b;
        cp620DecodeTable[12] = 0x000c;
        cp620DecodeTable[13] = 0x000d;
        cp620DecodeTable[14] = 0x000e;
        cp620DecodeTable[15] = 0x000f;
        cp620DecodeTable[16] = 0x0010;
        cp620DecodeTable[17] = 0x0011;
        cp620DecodeTable[18] = 0x0012;
        cp620DecodeTable[19] = 0x0013;
        cp620DecodeTable[20] = 0x0014;
        cp620DecodeTable[21] = 0x0015;
        cp620DecodeTable[22] = 0x0016;
        cp620DecodeTable[23] = 0x0017;
        cp620DecodeTable[24] = 0x0018;
        cp620DecodeTable[25] = 0x0019;
        cp620DecodeTable[26] = 0x001a;
        cp620DecodeTable[27] = 0x001b;
        cp620DecodeTable[28] = 0x001c;
        cp620DecodeTable[29] = 0x001d;
        cp620DecodeTable[30] = 0x001e;
        cp620DecodeTable[31] = 0x001f;
        cp620DecodeTable[32] = 0x0020;
        cp620DecodeTable[33] = 0x0021;
        cp620DecodeTable[34] = 0x0022;
        cp620DecodeTable[35] = 0x0023;
        cp620DecodeTable[36] = 0x0024;
        cp620DecodeTable[37] = 0x0025;
        cp620DecodeTable[38] = 0x0026;
        cp620DecodeTable[39] = 0x0027;
        cp620DecodeTable[40] = 0x0028;
        cp620DecodeTable[41] = 0x0029;
        cp620DecodeTable[42] = 0x002a;
        cp620DecodeTable[43] = 0x002b;
        cp620DecodeTable[44] = 0x002c;
        cp620DecodeTable[45] = 0x002d;
        cp620DecodeTable[46] = 0x002e;
        cp620DecodeTable[47] = 0x002f;
        cp620DecodeTable[48] = 0x0030;
        cp620DecodeTable[49] = 0x0031;
        cp620DecodeTable[50] = 0x0032;
        cp620DecodeTable[51] = 0x0033;
        cp620DecodeTable[52] = 0x0034;
        cp620DecodeTable[53] = 0x0035;
        cp620DecodeTable[54] = 0x0036;
        cp620DecodeTable[55] = 0x0037;
        cp620DecodeTable[56] = 0x0038;
        cp620DecodeTable[57] = 0x0039;
        cp620DecodeTable[58] = 0x003a;
        cp620DecodeTable[59] = 0x003b;
        cp620DecodeTable[60] = 0x003c;
        cp620DecodeTable[61] = 0x003d;
        cp620DecodeTable[62] = 0x003e;
        cp620DecodeTable[63] = 0x003f;
        cp620DecodeTable[64] = 0x0040;
        cp620DecodeTable[65] = 0x0041;
        cp620DecodeTable[66] = 0x0042;
        cp620DecodeTable[67] = 0x0043;
        cp620DecodeTable[68] = 0x0044;
        cp620DecodeTable[69] = 0x0045;
        cp620DecodeTable[70] = 0x0046;
        cp620DecodeTable[71] = 0x0047;
        cp620DecodeTable[72] = 0x0048;
        cp620DecodeTable[73] = 0x0049;
        cp620DecodeTable[74] = 0x004a;
        cp620DecodeTable[75] = 0x004b;
        cp620DecodeTable[76] = 0x004c;
        cp620DecodeTable[77] = 0x004d;
        cp620DecodeTable[78] = 0x004e;
        cp620DecodeTable[79] = 0x004f;
        cp620DecodeTable[80] = 0x0050;
        cp620DecodeTable[81] = 0x0051;
        cp620DecodeTable[82] = 0x0052;
        cp620DecodeTable[83] = 0x0053;
        cp620DecodeTable[84] = 0x0054;
        cp620DecodeTable[85] = 0x0055;
        cp620DecodeTable[86] = 0x0056;
        cp620DecodeTable[87] = 0x0057;
        cp620DecodeTable[88] = 0x0058;
        cp620DecodeTable[89] = 0x0059;
        cp620DecodeTable[90] = 0x005a;
        cp620DecodeTable[91] = 0x005b;
        cp620DecodeTable[92] = 0x005c;
        cp620DecodeTable[93] = 0x005d;
        cp620DecodeTable[94] = 0x005e;
        cp620DecodeTable[95] = 0x005f;
        cp620DecodeTable[96] = 0x0060;
        cp620DecodeTable[97] = 0x0061;
        cp620DecodeTable[98] = 0x0062;
        cp620DecodeTable[99] = 0x0063;
        cp620DecodeTable[100] = 0x0064;
        cp620DecodeTable[101] = 0x0065;
        cp620DecodeTable[102] = 0x0066;
        cp620DecodeTable[103] = 0x0067;
        cp620DecodeTable[104] = 0x0068;
        cp620DecodeTable[105] = 0x0069;
        cp620DecodeTable[106] = 0x006a;
        cp620DecodeTable[107] = 0x006b;
        cp620DecodeTable[108] = 0x006c;
        cp620DecodeTable[109] = 0x006d;
        cp620DecodeTable[110] = 0x006e;
        cp620DecodeTable[111] = 0x006f;
        cp620DecodeTable[112] = 0x0070;
        cp620DecodeTable[113] = 0x0071;
        cp620DecodeTable[114] = 0x0072;
        cp620DecodeTable[115] = 0x0073;
        cp620DecodeTable[116] = 0x0074;
        cp620DecodeTable[117] = 0x0075;
        cp620DecodeTable[118] = 0x0076;
        cp620DecodeTable[119] = 0x0077;
        cp620DecodeTable[120] = 0x0078;
        cp620DecodeTable[121] = 0x0079;
        cp620DecodeTable[122] = 0x007a;
        cp620DecodeTable[123] = 0x007b;
        cp620DecodeTable[124] = 0x007c;
        cp620DecodeTable[125] = 0x007d;
        cp620DecodeTable[126] = 0x007e;
        cp620DecodeTable[127] = 0x007f;
        cp620DecodeTable[128] = 0x0080;
        cp620DecodeTable[129] = 0x0081;
        cp620DecodeTable[130] = 0x0082;
        cp620DecodeTable[131] = 0x0083;
        cp620DecodeTable[132] = 0x0084;
        cp620DecodeTable[133] = 0x0085;
        cp620DecodeTable[134] = 0x0086;
        cp620DecodeTable[135] = 0x0087;
        cp620DecodeTable[136] = 0x0088;
        cp620DecodeTable[137] = 0x0089;
        cp620DecodeTable[138] = 0x008a;
        cp620DecodeTable[139] = 0x008b;
        cp620DecodeTable[140] = 0x008c;
        cp620DecodeTable[141] = 0x008d;
        cp620DecodeTable[142] = 0x008e;
        cp620DecodeTable[143] = 0x008f;
        cp620DecodeTable[144] = 0x0090;
        cp620DecodeTable[145] = 0x0091;
        cp620DecodeTable[146] = 0x0092;
        cp620DecodeTable[147] = 0x0093;
        cp620DecodeTable[148] = 0x0094;
        cp620DecodeTable[149] = 0x0095;
        cp620DecodeTable[150] = 0x0096;
        cp620DecodeTable[151] = 0x0097;
        cp620DecodeTable[152] = 0x0098;
        cp620DecodeTable[153] = 0x0099;
        cp620DecodeTable[154] = 0x009a;
        cp620DecodeTable[155] = 0x009b;
        cp620DecodeTable[156] = 0x009c;
        // From index 157 on some values differ from their indices.
        cp620DecodeTable[157] = 0x009e;
        cp620DecodeTable[158] = 0x00a0;
        cp620DecodeTable[159] = 0x009f;
        cp620DecodeTable[160] = 0x00a1;
        cp620DecodeTable[161] = 0x00a4;
        cp620DecodeTable[162] = 0x00a2;
        cp620DecodeTable[163] = 0x00a5;
        cp620DecodeTable[164] = 0x00a6;
        cp620DecodeTable[165] = 0x00a7;
        cp620DecodeTable[166] = 0x00a9;
        cp620DecodeTable[167] = 0x00b5;
        cp620DecodeTable[168] = 0x00b6;
        cp620DecodeTable[169] = 0x00b7;
        cp620DecodeTable[170] = 0x00aa;
        cp620DecodeTable[171] = 0x00ab;
        cp620DecodeTable[172] = 0x00ac;
        cp620DecodeTable[173] = 0x00ad;
        cp620DecodeTable[174] = 0x00ae;
        cp620DecodeTable[175] = 0x00af;
        cp620DecodeTable[176] = 0x00b0;
        cp620DecodeTable[177] = 0x00b1;
        cp620DecodeTable[178] = 0x00b2;
        cp620DecodeTable[179] = 0x00b3;
        cp620DecodeTable[180] = 0x00b4;
        cp620DecodeTable[181] = 0x00b8;
        cp620DecodeTable[182] = 0x00bd;
        cp620DecodeTable[183] = 0x00be;
        cp620DecodeTable[184] = 0x00c6;
        cp620DecodeTable[185] = 0x00b9;
        cp620DecodeTable[186] = 0x00ba;
        cp620DecodeTable[187] = 0x00bb;
        cp620DecodeTable[188] = 0x00bc;
        cp620DecodeTable[189] = 0x00c7;
        cp620DecodeTable[190] = 0x009d;
        cp620DecodeTable[191] = 0x00bf;
        cp620DecodeTable[192] = 0x00c0;
        cp620DecodeTable[193] = 0x00c1;
        cp620DecodeTable[194] = 0x00c2;
        cp620DecodeTable[195] = 0x00c3;
        cp620DecodeTable[196] = 0x00c4;
        cp620DecodeTable[197] = 0x00c5;
        cp620DecodeTable[198] = 0x00cf;
        cp620DecodeTable[199] = 0x00d0;
        cp620DecodeTable[200] = 0x00c8;
        cp620DecodeTable[201] = 0x00c9;
        cp620DecodeTable[202] = 0x00ca;
        cp620DecodeTable[203] = 0x00cb;
        cp620DecodeTable[204] = 0x00cc;
        cp620DecodeTable[205] = 0x00cd;
        cp620DecodeTable[206] = 0x00ce;
        cp620DecodeTable[207] = 0x00d1;
        cp620DecodeTable[208] = 0x00d2;
        cp620DecodeTable[209] = 0x00d3;
        cp620DecodeTable[210] = 0x00d4;
        cp620DecodeTable[211] = 0x00d5;
        cp620DecodeTable[212] = 0x00d6;
        // An index of 128 or above that yields a char value below 128; the encode table sends 105
        // to 0x00d5, which is 213.
        cp620DecodeTable[213] = 0x0069;
        cp620DecodeTable[214] = 0x00d8;
        cp620DecodeTable[215] = 0x00dd;
        cp620DecodeTable[216] = 0x00de;
        cp620DecodeTable[217] = 0x00d9;
        cp620DecodeTable[218] = 0x00da;
        cp620DecodeTable[219] = 0x00db;
        cp620DecodeTable[220] = 0x00dc;
        cp620DecodeTable[221] = 0x00e0;
        cp620DecodeTable[222] = 0x00e2;
        cp620DecodeTable[223] = 0x00df;
        cp620DecodeTable[224] = 0x00a3;
        cp620DecodeTable[225] = 0x00e1;
        cp620DecodeTable[226] = 0x00e3;
        cp620DecodeTable[227] = 0x00e4;
        cp620DecodeTable[228] = 0x00e5;
        cp620DecodeTable[229] = 0x00e7;
        cp620DecodeTable[230] = 0x00e6;
        cp620DecodeTable[231] = 0x00e8;
        cp620DecodeTable[232] = 0x00e9;
        cp620DecodeTable[233] = 0x00ea;
        cp620DecodeTable[234] = 0x00eb;
        cp620DecodeTable[235] = 0x00ec;
        cp620DecodeTable[236] = 0x00ed;
        cp620DecodeTable[237] = 0x00ee;
        cp620DecodeTable[238] = 0x00ef;
        cp620DecodeTable[239] = 0x00f0;
        cp620DecodeTable[240] = 0x00f2;
        cp620DecodeTable[241] = 0x00f1;
        // Likewise, the encode table sends 95 to 0x00f2, which is 242.
        cp620DecodeTable[242] = 0x005f;
        cp620DecodeTable[243] = 0x00f4;
        cp620DecodeTable[244] = 0x00f5;
        cp620DecodeTable[245] = 0x00A8;
        cp620DecodeTable[246] = 0x00f6;
        cp620DecodeTable[247] = 0x00f7;
        cp620DecodeTable[248] = 0x00f8;
        cp620DecodeTable[249] = 0x00f9;
        cp620DecodeTable[250] = 0x00fa;
        cp620DecodeTable[251] = 0x00fb;
        cp620DecodeTable[252] = 0x00fc;
        cp620DecodeTable[253] = 0x00fd;
        cp620DecodeTable[254] = 0x00fe;
        cp620DecodeTable[255] = 0x00ff;
    }

    static {
        // 256 entries indexed by char value; every index from 1 to 255 is set, and encodeCp620
        // leaves chars of 256 or more unchanged because the lookup throws.
        cp620EncodeTable = new char[256];
        cp620EncodeTable[1] = 0x0001;
        cp620EncodeTable[2] = 0x0002;
        cp620EncodeTable[3] = 0x0003;
        cp620EncodeTable[4] = 0x0004;
        cp620EncodeTable[5] = 0x0005;
        cp620EncodeTable[6] = 0x0006;
        cp620EncodeTable[7] = 0x0007;
        cp620EncodeTable[8] = 0x0008;
        cp620EncodeTable[9] = 0x0009;
        cp620EncodeTable[10] = 0x000a;
        cp620EncodeTable[11] = 0x000b;
        cp620EncodeTable[12] = 0x000c;
        cp620EncodeTable[13] = 0x000d;
        cp620EncodeTable[14] = 0x000e;
        cp620EncodeTable[15] = 0x000f;
        cp620EncodeTable[16] = 0x0010;
        cp620EncodeTable[17] = 0x0011;
        cp620EncodeTable[18] = 0x0012;
        cp620EncodeTable[19] = 0x0013;
        cp620EncodeTable[20] = 0x0014;
        cp620EncodeTable[21] = 0x0015;
        cp620EncodeTable[22] = 0x0016;
        cp620EncodeTable[23] = 0x0017;
        cp620EncodeTable[24] = 0x0018;
        cp620EncodeTable[25] = 0x0019;
        cp620EncodeTable[26] = 0x001a;
        cp620EncodeTable[27] = 0x001b;
        cp620EncodeTable[28] = 0x001c;
        cp620EncodeTable[29] = 0x001d;
        cp620EncodeTable[30] = 0x001e;
        cp620EncodeTable[31] = 0x001f;
        cp620EncodeTable[32] = 0x0020;
        cp620EncodeTable[33] = 0x0021;
        cp620EncodeTable[34] = 0x0022;
        cp620EncodeTable[35] = 0x0023;
        cp620EncodeTable[36] = 0x0024;
        cp620EncodeTable[37] = 0x0025;
        cp620EncodeTable[38] = 0x0026;
        cp620EncodeTable[39] = 0x0027;
        cp620EncodeTable[40] = 0x0028;
        cp620EncodeTable[41] = 0x0029;
        cp620EncodeTable[42] = 0x002a;
        cp620EncodeTable[43] = 0x002b;
        cp620EncodeTable[44] = 0x002c;
        cp620EncodeTable[45] = 0x002d;
        cp620EncodeTable[46] = 0x002e;
        cp620EncodeTable[47] = 0x002f;
        cp620EncodeTable[48] = 0x0030;
        cp620EncodeTable[49] = 0x0031;
        cp620EncodeTable[50] = 0x0032;
        cp620EncodeTable[51] = 0x0033;
        cp620EncodeTable[52] = 0x0034;
        cp620EncodeTable[53] = 0x0035;
        cp620EncodeTable[54] = 0x0036;
        cp620EncodeTable[55] = 0x0037;
        cp620EncodeTable[56] = 0x0038;
        cp620EncodeTable[57] = 0x0039;
        cp620EncodeTable[58] = 0x003a;
        cp620EncodeTable[59] = 0x003b;
        cp620EncodeTable[60] = 0x003c;
        cp620EncodeTable[61] = 0x003d;
        cp620EncodeTable[62] = 0x003e;
        cp620EncodeTable[63] = 0x003f;
        cp620EncodeTable[64] = 0x0040;
        cp620EncodeTable[65] = 0x0041;
        cp620EncodeTable[66] = 0x0042;
        cp620EncodeTable[67] = 0x0043;
        cp620EncodeTable[68] = 0x0044;
        cp620EncodeTable[69] = 0x0045;
        cp620EncodeTable[70] = 0x0046;
        cp620EncodeTable[71] = 0x0047;
        cp620EncodeTable[72] = 0x0048;
        cp620EncodeTable[73] = 0x0049;
        cp620EncodeTable[74] = 0x004a;
        cp620EncodeTable[75] = 0x004b;
        cp620EncodeTable[76] = 0x004c;
        cp620EncodeTable[77] = 0x004d;
        cp620EncodeTable[78] = 0x004e;
        cp620EncodeTable[79] = 0x004f;
        cp620EncodeTable[80] = 0x0050;
        cp620EncodeTable[81] = 0x0051;
        cp620EncodeTable[82] = 0x0052;
        cp620EncodeTable[83] = 0x0053;
        cp620EncodeTable[84] = 0x0054;
        cp620EncodeTable[85] = 0x0055;
        cp620EncodeTable[86] = 0x0056;
        cp620EncodeTable[87] = 0x0057;
        cp620EncodeTable[88] = 0x0058;
        cp620EncodeTable[89] = 0x0059;
        cp620EncodeTable[90] = 0x005a;
        cp620EncodeTable[91] = 0x005b;
        cp620EncodeTable[92] = 0x005c;
        cp620EncodeTable[93] = 0x005d;
        cp620EncodeTable[94] = 0x005e;
        // Entries 95 and 105 are the only ones below 128 that do not map to themselves, matching
        // decode entries 242 and 213.
        cp620EncodeTable[95] = 0x00f2;
        cp620EncodeTable[96] = 0x0060;
        cp620EncodeTable[97] = 0x0061;
        cp620EncodeTable[98] = 0x0062;
        cp620EncodeTable[99] = 0x0063;
        cp620EncodeTable[100] = 0x0064;
        cp620EncodeTable[101] = 0x0065;
        cp620EncodeTable[102] = 0x0066;
        cp620EncodeTable[103] = 0x0067;
        cp620EncodeTable[104] = 0x0068;
        cp620EncodeTable[105] = 0x00d5;
        cp620EncodeTable[106] = 0x006a;
        cp620EncodeTable[107] = 0x006b;
        cp620EncodeTable[108] = 0x006c;
        cp620EncodeTable[109] = 0x006d;
        cp620EncodeTable[110] = 0x006e;
        cp620EncodeTable[111] = 0x006f;
        cp620EncodeTable[112] = 0x0070;
        cp620EncodeTable[113] = 0x0071;
        cp620EncodeTable[114] = 0x0072;
        cp620EncodeTable[115] = 0x0073;
        cp620EncodeTable[116] = 0x0074;
        cp620EncodeTable[117] = 0x0075;
        cp620EncodeTable[118] = 0x0076;
        cp620EncodeTable[119] = 0x0077;
        cp620EncodeTable[120] = 0x0078;
        cp620EncodeTable[121] = 0x0079;
        cp620EncodeTable[122] = 0x007a;
        cp620EncodeTable[123] = 0x007b;
        cp620EncodeTable[124] = 0x007c;
        cp620EncodeTable[125] = 0x007d;
        cp620EncodeTable[126] = 0x007e;
        cp620EncodeTable[127] = 0x007f;
        cp620EncodeTable[128] = 0x0080;
        cp620EncodeTable[129] = 0x0081;
        cp620EncodeTable[130] = 0x0082;
        cp620EncodeTable[131] = 0x0083;
        cp620EncodeTable[132] = 0x0084;
        cp620EncodeTable[133] = 0x0085;
        cp620EncodeTable[134] = 0x0086;
        cp620EncodeTable[135] = 0x0087;
        cp620EncodeTable[136] = 0x0088;
        cp620EncodeTable[137] = 0x0089;
        cp620EncodeTable[138] = 0x008a;
        cp620EncodeTable[139] = 0x008b;
        cp620EncodeTable[140] = 0x008c;
        cp620EncodeTable[141] = 0x008d;
        cp620EncodeTable[142] = 0x008e;
        cp620EncodeTable[143] = 0x008f;
        cp620EncodeTable[144] = 0x0090;
        cp620EncodeTable[145] = 0x0091;
        cp620EncodeTable[146] = 0x0092;
        cp620EncodeTable[147] = 0x0093;
        cp620EncodeTable[148] = 0x0094;
        cp620EncodeTable[149] = 0x0095;
        cp620EncodeTable[150] = 0x0096;
        cp620EncodeTable[151] = 0x0097;
        cp620EncodeTable[152] = 0x0098;
        cp620EncodeTable[153] = 0x0099;
        cp620EncodeTable[154] = 0x009a;
        cp620EncodeTable[155] = 0x009b;
        cp620EncodeTable[156] = 0x009c;
        cp620EncodeTable[157] = 0x00be;
        cp620EncodeTable[158] = 0x009d;
        cp620EncodeTable[159] = 0x009f;
        cp620EncodeTable[160] = 0x009e;
        cp620EncodeTable[161] = 0x00a0;
        cp620EncodeTable[162] = 0x00a2;
        cp620EncodeTable[163] = 0x00e0;
        cp620EncodeTable[164] = 0x00a1;
        cp620EncodeTable[165] = 0x00a3;
        cp620EncodeTable[166] = 0x00a4;
        cp620EncodeTable[167] = 0x00a5;
        cp620EncodeTable[168] = 0x00f5;
        cp620EncodeTable[169] = 0x00a6;
        cp620EncodeTable[170] = 0x00aa;
        cp620EncodeTable[171] = 0x00ab;
        cp620EncodeTable[172] = 0x00ac;
        cp620EncodeTable[173] = 0x00ad;
        cp620EncodeTable[174] = 0x00ae;
        cp620EncodeTable[175] = 0x00af;
        cp620EncodeTable[176] = 0x00b0;
        cp620EncodeTable[177] = 0x00b1;
        cp620EncodeTable[178] = 0x00b2;
        cp620EncodeTable[179] = 0x00b3;
        cp620EncodeTable[180] = 0x00b4;
        cp620EncodeTable[181] = 0x00a7;
        cp620EncodeTable[182] = 0x00a8;
        cp620EncodeTable[183] = 0x00a9;
        cp620EncodeTable[184] = 0x00b5;
        cp620EncodeTable[185] = 0x00b9;
        cp620EncodeTable[186] = 0x00ba;
        cp620EncodeTable[187] = 0x00bb;
        cp620EncodeTable[188] = 0x00bc;
        cp620EncodeTable[189] = 0x00b6;
        cp620EncodeTable[190] = 0x00b7;
        cp620EncodeTable[191] = 0x00bf;
        cp620EncodeTable[192] = 0x00c0;
        cp620EncodeTable[193] = 0x00c1;
        cp620EncodeTable[194] = 0x00c2;
        cp620EncodeTable[195] = 0x00c3;
        cp620EncodeTable[196] = 0x00c4;
        cp620EncodeTable[197] = 0x00c5;
        cp620EncodeTable[198] = 0x00b8;
        cp620EncodeTable[199] = 0x00bd;
        cp620EncodeTable[200] = 0x00c8;
        cp620EncodeTable[201] = 0x00c9;
        cp620EncodeTable[202] = 0x00ca;
        cp620EncodeTable[203] = 0x00cb;
        cp620EncodeTable[204] = 0x00cc;
        cp620EncodeTable[205] = 0x00cd;
        cp620EncodeTable[206] = 0x00ce;
        cp620EncodeTable[207] = 0x00c6;
        cp620EncodeTable[208] = 0x00c7;
        cp620EncodeTable[209] = 0x00cf;
        cp620EncodeTable[210] = 0x00d0;
        cp620EncodeTable[211] = 0x00d1;
        cp620EncodeTable[212] = 0x00d2;
        cp620EncodeTable[213] = 0x00d3;
        cp620EncodeTable[214] = 0x00d4;
        cp620EncodeTable[215] = 0x00d7;
        cp620EncodeTable[216] = 0x00d6;
        cp620EncodeTable[217] = 0x00d9;
        cp620EncodeTable[218] = 0x00da;
        cp620EncodeTable[219] = 0x00db;
        cp620EncodeTable[220] = 0x00dc;
        cp620EncodeTable[221] = 0x00d7;
        cp620EncodeTable[222] = 0x00d8;
        cp620EncodeTable[223] = 0x00df;
        cp620EncodeTable[224] = 0x00dd;
        cp620EncodeTable[225] = 0x00e1;
        cp620EncodeTable[226] = 0x00de;
        cp620EncodeTable[227] = 0x00e2;
        cp620EncodeTable[228] = 0x00e3;
        cp620EncodeTable[229] = 0x00e4;
        cp620EncodeTable[230] = 0x00e6;
        cp620EncodeTable[231] = 0x00e5;
        cp620EncodeTable[232] = 0x00e7;
        cp620EncodeTable[233] = 0x00e8;
        cp620EncodeTable[234] = 0x00e9;
        cp620EncodeTable[235] = 0x00ea;
        cp620EncodeTable[236] = 0x00eb;
        cp620EncodeTable[237] = 0x00ec;
        cp620EncodeTable[238] = 0x00ed;
        cp620EncodeTable[239] = 0x00ee;
        cp620EncodeTable[240] = 0x00ef;
        cp620EncodeTable[241] = 0x00f1;
        cp620EncodeTable[242] = 0x00f0;
        cp620EncodeTable[243] = 0x00f3;
        cp620EncodeTable[244] = 0x00f3;
        cp620EncodeTable[245] = 0x00f4;
        cp620EncodeTable[246] = 0x00f6;
        cp620EncodeTable[247] = 0x00f7;
        cp620EncodeTable[248] = 0x00f8;
        cp620EncodeTable[249] = 0x00f9;
        cp620EncodeTable[250] = 0x00fa;
        cp620EncodeTable[251] = 0x00fb;
        cp620EncodeTable[252] = 0x00fc;
        cp620EncodeTable[253] = 0x00fd;
        cp620EncodeTable[254] = 0x00fe;
        cp620EncodeTable[255] = 0x00ff;
    }

    /**
     * Reads in until end of stream and returns everything as one String; the reader is not closed
     * here, so the caller keeps ownership of it.
     */
    public final static String readAll(java.io.Reader in) throws java.sql.SQLException {
        try {
            java.io.StringWriter text = new java.io.StringWriter();
            // Reader.transferTo copies all remaining chars into the StringWriter, which grows in
            // memory, so the whole content is held at once.
            in.transferTo(text);
            return text.toString();
        } catch (IOException e) {
            // An IOException becomes an SQLException that carries its message, the fixed SQLState
            // text "Data exception" and the vendor code 139264, so callers handle only
            // SQLException.
            throw new java.sql.SQLException(e.getMessage(), "Data exception", 139264);
        }
    }
}
