/*
 * Writable TaskStatus; TaskManager casts statuses to it and sets flag D for shared source tables
 * and flag C for shared target names.
 */
package com.valsalia.data.export.mapping2;

interface MutableTask extends TaskStatus {
   void setState(CompatibilityLevel state);

   void setFlagA(boolean flag);

   void setFlagB(boolean flag);

   void setFlagC(boolean flag);

   void setFlagD(boolean flag);

   void setFlagE(boolean flag);
}
