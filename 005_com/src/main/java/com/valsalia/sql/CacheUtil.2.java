package com.valsalia.sql;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntHashMap2;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueList;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.data.CellValue;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.UnaryOperation;

/**
 * Helpers that turn WHERE, SELECT and GROUP BY expressions into per-table lookup plans and fill
 * row cursors from them. Table positions are indexes into the holder's or state's table array, in
 * join order.
 */
public final class CacheUtil
{
	/**
	 * Classifies each condition by the table positions it refers to and
	 * records its index in {@code firstMaps[lowest][table]} or, when a table
	 * can evaluate it by itself, rewrites it into a table-bound expression and
	 * records it in {@code secondMaps[lowest][table]}. Constant conditions go
	 * to {@code unresolved}. Returns whether any condition is marked as outer.
	 */
	private static boolean planConditions( CacheHolder holder, ObjectList conditions, ObjectList targets, IntList unresolved, IntRowList rowList, IntList[][] firstMaps, IntList[][] secondMaps, boolean reorder, int flags) throws SQLException
	{
		// Reordering must happen before binding, because bindPredicate receives each condition's
		// index, and every map built below stores those same indexes.
		if( reorder )
		{
			reorderPredicates( holder, conditions, targets, flags );
		}
		int count = holder.entries.length;
		for( int i1 = 0 ; i1 < count ; i1++ )
		{
			holder.entries[i1].bindPredicate( i1, conditions, targets, flags );
		}
		for( int i1 = 0 ; i1 < count ; i1++ )
		{
			firstMaps[i1] = IntList.createArray( count, targets.size() );
			secondMaps[i1] = IntList.createArray( count, targets.size() );
		}
		boolean hasOuter = false;
		for( int i1 = 0 ; i1 < targets.size() ; i1++ )
		{
			int resolved = 0;
			ColumnArrays entry = (ColumnArrays) targets.get( i1 );
			int start = 0;
			// A leading -2147483546 marks the entry as outer. The real positions then start at
			// index 1.
			if( entry.lengths[0] == -2147483546 )
			{
				hasOuter = true;
				start = 1;
			}
			if( entry.lengths[start] == -2147483544 )
			{
				entry.lengths[start] = 0;
			}
			else if( entry.lengths[start] == -2147483543 )
			{
				// -2147483543 is rewritten to the last table, or to the last two tables when there
				// are several. With three tables the array becomes {1, 2}.
				if( count == 1 )
					entry.lengths[start] = count - 1;
				else
					entry.lengths = new int[]{count - 2, count - 1};
			}
			if( entry.lengths[start] == -2147483545 )
				unresolved.add( i1 );
			else
			{
				// The last position is the table the condition is stored under. lowest is one past
				// the position before it. For positions {0, 2}, the index goes to map [1][2].
				int table = entry.lengths[entry.lengths.length - 1];
				int lowest = 0;
				if( entry.lengths.length - 1 > start )
					lowest = entry.lengths[entry.lengths.length - 2] + 1;
				else if( holder.entries[table] instanceof MetaDataResultSet && entry.indexes != null && entry.values.length == 2 && entry.indexes[0][entry.indexes[0].length - 1] != entry.indexes[1][entry.indexes[1].length - 1] && ( (MetaDataResultSet) holder.entries[table] ).acceptMetaRow( (ExprNode) conditions.get( i1 ) ) )
					continue;
				if( entry.indexes != null )
				{
					if( entry.types.length == 1 )
					{
						// Types with bit 0x80 set bind to the table only under the extra tests
						// here. With delayedCloseMillis of 2500 or more, that needs the table to
						// have no Condition yet.
						if( entry.types[0] > 0 && ( entry.types[0] & 0x80 ) == 0 || ( entry.types[0] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.database.getStorageConfig().delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) )
						{
							resolved = 1;
							if( entry.values[0] instanceof Condition )
								conditions.insert( i1, entry.values[0] );
							else
								conditions.insert( i1, createExpression( holder.entries[entry.indexes[0][entry.indexes[0].length - 1]], 1036, entry.values[0], Boolean.TRUE, entry.names[0], ExpressionOps.toLiteralString( entry.values[0] ), flags ) );
						}
					}
					else
					{
						ExprNode expr = (ExprNode) conditions.get( i1 );
						if( entry.indexes[0][entry.indexes[0].length - 1] != entry.indexes[1][entry.indexes[1].length - 1] )
						{
							if( ( ( entry.types[0] > 0 && ( entry.types[0] & 0x80 ) == 0 ) || ( entry.types[0] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.database.getStorageConfig().delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) ) && entry.indexes[0][entry.indexes[0].length - 1] == table )
							{
								resolved = 1;
								if( expr instanceof Condition )
									conditions.insert( i1, expr );
								else
								{
									// LazyCell operands are unwrapped so the built expression
									// holds the targets themselves.
									Object left = expr.left;
									if( left instanceof LazyCell )
										left = ( (LazyCell) left ).getTarget();
									Object right = expr.right;
									if( right instanceof LazyCell )
										right = ( (LazyCell) right ).getTarget();
									conditions.insert( i1, createExpression( holder.entries[entry.indexes[0][entry.indexes[0].length - 1]], expr.opCode, left, right, entry.names[0], ExpressionOps.toLiteralString( entry.values[0] ), flags ) );
								}
							}
							else if( ( ( entry.types[1] > 0 && ( entry.types[1] & 0x80 ) == 0 ) || ( entry.types[1] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.database.getStorageConfig().delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) ) && entry.indexes[1][entry.indexes[1].length - 1] == table )
							{
								resolved = 1;
								// Both operands are read after reversal. The expression is then
								// built against the second operand's table and uses names[1] and
								// values[1].
								expr.reverse();
								Object left = expr.left;
								if( left instanceof LazyCell )
									left = ( (LazyCell) left ).getTarget();
								Object right = expr.right;
								if( right instanceof LazyCell )
									right = ( (LazyCell) right ).getTarget();
								conditions.insert( i1, createExpression( holder.entries[entry.indexes[1][entry.indexes[1].length - 1]], expr.opCode, left, right, entry.names[1], ExpressionOps.toLiteralString( entry.values[1] ), flags ) );
							}
							else if( hasOuter && table == lowest && entry.indexes[0][entry.indexes[0].length - 1] == table && entry.indexes[0][0] == -2147483546 )
							{
								// Outer conditions on the lowest table are kept as table/condition
								// pairs. They are left out of both maps.
								rowList.addPair( table, i1 );
								continue;
							}
						}
					}
				}
				// secondMaps holds conditions the table can look up itself. firstMaps holds
				// conditions that must be checked row by row.
				if( resolved != 0 )
					secondMaps[lowest][table].add( i1 );
				else
					firstMaps[lowest][table].add( i1 );
			}
		}
		return hasOuter;
	}

	/**
	 * Relies on conditions and targets being parallel lists, so index i1 means the same condition
	 * in both.
	 */
	private static final boolean hasConstantAt( ObjectList conditions, ObjectList targets, int table )
	{
		for( int i1 = 0 ; i1 < targets.size() ; i1++ )
		{
			if( conditions.get( i1 ) instanceof Condition )
			{
				ColumnArrays entry = (ColumnArrays) targets.get( i1 );
				if( entry.lengths[entry.lengths.length - 1] == table )
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds a function condition over a derived table and, when the table
	 * accepts it, appends the condition and its entry to the given lists.
	 */
	private static void addDerivedEntry( ObjectList conditions, ObjectList targets, AbstractQueryResult result, int table, StorageConfig config ) throws SQLException
	{
		// The condition is kept only if doUpdate reports a positive count. That count becomes the
		// entry's type.
		com.valsalia.value.FunctionCall call = new com.valsalia.value.FunctionCall( 74, null );
		call.setSubquery( result );
		UnaryOperation op = new UnaryOperation( 1041, call );
		String name = NameBuilder.buildColumnName( result, op );
		int count = result.doUpdate( op.operatorCode, name, new Object[]{op, config} );
		if( count > 0 )
		{
			ColumnArrays entry = new ColumnArrays();
			entry.lengths = new int[]{table};
			entry.values = new Object[]{op};
			entry.indexes = new int[][]{{table}};
			entry.names = new String[]{name};
			entry.types = new int[]{count};
			conditions.add( op );
			targets.add( entry );
		}
	}

	/**
	 * Builds the {@code ConstraintState} for a statement: derives an entry for
	 * each condition, adds conditions for derived tables that no condition
	 * refers to, and stores for each pair of table positions the indexes of
	 * the conditions to evaluate there.
	 */
	protected static ConstraintState buildPlan( ObjectList conditions, CacheHolder holder, boolean reorder, int flags ) throws SQLException
	{
		int count = holder.entries.length;
		StorageConfig config = holder.owner.storage;
		int[] counts = null;
		// Reference counts are kept only for writable storage in mode 2 with delayedCloseMillis of
		// 2500 or more. Otherwise no derived-table conditions are added.
		if( config.mode == 2 && !config.readOnly && config.delayedCloseMillis >= 2500 )
			counts = new int[count];
		// Bit 1 of flags marks a statement over more than one table.
		if( holder.entries.length > 1 )
			flags |= 1;
		ObjectList targets = null;
		if( conditions != null )
		{
			targets = new ObjectList( conditions.size() );
			for( int i1 = 0 ; i1 < conditions.size() ; i1++ )
			{
				ColumnArrays entry = buildNodeInfo( holder, conditions.get( i1 ), collectRefIndexes( conditions, i1, holder, 16 ), flags );
				targets.add( entry );
				if( counts != null && entry.types != null )
				{
					for( int i2 = 0 ; i2 < entry.types.length ; i2++ )
					{
						if( entry.types[i2] > 0 )
						{
							for( int i3 = 0 ; i3 < entry.indexes[i2].length ; i3++ )
							{
								int i4 = entry.indexes[i2][i3];
								// Negative marker positions and out-of-range values are not
								// counted.
								if( i4 >= 0 && i4 < count )
									counts[i4]++;
							}
						}
					}
				}
			}
		}
		if( counts != null )
		{
			for( int i1 = 0 ; i1 < holder.entries.length ; i1++ )
			{
				if( counts[i1] == 0 && holder.entries[i1] instanceof AbstractQueryResult )
				{
					if( conditions == null )
					{
						conditions = new ObjectList();
						targets = new ObjectList();
					}
					addDerivedEntry( conditions, targets, (AbstractQueryResult) holder.entries[i1], i1, config );
				}
			}
		}
		ConstraintState state = new ConstraintState();
		state.secondaryMap = new int[count][count][];
		state.primaryMap = new int[count][count][];
		if( conditions == null || conditions.size() == 0 )
		{
		}
		else if( conditions.size() == 1 && conditions.get( 0 ) instanceof Boolean )
		{
			// A single constant condition sets resolved only when it is FALSE. An empty or TRUE
			// condition list leaves the maps empty.
			state.resolved = !( (Boolean) conditions.get( 0 ) ).booleanValue();
		}
		else
		{
			IntList first = new IntList( conditions.size() );
			IntRowList rowList = new IntRowList( count );
			IntList[][] firstMaps = new IntList[count][];
			IntList[][] secondMaps = new IntList[count][];
			state.pending = planConditions( holder, conditions, targets, first, rowList, firstMaps, secondMaps, reorder, flags );
			// Starts at 1 because [0][0] is already on the diagonal.
			for( int i1 = 1 ; i1 < count ; i1++ )
			{
				if( firstMaps[0][i1] != null )
				{
					IntList list = firstMaps[0][i1];
					// Walks backwards so removeAt does not shift entries that are still to be
					// visited.
					for( int i2 = list.getSize() - 1 ; i2 >= 0 ; i2-- )
					{
						int index = list.get( i2 );
						Object cond = conditions.get( index );
						// Conditions on table i1 that need no pre-check move from row 0 to the
						// table's own diagonal cell.
						if( !( cond instanceof ExprNode ) || !needsPreCheck( (ExprNode) cond, holder ) )
						{
							list.removeAt( i2 );
							if( firstMaps[i1][i1] == null )
								firstMaps[i1][i1] = new IntList( 5 );
							firstMaps[i1][i1].add( index );
						}
					}
				}
			}
			state.values = conditions.toArray();
			if( first.getSize() > 0 )
				state.keyIndexes = first.toArray();
			for( int i1 = 0 ; i1 < count ; i1++ )
			{
				state.secondaryMap[i1] = IntList.toIntArrays( firstMaps[i1] );
				state.primaryMap[i1] = IntList.toIntArrays( secondMaps[i1] );
			}
			if( rowList.getSize() > 0 )
				state.pairs = rowList.copyRows();
		}
		return state;
	}

	private static void fillColumnRange( AbstractRowCursor[][] cursors, int row, ConstraintState state, NamedTarget[] tables, QueryState queryState, int[] cols, int flags, StorageConfig config ) throws SQLException
	{
		// Columns already filled up to cols[row - 1] are skipped. Each later table fills only
		// columns prev + 1 through col.
		int prev = row <= 0 ? -1 : cols[row - 1];
		int col = cols[row];
		for( int k = row ; k < cols.length ; k++ )
		{
			int r = cols[k];
			fillRowRange( cursors, r, state, tables, queryState, prev, col, flags, config );
			if( cursors[r][col] != null && cursors[r][col].getRowCount() == 0 )
			{
				// An empty cursor on another table also empties the diagonal cursor for col. The
				// walk then stops, because the join can yield no rows.
				if( r != col )
					cursors[col][col] = new BitmapCursor( new LongList( 0L ), false, 0 );
				return;
			}
		}
	}

	private static void fillRowRange( AbstractRowCursor[][] cursors, int row, ConstraintState state, NamedTarget[] tables, QueryState queryState, int from, int to, int flags, StorageConfig config ) throws SQLException
	{
		for( int k = from + 1 ; k <= to ; k++ )
		{
			fillCell( cursors[row], k, row, tables[row], state, flags, config );
			queryState.checkState();
		}
	}

	/**
	 * Fills the cursors of the tables from {@code start} on for column
	 * {@code start}. An empty cursor stops the walk in mode 1003 or 1001; in
	 * mode 1003 it also empties the cursor of the starting table.
	 */
	protected static void fillFromRow( AbstractRowCursor[][] cursors, int start, ConstraintState state, NamedTarget[] tables, QueryState queryState, int mode, int flags, StorageConfig config ) throws SQLException
	{
		for( int r = start ; r < tables.length ; r++ )
		{
			// Each table's cursor for this column starts from its cursor for the previous column.
			// See fillCell.
			fillCell( cursors[r], start, r, tables[r], state, flags, config );
			queryState.checkState();
			if( cursors[r][start] != null && cursors[r][start].getRowCount() == 0 )
			{
				if( r != start && mode == 1003 )
					cursors[start][start] = new BitmapCursor( new LongList( 0L ), false, 0 );
				if( mode == 1003 || mode == 1001 )
					return;
			}
		}
	}

	private static void fillCell( AbstractRowCursor[] cursors, int col, int row, NamedTarget target, ConstraintState state, int limit, StorageConfig config ) throws SQLException
	{
		// 214748 is the largest value whose product with 10000 still fits in an int. For example,
		// flags 3 gives a row limit of 30000.
		if( limit < 214748 )
			limit *= 10000;
		if( col > 0 )
			cursors[col] = cursors[col - 1];
		else
			cursors[col] = null;
		int[] ids = state.primaryMap[col][row];
		if( ids != null )
		{
			// Several lookup conditions on a query result with no prior cursor are resolved in one
			// key lookup.
			if( ids.length > 1 && cursors[col] == null && target instanceof AbstractQueryResult )
				cursors[col] = ( (AbstractQueryResult) target ).locateRowByKey( state.values, ids );
			else
			{
				// Stops as soon as a joined cursor has no rows, since later lookups cannot add
				// any.
				for( int i3 = 0 ; i3 < ids.length && ( cursors[col] == null || cursors[col].getRowCount() != 0 ) ; i3++ )
				{
					AbstractRowCursor prev = cursors[col];
					cursors[col] = target.lookupColumn( (Condition) state.values[ids[i3]] );
					if( prev != null )
						cursors[col] = joinRelations( prev, cursors[col] );
				}
			}
		}
		// The last table's own diagonal conditions are not pre-scanned here. shouldEmitPair and
		// shouldEmitSingle test them at emission time instead.
		if( state.secondaryMap[col][row] != null && ( col != row || col < state.secondaryMap.length - 1 ) )
		{
			AbstractRowCursor prev = cursors[col];
			// Row id type -5 is collected into a long-backed bitmap cursor. Other types go into an
			// object list.
			if( target.getRowIdType() == -5 )
				cursors[col] = new BitmapCursor( new LongList( 1000L ), false, 0 );
			else
				cursors[col] = new ObjectList2( new ObjectList( 1000 ), false, 0 );
			closeCursor( target, prev );
			while( canAdvance( target, prev, 1 ) && cursors[col].getRowCount() < limit )
			{
				if( config.readOnly || !target.isExhausted() )
				{
					// Only rows matching this cell's conditions are copied into the cursor, up to
					// limit rows.
					if( state.matchesAt( col, row, config.maxRows, config.useIndex ) )
						cursors[col].setFrom( target );
				}
			}
		}
	}

	private static CellValue getSingleResult( AbstractQueryResult result, ConstraintState state ) throws SQLException
	{
		// Returns null when table 0 has no lookup conditions.
		int[] ids = state.primaryMap[0][0];
		if( ids != null )
		{
			if( ids.length == 1 )
				return result.lookupColumn( (Condition) state.values[ids[0]] );
			else if( ids.length > 1 )
				return result.locateRowByKey( state.values, ids );
		}
		return null;
	}

	private static boolean shouldEmitPair( int row, int col, NamedTarget[] tables, ConstraintState state, CellValue value, boolean force, StorageConfig config ) throws SQLException
	{
		// A row is emitted only if its table is not exhausted, unless force is set. The last
		// table's diagonal conditions are checked here.
		return ( force || !tables[col].isExhausted() ) && ( row != col || col < tables.length - 1 || state.matchesAt( row, col, config.maxRows, config.useIndex ) );
	}

	private static boolean shouldEmitSingle( int i, NamedTarget[] tables, ConstraintState state, CellValue value, boolean force, StorageConfig config ) throws SQLException
	{
		return ( force || !tables[i].isExhausted() ) && ( i < tables.length - 1 || state.matchesAt( i, i, config.maxRows, config.useIndex ) );
	}

	/**
	 * Expands the SELECT list of a query into a flat array. A {@code String[]}
	 * item with one name stands for the columns of that table (for a join
	 * table that is not outer, only the columns named like it); any other
	 * {@code String[]} item stands for the columns of all tables. Other items
	 * are kept, and the alias of a column reference is registered with its
	 * position.
	 */
	private static Object[] expandSelectItems( ValueList items, RowState state ) throws SQLException
	{
		ObjectList result = new ObjectList( items.length() * 3 );
		for( int i = 0 ; i < items.length() ; i++ )
		{
			Object item = items.get3( i );
			if( item instanceof String[] )
			{
				if( ( (String[]) item ).length == 1 )
				{
					String name = ( (String[]) item )[0];
					int index = state.tableIndex.indexOf( name );
					if( index < 0 )
						throw com.dorlafen.global.SqlErrors.createSqlException( new StringBuffer().append( "Can't call the table " ).append( name ).append( " before it is declared." ).toString(), 212992 );
					NamedTarget table = state.tables[index];
					if( table instanceof JoinTable && !( (JoinTable) table ).outer )
					{
						for( int i1 = 0 ; i1 < table.getColumnCount() ; i1++ )
						{
							ColumnDescriptor column = table.getColumnAt( i1 );
							if( name.equalsIgnoreCase( column.getName() ) || name.equalsIgnoreCase( column.getLabel() ) )
								result.add( column );
						}
					}
					else
					{
						for( int i1 = 0 ; i1 < table.getColumnCount() ; i1++ )
							result.add( table.getColumnAt( i1 ) );
					}
				}
				else
				{
					for( int i1 = 0 ; i1 < state.tables.length ; i1++ )
					{
						for( int i2 = 0 ; i2 < state.tables[i1].getColumnCount() ; i2++ )
							result.add( state.tables[i1].getColumnAt( i2 ) );
					}
				}
			}
			else
			{
				if( item instanceof ColumnRef2 )
				{
					ColumnRef2 ref = (ColumnRef2) item;
					if( ref.getAlias() != null )
						state.columnInfo.register( ref.getAlias(), i );
				}
				result.add( item );
			}
		}
		return result.toArray();
	}

	private static IntList findSetContaining( ValueList sets, int count, int[] values, int from, int to )
	{
		// Returns the first set, in list order, that holds any of values[from, to).
		for( int i3 = 0 ; i3 < count ; i3++ )
		{
			IntList set = (IntList) sets.get3( i3 );
			for( int i4 = from ; i4 < to ; i4++ )
			{
				if( set.contains( values[i4] ) )
					return set;
			}
		}
		return null;
	}

	private static void addToSet( IntList set, int value )
	{
		if( !set.contains( value ) )
			set.add( value );
	}

	private static void addToSets( ValueList sets, int value )
	{
		for( int i1 = 0 ; i1 < sets.length() ; i1++ )
		{
			if( ( (IntList) sets.get3( i1 ) ).contains( value ) )
				return;
		}
		IntList set = new IntList( 5 );
		sets.add( set );
		set.add( value );
	}

	private static void addRangeToSets( ValueList sets, int[] values, int from, int to )
	{
		// Values already in one set join that set. Items sharing a table therefore end up grouped
		// together.
		IntList set = findSetContaining( sets, sets.length(), values, from, to );
		if( set == null )
		{
			set = new IntList( to - from + 1 );
			sets.add( set );
		}
		for( int i2 = from ; i2 < to ; i2++ )
		{
			if( !set.contains( values[i2] ) )
				set.add( values[i2] );
		}
	}

	private static int[] mergeSets( ValueList sets )
	{
		// Walks from the end and folds each set into the first earlier set it overlaps. Each set
		// is then sorted and the sets are concatenated. For example, {1,2},{3},{2,4} gives
		// [1,2,4,3].
		for( int i = sets.length() - 1 ; i > 0 ; i-- )
		{
			int[] values = ( (IntList) sets.get3( i ) ).toArray();
			IntList set = findSetContaining( sets, i, values, 0, values.length );
			if( set != null )
			{
				for( int i1 = 0 ; i1 < values.length ; i1++ )
				{
					if( !set.contains( values[i1] ) )
						set.add( values[i1] );
				}
				sets.removeIndex( i );
			}
		}
		IntList merged = new IntList();
		for( int i = 0 ; i < sets.length() ; i++ )
		{
			IntList set = (IntList) sets.get3( i );
			set.sortInPlace();
			merged.addAll( set );
		}
		return merged.toArray();
	}

	/**
	 * Keeps the map keys whose mapped table position is one of values.
	 */
	private static int[] filterIndexes( IntHashMap2 map, int[] values )
	{
		IntList result = new IntList( map.getCount() );
		int[] keys = map.keys();
		for( int i = 0 ; i < keys.length ; i++ )
		{
			if( ArrayUtil.contains( values, map.get( keys[i] ) ) )
				result.add( keys[i] );
		}
		return result.toArray();
	}

	/**
	 * For each select item, finds the table positions it refers to, groups
	 * them into sets and maps the item's kept position to its first table;
	 * constant items and row id references are skipped. Stores the kept
	 * items, their last table positions and a flag array in the cache.
	 */
	private static void buildSelectColumns( Object[] items, RowState state, RowCache cache, ValueList sets, IntHashMap2 map ) throws SQLException
	{
		ObjectList values = new ObjectList( items.length );
		IntList ranks = new IntList( items.length );
		for( int i = 0 ; i < items.length ; i++ )
		{
			int i1 = 0;
			int[] ids;
			// Identity comparison: null flags apply only when items is the state's own value
			// array. A flagged item then refers to every table.
			if( items == state.values && state.nullFlags != null && state.nullFlags[i] )
			{
				ids = new int[state.tables.length];
				for( int i2 = 0 ; i2 < ids.length ; i2++ )
					ids[i2] = i2;
			}
			else
			{
				ids = resolveIndexes( items, i, state, 1 );
				if( ids[0] == -2147483546 )
					i1 = 1;
				if( ids[i1] == -2147483544 )
					ids[i1] = 0;
				else if( ids[i1] == -2147483543 )
				{
					int length = state.tables.length;
					if( length == 1 )
						ids[i1] = length - 1;
					else
						ids = new int[]{length - 2, length - 1};
				}
				// Constant items and row id references get no entry in values, ranks or the map.
				if( ids[i1] == -2147483545 || ( items[i] instanceof ColumnRef2 && ( (ColumnRef2) items[i] ).getValue() instanceof RowIdColumn ) )
					continue;
			}
			addRangeToSets( sets, ids, i1, ids.length );
			// Keyed by the kept position, which differs from i once items are skipped.
			map.put( values.size(), ids[i1] );
			values.add( items[i] );
			ranks.add( ids[ids.length - 1] );
		}
		cache.values = values.toArray();
		cache.ranks = ranks.toArray();
		cache.nullFlags = new boolean[cache.values.length];
	}

	/**
	 * Like {@code buildSelectColumns}, but for the GROUP BY expressions; a
	 * constant expression is rejected.
	 */
	private static void buildGroupByColumns( ObjectList groups, RowState state, RowCache cache, ValueList sets, IntHashMap2 map ) throws SQLException
	{
		cache.pendingValues = groups.toArray();
		cache.pendingFlags = new boolean[cache.pendingValues.length];
		cache.orders = new int[cache.pendingValues.length];
		for( int i = 0 ; i < cache.pendingValues.length ; i++ )
		{
			int[] ids = resolveIndexes( cache.pendingValues, i, state, 0 );
			int i1 = 0;
			if( ids[0] == -2147483546 )
				i1 = 1;
			if( ids[i1] == -2147483544 )
				ids[i1] = 0;
			else if( ids[i1] == -2147483543 )
			{
				int length = state.tables.length;
				if( length == 1 )
					ids[i1] = length - 1;
				else
					ids = new int[]{length - 2, length - 1};
			}
			// orders[i] is set before the constant check below can throw.
			cache.orders[i] = ids[ids.length - 1];
			if( ids[i1] == -2147483545 )
				throw com.dorlafen.global.SqlErrors.createSqlException( new StringBuffer().append( "Please don't use " ).append( cache.pendingValues[i] ).append( ", one constant value, as Group By condition." ).toString(), 270337 );
			addRangeToSets( sets, ids, i1, ids.length );
			map.put( i, ids[i1] );
		}
	}

}
