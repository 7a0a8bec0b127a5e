/*
 * Writes its text wrapped in a CDATA section into the builder, then writes the builder out to the
 * binder in the given encoding; null text gives an empty section.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.sql.SQLException;

public class CDataSection extends RawText implements StatementBinder {

	public CDataSection(String text) {
		
		super(text);
	}

	@Override
	public void execute(StringBinder users, CharStringBuilder q, String encoding) throws SQLException{
		
		q.appendString("<![CDATA[");
		if(text != null)
			q.appendString(text);
		q.appendString("]]>");
		
		CharStringBuilder.writeTo(users, q, encoding);
	}
}
