/*
 * ColumnInfo that also carries a label and a transient cursor id. copyFrom copies the id as well,
 * so the other object must be an ExtendedCommand or the cast fails.
 */
package com.valsalia.sql;

public class ExtendedCommand extends ColumnInfo {
	transient int cursorId;

	public ExtendedCommand(RowReader reader, int cursorId, com.valsalia.sql.common.QualifiedName name, int index, String text, com.valsalia.sql.common.ColumnBase attributes, String label) {
		super(reader, name, index, text, attributes);
		this.setLabel(label);
		this.cursorId = cursorId;
	}

	protected ExtendedCommand() {
	}

	protected void copyFrom(ColumnInfo other) {
		super.copyFrom(other);
		cursorId = ((ExtendedCommand) other).cursorId;
	}

}
