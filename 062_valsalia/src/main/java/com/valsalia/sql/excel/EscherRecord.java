package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;

import java.sql.SQLException;

/**
 * One drawing (OfficeArt) record as a DataRecordList holds it: an 8-byte header (version in the
 * low 4 bits and instance in the high 12 bits of the first two bytes, then the record type and the
 * data length) and its data. A container (version 0xF) holds its child records in its data.
 */
class EscherRecord {
	/**
	 * The record's start in its list's stream, plus 4.
	 */
	protected int dataOffset;
	protected int version;
	protected int instance;
	protected int recordType;
	protected int dataLength;
	private byte[] data;

	/**
	 * The objects a container stands for, its OBJ record first; null when none is known.
	 */
	protected Object[] values;

	/**
	 * Reads the record that starts at offset. Data past the end of the buffer (continued in a
	 * later record) is not held.
	 */
	protected EscherRecord(SerialBuffer buffer, int offset) throws SQLException {
		if (offset + 8 > buffer.size())
			throw ErrorFactory.create("Broken drawing record at offset " + offset + ".", 0x22000);
		int head = buffer.getUnsignedLittleEndian(offset, 2);
		version = head & 0xF;
		instance = head >>> 4;
		recordType = buffer.getUnsignedLittleEndian(offset + 2, 2);
		dataLength = buffer.getUnsignedLittleEndian(offset + 4, 4);
		int available = Math.max(0, Math.min(dataLength, buffer.size() - offset - 8));
		data = ArrayUtil.copyRange(buffer.getBuffer(), offset + 8, available);
	}

	private EscherRecord(int version, int recordType) {
		this.version = version;
		this.recordType = recordType;
		data = new byte[0];
	}

	/**
	 * A new, empty container of that type; a sheet finds a note's container again by the OBJ
	 * record among its values.
	 */
	protected static EscherRecord create(int recordType) {
		return new EscherRecord(0xF, recordType);
	}

	/** A new, empty client text box (0xF00D), the drawing a note's text (TXO) follows. */
	protected static EscherRecord createDefault() {
		return new EscherRecord(0, 0xF00D);
	}

	protected boolean isContainer() {
		return version == 0xF;
	}

	/**
	 * The header and data length: how far the next record starts after this one.
	 */
	protected int getSize() {
		return 8 + dataLength;
	}

	protected void writeTo(SerialBuffer out) {
		out.appendShortLittleEndian((instance << 4) | version);
		out.appendShortLittleEndian(recordType);
		out.writeIntLittleEndian(dataLength);
		out.write(data);
	}
}
