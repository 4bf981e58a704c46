/*
 * Holds one dimension value's merged archive. Quota and balance are running totals built by
 * increaseQuota and increaseBalance, one call per merged row, while rawArchives keeps those rows.
 * Set the currency precision before the increases, because each increase rounds only the new
 * total.
 */
package kd.scmc.ccm.business.archives;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;

/** 信控额度档案：一个维度值归并后的额度与可用额度。 */
public class CreditArchive {
  private long id;
  private CreditScheme scheme;
  private DimensionValue dimensionValue;
  private long unit;
  private String quotaType;
  private long version;
  /**
   * Null until setCurrencyPrecision is called; while null, totals keep the full scale of the added
   * amounts.
   */
  private Integer currencyPrecision;
  private BigDecimal quota = BigDecimal.ZERO;
  private BigDecimal balance = BigDecimal.ZERO;
  private BigDecimal oldBalance = BigDecimal.ZERO;
  /**
   * Returned as is, so callers add merged rows to it and its size counts them.
   */
  private final List<DynamicObject> rawArchives = new ArrayList<DynamicObject>();

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setScheme(CreditScheme scheme) {
    this.scheme = scheme;
  }

  public DimensionValue getDimensionValue() {
    return dimensionValue;
  }

  public void setDimensionValue(DimensionValue dimensionValue) {
    this.dimensionValue = dimensionValue;
  }

  public void setUnit(long unit) {
    this.unit = unit;
  }

  public void setQuotaType(String quotaType) {
    this.quotaType = quotaType;
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  public void setCurrencyPrecision(int currencyPrecision) {
    this.currencyPrecision = currencyPrecision;
  }

  public BigDecimal getQuota() {
    return quota;
  }

  public void increaseQuota(BigDecimal amount) {
    // Rounds the running total after each add, HALF_UP. With precision 2, adding 1.005 then 2
    // gives 1.01, then 3.01. Per-step rounding can differ from rounding the sum: adding 0.004
    // twice gives 0.00, not 0.01.
    quota = round(quota.add(amount));
  }

  public BigDecimal getBalance() {
    return balance;
  }

  public void increaseBalance(BigDecimal amount) {
    // Same per-step rounding as the quota.
    balance = round(balance.add(amount));
  }

  public void setOldBalance(BigDecimal oldBalance) {
    this.oldBalance = oldBalance;
  }

  public List<DynamicObject> getRawArchives() {
    return rawArchives;
  }

  // 设置了币别精度时四舍五入
  private BigDecimal round(BigDecimal value) {
    return currencyPrecision == null ? value : value.setScale(currencyPrecision, RoundingMode.HALF_UP);
  }
}
