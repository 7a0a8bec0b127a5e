/*
 * Holds a list of two-byte values for one record, read from or written to bytes whose per-entry
 * width depends on the context. Each entry takes six bytes with two extra fields when
 * ctx.isBiff8(), otherwise two. The extra lists exist only when the context was BIFF8 at
 * construction, and serialize checks for their absence.
 */
package com.valsalia.sql.excel;

class HorizontalPageBreaksRecord extends ContinuableRecord {
    protected com.valsalia.global.IntSet values;

	private com.valsalia.global.IntSet firstValues;
	private com.valsalia.global.IntSet secondValues;
	
    protected HorizontalPageBreaksRecord(BiffContext ctx) {
        super(27);
		values = new com.valsalia.global.IntSet();
    	if ( ctx.isBiff8() ) {
    		firstValues = new com.valsalia.global.IntSet();
    	    secondValues = new com.valsalia.global.IntSet();
        }    	
    }
    
    protected HorizontalPageBreaksRecord(int opcode, com.valsalia.global.ByteArrayBuilder row , BiffContext ctx) {
        super(opcode);
        // The first two bytes give the entry count n, and entries start at offset 2.
        int n = row.getInt(0,2);
        values = new com.valsalia.global.IntSet(n);
        int offset = 2;
        // 长格式每项6字节，否则每项2字节
    	if ( ctx.isBiff8() ) {
        	firstValues = new com.valsalia.global.IntSet(n);
        	secondValues = new com.valsalia.global.IntSet(n);
            for ( int i = 0 ; i<n ; i++ ) {
              values.add( row.getInt(offset,2) );
              firstValues.add( row.getInt(offset+2,2) );
              secondValues.add( row.getInt(offset+4,2) );
              offset += 6;
            }
        } else {
            for ( int i = 0 ; i<n ; i++ ) {
              values.add( row.getInt(offset,2) );
              offset += 2;
            }
        }
    }

    protected byte[] serialize(BiffContext ctx) {
          byte [] row ;
        if (ctx.isBiff8()) {
			// Example: two entries give 2 + 2*6 = 14 bytes.
			row = new byte[2 + values.size() * 6];
			com.valsalia.global.ByteUtil.putInt(values.size(), row, 0, 2);
			int pos = 2;
			for (int i = 0; i < values.size(); i++) {
				com.valsalia.global.ByteUtil.putInt(values.get(i), row, pos, 2);
				if (firstValues != null) {
					com.valsalia.global.ByteUtil.putInt(firstValues.get(i), row, pos + 2, 2);
					com.valsalia.global.ByteUtil.putInt(secondValues.get(i), row, pos + 4,	2);
				} else {
					com.valsalia.global.ByteUtil.putInt(255, row, pos + 4, 2);
				}
				pos += 6;
			}
		} else {
			// Example: three entries give 2 + 3*2 = 8 bytes.
			row = new byte[2 + values.size() * 2];
			com.valsalia.global.ByteUtil.putInt(values.size(), row, 0, 2);
			int pos = 2;
			for (int i = 0; i < values.size(); i++) {
				com.valsalia.global.ByteUtil.putInt(values.get(i), row, pos, 2);
				pos += 2;
			}
		}
		return row;
	}
}
