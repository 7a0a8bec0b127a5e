/*
 * Tracks a table scan's outstanding filtering results and the index keys found ready. When the
 * last pending result is submitted, the session releases itself from its owner. Ready keys are
 * kept once per kind, and only for kinds from 1 up to the maximum row id fetched at construction.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ScanSession{

	private AbstractTable2 owner;

	protected int maxRowId;

	private com.valsalia.global.DoublyLinkedList pending=new com.valsalia.global.DoublyLinkedList();

	protected com.valsalia.global.ObjectArrayList ready=new com.valsalia.global.ObjectArrayList();

	protected com.valsalia.global.HashTable readyById=new com.valsalia.global.HashTable();

	public ScanSession(AbstractTable2 w) throws SQLException{
		owner=w;
		maxRowId=w.resolveIndex(true,3000);
	}

	protected int getMaxRowId(){
		return maxRowId;
	}

	protected void addPending(FilteringResult ir){
		pending.add(ir);
	}

	protected void submit(FilteringResult ir){
		synchronized(pending){
			pending.remove(ir);
			if(pending.size()==0) owner.release(this);
		}
	}

	protected boolean isReadyEmpty(){
		synchronized(ready){
			return ready.size()==0;
		}
	}

	protected void addReady(IndexKey ik){
		synchronized(ready){
			if(ik.kind<=maxRowId && ik.kind>0){
				if(readyById.get(ik.kind)==null){
					ready.add(ik);
					readyById.put(ik.kind,ik);
				}
			}
		}
	}
}
