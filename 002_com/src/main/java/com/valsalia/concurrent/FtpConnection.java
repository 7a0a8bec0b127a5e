/*
 * Holds one FTP control connection: the constructor connects, applies the timeout, wraps the input
 * in a reader with the optional charset and logs in, closing the socket if login fails. Commands
 * are single lines, each answered by the last line of a reply whose first three digits give the
 * code. openTransfer opens a data socket actively with EPRT or PORT, or passively with EPSV or
 * PASV. It then issues RETR, STOR or NLST, retrying from the parent directory if the full path is
 * refused. The modes bits persist across transfers on a connection, so a refused EPSV or EPRT is
 * not tried again, and disconnect sends QUIT and drops the socket.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

class FtpConnection{
   
    /**
     * Set to null by disconnect, which makes a second disconnect do nothing.
     */
    protected Socket socket = null;
    protected BufferedReader reader;
    protected PrintStream writer;

    /**
     * Bits of modes; a bit is cleared once the server refuses that extended command.
     */
    protected static final int epsvFlag = 1;
    protected static final int eprtFlag = 2;
    
    /**
     * Starts with both extended commands allowed.
     */
    private int modes=epsvFlag+eprtFlag;

    protected FtpConnection(ConnectionParams p, OpenOptions options) throws SQLException {
        try{
            socket = new Socket(p.host,p.port);
            // Applied before the first read, so a silent server makes login time out instead of
            // blocking.
            applyTimeout(socket,options.timeout);
            InputStreamReader sr = options.encoding==null?new InputStreamReader(socket.getInputStream()):new InputStreamReader(socket.getInputStream(),options.encoding);
            reader=new BufferedReader(sr);
        }catch(IOException ex){
            throw ErrorFactory.create("Failed to connect ftp server "+p.host+":"+p.port+" for "+ex,32768); 
        }

        // Login errors close the control socket before being rethrown.
        try{
            writer = login(p,socket,reader,options.encoding);
        }catch(SQLException ex){
            try{
                socket.close();
            }catch(IOException err){
            }
            throw ex;
        }
    }
    /**
     * Returns the whole last reply line, code included.
     */
    protected String sendCommand(String cmd)throws IOException{
        return sendCommandReply(reader,writer,cmd);   
    }    
    protected int sendCommandForCode(String cmd) throws IOException{
        return sendForCode(reader,writer,cmd);   
    }
    protected int readReplyCode() throws IOException{
        return readCode(reader);    
    }

    /**
     * Delegates with this connection's socket and streams; the host passed on is params.path.host.
     */
    protected Socket openTransfer(FileFactory params,String path,int mode,long[] size_return) throws IOException{
        return openDataConnection(params, params.path.host, path, this, socket,reader,writer, mode, size_return);
    }
    protected void disconnect(){
        // QUIT is sent before closing; its errors are ignored, so the socket is always closed and
        // cleared.
        if (socket!=null){
            quit(reader,writer);
            try{
                socket.close();
            }catch(IOException err){            
            }
            finally{
                socket=null;
            }
        }
    }
    private static void applyTimeout(Socket socket,int timeout) throws IOException{
        // Example: 0 or a negative value becomes 120000 ms, 5000 is raised to 20000, and 30000 is
        // kept.
        if (timeout<=0){
            timeout=120000;
        }else if (timeout<10000){
            timeout=20000;
        }
        socket.setSoTimeout(timeout);
    }

    /**
     * Steps in order: the greeting must be 2xx and USER must get 2xx or 3xx. PASS is sent only
     * after a 3xx for a non-empty password and must get 2xx. Binary type must get 2xx.
     */
    private static PrintStream login(ConnectionParams p, Socket socket,BufferedReader reader,String fileEncode) throws SQLException {
        PrintStream writer;
        try{
            writer = new PrintStream(socket.getOutputStream());
          
            // The server greets first, so the greeting is read before any command is sent.
            int code=readCode(reader);
            if (code<200 || code>=300){
                throw ErrorFactory.create("Failed to connect ftp server "+p.host+":"+p.port,32771);
            }
            code=sendForCode(reader,writer,"user "+p.user);
            if (code<200 || code>=400){
                throw ErrorFactory.create("Failed to login ftp server "+p.host+":"+p.port,163840);
            }
            // A 3xx to USER with an empty password goes straight on to TYPE I.
            if (code>=300 && p.password!=null && p.password.length()>0){
                code=sendForCode(reader,writer,"pass "+p.password);
                if (code<200 || code>=300){
                    throw ErrorFactory.create("Failed to login ftp server "+p.host+":"+p.port,163840);
                }
            }
            // Image (binary) type keeps file bytes unchanged across transfers.
            code=sendForCode(reader,writer,"type i");
            if (code<200 || code>=300){
                throw ErrorFactory.create("Could not set binary  transfer type",40960);
            }    
            return writer;
        }catch(IOException ex){
            throw ErrorFactory.create("Failed to connect ftp server "+p.host+":"+p.port+" for "+ex,32768); 
        }
    }
    private static int readCode(BufferedReader reader) throws IOException{       
        // readReply guarantees three leading digits, so the parse sees only digits.
        return Integer.parseInt(readReply(reader).substring(0,3));
    }

    // skips lines until the last line of a reply ("nnn text")
    private static String readReply(BufferedReader reader) throws IOException{
        String line;
        do{
            line=reader.readLine();
            // A closed stream is an error rather than an empty reply. Example: for "230-Welcome"
            // followed by "230 OK", the first line is skipped and "230 OK" is returned.
            if (line==null){
                throw new IOException("Connection closed by ftp server");
            }
        }while(
                line.length()<4 ||
                !(Character.isDigit(line.charAt(0)) && 
                Character.isDigit(line.charAt(1)) && 
                Character.isDigit(line.charAt(2)) && 
                line.charAt(3)==' ')
        );
        return line;
    }

    private static int sendForCode(BufferedReader reader,PrintStream writer,String cmd) throws IOException{
        return Integer.parseInt(sendCommandReply(reader, writer, cmd).substring(0, 3));
    }

    private static String sendCommandReply(BufferedReader reader,PrintStream writer,String cmd) throws IOException{       
        // println ends the command with the platform line separator, and the flush sends it before
        // the blocking reply read.
        writer.println(cmd);
        writer.flush();
        return readReply(reader);
    }

    private static void quit(BufferedReader reader,PrintStream writer){        
        try{
            sendForCode(reader,writer,"QUIT");
        }
        catch(IOException err){
        }
    }

    private static boolean changeDirectory(BufferedReader reader,PrintStream writer,String path) throws IOException{
        // A null or empty path means the current directory and sends nothing; 2xx and 3xx replies
        // count as success.
        if (path==null || path.length()==0){
            return true;   
        }        
        int code=sendForCode(reader,writer,"CWD "+path);
        if (code>=200 && code<400){
            return true;    
        }else{
            return false;   
        }
    }

    private static boolean sendPortCommand(Socket socket, FtpConnection conn,BufferedReader reader,PrintStream writer, ServerSocket ss) throws IOException{
        int v4address=1;
        InetAddress local_addr = ss.getInetAddress();        
        if ("0.0.0.0".equals(local_addr.getHostAddress())){
            local_addr=socket.getLocalAddress();
        }
        // Address family 1 in EPRT is IPv4, giving for example "EPRT |1|<address>|50000|".
        String eprtAddress=v4address+"|"+local_addr.getHostAddress();

        if ((conn.modes&eprtFlag)!=0){            
            String cmd = "EPRT |"+eprtAddress+"|"+ss.getLocalPort()+"|";
            int code=sendForCode(reader, writer, cmd);
            if (code>=200 && code<300){  
                return true;
            }else{
                // A refused EPRT is not tried again on this connection, and PORT is tried at once.
                conn.modes -= eprtFlag;
            }
        }

        String cmd = "PORT ";
        // PORT lists the address bytes, then the port's high and low bytes: port 50000 ends in
        // ",195,80" because 195*256+80 = 50000.
        byte[] bytes = local_addr.getAddress();
        for(int i=0; i<bytes.length; i++) {
            cmd += (bytes[i] & 0xff) + ",";
        }
        cmd += ((ss.getLocalPort() >>> 8) & 0xff) + "," + (ss.getLocalPort() & 0xff);
        int code=sendForCode(reader, writer, cmd);
        if (code>=200 && code<300){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Connects to the control socket's peer on the EPSV port, falling back to host only when that
     * address is null. PASV is used when EPSV is disabled or refused, and either data socket gets
     * the same timeout rules as the control socket.
     */
    private static Socket enterPassiveMode(Socket socket, String host, FtpConnection conn, BufferedReader reader, PrintStream writer,
                                           int timeOut) throws IOException{

        // EPSV first; once refused it is not tried again
        Socket sock=null;
        if ((conn.modes&epsvFlag)!=0){
            String reply = sendCommandReply(reader,writer,"EPSV");
            int code = Integer.parseInt(reply.substring(0,3));
            if (code<200 || code>=300){
                conn.modes -= epsvFlag;
            }else{

                // A 2xx reply other than 229 is followed by reading one more reply line, which
                // then supplies the port.
                if (code != 229){
                    reply = readReply(reader);  
                    code = Integer.parseInt(reply.substring(0,3));
                }    

                // Takes the text between the last two '|' characters: for "229 Entering Extended
                // Passive Mode (|||6446|)" the port is 6446.
                String sub = reply.substring(3);
                int end = sub.lastIndexOf('|');
                if (end>0){
                    sub = sub.substring(0,end);
                    end = sub.lastIndexOf('|');
                    if (end>0){
                        sub = sub.substring(end+1);
                    }                    
                }
                if (end>0){
                    int port = Integer.parseInt(sub.trim());
                    InetAddress addr = socket.getInetAddress();
                    if (addr != null){
                        sock=new Socket(addr, port);
                    }else{
                        sock=new Socket(host, port);
                    }
                }else{
                    throw new IOException("EPSV Failed: "+reply);
                }
            }
        }
        
        if (sock==null){
            String reply = sendCommandReply(reader,writer,"PASV");
            int code = Integer.parseInt(reply.substring(0,3));
            if (code<200 || code>=300){
                throw new IOException("PASV Failed: "+reply);
            }
            // Keeps the text between the last '(' and the last ')', e.g. "h1,h2,h3,h4,p1,p2"; a
            // reply lacking either bracket fails.
            String sub = reply.substring(3);
            int end = sub.lastIndexOf(')');
            if (end>0){
                sub = sub.substring(0,end);
                end = sub.lastIndexOf('(');
                if (end>0){
                    sub = sub.substring(end+1);
                }                    
            }
            if (end<=0) {
                throw new IOException("PASV Failed: "+reply);
            }
            int start=0;

            String address=""; 
            int port=0;
            int index=0;
            // Splits on commas, skipping empty fields. The first four fields join with dots into
            // the address and the last two give the port, so 195 and 80 give 50000.
            do{
                end = sub.indexOf(',',start);
                String valstr=null;
                if (end>start){
                    valstr=sub.substring(start,end);
                }else if (end<0 &&  start<sub.length()){
                    valstr=sub.substring(start);
                }
                if (valstr!=null){
                    if (index==0){
                        address=valstr;
                    }else if(index<4){
                        address+="."+valstr;
                    }else{
                        port=port*256+Integer.parseInt(valstr);
                    }
                    ++index;
                }
                start=end+1;
            }while(end>=0) ;

            // Exactly six fields and a positive port are required.
            if (index!=6 || port<=0){
                throw new IOException("PASV Failed: "+reply);
            }
            sock=new Socket(address, port);
            
        }      
        applyTimeout(sock,timeOut);
        return sock;
    }
    /**
     * PORT or PASV must precede the transfer command. Bit 1 of params.flags selects PORT, and a
     * refusal clears it on params so later opens go passive.
     */
    private static Socket openDataConnection(FileFactory params, String host, String path, FtpConnection conn, Socket socket,BufferedReader reader,PrintStream writer, int mode, long[] size_return)throws IOException {
        
        String cmd;

        // A non-null ss means active mode; data is set here for passive mode, or after accept for
        // active mode.
        ServerSocket ss=null;
        Socket data = null; 

        if ((params.flags & 1)!=0){
            // Port 0 picks any free port, and backlog 1 allows the single expected connection.
            ss = new ServerSocket(0,1);
            if (sendPortCommand(socket,conn,reader,writer,ss)==false){
                // The cleared bit stays on params, so later transfers go passive without trying
                // PORT.
                params.flags -= 1;
                ss.close();
                ss=null;
            }
        }
        if (ss==null){ // PORT is not supported or was refused
            data = enterPassiveMode(socket,host,conn,reader,writer,params.getOptions().timeout);
        }
        try{

        // With none of the RETR, STOR and NLST bits set, no transfer command is sent.
        if (( (mode & 0x10) != 0)
                || ( (mode & 0x20) != 0)
                || ( (mode & 0x40) != 0)
        ){
            boolean ok=false;
            // get file size
            if ((mode & 0x10) != 0 && (mode & 8)!=0 ){
                String reply = sendCommandReply(reader,writer,"SIZE "+path);
                int code = Integer.parseInt(reply.substring(0,3));
                if (code>=200 && code<300)
                    if (reply.length()>4){
                        size_return[0]=(Long.parseLong(reply.substring(4)));
                    }
            }

            String opt;
            if ((mode & 0x10) != 0){
                opt="RETR";
            }else if ((mode & 0x20) != 0){
                opt="STOR";
            }else{
                opt="NLST";
            }
            cmd = opt+" "+path;
            int code=sendForCode(reader,writer,cmd);
            // Only a 1xx preliminary reply counts as the transfer starting.
            if (code >= 100 && code<200){
                ok=true;
            }
            
            if (!ok){
                int i;
                String name=path; 
                String folder=null;
                // Fallback for a refused full path: "/dir/sub/f.txt" becomes folder "dir/sub" and
                // name "f.txt". The folder is entered with CWD and the command is repeated with
                // the bare name.
                if (name!=null && name.length()>1 && name.charAt(0)=='/'){
                    name=name.substring(1);
                }
                if (name==null || name.length()==0){
                    name="./";
                }
                // A path ending in '/' names a directory and is rejected below; an empty path
                // becomes "./" and is rejected the same way.
                if (!name.endsWith("/")){
                    i = name.lastIndexOf('/');
                    if (i>0){
                        folder=name.substring(0,i);
                        name=name.substring(i+1, name.length());
                    }
                }else{ // a directory name
                    folder=name.substring(0,name.length()-1);
                    name=null;
                }
                if (folder!=null && folder.length()==0){
                    folder=null;
                }
                if (name==null){
                    throw new IOException("ftp url " + path + " should contain file information");
                }
                if (folder!=null){
                    if (changeDirectory(reader,writer,folder)==false){
                        throw new IOException("Failed to change path for " + path);
                    }
                }
                // get file size
                if ((mode & 0x10) != 0 && (mode & 8)!=0 ){
                    String reply = sendCommandReply(reader,writer,"SIZE "+name);
                    code=Integer.parseInt(reply.substring(0,3));
                    if (code>=200 && code<300)
                        if (reply.length()>4){
                            size_return[0]=(Long.parseLong(reply.substring(4)));
                        }
                }
                
                cmd = opt+" "+name;
                code=sendForCode(reader, writer, cmd);
                if (code >= 100 && code<200){
                    ok=true;
                }
                if (!ok){
                    if ((mode & 0x10) != 0){
                        throw new IOException("Failed to fetch " + path);
                    }else if ((mode & 0x20) != 0){
                        throw new IOException("Failed to store " + path);
                    }else{
                        throw new IOException("Failed to list " + path);
                    }
                }
            }

            // state records the command sent: 1 for RETR or STOR, 2 for NLST.
            if ((mode & 0x10) != 0 || (mode & 0x20) != 0){
                params.state=1;   
            }else{
                params.state=2;  
            }
        }
       
        // In active mode the server connects only after the transfer command, so accept must come
        // last; a negative timeout becomes 120000 ms for the wait.
        if (ss!=null){
            int timeout = params.getOptions().timeout;
            if(timeout <0)
                timeout=120000;
            ss.setSoTimeout(timeout);
            data=ss.accept();
            applyTimeout(data,params.getOptions().timeout);
            // The listener is closed once its single connection is accepted.
            ss.close();
        }
        }catch(IOException ex){
            // Any failure closes whichever data or listening socket was opened before rethrowing.
            try{
                if (data!=null) data.close();
            }catch(IOException err){
            }
            try{
                if (ss!=null) ss.close();
            }catch(IOException err){
            }
            throw ex;
        }
        return data;
    }
}
