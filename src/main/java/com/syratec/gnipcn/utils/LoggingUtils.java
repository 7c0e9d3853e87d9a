/*
 * Three static helpers log an exception through a log4j Logger passed in, at fatal, error or warn
 * level, and all three use the same layout: a header, the exception's simple class name, an
 * optional "when" clause, an optional extra phrase, the exception message and, if asked, the stack
 * trace.
 */
package com.syratec.gnipcn.utils;

import org.apache.log4j.Logger;

public class LoggingUtils {
  
  public static void logFatal(Exception e, Logger logger, String className, String method, String whenMessage, 
      String extraPhrase, boolean printStackTrace) {
    // Built once and put in front of every line; className "FilesUtils" and method "writeFile"
    // give "FilesUtils#writeFile: ".
    String wholeHeader = className + "#" + method + ": ";
    logger.fatal(wholeHeader + "there was a " + e.getClass().getSimpleName() + ".");
    // Null, empty or blank text skips the line; whenMessage follows "it happened ", so it should
    // read like "while trying to ...".
    if (whenMessage != null && !whenMessage.trim().isEmpty()) {
      logger.fatal(wholeHeader + "it happened " + whenMessage + ".");
    }
    if (extraPhrase != null && !extraPhrase.trim().isEmpty()) {
      logger.fatal(wholeHeader + extraPhrase);
    }
    logger.fatal(wholeHeader + "the exception's message was: " + e.getMessage());
    if (printStackTrace) {
      logger.fatal(wholeHeader + "the stacktrace is :");
      // The trace goes to standard error, not through the logger; only the line before it is
      // logged.
      e.printStackTrace();
    }
  }
  
  public static void logError(Exception e, Logger logger, String className, String method, String whenMessage, 
      String extraPhrase, boolean printStackTrace) {
    // Same layout as logFatal, at error level.
    String wholeHeader = className + "#" + method + ": ";
    logger.error(wholeHeader + "there was a " + e.getClass().getSimpleName() + ".");
    if (whenMessage != null && !whenMessage.trim().isEmpty()) {
      logger.error(wholeHeader + "it happened " + whenMessage + ".");
    }
    if (extraPhrase != null && !extraPhrase.trim().isEmpty()) {
      logger.error(wholeHeader + extraPhrase);
    }
    logger.error(wholeHeader + "the exception's message was: " + e.getMessage());
    if (printStackTrace) {
      logger.error(wholeHeader + "the stacktrace is :");
      e.printStackTrace();
    }
  }
  
  public static void logWarning(Exception e, Logger logger, String className, String method, String whenMessage, 
      String extraPhrase, boolean printStackTrace) {
    // Same layout again, at warn level.
    String wholeHeader = className + "#" + method + ": ";
    logger.warn(wholeHeader + "there was a " + e.getClass().getSimpleName() + ".");
    if (whenMessage != null && !whenMessage.trim().isEmpty()) {
      logger.warn(wholeHeader + "it happened " + whenMessage + ".");
    }
    if (extraPhrase != null && !extraPhrase.trim().isEmpty()) {
      logger.warn(wholeHeader + extraPhrase);
    }
    logger.warn(wholeHeader + "the exception's message was: " + e.getMessage());
    if (printStackTrace) {
      logger.warn(wholeHeader + "the stacktrace is :");
      e.printStackTrace();
    }
  }
  
  
}
