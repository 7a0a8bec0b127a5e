package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * An entry inside an archive, identified by its archive and path. Delete, create and rename always
 * fail as read-only.
 */
public class CompressEntry extends FileNode{
    
    EntryHolder entry;
    String path;

    public int hashCode(){
        return 31 * getArchive().hashCode() + path.hashCode();
    }
    public boolean equals(Object obj){
        if (this==obj) 
            return true;    
        else if (obj instanceof CompressEntry)
            return getArchive().equals(((CompressEntry)obj).getArchive()) && ArchiveBase.samePath(path, ((CompressEntry)obj).path);        
        return super.equals(obj);
    }

    public boolean isSameAs(FileNode h) {
        if (this==h) 
            return true;          
        else if (h instanceof CompressEntry)
            return getArchive().equals(h.getArchive()) && ArchiveBase.pathMatches(((CompressEntry)h).path, path);               
        return super.isSameAs(h);
    }

    public String getFullPath(){
        return getArchive().getFullPath()+'/'+path;
    }
    public String getName(){return path;}
    
    protected CompressEntry(FileNode parent, EntryHolder entry,String path,String options) {
        setParent(parent);
        this.entry=entry;
        this.path=path; 
        
        // The display name is the text after the last '/', or the whole path when it has none.
        String name=path;
        if (name!=null){
            int i=name.lastIndexOf('/');
            if (i>=0)
                name=name.substring(i+1);
        }
        init(this, name,options,parent.getContext());
    }

    protected FileNode resolve(boolean create) throws SQLException{
        // A missing entry is created only when asked. Otherwise it is reported as absent from the
        // archive.
        if (entry==null){
            if (create){
                entry = new EntryHolder(path);
            }else{
                throw ErrorFactory.create(path+" doesn't exist in "+getArchive(),270336);  
            }
        }
        // The backing file is reopened from the archive when it is unset, or when a local or
        // stream-pump copy no longer exists.
        if (entry.file==null ||
                (entry.file instanceof LocalFile && !entry.file.exists()) ||
                (entry.file instanceof StreamPumpFile && !entry.file.exists()) ){
             entry.file=ArchiveFile.openEntry(getArchive(),entry.source);
        }
        return entry.file;
    }
    public void replaceTarget(FileNode holder) throws SQLException { 
        // The previous target is released before it is replaced.
        if (entry.file!=null)
            entry.file.release();
        entry.file=holder;  
    }

    protected InputStream openInputStream() throws SQLException { 
        resolve(false);
        // Local and stream-pump files are streamed directly. Any other target is cast to
        // VirtualFile and read through its archive content.
        if (entry.file instanceof LocalFile || entry.file instanceof StreamPumpFile){    
            return entry.file.openInputStream(); 
        }else{
            ArchiveData pipeInfo=((VirtualFile)entry.file).openContent();
            return new ArchiveInputStream(pipeInfo);
        }
    }
    
    protected OutputStream openOutputStream() throws SQLException { 
        resolve(false);
        if (entry.file instanceof LocalFile || entry.file instanceof StreamPumpFile){    
            return entry.file.openOutputStream(); 
        }else{
            ArchiveData pipeInfo=((VirtualFile)entry.file).openContent();
            return new ArchiveOutputStream(pipeInfo);
        }
    }

    public long getSize() { 
        // Reports 0 until the entry has been resolved.
        if (entry.file==null)
            return 0;
        return entry.file.getSize(); 
    }
    public long getTimestamp() {  
        return 0;
    }
    public boolean isHidden() {
        return false;
    }
    protected int getAttributes() throws SQLException {
        if (entry!=null)
            return entry.attributes();
        // Used when there is no entry holder.
        return 4;
    }
    public String[] list() throws SQLException {
        // Only entries with attribute bit 2 are listed; others return null.
        if ((getAttributes()&2)!=0)
            return ArchiveFile.listEntries(getArchive(),path);        
        else
            return null;
    }
    public FileNode resolveChild(String relativePath,String options) throws SQLException { 
        return ArchiveFile.resolveFile(this, relativePath,options);
    }
    public FileNode getParent() throws SQLException {        
        // A path with no '/' after the first character, such as "a" or "/a", has the archive
        // itself as parent.
        int i = path.lastIndexOf('/');
        if (i>0){
            return ArchiveFile.resolveFile(getArchive(),path.substring(0,i),null);
        }else{
            return getArchive(); 
        }       
    }
    public FileNode resolveSibling(String name,String options) throws SQLException{
        int i= path.lastIndexOf('/');
        if (i>0){
            return ArchiveFile.resolveFile(getArchive(),path.substring(0,i)+'/'+name,options);
        }else{
            return ArchiveFile.resolveFile(getArchive(),name,options);            
        }
    }
    public FileNode createChild(String entry,String options) throws SQLException{
        // Creation goes through the resolved target. Before resolution the entry is treated as
        // read-only.
        if (this.entry.file==null ){
            throw ErrorFactory.create("Compress file is readonly now",40960);
        }
        return this.entry.file.createChild(entry,options);
    }
    protected boolean delete() throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);            
    }
    public boolean createNewFile() throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);            
    }
    public boolean renameTo(FileNode target) throws SQLException{
        throw ErrorFactory.create("Compress file is readonly now",40960);          
    }
}
