/*
 * Converts between zero-based row and column indexes and A1-style reference text, in both
 * directions. Writers append column letters, a one-based row number, optional '$' markers and an
 * optional sheet-name prefix (with single quotes doubled) to a caller-supplied StringBuffer. The
 * string-returning helpers wrap those writers. Readers find the first digit after the last '!' and
 * split the reference there into column letters and row number.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;

class CellReferences {
	private static final char ABSOLUTE_MARK = '$';
	private static final char SHEET_SEPARATOR = '!';
	/**
	 * Reads the letters as a bijective base-26 number, ignoring case, and returns a zero-based
	 * index; e.g. "AB": A gives (-1+1)*26+0 = 0, then B gives (0+1)*26+1 = 27. Any non-letter
	 * returns -1, and an empty string also returns -1.
	 */
	protected static int parseColumnIndex(String text) {
		int accumulated = -1;
		for (int i = 0; i < text.length(); ++i) {
			int ch = text.charAt(i);
			if ((ch >= 65) && (ch <= 90))
				ch -= 65;
			else if ((ch >= 97) && (ch <= 122))
				ch -= 97;
			else {
				return -1;
			}
			accumulated = (accumulated + 1) * 26 + ch;
		}
		return accumulated;
	}
	/**
	 * Writes up to three letters by taking off the 676 (26*26) and 26 place values in turn; e.g.
	 * 27: 27/26 = 1 writes 'A', the remainder 1 writes 'B', giving "AB".
	 */
	private static void appendColumnLetters(StringBuffer refString, int index) {
		if (index / 676 > 0) {
			refString.append((char) (65 + (index / 676 - 1)));
			index %= 676;
			if (index < 26)
				refString.append('A');
		}
		if (index / 26 > 0) {
			refString.append((char) (65 + (index / 26 - 1)));
			index %= 26;
		}

		refString.append((char) (65 + index));
	}
	static void appendCellRef(StringBuffer output, int row, int col) {
		appendColumnLetters(output, col);
		// Rows are held zero-based, so one is added for the text form: row 0, column 0 gives "A1".
		output.append(Integer.toString(row + 1));
	}
	static void appendAbsoluteCellRef(StringBuffer output, int row, boolean isRowAbsolute, int column, boolean isColumnAbsolute) {
		if (isColumnAbsolute)
			output.append('$');
		appendColumnLetters(output, column);
		if (isRowAbsolute)
			output.append('$');
		output.append(Integer.toString(row + 1));
	}
	static void appendSheetCellRef(StringBuffer output, WriteContext context, int sheet, int row, int col) {
		// The sheet name is read from the context in its encoding with each single quote doubled;
		// unlike rangeRef, no surrounding quotes are added.
		output.append(ByteEncoder.replace(context.getSheet(sheet).getString(context.getEncoding()), "'", "''"));
		output.append('!');
		appendCellRef(output, row, col);
	}
	protected static String columnLetters(int columnIndex) {
		StringBuffer output = new StringBuffer(4);
		appendColumnLetters(output, columnIndex);
		return output.toString();
	}
	static void appendSheetAbsoluteCellRef(StringBuffer output, WriteContext context, int sheet, int row, boolean isRowAbsolute, int column, boolean isColumnAbsolute) {
		output.append(ByteEncoder.replace(context.getSheet(sheet).getString(context.getEncoding()), "'", "''"));
		output.append('!');
		appendAbsoluteCellRef(output, row, isRowAbsolute, column, isColumnAbsolute);
	}
	static String sheetCellRef(WriteContext context, int sheet, int row, int col) {
		StringBuffer output = new StringBuffer();
		appendSheetCellRef(output, context, sheet, row, col);
		return output.toString();
	}
	static String cellRef(int row, int col) {
		StringBuffer output = new StringBuffer();
		appendCellRef(output, row, col);
		return output.toString();
	}
	/**
	 * Returns the index of the first digit after the last '!' (or after position 0 when there is
	 * none), which is where the row number starts, or the string length if no digit follows; e.g.
	 * "Sheet1!$B$3" gives 10, and the 1 in the sheet name is skipped.
	 */
	static int findCellPartStart(String ref) {
		boolean found = false;
		int startPos = ref.lastIndexOf('!') + 1;
		int pos = 0;
		while ((!found) && (startPos < ref.length())) {
			char ch = ref.charAt(startPos);
			if ((ch >= '0') && (ch <= '9')) {
				found = true;
			}
			else
				++startPos;
		}
		return startPos;
	}
	/**
	 * Takes the letters between the last '!' (skipping one leading '$') and the row digits
	 * (dropping a '$' just before them), upper-cased; e.g. "$AB$3": firstPos 1, lastPos 3, so A
	 * gives 0 and B gives (0+1)*26+1 = 27.
	 */
	static int columnOf(String ref) {
		int result = 0;
		int startPos = findCellPartStart(ref);
		String upperRef = ref.toUpperCase();
		int firstPos = ref.lastIndexOf('!') + 1;
		if (ref.charAt(firstPos) == '$') {
			++firstPos;
		}
		int lastPos = startPos;
		if (ref.charAt(startPos - 1) == '$') {
			--lastPos;
		}
		for (int i = firstPos; i < lastPos; ++i) {
			if (i != firstPos) {
				result = (result + 1) * 26;
			}

			result += upperRef.charAt(i) - 'A';
		}

		return result;
	}
	static int rowOf(String ref) {
		try {
			int startPos = findCellPartStart(ref);
			// The digits after the column part are converted to zero-based; text that does not
			// parse, such as an empty tail when there are no digits, returns 65535 instead.
			return Integer.parseInt(ref.substring(startPos)) - 1;
		}
		catch (NumberFormatException e) {
			return 65535;
		}
	}
	static boolean isRelativeColumn(String ref) {
		// Only the very first character is checked, so a reference with a sheet prefix counts as
		// relative unless it starts with '$'.
		return ref.charAt(0) != '$';
	}
	static boolean isRelativeRow(String ref) {
		int startPos = findCellPartStart(ref);
		return ref.charAt(startPos - 1) != '$';
	}
	static String sheetNameOf(String ref) {
		// Returns everything before the last '!', including any quotes, or an empty string when
		// there is no '!'.
		int pos = ref.lastIndexOf('!');
		if (pos == -1) {
			return "";
		}
		return ref.substring(0, pos);
	}
	/**
	 * Builds "first:last" with an optional quoted sheet prefix; e.g. sheet Q'1, rows 0-1, columns
	 * 0-2 gives 'Q''1'!A1:C2. A null sheet name leaves out the prefix.
	 */
	static String rangeRef(String sheetName, int row1, int col1, int row2, int col2) {
		StringBuffer ref = new StringBuffer();
		if (sheetName != null) {
			ref.append('\'');
			if (sheetName.indexOf('\'') == -1)
				ref.append(sheetName);
			else {
				ref.append(ByteEncoder.replace(sheetName, "'", "''"));
			}
			ref.append('\'');
			ref.append('!');
		}
		appendCellRef(ref, row1, col1);
		ref.append(':');
		appendCellRef(ref, row2, col2);
		return ref.toString();
	}
}
