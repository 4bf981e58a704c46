// Stands in for the host platform: a row of named values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Values sit in a hash map by name; typed getters cast them, and a missing long, boolean or
 * decimal gives zero or false.
 */
public class DynamicObject {
  private final IDataEntityType type;
  private final Map<String, Object> values = new HashMap<String, Object>();

  public DynamicObject(IDataEntityType type) {
    this.type = type;
  }

  public IDataEntityType getDataEntityType() {
    return type;
  }

  public Object get(String name) {
    return values.get(name);
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  public String getString(String name) {
    return (String) values.get(name);
  }

  public long getLong(String name) {
    Object value = values.get(name);
    return value == null ? 0L : ((Number) value).longValue();
  }

  public boolean getBoolean(String name) {
    return Boolean.TRUE.equals(values.get(name));
  }

  public BigDecimal getBigDecimal(String name) {
    Object value = values.get(name);
    return value == null ? BigDecimal.ZERO : (BigDecimal) value;
  }

  public Date getDate(String name) {
    return (Date) values.get(name);
  }

  public DynamicObject getDynamicObject(String name) {
    return (DynamicObject) values.get(name);
  }
}
