/*
 * SqlCallback that, when text is not null, appends "%", the text and ";" to the builder and then
 * hands handler, builder and value to CharBuilder.flushTo; with null text it does nothing.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;

public class WildcardCondition extends CharData implements SqlCallback{

	public WildcardCondition(String text) {
		super(text);
	}
	
	public void invoke(SqlErrorHandler handler, CharBuilder builder, String value) throws SQLException {
		if(this.text != null) {
			builder.appendString("%");
			builder.appendString(this.text);
			builder.appendString(";");
			
			CharBuilder.flushTo(handler, builder, value);
		}
	}
	
}
