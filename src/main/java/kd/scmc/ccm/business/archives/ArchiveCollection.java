/*
 * Maps each dimension value to its merged archive for one scheme; look entries up with a new
 * DimensionValue of the same dimension and value.
 */
package kd.scmc.ccm.business.archives;

import java.util.HashMap;

import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;

/** 一个信控方案的额度档案，按维度值存放。 */
public class ArchiveCollection extends HashMap<DimensionValue, CreditArchive> {
  private final CreditScheme scheme;

  public ArchiveCollection(CreditScheme scheme, int initialCapacity) {
    super(initialCapacity);
    this.scheme = scheme;
  }
}
