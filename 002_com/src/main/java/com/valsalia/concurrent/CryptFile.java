/*
 * Presents a block-encrypted file as a plain random-access file over a ChunkBuffer. The first 1024
 * raw bytes hold a header block and the data follows, so plain position p lives at raw p+1024.
 * createHeader builds that block and checkHeader recognises it, while the constructor reads it
 * back to obtain and verify the key and the count of padding bytes. read and write always work on
 * whole cipher blocks, widening each request to block boundaries and then decrypting, merging and
 * re-encrypting as needed. position and padding are shared state that seek, read, write and
 * setLength keep in step with the raw file.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.security.BlockCipher;
import java.sql.SQLException;

class CryptFile extends BaseFile{ 

    /**
     * Written plain at 1-16 and encrypted at 38; decrypting it back is how a key is checked.
     */
    private static final byte[] header="HXTT Crypt File\r".getBytes();

    private static final int BLOCK_SIZE=1024;


    private static final int VERSION=1;

    /* header block layout (version 1)
     0 : version
     1-16 : plain header
     18-23 : random
     24 : cipher parameter
     32-35 : random
     36 : padding of the last cipher block
     38-53 : encrypted header
     56-63 : record time, part of the key that encrypts the stored key
     64-65 : length of the stored key
     66- : encrypted stored key, then random fill
    */

    private int padding=0;
    /**
     * Plain (decrypted) position; the raw pointer is kept at rawOffset(position).
     */
    private long position=0;
    private BlockCipher cipher=null;
    /**
     * Largest plain chunk one read or write pass handles; the constructor replaces it with 128
     * cipher blocks.
     */
    private int blockSize=BLOCK_SIZE;
    /**
     * Scratch buffers sized for one chunk plus two cipher blocks of alignment slack.
     */
    private byte[] plainBuffer,cipherBuffer,outBuffer;


    /**
     * True only when byte 0 is the version and bytes 1 to 16 match the header constant; the
     * encrypted copy is not checked here.
     */
    public static final boolean checkHeader(ChunkBuffer rawBuffer) throws SQLException{ 
        if (rawBuffer.byteAt(0)==VERSION){
            byte[] buf = new byte[header.length];
            rawBuffer.readAt(1,buf);
            return ArrayOps.equalBytes(buf, header);           
        }
        return false;
    }
    
    /**
     * Random bytes fill 18-23, 32-35 and everything after the key. When storeKey is false, bytes
     * 64-65 stay zero, which the constructor reads as no stored key and then requires a password.
     */
    public static final byte[] createHeader(CryptParams params) throws SQLException{ 
        byte buf[]=new byte[BLOCK_SIZE];
        buf[0]=VERSION;
        ArrayOps.copyInto(header, buf, 1);
        for(int i=18;i<=23;++i)
            buf[i]=(byte)(256*Math.random());
        ByteCodec.putNumber(params.cipherType, buf,24, 1);
        for(int i=32;i<=35;++i)
            buf[i]=(byte)(256*Math.random());
        BlockCipher headerCipher=BlockCipher.getInstance(params.key,params.cipherType);
        byte padding = (byte)(header.length% headerCipher.blockLength());
        headerCipher.encrypt(header, 0, header.length,buf,38); 
        long recordDate=DateTimeConverter.currentTime();    
        ByteCodec.putNumber(recordDate,buf,56,8); 
        int pos=66;
        // The stored key is encrypted under a key built from the 8-byte record time followed by
        // the header constant, the same bytes the constructor rebuilds from offset 56.
        if (params.storeKey){
            byte[] ext=new byte[8+header.length ];
            ByteCodec.putNumber(recordDate, ext,0,8);
            ArrayOps.copy(header,0, ext,8,header.length);
            byte[] ezKey=BlockCipher.getInstance(ext,params.cipherType).encryptBytes(params.key,0,params.key.length);
            
            // Room is 1024-66 = 958 bytes, so a longer encrypted key cannot fit in the header
            // block.
            if (ezKey.length>BLOCK_SIZE-pos){
                throw ErrorFactory.create("Inner Error: can't store such a long key.",139264);
            }            
            ByteCodec.putNumber(ezKey.length, buf, pos-2,2); 
            // store the encrypted key
            ArrayOps.copy(ezKey,0, buf, pos,ezKey.length);
            pos+=ezKey.length;
            
        }
        for(int i=pos;i<BLOCK_SIZE;++i)
            buf[i]=(byte)(256*Math.random());

        return buf;
    } 

    /**
     * Example: plain position 100 is raw byte 1124.
     */
    protected long rawOffset(long position){
        return position+BLOCK_SIZE;
    }
    
    /**
     * Rewrites byte 36 only when the value changes, then seeks back because the header write moved
     * the raw pointer.
     */
    private void writePadding(byte padding) throws SQLException{
        if (this.padding!=padding){
            this.padding=padding;
            raw.seek(36);
            singleByte[0]=padding;
            raw.write(singleByte,0,1);
            raw.seek(rawOffset(position));
        }
        
    }
    /**
     * The cipher parameter at byte 24 selects the cipher. A stored key (length at 64-65 above 0)
     * is decrypted and used in place of password; with length 0 a password is required, and any
     * nonzero length outside 1..958 is rejected as corrupt.
     */
    public CryptFile(ChunkBuffer rawBuffer, byte[] password) throws SQLException{
        super(rawBuffer);

        byte[] buf = new byte[BLOCK_SIZE];
        rawBuffer.readAt(0,buf);
        
        byte blockSize=buf[24];
        this.padding=ByteCodec.getInt(buf,36, 1);        
        int ezLength=ByteCodec.getInt(buf,64,2);        
        if (ezLength<=0 || ezLength>BLOCK_SIZE-(66)){
            if (ezLength!=0){
                throw ErrorFactory.create("Inner Error: a corrupted key information.",139264);               
            }else{
                if (password==null){
                    throw ErrorFactory.create("Failed to find a stored key.",139264);                
                }
            }
        }
        if (ezLength>0){
            long recordDate=ByteCodec.getLong(buf,56,8);
            byte[] ext=new byte[8+header.length ];
            ByteCodec.putNumber(recordDate, ext,0,8);
            ArrayOps.copy(header,0, ext,8,header.length);
            cipher=BlockCipher.getInstance(ext,blockSize);
            password=cipher.decryptBytes(buf,66,ezLength); 
        } 
        
        cipher=BlockCipher.getInstance(password,blockSize);
        // The 16 bytes at 38 must decrypt to the header constant, otherwise the key is wrong.
        if (!ArrayOps.equalBytes(cipher.decryptBytes(buf,38,16),header)){
            throw ErrorFactory.create("Maybe you're using a wrong key for crypted file.",139264);
        }
   
        // Example: an 8-byte cipher block gives 1024-byte chunks and 1040-byte buffers.
        this.blockSize=cipher.blockLength()*128;
        plainBuffer=new byte[this.blockSize+2*(int)cipher.blockLength()];
        cipherBuffer=new byte[plainBuffer.length];
        outBuffer=new byte[plainBuffer.length];
        
    }

    /**
     * Calls with the current position are skipped; on failure the stored position is left
     * unchanged.
     */
    public void seek(long position) throws SQLException{
        if (this.position!=position){
            try{
                raw.seek(rawOffset(position));
                this.position=position;
            }catch(SQLException err){
                throw wrapError(err);
            }
        }
    }
  
    // reads whole cipher blocks around the requested range and copies out the plain bytes
    public int read(byte[] b,int off, int len) throws SQLException{   
        try{     
        int totalBytes=0;
        long rawStartPosition = position;
            long maxn = position;
            // Reads past the end are clamped, so len becomes 0 at or beyond the end.
            long remain=length()-position;
            if (len>remain){
                len=remain>0 ? (int)remain : 0;
            }
            do{
                int byteCount=len > blockSize ?  blockSize : len;  
                // Example with 8-byte blocks, position 13 and len 10: startOffset is 5 and
                // byteCount 15, then endOffset 1 makes 16. Raw data for plain 8 to 24 is read and
                // decrypted, and 10 bytes are copied from offset 5.
                int startOffset=(int)(maxn%cipher.blockLength());
                byteCount+= startOffset;
                int endOffset=byteCount%(int)cipher.blockLength()!=0 ? (int)(cipher.blockLength()-byteCount%(int)cipher.blockLength()) : 0;
                byteCount+=endOffset;

                seek(maxn-startOffset);
                byteCount =raw.read(cipherBuffer,0,byteCount);
                // A short raw read is cut to whole blocks; if nothing beyond the alignment bytes
                // remains, the loop stops.
                byteCount -= byteCount % (int)cipher.blockLength();

                if (byteCount>startOffset+endOffset){
                    cipher.decrypt(cipherBuffer,0,byteCount,outBuffer,0);
                }else{
                    break;
                }
                byteCount -= (startOffset+endOffset);

                System.arraycopy(outBuffer,startOffset,b,off,byteCount);
                off += byteCount;
                len -= byteCount;
                totalBytes+=byteCount;
                maxn+=byteCount;        
            }while(len>0);
            // The inner seeks moved the pointer to block boundaries, so it is reset to just after
            // the bytes returned.
            seek(rawStartPosition+totalBytes);
            return totalBytes;
        }catch(SQLException err){
            throw wrapError(err);
        }
    }
    
    public void write(byte[] b,int off, int len) throws SQLException{   
        try{ 
        int wantLength=len;
        long rawStartPosition = position;
            long maxn = position;
            // Decided before writing: when the write reaches the current end, the last chunk's
            // endOffset becomes the new padding.
            boolean updateLength=length()<=maxn+len;           
            byte endOffset=0;           
            while(len>0){
                int byteCount=len > blockSize ?  blockSize : len;  
                int n=byteCount;
                int startOffset=(int)(maxn%cipher.blockLength());
                byteCount+= startOffset;
                endOffset=0;
                if (byteCount%(int)cipher.blockLength()!=0){
                    endOffset=(byte)(cipher.blockLength()-byteCount%(int)cipher.blockLength());
                    byteCount+=endOffset;
                }

                // Read-modify-write: the plain bytes before the write in the first block and after
                // it in the last block are fetched through read, so the whole aligned range can be
                // re-encrypted.
                if (startOffset>0){
                    seek(maxn-startOffset);
                    read(plainBuffer,0,startOffset);
                }
                if (endOffset>0){
                    seek(maxn+n);
                    read(plainBuffer,byteCount-endOffset,endOffset);
                }
                
                System.arraycopy(b,off,plainBuffer,startOffset,n); 

                cipher.encrypt(plainBuffer,0,byteCount,outBuffer,0);

                seek(maxn-startOffset);
                
                raw.write(outBuffer,0,byteCount);
                
                off += n;
                len -= n;
                maxn+=n;        
            }
            if (updateLength){
                // Example with 8-byte blocks: writing 10 bytes to an empty file writes 16 raw
                // bytes and sets padding 6, so length() reports 10.
                writePadding(endOffset);
            }
            
            seek(rawStartPosition+wantLength);
        }catch(SQLException err){
            throw wrapError(err);
        }
    }
   
    
    /**
     * Example with 8-byte blocks: length 10 leaves 2 bytes in the last block, so padding is 6 and
     * the raw length is 10+1024+6 = 1040.
     */
    protected void setLength(long length) throws SQLException{
        byte padding=(byte)(length % (int)(cipher.blockLength()));
        if (padding!=0){
            padding=(byte)(cipher.blockLength()-padding);
        }
        writePadding(padding);

        raw.setLength(length+BLOCK_SIZE+this.padding);
        // Restores the raw pointer for the unchanged plain position after resizing.
        raw.seek(rawOffset(position));
    }
    
    /**
     * Plain length excludes the header block and the filler in the last cipher block.
     */
    protected long length() throws SQLException{
      return raw.length()-BLOCK_SIZE-padding;  
    }
}
