/*
 * Holds a fixed table of integer record-type codes for the package's Excel BIFF handling, together
 * with one instance field that carries the type code of a single record. The constants are static,
 * so code in this package or in subclasses can compare a stored typeCode against them without
 * needing an instance. The constructor only stores the code it is given and checks nothing.
 */
package com.valsalia.sql.excel;

/**
 *BiffRecord的类型
 */
class BiffRecordCodes
{
  /**
   * The number in each constant's name is the decimal form of its hexadecimal value, so the name
   * can be read back to the value: 0x809 is 8*256 + 9 = 2057, hence code2057. Being static final
   * ints initialised with literals, these are compile-time constants and can serve as case labels
   * in a switch over a type code.
   */
  protected final static int code2057=0x809;
  /**
   * The constants follow no numeric order, so look a value up by its name rather than by its place
   * in the list.
   */
  protected final static int code9=0x0009;
  protected final static int code521=0x0209;
  protected final static int code1033=0x0409;
  protected final static int code10=0x000A;
  protected final static int code60=0x003C;
  protected final static int code520=0x0208;
  protected final static int code133=0x0085;
  protected final static int code430=0x01AE;
  protected final static int code23=0x0017;
  protected final static int code512=0x0200;
  protected final static int code513=0x0201;
  protected final static int code190=0x00BE;
  protected final static int code28=0x001C;
  protected final static int code638=0x027E;
  protected final static int code189=0x00BD;
  protected final static int code523=0x020B;
  protected final static int code215=0x00D7;
  protected final static int code252=0x00FC;
  protected final static int code125=0x007D;
  protected final static int code255=0x00FF;
  protected final static int code516=0x0204;
  protected final static int code214=0x00D6;
  protected final static int code253=0x00FD;
  protected final static int code515=0x0203;
  protected final static int code24=0x0018;
  protected final static int code317=0x013D;
  protected final static int code545=0x0221;
  protected final static int code519=0x0207;
  protected final static int code6=0x0006;
  protected final static int code1212=0x04BC;
  protected final static int code1054=0x041E;
  protected final static int code224=0x00E0;
  protected final static int code517=0x0205;
  protected final static int code225=0x00E1;
  protected final static int code193=0x00C1;
  protected final static int code226=0x00E2;
  protected final static int code95=0x005F;
  protected final static int code89=0x0059;
  protected final static int code90=0x005A;
  protected final static int code85=0x0055;
  protected final static int code549=0x0225;
  protected final static int code129=0x0081;
  protected final static int code66=0x0042;
  protected final static int code353=0x0161;
  protected final static int code156=0x009C;
  protected final static int code140=0x008C;
  protected final static int code42=0x002A;
  protected final static int code20=0x0014;
  protected final static int code21=0x0015;
  protected final static int code131=0x0083;
  protected final static int code132=0x0084;
  protected final static int code161=0x00A1;
  protected final static int code43=0x002B;
  protected final static int code130=0x0082;
  protected final static int code128=0x0080;
  protected final static int code25=0x0019;
  protected final static int code431=0x01AF;
  protected final static int code444=0x01BC;
  protected final static int code19=0x0013;
  protected final static int code439=0x01B7;
  protected final static int code61=0x003D;
  protected final static int code574=0x023E;
  protected final static int code64=0x0040;
  protected final static int code141=0x008D;
  protected final static int code14=0x000E;
  protected final static int code218=0x00DA;
  protected final static int code49=0x0031;
  protected final static int code13=0x000D;
  protected final static int code12=0x000C;
  protected final static int code15=0x000F;
  protected final static int code96=0x0060;
  protected final static int code211=0x00D3;
  protected final static int code16=0x0010;
  protected final static int code229=0x00E5;
  protected final static int code17=0x0011;
  protected final static int code659=0x0293;
  protected final static int code352=0x0160;
  protected final static int code26=0x001A;
  protected final static int code27=0x001B;
  protected final static int code29=0x001D;
  protected final static int code440=0x01B8;
  protected final static int code236=0x00EC;
  protected final static int code235=0x00EB;
  protected final static int code38=0x0026;
  protected final static int code39=0x0027;
  protected final static int code40=0x0028;
  protected final static int code41=0x0029;
  protected final static int code35=0x0023;
  protected final static int code146=0x0092;
  protected final static int code160=0x00A0;
  protected final static int code65=0x0041;
  protected final static int code239=0x00EF;
  protected final static int code144=0x0090;
  protected final static int code446=0x01BE;
  protected final static int code434=0x01B2;
  protected final static int code86=0x0056;
  protected final static int code32=0x0020;
  protected final static int code34=0x0022;
  protected final static int code36=0x0024;
  protected final static int code81=0x0051;
  protected final static int code566=0x0236;
  protected final static int code55=0x0037;
  protected final static int code68=0x0044;
  protected final static int code69=0x0045;
  protected final static int code18=0x0012;
  protected final static int code221=0x00DD;
  protected final static int code99=0x0063;
  protected final static int code2151=0x0867;
  protected final static int code2152=0x0868;
  protected final static int code47=0x002F;
  protected final static int code91=0x005B;
  protected final static int code92=0x005C;
  protected final static int code134=0x0086;
  protected final static int code94=0x005E;
  protected final static int code142=0x008E;
  protected final static int code143=0x008F;
  protected final static int code2146=0x0862;
  protected final static int code153=0x0099;
  protected final static int code171=0x00AB;
  protected final static int code233=0x00E9;
  protected final static int code351=0x015F;
  protected final static int code432=0x01B0;
  /**
   * Its value equals that of code1212, so comparing a type code against either name gives the same
   * result.
   */
  protected final static int code1212b=0x04BC;

  /**
   * Each value in this group needs more than eight bits, the largest being 0x1060 = 4192, yet all
   * of them still fit in 16 bits.
   */
  protected final static int code2048=0x0800;
  protected final static int code4134=0x1026;
  protected final static int code4174=0x104E;
  protected final static int code4192=0x1060;
  protected final static int code4176=0x1050;
  protected final static int code442=0x01BA;

  protected final static int code77=0x004D;
  protected final static int code93=0x005D;
  protected final static int code438=0x01B6;
  /**
   * 0xFFFF is 65535, the largest value a 16-bit unsigned field can hold, and every other constant
   * here is smaller.
   */
  protected final static int code65535=0xFFFF;

  protected final static int code448=0x01C0;
  protected final static int code449=0x01C1;
  protected final static int code191=0x00BF;
  protected final static int code192=0x00C0;

  /**
   * Type code of this particular record, to be compared against the constants above. It is neither
   * final nor range-checked, so any int can be stored and later reassigned by code in this package
   * or a subclass, including negative values or values above 0xFFFF.
   */
  protected int typeCode;

  /**
   * Protected, so new instances come from subclasses or from code in the same package. The class
   * itself is package-private, which already keeps it out of reach of other packages.
   */
  protected BiffRecordCodes(int typeCode)
  {
    // Stored exactly as given, with no mapping or validation; passing code9 yields a record whose
    // typeCode is 9.
    this.typeCode=typeCode;
  }
}
