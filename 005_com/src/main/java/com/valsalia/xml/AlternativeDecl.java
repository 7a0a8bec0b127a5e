/*
 * Collects the attributes and child components parsed for an xs:alternative element and carries
 * them through Java serialization. setStringAttribute keeps the id, test, type and
 * xpathDefaultNamespace values. addChild accepts at most one annotation and at most one of a
 * simple or a complex type, and throws XmlException for a repeat, for both types together, or for
 * any other child kind. All fields are transient, so writeObject and readObject move them
 * explicitly through writeState and readState, which must use the same order.
 */
package com.valsalia.xml;

import static com.valsalia.xml.SchemaConstants.*;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * &lt;xs:alternative
 */
class AlternativeDecl extends SchemaNode
{
	/**
	 * Value of the id attribute, stored unchanged; null until setStringAttribute receives it.
	 */
	protected transient String idValue;

	protected transient String test;

	/**
	 * Type
	 */
	protected transient String typeName;

	/**
	 * XPath default namespace
	 */
	protected transient String xpathDefaultNamespace;

	transient DeclGroup annotation;

	/**
	 * &lt;simpleType
	 */
	transient ElementDecl simpleType;

	/**
	 * &lt;complexType
	 */
	transient Particle complexType;

	protected AlternativeDecl(SchemaAttribute parent) throws XmlException {
		super(parent, ALTERNATIVE);
	}

	/**
	 * Attribute codes without a case fall through the switch and are ignored without error.
	 */
	protected void setStringAttribute(int attr, String value)
			throws XmlException
	{
		switch (attr)
		{
		case ATTR_ID:
			this.idValue = value;
			break;
		case ATTR_TYPE:
			// Only the type value goes through normalizeString; the other three are stored exactly
			// as given.
			this.typeName = normalizeString(value);
			break;
		case ATTR_XPATH_DEFAULT_NAMESPACE:
			this.xpathDefaultNamespace = value;
			break;
		case ATTR_TEST:
			this.test = value;
			break;
		}
	}

	
	/**
	 * The casts below depend on createComponent building a DeclGroup for ANNOTATION, an
	 * ElementDecl for SIMPLE_TYPE and a Particle for COMPLEX_TYPE.
	 */
	protected void addChild(SchemaNode sn) throws XmlException {
		switch (sn.kind)
		{
		case ANNOTATION:
			if (annotation != null) {
				throw new XmlException(787202,
						"1",
						asText()
								+ " doesn't allow more than one "
								+ sn.asText());
			}
			annotation = (DeclGroup) sn;
			break;
		case SIMPLE_TYPE:
			// A repeated simpleType is reported before the coexistence check. For example,
			// simpleType followed by complexType fails at the complexType, and both names appear
			// in the message.
			if (simpleType != null) {
				throw new XmlException(787202,
						"1",
						asText() + " doesn't allow more than one "
								+ sn.asText());
			}
			else if (complexType != null) {
				throw new XmlException(787202,
						"1",
						asText()
								+ " doesn't allow coexistence of "
								+ sn.asText() + " and "
								+ complexType.asText());
			}
			simpleType = (ElementDecl) sn;
			break;
		case COMPLEX_TYPE:
			if (complexType != null) {
				throw new XmlException(787202,
						"1",
						asText() + " doesn't allow more than one "
								+ sn.asText());
			}
			else if (simpleType != null) {
				throw new XmlException(787202,
						"1",
						asText()
								+ " doesn't allow coexistence of "
								+ sn.asText() + " and "
								+ simpleType.asText());
			}
			complexType = (Particle) sn;
			break;
		// Any other kind, such as an element, fails with detail "3" rather than the "1" used for
		// count and coexistence errors.
		default:
			throw new XmlException(787202,
					"3", asText()
							+ " doesn't allow sub " + sn.asText());
		}
	}

	
	/**
	 * Four strings, then three children, in the order readState reads them; reordering either side
	 * shifts every later value.
	 */
	private synchronized void writeState(ObjectOutputStream os) throws IOException {
		XmlUtils.writeNullableString(os, idValue);
		XmlUtils.writeNullableString(os, test);
		XmlUtils.writeNullableString(os, typeName);

		XmlUtils.writeNullableString(os, xpathDefaultNamespace);
		os.writeObject(this.annotation);
		os.writeObject(this.simpleType);
		os.writeObject(this.complexType);
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
		// Every field here is transient, so this step writes no field data, but it gives the
		// stream the shape that defaultReadObject in readObject expects.
		os.defaultWriteObject();
		writeState(os);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		is.defaultReadObject();
		readState(is);
	}

	private synchronized void readState(ObjectInputStream is) throws IOException, ClassNotFoundException {
		this.idValue = XmlUtils.readNullableString(is);
		this.test = XmlUtils.readNullableString(is);
		this.typeName = XmlUtils.readNullableString(is);
	
		this.xpathDefaultNamespace = XmlUtils.readNullableString(is);
		this.annotation = (DeclGroup) is.readObject();
		this.simpleType = (ElementDecl) is.readObject();
		this.complexType = (Particle) is.readObject();
	}
}
