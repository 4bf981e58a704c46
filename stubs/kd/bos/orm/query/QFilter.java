// Stands in for the host platform: a filter on one property, joined by and, tested on rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A row matches when its property (a referenced row's id) meets the value, any operator besides =,
 * <= or in testing >=, and every and filter matches.
 */
public class QFilter {
  private final String property;
  private final String cp;
  private final Object value;
  private final List<QFilter> ands = new ArrayList<QFilter>();

  public QFilter(String property, String cp, Object value) {
    this.property = property;
    this.cp = cp;
    this.value = value;
  }

  public QFilter and(QFilter filter) {
    ands.add(filter);
    return this;
  }

  public QFilter and(String property, String cp, Object value) {
    return and(new QFilter(property, cp, value));
  }

  // 行满足本条件及所有 and 条件
  public boolean test(DynamicObject row) {
    Object actual = row.get(property);
    if (actual instanceof DynamicObject) {
      actual = ((DynamicObject) actual).get("id");
    }
    // 空值不满足任何比较
    boolean match = false;
    if (actual != null && "in".equals(cp)) {
      for (Object item : (Collection<?>) value) {
        match |= compare(actual, item) == 0;
      }
    } else if (actual != null) {
      int c = compare(actual, value);
      match = "=".equals(cp) ? c == 0 : "<=".equals(cp) ? c <= 0 : c >= 0;
    }
    for (QFilter filter : ands) {
      match &= filter.test(row);
    }
    return match;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compare(Object a, Object b) {
    if (a instanceof Number && b instanceof Number) {
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }
    return ((Comparable) a).compareTo(b);
  }
}
