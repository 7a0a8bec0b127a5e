/*
 * Validates the header of a block-structured data file read through a PageCache and keeps its
 * layout values: index type, compression, recording mode, data start and length, key area offset,
 * and where the tagged blocks after the header end. open returns null when the tag, length or
 * signature does not match, and SQLException is thrown for a set integrity flag or unknown format
 * codes. For some index files readHeader passes the full header to a FreeSpaceManager, which owns
 * block allocation. The run-length methods share one ByteWriter under its lock, so they need
 * compression 1 and run one at a time per file.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

class CobolFile {
    protected static final int headerSize = 128;
    byte[] header = new byte[headerSize];
    /**
     * Header byte 39 codes 1, 2 and 3 map to 2, 1 and 3 here; any other code leaves it 0.
     */
    int indexType;
    int dataStart;
    int dataLength;
    byte compression;
    protected static final byte modeNone = 0;
    protected static final byte modeSimple = 1;
    ByteWriter decompressor;
    byte recordingMode;
    protected static final byte typeZero = 0;
    protected static final byte typeOne = 1;
    /**
     * Read from header byte 108 only when indexType is 1, otherwise 0.
     */
    int keyAreaOffset;
    protected static final int SIGNATURE = 1476409299;
    protected static final int SIGNATURE_B = 1476408219;
    protected static final int SIGNATURE_C = 1476408055;
    /**
     * Offset just past the header block and any following tagged blocks.
     */
    protected int firstBlock;
    /**
     * Set only when indexType is 1, the option byte is nonzero and the header is longer than 128
     * bytes; null otherwise.
     */
    protected FreeSpaceManager dataLayer;

    /**
     * The byte is sign-extended before the shift, so 0x80 to 0xFF give negative results and only
     * 0x30 to 0x3F give 3.
     */
    private static byte highNibble(byte[] b, int off) {
        return (byte) ((b[off] & ~0xf) >> 4);
    }

    private static boolean hasIntegrityTag(byte[] b, int off) {
        return highNibble(b, off) == 3;
    }

    /**
     * The low 12 bits of the two bytes at off plus 2 give the length, e.g. masked 126 yields 128;
     * when those bits are 0, the next two bytes plus 4 give it instead.
     */
    protected static int readBlockLength(byte[] b, int off) {
        int size = 2 + (ByteUtil.readInt(b, off, 2) & 0x0fff);
        if (size == 2) {
            size = 4 + ByteUtil.readInt(b, off + 2, 2);
        }
        return size;
    }

    /**
     * A header failing the format checks yields null, while a set integrity flag or an unknown
     * code throws.
     */
    protected static CobolFile open(PageCache cache) throws SQLException {
        CobolFile file = new CobolFile();
        if (file.readHeader(cache)) {
            return file;
        }
        return null;
    }

    /**
     * The first 128 bytes give the block length; a longer header block is read again whole, so
     * FreeSpaceManager can read fields past byte 128.
     */
    private boolean readHeader(PageCache cache) throws SQLException {
        //read header
        if (cache.read(0, header) != headerSize) {
            return false;
        }
        if (!hasIntegrityTag(header, 0)) {
            return false;
        }
        int size = readBlockLength(header, 0);
        if (size < headerSize) {
            return false;
        }
        if (size != headerSize) {
            header = new byte[size];
            if (cache.read(0, header) != size) {
                return false;
            }
        }
        firstBlock = size;
        //signature
        if ( (header[36] != 0) || (header[37] != '>')) {
            return false;
        }
        //integrity flag
        if ( (header[6] != 0) || (header[7] != 0)) {
            // Unlike the checks above, a nonzero byte at 6 or 7 throws rather than returning
            // false.
            throw ErrorFactory.create("An invalid integrity flag", 147456);
        }
        //index type
        switch (header[39]) {
            case 1:
                indexType = 2;
                break;
            case 2:
                indexType = 1;
                break;
            case 3:
                indexType = 3;
                break;
        }
        compression = header[41];
        // The option byte is checked only for indexType 1, where 0, 3 and 4 pass; case 1 then
        // falls into the empty default.
        byte idxOption = header[43];
        switch (indexType){
            case 1:
                switch (idxOption){
                    case 0:
                    case 3:
                    case 4:
                        break;
                    default:
                        throw ErrorFactory.create("Unsupported index file format "+(idxOption&0x0ff)+" now. Please email support@acme.example .",40960);
                }
            default:
        }
        recordingMode = header[48];
        switch (recordingMode) {
            case 0:
            case 1:
                break;
            default:
                throw ErrorFactory.create("Unknown recording mode " +
                                     (recordingMode & 0xff),
                                     40960);
        }

        // dataLength also sizes the ByteWriter when compression is 1.
        dataLength = ByteUtil.readInt(header, 54, 4);
        dataStart = ByteUtil.readInt(header, 58, 4);
        switch (compression) {
            case 0:
                break;
            case 1:
                if (dataLength < 0) {
                    throw ErrorFactory.create("An invalid data length", 147456);
                }
                // decompressor is created only for compression 1; otherwise it stays null and the
                // synchronized blocks below throw NullPointerException.
                decompressor = new ByteWriter(dataLength);
                break;
            default:
                throw ErrorFactory.create(
                    "Unknown data compression routine number " +
                    (compression & 0xff), 40960);
        }

        if (indexType == 1) {
            keyAreaOffset = ByteUtil.readInt(header, 108, 4);
        }
        // We are creating a free space manager for the data file.
        if(indexType == 1 && idxOption != 0 && header.length>headerSize){
        	dataLayer = new FreeSpaceManager(idxOption ,header, cache);
        }
        // skip the following blocks that still carry the integrity tag
        while (cache.length() > firstBlock + 2) {
            byte[] buffer = new byte[4];
            cache.read(firstBlock, buffer);
            if(!hasIntegrityTag(buffer,0)) {
                break;
            }
            // Each tagged block is stepped over by its own length, so firstBlock stops at the
            // first untagged block or once no more than two bytes remain past it.
            firstBlock += readBlockLength(buffer, 0);
        }
        return true;
    }

    /**
     * Decodes the run codes in buffer from offset for length bytes into the shared writer, copies
     * the result back starting at offset, and returns the decoded length.
     */
    protected int decompress(byte[] buffer, int offset, int length) {
        // assumes the buffer is big enough to hold the decompressed data
        synchronized (decompressor) {
            decompressor.setSize(0);
            decodeRuns(buffer, offset, length, decompressor);
            System.arraycopy(decompressor.getBuffer(), 0, buffer, offset,
                             decompressor.size());
            return decompressor.size();
        }
    }

    /**
     * Returns how many input bytes were consumed; a literal or byte-repeat code whose operands run
     * past end stops decoding there, leaving it unconsumed.
     */
    private static int decodeRuns(byte[] inArray, int offset, int len,
                                  ByteWriter writer) {
        // Each code byte is read by its high nibble:
        // 0x0n/0x1n: (code + 1) literal bytes follow,
        // 0x8n/0x9n: repeated spaces, 0xAn/0xBn: repeated zero bytes,
        // 0xCn/0xDn: repeated '0', 0xEn/0xFn: the next byte repeated,
        // any other byte is copied as it is.
        int i = offset;
        int end = offset + len;
        int out;
        while (i < end) {
            out = inArray[i] & 0xff;
            switch (out >> 4) {
                case 0:
                case 1:
                    if (i + 1 + out + 1 > end) {
                        return i - offset;
                    }
                    writer.write(inArray, i + 1, out + 1);
                    // E.g. code 0x02 copies the next three bytes and i moves four places in total.
                    i += out + 2-1; //That's because i++ follows
                    break;
                case 8:
                case 9:
                    // Counts are the code minus the range base plus one, e.g. 0x83 gives four
                    // spaces, 0xA0 one zero byte, 0xDF thirty-two '0' characters.
                    writer.writeRepeated(out - 127, (byte) 32);
                    break;
                case 10:
                case 11:
                    writer.writeRepeated(out - 159, (byte) 0);
                    break;
                case 12:
                case 13:
                    writer.writeRepeated(out - 191, (byte) 48);
                    break;
                case 14:
                case 15:
                    if (i + 1 < end) {
                        // E.g. 0xE2 followed by 'x' writes 'x' three times and consumes two input
                        // bytes.
                        writer.writeRepeated(out - 223,
                                              inArray[i + 1]);
                        i++;
                    } else {
                        return i - offset;
                    }
                    break;
                default:
                    // Codes 0x20 to 0x7F stand for themselves, matching how encodeRuns writes
                    // printable bytes.
                    writer.append(inArray[i]);
            }
            i++;
        }
        return i - offset;
    }

    /**
     * Run-length encodes src from offset for length bytes with encodeRuns, copies the codes to
     * dest at destOffset and returns their length; dest must have room for them.
     */
    protected int decompressInto(byte[] src, int offset, int length,
                                 byte[] dest,
                                 int destOffset) {
    	synchronized(decompressor){
    		decompressor.setSize(0);
            encodeRuns(src, offset, length, decompressor);
            System.arraycopy(decompressor.getBuffer(), 0, dest, destOffset,
                    decompressor.size());
            return decompressor.size();
    	}
    }

    //return -1 if the encoded data is longer than maxlen or shorter than maxlen - 3
    protected int transcodeLimited(byte[] src, int offset, int length,
                                    byte[] dest,
                                    int destOffset,int maxlen) {
        // E.g. maxlen 20 accepts an encoded length of 17 to 20 and copies it to dest; 16 or 21
        // returns -1 and dest is left untouched.
        synchronized (decompressor) {
            //Reset the resulting ByteWriter.
            decompressor.setSize(0);
            //Encode the data, putting the result into the resulting ByteWriter.
            encodeRuns(src, offset, length, decompressor);
            if (decompressor.size() > maxlen) {
                return -1;
            }
            for (int i = 0; decompressor.size()<maxlen-3&&i < decompressor.size(); i++) {
               int out = decompressor.byteAt(i) & 0xff;
               switch (out >> 4) {
                   case 0:
                   case 1:
                       i+=out + 1;
                       break;
                   case 8:
                   case 9:
                       decompressor.setByte(i,(byte)128);
                       break;
                   case 10:
                   case 11:
                       decompressor.setByte(i,(byte)160);
                       break;
                   case 12:
                   case 13:
                       decompressor.setByte(i,(byte)192);
                       break;
                   case 14:
                   case 15:
                       decompressor.setByte(i,(decompressor.byteAt(i+1)));
                       decompressor.setByte(i,(byte)224);
                       i+=2;
                       break;
                   default:
                       break;
               }
           }
           if (decompressor.size() < maxlen-3) {
               return -1;
           }
           System.arraycopy(decompressor.getBuffer(), 0, dest, destOffset,
                                decompressor.size());
           return decompressor.size();

       }
   }

    /*
    	Encodes repeated bytes and runs of non-printable bytes
    	in the code format read by decodeRuns.
     */
    private static int encodeRuns(byte[] inArray, int offset, int len,
                                  ByteWriter writer) {
        // Codes are chosen so decodeRuns reverses them: repeats cap at 31 extra copies and literal
        // runs at 32 bytes, keeping each code inside its nibble range.
        int i = offset;
        int end = offset + len;
        int repeatCounter;
        int run;
        int out;
        while (i < end) {
            //prepare the encoder
            repeatCounter = 0;
            //count how often the next char is repeated
            while (i + 1 + repeatCounter < end &&
                   inArray[i] == inArray[i + 1 + repeatCounter]) {
                repeatCounter++;
                // E.g. 40 spaces become 0x9F for the first 32 and 0x87 for the remaining 8.
                if (repeatCounter > 30) {
                    break;
                }
            }
            out = inArray[i] & 0xff;
            //repeat signal or raw signal?
            if (repeatCounter > 0) {
                //space, zero byte and '0' have their own repeat codes
                switch (inArray[i]) {
                    case 32:
                        writer.append( (byte) (128 + repeatCounter));
                        break;
                    case 0:
                        writer.append( (byte) (160 + repeatCounter));
                        break;
                    case 48:
                        writer.append( (byte) (192 + repeatCounter));
                        break;
                    default:
                        // Other bytes need a second byte holding the value, e.g. four 'x' become
                        // 0xE3 then 'x'.
                        writer.append((byte) (224 + repeatCounter));
                        writer.append(inArray[i]);
                }
                i += repeatCounter;
            } else {
                if (out >= 32 && out <= 127) {
                    writer.append(inArray[i]);
                } else {
                    // A non-printable byte starts a literal run that ends just before a pair of
                    // equal bytes, at 32 bytes or at end; e.g. 0x01 0x02 'A' 'A' gives code 0x01
                    // with 0x01 0x02, then 0xE1 'A'.
                    run = 0;
                    while (i + run + 1 < end) {
                        if (inArray[i + run] == inArray[i + run + 1]) {
                            // Stepping back leaves the first byte of the equal pair for the next
                            // repeat code.
                            run--;
                            break;
                        }
                        if (++run > 30) {
                            break;
                        }
                    }
                    writer.append( (byte) run);
                    //write a literal string
                    writer.write(inArray, i, run + 1);
                    i += run;
                }
            }
            i++;
        }
        return i - offset;
    }
}
