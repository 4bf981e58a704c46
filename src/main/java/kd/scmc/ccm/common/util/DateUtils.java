package kd.scmc.ccm.common.util;

import java.util.Calendar;
import java.util.Date;

/** 日期工具。 */
public class DateUtils {

  public static Date getStartOfDay(Date date) {
    return atTime(date, 0, 0, 0, 0);
  }

  public static Date getEndOfDay(Date date) {
    return atTime(date, 23, 59, 59, 999);
  }

  private static Date atTime(Date date, int hour, int minute, int second, int millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    calendar.set(Calendar.MILLISECOND, millis);
    return calendar.getTime();
  }
}
