/*
 * Gives day bounds in the default time zone using commons-lang date truncation.
 */
package kd.scmc.ccm.common.util;

import static org.apache.commons.lang.time.DateUtils.addDays;
import static org.apache.commons.lang.time.DateUtils.addMilliseconds;
import static org.apache.commons.lang.time.DateUtils.truncate;

import java.util.Calendar;
import java.util.Date;

/** 日期工具。 */
public class DateUtils {

  public static Date getStartOfDay(Date date) {
    return truncate(date, Calendar.DATE);
  }

  // 次日零点前一毫秒
  public static Date getEndOfDay(Date date) {
    // For example, a time of 15:30 gives 23:59:59.999 of the same day, since the next midnight
    // minus 1 ms stays inside the date.
    return addMilliseconds(addDays(getStartOfDay(date), 1), -1);
  }
}
