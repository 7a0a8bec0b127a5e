/*
 * Overlays rows changed or added locally on the base result set of CachingResultSet. New rows get
 * negative ids from nextTempId (-1, -2, and so on) and live in insertedRows; changed existing rows
 * keep their non-negative ids in appendedRows. notifyChange records a row and applies the matching
 * add, update or remove to tempIndexes, and notifyRow removes the row and reverses that change.
 * Navigation places the inserted rows after the last base row, and filtering rebuilds base index
 * sets with local rows added or dropped. When config.cacheMode is 1, indexMap redirects a removed
 * temporary id to the index that removeRecord stored for it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.IntList;

import java.sql.SQLException;

public class RowCursor extends CachingResultSet {

    private RecordList insertedRows = new RecordList();    //行号为负的新行
    private RecordList appendedRows = new RecordList();    //行号非负的行
    private IntIndexMap indexMap = new IntIndexMap(16);
    /**
     * Holds the next temporary id, one below the last one issued; entries[0] equal to it marks the
     * position after the last row.
     */
    private int tempIdCounter = -1;

    RowCursor(ConnectionHandle statement, String table, com.valsalia.sql.common.ColumnDef cvs, int prefix, OpenOptions extra) {
        super(statement, table, cvs, prefix, extra);
    }

    /**
     * row.kind is the row id, and its sign picks the list. Codes 73 and -77 add an index entry
     * from values, 76 updates it from keys to values, and 77 removes it by keys.
     */
    public void notifyChange(int rowid, ColumnKey row) throws SQLException {
        
        if (row.kind<0) {
            insertedRows.insert(row, row.kind);
        }else{
            appendedRows.insert(row,row.kind);
        }

        if (tempIndexes != null) {
            switch (rowid) {
                case 73:
                case -77:

                    tempIndexes.addEntry(row.kind, row.values, config.mode, config.charset);
                    break;

                case 76:

                    tempIndexes.updateEntry(row.kind, row.keys, row.values,
                                  config.mode, config.charset);
                    break;

                case 77:

                    tempIndexes.removeEntry(row.kind, row.keys, config.mode, config.charset);
                    break;
            }
        }

    }

    /**
     * Drops the row held under pfetch.index and reverses what notifyChange did for the same code:
     * add becomes remove, the update runs from values back to keys, and remove re-adds the keys.
     * The row leaves its list even when tempIndexes is null.
     */
    public  void notifyRow(PendingFetch pfetch) throws SQLException {
        ColumnKey row;
        if (pfetch.index<0) row=(ColumnKey)insertedRows.removeKey(pfetch.index);
        else row=(ColumnKey)appendedRows.removeKey(pfetch.index);
        if (row == null || tempIndexes == null) return;
        switch (pfetch.opType) {
            case 73:
            case -77:
                tempIndexes.removeEntry(row.kind, row.values,
                                             config.mode, config.charset);
                break;

            case 76:

                tempIndexes.updateEntry(row.kind, row.values, row.keys,
                                             config.mode, config.charset);

                break;

            case 77:

                tempIndexes.addEntry(row.kind, row.keys,
                                             config.mode, config.charset);
        }
    }

    /**
     * A non-negative id that is not held locally returns r unchanged. A negative id that is not
     * held is looked up in indexMap under cacheMode 1 and otherwise throws. A held row returns
     * ArrayOps.copyOf of its values.
     */
    public Object[] getRecordValues(int rowid, Object[] r) throws SQLException {
        ColumnKey row=(ColumnKey)((rowid<0)?insertedRows:appendedRows).getByKey(rowid);
        if (row == null) {
            if (rowid>=0) return r;
            if(config.cacheMode==1){
              int mapped = indexMap.get(rowid);
              if(mapped !=Integer.MIN_VALUE) return this.getRecordValues(mapped,r);
            }
            if(row==null) throw ErrorFactory.create("Failed to go Record "+rowid+" of table "+ getTableName(),393216);
        }
         return ArrayOps.copyOf(row.values);

    }

      /**
       * Inserted rows count after the base rows: 100 base rows and 3 inserted give 103.
       */
      public int getBlockSize(boolean backward) throws SQLException {
        return this.getBaseBlockSize(backward)+insertedRows.size();
    }

    /**
     * Under cacheMode 1, the removed temporary id is mapped to pfetch.index, so later reads and
     * moves by that id still reach the row.
     */
    protected void removeRecord(int row, PendingFetch pfetch) throws SQLException {
        ColumnKey col=(ColumnKey)insertedRows.removeKey(row);
        if (col != null) {
           if (tempIndexes != null) {
                tempIndexes.removeEntry(col.kind, col.values,config.mode, config.charset);
            }
            if ( config.cacheMode == 1)indexMap.put(row,pfetch.index);

        }
    }

       /**
        * release and destroy do the same: the base release, then dropping all local rows.
        */
       public void release(){
        super.release();
          this.clearRows();
    }

       public void destroy(){
        super.release();
        this.clearRows();
    }

    /**
     * markAccessed is given each row's size before the lists and temporary indexes are emptied.
     */
    private void clearRows(){
        for (int i = 0; i < insertedRows.size(); i++) {

            this.markAccessed(insertedRows.peek(i).size());
        }
        insertedRows.clear();
        for(int i=0;i<appendedRows.size();i++){
            this.markAccessed(appendedRows.peek(i).size());
        }
        appendedRows.clear();
        if (tempIndexes != null) {
            tempIndexes.clear();
        }
    }



    /**
     * Requires tempIndexes to be set. Inserted rows come first, then changed rows; deleted rows
     * are skipped, and each remaining row is put into tempIndexes before ds gets its value.
     */
    protected void syncRecords(ResultSetBase ds) throws SQLException {

        for (int j = 0; j < insertedRows.size(); j++) {
            ColumnKey row = (ColumnKey)insertedRows.peek(j);
            if (getCursor().isDeleted(row.values)) {
                continue;
            }
            tempIndexes.putEntry(row.kind, row.values);

            ds.setValue(ExprUtil.evaluate(
                              ds.getValue(), config.mode, config.charset), row.kind,
                                     config.mode, config.charset);

        }
         for(int j=0; j<appendedRows.size();j++){
          ColumnKey row = (ColumnKey) appendedRows.peek(j);
          if (getCursor().isDeleted(row.values)) {
            continue;
          }
            tempIndexes.putEntry(row.kind, row.values);

            ds.setValue(ExprUtil.evaluate(
                                ds.getValue(), config.mode,  config.charset), row.kind,
                        config.mode, config.charset);
          }
    }

    /**
     * Checks a positive candidate id against its locally changed copy. If that row is deleted,
     * fails cvs.defaultValue or serializes to a key other than rnum, the id becomes 0 and
     * tempIndexes is searched instead. Ids with no local copy, and negative ids, come back
     * unchanged.
     */
    public int matchRow(int rnum0, byte[] rnum,Object nkey, TableCursor pfetch, AbstractIndex cvs, int segment, String tableName) throws SQLException {
        Object saved = null;
        if (rnum0 > 0) {
            ColumnKey row=(ColumnKey)appendedRows.getByKey(rnum0);
            if (row != null) {
                if (getCursor().isDeleted(row.values)) { //对于删除的行
                    rnum0 = 0;
                } else {
                    // The row is set into pfetch under its lock so the filter and key expressions
                    // evaluate against it.
                    synchronized (pfetch) {
                        pfetch.setRow(row.kind, row.values);
                        if (cvs.defaultValue != null) {
                            if (!ExprUtil.isTrue(cvs.defaultValue, segment,tableName)) rnum0 = 0;
                            else saved = ExprUtil.evaluate(cvs.expression, segment, tableName);
                        } else {
                            saved = ExprUtil.evaluate(cvs.expression, segment,tableName);
                        }
                    }

                    if (rnum0 > 0) {
                        if (!ArrayOps.bytesEqual(cvs.serialize(saved, segment,tableName), rnum)) rnum0 = 0;
                    }
                }
            }
        }

        if (rnum0 == 0) {
            ResultSetBase data = getOrCreateIndex(cvs);
            rnum0 = tempIndexes.search(data, nkey, config, config.charset);
        }

        return rnum0;
    }

    /**
     * Loads one row into slot 0 so the next expression evaluation sees it; callers set rowCount to
     * 1.
     */
    protected static void setFirstRow(IntStack rns, ColumnKey row) {
        rns.entries[0] = row.kind;
        rns.setRow(0, row.values);
    }

    protected int getBaseBlockSize(boolean backward) throws SQLException {
        return super.getBlockSize(backward);
    }

      protected boolean isEmpty() {
        return appendedRows.size() == 0 && insertedRows.size() == 0;
    }


    /**
     * With no local rows the base handles it. Otherwise it starts from the set for condition
     * b[n[0]] and narrows it by each following condition, one at a time, stopping once the set is
     * empty.
     */
    protected ResultCursor fetchRows(Handle ctx, Object[] b,int[] n, int op) throws SQLException {
            if (isEmpty()) return super.fetchRows(ctx, b, n, op);
            ColumnDef v1 = (ColumnDef)b[n[0]];
            CacheEntry r1 = fetchRow(ctx, v1, op);
            int k = v1.prefix;

            int i2;
            int i = 1;

            for (; i < n.length && r1.size() != 0;
                 i = i2 + 1) {
                i2 = i;
                ColumnDef v2 = (ColumnDef)b[n[i2]];
                r1 = intersectColumn(k, ctx, r1, v2, op);
            }
            return r1.getItemAt(v1.escapeChar);

    }


    /**
     * Sets of up to 8 rows are checked row by row against v; larger ones are joined with v's own
     * fetched set.
     */
    private final CacheEntry intersectColumn(int k, Handle ctx, CacheEntry r,ColumnDef v, int op) throws SQLException {
        String router = null;
        CacheEntry res;
        if (r.size() <= 8) {
            IntList idxs = collectMatchingRows((RowWindow) ctx,r, v, op);
            res = new RowIndexSet(
                    router, idxs, r.length);
        } else {
            CacheEntry r2 = fetchRow(ctx, v, op);
            res = IndexMaintainer.join(router,
                    k, r, r2);
        }
        return res;    }

    /**
     * Moves ctx onto each candidate one row at a time and keeps those that are not deleted and
     * satisfy ev.
     */
    private IntList collectMatchingRows(RowWindow ctx, CacheEntry r,BinaryValue ev, int op) throws SQLException {
        IntList idxs = new IntList(r.size());
        r.reset();
        while (r.hasNext()) {
            if (moveToRowIndex(r.toInt(), ctx, 1) &&
                !getCursor().isDeleted(ctx.rows[0])) {
                if (
                    ExprUtil.isTrue(ev, op, currentCatalog)) {
                    idxs.add(r.toInt());
                }
            }
        }
        return idxs;
    }


    /**
     * Base result, then corrected for local rows; ctx must be an IntStack.
     */
    protected CacheEntry fetchRow(Handle ctx, ColumnDef v1, int op) throws SQLException {
        return filterDataSet(super.fetchRow(ctx, v1, op), (IntStack) ctx, v1, op, currentCatalog);
    }

     /**
      * Returns r untouched when there are no inserted rows and either no changed rows or r is
      * empty. A changed row is dropped when it is deleted or no longer matches v1, and added when
      * it newly matches. Matching inserted rows are appended at the end.
      */
     protected CacheEntry filterDataSet(CacheEntry r,IntStack rns, ColumnDef v1, int op, String router) throws SQLException {
        if (!(appendedRows.size() != 0 && r.size() != 0)  && insertedRows.size() == 0) return r;
        rns.currentRow = 0;
        rns.rowCount = 1;

        IntList idxs = new IntList(); //用来保存符合条件的
        IntList deleted = new IntList(); //标记出被删除的
        IntList added = new IntList(); //标记出新加的
        if (appendedRows.size() > 0) {
            IntIndexMap items;

            if (r instanceof RowIndexSet) {
                items = ((RowIndexSet) r).getIndex();

            } else {

                r.writeTo(idxs);

                items = idxs.toIndexMap();

            }

            for (int i=0; i<appendedRows.size();i++) {
                ColumnKey row = (ColumnKey)appendedRows.peek(i);
                // A non-negative remain is the row's position in r.
                int remain = items.get(row.kind);
                if (getCursor().isDeleted(row.values)) {

                    if (remain >= 0) {
                        deleted.add(remain);
                    }
                } else {
                    setFirstRow(rns, row);
                    if (ExprUtil.isTrue(v1, op, router)) {
                        if (remain < 0) {
                            added.add(row.kind);
                        }
                    } else if (remain >= 0) {
                        deleted.add(remain);
                    }
                }
            }
            // Nothing changed, so the original set is kept.
            if (deleted.getSize() == 0 && added.getSize() == 0 && insertedRows.size()==0) return r;

            // idxs already holds r only when r was not a RowIndexSet.
            if (idxs.getSize() == 0) r.writeTo(idxs);
            if (deleted.getSize() > 0) {
                deleted.sort();
                // Removing from the highest position down keeps the lower positions valid: for
                // positions 2 and 5, 5 goes first, then 2.
                for (int i=deleted.getSize()-1;i>=0;i--) {
                    idxs.removeAt(deleted.get(i));
                }
            }

            if (added.getSize() > 0)idxs.addAll(added);

        } else { r.writeTo(idxs);}
        if (insertedRows.size() > 0) {
                for (int j = 0; j < insertedRows.size(); j++) {
                    ColumnKey row = (ColumnKey) insertedRows.peek(j);

                    if (getCursor().isDeleted(row.values)) continue;

                    setFirstRow(rns, row);
                     if (
                         ExprUtil.isTrue(v1, op, router)) {                         idxs.add(row.kind);
                     }
                 }
             }
        return new RowIndexSet(r.name, idxs,
                                     r.length);
    }



      /**
       * Returns -1, then -2, and so on.
       */
      public int nextTempId() {
          return tempIdCounter--;
      }

      protected int getPosition(RowWindow ctx) throws SQLException {
          return ((IntStack)ctx).entries[ctx.currentRow];
      }

      /**
       * Before-first state: id 0 with an empty window.
       */
      protected void resetPosition(RowWindow ctx) throws SQLException {
          ((IntStack) ctx).entries[0] = 0;
          ctx.currentRow = 0;
          ctx.rowCount = 0;
      }

      /**
       * No row has this id yet, so it marks the position after the last row.
       */
      protected void setAfterLast(RowWindow ctx) throws SQLException {
        ((IntStack)ctx).entries[0]=tempIdCounter;
        ctx.currentRow = 0;
        ctx.rowCount = 0;
    }




    protected boolean moveRelative(RowWindow ctx, int mov) throws SQLException {
        IntStack rns = (IntStack) ctx;
        // Stepping forward from the last base row calls getBaseBlockSize(true) before moving on.
        if (mov == 1 && this.getPosition(rns) >= 0 &&
            getPosition(rns) +
            1 == getBaseBlockSize(false)) {
            getBaseBlockSize(true);
        }
        int i = mov + rns.currentRow;
        // A target still inside the loaded window only moves currentRow.
        if (i >= 0 && i < rns.rowCount) {
            rns.currentRow = i;
            int rn0 = rns.entries[rns.currentRow];
            return true;
        }
        int rn0;
        if (i > 0) {
            if (rns.rowCount > 0) {
                // Counts on from the last id in the window: with ids 10 to 14, currentRow 2 and
                // mov 4, i is 6, then 2, giving row 16.
                i -= rns.rowCount - 1;
                rn0 = rns.entries[rns.rowCount - 1];
            } else {
                rn0 = rns.entries[0];
            }
            if (rn0 == tempIdCounter) {
                setAfterLast( rns);
                return false;
            }
            if (rn0 >= 0) {
                rn0 = rn0 + i;
                if (!tryLock(rn0)) {
                    setAfterLast( rns);
                    return false;
                }
                // Ids past the base rows index insertedRows: with 100 base rows, id 102 takes
                // insertedRows.peek(1).
                if (rn0 >
                    getBaseBlockSize( false)) {
                    ColumnKey row = (ColumnKey)insertedRows.peek(rn0 -getBaseBlockSize(false)-1);
                    rn0 = row.kind;
                }
            } else {
                // From a temporary id, the step walks positions in insertedRows; passing the end
                // gives after-last.
                int rn = insertedRows.indexOf(rn0);
                if (rn >= 0) {
                    rn = rn + i;
                    if (rn >= insertedRows.size()) {
                        setAfterLast(rns);
                        return false;
                    }
                    ColumnKey row = (ColumnKey)insertedRows.peek(rn);
                    rn0 = row.kind;
                } else {
                    boolean flag =true;
                    if(config.cacheMode==1){
                         rn0 = indexMap.get(rn0-i);
                        if(rn0!=Integer.MIN_VALUE) flag=false;
                    }
                    if(flag)    {
                    setAfterLast(rns);
                        return false;
                    }
                }
            }
        } else {
            rn0 = rns.entries[0];
            // Stepping back before the first inserted row continues into the base rows: with 100
            // base rows, mov -2 from the first inserted row gives 101 and then 99.
            if (rn0 < 0) {
                int rn = insertedRows.indexOf(rn0);
                if (rn >= 0) {
                    i = i + rn;
                    if (i >= 0) {
                        ColumnKey row = (ColumnKey)insertedRows.peek(i);
                        rn0 = row.kind;
                    } else {
                        rn0 = getBaseBlockSize(false) + 1;
                    }
                } else {
                    boolean b = true;
                    if(config.cacheMode==1){
                        rn0 = indexMap.get(rn0+i);
                        if(rn0!=Integer.MIN_VALUE) b = false;
                    }
                    if(b) rn0 = getBaseBlockSize(false) + 1;
                }
            }
            if (rn0 > 0) {
                rn0 = rn0 + i;
                // Moving back past row 1 leaves the cursor before the first row.
                if (rn0 <= 0) {
                    this.resetPosition(rns);
                    return false;
                }
            }
        }
        // Loads a full window of fetchSize rows from the target id.
        return moveToRowIndex(rn0, rns, rns.fetchSize);

    }

    /**
     * Replaces window values with the local copies of changed rows.
     */
    protected void loadRowValues(IntStack rns)throws SQLException{
          if(appendedRows.size()>0){
              for(int i=0;i<rns.rowCount;i++){
                  ColumnKey row = (ColumnKey)appendedRows.getByKey(rns.entries[i]);
                  if(row!=null) rns.setRow(i,row.values);
              }
          }
    }


     /**
      * Id 0 means before the first row. Otherwise tryLock must succeed and the id must be above
      * tempIdCounter, or the cursor goes after the last row.
      */
     protected boolean moveToRowIndex(int rowid, RowWindow ctx, int length) throws SQLException {
        if (rowid == 0) {
            this.resetPosition(ctx);
            return false;
        }
        if (this.tryLock(rowid) && rowid > tempIdCounter) {
               IntStack rns = (IntStack) ctx;
            if (rowid >  0) {     //大于0找appendedRows,负值才需insertedRows的值
                 super.moveToRowIndex(rowid, rns, length);
                if (rns.rowCount > 0) {
                     loadRowValues(rns);
                }
                // Window slots left after the base rows are filled with inserted rows from the
                // first: length 10 with 7 base rows takes up to 3.
                if (length >  rns.rowCount) {
                    int lb = length -  rns.rowCount;
                    if (lb >  insertedRows.size()) {
                        lb =   insertedRows.size();
                    }
                    for (int i = 0; i < lb; i++) {
                        ColumnKey row = (ColumnKey)insertedRows.peek(i);
                        rns.entries[rns.rowCount] = row.kind;
                        rns.setRow(rns.rowCount,  row.values);
                        rns.rowCount++;
                    }
                }
            } else {
                int i=insertedRows.indexOf(rowid);
                // An id no longer in insertedRows is redirected through indexMap under cacheMode
                // 1, or else ends after the last row.
                if (i<0) {
                     if(config.cacheMode==1){
                           rowid = indexMap.get(rowid);
                           if( rowid!= Integer.MIN_VALUE) return this.moveToRowIndex(rowid,rns,length);
                     }

                    setAfterLast( rns);
                   return false;
                }
                rns.currentRow = 0;
                rns.rowCount = 0;
                // The window grows before it is filled, and length is trimmed to the inserted rows
                // left from position i.
                rns.ensureCapacity(0,length);
                if (length> insertedRows.size()-i) length=  insertedRows.size()-i;
                for (int j=0; j<length;j++) {
                    ColumnKey row = (ColumnKey)insertedRows.peek(i+j);
                    rns.entries[rns.rowCount] = row.kind;
                    rns.setRow(rns.rowCount,row.values);
                     rns.rowCount++;
                }
            }
            return rns.rowCount > 0;
        } else {
            setAfterLast( ctx);
            return false;
        }
    }




}
