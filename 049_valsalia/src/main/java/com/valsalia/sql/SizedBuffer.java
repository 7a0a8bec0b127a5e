/*
 * Batch entry that carries a BatchResult of status codes. The constructor seeds it with the
 * initial status, and accept appends later codes. The static pushTo and pullFrom move results
 * between a BatchResult and an entry, using a BatchEntryGroup's counts when given a group. Any
 * other entry is cast to SizedBuffer, and that cast throws for any other type.
 */
package com.valsalia.sql;

import com.valsalia.global.BatchResult;
import com.valsalia.global.IntCallback;

/**
 * 附带批处理状态的结果项
 */
public class SizedBuffer extends BatchEntry
{
   BatchResult flags = new BatchResult();

   public SizedBuffer(Object payload, int status)
   {
      super(payload);
      flags.add(status);
   }
   public void accept(int msgErrCode)
   {
      this.flags.add(msgErrCode);
   }
   public void setPosition(int position)
   {
      this.flags.setPosition(position);
   }
   public static final void pushTo(BatchResult dest, BatchEntry result)
   {
      if (result instanceof BatchEntryGroup)
      {
         ( (BatchEntryGroup) result).counts.exportTo(dest);
      }
      else
         dest.addAll( ( (SizedBuffer) result).flags);
   }
   public static final void pullFrom(BatchResult src, BatchEntry result)
   {
      if (result instanceof BatchEntryGroup)
         ( (BatchEntryGroup) result).counts.importFrom( (IntCallback) src);
      else
         src.transferTo( ( (SizedBuffer) result).flags);
   }
}
