/*
 * Runs SFTP file operations over one JSch session per connection, keeping idle ChannelSftp objects
 * in this.pool for reuse. closeHandle empties that pool and replaces the session held in pending
 * with a newly connected one. fetch sends each numbered request to operate, which takes a channel
 * from acquireChannel, makes the call and hands the channel back with returnToPool. After a
 * failure, operate may reconnect the session or empty the pool, then calls itself again with
 * attempt + 1 until attempt reaches 3. The first error is the one finally wrapped and thrown. All
 * instances share one static ResourcePool, created in the static initializer.
 */
package com.dorlafen.cache;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

class SftpConnection extends PooledStatement {
   /**
    * Shared by every instance: getPool, clearPool and open all go through it, and it is created
    * once in the static initializer.
    */
   private static transient ResourcePool sharedPool;

   protected String getTypeName() {
      return "sftp file";
   }

   protected SftpConnection(String name, SessionConfig file, int mode, int flags, CacheConfig config) throws SQLException {
      super(name, file, mode, flags, config);
   }

   protected ResourcePool getPool() {
      return sharedPool;
   }

   protected static final void clearPool() {
      sharedPool.clear();
   }

   /**
    * The cast is unchecked: whatever obtain returns from the shared pool for this metadata must be
    * an SftpConnection.
    */
   public static final SftpConnection open(Metadata metadata) throws SQLException {
      return (SftpConnection)obtain(sharedPool, metadata);
   }

   /**
    * Pooled channels are dropped first because they were opened on the session about to be
    * replaced; on a JSchException, releaseAll disconnects whatever session was stored in pending
    * before the error is wrapped.
    */
   protected void closeHandle() throws SQLException {
      try {
         synchronized(this.pool) {
            this.pool.clear();
         }

         String password = ((SessionConfig)this.target).url.password;
         String keyFile = this.target.getOptions().getProperty("privateKeyFile", (String)null);
         // a usable key file replaces password authentication
         if(!com.dorlafen.global.Equality.isEmpty(keyFile)) {
            // A key file path of five or more characters is used and the password blanked; a
            // shorter non-empty value is discarded, so password login is used instead.
            if(keyFile.length() > 4) {
               password = "";
            } else {
               keyFile = null;
            }
         }

         JSch jsch = new JSch();
         // host keys must match ~/.ssh/known_hosts; an unknown or changed host makes connect throw
         jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
         if(keyFile != null) {
            jsch.addIdentity(keyFile);
         }

         // Any earlier session is disconnected before the new one is created, so each connection
         // keeps at most one session.
         if(this.pending != null) {
            Session previous = (Session)this.pending;
            this.pending = null;
            previous.disconnect();
         }

         Session session = jsch.getSession(((SessionConfig)this.target).url.user, ((SessionConfig)this.target).url.host, ((SessionConfig)this.target).url.port);
         // Stored before connect so that releaseAll in the catch block can disconnect a session
         // whose connect failed.
         this.pending = session;
         Properties properties = new Properties();
         // Without a key, GSSAPI is switched off and password is the only authentication method
         // offered.
         if(keyFile == null) {
            properties.put("userauth.gssapi-with-mic", "no");
            properties.put("PreferredAuthentications", "password");
         }

         properties.put("StrictHostKeyChecking", "yes");
         session.setConfig(properties);
         session.setPassword(password);
         // Socket timeout of 60000 ms and a keep-alive every 2000 ms; the daemon flag keeps the
         // session thread from holding the JVM open.
         session.setTimeout(60000);
         session.setServerAliveInterval(2000);
         session.setDaemonThread(true);
         session.connect(this.options.connectTimeout);
      } catch (JSchException e) {
         this.releaseAll();
         throw com.dorlafen.global.ErrorFactory.wrap(e, 393216);
      }
   }

   protected void closeObject(Object channel) {
      ((ChannelSftp)channel).disconnect();
   }

   /**
    * The finally block clears pending even if disconnect throws, so a later call never reuses the
    * old session.
    */
   protected void releaseAll() {
      super.releaseAll();
      if(this.pending != null) {
         try {
            ((Session)this.pending).disconnect();
         } finally {
            this.pending = null;
         }
      }

   }

   /**
    * Takes channels from the end of the pool, discarding closed ones, until an open one turns up;
    * only when the pool runs dry is a new channel requested as type 1.
    */
   private ChannelSftp acquireChannel() throws SQLException {
      ChannelSftp channel = null;
      synchronized(this.pool) {
         while(this.pool.size() > 0) {
            channel = (ChannelSftp)this.pool.takeAt(this.pool.size() - 1);
            if(!channel.isClosed()) {
               break;
            }

            channel = null;
         }
      }

      if(channel == null) {
         channel = (ChannelSftp)this.fetch(1, (Uri)null);
      }

      return channel;
   }

   /**
    * uri must be an SftpFileEntry, or the cast fails.
    */
   protected Object fetch(int type, Uri uri, Object argument, Exception firstError, int attempt) throws SQLException {
      return this.operate(type, (SftpFileEntry)uri, argument, firstError, attempt);
   }

   // types: 1 open channel, 2 stat, 3 list, 4 remove, 5 rename, 6 read, 7 write
   private Object operate(int type, SftpFileEntry entry, Object argument, Exception firstError, int attempt) throws SQLException {
      // channel is non-null only while this call owns it. Each case nulls it after returnToPool or
      // after handing it to the caller, so the finally block closes only a channel left behind by
      // an exception.
      ChannelSftp channel = null;

      Object result;
      try {
         ChannelSftp opened;
         Vector listing;
         com.dorlafen.global.ObjectArrayList names;
         String fileName;
         SessionConfig destination;
         switch(type) {
         case 1:
            // The new channel is returned directly to the requester, not put in the pool.
            opened = (ChannelSftp)((Session)this.pending).openChannel("sftp");
            opened.connect(this.options.connectTimeout);
            return opened;
         case 2:
            channel = this.acquireChannel();

            try {
               // longName false with attributes set means the path exists; a no-such-file error
               // instead gives longName true and null attributes. lstat does not follow a final
               // symbolic link.
               entry.longName = false;
               entry.attributes = channel.lstat(entry.getPath());
            } catch (SftpException e) {
               // 2 is SSH_FX_NO_SUCH_FILE
               if(e.id != 2) {
                  throw e;
               }

               entry.longName = true;
               entry.attributes = null;
            }

            this.returnToPool(channel);
            channel = null;
            return entry;
         case 3:
            channel = this.acquireChannel();
            listing = channel.ls(entry.getPath());
            this.returnToPool(channel);
            channel = null;
            // Entries named . and .. are left out, so an empty directory gives a zero-length
            // array.
            names = new com.dorlafen.global.ObjectArrayList(listing.size());

            for(int i = 0; i < listing.size(); ++i) {
               fileName = ((com.jcraft.jsch.ChannelSftp.LsEntry)listing.get(i)).getFilename();
               if(!".".equals(fileName) && !"..".equals(fileName)) {
                  names.add(fileName);
               }
            }

            String[] nameArray = new String[names.size()];
            names.fillArray(nameArray);
            return nameArray;
         case 4:
            channel = this.acquireChannel();
            channel.rm(entry.getPath());
            this.returnToPool(channel);
            channel = null;
            return Boolean.TRUE;
         case 5:
            channel = this.acquireChannel();
            destination = (SessionConfig)argument;
            channel.rename(entry.getPath(), destination.url.getPathOrDot());
            this.returnToPool(channel);
            channel = null;
            return Boolean.TRUE;
         case 6:
            channel = this.acquireChannel();
            // The channel is not pooled here. The stream reads through it, so it travels in the
            // result array with the stream and the file size, and the reader must return or close
            // it.
            InputStream stream = channel.get(entry.getPath());
            opened = channel;
            channel = null;
            return new Object[]{stream, opened, new Long(entry.getFileSize())};
         case 7:
            channel = this.acquireChannel();
            channel.put(new LobInputStream((StreamReader)argument, false), entry.getPath());
            this.returnToPool(channel);
            channel = null;
            // The cached attributes are reset because the upload has changed the file.
            entry.attributes = null;
            entry.longName = false;
            result = null;
            break;
         default:
            throw com.dorlafen.global.ErrorFactory.create("Unknown operate type " + type, 393216);
         }
      } catch (SQLException e) {
         throw e;
      } catch (Exception e) {
         Exception error = e;
         // On the third attempt the first error is kept, so the thrown error shows the original
         // cause rather than a retry's.
         if(attempt == 3) {
            error = firstError;
         } else if((type != 2 && type != 6) || !isNotFound(error)) {
            String message = String.valueOf(error.getMessage());
            if(type == 1 && message.indexOf("channel is not opened") >= 0) {
               this.closeHandle();
            } else if(message.indexOf("session is down") >= 0) {
               this.closeHandle();
            } else if(message.indexOf("Pipe closed") >= 0) {
               synchronized(this.pool) {
                  this.pool.clear();
               }
            }
         } else {
            // A stat of a missing path returns the entry marked longName true. A read of one sets
            // attempt to 3, so the not-found error is thrown at once without a retry.
            entry.longName = true;
            entry.attributes = null;
            this.returnToPool(channel);
            channel = null;
            if(type == 2) {
               return entry;
            }

            attempt = 3;
            firstError = error;
         }

         if(firstError == null) {
            firstError = error;
         }

         // A channel that failed mid-operation is closed, not pooled.
         if(channel != null) {
            this.closeObject(channel);
            channel = null;
         }

         // Retries with the same firstError, for example attempt 1 then 2 then 3; a failure at 3
         // wraps and throws the first error.
         if(attempt < 3) {
            return this.operate(type, entry, argument, firstError, attempt + 1);
         }

         throw com.dorlafen.global.ErrorFactory.wrap(firstError, 393216);
      } finally {
         // Closes a channel still owned when an exception leaves the method, such as one thrown by
         // closeHandle inside the catch block.
         if(channel != null) {
            this.closeObject(channel);
            Object cleared = null;
         }

      }

      return result;
   }

   private static boolean isNotFound(Exception error) {
      // Matches on message text; String.valueOf turns a null message into the text null, which
      // matches neither phrase.
      String message = String.valueOf(error.getMessage());
      return message.indexOf("No such file") >= 0 || message.indexOf("not found") >= 0;
   }

   static {
      sharedPool = new ResourcePool(new PoolFactory());
   }
}
