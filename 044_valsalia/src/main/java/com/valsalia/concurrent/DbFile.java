/*
 * Wraps a java.io.File that names a database file and splits its name into a base name and an
 * extension. It resolves names against a directory, optionally appending an extension, and with
 * dcsDir set and a non-Windows separator it also searches the directory listing
 * case-insensitively. getType prefers an open FileProxyClient handler, then the native
 * JNIFile.getType while bit 0x400 of connectionFlags is clear, then java.io.File. exists,
 * isFileType and isDirectoryType bypass getType and use java.io.File when that bit is set.
 * openAccess builds a FileAccessBase by a similar choice and may wrap it, and delete or rename
 * failures become SQLExceptions.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DbFile{
    /**
     * The name with appendExt is tried first. When fallback is on and that is not an existing
     * regular file, the bare baseName is tried, and if it exists the extension is dropped so
     * setFile splits at the last dot. E.g. 'orders' with 'dat' resolves 'orders.dat', but if only
     * 'orders' exists that file is kept and its extension is null.
     */
    public DbFile(File path,String baseName, boolean fallback,
            String appendExt, boolean dcsDir) {
        File file = resolve(path, baseName, appendExt, dcsDir);
        if (fallback && !file.isFile()) {
            File file2 = resolve(path, baseName, null, dcsDir);
            if (file2.isFile()) {
                file = file2;
                appendExt = null;
            }
        }
        setFile(file, appendExt);
    }

    /**
     * The boolean is passed to resolve as its dcsDir argument, so it switches on the
     * case-insensitive directory search there.
     */
    public DbFile(File path,String baseName,String appendExt,boolean ignoreDuplicateName){
        setFile(resolve(path,baseName,appendExt,ignoreDuplicateName),appendExt);
    }
	
    /**
     * Uses f exactly as given, without resolving; ext only steers where setFile splits the name.
     */
    public DbFile(File f,String ext){
        setFile(f,ext);
    }

    /**
     * Splits at the last occurrence of '.'+ext, compared case-insensitively, or at the last dot
     * when ext is null or empty; both parts keep their original case. E.g. 'Data.Tbl.BAK' with ext
     * 'tbl' matches at index 4, giving 'Data' and 'Tbl.BAK', and with ext null it splits at index
     * 8 into 'Data.Tbl' and 'BAK'. A leading dot gives a null baseName, a trailing dot a null
     * extension, and no match keeps the whole name as baseName.
     */
    public void setFile(File f,String ext){
        if(ext!=null){
            ext=ext.toUpperCase();
        }
        file=f;
        String name=f.getName();
        int x=-1;
        if(ext==null||ext.length()==0){
            x=name.lastIndexOf(".");
        }else{
            x=name.toUpperCase().lastIndexOf(new StringBuffer().append(".").append(ext).toString());
        }
        if(x<0){
            baseName=name;
            extension=null;
        }else{
            baseName=x==0?null:name.substring(0,x);
            extension=x==name.length()-1?null:name.substring(x+1);
        }
    }
	
    public String toString(){
        return file.toString();
    }
    
    public int hashCode(){
        return file.hashCode();
    }
	
    public File getFile(){
        return file;
    }
    
    private File file;
	
    private String baseName;
    
    /**
     * Only setShortName assigns this; the constructors and setFile leave it null.
     */
    private String shortName;
	
    private String extension;
	
    public File parentDir(){
        return parentOf(file);
    }
	
    public static final File parentOf(File f){
        return f.getParentFile();
    }
    
    public long lastModified(){
        return file.lastModified();
    }
    
    public String getBaseName(){
        return baseName;
    }
    
    public String getShortName(){
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getExtension(){
        return extension;
    }
	
    private int flags;
	
    public int getFlags(){
        return flags;
    }

    public void setFlags(int flags){
        this.flags=flags;
    }
	
    /**
     * Resolves a sibling in the same parent directory and copies this object's handler, so type
     * queries and opens on the sibling go through the same proxy.
     */
    public DbFile resolveWith(String newBaseName,String appendExt,boolean dcsDir){
        DbFile f=new DbFile(parentDir(),newBaseName,appendExt,dcsDir);
        f.setHandler(handler);
        return f;
    }
	
    /**
     * Reuses the current base name with a new extension, e.g. 'orders' split from 'orders.dat'
     * with 'idx' resolves 'orders.idx'.
     */
    public DbFile resolveShort(String appendExt,boolean dcsDir){
        DbFile f=new DbFile(parentDir(),
                getBaseName(),appendExt,dcsDir);
        f.setHandler(handler);
        return f;
    }

    /**
     * No extension is appended and no case-insensitive search is made.
     */
    public DbFile resolveName(String baseName){
        DbFile f=new DbFile(parentDir(),baseName,null,false);
        f.setHandler(handler);
        return f;
    }
	
    /**
     * Equality looks only at the File, ignoring handler, flags and short name, which agrees with
     * hashCode.
     */
    public boolean equals(Object obj){
        if(obj==null||!(obj instanceof DbFile)){
            return false;
        }
        return file.equals(((DbFile)obj).file);
    }
	
    /**
     * Resolves <i>name</i> against <i>f</i>; when that file doesn't exist,
     * <i>name</i> itself is used if it lies under <i>f</i>.
     * @param f File
     * @param name String
     * @return File
     */
    private static final File resolveFile(File f,String name){
        File result=new File(f,name);
        // When neither candidate qualifies, the joined f/name is returned anyway, so a File comes
        // back even for a missing file.
        if(!result.exists()){
            File ca=new File(name);
            if(isUnder(f,ca)){
                result=ca;
            }
        }
        return result;
    }
	
    /**
     * No extension is appended when appendExt is null or empty, or when baseName already ends with
     * '.'+appendExt and is longer than that suffix. Only baseName is upper-cased in that test, so
     * 'orders.DAT' is kept as is with 'DAT' but becomes 'orders.DAT.dat' with 'dat'.
     */
    public static final File resolve(File f,String baseName,String appendExt, boolean dcsDir) {
        if(appendExt==null||appendExt.length()==0||
                (baseName.toUpperCase().endsWith(new StringBuffer().append(".").append(appendExt).toString())&&baseName.length()>appendExt.length()+1)){
            return resolveFile(f,baseName);
        }else{
            File result=
                    resolveFile(f,
                    new StringBuffer().append(baseName).append(".").append(appendExt).toString());
            //No case-insensitive lookup on Windows
            if(!dcsDir||File.separatorChar=='\\'||
                    result.isFile()){
                return result;
            }
            //Check the lowercase names
            File lower=
                    resolveFile(f,
                    new StringBuffer().append(baseName).append(".").append(appendExt.toLowerCase()).
                    toString());
            // After the lower-case extension also fails, every entry of the directory holding the
            // candidate is compared by upper-cased name against the exact-case candidate's name.
            if(lower.isFile())return lower;
            File enclosing=parentOf(lower);
            // A candidate with no parent, or a directory whose listing returns null, falls back to
            // the exact-case File.
            if(enclosing==null){
                return result;
            }
            String[] names=enclosing.list();
            if(names==null){
                return result;
            }
            String nameToSeek=result.getName().toUpperCase();
            ObjectList list=new ObjectList();
            File[] files=new File[names.length];
            for(int i=0;i<files.length;i++){
                files[i]=resolveFile(enclosing,names[i]);
                String fullName=files[i].getName().toUpperCase();
                if(nameToSeek.equals(fullName)){
                    list.add(files[i]);
                }
            }
            // Among several matches, the first in listing order whose name starts with baseName in
            // its exact case wins; if none does, the last match is returned. E.g. with baseName
            // 'Orders', entries 'ORDERS.DAT' and 'Orders.dat' yield 'Orders.dat'.
            if(list.size()>0){
                for(int i=0;i<list.size();i++){
                    lower=(File)list.get(i);
                    if(lower.getName().startsWith(baseName)){
                        break;
                    }
                }
                return lower;
            }
            return result;
        }
    }
	
    public static final boolean existsIn(DbFile f,int connectionFlags){
        return exists(f.getFile (),connectionFlags,f.getHandler ());
    }
	
    public static final boolean exists(File f,int connectionFlags,FileProxyClient handler){
        // With bit 0x400 clear, any type other than TYPE_ERROR counts as existing; with it set,
        // java.io.File answers directly and the handler is not consulted.
        if((connectionFlags&0x400)==0){
            return getType(f,connectionFlags,handler)!=-1;
        }else{
            return f.exists();
        }
    }
	
    public static final boolean isFileIn(DbFile f,int connectionFlags){
        return isFileType(f.getFile(),connectionFlags,f.getHandler ());
    }
	
    public static final boolean isFileType(File f,int connectionFlags,FileProxyClient handler){
        if((connectionFlags&0x400)==0){
            return getType(f,connectionFlags,handler)==TYPE_FILE;
        }else{
            return f.isFile();
        }
    }

    public static final boolean isDirectoryIn(DbFile f,int connectionFlags){
        return isDirectoryType(f.getFile(),connectionFlags,f.getHandler ());
    }
	
    public static final boolean isDirectoryType(File f,int connectionFlags,FileProxyClient handler){
        // A null f gives false instead of reaching getType or java.io.File.
        if(f==null){
            return false;
        }
        if((connectionFlags&0x400)==0){
            return getType(f,connectionFlags,handler)==TYPE_DIR;
        }else{
            return f.isDirectory();
        }
    }
    
    /**
     * Deletes in array order and stops at the first SQLException, leaving earlier files deleted;
     * on success it returns the array length.
     */
    public static final int deleteAll(DbFile[] f)throws SQLException{
        for(int i=0;i<f.length;i++){
            deleteFile(f[i]);
        }
        return f.length;
    }
	
    public static final boolean deleteFile(DbFile f)throws SQLException{
        try{
            // A missing path or a directory is rejected before deleting, so it gets a different
            // error code from a delete that fails.
            if(!f.file.isFile()){
                throw SQLState.SQLException(
                        new StringBuffer().append("Failed to delete file ").append(f.file).append(
                        " because it doesn't exist or isn't a file.").toString(),
                                212992);
            }
            if(!f.file.delete()){
                throw SQLState.SQLException(
                        new StringBuffer().append("Failed to delete file ").append(f.file).append(
                        " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.").
                        toString(),393216);
            }
            return true;
        }catch(SecurityException ex){
            throw SQLState.SQLException(ex.toString(),393216);
        }
    }
	
    /**
     * Returns true or throws. The file field is left unchanged, so after a successful rename this
     * object still names the old path.
     */
    public boolean renameTo(DbFile newPath)throws SQLException{
        try{
            if(!file.renameTo(newPath.file)){
                throw SQLState.SQLException(
                        new StringBuffer().append("Failed to rename file ").append(file).append(" to ").append(newPath.file).append(".").toString(),
                        393216);
            }
            return true;
        }catch(SecurityException ex){
            throw SQLState.SQLException(ex.toString(),393216);
        }
    }
	
    /**
     * The temp file's name is split on tempDbExtension, so its base name and extension are set as
     * for any other DbFile.
     */
    public static final DbFile createTemp(String prefix,String tempDbExtension,File tempDir)throws SQLException{
        return new DbFile(TempFileStore.createTempFile(prefix,tempDbExtension,tempDir),tempDbExtension);
    }
    
    
    /**
     * Check if <i>file</i> is under <i>dir</i>
     * @param dir File
     * @param file File
     * @return boolean
     */
    public static final boolean isUnder(File dir,File file){
        // A null dir accepts every file. Both paths are canonicalised where possible, keeping the
        // path as given when that throws, and then file climbs through its parents until it equals
        // dir or its absolute path is no longer than dir's. E.g. with dir '/db' (length 3),
        // '/db/a/b.dat' climbs to '/db/a' and then '/db' and returns true, while '/dbx/c' reaches
        // '/dbx' (length 4), then '/' (length 1) and returns false.
        if(dir==null){
            return true;
        }
        try{
            dir=dir.getCanonicalFile();
        }catch(IOException ex){
        }
        int len=dir.getAbsolutePath().length();
        //If maybe use relative path, make it absolute
        if(file!=null){
            try{
                file=file.getCanonicalFile();
            }catch(IOException ex){
            }
        }
        while(file!=null){
            if(file.equals(dir)){
                return true;
            }
            //If reached the path depth of dir, return false
            if(file.getAbsolutePath().length()<=len){
                return false;
            }
            file=parentOf(file);
        }
        return false;
    }
    
    /**
     * When set and not closed, this takes priority over the native and java.io routes in getType
     * and createAccess; resolveWith, resolveShort and resolveName copy it into the DbFile they
     * return.
     */
    private FileProxyClient handler = null;
    
    public void setHandler(FileProxyClient handler) {
        this.handler = handler;
    }
    
    public FileProxyClient getHandler() {
        return handler;
    }
    
    /**TYPE_ERROR=-1**/
    public static final int TYPE_ERROR=-1;
    
    public static final int TYPE_FILE=1,
    TYPE_DIR=2;
    
    /**
     * An IOException from the handler is reported as TYPE_ERROR rather than thrown.
     */
    public static final int getType(File f,  int connectionFlags,
            FileProxyClient handler){
		if(handler!=null&&!handler.isClosed()){
			try{
				return handler.queryStatus(f.getAbsolutePath());
			}catch(IOException ioe){
				return TYPE_ERROR;
			}
		}else if((connectionFlags&0x400)==0){
            return com.valsalia.concurrent.JNIFile.getType(f.getAbsolutePath());
        }else{
            if(f.isFile())return TYPE_FILE;
            if(f.isDirectory())return TYPE_DIR;
            return TYPE_ERROR;
        }
    }
    
    /**
     * Opens with cfg.lockTimeout and asks CryptFile.isCryptFile about the fresh access. An
     * encrypted file is wrapped with the configured key data, or null when cfg.cryptInfo is null,
     * and the underlying access is closed if wrapping throws so it is not left open. Otherwise,
     * with bit 0x400 set, a BlockCacheStream is layered on top.
     */
    public static FileAccessBase openAccess(DbFile f, int status, int connectionFlags, ConnectionConfig cfg) throws SQLException {
    	FileAccessBase access = createAccess(f, status, connectionFlags, cfg.lockTimeout);
        if (CryptFile.isCryptFile(access)) {
            try {
                access = new CryptFile(access, cfg.cryptInfo == null ? null : cfg.cryptInfo.data);
            } catch (SQLException ex) {
                access.close();
                throw ex;
            }
        } else if ((connectionFlags & 0x400) != 0) {
            access = new BlockCacheStream(access);
        }
        return access;
    }
    
    /**
     * Behaves like the other overload, except that timeout replaces cfg.lockTimeout for the open.
     */
    public static FileAccessBase openAccess(DbFile f, int status, int connectionFlags, ConnectionConfig cfg, int timeout) throws SQLException {
    	FileAccessBase access = createAccess(f, status, connectionFlags, timeout);
        if (CryptFile.isCryptFile(access)) {
            try {
                access = new CryptFile(access, cfg.cryptInfo == null ? null : cfg.cryptInfo.data);
            } catch (SQLException ex) {
                access.close();
                throw ex;
            }
        } else if ((connectionFlags & 0x400) != 0) {
            access = new BlockCacheStream(access);
        }
        return access;
    }
    
    /**
     * An open handler wins; otherwise bit 0x400 selects FileAccess when set and
     * NativeRandomAccessFile when clear. No crypt or cache wrapper is added here.
     */
    protected static  FileAccessBase createAccess(DbFile f, int status, int connectionFlags, int timeout) throws SQLException {
        if(f.handler!=null&&!f.handler.isClosed())
    		return new LibraryFileAccess(f.handler,f.getFile(),status,timeout);
    	else{
	        if ((connectionFlags & 0x400) == 0)
	            return new NativeRandomAccessFile(f.getFile(), status, timeout);
	        else
	            return new FileAccess(f.getFile(), status, timeout);
    	}
    }
    
    /**
     * When cryptInfo is configured, the header from CryptFile.newHeader is first written at offset
     * 0 through an unwrapped access opened with status 0, which is closed before openAccess runs,
     * so the header is in place when CryptFile.isCryptFile checks. A null or empty bs still
     * performs both opens.
     */
    public static final void writeAll(DbFile dbFile,byte[] bs,int connectionFlags,
                                       ConnectionConfig cfg)throws SQLException{
                if(cfg.cryptInfo!=null){//Write crypt header first
                    FileAccessBase raf=createAccess(dbFile,0,connectionFlags,cfg.lockTimeout);
                    try{
                        raf.writeAt(0,CryptFile.newHeader(cfg.cryptInfo));
                    }finally{
                        raf.close();
                    }
                }
                FileAccessBase raf=DbFile.openAccess(dbFile,1,connectionFlags,cfg);
                try{
                    if(bs!=null&&bs.length!=0)raf.writeAt(0,bs);
                }finally{
                    raf.close();
                }
                raf=null;
            }
}
