/*
 * Renders the stored name as an XML entity reference: for name "lt" it appends "&lt;" to sender,
 * then calls CharStringBuilder.writeTo with binder, sender and context.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.sql.SQLException;

public class AmpersandEntityRef extends RawText implements StatementBinder {
	public AmpersandEntityRef(String name) {
		super(name);
	}

	@Override
	public void execute(StringBinder binder, CharStringBuilder sender,
						String context) throws SQLException {
		// With a null name, nothing is appended and writeTo is not called.
		if (text != null) {
			sender.appendString("&");
			sender.appendString(text);
			sender.appendString(";");
			CharStringBuilder.writeTo(binder, sender, context);
		}
	}
}
