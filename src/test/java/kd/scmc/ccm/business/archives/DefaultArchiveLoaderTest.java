/*
 * Tests the default archive loader against saved rows. Each test saves its own scheme row, so its
 * archive rows differ by scheme id from rows saved by other tests. Archive dates are set relative
 * to now, and the tests check merged archives, auto-created rows, raw queries and the effect step.
 * Amounts are compared with BigDecimal equals, which also compares scale, so "150.00" asserts
 * rounding to the scheme's two places.
 */
package kd.scmc.ccm.business.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.core.Dimension;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.business.scheme.QuotaType;

public class DefaultArchiveLoaderTest {
  private final DefaultArchiveLoader loader = new DefaultArchiveLoader();
  /**
   * Every scheme and every DimensionValue built here share this dimension, so values() yields keys
   * that can equal the collection's keys.
   */
  private final Dimension dimension = new Dimension(1L);

  /**
   * Every scheme gets precision 2; autoCreate goes into the saved row's autocreatearchive flag.
   */
  private CreditScheme scheme(String quotaType, String validity, boolean autoCreate) {
    DynamicObject raw = BusinessDataServiceHelper.newDynamicObject("ccm_creditscheme");
    raw.set("autocreatearchive", autoCreate);
    SaveServiceHelper.save(new DynamicObject[] {raw});
    return new CreditScheme(raw, dimension, new QuotaType(quotaType), validity, 2);
  }

  private static Date day(Integer offset) {
    // A null offset gives a null date, meaning no bound. Otherwise it gives now plus whole days:
    // -1 is exactly 24 hours ago, not the start of yesterday. The long constant keeps the
    // multiplication in long arithmetic.
    return offset == null ? null : new Date(System.currentTimeMillis() + offset * 86400000L);
  }

  // 保存一行正常档案，起止为距今天数
  private DynamicObject archive(CreditScheme scheme, String value, String quota, Integer from, Integer to) {
    // These rows carry no version, balance or effectstate; callers set extra fields on the
    // returned object after the save.
    DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ccm_archive");
    row.set("scheme", scheme.getRawScheme());
    row.set("dimensionvalue", value);
    row.set("quotatype", "amount");
    row.set("archivetype", "normal");
    row.set("quota", new BigDecimal(quota));
    row.set("begindate", day(from));
    row.set("enddate", day(to));
    SaveServiceHelper.save(new DynamicObject[] {row});
    return row;
  }

  private List<DimensionValue> values(String... plainValues) {
    List<DimensionValue> values = new ArrayList<DimensionValue>();
    for (String plainValue : plainValues) {
      DimensionValue value = new DimensionValue(dimension);
      value.setValue(plainValue);
      values.add(value);
    }
    return values;
  }

  private CreditArchive get(ArchiveCollection archives, String value) {
    // Builds a fresh key, which finds the entry because equals compares dimension id and value.
    return archives.get(values(value).get(0));
  }

  @Test
  public void loadsCurrentArchivesOfScheme() {
    CreditScheme scheme = scheme("amount", "FIXED", false);
    archive(scheme, "c1", "100", -1, 1);
    archive(scheme, "c1", "50", -1, 1);
    // c2's row ended a day ago, so it yields no archive; the next row belongs to a second scheme.
    archive(scheme, "c2", "30", -2, -1);
    archive(scheme("amount", "FIXED", false), "c1", "7", -1, 1);
    ArchiveCollection archives = loader.loadArchives(scheme);
    assertEquals(1, archives.size());
    // The two current c1 rows merge: 100 + 50 gives 150.00 at scale 2.
    assertEquals(new BigDecimal("150.00"), get(archives, "c1").getBalance());
  }

  @Test
  public void loadsArchivesOfValuesWithAutoCreationAndVersion() {
    CreditScheme scheme = scheme("amount", "PERPETUAL", true);
    // Versions are set after saving, on the object already stored.
    archive(scheme, "c1", "100", -1, 1).set("version", 3L);
    archive(scheme, "c1", "50", -1, 1).set("version", 5L);
    archive(scheme, "c1", "20", 0, null);
    // Neither this expired row nor the open-ended row above counts, so c1's balance is 100 + 50
    // only.
    archive(scheme, "c1", "20", -2, -1);
    ArchiveCollection archives = loader.loadArchives(scheme, values("c1", "c2"));
    // c1 plus an auto-created c2, since the scheme auto-creates and c2 has no row.
    assertEquals(2, archives.size());
    assertEquals(new BigDecimal("150.00"), get(archives, "c1").getBalance());
    // Expects 3, the version of the first saved row, not the larger 5.
    assertEquals(3L, get(archives, "c1").getVersion());
    // The auto-created archive has zero quota, at scale 2.
    assertEquals(new BigDecimal("0.00"), get(archives, "c2").getQuota());
  }

  @Test
  public void autoCreatesOnlyValuesLackingNormalArchive() {
    CreditScheme scheme = scheme("amount", "FIXED", true);
    DynamicObject temp = archive(scheme, "c2", "10", -1, 1);
    // Saved as normal, then turned into a temp row on the same object.
    temp.set("archivetype", "temp");
    DynamicObject[] rows = {archive(scheme, "c1", "10", -1, 1), temp};
    DynamicObject[] created = loader.getAutoCreatedArchive(scheme, values("c1", "c2"), rows);
    // c1 already has a normal row, so only c2 gets one; its temp row doesn't count.
    assertEquals(1, created.length);
    assertEquals("c2", created[0].getString("dimensionvalue"));
    // The temp row plus the newly created one, which shows that created rows are saved.
    assertEquals(2, loader.loadArchives(Arrays.asList(scheme.getId()), Arrays.asList("c2")).size());
  }

  @Test
  public void mergesGivenRowsWithPrecisionForAmountsOnly() {
    CreditScheme scheme = scheme("amount", "FIXED", false);
    DynamicObject quantity = archive(scheme, "c2", "1.005", -1, 1);
    // The quota type is changed after saving, so this row is a quantity quota.
    quantity.set("quotatype", "qty");
    ArchiveCollection archives = loader.transDynamnicToArchive(scheme, new DynamicObject[] {
        archive(scheme, "c1", "1.005", -1, 1), archive(scheme, "c1", "2", -1, 1), quantity});
    // 1.005 + 2 rounded at two places gives 3.01.
    assertEquals(new BigDecimal("3.01"), get(archives, "c1").getQuota());
    // The quantity quota keeps 1.005, since rounding applies to amounts only.
    assertEquals(new BigDecimal("1.005"), get(archives, "c2").getQuota());
  }

  @Test
  public void queriesRowsOfSchemesAndValues() {
    CreditScheme scheme = scheme("amount", "FIXED", false);
    archive(scheme, "c1", "10", -1, 1);
    archive(scheme, "c2", "10", -1, 1);
    DynamicObjectCollection rows = loader.loadArchives(Arrays.asList(scheme.getId()), Arrays.asList("c1"));
    assertEquals(1, rows.size());
    // Raw rows give "scheme" as the scheme id, not as its row.
    assertEquals(scheme.getId(), rows.get(0).get("scheme"));
  }

  @Test
  public void autoCreationRules() {
    // An overdue quota type gets no archive even though auto-creation is on.
    assertEquals(0, loader.loadArchives(scheme("overdueamt", "FIXED", true), values("c1")).size());
    // With auto-creation off, the result is null even for null raw rows.
    assertNull(loader.getAutoCreatedArchive(scheme("amount", "FIXED", false), values("c1"), null));
    CreditScheme scheme = scheme("amount", "FIXED", true);
    DynamicObject[] rows = {archive(scheme, "c1", "10", -1, 1)};
    // When every value already has a normal row, the result is null, not an empty array.
    assertNull(loader.getAutoCreatedArchive(scheme, values("c1"), rows));
  }

  @Test
  public void effectIsSavedAndAppliesOnce() {
    CreditScheme scheme = scheme("amount", "FIXED", false);
    archive(scheme, "c1", "100", -1, 1);
    // The result is discarded; the call is made for its effect on the stored row.
    loader.loadArchives(scheme);
    QFilter[] filters = {new QFilter("scheme", "=", scheme.getId())};
    // The stored balance is 100 at scale 0, because the effect adds the quota unrounded and
    // rounding appears only in the loaded archive.
    assertEquals(new BigDecimal("100"), BusinessDataServiceHelper.load("ccm_archive", "balance", filters)[0].get("balance"));
    // A second load still gives 100.00, not 200.00, because the effect is applied once.
    assertEquals(new BigDecimal("100.00"), get(loader.loadArchives(scheme), "c1").getBalance());
  }
}
