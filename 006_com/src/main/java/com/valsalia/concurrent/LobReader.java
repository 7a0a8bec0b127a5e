package com.valsalia.concurrent;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The characters of a text large object, its bytes read in order from its store and decoded with
 * the given charset.
 */
public class LobReader extends InputStreamReader {
	public LobReader(AbstractStore store, BlobSource source, String charset) {
		super(new BlobStream(store, source), Charset.forName(charset));
	}
}
