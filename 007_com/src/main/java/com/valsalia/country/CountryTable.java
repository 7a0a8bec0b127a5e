/*
 * Loads a JSON array of country rows once at class load and answers lookups through lazily built
 * per-column maps. For a target column, each map sends the values in the first six columns of a
 * row (alpha_2 through capital) to that row's value in the target column. Callers resolve a column
 * name with indexOfColumn, then call lookup. toSqlType maps a column name to a fixed integer code.
 */
package com.valsalia.country;

import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;

/**
 * 国家数据表类，提供从JSON格式存储的国家信息数据库中查询各国名称、英文简称、国际两位字母代
 * 码等功能。
 */
public class CountryTable {
	private static com.dorlafen.json.JsonArray countriesJson;
	private static final String[] columnNames;
	protected static final int ALPHA_2_INDEX = 0, ALPHA_3_INDEX = 1, CODE_INDEX = 2,
			NAME_INDEX = 3, NAME_CN_INDEX = 4, CAPITAL_INDEX = 5, CONTINENT_INDEX = 6;
    
	// 容纳各国名称，各国英文简称，各国三字代码，国家间的键值映射缓冲区
	private static ObjectMap[] indexCaches;

	static {
		try {
			countriesJson = (com.dorlafen.json.JsonArray)com.dorlafen.json.parse.JsonParser.parse(
					com.dorlafen.global.ResourceReader.readAll("")[0], false, true);
		}
		catch(Exception ex) {
			// The error is only printed, so countriesJson stays null.
			System.err.println(ex);
		}
		columnNames = new String[] { "alpha_2", "alpha_3", "code", "name", "name_cn", "capital", "continent" };
		indexCaches = new ObjectMap[columnNames.length];
	}

	// 以指定列的值为结果，将alpha_2至capital各列的值映射到该值
    private static ObjectMap buildIndex(int colIndex) {
		ObjectMap map = new ObjectMap(countriesJson.size() * indexCaches.length, true);
		// Rows are walked from last to first, so when two rows share a value the earliest row's
		// entry is put last and wins.
		for(int i = countriesJson.size() - 1; i >= 0; i--) {
			com.dorlafen.json.JsonObject rowObject = (com.dorlafen.json.JsonObject) countriesJson.get(i);
			String primaryKey = rowObject.getString(columnNames[colIndex]);
			// continent is not indexed, since the loop stops at CAPITAL_INDEX.
			for(int p = 0; p <= CAPITAL_INDEX; p++) {
				map.put((p == colIndex ? primaryKey : rowObject.getString(columnNames[p])), primaryKey);
			}
		}
		return map;
	}

	// 忽略大小写查找列名的位置，"-"视同"_"
	protected static int indexOfColumn(String columnType) {
		int index = -1;
		if(columnType != null) {
			// For example, "alpha-2" becomes "alpha_2" and resolves to 0.
			String name = StringUtil.replace(columnType, "-", "_");
			index = com.dorlafen.global.ArrayUtil.indexOf((Object[]) columnNames, (Object) name, true);
		}
		return (index >= 0 ? index : 0); // 未找到时默认是ALPHA_2_INDEX
	}

	protected static String lookup(String primaryKey, int colIndex) {
		if(indexCaches[colIndex] == null) {
			synchronized(countriesJson) {
				// Checked again under the lock so that two racing threads do not both build the
				// same index.
				if(indexCaches[colIndex] == null) {
					indexCaches[colIndex] = buildIndex(colIndex);
				}
			}
		}
		return (String) indexCaches[colIndex].get(primaryKey);
	}

	// 返回列对应的内部类型代码
	public static final int toSqlType(String columnType) throws SQLException {
		int index = CountryTable.indexOfColumn(columnType);
		switch(index) {
			case ALPHA_3_INDEX:
			case CODE_INDEX: return 3;
			case NAME_INDEX: return 40;
			case NAME_CN_INDEX: return 36;
			case CAPITAL_INDEX: return 39;
			default:
		}
		// Unknown names resolve to ALPHA_2_INDEX, so they also get 2, as alpha_2 and continent do.
		return 2;
	}

}
