package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * One area entry of a defined name's formula, with the five values in the order DefinedNameRecord
 * passes them (first row, last row, last column, first column and the value read after them),
 * written back at the offsets it reads them from: 11 bytes in BIFF8, 21 bytes before.
 */
class AreaToken {
	int first;
	int second;
	int third;
	int fourth;
	int fifth;

	protected AreaToken(int first, int second, int third, int fourth, int fifth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}

	protected void write(SerialBuffer buffer, WriteContext context) {
		if (context.isBiff8()) {
			buffer.setPosition(buffer.size() + 1);
			buffer.appendShortLittleEndian(first);
			buffer.appendShortLittleEndian(second);
			buffer.appendShortLittleEndian(fourth);
			buffer.appendShortLittleEndian(third);
			buffer.appendShortLittleEndian(fifth);
		} else {
			buffer.setPosition(buffer.size() + 11);
			buffer.appendShortLittleEndian(first);
			buffer.setPosition(buffer.size() + 2);
			buffer.appendShortLittleEndian(second);
			buffer.appendShortLittleEndian(fourth);
			buffer.writeRawByte((byte) third);
			buffer.writeRawByte((byte) fifth);
		}
	}
}
