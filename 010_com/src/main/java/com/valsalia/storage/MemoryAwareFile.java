/*
 * Virtual file entry living under the in-memory root "_memory_" or under "_tmpdir_", with its
 * bytes held in a Backend created on first stream open. For memory entries a static registry keeps
 * the set of existing paths, files and their ancestor directories, plus a map from path to
 * instance, so obtain returns the same object, and its store, for the same path. getFlags derives
 * the entry's state from these (1 cached or backed by a store, 2 directory-like, 4 not yet
 * existing). createNewFile, checkDeletable and assignFrom keep the registry in step, and paths
 * compare ignoring case.
 */
package com.valsalia.storage;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.ErrorFactory;

public class MemoryAwareFile extends VfsEntry{
    private static ArchiveSupport REGISTRY=new ArchiveSupport();
    private static MemoryAwareFile MEMORY_ROOT;
    private Backend store;
    private boolean inMemory;
    private String path;
    private ArchiveMembers parentFile;
    static{
        try{
        	Properties props=new Properties();
        	props.put("tmpdir","_memory_");
            // The root has a null path; obtain returns it for a null pathname and getFullPath
            // shows it as "_memory_".
            MEMORY_ROOT=new MemoryAwareFile(true,null,null,
            	new StorageConfig(0,null,props,null));
        }catch(SQLException e){
        }
    }
    public int hashCode(){
        // Lower-cases the path so equal hashes go with the case-insensitive equals.
        return path==null?0:path.toLowerCase().hashCode();
    }
    public boolean equals(Object obj){
        if (this==obj)
            return true;
        if (obj instanceof MemoryAwareFile)
            return ArchiveSupport.equalsIgnoreCase(path,((MemoryAwareFile)obj).path);
        return false;
    }
    public boolean isAncestorOf(VfsEntry archTree){
        if (this==archTree)
            return true;
        // The "/" after the prefix makes "a/b" an ancestor of "a/b/c" but not of "a/bc".
        if (archTree instanceof MemoryAwareFile)
            return ArchiveSupport.equalsIgnoreCase(
            	((MemoryAwareFile)archTree).getFullPath(),getFullPath())||
            	ArchiveSupport.startsWithIgnoreCase(
            	((MemoryAwareFile)archTree).getFullPath(),getFullPath()+"/");
        else
            return false;
    }
    public String getFullPath(){
        if (inMemory)
            return path==null?"_memory_":("_memory_/"+path);
        else
            return "_tmpdir_/"+path;
    }
    private static String appendExtension(String name,String ext){
        // Adds "."+ext unless the name already ends with it and is longer than that suffix: "data"
        // with "txt" gives "data.txt", "data.TXT" stays, ".txt" gives ".txt.txt".
        if (name!=null&&ext!=null&&ext.length()!=0)
            if (!name.toLowerCase().endsWith("."+ext.toLowerCase())||
            	name.length()<=ext.length()+1)
                return name+"."+ext;
        return name;
    }
    private MemoryAwareFile(boolean memoryFile,String path,String ext,StorageConfig info){
        this.inMemory=memoryFile;
        this.path=appendExtension(path,ext);
        String name=path;
        if (name!=null){
            int i=name.lastIndexOf('/');
            if (i>=0) name=name.substring(i+1);
        }
        initFields(this,name,ext,info);
    }
    protected InputStream openInputStream() throws SQLException{
        Backend o=getOrCreateStore();
        return new LobInputStream(o);
    }
    protected OutputStream openOutputStream() throws SQLException{
        Backend o=getOrCreateStore();
        return new RandomAccessOutputStream(o);
    }
    public long getLength(){
        try{
            return store==null?0:store.getLength();
        }catch(SQLException e){
        }
        return 0;
    }
    public long getModifiedTime(){
        return 0;
    }
    public boolean isDirectory(){
        return true;
    }
    protected int getFlags() throws SQLException{
        // Checks run in order, so an entry with a store reports 1 even if its path is registered;
        // a memory path known only to the registry reports 2, and every other path 4.
        if (isCached())
            return 1;
        else if (store!=null)
            return 1;
        else if (inMemory&&(path==null||REGISTRY.entries.contains(path)))
            return 2;
        else
            return 4;
    }
    public String[] list() throws SQLException{
        return (getFlags()&2)!=0?
        	 ArchiveSupport.listEntries(
        	 REGISTRY.entries,path):null;
    }
    public VfsEntry child(String pathname,String ext) throws SQLException{
        int protocol=protocolOf(pathname);
        // Protocols -1 and 1 fall through to the archive check; for 1 a leading "_memory_" and the
        // next separator are stripped, so "_memory_/a/b" becomes "a/b" and "_memory_" alone
        // becomes null, the root.
        if (protocol==-1) ;
        else if (protocol==1){
            int i="_memory_".length();
            if (pathname.length()>=i&&
            	pathname.toLowerCase().startsWith("_memory_")){
                if (pathname.length()==i)
                    pathname=null;
                else
                    pathname=pathname.substring(i+1);
            }
        }else if (protocol>=2&&protocol<=6){
        	return FtpFile.open(protocol,pathname,ext,getSource());
        }else{
            if (path!=null)
                pathname=path+'/'+pathname;
            return resolveWithExtension(pathname,ext);
        }
        // A path running into an archive is split: the archive part becomes a file, and when that
        // file is plain the rest is resolved inside it, building its member list on first use.
        int i=findArchiveEnd(pathname);
        if (i>0){
            String archpath=pathname.substring(0,i);
            MemoryAwareFile f=MemoryAwareFile.obtain(inMemory,archpath,null,getSource());
            if (f.isPlain()){
                if (pathname.length()>i+1){
                    if (f.parentFile==null)
                        f.parentFile=ArchiveMembers.create(f);
                    return ArchiveMembers.resolve(f,
                    	 pathname.substring(i+1),ext);
                }
                return f;
            }
        }else if (hasOwnType()){
            if (parentFile==null)
                parentFile=ArchiveMembers.create(this);
            return ArchiveMembers.resolve(this,pathname,ext);
        }
        return obtain(inMemory,pathname,ext,getSource());
    }
    public VfsEntry getParent() throws SQLException{
        if (path!=null)
            for(int i=path.lastIndexOf('/');i>0;i=path.lastIndexOf('/'))
                return resolveWithExtension(path.substring(0,i),null);
        return obtain(inMemory,null,null,getSource());
    }
    public VfsEntry sibling(String fname,String ext) throws SQLException{
        if (path!=null)
            for(int i=path.lastIndexOf('/');i>0;i=path.lastIndexOf('/'))
                return resolveWithExtension
                	(path.substring(0,i)+'/'+fname,ext);
        return resolveWithExtension(fname,ext);
    }
    private VfsEntry resolveWithExtension(String path,String ext) throws SQLException{
        if (ext!=null&&ext.length()!=0)
            if (!path.toLowerCase().endsWith("."+ext.toLowerCase())||
            	path.length()<=ext.length()+1)
                path+="."+ext;
        return obtain(inMemory,path,ext,getSource());
    }
    public VfsEntry createFile(String prefix,String ext) throws SQLException{
        // Builds the name from prefix, current milliseconds and ext in this entry's directory:
        // "tmp" with "dat" in "x/y" gives "x/tmp<millis>.dat".
        prefix+=System.currentTimeMillis()+"."+ext;
        int i=path.lastIndexOf('/');
        if (i>0) prefix=path.substring(0,i)+'/'+prefix;
        return obtain(inMemory,prefix,ext,getSource());
    }
    public Backend getOrCreateStore(){
        if (store==null){
            store=Backend.open
            	(getSource(),getSource().maxFileSizeInMemory);
            if (inMemory)
                REGISTRY.entries.add(path);
        }
        return store;
    }
    protected boolean checkDeletable() throws SQLException{
    	// Entries flagged 2 are refused; any other is unregistered and its store closed.
    	if (list()!=null) return false;
        if (inMemory){
            REGISTRY.entries.remove(path);
            REGISTRY.buffer.remove(path);
        }
        if (store!=null){
            store.close();
            store=null;
        }
        return true;
    }
    public boolean createNewFile() throws SQLException{
        if ((getFlags()&4)==0) return false;
        if (inMemory){
            String path=this.path;
            // Registers the path, then each ancestor, stopping at the first ancestor already
            // registered or at a top-level path: with "a" registered, "a/b/c" adds "a/b/c" and
            // "a/b".
            while(true){
                REGISTRY.entries.add(path);
                int i=path.lastIndexOf('/');
                if (i<=0)
                    return true;
                else
                    path=path.substring(0,i);
                if (REGISTRY.entries.contains(path))
                    return true;
            }
        }else
            return true;
    }
    public boolean assignFrom(VfsEntry vfs) throws SQLException{
        if (vfs instanceof MemoryAwareFile){
			// The rename target must not exist yet (flag 4); the instance map entry moves to the
			// target path so obtain finds this object under its new name.
			if ((((MemoryAwareFile)vfs).getFlags()&4)!=0){
				MemoryAwareFile f=(MemoryAwareFile)vfs;
				if (inMemory){
					REGISTRY.entries.remove(path);
					REGISTRY.buffer.remove(path);
					REGISTRY.buffer.put(f.path,this);
				}
				path=f.path;
				return super.assignFrom(vfs);
			}else
				throw ErrorFactory.createException("Failed to rename file "+this
					+" to an existent "+vfs+".",393216);
        }else
            throw ErrorFactory.createException("Failed to rename file "+this
            	+" to "+vfs+".",393216);
    }
    public static MemoryAwareFile obtain(boolean memory,String pathname,String ext,StorageConfig config){
        if (pathname==null)
            return MEMORY_ROOT;
        MemoryAwareFile f=null;
        if (memory){
            // Memory lookups add the extension first so the key matches the path the constructor
            // stores; non-memory entries are built anew on each call.
            pathname=appendExtension(pathname,ext);
            f=(MemoryAwareFile)(REGISTRY.buffer.get(pathname));
        }
        if (f==null){
            f=new MemoryAwareFile(memory,pathname,ext,config);
            if (memory)
                REGISTRY.buffer.put(f.path,f);
        }
        return f;
    }
}
