/*
 * Gathers clauses that bind columns and folds them into one OptimizedExpr keyed by an IndexKey.
 * Each bindValue call marks slots, chosen by the subclass's mapIndex, in three parallel arrays
 * (used, operator flag, value), keeps the clause in holder and records every type code from its
 * ColumnMeta in seen. After the binds, emit reads the used slots in slot order and appends the
 * combined expression to vexpr and a matching ColumnMeta to vflag. Subclasses supply the slot
 * mapping, per-slot type, width and SQL text.
 */
package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 将多个可联立的子句合并为一个带IndexKey的优化表达式
 */
public abstract class ExprOptimizer {
	/**
	 * Distinct type codes from every bound clause, in first-seen order.
	 */
	public IntList seen;
	public ObjectList holder;
	/**
	 * used, flags and values are parallel arrays of len entries, indexed through mapIndex.
	 */
	public boolean[] used;
	public int[] flags = null;
	public Object[] values = null;

	protected ExprOptimizer(int len) {
		holder = new ObjectList(); // 存储那些能联立起来的子句
		used = new boolean[len];
		flags = new int[used.length];
		values = new Object[used.length];
		seen = new IntList(5);
	}

	protected abstract int mapIndex(int icol); // 将列号转换为数组下标

	protected abstract int typeOf(int icol);

	protected abstract int width();

	protected abstract String sqlText();

	/** 使用后将对应的字段号置true */
	public void bindValue(int icol, Object expr, ColumnMeta flg)
			throws SQLException {
		if (expr instanceof BinaryExpr) {
			holder.add(expr);
			BinaryExpr bi = (BinaryExpr) expr;
			if (bi.right instanceof Object[]) {
				Object[] oai = (Object[]) bi.right;
				for (int i = 0; i < oai.length; i++) {
					used[mapIndex(icol + i)] = true;
					flags[mapIndex(icol + i)] = bi.operator;
					values[mapIndex(icol + i)] = oai[i];
				}
			} else {
				used[mapIndex(icol)] = true;
				flags[mapIndex(icol)] = bi.operator;
				values[mapIndex(icol)] = bi.right;
			}
		} else if (expr instanceof Object[]) {
			Object[] oai = (Object[]) expr;
			for (int i = 0; i < oai.length; i++) {
				holder.add(oai[i]);
				used[mapIndex(icol + i)] = true;
				flags[mapIndex(icol + i)] = 32;
				values[mapIndex(icol + i)] = Boolean.TRUE;
			}

		} else if (expr instanceof ColumnRef) {
			holder.add(expr);
			used[mapIndex(icol)] = true;
			flags[mapIndex(icol)] = 32;
			values[mapIndex(icol)] = Boolean.TRUE;
		} else
			throw SQLState.SQLException(
					"Inner error on optimize expression " + expr,
					393216);
		// 将每一个值的类型登记
		for (int i = 0; i < flg.types.length; i++)
			if (!seen.contains(flg.types[i]))
				seen.add(flg.types[i]);
	}

	/**
	 * alFlg collects the used slot numbers and alType their types. tmp and tmp2 then read flags
	 * and values for those same slots, so the IndexKey's three arrays line up: used {F,T,T} yields
	 * entries for slots 1 and 2.
	 */
	public void emit(int icol, ObjectList vexpr, ObjectList vflag) {
		IntList alType = new IntList(used.length);
		IntList alFlg = new IntList(used.length);
		for (int i = 0; i < used.length; i++) {
			if (used[i]) {
				alFlg.add(i);
				alType.add(typeOf(i));
			}
		}
		int[] oi = alType.toArray();
		int[] tmp = new int[oi.length];
		Object[] tmp2 = new Object[oi.length];
		for (int i = 0; i < oi.length; i++) {
			tmp[i] = flags[alFlg.get(i)];
			tmp2[i] = values[alFlg.get(i)];
		}

		IndexKey ik = new IndexKey(oi, tmp, tmp2);
		// Every held clause becomes the left array of the new OptimizedExpr, which its evaluate
		// tests one by one when right is an IndexKey.
		vexpr.add(new OptimizedExpr(32, holder.toArray(), ik,
				sqlText()));

		ColumnMeta flg = new ColumnMeta();
		flg.types = seen.toArray(); // 存储所有联立在一起的sub类型
		flg.defaults = new Object[] { sqlText(), ik };

		seen.removeValue(icol); // 去掉已经覆盖的列

		// If seen is left empty, a single fixed code is added, so keys[1] is never an empty array.
		if (seen.size() == 0)
			seen.add(-2147483545);

		// keys[0] is the covered column and keys[1] the remaining codes; names and offsets pair
		// with these two entries by position.
		flg.keys = new int[][] { { icol }, seen.toArray() };
		flg.names = new String[] { sqlText(), null };
		flg.offsets = new int[] { width(), 0 };
		vflag.add(flg);
	}
}
