package com.valsalia.sql.excel;

class AlignConstants {

  // <xf> 的horizontal 属性值及vertical 属性值

  protected static byte GENERAL = 0x00; // ,常规类型

  protected static byte LEFT = 0x01; // ,left

  protected static byte CENTER = 0x02; // ,center

  protected static byte RIGHT = 0x03; // ,right

  protected static byte FILL = 0x04; // ,fill

  protected static byte JUSTIFY = 0x05; // ,justify;

  protected static byte CENTER_CONTINUOUS = 0x06;

  protected static byte DISTRIBUTED = 0x07;


  /**
   * Indexed by horizontal code, so HORIZONTAL_NAMES[CENTER] is "center"; keep the order in step
   * with the constants.
   */
  protected static String[] HORIZONTAL_NAMES={ "general", // 0x00 ,常规类型

      "left", // 0x01 ,left

      "center", // 0x02 ,center

      "right", // 0x03 ,right

      "fill", // 0x04 ,fill

      "justify", // 0x05 ,justify

      "centerContinuous",

      "distributed"

  };

  protected static byte TOP = 0x00; // ,Top;

  protected static byte CENTRE = 0x01; // ,Centre;

  protected static byte BOTTOM = 0x02; // ,Bottom;

  protected static byte JUSTIFY_VERTICAL = 0x03;

  protected static byte DISTRIBUTED_VERTICAL = 0x04;

  /**
   * Indexed by vertical code. CENTRE (0x01) is the vertical value and differs from the horizontal
   * CENTER (0x02).
   */
  protected static String[] VERTICAL_NAMES={ "top", // 0x00 ,Top;

      "center", // 0x01 ,Centre;

      "bottom", // 0x02 ,Bottom;

      "justify", // 0x03

      "distributed" // 0x04

  };

}
