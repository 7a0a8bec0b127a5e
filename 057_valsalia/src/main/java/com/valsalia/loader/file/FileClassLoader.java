package com.valsalia.loader.file;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a class from the given jar files or class folders.
 */
public class FileClassLoader extends URLClassLoader
{
	public FileClassLoader(File[] files) throws MalformedURLException
	{
		super(toUrls(files), FileClassLoader.class.getClassLoader());
	}

	private static URL[] toUrls(File[] files) throws MalformedURLException
	{
		URL[] urls = new URL[files.length];
		for (int i = 0; i < files.length; i++)
		{
			urls[i] = files[i].toURI().toURL();
		}
		return urls;
	}

	/**
	 * Creates an instance of the named class, loaded from the files, through its public no-argument
	 * constructor.
	 */
	public static Object newInstance(String className, File[] files) throws Exception
	{
		return Class.forName(className, true, new FileClassLoader(files)).getDeclaredConstructor().newInstance();
	}
}
