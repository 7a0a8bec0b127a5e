/*
 * Keeps an ordered list of EscherRecord entries and tracks each one's data offset within the body.
 * The parsing constructor walks the buffer, advancing by each record's size. addRecord places each
 * new record right after the previous one, starting at 4. The lookups scan for container records
 * matching an ObjectRecord, and serialize resets every offset from the actual write position.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

import java.sql.SQLException;

class DataRecordList extends StringRecordBase {
	protected int baseOffset;
	private ObjectArrayList records = new ObjectArrayList();
	protected int size() {
		return this.records.size();
	}
	protected EscherRecord recordAt(int i) {
		return (EscherRecord) this.records.getElement( i);
	}
	/**
	 * Offsets chain: the first record starts at 4 and each later one at the previous offset plus
	 * that record's size; e.g. three records, the first two sized 10 and 20, get offsets 4, 14 and
	 * 34.
	 */
	protected void addRecord(EscherRecord d) {
		if (this.records == null) {
			this.records = new ObjectArrayList();
		}
		int startOffset;
		if (this.records.size() == 0) {
			startOffset = 4;
		}
		else {
			EscherRecord r = this.recordAt(this.records.size() - 1);
			startOffset = r.dataOffset + r.getSize();
		}
		d.dataOffset = startOffset;
		this.records.add(d);
	}
	protected DataRecordList(int status, SerialBuffer data) throws SQLException {
		super(status);
		int offset;
		EscherRecord r;
		// Each EscherRecord is built at the current offset and the next one starts right after it,
		// so records are packed without gaps.
		for (offset = 0; offset < data.size(); offset += r.getSize()) {
			r = new EscherRecord(data, offset);
			this.addRecord(r);
		}

	}
	protected DataRecordList() {
		super(236);
	}
	protected EscherRecord findRecordFor(ObjectRecord o) throws SQLException {
		EscherRecord r;
		EscherRecord escherRecord;
		if (o != null) 		{
			for (int i = 0; i < this.size(); ++i) 			{
				r = this.recordAt(i);
				// A container matches when its end position (baseOffset plus data offset plus data
				// length) equals the object's recordFlags, or when its first value is an
				// ObjectRecord with the same objectId. Non-containers never match. The first match
				// is returned; no match, or a null object, gives null.
				if ((!r.isContainer()) || ((o.recordFlags != this.baseOffset + r.dataOffset + r.dataLength) && ((r.values == null) || (o.objectId != ((ObjectRecord) r.values[0]).objectId)))) continue;
				escherRecord = r;
				return escherRecord;
			}
		}
		escherRecord = null;
		return escherRecord;
	}
	protected EscherRecord findRecordByIndex(int objectId) throws SQLException {
		EscherRecord r;
		EscherRecord escherRecord;
		for (int i = 0; i < this.size(); ++i) 		{
			r = this.recordAt(i);
			// Only containers whose first value is an ObjectRecord with this id match; null is
			// returned when none does.
			if ((!r.isContainer()) || (r.values == null) || (objectId != ((ObjectRecord) r.values[0]).objectId)) continue;
			escherRecord = r;
			return escherRecord;
		}
		escherRecord = null;
		return escherRecord;
	}
	protected byte[] serialize(WriteContext context) {
		SerialBuffer buffer = new SerialBuffer(256);
		for (int i = 0; i < this.size(); ++i) 		{
			EscherRecord d = this.recordAt(i);
			// Each offset is set from the live buffer size plus 4, so it reflects where the record
			// is actually written rather than the value set by addRecord.
			d.dataOffset = buffer.size() + 4;
			d.writeTo(buffer);
		}
		return buffer.toByteArray();
	}
}
