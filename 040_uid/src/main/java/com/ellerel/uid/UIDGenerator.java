/*
 * Builds dot-separated numeric UIDs under a fixed root. The parts are, in order, the product id,
 * the digits of the version, the level value, a timestamp to the second, a number, and finally
 * random digits that fill the string to exactly 64 characters. Both public methods go through
 * generate. The time source and random-digit source are passed in through the constructor, and any
 * invalid input raises the unchecked UIDGeneratorException.
 */
package com.ellerel.uid;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;
import java.util.function.Supplier;

public class UIDGenerator
{
  private static final String ROOT_UID = "1.3.6.1.4.1.44316";

  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

  private final Supplier<LocalDateTime> dateTimeSupplier;
  private final Function<Integer, String> randomNumberGenerator;

  UIDGenerator(Supplier<LocalDateTime> dateTimeSupplier, Function<Integer, String> randomNumberGenerator)
  {
    this.dateTimeSupplier = dateTimeSupplier;
    this.randomNumberGenerator = randomNumberGenerator;
  }

  public String generateStudyUID(Product product, String productVersion)
  {
    LocalDateTime dateTime = dateTimeSupplier.get();

    // Study UIDs take the millisecond part of the time (0–999) as their number; for example,
    // 123456789 nanoseconds gives 123.
    return generate(product, productVersion, UIDLevel.STUDY, dateTime.getNano() / 1000000, dateTime);
  }

  public String generateUID(Product product, String productVersion, UIDLevel uidLevel, int number)
  {
    // The study level is refused here because its number comes from the clock in generateStudyUID.
    if (uidLevel == UIDLevel.STUDY)
    {
      throw new UIDGeneratorException("No number is expected for study");
    }

    return generate(product, productVersion, uidLevel, number, dateTimeSupplier.get());
  }

  private String generate(Product product, String productVersion, UIDLevel uidLevel, int number, LocalDateTime dateTime)
  {
    String uid = ROOT_UID + '.'
            + product.id + '.'
            + normalizeVersionNumber(productVersion) + '.'
            + uidLevel.value + '.'
            + dateTime.format(DATE_TIME_FORMATTER) + '.'
            + number + '.';

    // The random part fills whatever length remains; for example, a 50-character prefix leaves 14
    // random digits.
    return uid + getRandomNumber(64 - uid.length()); // 64 chars is max UID length
  }

  /**
   * Cannot have UID starting with 0
   * Therefore, in case of random number starting with 0, replace 0 characters with actual random numbers.
   */
  private String getRandomNumber(int length)
  {
    // A long version string or number can push the prefix to 64 characters or more, which leaves
    // no room for random digits.
    if (length <= 0)
    {
      throw new UIDGeneratorException("UID components too long, no characters remaining for random part");
    }

    String random = randomNumberGenerator.apply(length).trim();

    // After leading zeros are stripped, the replacement digits are appended at the end, so a
    // nonzero digit stays in front. The loop repeats only when every digit was zero and the fresh
    // digits start with zero again.
    while (random.startsWith("0"))
    {
      random = random.replaceFirst("^0+", ""); // truncate leading zeroes;
      random += randomNumberGenerator.apply(length - random.length());
    }
    return random;
  }

  private static String normalizeVersionNumber(String productVersion)
  {
    // Keeps only the digits; for example, "v2.10-rc1" becomes "2101".
    String versionNumber = productVersion.replaceAll("[^0-9]", "");

    if (versionNumber.length() < 1)
    {
      throw new UIDGeneratorException("No numbers present in given version number: '" + productVersion + '\'');
    }

    versionNumber = versionNumber.replaceFirst("^0+", ""); // truncate leading zeroes;

    // An all-zero version such as "0.0" becomes "00", which stripping empties, so "0" is used
    // instead.
    return versionNumber.length() < 1
            ? "0"
            : versionNumber;
  }

  public static final class UIDGeneratorException extends RuntimeException
  {
    UIDGeneratorException(String message) { super(message); }
  }
}
