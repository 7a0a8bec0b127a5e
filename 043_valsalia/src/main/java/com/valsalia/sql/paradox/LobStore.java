/*
 * Reads and writes a table's blob file. The constructor opens the file and builds a LobFile over
 * this store. readBlob turns a reference into bytes, a FileBlob or FileClob, or null. writeBlob
 * locks the file's first 4 bytes and hands the value to the LobFile. Every read and write of
 * contents goes through readDecoded and writeEncoded, and appendBlock grows the file in whole
 * 4096-byte blocks.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteUtils;
import com.valsalia.storage.VirtualFile;
import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.ByteArrays;
import com.valsalia.sql.FileBlob;
import com.valsalia.sql.FileClob;

import java.sql.SQLException;

/**
 * Access to a table's blob file. With storageMode 0, bytes are read and written as they are;
 * otherwise they pass through ParadoxCipher in whole 256-byte units.
 */
class LobStore {
	protected com.valsalia.storage.RandomFile file;
	protected VirtualFile dataFile;
	protected LobFile blobStore;
	int storageMode;
	BlockAllocator blockTable;

	protected void finalize() throws SQLException {
		close();
	}

	protected synchronized void close() throws SQLException {
		try {
			Throwable tw = null;
			if (file != null) {
				file.close();
				file = null;
				dataFile = null;
			}
			if (tw != null)
				throw tw;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	protected com.valsalia.storage.RegionLock lockFile(boolean readOnly, int timeout) throws SQLException {
		try {
			// Any SQLException from locking is replaced by one that names the file, and the
			// original is not kept as its cause.
			return file.lock(null, 0L, 4L, readOnly, timeout);
		} catch (SQLException e) {
			throw SQLState.SQLException(
					"Lob file " + file + " has been locked by another process",
					721152);
		}
	}

	protected static final StorageFile getLobFile(ParadoxTableFile file) throws SQLException {
		// The lob file is resolved from the table's data file with "MB" and must be usable, or an
		// SQLException is thrown.
		StorageFile lobFile = file.getDataFile().file.resolve("", "MB");
		if (lobFile.isUsable())
			return lobFile;
		else
			throw SQLState.SQLException("Failed to find or open the relative lob file for " + file.getDataFile().file + " .",
					212992);
	}

	protected LobStore(int storageMode, VirtualFile file, int lockMode, int fileMode, ConnectionConfig temp)
			throws SQLException {
		blockTable = new BlockAllocator();
		this.storageMode = storageMode;
		dataFile = file;
		this.file = com.valsalia.storage.FileFactory.open(dataFile, lockMode, fileMode, temp);
		try {
			blobStore = new LobFile(this);
		} catch (Throwable e) {
			// A damaged header leaves no store to close the file later.
			try {
				close();
			} catch (Throwable closeError) {
				e.addSuppressed(closeError);
			}
			throw e;
		}
	}

	protected synchronized void setLockMode(int lockMode) throws SQLException {
		file.setLockMode(lockMode);
	}

	protected Object readBlob(ParadoxColumn hdr, short type, long offset, long size, String encoding)
			throws SQLException {
		// 255 marks a blob with its own block, 0..63 a slot in a shared block
		if (type == 255) {
			// A blob with its own block starts with a 9-byte header: byte 0 is its kind (2 is
			// expected) and bytes 3 to 6 repeat the size; the data follows at offset + 9.
			byte data[] = new byte[9];
			readBytes(offset, data);
			// When any header byte is nonzero, the branch below either returns or throws, so the
			// code after it handles only an all-zero header.
			if (data[0] != 0 || ByteUtils.readLong(data, 3, 4) != 0L || data[1] != 0
					|| data[2] != 0 || data[7] != 0 || data[8] != 0)
				if (data[0] == 2 && size == ByteUtils.readLong(data, 3, 4)
						&& file.length() >= offset + 9L + size) {
					// For sql type 1113, the first 8 data bytes are skipped and not counted in the
					// size.
					if (hdr.getSqlType() == 1113) {
						offset += 8L;
						size -= 8L;
					}
					if (size <= 0L)
						return null;
					// Values over 4096 bytes are not loaded. A FileClob (sql type -1) or FileBlob
					// is returned instead, reading the file from offset + 9.
					if (size > 4096L) {
						switch (hdr.getSqlType()) {
						case -1:
							return new FileClob(file, offset + 9L, size, encoding);

						default:
							return new FileBlob(file, offset + 9L, size, encoding);
						}
					} else {
						data = new byte[(int) size];
						readBytes(offset + 9L, data);
						return data;
					}
				} else {
					throw SQLState.SQLException("type 02 blob at " + offset + " has unexpected type or size.",
							139264);
				}
			if (size < 0L || size > Integer.MAX_VALUE || file.length() < offset + 9L + size)
				throw SQLState.SQLException("blob at " + offset + " has unexpected size.",
						139264);
			byte text[] = new byte[(int) size];
			readBytes(offset + 9L, text);
			int begin;
			int end;
			// Strips leading zero bytes, skips 18 more from the first nonzero one when the last of
			// those 18 is zero, and drops trailing zeros. A text of nothing but zeros gives null.
			for (begin = 0; begin < text.length && text[begin] == 0; begin++)
				;
			if (begin + 17 < text.length && text[begin + 17] == 0)
				begin += 18;
			for (end = text.length - 1; end > begin && text[end] == 0; end--)
				;
			if (begin <= end)
				return com.valsalia.global.ArrayUtil.subarray(text, begin, end + 1 - begin);
			else
				return null;
		}
		// Any other type names a slot, 0 to 63, in a shared block.
		if (type < 0 || type > 63)
			throw SQLState.SQLException("type 03 blob at " + offset + " has an unexpected index value.",
					139264);
		byte header[] = new byte[12];
		readBytes(offset, header);
		if (header[0] != 3)
			throw SQLState.SQLException("type 03 blob at " + offset + " has unexpected type.",
					139264);
		byte data[] = new byte[5];
		// The entry for type t lies at offset + 12 + 5t, the same place where BlockAllocator
		// writes slot 63 - t.
		long infoOffset = offset + 12L + 5 * type;
		readBytes(infoOffset, data);
		if (data[4] < 0 || data[4] > 16)
			throw SQLState.SQLException("type 03 blob at " + offset + " is unexpected.",
					139264);
		int dataOffset = (data[0] & 0xff) * 16;
		// The length is the 16-byte units plus the bytes in the last unit, less one full unit: 3
		// units with 8 used give 48 + 8 - 16 = 40.
		int dataSize = ((data[1] & 0xff) * 16 + data[4]) - 16;
		// A count of 0 in the last unit is accepted as a full unit when size is 16 larger. Any
		// other mismatch throws when the count is nonzero and returns null when it is zero.
		if (size != dataSize) {
			if (data[4] != 0)
				throw SQLState.SQLException("type 03 blob at " + offset + " does not have expected size.",
						139264);
			if (size != dataSize + 16)
				return null;
			dataSize += 16;
		}
		if (hdr.getSqlType() == 1113) {
			dataOffset += 8;
			dataSize -= 8;
		}
		if (size <= 0L)
			return null;
		else {
			// The data must lie inside the 4096-byte block.
			if (dataSize < 0 || dataOffset + dataSize > 4096)
				throw SQLState.SQLException("type 03 blob at " + offset + " does not have expected size.",
						139264);
			data = new byte[dataSize];
			readBytes(offset + dataOffset, data);
			return ((Object) (data));
		}
	}

	protected synchronized void writeBlob(BlobReference ref, byte bytes[], int timeout)
			throws SQLException {
		// The lock covers the whole write and is released in the finally block even when the write
		// throws.
		com.valsalia.storage.RegionLock lock = lockFile(false, timeout);
		try {
			writeBlobData(ref, bytes);
		} finally {
			com.valsalia.storage.RegionLock.release(lock);
		}
	}

	private void writeBlobData(BlobReference ref, byte bytes[]) throws SQLException {
		blobStore.writeValue(this, ref, bytes);
	}

	protected synchronized long appendBlock() throws SQLException {
		// Rounds the length up to a multiple of 4096 and writes a zero at the block's last byte to
		// extend the file. For example, a length of 5000 gives offset 8192 and a 12288-byte file.
		// This byte bypasses writeBytes and so is not encoded.
		long offset = file.length();
		if (offset % 4096L != 0L)
			offset = (offset / 4096L + 1L) * 4096L;
		file.writeByte(offset + 4095L, 0);
		return offset;
	}

	private void allocateBlob(BlobReference ref, byte bytes[]) throws SQLException {
		int rec = -1;
		BlobPointer pointer;
		do {
			rec = blobStore.findFreeBlock(rec + 1, blockTable.header, bytes.length);
			pointer = (BlobPointer) blobStore.freeList.get(rec);
			if (pointer.offset != 0L) {
				BlockAllocator.load(blockTable, file, pointer.offset);
				if (blockTable.header[0] != 3)
					pointer.offset = 0L;
			}
			if (pointer.offset == 0L) {
				pointer.offset = appendBlock();
				BlockAllocator.reset(blockTable);
			}
			ref.type = blockTable.allocate(ref, bytes);
		} while (ref.type < 0);
		ref.offset = pointer.offset;
		pointer.size = blockTable.freeSpace();
		if (pointer.size <= 0L)
			blobStore.freeList.remove(rec);
		writeBytes(ref.offset, blockTable.header);
		blobStore.refreshHeader(this);
	}

	protected int initialize() throws SQLException {
		// Empties the file and writes a fresh LobFile header at offset 0, then returns 1.
		file.setLength(0L);
		writeBytes(0L, LobFile.createHeader());
		return 1;
	}

	protected VirtualFile createTempFile(int lockMode, int openMode, ConnectionConfig temp)
			throws SQLException {
		// The temp file keeps the data file's extension and gets a fresh LobFile header.
		VirtualFile tempFile = dataFile.createTempFile("TMPM",
				dataFile.getExtension());
		com.valsalia.storage.FileFactory.create(tempFile, LobFile.createHeader(), lockMode, temp);
		return tempFile;
	}

	protected void readBytes(long offset, byte bytes[]) throws SQLException {
		readDecoded(storageMode, file, offset, bytes);
	}

	private static final void readDecoded(int storageMode, com.valsalia.storage.RandomFile file, long offset, byte data[])
			throws SQLException {
		if (storageMode == 0) {
			file.read(offset, data);
		} else {
			// encoded files are processed in whole 256-byte units
			int pad = (int) (offset % 256L);
			long pos = offset - pad;
			int length = data.length + pad;
			if (length % 256 != 0)
				length += 256 - length % 256;
			// Only when offset is aligned and the length is whole units is data read and decoded
			// in place.
			if (length == data.length) {
				file.read(offset, data);
				ParadoxCipher.decode(data, data, storageMode, length);
			} else {
				byte buffer[] = new byte[length];
				file.read(pos, buffer);
				ParadoxCipher.decode(buffer, buffer, storageMode, length);
				System.arraycopy(buffer, pad, data, 0, data.length);
			}
		}
	}

	protected void appendBytes(long offset, byte before[], byte data[]) throws SQLException {
		if (storageMode == 0) {
			// In plain mode the two arrays are written back to back at offset without being
			// joined.
			file.writePair(offset, before, data);
		} else {
			// In encoded mode the two arrays are joined so they are encoded as one run.
			byte buffer[] = java.util.Arrays.copyOf(before, before.length
					+ data.length);
			System.arraycopy(data, 0, buffer, before.length, data.length);
			writeBytes(offset, buffer);
		}
	}

	protected void writeBytes(long offset, byte bytes[]) throws SQLException {
		writeEncoded(storageMode, file, offset, bytes);
	}

	private static void writeEncoded(int storageMode, com.valsalia.storage.RandomFile file, long offset, byte data[])
			throws SQLException {
		if (storageMode == 0) {
			file.write(offset, data);
		} else {
			int pad = (int) (offset % 256L);
			long pos = offset - pad;
			int length = data.length + pad;
			if (length % 256 != 0)
				length += 256 - length % 256;
			// In the aligned case, the caller's array is encoded in place before it is written, so
			// it holds encoded bytes afterwards.
			if (length == data.length) {
				ParadoxCipher.encode(data, data, storageMode, length);
				file.write(offset, data);
			} else {
				// Otherwise the surrounding units are read, decoded, patched, re-encoded and
				// written whole, so other bytes in those units keep their values.
				byte buffer[] = new byte[length];
				file.read(pos, buffer);
				ParadoxCipher.decode(buffer, buffer, storageMode, length);
				System.arraycopy(data, 0, buffer, pad, data.length);
				ParadoxCipher.encode(buffer, buffer, storageMode, length);
				file.write(pos, buffer);
			}
		}
	}

	/**
	 * Throws any Throwable without declaring it. The RuntimeException return type lets close write
	 * "throw sneakyThrow(...)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
