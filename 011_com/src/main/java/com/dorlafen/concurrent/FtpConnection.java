package com.dorlafen.concurrent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

import com.dorlafen.global.ErrorUtil;

/**
 * responsible for managing ftp connections
 * 
 * a TlsConnection that uses ftp protocol.
 * 
 */
class FtpConnection extends TlsConnection {

	// different modes for transferring file
	protected static final int MODE_PASSIVE_EPSV = 0x01;

	protected static final int MODE_EPRT = 0x02;

	private int capabilities = 0x01 | 0x02;

	protected static final int STATE_INITIAL = 0;

	protected static final int STATE_AUTHENTICATED = 1;

	protected static final int STATE_PROTECTED = 2;

	private int loginState = STATE_INITIAL;

	public static final int ALTERNATE_SSL_PORT = 989;

	public static final int IMPLICIT_SSL_PORT = 990;

	private FtpFile session;

	boolean closed;

	private String homeDirectory;

	/**
	 * Create an ftp connection with a socket that points to a host specified by
	 * HOST and PORT.
	 * 
	 * FTP related procedure of login and authentication is completed here.
	 * errors, if any, will be translated into equivalent SQLException.
	 * 
	 * @param url
	 *            connecting information about host, port and user/password,
	 *            etc.
	 * @param config
	 * 
	 */
	protected FtpConnection(FtpFile session, FtpUrl url, StoreConfig config)
			throws SQLException {

		try {
			switch (url.protocol) {
			case 5:
				if (url.port == IMPLICIT_SSL_PORT)
					loginState = STATE_PROTECTED;
				break;
			case 7:
				loginState = STATE_AUTHENTICATED;
				break;
			case 8:
				loginState = STATE_PROTECTED;
				break;
			}

			this.session = session;

			socket = new Socket(url.host, url.port);

			setDataTimeout(socket, config.socketTimeout);

		} catch (IOException e) {

			closeSocket();

			throw ErrorUtil.create("Failed to connect ftp server "
					+ url.host + ":" + url.port + " for " + e, 32768);

		}

		if (config.cipherProtocol != null)
			setEnabledCiphers(config.cipherProtocol);

		try {
			login(url);
		} catch (SQLException e) {
			closeSocket();
			throw e;
		}

	}

	protected String sendCommandString(String command) throws IOException {
		return sendCommand(input, output, command);
	}

	protected int sendCommandCode(String command) throws IOException {
		return commandReplyCode(input, output, command);
	}

	protected int readStatusCode() throws IOException {
		return parseReplyCode(input);
	}

	protected Socket openDataSocket(FtpUrl url, String path, int flag,
			long[] length) throws IOException {
		return transfer(url, url.host, path, this, socket, input, output,
				flag, length);
	}

	public boolean isClosed() {
		return closed;
	}

	protected void close() {

		if (!isClosed()) {
			disconnect();
		}

	}

	protected void disconnect() {

		if (!closed) {
			try {

				sendQuit(input, output);

				socket.close();

			} catch (Exception e) {
				// errors while closing are ignored
			} finally {
				closeSocket();
				closed = true;
			}
		}

	}

	private void closeSocket() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// errors while closing are ignored
		}
	}

	/**
	 * <code>timeout</code> is used to set the timeout of the socket so that an
	 * operation does not hang forever.
	 * 
	 * a non-positive timeout is replaced by <b>2 minutes</b>, a timeout below
	 * 10 seconds is raised to <b>20 seconds</b>.
	 * 
	 */
	private static void setDataTimeout(Socket socket, int timeout)
			throws IOException {
		if (timeout <= 0) {
			timeout = 120000;
		} else if (timeout < 10000) {
			timeout = 20000;
		}

		socket.setSoTimeout(timeout);
	}

	private void login(FtpUrl url) throws SQLException {

		try {

			String line;

			int code;

			if (loginState != STATE_PROTECTED) {
				// read the greeting of the server
				InputStreamReader reader = new InputStreamReader(
						socket.getInputStream(), getCharset());
				input = new BufferedReader(reader);
				output = new BufferedWriter(new OutputStreamWriter(
						socket.getOutputStream(), getCharset()));

				int status = parseReplyCode(input);

				if (status < 200 || status >= 300) {
					throw ErrorUtil.create("Failed to connect ftp server "
							+ url.host + ":" + url.port, 32771);
				}

			}

			for (int i = 0; i < 2; i++) {

				switch (loginState) {
				case STATE_INITIAL:
					// nothing to do here
					break;
				case STATE_AUTHENTICATED:
					// request TLS on the control connection
					line = sendCommand(input, output, "AUTH " + protocol);

					code = parseCode(line);

					if (code != 334 && code != 234) {
						throw ErrorUtil.create("Failed to login ftp server "
								+ url.host
								+ ":"
								+ url.port
								+ " because "
								+ line, 163840);
					}

					startTls(url.host, url.port);
					break;
				case STATE_PROTECTED:
					int status = parseReplyCode(input);

					if (status < 200 || status >= 300) {
						throw ErrorUtil.create("Failed to connect ftp server "
								+ url.host + ":" + url.port, 32771);
					}
					break;
				}

				line = sendCommand(input, output, "user " + url.user);

				code = parseCode(line);

				if (code >= 300 && code < 400) {
					break;
				} else if (line.indexOf("SSL") >= 0) {
					if (i == 2)
						throw ErrorUtil.create("Failed to login ftp server "
								+ url.host
								+ ":"
								+ url.port
								+ " because " + line, 163840);
					if (loginState == STATE_INITIAL) {
						loginState = STATE_AUTHENTICATED;
						continue;
					}
				}

				throw ErrorUtil.create("Failed to login ftp server "
						+ url.host
						+ ":"
						+ url.port
						+ " because "
						+ line, 163840);
			}

			if (url.password != null && url.password.length() > 0) {
				code = commandReplyCode(input, output, "pass " + url.password);
				if (code < 200 || code >= 300)
					throw ErrorUtil.create("Failed to login ftp server "
							+ url.host + ":" + url.port, 163840);

			}

			switch (loginState) { // login is completed here!
			case STATE_AUTHENTICATED:
			case STATE_PROTECTED:
				line = sendCommand(input, output, "PBSZ 0");

				code = parseCode(line);

				if (code < 200 || code >= 300) {
					throw ErrorUtil.create(
							"PBSZ failed because " + line, 163840);
				}

				line = sendCommand(input, output, "PROT P");

				code = parseCode(line);

				if (code < 200 || code >= 300) {
					throw ErrorUtil.create(
							"PROT failed because " + line, 163840);
				}
				break;
			}

			// set FTP server can handle binary data transfer
			code = commandReplyCode(input, output, "type i");
			if (code < 200 || code >= 300) {
				throw ErrorUtil.create("Could not set binary "
						+ " transfer type", 40960);
			}

		} catch (IOException e) {
			throw ErrorUtil.create("Failed to connect ftp server "
					+ url.host + ":" + url.port + " for " + e, 32768);

		}

	}

	private static final String END_OF_STREAM_ERROR = "426 Connection closed; transfer aborted.";

	private int parseReplyCode(BufferedReader reader) throws IOException {
		String line = readReply(reader);
		int status;
		status = Integer.parseInt(line.substring(0, 3));
		return status;
	}

	/**
	 * reads a complete, possibly multi-line, reply.
	 * 
	 * @return the reply lines, or a 426 reply when the connection has been
	 *         closed.
	 */
	private String readReply(BufferedReader reader) throws IOException {

		String line;

		StringBuffer allReplyLines = new StringBuffer();

		try {

			do {
				line = reader.readLine();
				if (line == null) {
					if (allReplyLines.length() == 0) {
						return END_OF_STREAM_ERROR;
					}
					break;
				}

				allReplyLines.append(line);
				allReplyLines.append('\r');
				allReplyLines.append('\n');
			} while ((line.length() < 3)
					|| (!Character.isDigit(line.charAt(0)))
					|| (!Character.isDigit(line.charAt(1)))
					|| (!Character.isDigit(line.charAt(2)))
					|| (line.length() > 3 && line.charAt(3) != ' '));

		} catch (NullPointerException e) {
			allReplyLines.append(END_OF_STREAM_ERROR);

			if (input == reader)
				closed = true;
		} catch (IOException e) {
			String message = e.getMessage();

			if (message.indexOf("Software caused connection abort: recv failed") >= 0) {
				allReplyLines.append(END_OF_STREAM_ERROR);

				if (input == reader)
					closed = true;
			} else {
				throw e;
			}
		}

		return allReplyLines.toString();
	}

	/**
	 * execute <i>command</i> onto the socket connected by <i>reader</i> and
	 * <i>writer</i>
	 * 
	 * @return execution result code of the <i>command</i>.
	 * 
	 * @throws IOException
	 */
	private int commandReplyCode(BufferedReader reader, BufferedWriter writer,
			String command) throws IOException {
		String line = sendCommand(reader, writer, command);
		int status;
		status = Integer.parseInt(line.substring(0, 3));
		return status;
	}

	/**
	 * @param string
	 *            the FTP reply
	 * @return a int result code
	 */
	private int parseCode(String string) {
		return Integer.parseInt(string.substring(0, 3));
	}

	private static void writeLine(BufferedWriter writer, String line)
			throws IOException {
		writer.write(line);
		writer.write('\r');
		writer.write('\n');
	}

	/**
	 * send an FTP command and read its complete reply
	 * 
	 */
	private String sendCommand(BufferedReader reader, BufferedWriter writer,
			String command) throws IOException {

		try {
			writeLine(writer, command);

			writer.flush();

			return readReply(reader);
		} catch (NullPointerException e) {
			return "426 Connection closed; " + command
					+ " failed to submit.";
		}

	}

	/**
	 * Quit our ftp utility
	 * 
	 */
	private static void sendQuit(BufferedReader reader, BufferedWriter writer)
			throws IOException {
		writeLine(writer, "QUIT");
		writer.flush();
	}

	/**
	 * @param reader
	 *            the control connection reader
	 * @param writer
	 *            the control connection writer
	 * @param path
	 *            the relative path to navigate from the current path
	 * @return is successful
	 * @throws IOException
	 */
	private boolean changeDirectory(BufferedReader reader,
			BufferedWriter writer, String path) throws IOException {
		if (path == null || path.length() == 0)
			return true;

		int code = commandReplyCode(reader, writer, "CWD " + path);
		return code >= 200 && code < 400;
	}

	private String currentDirectory(BufferedReader reader,
			BufferedWriter writer) throws IOException {
		String line = sendCommand(reader, writer, "PWD");
		int start = line.indexOf('"');
		int end = line.lastIndexOf('"');
		if (!line.startsWith("257") || start < 0 || end <= start)
			return null;
		return line.substring(start + 1, end).replace("\"\"", "\"");
	}

	private boolean sendPortCommand(Socket controlSocket,
			FtpConnection connection, BufferedReader reader,
			BufferedWriter writer, ServerSocket serverSocket)
			throws IOException {

		InetAddress remoteIp = serverSocket.getInetAddress();

		// a wildcard address is replaced by the local address of the control
		// connection
		if ("0.0.0.0".equals(remoteIp.getHostAddress())) {
			remoteIp = controlSocket.getLocalAddress();
		}

		// try the EPRT command first
		String line;
		int code;
		StringBuffer sb;

		sb = new StringBuffer();
		sb.append(1);
		sb.append("|");
		sb.append(remoteIp.getHostAddress());

		// Only use EPRT if we believe it is available
		if ((connection.capabilities & MODE_EPRT) != 0) {
			line = sendCommand(reader, writer, "EPRT |" + sb + "|"
					+ serverSocket.getLocalPort() + "|");

			code = Integer.parseInt(line.substring(0, 3));
			if (code < 200 || code >= 300) {
				// Mark the connection as no longer having the EPRT
				// capability.
				connection.capabilities &= ~MODE_EPRT;
			} else
				return true;
		}

		// fall back to the PORT command

		sb = new StringBuffer("PORT ");
		byte[] bytes = remoteIp.getAddress();
		for (int p = 0; p < bytes.length; p++) {
			sb.append(bytes[p] & 255);
			sb.append(",");
		}

		sb.append((serverSocket.getLocalPort() >>> 8) & 255);
		sb.append(",");
		sb.append(serverSocket.getLocalPort() & 255);

		code = commandReplyCode(reader, writer, sb.toString());

		return code >= 200 && code < 300;
	}

	private Socket enterPassiveMode(Socket controlSocket, String remoteHost,
			FtpConnection connection, BufferedReader reader,
			BufferedWriter writer, int socketTimeout) throws IOException {

		String line;
		int code;
		String response;
		int parsedCode;
		Socket dataSocket = null;

		// Only use EPSV if we believe it is available
		if ((connection.capabilities & MODE_PASSIVE_EPSV) != 0) {
			line = sendCommand(reader, writer, "EPSV");

			parsedCode = Integer.parseInt(line.substring(0, 3));
			if (parsedCode >= 200 && parsedCode < 300) {
				// Message may not have completed yet.
				if (parsedCode != 229) {
					line = readReply(reader);
					parsedCode = Integer.parseInt(line.substring(0, 3));
				}
				response = line.substring(3);

				// EPSV response should be of the form:
				// <text> (|||port|)
				code = response.lastIndexOf('|');
				if (code > 0) {
					response = response.substring(0, code);
					code = response.lastIndexOf('|');
					if (code > 0) {
						response = response.substring(code + 1);
					}
				}
				if (code <= 0) {
					throw new IOException("EPSV Failed: " + line);
				}
				int port = Integer.parseInt(response.trim());
				dataSocket = createSocket(controlSocket.getInetAddress(),
						remoteHost, port);
			} else {
				connection.capabilities &= ~MODE_PASSIVE_EPSV;
			}
		}

		if (dataSocket == null) {
			line = sendCommand(reader, writer, "PASV");
			parsedCode = Integer.parseInt(line.substring(0, 3));
			if (parsedCode < 200 || parsedCode >= 300) {
				throw new IOException("PASV Failed: ".concat(String
						.valueOf(String.valueOf(line))));
			}

			response = line.substring(3);

			// PASV response should be of the form:
			// <text> (h1,h2,h3,h4,p1,p2)
			code = response.lastIndexOf(')');
			if (code > 0) {
				response = response.substring(0, code);

				code = response.lastIndexOf('(');
				if (code > 0) {
					response = response.substring(code + 1);
				}
			}
			if (code <= 0) {
				throw new IOException("PASV Failed: ".concat(String
						.valueOf(String.valueOf(line))));
			}

			int countTokens = 0;
			String addressStr = "";
			int port = 0;

			int previous = 0, commaIndex;
			do {
				commaIndex = response.indexOf(',', previous);
				String parseStr = null;
				if (commaIndex > previous) {
					parseStr = response.substring(previous, commaIndex);
				} else if (commaIndex < 0 && previous < response.length()) {
					parseStr = response.substring(previous);
				}
				if (parseStr != null) {
					if (countTokens == 0) {
						addressStr = parseStr;
					} else if (countTokens < 4) {
						addressStr += ('.'
								+ String.valueOf(String.valueOf(parseStr)));
					} else {
						port = 256 * port + Integer.parseInt(parseStr);
					}
					countTokens++;
				}
				previous = commaIndex + 1;
			} while (commaIndex >= 0);
			if ((countTokens != 6) || port <= 0) {
				throw new IOException("PASV Failed: ".concat(String
						.valueOf(String.valueOf(line))));
			}

			dataSocket = createSocket(null, addressStr, port);
		}

		setDataTimeout(dataSocket, socketTimeout);

		return dataSocket;
	}

	/**
	 * Open a new ServerSocket.
	 * 
	 * <P>
	 * This can be overridden so that the client and the server communicate
	 * using a ServerSocket other than java.net.ServerSocket.
	 * 
	 */
	protected ServerSocket createServerSocket(int port, int n,
			InetAddress inetAddress) throws IOException {
		return new ServerSocket(port, n, inetAddress);
	}

	protected Socket createSocket(InetAddress inetAddr, String remoteHost,
			int remotePort) throws IOException {
		if (inetAddr != null)
			return new Socket(inetAddr, remotePort);
		else
			return new Socket(remoteHost, remotePort);
	}

	/**
	 * @param length
	 *            is used to return the size of remote file
	 * 
	 */
	private Socket transfer(FtpUrl url, String remoteHost, String srcPath,
			FtpConnection connection, Socket controlSocket,
			BufferedReader reader, BufferedWriter writer, int mode,
			long[] length) throws IOException {

		ServerSocket serverSocket = null;

		Socket dataSocket = null;

		if (connection.homeDirectory != null) {
			changeDirectory(reader, writer, connection.homeDirectory);
			connection.homeDirectory = null;
		}

		try {

		if ((url.capabilities & 1) != 0) {
			serverSocket = createServerSocket(0, 1, null);

			if (!sendPortCommand(controlSocket, connection, reader, writer,
					serverSocket)) {

				url.capabilities--; // fall back to passive mode

				serverSocket.close();
				serverSocket = null;
			}
		}

		if (serverSocket == null) {

			dataSocket = enterPassiveMode(controlSocket, remoteHost,
					connection, reader, writer,
					controlSocket.getSoTimeout());
		}

		if ((mode & 0x10) != 0 || (mode & 0x20) != 0 || (mode & 0x40) != 0) {

			// try to retrieve the file length from ftp server that will be
			// fetched
			if ((mode & 0x10) != 0 && (mode & 8) != 0) {
				String line = sendCommand(reader, writer, "SIZE " + srcPath);

				int code = Integer.parseInt(line.substring(0, 3));

				if (code >= 200 && code < 300 && line.length() > 4)
					length[0] = Long.parseLong(line.substring(4).trim());
			}

			// issue ftp command the retrieve/save/list a file
			String ftpCommand;

			if ((mode & 0x10) != 0) {
				ftpCommand = "RETR";
			} else if ((mode & 0x20) != 0) {
				ftpCommand = "STOR";
			} else
				ftpCommand = "NLST";

			int code = commandReplyCode(reader, writer, ftpCommand + " "
					+ srcPath);

			if (code < 100 || code >= 200) {
				// retry from the directory of the file with its bare name
				String path = srcPath;

				if (path != null && path.length() > 1 && path.charAt(0) == '/')
					path = path.substring(1);

				if (path == null || path.length() == 0)
					path = "./";

				String remotePathOnly, filename;
				if (!path.endsWith("/")) {

					int separatorIndex = path.lastIndexOf('/');

					if (separatorIndex > 0) {
						filename = path.substring(separatorIndex + 1,
								path.length());
						remotePathOnly = path.substring(0, separatorIndex);
					} else {
						filename = path;
						remotePathOnly = null;
					}
				} else {
					remotePathOnly = path.substring(0, path.length() - 1);
					filename = null;
				}

				if (remotePathOnly != null && remotePathOnly.length() == 0)
					remotePathOnly = null;

				if (filename == null)
					throw new IOException("ftp url " + srcPath
							+ " should contain file information");

				if (remotePathOnly != null)
					connection.homeDirectory = currentDirectory(reader, writer);

				if (remotePathOnly != null
						&& !changeDirectory(reader, writer, remotePathOnly))
					throw new IOException("Failed to change path for "
							+ srcPath);

				if ((mode & 0x10) != 0 && (mode & 8) != 0) {
					String line = sendCommand(reader, writer, "SIZE "
							+ filename);

					int sizeCode = Integer.parseInt(line.substring(0, 3));

					if (sizeCode >= 200 && sizeCode < 300
							&& line.length() > 4)
						length[0] = Long.parseLong(line.substring(4).trim());
				}

				int retryCode = commandReplyCode(reader, writer, ftpCommand
						+ " " + filename);

				if (retryCode < 100 || retryCode >= 200) {
					if ((mode & 0x10) != 0)
						throw new IOException("Failed to fetch " + srcPath);
					if ((mode & 0x20) != 0)
						throw new IOException("Failed to store " + srcPath);
					throw new IOException("Failed to list " + srcPath);
				}
			}
		}

		if (serverSocket != null) {
			serverSocket.setSoTimeout(controlSocket.getSoTimeout());

			dataSocket = serverSocket.accept();

			setDataTimeout(dataSocket, controlSocket.getSoTimeout());

			serverSocket.close();
		}

		return dataSocket;
		} catch (IOException e) {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException ignored) {
					// errors while closing are ignored
				}
			}
			if (dataSocket != null) {
				try {
					dataSocket.close();
				} catch (IOException ignored) {
					// errors while closing are ignored
				}
			}
			throw e;
		}

	}
}
