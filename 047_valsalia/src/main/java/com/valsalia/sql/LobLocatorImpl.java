/*
 * Represents a LOB held through a locator, forwarding every operation to the driver, cast to
 * LobDriver, together with the locator or an int position. Positions that travel as byte arrays
 * are packed and unpacked with BigEndianWriter, while the matching variants without a byte-array
 * position use the current length() instead. The locator starts as null; the methods hand it to
 * the driver as they find it, and writeBytesFinal dereferences it to reset writePos.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.data.LobSource;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.io.LobWriter;

public class LobLocatorImpl extends BaseLob {
    /**
     * Marked transient, so it is left out of Java serialization.
     */
    protected transient ByteColumnBuffer locator = null;

    protected LobLocatorImpl(LobDriver driver,String locatorType) {
        super(driver,locatorType);

    }
    protected LobAccessor getLocator(){
        return locator;
    }
    protected void writeData(LobWriter writer, byte[] bytes, int length) throws SQLException{
        writer.writeBytes(length(), bytes, length);
    }
    public byte[] readBytes() throws SQLException {
        // Returns the LOB's length packed by BigEndianWriter, not the LOB's content.
        return BigEndianWriter.intToBytes(length());
    }
    public int length() throws SQLException {
        return ((LobDriver)driver).lengthOf(locator);
    }

    public void release(){
        ((LobDriver)driver).releaseLocator(locator);
    }

    public void flush() throws SQLException{
        ((LobDriver)driver).flushLocator(locator);
    }
    
    public boolean isRangeValid(int rangeLength) throws SQLException{
        return ((LobDriver)driver).isRangeValid(locator, rangeLength);
    }

    public boolean appendBytes(byte[] rightOperand) throws SQLException{
        // The operand's bytes are decoded as an int start position and a range of length 1 is
        // written there; appendFrom does the same with the source's length as the start position.
        return writeAt(BigEndianWriter.bytesToInt(rightOperand),1);
    }
    
    public boolean appendFrom(LobSource right) throws SQLException{
        return writeAt(right.length(),1);
    }
    protected boolean writeAt(int startPosition,int valueLength) throws SQLException{        
        return ((LobDriver)driver).writeRange(startPosition, locator, valueLength);
    }

    protected byte[] updateValue(byte[] startPosition,Object nullIndicator,Object[] rowData,Object[] keyData,int[] keyIndex,boolean isInsert) throws SQLException{
        // On success the caller's own startPosition array is returned unchanged; on failure the
        // result is null.
        return applyUpdate(BigEndianWriter.bytesToInt(startPosition), nullIndicator, rowData, keyData, keyIndex, isInsert)?startPosition:null;
    }

    protected boolean updateWith(Object nullIndicator, Object[] rowData, Object[] keyData, int[] keyIndex, boolean isInsert) throws SQLException{
        // Uses the current length() as the start, so the driver receives the position just past
        // the existing data.
        return applyUpdate(length(), nullIndicator, rowData, keyData, keyIndex, isInsert);
    }
    private boolean applyUpdate(int start,Object nullIndicator, Object[] rowData, Object[] keyData, int[] keyIndex, boolean isInsert) throws SQLException{
        return ((LobDriver)driver).updateRow(start, nullIndicator, rowData, keyData, keyIndex, isInsert);
    }

    protected int loadFromResultSet(int[] columnIndexes,ResultSet result)throws SQLException{
        return ((LobDriver)driver).loadRows(columnIndexes, result);
    }
    protected byte[] fetchBytes(int[] columnIndexes,Object[] prmtrs,ExecutionContext cntxt)throws SQLException{
        // fetchBytes packs the driver's int result with BigEndianWriter, while fetchInto makes the
        // same call and discards that result.
        return BigEndianWriter.intToBytes(((LobDriver)driver).fetchRows(columnIndexes, prmtrs, cntxt));
    }
    protected void fetchInto(int[] columnIndexes,Object[] prmtrs,ExecutionContext cntxt)throws SQLException{
        ((LobDriver)driver).fetchRows(columnIndexes, prmtrs, cntxt) ;
    }

    protected boolean writeBytesFinal(byte[] bytes, boolean nullIndicator)  throws SQLException{
        try{
            // The write position is decoded from bytes, whereas finishWrite uses length() for the
            // same driver call.
            return applyWrite(BigEndianWriter.bytesToInt(bytes), nullIndicator);
        }finally{
            //Reset the locator's write position even when the write fails.
            locator.writePos=0;
        }
    }
    protected boolean finishWrite(boolean nullIndicator) throws SQLException{
        return applyWrite(length(), nullIndicator);
    }
    
    private boolean applyWrite(int writePosition,boolean nullIndicator) throws SQLException{
        return ((LobDriver)driver).writeFinal(writePosition, nullIndicator); 
    }
    public Object readValue(LobTarget target, int offset, String columnName) throws SQLException{
        // The target is cast to LobRequest, so a LobTarget of any other class fails with
        // ClassCastException before the driver is reached.
        return ((LobDriver)driver).readValue(this.locator, (LobRequest)target, offset, columnName);        
    }
    public boolean hasData() throws SQLException {
        return ((LobDriver)driver).hasDataAt(length());
    }
}
