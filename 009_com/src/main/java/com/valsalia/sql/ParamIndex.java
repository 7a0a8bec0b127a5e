/*
 * Keeps parameter names mapped to row indexes in an ObjectIntHashMap, with nameAt asking the map
 * for the key stored at an index and indexOf for the index of a name.
 */
package com.valsalia.sql;

import java.util.Properties;

import com.dorlafen.global.ObjectIntHashMap;

public class ParamIndex {
	ObjectIntHashMap map = new ObjectIntHashMap(10, true);

	public String nameAt(int ri) {
		return (String) map.keyFor(ri);
	}

	public int indexOf(String paramName) {
		return map.get(paramName);
	}

	public ParamIndex(ParamIndex idx) {
		map = (ObjectIntHashMap) idx.map.clone();
	}

	/**
	 * rowIndexes must be at least as long as paramNames.
	 */
	public ParamIndex(String[] paramNames, int[] rowIndexes) {
		for (int i = 0; i < paramNames.length; i++) {
			map.put(paramNames[i], rowIndexes[i]);
		}
	}

	/**
	 * Returns this unchanged unless override holds a name for paramName that differs, ignoring
	 * case, from the name stored at ri. In that case the name is put at ri, on a new copy when
	 * this is the indices object passed in, so indices itself is not altered.
	 */
	public ParamIndex withOverride(Properties override, String paramName, int ri, ParamIndex indices) {
		ParamIndex idx = this;
		String overrideName = override.getProperty(paramName);
		if (overrideName != null && !overrideName.equalsIgnoreCase((String) map.keyFor(ri))) {
			if (idx == indices) {
				idx = new ParamIndex(idx);
			}
			idx.map.put(overrideName, ri);
		}
		return idx;
	}
}
