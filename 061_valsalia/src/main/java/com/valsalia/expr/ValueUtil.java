package com.valsalia.expr;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Values of an insert's rows and of result text (in no file), written from the connection,
 * which fills a prepared insert's rows from their parameters before it runs the insert, and
 * sizes the COMMENT column of a comment it returns by the bytes of its text.
 */
public class ValueUtil {
	/**
	 * Puts the value of each row's parameter nodes, as ParamUtil.convert gives it, into the same
	 * place of that row's values; a row without parameters keeps its values.
	 */
	public static void fillRow(Object[][] rowValues, Object[][] rowParams, String charset, String path)
			throws SQLException {
		if (rowParams == null)
			return;
		for (int i = 0; i < rowValues.length && i < rowParams.length; i++)
			if (rowParams[i] != null)
				ParamUtil.copyArgs(rowParams[i], rowValues[i], 1, charset);
	}

	/** The bytes of a text in the charset (the platform's where none is given); null takes none. */
	public static int getDisplayLength(String text, String charset) {
		if (text == null)
			return 0;
		try {
			return charset == null ? text.getBytes().length : text.getBytes(charset).length;
		} catch (UnsupportedEncodingException e) {
			return text.length();
		}
	}
}
