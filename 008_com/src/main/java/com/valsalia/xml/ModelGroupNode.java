/*
 * Schema node, created with type code 15, that stores a name, a label and a normalized
 * description, and sorts children by type code. addChild keeps one annotation (code 23) and one
 * NotationNode restriction (code 18), and appends any number of code-19 children to particles.
 * Unknown attribute codes are ignored, but an unknown child code throws with message code "3". The
 * transient fields round-trip through writeState and readState.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ModelGroupNode extends SchemaNode {
	protected transient String          name;
	protected transient String          label;
	protected transient String          description;
	transient           ContainerDecl   annotation;
	transient           NotationNode    restriction;
	transient           ObjectArrayList particles;

	protected ModelGroupNode(ResultNode parser) throws XmlException2 {
		super(parser, 15);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				name = value;
				break;
			case 5:
				label = value;
				break;
			case 6:
				// Only the description passes through normalizeValue; name and label keep the raw
				// attribute text.
				description = normalizeValue(value);
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " " + label + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			case 18:
				// The restriction slot holds one child; a second code-18 child throws with message
				// code "1".
				if (restriction != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				restriction = (NotationNode) child;
				return;
			case 19:
				// particles is created on the first code-19 child, so a node without such children
				// keeps and serializes null.
				if (particles == null)
					particles = new ObjectArrayList();
				particles.append(child);
				return;
			default:
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " " + label + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * readState reads the same order: three strings, then annotation, restriction and particles
	 * as objects.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, label);
		SerialUtil.writeString(out, description);
		out.writeObject(annotation);
		out.writeObject(restriction);
		out.writeObject(particles);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		label = SerialUtil.readString(in);
		description = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		restriction = (NotationNode) in.readObject();
		particles = (ObjectArrayList) in.readObject();
	}
}
