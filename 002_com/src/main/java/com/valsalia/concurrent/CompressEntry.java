/*
 * Represents one entry inside an archive as a FileNode whose content lives in a shared
 * EntryHolder. resolve lazily creates the holder, or reopens its handle from the archive. The
 * stream methods call resolve before choosing how to read or write: local or pumped handles stream
 * directly, and any other handle is treated as a VirtualFile and wrapped in archive streams.
 * Navigation rebuilds paths by splitting on slashes and asks ArchiveFile to resolve them, while
 * delete, deleteEmptyDirs and renameTo always fail as read-only.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class CompressEntry extends FileNode{
    
    /**
     * Null until resolve(true) creates it; length, getType and isResolved all treat null as an
     * unresolved entry.
     */
    EntryHolder entry;
    /**
     * Slash-separated path inside the archive; its last segment becomes the node name and its
     * prefix locates the parent and siblings.
     */
    String path;

    /**
     * Lowercases the path before hashing while equals compares paths with ArchiveBase.namesEqual,
     * so the two must stay consistent for hash-based collections.
     */
    public int hashCode(){
        return 31 * getArchive().hashCode() + path.toLowerCase().hashCode();
    }
    public boolean equals(Object obj){
        if (this==obj) 
            return true;    
        else if (obj instanceof CompressEntry)
            return getArchive().equals(((CompressEntry)obj).getArchive()) && ArchiveBase.namesEqual(path, ((CompressEntry)obj).path);        
        // Objects of any other type fall back to the base comparison.
        return super.equals(obj);
    }

    public boolean isSameFile(FileNode h) {
        if (this==h) 
            return true;          
        else if (h instanceof CompressEntry)
            return getArchive().equals(h.getArchive()) && ArchiveBase.namesEqual(path, ((CompressEntry)h).path);               
        return super.isSameFile(h);
    }

    public String getCanonicalPath(){
        return getArchive().getCanonicalPath()+'/'+path;
    }
    public String getName(){return path;}
    
    /**
     * The node name is the text after the last slash, e.g. "docs/a.txt" gives "a.txt"; a path
     * without a slash is used whole, and the parent's options go to initNode alongside the given
     * ones.
     */
    protected CompressEntry(FileNode parent, EntryHolder entry,String path,String options) {
        setParent(parent);
        this.entry=entry;
        this.path=path; 
        
        String name=path;
        if (name!=null){
            int i=name.lastIndexOf('/');
            if (i>=0)
                name=name.substring(i+1);
        }
        initNode(this, name,options,parent.getOptions());
    }

    /**
     * With create false a missing holder raises the not-exists error, and with create true a fresh
     * holder for path is made. A handle is reopened from entry.source when none is set, or when a
     * LocalFile or StreamPumpFile handle no longer exists.
     */
    protected FileNode resolve(boolean create) throws SQLException{
        if (entry==null){
            if (create){
                entry = new EntryHolder(path);
            }else{
                throw ErrorFactory.create(path+" doesn't exist in "+getArchive(),270336);  
            }
        }
        if (entry.handle==null ||
                (entry.handle instanceof LocalFile && !entry.handle.exists()) ||
                (entry.handle instanceof StreamPumpFile && !entry.handle.exists()) ){
             entry.handle=ArchiveFile.openEntry(getArchive(),entry.source);
        }
        return entry.handle;
    }
    /**
     * The old handle is deleted before the new one is stored, so the holder never keeps both;
     * entry must already be set.
     */
    public void replaceTarget(FileNode holder) throws SQLException { 
        if (entry.handle!=null)
            entry.handle.delete();
        entry.handle=holder;  
    }

    protected InputStream openInputStream() throws SQLException { 
        resolve(false);
        // Local and pumped handles expose their own streams; any other handle type must be a
        // VirtualFile or the cast fails.
        if (entry.handle instanceof LocalFile || entry.handle instanceof StreamPumpFile){    
            return entry.handle.openInputStream(); 
        }else{
            ArchiveData pipeInfo=((VirtualFile)entry.handle).openContent();
            return new ArchiveInputStream(pipeInfo);
        }
    }
    
    protected OutputStream openOutputStream() throws SQLException { 
        resolve(false);
        if (entry.handle instanceof LocalFile || entry.handle instanceof StreamPumpFile){    
            return entry.handle.openOutputStream(); 
        }else{
            ArchiveData pipeInfo=((VirtualFile)entry.handle).openContent();
            return new ArchiveOutputStream(pipeInfo);
        }
    }

    /**
     * Reports 0 instead of resolving when nothing is open yet, so it never triggers archive
     * access.
     */
    public long length() { 
        if (entry==null || entry.handle==null)
            return 0;
        return entry.handle.length(); 
    }
    public long getLastModified() {  
        return 0;
    }
    public boolean isReadable() {
        return false;
    }
    protected int getType() throws SQLException {
        if (entry!=null)
            return entry.getType();
        return 4;
    }
    public String[] list() throws SQLException {
        // Children are listed from the archive only when bit 2 of the type is set; with no holder
        // the type is 4, so the result is null.
        if ((getType()&2)!=0)
            return ArchiveFile.listEntries(getArchive(),path);        
        else
            return null;
    }
    public FileNode getChild(String relativePath,String options) throws SQLException { 
        return ArchiveFile.resolveFile(this, relativePath,options);
    }
    public FileNode getParent() throws SQLException {        
        // Example: "a/b/c.txt" resolves "a/b"; a path with no slash, or whose only slash is at
        // index 0, yields the archive itself.
        int i = path.lastIndexOf('/');
        if (i>0){
            return ArchiveFile.resolveFile(getArchive(),path.substring(0,i),null);
        }else{
            return getArchive(); 
        }       
    }
    public FileNode getSibling(String name,String options) throws SQLException{
        // Replaces the last segment: "a/b.txt" with name "x" resolves "a/x"; at top level the name
        // alone is resolved.
        int i= path.lastIndexOf('/');
        if (i>0){
            return ArchiveFile.resolveFile(getArchive(),path.substring(0,i)+'/'+name,options);
        }else{
            return ArchiveFile.resolveFile(getArchive(),name,options);            
        }
    }
    public FileNode createTempFile(String entry,String options) throws SQLException{
        // Temporary files are created through the resolved handle, so an unresolved entry is
        // refused.
        if (this.entry==null || this.entry.handle==null ){
            throw ErrorFactory.create("Compress file is readonly now",40960);
        }
        return this.entry.handle.createTempFile(entry,options);
    }
    public boolean delete() throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);            
    }
    protected boolean isResolved() {
        return entry != null && entry.handle != null;
    }
    public boolean deleteEmptyDirs() throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);            
    }
    public boolean renameTo(FileNode target) throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);          
    }
}
