package com.valsalia.xml.parse;

import com.dorlafen.concurrent.ByteSource;
import com.dorlafen.concurrent.TextReader;

/** The reader of a parse session of the first kind, handed the caller's checker flag. */
public class ParseReader extends TextReader {
    public ParseReader(ByteSource source, boolean checker, String encoding) {
        super(source, checker, false, encoding);
    }
}
