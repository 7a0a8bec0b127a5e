/*
 * Buffer whose row start positions are shifted by an offset that writeRange sets and getRowStart
 * adds.
 */
package com.valsalia.sql;

public class OffsetCounter extends BufferBase {
    protected int offset=0;

	@Override
	protected int getRowStart(int totalBytes) { return offset+totalBytes; }
	public OffsetCounter(int keyLength,
		int charLength,int valueLength) {
		super(keyLength,charLength,valueLength);
	}
	@Override
	protected void writeRange(int oldStartOff,int wordLength){
		// For example, oldStartOff 4 and wordLength 10 give offset 6, so getRowStart(3) returns 9.
		this.offset=wordLength-oldStartOff;
	}
}
