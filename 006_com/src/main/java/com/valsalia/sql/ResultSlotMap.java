/*
 * Keeps elements in arrival order, keyed by the id that each one's count() returns. Elements that
 * share an id are grouped into one list in a single row, and reads take the last element of a
 * group. A lazily built index maps ids to row positions. A removal that shifts later rows marks
 * the index stale, so the next lookup rebuilds it.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

class ResultSlotMap {
	private ObjectArrayList rows=new ObjectArrayList();
	private IntIntMap index=new IntIntMap(16);
	/**
	 * True while the index matches the row positions; lookupIndex sets it, and a removal that
	 * shifts rows resets it.
	 */
	private boolean indexed;

	protected int size(){
		return rows.size();
	}

	protected synchronized void clear(){
		rows.clear();
		index.clear();
	}

	protected synchronized int lookupIndex(int id){		
		if(!indexed){
			indexed=true;
			index.clear();
			for(int i=0;i<rows.size();i++){
				Object o=rows.get(i);
				int key;
				if(o instanceof Countable) 
					key=((Countable)o).count();
				else
					key=((Countable)((ObjectArrayList)o).get(0)).count(); 
				index.put(key,i);
			}
		}
		// Callers treat a negative result as meaning the id has no row.
		return index.get(id);
	}

	protected synchronized void add(Countable el,int id) throws SQLException{
		int idx=lookupIndex(id);
		if(idx>=0){ // same id already present: group entries in a list
			Object o=rows.get(idx);
			ObjectArrayList list;
			if(o instanceof ObjectArrayList) list=(ObjectArrayList)o;
			else{
				list=new ObjectArrayList();
				list.add(o);
				rows.set(idx, list);
			}
			list.add(el);
		}else{
			if(indexed) index.put(el.count(),rows.size());
			rows.add(el);
		}
	}

	protected synchronized Countable removeById(int id) throws SQLException{
		if(indexed){
			int pos=index.get(id);
			if(pos>=0){
				Countable v;
				Object o=rows.get(pos);
				if(o instanceof Countable){
					v=(Countable)o;
					rows.removeAt(pos);
					// Removing the last row leaves earlier positions valid, so only its key is
					// dropped. With rows for ids 5, 7 and 9, removing 9 keeps the index, while
					// removing 5 shifts 7 and 9 and forces a rebuild.
					if(rows.size()==pos) index.remove(id);
					else indexed=false;
				}else{
					ObjectArrayList list=(ObjectArrayList)o;
					// Pops the most recent element of the group; the row is removed only when the
					// group becomes empty.
					v=(Countable)list.removeAt(list.size()-1);					
					if(list.size()==0){
						rows.removeAt(pos);
						if(rows.size()==pos) index.remove(id);
						else indexed=false;
					}
				}
				return v;
			}
		}else
			for(int i=0;i<rows.size();i++){
				Object o=rows.get(i);
				Countable v;
				ObjectArrayList list;
				if(o instanceof Countable){
					list=null;
					v=(Countable)o;
				}else{
					list=(ObjectArrayList)o;
					v=(Countable)list.get(list.size()-1);
				}
				
				// Without the index, only the last element of each group is compared with id.
				if(v.count()==id){
					if(list!=null&&list.size()>1)list.removeAt(list.size()-1);
					else rows.removeAt(i);
					return v;
				}
			}
		return null;
	}

	protected synchronized Countable removeFirstMatch(int id) throws SQLException{
		if(indexed){
			int pos=index.get(id);
			if(pos>=0){
				Object o=rows.get(pos),v;
				if(o instanceof Countable){
					v=o;
					rows.removeAt(pos);
					if(rows.size()==pos) index.remove(id);
					else indexed=false;
				}else{
					ObjectArrayList list=(ObjectArrayList)o;
					v=list.removeAt(list.size()-1);
					// Here the whole grouped row is removed, not just its last element.
					rows.removeAt(pos);
					if(rows.size()==pos) index.remove(id);
					else indexed=false;
				}
				return (Countable)v;
			}
		}else{ //search one by one
			for(int i=0;i<rows.size();i++){
				Object o=rows.get(i),v;
				if(o instanceof Countable)v=o; 
				else{
					ObjectArrayList list=(ObjectArrayList)o;
					v=list.get(list.size()-1);
				}
				if(((Countable)v).count()==id){
					rows.removeAt(i);
					return (Countable)v;
				}
			}
		}
		return null;
	}

	protected synchronized Countable get(int i){
		if(i>=0){
			Object o=rows.get(i);
			if(o instanceof Countable)
				return (Countable)o;
			else{
				ObjectArrayList list=(ObjectArrayList)o;
				return (Countable)list.get(list.size()-1);
			}
		}else return null;
	}

	protected synchronized Countable getOrdered(int id){
		return get(lookupIndex(id));
	}
}
