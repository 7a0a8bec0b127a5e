/*
 * Manages one 4096-byte block shared by up to 64 small blobs. load or reset fills header and the
 * used, offsets and sizes arrays. allocate then claims a slot and copies the blob into header, and
 * the caller writes header back to the file. Slot i has a 5-byte entry at 327 - 5i holding the
 * data offset / 16, the length in 16-byte units, the owner's index and the bytes used in the last
 * unit.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteUtils;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteField;

import java.sql.SQLException;

class BlockAllocator {
	private static final int BLOCK_COUNT = 64;
	byte header[] = new byte[4096];
	boolean used[] = new boolean[64];
	short offsets[] = new short[64];
	short sizes[] = new short[64];

	BlockAllocator() {
	}

	int freeSpace() {
		int size = 0;
		for (int i = 0; i < 64; i++)
			if (!used[i])
				size += sizes[i];

		return size;
	}

	protected static void reset(BlockAllocator alloc) {
		ByteArrays.clear(alloc.header);
		// Type byte 3 marks a shared block, and one free slot covers bytes 336 to 4095 (336 + 3760
		// = 4096).
		alloc.header[0] = 3;
		alloc.header[1] = 1;
		alloc.used[0] = false;
		alloc.offsets[0] = 336;
		alloc.sizes[0] = 3760;
		for (int i = 1; i < 64; i++) {
			alloc.used[i] = false;
			alloc.offsets[i] = 0;
			alloc.sizes[i] = 0;
		}

	}

	protected static void load(BlockAllocator alloc, com.valsalia.storage.RandomFile file, long offset) throws SQLException {
		file.read(offset, alloc.header);
		// slot entries are 5 bytes each, stored downwards from offset 327
		int op = 327;
		short first = 336;
		for (int i = 0; i < 64; i++) {
			if (alloc.header[op] == 0) {
				alloc.used[i] = false;
				// Free slots store no offset, so each is placed right after the sizes of all slots
				// before it.
				alloc.offsets[i] = first;
			} else {
				alloc.used[i] = true;
				alloc.offsets[i] = (short) (ByteField.read(alloc.header, op, 1) * 16);
			}
			alloc.sizes[i] = (short) (ByteField.read(alloc.header, op + 1, 1) * 16);
			first += alloc.sizes[i];
			op -= 5;
		}

	}

	protected short allocate(BlobReference ref, byte bytes[]) throws SQLException {
		// The length is rounded up to 16-byte units, with the bytes used in the last unit kept
		// separately. For example, 40 bytes gives block 3 and freeCount 8, while 32 bytes gives
		// block 2 and freeCount 16.
		int block = bytes.length / 16;
		int freeCount = bytes.length % 16;
		if (freeCount == 0) {
			freeCount = 16;
		} else {
			block++;
		}
		int op = 327;
		int first = 336;
		for (int i = 0; i < 64; i++) {
			if (!used[i] && bytes.length <= sizes[i] && offsets[i] >= 0
					&& offsets[i] + bytes.length <= header.length) {
				int s = sizes[i] - block * 16;
				// hand the unused remainder over to the following free slot
				if (s > 0 && i + 1 < 64 && !used[i + 1]) {
					sizes[i] -= s;
					offsets[i + 1] -= s;
					sizes[i + 1] += s;
					ByteField.write(sizes[i + 1] / 16, header, op - 5 + 1, 1);
					s = 0;
				}
				// A slot is taken only when it fits exactly or its leftover could move to the next
				// free slot; otherwise the search goes on.
				if (s == 0) {
					used[i] = true;
					ByteField.write(offsets[i] / 16, header, op, 1);
					ByteField.write(block, header, op + 1, 1);
					ByteUtils.writeNumber(ref.index, header, op + 2, 2);
					ByteField.write(freeCount, header, op + 4, 1);
					ByteArrays.copyInto(bytes, header, offsets[i]);
					// Slot i is returned as 63 - i, so readBlob finds its entry at 12 + 5 * (63 -
					// i), which is 327 - 5i.
					return (short) (64 - (i + 1));
				}
			}
			op -= 5;
		}

		return -1;
	}
}
