/*
 * Keeps the attributes and child nodes of a schema node, passing 17 as the kind to the SchemaNode
 * constructor. addChild fills two single slots and one list by the child's kind, and rejects any
 * other kind. The fields are transient, so the private writeObject/readObject pair writes them by
 * hand after the default fields and reads them back in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectList;

class ViewTag extends SchemaNode {
	protected transient String schema2;
	protected transient String name;
	protected transient String alias;
	protected transient String comment;
	transient DeclGroup child;
	transient AnnotatedNode body;
	/**
	 * Collects children of kind 19 in arrival order; null until the first one is added.
	 */
	transient ObjectList extras;

	protected ViewTag(SchemaAttribute owner) throws XmlException {
		super(owner, 17);
	}

	/**
	 * Codes 6 and 24 go through normalizeString; codes 2 and 5 are stored raw; other codes are
	 * ignored.
	 */
	protected void setStringAttribute(int attribute, String value) throws XmlException {
		switch(attribute) {
		case 2:
			this.schema2 = value;
			break;
		case 5:
			this.name = value;
			break;
		case 6:
			this.alias = this.normalizeString(value);
			break;
		case 24:
			this.comment = this.normalizeString(value);
			break;
		}

	}

	/**
	 * Kinds 23 and 18 each fill a single slot and fail with code "1" on a second child; kind 19
	 * children pile up in extras. The messages for kind 23 and for rejected kinds include name,
	 * which prints as "null" if addChild runs before attribute 5 is set.
	 */
	protected void addChild(SchemaNode node) throws XmlException {
		switch(node.kind) {
		case 23:
			if (this.child != null) {
				throw new XmlException(787202, "1", this.asText() + " " + this.name + " doesn't allow more than one " + node.asText());
			}

			this.child = (DeclGroup)node;
			break;
		case 18:
			if (this.body != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn\'t allow more than one " + node.asText());
			}

			this.body = (AnnotatedNode)node;
			break;
		case 19:
			if (this.extras == null) {
				this.extras = new ObjectList();
			}

			this.extras.add(node);
			break;
		default:
			throw new XmlException(787202, "3", this.asText() + " " + this.name + " doesn\'t allow sub " + node.asText());
		}

	}

	/**
	 * Writes the three strings first, then child, body and extras; readFields20 reads in this same
	 * order, so the two methods change together.
	 */
	private synchronized void writeFields20(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.schema2);
		XmlUtils.writeNullableString(stream, this.name);
		XmlUtils.writeNullableString(stream, this.alias);
		stream.writeObject(this.child);
		stream.writeObject(this.body);
		stream.writeObject(this.extras);
	}

	/**
	 * Reads the strings and objects in the order writeFields20 wrote them; the casts throw
	 * ClassCastException if the stream holds another type.
	 */
	private synchronized void readFields20(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.schema2 = XmlUtils.readNullableString(stream);
		this.name = XmlUtils.readNullableString(stream);
		this.alias = XmlUtils.readNullableString(stream);
		this.child = (DeclGroup)stream.readObject();
		this.body = (AnnotatedNode)stream.readObject();
		this.extras = (ObjectList)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields20(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields20(stream);
	}
}
