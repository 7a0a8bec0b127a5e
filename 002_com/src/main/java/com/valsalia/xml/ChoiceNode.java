/*
 * Records an xs:choice element's id, occurrence bounds, annotation and particle children, and
 * serializes them by hand because every field is transient. setStringValue parses the bounds,
 * addChild sorts each child into the annotation slot or the particle list, and writeObject and
 * readObject carry the state.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Container of Any/Element/Sequence/Choice/Group
 */
class ChoiceNode extends SchemaComponent {

	transient protected String idValue;

	/**
	 * Both bounds default to 1 when the attribute is absent, and maxOccurs -1 stands for
	 * unbounded.
	 */
	transient protected int maxOccurs = 1;
	transient protected int minOccurs = 1;

	transient protected ObjectList particles;
	transient protected Annotation annotation;

	protected ChoiceNode(Context context) throws XmlException {
		super(context, SchemaNames.CHOICE_TAG);
	}

	protected void setStringValue(int code, String value0) throws XmlException {
		switch (code) {
		case SchemaNames.ID_ATTR:
			idValue = value0;
			return;
		case SchemaNames.MAX_OCCURS_ATTR:
			// For example, "unbounded" gives -1 and "3" gives 3; any other text goes to
			// BooleanParser.parseNonNegativeInt. minOccurs has no unbounded form.
			if (value0.equals("unbounded")) {
				maxOccurs = -1;
			} else {
				maxOccurs = BooleanParser.parseNonNegativeInt(value0);
			}
			return;
		case SchemaNames.MIN_OCCURS_ATTR:
			minOccurs = BooleanParser.parseNonNegativeInt(value0);
			return;
		}
	}

	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case SchemaNames.ANNOTATION_TAG:
			if (annotation != null) {
				throw new XmlException(2, "1",
						getName() + " doesn't allow more than one "
								+ child.getName());
			}
			annotation = (Annotation) child;
			return;
		case SchemaNames.ANY_TAG:
		case SchemaNames.ELEMENT_TAG:
		case SchemaNames.GROUP_TAG:
		case SchemaNames.SEQUENCE_TAG:
		case SchemaNames.CHOICE_TAG:
			// Created on the first particle, so a choice with no particles keeps null; particles
			// keep their arrival order.
			if (particles == null) {
				particles = new ObjectList();
			}
			particles.add(child);
			return;
		}
		throw new XmlException(2, "3", getName()
				+ " doesn't allow sub " + child.getName());
	}

	/**
	 * Field order must match readState exactly.
	 */
	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException {
		XmlUtil.writeNullableString(oos, idValue);

		// The bounds are written as raw ints, so -1 comes back as unbounded.
		oos.writeInt(maxOccurs);
		oos.writeInt(minOccurs);

		oos.writeObject(annotation);
		oos.writeObject(particles);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		idValue = XmlUtil.readNullableString(ois);

		maxOccurs = ois.readInt();
		minOccurs = ois.readInt();

		annotation = (Annotation) ois.readObject();
		particles = (ObjectList) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}

}
