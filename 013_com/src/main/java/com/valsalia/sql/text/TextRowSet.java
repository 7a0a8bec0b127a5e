package com.valsalia.sql.text;

import com.valsalia.table.TableInfo;
import com.valsalia.sql.QueryContext;
import com.valsalia.sql.Evaluator;
import com.valsalia.sql.RowSetBase;

import java.sql.SQLException;

/**
 * 文本数据集对象，提供有关访问文本表格的可筛选记录
 */
class TextRowSet extends RowSetBase {
	/**
	 * 非空时用于计算本数据集的记录数
	 */
	transient QuoteListener listener;

	/**
	 * 创建可筛选记录数据集对象
	 * @param listener 用于计算记录数的对象，可为空引用
	 * @param connection 所属的jdbc连接对象
	 * @param table 对应表格对象
	 * @param fetchSize 每次可取记录数
	 * @param evaluter 用于根据变量取值表达式获取值
	 * @param orderByPhrase orderBy短语表达式
	 */
	protected TextRowSet(QuoteListener listener, QueryContext connection,
			TableInfo table, int fetchSize, Evaluator evaluter,String orderByPhrase) throws SQLException {
		super(connection, table,fetchSize, evaluter.getCondition(), evaluter, orderByPhrase);
		this.listener=listener;
	}

	/**
	 * 绑定筛选器对象，若为同类对象则同时采用其监听对象
	 * @param evaluter 筛选器对象
	 */
	public void setEvaluator(Evaluator evaluter) {
		// A TextRowSet given as the evaluator also passes on its record-count listener.
		super.setEvaluator(evaluter);
		if(evaluter instanceof TextRowSet)
			listener=((TextRowSet)evaluter).listener;
	}
	
	public int getRecordCount(){
		// The listener is used only when the source is a ColumnInfo. Otherwise the base count
		// applies.
		if(listener!=null&&getSource() instanceof ColumnInfo){
			return listener.computeWidth((ColumnInfo)getSource());
		}
		return super.getRecordCount();
	}
}
