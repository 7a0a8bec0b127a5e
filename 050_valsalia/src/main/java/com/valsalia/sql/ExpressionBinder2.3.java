package com.valsalia.sql;

import com.valsalia.collection.IntGrouping;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

public final class ExpressionBinder2
{
	private static final int FLAG_FOR = 1;
	private static final int FLAG_BIT_8 = 0x00000008;
	
	
	private static void reorderGroups(CursorStateBase state1, ObjectList conditions, ObjectList plans, int flags) throws SQLException
	{
		// A single field has nothing to reorder, and only BaseCursorState has the cache used
		// further down.
		if(state1.fields.length<=1 || !(state1 instanceof BaseCursorState)) return;

		ByteSource[] origin = state1.fields;
		int[] groupForIndex = new int[origin.length];
		for(int i=0; i<groupForIndex.length; ++i)
		{
			// Lower keys sort earlier, and the added index keeps keys distinct and the original
			// order as tiebreak. A JoinCursor loses 80000; a result set gains one per 1000 rows,
			// so 250000 rows adds 250 and larger sources sort later. Field 2 as a JoinCursor gets
			// 599920002.
			groupForIndex[i] = 600000000 + i;
			if(origin[i] instanceof JoinCursor)groupForIndex[i] -= 80000;
			else if(origin[i] instanceof AbstractResultSet)
			{
				groupForIndex[i] += ((AbstractResultSet)origin[i]).fetchRowCount(false)/1000;
			}
		}

		boolean reorder = false;
		
// phase 1: group relative fields.		
		IndexResolver merged = null;
		for(int i=0; i<plans.size(); ++i)
		{
			PredicatePlan plan = (PredicatePlan)plans.get(i);
			if(plan.slotGroups==null) continue;
			// a leading marker slot is skipped
			int start = plan.slots[0] == -2147483546 ? 1 : 0;
			if(plan.slots[start]<0)continue;
			// A plan on one slot links no two fields, so it is not grouped here.
			if(start==plan.slots.length-1) continue;
			reorder = true;
			// Only operator 35 expressions with two sides, each bound to exactly one slot, are
			// merged.
			if(plan.slots.length - start!=2
				|| plan.values.length!=2
				|| plan.slotGroups[0].length!=1
				|| plan.slotGroups[1].length!=1
				|| !(conditions.get(i) instanceof com.valsalia.expr.Expression)
				|| ((com.valsalia.expr.Expression)conditions.get(i)).operator!=35)continue;

			if(merged==null)merged = new IndexResolver(10, true);
			
			// Each side's text maps to a shared list of plan positions. When the two texts already
			// hold different lists, the first list is folded into the second and every key
			// pointing at it is redirected, so a connected set of texts ends with exactly one
			// list.
			IntList then = (IntList)merged.get(plan.texts[0]);
			IntList that = (IntList)merged.get(plan.texts[1]);
			IntList joined;
			if(then==that)
			{
				joined = then;
				if(then==null)
				{
					joined = new IntList();
					merged.put(plan.texts[0], joined);
					merged.put(plan.texts[1], joined);
				}
			}
			else if(that==null)
			{
				joined = then;
				merged.put(plan.texts[1], joined);
			}
			else
			{
				joined = that;
				merged.put(plan.texts[0], joined);
				if(then!=null)
				{
					joined.addAll(then);
					Object[] keys1 = merged.keys();
					for(int iii=0; iii<keys1.length; ++iii)
					{
						if(merged.get(keys1[iii])==then)merged.put(keys1[iii], joined);
					}
				}
			}
			joined.add(i);
		}
		if(merged!=null)
		{
			for(int i=0; i<plans.size(); ++i)
			{
				PredicatePlan plan = (PredicatePlan)plans.get(i);
				if(plan.slotGroups==null) continue;
				int start = plan.slots[0] == -2147483546 ? 1 : 0;
				if(plan.slots[start]<0)continue;
				if(start!=plan.slots.length-1) continue;
				// Exactly one side must be bound to a field; the other side gives the value to
				// spread.
				if(plan.values.length!=2
					|| plan.slotGroups[0].length!=1
					|| plan.slotGroups[1].length!=1
					|| ((plan.slotGroups[0][0]<0 || plan.slotGroups[1][0]>=0)
							&& (plan.slotGroups[0][0]>=0 || plan.slotGroups[1][0]<0))
					|| !(conditions.get(i) instanceof com.valsalia.expr.Expression)
					|| ((com.valsalia.expr.Expression)conditions.get(i)).operator!=35)continue;
				if(conditions.get(i) instanceof Condition
					&& ((Condition)conditions.get(i)).right instanceof Constant)continue;

				Object field = null;
				IntList posList = null;
				IndexResolver newVars = new IndexResolver(10, true);
				
				// The side with a field gives the text looked up, and the other side becomes the
				// value spread through the list. With X = 5, X = Y and Y = Z listed together, Y's
				// plan gets 5 in place of X, then Y is known, so Z's plan gets 5 in place of Y.
				if(plan.slotGroups[0][0]>=0)
				{
					posList = (IntList)merged.remove(plan.texts[0]);
					if(posList!=null)
					{
						com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(i);
						field = expr.right;
						newVars.put(plan.texts[0], expr);
					}
				}
				else
				{
					posList = (IntList)merged.remove(plan.texts[1]);
					if(posList!=null)
					{
						com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(i);
						field = expr.left;
						newVars.put(plan.texts[1], expr);
					}
				}
				
				if(posList==null)continue;
				for(int iii=0; iii<posList.size(); ++iii)
				{
					int pos = posList.get(iii);
					com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(pos);
					PredicatePlan plan2 = (PredicatePlan)plans.get(pos);
					Object slots1;
					if(newVars.get(plan2.texts[0])!=null)
					{
						slots1 = plan2.texts[1];
						newVars.put(slots1, expr);
						expr.left = field;
					}
					else if(newVars.get(plan2.texts[1])!=null)
					{
						slots1 = plan2.texts[0];
						newVars.put(slots1, expr);
						expr.right = field;
					}
					else continue;
					// The plan is rebuilt because rewriting one side changes its slots, texts and
					// counts.
					plans.set(pos, buildPredicate(state1, conditions.get(pos), collectSlots(conditions, pos, state1, 0), flags));
					posList.removeAt(iii);
					// rescan from the beginning, as new texts have been bound
					iii = -1;
				}
				// An emptied list is removed under every key, since several texts may share it.
				if(posList.size()==0)
				{
					Object[] keys1 = merged.keys();
					for(int ii=0; ii<keys1.length; ++ii)
					{
						if(merged.get(keys1[ii])==posList)merged.remove(keys1[ii]);
					}
				}
			}
		}

		boolean[] visited1 = new boolean[origin.length];
		IntList requiredPosSet = reorder ? new IntList() : null;
		IntList[] groups = reorder ? new IntList[origin.length] : null;
		ObjectList valueComps = merged==null ? null : new ObjectList();
		IntList[] groupIndex1 = null;
		if(merged!=null)
		{
			if(merged.size()>0)
			{
				Object[] keys1 = merged.keys();
				for(int i=0; i<keys1.length; ++i)
				{
					IntList compos = (IntList)merged.get(keys1[i]);
					if(valueComps.indexOf(compos)>=0) continue;
					valueComps.add(compos);
				}
			}
			groupIndex1 = new IntList[valueComps.size()];
			for(int i=0; i<groupIndex1.length; ++i)
			{
				groupIndex1[i] = new IntList();
				IntList compos = (IntList)valueComps.get(i);
				// visited3 limits the -50 bonus to once per field within this group.
				boolean[] visited3 = new boolean[origin.length];
				for(int j=0; j<compos.size(); ++j)
				{
					int iplan = compos.get(j);
					assignGroupIndexes(groupForIndex, visited1, visited3, groups, conditions, plans, iplan);
					requiredPosSet.add(iplan);
					
					PredicatePlan plan = (PredicatePlan)plans.get(iplan);
					for(int k=0; k<plan.slots.length; ++k)
					{
						if(plan.slots[k]>=0 && groupIndex1[i].indexOf(plan.slots[k])<0)
							groupIndex1[i].add(plan.slots[k]);
					}
				}
				
				for(int j=0; j<groupIndex1[i].size(); ++j)
				{
					int slot1 = groupIndex1[i].get(j);
					if(groups[slot1]==null)
						groups[slot1] = new IntList();
					groups[slot1].addAll(groupIndex1[i]);
				}
			}
		}
		
		// Plans already scored in a merged group are skipped so they are not counted twice.
		for(int i=0; i<plans.size(); ++i)
		{
			if(requiredPosSet==null || requiredPosSet.indexOf(i)<0)
				assignGroupIndexes(groupForIndex, visited1, null, groups, conditions, plans, i);
		}
		if(groups!=null)
		{
			// Each pass recomputes the order, lowers every key up to position i by 300, and lowers
			// other members of that field's group by 30, so fields sharing a plan with it move up
			// behind it.
			for(int i=0; i<state1.fields.length-1; ++i)
			{
				applyOrderCost(i, groupForIndex, groups);
			}
		}
		IntGrouping ar2 = new IntGrouping(origin.length);
		for(int i=0; i<groupForIndex.length; ++i)
		{
			ar2.add(groupForIndex[i], i);
		}
		// When all keys are distinct, groupForIndex itself is sorted in place; it is not read by
		// key again after this.
		int[] newIndex = ar2.count()==groupForIndex.length ? groupForIndex : ar2.order();
		BinarySearch.sort(newIndex);
		int[] reverseIndex = new int[origin.length];
		boolean moved = false;
		// reverseIndex maps an old field position to its new one; fields sharing a key keep
		// IntGrouping's order. Keys {600000000, 599920001} give {1,0}. moved stays false when
		// nothing changes, and then no plan, cache or field is touched.
		for(int i=0, k=0; i<newIndex.length; ++i)
		{
			int[] sameGroupFields = ar2.group(newIndex[i]);
			for(int j=0; j<sameGroupFields.length; ++j)
			{
				if(sameGroupFields[j]!=k) moved = true;
					
				reverseIndex[sameGroupFields[j]] = k++;
			}
		}

		BaseCursorState baseCursor = (BaseCursorState)state1;
		
		if(moved)
		{
			if(valueComps!=null)
			{
				for(int m=0; m<groupIndex1.length; ++m)
				{
					// newSlot is the group member placed earliest under the new order.
					int newSlot = -1;
					for(int i=0; i<groupIndex1[m].size(); ++i)
					{
						if(newSlot<0 || reverseIndex[newSlot]>reverseIndex[groupIndex1[m].get(i)])
							newSlot = groupIndex1[m].get(i);
					}
					
					IntList posSet = (IntList)valueComps.get(m);
					Object abandoned = null;
					for(int i=0; i<posSet.size(); ++i)
					{
						int planPos = posSet.get(i);
						PredicatePlan plan = (PredicatePlan)plans.get(planPos);
						if(BinarySearch.search(plan.slots, newSlot) > 0) 
						{
							com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(planPos);
							if(plan.slotGroups[0][0] == newSlot) abandoned = expr.left;
							else abandoned = expr.right;
								
							for(int j=0; j<plan.slots.length; ++j)
							{
								if(plan.slots[j]>=0) groupIndex1[m].removeValue(plan.slots[j]);
							}
							posSet.removeAt(i--);
						}						
					}
					
					if(abandoned!=null)
					{
						for(int i=0; i<posSet.size(); ++i)
						{
							int planPos = posSet.get(i);
							PredicatePlan plan = (PredicatePlan)plans.get(planPos);
							com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(planPos);
							if(groupIndex1[m].contains(plan.slotGroups[0][0]) 
								&& groupIndex1[m].contains(plan.slotGroups[1][0])) continue;
							if(groupIndex1[m].contains(plan.slotGroups[1][0])) 
							{
								expr.left = abandoned;
								groupIndex1[m].removeValue(plan.slotGroups[1][0]);
							}
							else 
							{
								expr.right = abandoned;
								groupIndex1[m].removeValue(plan.slotGroups[0][0]);
							}
							
							plans.set(planPos, buildPredicate(state1, conditions.get(planPos), collectSlots(conditions, planPos, state1, 0), flags));
							posSet.removeAt(i);
							i = -1;
						}						
					}				
				}
				
			}


			// Slots are renumbered and sorted again because later code reads the last slot as the
			// maximum group and the one before it as the previous group.
			for(int i=0; i<plans.size(); ++i)
			{
				PredicatePlan plan = (PredicatePlan)plans.get(i);
				BinarySearch.remap(plan.slots, 0, plan.slots.length, reverseIndex);
				BinarySearch.sort(plan.slots);
				BinarySearch.remap(plan.slotGroups, reverseIndex);
				BinarySearch.sort(plan.slotGroups);
			}
			baseCursor.cache.reorder(reverseIndex);
				
			// A temporary array is needed because reverseIndex is a permutation, and writing in
			// place would overwrite fields not yet moved. Copying back keeps the same array object
			// that origin refers to.
			ByteSource[] newOrder = new ByteSource[origin.length];
			for(int i=0; i<origin.length; ++i)
			{
				newOrder[reverseIndex[i]] = baseCursor.fields[i];
			}
			for(int i=0; i<origin.length; ++i)
			{
				baseCursor.fields[i] = newOrder[i];
			}
		}
	}
	
	private static void assignGroupIndexes(int[] groupForIndex, boolean[] visited2, boolean[] visited1, IntList[] groups, ObjectList pconds, ObjectList plans, int nplan)
	{
		PredicatePlan plan = (PredicatePlan)plans.get(nplan);
		if(plan.slotGroups == null)return;
		
		int plan1I = plan.slots[0] == -2147483546 ? 1 : 0;
		if(plan.slots[plan1I]<0)
			return;

		if(plan1I==plan.slots.length-1)
		{
			if(plan.slotGroups.length == 2)
			{ 
				int copiedSlot = plan.slots[plan1I];
				if(BinarySearch.search(plan.slotGroups[0], copiedSlot)>=0 && BinarySearch.search(plan.slotGroups[1], copiedSlot)>=0)
				{
					// Both sides reference the same single slot, so only a small bonus applies.
					groupForIndex[copiedSlot] -= 100;
					return;
				}
			}
			
			int i = plan.slots[plan1I];
			groupForIndex[i] -= 200;
			
			for(int j=0; j<plan.texts.length; ++j)
			{
				if(plan.counts[j]<=0) continue;
				// The reduction depends on the operator and the count. Operator 36 with count 3
				// gives 9000+3000; with the 200 above, the key drops by 12200. Only the first side
				// with a positive count is used.
				int index = 10000;
				if(pconds.get(nplan) instanceof com.valsalia.expr.Expression)
				{
					com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)pconds.get(nplan);
					switch(expr1.operator)
					{
					case 28:
					case 35:
						break;
					case 36:
						index = 9000;break;
					case 38:
						index = 8000;break;
					default:
						index = 5000;
					}
				}
				switch(plan.counts[j])
				{
				case 2:index += 4000;break;
				case 3:index += 3000;break;
				case 4:index += 2000;break;
				}
				groupForIndex[i] -= index;
				if(!visited2[i])
				{
					// The 200000000 is added at most once per field across all plans.
					groupForIndex[i] += 200000000;
					visited2[i] = true;
				}
				return;
			}
			return;
		}
		
		for(int i=plan1I; i<plan.slots.length; ++i)
		{
			int i2 = plan.slots[i];
			
			if(visited1==null)
			{
				groups[i2] = groups[i2]==null ? new IntList() : groups[i2];
				groups[i2].addRange(0, plan.slots, plan1I, plan.slots.length-plan1I);
			}
		}
		
		for(int i=0; i<plan.counts.length; ++i)
		{
			int index = 0;
			// A leading marker in the slot group is skipped the same way as in slots.
			int gi = plan.slotGroups[i][index] == -2147483546 ? 1 : 0;
			if(plan.counts[i]>0)
			{
				int j = plan.slotGroups[i][gi];
				if(visited1==null || !visited1[j])
				{
					groupForIndex[j] -= 50;
					if(visited1!=null) visited1[j] = true;
				}
				if(!visited2[j])
				{
					groupForIndex[j] += 200000000;
					visited2[j] = true;
				}
			}
		}
	}
	
	private static final void applyOrderCost(int changedOrder, int[] groupForIndex, IntList[] groups)
	{
		IntGrouping ar2 = new IntGrouping(groupForIndex.length);
		for(int i=0; i<groupForIndex.length; ++i)
		{
			ar2.add(groupForIndex[i], i);
		}
		int[] newIndex = ar2.order();
		BinarySearch.sort(newIndex);
		for(int i=0, k=0; i<newIndex.length; ++i)
		{
			int[] sameGroupFields = ar2.group(newIndex[i]);
			for(int j=0; j<sameGroupFields.length; ++j, ++k)
			{
				groupForIndex[sameGroupFields[j]] -= 300;
				if(k==changedOrder)
				{
					IntList subgroup = groups[sameGroupFields[j]];
					if(subgroup!=null)
					{
						for(int iii=0; iii<subgroup.size(); ++iii)
						{
							if(sameGroupFields[j]!=subgroup.get(iii))
								groupForIndex[subgroup.get(iii)] -= 30;
						}
					}
					return;
				}
			}
		}
	}

	
	private static PredicatePlan buildPredicate(CursorStateBase state1, Object pcond, int[] s, int flags) throws SQLException
	{
		PredicatePlan plan = new PredicatePlan();
		
		int operator;
		plan.slots = s;
		boolean evalFor = false;
		if(pcond instanceof com.valsalia.expr.Expression)
		{
			com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)pcond;
			if(!isEvaluableNode(expr1, state1))
			{
				// A plan that cannot be evaluated keeps only its slots; slotGroups stays null, and
				// callers skip such plans.
				return plan;
			}
			plan.values = new Object[]{expr1.left, expr1.right};
			operator = expr1.operator;
			evalFor = plan.slots[0] == -2147483546;
		}
		else
		{
			plan.values = new Object[]{pcond};
			operator = 35;
		}

		plan.slotGroups = new int[plan.values.length][];
		plan.texts = new String[plan.values.length];
		plan.counts = new int[plan.values.length];
		
		for(int i=0; i<plan.values.length; ++i)
		{
			plan.slotGroups[i] = collectSlots(plan.values, i, state1, 0);
		}
		
		// Texts and counts are filled only when there is a single value or the two sides end at
		// different slots; otherwise counts stay 0.
		if(plan.slotGroups.length!=2 
			|| plan.slotGroups[0][plan.slotGroups[0].length-1] != plan.slotGroups[1][plan.slotGroups[1].length-1])
		{
			for(int i=0; i<plan.values.length; ++i)
			{
				int col = lastSlot(plan.slotGroups[i]);
				if(col<0 || col>=state1.fields.length) continue;
				String alias_ = state1.fields[col].getAlias();
				
				// the text is built without the field's alias
				if(alias_!=null) state1.fields[col].setAlias(null);
				plan.texts[i] = ExpressionUtil.appendSql(new StringBuffer(), plan.values[i]).toString();
				if(alias_!=null) state1.fields[col].setAlias(alias_);

				ExecutionContext engine = state1.request.context;
				// Extra arguments are passed when flags are set, the marker is present, or
				// engine.limit exceeds 60000.
				plan.counts[i] = state1.fields[col].estimateCost(operator, 
					plan.texts[i], flags==0 && !evalFor && engine.limit <= 60000 ? (Object[])null : new Object[]{plan.values[i], engine});		
			}
		}
		return plan;
	}
	
	private static boolean classifyPredicates(CursorStateBase state1, ObjectList conditions, IntList constantIndexes, IntList[][] plus, IntList[][] minus, boolean extraFilters, int flags) throws SQLException
	{
		if(state1.fields.length>1)
			flags |= FLAG_FOR;
		boolean hasFilter = false;

		ObjectList plans = new ObjectList(conditions.size());
		for(int i=0; i<conditions.size(); ++i)
		{
			plans.add(buildPredicate(state1, conditions.get(i), collectSlots(conditions, i, state1, 0), flags));
		}
		
		for(int i=0; i<state1.fields.length; ++i)
		{
			state1.fields[i].applyCost(i, conditions, plans, flags, state1.request.context.emptyMode);
		}
		
		// Reordering must run before plus and minus are filled, because it renumbers slots.
		if(extraFilters) reorderGroups(state1, conditions, plans, flags);
		
		for(int i=0; i<state1.fields.length; ++i)
		{
			plus[i] = IntList.createMany(state1.fields.length, plans.size());
			minus[i] = IntList.createMany(state1.fields.length, plans.size());
		}
		for(int i=0; i<plans.size(); ++i)
		{
			boolean outer = false;
			
			PredicatePlan plan = (PredicatePlan)plans.get(i);
			int start = 0;
			if(plan.slots[0] == -2147483546)
			{
				hasFilter = true;
				start = 1;
			}
			if(plan.slots[start] == -2147483544)
			{
				plan.slots[start] = 0;
			}
			else if(plan.slots[start] == -2147483543)
			{
				if(state1.fields.length == 1)
					plan.slots[start] = state1.fields.length-1;
				else
					plan.slots = new int[]{state1.fields.length-2, state1.fields.length-1};
			}
			
			// Plans with this slot go to constantIndexes and into neither plus nor minus.
			if(plan.slots[start]==-2147483545)
			{
				constantIndexes.add(i);
				continue;
			}
			// Slots {1,4} give minGroup 2 and maxGroup 4; a single slot gives minGroup 0.
			int maxGroup = plan.slots[plan.slots.length-1];
			int minGroup = 0;
			if(plan.slots.length-1>start)
			{
				minGroup = plan.slots[plan.slots.length-2]+1;
			}

			if(plan.slotGroups!=null)
			{
				if(plan.counts.length==1)
				{
					if(plan.counts[0]>0)
					{
						outer = true;
						if(plan.values[0] instanceof Condition)
						{
							conditions.set(i, plan.values[0]);
						}
						else
							conditions.set(i, new Condition(0, 35, plan.values[0], Boolean.TRUE, plan.texts[0], flags));
					}
				}
				else
				{
					com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)conditions.get(i);
					if(plan.slotGroups[0][plan.slotGroups[0].length-1] != plan.slotGroups[1][plan.slotGroups[1].length-1])
					{
						if(plan.counts[0]>0 && plan.slotGroups[0][plan.slotGroups[0].length-1] ==maxGroup)
						{
							outer = true;
							if(expr1 instanceof Condition)
							{
								conditions.set(i, expr1);
							}
							else
								conditions.set(i, new Condition(0, expr1.operator, expr1.left, expr1.right, plan.texts[0], flags));
						}
						else if(plan.counts[1]>0 && plan.slotGroups[1][plan.slotGroups[1].length-1] ==maxGroup)
						{
							outer = true;
							// The expression is inverted before wrapping so the Condition pairs
							// with texts[1].
							expr1.invert();
							conditions.set(i, new Condition(0, expr1.operator, expr1.left, expr1.right, plan.texts[1], flags));
						}
					}
				}
			}
			(outer ? minus: plus)[minGroup][maxGroup].add(i);
		}
		return hasFilter;
	}
	
	protected static ValueChecker buildPlan(ObjectList conditions, CursorStateBase state1, boolean indexOnly, int flags) throws SQLException
	{
		int relatedGroups = state1.fields.length;

		ValueChecker result = new ValueChecker();
		result.keyIndexes = new int[relatedGroups][relatedGroups][];
		result.columnIndexes = new int[relatedGroups][relatedGroups][];
		
		// With no conditions, the result keeps empty index arrays.
		if(conditions==null || conditions.size()==0) return result;
		if(conditions.size()==1 && (conditions.get(0) instanceof Boolean))
		{
			boolean constant = (Boolean)conditions.get(0);
			// A single Boolean condition closes the plan when false.
			result.closed = !constant;
		}
		else
		{
			IntList constantIndexes = new IntList(conditions.size());
			IntList[][] plus = new IntList[relatedGroups][];
			IntList[][] minus = new IntList[relatedGroups][];
			result.nullable = classifyPredicates(state1, conditions, constantIndexes, plus, minus, indexOnly, flags);
			
			for(int i=1; i<relatedGroups; ++i)// start from the second field
			{
				if(plus[0][i]==null) continue;
				IntList posList = plus[0][i];
				// The loop walks backward because removeAt shifts later entries.
				for(int j=posList.size()-1; j>=0; --j)
				{
					int poss = posList.get(j);
					Object pcond = conditions.get(poss);
					if(!(pcond instanceof com.valsalia.expr.Expression) || !isEvaluableNode((com.valsalia.expr.Expression)pcond, state1))
					{
						posList.removeAt(j);
						if(plus[i][i]==null) plus[i][i] = new IntList(5);
						plus[i][i].add(poss);
					}
				}
			}
			
			result.values = conditions.toArray();
			if(constantIndexes.size()>0)	result.indexes = constantIndexes.toArray();
			for(int i=0; i<relatedGroups; ++i)
			{
				result.keyIndexes[i] = IntList.toIntArrays(plus[i]);
				result.columnIndexes[i] = IntList.toIntArrays(minus[i]);
			}
		}

		return result;
	}
	
	private static void applyRange(ScrollableCursor[][] out, int startIndex, ValueChecker plan, ByteSource[] cursors, int[] groupOrder, int emptyMode, ExecutionContext engine) throws SQLException
	{
		// startIndex must be below groupOrder.length, since it is read before the loop.
		int prevColumn = startIndex<=0 ? -1 : groupOrder[startIndex-1];
		int nextColumn = groupOrder[startIndex];
		int i;
		for(i=startIndex; i<groupOrder.length; ++i)
		{
			fillColumnRange(out, groupOrder[i], plan, cursors, prevColumn, nextColumn, emptyMode, engine);
		}
	}
	
}
