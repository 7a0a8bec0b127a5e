package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectList;

/**
 * A join in a FROM list, as rules 186 and 187 reduce it: the left source, the join's kind, the
 * joined name, its list and the name after it, in the session it was parsed in.
 */
class JoinNode {
	Object source;
	String joinType;
	String joined;
	ObjectList list;
	String q2;
	ConnectionInfo session;

	JoinNode(Object source, String joinType, String joined, ObjectList list, String q2,
			ConnectionInfo session) {
		this.source = source;
		this.joinType = joinType;
		this.joined = joined;
		this.list = list;
		this.q2 = q2;
		this.session = session;
	}
}
