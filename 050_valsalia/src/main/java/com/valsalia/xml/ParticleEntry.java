/*
 * Pairs an int index with an ObjectList, both stored as given at construction.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ParticleEntry{
	protected int index;
	protected ObjectList value;
	protected ParticleEntry(int i, ObjectList e){
		this.index = i;
		this.value = e;
	}
}
