package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.ArchiveNode;
import com.valsalia.sql.TableHandle;

/**
 * The object of a Word document that a table name stands for: a type (paragraph, table, header, ...)
 * and a zero-based index, -1 for all objects of the type. "table2" is type 1 at index 1, "tables" is
 * type 1 at index -1.
 */
public class CellPosition {

	/** The names of the types 0 to 14, the table names a document offers. */
	public static final String[] OBJECT_TYPE_NAMES = { "paragraph", "table", "header", "footer", "comment",
			"picture", "hyperlink", "chart", "__self__", "vtable", "htable", "celltable", "properties", "body",
			"content" };

	public final int type;

	public final int index;

	public CellPosition(int type, int index) {
		this.type = type;
		this.index = index;
	}

	/** Types 8, 12, 13 and 14 are one object each and print bare; others print "table2" or "tables". */
	@Override
	public String toString() {
		switch (type) {
		case 8:
		case 12:
		case 13:
		case 14:
			return OBJECT_TYPE_NAMES[type];
		default:
			return OBJECT_TYPE_NAMES[type] + (index < 0 ? "s" : String.valueOf(index + 1));
		}
	}

	/** The three table views 9, 10 and 11 are tables (1) and 108 is a paragraph (0); other types stay. */
	public static int typeOf(int type) {
		switch (type) {
		case 9:
		case 10:
		case 11:
			return 1;
		case 108:
			return 0;
		default:
			return type;
		}
	}

	/**
	 * The object a table name of the file stands for: the file's base name is its content (14), "body",
	 * "__self__" and "properties" are their types, and any other name is a type's name with a one-based
	 * position, or with "s" for all of them; case is ignored.
	 */
	public static CellPosition fromFileAndName(ArchiveNode file, String name) throws SQLException {
		if (name.equalsIgnoreCase(file.getBaseName()))
			return new CellPosition(14, -1);
		int[] single = { 8, 12, 13 };
		for (int i = 0; i < single.length; i++) {
			if (name.equalsIgnoreCase(OBJECT_TYPE_NAMES[single[i]]))
				return new CellPosition(single[i], -1);
		}
		String lower = name.toLowerCase();
		for (int type = 0; type < OBJECT_TYPE_NAMES.length; type++) {
			if (typeOf(type) <= 7 && lower.startsWith(OBJECT_TYPE_NAMES[type])) {
				String tail = lower.substring(OBJECT_TYPE_NAMES[type].length());
				if (tail.equals("s"))
					return new CellPosition(type, -1);
				try {
					int position = Integer.parseInt(tail);
					if (position >= 1)
						return new CellPosition(type, position - 1);
				} catch (NumberFormatException e) {
					// another type's name begins the same way
				}
			}
		}
		throw SqlErrors.create("An invalid object name " + name, 212992);
	}

	/** Keeps the object a table name stands for with the name, where the cursors opened under it find it. */
	public static void register(QualifiedName target, CellPosition position) {
		target.setUserData(position);
	}

	/** The object the cursor's table name stands for; null where none is kept. */
	public static CellPosition insertPositionOf(TableHandle table) {
		QualifiedName name = table == null ? null : table.getQualifiedName();
		return name == null ? null : (CellPosition) name.getUserData();
	}

	/** The place among its table's objects of the row of the id a cursor stands on: its id less one. */
	public static int indexOfRow(long rowId) {
		return (int) rowId - 1;
	}

	/** The index of the object the cursor's table name stands for; -1 (all objects) where none is kept. */
	public static int positionOf(TableHandle table) {
		CellPosition position = insertPositionOf(table);
		return position == null ? -1 : position.index;
	}
}
