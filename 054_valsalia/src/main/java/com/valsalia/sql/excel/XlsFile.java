package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.io.FileFactory;
import com.valsalia.io.FileOptions;
import com.valsalia.io.VirtualFile;
import com.valsalia.io.RandomFile;

import java.sql.SQLException;

/**
 * A file object.
 */
class XlsFile
{
    /**
     * OLE header.
     */
    protected static final byte[] OLE_SIGNATURE = new byte[] {(byte)0xD0, (byte)0xCF, (byte)0x11, (byte)0xE0, (byte)0xA1, (byte)0xB1, (byte)0x1A, (byte)0xE1};

    /**
     * Sector allocation table.
     */
    private int[] fat;
    /**
     * Short Sector allocation table.
     */
    private int[] miniFat;
    private ObjectList entries;
    private DirectoryEntry workbookEntry;
    private BiffWorkbook biffWorkbook;
    private RandomFile file;
    private ByteArrayBuffer miniStreamBuffer;


    private static final int SECTOR_SIZE = 512, MINI_SECTOR_SIZE = 64, MINI_STREAM_CUTOFF = 4096;
    private static final int SIGNATURE_LENGTH = 8;
    private static final int MAX_HEADER_DIFAT = 109;
    private static final int INTS_PER_SECTOR = 128;
    private static final int
            FREE_SECTOR = 0xFFFFFFFF, END_OF_CHAIN = 0xFFFFFFFE,
            DIFAT_SECTOR = 0xFFFFFFFD, FAT_SECTOR = 0xFFFFFFFC;

    private boolean dirty = false;

    private DirectoryEntry getEntry(int index)
    {
        return index >= 0 ? (DirectoryEntry) entries.get(index) : null;
    }

    private int findEntry(String name)
    {
        return findEntry(name, workbookEntry);
    }

    private int findEntry(String name, DirectoryEntry start)
    {
        int index = start == null ? -1 : start.childSid;

        if (index >= 0) {
            DirectoryEntry current = getEntry(index);
            if (current.name.equalsIgnoreCase(name)) return index;

            // search the left siblings first, then the right ones
            DirectoryEntry running = current;
            while ((index = running.leftSibling) != -1) {
                running = getEntry(index);
                if (running.name.equalsIgnoreCase(name))
                    return index;
            }

            running = current;
            while ((index = running.rightSibling) != -1) {
                running = getEntry(index);
                if (running.name.equalsIgnoreCase(name))
                    return index;
            }
            return findEntry(name, current);

        } else {
            for (int i = 0; i < entries.size(); i++) {
                if (((DirectoryEntry) entries.get(i)).name.equalsIgnoreCase(name))
                    return i;
            }
            return index;
        }
    }

    protected BiffWorkbook getBiffWorkbook()
    {
        return biffWorkbook;
    }

    protected synchronized boolean isAvailable(int length) throws SQLException
    {
        if (file != null)
            return file.checkAccess(length);
        else
            return true;
    }

    protected SegmentList getWorkbookStream() throws SQLException
    {
        return getStream(workbookEntry);
    }

    private synchronized SegmentList getStream(DirectoryEntry entry) throws SQLException
    {
        if (entry.stream == null) {
            entry.stream = new SegmentList();

            if (file != null) {
                if (entry != workbookEntry && entry.streamSize < MINI_STREAM_CUTOFF)
                    addMiniChain(entry.stream, file, entry.startSector);
                else
                    addChain(entry.stream, file, entry.startSector, fat);
            } else {
                if (entry == workbookEntry) {
                    miniStreamBuffer = new ByteArrayBuffer(16384);

                    try {
                        biffWorkbook.writeTo(miniStreamBuffer);
                    } catch (SQLException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw SQLState.SQLException("Failed to output excel file", e, 393216);
                    }

                    entry.stream.addRun(0, miniStreamBuffer.size());
                }
            }
        }
        return entry.stream;
    }

    protected synchronized int readStream(int offset, byte[] buffer, int start, int length, SegmentList segments) throws SQLException
    {
        int result = -1;
        if (file != null) {
            result = segments.readBytes(offset, buffer, start, length, file);
        } else {
            if (segments.getSize() > offset) {
                result = length;
                if (segments.getSize() < offset + length)
                    result = segments.getSize() - offset;
                ByteArrays.copy(miniStreamBuffer.getBuffer(), offset, buffer, start, result);
            }
        }
        return result;
    }


    protected void finalize() throws SQLException
    {
        close();
    }

    protected void close() throws SQLException
    {
        if (file != null) {
            try {
                file.close();
            } finally {
                file = null;
            }
        }
        if (miniStreamBuffer != null) {
            try {
                miniStreamBuffer.release();
            } finally {
                miniStreamBuffer = null;
            }
        }
        biffWorkbook = null;
    }


    protected void load(RandomFile file, String fileName) throws SQLException
    {
        close();
        this.file = file;

        byte[] bData = new byte[SECTOR_SIZE];

        if (this.file.read(0L, bData) != bData.length)
            throw SQLState.SQLException("An invalid Excel XLS file", 786689);

        if (ByteArrays.compare(OLE_SIGNATURE, bData, 0, SIGNATURE_LENGTH) != 0)
            throw SQLState.SQLException("An invalid (or older version) Excel XLS file", 786689);


        int sectorCountInSAT = LittleEndian.read(bData, 44, 4);
        int directoryStarts = LittleEndian.read(bData, 48, 4);
        int firstSectorInSSAT = LittleEndian.read(bData, 60, 4);
        LittleEndian.read(bData, 64, 4);

        int firstSectorInMSAT = LittleEndian.read(bData, 68, 4);
        int sectorCountInMSAT = LittleEndian.read(bData, 72, 4);

        if (sectorCountInSAT < 0 || (long) sectorCountInSAT * SECTOR_SIZE > this.file.length())
            throw SQLState.SQLException("An invalid Excel XLS file", 786689);

        // Reads at most 109 sectors numbers of the FAT from the header, which is the maximum number without using the DIFAT
        int remainingFatSectors = sectorCountInSAT;
        int headerSectors = (remainingFatSectors < MAX_HEADER_DIFAT ? remainingFatSectors : MAX_HEADER_DIFAT);

        int[] sectorLocations = new int[remainingFatSectors];
        int fatOffset = 76;
        int index = 0; // index of the FAT
        int physicalCount = 0; // index of the physical sector locations
        int offset = fatOffset;

        while (physicalCount < headerSectors) {
            sectorLocations[index++] = LittleEndian.read(bData, offset, 4);
            physicalCount++;
            offset += 4;
        }


        // Reads the remaining FAT sector locations from the DIFAT
        byte[] bSector = new byte[4];
        for (int i = 0; i < sectorCountInMSAT && index < remainingFatSectors; i++) {
            int sectors = (remainingFatSectors - index < INTS_PER_SECTOR - 1
                    ? remainingFatSectors - index : INTS_PER_SECTOR - 1);
            int sectorOffset = checkedSectorOffset(firstSectorInMSAT);

            for (int j = 0; j < sectors; j++) {
                this.file.readAt(sectorOffset, bSector, 0, 4);
                sectorLocations[index++] = LittleEndian.read(bSector, 0, 4);
                sectorOffset += 4;
            }

            // Gets the next sector of the DIFAT if any
            if (index < remainingFatSectors) {
                this.file.readAt(sectorOffset, bSector, 0, 4);
                firstSectorInMSAT = LittleEndian.read(bSector, 0, 4);
            }
        }

        fat = new int[remainingFatSectors * (SECTOR_SIZE / 4)];

        int entryOffset = 0;
        index = 0;
        // Reads the FAT from the sectors
        while (index < remainingFatSectors) {
            if (sectorLocations[index] >= 0) {
                int sectorOffset = checkedSectorOffset(sectorLocations[index]);

                for (int j = 0; j < (SECTOR_SIZE / 4); j++) {
                    this.file.readAt(sectorOffset, bSector, 0, 4);
                    int value = LittleEndian.read(bSector, 0, 4);

                    if (value == entryOffset) {
                        throw SQLState.SQLException("A corrupted data", 139264);
                    }

                    fat[entryOffset++] = LittleEndian.read(bSector, 0, 4);
                    sectorOffset += 4;
                }
            }
            index++;
        }


        IntList miniSat = new IntList((SECTOR_SIZE / 4));

        // Reads the mini FAT, which is a chained list of sectors
        if (firstSectorInSSAT != FREE_SECTOR) {
            int sectorLocation = firstSectorInSSAT;
            int steps = 0;

            while (sectorLocation != END_OF_CHAIN) {
                checkChainIndex(fat, sectorLocation, ++steps);
                int sectorOffset = checkedSectorOffset(sectorLocation);
                for (int j = 0; j < (SECTOR_SIZE / 4); j++) {
                    this.file.readAt(sectorOffset, bSector, 0, 4);
                    int value = LittleEndian.read(bSector, 0, 4);

                    if (value == miniSat.size()) {
                        throw SQLState.SQLException("A corrupted data", 139264);
                    }

                    miniSat.add(value);
                    sectorOffset += 4;
                }
                sectorLocation = fat[sectorLocation];
            }
        }
        this.miniFat = miniSat.toArray();

        ByteArrayBuffer dirStream = readChain(this.file, directoryStarts, fat);

        entries = new ObjectList();
        workbookEntry = null;
        for (int i = 0; i < dirStream.size(); i += 128) {
            DirectoryEntry current = new DirectoryEntry(dirStream, i);

            if (current.name.length() == 0) {
                if (current.type == 5)
                    current.name = "Root Entry";
                else {
                    if (current.streamSize != 0)
                        throw SQLState.SQLException("An non-empty directory entry hasn't associated name.", 139264);
                }
            }
            entries.add(current);

            if (workbookEntry == null || current.name.equalsIgnoreCase("Root Entry"))
                workbookEntry = current;
        }

        workbookEntry = getEntry(findEntry("Workbook"));
        if (workbookEntry == null) {
            workbookEntry = getEntry(findEntry("Book"));
            if (workbookEntry != null) workbookEntry.name = "Workbook";
        }
        if (workbookEntry == null)
            throw SQLState.SQLException("Failed to find work book.", 139264);

        if (workbookEntry.startSector == 0) {
            index = findEntry("Workbook");
            while (index > 0 && workbookEntry.startSector == 0) {
                DirectoryEntry previous = (DirectoryEntry) entries.get(--index);
                if (previous.streamSize == 0) break;

                if (previous.startSector > 0 && previous.streamSize >= workbookEntry.streamSize)
                    workbookEntry.startSector = previous.startSector;
            }
            if (workbookEntry.startSector < 0)
                throw SQLState.SQLException("Failed to seek work book.", 139264);
        }

        ensureSystemEntries();

        biffWorkbook = new BiffWorkbook(fileName);
        biffWorkbook.load(this, getWorkbookStream());
    }

    private void ensureSystemEntries() throws SQLException
    {
        for (int i = 0; i < DirectoryEntry.RESERVED_NAMES.length; i++) {
            int currentIndex = findEntry(DirectoryEntry.RESERVED_NAMES[i]);

            if (currentIndex != i) {
                // adjust reference
                for (int j = 0; j < entries.size(); j++) {
                    DirectoryEntry theEntry = (DirectoryEntry)entries.get(j);
                    theEntry.leftSibling = shiftIndex(theEntry.leftSibling, currentIndex, i);
                    theEntry.rightSibling = shiftIndex(theEntry.rightSibling, currentIndex, i);
                    theEntry.childSid = shiftIndex(theEntry.childSid, currentIndex, i);
                }

                DirectoryEntry freshEntry;
                if (currentIndex >= 0) {
                    freshEntry = (DirectoryEntry)entries.remove(currentIndex);

                } else {
                    switch(i) {
                        case 0:
                            freshEntry = new DirectoryEntry(END_OF_CHAIN, "Root Entry", (byte)5, (byte)0);
                            freshEntry.childSid = 1;
                            break;

                        case 1:
                            freshEntry = new DirectoryEntry(0, "Workbook", (byte)2, (byte)0);
                            freshEntry.streamSize = MINI_STREAM_CUTOFF;
                            freshEntry.leftSibling = 3;
                            break;

                        case 2:
                            freshEntry = new DirectoryEntry(8, "\u0005SummaryInformation", (byte)2, (byte)0);
                            freshEntry.streamSize = MINI_STREAM_CUTOFF;
                            freshEntry.leftSibling = 1;
                            freshEntry.rightSibling = 3;
                            break;

                        case 3:
                            freshEntry = new DirectoryEntry(16, "\u0005DocumentSummaryInformation", (byte)2, (byte)0);
                            freshEntry.streamSize = MINI_STREAM_CUTOFF;
                            break;

                        default:
                            throw SQLState.SQLException("Failed to find entry " + DirectoryEntry.RESERVED_NAMES[i], 139264);
                    }
                }
                entries.insert(i, freshEntry);
            }
        }
    }

    private int shiftIndex(int reference, int from, int to)
    {
        if (reference < 0 || from == to)
            return reference;
        if (reference == from)
            return to;
        if (from < 0 || from > to) {
            if (reference >= to && reference < (from < 0 ? entries.size() : from))
                reference++;
        } else if (reference > from && reference <= to)
            reference--;
        return reference;
    }

    /**
     * Create an empty excel book
     */
    /**
     * Creates an empty workbook of the given BIFF format (0x500 BIFF5, 0x600 BIFF8) with no
     * sheets; its tables are added as sheets.
     */
    protected void initialize(int format, String fileType) throws SQLException
    {
        initNew(0, null);
        biffWorkbook.biffVersion = format == 0x500 ? 5 : 8;
    }

    /** Readies a new workbook for save, which writes only a changed one. */
    protected void prepare()
    {
        markDirty();
    }

    protected void initNew(int sheetAmount, String fileName) throws SQLException
    {
        entries = new ObjectList();
        workbookEntry = null;
        ensureSystemEntries();

        workbookEntry = getEntry(findEntry("Workbook"));
        biffWorkbook = new BiffWorkbook(fileName);
        biffWorkbook.createSheets(sheetAmount);
    }

    private static final int sectorOffset(int index)
    {
        return (index + 1) * SECTOR_SIZE;
    }

    private static int checkedSectorOffset(int index) throws SQLException
    {
        if (index < 0 || index >= Integer.MAX_VALUE / SECTOR_SIZE)
            throw SQLState.SQLException("A corrupted data", 139264);
        return sectorOffset(index);
    }

    private static void checkChainIndex(int[] table, int index, int steps) throws SQLException
    {
        if (index < 0 || index >= table.length || steps > table.length)
            throw SQLState.SQLException("A corrupted data", 139264);
    }

    protected ByteArrayBuffer readEntryData(DirectoryEntry entry, RandomFile file) throws SQLException
    {
        if (entry != workbookEntry && entry.streamSize < MINI_STREAM_CUTOFF) {
            return readMiniChain(file, entry.startSector);
        } else
            return readChain(file, entry.startSector, fat);
    }

    private static final ByteArrayBuffer readChain(RandomFile file, int startIndex, int[] sat) throws SQLException
    {
        ByteArrayBuffer chain = new ByteArrayBuffer(SECTOR_SIZE);
        byte[] bSector = new byte[SECTOR_SIZE];
        int steps = 0;

        while (startIndex != END_OF_CHAIN) {
            checkChainIndex(sat, startIndex, ++steps);
            long sectorOffset = checkedSectorOffset(startIndex);

            if (file.read(sectorOffset, bSector) != SECTOR_SIZE)
                throw SQLState.SQLException("A corrupted data", 139264);
            chain.write(bSector);
            startIndex = sat[startIndex];
        }


        return chain;
    }

    private ByteArrayBuffer readMiniChain(RandomFile file, int startIndex) throws SQLException
    {
        ByteArrayBuffer stream = readChain(file, getEntry(0).startSector, fat);

        ByteArrayBuffer chain = new ByteArrayBuffer(SECTOR_SIZE);
        int steps = 0;
        while (startIndex != END_OF_CHAIN) {
            checkChainIndex(miniFat, startIndex, ++steps);
            chain.append(stream, startIndex * MINI_SECTOR_SIZE, MINI_SECTOR_SIZE);
            startIndex = miniFat[startIndex];
        }
        return chain;
    }

    /**
     * Gets runs from file to form a stream
     */
    private static final void addChain(SegmentList stream, RandomFile file, int startIndex, int[] sat) throws SQLException
    {
        int steps = 0;
        while (startIndex != END_OF_CHAIN) {
            checkChainIndex(sat, startIndex, ++steps);
            long offset = checkedSectorOffset(startIndex);
            if (file.length() < offset + SECTOR_SIZE)
                throw SQLState.SQLException("A corrupted data", 139264);
            stream.addRun(offset, SECTOR_SIZE);
            startIndex = sat[startIndex];
        }
    }

    private void addMiniChain(SegmentList chain, RandomFile file, int startIndex) throws SQLException
    {
        SegmentList wholeStream = new SegmentList();
        addChain(wholeStream, file, getEntry(0).startSector, fat);

        ByteArrayBuffer miniSectors = new ByteArrayBuffer(SECTOR_SIZE);
        int steps = 0;
        while (startIndex != END_OF_CHAIN) {
            checkChainIndex(miniFat, startIndex, ++steps);
            chain.copyRange(wholeStream, startIndex * MINI_SECTOR_SIZE, MINI_SECTOR_SIZE);
            startIndex = miniFat[startIndex];
        }
    }

    private int sectorsFor(int size)
    {
        int result = size / SECTOR_SIZE;
        if (size % SECTOR_SIZE > 0)
            result++;
        return result;
    }

    private int miniSectorsFor(int size)
    {
        int result = size / MINI_SECTOR_SIZE;
        if (size % MINI_SECTOR_SIZE > 0)
            result++;
        return result;
    }

    protected void markDirty()
    {
        dirty = true;
    }

    protected void save(VirtualFile outFile) throws SQLException
    {
        if (dirty) {
            dirty = false;
            if (file != null) {
                // copy to backup file then write
                RandomFile bakFile = FileFactory.open(outFile.withExtension("BAK"), 1, 4096, new FileOptions(0x0, null, null, null));
                try {
                    bakFile.copyFrom(0L, file);
                    workbookEntry.stream = null;

                    RandomFile oldFile = this.file;
                    this.file = null;
                    try {
                        oldFile.checkAccess(1);

                        writeFile(oldFile);
                    } finally {
                        oldFile.close();
                    }
                } finally {
                    bakFile.close();
                }
            } else {
                RandomFile newFile = FileFactory.open(outFile, 1, 4096, new FileOptions(0x0, null, null, null));

                try {
                    writeFile(newFile);
                } finally {
                    newFile.close();
                }
            }
        }
    }

    /**
     * Writes the file
     */
    private void writeFile(RandomFile file) throws SQLException
    {
        // Gets the chain length of the big and small block data
        int bigBlocks = 0, miniBlocks = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (i == 0 || i == 1) continue;
            if (i == 2 || i == 3) {
                bigBlocks += 8;
                continue;
            }

            SegmentList currentChain = getStream((DirectoryEntry) entries.get(i));

            if (currentChain.getSize() >= MINI_STREAM_CUTOFF)
                bigBlocks += sectorsFor(currentChain.getSize());
            else
                miniBlocks += miniSectorsFor(currentChain.getSize());
        }
        int miniSatLength = sectorsFor(miniBlocks * 4);
        int miniStreamSize = sectorsFor(miniBlocks * MINI_SECTOR_SIZE);

        // Gets the size of all the entries
        int entrySize = sectorsFor(128 * entries.size());

        int bookSize = getWorkbookStream().getSize();
        int minWorkbookSize = sectorsFor(MINI_STREAM_CUTOFF);
        int sizeInSectors = sectorsFor(bookSize);
        sizeInSectors = (sizeInSectors < minWorkbookSize ? minWorkbookSize : sizeInSectors);

        // Computes the sector counts
        int sectorCount = sizeInSectors + bigBlocks + miniStreamSize + miniSatLength + entrySize;
        int DIFATCount = 0;
        // Estimates the number of SAT sectors, which also have to be listed in the SAT
        int numInfoArray = (int) Math.ceil(((double)sectorCount + 1) / INTS_PER_SECTOR);

        int sectorCounISAT = (int) Math.ceil(((double)(sectorCount + numInfoArray)) / INTS_PER_SECTOR);
        int totalSectors = sectorCount + sectorCounISAT;
        int firstSectorInDIFAT = END_OF_CHAIN;

        if (sectorCounISAT > MAX_HEADER_DIFAT - 1) {
            firstSectorInDIFAT = 0;
            DIFATCount = (int) Math.ceil(((double)(sectorCounISAT - MAX_HEADER_DIFAT + 1)) / (INTS_PER_SECTOR - 1));
            sectorCounISAT = (int) Math.ceil(((double)(sectorCount + DIFATCount + sectorCounISAT)) / INTS_PER_SECTOR);
            totalSectors = sectorCount + DIFATCount + sectorCounISAT;
        }

        // Finds the start indices for things
        int startIndex = DIFATCount;
        int firstSectorInSSAT = END_OF_CHAIN;
        int firstSectorInMSAT = END_OF_CHAIN;

        int firstSectorInStorage;
        if (miniStreamSize != 0) {
            firstSectorInSSAT = startIndex + sizeInSectors + bigBlocks;
            firstSectorInMSAT = firstSectorInSSAT + miniStreamSize;
            firstSectorInStorage = firstSectorInMSAT + miniSatLength;
        }
        else {
            firstSectorInStorage = startIndex + sizeInSectors + bigBlocks;
        }
        int firstSectorInSAT = firstSectorInStorage + sectorCounISAT;

        // Creates the compound file header
        byte[] header = new byte[SECTOR_SIZE];

        ByteArrays.copy(OLE_SIGNATURE, header, 0);
        // Minor version
        header[24] = 62;
        // Major version
        header[26] = 3;
        // Byte order
        header[28] = (byte)0xFE;
        header[29] = (byte)0xFF;
        // Sector shift (little-endian)
        header[30] = 9;
        // Mini sector shift
        header[32] = 6;
        // Cutoff
        header[57] = (byte)0x10;

        LittleEndian.write(sectorCounISAT, header, 44, 4);
        LittleEndian.write(firstSectorInSAT, header, 48, 4);
        LittleEndian.write(firstSectorInMSAT, header, 60, 4);
        LittleEndian.write(miniSatLength, header, 64, 4);
        LittleEndian.write(firstSectorInDIFAT, header, 68, 4);
        LittleEndian.write(DIFATCount, header, 72, 4);

        int sectorLocationCount = (sectorCounISAT < MAX_HEADER_DIFAT
                ? sectorCounISAT : MAX_HEADER_DIFAT);
        int fatOffset = 76;
        int index = 0;
        int masterTableIndex = firstSectorInStorage;
        while (index < sectorLocationCount) {
            LittleEndian.write(masterTableIndex, header, fatOffset, 4);
            index++;
            masterTableIndex++;
            fatOffset += 4;
        }

        // Writes the remaining areas of the header, which is marked as unused
        for (int pos = fatOffset; pos < SECTOR_SIZE; pos++)
            header[pos] = (byte)0xFF;

        // Writes the header
        int startOffset = 0;
        file.writeBytes(startOffset, header);
        startOffset += header.length;

        // Fills in the DIFAT, if necessary
        if (DIFATCount > 0) {
            byte[] bSector = new byte[DIFATCount * SECTOR_SIZE];

            fatOffset = 0;

            for (int i = 0; i < DIFATCount; i++) {
                int sectors = (sectorCounISAT - index < SECTOR_SIZE / 4 - 1
                        ? sectorCounISAT - index : SECTOR_SIZE / 4 - 1);

                // Writes the sector values
                for (int j = 0; j < sectors; j++) {
                    LittleEndian.write(masterTableIndex, bSector, fatOffset, 4);
                    index++;
                    masterTableIndex++;
                    fatOffset += 4;
                }

                // Writes the offset to the next sector
                int nextSector = (index == sectorCounISAT ? END_OF_CHAIN : i + 1);
                LittleEndian.write(nextSector, bSector, fatOffset, 4);
                fatOffset += 4;
            }

            // Sets the remaining bytes to 0xFF
            for (int pos = fatOffset; pos < bSector.length; pos++)
                bSector[pos] = (byte)0xFF;

            // Writes the data
            file.writeBytes(startOffset, bSector);
            startOffset += bSector.length;
        }

        // Writes the big data blocks
        startOffset += writeStream(getWorkbookStream(), sizeInSectors * SECTOR_SIZE, file, startOffset);


        DirectoryEntry infoEntry = getEntry(findEntry("\u0005SummaryInformation"));
        startOffset += writeStream(getStream(infoEntry), MINI_STREAM_CUTOFF, file, startOffset);

        infoEntry = getEntry(findEntry("\u0005DocumentSummaryInformation"));
        startOffset += writeStream(getStream(infoEntry), MINI_STREAM_CUTOFF, file, startOffset);

        // Writes the remaining big streams
        for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
            DirectoryEntry theEntry = (DirectoryEntry) entries.get(i);
            SegmentList stream = getStream(theEntry);

            if (stream.getSize() >= MINI_STREAM_CUTOFF) {
                int length = sectorsFor(stream.getSize()) * SECTOR_SIZE;
                startOffset += writeStream(getStream(theEntry), length, file, startOffset);
            }
        }


        // Writes the small data blocks
        if (miniStreamSize > 0) {
            for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
                DirectoryEntry theEntry = (DirectoryEntry) entries.get(i);

                SegmentList stream = getStream(theEntry);

                if (stream.getSize() < MINI_STREAM_CUTOFF) {
                    int smallSectorCount = miniSectorsFor(stream.getSize()) * MINI_SECTOR_SIZE;
                    startOffset += writeStream(getStream(theEntry), smallSectorCount, file, startOffset);
                }
            }
            startOffset += writeStream(null, miniStreamSize * SECTOR_SIZE - miniBlocks * MINI_SECTOR_SIZE, file, startOffset);
        }

        // create the mini chain index(mini fat) and write it
        if (miniSatLength > 0) {
            masterTableIndex = 1;
            byte[] miniSectorIndeies = new byte[miniSatLength * SECTOR_SIZE];

            fatOffset = 0;
            for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
                DirectoryEntry current = (DirectoryEntry) entries.get(i);

                SegmentList stream = getStream(current);
                if (stream.getSize() < MINI_STREAM_CUTOFF && stream.getSize() > 0) {
                    int sectors = miniSectorsFor(stream.getSize());
                    // Writes sector values
                    for (int j = 0; j < sectors - 1; j++) {
                        LittleEndian.write(masterTableIndex, miniSectorIndeies, fatOffset, 4);
                        fatOffset += 4;
                        masterTableIndex++;
                    }
                    // write end of chain
                    LittleEndian.write(END_OF_CHAIN, miniSectorIndeies, fatOffset, 4);
                    fatOffset += 4;
                    masterTableIndex++;
                }
            }

            file.writeBytes(startOffset, miniSectorIndeies);
            startOffset += miniSectorIndeies.length;
        }

        // Builds the SAT table in a buffer, chain by chain
        ByteArrayBuffer satBuf = new ByteArrayBuffer(SECTOR_SIZE);


        // Marks the DIFAT sectors
        for (int i = 0; i < DIFATCount; i++)
            satBuf.writeInt(DIFAT_SECTOR);

        // Writes the workbook chain
        int parentSector = startIndex;
        writeChain(satBuf, parentSector, sizeInSectors);

        // Writes the summary info
        parentSector += sizeInSectors;

        for (int i = 0; i < 7; i++) satBuf.writeInt(parentSector + i + 1);
        satBuf.writeInt(END_OF_CHAIN);
        for (int i = 8; i < 15; i++) satBuf.writeInt(parentSector + i + 1);
        satBuf.writeInt(END_OF_CHAIN);
        parentSector = startIndex + sizeInSectors + 16;

        // Writes the remaining big streams
        for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
            DirectoryEntry theEntry = (DirectoryEntry) entries.get(i);
            if (getStream(theEntry).getSize() >= MINI_STREAM_CUTOFF) {
                int ParentSectorLen = sectorsFor(getStream(theEntry).getSize());
                writeChain(satBuf, parentSector, ParentSectorLen);
                parentSector += ParentSectorLen;
            }
        }

        if (firstSectorInSSAT != END_OF_CHAIN) {
            // Writes the mini data block SATs
            writeChain(satBuf, firstSectorInSSAT, miniStreamSize);
            writeChain(satBuf, firstSectorInMSAT, miniSatLength);
        }

        // Marks the SAT sectors
        for (int i = 0; i < sectorCounISAT; i++)
            satBuf.writeInt(FAT_SECTOR);

        // Writes the directory SATs
        writeChain(satBuf, firstSectorInSAT, entrySize);

        int padding;
        // Writes the SAT
        if (satBuf.size() % SECTOR_SIZE != 0) {
            padding = satBuf.size() % SECTOR_SIZE;
            for (int i = padding; i < SECTOR_SIZE; i++)
                satBuf.writeByte((byte)0xFF);
        }
        file.write(startOffset, satBuf.getBuffer(), 0, satBuf.size());
        startOffset += satBuf.size();

        // Writes the entries
        ByteArrayBuffer directoryBuffer = new ByteArrayBuffer(SECTOR_SIZE * entrySize);

        // Writes the root entry
        int dataSize = 0;
        for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
            DirectoryEntry current = (DirectoryEntry) entries.get(i);
            if (current.type == 1) continue;

            if (current.streamSize >= MINI_STREAM_CUTOFF)
                dataSize += sectorsFor(current.streamSize) * SECTOR_SIZE;
            else
                dataSize += miniSectorsFor(current.streamSize) * MINI_SECTOR_SIZE;
        }
        if (dataSize > 0) {
            dataSize += sizeInSectors * SECTOR_SIZE;
            dataSize += sectorsFor(MINI_STREAM_CUTOFF) * SECTOR_SIZE;
            dataSize += sectorsFor(MINI_STREAM_CUTOFF) * SECTOR_SIZE;
        }

        DirectoryEntry root;
        if (entries.size() >= DirectoryEntry.RESERVED_NAMES.length) {
            root = new DirectoryEntry(getEntry(0));
            root.startSector = firstSectorInSSAT;
        } else {
            root = new DirectoryEntry(firstSectorInSSAT, "Root Entry",
                    (byte)5, (byte) 0);
            root.childSid = 1;
        }
        root.streamSize = dataSize;
        directoryBuffer.write(root.serialize(biffWorkbook));

        // Writes the Workbook Entry
        DirectoryEntry workbook;

        if (entries.size() >= DirectoryEntry.RESERVED_NAMES.length) {
            workbook = new DirectoryEntry(getEntry(1));
            workbook.startSector = startIndex;
        } else {
            workbook = new DirectoryEntry(startIndex,
                    "Workbook",
                    (byte)2, (byte) 0);
            workbook.leftSibling = 3;
        }
        workbook.streamSize = sizeInSectors * SECTOR_SIZE;
        directoryBuffer.write(workbook.serialize(biffWorkbook));

        // Writes the System Entries
        DirectoryEntry summary;

        if (entries.size() >= DirectoryEntry.RESERVED_NAMES.length) {
            summary = new DirectoryEntry(getEntry(2));
            summary.startSector = startIndex + sizeInSectors;
        } else {
            summary = new DirectoryEntry(startIndex + sizeInSectors, "\u0005SummaryInformation",
                    (byte) 2, (byte) 0);
            summary.leftSibling = 1;
            summary.rightSibling = 3;
        }

        summary.streamSize = MINI_STREAM_CUTOFF;
        directoryBuffer.write(summary.serialize(biffWorkbook));

        if (entries.size() >= DirectoryEntry.RESERVED_NAMES.length) {
            summary = new DirectoryEntry(getEntry(3));
            summary.startSector = startIndex + sizeInSectors + 1 + 7;
        } else {
            summary = new DirectoryEntry(startIndex + sizeInSectors + 1 + 7, "\u0005DocumentSummaryInformation",
                    (byte) 2, (byte) 0);
        }
        summary.streamSize = MINI_STREAM_CUTOFF;
        directoryBuffer.write(summary.serialize(biffWorkbook));

        // Write the rest of the entries
        startIndex += sizeInSectors + 1 + 7 + 1 + 7;

        int miniStartIndex = 0;

        for (int i = DirectoryEntry.RESERVED_NAMES.length; i < entries.size(); i++) {
            DirectoryEntry original = (DirectoryEntry) (entries.get(i));
            DirectoryEntry theEntry = new DirectoryEntry(original);

            theEntry.startSector = (getStream(original).getSize() >= MINI_STREAM_CUTOFF ? startIndex : miniStartIndex);
            directoryBuffer.write(theEntry.serialize(biffWorkbook));

            if (getStream(original).getSize() >= MINI_STREAM_CUTOFF)
                startIndex += sectorsFor(getStream(original).getSize());
            else
                miniStartIndex += miniSectorsFor(getStream(original).getSize());
        }
        file.write(startOffset, directoryBuffer.getBuffer(), 0, directoryBuffer.size());
        startOffset += directoryBuffer.size();
    }

    /**
     * Writes a stream to file
     */
    private int writeStream(SegmentList chain, int sectorSize, RandomFile file, int startOffset) throws SQLException
    {
        int result = 0;
        if (chain != null) {

            byte[] buffer = new byte[4096];
            int iResult;

            // copies the sectors
            while (result < chain.getSize()) {
                iResult = readStream(result, buffer, 0, buffer.length, chain);
                file.write(startOffset + result, buffer, 0, iResult);
                result += iResult;
            }
        }

        // Pads the stream
        if (result < sectorSize) {
            byte[] buffer = new byte[sectorSize - result];
            file.writeBytes(startOffset + result, buffer);
            result += buffer.length;
        }

        return result;
    }

    /**
     * Writes a single chain
     */
    private static void writeChain(ByteArrayBuffer buf, int parentSector, int sectors)
    {
        int nextSector = parentSector + 1;

        for (int i = sectors - 1; i > 0; ) {
            int iInts = (SECTOR_SIZE - buf.size() % SECTOR_SIZE) / 4;

            if (iInts > i) iInts = i;
            for (int j = 0; j < iInts; j++) {
                buf.writeInt(nextSector);
                nextSector++;
            }

            i -= iInts;
        }

        buf.writeInt(END_OF_CHAIN);
    }
}
