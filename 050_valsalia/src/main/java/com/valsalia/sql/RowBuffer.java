/*
 * Row buffer holding parallel arrays for rows, keys and raw incoming values, which flushPending
 * reconciles. Raw entries listed in remaining are matched against values and keys. Pending row
 * indexes whose values already occur among keys are dropped. shiftRows reorders the row arrays in
 * place.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.BinarySearch;

class RowBuffer {
    /**
     * values, nulls and ranks are parallel by row, and shiftRows moves all three together.
     */
    protected int[] indexes=null;
    protected Object[] values=null;
    protected boolean[] nulls=null;
    protected int[] ranks=null;
    
    protected int[] pending=null;
    /**
     * keys and keyNulls are parallel arrays.
     */
    protected Object[] keys=null;
    protected boolean[] keyNulls=null;
    protected int[] ordinals=null;
    protected int[] sortIndex=null;
    
    /**
     * rawValues and rawNulls are read through the indexes held in remaining.
     */
    protected Object[] rawValues=null;
    protected boolean[] rawNulls=null;
    protected int[] positions=null;
    protected int[] remaining=null;
    
    protected Boolean dirty;

    protected final void flushPending(){
    	int from=0;
    	boolean[] movedTmp=(values==null)?null:(new boolean[values.length]);
        
    	// # merge op first:
    	if(remaining!=null && pending!=null){
	    	int[] cursor=new int[remaining.length];
	    	int n;
	    	for(n=0;n<cursor.length;n++){
	    		cursor[n]=ExpressionUtil.indexOfValue(values,rawValues[remaining[n]],from);
	    		if(cursor[n]<0){ break; }
	    	}
	    	if(n==cursor.length){
	    		for(int j=0;j<cursor.length;j++){
	                nulls[cursor[j]]=rawNulls[remaining[j]];
	                movedTmp[cursor[j]]=true;
	    		}
	    		shiftRows(values,nulls,ranks,movedTmp,cursor,from);
	    		from+=cursor.length;
	    		remaining=null;
	    	}
    	}
    	
        // ## syn op then:
    	if(sortIndex!=null && pending!=null){
        	// Walking backward keeps the indexes not yet visited valid while entries are removed.
        	// A pending row is dropped when it was not moved above and its value occurs in keys.
        	for(int i=pending.length-1;i>=0;i--){
        		if(!movedTmp[pending[i]] &&
        			ExpressionUtil.indexOfValue(keys,values[pending[i]],0)>=0
        		){
        			pending=BinarySearch.remove(pending,i);
        		}
        	}
        	if(pending.length==0){
        		pending=null;
        	}
    	}
    	// If any pending row is left, dirty is cleared to null.
    	if(pending!=null){
    		dirty=null;
    	}
    	
        
        // ## merge key op second:
    	if(sortIndex!=null && remaining!=null && pending==null){
	    	int[] posNow=new int[remaining.length];
	    	int m=0;
	    	int i;
	    	for(i=0;i<posNow.length;i++){
	    		posNow[i]=ExpressionUtil.indexOfValue(keys,rawValues[remaining[i]],m);
	    		if(posNow[i]<0){ break; }
	    		m=posNow[i]+1;
	    	}
	    	if(i==posNow.length){
	    		for(int j=0;j<posNow.length;j++){
	                keyNulls[posNow[j]]=rawNulls[remaining[j]];
	    		}
	    		remaining=null;
	    	}
	        return;
    	}
    }

    /**
     * Reorders the tail from movedTmpPos so the rows listed in dstIndex come first, in dstIndex
     * order, followed by the other tail rows in ascending order. values, nulls, ranks and movedTmp
     * move together. Example with movedTmpPos 0, four rows and dstIndex [2,0]: the permutation
     * goes from [0,1,2,3] to [2,1,0,3] to [2,0,1,3]. Sorting the rest keeps [1,3], so the rows end
     * up in the order 2,0,1,3.
     */
    private static void shiftRows(
    	Object[] values,boolean[] nulls,int[] ranks,
    	boolean[] movedTmp,int[] dstIndex,int movedTmpPos
   	){
    	int remainLen=values.length-movedTmpPos;
        // With fewer than two tail rows there is nothing to reorder.
        if(remainLen>1){
        	Object[] tmpObjs=BinarySearch.copyRange(
        		values,movedTmpPos,remainLen,remainLen);
        	boolean[] tmpNulls=(boolean[])BinarySearch.
        		copyRange(nulls,movedTmpPos,remainLen,remainLen);
        	int[] tmpRanks=(int[])BinarySearch.
        		copyRange((Object)ranks,movedTmpPos,remainLen,remainLen);
        	boolean[] tmpMovedTmps=(boolean[])BinarySearch.
        		copyRange(movedTmp,movedTmpPos,remainLen,remainLen);
        	int[] dstIndexIncludeRemain=(int[])BinarySearch.
        		copyRange((Object)dstIndex,0,dstIndex.length,remainLen);
        	// The permutation starts from the identity, with slot j holding tail row
        	// movedTmpPos+j.
        	for(int j=0;j<dstIndexIncludeRemain.length;j++){
        		dstIndexIncludeRemain[j]=movedTmpPos+j;
        	}
	    	for(int j=0;j<dstIndex.length;j++){
	    		int swapIn=BinarySearch.indexOf(
	    			dstIndexIncludeRemain,j,dstIndexIncludeRemain.length,
	    			dstIndex[j]);
	    		if(swapIn==j){ continue; }
		    	dstIndexIncludeRemain[swapIn]=dstIndexIncludeRemain[j];
		    	dstIndexIncludeRemain[j]=dstIndex[j];
	    	}
	    	BinarySearch.sort(
	    		dstIndexIncludeRemain,dstIndex.length,
	    		dstIndexIncludeRemain.length-dstIndex.length);
	        for(int j=0;j<dstIndexIncludeRemain.length;j++){
	        	// Slots whose row did not change are left untouched.
	        	if(movedTmpPos+j!=dstIndexIncludeRemain[j]){
		        	values[movedTmpPos+j]=
		        		tmpObjs[dstIndexIncludeRemain[j]-movedTmpPos];
		        	nulls[movedTmpPos+j]=
		        		tmpNulls[dstIndexIncludeRemain[j]-movedTmpPos];
		        	ranks[movedTmpPos+j]=
		        		tmpRanks[dstIndexIncludeRemain[j]-movedTmpPos];
		        	movedTmp[movedTmpPos+j]=
		        		tmpMovedTmps[dstIndexIncludeRemain[j]-movedTmpPos];
	        	}
	        }
    	}
    }
}
