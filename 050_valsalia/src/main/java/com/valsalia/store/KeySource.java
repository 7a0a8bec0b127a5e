package com.valsalia.store;

/** What gives the record key a source moves to (ResultImpl.addRow). */
public interface KeySource {
	int getKey();
}
