package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.global.DateFormats;
import com.valsalia.global.SQLState;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

/**
 * A buffered-file to store crypted data.<p>
 * A standard-crypted-file has <em>a 1024-bytes header</em> and the remains are encrypted data.<br>
 * Header layout (byte offsets):
 * <ul>
 *   <li>0: version</li>
 *   <li>1~16: magic string</li>
 *   <li>18~23, 32~35: random fill</li>
 *   <li>24: cipher type</li>
 *   <li>36: count of padding bytes at the end of the data</li>
 *   <li>38~53: encrypted magic string, to verify the key</li>
 *   <li>56~63: time value used to encrypt a stored key</li>
 *   <li>64~65: length of the stored key, 0 if none</li>
 *   <li>66~: encrypted stored key, then random fill up to 1023</li>
 * </ul>
 */
class CryptFile extends BufferedFileBase {
	/** Magic string stored after the version byte */
	private static final byte[] header = "HXTT Crypt File\r".getBytes();
	/** Size of the file header before the encrypted data */
	private static final int headerSize = 1024;
	/** Current version */
	private static final int version = 1;

	/** Check if a file is an hxtt-crypt-file */
	public static final boolean isCryptFile(AbstractDataFile file) throws SQLException {
		if (file.readByteAt(0) == version) {
			byte[] bs = new byte[header.length];
			file.readAt(1, bs);
			return ArrayUtil.bytesEqual(bs, header);
		}
		return false;
	}
	/** Generate bytes of an hxtt-crypt-file-header */
	public static final byte[] createHeader(CryptInfo cry) throws SQLException {
		byte[] ns = new byte[headerSize];	//	clear to 0
		ns[0] = (byte) version;
		ArrayUtil.copyTo(header, ns, 1);
		for (int ix = 18; ix <= 23; ix++) ns[ix] = (byte) (256 * Math.random());
		CharUtil.writeInt(cry.cipherType, ns, 24, 1);	//	cipher type
		for (int ix = 32; ix <= 35; ix++) ns[ix] = (byte) (256 * Math.random());
		BlockCipher cip = BlockCipher.getInstance(cry.key, cry.cipherType);
		byte mod = (byte) (header.length % cip.getBlockSize());
		cip.encrypt(header, 0, header.length, ns, 38);
		long tim = DateFormats.currentTime();
		CharUtil.writeLong(tim, ns, 56, 8);
		int tix = 64 + 1 + 1;
		if (cry.storeKey) {
			byte[] bs = new byte[8 + header.length];
			CharUtil.writeLong(tim, bs, 0, 8);
			System.arraycopy(header, 0, bs, 8, header.length);
			byte[] kd = BlockCipher.getInstance(bs, cry.cipherType).encryptPadded(cry.key, 0, cry.key.length);
			if (kd.length > headerSize - (66 + 16)) throw SQLState.SQLException("Inner Error: can't store such a long key.", 139264);
			CharUtil.writeInt(kd.length, ns, 64, 2);
			System.arraycopy(kd, 0, ns, 64 + 2, kd.length);
			tix += kd.length;
		}
		for (int ix = tix; ix <= 1023; ix++) ns[ix] = (byte) (256 * Math.random());
		return ns;
	}
	/** Return offset of data block of the file, used internal */
	protected long toDataOffset(long pos) {
		return pos + headerSize;
	}

	/** Count of padding bytes after the data, stored at offset 36 */
	private int keyId = 0;
	private void writeKeyId(byte nid) throws SQLException {
		if (keyId != nid) {
			keyId = nid;
			dataFile.seek(36);
			byte[] buffer = { (byte) keyId };	//	0~255
			dataFile.write(buffer, 0, 1);
			dataFile.seek(toDataOffset(position));
		}
	}

	/** Current-position of user-land, which maybe in middle of block */
	private long position = 0;
	/** Cipher of the file data */
	private BlockCipher cipher = null;
	private int chunkSize = headerSize;
	private byte[] plainBuffer, readBuffer, writeBuffer;

    /**
	 * Construct an encrypted file
	 * @param file a file to store data
	 * @param skey secret key bytes, used when the file has no stored key
	 */
	public CryptFile(AbstractDataFile file, byte[] skey) throws SQLException {
		super(file);
		byte[] buf = new byte[headerSize];
		file.readAt(0, buf);
		byte ins = buf[24];
		keyId = CharUtil.readInt(buf, 36, 1);
		int dl = CharUtil.readInt(buf, 64, 2);
		if ((dl <= 0) || (dl > headerSize - (66 + 16))) {
			if (0 != dl) throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
			else if (null == skey) {
				throw SQLState.SQLException("Failed to find a stored key.", 139264);
			}
		}
		if (dl > 0) {
			long tim = CharUtil.readLong(buf, 56, 8);
			byte[] bs = new byte[8 + header.length];
			CharUtil.writeLong(tim, bs, 0, 8);
			System.arraycopy(header, 0, bs, 8, header.length);
			cipher = BlockCipher.getInstance(bs, ins);
			skey = cipher.decryptPadded(buf, 64 + 2, dl);
		}
		cipher = BlockCipher.getInstance(skey, ins);
		if (!ArrayUtil.bytesEqual(cipher.decryptPadded(buf, 38, 16), header)) throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.", 139264);
		chunkSize = cipher.getBlockSize() * 128;
		plainBuffer = new byte[chunkSize + 2*cipher.getBlockSize()];
		readBuffer = new byte[plainBuffer.length];
		writeBuffer = new byte[plainBuffer.length];
	}
	/** Set current position to 'pos' */
    public void seek(long pos) throws SQLException {
		if (position != pos) try {
			dataFile.seek(toDataOffset(pos));
			position = pos;
		} catch (SQLException ex) {
			throw closeAndChain(ex);
		}
	}
	/** read data from the opened file and decrypt them */
    public int read(byte[] dst, int off, int len) throws SQLException {
		try {
			int tot = 0;
			long lst = position, pos = position;
			do {
				int rdlen = (len > chunkSize) ? chunkSize : len;
				int mod = (int) (pos % cipher.getBlockSize());
				rdlen = rdlen + mod;
				int tix = 0;
				if (rdlen % cipher.getBlockSize() != 0) {
					tix = (cipher.getBlockSize() - rdlen % cipher.getBlockSize());
					rdlen = rdlen + tix;
				}
				seek(pos - mod);
				int red = dataFile.read(readBuffer, 0, rdlen);
				red = red - red % cipher.getBlockSize();
				int cnt = (int) Math.min(Math.min(rdlen - tix, red) - mod, length() - pos);
				if (cnt <= 0) break;
				cipher.decrypt(readBuffer, 0, red, writeBuffer, 0);
				pos = pos + cnt;
				System.arraycopy(writeBuffer, mod, dst, off, cnt);
				off = off + cnt;
				tot += cnt;
				len -= cnt;
			} while (len > 0);
			seek(lst + tot);
			return tot;
		} catch (SQLException ex) {
			throw closeAndChain(ex);
		}
	}
	/** encrypt data and write them to the file */
    public void write(byte[] buf, int off, int len) throws SQLException {
		try {
			int oln = len;
			long lst = position, pos = position;
			int tix = 0;
			// whether the write reaches the end of the file, so the padding count must be updated
			boolean ext = (length() <= position + len);
			while (len > 0) {
				int wrtlen = (len > chunkSize) ? chunkSize : len;
				int bic = wrtlen;
				int mod = (int) (pos % cipher.getBlockSize());
				wrtlen = wrtlen + mod;
				tix = 0;
				if (wrtlen % cipher.getBlockSize() != 0) {
					tix = (cipher.getBlockSize() - wrtlen % cipher.getBlockSize());
					wrtlen = wrtlen + tix;
				}
				if (mod > 0) {
					seek(pos - mod);
					read(plainBuffer, 0, mod);
				}
				if (tix > 0) {
					seek(pos + wrtlen - (mod + tix));
					read(plainBuffer, wrtlen - tix, tix);
				}
				System.arraycopy(buf, off, plainBuffer, mod, bic);
				off = off + bic;
				pos = pos + bic;
				cipher.encrypt(plainBuffer, 0, wrtlen, writeBuffer, 0);
				seek(pos - bic - mod);
				dataFile.write(writeBuffer, 0, wrtlen);
				len -= bic;
			}
			if (ext) writeKeyId((byte) tix);
			seek(lst + oln);
		} catch (SQLException ex) {
			throw closeAndChain(ex);
		}
	}
	/** Change file-length not including possible file header-size(if this an hxtt-crypt-file), used internal */
	protected void setLength(long newLength) throws SQLException {
		byte tix = (byte) (newLength % cipher.getBlockSize());
		if (0 != tix) tix = (byte) (cipher.getBlockSize() - tix);
		writeKeyId(tix);
		dataFile.setLength(newLength + headerSize + keyId);
	}
    /** Return the file length not including possible file header-size(if this an hxtt-crypt-file), used internal */
    protected long length() throws SQLException {
		return dataFile.length() - headerSize - keyId;
	}
}
