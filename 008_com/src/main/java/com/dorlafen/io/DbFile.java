/*
 * Models the files and directories of a temporary file system whose URIs begin with "_memory_" or
 * "_tmpdir_/". In-memory nodes are cached by path in the shared static registry, so open hands
 * back the same DbFile for the same normalized path. registry.entries records the in-memory paths
 * made by doMkdirs or given a store. Content lives in a StreamPump that getStore creates lazily
 * and the stream wrappers read or write. resolveChild sends other protocols to UrlFileObject and
 * archive paths to ArchiveFile; all other paths come back as DbFile nodes through open.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

public class DbFile extends ArchiveNode {

	/**
	 * Shared by all instances. dataBuffer maps a normalized in-memory path to its DbFile, and
	 * entries lists the registered in-memory paths, so renames and deletes must update both.
	 */
	private static ZipArchive registry = new ZipArchive();
	private StreamPump store;
	private boolean inMemory;
	private String path;

	private static DbFile memoryRoot;
	static{
		try{
			Properties ps = new Properties();
			ps.put("tmpdir", "_memory_");
			memoryRoot = new DbFile(true, null, null, new ConnectionSettings(0, null, ps, null));
		}catch(SQLException sqle){
		}
	}

	@Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }

	@Override
    public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
    	if(obj instanceof DbFile) {
    		DbFile dbf = (DbFile) obj;
    		return ZipArchive.equalsIgnoreCase(path, dbf.path);
    	}
    	return false;
	}

    /**
     * Ancestry is a case-insensitive prefix test on the URIs, so the root "_memory_" is an
     * ancestor of "_memory_/a/b", and every node is its own ancestor.
     */
    @Override
    public boolean isAncestorOf(ArchiveNode file) {
		if(this == file) {
			return true;
		}
		if (file instanceof DbFile) {
			DbFile other = (DbFile) file;
			String uri = other.getUri();
			return ZipArchive.startsWithIgnoreCase(uri, getUri());
		}
		return false;
	}

	@Override
    public String getUri() {
		if(inMemory){
			return (path == null) ? "_memory_" :
				("_memory_/" + path);
		}else{
			return "_tmpdir_/" + path;
		}
	}

	/**
	 * Appends "." and the suffix unless the name already ends with it, ignoring case, and has
	 * something before the dot. "data" with "csv" gives "data.csv", "data.CSV" stays as it is, and
	 * ".csv" gives ".csv.csv".
	 */
	private static String withSuffix(String f, String suffix) {
		if(f != null && suffix != null && suffix.length() != 0 && (!f.toLowerCase().endsWith("."+suffix.toLowerCase()) || f.length() <= suffix.length()+1)) {
			f = (f + "." + suffix);
		}
		return f;
	}

	/**
	 * Stores the suffixed path but passes init the last segment of the unsuffixed path, so "a/b"
	 * with suffix "csv" keeps path "a/b.csv" and name "b".
	 */
	private DbFile(boolean isMemoryView, String absPath, String suffix, ConnectionSettings stamp) {
		this.inMemory = isMemoryView;
		this.path = withSuffix(absPath, suffix);
		String name = absPath;
		if (name != null) {
			int i = name.lastIndexOf('/');
			if(i >= 0) {
				name = name.substring(i + 1);
			}
		}
		init(this, name, suffix, stamp);
	}

	@Override
	protected InputStream openStream(boolean isAsc) throws SQLException {
        StreamPump store = getStore();
		return new EntryInputStream(store, isAsc);
	}

	@Override
	protected OutputStream openOutputStream() throws SQLException {
        StreamPump store = getStore();
		return new StorageOutputStream(store);
	}

	@Override
    public long getLength() {
		try {
			return store == null ? 0 : store.getSize();
		}catch(SQLException e){
			return 0;
		}
	}

	@Override
    public long getCompressedSize()
    {
    	return 0;
    }

	@Override
    public boolean isLinked() {
		return true;
	}

	/**
	 * Callers test the result as bit flags. It is 1 when the node is referenced or holds a store,
	 * and 2 for the memory root or a registered in-memory path. Any other node gets 4, and only
	 * that value passes the bit-4 checks in doMkdirs and copyNamesFrom.
	 */
	@Override
    public int getType() throws SQLException{
		if(isReferenced()) {
			return 1;
		}
		if(store != null){
			return 1;
		}else if(inMemory && (path == null || registry.entries.contains(path))){
			return 2;
		}
		return 4;
	}

	@Override
    public String[] listChildren() throws SQLException {
		if((getType() & 2) != 0) {
			return ZipArchive.listChildren(registry.entries, path);
		}
		return null;
	}

	private ArchiveFile parentHandle;

	/**
	 * Protocol index 1 strips "_memory_" and the one separator after it, so "_memory_/x/y" becomes
	 * "x/y". Indexes 2 to 8 go to UrlFileObject, and any index other than -1 is joined to this
	 * node's path. For -1 and 1, a path that crosses an archive boundary opens the part before the
	 * boundary. If that archive is writable, the rest resolves as one of its entries, or the
	 * archive itself is returned when nothing follows.
	 */
	@Override
    public ArchiveNode resolveChild(String absPath, String suffix) throws SQLException {
		int i = getProtocolIndex(absPath);
		switch(i){
		case -1:
			break;
		case 1:
			if(absPath.length() >= "_memory_".length() && absPath.toLowerCase().startsWith("_memory_")){
				if(absPath.length() == "_memory_".length()){
					absPath = null;
					break;
				}
				absPath = absPath.substring("_memory_".length() + 1);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return UrlFileObject.openFile(i, absPath, suffix, null, getConfig());
		default:
			if(this.path != null){
				absPath = (this.path + '/' + absPath);
			}
			return resolveInternal(absPath, suffix);
		}
		i = indexOfArchiveEnd(absPath);
		if(i > 0){
			String archivePath = absPath.substring(0, i);
			DbFile archive = open(inMemory, archivePath, null, getConfig());
			if(archive.isWritable()){
				if(absPath.length() <= i + 1){
					return archive;
				}
				if(archive.parentHandle == null){
					archive.parentHandle = ArchiveFile.open(archive);
				}
				return ArchiveFile.resolveEntry(archive, absPath.substring(i + 1), suffix);
			}
		}else if(hasStorageFlag()){
			if(parentHandle == null){
				parentHandle = ArchiveFile.open(this);
			}
			return ArchiveFile.resolveEntry(this, absPath, suffix);
		}
		return open(inMemory, absPath, suffix, getConfig());
	}


    @Override
    public ArchiveNode getParent() throws SQLException{
		if(path != null) {
			int i = path.lastIndexOf('/');
			if(i > 0){
				return resolveInternal(path.substring(0, i), null);
			}
		}
		return open(inMemory, null, null, getConfig());
	}

    @Override
    public ArchiveNode resolveSibling(String name, String suffix) throws SQLException {
		if(path != null){
			int i = path.lastIndexOf('/');
			if(i > 0){
				String newName = (path.substring(0, i) + '/' + name);
				return resolveInternal(newName, suffix);
			}
		}
		return resolveInternal(name, suffix);
	}

	private ArchiveNode resolveInternal(String absPath, String suffix) throws SQLException {
		if(suffix != null && suffix.length() != 0 && (!absPath.toLowerCase().endsWith("."+suffix.toLowerCase()) || absPath.length() <= suffix.length()+1)) {
			absPath = (absPath + "." + suffix);
		}
		return open(inMemory, absPath, suffix, getConfig());
	}

	/**
	 * Adds the time in milliseconds and the suffix to the prefix, in this node's directory: prefix
	 * "tmp", suffix "dat" and path "a/b.csv" at 123 ms give "a/tmp123.dat".
	 */
	@Override
    public ArchiveNode createFile(String path, String suffix) throws SQLException {
		path = path + System.currentTimeMillis() + "." + suffix;
		int i = this.path.lastIndexOf('/');
		if(i > 0) {
			path = this.path.substring(0, i) + '/' + path;
		}
		return open(inMemory, path, suffix, getConfig());
	}

    /**
     * A sequential store is replaced on every call. In-memory nodes register their path when a
     * store is made.
     */
    public StreamPump getStore(){
		if (store == null || store.isSequential()) {
			store = StreamPump.create(getConfig(), getConfig().maxFileSizeInMemory);
			if (inMemory) {
				registry.entries.append(path);
			}
		}
		return store;
	}

	@Override
    protected boolean doDelete() throws SQLException {
		if(listChildren() != null) {
            return false;
		}
		if(inMemory) {
			registry.entries.indexOf(path);
			registry.dataBuffer.remove(path);
		}
		if(store != null) {
			store.close();
			store = null;
		}
		return true;
	}

	/**
	 * Registers the path, then each ancestor, stopping at one that is already registered. With "a"
	 * registered, "a/b/c" adds "a/b/c" and "a/b" and then stops at "a".
	 */
	@Override
	public boolean doMkdirs() throws SQLException {
		if ((getType() & 4) == 0){
			return false;
		}
		if(inMemory){
			String s = path;
			do{
				registry.entries.append(s);
				int i = s.lastIndexOf('/');
				if(i <= 0){
					break;
				}
				s = s.substring(0, i);
			}while(!registry.entries.contains(s));
		}
		return true;
	}

	/**
	 * The cache entry is moved before the path field changes, because the removal needs the old
	 * key.
	 */
	@Override
	public boolean copyNamesFrom(ArchiveNode base) throws SQLException {
    	if (base instanceof DbFile) {
            if ((base.getType() & 4) != 0) {
                DbFile dbFile = (DbFile) base;
                if (inMemory) {
                    // indexOf also removes the old path from the list
                    registry.entries.indexOf(path);
                    registry.dataBuffer.remove(path);
                    registry.dataBuffer.put(dbFile.path, this);
                }
                path = dbFile.path;
                return super.copyNamesFrom(base);
            }
            throw SqlErrors.create("Failed to rename file " + this + " to an existent " + base + ".", 393216);
        }
        throw SqlErrors.create("Failed to rename file " + this + " to " + base + ".", 393216);
    }


	/**
	 * A null path always returns memoryRoot. In-memory paths are suffixed and looked up first, so
	 * opening "a/b" with suffix "csv" twice returns the one node cached under "a/b.csv". Other
	 * views get a new DbFile on each call.
	 */
	public static DbFile open(boolean isMemoryView, String path, String suffix, ConnectionSettings stamp){
		if(path == null) {
            return memoryRoot;
		}
		DbFile catalog = null;
		if(isMemoryView){
			path = withSuffix(path, suffix);
			catalog = (DbFile) registry.dataBuffer.lookup(path);
		}
		if(catalog == null){
			catalog = new DbFile(isMemoryView, path, suffix, stamp);
			if(isMemoryView) {
                registry.dataBuffer.put(catalog.path, catalog);
			}
		}
		return catalog;
	}
}
