/*
 * Byte source that can fill itself in the background. run copies an InputStream into the
 * subclass's storage through writeAt and counts progress in bytesRead, while readers can poll in
 * waitForBytes. create picks an in-memory or a file-backed source. On top of readAt, helpers parse
 * text tokens, whitespace-separated floats and 4-byte binary floats. Each helper advances a
 * caller-owned MutableLong position and sleeps 50 ms whenever readAt returns 0.
 */
package com.dorlafen.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.SQLException;

public abstract class StreamSource implements Runnable{
	/**
	 * Volatile so threads waiting in waitForBytes see progress made by run.
	 */
	private volatile long bytesRead;
	/**
	 * Set to null when run finishes; isInputClosed reads this as the end of the background copy.
	 */
	private volatile InputStream input;
	private Socket socket;
	private boolean closeOnFinish;
	/**
	 * -1 until run fails; after that, the count of bytes copied before the failure.
	 */
	private long errorPosition = -1L;
	/**
	 * Cap on the bytes run copies. When run ends without isComplete reporting true, it drops to
	 * the bytes actually copied.
	 */
	protected long limit;

	public abstract long getLength() throws SQLException;

	public abstract int readAt(long offset, byte[] buf, int start, int len)
			throws SQLException;

	public abstract void prepare();

	public abstract boolean isComplete();

	public abstract void skipTo(long offset) throws SQLException;

	public abstract void writeAt(long offset, byte[] value, int start, int len)
			throws SQLException;

	public static StreamSource create(StoreConfig settings, int accessMode) {
		// In-memory settings get a BufferStream, and all others a FileBackedStream in the given
		// access mode.
		if (settings.isInMemory())
			return new BufferStream();
		return new FileBackedStream(settings,
				accessMode);
	}

	public File getFile() {
		return null;
	}

	/** The name of the file the bytes come from. */
	public String getName() {
		File f = getFile();
		return f == null ? getClass().getSimpleName() : f.getName();
	}

	/** Sends buffered changes on to where the bytes come from; a plain source has none. */
	public void flush() {
	}

	/**
	 * Polls every 1 ms until enough bytes arrived or run has finished, then fails if a read
	 * failed and the request reaches past the failure point. Interruption returns silently, so the
	 * caller may still be short of bytes.
	 */
	protected void waitForBytes(long needed) throws SQLException {
		while (needed > this.bytesRead && !isInputClosed())
			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				break;
			}
		// With errorPosition 1000, needing 1200 throws while needing 800 returns.
		if ((errorPosition >= 0L) && (needed > errorPosition)) {
			throw com.dorlafen.global.ErrorUtil.create("Failed to ro read data at " + errorPosition,
					139264);
		}
	}

	protected boolean isInputClosed() {
		return this.input == null;
	}

	protected void start(com.dorlafen.global.ThreadPool pool, InputStream in, boolean close)
			throws IOException {
		// No socket and no byte cap.
		initialize(pool, in, null, Long.MAX_VALUE, close);
	}

	protected void initialize(com.dorlafen.global.ThreadPool pool, InputStream in, Socket socket2,
			long end, boolean close) throws IOException {
		// Fields are set before the thread starts so run sees them. A null pool gets a new thread.
		this.input = in;
		this.socket = socket2;
		this.limit = end;
		this.closeOnFinish = close;
		if (pool == null)
			new Thread(this).start();
		else
			pool.execute(this);
	}

	public void run() {
		int len = 8192;
		byte[] records = new byte[len];
		try {
			if (this.input != null) {
				int readBytes;
				// Keeps reading while the source is incomplete or nothing has arrived yet, and
				// stops on a read of 0 or -1. Each read asks for at most limit minus bytesRead:
				// with limit 10000 and bytesRead 8192, that is 1808 bytes.
				while (((!isComplete()) || (this.bytesRead == 0L))
						&& ((readBytes = this.input.read(records, 0,
								(int) Math.min(records.length, this.limit - this.bytesRead))) > 0)) {
					writeAt(this.bytesRead, records, 0, readBytes);
					this.bytesRead += readBytes;
					
					// Each read is capped at limit, so no bytes past limit are copied.
					if (this.bytesRead >= this.limit) {
						break;
						
					}
				}
				if (!isComplete())
					this.limit = this.bytesRead;
			}
		} catch (Exception e) {
			// The failure point lets waitForBytes reject requests that reach past it.
			this.errorPosition = this.bytesRead;
		} finally {
			if (closeOnFinish) {
				if (this.input != null) {
					try {
						this.input.close();
					} catch (IOException e) {
					}
				}
				if (this.socket != null) {
					try {
						this.socket.close();
					} catch (IOException e) {
					}
				}
			}
			// Cleared even without closing the streams, which ends any waitForBytes loop.
			this.input = null;
			this.socket = null;
		}
	}

	// Parses whitespace-separated float values up to the end of the current line.
	public com.dorlafen.global.FloatList readFloatValues(com.dorlafen.global.MutableLong position, com.dorlafen.global.FloatList t,
			byte[] buf) throws SQLException {
		// Reuses t after emptying it. A buffer under 512 bytes is replaced with a 4096-byte one.
		if (t == null)
			t = new com.dorlafen.global.FloatList();
		else
			t.setSize(0);
		if ((buf == null) || (buf.length < 512))
			buf = new byte[4096];
		int len = buf.length;
		// fraction collects every digit as one integer, and decimal counts 10 per digit after the
		// point, so the value is fraction/decimal. For "-12.5", fraction is 125, decimal is 10 and
		// sign is set, giving -12.5.
		long decimal = 0L;
		long fraction = 0L;
		boolean valid = false;
		boolean sign = false;
		// NaN means no exponent has started. Once 'e' is seen it holds the mantissa, and the
		// digits after it form the power of ten.
		float beforeE = (0.0F / 0.0F);
		int readBytes;
		while ((readBytes = readAt(position.getValue(), buf, 0,
				len)) >= 0) {
			if (readBytes != 0) {
				position.add(readBytes);
				for (int i = 0; i < readBytes; i++) {
					byte ch = buf[i];
					float v;
					endOfLine: {
						switch (ch) {
						case 8:
						case 9:
						case 12:
						case 26:
						case 32:
							// A separator ends a pending value: "1.5e2" gives beforeE 1.5 and
							// exponent 2, so 150.
							if (valid) {
								if (sign) {
									fraction = -fraction;
									sign = false;
								}
								if (Float.isNaN(beforeE)) {
									v = decimal == 0L ? (float) fraction
											: ((float) fraction / (float) decimal);
								} else {
									v = beforeE
											* (float) Math.pow(
													10.0D,
													decimal == 0L ? (double) fraction
															: ((float) fraction / (float) decimal));
								}
								t.add(v);
								decimal = 0L;
								fraction = 0L;
								valid = false;
								beforeE = (0.0F / 0.0F);
							}
							continue;
						case 10:
							break endOfLine;
						case 13:
							// A CR with LF right behind it in the buffer consumes both.
							if (i + 1 < readBytes) {
								if (buf[i + 1] == 10)
									i++;
								break endOfLine;
							}
							// the line feed of a CR LF pair may not have arrived yet
							while ((readBytes = readAt(position.getValue(), buf, 0, 1)) == 0) {
								try {
									Thread.sleep(50L);
								} catch (InterruptedException e) {
									break;
								}
							}
							if (readBytes == 1 && buf[0] == 10) {
								i = 0;
								position.add(readBytes);
							} else
								i = readBytes - 1;
							break endOfLine;
						case 43:
							// A sign is accepted only before any digit or point. A second one
							// falls through to the error.
							if (valid)
								break;
							valid = true;
							continue;
						case 45:
							if (valid)
								break;
							// After 'e', valid is false again, so a '-' negates the exponent:
							// "1e-3" gives 0.001.
							valid = sign = true;
							continue;
						case 46:
							valid = true;
							// A second point reaches the error.
							if (decimal == 0L) {
								decimal = 1L;
								continue;
							}
							break;
						case 48:
						case 49:
						case 50:
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 57:
							valid = true;
							fraction = fraction * 10L + (ch - 48);
							if (decimal > 0L)
								decimal *= 10L;
							continue;
						case 101:
						case 69:
							// Accepted once, and only after a mantissa; a second 'e' or a leading
							// 'e' is an error.
							if (Float.isNaN(beforeE) && valid) {
								if (sign) {
									fraction = -fraction;
									sign = false;
								}
								beforeE = decimal == 0L ? (float) fraction
										: ((float) fraction / (float) decimal);
								fraction = 0L;
								decimal = 0L;
								valid = false;
								continue;
							}
							break;
						default:
							break;
						}
						// The error text shows the partial value followed by the offending byte.
						if (valid) {
							if (sign) {
								fraction = -fraction;
								sign = false;
							}
							if (Float.isNaN(beforeE)) {
								v = decimal == 0L ? (float) fraction
										: ((float) fraction / (float) decimal);
							} else {
								v = beforeE
										* (float) Math.pow(
												10.0D,
												decimal == 0L ? (double) fraction
														: ((float) fraction / (float) decimal));
							}
							throw com.dorlafen.global.ErrorUtil.create(String.valueOf(v) + (char) ch
									+ " is invalid float value",
									139264);
						}
						throw com.dorlafen.global.ErrorUtil.create(((char) ch)
								+ " is invalid float value", 139264);
					}
					// End of line flushes a pending value.
					if (valid) {
						if (sign) {
							fraction = -fraction;
							sign = false;
						}
						if (Float.isNaN(beforeE)) {
							v = decimal == 0L ? (float) fraction
									: ((float) fraction / (float) decimal);
						} else {
							v = beforeE
									* (float) Math.pow(
											10.0D,
											decimal == 0L ? (double) fraction
													: ((float) fraction / (float) decimal));
						}
						t.add(v);
					}
					// Moves position back to just past the line end. If 100 bytes were read and LF
					// sits at index 9, it adds -90, for a net gain of 10.
					position.add(i + 1 - readBytes);
					return t;
				}
			} else {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		// End of data or interruption flushes a pending value. The result is null when nothing was
		// parsed.
		if (valid) {
			if (sign) {
				fraction = -fraction;
				sign = false;
			}
			float v;
			if (Float.isNaN(beforeE)) {
				v = decimal == 0L ? (float) fraction : (float) fraction
						/ (float) decimal;
			} else {
				v = beforeE
						* (float) Math.pow(
								10.0D,
								decimal == 0L ? (double) fraction : (float) fraction
										/ (float) decimal);
			}
			t.add(v);
		}
		return t.size() == 0 ? null : t;
	}

	public String readToken(com.dorlafen.global.MutableLong position) throws SQLException {
		StringBuffer builder = new StringBuffer();
		byte[] buf = new byte[256];
		readWord(builder, position, buf);
		// Null when no token was found before end of data.
		return builder.length() == 0 ? null : builder.toString();
	}

	/**
	 * Skips leading whitespace and collects one token. Returns true when whitespace or end of
	 * stream ends a non-empty token. A token cut off by interruption stays in builder, but the
	 * result is false.
	 */
	private boolean readWord(StringBuffer builder, com.dorlafen.global.MutableLong position,
			byte[] buf) throws SQLException {
		builder.setLength(0);
		int len = buf.length;
		int readLen = 0;
		while ((readLen = readAt(position.getValue(), buf, 0, len)) >= 0) {
			if (readLen != 0) {
				position.add(readLen);
				for (int i = 0; i < readLen; i++) {
					byte ch = buf[i];
					switch (ch) {
					case 8:
					case 9:
					case 12:
					case 13:
					case 10:
					case 32:
						// Leading whitespace is skipped.
						if (builder.length() == 0)
							break;
						// Moves position back to just past the whitespace that ended the token.
						position.add(i + 1 - readLen);
						return true;
					case 11:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					default:
						builder.append((char) ch);
					}
				}
			} else {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return readLen < 0 && builder.length() > 0;
	}

	public int readInt(com.dorlafen.global.MutableLong position) throws SQLException {
		// A null token makes Integer.parseInt throw NumberFormatException. Float.parseFloat in
		// readFloat throws NullPointerException instead.
		return Integer.parseInt(readToken(position));
	}

	public float readFloat(com.dorlafen.global.MutableLong position) throws SQLException {
		return Float.parseFloat(readToken(position));
	}

	public boolean readBoolean(com.dorlafen.global.MutableLong position) throws SQLException {
		// Any nonzero integer counts as true.
		return Integer.parseInt(readToken(position)) != 0;
	}

	public int readBytes(com.dorlafen.global.MutableLong position, byte[] buf, int start, int len)
			throws SQLException {
		len = readAt(position.getValue(), buf, start, len);
		// Position moves only when bytes were read.
		if (len > 0)
			position.add(len);
		return len;
	}

	public int readFloatArray(com.dorlafen.global.MutableLong position, float[] vals)
			throws SQLException {
		return readFloatArrayRange(position, vals, 0, vals.length);
	}

	public int readFloatArrayRange(com.dorlafen.global.MutableLong position, float[] vals,
			int start, int len) throws SQLException {
		return readFloatBuffer(position, vals, start, len, true);
	}

	public int readFloatArraySwapped(com.dorlafen.global.MutableLong position, float[] vals)
			throws SQLException {
		return readFloatArrayRangeSwapped(position, vals, 0, vals.length);
	}

	public int readFloatArrayRangeSwapped(com.dorlafen.global.MutableLong position,
			float[] vals, int start, int len) throws SQLException {
		return readFloatBuffer(position, vals, start, len, false);
	}

	private int readFloatBuffer(com.dorlafen.global.MutableLong position, float[] vals,
			int start, int len, boolean plain) throws SQLException {
		// Each request asks for at most 2048 bytes, which is 512 floats. For len 600, one full
		// read gives 512 and the next asks for 352 bytes, which gives 88. A chunk that is not a
		// multiple of 4, or end of data before len floats, throws. Interruption returns the count
		// so far. plain picks decodeFloat, otherwise decodeFloatSwapped.
		int idx = 0;
		byte[] buf = new byte[2048];
		while (idx < len) {
			int size = Math.min((len - idx) * 4, buf.length);
			int readByte = readAt(position.getValue(), buf, 0, size);
			if (readByte > 0) {
				position.add(readByte);
				if (readByte % 4 != 0)
					throw com.dorlafen.global.ErrorUtil.create("No enough bytes for float value",
							139264);
				int i;
				if (plain)
					for (i = 0; i < readByte; i += 4)
						vals[(start + idx++)] = com.dorlafen.global.FloatCodec.decodeFloat(buf, i);
				else {
					for (i = 0; i < readByte; i += 4)
						vals[(start + idx++)] = com.dorlafen.global.FloatCodec.decodeFloatSwapped(buf, i);
				}
			} else if (readByte == 0) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					break;
				}
			} else {
				throw com.dorlafen.global.ErrorUtil.create("No enough bytes for float value",
						139264);
			}
		}
		return idx;
	}

	public int readFloatTokens(com.dorlafen.global.MutableLong position, float[] vals,
			int start, int len) throws SQLException {
		StringBuffer builder = new StringBuffer();
		byte[] buf = new byte[256];
		int i;
		for (i = 0; i < len; i++) {
			// Each token must end at whitespace or end of data. Running out of tokens before len
			// throws, so a normal return is always len.
			if (!readWord(builder, position, buf))
				throw com.dorlafen.global.ErrorUtil.create("No enough bytes for float value",
						139264);
			if (builder.length() > 0)
				vals[start] = Float.parseFloat(builder.toString());
			start++;
		}
		return i;
	}
}
