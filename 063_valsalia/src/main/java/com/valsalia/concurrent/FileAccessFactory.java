/*
 * Builds LargeObjectAccess stacks for a file. createAccess picks a raw handle by file type, flag
 * 0x400 and VM version. The open methods then wrap that handle in CryptFile when
 * CryptFile.isCryptFile reports it, or else in a block-buffering layer when flag 0x400 is set.
 * initialize writes a new file's initial content through the same path.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class FileAccessFactory {

    public static LargeObjectAccess open(AbstractFile file, int writeMode, int openFlag, OpenOptions options) throws SQLException {
        // The default block size is 2 * 1024 = 2048 bytes.
        return openBuffered(file, writeMode, openFlag, options, 2 * 1024);
    }

    public static LargeObjectAccess openBuffered(AbstractFile file, int writeMode, int openFlag,
            OpenOptions options, int BlockSize) throws SQLException {
        LargeObjectAccess va = createAccess(file, writeMode, openFlag, options, BlockSize);
        // Encrypted files come back as a CryptFile only, without the block buffer. If wrapping
        // throws, the raw handle is closed before the exception is rethrown.
        if (CryptFile.isCryptFile(va)) {
            try {
                va = new CryptFile(va, (options.encryption == null) ? null : options.encryption.key);
            }
            catch (SQLException ex) {
                va.close();
                throw ex;
            }
            return va;
        }
        if ( (openFlag & 0x400) == 0) {
            return va;
        }
        // On VM version 14 or later, a MappedRandomAccessFile is returned without the buffering
        // layer.
        if (SQLState.currentVMVersion >= 14) {
            if (va instanceof MappedRandomAccessFile) {
                return va;
            }
        }

        return new BufferedFileAccess(va, BlockSize);
    }

    public static LargeObjectAccess openWithBlockSize(AbstractFile file, int openMode, int openFlag,
            OpenOptions options, int BlockSize) throws SQLException {
        LargeObjectAccess acsw = createAccess(file, openMode, openFlag, options, -1);
        if (CryptFile.isCryptFile(acsw)) {
            try {
                acsw = new CryptFile(acsw, (options.encryption == null) ? null : options.encryption.key);
            }
            catch (SQLException ex) {
                acsw.close();
                throw ex;
            }
            return acsw;
        }

        if ( (openFlag & 0x400) == 0) {
            return acsw;
        }

        // Same selection as openBuffered, except the buffering layer is a BlockCachedFile.
        acsw = new BlockCachedFile(acsw, BlockSize);
        return acsw;
    }

    protected static LargeObjectAccess createAccess(AbstractFile file, int openMode, int openFlag,
            OpenOptions options, int size) throws SQLException {
        // Precedence: a HashedFileHelper wins regardless of flags. Otherwise, with 0x400 clear,
        // the VM version chooses between FileChannelAccess and StreamFileAccess, and with 0x400
        // set, SimpleFileAccess is used. options.timeout is passed as the last constructor
        // argument.
        if (file instanceof HashedFileHelper) {
            return new LockedFile( (HashedFileHelper) file, openMode, options.timeout);
        }
        if ( (openFlag & 0x400) == 0) {
            if (SQLState.currentVMVersion >= 14) {
                return new FileChannelAccess(file.toFile(), openMode, options.timeout);
            } else {
                return new StreamFileAccess(file.toFile(), openMode, options.timeout);
            }
        } else {
            return new SimpleFileAccess(file.toFile(), openMode, options.timeout);
        }
    }

    public static final void initialize(AbstractFile file, byte[] bytes,
                                        int openFlag, OpenOptions options) throws
        SQLException {
        LargeObjectAccess acs = null;
        // With encryption, the header is written at offset 0 through a raw handle in mode 0, and
        // that handle is closed before open runs. The CryptFile.isCryptFile check in open
        // therefore sees a file that already holds the header.
        if (options.encryption != null) {
            acs = createAccess(file, 0, openFlag, options, 2048);
            try {
                acs.writeAt(0,
                            CryptFile.createHeader(options.encryption));
            } finally {
                acs.close();
            }
        }

        acs = open(file, 1, openFlag, options);
        try {
            // Null or empty bytes write nothing.
            if (bytes != null && bytes.length != 0) {
                acs.writeAt(0, bytes);
            }
        } finally {
            acs.close();
        }
        acs = null;
    }

}
