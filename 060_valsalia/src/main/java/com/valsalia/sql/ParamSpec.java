/*
 * Parse node holding an owner name, a label, a list of values and a Boolean flag that may also be
 * null; it sets its node type to 4.
 */
package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.sql.common.QualifiedName;

class ParamSpec extends BaseNode {
	protected QualifiedName owner;
	protected String label;
	protected RecordList values;
	protected Boolean flag;

	protected ParamSpec(QualifiedName owner, String label, RecordList values, Boolean flag) {
		nodeType = 4;
		this.owner = owner;
		this.label = label;
		this.values = values;
		this.flag = flag;
	}
}
