/*
 * Holds one key definition, its segments as offset and length pairs and its key column names,
 * filled either from an XML node or from text lines read through a PageCache.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;
import com.valsalia.text.StringUtil;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.XmlReader;

import java.sql.SQLException;

class KeySection {
    int segmentCount;
    boolean duplicatesAllowed;
    SegmentInfo[] segments;
    int keyColumnCount;
    KeyColumn[] keyColumns;
    protected void loadFromXml(XmlNode kns) {
        // segmentCount is kept as given, but the segments array length comes from the list
        // getChildren returns, so the two may differ.
        segmentCount = XmlReader.getInt(kns,"xfd:segment-count");
        duplicatesAllowed = XmlReader.getBoolean(kns,"xfd:duplicates-allowed");
        ParseList segmentList = XmlReader.getChildren(kns,"xfd:segments");
        segments = new SegmentInfo[segmentList.size()];
        for(int i=0;i<segments.length;i++){
            segments[i] = new SegmentInfo();
            segments[i].readAttributes((XmlNode)segmentList.get(i));
        }
        XmlNode keyColumnsNode = XmlReader.getChild(kns,"xfd:key-columns");
        keyColumnCount = XmlReader.getInt(keyColumnsNode,"xfd:key-column-count");
        ParseList keyColumnList = XmlReader.getChildren(keyColumnsNode,"xfd:key-column");
        keyColumns = new KeyColumn[keyColumnList.size()];
        for(int i=0;i<keyColumns.length;i++){
            keyColumns[i] = new KeyColumn();
            keyColumns[i].readAttributes((XmlNode)keyColumnList.get(i));
        }
    }
    /**
     * Reads a line "count,duplicates,offset1,length1,...", then a column count line and one name
     * line per column, returning the bytes consumed from offset; e.g. "2,0,0,5,5,3" gives segments
     * at 0 (5 bytes) and 5 (3 bytes) with no duplicates. A null first line returns 0.
     */
    protected int readKeySection(PageCache cache,int offset ,ByteWriter fw,byte[] buffer,String encoding) throws SQLException {
        // The writer accumulates, so it is reset before each line is read into it.
        fw.reset();
        int offsetLocal = cache.readLine(offset, fw,buffer);
        String line = fw.decode(encoding);
        if(line != null) {
            String[] strSegments = StringUtil.split(line, ',');
            // Four fields pass this check, but the loop needs 2 + 2 * segmentCount fields; fewer
            // raise ArrayIndexOutOfBoundsException.
            if(strSegments.length >=4) {
                segmentCount = ValueUtil.parseInt(strSegments[0], encoding);
                segments = new SegmentInfo[segmentCount];
                duplicatesAllowed = ValueUtil.parseInt(strSegments[1],encoding)!=0;
                for(int i=0;i<segments.length;i++){
                    segments[i] = new SegmentInfo();
                    segments[i].offset = ValueUtil.parseInt(strSegments[i*2+2],encoding);
                    segments[i].length = ValueUtil.parseInt(strSegments[i*2+3],encoding);
                }
                fw.reset();
                offsetLocal+=cache.readLine(offset+offsetLocal, fw,buffer);
                //read the key column count
                keyColumnCount = ValueUtil.parseInt(fw.decode(encoding),encoding);
                keyColumns = new KeyColumn[keyColumnCount];
                for(int i=0;i<keyColumns.length;i++){
                    fw.reset();
                    offsetLocal+=cache.readLine(offset+offsetLocal, fw,buffer);
                    String dummy = fw.decode(encoding);
                    keyColumns[i] = new KeyColumn();
                    // Each column line is stored as decoded as the column name.
                    keyColumns[i].name = dummy;
                }
                return offsetLocal;
            } else {
                throw ErrorFactory.create("Unknown line in Key Section: "+line,786689);
            }
        }
        return 0;
    }
}
