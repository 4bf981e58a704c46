/*
 * Pairs a dimension with a string value so that equal pairs act as equal map keys. The hash uses
 * only the value, so equal strings from different dimensions share a hash but stay unequal. A null
 * value is allowed and equals another null.
 */
package kd.scmc.ccm.business.core;

import org.apache.commons.lang.ObjectUtils;

/** 维度值：维度与值相同即相等。 */
public class DimensionValue {
  private final Dimension dimension;
  private String value;

  public DimensionValue(Dimension dimension) {
    this.dimension = dimension;
  }

  public String getValue() {
    return value;
  }

  /**
   * Set before the object is used as a map key and leave it unchanged afterwards, because the hash
   * depends on it.
   */
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DimensionValue)) {
      return false;
    }
    DimensionValue other = (DimensionValue) obj;
    return dimension.getId() == other.dimension.getId() && ObjectUtils.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(value);
  }
}
