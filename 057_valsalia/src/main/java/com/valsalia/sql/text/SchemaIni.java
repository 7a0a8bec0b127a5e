package com.valsalia.sql.text;

import com.valsalia.global.SQLState;
import com.valsalia.storage.ArchiveSource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded Schema.ini: one section per table file ("[people.csv]") with its ColNameHeader, Format
 * and Col1=name ... entries. Schemas are kept by database name, the full path of the folder.
 */
class SchemaIni
{
	private static final Map schemas = new HashMap();

	/** The settings of one table file's section. */
	static class Section
	{
		/** False when the file's first line is data, not the column names. */
		boolean hasHeader = true;

		/** From Format: "," for CSVDelimited, a tab for TabDelimited, x for Delimited(x); null when unset. */
		String separator;

		/** From Col1, Col2 ...: the first word of each; empty when unset. */
		final List columnNames = new ArrayList();
	}

	/**
	 * Reads the Schema.ini source and keeps its sections under databaseName, or under the full path
	 * of the folder that holds it when databaseName is null; returns the name it is kept under.
	 */
	static String load(ArchiveSource source, String databaseName) throws SQLException
	{
		if (databaseName == null)
			databaseName = source.getParent().getFullPath();
		Map sections = new HashMap();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(source.getFile()), "ISO-8859-1"));
			try
			{
				Section section = null;
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					line = line.trim();
					int equals = line.indexOf('=');
					if (line.startsWith("[") && line.endsWith("]"))
					{
						section = new Section();
						sections.put(line.substring(1, line.length() - 1).trim().toLowerCase(), section);
					}
					else if (section != null && equals > 0)
						set(section, line.substring(0, equals).trim(), line.substring(equals + 1).trim());
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw SQLState.SQLException("Failed to read " + source.getFullPath(), e, 393216);
		}
		synchronized (schemas)
		{
			schemas.put(databaseName, sections);
		}
		return databaseName;
	}

	private static void set(Section section, String key, String value)
	{
		if (key.equalsIgnoreCase("ColNameHeader"))
			section.hasHeader = !value.equalsIgnoreCase("False");
		else if (key.equalsIgnoreCase("Format"))
		{
			if (value.equalsIgnoreCase("TabDelimited"))
				section.separator = "\t";
			else if (value.equalsIgnoreCase("CSVDelimited"))
				section.separator = ",";
			else if (value.toUpperCase().startsWith("DELIMITED(") && value.endsWith(")"))
				section.separator = value.substring("Delimited(".length(), value.length() - 1);
		}
		else if (key.toUpperCase().startsWith("COL") && key.length() > 3 && Character.isDigit(key.charAt(3)))
		{
			int index = Integer.parseInt(key.substring(3)) - 1;
			while (section.columnNames.size() <= index)
				section.columnNames.add(null);
			section.columnNames.set(index, value.split("\\s+")[0]);
		}
	}

	/** The section of the table file in the database's Schema.ini, or null. */
	static Section section(String databaseName, String fileName)
	{
		synchronized (schemas)
		{
			Map sections = (Map) schemas.get(databaseName);
			return sections == null ? null : (Section) sections.get(fileName.toLowerCase());
		}
	}
}
