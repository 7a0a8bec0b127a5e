/*
 * Value key made of a path, an offset and a mode. ofPositive keeps the offset with mode 0,
 * ofNegative negates it with mode -1, and isZero and isNegative test only the mode.
 */
package com.valsalia.sql;

public class FileOffset {
	int mode = 0, offset = 0;
	String path = null;
	Object tag = null;
	/** Key expression of the index an expression-key match found. */
	String label = null;

	public boolean isZero() {
		return mode == 0;
	}

	public boolean isNegative() {
		return mode < 0;
	}

	public static FileOffset ofNegative(String path,int offset2) {
		return new FileOffset(path,-offset2,-1);
	}

	public static FileOffset ofPositive(String path,int offset2) {
		return new FileOffset(path,offset2,0);
	}
	
	public FileOffset(String path,int offset,int mode) {
		this.path=path;
		this.offset=offset;
		this.mode=mode;
	}

	public int hashCode() {
		// The path is left out of the hash; ofNegative("a", 5) hashes to -5 * 1000 - 1 = -5001.
		return offset * 1000 + mode;
	}

	public boolean equals(Object o) {
		if (o instanceof FileOffset) {
			FileOffset ofs = (FileOffset) o;
			return path.equals(ofs.path)&& offset == ofs.offset && mode == ofs.mode;
		} else
			return false;
	}
}
