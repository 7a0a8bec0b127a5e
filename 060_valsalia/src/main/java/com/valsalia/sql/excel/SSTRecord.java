/*
 * Holds one string plus a table of 2-byte value pairs whose bytes are split across a header record
 * and a sequence of continuation chunks. Parsing walks the chunk list, collecting characters until
 * the declared count is reached, then joins the remaining chunks into the pair table. writeBody
 * reverses this, splitting the string and the pairs into continuation records of at most 8224
 * payload bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.util.ByteArrayList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SSTRecord extends AbstractDataRecord
{
    
    /**
     * records is modified in place: body bytes past offset 18 are inserted at its head, and any
     * bytes left after the string are inserted as a new chunk.
     */
    protected SSTRecord(int recordType, byte[] data, ByteArrayList records)
            throws SQLException
    {
        super( recordType);
        version = LittleEndian.getInt(data, 0, 2);
        int totalChars = LittleEndian.getInt(data, 10, 2);
        int pairDataLength = LittleEndian.getInt(data, 12, 2);
        if(data.length > 18)
            records.insert(0, ArrayUtil.subArray(data, 18, data.length - 18));
        StringBuffer st = new StringBuffer(totalChars);
        int recordIndex = 0;
        do
        {
            if(recordIndex >= records.size())
                break;
            byte[] recordData = records.get(recordIndex);
            // Each chunk begins with its own flag byte; bit 0 selects two-byte little-endian
            // characters, otherwise each byte is one character.
            byte flags = recordData[0];
            int pos = 1;
            for(; pos < recordData.length && st.length() < totalChars; pos++)
                if((flags & 1) != 0)
                {
                    try
                    {
                        st.append((char)LittleEndian.getInt(recordData, pos, 2));
                        pos++;
                    }
                    catch(ArrayIndexOutOfBoundsException exception1)
                    {
                        // Reached when a two-byte character would extend past the end of the
                        // chunk.
                        throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 139264);
                    }
                } else
                {
                    st.append((char)(recordData[pos] & 0xff));
                }

            // When a chunk runs out before totalChars characters are read, parsing moves to the
            // next chunk; if the list runs out first, the string is simply shorter.
            if(st.length() != totalChars)
            {
                recordIndex++;
                continue;
            }
            if(pos < recordData.length)
            {
                byte[] leftOver = ArrayUtil.subArray(recordData, pos, recordData.length - pos);
                records.insert(recordIndex + 1, leftOver);
            }
            recordIndex++;
            break;
        } while(true);
        text = st.toString();
        // Each pair takes 4 bytes, so a pairDataLength of 12 yields three pairs.
        pairFirsts = new int[pairDataLength / 4];
        pairSeconds = new int[pairDataLength / 4];
        if(pairDataLength > 0)
        {
            ByteArrayBuilder pairs = new ByteArrayBuilder(pairDataLength);
            for(; recordIndex < records.size(); recordIndex++)
                pairs.write(records.get(recordIndex));

            int pairPos = 0;
            for(int sp = 0; sp < pairDataLength / 4; sp++)
            {
                pairFirsts[sp] = pairs.readInt(pairPos, 2);
                pairPos += 2;
                pairSeconds[sp] = pairs.readInt(pairPos, 2);
                pairPos += 2;
            }

        }
    }

    protected SSTRecord(String s)
    {
        super(438);
        version = 530;
        text = s;
        pairFirsts = new int[0];
        pairSeconds = new int[0];
    }

    /**
     * Writes a complete header record (type, length 18 and 18-byte body) followed by continuation
     * records, each starting with a 4-byte header; lengths written as 8224 are placeholders
     * patched once sizes are known.
     */
    protected final void writeBody(ByteArrayBuilder bytearraybuilder, BiffContext beffcontext)
    {
        bytearraybuilder.writeShort(438);
        bytearraybuilder.writeShort(18);
        bytearraybuilder.writeShort(version);
        bytearraybuilder.write(new byte[8]);
        bytearraybuilder.writeShort(text.length());
        bytearraybuilder.writeShort(pairFirsts.length * 4);
        bytearraybuilder.write(new byte[4]);
        bytearraybuilder.size();
        int endRecordPos = bytearraybuilder.size();
        bytearraybuilder.writeShort(60);
        bytearraybuilder.writeShort(8224);
        int startStringPos = bytearraybuilder.size();
        BiffStrings.writeString(bytearraybuilder, text);
        // split text exceeding the record limit into CONTINUE records
        if(bytearraybuilder.size() - endRecordPos > 8228)
        {
            int i1 = 0;
            // b1 is read as the string's flag byte, 0 for one-byte characters, and i1 becomes 1 or
            // 2 accordingly.
            byte b1 = bytearraybuilder.getByte(startStringPos + 2);
            if(b1 == 0)
                i1++;
            else
                i1 += 2;
            int byteSizeInRecord = -1;
            if(startStringPos - endRecordPos + i1 > 8228)
                byteSizeInRecord = 0;
            else
            {
                byteSizeInRecord = 8228 - (startStringPos - endRecordPos);
                if(b1 == 1 && (byteSizeInRecord - i1) % 2 != 0)
                    byteSizeInRecord--;
            }

            // Example: a 10000-character one-byte string occupies 10003 bytes, so the first chunk
            // is closed at 8224 payload bytes and the remaining 1779 bytes follow a new header and
            // a repeated flag byte.
            bytearraybuilder.setShort(endRecordPos + 2, startStringPos + byteSizeInRecord - endRecordPos - 4);
            endRecordPos = startStringPos + byteSizeInRecord;
            if(byteSizeInRecord != 0)
                bytearraybuilder.insertByte(endRecordPos, b1);
            // Both shorts are inserted at the same position, so the second insert lands first and
            // the new header reads 60 then 8224.
            bytearraybuilder.insertShort(endRecordPos, 8224);
            bytearraybuilder.insertShort(endRecordPos, 60);
            for(; bytearraybuilder.size() - endRecordPos > 8228; bytearraybuilder.insertShort(endRecordPos, 60))
            {
                byteSizeInRecord = 8228;
                if(b1 == 1 && (byteSizeInRecord - i1) % 2 != 0)
                    byteSizeInRecord--;
                endRecordPos += byteSizeInRecord;
                bytearraybuilder.insertByte(endRecordPos, b1);
                bytearraybuilder.insertShort(endRecordPos, 8224);
            }

        }
        // Patches the last continuation length; in the 10000-character example it becomes 1779
        // plus the flag byte, 1780.
        if(bytearraybuilder.size() > endRecordPos)
            bytearraybuilder.setShort(endRecordPos + 2, bytearraybuilder.size() - endRecordPos - 4);
        if(pairFirsts.length == 0)
        {
            bytearraybuilder.writeShort(60);
            bytearraybuilder.writeShort(0);
        } else
        {
            int sec;
            // Pairs go in chunks of at most 8224 bytes, 2056 pairs; 3000 pairs give chunks of 2056
            // and 944. With no pairs an empty continuation record is still written.
            for(int p = 0; p < pairFirsts.length; p += sec / 4)
            {
                sec = (pairFirsts.length - p) * 4;
                if(sec > 8224)
                    sec = 8224;
                bytearraybuilder.writeShort(60);
                bytearraybuilder.writeShort(sec);
                for(int p_p = 0; p_p < sec / 4; p_p++)
                {
                    bytearraybuilder.writeShort(pairFirsts[p + p_p]);
                    bytearraybuilder.writeShort(pairSeconds[p + p_p]);
                }

            }

        }
    }

    private int version;
    protected String text;
    private int pairFirsts[];
    private int pairSeconds[];
}
