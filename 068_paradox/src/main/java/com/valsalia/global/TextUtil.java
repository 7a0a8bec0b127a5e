package com.valsalia.global;

public final class TextUtil {
	private TextUtil() {
	}

	public static String toText(byte[] data, String charset) {
		return StringCodec.decode(data, charset);
	}
}
