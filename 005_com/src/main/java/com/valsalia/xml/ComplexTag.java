/*
 * Holds the attributes and child nodes of a schema node, passing 27 as the node kind to the
 * SchemaNode constructor. addChild puts each child in a slot chosen by the child's kind and
 * rejects kinds it has no case for. All its fields are transient, so Java serialization skips them
 * and the private writeObject/readObject pair writes and reads them by hand after the default
 * fields, in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectList;

class ComplexTag extends SchemaNode {
	protected transient String description;
	protected transient String label;
	protected transient DeclGroup primaryChild;
	protected transient ElementDecl secondaryChild;
	/**
	 * Collects children of kinds 36 to 51 in the order addChild receives them; stays null until
	 * the first such child arrives.
	 */
	protected transient ObjectList detailList;
	/**
	 * Collects children of kinds 1 and 8; null until the first one is added.
	 */
	protected transient ObjectList itemList;
	protected transient EntityDecl conditional;
	/**
	 * Collects children of kind 21; null until the first one is added.
	 */
	protected transient ObjectList extraList;
	protected transient ComplexElement tail;
	protected transient SchemaNode other;

	protected ComplexTag(SchemaAttribute owner) throws XmlException {
		super(owner, 27);
	}

	/**
	 * Only attribute codes 2 and 16 are stored, and only code 16 goes through normalizeString; any
	 * other code is ignored, and a repeated code overwrites the earlier value.
	 */
	protected void setStringAttribute(int attribute, String value) throws XmlException {
		switch(attribute) {
		case 2:
			this.label = value;
			break;
		case 16:
			this.description = this.normalizeString(value);
			break;
		}

	}

	/**
	 * Single slots (tail, other, conditional, primaryChild, secondaryChild) reject a second child
	 * with code "1", the list slots grow without limit, and a kind with no case fails with code
	 * "3". Each cast after a check throws ClassCastException if the node's class does not match
	 * its slot.
	 */
	protected void addChild(SchemaNode node) throws XmlException {
		switch(node.kind) {
		case 1:
		case 8:
			if (this.itemList == null) {
				this.itemList = new ObjectList();
			}

			this.itemList.add(node);
			break;
		case 7:
			if (this.tail != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn't allow more than one " + node.asText());
			}

			this.tail = (ComplexElement)node;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
			// Kinds 9 to 12 share this one slot, so a kind-9 child followed by a kind-11 child
			// fails on the second even though the kinds differ.
			if (this.other != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn't allow more than one " + node.asText());
			}

			this.other = node;
			break;
		case 14:
			if (this.conditional != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn't allow more than one " + node.asText());
			}

			this.conditional = (EntityDecl)node;
			break;
		case 21:
			if (this.extraList == null) {
				this.extraList = new ObjectList();
			}

			this.extraList.add(node);
			break;
		case 23:
			if (this.primaryChild != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn't allow more than one " + node.asText());
			}

			this.primaryChild = (DeclGroup)node;
			break;
		case 26:
			if (this.secondaryChild != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn't allow more than one " + node.asText());
			}

			this.secondaryChild = (ElementDecl)node;
			break;
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
			if (this.detailList == null) {
				this.detailList = new ObjectList();
			}

			this.detailList.add(node);
			break;
		default:
			throw new XmlException(787202, "3", this.asText() + " doesn\'t allow sub " + node.asText());
		}

	}

	/**
	 * Writes the ten transient fields: the two strings through XmlUtils helpers, the rest with
	 * writeObject. readFields21 must read them in this same order and with the same types, so the
	 * two methods change together.
	 */
	private synchronized void writeFields21(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.description);
		XmlUtils.writeNullableString(stream, this.label);
		stream.writeObject(this.primaryChild);
		stream.writeObject(this.secondaryChild);
		stream.writeObject(this.detailList);
		stream.writeObject(this.itemList);
		stream.writeObject(this.conditional);
		stream.writeObject(this.extraList);
		stream.writeObject(this.tail);
		stream.writeObject(this.other);
	}

	/**
	 * Reads fields back in the order writeFields21 wrote them; any drift in order shows up as a
	 * ClassCastException or a value landing in the wrong field.
	 */
	private synchronized void readFields21(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.description = XmlUtils.readNullableString(stream);
		this.label = XmlUtils.readNullableString(stream);
		this.primaryChild = (DeclGroup)stream.readObject();
		this.secondaryChild = (ElementDecl)stream.readObject();
		this.detailList = (ObjectList)stream.readObject();
		this.itemList = (ObjectList)stream.readObject();
		this.conditional = (EntityDecl)stream.readObject();
		this.extraList = (ObjectList)stream.readObject();
		this.tail = (ComplexElement)stream.readObject();
		this.other = (SchemaNode)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// The default fields come first in the stream and the hand-written ones follow, the same
		// order readObject uses.
		stream.defaultWriteObject();
		writeFields21(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields21(stream);
	}
}
