package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads the cell values of a serialized MemoryResultSet.
 */
class SerialValues
{
	private SerialValues()
	{
	}

	static void writeValue(ObjectOutputStream s, Object value) throws IOException
	{
		s.writeObject(value);
	}

	static Object readValue(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		return s.readObject();
	}
}
