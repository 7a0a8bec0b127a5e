package com.valsalia.sql.admin;

import java.sql.SQLException;

/**
 * <p>Notes:Initialization of the database to be shared in local JVMs. </p>
 */

class AdminState {
        private final static transient Object LOCK = new Object();
	static TransactionRouter serverContext = null;
	static com.valsalia.sql.server.ConnectionRegistry server = null;
	static LogWriter logSink  = null;
	static com.valsalia.sql.server.ConnectionServer jobServer = null;
        static RemoteAdminClient remoteClient = null;
        static byte[] remoteKeyBytes= null;
        static String remoteHost = null;

    /**
     * Start service.
     * @param type Service type, -1 for remote control
     * @param log Log setting
     * @param serviceName Connection pool service name
     * @param port Port for connection pool service
     * @param key key
     * @param host remote host
     * @throws SQLException server start error.
     */
    protected final static void start(int type,String log,String serviceName,int port,String key,String host) throws
        SQLException {
    	TransactionRouter s = null;
    	synchronized (LOCK)
            {
		if (server != null)
			return;
                if (host==null|| host.length()==0 || "null".equalsIgnoreCase(host))
                    host=null;
                remoteHost = host;
                byte[] bs = null;
		if (key!=null&&key.length() > 0)
		    bs = com.valsalia.global.StringCodec.encode(key,
		                                           "ISO8859_1");
                Object[][] state=(Object[][])null;
                RemoteAdminClient rs=null;
                if(type==-1)//remote
                {
                    if (port <= 0)
		      port = 8029;
                   try
                   {
                       rs= RemoteAdminClient.connect(type,  serviceName,  port,  remoteHost,   20*1000);
                       state  = rs.exchange(bs);
                       Thread t = new Thread(rs);
                       t.setDaemon(true);
                       t.start();
                   }
                   catch(SQLException ex)
                   {
                      if (rs!=null)
                          rs.close();
                      rs=null;
                      state=(Object[][])null;
                      port = 0;
                      System.err.println(ex);
                      System.err.println("Failed to do remote control so that try local admin setting.");
                   }
                }
                else
                {
                    if (key!=null&&port <= 0)
		      port = 8029;
                }

		s = new TransactionRouter();
                com.valsalia.sql.server.ConnectionRegistry as = null;
		LogWriter w = null;
                if (rs==null)
                {
                    as = new PropertiesConfiguredService(s, serviceName,port, remoteHost,log);
                    w = new FileLogWriter(as);
                }
                else
                {
                    as = new AdminServer(s,serviceName,port,remoteHost);
                    w = new TableItemHandler(as);
                }
		s.addListener(w);
                if (rs==null)
                {
                    com.valsalia.sql.server.ConnectionServer service = null;
                    if (port > 0) {
                        service = as.getSession(serviceName, port);
                        s.addListener(service);
                    }
                    serverContext = s;
                    server = as;
                    logSink = w;
                    jobServer = service;
                    remoteClient= rs;
                    remoteKeyBytes = bs;
                    // the settings' Auto Run data sources start with the service
                    com.valsalia.sql.server.ConnectionRegistry.startAutoRunConnections(as);
                }
                else
                {
                serverContext = s;
		server = as;
		logSink = w;
                jobServer = null;
                remoteClient= rs;
                remoteKeyBytes = bs;
                as.restoreAll(state);
                }
			
                 return;
            }

    }

    /**
     * Stop service
     */
    protected final static void stop() {
	synchronized (LOCK) {
		if (server == null)
			return;
		if (serverContext!=null)
			serverContext = null;
		if (server != null)
			server.closeAll();
		if (logSink != null) {
			logSink.shutdown();
			logSink = null;
		}
                if(remoteClient!=null)
                {
                    remoteClient.close();
                    remoteClient=null;
                }
		if (jobServer != null) {
			jobServer.close();
			jobServer = null;
		}
		server = null;
                return;
	}
    }
}
