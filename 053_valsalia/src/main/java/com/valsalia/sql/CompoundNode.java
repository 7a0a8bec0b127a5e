package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * Queries joined by UNION, INTERSECT or EXCEPT (the operator token's SymbolID), as the parser's
 * rules 48 to 52 build them: the branches in order and the operator before each after the first.
 */
class CompoundNode {
	ObjectList branches = new ObjectList(2);
	ObjectList operators = new ObjectList(1);

	CompoundNode(Object left, int operator, Object right) {
		branches.add(left);
		addBranch(operator, right);
	}

	void addBranch(int operator, Object branch) {
		operators.add(Integer.valueOf(operator));
		branches.add(branch);
	}
}
