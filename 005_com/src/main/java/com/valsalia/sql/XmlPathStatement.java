/*
 * Statement over an XML record table that narrows the table to the path steps its columns need.
 * The narrowing happens before rows are fetched. beforeFetch runs only when the session is a
 * RecordTable whose XPath context has indexes and the columns flag set. It gathers the positions
 * of absolute steps on each cached column's path and builds a step tree from them. The table is
 * then asked for a sub-table. When a different table comes back, the data source is replaced by a
 * new fetch task bound to it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.PathNode;
import com.valsalia.xml.xpath.XPathContext;

public class XmlPathStatement extends CachedStatement {
    public XmlPathStatement(TableCursor source,String str,StorageConfig ctx) {
        super(source,str,ctx);
    }

    protected void beforeFetch() {
        try {
            AbstractTable table = this.getSession();
            if (table instanceof RecordTable) {
                RecordTable recordTable = (RecordTable)table;
                XPathContext xpath = recordTable.table;
                if (xpath.indexes != null && xpath.context.columns) {
                    Object[] columns = this.cache.values();
                    IntList list = null;
                    for(int i=0;i<columns.length;i++) {
                        ColumnWrapper wrapper = (ColumnWrapper)columns[i];
                        DbValue ref = wrapper.unwrap();
                        // Only columns whose cached hash is non-negative add steps. The walk goes
                        // up through every parent, and each position is stored once.
                        if (ref.getCachedHash() >= 0) {
                            // collect the positions of absolute steps on the path to this column
                            LocationStep step = xpath.getStepByName(ref.getString());
                            for(;step != null;step=step.getParent()) {
                                if (step.isAbsolute()) {
                                    if (list == null) list = new IntList(2);
                                    if (!list.contains(step.getPosition())) list.add(step.getPosition());
                                }
                            }
                        }
                    }
                    PathNode top = null;
                    int[] neededSteps = null;
                    // With no steps collected, null arrays and a null tree are passed to the new
                    // context.
                    if (list != null) {
                        neededSteps = list.toArray();
                        top = PathNode.buildTree(xpath.steps,list);
                    }
                    XPathContext stepContext = new XPathContext(xpath,neededSteps,top);
                    RecordTable session = recordTable.createSubTable(stepContext,this.getContext());
                    // The old source's handle is released before the new task takes over, and the
                    // sub-table is set on the new task only after the swap.
                    if (session != recordTable) {
                        TableCursor newTask = JdbcConnection.newFetchTaskC(dataSource.getOwner(),this.getLabel(),this,3,this.getContext());
                        this.dataSource.releaseHandle(0);
                        this.dataSource = newTask;
                        newTask.setHandle(session);
                    }
                }
            }
        } catch (SQLException ex) {
        }
    }
}
