/*
 * Drives an FTP client session over one control socket. The constructor connects and logs in, and
 * later commands and reply codes all pass through the shared reader and writer. openDataStream
 * sets up a data socket for a read, a write or a listing. It opens that socket actively, by
 * offering a local listening port with EPRT or PORT, or passively, by connecting to the port the
 * server names in its EPSV or PASV reply. transferFlags and the FtpFile flags record which of
 * these methods a server has refused, so later transfers skip them, and disconnect sends QUIT and
 * drops the socket.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

/**
 * A null socket marks a connection that failed to open or has been disconnected. The reader and
 * writer are bound to that socket's streams, so every command and reply shares one ordered
 * channel.
 */
class FtpConnection {
	protected Socket socket = null;

	protected BufferedReader reader;

	protected PrintStream writer;

	protected static final int EPSV_FLAG = 1 << 0;

	protected static final int EPRT_FLAG = 1 << 1;

	/**
	 * Both extended commands start enabled. A bit is cleared the first time the server rejects
	 * EPSV or EPRT, and nothing here sets it again, so the fallback lasts for the life of this
	 * connection.
	 */
	private int transferFlags = EPSV_FLAG | EPRT_FLAG;

	/**
	 * Timeouts are in milliseconds and are clamped before use: zero or negative becomes 120000,
	 * any value from 1 to 9999 becomes 20000, and larger values pass through unchanged; for
	 * example 5000 becomes 20000.
	 */
	private static void setTimeout(Socket s, int timeout) throws IOException {
		if (timeout <= 0) {
			timeout = 120000;
		} else {
			if (timeout < 10000) {
				timeout = 20000;
			}
		}
		s.setSoTimeout(timeout);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static PrintStream login(PathUtil name, Socket socket,
			BufferedReader reader, String enc) throws SQLException {
		try {
			PrintStream writer = enc == null ? new PrintStream(socket.getOutputStream())
					: new PrintStream(socket.getOutputStream(), false, enc);
			int replyCode = readReplyCodeFrom(reader);
			// The greeting must be 2xx. USER answers 2xx (logged in) or 3xx (password wanted), and
			// PASS is sent only after 3xx and for a non-empty password.
			if (replyCode < 200 || replyCode >= 300) {
				throw ErrorFactory.createSQLException("Failed to connect ftp server " + name.host
						+ ":" + name.port, 32771);
			}
			// user
			replyCode = sendCommandCode(reader, writer, "user " + name.user);
			if (replyCode < 200 || replyCode >= 400) {
				throw ErrorFactory.createSQLException("Failed to login ftp server " + name.host
						+ ":" + name.port, 163840);
			}
			if (replyCode >= 300 && name.password != null && name.password.length() > 0) {
				// password
				replyCode = sendCommandCode(reader, writer, "pass "
						+ name.password);
				if (replyCode < 200 || replyCode >= 300) {
					throw ErrorFactory.createSQLException("Failed to login ftp server "
							+ name.host + ":" + name.port,
							163840);
				}
			}
			// set binary mode
			replyCode = sendCommandCode(reader, writer, "type i");
			if (replyCode < 200 || replyCode >= 300) {
				throw ErrorFactory.createSQLException("Could not set binary "
						+ " transfer type", 40960);
			}
			return writer;
		} catch (IOException ioe) {
			throw ErrorFactory.createSQLException("Failed to connect ftp server " + name.host
					+ ":" + name.port + " for " + ioe,
					32768);
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Utilities
	// //////////////////////////////////////////////////////////////////
	private static int readReplyCodeFrom(BufferedReader reader)
			throws IOException {
		// Only the leading three digits are parsed; readReply guarantees they exist.
		String reply = readReply(reader);
		String replyCode = reply.substring(0, 3);
		return Integer.parseInt(replyCode);
	}

	/**
	 * A multi-line FTP reply ends with a line of three digits followed by a space. Earlier lines
	 * such as "220-Welcome" are skipped, and "220 Ready" is returned, so callers always see the
	 * final status line.
	 */
	private static String readReply(BufferedReader reader) throws IOException {
		// just skip all leading information
		String line;
		while (true) {
			line = reader.readLine();
			if (line == null) {
				throw new IOException("Connection closed by ftp server");
			}
			if (line.length() >= 4
					&& Character.isDigit(line.charAt(0))
					&& Character.isDigit(line.charAt(1))
					&& Character.isDigit(line.charAt(2))
					&& line.charAt(3) == ' ') {
				return line;
			}
		}
	}

	private static int sendCommandCode(BufferedReader reader,
			PrintStream writer, String command) throws IOException {
		String reply = sendCommand(reader, writer, command);
		String replyCode = reply.substring(0, 3);
		return Integer.parseInt(replyCode);
	}

	/**
	 * The writer is created without autoflush, so the explicit flush is needed before waiting for
	 * the reply, or the read would block.
	 */
	private static String sendCommand(BufferedReader reader,
			PrintStream writer, String command) throws IOException {
		writer.println(command);
		writer.flush();
		return readReply(reader);
	}

	private static void quit(BufferedReader reader, PrintStream writer) {
		try {
			sendCommandCode(reader, writer, "QUIT");
		} catch (IOException e) {
			// ignored while disconnecting
		}
	}

	private static boolean changeDirectory(BufferedReader reader,
			PrintStream writer, String path) throws IOException {
		if (path != null && path.length() != 0) {
			int replyCode = sendCommandCode(reader, writer, "CWD " + path);
			if (replyCode < 200 || replyCode >= 400) {
				return false;
			}
		}
		return true;
	}

	private static boolean sendPort(Socket socket, FtpConnection cxn,
			BufferedReader reader, PrintStream writer, ServerSocket ss)
			throws IOException {

		// The listening socket is bound to the wildcard address, which is not a usable address to
		// advertise, hence the swap below.
		InetAddress myAddr = ss.getInetAddress();

		// if the address is unspecified use the address from the command
		// connection
		if ("0.0.0.0".equals(myAddr.getHostAddress())) {
			myAddr = socket.getLocalAddress();
		}

		// Here we prepare the information that has to be used by
		// the EPRT command
		StringBuffer len_ip = new StringBuffer().append("1")
				.append("|").append(myAddr.getHostAddress());

		// The EPRT argument has the form |1|address|port|, where 1 is the address family for IPv4
		// in the extended-port format.
		if ((cxn.transferFlags & EPRT_FLAG) != 0) { // 3. EPRT
			int replyCode = sendCommandCode(reader, writer, "EPRT |"
					+ len_ip + "|" + ss.getLocalPort() + "|");

			if (replyCode >= 200 && replyCode < 300) {
				return true;
			}
			// Subtracting clears only this bit because the enclosing test has just found it set.
			cxn.transferFlags -= EPRT_FLAG; // ferret out non-EPRT servers
		}

		// 4. PORT
		String portCmd = "PORT ";
		byte[] byteAddr = myAddr.getAddress();
		int len = byteAddr.length;
		for (int i = 0; i < len; i++) {
			portCmd = portCmd + (byteAddr[i] & 0xFF) + ",";
		}
		// PORT sends the four address bytes and then the port split into high and low bytes. For
		// example, port 5001 goes out as 19,137, because 19*256+137 = 5001.
		int replyCode = sendCommandCode(reader, writer, portCmd
				+ ((ss.getLocalPort() >>> 8) & 0xFF) + ","
				+ (ss.getLocalPort() & 0xFF));

		return (replyCode >= 200 && replyCode < 300);
	}

	private static Socket openPassiveSocket(Socket socket, String host,
			FtpConnection cxn, BufferedReader reader, PrintStream writer,
			int timeout) throws IOException {
		Socket dataSocket = null;

		// EPSV is preferred, but can be filtered out if it proves useless
		if ((cxn.transferFlags & EPSV_FLAG) != 0) {
			// A typical reply is "229 Entering Extended Passive Mode (|||6446|)". Only the port is
			// given, and the host is taken from the control connection.
			String portNumber = sendCommand(reader, writer, "EPSV");
			int replyCode = Integer.parseInt(portNumber.substring(0, 3));
			if (replyCode >= 200 && replyCode < 300) {
				// A 2xx reply other than 229 does not carry the port, so the next reply line is
				// read and parsed in its place.
				if (replyCode != 229) {
					portNumber = readReply(reader);
					replyCode = Integer.parseInt(portNumber.substring(0, 3));
				}
				String dataInfo = portNumber.substring(3);
				// Tracing the example: the last '|' ends the text at "(|||6446", the next-to-last
				// '|' then leaves "6446", and a k of 0 or less means the delimiters were missing.
				int k = dataInfo.lastIndexOf('|');
				if (k > 0) {
					dataInfo = dataInfo.substring(0, k);
					k = dataInfo.lastIndexOf('|');
					if (k > 0) {
						dataInfo = dataInfo.substring(k + 1);
					}
				}
				if (k <= 0) {
					throw new IOException("EPSV Failed: " + portNumber);
				}
				String portString = dataInfo.trim();
				int tmpPort = Integer.parseInt(portString);
				InetAddress addr = socket.getInetAddress();
				if (addr != null) {
					dataSocket = new Socket(addr, tmpPort);
				} else {
					dataSocket = new Socket(host, tmpPort);
				}
			} else {
				// EPSV not supported; fall back to PASV from now on
				cxn.transferFlags--;
			}
		}

		// 2. PASV
		if (dataSocket == null) {
			String portNumber = sendCommand(reader, writer, "PASV");
			int replyCode = Integer.parseInt(portNumber.substring(0, 3));
			if (replyCode >= 200 && replyCode < 300) {
				// A typical reply is "227 Entering Passive Mode (192,168,1,2,19,137)". The text
				// between the last '(' and the last ')' is split on commas.
				String dataInfo = portNumber.substring(3);
				int k = dataInfo.lastIndexOf(')');
				if (k > 0) {
					dataInfo = dataInfo.substring(0, k);
					k = dataInfo.lastIndexOf('(');
					if (k > 0) {
						dataInfo = dataInfo.substring(k + 1);
					}
				}
				if (k <= 0) {
					throw new IOException("PASV Failed: " + portNumber);
				}
				int pos = 0;
				String h = "";
				int items = 0;
				int port = 0;
				do {
					int pos2 = dataInfo.indexOf(',', pos);
					String val = null;
					// Empty fields between adjacent commas are skipped and not counted. The first
					// four fields are joined with dots into the host, and the last two build the
					// port; for example, 19 and 137 give 19*256+137 = 5001.
					if (pos2 > pos) {
						val = dataInfo.substring(pos, pos2);
					} else if (pos2 < 0 && pos < dataInfo.length()) {
						val = dataInfo.substring(pos);
					}
					if (val != null) {
						if (items == 0) {
							h = val;
						} else if (items < 4) {
							h += '.' + val;
						} else {
							port = (port * 256) + Integer.parseInt(val);
						}
						items++;
					}
					pos = pos2 + 1;
					if (pos2 < 0) {
						break;
					}
				} while (true);
				// Exactly six fields and a positive port are required. Anything else is treated as
				// an unusable reply rather than a partial connect.
				if (items != 6 || port <= 0) {
					throw new IOException("PASV Failed: " + portNumber);
				}
				// host,port
				dataSocket = new Socket(h, port);
			} else {
				throw new IOException("PASV Failed: " + portNumber);
			}
		}
		// This timeout clamping applies to data sockets reached by either EPSV or PASV.
		setTimeout(dataSocket, timeout);
		return dataSocket;
	}

	/**
	 * The data socket for active mode exists only after the transfer command has been sent, so the
	 * listening socket is set up first and accepted last. fileSize[0] is written only when a SIZE
	 * query succeeds.
	 */
	private static Socket openDataConnection(FtpFile fileName, String host,
			String path, FtpConnection cxn, Socket socket,
			BufferedReader reader, PrintStream writer, int flags,
			long[] fileSize) throws IOException {

		ServerSocket ss = null;
		Socket dataSocket = null;
		boolean done = false;
		try {
		// bit 1: PORT/EPRT is still allowed
		if ((fileName.flags & 1) != 0) {
			// Port 0 lets the system choose a free local port, and a backlog of 1 suffices because
			// only one data connection is expected.
			ss = new ServerSocket(0, 1); // localport, backlog
			boolean ok = sendPort(socket, cxn, reader, writer, ss);
			// When the server refuses both EPRT and PORT, the low bit of the file's flags is
			// cleared, so later transfers for that file go straight to passive mode.
			if (!ok) {
				// Turn off PORT/EPRT
				fileName.flags--;
				ss.close();
				ss = null;
			}
		}

		// Passive
		if (ss == null) {
			int timeout = fileName.getSource().timeout;
			dataSocket = openPassiveSocket(socket, host, cxn, reader, writer,
					timeout);
		}

		// 0x10: read, 0x20: write, 0x40: list, 8: query file size
		if ((flags & 0x10) != 0
				|| (flags & 0x20) != 0
				|| (flags & 0x40) != 0) {

			// SIZE is asked only when reading with the size-query bit set. Its reply text after
			// the code and a space is parsed as the byte count.
			if ((flags & 0x10) != 0
					&& (flags & 8) != 0) {
				String fileSizeCommand = "SIZE " + path;
				String reply = sendCommand(reader, writer, fileSizeCommand);
				int replyCode = Integer.parseInt(reply.substring(0, 3));
				if (replyCode >= 200 && replyCode < 300 && reply.length() > 4) {
					long size = Long.parseLong(reply.substring(4));
					fileSize[0] = size;
				}
			}

			String command = "NLST";
			if ((flags & 0x10) != 0) {
				command = "RETR";
			} else if ((flags & 0x20) != 0) {
				command = "STOR";
			}
			// Try full path
			int replyCode = sendCommandCode(reader, writer, command + " " + path);
			// A 1xx reply means the server is opening the transfer. Any other code triggers a
			// second attempt that changes into the directory and names the bare file.
			if (replyCode < 100 || replyCode >= 200) {
				// Error
				String ePath = path;

				// validate the file reference.
				if (ePath != null && ePath.length() > 1
						&& ePath.charAt(0) == '/') {
					ePath = ePath.substring(1);
				}
				if (ePath == null || ePath.length() == 0) {
					ePath = "./";
				}
				String directory;
				String file;
				// For example, "/pub/data/a.bin" loses its leading slash and splits into directory
				// "pub/data" and file "a.bin". A path ending in '/' has no file part and is
				// rejected below.
				if (!ePath.endsWith("/")) {
					int k = ePath.lastIndexOf('/');
					if (k > 0) {
						file = ePath.substring(k + 1, ePath.length());
						directory = ePath.substring(0, k);
					} else {
						file = ePath;
						directory = null;
					}
				} else {
					directory = ePath.substring(0, ePath.length() - 1);
					file = null;
				}
				if (directory != null && directory.length() == 0) {
					directory = null;
				}
				if (file != null) {
					// CWD changes the server-side working directory for this control connection.
					// Later relative paths sent on it resolve from there.
					if (directory != null
							&& !changeDirectory(reader, writer, directory)) {
						throw new IOException("Failed to change path for "
								+ path);
					}
					if ((flags & 0x10) != 0
							&& (flags & 8) != 0) {
						String fileSizeCommand = "SIZE " + file;
						String reply = sendCommand(reader, writer,
								fileSizeCommand);
						int replyCode2 = Integer.parseInt(reply.substring(0, 3));
						if (replyCode2 >= 200 && replyCode2 < 300
								&& reply.length() > 4) {
							long size = Long.parseLong(reply.substring(4));
							fileSize[0] = size;
						}
					}
					replyCode = sendCommandCode(reader, writer, command + " "
							+ file);
					if (replyCode < 100 || replyCode >= 200) {
						if ((flags & 0x10) != 0) {
							throw new IOException("Failed to fetch " + path);
						} else if ((flags & 0x20) != 0) {
							throw new IOException("Failed to store " + path);
						}
						throw new IOException("Failed to list " + path);
					}
				} else {
					throw new IOException("ftp url " + path
							+ " should contain file information");
				}
			}
			if ((flags & 0x10) != 0
					|| (flags & 0x20) != 0) {
				// fileType records the kind of stream opened: 1 for a file transfer and 2 for a
				// listing.
				fileName.fileType = 1;
			} else {
				fileName.fileType = 2;
			}
		}

		// PORT
		if (ss != null) {
			// A negative timeout becomes two minutes for the accept. Zero is passed through, and a
			// server socket treats zero as waiting without limit.
			int timeout = fileName.getSource().timeout;
			if (timeout < 0) {
				timeout = 2 * 60 * 1000;
			}
			ss.setSoTimeout(timeout);
			dataSocket = ss.accept();
			setTimeout(dataSocket, fileName.getSource().timeout);
			ss.close(); // this is used only once
		}
		done = true;
		return dataSocket;
		} finally {
			// On any exception, done is still false, so whichever sockets were opened are closed
			// and none are leaked to the caller.
			if (!done) {
				closeQuietly(dataSocket);
				closeQuietly(ss);
			}
		}
	}

	/**
	 * If connecting fails, or login fails, the socket is closed and nulled before the SQLException
	 * propagates, so a half-built instance holds no open socket.
	 */
	protected FtpConnection(PathUtil name, StorageConfig config)
			throws SQLException {
		try {
			socket = new Socket(name.host, name.port);
			setTimeout(socket, config.timeout);
			InputStreamReader is;
			if (config.encoding == null) {
				is = new InputStreamReader(socket.getInputStream());
			} else {
				is = new InputStreamReader(socket.getInputStream(),
						config.encoding);
			}
			reader = new BufferedReader(is);
		} catch (IOException ioe) {
			closeQuietly(socket);
			socket = null;
			throw ErrorFactory.createSQLException("Failed to connect ftp server " + name.host
					+ ":" + name.port + " for " + ioe,
					32768);
		}
		try {
			writer = login(name, socket, reader, config.encoding);
		} catch (SQLException e) {
			closeQuietly(socket);
			socket = null;
			throw e;
		}
	}

	/**
	 * Replies are consumed strictly in order. If a reply is left unread, for example the
	 * completion line after a transfer that readReplyCode should take, it would be returned as the
	 * answer to the next command.
	 */
	protected String command(String command) throws IOException {
		return sendCommand(reader, writer, command);
	}

	protected int commandCode(String command) throws IOException {
		return sendCommandCode(reader, writer, command);
	}

	protected int readReplyCode() throws IOException {
		return readReplyCodeFrom(reader);
	}

	protected Socket openDataStream(FtpFile fileName, String path, int flags,
			long[] fileSize) throws IOException {
		return openDataConnection(fileName, fileName.name.host, path, this,
				socket, reader, writer, flags, fileSize);
	}

	/**
	 * QUIT failures are ignored, and socket is nulled even if close throws, so calling disconnect
	 * again does nothing.
	 */
	protected void disconnect() {
		if (socket != null) {
			quit(reader, writer);
			try {
				socket.close();
			} catch (IOException e) {
			} finally {
				socket = null;
			}
		}
	}
}
