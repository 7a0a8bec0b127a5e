/*
 * Represents a horizontal span of a layout, x and width plus y, height and text, that can sit in a
 * tree through parent and children. Span comparisons use a 0.0001 tolerance: sameAs and compareTo
 * match and order blocks by x and width only, while contains and overlaps test enclosure and
 * intersection. snapTo tests a block against a region read from a JsonObject, with a tolerance
 * scaled by width over totalWidth, and may widen the block.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.JsonObject;

public class TextBlock implements Comparable {
	protected float x;
	float y;
	float width;
	float height;
	/**
	 * Only blocks with valid true can be sameAs another block or be returned by
	 * BlockFinder.findContaining.
	 */
	boolean valid;

	public Object text;
	public com.dorlafen.parser2.TextBlock parent;
	public com.dorlafen.global.ObjectArrayList children;

	private static final int SNAP_START = 1;
	public static final int SNAP_CENTER = 2;
	public static final int SNAP_START_CENTER = SNAP_START | SNAP_CENTER;
	public static final int SNAP_END = 4;
	public static final int SNAP_TOP = 8;
	public static final int OVERLAP_ALLOWED = 16;
	public static final int NEAR_EDGE = 32;
	float scale;

	/**
	 * True for the same object, or when both are valid and x and width each differ by less than
	 * 0.0001; y, height and text are ignored and null gives false.
	 */
	public boolean sameAs(com.dorlafen.parser2.TextBlock other) {
		return this == other
				|| (other != null && valid && other.valid
						&& Math.abs(this.x - other.x) < 0.0001f
						&& Math.abs(this.width - other.width) < 0.0001f);

	}

	/**
	 * Differences under 0.0001 count as equal; any non-TextBlock argument gets 1, so it sorts
	 * before this block.
	 */
	public int compareTo(Object obj) {
		if (obj instanceof com.dorlafen.parser2.TextBlock) {
			com.dorlafen.parser2.TextBlock other = (com.dorlafen.parser2.TextBlock) obj;
			if (Math.abs(this.x - other.x) < 0.0001f) {
				if (Math.abs(this.width - other.width) < 0.0001f)
					return 0;
				else if (this.width > other.width)
					return 1;
				else
					return -1;
			} else if (this.x > other.x)
				return 1;
			else
				return -1;
		} else
			return 1;
	}

	/**
	 * True when other's span lies inside this one within the tolerance: x 10 width 30 contains x
	 * 15 width 20, since 15 is not left of 10 and 35 does not pass 40; valid is not checked.
	 */
	public boolean contains(com.dorlafen.parser2.TextBlock other) {
		return this == other
				|| (other != null && this.x - other.x <= 0.0001f && (this.x + this.width)
						- (other.x + other.width) >= -0.0001f);
	}

	public boolean isWithin(JsonObject parent) {
		float p1X = parent.getFloatOr("", 0f);
		float p1Width = parent.getFloatOr("width", 0f);
		return this.x - p1X <= 0.0001f
				&& (this.x + this.width) - (p1X + p1Width) >= -0.0001f;
	}

	public int getX() {
		return (int) x;
	}

	/**
	 * Joins ancestor texts with "/", root first; an ancestor whose path is empty is left out, so a
	 * child of an untitled block gets just its own text.
	 */
	public String getPath() {
		if (parent != null) {
			String parentPath = parent.getPath();
			if (parentPath.length() > 0)
				return parentPath + "/" + getText();
		}
		return getText();
	}

	/**
	 * Null text gives ""; otherwise text is trimmed and every carriage return and line feed is
	 * removed.
	 */
	public String getText() {
		if (text == null)
			return "";
		String t = text.toString();
		t = ByteFormatter.replace(t.trim(), "\r", "");
		t = ByteFormatter.replace(t, "\n", "");
		return t;
	}

	/**
	 * valid stays false and text null.
	 */
	protected TextBlock(float x, float width) {
		this.x = x;
		this.width = width;
	}

	public TextBlock(float x, float y, float width, float height,
			boolean valid, Object text) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.valid = valid;
		this.text = text;
	}

	/**
	 * valid is not set, so such a block is never sameAs a different block; a totalWidth of 0 makes
	 * scale infinite or NaN by float division instead of throwing.
	 */
	public TextBlock(JsonObject parent) {
		this.x = parent.getFloatOr("", 0f);
		this.y = parent.getFloatOr("", 0f);
		this.width = parent.getFloatOr("width", 0f);
		this.height = parent.getFloatOr("height", 0f);
		float totalWidth = parent.getFloatOr("totalWidth", 0f);
		this.text = parent.getString("text");
		this.scale = width / totalWidth;
	}

	/**
	 * snapTo changes a block only when it returns true, so only the returned block can be widened;
	 * null if none match.
	 */
	public static TextBlock findFirstMatch(int flag, ObjectArrayList list,
			JsonObject parent) {
		int capacity = list.size();
		for (int i = 0; i < capacity; i++) {
			com.dorlafen.parser2.TextBlock first = (com.dorlafen.parser2.TextBlock) list
					.get(i);
			if (first.snapTo(flag, parent))
				return first;
		}
		return null;
	}

	/**
	 * Tolerance is the region's width over totalWidth. The centre test runs first, then SNAP_END,
	 * SNAP_TOP and OVERLAP_ALLOWED as one else-if chain, then NEAR_EDGE using this block's own
	 * scale; with SNAP_START also set a matching block is widened toward the region.
	 */
	public boolean snapTo(int flag, JsonObject parent) {
		float totalWidth = parent.getFloatOr("totalWidth", 0f);
		String text = parent.getString("text");
		float p1X = parent.getFloatOr("", 0f);
		float p1Width = parent.getFloatOr("width", 0f);
		float scale = p1Width / totalWidth;

		// Region x 100, width 50, totalWidth 10 gives tolerance 5; a block at x 98, width 50 has
		// centre 123 against 125 and matches.
		if ((flag & SNAP_CENTER) != 0) {
			float delta = (this.x + this.x + this.width) / 2 - (p1X + p1X + p1Width)
					/ 2;
			if (Math.abs(delta) <= scale) {
				if ((flag & SNAP_START) != 0 && this.width < p1Width) {
					this.x -= (p1Width - this.width) / 2;
					this.width += (p1Width - this.width) / 2;
				}
				return true;
			}
		}
		// SNAP_END compares left edges and SNAP_TOP right edges, each within half the tolerance.
		if ((flag & SNAP_END) != 0
				&& Math.abs(this.x - p1X) <= scale / 2) {
			if ((flag & SNAP_START) != 0 && this.x + this.width < p1X + p1Width)
				this.width += p1X + p1Width - (this.x + this.width);
			return true;
		} else if ((flag & SNAP_TOP) != 0
				&& Math.abs((this.x + this.width) - (p1X + p1Width)) <= scale / 2) {
			if ((flag & SNAP_START) != 0 && this.x > p1X) {
				this.width += this.x - p1X;
				this.x = p1X;
			}
			return true;
		} else if ((flag & OVERLAP_ALLOWED) != 0
				&& !(this.x + this.width <= p1X + 0.001f)
				&& !(this.x + 0.001f >= p1X + p1Width))
			return true;
		if ((flag & NEAR_EDGE) != 0
				&& ((Math.abs(this.x - p1X) <= this.scale * 2 / 3) || (Math
						.abs((this.x + this.width) - (p1X + this.width)) <= this.scale * 2 / 3)))
			return true;
		return false;
	}

	/**
	 * Strict intersection with a 0.001 margin: spans 0–10 and 10–20 only touch and do not overlap.
	 */
	public boolean overlaps(com.dorlafen.parser2.TextBlock other) {
		return !(this.x + this.width <= other.x + 0.001f)
				&& !(this.x + 0.001f >= other.x + other.width);
	}

	/**
	 * Returns the first non-null slot whose block overlaps this one or starts right of its end,
	 * otherwise the last index, which is -1 for an empty array.
	 */
	public int findInsertIndex(com.dorlafen.parser2.TextBlock[] list) {
		int capacity = list.length;
		for (int i = 0; i < capacity; i++) {
			com.dorlafen.parser2.TextBlock node = list[i];
			if (node == null)
				continue;
			if (overlaps(node))
				return i;
			if (this.x + this.width < node.x)
				return i;
		}
		return list.length - 1;
	}
}
