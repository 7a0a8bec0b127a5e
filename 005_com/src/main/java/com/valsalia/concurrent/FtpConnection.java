/*
 * Acts as an FTP client over one control socket. The constructor connects, sets a read timeout,
 * wraps the input in a reader and logs in, after which every command helper shares the reader and
 * writer fields. Commands go out through sendCommand, and readReplyLine skips continuation lines
 * until it finds a final "ddd " reply; an end of stream or a recognised abort error becomes a
 * synthetic 426 reply instead. openDataConnection drives openTransfer, which opens a data channel
 * in active mode (EPRT, then PORT) or passive mode (EPSV, then PASV), may issue RETR, STOR or
 * NLST, and returns the data socket. quit sends QUIT, closes the socket and marks the connection
 * closed.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * 这是一个控制类，扮演一个FTP客户端。
 *
 */
class FtpConnection {

    /**
     * 存放socket
     */
    protected Socket       socket     = null;

    /**
     * Reads control-channel replies; it is built in the constructor before login runs, so login
     * can read the greeting through it.
     */
    private BufferedReader reader;

    /**
     * Set only from the value login returns, so it stays null if login fails.
     */
    private PrintStream    writer;

    /**
     * Bits of protocolFlags that say whether EPSV and EPRT may still be tried on this connection.
     */
    protected static final int
                FLAG_EXTENDED_PASSIVE = 1,
                FLAG_EXTENDED_PORT    = 1 << 1;

    /**
     * Both extended modes start enabled. The first time the server rejects EPRT or EPSV, that bit
     * is cleared for the rest of the connection, so later transfers go straight to PORT or PASV.
     */
    private int     protocolFlags = FLAG_EXTENDED_PASSIVE | FLAG_EXTENDED_PORT;

    private FtpFile owner;

    /**
     * Set by quit, and by readReplyLine when a read on this connection's own reader hits a closed
     * stream.
     */
    boolean closed;

    /**
     * Any failure, either in connecting or in login, closes the socket before the SQLException
     * leaves, so a half-built connection never keeps an open socket.
     */
    protected FtpConnection( FtpFile owner, Url server, StorageConfig c )
            throws SQLException {
        try {
            this.owner = owner;
            // 连接服务器
            socket = new java.net.Socket( server.host, server.port );
            // 设置超时时间
            setDataTimeout( socket, c.soTimeout );
            // 创建读取流
            InputStreamReader sr = null;
            // With no charset configured, the reader decodes replies with the platform default
            // charset.
            if ( c.charset == null ) {
                sr = new InputStreamReader( socket.getInputStream() );
            }
            else {
                sr = new InputStreamReader( socket.getInputStream(), c.charset );
            }
            reader = new BufferedReader( sr );
        }
        catch ( java.io.IOException ex ) {
            // The socket may already be connected when the timeout or stream setup fails, so it is
            // closed here before the error is reported.
            closeQuietly( socket );
            throw SqlErrors.createSqlException( "Failed to connect ftp server " +
                    server.host + ":" + server.port + " for " + ex,
                    32768 );
        }
        // 登录验证
        try {
            // The writer is created inside login and kept only when the whole login sequence
            // succeeds.
            writer = login( server, socket, reader, c.charset );
        }
        catch ( SQLException ex ) {
            closeQuietly( socket );
            throw ex;
        }
    }

    /**
     * Returns the whole final reply line, such as "257 \"/\" is current directory", not just its
     * code.
     */
    protected String readReply( String command ) throws java.io.IOException {
        return sendCommand( reader, writer, command );
    }

    /**
     * Sends one command and returns only the three-digit code of its final reply.
     */
    protected int sendForCode( String command ) throws IOException {
        return sendCommandCode( reader, writer, command );
    }

    /**
     * Reads the next final reply without sending anything. This is for replies that arrive after
     * an earlier command, for example once a transfer has ended.
     */
    protected int readCode() throws IOException {
        return readReplyCode( reader );
    }

    /**
     * input.host is passed as the host name that passive mode falls back to when the control
     * socket has no peer address. sizes[0] receives the result of a successful SIZE query.
     */
    protected Socket openDataConnection( Url input, String remoteFile,
            int flag, long sizes[] )
    throws IOException {
        return openTransfer( input, input.host, remoteFile, this,
                socket, reader, writer,
                flag, sizes );
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Delegates to quit only while the connection is still open.
     */
    protected void close() {
        if ( ! isClosed() ) {
            try {
                quit();
            }
            catch ( Throwable ignore ) {
                throw ignore;
            }
        }
    }

    /**
     * Errors from sending QUIT or closing the socket are swallowed. Because closed is set in
     * finally, a second call does nothing.
     */
    protected void quit() {
        if ( ! closed ) {
            try {
                sendQuit( reader, writer );
                socket.close();
            }
            catch ( Exception ignore ) {
            }
            finally {
                closed = true;
            }
        }
    }

    /**
     * Normalises the timeout in milliseconds. For example, 0 or -1 becomes 120000, 5000 becomes
     * 20000, and 15000 is used as given.
     */
    private final static void setDataTimeout( Socket data, int timeout ) throws IOException {
        if ( timeout<=0)
        {
            timeout=120000; //默认120秒超时
        }else{
            if(timeout<10000)
            {
                timeout=20000; //过短时使用20秒超时
            }
        }
        data.setSoTimeout(timeout);
    }

    /**
     * A null argument is ignored, and so is an IOException from close.
     */
    private static void closeQuietly( java.io.Closeable c ) {
        if ( c != null ) {
            try {
                c.close();
            }
            catch ( IOException ignore ) {
            }
        }
    }

    /**
     * 登录
     */
    private final PrintStream login( Url server, Socket socket,
            java.io.BufferedReader reader,
            String charset )
                throws SQLException {
        try {
            // 用于发送登录信息
            PrintStream writer = new PrintStream( socket.getOutputStream() );
            // 接收欢迎信息
            int code = readReplyCode( reader );
            // A greeting such as "220 ready" passes this check; 421 or any other non-2xx code ends
            // the login.
            if ( code < 200 || code >= 300 ) {
                throw SqlErrors.createSqlException( "Failed to connect ftp server " +
                        server.host + ":" + server.port,
                        32771 );
            }
            // 验证用户账号
            code = sendCommandCode( reader, writer, "user " + server.user );
            if ( code < 200 || code >= 400 ) {
                throw SqlErrors.createSqlException( "Failed to login ftp server " +
                        server.host + ":" + server.port,
                        163840 );
            }
            // 密码验证
            if ( code >= 300 && server.password != null && server.password.length() > 0 ) {
                code = sendCommandCode( reader, writer, "pass " + server.password );
                if ( code < 200 || code >= 300 ) {
                    throw SqlErrors.createSqlException( "Failed to login ftp server " +
                            server.host + ":" + server.port,
                            163840 );
                }
            }
            // 二进制传送
            code = sendCommandCode( reader, writer, "type i" );
            if ( code < 200 || code >= 300 ) {
                throw SqlErrors.createSqlException( "Could not set binary  transfer type",
                        40960 );
            }
            // This writer becomes the connection's writer field, which every later command uses.
            return writer;
        }
        catch ( java.io.IOException ex ) {
            // Socket stream errors during login are reported with the same message as a failed
            // connection.
            throw SqlErrors.createSqlException( "Failed to connect ftp server " +
                    server.host + ":" + server.port + " for " + ex,
                    32768 );
        }
    }

    /**
     * 读取Ftp服务器返回的reply code
     */
    private final int readReplyCode( BufferedReader reader ) throws java.io.IOException {
        // Every line readReplyLine returns starts with three digits, including its synthetic 426
        // replies, so this parse sees a numeric code.
        return Integer.parseInt( readReplyLine( reader ).substring( 0, 3 ) );
    }

    /**
     * 读取ftp服务器返回命令
     */
    private final String readReplyLine( BufferedReader reader ) throws java.io.IOException {
        String response = null;
        try {
            // Multi-line replies such as "230-Welcome" are skipped line by line until a final line
            // like "230 Logged in" ends the loop.
            while(true){
                // 读取一行ftp命令结果
                response = reader.readLine();
                // readLine returns null when the server has closed the control stream, so a 426
                // reply is made up here rather than returning null.
                if ( response == null ) {
                    response = "426 Connection closed; transfer aborted.";
                    break;
                }
                // 判断前3个是否是数字且第4个是空格，比如 200 230等等
                if ( response.length() > 3 &&
                        Character.isDigit( response.charAt( 0 ) ) &&
                        Character.isDigit( response.charAt( 1 ) ) &&
                        Character.isDigit( response.charAt( 2 ) ) &&
                        response.charAt( 3 ) == ' ' ) {
                    break;
                }
            }
        }
        catch ( java.io.IOException ex ) {
            // 检查错误信息
            String cause = ex.getMessage();
            // Only this specific abort message is turned into a 426 reply; any other IOException
            // reaches the caller unchanged.
            if ( cause == null || cause.indexOf( "Software caused connection abort: recv failed" ) < 0 ) {
                throw ex;
            }
            response = "426 Connection closed; transfer aborted.";
            // The closed flag is set only when the read came from this connection's own reader.
            if ( this.reader == reader ) {
                this.closed = true;
            }
        }
        catch ( NullPointerException closed ) {
            // A NullPointerException during the read is handled the same way as an aborted
            // connection.
            response = "426 Connection closed; transfer aborted.";
            if ( this.reader == reader ) {
                this.closed = true;
            }
        }
        return response;
    }

    /**
     * 发送FTP命令，返回reply code
     */
    private final int sendCommandCode( java.io.BufferedReader reader,
            java.io.PrintStream writer, String cmd )
                throws java.io.IOException {
        // Relies on the reply always starting with a three-digit code, which both readReplyLine
        // and the fallback below provide.
        String r = sendCommand( reader, writer, cmd );
        return Integer.parseInt( r.substring( 0, 3 ) );
    }

    /**
     * 发送FTP命令
     */
    private final String sendCommand( BufferedReader reader,
            java.io.PrintStream writer, String cmd )
                throws java.io.IOException {
        try {
            // 发送命令
            writer.println( cmd );
            // Flushing pushes the command onto the socket before the call blocks waiting for the
            // reply.
            writer.flush();
            // 解析ftp服务器返回数据
            return readReplyLine( reader );
        }
        catch ( NullPointerException closed ) {
            // A NullPointerException while sending, for example when the writer is null, yields a
            // 426 reply. Callers parse it as code 426 and treat it as a failure.
            return "426 Connection closed; " + cmd + " failed to submit.";
        }
    }

    private final static void sendQuit( BufferedReader reader,
            java.io.PrintStream writer ) {
        // No reply is read after QUIT; quit closes the socket right after this.
        writer.println( "QUIT" );
        writer.flush();
    }

    private final boolean changeDirectory( BufferedReader reader, PrintStream writer,
            String dir ) throws java.io.IOException{
        // An empty or null directory counts as success, and no CWD is sent.
        if ( dir == null || dir.length() == 0 ) {
            return true;
        }
        int code = sendCommandCode( reader, writer, "CWD " + dir );
        // Both 2xx and 3xx replies count as a successful directory change.
        return ( code >= 200 && code < 400 );
    }

    /**
     * 发送Port命令
     */
    private final boolean sendPortCommand( Socket socket,
            FtpConnection connection, BufferedReader reader,
            PrintStream writer, java.net.ServerSocket local )
                throws java.io.IOException {
        // Do Port
        // PORT h1,h2,h3,h4,p1,p2
        InetAddress addr = local.getInetAddress();
        if ( "0.0.0.0".equals( addr.getHostAddress() ) ) {
            addr = socket.getLocalAddress();
        }
        StringBuffer cmd = new StringBuffer();
        cmd.append( "1" );
        cmd.append( '|' );
        cmd.append( addr.getHostAddress() );
        if ( ( connection.protocolFlags & FLAG_EXTENDED_PORT ) != 0 ) {
            int code = sendCommandCode(
                    reader, writer, "EPRT |" + cmd + "|" + local.getLocalPort() + "|" );
            if ( code >= 200 && code < 300 ) {
                return true;
            }
            // The bit is known to be set inside this branch, so subtracting it clears it.
            connection.protocolFlags -= FLAG_EXTENDED_PORT;
        }
        // 低版本的Port命令
        cmd = new StringBuffer();
        cmd.append( "PORT " );
        byte[] b = addr.getAddress();
        // Each address byte is masked to 0..255. The port is split into high and low bytes, so
        // port 50000 is sent as "PORT 192,168,0,5,195,80" (195*256+80 = 50000).
        for ( int i = 0; i < b.length; i++ ) {
            // Ensure only positive numbers in ftp command.
            int a = b[i] & 0xff;
            cmd.append( a ).append( "," );
        }
        int code = sendCommandCode( reader, writer,
                cmd + "" + ( ( local.getLocalPort() >>> 8 ) & 0xff ) +
                "," + ( local.getLocalPort() & 0xff ) );
        return ( code >= 200 && code < 300 );
    }

    /**
     * Passive命令
     */
    private final Socket openPassiveSocket( Socket socket,
            String remote,
            FtpConnection connection,
            BufferedReader reader,
            PrintStream writer,
            int timeout )
    throws java.io.IOException {
        Socket data = null;
        // Extended passive mode is tried first while its flag is still set, and plain PASV is used
        // when it fails or is disabled.
        if ( ( connection.protocolFlags & FLAG_EXTENDED_PASSIVE ) != 0 ) {
            // Use epsv: Extended Passive Mode, For ipv6
            String response = sendCommand( reader, writer, "EPSV" );// 229 (|||port|)
            int code = Integer.parseInt(response.substring(0,3)); 
            if (code<200 || code>=300){
                // A non-2xx reply disables EPSV for this connection. data stays null, so the PASV
                // branch below runs.
                connection.protocolFlags-=FLAG_EXTENDED_PASSIVE;
            }else{
                // For a 2xx code other than 229, the port is taken from the next reply line
                // instead.
                if ( code != 229 ) {
                    response = readReplyLine( reader );
                    // TODO: should we use the returned code to check?
                    code = Integer.parseInt(response.substring(0,3));
                }
                // Try to parse the response
                String port = response.substring( 3 );
                int index = port.lastIndexOf( '|' );
                if ( index > 0 ) {
                    port = port.substring( 0, index );
                    index = port.lastIndexOf( '|' );
                    if ( index > 0 ) {
                        port = port.substring( index + 1 );
                    }
                }
                // An index of zero or less means one of the two '|' delimiters was not found.
                if ( index <= 0 ) {
                    throw new IOException(
                            "EPSV Failed: " + response );
                }
                index = Integer.parseInt( port.trim() );
                // The data connection goes to the control socket's peer address, or to the remote
                // host name when that address is null.
                InetAddress addr = socket.getInetAddress();
                if (addr !=null){
                    data = new Socket( addr, index );
                }else{
                    data = new Socket( remote, index );
                }
                
            }
        }
        if ( data == null ) {
            String response = sendCommand( reader, writer, "PASV" );
            // 227 (h1,h2,h3,h4,p1,p2)
            int code = Integer.parseInt(response.substring(0,3));
            if ( code < 200 || code >= 300 ) {
                throw new IOException("PASV Failed: " + response);
            }
            String address = response.substring( 3 );
            int index = address.lastIndexOf( ')' );
            if ( index > 0 ) {
                address = address.substring( 0, index );
                index = address.lastIndexOf( '(' );
                if ( index > 0 ) {
                    address = address.substring( index + 1 );
                }
            }
            if ( index <= 0 ) {
                throw new IOException(
                        "PASV Failed: " + response );
            }
            StringTokenizer st = new StringTokenizer( address, "," );
            int countToken = 0;
            index = 0;
            String value;
            String host = "";
            while ( st.hasMoreTokens() ) {
                value = st.nextToken();
                if ( countToken == 0 ) {
                    host = value;
                }
                else {
                    if ( countToken < 4 ) {
                        host += "." + value;
                    }
                    else {
                        index = index * 256 + Integer.parseInt( value );
                    }
                }
                countToken++;
            }
            // The reply must contain exactly six numbers and give a positive port.
            if ( countToken != 6 || index <= 0 ) {
                throw new IOException(
                        "PASV Failed: " + response );
            }
            data = new Socket( host, index );
        }
        // A data socket opened by EPSV or PASV gets the same normalised timeout as the control
        // socket.
        setDataTimeout( data, timeout );
        return data;
    }

    /**
     * 建立数据链接，并发送传输命令
     */
    private final Socket openTransfer( Url server, String remote, String f,
            FtpConnection connection, Socket socket, BufferedReader reader,
            PrintStream writer, int flag, long[] sizes )
    throws IOException {
        // opened is set true only just before the return, so on any exception the finally block
        // closes both the data socket and the listener.
        Socket data = null;
        ServerSocket local = null;
        boolean opened = false;
        try {

        // 建立PORT命令
        if ( ( server.flags & 1 ) != 0 ) {
            // 主动模式
            local = new ServerSocket( 0, 1 );// 只用来监听本次服务器的客户端
            // A listener on any free port with a backlog of 1 accepts the server's one data
            // connection. If the port command fails, decrementing server.flags clears its low bit
            // (which is set here), so this transfer and later ones on the same server use passive
            // mode.
            if ( ! sendPortCommand( socket, connection, reader, writer, local ) ) {
                // Cound not submit the port command
                server.flags--;
                local.close();
                local = null;
            }
        }

        // Passive mode is used when active mode is off for this server or has just failed.
        if ( local == null ) {
            // 建立PASV命令，被动模式
            data = openPassiveSocket( socket, remote, connection, reader, writer, socket.getSoTimeout() );
        }

        // If none of the bits 0x10, 0x20 or 0x40 is set, no transfer command is sent and only the
        // data socket is returned. The size is queried only when both 0x10 and 8 are set; a reply
        // such as "213 1024" stores 1024 in sizes[0].
        if ( ( flag & ( 0x10 | 0x20 | 0x40 ) ) != 0 ) {
            // Just prepare to fetch/list or store the file

            // Try. to get file size
            if ( ( flag & 0x10 ) != 0 && ( flag & 8 ) != 0 ) {
                // SIZE f
                String res = sendCommand( reader, writer, "SIZE " + f );
                int code = Integer.parseInt( res.substring( 0, 3 ) );
                if ( code >= 200 && code < 300 ) {
                    if ( res.length() > 4 ) {
                        sizes[0] = Long.parseLong( res.substring( 4 ) );
                    }
                }
            }

            // Prepare for fetch: RETR
            String cmd = null;
            // 0x10 takes precedence over 0x20, and any other case here lists.
            if ( ( flag & 0x10 ) != 0 ) {
                // Fetch it
                cmd = "RETR";
            }
            else if ( ( flag & 0x20 ) != 0 ) {
                // Store cmd
                cmd = "STOR";
            }
            else {
                // List it
                cmd = "NLST";
            }

            // 执行命令
            int code = sendCommandCode( reader, writer, cmd + " " + f );
            // Success here is a 1xx preliminary reply. Anything else triggers a retry that changes
            // to the parent directory and repeats the command with the bare name.
            if ( code < 100 || code >= 200 ) {
                // Try to change dir and see
                String path = f;
                // For example, "/pub/data/a.bin" becomes "pub/data/a.bin", which splits into dir
                // "pub/data" and name "a.bin".
                if ( path != null && path.length() > 1 && path.charAt( 0 ) == '/' ) {
                    path = path.substring( 1 );
                }
                // A null path becomes "./". It ends with '/', so it has no name and fails below,
                // as do "/" and any path ending in '/'.
                if ( path == null || path.length() == 0 ) {
                    path = "./";
                }
                String name;
                String dir;
                if ( path.endsWith( "/" ) ) {
                    // f is a path
                    dir = path.substring( 0, path.length() - 1 );
                    name = null;
                }
                else {
                    // Try to get fileName
                    int index = path.lastIndexOf( '/' );
                    // A path with no '/' after its first character, such as "a.bin", is used as
                    // the name without a CWD.
                    if ( index > 0 ) {
                        name = path.substring( index + 1, path.length() );
                        dir = path.substring( 0, index );
                    }
                    else {
                        name = path;
                        dir = null;
                    }
                }
                // An empty directory part is treated as none, so no CWD is sent for it.
                if ( dir != null && dir.length() == 0 ) {
                    dir = null;
                }

                // Change dir
                if ( name == null ) {
                    throw new IOException( "ftp url " + f +
                    " should contain file information" );
                }
                if ( dir != null && ! changeDirectory( reader, writer, dir ) ) {
                    throw new IOException(
                            "Failed to change path for " + f );
                }

                // Try. to get file size
                if ( ( flag & 0x10 ) != 0 && ( flag & 8 ) != 0 ) {
                    // SIZE name
                    String res = sendCommand( reader, writer, "SIZE " + name );
                    int responseCode = Integer.parseInt( res.substring( 0, 3 ) );
                    if ( responseCode >= 200 && responseCode < 300 ) {
                        if ( res.length() > 4 ) {
                            sizes[0] = Long.parseLong( res.substring( 4 ) );
                        }
                    }
                }

                // Fetch data
                code = sendCommandCode( reader, writer, cmd + " " + name );
                // The error names the operation chosen by the same flag bits that picked the
                // command.
                if ( code < 100 || code >= 200 ) {
                    if ( ( flag & 0x10 ) != 0 ) {
                        throw new java.io.IOException(
                                "Failed to fetch " +
                                f );
                    }
                    if ( ( flag & 0x20 ) != 0 ) {
                        throw new java.io.IOException(
                                "Failed to store " +
                                f );
                    }
                    throw new java.io.IOException(
                            "Failed to list " +
                            f );
                }
            }
        }

        // In active mode, the server connects only after the transfer command. accept waits up to
        // the control socket's timeout, and the listener is closed once it has produced the data
        // socket.
        if ( local != null ) {// 如果用的是Port命令
            // accept to finish the data connection
            local.setSoTimeout( socket.getSoTimeout() );
            data = local.accept();
            setDataTimeout( data, socket.getSoTimeout() );
            local.close();
        }

        // Past this point, the caller owns the returned socket.
        opened = true;
        return data;
        }
        finally {
            if ( ! opened ) {
                closeQuietly( data );
                closeQuietly( local );
            }
        }
    }

}
