/*
 * Serializes a whole document: an optional XML declaration, lists of prolog nodes, a document
 * type, the body held by the parent sequence, then trailing nodes. writeTo visits the parts in a
 * fixed order and skips any that are null. The state methods save and restore the extra parts in
 * one shared order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class DocumentBody extends DelegatingSequence {
	public XmlDeclaration header;
	public com.dorlafen.global.ExprList entries;
	public DocType trailer;
	public com.dorlafen.global.ExprList footers;
	public com.dorlafen.global.ExprList extras;

	public byte typeCode() {
		return -96;
	}

	/**
	 * Output order is header, entries, trailer, footers, the inherited body, then extras, followed
	 * by one final emit of the buffer. The header always receives the fixed encoding name
	 * "ISO8859_1", whatever encoding the caller passed.
	 */
	public void writeTo(com.dorlafen.global.CharSink sink, com.dorlafen.global.TextBuffer builder, String encoding) throws SQLException {
		if (this.header != null) {
			this.header.writeTo(sink, builder, "ISO8859_1");
		}

		if (this.entries != null) {
			com.dorlafen.global.NodeFormatter.format((byte)-94, sink, builder, this.entries, encoding);
		}

		if (this.trailer != null) {
			this.trailer.write(sink, builder, encoding);
		}

		if (this.footers != null) {
			com.dorlafen.global.NodeFormatter.format((byte)-94, sink, builder, this.footers, encoding);
		}

		super.writeTo(sink, builder, encoding);
		if (this.extras != null) {
			com.dorlafen.global.NodeFormatter.format((byte)-94, sink, builder, this.extras, encoding);
		}

		com.dorlafen.global.TextBuffer.emit(sink, builder, encoding);
	}

	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeObject(this.header);
		stream.writeObject(this.entries);
		stream.writeObject(this.trailer);
		stream.writeObject(this.footers);
		stream.writeObject(this.extras);
	}

	/**
	 * Reads back in exactly the order writeState writes: header, entries, trailer, footers,
	 * extras.
	 */
	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		this.header = (XmlDeclaration)stream.readObject();
		this.entries = (com.dorlafen.global.ExprList)stream.readObject();
		this.trailer = (DocType)stream.readObject();
		this.footers = (com.dorlafen.global.ExprList)stream.readObject();
		this.extras = (com.dorlafen.global.ExprList)stream.readObject();
	}
}
