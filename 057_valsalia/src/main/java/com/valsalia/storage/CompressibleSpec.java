package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A plain file on the local disk.
 */
public class CompressibleSpec extends ArchiveSource
{
	private final File file;

	public CompressibleSpec(File file)
	{
		this.file = file;
		initName(this, file.getName(), null);
	}

	public File getFile()
	{
		return file;
	}

	public ArchiveSource getParent()
	{
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : new CompressibleSpec(parent);
	}

	public ArchiveSource createChild(String name, String extension)
	{
		return new CompressibleSpec(new File(file, extension == null || extension.length() == 0 ? name : name + "." + extension));
	}

	public String getFullPath()
	{
		return file.getAbsolutePath();
	}

	public int hashCode()
	{
		return file.getAbsoluteFile().hashCode();
	}

	public boolean equals(Object obj)
	{
		return obj instanceof CompressibleSpec && file.getAbsoluteFile().equals(((CompressibleSpec) obj).file.getAbsoluteFile());
	}

	/** Opens the file for random access in the given mode, such as "r" or "rw". */
	public RandomAccessFile openRandomAccess(String mode) throws SQLException
	{
		try
		{
			return new RandomAccessFile(file, mode);
		}
		catch (IOException e)
		{
			throw SQLState.SQLException("Failed to open " + file, e, 393216);
		}
	}

	/**
	 * Creates a new empty file in the directory, or in the default temporary directory when it is
	 * null; deleteOnExit has it removed when the VM exits.
	 */
	public static File createTempFile(String prefix, String suffix, File directory, boolean deleteOnExit) throws SQLException
	{
		try
		{
			File file = File.createTempFile(prefix, suffix, directory);
			if (deleteOnExit)
			{
				file.deleteOnExit();
			}
			return file;
		}
		catch (IOException e)
		{
			throw SQLState.SQLException("Failed to create a temporary file in " + directory, e, 393216);
		}
	}
}
