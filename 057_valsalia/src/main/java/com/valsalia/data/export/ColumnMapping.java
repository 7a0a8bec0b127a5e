package com.valsalia.data.export;

import com.valsalia.sql.column.FieldDefinition;
import com.valsalia.sql.metadata.Column;
import com.valsalia.sql.types.SqlType;

/**
 * The export tool's pairing of a source column with its target column in a target table. Its
 * compatibility is 0 when the target fits, 1 when the target type is not one the source type maps
 * to, 2 when the target's size or scale is smaller than the source's, 3 when no target type is set.
 */
public class ColumnMapping
{

	private final TableInfo table;

	private final Column sourceColumn;

	private final Column targetColumn;

	private final SqlType[] compatibleTypes;

	private String declared;

	ColumnMapping(TableInfo table, Column sourceColumn, Column targetColumn, SqlType[] compatibleTypes)
	{
		this.table = table;
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
		this.compatibleTypes = compatibleTypes;
		this.declared = describe();
	}

	public TableInfo getTable()
	{
		return table;
	}

	public FieldDefinition getSourceColumn()
	{
		return sourceColumn;
	}

	public FieldDefinition getTargetColumn()
	{
		return targetColumn;
	}

	public FieldDefinition getColumnType()
	{
		return targetColumn;
	}

	public int getCompatibility()
	{
		SqlType type = targetColumn == null ? null : targetColumn.getDataType();
		if (type == null || type == SqlType.UNKNOWN)
			return 3;
		if (!java.util.Arrays.asList(compatibleTypes).contains(type))
			return 1;
		if (targetColumn.getSize() != SqlType.UNSPECIFIED && targetColumn.getSize() < sourceColumn.getSize()
				|| targetColumn.getDecimalDigits() != SqlType.UNSPECIFIED
				&& targetColumn.getDecimalDigits() < sourceColumn.getDecimalDigits())
			return 2;
		return 0;
	}

	/**
	 * True when the target column changed since the last call; its table then turns dirty.
	 */
	public boolean isModified()
	{
		String now = describe();
		if (now.equals(declared))
			return false;
		declared = now;
		table.dirty = true;
		return true;
	}

	private String describe()
	{
		if (targetColumn == null)
			return "";
		return targetColumn.getDataType() + " " + targetColumn.getSize() + " " + targetColumn.getDecimalDigits() + " "
				+ targetColumn.isNullable() + " " + targetColumn.getDefaultValue();
	}

	public String toString()
	{
		return sourceColumn.getName() + " -> " + (targetColumn == null ? "" : targetColumn.getName());
	}

}
