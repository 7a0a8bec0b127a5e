/*
 * Holds a notation-like schema component of kind 33 that carries a public name and a system name,
 * both stored exactly as given. Children of five allowed codes are collected in arrival order into
 * a list that is created on first use; any other code raises XmlException. The transient fields
 * are written and read by a matching pair of methods.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationNode extends SchemaComponent {
	protected transient String publicName;
	protected transient String systemName;
	protected transient ObjectList children;
	protected NotationNode(Context context) throws XmlException {
		super(context, 33);
	}
	/**
	 * Flag 2 sets publicName and flag 44 sets systemName; any other flag is ignored.
	 */
	protected void setStringValue(int flag, String text) throws XmlException {
		switch (flag) {
			case 2: {
				this.publicName = text;
				break;
			}
			case 44: {
				this.systemName = text;
				break;
			}
		}
	}
	protected void addChild(SchemaComponent component) throws XmlException {
		switch (component.code) {
			case 3:
			case 9:
			case 23:
			case 8:
			case 26:
			{
				if (this.children == null) {
					this.children = new ObjectList();
				}
				this.children.add(component);
				break;
			}
			// Rejects any code other than 3, 9, 23, 8 and 26, naming both components in the
			// message.
			default: {
				throw new XmlException(2, "3", ((this).getName() + (" doesn't allow sub ") + (component.getName())));
			}
		}
	}
	/**
	 * The order here (publicName, systemName, children) must match readFields exactly.
	 */
	private synchronized void writeFields(ObjectOutputStream os) throws IOException {
		XmlUtil.writeNullableString(os, this.publicName);
		XmlUtil.writeNullableString(os, this.systemName);
		os.writeObject(this.children);
	}
	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.publicName	= XmlUtil.readNullableString(ois)	;
		this.systemName	= XmlUtil.readNullableString(ois)	;
		this.children	= (ObjectList)ois.readObject()	;
	}
}
