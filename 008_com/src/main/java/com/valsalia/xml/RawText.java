package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds a piece of text. The text field is both the toString result and the only serialized state,
 * handled through the SerialUtil string helpers.
 */
class RawText implements Serializable {

	public transient String text;

	@Override
	public String toString()
	{
		return text;
	}

	RawText(String text)
	{
		this.text = text;
	}
	
	private synchronized void writeObject(ObjectOutputStream stream) throws
		IOException {
	
		SerialUtil.writeString(stream,text);
	}
	
	private synchronized void readObject(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
		
		text=SerialUtil.readString(stream);
	}
}
