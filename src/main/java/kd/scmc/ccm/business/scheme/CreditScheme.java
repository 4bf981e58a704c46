/*
 * Wraps a saved scheme row together with the dimension, quota type, validity and currency
 * precision supplied by the caller. Only the id is read from the row, at each getId call, so the
 * row must carry an id before getId is used. The other values are fixed at construction and are
 * not taken from the row.
 */
package kd.scmc.ccm.business.scheme;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.core.Dimension;

/** 信控方案。 */
public class CreditScheme {
  private final DynamicObject rawScheme;
  private final Dimension dimension;
  private final QuotaType quotaType;
  private final String validity;
  /**
   * Decimal places for amount totals; the tests expect archive balances at scale 2.
   */
  private final int currencyPrecision;

  public CreditScheme(DynamicObject rawScheme, Dimension dimension, QuotaType quotaType,
      String validity, int currencyPrecision) {
    this.rawScheme = rawScheme;
    this.dimension = dimension;
    this.quotaType = quotaType;
    this.validity = validity;
    this.currencyPrecision = currencyPrecision;
  }

  public long getId() {
    return rawScheme.getLong("id");
  }

  public DynamicObject getRawScheme() {
    return rawScheme;
  }

  public Dimension getDimension() {
    return dimension;
  }

  public QuotaType getQuotaType() {
    return quotaType;
  }

  public String getValidity() {
    return validity;
  }

  public int getCurrencyPrecision() {
    return currencyPrecision;
  }
}
