package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes its own text, in charset where it holds bytes.
 */
public interface Renderable {
	void appendTo(RenderContext context, TextWriter out, String charset) throws SQLException;
}
