/*
 * Holds the settings for a JDBC data source and turns them into connections. getConnection merges
 * the stored or given user and password with the other settings into a Properties object and
 * passes it to the overridable openConnection. For the DBF and TEXT subprotocols, openConnection
 * loads the matching driver class the first time it is needed, then asks DriverManager for a
 * connection to getUrl(). getUrl returns an explicit URL when one was set; otherwise it builds one
 * from subprotocol, host, port and database. getReference writes the same settings into a JNDI
 * Reference, which HxttObjectFactory turns back into an object through the setters.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

       public class HxttDataSource implements DataSource,
             Serializable, Referenceable  {

      /********************************/
      /****** private variables *******/
      /********************************/

      private transient PrintWriter logWriter = null;

      private int loginTimeout = 0;

      private String subprotocol = null;

      private String host = null;

      /**
       * setHost and setPort keep host and port in step: port is 0 exactly when host is null, and
       * positive otherwise.
       */
      private int port = 0;

      private String database = null;

      private String user = null;

      private String password = null;
      
      private String charSet =null;

      /**
       * In milliseconds. Whenever it is zero or more, it is passed on as lockTimeout text; a
       * negative value is left out of both the connection properties and the reference.
       */
      private int lockTimeout = 1000;

      private String url = null;

      /**
       * True only while url holds a non-blank explicit URL; getUrl then ignores subprotocol, host,
       * port and database.
       */
      private boolean urlSet = false;


      /*****************************************************
       * record the request driver's use state.
       *****************************************************/
      private static boolean[] driverLoaded = {false,false};

      /**
       * Static, so the loaded flags and class names are shared by every data source in the JVM;
       * positions in this array match DBF_INDEX and TEXT_INDEX.
       */
      private static String[] driverClassNames =
                { "com.valsalia.sql.dbf.DBFDriver",
                  "com.valsalia.sql.text.TextDriver"
                };

      private static final int DBF_INDEX  = 0;
      private static final int TEXT_INDEX = 1;

         public PrintWriter getLogWriter() throws SQLException{ return logWriter; }


         public void setLogWriter(PrintWriter out) throws SQLException { logWriter = out; }


         public int getLoginTimeout() throws SQLException { return loginTimeout; }


         public void setLoginTimeout(int seconds) throws SQLException { loginTimeout = seconds; }


         public String getSubprotocol(){ return subprotocol; }


         public void setSubprotocol(String subprotocol){
                this.subprotocol = subprotocol;
         }


         public String getHost(){ return host; }


         public void setHost(String host){
             // Null or blank input clears both host and port. A real host keeps a positive port,
             // or takes 2129 when none is set; for example, setHost(" db ") with port 0 gives host
             // "db" and port 2129.
             if( host == null || (host = host.trim()).length() == 0 ){
                 this.host = null;
                 port = 0;
             }else{
                 this.host = host;
                 port = port <=0 ? 2129 : port;
             }

         }


         public int getPort(){ return port; }
     

         public void setPort(int port){
            // A positive port also sets the host to localhost when no host is set. Zero or a
            // negative port clears the host as well, so the URL loses its //host:port part.
            if( port > 0 ){
                this.port = port;
                host      = host==null ? "localhost" : host;
            }else{
                this.port = 0;
                host      = null;
             }
         }


         public String getDatabase(){ return database; }


         public void setDatabase(String database){
                this.database = database;
         }

      

         public String getUser(){ return user; }
     

         public void setUser(String user){
                this.user = user;
         }

 
         public void setPassword(String password){
                this.password = password;
         }

         public String getCharSet(){
           return charSet;
         }

         public void setCharSet(String charSet){
           this.charSet=charSet;
         }

         public int getLockTimeout(){ return lockTimeout; }


         /**
          *
          * @param millSecond
          */
         public void setLockTimeout(int millSecond){ lockTimeout=millSecond; }



         public void setUrl( String url ){
             // Input is trimmed; null or blank input makes getUrl go back to building the URL from
             // the separate settings.
             if( url == null || (url = url.trim()).length() == 0 ){
                 this.url = null;
                 this.urlSet = false;
             }else{
                this.url = url; 
                this.urlSet = true;
                 
             }
         }


         public String getUrl(){

    
                if( urlSet == true )
                    return url;
                    
                    
     		String url = "jdbc:"+ subprotocol + ":";

                if( host != null ){
      		    url = url + "//" + host + ":" + port; 
                }
                  
                url = url + "/" + database;

 		return url;
         }


         /**
          * Used by HxttObjectFactory, which then fills each field through the setters.
          */
         public HxttDataSource(){}


         public HxttDataSource(Properties properties) throws Exception{

                // Only subprotocol is required; it is read and checked before anything else is
                // set.
                setSubprotocol(properties.getProperty("subprotocol"));

                if( subprotocol == null ){
                    throw new Exception("subprotocol can't be null!");
                }

                setHost(properties.getProperty("host"));

                String propName = "port";

                // setHost has already run, so a port of 0 or less here clears the host read above,
                // and a missing port leaves the 2129 chosen by setHost. A non-numeric port makes
                // Integer.parseInt throw NumberFormatException.
                String _port = properties.getProperty(propName);

                if( _port != null )
                    setPort(Integer.parseInt(_port));


                setDatabase(properties.getProperty("database"));


                setUser(properties.getProperty("user"));


                setPassword(properties.getProperty("password"));

                //设置数据库的编码
                setCharSet( properties.getProperty("charSet") );
                              
                
                propName = "lockTimeout";

                String millSecond = properties.getProperty(propName);

                // A missing lockTimeout keeps the 1000 ms default.
                if( millSecond != null )
                     setLockTimeout(Integer.parseInt(millSecond));
         }


    /********************************\
    ***** overrides connect method ***
    ********************************/

 	public Connection getConnection()
               throws SQLException {

                  return getConnection(user,password);

        }


	public Connection getConnection(String user, String password)
               throws SQLException{

                  // A null argument falls back to the stored value, so getConnection(null, null)
                  // behaves like getConnection().
                  user     = user     == null ? this.user     : user;
                  password = password == null ? this.password : password;
     	          
      		// Host and port are not copied into these properties; they reach the driver only
      		// inside the URL built by getUrl.
      		Properties connectionProps  = new Properties();

                if (subprotocol != null)
     		    connectionProps.put("subprotocol",subprotocol);

		if (user != null)
     		    connectionProps.put("user",user);

		if (password != null)
      		    connectionProps.put("password",password);

                if (database != null)
                    connectionProps.put("database",database);

                //加入编码
                if( charSet != null )
                	connectionProps.put("charSet", charSet);
                
                
                // Stored as a String, since Properties.getProperty ignores values of other types.
                if( lockTimeout >= 0 )
                    connectionProps.put("lockTimeout",""+lockTimeout);


		// This is a virtual call: HxttConnectionPoolDataSource overrides openConnection to return
		// a pool wrapper instead of opening a connection here.
		return openConnection(connectionProps);
    	}

        /*********************************
         * Opens a connection through the DriverManager.
         */
        protected Connection openConnection(Properties connectionProps)
               throws SQLException{


             // The driver is loaded only for DBF and TEXT, in any letter case; any other
             // subprotocol goes straight to DriverManager, which has to find a driver on its own.
             if( subprotocol != null &&
                (subprotocol.equalsIgnoreCase("DBF")||
                 subprotocol.equalsIgnoreCase("TEXT")))
             {
             /********************************
             *  load driver if it isn't loaded
             *********************************/
              int INDEX = TEXT_INDEX;
              // Anything that is not DBF at this point is TEXT, because the check above admits
              // only those two.
              if( subprotocol.equalsIgnoreCase("DBF") )
                  INDEX = DBF_INDEX;

              if( driverLoaded[INDEX] == false ){
                   try{
                         // Loading and instantiating the class runs its static setup before
                         // DriverManager is asked for the URL.
                         Class.forName(driverClassNames[INDEX]).newInstance();

                   }catch(Exception e){

                        String errMsg = "Failed to load Driver class: "+
                                driverClassNames[INDEX]+": "+e.getMessage();

                        PrintWriter log = getLogWriter();

                        if( log != null )
                            log.println(errMsg);

                        throw SQLState.SQLException(errMsg,32768);
                   }

                   // The flag is set only after a successful load, so a failed load is tried again
                   // on the next call.
                   driverLoaded[INDEX] = true;
               }
            }

            // getUrl is evaluated on each call, so a changed setting applies to the next
            // connection opened.
            return DriverManager.getConnection(getUrl(),connectionProps);
        }


   /*
    ** Reference resolved by com.valsalia.sql.HxttObjectFactory
    */
     public Reference getReference() throws NamingException{

     // getClass() records the runtime class name, which is how HxttObjectFactory tells a pool data
     // source from a plain one.
     Reference ref = new Reference(this.getClass().getName(),
                                   "com.valsalia.sql.HxttObjectFactory",
                                   null);
     // subprotocol and database are always written, even when null. Host and port are written only
     // together, which matches the setters' rule that port is 0 when there is no host.
     ref.add(new StringRefAddr("subprotocol",subprotocol));
     if(host!=null){
       ref.add(new StringRefAddr("host",host));
       ref.add(new StringRefAddr("port",""+port));
     }
     ref.add(new StringRefAddr("database",database));
     if(user!=null){
       ref.add(new StringRefAddr("user",user));
     }
     if(password!=null){   
     ref.add(new StringRefAddr("password",password));
     }
     //设置编码
     if(charSet!=null)
     {
    	 ref.add(new StringRefAddr("charSet",charSet));
     }
     // A negative lock timeout is left out, so the factory keeps its 1000 ms default instead.
     if(lockTimeout>=0){
       ref.add(new StringRefAddr("lockTimeout",""+lockTimeout));
     }
     
	return ref;
   }       
         

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
    }

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Only types that this object itself is an instance of can be unwrapped; no underlying
        // object is exposed.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this);
    }
}
