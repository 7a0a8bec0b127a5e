/*
 * Holds a parsed DOCTYPE declaration and writes it back as markup. It appends the keyword and root
 * name, any internal-subset strings, then the declarations in square brackets, and a closing '>'.
 * Entities are serialized with the rest but are not written by execute.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DocumentType implements StatementBinder, Serializable {

	private static final long SERIAL_VERSION = 1L;
	public transient String rootName;
	public transient String[] internalSubset;
	public transient EntityTable entities;
	public transient ObjectArrayList declarations;

	@Override
	public void execute(StringBinder users, CharStringBuilder q, String encoding) throws SQLException {

		q.appendString("<!DOCTYPE");
		q.appendChar(' ');
		q.appendString(rootName);
		if(internalSubset != null) {  
			SerialUtil.appendStrings(q, internalSubset);
		}
		if(declarations != null) {
			q.appendChar('[');
			// Brackets appear only when declarations is non-null, so an empty list still yields
			// "[]".
			JsonXmlWriter.writeValue((byte)-94, users, q, declarations, encoding);
			q.appendChar(']');
		}
		q.appendChar('>');
		
		// The builder is written to the binder only after the whole declaration has been appended.
		CharStringBuilder.writeTo(users, q, encoding);
	}
	
	private synchronized void writeState(ObjectOutputStream stream) throws
		IOException {
	
		SerialUtil.writeString(stream, rootName);
		stream.writeObject(internalSubset);
		stream.writeObject(entities);
		stream.writeObject(declarations);	
	}
	
	private synchronized void readState(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
	
		// Reads the four values in the same order writeState writes them.
		rootName = SerialUtil.readString(stream);
		internalSubset = (String[])stream.readObject();
		entities = (EntityTable)stream.readObject();
		declarations = (ObjectArrayList)stream.readObject();	
	}
}
