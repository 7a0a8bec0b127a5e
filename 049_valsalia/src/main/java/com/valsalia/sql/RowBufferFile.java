package com.valsalia.sql;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueConverter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The rows of a large result copied to a temporary file (ResultSetImpl.buildResultCache: 10000
 * rows or more), written from it and the MemoryResultSet that reads them: each row is added
 * serialized at the file's end and read back by its position; clear lets the file go. Rows are
 * only added, counted and read by position. A file error surfaces as an IllegalStateException
 * holding the SQLException, as the list's steps declare none.
 */
class RowBufferFile extends ObjectList {
    private final FileOptions options;
    private AbstractDataFile file;
    // offsets[i] is where row i starts; offsets[size] where the next row goes.
    private long[] offsets = new long[1024];

    RowBufferFile(FileOptions options) {
        this.options = options;
    }

    public void add(Object row) {
        try {
            if (file == null)
                file = FileFactory.openTemp("rows", options);
            byte[] bytes = ValueConverter.serialize((Serializable) row, 256);
            if (size + 1 >= offsets.length)
                offsets = Arrays.copyOf(offsets, offsets.length * 2);
            file.writeAt(offsets[size], bytes);
            offsets[size + 1] = offsets[size] + bytes.length;
            size++;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Object get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        try {
            byte[] bytes = new byte[(int) (offsets[index + 1] - offsets[index])];
            file.readAt(offsets[index], bytes);
            return ValueConverter.deserialize(bytes);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void clear() {
        size = 0;
        if (file != null) {
            try {
                file.release();
            } catch (SQLException e) {
                // the rows are dropped whether or not the file closes cleanly
            }
            file = null;
        }
    }
}
