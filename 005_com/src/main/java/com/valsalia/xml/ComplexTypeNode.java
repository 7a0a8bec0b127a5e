/*
 * Schema node of kind 6 holding a string for key 2, a boolean flag for key 14, and three
 * single-child slots. addChild lets a kind 5 child (contentNode) and a kind 27 child (groupNode)
 * exclude each other, while the kind 23 particle may sit beside either one. Fields are transient
 * and are serialized by hand after the superclass's own fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeNode extends SchemaNode {
	protected transient String value6;
	protected transient boolean enabled;
	protected transient DeclGroup particle;
	protected transient ComplexTag groupNode;
	protected transient DocDeclaration contentNode;
	
	protected ComplexTypeNode(SchemaAttribute owner) throws XmlException {
		super(owner, 6);
	}
	
	/**
	 * Key 14 is converted through ParseUtil.parseBoolean; keys other than 2 and 14 are dropped
	 * silently.
	 */
	protected void setStringAttribute(int key, String value) throws XmlException {
		switch (key) {
			case 2:
				this.value6 = value;
				break;
			case 14:
				this.enabled = ParseUtil.parseBoolean(value);
		}
	}
	
	/**
	 * Each slot takes one child. For example, adding kind 5 after kind 27 fails the coexistence
	 * check with code "1" and leaves contentNode null. Kinds other than 5, 23 and 27 fail with
	 * code "3".
	 */
	protected void addChild(SchemaNode child) throws XmlException {
		switch (child.kind) {
			case 5:
				if (this.contentNode != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
				}
				if (this.groupNode != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + this.groupNode.asText());
				}
				this.contentNode = ((DocDeclaration) child);
				break;
			case 23:
				if (this.particle != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
				}
				this.particle = ((DeclGroup) child);
				break;
			case 27:
				if (this.groupNode != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
				}
				if (this.contentNode != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + this.contentNode.asText());
				}
				this.groupNode = ((ComplexTag) child);
				break;
			default:
				throw new XmlException(787202, "3", asText() + " doesn't allow sub " + child.asText());
		}
	}
	
	/**
	 * The order value6, enabled, particle, groupNode, contentNode must mirror readFields2; empty
	 * slots go into the stream as null objects.
	 */
	private synchronized void writeFields2(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.value6);
		stream.writeBoolean(this.enabled);
		stream.writeObject(this.particle);
		stream.writeObject(this.groupNode);
		stream.writeObject(this.contentNode);
	}
	
	private synchronized void readFields2(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.value6 = XmlUtils.readNullableString(stream);
		this.enabled = stream.readBoolean();
		this.particle = ((DeclGroup) stream.readObject());
		this.groupNode = ((ComplexTag) stream.readObject());
		this.contentNode = ((DocDeclaration) stream.readObject());
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields2(stream);
	}

	/**
	 * The superclass has already restored its fields by this point; readFields2 then takes the
	 * remaining values in write order.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields2(stream);
	}
}
