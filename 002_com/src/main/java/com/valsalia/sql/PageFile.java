/*
 * Reads and keeps the 512-byte header page of one index and routes key inserts, deletes and
 * searches to the BTreeNode built from it. readHeader decodes the page into fields. claimSlot and
 * setFreeHead change the header in memory and set dirty, and flush writes it back only while
 * dirty. A new node takes the one free page recorded in the header, or else an aligned block added
 * at the end of the file.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.IntList;

import java.sql.SQLException;

/*
 * 索引文件头页类
 * 提供索引的插入、删除和检索等功能
 */
class PageFile extends AbstractIndex {

    public byte[] header; //PageFile 头
    public int pageNumber = 0;
    public int rowCount = 0;
    protected BTreeNode pager = null;
    static final int NO_PAGE = -1; //无页面号

    protected int recordSize = 0;// 索引单条记录的长度,等于keySize+4
    protected int slotCount = 0;

    protected int flags = 0; //PageFile特性标志
    protected int extraFlags = 0;
    private boolean dirty = false;
    private int freeHead = 0; //NO_PAGE 表示没有可复用的页
    private int pageLimit = 0; // PageFile在索引文件中的页面上限

    protected boolean removeKey(Object key, int k, int m, String charset) throws SQLException {
        return pager.delete(serialize(key, m, charset), k);
    }

    protected boolean addKey(Object key, int k, int m, String charset) throws SQLException {
        return pager.insert( serialize(key, m, charset), k);
    }

   public IntList lookup(BinaryValue expr, byte[][] ev) throws SQLException {

        IntList ptLst = new IntList(5);
        pager.scan(ptLst, expr, ev);
        return ptLst;
    }

   public int locate(byte[] data) throws SQLException {
        return pager.lookup(data);
    }

    /**
     * Rounds the file length up to a multiple of align and writes one byte at the last position of
     * the new block to extend the file; for length 1000 and align 512 it writes at 1535 and
     * returns 1024.
     */
    protected synchronized int allocateBlock(int align) throws SQLException {
        // Align new node
        int tmp = (int) indexFile.length();
        if (tmp % align != 0) {
            tmp += align - tmp % align;
        }

        indexFile.writeByte(tmp + align - 1, 0);

        return tmp;
    }

    protected synchronized int claimSlot() throws SQLException {
        int id;

        // With no free page, a fresh keyLength block is added and the new file end is stored at
        // header offset 8; otherwise the free page is handed out and header offset 4 is set to
        // NO_PAGE, so the next call allocates again.
        if (freeHead == NO_PAGE) {
            id = allocateBlock(keyLength);
            pageLimit = id + keyLength;
            ByteCodec.putInt(pageLimit, header, 8, 4);   //header里面写入新的文件长度
            dirty = true;
        } else {
            id = freeHead;
            freeHead = NO_PAGE;
            ByteCodec.putInt(freeHead, header, 4, 4);
            dirty = true;
        }

        return id;
    }

    protected synchronized void setFreeHead(int head) {
        if (freeHead != head) {
            freeHead = head;
            ByteCodec.putInt(freeHead, header, 4, 4);
            dirty = true;
        }
    }

    protected synchronized boolean flush(boolean force) throws SQLException {
        if (dirty) {
            indexFile.writePage(pageNumber, header);
            dirty = false;
            return true;
        }

        return false;

    }

    public void bindRecordPages(RecordPageBuffer nodes) throws SQLException {
        BTreeNode.bulkLoad(pager, nodes, keySize);
        flush(false);
    }

    /**
     * Header layout: row count at 0, free page at 4, page limit at 8, two-byte key size at 12,
     * flag bytes at 14 and 15, key expression text from 16, filter text from 236, two-byte key
     * length at 457.
     */
    protected void readHeader(String charset) throws SQLException {
        header = new byte[512];
        indexFile.readPage(pageNumber, header);

        rowCount = ByteCodec.getInt(header, 0, 4);
        freeHead = ByteCodec.getInt(header, 4, 4);
        pageLimit = ByteCodec.getInt(header, 8, 4);

        keySize = ByteCodec.getInt(header, 12, 2);

        recordSize = keySize + 4;

        flags = header[14];

        // Bit 4 wins over bit 1: flags 5 gives key type 4, flags 1 gives 2, and neither bit gives
        // 1.
        keyType = ((flags & 4) != 0) ? 4 : ((flags & 1) != 0 ? 2 : 1);

        // A stored zero means there is no free page.
        if (freeHead == 0) {
            freeHead = NO_PAGE;
        }

        extraFlags = header[15];

        descendingFlags = new boolean[]{false};
        keyPartSizes = new int[]{keySize};//默认一个字段的索引

        // Both expressions are zero-terminated text; a zero in the first byte leaves the field
        // unset.
        int i = 16;
        while (i < 236 && header[i] != 0) {
            i++;
        }
        if (i > 16) {
            keyExpression = CharsetUtil.decode(header, 16, i - 16, charset);
        }
        if ((flags & 8) != 0) {
            i = 236;
            while (i < 456 && header[i] != 0) {
                i++;
            }
            if (i > 236) {
                filterExpression = CharsetUtil.decode(header, 236, i - 236, charset);
            }
        }
        keyLength = ByteCodec.getInt(header, 457, 2);
        // keyLength 512 with keySize 8 gives recordSize 12 and (512-12)/12 = 41 slots.
        slotCount = (keyLength - 12) / recordSize;

        int fnl = (int) indexFile.length();
        // A zero limit, or one past the file end plus one block, is replaced by the file length.
        if (pageLimit == 0 || pageLimit > fnl + keyLength) {
            pageLimit = fnl;
        }

        
        parseIndexExpression(charset);

        pager = new BTreeNode(this);
    }


        /**
         * readHeader always reads the page again from indexFile; when no header array is passed
         * in, initExpression then runs on the key expression parsed from it.
         */
        protected PageFile(ChunkBuffer db, int pageId, byte[] header, String charset) throws SQLException {
        super(db, true);

        this.pageNumber = pageId;

        setHeaderBytes(header);

        readHeader(charset);

        if (header == null) {
            initExpression(keyExpression);
        }
    }

}
