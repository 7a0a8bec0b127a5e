/*
 * Names a set of formula token type codes as int constants for use across the package. The values
 * are not contiguous: 0 to 47, 50 to 70, 75 to 83, 88 and 89. Since these are compile-time
 * constants, their values are copied into the classes that use them, so changing one needs those
 * classes recompiled too.
 */
package com.valsalia.sql.excel;

//-----------------------------------------------------------------------------
// Parsing Tokens Types
//-----------------------------------------------------------------------------
class PtgTypes{
protected static final int TOKEN_LT           =  0;
protected static final int TOKEN_TBL          =  1;
protected static final int TOKEN_ADD          =  2;
protected static final int TOKEN_SUB          =  3;
protected static final int TOKEN_MUL          =  4;
protected static final int TOKEN_DIV          =  5;
protected static final int TOKEN_POWER        =  6;
protected static final int TOKEN_CONCAT       =  7;
/**
 * This is a separate code from TOKEN_LT despite the similar name; the two have different values
 * and must not be merged.
 */
protected static final int TOKEN_LT_ALT       =  8;
protected static final int TOKEN_LE           =  9;
protected static final int TOKEN_EQ           = 10;
protected static final int TOKEN_GE           = 11;
protected static final int TOKEN_GT           = 12;
protected static final int TOKEN_NE           = 13;
protected static final int TOKEN_ISECT        = 14;
protected static final int TOKEN_UNION        = 15;
protected static final int TOKEN_RANGE        = 16;
protected static final int TOKEN_UPLUS        = 17;
protected static final int TOKEN_UMINUS       = 18;
protected static final int TOKEN_PERCENT      = 19;
protected static final int TOKEN_PAREN        = 20;
protected static final int TOKEN_MISSARG      = 21;
protected static final int TOKEN_STR          = 22;
protected static final int TOKEN_ATTR         = 23;
protected static final int TOKEN_ERR          = 24;

protected static final int TOKEN_BOOL         = 25;
protected static final int TOKEN_INT          = 26;
protected static final int TOKEN_NUM          = 27;
protected static final int TOKEN_ARRAY        = 28;
protected static final int TOKEN_FUNC         = 29;
protected static final int TOKEN_FUNCVAR      = 30;
protected static final int TOKEN_NAME         = 31;
protected static final int TOKEN_REF          = 32;
protected static final int TOKEN_AREA         = 33;
protected static final int TOKEN_UNKNOWN_34   = 34;
protected static final int TOKEN_MEMERR       = 35;
protected static final int TOKEN_MEMNOMEM     = 36;
protected static final int TOKEN_MEMFUNC      = 37;
protected static final int TOKEN_REFERR       = 38;
protected static final int TOKEN_AREAERR      = 39;
protected static final int TOKEN_REFN         = 40;
protected static final int TOKEN_AREAN        = 41;
protected static final int TOKEN_MEMAREAN     = 42;
protected static final int TOKEN_MEMNOMEMN    = 43;
protected static final int TOKEN_NAMEX        = 44;
protected static final int TOKEN_REF3D        = 45;
protected static final int TOKEN_AREA3D       = 46;
protected static final int TOKEN_REFERR3D     = 47;
/**
 * Values 48 and 49 have no constant, so a switch over these codes has no named case for them.
 */
protected static final int TOKEN_AREAERR3D    = 50;
/**
 * The constants from 51 to 70 sit exactly 23 above those from 28 to 47, in the same order;
 * TOKEN_REF 32 maps to TOKEN_REF_V 55.
 */
protected static final int TOKEN_ARRAY_V      = 51;
protected static final int TOKEN_FUNC_V       = 52;
protected static final int TOKEN_FUNCVAR_V    = 53;
protected static final int TOKEN_NAME_V       = 54;
protected static final int TOKEN_REF_V        = 55;
protected static final int TOKEN_AREA_V       = 56;
protected static final int TOKEN_MEMAREA_V    = 57;
protected static final int TOKEN_MEMERR_V     = 58;
protected static final int TOKEN_MEMNOMEM_V   = 59;
protected static final int TOKEN_MEMFUNC_V    = 60;
protected static final int TOKEN_REFERR_V     = 61;
protected static final int TOKEN_AREAERR_V    = 62;
protected static final int TOKEN_REFN_V       = 63;
protected static final int TOKEN_AREAN_V      = 64;
protected static final int TOKEN_MEMAREAN_V   = 65;
protected static final int TOKEN_MEMNOMEMN_V  = 66;
protected static final int TOKEN_NAMEX_V      = 67;
protected static final int TOKEN_REF3D_V      = 68;
protected static final int TOKEN_AREA3D_V     = 69;
protected static final int TOKEN_REFERR3D_V   = 70;
/**
 * This one is TOKEN_AREAERR3D plus 25, not plus 23, so the offset above does not hold for it.
 */
protected static final int TOKEN_AREAERR3D_V  = 75;
/**
 * The constants from 76 to 83 sit 76 above the codes 0 to 7; TOKEN_ADD 2 maps to TOKEN_ADD_A 78.
 */
protected static final int TOKEN_EXP_A        = 76;
protected static final int TOKEN_TBL_A        = 77;
protected static final int TOKEN_ADD_A        = 78;
protected static final int TOKEN_SUB_A        = 79;
protected static final int TOKEN_MUL_A        = 80;
protected static final int TOKEN_DIV_A        = 81;
protected static final int TOKEN_POWER_A      = 82;
protected static final int TOKEN_CONCAT_A     = 83;
/**
 * Values 84 to 87 have no constant. TOKEN_LAST_B, 89, is the highest code defined.
 */
protected static final int TOKEN_LAST_A       = 88;
protected static final int TOKEN_LAST_B       = 89;
//---- Constants ------------------------------------------------------------
private static final int TOKEN_LAST = TOKEN_LAST_B;

}
