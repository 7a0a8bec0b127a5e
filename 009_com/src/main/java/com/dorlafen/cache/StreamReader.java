/*
 * Copies an input stream on a background thread into storage that subclasses provide through
 * writeAt, while callers read whatever has arrived with readAt. bytesRead and stream are volatile
 * so that other threads see progress and the close. A failure records failedAt, and awaitPosition
 * checks both. On top of readAt it parses whitespace-separated tokens, integers, booleans and
 * floats, and reads big- or little-endian float arrays, each advancing a caller-owned MutableLong
 * position. A read of zero bytes means data is still coming and is retried after 50 ms.
 */
package com.dorlafen.cache;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.FloatList;
import com.dorlafen.global.MutableLong;
import com.dorlafen.global.ThreadPool;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Reads an input stream on a background thread and passes its data to
 * {@link #writeAt}, so that it can be read back while it is still arriving.
 */
public abstract class StreamReader implements Runnable {
	private boolean closeOnFinish;
	private volatile InputStream stream;
	private Socket socket;
	/**
	 * Count of bytes copied so far by run, which is the only code that writes it.
	 */
	private volatile long bytesRead;
	protected long limit;
	/**
	 * Value of bytesRead when the copy threw; -1 while no failure has occurred.
	 */
	private long failedAt = -1L;

	public abstract boolean isStreaming();

	public abstract void prepare();

	public abstract void writeAt(long pos, byte[] buffer, int offset,
			int length) throws SQLException;

	public abstract void seekTo(long pos) throws SQLException;

	public abstract int readAt(long pos, byte[] buffer, int offset, int length)
			throws SQLException;

	public abstract long getLength() throws SQLException;

	public static StreamReader create(CacheConfig options, int compress) {
		// Streaming options get a MemoryStream, and all others get a BlockCachedStream built with
		// the compress setting.
		if (options.isStreaming())
			return new MemoryStream();
		else
			return new BlockCachedStream(options, compress);
	}

	public File getFile() {
		return null;
	}

	/**
	 * Polls every millisecond until pos has been read, the reader closes, or the thread is
	 * interrupted, then fails if a read failed before pos. Otherwise it returns without error
	 * after a close or an interrupt, so the bytes may still be missing.
	 */
	protected void awaitPosition(long pos) throws SQLException {
		while (pos > bytesRead && !isClosed()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				break;
			}
		}
		if (failedAt >= 0 && pos > failedAt) {
			throw ErrorFactory.create(
					"Failed to ro read data at " + failedAt,
					139264);
		}
	}

	protected boolean isClosed() {
		return stream == null;
	}

	protected void open(ThreadPool pool, InputStream stream, boolean autoClose)
			throws IOException {
		open(pool, stream, null, Long.MAX_VALUE, autoClose);
	}

	protected void open(ThreadPool pool, InputStream stream, Socket socket,
			long len, boolean autoClose) throws IOException {
		this.stream = stream;
		this.socket = socket;
		this.limit = len;
		closeOnFinish = autoClose;
		// Without a ThreadPool, each open starts its own thread.
		if (pool == null)
			new Thread(this).start();
		else
			pool.execute(this);
	}

	public void run() {
		int n;
		byte[] bytes = new byte[8192];
		try {
			if (stream == null)
				return;
			// In streaming mode the loop stops once any bytes have arrived, so only the first
			// chunk is copied here. Each read asks for at most limit - bytesRead bytes: with limit
			// 10000 and 8192 bytes already copied, it asks for 1808.
			while ((!isStreaming() || bytesRead == 0)
					&& (n = stream.read(bytes, 0,
							(int) Math.min(bytes.length, limit - bytesRead))) > 0) {
				writeAt(bytesRead, bytes, 0, n);
				bytesRead += n;
				// Each read is capped at limit, so no bytes past limit are copied.
				if (bytesRead >= limit)
					break;
			}
			// For non-streaming readers, limit becomes the number of bytes actually copied, which
			// is less than requested when the stream ends early.
			if (!isStreaming())
				this.limit = bytesRead;
		} catch (Exception ex) {
			failedAt = bytesRead;
		} finally {
			if (closeOnFinish) {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e1) {
					}
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e1) {
					}
				}
			}
			// Clearing stream marks the reader as closed, which ends any wait in awaitPosition.
			stream = null;
			socket = null;
		}
	}

	public FloatList readFloatList(MutableLong pos, FloatList values,
			byte[] buffer) throws SQLException {
		int n;
		// divisor stays 0 until a decimal point has been read
		long dividend = 0, divisor = 0;
		boolean neg = false, started = false;
		// A given values list is reused after being emptied; a buffer shorter than 512 bytes is
		// replaced by a 4096-byte one.
		if (values == null)
			values = new FloatList();
		else
			values.setSize(0);
		if (buffer == null || buffer.length < 512)
			buffer = new byte[4096];
		n = buffer.length;
		float pow = Float.NaN;
		int alloc = 0;
		// Parses numbers up to the end of a line or of the data. pos is first advanced by the
		// whole chunk and is moved back once the line end is found.
		while ((alloc = readAt(pos.get(), buffer, 0, n)) >= 0) {
			if (alloc == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					break;
				}
			} else {
				pos.add(alloc);
				for (int i = 0, value; i < alloc; ++i) {
					value = buffer[i];
					endOfLine: {
						switch (value) {
						case '\b':
						case '\t':
						case 0x0C:
						case 0x1A:
						case 0x20:
							// A separator completes the pending number, if there is one: the
							// mantissa times ten to the exponent when an e was seen, otherwise
							// dividend/divisor. For -2.25, dividend 225 and divisor 100 give
							// -2.25.
							if (started) {
								if (neg) {
									dividend = -dividend;
									neg = false;
								}
								float value2;
								if (!Float.isNaN(pow))
									value2 = pow
											* (float) Math.pow(
													10,
													(divisor == 0) ? (double) dividend
															: (float) dividend
																	/ divisor);
								else if (divisor == 0)
									value2 = dividend;
								else
									value2 = dividend / (float) divisor;
								values.add(value2);
								dividend = 0;
								divisor = 0;
								started = false;
								pow = Float.NaN;
							}
							continue;
						case 0x0A:
							break endOfLine;
						case 0x0D:
							// A CR followed by an LF inside the chunk counts as one line end.
							if (i + 1 < alloc) {
								if (buffer[i + 1] == 0x0A)
									i++;
								break endOfLine;
							}
							// a CR ends the chunk: check whether a LF follows it
							while ((alloc = readAt(pos.get(), buffer, 0, 1)) == 0) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException ex) {
									break;
								}
							}
							if (alloc == 1 && buffer[0] == 0x0A) {
								i = 0;
								pos.add(alloc);
							} else
								i = alloc - 1;
							break endOfLine;
						case '+':
							// A sign is accepted only before any digit; otherwise it falls through
							// to the invalid-value error.
							if (started)
								break;
							started = true;
							continue;
						case '-':
							if (started)
								break;
							neg = true;
							started = true;
							continue;
						case '.':
							started = true;
							// divisor goes from 0 to 1 at the point and is multiplied by 10 for
							// each following digit; a second point is an error.
							if (divisor == 0) {
								divisor = 1;
								continue;
							}
							break;
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							started = true;
							dividend = (dividend * 10) + (value - '0');
							if (divisor > 0)
								divisor *= 10;
							continue;
						case 'E':
						case 'e':
							// The first e stores the mantissa in pow and restarts parsing for the
							// exponent. For 1.5e2, pow is 1.5 and the exponent is 2, so the value
							// is 1.5 * 10^2 = 150. A second e is an error.
							if (Float.isNaN(pow) && started) {
								if (neg) {
									dividend = -dividend;
									neg = false;
								}
								pow = (divisor == 0) ? dividend
										: (float) dividend / divisor;
								dividend = 0;
								divisor = 0;
								started = false;
								continue;
							}
							break;
						default:
							break;
						}
						if (started) {
							if (neg) {
								dividend = -dividend;
								neg = false;
							}
							float value2;
							if (!Float.isNaN(pow))
								value2 = pow
										* (float) Math.pow(
												10,
												(divisor == 0) ? (double) dividend
														: (float) dividend
																/ divisor);
							else if (divisor == 0)
								value2 = dividend;
							else
								value2 = dividend / (float) divisor;
							throw ErrorFactory.create(value2
									+ String.valueOf((char) value)
									+ " is invalid float value",
									139264);
						} else
							throw ErrorFactory.create((char) value
									+ " is invalid float value",
									139264);
					}
					// A line end completes the pending number and returns without reading the next
					// line.
					if (started) {
						if (neg) {
							dividend = -dividend;
							neg = false;
						}
						float value2;
						if (!Float.isNaN(pow))
							value2 = pow
									* (float) Math.pow(10,
											(divisor == 0) ? (double) dividend
													: (float) dividend / divisor);
						else if (divisor == 0)
							value2 = dividend;
						else
							value2 = dividend / (float) divisor;
						values.add(value2);
					}
					// Moves pos back to just after the line end: for a 10-byte chunk with an LF at
					// index 3, pos gains 10 and then loses 6, for a net gain of 4.
					pos.add(i + 1 - alloc);
					return values;
				}
			}
		}
		if (started) {
			if (neg) {
				dividend = -dividend;
				neg = false;
			}
			float value2;
			if (!Float.isNaN(pow))
				value2 = pow
						* (float) Math.pow(10,
								(divisor == 0) ? (double) dividend
										: (float) dividend / divisor);
			else if (divisor == 0)
				value2 = dividend;
			else
				value2 = dividend / (float) divisor;
			values.add(value2);
		}
		// Reached at the end of data or on interrupt; an empty result is returned as null.
		return values.size() == 0 ? null : values;
	}

	public String readToken(MutableLong pos) throws SQLException {
		StringBuffer value = new StringBuffer();
		fillToken(value, pos, new byte[256]);
		// An empty token, as at the end of data, gives null, so readInt, readFloat and readBoolean
		// then fail inside parseInt or parseFloat.
		return value.length() == 0 ? null : value.toString();
	}

	private boolean fillToken(StringBuffer buffer, MutableLong pos,
			byte[] token) throws SQLException {
		int n;
		buffer.setLength(0);
		n = token.length;
		int alloc = 0;
		// Collects bytes as chars until a separator follows a non-empty token; leading separators
		// are skipped. As in readFloatList, pos is advanced by the whole chunk and then pulled
		// back to just after the separator.
		while ((alloc = readAt(pos.get(), token, 0, n)) >= 0) {
			if (alloc == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					break;
				}
			} else {
				pos.add(alloc);
				for (int i = 0, value; i < alloc; ++i) {
					value = token[i];
					switch (value) {
					case '\b':
					case '\t':
					case 0x0A:
					case 0x0C:
					case 0x20:
						break;
					case 0x0D:
						if (i + 1 < alloc) {
							if (token[i + 1] == 0x0A)
								i++;
							break;
						}
						// When a CR ends the chunk and more data exists past pos, the last
						// collected char is dropped and pos steps back two bytes, so the CR and
						// the byte before it are read again together with what follows.
						if (i + 1 == alloc
								&& pos.get() + i + 1 - alloc < getLength()
								&& buffer.length() != 0) {
							buffer.setLength(buffer.length() - 1);
							pos.add(-2);
							i = alloc;
							continue;
						}
						break;
					default:
						buffer.append((char) value);
						continue;
					}
					if (buffer.length() != 0) {
						pos.add(i + 1 - alloc);
						return true;
					}
				}
			}
		}
		// Running out of data returns true only if a token was collected; an interrupt returns
		// false.
		return alloc < 0 && buffer.length() > 0;
	}

	public int readInt(MutableLong pos) throws SQLException {
		return Integer.parseInt(readToken(pos));
	}

	public float readFloat(MutableLong pos) throws SQLException {
		return Float.parseFloat(readToken(pos));
	}

	public boolean readBoolean(MutableLong pos) throws SQLException {
		return Integer.parseInt(readToken(pos)) != 0;
	}

	public int readBytes(MutableLong pos, byte[] bytes, int offset, int len)
			throws SQLException {
		int n = readAt(pos.get(), bytes, offset, len);
		if (n > 0)
			pos.add(n);
		return n;
	}

	public int readFloatsBigEndian(MutableLong pos, float[] props)
			throws SQLException {
		return readFloatsBigEndian(pos, props, 0, props.length);
	}

	public int readFloatsBigEndian(MutableLong pos, float[] props, int offset,
			int count) throws SQLException {
		return readFloatsOrdered(pos, props, offset, count, true);
	}

	public int readFloatsLittleEndian(MutableLong pos, float[] props)
			throws SQLException {
		return readFloatsLittleEndian(pos, props, 0, props.length);
	}

	public int readFloatsLittleEndian(MutableLong pos, float[] props,
			int offset, int count) throws SQLException {
		return readFloatsOrdered(pos, props, offset, count, false);
	}

	public int readFloatsOrdered(MutableLong pos, float[] props, int offset,
			int count, boolean bigEndian) throws SQLException {
		int n, alloc, counter, offset2, offset1;
		byte[] buffer = new byte[2048];
		counter = 0;
		while (counter < count) {
			// Asks for the bytes of the remaining floats, at most 2048 at a time (512 floats): a
			// count of 600 reads 2048 bytes and then 352.
			n = Math.min((count - counter) * 4, buffer.length);
			alloc = readAt(pos.get(), buffer, 0, n);
			if (alloc > 0) {
				pos.add(alloc);
				// Each chunk must hold whole floats; a read that ends partway through a float
				// throws instead of waiting for the rest.
				if (alloc % 4 != 0) {
					throw ErrorFactory.create("No enough bytes for float value",
							139264);
				}
				if (bigEndian) {
					for (offset2 = 0; offset2 < alloc; offset2 += 4) {
						props[offset + counter++] = ByteUtils.readFloat(
								buffer, offset2);
					}
				} else {
					for (offset1 = 0; offset1 < alloc; offset1 += 4) {
						props[offset + counter++] = ByteUtils.readFloatLE(buffer,
								offset1);
					}
				}
			} else if (alloc == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					// An interrupt returns the count read so far, which can be below count.
					break;
				}
			} else
				throw ErrorFactory.create("No enough bytes for float value",
						139264);
		}
		return counter;
	}

	public int readFloatTokens(MutableLong pos, float[] props, int offset,
			int count) throws SQLException {
		StringBuffer token = new StringBuffer();
		byte[] bytes = new byte[256];
		int i, n;
		// Each token fills props[offset + i]; missing data throws, so a normal return always
		// equals count.
		for (i = 0, n = offset; i < count; ++i, ++n) {
			if (fillToken(token, pos, bytes)) {
				if (token.length() > 0)
					props[n] = Float.parseFloat(token.toString());
			} else
				throw ErrorFactory.create("No enough bytes for float value",
						139264);
		}
		return i;
	}
}
