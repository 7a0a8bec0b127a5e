/*
 * Base for JSON nodes: it derives size, string form and equality from content, while subclasses
 * supply the content, the type byte, the rendering and the matching. toString renders once through
 * execute and keeps that text until a subclass clears it with setCachedString(null) after a
 * change.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.Cursor;
import com.dorlafen.global.CompositeType;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StatementBinder;

import java.sql.SQLException;

public abstract class AbstractJsonNode implements BinaryValue, Cursor, CompositeType, Copyable, ObjectList, StatementBinder {
	
	@Override
	public int size() {
		return Finder.sizeOf(getContent());
	}
	@Override
	public Object clone() {
		AbstractJsonNode node=null;
		try {
			node = (AbstractJsonNode) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return node;
	}
	
	private transient String cachedString;
	private transient Object extraValue;
	
	public void setCachedString(String str) {
		cachedString = str;
	}
	
	
	@Override
	public String toString() {
		// Rendering is lazy; if execute throws, the error message is written with the node's type
		// byte instead, and that text is cached as well.
		if (cachedString == null) {
			CharStringBuilder sb = new CharStringBuilder();
			if (extraValue != null) {
			}
			try {
				execute(null, sb, null);
			} catch (SQLException e) {
				JsonXmlWriter.writeByType(nextByte(), sb, e.getMessage());
			}
			cachedString = sb.toString();
		}
		return cachedString;
	}	
	@Override
	public Object getExtraValue() {
		return extraValue;
	}
	/**
	 * The first call stores the list, and later calls nest, so lists a, b and c end up as {{a, b},
	 * c}.
	 */
	public void addExtraValue(ObjectArrayList arr) {
		if (extraValue == null)
			extraValue = arr;
		else {
			extraValue = new Object[] {extraValue, arr};
		}
	}
	/** The node's content, as ObjectList callers ask for it. */
	@Override
	public Object getFirst() {
		return getContent();
	}

	@Override
	public boolean equals(Object o2) {
		return matches(o2, false);
	}

	@Override
	public int hashCode() {
		// equals ignores case and its rules sit in matches, so every node shares one hash.
		return 0;
	}
}
