/*
 * Static helpers for fixed-width text: trimming and reversing space-padded byte and char buffers,
 * decoding byte ranges once blanks are cut, searching and replacing char sequences, SQL-style
 * pattern matching and right-aligned number formatting. replaceAllChars and replaceChars build on
 * indexOfChars for their search, and decoding is handed to com.valsalia.global.StringUtil.decode
 * after the blanks are removed. A blank here is only the space character 0x20; tabs and other
 * whitespace are kept. The methods hold no state.
 */
package com.valsalia.util;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.TextUtil;

import java.math.BigDecimal;

/**
 * 对String进行进一步处理的工具类
 * 
 */
public final class StringUtil {

	/**
	 * Right-aligns n in a field of fieldLength bytes: fill bytes, the integer digits with any
	 * sign, a dot, the fraction digits, then '0' up to the field end. For 12.5, fieldLength 7 and
	 * decimals 2, the needed width is 2+1+2 = 5, so two fill bytes come before 12.5 and one '0'
	 * follows, giving "  12.50" with a space fill.
	 */
	public static final String formatNumber(Number n, int fieldLength, int decimals, byte fillChar) {
		String numberString = n.toString();
		// Double and Float may print in exponent form such as 1.0E10; reparsing as BigDecimal
		// gives plain digits before any lengths are measured.
		if (false == (n instanceof BigDecimal) && numberString.indexOf('E') >= 0) {
			numberString = (new java.math.BigDecimal(numberString)).toPlainString();
		}
		int wholeLength;
		int index = numberString.indexOf('.');
		if (index >= 0) {
			wholeLength = index;
			int fracLength = numberString.length() - index - 1;
		} else {
			wholeLength = numberString.length();
		}

		int hashes = 0;

		if (decimals > 0) {
			hashes++; // for the dot
			
		}
		hashes += decimals + wholeLength;

		int spaces = fieldLength - hashes;
		byte[] fieldArray = new byte[fieldLength];
		// When the integer part plus the decimals cannot fit, the whole field is filled with
		// asterisks.
		if (spaces < 0) {
			for (int s = 0; s < fieldLength; s++) {
				fieldArray[s] = (byte) '*';
			}
		} else {
			try {
				int offset = 0;
				for (offset = 0; offset < spaces; offset++) {
					fieldArray[offset] = fillChar;
				}
				int i = 0;
				for (i = 0; i < wholeLength; offset++, i++) {
					fieldArray[offset] = (byte) numberString.charAt(i);
				}
				// The dot is written even when there is no fraction. A write past the field end
				// throws ArrayIndexOutOfBoundsException, which the empty catch swallows, keeping
				// the bytes already placed. So 12.345 with decimals 2 in 7 bytes ends as "
				// 12.34", and 12 with decimals 0 in 4 bytes ends as "  12".
				fieldArray[offset++] = (byte) '.';
				// i skips the dot in numberString; without a dot, i lands past the end and the
				// fraction loop copies nothing.
				i++;
				for (i = i; i < numberString.length(); offset++, i++) {
					fieldArray[offset] = (byte) numberString.charAt(i);
				}
				for (offset = offset; offset < fieldArray.length; offset++) {
					fieldArray[offset] = (byte) '0';
				}

			} catch (Exception e) {
			}
		}
		return TextUtil.convert(new String(fieldArray));
	}

	/**
	 * Matches source against a SQL LIKE style mask: '%' matches any run of characters, '_' matches
	 * exactly one, and any other character matches itself. At a '%', the rest of the mask is tried
	 * recursively against each suffix of source from that position, so like("abc", "a%c") fails on
	 * "bc" and succeeds on "c".
	 */
	public static boolean like(String source, String mask) {
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) == '%') { // wild card

				String subMask = mask.substring(i + 1);
				int startPositionOfSubMask = i;
				for (; startPositionOfSubMask <= source.length(); startPositionOfSubMask++) {
					if (like(source.substring(startPositionOfSubMask), subMask))
						return true;
				}
				return false;
			}
			if (i >= source.length())
				return false;
			if (mask.charAt(i) != '_' && mask.charAt(i) != source.charAt(i))
				return false;
		}
		// Without a '%', the mask must cover source exactly, so like("abc", "ab") is false.
		if (source.length() != mask.length())
			return false;
		return true;
	}

	/**
	 * Appends choice after composed once composed's trailing 0x20 bytes are removed, so "ab  " and
	 * "cd" give "abcd". An empty or all-blank composed returns the choice array itself, not a
	 * copy.
	 */
	public static final byte[] appendTrimmed(byte[] composed, byte[] choice) {
		int endOfBlank = composed.length - 1;
		// skip the trailing blanks of composed
		for (; endOfBlank >= 0 && composed[endOfBlank] == 0x20; endOfBlank--)
			;

		// composed holds only blanks
		if (endOfBlank == -1)
			return choice;
		endOfBlank++; // length without the trailing blanks
		byte[] p = new byte[endOfBlank + choice.length];
		System.arraycopy(composed, 0, p, 0, endOfBlank);
		System.arraycopy(choice, 0, p, endOfBlank, choice.length);
		return p;
	}

	/**
	 * Replaces length chars starting at start with replacement; "abcdef" with start 1, length 2
	 * and "XYZ" gives "aXYZdef".
	 */
	public static final String replaceRange(char[] source, int start, int length, char[] replacement) {
		StringBuffer sb = new StringBuffer(source.length + replacement.length);
		sb.append(source, 0, start);
		sb.append(replacement);
		sb.append(source, start + length, source.length - length - start);
		return sb.toString();
	}

	/**
	 * With ignoreTrailingBlanks set, reverses only up to the last non-blank and keeps the blanks
	 * at the end, so "ab  " becomes "ba  "; otherwise the whole array is reversed. Always returns
	 * a new array.
	 */
	public static final char[] reverseChars(char[] chars, boolean ignoreTrailingBlanks) {
		char[] reversed = new char[chars.length];
		int last;
		if (ignoreTrailingBlanks) {
			for (last = chars.length - 1; last >= 0 && chars[last] == ' '; last--)
				;
			// trailing blanks stay at the end
			for (int i = last + 1; i < chars.length; i++) {
				reversed[i] = ' ';
			}
		} else {
			last = chars.length - 1;
		}
		for (int i = 0; i <= last; i++) {
			reversed[last - i] = chars[i];
		}
		return reversed;
	}

	/**
	 * Byte counterpart of reverseChars, treating 0x20 as the blank.
	 */
	public static final byte[] reverseBytes(byte[] bytes, boolean ignoreTrailingBlanks) {
		byte[] reversed = new byte[bytes.length];
		int last;
		if (ignoreTrailingBlanks) {
			for (last = bytes.length - 1; last >= 0 && bytes[last] == 0x20; last--)
				;
			// trailing blanks stay at the end
			for (int i = last + 1; i < bytes.length; i++) {
				reversed[i] = 0x20;
			}
		} else {
			last = bytes.length - 1;
		}
		for (int i = 0; i <= last; i++) {
			reversed[last - i] = bytes[i];
		}
		return reversed;
	}

	public static final String decodeTrimmed(byte[] b, String charsEncoding) {
		return decodeTrailingTrimmed(b, 0, b.length, charsEncoding);
	}

	/**
	 * Scans back from offsetIndex + byteCount - 1 over ' ' bytes and decodes only the part before
	 * them; an empty or all-blank range returns "" without decoding.
	 */
	public static final String decodeTrailingTrimmed(byte[] b, int offsetIndex, int byteCount, String encoding) {
		int i = byteCount - 1;
		for (; i >= 0; i --) {
			if (b[offsetIndex + i] != ' '){
				break;
			}
		}
		int len = i + 1;
		if (len == 0)
			return "";
		return com.valsalia.global.StringUtil.decode(b, offsetIndex, len, encoding);
	}
	
	/**
	 * 解析除去尾并空格后的字符串。
	 */
	public static final String trimTrailing(String s) {
		if (s != null) {
			int i = s.length();
			for (; i > 0; i --) {
				if (s.charAt(i - 1) != ' ') {
					break;
				}
			}
			// Only ' ' is removed; when nothing was removed the same String is returned, and null
			// passes through unchanged.
			if (i != s.length()) {
				return s.substring(0, i);
			}
		}
		return s;
	}

	/**
	 * Cuts ' ' bytes from both ends of the range before decoding. For bytes "  ab " with begin 0
	 * and count 5, the leading scan stops at 2 and the trailing scan leaves a length of 2, so "ab"
	 * is decoded.
	 */
	public static final String decodeTrimmedRange(byte[] b, int begin, int byteCount, String encoding) {
		int i = 0;
		for (; i < byteCount; i ++) {
			if (b[begin + i] != (byte) ' ') {
				break;
			}
		}
		int len0 = byteCount - i;
		if(len0 == 0){
			return "";
		}
		int offset = begin + i;
		i = len0 - 1;
		for (; i >= 0; i--) {
			if (b[offset + i] != (byte) ' ') {
				break;
			}
		}
		int len = (i + 1);
		return com.valsalia.global.StringUtil.decode(b, offset, len, encoding);
	}

	/**
	 * Returns src itself, not a copy, when it is empty or repeat is 1 or less, so a repeat of 0
	 * still yields the original chars.
	 */
	public static final char[] repeatChars(char[] src, int repeat) {
		if (src.length == 0 || repeat <= 1)
			return src;
		
		char[] b = new char[src.length * repeat];
		int start = 0;
		for (int q = 0; q < repeat; q++) {
			System.arraycopy(src, 0, b, start, src.length);
			start += src.length;
		}
		return b;
	}

	/**
	 * Each source char found in filter is replaced by the target char at the same index, or
	 * dropped when target is shorter; with filter "ab" and target "x", "abc" becomes "xc".
	 */
	public static final String filterChars(char[] source, char[] filter, char[] target) {
		StringBuffer sb = new StringBuffer(source.length);
		for (int q = 0; q < source.length; q++) {

			int p = 0;
			for (; p < filter.length; p++) {
				if (source[q] == filter[p]) {
					if (p < target.length)
						sb.append(target[p]);
					break;
				}
			}
			if (p == filter.length)
				sb.append(source[q]);
		}
		return sb.toString();
	}

	/**
	 * Forward search for chars in buffer from findIndex, which is raised to 0 if negative. An
	 * empty pattern matches at findIndex, and a start at or past the end gives -1, except that an
	 * empty pattern in an empty buffer from 0 gives 0.
	 */
	public static final int indexOfChars(char[] buffer, int findIndex, char[] chars) {
		if (findIndex >= buffer.length) {
			if (buffer.length == 0 && findIndex == 0 && chars.length == 0)
				return 0;
			return -1;
		}
		if (findIndex < 0)
			findIndex = 0;
		if (chars.length == 0)
			return findIndex;

		// The last start worth testing is buffer.length - chars.length; a mismatch on the first
		// char skips the inner comparison.
		outer: for (int index = findIndex; index <= buffer.length - chars.length; index++) {
			if (buffer[index] != chars[0])
				continue;
			int XEND_i = index + chars.length;
			for (int i1 = index + 1, i2 = 1; i1 < XEND_i; i1++, i2++) {
				if (buffer[i1] != chars[i2])
					continue outer;
			}
			return index;
		}
		return -1;
	}

	/**
	 * @函数描述 替换字符串中所有的指定字符串
	 */
	public static final char[] replaceAllChars(char[] source, char[] oldChars, char[] newChars) {
		// Start 1 with Integer.MAX_VALUE as the count replaces every non-overlapping occurrence.
		return replaceChars(source, oldChars, newChars, 1, Integer.MAX_VALUE);
	}
	
	/**
	 * @函数描述 替换字符串中所有的指定字符串
	 */
	public static final String replaceAllString(String source,String oldStr,String newStr) {
		int i = source.indexOf(oldStr,0);
		int oldLen = oldStr.length(), newLen = newStr.length();
		while(i >= 0) {
			// The next search begins after the inserted newStr, so a replacement that contains
			// oldStr is not matched again: "a" with old "a" and new "aa" gives "aa" and stops.
			source = source.substring(0,i) + newStr + source.substring(i + oldLen);
			i = source.indexOf(oldStr,i + newLen);
		}
		return source;
	}

	/**
	 * 将指定的字符数组中的从指定的起始位置开始最多指定个数的字符串替换成另外的字符串。
	 * <p>
	 * 如：将A字串中从第3个开始最多两个B字串全部替换成C字串。
	 * <p>
	 * replaceChars(A, B, C, 3, 2)
	 * 
	 * @param source
	 *            更新数据源
	 * @param find
	 *            数据源中的找字串
	 * @param replace
	 *            数据源中的替换字串
	 * @param start
	 *            开始替换第几个
	 * @param count
	 *            替换的结果最多的个数
	 * @return 替换后的字符串
	 */
	public static final char[] replaceChars(char[] source, char[] find, char[] replace, int start, int count) {
		// founds can hold one position per source char, the most matches possible, since each
		// search moves from forward by at least one.
		int[] founds = new int[source.length];
		int QQ = 0, from = 0;
		for (int q = 0; q < source.length; q++) {
			int p = indexOfChars(source, from, find);
			if (p < 0)
				break;
			founds[QQ++] = p; // record the found position
			// Matches do not overlap; an empty find advances by one so the loop still makes
			// progress.
			from = p + (find.length == 0 ? 1 : find.length); // move to next
			// position
			if (from > source.length)
				break;
		}
		if (QQ > 0) {
			// start is a 1-based occurrence number, so the first start-1 matches are dropped and
			// count caps the rest. For "abababab" with find "ab", start 3 and count 2, four
			// matches are found and two remain.
			if (start > 1) {
				start--;
				QQ -= start;
			} else
				start = 0;
			if (QQ > count)
				QQ = count;
			if (start != 0 && QQ > 0) {
				founds = (int[]) ArrayUtils.copyRange(founds, start, QQ, QQ);
			}
		}
		// When there is no match, or start is past the last match, source itself is returned.
		if (QQ <= 0)
			return source;

		// The result is sized for QQ replacements; a null replace deletes each match.
		char[] r = new char[source.length + ((replace == null ? 0 : replace.length) - find.length) * QQ];
		int sourceIndex = 0, targetIndex = 0;
		for (int P = 0; P < QQ; P++) {
			if (sourceIndex != founds[P]) {
				System.arraycopy(source, sourceIndex, r, targetIndex, founds[P] - sourceIndex);
				targetIndex += (founds[P] - sourceIndex);
				sourceIndex = founds[P];
			}
			if (replace != null && replace.length > 0) {
				System.arraycopy(replace, 0, r, targetIndex, replace.length);
				targetIndex += replace.length;
			}
			sourceIndex += find.length;
		}
		if (sourceIndex < source.length) {
			System.arraycopy(source, sourceIndex, r, targetIndex, source.length - sourceIndex);
			targetIndex += (source.length - sourceIndex);
		}
		return ArrayUtils.subChars(r, 0, targetIndex);
	}

	/**
	 * @函数描述 替换字符数组中的给定的部分
	 */
	public static final char[] translateChars(char[] chars, char[] srcChars, char[] destChars) {
		// Works on a copy made by cloneChars; for each char, the first matching srcChars index
		// picks the destChars char, so destChars needs an entry for every index that can match.
		char[] newChars = ArrayUtils.cloneChars(chars);
		for (int i = 0; i < newChars.length; i++) {
			for (int j = 0; j < srcChars.length; j++) {
				if (newChars[i] == srcChars[j]) {
					newChars[i] = destChars[j];
					break;
				}
			}
		}
		return newChars;
	}

	/**
	 * @函数描述 获取字符数组中左边的一部分字符串
	 */
	public static final String leftChars(char[] chars, int leng) {
		// leng is clamped to the range 0 to chars.length, so "abc" with 5 gives "abc" and with -1
		// gives "".
		if (leng > chars.length)
			leng = chars.length;
		else if (leng < 0)
			leng = 0;

		return Charsets.newString(chars, 0, leng);
	}

	/**
	 * @函数描述 获取字符数组中右边的一部分字符串
	 */
	public static final String rightChars(char[] chars, int leng) {
		// i0 is where the last leng chars begin, so "abcde" with 2 gives i0 3 and "de". A negative
		// leng puts i0 past the end and yields "", and a leng above the length yields the whole
		// array.
		int i0 = chars.length - leng;

		if (i0 > chars.length) {
			leng = 0;
			i0 = 0;
		} else if (i0 < 0) {
			leng = chars.length;
			i0 = 0;
		}

		return Charsets.newString(chars, i0, leng);
	}

}
