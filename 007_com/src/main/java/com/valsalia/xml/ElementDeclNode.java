/*
 * Holds one element declaration built while parsing a schema. Properties arrive by numeric code
 * through setStringProp and setIntProp, and nested components arrive through addChild. addChild
 * sorts components into slots by component type: two groups of types collect in lists, and the
 * rest fill single slots that refuse a second entry. Any type outside the accepted codes raises an
 * XQueryException. writeState and readState move every field in one fixed order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDeclNode extends SchemaComponent {
	protected transient boolean nillable;
	protected transient int minOccurs;
	protected transient int maxOccurs;
	protected transient String name;
	protected transient boolean fixed;
	protected transient String targetNamespace;
	/**
	 * Unlike the other flags, optional starts as true, so it stays true unless property 15 sets
	 * it.
	 */
	protected transient boolean optional = true;
	protected transient ContentGroup annotation;
	protected transient SchemaComponent particle;
	protected transient SchemaComponent elementType;
	protected transient com.dorlafen.global.ExprList children;
	protected transient EntityDecl identityConstraint;
	protected transient com.dorlafen.global.ExprList constraints;

	protected ElementDeclNode(ParseContext context) throws XQueryException {
		super(context, 3);
	}

	/**
	 * Codes 2 and 5 set the name and target namespace. Codes 11, 14 and 15 set nillable, fixed and
	 * optional through IntParser.parseBoolean. Unknown codes are ignored.
	 */
	protected void setStringProp(int property, String value) throws XQueryException {
		switch(property) {
		case 2:
			this.name = value;
			return;
		case 5:
			this.targetNamespace = value;
			return;
		case 11:
			this.nillable = IntParser.parseBoolean(value);
			return;
		case 14:
			this.fixed = IntParser.parseBoolean(value);
			return;
		case 15:
			this.optional = IntParser.parseBoolean(value);
		default:
		}
	}

	/**
	 * Code 12 sets minOccurs and 13 sets maxOccurs; each stays 0 if never set, and other codes are
	 * ignored.
	 */
	protected void setIntProp(int property, int value) throws XQueryException {
		switch(property) {
		case 12:
			this.minOccurs = value;
			return;
		case 13:
			this.maxOccurs = value;
		default:
		}
	}

	/**
	 * Types 1 and 8 are appended to children and type 21 to constraints; each list is created on
	 * first use, so it stays null when no such child arrives. Types 4, 6 and 7 share the particle
	 * slot, and 9 to 12 share elementType. So, for example, a type-4 child followed by a type-6
	 * child is an error. Type 14 fills identityConstraint and 23 fills annotation, once each.
	 */
	protected void addChild(SchemaComponent component) throws XQueryException {
		switch(component.componentType) {
		case 1:
		case 8:
			if (this.children == null) {
				this.children = new com.dorlafen.global.ExprList();
			}

			this.children.add(component);
			return;
		case 4:
		case 6:
		case 7:
			if (this.particle != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.particle = component;
			return;
		// Type 5 is refused like any unlisted type, through the error thrown after the switch.
		case 5:
		default:
			break;
		case 9:
		case 10:
		case 11:
		case 12:
			if (this.elementType != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.elementType = component;
			return;
		case 14:
			if (this.identityConstraint != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.identityConstraint = (EntityDecl)component;
			return;
		case 21:
			if (this.constraints == null) {
				this.constraints = new com.dorlafen.global.ExprList();
			}

			this.constraints.add(component);
			return;
		case 23:
			if (this.annotation != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.annotation = (ContentGroup)component;
			return;
		}

		throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + component.getComponentName());
	}

	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(this.nillable);
		stream.writeInt(this.minOccurs);
		stream.writeInt(this.maxOccurs);
		XmlUtils.writeNullableString(stream, this.name);
		stream.writeBoolean(this.fixed);
		XmlUtils.writeNullableString(stream, this.targetNamespace);
		stream.writeBoolean(this.optional);
		stream.writeObject(this.annotation);
		stream.writeObject(this.particle);
		stream.writeObject(this.elementType);
		stream.writeObject(this.children);
		stream.writeObject(this.identityConstraint);
		stream.writeObject(this.constraints);
	}

	/**
	 * Must mirror writeState field for field: the boolean, int and string fields come first, then
	 * the six object fields.
	 */
	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.nillable = stream.readBoolean();
		this.minOccurs = stream.readInt();
		this.maxOccurs = stream.readInt();
		this.name = XmlUtils.readNullableString(stream);
		this.fixed = stream.readBoolean();
		this.targetNamespace = XmlUtils.readNullableString(stream);
		this.optional = stream.readBoolean();
		this.annotation = (ContentGroup)stream.readObject();
		this.particle = (SchemaComponent)stream.readObject();
		this.elementType = (SchemaComponent)stream.readObject();
		this.children = (com.dorlafen.global.ExprList)stream.readObject();
		this.identityConstraint = (EntityDecl)stream.readObject();
		this.constraints = (com.dorlafen.global.ExprList)stream.readObject();
	}
}
