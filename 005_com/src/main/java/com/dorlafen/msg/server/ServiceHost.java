/*
 * Keeps a registry of ConnectionPool services in the inherited handler table and creates, looks
 * up, updates, persists and shuts them down. Services come in through addService or are loaded
 * from Properties, JSON or row arrays; each path turns a URL into ConnectionProperties, skips URLs
 * already registered and builds the pool through the ServerOptions factory. Lookups scan the
 * handler list in order under the instance monitor. Remote calls arrive through invoke and
 * invokeSecure, remote daemons are cached per host:name key, and connection events are either
 * routed to their pool or queued onto the AWT event thread. close shuts down the thread pool, then
 * the cached daemons, the services, the object registry, the remote link and the local connection,
 * in that order.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.PendingMessage;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.ErrorCodeBase;
import com.dorlafen.msg.IntArrayResult;
import com.dorlafen.msg.ServiceConfig;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.remote.RemoteSession;
import com.dorlafen.security.ByteSource;
import com.dorlafen.security.CipherCodec;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public abstract class ServiceHost extends HandlerTable implements EventTarget,IService
{
	/**
	 * idCounter starts from the clock's milliseconds masked to 31 bits, so it is never negative,
	 * and every host in the process shares it under this lock.
	 */
	private final static transient Object lock = new Object();
	private static transient int idCounter = ((int)DateUtils.currentMillis())&0x7fffffff ;

    protected String  host;      // host name
    protected String serverName;
    protected String password = null;
    private ThreadPool asyncQueue = null;
    protected ChannelDaemon connection = null;  // Local connection
    protected RemoteSession remote = null;      // link
    protected byte[] key = null;
    private ServerOptions factory = null; // factory
    private ObjectHashMap cache = new ObjectHashMap(10,true); // cache all active remote service
    
    private static final String autorunSuffix = "_autorun";
	private static final String logSuffix = "_log";
	private static final String logFileSuffix = "_logfile";

    private RequestQueue dispatcher = null; // dispatcher

	// event listeners
    private ObjectList listeners = new ObjectList();
    
    private RemoteObjectRegistry handler = null;
    private Vector services = new Vector();
    private EventListener configListener = null;
	
	/**
	 * Increments under the shared lock and resets to 0 at Integer.MAX_VALUE, so results stay in
	 * 1..Integer.MAX_VALUE and numbering restarts at 1 after a wrap.
	 */
	private static int nextId()
	{
		synchronized(lock)
		{
			if(idCounter == Integer.MAX_VALUE)
				idCounter = 0;
				
			return ++idCounter;
		}	
	}
    
    public abstract ConnectionProperties resolveService(String url);

    public abstract PendingMessage createPacket(int type, Object data, AbstractChannel channel);

    /**
     * <p test="friendly">根据连接信息查找对应Xid</p>
     *
     * @param config <p test="friendly">连接信息</p>
     * @return <p test="friendly">Xid</p>
     */
    public ConnectionPool findByInfo(ConnectionProperties config)
    {
        // A null config matches nothing; otherwise the first pool whose full URL equals
        // config.fullUrl exactly (case-sensitive) is returned.
        if(config == null)
        	return null;
        
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            // Every handler is cast to ConnectionPool, so any other type in the table would
	            // throw ClassCastException here and in the other finders.
	            if(cfg.getFullUrl().equals(config.fullUrl))
	                return cfg;
	        }            
	        
	        return null;
        }
    }
	
	/**
	 * Taken under the instance monitor so the array length and the ids read agree; ids come out in
	 * handler order.
	 */
	public synchronized int[] getServiceIds()
	{
		int[] ids = new int[size()];
		for(int i=0; i<ids.length; i++)
			ids[i] = ((ConnectionPool)getHandlerAt(i)).getId();
			
		return ids;		
	}
	
    public ConnectionPool findById(int xid)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.getId() == xid)
	                return cfg;
	        }            
	        
	        return null;
        }
    }
	
	/**
	 * Returns the first pool whose findItem knows the given item id, or null when no pool owns it.
	 */
	public ConnectionPool findByComponentId(int xid)
	{
		ConnectionPool service = null;
		
		synchronized(this)
	    {
	        for(int i=0; i<size(); i++)
	        {
	            service =(ConnectionPool)getHandlerAt(i);
	            if(service.findItem(xid) != null)
	                return service;
	        }            
	        
	        return null;
	    }		
	}

    public ConnectionPool findByName(String name)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.getName().equals(name))
	                return cfg;
	        }   
		        
	        return null;
        }
    }

    /**
     * Uses the same name match as findByName but returns the handler index, or -1 when absent.
     */
    public int indexOfName(String name)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.getName().equals(name))
	                return i;
	        }   
		        
	        return -1;
        }
    }
	
	/**
	 * The URL goes through the subclass's resolveService and is then matched by full URL; an
	 * unresolvable URL gives null.
	 */
	public ServiceConfig getHandlerByKey(String url)
	{
		ConnectionProperties info = resolveService(url);
		if(info != null)
			return findByInfo(info);
		else
			return null;
	}

    /**
     * Matches the pool's display URL ignoring case, not the resolved full URL used by findByInfo.
     */
    public ConnectionPool findByDisplayName(String url)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.getUrl().equalsIgnoreCase(url))
	                return cfg;
	        }
	        return null;
        }
    }

    /**
     * The match is left to each pool's acceptsUser; the first accepting pool in registration order
     * wins.
     */
    public ConnectionPool findByKey(String url)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.acceptsUser(url))
	                return cfg;
	        }
	        
	        return null;
        }
    }

    /**
     * Same first-match scan as findByKey, but the test is the pool's acceptsHost.
     */
    public ConnectionPool findByTag(String tag)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg = (ConnectionPool)getHandlerAt(i);
	            if(cfg.acceptsHost(tag))
	                return cfg;
	        }
	        
	        return null;
        }
    }
    
    public ConnectionPool findByCodeAndName(int serverType, String database)
    {
        synchronized(this)
        {
	        for(int i=0; i<size(); i++)
	        {
	            ConnectionPool cfg =(ConnectionPool)getHandlerAt(i);

	            ConnectionProperties info = cfg.getConfig();
	            // Configs without a host never match; the kind must equal serverType exactly and
	            // the database name is compared ignoring case.
	            if(info.host != null && info.kind == serverType && info.database.equalsIgnoreCase(database))
	                return cfg;
	        }
	        
	        return null;
        }
    }
	
	/**
	 * Reads a row as: data[0] ints id, code, weight; data[1] name; data[2] url; data[3] autoStart
	 * and logMessage flags; data[4] log name. addService returns null when the row's service
	 * already exists by both id and URL.
	 */
	public ConnectionPool restoreService(Object[] data) throws SQLException
	{
		return addService(
	        ((int[])data[0])[0],    // id
	        ((int[])data[0])[1],    // code
	        ((int[])data[0])[2],    // weight
	        (String)data[1],    // name
	        (String)data[2],    // url
	        ((boolean[])data[3])[0],    // autoStart
	        ((boolean[])data[3])[1],    // logMessage
	        (String)data[4]);      // logName
	}
	
	/**
	 * Packs a pool into the five-element row shape: ints id, weight and state, then name, url, the
	 * autoStart/logMessage pair and the log name.
	 */
	public static Object[] serializeService(ConnectionPool service)
	{
		return new Object[] {
				new int[]{service.getId(), service.getWeight(), service.getState()},
				service.getName(),
				service.getUrl(),
				new boolean[]{ service.isAutoStart(), service.isLogMessage() }, 
				service.getLogName() };
	}
	
	/**
	 * Only elements 1 to 4 of the row are used; the id array in data[0] is ignored and the target
	 * pool is chosen by the caller.
	 */
	public void applyServiceState(ConnectionPool service, Object[] data) throws SQLException
	{
		updateService(service, (String)data[1], (String)data[2], ((boolean[])data[3])[0], ((boolean[])data[3])[1], (String)data[4]);
	}

    /**
     * A null service is ignored; otherwise name, flags and log name are set, event 104 is
     * dispatched and onChanged persists the set through the factory.
     */
    public void updateService(ConnectionPool service, String name, String url, boolean autoStart, boolean logMessage, String logName) throws SQLException
    {
        if(service != null)
        {
			service.setName(name);
			service.setAutoStart(autoStart);
			service.setLogMessage(logMessage);
			service.setLogName(logName);
            
            handleEvent(104, service);
            
			onChanged();
        }
    }

    /**
     * Shorthand that always registers the new service (register = true).
     */
    public ConnectionPool addService(int id, int code, int weight, String name, String url, boolean autoStart, boolean logMessage, String logName) throws SQLException
    {
		return addService(id, code, weight, name, url, autoStart, logMessage, logName, true);
	}

    public ConnectionPool addService(int id, int code, int weight, String name, String url, boolean autoStart, boolean logMessage, String logName, boolean register) throws SQLException
    {
        // create configuration
        ConnectionProperties info = getFactory().parseUrl(url);
        ConnectionPool service = null;
        // Check and insert share one monitor block so concurrent callers cannot both create the
        // same id or URL; the event fires outside it. A service is built when a positive id is
        // free or the URL is unregistered: id 0 with a new URL gets a fresh nextId(), while an id
        // already in use with a registered URL returns null and no event fires.
        synchronized(this)
        {
            // create when the id is unused or the connection info is not registered yet
			if((id > 0 && findById(id) == null) || findByInfo(info) == null)
			{
				service = createService(id, code, weight, info, name, autoStart, logMessage, logName);
				
				// register to handler list
				addHandler(service, register);
			}
        }
        
        // dispatch event info
        if(service != null)
        	handleEvent(102, service);

        return service;
    }
	
	/**
	 * Nothing is added here: if a registered handler has the same id it is replaced by
	 * getHandlerOrdered(i), else the passed pool is kept, and any non-null result triggers event
	 * 103.
	 */
	public ConnectionPool addServiceInternal(ConnectionPool service) throws SQLException
	{
		if(service != null)
		{
			int id = service.getId();
			
			synchronized(this)
			{
				for(int i=0; i<size(); i++)
				{
					if(((ConnectionPool)getHandlerAt(i)).getId() == id)
					{
						service =(ConnectionPool)getHandlerOrdered(i);
						break;
					}
				}
			}
		}
        
        // dispatch event info
        if(service != null)
        	handleEvent(103, service);

        return service;
	}

    private ConnectionPool createService(int id, int code, int weight, ConnectionProperties info, String name, boolean autoStart, boolean logMessage, String logName) throws SQLException
    {
		// Non-positive ids are replaced by a fresh process-wide id, and the calling thread's id
		// from AbstractChannel becomes the owner id passed to the factory.
		if(id <= 0)
			id = nextId();
		int ownerXid = AbstractChannel.currentThreadId();

		return getFactory().createConnection(this, id, ownerXid, weight, info, this, name, autoStart, logMessage, logName);
    }
    
	/**
	 * Tasks run on the thread pool built in the constructor; close shuts that pool down.
	 */
	public void runAsync(Runnable request)
	{
		asyncQueue.execute(request);
	}
	
	public int getQueueSize()
	{
		return asyncQueue.getActiveCount();
	}
    
    public void setConnection(ChannelDaemon value)
	{
		connection = value;
	}
    
    /**
     * Connected only means a remote link object exists; getRemoteHost and getRemoteName
     * dereference it, so they need isConnected() to be true.
     */
    public boolean isConnected()
	{
		return remote != null;
    }
	
	public String getRemoteHost()
	{
		return remote.getHost();
	}
	
	public String getRemoteName()
	{
		return remote.getPort();
	}

    public ServerOptions getFactory()
    {
        return factory;
    }

    /**
     * Persists the current service set by passing this host to the factory's saveProperties;
     * updateService calls it after each change.
     */
    protected void onChanged()
    {
		factory.saveProperties(this);
    }

    /**
     * The byte-array password becomes the cipher key used by invokeSecure, while lockKey is kept
     * as the password string passed on to connectRemote.
     */
    public ServiceHost(String host, String serverName, byte[] password, String lockKey, ServerOptions factory)
    {
        this.host = host;
		this.serverName = serverName;
		this.key = password;
		this.password = lockKey;
        this.factory = factory;
		this.asyncQueue = new ThreadPool(10, 1500);
    }
	
	protected void finalize() throws SQLException
	{
		close();
		cache = null;
		asyncQueue = null;
	}

    public void close()
    {
		// Holds the class-wide static lock, so closes of different hosts wait for each other and
		// for nextId. SQLExceptions from stopping a pool are ignored so every pool gets a stop
		// call.
		synchronized(lock)
        {
			// terminate fork request
			asyncQueue.shutdown();
			
			synchronized(cache)
			{
				Object[] values = cache.values();
				for(int i=0; i<values.length; i++)
				{
					// Cache values can be this host used as an in-progress marker by
					// acquireRemote, which the instanceof check skips.
					if(values[i] instanceof ChannelDaemon)
						((ChannelDaemon)values[i]).close();
				}
			}
			
			Object[] list = getHandlers();
			for(int i=0; i<list.length; i++)
			{
				try
				{
					(( ConnectionPool)list[i]).stop();
				}
				catch(SQLException ex)
				{
				}
			}

			// release handler
			if(handler != null)
			{
				handler.releaseAll();
				handler = null;
			}

			if(remote != null)
			{
				remote.close();
				remote= null;
			}

			if (connection != null)
			{
				connection.close();
				connection = null;
			}
        }
    }

    /**
     * Applies each pool's autoStart flag: autostart pools are started, other active non-local
     * pools are stopped, and an exception from one pool is swallowed so the rest are still
     * handled.
     */
    static public void closeServices(ServiceHost manager)
    {
        if(manager == null)
            return;
	
		Object[] items = manager.getHandlers();
		for(int i=0; i<items.length; i++)
        {
            try
            {
                ConnectionPool service = ( ConnectionPool)items[i];
                if(service.isAutoStart())
					service.start();
            	else if (service.isActive() && !service.isLocal())
					service.stop();
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Stops every active non-local pool and ignores failures, leaving local and inactive pools
     * untouched.
     */
    static public void disconnectServices(ServiceHost manager)
    {
		if(manager == null)
            return;
	
		Object[] items = manager.getHandlers();
		for(int i=0; i<items.length; i++)
        {
            try
            {
                ConnectionPool service = ( ConnectionPool)items[i];
                if (service.isActive() && !service.isLocal())
					service.stop();
            }
            catch(Exception ex)
            {
            }
        }
    }
	
	protected void removeCacheEntry(ChannelDaemon service)
	{
		// Removes the cache entry stored under the daemon's name field.
		cache.remove(service.name);
	}

    public ChannelDaemon acquireRemote(String host, String name) throws SQLException
    {
        // A request for this host's own server name while the configured host is localhost is
        // rewritten to this.host, so all such requests share one cache key.
        if(ValueConverter.stringsEqual(this.serverName, name, true) && "localhost".equalsIgnoreCase( this.host))
            host = this.host;

        String key = new StringBuffer().append(host).append(':').append(name).toString();
        int timeOut = 30000;

		// putIfAbsent with this host as value claims the key: the claiming thread connects and
		// stores the result, and other threads either get the finished daemon or see the marker
		// and poll every 5 ms. With timeOut at 30000, waiters give up after about 6000 polls and
		// get the exception below.
		do
		{
			// this object marks the entry while another thread creates the service
			Object source = cache.putIfAbsent(key, this);
			if(source == null)
			{
				ChannelDaemon newService = null;
				try
				{
					newService = connectRemote(this, key, host, name, 50, password);
					return newService;
				}
				finally
				{
					// Runs even when connectRemote throws, so the marker is always replaced; after
					// a failure the stored value is null.
					cache.put(key, newService);
				}
			}
			else if(source instanceof ChannelDaemon)
			{
				return (ChannelDaemon)source;
			}
			
			if (timeOut > 0)
			{
				try
				{
					Thread.sleep(5);
					timeOut -= 5;
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		while(timeOut > 0);
        
        throw SqlErrors.createSqlException("Failed to start remote service in 30s.", 721152);
    }
	
	public abstract ChannelDaemon connectRemote(ServiceHost manager, String key, String host, String name, int mag, String lockKey) throws SQLException;

	/**
	 * Writes per service: name to url, name_autorun and name_log as "true"/"false", and
	 * name_logfile only when logging is on. Example: service "a" with logging off gives the keys
	 * a, a_autorun and a_log.
	 */
	public synchronized Properties getProperties()
	{
		Properties props = new Properties();
		
		for(int i=0; i<size(); i++)
		{
			ServiceConfig item = getHandlerAt(i);
			props.put(item.getName(), item.getUrl());
			props.put(item.getName() + autorunSuffix, new StringBuffer().append(item.isAutoStart()).append("").toString());
			props.put(item.getName() + logSuffix, new StringBuffer().append(item.isLogMessage()).append("").toString());
			if(item.isLogMessage())
				props.put(item.getName() + logFileSuffix, item.getLogName());
		}
		
		return props;
	}

    protected synchronized void loadProperties(Properties props)
    {
        Enumeration keys = props.keys();
        while(keys.hasMoreElements())
        {
            // Keys with an underscore are taken as suffix keys and skipped, so a service whose
            // name contains "_" is never loaded from properties.
            String key =keys.nextElement().toString();
			// extract info
			if(key.indexOf("_") >=0)
				continue;
				
			// create service
			String name = key;
			String url = props.getProperty(name);
			
			boolean autoStart = false;
			boolean logMessage = false;
			String logName = "";
			
			String autostart = props.getProperty(name + autorunSuffix);
			// Only the exact string "true" turns a flag on; "TRUE" or a missing key leaves it
			// false.
			if(autostart != null && autostart.equals("true"))
				autoStart = true;
				
			String logmsg = props.getProperty(name + logSuffix);
			if(logmsg != null && logmsg.equals("true"))
				logMessage = true;
				
			// With logging on but no _logfile key, logName becomes null rather than the empty
			// default.
			if(logMessage)
				logName = props.getProperty(name + logFileSuffix);
            
			try
			{
				ConnectionProperties info = resolveService(url);
				// Unresolvable or already registered URLs are skipped; new pools get id 0, so
				// createService assigns a fresh id, and are added with register false. A failing
				// entry is printed and the loop goes on.
				if(info != null && findByInfo(info) == null)
					addHandler(createService(0, 0, 0, info, name, autoStart, logMessage, logName), false);
			}
            catch(SQLException ex)
            {
                System.err.println(ex);
            }
        }
    }
    
    /**
     * Accepts JsonObject2 or ListJsonObject elements; other element types, empty names and missing
     * URLs are skipped, and the same resolve-and-skip-duplicates rule as loadProperties applies.
     */
    protected synchronized void loadFromJson(JsonArray services)
    {
		for(int i=0; i<services.size(); i++)
		{
			Object item = services.getElement(i);
			
			ServiceConfig config = null;
			if(item instanceof JsonObject2)
				config = new ServiceConfig((JsonObject2)item);
			else if(item instanceof ListJsonObject)
				config = new ServiceConfig((ListJsonObject)item);
			
			if(config == null || config.getName().length() == 0 || config.getUrl() == null)
				continue;
			
			try
			{
				ConnectionProperties info = resolveService(config.getUrl());
				if(info != null && findByInfo(info) == null)
					addHandler(createService(	0, 0, 0, 
											info, 
											config.getName(), 
											config.isAutoStart(), 
											config.isLogMessage(), 
											config.getLogName()
									), false);
			}
            catch(SQLException ex)
            {
                System.err.println(ex);
            }
		}
    }
    
    /**
     * Builds one serializeService row per entry of getHandlers(), in the same order.
     */
    public Object[][] getServiceRows()
    {
        Object[] list = getHandlers();
        Object[][] data = new Object[list.length][];
        for(int row=0; row<list.length; row++)
        {
            data[row] = serializeService((ConnectionPool)list[row]);
        }
        
        return data;
    }
    
    /**
     * Each row is restored on its own; an SQLException on one row is printed and the next row is
     * still tried.
     */
    public synchronized void restoreRows(Object[][] data)
    {
        for(int row=0; row<data.length; row++)
        {
            try
            {
                restoreService(data[row]);
            }
            catch(SQLException ex)
            {
                System.err.println(ex);
            }
        }
    }
    
    public Object invoke(int func, ByteBuilder buffer, CustomTypeHandler context) throws SQLException
	{
		return invokeRemote(this, func, buffer, context);
	}

    // IService interface,Invoke method
    static public Object invokeRemote(ServiceHost manager, int func, ByteBuilder buffer, CustomTypeHandler context) throws SQLException
    {
        // Each case decodes its argument from buffer with ValueCodec and context, then returns
        // null or a result array.
        switch(func)
        {
			// compare the caller's service ids with the registered ones
			case 16777218:
			{
				// Example: caller sends [1,2,3] and this host has [2,3,4]: fails becomes [1]
				// (unknown here) and succ holds the row of service 4 (here but not sent).
				// Identical id sets give null.
				int[] sender = (int[])ValueCodec.readValueWith(buffer, context);
				int[] receiver = manager.getServiceIds();
				
				IntList fails = null;
				for(int i=0; i<sender.length; i++)
				{
					if(ArrayUtil.indexOf(receiver, sender[i]) < 0)
					{
						if(fails == null)
							fails = new IntList();
						
						fails.add(sender[i]);
					}
				}
				
				ObjectList succ = null;
				for(int i=0; i<receiver.length; i++)
				{
					if(ArrayUtil.indexOf(sender, receiver[i]) < 0)
					{
						if(succ == null)
							succ = new ObjectList(10);
						
						ConnectionPool item = manager.findById(receiver[i]);
						if(item != null)
							succ.add(serializeService(item));
					}
				}
				
				if(fails == null && succ == null)
					return null;
				else
					return new Object[]{ (fails == null ? null : fails.toArray()), (succ == null ?null :succ.toArray()) };			
			}
			
			// compare the caller's item ids of one service with the registered ones
			case 16777219:
			{
				Object obj = ValueCodec.readValueWith(buffer, context);
				
				// obj is read as int[][]: [0][0] is the service id and row 1 the caller's item
				// ids; an unknown service id gives null.
				ConnectionPool service = manager.findById(((int[][])obj)[0][0]);
				if(service != null)
				{
					int[] sender = ((int[][])obj)[1];
					int[] receiver = service.getItemIds();
					
					IntList fails = null;
					for(int i=0; i<sender.length; i++)
					{
						if(ArrayUtil.indexOf(receiver, sender[i]) < 0)
						{
							if(fails == null)
								fails = new IntList();
							
							fails.add(sender[i]);
						}
					}
					
					ObjectList succ = null;
					for(int i=0; i<receiver.length; i++)
					{
						if(ArrayUtil.indexOf(sender, receiver[i]) < 0)
						{
							if(succ == null)
								succ = new ObjectList(10);
							
							AbstractChannel item = service.findItem(receiver[i]);
							// Each item the caller lacks is reported as {service id, item id, item
							// weight} plus the item's base URL.
							if(item != null)
								succ.add( new Object[]{ new int[]{ service.getId(), item.getId(), item.getWeight()},item.getBaseUrl()});
						}
					}
					
					if(fails != null || succ != null)
						return new Object[]{ (fails == null ? null : fails.toArray()), (succ == null ?null :succ.toArray()) };
				}
				
				return null;
			}
			
			// The looked-up config, which is null when the URL does not resolve or is
			// unregistered, is passed straight to the registry's createObject.
			case 16777233:
			{
				// 解析配置信息
				String url = (String)ValueCodec.readValueWith(buffer, context);
				// 查找服务配置信息
				ServiceConfig instance = manager.getHandlerByKey(url);
				// 创建对象
				manager.getHandler().createObject(instance);
				return null;
			}

			case 16777234:
			{
				// params[0] is the object key looked up in the registry and params[1] the string
				// handed to applyResult for that object.
				Object[] params = (Object[])ValueCodec.readValueWith(buffer, context);
				// 获取实际对象
				Object instance = manager.getHandler().getObject((String)params[0]);
				// 更新内容
				manager.getHandler().applyResult(instance, (String)params[1]);
				
				return null;
			}
			
			case 16777235:
			{
				// 获取对象序号
				String url = (String)ValueCodec.readValueWith(buffer, context);
				// 获取实际对象
				Object instance = manager.getHandler().getObject(url);
				// 释放实际对象
				manager.getHandler().releaseObject(instance);
				
				return null;
			}

			default:
				return SqlErrors.createSqlException(new StringBuffer().append("Inner Error for call function ").append(func).toString(), 393216);
        }
    }

    /**
     * Any failure, including the SQLException getService raises for an unknown URL, is reported as
     * not running.
     */
    public boolean isServiceRunning(ServiceConfig service)
    {
        try
        {
            ConnectionPool item = getServiceFor(service);
            if(item == null)
                return false;
            else
                return item.isActive();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    public final ConnectionPool getServiceFor(ServiceConfig service) throws SQLException
    {
        return getService(service.getUrl());
    }

    /**
     * Unlike getHandlerByKey, a missing service is an error: an SQLException with code 32771
     * naming the URL.
     */
    public final ConnectionPool getService(String url) throws SQLException
    {
        // find registered service
        ConnectionPool mgr =(ConnectionPool)getHandlerByKey(url);
        if(mgr != null)
			return mgr;

		throw SqlErrors.createSqlException(new StringBuffer().append("Failed to find service ").append(url).toString(), 32771);        
    }
    
	// Dispatch connection event
	public void handleEvent(int id, Endpoint connection) throws SQLException
	{
		dispatchInternal(id, connection);
	}
	
	private void dispatchInternal(int id, Endpoint connection) throws SQLException
	{
		// Event 200 for a channel without a pool finds the pool by the channel's base URL,
		// attaches it and hands the event to that pool. A channel that already has a pool falls
		// through to default, as do all other ids, and the event is wrapped in a new RequestQueue
		// run later on the AWT event thread.
		switch(id)
		{
			case 200:
			{
				// need check service by url again?
				AbstractChannel item = (AbstractChannel)connection;
				if(item.getPool() == null)
				{
					// Throws if no pool is registered for the base URL, and the channel is then
					// left without a pool.
					ConnectionPool manager = getService(item.getBaseUrl());
					item.setPool(manager);
					
					// Connection need handle this event
					manager.handleEvent(id, connection);
					
					break;
				}
			}	

			default:
			{
				RequestQueue queue = new RequestQueue(this);
				queue.enqueue(id, connection);
				
				EventQueue.invokeLater(queue);
				break;
			}	
		}
	}
	
	// event listeners
	public void addListener(EventTarget listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void removeListener(EventTarget listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);		
		}
	}
	
	/**
	 * Calls each listener in order while holding the list lock, so addListener and removeListener
	 * wait until delivery ends; an exception from one listener is swallowed and the rest still
	 * run.
	 */
	protected void notifyListeners(int type, Endpoint source)
	{		
		synchronized(listeners)
		{
			for(int i=0; i<listeners.size(); i++)
			{
				try
				{
					((EventTarget)listeners.get(i)).handleEvent(type, source);
				}
				catch(Exception ex)
				{
				}
			}
		}
	}

    public byte[] invokeSecure(int func, ByteBuilder buffer, CustomTypeHandler context) throws SQLException
	{
		return invokeSecureImpl(this, func, buffer, context);
	}
	
	/**
	 * Accepts only an 8-byte token that, decrypted with this host's key (or
	 * ErrorCodeBase.DEFAULT_KEY when none is set), has its first 4 unsigned bytes minus the fixed
	 * constant equal to its last 4. On success all service rows are encoded with ValueCodec and
	 * returned encrypted with the same key; any other input, a wrong length or an empty key raises
	 * SQLException 270338.
	 */
	static private byte[] invokeSecureImpl(ServiceHost manager, int func, ByteBuilder buffer, CustomTypeHandler context) throws SQLException
	{
		byte[] input = (byte[])ValueCodec.readValueWith(buffer, context);
		
		byte[] key = manager.key;
		if(key == null)
			key = ErrorCodeBase.DEFAULT_KEY;
		
		CipherCodec codec = new CipherCodec(new ByteSource(key, 0, key.length, false));
		
		// check data first
		boolean valid = false;
		if(key.length > 0 && input != null && input.length == 8)
		{
			byte[] buf = codec.decrypt(input, 0, input.length);
			valid = (ByteCodec.readUnsigned(buf, 0, 4) - 80298029 == ByteCodec.readUnsigned(buf, 4, 4));
		}
		
		if(valid)
		{
	        Object[][] data = manager.getServiceRows();        
	        ByteBuilder output = new ByteBuilder();
	        ValueCodec.writeValueWith(output, data, context);
	        
	        byte[] buf = output.toByteArray();
	        return codec.encrypt(buf, 0, buf.length);
		}
		else
			throw SqlErrors.createSqlException("No right to use remote control", 270338);
	}
	
	public void sendToRemote(int command, int[] args) throws SQLException
	{
		sendRemote(command, args, null);
	}
	
	/**
	 * Needs a remote link; command, int arguments and ps are wrapped into one IntArrayResult
	 * packet.
	 */
	public void sendRemote(int command, int[] args, Object ps) throws SQLException
	{
		remote.sendPacket( new IntArrayResult(command, args, ps));
	}
	
	/**
	 * Null and local services are ignored. When connected, the service id goes to the remote side
	 * as command 101 for running true or 100 for false; without a link the local pool's stop or
	 * start is called directly.
	 */
	public void setServiceRunning(ConnectionPool service, boolean running) throws SQLException
	{
		if(service == null || service.isLocal())
			return;
		
		if(isConnected())
		{
			if(running)
				sendToRemote(101, new int[]{ service.getId()});
			else
				sendToRemote(100, new int[]{ service.getId()});
		}
		else
		{
			if(running)
				service.stop();
			else
				service.start();
		}		
	}
    
    // remote object registry
    public RemoteObjectRegistry getHandler()
	{
		return handler;
	}
	
	public void setHandler(RemoteObjectRegistry handler)
	{
		this.handler = handler;
	}
	
	public Vector getServiceList()
	{
		return services;
	}
	
	public EventListener getConfigListener()
	{
		return configListener;
	}
	
	/**
	 * Null clears the current listener, and a second non-null listener is rejected until the first
	 * is cleared. On install, onData receives every entry of services, each cast to HostedWindow,
	 * and then the registry if one is set.
	 */
	public void setConfigListener(EventListener listener) throws Exception
	{
		if(listener == null)
		{
			clearConfigListener();
			return;
		}
		
		if(configListener != null)
			throw new Exception("Have set ServerConfigChangeListener object,"
								+"can redo call this method,please first call clearServerConfigChangeListener method");
							
		configListener = listener;
		// 处理已注册的
		for(int i=0; i<services.size(); i++)
			configListener.onData( ((HostedWindow)services.elementAt(i)));
		// 处理句柄
		if(getHandler() != null)
			configListener.onData(getHandler());		
	}
	
	/**
	 * Mirrors setConfigListener: onEvent is called for each service entry and the registry before
	 * the listener is dropped, and nothing happens when none is set.
	 */
	public void clearConfigListener()
	{
		if(configListener == null)
			return;
			
		// 释放已注册的
		for(int i=0; i<services.size(); i++)
			configListener.onEvent( ((HostedWindow)services.elementAt(i)));
		// 释放句柄
		if(getHandler() != null)
			configListener.onEvent(getHandler());
		
		configListener = null;
	}
}
