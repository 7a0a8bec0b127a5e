/*
 * Read-only state of a mapping session: activity, emptiness, validity, dirty and new flags, a
 * compatibility result, a count and a limit.
 */
package com.valsalia.data.export.mapping;

public interface SessionStatus {


      public boolean isActive();



      public boolean isEmpty();


      public boolean isValid();


      public boolean isDirty();


      public boolean isNew();


      public Compatibility getResult();


      public int getCount();

      public int getLimit();

}
