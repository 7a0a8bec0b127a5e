/*
 * Holds a labelled major.minor version, masking each byte with 0xff so that -1 becomes 255.
 */
package com.dorlafen.global;

class Version
{
	int major;
	int minor;
	String label;
	
	public Version(byte major, byte minor, String label)
	{
        super();
        this.major = major&0xff;
        this.minor = minor&0xff;
        this.label = label;
    }
}
