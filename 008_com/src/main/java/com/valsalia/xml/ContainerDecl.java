/*
 * A schema node of type 23 that keeps a content value and a list of child nodes of types 24 and
 * 25. setAttribute stores only id 2 and ignores the others, and addChild rejects any other child
 * type with an XmlException2. Its state is written and read by custom serialization in a fixed
 * order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ContainerDecl extends SchemaNode {

	protected transient String content;

	transient ObjectArrayList children3;

	protected ContainerDecl(ResultNode dir) throws XmlException2 {
		
		super(dir, 23);
	}
	
	@Override
	protected void setAttribute(int setId, String value) throws XmlException2 {
		
		switch(setId) {
			case 2:
				content = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode newChild) throws XmlException2 {
		
		switch(newChild.typeCode) {
			
			case 24:
			case 25:
				
				// The list is created on the first child, so it stays null when there are none.
				if(children3 == null) {	
					children3 = new ObjectArrayList();
				}
				
				children3.append(newChild);
				return;			
		}
		
		throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + 
			" doesn't allow sub " + newChild.getName());
	}
	
	private synchronized void writeState(ObjectOutputStream stream) throws
		IOException {
	
		SerialUtil.writeString(stream, content);
		stream.writeObject(children3);
	}
	
	private synchronized void readState(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
	
		content = SerialUtil.readString(stream);
		children3 = (ObjectArrayList)stream.readObject();
	}	
}
