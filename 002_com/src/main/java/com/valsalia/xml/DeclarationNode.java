/*
 * Holds a schema component of kind 5 that carries a system id and a public id. It accepts at most
 * one child of code 23, kept as an Annotation, and collects children of the other allowed codes
 * into a lazily created list in the order they arrive. Any other child code raises XmlException.
 * Because the fields are transient, writeFields and readFields carry them explicitly, in a fixed
 * order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class DeclarationNode extends SchemaComponent {
	protected transient String systemId;
	protected transient String publicId;
	protected transient Annotation subsetNode;
	protected transient ObjectList extraNodes;
	protected DeclarationNode(Context context) throws XmlException {
		super(context, 5);
	}
	/**
	 * Flag 2 stores the public id as given, and flag 16 passes the system id through
	 * normalizeValue; any other flag is ignored.
	 */
	protected void setStringValue(int flag, String text) throws XmlException {
		switch (flag) {
			case 2: {
				this.publicId = text;
				break;
			}
			case 16: {
				this.systemId = normalizeValue(text);
				break;
			}
		}
	}
	/**
	 * Children with code 1 and the codes listed further down all go into extraNodes, so their
	 * relative order is kept.
	 */
	protected void addChild(SchemaComponent component) throws XmlException {
		switch (component.code) {
			case 1: {
				if (null == this.extraNodes) {
					this.extraNodes = new ObjectList();
				}
				this.extraNodes.add(component);
				break;
			}
			case 23: {
				// A second child of code 23 raises error "1" and does not replace the first.
				if (null != this.subsetNode) {
					throw new XmlException(2, "1", ((this).getName() + (" doesn't allow more than one ") + (component.getName())));
				}
				this.subsetNode = (Annotation) component;
				break;
			}
			case 7:
			case 9:
			case 21:
			case 12:
			case 10:
			case 11:
			case 8:
			case 14:
				{
				if (null == this.extraNodes) {
					this.extraNodes = new ObjectList();
				}
				this.extraNodes.add(component);
				break;
			}
			// Any code not listed raises error "3", naming both components.
			default: {
				throw new XmlException(2, "3", (this.getName() + " doesn't allow sub ")
				+ component.getName()
				);
			}
		}
	}
	/**
	 * readFields reads in this same order (systemId, publicId, subsetNode, extraNodes), so both
	 * methods must change together.
	 */
	private synchronized void writeFields(ObjectOutputStream os) throws IOException {
		XmlUtil.writeNullableString(os, this.systemId);
		XmlUtil.writeNullableString(os, this.publicId);
		os.writeObject(this.subsetNode);
		os.writeObject(this.extraNodes);
	}
	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.systemId	= XmlUtil.readNullableString(ois)	;
		this.publicId	= XmlUtil.readNullableString(ois)	;
		this.subsetNode	= (Annotation)ois.readObject()	;
		this.extraNodes	= (ObjectList)ois.readObject()	;
	}

}
