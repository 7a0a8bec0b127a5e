/*
 * Loads a JSON array of country records once, when the class loads, and answers lookups that turn
 * any of a country's first six column values into its value in a chosen column. Each column's map
 * is built on its first lookup and kept in lookupCache, with the parsed array as the lock. Column
 * names match without regard to case, with hyphens read as underscores, and unknown names fall
 * back to alpha_2.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.StringUtil;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.parse.JsonParser;

import java.sql.SQLException;

/**
 * Country lookup table, parsed from JSON data.
 * <PRE>
 * Columns: ALPHA_2, ALPHA_3, CODE, NAME, NAME_CN, CAPITAL, CONTINENT
 * </PRE>
 * 
 */
public class CountryCodes
{
	
	private static JsonArray countries;
	static
	{
		try
		{
			// A parse failure is only printed, and countries is left null.
			countries = (JsonArray)JsonParser.parse(ByteCodec.stringArrayFromString("")[0], false, true);
		}catch(Exception error)
		{
			System.err.println(error);
		}
	}

	private static final String[] columnNames = new String[] {"alpha_2", "alpha_3", "code", "name", "name_cn", "capital", "continent"};
	protected static final int alpha2Index = 0;//also the fallback for unknown column names
	protected static final int alpha3Index = 1;
	protected static final int codeIndex = 2;
	protected static final int nameIndex = 3;
	protected static final int nameCnIndex = 4;
	protected static final int capitalIndex = 5;
	protected static final int continentIndex = 6;
	
	/**
	 * Holds one map per column index; each is built on demand by lookup.
	 */
	private static ObjectHashMap  lookupCache[] = new ObjectHashMap[columnNames.length];

	// Maps the values of the first six columns of every country to that country's value in column i.
	private static ObjectHashMap buildLookup(int i)
	{
		ObjectHashMap map = new ObjectHashMap(countries.size()*lookupCache.length, true);
		// The loop runs backwards and uses putIfAbsent, so when two countries share a key, the one
		// later in the array keeps it. The continent column is never used as a key.
		for (int size=countries.size()-1; size >= 0; --size)
		{
			JsonNode country = (JsonNode)countries.getElement(size);
			String iSO2Code = country.getText(columnNames[i]);
			map.putIfAbsent(i==0?iSO2Code:country.getText(columnNames[0]), iSO2Code);
			map.putIfAbsent(i==1?iSO2Code:country.getText(columnNames[1]), iSO2Code);
			map.putIfAbsent(i==2?iSO2Code:country.getText(columnNames[2]), iSO2Code);
			map.putIfAbsent(i==3?iSO2Code:country.getText(columnNames[3]), iSO2Code);
			map.putIfAbsent(i==4?iSO2Code:country.getText(columnNames[4]), iSO2Code);
			map.putIfAbsent(i==5?iSO2Code:country.getText(columnNames[5]), iSO2Code);
		}
		
		return map;
	}
	
	protected static int columnIndex(String columnName)
	{
		int index = -1;
		if (columnName != null)
		{
			// For example "Alpha-3" becomes "alpha_3" and maps to index 1, while null or unmatched
			// names give 0.
			columnName = StringUtil.replace(columnName, "-", "_");
			index = ArrayUtil.indexOf(columnNames, columnName.toLowerCase());
		}
		return index<0?alpha2Index:index;
	}

	protected static String lookup(String key, int i)
	{
		if (lookupCache[i] == null)
		{
			synchronized(countries)
			{
				// The second check inside the lock makes concurrent first callers build the map
				// only once.
				if (lookupCache[i] == null)
				{
					lookupCache[i] = buildLookup(i);
				}
			}
		}
		return (String)lookupCache[i].get(key);
	}

	public final static int getDataType(final String columnName) throws SQLException
	{
		switch(columnIndex(columnName))
		{
			case codeIndex:
			// code and alpha_3 give the same result, and unknown names reach the default through
			// alpha2Index.
			case alpha3Index: return 3;
			case nameIndex: return 40;
			case nameCnIndex: return 36;
			case capitalIndex: return 39;
			default: return 2;
		}
	}
	
}
