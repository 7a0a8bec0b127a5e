/*
 * Schema node, created with type code 27, that stores an id and a normalized text attribute and
 * sorts its children into slots by type code. Codes 9 to 12 share one particle slot; codes 36 to
 * 51 go into attributes, codes 1 and 8 into sequence, and code 21 into constraints, each list made
 * on first use. Codes 23, 14, 7 and 26 each fill a single typed slot and throw on a repeat, and
 * any other code throws with message code "3". writeState and readState save and restore all ten
 * transient fields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaRootNode extends SchemaNode {
	protected transient String          text;
	protected transient String          id;
	protected transient ContainerDecl   annotation;
	protected transient ModelGroup      complexType;
	protected transient ObjectArrayList attributes;
	protected transient ObjectArrayList sequence;
	protected transient AttributeDecl2  unique;
	protected transient ObjectArrayList constraints;
	protected transient IntElement      selector;
	protected transient SchemaNode      particle;

	protected SchemaRootNode(ResultNode parser) throws XmlException2 {
		super(parser, 27);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				id = value;
				break;
			case 16:
				// Only the code-16 text goes through normalizeValue; id is kept as given, and
				// other attribute codes are ignored.
				text = normalizeValue(value);
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 9:
			case 10:
			case 11:
			case 12:
				// Only one child from codes 9 to 12 is allowed. For example, a code-9 child
				// followed by a code-11 child fails, because both compete for the one particle
				// field.
				if (particle != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				particle = child;
				return;
			case 37:
			case 46:
			case 44:
			case 48:
			case 42:
			case 45:
			case 38:
			case 39:
			case 36:
			case 50:
			case 47:
			case 49:
			case 51:
			case 43:
			case 40:
			case 41:
				// The cases cover every code from 36 to 51, listed out of order. All of them land
				// in one list, in arrival order.
				if (attributes == null)
					attributes = new ObjectArrayList();
				attributes.append(child);
				return;
			case 1:
			case 8:
				if (sequence == null)
					sequence = new ObjectArrayList();
				// Codes 1 and 8 share the sequence list, so their mutual order is preserved but
				// their code is not recorded separately.
				sequence.append(child);
				return;
			case 23:
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			case 14:
				if (unique != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				// Each single-slot cast expects the child carrying that code to be of the slot's
				// class; a child of another class would throw ClassCastException.
				unique = (AttributeDecl2) child;
				return;
			case 7:
				if (selector != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				selector = (IntElement) child;
				return;
			case 26:
				if (complexType != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				complexType = (ModelGroup) child;
				return;
			case 21:
				if (constraints == null)
					constraints = new ObjectArrayList();
				// Code 21 may repeat without limit, unlike the single-slot codes.
				constraints.append(child);
				return;
			default:
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * readState reads the same ten entries in this order. particle is written as a plain
	 * SchemaNode, so the stream restores its concrete class.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, text);
		SerialUtil.writeString(out, id);
		out.writeObject(annotation);
		out.writeObject(complexType);
		out.writeObject(attributes);
		out.writeObject(sequence);
		out.writeObject(unique);
		out.writeObject(constraints);
		out.writeObject(selector);
		out.writeObject(particle);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		text = SerialUtil.readString(in);
		id = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		complexType = (ModelGroup) in.readObject();
		attributes = (ObjectArrayList) in.readObject();
		sequence = (ObjectArrayList) in.readObject();
		unique = (AttributeDecl2) in.readObject();
		constraints = (ObjectArrayList) in.readObject();
		selector = (IntElement) in.readObject();
		particle = (SchemaNode) in.readObject();
	}
}
