/*
 * Represents a processing instruction, with its target kept in the inherited text and its data in
 * its own field. It writes the instruction as markup to a TextWriter and serializes the data field
 * by hand.
 */
package com.valsalia.xml;

import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** A processing instruction. */
class ProcessingInstruction extends XmlTextNode implements XmlWritable {
	transient String data;

	ProcessingInstruction(String target, String data) {
		super(target);
		this.data = data;
	}

	/**
	 * Writes <?target data?>. The separating space appears only when data is non-null, and a null
	 * target is left out, so a target "a" with null data gives <?a?>.
	 */
	public void writeSql(ChunkBuffer cb, TextWriter tw, String encoding) throws SQLException {
		tw.write("<?");
		if (text != null) tw.write(text);
		if (data != null) {
			tw.append(' ');
			tw.write(data);
		}
		tw.write("?>");
		XmlUtil.flushText(cb, tw, encoding);
	}

	/**
	 * Only data is written here; the inherited text is handled by the superclass's serialization.
	 */
	private synchronized void writeState(ObjectOutputStream oos) throws IOException {
		XmlUtil.writeNullableString(oos, data);
	}

	private synchronized void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		data = XmlUtil.readNullableString(ois);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}
}
