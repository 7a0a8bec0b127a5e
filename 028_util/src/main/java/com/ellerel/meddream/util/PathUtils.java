package com.ellerel.meddream.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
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

    private static final Logger log = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {}

    public static String getFileName(Path filePath) {
        if (isEmpty(filePath)) {
            return "";
        }
        final Path name = filePath.getFileName();
        // getFileName returns null for a root path such as "/", which yields "".
        if (isEmpty(name)) {
            return "";
        }
        return name.toString();
    }

    /**
     * Evaluates the existence of a specified path. A path in this context may refer to a file,
     * directory, symbolic link, or any other filesystem object recognized by the system.
     */
    public static boolean existPath(Path filePath) {
        if (!isEmpty(filePath)) {
            // File.exists follows symbolic links, so a broken link reports false.
            return filePath.toFile().exists();
        }
        return false;
    }

    /**
     * Determines whether the given path corresponds to an existing directory.
     */
    public static boolean directoryPathExist(Path filePath) {
        if (existPath(filePath)) {
            return filePath.toFile().isDirectory();
        }
        return false;
    }


    /**
     * Checks whether a given path is empty, which means the path is null or
     * its string representation is empty.
     */
    public static boolean isEmpty(Path filePath) {
        return filePath == null || filePath.toString().isEmpty();
    }

    /**
     * Returns the amount of free space available on the filesystem where the specified directory resides.
     */
    public static long getFreeSpace(Path directoryPath) {
        if (directoryPathExist(directoryPath)) {
            try {
                // Unallocated bytes may exceed what this JVM can actually write. A missing
                // directory or an error yields 0, the same as a full disk.
                return Files.getFileStore(directoryPath).getUnallocatedSpace();
            } catch (Exception e) {
                log.error("Failed to get free space " + directoryPath, e);
            }
        }
        return 0;
    }

    /**
     * Deletes the file or directory specified by the input path. Deleting a non-empty
     * directory fails and returns false.
     */
    public static boolean deletePath(Path filePath) {
        // A missing path counts as already deleted. A path that vanishes before deleteIfExists
        // runs returns false.
        if (!existPath(filePath)) {
            return true;
        }
        try {
            return Files.deleteIfExists(filePath);
        } catch (Exception e) {
            log.error("Failed to delete " + filePath, e);
        }
        return false;
    }


    /**
     * Creates a new directory at the specified path. If the directory already exists,
     * the method returns successfully without making any changes. Returns false
     * if there are issues creating the directory, such as insufficient permissions
     * or invalid path.
     */
    public static boolean createDirectory(Path directoryPath) {
        if (isEmpty(directoryPath)) {
            return false;
        }
        if (!existPath(directoryPath)) {
            boolean result;
            try {
                // Only the last path element is created. A missing parent, or a directory made
                // concurrently, throws and yields false.
                result = existPath(Files.createDirectory(directoryPath));
            } catch (Exception e) {
                log.error("Failed to create directory " + directoryPath, e);
                return false;
            }
            return result;
        }
        return true;
    }

    /**
     * Returns the size of the specified file in bytes.
     */
    public static long getFileSize(Path filePath) {
        if (existPath(filePath)) {
            try {
                return Files.size(filePath);
            } catch (Exception e) {
                log.error("Failed to get file size " + filePath, e);
            }
        }
        return 0;
    }

    /**
     * Retrieves the basic attributes of a file, or null if they cannot be read.
     */
    public static BasicFileAttributes getFileAttributes(Path filePath) {
        if (existPath(filePath)) {
            try {
                return Files.getFileAttributeView(filePath, BasicFileAttributeView.class).readAttributes();
            } catch (Exception e) {
                log.error("Failed to get file last modified time " + filePath, e);
            }
        }
        return null;
    }

    /**
     * Determines whether the given directory path is empty.
     */
    public static boolean isDirEmpty(Path directoryPath) {
        if (existPath(directoryPath)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryPath)) {
                return !dirStream.iterator().hasNext();
            } catch (IOException e) {
                log.error("Failed to test directory " + directoryPath, e);
            }
        }
        // Also returns true for a missing or unreadable path.
        return true;
    }

    /**
     * Deletes the directories in the root directory that match a specified name pattern and are
     * older than a given threshold in seconds. Optionally deletes all files within the directories.
     */
    public static boolean deleteDirectories(Path directoryRootPath, String pattern, long modifiedTimeOlderThanSec, Boolean withFiles) {

        if (directoryPathExist(directoryRootPath)) {
            long duration = TimeUnit.SECONDS.toMillis(modifiedTimeOlderThanSec);
            long currentTime = System.currentTimeMillis();
            // The glob pattern is applied by the directory stream to entry names only. It is not
            // applied recursively.
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath, pattern)) {
                for (Path item : dirStream) {
                    // The age must be strictly greater than the threshold. For example, 3600
                    // seconds gives 3,600,000 ms, and an entry modified exactly that long ago is
                    // kept.
                    if (currentTime - Files.getLastModifiedTime(item).toMillis() > duration) {
                        deleteDirectory(item, withFiles);
                    }
                }
            } catch (IOException e) {
                log.error("Failed to clean " + directoryRootPath, e);
                return false;
            }
        }
        return true;
    }


    private static boolean matchName(String name, String[] patterns) {
        if (name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < patterns.length; i++) {
            // Entries are trimmed in place, so the caller's array is changed. Blank entries, as
            // from "a,,b", never match.
            patterns[i] = patterns[i].trim();
            if (!patterns[i].isEmpty() && FilenameUtils.wildcardMatch(name, patterns[i], IOCase.INSENSITIVE)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteDirectoryFiles(Path directoryRootPath, String pattern, long olderThanSec, boolean matchAnyDepth) {
        if (!directoryPathExist(directoryRootPath)) {
            return;
        }
        final long duration = TimeUnit.SECONDS.toMillis(olderThanSec);
        try {
            // The pattern is a comma-separated list, e.g. "*.tmp, *.LOG". Each entry is trimmed
            // and matched against the name without regard to case.
            String[] patterns = pattern.split(",");
            long currentTime = System.currentTimeMillis();
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath)) {
                for (Path item : dirStream) {
                    boolean directory = directoryPathExist(item);
                    if (matchName(item.getFileName().toString(), patterns)) {
                        if (currentTime - Files.getLastModifiedTime(item).toMillis() > duration) {
                            log.debug("Remove {}", item);
                            if (directory) {
                                deleteDirectory(item, true);
                            } else {
                                deletePath(item);
                            }
                        }
                    } else if (directory && matchAnyDepth) {
                        // The original pattern string is passed down and split again at each
                        // level. A matching directory is removed whole, while a non-matching one
                        // is only searched.
                        deleteDirectoryFiles(item, pattern, olderThanSec, true);
                    }
                }
            }
        } catch (IOException e) {
            log.error("Failed to clean " + directoryRootPath, e);
        }
    }

    /**
     * Deletes the directories in the root directory that match the specified pattern.
     */
    public static boolean deleteDirectories(Path directoryRootPath, String directoriesNamePattern, Boolean withFiles) {
        if (directoryPathExist(directoryRootPath)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath, directoriesNamePattern)) {
                Iterator<Path> dirIt = dirStream.iterator();
                while (dirIt.hasNext()) {
                    deleteDirectory(dirIt.next(), withFiles);
                }
            } catch (IOException e) {
                log.error("Failed to scan and clean " + directoryRootPath, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Recursively deletes the specified directory and all its contents, if withFiles is true.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean deleteDirectory(Path directoryPath, boolean withFiles) {
        if (existPath(directoryPath)) {
            try {
                if (withFiles && directoryPathExist(directoryPath)) {
                    try (Stream<Path> streamPaths = Files.walk(directoryPath)) {
                        // Reverse order puts each path after everything beneath it, so files and
                        // subdirectories are deleted before the directory that holds them. Each
                        // File::delete result is ignored, and whatever is left is caught by the
                        // emptiness check below.
                        streamPaths
                                .sorted(Comparator.reverseOrder())
                                .map(Path::toFile)
                                .forEach(File::delete);
                    }
                }
                // When withFiles is false, only a directory that is already empty is removed. One
                // that still has entries is logged and left in place.
                if (isDirEmpty(directoryPath)) {
                    deletePath(directoryPath);
                } else {
                    log.error("Failed to delete directory (still not empty) {}", directoryPath);
                }
            } catch (Exception e) {
                log.error("Failed to delete directory " + directoryPath, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes a file specified by the given path and then deletes its parent directories,
     * up to but not including the specified root directory, stopping at the first non-empty one.
     */
    public static void deleteFileFromCacheWithParentDir(Path notDeletableRootDir, Path pathToFile) {
        try {
            Files.delete(pathToFile);
            Path tmp = pathToFile.getParent();
            // The climb stops at the root, checked with Path.equals, so both paths must be in the
            // same form. It also stops when getParent returns null. The first parent that still
            // has entries throws DirectoryNotEmptyException, which quietly ends the climb.
            while (tmp != null && !tmp.equals(notDeletableRootDir)) {
                Files.delete(tmp);
                tmp = tmp.getParent();
            }
        } catch (DirectoryNotEmptyException ignored) {
        } catch (IOException e) {
            log.error("Failed to delete file: " + pathToFile, e);
        }
    }

    /**
     * Copies the contents of directory1 to directory2, including all subdirectories and files.
     */
    public static boolean copyDirectory1ContentToDirectory2(Path directory1, Path directory2) {
        if (!directoryPathExist(directory1)) {
            log.error("Directory do not exist:{}", directory1);
            return false;
        }
        if (!directoryPathExist(directory2)) {
            if (!createDirectory(directory2)) {
                log.error("Failed to create directory:{}", directory2);
                return false;
            }
        }
        try (Stream<Path> streamPaths = Files.walk(directory1)) {
            streamPaths.forEach(source -> {
                // The walk root is skipped because directory2 already exists. Files.walk yields a
                // directory before its contents, so each target directory is created before files
                // are copied into it.
                if (!directory1.equals(source)) {
                    Path destination = directory2.resolve(directory1.relativize(source));
                    try {
                        // Without REPLACE_EXISTING, an entry already present in directory2 throws.
                        // The error is logged and the walk goes on with the next entry.
                        Files.copy(source, destination);
                    } catch (IOException e) {
                        log.error("Failed copy {} to {}", source, destination);
                    }
                }
            });
        } catch (Exception e) {
            log.error("Failed copy content " + directory1 + " to " + directory2, e);
            return false;
        }
        return true;
    }

    /**
     * Copies the file from the source path to the destination path.
     */
    public static boolean copyPath(Path sourcePath, Path destinationPath) {
        return copyPath(sourcePath, destinationPath, true);
    }

    public static boolean copyPath(Path sourcePath, Path destinationPath, boolean override) {
        if (!existPath(sourcePath) || isEmpty(destinationPath)) {
            return false;
        }
        try {
            // An existing destination counts as success when override is false. Otherwise it is
            // deleted first, and a non-empty destination directory makes this throw and return
            // false.
            if (existPath(destinationPath)) {
                if (!override) {
                    return true;
                }
                Files.delete(destinationPath);
            }
            // REPLACE_EXISTING also covers a destination that reappears between the delete and the
            // copy.
            Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            log.error("Failed to copy:" + sourcePath + " to:" + destinationPath, e);
            return false;
        }
        return true;
    }
}
