/*
 * Base that keeps a JoinPlan and an OrderSpec for subclasses; the OrderSpec field is marked
 * transient.
 */
package com.valsalia.sql;

class RecordBase {
	protected JoinPlan header = null;
	protected transient OrderSpec file = null;
	protected RecordBase(JoinPlan header, OrderSpec file) {
		this.header = header;
		this.file = file;
	}
}
