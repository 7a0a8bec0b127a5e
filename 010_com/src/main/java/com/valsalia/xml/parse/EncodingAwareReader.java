package com.valsalia.xml.parse;

import java.sql.SQLException;

import com.valsalia.storage.RandomAccessSource;
import com.valsalia.xml.XQueryException;

/**
 * Reads the characters of an XML document from its bytes. The encoding is the one given, else
 * the one the byte order mark, the first bytes or the encoding declaration tell, else UTF-8.
 */
public class EncodingAwareReader extends InputReader {
	private final RandomAccessSource source;
	private final boolean closeSource;
	private final long end;
	protected final long start;
	private long position;
	private String encoding;
	private Decoder decoder;
	private final byte[] bytes = new byte[8192];
	private int byteCount;
	private int bytePos;
	private final int[] result = new int[2];

	/**
	 * A reader of SOURCE from its first byte; CLOSESOURCE closes SOURCE with the reader.
	 */
	public EncodingAwareReader(boolean closeSource, RandomAccessSource source, String encoding) throws XQueryException {
		this(closeSource, source, encoding, 0, -1);
	}

	/**
	 * A reader of the LENGTH bytes of SOURCE from START (to its end when LENGTH is negative),
	 * in ENCODING.
	 */
	protected EncodingAwareReader(boolean closeSource, RandomAccessSource source, String encoding, long start, long length) throws XQueryException {
		this.source = source;
		this.closeSource = closeSource;
		this.start = start;
		this.position = start;
		this.end = length < 0 ? -1 : start + length;
		if (encoding == null && start == 0) {
			encoding = detectEncoding();
		}
		setEncoding(encoding == null ? "UTF-8" : encoding);
	}

	RandomAccessSource getSource() {
		return source;
	}

	private void setEncoding(String name) throws XQueryException {
		this.encoding = name;
		this.decoder = EncodingFactory.createDecoder(XmlReader.toJavaEncoding(name));
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	private int readBytes(long pos, byte[] buf, int off, int len) throws XQueryException {
		if (end >= 0) {
			len = (int) Math.min(len, end - pos);
			if (len <= 0) {
				return -1;
			}
		}
		try {
			return source.readAt(pos, buf, off, len);
		} catch (SQLException e) {
			throw new XQueryException(2, "8", e.getMessage());
		}
	}

	/**
	 * The encoding of the byte order mark, which is passed over, or of the first bytes; for
	 * 8-bit text the encoding its declaration names.
	 */
	private String detectEncoding() throws XQueryException {
		byte[] head = new byte[4];
		int n = readBytes(0, head, 0, 4);
		if (n >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
			position = 3;
			return "UTF-8";
		}
		if (n >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
			position = 2;
			return "UTF-16BE";
		}
		if (n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
			position = 2;
			return "UTF-16LE";
		}
		if (n < 4) {
			return null;
		}
		for (int i = 0; i < XmlReader.encodingSignatures.length; i++) {
			byte[] sig = XmlReader.encodingSignatures[i];
			if (sig[0] == head[0] && sig[1] == head[1] && sig[2] == head[2] && sig[3] == head[3]) {
				String found = XmlReader.encodingNames[i];
				return found.equals("UTF-8") ? declaredEncoding() : found;
			}
		}
		return null;
	}

	/** The encoding named by the XML declaration, read as 8-bit text up to its '>'. */
	private String declaredEncoding() throws XQueryException {
		byte[] decl = new byte[512];
		int n = readBytes(0, decl, 0, decl.length);
		char[] chars = new char[512];
		new Latin1Decoder().decodeToTagEnd(decl, 0, Math.max(n, 0), chars, 0, chars.length, result);
		String text = new String(chars, 0, result[1]);
		int at = text.indexOf("encoding");
		if (at < 0) {
			return "UTF-8";
		}
		int q = at + 8;
		while (q < text.length() && text.charAt(q) != '"' && text.charAt(q) != '\'') {
			q++;
		}
		int close = q < text.length() ? text.indexOf(text.charAt(q), q + 1) : -1;
		return close < 0 ? "UTF-8" : text.substring(q + 1, close);
	}

	@Override
	protected int readChars(char[] buf, int off, int len) throws XQueryException {
		while (true) {
			if (bytePos < byteCount) {
				decoder.decode(bytes, bytePos, byteCount - bytePos, buf, off, len, result);
				if (result[1] > 0) {
					bytePos += result[0];
					return result[1];
				}
			}
			int keep = byteCount - bytePos;
			System.arraycopy(bytes, bytePos, bytes, 0, keep);
			bytePos = 0;
			byteCount = keep;
			int r = readBytes(position, bytes, keep, bytes.length - keep);
			if (r <= 0) {
				return -1;
			}
			position += r;
			byteCount += r;
		}
	}

	/** The offset in the source of the next byte to decode. */
	public long getBytePosition() {
		return position - (byteCount - bytePos);
	}

	@Override
	public void close() throws XQueryException {
		if (closeSource) {
			try {
				source.close();
			} catch (SQLException e) {
				throw new XQueryException(2, "8", e.getMessage());
			}
		}
	}
}
