/*
 * Runs an admin message server as a singleton service. main creates the instance, and startService
 * reads system properties (URL config, daemon port, password and socket class), builds the server
 * through ServerFactory with an AdminHandler, installs it as the driver's transaction watcher,
 * registers it and starts a Worker. stop and stopService unregister and close the server, then
 * terminate the worker. The management methods reach the server through getServer, which builds it
 * with null settings if startService has not run. createServer reports validation problems as a
 * returned message and returns null on success.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.HxttDriver;

import java.io.File;
import java.sql.SQLException;

public class HxttService {

    /**
     * Set only by main, so stop does nothing unless main has created an instance.
     */
    protected static HxttService instance = null;


    public static void main(String[] args){

        try{
            instance = new HxttService();
            instance.startService();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }



    com.valsalia.core.service.Worker worker = null;

    private com.dorlafen.msg.server.MessageServer server;

    protected void startService() throws Exception {

        String urlConfig = null;
        if (System.getProperty("hxtt.urlconfig") != null) {
            urlConfig = System.getProperty("hxtt.urlconfig");
        }

        String daemonPort = "8029";
        if (System.getProperty("hxtt.daemonport") != null) {
            try {
                // Parsing checks the number and rewrites it, so "08030" becomes "8030". Invalid
                // text prints the error and leaves the port at 8029.
                daemonPort = Integer.parseInt(System.getProperty("hxtt.daemonport")) + "";
            } catch (java.lang.NumberFormatException pe) {
                System.err.println(pe);
            }
        }

        String daemonPassword = null;
        if (System.getProperty("hxtt.daemonpassword") != null) {
            daemonPassword = System.getProperty("hxtt.daemonpassword");
        }

        String socketClass = null;
        if (System.getProperty("hxtt.socketclass") != null) {
            socketClass = System.getProperty("hxtt.socketclass");
        }

        server = ServerFactory.create(0, "localhost", daemonPort, daemonPassword, socketClass, urlConfig, new AdminHandler());

        // The server becomes the transaction watcher and is registered before the worker starts.
        HxttDriver.setTransactionWatcher(server);
        com.dorlafen.msg.server.MessageServer.register(server);

        worker = new com.valsalia.core.service.Worker();
        worker.start();
        System.out.println("HXTT Service started.");

    }


    public static void stop(String[] param) {
        if (instance != null) {
            try {
                // Any exception is printed, and the stopped message is printed anyway.
                instance.stopService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        System.out.println("HXTT Service stopped.");
    }

    protected void stopService() throws Exception {
        try {
            // If unregistering throws, close is skipped. The exception is printed and rethrown
            // after the finally block runs.
            com.dorlafen.msg.server.MessageServer.unregister(server);
            server.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on both success and failure, so the worker is terminated even when closing the
            // server fails.
            if (worker != null) {
                worker.terminate();
            }
            System.gc();
        }
    }

    protected void stopQuietly() {
        try {
            // Lets stopService run without passing any exception on to the caller.
            stopService();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily with null settings when startService has not run. If creation throws, the error
     * is rethrown unchecked.
     */
    private com.dorlafen.msg.server.MessageServer getServer(){
        if (server==null){
            try {
                server = ServerFactory.create(0,null,null,null,null,null, new AdminHandler());
                HxttDriver.setTransactionWatcher(server);
                com.dorlafen.msg.server.MessageServer.register(server);
            } catch (SQLException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return server;
    }
    /**
     *创建一个服务器配置对象，如果失败则返回一个提示信息，返回null表示创建成功
     * @param name String
     * @param url String
     * @param ifStart boolean
     * @param ifLog boolean 是否要日志 如果为true 那么logName必须不为空
     * @param logName String 日志的文件名
     * @return String
     */

    public String createServer(String name,String url,boolean ifStart,boolean ifLog,String logName)throws Exception{
        // Checks run in a fixed order: missing name or URL, forbidden characters, log file,
        // duplicate name, then duplicate URL. The first one that fails returns its message.
        if (name==null||url==null||name.length()==0||url.length()==0){
            return " Please input a server name and url info";
        }

//先检查服务器名称，不能包含_或=
if (name.indexOf("_")>=0 || name.indexOf("=")>=0){
    return "Please input a server name which do not contain '_' or '=' chacractor";
}

        if (ifLog)
        {
            if (logName==null||logName.length()==0){
                return "Please input the log file name if you select to log Message !";
            }

            // A missing log file is created and then checked for write access. Any exception
            // during this step returns a message instead of being thrown.
            File f = new File(logName);

            try {
                //判断日志文件是否可写
                if (!f.exists()){
                    f.createNewFile();
                }

                if (!f.canWrite()) {
                    return " Cannot write this file,please check this filename you input ";
                }
            } catch (Exception e) {
                /**
                 * 不能创建文件
                 */
                return " Can create file "+logName;
            }
        }

        // Each lookup calls getServer, so the first management call builds the server if
        // startService has not run.
        if (getServer().findConfig(name)!=null){
            return name+" exists. Please input a new name or delete it first !";
        }

        if (getServer().findConfigByUrl(url)!=null){
            return url+" exists in this server configs!";
        }

        try {
            // An SQLException from adding the server is thrown to the caller rather than returned
            // as a message.
            getServer().addServer(0,0,0, name, url, ifStart, ifLog, logName);
        } catch (SQLException ex) {
            throw ex;
        }

        return null;
    }

    /**
     *  删除这个服务器
     * @param name String
     */
    public void removeServer(String name) {
        // Returns quietly when no config has this name. An SQLException from removal is caught and
        // not reported.
        com.dorlafen.msg.Server sr = (com.dorlafen.msg.Server) (getServer().findConfig(name));
        if (null == sr) {
            return;
        }

        try {
            getServer().removeServer(sr);
        } catch (SQLException ex) {
        }
    }

    public void startServer(String name)throws SQLException {
        // The config is found by name and the server by the config's URL. A missing config or a
        // missing server each throws an SQLException.
        com.dorlafen.msg.ServerConfig sc = getServer().findConfig(name);
        if (sc==null) {
          throw new SQLException("Failed to find server "+name);
        }

        com.dorlafen.msg.Server sr =  getServer().findServer(sc.getUrl());
        if (sr==null) {
          throw new SQLException("Failed to find a server with url "+sc.getUrl());
        }

        // Activates only an inactive server, so starting one that is already running does nothing.
        if (!sr.isActive()){
          sr.activate();
        }
    }

    public void stopServer(String name) throws SQLException{
        com.dorlafen.msg.ServerConfig sc = getServer().findConfig(name);
        if (sc==null) {
          throw new SQLException("Failed to find server "+name);
        }

        com.dorlafen.msg.Server sr =  getServer().findServer(sc.getUrl());
        if (sr==null) {
          throw new SQLException("Failed to find a server with url "+sc.getUrl());
        }
        // Deactivates only an active server, so stopping one that is already stopped does nothing.
        if  (sr.isActive()){
          sr.deactivate();
        }
    }

}
