package com.valsalia.xml;

import com.valsalia.global.StatementHandler;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;
import java.sql.SQLException;

public class AmpEntityRef extends EntityRef implements StatementHandler{
	public AmpEntityRef(String name){
		super(name);
	}
	/**
	 * Writes "&name;" followed by the children, so the name "lt" gives "&lt;". A null name writes
	 * nothing, not even the children.
	 */
	public void handle(XmlTextSink statement,TextBuffer buffer,String path) throws SQLException{
		if(text!=null){
			buffer.appendString("&");
			buffer.appendString(text);
			buffer.appendString(";");
			XmlUtils.writeChildren(statement,buffer,path);
		}
	}
}
