/*
 * Presents a file as plaintext while storing it encrypted after a 1024-byte header, acting as a
 * FileDelegate over another FileAccess. createHeader builds that header: version, magic, salt,
 * algorithm, the magic encrypted under the key, a timestamp, and optionally the key itself
 * encrypted under the timestamp plus magic. The constructor reads the header back, recovers or
 * accepts a key, and verifies it by decrypting the magic. Logical offsets map to delegate offsets
 * by adding the header size. Reads and writes widen every range to cipher-block boundaries,
 * re-reading neighbouring bytes so partial blocks can be re-encrypted, and header byte 36 holds
 * the pad count that length() subtracts.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CipherSettings;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

/** A crypt file of chained block data behind a 1024-byte header. */
public class CryptFile extends FileDelegate {
    /**
     * Written in plain at header offset 1 and encrypted at offset 38; its 16-byte length fixes
     * both ranges and the 16 bytes the constructor decrypts.
     */
    private static final byte[] MAGIC = "HXTT Crypt File\r".getBytes();
    /**
     * Both the header size and the shift applied by mapOffset.
     */
    private static final int BLOCK_SIZE = 1024;
    private static final int VERSION = 1;
    /**
     * Cached copy of header byte 36, the number of pad bytes on the final cipher block; writeMode
     * skips the disk write when it is unchanged.
     */
    private int mode = 0;
    /**
     * Logical offset, header excluded; seek compares against it to skip delegate seeks, so any
     * other move of the delegate must be followed by restoring mapOffset(position).
     */
    private long position = 0;
    private BlockCipher cipher = null;
    /**
     * Largest chunk handled per loop pass in read and write, reset to 128 cipher blocks once the
     * key is verified.
     */
    private int blockSize = BLOCK_SIZE;
    private byte[] encBuffer, readBuffer, decBuffer;

    /**
     * True only when byte 0 equals VERSION and bytes 1..16 match MAGIC.
     */
    public static final boolean isCryptFile(FileAccess file) throws SQLException {
        if (file.readByteAt(0) == VERSION) {
            byte[] magic = new byte[MAGIC.length];
            file.readAt(1, magic);
            return ByteArrayCopier.compare(magic, 0, MAGIC) == 0;
        }
        return false;
    }

    public static final byte[] createHeader(CipherSettings info) throws SQLException {
        byte[] header = new byte[BLOCK_SIZE];
        /* [0, 1[ ---version number, var byte. */
        header[0] = VERSION;
        /* [1, 17[ ---magic code, its length = MAGIC.length */
        ByteArrayCopier.copy(MAGIC, header, 1);
        /* [17, 18[ ---reserved, var byte */

        /* [18, 24[ ---salt */
        for (int i = 18; i <= 23; ++i) {
            // 256 * Math.random() lies in [0, 256), so the cast yields any byte value.
            header[i] = (byte) (256 * Math.random());
        }
        /* [24, 25[ ---cipher algorithm, var byte */
        ByteConverter.write(info.algorithm, header, 24, 1);
        /* [25, 32[ ---reserved */
        /* [32, 36[ ---random bytes */
        for (int i = 32; i <= 35; ++i) {
            header[i] = (byte) (256 * Math.random());
        }
        /* [36, 37[ ---padding length of the last block, see writeMode */
        /* [38, 54[ ---encrypted magic code, used to verify the key */
        BlockCipher cipher = BlockCipher.getInstance(info.key, info.algorithm);
        byte endDataLen = (byte) (MAGIC.length % cipher.getBlockSize());
        // The constructor decrypts these 16 bytes with the supplied or stored key and rejects the
        // key unless MAGIC comes back.
        cipher.encrypt(MAGIC, 0, MAGIC.length, header, 38);

        /* [54, 56[ ---reserved, range in [54, 56[ */
        /* [56, 64[ ---sample time stamp */
        long sampleTime = TimeUtil.timestamp();
        // Stored in plain so the constructor can rebuild the key that protects a stored key.
        ByteConverter.write(sampleTime, header, 56, 8);

        // Random fill starts here, so bytes 64..65 stay zero when no key is stored, which the
        // constructor reads as no stored key.
        int startI = 66;
        if (info.storeKey) {
            /* [64, 66[ ---length of the stored key
             * [66, ...[ ---the key, encrypted with the time stamp and the magic code
             */
            byte[] originMessage = new byte[8 + MAGIC.length];
            ByteConverter.write(sampleTime, originMessage, 0, 8);
            ByteArrayCopier.copy(MAGIC, 0, originMessage, 8, MAGIC.length);
            // Keyed by the 8 timestamp bytes followed by MAGIC, the same material the constructor
            // rebuilds from the header.
            BlockCipher cipher2 = BlockCipher.getInstance(originMessage, info.algorithm);
            byte[] enc = cipher2.encryptBytes(info.key, 0, info.key.length);
            // With BLOCK_SIZE 1024 and startI 66 the limit is 958 bytes, so the stored key ends no
            // later than header byte 1023.
            if(enc.length>2048 - BLOCK_SIZE - startI){ /* the stored key has to fit into the header */
                throw SQLState.SQLException("Inner Error: can't store such a long key.",139264);
            }
            ByteConverter.write(enc.length, header, 64, 2);
            ByteArrayCopier.copy(enc, 0, header, 66, enc.length);
            // Moves the random fill past the stored key so it is not overwritten.
            startI += enc.length;
        }

        /* fill the rest with random bytes */
        for (int i = startI; i <= 1023; ++i) {
            header[i] = (byte) (256 * Math.random());
        }

        return header;
    }

    /**
     * Logical offset 0 maps to delegate offset 1024, the first byte after the header.
     */
    protected long mapOffset(long newposition) {
        return newposition + BLOCK_SIZE;
    }

    /**
     * Persists the pad count in header byte 36, then seeks the delegate back to the current data
     * offset, because seek() would skip the move while position is unchanged.
     */
    private void writeMode(byte newmode) throws SQLException {
        if (mode != newmode) {
            mode = newmode;
            delegate.seek(36);
            buffer[0] = newmode;
            delegate.write(buffer, 0, 1);
            delegate.seek(mapOffset(position));
        }
    }

    public CryptFile(FileAccess file, byte[] newkey) throws SQLException {
        super(file);
        byte[] header = new byte[BLOCK_SIZE];
        file.readAt(0, header);
        // Algorithm byte written by createHeader at offset 24.
        byte method = header[24];
        mode = ByteConverter.readInt(header, 36, 1);
        int rplen = ByteConverter.readInt(header, 64, 2);
        // Valid stored-key lengths are 1..958; zero means no key was stored, and anything else is
        // rejected.
        if(rplen<=0 || rplen>2048 - BLOCK_SIZE - 66){ /* 66 is the startI in createHeader */
            if(rplen!=0)
                throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
            else{
                // Without a stored key the caller must supply one.
                if(newkey==null) throw SQLState.SQLException("Failed to find a stored key.",139264);
            }
        }

        byte[] key;
        if(rplen>0){
            /* decrypt the stored key */
            long sampleTime = ByteConverter.readLong(header, 56, 8);
            byte[] originMessage = new byte[8 + MAGIC.length];
            ByteConverter.write(sampleTime, originMessage, 0, 8);
            ByteArrayCopier.copy(MAGIC, 0, originMessage, 8, MAGIC.length);
            cipher = BlockCipher.getInstance(originMessage, method);
            key = cipher.decryptBytes(header, 66, rplen);
        }
        else
            key = newkey;

        /* verify the key against the encrypted magic code */
        cipher = BlockCipher.getInstance(key, method);
        // A wrong key yields bytes that differ from MAGIC, which leads to the exception below.
        byte[] magic = cipher.decryptBytes(header, 38, 16);
        if (ByteArrayCopier.compare(magic, 0, MAGIC) == 0) {
            // For example, a 16-byte cipher block gives a 2048-byte chunk.
            blockSize = cipher.getBlockSize() * 128;
            // Two extra cipher blocks leave room for the leading rshift and trailing lshift bytes
            // around a full chunk.
            encBuffer = new byte[blockSize + (cipher.getBlockSize()) * 2];
            readBuffer = new byte[encBuffer.length];
            decBuffer = new byte[encBuffer.length];
        } else {
            throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.",
                                        139264);
        }
    }

    /**
     * Only touches the delegate when the logical position changes, and routes failures through
     * closeWithError.
     */
    public void seek(long newposition) throws SQLException {
        if (position != newposition) {
            try {
                delegate.seek(mapOffset(newposition));
            } catch (SQLException e) {
                throw closeWithError(e);
            }
            position = newposition;
        }
    }

    public int read(byte[] buf, int ofs, int len) throws SQLException {
        try {
            int tlen = 0;
            long startpos = position;
            long newposition = position;

            do {
                int clen = len > blockSize ? blockSize : len;
                // Example with a 16-byte cipher block, position 20 and len 10: rshift 4 makes clen
                // 14, lshift 2 makes it 16, so 16 bytes are read from logical offset 16 and bytes
                // 4..13 of the decrypted run are returned.
                int rshift = (int) (newposition % cipher.getBlockSize());
                clen += rshift;
                int lshift = 0;
                if (clen % cipher.getBlockSize() != 0) {
                    lshift = cipher.getBlockSize() - clen % cipher.getBlockSize();
                    clen += lshift;
                }
                seek(newposition - rshift);
                clen = delegate.read(readBuffer, 0, clen);
                // Drops a trailing partial cipher block, which cannot be decrypted alone.
                clen = clen - clen % this.cipher.getBlockSize();

                // Nothing was read past the leading shift, so the end of the file has been
                // reached.
                if (clen <= rshift) {
                    break;
                }

                cipher.decrypt(readBuffer, 0, clen, decBuffer, 0);
                // Clamping by length() keeps the final block's pad bytes out of the result.
                clen = (int) Math.min(Math.min(clen - rshift, len), length() - newposition);
                if (clen <= 0) {
                    break;
                }
                System.arraycopy(decBuffer, rshift, buf, ofs, clen);
                ofs += clen;
                len -= clen;
                tlen += clen;
                newposition += clen;
            } while (len > 0);

            // The inner seeks moved position to block starts, so it is set to just after the bytes
            // returned.
            seek(startpos + tlen);
            return tlen;
        } catch (SQLException e) {
            throw closeWithError(e);
        }
    }

    public void write(byte[] buf, int ofs, int len) throws SQLException {
        try {
            int tlen = len;
            long startpos = position;

            long newposition = position;
            int rshift = 0; byte lshift = 0;
            // A write that reaches the end may change the final block's padding, so only then is
            // byte 36 updated.
            boolean doseek = length() <= (newposition + len);

            while (len > 0) {
                int clen = len > blockSize ? blockSize : len;
                int bodylen = clen;
                rshift = (int) (newposition % this.cipher.getBlockSize());
                clen += rshift;
                lshift = 0;
                if (clen % this.cipher.getBlockSize() != 0) {
                    lshift = (byte) (this.cipher.getBlockSize() - clen % this.cipher.getBlockSize());
                    clen += lshift;
                }
                // Fills the leading part of the first cipher block with its current plaintext
                // (read() decrypts it) so re-encryption keeps those bytes.
                if (rshift > 0) {
                    seek(newposition - rshift);
                    read(encBuffer, 0, rshift);

                }
                // Likewise keeps the plaintext that follows the new bytes inside the last cipher
                // block.
                if (lshift > 0) {
                    seek(newposition + bodylen);
                    read(encBuffer, clen - lshift, lshift);
                }

                System.arraycopy(buf, ofs, encBuffer, rshift, bodylen);
                cipher.encrypt(encBuffer, 0, clen, decBuffer, 0);

                // The encrypted run is written back from its block-aligned start.
                seek(newposition - rshift);
                delegate.write(decBuffer, 0,clen);
                if (doseek) {
                    // Records the pad on the last written block as the file's trailing pad count.
                    writeMode(lshift);
                }

                ofs += bodylen;
                len -= bodylen;
                newposition += bodylen;
            }

            // Leaves position just after the written bytes, whatever the inner seeks and reads
            // did.
            seek(startpos + tlen);
            return;
        } catch (SQLException e) {
            throw closeWithError(e);
        }
    }

    protected void setLength(long newlength) throws SQLException {
        // Example with a 16-byte cipher block: newlength 100 leaves remainder 4, so the pad is 12
        // and the delegate becomes 100 + 1024 + 12 = 1136 bytes.
        byte mod = (byte) (newlength % cipher.getBlockSize());
        if(mod!=0){
            mod = (byte) (cipher.getBlockSize() - mod);
        }
        writeMode(mod);

        delegate.setLength(newlength + BLOCK_SIZE + mode);
    }

    protected long length() throws SQLException {
        // Reverses setLength: 1136 - 1024 - 12 gives back 100.
        return delegate.length() - BLOCK_SIZE-mode;
    }
}
