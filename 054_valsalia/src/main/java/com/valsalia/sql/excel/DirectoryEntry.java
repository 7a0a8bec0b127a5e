package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class DirectoryEntry {
    static final byte TYPE_STORAGE = 0x01;
    static final byte TYPE_STREAM = 0x02;
    static final byte TYPE_ROOT = 0x05;
    static final byte COLOR_RED = 0x00;
    static final byte COLOR_BLACK = 0x01;
    static final String ROOT_ENTRY_NAME = "Root Entry";
    static final String WORKBOOK_NAME = "Workbook";
    static final String BOOK_NAME = "Book";
    static final String SUMMARY_INFO_NAME = "\u0005SummaryInformation";
    static final String DOC_SUMMARY_INFO_NAME = "\u0005DocumentSummaryInformation";
    static final String[] RESERVED_NAMES = new String[]{ROOT_ENTRY_NAME, WORKBOOK_NAME, SUMMARY_INFO_NAME, DOC_SUMMARY_INFO_NAME};
    static final int ROOT_INDEX = 0;
    static final int WORKBOOK_INDEX = 1;
    static final int SUMMARY_INDEX = 2;
    static final int DOC_SUMMARY_INDEX = 3;
    static final String COMP_OBJ_NAME = "\u0001CompObj";
    String name;
    byte type, color;
    int leftSibling, rightSibling, childSid;
    byte[] clsid = new byte[16];
    int userFlags;
    long createTime, modifyTime;
    int startSector, streamSize;
    SegmentList stream;

    protected DirectoryEntry(ByteArrayBuffer arr, int offset) throws SQLException {
        int nameLength = arr.getInt(offset + 0x40, 2);
        if (nameLength > 64) {
            throw SQLState.SQLException("An invalid directory entry name", 139264);
        }
        if (nameLength > 2) {
            nameLength -= 2;
        }
        this.name = ExcelStrings.utf16BytesToString(arr.getBuffer(), offset, nameLength);
        this.type = arr.byteAt(offset + 0x42);
        this.color = arr.byteAt(offset + 0x43);
        this.leftSibling = arr.getInt(offset + 0x44, 4);
        this.rightSibling = arr.getInt(offset + 0x48, 4);
        this.childSid = arr.getInt(offset + 0x4c, 4);
        ByteArrays.copy(arr.getBuffer(), offset + 0x50, this.clsid, 0, 16);
        this.userFlags = arr.getInt(offset + 0x60, 4);
        this.createTime = arr.getLong(offset + 0x64, 8);
        this.modifyTime = arr.getLong(offset + 0x6c, 8);
        this.startSector = arr.getInt(offset + 0x74, 4);
        this.streamSize = arr.getInt(offset + 0x78, 4);
    }

    protected DirectoryEntry(int startSector, String name, byte type, byte color) {
        this.startSector = startSector;
        this.name = name;
        this.type = type;
        this.color = color;
        this.childSid = -1;
        this.rightSibling = -1;
        this.leftSibling = -1;
    }

    protected DirectoryEntry(DirectoryEntry other) {
        this.name = other.name;
        this.type = other.type;
        this.color = other.color;
        this.leftSibling = other.leftSibling;
        this.rightSibling = other.rightSibling;
        this.childSid = other.childSid;
        ByteArrays.copy(other.clsid, this.clsid, 0);
        this.userFlags = other.userFlags;
        this.createTime = other.createTime;
        this.modifyTime = other.modifyTime;
        this.startSector = other.startSector;
        this.streamSize = other.streamSize;
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        ByteArrayBuffer arr = new ByteArrayBuffer(128);
        String entryName = this.name;
        if (WORKBOOK_NAME.equals(entryName) && ctx.isBiff5()) {
            entryName = BOOK_NAME;
        }
        String written = entryName;
        if (written.length() > 0x1f) {
            written = written.substring(0, 0x1f);
        }
        ExcelStrings.writeUtf16String(arr, written);
        arr.padTo(0x40);
        arr.writeShort((written.length() + 1) * 2);
        arr.writeByte(this.type);
        arr.writeByte(this.color);
        arr.writeInt(this.leftSibling);
        arr.writeInt(this.rightSibling);
        arr.writeInt(this.childSid);
        arr.write(this.clsid);
        arr.writeInt(this.userFlags);
        arr.writeLong(this.createTime);
        arr.writeLong(this.modifyTime);
        arr.writeInt(this.startSector);
        arr.writeInt(this.streamSize);
        arr.padTo(0x80);
        return arr.toByteArray();
    }

}
