/*
 * Unique index mapping encoded key bytes to one row number in a SharedState, where
 * Integer.MIN_VALUE stands for no entry. Values are encoded by the key type, so a key range is the
 * same bytes twice. addKey refuses a second row for a key, search passes matching row numbers to a
 * callback by operator, and findRecord returns 0 when nothing matches. addKey and removeKey do
 * nothing once release has cleared the index.
 */
package com.valsalia.sql;

import com.valsalia.global.Callback;
import com.valsalia.global.SQLState;
import com.valsalia.expr.Expression;
import com.valsalia.global.SharedState;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * <p>描述: 索引实现类 </p>
  */

class UniqueIndex extends IndexAccessor {
    private Object key;
    private SharedState index;
    
    @Override
    protected Object getExpression(){
        return key;
    }
    
    private byte[] toKeyBytes(Object value,String ss) throws SQLException {
        return ValueConverter.encode(getKeyType(),value,ss);
    }
    
    @Override
    public byte[][] keyRange(Object ov,String ss) throws SQLException {
        byte[] bv = toKeyBytes(ov,ss);
        return new byte[][]{bv,bv};
    }    
    
    @Override
    protected synchronized void release(){
        // Only the first call clears the index; later calls do nothing.
        if (active){
            active = false;
            index.clear();
        }
    }
    
    @Override
    protected synchronized void addKey(Object value,int rowNumber,String ss) throws SQLException{
        if (active){
            byte[] keybyte = toKeyBytes(value,ss);
            // Integer.MIN_VALUE means the key was new. Any other result means another row had this
            // key, so that row is put back and the insert fails.
            int old_rn = index.put(keybyte,rowNumber);
            if (old_rn != Integer.MIN_VALUE) {
            	index.put(keybyte,old_rn);
            	throw SQLState.SQLException(
            	"Failed to insert duplicate key",
            	143360
            );
            }
        }
    }

    @Override
    protected synchronized void removeKey(Object newValue,int rowNumber,String ss) throws SQLException{
        // The entry is pointed at rowNumber only when it holds another row; a missing key or one
        // that already holds rowNumber is left as it is.
        if (active){
			byte[] nk = toKeyBytes(newValue,ss);
			int old_rn = index.get(nk);
			if (old_rn != rowNumber && old_rn != Integer.MIN_VALUE){
				index.put(nk,rowNumber);
			}
        }
    }
    
    protected UniqueIndex(Object key){
        this.key = key;
        index = new SharedState(32);
    }

    @Override
    protected synchronized void search(Callback cb,Expression expr,Object[] args,int options) throws SQLException{
        int rn, arr[];
        // For operator 38, args hold pairs, so only the first entry of each pair is looked up.
        // Operator 34 yields every stored row except the one found for args[0], or every row when
        // there is none. 35, 28 and 93 yield at most the one row found for args[0].
        switch (expr.operator){
        case 38:
            for (int i=0;i < args.length;i += 2){
				rn = index.lookup(args[i]);
                if (rn != Integer.MIN_VALUE)cb.accept(rn);
            }
            break;
        case 34:
			rn = index.lookup(args[0]);
			arr = index.values();
			if (rn != Integer.MIN_VALUE){
				for (int i=0;i < arr.length;i++){
					if (arr[i] !=rn) cb.accept(arr[i]);
				}
			}else{
				for (int i=0;i < arr.length;i++){
					cb.accept(arr[i]);
				}
			}
            break;
        case 35:
        case 28:
        case 93:
			rn = index.lookup(args[0]);
			if (rn != Integer.MIN_VALUE)cb.accept(rn);
            break;
        }
    }
    @Override
    protected int findRecord(Object key,String ss) throws SQLException{
        int rn = index.lookup(toKeyBytes(key,ss));
		// A missing key is reported as row 0.
		return rn == Integer.MIN_VALUE?0:rn;
    }
}
