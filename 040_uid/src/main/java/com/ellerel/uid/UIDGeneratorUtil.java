/*
 * Exposes UID generation as static methods backed by one shared generator that uses the system
 * clock and random decimal digits.
 */
package com.ellerel.uid;

import java.time.LocalDateTime;
import java.util.Random;

public final class UIDGeneratorUtil
{
  /**
   * RANDOM is declared after this field but is only read when a UID is generated, which happens
   * after class initialization has finished.
   */
  private static final UIDGenerator UID_GENERATOR = new UIDGenerator(LocalDateTime::now, UIDGeneratorUtil::getRandomNumber);
  private static final Random RANDOM = new Random();

  UIDGeneratorUtil()
  {
    throw new IllegalStateException("Utility class");
  }

  public static String generateStudyUID(Product product, String productVersion)
  {
    return UID_GENERATOR.generateStudyUID(product, productVersion);
  }

  public static String generateUID(Product product, String productVersion, UIDLevel uidLevel, int number)
  {
    return UID_GENERATOR.generateUID(product, productVersion, uidLevel, number);
  }

  private static String getRandomNumber(int length)
  {
    StringBuilder builder = new StringBuilder(length);

    while (length-- != 0)
    {
      int randomNum;

      do
      {
        // Zero is redrawn only for the first digit, so the result never starts with zero and has
        // exactly length digits.
        randomNum = RANDOM.nextInt(10);
      }
      while (randomNum == 0 && builder.length() == 0);

      builder.append(randomNum);
    }

    return builder.toString();
  }
}
