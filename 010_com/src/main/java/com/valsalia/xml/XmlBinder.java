package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Takes the child elements an element's walk selects, with the depth of the walk and the
 * caller's parameter.
 */
public interface XmlBinder
{
	void bind(int depth, XmlElement element, Object param) throws SQLException;
}
