package com.valsalia.sql;

/**
 * A column whose values are large objects kept in the table's lob store: the id its values are
 * stored under there, and its position among the row's fields (pseudo columns take -1, -2, …).
 */
public class LobColumn extends Column {
	private boolean pseudo;
	private int lobId;
	private int offset;
	private int scale;
	private int displaySize = -1;
	/** How a row stores the column: 1 plain, 2 with its length, 4 in the lob store. */
	private int kind;

	public void setPseudo(boolean pseudo) {
		this.pseudo = pseudo;
	}

	public void setLobId(int lobId) {
		this.lobId = lobId;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** The field position its value is kept at in a row. */
	public int getPosition() {
		return offset;
	}

	/** The id the column's values are stored under in the lob store. */
	public int getColumnIndex() {
		return lobId;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** The display size set for the pseudo column, else the one its type gives. */
	public int getDisplaySize() {
		return displaySize >= 0 ? displaySize : super.getDisplaySize();
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
