/*
 * Serializes a DOCTYPE declaration: the keyword and name, then the external identifiers and a
 * bracketed internal subset when each is set. It ends with '>' and a call to XmlUtils.writeBuffer
 * with the same context and control string.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;

import java.sql.SQLException;

class DocType implements QueryPrintable {
	/**
	 * A valid XML name
	 */
	java.lang.String doctypeName;

	java.lang.String[] externalIds;

	XmlDeclaration dtdRef;

	com.valsalia.global.ObjectList internalSubset;

	@Override
	public void writeTo(WriteContext context,CharWriter out,String controlString) throws SQLException{
		out.write("<!DOCTYPE");
		out.write( ' ');
		out.write(this.doctypeName);
		if (externalIds != null) {
			XmlUtils.writeExternalId(out, externalIds);
		}
		if (internalSubset != null) {
			out.write( '[');
			XmlUtils.writeValue(context, out, internalSubset,controlString);
			out.write( ']');
		}
		out.write( '>');
		XmlUtils.writeBuffer(context,out,controlString);
	}
}
