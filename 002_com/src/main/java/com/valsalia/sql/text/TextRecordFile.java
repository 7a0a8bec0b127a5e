/*
 * Presents a delimited or fixed-length text file as a table of fixed-length records. The
 * constructor skips any byte-order mark, comment lines and header, and derives column names and
 * count; it can also infer types and widths by sampling rows. It then starts an index of each
 * row's file position, content length and trailing terminator bytes. Rows are indexed lazily as
 * callers ask for them, through scanRecord, readChunk, fillRowsUpTo and ensureRowsRead, and
 * readIndexEntry then looks a row up by number. loadRows turns rows into cursor values and readRaw
 * renders them as fixed-length records ending in a flag byte, while writeRaw encodes records back
 * to text, rewriting rows in place or appending them. The index, readOffset and rowCount are
 * shared by every path, and raw reads and writes go through the base class lock.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ArchiveData;
import com.valsalia.concurrent.BaseFile;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.PermitSemaphore;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.data.FieldRanges;
import com.valsalia.data.QuoteMarks;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Serves both reading and writing of one text file. Its index in indexFile maps row numbers to
 * text positions, so each fixed-length record can be located without rescanning the file.
 */
class TextRecordFile extends BaseFile implements IntResolver {
    /**
     * The row number given to the last replacement row that writeRaw appended because the new
     * content didn't fit in place.
     */
    protected int lastRowNumber;
    /**
     * Caps both the terminator bytes readChunk folds into one row and the gap stored in an index
     * entry's single byte.
     */
    private static final int maxRecordLength=254;
    //////////////////////////////////////////////////////////////////
    //File Format Related Fields
    private OpenOptions fileSpec;
    /**
     * The table's session settings: separator, quote character, line separator and the dirty-data,
     * XML, header and scan options.
     */
    private Session formatOptions;
    /**
     * Terminator used for reading; it can differ from formatOptions.lineSeparator, which writes
     * use.
     */
    private byte[] lineTerminator;
    /**
     * Name of the charset given by a byte-order mark, or null; writeCell decodes with it for the
     * XML check.
     */
    protected String preamble;
    /**
     * Store for LOB values too long to keep inline; see writeCell and encodeField.
     */
    private LargeObjectFile lobStore=null;
    //////////////////////////////////////////////////////////////////
    //Table Structure Related Fields
    private ColumnMeta tableInfo=null;
    /**
     * Candidate types for inference. A column whose candidate list still has all seven entries
     * after scanning was never narrowed and keeps its type.
     */
    private static final int[] supportedTypes={Types.INTEGER,
            Types.BIGINT,
            Types.DOUBLE,
            Types.DATE,
            Types.TIME,
            Types.TIMESTAMP,
            Types.BIT};
    //////////////////////////////////////////////////////////////////
    //Index Table Related Fields
    private ArchiveData indexFile=null;
    private long readOffset;//the first position that hasn't been readed.
    private int rowCount;//the number of records that has been readed.
    /**
     * First entry number that uses the wide 12-byte entry layout; Integer.MAX_VALUE while no
     * indexed position has reached 2147483647.
     */
    private int indexLimit;
    //////////////////////////////////////////////////////////////////
    //Read/Write Related Fields
    private RowState rowScanner=null;
    /**
     * Scratch state and current record number for seek, readRaw and writeRaw.
     */
    private RowState writeRow=null;
    /**
     * Scratch state for loadRows.
     */
    private RowState readRow=null;
    /**
     * Null once closed, which lockAccess reports as an error.
     */
    private PermitSemaphore fileLock=null;
    //////////////////////////////////////////////////////////////////
    //Miscellaneous
    private SQLWarning warnings = null;

    /**
     * Splits one chunk of a line, endPos bytes from fieldStart in buffer, into fields. Each field
     * is added to ranges as inclusive [start, end] buffer offsets, and the position of every quote
     * character met is recorded in quotedFields under its field. Quoted fields keep their quotes
     * inside the range, and copyRanges later drops them using those marks. inQuote says the
     * previous chunk ended inside a quoted field, whose range is the last one and is extended
     * rather than added. The return value says whether this chunk ends inside quotes. Misplaced
     * quotes raise an error, or only a warning under ignoreDirtyData.
     */
    private boolean parseQuotedField(FieldRanges ranges,QuoteMarks quotedFields,byte[] fieldDelimiter,Byte quoteChar,boolean inQuote,byte[] buffer,int fieldStart,int endPos) throws SQLException{
        boolean quoting=inQuote;
        // An empty chunk adds no field at all, so an empty line has zero fields, unlike "," which
        // has two empty ones.
        if(endPos==0)
            return quoting;
        int i,startPos = fieldStart;
        for(i=0;i<endPos;i++){
            byte cur=buffer[fieldStart + i];
            // A separator ends a field only outside quotes; inside quotes it is part of the value.
            if(Session.matchesAt(fieldDelimiter,buffer,fieldStart + i,endPos-i)){
                if(!quoting){
                    // a field continued from the previous chunk is closed in place
                    if(inQuote){
                        ranges.get(ranges.count()-1)[1] = fieldStart + i - 1;
                        inQuote=false;
                    }else
                        ranges.add(startPos, fieldStart + i - 1);
                    startPos = fieldStart + i + fieldDelimiter.length;
                    i += fieldDelimiter.length - 1;
                }
            }else if(quoteChar!=null && cur==quoteChar.byteValue()){
                // The mark goes to the continued field when inQuote is set, else to the field
                // about to be added, whose index is count().
                quotedFields.mark(inQuote?ranges.count()-1:ranges.count(),fieldStart+i);
                if(quoting){
                    // Spaces after a quote are skipped; j counts them so that the field's end
                    // stays at the quote itself.
                    i++;
                    int j=0;
                    for(;i<endPos && buffer[fieldStart + i]==' ';i++)j++;
                    if(i<endPos){
                        byte next=buffer[fieldStart + i];
                        // a doubled quote character stands for one quote
                        if(next!=quoteChar.byteValue()){
                            // Separator after the closing quote: the field ends at the quote, so
                            // for "ab" ,x the range covers "ab" but not the space.
                            if(Session.matchesAt(fieldDelimiter,buffer,fieldStart+i,endPos-i)){
                                if(inQuote){
                                    ranges.get(ranges.count()-1)[1] = fieldStart + i - 1 - j;
                                    inQuote=false;
                                }else
                                    ranges.add(startPos, fieldStart + i - 1 - j);
                                startPos = fieldStart + i + fieldDelimiter.length;
                                i += fieldDelimiter.length - 1;
                                quoting=false;
                            }else{
                                // The message shows the row from the start of the last recorded
                                // field up to the offending byte.
                                int begin=ranges.count()>0?ranges.get(ranges.count()-1)[0]:0;
                                String originalString = new String(buffer,begin,fieldStart + i + 1 - begin);
                                String message=new StringBuffer().append("character ").append((char)(next&0xFF)).append(" can't follow ").append("quote character ").append((char)(quoteChar.byteValue())).append(" while data is begined with quote character. Data: ").append(originalString).toString();
                                if(!formatOptions.ignoreDirtyData)
                                    throw ErrorFactory.create(message,28678);
                                addWarning(ErrorFactory.createWarning(message,786694));
                            }
                        }
                    }else{//quoted field is end without following a separator or record terminator.
                        if(inQuote){
                            ranges.get(ranges.count()-1)[1] = fieldStart + i - 1 - j;
                            inQuote=false;
                        }else
                            ranges.add(startPos,fieldStart+i-1-j);
                        // past the end: the row's last field is this one, no empty field follows
                        // it (the first commit left startPos at the end, and a row ending with a
                        // quoted value read one field more)
                        startPos = fieldStart+i+1;
                        quoting=false;
                    }
                }else if(startPos==fieldStart+i){
                    // A quote opens a quoted field only as the field's very first byte; leading
                    // spaces send it to the error below.
                    quoting=true;
                }else{
                    String message=new StringBuffer().append("quote character ").append((char)(quoteChar.byteValue()&0xFF)).append(" can't exist in data, which doesn't begined with quote character.").toString();
                    if(!formatOptions.ignoreDirtyData)
                        throw ErrorFactory.create(message,28678);
                    addWarning(ErrorFactory.createWarning(message,786694));
                }
            }
        }
        // The bytes after the last separator form the last field, and a chunk ending right after a
        // separator adds an empty range, so a,b, gives three fields. After a closing quote at the
        // chunk end, startPos lies past it and nothing is added.
        if(startPos<=fieldStart+endPos){
            if(inQuote){
                ranges.get(ranges.count()-1)[1]=fieldStart+i-1;
            }else
                ranges.add(startPos,fieldStart+endPos-1);
        }
        return quoting;
    }
    //Read Fields
    protected TextRecordFile(ChunkBuffer rawFile,FileNode node,ColumnMeta columns,LargeObjectFile lobs,int firstColumn,int endColumn,OpenOptions options,boolean isAll) throws SQLException{
        // Sets up reading and, where the table's columns are not given, derives them. In order:
        // skip a byte-order mark and comment lines, read the header, start the index at the first
        // data row, count the columns, then infer types. columns.dataOffset ends up as the offset
        // of the first data row.
        super(rawFile);
        // One permit, so access through lockAccess is exclusive; options.timeout is passed on to
        // the semaphore.
        fileLock=new PermitSemaphore(1,options.timeout);
        fileSpec=options;
        tableInfo=columns;
        lobStore=lobs;
        formatOptions=columns.session;
        lineTerminator=columns.session.lineSeparator;
        // No terminator, or any one- or two-byte mix of CR and LF, is read with either byte
        // ending a line (Session.ANY_LINE_END; the platform's separator, which the first commit
        // took, left a CRLF file's CR in its last value on LF platforms); writes still use
        // formatOptions.lineSeparator.
        if (lineTerminator==ErrorFactory.noTerminator() || ((lineTerminator[0]=='\r' || lineTerminator[0]=='\n') && (lineTerminator.length==1 ||lineTerminator[1]=='\r'||lineTerminator[1]=='\n')))
            lineTerminator=Session.ANY_LINE_END;
        String charset=options.charset;
        columns.dataOffset=0;
        byte[] buf=new byte[4];
        // The first four bytes are checked for a byte-order mark. When one is found, data starts
        // after it, and its charset overrides options.charset and is kept in preamble.
        rawFile.readAt(0,buf);
        int bom=CharsetUtil.detectBom(buf);
        if (bom>=0){
            byte[] bomBuffer=CharsetUtil.bomBytes(bom);
            if(bomBuffer!=null)columns.dataOffset+=bomBuffer.length;
            preamble=charset=CharsetUtil.bomCharset(bom);
        }
        // commentLines lines after any byte-order mark are skipped, each readLine call returning
        // the bytes it consumed; a file with fewer lines fails to open.
        if (columns.session.commentLines>0){
            int lines=0,count,pos=columns.dataOffset;
            ByteBuilder rowData=new ByteBuilder(100);
            byte[] readBuffer=new byte[512];
            while((count=rawFile.readLine(pos,rowData,readBuffer))>0){
                pos+=count;
                if(++lines==columns.session.commentLines)break;
            }
            if(lines<columns.session.commentLines)
                throw ErrorFactory.create("Failed to find predefined comment",139264);
            columns.dataOffset=pos;
        }
        // state is local scratch for the constructor. The three fields each serve one path
        // (getFileLength, seek/readRaw/writeRaw, loadRows) so that their buffers don't clash.
        RowState state=new RowState(columns);
        rowScanner=new RowState(columns);
        writeRow=new RowState(columns);
        readRow=new RowState(columns);
        String[] columnNames=null;
        // The first record is scanned when columns must be derived or a header is declared. Its
        // field count gives the column count, and with header on its fields also give the names.
        if(columns.columns==null || formatOptions.header){
            this.scanRecord(columns.dataOffset,state);
            // rowLength counts every terminator byte folded after the header, blank lines
            // included. It is cut to the content plus one line end so the data starts right
            // after the header line: the line end found there (CRLF two bytes, LF or CR one),
            // not the separator rows are written with, which for a CRLF _CSV_EOL over an LF read
            // took the first byte of the first row as well.
            int lineEnd=lineTerminator.length;
            if(lineTerminator==Session.ANY_LINE_END){
                byte[] end=new byte[2];
                rawFile.readAt(columns.dataOffset+state.buffer.size(),end);
                lineEnd=end[0]=='\r' && end[1]=='\n' ? 2 : 1;
            }
            if(state.rowLength>state.buffer.size()+lineEnd){
                state.rowLength=state.buffer.size()+lineEnd;
            }
            int headerSize=state.rowLength;
            columnNames=new String[state.ranges.count()];
            for(int k=0;k<columnNames.length;k++){
                if(columns.session.header){
                    int[] range=state.ranges.get(k);
                    int[] quoteMarks=state.quoteMarks.get(k);
                    // Unquoted names are decoded straight from the row, quoted ones after
                    // copyRanges drops their quote marks. An empty name stays null and later
                    // becomes columnN.
                    if(quoteMarks==null){
                        if(range[0]<=range[1]){
                            columnNames[k]=CharsetUtil.decode(state.buffer.array(0),range[0],range[1]-range[0]+1,charset);
                        }
                    }else{
                        state.scratch.reset();
                        copyRanges(state.scratch,state.buffer.array(0),range,quoteMarks);
                        if(state.scratch.size()>0){
                            columnNames[k]=CharsetUtil.decode(state.scratch.array(0),0,state.scratch.size(),charset);
                        }
                    }
                    if(columnNames[k]!=null)columnNames[k]=columnNames[k].trim();
                }
            }

            // With a header, data starts after it; without one, the scanned record stays the first
            // data row.
            if(columns.session.header)columns.dataOffset+=headerSize;
        }
        // The index must start after dataOffset is final, since resetIndex starts readOffset from
        // it.
        resetIndex();
        // checkHeaderMatch decides whether a header is compared with given columns; when columns
        // are derived here it is cleared, which also lets type inference run below.
        boolean readAllRows=columns.session.checkHeaderMatch;
        if(columnNames!=null){
            if(columns.columns==null){//there only the header information of the csv file.
                readAllRows=false;
                int len=columnNames.length;//this is (maybe) column count of the table.
                // An empty first record gives emptyFileColumnCount columns, and header is turned
                // off so no names are taken.
                if(columnNames.length==0){
                    len=formatOptions.emptyFileColumnCount;
                    columns.session.header=false;
                }
                // The column count is the largest field count among scanned rows, never below the
                // first record's. 0 means no row limit, and a negative setting skips scanning and
                // fixes the count at its magnitude, e.g. -3 gives 3 columns.
                int scanLimit=columns.session.maxScanRowsForColumnCount;
                if(scanLimit>=0){
                    if(scanLimit==0)scanLimit=Integer.MAX_VALUE;
                    // Rows 1 up to scanLimit-1 are scanned, counted from dataOffset; without a
                    // header, row 1 is the record already scanned above.
                    for(state.recordNumber=1;state.recordNumber<scanLimit;state.recordNumber++){
                        this.fillRowsUpTo(state.recordNumber,state);
                        if(this.readIndexEntry(state)==false)
                            break;
                        if(state.rowLength>0){
                            rawFile.seek(state.position);
                            rawFile.readRaw(state.buffer.array(state.rowLength),0,state.rowLength);
                            state.ranges.clear();
                            state.quoteMarks.clear();
                            // A true return means the row ended inside quotes, which scanRecord
                            // would already have joined with the following lines, so it is
                            // reported as an inner error.
                            if(parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,false,state.buffer.array(state.rowLength),0,state.rowLength)){
                                throw ErrorFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.position).append(" to ").append(state.position+state.rowLength).toString(),393216);
                            }
                            if(len<state.ranges.count())
                                len=state.ranges.count();
                        }
                    }
                }else len=-scanLimit;
                columns.columnCount=len;
                columns.columns=new DbColumn[columns.columnCount];
                columns.recordLength=0;
                // One ColumnInfo is reused for every column with only its name changed; each
                // DbColumn is built from it with the file's charset.
                ColumnInfo info=new ColumnInfo(-1,20,0,null);

                for(int k=0;k<columns.columns.length;k++){
                    info.setColumnName(null);
                    if(columns.session.header)
                        if(k<columnNames.length)
                            info.setColumnName(columnNames[k]);
                    if(info.getColumnName()==null)
                        info.setColumnName(new StringBuffer().append("column").append(k+1).toString());
                    columns.columns[k]=new DbColumn(info,columns,charset);
                    // scale holds the column index and precision the column's byte offset in the
                    // fixed-length record. Two columns of size 20 get offsets 0 and 20 and a
                    // recordLength of 40.
                    columns.columns[k].scale=k;
                    columns.columns[k].precision=columns.recordLength;
                    columns.recordLength+=columns.columns[k].getSize();
                }
                columns.columnsReady=true;
                // One byte more at each record's end holds the row flag, ' ' for a row with data
                // and '*' for an empty or deleted one.
                columns.recordLength++;
            }else{
                // With declared columns, a header whose field count differs from theirs only
                // raises a warning. The warning describes the difference found by walking both
                // name lists side by side.
                if(formatOptions.header && readAllRows && columns.columns.length!=state.ranges.count()){
                    StringBuffer messageBuf=new StringBuffer(new StringBuffer().append("Found ").append(state.ranges.count()).append(" column names in csv header of ").append(rawFile).append(", but the predefined table information has ").append(columns.columns.length).append(" columns.").toString());
                    // Example: header a,c against columns a,b,c matches a, then finds columns[2]
                    // equal to c and reports b as inserted before c, then matches c.
                    int i=0,j=0;
                    while(i<columnNames.length && j<columns.columns.length){
                        if(columns.columns[j].columnName.equalsIgnoreCase(columnNames[i])){
                            i++;
                            j++;
                        }else if(i<columnNames.length-1 && columns.columns[j].columnName.equalsIgnoreCase(columnNames[i+1])){
                            messageBuf.append(new StringBuffer().append(" Missed column ").append(columnNames[i]).append(" before column").append(columns.columns[j].columnName).append(".").toString());
                            i++;
                        }else if(j<columns.columns.length-1 && columns.columns[j+1].columnName.equalsIgnoreCase(columnNames[i])){
                            messageBuf.append(new StringBuffer().append(" Inserted column ").append(columns.columns[j].columnName).append(" before column").append(columns.columns[j+1].columnName).append(".").toString());
                            j++;
                        }else{
                            messageBuf.append(new StringBuffer().append(" Replaced column ").append(columnNames[i]).append(" with column").append(columns.columns[j].columnName).append(".").toString());
                            i++;
                            j++;
                        }
                    }
                    while(i<columnNames.length){
                        messageBuf.append(new StringBuffer().append(" Missed column ").append(columnNames[i]).append(".").toString());
                        i++;
                    }
                    while(j<columns.columns.length){
                        messageBuf.append(new StringBuffer().append(" Appended column ").append(columns.columns[j].columnName).append(".").toString());
                        j++;
                    }
                    addWarning(ErrorFactory.createWarning(messageBuf.toString(),172032));
                }
            }
        }
        // Deletes a readable file beside a local file with the CSVINDEX extension, or failing that
        // one with csi, so at most one is removed.
        if(node instanceof LocalFile){
            FileNode indexFile=node.withExtension("CSVINDEX");
            if(indexFile instanceof LocalFile && indexFile.isFile() && indexFile.isReadable()){
                indexFile.delete();
            }else{
                indexFile=node.withExtension("csi");
                if(indexFile instanceof LocalFile && indexFile.isFile() && indexFile.isReadable()){
                    indexFile.delete();
                }
            }
        }
        // Type inference runs when isAll is false, maxScanRows is not negative, and either the
        // columns were derived here or checkHeaderMatch is off.
        if((isAll==false) && (readAllRows==false) && columns.session.maxScanRows>=0)
            this.readAllRows(state,charset);
    }

    /**
     * Infers each column's SQL type, and with sizeByScan over an unlimited scan its width too, by
     * sampling up to maxScanRows rows. Every column starts with all supportedTypes as candidates.
     * Each unquoted non-empty value goes to DbColumn.parseStringValue, or to adjustPrecision when
     * widths are tracked, and a quoted value clears the list. Afterwards column offsets and
     * recordLength are recomputed from the resulting types.
     */
    private void readAllRows(RowState state,String charset) throws SQLException{
        int maxRows=formatOptions.maxScanRows;
        // maxScanRows 0 means every row.
        if(maxRows==0)maxRows=Integer.MAX_VALUE-1;
        IntList[] types=IntList.createArray(tableInfo.columns.length,6);
        for(int k=0;k<types.length;k++){
            types[k].addAll(supportedTypes);
        }
        // Per-column width data, allocated only for an unlimited scan with sizeByScan; null
        // otherwise.
        int[][] fieldWidths=((formatOptions.maxScanRows==0) && formatOptions.sizeByScan)?new int[tableInfo.columns.length][2]:null;
        for(state.recordNumber=1;state.recordNumber<=maxRows;state.recordNumber++){
            this.fillRowsUpTo(state.recordNumber,state);
            if(this.readIndexEntry(state)==false)
                break;
            if(state.rowLength>0){
                readAt(state.position,state.buffer.array(state.rowLength),0,state.rowLength);
                state.ranges.clear();
                state.quoteMarks.clear();
                // A fixed-length row must be exactly recordLength bytes and is cut by column
                // sizes.
                if (formatOptions.separator==null){
                    if (state.rowLength!=tableInfo.recordLength)
                        throw ErrorFactory.create("Failed to read a correct row for FixedLength file.",28678);
                    for(int k=0,pos=0;k<tableInfo.columns.length;pos+=tableInfo.columns[k].getSize(),k++)
                        state.ranges.add(pos,pos+tableInfo.columns[k].getSize()-1);
                }else if(parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,false,state.buffer.array(state.rowLength),0,state.rowLength)){
                    throw ErrorFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.position).append(" to ").append(state.position+state.rowLength).toString(),393216);
                }
                // Only fields that have a column are looked at; surplus fields are ignored and
                // missing ones change nothing.
                int k,l=tableInfo.columns.length<=state.ranges.count()?tableInfo.columns.length:state.ranges.count();
                int emptyColumns=0;
                for(k=0;k<l;k++){
                    if(types[k].getSize()==0){
                        emptyColumns++;
                        continue;
                    }
                    int[] colRange=state.ranges.get(k);
                    // A quoted value clears the column's candidates, which leaves it to be typed
                    // as text.
                    if(state.quoteMarks.get(k)==null){
                        if(colRange[0]<=colRange[1]){
                            if(fieldWidths==null)DbColumn.parseStringValue(types[k],CharsetUtil.decode(state.buffer.array(0),colRange[0],colRange[1]-colRange[0]+1,charset),charset,tableInfo);
                            else DbColumn.adjustPrecision(types[k],fieldWidths[k],colRange[1]-colRange[0]+1,CharsetUtil.decode(state.buffer.array(0),colRange[0],colRange[1]-colRange[0]+1,charset),charset,tableInfo);
                        }
                    }else if(types[k].getSize()>0)types[k].clear();
                }
                // Once every column's candidate list is empty nothing more can change, so scanning
                // stops early; only columns this row reached are counted.
                if(emptyColumns==tableInfo.columns.length)
                    break;
            }
        }
        DbColumn curColumn=null;
        tableInfo.recordLength=0;
        for(int i=0;i<tableInfo.columns.length;i++){
            curColumn=tableInfo.columns[i];
            curColumn.precision=tableInfo.recordLength;
            // A column keeps its current type when nothing narrowed it, e.g. all its values were
            // empty so all seven candidates remain; with widths tracked it then becomes VARCHAR
            // instead.
            if (types[i].getSize()>0 && types[i].getSize()<TextRecordFile.supportedTypes.length){
                DbColumn.initByType(curColumn,DbColumn.selectType(types[i]),fieldWidths==null?null:fieldWidths[i],tableInfo);
            }else if(fieldWidths!=null)
                DbColumn.initByType(curColumn,Types.VARCHAR,fieldWidths[i],tableInfo);
            tableInfo.recordLength+=curColumn.getSize();
        }
        tableInfo.columnsReady=true;
        // The extra byte is the row flag.
        tableInfo.recordLength++;
    }
    /**
     * Indexes rows in order from readOffset until rowCount reaches recordNumber or the file ends.
     * Each row is scanned into state, and its position, content length and trailing terminator
     * count go to writeIndexEntry, which advances rowCount and readOffset. A row that fails to
     * parse is still indexed before the error, with the parse error chained, is thrown, so the
     * next call resumes after it.
     */
    private void fillRowsUpTo(int recordNumber,RowState state) throws SQLException{
        long fileLength=length();
        while (rowCount<recordNumber && this.readOffset<fileLength){
            SQLException parseRowException=null;
            try{
                this.scanRecord(readOffset,state);
            }catch(SQLException ex){
                parseRowException=ErrorFactory.create(new StringBuffer().append("Failed to parse row ").append(this.rowCount+1).toString(),139264);
                parseRowException.setNextException(ex);
            }
            int totalLength=state.rowLength;
            if (totalLength<0)break;
            state.position=readOffset;
            state.rowLength=state.buffer.size();
            // The gap is the terminator bytes after the content: for a,b followed by CR LF CR LF
            // under ANY_LINE_END, the total is 7, content 3 and gap 4.
            state.pendingGap=(totalLength-state.rowLength);
            writeIndexEntry(this.rowCount+1,state);
            if (parseRowException!=null)
                throw parseRowException;
        }
    }
    /**
     * Stores entry i in indexFile from state.position, rowLength and pendingGap. Appending the
     * next entry (i equal to rowCount+1) also advances rowCount and readOffset past the row and
     * its gap; rewriting an earlier entry leaves both alone.
     */
    private void writeIndexEntry(int i,RowState state) throws SQLException{
        // an entry holds the row position, a 3-byte row length and a 1-byte gap;
        // entries from indexLimit on use 8 bytes for the position instead of 4
        int recordLength=8;
        // With indexLimit 5, entry 4 sits at byte 24 and entry 5 at 32 (12 bytes); entry 6 is at
        // 44 and entry 7 at 6*8+2*4 = 56.
        long pos=(long)(i-1)*recordLength;
        // The first entry whose position reaches 2147483647 moves indexLimit down to itself, so it
        // and every later entry use the wide layout.
        if(state.position>=2147483647L && i<indexLimit)indexLimit=i;
        if(i>=indexLimit){
            pos+=(long)((i-indexLimit)*4);
            recordLength=12;
        }
        ByteCodec.writeLong(state.position,state.entryBytes,0,recordLength-4);
        ByteCodec.writeNumber(state.rowLength,state.entryBytes,recordLength-4,3);
        ByteCodec.writeNumber(state.pendingGap,state.entryBytes,recordLength-1,1);
        indexFile.writeAt(pos,state.entryBytes,0,recordLength);
        if(this.rowCount+1==i){
            this.rowCount++;
            this.readOffset+=(state.rowLength+state.pendingGap);
        }
    }
    /**
     * Restarts the index at dataOffset with no rows and narrow entries, releasing any previous
     * store. The new store gets a buffer limit of a quarter of maxCacheSize, but no less than
     * 131072.
     */
    private void resetIndex() throws SQLException{
        this.readOffset=tableInfo.dataOffset;
        this.rowCount=0;
        this.indexLimit=Integer.MAX_VALUE;
        if(indexFile!=null)
            indexFile.release();
        int indexBufferLimit=fileSpec.maxCacheSize/4;
        if(indexBufferLimit<131072)
            indexBufferLimit=131072;
        indexFile=ArchiveData.create(fileSpec,indexBufferLimit);
    }
    /**
     * Indexes rows up to rowNumber under this object's monitor. A failed row becomes a warning
     * and, having been indexed anyway, is passed over, so the loop goes on with the next one.
     * Unless ignoreDirtyData or ignoreDirtyXml is set, the exception is also printed to standard
     * error.
     */
    private synchronized void ensureRowsRead(int rowNumber,RowState state) throws SQLException{
        while (this.rowCount<rowNumber && readOffset<length()){
            try{
                fillRowsUpTo(rowNumber,state);
            }catch(SQLException ex){
                this.addWarning(ErrorFactory.createWarning(ex.getMessage(),ex.getErrorCode()));
                if (!tableInfo.session.ignoreDirtyData && !tableInfo.session.ignoreDirtyXml)
                    try{
                        length();
                        System.err.println(ex);
                    }catch(NullPointerException ex1){
                    }catch(SQLException ex1){
                        System.err.println(ex);
                    }
            }
        }
    }
    /**
     * Indexes every row, then reports the data's length as fixed-length records, not the text
     * file's size. With dataOffset 3, 4 rows and recordLength 41 it returns 3+4*41 = 167.
     */
    public long getFileLength() throws SQLException{
        ensureRowsRead(Integer.MAX_VALUE-1,rowScanner);
        return tableInfo.dataOffset+(long)rowCount*tableInfo.recordLength;
    }
    protected boolean ensureRow(int rowNumber,RowState state) throws SQLException{
        if(rowNumber<=rowCount)return true;
        // Reading ahead 100 rows past the one asked for keeps consecutive calls from each scanning
        // a single row.
        ensureRowsRead(rowNumber+100,state);
        int detectedRowCount=rowCount;
        return rowNumber<=detectedRowCount;
    }
    /**
     * Closing drops the lock first, so later lockAccess calls fail. The index store is released
     * even when closing the storage throws, and that error is rethrown afterwards.
     */
    protected void closeResources() throws SQLException{
        fileLock=null;
        if(indexFile!=null){
            SQLException ex=null;
            try{
                super.closeStorage();
            }catch(SQLException _ex){
                ex=_ex;
            }
            indexFile.release();
            indexFile=null;
            if (ex!=null)
                throw ex;
        }
    }
    /**
     * Only a seek to the first data byte has an effect: the raw file is positioned there and the
     * index rebuilt empty, so rows are rescanned on demand. Other positions are ignored.
     */
    protected void seekTo(long pos) throws SQLException{
        if(pos==tableInfo.dataOffset){
            super.seek(pos);
            this.resetIndex();
        }
    }
    public void seek(long pos) throws SQLException{
        // Maps an offset in the fixed-length record view to the record number readRaw and writeRaw
        // start at. Example: dataOffset 10, recordLength 21 and pos 52 give 42/21+1 = 3. Any pos
        // before dataOffset gives 0, which readRaw serves from the raw file's first bytes.
        if (pos<tableInfo.dataOffset)this.writeRow.recordNumber=0;
        else this.writeRow.recordNumber=(int)((pos-tableInfo.dataOffset)/tableInfo.recordLength+1);
    }
    /**
     * Loads the entry for state.recordNumber into state.position, rowLength and pendingGap,
     * indexing rows up to it first. Record 0 is accepted and leaves state untouched. A record past
     * the last row sets position to the file length with zero length and gap and returns false,
     * which callers take as end of data.
     */
    private boolean readIndexEntry(RowState state) throws SQLException{
        if(state.recordNumber<0)
            throw ErrorFactory.create("Record number is less than 1.",786693);
        else if(state.recordNumber==0)return true;
        ensureRowsRead(state.recordNumber,state);
        if(state.recordNumber>=this.rowCount+1){
            state.position=length();
            state.rowLength=0;
            state.pendingGap=0;
            return false;
        }
        // Entry offsets follow the same layout writeIndexEntry uses.
        int recordLength=8;
        long pos=(long)(state.recordNumber-1)*recordLength;
        if(state.recordNumber>=this.indexLimit){
            pos+=(long)((state.recordNumber-this.indexLimit)*4);
            recordLength=12;
        }
        if(indexFile.readAt(pos,state.entryBytes,0,recordLength)==recordLength){
            state.position=ByteCodec.readLong(state.entryBytes,0,recordLength-4);
            state.rowLength=ByteCodec.readInt(state.entryBytes,recordLength-4,3);
            state.pendingGap=ByteCodec.readInt(state.entryBytes,recordLength-1,1);
            return true;
        }
        else throw ErrorFactory.create("Inner Error: a corrupted CSV Index File.",786692);
    }
    /**
     * Returns the widest byte length found for column colNumber. Hints are computed for all
     * columns together the first time a negative one is asked for.
     */
    public synchronized int resolve(int colNumber){
        int rowNumber;
        if(tableInfo.columns[colNumber].sizeHint<0){
            // Zeroing every hint first marks them computed, so later calls return at once.
            for(int i=0;i<tableInfo.columns.length;i++)
                tableInfo.columns[i].sizeHint=0;
            try{
                rowNumber=formatOptions.maxScanRows;
                // maxScanRows of zero or less scans up to Short.MAX_VALUE (32767) rows.
                if(rowNumber<=0)rowNumber=Short.MAX_VALUE;
                RowState state=new RowState(tableInfo);
                ensureRowsRead(rowNumber,state);
                // The loop runs to rowCount, which can exceed rowNumber when more rows were
                // already indexed.
                for(state.recordNumber=1;state.recordNumber<=rowCount;state.recordNumber++){
                    if(this.readIndexEntry(state)==false)
                        break;
                    if(state.rowLength>0){
                        readAt(state.position,state.buffer.array(state.rowLength),0,state.rowLength);
                        state.ranges.clear();
                        state.quoteMarks.clear();
                        if (formatOptions.separator==null){
                            if (state.rowLength!=tableInfo.recordLength)
                                throw ErrorFactory.create("Failed to read a correct row for FixedLength file.",28678);
                            for(int k=0,pos=0;k<tableInfo.columns.length;pos+=tableInfo.columns[k].getSize(),k++)
                                state.ranges.add(pos,pos+tableInfo.columns[k].getSize()-1);
                        }else if(parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,false,state.buffer.array(state.rowLength),0,state.rowLength)){
                            throw ErrorFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.position).append(" to ").append(state.position+state.rowLength).toString(),393216);
                        }
                        int k,l=tableInfo.columns.length<=state.ranges.count()?tableInfo.columns.length:state.ranges.count();
                        for(k=0;k<l;k++){
                            int[] range=state.ranges.get(k);
                            int[] quoteMarks=state.quoteMarks.get(k);
                            if(quoteMarks==null){
                                if(range[0]>range[1])continue;
                                else{
                                    int curLength=range[1]-range[0]+1;
                                    if(curLength>tableInfo.columns[k].sizeHint)
                                        tableInfo.columns[k].sizeHint=curLength;
                                }
                            }else{
                                // Quoted fields are measured after their quote marks are dropped,
                                // e.g. "a""b" counts 3 bytes.
                                state.scratch.reset();
                                copyRanges(state.scratch,state.buffer.array(0),range,quoteMarks);
                                if(state.scratch.size()>0){
                                    int curLength=state.scratch.size();
                                    if(curLength>tableInfo.columns[k].sizeHint)
                                        tableInfo.columns[k].sizeHint=curLength;
                                }
                            }
                        }
                    }
                }
            }catch(SQLException ex){
            }
            // Columns with no non-empty value, or left unscanned after an error ended the scan
            // quietly, get 20.
            for(int i=0;i<tableInfo.columns.length;i++){
                if(tableInfo.columns[i].sizeHint==0)
                    tableInfo.columns[i].sizeHint=20;
            }
        }
        return tableInfo.columns[colNumber].sizeHint;
    }
    /**
     * Fills cursor slots from 0 on with rows from startRow and returns how many were filled, fewer
     * when the data ends. The rowCount parameter, not the field, limits the count; the method uses
     * readRow's scratch state and this object's monitor.
     */
    protected synchronized int loadRows(int startRow,int rowCount,RecordCursor cursor,DbColumn[] curColumns,int timeZoneOffset,String charCoding) throws SQLException{
        int AbsRows;
        RowState state=readRow;
        ensureRowsRead(startRow+rowCount,state);
        for(AbsRows=0,state.recordNumber=startRow;AbsRows<rowCount && this.readIndexEntry(state);state.recordNumber++,AbsRows++){
            if(state.rowLength>0){
                readAt(state.position,state.buffer.array(state.rowLength),0,state.rowLength);
                state.ranges.clear();
                state.quoteMarks.clear();
                if (formatOptions.separator==null){
                    if (state.rowLength!=tableInfo.recordLength)
                        throw ErrorFactory.create("Failed to read a correct row for FixedLength file.",28678);
                    for(int k=0,pos=0;k<tableInfo.columns.length;pos+=tableInfo.columns[k].getSize(),k++)
                        state.ranges.add(pos,pos+tableInfo.columns[k].getSize()-1);
                }else if(parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,false,state.buffer.array(state.rowLength),0,state.rowLength)){
                    throw ErrorFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.position).append(" to ").append(state.position+state.rowLength).toString(),393216);
                }
                fillRow(cursor,AbsRows,state,curColumns,timeZoneOffset,charCoding);
            }else{
                // An empty line is a deleted row: flagged '*', its values none (not those a
                // row read into the same slot before left there).
                cursor.data[(AbsRows+1)*tableInfo.recordLength-1]=42;
                for(int k=0;k<cursor.nullFlags[AbsRows].length;k++){
                    cursor.nullFlags[AbsRows][k]=true;
                    cursor.values[AbsRows][k]=null;
                }
            }
        }
        return AbsRows;
    }
    /**
     * Parses the row's fields into cursor slot offset; fields beyond the table's columns are
     * ignored and columns the row lacks become null. Unquoted fields are parsed straight from the
     * row bytes, quoted ones after copyRanges has dropped their quote marks into scratch.
     */
    private void fillRow(RecordCursor cursor,int offset,RowState state,DbColumn[] curColumns,int timeZoneOffset,String charCoding) throws SQLException{
        int k,l=tableInfo.columns.length<=state.ranges.count()?tableInfo.columns.length:state.ranges.count();
        int[] range;
        int[] quoteMarks;
        boolean emptyRow=true;

        for(k=0;k<l;k++){
            range=state.ranges.get(k);
            quoteMarks=state.quoteMarks.get(k);
            cursor.nullFlags[offset][k]=true;
            if(quoteMarks==null){
                if(range[0]<=range[1]){
                    emptyRow=false;
                    cursor.values[offset][k]=this.parseColumnValue(state.buffer.array(0),range[0],range[1]-range[0]+1,state,curColumns[k],formatOptions,timeZoneOffset,charCoding);
                }else cursor.values[offset][k]=null;
            }else{
                state.scratch.reset();
                copyRanges(state.scratch,state.buffer.array(0),range,quoteMarks);
                if(state.scratch.size()>0){
                    emptyRow=false;
                    cursor.values[offset][k]=this.parseColumnValue(state.scratch.array(0),0,state.scratch.size(),state,curColumns[k],formatOptions,timeZoneOffset,charCoding);
                }else cursor.values[offset][k]=null;
            }
        }
        // Example: a row "," has two empty fields, so the slot is flagged '*' as empty.
        cursor.data[(offset+1)*tableInfo.recordLength-1]=emptyRow?(byte)42/*'*'*/:(byte)32/*' '*/;
        for(k=l;k<cursor.nullFlags[offset].length;k++){
            cursor.nullFlags[offset][k]=true;
            cursor.values[offset][k]=null;
        }
    }
    /**
     * Returns true, after a warning naming row and column, at the first bad character. A char
     * below 0x20 other than tab, LF or CR is bad, as is one in 0xD800..0xDFFF or 0xFFFE..0xFFFF. A
     * null string passes.
     */
    private boolean checkXmlChars(String str,RowState state,DbColumn column) throws SQLException {
        if(str!=null)
            for(int i=0;i<str.length();i++){
                char ch=str.charAt(i);
                if(ch<0x20 ||    ch>0xD7FF &&
                        ch<0xE000 || ch>0xFFFD &&
                        ch<0x010000 || ch>0x10FFFF)
                {
                    if(ch!='\t' && ch!='\n' && ch!='\r'){
                        this.addWarning(ErrorFactory.createWarning(new StringBuffer().append("Value ").append(str).append("(row ").append(state.recordNumber).append(", column ").append(column.getColumnName()).append(") is invalid XML.").toString(),786694));
                        return true;
                    }
                }
            }
        return false;
    }
    /**
     * Converts one field's bytes to the column's Java value. LOB columns give their raw bytes for
     * binary and character LOB types, and any other LOB type goes through
     * TypeConverter.deserialize. Numeric types convert directly, DOUBLE with the table's decimal
     * symbols, and everything else goes through DbColumn.decodeValue.
     */
    private Object parseColumnValue(byte buffer[],int offset,int length,RowState state,DbColumn column,Session formatOptions,int timeZoneOffset,String charCoding) throws SQLException{
        byte[] value;
        if(column.lobType){
            value=ArrayOps.copyRange(buffer, offset, length);
            switch(column.getSqlType()){
                case Types.LONGVARBINARY:case Types.BLOB:break;
                case Types.LONGVARCHAR:case Types.CLOB:
                    if (formatOptions.ignoreDirtyXml && checkXmlChars(TypeConverter.toStringValue(value,charCoding),state,column))
                        return null;
                    break;
                default:return TypeConverter.deserialize(value);
            }
            return value;
        }else
            try{
                switch(column.getSqlType()){
                case Types.BIGINT:
                    return TypeConverter.toLongObject(ArrayOps.copyRange(buffer,offset,length),charCoding);
                case Types.INTEGER:
                    return TypeConverter.toIntegerObject(ArrayOps.copyRange(buffer,offset,length),charCoding);
                case Types.DOUBLE:
                    return TypeConverter.toDoubleObject(ArrayOps.copyRange(buffer,offset,length),charCoding,tableInfo.decimalSymbols);
                case Types.REAL:
                    return TypeConverter.toFloatObject(ArrayOps.copyRange(buffer,offset,length),charCoding);
                case Types.CHAR:case Types.VARCHAR:
                    // Under ignoreDirtyXml a text value holding a character checkXmlChars rejects
                    // becomes null; the value is decoded once for the check and again below for
                    // the result.
                    if (formatOptions.ignoreDirtyXml && checkXmlChars(TypeConverter.toStringValue(DbColumn.decodeValue(buffer,offset,length,column,timeZoneOffset,charCoding),charCoding),state,column))
                        return null;
                    break;
                }
                return DbColumn.decodeValue(buffer,offset,length,column,timeZoneOffset,charCoding);
            }catch(SQLException ex){
                String messageString=new StringBuffer().append("Value ").append(CharsetUtil.decode(buffer,offset,length,charCoding)).append("(row ").append(state.recordNumber).append(", column ").append(column.getColumnName()).append(") is not ").append(SqlTypes.getSqlTypeName(column.getSqlType(),false)).append(" type").toString();
                // A value that fails to convert becomes a warning and null under ignoreDirtyData;
                // otherwise it is an error naming the value, row, column and type.
                if(formatOptions.ignoreDirtyData){
                    addWarning(ErrorFactory.createWarning(messageString,786694));
                    return null;
                }else throw ErrorFactory.create(messageString,139264);
            }
    }
    /**
     * Takes fileLock's single permit. An interrupted wait is retried once, and a second interrupt
     * becomes an SQLException.
     */
    protected void lockAccess() throws SQLException{
        if (fileLock==null)
            throw ErrorFactory.create(new StringBuffer().append("Failed to access file ").append(this).append(" for it has been closed.").toString(),393216);
        try{
            fileLock.acquire();
        }catch(InterruptedException ex){
            try{
                fileLock.acquire();
            }catch(InterruptedException ex1){
                throw ErrorFactory.create(ex1.getMessage(),721152);
            }
        }
    }
    /**
     * Does nothing once closed, so an unlock after close doesn't fail.
     */
    protected void unlockAccess(){
        if (fileLock!=null)
            fileLock.releaseOne();
    }
    //Write Fields
    public int readRaw(byte[] buffer,int offset,int length) throws SQLException{
        // A writeRow.recordNumber of 0 means the position is before the data, so the raw bytes
        // from the file start are returned. Otherwise whole fixed-length records are rendered from
        // that row on, and writeRow.recordNumber moves past them so the next call continues.
        if(writeRow.recordNumber==0){
            return this.readAt(0,buffer,offset,length);
        }else{
            RowState state=writeRow;
            int recordCount;
            // length 100 with recordLength 21 gives 4 records, 84 bytes; a length below
            // recordLength gives none.
            recordCount=length/tableInfo.recordLength;
            int AbsRows=0;
            // Stops early when readIndexEntry reports the end of data.
            while(AbsRows<recordCount && this.readIndexEntry(state)){
                if(state.rowLength>0){
                    readAt(state.position,state.buffer.array(state.rowLength),0,state.rowLength);
                    state.ranges.clear();
                    state.quoteMarks.clear();
                    if (formatOptions.separator==null){
                        if (state.rowLength!=tableInfo.recordLength)
                            throw ErrorFactory.create("Failed to read a correct row for FixedLength file.",28678);
                        for(int k=0,pos=0;k<tableInfo.columns.length;pos+=tableInfo.columns[k].getSize(),k++)
                            state.ranges.add(pos,pos+tableInfo.columns[k].getSize()-1);
                    }else if(parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,false,state.buffer.array(state.rowLength),0,state.rowLength)){
                        throw ErrorFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.position).append(" to ").append(state.position+state.rowLength).toString(),393216);
                    }
                    formatRow(buffer,offset+AbsRows*tableInfo.recordLength,state);
                }else{
                    // An empty line is a deleted row: flagged '*', each column empty, as
                    // formatRow writes an empty field (not the bytes a record read before left).
                    for(int k=0;k<tableInfo.columns.length;k++)
                        System.arraycopy(tableInfo.columns[k].value,0,buffer,offset+AbsRows*tableInfo.recordLength+tableInfo.columns[k].precision,tableInfo.columns[k].value.length);
                    buffer[offset+(AbsRows+1)*tableInfo.recordLength-1]=42;
                }
                AbsRows++;state.recordNumber++;
            }
            return AbsRows*tableInfo.recordLength;
        }
    }
    /**
     * Renders the parsed row in state as one fixed-length record at offset of buffer. Each field
     * goes to writeCell at its column's offset, an empty field gets the column's value bytes
     * instead, and the last byte is the row flag.
     */
    private void formatRow(byte[] buffer,int offset,RowState state) throws SQLException{
        int k,l=tableInfo.columns.length<=state.ranges.count()?tableInfo.columns.length:state.ranges.count();
        int[] range;
        int[] quoteMarks;
        boolean emptyRow=true;
        int fieldDelemiterLength;

        for(k=0;k<l;k++){
            range=state.ranges.get(k);
            quoteMarks=state.quoteMarks.get(k);
            // This is the field's byte count: range 10..14 gives 5, and
            // the empty range 10..9 gives 0.
            fieldDelemiterLength=range[1]-range[0]+1;
            if(quoteMarks==null){
                if(fieldDelemiterLength>=1){
                    emptyRow=false;
                    // An unquoted value lies in the row buffer, so with stripQuotes on it is
                    // passed as able to be referred to by file position.
                    writeCell(buffer,offset,state,tableInfo.columns[k],state.buffer.array(0),range[0],fieldDelemiterLength,formatOptions.stripQuotes);
                }else System.arraycopy(tableInfo.columns[k].value,0,buffer,offset+tableInfo.columns[k].precision,tableInfo.columns[k].value.length);
            }else{
                state.scratch.reset();
                copyRanges(state.scratch,state.buffer.array(0),range,quoteMarks);
                if(state.scratch.size()>0){
                    emptyRow=false;
                    // With stripQuotes on, and unquoting having removed only the enclosing pair,
                    // the bytes between the quotes are taken straight from the row buffer. A long
                    // value can then be recorded by file position. "abc" has length 5 and unquoted
                    // size 3.
                    if(formatOptions.stripQuotes
                            && state.scratch.size()==fieldDelemiterLength-2){
                        writeCell(buffer,offset,state,tableInfo.columns[k],state.buffer.array(0),range[0]+1,fieldDelemiterLength-2,true);
                    }else writeCell(buffer,offset,state,tableInfo.columns[k],state.scratch.array(0),0,state.scratch.size(),false);
                }else System.arraycopy(tableInfo.columns[k].value,0,buffer,offset+tableInfo.columns[k].precision,tableInfo.columns[k].value.length);
            }
        }
        buffer[offset+tableInfo.recordLength-1]=emptyRow?(byte)42/*'*'*/:(byte)32/*' '*/;
    }
    /**
     * Stores one field value into its column's slot of a fixed-length record, at the record offset
     * plus the column's offset held in precision.
     */
    private void writeCell(byte buffer[],int offset,RowState state,DbColumn column,
                           byte srcBuffer[],int srcStart,int srcLen,boolean isSrcQuoted) throws SQLException{
        int desStart=offset+column.precision;
        // Under ignoreDirtyXml a text value with a character checkXmlChars rejects is stored as
        // empty.
        if(formatOptions.ignoreDirtyXml){
            switch(column.getSqlType()){
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                if (checkXmlChars(CharsetUtil.decode(srcBuffer,srcStart,srcLen,preamble),state,column))
                    srcLen=0;
                break;
            }
        }
        // The slot's first byte says how a LOB is held: 0 empty, 1 to 19 that many bytes inline,
        // -1 a reference into the text file, 20 a 4-byte id from lobStore. abc is stored as
        // 3,'a','b','c'; encodeField reads the same tags back.
        if(column.lobType){
            if(srcLen==0){
                buffer[desStart]=0;
                return;
            }else if(srcLen<20){
                buffer[desStart]=(byte)srcLen;
                ArrayOps.copyInto(srcBuffer,srcStart,buffer,desStart+1,srcLen);
            }else if(isSrcQuoted){
                // refer to the value in the file: 8-byte position, 3-byte length
                buffer[desStart]=(byte)(-1);
                ByteCodec.writeLong(state.position+srcStart,buffer,desStart+1,8);
                ByteCodec.writeNumber(srcLen,buffer,desStart+9,3);
            }else{
                int lobID=lobStore.write(column.getSqlType(),srcBuffer,srcStart,srcLen,false,10000);
                buffer[desStart]=(byte)20;
                ByteCodec.writeNumber(lobID,buffer,desStart+1,4);
            }
            return;
        }else{
            // Text, binary and decimal types are copied and padded to the column size by
            // DbColumn.copyPadded. Other types are parsed into an object first, so a value that
            // doesn't convert gets the same dirty-data handling as parseColumnValue.
            switch(column.getSqlType()){
            case Types.VARBINARY:case Types.BINARY:case Types.CHAR:case Types.NUMERIC:case Types.DECIMAL:case Types.VARCHAR:
                DbColumn.copyPadded(buffer,desStart,column.getSize(),column,srcBuffer,srcStart,srcLen);
                break;
            default:
                Object value;
                try{
                    switch(column.getSqlType()){
                    case Types.BIGINT:
                        value=TypeConverter.toLongObject(ArrayOps.copyRange(srcBuffer,srcStart,srcLen),null);
                        break;
                    case Types.INTEGER:
                        value=TypeConverter.toIntegerObject(ArrayOps.copyRange(srcBuffer,srcStart,srcLen),null);
                        break;
                    case Types.REAL:
                        value=TypeConverter.toFloatObject(ArrayOps.copyRange(srcBuffer,srcStart,srcLen),null);
                        break;
                    case Types.DOUBLE:
                        value=TypeConverter.toDoubleObject(ArrayOps.copyRange(srcBuffer,srcStart,srcLen),null,tableInfo.decimalSymbols);
                        break;
                    default:
                        value=DbColumn.decodeValue(srcBuffer,srcStart,srcLen,column,32,null);
                        break;
                    }
                }catch(SQLException ex){
                    String messageString=new StringBuffer().append("Value ").append(CharsetUtil.decode(srcBuffer,srcStart,srcLen,null)).append("(row ").append(state.recordNumber).append(", column ").append(column.getColumnName()).append(") is not ").append(SqlTypes.getSqlTypeName(column.getSqlType(),false)).append(" type").toString();
                    if(formatOptions.ignoreDirtyData){
                        addWarning(ErrorFactory.createWarning(messageString,786694));
                        value=null;
                    }else throw ErrorFactory.create(messageString,139264);
                }
                // Writes the converted value, or null after a tolerated failure, into the slot at
                // the column's size.
                DbColumn.writeObject(buffer,desStart,column.getSize(),column,value,null);
            }
        }
    }
    //tableInfo.recordLength+1, 1 byte existence flag.
    public void writeRaw(byte[] buffer,int offset,int length) throws SQLException{
        // Writes fixed-length records back as text, starting at writeRow.recordNumber. An existing
        // row is rewritten in place when its line terminator still fits after the new content,
        // and the spare bytes are filled with terminators. Otherwise its old bytes become gap and
        // the row is appended at the end. A record flagged '*' turns the whole row into gap.
        int recordCount,AbsRows;
        // Only whole records count; a trailing partial record in length is ignored.
        recordCount=length/tableInfo.recordLength;
        // Rows are indexed to the data end first, so the last row and an appended row's number
        // are exact.
        ensureRowsRead(Integer.MAX_VALUE-1,writeRow);

        for(AbsRows=0;AbsRows<recordCount;AbsRows++){
            boolean needRewrite=false;
            boolean push=false;
            // A record flagged '*' deletes its row: the old content joins the gap, so the whole
            // line is overwritten with terminators while the entry keeps its position with zero
            // length.
            if (buffer[offset+(AbsRows+1)*tableInfo.recordLength-1]==42)/*'*'*/{
                this.readIndexEntry(writeRow);
                writeRow.pendingGap+=writeRow.rowLength;
                writeRow.rowLength=0;
                needRewrite=true;
            }else{
                // exists is false when recordNumber lies past the last row, and the record is then
                // appended.
                boolean exists=this.readIndexEntry(writeRow);
                encodeRow(buffer,offset+AbsRows*tableInfo.recordLength,writeRow);
                if(exists){
                    needRewrite=true;
                    // An old row of 10 bytes with a gap of 1, rewritten as 8 bytes, leaves a gap
                    // of 3: the row is written followed by three terminator bytes.
                    writeRow.pendingGap+=writeRow.rowLength-writeRow.buffer.size();
                    // The gap must hold the line terminator: two bytes for CRLF, as the first
                    // commit had it for every file, one for LF (a row rewritten at its length
                    // stays in place).
                    int eol=formatOptions.lineSeparator.length;
                    if(writeRow.pendingGap<eol){
                        // The last row may grow because nothing follows it; readOffset moves past
                        // the extra bytes.
                        if(writeRow.recordNumber==this.rowCount){
                            this.readOffset+=(eol-writeRow.pendingGap);
                            writeRow.pendingGap=eol;
                        }else if(writeRow.pendingGap==TextRecordFile.maxRecordLength){
                            writeRow.recordNumber++;
                            readIndexEntry(writeRow);
                            long nextPos=writeRow.position;
                            writeRow.recordNumber--;
                            readIndexEntry(writeRow);
                            writeRow.pendingGap=(int)(nextPos-writeRow.position)-writeRow.buffer.size();
                        }
                    }
                    writeRow.rowLength=writeRow.buffer.size();
                    if(writeRow.pendingGap<eol){
                        // the new row doesn't fit in place: blank the old one and append
                        writeRow.pendingGap+=writeRow.rowLength;
                        writeRow.rowLength=0;
                        push=true;
                        // The replacement row gets the next row number at the end; its old entry
                        // stays behind as an empty row.
                        lastRowNumber=rowCount+1;
                    }
                }else{//set a new record.
                    push=true;
                }
            }
            // The in-place rewrite writes the new content, none for a deleted row, at the row's
            // position and then pendingGap terminator bytes. Reading folds such a run into this
            // row's gap, not into empty rows, up to maxRecordLength bytes.
            if(needRewrite){
                super.lockAccess();
                try{
                    rawFile.seek(writeRow.position);
                    if(writeRow.rowLength>0)
                        rawFile.writeRaw(writeRow.buffer.array(writeRow.rowLength),0,writeRow.rowLength);
                    // fill the gap with record terminators
                    if(formatOptions.lineSeparator.length==1){
                        for(int i=0;i<writeRow.pendingGap;i++){
                            rawFile.writeRaw(formatOptions.lineSeparator,0,1);
                        }
                    }else{
                        // For a CR LF separator a gap of 5 is written as CR LF CR LF CR: whole
                        // separators first, then its first bytes for the remainder.
                        for(int i=writeRow.pendingGap/formatOptions.lineSeparator.length;i>0;i--)
                            rawFile.writeRaw(formatOptions.lineSeparator,0,formatOptions.lineSeparator.length);
                        if(writeRow.pendingGap%formatOptions.lineSeparator.length!=0)
                            rawFile.writeRaw(formatOptions.lineSeparator,0,writeRow.pendingGap%formatOptions.lineSeparator.length);
                    }
                }finally{
                    super.unlockAccess();
                }
                // The index keeps the gap in one byte, so it is capped at maxRecordLength.
                if(writeRow.pendingGap>TextRecordFile.maxRecordLength)
                    writeRow.pendingGap=TextRecordFile.maxRecordLength;
                // Rewriting an existing entry leaves rowCount and readOffset unchanged.
                writeIndexEntry(writeRow.recordNumber,writeRow);
            }
            if(push){
                if(rowCount>0){
                    // terminate the last row first if it has no terminator
                    indexFile.readAt(indexFile.getLength()-1,writeRow.entryBytes,0,1);
                    if(writeRow.entryBytes[0]==0){
                        writeAt(length(),formatOptions.lineSeparator,0,formatOptions.lineSeparator.length);
                        writeRow.entryBytes[0]=(byte)formatOptions.lineSeparator.length;
                        indexFile.writeAt(indexFile.getLength()-1,writeRow.entryBytes,0,1);
                        this.readOffset+=formatOptions.lineSeparator.length;
                    }
                }
                // The new row goes at the file end followed by one separator, and becomes entry
                // rowCount+1, which advances rowCount and readOffset.
                writeRow.position=length();
                writeRow.rowLength=writeRow.buffer.size();
                writeRow.pendingGap=0;
                writeAt(writeRow.position,writeRow.buffer.array(writeRow.rowLength),0,writeRow.rowLength);
                writeAt(writeRow.position+writeRow.rowLength,formatOptions.lineSeparator,0,formatOptions.lineSeparator.length);
                writeRow.pendingGap=formatOptions.lineSeparator.length;
                writeIndexEntry(this.rowCount+1,writeRow);
            }
            // The next record in buffer goes to the following row.
            writeRow.recordNumber++;
        }
    }
    /**
     * Seeks and reads under the base class lock, so another caller holding the same lock can't
     * move the position between the two. readChunk treats a negative count as end of data.
     */
    private int readAt(long pos,byte[] buffer,int off,int len) throws SQLException{
        super.lockAccess();
        try{
            rawFile.seek(pos);
            return rawFile.readRaw(buffer,off,len);
        }finally{
            super.unlockAccess();
        }
    }
    /**
     * Seeks and writes under the base class lock, like readAt.
     */
    private void writeAt(long pos,byte[] buffer,int off,int len) throws SQLException{
        super.lockAccess();
        try{
            rawFile.seek(pos);
            rawFile.writeRaw(buffer,off,len);
        }finally{
            super.unlockAccess();
        }
    }
    /**
     * Rebuilds state.buffer as the text line for the fixed-length record at offset. Each column's
     * slot is encoded in column order, with the separator between columns, none after the last and
     * none at all when the separator is null. The line terminator is added by the caller.
     */
    private void encodeRow(byte buffer[],int offset,RowState state) throws SQLException{
        state.buffer.reset();
        for(int i=0;i<tableInfo.columns.length;i++){
            DbColumn column=tableInfo.columns[i];
            encodeField(buffer,offset+column.precision,column.getSize(),state,column);
            if(tableInfo.session.separator!=null && i<tableInfo.columns.length-1){
                state.buffer.write(tableInfo.session.separator);
            }
        }
    }
    /**
     * Reads len bytes at position of the text file; encodeField uses it to fetch a LOB stored by
     * file reference.
     */
    protected byte[] readRawBytes(long position,int len) throws SQLException{
        byte[] value=new byte[len];
        this.readAt(position,value,0,len);
        return value;
    }
    /**
     * Appends one column's slot to state.buffer as text, quoted as quoteValue decides; an empty
     * slot adds nothing and leaves an empty field.
     */
    private void encodeField(byte buffer[],int offset,int length,RowState state,DbColumn column) throws SQLException{
        if(!DbColumn.isEmptyValue(buffer,offset,length,column)){
            // LOB slots are decoded by the tag byte writeCell wrote: inline bytes, a file
            // reference read back with readRawBytes, or a lobStore block.
            if(column.lobType){
                byte[] lob;
                if(buffer[offset]<20 && buffer[offset]>0)
                    lob=ArrayOps.copyRange(buffer,offset+1,buffer[offset]);
                else if(buffer[offset]<0){
                    lob=this.readRawBytes(ByteCodec.readLong(buffer,offset+1,8),ByteCodec.readInt(buffer,offset+9,3));
                }else
                    lob=this.lobStore.readBlock(ByteCodec.readInt(buffer,offset+1,4));
                if(lob!=null){
                    quoteValue(lob,0,lob.length,state);
                }
            }else{
                switch(column.getSqlType()){
                //remove right padding.
                case Types.VARBINARY:case Types.VARCHAR:
                    // A VARCHAR slot "ab   " of 5 bytes keeps 2; VARBINARY strips trailing zero
                    // bytes instead.
                    byte pad=(byte)(column.getSqlType()==Types.VARCHAR?32:0);
                    for(int i=length-1;i>=0;i--){
                        if(buffer[offset+i]!=pad){
                            length=i+1;
                            break;
                        }
                    }
                    break;
                case Types.BINARY:case Types.CHAR:
                    break;
                //trim spaces on both sides.
                case Types.NUMERIC:case Types.DECIMAL:
                    // NUMERIC and DECIMAL lose spaces on both sides, so " 12.5 " becomes "12.5".
                    for(;length>0 && buffer[offset]==' ';offset++,length--);
                    for(;length>0 && buffer[offset+length-1]==' ';length--);
                    break;
                // Dates and times are written as stored unless they fail to decode, in which case
                // the field is left empty.
                case Types.DATE:case Types.TIME:case Types.TIMESTAMP:
                    if(DbColumn.decodeValue(buffer,offset,length,column,32,null)==null)
                        length=0;
                    break;
                default:
                    // Other types are decoded and written as text; numbers go through toString,
                    // and a null result from TypeConverter.toBytes gives an empty field.
                    Object sValue=DbColumn.decodeValue(buffer,offset,length,column,32,null);
                    if(sValue!=null){
                        switch(column.getSqlType()){
                        case Types.BIGINT:case Types.INTEGER:case Types.REAL:case Types.DOUBLE:
                            sValue=sValue.toString();
                            break;
                        }
                    }
                    buffer=TypeConverter.toBytes(sValue,null);
                    offset=0;length=(buffer==null?0:buffer.length);
                    break;
                }
                this.quoteValue(buffer,offset,length,state);
            }
        }
    }
    /**
     * Appends a value to state.buffer, doubling each quote character. The whole value is enclosed
     * in quotes when it holds a quote or, for delimited files, a byte or sequence Session flags as
     * special. say "hi" becomes "say ""hi""". A value that needs quotes when no quote character is
     * defined is an error.
     */
    private void quoteValue(byte[] buffer,int offset,int length,RowState state) throws SQLException{
        byte curChar;
        boolean quoteValue=false;
        state.scratch.reset();
        for(int j=0;j<length;j++){
            curChar=buffer[offset+j];
            if(formatOptions.quoter!=null && curChar==formatOptions.quoter.byteValue()){
                state.scratch.append(curChar);
                quoteValue=true;
            }else if(formatOptions.separator!=null && (formatOptions.isSpecialByte(curChar) || formatOptions.isSpecialAt(buffer,offset+j,length-j))){
                quoteValue=true;
            }
            state.scratch.append(curChar);
        }
        if(quoteValue){
            if(formatOptions.quoter==null)
                throw ErrorFactory.create("Hasn't defined quote character, but has a value need to be quoted",139264);
            state.buffer.append(formatOptions.quoter.byteValue());
        }
        state.buffer.write(state.scratch.array(0),0,state.scratch.size());
        if(quoteValue){
            state.buffer.append(formatOptions.quoter.byteValue());
        }
    }
    /**
     * Copies a field's bytes, columnRange[0] to columnRange[1] inclusive (as the fields' ranges
     * are kept), into builder, dropping each byte at a recorded quote mark. Only the first quote of
     * a doubled pair is marked, so the pair comes out as one quote.
     */
    private static void copyRanges(ByteBuilder builder,byte[] buffer,int[] columnRange,int[] quoteMarks){
        // For range 2..7 with marks 2, 4 and 7 over "b""c", the writes are empty, b, "c and empty,
        // which gives b"c.
        int start=columnRange[0];
        for(int k=0;k<quoteMarks.length;k++){
            builder.write(buffer,start,quoteMarks[k]-start);
            start=quoteMarks[k]+1;
        }
        // the bytes after the last mark up to the range's last byte; none after a closing quote
        // (the first commit counted the last byte out, -1 after a closing quote)
        builder.write(buffer,start,columnRange[1]+1-start);
    }
    /**
     * Reads one logical record from file offset start into state. buffer gets its content, ranges
     * and quoteMarks its fields, and rowLength every byte consumed, terminators included. When
     * quotes are still open at a line end, the terminators stay in the content and scanning
     * continues with the next line, so one record can span several lines. At end of file rowLength
     * is whatever was consumed, 0 when start is already at the end.
     */
    private void scanRecord(long start,RowState state) throws SQLException{
        boolean inQuote;
        byte lastchar=0;
        state.buffer.reset();
        state.ranges.clear();
        state.quoteMarks.clear();
        inQuote=false;
        state.rowLength=0;
        do{
            int initialLength=state.buffer.size();
            int length=readChunk(start,state.buffer,0,lastchar,lineTerminator);
            start+=length;
            state.rowLength+=length;
            // Reaching the end of data with quotes still open is dirty data; the record keeps what
            // was read.
            if(length==0){
                if(!inQuote)
                    return;
                String message=new StringBuffer().append("quote character ").append((char)(formatOptions.quoter.byteValue()&0xFF)).append(" doesn't end while data is begined with quote character.").toString();
                if(!formatOptions.ignoreDirtyData)
                    throw ErrorFactory.create(message,28678);
                addWarning(ErrorFactory.createWarning(message,786694));
                return;
            }
            // bytes of the chunk that were record terminators
            int terminatorLength=length-(state.buffer.size()-initialLength);
            // A fixed-length line must hold exactly tableInfo.recordLength content bytes, and its
            // fields are cut by column sizes.
            if (formatOptions.separator==null){
                if (length-terminatorLength!=tableInfo.recordLength)
                    throw ErrorFactory.create("Failed to read a correct row for FixedLength file.",28678);
                for(int k=0,pos=initialLength;k<tableInfo.columns.length;pos+=tableInfo.columns[k].getSize(),k++)
                    state.ranges.add(pos,pos+tableInfo.columns[k].getSize()-1);
            }else{
                // inQuote is passed back in, so an open field's range is extended rather than a
                // new one started.
                inQuote=parseQuotedField(state.ranges,state.quoteMarks,formatOptions.separator,formatOptions.quoter,inQuote,state.buffer.array(length),initialLength,length-terminatorLength);
                if(inQuote){
                    // the terminators belong to the quoted value
                    readAt(start-terminatorLength,state.buffer.array(state.buffer.size()+terminatorLength),state.buffer.size(),terminatorLength);
                    state.buffer.setLength(state.buffer.size()+terminatorLength);
                }
            }
        }while(inQuote);
    }
    /**
     * Copies one record's content bytes from file offset start into buffer and returns the bytes
     * consumed, content plus the run of terminator bytes after it. Bytes are read 256 at a time,
     * and when a chunk ends inside the record it recurses for the next 256, carrying the
     * terminator count and last byte. The record ends at the first non-terminator byte after a
     * terminator, so CR LF or blank lines fold into one record's tail, the run being cut at
     * maxRecordLength bytes.
     */
    private int readChunk(long start,ByteBuilder buffer,int lastIncidentCount,byte lastchar,byte[] lineTerminator) throws SQLException{
        int i=buffer.size();
        byte[] array=buffer.array(i+256);
        int length=readAt(start,array,i,256);
        // End of file consumes nothing.
        if(length<0)return 0;
        int incidentCount=lastIncidentCount;
        int startPos=i,endPos=i+length-1;
        for(;i<=endPos;i++){
            // A terminator byte before this one ends the record unless this byte continues the
            // run.
            if(Session.matchesByte(lineTerminator,lastchar)){
                if(!Session.matchesByte(lineTerminator,array[i])){
                    // the record ended with the previous byte
                    i--;
                    break;
                }
                if(++incidentCount>=maxRecordLength)
                    break;
            }else if(Session.matchesByte(lineTerminator,array[i]) && ++incidentCount>=maxRecordLength)
                break;
            lastchar=array[i];
        }
        // For the chunk a,b LF LF c the loop stops at c, with i at 5 and then 4, so recLength is
        // 5, incidentCount 2, and 3 content bytes are kept.
        int recLength=i+1-startPos;
        // When the loop ran off the chunk, i is one past its last byte, so one is taken back.
        if(i>endPos)recLength--;
        buffer.write(array,startPos,recLength-(incidentCount-lastIncidentCount));
        // Only a full 256-byte read can have more bytes after it; a shorter read was the end of
        // the file.
        if(i>endPos && length==256)
            recLength+=readChunk(start+length,buffer,incidentCount,lastchar,lineTerminator);
        return recLength;
    }
    //Misc Fields
    protected SQLWarning getWarnings(){
        // Head of the warning chain collected while reading and writing, or null.
        return this.warnings;
    }
    /**
     * setNextWarning links the new warning at the end of the chain, so warnings keep their order.
     */
    private void addWarning(SQLWarning ex){
        if(warnings==null)
            warnings=ex;
        else warnings.setNextWarning(ex);
    }
    /**
     * Drops the whole chain.
     */
    protected void clearWarnings(){
        warnings=null;
    }
}
