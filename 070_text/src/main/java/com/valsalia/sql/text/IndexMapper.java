package com.valsalia.sql.text;

/**
* Maps one index to another.
*/
interface IndexMapper {
      /**
       * Implementations define what the input and result indexes refer to.
       */
      int mapIndex(int index);
}
