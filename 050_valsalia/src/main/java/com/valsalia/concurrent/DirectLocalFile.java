package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Local file access without region locks; so far only the truncation the local files share. */
class DirectLocalFile {

    /** Cuts or extends raf to length to; the file pointer stays where it was unless cut off. */
    static void truncate(RandomAccessFile raf, long to) throws IOException {
        raf.setLength(to);
    }
}
