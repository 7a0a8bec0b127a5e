/*
 * ValueWrapper that carries a long key: getValue boxes it, getLength returns it raw, and two
 * LongKeys are equal when their keys match.
 */
package com.valsalia.sql;

public class LongKey extends ValueWrapper {
	public long key=0;
	@Override
	public Object getValue() {
		return com.dorlafen.global.ValueConverter.newLong(key);
	}
	
	public long getLength(){
		return key;
	}
	
	public LongKey(long key,Object all,Object sub){
		super(all,sub);
		this.key=key;
	}
	
	public boolean equals(Object target){
		if(target instanceof LongKey)
		return this.key==((LongKey)target).key;
		else return super.equals(target);
	}
}
