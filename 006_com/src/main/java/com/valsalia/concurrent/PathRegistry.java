package com.valsalia.concurrent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The files StorageFile keeps in memory, shared by every connection: each path's file (entries)
 * and the paths that exist, files and directories (index). A path's parts are separated by '/'.
 */
class PathRegistry {
	final HashMap<String, Object> entries = new HashMap<String, Object>();
	final Set<String> index = new HashSet<String>();

	/** Whether two paths name the same place; null is the root. */
	static boolean samePath(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The names of the paths directly under parent (null: the root), each once, in order. */
	static String[] childNames(Set<String> paths, String parent) {
		TreeSet<String> names = new TreeSet<String>();
		for (String path : paths) {
			if (path == null)
				continue;
			String rest;
			if (parent == null)
				rest = path;
			else if (path.length() > parent.length() + 1 && path.startsWith(parent) && path.charAt(parent.length()) == '/')
				rest = path.substring(parent.length() + 1);
			else
				continue;
			int slash = rest.indexOf('/');
			names.add(slash < 0 ? rest : rest.substring(0, slash));
		}
		return names.toArray(new String[names.size()]);
	}
}
