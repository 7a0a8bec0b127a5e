/*
 * Holds a value that can be moved out through a ValueLoader and fetched back when needed. The
 * first release writes the value with appendObject and keeps the returned key, and later releases
 * just drop the value. getTarget reads the value back by that key and marks it present again.
 * Serialization always writes the current target, reloading it first.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.collect.TypeConverter;

class LazyValue implements Cacheable,Serializable {
	private transient ValueLoader loader;
	private transient long storeKey=-1;
	private transient Object value;
	private transient boolean loaded;
	protected LazyValue(final Object value,final ValueLoader loader) {
		this.value=value;
		this.loader=loader;
	}
	/**
	 * Checks loaded outside the lock, then again inside it. If appendObject fails, the value stays
	 * in memory and the error is only printed.
	 */
	public void release() {
		if(loaded) return;
		synchronized(this) {
			if(loaded) return;
			if(storeKey<0) {
				try {
					storeKey=loader.appendObject(value);
					loaded=true;
					value=null;
				} catch (SQLException e) {
					System.out.println(e);
				}
			}else {
				loaded=true;
				value=null;
			}
		}
	}

	/**
	 * A non-null value is returned without locking. Otherwise the value is read back only when
	 * loaded is set, and a failed read returns null.
	 */
	public Object getTarget() {
		Object retVal=value;
		if(retVal==null) {
			synchronized(this) {
				retVal=value;
				if(loaded) {
					try {
						retVal=value=loader.readObjectAtOffset(storeKey);
						loaded=false;
					} catch (SQLException e) {
						System.out.println(e);
					}
				}
			}
		}
		return retVal;
	}
	private synchronized void writeValue(ObjectOutputStream out) throws IOException {
		getTarget();
	    out.writeObject(value);
	  }
	private synchronized void readValue(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    value = in.readObject();
	  }
	private void writeObject(ObjectOutputStream out) throws IOException {
		writeValue(out);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		readValue(in);
	}
	/**
	 * A value that was moved out is reloaded for the comparison and moved out again afterwards.
	 */
	public boolean equals(Object other) {
		if(this==other) return true;
		if(loaded)
			try{
				return TypeConverter.valuesEqual(getTarget(),other);
			}finally {
				release();
			}
		else
			return TypeConverter.valuesEqual(value,other);
	}
}
