/*
 * Pairs an identifier key with a SQL type code and a value so that it can act as an expression
 * term. Its text, hash and equality depend on the key alone, so two instances with the same key
 * but different values or types are equal.
 */
package com.valsalia.sql;

import com.dorlafen.expr.Term;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.ValueParser;
import com.valsalia.c.SqlUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class KeyedValue implements Term, Serializable {
	private Identifier key = null;

	public Identifier getKey() {
		return key;
	}

	public void setKey(Identifier value) {
		key = value;
	}

	private Object value = null;

	public KeyedValue(Identifier key, int type, Object value) {
		this.key = key;
		this.type = type;
		setValue(value);
	}

	public void setValue(Object value) {
		this.value = value;
	}
	public Object getObject(int ordinal, String coding) throws SQLException {
		return value;
	}

	/**
	 * A non-negative index derived from the type takes priority; otherwise the index is computed
	 * from the stored value and the ordinal.
	 */
	public int getCharIndex(int ordinal) throws SQLException {
		int mini = SqlUtil.charIndexForType(type);
		if (mini >= 0)
			return mini;
		return SqlUtil.charIndexForValue(value,ordinal);
	}

	/**
	 * The key and type are reused as they are, while the value is passed through ValueParser.copy.
	 */
	public Object clone() {
		return new KeyedValue(key, type, ValueParser.copy(value));
	}

	public String toString() {
		return key.toString();
	}

	public StringBuffer appendTo(StringBuffer buff) {
		return SqlUtil.appendIdentifier(buff,key);		
	}
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}
	/**
	 * Compares the rendered identifier text with that of any Term, so it can equal other Term
	 * types that render the same text; hashCode hashes the same text to stay consistent with this.
	 */
	public boolean equals(Object obj) {
		if( this == obj )
			return true;
		if (obj instanceof Term) {
			return appendTo(new StringBuffer()).toString().equals(
					((Term)obj)
					.appendTo(new StringBuffer()).toString());
		}
		return false;
	}

	private int type;
	public int getType() {
		return type;
	}
    /**
     * Fields are written in the order key, type, value, and readObjectState reads them back in
     * that same order.
     */
    private void writeObjectState(ObjectOutputStream output)throws IOException{
    	output.writeObject(key);
    	output.writeInt(type);
    	output.writeObject(value);
    	}
	private void readObjectState(ObjectInputStream input) throws IOException,ClassNotFoundException{
		key = (Identifier)input.readObject();
		type=input.readInt();
		value = input.readObject();
	}
}
