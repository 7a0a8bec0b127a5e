/*
 * Reads and writes a hyperlink record made of a cell range, a flag word, optional location and
 * sub-address strings, and a target that is a URL, a File or a string. The reading constructor
 * walks the bytes with a running offset. It picks linkType from the flags and, for some flag
 * combinations, from the first byte after the strings. The second constructor derives linkType and
 * flags from the target object instead. serialize writes the same layout back: flags decides which
 * optional strings follow, and linkType decides the target block.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.RecordList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class HyperlinkRecord extends ContinuableRecord implements RecordHandler
{

    /**
     * RecordHandler callbacks forward an inserted or deleted row or column to the range so it can
     * adjust itself.
     */
    public void visitFormat(int index)
    {
        range.visitFormat(index);
    }

    public void visitRow(int index)
    {
        range.visitRow(index);
    }

    public void visitCell(int index)
    {
        range.visitCell(index);
    }

    public void visitSheet(int index)
    {
        range.visitSheet(index);
    }

    protected HyperlinkRecord(int type, ByteArrayBuilder data, BiffContext context)
    {
        super(type);
        int firstRow;
        int lastRow;
        int firstColumn;
        int lastColumn;
        int pos;
        // The range sits in the first 8 bytes, the flag word at byte 28, and variable data starts
        // at byte 32.
        firstRow = data.getInt(0, 2);
        lastRow = data.getInt(2, 2);
        firstColumn = data.getInt(4, 2);
        lastColumn = data.getInt(6, 2);
        range = new CellRange(firstRow, firstColumn, lastRow, lastColumn);
        flags = data.getInt(28, 4);
        pos = 32;
        int stringSize;
        // Either bit 0x04 or 0x10 means a location string follows: a 4-byte character count that
        // includes a two-byte terminator, then the characters. With a count of 5, (5 - 1) * 2 = 8
        // bytes are decoded and the offset moves by 10 to pass the terminator.
        if((flags & 0x14) != 0)
        {
            stringSize = data.getInt(pos, 4);
            pos += 4;
            location = BiffStrings.decodeUtf16String(data.getBuffer(), pos, (stringSize - 1) * 2);
            pos += stringSize * 2;
        }
        if((flags & 0x80) != 0)
        {
            stringSize = data.getInt(pos, 4);
            pos += 4;
            subAddress = BiffStrings.decodeUtf16String(data.getBuffer(), pos, (stringSize - 1) * 2);
            pos += stringSize * 2;
        }
        // the first byte of the following moniker id tells URL links from file links
        if((flags & 0x100) != 0)
        {
            // 0x100 is tested before the other bits, so the value 259 written for UNC links reads
            // back as type 3 even though its low bits are also 3.
            linkType = 3;
        } else
        if((flags & 3) == 3)
        {
            // With both low bits set, the byte at pos is compared with 3, the first byte serialize
            // writes before a file path; anything else is read as a URL.
            if(data.getByte(pos) == 3)
                linkType = 2;
            else
                linkType = 1;
        } else
        if((flags & 1) != 0)
        {
            // With only bit 1 set the test is reversed: -32, the first byte written before a URL,
            // means a URL, and anything else means a file.
            if(data.getByte(pos) == -32)
                linkType = 1;
            else
                linkType = 2;
        } else
        if((flags & 8) != 0)
        {
            linkType = 4;
        } else
        {
            // No recognised kind leaves linkType at 0, so none of the target branches below run.
            target = "";
        }
        if(linkType == 1)
        {
            // Skips the 16-byte identifier. The 4-byte size that follows counts bytes including
            // the two-byte terminator, hence urlSize - 2.
            pos += 16;
            int urlSize = data.getInt(pos, 4);
            pos += 4;
            String url = BiffStrings.decodeUtf16String(data.getBuffer(), pos, urlSize - 2);
            try
            {
                target = new URL(url);
            }
            catch(MalformedURLException ex1)
            {
                // A string that is not a valid URL becomes a UNC string when it starts with two
                // backslashes, and a File otherwise, with linkType changed to match.
                if(url.startsWith("\\\\"))
                {
                    target = url;
                    linkType = 3;
                } else
                {
                    target = new File(url);
                    linkType = 2;
                }
            }
        } else
        if(linkType == 2)
        {
            pos += 16;
            // File block: a 2-byte count of leading parent steps, then a 4-byte byte length that
            // includes a one-byte terminator, so pathLength - 1 Latin-1 bytes are decoded.
            int nup = data.getInt(pos, 2);
            pos += 2;
            int pathLength = data.getInt(pos, 4);
            pos += 4;
            String str2 = CharsetUtil.decode(data.getBuffer(), pos, pathLength - 1, "ISO8859_1");
            pos += pathLength;
            StringBuffer path = new StringBuffer();
            // Restores the parent steps as a prefix: nup 2 and "a.xls" give "..\..\a.xls".
            for(int i = 0; i < nup; i++)
                path.append("..\\");

            path.append(str2);
            target = new File(path.toString());
            // Skips 24 fixed bytes before the size of the trailing block, which serialize writes
            // as 0.
            pos += 24;
            int extraSize = data.getInt(pos, 4);
            pos += 4;
            if(extraSize > 0)
            {
                int subFileSize = data.getInt(pos, 4);
                pos += 4;
                pos += 2;
                BiffStrings.decodeUtf16String(data.getBuffer(), pos, subFileSize);
            }
        } else
        if(linkType == 3)
        {
            // UNC and other targets both store a character count that includes the terminator, so
            // (count - 1) * 2 bytes are decoded.
            int pathLength = data.getInt(pos, 4);
            pos += 4;
            String str5 = BiffStrings.decodeUtf16String(data.getBuffer(), pos, (pathLength - 1) * 2);
            target = str5;
        } else
        if(linkType == 4)
        {
            int pathLength = data.getInt(pos, 4);
            pos += 4;
            String str5 = BiffStrings.decodeUtf16String(data.getBuffer(), pos, (pathLength - 1) * 2);
            target = str5;
        }
    }

    protected HyperlinkRecord(CellRange range, Object target, String location)
    {
        super(440);
        this.range = range;
        this.target = target;
        this.location = location;
        // The order of tests matters: a File whose text starts with two backslashes is classed as
        // UNC, because that test comes before the File test.
        if(target instanceof URL)
            linkType = 1;
        else
        if(target.toString().startsWith("\\\\"))
            linkType = 3;
        else
        if(target instanceof File)
            linkType = 2;
        else
            linkType = 4;
        // Each kind gets its own flags. UNC gets 259, which is 0x103: the 0x100 bit the reader
        // tests first, plus both low bits.
        flags = 0;
        // 20 is 0x14, the bits the reader checks for a location string. Only URL and file links
        // set them, so a location given with a UNC or other target is not written.
        if(linkType == 1)
        {
            flags = 3;
            if(location != null)
                flags |= 20;
        } else
        if(linkType == 2)
        {
            flags = 1;
            String str2 = target.toString();
            // Bit 2 is added unless the path starts with ".": "/x", "\x" and "a.xls" get flags 3,
            // while "..\a.xls" keeps 1.
            if(str2.startsWith("/") || str2.startsWith("\\"))
                flags |= 2;
            else
            if(!str2.startsWith("."))
                flags |= 2;
            if(location != null)
                flags |= 20;
        } else
        if(linkType == 4)
            flags = 8;
        else
        if(linkType == 3)
            flags = 259;
    }

    public String toString()
    {
        return target.toString();
    }

    protected byte[] serialize(BiffContext context)
    {
        ByteArrayBuilder data = new ByteArrayBuilder(256);
        // rows first, as the reading constructor takes them (the range keeps rows in its column
        // fields)
        data.writeShort(range.firstColumn);
        data.writeShort(range.lastColumn);
        data.writeShort(range.firstRow);
        data.writeShort(range.lastRow);
        data.write(new byte[] {
            -48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 
            0, -86, 0, 75, -87, 11
        });
        data.writeInt(2);
        data.writeInt(flags);
        // Location is written as its character count plus one, the characters, then two zero
        // bytes, which is the layout the reader undoes.
        if((flags & 0x14) != 0)
        {
            data.writeInt(location.length() + 1);
            BiffStrings.writeUtf16Chars(data, location);
            data.writeByte((byte)0);
            data.writeByte((byte)0);
        }
        // Only the reading constructor sets subAddress or the 0x80 bit, so records built from a
        // target skip this block.
        if((flags & 0x80) != 0)
        {
            data.writeInt(subAddress.length() + 1);
            BiffStrings.writeUtf16Chars(data, subAddress);
            data.writeByte((byte)0);
            data.writeByte((byte)0);
        }
        if(linkType == 1)
        {
            String url = target.toString();
            data.write(new byte[] {
                -32, -55, -22, 121, -7, -70, -50, 17, -116, -126, 
                0, -86, 0, 75, -87, 11
            });
            data.writeInt((url.length() + 1) * 2);
            BiffStrings.writeUtf16Chars(data, url);
            data.writeByte((byte)0);
            data.writeByte((byte)0);
        } else
        if(linkType == 2)
        {
            File f = (File)target;
            RecordList longNames = new RecordList();
            RecordList dosNames = new RecordList();
            // Names are collected from the leaf up to the root, so index 0 is the file name and
            // the last index is the top folder.
            longNames.add(f.getName());
            dosNames.add(toDosName(f.getName()));
            for(File parent = f.getParentFile(); parent != null; parent = parent.getParentFile())
            {
                longNames.add(parent.getName());
                dosNames.add(toDosName(parent.getName()));
            }

            // leading ".." parts are stored as a count
            boolean sw = true;
            int nup = 0;
            int max = longNames.size();
            // Starting from the top folder, consecutive ".." names are removed and counted:
            // "..\..\a.xls" leaves only "a.xls", with nup 2.
            for(int i = max - 1; sw && i >= 0; i--)
                if(((String)longNames.get(i)).equals(".."))
                {
                    nup++;
                    longNames.remove(i);
                    dosNames.remove(i);
                } else
                {
                    sw = false;
                }

            StringBuffer fullPath = new StringBuffer();
            StringBuffer fullDosPath = new StringBuffer();
            // A drive letter prefix is kept only when it is not C; a path on drive C is written
            // without it.
            if(f.getPath().length() > 1 && f.getPath().charAt(1) == ':')
            {
                char driveLetter = f.getPath().charAt(0);
                if(driveLetter != 'C' && driveLetter != 'c')
                {
                    fullPath.append(driveLetter);
                    fullPath.append(':');
                    fullDosPath.append(driveLetter);
                    fullDosPath.append(':');
                }
            }
            // Joins the names from the top folder down with backslashes.
            for(int i = longNames.size() - 1; i >= 0; i--)
            {
                fullPath.append((String)longNames.get(i));
                fullDosPath.append((String)dosNames.get(i));
                if(i != 0)
                {
                    fullPath.append("\\");
                    fullDosPath.append("\\");
                }
            }

            String str2 = fullPath.toString();
            fullDosPath.toString();
            data.write(new byte[] {
                3, 3, 0, 0, 0, 0, 0, 0, -64, 0, 
                0, 0, 0, 0, 0, 70
            });
            data.writeShort(nup);
            // The length is first written with a provisional value. It is then overwritten with
            // the bytes actually written after it: the encoded path plus its terminator byte.
            int pos = data.getPosition();
            data.writeInt(str2.length() + 1);
            data.write(CharsetUtil.encode(str2, "ISO8859_1"));
            data.writeByte((byte)0);
            data.setInt(pos, data.getPosition() - pos - 4);
            data.write(new byte[] {
                -1, -1, -83, -34, 0, 0, 0, 0, 0, 0, 
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                0, 0, 0, 0
            });
            // An extra size of 0 tells the reader that no sub-file block follows.
            data.writeInt(0);
        } else
        if(linkType == 4)
        {
            // Other and UNC targets share one layout: the character count including the
            // terminator, the characters, then two zero bytes.
            String str = target.toString();
            data.writeInt(str.length() + 1);
            BiffStrings.writeUtf16Chars(data, str);
            data.writeByte((byte)0);
            data.writeByte((byte)0);
        } else
        if(linkType == 3)
        {
            String str = target.toString();
            data.writeInt(str.length() + 1);
            BiffStrings.writeUtf16Chars(data, str);
            data.writeByte((byte)0);
            data.writeByte((byte)0);
        }
        return data.toByteArray();
    }

    /**
     * Shortens a name to 8.3 form by splitting at the first dot: "spreadsheet.xlsx" gives
     * "spread~5.xls", and "averylongfilename" gives "averyl~11" cut to "averyl~1".
     */
    private static final String toDosName(String s)
    {
        String name;
        String ext;
        int dot = s.indexOf('.');
        if(dot == -1)
        {
            name = s;
            ext = "";
        } else
        {
            name = s.substring(0, dot);
            ext = s.substring(dot + 1);
        }
        if(name.length() > 8)
            name = (name.substring(0, 6) + "~" + (name.length() - 6)).substring(0, 8);
        String shortExt = ext.substring(0, Math.min(3, ext.length()));
        if(shortExt.length() > 0)
            return name + '.' + shortExt;
        else
            return name;
    }

    protected CellRange range;
    private int flags;
    private int linkType;
    /**
     * Holds a URL, a File or a String depending on linkType, or "" when the read found no kind.
     */
    private Object target;
    private String location;
    private String subAddress;
    /**
     * These are the values of linkType; 0 remains when no kind was recognised.
     */
    private static final int TYPE_URL = 1;
    private static final int TYPE_FILE = 2;
    private static final int TYPE_UNC = 3;
    private static final int TYPE_OTHER = 4;
}
