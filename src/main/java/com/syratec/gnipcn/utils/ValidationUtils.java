package com.syratec.gnipcn.utils;

public class ValidationUtils {
  
  /**
   * Checks if the property is 'valid', that is, not null and not containing an empty String
   * 
   * @param property
   * @return
   */
  private static boolean validProperty (String property) {
    // A whitespace-only value counts as invalid, but valid values are returned untrimmed.
    if (property == null || property.trim().isEmpty()) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Checks if the property is 'valid' and returns it if it is, or returns null if it's not 
   * 
   * @param property
   * @return
   */
  public static String validString (String property) {
    if (!validProperty(property)) {
      return null;
    } else {
      return property;
    }
  }
  
  
  /**
   * Checks if the property is 'valid' and returns it if it is (casted to Boolean), or returns null if it's not 
   * 
   * @param property
   * @return
   */
  public static Boolean validBoolean (String property) {
    if (!validProperty(property)) {
      return null;
    } else {
      // Only "true" or "false" is accepted, in any letter case. " true" with spaces, or "yes",
      // gives null.
      switch (property.toLowerCase()) {
        case "true":
          return true;
        case "false":
          return false;
        default:
          return null;
      }
    }
  }
  
  
  /**
   * Checks if the property is 'valid' and returns it if it is (casted to Integer), or returns null if it's not 
   * 
   * @param property
   * @return
   */
  public static Integer validInt (String property) {
    if (!validProperty(property)) {
      return null;
    } else {
      try {
        // There is no trimming, so " 42" gives null. So does a value beyond int range, such as
        // "2147483648".
        return Integer.valueOf(property);
      } catch (NumberFormatException e) {
        return null;
      }
    }
  }
  
  
  /**
   * Checks if the property is 'valid' and returns it if it is (casted to Long), or returns null if it's not 
   * 
   * @param property
   * @return
   */
  public static Long validLong (String property) {
    if (!validProperty(property)) {
      return null;
    } else {
      try {
        // The same rules apply for long: " 42" and anything beyond Long.MAX_VALUE give null.
        return Long.valueOf(property);
      } catch (NumberFormatException e) {
        return null;
      }
    }
  }

}
