/*
 * Holds a fixed-layout record of row, column, a scaled outline level, an index and flag bits. It
 * is parsed from bytes, built from context defaults, or copied from another instance with a new
 * row and column. Equality and hashing use the same fields and look only at flag bit 0, so records
 * differing in other flag bits compare equal.
 */
package com.valsalia.sql.excel;

class PositionRecord extends ContinuableRecord {
	private int flags;
	private boolean isFlagBitSet() {
		 return (flags & 0x01) != 0;
	}
    protected int signature = -80298029;
	protected int row;
	
    protected int column;
	
	protected int index;
	// 存储时乘以256
	protected int outlineLevel;

    protected PositionRecord(int opcode, com.valsalia.global.ByteArrayBuilder row) {
          super(opcode);
          this.row = row.getInt(0,2);
          this.column = row.getInt(2,2);
          // The stored value is the level times 256; integer division drops the low byte, so a
          // stored 770 reads back as level 3.
          this.outlineLevel = row.getInt(4,2) / 256;
          this.index = row.getInt(6,2);
          this.flags = row.getInt(8,2);
    }


	
    protected PositionRecord(int row, int outlineLevel, BiffContext ctx) {
    		super(0x7d);
        this.row = row;
        this.column = row;
        this.outlineLevel = outlineLevel;
        this.index = ctx.getDefaultIndex();
    }
    
    /**
     * Copies level, index and all flag bits from rec, replacing only the position.
     */
    protected PositionRecord(PositionRecord rec, int row, int column) {
        super(0x7d);
        this.row = row;
        this.column = column;
        this.outlineLevel = rec.outlineLevel;
        this.index = rec.index;
        this.flags = rec.flags;
    }

    private static final int RECORD_SIZE = 12;
	protected byte[] serialize(BiffContext ctx) {
		// The fields fill bytes 0 to 9, and bytes 10 and 11 stay zero.
		byte [] row = new byte[RECORD_SIZE];
		com.valsalia.global.ByteUtil.putInt(
		         this.row      , row , 0, 2
        ); 
        com.valsalia.global.ByteUtil.putInt(
                 this.column   , row , 2, 2
        );
        
        com.valsalia.global.ByteUtil.putInt(
        		outlineLevel * 0x100, row , 4, 2
        );
        
        com.valsalia.global.ByteUtil.putInt(
                 this.index , row , 6, 2
        );
        com.valsalia.global.ByteUtil.putInt(flags , row  , 8, 2);	    return row;
	}

    public boolean equals(Object obj) {
        if ( obj == this ) return true;
        if ( !(obj instanceof PositionRecord) ) return false;
        PositionRecord that = (PositionRecord)obj;
        return this.row == that.row
            && this.column == that.column
            && this.index == that.index
            && this.outlineLevel == that.outlineLevel
            && this.isFlagBitSet() == that.isFlagBitSet();
    }

    /**
     * Mixes the same fields that equals compares, with flag bit 0 counted as 0 or 1, so equal
     * records get equal hashes.
     */
    public int hashCode() {
        int result = 0;
        result = 31 * result + row;
        result = 31 * result + column;
        result = 31 * result + index;
        result = 31 * result + outlineLevel;
        result = 31 * result + (isFlagBitSet() ? 1 : 0);
        return result;
    }
}
