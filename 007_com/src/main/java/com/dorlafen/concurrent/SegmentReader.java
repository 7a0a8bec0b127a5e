package com.dorlafen.concurrent;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** Reads one large text value from its side file as characters of the given encoding. */
public class SegmentReader extends InputStreamReader {
    public SegmentReader(FileHandle file, SegmentList segments, String encoding) {
        super(new SegmentInputStream(file, segments), Charset.forName(encoding));
    }
}
