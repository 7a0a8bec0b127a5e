/*
 * Keeps column references in the order they are added and resolves a name to the first whose text
 * matches, or null.
 */
package com.valsalia.sql;

import com.dorlafen.resultset.TableSource;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectList;
import com.valsalia.value.ColumnRef2;

/**
 * Collects column references and finds one by name.
 */
public class ResultCollector implements Resolver {
	ObjectList rows = new ObjectList();
	public void addResult(ColumnRef2 result) {
		rows.add(result);
	}
	public TableSource resolve(CompoundName name) {
		for (int i = 0; i < rows.size(); i++) {
			ColumnRef2 item = (ColumnRef2) rows.get(i);
			// The first match wins, so an earlier duplicate hides later ones.
			if (name.matches(item.getText(), true)) {
				return item;
			}
		}
		return null;
	}
}
