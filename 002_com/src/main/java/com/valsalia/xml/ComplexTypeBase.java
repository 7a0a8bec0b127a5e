/*
 * Holds a schema complex type built up one piece at a time. setStringProperty and setIntProperty
 * fill in its name, namespace and minOccurs from numbered property ids, and addChild files each
 * child component into one of four slots by its code. The annotation slot takes at most one child.
 * The complexContent, simpleContent and group slots each take at most one child and exclude one
 * another, so a type ends with at most one of them. writeFields and readFields carry all these
 * fields in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeBase extends SchemaComponent {
	protected transient int minOccurs;

	protected transient String name, namespace;

	protected transient Annotation annotation;

	protected transient ComplexType complexContent;

	protected transient XsdAttributeDecl simpleContent;

	protected transient ComplexTypeDecl group;

	protected ComplexTypeBase(Context ctx) throws XmlException {
		super(ctx, 26);

	}

	/**
	 * Only property ids 2 (name) and 5 (namespace) are kept; any other id is ignored without
	 * error.
	 */
	protected void setStringProperty(int i, String v) throws XmlException {
		switch (i) {
		case 2:
			this.name = v;
			break;
		case 5:
			this.namespace = v;
			break;
		}
	}

	/**
	 * Only id 13 is kept, as minOccurs; other ids are ignored.
	 */
	protected void setIntProperty(int i, int v) throws XmlException {
		switch (i) {
		case 13:
			this.minOccurs = v;
			break;
		}
	}

	/**
	 * Children are dispatched on their code: 23 fills annotation, 27 complexContent, 28
	 * simpleContent, 29 group, and any other code throws with reason "3". Duplicates and forbidden
	 * pairs throw with reason "1" before the slot is assigned, so a rejected child leaves the
	 * slots unchanged. For example, adding a code-28 child after a code-27 one fails on the
	 * complexContent check.
	 */
	protected void addChild(SchemaComponent c) throws XmlException {
		switch (c.code) {
		case 23:
			if (annotation != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow more than one ")
						.append(c.getName()).toString());
			annotation = (Annotation) c;
			break;
		case 27:
			if (complexContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow more than one ")
						.append(c.getName()).toString());
			if (simpleContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(simpleContent.getName()).toString());
			if (group != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(group.getName()).toString());
			complexContent = (ComplexType) c;
			break;
		case 28:
			if (simpleContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow more than one ")
						.append(c.getName()).toString());
			if (complexContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(complexContent.getName()).toString());
			if (group != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(group.getName()).toString());
			simpleContent = (XsdAttributeDecl) c;
			break;
		case 29:
			if (group != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow more than one ")
						.append(c.getName()).toString());
			if (complexContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(complexContent.getName()).toString());
			if (simpleContent != null)
				throw new XmlException(2, "1", (new StringBuffer()).append(
						getName()).append(" doesn't allow coexistence of ")
						.append(c.getName()).append(" and ")
						.append(simpleContent.getName()).toString());
			group = (ComplexTypeDecl) c;
			break;
		default:
			throw new XmlException(2, "3", (new StringBuffer()).append(
					getName()).append(" doesn't allow sub ")
					.append(c.getName()).toString());
		}
	}

	/**
	 * readFields must read in exactly this order: minOccurs, name, namespace, then the four child
	 * slots.
	 */
	private synchronized void writeFields(ObjectOutputStream out)
			throws IOException {
		out.writeInt(minOccurs);
		com.valsalia.xml.XmlUtil.writeNullableString(out, name);
		com.valsalia.xml.XmlUtil.writeNullableString(out, namespace);
		out.writeObject(annotation);
		out.writeObject(complexContent);
		out.writeObject(simpleContent);
		out.writeObject(group);
	}

	private synchronized void readFields(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		minOccurs = in.readInt();
		name = com.valsalia.xml.XmlUtil.readNullableString(in);
		namespace = com.valsalia.xml.XmlUtil.readNullableString(in);
		annotation = (Annotation) in.readObject();
		complexContent = (ComplexType) in.readObject();
		simpleContent = (XsdAttributeDecl) in.readObject();
		group = (ComplexTypeDecl) in.readObject();
	}

}
