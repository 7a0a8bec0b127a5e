/*
 * Holds integer error-code constants for the sql package, adding them to whatever ErrorCodeBase
 * provides. Each constant's name repeats its own value, so a name never stands for a different
 * number. The values are not contiguous: they come in short ascending runs with gaps between them,
 * so no code can be derived from another by adding an offset.
 */
package com.dorlafen.sql;

import com.dorlafen.msg.ErrorCodeBase;

public class ErrorCodes extends ErrorCodeBase
{
    /**
     * First run, 8193 through 8201; the list then jumps to 8208.
     */
    public final static int ERROR_CODE_8193 = 8193;
    public final static int ERROR_CODE_8194 = 8194;
    public final static int ERROR_CODE_8195 = 8195;
    public final static int ERROR_CODE_8196 = 8196;
    public final static int ERROR_CODE_8197 = 8197;
    public final static int ERROR_CODE_8198 = 8198;
    public final static int ERROR_CODE_8199 = 8199;
    public final static int ERROR_CODE_8200 = 8200;
    public final static int ERROR_CODE_8201 = 8201;
    /**
     * Run from 8208 through 8217, followed by a jump to 8224.
     */
    public final static int ERROR_CODE_8208 = 8208;
    public final static int ERROR_CODE_8209 = 8209;
    public final static int ERROR_CODE_8210 = 8210;
    public final static int ERROR_CODE_8211 = 8211;
    public final static int ERROR_CODE_8212 = 8212;
    public final static int ERROR_CODE_8213 = 8213;
    public final static int ERROR_CODE_8214 = 8214;
    public final static int ERROR_CODE_8215 = 8215;
    public final static int ERROR_CODE_8216 = 8216;
    public final static int ERROR_CODE_8217 = 8217;
    /**
     * Run from 8224 through 8233; the next value is 8256.
     */
    public final static int ERROR_CODE_8224 = 8224;
    public final static int ERROR_CODE_8225 = 8225;
    public final static int ERROR_CODE_8226 = 8226;
    public final static int ERROR_CODE_8227 = 8227;
    public final static int ERROR_CODE_8228 = 8228;
    public final static int ERROR_CODE_8229 = 8229;
    public final static int ERROR_CODE_8230 = 8230;
    public final static int ERROR_CODE_8231 = 8231;
    public final static int ERROR_CODE_8232 = 8232;
    public final static int ERROR_CODE_8233 = 8233;
    /**
     * Run from 8256 through 8261, followed by the single value 8272 and then the run 8288 through
     * 8291.
     */
    public final static int ERROR_CODE_8256 = 8256;
    public final static int ERROR_CODE_8257 = 8257;
    public final static int ERROR_CODE_8258 = 8258;
    public final static int ERROR_CODE_8259 = 8259;
    public final static int ERROR_CODE_8260 = 8260;
    public final static int ERROR_CODE_8261 = 8261;
    public final static int ERROR_CODE_8272 = 8272;
    public final static int ERROR_CODE_8288 = 8288;
    public final static int ERROR_CODE_8289 = 8289;
    public final static int ERROR_CODE_8290 = 8290;
    public final static int ERROR_CODE_8291 = 8291;
    /**
     * 12289 stands alone between the 8000s runs and the 16000s runs.
     */
    public final static int ERROR_CODE_12289 = 12289;
    /**
     * Run from 16385 through 16393, then 16400 alone and 16416 through 16419.
     */
    public final static int ERROR_CODE_16385 = 16385;
    public final static int ERROR_CODE_16386 = 16386;
    public final static int ERROR_CODE_16387 = 16387;
    public final static int ERROR_CODE_16388 = 16388;
    public final static int ERROR_CODE_16389 = 16389;
    public final static int ERROR_CODE_16390 = 16390;
    public final static int ERROR_CODE_16391 = 16391;
    public final static int ERROR_CODE_16392 = 16392;
    public final static int ERROR_CODE_16393 = 16393;
    public final static int ERROR_CODE_16400 = 16400;
    public final static int ERROR_CODE_16416 = 16416;
    public final static int ERROR_CODE_16417 = 16417;
    public final static int ERROR_CODE_16418 = 16418;
    public final static int ERROR_CODE_16419 = 16419;
    /**
     * Run from 20481 through 20489, then a second run from 20496 through 20502.
     */
    public final static int ERROR_CODE_20481 = 20481;
    public final static int ERROR_CODE_20482 = 20482;
    public final static int ERROR_CODE_20483 = 20483;
    public final static int ERROR_CODE_20484 = 20484;
    public final static int ERROR_CODE_20485 = 20485;
    public final static int ERROR_CODE_20486 = 20486;
    public final static int ERROR_CODE_20487 = 20487;
    public final static int ERROR_CODE_20488 = 20488;
    public final static int ERROR_CODE_20489 = 20489;
    public final static int ERROR_CODE_20496 = 20496;
    public final static int ERROR_CODE_20497 = 20497;
    public final static int ERROR_CODE_20498 = 20498;
    public final static int ERROR_CODE_20499 = 20499;
    public final static int ERROR_CODE_20500 = 20500;
    public final static int ERROR_CODE_20501 = 20501;
    public final static int ERROR_CODE_20502 = 20502;
    /**
     * The final two values, 28673 and 28674, form the highest group.
     */
    public final static int ERROR_CODE_28673 = 28673;
    public final static int ERROR_CODE_28674 = 28674;
}
