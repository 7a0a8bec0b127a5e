/*
 * Reads a value for a given row from a RowSource through a stored column locator. A
 * NullPointerException becomes null when the source has been cleared, and otherwise it is wrapped
 * in an SQLException.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.data.ValueSource;
import com.dorlafen.global.SqlErrors;

public class ValueAccessor implements ValueSource{
	protected transient RowSource source=null;
	protected transient SourceColumn locator;
	public com.dorlafen.sql.Column getLocator(){
		return locator;
	}
	public ValueAccessor(RowSource source, SourceColumn exp) {
		super();
		this.source = source;
		this.locator = exp;
	}

	@Override
	public Object getValue(int rows,String target) throws SQLException {
		Object value;
		try {
			value = source.fetchValue(locator, rows, target);
		} catch(NullPointerException ne) {
			// the source may have been released concurrently
			if(source==null)return null;
			throw SqlErrors.wrap(ne, 393216);
		}
		return value;
	}

	}
