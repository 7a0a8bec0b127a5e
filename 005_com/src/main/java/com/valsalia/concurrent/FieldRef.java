/*
 * Stands for an entry inside an owner resource, addressed by a slash-separated path relative to
 * that owner. Equality and containment compare the owner plus the path. Content goes through an
 * EntryHolder whose session openTarget fetches from ArchiveReader and reuses while it stays
 * usable. Streams come from that session directly or from the storage of a PathFile session.
 * Deleting, temp checks and copying fail with an SQLException.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class FieldRef extends ResourcePath {
	/**
	 * The owner's hash is mixed with the lower-cased path, so paths that differ only in letter
	 * case hash alike.
	 */
	public int hashCode() {
		return 31 * getOwner().hashCode() + path.toLowerCase().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (this==obj) return true;
		if (obj instanceof FieldRef) {
			return getOwner().equals(((FieldRef) obj).getOwner())
				&& EntryBase.namesEqual(path, ((FieldRef) obj).path);
		}
		return super.equals(obj);
	}
	
	/**
	 * True when anotherOne lies at or below this path within the same owner. For path "a/b", both
	 * "a/b" and "a/b/c" match but "a/bc" does not, because the character after the prefix must be
	 * '/'. A path ending in '/' skips that check.
	 */
	public boolean isUnderPath(ResourcePath anotherOne) {
		if (this==anotherOne) return true;
		if (anotherOne instanceof FieldRef) {
			String otherPath = ((FieldRef)anotherOne).path;
			return getOwner().equals(anotherOne.getOwner())
				&& EntryBase.startsWithIgnoreCase(otherPath, path)
				&& (otherPath == path || otherPath.length() == path.length() || path.endsWith("/")
					|| otherPath.charAt(path.length()) == '/');
		}
		return super.isUnderPath(anotherOne);
	}
	EntryHolder holder;
	String path;
	public String getUri() {
		return new StringBuffer().append(getOwner().getUri())
			.append('/').append(path).toString();
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * initPath receives only the part after the last '/'. For example, "dir/file.txt" gives
	 * "file.txt", and a null name is passed on unchanged.
	 */
	protected FieldRef(ResourcePath owner, EntryHolder entry, String name, String mode) {
		setOwner(owner);
		holder=entry;
		path = name;
		
		String baseName = name;
		if (baseName!=null) {
			int pos = baseName.lastIndexOf('/');
			if (pos>=0) baseName = baseName.substring(pos+1);
		}
		initPath(FieldRef.this
				, baseName, mode, owner.getOptions());
	}
	
	protected ResourcePath openTarget(boolean shouldExists) throws SQLException {
		if (holder==null) {
			if (shouldExists) {
				holder = new EntryHolder(path);
			} else {
				throw SqlErrors.createSqlException(path
						+ " doesn't exist in " + getOwner()
						, 270336);
			}
		}
        // The session is fetched again from ArchiveReader when it is absent, or when it is a
        // FileObject or AsyncStreamCopy that reports itself locked; otherwise the cached session
        // is returned.
        if (holder.session==null
        		|| (holder.session instanceof FileObject
                		&&!holder.session.isNotLocked())
                		|| (holder.session instanceof AsyncStreamCopy
                        		&&!holder.session.isNotLocked())){
			holder.session = ArchiveReader.getEntrySource(getOwner(), holder.entry);
        }
        return holder.session;
	}
	
	/**
	 * Any existing session is deleted before newOne replaces it.
	 */
	public void setTarget(ResourcePath newOne) throws SQLException {
		if (holder==null) holder = new EntryHolder(path);
		if (holder.session!=null) holder.session.delete();
		holder.session = newOne;
	}

	/**
	 * openTarget(false) throws when no holder exists yet, so a holder must come from construction
	 * or setTarget. A session that is neither a FileObject nor an AsyncStreamCopy is cast to
	 * PathFile and read through its storage.
	 */
	protected InputStream openInputStream() throws SQLException {
		openTarget(false);
		if ((holder.session instanceof FileObject)
        		||holder.session instanceof AsyncStreamCopy) {
            return holder.session.openInputStream();
        } else {
			FileAccessor storage = ((PathFile)holder.session).ensureStorage();
			return new LobInputStream(storage);
        }
	}

	/**
	 * Uses the same dispatch as openInputStream, writing through a StoreOutputStream for PathFile
	 * sessions.
	 */
	protected OutputStream openOutputStream() throws SQLException {
		openTarget(false);
		if ((holder.session instanceof FileObject)
        		||holder.session instanceof AsyncStreamCopy) {
            return holder.session.openOutputStream();
        } else {
			FileAccessor storage = ((PathFile)holder.session).ensureStorage();
			return new StoreOutputStream(storage);
        }
	}

	/**
	 * Reports 0 until a session has been resolved; it does not resolve one itself.
	 */
	public long length2() {
		if (holder==null || holder.session==null) return 0L;
		return holder.session.length2();
	}

	public long lastModified() {
		return 0L;
	}

	public boolean exists() {
		return false;
	}

	public int getType() throws SQLException {
		if (this.isCachedObject()) return 1;
		if (holder!=null) return holder.getEntryType();
		return 4;
	}

	/**
	 * Returns null unless the type has bit 2 set; otherwise ArchiveReader lists the names under
	 * this path.
	 */
	public String[] list() throws SQLException {
		if ((getType()&2)!=0)
			return ArchiveReader.listEntries(getOwner(), path);
    	return null;
	}

	public ResourcePath resolveChild(String name, String mode) throws SQLException {
		return ArchiveReader.getNamedEntry(this, name, mode);
	}

	/**
	 * For "a/b/c" the parent is the entry "a/b"; when the path has no '/' after index 0, the owner
	 * is the parent.
	 */
	public ResourcePath getParent() throws SQLException {
		int delim = path.lastIndexOf('/');
		if (delim>0) return ArchiveReader.getNamedEntry(getOwner(), path.substring(0, delim), null);
		return getOwner();
	}

	/**
	 * Resolves name as a sibling: for path "a/b" and name "c" it looks up "a/c", and a top-level
	 * entry resolves name directly under the owner.
	 */
	public ResourcePath resolveWith(String name, String mode) throws SQLException {
		int delim = path.lastIndexOf('/');
		if (delim>0) return ArchiveReader.getNamedEntry(getOwner(), path.substring(0, delim) + '/' + name, mode);
		return ArchiveReader.getNamedEntry(getOwner(), name, mode);
	}

	public File toFile() {
		ResourcePath resolved = (holder==null)? null: holder.session;
		return (resolved==null)? null: resolved.toFile();
	}

	/**
	 * Needs a resolved session; without one it fails with the read-only error.
	 */
	public ResourcePath createTempChild(String name, String mode) throws SQLException {
		if (holder.session==null) throw SqlErrors.createSqlException("Compress file is readonly now", 40960);
		return holder.session.createTempChild(name, mode);
	}
	
	protected boolean canDelete() throws SQLException {
		throw SqlErrors.createSqlException("Compress file is readonly now", 40960);
	}

	public boolean isTemp() throws SQLException {
		throw SqlErrors.createSqlException("Compress file is readonly now", 40960);
	}

	public boolean copyFrom(ResourcePath source) throws SQLException {
		throw SqlErrors.createSqlException("Compress file is readonly now", 40960);
	}
}
