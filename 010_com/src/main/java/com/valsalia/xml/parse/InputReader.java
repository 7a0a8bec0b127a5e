package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

import java.util.Arrays;

/**
 * The characters of an XML entity. The characters already read are kept so that a scanner can
 * step back over them.
 */
public abstract class InputReader implements CharSource {
	private char[] history = new char[256];
	private int historyLength;
	private int pushedBack;

	/** Reads up to LEN new characters into BUF at OFF; -1 at the end. */
	protected abstract int readChars(char[] buf, int off, int len) throws XQueryException;

	@Override
	public int read(char[] buf, int off, int len) throws XQueryException {
		int n = 0;
		while (pushedBack > 0 && n < len) {
			buf[off + n++] = history[historyLength - pushedBack--];
		}
		if (n < len) {
			int r = readChars(buf, off + n, len - n);
			if (r > 0) {
				remember(buf, off + n, r);
				n += r;
			} else if (n == 0) {
				return -1;
			}
		}
		return n;
	}

	public int read() throws XQueryException {
		char[] one = new char[1];
		return read(one, 0, 1) < 0 ? -1 : one[0];
	}

	private void remember(char[] buf, int off, int n) {
		if (n >= history.length) {
			history = Arrays.copyOf(history, n * 2);
		}
		if (historyLength + n > history.length) {
			int keep = history.length - n;
			System.arraycopy(history, historyLength - keep, history, 0, keep);
			historyLength = keep;
		}
		System.arraycopy(buf, off, history, historyLength, n);
		historyLength += n;
	}

	@Override
	public void rewind(int count) {
		pushedBack = Math.min(historyLength, pushedBack + count);
	}

	/** The encoding the characters are read in, or null when they aren't read from bytes. */
	public String getEncoding() {
		return null;
	}

	public abstract void close() throws XQueryException;
}
