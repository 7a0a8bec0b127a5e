/*
 * Models a schema declaration component with node code 32. It holds a name, a value and at most
 * one annotation. setStringValue stores code 2 as the name and code 44 as the value, and ignores
 * every other code. addChild accepts one code 23 child as the annotation and throws for any other
 * child. Every field is transient, so serialization writes and reads them by hand in the same
 * order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EntityDecl extends SchemaComponent
{
	protected transient String name;

	protected transient String value;

	protected transient Annotation annotation;

	protected EntityDecl(Context owner) throws XmlException
	{
		super(owner, 32);
	}

	protected void setStringValue(int attrCode, String value)
			throws XmlException
	{
		switch (attrCode)
		{
		case 2:
			this.name = value;
			break;
		case 44:
			// The parameter shadows the field, so the field must be qualified with "this" to be
			// set.
			this.value = value;
	    break;
		default:
			break;
		}
	}

	protected void addChild(SchemaComponent sc) throws XmlException
	{
		switch(sc.code)
	    {
		case 23:
			// A second code 23 child throws with error code "1"; the first annotation stays in
			// place.
			if(annotation != null) throw new XmlException(2, "1",
              new StringBuffer().append(getName()).append(" doesn't allow more than one ")
                  .append(sc.getName()).toString());
			annotation = (Annotation)sc;
	    return;

	    default:
			throw new XmlException(2, "3",
            new StringBuffer().append(getName()).append(" doesn't allow sub ")
                .append(sc.getName()).toString());
	    }
	}

	private synchronized void writeState(ObjectOutputStream oos) throws IOException
	{
		XmlUtil.writeNullableString(oos, name);
	    XmlUtil.writeNullableString(oos, value);
	    oos.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream ois) throws IOException,
			ClassNotFoundException
	{
		// Must read the values in the same order writeState writes them: name, value, annotation.
		name = XmlUtil.readNullableString(ois);
	    value = XmlUtil.readNullableString(ois);
	    annotation = (Annotation)ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		readState(ois);
	}
}
