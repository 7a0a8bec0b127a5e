package com.valsalia.sql.common;

import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ValueConverter;

import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A value as the large object, URL or reader a statement's getter or setter asks for
 * (CallableStatementImpl, and PreparedStatementImpl, which named it LobConverter): one of that
 * kind is given back as it is; other values go through their text or bytes in the charset, into
 * the JDK's serial large objects.
 */
public final class LobConversions {
	private LobConversions() {
	}

	private static final class SerialNClob extends SerialClob implements NClob {
		private static final long serialVersionUID = 1L;

		SerialNClob(char[] text) throws SQLException {
			super(text);
		}
	}

	public static Clob toClob(Object value, String charset) throws SQLException {
		if (value == null || value instanceof Clob)
			return (Clob) value;
		return new SerialClob(ValueConverter.toStr(value, charset).toCharArray());
	}

	public static NClob toNClob(Object value, String charset) throws SQLException {
		if (value == null || value instanceof NClob)
			return (NClob) value;
		if (value instanceof Clob)
			value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		return new SerialNClob(ValueConverter.toStr(value, charset).toCharArray());
	}

	public static Blob toBlob(Object value, String charset) throws SQLException {
		if (value == null || value instanceof Blob)
			return (Blob) value;
		return new SerialBlob(ValueConverter.toBytes(value, charset));
	}

	public static URL toUrl(Object value, String charset) throws SQLException {
		if (value == null || value instanceof URL)
			return (URL) value;
		String text = ValueConverter.toStr(value, charset);
		try {
			return new URL(text);
		} catch (MalformedURLException e) {
			throw ConversionErrors.create("Can't convert " + text + " to a URL", e, 0x22000);
		}
	}

	public static Reader toReader(Object value, String charset) throws SQLException {
		if (value == null || value instanceof Reader)
			return (Reader) value;
		if (value instanceof Clob)
			return ((Clob) value).getCharacterStream();
		return new StringReader(ValueConverter.toStr(value, charset));
	}
}
