package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.BaseIndex;

import java.sql.SQLException;

/**
 * Finds the index files of a table, as DBFIndex opens or drops them all: the file of the table's
 * name with an index extension that DBFIndex.findIndex finds first, then the files the table's index
 * list (the CGP file) names, each existing file once.
 */
final class IndexFileScanner
{
	private IndexFileScanner()
	{
	}

	/**
	 * Adds the table's index files to files; userImportant tries the extensions in their order,
	 * else from the last. keyLength is the block the list is read in.
	 */
	static void collectDependentFiles(ObjectList files, DbfTable table, String[] extensions,
			short defaultCharset, int keyLength, ConnectionInfo ci, boolean userImportant) throws SQLException
	{
		VirtualFile owner = table.getDirectory();
		VirtualFile first = DBFIndex.findIndex(owner, userImportant, extensions, DBFIndex.AUTO_TYPE);
		if (first != null)
			add(files, first);
		VirtualFile list = DBFIndex.findPrimaryIndex(owner);
		if (!list.isFile())
			return;
		ObjectList names = BaseIndex.readList(list, keyLength, ci.encoding);
		for (int i = 0; i < names.size(); i++)
			add(files, owner.resolveChild((String) names.get(i)));
	}

	private static void add(ObjectList files, VirtualFile file) throws SQLException
	{
		if (!file.isFile())
			return;
		for (int i = 0; i < files.size(); i++)
			if (((VirtualFile) files.get(i)).getName().equalsIgnoreCase(file.getName()))
				return;
		files.add(file);
	}
}
