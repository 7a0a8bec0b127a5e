/*
 * Keeps a sorted in-memory list of encoded key bytes and the record ids filed under each, and
 * answers searches against it. Insert, update and delete encode the value with getBytes, then
 * change the list only while the filter is active. Deactivating empties the list. The search
 * method maps each operator opcode to a contiguous range or to single positions in the list, and
 * copies those entries into a fresh RecordList. Every method that touches the list is synchronized
 * on the instance, so changes and searches do not interleave.
 */
package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.parser.ParseNode;

import java.sql.SQLException;

class IndexFilter extends IndexBase
{
	private Object key;
	private SortedKeyList entries;

	/**
	 * The low bit is always set, and either 0x0100 (active) or 0x0080 (inactive) is added, so an
	 * active filter reports 0x0101.
	 */
	public int getFlags()	
	{
		return 0x0001|(active?0x0100:0x0080);
	}

	protected Object getKey()
	{
		return key;
	}

	public byte[] getBytes(Object v,int ordinal,String dbt) throws SQLException
	{
		return toKeyBytes(this,v,ordinal,dbt);
	}

	/**
	 * The list is cleared only on the first call, and nothing in this class sets active back to
	 * true.
	 */
	protected synchronized void deactivate()
	{
		if(active)
		{
			active=false;
			entries.clear();
		}
	}

	protected synchronized void insertRecord(
		Object v,
		int record_id,
		int ordinal,
		String dbt) throws SQLException
	{
		if(active)
			entries.insert(getBytes(v,ordinal,dbt),record_id);
	}

	protected synchronized void updateRecord(
		Object v,
		int record_id,
		int ordinal,
		String dbt,
		int pos) throws SQLException
	{
		if(active)
			entries.update(getBytes(v,ordinal,dbt),record_id,pos);
	}

	protected synchronized void deleteRecord(
		Object v,
		int record_id,
		int ordinal,
		String dbt) throws SQLException
	{
		if(active)
			entries.remove(getBytes(v,ordinal,dbt),record_id);
	}

	protected IndexFilter(Object key_name)
	{
		this.key=key_name;
		this.entries=new SortedKeyList();
	}

	private void appendRange(
		RecordList results,
		int position,
		int length)
	{
		int begin=position;
		int end=begin+length;
		for(int i=begin;i<end;i++)
			MultiRecordEntry.appendRecords(results,(IndexEntry)entries.get(i));
	}

	private void appendRangeValues(
		RecordList results,
		int position,
		int length)
	{
		int begin=position;
		int end=begin+length;
		for(int i=begin;i<end;i++)
			MultiRecordEntry.appendValues(results,(IndexEntry)entries.get(i));
	}

	protected synchronized RecordList search(
		ParseNode op,
		Object[] params,
		int sp) throws SQLException
	{
		int k;
		// This local list shadows the field, so inside search the sorted index is reached only as
		// this.entries.
		RecordList entries=
			new RecordList(5);
		switch(op.opcode)
		{
			case 1031:
			{
				k=this.entries.search(params[0]);
				// A negative result encodes the insertion point as -(point+1), so -3 becomes 2. A
				// hit is moved one past the match, so the range starts strictly after the key.
				if(k<0)
					k=-(k+1);
				else
					k++;
				if(k<this.entries.size())
					appendRange(
						entries,
						k,
						this.entries.size()-k);
				break;
			}
			case 1032:
			{
				k=this.entries.search(params[0]);
				if(k<0)
					k=-(k+1);
				// Here a hit is not advanced, so copying positions 0 to k-1 leaves out the
				// matching entry.
				if(k>0)
					appendRange(
						entries,
						0,
						k);
				break;
			}
			case 1033:
			{
				k=this.entries.search(params[0]);
				if(k<0)
					k=-(k+1);
				if(k<this.entries.size())
					appendRange(
						entries,
						k,
						this.entries.size()-k);
				break;
			}
			case 1034:
			{
				k=this.entries.search(params[0]);
				if(k<0)
					k=-(k+1);
				else
					k++;
				if(k>0)
					appendRange(
						entries,
						0,
						k);
				break;
			}
			case 1035:
			{
				k=this.entries.search(params[0]);
				// A hit splits the list around position k and skips only that entry. A miss copies
				// the whole list.
				if(k>=0)
				{
					if(k>0)
						appendRange(
							entries,
							0,
							k);
					if(k+1<this.entries.size())
						appendRange(
							entries,
							k+1,
							this.entries.size()-k-1);
				}
				else
					appendRange(
						entries,
						0,
						this.entries.size());
				break;
			}
			case 1036:
			case 1037:
			{
				k=this.entries.search(params[0]);
				if(k>=0)
					appendRange(
						entries,
						k,
						1);
				break;
			}
			case 1078:
			{
				k=this.entries.search(params[0]);
				if(k<0)
					k=-(k+1);
				if(k<this.entries.size())
				{
					// The upper bound is searched from k onward, and a hit is included. For
					// example, a low of 2 with the upper key found at 5 gives high 6, which copies
					// positions 2 through 5.
					int high=this.entries.searchFrom(k,params[1]);
					if(high<0)
						high=-(high+1);
					else
						high++;
					if(high>=k)
						appendRange(
							entries,
							k,
							high-k);
				}
				break;
			}
			case 1081:
			{
				int low=0;
				// Each lookup starts where the previous one stopped, so a parameter that sorts
				// before an earlier one is not found. Once an insertion point reaches the end of
				// the list, break leaves the loop.
				for(int i=0;i<params.length;i++)
				{
					k=this.entries.searchFrom(low,params[i]);
					if(k>=0)
					{
						appendRange(
							entries,
							k,
							1);
						low=k+1;
					}
					else
					{
						low=-(k+1);
						if(low>=this.entries.size())
							break;
					}
				}
				break;
			}
			case 1082:
			{
				// This matches the single-entry lookup above but uses appendValues instead of
				// appendRecords.
				k=this.entries.search(params[0]);
				if(k>=0)
					appendRangeValues(
						entries,
						k,
						1);
				break;
			}
			case 1091:
			{
				appendRangeValues(
					entries,
					0,
					this.entries.size());
				break;
			}
			case 1093:
			{
				appendRange(
					entries,
					0,
					this.entries.size());
				break;
			}
			case 1071:
			{
				k=this.entries.search(params[0]);
				if(k<0)
					k=-(k+1);
				// Scans forward from the first candidate. A row with an equal key is copied only
				// if evaluating the operator's operands against its data yields Boolean true.
				for(;k<this.entries.size();k++)
				{
					IndexEntry row=(IndexEntry)this.entries.get(k);
					int cp=row.compareTo(params[0]);
					// stop at the first entry whose key differs from the searched one
					if(cp!=0&&
						cp!=Integer.MAX_VALUE)
						break;
					Object re=ParseNode.evaluate(
						row.data,
						(Object[])op.operands,
						sp,
						null);
					if(re instanceof Boolean&&
						((Boolean)re).booleanValue())
						appendRange(
							entries,
							k,1);
				}
				break;
			}
		}
		return entries;
	}

	protected synchronized int getIntValue(Object v,int ordinal,String dbt) throws SQLException
	{
		// Returns the first record id stored for the key, or the single entry's record when it is
		// non-negative. A miss, an empty id list or a negative record all fall through to 0.
		int k=this.entries.search(getBytes(v,ordinal,dbt));
		IndexEntry row;
		if(k>=0)
		{
			row=(IndexEntry)this.entries.get(k);
			if(row instanceof MultiRecordEntry)
			{
				if(((MultiRecordEntry)row).recordIds.size()>0)
					return ((MultiRecordEntry)row).recordIds.get(0);
			}
			else
			{
				int ri=((SingleRecordEntry)row).record.intValue();
				if(ri>=0)
					return ri;
			}
		}
		return 0;
	}
}
