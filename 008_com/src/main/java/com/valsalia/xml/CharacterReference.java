package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.sql.SQLException;

/**
 * Character reference, written as &amp;#xHH;. Character reference is a special
 * case of raw text.
 *
 * <br>
 * 字符引用, 即&amp;#xHH;.
 */
public class CharacterReference extends RawText implements StatementBinder {
	public CharacterReference(String ref) {
		super(ref);
	}

	@Override
	public void execute(StringBinder db, CharStringBuilder currentStringBuilder, String encoding) throws SQLException {
		// A null text writes nothing and does not flush the builder.
		if (text != null) {
			currentStringBuilder.appendString("&#x");
			// The text is appended with radix 16 to fit the hexadecimal "&#x" form. The closing
			// ";" is added before the builder is written out.
			SerialUtil.appendValue(currentStringBuilder, text, 16);
			currentStringBuilder.appendString(";");
			CharStringBuilder.writeTo(db, currentStringBuilder, encoding);
		}
	}
};
