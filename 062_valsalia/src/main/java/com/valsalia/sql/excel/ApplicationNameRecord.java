/*
 * Holds one name string stored in a record body, using one of two layouts chosen by the write
 * context's Unicode flag. In the Unicode layout, a two-byte little-endian length comes first and
 * the string bytes follow from offset 2. In the other layout, a one-byte prefix comes first and
 * the rest is decoded in the context's encoding. serialize pads the result with spaces to a fixed
 * 112 or 54 bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

class ApplicationNameRecord extends StringRecordBase {
	protected String applicationName;
	protected ApplicationNameRecord(int lastRow, SerialBuffer data, WriteContext context) {
		super(lastRow);
		try {
			if (context.isUnicode()) {
				int size = data.getUnsignedLittleEndian(0, 2);
				this.applicationName = StringUtil.decodeStringBytes(data.getBuffer(), 2, size);
			}
			else {
				byte flags = data.byteAt(0);
				this.applicationName = ByteEncoder.decode(data.getBuffer(), 1, flags, context.getEncoding());
			}
		}
		catch (Exception e) {
			// Any failure while decoding falls back to this default name, so the constructor
			// itself does not throw.
			this.applicationName = "Example User";
		}
	}
	protected ApplicationNameRecord() {
		super(92);
		if (this.applicationName == null)
			this.applicationName = "Example User";
	}
	protected byte[] serialize(WriteContext context) {
		SerialBuffer dataBuffer = new SerialBuffer(112);
		int numberOfBytesNeeded;
		int numberOfRemainingBytes;
		if (context.isUnicode()) {
			dataBuffer.setPosition(2);
			dataBuffer.putShortLittleEndian(0, this.applicationName.length());
			StringUtil.writeStringWithFlag(dataBuffer, this.applicationName);
			// Nothing is truncated: if the written bytes already reach this length, the padding
			// loop below does not run.
			numberOfBytesNeeded = 112;
		}
		else {
			dataBuffer.setPosition(1);
			dataBuffer.write(ByteEncoder.encode(this.applicationName, context.getEncoding()));
			// Byte 0 is filled in after the encoded bytes are written, as the size minus the one
			// prefix byte; e.g. a 5-byte encoding leaves size 6 and stores 5.
			dataBuffer.putByte(0, (byte) (dataBuffer.size() - 1));
			numberOfBytesNeeded = 54;
		}
		// pad with spaces to the fixed record length
		for (numberOfRemainingBytes = numberOfBytesNeeded - dataBuffer.size(); numberOfRemainingBytes > 0; numberOfRemainingBytes--) {
			dataBuffer.writeRawByte((byte) 32);
		}
		return dataBuffer.toByteArray();
	}
}
