/*
 * A schema node of type 5 that collects a content value, a normalized description, at most one
 * container child of type 23, and other permitted children in a list. addChild sorts children by
 * their type code and rejects any code not listed. setAttribute ignores ids other than 2 and 16.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl extends SchemaNode {
	
	protected transient String description;
	protected transient String content;

	protected transient ContainerDecl sectionElement;

	protected transient ObjectArrayList children2;

	protected ElementDecl(ResultNode dir) throws XmlException2 {
		
		super(dir, 5);
	}
	
	@Override
	protected void setAttribute(int setId, String value) throws XmlException2 {
		
		switch(setId) {
			case 2:
				content = value;
				break;
				
			case 16:
				// The description is normalized before it is stored, while content is kept as
				// given.
				description = normalizeValue(value);
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode newChild) throws XmlException2 {
		
		switch(newChild.typeCode) {
			
			// These type codes go to the general child list, which is created on first use.
			case 1:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 21:

				if(children2 == null) {
					
					children2 = new ObjectArrayList();
				}
				
				children2.append(newChild);
				break;
			
			case 23:
				// A second type-23 child is refused with error id "1", unlike the "3" used for
				// disallowed types.
				if(sectionElement != null) {
					throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() +
						" doesn't allow more than one " + newChild.getName());
				}
				
				sectionElement = (ContainerDecl)newChild;
				break;
			
			default:
				throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + 
					" doesn't allow sub " + newChild.getName());
		}
	}
	
	private synchronized void writeState(ObjectOutputStream stream) throws
		IOException {
	
		SerialUtil.writeString(stream, description);
		SerialUtil.writeString(stream, content);
		stream.writeObject(sectionElement);
		stream.writeObject(children2);
	}
	
	private synchronized void readState(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
	
		// Reads the four fields in the order writeState writes them.
		description = SerialUtil.readString(stream);
		content = SerialUtil.readString(stream);
		sectionElement = (ContainerDecl)stream.readObject();
		children2 = (ObjectArrayList)stream.readObject();	
	}	
}
