package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Properties;

/**
 * SMB file reached only through reflection on jcifs, so this class loads without jcifs on the
 * class path. A missing jar shows up only as the IOException thrown by getSession.
 */
class SambaFile
  
  extends BaseFile
{
  
  /**
   * Filled on first use through classOf and then reused by every reflective lookup that needs
   * String.
   */
  static Class stringClass;
  
  static Class propertiesClass;
  
  /** the samba session. */
  protected SmbSession smbFile;
  
  /** it can be a combination of FLAG_CREDENTIALS, FLAG_ANONYMOUS and FLAG_SECURE. */
  protected int flags;
  
  /** it indicates to log on with credentials. */
  protected static final int FLAG_CREDENTIALS = 1;
  
  /** it indicates to use anonymous account. */
  protected static final int FLAG_ANONYMOUS = 2;
  
  /** the secure flag. */
  protected static final int FLAG_SECURE = 4;
  
  /** 
   * Create a samba object. 
   * @param name the file path.
   * @param ext the file name extension.
   * @param th the thread pool.
   * @param config the store config object.
   * @throws SQLException if some SQL error occurs.
   */
  SambaFile(String name, String ext, ThreadPool th, StoreConfig config) throws SQLException {
    super(6, th, config);

    // The extension is appended unless the name already ends with '.'+ext (ignoring case) and is
    // longer than that suffix, or unless a '?' appears after index 0. For example "dir/data" with
    // "db" becomes "dir/data.db", while "dir/data.DB" stays as it is.
    if (name != null && ext != null && ext.length()!=0
      && (!name.toLowerCase().endsWith('.'+ext) || name.length()<=1+ext.length()) && name.indexOf('?')<=0)
      name = name + '.' + ext;
    // The url is built from the full path before the name is cut down to its last segment below.
    url = new FtpUrl(6, name, config);
    if (name != null) {
      // Keep only the last segment, so "dir/sub/a.db" becomes "a.db".
      int kk = name.lastIndexOf('/');
      if (kk >= 0)
        name = name.substring(kk + 1);
    }

    BaseFile.initPath(this, name, ext, config);
  }
  
  /** 
   * Retrieve the samba session object. 
   * @return the samba session object.
   * @throws IOException if any communication error. 
   */
  private SmbSession getSession() throws IOException {
    // The session is built on the first call and reused afterwards. A failed attempt leaves
    // smbFile null, so the next call tries again.
    if (smbFile == null) {
      try {
        Class j = Class.forName("jcifs.smb.SmbFile");
        // Credentials are used only when FLAG_CREDENTIALS is set and FLAG_ANONYMOUS is not. With
        // flags 3, for example, the plain constructor on getPath() is used.
        if ((flags & FLAG_CREDENTIALS) != 0 && (flags & FLAG_ANONYMOUS) == 0) {
          Class ntlm;
          boolean jcifs2 = false;
          // The newer authenticator class selects the jcifs2 route. Without it, the older class
          // and the static logon are used.
          try {
            ntlm = Class.forName("jcifs.smb.NtlmPasswordAuthenticator");
            jcifs2 = true;
          } catch(ClassNotFoundException cnfe) {
            ntlm = Class.forName("jcifs.smb.NtlmPasswordAuthentication");
          }
          // Both authenticator classes are built from (domain, user, password) strings.
          Constructor constructor = ntlm.getConstructor(new Class[]{stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass, 
            stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass,
            stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass});
          Object ntlmPasswordAuth = constructor.newInstance(new Object[]{url.domain, url.user, url.password});
          Constructor constructor2, smbConstructor;
          Object uniAddress;
          if (jcifs2) {
            Properties props = new Properties();
            props.setProperty("jcifs.smb.client.responseTimeout", "5000");
            Class jcifsProperties = Class.forName("jcifs.config.PropertyConfiguration");
            Class jcifsConfiguration;
            constructor2 = jcifsProperties.getConstructor(new Class[]{propertiesClass == null ? (propertiesClass = SambaFile.classOf("java.util.Properties")) : propertiesClass});
            Object propertyConfiguration = constructor2.newInstance(new Object[]{props});
            Class baseContext = Class.forName("jcifs.context.BaseContext");
            constructor2 = baseContext.getConstructor(new Class[]{jcifsConfiguration = findInterface(propertyConfiguration, "jcifs.Configuration")});
            Object baseContextInst = constructor2.newInstance(new Object[]{propertyConfiguration});
            // The credential type is found by walking CredentialsInternal and then its
            // super-interface Credentials, because withCredentials is looked up by exact parameter
            // type.
            Class jcifsCredential = findInterfaceChain(ntlmPasswordAuth, new String[]{"jcifs.smb.CredentialsInternal", "jcifs.Credentials"});
            Method withCredentials = baseContext.getMethod("withCredentials", new Class[]{jcifsCredential});
            Object credentialContext = withCredentials.invoke(baseContextInst, new Object[]{ntlmPasswordAuth});
            Method nsclientMethod = baseContext.getMethod("getNameServiceClient", null);
            Method transportpoolMethod = baseContext.getMethod("getTransportPool", null);
            Object nsclient = nsclientMethod.invoke(baseContextInst, null);
            Class nsclientClass = nsclient.getClass();
            uniAddress = nsclientClass.getMethod("getByName", new Class[]{stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass}).invoke(nsclient, new Object[]{url.host});
            Object transportpool = transportpoolMethod.invoke(baseContextInst, null);
            Class transportpoolClass = transportpool.getClass();
            Class jcifsContext = findInterface(credentialContext, "jcifs.CIFSContext");
            // the SmbFile is built from the context holding the credentials
            ntlm = jcifsContext;
            ntlmPasswordAuth = credentialContext;
            // Logon runs here, so bad credentials fail while the session is built rather than on
            // the first file operation.
            Method logonMethod = transportpoolClass.getMethod("logon", new Class[]{jcifsContext, findInterface(uniAddress, "jcifs.Address")});
            logonMethod.invoke(transportpool, new Object[]{credentialContext, uniAddress});
          } else {
            Class uniAddressClass = Class.forName("jcifs.UniAddress");
            uniAddress = uniAddressClass.getMethod("getByName", new Class[]{stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass}).invoke(null, new Object[]{url.host});
            Class sessionClass = Class.forName("jcifs.smb.SmbSession");
            // The older API's logon is static, so it is invoked with a null target.
            Method logonMethod = sessionClass.getMethod("logon", new Class[]{uniAddressClass, ntlmPasswordAuth.getClass()});
            logonMethod.invoke(null, new Object[]{uniAddress, ntlmPasswordAuth});
          }
          // ntlm and ntlmPasswordAuth hold either the older authenticator or, on the jcifs2 route,
          // the CIFSContext type and its instance. The SmbFile constructor is (String, that type).
          smbConstructor = j.getConstructor(new Class[]{stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass, 
            ntlm});
          smbFile = new SambaSession(smbConstructor.newInstance(new Object[]{url.getAuthParams(false, false, false), ntlmPasswordAuth}));
        } else {
          Constructor constructor = j.getConstructor(new Class[]{stringClass == null ? (stringClass = SambaFile.classOf("java.lang.String")) : stringClass});
          smbFile = new SambaSession(constructor.newInstance(new Object[]{getPath()}));
        }
      } catch (Exception e) {
        // An IOException passes through unchanged. Any other failure, including reflective
        // wrappers around logon errors, becomes "Logon failure", and getAccessStatus matches that
        // text.
        if (e instanceof IOException)
          throw (IOException) e;
        if (e instanceof ClassNotFoundException)
          throw new IOException("For SAMBA support, you can download http://downloads.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, you should download http://downloads.example/test/jcifs2.jar package.");
        throw new IOException("Logon failure");
      }
    }
    return smbFile;
  }
  
  /**
   * Retrieve a interface based on class name string. 
   * @param obj the object.
   * @param str the interface name string.
   * @return the retrieved class
   */
  private final static Class findInterface(Object obj, String str) {
    return findInterfaceChain(obj, new String[] {str});
  }
  
  /**
   * Retrieve a interface based on class name or string names. 
   * @param o the object.
   * @param arrStr the interface name string list.
   * @return the retrieved class
   */
  private final static Class findInterfaceChain(Object o, String[] arrStr) {
    // Each name is matched by prefix against the direct interfaces of the current type, and a
    // match becomes the next type. For {"jcifs.smb.CredentialsInternal", "jcifs.Credentials"}, the
    // second name is searched among the first interface's super-interfaces. Interfaces declared
    // only on superclasses are not seen.
    Class ret = o.getClass();
    for (int i = 0; i < arrStr.length; i++) {
      int j;
      Class[] arr = ret.getInterfaces();
      for (j = 0; j < arr.length; j++) {
        if (arr[j].getName().startsWith(arrStr[i])) {
          ret = arr[j];
          break;
        }
      }        
      // j reaching arr.length means no interface matched this step, so the whole chain yields
      // null.
      if (j == arr.length)
        return null;
    }
    return ret;
  }
  
  /** 
   * Check for retry function. 
   * @param e the exception.
   * @return true or false.
   */
  private boolean shouldRetry(Exception e) {
    // Every caller retries by calling itself again, so a retry loop ends only when retryOn returns
    // false.
    return smbFile != null && smbFile.retryOn(this, e);    
  }
  
  /** retrieve the session length. */
  public long length() {
    try {
      return getSession().length();
    } catch (Exception e) {
      return shouldRetry(e) ? length() : 0L;  
    }
  }
  
  /** create a physical file. */
  protected void create() throws SQLException {
    try {
      getSession().create();
    } catch (Exception e) {
      if (shouldRetry(e))
        create();
      else
        throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** create a temporary file. */
  public DataSource createTempFile(String prefix, String ext)
      throws SQLException {
    // Tries prefix1000.ext through prefix9999.ext and creates the first name that does not exist.
    for (int i = 1000; i <= 9999; ++i) {
      // try to create file
      SambaFile obj = (SambaFile) getChild(prefix+i+'.'+ext, ext);
      if (!obj.isExisting()) {
        obj.create();
        return obj;
      }
    }
    throw ErrorUtil.create("Failed to create a temporary file in "+getParent(),
        393216);
  }

  /** create the physical directory. */
  protected boolean mkdirs() throws SQLException {
    try {
      getSession().mkdirs();
      return true;
    } catch (Exception e) {
      if (shouldRetry(e))
        return mkdirs();
      else
        throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** 
   * Retrieve the access rights. 
   * @return the access rights.
   * @throws SQLException if some SQL error occurs.  
   */
  public int getAccessStatus() throws SQLException {
    if (isInternal()) return 1;
    try {
      // Checks run in order: missing session, authorized, unreachable, otherwise 2.
      if (getSession() == null)
        return 2;
      else if (getSession().isAuthorized())
        return 1;
      else if (!getSession().isReachable())
        return 4;
      else
        return 2;
    } catch (Exception e) {
      if (shouldRetry(e))
        return getAccessStatus();
      String str = e.getMessage();
      // The match depends on the message text produced in getSession. Other errors give 8.
      if (str != null && str.indexOf("Logon failure") >= 0)
        throw ErrorUtil.create(str, 163840);
      return 8;
    }
  }

  /** 
   * Retrieve the list of children. 
   * @return the children.
   * @throws SQLException if some SQL error occurs.  
   */
  public String[] list() throws SQLException {
    try {
      // list is sent only for a path ending in '/'. Any other path is reopened with a trailing
      // slash, and that new object takes these flags, so it logs on the same way.
      if (getPath().endsWith("/"))
        return getSession().list();
      else {
        SambaFile ff = new SambaFile(getPath()+'/', null, threadPool, getConfig());
        ff.flags = flags;
        return ff.list();
      }
    } catch (Exception e) {
      if (shouldRetry(e))
        return list();
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** create a child given a path and a extension string. */
  public DataSource createChild(String p, String ext) throws SQLException {
    DataSource s = TempSource.createChild(6, this, p, ext);
    // The flags are copied so the child logs on the same way. getChild does not copy them.
    if (s instanceof SambaFile)
      ((SambaFile) s).flags = flags; 
    return s;
  }

  /** retrieve the parent samba object. */
  public DataSource getParent() throws SQLException {
    DataSource s = TempSource.getParent(6, this);
    if (s instanceof SambaFile)
      ((SambaFile) s).flags = flags; 
    return s;
  }

  /** create a child samba object given a name string. */
  public DataSource getChild(String p, String ext) throws SQLException {
    return TempSource.getChild(6, this, p, ext);
  }

  /** check whether the object is a directory. */
  public boolean isDirectory() throws SQLException {
    try {
      return getSession().isDirectory();
    } catch (Exception e) {
      if (shouldRetry(e))
        return isDirectory();
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** rename the file to new file object. */
  public boolean renameTo(DataSource ns) throws SQLException {
    try {
      // ns must be a SambaFile. Any other type raises ClassCastException, which goes through the
      // same retry check.
      return getSession().renameTo(((SambaFile) ns).getSession());
    } catch (Exception e) {
      if (shouldRetry(e))
        return renameTo(ns);
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** open a file channel, rturn the channel. */
  private StreamHandle createChannel(int mode) throws SQLException {
    try {
      getSession(); // ensure the session is ready
      return new SmbFileStorage(getSession(), StreamStorage.accessMode(mode));
    } catch (Exception e) {
      if (shouldRetry(e))
        return createChannel(mode);
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** create buffer object. */
  protected StreamStorage createBuffer(int srcType, int mode)
      throws SQLException {
    StreamHandle g = createChannel(srcType);
    // Uses the smbFile field that createChannel has just filled through getSession.
    return new StreamStorage(smbFile, g, srcType, mode);
  }

  /** open a input stream. */
  protected InputStream openInputStream(boolean cached) throws SQLException {
    try {
      return getSession().openInputStream();
    } catch (Exception e) {
      if (shouldRetry(e))
        return openInputStream(cached);
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** open output stream. */
  protected OutputStream openOutputStream() throws SQLException {
    try {
      return getSession().openOutputStream();
    } catch (Exception e) {
      if (shouldRetry(e))
        return openOutputStream();
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /** retrieve the last modification time. */
  public long lastModified() {
    try {
      return getSession().lastModified();
    } catch (Exception e) {
      return shouldRetry(e) ? lastModified() : 0;  
    }
  }

  /** check whether the file exists. */
  public boolean exists() {
    try {
      return getSession().exists();
    } catch (Exception e) {
      // false when no retry is made.
      return !shouldRetry(e) ? false : exists();
    }
  }

  /** do a unsupported task. */
  protected StreamSource notSupported(StreamSource s, int what)
      throws IOException, SQLException {
    throw ErrorUtil.create(
        "Inner error 20150428", 40960);
  }
  
  /**
   * Load a specified class.
   * @param cls the class name.
   * @return the instantiated class object.
   */
  static Class classOf(String cls) {
    try {
      return Class.forName(cls);
    } catch (ClassNotFoundException cnf) {
      // Reported as an Error, so getSession's catch (Exception) does not turn it into an
      // IOException.
      throw new NoClassDefFoundError(cnf.getMessage());  
    }
  }
}
