/*
 * Connects the XML mapping loader to this package. The static helpers pass one shared instance to
 * NodeLoader.loadMap or loadList, which receive it as the node factory. The instance is built with
 * empty element and attribute name arrays, and createNode yields null for TYPE_DEFAULT and for any
 * other type.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.io.ArchiveNode;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public class WordFactory extends com.valsalia.xml.mapping.NodeFactory {

	protected static final int TYPE_DEFAULT = 0;

	private static WordFactory INSTANCE = new WordFactory();

	protected WordFactory() {

    // Empty arrays rather than null are given to the base fields.
    elementNames = new String[0];
    attributeNames = new String[0];
	}

  @Override
	protected Object createNode(int nodeType, XmlNode dir,
			com.valsalia.xml.mapping.PathStep[] nodePath) throws SQLException {

		Object out = null;
		
		switch (nodeType) {
		  case TYPE_DEFAULT:
			    
			out =null;
			    break;
		}

		return out;
	}

	/**
	 * Loads a map from a directory node along nodePath under rootName, using the given reader
	 * pool.
	 */
	protected static final ObjectHashMap createDocumentElement(int nodeType,
			XmlNode dir, com.valsalia.xml.mapping.PathStep[] nodePath, String rootName,
			XmlReaderPool pool) throws SQLException {

		return com.valsalia.xml.mapping.NodeLoader.loadMap(nodeType, dir, nodePath, rootName, pool,
				INSTANCE);
	}

	/**
	 * Same as createDocumentElement, but reads from an archive file instead of a directory node.
	 */
	protected static final ObjectHashMap createMemberElement(ArchiveNode file,
			int nodeType, com.valsalia.xml.mapping.PathStep[] nodePath, String rootName,
			XmlReaderPool pool) throws SQLException {

		return com.valsalia.xml.mapping.NodeLoader.loadMap(file, nodeType, nodePath, rootName, pool,
				INSTANCE);
	}

	protected static ObjectArrayList createDocumentType(int nodeType,
			XmlNode dir, com.valsalia.xml.mapping.PathStep[] nodePath) throws SQLException {

		return com.valsalia.xml.mapping.NodeLoader.loadList(nodeType, dir, nodePath, INSTANCE);
	}

	/**
	 * Like createDocumentType, but also passes rootName to the loader.
	 */
	protected static ObjectArrayList createDocumentTypeWithName(int nodeType,XmlNode dir,String rootName,
		   com.valsalia.xml.mapping.PathStep[] nodePath) throws SQLException {

		return com.valsalia.xml.mapping.NodeLoader.loadList(nodeType, dir, rootName,nodePath, INSTANCE);
	}
}
