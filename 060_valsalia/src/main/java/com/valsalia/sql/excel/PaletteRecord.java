/*
 * Holds a list of four-byte color values for one record, either parsed from record bytes or filled
 * from a built-in table of 56 entries. It serializes them back as a two-byte count followed by
 * each value. Since serialize goes through ContinuableRecord, writeRecord splits long lists.
 */
package com.valsalia.sql.excel;

class PaletteRecord extends ContinuableRecord {
	private com.valsalia.global.IntSet colors;

    protected PaletteRecord(int opcode, com.valsalia.global.ByteArrayBuilder row) {
        super(opcode);
        // Layout: a two-byte count n at offset 0, then n four-byte values from offset 2.
        int n = row.getInt(0,2);
        int offset = 2;
        colors = new com.valsalia.global.IntSet(n);
        for ( int i = 0 ; i<n ; i++ ) {
             // Each value is read as four bytes, matching the writeInt used by serialize.
             int c = row.getInt(offset,4);
          colors.add(c);
          offset +=4;                 
        }
    }

    // 默认的56色调色板
    protected PaletteRecord() {
        super(0x92);
        int [] defaultColors = 
        {
      	0x000000 , 
      	0xffffff , 
      	0x0000ff , 
      	0x00ff00 , 
      	0xff0000 , 
      	0x00ffff , 
      	0xff00ff , 
      	0xffff00 , 
      	0x000080 , 
      	0x008000 , 
      	0x800000 , 
      	0x008080 , 
      	0x800080 , 
      	0x808000 , 
      	0xc0c0c0 , 
      	0x808080 , 
      	0xff9999 , 
      	0x663399 , 
      	0xccffff , 
      	0xffffcc , 
      	0x660066 , 
      	0x8080ff , 
      	0xcc6600 , 
      	0xffcccc , 
      	0x800000 , 
      	0xff00ff , 
      	0x00ffff , 
      	0xffff00 , 
      	0x800080 , 
      	0x000080 , 
      	0x808000 , 
      	0xff0000 , 
      	0xffcc00 , 
      	0xffffcc , 
      	0xccffcc , 
      	0x99ffff , 
      	0xffcc99 , 
      	0xcc99ff , 
      	0xff99cc , 
      	0x99ccff , 
      	0xff6633 , 
      	0xcccc33 , 
      	0x00cc99 , 
      	0x00ccff , 
      	0x0099ff , 
      	0x0066ff , 
      	0x996666 , 
      	0x969696 , 
      	0x663300 , 
      	0x669933 , 
      	0x003300 , 
      	0x003333 , 
      	0x003399 , 
      	0x663399 , 
      	0x993333 , 
      	0x333333
        };
        // Copies the whole table in order, starting at position 0.
        colors = new com.valsalia.global.IntSet(defaultColors.length);
        colors.insert(0,defaultColors,0,defaultColors.length);
    }

    protected byte[] serialize( BiffContext ctx ) {
        com.valsalia.global.ByteArrayBuilder row = new com.valsalia.global.ByteArrayBuilder(0x100);
        // Example: the default 56 entries serialize to 2 + 56*4 = 226 bytes.
        row.writeShort( colors.size() );
        for ( int i = 0 ; i<colors.size() ; i++ ) {
           row.writeInt( colors.get(i) );
        }
        return row.toByteArray();
    }

}
