package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.BaseIndex;

import java.sql.SQLException;

/**
 * Finds the index files of a table, as DBFIndex opens or drops them all: the files of the table's
 * name with one of the index extensions, then the files its index list (the CGP file) names, each
 * existing file once.
 */
final class IndexFileScanner
{
	private IndexFileScanner()
	{
	}

	/**
	 * Adds the table's index files to files; withList adds the index list itself too (dropping
	 * every index file leaves none for it to name). keyLength is the block the list is read in.
	 */
	static void collectDependentFiles(ObjectList files, DbfTable table, String[] extensions,
			short defaultCharset, int keyLength, ConnectionInfo ci, boolean withList) throws SQLException
	{
		VirtualFile owner = table.getDirectory();
		for (int i = 0; i < extensions.length; i++)
			add(files, owner.findChild(extensions[i]));
		VirtualFile list = DBFIndex.findPrimaryIndex(owner);
		if (!list.isFile())
			return;
		ObjectList names = BaseIndex.readList(list, keyLength, ci.encoding);
		for (int i = 0; i < names.size(); i++)
			add(files, owner.resolveChild((String) names.get(i)));
		if (withList)
			files.add(list);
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
