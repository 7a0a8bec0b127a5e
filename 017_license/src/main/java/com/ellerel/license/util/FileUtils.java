/*
 * Wraps java.nio.file Path operations so that problems are logged and reported as a false or empty
 * result rather than thrown, treating a null or empty path as absent.
 */
package com.ellerel.license.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);
	
	private FileUtils(){}

	public static boolean isEmpty(Path value) {
		return value == null || value.toString().isEmpty();
	}

	/**
	 * A root path has no file-name element, so it also yields an empty string.
	 */
	public static String getFileName(Path filePath) {
		if (!isEmpty(filePath)) {
			Path name = filePath.getFileName();
			if (name != null) {
				return name.toString();
			}
		}
		return "";
	}
	
	public static boolean pathExist(Path filePath) {
		if (!isEmpty(filePath)) {
			return filePath.toFile().exists();
		}
		return false;
	}

	public static boolean removeFile(Path filePath) {
		try {
			// Returns false when the file was already absent, so false does not always mean a
			// failed deletion.
			return Files.deleteIfExists(filePath);
		} catch (IOException e) {
			log.error("failed to remove file: {}", filePath, e);
		}
		return false;
	}

	/**
	 * True only after the move succeeds; empty paths, a missing source, or an I/O or security
	 * error all return false.
	 */
	public static boolean renameFile(Path file1, Path file1New) {
		if (!isEmpty(file1) && !isEmpty(file1New)) {
			try {
				if (file1.toFile().exists()) {
					// Files.move without REPLACE_EXISTING fails on an existing target, so the
					// existing target is replaced by the move itself.
					Files.move(file1, file1New, StandardCopyOption.REPLACE_EXISTING);
					return true;
				} else {
					log.error("Failed to rename - missing {}", file1);
				}
			} catch (IOException | SecurityException e) {
				log.error("Failed to rename {} -> {}", file1, file1New, e);
			}
		}
		return false;
	}
}
