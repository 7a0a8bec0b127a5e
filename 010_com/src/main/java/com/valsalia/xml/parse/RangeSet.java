/*
 * Keeps segments in parallel lists of start, length and type, ordered by start. addRange places a
 * new segment after the one it lands in, cutting that segment back if they overlap and filling any
 * gap with type 1. It merges with that segment when the types match. current caches the last
 * touched index, so a start that falls in the same slot skips the binary search.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;

/**
 * 该类是支持线段区间编辑的对象，所有线段都可以指定一个对象类型<br>
 */

public class RangeSet {
    private LongList starts=new LongList(16);
    private LongList lengths=new LongList(16);
    private IntList types=new IntList(1);

    /**
     * 最近一次操作的线段序号
     */
    private int current;

    /**
     * 增加一段线段
     */
    protected void addRange(long start,long length,int typed){
        if(length<=0) return;	//无效对象
        int s=0;
	if(lengths.size()>0){
	if(start>=starts.get(current) && 
	   (current+1==starts.size() || start<starts.get(current+1)))
		s=current;
	else{
	    	s=ArrayUtil.binarySearch(starts.toArray(),0,starts.size(),start);	//分析起点，2分法
		if(s<0) s=-s-1;	//得到合适的插入点，要注意
	}

		// For example, with segment start 0, length 5, type 2, adding start 8 leaves a gap of 3,
		// so a type-1 segment of start 5, length 3 is inserted after it.
		if(lengths.get(s)<start-starts.get(s)){		//如果该线段有效长度小于起点，有跳空
		    if(types.get(s)==1){
		    	lengths.set(s,start-starts.get(s));	//原线段延长到起点，起点不变
		    }
		    else{//原线段类型不是1，要增加一段类型1的间隔线段
			starts.insert(s+1,starts.get(s)+lengths.get(s));		//要增加1个对象
			lengths.insert(s+1,start-starts.get(s+1));
			types.insert(s+1,1);
			s++;	//指向起点
		    }
		}
		else if(lengths.get(s)>start-starts.get(s)){		//如果重叠
		    // For example, segment start 0, length 10 with new start 6 is cut back to length 6.
		    lengths.set(s,start-starts.get(s));	//原线段有效长度减少，起点不变
		}

		if(types.get(s)==typed){	//合并
		    lengths.set(s,lengths.get(s)+length);
		    if(s+1<starts.size() && start+length>starts.get(s+1)){	//如果和下一段重叠
			lengths.set(s+1,lengths.get(s+1)+starts.get(s+1)-start);	//调整下一段长度
			starts.set(s+1,start+length);			//下一段起点后延
		    }
		    current=s;
		    return;	//全部完成
		}
		s++;	//釆用不合并模式插入
	}
    	else if(start>0){	//新对象，开始有跳空
		// A type-1 segment absorbs the leading gap: start 4, length 3 becomes start 0, length 7.
		if(typed==1){
		    length+=start;
		    start=0;
		}
		else{
		    	starts.insert(s,0);
		    	lengths.insert(s,start);			//增加一个新对象
			types.insert(s,1);
			s++;	//指向起点
		}		
	}

	    starts.insert(s,start);		//在指定点增加一个对象
	    lengths.insert(s,length);
	    types.insert(s,typed);
	    current=s;
    }
}
