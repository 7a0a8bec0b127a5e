/*
 * Plain holder of one catalog object's ids, page number, type code, names and properties.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionInfo;

class CatalogEntry {
	String path;
	int ownerId;
	int objectId;
	int pageNumber;
	int typeCode;
	int size;
	String ownerName;
	String name;
	String kind; 
	String parent;
	ConnectionInfo properties; 
}
