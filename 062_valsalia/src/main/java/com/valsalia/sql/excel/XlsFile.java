package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.concurrent.ByteStore;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.LockedFile;
import com.valsalia.concurrent.OpenParams;
import com.valsalia.concurrent.SectorMap;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

class XlsFile extends StorageEngine {

	// OLE2 compound document signature
	protected final static byte[] signature = new byte[] {
		(byte) 0xd0, (byte) 0xcf, (byte) 0x11, (byte) 0xe0,
		(byte) 0xa1, (byte) 0xb1, (byte) 0x1a, (byte) 0xe1};
	private static final int SIGNATURE_LENGTH = XlsFile.signature.length;
	private static final int HEADER_DIFAT_COUNT = 109;
	private static final int DIR_ENTRY_SIZE = 128;

	private static final int FREE_SECT = -1;
	private static final int END_OF_CHAIN = -2;
	private static final int DIF_SECT = -3;
	private static final int FAT_SECT = -4;

	private FileAccess stream;
	private int sectorSize = 512;
	private int miniSectorSize = 64;
	private int miniStreamCutoff = 4096;
	private DirectoryEntry workbookEntry;
	private DirectoryEntry rootEntry;
	private WriteContext workbook;
	private SerialBuffer outputBuffer;
	private int[] fat;
	private int[] miniFat;
	private ObjectArrayList directory;
	private boolean modified = false;

	private DirectoryEntry getEntry(int i) {
		return i >= 0 && i < directory.size() ? (DirectoryEntry) directory.get(i) : null;
	}

	private int indexOfName(String stdName) {
		return searchEntry(stdName, rootEntry);
	}

	private int searchEntry(String stdName, DirectoryEntry dir) {
		int i = dir == null ? -1 : dir.child;
		if (i >= 0) {
			DirectoryEntry e = getEntry(i);
			if (e != null) {
				if (e.name.equalsIgnoreCase(stdName)) {
					return i;
				}
				DirectoryEntry cur = e;
				int loop = directory.size();
				int idx;
				while ((idx = cur.previous) != -1) {
					cur = getEntry(idx);
					--loop;
					if (cur == null || loop < 0) {
						break;
					}
					if (cur.name.equalsIgnoreCase(stdName)) {
						return idx;
					}
				}

				cur = e;
				loop = directory.size();
				while ((idx = cur.next) != -1) {
					cur = getEntry(idx);
					--loop;
					if (cur == null || loop < 0) {
						break;
					}
					if (cur.name.equalsIgnoreCase(stdName)) {
						return idx;
					}
				}
			}
		}

		for (i = 0; i < directory.size(); ++i) {
			if (((DirectoryEntry) directory.get(i)).name.equalsIgnoreCase(stdName)) {
				return i;
			}
		}

		return -1;
	}

	protected synchronized boolean hasRecord(int sectorIdx) throws SQLException {
		return stream != null ? stream.hasFlag(sectorIdx) : false;
	}

	private synchronized SectorMap getEntryStream(DirectoryEntry dir) throws SQLException {
		if (dir.entryStream == null) {
			dir.entryStream = new SectorMap();
			if (stream != null) {
				if (dir != rootEntry && dir.size < miniStreamCutoff) {
					addMiniChainRanges(dir.entryStream, dir.startSector);
				} else {
					addChainRanges(dir.entryStream, stream, dir.startSector, fat);
				}
			}
		}

		return dir.entryStream;
	}

	protected synchronized int readStream(int pos, byte[] data, int offset,
		int length, SectorMap sectorMap) throws SQLException {
		int s = -1;
		if (sectorMap == workbookEntry.entryStream && outputBuffer != null) {
			if (sectorMap.getLength() > pos) {
				s = length;
				if (sectorMap.getLength() < pos + s) {
					s = sectorMap.getLength() - pos;
				}

				ArrayUtil.copyRange(outputBuffer.getBuffer(), pos, data, offset, s);
				return s;
			}
		} else if (stream != null) {
			return sectorMap.readInto(pos, data, offset, length, stream);
		}

		return -1;
	}

	protected void close() throws SQLException {
		if (stream != null) {
			try {
				stream.close();
			} finally {
				stream = null;
			}
		}

		if (outputBuffer != null) {
			try {
				outputBuffer.reset();
			} finally {
				outputBuffer = null;
			}
		}

		workbook = null;
	}

	protected static final boolean isValidXls(VirtualFile file, ConnectionInfo connInfo) {
		FileAccess access = null;
		try {
			access = FileOpener.openFile(file, 6, 4096, connInfo, 4096);
			byte[] header = new byte[512];
			if (access.read(0L, header) == 512 && ArrayUtil.compare(signature, header, 0, SIGNATURE_LENGTH) == 0) {
				return true;
			}
		} catch (Exception ignore) {
		} finally {
			if (access != null) {
				try {
					access.close();
				} catch (Exception ignore) {
				}
			}
		}

		return false;
	}

	protected XlsFile(VirtualFile file, 
		FileAccess stream, ConnectionInfo connInfo) throws SQLException {
		super(file, connInfo);
		this.directory = new ObjectArrayList();
		this.rootEntry = null;
		this.workbookEntry = null;
		this.stream = stream;
		byte[] buf = new byte[this.sectorSize];
		if (this.stream.read(0L, buf) != this.sectorSize) {
			throw ErrorFactory.create("An invalid Excel XLS file", 786689);
		}

		if (ArrayUtil.compare(signature, buf, 0, SIGNATURE_LENGTH) != 0) {
			throw ErrorFactory.create("An invalid (or older version) Excel XLS file", 786689);
		}

		int sectorShift = ByteCodec.readLittleEndian(buf, 30, 2);
		int miniSectorShift = ByteCodec.readLittleEndian(buf, 32, 2);
		if (sectorShift < 7 || sectorShift > 30 || miniSectorShift < 0
			|| miniSectorShift > sectorShift
			|| (1L << sectorShift) > this.stream.length()) {
			throw ErrorFactory.create("A corrupted data", 139264);
		}
		this.sectorSize = 1 << sectorShift;
		this.miniSectorSize = 1 << miniSectorShift;
		int numSectorForFat = ByteCodec.readLittleEndian(buf, 44, 4);
		int dirSecId = ByteCodec.readLittleEndian(buf, 48, 4);
		this.miniStreamCutoff = ByteCodec.readLittleEndian(buf, 56, 4);
		int minifatSect = ByteCodec.readLittleEndian(buf, 60, 4);
		ByteCodec.readLittleEndian(buf, 64, 4);
		int difatSect = ByteCodec.readLittleEndian(buf, 68, 4);
		int numSectorForDifat = ByteCodec.readLittleEndian(buf, 72, 4);
		long sectorCount = this.stream.length() / this.sectorSize;
		if (numSectorForFat < 0 || numSectorForFat > sectorCount
			|| (long) numSectorForFat * this.sectorSize > Integer.MAX_VALUE
			|| numSectorForDifat < 0 || numSectorForDifat > sectorCount) {
			throw ErrorFactory.create("A corrupted data", 139264);
		}
		int numSectorInHeader = HEADER_DIFAT_COUNT;
		if (numSectorForFat < numSectorInHeader) {
			numSectorInHeader = numSectorForFat;
		}

		int[] fatSectors = new int[numSectorForFat];
		int nSectorLoaded = 0;

		int offset;
		for (offset = 76; nSectorLoaded < numSectorInHeader; nSectorLoaded++) {
			fatSectors[nSectorLoaded] = ByteCodec.readLittleEndian(buf, offset, 4);
			offset += 4;
		}

		byte[] buf4 = new byte[4];

		int sectLen;
		int i;
		for (sectLen = 0; sectLen < numSectorForDifat; ++sectLen) {
			i = this.sectorSize / 4 - 1;
			if (numSectorForFat - nSectorLoaded < i) {
				i = numSectorForFat - nSectorLoaded;
			}

			int fp = this.sectorOffset(difatSect);

			for (int j = 0; j < i; ++j) {
				this.stream.read(fp, buf4, 0, buf4.length);
				fatSectors[nSectorLoaded++] = ByteCodec.readLittleEndian(buf4, 0, 4);
				fp += 4;
			}

			if (nSectorLoaded < numSectorForFat) {
				this.stream.read(fp, buf4, 0, buf4.length);
				difatSect = ByteCodec.readLittleEndian(buf4, 0, 4);
			}
		}

		this.fat = new int[numSectorForFat * this.sectorSize / 4];
		sectLen = 0;

		for (i = 0; i < numSectorForFat; ++i) {
			if (fatSectors[i] >= 0) {
				int sectorStart = this.sectorOffset(fatSectors[i]);

				for (int l = 0; l < this.sectorSize / 4; ++l) {
					this.stream.read(sectorStart, buf4, 0, buf4.length);
					int entry = ByteCodec.readLittleEndian(buf4, 0, buf4.length);
					if (entry == sectLen) {
						throw ErrorFactory.create("A corrupted data", 139264);
					}
					this.fat[sectLen++] = entry;
					sectorStart += 4;
				}
			}
		}

		IntArrayList minifatArray = new IntArrayList(this.sectorSize / 4);

		if (minifatSect != -1) {
			int steps = 0;
			for (i = minifatSect; i != -2; i = this.fat[i]) {
				checkChainSector(this.fat, i, steps++);
				int pos = this.sectorOffset(i);

				for (int l = 0; l < this.sectorSize / 4; ++l) {
					this.stream.read(pos, buf4, 0, buf4.length);
					int entry = ByteCodec.readLittleEndian(buf4, 0, buf4.length);
					if (entry == minifatArray.getSize()) {
						throw ErrorFactory.create("A corrupted data", 139264);
					}
					minifatArray.add(entry);
					pos += 4;
				}
			}
		}

		this.miniFat = minifatArray.toArray();
		SerialBuffer dirBuf = readChain(this.stream, dirSecId, this.fat);

		DirectoryEntry curEntry;
		for (offset = 0; offset < dirBuf.size(); offset += 128) {
			curEntry = new DirectoryEntry(dirBuf, offset);
			if (curEntry.name.length() == 0) {
				if (curEntry.type == 5) {
					curEntry.name = "Root Entry";
				} else if (curEntry.size != 0) {
					throw ErrorFactory.create("An non-empty directory entry hasn't associated name.", 139264);
				}
			}

			this.directory.add(curEntry);
			if (this.rootEntry == null && curEntry.type == 5 || curEntry.name.equalsIgnoreCase("Root Entry")) {
				this.rootEntry = curEntry;
			}
		}

		offset = this.indexOfName("Workbook");
		this.workbookEntry = this.getEntry(offset);
		if (this.workbookEntry == null) {
			offset = this.indexOfName("Book");
			this.workbookEntry = this.getEntry(offset);
			if (this.workbookEntry == null) {
				StringBuffer sb = new StringBuffer();
				for (i = 0; i < this.directory.size(); ++i) {
					curEntry = (DirectoryEntry) this.directory.get(i);
					if (i > 0) {
						sb.append(",");
					}
					sb.append(curEntry.name);
				}

				throw ErrorFactory.create("Failed to find work book for " + this.stream.toString() + " in " + sb, 139264);
			}

			this.workbookEntry.name = "Workbook";
		}

		if (this.rootEntry == null) {
			throw ErrorFactory.create("Failed to find work book.", 139264);
		}

		this.ensureStandardEntries();
		this.workbook = new WriteContext(this);
		this.workbook.load(this, getEntryStream(this.workbookEntry));
	}

	private void ensureStandardEntries() throws SQLException {
		int created = 0;
		for (int i = 0; i < DirectoryEntry.STANDARD_NAMES.length; ++i) {
			int index = this.indexOfName(DirectoryEntry.STANDARD_NAMES[i]);
			if (index != i) {
				DirectoryEntry entry;
				int j;
				DirectoryEntry e;
				for (j = 0; j < this.directory.size(); ++j) {
					// An entry made below already links to the places the standard entries end in.
					if (j < i && (created & 1 << j) != 0)
						continue;
					e = (DirectoryEntry) this.directory.get(j);
					e.previous = this.adjustIndex(e.previous, index, i);
					e.next = this.adjustIndex(e.next, index, i);
					e.child = this.adjustIndex(e.child, index, i);
				}

				if (index >= 0) {
					entry = (DirectoryEntry) this.directory.removeAt(index);
				} else {
					switch (i) {
					case 0:
						entry = new DirectoryEntry(-2, "Root Entry", (byte) 5, (byte) 0);
						entry.child = 1;
						break;
					case 1:
						entry = new DirectoryEntry(0, "Workbook", (byte) 2, (byte) 0);
						entry.previous = 3;
						break;
					case 2:
						entry = new DirectoryEntry(8, "\u0005SummaryInformation", (byte) 2, (byte) 0);
						entry.previous = 1;
						entry.next = 3;
						break;
					case 3:
						entry = new DirectoryEntry(16, "\u0005DocumentSummaryInformation", (byte) 2, (byte) 0);
						break;
					default:
						throw ErrorFactory.create(new StringBuffer().append("Failed to find entry ").
							append(DirectoryEntry.STANDARD_NAMES[i]).toString(), 139264);
					}
				}

				if (index < 0)
					created |= 1 << i;
				this.directory.insert(i, entry);
			}
		}

	}

	private int adjustIndex(int v, int i, int j) {
		if (v < 0 || i == j) {
			return v;
		} else if (i < 0) {
			return v >= j ? v + 1 : v;
		} else if (v == i) {
			return j;
		} else if (i > j && v >= j && v < i) {
			return v + 1;
		} else if (i < j && v > i && v <= j) {
			return v - 1;
		} else {
			return v;
		}
	}

	protected XlsFile(VirtualFile file, int mode, 
		ConnectionInfo connInfo) throws SQLException {
		super(file, connInfo);
		this.directory = new ObjectArrayList();
		this.rootEntry = null;
		this.workbookEntry = null;
		this.ensureStandardEntries();
		this.rootEntry = getEntry(indexOfName("Root Entry"));
		this.workbookEntry = getEntry(indexOfName("Workbook"));
		this.workbook = new WriteContext(this);
		this.workbook.init(mode);
	}

	private final int sectorOffset(int sectorId) {
		return (sectorId + 1) * this.sectorSize;
	}

	protected SerialBuffer readEntryData(DirectoryEntry entry,
		FileAccess access) throws SQLException {
		return entry != rootEntry && entry.size < miniStreamCutoff ?
			readMiniChain(access, entry.startSector) : 
			readChain(access, entry.startSector, fat);
	}

	private final SerialBuffer readChain(FileAccess access, 
		int sect, int[] fat) throws SQLException {
		SerialBuffer buf = new SerialBuffer(sectorSize);
		byte[] data = new byte[sectorSize];
		int steps = 0;

		for (; sect != -2; sect = fat[sect]) {
			checkChainSector(fat, sect, steps++);
			if (access.read(sectorOffset(sect), data) != sectorSize) {
				throw ErrorFactory.create("A corrupted data", 139264);
			}

			buf.write(data);
		}

		return buf;
	}

	private SerialBuffer readMiniChain(FileAccess access,
		int sect) throws SQLException {
		SerialBuffer ministream =
			readChain(access, rootEntry.startSector, fat);
		SerialBuffer buf = new SerialBuffer(sectorSize);
		int steps = 0;

		for (; sect != -2; sect = miniFat[sect]) {
			checkChainSector(miniFat, sect, steps++);
			if ((long) sect * miniSectorSize + miniSectorSize > ministream.size()) {
				throw ErrorFactory.create("A corrupted data", 139264);
			}
			int offset = sect * miniSectorSize;
			buf.appendBufferRange(ministream, offset, miniSectorSize);
		}

		return buf;
	}

	private static void checkChainSector(int[] table, int sect, int steps) throws SQLException {
		if (sect < 0 || sect >= table.length || steps >= table.length) {
			throw ErrorFactory.create("A corrupted data", 139264);
		}
	}

	private final void addChainRanges(
		SectorMap sectorMap, FileAccess fa, int sect, int[] fat) throws SQLException {
		int steps = 0;
		for (; sect != -2; sect = fat[sect]) {
			checkChainSector(fat, sect, steps++);
			long offset = sectorOffset(sect);
			if (fa.length() < offset + sectorSize) {
				throw ErrorFactory.create("A corrupted data", 139264);
			}

			sectorMap.addRange(offset, sectorSize);
		}

	}

	private void addMiniChainRanges(
		SectorMap sectorMap, int sect) throws SQLException {
		SectorMap ministream = getEntryStream(rootEntry);
		int steps = 0;

		for (; sect != -2; sect = miniFat[sect]) {
			checkChainSector(miniFat, sect, steps++);
			if ((long) sect * miniSectorSize + miniSectorSize > ministream.getLength()) {
				throw ErrorFactory.create("A corrupted data", 139264);
			}
			int offset = sect * miniSectorSize;
			sectorMap.addRangesFrom(ministream, offset, miniSectorSize);
		}

	}

	private int countSectors(int nBytes) {
		int result = nBytes / sectorSize;
		if (nBytes % sectorSize > 0) {
			++result;
		}

		return result;
	}

	private int countMiniSectors(int nBytes) {
		int result = nBytes / miniSectorSize;
		if (nBytes % miniSectorSize > 0) {
			++result;
		}

		return result;
	}

	protected final void markModified() {
		modified = true;
	}

	protected void save(VirtualFile toFile) throws SQLException {
		if (stream != null && archive.equals(toFile)) {
			if (modified) {
				if (toFile instanceof OpenParams) {
					SerialBuffer sb = new SerialBuffer(32768);
					LockedFile lockedFile = new LockedFile(
						toFile.getBaseName(), null, new ByteStore(sb), 0, 0);

					try {
						writeTo(lockedFile);
						stream.hasFlag(1);
						stream.rewind();
						stream.write(0L, sb.getBuffer(), 0, sb.size());
						stream.setLockMode(3);
					} finally {
						lockedFile.close();
						lockedFile = null;
					}
				} else {
					VirtualFile tmpTarget = toFile.createTempFileIn(
						"TMPP", toFile.getExtension());
					FileAccess fileTarget = FileOpener.open(
						tmpTarget, 0, 4096, new ConnectionInfo(0, null, null, null));

					try {
						writeTo(fileTarget);
					} finally {
						fileTarget.close();
						fileTarget = null;
					}

					stream.close();
					toFile.delete();
					tmpTarget.copyFrom(toFile);
				}

				modified = false;
			}
		} else {
			FileAccess fileTarget = FileOpener.open(
				toFile, 0, 4096, new ConnectionInfo(0, null, null, null));

			try {
				writeTo(fileTarget);
			} finally {
				fileTarget.close();
				fileTarget = null;
			}

		}
	}

	// Layout: header, DIFAT sectors, large streams, mini stream, mini FAT, FAT, directory.
	private void writeTo(FileAccess access) throws SQLException {
		outputBuffer = new SerialBuffer(16384);

		try {
			workbook.writeTo(outputBuffer);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throw ErrorFactory.create("Failed to output excel file", e, 393216);
		}

		if (outputBuffer.size() < miniStreamCutoff) {
			outputBuffer.setPosition(miniStreamCutoff);
		}

		workbookEntry.entryStream = new SectorMap();
		workbookEntry.entryStream.addRange(0L, outputBuffer.size());
		workbookEntry.size = outputBuffer.size();
		int bigSectorCount = 0;
		int miniSectorCount = 0;

		for (int n = 0; n < directory.size(); ++n) {
			DirectoryEntry entry = (DirectoryEntry) directory.get(n);
			if (entry != rootEntry) {
				if (entry.size >= miniStreamCutoff) {
					bigSectorCount += countSectors(entry.size);
				} else {
					miniSectorCount += countMiniSectors(entry.size);
				}
			}
		}

		int miniStreamSectors = countSectors(miniSectorCount * miniSectorSize);
		int miniFatSectors = countSectors(miniSectorCount * 4);
		int dirSectors = countSectors(directory.size() * 128);
		int dataSectors = bigSectorCount + miniStreamSectors + miniFatSectors + dirSectors;
		int fatSectors = (int) Math.ceil((double) (dataSectors
			+ (int) Math.ceil((double) (dataSectors + 1) / (sectorSize / 4))) / (sectorSize / 4));
		int totalSectors = dataSectors + fatSectors;
		int headerSlots = HEADER_DIFAT_COUNT;
		int difatStart = -2;
		int difatSectors = 0;
		if (fatSectors > headerSlots - 1) {
			difatStart = 0;
			difatSectors = (int) Math.ceil((double) (fatSectors - headerSlots + 1) / (sectorSize / 4 - 1));
			fatSectors = (int) Math.ceil((double) (dataSectors + difatSectors + fatSectors) / (sectorSize / 4));
			totalSectors = dataSectors + difatSectors + fatSectors;
		}

		int miniStreamStart;
		int miniFatStart;
		int fatStart;
		if (miniStreamSectors != 0) {
			miniStreamStart = difatSectors + bigSectorCount;
			miniFatStart = miniStreamStart + miniStreamSectors;
			fatStart = miniFatStart + miniFatSectors;
		} else {
			miniStreamStart = -2;
			miniFatStart = -2;
			fatStart = difatSectors + bigSectorCount;
		}

		int dirStart = fatStart + fatSectors;
		byte[] hdrBlock = new byte[sectorSize];
		ArrayUtil.copy(signature, hdrBlock, 0);
		hdrBlock[24] = 62;
		hdrBlock[26] = 3;
		hdrBlock[28] = -2;
		hdrBlock[29] = -1;
		ByteCodec.writeLittleEndian((short) ((int) (Math.log(sectorSize) / Math.log(2.0D))), hdrBlock, 30, 2);
		ByteCodec.writeLittleEndian((short) ((int) (Math.log(miniSectorSize) / Math.log(2.0D))), hdrBlock, 32, 2);
		ByteCodec.writeLittleEndian(fatSectors, hdrBlock, 44, 4);
		ByteCodec.writeLittleEndian(dirStart, hdrBlock, 48, 4);
		ByteCodec.writeLittleEndian(miniStreamCutoff, hdrBlock, 56, 4);
		ByteCodec.writeLittleEndian(miniFatStart, hdrBlock, 60, 4);
		ByteCodec.writeLittleEndian(miniFatSectors, hdrBlock, 64, 4);
		ByteCodec.writeLittleEndian(difatStart, hdrBlock, 68, 4);
		ByteCodec.writeLittleEndian(difatSectors, hdrBlock, 72, 4);
		int headerFatCount = HEADER_DIFAT_COUNT;
		if (fatSectors < headerFatCount) {
			headerFatCount = fatSectors;
		}

		int hdrPos = 76;
		int fatListed = 0;
		while (fatListed < headerFatCount) {
			ByteCodec.writeLittleEndian(fatStart + fatListed, hdrBlock, hdrPos, 4);
			fatListed++;
			hdrPos += 4;
		}

		for (int n = hdrPos; n < sectorSize; ++n) {
			hdrBlock[n] = -1;
		}

		access.rewind();
		long position = access.writeNext(0L, hdrBlock);
		if (difatSectors > 0) {
			byte[] difatBlock = new byte[sectorSize * difatSectors];
			int difatPos = 0;

			for (int secIdx = 0; secIdx < difatSectors; ++secIdx) {
				int count = sectorSize / 4 - 1;
				if (fatSectors - fatListed < count) {
					count = fatSectors - fatListed;
				}

				for (int n = 0; n < count; ++n) {
					ByteCodec.writeLittleEndian(fatStart + fatListed, difatBlock, difatPos, 4);
					fatListed++;
					difatPos += 4;
				}

				ByteCodec.writeLittleEndian(fatListed == fatSectors ? -2 : secIdx + 1, difatBlock, difatPos, 4);
				difatPos += 4;
			}

			for (int n = difatPos; n < difatBlock.length; ++n) {
				difatBlock[n] = -1;
			}

			position = access.writeNext(position, difatBlock);
		}

		for (int n = 0; n < directory.size(); ++n) {
			DirectoryEntry entry = (DirectoryEntry) directory.get(n);
			if (entry != rootEntry && entry.size >= miniStreamCutoff) {
				position += (long) writeEntry(entry, access, position);
			}
		}

		if (miniStreamSectors > 0) {
			for (int n = 0; n < directory.size(); ++n) {
				DirectoryEntry entry = (DirectoryEntry) directory.get(n);
				if (entry != rootEntry && entry.size < miniStreamCutoff && entry.size > 0) {
					position += (long) writeEntry(entry, access, position);
				}
			}

			position += (long) (miniStreamSectors * sectorSize - miniSectorCount * miniSectorSize);
		}

		if (miniFatSectors > 0) {
			byte[] miniFatBlock = new byte[miniFatSectors * sectorSize];
			int nextSect = 1;
			int miniFatPos = 0;

			for (int n = 0; n < directory.size(); ++n) {
				DirectoryEntry entry = (DirectoryEntry) directory.get(n);
				if (entry != rootEntry && entry.size < miniStreamCutoff && entry.size > 0) {
					int count = countMiniSectors(entry.size);
					for (int m = 0; m < count - 1; ++m) {
						ByteCodec.writeLittleEndian(nextSect, miniFatBlock, miniFatPos, 4);
						miniFatPos += 4;
						++nextSect;
					}

					ByteCodec.writeLittleEndian(-2, miniFatBlock, miniFatPos, 4);
					miniFatPos += 4;
					++nextSect;
				}
			}

			position = access.writeNext(position, miniFatBlock);
		}

		SerialBuffer fatBlock = new SerialBuffer(sectorSize);

		for (int n = 0; n < difatSectors; ++n) {
			fatBlock.writeIntLittleEndian(-3);
		}

		if (bigSectorCount > 0) {
			int startSect = difatSectors;

			for (int n = 0; n < directory.size(); ++n) {
				DirectoryEntry entry = (DirectoryEntry) directory.get(n);
				if (entry != rootEntry && entry.size >= miniStreamCutoff) {
					int count = countSectors(entry.size);
					writeChain(fatBlock, startSect, count);
					startSect += count;
				}
			}
		}

		if (miniStreamStart != -2) {
			writeChain(fatBlock, miniStreamStart, miniStreamSectors);
			writeChain(fatBlock, miniFatStart, miniFatSectors);
		}

		for (int n = 0; n < fatSectors; ++n) {
			fatBlock.writeIntLittleEndian(-3);
		}

		writeChain(fatBlock, dirStart, dirSectors);
		if (fatBlock.size() % sectorSize != 0) {
			for (int n = fatBlock.size() % sectorSize; n < sectorSize; ++n) {
				fatBlock.writeRawByte((byte) -1);
			}
		}

		access.write(position, fatBlock.getBuffer(), 0, fatBlock.size());
		long dirPosition = position + fatBlock.size();
		SerialBuffer dirBlock = new SerialBuffer(sectorSize * dirSectors);
		int totalStreamSize = 0;

		for (int n = 0; n < directory.size(); ++n) {
			DirectoryEntry entry = (DirectoryEntry) directory.get(n);
			if (entry != rootEntry) {
				if (entry.size >= miniStreamCutoff) {
					totalStreamSize += countSectors(entry.size) * sectorSize;
				} else {
					totalStreamSize += countMiniSectors(entry.size) * miniSectorSize;
				}
			}
		}

		DirectoryEntry root;
		if (directory.size() >= DirectoryEntry.STANDARD_NAMES.length) {
			root = new DirectoryEntry(getEntry(0));
			root.startSector = miniFatStart;
		} else {
			root = new DirectoryEntry(miniFatStart, "Root Entry", (byte) 5, (byte) 0);
			root.child = 1;
		}

		root.startSector = miniStreamStart;
		root.size = totalStreamSize;
		dirBlock.write(root.serialize(workbook));
		int bigStart = difatSectors;
		int miniStart = 0;

		for (int n = 0; n < directory.size(); ++n) {
			DirectoryEntry entry = (DirectoryEntry) directory.get(n);
			if (entry != rootEntry) {
				DirectoryEntry clone = new DirectoryEntry(entry);
				clone.startSector = entry.size >= miniStreamCutoff ? bigStart : miniStart;
				dirBlock.write(clone.serialize(workbook));
				if (entry.size >= miniStreamCutoff) {
					bigStart += countSectors(entry.size);
				} else {
					miniStart += countMiniSectors(entry.size);
				}
			}
		}

		access.write(dirPosition, dirBlock.getBuffer(), 0, dirBlock.size());
		long endPosition = dirPosition + dirBlock.size();
		outputBuffer = null;
		workbookEntry.entryStream = null;
	}

	private int writeEntry(DirectoryEntry entry, 
		FileAccess access, long offset) throws SQLException {
		int written = 0;
		SectorMap entryStream = getEntryStream(entry);
		if (entryStream != null) {
			byte[] data = new byte[sectorSize * 8];
			int bytesRead;

			for (; written < entryStream.getLength(); written += bytesRead) {
				bytesRead = readStream(written, data, 0, data.length, entryStream);
				access.write(offset + written, data, 0, bytesRead);
			}
		}

		// pad to a whole sector or mini sector
		int blockSize = written >= miniStreamCutoff ? sectorSize : miniSectorSize;
		int fillerSize = (written + blockSize - 1) / blockSize * blockSize - written;
		if (fillerSize > 0) {
			byte[] filler = new byte[fillerSize];
			access.write(offset + written, filler);
			written += filler.length;
		}

		return written;
	}

	private void writeChain(SerialBuffer buf,
		int startSector, int nSectors) {
		int sect = startSector + 1;
		int count;

		for (int nSecLeft = nSectors - 1; nSecLeft > 0; nSecLeft -= count) {
			count = (sectorSize - buf.size() % sectorSize) / 4;
			if (count > nSecLeft) {
				count = nSecLeft;
			}

			for (int j = 0; j < count; ++j) {
				buf.writeIntLittleEndian(sect);
				++sect;
			}
		}

		buf.writeIntLittleEndian(-2);
	}

	protected SheetBase findTable(String name,
		String namespace) throws SQLException {
		return workbook.getRecordByName(name, namespace);
	}

	protected String[] listNames(String namespace) {
		return workbook.listNames(namespace);
	}

	protected SheetBase createTable(int index, String name) throws SQLException {
		return workbook.createTable(index, name);
	}

	protected SheetBase getRecordById(int id,
		String namespace) throws SQLException {
		return workbook.getRecordById(id, namespace);
	}

	protected void removeTable(SheetBase r) throws SQLException {
		workbook.removeRecord(r);
	}

	protected void renameTable(SheetBase r, 
		String name) throws SQLException {
		((ExcelSheet) r).setSheetName(name);
	}
}
