package com.valsalia.concurrent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;

/**
 * A file or directory on an SFTP host (sftp://user:password@host:port/path), kind 2. Its content
 * is loaded whole into memory and sent back when it was changed (pinned), like an FTP node's.
 */
class BufferedFile extends MemoryStorage {
    final ConnectionParams params;

    BufferedFile(String url, String suffix, OpenOptions opt) {
        super(2, opt);
        if (url != null && suffix != null && suffix.length() != 0
                && (!url.toLowerCase().endsWith("." + suffix) || url.length() <= suffix.length() + 1))
            url = url + "." + suffix;
        name = url;
        params = new ConnectionParams(url);
        String last = url;
        if (last != null) {
            if (last.endsWith("/"))
                last = last.substring(0, last.length() - 1);
            last = last.substring(last.lastIndexOf('/') + 1);
        }
        initNode(this, last, suffix, opt);
    }

    private static SQLException error(Exception e) {
        return ErrorFactory.create(e.toString(), 393216);
    }

    /** Runs one SFTP call on a leased connection's channel. */
    private interface Call<T> {
        T run(ChannelSftp channel) throws SftpException, IOException, SQLException;
    }

    private <T> T call(Call<T> call) throws SQLException {
        SftpFile host = null;
        try {
            host = SftpFile.open(this);
            ChannelSftp channel = host.acquireChannel();
            try {
                T result = call.run(channel);
                host.releaseChannel(channel);
                return result;
            } catch (SftpException | IOException e) {
                channel.disconnect();
                throw error(e);
            }
        } finally {
            AbstractLockedFile.applyDefaultLock(host);
        }
    }

    /** The file's attributes, or null when it doesn't exist. */
    private SftpATTRS stat() throws SQLException {
        return call(channel -> {
            try {
                return channel.stat(params.getPathOrDefault());
            } catch (SftpException e) {
                if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
                    return null;
                throw e;
            }
        });
    }

    public long length() {
        try {
            SftpATTRS attrs = stat();
            return attrs == null ? 0 : attrs.getSize();
        } catch (SQLException e) {
            return 0;
        }
    }

    public long getLastModified() {
        try {
            SftpATTRS attrs = stat();
            return attrs == null ? 0 : attrs.getMTime() * 1000L;
        } catch (SQLException e) {
            return 0;
        }
    }

    public boolean isReadable() {
        return true;
    }

    /** 1 a file, 2 a directory, 4 missing. */
    protected int getType() throws SQLException {
        SftpATTRS attrs = stat();
        return attrs == null ? 4 : attrs.isDir() ? 2 : 1;
    }

    public boolean delete() throws SQLException {
        return call(channel -> {
            channel.rm(params.getPathOrDefault());
            return Boolean.TRUE;
        });
    }

    public boolean deleteEmptyDirs() throws SQLException {
        return call(channel -> {
            channel.mkdir(params.getPathOrDefault());
            return Boolean.TRUE;
        });
    }

    public boolean renameTo(FileNode target) throws SQLException {
        call(channel -> {
            channel.rename(params.getPathOrDefault(), ((BufferedFile) target).params.getPathOrDefault());
            return Boolean.TRUE;
        });
        return super.renameTo(target);
    }

    public String[] list() throws SQLException {
        Vector<?> entries = call(channel -> channel.ls(params.getPathOrDefault()));
        ObjectList names = new ObjectList(entries.size());
        for (Object entry : entries) {
            String file = ((ChannelSftp.LsEntry) entry).getFilename();
            if (!file.equals(".") && !file.equals(".."))
                names.add(file);
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    public FileNode getParent() throws SQLException {
        return FileFactory.getParentOf(2, this);
    }

    public FileNode getChild(String child, String fileExt) throws SQLException {
        return FileFactory.resolve(2, this, child, fileExt);
    }

    public FileNode getSibling(String siblingName, String siblingFileTypeName) throws SQLException {
        return FileFactory.resolveWithParent(2, this, siblingName, siblingFileTypeName);
    }

    public FileNode createTempFile(String fnameHeader, String fileTypeName) throws SQLException {
        return getSibling(fnameHeader + System.currentTimeMillis(), fileTypeName);
    }

    /** Mode 0 only empties the content; the others load it from the host. */
    protected ArchiveData openChannel(ArchiveData content, int mode) throws IOException, SQLException {
        if (content == null)
            content = ArchiveData.create(getOptions(), 8388608);
        else
            content.setLength(0);
        if (mode == 0)
            return content;
        ArchiveData target = content;
        call(channel -> {
            try (InputStream in = channel.get(params.getPathOrDefault())) {
                byte[] buffer = new byte[8192];
                long position = 0;
                for (int n; (n = in.read(buffer)) > 0; position += n)
                    target.writeAt(position, buffer, 0, n);
            }
            return null;
        });
        return content;
    }

    /** Sends the content back to the host when it was changed. */
    protected void upload() throws SQLException {
        ArchiveData content = getChannel(4);
        synchronized (this) {
            if (!isPinned())
                return;
            byte[] bytes = new byte[(int) content.getLength()];
            content.readAt(0, bytes, 0, bytes.length);
            call(channel -> {
                channel.put(new ByteArrayInputStream(bytes), params.getPathOrDefault());
                return null;
            });
            setPinned(false);
        }
        shouldClose(true);
    }
}
