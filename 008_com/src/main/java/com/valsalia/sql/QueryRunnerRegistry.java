package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser2.QueryRunner;
import com.valsalia.engine.NamedRunner;

/**
 * Registered runners; returns the first one whose name the given compound name accepts.
 *
 */
public class QueryRunnerRegistry implements QueryRunnerLookup {
	ObjectArrayList entries=new ObjectArrayList();
	public void register(NamedRunner runner){
		entries.append(runner);
	}
	@Override
	public QueryRunner findRunner(CompoundName fullName) {
		// Runners are tried in registration order and the first accepted name wins, so a later
		// runner with the same name is never returned.
		for (int i=0;i<entries.size();i++) {
			NamedRunner c=(NamedRunner)entries.get(i);
			if (fullName.accepts(c.getName(), true))
				return c;
		}
		return null;
	}
}
