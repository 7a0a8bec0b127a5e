/*
 * Integer code constants. Each name equals its value, and the comment before each declaration
 * repeats that value. Being static final ints with literal values, they are compile-time constants
 * that Java copies into every class that uses them, so a changed value only reaches callers after
 * they are recompiled.
 */
package com.valsalia.sql.common;

import com.dorlafen.msg.ProtocolCodes;

/**
 * Inherits ProtocolCodes, so inherited and local constants are all reached through this one class
 * name. A field here with the same name as an inherited one would hide it.
 */
public class ErrorCodes extends ProtocolCodes {

	/*8193*/public static final int        CODE_8193                 = 8193;

	/*8194*/public static final int        CODE_8194                 = 8194;
	/*8195*/public static final int        CODE_8195                 = 8195;
	/*8196*/public static final int        CODE_8196                 = 8196;
	/*8197*/public static final int        CODE_8197                 = 8197;
	/*8198*/public static final int        CODE_8198                 = 8198;
	/*8199*/public static final int        CODE_8199                 = 8199;
	/*8200*/public static final int        CODE_8200                 = 8200;
	/*8201*/public static final int        CODE_8201                 = 8201;

	/*8208*/public static final int        CODE_8208                 = 8208;
	/*8209*/public static final int        CODE_8209                 = 8209;
	/*8210*/public static final int        CODE_8210                 = 8210;
	/*8211*/public static final int        CODE_8211                 = 8211;
	/*8212*/public static final int        CODE_8212                 = 8212;
	/*8213*/public static final int        CODE_8213                 = 8213;
	/*8214*/public static final int        CODE_8214                 = 8214;
	/*8215*/public static final int        CODE_8215                 = 8215;
	/*8216*/public static final int        CODE_8216                 = 8216;
	/*8217*/public static final int        CODE_8217                 = 8217;

	/*8224*/public static final int        CODE_8224                 = 8224;
	/*8225*/public static final int        CODE_8225                 = 8225;
	/*8226*/public static final int        CODE_8226                 = 8226;
	/*8227*/public static final int        CODE_8227                 = 8227;
	/*8228*/public static final int        CODE_8228                 = 8228;
	/*8229*/public static final int        CODE_8229                 = 8229;
	/*8230*/public static final int        CODE_8230                 = 8230;
	/*8231*/public static final int        CODE_8231                 = 8231;
	/*8232*/public static final int        CODE_8232                 = 8232;
	/*8233*/public static final int        CODE_8233                 = 8233;

	/*8256*/public static final int        CODE_8256                 = 8256;
	/*8257*/public static final int        CODE_8257                 = 8257;
	/*8258*/public static final int        CODE_8258                 = 8258;
	/*8259*/public static final int        CODE_8259                 = 8259;
	/*8260*/public static final int        CODE_8260                 = 8260;
	/*8261*/public static final int        CODE_8261                 = 8261;

	/*8272*/public static final int        CODE_8272                 = 8272;

	/*8288*/public static final int        CODE_8288                 = 8288;
	/*8289*/public static final int        CODE_8289                 = 8289;
	/*8290*/public static final int        CODE_8290                 = 8290;
	/*8291*/public static final int        CODE_8291                 = 8291;

	/*12289*/public static final int    CODE_12289                    = 12289;

	/*16385*/public static final int    CODE_16385                    = 16385;
	/*16386*/public static final int    CODE_16386                    = 16386;
	/*16387*/public static final int    CODE_16387                    = 16387;
	/*16388*/public static final int    CODE_16388                    = 16388;
	/*16389*/public static final int    CODE_16389                    = 16389;
	/*16390*/public static final int    CODE_16390                    = 16390;
	/*16391*/public static final int    CODE_16391                    = 16391;
	/*16392*/public static final int    CODE_16392                    = 16392;
	/*16393*/public static final int    CODE_16393                    = 16393;
	/*16400*/public static final int    CODE_16400                    = 16400;
	/*16416*/public static final int    CODE_16416                    = 16416;
	/*16417*/public static final int    CODE_16417                    = 16417;
	/*16418*/public static final int    CODE_16418                    = 16418;
	/*16419*/public static final int    CODE_16419                    = 16419;

	/*20481*/public static final int    CODE_20481                    = 20481;
	/*20482*/public static final int    CODE_20482                    = 20482;
	/*20483*/public static final int    CODE_20483                    = 20483;
	/*20484*/public static final int    CODE_20484                    = 20484;
	/*20485*/public static final int    CODE_20485                    = 20485;
	/*20486*/public static final int    CODE_20486                    = 20486;
	/*20487*/public static final int    CODE_20487                    = 20487;
	/*20488*/public static final int    CODE_20488                    = 20488;
	/*20489*/public static final int    CODE_20489                    = 20489;
	/*20496*/public static final int    CODE_20496                    = 20496;
	/*20497*/public static final int    CODE_20497                    = 20497;
	/*20498*/public static final int    CODE_20498                    = 20498;
	/*20499*/public static final int    CODE_20499                    = 20499;
	/*20500*/public static final int    CODE_20500                    = 20500;
	/*20501*/public static final int    CODE_20501                    = 20501;
	/*20502*/public static final int    CODE_20502                    = 20502;

	/*28673*/public static final int    CODE_28673                    = 28673;
	/*28674*/public static final int    CODE_28674                    = 28674;
}
