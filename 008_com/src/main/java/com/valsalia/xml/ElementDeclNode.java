/*
 * Schema node, created with type code 2, that gathers a declaration's fields. These are a name, a
 * ref and a type, a substitution group, occurrence bounds, precision, scale and order, two flags,
 * default and fixed values, documentation, and child nodes. String attributes arrive through
 * setAttribute and integer attributes through setIntAttribute; each picks a field by code and
 * ignores unknown codes. addChild keeps at most one annotation and appends six other child codes
 * to children8. All fields are transient and round-trip through the matching writeState/readState
 * pair.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDeclNode extends SchemaNode {
	protected transient boolean      nillable;
	protected transient int          order;
	protected transient String       name;
	protected transient int          scale;
	protected transient String       type;
	protected transient int          precision;
	protected transient String       ref;
	protected transient int          maxOccurs;
	protected transient int          minOccurs;
	protected transient String       substitutionGroup;
	protected transient boolean      abstractFlag;
	protected transient String       defaultValue;
	protected transient ObjectArrayList attributes;
	protected transient String       documentation;
	protected transient String       fixedValue;
	protected transient ContainerDecl annotation;
	protected transient ObjectArrayList children8;

	protected ElementDeclNode(ResultNode parser) throws XmlException2 {
		// Unlike the sibling nodes, this class takes the name from attribute code 1; code 2 sets
		// ref.
		super(parser, 2);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 1:
				this.name =value;
				break;
			case 2:
				ref=value;
				break;
			case 3:
				this.type =value;
				break;
			case 5:
				this.substitutionGroup =value;
				break;
			case 6:
				// Default and fixed values are normalized; name, ref, type, substitutionGroup and
				// documentation keep the raw text.
				defaultValue=normalizeValue(value);
				break;
			case 18:
				// "unbounded" is stored as -1
				if (value.equals("unbounded")) {
					maxOccurs = -1;
				} else {
					// Any value other than "unbounded", such as "5", goes through
					// ValueParser.parseNonNegativeInt and gives 5. value must be non-null here,
					// because equals is called on it.
					maxOccurs = ValueParser.parseNonNegativeInt(value);
				}
				break;
			case 19:
				// minOccurs has no "unbounded" form; its text is always parsed as a non-negative
				// integer.
				minOccurs =ValueParser.parseNonNegativeInt(value);
				break;
			case 43:
				// Code 43 may repeat. Each value is normalized and appended in arrival order, and
				// the list is created only on first use, so it stays null otherwise.
				if (attributes == null) attributes =new ObjectArrayList();
				attributes.append(normalizeValue(value));
				break;
			case 11:
				nillable =ValueParser.parseBoolean(value);
				break;
			case 42:
				abstractFlag = ValueParser.parseBoolean(value);
				break;
			case 8:
				fixedValue=normalizeValue(value);
				break;
			case 7:
				documentation=value;
				break;
		}
	}

	@Override
	protected void setIntAttribute(int type, int value) throws XmlException2 {
		switch (type) {
			case 4:
				precision = value;
				break;
			case 12:
				order = value;
				break;
			case 13:
				scale = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				// A second annotation throws with message code "1" rather than overwriting the
				// first.
				this.annotation = (ContainerDecl) child;
				break;
			// These six child codes share one list, so children8 holds them in the order addChild
			// received them, whatever their code.
			case 15:
			case 20:
			case 17:
			case 26:
			case 3:
			case 16:
				if (children8 == null) {
					children8 = new ObjectArrayList();
				}
				children8.append(child);
				break;
			default:
				// Any other child code throws with message code "3".
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * This stream mixes primitives, SerialUtil strings and objects. readState reads them in
	 * exactly this sequence, so adding or moving a field means changing both methods together.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		out.writeBoolean(nillable);
		out.writeInt(order);
		SerialUtil.writeString(out, name);
		out.writeInt(scale);
		SerialUtil.writeString(out, type);
		out.writeInt(precision);
		SerialUtil.writeString(out, ref);
		out.writeInt(maxOccurs);
		out.writeInt(minOccurs);
		SerialUtil.writeString(out, substitutionGroup);
		out.writeBoolean(abstractFlag);
		SerialUtil.writeString(out, defaultValue);
		out.writeObject(attributes);
		SerialUtil.writeString(out, documentation);
		SerialUtil.writeString(out, fixedValue);
		out.writeObject(annotation);
		out.writeObject(children8);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		nillable = in.readBoolean();
		order = in.readInt();
		name = SerialUtil.readString(in);
		scale = in.readInt();
		type = SerialUtil.readString(in);
		precision = in.readInt();
		ref = SerialUtil.readString(in);
		maxOccurs = in.readInt();
		minOccurs = in.readInt();
		substitutionGroup = SerialUtil.readString(in);
		abstractFlag = in.readBoolean();
		defaultValue = SerialUtil.readString(in);
		attributes = (ObjectArrayList) in.readObject();
		documentation = SerialUtil.readString(in);
		fixedValue = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		children8 = (ObjectArrayList) in.readObject();
	}
}
