package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.BinarySerializable;
import com.dorlafen.global.Context;
import com.dorlafen.global.SerialBuffer;

/**
 * Writes the nodes of XML trees into serial buffers, each after its own marker byte, and reads
 * them back.
 */
public class SerialContext implements Context
{
	private static final byte ELEMENT = (byte) 0xa2;
	private static final byte ATTRIBUTE = (byte) 0xa3;

	private static final SerialContext DEFAULT = new SerialContext();

	public static SerialContext getDefault()
	{
		return DEFAULT;
	}

	@Override
	public boolean writeCustom(SerialBuffer buffer, Object[] values, Object value) throws SQLException
	{
		if (value instanceof XmlElement || value instanceof XmlAttribute)
		{
			((BinarySerializable) value).writeTo(buffer);
			return true;
		}
		return false;
	}

	@Override
	public Object readCustom(byte[] data, int[] offsets) throws SQLException
	{
		switch (data[offsets[0]])
		{
		case ELEMENT:
			offsets[0]++;
			return new XmlElement(data, offsets);
		case ATTRIBUTE:
			offsets[0]++;
			return new XmlAttribute(data, offsets);
		default:
			return SerialBuffer.UNHANDLED;
		}
	}
}
