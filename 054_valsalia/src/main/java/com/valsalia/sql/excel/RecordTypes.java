/*
 * Package-level int constants, each named after its own value. Apart from the first five, they run
 * without a gap from 8 to 65.
 */
package com.valsalia.sql.excel;

class RecordTypes {

   static final int TYPE_32750 = 32750;
   /**
    * LIMIT_MAX equals Short.MAX_VALUE, the largest value a signed 16-bit field holds, and
    * TYPE_32750 lies 17 below it.
    */
   static final int LIMIT_MAX = 32767;
   static final int TYPE_9 = 9;
   static final int TYPE_0 = 0;
   static final int TYPE_192 = 192;
   /**
    * From TYPE_8 onward, each constant is one more than the one before it, and the name repeats
    * the number, so a constant added to the run takes 66 and the name TYPE_66.
    */
   static final int TYPE_8 = 8;
   static final int TYPE_10 = 10;
   static final int TYPE_11 = 11;
   static final int TYPE_12 = 12;
   static final int TYPE_13 = 13;
   static final int TYPE_14 = 14;
   static final int TYPE_15 = 15;
   static final int TYPE_16 = 16;
   static final int TYPE_17 = 17;
   static final int TYPE_18 = 18;
   static final int TYPE_19 = 19;
   static final int TYPE_20 = 20;
   static final int TYPE_21 = 21;
   static final int TYPE_22 = 22;
   static final int TYPE_23 = 23;
   static final int TYPE_24 = 24;
   static final int TYPE_25 = 25;
   static final int TYPE_26 = 26;
   static final int TYPE_27 = 27;
   static final int TYPE_28 = 28;
   static final int TYPE_29 = 29;
   static final int TYPE_30 = 30;
   static final int TYPE_31 = 31;
   static final int TYPE_32 = 32;
   static final int TYPE_33 = 33;
   static final int TYPE_34 = 34;
   static final int TYPE_35 = 35;
   static final int TYPE_36 = 36;
   static final int TYPE_37 = 37;
   static final int TYPE_38 = 38;
   static final int TYPE_39 = 39;
   static final int TYPE_40 = 40;
   static final int TYPE_41 = 41;
   static final int TYPE_42 = 42;
   static final int TYPE_43 = 43;
   static final int TYPE_44 = 44;
   static final int TYPE_45 = 45;
   static final int TYPE_46 = 46;
   static final int TYPE_47 = 47;
   static final int TYPE_48 = 48;
   static final int TYPE_49 = 49;
   static final int TYPE_50 = 50;
   static final int TYPE_51 = 51;
   static final int TYPE_52 = 52;
   static final int TYPE_53 = 53;
   static final int TYPE_54 = 54;
   static final int TYPE_55 = 55;
   static final int TYPE_56 = 56;
   static final int TYPE_57 = 57;
   static final int TYPE_58 = 58;
   static final int TYPE_59 = 59;
   static final int TYPE_60 = 60;
   static final int TYPE_61 = 61;
   static final int TYPE_62 = 62;
   static final int TYPE_63 = 63;
   static final int TYPE_64 = 64;
   static final int TYPE_65 = 65;
}
