/*
 * Maps an integer code-page number to a charset name used when decoding text.
 */
package com.valsalia.sql.excel;

class CodePageMapper {
	protected static final int FIRST_CODE_PAGE = 1;
	protected static final int DEFAULT_CODE_PAGE = 44;
	protected static final int GBK_CODE_PAGE = 86;
	/**
	 * Many numbers share one name, e.g. 1, 2, 20 and 91 all give ISO8859_1, and 43 and 49 give
	 * Cp273. DEFAULT_CODE_PAGE 44 gives Cp285 and 86 gives GBK. Any number not listed returns
	 * null, which callers must handle.
	 */
	protected static String charsetForCodePage(int codePage) {
		String encoding = null;
		switch (codePage) {
		case 1:
		case 2:
		case 31:
		case 32:
		case 20:
		case 36:
		case 41:
		case 48:
		case 51:
		case 52:
		case 53:
		case 63:
		case 91:
			encoding = "ISO8859_1";
			break;
		case 7:
			encoding = "Cp866";
			break;
		case 27:
			encoding = "Cp437";
			break;
		case 30:
			encoding = "Cp1253";
			break;
		case 33:
			encoding = "Cp297";
			break;
		case 34:
			encoding = "Cp284";
			break;
		case 39:
			encoding = "Cp280";
			break;
		case 40:
			encoding = "MacRomania";
			break;
		case 43:
		case 49:
			encoding = "Cp273";
			break;
		case 44:
			encoding = "Cp285";
			break;
		case 45:
		case 47:
			encoding = "Cp277";
			break;
		case 46:
			encoding = "Cp278";
			break;
		case 86:
			encoding = "GBK";
			break;
        default:
            break;
		}

		return encoding;
	}
}
