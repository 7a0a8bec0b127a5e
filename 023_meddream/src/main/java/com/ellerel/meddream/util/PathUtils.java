/*
 * Static java.nio helpers that accept null or empty paths and turn failures into a log entry plus
 * a fallback result (false, 0, null, or true for some deletes) instead of an exception. existPath
 * and directoryPathExist gate most methods. The deletion helpers build on one another:
 * deleteDirectories and deleteDirectoryFiles list a directory's entries and hand each one to
 * deleteDirectory or deletePath. Age filters compare each entry's last-modified time with a clock
 * value read once per scan.
 */
package com.ellerel.meddream.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {
    private final static Logger log = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
    }

    /**
     * Returns an empty string, never null, for a null or empty path and for a path with no name
     * element, such as a root, whose getFileName is null.
     */
    public static String getFileName(Path filePath) {
        if (isEmpty(filePath)) {
            return "";
        }
        Path name = filePath.getFileName();
        if (isEmpty(name)) {
            return "";
        }
        return name.toString();
    }

    public static boolean existPath(Path filePath) {
        if (!isEmpty(filePath)) {
            return filePath.toFile().exists();
        }
        return false;
    }

    public static boolean directoryPathExist(Path filePath) {
        if (existPath(filePath)) {
            return filePath.toFile().isDirectory();
        }
        return false;
    }

    /**
     * A path built from an empty string counts as empty, the same as null.
     */
    public static boolean isEmpty(Path filePath) {
        return (filePath == null) || filePath.toString().isEmpty();
    }

    /**
     * Reports the unallocated bytes on the store that holds the directory; 0 stands for a missing
     * directory and a failed query as well as a full store.
     */
    public static long getFreeSpace(Path directoryPath) {
        if (directoryPathExist(directoryPath)) {
            try {
                return Files.getFileStore(directoryPath).getUnallocatedSpace();
            } catch (Exception e) {
                log.error("Failed to get free space {}", directoryPath, e);
            }
        }
        return 0;
    }

    /**
     * A path that is already absent counts as deleted. False means a failure, such as a non-empty
     * directory, or the path vanished between the check and deleteIfExists.
     */
    public static boolean deletePath(Path filePath) {
        if (!existPath(filePath)) {
            return true;
        }
        try {
            return Files.deleteIfExists(filePath);
        } catch (Exception e) {
            log.error("Failed to delete {}", filePath, e);
        }
        return false;
    }

    /**
     * Creates only the last path element, so the parent must already exist; any existing path,
     * even a regular file, is reported as success.
     */
    public static boolean createDirectory(Path directoryPath) {
        if (isEmpty(directoryPath)) {
            return false;
        }
        if (!existPath(directoryPath)) {
            try {
                return existPath(Files.createDirectory(directoryPath));
            } catch (Exception e) {
                log.error("Failed to create directory {}", directoryPath, e);
                return false;
            }
        }
        return true;
    }

    public static long getFileSize(Path filePath) {
        if (existPath(filePath)) {
            try {
                return Files.size(filePath);
            } catch (Exception e) {
                log.error("Failed to get file size {}", filePath, e);
            }
        }
        return 0;
    }

    /**
     * Returns null when the path is missing or its attributes cannot be read, so callers must
     * check for null.
     */
    public static BasicFileAttributes getFileAttributes(Path filePath) {
        if (existPath(filePath)) {
            try {
                return Files.getFileAttributeView(filePath, BasicFileAttributeView.class).readAttributes();
            } catch (Exception e) {
                log.error("Failed to get file last modified time {}", filePath, e);
            }
        }
        return null;
    }


    /**
     * Also reports true for a missing path and when listing fails, for example on a regular file,
     * so true does not prove that a directory exists.
     */
    public static boolean isDirEmpty(Path directoryPath) {
        if (existPath(directoryPath)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryPath)) {
                return !dirStream.iterator().hasNext();
            } catch (IOException e) {
                log.error("Failed to test directory {}", directoryPath, e);
            }
        }
        return true;
    }

    /**
     * The glob filters the entries, and an entry is removed once its age exceeds the limit. For
     * example, 3600 s gives 3,600,000 ms, so an entry modified 7,200,000 ms ago is deleted.
     * deleteDirectory results are ignored; false only means that listing or reading a timestamp
     * failed, which stops the scan. withFiles is unboxed at the delete call, so a null value
     * throws there.
     */
    public static boolean deleteDirectories(Path directoryRootPath, String pattern, long modifiedTimeOlderThanSec, Boolean withFiles) {
        if (directoryPathExist(directoryRootPath)) {
            long duration = TimeUnit.SECONDS.toMillis(modifiedTimeOlderThanSec);
            long currentTime = System.currentTimeMillis();
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath, pattern)) {
                for (Path item : dirStream) {
                    long elapsedTime = currentTime - Files.getLastModifiedTime(item).toMillis();
                    if (elapsedTime > duration) {
                        deleteDirectory(item, withFiles);
                    }
                }
            } catch (IOException e) {
                log.error("Failed to clean {}", directoryRootPath, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Trims each pattern in place, which changes the caller's array. Blank patterns are skipped,
     * and matching is case-insensitive with ? and * wildcards, so *.tmp matches A.TMP.
     */
    private static boolean matchName(String name, String[] patterns) {
        if (name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = patterns[i].trim();
            if (!patterns[i].isEmpty() && FilenameUtils.wildcardMatch(name, patterns[i], IOCase.INSENSITIVE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the pattern on commas and tests each direct entry by name; a matching entry older
     * than the limit is removed, and a directory goes with all its content. A non-matching
     * directory is searched the same way only when matchAnyDepth is set, and a matching directory
     * that is too young is not searched at all. An I/O error ends the scan of the current level,
     * while deeper calls log their own errors.
     */
    public static void deleteDirectoryFiles(Path directoryRootPath, String pattern, long olderThanSec, boolean matchAnyDepth) {
        if (!directoryPathExist(directoryRootPath)) {
            return;
        }
        long duration = TimeUnit.SECONDS.toMillis(olderThanSec);
        try {
            String[] patterns = pattern.split(",");
            long currentTime = System.currentTimeMillis();
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath)) {
                for (Path item : dirStream) {
                    boolean directory = directoryPathExist(item);
                    if (matchName(item.getFileName().toString(), patterns)) {
                        long elapsedTime = currentTime - Files.getLastModifiedTime(item).toMillis();
                        if (elapsedTime > duration) {
                            log.debug("Remove {}", item);
                            if (directory) {
                                deleteDirectory(item, true);
                            } else {
                                deletePath(item);
                            }
                        }
                    } else {
                        // The original comma list is passed down, so each level splits it again.
                        if (directory && matchAnyDepth) {
                            deleteDirectoryFiles(item, pattern, olderThanSec, true);
                        }
                    }
                }
            }
        } catch (IOException e) {
            log.error("Failed to clean {}", directoryRootPath, e);
        }
    }

    /**
     * Removes every entry that matches the glob, whatever its age; one failed deletion neither
     * stops the loop nor changes the result.
     */
    public static boolean deleteDirectories(Path directoryRootPath, String directoriesNamePattern, Boolean withFiles) {
        if (directoryPathExist(directoryRootPath)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath, directoriesNamePattern)) {
                for (Iterator<Path> dirIt = dirStream.iterator(); dirIt.hasNext(); ) {
                    deleteDirectory(dirIt.next(), withFiles);
                }
            } catch (IOException e) {
                log.error("Failed to scan and clean {}", directoryRootPath, e);
                return false;
            }
        }
        return true;
    }

    /**
     * With withFiles, the walk includes the directory itself, and reverse path order puts children
     * first, so /d/a/x goes before /d/a and /d; File.delete failures are silent. Afterwards a
     * missing or empty path goes to deletePath. A regular file passed here is deleted too, because
     * isDirEmpty reports true when listing fails. Without withFiles, only an empty directory can
     * be removed.
     */
    public static boolean deleteDirectory(Path directoryPath, boolean withFiles) {
        if (existPath(directoryPath)) {
            try {
                if (withFiles && directoryPathExist(directoryPath)) {
                    try (Stream<Path> streamPaths = Files.walk(directoryPath)) {
                        streamPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                    }
                }
                if (isDirEmpty(directoryPath)) {
                    deletePath(directoryPath);
                } else {
                    log.error("Failed to delete directory (still not empty) {}", directoryPath);
                    return false;
                }
            } catch (Exception e) {
                log.error("Failed to delete directory {}", directoryPath, e);
                return false;
            }
        }
        return true;
    }


    /**
     * Delete file and its parent directories from the cache until reach the root directory.
     * Do not delete parent directories if there are other files in it.
     *
     * @param notDeletableRootDir directory that should not be deleted
     * @param pathToFile          file path to delete
     */
    public static void deleteFileFromCacheWithParentDir(Path notDeletableRootDir, Path pathToFile) {
        // Path.equals compares paths as written, so the root and the file must share one form,
        // absolute or relative, or the climb goes on until a non-empty directory stops it. A
        // missing file raises NoSuchFileException, which is logged, and nothing is deleted.
        try {
            Files.delete(pathToFile);
            Path parent = pathToFile.getParent();
            while (parent != null && parent.equals(notDeletableRootDir) == false) {
                Files.delete(parent);
                parent = parent.getParent();
            }
        } catch (DirectoryNotEmptyException e) {
            // ok, cannot delete because it contains files
        } catch (IOException e) {
            log.error("Failed to delete file: {}", pathToFile, e);
        }
    }

    /**
     * The walk visits a directory before its contents, so each destination directory is created
     * empty before its files arrive; /a/x/y.txt lands at /b/x/y.txt. An entry already present in
     * directory2 fails with FileAlreadyExistsException, which is only logged, so true can come
     * with a partial copy.
     */
    public static boolean copyDirectory1ContentToDirectory2(Path directory1, Path directory2) {
        if (!directoryPathExist(directory1)) {
            log.error("Directory do not exist:{}", directory1);
            return false;
        }
        if (!(directoryPathExist(directory2) || createDirectory(directory2))) {
            log.error("Failed to create directory:{}", directory2);
            return false;
        }
        try (Stream<Path> streamPaths = Files.walk(directory1)) {
            streamPaths.forEach(source -> {
                if (!directory1.equals(source)) {
                    Path destination = directory2.resolve(directory1.relativize(source));
                    try {
                        Files.copy(source, destination);
                    } catch (IOException e) {
                        log.error("Failed copy {} to {}", source, destination, e);
                    }
                }
            });
        } catch (Exception e) {
            log.error("Failed copy content {} to {}", directory1, directory2, e);
            return false;
        }
        return true;
    }


    public static boolean copyPath(Path sourcePath, Path destinationPath) {
        return copyPath(sourcePath, destinationPath, true);
    }

    /**
     * With override off, an existing destination is left untouched but reported as success. With
     * override on, the destination is deleted first, which fails for a non-empty directory and
     * yields false. False also covers a missing source or an empty destination path.
     */
    public static boolean copyPath(Path sourcePath, Path destinationPath, boolean override) {
        if (existPath(sourcePath) && !isEmpty(destinationPath)) {
            try {
                if (existPath(destinationPath)) {
                    if (override) {
                        Files.delete(destinationPath);
                    } else {
                        return true;
                    }
                }
                Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Exception e) {
                log.error("Failed to copy: {} to: {}", sourcePath, destinationPath, e);
            }
        }
        return false;
    }

    public static Path getPath(String path) throws URISyntaxException {
        if (path.startsWith("file://")) {
            URI uri = new URI(path);
            String uriPath = "";
            if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                uriPath += File.pathSeparator + uri.getScheme() + ":";
            }
            uriPath += uri.getPath();
            return Paths.get(new URI("file", null, null, -1, uriPath, null, null));
        }
        return Paths.get(path);
    }
}
