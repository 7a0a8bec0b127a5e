package com.valsalia.sql;

/**
 * A resource that a ResourceHolder lets go of, with the close type it is released with (-1 when
 * its holder is collected).
 */
interface ResourceHandle {
	void release(int closeType);
}
