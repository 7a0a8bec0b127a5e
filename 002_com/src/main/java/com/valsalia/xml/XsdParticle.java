/*
 * Describes a schema particle built through setStringValue and addChild. It holds occurrence
 * bounds, a name, a namespace, a default value, an optional annotation, and at most one of the
 * sequence, choice and group children. addChild enforces that exclusivity, so whichever of the
 * three arrives first blocks the other two. All fields are transient and are streamed by hand
 * after the default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Schema particle with minOccurs/maxOccurs and at most one of
 * sequence, choice or group.
 */
class XsdParticle
		extends SchemaComponent {
	protected transient String namespace;
	protected transient String name;
	protected transient String defaultValue;
	/**
	 * Both bounds stay at 1 when the matching attribute is never set.
	 */
	protected transient int minOccurs = 1;
	/**
	 * -1 stands for unbounded; any other value comes from parseNonNegativeInt.
	 */
	protected transient int maxOccurs = 1;
	protected transient AttlistDecl sequence;
	protected transient ChoiceNode choice;
	protected transient SequenceNode group;
	protected transient Annotation annotation;

	protected XsdParticle(Context context) throws
			XmlException {
		super(context, 9);
	}

	/**
	 * Example: code 18 with "unbounded" gives maxOccurs -1, and with "3" gives 3. Code 19 sets
	 * minOccurs the same way but has no unbounded case. Code 6 normalizes the default value, and
	 * unknown codes are ignored.
	 */
	protected void setStringValue(int code, String value) throws XmlException {
		switch (code) {
			case 18:
				if (value.equals("unbounded")) {
					maxOccurs = -1; //unbounded
				} else {
					maxOccurs = BooleanParser.parseNonNegativeInt(value);
				}
				break;
			case 19:
				minOccurs = BooleanParser.parseNonNegativeInt(value);
				break;
			case 5:
				namespace = value;
				break;
			case 2:
				name = value;
				break;
			case 6:
				defaultValue = normalizeValue(value);
				break;
		}
	}

	/**
	 * Annotation, choice (28), group (29) and sequence (10) are accepted; anything else fails with
	 * error code 3.
	 */
	protected void addChild(SchemaComponent component)
			throws XmlException {
		switch (component.code) {
			case 23://annotation
				if (annotation != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow more than one ").
							append(component.getName()).toString());
				}
				annotation = (Annotation) component;
				break;
			// Each of the three content children first rejects a duplicate of itself and then the
			// other two, all with error code 1. Example: a sequence followed by a choice fails
			// with a message naming the choice and the sequence.
			case 28://#choice
				if (choice != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow more than one ").
							append(component.getName()).toString());
				}
				if (sequence != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(sequence.
							getName()).toString());
				}
				if (group != null) {
					throw new XmlException(2, "1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(group.getName()).
							toString());
				}
				// Throws ClassCastException if a component with code 28 is not a ChoiceNode.
				choice = (ChoiceNode) component;
				break;
			case 29://#group
				if (group != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow more than one ").
							append(component.getName()).toString());
				}
				if (sequence != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(sequence.
							getName()).toString());
				}
				if (choice != null) {
					throw new XmlException(2, "1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(choice.getName()).
							toString());
				}
				group = (SequenceNode)component;
				break;
			case 10://sequence
				if (sequence != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow more than one ").
							append(component.getName()).toString());
				}
				if (choice != null) {
					throw new XmlException(2,
							"1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(choice.getName()).
							toString());
				}
				if (group != null) {
					throw new XmlException(2, "1",
							new StringBuffer().append(getName()).append(" doesn't allow coexistence of ").
							append(component.getName()).append(" and ").append(group.getName()).
							toString());
				}
				// A code 10 child is stored as an AttlistDecl, so this cast fails for any other
				// type.
				sequence = (AttlistDecl)component;
				break;
			default:
				throw new XmlException(2,
						"3",
						new StringBuffer().append(getName()).append(" doesn't allow sub ").append(component.
						getName()).toString());
		}
	}

	/**
	 * Order must match readState exactly: name, maxOccurs, minOccurs, namespace, defaultValue,
	 * annotation, sequence, choice, group. Changing either side alone breaks reading streams
	 * written by the other.
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException {
		XmlUtil.writeNullableString(out, name);
		out.writeInt(maxOccurs);
		out.writeInt(minOccurs);
		XmlUtil.writeNullableString(out, namespace);
		XmlUtil.writeNullableString(out, defaultValue);
		out.writeObject(annotation);
		out.writeObject(sequence);
		out.writeObject(choice);
		out.writeObject(group);
	}

	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		name = XmlUtil.readNullableString(in);
		maxOccurs = in.readInt();
		minOccurs = in.readInt();
		namespace = XmlUtil.readNullableString(in);
		defaultValue = XmlUtil.readNullableString(in);
		annotation = (Annotation) in.readObject();
		// Each cast throws ClassCastException if the stream order differs from writeState.
		sequence = (AttlistDecl) in.readObject();
		choice = (ChoiceNode) in.readObject();
		group = (SequenceNode) in.readObject();
	}

	/**
	 * Default fields are written before writeState, and readObject reads them in the same place,
	 * keeping the two sides aligned.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
