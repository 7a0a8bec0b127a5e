/*
 * Runs an FTP control connection and opens data connections for single transfers. The constructor
 * picks a security mode from the URI scheme and port, connects with a bounded read timeout and
 * logs in. It logs in first through settings.loginUri when one is given, then through the URI
 * itself, and closes the socket if either fails. Login reads the greeting, may negotiate TLS,
 * sends user and password, requests protected data in secured modes and sets binary type.
 * openDataSocket then sets up an active or passive data connection and sends the transfer command.
 * extendedModes and the URI's mode bit remember refused commands, so later transfers avoid them.
 */
package com.dorlafen.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * <p>Title: 自定义FTP协议客户端</p>
 */
class FtpClient extends SocketConnection {

  protected static final int MODE_AUTH_TLS = 0x1;

  protected static final int MODE_PROTECT = 0x2;

  /**
   * Bit 0x1 allows EPSV and bit 0x2 allows EPRT; each is cleared once the server refuses that
   * command, so later transfers go straight to PASV or PORT.
   */
  private int extendedModes = MODE_AUTH_TLS | MODE_PROTECT;

  protected static final int MODE_NONE = 0;

  protected static final int MODE_AUTH_SSL = 1;

  protected static final int MODE_IMPLICIT_SSL = 2;

  /**
   * Scheme 5 on port 990 and scheme 8 give implicit SSL, and scheme 7 gives AUTH TLS. Login may
   * also switch a plain session to AUTH TLS.
   */
  private int securityMode = MODE_NONE;

  public static final int FTPS_IMPLICIT_PORT = 989;

  public static final int FTPS_IMPLICIT_SSL_PORT = 990;

  private FtpFileHandle context;

  protected FtpClient(FtpFileHandle context, Uri uri, ConnectionSettings settings)
      throws SQLException {
    try {
      switch (uri.scheme) {
      case 5:
        // FTPS 可能有两种不同的端口
        if (uri.port == FTPS_IMPLICIT_SSL_PORT) {
          securityMode = MODE_IMPLICIT_SSL;
        }
        break;
      case 7: // 通过 AUTH 命令协商加密
        securityMode = MODE_AUTH_TLS;
        break;
      case 8: // 隐式 SSL
        securityMode = MODE_IMPLICIT_SSL;
        break;
      }
      this.context = context;
      socket = new Socket(uri.host, uri.port);
      applyTimeout(socket, settings.timeout);
    } catch (IOException e) {
      throw SqlErrors.create(
          "Failed to connect ftp server " + uri.host + ":" + uri.port
              + " for " + e, 32768);
    }
    // Both logins run on the same socket in turn; any failure closes the socket and rethrows the
    // original error, so no connection is left open.
    try {
      if (settings.loginUri != null) {
        login(settings.loginUri);
      }
      login(uri);
    } catch (SQLException e) {
      try {
        socket.close();
      } catch (IOException ignored) {
        // 关闭时的异常忽略
      }
      throw e;
    }
  }

  protected String sendCommand(String command) throws IOException {
    return sendCommandTo(reader, writer, command);
  }

  protected int sendCommandCode(String command) throws IOException {
    return sendCommandCodeTo(reader, writer, command);
  }

  protected int readReplyCode() throws IOException {
    return readReplyCodeFrom(reader);
  }

  /**
   * Passes the client's own control socket, reader and writer to openTransfer.
   */
  protected Socket openDataSocket(Uri context, String remotePath, int flags,
      long[] length) throws IOException {
    return openTransfer(context, context.host, remotePath, this, socket,
        reader, writer, flags, length);
  }

  /**
   * Set by closeConnection, or by readReply when the control connection drops.
   */
  boolean closed;

  public boolean isClosed() {
    return closed;
  }

  protected void closeIfOpen() {
    if (!isClosed()) {
      closeConnection();
    }
  }

  /**
   * Sends QUIT without reading a reply, then closes the socket. closed becomes true even if either
   * step fails, so repeated calls do nothing.
   */
  protected void closeConnection() {
    if (!closed) {
      try {
        quit(reader, writer);
        socket.close();
      } catch (Exception e) {
        // 关闭时的异常忽略
      } finally {
        closed = true;
      }
    }
  }

  /**
   * Values from 1 to 9999 ms are raised to 20000 ms, so a setting of 5000 gives a 20-second read
   * timeout; larger values are kept.
   */
  private static void applyTimeout(Socket socket, int timeout)
      throws IOException {
    // 设置缺省的socket读取超时时间为120秒
    if (timeout <= 0) {
      timeout = 120 * 1000;
    } else if (timeout < 10 * 1000) {
      timeout = 20 * 1000;
    }
    socket.setSoTimeout(timeout);
  }

  private void login(Uri uri) throws SQLException {
    try {
      // In the other modes, the reader and writer are built on the raw socket streams, and a 2xx
      // greeting is required before any command.
      if (securityMode != MODE_IMPLICIT_SSL) {
        // implicit ssl 模式下不在此处读取欢迎信息
        InputStreamReader isr = new InputStreamReader(
            socket.getInputStream(), getCharset());
        reader = new BufferedReader(isr);
        writer = new BufferedWriter(new OutputStreamWriter(
            socket.getOutputStream(), getCharset()));
        int replyCode = readReplyCodeFrom(reader);
        if (!(replyCode >= 200 && replyCode < 300)) {
          throw SqlErrors.create(
              "Failed to connect ftp server " + uri.host + ":" + uri.port,
              32771);
        }
      }
      int userCode = 0;
      // Runs at most two passes. A 2xx or 3xx reply to user ends the loop. A refusal mentioning
      // SSL on a plain session switches to AUTH TLS and retries, and any other refusal throws.
      for (int i = 0; i < 2; i++) {
        String reply;
        switch (securityMode) {
        // AUTH must get 334 or 234 before startTls runs.
        case MODE_AUTH_TLS:
          reply = sendCommandTo(reader, writer, "AUTH " + tlsProtocol);
          int code = parseReplyCode(reply);
          if (!(code == 334 || code == 234)) {
            throw SqlErrors.create(
                "Failed to login ftp server " + uri.host + ":" + uri.port
                    + " because " + reply, 163840);
          }
          startTls(uri.host, uri.port);
          break;
        case MODE_IMPLICIT_SSL: // 读取欢迎信息
          int replyCode = readReplyCodeFrom(reader);
          if (!(replyCode >= 200 && replyCode < 300)) {
            throw SqlErrors.create(
                "Failed to connect ftp server " + uri.host + ":" + uri.port,
                32771);
          }
          break;
        }
        reply = sendCommandTo(reader, writer, "user " + uri.userName);
        int code = userCode = parseReplyCode(reply);
        if (code >= 200 && code < 400) {
          break;
        }
        if (reply.indexOf("SSL") < 0) {
          throw SqlErrors.create(
              "Failed to login ftp server " + uri.host + ":" + uri.port
                  + " because " + reply, 163840);
        } else {
          if (i == 2 || securityMode != MODE_NONE) {
            throw SqlErrors.create(
                "Failed to login ftp server " + uri.host + ":" + uri.port
                    + " because " + reply, 163840);
          } else {
            securityMode = MODE_AUTH_TLS;
          }
        }
      }
      // The password is sent only when the user reply asks for more (3xx) and one is present; a
      // 2xx user reply means the session is already logged in.
      if (userCode >= 300 && uri.password != null && uri.password.length() > 0) {
        int code = sendCommandCodeTo(reader, writer, "pass " + uri.password);
        if (!(code >= 200 && code < 300)) {
          throw SqlErrors.create(
              "Failed to login ftp server " + uri.host + ":" + uri.port,
              163840);
        }
      }
      // In secured modes, PBSZ 0 and then PROT P must both get 2xx replies; a refusal aborts login
      // with the server's text.
      switch (securityMode) {
      case MODE_AUTH_TLS:
      case MODE_IMPLICIT_SSL:
        String reply = sendCommandTo(reader, writer, "PBSZ 0");
        int code = parseReplyCode(reply);
        if (code >= 200 && code < 300) {
          reply = sendCommandTo(reader, writer, "PROT P");
          code = parseReplyCode(reply);
          if (!(code >= 200 && code < 300)) {
            throw SqlErrors.create("PROT failed because " + reply,
                163840);
          }
        } else {
          throw SqlErrors.create("PBSZ failed because " + reply,
              163840);
        }
        break;
      }
      // change type of transfer data
      int replyCode = sendCommandCodeTo(reader, writer, "type i");
      // Every session is switched to binary image type; a refusal aborts login.
      if (!(replyCode >= 200 && replyCode < 300)) {
        throw SqlErrors.create("Could not set binary  transfer type",
            40960);
      }
    } catch (IOException e) {
      throw SqlErrors.create(
          "Failed to connect ftp server " + uri.host + ":" + uri.port
              + " for " + e, 32768);
    }
  }

  /**
   * The reply code is the first three characters; text that does not start with digits throws
   * NumberFormatException.
   */
  private int readReplyCodeFrom(BufferedReader reader) throws IOException {
    return Integer.parseInt(readReply(reader).substring(0, 3));
  }

  /**
   * Collects lines, each ended with CRLF, until one starts with three digits followed by a space
   * or nothing. "230-Welcome" continues and "230 OK" ends, so a multi-line reply carries its first
   * line's code.
   */
  private String readReply(BufferedReader rin) throws IOException {
    StringBuffer sb = new StringBuffer();
    do {
      try {
        String lin = rin.readLine();
        // If the stream ends before any text, a synthetic 426 reply is returned; after partial
        // text, the lines collected so far are returned.
        if (lin == null) {
          if (sb.length() == 0) {
            return "426 Connection closed; transfer aborted.";
          }
          // else it may be a cut line but acceptable
          break;
        }
        sb.append(lin);
        sb.append('\r');
        sb.append('\n');
        if (lin.length() >= 3 && Character.isDigit(lin.charAt(0)) && Character.isDigit(lin.charAt(1))
            && Character.isDigit(lin.charAt(2)) && (lin.length() == 3 || lin.charAt(3) == ' ')) {
          break;
        }
      } catch (NullPointerException e) {
        // A NullPointerException, or an IOException reporting a connection abort on receive,
        // appends a 426 reply. It marks the client closed only when the control reader was used,
        // and other IOExceptions propagate.
        sb.append("426 Connection closed; transfer aborted.");
        if (rin == this.reader) {
          closed = true;
        }
        break;
      } catch (IOException e) {
        String msg = e.getMessage();
        if (msg.indexOf("Software caused connection abort: recv failed") >= 0) {
          sb.append("426 Connection closed; transfer aborted.");
          if (rin == this.reader) {
            closed = true;
          }
        } else {
          throw e;
        }
        break;
      }
    } while (true);
    return sb.toString();
  }

  private int sendCommandCodeTo(BufferedReader reader, BufferedWriter writer,
      String command) throws IOException {
    return Integer.parseInt(sendCommandTo(reader, writer, command).substring(0,
        3));
  }

  private int parseReplyCode(String reply) {
    return Integer.parseInt(reply.substring(0, 3));
  }

  private static void writeLine(BufferedWriter writer, String value)
      throws IOException {
    writer.write(value);
    writer.write('\r');
    writer.write('\n');
  }

  /**
   * Flushes before reading so the server receives the command at once. A NullPointerException
   * while sending becomes a synthetic 426 reply that names the command.
   */
  private String sendCommandTo(BufferedReader reader, BufferedWriter writer,
      String command) throws IOException {
    try {
      writeLine(writer, command);
      writer.flush();
      return readReply(reader);
    } catch (NullPointerException ex) {
      return "426 Connection closed; " + command + " failed to submit.";
    }
  }

  private static void quit(BufferedReader reader, BufferedWriter writer)
      throws IOException {
    writeLine(writer, "QUIT");
    writer.flush();
  }

  /**
   * A null or empty path counts as success without sending anything; CWD replies of 2xx or 3xx
   * also count as success.
   */
  private boolean changeDirectory(BufferedReader reader, BufferedWriter writer,
      String path) throws IOException {
    if (path == null || path.length() == 0) {
      return true;
    }
    int result = sendCommandCodeTo(reader, writer, "CWD " + path);
    return result >= 200 && result < 400;
  }

  private boolean sendPortCommand(Socket socket, FtpClient client,
      BufferedReader reader, BufferedWriter writer, ServerSocket server)
      throws IOException {
    InetAddress ia = server.getInetAddress();
    // 通配地址时改用控制连接的本地地址
    if ("0.0.0.0".equals(ia.getHostAddress())) {
      ia = socket.getLocalAddress();
    }

    // 参考RFC2428
    StringBuffer sb = new StringBuffer().append("1").append("|").append(
        ia.getHostAddress());
    if ((client.extendedModes & MODE_PROTECT) != 0) {
      int result = sendCommandCodeTo(reader, writer, new StringBuffer().append(
          "EPRT |").append(sb).append("|").append(server.getLocalPort()).append(
          "|").toString());
      if (result >= 200 && result < 300) {
        return true;
      }
      client.extendedModes -= MODE_PROTECT;
    }
    String result = "PORT ";
    byte[] bytes = ia.getAddress();
    for (int i = 0; i < bytes.length; i++) {
      result = new StringBuffer().append(result).append(bytes[i] & 0xff).append(
          ",").toString();
    }
    result = new StringBuffer().append(result).append(
        (server.getLocalPort() >>> 8) & 0xff).append(",").toString();
    result = new StringBuffer().append(result).append(
        server.getLocalPort() & 0xff).toString();

    int replyCode = sendCommandCodeTo(reader, writer, result);
    return replyCode >= 200 && replyCode < 300;
  }

  private Socket openPassiveSocket(Socket socket, String remoteHost,
      FtpClient client, BufferedReader reader, BufferedWriter writer, int timeout)
      throws IOException {
    Socket dataSocket = null;
    // A non-2xx reply to EPSV clears bit 0x1 and falls through to PASV.
    if ((client.extendedModes & MODE_AUTH_TLS) != 0) {
      String replyText = sendCommandTo(reader, writer, "EPSV");
      int replyCode = Integer.parseInt(replyText.substring(0, 3));
      if (replyCode < 200 || replyCode >= 300) {
        client.extendedModes--;
      } else {
        // A 2xx reply other than 229 is treated as preliminary, and the next reply is read.
        if (replyCode != 229) {
          replyText = readReply(reader);
          replyCode = Integer.parseInt(replyText.substring(0, 3));
        }
        // The port sits between the last two '|' characters, so "(|||6446|)" gives 6446. The
        // socket connects to the control connection's peer address, not to remoteHost.
        String value = replyText.substring(3);
        int comma = value.lastIndexOf('|');
        if (comma > 0) {
          value = value.substring(0, comma);
          comma = value.lastIndexOf('|');
          if (comma > 0) {
            value = value.substring(comma + 1);
          }
        }
        if (comma > 0) {
          int port = Integer.parseInt(value.trim());
          dataSocket = createSocket(socket.getInetAddress(), remoteHost, port);
        } else {
          throw new IOException("EPSV Failed: " + replyText);
        }
      }
    }

    if (dataSocket == null) {
      String replyText = sendCommandTo(reader, writer, "PASV");
      int replyCode = Integer.parseInt(replyText.substring(0, 3));
      if (replyCode < 200 || replyCode >= 300) {
        throw new IOException("PASV Failed: " + replyText);
      }
      String value = replyText.substring(3);
      int comma = value.lastIndexOf(')');
      if (comma > 0) {
        value = value.substring(0, comma);
        comma = value.lastIndexOf('(');
        if (comma > 0) {
          value = value.substring(comma + 1);
        }
      }
      int index = 0;
      int pos = 0;
      String hostname = "";
      int length = value.length();
      int port = 0;
      if (comma > 0) {
        do {
          comma = value.indexOf(',', pos);
          String segment = null;
          if (comma > pos) {
            segment = value.substring(pos, comma);
          } else if (comma < 0 && pos < length) {
            segment = value.substring(pos);
          }
          if (segment != null) {
            if (index == 0) {
              hostname = segment;
            } else if (index < 4) {
              hostname = hostname + "." + segment;
            } else {
              port = (port << 8) + +Integer.parseInt(segment);
            }
            index++;
          }
          pos = comma + 1;
        } while (comma >= 0);
      }
      if (index == 6 && port > 0) {
        dataSocket = createSocket(null, hostname, port);
      } else {
        throw new IOException("PASV Failed: " + replyText);
      }
    }
    applyTimeout(dataSocket, timeout);
    return dataSocket;
  }

  protected ServerSocket createServerSocket(int port, int backlog,
      InetAddress address) throws IOException {
    return new ServerSocket(port, backlog, address);
  }

  /**
   * With an address given, the socket connects to that address and remoteHost is ignored.
   */
  protected Socket createSocket(InetAddress local, String remoteHost, int port)
      throws IOException {
    return local != null ? new Socket(local, port) : new Socket(remoteHost,
        port);
  }

  private Socket openTransfer(Uri context, String remoteHost,
      String remotePath, FtpClient client, Socket socket,
      BufferedReader reader, BufferedWriter writer, int flags, long[] length)
      throws IOException {
    // 使用主动模式还是被动模式(passive mode)
    ServerSocket serverSocket = null;
    Socket dataSocket = null;
    // Bit 1 of context.mode selects active mode, using a listener on an ephemeral port with a
    // backlog of one. Clearing the bit on refusal makes this and every later transfer with the
    // same Uri use passive mode.
    if ((context.mode & 1) != 0) {
      serverSocket = createServerSocket(0, 1, null);
      if (!sendPortCommand(socket, client, reader, writer, serverSocket)) {
        // 主动模式失败,降级为被动模式
        context.mode -= 1;
        serverSocket.close();
        serverSocket = null;
      }
    }
    if (serverSocket == null) {
      dataSocket = openPassiveSocket(socket, remoteHost, client, reader,
          writer, socket.getSoTimeout());
    }
    try {
    // 如果是获取、上传文件或列目录，则加上此项判断 (0x10 获取, 0x20 上传, 0x40 列表, 8 取长度)
    if ((flags & 0x10) != 0
        || (flags & 0x20) != 0
        || (flags & 0x40) != 0) {
      // SIZE is sent only for a fetch that also asks for the length. The number after the code
      // goes into length[0], and a refused or too short reply leaves it unchanged.
      if ((flags & 0x10) != 0
          && (flags & 8) != 0) {
        String replyText = sendCommandTo(reader, writer, "SIZE " + remotePath);
        int replyCode = Integer.parseInt(replyText.substring(0, 3));
        if (replyCode < 200 || replyCode >= 300 || replyText.length() <= 4) {
          ;
        } else {
          length[0] = Long.parseLong(replyText.substring(4).trim());
        }
      }
      String command;
      if ((flags & 0x10) != 0) {
        command = "RETR";
      } else if ((flags & 0x20) != 0) {
        command = "STOR";
      } else {
        command = "NLST";
      }
      int replyCode = sendCommandCodeTo(reader, writer, command + " "
          + remotePath);
      // A 1xx reply means the server is starting the transfer; any other reply leads to one retry
      // by file name inside its folder.
      if (replyCode >= 100 && replyCode < 200) {
        ;// do nothing
      } else {
        // 目录尾部总是有一个/符号,使用此符号来判断所传递参数是否为目录
        String path = remotePath;
        // Example: "/pub/data/a.bin" gives folder "pub/data" and target "a.bin", so CWD pub/data
        // comes before the command on a.bin. "/a.bin" needs no CWD, while a path ending in '/' has
        // no file name and fails.
        if (path != null && path.length() > 1 && path.charAt(0) == '/') {
          path = path.substring(1);
        }
        if (path == null || path.length() == 0) {
          path = "./";
        }
        String target;
        String folder;
        if (!path.endsWith("/")) {
          int index = path.lastIndexOf('/');
          if (index > 0) {
            target = path.substring(index + 1, path.length());
            folder = path.substring(0, index);
          } else {
            target = path;
            folder = null;
          }
        } else {
          folder = path.substring(0, path.length() - 1);
          target = null;
        }
        if (folder != null && folder.length() == 0) {
          folder = null;
        }
        if (target == null) {
          throw new IOException(
              "ftp url " + remotePath + " should contain file information");
        }
        if (folder != null && !changeDirectory(reader, writer, folder)) {
          throw new IOException("Failed to change path for " + remotePath);
        }
        // 获取文件长度
        if ((flags & 0x10) != 0
            && (flags & 8) != 0) {
          String replyText = sendCommandTo(reader, writer, "SIZE " + target);
          replyCode = Integer.parseInt(replyText.substring(0, 3));
          if (replyCode < 200 || replyCode >= 300 || replyText.length() <= 4) {
            ;
          } else {
            length[0] = Long.parseLong(replyText.substring(4).trim());
          }
        }
        replyCode = sendCommandCodeTo(reader, writer, command + " " + target);
        if (replyCode >= 100 && replyCode < 200) {
          ;// do nothing
        } else {
          // A second non-1xx reply fails with the operation named by flags.
          if ((flags & 0x10) != 0) {
            throw new IOException("Failed to fetch " + remotePath);
          } else if ((flags & 0x20) != 0) {
            throw new IOException("Failed to store " + remotePath);
          } else {
            throw new IOException("Failed to list " + remotePath);
          }
        }
      }
    }
    // In active mode the connection is accepted only after the command is sent, waiting no longer
    // than the control socket's timeout; the listener is then closed.
    if (serverSocket != null) {
      serverSocket.setSoTimeout(socket.getSoTimeout());
      dataSocket = serverSocket.accept();
      applyTimeout(dataSocket, socket.getSoTimeout());
      serverSocket.close();
    }
    } catch (IOException e) {
      // Closes both the data socket and the listener before rethrowing, so a failed transfer
      // leaves neither open.
      try {
        if (dataSocket != null) {
          dataSocket.close();
        }
        if (serverSocket != null) {
          serverSocket.close();
        }
      } catch (IOException ignored) {
        // 关闭时的异常忽略
      }
      throw e;
    }
    return dataSocket;
  }
}
