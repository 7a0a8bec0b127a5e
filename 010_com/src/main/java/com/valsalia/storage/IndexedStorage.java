package com.valsalia.storage;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * A member of an archive taken out into a temporary file, which it is read through.
 */
public class IndexedStorage extends VfsEntry {
    private final DiskFile temp;
    private final String memberName;

    IndexedStorage(VfsEntry archive, String memberName, DiskFile temp) {
        this.temp = temp;
        this.memberName = memberName;
        setOwner(archive);
        initFields(this, memberName.substring(memberName.lastIndexOf('/') + 1), null, archive.getSource());
    }

    /** The temporary file holding the member. */
    DiskFile getTempFile() {
        return temp;
    }

    /** Makes sure the first SIZE bytes of the member are in the temporary file: all of it is. */
    public void ensureCapacity(long size) {
    }

    /** Writes out what is known of the member's length: nothing is pending. */
    public void flushIndex() {
    }

    @Override
    protected InputStream openInputStream() throws SQLException {
        return temp.openInputStream();
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        throw ErrorFactory.create("Compress file is readonly now", 0x0A000);
    }

    @Override
    public long getLength() {
        return temp.getLength();
    }

    @Override
    public long getModifiedTime() {
        return getOwner().getModifiedTime();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    protected boolean checkDeletable() throws SQLException {
        return temp.checkDeletable();
    }

    @Override
    protected int getFlags() throws SQLException {
        return FLAG_FILE;
    }

    @Override
    public VfsEntry getParent() throws SQLException {
        return getOwner();
    }

    @Override
    public VfsEntry sibling(String baseName, String ext) throws SQLException {
        return getOwner().child(baseName, ext);
    }

    @Override
    public VfsEntry child(String baseName, String ext) throws SQLException {
        throw ErrorFactory.create(memberName + " is a file", 0x0A000);
    }

    @Override
    public String getFullPath() {
        return getOwner().getFullPath() + '/' + memberName;
    }

    @Override
    public String[] list() {
        return null;
    }

    @Override
    public VfsEntry createFile(String baseName, String ext) throws SQLException {
        return temp.createFile(baseName, ext);
    }

    @Override
    public boolean createNewFile() throws SQLException {
        throw ErrorFactory.create("Compress file is readonly now", 0x0A000);
    }
}
