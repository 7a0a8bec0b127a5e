/*
 * A counted record whose value is null and whose type is 0. It is built either from raw bytes or,
 * with code 513, from a formula cell's size and capacity plus a record count. serialize writes the
 * inherited fields, and isEmptyCell treats these records as empty.
 */
package com.valsalia.sql.excel;

class SharedRecord extends CountedRecord {
	public Object getValue() {
		return null;
	}

	public int getType() {
		return 0;
	}

	protected SharedRecord(int recordType, com.valsalia.global.ByteArrayBuffer data) {
		super(recordType, data);
	}

	protected SharedRecord(IndexedValue formulaCell, int numRecords)  {
		super(513, formulaCell.getSize(),
				formulaCell.getCapacity(), numRecords);
	}
	
	protected byte[] serialize(BiffWorkbook context) {
		com.valsalia.global.ByteArrayBuffer data = new com.valsalia.global.ByteArrayBuffer(60);
		writeFields(data);
		return data.toByteArray();
	}
	
	protected static boolean isEmptyCell(IndexedValue formulaCell) {
		// A null cell reports false, not empty.
		if (formulaCell == null) {
			return false;
		}
		if (formulaCell instanceof SharedRecord) {
			return true;
		}
		if (formulaCell instanceof IndexedReference) {
			if (formulaCell.getValue() == null) {
				return true;
			}
		}
		return false;
	}
}
