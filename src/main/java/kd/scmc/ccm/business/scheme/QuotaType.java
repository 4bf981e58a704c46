/*
 * Wraps the quota type string that generated archives copy into their quotatype field.
 */
package kd.scmc.ccm.business.scheme;

/** 额度类型：amount、privilegeamt、overdueamt 等。 */
public class QuotaType {
  private final String quotaType;

  public QuotaType(String quotaType) {
    this.quotaType = quotaType;
  }

  public String getQuotaType() {
    return quotaType;
  }
}
