/*
 * Identifies a credit dimension by id alone; DimensionValue equality compares this id.
 */
package kd.scmc.ccm.business.core;

/** 信控维度。 */
public class Dimension {
  private final long id;

  public Dimension(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }
}
