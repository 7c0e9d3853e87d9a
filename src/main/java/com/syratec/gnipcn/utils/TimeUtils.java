package com.syratec.gnipcn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
  
  /**
   * Make the necessary transformations from a format like "Wed Jun 30 21:49:08 +0000 2010"
   * into an epoch long (in seconds)
   * 
   * @param date
   * @param format
   * @param threeLettersTimeZone
   * @return
   * @throws ParseException
   */
  public long humanToEpoch(String date, String format, String threeLettersTimeZone) throws ParseException {
    // The zone is appended with a matching " z" pattern. Example: "2010-06-30 21:49:08" with
    // "yyyy-MM-dd HH:mm:ss" and "GMT" gives 1277934548, with milliseconds truncated. Month and day
    // names are parsed in the default locale.
    format = format + " z";
    date = date + " " + threeLettersTimeZone;
    SimpleDateFormat df = new SimpleDateFormat(format);
    Date d = df.parse(date);
    return d.getTime()/1000; // we give him the date + timezone (which he can perfectly digest)
  }
  
}
